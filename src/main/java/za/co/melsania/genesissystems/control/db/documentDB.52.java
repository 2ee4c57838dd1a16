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
import za.co.melsania.genesissystems.model.GLGAccCategory;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccMasterSum;

/**
 * All methods except createGLGAccMasters catch and log their own errors. They then return an empty
 * list, false, 0 or null instead of throwing.
 */
public class documentDB {

    private SQLiteDatabase database;

    /**
     * These four fields are set only by searchGLGAccCategories and describe its last call. They
     * are shared by every caller of this instance.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;


    /**
     * If a column read throws, the partly filled object is still returned and added by the caller.
     */
    private GLGAccCategory cursorToGLGAccCategories(Cursor cursor) {
        GLGAccCategory ltVar = new GLGAccCategory();
        try {

            ltVar.recID = Utils.getCursorINT(cursor, "RECID");
            ltVar.CO = Utils.getCursorString(cursor, "CO");
            ltVar.AccType = Utils.getCursorString(cursor, "AccType");
            ltVar.GLCategory = Utils.getCursorString(cursor, "GLCategory");
            ltVar.Description = Utils.getCursorString(cursor, "Description");
            ltVar.DisplaySeq = Utils.getCursorINT(cursor, "DisplaySeq");
            ltVar.FromAccount = Utils.getCursorINT(cursor, "FromAccount");
            ltVar.ToAccount = Utils.getCursorINT(cursor, "ToAccount");
            ltVar.SERVER_UPDATE_DTO = Utils.getCursorString(cursor, "SERVER_UPDATE_DTO");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToGLGAccCategories failed", e);
        }
        return ltVar;
    }

    public List<GLGAccCategory> getGLGAccCategories(String CO, String AccType) {
        List<GLGAccCategory> lt = new ArrayList<GLGAccCategory>();
        try {
            // open() is called again when the handle is missing, closed, or locked by the current
            // thread. Every method repeats this check before touching the database.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // String.valueOf turns a null argument into the text "null". It is bound as that text,
            // not as SQL NULL.
            try (Cursor cursor = database.query("GLGAccCategory", null, "CO=? AND AccType=?  ", new String[]{String.valueOf(CO), String.valueOf(AccType)}, null, null, " DisplaySeq ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GLGAccCategory ltVar = cursorToGLGAccCategories(cursor);
                    lt.add(ltVar);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getGLGAccCategories failed", e);
        }

        return lt;
    }

    public List<GLGAccCategory> getGLGAccCategories(String CO) {
        List<GLGAccCategory> lt = new ArrayList<GLGAccCategory>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("GLGAccCategory", null, "CO=? ", new String[]{String.valueOf(CO)}, null, null, " DisplaySeq ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GLGAccCategory ltVar = cursorToGLGAccCategories(cursor);
                    lt.add(ltVar);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getGLGAccCategories failed", e);
        }

        return lt;
    }

    public List<GLGAccCategory> searchGLGAccCategories(String CO, String keyword, int page, int limit) {


        List<GLGAccCategory> lt = new ArrayList<GLGAccCategory>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // These paging fields are reset before any query runs. If the count fails they read 0
            // rather than keeping the last search's values.
            TOTAL_PAGES = 0;
            PAGE_NUM = page;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder sqlwhere = new StringBuilder();
            sqlwhere.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO)).append("  ");
            sqlwhere.append(Utils.buildFuzzyKeywordBlock(keyword,
                    "T0.GLCategory", "T0.Description"));
            StringBuilder sqlStr;
            sqlStr = new StringBuilder();
            sqlStr.append(" SELECT T0.*  FROM GLGAccCategory T0  ");
            sqlStr.append(sqlwhere);
            sqlStr.append(" ORDER BY T0.DisplaySeq ASC ,T0.GLCategory ASC,T0.Description ASC ");
            String sqlStrCount = null;
            // When limit is 0 or below, the count query is skipped and the whole result is
            // returned with no LIMIT. TOTAL_RECORDS, TOTAL_PAGES and PAGE_POS then stay 0.
            if (limit > 0) {
                sqlStrCount = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM GLGAccCategory T0  " +
                        sqlwhere;
                try (Cursor rows = database.rawQuery(sqlStrCount, null)) {
                    rows.moveToFirst();
                    while (!rows.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(rows, "TOT");
                        break;
                    }
                }
                // Example: 23 matching rows with limit 10 give TOTAL_PAGES 3, and page 3 gives
                // PAGE_POS 20, so the last page holds rows 21 to 23. The division is done in
                // double so that a partial last page still counts as a page.
                TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS / (double) limit);
                PAGE_POS = (PAGE_NUM - 1) * limit;
                // A page of 0 or below would give a negative offset. Such a page is clamped to
                // page 1 at offset 0, and PAGE_NUM is rewritten so callers see the page that was
                // actually returned.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }

            }
            if (limit > 0) {
                // The LIMIT is built from PAGE_NUM after the clamp, so it always uses the same
                // offset as PAGE_POS. In SQLite, "LIMIT a,b" means skip a rows and return b rows.
                sqlStr.append(" LIMIT ").append((PAGE_NUM - 1) * limit).append(",").append(limit);
            }
            try (Cursor cursor = database.rawQuery(sqlStr.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GLGAccCategory ltVar = cursorToGLGAccCategories(cursor);
                    lt.add(ltVar);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "searchGLGAccCategories failed", e);
        }

        return lt;
    }


    public int Total_GLGAccCategories(int limit, String CO) {
        int total = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String sqlStr = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM GLGAccCategory T0 " +
                    "  WHERE  T0.CO=" + Utils.QuotedStr(CO) + "  ";
            // COUNT produces a single row, so this LIMIT does not reduce the total that comes
            // back.
            if (limit > 0) {
                sqlStr = sqlStr + " LIMIT " + limit;
            }
            try (Cursor cursor = database.rawQuery(sqlStr, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    total = Utils.getCursorINT(cursor, "TOT");
                    break;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "Total_GLGAccCategories failed", e);
        }
        return total;
    }

    public void clearGLGAccMasters(String CO) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This removes every account row for the company in one statement.
            database.delete("GLGAccMaster", "CO=?  ", new String[]{String.valueOf(CO)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearGLGAccMasters failed", e);
        }
    }

    public void deleteGLGAccMaster(int RECID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("GLGAccMaster", "RECID='" + RECID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteGLGAccMaster failed", e);
        }
    }

    public boolean checkGLGAccMaster(GLGAccMaster ltVar) {

        boolean bol = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (ltVar != null) {
                // A row exists when CO, AccType, GLCategory and GLAccNo all match. A null argument
                // or a query error gives false.
                try (Cursor cursor = database.query("GLGAccMaster", new String[]{"RECID"}, "CO=" + Utils.QuotedStr(ltVar.CO) + " AND AccType=" + Utils.QuotedStr(ltVar.AccType) + " AND GLCategory=" + Utils.QuotedStr(ltVar.GLCategory) + " AND GLAccNo=" + Utils.QuotedStr(ltVar.GLAccNo), null, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        bol = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkGLGAccMaster failed", e);
        }
        return bol;
    }

    public boolean createGLGAccMaster(GLGAccMaster ltVar, boolean isServerUpdate) {
        boolean bol = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (ltVar != null) {
                ContentValues values = new ContentValues();
                values.put("CO", ltVar.CO);
                values.put("AccType", ltVar.AccType);
                values.put("GLCategory", ltVar.GLCategory);
                values.put("Description", ltVar.Description);
                values.put("GLAccNo", ltVar.GLAccNo);
                values.put("AllowJnls", ltVar.AllowJnls);
                values.put("AllowVAT", ltVar.AllowVAT);
                values.put("VATCode", ltVar.VATCode);
                values.put("ControlAcc", ltVar.ControlAcc);
                values.put("GroupDescription", ltVar.GroupDescription);
                String dTO = GENESIS.DTO.format(new Date());
                // DTO is always stamped, but SERVER_UPDATE_DTO is stamped only for server-driven
                // writes. Both get the same time string.
                if (isServerUpdate) {
                    values.put("SERVER_UPDATE_DTO", dTO);
                }
                values.put("DTO", dTO);
                long isVal = database.insert("GLGAccMaster", null, values);
                // insert returns -1 on failure and the new row id otherwise, so a positive value
                // means a row was written.
                if (isVal > 0) {
                    bol = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createGLGAccMaster failed", e);
        }
        return bol;
    }

    /**
     * Unlike the other methods, exceptions from open(), beginTransaction() or a null list reach
     * the caller. This batch path never sets SERVER_UPDATE_DTO.
     */
    public void createGLGAccMasters(List<GLGAccMaster> lt) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        database.beginTransaction();
        // One timestamp is shared by every row in the batch.
        String dTO = GENESIS.DTO.format(new Date());
        try {
            for (GLGAccMaster ltVar : lt) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", ltVar.CO);
                    values.put("AccType", ltVar.AccType);
                    values.put("GLCategory", ltVar.GLCategory);
                    values.put("Description", ltVar.Description);
                    values.put("GLAccNo", ltVar.GLAccNo);
                    values.put("AllowJnls", ltVar.AllowJnls);
                    values.put("AllowVAT", ltVar.AllowVAT);
                    values.put("VATCode", ltVar.VATCode);
                    values.put("ControlAcc", ltVar.ControlAcc);
                    values.put("GroupDescription", ltVar.GroupDescription);
                    values.put("DTO", dTO);
                    database.insert("GLGAccMaster", null, values);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createGLGAccMasters failed", e);
                }
            }
            // This commits even when some rows failed. Each insert failure is only logged, so the
            // rows that succeeded are kept.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public boolean updateGLGAccMaster(GLGAccMaster ltVar, boolean isServerUpdate) {
        boolean bol = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (ltVar != null) {
                // This acts as an upsert: when no row matches the four-column key, the call
                // becomes an insert with the same isServerUpdate flag.
                if (!checkGLGAccMaster(ltVar)) {
                    return (createGLGAccMaster(ltVar, isServerUpdate));
                }
                ContentValues values = new ContentValues();
                values.put("CO", ltVar.CO);
                values.put("AccType", ltVar.AccType);
                values.put("GLCategory", ltVar.GLCategory);
                values.put("Description", ltVar.Description);
                values.put("GLAccNo", ltVar.GLAccNo);
                values.put("AllowJnls", ltVar.AllowJnls);
                values.put("AllowVAT", ltVar.AllowVAT);
                values.put("VATCode", ltVar.VATCode);
                values.put("ControlAcc", ltVar.ControlAcc);
                values.put("GroupDescription", ltVar.GroupDescription);
                String dTO = GENESIS.DTO.format(new Date());
                if (isServerUpdate) {
                    values.put("SERVER_UPDATE_DTO", dTO);
                }
                values.put("DTO", dTO);
                // The WHERE clause matches the same key as checkGLGAccMaster. It returns true only
                // if at least one row changed.
                long isVal = database.update("GLGAccMaster", values, "CO=" + Utils.QuotedStr(ltVar.CO) + " AND AccType=" + Utils.QuotedStr(ltVar.AccType) + " AND GLCategory=" + Utils.QuotedStr(ltVar.GLCategory) + " AND GLAccNo=" + Utils.QuotedStr(ltVar.GLAccNo), null);
                if (isVal > 0) {
                    bol = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateGLGAccMaster failed", e);
        }
        return bol;
    }

    /**
     * If a column read throws, the partly filled object is still returned and added by the caller.
     */
    private GLGAccMaster cursorToGLGAccMaster(Cursor cursor) {
        GLGAccMaster ltVar = new GLGAccMaster();
        try {

            ltVar.recID = Utils.getCursorINT(cursor, "RECID");
            ltVar.CO = Utils.getCursorString(cursor, "CO");
            ltVar.AccType = Utils.getCursorString(cursor, "AccType");
            ltVar.GLCategory = Utils.getCursorString(cursor, "GLCategory");
            ltVar.Description = Utils.getCursorString(cursor, "Description");
            ltVar.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
            ltVar.AllowJnls = Utils.getCursorString(cursor, "AllowJnls");
            ltVar.AllowVAT = Utils.getCursorString(cursor, "AllowVAT");
            ltVar.VATCode = Utils.getCursorString(cursor, "VATCode");
            ltVar.ControlAcc = Utils.getCursorString(cursor, "ControlAcc");
            ltVar.GroupDescription = Utils.getCursorString(cursor, "GroupDescription");
            ltVar.SERVER_UPDATE_DTO = Utils.getCursorString(cursor, "SERVER_UPDATE_DTO");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToGLGAccMaster failed", e);
        }
        return ltVar;
    }

    /**
     * TOTAL is read from the computed column of topGLGAccMasters. RECID and the other fields come
     * from GLGAccMaster.
     */
    private GLGAccMasterSum cursorToGLGAccMasterSum(Cursor cursor) {
        GLGAccMasterSum ltVar = new GLGAccMasterSum();
        try {

            ltVar.recID = Utils.getCursorINT(cursor, "RECID");
            ltVar.CO = Utils.getCursorString(cursor, "CO");
            ltVar.AccType = Utils.getCursorString(cursor, "AccType");
            ltVar.GLCategory = Utils.getCursorString(cursor, "GLCategory");
            ltVar.Description = Utils.getCursorString(cursor, "Description");
            ltVar.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
            ltVar.TOTAL = Utils.getCursorDouble(cursor, "TOTAL");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToGLGAccMasterSum failed", e);
        }
        return ltVar;
    }

    public List<GLGAccMaster> getGLGAccMasters(String CO, String AccType, String GLCategory) {
        List<GLGAccMaster> lt = new ArrayList<GLGAccMaster>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("GLGAccMaster", null, "CO=? AND AccType=?  AND GLCategory=?  ", new String[]{String.valueOf(CO), String.valueOf(AccType), String.valueOf(GLCategory)}, null, null, " Description ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GLGAccMaster ltVar = cursorToGLGAccMaster(cursor);
                    lt.add(ltVar);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getGLGAccMasters failed", e);
        }

        return lt;
    }

    public GLGAccMaster getGLGAccMaster(String CO, int GLAccNo) {
        GLGAccMaster ltVar = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Only the first match in Description order is returned. The result is null when
            // nothing matches or the query fails.
            try (Cursor cursor = database.query("GLGAccMaster", null, "CO=? AND GLAccNo='" + GLAccNo + "'   ", new String[]{String.valueOf(CO)}, null, null, " Description ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    ltVar = cursorToGLGAccMaster(cursor);
                    cursor.moveToNext();
                    break;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getGLGAccMaster failed", e);
        }

        return ltVar;
    }

    public List<GLGAccMaster> getGLGAccMasters(String CO, int GLAccNo) {
        List<GLGAccMaster> lt = new ArrayList<GLGAccMaster>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("GLGAccMaster", null, "CO=? AND GLAccNo='" + GLAccNo + "'   ", new String[]{String.valueOf(CO)}, null, null, " Description ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GLGAccMaster ltVar = cursorToGLGAccMaster(cursor);
                    lt.add(ltVar);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getGLGAccMasters failed", e);
        }

        return lt;
    }

    public List<GLGAccMaster> getGLGAccMasters(String CO) {
        List<GLGAccMaster> lt = new ArrayList<GLGAccMaster>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("GLGAccMaster", null, "CO=? ", new String[]{String.valueOf(CO)}, null, null, " Description ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GLGAccMaster ltVar = cursorToGLGAccMaster(cursor);
                    lt.add(ltVar);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getGLGAccMasters failed", e);
        }

        return lt;
    }

    public List<GLGAccMasterSum> topGLGAccMasters(String CO, String SourceBranch, String keyword, String ToDate) {
        List<GLGAccMasterSum> lt = new ArrayList<GLGAccMasterSum>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // open() may leave the handle unusable. In that case the method returns an empty list
            // instead of querying.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                return lt;
            }

            // A setting that yields 0 or below falls back to 10 rows.
            int limit = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 933));
            if (limit <= 0) {
                limit = 10;
            }
            GENESIS.dateFormat.format(new Date());
            StringBuilder sqlwhere = new StringBuilder();
            sqlwhere.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO)).append("  ");
            // An account appears only if it has at least one transaction for this company and
            // branch. That also keeps the TOTAL subquery from being NULL.
            sqlwhere.append(" AND  EXISTS(");
            sqlwhere.append("SELECT 1 FROM GLGAccTxans S0 ");
            sqlwhere.append(" WHERE S0.CO=T0.CO AND S0.SourceBranch=").append(Utils.QuotedStr(SourceBranch));
            sqlwhere.append(" AND S0.GLAccNo=T0.GLAccNo ");
            // ToDate must not be null, and an empty string skips the date filter. The date only
            // decides which accounts qualify, since TOTAL and the ordering sum every transaction
            // for the branch whatever its date. TranDate must equal ToDate exactly as text, with
            // single quotes doubled.
            if (!ToDate.isEmpty()) {
                sqlwhere.append(" AND S0.TranDate='").append(ToDate.replace("'", "''")).append("' ");
            }

            sqlwhere.append(" ) ");

            sqlwhere.append(Utils.buildFuzzyKeywordBlock(keyword,
                    "T0.GLCategory", "T0.GLAccNo", "T0.Description"));


            StringBuilder sqlStr = new StringBuilder();
            sqlStr.append(" SELECT T0.RECID,T0.CO,T0.AccType,T0.GLCategory,T0.Description,T0.GLAccNo ");
            // This is a signed net per account: rows with DrCr 'D' add their Amount and every
            // other row subtracts it. Example: a debit of 100 and a credit of 30 give TOTAL 70.
            sqlStr.append(",(SELECT SUM(CASE WHEN S0.DrCr='").append("D").append("' THEN S0.Amount ELSE S0.Amount*-1 END) FROM GLGAccTxans S0 ");
            sqlStr.append(" WHERE S0.CO=T0.CO AND S0.SourceBranch=").append(Utils.QuotedStr(SourceBranch));
            sqlStr.append(" AND S0.GLAccNo=T0.GLAccNo ").append(") AS [TOTAL] ");

            sqlStr.append(" FROM GLGAccMaster T0 ");
            // The sort repeats the TOTAL expression, so the largest net debit comes first. The two
            // copies must be changed together.
            sqlStr.append(" ").append(sqlwhere).append(" ORDER BY ").append("(SELECT SUM(CASE WHEN S0.DrCr='").append("D").append("' THEN S0.Amount ELSE S0.Amount*-1 END) FROM GLGAccTxans S0 ");
            sqlStr.append(" WHERE S0.CO=T0.CO AND S0.SourceBranch=").append(Utils.QuotedStr(SourceBranch));
            sqlStr.append(" AND S0.GLAccNo=T0.GLAccNo ").append(") DESC ");
            sqlStr.append(" LIMIT ").append(limit);

            try (Cursor cursor = database.rawQuery(sqlStr.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GLGAccMasterSum ltVar = cursorToGLGAccMasterSum(cursor);
                    lt.add(ltVar);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[topGLGAccMasters]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();

        }
        return lt;
    }


}
