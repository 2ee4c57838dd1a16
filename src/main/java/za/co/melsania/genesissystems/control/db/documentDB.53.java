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
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccSubMaster;
import za.co.melsania.genesissystems.model.GLGAccTxans;

/**
 * Data access for the GLGAccMaster, GLGAccSubMaster and GLGAccTxans tables. Each method opens the
 * database itself when needed, so callers do not open it first. Failures are logged and swallowed,
 * and the method returns an empty list, false, 0 or nothing. The only exception is
 * createGLGAccSubMasters, whose open and transaction start are outside any catch.
 */
public class documentDB {
    
    /**
     * Paging results of the last searchGLGAccMasters or searchGLGAccSubMasters call. Both searches
     * share these fields, so read them right after the search they describe.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;
    private SQLiteDatabase database;
    
    public List<GLGAccMaster> searchGLGAccMasters(boolean filterByDate, String co, String branch,
                                                  String dtoFrom, String dtoTo,
                                                  String category, String textSearch,
                                                  int pageNum, int max) {
        
        List<GLGAccMaster> glgaccmasters = new ArrayList();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Reset before querying, so a search that fails midway leaves zero totals rather than
            // the previous search's figures.
            TOTAL_PAGES = 0;
            PAGE_NUM = pageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            
            StringBuilder queryBody = new StringBuilder(" FROM GLGAccMaster T0  ");
            StringBuilder where = new StringBuilder(" WHERE  T0.CO=").append(Utils.QuotedStr(co)).append("  ");
            // With filterByDate, an account is kept only if it has at least one GLGAccTxans row
            // for this branch whose TranDate falls in the optional range.
            if (filterByDate) {
                where.append(" AND  EXISTS(SELECT S0.[GLTrace] FROM GLGAccTxans S0"
                        + " WHERE T0.[CO]=S0.[CO] AND T0.[GLAccNo]=S0.[GLAccNo] AND S0.[SourceBranch]=")
                        .append(Utils.QuotedStr(branch));
                // An empty dtoFrom or dtoTo leaves that side of the range open. A null one throws,
                // which ends in an empty result.
                if (!dtoFrom.isEmpty()) {
                    where.append(" AND  S0.[TranDate]>=").append(Utils.QuotedStr(dtoFrom)).append("  ");
                }
                if (!dtoTo.isEmpty()) {
                    where.append(" AND  S0.[TranDate]<=").append(Utils.QuotedStr(dtoTo)).append("  ");
                }
                where.append(") ");
            }
            if (!category.isEmpty()) {
                where.append(" AND  T0.GLCategory=").append(Utils.QuotedStr(category)).append("  ");
            }
            
            where.append(Utils.buildFuzzyKeywordBlock(textSearch,
                "T0.GLAccNo",
                "T0.Description"));
            
            StringBuilder qb = new StringBuilder(" SELECT T0.* ");
            qb.append(queryBody);
            qb.append(where);
            qb.append(" ORDER BY T0.GLAccNo ASC ,T0.Description ASC,T0.GLCategory ASC ");
            
            if (max > 0) {
                // The count reuses the same FROM and WHERE as the page query without ORDER BY or
                // LIMIT, so TOTAL_RECORDS counts exactly the rows being paged over.
                String countQuery = " SELECT COUNT(T0.RECID) AS 'TOT'  " + queryBody + where;
                try (Cursor d = database.rawQuery(countQuery, null)) {
                    d.moveToFirst();
                    // COUNT always yields one row, so only the first row is read.
                    while (!d.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(d, "TOT");
                        break;
                    }
                }
                // Rounds up so a partial last page counts. For example, 45 records with max 20
                // gives ceil(2.25) = 3 pages, and 0 records gives 0 pages.
                TOTAL_PAGES = (int) (Math.ceil((double) TOTAL_RECORDS / (double) max));
                // PAGE_POS is the zero-based row offset: page 3 with max 20 starts at row 40. A
                // pageNum of 0 or less is clamped to page 1.
                PAGE_POS = (PAGE_NUM - 1) * max;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
            if (max > 0) {
                // The offset uses PAGE_NUM after clamping, so it equals PAGE_POS. A page past
                // TOTAL_PAGES is not clamped and returns an empty list. With max <= 0, every row
                // is returned and the paging fields stay 0.
                qb.append(" LIMIT ").append((PAGE_NUM - 1) * max).append(",").append(max);
            }
            try (Cursor d = database.rawQuery(qb.toString(), null)) {
                d.moveToFirst();
                while (!d.isAfterLast()) {
                    GLGAccMaster e = cursorToGLGAccMaster(d);
                    glgaccmasters.add(e);
                    d.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "searchGLGAccMasters failed", ex);
        }
        return glgaccmasters;
    }

    /**
     * Counts master accounts for one company. A max above 0 adds LIMIT to the single-row COUNT
     * result, so the returned number is still the full count.
     */
    public int Total_GLGAccMasters(int max, String co) {
        int total = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            StringBuilder where = new StringBuilder(" WHERE  ");
            where.append(" T0.CO=").append(Utils.QuotedStr(co)).append("  ");

            StringBuilder qb = new StringBuilder(" SELECT COUNT(T0.RECID)  AS 'TOT' ");
            qb.append(" FROM GLGAccMaster T0  ");
            qb.append(where);
            if (max > 0) {
                qb.append(" LIMIT ").append(max);
            }
            try (Cursor d = database.rawQuery(qb.toString(), null)) {
                d.moveToFirst();
                while (!d.isAfterLast()) {
                    total = Utils.getCursorINT(d, "TOT");
                    break;
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "Total_GLGAccMasters failed", ex);
        }
        return total;
    }

    /**
     * Removes every sub-account of the company in one statement.
     */
    public void clearGLGAccSubMasters(String co) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "CO=?  ";
            database.delete("GLGAccSubMaster", where, new String[]{co});
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "clearGLGAccSubMasters failed", ex);
        }
    }

    public void deleteGLGAccSubMaster(int recid) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "RECID='" + recid + "'";
            database.delete("GLGAccSubMaster", where, null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteGLGAccSubMaster failed", ex);
        }
    }

    /**
     * A sub-account is identified by CO, GLSubAccNo and GLAccNo together. This returns true only
     * if a row with that key exists, and false for null input or on error.
     */
    public boolean checkGLGAccSubMaster(GLGAccSubMaster v) {
        boolean valid = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (v != null) {
                String where = "CO=" + Utils.QuotedStr(v.CO) + " AND GLSubAccNo=" + Utils.QuotedStr(v.GLSubAccNo) + " AND GLAccNo=" + Utils.QuotedStr(v.GLAccNo);
                try (Cursor d = database.query("GLGAccSubMaster", new String[]{"RECID"}, where, null, null, null, null)) {
                    valid = d.moveToFirst();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkGLGAccSubMaster failed", ex);
        }
        return valid;
    }

    /**
     * DTO is always stamped with the current time. SERVER_UPDATE_DTO gets the same value only when
     * initDTO is set. Returns true only when insert yields a row id above 0, since insert returns
     * -1 on failure.
     */
    public boolean createGLGAccSubMaster(GLGAccSubMaster g, boolean initDTO) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (g != null) {
                ContentValues values = new ContentValues();
                values.put("CO", g.CO);
                values.put("GLSubAccNo", g.GLSubAccNo);
                values.put("Description", g.Description);
                values.put("GLAccNo", g.GLAccNo);
                String dto = GENESIS.DTO.format(new Date());
                if (initDTO) {
                    values.put("SERVER_UPDATE_DTO", dto);
                }
                values.put("DTO", dto);
                return database.insert("GLGAccSubMaster", null, values) > 0;
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "createGLGAccSubMaster failed", ex);
        }
        return false;
    }

    /**
     * Inserts all rows in one transaction. A row that fails is logged and skipped while the rest
     * are still committed. SERVER_UPDATE_DTO is never set here.
     */
    public void createGLGAccSubMasters(List<GLGAccSubMaster> tasks) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }

        database.beginTransaction();
        // Computed once, so every row in the batch carries the same DTO.
        String dto = GENESIS.DTO.format(new Date());
        try {
            for (GLGAccSubMaster g : tasks) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", g.CO);
                    values.put("GLSubAccNo", g.GLSubAccNo);
                    values.put("Description", g.Description);
                    values.put("GLAccNo", g.GLAccNo);
                    values.put("DTO", dto);
                    database.insert("GLGAccSubMaster", null, values);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    Log.e("documentDB", "createGLGAccSubMasters failed", ex);
                }
            }

            // Reached even when some inserts failed, because their exceptions are caught per row.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    /**
     * Insert-or-update keyed on CO, GLSubAccNo and GLAccNo. If checkGLGAccSubMaster returns false,
     * including when it fails, an insert is attempted instead of an update.
     */
    public boolean updateGLGAccSubMaster(GLGAccSubMaster g, boolean initDTO) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (g != null) {
                if (!checkGLGAccSubMaster(g)) {
                    return createGLGAccSubMaster(g, initDTO);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", g.CO);
                    values.put("GLSubAccNo", g.GLSubAccNo);
                    values.put("Description", g.Description);
                    values.put("GLAccNo", g.GLAccNo);
                    String dto = GENESIS.DTO.format(new Date());
                    if (initDTO) {
                        values.put("SERVER_UPDATE_DTO", dto);
                    }
                    values.put("DTO", dto);
                    // The WHERE uses the same three key columns as the check, so the key values
                    // written back are unchanged and only Description and the timestamps change.
                    return database.update("GLGAccSubMaster", values, "CO=" + Utils.QuotedStr(g.CO) + " AND GLSubAccNo=" + Utils.QuotedStr(g.GLSubAccNo) + " AND GLAccNo=" + Utils.QuotedStr(g.GLAccNo), null) > 0;
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "updateGLGAccSubMaster failed", ex);
        }
        return false;
    }

    /**
     * On a read error, the partly filled object is still returned rather than null. The DTO column
     * is not mapped.
     */
    private GLGAccSubMaster cursorToGLGAccSubMaster(Cursor cursor) {
        GLGAccSubMaster e = new GLGAccSubMaster();
        try {
            e.recID = Utils.getCursorINT(cursor, "RECID");
            e.CO = Utils.getCursorString(cursor, "CO");
            e.Description = Utils.getCursorString(cursor, "Description");
            e.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
            e.GLSubAccNo = Utils.getCursorINT(cursor, "GLSubAccNo");
            e.SERVER_UPDATE_DTO = Utils.getCursorString(cursor, "SERVER_UPDATE_DTO");
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "cursorToGLGAccSubMaster failed", ex);
        }

        return e;
    }

    /**
     * Sub-accounts of one master account within a company, ordered by Description.
     */
    public List<GLGAccSubMaster> getGLGAccSubMasters(String co, int glaccno) {
        List<GLGAccSubMaster> glaccsubmasters = new ArrayList();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "CO=? AND GLAccNo='" + glaccno + "'   ";
            try (Cursor d = database.query("GLGAccSubMaster", null, where, new String[]{co}, null, null, " Description ASC")) {
                d.moveToFirst();
                while (!d.isAfterLast()) {
                    GLGAccSubMaster e = cursorToGLGAccSubMaster(d);
                    glaccsubmasters.add(e);
                    d.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getGLGAccSubMasters failed", ex);
        }
        return glaccsubmasters;
    }

    public List<GLGAccSubMaster> getGLGAccSubMasters(String co) {
        List<GLGAccSubMaster> glaccsubmasters = new ArrayList();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "CO=? ";
            try (Cursor d = database.query("GLGAccSubMaster", null, where, new String[]{co}, null, null, " Description ASC")) {
                d.moveToFirst();
                while (!d.isAfterLast()) {
                    GLGAccSubMaster e = cursorToGLGAccSubMaster(d);
                    glaccsubmasters.add(e);
                    d.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getGLGAccSubMasters failed", ex);
        }
        return glaccsubmasters;
    }

    /**
     * Paging works as in searchGLGAccMasters and writes the same shared fields. An empty
     * textSearch skips keyword filtering. A null one throws and yields an empty list.
     */
    public List<GLGAccSubMaster> searchGLGAccSubMasters(String co, int glaccno, String textSearch,
                                                        int pageNum, int max) {

        List<GLGAccSubMaster> glgaccsubmasters = new ArrayList();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            TOTAL_PAGES = 0;
            PAGE_NUM = pageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder queryBody = new StringBuilder(" FROM GLGAccSubMaster T0  ");
            StringBuilder where = new StringBuilder(" WHERE  T0.CO=")
                    .append(Utils.QuotedStr(co))
                    .append("   AND  T0.GLAccNo=").append(Utils.QuotedStr(glaccno)).append("  ");

            if (!textSearch.isEmpty()) {
                where.append(Utils.buildFuzzyKeywordBlock(textSearch,
                    "T0.GLSubAccNo","T0.Description"));
            }

            StringBuilder qb = new StringBuilder(" SELECT T0.* ");
            qb.append(queryBody);
            qb.append(where);
            qb.append(" ORDER BY T0.GLAccNo ASC ,T0.GLSubAccNo ASC ,T0.Description ASC");

            if (max > 0) {
                String countQuery = " SELECT COUNT(T0.RECID) AS 'TOT'  " + queryBody + where;
                try (Cursor d = database.rawQuery(countQuery, null)) {
                    d.moveToFirst();
                    while (!d.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(d, "TOT");
                        break;
                    }
                }
                TOTAL_PAGES = (int) (Math.ceil((double) TOTAL_RECORDS / (double) max));
                PAGE_POS = (PAGE_NUM - 1) * max;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }

            }



            if (max > 0) {
                qb.append(" LIMIT ").append((PAGE_NUM - 1) * max).append(",").append(max);
            }

            try (Cursor d = database.rawQuery(qb.toString(), null)) {
                d.moveToFirst();
                while (!d.isAfterLast()) {
                    GLGAccSubMaster e = cursorToGLGAccSubMaster(d);
                    glgaccsubmasters.add(e);
                    d.moveToNext();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "searchGLGAccSubMasters failed", ex);
        }
        return glgaccsubmasters;
    }

    /**
     * Removes every transaction for the company and branch.
     */
    public void clearGLGAccTxans(String co, String sourceBranch) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "CO=?  AND SourceBranch=?";
            database.delete("GLGAccTxans", where, new String[]{co, sourceBranch});
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "clearGLGAccTxans failed", ex);
        }
    }

    /**
     * Purges only rows that already carry a non-empty SERVER_UPDATE_DTO older than now minus days.
     * For example, days = 30 keeps the last 30 days. If IncrementDay returns null, nothing is
     * deleted.
     */
    public void deleteGLGAccTxans_Days(String co, String sourceBranch, int days) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            Date purgeTo = Utils.IncrementDay(new Date(), days * -1);
            if (purgeTo != null) {
                String where = "CO=?  AND SourceBranch=? AND "
                        + " (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '') "
                        + " AND SERVER_UPDATE_DTO<" + Utils.QuotedStr(GENESIS.DTO.format(purgeTo));
                database.delete("GLGAccTxans", where, new String[]{co, sourceBranch});
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteGLGAccTxans_Days failed", ex);
        }
    }

    /**
     * Removes every row with this GLTrace in the company and branch.
     */
    public void deleteGLGAccTxans(String co, String sourceBranch, int glTrace) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "CO=?  AND SourceBranch=? AND "
                    + "  GLTrace=" + Utils.QuotedStr(glTrace);
            database.delete("GLGAccTxans", where, new String[]{co, sourceBranch});
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteGLGAccTxans failed", ex);
        }
    }

    /**
     * Removes rows flagged OldTxan='Y' regardless of date, plus rows with TranDate before
     * purgeDate. The cutoff is formatted with GENESIS.dateFormat, not GENESIS.DTO. A null
     * purgeDate throws, which is logged, and nothing is deleted.
     */
    public void deleteGLGAccTxans_OldTXAN(String co, String sourceBranch, Date purgeDate) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "CO=? AND SourceBranch=? AND "
                    + "(OldTxan='Y' OR TranDate<"
                    + Utils.QuotedStr(GENESIS.dateFormat.format(purgeDate))
                    + ") ";
            database.delete("GLGAccTxans", where, new String[]{co, sourceBranch});
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteGLGAccTxans_OldTXAN failed", ex);
        }
    }

    /**
     * Same purge as the overload above, limited to one GLAccNo.
     */
    public void deleteGLGAccTxans_OldTXAN(String co, String sourceBranch,
                                          int accno, Date purgeDate) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "CO=? AND SourceBranch=? "
                    + " AND GLAccNo='" + accno + "' "
                    + "AND (OldTxan='Y' OR TranDate<"
                    + Utils.QuotedStr(GENESIS.dateFormat.format(purgeDate)) + ")";
            database.delete("GLGAccTxans", where, new String[]{co, sourceBranch});
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteGLGAccTxans_OldTXAN failed", ex);
        }
    }

    public void deleteGLGAccTxans(int recid) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "RECID='" + recid + "'";
            database.delete("GLGAccTxans", where, null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteGLGAccTxans failed", ex);
        }
    }

    /**
     * A transaction counts as present only if all eight listed columns match exactly.
     */
    public boolean checkGLGAccTxans(GLGAccTxans v) {
        boolean valid = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (v != null) {
                String where = "CO=" + Utils.QuotedStr(v.CO) + " AND SourceBranch=" + Utils.QuotedStr(v.SourceBranch) + " AND GLSubAccNo=" + Utils.QuotedStr(v.GLSubAccNo) + " AND GLAccNo=" + Utils.QuotedStr(v.GLAccNo) + " AND GLTrace=" + Utils.QuotedStr(v.GLTrace) + " AND TxTp=" + Utils.QuotedStr(v.TxTp) + " AND DocNo=" + Utils.QuotedStr(v.DocNo) + " AND Account=" + Utils.QuotedStr(v.Account);
                try (Cursor d = database.query("GLGAccTxans", new String[]{"RECID"}, where, null, null, null, null)) {
                    valid = d.moveToFirst();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkGLGAccTxans failed", ex);
        }
        return valid;
    }

    /**
     * Returns true if any transaction in the company and branch already uses this GLTrace.
     */
    public boolean checkGLGAccTxans_CodeExist(String co, String branch, int glTrace) {
        boolean valid = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String where = "CO=? AND SourceBranch=? "
                    + " AND GLTrace='" + glTrace + "' ";
            try (Cursor d = database.query("GLGAccTxans", new String[]{"RECID"}, where, new String[]{co, branch}, null, null, null)) {
                valid = d.moveToFirst();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkGLGAccTxans_CodeExist failed", ex);
        }
        return valid;
    }

}
