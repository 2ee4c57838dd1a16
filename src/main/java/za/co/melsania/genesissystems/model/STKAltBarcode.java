package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKAltBarcode implements Serializable {

    public int RECID;
    public String BARCODE;
    public String BRANCH;
    public String CO;
    public String DESCRIPTION1;
    public String LINKCODE;
    public String STOCKCODE;

    public STKAltBarcode() {
        BARCODE = "";
        BRANCH = "";
        CO = "";
        DESCRIPTION1 = "";
        LINKCODE = "";
        STOCKCODE = "";
    }
}
