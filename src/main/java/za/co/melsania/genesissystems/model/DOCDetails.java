package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the DOCDetails table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class DOCDetails implements Serializable, Cloneable {
    public int recID;
    public String CO = "";
    public String BRANCH = "";
    public String TXTP = "";
    public String TillNo = "";
    public String DocNo = "";
    public String Account = "";
    public String TranDate = "";
    public String DRCR = "";
    public String StockCode = "";
    public String LinkCode = "";
    public String Description1 = "";
    public String Description2 = "";
    public String DiscountType = "";
    public String VATCode = "";
    public String VATIndicator = "";
    public String Wh = "";
    public String SalesRep = "";
    public String Dept = "";
    public String SubDept = "";
    public String StockType = "";
    public String Text1 = "";
    public String Text2 = "";
    public String PriceCode = "";
    public String Promotion = "";
    public String PromotionType = "";
    public String PromotionCode = "";
    public String AuthoriseCode = "";
    public String PackSize = "";
    public String SerialTrack = "";
    public String TileSize = "";
    public String TileGrade = "";
    public String FreeLineInd = "";
    public String CreditNoteReason = "";
    public String BarCode = "";
    public String EODDate = "";
    public String Supervisor = "";
    public String SapDocNo = "";
    public String Supervisor2 = "";
    public String Variant = "";
    public String SourceBranch = "";
    public String BasePriceCode = "";
    public String PriceChange = "";
    public String SaleGroup = "";
    public String DispatchBranch = "";
    public String SizeItem = "";
    public String SizeCode = "";
    public String FabricItem = "";
    public String DelMthd = "";
    public String CCYCode = "";
    public String CCYRateDate = "";
    public String Text3 = "";
    public String Text4 = "";
    public String ImportTxTp = "";
    public String ImportDocNo = "";
    public String LineNotes = "";
    public String DispatchItem = "";
    public String PORequest = "";
    public double POReqQty;
    public double Quantity;
    public double Price;
    public double PriceExcl;
    public double PriceIncl;
    public double DiscountValue;
    public double LineDiscount;
    public double LineVAT;
    public double LineTotal;
    public double LineTotalExcl;
    public double LineTotalIncl;
    public double LinkQty;
    public double VATRate;
    public double CostExcl;
    public double CostIncl;
    public double TotalCostExcl;
    public double TotalCostIncl;
    public double Profit;
    public double Weight;
    public double OldPrice;
    public double SqmBox;
    public double Cases;
    public double Palettes;
    public double DispatchQty;
    public double DispatchReturns;
    public double DispatchBalance;
    public double RebAmnt;
    public double QtyInvoice;
    public double QtyReturned;
    public double QtyBalance;
    public double BaseDocAmnt;
    public double BaseDocBal;
    public double BasePayamnt;
    public double BasePayDisc;
    public double Dimensions;
    public double TotalDiscount;
    public double FinalTotal;
    public double ManProfit;
    public double ManDiscount;
    public double ManVAT;
    public double ManTotal;
    public double Onhand;
    public double AvgWeekSale;
    public double AvgCostExcl;
    public double AvgCostIncl;
    public double RebAvgAmnt;
    public double BasePrice;
    public double ManQty;
    public double ManPrice;
    public double PickQty;
    public double CCYRate;
    public double CCYPriceExcl;
    public double CCYPriceIncl;
    public double CCYTotalExcl;
    public double CCYTotalIncl;
    public double CCYTax;
    public double SallyDiscExcl;
    public double SallyDiscIncl;
    public int LineNo;
    public int Units;
    public int AP;
    public int SerialCount;
    public int NoOfBox;
    public int BaseLine;
    public int DispatchBox;
    public int SplitCode;
    public int SplitQty;
    public int SplitUnits;
    public int LoyaltyPnts;
    public int PickBox;
    public int ImportRecID;
    public int DispatchID;
    public int POReqNo;
    public String Status = "";
    public String BASEREF = "";
    public String BASETYPE = "";

    /**
     * A shallow copy through Object.clone; every field is a primitive or an immutable String.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
