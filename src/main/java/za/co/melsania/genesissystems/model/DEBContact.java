package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the DEBContact table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class DEBContact implements Serializable {
    public int recID;
    public String CO = "";
    public String Branch = "";
    public String Account = "";
    public String DEBTORTYPE = "";
    public String TITLE = "";
    public String Name = "";
    public String SURNAME = "";
    public String BIRTHDAY = "";
    public String DESIGNATION = "";
    public String RESTELCODE1 = "";
    public String RESTELPHONE1 = "";
    public String RESTELCODE2 = "";
    public String RESTELPHONE2 = "";
    public String BIZTELCODE1 = "";
    public String BIZTELPHONE1 = "";
    public String CELLPHONE = "";
    public String BIZFAXCODE1 = "";
    public String BIZFAX = "";
    public String DEPARTMENT = "";
    public String EMAIL = "";
    public String WEBSITE = "";
    public String TELPHONE = "";
    public String FAX = "";
    public String MailStmt = "";
    public String MailInv = "";
    public String MailOTP = "";
    public String SMSOTP = "";
    public String Status = "";
    public int PrtySeq;
    public String SMSTxans = "";
    public String SMSMarketing = "";
    public String WhatsAppStmt = "";
    public String WhatsAppTxans = "";
    public String WhatsAppOTP = "";
    public String WhatsAppMarketing = "";
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
}
