package za.co.melsania.genesissystems.control;

import android.util.SparseArray;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSVoucher;

public class DocumentUtil {

    /**
     * Creates and saves a voucher for the invoice. Key 0 of the result is "0" on success, "EX" if
     * the save fails, or "X-0013" on an exception.
     */
    public SparseArray<String> GenerateVoucher(hubDB hub, documentDB docs, DOCHeader currentInvoice, String voucherType, double amountPayable, double vatOnPayable)
    {
        SparseArray<String> results = new SparseArray<>();
        results.put(0, "X-000");
        results.put(1, "Failed To Connect");
        // Voucher number and type, filled only for the matching voucher type ("R"/"E", "C" or "J")
        String voucherNoRE = "";
        String voucherTypeRE = "";
        String voucherNoC = "";
        String voucherTypeC = "";
        String voucherNoJ = "";
        String voucherTypeJ = "";
        try {
            Date now = new Date();
            String voucherCode = "";
            // Loops until the generated number is not already a voucher code for the company.
            // There is no retry limit, so this only ends once GenerateDocNo returns an unused
            // number.
            while (true) {
                voucherCode = hub.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVNO", "POS");
                if (!docs.checkPOSVoucher_CodeExist(GENESIS.CurrentProfile.CO, voucherCode))
                    break;
            }
            String voucherDesc = currentInvoice.Details;

            String voucherKey = "";
            // With company parameter 22 set to "Y", the key comes from
            // GenerateRandomNumbersKeys(8). Otherwise the key is the voucher code itself.
            if (Utils.Number_Map_String(GENESIS.CO_Param, 22).equalsIgnoreCase("Y"))
                voucherKey = Utils.GenerateRandomNumbersKeys(8);
            else
                voucherKey = voucherCode;
            String expiryDate = GENESIS.dateFormat.format(now);
            // A value of zero or less leaves the expiry date equal to the creation date.
            int expDays = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 4));
            if (expDays > 0)
                expiryDate = GENESIS.dateFormat.format(Utils.IncrementDay(now, expDays));

            if (voucherType.equalsIgnoreCase("R") || voucherType.equalsIgnoreCase("E")) {
                if (!voucherType.equalsIgnoreCase("R"))
                    voucherDesc = "Generated Empties Voucher from Till";
                voucherNoRE = voucherCode;
                voucherTypeRE = voucherType;
            } else if (voucherType.equalsIgnoreCase("C")) {
                voucherNoC = voucherCode;
                voucherTypeC = voucherType;
            } else if (voucherType.equalsIgnoreCase("J")) {
                voucherNoJ = voucherCode;
                voucherTypeJ = voucherType;
            }

            POSVoucher cpv = new POSVoucher();
            cpv.CO = GENESIS.CurrentProfile.CO;
            cpv.VOUCHERBRANCH = GENESIS.CurrentProfile.BRANCH;
            cpv.VOUCHERNO = voucherCode;
            // The stored type can become "E" even when another type was requested. Result slots 3
            // to 8 still follow the requested voucherType.
            if (currentInvoice.TXTP.equalsIgnoreCase("POSCSR")
                    && Utils.Number_Map_String(GENESIS.USER_TIL_Param, 46).equalsIgnoreCase("Y"))
                cpv.VOUCHERTYPE = "E";
            else
                cpv.VOUCHERTYPE = voucherType;
            cpv.DATECREATED = GENESIS.dateFormat.format(now);
            cpv.VOUCHEREXPDATE = expiryDate;
            cpv.AMOUNT = amountPayable;
            cpv.VAT = vatOnPayable;
            // "J" vouchers are saved as already paid ("P") under POSBYC. All other types start
            // unpaid ("U") under the invoice's TXTP.
            if (voucherType.equalsIgnoreCase("J")) {
                cpv.VOUCHERTXTP = "POSBYC";
                cpv.STATUS = "P";
            } else {
                cpv.VOUCHERTXTP = currentInvoice.TXTP;
                cpv.STATUS = "U";
            }
            cpv.DOCTXTP = currentInvoice.TXTP;
            cpv.DOCNO = currentInvoice.DocNo;
            cpv.TILLNO = currentInvoice.TillNo;
            cpv.ACCOUNT = currentInvoice.Account;
            cpv.NAME = currentInvoice.Name;
            cpv.PHONE = currentInvoice.CellPhone;
            cpv.ADDRESS1 = currentInvoice.Address1;
            cpv.ADDRESS2 = currentInvoice.Address2;
            cpv.ADDRESS3 = currentInvoice.Address3;
            cpv.ADDRESS4 = currentInvoice.Address4;
            cpv.DESCRIPTION = voucherDesc;
            cpv.OrigInvoiceNo = currentInvoice.RefInv;
            cpv.RetnCounterNo = currentInvoice.ReturnInvoice;

            cpv.VOUCHERKEY = voucherKey;
            cpv.DTODATE = GENESIS.dateFormat.format(now);
            cpv.DTOTIME = GENESIS.timeFormat.format(now);
            cpv.DTOUSER = GENESIS.CURRENT_USERCODE;
            cpv.DTOMACID = GENESIS.DEVICE_ID;
            // The app trigger is created only after the voucher row saves successfully.
            if (docs.updatePOSVoucher(cpv,false)) {
                hub.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVOUCHER", "UPDATE", cpv.VOUCHERTXTP, cpv.VOUCHERNO, "", "", "", "", "");
            } else {
                // SparseArray.append falls back to put when the key is not above the largest key,
                // so this overwrites the default entries at keys 0 and 1.
                results.append(0, "EX");
                results.append(1, "Failed To Generate Voucher");
                return results;
            }
            // On success, key 2 holds the voucher number. Keys 3 to 8 hold number and type pairs
            // for R/E, C and J; at most one pair is filled, and an unrecognised type leaves all of
            // them empty.
            results.append(0, "0");
            results.append(1, "Voucher Generated");
            results.append(2, cpv.VOUCHERNO);
            results.append(3, voucherNoRE);
            results.append(4, voucherTypeRE);
            results.append(5, voucherNoC);
            results.append(6, voucherTypeC);
            results.append(7, voucherNoJ);
            results.append(8, voucherTypeJ);
            return results;
        } catch (Exception e) {
            e.fillInStackTrace();
            results.put(0, "X-0013");
            results.put(1, e.getMessage());
            results.put(2, "");
            return results;
        }
    }
    /**
     * Marks a voucher as paid against the invoice. If the voucher is not found, a new record
     * holding only company, branch and number is created.
     */
    public SparseArray<String> UpdatePaidVoucher(hubDB hub, documentDB docs, DOCHeader currentInvoice, String voucherNo)
    {
        SparseArray<String> results = new SparseArray<>();
        results.put(0, "X-000");
        results.put(1, "Failed To Connect");
        try {
            Date now = new Date();
            POSVoucher cpv = docs.getPOSVoucher(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,voucherNo);
            if (cpv == null) {
                cpv = new POSVoucher();
                cpv.CO = GENESIS.CurrentProfile.CO;
                cpv.VOUCHERBRANCH = GENESIS.CurrentProfile.BRANCH;
                cpv.VOUCHERNO = voucherNo;
            }
            String voucherKey = cpv.VOUCHERKEY;
            // An empty key falls back to the voucher number.
            if (voucherKey.isEmpty())
                voucherKey = cpv.VOUCHERNO;

            // A key with hyphens is rebuilt from VOUCHERNO, not from the key, and cut to 12
            // characters. For example, "POS-00001234567890" becomes "POS00001234567890" (17
            // chars), then "POS000012345".
            if (voucherKey.contains("-"))
            {
                voucherKey = cpv.VOUCHERNO.replaceAll("(?i)-", "");
                if (voucherKey.length() > 12)
                    voucherKey = voucherKey.substring(0,12);
            }

            cpv.STATUS = "P";
            cpv.PAIDDATE = currentInvoice.TranDate;
            cpv.PAIDTILLNO = currentInvoice.TillNo;
            cpv.PAIDDOCNO = currentInvoice.DocNo;
            cpv.PAIDTXTP = currentInvoice.TXTP;
            cpv.BASEBRANCH = currentInvoice.BRANCH;
            cpv.VOUCHERKEY = voucherKey;
            cpv.DTODATE = GENESIS.dateFormat.format(now);
            cpv.DTOTIME = GENESIS.timeFormat.format(now);
            cpv.DTOUSER = GENESIS.CURRENT_USERCODE;
            cpv.DTOMACID = GENESIS.DEVICE_ID;
            if (docs.updatePOSVoucher(cpv,false)) {
                hub.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVOUCHER", "UPDATE", cpv.VOUCHERTXTP, cpv.VOUCHERNO, "", "", "", "", "");
            } else {
                results.append(0, "EX");
                results.append(1, "Failed To Generate Voucher");
                return results;
            }
            results.append(0,"0");
            results.append(1,"Voucher Paid");
            return results;
        } catch (Exception e) {
            e.fillInStackTrace();
            results.put(0, "X-0013");
            results.put(1, e.getMessage());
            results.put(2, "");
            return results;
        }
    }
}
