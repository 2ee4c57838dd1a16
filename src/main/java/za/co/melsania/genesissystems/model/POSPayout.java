package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSPayout table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSPayout implements Serializable {
    public int RECID;
    public String CO = "";
    public String BRANCH = "";
    public String TXTP = "";
    public String DocNo = "";
    public String TILLNO = "";
    public String PAYOUTCODE = "";
    public String PAYDATE = "";
    public String PAYTIME = "";
    public String PAYEE = "";
    public String DETAILS = "";
    public String REFERENCE = "";
    public String SUPERVISOR = "";
    public double AMOUNT;
    public double VATAMOUNT;
    public String GLACNO = "";
    public String SAPGLACNO = "";
    public long GRVNo;
    public long CASHUPNO;
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
}
