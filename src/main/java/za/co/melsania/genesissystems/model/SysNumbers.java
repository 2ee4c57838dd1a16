package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysNumbers implements Serializable {

    public String FieldCode;
    public String TxTp;

    public SysNumbers() {
        FieldCode = "";
        TxTp = "";
    }
}
