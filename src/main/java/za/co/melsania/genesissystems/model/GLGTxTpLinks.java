package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the GLGTxTpLinks table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class GLGTxTpLinks implements Serializable {
    public int recID;
    public String CO = "";
    public String ModCode = "";
    public int GLAccNo;
    public int GLSubAccNo;
    public String DrCr = "";
    public String AmountType = "";
    public String TxTp = "";
    public String VATCode = "";
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
    public String SERVER_UPDATE_DTO = "";
}
