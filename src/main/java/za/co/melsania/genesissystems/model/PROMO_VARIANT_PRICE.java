package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the PROMO_VARIANT_PRICE table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class PROMO_VARIANT_PRICE implements Serializable {
    public String VARIANTCODE = "";
    public String CO = "";
    public String BRANCH = "";
    public int VARIANTPROMO;
    public String VARIANTNAME = "";
    public String VARIANTPROMONAME = "";
    public double FROMQTY;
    public double TOQTY;
    public double PRICEINCL;
    public double PRICEEXCL;
    public String VATCode = "";
    public String OnlineRange = "";
    public String PriceCode = "";
    public int RECID;
    public double ORIGSELLEXCL;
    public double ORIGSELLINCL;
    public double TOTAL_BUY_QTY;
    public double PERQTY;
    public String VARIANTFROMDATE = "";
    public String VARIANTTODATE = "";
    public String STATUS = "";
}
