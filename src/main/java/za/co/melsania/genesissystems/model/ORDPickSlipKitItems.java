package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Row of the ORDPickSlipKitItems table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class ORDPickSlipKitItems implements Serializable {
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
    public String KitStockCode = "";
    public String KitLinkCode = "";
    public double PickQty;
    public double OrdQty;
    public double AlreadyPicked;
    public int Unit;

    /**
     * A kit item is the same item when its pick slip line (CO, BRANCH, PickSlipNo, TxTp, DocNo,
     * StockCode, LinkCode) and its KitStockCode and KitLinkCode match; quantities are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ORDPickSlipKitItems that = (ORDPickSlipKitItems) o;
        return Objects.equals(CO, that.CO) &&
                Objects.equals(BRANCH, that.BRANCH) &&
                Objects.equals(PickSlipNo, that.PickSlipNo) &&
                Objects.equals(TxTp, that.TxTp) &&
                Objects.equals(DocNo, that.DocNo) &&
                Objects.equals(StockCode, that.StockCode) &&
                Objects.equals(LinkCode, that.LinkCode) &&
                Objects.equals(KitStockCode, that.KitStockCode) &&
                Objects.equals(KitLinkCode, that.KitLinkCode);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, BRANCH, PickSlipNo, TxTp, DocNo, StockCode, LinkCode, KitStockCode, KitLinkCode);
    }
}
