package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKDailyStats implements Serializable {

    public String Branch;
    public String CO;
    public int DayNo;
    public double GrvLinkQty;
    public double GrvQty;
    public double GrvRebAmnt;
    public double GrvTotalExcl;
    public String LinkCode;
    public double LinkQty;
    public int Period;
    public double PromoCost;
    public double PromoLinkQty;
    public double PromoQty;
    public double PromoSale;
    public double RebateExcl;
    public double SaleCostex;
    public double SaleExcl;
    public double SaleQty;
    public String StockCode;
    public int Units;

    public STKDailyStats() {
        Branch = "";
        CO = "";
        LinkCode = "";
        StockCode = "";
    }
}
