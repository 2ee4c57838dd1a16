package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKGRVDDISC implements Serializable {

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
    public int LINENO;
    public String LINKCODE;
    public double RECVPRICE;
    public int SEQNO;
    public String STOCKCODE;
    public String TXTP;

    public STKGRVDDISC() {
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
        LINKCODE = "";
        STOCKCODE = "";
        TXTP = "";
    }
}
