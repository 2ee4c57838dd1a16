package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSVIPDocs table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSVIPDocs implements Serializable {
    public int RECID;
    public String CO = "";
    public int VIPNo;
    public String SourceBranch = "";
    public String TxTp = "";
    public String DocNo = "";
    public String TranDate = "";
    public double TotCostExcl;
    public double TotCostIncl;
    public double DocTotalExcl;
    public double DocTotalIncl;
    public double Profit;
    public double GP;
    public double HouseExcl;
    public double HouseIncl;
    public double HouseCostExcl;
    public double HouseCostIncl;
    public double HouseProfit;
    public double HouseGP;
    public int Points;
}
