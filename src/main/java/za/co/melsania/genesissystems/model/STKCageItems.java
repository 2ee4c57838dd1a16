package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKCageItems implements Serializable {

    public int RecID;
    public String BRANCH;
    public String CAGECODE;
    public String CO;
    public String DESCRIPTION1;
    public String LINKCODE;
    public double Quantity;
    public String STOCKCODE;

    public STKCageItems() {
        BRANCH = "";
        CAGECODE = "";
        CO = "";
        DESCRIPTION1 = "";
        LINKCODE = "";
        STOCKCODE = "";
    }
}
