package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the PURORDHDR table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class PURORDHDR implements Serializable {
    public int RECID;
    public String CO = "";
    public String BRANCH = "";
    public String REFERENCE = "";
    public int ORDERNO;
    public String ORDERDATE = "";
    public String ACCOUNT = "";
    public String SUBACCOUNT = "";
    public String DELIVERYDATE = "";
    public String DELIVERYTIME = "";
    public String NAME = "";
    public String ADDRESS1 = "";
    public String ADDRESS2 = "";
    public String ADDRESS3 = "";
    public String ADDRESS4 = "";
    public String POSTALCODE = "";
    public String TELEPHONE = "";
    public String FAX = "";
    public String EMAIL = "";
    public String CONTACT = "";
    public String BUYER = "";
    public String TERMCODE = "";
    public String VATINDICATOR = "";
    public String STATUS = "";
    public String NOTES = "";
    public String COMMMETHOD = "";
    public String APPROVED = "";
    public String APPROVEDATE = "";
    public String PAYMENTDATE = "";
    public String DUEOVERRIDE = "";
    public String EXTENDEDTERMS = "";
    public String EXTENDEDDATE = "";
    public String DESTCO = "";
    public String DEBACCOUNT = "";
    public String DESTBRANCH = "";
    public String INDICATORS = "";
    public String BASETYPE = "";
    public String BASEREF = "";
    public String SUPPACC = "";
    public String VERSION = "";
    public String ApprovedUser = "";
    public String DEBRefAccount = "";
    public String PurCardRule = "";
    public String CCYCode = "";
    public String CCYRateDate = "";
    public double TOTALCASES;
    public double TOTALPALLETTES;
    public double TOTALWEIGHT;
    public double TOTALDISCOUNT;
    public double TOTALDIMENSION;
    public double TOTALVAT;
    public double TOTALEXCL;
    public double TOTALINCL;
    public double SUGGORDEXCL;
    public double SUGGORDINCL;
    public double DocTallyExcl;
    public double DocTallyIncl;
    public double CCYRate;
    public double CCYTotalIncl;
    public double CCYTotalVAT;
    public double CCYTotalExcl;
    public int AP;
    public int EXTENDEDDAYS;
    public int DETAILLINES;
    public String WH = "";
    public int GRVNO;
    public int ORDCARDNO;
}
