package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the PROMO_COMBO_PRICE table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class PROMO_COMBO_PRICE implements Serializable {
    public String CO = "";
    public String BRANCH = "";
    public String COMBONO = "";
    public String STOCKCODE = "";
    public String LINKCODE = "";
    public String DESCRIPTION = "";
    public double QUANTITY;
    public double DEFSELLINCL;
    public double DEFSELLEXCL;
    public double COSTINCL;
    public double COSTEXCL;
    public String VARIANTNAME = "";
    public String VARIANTCODE = "";
    public double TOTCOSTEXCL;
    public double TOTCOSTINCL;
    public double TOTALEXCL;
    public double TOTALINCL;
    public double PERCOFTOTAL;
    public double SELLEXCL;
    public double SELLINCL;
    public String CostOverride = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
    public int RECID;
    public String STATUS = "";
    public double GRIDQTY;
}
