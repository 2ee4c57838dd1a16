package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKDocHdr implements Serializable {

    public int RecID;
    public int AP;
    public String AdjReason;
    public String AuthDate;
    public String AuthMacID;
    public String AuthUser;
    public String Authtime;
    public String BRANCH;
    public String BaseDoc;
    public String BaseRef;
    public String BaseTxTp;
    public String CO;
    public String CreateDate;
    public String CreateMacID;
    public String CreateTime;
    public String CreateUser;
    public int DetailLines;
    public String Details;
    public long DocNo;
    public double DocVAT;
    public String FromBranch;
    public String FromWH;
    public int GLTrace;
    public double IBTRebate;
    public int IBTReqNo;
    public String IBTType;
    public String Notes;
    public String PriceCat;
    public String PrintPrice;
    public String Reference;
    public String SapDocNo;
    public String ScanDate;
    public String ScanMacID;
    public String ScanTime;
    public String ScanUser;
    public int SourceIBT;
    public String Status;
    public String StockTake;
    public String ToBranch;
    public String ToWH;
    public double TotalExcl;
    public double TotalIncl;
    public String TranDate;
    public String TxTp;
    public String Version;

    public STKDocHdr() {
        AdjReason = "";
        AuthDate = "";
        AuthMacID = "";
        AuthUser = "";
        Authtime = "";
        BRANCH = "";
        BaseDoc = "";
        BaseRef = "";
        BaseTxTp = "";
        CO = "";
        CreateDate = "";
        CreateMacID = "";
        CreateTime = "";
        CreateUser = "";
        Details = "";
        FromBranch = "";
        FromWH = "";
        IBTType = "";
        Notes = "";
        PriceCat = "";
        PrintPrice = "";
        Reference = "";
        SapDocNo = "";
        ScanDate = "";
        ScanMacID = "";
        ScanTime = "";
        ScanUser = "";
        Status = "";
        StockTake = "";
        ToBranch = "";
        ToWH = "";
        TranDate = "";
        TxTp = "";
        Version = "";
    }
}
