package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKGRVDPrice implements Serializable {

    public int recID;
    public String ACCOUNT;
    public String Branch;
    public String CO;
    public String Description;
    public double Excl;
    public String FreeItem;
    public double GP;
    public String GRVNO;
    public double Incl;
    public int LineNo;
    public String LinkCode;
    public double MUP;
    public double OldExcl;
    public double OldGP;
    public double OldIncl;
    public double OldMUP;
    public String PriceCode;
    public String StockCode;
    public String TXTP;
    public String UpdateVariants;

    public STKGRVDPrice() {
        ACCOUNT = "";
        Branch = "";
        CO = "";
        Description = "";
        FreeItem = "";
        GRVNO = "";
        LinkCode = "";
        PriceCode = "";
        StockCode = "";
        TXTP = "";
        UpdateVariants = "";
    }
}
