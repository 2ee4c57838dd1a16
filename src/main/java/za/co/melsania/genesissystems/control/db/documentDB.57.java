package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;

/**
 * Data access for the ORDPickSlipHdr and ORDPickSlipDet tables. Every method reopens the handle
 * when needed, catches and logs its own exceptions, and returns a neutral result (false, null, 0
 * or an empty list) instead of throwing.
 */
public class documentDB {

    /**
     * The Database.
     */
// Database fields
    private SQLiteDatabase database;
    /**
     * TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM and PAGE_POS are paging results from the last
     * searchORDPickSlipHdrs call. Each search resets them, so read them right after the call that
     * filled them.
     */
    public int TOTAL_RECORDS=0;
    public int TOTAL_PAGES=0;
    public int PAGE_NUM=0;
    public int PAGE_POS=0;


    //******************** ORDPickSlipHdr ORDPickSlipHdr ORDPickSlipHdr ORDPickSlipHdr ************************
    //***ORDPickSlipHdr
    //***ORDPickSlipHdr
    //***ORDPickSlipHdr
    //***ORDPickSlipHdr
    public boolean checkORDPickSlipHdr_CodeExist(String _CO,String _BRANCH,int _PickSlipNo) {
        // The result is false both when no row exists and when the query fails, so callers cannot
        // tell these cases apart.
        boolean ret = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String table = "ORDPickSlipHdr";
            String colKey = "RECID";
            String where = "CO=? AND BRANCH=? AND PickSlipNo=" + Utils.QuotedStr(Integer.valueOf(_PickSlipNo));
            String[] cols = {colKey};

            final Cursor cursor = database.query(table, cols, where, new String[]{_CO, _BRANCH}, null, null, null);
            try {
                // moveToFirst returns true only when the query produced at least one row.
                if (cursor.moveToFirst()) {
                    ret = true;
                }
            }finally{
                if (cursor != null)
                    cursor.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "checkORDPickSlipHdr_CodeExist failed", e);
        }
        return ret;
    }
    public boolean createORDPickSlipHdr(ORDPickSlipHdr _RECORD, boolean doServerUpdate) {
        boolean ret = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (_RECORD != null) {
                ContentValues values = new ContentValues();
                values.put("CO", _RECORD.CO);
                values.put("BRANCH", _RECORD.BRANCH);
                values.put("PickSlipNo", _RECORD.PickSlipNo);
                values.put("Account", _RECORD.Account);
                values.put("TxTp", _RECORD.TxTp);
                values.put("DocNo", _RECORD.DocNo);
                values.put("Status", _RECORD.Status);
                values.put("Picker", _RECORD.Picker);
                values.put("WH", _RECORD.WH);
                values.put("CreateDate", _RECORD.CreateDate);
                values.put("CreateTime", _RECORD.CreateTime);
                values.put("CreateUser", _RECORD.CreateUser);
                values.put("CloseUser", _RECORD.CloseUser);
                values.put("CloseDate", _RECORD.CloseDate);
                values.put("CloseTime", _RECORD.CloseTime);

                values.put("ImportTxTp", _RECORD.ImportTxTp);
                values.put("ImportDocNo", _RECORD.ImportDocNo);
                values.put("ImportDate", _RECORD.ImportDate);
                values.put("ImportTime", _RECORD.ImportTime);
                values.put("ImportUser", _RECORD.ImportUser);

                // DTO and SERVER_UPDATE_DTO get the same timestamp string. When doServerUpdate is
                // false, SERVER_UPDATE_DTO is not put at all. An update then keeps the stored
                // value, and an insert leaves the column to its default.
                String dto = GENESIS.DTO.format(new Date());
                if (doServerUpdate) {
                    values.put("SERVER_UPDATE_DTO", dto);
                }
                values.put("DTO", dto);
                // insert returns -1 on failure, so only a positive row id counts as success.
                long insertId = database.insert("ORDPickSlipHdr", null, values);
                if (insertId > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "createORDPickSlipHdr failed", e);
        }
        return ret;
    }

    public boolean updateORDPickSlipHdr(ORDPickSlipHdr _RECORD, boolean doServerUpdate) {
        boolean ret = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (_RECORD != null) {
                // This acts as an upsert. When checkORDPickSlipHdr returns false, the record is
                // inserted through createORDPickSlipHdr with the same doServerUpdate flag, and
                // that result is returned.
                if(!checkORDPickSlipHdr(_RECORD) ){
                    return createORDPickSlipHdr(_RECORD, doServerUpdate);
                }
                ContentValues values = new ContentValues();
                values.put("CO", _RECORD.CO);
                values.put("BRANCH", _RECORD.BRANCH);
                values.put("PickSlipNo", _RECORD.PickSlipNo);
                values.put("Account", _RECORD.Account);
                values.put("TxTp", _RECORD.TxTp);
                values.put("DocNo", _RECORD.DocNo);
                values.put("Status", _RECORD.Status);
                values.put("Picker", _RECORD.Picker);
                values.put("WH", _RECORD.WH);
                values.put("CreateDate", _RECORD.CreateDate);
                values.put("CreateTime", _RECORD.CreateTime);
                values.put("CreateUser", _RECORD.CreateUser);
                values.put("CloseUser", _RECORD.CloseUser);
                values.put("CloseDate", _RECORD.CloseDate);
                values.put("CloseTime", _RECORD.CloseTime);

                values.put("ImportTxTp", _RECORD.ImportTxTp);
                values.put("ImportDocNo", _RECORD.ImportDocNo);
                values.put("ImportDate", _RECORD.ImportDate);
                values.put("ImportTime", _RECORD.ImportTime);
                values.put("ImportUser", _RECORD.ImportUser);

                String dto = GENESIS.DTO.format(new Date());
                if (doServerUpdate) {
                    values.put("SERVER_UPDATE_DTO", dto);
                }
                values.put("DTO", dto);
                // Rows are matched on CO, BRANCH and PickSlipNo, so every row with that key gets
                // the new values. RECID is not in values and is left unchanged. The result is the
                // number of affected rows, and 0 means false.
                long updateId = database.update("ORDPickSlipHdr", values, "CO=" + Utils.QuotedStr(_RECORD.CO) + " AND BRANCH=" + Utils.QuotedStr(_RECORD.BRANCH)+ " AND  PickSlipNo=" + Utils.QuotedStr(Integer.valueOf(_RECORD.PickSlipNo)), null);
                if(updateId > 0) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "updateORDPickSlipHdr failed", e);
        }
        return ret;
    }

    /**
     * This reads the row the cursor is on and does not move the cursor. If a column read fails,
     * the record is returned partly filled, not null.
     */
    private ORDPickSlipHdr cursorToORDPickSlipHdr(Cursor cursor) {
        ORDPickSlipHdr _RECORD = new ORDPickSlipHdr();
        try {
            _RECORD.RECID = Utils.getCursorINT(cursor, "RECID");
            _RECORD.CO = Utils.getCursorString(cursor, "CO");
            _RECORD.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            _RECORD.PickSlipNo = Utils.getCursorINT(cursor, "PickSlipNo");
            _RECORD.Account = Utils.getCursorString(cursor, "Account");
            _RECORD.TxTp = Utils.getCursorString(cursor, "TxTp");
            _RECORD.DocNo = Utils.getCursorString(cursor, "DocNo");
            _RECORD.Status = Utils.getCursorString(cursor, "Status");


            _RECORD.Picker = Utils.getCursorString(cursor, "Picker");
            _RECORD.CreateDate = Utils.getCursorString(cursor, "CreateDate");
            _RECORD.CreateTime = Utils.getCursorString(cursor, "CreateTime");
            _RECORD.CreateUser = Utils.getCursorString(cursor, "CreateUser");
            _RECORD.CloseUser = Utils.getCursorString(cursor, "CloseUser");
            _RECORD.CloseDate = Utils.getCursorString(cursor, "CloseDate");
            _RECORD.CloseTime = Utils.getCursorString(cursor, "CloseTime");

            _RECORD.ImportTxTp = Utils.getCursorString(cursor, "ImportTxTp");
            _RECORD.ImportDocNo = Utils.getCursorString(cursor, "ImportDocNo");
            _RECORD.ImportDate = Utils.getCursorString(cursor, "ImportDate");
            _RECORD.ImportTime = Utils.getCursorString(cursor, "ImportTime");
            _RECORD.ImportUser = Utils.getCursorString(cursor, "ImportUser");

            _RECORD.WH = Utils.getCursorString(cursor, "WH");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "cursorToORDPickSlipHdr failed", e);
        }
        return _RECORD;
    }

    public ORDPickSlipHdr getORDPickSlipHdr(String _CO,String _BRANCH, int _PickSlipNo) {
        ORDPickSlipHdr _RECORD = null;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // If several rows share the key, the one with the lowest RECID is returned. The result
            // is null when no row matches or when the query fails.
            try (Cursor cursor = database.query("ORDPickSlipHdr", null, "CO=? AND BRANCH=? AND PickSlipNo='" + _PickSlipNo + "' ", new String[]{_CO, _BRANCH}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    _RECORD = cursorToORDPickSlipHdr(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "getORDPickSlipHdr failed", e);
        }
        return _RECORD;
    }

    /**
     * This overload matches one exact TxTp and one exact DocNo together with the Status list, the
     * search text and the filters.
     */
    public List<ORDPickSlipHdr> searchORDPickSlipHdrs(String _CO, String _BRANCH, String _TxTp, String _DocNo, String[] Status, String search, HashMap<String, String> filters, int PAGE_NUM_,int PAGE_SIZE_) {
        List<ORDPickSlipHdr> aRecord = new ArrayList<>();
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            ORDPickSlipHdr _RECORD = null;

            TOTAL_PAGES = 0;
            PAGE_NUM = PAGE_NUM_;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder SQL_Status = new StringBuilder();
            for (String str : Status) {
                // StringBuilder.isEmpty() is only called on API level VANILLA_ICE_CREAM and up.
                // Older levels test toString() instead. Both branches put a comma only between
                // items, e.g. {"O","C"} becomes 'O','C' in QuotedStr form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!SQL_Status.isEmpty()) {
                        SQL_Status.append(",");
                    }
                }else {
                    if (!SQL_Status.toString().isEmpty()) {
                        SQL_Status.append(",");
                    }
                }
                SQL_Status.append(Utils.QuotedStr(str));
            }


            StringBuilder sbSQL_FROM = new StringBuilder();
            StringBuilder sbSQL_WHERE = new StringBuilder();
            StringBuilder sbSQL = new StringBuilder();
            //*** FROM ORDPickSlipHdr

            sbSQL_FROM.append( " FROM ORDPickSlipHdr T0  ");

            //*** WHERE


            sbSQL_WHERE.append( " WHERE  T0.CO=" + Utils.QuotedStr(_CO) +"  ");
            sbSQL_WHERE.append( " AND  T0.BRANCH=" + Utils.QuotedStr(_BRANCH) +"  ");
            sbSQL_WHERE.append(" AND T0.TxTp=");
            sbSQL_WHERE.append(DatabaseUtils.sqlEscapeString(_TxTp));
            sbSQL_WHERE.append(" ");
            sbSQL_WHERE.append(" AND T0.DocNo=");
            sbSQL_WHERE.append(DatabaseUtils.sqlEscapeString(_DocNo));
            sbSQL_WHERE.append(" ");

            // An empty Status array adds no Status filter, so every status matches. A null array
            // throws and the search returns an empty list.
            if (!SQL_Status.toString().isEmpty()) {
                sbSQL_WHERE.append(" AND T0.Status IN (");
                sbSQL_WHERE.append(SQL_Status);
                sbSQL_WHERE.append(") ");
            }
            // The search text must equal PickSlipNo or DocNo exactly. sqlEscapeString wraps the
            // text in single quotes and doubles any inner quote, so O'B becomes 'O''B'.
            if(search !=null && !search.isEmpty()) {

                sbSQL_WHERE.append(" AND (T0.PickSlipNo=");
                sbSQL_WHERE.append(DatabaseUtils.sqlEscapeString(search));
                sbSQL_WHERE.append(" ");
                sbSQL_WHERE.append(" OR T0.DocNo=");
                sbSQL_WHERE.append(DatabaseUtils.sqlEscapeString(search));
                sbSQL_WHERE.append(" ");

                sbSQL_WHERE.append(" ) ");
            }
            // Every filter entry adds one more AND condition, so the iteration order of the
            // HashMap does not change the result. The key is used as a quoted column name and the
            // value is passed through QuotedStr. A null map throws and the search returns an empty
            // list.
            for (Map.Entry<String,String> entry : filters.entrySet()) {
                sbSQL_WHERE.append(" AND T0.");
                sbSQL_WHERE.append(quoteIdentifier(entry.getKey()));
                sbSQL_WHERE.append("=");
                sbSQL_WHERE.append(Utils.QuotedStr(entry.getValue()));
            }

            sbSQL.append(" SELECT T0.* ");
            sbSQL.append(sbSQL_FROM);
            sbSQL.append(sbSQL_WHERE);
            // ORDER BY must stay ahead of LIMIT so that the pages follow one fixed PickSlipNo
            // descending order.
            sbSQL.append(" ORDER BY T0.PickSlipNo DESC ");

            // When PAGE_SIZE_ is 0 or less, no count is run and no LIMIT is added. All matching
            // rows are returned and the four paging fields stay at 0 apart from PAGE_NUM.
            if (PAGE_SIZE_ > 0) {
                StringBuilder sbSQL_COUNT = new StringBuilder();
                // The count query reuses the same FROM and WHERE builders as the row query, so
                // TOTAL_RECORDS matches the rows that the paging walks through. It is built before
                // LIMIT is appended to the row query.
                sbSQL_COUNT.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
                sbSQL_COUNT.append(sbSQL_FROM);
                sbSQL_COUNT.append(sbSQL_WHERE);
                String SQLTEXT = sbSQL_COUNT.toString();
                try (Cursor cursorT = database.rawQuery(SQLTEXT, null)) {
                    cursorT.moveToFirst();
                    if (!cursorT.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursorT, "TOT");
                    }
                }
                // The cast to double comes before the division, so the page count rounds up. For
                // example, 45 records with PAGE_SIZE_ 20 gives 2.25, which becomes 3 pages.
                // Integer division would give 2 and drop the last page.
                double tot_pages = (double) TOTAL_RECORDS / PAGE_SIZE_;
                TOTAL_PAGES = (int) Math.ceil(tot_pages);
                // PAGE_POS is the zero-based row offset of the page. Page 2 of size 20 gives 20. A
                // PAGE_NUM of 0 or less gives a negative offset, which is clamped back to page 1,
                // offset 0.
                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE_;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if (PAGE_SIZE_ > 0) {
                sbSQL.append(" LIMIT ");
                // The offset is recomputed from PAGE_NUM after the clamp above, so it always
                // equals PAGE_POS. A PAGE_NUM past TOTAL_PAGES is not clamped and simply returns
                // an empty list.
                sbSQL.append((PAGE_NUM - 1) * PAGE_SIZE_);
                sbSQL.append(",");
                sbSQL.append(PAGE_SIZE_);
            }

            String SQLTEXT = sbSQL.toString();
            try (Cursor cursor = database.rawQuery(SQLTEXT, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    _RECORD = cursorToORDPickSlipHdr(cursor);
                    aRecord.add(_RECORD);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "searchORDPickSlipHdrs failed", e);
        }
        return aRecord;
    }

    /**
     * This overload takes a list of TxTps instead of a single TxTp/DocNo pair. An empty TxTps
     * array adds no TxTp filter. The search text is also tried in the form returned by StripDocNo.
     */
    public List<ORDPickSlipHdr> searchORDPickSlipHdrs(String _CO, String _BRANCH, String[] TxTps, String[] Status, String search, HashMap<String, String> filters, int PAGE_NUM_,int PAGE_SIZE_) {
        List<ORDPickSlipHdr> aRecord = new ArrayList<>();
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The start position and length for StripDocNo come from entries 76 and 77 of
            // GENESIS.USER_TIL_Param. If StripDocNo throws, search2 stays empty and only the raw
            // search text is matched.
            int BARCODE_DOCNO_WRAP_START_POS = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int BARCODE_DOCNO_WRAP_LENGTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));
            String search2 = "";
            try {
                search2 = Utils.StripDocNo(search, BARCODE_DOCNO_WRAP_START_POS, BARCODE_DOCNO_WRAP_LENGTH);
            }catch (Exception e) {
                e.fillInStackTrace();
                Log.e(documentDB.class.getSimpleName(), "searchORDPickSlipHdrs failed", e);
            }

            ORDPickSlipHdr _RECORD = null;

            TOTAL_PAGES = 0;
            PAGE_NUM = PAGE_NUM_;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder SQL_Status = new StringBuilder();
            for (String str : Status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!SQL_Status.isEmpty()) {
                        SQL_Status.append(",");
                    }
                }else {
                    if (!SQL_Status.toString().isEmpty()) {
                        SQL_Status.append(",");
                    }
                }
                SQL_Status.append(Utils.QuotedStr(str));
            }

            StringBuilder SQL_TxTps = new StringBuilder();
            for (String str : TxTps) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!SQL_TxTps.isEmpty()) {
                        SQL_TxTps.append(",");
                    }
                }else {
                    if (!SQL_TxTps.toString().isEmpty()) {
                        SQL_TxTps.append(",");
                    }
                }
                SQL_TxTps.append(Utils.QuotedStr(str));
            }

            StringBuilder sbSQL_FROM = new StringBuilder();
            StringBuilder sbSQL_WHERE = new StringBuilder();
            StringBuilder sbSQL = new StringBuilder();
            //*** FROM ORDPickSlipHdr

            sbSQL_FROM.append( " FROM ORDPickSlipHdr T0  ");

            //*** WHERE


            sbSQL_WHERE.append( " WHERE  T0.CO=" + Utils.QuotedStr(_CO) +"  ");
            sbSQL_WHERE.append( " AND  T0.BRANCH=" + Utils.QuotedStr(_BRANCH) +"  ");

            if (!SQL_Status.toString().isEmpty()) {
                sbSQL_WHERE.append(" AND T0.Status IN (");
                sbSQL_WHERE.append(SQL_Status);
                sbSQL_WHERE.append(") ");
            }

            if (!SQL_TxTps.toString().isEmpty()) {
                sbSQL_WHERE.append(" AND T0.TxTp IN (");
                sbSQL_WHERE.append(SQL_TxTps);
                sbSQL_WHERE.append(") ");
            }

            if(search !=null && !search.isEmpty()) {

                sbSQL_WHERE.append(" AND (T0.PickSlipNo=");
                sbSQL_WHERE.append(DatabaseUtils.sqlEscapeString(search));
                sbSQL_WHERE.append(" ");
                sbSQL_WHERE.append(" OR T0.DocNo=");
                sbSQL_WHERE.append(DatabaseUtils.sqlEscapeString(search));
                sbSQL_WHERE.append(" ");
                // The stripped form is OR-ed into the same parenthesised group, so a row matches
                // on either the raw text or the stripped text. The stripped form is skipped when
                // it is empty.
                if(!search2.isEmpty()) {
                    sbSQL_WHERE.append(" OR ");
                    sbSQL_WHERE.append(" T0.PickSlipNo=" + Utils.QuotedStr(search2) + "  ");
                    sbSQL_WHERE.append(" OR ");
                    sbSQL_WHERE.append(" T0.DocNo=" + Utils.QuotedStr(search2) + "  ");
                }
                sbSQL_WHERE.append(" ) ");
            }
            for (Map.Entry<String,String> entry : filters.entrySet()) {
                sbSQL_WHERE.append(" AND T0.");
                sbSQL_WHERE.append(quoteIdentifier(entry.getKey()));
                sbSQL_WHERE.append("=");
                sbSQL_WHERE.append(Utils.QuotedStr(entry.getValue()));
            }

            sbSQL.append(" SELECT T0.* ");
            sbSQL.append(sbSQL_FROM);
            sbSQL.append(sbSQL_WHERE);
            sbSQL.append(" ORDER BY T0.PickSlipNo DESC ");

            if (PAGE_SIZE_ > 0) {
                StringBuilder sbSQL_COUNT = new StringBuilder();
                sbSQL_COUNT.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
                sbSQL_COUNT.append(sbSQL_FROM);
                sbSQL_COUNT.append(sbSQL_WHERE);
                String SQLTEXT = sbSQL_COUNT.toString();
                try (Cursor cursorT = database.rawQuery(SQLTEXT, null)) {
                    cursorT.moveToFirst();
                    if (!cursorT.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursorT, "TOT");
                    }
                }
                double tot_pages = (double) TOTAL_RECORDS / PAGE_SIZE_;
                TOTAL_PAGES = (int) Math.ceil(tot_pages);
                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE_;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if (PAGE_SIZE_ > 0) {
                sbSQL.append(" LIMIT ");
                sbSQL.append((PAGE_NUM - 1) * PAGE_SIZE_);
                sbSQL.append(",");
                sbSQL.append(PAGE_SIZE_);
            }

            String SQLTEXT = sbSQL.toString();
            try (Cursor cursor = database.rawQuery(SQLTEXT, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    _RECORD = cursorToORDPickSlipHdr(cursor);
                    aRecord.add(_RECORD);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "searchORDPickSlipHdrs failed", e);
        }
        return aRecord;
    }


    /**
     * This counts headers for one company and branch whose Status is in the list. An empty list
     * counts every status. It returns 0 on failure.
     */
    public int Total_ORDPickSlipHdrs(int PAGE_SIZE_,String _CO, String _BRANCH,String[] Status) {
        int TOTAL_RECORDS_T =0;
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() ) {
                open();
            }

            StringBuilder SQL_Status = new StringBuilder();
            for (String str : Status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!SQL_Status.isEmpty()) {
                        SQL_Status.append(",");
                    }
                }else {
                    if (!SQL_Status.toString().isEmpty()) {
                        SQL_Status.append(",");
                    }
                }
                SQL_Status.append(Utils.QuotedStr(str));
            }

            StringBuilder sbSQL_FROM = new StringBuilder();
            StringBuilder sbSQL_WHERE = new StringBuilder();
            StringBuilder sbSQL = new StringBuilder();

            sbSQL_FROM.append( " FROM ORDPickSlipHdr T0  ");

            sbSQL_WHERE.append( " WHERE  T0.CO=" + Utils.QuotedStr(_CO) +"   ");
            sbSQL_WHERE.append( " AND  T0.BRANCH=" + Utils.QuotedStr(_BRANCH) +"  ");
            if (!SQL_Status.toString().isEmpty()) {
                sbSQL_WHERE.append(" AND T0.Status IN (");
                sbSQL_WHERE.append(SQL_Status);
                sbSQL_WHERE.append(") ");
            }

            sbSQL.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
            sbSQL.append(sbSQL_FROM);
            sbSQL.append(sbSQL_WHERE);
            if(PAGE_SIZE_>0){
                sbSQL.append(" LIMIT ");
                sbSQL.append(PAGE_SIZE_);
            }
            String SQLTEXT = sbSQL.toString();
            try (Cursor cursor = database.rawQuery(SQLTEXT, null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    TOTAL_RECORDS_T = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "Total_ORDPickSlipHdrs failed", e);
        }
        return TOTAL_RECORDS_T;
    }

    //******************** ORDPickSlipHdr ORDPickSlipHdr ORDPickSlipHdr ORDPickSlipHdr ************************
    //******************** ORDPickSlipHdr ORDPickSlipHdr ORDPickSlipHdr ORDPickSlipHdr ************************



    //******************** ORDPickSlipDet ORDPickSlipDet ORDPickSlipDet ORDPickSlipDet ************************
    //***ORDPickSlipDet
    //***ORDPickSlipDet
    //***ORDPickSlipDet
    //***ORDPickSlipDet
    public void deleteORDPickSlipDet(int _RECID){
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This removes a single detail line by its RECID.
            database.delete("ORDPickSlipDet", "RECID='" + _RECID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "deleteORDPickSlipDet failed", e);
        }

    }

    public void deleteORDPickSlipDet(String _CO,String _BRANCH, int _PickSlipNo) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This removes every detail line of the given pick slip for that company and branch.
            database.delete("ORDPickSlipDet", "CO=? AND BRANCH=? AND PickSlipNo=" + Utils.QuotedStr(Integer.valueOf(_PickSlipNo)), new String[]{_CO, _BRANCH});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "deleteORDPickSlipDet failed", e);
        }
    }


    public boolean checkORDPickSlipDet(ORDPickSlipDet _RECORD) {
        boolean ret = false;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (_RECORD != null) {
                String table = "ORDPickSlipDet";
                String colKey = "RECID";
                // TxTp is matched as a prefix: the value from WrapText(TxTp, 5) followed by %. The
                // other key columns must match exactly. sqlEscapeString only doubles quotes, so a
                // % or _ inside TxTp still acts as a wildcard. SQLite LIKE ignores ASCII case.
                String where = "CO=" + Utils.QuotedStr(_RECORD.CO) + " AND BRANCH=" + Utils.QuotedStr(_RECORD.BRANCH) + " AND  TxTp LIKE " + DatabaseUtils.sqlEscapeString(Utils.WrapText(_RECORD.TxTp, 5) + "%") + " AND DocNo=" + Utils.QuotedStr(_RECORD.DocNo) + "  AND StockCode=" + Utils.QuotedStr(_RECORD.StockCode) + " AND LinkCode=" + Utils.QuotedStr(_RECORD.LinkCode) + " AND PickSlipNo=" + Utils.QuotedStr(Integer.valueOf(_RECORD.PickSlipNo));
                String[] cols = {colKey};

                final Cursor cursor = database.query(table, cols, where, null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        ret = true;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(documentDB.class.getSimpleName(), "checkORDPickSlipDet failed", e);
        }
        return ret;
    }

    /**
     * This wraps the name in double quotes and doubles any double quote inside it. For example,
     * a"b becomes "a""b". A filter key is therefore always read as a single column name and cannot
     * add SQL of its own.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

}
