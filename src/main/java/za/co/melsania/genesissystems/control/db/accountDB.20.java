package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.VIPCategory;

/**
 * Data access for the VIPCategory and POSVIPProgress tables. The public paging fields are shared
 * by both search methods, so they always describe whichever search ran last.
 */
public class accountDB {

    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;

    private SQLiteDatabase database;

    // ===========================================================
   // (2) POS VIP Category
   // ===========================================================

    // 2.1 check POS VIP Category
    public boolean checkVIPCategory(String pCO, String pVIPCatCode) {
        boolean found = false;

        try {
            // Every method runs this check first, so callers need not open the database. open() is
            // called when there is no database, when it is closed, or when the current thread
            // holds its lock.
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            String whereClause = "CO=? AND VIPCatCode=?  ";
            // String.valueOf on a null argument yields the text "null". A null code therefore
            // matches only a stored "null" string, never a NULL column.
            String[] whereArgs = {String.valueOf(pCO), String.valueOf(pVIPCatCode)};

            try (Cursor cursor = database.query("VIPCategory",
                    new String[]{"RECID"},
                    whereClause, whereArgs, null, null, null)) {
                // moveToFirst is true when at least one row matches. Only RECID is fetched because
                // existence is all that is needed.
                found = cursor.moveToFirst();
            }

            return found;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkVIPCategory failed", e);
            return found;
        }
    }

    // 2.1 check POS VIP Category
    public boolean checkVIPCategory(VIPCategory pVIPCategory) {
        boolean found = false;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pVIPCategory != null) {
                String whereClause = "CO=? "
                        + "AND VIPCatCode=? ";
                String[] whereArgs = {String.valueOf(pVIPCategory.CO), String.valueOf(pVIPCategory.VIPCatCode)};

                try (Cursor cursor = database.query("VIPCategory",
                        new String[]{"RECID"},
                        whereClause, whereArgs, null, null, null)) {
                    found = cursor.moveToFirst();
                }
            }

            return found;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkVIPCategory failed", e);
            return found;
        }
    }

    // 2.2 create new POS VIP Category
    public boolean createVIPCategory(VIPCategory pVIPCategory) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pVIPCategory != null) {
                ContentValues values = new ContentValues();
                values.put("CO", pVIPCategory.CO);
                values.put("Description", pVIPCategory.Description);
                values.put("VIPCatCode", pVIPCategory.VIPCatCode);
                values.put("DTODate", pVIPCategory.DTODate);
                values.put("DTOTime", pVIPCategory.DTOTime);
                values.put("DTOUser", pVIPCategory.DTOUser);
                values.put("DTOMacID", pVIPCategory.DTOMacID);

                // insert returns the new row id, or -1 on failure, so a value above zero means one
                // row was added.
                return database.insert("VIPCategory", null, values) > 0;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "createVIPCategory failed", e);
        }
        // Reached for a null argument or after any exception.
        return false;
    }

    // 2.2 update POS VIP Category, creating it when it does not exist
    public boolean updateVIPCategory(VIPCategory pVIPCategory) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pVIPCategory != null) {
                // Existence is keyed on CO plus VIPCatCode. A failed check reads as absent, so the
                // row is inserted instead of updated.
                if (!checkVIPCategory(pVIPCategory)) {
                    return createVIPCategory(pVIPCategory);
                } else {
                    // Every column is rewritten, including CO and VIPCatCode, which keep the same
                    // values they were matched on.
                    ContentValues values = new ContentValues();
                    values.put("CO", pVIPCategory.CO);
                    values.put("Description", pVIPCategory.Description);
                    values.put("VIPCatCode", pVIPCategory.VIPCatCode);
                    values.put("DTODate", pVIPCategory.DTODate);
                    values.put("DTOTime", pVIPCategory.DTOTime);
                    values.put("DTOUser", pVIPCategory.DTOUser);
                    values.put("DTOMacID", pVIPCategory.DTOMacID);

                    String whereClause = "CO=? "
                            + "AND VIPCatCode=? ";
                    String[] whereArgs = {String.valueOf(pVIPCategory.CO), String.valueOf(pVIPCategory.VIPCatCode)};

                    // True when at least one row with this CO and VIPCatCode was changed.
                    return database.update("VIPCategory", values, whereClause, whereArgs) > 0;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "updateVIPCategory failed", e);
        }
        return false;
    }

    // 2.3 cursor to VIPCategory
    private VIPCategory cursorToVIPCategory(Cursor pCursor) {
        // If reading fails, the object is returned with only the fields set before the failure;
        // the rest keep their defaults.
        VIPCategory objVIPCategory = new VIPCategory();

        try {
            objVIPCategory.RecID = Utils.getCursorINT(pCursor, "RECID");
            objVIPCategory.CO = Utils.getCursorString(pCursor, "CO");
            objVIPCategory.VIPCatCode = Utils.getCursorString(pCursor, "VIPCatCode");
            objVIPCategory.Description = Utils.getCursorString(pCursor, "Description");
            objVIPCategory.DTODate = Utils.getCursorString(pCursor, "DTODate");
            objVIPCategory.DTOTime = Utils.getCursorString(pCursor, "DTOTime");
            objVIPCategory.DTOUser = Utils.getCursorString(pCursor, "DTOUser");
            objVIPCategory.DTOMacID = Utils.getCursorString(pCursor, "DTOMacID");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToVIPCategory failed", e);
        }
        return objVIPCategory;
    }

    // 2.4 getVIPCategory
    public VIPCategory getVIPCategory(String pCO, String pVIPCatCode) {
        VIPCategory objVIPCategory = null;

        // A null or empty code returns null without touching the database.
        if (pVIPCatCode != null) {
            if (!pVIPCatCode.isEmpty()) {
                try {
                    if (database == null || !database.isOpen() ||
                            database.isDbLockedByCurrentThread()) open();

                    String SQL_WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(pCO) + "   "
                            + "AND  (T0.VIPCatCode=" + Utils.QuotedStr(pVIPCatCode) + " )";

                    String SQL = " SELECT T0.*  FROM VIPCategory T0  " + SQL_WHERE
                            + " ORDER BY T0.VIPCatCode ASC ,T0.Description ASC ";

                    try (Cursor cursor = database.rawQuery(SQL, null)) {
                        // Only the first row is read. The ORDER BY decides which row that is when
                        // several share the CO and code.
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            objVIPCategory = cursorToVIPCategory(cursor);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("accountDB", "getVIPCategory failed", e);
                }
            }
        }
        return objVIPCategory;
    }

    // 2.5 search VIPCategory
    public List<VIPCategory> searchVIPCategory(String pCO, String pSearch, final int palPageNumber, int pLimit) {
        List<VIPCategory> listdata = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // These fields are reset on every call. With pLimit 0 or below, TOTAL_PAGES, PAGE_POS
            // and TOTAL_RECORDS stay 0, while PAGE_NUM keeps the value passed in.
            TOTAL_PAGES = 0;
            PAGE_NUM = palPageNumber;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder SQL_FROM = new StringBuilder(" FROM VIPCategory T0  ");

            StringBuilder SQL_WHERE = new StringBuilder(" WHERE  T0.CO=" + Utils.QuotedStr(pCO) + "  ");
            // A null pSearch throws here. The catch logs it and the method returns an empty list.
            if (!pSearch.isEmpty()) {
                SQL_WHERE.append(Utils.buildFuzzyKeywordBlock(pSearch, "T0.VIPCatCode", "T0.Description"));
            }

            StringBuilder SQL = new StringBuilder(" SELECT T0.* ");
            SQL.append(SQL_FROM).append(SQL_WHERE);
            SQL.append(" ORDER BY T0.VIPCatCode ASC ,T0.Description ASC ");

            if (pLimit > 0) {
                // The count reuses SQL_FROM and SQL_WHERE, so TOTAL_RECORDS covers the same
                // filtered rows that the page query reads.
                String SQL_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT'  " + SQL_FROM + SQL_WHERE;
                try (Cursor cursor = database.rawQuery(SQL_COUNT, null)) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                // The page count rounds up. For example, 45 records at pLimit 20 give ceil(2.25) =
                // 3 pages, and 0 records give 0 pages.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) pLimit);

                // Page 3 at limit 20 gives PAGE_POS 40. A page number of 0 or below gives a
                // negative offset, so it is reset to page 1 at offset 0. A page past TOTAL_PAGES
                // is kept as passed, and the LIMIT then returns no rows.
                PAGE_POS = (PAGE_NUM - 1) * pLimit;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if (pLimit > 0) {
                // The offset is worked out from PAGE_NUM after the reset above, so it matches
                // PAGE_POS. With pLimit 0 or below no LIMIT is added, and every matching row is
                // returned.
                SQL.append(" LIMIT ").append((PAGE_NUM - 1) * pLimit).append(",").append(pLimit);
            }

            try (Cursor cursor = database.rawQuery(SQL.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listdata.add(cursorToVIPCategory(cursor));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "searchVIPCategory failed", e);
        }
        return listdata;
    }

    // 2.5 Total POS VIP Category
    public int Total_VIPCategory(int pLimit, String pCO) {
        int miTotal = 0;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            String SQL_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM VIPCategory T0   WHERE  T0.CO="
                    + Utils.QuotedStr(pCO) + "  ";

            if (pLimit > 0) SQL_COUNT = SQL_COUNT + " LIMIT " + pLimit;

            try (Cursor cursor = database.rawQuery(SQL_COUNT, null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    miTotal = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "Total_VIPCategory failed", e);
        }
        return miTotal;
    }

    // 2.1 delete old POS VIP Progress
    public void deletePOSVIPProgress() {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // Deletes every row in the table, for all companies.
            database.delete("POSVIPProgress", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deletePOSVIPProgress failed", e);
        }
    }

    // 2.1 delete old POS VIP Progress by RECID
    public void deletePOSVIPProgress(int pRecID) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();
            // Removes only the row with this RECID.
            String whereClause =  "RECID='" + pRecID+ "'";

            database.delete("POSVIPProgress", whereClause, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deletePOSVIPProgress failed", e);
        }
    }

    // 2.1 delete old POS VIP Progress
    public void deletePOSVIPProgress(String pCO, String pCode) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // Removes every row with this CO and Code.
            database.delete("POSVIPProgress", "CO=? AND Code=?  ",
                    new String[]{String.valueOf(pCO), String.valueOf(pCode)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deletePOSVIPProgress failed", e);
        }
    }

    // 2.1 check VIP Progress
    public boolean checkPOSVIPProgress(String pCO, String pCode) {
        boolean found = false;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            String whereClause = "CO=? AND Code=?  ";
            String[] whereArgs = {String.valueOf(pCO), String.valueOf(pCode)};

            try (Cursor cursor = database.query("POSVIPProgress",
                    new String[]{"RECID"},
                    whereClause, whereArgs, null, null, null)) {
                found = cursor.moveToFirst();
            }

            return found;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkPOSVIPProgress failed", e);
            // Any failure is reported as not found, the same as a missing row.
            return found;
        }
    }

    // 2.1 check VIP Progress
    public boolean checkPOSVIPProgress(POSVIPProgress pPOSVIPProgress) {
        boolean found = false;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pPOSVIPProgress != null) {
                String whereClause = "CO=? "
                        + "AND Code=? ";
                String[] whereArgs = {String.valueOf(pPOSVIPProgress.CO), String.valueOf(pPOSVIPProgress.Code)};

                try (Cursor cursor = database.query("POSVIPProgress",
                        new String[]{"RECID"},
                        whereClause, whereArgs, null, null, null)) {
                    found = cursor.moveToFirst();
                }
            }

            return found;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkPOSVIPProgress failed", e);
            return found;
        }
    }

    // 2.2 create new POS VIP Progress
    public boolean createPOSVIPProgress(POSVIPProgress pPOSVIPProgress) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pPOSVIPProgress != null) {
                ContentValues values = new ContentValues();
                values.put("CO", pPOSVIPProgress.CO);
                values.put("Description", pPOSVIPProgress.Description);
                values.put("Code", pPOSVIPProgress.Code);
                values.put("SeqNo", pPOSVIPProgress.SeqNo);
                values.put("Level", pPOSVIPProgress.Level);
                values.put("MaxLevel", pPOSVIPProgress.MaxLevel);
                values.put("DTODate", pPOSVIPProgress.DTODate);
                values.put("DTOTime", pPOSVIPProgress.DTOTime);
                values.put("DTOUser", pPOSVIPProgress.DTOUser);
                values.put("DTOMacID", pPOSVIPProgress.DTOMacID);

                // A value above zero means a row id came back, so one row was added.
                return database.insert("POSVIPProgress", null, values) > 0;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "createPOSVIPProgress failed", e);
        }
        return false;
    }

    // 2.2 update POS VIP Progress, creating it when it does not exist
    public boolean updatePOSVIPProgress(POSVIPProgress pPOSVIPProgress) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pPOSVIPProgress != null) {
                // Existence is keyed on CO plus Code. A failed check reads as absent, so the row
                // is inserted instead of updated.
                if (!checkPOSVIPProgress(pPOSVIPProgress)) {
                    return createPOSVIPProgress(pPOSVIPProgress);
                } else {
                    // Every column is rewritten, including CO and Code, with the values they were
                    // matched on.
                    ContentValues values = new ContentValues();
                    values.put("CO", pPOSVIPProgress.CO);
                    values.put("Description", pPOSVIPProgress.Description);
                    values.put("Code", pPOSVIPProgress.Code);
                    values.put("SeqNo", pPOSVIPProgress.SeqNo);
                    values.put("Level", pPOSVIPProgress.Level);
                    values.put("MaxLevel", pPOSVIPProgress.MaxLevel);
                    values.put("DTODate", pPOSVIPProgress.DTODate);
                    values.put("DTOTime", pPOSVIPProgress.DTOTime);
                    values.put("DTOUser", pPOSVIPProgress.DTOUser);
                    values.put("DTOMacID", pPOSVIPProgress.DTOMacID);

                    String whereClause = "CO=? "
                            + "AND Code=? ";
                    String[] whereArgs = {String.valueOf(pPOSVIPProgress.CO), String.valueOf(pPOSVIPProgress.Code)};

                    // True when at least one row with this CO and Code was changed.
                    return database.update("POSVIPProgress", values, whereClause, whereArgs) > 0;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "updatePOSVIPProgress failed", e);
        }
        return false;
    }

    // 2.3 cursor to POSVIPProgress
    private POSVIPProgress cursorToPOSVIPProgress(Cursor pCursor) {
        // If reading fails, the object is returned with only the fields set before the failure.
        POSVIPProgress objPOSVIPProgress = new POSVIPProgress();

        try {
            objPOSVIPProgress.RecID = Utils.getCursorINT(pCursor, "RECID");
            objPOSVIPProgress.CO = Utils.getCursorString(pCursor, "CO");
            objPOSVIPProgress.Code = Utils.getCursorString(pCursor, "Code");
            objPOSVIPProgress.Description = Utils.getCursorString(pCursor, "Description");
            objPOSVIPProgress.SeqNo = Utils.getCursorINT(pCursor, "SeqNo");
            objPOSVIPProgress.Level = Utils.getCursorINT(pCursor, "Level");
            objPOSVIPProgress.MaxLevel = Utils.getCursorINT(pCursor, "MaxLevel");
            objPOSVIPProgress.DTODate = Utils.getCursorString(pCursor, "DTODate");
            objPOSVIPProgress.DTOTime = Utils.getCursorString(pCursor, "DTOTime");
            objPOSVIPProgress.DTOUser = Utils.getCursorString(pCursor, "DTOUser");
            objPOSVIPProgress.DTOMacID = Utils.getCursorString(pCursor, "DTOMacID");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToPOSVIPProgress failed", e);
        }
        return objPOSVIPProgress;
    }

    // 2.4 getPOSVIPProgress
    public POSVIPProgress getPOSVIPProgress(String pCO, String pCode) {
        POSVIPProgress objPOSVIPProgress = null;

        // A null or empty code returns null without touching the database.
        if (pCode != null) {
            if (!pCode.isEmpty()) {
                try {
                    if (database == null || !database.isOpen() ||
                            database.isDbLockedByCurrentThread()) open();

                    String SQL_WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(pCO) + "   "
                            + "AND  (T0.Code=" + Utils.QuotedStr(pCode) + " )";

                    String SQL = " SELECT T0.*  FROM POSVIPProgress T0  " + SQL_WHERE
                            + " ORDER BY T0.SeqNo ASC ,T0.Code ASC ,T0.Description ASC ";

                    try (Cursor cursor = database.rawQuery(SQL, null)) {
                        // Only the first row is read. SeqNo comes first in the ordering, so the
                        // lowest SeqNo wins when several rows share the CO and code.
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            objPOSVIPProgress = cursorToPOSVIPProgress(cursor);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("accountDB", "getPOSVIPProgress failed", e);
                }
            }
        }
        return objPOSVIPProgress;
    }

    // 2.5 search POSVIPProgress
    public List<POSVIPProgress> searchPOSVIPProgress(String pCO, String pSearch, final int palPageNumber, int pLimit) {
        List<POSVIPProgress> listdata = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // These fields are reset on every call and shared with searchVIPCategory, so they
            // describe only the latest search.
            TOTAL_PAGES = 0;
            PAGE_NUM = palPageNumber;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder SQL_FROM = new StringBuilder(" FROM POSVIPProgress T0  ");

            StringBuilder SQL_WHERE = new StringBuilder(" WHERE  T0.CO=" + Utils.QuotedStr(pCO) + "  ");
            // A null pSearch throws here. The catch logs it and an empty list is returned.
            if (!pSearch.isEmpty()) {
                SQL_WHERE.append(Utils.buildFuzzyKeywordBlock(pSearch, "T0.Code", "T0.Description"));
            }

            StringBuilder SQL = new StringBuilder(" SELECT T0.* ");
            SQL.append(SQL_FROM).append(SQL_WHERE);
            SQL.append(" ORDER BY T0.SeqNo ASC ,T0.Code ASC ,T0.Description ASC ");

            if (pLimit > 0) {
                // Same FROM and WHERE as the page query, so the total matches the filtered rows.
                String SQL_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT'  " + SQL_FROM + SQL_WHERE;
                try (Cursor cursor = database.rawQuery(SQL_COUNT, null)) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                // 45 records at pLimit 20 give 3 pages; 0 records give 0 pages.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) pLimit);

                // A page number of 0 or below is reset to page 1 at offset 0. A page past
                // TOTAL_PAGES yields an empty list.
                PAGE_POS = (PAGE_NUM - 1) * pLimit;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if (pLimit > 0) {
                // The offset follows PAGE_NUM after the reset, so page 0 and page 1 read the same
                // rows.
                SQL.append(" LIMIT ").append((PAGE_NUM - 1) * pLimit).append(",").append(pLimit);
            }

            try (Cursor cursor = database.rawQuery(SQL.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listdata.add(cursorToPOSVIPProgress(cursor));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "searchPOSVIPProgress failed", e);
        }
        return listdata;
    }

    // 2.5 Total POSVIPProgress
    public int Total_VIPProgress(int pLimit, String pCO) {
        int miTotal = 0;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            String SQL_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM POSVIPProgress T0   WHERE  T0.CO="  + Utils.QuotedStr(pCO) + "  ";

            if (pLimit > 0) SQL_COUNT = SQL_COUNT + " LIMIT " + pLimit;

            try (Cursor cursor = database.rawQuery(SQL_COUNT, null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    miTotal = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "Total_VIPProgress failed", e);
        }
        return miTotal;
    }

    public void deletePOSVIPProgressSub() {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // Deletes every row in the table, for all companies.
            database.delete("POSVIPProgressSub", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deletePOSVIPProgressSub failed", e);
        }
    }

}
