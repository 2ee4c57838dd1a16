package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the ORDPickSlipHdr table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class ORDPickSlipHdr implements Serializable {
    public int RECID;
    public String CO = "";
    public String BRANCH = "";
    public int PickSlipNo;
    public String Account = "";
    public String TxTp = "";
    public String DocNo = "";
    public String Status = "";
    public String Picker = "";
    public String CreateDate = "";
    public String CreateTime = "";
    public String CreateUser = "";
    public String CloseUser = "";
    public String CloseDate = "";
    public String CloseTime = "";
    public String ImportTxTp = "";
    public String ImportDocNo = "";
    public String ImportDate = "";
    public String ImportTime = "";
    public String ImportUser = "";
    public String WH = "";
}
