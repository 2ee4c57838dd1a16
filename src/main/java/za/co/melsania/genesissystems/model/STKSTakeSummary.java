package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKSTakeSummary implements Serializable {

    public int RecID;
    public double AdjustQty;
    public String BRANCH;
    public int BatchNo;
    public String CO;
    public double CostExcl;
    public double CostIncl;
    public String CountUpdated;
    public String Description1;
    public double Dispatch;
    public double Onhand;
    public String StockCode;
    public String StockType;
    public double TotalCount;
    public double VarTotalExcl;
    public double VarTotalIncl;

    public STKSTakeSummary() {
        BRANCH = "";
        CO = "";
        CountUpdated = "";
        Description1 = "";
        StockCode = "";
        StockType = "";
    }

    public STKSTakeSummary(String CO, String BRANCH, int BatchNo, String StockCode) {
        this();
        this.CO = CO;
        this.BRANCH = BRANCH;
        this.BatchNo = BatchNo;
        this.StockCode = StockCode;
    }
}
