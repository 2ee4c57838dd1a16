package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKDocDet implements Serializable {

    public int RecID;
    public int AP;
    public String AdjustType;
    public double AvgCostExcl;
    public double AvgCostIncl;
    public String BRANCH;
    public String BarCode;
    public String CO;
    public double CaptureQty;
    public String CaptureType;
    public double Cases;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public String Description1;
    public String Description2;
    public long DocNo;
    public String IBTType;
    public double LastCostExcl;
    public double LastCostIncl;
    public int LineNo;
    public double LineibtRebate;
    public String LinkCode;
    public double LinkQty;
    public int NoOfBox;
    public double Onhand;
    public double Onhand2;
    public double Price;
    public double Quantity;
    public double RebAmnt;
    public double Rebavgamnt;
    public double RecvQty;
    public double SellExcl;
    public double SellIncl;
    public String SerialTrack;
    public String SizeItem;
    public double Sqmbox;
    public String Status;
    public String StockCode;
    public String StockType;
    public String SuppCode;
    public String TileBatchTrack;
    public String TileItem;
    public double TotalExcl;
    public double TotalIncl;
    public double TotalVAT;
    public String TranDate;
    public String TxTp;
    public int Units;
    public String VATCode;
    public double VATRate;
    public String Virtualcard;

    public STKDocDet() {
        AdjustType = "";
        BRANCH = "";
        BarCode = "";
        CO = "";
        CaptureType = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        Description1 = "";
        Description2 = "";
        IBTType = "";
        LinkCode = "";
        SerialTrack = "";
        SizeItem = "";
        Status = "";
        StockCode = "";
        StockType = "";
        SuppCode = "";
        TileBatchTrack = "";
        TileItem = "";
        TranDate = "";
        TxTp = "";
        VATCode = "";
        Virtualcard = "";
    }
}
