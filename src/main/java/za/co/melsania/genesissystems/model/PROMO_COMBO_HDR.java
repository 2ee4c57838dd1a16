package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the PROMO_COMBO_HDR table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class PROMO_COMBO_HDR implements Serializable {
    public String COMBONO = "";
    public int MAXCUST;
    public String CO = "";
    public String BRANCH = "";
    public double SELLINCL;
    public double SELLEXCL;
    public double DEFSELLEXCL;
    public double DEFSELLINCL;
    public double COSTEXCL;
    public double COSTINCL;
    public String TODATE = "";
    public String FROMDATE = "";
    public String DESCRIPTION = "";
    public String STATUS = "";
    public String BEESIND = "";
    public String CostOverride = "";
    public String PROMOCOLOUR = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
    public int RECID;
}
