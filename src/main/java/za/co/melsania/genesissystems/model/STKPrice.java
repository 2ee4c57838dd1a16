package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKPrice implements Serializable {

    public int RECID;
    public String BRANCH;
    public String CO;
    public double DEFAULTGP;
    public double DEFAULTMUP;
    public String DESCRIPTION;
    public double EXCL;
    public String FROMDATE;
    public double GP;
    public double INCL;
    public String LINKCODE;
    public double MUP;
    public String PRICECODE;
    public String PriceRule;
    public String Rounding;
    public String STOCKCODE;

    public STKPrice() {
        BRANCH = "";
        CO = "";
        DESCRIPTION = "";
        FROMDATE = "";
        LINKCODE = "";
        PRICECODE = "";
        PriceRule = "";
        Rounding = "";
        STOCKCODE = "";
    }
}
