package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SYSBRSHARE implements Serializable {

    public String BRANCH;
    public String CO;

    public SYSBRSHARE() {
        BRANCH = "";
        CO = "";
    }
}
