package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class SysSalesRep implements Serializable {

    public String Branch;
    public String CO;
    public String EarnComm;
    public String RepCode;
    public String RepName;
    public String SalesCategory;

    public SysSalesRep() {
        Branch = "";
        CO = "";
        EarnComm = "";
        RepCode = "";
        RepName = "";
        SalesCategory = "";
    }

    public SysSalesRep(String CO, String Branch, String RepCode, String RepName) {
        this();
        this.CO = CO;
        this.Branch = Branch;
        this.RepCode = RepCode;
        this.RepName = RepName;
    }
}
