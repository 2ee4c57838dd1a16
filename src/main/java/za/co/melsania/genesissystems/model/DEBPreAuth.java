package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the DEBPreAuth table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class DEBPreAuth implements Serializable {
    public int recID;
    public String CO = "";
    public String Branch = "";
    public String Account = "";
    public String TRANDATE = "";
    public String AUTHNO = "";
    public String NAME = "";
    public String HQAUTHNO = "";
    public String Status = "";
    public String TxTp = "";
    public String UnAlloc = "";
    public String RetnDocNo = "";
    public String OTP = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
    public double CRLIMIT;
    public double BALANCE;
    public double OPENTOBUY;
    public double CHEQLIMIT;
    public double CHEQUES;
    public double PDC;
    public double TOTALUSED;
}
