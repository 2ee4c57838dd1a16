package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.POSVoucher;

/*
 * Reads, writes and deletes document sizes and POS vouchers in the local SQLite database.
 */
public class documentDB {

    //DATABASE VARIABLE
    private SQLiteDatabase database;

    //region >>>> {DOCSIZES}

    //region METHOD: getDOCSizes
    //<editor-fold desc="METHOD: getDOCSizes">

    /**
     * <p><b>Description:</b>{Execute Query to SELECT DOCSizes}</p>
     *
     * @param DOC_CO       {Document company}
     * @param DOC_BRANCH   {Document Branch}
     * @param DOC_TXTP     {Document TXTP}
     * @param DOC_DOCNO    {Document No}
     */
    public List<DOCSizes> getDOCSizes(String DOC_CO, String DOC_BRANCH, String DOC_TXTP, String DOC_DOCNO) {
        String strQuery = "";
        List<DOCSizes> arrDOCSizes = new ArrayList<DOCSizes>();
        //
        try {
            // The handle is reopened when it is missing, closed, or already held by this thread.
            // Every public method repeats this check before touching the database.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            strQuery = " CO=? "
                    + " AND BRANCH=? "
                    + " AND TXTP=? "
                    + " AND DocNo=? ";
            // String.valueOf turns a null argument into the text "null", so no null is ever bound.
            // A null parameter therefore matches rows whose column holds the literal text "null"
            // instead of matching nothing.
            String[] args = new String[]{String.valueOf(DOC_CO), String.valueOf(DOC_BRANCH),
                    String.valueOf(DOC_TXTP), String.valueOf(DOC_DOCNO)};
            //
                try (Cursor cursor = database.query("DOCSizes", null, strQuery, args, null, null, " RECID ASC ")) {
                // On an empty result moveToFirst fails and isAfterLast is already true, so the
                // loop is skipped and an empty list is returned. On an exception, whatever rows
                // were collected so far are still returned.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCSizes docSizes = cursorToDOCSizes(cursor);
                    arrDOCSizes.add(docSizes);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            // fillInStackTrace overwrites the exception's trace with the current stack, so the
            // logged trace begins in this catch block rather than at the failing call.
            ex.fillInStackTrace();
            Log.e("documentDB","getDOCSizes failed", ex);
        }
        //
        return arrDOCSizes;
    }
    //</editor-fold>
    //endregion

    //region METHOD: cursorToDOCSizes
    //<editor-fold desc="METHOD: cursorToDOCSizes">

    /**
     * <p><b>Description:</b>{Get Cursor Values and Assign it to DOCSizes object}</p>
     *
     * @param cursor {SQLITE database cursor result}
     */
    private DOCSizes cursorToDOCSizes(Cursor cursor) {
        // If reading a column throws, the fields filled so far are kept, the rest keep their
        // defaults, and the part-filled object is still returned and added to the caller's list.
        DOCSizes docSizes = new DOCSizes();
        //
        try {
            docSizes.recID = Utils.getCursorINT(cursor,"RECID");
            docSizes.CO = Utils.getCursorString(cursor,"CO");
            docSizes.BRANCH = Utils.getCursorString(cursor,"BRANCH");
            docSizes.TXTP = Utils.getCursorString(cursor,"TXTP");
            docSizes.DOCNO = Utils.getCursorString(cursor,"DocNo");
            docSizes.Account = Utils.getCursorString(cursor,"Account");
            docSizes.SourceBranch = Utils.getCursorString(cursor,"SourceBranch");
            docSizes.TranDate = Utils.getCursorString(cursor,"TranDate");
            docSizes.LineNo = Utils.getCursorINT(cursor,"LineNo");
            docSizes.StockCode = Utils.getCursorString(cursor,"StockCode");
            docSizes.SizeCode = Utils.getCursorString(cursor,"SizeCode");
            docSizes.Seq = Utils.getCursorINT(cursor,"Seq");
            docSizes.Quantity = Utils.getCursorDouble(cursor,"Quantity");
            docSizes.CostExcl = Utils.getCursorDouble(cursor,"CostExcl");
            docSizes.CostIncl = Utils.getCursorDouble(cursor,"CostIncl");
            docSizes.SellExcl = Utils.getCursorDouble(cursor,"SellExcl");
            docSizes.SellIncl = Utils.getCursorDouble(cursor,"SellIncl");
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB","cursorToDOCSizes failed", ex);
        }
        //
        return docSizes;
    }
    //</editor-fold>
    //endregion

    //endregion <<<< {DOCSIZES}

    //region >>>> {POSVOUCHER}

    /**
     * <p><b>Description:</b>{Delete the payouts of vouchers sent to the server more than the given number of days ago}</p>
     *
     * @param DOC_CO {Document company}
     * @param days   {Number of days to keep}
     */
    public void deletePOSVoucher_Days(String DOC_CO,int days) {
        String strQuery = "";
        //
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // The cutoff is now minus days. For example, days = 30 passes -30 and gives the moment
            // 30 days ago. If the helper returns null, nothing is deleted.
            Date dTargetDate = Utils.IncrementDay(new Date(), (days * -1));

            if (dTargetDate != null) {
                //
                StringBuilder sbSQL = new StringBuilder();
                List<String> lstSQL = new ArrayList<String>();
                //
                strQuery = " CO=? "
                        + " AND (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '') "
                        + " AND SERVER_UPDATE_DTO<" + Utils.QuotedStr(GENESIS.DTO.format(dTargetDate)) + "";
                //
                try (Cursor cursor = database.query("POSVoucher", new String[]{"VOUCHERNO"}, strQuery, new String[]{String.valueOf(DOC_CO)}, null, null, " RECID ASC ")) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String VoucherNo = Utils.getCursorString(cursor, "VOUCHERNO");
                        //
                        sbSQL.append("DELETE FROM POSPayouts WHERE CO=" + DatabaseUtils.sqlEscapeString(String.valueOf(DOC_CO))
                                + "  AND  VOUCHERNO=" + DatabaseUtils.sqlEscapeString(String.valueOf(VoucherNo)) + "; ");
                        // Each DELETE is stored as its own list entry and the builder is cleared,
                        // so each execSQL call gets exactly one statement.
                        lstSQL.add(sbSQL.toString());
                        sbSQL.setLength(0);
                        //
                        cursor.moveToNext();
                    }
                }

                if (!sbSQL.toString().isEmpty()) {
                    lstSQL.add(sbSQL.toString());
                    sbSQL.setLength(0);
                }
                //
                database.beginTransaction();
                try {
                    for (String sql : lstSQL) {
                        try {
                            this.database.execSQL(sql);
                        } catch (SQLException ex) {
                            ex.fillInStackTrace();
                            Log.e("documentDB", "deletePOSVoucher_Days failed", ex);
                        }
                    }
                    //
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deletePOSVoucher_Days failed", ex);
        }
    }

    /**
     * Deletes every voucher of one document, matched on company, voucher branch, document
     * transaction type and document number. Matching POSPayouts rows are not touched. Null
     * arguments match the text "null", as in getDOCSizes.
     */
    public void clearPOSVoucher(String DOC_CO, String DOC_BRANCH, String DOC_TXTP, String DOC_DOCNO) {
        String strQuery = "";
        //
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            strQuery = "CO=? "
                    + " AND VOUCHERBRANCH=? "
                    + " AND DOCTXTP=? "
                    + " AND DOCNO=? ";
            //
            database.delete("POSVoucher", strQuery, new String[]{String.valueOf(DOC_CO), String.valueOf(DOC_BRANCH),
                    String.valueOf(DOC_TXTP), String.valueOf(DOC_DOCNO)});
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "clearPOSVoucher failed", ex);
        }
    }

    /**
     * Deletes the single voucher with this record id. Failures are only logged.
     */
    public void deletePOSVoucher(int RecID) {
        String strQuery = "";
        //
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // RecID is an int, so the clause only ever holds digits and an optional minus sign.
            strQuery = "RECID='" + RecID + "'";
            //
            database.delete("POSVoucher", strQuery, null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deletePOSVoucher failed", ex);
        }
    }

    /**
     * Matches on company and voucher number only, across all branches and documents. Returns false
     * both when no row exists and when the query fails.
     */
    public boolean checkPOSVoucher_CodeExist(String DOC_CO, String VoucherNo) {
        boolean blnExist = false;
        String strQuery = "";
        //
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            strQuery = "CO=? "
                    + " AND VOUCHERNO=? ";

            //
            try (android.database.Cursor cursor = database.query("POSVoucher", new String[]{"RECID"}, strQuery,
                    new String[]{String.valueOf(DOC_CO), String.valueOf(VoucherNo)}, null, null, null)) {
                //
                if (cursor.moveToFirst()) {
                    blnExist = true;
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkPOSVoucher_CodeExist failed", ex);
        }
        //
        return blnExist;
    }

    /**
     * The existence key is CO, DOCTXTP, DOCNO and VOUCHERNO, without VOUCHERBRANCH. Returns false
     * for a null voucher and on any query error.
     */
    public boolean checkPOSVoucher(POSVoucher posvoucher) {
        boolean blnExist = false;
        String strQuery = "";
        //
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if (posvoucher != null) {
                //CHECK IF POSVoucher EXISTS ALREADY
                    strQuery = "CO=" + Utils.QuotedStr(posvoucher.CO) +
                            " AND DOCTXTP=" + Utils.QuotedStr(posvoucher.DOCTXTP) +
                            " AND DOCNO=" + Utils.QuotedStr(posvoucher.DOCNO) +
                            " AND VOUCHERNO=" + Utils.QuotedStr(posvoucher.VOUCHERNO);

                try (android.database.Cursor cursor = database.query("POSVoucher", new String[]{"RECID"}, strQuery, null, null, null, null)) {
                    //
                    if (cursor.moveToFirst()) {
                        blnExist = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkPOSVoucher failed", ex);
        }
        //
        return blnExist;
    }

    /**
     * <p><b>Description:</b>{Insert new POSVoucher Record}</p>
     *
     * @param posvoucher {POSVoucher Object}
     * @param isServerUpdate {Also stamp SERVER_UPDATE_DTO with the current time?}
     */
    public boolean createPOSVoucher(POSVoucher posvoucher, final boolean isServerUpdate) {
        boolean blnCreated = false;
        //
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            //
            if (posvoucher != null) {
                // Every column is written from the object, so a null field stores NULL rather than
                // keeping a column default.
                ContentValues values = new ContentValues();
                //
                values.put("CO", posvoucher.CO);
                values.put("VOUCHERBRANCH", posvoucher.VOUCHERBRANCH);
                values.put("VOUCHERNO", posvoucher.VOUCHERNO);
                values.put("VOUCHERTYPE", posvoucher.VOUCHERTYPE);
                values.put("VOUCHEREXPDATE", posvoucher.VOUCHEREXPDATE);
                values.put("AMOUNT", posvoucher.AMOUNT);
                values.put("STATUS", posvoucher.STATUS);
                values.put("DOCNO", posvoucher.DOCNO);
                values.put("TILLNO", posvoucher.TILLNO);
                values.put("ACCOUNT", posvoucher.ACCOUNT);
                values.put("NAME", posvoucher.NAME);
                values.put("ADDRESS1", posvoucher.ADDRESS1);
                values.put("ADDRESS2", posvoucher.ADDRESS2);
                values.put("ADDRESS3", posvoucher.ADDRESS3);
                values.put("ADDRESS4", posvoucher.ADDRESS4);
                values.put("PHONE", posvoucher.PHONE);
                values.put("IDNO", posvoucher.IDNO);
                values.put("DESCRIPTION", posvoucher.DESCRIPTION);
                values.put("DATECREATED", posvoucher.DATECREATED);

                values.put("VOUCHERTXTP", posvoucher.VOUCHERTXTP);
                values.put("DOCTXTP", posvoucher.DOCTXTP);

                values.put("PAIDDATE", posvoucher.PAIDDATE);
                values.put("PAIDTILLNO", posvoucher.PAIDTILLNO);
                values.put("PAIDTXTP", posvoucher.PAIDTXTP);
                values.put("VAT", posvoucher.VAT);
                values.put("PAIDDOCNO", posvoucher.PAIDDOCNO);
                values.put("CASHED", posvoucher.CASHED);
                //
                values.put("BASEBRANCH", posvoucher.BASEBRANCH);
                values.put("BASEVOUCHERNO", posvoucher.BASEVOUCHERNO);
                values.put("BASEVOUCHERAMNT", posvoucher.BASEVOUCHERAMNT);
                //
                values.put("TARGETBRANCH", posvoucher.TARGETBRANCH);
                values.put("TARGETVOUCHERNO", posvoucher.TARGETVOUCHERNO);
                values.put("TARGETVOUCHERAMNT", posvoucher.TARGETVOUCHERAMNT);
                //
                values.put("VOUCHERKEY", posvoucher.VOUCHERKEY);
                //
                values.put("PENSIONNO", posvoucher.PENSIONNO);
                //
                values.put("EXTERNALNO", posvoucher.EXTERNALNO);
                values.put("HANDLINGFEE", posvoucher.HANDLINGFEE);
                values.put("RetnCounterNo", posvoucher.RetnCounterNo);
                values.put("OrigInvoiceNo", posvoucher.OrigInvoiceNo);
                values.put("PickupDate", posvoucher.PickupDate);
                values.put("PickupTime", posvoucher.PickupTime);
                values.put("CASHUPNO", posvoucher.CashUpNo);
                values.put("PickupTill", posvoucher.PickupTill);
                values.put("EmptiesVerified", posvoucher.EmptiesVerified);
                values.put("ReferenceNo", posvoucher.ReferenceNo);
                values.put("ORDERNO", posvoucher.OrderNo);
                values.put("BufferPeriod", posvoucher.BufferPeriod);
                //
                String strDTO = GENESIS.DTO.format(new Date());
                //
                if (isServerUpdate) {
                    values.put("SERVER_UPDATE_DTO", strDTO);
                }
                values.put("DTO", strDTO);
                //
                long insertId = database.insert("POSVoucher", null, values);
                // insert returns -1 when the row is rejected, so only a positive row id counts as
                // created. Returns false for a null voucher.
                if (insertId > 0) {
                    blnCreated = true;
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "createPOSVoucher failed", ex);
        }
        //
       return blnCreated;
    }

    //region METHOD: createPOSVoucher
    //<editor-fold desc="METHOD: createPOSVoucher">

    /**
     * <p><b>Description:</b>{Insert POSVoucher Records in one transaction}</p>
     *
     * @param lstPOSVoucher {List of POSVoucher Objects}
     */
    public void createPOSVoucher(List<POSVoucher> lstPOSVoucher) {
        //
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            open();
        //
        this.database.beginTransaction();

        // All rows in the batch share one DTO, and SERVER_UPDATE_DTO is never set here, so batch
        // rows stay out of the payout purge until later updated with isServerUpdate true.
        String strDTO = GENESIS.DTO.format(new Date());
        // The open and beginTransaction steps sit outside this try, so their exceptions reach the
        // caller. A null list throws from the loop after endTransaction runs in the finally.
        try {
            //
            for (POSVoucher posvoucher : lstPOSVoucher) {
                // A failing row, including a null element, is logged and skipped. The transaction
                // is still marked successful, so every row that was inserted is committed. insert
                // reports a rejected row as -1 without throwing, and that result is not checked.
                try {
                    ContentValues values = new ContentValues();
                    //
                    values.put("CO", posvoucher.CO);
                    values.put("VOUCHERBRANCH", posvoucher.VOUCHERBRANCH);
                    values.put("VOUCHERNO", posvoucher.VOUCHERNO);
                    values.put("VOUCHERTYPE", posvoucher.VOUCHERTYPE);
                    values.put("VOUCHEREXPDATE", posvoucher.VOUCHEREXPDATE);
                    values.put("AMOUNT", posvoucher.AMOUNT);
                    values.put("STATUS", posvoucher.STATUS);
                    values.put("DOCNO", posvoucher.DOCNO);
                    values.put("TILLNO", posvoucher.TILLNO);
                    values.put("ACCOUNT", posvoucher.ACCOUNT);
                    values.put("NAME", posvoucher.NAME);
                    values.put("ADDRESS1", posvoucher.ADDRESS1);
                    values.put("ADDRESS2", posvoucher.ADDRESS2);
                    values.put("ADDRESS3", posvoucher.ADDRESS3);
                    values.put("ADDRESS4", posvoucher.ADDRESS4);
                    values.put("PHONE", posvoucher.PHONE);
                    values.put("IDNO", posvoucher.IDNO);
                    values.put("DESCRIPTION", posvoucher.DESCRIPTION);
                    values.put("DATECREATED", posvoucher.DATECREATED);

                    values.put("VOUCHERTXTP", posvoucher.VOUCHERTXTP);
                    values.put("DOCTXTP", posvoucher.DOCTXTP);

                    values.put("PAIDDATE", posvoucher.PAIDDATE);
                    values.put("PAIDTILLNO", posvoucher.PAIDTILLNO);
                    values.put("PAIDTXTP", posvoucher.PAIDTXTP);
                    values.put("VAT", posvoucher.VAT);
                    values.put("PAIDDOCNO", posvoucher.PAIDDOCNO);
                    values.put("CASHED", posvoucher.CASHED);
                    //
                    values.put("BASEBRANCH", posvoucher.BASEBRANCH);
                    values.put("BASEVOUCHERNO", posvoucher.BASEVOUCHERNO);
                    values.put("BASEVOUCHERAMNT", posvoucher.BASEVOUCHERAMNT);
                    //
                    values.put("TARGETBRANCH", posvoucher.TARGETBRANCH);
                    values.put("TARGETVOUCHERNO", posvoucher.TARGETVOUCHERNO);
                    values.put("TARGETVOUCHERAMNT", posvoucher.TARGETVOUCHERAMNT);
                    //
                    values.put("VOUCHERKEY", posvoucher.VOUCHERKEY);
                    //
                    values.put("PENSIONNO", posvoucher.PENSIONNO);
                    //
                    values.put("EXTERNALNO", posvoucher.EXTERNALNO);
                    values.put("HANDLINGFEE", posvoucher.HANDLINGFEE);
                    values.put("RetnCounterNo", posvoucher.RetnCounterNo);
                    values.put("OrigInvoiceNo", posvoucher.OrigInvoiceNo);
                    values.put("PickupDate", posvoucher.PickupDate);
                    values.put("PickupTime", posvoucher.PickupTime);
                    values.put("CASHUPNO", posvoucher.CashUpNo);
                    values.put("PickupTill", posvoucher.PickupTill);
                    values.put("EmptiesVerified", posvoucher.EmptiesVerified);
                    values.put("ReferenceNo", posvoucher.ReferenceNo);
                    values.put("ORDERNO", posvoucher.OrderNo);
                    values.put("BufferPeriod", posvoucher.BufferPeriod);
                    values.put("DTO", strDTO);
                    //
                    database.insert("POSVoucher", null, values);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    Log.e("documentDB", "createPOSVoucher failed", ex);
                }
            }
            //
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    //</editor-fold>
    //endregion

    public boolean updatePOSVoucher(POSVoucher posvoucher, boolean isServerUpdate) {
        // Acts as an upsert. When checkPOSVoucher finds no row, the voucher is inserted and the
        // insert result is returned. A null voucher returns false without a write.
        boolean blnUpdated = false;
        //
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if (posvoucher != null) {
                //CHECK IF POSVoucher EXISTS ALREADY
                if (!checkPOSVoucher(posvoucher)) {
                    //CREATE NEW
                    return createPOSVoucher(posvoucher, isServerUpdate);
                } else {
                    //
                    ContentValues values = new ContentValues();

                    // The key columns are rewritten with the same values used in the where clause,
                    // so the row keeps its identity.
                    values.put("CO", posvoucher.CO);
                    values.put("VOUCHERBRANCH", posvoucher.VOUCHERBRANCH);
                    values.put("VOUCHERNO", posvoucher.VOUCHERNO);
                    values.put("VOUCHERTYPE", posvoucher.VOUCHERTYPE);
                    values.put("VOUCHEREXPDATE", posvoucher.VOUCHEREXPDATE);
                    values.put("AMOUNT", posvoucher.AMOUNT);
                    values.put("STATUS", posvoucher.STATUS);
                    values.put("DOCNO", posvoucher.DOCNO);
                    values.put("TILLNO", posvoucher.TILLNO);
                    values.put("ACCOUNT", posvoucher.ACCOUNT);
                    values.put("NAME", posvoucher.NAME);
                    values.put("ADDRESS1", posvoucher.ADDRESS1);
                    values.put("ADDRESS2", posvoucher.ADDRESS2);
                    values.put("ADDRESS3", posvoucher.ADDRESS3);
                    values.put("ADDRESS4", posvoucher.ADDRESS4);
                    values.put("PHONE", posvoucher.PHONE);
                    values.put("IDNO", posvoucher.IDNO);
                    values.put("DESCRIPTION", posvoucher.DESCRIPTION);
                    values.put("DATECREATED", posvoucher.DATECREATED);

                    values.put("VOUCHERTXTP", posvoucher.VOUCHERTXTP);
                    values.put("DOCTXTP", posvoucher.DOCTXTP);

                    values.put("PAIDDATE", posvoucher.PAIDDATE);
                    values.put("PAIDTILLNO", posvoucher.PAIDTILLNO);
                    values.put("PAIDTXTP", posvoucher.PAIDTXTP);
                    values.put("VAT", posvoucher.VAT);
                    values.put("PAIDDOCNO", posvoucher.PAIDDOCNO);
                    values.put("CASHED", posvoucher.CASHED);
                    //
                    values.put("BASEBRANCH", posvoucher.BASEBRANCH);
                    values.put("BASEVOUCHERNO", posvoucher.BASEVOUCHERNO);
                    values.put("BASEVOUCHERAMNT", posvoucher.BASEVOUCHERAMNT);
                    //
                    values.put("TARGETBRANCH", posvoucher.TARGETBRANCH);
                    values.put("TARGETVOUCHERNO", posvoucher.TARGETVOUCHERNO);
                    values.put("TARGETVOUCHERAMNT", posvoucher.TARGETVOUCHERAMNT);
                    //
                    values.put("VOUCHERKEY", posvoucher.VOUCHERKEY);
                    //
                    values.put("PENSIONNO", posvoucher.PENSIONNO);
                    //
                    values.put("EXTERNALNO", posvoucher.EXTERNALNO);
                    values.put("HANDLINGFEE", posvoucher.HANDLINGFEE);
                    values.put("RetnCounterNo", posvoucher.RetnCounterNo);
                    values.put("OrigInvoiceNo", posvoucher.OrigInvoiceNo);
                    values.put("PickupDate", posvoucher.PickupDate);
                    values.put("PickupTime", posvoucher.PickupTime);
                    values.put("CASHUPNO", posvoucher.CashUpNo);
                    values.put("PickupTill", posvoucher.PickupTill);
                    values.put("EmptiesVerified", posvoucher.EmptiesVerified);
                    values.put("ReferenceNo", posvoucher.ReferenceNo);
                    values.put("ORDERNO", posvoucher.OrderNo);
                    values.put("BufferPeriod", posvoucher.BufferPeriod);
                    //
                    String strDTO = GENESIS.DTO.format(new Date());
                    //
                    if (isServerUpdate) {
                        values.put("SERVER_UPDATE_DTO", strDTO);
                    }
                    values.put("DTO", strDTO);
                    //
                    String strWhere = "CO=" + Utils.QuotedStr(posvoucher.CO) + " AND DOCTXTP="
                            + Utils.QuotedStr(posvoucher.DOCTXTP) + " AND DOCNO=" + Utils.QuotedStr(posvoucher.DOCNO) + " AND VOUCHERNO=" + Utils.QuotedStr(posvoucher.VOUCHERNO);
                    //
                    long result = database.update("POSVoucher", values, strWhere, null);
                    if (result > 0) {
                        blnUpdated = true;
                    }
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "updatePOSVoucher failed", ex);
        }
        //
        return blnUpdated;
    }

    //endregion <<<< {POSVOUCHER}


}
