package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class VIPTxan implements Serializable {

    public int RecID;
    public String CO;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public String Details;
    public String DocNo;
    public String DrCr;
    public String OldTxan;
    public int Points;
    public String Reference;
    public String SourceBranch;
    public String TranDate;
    public String TxTp;
    public int VIPNo;

    public VIPTxan() {
        CO = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        Details = "";
        DocNo = "";
        DrCr = "";
        OldTxan = "";
        Reference = "";
        SourceBranch = "";
        TranDate = "";
        TxTp = "";
    }
}
