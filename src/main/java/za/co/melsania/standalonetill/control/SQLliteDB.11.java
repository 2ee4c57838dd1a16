package za.co.melsania.standalonetill.control;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.TrolleyItemSubs;

/**
 * Reads and writes the my_trolley and my_trolley_sub tables. Public methods open the database on
 * demand, log exceptions instead of throwing, and fall back to an empty list, 0, or an error code
 * pair.
 */
public class SQLliteDB {
    private SQLiteDatabase database;

    public List<TrolleyItem> getTrolleyItems(String sortOrder, boolean hideZeros) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            // The handle is reopened when it is missing, closed, or locked by this thread;
            // otherwise the existing one is reused. The same check starts every method here.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String _Where = null;
            // sortOrder is appended straight into ORDER BY, so it must be a valid direction such
            // as ASC or DESC, or empty.
            String _OrderBy = "_qty DESC, _recid " + sortOrder;
            if (hideZeros) {
                _Where = "_LineTotal>0";
                // Hiding zero-value lines also drops the _qty DESC key, leaving _recid as the only
                // sort.
                _OrderBy = "_recid " + sortOrder;
            }
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, _Where, null, null, null, _OrderBy)) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    trolleyItems.add(trolleyItem);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItems;
    }

    public List<TrolleyItem> getTrolleyItems(String sortOrder) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Only lines with a positive _LineTotal are returned, ordered by line number and then
            // record id, both in the same direction.
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, "_LineTotal>0", null, null, null, "COLUMN_LINENO " + sortOrder + ", _recid " + sortOrder)) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    trolleyItems.add(trolleyItem);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItems;
    }

    public List<TrolleyItem> getTrolleyItemsDTO(String sortOrder, boolean hideZeros) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String _Where = null;
            // Without hideZeros, rows group by COLUMN_DTO first; with it, the DTO grouping is lost
            // and only _recid orders the list.
            String _OrderBy = "COLUMN_DTO " + sortOrder + ", _qty DESC, _recid " + sortOrder;
            if (hideZeros) {
                _Where = "_LineTotal>0";
                _OrderBy = "_recid " + sortOrder;
            }
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, _Where, null, null, null, _OrderBy)) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    trolleyItems.add(trolleyItem);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItems;
    }

    public List<TrolleyItem> getTrolleyItems_VAS() {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Rows with a NULL _pin are excluded as well as empty ones, because NULL<>'' is not
            // true in SQL.
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, "_pin<>''", null, null, null, "_recid")) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    trolleyItems.add(trolleyItem);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItems;
    }

    public List<TrolleyItem> getVariantTrolleyItems(String productCode) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // NULL _PriceChange rows are also excluded, since NULL<>'Y' is not true.
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, "_Variant=? AND _PriceChange<>'Y'"
                    , new String[]{productCode}, null, null, "_qty DESC")) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    trolleyItems.add(trolleyItem);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItems;
    }

    public List<TrolleyItem> getVariantTrolleyItems(String productCode, String serverCheckCode) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // NULL values in _PriceChange or _EDITABLE fail these comparisons, so such rows are
            // never returned; only 'Y' or an empty string counts as editable.
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, "_Variant=? AND _PriceChange<>? AND (_EDITABLE='Y' OR _EDITABLE='')"
                    , new String[]{productCode, serverCheckCode}, null, null, "_qty DESC")) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    trolleyItems.add(trolleyItem);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItems;
    }

    /**
     * Totals the quantity across the same rows that getVariantTrolleyItems(productCode,
     * serverCheckCode) returns.
     */
    public int getVariantTrolleyItems_Quantity(String productCode, String serverCheckCode) {
        int totalQty = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, "_Variant=? AND _PriceChange<>? AND (_EDITABLE='Y' OR _EDITABLE='')"
                    , new String[]{productCode, serverCheckCode}, null, null, "_qty DESC")) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    // Each row is rounded before summing, so two rows of 1.5 give 2 + 2 = 4 rather
                    // than 3; with no matching rows or on any error the total stays 0.
                    totalQty += (int) Math.round(trolleyItem.Quantity);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }

        return totalQty;
    }

    public List<TrolleyItem> getNormalItems() {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, "_EDITABLE='Y' OR _EDITABLE=''", null, null, null, "_qty DESC")) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    trolleyItems.add(trolleyItem);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItems;
    }

    public List<TrolleyItem> getNormalItems(String stockCode, String linkCode) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, "_stockcode=? AND _linkcode=? AND (_EDITABLE='Y' OR _EDITABLE='')"
                    , new String[]{stockCode, linkCode}, null, null, "_qty DESC")) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    trolleyItems.add(trolleyItem);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItems;
    }

    public int getMaxLineNO() {
        int _TOT = 0;
        Cursor cursor;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // MAX always yields one row, even on an empty table, where the value is NULL; _TOT
            // stays 0 only if the query fails.
            String query = "SELECT MAX(T0.COLUMN_LINENO) AS 'TOT' FROM my_trolley T0";
            // Assigning cursor in the resource declaration lets try-with-resources close it once
            // the read is done.
            try (Cursor ignored = cursor = ensureDatabase().rawQuery(query, null)) {
                if (cursor.moveToFirst()) {
                    _TOT = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            Log.e("SQLDB", String.valueOf(e.getMessage()));
        }
        return _TOT;
    }

    public double getComboQuantity(String _PROMONO) {
        double ret = 0.00;
        Cursor cursor;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // SUM returns one row with NULL when no COMBO line matches the promo number.
            try (Cursor c = ensureDatabase().query(
                    "my_trolley",
                    new String[]{"SUM(_qty) AS _QTYMAX"},
                    "_PROMONO=? AND _promoCode='COMBO'",
                    new String[]{_PROMONO},
                    null, null, null)) {
                cursor = c;
                if (cursor.moveToFirst()) {
                    ret = Utils.getCursorDouble(cursor, "_QTYMAX");
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return ret;
    }

    public void clearTrolleySub() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Removes every sub-line in the table, whatever trolley line it belongs to.
            database.delete("my_trolley_sub", null, null);
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
    }

    public void deleteTrolleySubs(int Item_RecID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A non-positive id deletes nothing, so sub-lines are never removed by a default or
            // unsaved record id.
            if (Item_RecID > 0) {
                ensureDatabase().delete("my_trolley_sub", "COLUMN_TrolleyID=?", new String[]{String.valueOf(Item_RecID)});
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
    }

    public void deleteTrolleySubs_UUID(String ParentUUID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Deletes every sub-line sharing the parent UUID, whatever its TrolleyID.
            database.delete("my_trolley_sub", "COLUMN_PARENT_UUID=?", new String[]{ParentUUID});
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
    }
    //endregion

    //region [ ... Trolley Item Sub ... ]

    private SparseArray<String> checkTrolleyItemSub(TrolleyItemSubs trolleyItemSubs) {
        // Looks up a sub-line by stock code, link code, split code and TrolleyID. Index 0 holds
        // the code ("0" found, "1" not found, E-0004 null input, E-0006 exception) and index 1
        // holds a message.
        SparseArray<String> returnResult = new SparseArray<>();
        try {
            //Check Input Integrity
            if (trolleyItemSubs != null) {
                // Get Check Existing Item Criteria ...
                String _WhereClause = "_stockcode=? AND _linkcode=? AND _SplitCode=? AND COLUMN_TrolleyID=?";
                String[] _WhereArgs = new String[]{trolleyItemSubs.STOCKCODE, trolleyItemSubs.LINKCODE, trolleyItemSubs.SPLITCODE, String.valueOf(trolleyItemSubs.Item_RecID)};

                boolean exists = queryHasResults("my_trolley_sub", _WhereClause, _WhereArgs);
                returnResult.put(0, exists ? "0" : "1");
                returnResult.put(1, exists ? "Item Found!!" : "Item Not Found!!");
            } else {
                returnResult.put(0, "E-0004");
                returnResult.put(1, "Invalid Trolley Item...");
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            returnResult.put(0, "E-0006");
            returnResult.put(1, UserMessage.friendly(e));
        }
        return returnResult;
    }

    public SparseArray<String> createTrolleyItemSub(TrolleyItemSubs trolleyItemSubs) {
        SparseArray<String> returnResult = new SparseArray<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            //Check Input Integrity
            if (trolleyItemSubs != null) {
                // 160 is only an initial capacity hint; ContentValues grows as needed.
                ContentValues values = new ContentValues(160);
                values.put("COLUMN_TrolleyID", trolleyItemSubs.Item_RecID);
                values.put("COLUMN_PARENT_UUID", trolleyItemSubs.PARENT_UUID);
                // STOCKTYPE is written to both COLUMN_SUBTYPE and _stocktype, so both columns
                // always hold the same value.
                values.put("COLUMN_SUBTYPE", trolleyItemSubs.STOCKTYPE);
                values.put("COLUMN_COMBONO", trolleyItemSubs.COMBONO);
                values.put("_vatrate", trolleyItemSubs.VATRATE);
                values.put("_vatcode", trolleyItemSubs.VATCODE);
                values.put("_costexcl", trolleyItemSubs.COSTEXCL);
                values.put("_costincl", trolleyItemSubs.COSTINCL);
                values.put("_stocktype", trolleyItemSubs.STOCKTYPE);
                values.put("_stockcode", trolleyItemSubs.STOCKCODE);
                values.put("_desc1", trolleyItemSubs.DESCRIPTION1);
                values.put("_desc2", trolleyItemSubs.DESCRIPTION2);
                values.put("_barcode", trolleyItemSubs.BARCODE);
                values.put("_pricecode", trolleyItemSubs.PRICECODE);
                values.put("_CASES", trolleyItemSubs.CASES);
                values.put("_PALETTES", trolleyItemSubs.PALETTES);
                values.put("_WEIGHT", trolleyItemSubs.WEIGHT);
                values.put("_linkcode", trolleyItemSubs.LINKCODE);
                values.put("_promoCode", trolleyItemSubs.PROMOCODE);
                values.put("_PROMONO", trolleyItemSubs.PROMONO);
                values.put("_status", trolleyItemSubs.STATUS);
                values.put("_packunit", trolleyItemSubs.UNITS);
                values.put("_SQMBOX", trolleyItemSubs.SQMBOX);
                values.put("_TILESIZE", trolleyItemSubs.TILESIZE);
                values.put("_TILEGRADE", trolleyItemSubs.TILEGRADE);
                values.put("_NOOFBOX", trolleyItemSubs.NOOFBOX);
                values.put("_priceincl", trolleyItemSubs.INCL);
                values.put("_priceexcl", trolleyItemSubs.EXCL);
                values.put("_SplitCode", trolleyItemSubs.SPLITCODE);
                values.put("_Variant", trolleyItemSubs.VARIANTCODE);
                values.put("_qty", trolleyItemSubs.QUANTITY);

                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
                //Execute The Insert Statement
                long trolleyItemSubsID = database.insert("my_trolley_sub", null, values);

                //Check If Insert Successful.
                if (trolleyItemSubsID > 0) {
                    returnResult.put(0, "0");
                    // On success, index 1 carries the new row id rather than a message.
                    returnResult.put(1, String.valueOf(trolleyItemSubsID));
                } else {
                    returnResult.put(0, "E-0001");
                    returnResult.put(1, "Failed To Insert Into 'my_trolley',And I Don't Know Why.");
                }
            } else {
                returnResult.put(0, "E-0002");
                returnResult.put(1, "Invalid Trolley Item...");
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            returnResult.put(0, "E-0006");
            returnResult.put(1, UserMessage.friendly(e));
        }
        return returnResult;
    }

    /**
     * Same result codes as checkTrolleyItemSub, but the match is on COLUMN_PARENT_UUID instead of
     * TrolleyID.
     */
    private SparseArray<String> checkTrolleyItemSub_UUID(TrolleyItemSubs trolleyItemSubs) {
        SparseArray<String> returnResult = new SparseArray<>();
        try {
            //Check Input Integrity
            if (trolleyItemSubs != null) {
                // Get Check Existing Item Criteria ...
                String _WhereClause = "_stockcode=? AND _linkcode=? AND _SplitCode=? AND COLUMN_PARENT_UUID=?";
                String[] _WhereArgs = new String[]{trolleyItemSubs.STOCKCODE, trolleyItemSubs.LINKCODE, trolleyItemSubs.SPLITCODE, trolleyItemSubs.PARENT_UUID};

                boolean exists = queryHasResults("my_trolley_sub", _WhereClause, _WhereArgs);
                returnResult.put(0, exists ? "0" : "1");
                returnResult.put(1, exists ? "Item Found!!" : "Item Not Found!!");
            } else {
                returnResult.put(0, "E-0004");
                returnResult.put(1, "Invalid Trolley Item...");
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            returnResult.put(0, "E-0006");
            returnResult.put(1, UserMessage.friendly(e));
        }
        return returnResult;
    }

    public void updateTrolleyItemSub_UUID(TrolleyItemSubs trolleyItemSubs) {
        SparseArray<String> result = new SparseArray<>();
        try {
            // An empty STOCKCODE is rejected with E-0002, but a null STOCKCODE throws here and
            // ends up as E-0006 through the catch block.
            if (trolleyItemSubs != null && !trolleyItemSubs.STOCKCODE.isEmpty()) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
                SparseArray<String> status = checkTrolleyItemSub_UUID(trolleyItemSubs);
                // This is an upsert keyed on stock code, link code, split code and parent UUID:
                // "0" (found) updates, "1" (not found) inserts, and any error code is kept as the
                // result.
                if (Utils.Number_Map_String(status, 0).equalsIgnoreCase("0")) {
                    ContentValues values = new ContentValues(160);
                    values.put("COLUMN_TrolleyID", trolleyItemSubs.Item_RecID);
                    values.put("COLUMN_PARENT_UUID", trolleyItemSubs.PARENT_UUID);
                    values.put("COLUMN_SUBTYPE", trolleyItemSubs.STOCKTYPE);
                    values.put("COLUMN_COMBONO", trolleyItemSubs.COMBONO);
                    values.put("_vatrate", trolleyItemSubs.VATRATE);
                    values.put("_vatcode", trolleyItemSubs.VATCODE);
                    values.put("_costexcl", trolleyItemSubs.COSTEXCL);
                    values.put("_costincl", trolleyItemSubs.COSTINCL);
                    values.put("_stocktype", trolleyItemSubs.STOCKTYPE);
                    values.put("_stockcode", trolleyItemSubs.STOCKCODE);
                    values.put("_desc1", trolleyItemSubs.DESCRIPTION1);
                    values.put("_desc2", trolleyItemSubs.DESCRIPTION2);
                    values.put("_barcode", trolleyItemSubs.BARCODE);
                    values.put("_pricecode", trolleyItemSubs.PRICECODE);
                    values.put("_CASES", trolleyItemSubs.CASES);
                    values.put("_PALETTES", trolleyItemSubs.PALETTES);
                    values.put("_WEIGHT", trolleyItemSubs.WEIGHT);
                    values.put("_linkcode", trolleyItemSubs.LINKCODE);
                    values.put("_promoCode", trolleyItemSubs.PROMOCODE);
                    values.put("_PROMONO", trolleyItemSubs.PROMONO);
                    values.put("_status", trolleyItemSubs.STATUS);
                    values.put("_packunit", trolleyItemSubs.UNITS);
                    values.put("_SQMBOX", trolleyItemSubs.SQMBOX);
                    values.put("_TILESIZE", trolleyItemSubs.TILESIZE);
                    values.put("_TILEGRADE", trolleyItemSubs.TILEGRADE);
                    values.put("_NOOFBOX", trolleyItemSubs.NOOFBOX);
                    values.put("_priceincl", trolleyItemSubs.INCL);
                    values.put("_priceexcl", trolleyItemSubs.EXCL);
                    values.put("_SplitCode", trolleyItemSubs.SPLITCODE);
                    values.put("_Variant", trolleyItemSubs.VARIANTCODE);
                    values.put("_qty", trolleyItemSubs.QUANTITY);

                    // Every row matching the four keys is overwritten, so rows can be more than 1
                    // if duplicates exist.
                    long rows = database.update("my_trolley_sub"
                            , values
                            , "_stockcode=? AND _linkcode=? AND _SplitCode=? AND COLUMN_PARENT_UUID=?"
                            , new String[]{trolleyItemSubs.STOCKCODE, trolleyItemSubs.LINKCODE, trolleyItemSubs.SPLITCODE, trolleyItemSubs.PARENT_UUID});

                    if (rows > 0) {
                        result.put(0, "0");
                        result.put(1, String.valueOf(rows));
                    } else {
                        result.put(0, "E-0001");
                        result.put(1, "Failed To Update 'my_trolley_sub',And I Don't Know Why.");
                    }
                } else if (Utils.Number_Map_String(status, 0).equalsIgnoreCase("1")) {
                    result = createTrolleyItemSub(trolleyItemSubs);
                } else {
                    result = status;
                }
            } else {
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item...");
            }
            // The handle is closed once the upsert finishes without an exception; the next call
            // reopens it through the check at the top.
            close();
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            result.put(0, "E-0006");
            result.put(1, UserMessage.friendly(e));
        }
    }

}
