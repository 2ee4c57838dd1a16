package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVHDISC;
import za.co.melsania.genesissystems.model.STKGRVHINV;
import za.co.melsania.genesissystems.model.STKGRVHSUPP;

/**
 * Reads and writes the STKGRVHSUPP, STKGRVHINV and STKGRVHDISC tables. Rows belong to a document
 * identified by CO, BRANCH, TXTP and GRVNO. Every public method catches its own exceptions and
 * logs them, so callers see false, an empty list or nothing instead of an error. A failure
 * therefore looks the same as "no row".
 */
public class documentDB
{
    /**
     * Each public method calls open() before touching this handle when it is null, closed, or
     * locked by the calling thread.
     */
    private SQLiteDatabase database;

    /*
    *
    * =========== STKGRVHSUPP ============
    *
    * */
    public boolean checkSTKGRVHSUPP(STKGRVHSUPP STKGRVHSUPP)
    {
        boolean result = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (STKGRVHSUPP != null) {

                String[] columnsToReturn = new String[]{"RECID"};
                String whereClause = "CO=" + Utils.QuotedStr(STKGRVHSUPP.CO) + " AND BRANCH=" + Utils.QuotedStr(STKGRVHSUPP.Branch) + " AND TXTP=" + Utils.QuotedStr(STKGRVHSUPP.TXTP) + " AND GRVNO=" + Utils.QuotedStr(STKGRVHSUPP.GRVNO);

                try (Cursor cursor = database.query("STKGRVHSUPP", columnsToReturn, whereClause, null, null, null, null)) {
                    // moveToFirst is false on an empty cursor, so the result is simply whether any
                    // row matched.
                    result = cursor.moveToFirst();
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVHSUPP failed", e);
        }
        return result;
    }


    /**
     * Inserts one row and returns true only when SQLite hands back a row id. insert returns -1
     * when it fails. No existence check is made here, so calling this directly can add a second
     * row for the same document.
     */
    public boolean createSTKGRVHSUPP(STKGRVHSUPP STKGRVHSUPP)
    {
        boolean result = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (STKGRVHSUPP != null) {

                ContentValues values = new ContentValues();
                values.put("CO", STKGRVHSUPP.CO);
                values.put("BRANCH", STKGRVHSUPP.Branch);
                values.put("TXTP", STKGRVHSUPP.TXTP);
                values.put("GRVNO", STKGRVHSUPP.GRVNO);
                values.put("Account", STKGRVHSUPP.Account);
                values.put("NAME", STKGRVHSUPP.NAME);
                values.put("DOCTOTALINCL", STKGRVHSUPP.DOCTOTALINCL);
                values.put("DOCTOTALEXCL", STKGRVHSUPP.DOCTOTALEXCL);
                values.put("DOCNO", STKGRVHSUPP.DOCNO);
                values.put("CLAIMREASON", STKGRVHSUPP.CLAIMREASON);
                values.put("DOCTAX", STKGRVHSUPP.DOCTAX);
                values.put("SUPPLIER", STKGRVHSUPP.SUPPLIER);
                values.put("Transporter", STKGRVHSUPP.Transporter);
                values.put("CCYCode", STKGRVHSUPP.CCYCode);
                values.put("CCYRateDate", STKGRVHSUPP.CCYRateDate);
                values.put("CLAIMTOTAL", STKGRVHSUPP.CLAIMTOTAL);
                values.put("CCYRate", STKGRVHSUPP.CCYRate);
                values.put("CCYTotal", STKGRVHSUPP.CCYTotal);
                values.put("CCYDocTax", STKGRVHSUPP.CCYDocTax);
                // DTO is stamped with the current time on every insert and every update. It is
                // never taken from the object, and it is not read back by cursorToSTKGRVHSUPP.
                values.put("DTO", GENESIS.DTO.format(new java.util.Date()));

                long insertId = database.insert("STKGRVHSUPP", null, values);

                if (insertId > 0)
                    result = true;

            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVHSUPP failed", e);
        }
        return result;
    }

    /**
     * Acts as an upsert. When no row matches the four key fields, this returns whatever
     * createSTKGRVHSUPP returns. Otherwise it overwrites the matching rows.
     */
    public boolean updateSTKGRVHSUPP(STKGRVHSUPP STKGRVHSUPP)
    {
        boolean result = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (STKGRVHSUPP != null) {

                // The existence check and the write are separate statements, not one transaction.
                if(!checkSTKGRVHSUPP(STKGRVHSUPP)){
                    return createSTKGRVHSUPP(STKGRVHSUPP);
                }
                else {

                    ContentValues values = new ContentValues();
                    values.put("CO", STKGRVHSUPP.CO);
                    values.put("BRANCH", STKGRVHSUPP.Branch);
                    values.put("TXTP", STKGRVHSUPP.TXTP);
                    values.put("GRVNO", STKGRVHSUPP.GRVNO);
                    values.put("Account", STKGRVHSUPP.Account);
                    values.put("NAME", STKGRVHSUPP.NAME);
                    values.put("DOCTOTALINCL", STKGRVHSUPP.DOCTOTALINCL);
                    values.put("DOCTOTALEXCL", STKGRVHSUPP.DOCTOTALEXCL);
                    values.put("DOCNO", STKGRVHSUPP.DOCNO);
                    values.put("CLAIMREASON", STKGRVHSUPP.CLAIMREASON);
                    values.put("DOCTAX", STKGRVHSUPP.DOCTAX);
                    values.put("SUPPLIER", STKGRVHSUPP.SUPPLIER);
                    values.put("Transporter", STKGRVHSUPP.Transporter);
                    values.put("CCYCode", STKGRVHSUPP.CCYCode);
                    values.put("CCYRateDate", STKGRVHSUPP.CCYRateDate);
                    values.put("CLAIMTOTAL", STKGRVHSUPP.CLAIMTOTAL);
                    values.put("CCYRate", STKGRVHSUPP.CCYRate);
                    values.put("CCYTotal", STKGRVHSUPP.CCYTotal);
                    values.put("CCYDocTax", STKGRVHSUPP.CCYDocTax);
                    values.put("DTO", GENESIS.DTO.format(new java.util.Date()));

                    // update returns the number of rows changed, not an id. Every row sharing the
                    // four key fields is overwritten, and the result is true when at least one
                    // was.
                    long insertId = database.update("STKGRVHSUPP", values, "CO=" + Utils.QuotedStr(STKGRVHSUPP.CO) + " AND BRANCH=" + Utils.QuotedStr(STKGRVHSUPP.Branch) + " AND TXTP=" + Utils.QuotedStr(STKGRVHSUPP.TXTP) + " AND GRVNO=" + Utils.QuotedStr(STKGRVHSUPP.GRVNO), null);

                    if (insertId > 0)
                        result = true;

                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKGRVHSUPP failed", e);
        }
        return result;
    }

    /**
     * Maps the cursor's current row by column name, so the cursor must contain these columns. If a
     * read throws, the partly filled object is still returned rather than null.
     */
    private STKGRVHSUPP cursorToSTKGRVHSUPP(Cursor cursor)
    {
        STKGRVHSUPP STKGRVHSUPP = new STKGRVHSUPP();
        try {

            STKGRVHSUPP.recID = Utils.getCursorINT(cursor,"RECID");
            STKGRVHSUPP.CO = Utils.getCursorString(cursor,"CO");
            STKGRVHSUPP.Branch = Utils.getCursorString(cursor,"BRANCH");
            STKGRVHSUPP.TXTP = Utils.getCursorString(cursor,"TXTP");
            STKGRVHSUPP.GRVNO = Utils.getCursorString(cursor,"GRVNO");
            STKGRVHSUPP.Account = Utils.getCursorString(cursor,"Account");
            STKGRVHSUPP.NAME = Utils.getCursorString(cursor,"NAME");
            STKGRVHSUPP.DOCTOTALINCL = Utils.getCursorDouble(cursor,"DOCTOTALINCL");
            STKGRVHSUPP.DOCTOTALEXCL = Utils.getCursorDouble(cursor,"DOCTOTALEXCL");
            STKGRVHSUPP.DOCNO = Utils.getCursorString(cursor,"DOCNO");
            STKGRVHSUPP.CLAIMREASON = Utils.getCursorString(cursor,"CLAIMREASON");
            STKGRVHSUPP.DOCTAX = Utils.getCursorDouble(cursor,"DOCTAX");
            STKGRVHSUPP.SUPPLIER = Utils.getCursorString(cursor,"SUPPLIER");
            STKGRVHSUPP.Transporter = Utils.getCursorString(cursor,"Transporter");
            STKGRVHSUPP.CCYCode = Utils.getCursorString(cursor,"CCYCode");
            STKGRVHSUPP.CCYRateDate = Utils.getCursorString(cursor,"CCYRateDate");
            STKGRVHSUPP.CLAIMTOTAL = Utils.getCursorDouble(cursor,"CLAIMTOTAL");
            STKGRVHSUPP.CCYRate = Utils.getCursorDouble(cursor,"CCYRate");
            STKGRVHSUPP.CCYTotal = Utils.getCursorDouble(cursor,"CCYTotal");
            STKGRVHSUPP.CCYDocTax = Utils.getCursorDouble(cursor,"CCYDocTax");

        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGRVHSUPP failed", e);
        }
        return STKGRVHSUPP;
    }

    /**
     * Returns the rows for one document ordered by RECID, oldest first. The list is empty when
     * nothing matches or the query fails, and it is never null.
     */
    public List<STKGRVHSUPP> getSTKGRVHSUPPs(String docCO, String branch, String txtp, String grvNo)
    {
        List<STKGRVHSUPP> STKGRVHSUPPs = new ArrayList<>();

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // values are bound as arguments rather than concatenated into the SQL
            String[] whereArgs = new String[]{String.valueOf(docCO), String.valueOf(branch), String.valueOf(txtp), String.valueOf(grvNo)};
            try (Cursor cursor = database.query("STKGRVHSUPP", null, "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ", whereArgs, null, null, " RECID ASC")) {
                // On an empty cursor moveToFirst leaves it after the last row, so the loop body
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKGRVHSUPP bin = cursorToSTKGRVHSUPP(cursor);
                    STKGRVHSUPPs.add(bin);
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVHSUPPs failed", e);
        }
        return STKGRVHSUPPs;
    }

    /*
     *
     * =========== STKGRVHINV ============
     *
     * */

    public void deleteSTKGRVHINV(int recID)
    {
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("STKGRVHINV", "RECID='" + recID + "'", null);

        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVHINV failed", e);
        }
    }

    /**
     * Same existence test as checkSTKGRVHSUPP, run against STKGRVHINV with the same four key
     * fields.
     */
    public boolean checkSTKGRVHINV(STKGRVHINV STKGRVHINV)
    {
        boolean result = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (STKGRVHINV != null) {

                String[] columnsToReturn = new String[]{"RECID"};
                String whereClause = "CO=" + Utils.QuotedStr(STKGRVHINV.CO) + " AND BRANCH=" + Utils.QuotedStr(STKGRVHINV.Branch) + " AND TXTP=" + Utils.QuotedStr(STKGRVHINV.TXTP) + " AND GRVNO=" + Utils.QuotedStr(STKGRVHINV.GRVNO);

                try (Cursor cursor = database.query("STKGRVHINV", columnsToReturn, whereClause, null, null, null, null)) {
                    result = cursor.moveToFirst();
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVHINV failed", e);
        }
        return result;
    }


    /**
     * Inserts one invoice row for a document. This is true only when SQLite returns a row id; no
     * duplicate check is made.
     */
    public boolean createSTKGRVHINV(STKGRVHINV STKGRVHINV)
    {
        boolean result = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (STKGRVHINV != null) {

                ContentValues values = new ContentValues();
                values.put("CO", STKGRVHINV.CO);
                values.put("BRANCH", STKGRVHINV.Branch);
                values.put("TXTP", STKGRVHINV.TXTP);
                values.put("GRVNO", STKGRVHINV.GRVNO);
                values.put("Account", STKGRVHINV.Account);
                values.put("DOCDATE", STKGRVHINV.DOCDATE);
                values.put("DOCTOTAL", STKGRVHINV.DOCTOTAL);
                values.put("DOCGRV", STKGRVHINV.DOCGRV);
                values.put("DOCNO", STKGRVHINV.DOCNO);
                values.put("RETURNTOTAL", STKGRVHINV.RETURNTOTAL);
                // DTO records the time of this write, not any value carried by the object.
                values.put("DTO", GENESIS.DTO.format(new java.util.Date()));

                long insertId = database.insert("STKGRVHINV", null, values);

                if (insertId > 0)
                    result = true;

            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVHINV failed", e);
        }
        return result;
    }

    /**
     * Upsert for STKGRVHINV. It creates the row when none matches the four key fields, and
     * otherwise overwrites every matching row. It is true when a row was inserted or at least one
     * was changed.
     */
    public boolean updateSTKGRVHINV(STKGRVHINV STKGRVHINV)
    {
        boolean result = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (STKGRVHINV != null) {

                if(!checkSTKGRVHINV(STKGRVHINV)){
                    return createSTKGRVHINV(STKGRVHINV);
                }
                else {

                    ContentValues values = new ContentValues();
                    values.put("CO", STKGRVHINV.CO);
                    values.put("BRANCH", STKGRVHINV.Branch);
                    values.put("TXTP", STKGRVHINV.TXTP);
                    values.put("GRVNO", STKGRVHINV.GRVNO);
                    values.put("Account", STKGRVHINV.Account);
                    values.put("DOCDATE", STKGRVHINV.DOCDATE);
                    values.put("DOCTOTAL", STKGRVHINV.DOCTOTAL);
                    values.put("DOCGRV", STKGRVHINV.DOCGRV);
                    values.put("DOCNO", STKGRVHINV.DOCNO);
                    values.put("RETURNTOTAL", STKGRVHINV.RETURNTOTAL);
                    values.put("DTO", GENESIS.DTO.format(new java.util.Date()));

                    // The result is a count of changed rows from update, despite the variable
                    // name.
                    long insertId = database.update("STKGRVHINV", values, "CO=" + Utils.QuotedStr(STKGRVHINV.CO) + " AND BRANCH=" + Utils.QuotedStr(STKGRVHINV.Branch) + " AND TXTP=" + Utils.QuotedStr(STKGRVHINV.TXTP) + " AND GRVNO=" + Utils.QuotedStr(STKGRVHINV.GRVNO), null);

                    if (insertId > 0)
                        result = true;

                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKGRVHINV failed", e);
        }
        return result;
    }

    /**
     * Reads DOCGRV as an int and the totals as doubles. If a read throws, the fields assigned
     * before it keep their values and the rest stay at their defaults.
     */
    private STKGRVHINV cursorToSTKGRVHINV(Cursor cursor)
    {
        STKGRVHINV STKGRVHINV = new STKGRVHINV();
        try {
            STKGRVHINV.recID = Utils.getCursorINT(cursor, "RECID");
            STKGRVHINV.CO = Utils.getCursorString(cursor, "CO");
            STKGRVHINV.Branch = Utils.getCursorString(cursor, "BRANCH");
            STKGRVHINV.TXTP = Utils.getCursorString(cursor, "TXTP");
            STKGRVHINV.GRVNO = Utils.getCursorString(cursor, "GRVNO");
            STKGRVHINV.Account = Utils.getCursorString(cursor, "Account");
            STKGRVHINV.DOCDATE = Utils.getCursorString(cursor, "DOCDATE");
            STKGRVHINV.DOCTOTAL = Utils.getCursorDouble(cursor, "DOCTOTAL");
            STKGRVHINV.DOCGRV = Utils.getCursorINT(cursor, "DOCGRV");
            STKGRVHINV.DOCNO = Utils.getCursorString(cursor, "DOCNO");
            STKGRVHINV.RETURNTOTAL = Utils.getCursorDouble(cursor, "RETURNTOTAL");

        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGRVHINV failed", e);
        }
        return STKGRVHINV;
    }

    /**
     * Returns every invoice row for one document in RECID order. The list is empty on no match or
     * on failure.
     */
    public List<STKGRVHINV> getSTKGRVHINVs(String docCO, String branch, String txtp, String grvNo)
    {
        List<STKGRVHINV> STKGRVHINVs = new ArrayList<>();

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // values are bound as arguments rather than concatenated into the SQL
            String[] whereArgs = new String[]{String.valueOf(docCO), String.valueOf(branch), String.valueOf(txtp), String.valueOf(grvNo)};
            try (Cursor cursor = database.query("STKGRVHINV", null, "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ", whereArgs, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKGRVHINV bin = cursorToSTKGRVHINV(cursor);
                    STKGRVHINVs.add(bin);
                    cursor.moveToNext();
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVHINVs failed", e);
        }
        return STKGRVHINVs;
    }


    /*
     *
     * =========== STKGRVHDISC ============
     *
     * */

    public void deleteSTKGRVHDISC(int recID)
    {
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("STKGRVHDISC", "RECID='" + recID + "'", null);

        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVHDISC failed", e);
        }
    }

    /**
     * Discount rows are keyed by six fields: the four document fields plus SEQNO and Code. This
     * lets one document hold several discount lines.
     */
    public boolean checkSTKGRVHDISC(STKGRVHDISC STKGRVHDISC)
    {
        boolean result = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (STKGRVHDISC != null) {

                String[] columnsToReturn = new String[]{"RECID"};
                // SEQNO is boxed with Integer.valueOf so it passes through the same QuotedStr call
                // as the string keys.
                String whereClause = "CO=" + Utils.QuotedStr(STKGRVHDISC.CO) + " AND BRANCH=" + Utils.QuotedStr(STKGRVHDISC.Branch) + " AND TXTP=" + Utils.QuotedStr(STKGRVHDISC.TXTP) + " AND GRVNO=" + Utils.QuotedStr(STKGRVHDISC.GRVNO) + " AND SEQNO=" + Utils.QuotedStr(Integer.valueOf(STKGRVHDISC.SEQNO))+ " AND Code=" + Utils.QuotedStr(STKGRVHDISC.Code);

                try (Cursor cursor = database.query("STKGRVHDISC", columnsToReturn, whereClause, null, null, null, null)) {
                    result = cursor.moveToFirst();
                }
            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVHDISC failed", e);
        }
        return result;
    }

    /**
     * Inserts one discount line and returns true only when SQLite returns a row id. The DTO column
     * gets the current time; nothing checks whether the same six-field key already exists.
     */
    public boolean createSTKGRVHDISC(STKGRVHDISC STKGRVHDISC)
    {
        boolean result = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (STKGRVHDISC != null) {

                ContentValues values = new ContentValues();
                values.put("CO", STKGRVHDISC.CO);
                values.put("BRANCH", STKGRVHDISC.Branch);
                values.put("TXTP", STKGRVHDISC.TXTP);
                values.put("GRVNO", STKGRVHDISC.GRVNO);
                values.put("ACCOUNT", STKGRVHDISC.Account);
                values.put("SEQNO", STKGRVHDISC.SEQNO);
                values.put("DESCRIPTION", STKGRVHDISC.DESCRIPTION);
                values.put("DISCMETHOD", STKGRVHDISC.DISCMETHOD);
                values.put("DISCTYPE", STKGRVHDISC.DISCTYPE);
                values.put("DISCVALUE", STKGRVHDISC.DISCVALUE);
                values.put("DISCOUNT", STKGRVHDISC.DISCOUNT);
                values.put("COSTED", STKGRVHDISC.COSTED);
                values.put("GLACNO", STKGRVHDISC.GLACNO);
                values.put("Code", STKGRVHDISC.Code);

                values.put("DiscountVAT", STKGRVHDISC.DiscountVAT);
                values.put("DiscountIncl", STKGRVHDISC.DiscountIncl);
                values.put("GLAccNo", STKGRVHDISC.GLAccNo);
                values.put("GLSubAccNo", STKGRVHDISC.GLSubAccNo);
                values.put("DiscountExcl", STKGRVHDISC.DiscountExcl);
                values.put("CCYCode", STKGRVHDISC.CCYCode);
                values.put("CCYRateDate", STKGRVHDISC.CCYRateDate);
                values.put("CCYRate", STKGRVHDISC.CCYRate);
                values.put("CCYTotal", STKGRVHDISC.CCYTotal);

                values.put("DTO", GENESIS.DTO.format(new java.util.Date()));

                long insertId = database.insert("STKGRVHDISC", null, values);

                if (insertId > 0)
                    result = true;

            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVHDISC failed", e);
        }
        return result;
    }

}
