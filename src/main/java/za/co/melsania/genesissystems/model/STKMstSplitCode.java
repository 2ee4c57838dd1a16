package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class STKMstSplitCode implements Serializable {

    public String BRANCH;
    public String CO;
    public String Description1;
    public String LinkCode;
    public double PriceIncl;
    public int SplitCode;
    public String StockCode;
    public int Units;

    public STKMstSplitCode() {
        BRANCH = "";
        CO = "";
        Description1 = "";
        LinkCode = "";
        StockCode = "";
    }
}
