package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKPRICE_SUM implements Serializable {

    public double AvgCostExcl;
    public double PRICEEXCL;

    public STKPRICE_SUM() {
    }
}
