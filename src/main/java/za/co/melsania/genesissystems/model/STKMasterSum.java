package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKMasterSum implements Serializable {

    public String BRANCH;
    public String CO;
    public double DEFAULT_ONHAND;
    public double DEFAULT_ONSALES;
    public String DESCRIPTION1;
    public String LINKCODE;
    public int QTYDECIMAL;
    public String STOCKCODE;
    public String STOCKTYPE;
    public int TOTAL;
    public int UNITS;

    public STKMasterSum() {
        BRANCH = "";
        CO = "";
        DESCRIPTION1 = "";
        LINKCODE = "";
        STOCKCODE = "";
        STOCKTYPE = "";
    }
}
