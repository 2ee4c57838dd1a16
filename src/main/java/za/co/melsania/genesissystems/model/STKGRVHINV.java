package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKGRVHINV implements Serializable {

    public int recID;
    public String Account;
    public String Branch;
    public String CO;
    public String DOCDATE;
    public int DOCGRV;
    public String DOCNO;
    public double DOCTOTAL;
    public String GRVNO;
    public double RETURNTOTAL;
    public String TXTP;

    public STKGRVHINV() {
        Account = "";
        Branch = "";
        CO = "";
        DOCDATE = "";
        DOCNO = "";
        GRVNO = "";
        TXTP = "";
    }
}
