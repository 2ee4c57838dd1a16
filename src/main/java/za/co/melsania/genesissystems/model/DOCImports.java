package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the DOCImports table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class DOCImports implements Serializable {
    public int recID;
    public String CO = "";
    public String BRANCH = "";
    public String TXTP = "";
    public String DOCNO = "";
    public String Account = "";
    public String SourceBranch = "";
    public String ImpTxTp = "";
    public String ImpDocNo = "";
    public String ImpAccount = "";
    public String ImpTillNo = "";
    public String ImpDocDate = "";
    public String ImpDocType = "";
}
