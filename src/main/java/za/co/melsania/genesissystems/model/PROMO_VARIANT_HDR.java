package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the PROMO_VARIANT_HDR table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class PROMO_VARIANT_HDR implements Serializable {
    public int VARIANTPROMO;
    public String CO = "";
    public String BRANCH = "";
    public String DESCRIPTION = "";
    public String FROMDATE = "";
    public String TODATE = "";
    public String VARPROMTYPE = "";
    public String STATUS = "";
    public String VIPProgressLevel = "";
    public String BeesStatus = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
    public int RECID;
}
