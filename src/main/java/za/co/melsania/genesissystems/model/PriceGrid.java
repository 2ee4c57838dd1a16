package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * One price level of a stock item (default, promotion, deal or contract price) for a quantity range.
 * Text starts as "" and numbers as 0.
 */
public class PriceGrid implements Serializable {
    public String PromoCode = "";
    public double PriceExcl;
    public double PriceIncl;
    public double ToQty;
    public double FromQty;
    public String ValidTo = "";
    public String ValidFrom = "";
    public String PromoName = "";
    public double Max_Cust;
    public String DebDeal = "";
    public String PromoNo = "";
    public String Code = "";
    public String FreeStCode = "";
    public String FreeLCode = "";
    public String FreeDescr = "";
    public double FreePer;
    public double FreeQty;
    public String Description = "";
    public String DealUser = "";
}
