package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKAltSuppliers implements Serializable {

    public String BRANCH;
    public String CO;
    public String SUPPCODE;

    public STKAltSuppliers() {
        BRANCH = "";
        CO = "";
        SUPPCODE = "";
    }
}
