/*
 * Holds one document header as a mutable record with public fields. The fields cover the
 * document's identity, customer and delivery details, VAT and totals, the tender breakdown, aged
 * balances and audit stamps. The constructor gives every field except recID a non-null default.
 * equals and hashCode key on CO, TXTP, SourceBranch and DocNo, so hash-based collections treat
 * headers with those four values as the same document. clone makes a field-by-field copy.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class DOCHeader implements Serializable, Cloneable {

    /**
     * Every field except recID is set here, so a new header has no null Strings and all amounts
     * are zero. recID keeps the Java default of 0 until a caller assigns it.
     */
    public DOCHeader() {
        CO = "";
        BRANCH = "";
        TXTP = "";
        WH = "";
        Vipno = "";
        Email = "";
        TillNo = "";
        DocNo = "";
        Account = "";
        TranDate = "";
        TranTime = "";
        Name = "";
        Address1 = "";
        Address2 = "";
        Address3 = "";
        Address4 = "";
        Contact = "";
        Telephone = "";
        Fax = "";
        VATNumber = "";
        SalesRep = "";
        Reference = "";
        BaseType = "";
        BaseRef = "";
        VATIndicator = "";
        DocDiscount = 0;
        TotalVAT = 0;
        TotalExcl = 0;
        TotalIncl = 0;
        TotalTaxable = 0;
        TotalExempt = 0;
        TotalCostExcl = 0;
        TotalCostIncl = 0;
        Profit = 0;
        AP = 0;
        PaymentDate = "";
        Details = "";
        Notes = "";
        DeliveryMethod = "";
        DeliveryDate = "";
        Dispatch = "";
        DTODate = "";
        DTOTime = "";
        DTOUser = "";
        DTOMacID = "";
        CashUpdate = "";
        CashUptime = "";
        UField1 = "";
        UField2 = "";
        UField3 = "";
        UField4 = "";
        UnAllocated = "";
        ReturnInvoice = "";
        RefInv = "";
        OrderBy = "";
        PurchaseOrder = "";
        Status = "";
        SBO_TimeStamp = "";
        DeliveryAddress1 = "";
        DeliveryAddress2 = "";
        DeliveryAddress3 = "";
        DeliveryAddress4 = "";
        EODDate = "";
        Supervisor = "";
        SAPDocNo = "";
        ServerStatus = "";
        ServerDate = "";
        ServerTime = "";
        Version = "";
        ScanUser = "";
        ScanDate = "";
        ScanTime = "";
        SourceBranch = "";
        InUse = "";
        CellPhone = "";
        DispatchBranch = "";
        OnlineAccount = "";
        LicenseNo = "";
        LicenseExpDate = "";
        CashierID = "";
        ExportDoc = "";
        CCYSale = "";
        RegNo = "";
        InUsePick = "";
        DocOrigin = "";
        DocOriginRef = "";
        DrCr = "";
        PrintCount = 0;
        TermDays = 0;
        Cash = 0;
        Cheques = 0;
        CreditCards = 0;
        Vouchers = 0;
        Transfers = 0;
        TenderAmount1 = 0;
        TenderAmount2 = 0;
        TenderAmount3 = 0;
        TenderAmount4 = 0;
        Tendered = 0;
        TenderChange = 0;
        RoundingDown = 0;
        RoundingUp = 0;
        Deposit = 0;
        Paid = 0;
        Balance = 0;
        DCurr = 0;
        D030 = 0;
        D060 = 0;
        D090 = 0;
        D120 = 0;
        D150 = 0;
        D180 = 0;
        DOver = 0;
        TotalLineDisc = 0;
        TotalRebAmnt = 0;
        Weight = 0;
        Cases = 0;
        Pallets = 0;
        Dimensions = 0;
        TotalDiscount = 0;
        FinalTotal = 0;
        ManProfit = 0;
        ManDiscount = 0;
        ManVAT = 0;
        ManTotal = 0;
        DocDiscVAT = 0;
        DropSafe = 0;
        Wallets = 0;
        Transport = 0;
        SallyDiscExcl = 0;
        SallyDiscIncl = 0;
        SallyDiscVAT = 0;
        LoyaltyPnts = 0;
        DetailLines = 0;
        CashUpnumber = 0;
        // These three are the only fields with non-empty defaults: DocTable starts as "DOC", and
        // CheckDups and END_CHATS start as "N".
        DocTable = "DOC";
        CheckDups = "N";
        END_CHATS = "N";
        DEBGROUPCODE = "";
        PREAUTHRECID = 0;
        EMPTY_TILL = "";
        points_tendered = 0;
        points_tendered_int = 0;
        points_acquired = 0;
        cardNo = "";
        vipLabel = "";
        ExportRef = "";
        ExportType = "";
    }

    /**
     * recID is not used by equals or hashCode. Two headers that differ only in recID therefore
     * compare equal.
     */
    public int recID;
    public String CO;
    public String BRANCH;
    public String TXTP;
    public String WH;
    public String Vipno;
    public String Email;
    public String TillNo;
    public String DocNo;
    public String Account;
    public String TranDate;
    public String TranTime;
    public String Name;
    public String Address1;
    public String Address2;
    public String Address3;
    public String Address4;
    public String Contact;
    public String Telephone;
    public String Fax;
    public String VATNumber;
    public String SalesRep;
    public String Reference;
    public String BaseType;
    public String BaseRef;
    public String VATIndicator;
    /**
     * Amounts are stored as double, so sums of them carry binary rounding. For example, 0.1 + 0.2
     * is stored as 0.30000000000000004, not exactly 0.3.
     */
    public double DocDiscount;
    public double TotalVAT;
    public double TotalExcl;
    public double TotalIncl;
    public double TotalTaxable;
    public double TotalExempt;
    public double TotalCostExcl;
    public double TotalCostIncl;
    public double Profit;
    public int AP;
    public String PaymentDate;
    public String Details;
    public String Notes;
    public String DeliveryMethod;
    public String DeliveryDate;
    public String Dispatch;
    public String DTODate;
    public String DTOTime;
    public String DTOUser;
    public String DTOMacID;
    public String CashUpdate;
    public String CashUptime;
    public String UField1;
    public String UField2;
    public String UField3;
    public String UField4;
    public String UnAllocated;
    public String ReturnInvoice;
    public String RefInv;
    public String OrderBy;
    public String PurchaseOrder;
    public String Status;
    public String SBO_TimeStamp;
    public String DeliveryAddress1;
    public String DeliveryAddress2;
    public String DeliveryAddress3;
    public String DeliveryAddress4;
    public String EODDate;
    public String Supervisor;
    public String SAPDocNo;
    public String ServerStatus;
    public String ServerDate;
    public String ServerTime;
    public String Version;
    public String ScanUser;
    public String ScanDate;
    public String ScanTime;
    public String SourceBranch;
    public String InUse;
    public String CellPhone;
    public String DispatchBranch;
    public String OnlineAccount;
    public String LicenseNo;
    public String LicenseExpDate;
    public String CashierID;
    public String ExportDoc;
    public String CCYSale;
    public String RegNo;
    public String InUsePick;
    public String DocOrigin;
    public String DocOriginRef;
    public String DrCr;
    public int PrintCount;
    public int TermDays;
    public double Cash;
    public double Cheques;
    public double CreditCards;
    public double Vouchers;
    public double Transfers;
    public double TenderAmount1;
    public double TenderAmount2;
    public double TenderAmount3;
    public double TenderAmount4;
    public double Tendered;
    public double TenderChange;
    public double RoundingDown;
    public double RoundingUp;
    public double Deposit;
    public double Paid;
    public double Balance;
    public double DCurr;
    public double D030;
    public double D060;
    public double D090;
    public double D120;
    public double D150;
    public double D180;
    public double DOver;
    public double TotalLineDisc;
    public double TotalRebAmnt;
    public double Weight;
    public double Cases;
    public double Pallets;
    public double Dimensions;
    public double TotalDiscount;
    public double FinalTotal;
    public double ManProfit;
    public double ManDiscount;
    public double ManVAT;
    public double ManTotal;
    public double DocDiscVAT;
    public double DropSafe;
    public double Wallets;
    public double Transport;
    public double SallyDiscExcl;
    public double SallyDiscIncl;
    public double SallyDiscVAT;
    public int LoyaltyPnts;
    public int DetailLines;
    public long CashUpnumber;
    public String DocTable;
    public String CheckDups;
    public String END_CHATS;
    public String DEBGROUPCODE;
    public long PREAUTHRECID;
    public String EMPTY_TILL;
    public int points_tendered;
    public int points_tendered_int;
    public int points_acquired;
    public String cardNo;
    public String vipLabel;
    public String ExportRef;
    public String ExportType;

    /**
     * super.clone copies each field. All fields are primitives or immutable Strings, so changing a
     * field on the copy never changes the original. The signature still declares
     * CloneNotSupportedException and returns Object, so callers must catch the exception and cast
     * the result.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Identity uses CO, TXTP, SourceBranch and DocNo only. BRANCH, recID and every amount are
     * ignored, so two headers with the same DocNo but different SourceBranch values are not equal.
     * Objects.equals lets any of the four be null. The getClass check means a subclass instance
     * never equals a DOCHeader.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DOCHeader docHeader = (DOCHeader) o;
        return Objects.equals(CO, docHeader.CO) &&
                Objects.equals(TXTP, docHeader.TXTP) &&
                Objects.equals(SourceBranch, docHeader.SourceBranch) &&
                Objects.equals(DocNo, docHeader.DocNo);
    }

    /**
     * Hashes the same four fields that equals compares, which keeps the two consistent. A null
     * field contributes 0. These fields are public and mutable, so changing one while the header
     * sits in a HashSet or HashMap key leaves it under a stale hash, and lookups can no longer
     * find it.
     */
    @Override
    public int hashCode() {
        int result = TXTP != null ? TXTP.hashCode() : 0;
        result = 31 * result + (DocNo != null ? DocNo.hashCode() : 0);
        result = 31 * result + (CO != null ? CO.hashCode() : 0);
        result = 31 * result + (SourceBranch != null ? SourceBranch.hashCode() : 0);
        return result;
    }
}
