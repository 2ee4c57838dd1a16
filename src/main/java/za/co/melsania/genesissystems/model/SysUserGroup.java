package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysUserGroup implements Serializable {

    public String AllowSaleGroup;
    public String CO;
    public String GROUPDESC;
    public String GroupType;
    public double LimitCash;
    public double LimitCheques;
    public double LimitTenderType1;
    public double LimitTenderType2;
    public double LimitTenderType3;
    public double LimitTenderType4;
    public double LimitTransfers;
    public double LimitVouchers;
    public String TenderType1;
    public String TenderType2;
    public String TenderType3;
    public String TenderType4;
    public String USERGROUP;

    public SysUserGroup() {
        AllowSaleGroup = "";
        CO = "";
        GROUPDESC = "";
        GroupType = "";
        TenderType1 = "";
        TenderType2 = "";
        TenderType3 = "";
        TenderType4 = "";
        USERGROUP = "";
    }

    public SysUserGroup(String CO, String USERGROUP) {
        this();
        this.CO = CO;
        this.USERGROUP = USERGROUP;
    }

    public SysUserGroup(String CO, String USERGROUP, String GROUPDESC) {
        this();
        this.CO = CO;
        this.USERGROUP = USERGROUP;
        this.GROUPDESC = GROUPDESC;
    }
}
