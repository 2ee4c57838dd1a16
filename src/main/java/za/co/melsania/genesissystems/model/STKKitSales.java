package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKKitSales implements Serializable {

    public String Branch;
    public String CO;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public int DayNo;
    public int Period;
    public double RebateExcl;
    public double ReturnCostex;
    public double ReturnQty;
    public double ReturnRebate;
    public double SaleCostex;
    public double SaleExcl;
    public double SaleQty;
    public String StockCode;

    public STKKitSales() {
        Branch = "";
        CO = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        StockCode = "";
    }
}
