package za.co.melsania.genesissystems.model;

import java.io.Serializable;

/**
 * Row of the POSVoucher table, with the columns that its readers and writers use.
 * Text starts as "" and numbers as 0.
 */
public class POSVoucher implements Serializable {
    public int RecID;
    public String CO = "";
    public String VOUCHERBRANCH = "";
    public String VOUCHERNO = "";
    public String VOUCHERTYPE = "";
    public String VOUCHEREXPDATE = "";
    public double AMOUNT;
    public String STATUS = "";
    public String DOCNO = "";
    public String TILLNO = "";
    public String ACCOUNT = "";
    public String NAME = "";
    public String ADDRESS1 = "";
    public String ADDRESS2 = "";
    public String ADDRESS3 = "";
    public String ADDRESS4 = "";
    public String PHONE = "";
    public String IDNO = "";
    public String DESCRIPTION = "";
    public String DATECREATED = "";
    public String VOUCHERTXTP = "";
    public String DOCTXTP = "";
    public String PAIDDATE = "";
    public String PAIDTILLNO = "";
    public String PAIDTXTP = "";
    public double VAT;
    public String PAIDDOCNO = "";
    public String CASHED = "";
    public String BASEBRANCH = "";
    public String BASEVOUCHERNO = "";
    public double BASEVOUCHERAMNT;
    public String TARGETBRANCH = "";
    public String TARGETVOUCHERNO = "";
    public double TARGETVOUCHERAMNT;
    public String VOUCHERKEY = "";
    public String PENSIONNO = "";
    public String EXTERNALNO = "";
    public double HANDLINGFEE;
    public String RetnCounterNo = "";
    public String OrigInvoiceNo = "";
    public String PickupDate = "";
    public String PickupTime = "";
    public int CashUpNo;
    public String PickupTill = "";
    public String EmptiesVerified = "";
    public String ReferenceNo = "";
    public int OrderNo;
    public int BufferPeriod;
    public String DTODATE = "";
    public String DTOTIME = "";
    public String DTOUSER = "";
    public String DTOMACID = "";
}
