package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKQuickScan implements Serializable {

    public int RECID;
    public String BRANCH;
    public int BUTTONSEQ;
    public boolean CHECKED;
    public String CO;
    public String DESCRIPTION1;
    public String ITEMTYPE;
    public String LINKCODE;
    public String MENUCODE;
    public double QUANTITY;
    public String STOCKCODE;
    public String ShortName;

    public STKQuickScan() {
        BRANCH = "";
        CO = "";
        DESCRIPTION1 = "";
        ITEMTYPE = "";
        LINKCODE = "";
        MENUCODE = "";
        STOCKCODE = "";
        ShortName = "";
    }
}
