package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKLEVEL_SUM implements Serializable {

    public String DESCRIPTION1;
    public double MAXQTY;
    public double MINQTY;
    public double ONHAND;
    public double PURORDER;
    public double SALESORDER;
    public String STOCKCODE;
    public String WH;

    public STKLEVEL_SUM() {
        DESCRIPTION1 = "";
        STOCKCODE = "";
        WH = "";
    }
}
