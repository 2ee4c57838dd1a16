package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Row of the ORDPickSlipDet table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class ORDPickSlipDet implements Serializable {
    public int RECID;
    public String CO = "";
    public String BRANCH = "";
    public String TxTp = "";
    public String DocNo = "";
    public int PickSlipNo;
    public String StockCode = "";
    public String LinkCode = "";
    public String Account = "";
    public String Description1 = "";
    public String Description2 = "";
    public String PickBinLoc = "";
    public double OrdQty;
    public double AlreadyPicked;
    public double PickQty;
    public String SerialTrack = "";
    public String StockType = "";
    public int Unit;

    /**
     * A line is the same line of the same pick slip when CO, BRANCH, PickSlipNo, TxTp, DocNo,
     * StockCode and LinkCode match; the quantities are not compared, so a line read again from
     * the database is found in the list on screen.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ORDPickSlipDet that = (ORDPickSlipDet) o;
        return Objects.equals(CO, that.CO) &&
                Objects.equals(BRANCH, that.BRANCH) &&
                Objects.equals(PickSlipNo, that.PickSlipNo) &&
                Objects.equals(TxTp, that.TxTp) &&
                Objects.equals(DocNo, that.DocNo) &&
                Objects.equals(StockCode, that.StockCode) &&
                Objects.equals(LinkCode, that.LinkCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, BRANCH, PickSlipNo, TxTp, DocNo, StockCode, LinkCode);
    }
}
