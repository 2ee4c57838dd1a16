package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKSTakeHead implements Serializable {

    public int RecID;
    public int AP;
    public int AdjustNo;
    public double AdjustValue;
    public String ApplyProgress;
    public String BRANCH;
    public String BatchDate;
    public int BatchNo;
    public String CO;
    public String CountMthd;
    public double CountValue;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public String Details;
    public String ExtractMthd;
    public String ExtractSelection;
    public int ItemCount;
    public String RefreshOH;
    public String Status;
    public double StockValue;
    public String WH;

    public STKSTakeHead() {
        ApplyProgress = "";
        BRANCH = "";
        BatchDate = "";
        CO = "";
        CountMthd = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        Details = "";
        ExtractMthd = "";
        ExtractSelection = "";
        RefreshOH = "";
        Status = "";
        WH = "";
    }
}
