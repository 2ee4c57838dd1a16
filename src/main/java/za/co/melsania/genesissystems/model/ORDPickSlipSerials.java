package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the ORDPickSlipSerials table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class ORDPickSlipSerials implements Serializable {
    public int RECID;
    public String CO = "";
    public String BRANCH = "";
    public String TxTp = "";
    public String DocNo = "";
    public int PickSlipNo;
    public String StockCode = "";
    public String LinkCode = "";
    public String Account = "";
    public String SerialNo = "";
}
