package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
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
import za.co.melsania.genesissystems.model.STKGRVHEAD;

/**
 * Data access for STKGRVHEAD rows. The public paging fields hold the state of the most recent
 * searchSTKGRVHEADs call, so they are only meaningful right after that call.
 */
public class documentDB {
    private SQLiteDatabase database;

    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM  = 0;
    public int PAGE_POS = 0;

    public boolean updateSTKGRVHEAD(STKGRVHEAD ob, boolean serverUpdate) {
        try {
            // The connection is reopened when it is missing, closed, or locked by the calling
            // thread, before any statement runs.
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            if (ob != null) {
                // Acts as an upsert: a header not found by checkSTKGRVHEAD is inserted through
                // createSTKGRVHEAD, and its result is returned directly.
                boolean exists = checkSTKGRVHEAD(ob);
                if (!exists) {
                    return createSTKGRVHEAD(ob, serverUpdate);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", ob.CO);
                    values.put("BRANCH", ob.Branch);
                    values.put("TXTP", ob.TXTP);
                    // DocNo, DOCDATE and DOCREFERENCE pass through Utils.WrapText with widths 20,
                    // 10 and 20, so they are stored in the form Utils.WrapText produces, not
                    // necessarily as given.
                    values.put("DocNo", Utils.WrapText(ob.DocNo,20));
                    values.put("GRVNO", ob.GRVNO);
                    values.put("Account", ob.Account);
                    values.put("SUBAccount", ob.SUBAccount);
                    values.put("InterCO", ob.InterCO);
                    values.put("VERSION", ob.VERSION);
                    values.put("SAPDOCNO", ob.SAPDOCNO);
                    values.put("Name", ob.Name);
                    values.put("GRVDATE", ob.GRVDATE);
                    values.put("DOCDATE", Utils.WrapText(ob.DOCDATE,10));
                    values.put("DOCTYPE", ob.DOCTYPE);
                    values.put("DOCREFERENCE", Utils.WrapText(ob.DOCREFERENCE,20));
                    values.put("CREATEUSER", ob.CREATEUSER);
                    values.put("CREATEDATE", ob.CREATEDATE);
                    values.put("CREATETIME", ob.CREATETIME);
                    values.put("CREATEMACID", ob.CREATEMACID);
                    values.put("AUTHUSER", ob.AUTHUSER);
                    values.put("AUTHDATE", ob.AUTHDATE);
                    values.put("AUTHTIME", ob.AUTHTIME);
                    values.put("AUTHMACID", ob.AUTHMACID);
                    values.put("POSTDATE", ob.POSTDATE);
                    values.put("DUEDATE", ob.DUEDATE);
                    values.put("INVDATE", ob.INVDATE);
                    values.put("DRIVER", ob.DRIVER);
                    values.put("TRUCKREGNO", ob.TRUCKREGNO);
                    values.put("CURRENCY", ob.CURRENCY);
                    values.put("TAXINDICATOR", ob.TAXINDICATOR);
                    values.put("CREDITORPOST", ob.CREDITORPOST);
                    values.put("DOCTOTALINCL", ob.DOCTOTALINCL);
                    values.put("DOCTOTALEXCL", ob.DOCTOTALEXCL);
                    values.put("DOCTAX", ob.DOCTAX);
                    values.put("GRVTOTALEXCL", ob.GRVTOTALEXCL);
                    values.put("GRVTOTALINCL", ob.GRVTOTALINCL);
                    values.put("GRVTAX", ob.GRVTAX);
                    values.put("GRVDISCOUNT", ob.GRVDISCOUNT);
                    values.put("RATE", ob.RATE);
                    values.put("INVTOTAL", ob.INVTOTAL);
                    values.put("INVTAX", ob.INVTAX);
                    values.put("GRVTallyExcl", ob.GRVTallyExcl);
                    values.put("GRVTallyIncl", ob.GRVTallyIncl);
                    values.put("GRVReturnsExcl", ob.GRVReturnsExcl);
                    values.put("GRVReturnsVAT", ob.GRVReturnsVAT);
                    values.put("Tonnage", ob.Tonnage);
                    values.put("TonnageRebExcl", ob.TonnageRebExcl);
                    values.put("TonnageRebIncl", ob.TonnageRebIncl);
                    values.put("AP", ob.AP);
                    values.put("ORDERNO", ob.ORDERNO);
                    values.put("DETAILLINES", ob.DETAILLINES);
                    values.put("WH", ob.WH);
                    values.put("GRVSTATUS", ob.GRVSTATUS);
                    values.put("FreeStockGRV", ob.FreeStockGRV);

                    // One timestamp is used for both columns, so a server update leaves DTO and
                    // SERVER_UPDATE_DTO equal. A local update changes only DTO and keeps the
                    // earlier SERVER_UPDATE_DTO.
                    String dtoNow = GENESIS.DTO.format(new Date());
                    // Server updates also stamp SERVER_UPDATE_DTO.
                    if (serverUpdate) {
                        values.put("SERVER_UPDATE_DTO", dtoNow);
                    }
                    values.put("DTO", dtoNow);

                    // The row is matched on CO, BRANCH, TXTP and GRVNO. RECID is never written, so
                    // an update cannot move a row to a different record id.
                    long rowsAffected = database.update("STKGRVHEAD",
                            values,
                            "CO=" + Utils.QuotedStr(ob.CO) + " AND BRANCH=" + Utils.QuotedStr(ob.Branch) + " AND TXTP=" + Utils.QuotedStr(ob.TXTP)+" AND GRVNO="+Utils.QuotedStr(ob.GRVNO),
                            null);
                    // Returns true only if at least one row matched. A null header, no match, or
                    // any exception all give false.
                    return rowsAffected > 0;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKGRVHEAD failed", e);
        }
        return false;
    }

    /**
     * Maps the current cursor row without moving it. If a read throws, the partly filled object is
     * still returned rather than null.
     */
    private STKGRVHEAD cursorToSTKGRVHEAD(Cursor cursor) {
        STKGRVHEAD ob = new STKGRVHEAD();
        try {
            ob.recID = Utils.getCursorINT(cursor, "RECID");
            ob.CO = Utils.getCursorString(cursor, "CO");
            ob.Branch = Utils.getCursorString(cursor, "BRANCH");
            ob.TXTP = Utils.getCursorString(cursor, "TXTP");
            ob.DocNo = Utils.getCursorString(cursor, "DocNo");
            ob.GRVNO = Utils.getCursorString(cursor, "GRVNO");
            ob.Account = Utils.getCursorString(cursor, "Account");
            ob.SUBAccount = Utils.getCursorString(cursor, "SUBAccount");
            ob.InterCO = Utils.getCursorString(cursor, "InterCO");
            ob.VERSION = Utils.getCursorString(cursor, "VERSION");
            ob.SAPDOCNO = Utils.getCursorString(cursor, "SAPDOCNO");
            ob.Name = Utils.getCursorString(cursor, "Name");
            ob.GRVDATE = Utils.getCursorString(cursor, "GRVDATE");
            ob.DOCDATE = Utils.getCursorString(cursor, "DOCDATE");
            ob.DOCTYPE = Utils.getCursorString(cursor, "DOCTYPE");
            ob.DOCREFERENCE = Utils.getCursorString(cursor, "DOCREFERENCE");
            ob.AUTHUSER = Utils.getCursorString(cursor, "AUTHUSER");
            ob.AUTHDATE = Utils.getCursorString(cursor, "AUTHDATE");
            ob.AUTHTIME = Utils.getCursorString(cursor, "AUTHTIME");
            ob.AUTHMACID = Utils.getCursorString(cursor, "AUTHMACID");
            ob.POSTDATE = Utils.getCursorString(cursor, "POSTDATE");
            ob.DUEDATE = Utils.getCursorString(cursor, "DUEDATE");
            ob.INVDATE = Utils.getCursorString(cursor, "INVDATE");
            ob.DRIVER = Utils.getCursorString(cursor, "DRIVER");
            ob.TRUCKREGNO = Utils.getCursorString(cursor, "TRUCKREGNO");
            ob.CURRENCY = Utils.getCursorString(cursor, "CURRENCY");
            ob.TAXINDICATOR = Utils.getCursorString(cursor, "TAXINDICATOR");
            ob.CREDITORPOST = Utils.getCursorString(cursor, "CREDITORPOST");
            ob.DOCTOTALINCL = Utils.getCursorDouble(cursor, "DOCTOTALINCL");
            ob.DOCTOTALEXCL = Utils.getCursorDouble(cursor, "DOCTOTALEXCL");
            ob.DOCTAX = Utils.getCursorDouble(cursor, "DOCTAX");
            ob.GRVTOTALEXCL = Utils.getCursorDouble(cursor, "GRVTOTALEXCL");
            ob.GRVTOTALINCL = Utils.getCursorDouble(cursor, "GRVTOTALINCL");
            ob.GRVTAX = Utils.getCursorDouble(cursor, "GRVTAX");
            ob.GRVDISCOUNT = Utils.getCursorDouble(cursor, "GRVDISCOUNT");
            ob.RATE = Utils.getCursorDouble(cursor, "RATE");
            ob.INVTOTAL = Utils.getCursorDouble(cursor, "INVTOTAL");
            ob.INVTAX = Utils.getCursorDouble(cursor, "INVTAX");
            ob.GRVTallyExcl = Utils.getCursorDouble(cursor, "GRVTallyExcl");
            ob.GRVTallyIncl = Utils.getCursorDouble(cursor, "GRVTallyIncl");
            ob.GRVReturnsExcl = Utils.getCursorDouble(cursor, "GRVReturnsExcl");
            ob.GRVReturnsVAT = Utils.getCursorDouble(cursor, "GRVReturnsVAT");
            ob.Tonnage = Utils.getCursorDouble(cursor, "Tonnage");
            ob.TonnageRebExcl = Utils.getCursorDouble(cursor, "TonnageRebExcl");
            ob.TonnageRebIncl = Utils.getCursorDouble(cursor, "TonnageRebIncl");
            ob.AP = Utils.getCursorINT(cursor, "AP");
            ob.ORDERNO = Utils.getCursorINT(cursor, "ORDERNO");
            ob.DETAILLINES = Utils.getCursorINT(cursor, "DETAILLINES");
            ob.WH = Utils.getCursorString(cursor, "WH");
            ob.GRVSTATUS = Utils.getCursorString(cursor, "GRVSTATUS");
            ob.FreeStockGRV = Utils.getCursorString(cursor, "FreeStockGRV");
            ob.CREATEUSER = Utils.getCursorString(cursor, "CREATEUSER");
            ob.CREATEDATE = Utils.getCursorString(cursor, "CREATEDATE");
            ob.CREATETIME = Utils.getCursorString(cursor, "CREATETIME");
            ob.CREATEMACID = Utils.getCursorString(cursor, "CREATEMACID");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGRVHEAD failed", e);
        }
        return ob;
    }

    public STKGRVHEAD getSTKGRVHEAD(String CO, String Branch,String TXTP, String GRVNO) {
        STKGRVHEAD ob = null;
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            // If several rows share the key, the lowest RECID wins. Returns null when nothing
            // matches or the query fails.
            try (Cursor cursor = database.query("STKGRVHEAD",
                    null,
                    "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ",
                    new String[]{CO, Branch, TXTP, GRVNO},
                    null,
                    null,
                    " RECID ASC")) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    ob = cursorToSTKGRVHEAD(cursor);
                    cursor.moveToNext();
                }
            }
            return ob;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVHEAD failed", e);
            return ob;
        }
    }
    public STKGRVHEAD getSTKGRVHEAD_DOC(String CO, String Branch,String TXTP, String Account,String DocNo) {
        STKGRVHEAD ob = null;
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            // Same lookup as getSTKGRVHEAD, but by Account and DocNo instead of GRVNO. The first
            // row by RECID is returned, or null.
            try (Cursor cursor = database.query("STKGRVHEAD",
                    null,
                    "CO=? AND BRANCH=? AND TXTP=? AND Account=? AND DocNo=? ",
                    new String[]{CO, Branch, TXTP, Account, DocNo},
                    null,
                    null,
                    " RECID ASC")) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    ob = cursorToSTKGRVHEAD(cursor);
                    cursor.moveToNext();
                }
            }
            return ob;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVHEAD_DOC failed", e);
            return ob;
        }
    }


    /**
     * Wraps a column name in double quotes and doubles any embedded quote, e.g. a"b becomes
     * "a""b", so the filter key stays one identifier.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public List<STKGRVHEAD> searchSTKGRVHEADs(String CO, String Branch,String[] txtps,String[] docStatuses, String searchValue,HashMap<String, String> filterData, int PAGE_NO, int PAGE_SIZE) {
        List<STKGRVHEAD> list = new ArrayList<>();
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            // Paging state is reset first, so a failed or unpaged call leaves the totals at 0
            // rather than values from an earlier search.
            TOTAL_PAGES = 0;
            PAGE_NUM = PAGE_NO;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder txtpsStr = new StringBuilder();
            for (String s : txtps) {
                // StringBuilder.isEmpty is only used from API level 35 (VANILLA_ICE_CREAM) on.
                // Older devices check through toString. Both branches build the same
                // comma-separated list.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!txtpsStr.isEmpty()) {
                        txtpsStr.append(",");
                    }
                }else{
                    if (!txtpsStr.toString().isEmpty()) {
                        txtpsStr.append(",");
                    }
                }
                txtpsStr.append(Utils.QuotedStr(s));
            }

            StringBuilder docStatusesStr = new StringBuilder();
            for (String s : docStatuses) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!docStatusesStr.isEmpty()) {
                        docStatusesStr.append(",");
                    }
                }else{
                    if (!docStatusesStr.toString().isEmpty()) {
                        docStatusesStr.append(",");
                    }
                }
                docStatusesStr.append(Utils.QuotedStr(s));
            }

            StringBuilder TABLE_STR = new StringBuilder();
            TABLE_STR = TABLE_STR.append(" FROM STKGRVHEAD T0  ");

            StringBuilder WHERE_STR = new StringBuilder();
            WHERE_STR=WHERE_STR.append(" WHERE ");
            WHERE_STR.append(" T0.CO=") .append(Utils.QuotedStr(CO)).append("  ");
            WHERE_STR.append(" AND ").append(" T0.BRANCH=") .append(Utils.QuotedStr(Branch)).append("  ");

            // An empty status or type array drops that IN filter, so every status or type matches.
            // A null array throws and the method returns an empty list.
            if(!docStatusesStr.toString().isEmpty()){
                WHERE_STR=WHERE_STR.append(" AND T0.GRVSTATUS IN (")
                        .append(docStatusesStr)
                        .append(") ");
            }
            if(!txtpsStr.toString().isEmpty()){
                WHERE_STR=WHERE_STR.append(" AND T0.TXTP IN (")
                        .append(txtpsStr)
                        .append(") ");
            }
            if(searchValue!=null&&!searchValue.isEmpty()){
                String safe = Utils.escapeSql(searchValue);
                // GRVNO must match the raw search text exactly. The other three columns use fuzzy
                // matching on the escaped text.
                WHERE_STR.append(" AND (T0.GRVNO=").append(Utils.QuotedStr(searchValue));
                WHERE_STR.append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.Account",   safe));
                WHERE_STR.append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.DocNo",   safe));
                WHERE_STR.append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.DOCREFERENCE",   safe));
                WHERE_STR.append(") ");
            }
            // filterData must not be null. Each entry adds an equality test with the key quoted as
            // a column name and the value as a string literal.
            for (Map.Entry<String, String> entry : filterData.entrySet()) {
                WHERE_STR.append(" AND T0.").append(quoteIdentifier(entry.getKey())).append("=") .append(Utils.QuotedStr(entry.getValue()));
            }

            StringBuilder SELECT_STR = new StringBuilder();
            SELECT_STR = SELECT_STR.append(" SELECT T0.* ").append(TABLE_STR).append(WHERE_STR);
            SELECT_STR = SELECT_STR.append(" ORDER BY ")
                    .append("T0.GRVDATE DESC ,T0.GRVNO DESC,T0.DocNo DESC ");

            if (PAGE_SIZE > 0) {
                StringBuilder COUNT_STR = new StringBuilder();
                // The count reuses the same FROM and WHERE text as the select, so TOTAL_RECORDS
                // counts the filtered rows, not the whole table.
                COUNT_STR = COUNT_STR.append(" SELECT COUNT(T0.RECID) AS 'TOT' ").append(" ").append(TABLE_STR).append(WHERE_STR);
                try (Cursor cursor_count = database.rawQuery(COUNT_STR.toString(), null)) {
                    cursor_count.moveToFirst();
                    if (!cursor_count.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor_count, "TOT");
                    }
                }
                // For example, 45 records at page size 20 give ceil(2.25) = 3 pages, and page 3
                // starts at offset 40.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / PAGE_SIZE);
                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;
                // A page number of 0 or less is treated as page 1, so the offset is never
                // negative.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if (PAGE_SIZE > 0) {
                // SQLite LIMIT offset,count, e.g. LIMIT 40,20 for page 3. A page past the last one
                // returns an empty list. With PAGE_SIZE 0 or less, every matching row is returned
                // and the totals stay 0.
                SELECT_STR = SELECT_STR.append(" LIMIT ").append((PAGE_NUM - 1) * PAGE_SIZE).append(",").append(PAGE_SIZE);
            }

            // If reading fails part way, the rows already added are still returned.
            try (Cursor cursor = database.rawQuery(SELECT_STR.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKGRVHEAD obj = cursorToSTKGRVHEAD(cursor);
                    list.add(obj);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "searchSTKGRVHEADs failed", e);
        }
        return list;
    }
}
