package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;
import java.util.Calendar;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.SysTxTp;

public class DocumentUtil {

    /**
     * Posts a supplier payment: it updates the supplier balance, posts to the GL when enabled, and
     * writes a CRD transaction plus an optional discount transaction. Key 0 of the result is "0"
     * on success or an "X" code on failure, and key 1 holds the message. On success, key 2 holds
     * the transaction type and key 3 holds the document number.
     */
    public SparseArray<String> PostCRDPayment(hubDB hub, documentDB documentDB, accountDB accountDB, CRDMaster supplier, String paymentType, String chequeBank, String postingDate, String reference, String description, String gl_code, int gl_qty, double GlAllAmount, double gl_amount, double discountPercentage, String allocatePayment, String transBy, int receipt_no) {
        SparseArray<String> PUReturn = new SparseArray<>();
        PUReturn.put(0, "X-000");
        PUReturn.put(1, "Failed To Connect");

        // Any exception from here on returns "X-0013" with the exception message.
        try {
            String vatCode = Utils.Number_Map_String(GENESIS.CO_Param, 1);
            boolean isVatReturnGl = Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y");
            Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));

            Date sysDate = new Date();
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(sysDate);
            } catch (Exception e) {
                Log.e("DocumentUtil", "error", e);
            }

            //<editor-fold desc="[ TxTp ]">
            String txTp;
            // Any payment type other than CASH is treated as a cheque payment, which requires a
            // valid bank below.
            if (paymentType.equalsIgnoreCase("CASH")) {
                txTp = "CRDPMC";
            } else {
                txTp = "CRDPMT";
            }

            // Fall back to the transaction type description when no details were given
            SysTxTp txtpData = hub.getSysTxtp("STK", txTp);
            if (description == null || description.isEmpty()) {
                if (txtpData != null) {
                    if (txtpData.TxTpDesc != null && !txtpData.TxTpDesc.isEmpty()) {
                        description = txtpData.TxTpDesc;
                    }
                }
            }
            //</editor-fold>

            //<editor-fold desc="[ Supplier ]">
            if (supplier == null || supplier.Account.isEmpty()) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "That supplier account is not valid.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Cheque Bank ]">
            GLGBankMaster bank = documentDB.getGLGBankMaster(supplier.CO, chequeBank);
            if (txTp.equalsIgnoreCase("CRDPMT")) {
                if (bank == null || bank.BankCode == null || bank.BankCode.isEmpty()) {
                    PUReturn.put(0, "X");
                    PUReturn.put(1, "That bank account is not valid.");

                    return PUReturn;
                }
            }
            //</editor-fold>

            //<editor-fold desc="[ Trans Date ]">
            if (postingDate == null || postingDate.isEmpty()) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "Please enter a transaction date.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Reference ]">
            if (reference == null || reference.isEmpty()) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "Please enter a reference.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Description ]">
            if (description == null || description.isEmpty()) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "Please enter the details.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Allocated Payment ]">
            if (gl_code.equalsIgnoreCase("STMT")) {
                allocatePayment = "Y";
            }
            //</editor-fold>

            //<editor-fold desc="[ GlAllAmount ]">
            double paymentTotal;
            double paidTotal;
            double discountIncl;
            if (discountPercentage != 0) {
                if (gl_code.equalsIgnoreCase("STMT")) {
                    // Gross up the nett payment to find the settled total before discount
                    paidTotal = Utils.sg_RoundTo(GlAllAmount / (1 - (discountPercentage / 100)), 2);
                    discountIncl = paidTotal - GlAllAmount;
                    paymentTotal = 0;
                } else {
                    // For example, a gross 100.00 at 5% gives a discount of 5.00 and a payment of
                    // 95.00, and GlAllAmount becomes 95.00.
                    discountIncl = Utils.sg_RoundTo((discountPercentage / 100) * gl_amount, 2);
                    paymentTotal = gl_amount - discountIncl;
                    paidTotal = 0;
                    GlAllAmount = paymentTotal;
                }
            } else if (gl_code.equalsIgnoreCase("STMT")) {
                paidTotal = GlAllAmount;
                discountIncl = 0;
                paymentTotal = 0;
            } else {
                GlAllAmount = gl_amount;
                discountIncl = 0;
                paidTotal = 0;
                paymentTotal = 0;
            }

            //<editor-fold desc="[ Forward Balance ]">
            if (supplier.AccountType.equalsIgnoreCase("BF")) {
                // For brought-forward accounts, paidTotal equals GlAllAmount, so
                // discountDifference below is always 0.
                paymentTotal = GlAllAmount;
                paidTotal = paymentTotal;
            }
            //</editor-fold>

            if (GlAllAmount == 0) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "The amount cannot be zero.");

                return PUReturn;
            }

            // This is zero only when paidTotal equals GlAllAmount. When paidTotal is 0, it equals
            // the full amount.
            double discountDifference = GlAllAmount - paidTotal;
            //</editor-fold>

            //<editor-fold desc="[ Date Check ]">
            int curAP = 0;
            int ap = 0;
            try {
                curAP = Utils.String2Int(GENESIS.APFormat.format(sysDate));
                Date apDate = Utils.String2Date("yyyy/MM/dd", postingDate);
                if (apDate != null) {
                    ap = Utils.String2Int(GENESIS.APFormat.format(apDate));
                } else {
                    ap = 0;
                }
            } catch (Exception e) {
                Log.e("DocumentUtil", "error", e);
            }
            if (ap > curAP) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "The payment date cannot be in the future.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Allocated Nett Check ]">
            if (supplier.AccountType.equalsIgnoreCase("OI")) {
                // For open-item accounts, an allocated payment must match the allocated total
                // exactly.
                if (allocatePayment.equalsIgnoreCase("Y")) {
                    if (discountDifference != 0) {
                        PUReturn.put(0, "X");
                        PUReturn.put(1, "Allocated Value is NOT EQUAL to the Nett Payment Value.<br>Difference : <b>" + Utils.format2Decimal(discountDifference) + "</b>");

                        return PUReturn;
                    }
                } else {
                    // Unallocated open-item payments and all other account types reduce the
                    // balance by the full amount.
                    paymentTotal = GlAllAmount;
                }
            } else {
                paymentTotal = GlAllAmount;
            }
            //</editor-fold>

            //<editor-fold desc="[ Supplier Balance ]">
            CRDBalance balances = accountDB.GenerateCRDBalance(supplier.CO, supplier.Branch, supplier.Account, ap);

            // Only the current bucket is reduced, and the aged buckets keep their values. The
            // balance is saved before the document number and any GL or transaction record are
            // created, so a return further down leaves this update in place.
            balances.DCurr = balances.DCurr - paymentTotal;
            balances.D030 = balances.D030 - 0;
            balances.D060 = balances.D060 - 0;
            balances.D090 = balances.D090 - 0;
            balances.D120 = balances.D120 - 0;
            balances.D150 = balances.D150 - 0;
            balances.D180 = balances.D180 - 0;
            balances.DOver = balances.DOver - 0;

            balances.DTODate = GENESIS.dateFormat.format(new Date());
            balances.DTOTime = GENESIS.timeFormat.format(new Date());
            balances.DTOUser = GENESIS.CURRENT_USERCODE;
            balances.DTOMacID = GENESIS.DEVICE_ID;

            accountDB.updateCRDBalance(balances);
            //</editor-fold>

            //<editor-fold desc="[ TXNO ]">
            String txno = ((receipt_no > 0) ? String.valueOf(receipt_no) : "") + hub.GenerateDocNo(supplier.CO, supplier.Branch, "TXNO", "CRD");
            // This can only match when there is no receipt prefix and the generated number is "0".
            if (txno.equalsIgnoreCase("0")) {
                txno = "";
            }
            //</editor-fold>

            //<editor-fold desc="[ Check TXNO ]">
            while (accountDB.checkCRDTxan_TXno(supplier.CO, supplier.Branch, supplier.Account, txno)) {
                txno = ((receipt_no > 0) ? String.valueOf(receipt_no) : "") + hub.GenerateDocNo(supplier.CO, supplier.Branch, "TXNO", "CRD");
            }
            //</editor-fold>

            //<editor-fold desc="[ GL Discount & VAT ]">
            int gl_transactionNo = 0;
            int discountGlTransactionNO = 0;
            // GL postings happen only when company parameter 20 is "Y". Otherwise both GL trace
            // numbers stay 0.
            if (isVatReturnGl) {
                double vatRate;
                try {
                    vatRate = Utils.sld_GetVATRate(hub, vatCode);
                } catch (Exception e) {
                    PUReturn.put(0, "X-0013");
                    PUReturn.put(1, e.getMessage());
                    PUReturn.put(2, "");

                    return PUReturn;
                }

                double discountExcl;
                double discountCost;
                if (discountIncl != 0) {
                    // For example, 5.75 including discount at 15% VAT gives 5.75 / 1.15 = 5.00
                    // excluding, and the 0.75 difference goes to AmntCost.
                    discountExcl = Utils.sg_RoundTo(discountIncl / ((vatRate / 100) + 1), 2);
                    discountCost = discountIncl - discountExcl;
                } else {
                    discountExcl = 0;
                    discountCost = 0;
                }

                GLGPosting postGL;
                String Result;

                try {
                    postGL = new GLGPosting();
                    postGL.CO = supplier.CO;
                    postGL.TxTp = txTp;
                    postGL.TranDate = postingDate;
                    postGL.Details = description;

                    postGL.AmntIncl = GlAllAmount;
                    postGL.AmntExcl = GlAllAmount;
                    postGL.AmntCost = GlAllAmount;

                    postGL.SourceBranch = supplier.Branch;

                    postGL.Account = supplier.Account;

                    postGL.DocNo = txno;
                    postGL.DocTxTp = txTp;

                    postGL.Remarks = Utils.WrapText(reference, 50);

                    boolean cashTransaction = paymentType.equalsIgnoreCase("CASH");
                    // Cash payments, and banks without a GL account number, get no contra entry.
                    if (!cashTransaction && bank != null && bank.GLAccNo != 0) {
                        postGL.ContraAccNo = bank.GLAccNo;
                        postGL.ContraAmount = GlAllAmount;
                        postGL.ContraDrCr = "C";
                    }
                } catch (Exception e) {
                    PUReturn.put(0, "X-0013");
                    PUReturn.put(1, e.getMessage());
                    PUReturn.put(2, "");

                    return PUReturn;
                }
                try {
                    Result = Utils.Number_Map_String(postGL.PostGL(hub, documentDB), 0);
                    // A result other than "0" is not treated as an error. The trace number stays 0
                    // and processing continues.
                    if (Result.equalsIgnoreCase("0")) {
                        gl_transactionNo = postGL.GLTrace;

                        //<editor-fold desc="[ App Trigger ]">
                        hub.createAppTrigger(supplier.CO, supplier.Branch, "GL", "UPDATE", txTp, txno, "", "", "", String.valueOf(postGL.GLTrace), "");
                        //</editor-fold>
                    }

                    //<editor-fold desc="[ GL Discount ]">
                    if (discountIncl != 0) {
                        postGL = new GLGPosting();

                        postGL.CO = supplier.CO;
                        postGL.TxTp = "CRDDIS";
                        postGL.TranDate = postingDate;
                        postGL.Details = "Discount @ " + discountPercentage + "%";

                        postGL.AmntIncl = discountIncl;
                        postGL.AmntExcl = discountExcl;
                        postGL.AmntCost = discountCost;

                        postGL.SourceBranch = supplier.Branch;

                        postGL.Account = supplier.Account;

                        postGL.DocNo = txno;
                        postGL.DocTxTp = "CRDDIS";

                        postGL.Remarks = Utils.WrapText(reference, 50);
                        // GLG parameter 8 supplies the contra account. When it is 0, the discount
                        // is posted without a contra.
                        int discountAccno = Utils.String2Int(Utils.Number_Map_String(GENESIS.GLG_Param, 8));
                        if (discountAccno != 0) {
                            postGL.ContraAccNo = discountAccno;
                            postGL.ContraAmount = discountExcl;
                            postGL.ContraDrCr = "C";
                        }
                        Result = Utils.Number_Map_String(postGL.PostGL(hub, documentDB), 0);
                        if (Result.equalsIgnoreCase("0")) {
                            discountGlTransactionNO = postGL.GLTrace;

                            //<editor-fold desc="[ App Trigger ]">
                            hub.createAppTrigger(supplier.CO, supplier.Branch, "GL", "UPDATE", txTp, txno, "", "", "", String.valueOf(postGL.GLTrace), "");
                            //</editor-fold>
                        }
                    }
                    //</editor-fold>
                } catch (Exception e) {
                    PUReturn.put(0, "X-0013");
                    PUReturn.put(1, e.getMessage());
                    PUReturn.put(2, "");

                    return PUReturn;
                }
            }
            //</editor-fold>

            //<editor-fold desc="[ Supplier Txan ]">
            CRDTxan transaction = new CRDTxan();

            transaction.CO = supplier.CO;
            transaction.Branch = supplier.Branch;
            transaction.Account = supplier.Account;
            transaction.SubAccount = supplier.Account;
            transaction.SourceBranch = supplier.Branch;

            transaction.TranDate = postingDate;
            transaction.PaymentDue = postingDate;
            transaction.AP = ap;

            transaction.DocNo = txno;
            // The numeric transaction number is parsed from the whole document number, including
            // any receipt prefix.
            transaction.TxNo = Utils.String2Int(txno);
            transaction.TxTp = txTp;

            transaction.Details = description;
            transaction.Reference = reference;
            transaction.Amount = GlAllAmount;
            transaction.Discount = discountIncl;
            transaction.Gltrace = gl_transactionNo;

            transaction.DrCr = "D";
            transaction.DCurr = paymentTotal;
            transaction.D030 = 0;
            transaction.D060 = 0;
            transaction.D090 = 0;
            transaction.D120 = 0;
            transaction.D150 = 0;
            transaction.D180 = 0;
            transaction.DOver = 0;
            // Only "N" marks the payment as paid. Any other value leaves it unpaid, with paidTotal
            // as the open balance.
            if (allocatePayment.equalsIgnoreCase("N")) {
                transaction.Balance = discountDifference;
                transaction.PAIDAMOUNT = paidTotal;
                transaction.PaymentStatus = "P";
            } else {
                transaction.Balance = paidTotal;
                transaction.PAIDAMOUNT = 0;
                transaction.PaymentStatus = "U";
            }
            transaction.DTODate = GENESIS.dateFormat.format(new Date());
            transaction.DTOTime = GENESIS.timeFormat.format(new Date());
            transaction.DTOUser = transBy;
            transaction.DTOMacID = GENESIS.DEVICE_ID;
            transaction.PaymentBank = chequeBank;

            accountDB.updateCRDTxan(transaction);
            //</editor-fold>

            //<editor-fold desc="[ Supplier Txan Discount ]">
            if (discountIncl != 0) {
                CRDTxan DisTxn = new CRDTxan();

                DisTxn.CO = supplier.CO;
                DisTxn.Branch = supplier.Branch;
                DisTxn.Account = supplier.Account;
                DisTxn.SubAccount = supplier.Account;
                DisTxn.SourceBranch = supplier.Branch;

                DisTxn.TranDate = postingDate;
                DisTxn.PaymentDue = postingDate;
                DisTxn.AP = ap;

                DisTxn.DocNo = txno;
                DisTxn.TxNo = Utils.String2Int(txno);
                DisTxn.TxTp = "CRDDIS";

                DisTxn.Details = "Settlement Discount (" + discountPercentage + "%)";
                DisTxn.Amount = discountIncl;
                DisTxn.Gltrace = discountGlTransactionNO;

                DisTxn.DrCr = "D";
                // The discount line is always marked "P", but its balance stays open when the
                // payment is allocated.
                if (allocatePayment.equalsIgnoreCase("N")) {
                    DisTxn.Balance = 0;
                    DisTxn.PAIDAMOUNT = discountIncl;
                } else {
                    DisTxn.Balance = discountIncl;
                    DisTxn.PAIDAMOUNT = 0;
                }
                DisTxn.PaymentStatus = "P";
                DisTxn.DTODate = GENESIS.dateFormat.format(new Date());
                DisTxn.DTOTime = GENESIS.timeFormat.format(new Date());
                DisTxn.DTOUser = transBy;
                DisTxn.DTOMacID = GENESIS.DEVICE_ID;
                DisTxn.PaymentBank = chequeBank;

                accountDB.updateCRDTxan(DisTxn);
            }
            //</editor-fold>

            //<editor-fold desc="[ Create App Trigger ]">
            accountDB.GenerateCRDBalance(supplier.CO, supplier.Branch, supplier.Account, ap);

            gl_code.equalsIgnoreCase("STMT");
            if (allocatePayment.equalsIgnoreCase("N") && paidTotal != 0) {
                String ledgAccNo = supplier.Account;
            }

            AppTrigger appTrigger = new AppTrigger();

            appTrigger.CO = balances.CO;
            appTrigger.BRANCH = balances.Branch;
            appTrigger.TASK_ACTION = "UPLOAD";
            appTrigger.TASK = "CRDPMT";
            appTrigger.TXTP = txTp;
            appTrigger.DOCNO = txno;

            appTrigger.ACCOUNT = balances.Account;
            appTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
            appTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
            appTrigger.REQ_USER = transBy;
            appTrigger.STATUS = "0";

            // A trigger failure still returns status "0", but with a different message and without
            // keys 2 and 3. All records have been written by this point.
            if (!hub.createAppTrigger(appTrigger)) {
                PUReturn.put(0, "0");
                PUReturn.put(1, "Failed To Create Trigger!");

                return PUReturn;
            }
            //</editor-fold>

            PUReturn.put(0, "0");
            PUReturn.put(1, "Saved!");
            PUReturn.put(2, txTp);
            PUReturn.put(3, txno);

            return PUReturn;

        } catch (Exception e) {
            PUReturn.put(0, "X-0013");
            PUReturn.put(1, e.getMessage());
            PUReturn.put(2, "");

            return PUReturn;
        }

    }

}
