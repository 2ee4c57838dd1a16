package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKTxan implements Serializable {

    public String ADJUSTMENT;
    public double AMOUNT;
    public int AP;
    public double AVGCostExcl;
    public double AVGCostIncl;
    public String BRANCH;
    public String CO;
    public String DETAILS;
    public String DOCNO;
    public String DRCR;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public double KITQTY;
    public int LINENO;
    public String LINKCODE;
    public double LINKQTY;
    public double LastCostExcl;
    public double LastCostIncl;
    public String OldTxan;
    public double Onhand;
    public double PRICE;
    public double QTY;
    public double REBATEAMNT;
    public double REBATEAVGEXL;
    public String REFNO;
    public String STOCKCODE;
    public String SUPERVISOR;
    public double TAXAMOUNT;
    public String TAXINDICATOR;
    public double TAXRATE;
    public String TRANDATE;
    public String TRANTIME;
    public String TXTP;
    public int UNITS;
    public String VersionNo;
    public String WH;

    public STKTxan() {
        ADJUSTMENT = "";
        BRANCH = "";
        CO = "";
        DETAILS = "";
        DOCNO = "";
        DRCR = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        LINKCODE = "";
        OldTxan = "";
        REFNO = "";
        STOCKCODE = "";
        SUPERVISOR = "";
        TAXINDICATOR = "";
        TRANDATE = "";
        TRANTIME = "";
        TXTP = "";
        VersionNo = "";
        WH = "";
    }
}
