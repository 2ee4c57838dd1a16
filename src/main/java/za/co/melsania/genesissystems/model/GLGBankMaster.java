package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the GLGBankMaster table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class GLGBankMaster implements Serializable {
    public int RECID;
    public String CO = "";
    public String BRANCH = "";
    public int GLAccNo;
    public int GLSubAccNo;
    public String BankCode = "";
    public String BankName = "";
    public String BankAccNo = "";
    public String BranchCode = "";
    public String PayFileFormat = "";
    public int LastCheqNo;
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
}
