package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKCprDet implements Serializable {

    public int RecID;
    public double AVGCOSTEXCL;
    public double AvgCostIncl;
    public double BUYCOSTEXCL;
    public String Branch;
    public double BuyCostIncl;
    public String CO;
    public String CPRNO;
    public String CPRNONAME;
    public String DESCRIPTION1;
    public String DTODATE;
    public String DTOMACID;
    public String DTOTIME;
    public String DTOUSER;
    public String FREEDESCRIPTION1;
    public String FREELINKCODE;
    public double FREEPER;
    public double FREEQTY;
    public String FREESTOCKCODE;
    public double FROMQTY;
    public double LASTCOSTEXCL;
    public String LINKCODE;
    public double LastCostIncl;
    public double MAXQTY;
    public String PRCODE;
    public double PRICEEXCL;
    public double PRICEINCL;
    public String STOCKCODE;
    public String SellBelowCost;
    public double TOQTY;
    public int Units;
    public String VATCode;

    public STKCprDet() {
        Branch = "";
        CO = "";
        CPRNO = "";
        CPRNONAME = "";
        DESCRIPTION1 = "";
        DTODATE = "";
        DTOMACID = "";
        DTOTIME = "";
        DTOUSER = "";
        FREEDESCRIPTION1 = "";
        FREELINKCODE = "";
        FREESTOCKCODE = "";
        LINKCODE = "";
        PRCODE = "";
        STOCKCODE = "";
        SellBelowCost = "";
        VATCode = "";
    }
}
