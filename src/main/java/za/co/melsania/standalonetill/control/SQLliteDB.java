package za.co.melsania.standalonetill.control;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import java.util.Objects;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.TrolleyItem;

// This file shows part of the SQLliteDB class. This part covers opening and configuring the
// database connection, deleting trolley rows, looking up trolley items and updating variant prices.
// Members used here and declared in other parts:
//   public void updateTrolleyItem_ID(TrolleyItem item)
//   public void deleteTrolleySubs(int i)
public class SQLliteDB {

    private static final String TAG = "hubDB";
    private static final String PRAGMA_CASE_SENSITIVE_LIKE_OFF = "PRAGMA case_sensitive_like=OFF";

    private static SQLliteDB instance;
    // Database fields
    private db dbHelper;
    private SQLiteDatabase database;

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
            "COL_SapDocNo", "COLUMN_DTO"};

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

    private final String[] allTrolleyImports = { "_recid", "COLUMN_TXTP",
            "COLUMN_IMPDOCNO", "COLUMN_IMPTXTP", "COLUMN_DOCNO", "COLUMN_ACCOUNT",
            "COLUMN_TILLNO"
    };

    private final String[] allCheckedItems = { "_recid", "_stockcode",
            "_linkcode", "_SplitCode", "COLUMN_ACCOUNT", "COLUMN_DOCNO",
            "COLUMN_NAME", "COLUMN_TXTP"
    };

    // singleton pattern
    public static synchronized SQLliteDB getInstance(Context context) {
        if (instance == null) {
            // The application context is held so the singleton never keeps an Activity alive.
            instance = new SQLliteDB(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Failures are only logged here. database can stay null until ensureDatabase opens it on a
     * later call.
     */
    private SQLliteDB(Context context) {
        try {
            dbHelper = db.getInstance(context);
            database = dbHelper.getWritableDatabase();
            configureConnection(database);
            Log.d(TAG, "Database connection initialized: TEMP.DB");
        } catch (Exception ex) {
            Log.e("SQLDB", Objects.requireNonNull(ex.getMessage()));
        }
    }

    private void setBusyTimeout(SQLiteDatabase db) {
        try (Cursor cursor = db.rawQuery("PRAGMA busy_timeout = 5000", null)) {
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "Failed to set PRAGMA busy_timeout", e);
        }
    }

    private void configureConnection(SQLiteDatabase db) {
        // This makes LIKE compare ASCII letters without regard to case on this connection.
        db.execSQL(PRAGMA_CASE_SENSITIVE_LIKE_OFF);
        setBusyTimeout(db);
    }

    private synchronized SQLiteDatabase ensureDatabase() {
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
            configureConnection(database);
        }
        return database;
    }

    private boolean queryHasResults(String table, String selection, String[] selectionArgs) {
        // Only existence matters, so just _recid is read and the query stops after the first row.
        try (Cursor cursor = ensureDatabase().query(table, new String[]{"_recid"}, selection, selectionArgs, null, null, null, "1")) {
            return cursor.moveToFirst();
        }
    }

    /**
     * This is the key match used by the delete and lookup methods. Its six placeholders must stay
     * in the same order as trolleyItemEditableArgs. Only rows whose _EDITABLE is 'Y' or empty are
     * matched.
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
     * All arguments are bound as strings, and SplitCode is converted with String.valueOf. If any
     * other field is null, binding throws. Callers catch that, and the check methods report it as
     * E-0006.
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

    public void open() {
        ensureDatabase();
    }

    /**
     * This deliberately does nothing. The singleton's connection is shared, so closing it here
     * would affect every other caller.
     */
    public synchronized void close() {
        // The shared connection is kept open.
    }

    public void clearTrolley() {
        try {
            // Ensure a fresh database is available if the helper was torn down.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Every my_trolley row is removed. Sub rows are not touched here.
            database.delete("my_trolley", null, null);
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
    }

    public int deleteTrolley(int index) {
        int rowsAffected = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // An index of zero or below deletes nothing and returns 0.
            if (index > 0){
                rowsAffected = database.delete("my_trolley",
                        "_recid=" + index + " ",
                        null);
                // Sub rows are deleted only when the parent row was actually removed.
                if (rowsAffected > 0) {
                    deleteTrolleySubs(index);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
        // This returns 0 both when no row matched and when the delete threw.
        return rowsAffected;
    }

    public void deleteTrolley(TrolleyItem item) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Every editable row matching the key fields is deleted, which may be more than one.
            // Sub rows are removed only for item.recID, and only when at least one row was
            // deleted.
            int rowsAffected = database.delete("my_trolley",
                        trolleyItemEditableSelection(),
                        trolleyItemEditableArgs(item));
                if (rowsAffected > 0){
                    deleteTrolleySubs(item.recID);
                }
        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }
    }

    /**
     * All check methods return the same shape. Key 0 holds the code and key 1 the message: "0"
     * found, "1" not found, "E-0004" null item, "E-0006" query failure. This one matches by _recid
     * alone, whatever the row's _EDITABLE value.
     */
    private SparseArray<String> checkTrolleyItem_ID (TrolleyItem trolleyItem){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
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

    private SparseArray<String> checkTrolleyItem(TrolleyItem trolleyItem){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
                itemFound = queryHasResults("my_trolley",
                        trolleyItemEditableSelection(),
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

    /**
     * This is the same editable key match narrowed to one line. LineNo is bound as the seventh
     * argument, after the six key fields.
     */
    private SparseArray<String> checkTrolleyItemLine(TrolleyItem trolleyItem){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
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

    /**
     * This finds an editable row with the same key fields other than the one whose _recid is
     * ignoreID. An existing row can then be checked for duplicates without matching itself.
     */
    private SparseArray<String> checkTrolleyItem_IgnoreID(TrolleyItem trolleyItem, int ignoreID){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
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
     * This uses the same key fields but ignores _EDITABLE, so locked lines are found too.
     */
    private SparseArray<String> checkTrolleyItemNoEdit(TrolleyItem trolleyItem){

        SparseArray<String> response = new SparseArray<>();
        SparseArray<String> error = new SparseArray<>();
        boolean itemFound = false;

        try {
            if (trolleyItem != null) {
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
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            SparseArray<String> response = checkTrolleyItem(trolleyItem);
            // Only code "0" (found) goes on. Not found ("1"), a null item (E-0004) and a lookup
            // failure (E-0006) all return without changing anything.
            if (Utils.Number_Map_String(response,0).equalsIgnoreCase("0")) {
                updateTrolleyItem_ID(trolleyItem);
            } else {
                return;
            }
            // Only modes I, E and N (any case) fill sbQTY. It must not stay empty, because the SET
            // list it is appended to ends with a comma.
            StringBuilder sbQTY = new StringBuilder();
            if (variantMode.equalsIgnoreCase("I")) {
                // In mode I, _OLD_PRICE is taken as VAT-inclusive and the exclusive price is
                // derived from it. For example, an old price of 115 at a 15 VAT rate gives an
                // exclusive price of 100. With a qty of 2, that gives line totals of 230 inclusive
                // and 200 exclusive.
                sbQTY.append( "_priceexcl=([_OLD_PRICE] / (1 + ([_vatrate]/100))) , " +
                        "_priceincl=[_OLD_PRICE], " +
                        "_LineTotalIncl=[_OLD_PRICE] * [_qty],  " +
                        "_LineTotalExcl=([_OLD_PRICE] / (1 + ([_vatrate]/100))) * [_qty] ");
            } else if (variantMode.equalsIgnoreCase("E")) {
                // In mode E, _OLD_PRICE is taken as VAT-exclusive and the inclusive price is
                // derived from it. For example, 100 at a 15 VAT rate gives 115, and with a qty of
                // 2 the line totals are 230 inclusive and 200 exclusive.
                sbQTY.append( "_priceexcl=[_OLD_PRICE] , " +
                        "_priceincl=([_OLD_PRICE] * (1 + ([_vatrate]/100))) " +
                        ",_LineTotalIncl=([_OLD_PRICE] * (1 + ([_vatrate]/100))) * [_qty],  " +
                        "_LineTotalExcl=[_OLD_PRICE] * [_qty] ");
            }
            if (variantMode.equalsIgnoreCase("N")) {
                // In mode N, no VAT is applied, so the inclusive and exclusive prices both become
                // _OLD_PRICE.
                sbQTY.append( "_priceincl=[_OLD_PRICE], " +
                        "_priceexcl=[_OLD_PRICE], " +
                        "_LineTotalExcl=[_OLD_PRICE] * [_qty], " +
                        "_LineTotalIncl=[_OLD_PRICE] * [_qty]  " );
            }

            StringBuilder cmdString = new StringBuilder();
            // Column names in brackets are SQLite's quoted identifiers. Clearing the promo fields
            // stops the reset lines from being treated as promotional.
            cmdString.append( "UPDATE my_trolley" +
                    " SET _PRICE=[_OLD_PRICE], " +
                    "_promo='N', " +
                    "_promoType='', " +
                    "_promoCode='', " +
                    sbQTY +
                    " WHERE _Variant=?" +
                    " AND (_EDITABLE='Y' OR _EDITABLE='')");
            // Variant is bound as a parameter rather than joined into the SQL text.
            database.execSQL(cmdString.toString(), new Object[]{trolleyItem.Variant});

        } catch (Exception e) {
            Log.e(TAG, "Error", e);
        }

    }

}
