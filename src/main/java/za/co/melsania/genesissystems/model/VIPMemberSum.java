package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class VIPMemberSum implements Serializable {

    public int RecID;
    public String CO;
    public String Name;
    public String SourceBranch;
    public double TOTAL;
    public String VIPCardNo;
    public int VIPNo;

    public VIPMemberSum() {
        CO = "";
        Name = "";
        SourceBranch = "";
        VIPCardNo = "";
    }
}
