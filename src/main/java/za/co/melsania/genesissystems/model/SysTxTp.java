package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysTxTp implements Serializable {

    public String ALLOWDISCOUNT;
    public String AllowGL;
    public String ApplyTax;
    public String DrCr;
    public String ModCode;
    public String TxTp;
    public String TxTpDesc;
    public String TxTpType;

    public SysTxTp() {
        ALLOWDISCOUNT = "";
        AllowGL = "";
        ApplyTax = "";
        DrCr = "";
        ModCode = "";
        TxTp = "";
        TxTpDesc = "";
        TxTpType = "";
    }
}
