package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SYSDIARY implements Serializable {

    public String ACCOUNT;
    public String BRANCH;
    public String CO;
    public String COMPLETEDATE;
    public String CREATEDATE;
    public String CREATETIME;
    public String CREATEUSER;
    public String DUEDATE;
    public String ENTRYDATE;
    public String MODCODE;
    public String NOTEPAD;
    public String TITLE;
    public String USERCODE;

    public SYSDIARY() {
        ACCOUNT = "";
        BRANCH = "";
        CO = "";
        COMPLETEDATE = "";
        CREATEDATE = "";
        CREATETIME = "";
        CREATEUSER = "";
        DUEDATE = "";
        ENTRYDATE = "";
        MODCODE = "";
        NOTEPAD = "";
        TITLE = "";
        USERCODE = "";
    }
}
