package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVHCHG;

/**
 * Reads and writes the STKGLOG, STKGRVHCHG and STKGRVHSUPP tables through one SQLiteDatabase
 * field. Every public method reopens the database when needed and turns any exception into a
 * false, null or empty result.
 */
public class documentDB {

    //SQL Lite
    private SQLiteDatabase database;

    /////////////////////////////////////////////////////
    //STKRECEIPTS
    /////////////////////////////////////////////////////

    public boolean createSTKGLOG(STKGLOG stkglog){
        try{
            // The database is reopened when it is missing, closed, or locked by the calling
            // thread, before any row is written. Every method in this class repeats this guard.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A null record skips the insert and returns false.
            if(stkglog!=null){
                ContentValues values = new ContentValues();
                values.put("CO", stkglog.CO);
                values.put("BRANCH", stkglog.Branch);
                values.put("GRVNO", stkglog.GRVNO);
                values.put("ACCOUNT", stkglog.ACCOUNT);
                values.put("SubAccount", stkglog.SubAccount);
                values.put("GRVDATE", stkglog.GRVDATE);
                values.put("DOCTYPE", stkglog.DOCTYPE);
                values.put("RECVDATE", stkglog.RECVDATE);
                values.put("RECVTIME", stkglog.RECVTIME);
                values.put("RECVUSER", stkglog.RECVUSER);
                values.put("RECVMACID", stkglog.RECVMACID);
                values.put("PRINTDATE", stkglog.PRINTDATE);
                values.put("PRINTTIME", stkglog.PRINTTIME);
                values.put("PRINTUSER", stkglog.PRINTUSER);
                values.put("PRINTMACID", stkglog.PRINTMACID);
                values.put("RECONDATE", stkglog.RECONDATE);
                values.put("RECONTIME", stkglog.RECONTIME);
                values.put("RECONUSER", stkglog.RECONUSER);
                values.put("RECONMACID", stkglog.RECONMACID);
                values.put("AUTHDATE", stkglog.AUTHDATE);
                values.put("AUTHTIME", stkglog.AUTHTIME);
                values.put("AUTHUSER", stkglog.AUTHUSER);
                values.put("AUTHMACID", stkglog.AUTHMACID);
                values.put("POSTDATE", stkglog.POSTDATE);
                values.put("POSTTIME", stkglog.POSTTIME);
                values.put("POSTUSER", stkglog.POSTUSER);
                values.put("POSTMACID", stkglog.POSTMACID);
                values.put("GRVTYPE", stkglog.GRVTYPE);
                values.put("TXTP", stkglog.TXTP);
                values.put("ScanDate", stkglog.ScanDate);
                values.put("ScanTime", stkglog.ScanTime);
                values.put("ScanUser", stkglog.ScanUser);
                values.put("ScanMacID", stkglog.ScanMacID);
                values.put("Transporter", stkglog.Transporter);
                // DTO is always set to the current time on write, so it records the last insert
                // rather than any value held by the object.
                values.put("DTO", GENESIS.DTO.format(new Date()));
                long insertId = database.insert("STKGLOG", null, values);
                // SQLiteDatabase.insert returns -1 on failure, which ends here as false.
                if(insertId > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            // fillInStackTrace records the stack at this catch block, so the logged trace starts
            // here. Errors are logged and swallowed, never rethrown.
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGLOG failed", e);
        }
        return false;
    }

    /**
     * Acts as an upsert. Whether checkSTKGLOG finds a row decides between insert and update. Null
     * input returns false.
     */
    public boolean updateSTKGLOG(STKGLOG stkglog){
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if(stkglog!=null){
                // With no matching row, the insert result becomes this method's result.
                if (!checkSTKGLOG(stkglog)){
                    return createSTKGLOG(stkglog);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", stkglog.CO);
                    values.put("BRANCH", stkglog.Branch);
                    values.put("GRVNO", stkglog.GRVNO);
                    values.put("ACCOUNT", stkglog.ACCOUNT);
                    values.put("SubAccount", stkglog.SubAccount);
                    values.put("GRVDATE", stkglog.GRVDATE);
                    values.put("DOCTYPE", stkglog.DOCTYPE);
                    values.put("RECVDATE", stkglog.RECVDATE);
                    values.put("RECVTIME", stkglog.RECVTIME);
                    values.put("RECVUSER", stkglog.RECVUSER);
                    values.put("RECVMACID", stkglog.RECVMACID);
                    values.put("PRINTDATE", stkglog.PRINTDATE);
                    values.put("PRINTTIME", stkglog.PRINTTIME);
                    values.put("PRINTUSER", stkglog.PRINTUSER);
                    values.put("PRINTMACID", stkglog.PRINTMACID);
                    values.put("RECONDATE", stkglog.RECONDATE);
                    values.put("RECONTIME", stkglog.RECONTIME);
                    values.put("RECONUSER", stkglog.RECONUSER);
                    values.put("RECONMACID", stkglog.RECONMACID);
                    values.put("AUTHDATE", stkglog.AUTHDATE);
                    values.put("AUTHTIME", stkglog.AUTHTIME);
                    values.put("AUTHUSER", stkglog.AUTHUSER);
                    values.put("AUTHMACID", stkglog.AUTHMACID);
                    values.put("POSTDATE", stkglog.POSTDATE);
                    values.put("POSTTIME", stkglog.POSTTIME);
                    values.put("POSTUSER", stkglog.POSTUSER);
                    values.put("POSTMACID", stkglog.POSTMACID);
                    values.put("GRVTYPE", stkglog.GRVTYPE);
                    values.put("TXTP", stkglog.TXTP);
                    values.put("ScanDate", stkglog.ScanDate);
                    values.put("ScanTime", stkglog.ScanTime);
                    values.put("ScanUser", stkglog.ScanUser);
                    values.put("ScanMacID", stkglog.ScanMacID);
                    values.put("Transporter", stkglog.Transporter);
                    // The current time replaces DTO on every update.
                    values.put("DTO", GENESIS.DTO.format(new Date()));
                    // Overwrites every row matching CO, BRANCH, TXTP and GRVNO. If no row matches,
                    // the result is false and nothing is inserted, even though checkSTKGLOG was
                    // just consulted.
                    long update = database.update("STKGLOG", values, "CO=" + Utils.QuotedStr(stkglog.CO) + " AND BRANCH=" + Utils.QuotedStr(stkglog.Branch)+ " AND TXTP=" + Utils.QuotedStr(stkglog.TXTP)+ " AND GRVNO=" + Utils.QuotedStr(stkglog.GRVNO), null);
                    if (update >0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKGLOG failed", e);
        }
        return false;
    }

    /**
     * Reads the row the cursor is on now, without moving it. If a column read throws, the partly
     * filled object is still returned, not null. recID comes from the RECID column, but it is
     * never written by createSTKGLOG or updateSTKGLOG.
     */
    private STKGLOG cursorToSTKGLOG(Cursor cursor){
        STKGLOG stkglog =new STKGLOG();
        try{
            stkglog.recID = Utils.getCursorINT(cursor,"RECID");
            stkglog.CO = Utils.getCursorString(cursor,"CO");
            stkglog.Branch = Utils.getCursorString(cursor,"BRANCH");
            stkglog.TXTP = Utils.getCursorString(cursor,"TXTP");
            stkglog.GRVNO = Utils.getCursorString(cursor,"GRVNO");
            stkglog.ACCOUNT = Utils.getCursorString(cursor,"ACCOUNT");
            stkglog.SubAccount = Utils.getCursorString(cursor,"SubAccount");
            stkglog.GRVDATE = Utils.getCursorString(cursor,"GRVDATE");
            stkglog.DOCTYPE = Utils.getCursorString(cursor,"DOCTYPE");
            stkglog.RECVDATE = Utils.getCursorString(cursor,"RECVDATE");
            stkglog.RECVTIME = Utils.getCursorString(cursor,"RECVTIME");
            stkglog.RECVUSER = Utils.getCursorString(cursor,"RECVUSER");
            stkglog.RECVMACID = Utils.getCursorString(cursor,"RECVMACID");
            stkglog.PRINTDATE = Utils.getCursorString(cursor,"PRINTDATE");
            stkglog.PRINTTIME = Utils.getCursorString(cursor,"PRINTTIME");
            stkglog.PRINTUSER = Utils.getCursorString(cursor,"PRINTUSER");
            stkglog.PRINTMACID = Utils.getCursorString(cursor,"PRINTMACID");
            stkglog.RECONDATE = Utils.getCursorString(cursor,"RECONDATE");
            stkglog.RECONTIME = Utils.getCursorString(cursor,"RECONTIME");
            stkglog.RECONUSER = Utils.getCursorString(cursor,"RECONUSER");
            stkglog.RECONMACID = Utils.getCursorString(cursor,"RECONMACID");
            stkglog.AUTHDATE = Utils.getCursorString(cursor,"AUTHDATE");
            stkglog.AUTHTIME = Utils.getCursorString(cursor,"AUTHTIME");
            stkglog.AUTHUSER = Utils.getCursorString(cursor,"AUTHUSER");
            stkglog.AUTHMACID = Utils.getCursorString(cursor,"AUTHMACID");
            stkglog.POSTDATE = Utils.getCursorString(cursor,"POSTDATE");
            stkglog.POSTTIME = Utils.getCursorString(cursor,"POSTTIME");
            stkglog.POSTUSER = Utils.getCursorString(cursor,"POSTUSER");
            stkglog.POSTMACID = Utils.getCursorString(cursor,"POSTMACID");
            stkglog.GRVTYPE = Utils.getCursorString(cursor,"GRVTYPE");
            stkglog.ScanDate = Utils.getCursorString(cursor,"ScanDate");
            stkglog.ScanTime = Utils.getCursorString(cursor,"ScanTime");
            stkglog.ScanUser = Utils.getCursorString(cursor,"ScanUser");
            stkglog.ScanMacID = Utils.getCursorString(cursor,"ScanMacID");
            stkglog.Transporter = Utils.getCursorString(cursor,"Transporter");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGLOG failed", e);
        }
        return stkglog;
    }

    /**
     * Returns null when no row matches or the query fails. When several rows share the key, the
     * lowest RECID is returned.
     */
    public STKGLOG getSTKGLOG(String CO, String Branch, String TXTP, String GRVNO){
        STKGLOG stkglog=null;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // String.valueOf turns a null argument into the text "null", so a null key matches
            // only rows whose column holds that literal text.
            try (Cursor cursor = database.query("STKGLOG", null, "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?", new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(GRVNO)}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                // only the first matching row is used
                if (!cursor.isAfterLast()) {
                    stkglog = cursorToSTKGLOG(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGLOG failed", e);
        }
        return stkglog;
    }

    /**
     * Always returns a list, never null. An empty list means no match or a failed query, and the
     * caller cannot tell which. Rows come in ascending RECID order.
     */
    public List<STKGLOG> getSTKGLOGs(String CO, String Branch, String TXTP, String GRVNO) {
        List<STKGLOG> stkglogs = new ArrayList<>();
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("STKGLOG", null, "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?", new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(GRVNO)}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                // The loop is safe when nothing matches: moveToFirst on an empty cursor leaves
                // isAfterLast true.
                while (!cursor.isAfterLast()) {
                    STKGLOG stkglog = cursorToSTKGLOG(cursor);
                    stkglogs.add(stkglog);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGLOGs failed", e);
        }
        return stkglogs;
    }

    /**
     * Deletes from STKGRVHCHG by RECID despite its place among the STKGLOG methods. Nothing is
     * returned, so a delete that removes no rows looks the same as one that fails.
     */
    public void deleteSTKGRVHCHGs(int RECID){
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("STKGRVHCHG", "RECID='"+RECID+"'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVHCHGs failed", e);
        }
    }

    /////////////////////////////////////////////////////
    //STKGRVHCHG
    /////////////////////////////////////////////////////
    public boolean createSTKGRVHCHG(STKGRVHCHG stkgrvhchg) {
        // The row is keyed by CO, BRANCH, TXTP, GRVNO and ChgCode, but this method does not check
        // for an existing row. Calling it twice writes two rows, and updateSTKGRVHCHG would then
        // update both.
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A null record skips the insert and returns false.
            if(stkgrvhchg!=null){
                ContentValues values = new ContentValues();
                values.put("CO", stkgrvhchg.CO);
                values.put("BRANCH", stkgrvhchg.Branch);
                values.put("TXTP", stkgrvhchg.TXTP);
                values.put("GRVNO", stkgrvhchg.GRVNO);
                values.put("Account", stkgrvhchg.Account);
                values.put("SUBAccount", stkgrvhchg.SUBAccount);
                values.put("CHGDESC", stkgrvhchg.CHGDESC);
                values.put("CHGVALUE", stkgrvhchg.CHGVALUE);
                values.put("CHGTOTAL", stkgrvhchg.CHGTOTAL);
                values.put("COSTED", stkgrvhchg.COSTED);
                values.put("GLACNO", stkgrvhchg.GLACNO);
                values.put("CHGINCL", stkgrvhchg.CHGINCL);
                values.put("SUPPLIER", stkgrvhchg.SUPPLIER);
                values.put("GLAccNo", stkgrvhchg.GLAccNo);
                values.put("GLSubAccNo", stkgrvhchg.GLSubAccNo);
                values.put("ChgCode", stkgrvhchg.ChgCode);
                values.put("CCYCode", stkgrvhchg.CCYCode);
                values.put("CCYRateDate", stkgrvhchg.CCYRateDate);
                values.put("CCYRate", stkgrvhchg.CCYRate);
                values.put("CCYTotal", stkgrvhchg.CCYTotal);
                values.put("CHGVAT", stkgrvhchg.CHGVAT);
                // The current time overwrites DTO on every insert.
                values.put("DTO", GENESIS.DTO.format(new Date()));
                long insertId = database.insert("STKGRVHCHG", null, values);
                if(insertId > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVHCHG failed", e);
        }
        return false;
    }

    /**
     * Acts as an upsert keyed on CO, BRANCH, TXTP, GRVNO and ChgCode, so each ChgCode holds one
     * charge row per document. Null input returns false.
     */
    public boolean updateSTKGRVHCHG(STKGRVHCHG stkgrvhchg) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if(stkgrvhchg!=null){
                // With no matching row, the insert result becomes this method's result.
                if (!checkSTKGRVHCHGs(stkgrvhchg)){
                    return createSTKGRVHCHG(stkgrvhchg);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", stkgrvhchg.CO);
                    values.put("BRANCH", stkgrvhchg.Branch);
                    values.put("TXTP", stkgrvhchg.TXTP);
                    values.put("GRVNO", stkgrvhchg.GRVNO);
                    values.put("Account", stkgrvhchg.Account);
                    values.put("SUBAccount", stkgrvhchg.SUBAccount);
                    values.put("CHGDESC", stkgrvhchg.CHGDESC);
                    values.put("CHGVALUE", stkgrvhchg.CHGVALUE);
                    values.put("CHGTOTAL", stkgrvhchg.CHGTOTAL);
                    values.put("COSTED", stkgrvhchg.COSTED);
                    values.put("GLACNO", stkgrvhchg.GLACNO);
                    values.put("CHGINCL", stkgrvhchg.CHGINCL);
                    values.put("SUPPLIER", stkgrvhchg.SUPPLIER);
                    values.put("GLAccNo", stkgrvhchg.GLAccNo);
                    values.put("GLSubAccNo", stkgrvhchg.GLSubAccNo);
                    values.put("ChgCode", stkgrvhchg.ChgCode);
                    values.put("CCYCode", stkgrvhchg.CCYCode);
                    values.put("CCYRateDate", stkgrvhchg.CCYRateDate);
                    values.put("CCYRate", stkgrvhchg.CCYRate);
                    values.put("CCYTotal", stkgrvhchg.CCYTotal);
                    values.put("CHGVAT", stkgrvhchg.CHGVAT);
                    // The current time replaces DTO on every update.
                    values.put("DTO", GENESIS.DTO.format(new Date()));
                    // The key here is five columns and must stay identical to the one in
                    // checkSTKGRVHCHGs. If the two differ, the check can report a row that this
                    // update then misses, and the call returns false without inserting.
                    long update = database.update("STKGRVHCHG", values, "CO=" + Utils.QuotedStr(stkgrvhchg.CO) + " AND BRANCH=" + Utils.QuotedStr(stkgrvhchg.Branch)+ " AND TXTP=" + Utils.QuotedStr(stkgrvhchg.TXTP)+ " AND GRVNO=" + Utils.QuotedStr(stkgrvhchg.GRVNO)+ " AND ChgCode=" + Utils.QuotedStr(stkgrvhchg.ChgCode), null);
                    if (update >0) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKGRVHCHG failed", e);
        }
        return false;
    }

    /**
     * The mapping follows the column types. CHGVALUE, CHGTOTAL, CHGINCL, CCYRate, CCYTotal and
     * CHGVAT are read as double, GLAccNo and GLSubAccNo as int, and the rest as String. A failed
     * read still returns the partly filled object.
     */
    private STKGRVHCHG cursorToSTKGRVHCHG(Cursor cursor){
        STKGRVHCHG stkgrvhchg =new STKGRVHCHG();
        try{
            stkgrvhchg.recID = Utils.getCursorINT(cursor,"RECID");
            stkgrvhchg.CO = Utils.getCursorString(cursor,"CO");
            stkgrvhchg.Branch = Utils.getCursorString(cursor,"BRANCH");
            stkgrvhchg.TXTP = Utils.getCursorString(cursor,"TXTP");
            stkgrvhchg.GRVNO = Utils.getCursorString(cursor,"GRVNO");
            stkgrvhchg.Account = Utils.getCursorString(cursor,"Account");
            stkgrvhchg.SUBAccount = Utils.getCursorString(cursor,"SUBAccount");
            stkgrvhchg.CHGDESC = Utils.getCursorString(cursor,"CHGDESC");
            stkgrvhchg.CHGVALUE = Utils.getCursorDouble(cursor,"CHGVALUE");
            stkgrvhchg.CHGTOTAL = Utils.getCursorDouble(cursor,"CHGTOTAL");
            stkgrvhchg.COSTED = Utils.getCursorString(cursor,"COSTED");
            stkgrvhchg.GLACNO = Utils.getCursorString(cursor,"GLACNO");
            stkgrvhchg.CHGINCL = Utils.getCursorDouble(cursor,"CHGINCL");
            stkgrvhchg.SUPPLIER = Utils.getCursorString(cursor,"SUPPLIER");
            stkgrvhchg.GLAccNo = Utils.getCursorINT(cursor,"GLAccNo");
            stkgrvhchg.GLSubAccNo = Utils.getCursorINT(cursor,"GLSubAccNo");
            stkgrvhchg.ChgCode = Utils.getCursorString(cursor,"ChgCode");
            stkgrvhchg.CCYCode = Utils.getCursorString(cursor,"CCYCode");
            stkgrvhchg.CCYRateDate = Utils.getCursorString(cursor,"CCYRateDate");
            stkgrvhchg.CCYRate = Utils.getCursorDouble(cursor,"CCYRate");
            stkgrvhchg.CCYTotal = Utils.getCursorDouble(cursor,"CCYTotal");
            stkgrvhchg.CHGVAT = Utils.getCursorDouble(cursor,"CHGVAT");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGRVHCHG failed", e);
        }
        return stkgrvhchg;
    }

    /**
     * Returns true when at least one row shares CO, BRANCH, TXTP, GRVNO and ChgCode. It returns
     * false on null input and also when the query throws, so updateSTKGRVHCHG treats a failed
     * lookup as "not found" and inserts.
     */
    public boolean checkSTKGRVHCHGs(STKGRVHCHG stkgrvhchg){
        boolean exists=false;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if(stkgrvhchg!=null){
                // Only RECID is fetched, because this query tests existence and does not map rows.
                try (
                Cursor dbCursor = database.query("STKGRVHCHG", new String[]{"RECID"},
                        "CO="+ Utils.QuotedStr(stkgrvhchg.CO)+" AND BRANCH="+ Utils.QuotedStr(stkgrvhchg.Branch)+" AND TXTP="+Utils.QuotedStr(stkgrvhchg.TXTP)+" AND GRVNO="+ Utils.QuotedStr(stkgrvhchg.GRVNO)+" AND ChgCode="+ Utils.QuotedStr(stkgrvhchg.ChgCode),
                        null, null, null, null)) {
                    exists=dbCursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVHCHGs failed", e);
        }
        return exists;
    }

    /**
     * Always returns a list, in ascending RECID order. It is empty both when nothing matches and
     * when the query fails.
     */
    public List<STKGRVHCHG> getSTKGRVHCHG(String CO, String Branch,String TXTP,String GRVNO) {
        List<STKGRVHCHG> stkgrvhchgs = new ArrayList<>();
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("STKGRVHCHG", null, "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?", new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(GRVNO)}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKGRVHCHG stkgrvhchg = cursorToSTKGRVHCHG(cursor);
                    stkgrvhchgs.add(stkgrvhchg);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVHCHG failed", e);
        }
        return stkgrvhchgs;
    }

    /**
     * Deletes STKGRVHSUPP rows by RECID. Failures are logged only, and the caller gets no result.
     */
    public void deleteSTKGRVHSUPP(int RecID){
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("STKGRVHSUPP", "RECID='"+RecID+"'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVHSUPP failed", e);
        }
    }

}
