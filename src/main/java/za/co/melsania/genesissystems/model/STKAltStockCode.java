package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKAltStockCode implements Serializable {

    public int RECID;
    public String ALTCODE;
    public String BRANCH;
    public String CO;
    public String DESCRIPTION1;
    public String LINKCODE;
    public String STOCKCODE;

    public STKAltStockCode() {
        ALTCODE = "";
        BRANCH = "";
        CO = "";
        DESCRIPTION1 = "";
        LINKCODE = "";
        STOCKCODE = "";
    }
}
