/*
 * Holds a serializable record whose string fields get empty defaults in their declarations rather
 * than in a constructor, while every double and CHECKED keep the Java defaults of 0 and false.
 * toString returns Name. Since equals and hashCode are not overridden, two instances with the same
 * CO, Branch and Account are still distinct in lists and sets.
 */
package za.co.melsania.genesissystems.model;

import java.io.Serializable;

public class DEBMaster implements Serializable {
    /**
     * recID has no initializer and starts at 0.
     */
    public int recID;
    /**
     * No explicit constructor exists, so the default one runs these initializers; a new string
     * field needs its own empty initializer here or it starts as null.
     */
    public String CO = "";
    public String Branch = "";
    public String Account = "";
    public String DebtorType = "";
    public String Name = "";
    public String GENESIS_API_SHOPCODE = "";
    public String GENESIS_API_CLIENT = "";
    public String GENESIS_API_CO = "";
    public String GENESIS_API_BRANCH = "";
    public String BeesAccountID = "";
    public String Channel = "";
    public String HasEmptiesLoan = "";
    public String PickupAllowed = "";
    public String PreAuthInd = "";
    public String BPNumber = "";
    public String  LegalName = "";
    public String BEESInd = "";
    public String TradeName = "";
    public String BusAddress1 = "";
    public String BusAddress2 = "";
    public String BusAddress3 = "";
    public String BusAddress4 = "";
    public String BusPostCode = "";
    public String PostAddress1 = "";
    public String PostAddress2 = "";
    public String PostAddress3 = "";
    public String PostAddress4 = "";
    public String PostCode = "";
    public String Telephone2 = "";
    public String Fax = "";
    public String Email = "";
    public String CellPhone = "";
    public String IdNo = "";
    public String Contact = "";
    public String AccountType = "";
    public String SaleType = "";
    public String VATIndicator = "";
    public String Interest = "";
    public String Status = "";
    public String MainAccount = "";
    public String Reason = "";
    public String LimitChk = "";
    public String TermCode = "";
    public String Area = "";
    public String Region = "";
    public String Route = "";
    public String Salesrep = "";
    public String Category2 = "";
    public String PriceCat = "";
    public String AllowPromo = "";
    public String SellPlusPromo = "";
    public String SellMinusPromo = "";
    public String DeptPrice = "";
    public String LastPrice = "";
    public String AltCode = "";
    public String CgsExpDT = "";
    public String CGSFile = "";
    public String CreateDate = "";
    public String CreateTime = "";
    public String CreateUser = "";
    public String CreateMacID = "";
    public String DTODate = "";
    public String DTOTime = "";
    public String DTOUser = "";
    public String DTOMacID = "";
    public String Notepad = "";
    public String Telephone = "";
    public String VATNumber = "";
    public String GroupType = "";
    public String PayMthd = "";
    public String Currency = "";
    public String Category = "";
    public String GroupCode = "";
    public String PartialOrders = "";
    public String BankName = "";
    public String BankBranchName = "";
    public String BankBranchCode = "";
    public String BankAccNo = "";
    public String BankAccName = "";
    public String CommsMthd = "";
    public String Inhouse = "";
    public String VIP = "";
    /**
     * TermFromValue, TermDiscount and MonthEnd are strings rather than numbers, so numeric use
     * needs parsing, and Double.parseDouble throws on their empty default.
     */
    public String TermFromValue = "";
    public String TermFromType = "";
    public String TermFrom = "";
    public String TermDiscount = "";
    public String MonthEnd = "";
    public String DefBranch = "";
    public String Website = "";
    public String DestCO = "";
    public String DestBranch = "";
    public String CRDAccount = "";
    public String InterComp = "";
    public String Version = "";
    public String Consolidate = "";
    public String ItemPrice = "";
    public String CrmCode = "";
    public String MailInd = "";
    public String VendorNo = "";
    public String CGSLimGranted = "";
    public String CORegNo = "";
    public String DebDeal = "";
    public String SMSInd = "";
    public String BlockReturns = "";
    public String ECommInd = "";
    public String StokvelInd = "";
    public String StokvelPswd = "";
    public String Distribution = "";
    /**
     * Longitude and Latitude are held as strings, so nothing here checks them as numbers or limits
     * their range.
     */
    public String Longitude = "";
    public String Latitude = "";
    public String Grading = "";
    public String TempCRLimitDate = "";
    /**
     * TempCRLimit and TravelDistance are doubles without initializers, so they start at 0.0 while
     * the string fields around them start empty.
     */
    public double TempCRLimit ;
    public String CRMAccNo = "";
    public String LicenseNo = "";
    public String LicenseExpDate = "";
    public String ECommPswd = "";
    public String LicenseExpAction = "";
    public double TravelDistance;
    public String CostPlusCode = "";
    public String LicenseDescription = "";
    public String LicenseType = "";

    /**
     * Every double from here down, including Balance and CreditLimit, starts at 0.0, and CHECKED
     * starts false.
     */
    public double RentalIncl ;
    public double Balance;
    public double DEFAULT_BALANCE;
    public double CreditLimit;
    public double PDCs;
    public double CostPlus;
    public double CostPlusF;
    public double SellPlus;
    public double SellMinus;
    public double CgsLimit;
    public double BankCheqLimit;
    public boolean CHECKED;

    @Override
    public String toString() {
        // Returns Name directly, which is empty until set. Because equality is Object identity,
        // looking up a fresh instance in a list finds nothing even when all its fields match.
        return Name;
    }
}
