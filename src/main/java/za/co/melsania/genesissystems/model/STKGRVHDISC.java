package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKGRVHDISC implements Serializable {

    public int recID;
    public String Account;
    public String Branch;
    public String CCYCode;
    public double CCYRate;
    public String CCYRateDate;
    public double CCYTotal;
    public String CO;
    public String COSTED;
    public String Code;
    public String DESCRIPTION;
    public String DISCMETHOD;
    public double DISCOUNT;
    public String DISCTYPE;
    public double DISCVALUE;
    public double DiscountExcl;
    public double DiscountIncl;
    public double DiscountVAT;
    public String GLACNO;
    public int GLAccNo;
    public int GLSubAccNo;
    public String GRVNO;
    public int SEQNO;
    public String TXTP;

    public STKGRVHDISC() {
        Account = "";
        Branch = "";
        CCYCode = "";
        CCYRateDate = "";
        CO = "";
        COSTED = "";
        Code = "";
        DESCRIPTION = "";
        DISCMETHOD = "";
        DISCTYPE = "";
        GLACNO = "";
        GRVNO = "";
        TXTP = "";
    }
}
