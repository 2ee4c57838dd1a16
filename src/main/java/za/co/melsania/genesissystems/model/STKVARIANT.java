package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKVARIANT implements Serializable {

    public boolean CHECKED;
    public String CO;
    public String DESCRIPTION;
    public String VARIANTCODE;

    public STKVARIANT() {
        CO = "";
        DESCRIPTION = "";
        VARIANTCODE = "";
    }
}
