package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKMstSize implements Serializable {

    public String BRANCH;
    public String CO;
    public double CostExcl;
    public double CostIncl;
    public double Quantity;
    public String SIZECODE;
    public double SellExcl;
    public double SellIncl;

    public STKMstSize() {
        BRANCH = "";
        CO = "";
        SIZECODE = "";
    }
}
