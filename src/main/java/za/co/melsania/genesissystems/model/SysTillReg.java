package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysTillReg implements Serializable {

    public String Branch;
    public String CO;
    public String TillMacID;
    public String TillNo;
    public String PortNo;
    public String AttachScale;

    public SysTillReg() {
        Branch = "";
        CO = "";
        TillMacID = "";
        TillNo = "";
        PortNo = "";
        AttachScale = "";
    }
}
