package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class vcAppUserAuth implements Serializable {

    public int RecID;
    public String AppID;
    public String CustomerNo;
    public String CO;
    public String BRANCH;
    public String UserCode;
    public String Account;
    public String LinkType;
    public String UserName;

    public vcAppUserAuth() {
        AppID = "";
        CustomerNo = "";
        CO = "";
        BRANCH = "";
        UserCode = "";
        Account = "";
        LinkType = "";
        UserName = "";
    }
}
