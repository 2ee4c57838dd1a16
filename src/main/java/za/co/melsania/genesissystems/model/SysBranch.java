package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysBranch implements Serializable {

    public String BRBusAddress1;
    public String BRBusAddress2;
    public String BRBusAddress3;
    public String BRBusAddress4;
    public String BREmail;
    public String BRFax;
    public String BRName;
    public String BRPostAddress1;
    public String BRPostAddress2;
    public String BRPostAddress3;
    public String BRPostAddress4;
    public String BRRegNo;
    public String BRTel;
    public String BRVATNo;
    public String Branch;
    public String BranchCategory;
    public String CO;
    public String GENCHATCO;
    public String Latitude;
    public String Longitude;
    public String ShortName;

    public SysBranch() {
        BRBusAddress1 = "";
        BRBusAddress2 = "";
        BRBusAddress3 = "";
        BRBusAddress4 = "";
        BREmail = "";
        BRFax = "";
        BRName = "";
        BRPostAddress1 = "";
        BRPostAddress2 = "";
        BRPostAddress3 = "";
        BRPostAddress4 = "";
        BRRegNo = "";
        BRTel = "";
        BRVATNo = "";
        Branch = "";
        BranchCategory = "";
        CO = "";
        GENCHATCO = "";
        Latitude = "";
        Longitude = "";
        ShortName = "";
    }
}
