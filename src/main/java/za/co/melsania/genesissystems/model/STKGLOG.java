package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKGLOG implements Serializable {

    public int recID;
    public String ACCOUNT;
    public String AUTHDATE;
    public String AUTHMACID;
    public String AUTHTIME;
    public String AUTHUSER;
    public String Branch;
    public String CO;
    public String DOCTYPE;
    public String GRVDATE;
    public String GRVNO;
    public String GRVTYPE;
    public String POSTDATE;
    public String POSTMACID;
    public String POSTTIME;
    public String POSTUSER;
    public String PRINTDATE;
    public String PRINTMACID;
    public String PRINTTIME;
    public String PRINTUSER;
    public String RECONDATE;
    public String RECONMACID;
    public String RECONTIME;
    public String RECONUSER;
    public String RECVDATE;
    public String RECVMACID;
    public String RECVTIME;
    public String RECVUSER;
    public String ScanDate;
    public String ScanMacID;
    public String ScanTime;
    public String ScanUser;
    public String SubAccount;
    public String TXTP;
    public String Transporter;

    public STKGLOG() {
        ACCOUNT = "";
        AUTHDATE = "";
        AUTHMACID = "";
        AUTHTIME = "";
        AUTHUSER = "";
        Branch = "";
        CO = "";
        DOCTYPE = "";
        GRVDATE = "";
        GRVNO = "";
        GRVTYPE = "";
        POSTDATE = "";
        POSTMACID = "";
        POSTTIME = "";
        POSTUSER = "";
        PRINTDATE = "";
        PRINTMACID = "";
        PRINTTIME = "";
        PRINTUSER = "";
        RECONDATE = "";
        RECONMACID = "";
        RECONTIME = "";
        RECONUSER = "";
        RECVDATE = "";
        RECVMACID = "";
        RECVTIME = "";
        RECVUSER = "";
        ScanDate = "";
        ScanMacID = "";
        ScanTime = "";
        ScanUser = "";
        SubAccount = "";
        TXTP = "";
        Transporter = "";
    }
}
