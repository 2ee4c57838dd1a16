package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the ORDPickSlipKitItem_SUM table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class ORDPickSlipKitItem_SUM implements Serializable {
    public String CO = "";
    public String BRANCH = "";
    public String TxTp = "";
    public String DocNo = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String Account = "";
    public String KitStockCode = "";
    public String KitLinkCode = "";
    public double PickQty;
    public double OrdQty;
}
