package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysAccess implements Serializable {

    public int AccessNO;
    public String AccessName;
    public String AccessValue;
    public String Branch;
    public String CO;
    public String MODCODE;
    public String USERCODE;
    public String USERGROUP;

    public SysAccess() {
        AccessName = "";
        AccessValue = "";
        Branch = "";
        CO = "";
        MODCODE = "";
        USERCODE = "";
        USERGROUP = "";
    }
}
