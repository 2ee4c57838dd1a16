package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKCageMst implements Serializable {

    public int RecID;
    public String BRANCH;
    public String CAGECODE;
    public String CAGETYPE;
    public String CO;
    public String DESCRIPTION;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public String NETPRINTER;

    public STKCageMst() {
        BRANCH = "";
        CAGECODE = "";
        CAGETYPE = "";
        CO = "";
        DESCRIPTION = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        NETPRINTER = "";
    }
}
