package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKAdjReason implements Serializable {

    public String CO;
    public String Code;
    public String Description;

    public STKAdjReason() {
        CO = "";
        Code = "";
        Description = "";
    }
}
