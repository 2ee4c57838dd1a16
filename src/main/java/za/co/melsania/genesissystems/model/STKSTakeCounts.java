package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKSTakeCounts implements Serializable {

    public int RecID;
    public String BRANCH;
    public String BarCode;
    public int BatchNo;
    public String CO;
    public double CostExcl;
    public double CostIncl;
    public double CountLinkQty;
    public String CountName;
    public double CountQty;
    public int CounterID;
    public String Description1;
    public int LineNo;
    public String LinkCode;
    public String PackSize;
    public String PageNo;
    public String ScannerDTO;
    public String ScannerFile;
    public double SecondCountLinkQty;
    public double SecondCountQty;
    public String SizeCode;
    public String StockCode;
    public String StockType;
    public int Units;

    public STKSTakeCounts() {
        BRANCH = "";
        BarCode = "";
        CO = "";
        CountName = "";
        Description1 = "";
        LinkCode = "";
        PackSize = "";
        PageNo = "";
        ScannerDTO = "";
        ScannerFile = "";
        SizeCode = "";
        StockCode = "";
        StockType = "";
    }
}
