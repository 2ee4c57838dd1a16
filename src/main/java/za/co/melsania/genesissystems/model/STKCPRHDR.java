package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKCPRHDR implements Serializable {

    public int RecID;
    public String BeesStatus;
    public String Branch;
    public String CO;
    public String CPRNO;
    public String CPRTYPE;
    public String DESCRIPTION;
    public String DTODate;
    public String DTOMacID;
    public String DTOTime;
    public String DTOUser;
    public String FROMDATE;
    public String Status;
    public String TODATE;
    public String VIPProgressLevel;

    public STKCPRHDR() {
        BeesStatus = "";
        Branch = "";
        CO = "";
        CPRNO = "";
        CPRTYPE = "";
        DESCRIPTION = "";
        DTODate = "";
        DTOMacID = "";
        DTOTime = "";
        DTOUser = "";
        FROMDATE = "";
        Status = "";
        TODATE = "";
        VIPProgressLevel = "";
    }
}
