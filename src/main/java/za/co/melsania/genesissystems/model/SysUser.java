package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysUser implements Serializable {

    public int recID;
    public String AllowCash;
    public String AllowCheques;
    public String AllowCreditCards;
    public String AllowTenderType1;
    public String AllowTenderType2;
    public String AllowTenderType3;
    public String AllowTenderType4;
    public String AllowTransfers;
    public String AllowViewCost;
    public String AllowViewProfit;
    public String AllowVouchers;
    public String DEFACCOUNT;
    public String DEFBRANCH;
    public String DEFCO;
    public String DEFSALESREP;
    public String DEFTILLNO;
    public String DEFWH;
    public String EMAIL;
    public String PHONE;
    public String PSWDDATE;
    public String ProfitCalcCost;
    public String STATUS;
    public String SUPERCARDNO;
    public String SUPERVISOR;
    public String TenderForm1;
    public String TenderForm2;
    public String TenderForm3;
    public String TenderForm4;
    public String TenderType1;
    public String TenderType2;
    public String TenderType3;
    public String TenderType4;
    public String USERCODE;
    public String USERGROUP;
    public int USERID;
    public String USERNAME;
    public String USERPSWD;

    public SysUser() {
        AllowCash = "";
        AllowCheques = "";
        AllowCreditCards = "";
        AllowTenderType1 = "";
        AllowTenderType2 = "";
        AllowTenderType3 = "";
        AllowTenderType4 = "";
        AllowTransfers = "";
        AllowViewCost = "";
        AllowViewProfit = "";
        AllowVouchers = "";
        DEFACCOUNT = "";
        DEFBRANCH = "";
        DEFCO = "";
        DEFSALESREP = "";
        DEFTILLNO = "";
        DEFWH = "";
        EMAIL = "";
        PHONE = "";
        PSWDDATE = "";
        ProfitCalcCost = "";
        STATUS = "";
        SUPERCARDNO = "";
        SUPERVISOR = "";
        TenderForm1 = "";
        TenderForm2 = "";
        TenderForm3 = "";
        TenderForm4 = "";
        TenderType1 = "";
        TenderType2 = "";
        TenderType3 = "";
        TenderType4 = "";
        USERCODE = "";
        USERGROUP = "";
        USERNAME = "";
        USERPSWD = "";
    }
}
