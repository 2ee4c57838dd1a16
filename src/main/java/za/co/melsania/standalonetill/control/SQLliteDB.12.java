package za.co.melsania.standalonetill.control;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.TrolleyItemSubs;

/**
 * Stores and reads trolley imports, trolley sub-items and checked items in SQLite. Every public
 * method catches its own exceptions and logs them under the tag "hubDB". Callers never see a
 * failure; they get an empty list, null or false, or the write simply does not happen.
 */
public class SQLliteDB {

    private SQLiteDatabase database;
    /**
     * Projection for my_trolley_imports. A column that cursorToTrolleyImport reads must be listed
     * here, or it will not be in the cursor. _recid is fetched but never copied into
     * TrolleyImports.
     */
    private final String[] allTrolleyImports = {"_recid","COLUMN_TXTP","COLUMN_IMPDOCNO","COLUMN_IMPTXTP",
            "COLUMN_DOCNO","COLUMN_ACCOUNT","COLUMN_TILLNO"};

    /**
     * Projection for my_checked_items. Every column that cursorToCheckedItem reads must appear
     * here.
     */
    private final String[] allCheckedItems = {"_recid","_stockcode","_linkcode","_SplitCode","COLUMN_ACCOUNT",
            "COLUMN_DOCNO","COLUMN_NAME","COLUMN_TXTP"};

    /**
     * Maps only the row the cursor is on and never moves the cursor. Each column named here has to
     * be part of the allTrolleySub projection used by the callers.
     */
    private TrolleyItemSubs cursorToTrolleyItemSub(Cursor cursor) {
        TrolleyItemSubs trolleyItemSubs = new TrolleyItemSubs();
        trolleyItemSubs.RecID = Utils.getCursorINT(cursor, "_recid");
        trolleyItemSubs.Item_RecID = Utils.getCursorINT(cursor, "COLUMN_TrolleyID");
        trolleyItemSubs.PARENT_UUID = Utils.getCursorString(cursor, "COLUMN_PARENT_UUID");
        trolleyItemSubs.SUBTYPE = Utils.getCursorString(cursor, "COLUMN_SUBTYPE");
        trolleyItemSubs.COMBONO = Utils.getCursorString(cursor, "COLUMN_COMBONO");
        trolleyItemSubs.PROMOCODE = Utils.getCursorString(cursor, "_promoCode");
        trolleyItemSubs.PROMONO = Utils.getCursorString(cursor, "_PROMONO");
        trolleyItemSubs.STATUS = Utils.getCursorString(cursor, "_status");
        trolleyItemSubs.STOCKTYPE = Utils.getCursorString(cursor, "_stocktype");
        trolleyItemSubs.STOCKCODE = Utils.getCursorString(cursor, "_stockcode");
        trolleyItemSubs.LINKCODE = Utils.getCursorString(cursor, "_linkcode");
        trolleyItemSubs.SPLITCODE = Utils.getCursorString(cursor, "_SplitCode");
        trolleyItemSubs.VARIANTCODE = Utils.getCursorString(cursor, "_Variant");
        trolleyItemSubs.DESCRIPTION1 = Utils.getCursorString(cursor, "_desc1");
        trolleyItemSubs.DESCRIPTION2 = Utils.getCursorString(cursor, "_desc2");
        trolleyItemSubs.BARCODE = Utils.getCursorString(cursor, "_barcode");
        trolleyItemSubs.PRICECODE = Utils.getCursorString(cursor, "_pricecode");
        trolleyItemSubs.CASES = Utils.getCursorDouble(cursor, "_CASES");
        trolleyItemSubs.PALETTES = Utils.getCursorDouble(cursor, "_PALETTES");
        trolleyItemSubs.WEIGHT = Utils.getCursorDouble(cursor, "_WEIGHT");
        trolleyItemSubs.UNITS = Utils.getCursorINT(cursor, "_packunit");
        trolleyItemSubs.QUANTITY = Utils.getCursorDouble(cursor, "_qty");
        trolleyItemSubs.INCL = Utils.getCursorDouble(cursor, "_priceincl");
        trolleyItemSubs.EXCL = Utils.getCursorDouble(cursor, "_priceexcl");
        trolleyItemSubs.COSTINCL = Utils.getCursorDouble(cursor, "_costincl");
        trolleyItemSubs.COSTEXCL = Utils.getCursorDouble(cursor, "_costexcl");
        trolleyItemSubs.VATRATE = Utils.getCursorDouble(cursor, "_vatrate");
        trolleyItemSubs.SQMBOX = Utils.getCursorDouble(cursor, "_SQMBOX");
        trolleyItemSubs.VATCODE = Utils.getCursorString(cursor, "_vatcode");
        trolleyItemSubs.TILESIZE = Utils.getCursorString(cursor, "_TILESIZE");
        trolleyItemSubs.TILEGRADE = Utils.getCursorString(cursor, "_TILEGRADE");
        trolleyItemSubs.NOOFBOX = Utils.getCursorINT(cursor, "_NOOFBOX");

        return trolleyItemSubs;
    }

    /**
     * Returns every sub-row whose COLUMN_PARENT_UUID equals _UUID. If nothing matches, the list is
     * empty. A null _UUID cannot be bound as a query argument, so that failure is logged and an
     * empty list comes back.
     */
    public List<TrolleyItemSubs> getTrolleyItemSubs_UUID(String _UUID) {
        List<TrolleyItemSubs> trolleyItemSubs = new ArrayList<>();
        try {
            SQLiteDatabase db = ensureDatabase();
            try (Cursor cursor = db.query("my_trolley_sub",
                    allTrolleySub, "COLUMN_PARENT_UUID=?",
                    new String[]{_UUID},
                    null, null, null)) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TrolleyItemSubs trolleyItemSub = cursorToTrolleyItemSub(cursor);
                    trolleyItemSubs.add(trolleyItemSub);

                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Rows added before the exception stay in the list, so a failure partway through
            // returns a partial result.
            Log.e("hubDB", "Error", e);
        }
        return trolleyItemSubs;
    }

    /**
     * Returns only the first sub-row matching both the variant and the parent UUID. It returns
     * null when nothing matches or the query fails.
     */
    public TrolleyItemSubs getTrolleyItemSub_UUID(String _UUID,String variant){
        TrolleyItemSubs trolleyItemSub = null;
        try {
            SQLiteDatabase db = ensureDatabase();
            // The order of the bind arguments has to follow the placeholders: variant first, then
            // the UUID.
            try (Cursor cursor = db.query("my_trolley_sub", allTrolleySub, "_Variant=? AND COLUMN_PARENT_UUID=?",
                    new String[]{variant, _UUID},
                    null, null, null)) {
                if (cursor.moveToFirst()){
                    trolleyItemSub = cursorToTrolleyItemSub(cursor);
                }
            }
        } catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
        return trolleyItemSub;
    }

    /**
     * A null where clause deletes every row in my_trolley_imports.
     */
    public void clearTrolleyImports() {

        try {
            // Reopens the database when it is missing, closed, or locked by the calling thread.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("my_trolley_imports", null, null);
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * An import counts as present only when all six fields match a row. A null argument returns
     * false without touching the database.
     */
    public boolean checkTrolleyImport(TrolleyImports trolleyImports) {
        boolean checkImport = false;
        if (trolleyImports != null) {
            try {
                String imptxtp = trolleyImports.INVTxTp;
                String impdocno = trolleyImports.INVDocno;
                String txtp = trolleyImports.TxTp;
                String docno = trolleyImports.DocNo;
                String account = trolleyImports.Account;
                String tillno = trolleyImports.TillNo;
                String whereClause = "COLUMN_IMPTXTP=? AND COLUMN_IMPDOCNO=? AND "
                        + "COLUMN_TXTP=? AND COLUMN_DOCNO=? AND "
                        + "COLUMN_ACCOUNT=? AND COLUMN_TILLNO=?";
                // The bind array follows the placeholder order, IMPTXTP then IMPDOCNO, not the
                // field order the values are put in.
                checkImport = queryHasResults("my_trolley_imports", whereClause,
                        new String[]{imptxtp, impdocno, txtp, docno, account, tillno});
            }catch (Exception e){
                Log.e("hubDB", "Error", e);
            }
        }
        return checkImport;
    }

    /**
     * Called only from updateTrolleyImport, after checkTrolleyImport has found no matching row.
     */
    private void createTrolleyImport(TrolleyImports trolleyImports) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (trolleyImports != null) {
                // 160 is only the initial capacity of the map; six values are put into it.
                ContentValues values = new ContentValues(160);
                values.put("COLUMN_IMPDOCNO", trolleyImports.INVDocno);
                values.put("COLUMN_IMPTXTP", trolleyImports.INVTxTp);
                values.put("COLUMN_TXTP", trolleyImports.TxTp);
                values.put("COLUMN_TILLNO", trolleyImports.TillNo);
                values.put("COLUMN_ACCOUNT", trolleyImports.Account);
                values.put("COLUMN_DOCNO", trolleyImports.DocNo);
                // insert reports a failure by returning -1 instead of throwing, so such a failure
                // never reaches the catch block.
                database.insert("my_trolley_imports", null, values);
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Insert-if-absent keyed on all six columns. Every value it writes is also part of the where
     * clause, so a matching row ends up with the same contents.
     */
    public void updateTrolleyImport(TrolleyImports trolleyImports) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (trolleyImports != null) {
                if (checkTrolleyImport(trolleyImports)) {
                    ContentValues values = new ContentValues(160);
                    values.put("COLUMN_IMPDOCNO", trolleyImports.INVDocno);
                    values.put("COLUMN_IMPTXTP", trolleyImports.INVTxTp);
                    values.put("COLUMN_TXTP", trolleyImports.TxTp);
                    values.put("COLUMN_TILLNO", trolleyImports.TillNo);
                    values.put("COLUMN_ACCOUNT", trolleyImports.Account);
                    values.put("COLUMN_DOCNO", trolleyImports.DocNo);
                    database.update("my_trolley_imports", values,
                            "COLUMN_IMPTXTP=? AND COLUMN_IMPDOCNO=? AND COLUMN_TXTP=? AND "
                                    + "COLUMN_DOCNO=? AND COLUMN_ACCOUNT=? AND COLUMN_TILLNO=?",
                            new String[]{trolleyImports.INVTxTp, trolleyImports.INVDocno, trolleyImports.TxTp,
                                    trolleyImports.DocNo, trolleyImports.Account, trolleyImports.TillNo});
                } else {
                    createTrolleyImport(trolleyImports);
                }
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    private TrolleyImports cursorToTrolleyImport(Cursor cursor) {
        TrolleyImports trolleyImports = new TrolleyImports();
        trolleyImports.TxTp = Utils.getCursorString(cursor, "COLUMN_TXTP");
        trolleyImports.INVDocno = Utils.getCursorString(cursor, "COLUMN_IMPDOCNO");
        trolleyImports.INVTxTp = Utils.getCursorString(cursor, "COLUMN_IMPTXTP");
        trolleyImports.TillNo = Utils.getCursorString(cursor, "COLUMN_TILLNO");
        trolleyImports.Account = Utils.getCursorString(cursor, "COLUMN_ACCOUNT");
        trolleyImports.DocNo = Utils.getCursorString(cursor, "COLUMN_DOCNO");
        return trolleyImports;
    }

    public List<TrolleyImports> getTrolleyImports() {
        List<TrolleyImports> trolleyImports = new ArrayList<>();
        try {
            // Both this reopen check and ensureDatabase run before the query.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            SQLiteDatabase db = ensureDatabase();
            try (Cursor cursor = db.query("my_trolley_imports", allTrolleyImports, null, null, null, null, null) ){
                // The cursor starts before the first row, so moveToNext visits every row. An empty
                // table gives an empty list.
                while (cursor.moveToNext()) {
                    TrolleyImports trolleyImport = cursorToTrolleyImport(cursor);
                    trolleyImports.add(trolleyImport);
                }
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
        return trolleyImports;

    }

    /**
     * A null where clause deletes every row in my_checked_items.
     */
    public void clearCheckedItems() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("my_checked_items", null, null);
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * The key is stock, link and split code plus TXTP, DOCNO and ACCOUNT; NAME is not part of it.
     * A null checkItem throws inside the try block, so it is only logged and nothing is deleted.
     */
    public void deleteCheckedItems(CheckItem checkItem) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("my_checked_items",
                    "_stockcode=? AND _linkcode=? AND " +
                            "_SplitCode=? AND COLUMN_TXTP=? AND " +
                            "COLUMN_DOCNO=? AND COLUMN_ACCOUNT=?",
                    new String[]{checkItem.STOCKCODE, checkItem.LINKCODE,
                            checkItem.SPLITCODE, checkItem.TXTP, checkItem.DOCNO, checkItem.ACCOUNT});
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Uses the same six-column key as deleteCheckedItems and updateCheckedItem. A null argument
     * returns false.
     */
    public boolean checkCheckedItem(CheckItem checkItem) {
        boolean check = false;
        if (checkItem != null) {
            try {
                String txtp = checkItem.TXTP;
                String docno = checkItem.DOCNO;
                String account = checkItem.ACCOUNT;
                String stockcode = checkItem.STOCKCODE;
                String splitcode = checkItem.SPLITCODE;
                String linkcode = checkItem.LINKCODE;
                String whereClause = "_stockcode=? AND _linkcode=? AND " +
                        "_SplitCode=? AND COLUMN_TXTP=? AND " +
                        "COLUMN_DOCNO=? AND COLUMN_ACCOUNT=?";
                check = queryHasResults("my_checked_items", whereClause,
                        new String[]{stockcode, linkcode, splitcode, txtp, docno, account});
            }catch (Exception e){
                Log.e("hubDB", "Error", e);
            }
        }
        return check;
    }

    /**
     * Called only from updateCheckedItem, after checkCheckedItem has found no match. NAME is
     * stored here but is never used for matching.
     */
    private void createCheckedItem(CheckItem checkItem) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (checkItem != null) {
                ContentValues values = new ContentValues(160);
                values.put("_stockcode", checkItem.STOCKCODE);
                values.put("_linkcode", checkItem.LINKCODE);
                values.put("_SplitCode", checkItem.SPLITCODE);
                values.put("COLUMN_TXTP", checkItem.TXTP);
                values.put("COLUMN_NAME", checkItem.NAME);
                values.put("COLUMN_ACCOUNT", checkItem.ACCOUNT);
                values.put("COLUMN_DOCNO", checkItem.DOCNO);
                database.insert("my_checked_items", null, values);
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Upsert on the six key columns. NAME is the only column it can actually change. For example,
     * a second call with the same codes and a new NAME rewrites the existing row's name and does
     * not add a row.
     */
    public void updateCheckedItem(CheckItem checkItem) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (checkItem != null) {
                boolean check = checkCheckedItem(checkItem);
                if (check) {
                    ContentValues values = new ContentValues(160);
                    values.put("_stockcode", checkItem.STOCKCODE);
                    values.put("_linkcode", checkItem.LINKCODE);
                    values.put("_SplitCode", checkItem.SPLITCODE);
                    values.put("COLUMN_TXTP", checkItem.TXTP);
                    values.put("COLUMN_NAME", checkItem.NAME);
                    values.put("COLUMN_ACCOUNT", checkItem.ACCOUNT);
                    values.put("COLUMN_DOCNO", checkItem.DOCNO);
                    database.update("my_checked_items", values,
                            "_stockcode=? AND _linkcode=? AND " +
                                    "_SplitCode=? AND COLUMN_TXTP=? AND " +
                                    "COLUMN_DOCNO=? AND COLUMN_ACCOUNT=?",
                            new String[]{checkItem.STOCKCODE, checkItem.LINKCODE,
                                    checkItem.SPLITCODE, checkItem.TXTP, checkItem.DOCNO, checkItem.ACCOUNT});
                } else {
                    createCheckedItem(checkItem);
                }
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * _recid is in the projection but is not copied into CheckItem.
     */
    private CheckItem cursorToCheckedItem(Cursor cursor) {
        CheckItem checkItem = new CheckItem();
        checkItem.TXTP = Utils.getCursorString(cursor, "COLUMN_TXTP");
        checkItem.STOCKCODE = Utils.getCursorString(cursor, "_stockcode");
        checkItem.SPLITCODE = Utils.getCursorString(cursor, "_SplitCode");
        checkItem.LINKCODE = Utils.getCursorString(cursor, "_linkcode");
        checkItem.NAME = Utils.getCursorString(cursor, "COLUMN_NAME");
        checkItem.ACCOUNT = Utils.getCursorString(cursor, "COLUMN_ACCOUNT");
        checkItem.DOCNO = Utils.getCursorString(cursor, "COLUMN_DOCNO");
        return checkItem;
    }

    public List<CheckItem> getCheckedItems() {
        List<CheckItem> checkItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            SQLiteDatabase db = ensureDatabase();
            try (Cursor cursor = db.query("my_checked_items", allCheckedItems, null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    CheckItem checkItem = cursorToCheckedItem(cursor);
                    checkItems.add(checkItem);
                }
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
        return checkItems;
    }

}
