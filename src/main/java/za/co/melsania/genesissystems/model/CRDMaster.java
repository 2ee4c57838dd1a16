/*
 * Holds a serializable master record with many public fields: mostly strings, plus numeric
 * settings, a balance pair and a CHECKED flag. Both constructors give every string an empty
 * default except Name, which starts as "N/A", and set every number to zero, so toString shows
 * "N/A" until a name is set. Equality and hashing rest only on CO, Branch and Account, which the
 * three-argument constructor takes directly.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;
import java.util.Objects;

public class CRDMaster implements Serializable {
    /**
     * Neither constructor assigns recID, so it stays 0 until set, and it plays no part in equals
     * or hashCode.
     */
    public int recID;
    public String CO;
    public String Branch;
    public String Account;
    public String Name;
    public String BusAddress1;
    public String BusAddress2;
    public String BusAddress3;
    public String BusAddress4;
    public String BusPostCode;
    public String Telephone;
    public String CellPhone;
    public String Email;
    public String Fax;
    public String Contact;
    public String AccountType;
    public String VATIndicator;
    public String Status;
    public String CreateDate;
    public String CreateTime;
    public String CreateUser;
    public String CreateMacID;
    public String DTODate;
    public String DTOTime;
    public String DTOUser;
    public String DTOMacID;
    public String VATNumber;
    public String CORegNo;
    public String BANKNAME;
    public String BANKBRANCHNAME;
    public String BANKBRANCHCODE;
    public String Currency;
    public String BANKACCNO;
    public String BANKACCNAME;
    public String GRVDocType;
    public String GRVCredPost;
    public String GRVVATInd;
    public String GRVVATCalc;
    public String GRVAutoGLog;
    public String GRVProcess;
    public String Notepad;
    public String GENESIS_API_SHOPCODE;
    public String GENESIS_API_CLIENT;
    public String GENESIS_API_CO;
    public String GENESIS_API_BRANCH;
    public String SUPPACC;
    public String CATEGORY;
    public String TRADE;
    public String PAYMTHD;
    public String COMMSMTHD;
    public String TERMCODE;
    /**
     * TERMFROMVALUE, CRLIMIT and TERMDISCOUNT are doubles and MONTHEND is an int, whereas
     * DEBMaster holds TermFromValue, TermDiscount and MonthEnd as strings, so copying values
     * between the two needs conversion.
     */
    public double TERMFROMVALUE;
    public String TERMFROMTYPE;
    public String TERMFROM;
    public double CRLIMIT;
    public int MONTHEND;
    public double TERMDISCOUNT;
    public String BUYER;
    public String ALLOWRETURNS;
    public String CROSSORDER;
    public String ORDERCALENDER;
    public String DELIVERYCALENDER;
    public String PURCARDRULE ;
    /**
     * These int settings all start at 0 in both constructors.
     */
    public int AvgStkBulk;
    public int AvgStkReplenish;
    public int Buffer;
    public int LeadTime;
    public int MinimumFactor;
    public int MaximumFactor;
    public int SalesMonths;
    public String BulkFormula;;
    public String ReplenishFormula;
    public int PeriodDays;
    public int Periods ;
    public int PeriodOrder ;
    public String PeriodAvgCalcInd;
    public String AllowBackOrders;
    public String OrdersEMail;
    public String Transporter ;
    public String BEEExpDate ;
    public String BEEScore ;
    public String BEE;
    public String HoldingAccount;
    public String XPCVendorCode;
    public String BuyGroupAccNo;
    public String OrderMandatory;
    public String BCPriceIncr;
    public String BCAdjFactor;
    public String BCAdjFrom;
    public String BCAdjTo;
    public String ContraDEBAccount;
    public String DCSUPPLIER;
    public String DESTCO;
    public String DESTBRANCH;
    public String DEBACCOUNT;
    public String CRDSELITEMS;
    public String BILLTOACCOUNT;
    public String PARTIALORDERS;
    public String GLNO;


    /**
     * Both constructors set Balance and DEFAULT_BALANCE to 0; neither sets CHECKED, so it starts
     * false.
     */
    public double Balance;
    public double DEFAULT_BALANCE;
    public boolean CHECKED;


    /**
     * Sets every field except recID and CHECKED. A field added to the class needs its default here
     * and again in the three-argument constructor, which repeats this list.
     */
    public CRDMaster() {
        CO = "";
        Branch = "";
        Account = "";
        // Only Name defaults to "N/A" rather than empty, and toString returns it, so an unnamed
        // record still shows a label.
        Name = "N/A";
        BusAddress1 = "";
        BusAddress2 = "";
        BusAddress3 = "";
        BusAddress4 = "";
        BusPostCode = "";
        Telephone = "";
        CellPhone = "";
        Email = "";
        Fax = "";
        Contact = "";
        AccountType = "";
        VATIndicator = "";
        Status = "";
        CreateDate = "";
        CreateTime = "";
        CreateUser = "";
        CreateMacID = "";
        DTODate = "";
        DTOTime = "";
        DTOUser = "";
        DTOMacID = "";
        VATNumber = "";
        CORegNo = "";
        BANKNAME = "";
        BANKBRANCHNAME = "";
        BANKBRANCHCODE = "";
        Currency = "";
        BANKACCNO = "";
        BANKACCNAME = "";
        GRVDocType = "";
        GRVCredPost = "";
        GRVVATInd = "";
        GRVVATCalc = "";
        GRVAutoGLog = "";
        GRVProcess = "";
        Notepad = "";
        GENESIS_API_SHOPCODE = "";
        GENESIS_API_CLIENT = "";
        GENESIS_API_CO = "";
        GENESIS_API_BRANCH = "";
        SUPPACC = "";
        CATEGORY = "";
        TRADE = "";
        PAYMTHD = "";
        COMMSMTHD = "";
        TERMCODE = "";
        TERMFROMVALUE = 0;
        TERMFROMTYPE = "";
        TERMFROM = "";
        CRLIMIT = 0;
        MONTHEND = 0;
        TERMDISCOUNT = 0;
        BUYER = "";
        ALLOWRETURNS = "";
        CROSSORDER = "";
        ORDERCALENDER = "";
        DELIVERYCALENDER = "";
        PURCARDRULE  = "";
        AvgStkBulk = 0;
        AvgStkReplenish = 0;
        Buffer = 0;
        LeadTime = 0;
        MinimumFactor = 0;
        MaximumFactor = 0;
        SalesMonths = 0;
        BulkFormula = "";;
        ReplenishFormula = "";
        PeriodDays = 0;
        Periods  = 0;
        PeriodOrder  = 0;
        PeriodAvgCalcInd = "";
        AllowBackOrders = "";
        OrdersEMail = "";
        Transporter  = "";
        BEEExpDate  = "";
        BEEScore  = "";
        BEE = "";
        HoldingAccount = "";
        XPCVendorCode = "";
        BuyGroupAccNo = "";
        OrderMandatory = "";
        BCPriceIncr = "";
        BCAdjFactor = "";
        BCAdjFrom = "";
        BCAdjTo = "";
        ContraDEBAccount = "";
        DCSUPPLIER = "";
        DESTCO = "";
        DESTBRANCH = "";
        DEBACCOUNT = "";
        CRDSELITEMS = "";
        BILLTOACCOUNT = "";
        PARTIALORDERS = "";
        GLNO = "";


        Balance = 0;
        DEFAULT_BALANCE = 0;
    }

    /**
     * Repeats the no-argument defaults and then stores the three key fields last. The arguments
     * are assigned unchanged, so a null CO, Branch or Account stays null, which equals and
     * hashCode still accept.
     */
    public CRDMaster(String CO, String Branch, String Account) {
        Name = "N/A";
        BusAddress1 = "";
        BusAddress2 = "";
        BusAddress3 = "";
        BusAddress4 = "";
        BusPostCode = "";
        Telephone = "";
        CellPhone = "";
        Email = "";
        Fax = "";
        Contact = "";
        AccountType = "";
        VATIndicator = "";
        Status = "";
        CreateDate = "";
        CreateTime = "";
        CreateUser = "";
        CreateMacID = "";
        DTODate = "";
        DTOTime = "";
        DTOUser = "";
        DTOMacID = "";
        VATNumber = "";
        CORegNo = "";
        BANKNAME = "";
        BANKBRANCHNAME = "";
        BANKBRANCHCODE = "";
        Currency = "";
        BANKACCNO = "";
        BANKACCNAME = "";
        GRVDocType = "";
        GRVCredPost = "";
        GRVVATInd = "";
        GRVVATCalc = "";
        GRVAutoGLog = "";
        GRVProcess = "";
        Notepad = "";
        GENESIS_API_SHOPCODE = "";
        GENESIS_API_CLIENT = "";
        GENESIS_API_CO = "";
        GENESIS_API_BRANCH = "";
        SUPPACC = "";
        CATEGORY = "";
        TRADE = "";
        PAYMTHD = "";
        COMMSMTHD = "";
        TERMCODE = "";
        TERMFROMVALUE = 0;
        TERMFROMTYPE = "";
        TERMFROM = "";
        CRLIMIT = 0;
        MONTHEND = 0;
        TERMDISCOUNT = 0;
        BUYER = "";
        ALLOWRETURNS = "";
        CROSSORDER = "";
        ORDERCALENDER = "";
        DELIVERYCALENDER = "";
        PURCARDRULE  = "";
        AvgStkBulk = 0;
        AvgStkReplenish = 0;
        Buffer = 0;
        LeadTime = 0;
        MinimumFactor = 0;
        MaximumFactor = 0;
        SalesMonths = 0;
        BulkFormula = "";;
        ReplenishFormula = "";
        PeriodDays = 0;
        Periods  = 0;
        PeriodOrder  = 0;
        PeriodAvgCalcInd = "";
        AllowBackOrders = "";
        OrdersEMail = "";
        Transporter  = "";
        BEEExpDate  = "";
        BEEScore  = "";
        BEE = "";
        HoldingAccount = "";
        XPCVendorCode = "";
        BuyGroupAccNo = "";
        OrderMandatory = "";
        BCPriceIncr = "";
        BCAdjFactor = "";
        BCAdjFrom = "";
        BCAdjTo = "";
        ContraDEBAccount = "";
        DCSUPPLIER = "";
        DESTCO = "";
        DESTBRANCH = "";
        DEBACCOUNT = "";
        CRDSELITEMS = "";
        BILLTOACCOUNT = "";
        PARTIALORDERS = "";
        GLNO = "" ;


        Balance = 0;
        DEFAULT_BALANCE = 0;
        // These three assignments fix the record's identity for equals and hashCode: a record
        // built this way with the same trio as another record is equal to it, whatever its Name.
        this.CO = CO;
        this.Branch = Branch;
        this.Account = Account;
    }

    @Override
    public String toString() {
        // Returns Name as it stands, so the display is "N/A" until Name is replaced, and null if a
        // caller sets it to null.
        return Name;
    }


    @Override
    public boolean equals(Object o) {
        // Checks the exact class, so a subclass instance never equals a CRDMaster. There is no
        // identity shortcut, but comparing an object with itself still yields true through the
        // field checks.
        if (o == null || getClass() != o.getClass()) return false;
        CRDMaster crdMaster = (CRDMaster) o;
        // Compares only CO, Branch and Account with null-safe Objects.equals. For example, two
        // records with CO "01", Branch "A" and Account "C100" but names "X" and "Y" are equal.
        return Objects.equals(CO, crdMaster.CO) &&
                Objects.equals(Branch, crdMaster.Branch) &&
                Objects.equals(Account, crdMaster.Account);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as equals, so equal records land in the same hash bucket.
        // Objects.hash computes ((31 + h(CO)) * 31 + h(Branch)) * 31 + h(Account), so three nulls
        // give 29791. Changing any of these fields while the record sits in a hash set leaves it
        // in the wrong bucket.
        return Objects.hash(CO, Branch, Account);
    }
}
