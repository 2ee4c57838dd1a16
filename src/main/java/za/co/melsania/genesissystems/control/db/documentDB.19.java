package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSVoucher;

/**
 * Data access for POS vouchers and parked documents. Every public method opens the database on
 * demand and catches all exceptions. On failure it logs and returns false, null or an empty list,
 * so callers cannot tell a failure from "no data".
 */
public class documentDB {
    private SQLiteDatabase database;

    public boolean updatePOSVoucher_ID(POSVoucher voucherRec) {
        boolean result = false;
        try {
            // Reopens when there is no handle, the handle is closed, or the current thread holds
            // the database lock.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (voucherRec != null) {
                ContentValues args = new ContentValues();
                args.put("CO", voucherRec.CO);
                args.put("VOUCHERBRANCH", voucherRec.VOUCHERBRANCH);
                args.put("VOUCHERNO", voucherRec.VOUCHERNO);
                args.put("VOUCHERTYPE", voucherRec.VOUCHERTYPE);
                args.put("VOUCHEREXPDATE", voucherRec.VOUCHEREXPDATE);
                args.put("AMOUNT", voucherRec.AMOUNT);
                args.put("STATUS", voucherRec.STATUS);
                args.put("DOCNO", voucherRec.DOCNO);
                args.put("TILLNO", voucherRec.TILLNO);
                args.put("ACCOUNT", voucherRec.ACCOUNT);
                args.put("NAME", voucherRec.NAME);
                args.put("ADDRESS1", voucherRec.ADDRESS1);
                args.put("ADDRESS2", voucherRec.ADDRESS2);
                args.put("ADDRESS3", voucherRec.ADDRESS3);
                args.put("ADDRESS4", voucherRec.ADDRESS4);
                args.put("PHONE", voucherRec.PHONE);
                args.put("IDNO", voucherRec.IDNO);
                args.put("DESCRIPTION", voucherRec.DESCRIPTION);
                args.put("DATECREATED", voucherRec.DATECREATED);
                args.put("VOUCHERTXTP", voucherRec.VOUCHERTXTP);
                args.put("DOCTXTP", voucherRec.DOCTXTP);
                args.put("PAIDDATE", voucherRec.PAIDDATE);
                args.put("PAIDTILLNO", voucherRec.PAIDTILLNO);
                args.put("PAIDTXTP", voucherRec.PAIDTXTP);
                args.put("VAT", voucherRec.VAT);
                args.put("PAIDDOCNO", voucherRec.PAIDDOCNO);
                args.put("CASHED", voucherRec.CASHED);
                args.put("BASEBRANCH", voucherRec.BASEBRANCH);
                args.put("BASEVOUCHERNO", voucherRec.BASEVOUCHERNO);
                args.put("BASEVOUCHERAMNT", voucherRec.BASEVOUCHERAMNT);
                args.put("TARGETBRANCH", voucherRec.TARGETBRANCH);
                args.put("TARGETVOUCHERNO", voucherRec.TARGETVOUCHERNO);
                args.put("TARGETVOUCHERAMNT", voucherRec.TARGETVOUCHERAMNT);
                args.put("VOUCHERKEY", voucherRec.VOUCHERKEY);
                args.put("PENSIONNO", voucherRec.PENSIONNO);
                args.put("EXTERNALNO", voucherRec.EXTERNALNO);
                args.put("HANDLINGFEE", voucherRec.HANDLINGFEE);
                args.put("RetnCounterNo", voucherRec.RetnCounterNo);
                args.put("OrigInvoiceNo", voucherRec.OrigInvoiceNo);
                args.put("PickupDate", voucherRec.PickupDate);
                args.put("PickupTime", voucherRec.PickupTime);
                args.put("CASHUPNO", voucherRec.CashUpNo);
                args.put("PickupTill", voucherRec.PickupTill);
                args.put("EmptiesVerified", voucherRec.EmptiesVerified);
                args.put("ReferenceNo", voucherRec.ReferenceNo);
                args.put("ORDERNO", voucherRec.OrderNo);
                args.put("BufferPeriod", voucherRec.BufferPeriod);
                // DTO is always stamped with the current time in GENESIS.DTO format, whatever the
                // record holds.
                args.put("DTO", GENESIS.DTO.format(new Date()));
                long rows;
                // The row is matched by RECID alone. Every other column, including CO and
                // VOUCHERNO, is overwritten from the record.
                rows = database.update("POSVoucher", args, "RECID=" + Utils.QuotedStr(voucherRec.RecID), null);
                // True only when at least one row changed. A RecID with no row gives false.
                if (rows > 0)
                    result = true;
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "updatePOSVoucher_ID failed", ex);
        }
        return result;
    }

    /**
     * Reads the row the cursor is already on and does not move it. If a column read throws, the
     * partly filled record is still returned, not null.
     */
    private POSVoucher cursorToPOSVoucher(Cursor cursor) {
        POSVoucher voucherRec = new POSVoucher();
        try {
            voucherRec.RecID = Utils.getCursorINT(cursor, "RECID");
            voucherRec.CO = Utils.getCursorString(cursor, "CO");
            voucherRec.VOUCHERBRANCH = Utils.getCursorString(cursor, "VOUCHERBRANCH");
            voucherRec.VOUCHERNO = Utils.getCursorString(cursor, "VOUCHERNO");
            voucherRec.VOUCHERTYPE = Utils.getCursorString(cursor, "VOUCHERTYPE");
            voucherRec.VOUCHEREXPDATE = Utils.getCursorString(cursor, "VOUCHEREXPDATE");
            voucherRec.AMOUNT = Utils.getCursorDouble(cursor, "AMOUNT");
            voucherRec.STATUS = Utils.getCursorString(cursor, "STATUS");
            voucherRec.DOCNO = Utils.getCursorString(cursor, "DOCNO");
            voucherRec.TILLNO = Utils.getCursorString(cursor, "TILLNO");
            voucherRec.ACCOUNT = Utils.getCursorString(cursor, "ACCOUNT");
            voucherRec.NAME = Utils.getCursorString(cursor, "NAME");
            voucherRec.ADDRESS1 = Utils.getCursorString(cursor, "ADDRESS1");
            voucherRec.ADDRESS2 = Utils.getCursorString(cursor, "ADDRESS2");
            voucherRec.ADDRESS3 = Utils.getCursorString(cursor, "ADDRESS3");
            voucherRec.ADDRESS4 = Utils.getCursorString(cursor, "ADDRESS4");
            voucherRec.PHONE = Utils.getCursorString(cursor, "PHONE");
            voucherRec.IDNO = Utils.getCursorString(cursor, "IDNO");
            voucherRec.DESCRIPTION = Utils.getCursorString(cursor, "DESCRIPTION");
            voucherRec.DATECREATED = Utils.getCursorString(cursor, "DATECREATED");
            voucherRec.VOUCHERTXTP = Utils.getCursorString(cursor, "VOUCHERTXTP");
            voucherRec.DOCTXTP = Utils.getCursorString(cursor, "DOCTXTP");
            voucherRec.PAIDDATE = Utils.getCursorString(cursor, "PAIDDATE");
            voucherRec.PAIDTILLNO = Utils.getCursorString(cursor, "PAIDTILLNO");
            voucherRec.PAIDTXTP = Utils.getCursorString(cursor, "PAIDTXTP");
            voucherRec.VAT = Utils.getCursorDouble(cursor, "VAT");
            voucherRec.PAIDDOCNO = Utils.getCursorString(cursor, "PAIDDOCNO");
            voucherRec.CASHED = Utils.getCursorString(cursor, "CASHED");
            voucherRec.BASEBRANCH = Utils.getCursorString(cursor, "BASEBRANCH");
            voucherRec.BASEVOUCHERNO = Utils.getCursorString(cursor, "BASEVOUCHERNO");
            voucherRec.BASEVOUCHERAMNT = Utils.getCursorDouble(cursor, "BASEVOUCHERAMNT");
            voucherRec.TARGETBRANCH = Utils.getCursorString(cursor, "TARGETBRANCH");
            voucherRec.TARGETVOUCHERNO = Utils.getCursorString(cursor, "TARGETVOUCHERNO");
            voucherRec.TARGETVOUCHERAMNT = Utils.getCursorDouble(cursor, "TARGETVOUCHERAMNT");
            voucherRec.VOUCHERKEY = Utils.getCursorString(cursor, "VOUCHERKEY");
            voucherRec.PENSIONNO = Utils.getCursorString(cursor, "PENSIONNO");
            voucherRec.EXTERNALNO = Utils.getCursorString(cursor, "EXTERNALNO");
            voucherRec.HANDLINGFEE = Utils.getCursorDouble(cursor, "HANDLINGFEE");
            voucherRec.RetnCounterNo = Utils.getCursorString(cursor, "RetnCounterNo");
            voucherRec.OrigInvoiceNo = Utils.getCursorString(cursor, "OrigInvoiceNo");
            voucherRec.PickupDate = Utils.getCursorString(cursor, "PickupDate");
            voucherRec.PickupTime = Utils.getCursorString(cursor, "PickupTime");
            voucherRec.CashUpNo = Utils.getCursorINT(cursor, "CASHUPNO");
            voucherRec.PickupTill = Utils.getCursorString(cursor, "PickupTill");
            voucherRec.EmptiesVerified = Utils.getCursorString(cursor, "EmptiesVerified");
            voucherRec.ReferenceNo = Utils.getCursorString(cursor, "ReferenceNo");
            voucherRec.OrderNo = Utils.getCursorINT(cursor, "ORDERNO");
            voucherRec.BufferPeriod = Utils.getCursorINT(cursor, "BufferPeriod");
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "cursorToPOSVoucher failed", ex);
        }

        return voucherRec;
    }

    /**
     * Returns the lowest-RECID match, or null when nothing matches or the query fails.
     */
    public POSVoucher getPOSVoucher(String CO, String Branch, String TXTP, String VoucherNo) {
        POSVoucher voucherRec = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            try (Cursor cursor = database.query("POSVoucher",
                    null,
                    "CO=? AND VOUCHERBRANCH=? AND VOUCHERTXTP=? AND VOUCHERNO=? ",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(VoucherNo)},
                    null, null, " RECID ASC")) {

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    voucherRec = cursorToPOSVoucher(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getPOSVoucher failed", ex);
        }
        return voucherRec;
    }

    /**
     * Matches on company, branch and voucher number without the transaction type. When the number
     * looks like a barcode, its numeric suffix may also match.
     */
    public POSVoucher getPOSVoucher(String CO, String Branch, String VoucherNo) {
        POSVoucher voucherRec = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));

            // A numeric barcode starting with "61" may also hold the voucher number after that prefix
            String BarcodeVoucherNo = "";
            // A null VoucherNo skips barcode handling and is bound as the text "null".
            if (VoucherNo != null) {
                try {
                    // Example: "6100123" is numeric, starts with "61" and is longer than four
                    // characters, so its suffix "00123" is turned into a long and back to text.
                    // The second match then uses the numeric form, "123" for a plain parse. A
                    // value of four characters or fewer is never treated as a barcode.
                    if (Utils.isNumber(VoucherNo) && VoucherNo.startsWith("61") && VoucherNo.length() > 4) {
                        BarcodeVoucherNo = String.valueOf(Utils.String2Long(VoucherNo.substring(2)));
                        Log.i("BARCODE", VoucherNo + " | " + BarcodeVoucherNo);
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    Log.e("documentDB", "getPOSVoucher failed", ex);
                }
            }

            // The OR clause is added only when a barcode number was found, so the number of
            // placeholders always matches the length of selectionArgs below.
            String selection = "CO=? AND VOUCHERBRANCH=? AND  (VOUCHERNO=? "
                    + (BarcodeVoucherNo.isEmpty() ? ")" : " OR VOUCHERNO=?) ");
            String[] selectionArgs = BarcodeVoucherNo.isEmpty()
                    ? new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(VoucherNo)}
                    : new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(VoucherNo), BarcodeVoucherNo};

            try (Cursor cursor = database.query("POSVoucher",
                    null,
                    selection, selectionArgs, null, null, " RECID ASC")) {

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    voucherRec = cursorToPOSVoucher(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getPOSVoucher failed", ex);
        }
        return voucherRec;
    }

    /**
     * Returns every voucher linked to the document, in RECID order. The list is empty, never null,
     * when nothing matches or the query fails.
     */
    public List<POSVoucher> getDocPOSVoucher(String CO, String Branch, String DocTXTP, String DocNo) {
        List<POSVoucher> voucherRecs = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            try (Cursor cursor = database.query("POSVoucher",
                    null,
                    "CO=? AND VOUCHERBRANCH=? AND DOCTXTP=? AND DOCNO=? ",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(DocTXTP), String.valueOf(DocNo)},
                    null, null, " RECID ASC")) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    voucherRecs.add(cursorToPOSVoucher(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getDocPOSVoucher failed", ex);
        }
        return voucherRecs;
    }

    public void clearParkDOCHeaders() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A null where clause removes every parked header, for all companies and branches.
            // Detail tables are left untouched.
            database.delete("ParkDOCHeader", null, null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "clearParkDOCHeaders failed", ex);
        }
    }

    /**
     * True whenever the delete runs without an exception, even if no row had that RECID.
     */
    public boolean deleteParkDOCHeader(int recid) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("ParkDOCHeader", "RECID='" + recid + "'", null);
            result = true;
        } catch (Exception ex) {
            result = false;
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteParkDOCHeader failed", ex);
        }
        return result;
    }

    public void deleteParkDOCHeader_Days(String CO, String Branch, int Days) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // The cutoff is Days before now. For example, Days = 7 purges parked documents whose
            // server update stamp is more than seven days old. Documents with a null or empty
            // stamp are always kept.
            Date Param_Date = Utils.IncrementDay(new Date(), Days * -1);

            if (Param_Date != null) {
                StringBuilder sbSQL = new StringBuilder();
                List<String> dbExecSQLs = new ArrayList<>();
                List<Object[]> dbExecArgs = new ArrayList<>();

                // Statements are only collected while the cursor is open. The deletes run after it
                // closes, so they never change the rows still being read.
                try (Cursor cursor = database.query("ParkDOCHeader",
                        new String[]{"TXTP", "DocNo"},
                        "CO=? AND BRANCH=? AND (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '') AND SERVER_UPDATE_DTO<" + Utils.QuotedStr(GENESIS.DTO.format(Param_Date)),
                        new String[]{String.valueOf(CO), String.valueOf(Branch)}, null, null, " RECID ASC")) {

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String TXTP = Utils.getCursorString(cursor, "TXTP");
                        String DocNo = Utils.getCursorString(cursor, "DocNo");
                        // One argument array serves all five statements of this document. Each
                        // statement binds its four placeholders in the same CO, BRANCH, TXTP,
                        // DocNo order.
                        Object[] rowArgs = new Object[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(DocNo)};

                        String TableName = "";
                        sbSQL.setLength(0);
                        // Each matching document loses its details, header, imports, sizes and
                        // serials, all keyed by the same four values.
                        TableName = "ParkDOCDetails";
                        sbSQL.append("DELETE FROM ").append(TableName).append(" WHERE CO=?");
                        sbSQL.append(" AND BRANCH=?");
                        sbSQL.append(" AND TXTP=?");
                        sbSQL.append(" AND DocNo=?").append("; ");
                        dbExecSQLs.add(sbSQL.toString());
                        dbExecArgs.add(rowArgs);

                        sbSQL.setLength(0);
                        TableName = "ParkDOCHeader";
                        sbSQL.append("DELETE FROM ").append(TableName).append(" WHERE CO=?");
                        sbSQL.append(" AND BRANCH=?");
                        sbSQL.append(" AND TXTP=?");
                        sbSQL.append(" AND DocNo=?").append("; ");
                        dbExecSQLs.add(sbSQL.toString());
                        dbExecArgs.add(rowArgs);

                        sbSQL.setLength(0);
                        TableName = "ParkDOCImports";
                        sbSQL.append("DELETE FROM ").append(TableName).append(" WHERE CO=?");
                        sbSQL.append(" AND BRANCH=?");
                        sbSQL.append(" AND TXTP=?");
                        sbSQL.append(" AND DocNo=?").append("; ");
                        dbExecSQLs.add(sbSQL.toString());
                        dbExecArgs.add(rowArgs);

                        sbSQL.setLength(0);
                        TableName = "ParkDOCSizes";
                        sbSQL.append("DELETE FROM ").append(TableName).append(" WHERE CO=?");
                        sbSQL.append(" AND BRANCH=?");
                        sbSQL.append(" AND TXTP=?");
                        sbSQL.append(" AND DocNo=?").append("; ");
                        dbExecSQLs.add(sbSQL.toString());
                        dbExecArgs.add(rowArgs);

                        sbSQL.setLength(0);
                        TableName = "ParkDOCSerials";
                        sbSQL.append("DELETE FROM ").append(TableName).append(" WHERE CO=?");
                        sbSQL.append(" AND BRANCH=?");
                        sbSQL.append(" AND TXTP=?");
                        sbSQL.append(" AND DocNo=?").append("; ");
                        dbExecSQLs.add(sbSQL.toString());
                        dbExecArgs.add(rowArgs);

                        sbSQL.setLength(0);
                        cursor.moveToNext();
                    }
                }

                if (!sbSQL.toString().isEmpty()) {
                    dbExecSQLs.add(sbSQL.toString());
                    dbExecArgs.add(new Object[0]);
                    sbSQL.setLength(0);
                }

                // All collected deletes share one transaction. A statement that throws
                // SQLException is logged and skipped, and the transaction is still marked
                // successful, so the other deletes are committed.
                database.beginTransaction();
                try {
                    for (int i = 0; i < dbExecSQLs.size(); i++) {
                        try {
                            database.execSQL(dbExecSQLs.get(i), dbExecArgs.get(i));
                        } catch (SQLException sqlEx) {
                            sqlEx.fillInStackTrace();
                            Log.e("documentDB", "deleteParkDOCHeader_Days failed", sqlEx);
                        }
                    }

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteParkDOCHeader_Days failed", ex);
        }
    }

    /**
     * Removes only the header row, not its details, imports, sizes or serials. It returns true
     * even when no row matched.
     */
    public boolean clearParkDOCHeader(String CO, String Branch, String TXTP, String DocNo) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("ParkDOCHeader", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(DocNo)});
            result = true;
        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[clearParkDOCHeader]::" + ex.getMessage());
            ex.fillInStackTrace();
        }
        return result;
    }

    /**
     * Matches on CO, TXTP and DocNo only. Unlike checkParkDOCHeader_CodeExist, the branch is
     * ignored. A null header gives false.
     */
    public boolean checkParkDOCHeader(DOCHeader DOCHeaders) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (DOCHeaders != null) {
                try (Cursor cursor = database.query("ParkDOCHeader",
                        new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(DOCHeaders.CO) + " AND TXTP=" + Utils.QuotedStr(DOCHeaders.TXTP) + " AND DocNo=" + Utils.QuotedStr(DOCHeaders.DocNo) + " ", null, null, null, null)) {

                    // moveToFirst is true exactly when at least one row matched.
                    result = cursor.moveToFirst();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkParkDOCHeader failed", ex);
        }
        return result;
    }

    public boolean checkParkDOCHeader_CodeExist(String CO, String Branch, String TXTP, String DocNo) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            try (Cursor cursor = database.query("ParkDOCHeader",
                    new String[]{"RECID"},
                    "CO=? AND BRANCH=? AND TXTP=?  AND DocNo=? ",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(DocNo)},
                    null, null, null)) {

                result = cursor.moveToFirst();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkParkDOCHeader_CodeExist failed", ex);
        }
        return result;
    }
}
