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
import za.co.melsania.genesissystems.model.STKSTakeCounts;

/**
 * Data access for the STKSTakeCounts table. Every public method calls open() first when the handle
 * is null, closed or locked by the current thread. Each one catches every exception and logs it,
 * then returns false, null or an empty list, so callers never see the error itself.
 */
public class documentDB {

    private SQLiteDatabase database;

    public boolean checkSTKSTakeCount(STKSTakeCounts Counts){
        boolean blnMoved = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (Counts != null) {

                // The eight key columns that identify one count line. This clause is repeated in
                // updateSTKSTakeCount, and the two must stay identical or the existence check and
                // the update will disagree on which row is meant.
                String whereclause = "CO=? AND "
                                + "BRANCH=? AND "
                                + "BatchNo=?  AND "
                                + "StockCode=? AND "
                                + "LinkCode=? AND "
                                + "LineNo=? AND "
                                + "PageNo=? AND "
                                + "CounterID=?"
                        ;
                // The order must match the placeholders above. The numeric fields are passed as
                // text. A null CO, BRANCH, StockCode, LinkCode or PageNo makes Android's query
                // reject the bind argument, which lands in the catch, so the method returns false.
                String[] whereArgs = new String[]{
                        Counts.CO,
                        Counts.BRANCH,
                        String.valueOf(Counts.BatchNo),
                        Counts.StockCode,
                        Counts.LinkCode,
                        String.valueOf(Counts.LineNo),
                        Counts.PageNo,
                        String.valueOf(Counts.CounterID)
                };

                // Only RECID is fetched because the row's contents are never read. The cursor is
                // used just to test whether a row exists.
                try (Cursor cursor = database.query("STKSTakeCounts", new String[]{"RECID"}, whereclause, whereArgs, null, null, null)) {

                    // Returns true when at least one row matches; duplicates are not counted.
                    blnMoved = cursor.moveToFirst();
                }
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKSTakeCount failed", e);
        }

        return blnMoved;
    }
    /**
     * Existence check by RECID alone, ignoring every other field of Counts.
     */
    public boolean checkSTKSTakeCount_ID(STKSTakeCounts Counts){
        boolean blnMoved = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (Counts != null) {

                String whereclause =
                        "RECID=?"
                ;

                try (Cursor cursor = database.query("STKSTakeCounts", new String[]{"RECID"}, whereclause, new String[]{String.valueOf(Counts.RecID)}, null, null, null)) {

                    blnMoved = cursor.moveToFirst();
                }
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKSTakeCount_ID failed", e);
        }

        return blnMoved;
    }
    /**
     * Inserts every column except RECID, so the new row gets whatever RECID the table assigns, not
     * Counts.RecID. Returns false for null input or when insert reports -1.
     */
    public boolean createSTKSTakeCounts(STKSTakeCounts Counts) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (Counts != null) {

                ContentValues values = new ContentValues();

                values.put("CO", Counts.CO);
                values.put("BRANCH", Counts.BRANCH);
                values.put("BatchNo", Counts.BatchNo);
                values.put("StockCode", Counts.StockCode);
                values.put("LinkCode", Counts.LinkCode);
                values.put("StockType", Counts.StockType);
                values.put("Units", Counts.Units);
                values.put("CountQty", Counts.CountQty);
                values.put("CountLinkQty", Counts.CountLinkQty);
                values.put("PageNo", Counts.PageNo);
                values.put("LineNo", Counts.LineNo);
                values.put("CountName", Counts.CountName);
                values.put("ScannerFile", Counts.ScannerFile);
                values.put("ScannerDTO", Counts.ScannerDTO);
                values.put("Description1", Counts.Description1);
                values.put("BarCode", Counts.BarCode);
                values.put("PackSize", Counts.PackSize);
                values.put("CostExcl", Counts.CostExcl);
                values.put("CostIncl", Counts.CostIncl);
                values.put("SecondCountQty", Counts.SecondCountQty);
                values.put("SecondCountLinkQty", Counts.SecondCountLinkQty);
                values.put("CounterID", Counts.CounterID);
                values.put("SizeCode", Counts.SizeCode);
                // DTO is always the time of this write. The caller's own date fields such as
                // ScannerDTO are stored as given.
                values.put("DTO", GENESIS.DTO.format(new Date()));

                long inserted = database.insert("STKSTakeCounts", null, values);

                // insert returns the new row id, or -1 on failure, so only a positive id counts as
                // success.
                if (inserted > 0) {
                    return true;
                }
            }
        }
        catch(Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKSTakeCounts failed", e);
        }
        return false;
    }
    /**
     * Upsert keyed on the same eight columns as checkSTKSTakeCount. The check and the update are
     * two separate statements with no transaction around them.
     */
    public boolean updateSTKSTakeCount(STKSTakeCounts Counts) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (Counts != null) {

                // no matching row yet: insert instead of update
                if(!checkSTKSTakeCount( Counts))
                {
                    // No row has this key, so the whole object is inserted and that result is
                    // returned as is.
                    return createSTKSTakeCounts(Counts);
                }

                ContentValues values = new ContentValues();

                // The key columns are written back with the values they were matched on. They stay
                // unchanged, but they must still be in the map for the row to keep them.
                values.put("CO", Counts.CO);
                values.put("BRANCH", Counts.BRANCH);
                values.put("BatchNo", Counts.BatchNo);
                values.put("StockCode", Counts.StockCode);
                values.put("LinkCode", Counts.LinkCode);
                values.put("StockType", Counts.StockType);
                values.put("Units", Counts.Units);
                values.put("CountQty", Counts.CountQty);
                values.put("CountLinkQty", Counts.CountLinkQty);
                values.put("PageNo", Counts.PageNo);
                values.put("LineNo", Counts.LineNo);
                values.put("CountName", Counts.CountName);
                values.put("ScannerFile", Counts.ScannerFile);
                values.put("ScannerDTO", Counts.ScannerDTO);
                values.put("Description1", Counts.Description1);
                values.put("BarCode", Counts.BarCode);
                values.put("PackSize", Counts.PackSize);
                values.put("CostExcl", Counts.CostExcl);
                values.put("CostIncl", Counts.CostIncl);
                values.put("SecondCountQty", Counts.SecondCountQty);
                values.put("SecondCountLinkQty", Counts.SecondCountLinkQty);
                values.put("CounterID", Counts.CounterID);
                values.put("SizeCode", Counts.SizeCode);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                String whereClause = "CO=? AND "
                        + "BRANCH=? AND "
                        + "BatchNo=?  AND "
                        + "StockCode=? AND "
                        + "LinkCode=? AND "
                        + "LineNo=? AND "
                        + "PageNo=? AND "
                        + "CounterID=?"
                        ;
                String[] whereArgs = new String[]{
                        Counts.CO,
                        Counts.BRANCH,
                        String.valueOf(Counts.BatchNo),
                        Counts.StockCode,
                        Counts.LinkCode,
                        String.valueOf(Counts.LineNo),
                        Counts.PageNo,
                        String.valueOf(Counts.CounterID)
                };

                // update returns the number of rows changed. If several rows share the key, all of
                // them are overwritten with the same values.
                long result = database.update("STKSTakeCounts", values, whereClause, whereArgs);
                if (result > 0) {

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKSTakeCount failed", e);

        }

        return false;
    }
    /**
     * Upsert keyed on RECID only.
     */
    public boolean updateSTKSTakeCount_ID(STKSTakeCounts Counts) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (Counts != null) {

                // no row with this RECID yet: insert instead of update
                if(!checkSTKSTakeCount_ID( Counts))
                {
                    // The fallback insert does not reuse Counts.RecID, so a second call with the
                    // same object again finds no row by that id and inserts again.
                    return createSTKSTakeCounts(Counts);
                }

                ContentValues values = new ContentValues();

                values.put("CO", Counts.CO);
                values.put("BRANCH", Counts.BRANCH);
                values.put("BatchNo", Counts.BatchNo);
                values.put("StockCode", Counts.StockCode);
                values.put("LinkCode", Counts.LinkCode);
                values.put("StockType", Counts.StockType);
                values.put("Units", Counts.Units);
                values.put("CountQty", Counts.CountQty);
                values.put("CountLinkQty", Counts.CountLinkQty);
                values.put("PageNo", Counts.PageNo);
                values.put("LineNo", Counts.LineNo);
                values.put("CountName", Counts.CountName);
                values.put("ScannerFile", Counts.ScannerFile);
                values.put("ScannerDTO", Counts.ScannerDTO);
                values.put("Description1", Counts.Description1);
                values.put("BarCode", Counts.BarCode);
                values.put("PackSize", Counts.PackSize);
                values.put("CostExcl", Counts.CostExcl);
                values.put("CostIncl", Counts.CostIncl);
                values.put("SecondCountQty", Counts.SecondCountQty);
                values.put("SecondCountLinkQty", Counts.SecondCountLinkQty);
                values.put("CounterID", Counts.CounterID);
                values.put("SizeCode", Counts.SizeCode);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                String whereClause =
                          "RECID=?";


                long result = database.update("STKSTakeCounts", values, whereClause, new String[]{String.valueOf(Counts.RecID)});
                if (result > 0) {

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKSTakeCount_ID failed", e);

        }

        return false;
    }
    /**
     * Moves every line of one batch page to newPageNo, refreshing DTO on each one. It does not
     * look at rows already on newPageNo, so the two pages' lines end up mixed. Returns false when
     * no line was on PageNo, and also when any argument is null.
     */
    public boolean updateSTKSTakeCount_Page(String CO, String BRANCH, int BatchNo,String PageNo,String  newPageNo) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            {

                ContentValues values = new ContentValues();

                values.put("PageNo", newPageNo);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                String whereClause = "CO=? AND "
                        + "BRANCH=? AND "
                        + "BatchNo=?  AND "
                        + "PageNo=?"
                        ;

                long result = database.update("STKSTakeCounts", values, whereClause,
                        new String[]{CO, BRANCH, String.valueOf(BatchNo), PageNo});
                if (result > 0) {

                    return true;
                }
            }
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKSTakeCount_Page failed", e);

        }

        return false;
    }
    /**
     * Maps the cursor's current row without moving it. If a read throws, the fields set before the
     * failure keep their values and the rest stay at their defaults, and the object is still
     * returned.
     */
    private STKSTakeCounts cursorToSTKSTakeCounts(Cursor cursor) {

        STKSTakeCounts Counts = new STKSTakeCounts();
        try {
            Counts.RecID = Utils.getCursorINT(cursor, "RECID");
            Counts.CO = Utils.getCursorString(cursor, "CO");
            Counts.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            Counts.BatchNo = Utils.getCursorINT(cursor, "BatchNo");
            Counts.StockCode = Utils.getCursorString(cursor, "StockCode");
            Counts.LinkCode = Utils.getCursorString(cursor, "LinkCode");
            Counts.StockType = Utils.getCursorString(cursor, "StockType");
            Counts.Units = Utils.getCursorINT(cursor, "Units");
            Counts.CountQty = Utils.getCursorDouble(cursor, "CountQty");
            Counts.CountLinkQty = Utils.getCursorDouble(cursor, "CountLinkQty");
            Counts.PageNo = Utils.getCursorString(cursor, "PageNo");
            Counts.LineNo = Utils.getCursorINT(cursor, "LineNo");
            Counts.CountName = Utils.getCursorString(cursor, "CountName");
            Counts.ScannerFile = Utils.getCursorString(cursor, "ScannerFile");
            Counts.ScannerDTO = Utils.getCursorString(cursor, "ScannerDTO");
            Counts.Description1 = Utils.getCursorString(cursor, "Description1");
            Counts.BarCode = Utils.getCursorString(cursor, "BarCode");
            Counts.PackSize = Utils.getCursorString(cursor, "PackSize");
            Counts.CostExcl = Utils.getCursorDouble(cursor, "CostExcl");
            Counts.CostIncl = Utils.getCursorDouble(cursor, "CostIncl");
            Counts.SecondCountQty = Utils.getCursorDouble(cursor, "SecondCountQty");
            Counts.SecondCountLinkQty = Utils.getCursorDouble(cursor, "SecondCountLinkQty");
            Counts.CounterID = Utils.getCursorINT(cursor, "CounterID");
            Counts.SizeCode = Utils.getCursorString(cursor, "SizeCode");
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKSTakeCounts failed", e);
        }
        return Counts;
    }
    /**
     * Returns the lowest-RECID row for this key, or null when none matches or the query fails.
     * LineNo, CounterID and CountName are not part of this match.
     */
    public STKSTakeCounts getSTKSTakeCount(String CO, String Branch, int BatchNo,String PageNo,String  StockCode,String  LinkCode) {

        STKSTakeCounts Counts = null;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }


            try (Cursor cursor = database.query("STKSTakeCounts",
                    null,
                    "CO=? AND "
                            + "BRANCH=? AND "
                            +" "+"BatchNo"+ "=? "
                            + " AND "+" "+"PageNo"+ "=? "
                            + "  AND  "+"StockCode"+ "=?"
                            + " AND  "+"LinkCode"+ "=?"
                    , new String[]{CO, Branch, String.valueOf(BatchNo), PageNo, StockCode, LinkCode}, null, null, " RECID ASC")) {
                // On an empty cursor, isAfterLast is true even after moveToFirst, so nothing is
                // mapped and null is returned.
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    Counts = cursorToSTKSTakeCounts(cursor);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeCount failed", e);
        }
        return Counts;
    }
    /**
     * Like the shorter overload, but CountName must also match. A null CountName fails the query
     * and gives null.
     */
    public STKSTakeCounts getSTKSTakeCount(String CO, String BRANCH, int BatchNo,String PageNo, int LineNo, String  StockCode, String  LinkCode, String  CountName) {

        STKSTakeCounts Counts = null;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

                // Closed in finally rather than with try-with-resources, because the cursor is
                // assigned in one of two branches.
                Cursor cursor = null;
                try {
                    // LineNo only narrows the match when one is given
                    if (LineNo > 0) {
                        cursor = database.query("STKSTakeCounts",
                                null,
                                "CO=? AND "
                                        + "BRANCH=? AND "
                                        + " " + "BatchNo" + "=? "
                                        + " AND " + " " + "PageNo" + "=? "
                                        + "  AND  " + "StockCode" + "=?"
                                        + " AND  " + "LinkCode" + "=?"
                                        + " AND " + "LineNo" + "=? AND " + "CountName" + "=? "
                                , new String[]{CO, BRANCH, String.valueOf(BatchNo), PageNo, StockCode, LinkCode, String.valueOf(LineNo), CountName}, null, null, " RECID ASC");
                    } else {
                        cursor = database.query("STKSTakeCounts",
                                null,
                                "CO=? AND "
                                        + "BRANCH=? AND "
                                        + " " + "BatchNo" + "=? "
                                        + " AND " + " " + "PageNo" + "=? "
                                        + "  AND  " + "StockCode" + "=?"
                                        + " AND  " + "LinkCode" + "=?"
                                        + " AND "+ "CountName" + "=? "
                                , new String[]{CO, BRANCH, String.valueOf(BatchNo), PageNo, StockCode, LinkCode, CountName}, null, null, " RECID ASC");
                    }

                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        Counts = cursorToSTKSTakeCounts(cursor);
                        cursor.moveToNext();
                    }
                }
                finally {
                    if (cursor != null) {

                        cursor.close();
                    }
                }

        }
        catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeCount failed", e);
        }
        return Counts;
    }
    /**
     * All lines of a batch across every page, ordered by RECID. Returns an empty list when none
     * match or on error.
     */
    public List<STKSTakeCounts> getSTKSTakeCountss(String CO, String Branch, int BatchNo) {

        List<STKSTakeCounts> STKSTakeCountss = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("STKSTakeCounts",
                    null,
                    "CO=? AND "
                            + "BRANCH=? AND "
                            + " " + "BatchNo" + "=? "
                            + " "
                    , new String[]{CO, Branch, String.valueOf(BatchNo)}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKSTakeCounts STKSTakeCounts = cursorToSTKSTakeCounts(cursor);
                    STKSTakeCountss.add(STKSTakeCounts);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeCountss failed", e);
        }
        return STKSTakeCountss;

    }
    /**
     * One page's lines ordered by LineNo, with RECID breaking ties between equal line numbers.
     */
    public List<STKSTakeCounts> getSTKSTakeCounts_Page(String CO, String BRANCH, int BatchNo, String pageNo) {

        List<STKSTakeCounts> STKSTakeCountss = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("STKSTakeCounts",
                    null,
                    "CO=? AND "
                            + "BRANCH=? AND "
                            + " " + "BatchNo" + "=? "
                            + " AND " + " " + "PageNo" + "=? "
                    , new String[]{CO, BRANCH, String.valueOf(BatchNo), pageNo}, null, null, " LineNo ASC, RECID ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKSTakeCounts STKSTakeCounts = cursorToSTKSTakeCounts(cursor);
                    STKSTakeCountss.add(STKSTakeCounts);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeCounts_Page failed", e);
        }
        return STKSTakeCountss;

    }
    /**
     * A single direction applies to both LineNo and RECID, so equal line numbers keep the same
     * relative order as the main sort.
     */
    public List<STKSTakeCounts> getSTKSTakeCounts_PageSort(String CO, String BRANCH, int BatchNo, String pageNo,String sortorder) {

        List<STKSTakeCounts> STKSTakeCountss = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The ORDER BY text is built only from the two fixed words sortDirection returns,
            // never from sortorder itself.
            try (Cursor cursor = database.query("STKSTakeCounts",
                    null,
                    "CO=? AND "
                            + "BRANCH=? AND "
                            + " " + "BatchNo" + "=? "
                            + " AND " + " " + "PageNo" + "=? "
                    , new String[]{CO, BRANCH, String.valueOf(BatchNo), pageNo}, null, null, " LineNo " + sortDirection(sortorder) + ", RECID " + sortDirection(sortorder))) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKSTakeCounts STKSTakeCounts = cursorToSTKSTakeCounts(cursor);
                    STKSTakeCountss.add(STKSTakeCounts);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeCounts_PageSort failed", e);
        }
        return STKSTakeCountss;

    }
    /**
     * Sorts by ScannerDTO first, then LineNo, then RECID, all in the same direction.
     */
    public List<STKSTakeCounts> getSTKSTakeCounts_PageSortScanner(String CO, String BRANCH, int BatchNo, String pageNo,String sortorder) {

        List<STKSTakeCounts> STKSTakeCountss = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = database.query("STKSTakeCounts",
                    null,
                    "CO=? AND "
                            + "BRANCH=? AND "
                            + " " + "BatchNo" + "=? "
                            + " AND " + " " + "PageNo" + "=? "
                    , new String[]{CO, BRANCH, String.valueOf(BatchNo), pageNo}, null, null, "ScannerDTO " + sortDirection(sortorder) + ", LineNo " + sortDirection(sortorder) + ", RECID " + sortDirection(sortorder))) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKSTakeCounts STKSTakeCounts = cursorToSTKSTakeCounts(cursor);
                    STKSTakeCountss.add(STKSTakeCounts);
                    cursor.moveToNext();
                }
            }
        }
        catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeCounts_PageSortScanner failed", e);
        }
        return STKSTakeCountss;
    }
    /**
     * Anything other than DESC means ASC. For example, " desc " gives "DESC", while null, "" or
     * "descending" give "ASC".
     */
    private static String sortDirection(String sortorder) {
        return sortorder != null && sortorder.trim().equalsIgnoreCase("DESC") ? "DESC" : "ASC";
    }
}
