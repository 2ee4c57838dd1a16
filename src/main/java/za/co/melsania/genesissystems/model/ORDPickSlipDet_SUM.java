package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the ORDPickSlipDet_SUM table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class ORDPickSlipDet_SUM implements Serializable {
    public int RECID;
    public String CO = "";
    public String BRANCH = "";
    public String TxTp = "";
    public String DocNo = "";
    public String StockCode = "";
    public String LinkCode = "";
    public double OrdQty;
    public double PickQty;
}
