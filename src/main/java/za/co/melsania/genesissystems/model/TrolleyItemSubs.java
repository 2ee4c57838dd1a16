package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class TrolleyItemSubs implements Serializable {

    public int RecID;
    public String BARCODE;
    public double CASES;
    public String COMBONO;
    public double COSTEXCL;
    public double COSTINCL;
    public String DESCRIPTION1;
    public String DESCRIPTION2;
    public double EXCL;
    public double INCL;
    public int Item_RecID;
    public String LINKCODE;
    public int NOOFBOX;
    public double PALETTES;
    public String PARENT_UUID;
    public String PRICECODE;
    public String PROMOCODE;
    public String PROMONO;
    public double QUANTITY;
    public String SPLITCODE;
    public double SQMBOX;
    public String STATUS;
    public String STOCKCODE;
    public String STOCKTYPE;
    public String SUBTYPE;
    public String TILEGRADE;
    public String TILESIZE;
    public int UNITS;
    public String VARIANTCODE;
    public String VATCODE;
    public double VATRATE;
    public double WEIGHT;

    public TrolleyItemSubs() {
        BARCODE = "";
        COMBONO = "";
        DESCRIPTION1 = "";
        DESCRIPTION2 = "";
        LINKCODE = "";
        PARENT_UUID = "";
        PRICECODE = "";
        PROMOCODE = "";
        PROMONO = "";
        SPLITCODE = "";
        STATUS = "";
        STOCKCODE = "";
        STOCKTYPE = "";
        SUBTYPE = "";
        TILEGRADE = "";
        TILESIZE = "";
        VARIANTCODE = "";
        VATCODE = "";
    }
}
