package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the DOCSizes table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class DOCSizes implements Serializable {
    public int recID;
    public String CO = "";
    public String BRANCH = "";
    public String TXTP = "";
    public String DOCNO = "";
    public String Account = "";
    public String SourceBranch = "";
    public String TranDate = "";
    public int LineNo;
    public String StockCode = "";
    public String SizeCode = "";
    public int Seq;
    public double Quantity;
    public double CostExcl;
    public double CostIncl;
    public double SellExcl;
    public double SellIncl;
}
