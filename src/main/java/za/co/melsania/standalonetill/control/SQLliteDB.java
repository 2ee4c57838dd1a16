/*
 * Persists a sales trolley in local SQLite tables through one shared, lazily created connection.
 * my_trolley holds priced lines, my_trolley_sub holds rows tied to a line by record id or parent
 * UUID, and my_trolley_imports and my_checked_items hold keyed bookkeeping rows. Methods that
 * touch a table first make sure the connection is open, then copy model fields into ContentValues
 * for inserts and updates, or turn query rows back into models through the cursorTo helpers and
 * the column-name arrays. Results that can fail come back in a two-entry SparseArray: key 0 holds
 * a status code and key 1 holds a message, row id or row count. The codes are "0" for success or
 * found, "1" for not found or already present, and E-codes for bad input, no rows or exceptions.
 * Several line writers run a private existence check and then update, insert or report, so each
 * check and its update must match on the same key columns, and the public table methods catch and
 * log exceptions instead of throwing them.
 */
package za.co.melsania.standalonetill.control;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.TrolleyItem;
import android.content.ContentValues;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.TrolleyItemSubs;

// This file shows part of the SQLliteDB class. This part covers opening and configuring the
// database connection, deleting trolley rows, looking up trolley items and updating variant prices.
// Members used here and declared in other parts:
//   public void updateTrolleyItem_ID(TrolleyItem item)
//   public void deleteTrolleySubs(int i)
public class SQLliteDB {

    /**
     * Log tag for many entries written here. Several handlers pass the literal "hubDB", which is
     * the same text. The constructor and getMaxLineNO log under "SQLDB" instead, so a log filter
     * on this tag alone misses those two.
     */
    private static final String TAG = "hubDB";
    private static final String PRAGMA_CASE_SENSITIVE_LIKE_OFF = "PRAGMA case_sensitive_like=OFF";

    /**
     * Single process-wide instance, created on first call to getInstance. Nothing here ever resets
     * it to null, so the same object, and with it the same connection field, is reused for the
     * life of the process.
     */
    private static SQLliteDB instance;
    // Database fields
    private db dbHelper;
    /**
     * The one connection that every table method uses. It stays null if opening threw in the
     * constructor. ensureDatabase replaces it whenever it is null or closed, and reconfigures the
     * replacement.
     */
    private SQLiteDatabase database;

    /**
     * Projection for every my_trolley read. cursorToTrolleyItem looks its columns up by these
     * names, so a column added to the table reaches TrolleyItem only when it is listed here and
     * also mapped there.
     */
    private static final String[] allTrolley = { "_recid", "_PromoToQTY", "COLUMN_UUID",
            "COLUMN_LINENO", "_TileItem", "IsQuickButton", "BeverageItem",
            "_PromoFromQTY", "_CUSTOM_VATRATE", "_ScaleLine", "_EDITABLE",
            "_ScaleValue", "_scaleitem", "_ScaleType", "_KIT_FUNCTION",
            "_OrdItemUnits", "_OLD_PRICE", "_OLD_EXCL", "_OLD_INCL",
            "_VarPromCount", "_VarPromMulti", "_SplitRemQty",
            "_PriceChange", "_co", "_branch", "_stockcode",
            "_barcode", "_packunit", "_desc1", "_desc2",
            "_priceincl", "_priceexcl", "_qty", "_packsize",
            "_pricecode", "_linkcode", "_freeqty", "_wh",
            "_mup", "_gp", "_discp", "_discv",
            "_maxdiscp", "_maxdiscv", "_mingp", "_rounding",
            "_stocktype", "_costincl", "_costexcl", "_promoincl",
            "_promoexcl", "_discvalue", "_discType", "_promo",
            "_promoCode", "_promoType", "_RebAmnt", "_max",
            "_status", "_pin", "_pintype", "_reference",
            "_serial", "_textbody", "_textfooter", "_textheader",
            "_texthelp", "_SalesRep", "_LineVAT",
            "_LineTotalExcl", "_LineTotalIncl", "_LineTotalCostExcl",
            "_LineTotalCostIncl", "_Profit", "_AvgCostIncl",
            "_AvgCostExcl", "_BuyCostIncl", "_BuyCostExcl",
            "_ListCostIncl", "_ListCostExcl", "_LastCostIncl",
            "_LastCostExcl", "_LineTotal", "_QtyDecimal",
            "_CostDecimal", "_SellDecimal", "_QTYInvoice",
            "_PRICE", "_PROMONO", "_DEBDeal",
            "_SellBelow", "_TrueMiscItem", "_Dept",
            "_SubDept", "_MiscGP", "_Excl01",
            "_Incl01", "_Price01", "_vatcode",
            "_vatrate", "_SaleGroup", "_DIMENSIONS",
            "_DRCR", "_SQMBOX", "_TILESIZE",
            "_TILEGRADE", "_NOOFBOX", "_CASES",
            "_PALETTES", "_WEIGHT", "_LINEWEIGHT",
            "_SplitCode", "_LoyaltyPnts", "_SplitQty",
            "_SplitUnits", "_SplitPriceExcl", "_SplitPriceIncl",
            "_PickQty", "_PickBox", "_SerialTrack",
            "_Variant", "_SerialCount", "_OnHand", "_NegativeQty",
            "_FreeStockCode", "_FreeLinkCode", "_FreeDescription01",
            "_FreeStockQty", "_FreePerQty", "_BINLOCATION",
            "_RebAvgAmnt", "_DispatchBox", "_DispatchBranch",
            "_QTYBalance", "_QTYRETURNED", "_SUPERVISOR",
            "_Supervisor2", "_BaseType", "_BaseRef",
            "_BasePriceCode", "_BasePrice", "_CHANGEPRICE",
            "_DebDealExcl", "_DebDealIncl", "_AuthoriseCode",
            "_ONLAYBYE", "_ONDISPATCH", "_AVAILABLE", "_SINGLES",
            "COLUMN_FreeItem", "PinExpiry", "PinQR", "PinCallCenter",
            "PinRequestID", "PinAccount", "PROMO_DESCRIPTION", "PROMO_FROMDATE",
            "PROMO_TODATE", "SUB_QTY", "SUB_TOTAL_LINES",
            "COL_TEXT1", "COL_TEXT2", "COL_TEXT3", "COL_TEXT4",
            "COL_SapDocNo", "COLUMN_DTO", "_SizeCode"};

/**
 * Projection for my_trolley_sub reads. cursorToTrolleyItemSub reads its values by these names, so
 * a sub column absent from this list cannot be mapped.
 */
private final String[] allTrolleySub = { "_recid", "COLUMN_TrolleyID",
            "COLUMN_SUBTYPE", "COLUMN_COMBONO", "COLUMN_PARENT_UUID", "COLUMN_UUID",
            "_vatrate", "_vatcode", "_costexcl", "_costincl",
            "_desc1", "_desc2", "_stocktype", "_stockcode",
            "_barcode", "_pricecode", "_linkcode", "_promoCode",
            "_PROMONO", "_status", "_packunit", "_SQMBOX",
            "_TILESIZE", "_TILEGRADE", "_NOOFBOX", "_CASES",
            "_PALETTES", "_WEIGHT", "_priceincl", "_priceexcl",
            "_SplitCode", "_Variant", "_qty"
    };

    /**
     * Projection for my_trolley_imports. getTrolleyImports uses it, and cursorToTrolleyImport then
     * reads the six COLUMN_ fields by name.
     */
    private final String[] allTrolleyImports = { "_recid", "COLUMN_TXTP",
            "COLUMN_IMPDOCNO", "COLUMN_IMPTXTP", "COLUMN_DOCNO", "COLUMN_ACCOUNT",
            "COLUMN_TILLNO"
    };

    /**
     * Projection for my_checked_items, used by getCheckedItems. The seven key columns plus
     * COLUMN_NAME are all included so cursorToCheckedItem can rebuild a full CheckItem.
     */
    private final String[] allCheckedItems = { "_recid", "_stockcode",
            "_linkcode", "_SplitCode", "COLUMN_ACCOUNT", "COLUMN_DOCNO",
            "COLUMN_NAME", "COLUMN_TXTP", "_Variant"
    };

    // singleton pattern
    public static synchronized SQLliteDB getInstance(Context context) {
        // The method is static and synchronized, so it locks on the class. Two threads calling it
        // at the same time on first use still end up with one instance and one connection.
        if (instance == null) {
            // Only the application context is passed on, never the caller's own context. An
            // Activity handed in therefore does not stay referenced by the singleton after it
            // finishes.
            instance = new SQLliteDB(context.getApplicationContext());
        }
        // Later calls ignore their context argument and return the instance built on the first
        // call.
        return instance;
    }

    /**
     * Opens and configures the writable connection once. Any failure is only logged, so the
     * instance is still created. If the helper was obtained but opening failed, database stays
     * null and the first ensureDatabase call tries to open it again.
     */
    private SQLliteDB(Context context) {
        try {
            // Each call below depends on this one succeeding. If it throws, dbHelper stays null
            // and later reopen attempts in ensureDatabase cannot succeed.
            dbHelper = db.getInstance(context);
            database = dbHelper.getWritableDatabase();
            configureConnection(database);
            // Reached only when obtaining the helper, opening and configuring all succeeded.
            Log.d(TAG, "Database connection initialized: TEMP.DB");
        } catch (Exception ex) {
            // Logged under "SQLDB". String.valueOf turns a null exception message into the text
            // "null", so the log call always receives a real string.
            Log.e("SQLDB", String.valueOf(ex.getMessage()));
        }
    }

    private void setBusyTimeout(SQLiteDatabase db) {
        // 5000 ms busy timeout: when another connection holds a lock, SQLite keeps retrying for up
        // to five seconds before reporting the database as busy, instead of failing at once.
        try (Cursor cursor = db.rawQuery("PRAGMA busy_timeout = 5000", null)) {
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "Failed to set PRAGMA busy_timeout", e);
        }
    }

    private void configureConnection(SQLiteDatabase db) {
        db.execSQL(PRAGMA_CASE_SENSITIVE_LIKE_OFF);
        setBusyTimeout(db);
    }

    /**
     * Synchronized on the instance, so two threads that both find the connection closed do not
     * open it twice. Only a null or closed connection is replaced. One that is open is returned as
     * it is, even when the calling thread holds its lock, which is why the guards elsewhere that
     * call open() for a locked connection leave that connection unchanged.
     */
    private synchronized SQLiteDatabase ensureDatabase() {
        // isOpen is checked as well as null, so a connection closed elsewhere is reopened and
        // reconfigured on its next use.
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
            configureConnection(database);
        }
        return database;
    }

    /**
     * Existence test shared by all the check methods. It selects only _recid with a limit of "1",
     * so SQLite stops at the first matching row. Exceptions are not caught here; each caller
     * decides how to report them, and the trolley checks turn them into E-0006.
     */
    private boolean queryHasResults(String table, String selection, String[] selectionArgs) {
        // query takes the limit as a string and adds it as a LIMIT clause. Passing "1" keeps the
        // cost of the test low even when many rows match.
        try (Cursor cursor = ensureDatabase().query(table, new String[]{"_recid"}, selection, selectionArgs, null, null, null, "1")) {
            // True exactly when at least one row matched. The try-with-resources block closes the
            // cursor when the method returns.
            return cursor.moveToFirst();
        }
    }

    /**
     * Six-column match for editable lines, shared by checkTrolleyItem, updateTrolleyItem_Editable
     * and deleteTrolley(TrolleyItem), and extended by checkTrolleyItemLine and
     * checkTrolleyItem_IgnoreID. A line counts as editable when _EDITABLE is 'Y' or the empty
     * string. A NULL _EDITABLE fails both comparisons, so such a line is treated as locked.
     */
    private String trolleyItemEditableSelection() {
        return "_stockcode=? AND "
                + "_linkcode=? AND "
                + "_SplitCode=? AND "
                + "_SizeCode=? AND "
                + "_pin=? AND "
                + "_barcode=? AND ("
                + "_EDITABLE='Y' OR "
                + "_EDITABLE='')";
    }

    /**
     * Bind values in the exact order of the placeholders in trolleyItemEditableSelection: stock
     * code, link code, split code, size code, pin, barcode. SplitCode is an int and is bound as
     * its decimal text, so 3 becomes "3". Android refuses null string binds, so all five String
     * fields must be non-null or the query throws.
     */
    private String[] trolleyItemEditableArgs(TrolleyItem trolleyItem) {
        return new String[]{
                trolleyItem.StockCode,
                trolleyItem.LinkCode,
                String.valueOf(trolleyItem.SplitCode),
                trolleyItem.SizeCode,
                trolleyItem.Pin,
                trolleyItem.Barcode
        };
    }

    /**
     * Public way to make sure a usable connection exists. All the work happens in ensureDatabase;
     * nothing is returned.
     */
    public void open() {
        ensureDatabase();
    }

    /**
     * updateTrolleyItemSub_UUID calls this after its write. Because it does nothing, that caller
     * and every later one keep using the same open connection without a reopen.
     */
    public synchronized void close() {
        // The shared connection is kept open.
    }

    /**
     * Empties my_trolley with one delete and no where clause. Rows in my_trolley_sub are left in
     * place; clearTrolleySub removes those separately.
     */
    public void clearTrolley() {
        try {
            // Ensure a fresh database is available if the helper was torn down.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                // open() only replaces a null or closed connection, and it stores the result in
                // the database field. The delete below can therefore use the field directly. The
                // same three-part guard comes back in most methods.
                open();
            }

            // A null where clause removes every row of the table. The count that delete returns is
            // not used.
            database.delete("my_trolley", null, null);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * Deletes one line by record id and returns the row count that delete reports. An id of 0 or
     * below is never sent to the database and returns 0 at once.
     */
    public int deleteTrolley(int index) {
        int rowsAffected = 0;
        try {
            // A failed reopen throws into the catch below, and the method then returns 0.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Record ids are taken as positive. 0 or a negative value skips both the line delete
            // and the sub-row delete.
            if (index > 0){
                // The id is an int, so joining it into the where clause produces text such as
                // "_recid=12 " and no binding is needed.
                rowsAffected = database.delete("my_trolley",
                        "_recid=" + index + " ",
                        null);
                // Sub rows are removed only when a line was actually deleted. A call with an id
                // that is no longer in my_trolley therefore leaves any sub rows still keyed to
                // that id.
                if (rowsAffected > 0) {
                    deleteTrolleySubs(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
        // Stays 0 when the id is not positive, when nothing matched, or when delete threw.
        return rowsAffected;
    }

    /**
     * Deletes every editable line that matches the item's six key columns; locked lines with the
     * same codes stay. The sub rows removed afterwards are the ones keyed to item.recID, so the
     * item must carry the record id of the line being deleted for its sub rows to go too.
     */
    public void deleteTrolley(TrolleyItem item) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Bound with the item's six key values. Several editable rows can share them, and all
            // of them are removed.
            int rowsAffected = database.delete("my_trolley",
                        trolleyItemEditableSelection(),
                        trolleyItemEditableArgs(item));
                // rowsAffected can exceed 1 when several editable lines share the key. Only the
                // sub rows of the one record id carried by the item are cleared, and
                // deleteTrolleySubs skips ids of 0 or less.
                if (rowsAffected > 0){
                    deleteTrolleySubs(item.recID);
                }
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * Existence check on the record id alone, with no editable filter; updateTrolleyItem_ID(item,
     * newFlag, doCreate) relies on it. Result codes: "0" with "Item Found!!" when the id is in
     * my_trolley, "1" when it is not, E-0004 for a null item, and E-0006 with a friendly message
     * when the query throws.
     */
    private SparseArray<String> checkTrolleyItem_ID (TrolleyItem trolleyItem){

        SparseArray<String> response = new SparseArray<>();
        // Failure results are written into this second map, which is returned instead of the found
        // or not-found map.
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
                // recID is an int and is bound as text, so 17 is sent as "17". queryHasResults
                // stops at the first match.
                itemFound = queryHasResults("my_trolley",
                        "_recid=?",
                        new String[]{String.valueOf(trolleyItem.recID)});
                if (itemFound) {
                    response.put(0, "0");//response code
                    response.put(1,"Item Found!!");//response message
                }
                else {
                    response.put(0,"1");//response code
                    response.put(1,"Item Not Found!!");//response message
                }
            } else{
                // A null item never reaches the database. The check methods use E-0004 for this
                // case, while the update methods use E-0002 for the same situation.
                error.put(0,"E-0004");//response code
                error.put(1,"Invalid Trolley Item...");//response message
                return  error;
            }
            return  response;

        }catch(Exception ex){
            // Query failures, including a connection that cannot be reopened, end up here and are
            // logged before being reported.
            Log.e(TAG, "Error", ex);
            error.put(0,"E-0006");//response code
            // Key 1 carries the text UserMessage.friendly builds from the exception, in place of a
            // fixed message.
            error.put(1, UserMessage.friendly(ex));//response message
            return  error;
        }

    }

    /**
     * Same found, not-found and error contract as checkTrolleyItem_ID, but matching the six key
     * columns on editable lines only. updateTrolleyItem and VariantTrolleyItemUpdate take code "0"
     * to mean that at least one editable line carries the item's keys.
     */
    private SparseArray<String> checkTrolleyItem(TrolleyItem trolleyItem){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
                // Selection and bind values come from the shared helper pair, so this check
                // matches the same lines that updateTrolleyItem then updates.
                itemFound = queryHasResults("my_trolley",
                        trolleyItemEditableSelection(),
                        trolleyItemEditableArgs(trolleyItem));
                if (itemFound) {
                    response.put(0, "0");//response code
                    response.put(1,"Item Found!!");//response message
                }
                else {
                    // "1" only means no editable line matches. A locked line with the same codes
                    // can still exist, because the selection excludes it.
                    response.put(0,"1");//response code
                    response.put(1,"Item Not Found!!");//response message
                }
            } else{
                error.put(0,"E-0004");//response code
                error.put(1,"Invalid Trolley Item...");//response message
                return  error;
            }
            return  response;

        }catch(Exception ex){
            Log.e(TAG, "Error", ex);
            error.put(0,"E-0006");//response code
            error.put(1, UserMessage.friendly(ex));//response message
            return  error;
        }

    }

    /**
     * Adds COLUMN_LINENO to the six-column editable match, so two editable lines with the same
     * codes but different COLUMN_LINENO values are told apart. updateTrolleyItemLine takes its
     * update-or-insert decision from this result.
     */
    private SparseArray<String> checkTrolleyItemLine(TrolleyItem trolleyItem){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
                // The bind list repeats the helper's six values and appends LineNo last, because
                // the extra condition is joined after the editable group. LineNo is an int and is
                // bound as its decimal text.
                itemFound = queryHasResults("my_trolley",
                        trolleyItemEditableSelection() + " AND COLUMN_LINENO=?",
                        new String[]{
                                trolleyItem.StockCode,
                                trolleyItem.LinkCode,
                                String.valueOf(trolleyItem.SplitCode),
                                trolleyItem.SizeCode,
                                trolleyItem.Pin,
                                trolleyItem.Barcode,
                                String.valueOf(trolleyItem.LineNo)
                        });
                if (itemFound) {
                    response.put(0, "0");//response code
                    response.put(1,"Item Found!!");//response message
                }
                else {
                    response.put(0,"1");//response code
                    response.put(1,"Item Not Found!!");//response message
                }
            } else{
                error.put(0,"E-0004");//response code
                error.put(1,"Invalid Trolley Item...");//response message
                return  error;
            }
            return  response;

        }catch(Exception ex){
            Log.e(TAG, "Error", ex);
            error.put(0,"E-0006");//response code
            error.put(1, UserMessage.friendly(ex));//response message
            return  error;
        }

    }

    private SparseArray<String> checkTrolleyItem_IgnoreID(TrolleyItem trolleyItem, int ignoreID){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
                // "_recid<>?" is joined after the editable group, so ignoreID is bound as the
                // seventh value, after the barcode.
                itemFound = queryHasResults("my_trolley",
                        trolleyItemEditableSelection() + " AND _recid<>?",
                        new String[]{
                                trolleyItem.StockCode,
                                trolleyItem.LinkCode,
                                String.valueOf(trolleyItem.SplitCode),
                                trolleyItem.SizeCode,
                                trolleyItem.Pin,
                                trolleyItem.Barcode,
                                String.valueOf(ignoreID)
                        });
                if (itemFound) {
                    response.put(0, "0");//response code
                    response.put(1,"Item Found!!");//response message
                }
                else {
                    response.put(0,"1");//response code
                    response.put(1,"Item Not Found!!");//response message
                }
            } else{
                error.put(0,"E-0004");//response code
                error.put(1,"Invalid Trolley Item...");//response message
                return  error;
            }
            return  response;

        }catch(Exception ex){
            Log.e(TAG, "Error", ex);
            error.put(0,"E-0006");//response code
            error.put(1, UserMessage.friendly(ex));//response message
            return  error;
        }

    }

    /**
     * Six-column match without the editable filter, so a locked line, for example one with
     * _EDITABLE 'N', also counts as found. The condition string is written out in full because
     * trolleyItemEditableSelection always adds the editable group, but its bind order is the same
     * six values.
     */
    private SparseArray<String> checkTrolleyItemNoEdit(TrolleyItem trolleyItem){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
                // The six conditions and the six bind values must stay in the same order as in
                // trolleyItemEditableArgs, because that helper supplies the values here.
                itemFound = queryHasResults("my_trolley",
                        "_stockcode=? AND " +
                                "_linkcode=? AND "+
                                "_SplitCode=? AND "+
                                "_SizeCode=? AND "+
                                "_pin=? AND "+
                                "_barcode=?",
                        trolleyItemEditableArgs(trolleyItem));
                if (itemFound) {
                    response.put(0, "0");//response code
                    response.put(1,"Item Found!!");//response message
                }
                else {
                    response.put(0,"1");//response code
                    response.put(1,"Item Not Found!!");//response message
                }
            } else{
                error.put(0,"E-0004");//response code
                error.put(1,"Invalid Trolley Item...");//response message
                return  error;
            }
            return  response;

        }catch(Exception ex){
            Log.e(TAG, "Error", ex);
            error.put(0,"E-0006");//response code
            error.put(1, UserMessage.friendly(ex));//response message
            return  error;
        }

    }

    // Resets every editable line of the item's variant back to its old price.
    private void VariantTrolleyItemUpdate(TrolleyItem trolleyItem, String variantMode) {
        // Runs only after checkTrolleyItem finds an editable line with the item's keys. That line
        // is first rewritten from the item through updateTrolleyItem_ID, so any _OLD_PRICE or
        // _vatrate held in the item is in the table before the reset below reads those columns.
        // When no editable line matches, or the check fails, nothing is changed.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The check uses the six key columns, while the reset below uses only the variant
            // code, so one matching line is enough to reset all editable lines of that variant.
            SparseArray<String> response = checkTrolleyItem(trolleyItem);
            // Only code "0" goes on. "1" and any E-code both end the method at the return below.
            if (Utils.Number_Map_String(response,0).equalsIgnoreCase("0")) {
                // Writes the item's fields into the row with item.recID, so the item must carry
                // the record id of the line that was found.
                updateTrolleyItem_ID(trolleyItem);
            } else {
                return;
            }
            // Collects the price and total assignments for the chosen mode. They are inserted into
            // the SET list after the promotion resets.
            StringBuilder sbQTY = new StringBuilder();
            if (variantMode.equalsIgnoreCase("I")) {
                sbQTY.append( "_priceexcl=([_OLD_PRICE] / (1 + ([_vatrate]/100))) , " +
                        "_priceincl=[_OLD_PRICE], " +
                        "_LineTotalIncl=[_OLD_PRICE] * [_qty],  " +
                        "_LineTotalExcl=([_OLD_PRICE] / (1 + ([_vatrate]/100))) * [_qty] ");
            } else if (variantMode.equalsIgnoreCase("E")) {
                // Mode E treats _OLD_PRICE as VAT-exclusive and adds the rate on. Example:
                // _OLD_PRICE 100, _vatrate 15.0 and _qty 2 give _priceexcl 100, _priceincl 115,
                // _LineTotalIncl 230 and _LineTotalExcl 200.
                sbQTY.append( "_priceexcl=[_OLD_PRICE] , " +
                        "_priceincl=([_OLD_PRICE] * (1 + ([_vatrate]/100))) " +
                        ",_LineTotalIncl=([_OLD_PRICE] * (1 + ([_vatrate]/100))) * [_qty],  " +
                        "_LineTotalExcl=[_OLD_PRICE] * [_qty] ");
            }
            // Mode N applies no VAT split, so the inclusive and exclusive prices both equal
            // _OLD_PRICE. Example: _OLD_PRICE 50 with _qty 3 gives both line totals 150. All three
            // modes are compared without regard to case, so "n" also selects this one.
            if (variantMode.equalsIgnoreCase("N")) {
                sbQTY.append( "_priceincl=[_OLD_PRICE], " +
                        "_priceexcl=[_OLD_PRICE], " +
                        "_LineTotalExcl=[_OLD_PRICE] * [_qty], " +
                        "_LineTotalIncl=[_OLD_PRICE] * [_qty]  " );
            }

            // SQLite evaluates every assignment per row from that row's own _OLD_PRICE, _vatrate
            // and _qty, so lines of one variant with different old prices or quantities each get
            // their own totals. Square brackets are quoting that SQLite accepts for column names.
            StringBuilder cmdString = new StringBuilder();
            // _PRICE and the promotion columns are reset in every mode. _promo becomes 'N' and the
            // promotion type and code are blanked, so the affected lines lose their promotion
            // pricing as well as their price.
            cmdString.append( "UPDATE my_trolley" +
                    " SET _PRICE=[_OLD_PRICE], " +
                    "_promo='N', " +
                    "_promoType='', " +
                    "_promoCode='', " +
                    sbQTY +
                    " WHERE _Variant=?" +
                    " AND (_EDITABLE='Y' OR _EDITABLE='')");
            // The variant code is bound rather than joined into the text. The update reaches every
            // editable line with that variant, whatever its stock or link code, and locked lines
            // are left alone.
            database.execSQL(cmdString.toString(), new Object[]{trolleyItem.Variant});

        } catch (Exception e) {
            // A failed check, write or statement is only logged. svp_Sum_Variant_Quantity then
            // still goes on to sum the quantities.
            Log.e(TAG, "Error", e);
        }

    }


    // Writes the fields of a trolley item into the my_trolley row with the item's record id.
    public void updateTrolleyItem_ID(TrolleyItem trolleyCheck) {
        // Unlike the other whole-row writers here, this one does not stamp COLUMN_DTO, always
        // writes _qty, and runs no existence check. An unknown record id therefore just updates no
        // row. VariantTrolleyItemUpdate calls it before resetting a variant's prices.
        SparseArray<String> errMsg = new SparseArray<>();
        long returnCode;
        try{
            // A null item returns before the connection is touched.
            if ( trolleyCheck == null )
            {
                errMsg.put(0, "E-0002");

                errMsg.put(1, "Invalid Trolley Item...");

                return;
            }
            // Same open-or-reopen guard as the other methods. Only a null or closed connection is
            // actually replaced.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {

                open();

            }
            ContentValues values = new ContentValues(160);

            //TrolleyItem
            values.put("COLUMN_LINENO", trolleyCheck.LineNo);
            values.put("COLUMN_UUID", trolleyCheck.UUID);
            values.put("IsQuickButton", trolleyCheck.IsQuickButton);
            values.put("BeverageItem", trolleyCheck.BeverageItem);
            values.put("_SizeCode", trolleyCheck.SizeCode);
            values.put("COLUMN_FreeItem", trolleyCheck.FreeItem);
            values.put("_TileItem", trolleyCheck.TileItem);
            values.put("_PromoFromQTY", trolleyCheck.PromoFromQty);
            values.put("_PromoToQTY", trolleyCheck.PromoToQty);
            values.put("_ScaleLine", trolleyCheck.ScaleLine);
            values.put("_ScaleValue", trolleyCheck.ScaleValue);
            values.put("_ONLAYBYE", trolleyCheck.onLaybye);
            values.put("_ONDISPATCH", trolleyCheck.onDispatch);
            values.put("_AVAILABLE", trolleyCheck.onAvailable);
            values.put("_SINGLES", trolleyCheck.Singles);
            values.put("_scaleitem", trolleyCheck.ScaleItem);
            values.put("_ScaleType", trolleyCheck.ScaleType);
            values.put("_KIT_FUNCTION", trolleyCheck.KitFunction);
            values.put("_OrdItemUnits", trolleyCheck.OrdItemUnits);
            // _OLD_PRICE is the value that VariantTrolleyItemUpdate later copies back into _PRICE
            // and uses to rebuild the line prices and totals.
            values.put("_OLD_PRICE", trolleyCheck.OldPrice);
            values.put("_OLD_EXCL", trolleyCheck.OldExcl);
            values.put("_OLD_INCL", trolleyCheck.OldIncl);
            values.put("_VarPromCount", trolleyCheck.VarPromCount);
            values.put("_VarPromMulti", trolleyCheck.VarPromMulti);
            values.put("_PriceChange", trolleyCheck.PriceChange);
            values.put("_SplitRemQty", trolleyCheck.SplitRemQty);
            values.put("_co", trolleyCheck.CO);
            values.put("_branch", trolleyCheck.Branch);
            values.put("_CHANGEPRICE", trolleyCheck.ChangeSelling);
            values.put("_stocktype", trolleyCheck.StockType);
            // The key columns (_stockcode, _linkcode, _barcode, _pin, _SizeCode, _SplitCode) are
            // rewritten too. Changing one of them here moves the line to a different key for the
            // six-column matches used by the other writers.
            values.put("_stockcode", trolleyCheck.StockCode);
            values.put("_packunit", trolleyCheck.Units);
            values.put("_barcode", trolleyCheck.Barcode);
            values.put("_priceexcl", trolleyCheck.Excl);
            values.put("_priceincl", trolleyCheck.Incl);
            // _qty is written unconditionally here, unlike updateTrolleyItem, where IncludeQty
            // decides.
            values.put("_qty", trolleyCheck.Quantity);
            values.put("_desc1", trolleyCheck.Description1);
            values.put("_desc2", trolleyCheck.Description2);
            values.put("_packsize", trolleyCheck.PackSize);
            values.put("_pricecode", trolleyCheck.PriceCode);
            values.put("_linkcode", trolleyCheck.LinkCode);
            values.put("_freeqty", trolleyCheck.FreeQuantity);
            values.put("_wh", trolleyCheck.WH);
            values.put("_mup", trolleyCheck.MUP);
            values.put("_gp", trolleyCheck.GP);
            values.put("_discp", trolleyCheck.DiscP);
            values.put("_discv", trolleyCheck.DiscV);
            values.put("_maxdiscp", trolleyCheck.MaxDiscP);
            values.put("_maxdiscv", trolleyCheck.MaxDiscV);
            values.put("_mingp", trolleyCheck.MinGP);
            values.put("_rounding", trolleyCheck.Rounding);
            values.put("_costexcl", trolleyCheck.CostExcl);
            values.put("_costincl", trolleyCheck.CostIncl);
            values.put("_promoexcl", trolleyCheck.PromoExcl);
            values.put("_promoincl", trolleyCheck.PromoIncl);
            values.put("_discvalue", trolleyCheck.DiscountValue);
            values.put("_discType", trolleyCheck.DiscountType);
            values.put("_promo", trolleyCheck.Promotion);
            values.put("_promoCode", trolleyCheck.PromotionCode);
            values.put("_promoType", trolleyCheck.PromotionType);
            values.put("_RebAmnt", trolleyCheck.RebAmnt);
            values.put("_max", trolleyCheck.MaxQuantity);
            values.put("_status", trolleyCheck.Status);
            values.put("_pin", trolleyCheck.Pin);
            values.put("_pintype", trolleyCheck.PinType);
            values.put("_reference", trolleyCheck.Reference);
            values.put("_serial", trolleyCheck.Serial);
            values.put("_textbody", trolleyCheck.PinBody);
            values.put("_textheader", trolleyCheck.PinHeader);
            values.put("_texthelp", trolleyCheck.PinHelp);
            values.put("_textfooter", trolleyCheck.PinFooter);
            values.put("_SalesRep", trolleyCheck.SalesRep);
            values.put("_LineVAT", trolleyCheck.LineVAT);
            values.put("_LineTotalExcl", trolleyCheck.LineTotalExcl);
            values.put("_LineTotalIncl", trolleyCheck.LineTotalIncl);
            values.put("_LineTotalCostExcl", trolleyCheck.LineTotalCostExcl);
            values.put("_LineTotalCostIncl", trolleyCheck.LineTotalCostIncl);
            values.put("_Profit", trolleyCheck.Profit);
            values.put("_AvgCostIncl", trolleyCheck.AvgCostIncl);
            values.put("_AvgCostExcl", trolleyCheck.AvgCostExcl);
            values.put("_BuyCostIncl", trolleyCheck.BuyCostIncl);
            values.put("_BuyCostExcl", trolleyCheck.BuyCostExcl);
            values.put("_ListCostIncl", trolleyCheck.ListCostIncl);
            values.put("_ListCostExcl", trolleyCheck.ListCostExcl);
            values.put("_LastCostIncl", trolleyCheck.LastCostIncl);
            values.put("_LastCostExcl", trolleyCheck.LastCostExcl);
            values.put("_LineTotal", trolleyCheck.LineTotal);
            values.put("_QtyDecimal", trolleyCheck.QtyDecimal);
            values.put("_CostDecimal", trolleyCheck.CostDecimal);
            values.put("_SellDecimal", trolleyCheck.SellDecimal);
            values.put("_QTYInvoice", trolleyCheck.QTYInvoice);
            values.put("_PRICE", trolleyCheck.Price);
            values.put("_PROMONO", trolleyCheck.PromotionNo);
            values.put("_DEBDeal", trolleyCheck.DEBDeal);
            values.put("_SellBelow", trolleyCheck.SellBelow);
            values.put("_TrueMiscItem", trolleyCheck.TrueMiscItem);
            values.put("_Dept", trolleyCheck.Dept);
            values.put("_SubDept", trolleyCheck.SubDept);
            values.put("_MiscGP", trolleyCheck.MiscGP);
            values.put("_Excl01", trolleyCheck.Excl01);
            values.put("_Incl01", trolleyCheck.Incl01);
            values.put("_Price01", trolleyCheck.Price01);
            // _vatrate is divided by 100 in the variant reset, so a stored 15 acts as a 15 percent
            // rate there.
            values.put("_vatrate", trolleyCheck.VATRate);
            values.put("_vatcode", trolleyCheck.VATCode);
            values.put("_SaleGroup", trolleyCheck.SaleGroup);
            values.put("_DIMENSIONS", trolleyCheck.DIMENSIONS);
            values.put("_DRCR", trolleyCheck.DRCR);
            values.put("_SQMBOX", trolleyCheck.SQMBOX);
            values.put("_TILESIZE", trolleyCheck.TILESIZE);
            values.put("_TILEGRADE", trolleyCheck.TILEGRADE);
            values.put("_NOOFBOX", trolleyCheck.NOOFBOX);
            values.put("_CASES", trolleyCheck.CASES);
            values.put("_PALETTES", trolleyCheck.PALETTES);
            values.put("_WEIGHT", trolleyCheck.WEIGHT);
            values.put("_LINEWEIGHT", trolleyCheck.LineWEIGHT);
            values.put("_LoyaltyPnts", trolleyCheck.LoyaltyPnts);
            values.put("_SplitQty", trolleyCheck.SplitQty);
            values.put("_SplitUnits", trolleyCheck.SplitUnits);
            values.put("_SplitPriceExcl", trolleyCheck.SplitPriceExcl);
            values.put("_SplitPriceIncl", trolleyCheck.SplitPriceIncl);
            values.put("_PickQty", trolleyCheck.PickQty);
            values.put("_PickBox", trolleyCheck.PickBox);
            values.put("_SerialTrack", trolleyCheck.SerialTrack);
            // The variant code groups lines for VariantTrolleyItemUpdate, svp_Sum_Variant_Quantity
            // and the getVariantTrolleyItems queries.
            values.put("_Variant", trolleyCheck.Variant);
            values.put("_SerialCount", trolleyCheck.SerialCount);
            values.put("_SplitCode", trolleyCheck.SplitCode);
            values.put("_OnHand", trolleyCheck.onHand);
            values.put("_NegativeQty", trolleyCheck.NegativeQty);
            values.put("_FreeStockCode", trolleyCheck.FreeStockCode);
            values.put("_FreeLinkCode", trolleyCheck.FreeLinkCode);
            values.put("_FreeDescription01", trolleyCheck.FreeDescription01);
            values.put("_FreeStockQty", trolleyCheck.FreeStockQty);
            values.put("_FreePerQty", trolleyCheck.FreePerQty);
            values.put("_BINLOCATION", trolleyCheck.BinLocation);
            values.put("_RebAvgAmnt", trolleyCheck.RebAvgAmnt);
            values.put("_DispatchBox", trolleyCheck.DispatchBox);
            values.put("_DispatchBranch", trolleyCheck.DispatchBranch);
            values.put("_QTYBalance", trolleyCheck.QTYBalance);
            values.put("_QTYRETURNED", trolleyCheck.QTYRETURNED);
            values.put("_SUPERVISOR", trolleyCheck.SUPERVISOR);
            values.put("_Supervisor2", trolleyCheck.Supervisor2);
            values.put("_BaseType", trolleyCheck.BASETYPE);
            values.put("_BaseRef", trolleyCheck.BASEREF);
            values.put("_BasePriceCode", trolleyCheck.BasePriceCode);
            values.put("_BasePrice", trolleyCheck.BasePrice);
            values.put("_DebDealExcl", trolleyCheck.DebDealExcl);
            values.put("_DebDealIncl", trolleyCheck.DebDealIncl);
            values.put("_AuthoriseCode", trolleyCheck.AuthoriseCode);
            // Editable decides whether the line still matches the editable filters. A value other
            // than 'Y' or '' takes it out of later key-based updates, deletes and variant resets.
            values.put("_EDITABLE", trolleyCheck.Editable);
            values.put("_CUSTOM_VATRATE", trolleyCheck.CustomVATRate);
            values.put("PinExpiry", trolleyCheck.PinExpiry);
            values.put("PinQR", trolleyCheck.PinQR);
            values.put("PinCallCenter", trolleyCheck.PinCallCenter);
            values.put("PinRequestID", trolleyCheck.PinRequestID);
            values.put("PinAccount", trolleyCheck.PinAccount);
            values.put("PROMO_DESCRIPTION", trolleyCheck.PromotionDescription);
            values.put("PROMO_FROMDATE", trolleyCheck.PromotionFromDate);
            values.put("PROMO_TODATE", trolleyCheck.PromotionToDate);
            values.put("SUB_QTY", trolleyCheck.Sub_QTY);
            values.put("SUB_TOTAL_LINES", trolleyCheck.Sub_TotalLines);
            values.put("COL_TEXT1", trolleyCheck.TEXT1);
            values.put("COL_TEXT2", trolleyCheck.TEXT2);
            values.put("COL_TEXT3", trolleyCheck.TEXT3);
            values.put("COL_TEXT4", trolleyCheck.TEXT4);
            values.put("COL_SapDocNo", trolleyCheck.SapDocNo);


            // Bound as text, so recID 42 is sent as "42". Only that row can change, and returnCode
            // is the count that update reports.
            returnCode = database.update("my_trolley",values,"_recid=?",new String[]{String.valueOf(trolleyCheck.recID)});

            if (returnCode > 0) {
                errMsg.put(0, "0");

                errMsg.put(1, String.valueOf(returnCode));
            }
            else {
                errMsg.put(0, "E-0001");

                errMsg.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
            }

        }
        catch (Exception e)
        {
            Log.e("hubDB","Error",e);
            errMsg.put(0, "E-0006");

            errMsg.put(1, UserMessage.friendly(e));
        }
    }

    /*
     * Writes the fields of a trolley item back to the "my_trolley" table.
     * The outcome (status code and message) is collected locally but not returned.
     */
    public void updateTrolleyItem_Editable(TrolleyItem trolleyItem_Update) {
        // The target is every editable line that matches the item's six key columns, so when there
        // are duplicates several rows receive the same values. A null item or an empty StockCode
        // is rejected with E-0002, and a null StockCode throws into the E-0006 branch. _qty is
        // always written, and COLUMN_DTO is stamped with the current time.
        SparseArray<String> rr = new SparseArray<>();
        try {
            // The && short-circuits, so isEmpty is only called on a non-null item. The order of
            // the two tests is what keeps a null item from throwing here.
            if (trolleyItem_Update != null && !trolleyItem_Update.StockCode.isEmpty()) {
                // Same open guard with the null test written first. Only a null or closed
                // connection leads to a new one.
                if (null == database || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }

                ContentValues values = new ContentValues(160);
                
                values.put("COLUMN_LINENO", trolleyItem_Update.LineNo);
                values.put("IsQuickButton", trolleyItem_Update.IsQuickButton);
                values.put("BeverageItem", trolleyItem_Update.BeverageItem);
                values.put("COLUMN_UUID", trolleyItem_Update.UUID);
                values.put("_SizeCode", trolleyItem_Update.SizeCode);
                values.put("COLUMN_FreeItem", trolleyItem_Update.FreeItem);
                values.put("_TileItem", trolleyItem_Update.TileItem);
                values.put("_PromoFromQTY", trolleyItem_Update.PromoFromQty);
                values.put("_PromoToQTY", trolleyItem_Update.PromoToQty);
                values.put("_ScaleLine", trolleyItem_Update.ScaleLine);
                values.put("_ScaleValue", trolleyItem_Update.ScaleValue);
                values.put("_ONLAYBYE", trolleyItem_Update.onLaybye);
                values.put("_ONDISPATCH", trolleyItem_Update.onDispatch);
                values.put("_AVAILABLE", trolleyItem_Update.onAvailable);
                values.put("_SINGLES", trolleyItem_Update.Singles);
                values.put("_scaleitem", trolleyItem_Update.ScaleItem);
                values.put("_ScaleType", trolleyItem_Update.ScaleType);
                values.put("_KIT_FUNCTION", trolleyItem_Update.KitFunction);
                values.put("_OrdItemUnits", trolleyItem_Update.OrdItemUnits);
                values.put("_OLD_PRICE", trolleyItem_Update.OldPrice);
                values.put("_OLD_EXCL", trolleyItem_Update.OldExcl);
                values.put("_OLD_INCL", trolleyItem_Update.OldIncl);
                values.put("_VarPromCount", trolleyItem_Update.VarPromCount);
                values.put("_VarPromMulti", trolleyItem_Update.VarPromMulti);
                values.put("_PriceChange", trolleyItem_Update.PriceChange);
                values.put("_SplitRemQty", trolleyItem_Update.SplitRemQty);
                values.put("_co", trolleyItem_Update.CO);
                values.put("_branch", trolleyItem_Update.Branch);
                values.put("_CHANGEPRICE", trolleyItem_Update.ChangeSelling);
                values.put("_stocktype", trolleyItem_Update.StockType);
                values.put("_stockcode", trolleyItem_Update.StockCode);
                values.put("_packunit", trolleyItem_Update.Units);
                values.put("_barcode", trolleyItem_Update.Barcode);
                values.put("_priceexcl", trolleyItem_Update.Excl);
                values.put("_priceincl", trolleyItem_Update.Incl);
                // _qty is always included on this path, so the item's quantity replaces the stored
                // one on every matched line.
                values.put("_qty", trolleyItem_Update.Quantity);
                values.put("_desc1", trolleyItem_Update.Description1);
                values.put("_desc2", trolleyItem_Update.Description2);
                values.put("_packsize", trolleyItem_Update.PackSize);
                values.put("_pricecode", trolleyItem_Update.PriceCode);
                values.put("_linkcode", trolleyItem_Update.LinkCode);
                values.put("_freeqty", trolleyItem_Update.FreeQuantity);
                values.put("_wh", trolleyItem_Update.WH);
                values.put("_mup", trolleyItem_Update.MUP);
                values.put("_gp", trolleyItem_Update.GP);
                values.put("_discp", trolleyItem_Update.DiscP);
                values.put("_discv", trolleyItem_Update.DiscV);
                values.put("_maxdiscp", trolleyItem_Update.MaxDiscP);
                values.put("_maxdiscv", trolleyItem_Update.MaxDiscV);
                values.put("_mingp", trolleyItem_Update.MinGP);
                values.put("_rounding", trolleyItem_Update.Rounding);
                values.put("_costexcl", trolleyItem_Update.CostExcl);
                values.put("_costincl", trolleyItem_Update.CostIncl);
                values.put("_promoexcl", trolleyItem_Update.PromoExcl);
                values.put("_promoincl", trolleyItem_Update.PromoIncl);
                values.put("_discvalue", trolleyItem_Update.DiscountValue);
                values.put("_discType", trolleyItem_Update.DiscountType);
                values.put("_promo", trolleyItem_Update.Promotion);
                values.put("_promoCode", trolleyItem_Update.PromotionCode);
                values.put("_promoType", trolleyItem_Update.PromotionType);
                values.put("_RebAmnt", trolleyItem_Update.RebAmnt);
                values.put("_max", trolleyItem_Update.MaxQuantity);
                values.put("_status", trolleyItem_Update.Status);
                values.put("_pin", trolleyItem_Update.Pin);
                values.put("_pintype", trolleyItem_Update.PinType);
                values.put("_reference", trolleyItem_Update.Reference);
                values.put("_serial", trolleyItem_Update.Serial);
                values.put("_textbody", trolleyItem_Update.PinBody);
                values.put("_textheader", trolleyItem_Update.PinHeader);
                values.put("_texthelp", trolleyItem_Update.PinHelp);
                values.put("_textfooter", trolleyItem_Update.PinFooter);
                values.put("_SalesRep", trolleyItem_Update.SalesRep);
                values.put("_LineVAT", trolleyItem_Update.LineVAT);
                values.put("_LineTotalExcl", trolleyItem_Update.LineTotalExcl);
                values.put("_LineTotalIncl", trolleyItem_Update.LineTotalIncl);
                values.put("_LineTotalCostExcl", trolleyItem_Update.LineTotalCostExcl);
                values.put("_LineTotalCostIncl", trolleyItem_Update.LineTotalCostIncl);
                values.put("_Profit", trolleyItem_Update.Profit);
                values.put("_AvgCostIncl", trolleyItem_Update.AvgCostIncl);
                values.put("_AvgCostExcl", trolleyItem_Update.AvgCostExcl);
                values.put("_BuyCostIncl", trolleyItem_Update.BuyCostIncl);
                values.put("_BuyCostExcl", trolleyItem_Update.BuyCostExcl);
                values.put("_ListCostIncl", trolleyItem_Update.ListCostIncl);
                values.put("_ListCostExcl", trolleyItem_Update.ListCostExcl);
                values.put("_LastCostIncl", trolleyItem_Update.LastCostIncl);
                values.put("_LastCostExcl", trolleyItem_Update.LastCostExcl);
                values.put("_LineTotal", trolleyItem_Update.LineTotal);
                values.put("_QtyDecimal", trolleyItem_Update.QtyDecimal);
                values.put("_CostDecimal", trolleyItem_Update.CostDecimal);
                values.put("_SellDecimal", trolleyItem_Update.SellDecimal);
                values.put("_QTYInvoice", trolleyItem_Update.QTYInvoice);
                values.put("_PRICE", trolleyItem_Update.Price);
                values.put("_PROMONO", trolleyItem_Update.PromotionNo);
                values.put("_DEBDeal", trolleyItem_Update.DEBDeal);
                values.put("_SellBelow", trolleyItem_Update.SellBelow);
                values.put("_TrueMiscItem", trolleyItem_Update.TrueMiscItem);
                values.put("_Dept", trolleyItem_Update.Dept);
                values.put("_SubDept", trolleyItem_Update.SubDept);
                values.put("_MiscGP", trolleyItem_Update.MiscGP);
                values.put("_Excl01", trolleyItem_Update.Excl01);
                values.put("_Incl01", trolleyItem_Update.Incl01);
                values.put("_Price01", trolleyItem_Update.Price01);
                values.put("_vatrate", trolleyItem_Update.VATRate);
                values.put("_vatcode", trolleyItem_Update.VATCode);
                values.put("_SaleGroup", trolleyItem_Update.SaleGroup);
                values.put("_DIMENSIONS", trolleyItem_Update.DIMENSIONS);
                values.put("_DRCR", trolleyItem_Update.DRCR);
                values.put("_SQMBOX", trolleyItem_Update.SQMBOX);
                values.put("_TILESIZE", trolleyItem_Update.TILESIZE);
                values.put("_TILEGRADE", trolleyItem_Update.TILEGRADE);
                values.put("_NOOFBOX", trolleyItem_Update.NOOFBOX);
                values.put("_CASES", trolleyItem_Update.CASES);
                values.put("_PALETTES", trolleyItem_Update.PALETTES);
                values.put("_WEIGHT", trolleyItem_Update.WEIGHT);
                values.put("_LINEWEIGHT", trolleyItem_Update.LineWEIGHT);
                values.put("_LoyaltyPnts", trolleyItem_Update.LoyaltyPnts);
                values.put("_SplitQty", trolleyItem_Update.SplitQty);
                values.put("_SplitUnits", trolleyItem_Update.SplitUnits);
                values.put("_SplitPriceExcl", trolleyItem_Update.SplitPriceExcl);
                values.put("_SplitPriceIncl", trolleyItem_Update.SplitPriceIncl);
                values.put("_PickQty", trolleyItem_Update.PickQty);
                values.put("_PickBox", trolleyItem_Update.PickBox);
                values.put("_SerialTrack", trolleyItem_Update.SerialTrack);
                values.put("_Variant", trolleyItem_Update.Variant);
                values.put("_SerialCount", trolleyItem_Update.SerialCount);
                values.put("_SplitCode", trolleyItem_Update.SplitCode);
                values.put("_OnHand", trolleyItem_Update.onHand);
                values.put("_NegativeQty", trolleyItem_Update.NegativeQty);
                values.put("_FreeStockCode", trolleyItem_Update.FreeStockCode);
                values.put("_FreeLinkCode", trolleyItem_Update.FreeLinkCode);
                values.put("_FreeDescription01", trolleyItem_Update.FreeDescription01);
                values.put("_FreeStockQty", trolleyItem_Update.FreeStockQty);
                values.put("_FreePerQty", trolleyItem_Update.FreePerQty);
                values.put("_BINLOCATION", trolleyItem_Update.BinLocation);
                values.put("_RebAvgAmnt", trolleyItem_Update.RebAvgAmnt);
                values.put("_DispatchBox", trolleyItem_Update.DispatchBox);
                values.put("_DispatchBranch", trolleyItem_Update.DispatchBranch);
                values.put("_QTYBalance", trolleyItem_Update.QTYBalance);
                values.put("_QTYRETURNED", trolleyItem_Update.QTYRETURNED);
                values.put("_SUPERVISOR", trolleyItem_Update.SUPERVISOR);
                values.put("_Supervisor2", trolleyItem_Update.Supervisor2);
                values.put("_BaseType", trolleyItem_Update.BASETYPE);
                values.put("_BaseRef", trolleyItem_Update.BASEREF);
                values.put("_BasePriceCode", trolleyItem_Update.BasePriceCode);
                values.put("_BasePrice", trolleyItem_Update.BasePrice);
                values.put("_DebDealExcl", trolleyItem_Update.DebDealExcl);
                values.put("_DebDealIncl", trolleyItem_Update.DebDealIncl);
                values.put("_AuthoriseCode", trolleyItem_Update.AuthoriseCode);
                // The Editable value written here can take the line out of the very filter used to
                // find it, so a second identical call would then match nothing.
                values.put("_EDITABLE", trolleyItem_Update.Editable);
                values.put("_CUSTOM_VATRATE", trolleyItem_Update.CustomVATRate);
                values.put("PinExpiry", trolleyItem_Update.PinExpiry);
                values.put("PinQR", trolleyItem_Update.PinQR);
                values.put("PinCallCenter", trolleyItem_Update.PinCallCenter);
                values.put("PinRequestID", trolleyItem_Update.PinRequestID);
                values.put("PinAccount", trolleyItem_Update.PinAccount);
                values.put("PROMO_DESCRIPTION", trolleyItem_Update.PromotionDescription);
                values.put("PROMO_FROMDATE", trolleyItem_Update.PromotionFromDate);
                values.put("PROMO_TODATE", trolleyItem_Update.PromotionToDate);
                values.put("SUB_QTY", trolleyItem_Update.Sub_QTY);
                values.put("SUB_TOTAL_LINES", trolleyItem_Update.Sub_TotalLines);
                values.put("COL_TEXT1", trolleyItem_Update.TEXT1);
                values.put("COL_TEXT2", trolleyItem_Update.TEXT2);
                values.put("COL_TEXT3", trolleyItem_Update.TEXT3);
                values.put("COL_TEXT4", trolleyItem_Update.TEXT4);
                values.put("COL_SapDocNo", trolleyItem_Update.SapDocNo);

                // Stamps the write time in the format GENESIS.DTO produces. getTrolleyItemsDTO
                // sorts lines by this column.
                values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

                // The where values come from the item itself. If the item's key fields were
                // changed after it was loaded, no stored line matches and the result is E-0001.
                long rIndex = database.update("my_trolley", values,
                        trolleyItemEditableSelection(), trolleyItemEditableArgs(trolleyItem_Update));

                // rIndex is a row count and can be more than 1 when several editable lines share
                // the key.
                if (rIndex > 0) {
                    rr.put(0, "0");
                    rr.put(1, String.valueOf(rIndex));
                } else {
                    rr.put(0, "E-0001");
                    rr.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                }
            } else {
                // Reached for a null item or an empty stock code. A null stock code throws on
                // isEmpty instead and ends in the catch.
                rr.put(0, "E-0002");
                rr.put(1, "Invalid Trolley Item...");
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            rr.put(0, "E-0006");
            rr.put(1, UserMessage.friendly(e));
        }
    }


    /**
     * Update-or-insert for one line keyed by the six editable-match columns, returning the status
     * map to the caller. A scale item goes straight to insert or report. Otherwise
     * checkTrolleyItem decides: code "0" updates all matching editable lines; code "1" inserts
     * through createTrolleyItem when InsertOnExists is true, and otherwise returns code "1" with
     * the text "Already Exists!!". Any E-code from the check is returned as it is.
     */
    public SparseArray<String> updateTrolleyItem(TrolleyItem Item1, boolean IncludeQty, boolean InsertOnExists) { // IncludeQty: whether the quantity column is updated too
        SparseArray<String> Result = new SparseArray<>();
        try {
            // A null item returns E-0002 without touching the connection.
            if (Item1 == null) {
                Result.put(0,"E-0002");
                Result.put(1,"Invalid Trolley Item...");
            } else {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    // open() keeps a connection that is open but held by this thread, so this call
                    // only matters for a null or closed connection.
                    open(); // Reopen when closed or locked by this thread
                }

                // ScaleItem is compared without regard to case, so 'y' also counts. A scale item
                // is never merged into an existing line, and a null ScaleItem throws here and is
                // reported as E-0006.
                if(!Item1.ScaleItem.equalsIgnoreCase("Y")) {
                    // The check and the update below both use the six key columns with the same
                    // editable filter, so code "0" means the update has at least one row to
                    // change, unless a write comes in between.
                    SparseArray<String> RetVal1 = checkTrolleyItem(Item1);
                    if (Utils.Number_Map_String(RetVal1,0).equalsIgnoreCase("0")) {
                        ContentValues values = new ContentValues(160); // Allocate extra size to prevent new size arrays being created
                        // With IncludeQty false the stored _qty is kept. For example, a line with
                        // _qty 3 stays at 3 while its prices and other fields take the item's
                        // values.
                        if(IncludeQty){
                            values.put("_qty", Item1.Quantity);
                        }
                        values.put("COLUMN_LINENO", Item1.LineNo);
                        values.put("IsQuickButton", Item1.IsQuickButton);
                        values.put("BeverageItem", Item1.BeverageItem);
                        values.put("COLUMN_UUID", Item1.UUID);
                        values.put("_SizeCode", Item1.SizeCode);
                        values.put("COLUMN_FreeItem", Item1.FreeItem);
                        values.put("_TileItem", Item1.TileItem);
                        values.put("_PromoFromQTY", Item1.PromoFromQty);
                        values.put("_PromoToQTY", Item1.PromoToQty);
                        values.put("_ScaleLine", Item1.ScaleLine);
                        values.put("_ScaleValue", Item1.ScaleValue);
                        values.put("_ONLAYBYE", Item1.onLaybye);
                        values.put("_ONDISPATCH", Item1.onDispatch);
                        values.put("_AVAILABLE", Item1.onAvailable);
                        values.put("_SINGLES", Item1.Singles);
                        values.put("_scaleitem", Item1.ScaleItem );
                        values.put("_ScaleType", Item1.ScaleType);
                        values.put("_KIT_FUNCTION", Item1.KitFunction);
                        values.put("_OrdItemUnits", Item1.OrdItemUnits);
                        values.put("_OLD_PRICE", Item1.OldPrice);
                        values.put("_OLD_EXCL", Item1.OldExcl);
                        values.put("_OLD_INCL", Item1.OldIncl );
                        values.put("_VarPromCount", Item1.VarPromCount);
                        values.put("_VarPromMulti", Item1.VarPromMulti);
                        values.put("_PriceChange", Item1.PriceChange);
                        values.put("_SplitRemQty", Item1.SplitRemQty);
                        values.put("_co", Item1.CO);
                        values.put("_branch", Item1.Branch);
                        values.put("_CHANGEPRICE", Item1.ChangeSelling);
                        values.put("_stocktype", Item1.StockType);
                        values.put("_stockcode", Item1.StockCode);
                        values.put("_packunit", Item1.Units);
                        values.put("_barcode", Item1.Barcode);
                        values.put("_priceexcl", Item1.Excl);
                        values.put("_priceincl", Item1.Incl);
                        values.put("_desc1", Item1.Description1);
                        values.put("_desc2", Item1.Description2);
                        values.put("_packsize", Item1.PackSize);
                        values.put("_pricecode", Item1.PriceCode);
                        values.put("_linkcode", Item1.LinkCode);
                        values.put("_freeqty", Item1.FreeQuantity);
                        values.put("_wh", Item1.WH);
                        values.put("_mup", Item1.MUP);
                        values.put("_gp", Item1.GP);
                        values.put("_discp", Item1.DiscP);
                        values.put("_discv", Item1.DiscV);
                        values.put("_maxdiscp", Item1.MaxDiscP);
                        values.put("_maxdiscv", Item1.MaxDiscV);
                        values.put("_mingp", Item1.MinGP);
                        values.put("_rounding", Item1.Rounding);
                        values.put("_costexcl", Item1.CostExcl);
                        values.put("_costincl", Item1.CostIncl);
                        values.put("_promoexcl", Item1.PromoExcl);
                        values.put("_promoincl", Item1.PromoIncl);
                        values.put("_discvalue", Item1.DiscountValue);
                        values.put("_discType", Item1.DiscountType);
                        values.put("_promo", Item1.Promotion);
                        values.put("_promoCode", Item1.PromotionCode);
                        values.put("_promoType", Item1.PromotionType);
                        values.put("_RebAmnt", Item1.RebAmnt);
                        values.put("_max", Item1.MaxQuantity);
                        values.put("_status", Item1.Status);
                        values.put("_pin", Item1.Pin);
                        values.put("_pintype", Item1.PinType);
                        values.put("_reference", Item1.Reference);
                        values.put("_serial", Item1.Serial);
                        values.put("_textbody", Item1.PinBody);
                        values.put("_textheader", Item1.PinHeader);
                        values.put("_texthelp", Item1.PinHelp);
                        values.put("_textfooter", Item1.PinFooter);
                        values.put("_SalesRep", Item1.SalesRep);
                        values.put("_LineVAT", Item1.LineVAT);
                        values.put("_LineTotalExcl", Item1.LineTotalExcl);
                        values.put("_LineTotalIncl", Item1.LineTotalIncl);
                        values.put("_LineTotalCostExcl", Item1.LineTotalCostExcl);
                        values.put("_LineTotalCostIncl", Item1.LineTotalCostIncl);
                        values.put("_Profit", Item1.Profit);
                        values.put("_AvgCostIncl", Item1.AvgCostIncl);
                        values.put("_AvgCostExcl", Item1.AvgCostExcl);
                        values.put("_BuyCostIncl", Item1.BuyCostIncl);
                        values.put("_BuyCostExcl", Item1.BuyCostExcl);
                        values.put("_ListCostIncl", Item1.ListCostIncl);
                        values.put("_ListCostExcl", Item1.ListCostExcl);
                        values.put("_LastCostIncl", Item1.LastCostIncl);
                        values.put("_LastCostExcl", Item1.LastCostExcl );
                        values.put("_LineTotal", Item1.LineTotal);
                        values.put("_QtyDecimal", Item1.QtyDecimal);
                        values.put("_CostDecimal", Item1.CostDecimal);
                        values.put("_SellDecimal", Item1.SellDecimal);
                        values.put("_QTYInvoice", Item1.QTYInvoice);
                        values.put("_PRICE", Item1.Price);
                        values.put("_PROMONO", Item1.PromotionNo);
                        values.put("_DEBDeal", Item1.DEBDeal);
                        values.put("_SellBelow", Item1.SellBelow);
                        values.put("_TrueMiscItem", Item1.TrueMiscItem);
                        values.put("_Dept", Item1.Dept);
                        values.put("_SubDept", Item1.SubDept);
                        values.put("_MiscGP", Item1.MiscGP);
                        values.put("_Excl01", Item1.Excl01);
                        values.put("_Incl01", Item1.Incl01);
                        values.put("_Price01", Item1.Price01);
                        values.put("_vatrate", Item1.VATRate);
                        values.put("_vatcode", Item1.VATCode);
                        values.put("_SaleGroup", Item1.SaleGroup);
                        values.put("_DIMENSIONS", Item1.DIMENSIONS);
                        values.put("_DRCR", Item1.DRCR);
                        values.put("_SQMBOX", Item1.SQMBOX);
                        values.put("_TILESIZE", Item1.TILESIZE);
                        values.put("_TILEGRADE", Item1.TILEGRADE);
                        values.put("_NOOFBOX", Item1.NOOFBOX);
                        values.put("_CASES", Item1.CASES);
                        values.put("_PALETTES", Item1.PALETTES);
                        values.put("_WEIGHT", Item1.WEIGHT);
                        values.put("_LINEWEIGHT", Item1.LineWEIGHT);
                        values.put("_LoyaltyPnts", Item1.LoyaltyPnts);
                        values.put("_SplitQty", Item1.SplitQty);
                        values.put("_SplitUnits", Item1.SplitUnits);
                        values.put("_SplitPriceExcl", Item1.SplitPriceExcl);
                        values.put("_SplitPriceIncl", Item1.SplitPriceIncl);
                        values.put("_PickQty", Item1.PickQty);
                        values.put("_PickBox", Item1.PickBox);
                        values.put("_SerialTrack", Item1.SerialTrack);
                        values.put("_Variant", Item1.Variant);
                        values.put("_SerialCount", Item1.SerialCount);
                        values.put("_SplitCode", Item1.SplitCode);
                        values.put("_OnHand", Item1.onHand);
                        values.put("_NegativeQty", Item1.NegativeQty);
                        values.put("_FreeStockCode", Item1.FreeStockCode);
                        values.put("_FreeLinkCode", Item1.FreeLinkCode);
                        values.put("_FreeDescription01", Item1.FreeDescription01);
                        values.put("_FreeStockQty", Item1.FreeStockQty);
                        values.put("_FreePerQty", Item1.FreePerQty);
                        values.put("_BINLOCATION", Item1.BinLocation);
                        values.put("_RebAvgAmnt", Item1.RebAvgAmnt);
                        values.put("_DispatchBox", Item1.DispatchBox);
                        values.put("_DispatchBranch", Item1.DispatchBranch);
                        values.put("_QTYBalance", Item1.QTYBalance);
                        values.put("_QTYRETURNED", Item1.QTYRETURNED);
                        values.put("_SUPERVISOR", Item1.SUPERVISOR);
                        values.put("_Supervisor2", Item1.Supervisor2);
                        values.put("_BaseType", Item1.BASETYPE);
                        values.put("_BaseRef", Item1.BASEREF);
                        values.put("_BasePriceCode", Item1.BasePriceCode);
                        values.put("_BasePrice", Item1.BasePrice);
                        values.put("_DebDealExcl", Item1.DebDealExcl);
                        values.put("_DebDealIncl", Item1.DebDealIncl);
                        values.put("_AuthoriseCode", Item1.AuthoriseCode);
                        // The item's Editable value is written as part of the update, so a line
                        // updated with 'N' drops out of the filter that selected it.
                        values.put("_EDITABLE", Item1.Editable);
                        values.put("_CUSTOM_VATRATE", Item1.CustomVATRate);
                        values.put("PinExpiry", Item1.PinExpiry);
                        values.put("PinQR", Item1.PinQR);
                        values.put("PinCallCenter", Item1.PinCallCenter);
                        values.put("PinRequestID", Item1.PinRequestID);
                        values.put("PinAccount", Item1.PinAccount);
                        values.put("PROMO_DESCRIPTION", Item1.PromotionDescription);
                        values.put("PROMO_FROMDATE", Item1.PromotionFromDate);
                        values.put("PROMO_TODATE", Item1.PromotionToDate);
                        values.put("SUB_QTY", Item1.Sub_QTY);
                        values.put("SUB_TOTAL_LINES", Item1.Sub_TotalLines);
                        values.put("COL_TEXT1", Item1.TEXT1);
                        values.put("COL_TEXT2", Item1.TEXT2);
                        values.put("COL_TEXT3", Item1.TEXT3);
                        values.put("COL_TEXT4", Item1.TEXT4);
                        values.put("COL_SapDocNo", Item1.SapDocNo);
                        // Update time stamp in GENESIS.DTO's format; lines written through this
                        // path carry the time of their last write.
                        values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));
                        // Only editable lines matching the item's key columns are updated
                        long newID = database.update("my_trolley", values, "_stockcode=? AND _linkcode=? AND _SplitCode=? AND _SizeCode=? AND _pin=? AND _barcode=? AND (_EDITABLE='Y' OR _EDITABLE='')", new String[]{Item1.StockCode, Item1.LinkCode, String.valueOf(Item1.SplitCode), Item1.SizeCode, Item1.Pin, Item1.Barcode});
                        // Despite its name, newID holds the number of rows that update changed,
                        // not a row id. Key 1 carries that count, for example "2" when two
                        // editable duplicates were rewritten.
                        if (newID > 0) {
                            Result.put(0,"0");
                            Result.put(1,String.valueOf(newID));
                        } else {
                            Result.put(0,"E-0001");
                            // Zero rows here means the line disappeared or stopped being editable
                            // between the check and the update.
                            Result.put(1,"Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if (Utils.Number_Map_String(RetVal1,0).equalsIgnoreCase("1")) {
                        // Code "1" from checkTrolleyItem means no editable line carries these
                        // keys, so this branch inserts a new line when InsertOnExists is true.
                        // createTrolleyItem's own map, with the new row id in key 1, replaces
                        // Result.
                        if (InsertOnExists) {
                            Result = createTrolleyItem(Item1);
                        } else {
                            // Reports code "1" when no insert was asked for, so the caller can
                            // tell this apart from a "0" update.
                            Result.put(0,"1");
                            Result.put(1,"Already Exists!!");
                        }
                    } else {
                        // Passes the check's E-0004 or E-0006 result through unchanged.
                        Result = RetVal1;
                    }
                } else {
                    // Scale items skip the existence check altogether. With InsertOnExists they
                    // always get a new line, even when a line with the same codes is already
                    // present.
                    if (InsertOnExists) {
                        Result = createTrolleyItem(Item1);
                    } else {
                        Result.put(0,"1");
                        Result.put(1,"Already Exists!!");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including a null ScaleItem or a failed insert inside
            // createTrolleyItem that threw, ends here. Result is overwritten with E-0006.
            Log.e("hubDB","Error",e);
            Result.put(0,"E-0006");
            Result.put(1,UserMessage.friendly(e));
        }
        return Result;
    }


    /**
     * Writes the item's values to its matching editable line in the trolley table.
     * Scale items, and lines reported as existing by checkTrolleyItemLine, are created
     * instead when DoInsert is set.
     *
     * @param newData          the trolley item to write
     * @param DoUpdate         also write the quantity
     * @param DoInsert         create the item instead of reporting that it already exists
     */
    public void updateTrolleyItemLine(TrolleyItem newData, boolean DoUpdate, boolean DoInsert) {
        // The key is the six editable-match columns plus COLUMN_LINENO, so only the line with that
        // exact COLUMN_LINENO value is rewritten. A check result other than "0" or "1", that is a
        // check error, ends the method without writing. No status is returned, so callers see the
        // effect only in the table.
        SparseArray<String> returnStr = new SparseArray<>();
        try {
            if (newData != null) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
                // Scale items bypass the line check, as in updateTrolleyItem. A null ScaleItem
                // throws and is caught below.
                if (!newData.ScaleItem.equalsIgnoreCase("Y")) {
                    // Existence is tested with COLUMN_LINENO included, so an editable line with
                    // the same codes but another COLUMN_LINENO value counts as absent.
                    SparseArray<String> res = checkTrolleyItemLine(newData);
                    if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("0")) {
                        ContentValues values = new ContentValues(160);
                        if (DoUpdate) {
                            // DoUpdate only controls whether _qty is written. Every other column
                            // is written either way.
                            values.put("_qty", newData.Quantity);
                        }
                        values.put("COLUMN_LINENO", newData.LineNo);
                        values.put("IsQuickButton", newData.IsQuickButton);
                        values.put("BeverageItem", newData.BeverageItem);
                        values.put("COLUMN_UUID", newData.UUID);
                        values.put("_SizeCode", newData.SizeCode);
                        values.put("COLUMN_FreeItem", newData.FreeItem);
                        values.put("_TileItem", newData.TileItem);
                        values.put("_PromoFromQTY", newData.PromoFromQty);
                        values.put("_PromoToQTY", newData.PromoToQty);
                        values.put("_ScaleLine", newData.ScaleLine);
                        values.put("_ScaleValue", newData.ScaleValue);
                        values.put("_ONLAYBYE", newData.onLaybye);
                        values.put("_ONDISPATCH", newData.onDispatch);
                        values.put("_AVAILABLE", newData.onAvailable);
                        values.put("_SINGLES", newData.Singles);
                        values.put("_scaleitem", newData.ScaleItem);
                        values.put("_ScaleType", newData.ScaleType);
                        values.put("_KIT_FUNCTION", newData.KitFunction);
                        values.put("_OrdItemUnits", newData.OrdItemUnits);
                        values.put("_OLD_PRICE", newData.OldPrice);
                        values.put("_OLD_EXCL", newData.OldExcl);
                        values.put("_OLD_INCL", newData.OldIncl);
                        values.put("_VarPromCount", newData.VarPromCount);
                        values.put("_VarPromMulti", newData.VarPromMulti);
                        values.put("_PriceChange", newData.PriceChange);
                        values.put("_SplitRemQty", newData.SplitRemQty);
                        values.put("_co", newData.CO);
                        values.put("_branch", newData.Branch);
                        values.put("_CHANGEPRICE", newData.ChangeSelling);
                        values.put("_stocktype", newData.StockType);
                        values.put("_stockcode", newData.StockCode);
                        values.put("_packunit", newData.Units);
                        values.put("_barcode", newData.Barcode);
                        values.put("_priceexcl", newData.Excl);
                        values.put("_priceincl", newData.Incl);
                        values.put("_desc1", newData.Description1);
                        values.put("_desc2", newData.Description2);
                        values.put("_packsize", newData.PackSize);
                        values.put("_pricecode", newData.PriceCode);
                        values.put("_linkcode", newData.LinkCode);
                        values.put("_freeqty", newData.FreeQuantity);
                        values.put("_wh", newData.WH);
                        values.put("_mup", newData.MUP);
                        values.put("_gp", newData.GP);
                        values.put("_discp", newData.DiscP);
                        values.put("_discv", newData.DiscV);
                        values.put("_maxdiscp", newData.MaxDiscP);
                        values.put("_maxdiscv", newData.MaxDiscV);
                        values.put("_mingp", newData.MinGP);
                        values.put("_rounding", newData.Rounding);
                        values.put("_costexcl", newData.CostExcl);
                        values.put("_costincl", newData.CostIncl);
                        values.put("_promoexcl", newData.PromoExcl);
                        values.put("_promoincl", newData.PromoIncl);
                        values.put("_discvalue", newData.DiscountValue);
                        values.put("_discType", newData.DiscountType);
                        values.put("_promo", newData.Promotion);
                        values.put("_promoCode", newData.PromotionCode);
                        values.put("_promoType", newData.PromotionType);
                        values.put("_RebAmnt", newData.RebAmnt);
                        values.put("_max", newData.MaxQuantity);
                        values.put("_status", newData.Status);
                        values.put("_pin", newData.Pin);
                        values.put("_pintype", newData.PinType);
                        values.put("_reference", newData.Reference);
                        values.put("_serial", newData.Serial);
                        values.put("_textbody", newData.PinBody);
                        values.put("_textheader", newData.PinHeader);
                        values.put("_texthelp", newData.PinHelp);
                        values.put("_textfooter", newData.PinFooter);
                        values.put("_SalesRep", newData.SalesRep);
                        values.put("_LineVAT", newData.LineVAT);
                        values.put("_LineTotalExcl", newData.LineTotalExcl);
                        values.put("_LineTotalIncl", newData.LineTotalIncl);
                        values.put("_LineTotalCostExcl", newData.LineTotalCostExcl);
                        values.put("_LineTotalCostIncl", newData.LineTotalCostIncl);
                        values.put("_Profit", newData.Profit);
                        values.put("_AvgCostIncl", newData.AvgCostIncl);
                        values.put("_AvgCostExcl", newData.AvgCostExcl);
                        values.put("_BuyCostIncl", newData.BuyCostIncl);
                        values.put("_BuyCostExcl", newData.BuyCostExcl);
                        values.put("_ListCostIncl", newData.ListCostIncl);
                        values.put("_ListCostExcl", newData.ListCostExcl);
                        values.put("_LastCostIncl", newData.LastCostIncl);
                        values.put("_LastCostExcl", newData.LastCostExcl);
                        values.put("_LineTotal", newData.LineTotal);
                        values.put("_QtyDecimal", newData.QtyDecimal);
                        values.put("_CostDecimal", newData.CostDecimal);
                        values.put("_SellDecimal", newData.SellDecimal);
                        values.put("_QTYInvoice", newData.QTYInvoice);
                        values.put("_PRICE", newData.Price);
                        values.put("_PROMONO", newData.PromotionNo);
                        values.put("_DEBDeal", newData.DEBDeal);
                        values.put("_SellBelow", newData.SellBelow);
                        values.put("_TrueMiscItem", newData.TrueMiscItem);
                        values.put("_Dept", newData.Dept);
                        values.put("_SubDept", newData.SubDept);
                        values.put("_MiscGP", newData.MiscGP);
                        values.put("_Excl01", newData.Excl01);
                        values.put("_Incl01", newData.Incl01);
                        values.put("_Price01", newData.Price01);
                        values.put("_vatrate", newData.VATRate);
                        values.put("_vatcode", newData.VATCode);
                        values.put("_SaleGroup", newData.SaleGroup);
                        values.put("_DIMENSIONS", newData.DIMENSIONS);
                        values.put("_DRCR", newData.DRCR);
                        values.put("_SQMBOX", newData.SQMBOX);
                        values.put("_TILESIZE", newData.TILESIZE);
                        values.put("_TILEGRADE", newData.TILEGRADE);
                        values.put("_NOOFBOX", newData.NOOFBOX);
                        values.put("_CASES", newData.CASES);
                        values.put("_PALETTES", newData.PALETTES);
                        values.put("_WEIGHT", newData.WEIGHT);
                        values.put("_LINEWEIGHT", newData.LineWEIGHT);
                        values.put("_LoyaltyPnts", newData.LoyaltyPnts);
                        values.put("_SplitQty", newData.SplitQty);
                        values.put("_SplitUnits", newData.SplitUnits);
                        values.put("_SplitPriceExcl", newData.SplitPriceExcl);
                        values.put("_SplitPriceIncl", newData.SplitPriceIncl);
                        values.put("_PickQty", newData.PickQty);
                        values.put("_PickBox", newData.PickBox);
                        values.put("_SerialTrack", newData.SerialTrack);
                        values.put("_Variant", newData.Variant);
                        values.put("_SerialCount", newData.SerialCount);
                        values.put("_SplitCode", newData.SplitCode);
                        values.put("_OnHand", newData.onHand);
                        values.put("_NegativeQty", newData.NegativeQty);
                        values.put("_FreeStockCode", newData.FreeStockCode);
                        values.put("_FreeLinkCode", newData.FreeLinkCode);
                        values.put("_FreeDescription01", newData.FreeDescription01);
                        values.put("_FreeStockQty", newData.FreeStockQty);
                        values.put("_FreePerQty", newData.FreePerQty);
                        values.put("_BINLOCATION", newData.BinLocation);
                        values.put("_RebAvgAmnt", newData.RebAvgAmnt);
                        values.put("_DispatchBox", newData.DispatchBox);
                        values.put("_DispatchBranch", newData.DispatchBranch);
                        values.put("_QTYBalance", newData.QTYBalance);
                        values.put("_QTYRETURNED", newData.QTYRETURNED);
                        values.put("_SUPERVISOR", newData.SUPERVISOR);
                        values.put("_Supervisor2", newData.Supervisor2);
                        values.put("_BaseType", newData.BASETYPE);
                        values.put("_BaseRef", newData.BASEREF);
                        values.put("_BasePriceCode", newData.BasePriceCode);
                        values.put("_BasePrice", newData.BasePrice);
                        values.put("_DebDealExcl", newData.DebDealExcl);
                        values.put("_DebDealIncl", newData.DebDealIncl);
                        values.put("_AuthoriseCode", newData.AuthoriseCode);
                        values.put("_EDITABLE", newData.Editable);
                        values.put("_CUSTOM_VATRATE", newData.CustomVATRate);
                        values.put("PinExpiry", newData.PinExpiry);
                        values.put("PinQR", newData.PinQR);
                        values.put("PinCallCenter", newData.PinCallCenter);
                        values.put("PinRequestID", newData.PinRequestID);
                        values.put("PinAccount", newData.PinAccount);
                        values.put("PROMO_DESCRIPTION", newData.PromotionDescription);
                        values.put("PROMO_FROMDATE", newData.PromotionFromDate);
                        values.put("PROMO_TODATE", newData.PromotionToDate);
                        values.put("SUB_QTY", newData.Sub_QTY);
                        values.put("SUB_TOTAL_LINES", newData.Sub_TotalLines);
                        values.put("COL_TEXT1", newData.TEXT1);
                        values.put("COL_TEXT2", newData.TEXT2);
                        values.put("COL_TEXT3", newData.TEXT3);
                        values.put("COL_TEXT4", newData.TEXT4);
                        values.put("COL_SapDocNo", newData.SapDocNo);
                        // Stamps the write time, as the other whole-row updates do.
                        values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

                        // The placeholder order here differs from checkTrolleyItemLine:
                        // COLUMN_LINENO comes before _barcode, so LineNo is bound sixth and
                        // Barcode seventh. Each bind list must follow its own condition string.
                        long updateId = database.update("my_trolley", values, "_stockcode=? AND _linkcode=? AND _SplitCode=? AND _SizeCode=? AND _pin=? AND COLUMN_LINENO=? AND _barcode=? AND (_EDITABLE='Y' OR _EDITABLE='')", new String[]{newData.StockCode, newData.LinkCode, String.valueOf(newData.SplitCode), newData.SizeCode, newData.Pin, String.valueOf(newData.LineNo), newData.Barcode});
                        // updateId is a row count, normally 1 unless several editable lines share
                        // both the codes and the COLUMN_LINENO value.
                        if (updateId > 0) {
                            returnStr.put(0, "0");
                            returnStr.put(1, String.valueOf(updateId));
                        } else {
                            returnStr.put(0, "E-0001");
                            returnStr.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("1")) {
                        // Code "1" means no editable line has these keys and this COLUMN_LINENO
                        // value. With DoInsert a new line is inserted even if the same codes
                        // already exist under another COLUMN_LINENO value.
                        if (DoInsert) {
                            createTrolleyItem(newData);
                        } else {
                            returnStr.put(0, "1");
                            returnStr.put(1, "Already Exists!!");
                        }
                    }
                } else {
                    // Scale items with DoInsert always become a new line; no existing line is
                    // looked at.
                    if (DoInsert) {
                        createTrolleyItem(newData);
                    } else {
                        returnStr.put(0, "1");
                        returnStr.put(1, "Already Exists!!");
                    }
                }
            } else {
                // A null item is reported with E-0002 and the connection is not touched.
                returnStr.put(0, "E-0002");
                returnStr.put(1, "Invalid Trolley Item...");
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            returnStr.put(0, "E-0006");
            returnStr.put(1, UserMessage.friendly(e));
        }
    }


    /**
     * Updates the my_trolley rows that match the item's keys, other than the row with the given _recid.
     *
     * @param obj                      Trolley row with updated values.
     * @param ID                       Primary key _recid of the row to leave out.
     * @param UpdateQuantity           If true, _qty is updated as well.
     * @param createNewTrolleyIfUpdate If true, a scale item or an item that already exists is inserted as a new row.
     */
    public void updateTrolleyItem_IgnoreID(TrolleyItem obj, int ID, boolean UpdateQuantity, boolean createNewTrolleyIfUpdate) {
        SparseArray<String> results = new SparseArray<>();

        try {
            // A null object is rejected before any database work.
            if (obj == null) {
                results.put(0, "E-0002");
                results.put(1, "Invalid Trolley Item...");
            } else {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }

                // The scale test comes before the duplicate check here. A null ScaleItem throws
                // and is reported as E-0006.
                if (obj.ScaleItem.equalsIgnoreCase("Y")) {
                    // Scale items are inserted as new lines with no check when
                    // createNewTrolleyIfUpdate is true.
                    if (createNewTrolleyIfUpdate) {
                        createTrolleyItem(obj);
                    } else {
                        results.put(0, "1");
                        results.put(1, "Already Exists!!");
                    }
                } else {
                    // UPDATE MY_TROLLEY.
                    SparseArray<String> duplicateCheck = checkTrolleyItem_IgnoreID(obj, ID);
                    // Code "0" means some other editable line shares the keys, so those lines are
                    // the ones updated. The row named by ID is never among them.
                    if (Utils.Number_Map_String(duplicateCheck, 0).equalsIgnoreCase("0")) {
                        // DO UPDATE.
                        ContentValues values = new ContentValues(160);
                        // UpdateQuantity false keeps each target row's own _qty while all the
                        // other columns are overwritten.
                        if (UpdateQuantity) {
                            values.put("_qty", obj.Quantity);
                        }
                        values.put("COLUMN_LINENO", obj.LineNo);
                        values.put("IsQuickButton", obj.IsQuickButton);
                        values.put("BeverageItem", obj.BeverageItem);
                        values.put("COLUMN_UUID", obj.UUID);
                        values.put("_SizeCode", obj.SizeCode);
                        values.put("COLUMN_FreeItem", obj.FreeItem);
                        values.put("_TileItem", obj.TileItem);
                        values.put("_PromoFromQTY", obj.PromoFromQty);
                        values.put("_PromoToQTY", obj.PromoToQty);
                        values.put("_ScaleLine", obj.ScaleLine);
                        values.put("_ScaleValue", obj.ScaleValue);
                        values.put("_ONLAYBYE", obj.onLaybye);
                        values.put("_ONDISPATCH", obj.onDispatch);
                        values.put("_AVAILABLE", obj.onAvailable);
                        values.put("_SINGLES", obj.Singles);
                        values.put("_scaleitem", obj.ScaleItem);
                        values.put("_ScaleType", obj.ScaleType);
                        values.put("_KIT_FUNCTION", obj.KitFunction);
                        values.put("_OrdItemUnits", obj.OrdItemUnits);
                        values.put("_OLD_PRICE", obj.OldPrice);
                        values.put("_OLD_EXCL", obj.OldExcl);
                        values.put("_OLD_INCL", obj.OldIncl);
                        values.put("_VarPromCount", obj.VarPromCount);
                        values.put("_VarPromMulti", obj.VarPromMulti);
                        values.put("_PriceChange", obj.PriceChange);
                        values.put("_SplitRemQty", obj.SplitRemQty);
                        values.put("_co", obj.CO);
                        values.put("_branch", obj.Branch);
                        values.put("_CHANGEPRICE", obj.ChangeSelling);
                        values.put("_stocktype", obj.StockType);
                        values.put("_stockcode", obj.StockCode);
                        values.put("_packunit", obj.Units);
                        values.put("_barcode", obj.Barcode);
                        values.put("_priceexcl", obj.Excl);
                        values.put("_priceincl", obj.Incl);
                        values.put("_desc1", obj.Description1);
                        values.put("_desc2", obj.Description2);
                        values.put("_packsize", obj.PackSize);
                        values.put("_pricecode", obj.PriceCode);
                        values.put("_linkcode", obj.LinkCode);
                        values.put("_freeqty", obj.FreeQuantity);
                        values.put("_wh", obj.WH);
                        values.put("_mup", obj.MUP);
                        values.put("_gp", obj.GP);
                        values.put("_discp", obj.DiscP);
                        values.put("_discv", obj.DiscV);
                        values.put("_maxdiscp", obj.MaxDiscP);
                        values.put("_maxdiscv", obj.MaxDiscV);
                        values.put("_mingp", obj.MinGP);
                        values.put("_rounding", obj.Rounding);
                        values.put("_costexcl", obj.CostExcl);
                        values.put("_costincl", obj.CostIncl);
                        values.put("_promoexcl", obj.PromoExcl);
                        values.put("_promoincl", obj.PromoIncl);
                        values.put("_discvalue", obj.DiscountValue);
                        values.put("_discType", obj.DiscountType);
                        values.put("_promo", obj.Promotion);
                        values.put("_promoCode", obj.PromotionCode);
                        values.put("_promoType", obj.PromotionType);
                        values.put("_RebAmnt", obj.RebAmnt);
                        values.put("_max", obj.MaxQuantity);
                        values.put("_status", obj.Status);
                        values.put("_pin", obj.Pin);
                        values.put("_pintype", obj.PinType);
                        values.put("_reference", obj.Reference);
                        values.put("_serial", obj.Serial);
                        values.put("_textbody", obj.PinBody);
                        values.put("_textheader", obj.PinHeader);
                        values.put("_texthelp", obj.PinHelp);
                        values.put("_textfooter", obj.PinFooter);
                        values.put("_SalesRep", obj.SalesRep);
                        values.put("_LineVAT", obj.LineVAT);
                        values.put("_LineTotalExcl", obj.LineTotalExcl);
                        values.put("_LineTotalIncl", obj.LineTotalIncl);
                        values.put("_LineTotalCostExcl", obj.LineTotalCostExcl);
                        values.put("_LineTotalCostIncl", obj.LineTotalCostIncl);
                        values.put("_Profit", obj.Profit);
                        values.put("_AvgCostIncl", obj.AvgCostIncl);
                        values.put("_AvgCostExcl", obj.AvgCostExcl);
                        values.put("_BuyCostIncl", obj.BuyCostIncl);
                        values.put("_BuyCostExcl", obj.BuyCostExcl);
                        values.put("_ListCostIncl", obj.ListCostIncl);
                        values.put("_ListCostExcl", obj.ListCostExcl);
                        values.put("_LastCostIncl", obj.LastCostIncl);
                        values.put("_LastCostExcl", obj.LastCostExcl);
                        values.put("_LineTotal", obj.LineTotal);
                        values.put("_QtyDecimal", obj.QtyDecimal);
                        values.put("_CostDecimal", obj.CostDecimal);
                        values.put("_SellDecimal", obj.SellDecimal);
                        values.put("_QTYInvoice", obj.QTYInvoice);
                        values.put("_PRICE", obj.Price);
                        values.put("_PROMONO", obj.PromotionNo);
                        values.put("_DEBDeal", obj.DEBDeal);
                        values.put("_SellBelow", obj.SellBelow);
                        values.put("_TrueMiscItem", obj.TrueMiscItem);
                        values.put("_Dept", obj.Dept);
                        values.put("_SubDept", obj.SubDept);
                        values.put("_MiscGP", obj.MiscGP);
                        values.put("_Excl01", obj.Excl01);
                        values.put("_Incl01", obj.Incl01);
                        values.put("_Price01", obj.Price01);
                        values.put("_vatrate", obj.VATRate);
                        values.put("_vatcode", obj.VATCode);
                        values.put("_SaleGroup", obj.SaleGroup);
                        values.put("_DIMENSIONS", obj.DIMENSIONS);
                        values.put("_DRCR", obj.DRCR);
                        values.put("_SQMBOX", obj.SQMBOX);
                        values.put("_TILESIZE", obj.TILESIZE);
                        values.put("_TILEGRADE", obj.TILEGRADE);
                        values.put("_NOOFBOX", obj.NOOFBOX);
                        values.put("_CASES", obj.CASES);
                        values.put("_PALETTES", obj.PALETTES);
                        values.put("_WEIGHT", obj.WEIGHT);
                        values.put("_LINEWEIGHT", obj.LineWEIGHT);
                        values.put("_LoyaltyPnts", obj.LoyaltyPnts);
                        values.put("_SplitQty", obj.SplitQty);
                        values.put("_SplitUnits", obj.SplitUnits);
                        values.put("_SplitPriceExcl", obj.SplitPriceExcl);
                        values.put("_SplitPriceIncl", obj.SplitPriceIncl);
                        values.put("_PickQty", obj.PickQty);
                        values.put("_PickBox", obj.PickBox);
                        values.put("_SerialTrack", obj.SerialTrack);
                        values.put("_Variant", obj.Variant);
                        values.put("_SerialCount", obj.SerialCount);
                        values.put("_SplitCode", obj.SplitCode);
                        values.put("_OnHand", obj.onHand);
                        values.put("_NegativeQty", obj.NegativeQty);
                        values.put("_FreeStockCode", obj.FreeStockCode);
                        values.put("_FreeLinkCode", obj.FreeLinkCode);
                        values.put("_FreeDescription01", obj.FreeDescription01);
                        values.put("_FreeStockQty", obj.FreeStockQty);
                        values.put("_FreePerQty", obj.FreePerQty);
                        values.put("_BINLOCATION", obj.BinLocation);
                        values.put("_RebAvgAmnt", obj.RebAvgAmnt);
                        values.put("_DispatchBox", obj.DispatchBox);
                        values.put("_DispatchBranch", obj.DispatchBranch);
                        values.put("_QTYBalance", obj.QTYBalance);
                        values.put("_QTYRETURNED", obj.QTYRETURNED);
                        values.put("_SUPERVISOR", obj.SUPERVISOR);
                        values.put("_Supervisor2", obj.Supervisor2);
                        values.put("_BaseType", obj.BASETYPE);
                        values.put("_BaseRef", obj.BASEREF);
                        values.put("_BasePriceCode", obj.BasePriceCode);
                        values.put("_BasePrice", obj.BasePrice);
                        values.put("_DebDealExcl", obj.DebDealExcl);
                        values.put("_DebDealIncl", obj.DebDealIncl);
                        values.put("_AuthoriseCode", obj.AuthoriseCode);
                        // Writing Editable here can lock the rows being updated, so they would be
                        // skipped by later key-based updates.
                        values.put("_EDITABLE", obj.Editable);
                        values.put("_CUSTOM_VATRATE", obj.CustomVATRate);
                        values.put("PinExpiry", obj.PinExpiry);
                        values.put("PinQR", obj.PinQR);
                        values.put("PinCallCenter", obj.PinCallCenter);
                        values.put("PinRequestID", obj.PinRequestID);
                        values.put("PinAccount", obj.PinAccount);
                        values.put("PROMO_DESCRIPTION", obj.PromotionDescription);
                        values.put("PROMO_FROMDATE", obj.PromotionFromDate);
                        values.put("PROMO_TODATE", obj.PromotionToDate);
                        values.put("SUB_QTY", obj.Sub_QTY);
                        values.put("SUB_TOTAL_LINES", obj.Sub_TotalLines);

                        values.put("COL_TEXT1", obj.TEXT1);
                        values.put("COL_TEXT2", obj.TEXT2);
                        values.put("COL_TEXT3", obj.TEXT3);
                        values.put("COL_TEXT4", obj.TEXT4);

                        values.put("COL_SapDocNo", obj.SapDocNo);

                        // Time stamp of this write, which getTrolleyItemsDTO later sorts on.
                        values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

                        // Bind order follows sWhere below: the six key values, then the excluded
                        // record id as text.
                        String[] whereArgs = {
                                obj.StockCode,  //_STOCKCODE:1.
                                obj.LinkCode,   //_LINKCODE:2.
                                String.valueOf(obj.SplitCode), //_SPLITCODE:3.
                                obj.SizeCode,    //_SIZE_CODE:4.
                                obj.Pin, //_Pin:5.
                                obj.Barcode, //_Barcode:6.
                                String.valueOf(ID)  //_ID:7.
                        };
                        // Same filter as checkTrolleyItem_IgnoreID, so the lines counted by the
                        // check are the lines updated here, unless other writes come in between.
                        String sWhere = "" +
                                "_stockcode=?" +// STOCKCODE.
                                " AND _linkcode=?" + // LINKCODE.
                                " AND _SplitCode=?" + // SPLITCODE.
                                " AND _SizeCode=?" + // SIZE_CODE.
                                " AND _pin=?" +  // PIN.
                                " AND _barcode=?" +
                                " AND (_EDITABLE='Y' OR _EDITABLE='')" + // Do Not allow update on "NON Editable" lines.
                                " AND _recid<>?" +  // Leave out the row with the given ID.
                                "";
                        // out is the number of rewritten rows and can exceed 1 when several other
                        // lines share the keys.
                        long out = database.update("my_trolley", values, sWhere, whereArgs);
                        if (out > 0) {
                            results.put(0, "0");
                            results.put(1, String.valueOf(out));
                        } else {
                            // No other editable line was left to update, for example because one
                            // stopped being editable after the check.
                            results.put(0, "E-0001");
                            results.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if (Utils.Number_Map_String(duplicateCheck, 0).equalsIgnoreCase("1")) {

                        // Reached when no other editable line shares the keys. With
                        // createNewTrolleyIfUpdate the item is inserted as a new line rather than
                        // updating the line with the ignored id.
                        if (createNewTrolleyIfUpdate) {
                            createTrolleyItem(obj);
                        } else {
                            results.put(0, "1");
                            results.put(1, "Already Exists!!");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Failures of both the check and the update are only logged and recorded here; no
            // status is returned.
            Log.e("hubDB", "Error", ex);
            results.put(0, "E-0006");
            results.put(1, UserMessage.friendly(ex));
        }
    }


    /**
     * Record-id version of the update-or-insert flow. checkTrolleyItem_ID only asks whether the id
     * exists, with no editable filter, and the update targets that one row, so a locked line can
     * be rewritten here. newFlag controls whether _qty is written. doCreate decides whether a
     * scale item or an unknown id is inserted through createTrolleyItem or reported with code "1".
     */
    public void updateTrolleyItem_ID(TrolleyItem item, boolean newFlag, boolean doCreate) {

        SparseArray<String> my_map = new SparseArray<String>();
        try {
            if (item != null) {

                // The three branches repeat the combined guard used elsewhere, and each leads to
                // the same open() call.
                if (database == null) {
                    open();
                } else if (!database.isOpen()) {
                    open();
                } else if (database.isDbLockedByCurrentThread()) {
                    open();
                }

                // Scale items never reach the record-id update, even when the id exists.
                if (item.ScaleItem.equalsIgnoreCase("Y")){
                    if (doCreate) {
                        createTrolleyItem(item);
                    } else {
                        my_map.put(0, "1");
                        my_map.put(1, "Already Exists!!");
                    }
                } else {

                    // The id-only check makes the update below safe to address by _recid, since it
                    // is known to exist at this point.
                    SparseArray<String> my_mapTCheck = checkTrolleyItem_ID(item);

                    if (Utils.Number_Map_String(my_mapTCheck, 0).equalsIgnoreCase("0")) { // its unique trolley item then update
                        //set up values for updating
                        ContentValues val = new ContentValues(160);
                        // With newFlag false, _qty keeps its stored value, so a row holding 5
                        // stays at 5.
                        if (newFlag){val.put("_qty", item.Quantity);}
                        val.put("COLUMN_LINENO", item.LineNo);
                        val.put("IsQuickButton", item.IsQuickButton);
                        val.put("BeverageItem", item.BeverageItem);
                        val.put("COLUMN_UUID", item.UUID);
                        val.put("_SizeCode", item.SizeCode);
                        val.put("COLUMN_FreeItem", item.FreeItem);
                        val.put("_TileItem", item.TileItem);
                        val.put("_PromoFromQTY", item.PromoFromQty);
                        val.put("_PromoToQTY", item.PromoToQty);
                        val.put("_ScaleLine", item.ScaleLine);
                        val.put("_ScaleValue", item.ScaleValue);
                        val.put("_ONLAYBYE", item.onLaybye);

                        val.put("_ONDISPATCH", item.onDispatch);
                        val.put("_AVAILABLE", item.onAvailable);

                        val.put("_SINGLES", item.Singles);
                        val.put("_scaleitem", item.ScaleItem);
                        val.put("_ScaleType", item.ScaleType);
                        val.put("_KIT_FUNCTION", item.KitFunction);
                        val.put("_OrdItemUnits", item.OrdItemUnits);
                        val.put("_OLD_PRICE", item.OldPrice);
                        val.put("_OLD_EXCL", item.OldExcl);
                        val.put("_OLD_INCL", item.OldIncl);
                        val.put("_VarPromCount", item.VarPromCount);
                        val.put("_VarPromMulti", item.VarPromMulti);
                        val.put("_PriceChange", item.PriceChange);
                        val.put("_SplitRemQty", item.SplitRemQty);
                        val.put("_co", item.CO);
                        val.put("_branch", item.Branch);
                        val.put("_CHANGEPRICE", item.ChangeSelling);
                        val.put("_stocktype", item.StockType);
                        val.put("_stockcode", item.StockCode);
                        val.put("_packunit", item.Units);
                        val.put("_barcode", item.Barcode);//'barcode
                        val.put("_priceexcl", item.Excl);
                        val.put("_priceincl", item.Incl);
                        val.put("_desc1", item.Description1);
                        val.put("_desc2", item.Description2);
                        val.put("_packsize", item.PackSize);//'packsize
                        val.put("_pricecode", item.PriceCode);
                        val.put("_linkcode", item.LinkCode);
                        val.put("_freeqty", item.FreeQuantity);
                        val.put("_wh", item.WH);
                        val.put("_mup", item.MUP);
                        val.put("_gp", item.GP);
                        val.put("_discp", item.DiscP);
                        val.put("_discv", item.DiscV);
                        val.put("_maxdiscp", item.MaxDiscP);
                        val.put("_maxdiscv", item.MaxDiscV);
                        val.put("_mingp", item.MinGP);//'mingp
                        val.put("_rounding", item.Rounding);//'rounding
                        val.put("_costexcl", item.CostExcl);
                        val.put("_costincl", item.CostIncl);
                        val.put("_promoexcl", item.PromoExcl);
                        val.put("_promoincl", item.PromoIncl);
                        val.put("_discvalue", item.DiscountValue);
                        val.put("_discType", item.DiscountType);
                        val.put("_promo", item.Promotion);
                        val.put("_promoCode", item.PromotionCode);
                        val.put("_promoType", item.PromotionType);
                        val.put("_RebAmnt", item.RebAmnt);
                        val.put("_max", item.MaxQuantity);
                        val.put("_status", item.Status);
                        val.put("_pin", item.Pin);
                        val.put("_pintype", item.PinType);
                        val.put("_reference", item.Reference);
                        val.put("_serial", item.Serial);
                        val.put("_textbody", item.PinBody);
                        val.put("_textheader", item.PinHeader);
                        val.put("_texthelp", item.PinHelp);
                        val.put("_textfooter", item.PinFooter);
                        val.put("_SalesRep", item.SalesRep);//'salesrep
                        val.put("_LineVAT", item.LineVAT);//'linevat
                        val.put("_LineTotalExcl", item.LineTotalExcl);
                        val.put("_LineTotalIncl", item.LineTotalIncl);
                        val.put("_LineTotalCostExcl", item.LineTotalCostExcl);
                        val.put("_LineTotalCostIncl", item.LineTotalCostIncl);
                        val.put("_Profit", item.Profit);//'profit
                        val.put("_AvgCostIncl", item.AvgCostIncl);
                        val.put("_AvgCostExcl", item.AvgCostExcl);
                        val.put("_BuyCostIncl", item.BuyCostIncl);
                        val.put("_BuyCostExcl", item.BuyCostExcl);
                        val.put("_ListCostIncl", item.ListCostIncl);
                        val.put("_ListCostExcl", item.ListCostExcl);
                        val.put("_LastCostIncl", item.LastCostIncl);
                        val.put("_LastCostExcl", item.LastCostExcl);
                        val.put("_LineTotal", item.LineTotal);
                        val.put("_QtyDecimal", item.QtyDecimal);
                        val.put("_CostDecimal", item.CostDecimal);
                        val.put("_SellDecimal", item.SellDecimal);
                        val.put("_QTYInvoice", item.QTYInvoice);
                        val.put("_PRICE", item.Price);
                        val.put("_PROMONO", item.PromotionNo);
                        val.put("_DEBDeal", item.DEBDeal);
                        val.put("_SellBelow", item.SellBelow);
                        val.put("_TrueMiscItem", item.TrueMiscItem);
                        val.put("_Dept", item.Dept);
                        val.put("_SubDept", item.SubDept);
                        val.put("_MiscGP", item.MiscGP);
                        val.put("_Excl01", item.Excl01);
                        val.put("_Incl01", item.Incl01);
                        val.put("_Price01", item.Price01);
                        val.put("_vatrate", item.VATRate);
                        val.put("_vatcode", item.VATCode);//'vatcode
                        val.put("_SaleGroup", item.SaleGroup);//'salegroup
                        val.put("_DIMENSIONS", item.DIMENSIONS);//'dimensions
                        val.put("_DRCR", item.DRCR);
                        val.put("_SQMBOX", item.SQMBOX);
                        val.put("_TILESIZE", item.TILESIZE);//'tilesize
                        val.put("_TILEGRADE", item.TILEGRADE);//'tilegrade
                        val.put("_NOOFBOX", item.NOOFBOX);
                        val.put("_CASES", item.CASES);
                        val.put("_PALETTES", item.PALETTES);
                        val.put("_WEIGHT", item.WEIGHT);
                        val.put("_LINEWEIGHT", item.LineWEIGHT);
                        val.put("_LoyaltyPnts", item.LoyaltyPnts);
                        val.put("_SplitQty", item.SplitQty);
                        val.put("_SplitUnits", item.SplitUnits);
                        val.put("_SplitPriceExcl", item.SplitPriceExcl);
                        val.put("_SplitPriceIncl", item.SplitPriceIncl);
                        val.put("_PickQty", item.PickQty);
                        val.put("_PickBox", item.PickBox);
                        val.put("_SerialTrack", item.SerialTrack);
                        val.put("_Variant", item.Variant);
                        val.put("_SerialCount", item.SerialCount);
                        val.put("_SplitCode", item.SplitCode);
                        val.put("_OnHand", item.onHand);

                        val.put("_NegativeQty", item.NegativeQty);
                        val.put("_FreeStockCode", item.FreeStockCode);
                        val.put("_FreeLinkCode", item.FreeLinkCode);
                        val.put("_FreeDescription01", item.FreeDescription01);
                        val.put("_FreeStockQty", item.FreeStockQty);
                        val.put("_FreePerQty", item.FreePerQty);
                        val.put("_BINLOCATION", item.BinLocation);
                        val.put("_RebAvgAmnt", item.RebAvgAmnt);
                        val.put("_DispatchBox", item.DispatchBox);
                        val.put("_DispatchBranch", item.DispatchBranch);
                        val.put("_QTYBalance", item.QTYBalance);
                        val.put("_QTYRETURNED", item.QTYRETURNED);
                        val.put("_SUPERVISOR", item.SUPERVISOR);
                        val.put("_Supervisor2", item.Supervisor2);
                        val.put("_BaseType", item.BASETYPE);
                        val.put("_BaseRef", item.BASEREF);
                        val.put("_BasePriceCode", item.BasePriceCode);
                        val.put("_BasePrice", item.BasePrice);
                        val.put("_DebDealExcl", item.DebDealExcl);
                        val.put("_DebDealIncl", item.DebDealIncl);
                        val.put("_AuthoriseCode", item.AuthoriseCode);
                        // No editable filter guards this path, so the Editable value written here
                        // can both lock and unlock a line.
                        val.put("_EDITABLE", item.Editable);
                        val.put("_CUSTOM_VATRATE", item.CustomVATRate);
                        val.put("PinExpiry", item.PinExpiry);
                        val.put("PinQR", item.PinQR);
                        val.put("PinCallCenter", item.PinCallCenter);
                        val.put("PinRequestID", item.PinRequestID);
                        val.put("PinAccount", item.PinAccount);

                        val.put("PROMO_DESCRIPTION", item.PromotionDescription);
                        val.put("PROMO_FROMDATE", item.PromotionFromDate);
                        val.put("PROMO_TODATE", item.PromotionToDate);
                        val.put("SUB_QTY", item.Sub_QTY);
                        val.put("SUB_TOTAL_LINES", item.Sub_TotalLines);

                        val.put("COL_TEXT1", item.TEXT1);
                        val.put("COL_TEXT2", item.TEXT2);
                        val.put("COL_TEXT3", item.TEXT3);
                        val.put("COL_TEXT4", item.TEXT4);

                        val.put("COL_SapDocNo", item.SapDocNo);
                        // Stamps the write time on the record-id path as well.
                        val.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

                        long n1;
                        // Bound as text, so recID 42 is sent as "42". Only that row is updated; n1
                        // is 1 when it still exists.
                        n1 = database.update("my_trolley", val, "_recid= ?", new String[]{String.valueOf(item.recID)});
                        if (n1 > 0) {
                            //if there is a return-update success message..
                            my_map.put(0, "0");
                            my_map.put(1, String.valueOf(n1));
                        } else {
                            //no rows were updated
                            my_map.put(0, "E-0001");
                            // The check had found the id, so a count of 0 means the row was
                            // removed before the update ran.
                            my_map.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if (Utils.Number_Map_String(my_mapTCheck, 0).equalsIgnoreCase("1")) {
                        // Code "1" means the record id is absent, so doCreate inserts the item as
                        // a new line. That line gets a new id rather than item.recID, because
                        // createTrolleyItem writes no _recid.
                        if (doCreate) {
                            createTrolleyItem(item);
                        } else {
                            my_map.put(0, "1");
                            my_map.put(1, "Already Exists!!");
                        }
                    }

                }

            } else {
                //no trolley item given
                my_map.put(0, "E-0002");
                my_map.put(1, "Invalid Trolley Item...");
            }
        } catch (final Exception e) {
            // Catches any failure from the check, the update or a null ScaleItem; nothing is
            // returned to the caller.
            Log.e("hubDB", "Error", e);
            my_map.put(0, "E-0006");
            my_map.put(1, UserMessage.friendly(e));
        }
    }


    // ── Trolley Item ───────────────────────────────────────────────────────────

    public SparseArray<String> createTrolleyItem(TrolleyItem item) {
        // Inserts one full my_trolley line from the item, including _qty and a COLUMN_DTO stamp,
        // and returns the status map. item.recID is not written, so the table assigns the record
        // id, and insert's return value comes back in key 1. No existence check is made, so two
        // calls with the same item give two lines.
        SparseArray<String> result = new SparseArray<>();

        try {
            // The connection is prepared before the null test, so even a null item can trigger a
            // reopen.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (item == null) {
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item...");
                // A null item returns E-0002 straight away, before any values are built.
                return result;
            }

            ContentValues values = new ContentValues(160);
            values.put("COLUMN_LINENO",                 item.LineNo);
            values.put("COLUMN_UUID",                   item.UUID);
            values.put("IsQuickButton",                 item.IsQuickButton);
            values.put("BeverageItem",                  item.BeverageItem);
            values.put("_SizeCode",                     item.SizeCode);
            values.put("COLUMN_FreeItem",               item.FreeItem);
            values.put("_TileItem",                     item.TileItem);
            values.put("_PromoFromQTY",                 item.PromoFromQty);
            values.put("_PromoToQTY",                   item.PromoToQty);
            values.put("_ScaleLine",                    item.ScaleLine);
            values.put("_ScaleValue",                   item.ScaleValue);
            values.put("_ONLAYBYE",                     item.onLaybye);
            values.put("_ONDISPATCH",                   item.onDispatch);
            values.put("_AVAILABLE",                    item.onAvailable);
            values.put("_SINGLES",                      item.Singles);
            values.put("_scaleitem",                    item.ScaleItem);
            values.put("_ScaleType",                    item.ScaleType);
            values.put("_KIT_FUNCTION",                 item.KitFunction);
            values.put("_OrdItemUnits",                 item.OrdItemUnits);
            values.put("_OLD_PRICE",                    item.OldPrice);
            values.put("_OLD_EXCL",                     item.OldExcl);
            values.put("_OLD_INCL",                     item.OldIncl);
            values.put("_VarPromCount",                 item.VarPromCount);
            values.put("_VarPromMulti",                 item.VarPromMulti);
            values.put("_PriceChange",                  item.PriceChange);
            values.put("_SplitRemQty",                  item.SplitRemQty);
            values.put("_co",                           item.CO);
            values.put("_branch",                       item.Branch);
            values.put("_CHANGEPRICE",                  item.ChangeSelling);
            values.put("_stocktype",                    item.StockType);
            values.put("_stockcode",                    item.StockCode);
            values.put("_packunit",                     item.Units);
            values.put("_barcode",                      item.Barcode);
            values.put("_priceexcl",                    item.Excl);
            values.put("_priceincl",                    item.Incl);
            // _qty is always written on insert; the IncludeQty-style flags of the update paths do
            // not apply here.
            values.put("_qty",                          item.Quantity);
            values.put("_desc1",                        item.Description1);
            values.put("_desc2",                        item.Description2);
            values.put("_packsize",                     item.PackSize);
            values.put("_pricecode",                    item.PriceCode);
            values.put("_linkcode",                     item.LinkCode);
            values.put("_freeqty",                      item.FreeQuantity);
            values.put("_wh",                           item.WH);
            values.put("_mup",                          item.MUP);
            values.put("_gp",                           item.GP);
            values.put("_discp",                        item.DiscP);
            values.put("_discv",                        item.DiscV);
            values.put("_maxdiscp",                     item.MaxDiscP);
            values.put("_maxdiscv",                     item.MaxDiscV);
            values.put("_mingp",                        item.MinGP);
            values.put("_rounding",                     item.Rounding);
            values.put("_costexcl",                     item.CostExcl);
            values.put("_costincl",                     item.CostIncl);
            values.put("_promoexcl",                    item.PromoExcl);
            values.put("_promoincl",                    item.PromoIncl);
            values.put("_discvalue",                    item.DiscountValue);
            values.put("_discType",                     item.DiscountType);
            values.put("_promo",                        item.Promotion);
            values.put("_promoCode",                    item.PromotionCode);
            values.put("_promoType",                    item.PromotionType);
            values.put("_RebAmnt",                      item.RebAmnt);
            values.put("_max",                          item.MaxQuantity);
            values.put("_status",                       item.Status);
            values.put("_pin",                          item.Pin);
            values.put("_pintype",                      item.PinType);
            values.put("_reference",                    item.Reference);
            values.put("_serial",                       item.Serial);
            values.put("_textbody",                     item.PinBody);
            values.put("_textheader",                   item.PinHeader);
            values.put("_texthelp",                     item.PinHelp);
            values.put("_textfooter",                   item.PinFooter);
            values.put("_SalesRep",                     item.SalesRep);
            values.put("_LineVAT",                      item.LineVAT);
            values.put("_LineTotalExcl",                item.LineTotalExcl);
            values.put("_LineTotalIncl",                item.LineTotalIncl);
            values.put("_LineTotalCostExcl",            item.LineTotalCostExcl);
            values.put("_LineTotalCostIncl",            item.LineTotalCostIncl);
            values.put("_Profit",                       item.Profit);
            values.put("_AvgCostIncl",                  item.AvgCostIncl);
            values.put("_AvgCostExcl",                  item.AvgCostExcl);
            values.put("_BuyCostIncl",                  item.BuyCostIncl);
            values.put("_BuyCostExcl",                  item.BuyCostExcl);
            values.put("_ListCostIncl",                 item.ListCostIncl);
            values.put("_ListCostExcl",                 item.ListCostExcl);
            values.put("_LastCostIncl",                 item.LastCostIncl);
            values.put("_LastCostExcl",                 item.LastCostExcl);
            values.put("_LineTotal",                    item.LineTotal);
            values.put("_QtyDecimal",                   item.QtyDecimal);
            values.put("_CostDecimal",                  item.CostDecimal);
            values.put("_SellDecimal",                  item.SellDecimal);
            values.put("_QTYInvoice",                   item.QTYInvoice);
            values.put("_PRICE",                        item.Price);
            values.put("_PROMONO",                      item.PromotionNo);
            values.put("_DEBDeal",                      item.DEBDeal);
            values.put("_SellBelow",                    item.SellBelow);
            values.put("_TrueMiscItem",                 item.TrueMiscItem);
            values.put("_Dept",                         item.Dept);
            values.put("_SubDept",                      item.SubDept);
            values.put("_MiscGP",                       item.MiscGP);
            values.put("_Excl01",                       item.Excl01);
            values.put("_Incl01",                       item.Incl01);
            values.put("_Price01",                      item.Price01);
            values.put("_vatrate",                      item.VATRate);
            values.put("_vatcode",                      item.VATCode);
            values.put("_SaleGroup",                    item.SaleGroup);
            values.put("_DIMENSIONS",                   item.DIMENSIONS);
            values.put("_DRCR",                         item.DRCR);
            values.put("_SQMBOX",                       item.SQMBOX);
            values.put("_TILESIZE",                     item.TILESIZE);
            values.put("_TILEGRADE",                    item.TILEGRADE);
            values.put("_NOOFBOX",                      item.NOOFBOX);
            values.put("_CASES",                        item.CASES);
            values.put("_PALETTES",                     item.PALETTES);
            values.put("_WEIGHT",                       item.WEIGHT);
            values.put("_LINEWEIGHT",                   item.LineWEIGHT);
            values.put("_LoyaltyPnts",                  item.LoyaltyPnts);
            values.put("_SplitQty",                     item.SplitQty);
            values.put("_SplitUnits",                   item.SplitUnits);
            values.put("_SplitPriceExcl",               item.SplitPriceExcl);
            values.put("_SplitPriceIncl",               item.SplitPriceIncl);
            values.put("_PickQty",                      item.PickQty);
            values.put("_PickBox",                      item.PickBox);
            values.put("_SerialTrack",                  item.SerialTrack);
            values.put("_Variant",                      item.Variant);
            values.put("_SerialCount",                  item.SerialCount);
            values.put("_SplitCode",                    item.SplitCode);
            values.put("_OnHand",                       item.onHand);
            values.put("_NegativeQty",                  item.NegativeQty);
            values.put("_FreeStockCode",                item.FreeStockCode);
            values.put("_FreeLinkCode",                 item.FreeLinkCode);
            values.put("_FreeDescription01",            item.FreeDescription01);
            values.put("_FreeStockQty",                 item.FreeStockQty);
            values.put("_FreePerQty",                   item.FreePerQty);
            values.put("_BINLOCATION",                  item.BinLocation);
            values.put("_RebAvgAmnt",                   item.RebAvgAmnt);
            values.put("_DispatchBox",                  item.DispatchBox);
            values.put("_DispatchBranch",               item.DispatchBranch);
            values.put("_QTYBalance",                   item.QTYBalance);
            values.put("_QTYRETURNED",                  item.QTYRETURNED);
            values.put("_SUPERVISOR",                   item.SUPERVISOR);
            values.put("_Supervisor2",                  item.Supervisor2);
            values.put("_BaseType",                     item.BASETYPE);
            values.put("_BaseRef",                      item.BASEREF);
            values.put("_BasePriceCode",                item.BasePriceCode);
            values.put("_BasePrice",                    item.BasePrice);
            values.put("_DebDealExcl",                  item.DebDealExcl);
            values.put("_DebDealIncl",                  item.DebDealIncl);
            values.put("_AuthoriseCode",                item.AuthoriseCode);
            // Editable is stored as given. 'Y' or '' makes the new line visible to the
            // editable-only updates, deletes and variant resets.
            values.put("_EDITABLE",                     item.Editable);
            values.put("_CUSTOM_VATRATE",               item.CustomVATRate);
            values.put("PinExpiry",                     item.PinExpiry);
            values.put("PinQR",                         item.PinQR);
            values.put("PinCallCenter",                 item.PinCallCenter);
            values.put("PinRequestID",                  item.PinRequestID);
            values.put("PinAccount",                    item.PinAccount);
            values.put("PROMO_DESCRIPTION",             item.PromotionDescription);
            values.put("PROMO_FROMDATE",                item.PromotionFromDate);
            values.put("PROMO_TODATE",                  item.PromotionToDate);
            values.put("SUB_QTY",                       item.Sub_QTY);
            values.put("SUB_TOTAL_LINES",               item.Sub_TotalLines);
            values.put("COL_TEXT1",                     item.TEXT1);
            values.put("COL_TEXT2",                     item.TEXT2);
            values.put("COL_TEXT3",                     item.TEXT3);
            values.put("COL_TEXT4",                     item.TEXT4);
            values.put("COL_SapDocNo",                  item.SapDocNo);
            // Insert time stamp in the format GENESIS.DTO produces.
            values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
            // inserted, so that case lands in E-0001, while a thrown exception leads to E-0006.
            long id = database.insert("my_trolley", null, values);
            if (id > 0) {
                result.put(0, "0");
                // Key 1 holds the new row id as text; callers that need the record id of the new
                // line read it from here.
                result.put(1, String.valueOf(id));
            } else {
                result.put(0, "E-0001");
                result.put(1, "Failed To Insert Into 'my_trolley',And I Don't Know Why.");
            }

        } catch (Exception ex) {
            // Failures while building values, such as in the date formatting, or from the
            // connection, are reported as E-0006.
            Log.e("hubDB", "Error", ex);
            result.put(0, "E-0006");
            result.put(1, UserMessage.friendly(ex));
        }
        return result;
    }


	/**
	 * Saves the given trolley items into the local trolley table in one transaction.
	 */
	public void createTrolleyItems(List<TrolleyItem> items) {
		// Each item is inserted as a new line, with _qty and a time stamp, and no existence
		// checks. A thrown exception, for example from a null list or a null element, skips
		// setTransactionSuccessful, so endTransaction rolls back every insert of the batch. The
		// error is only logged.
		try {
			if((database==null || !database.isOpen()) || database.isDbLockedByCurrentThread())
			{open();}
			// Starts an exclusive transaction on this connection. Every insert below becomes
			// visible together when endTransaction commits.
			database.beginTransaction();
			try {
				// A null list throws here, inside the inner try, so the finally block still ends
				// the transaction before the outer catch logs the error.
				for (TrolleyItem mItem : items) {
					ContentValues values = new ContentValues(160);
					values.put("COLUMN_LINENO", mItem.LineNo);
					values.put("IsQuickButton", mItem.IsQuickButton);
					values.put("BeverageItem", mItem.BeverageItem);
					values.put("COLUMN_UUID", mItem.UUID);
					values.put("_SizeCode", mItem.SizeCode);
					values.put("COLUMN_FreeItem", mItem.FreeItem);
					values.put("_TileItem", mItem.TileItem);
					values.put("_PromoFromQTY", mItem.PromoFromQty);
					values.put("_PromoToQTY", mItem.PromoToQty);
					values.put("_ScaleLine", mItem.ScaleLine);
					values.put("_ScaleValue", mItem.ScaleValue);
					values.put("_ONLAYBYE", mItem.onLaybye);
					values.put("_ONDISPATCH", mItem.onDispatch);
					values.put("_AVAILABLE", mItem.onAvailable);
					values.put("_SINGLES", mItem.Singles);
					values.put("_scaleitem", mItem.ScaleItem);
					values.put("_ScaleType", mItem.ScaleType);
					values.put("_KIT_FUNCTION", mItem.KitFunction);
					values.put("_OrdItemUnits", mItem.OrdItemUnits);
					values.put("_OLD_PRICE", mItem.OldPrice);
					values.put("_OLD_EXCL", mItem.OldExcl);
					values.put("_OLD_INCL", mItem.OldIncl);
					values.put("_VarPromCount", mItem.VarPromCount);
					values.put("_VarPromMulti", mItem.VarPromMulti);
					values.put("_PriceChange", mItem.PriceChange);
					values.put("_SplitRemQty", mItem.SplitRemQty);
					values.put("_co", mItem.CO);
					values.put("_branch", mItem.Branch);
					values.put("_CHANGEPRICE", mItem.ChangeSelling);
					values.put("_stocktype", mItem.StockType);
					values.put("_stockcode", mItem.StockCode);
					values.put("_packunit", mItem.Units);
					values.put("_barcode", mItem.Barcode);
					values.put("_priceexcl", mItem.Excl);
					values.put("_priceincl", mItem.Incl);
					// _qty is written for every item, as in createTrolleyItem.
					values.put("_qty", mItem.Quantity);
					values.put("_desc1", mItem.Description1);
					values.put("_desc2", mItem.Description2);
					values.put("_packsize", mItem.PackSize);
					values.put("_pricecode", mItem.PriceCode);
					values.put("_linkcode", mItem.LinkCode);
					values.put("_freeqty", mItem.FreeQuantity);
					values.put("_wh", mItem.WH);
					values.put("_mup", mItem.MUP);
					values.put("_gp", mItem.GP);
					values.put("_discp", mItem.DiscP);
					values.put("_discv", mItem.DiscV);
					values.put("_maxdiscp", mItem.MaxDiscP);
					values.put("_maxdiscv", mItem.MaxDiscV);
					values.put("_mingp", mItem.MinGP);
					values.put("_rounding", mItem.Rounding);
					values.put("_costexcl", mItem.CostExcl);
					values.put("_costincl", mItem.CostIncl);
					values.put("_promoexcl", mItem.PromoExcl);
					values.put("_promoincl", mItem.PromoIncl);
					values.put("_discvalue", mItem.DiscountValue);
					values.put("_discType", mItem.DiscountType);
					values.put("_promo", mItem.Promotion);
					values.put("_promoCode", mItem.PromotionCode);
					values.put("_promoType", mItem.PromotionType);
					values.put("_RebAmnt", mItem.RebAmnt);
					values.put("_max", mItem.MaxQuantity);
					values.put("_status", mItem.Status);
					values.put("_pin", mItem.Pin);
					values.put("_pintype", mItem.PinType);
					values.put("_reference", mItem.Reference);
					values.put("_serial", mItem.Serial);
					values.put("_textbody", mItem.PinBody);
					values.put("_textheader", mItem.PinHeader);
					values.put("_texthelp", mItem.PinHelp);
					values.put("_textfooter", mItem.PinFooter);
					values.put("_SalesRep", mItem.SalesRep);
					values.put("_LineVAT", mItem.LineVAT);
					values.put("_LineTotalExcl", mItem.LineTotalExcl);
					values.put("_LineTotalIncl", mItem.LineTotalIncl);
					values.put("_LineTotalCostExcl", mItem.LineTotalCostExcl);
					values.put("_LineTotalCostIncl", mItem.LineTotalCostIncl);
					values.put("_Profit", mItem.Profit);
					values.put("_AvgCostIncl", mItem.AvgCostIncl);
					values.put("_AvgCostExcl", mItem.AvgCostExcl);
					values.put("_BuyCostIncl", mItem.BuyCostIncl);
					values.put("_BuyCostExcl", mItem.BuyCostExcl);
					values.put("_ListCostIncl", mItem.ListCostIncl);
					values.put("_ListCostExcl", mItem.ListCostExcl);
					values.put("_LastCostIncl", mItem.LastCostIncl);
					values.put("_LastCostExcl", mItem.LastCostExcl);
					values.put("_LineTotal", mItem.LineTotal);
					values.put("_QtyDecimal", mItem.QtyDecimal);
					values.put("_CostDecimal", mItem.CostDecimal);
					values.put("_SellDecimal", mItem.SellDecimal);
					values.put("_QTYInvoice", mItem.QTYInvoice);
					values.put("_PRICE", mItem.Price);
					values.put("_PROMONO", mItem.PromotionNo);
					values.put("_DEBDeal", mItem.DEBDeal);
					values.put("_SellBelow", mItem.SellBelow);
					values.put("_TrueMiscItem", mItem.TrueMiscItem);
					values.put("_Dept", mItem.Dept);
					values.put("_SubDept", mItem.SubDept);
					values.put("_MiscGP", mItem.MiscGP);
					values.put("_Excl01", mItem.Excl01);
					values.put("_Incl01", mItem.Incl01);
					values.put("_Price01", mItem.Price01);
					values.put("_vatrate", mItem.VATRate);
					values.put("_vatcode", mItem.VATCode);
					values.put("_SaleGroup", mItem.SaleGroup);
					values.put("_DIMENSIONS", mItem.DIMENSIONS);
					values.put("_DRCR", mItem.DRCR);
					values.put("_SQMBOX", mItem.SQMBOX);
					values.put("_TILESIZE", mItem.TILESIZE);
					values.put("_TILEGRADE", mItem.TILEGRADE);
					values.put("_NOOFBOX", mItem.NOOFBOX);
					values.put("_CASES", mItem.CASES);
					values.put("_PALETTES", mItem.PALETTES);
					values.put("_WEIGHT", mItem.WEIGHT);
					values.put("_LINEWEIGHT", mItem.LineWEIGHT);
					values.put("_LoyaltyPnts", mItem.LoyaltyPnts);
					values.put("_SplitQty", mItem.SplitQty);
					values.put("_SplitUnits", mItem.SplitUnits);
					values.put("_SplitPriceExcl", mItem.SplitPriceExcl);
					values.put("_SplitPriceIncl", mItem.SplitPriceIncl);
					values.put("_PickQty", mItem.PickQty);
					values.put("_PickBox", mItem.PickBox);
					values.put("_SerialTrack", mItem.SerialTrack);
					values.put("_Variant", mItem.Variant);
					values.put("_SerialCount", mItem.SerialCount);
					values.put("_SplitCode", mItem.SplitCode);
					values.put("_OnHand", mItem.onHand);
					values.put("_NegativeQty", mItem.NegativeQty);
					values.put("_FreeStockCode", mItem.FreeStockCode);
					values.put("_FreeLinkCode", mItem.FreeLinkCode);
					values.put("_FreeDescription01", mItem.FreeDescription01);
					values.put("_FreeStockQty", mItem.FreeStockQty);
					values.put("_FreePerQty", mItem.FreePerQty);
					values.put("_BINLOCATION", mItem.BinLocation);
					values.put("_RebAvgAmnt", mItem.RebAvgAmnt);
					values.put("_DispatchBox", mItem.DispatchBox);
					values.put("_DispatchBranch", mItem.DispatchBranch);
					values.put("_QTYBalance", mItem.QTYBalance);
					values.put("_QTYRETURNED", mItem.QTYRETURNED);
					values.put("_SUPERVISOR", mItem.SUPERVISOR);
					values.put("_Supervisor2", mItem.Supervisor2);
					values.put("_BaseType", mItem.BASETYPE);
					values.put("_BaseRef", mItem.BASEREF);
					values.put("_BasePriceCode", mItem.BasePriceCode);
					values.put("_BasePrice", mItem.BasePrice);
					values.put("_DebDealExcl", mItem.DebDealExcl);
					values.put("_DebDealIncl", mItem.DebDealIncl);
					values.put("_AuthoriseCode", mItem.AuthoriseCode);
					// Editable is stored as given for each item, which decides whether the
					// editable-only operations see the line.
					values.put("_EDITABLE", mItem.Editable);
					values.put("_CUSTOM_VATRATE", mItem.CustomVATRate);
					values.put("PinExpiry", mItem.PinExpiry);
					values.put("PinQR", mItem.PinQR);
					values.put("PinCallCenter", mItem.PinCallCenter);
					values.put("PinRequestID", mItem.PinRequestID);
					values.put("PinAccount", mItem.PinAccount);
					values.put("PROMO_DESCRIPTION", mItem.PromotionDescription);
					values.put("PROMO_FROMDATE", mItem.PromotionFromDate);
					values.put("PROMO_TODATE", mItem.PromotionToDate);
					values.put("SUB_QTY", mItem.Sub_QTY);
					values.put("SUB_TOTAL_LINES", mItem.Sub_TotalLines);
					values.put("COL_TEXT1", mItem.TEXT1);
					values.put("COL_TEXT2", mItem.TEXT2);
					values.put("COL_TEXT3", mItem.TEXT3);
					values.put("COL_TEXT4", mItem.TEXT4);
					values.put("COL_SapDocNo", mItem.SapDocNo);
					// Each row gets its own time stamp, taken as it is built, so rows of one batch
					// can carry slightly different times.
					values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));
					// Inside the transaction the connection is open and held by this thread.
					// open() therefore returns the same connection, and every insert stays in the
					// one transaction.
					if((database==null || !database.isOpen()) || database.isDbLockedByCurrentThread())
					{open();}
					// insert returns -1 on a failed row instead of throwing, so that row is simply
					// absent while the others still commit. The return value is not checked.
					database.insert("my_trolley", null, values);
				}
				// Reached only when every iteration finished without throwing. It marks the batch
				// to be committed at endTransaction.
				database.setTransactionSuccessful();
			} finally {
				// Runs even when the loop throws. It commits if the transaction was marked
				// successful, rolls back otherwise, and always ends the transaction.
				database.endTransaction();
			}
		} catch (Exception ex) {
			// Only logged; the caller gets no signal that the batch was rolled back.
			Log.e("hubDB", "Error", ex);
		}
	}


    /**
     * First resets the variant's editable lines to their old prices, with VariantWH as the price
     * mode (I, E or N). It then returns the total _qty of every my_trolley line with that variant
     * code, editable or not. Example: lines with _qty 2 and 1.5 for the variant give 3.5. Errors
     * are logged, and 0.0 is returned when nothing was read.
     */
    public double svp_Sum_Variant_Quantity(TrolleyItem trolleyItem, String VariantWH) {
        var quantity = 0.0;

        try {
            // Call the procedure to update trolley item
            VariantTrolleyItemUpdate(trolleyItem, VariantWH);

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // The aggregate is aliased to _qty so Utils.getCursorDouble can read it by that name.
            var SumQty = new String[] { "SUM(_qty) AS _qty" };
            // Goes through ensureDatabase even after the guard, so a connection replaced in
            // between is still picked up.
            try (var cursor = ensureDatabase().query("my_trolley", SumQty, "_Variant=?",
                    new String[] { trolleyItem.Variant }, null, null, null)) {
                // An aggregate query returns one row even when no line matches, so this test alone
                // does not mean the variant exists.
                if (cursor.moveToFirst()) {
                    // Added to 0.0, so the result is the single sum read from the row.
                    quantity += Utils.getCursorDouble(cursor, "_qty");
                }
            }
        } catch (Exception e) {
            // A null item reaches here through trolleyItem.Variant, after the reset step has
            // already turned it away, and 0.0 is returned.
            Log.e("hubDB", "Error", e);
        }

        return quantity;
    }

    public double svp_Sum_Item_Quantity(TrolleyItem trolleyItem) {
        var quantity = 0.0;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            var SumQty = new String[] { "SUM(_qty) AS _qty" };
            // No editable filter applies, so locked promotion lines also count toward the total.
            var where = "_stockcode=? AND _linkcode=? AND (_promo='Y') AND _recid<>?";
            try (var cursor = ensureDatabase().query("my_trolley", SumQty, where,
                    new String[] { trolleyItem.StockCode, trolleyItem.LinkCode,
                            String.valueOf(trolleyItem.recID) }, null, null, null)) {
                // As in the variant sum, the aggregate row always exists, so the value read
                // decides the result.
                if (cursor.moveToFirst()) {
                    quantity += Utils.getCursorDouble(cursor, "_qty");
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }

        // 0.0 when the query failed; the failure itself is only logged.
        return quantity;
    }

    /**
     * Looks up the first editable line with the given stock code, link code, split code and
     * barcode; unlike the six-column checks it ignores size code and pin. Returns null when no
     * line matches, when PromoCode is null (isEmpty throws and the exception is logged) or when
     * the query fails. There is no ORDER BY, so which of several matches comes first is up to
     * SQLite.
     */
    public TrolleyItem getTrolleyItemEditable(String Stockcode, String Linkcode, String Barcode, int SplitCode,
            String PromoCode) {
        TrolleyItem trolleyItem = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Example: with "ABC", lines coded "ABC" or "" match but "XYZ" does not. With "", no
            // promotion condition is added at all, so all three match.
            if (PromoCode.isEmpty()) {
                // Editable line matched without a promotion code
                String selection = "_stockcode=? AND _linkcode=? AND _SplitCode=? AND _barcode=? AND (_EDITABLE='Y' OR _EDITABLE='')";
                // The full allTrolley projection is read so cursorToTrolleyItem can fill every
                // field of the returned item.
                try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, selection,
                        new String[] { Stockcode, Linkcode, String.valueOf(SplitCode), Barcode }, null, null, null)) {
                    // Only the first row is mapped; other matching lines are ignored.
                    if (cursor.moveToFirst()) {
                        trolleyItem = cursorToTrolleyItem(cursor);
                    }
                }
            } else {
                // Editable line with the given promotion code or none
                String selection2 = "_stockcode=? AND _linkcode=? AND _SplitCode=? AND _barcode=? AND (_EDITABLE='Y' OR _EDITABLE='') AND (_promoCode=? OR _promoCode='')";
                // PromoCode is bound as the fifth value, after the barcode, in the order of
                // selection2.
                try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, selection2,
                        new String[] { Stockcode, Linkcode, String.valueOf(SplitCode), Barcode,
                                PromoCode }, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        trolleyItem = cursorToTrolleyItem(cursor);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        // null signals "not found" and every error alike; callers cannot tell them apart.
        return trolleyItem;
    }

    /**
     * Returns the line with that record id, or null when none exists or the query fails.
     */
    public TrolleyItem getTrolleyItem_ID(int recid) {
        TrolleyItem trolleyItem = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String selection = "_recid=?";
            // The id is bound as text, so 12 is sent as "12".
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, selection,
                    new String[] { String.valueOf(recid) }, null, null, null)) {
                if (cursor.moveToFirst()) {
                    trolleyItem = cursorToTrolleyItem(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItem;
    }

    /**
     * Returns the first line with the split code, or null. The split code is not combined with any
     * other column, so lines with different stock codes that share it compete, and whichever
     * SQLite returns first is used.
     */
    public TrolleyItem getTrolleyItem_SplitCode(int SplitCode) {
        TrolleyItem trolleyItem = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String selection = "_SplitCode=?";
            // SplitCode is an int and is bound as its decimal text.
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, selection,
                    new String[] { String.valueOf(SplitCode) }, null, null, null)) {
                if (cursor.moveToFirst()) {
                    trolleyItem = cursorToTrolleyItem(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItem;
    }

    /**
     * Copies one cursor row into a new TrolleyItem by column name through the Utils getters, so
     * the cursor must have been queried with allTrolley or a wider projection. It reads the row at
     * the cursor's current position and does not move the cursor; callers position it first.
     */
    private TrolleyItem cursorToTrolleyItem(Cursor cursor) {
        var trolleyItem = new TrolleyItem();
        // COLUMN_LINENO is read back as an int, which the line-keyed update in
        // updateTrolleyItemLine matches on.
        trolleyItem.LineNo = Utils.getCursorINT(cursor, "COLUMN_LINENO");
        trolleyItem.IsQuickButton = Utils.getCursorString(cursor, "IsQuickButton");
        trolleyItem.UUID = Utils.getCursorString(cursor, "COLUMN_UUID");
        trolleyItem.SizeCode = Utils.getCursorString(cursor, "_SizeCode");
        trolleyItem.BeverageItem = Utils.getCursorString(cursor, "BeverageItem");
        trolleyItem.FreeItem = Utils.getCursorString(cursor, "COLUMN_FreeItem");
        trolleyItem.TileItem = Utils.getCursorString(cursor, "_TileItem");
        trolleyItem.PromoFromQty = Utils.getCursorDouble(cursor, "_PromoFromQTY");
        trolleyItem.PromoToQty = Utils.getCursorDouble(cursor, "_PromoToQTY");
        // Editable is carried over, so an item written back unchanged keeps its editable state.
        trolleyItem.Editable = Utils.getCursorString(cursor, "_EDITABLE");
        trolleyItem.ScaleLine = Utils.getCursorString(cursor, "_ScaleLine");
        trolleyItem.ScaleValue = Utils.getCursorDouble(cursor, "_ScaleValue");
        // ScaleItem comes back as stored. The update methods test it with equalsIgnoreCase, so a
        // NULL read back as null would throw there.
        trolleyItem.ScaleItem = Utils.getCursorString(cursor, "_scaleitem");
        trolleyItem.ScaleType = Utils.getCursorString(cursor, "_ScaleType");
        trolleyItem.onLaybye = Utils.getCursorDouble(cursor, "_ONLAYBYE");
        trolleyItem.onDispatch = Utils.getCursorDouble(cursor, "_ONDISPATCH");
        trolleyItem.onAvailable = Utils.getCursorDouble(cursor, "_AVAILABLE");
        trolleyItem.Singles = Utils.getCursorINT(cursor, "_SINGLES");
        trolleyItem.KitFunction = Utils.getCursorString(cursor, "_KIT_FUNCTION");
        trolleyItem.OrdItemUnits = Utils.getCursorINT(cursor, "_OrdItemUnits");
        // OldPrice is kept on the item, so writing the item back through any update preserves the
        // value the variant reset depends on.
        trolleyItem.OldPrice = Utils.getCursorDouble(cursor, "_OLD_PRICE");
        trolleyItem.OldExcl = Utils.getCursorDouble(cursor, "_OLD_EXCL");
        trolleyItem.OldIncl = Utils.getCursorDouble(cursor, "_OLD_INCL");
        trolleyItem.VarPromCount = Utils.getCursorDouble(cursor, "_VarPromCount");
        trolleyItem.VarPromMulti = Utils.getCursorDouble(cursor, "_VarPromMulti");
        trolleyItem.SplitRemQty = Utils.getCursorDouble(cursor, "_SplitRemQty");
        trolleyItem.PriceChange = Utils.getCursorString(cursor, "_PriceChange");

        trolleyItem.CO = Utils.getCursorString(cursor, "_co");
        trolleyItem.Branch = Utils.getCursorString(cursor, "_branch");
        // recID is read back so later update, delete and sub-row calls can target this exact line.
        trolleyItem.recID = Utils.getCursorINT(cursor, "_recid");
        trolleyItem.StockCode = Utils.getCursorString(cursor, "_stockcode");
        trolleyItem.Barcode = Utils.getCursorString(cursor, "_barcode");
        trolleyItem.Description1 = Utils.getCursorString(cursor, "_desc1");
        trolleyItem.Description2 = Utils.getCursorString(cursor, "_desc2");
        trolleyItem.Units = Utils.getCursorINT(cursor, "_packunit");
        // Quantity is read as a double, which getVariantTrolleyItems_Quantity later rounds per
        // line.
        trolleyItem.Quantity = Utils.getCursorDouble(cursor, "_qty");
        trolleyItem.Incl = Utils.getCursorDouble(cursor, "_priceincl");
        trolleyItem.Excl = Utils.getCursorDouble(cursor, "_priceexcl");
        trolleyItem.PackSize = Utils.getCursorString(cursor, "_packsize");
        trolleyItem.PriceCode = Utils.getCursorString(cursor, "_pricecode");
        trolleyItem.StockType = Utils.getCursorString(cursor, "_stocktype");
        trolleyItem.LinkCode = Utils.getCursorString(cursor, "_linkcode");
        trolleyItem.FreeQuantity = Utils.getCursorDouble(cursor, "_freeqty");
        trolleyItem.WH = Utils.getCursorString(cursor, "_wh");
        trolleyItem.MUP = Utils.getCursorDouble(cursor, "_mup");
        trolleyItem.GP = Utils.getCursorDouble(cursor, "_gp");
        trolleyItem.DiscP = Utils.getCursorDouble(cursor, "_discp");
        trolleyItem.DiscV = Utils.getCursorDouble(cursor, "_discv");
        trolleyItem.MaxDiscP = Utils.getCursorDouble(cursor, "_maxdiscp");
        trolleyItem.MaxDiscV = Utils.getCursorDouble(cursor, "_maxdiscv");
        trolleyItem.MinGP = Utils.getCursorDouble(cursor, "_mingp");
        trolleyItem.Rounding = Utils.getCursorString(cursor, "_rounding");
        trolleyItem.CostExcl = Utils.getCursorDouble(cursor, "_costexcl");
        trolleyItem.CostIncl = Utils.getCursorDouble(cursor, "_costincl");
        trolleyItem.PromoExcl = Utils.getCursorDouble(cursor, "_promoexcl");
        trolleyItem.PromoIncl = Utils.getCursorDouble(cursor, "_promoincl");
        trolleyItem.DiscountValue = Utils.getCursorDouble(cursor, "_discvalue");
        trolleyItem.DiscountType = Utils.getCursorString(cursor, "_discType");
        trolleyItem.Promotion = Utils.getCursorString(cursor, "_promo");
        trolleyItem.PromotionCode = Utils.getCursorString(cursor, "_promoCode");
        trolleyItem.PromotionType = Utils.getCursorString(cursor, "_promoType");
        trolleyItem.RebAmnt = Utils.getCursorDouble(cursor, "_RebAmnt");
        trolleyItem.Status = Utils.getCursorString(cursor, "_status");
        trolleyItem.MaxQuantity = Utils.getCursorDouble(cursor, "_max");
        trolleyItem.Pin = Utils.getCursorString(cursor, "_pin");
        trolleyItem.PinType = Utils.getCursorString(cursor, "_pintype");
        trolleyItem.Serial = Utils.getCursorString(cursor, "_serial");
        trolleyItem.Reference = Utils.getCursorString(cursor, "_reference");
        trolleyItem.PinHeader = Utils.getCursorString(cursor, "_textheader");
        trolleyItem.PinBody = Utils.getCursorString(cursor, "_textbody");
        trolleyItem.PinFooter = Utils.getCursorString(cursor, "_textfooter");
        trolleyItem.PinHelp = Utils.getCursorString(cursor, "_texthelp");
        trolleyItem.SalesRep = Utils.getCursorString(cursor, "_SalesRep");
        trolleyItem.LineVAT = Utils.getCursorDouble(cursor, "_LineVAT");
        trolleyItem.LineTotalExcl = Utils.getCursorDouble(cursor, "_LineTotalExcl");
        trolleyItem.LineTotalIncl = Utils.getCursorDouble(cursor, "_LineTotalIncl");
        trolleyItem.LineTotalCostExcl = Utils.getCursorDouble(cursor, "_LineTotalCostExcl");
        trolleyItem.LineTotalCostIncl = Utils.getCursorDouble(cursor, "_LineTotalCostIncl");
        trolleyItem.Profit = Utils.getCursorDouble(cursor, "_Profit");

        trolleyItem.AvgCostIncl = Utils.getCursorDouble(cursor, "_AvgCostIncl");
        trolleyItem.AvgCostExcl = Utils.getCursorDouble(cursor, "_AvgCostExcl");
        trolleyItem.BuyCostIncl = Utils.getCursorDouble(cursor, "_BuyCostIncl");
        trolleyItem.BuyCostExcl = Utils.getCursorDouble(cursor, "_BuyCostExcl");
        trolleyItem.ListCostIncl = Utils.getCursorDouble(cursor, "_ListCostIncl");
        trolleyItem.ListCostExcl = Utils.getCursorDouble(cursor, "_ListCostExcl");
        trolleyItem.LastCostIncl = Utils.getCursorDouble(cursor, "_LastCostIncl");
        trolleyItem.LastCostExcl = Utils.getCursorDouble(cursor, "_LastCostExcl");

        trolleyItem.LineTotal = Utils.getCursorDouble(cursor, "_LineTotal");
        trolleyItem.QtyDecimal = Utils.getCursorINT(cursor, "_QtyDecimal");
        trolleyItem.CostDecimal = Utils.getCursorINT(cursor, "_CostDecimal");
        trolleyItem.SellDecimal = Utils.getCursorINT(cursor, "_SellDecimal");
        trolleyItem.QTYInvoice = Utils.getCursorDouble(cursor, "_QTYInvoice");
        trolleyItem.Price = Utils.getCursorDouble(cursor, "_PRICE");
        trolleyItem.PromotionNo = Utils.getCursorString(cursor, "_PROMONO");

        trolleyItem.DEBDeal = Utils.getCursorString(cursor, "_DEBDeal");
        trolleyItem.SellBelow = Utils.getCursorString(cursor, "_SellBelow");
        trolleyItem.TrueMiscItem = Utils.getCursorString(cursor, "_TrueMiscItem");
        trolleyItem.Dept = Utils.getCursorString(cursor, "_Dept");
        trolleyItem.SubDept = Utils.getCursorString(cursor, "_SubDept");
        trolleyItem.MiscGP = Utils.getCursorDouble(cursor, "_MiscGP");
        trolleyItem.Excl01 = Utils.getCursorDouble(cursor, "_Excl01");
        trolleyItem.Incl01 = Utils.getCursorDouble(cursor, "_Incl01");
        trolleyItem.Price01 = Utils.getCursorDouble(cursor, "_Price01");

        trolleyItem.VATCode = Utils.getCursorString(cursor, "_vatcode");
        trolleyItem.VATRate = Utils.getCursorDouble(cursor, "_vatrate");
        trolleyItem.SaleGroup = Utils.getCursorString(cursor, "_SaleGroup");
        trolleyItem.DIMENSIONS = Utils.getCursorDouble(cursor, "_DIMENSIONS");
        trolleyItem.DRCR = Utils.getCursorString(cursor, "_DRCR");
        trolleyItem.SQMBOX = Utils.getCursorDouble(cursor, "_SQMBOX");
        trolleyItem.TILESIZE = Utils.getCursorString(cursor, "_TILESIZE");
        trolleyItem.TILEGRADE = Utils.getCursorString(cursor, "_TILEGRADE");
        trolleyItem.NOOFBOX = Utils.getCursorINT(cursor, "_NOOFBOX");
        trolleyItem.CASES = Utils.getCursorDouble(cursor, "_CASES");
        trolleyItem.PALETTES = Utils.getCursorDouble(cursor, "_PALETTES");
        trolleyItem.WEIGHT = Utils.getCursorDouble(cursor, "_WEIGHT");
        trolleyItem.LineWEIGHT = Utils.getCursorDouble(cursor, "_LINEWEIGHT");

        // SplitCode is read as an int, matching the int that the update and check paths bind as
        // text.
        trolleyItem.SplitCode = Utils.getCursorINT(cursor, "_SplitCode");
        trolleyItem.LoyaltyPnts = Utils.getCursorINT(cursor, "_LoyaltyPnts");
        trolleyItem.SplitQty = Utils.getCursorINT(cursor, "_SplitQty");
        trolleyItem.SplitUnits = Utils.getCursorINT(cursor, "_SplitUnits");
        trolleyItem.SplitPriceExcl = Utils.getCursorDouble(cursor, "_SplitPriceExcl");
        trolleyItem.SplitPriceIncl = Utils.getCursorDouble(cursor, "_SplitPriceIncl");
        trolleyItem.PickQty = Utils.getCursorDouble(cursor, "_PickQty");
        trolleyItem.PickBox = Utils.getCursorINT(cursor, "_PickBox");

        trolleyItem.SerialTrack = Utils.getCursorString(cursor, "_SerialTrack");
        // Variant is read back for use with the variant reset and quantity queries.
        trolleyItem.Variant = Utils.getCursorString(cursor, "_Variant");
        trolleyItem.SerialCount = Utils.getCursorINT(cursor, "_SerialCount");
        trolleyItem.onHand = Utils.getCursorDouble(cursor, "_OnHand");
        trolleyItem.NegativeQty = Utils.getCursorString(cursor, "_NegativeQty");
        trolleyItem.FreeStockCode = Utils.getCursorString(cursor, "_FreeStockCode");
        trolleyItem.FreeLinkCode = Utils.getCursorString(cursor, "_FreeLinkCode");
        trolleyItem.FreeDescription01 = Utils.getCursorString(cursor, "_FreeDescription01");
        trolleyItem.FreeStockQty = Utils.getCursorDouble(cursor, "_FreeStockQty");
        trolleyItem.FreePerQty = Utils.getCursorDouble(cursor, "_FreePerQty");
        trolleyItem.BinLocation = Utils.getCursorString(cursor, "_BINLOCATION");
        trolleyItem.RebAvgAmnt = Utils.getCursorDouble(cursor, "_RebAvgAmnt");
        trolleyItem.DispatchBox = Utils.getCursorINT(cursor, "_DispatchBox");
        trolleyItem.DispatchBranch = Utils.getCursorString(cursor, "_DispatchBranch");

        trolleyItem.QTYBalance = Utils.getCursorDouble(cursor, "_QTYBalance");
        trolleyItem.QTYRETURNED = Utils.getCursorDouble(cursor, "_QTYRETURNED");
        trolleyItem.SUPERVISOR = Utils.getCursorString(cursor, "_SUPERVISOR");
        trolleyItem.Supervisor2 = Utils.getCursorString(cursor, "_Supervisor2");

        trolleyItem.BASETYPE = Utils.getCursorString(cursor, "_BaseType");
        trolleyItem.BASEREF = Utils.getCursorString(cursor, "_BaseRef");
        trolleyItem.BasePriceCode = Utils.getCursorString(cursor, "_BasePriceCode");
        trolleyItem.BasePrice = Utils.getCursorDouble(cursor, "_BasePrice");
        trolleyItem.ChangeSelling = Utils.getCursorString(cursor, "_CHANGEPRICE");
        trolleyItem.DebDealExcl = Utils.getCursorDouble(cursor, "_DebDealExcl");
        trolleyItem.DebDealIncl = Utils.getCursorDouble(cursor, "_DebDealIncl");
        trolleyItem.AuthoriseCode = Utils.getCursorString(cursor, "_AuthoriseCode");
        trolleyItem.CustomVATRate = Utils.getCursorDouble(cursor, "_CUSTOM_VATRATE");

        trolleyItem.PinExpiry = Utils.getCursorString(cursor, "PinExpiry");
        trolleyItem.PinQR = Utils.getCursorString(cursor, "PinQR");
        trolleyItem.PinCallCenter = Utils.getCursorString(cursor, "PinCallCenter");
        trolleyItem.PinRequestID = Utils.getCursorString(cursor, "PinRequestID");
        trolleyItem.PinAccount = Utils.getCursorString(cursor, "PinAccount");
        trolleyItem.PromotionDescription = Utils.getCursorString(cursor, "PROMO_DESCRIPTION");
        trolleyItem.PromotionFromDate = Utils.getCursorString(cursor, "PROMO_FROMDATE");
        trolleyItem.PromotionToDate = Utils.getCursorString(cursor, "PROMO_TODATE");
        trolleyItem.Sub_QTY = Utils.getCursorDouble(cursor, "SUB_QTY");
        trolleyItem.Sub_TotalLines = Utils.getCursorINT(cursor, "SUB_TOTAL_LINES");
        trolleyItem.TEXT1 = Utils.getCursorString(cursor, "COL_TEXT1");
        trolleyItem.TEXT2 = Utils.getCursorString(cursor, "COL_TEXT2");
        trolleyItem.TEXT3 = Utils.getCursorString(cursor, "COL_TEXT3");
        trolleyItem.TEXT4 = Utils.getCursorString(cursor, "COL_TEXT4");

        trolleyItem.SapDocNo = Utils.getCursorString(cursor, "COL_SapDocNo");

        return trolleyItem;
    }


    /**
     * Returns every line, or only the lines with _LineTotal above 0 when hideZeros is set.
     * sortOrder is joined into ORDER BY, so it must be "ASC", "DESC" or empty. Example: "DESC"
     * with hideZeros false orders by _qty DESC, _recid DESC. With hideZeros true the quantity
     * ordering is dropped and only _recid DESC remains.
     */
    public List<TrolleyItem> getTrolleyItems(String sortOrder, boolean hideZeros) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String _Where = null;
            // Quantity is always sorted descending; sortOrder only affects the record-id
            // tie-break.
            String _OrderBy = "_qty DESC, _recid " + sortOrder;
            if (hideZeros) {
                // A NULL or non-positive total fails the comparison, so such lines are left out.
                _Where = "_LineTotal>0";
                _OrderBy = "_recid " + sortOrder;
            }
            // A null _Where reads the whole table.
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, _Where, null, null, null, _OrderBy)) {
                // moveToNext from the initial position before the first row visits every row and
                // returns false on an empty cursor, so an empty table gives an empty list.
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
     * Always hides lines whose _LineTotal is not above 0, and orders by COLUMN_LINENO, then by
     * record id, both in sortOrder. Example: "ASC" lists COLUMN_LINENO 1 before 2, and rows that
     * share a COLUMN_LINENO value come in ascending record-id order.
     */
    public List<TrolleyItem> getTrolleyItems(String sortOrder) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // sortOrder appears twice in the ORDER BY, so both sort keys always run in the same
            // direction.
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

    /**
     * Same filter rules as getTrolleyItems(sortOrder, hideZeros), but the full listing sorts first
     * on the COLUMN_DTO time stamp, then on quantity descending, then on record id. hideZeros
     * again reduces the order to _recid alone. The time ordering compares the stored text that
     * GENESIS.DTO wrote.
     */
    public List<TrolleyItem> getTrolleyItemsDTO(String sortOrder, boolean hideZeros) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String _Where = null;
            // Example: "ASC" gives "COLUMN_DTO ASC, _qty DESC, _recid ASC", so lines written at
            // the same stamp are listed by larger quantity first.
            String _OrderBy = "COLUMN_DTO " + sortOrder + ", _qty DESC, _recid " + sortOrder;
            if (hideZeros) {
                _Where = "_LineTotal>0";
                // With hideZeros, the DTO and quantity orderings are both dropped.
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

    /**
     * Lines with a non-empty pin, in ascending record-id order. A NULL pin makes "<>''" NULL
     * rather than true, so such lines are excluded as well.
     */
    public List<TrolleyItem> getTrolleyItems_VAS() {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Lines of every editable state are included; no _EDITABLE filter applies.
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

    /**
     * Lines of a variant whose _PriceChange is anything but 'Y', editable or not, largest quantity
     * first. A NULL _PriceChange makes the comparison NULL, so such lines are left out too.
     */
    public List<TrolleyItem> getVariantTrolleyItems(String productCode) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // productCode is bound, so a null code throws on binding and an empty list is
            // returned.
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

    /**
     * Editable lines of a variant whose _PriceChange differs from serverCheckCode, largest
     * quantity first. The same NULL rule as in the one-argument version applies.
     */
    public List<TrolleyItem> getVariantTrolleyItems(String productCode, String serverCheckCode) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The OR is in parentheses so the editable test does not bind looser than the two AND
            // conditions before it.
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
     * Totals the quantities of the lines that the two-argument getVariantTrolleyItems would
     * return, rounding each line to a whole number before adding. Example: quantities 1.5 and 2.4
     * give 2 + 2 = 4, not 3.9. Math.round rounds halves up, so 2.5 counts as 3.
     */
    public int getVariantTrolleyItems_Quantity(String productCode, String serverCheckCode) {
        int totalQty = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Same selection and binding as getVariantTrolleyItems(productCode, serverCheckCode),
            // so the two always agree on which lines count.
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, "_Variant=? AND _PriceChange<>? AND (_EDITABLE='Y' OR _EDITABLE='')"
                    , new String[]{productCode, serverCheckCode}, null, null, "_qty DESC")) {
                while (cursor.moveToNext()) {
                    TrolleyItem trolleyItem = cursorToTrolleyItem(cursor);
                    // Rounding per line rather than on the total means fractional quantities can
                    // add up differently than the true sum.
                    totalQty += (int) Math.round(trolleyItem.Quantity);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }

        return totalQty;
    }

    /**
     * Every editable line, largest quantity first. The condition needs no parentheses because
     * nothing else is combined with it here.
     */
    public List<TrolleyItem> getNormalItems() {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A NULL _EDITABLE fails both comparisons, so such lines are not returned.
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

    /**
     * Editable lines for one stock and link code, largest quantity first. The OR is in parentheses
     * so it does not bind looser than the AND conditions.
     */
    public List<TrolleyItem> getNormalItems(String stockCode, String linkCode) {
        List<TrolleyItem> trolleyItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Both codes are bound; a null code throws on binding, and the list comes back empty.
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

    /**
     * Returns the highest COLUMN_LINENO value in the trolley, read through the alias TOT. Errors
     * are logged under "SQLDB" and leave the result at 0.
     */
    public int getMaxLineNO() {
        int _TOT = 0;
        Cursor cursor;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // MAX reads all rows, editable or not, including lines hidden by the _LineTotal
            // filters.
            String query = "SELECT MAX(T0.COLUMN_LINENO) AS 'TOT' FROM my_trolley T0";
            // Both names refer to the same cursor. try-with-resources closes it through ignored
            // while the body reads it through cursor.
            try (Cursor ignored = cursor = ensureDatabase().rawQuery(query, null)) {
                if (cursor.moveToFirst()) {
                    // The aggregate row always exists, so the value read here is the table
                    // maximum.
                    _TOT = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            Log.e("SQLDB", String.valueOf(e.getMessage()));
        }
        return _TOT;
    }

    /**
     * Adds up _qty of the lines in the given promotion number whose _promoCode is exactly 'COMBO'.
     * Example: two such lines with quantities 2 and 3 give 5.0. Errors leave the result at 0.00.
     */
    public double getComboQuantity(String _PROMONO) {
        double ret = 0.00;
        Cursor cursor;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The promotion number is bound. 'COMBO' is a literal and is compared
            // case-sensitively, so 'combo' lines do not count.
            try (Cursor c = ensureDatabase().query(
                    "my_trolley",
                    new String[]{"SUM(_qty) AS _QTYMAX"},
                    "_PROMONO=? AND _promoCode='COMBO'",
                    new String[]{_PROMONO},
                    null, null, null)) {
                // cursor only repeats c; the resource block closes the underlying cursor either
                // way.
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

    /**
     * Deletes every sub row whatever its parent. clearTrolley leaves sub rows in place, so this is
     * the separate step for them.
     */
    public void clearTrolleySub() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("my_trolley_sub", null, null);
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Removes the sub rows linked to a trolley line by record id. An id of 0 or less deletes
     * nothing. deleteTrolley calls it after a line has been removed.
     */
    public void deleteTrolleySubs(int Item_RecID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (Item_RecID > 0) {
                // The id is bound as text against COLUMN_TrolleyID, so every sub row of that line
                // goes at once.
                ensureDatabase().delete("my_trolley_sub", "COLUMN_TrolleyID=?", new String[]{String.valueOf(Item_RecID)});
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Removes sub rows linked by parent UUID instead of record id. There is no guard, so a null
     * ParentUUID throws when bound, and the exception is logged.
     */
    public void deleteTrolleySubs_UUID(String ParentUUID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("my_trolley_sub", "COLUMN_PARENT_UUID=?", new String[]{ParentUUID});
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
    }
    //endregion

    //region [ ... Trolley Item Sub ... ]

    private SparseArray<String> checkTrolleyItemSub(TrolleyItemSubs trolleyItemSubs) {
        // Reports whether a sub row with the same stock, link and split codes already exists under
        // the parent record id, using the shared contract: "0" found, "1" not found, E-code on
        // error. SPLITCODE is already a String on the sub model, so it is bound without
        // conversion.
        SparseArray<String> returnResult = new SparseArray<>();
        try {
            //Check Input Integrity
            if (trolleyItemSubs != null) {
                // Get Check Existing Item Criteria ...
                String _WhereClause = "_stockcode=? AND _linkcode=? AND _SplitCode=? AND COLUMN_TrolleyID=?";
                // Item_RecID is the parent line's record id and is bound as text in fourth place.
                String[] _WhereArgs = new String[]{trolleyItemSubs.STOCKCODE, trolleyItemSubs.LINKCODE, trolleyItemSubs.SPLITCODE, String.valueOf(trolleyItemSubs.Item_RecID)};

                boolean exists = queryHasResults("my_trolley_sub", _WhereClause, _WhereArgs);
                // Same codes as the trolley checks: "0" means a row exists.
                returnResult.put(0, exists ? "0" : "1");
                returnResult.put(1, exists ? "Item Found!!" : "Item Not Found!!");
            } else {
                // A null argument is reported with E-0004 and never reaches the database.
                returnResult.put(0, "E-0004");
                returnResult.put(1, "Invalid Trolley Item...");
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            // A failed query is reported as E-0006 with the friendly text in key 1.
            returnResult.put(0, "E-0006");
            returnResult.put(1, UserMessage.friendly(e));
        }
        return returnResult;
    }

    /**
     * Inserts one sub row from the model and returns the status map with the new row id in key 1.
     * It does not look for an existing row; updateTrolleyItemSub_UUID is the path that checks
     * first.
     */
    public SparseArray<String> createTrolleyItemSub(TrolleyItemSubs trolleyItemSubs) {
        SparseArray<String> returnResult = new SparseArray<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            //Check Input Integrity
            if (trolleyItemSubs != null) {
                ContentValues values = new ContentValues(160);
                // Links the sub row to its parent line by record id, which deleteTrolleySubs later
                // matches on.
                values.put("COLUMN_TrolleyID", trolleyItemSubs.Item_RecID);
                // The parent UUID is stored too, so the row can be found or removed by UUID as
                // well as by record id.
                values.put("COLUMN_PARENT_UUID", trolleyItemSubs.PARENT_UUID);
                // The model's STOCKTYPE fills both COLUMN_SUBTYPE and _stocktype.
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
                // _qty comes straight from the model, with no conversion or rounding.
                values.put("_qty", trolleyItemSubs.QUANTITY);

                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
                //Execute The Insert Statement
                long trolleyItemSubsID = database.insert("my_trolley_sub", null, values);

                //Check If Insert Successful.
                if (trolleyItemSubsID > 0) {
                    // A positive row id means the insert worked; insert returns -1 on failure,
                    // which leads to the E-0001 branch.
                    returnResult.put(0, "0");
                    returnResult.put(1, String.valueOf(trolleyItemSubsID));
                } else {
                    returnResult.put(0, "E-0001");
                    returnResult.put(1, "Failed To Insert Into 'my_trolley',And I Don't Know Why.");
                }
            } else {
                // A null argument is reported as E-0002 here, while the sub checks use E-0004.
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
     * Same existence test as checkTrolleyItemSub, but keyed by parent UUID in place of the parent
     * record id. It can therefore find sub rows for a parent whose record id is not at hand.
     */
    private SparseArray<String> checkTrolleyItemSub_UUID(TrolleyItemSubs trolleyItemSubs) {
        SparseArray<String> returnResult = new SparseArray<>();
        try {
            //Check Input Integrity
            if (trolleyItemSubs != null) {
                // Get Check Existing Item Criteria ...
                String _WhereClause = "_stockcode=? AND _linkcode=? AND _SplitCode=? AND COLUMN_PARENT_UUID=?";
                // PARENT_UUID is bound in fourth place; a null UUID throws on binding and becomes
                // E-0006.
                String[] _WhereArgs = new String[]{trolleyItemSubs.STOCKCODE, trolleyItemSubs.LINKCODE, trolleyItemSubs.SPLITCODE, trolleyItemSubs.PARENT_UUID};

                // The query stops at the first row, so duplicates under the same key still count
                // as found.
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

    /**
     * Update-or-insert for sub rows on the key stock code, link code, split code and parent UUID.
     * Code "0" rewrites the matching rows, "1" inserts through createTrolleyItemSub, and an E-code
     * from the check is kept. A null argument or an empty STOCKCODE gives E-0002; a null STOCKCODE
     * throws into E-0006.
     */
    public void updateTrolleyItemSub_UUID(TrolleyItemSubs trolleyItemSubs) {
        SparseArray<String> result = new SparseArray<>();
        try {
            if (trolleyItemSubs != null && !trolleyItemSubs.STOCKCODE.isEmpty()) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
                // The UUID-keyed check must use the same four columns as the update below, so that
                // a "0" here guarantees rows to update.
                SparseArray<String> status = checkTrolleyItemSub_UUID(trolleyItemSubs);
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

                    // Matches on the same four columns and values as checkTrolleyItemSub_UUID, so
                    // every row the check saw is updated, duplicates included.
                    long rows = database.update("my_trolley_sub"
                            , values
                            , "_stockcode=? AND _linkcode=? AND _SplitCode=? AND COLUMN_PARENT_UUID=?"
                            , new String[]{trolleyItemSubs.STOCKCODE, trolleyItemSubs.LINKCODE, trolleyItemSubs.SPLITCODE, trolleyItemSubs.PARENT_UUID});

                    // rows counts all the sub rows rewritten, which can be more than 1.
                    if (rows > 0) {
                        result.put(0, "0");
                        result.put(1, String.valueOf(rows));
                    } else {
                        result.put(0, "E-0001");
                        result.put(1, "Failed To Update 'my_trolley_sub',And I Don't Know Why.");
                    }
                } else if (Utils.Number_Map_String(status, 0).equalsIgnoreCase("1")) {
                    // Not found, so the sub row is inserted; the insert's map replaces result.
                    result = createTrolleyItemSub(trolleyItemSubs);
                } else {
                    // An error from the check, E-0004 or E-0006, is kept as the outcome.
                    result = status;
                }
            } else {
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item...");
            }
            // close() does nothing, so the shared connection stays open for later calls.
            close();
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            result.put(0, "E-0006");
            result.put(1, UserMessage.friendly(e));
        }
    }


    /**
     * Maps one my_trolley_sub row, queried with allTrolleySub, into the sub model at the cursor's
     * current position. RecID and Item_RecID are read back so both the row and its parent line can
     * be addressed later.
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
        // SPLITCODE is read back as a String, in the same form the sub checks bind it.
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
     * Lists all sub rows of one parent UUID in table order. An empty result gives an empty list,
     * because moveToFirst on an empty cursor leaves it positioned after the last row. It calls
     * ensureDatabase directly instead of the three-part guard.
     */
    public List<TrolleyItemSubs> getTrolleyItemSubs_UUID(String _UUID) {
        List<TrolleyItemSubs> trolleyItemSubs = new ArrayList<>();
        try {
            SQLiteDatabase db = ensureDatabase();
            // The UUID is bound; a null UUID throws on binding, and the exception is logged.
            try (Cursor cursor = db.query("my_trolley_sub",
                    allTrolleySub, "COLUMN_PARENT_UUID=?",
                    new String[]{_UUID},
                    null, null, null)) {
                // The return value is ignored; isAfterLast below is what stops the loop, including
                // at once for an empty cursor.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TrolleyItemSubs trolleyItemSub = cursorToTrolleyItemSub(cursor);
                    trolleyItemSubs.add(trolleyItemSub);

                    // Without this step the loop would never reach isAfterLast.
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItemSubs;
    }

    /**
     * Returns the first sub row with the variant code under the parent UUID, or null when none
     * matches or the query fails.
     */
    public TrolleyItemSubs getTrolleyItemSub_UUID(String _UUID,String variant){
        TrolleyItemSubs trolleyItemSub = null;
        try {
            SQLiteDatabase db = ensureDatabase();
            // Variant comes first in both the condition string and the bind list, then the UUID.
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
     * Deletes every import record.
     */
    public void clearTrolleyImports() {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("my_trolley_imports", null, null);
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * True only when a row matches all six values: import transaction type, import document
     * number, transaction type, document number, account and till number. A null argument or a
     * failed query gives false. A null field in the model throws on binding and is logged.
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
                // The bind order follows whereClause: import type before import number, unlike the
                // order of the local variables above.
                checkImport = queryHasResults("my_trolley_imports", whereClause,
                        new String[]{imptxtp, impdocno, txtp, docno, account, tillno});
            }catch (Exception e){
                Log.e("hubDB", "Error", e);
            }
        }
        return checkImport;
    }

    /**
     * Inserts one import record without looking for duplicates. updateTrolleyImport calls it only
     * after checkTrolleyImport found no match.
     */
    private void createTrolleyImport(TrolleyImports trolleyImports) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (trolleyImports != null) {
                ContentValues values = new ContentValues(160);
                values.put("COLUMN_IMPDOCNO", trolleyImports.INVDocno);
                values.put("COLUMN_IMPTXTP", trolleyImports.INVTxTp);
                values.put("COLUMN_TXTP", trolleyImports.TxTp);
                values.put("COLUMN_TILLNO", trolleyImports.TillNo);
                values.put("COLUMN_ACCOUNT", trolleyImports.Account);
                values.put("COLUMN_DOCNO", trolleyImports.DocNo);
                // The insert result is not checked; a failed insert is simply absent.
                database.insert("my_trolley_imports", null, values);
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Upsert on all six import columns. The update writes back the same six values it matched on,
     * so an existing record stays unchanged, and a given combination is stored once. Example: two
     * calls with identical values leave one row.
     */
    public void updateTrolleyImport(TrolleyImports trolleyImports) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (trolleyImports != null) {
                // The check and the update below use the same six columns, so a true here means
                // the update has rows to touch.
                if (checkTrolleyImport(trolleyImports)) {
                    ContentValues values = new ContentValues(160);
                    values.put("COLUMN_IMPDOCNO", trolleyImports.INVDocno);
                    values.put("COLUMN_IMPTXTP", trolleyImports.INVTxTp);
                    values.put("COLUMN_TXTP", trolleyImports.TxTp);
                    values.put("COLUMN_TILLNO", trolleyImports.TillNo);
                    values.put("COLUMN_ACCOUNT", trolleyImports.Account);
                    values.put("COLUMN_DOCNO", trolleyImports.DocNo);
                    // The bind list follows the condition's order: import type, import number,
                    // type, document number, account, till.
                    database.update("my_trolley_imports", values,
                            "COLUMN_IMPTXTP=? AND COLUMN_IMPDOCNO=? AND COLUMN_TXTP=? AND "
                                    + "COLUMN_DOCNO=? AND COLUMN_ACCOUNT=? AND COLUMN_TILLNO=?",
                            new String[]{trolleyImports.INVTxTp, trolleyImports.INVDocno, trolleyImports.TxTp,
                                    trolleyImports.DocNo, trolleyImports.Account, trolleyImports.TillNo});
                } else {
                    // No match, so a new record is inserted.
                    createTrolleyImport(trolleyImports);
                }
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Maps an import row back into the model; the six fields mirror the columns that
     * createTrolleyImport writes.
     */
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

    /**
     * Returns every import record, in no defined order.
     */
    public List<TrolleyImports> getTrolleyImports() {
        List<TrolleyImports> trolleyImports = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            SQLiteDatabase db = ensureDatabase();
            // No selection, so the whole table is read.
            try (Cursor cursor = db.query("my_trolley_imports", allTrolleyImports, null, null, null, null, null) ){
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
     * Deletes every checked-item row.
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
     * The key is stock, link and split code plus TXTP, DOCNO, ACCOUNT and variant; NAME is not part of it.
     * A null checkItem throws inside the try block, so it is only logged and nothing is deleted.
     */
    public void deleteCheckedItems(CheckItem checkItem) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Every row with this key is removed, so duplicates go together.
            database.delete("my_checked_items",
                    "_stockcode=? AND _linkcode=? AND " +
                            "_SplitCode=? AND COLUMN_TXTP=? AND " +
                            "COLUMN_DOCNO=? AND COLUMN_ACCOUNT=? AND _Variant=?",
                    new String[]{checkItem.STOCKCODE, checkItem.LINKCODE,
                            checkItem.SPLITCODE, checkItem.TXTP, checkItem.DOCNO, checkItem.ACCOUNT, checkItem.VARIANTCODE});
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Uses the same seven-column key as deleteCheckedItems and updateCheckedItem. A null argument
     * returns false.
     */
    public boolean checkCheckedItem(CheckItem checkItem) {
        // A null field in the key, VARIANTCODE included, throws when bound. The exception is
        // caught and logged, and false is returned.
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
                        "COLUMN_DOCNO=? AND COLUMN_ACCOUNT=? AND _Variant=?";
                // The query stops at the first match, so any number of duplicates reads as true.
                check = queryHasResults("my_checked_items", whereClause,
                        new String[]{stockcode, linkcode, splitcode, txtp, docno, account, checkItem.VARIANTCODE});
            }catch (Exception e){
                Log.e("hubDB", "Error", e);
            }
        }
        return check;
    }

    /**
     * Inserts all eight columns, NAME and _Variant included. Only updateCheckedItem calls it,
     * after checkCheckedItem found no matching row.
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
                values.put("_Variant", checkItem.VARIANTCODE);
                // The insert result is not checked; a failed insert leaves no row.
                database.insert("my_checked_items", null, values);
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Upsert on the seven key columns. NAME is the only column it can actually change. For example,
     * a second call with the same codes and a new NAME rewrites the existing row's name and does
     * not add a row.
     */
    public void updateCheckedItem(CheckItem checkItem) {
        // The update values leave _Variant out. The where clause requires the stored variant to
        // equal the given one, so the row's variant stays unchanged.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (checkItem != null) {
                // Decides between update and insert; a null key field makes the check return
                // false, so an insert is tried instead.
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
                    // Matches on the same seven columns that checkCheckedItem tested, so the rows
                    // the check found are the rows updated.
                    database.update("my_checked_items", values,
                            "_stockcode=? AND _linkcode=? AND " +
                                    "_SplitCode=? AND COLUMN_TXTP=? AND " +
                                    "COLUMN_DOCNO=? AND COLUMN_ACCOUNT=? AND _Variant=?",
                            new String[]{checkItem.STOCKCODE, checkItem.LINKCODE,
                                    checkItem.SPLITCODE, checkItem.TXTP, checkItem.DOCNO, checkItem.ACCOUNT, checkItem.VARIANTCODE});
                } else {
                    // No row with this key yet, so all eight columns are inserted.
                    createCheckedItem(checkItem);
                }
            }
        }catch (Exception e){
            Log.e("hubDB", "Error", e);
        }
    }

    /**
     * Maps one my_checked_items row into a CheckItem, including NAME and the variant code.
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
        checkItem.VARIANTCODE = Utils.getCursorString(cursor, "_Variant");
        return checkItem;
    }

    /**
     * Returns every checked-item row, in no defined order.
     */
    public List<CheckItem> getCheckedItems() {
        List<CheckItem> checkItems = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            SQLiteDatabase db = ensureDatabase();
            // No selection, so the whole table is read.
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
