package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the PROMO_COMBO_HDR table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class PROMO_COMBO_HDR implements Serializable {
    public String COMBONO = "";
    public String CO = "";
    public String BRANCH = "";
    public String DESCRIPTION = "";
    public String FROMDATE = "";
    public String TODATE = "";
    public double SELLINCL;
    public int MAXCUST;
    public String STATUS = "";
    public String BEESIND = "";
    public String CostOverride = "";
    public String PROMOCOLOUR = "";
    public double SELLEXCL;
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
    public double DEFSELLEXCL;
    public double DEFSELLINCL;
    public double COSTEXCL;
    public double COSTINCL;
    public int RECID;
}
