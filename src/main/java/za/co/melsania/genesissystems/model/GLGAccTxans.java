package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the GLGAccTxans table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class GLGAccTxans implements Serializable {
    public int recID;
    public String CO = "";
    public String SourceBranch = "";
    public int GLAccNo;
    public int GLSubAccNo;
    public int GLTrace;
    public int AP;
    public String TranDate = "";
    public String TxTp = "";
    public String Details = "";
    public double Debit;
    public double Credit;
    public double Amount;
    public String DrCr = "";
    public String Remarks = "";
    public String Account = "";
    public String DocNo = "";
    public String Ref1 = "";
    public String Ref2 = "";
    public String Ref3 = "";
    public String DocTxTp = "";
    public String CostCenter = "";
    public String Reversal = "";
    public String Recon = "";
    public String ReconDate = "";
    public String PostingDate = "";
    public String VATCode = "";
    public double VATAmount;
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
    public String OldTxan = "";
    public String Category = "";
    public String GLAccName = "";
}
