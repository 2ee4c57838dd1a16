package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * A prepaid electricity (meter) token sale, kept for printing and for cancelling.
 * Text starts as "" and numbers as 0.
 */
public class BlueMeterStock implements Serializable {
    public String ReceiptHeading = "";
    public String TaxInvoiceNumber = "";
    public long TransRef;
    public String Reference = "";
    public String ReceiptNumber = "";
    public String AccountNumber = "";
    public String MeterNum = "";
    public String CustomerName = "";
    public String CustomerDetails_Name = "";
    public String CustomerAddress = "";
    public String CustomerDetails_Address = "";
    public String Utility = "";
    public String TariffName = "";
    public int TransactionTypeId;
    public String VatNo = "";
    public String DateTime = "";
    public String Debt_Reason = "";
    public String Fixed_Reason = "";
    public String Debt_Remain = "";
    public String Debt_Receipt = "";
    public String Fixed_Receipt = "";
    public String Debt_Tariff_Desc = "";
    public String Fixed_Tariff_Desc = "";
    public String Token_Desc = "";
    public String Token_Tariff = "";
    public String Token_Number = "";
    public String BSSTToken_Desc = "";
    public String BSSTToken_Number = "";
    public double Amount;
    public String CustMsg = "";
    public String Notes = "";
    public String PAID = "";
    public int RecID;
}
