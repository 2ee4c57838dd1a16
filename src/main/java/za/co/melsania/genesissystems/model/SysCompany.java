package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysCompany implements Serializable {

    public String CO;
    public String CONAME;

    public SysCompany() {
        CO = "";
        CONAME = "";
    }
}
