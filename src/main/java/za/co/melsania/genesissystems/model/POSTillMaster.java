package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

/**
 * Row of the POSTillMaster table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSTillMaster implements Serializable {
    public String TILLNO = "";
    public long CASHUPNO;
    public String CO = "";
    public String Branch = "";
    public double PAYOUTS;
    public double CASH;
    public String STATUS = "";
    public String CASHUPDATE = "";
    public String DATECLOSE = "";
    public String TIMECLOSE = "";
    public double CLOSEFLOAT;
    public double CREDITCARDSCOUNT;
    public double VOUCHERSCOUNT;
    public double CHEQUESCOUNT;
    public double TRANSFERSCOUNT;
    public double TENDER1COUNT;
    public double TENDER2COUNT;
    public double TENDER3COUNT;
    public double TENDER4COUNT;
    public double WalletsCount;
    public double PICKUPS;
    public double CASHCOUNT;
    public double OPENFLOAT;
    public double VOUCHERS;
    public double TRANSFERS;
    public double CREDITCARDS;
    public double Wallets;
    public double TENDERAMOUNT1;
    public double TENDERAMOUNT2;
    public double TENDERAMOUNT3;
    public double TENDERAMOUNT4;
    public double CHEQUES;
    public String DATEOPEN = "";
    public String OTLLICKEY = "";
    public String TIMEOPEN = "";
    public String UNLOCKKEY = "";
    public String CASHIERID = "";
    public String LASTTXTP = "";
    public String LASTDOCNO = "";
    public String LASTCASHUPDATE = "";
    public String LASTCASHUPTIME = "";
    public double VOIDCOUNT;
    public long ExpressCallTime;
    public String WalletKey = "";
    public double DEFAULTFLOAT;
    public double ROUNDINGUP;
    public double ROUNDINGDOWN;
    public double CASHCOUNTGROSS;
    public double MANDISCOUNT;
    public double MANTOTAL;
    public double UnderOver;
    public String NAME = "";
    public String AdminTill = "";
    public String DefaultName = "";
    public String ExpressTill = "";
    public String SysLock = "";
    public String RETURNTILL = "";
    public String RETURNVOUCHERS = "";
    public String ParkSalesOnly = "";
    public String TellerTill = "";
    public String RELIEFTILL = "";
    public String CASHDEVICE = "";
    public String OFFLINETILL = "";
    public int RecID;
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
    public String EndPointURL = "";

    public POSTillMaster() {
    }

    public POSTillMaster(String CO, String Branch, String TILLNO) {
        this.CO = CO;
        this.Branch = Branch;
        this.TILLNO = TILLNO;
    }

    public POSTillMaster(String CO, String Branch, String TILLNO, String NAME) {
        this(CO, Branch, TILLNO);
        this.NAME = NAME;
    }

    /**
     * Tills are the same when CO, Branch and TILLNO match; the session values (cash-up, totals)
     * are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        POSTillMaster that = (POSTillMaster) o;
        return Objects.equals(CO, that.CO) &&
                Objects.equals(Branch, that.Branch) &&
                Objects.equals(TILLNO, that.TILLNO);
    }

    @Override
    public int hashCode() {
        return Objects.hash(CO, Branch, TILLNO);
    }
}
