package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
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
import za.co.melsania.genesissystems.model.STKSTakeHead;

/**
 * Reads and writes stock take headers (STKSTakeHead) and their count lines (STKSTakeCounts). Every
 * method calls open() on demand and logs exceptions instead of throwing them.
 */
public class documentDB {
    /* I N V E N T O R Y   C o u n t */
    public int TOTAL_RECORDS = 0, TOTAL_PAGES = 0, PAGE_NUM = 0, PAGE_POS = 0;
    private SQLiteDatabase database;

    public void deleteSTKSTakeHead_Days(String txtCO, String txtBRANCH, int Days) {
        try {
            // open() is called when the handle is missing, closed, or locked by the current
            // thread.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder sQuery = new StringBuilder();
            List<String> sQry = new ArrayList<>();
            List<Object[]> sArgs = new ArrayList<>();
            // The cutoff is the current time moved back by Days days; with Days = 30, only headers
            // whose SERVER_UPDATE_DTO is more than 30 days old qualify. Headers with a null or
            // empty SERVER_UPDATE_DTO are never purged here.
            Date rdate = Utils.IncrementDay(new Date(), (Days * -1));
            if (rdate != null) {
                String txtBATCHNO;
                /** Get The IDs For the Selection **/
                try (Cursor cursor = database.query("STKSTakeHead", new String[]{"BatchNo"},
                        "CO=? AND BRANCH=? AND "
                                + "(SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '')" +
                                " AND SERVER_UPDATE_DTO<" + Utils.QuotedStr(GENESIS.DTO.format(rdate))
                        , new String[]{txtCO, txtBRANCH}, null, null, " RECID ASC")) {
                    // Statements are only collected while the cursor is open and are run after it
                    // closes. For each batch the counts are deleted before the header.
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        txtBATCHNO = Utils.getCursorString(cursor, "BatchNo");

                        /* Process Details  */
                        sQuery.append("DELETE FROM STKSTakeCounts WHERE CO=? AND BRANCH=? AND BatchNo=?; ");
                        sQry.add(sQuery.toString());
                        sArgs.add(new Object[]{txtCO, txtBRANCH, txtBATCHNO});
                        sQuery.setLength(0);

                        /* Header   */
                        sQuery.append("DELETE FROM STKSTakeHead WHERE CO=? AND BRANCH=? AND BatchNo=?; ");
                        sQry.add(sQuery.toString());
                        sArgs.add(new Object[]{txtCO, txtBRANCH, txtBATCHNO});
                        sQuery.setLength(0);

                        cursor.moveToNext();
                    }
                }

                if (!sQuery.toString().isEmpty()) {
                    sQry.add(sQuery.toString());
                    sArgs.add(new Object[0]);
                    sQuery.setLength(0);
                }

                database.beginTransaction();
                try {
                    for (int i = 0; i < sQry.size(); i++) {
                        // Each failing statement is logged and skipped, so one failure does not
                        // undo the others, and the transaction is still marked successful.
                        try {
                            database.execSQL(sQry.get(i), sArgs.get(i));
                        } catch (SQLException ex) {
                            ex.fillInStackTrace();
                            Log.e("documentDB", "deleteSTKSTakeHead_Days failed", ex);
                        }
                    }

                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKSTakeHead_Days failed", ex);
        }
    }

    /**
     * Returns true even when no row matched; false only when an exception was logged. Count rows
     * for the batch are not touched here.
     */
    public boolean deleteSTKSTakeHead(String txtCO, String txtBRANCH, long txtBATCHNO) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            (database).delete("STKSTakeHead", "CO=? "
                    + "AND BRANCH=? AND  BatchNo=? ", new String[]{txtCO, txtBRANCH, String.valueOf(txtBATCHNO)});
            return true;

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKSTakeHead failed", ex);
            return false;
        }
    }

    public boolean checkSTKSTakeHead(za.co.melsania.genesissystems.model.STKSTakeHead obj) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (obj != null) {
                try (Cursor cursor = (database).query("STKSTakeHead", new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(obj.CO) + " AND BRANCH=" + Utils.QuotedStr(obj.BRANCH) + " AND  BatchNo=" + Utils.QuotedStr(obj.BatchNo) + "",
                        null, null, null, null)) {
                    // True when at least one header matches CO, BRANCH and BatchNo. Also false for
                    // a null obj or after a logged exception.
                    result = (cursor.moveToFirst());
                }
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkSTKSTakeHead failed", ex);
        }
        return result;

    }

    public boolean checkSTKSTakeHead_CodeExist(String txtCO, String txtBRANCH, long txtBATCHNO) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = (database).query("STKSTakeHead", new String[]{"RECID"},
                    "CO=? AND BRANCH=? AND BatchNo=?",
                    new String[]{txtCO, txtBRANCH, String.valueOf(txtBATCHNO)}, null, null, null)) {
                result = (cursor.moveToFirst());
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkSTKSTakeHead_CodeExist failed", ex);
        }
        return result;

    }

    /**
     * SERVER_UPDATE_DTO is set only for server-created headers. DTO always gets the same timestamp
     * string.
     */
    public boolean createSTKSTakeHead(za.co.melsania.genesissystems.model.STKSTakeHead obj, boolean isserver_created) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (obj != null) {
                ContentValues values = new ContentValues();
                values.put("CO", obj.CO);
                values.put("BRANCH", obj.BRANCH);
                values.put("BatchNo", obj.BatchNo);
                values.put("BatchDate", obj.BatchDate);
                values.put("Details", obj.Details);
                values.put("Status", obj.Status);
                values.put("AP", obj.AP);
                values.put("WH", obj.WH);
                values.put("ExtractMthd", obj.ExtractMthd);
                values.put("ItemCount", obj.ItemCount);
                values.put("StockValue", obj.StockValue);
                values.put("CountValue", obj.CountValue);
                values.put("AdjustValue", obj.AdjustValue);
                values.put("AdjustNo", obj.AdjustNo);
                values.put("DTODate", obj.DTODate);
                values.put("DTOTime", obj.DTOTime);
                values.put("DTOUser", obj.DTOUser);
                values.put("DTOMacID", obj.DTOMacID);
                values.put("CountMthd", obj.CountMthd);
                values.put("RefreshOH", obj.RefreshOH);
                values.put("ExtractSelection", obj.ExtractSelection);
                values.put("ApplyProgress", obj.ApplyProgress);

                String dto = GENESIS.DTO.format(new Date());
                if (isserver_created) {
                    values.put("SERVER_UPDATE_DTO", dto);
                }
                values.put("DTO", dto);

                // insert returns -1 on failure, so only a positive row id counts as success.
                if (database.insert("STKSTakeHead", null, values) > 0) {
                    return true;
                }

            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "createSTKSTakeHead failed", ex);
        }
        return false;
    }

    /**
     * Upsert: when checkSTKSTakeHead finds no row, or fails, the header is inserted instead. When
     * isserver_created is false, an existing SERVER_UPDATE_DTO is left as it is, because the
     * column is not in the update.
     */
    public boolean updateSTKSTakeHead(za.co.melsania.genesissystems.model.STKSTakeHead obj, boolean isserver_created) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            boolean rval = false;
            if (obj != null) {
                if (!checkSTKSTakeHead(obj)) {
                    rval = createSTKSTakeHead(obj, isserver_created);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", obj.CO);
                    values.put("BRANCH", obj.BRANCH);
                    values.put("BatchNo", obj.BatchNo);
                    values.put("BatchDate", obj.BatchDate);
                    values.put("Details", obj.Details);
                    values.put("Status", obj.Status);
                    values.put("AP", obj.AP);
                    values.put("WH", obj.WH);
                    values.put("ExtractMthd", obj.ExtractMthd);
                    values.put("ItemCount", obj.ItemCount);
                    values.put("StockValue", obj.StockValue);
                    values.put("CountValue", obj.CountValue);
                    values.put("AdjustValue", obj.AdjustValue);
                    values.put("AdjustNo", obj.AdjustNo);
                    values.put("DTODate", obj.DTODate);
                    values.put("DTOTime", obj.DTOTime);
                    values.put("DTOUser", obj.DTOUser);
                    values.put("DTOMacID", obj.DTOMacID);
                    values.put("CountMthd", obj.CountMthd);
                    values.put("RefreshOH", obj.RefreshOH);
                    values.put("ExtractSelection", obj.ExtractSelection);
                    values.put("ApplyProgress", obj.ApplyProgress);

                    String dto = GENESIS.DTO.format(new Date());
                    if (isserver_created) {
                        values.put("SERVER_UPDATE_DTO", dto);
                    }
                    values.put("DTO", dto);

                    if (database.update("STKSTakeHead", values, "CO="
                            + Utils.QuotedStr(obj.CO) + " AND BRANCH=" + Utils.QuotedStr(obj.BRANCH) + " AND  BatchNo=" + Utils.QuotedStr(obj.BatchNo) + "", null) > 0) {
                        rval = true;
                    }
                }
            }

            // False for a null obj, for zero rows changed, or when an exception is logged.
            return rval;
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "updateSTKSTakeHead failed", ex);
        }

        return false;
    }

    /**
     * Reads the current cursor row. If a column read throws, the partly filled object is still
     * returned.
     */
    private za.co.melsania.genesissystems.model.STKSTakeHead cursorToSTKSTakeHead(Cursor cursor) {
        za.co.melsania.genesissystems.model.STKSTakeHead obj = new za.co.melsania.genesissystems.model.STKSTakeHead();
        try {

            obj.RecID = Utils.getCursorINT(cursor, "RECID");
            obj.CO = Utils.getCursorString(cursor, "CO");
            obj.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            obj.BatchNo = Utils.getCursorINT(cursor, "BatchNo");
            obj.BatchDate = Utils.getCursorString(cursor, "BatchDate");
            obj.Details = Utils.getCursorString(cursor, "Details");
            obj.Status = Utils.getCursorString(cursor, "Status");
            obj.AP = Utils.getCursorINT(cursor, "AP");
            obj.WH = Utils.getCursorString(cursor, "WH");
            obj.ExtractMthd = Utils.getCursorString(cursor, "ExtractMthd");
            obj.ItemCount = Utils.getCursorINT(cursor, "ItemCount");
            obj.StockValue = Utils.getCursorDouble(cursor, "StockValue");
            obj.CountValue = Utils.getCursorDouble(cursor, "CountValue");
            obj.AdjustValue = Utils.getCursorDouble(cursor, "AdjustValue");
            obj.AdjustNo = Utils.getCursorINT(cursor, "AdjustNo");
            obj.DTODate = Utils.getCursorString(cursor, "DTODate");
            obj.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            obj.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            obj.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            obj.CountMthd = Utils.getCursorString(cursor, "CountMthd");
            obj.RefreshOH = Utils.getCursorString(cursor, "RefreshOH");
            obj.ExtractSelection = Utils.getCursorString(cursor, "ExtractSelection");
            obj.ApplyProgress = Utils.getCursorString(cursor, "ApplyProgress");
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKSTakeHead failed", ex);
        }
        return obj;
    }

    public za.co.melsania.genesissystems.model.STKSTakeHead getSTKSTakeHead(String txtCO, String txtBRANCH, int txtBatchNo) {
        za.co.melsania.genesissystems.model.STKSTakeHead obj = null;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Only the first match by RECID is used; null when there is none or on error.
            try (Cursor cursor = (database).query("STKSTakeHead", null, "CO=? AND BRANCH=? AND BatchNo=? ", new String[]{txtCO, txtBRANCH, String.valueOf(txtBatchNo)}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    obj = cursorToSTKSTakeHead(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeHead failed", ex);
        }
        return obj;
    }

    public List<STKSTakeHead> searchSTKSTakeHeads(String txtCO, String txtBRANCH, String[] txtSTATUSES, String txtSearch, HashMap<String, String> propertyValueHashMap, int txtPageNum, int txtPageSize) {
        List<STKSTakeHead> units = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The strip widths come from entries 76 and 77 of GENESIS.USER_TIL_Param.
            int Strip_Left = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int Strip_Right = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));
            String txtSearch_Strip = "";
            // If stripping throws, txtSearch_Strip stays empty and only the exact BatchNo match is
            // used.
            try {
                txtSearch_Strip = Utils.StripDocNo(txtSearch, Strip_Left, Strip_Right);
            } catch (Exception e) {
                e.fillInStackTrace();
                Log.e("documentDB", "searchSTKSTakeHeads failed", e);
            }

            // These public fields return the paging result to the caller. When txtPageSize is 0 or
            // less they stay 0, except PAGE_NUM, and the full result set is returned.
            TOTAL_PAGES = 0;
            PAGE_NUM = txtPageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder statusQuery = new StringBuilder();
            // An empty status array adds no Status filter. A null array throws, and the method
            // returns an empty list.
            for (String s : txtSTATUSES) {
                // StringBuilder.isEmpty() is only available from API 35, so older devices test the
                // built string instead. Both branches put a comma before every status after the
                // first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!statusQuery.isEmpty()) {
                        statusQuery.append(",");
                    }
                } else {
                    if (!statusQuery.toString().isEmpty()) {
                        statusQuery.append(",");
                    }
                }
                statusQuery.append(Utils.QuotedStr(s));
            }
            StringBuilder sFrom = new StringBuilder();
            sFrom.append(" FROM STKSTakeHead T0  ");
            StringBuilder sWhere = new StringBuilder();
            sWhere.append(" WHERE  T0.CO=").append(Utils.QuotedStr(txtCO)).append("  ");
            sWhere.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(txtBRANCH)).append("  ");
            if (!statusQuery.toString().isEmpty()) {
                sWhere.append(" AND T0.Status IN (").append(statusQuery).append(") ");
            }
            // Matches the raw search text, or the stripped form when it is non-empty.
            if (!(txtSearch == null || txtSearch.isEmpty())) {
                // Single quotes are doubled so the search text stays inside the SQL literal
                sWhere.append(" AND (T0.BatchNo='").append(txtSearch.replace("'", "''")).append("' ");
                if (!txtSearch_Strip.isEmpty()) {
                    sWhere.append(" OR  T0.BatchNo=").append(Utils.QuotedStr(txtSearch_Strip)).append("  ");
                }
                sWhere.append(" ) ");
            }
            // Each map entry adds an AND equality on that column. Keys are quoted as identifiers
            // and values as literals. A null map throws, and the method returns an empty list.
            for (Map.Entry<String, String> entry : propertyValueHashMap.entrySet()) {
                sWhere.append(" AND T0.").append(quoteIdentifier(entry.getKey())).append("=").append(Utils.QuotedStr(entry.getValue()));
            }

            StringBuilder sQuery = new StringBuilder();
            sQuery.append(" SELECT T0.* ").append(sFrom).append(sWhere);
            // Newest batch date first, then highest BatchNo. LIMIT pages are cut from this order.
            sQuery.append(" ORDER BY T0.BatchDate DESC ,T0.BatchNo DESC ");
            if (txtPageSize > 0) {
                StringBuilder sCount = new StringBuilder();
                sCount.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ").append(sFrom).append(sWhere);
                //   Total Pages
                try (Cursor cur = (database).rawQuery(sCount.toString(), null)) {
                    cur.moveToFirst();
                    // Only the first row is read; the loop always exits after one pass.
                    while (!cur.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cur, "TOT");
                        break;
                    }
                }
                // Worked example: 45 records with a page size of 20 give 3 pages; page 2 gives
                // PAGE_POS 20 and LIMIT 20,20.
                TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS / (double) txtPageSize);
                PAGE_POS = ((PAGE_NUM - 1) * txtPageSize);
                // A page number of 0 or less gives a negative offset, so the request is clamped to
                // page 1 at offset 0. The LIMIT below reuses the clamped PAGE_NUM.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
            if (txtPageSize > 0) {
                sQuery.append(" LIMIT ").append(((PAGE_NUM - 1) * txtPageSize)).append(",").append(txtPageSize);
            }
            try (Cursor cursor = (database).rawQuery(sQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    za.co.melsania.genesissystems.model.STKSTakeHead obj = cursorToSTKSTakeHead(cursor);
                    units.add(obj);
                    cursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "searchSTKSTakeHeads failed", ex);
        }
        return units;
    }

    /**
     * Embedded double quotes are doubled inside the quoted name: a"b becomes "a""b".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /**
     * Counts headers for the company and branch, filtered by status when any are given. Returns 0
     * on error.
     */
    public int Total_STKSTakeHeads(int txtLimit, String txtCO, String txtBRANCH, String[] txtSTATUSES) {
        int total = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            StringBuilder statusQuery = new StringBuilder();
            for (String s : txtSTATUSES) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!statusQuery.isEmpty()) {
                        statusQuery.append(",");
                    }
                } else {
                    if (!statusQuery.toString().isEmpty()) {
                        statusQuery.append(",");
                    }
                }
                statusQuery.append(Utils.QuotedStr(s));
            }
            StringBuilder sFrom = new StringBuilder();
            sFrom.append(" FROM STKSTakeHead T0  ");
            StringBuilder sWhere = new StringBuilder();
            sWhere.append(" WHERE  T0.CO=").append(Utils.QuotedStr(txtCO)).append("   ");
            sWhere.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(txtBRANCH)).append("  ");
            if (!statusQuery.toString().isEmpty()) {
                sWhere.append(" AND T0.Status IN (").append(statusQuery).append(") ");
            }
            StringBuilder sQuery = new StringBuilder();
            sQuery.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ").append(sFrom).append(sWhere);
            if (txtLimit > 0) {
                sQuery.append(" LIMIT ").append(txtLimit);
            }
            try (Cursor cur = (database).rawQuery(sQuery.toString(), null)) {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    total = Utils.getCursorINT(cur, "TOT");
                    break;
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "Total_STKSTakeHeads failed", ex);
        }

        return total;
    }

    public void deleteSTKSTakeCounts(int txt_RECID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            (database).delete("STKSTakeCounts", "RECID='" + txt_RECID + "'", null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKSTakeCounts failed", ex);
        }
    }

    public void deleteSTKSTakeCount_Page(String txtCO, String txtBRANCH, int txtBATCHNO, String txtPageNo) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            (database).delete("STKSTakeCounts", "CO=? AND BRANCH=? AND  BatchNo=?"
                    + "  AND  PageNo=? ", new String[]{txtCO, txtBRANCH, String.valueOf(txtBATCHNO), txtPageNo});

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKSTakeCount_Page failed", ex);
        }

    }

    public void deleteSTKSTakeCount(String txtCO, String txtBRANCH, long txtBATCHNO) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            (database).delete("STKSTakeCounts", "CO=? AND BRANCH=? AND  BatchNo=? ", new String[]{txtCO, txtBRANCH, String.valueOf(txtBATCHNO)});
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKSTakeCount failed", ex);
        }

    }

    /**
     * Arguments are bound in placeholder order: txtProductCode matches LinkCode, txtLine matches
     * LineNo and txtLocation matches CountName.
     */
    public void deleteSTKSTakeCount(String txtCO, String txtBRANCH, int txtBatchNo
            , String txtPageNo, int txtLine
            , String txtStockCode, String txtProductCode, String txtLocation) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            (database).delete("STKSTakeCounts", "CO=? AND BRANCH=? AND  BatchNo=?"
                    + "  AND  PageNo=?"
                    + "   AND  StockCode=? AND  LinkCode=?"
                    + " AND LineNo=? AND CountName=? ",
                    new String[]{txtCO, txtBRANCH, String.valueOf(txtBatchNo), txtPageNo,
                            txtStockCode, txtProductCode, String.valueOf(txtLine), txtLocation});
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKSTakeCount failed", ex);
        }
    }

}
