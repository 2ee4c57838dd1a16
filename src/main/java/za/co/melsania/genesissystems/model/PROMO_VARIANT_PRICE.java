package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the PROMO_VARIANT_PRICE table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class PROMO_VARIANT_PRICE implements Serializable {
    public double ORIGSELLEXCL;
    public double ORIGSELLINCL;
    public double TOTAL_BUY_QTY;
    public double PERQTY;
    public double TOQTY;
    public double FROMQTY;
    public double PRICEEXCL;
    public double PRICEINCL;
    public String VARIANTPROMONAME = "";
    public String VARIANTFROMDATE = "";
    public String VARIANTTODATE = "";
    public int VARIANTPROMO;
    public String STATUS = "";
    public String VARIANTCODE = "";
    public String VARIANTNAME = "";
    public String CO = "";
    public String BRANCH = "";
    public String VATCode = "";
    public String OnlineRange = "";
    public String PriceCode = "";
    public int RECID;
}
