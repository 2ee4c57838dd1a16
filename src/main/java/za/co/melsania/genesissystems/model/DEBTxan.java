package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the DEBTxan table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class DEBTxan implements Serializable {
    public int recID;
    public String CO = "";
    public String Branch = "";
    public String Account = "";
    public String DebtorType = "";
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
    public int AP;
    public double DCurr;
    public double DOver;
    public double D030;
    public double D060;
    public double D090;
    public double D120;
    public double D150;
    public double D180;
    public String SubAccount = "";
    public String SourceBranch = "";
    public String TranDate = "";
    public String DocType = "";
    public String DocNo = "";
    public String Reference = "";
    public String TxTp = "";
    public String Details = "";
    public String DrCr = "";
    public String VATCode = "";
    public String BaseDocType = "";
    public String BaseDocNo = "";
    public String BaseDocDate = "";
    public String TermCode = "";
    public String PaymentDue = "";
    public String PaymentMethod = "";
    public String PaymentRef = "";
    public String PaymentStatus = "";
    public String Previouspost = "";
    public String TargetdocType = "";
    public String TargetDocNo = "";
    public String PaymentDate = "";
    public String Notepad = "";
    public String PaymentBank = "";
    public String PostingDate = "";
    public String ProductionDate = "";
    public String ReasonCode = "";
    public int DealRangeDays;
    public int GLAccNo;
    public int Gltrace;
    public int TxNo;
    public int GLSubAccNo;
    public double Amount;
    public double VATAmount;
    public double VATRate;
    public double Balance;
    public double Discount;
    public double DiscVATRate;
    public double DiscVATAmount;
    public double PaidAmount;
    public String OldTxan = "";
}
