package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class VIPMember implements Serializable {

    public int RecID;
    public String Address1;
    public String Address2;
    public String Address3;
    public String Address4;
    public String Area;
    public String BirthDate;
    public String CO;
    public String CellNo;
    public String DEBAccount;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public String DateJoined;
    public String EMail;
    public String Gender;
    public String IDNo;
    public String MemberPswd;
    public String Name;
    public String PostCode;
    public String SourceBranch;
    public String Status;
    public String Suburb;
    public String Telephone;
    public String Title;
    public String VIPCardNo;
    public String VIPCatCode;
    public String VIPGradeCode;
    public int VIPNo;
    public String VIPPackCode;
    public String VendorCardNo;

    public VIPMember() {
        Address1 = "";
        Address2 = "";
        Address3 = "";
        Address4 = "";
        Area = "";
        BirthDate = "";
        CO = "";
        CellNo = "";
        DEBAccount = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        DateJoined = "";
        EMail = "";
        Gender = "";
        IDNo = "";
        MemberPswd = "";
        Name = "";
        PostCode = "";
        SourceBranch = "";
        Status = "";
        Suburb = "";
        Telephone = "";
        Title = "";
        VIPCardNo = "";
        VIPCatCode = "";
        VIPGradeCode = "";
        VIPPackCode = "";
        VendorCardNo = "";
    }
}
