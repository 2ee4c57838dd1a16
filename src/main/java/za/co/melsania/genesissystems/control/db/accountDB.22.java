package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBPreAuth;

public class accountDB {
    private SQLiteDatabase database;

    /**
     * These four fields are written only by searchDEBPreAuth and describe its most recent call.
     * They are shared by every caller of this instance.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;

    //<editor-fold desc="DEBPreAuth">
    public boolean updateDEBPreAuth(DEBPreAuth data) {
        try {
            // This guard calls open() when the handle is null, closed, or locked by the current
            // thread. The same check opens every public method.
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread())
                open();
            if (!(data == null )) {
                // This acts as an upsert. If checkDEBPreAuth reports no matching row, the record
                // goes to createDEBPreAuth and that result is returned.
                if (!checkDEBPreAuth(data))
                    return createDEBPreAuth(data);
                else {
                    ContentValues values = new ContentValues();
                    values.put("CO", data.CO);
                    values.put("BRANCH", data.Branch);
                    values.put("Account", data.Account);
                    values.put("TRANDATE", data.TRANDATE);
                    values.put("AUTHNO", data.AUTHNO);
                    values.put("NAME", data.NAME);
                    values.put("HQAUTHNO", data.HQAUTHNO);
                    values.put("Status",data.Status);
                    values.put("TxTp",data.TxTp);
                    values.put("UnAlloc",data.UnAlloc);
                    values.put("RetnDocNo",data.RetnDocNo);
                    values.put("OTP",data.OTP);
                    values.put("DTODATE",data.DTODATE);
                    values.put("DTOTIME",data.DTOTIME);
                    values.put("DTOUSER",data.DTOUSER);
                    values.put("DTOMACID",data.DTOMACID);
                    values.put("CRLIMIT",data.CRLIMIT);
                    values.put("BALANCE",data.BALANCE);
                    values.put("OPENTOBUY",data.OPENTOBUY);
                    values.put("CHEQLIMIT",data.CHEQLIMIT);
                    values.put("CHEQUES",data.CHEQUES);
                    values.put("PDC",data.PDC);
                    values.put("TOTALUSED",data.TOTALUSED);

                    // The key is CO, BRANCH, Account and AUTHNO. These columns are also put in
                    // values with the same data, so the update leaves them unchanged.
                    long result = database.update("DEBPreAuth", values, "CO=? AND BRANCH=? AND Account=? AND AUTHNO=?  ",
                            new String[]{String.valueOf(data.CO), String.valueOf(data.Branch), String.valueOf(data.Account), String.valueOf(data.AUTHNO)});
                    // update returns the number of rows changed, so this is true only if at least
                    // one row matched the key.
                    if (result > 0)
                        return true;
                    else
                        return false;
                }
            } else
                return false;
        } catch (Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("accountDB", "updateDEBPreAuth failed", ex);
            return false;
        }
    }
    /**
     * Column names here must match those written in updateDEBPreAuth. If a read throws, the partly
     * filled object is still returned, not null.
     */
    private DEBPreAuth cursorToDEBPreAuth(Cursor cursor) {
        DEBPreAuth data = new DEBPreAuth();
        try {
            data.recID = Utils.getCursorINT(cursor, "RECID");
            data.CO = Utils.getCursorString(cursor,"CO");
            data.Branch = Utils.getCursorString(cursor,"BRANCH");
            data.Account = Utils.getCursorString(cursor,"Account");
            data.TRANDATE = Utils.getCursorString(cursor,"TRANDATE");
            data.AUTHNO = Utils.getCursorString(cursor,"AUTHNO");
            data.NAME = Utils.getCursorString(cursor,"NAME");
            data.HQAUTHNO = Utils.getCursorString(cursor,"HQAUTHNO");
            data.Status = Utils.getCursorString(cursor, "Status");
            data.TxTp = Utils.getCursorString(cursor, "TxTp");
            data.UnAlloc = Utils.getCursorString(cursor, "UnAlloc");
            data.RetnDocNo = Utils.getCursorString(cursor, "RetnDocNo");
            data.OTP = Utils.getCursorString(cursor, "OTP");
            data.DTODATE = Utils.getCursorString(cursor, "DTODATE");
            data.DTOTIME = Utils.getCursorString(cursor, "DTOTIME");
            data.DTOUSER = Utils.getCursorString(cursor, "DTOUSER");
            data.DTOMACID = Utils.getCursorString(cursor, "DTOMACID");
            data.CRLIMIT = Utils.getCursorDouble(cursor, "CRLIMIT");
            data.BALANCE = Utils.getCursorDouble(cursor, "BALANCE");
            data.OPENTOBUY = Utils.getCursorDouble(cursor, "OPENTOBUY");
            data.CHEQLIMIT = Utils.getCursorDouble(cursor, "CHEQLIMIT");
            data.CHEQUES = Utils.getCursorDouble(cursor, "CHEQUES");
            data.PDC = Utils.getCursorDouble(cursor, "PDC");
            data.TOTALUSED = Utils.getCursorDouble(cursor, "TOTALUSED");
        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBPreAuth failed", ex);
        }
        return data;
    }
    /**
     * Returns the row with the lowest AUTHNO for this account, transaction type and date. Returns
     * null if no row matches or the query fails.
     */
    public DEBPreAuth getDEBPreAuth(String CO,String Branch,String Account,String TxTp,String TranDate) {
        DEBPreAuth data = null;
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread())
                open();
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch)  + " AND T0.Account=" + Utils.QuotedStr(Account)  ;
            sWhere += "   AND  (T0.TxTp=" + Utils.QuotedStr(TxTp) + " AND T0.TRANDATE=" + Utils.QuotedStr(TranDate) + " )";
            String sSql = " SELECT T0.*  FROM DEBPreAuth T0  " + sWhere + " ORDER BY T0.AUTHNO ASC  ";
            try (Cursor cur = database.rawQuery(sSql, null);) {
                // On an empty result moveToFirst leaves the cursor after the last row, so data
                // stays null.
                cur.moveToFirst();
                if (cur.isAfterLast() == false) {
                    data = cursorToDEBPreAuth(cur);
                    cur.moveToNext();
                }
            }
        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "getDEBPreAuth failed", ex);
            return data;
        }
        return data;
    }
    /**
     * Same as getDEBPreAuth by type and date, but only rows with Status 'O' are considered.
     */
    public DEBPreAuth getDEBPreAuth_Active(String CO,String Branch,String Account,String TxTp,String TranDate) {
        DEBPreAuth data = null;
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread() )
                open();
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch)  + " AND T0.Account=" + Utils.QuotedStr(Account)  ;
            sWhere += "   AND  (T0.TxTp=" + Utils.QuotedStr(TxTp) + " AND T0.TRANDATE=" + Utils.QuotedStr(TranDate) + " AND T0.Status='O' )";
            String sSql = " SELECT T0.*  FROM DEBPreAuth T0  " + sWhere + " ORDER BY T0.AUTHNO ASC  ";
            try (Cursor cur = database.rawQuery(sSql, null);) {
                cur.moveToFirst();
                if (cur.isAfterLast() == false) {
                    data = cursorToDEBPreAuth(cur);
                    cur.moveToNext();
                }
            }
        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "getDEBPreAuth_Active failed", ex);
            return data;
        }
        return data;
    }

    /**
     * Looks up a single record by its full key, or returns null.
     */
    public DEBPreAuth getDEBPreAuth(String CO,String Branch,String Account,String AUTHNO) {
        DEBPreAuth data = null;
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread() )
                open();
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch)  + " AND T0.Account=" + Utils.QuotedStr(Account)  ;
            sWhere += "   AND  (T0.AUTHNO=" + Utils.QuotedStr(AUTHNO) + " )";
            String sSql = " SELECT T0.*  FROM DEBPreAuth T0  " + sWhere + " ORDER BY T0.AUTHNO ASC  ";
            try (Cursor cur = database.rawQuery(sSql, null);) {
                cur.moveToFirst();
                if (cur.isAfterLast() == false) {
                    data = cursorToDEBPreAuth(cur);
                    cur.moveToNext();
                }
            }
        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "getDEBPreAuth failed", ex);
            return data;
        }
        return data;
    }

    /**
     * An empty TxTp, TranDate or AUTHNO drops that filter. A null one throws inside the try, so
     * the method returns an empty list. A PageLimit of 0 or less returns all rows and leaves the
     * totals at 0.
     */
    public List<DEBPreAuth> searchDEBPreAuth(String CO,String Branch,String Account,String TxTp,String TranDate,String AUTHNO,int PageNo, int PageLimit) {
        List<DEBPreAuth> datas = new ArrayList<>();
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread() )
                open();

            TOTAL_PAGES = 0;
            PAGE_NUM = PageNo;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            String sFrom = " FROM DEBPreAuth T0  ";
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + "   AND  T0.BRANCH=" + Utils.QuotedStr(Branch)  + "   AND  T0.Account=" + Utils.QuotedStr(Account)  + "  ";
            if ( !TxTp.isEmpty()) {
                sWhere += " AND  T0.TxTp=" + Utils.QuotedStr(TxTp) + "  ";
            }
            if ( ! TranDate.isEmpty())
                sWhere += " AND  T0.TRANDATE=" + Utils.QuotedStr(TranDate)  + "  ";
            if ( ! AUTHNO.isEmpty())
                sWhere += " AND ( T0.AUTHNO ='" + AUTHNO.replace("'", "''") + "' ) ";

            String sOrder = " ORDER BY T0.AUTHNO ASC ";

            String sSql = " SELECT T0.* " + sFrom + sWhere + sOrder;

            if (PageLimit > 0) {
                // The count uses the same FROM and WHERE as the row query, so TOTAL_RECORDS
                // matches what paging can reach.
                String sSqlCount = " SELECT COUNT(T0.RECID) AS 'TOT'  " + sFrom + sWhere;
                try (Cursor cur = database.rawQuery(sSqlCount, null);) {
                    cur.moveToFirst();
                    if (cur.isAfterLast() == false) {
                        TOTAL_RECORDS = Utils.getCursorINT(cur,"TOT");
                    }
                }
                // For example, 45 records at 20 per page give ceil(2.25) = 3 pages. TOTAL_RECORDS
                // is 0 when nothing matches, which gives 0 pages.
                TOTAL_PAGES = (int)Math.ceil(TOTAL_RECORDS / (double)PageLimit);
                PAGE_POS = ((PAGE_NUM - 1) * PageLimit);
                // A PageNo of 0 or less is treated as page 1. A page past the last one is not
                // clamped and yields an empty list.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
            // LIMIT offset,count
            if (PageLimit > 0)
                sSql += " LIMIT " + ((PAGE_NUM - 1) * PageLimit) + "," + PageLimit;

            try (Cursor cur = database.rawQuery(sSql, null);) {
                cur.moveToFirst();
                while (cur.isAfterLast() == false) {
                    DEBPreAuth data = cursorToDEBPreAuth(cur);
                    datas.add(data);
                    cur.moveToNext();
                }
            }
        }catch(Exception ex){
            ex.fillInStackTrace();
            Log.e("accountDB", "searchDEBPreAuth failed", ex);
            return datas;
        }
        return datas;
    }
    /**
     * Returns every open (Status 'O') record for the account in AUTHNO order, with no paging.
     * Empty TxTp or TranDate drops that filter.
     */
    public List<DEBPreAuth> getDEBPreAuths(String CO,String Branch,String Account,String TxTp,String TranDate) {
        List<DEBPreAuth> datas = new ArrayList<>();
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread() )
                open();
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + "   AND  T0.BRANCH=" + Utils.QuotedStr(Branch)  + "   AND  T0.Account=" + Utils.QuotedStr(Account)  + "  ";
            if ( !TxTp.isEmpty()) {
                sWhere += " AND  T0.TxTp=" + Utils.QuotedStr(TxTp) + "  ";
            }
            if ( ! TranDate.isEmpty())
                sWhere += " AND  T0.TRANDATE=" + Utils.QuotedStr(TranDate)  + "  ";
            sWhere += " AND ( T0.Status ='O' ) ";
            String sSql2 = " SELECT T0.*  FROM DEBPreAuth T0  " + sWhere + " ORDER BY T0.AUTHNO ASC ";
            try (Cursor cur = database.rawQuery(sSql2, null);) {
                cur.moveToFirst();
                while (cur.isAfterLast() == false) {
                    DEBPreAuth data = cursorToDEBPreAuth(cur);
                    datas.add(data);
                    cur.moveToNext();
                }
            }
        }catch(Exception ex){
            ex.fillInStackTrace();
            Log.e("accountDB", "getDEBPreAuths failed", ex);
            return datas;
        }
        return datas;
    }
    //</editor-fold>

    public void close() {}

    public void open() {}

}
