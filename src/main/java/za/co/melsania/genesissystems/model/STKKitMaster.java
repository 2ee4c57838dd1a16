package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKKitMaster implements Serializable {

    public int RecID;
    public String BRANCH;
    public String CO;
    public String DESCRIPTION1;
    public String KITFIXEDCOST;
    public String KITLINKCODE;
    public double KITLINKQTY;
    public double KITPRICEEXCL;
    public double KITPRICEINCL;
    public String KITPRINTPRICE;
    public double KITQTY;
    public String KITSTOCKCODE;
    public int KITUNITS;
    public String KITWASTE;
    public String STOCKCODE;

    public STKKitMaster() {
        BRANCH = "";
        CO = "";
        DESCRIPTION1 = "";
        KITFIXEDCOST = "";
        KITLINKCODE = "";
        KITPRINTPRICE = "";
        KITSTOCKCODE = "";
        KITWASTE = "";
        STOCKCODE = "";
    }
}
