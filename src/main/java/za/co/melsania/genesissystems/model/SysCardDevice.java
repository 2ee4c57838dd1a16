package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysCardDevice implements Serializable {

    public String BANKNAME;
    public String BRANCH;
    public String CO;
    public String DEFAULTMACID;
    public String DEVICEID;
    public String HOSTADDRESS;
    public String ISSUER;
    public String SERIALNO;

    public SysCardDevice() {
        BANKNAME = "";
        BRANCH = "";
        CO = "";
        DEFAULTMACID = "";
        DEVICEID = "";
        HOSTADDRESS = "";
        ISSUER = "";
        SERIALNO = "";
    }
}
