package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.TempPayments;

/**
 * Data access for the DOCDetails and DOCPayments tables. Apart from the batch createDOCPayments,
 * every method catches and logs its own errors and returns a default (0, null, an empty list or
 * false), so a failure looks the same to callers as "nothing found".
 */
public class documentDB {

    private SQLiteDatabase database;


    /**
     * Sums QtyBalance over every detail line of one document. Returns 0 when the query fails.
     */
    public double getDOCDetails_DocTotalQtyBal(String CO, String Branch, String TXTP, String DOCNO) {
        double retItem = 0;
        try {
            // Each method opens the database itself when the handle is absent, closed or locked by
            // the current thread, so callers need no setup step.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

			// SUM always yields exactly one row. TOT is NULL when no lines match, so an empty
			// document still gives a row to read.
			String query="SELECT SUM(QtyBalance) AS 'TOT' FROM " + "DOCDetails" + " WHERE " +
					"CO=? AND BRANCH=? AND TXTP=? AND DocNo=?";

			try (Cursor cursor = database.rawQuery(query, new String[] {CO, Branch, TXTP, DOCNO})) {
				cursor.moveToFirst();
				// Make sure we have a valid row, and not just an empty cursor
				while (!cursor.isAfterLast()) {
					// Only the first row is read; break ends the loop after one pass.
					retItem = Utils.getCursorDouble(cursor, "TOT");
					break;
				}
			}
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getDOCDetails_DocTotalQtyBal failed", e);
        }
        return retItem;
    }

    /**
     * A line matches when either its StockCode or its LinkCode equals vStockCode. Rows come in
     * RECID order and each one overwrites the last, so the match with the highest RECID is
     * returned, or null when none match.
     */
    public DOCDetails getDOCDetail(String vCo, String vBranch, String vTxtp, String vDocNo, String vStockCode) {
        DOCDetails docDetails = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // String.valueOf keeps a null value matching the text 'null'
            try (Cursor cursor = database
                    .query("DOCDetails", null, "CO=? AND "
                            + "BRANCH=? AND "
                            + "TXTP=? AND "
                            + "DocNo=? AND "
                            + "(StockCode=? OR "
                            + "LinkCode=?)",
                            new String[]{String.valueOf(vCo), String.valueOf(vBranch), String.valueOf(vTxtp),
                                    String.valueOf(vDocNo), String.valueOf(vStockCode), String.valueOf(vStockCode)},
                            null, null, " RECID ASC")) {

                cursor.moveToFirst();
                // Make sure we have a valid row, and not just an empty cursor
                while (!cursor.isAfterLast()) {
                    docDetails = cursorToDOCDetails(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "getDOCDetail" + "]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return docDetails;
    }

    /**
     * All six values must match exactly, including StockCode and LinkCode together. Returns an
     * empty list, never null, when nothing matches or the query fails.
     */
    public List<DOCDetails> getDOCDetails(String vCo, String vBranch, String vTxtp, String vDocNo, String vStockCode, String vlinkcode) {
        List<DOCDetails> docDetails = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // String.valueOf keeps a null value matching the text 'null'
            try (Cursor cursor = database
                    .query("DOCDetails", null, "CO=? AND "
                            + "BRANCH=? AND "
                            + "TXTP=? AND "
                            + "DOCNO=? "
                            + " AND "
                            + "StockCode=? AND "
                            + "LinkCode=? ",
                            new String[]{String.valueOf(vCo), String.valueOf(vBranch), String.valueOf(vTxtp),
                                    String.valueOf(vDocNo), String.valueOf(vStockCode), String.valueOf(vlinkcode)},
                            null, null, " RECID ASC")) {

                cursor.moveToFirst();
                // Make sure we have a valid row, and not just an empty cursor
                while (!cursor.isAfterLast()) {
                    docDetails.add(cursorToDOCDetails(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "getDOCDetails" + "]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return docDetails;
    }

    /**
     * Removes every payment line of the document, whatever its pay code.
     */
    public void clearDOCPayments(String vCo, String vBranch, String vTxtp, String vDocNo) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("DOCPayments", "CO=? AND "
                    + "BRANCH=? AND "
                    + "TXTP=? AND "
                    + "DocNo=? ",
                    new String[]{String.valueOf(vCo), String.valueOf(vBranch), String.valueOf(vTxtp),
                            String.valueOf(vDocNo)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearDOCPayments failed", e);
        }
    }

    /**
     * Removes only the document's payment lines for one pay code; other pay codes are kept.
     */
    public void clearDOCPayments(String vCo, String vBranch, String vTxtp, String vDocNo, String vPayCode) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("DOCPayments", "CO=? AND "
                    + "BRANCH=? AND "
                    + "TXTP=? AND "
                    + "DocNo=? AND "
                    + "PayCode=?",
                    new String[]{String.valueOf(vCo), String.valueOf(vBranch), String.valueOf(vTxtp),
                            String.valueOf(vDocNo), String.valueOf(vPayCode)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearDOCPayments failed", e);
        }
    }

    /**
     * Removes the single payment row with this RECID.
     */
    public void deleteDOCPayments(int vRecID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("DOCPayments", "RECID='" + vRecID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteDOCPayments failed", e);
        }
    }

    /**
     * True when a payment with the same company, type, document, pay code and line number already
     * exists. BRANCH is not part of the match, so a row from another branch with the same values
     * counts. False for a null payment, no match or an error.
     */
    public boolean checkDOCPayments(TempPayments docPayment) {
        boolean ret = false;

        try {
            String[] columns = new String[]{"RECID"};

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (docPayment != null) {
                String where = "CO=" + Utils.QuotedStr(docPayment.CO) + " AND "
                        + "TXTP=" + Utils.QuotedStr(docPayment.TXTP) + " AND "
                        + "DocNo=" + Utils.QuotedStr(docPayment.DOCNO) + " AND "
                        + "PayCode=" + Utils.QuotedStr(docPayment.PAYCODE) + " AND "
                        + "LineNo=" + Utils.QuotedStr(docPayment.LINENO) + " ";

                // Only RECID is fetched, because the existence of a row is all that is tested.
                try (Cursor cursor = database.query("DOCPayments", columns, where, null, null, null, null)) {
                    ret = cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkDOCPayments failed", e);
        }

        return ret;
    }

    /**
     * Same test, keyed on the card transaction id and UUID instead of the line number. Branch is
     * not compared.
     */
    public boolean checkDOCPayments_txID(TempPayments docPayment) {
        boolean ret = false;

        try {
            String[] columns = new String[]{"RECID"};

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (docPayment != null) {
                String where = "CO=" + Utils.QuotedStr(docPayment.CO) + " AND "
                        + "TXTP=" + Utils.QuotedStr(docPayment.TXTP) + " AND "
                        + "DocNo=" + Utils.QuotedStr(docPayment.DOCNO) + " AND "
                        + "PayCode=" + Utils.QuotedStr(docPayment.PAYCODE) + " AND "
                        + "CCTxanID=" + Utils.QuotedStr(docPayment.CCTxanID) + " AND "
                        + " " + "CCUUID=" + Utils.QuotedStr(docPayment.CCUUID);

                try (Cursor cursor = database.query("DOCPayments", columns, where, null, null, null, null)) {
                    ret = cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkDOCPayments_txID failed", e);
        }

        return ret;
    }

    /**
     * Same test, keyed on voucher type and number. Branch is not compared.
     */
    public boolean checkDOCPayments_Voucher(TempPayments docPayment) {
        boolean ret = false;

        try {
            String[] columns = new String[]{"RECID"};

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (docPayment != null) {
                String where = "CO=" + Utils.QuotedStr(docPayment.CO) + " AND "
                        + "TXTP=" + Utils.QuotedStr(docPayment.TXTP) + " AND "
                        + "DocNo=" + Utils.QuotedStr(docPayment.DOCNO) + " AND "
                        + "PayCode=" + Utils.QuotedStr(docPayment.PAYCODE) + " AND "
                        + "VoucherType=" + Utils.QuotedStr(docPayment.VOUCHERTYPE) + " AND "
                        + "VoucherNo=" + Utils.QuotedStr(docPayment.VOUCHERNO);

                try (Cursor cursor = database.query("DOCPayments", columns, where, null, null, null, null)) {
                    ret = cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkDOCPayments_Voucher failed", e);
        }

        return ret;
    }

    /**
     * True when the document has any payment with this pay code, in any branch.
     */
    public boolean checkDOCPayments_PayCode(TempPayments docPayment) {
        boolean ret = false;

        try {
            String[] columns = new String[]{"RECID"};

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (docPayment != null) {
                String where = "CO=" + Utils.QuotedStr(docPayment.CO) + " AND "
                        + "TXTP=" + Utils.QuotedStr(docPayment.TXTP) + " AND "
                        + "DocNo=" + Utils.QuotedStr(docPayment.DOCNO) + " AND "
                        + "PayCode=" + Utils.QuotedStr(docPayment.PAYCODE);

                try (Cursor cursor = database.query("DOCPayments", columns, where, null, null, null, null)) {
                    ret = cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkDOCPayments_PayCode failed", e);
        }

        return ret;
    }

    public boolean createDOCPayments(TempPayments docPayments) {
        boolean ret = false;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // A null payment inserts nothing and returns false.
            if (docPayments != null) {
                ContentValues values = new ContentValues();
                values.put("CO", docPayments.CO);
                values.put("BRANCH", docPayments.BRANCH);
                values.put("TXTP", docPayments.TXTP);
                values.put("TillNo", docPayments.TILLNO);
                values.put("DocNo", docPayments.DOCNO);
                values.put("Account", docPayments.ACCOUNT);
                values.put("PayCode", docPayments.PAYCODE);
                values.put("CheqNo", docPayments.CHEQNO);
                values.put("CheqDate", docPayments.CHEQDATE);
                values.put("CheqAccNo", docPayments.CHEQACCNO);
                values.put("CheqName", docPayments.CHEQNAME);
                values.put("CheqBank", docPayments.CHEQBANK);
                values.put("CardNo", docPayments.CARDNO);
                values.put("CardType", docPayments.CARDTYPE);
                values.put("CardExpDate", docPayments.CARDEXPDATE);
                values.put("CardCVC", docPayments.CARDCVC);
                values.put("CardName", docPayments.CARDNAME);
                values.put("Phone", docPayments.PHONE);
                values.put("IDNo", docPayments.IDNO);
                values.put("AuthCode", docPayments.AUTHCODE);
                values.put("BatchNo", docPayments.BATCHNO);
                values.put("Supervisor", docPayments.SUPERVISOR);
                values.put("Status", docPayments.STATUS);
                values.put("VoucherType", docPayments.VOUCHERTYPE);
                values.put("VoucherNo", docPayments.VOUCHERNO);
                values.put("VoucherBranch", docPayments.VOUCHERBRANCH);
                values.put("VoucherExpDate", docPayments.VOUCHEREXPDATE);
                values.put("VouchDate", docPayments.VOUCHDATE);
                values.put("VouchName", docPayments.VOUCHNAME);
                values.put("CashUpNumber", docPayments.CASHUPNUMBER);
                values.put("CashUpDate", docPayments.CASHUPDATE);
                values.put("CashUpTime", docPayments.CASHUPTIME);
                values.put("TranDate", docPayments.TRANDATE);
                values.put("SourceBranch", docPayments.SOURCEBRANCH);
                values.put("CCTerminalID", docPayments.CCTerminalID);
                values.put("CCSessionID", docPayments.CCSessionID);
                values.put("CCAcceptorID", docPayments.CCAcceptorID);
                values.put("CCAuthID", docPayments.CCAuthID);
                values.put("CCRRN", docPayments.CCRRN);
                values.put("CCMerchantID", docPayments.CCMerchantID);
                values.put("CCMerchantRef", docPayments.CCMerchantRef);
                values.put("CCUUID", docPayments.CCUUID);
                values.put("CCPOSEntry", docPayments.CCPOSEntry);
                values.put("CCPinStatement", docPayments.CCPinStatement);
                values.put("CCEMVAppLabel", docPayments.CCEMVAppLabel);
                values.put("CCEMVAID", docPayments.CCEMVAID);
                values.put("CCEMVTVR", docPayments.CCEMVTVR);
                values.put("CCEMVTSI", docPayments.CCEMVTSI);
                values.put("CCEMVTC", docPayments.CCEMVTC);
                values.put("ReconNo", docPayments.ReconNo);
                values.put("CCYCode", docPayments.CCYCode);
                values.put("CCYRateDate", docPayments.CCYRateDate);
                values.put("Response", docPayments.Response);
                values.put("Signature", docPayments.Signature);
                values.put("BPNumber", docPayments.BPNumber);
                values.put("CCYAmount", docPayments.CCYAmount);
                values.put("CCYChange", docPayments.CCYChange);
                values.put("VouchAmount", docPayments.VOUCHAMOUNT);

                values.put("Amount", docPayments.AMOUNT);
                values.put("LineNo", docPayments.LINENO);
                values.put("CardBudget", docPayments.CARDBUDGET);
                values.put("CCTxanID", docPayments.CCTxanID);
                // Stamped with the current time at insert, formatted with GENESIS.DTO.
                values.put("DTO", GENESIS.DTO.format(new Date()));

                // insert returns the new row id, or -1 on failure, so only a positive id counts as
                // success.
                if (database.insert("DOCPayments", null, values) > 0)
                    ret = true;

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createDOCPayments failed", e);
        }


        return ret;
    }

    /**
     * Inserts all payments in one transaction. A failure on a single row (for example a null
     * element) is logged and that row skipped, and the rest still commit. A null list throws out
     * of the loop, which skips setTransactionSuccessful, so endTransaction rolls back. Unlike the
     * other methods, errors from open or beginTransaction reach the caller.
     */
    public void createDOCPayments(List<TempPayments> docPayments) {

        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }

        database.beginTransaction();

        // Taken once before the loop so every row in the batch carries the same DTO stamp.
        String date = GENESIS.DTO.format(new Date());

        try {

            for (TempPayments docPayment : docPayments) {

                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", docPayment.CO);
                    values.put("BRANCH", docPayment.BRANCH);
                    values.put("TXTP", docPayment.TXTP);
                    values.put("TillNo", docPayment.TILLNO);
                    values.put("DocNo", docPayment.DOCNO);
                    values.put("Account", docPayment.ACCOUNT);
                    values.put("PayCode", docPayment.PAYCODE);
                    values.put("CheqNo", docPayment.CHEQNO);
                    values.put("CheqDate", docPayment.CHEQDATE);
                    values.put("CheqAccNo", docPayment.CHEQACCNO);
                    values.put("CheqName", docPayment.CHEQNAME);
                    values.put("CheqBank", docPayment.CHEQBANK);
                    values.put("CardNo", docPayment.CARDNO);
                    values.put("CardType", docPayment.CARDTYPE);
                    values.put("CardExpDate", docPayment.CARDEXPDATE);
                    values.put("CardCVC", docPayment.CARDCVC);
                    values.put("CardName", docPayment.CARDNAME);
                    values.put("Phone", docPayment.PHONE);
                    values.put("IDNo", docPayment.IDNO);
                    values.put("AuthCode", docPayment.AUTHCODE);
                    values.put("BatchNo", docPayment.BATCHNO);
                    values.put("Supervisor", docPayment.SUPERVISOR);
                    values.put("Status", docPayment.STATUS);
                    values.put("VoucherType", docPayment.VOUCHERTYPE);
                    values.put("VoucherNo", docPayment.VOUCHERNO);
                    values.put("VoucherBranch", docPayment.VOUCHERBRANCH);
                    values.put("VoucherExpDate", docPayment.VOUCHEREXPDATE);
                    values.put("VouchDate", docPayment.VOUCHDATE);
                    values.put("VouchName", docPayment.VOUCHNAME);
                    values.put("CashUpNumber", docPayment.CASHUPNUMBER);
                    values.put("CashUpDate", docPayment.CASHUPDATE);
                    values.put("CashUpTime", docPayment.CASHUPTIME);
                    values.put("TranDate", docPayment.TRANDATE);
                    values.put("SourceBranch", docPayment.SOURCEBRANCH);
                    values.put("CCTerminalID", docPayment.CCTerminalID);
                    values.put("CCSessionID", docPayment.CCSessionID);
                    values.put("CCAcceptorID", docPayment.CCAcceptorID);
                    values.put("CCAuthID", docPayment.CCAuthID);
                    values.put("CCRRN", docPayment.CCRRN);
                    values.put("CCMerchantID", docPayment.CCMerchantID);
                    values.put("CCMerchantRef", docPayment.CCMerchantRef);
                    values.put("CCUUID", docPayment.CCUUID);
                    values.put("CCPOSEntry", docPayment.CCPOSEntry);
                    values.put("CCPinStatement", docPayment.CCPinStatement);
                    values.put("CCEMVAppLabel", docPayment.CCEMVAppLabel);
                    values.put("CCEMVAID", docPayment.CCEMVAID);
                    values.put("CCEMVTVR", docPayment.CCEMVTVR);
                    values.put("CCEMVTSI", docPayment.CCEMVTSI);
                    values.put("CCEMVTC", docPayment.CCEMVTC);
                    values.put("ReconNo", docPayment.ReconNo);
                    values.put("CCYCode", docPayment.CCYCode);
                    values.put("CCYRateDate", docPayment.CCYRateDate);
                    values.put("Response", docPayment.Response);
                    values.put("Signature", docPayment.Signature);
                    values.put("BPNumber", docPayment.BPNumber);
                    values.put("CCYAmount", docPayment.CCYAmount);
                    values.put("CCYChange", docPayment.CCYChange);
                    values.put("VouchAmount", docPayment.VOUCHAMOUNT);

                    values.put("Amount", docPayment.AMOUNT);
                    values.put("LineNo", docPayment.LINENO);
                    values.put("CardBudget", docPayment.CARDBUDGET);
                    values.put("CCTxanID", docPayment.CCTxanID);
                    values.put("DTO", date);

                    // insert reports a failed row by returning -1 rather than throwing, so such a
                    // row is dropped without a log entry here.
                    database.insert("DOCPayments", null, values);

                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createDOCPayments failed", e);
                }
            }

            //set transaction successful
            database.setTransactionSuccessful();
        } finally {
            //end transaction
            database.endTransaction();
        }
    }
}
