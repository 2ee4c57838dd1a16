package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKGRVHCHG implements Serializable {

    public int recID;
    public String Account;
    public String Branch;
    public String CCYCode;
    public double CCYRate;
    public String CCYRateDate;
    public double CCYTotal;
    public String CHGDESC;
    public double CHGINCL;
    public double CHGTOTAL;
    public double CHGVALUE;
    public double CHGVAT;
    public String CO;
    public String COSTED;
    public String ChgCode;
    public String GLACNO;
    public int GLAccNo;
    public int GLSubAccNo;
    public String GRVNO;
    public String SUBAccount;
    public String SUPPLIER;
    public String TXTP;

    public STKGRVHCHG() {
        Account = "";
        Branch = "";
        CCYCode = "";
        CCYRateDate = "";
        CHGDESC = "";
        CO = "";
        COSTED = "";
        ChgCode = "";
        GLACNO = "";
        GRVNO = "";
        SUBAccount = "";
        SUPPLIER = "";
        TXTP = "";
    }
}
