package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKGRVHSUPP implements Serializable {

    public int recID;
    public String Account;
    public String Branch;
    public String CCYCode;
    public double CCYDocTax;
    public double CCYRate;
    public String CCYRateDate;
    public double CCYTotal;
    public String CLAIMREASON;
    public double CLAIMTOTAL;
    public String CO;
    public String DOCNO;
    public double DOCTAX;
    public double DOCTOTALEXCL;
    public double DOCTOTALINCL;
    public String GRVNO;
    public String NAME;
    public String SUPPLIER;
    public String TXTP;
    public String Transporter;

    public STKGRVHSUPP() {
        Account = "";
        Branch = "";
        CCYCode = "";
        CCYRateDate = "";
        CLAIMREASON = "";
        CO = "";
        DOCNO = "";
        GRVNO = "";
        NAME = "";
        SUPPLIER = "";
        TXTP = "";
        Transporter = "";
    }
}
