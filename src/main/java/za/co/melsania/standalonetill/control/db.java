package za.co.melsania.standalonetill.control;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Owns the schema and the connection settings; reads and writes go through the SQLiteDatabase
 * objects this helper opens.
 */
public class db extends SQLiteOpenHelper {

    /**
     * The single helper for the process, created lazily by getInstance. Sharing one helper means
     * all callers share one connection pool and one WAL setup.
     */
    private static db instance;

    /**
     * Synchronized so two threads that both see null cannot each build a helper. The application
     * context is stored rather than the caller's, so the helper never keeps an Activity alive. The
     * first call fixes the helper for the life of the process.
     */
    public static synchronized db getInstance(Context context) {
        if (instance == null) {
            // Building the helper does not open the file. The database is created, upgraded or
            // opened only on the first getReadableDatabase or getWritableDatabase call.
            instance = new db(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * File name under the app's database directory. Changing it starts a new empty file and leaves
     * the old one on disk.
     */
    private static final String DATABASE_NAME = "temp.db";
    /**
     * Any change to the create methods below reaches installed devices only when this number is
     * raised. Example: a device that stored 18 meets 19, so the framework calls onUpgrade(db, 18,
     * 19), which drops and rebuilds every table. A device that already stored 19 keeps its old
     * schema even if the CREATE statements change.
     */
    private static final int DATABASE_VERSION = 19;
    /**
     * The four table name constants are also used to build the index names, so renaming a table
     * also renames its indexes.
     */
    public static final String TABLE_Trolley = "my_trolley";
    public static final String TABLE_Trolley_Sub = "my_trolley_sub";
    public static final String TABLE_TrolleyImports = "my_trolley_imports";
    public static final String TABLE_CheckItems = "my_checked_items";
    /**
     * The strings in these constants are the real column names. A single constant is shared by
     * every table that has that column, so changing one value renames the column in all of those
     * tables after the next upgrade.
     */
    public static final String COLUMN_ScaleValue = "_ScaleValue";
    /**
     * The primary key of every table. AUTOINCREMENT keeps SQLite from handing out the number of a
     * deleted row again.
     */
    public static final String COLUMN_RECID = "_recid";
    /**
     * The stored name differs from the constant's name. SQL must use the string value, not the
     * Java name.
     */
    public static final String COLUMN_LineNo = "COLUMN_LINENO";
    public static final String COLUMN_DTO = "COLUMN_DTO";
    /**
     * Present in both the trolley and the sub-line table, declared TEXT in each.
     */
    public static final String COLUMN_IsQuickButton = "IsQuickButton";
    public static final String COLUMN_UUID = "COLUMN_UUID";
    /**
     * Exists only in the sub-line table. It is indexed alone and together with stock code, link
     * code or variant.
     */
    public static final String COLUMN_PARENT_UUID = "COLUMN_PARENT_UUID";
    public static final String COLUMN_SUBTYPE = "COLUMN_SUBTYPE";
    public static final String COLUMN_COMBONO = "COLUMN_COMBONO";
    /**
     * INTEGER column that exists only in the sub-line table. It leads two of that table's indexes.
     */
    public static final String COLUMN_TrolleyID = "COLUMN_TrolleyID";
    /**
     * First used in the trolley table's "_update" index and its index 10, after stock, link and
     * split codes.
     */
    public static final String COLUMN_SIZECODE = "_SizeCode";
    public static final String COLUMN_FreeItem = "COLUMN_FreeItem";
    public static final String COLUMN_TileItem = "_TileItem";
    public static final String COLUMN_BeverageItem = "BeverageItem";
    public static final String COLUMN_EDITABLE = "_EDITABLE";
    public static final String COLUMN_ScaleLine = "_ScaleLine";
    public static final String COLUMN_ScaleItem = "_scaleitem";
    public static final String COLUMN_ScaleType = "_ScaleType";
    public static final String COLUMN_KIT_FUNCTION = "_KIT_FUNCTION";
    public static final String COLUMN_OrdItemUnits = "_OrdItemUnits";
    public static final String COLUMN_VarPromCount = "_VarPromCount";
    public static final String COLUMN_VarPromMulti = "_VarPromMulti";
    public static final String COLUMN_SINGLES = "_SINGLES";
    public static final String COLUMN_ONLAYBYE = "_ONLAYBYE";
    public static final String COLUMN_ONDISPATCH = "_ONDISPATCH";
    public static final String COLUMN_AVAILABLE = "_AVAILABLE";
    public static final String COLUMN_OLD_PRICE = "_OLD_PRICE";
    public static final String COLUMN_OLD_EXCL = "_OLD_EXCL";
    public static final String COLUMN_OLD_INCL = "_OLD_INCL";
    public static final String COLUMN_SplitRemQty = "_SplitRemQty";
    public static final String COLUMN_PriceChange = "_PriceChange";
    /**
     * Leads the trolley table's index 10, so that index helps only queries that filter on this
     * column first.
     */
    public static final String COLUMN_CO = "_co";
    public static final String COLUMN_AuthoriseCode = "_AuthoriseCode";
    public static final String COLUMN_CHANGEPRICE = "_CHANGEPRICE";
    public static final String COLUMN_BaseType = "_BaseType";
    public static final String COLUMN_BaseRef = "_BaseRef";
    public static final String COLUMN_BasePriceCode = "_BasePriceCode";
    public static final String COLUMN_DEBDEALEXCL = "_DebDealExcl";
    public static final String COLUMN_DEBDEALINCL = "_DebDealIncl";
    public static final String COLUMN_BasePrice = "_BasePrice";
    public static final String COLUMN_DispatchBox = "_DispatchBox";
    public static final String COLUMN_DispatchBranch = "_DispatchBranch";
    public static final String COLUMN_QTYBalance = "_QTYBalance";
    public static final String COLUMN_QTYRETURNED = "_QTYRETURNED";
    public static final String COLUMN_SUPERVISOR = "_SUPERVISOR";
    public static final String COLUMN_Supervisor2 = "_Supervisor2";
    public static final String COLUMN_FreeStockQty = "_FreeStockQty";
    public static final String COLUMN_FreePerQty = "_FreePerQty";
    public static final String COLUMN_RebAvgAmnt = "_RebAvgAmnt";
    public static final String COLUMN_BINLOCATION = "_BINLOCATION";
    public static final String COLUMN_FreeStockCode = "_FreeStockCode";
    public static final String COLUMN_FreeLinkCode = "_FreeLinkCode";
    public static final String COLUMN_FreeDescription01 = "_FreeDescription01";
    public static final String COLUMN_PriceIncl = "_priceincl";
    public static final String COLUMN_PriceExcl = "_priceexcl";
    public static final String COLUMN_PRICE = "_PRICE";
    public static final String COLUMN_EXCL01 = "_Excl01";
    public static final String COLUMN_INCL01 = "_Incl01";
    public static final String COLUMN_PRICE01 = "_Price01";
    public static final String COLUMN_VATRATE = "_vatrate";
    public static final String COLUMN_VATCODE = "_vatcode";
    public static final String COLUMN_MAX = "_max";
    public static final String COLUMN_RebAmnt = "_RebAmnt";
    public static final String COLUMN_CostExcl = "_costexcl";
    public static final String COLUMN_CostIncl = "_costincl";
    public static final String COLUMN_PromoIncl = "_promoincl";
    public static final String COLUMN_PromoExcl = "_promoexcl";
    public static final String COLUMN_CUSTOM_VATRATE = "_CUSTOM_VATRATE";
    public static final String COLUMN_PROMOFROMQTY = "_PromoFromQTY";
    public static final String COLUMN_PROMOTOQTY = "_PromoToQTY";
    public static final String COLUMN_DiscountValue = "_discvalue";
    public static final String COLUMN_Description1 = "_desc1";
    public static final String COLUMN_Description2 = "_desc2";
    public static final String COLUMN_StockType = "_stocktype";
    /**
     * Part of most composite indexes in the trolley, sub-line and checked-items tables, usually as
     * the leading column.
     */
    public static final String COLUMN_StockCode = "_stockcode";
    public static final String COLUMN_Barcode = "_barcode";
    public static final String COLUMN_PriceCode = "_pricecode";
    /**
     * Declared NOT NULL in the trolley and sub-line tables. An insert that leaves it out fails
     * there, but not in the checked-items table.
     */
    public static final String COLUMN_LinkCode = "_linkcode";
    public static final String COLUMN_WH = "_wh";
    public static final String COLUMN_MUP = "_mup";
    public static final String COLUMN_GP = "_gp";
    public static final String COLUMN_DiscP = "_discp";
    public static final String COLUMN_DiscV = "_discv";
    public static final String COLUMN_MaxDiscP = "_maxdiscp";
    public static final String COLUMN_MaxDiscV = "_maxdiscv";
    public static final String COLUMN_MinGP = "_mingp";
    public static final String COLUMN_Rounding = "_rounding";
    public static final String COLUMN_DiscountType = "_discType";
    public static final String COLUMN_PromoType = "_promoType";
    public static final String COLUMN_Promo = "_promo";
    public static final String COLUMN_PromoCode = "_promoCode";
    public static final String COLUMN_PROMONO = "_PROMONO";
    public static final String COLUMN_PROMO_DESCRIPTION = "PROMO_DESCRIPTION";
    public static final String COLUMN_PROMO_FROMDATE = "PROMO_FROMDATE";
    public static final String COLUMN_PROMO_TODATE = "PROMO_TODATE";
    public static final String COLUMN_SUB_QTY = "SUB_QTY";
    public static final String COLUMN_SUB_TOTAL_LINES = "SUB_TOTAL_LINES";
    /**
     * Declared REAL in the trolley and sub-line tables, so fractional quantities are kept. It is
     * the leading column of index 4 in both tables.
     */
    public static final String COLUMN_Quantity = "_qty";
    public static final String COLUMN_STATUS = "_status";
    /**
     * Pack size is TEXT in the trolley table. Pack unit is REAL there but INTEGER in the sub-line
     * table, so the two tables apply different type affinity to it.
     */
    public static final String COLUMN_PackSize = "_packsize";
    public static final String COLUMN_PackUnit = "_packunit";
    public static final String COLUMN_PIN = "_pin";
    public static final String COLUMN_PinExpiry = "PinExpiry";
    public static final String COLUMN_PinQR = "PinQR";
    public static final String COLUMN_PinCallCenter = "PinCallCenter";
    public static final String COLUMN_PinRequestID = "PinRequestID";
    public static final String COLUMN_PinAccount = "PinAccount";
    public static final String COLUMN_PINTYPE = "_pintype";
    public static final String COLUMN_REFERENCE = "_reference";
    public static final String COLUMN_SERIAL = "_serial";
    public static final String COLUMN_PIN_Header = "_textheader";
    public static final String COLUMN_PIN_Body = "_textbody";
    public static final String COLUMN_PIN_Help = "_texthelp";
    public static final String COLUMN_PIN_Footer = "_textfooter";
    public static final String COLUMN_SALESREP = "_SalesRep";
    public static final String COLUMN_LINEVAT = "_LineVAT";
    public static final String COLUMN_LINETOTALEXCL = "_LineTotalExcl";
    public static final String COLUMN_LINETOTALINCL = "_LineTotalIncl";
    public static final String COLUMN_LINETOTALCOSTEXCL = "_LineTotalCostExcl";
    public static final String COLUMN_LINETOTALCOSTINCL = "_LineTotalCostIncl";
    public static final String COLUMN_PROFIT = "_Profit";
    public static final String COLUMN_AVGCOSTINCL = "_AvgCostIncl";
    public static final String COLUMN_AVGCOSTEXCL = "_AvgCostExcl";
    public static final String COLUMN_BuyCostIncl = "_BuyCostIncl";
    public static final String COLUMN_BuyCostEXCL = "_BuyCostExcl";
    public static final String COLUMN_ListCostINCL = "_ListCostIncl";
    public static final String COLUMN_ListCostEXCL = "_ListCostExcl";
    public static final String COLUMN_LastCostINCL = "_LastCostIncl";
    public static final String COLUMN_LastCostEXCL = "_LastCostExcl";
    public static final String COLUMN_LINETOTAL = "_LineTotal";
    public static final String COLUMN_QTYDECIMAL = "_QtyDecimal";
    public static final String COLUMN_COSTDECIMAL = "_CostDecimal";
    public static final String COLUMN_SELLDECIMAL = "_SellDecimal";
    public static final String COLUMN_QTYINVOICE = "_QTYInvoice";
    public static final String COLUMN_DEBDeal = "_DEBDeal";
    public static final String COLUMN_SellBelow = "_SellBelow";
    public static final String COLUMN_TrueMiscItem = "_TrueMiscItem";
    public static final String COLUMN_Dept = "_Dept";
    public static final String COLUMN_SubDept = "_SubDept";
    public static final String COLUMN_SaleGroup = "_SaleGroup";
    public static final String COLUMN_DIMENSIONS = "_DIMENSIONS";
    public static final String COLUMN_DRCR = "_DRCR";
    public static final String COLUMN_SQMBOX = "_SQMBOX";
    public static final String COLUMN_TILESIZE = "_TILESIZE";
    public static final String COLUMN_TILEGRADE = "_TILEGRADE";
    public static final String COLUMN_NOOFBOX = "_NOOFBOX";
    public static final String COLUMN_CASES = "_CASES";
    public static final String COLUMN_PALETTES = "_PALETTES";
    public static final String COLUMN_WEIGHT = "_WEIGHT";
    public static final String COLUMN_LINEWEIGHT = "_LINEWEIGHT";
    public static final String COLUMN_MiscGP = "_MiscGP";
    public static final String COLUMN_FreeQuantity = "_freeqty";
    /**
     * Declared INTEGER in the trolley and sub-line tables but TEXT in the checked-items table.
     * SQLite applies each table's affinity to values stored under the same name.
     */
    public static final String COLUMN_SPLITCODE = "_SplitCode";
    public static final String COLUMN_LoyaltyPnts = "_LoyaltyPnts";
    public static final String COLUMN_SplitQty = "_SplitQty";
    public static final String COLUMN_SplitUnits = "_SplitUnits";
    public static final String COLUMN_SplitPriceExcl = "_SplitPriceExcl";
    public static final String COLUMN_SplitPriceIncl = "_SplitPriceIncl";
    public static final String COLUMN_PickQty = "_PickQty";
    public static final String COLUMN_PickBox = "_PickBox";
    public static final String COLUMN_SerialTrack = "_SerialTrack";
    public static final String COLUMN_COL_TEXT1 = "COL_TEXT1";
    public static final String COLUMN_COL_TEXT2 = "COL_TEXT2";
    public static final String COLUMN_COL_TEXT3 = "COL_TEXT3";
    public static final String COLUMN_COL_TEXT4 = "COL_TEXT4";
    public static final String COLUMN_SapDocNo = "COL_SapDocNo";
    /**
     * Indexed in the sub-line table together with either the parent UUID or the trolley ID.
     */
    public static final String COLUMN_Variant = "_Variant";
    public static final String COLUMN_SerialCount = "_SerialCount";
    public static final String COLUMN_OnHand = "_OnHand";
    public static final String COLUMN_NegativeQty = "_NegativeQty";
    /**
     * These document and till columns are used only by the imports and checked-items tables, not
     * by the trolley tables.
     */
    public static final String COLUMN_TXTP = "COLUMN_TXTP";
    public static final String COLUMN_DOCNO = "COLUMN_DOCNO";
    public static final String COLUMN_NAME = "COLUMN_NAME";
    public static final String COLUMN_ACCOUNT = "COLUMN_ACCOUNT";
    public static final String COLUMN_TILLNO = "COLUMN_TILLNO";
    /**
     * Declared here but used only in the trolley table, where it is the second column of index 10.
     */
    public static final String COLUMN_BRANCH = "_branch";
    /**
     * Both import columns exist only in the imports table and lead its lookup index.
     */
    public static final String COLUMN_IMPTXTP = "COLUMN_IMPTXTP";
    public static final String COLUMN_IMPDOCNO = "COLUMN_IMPDOCNO";
    /**
     * Private so instances come only from getInstance. The null factory selects the framework's
     * default cursor. The version passed here is compared with the one stored in the file to
     * choose between onCreate, onUpgrade or neither.
     */
    private db(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The framework calls this on every connection before onCreate, onUpgrade or onOpen. Settings
     * placed here are already in force during schema creation.
     */
    @Override
    public void onConfigure(SQLiteDatabase db) {
        // The base call runs first so that these settings are applied on top of its defaults.
        super.onConfigure(db);

        // WAL lets readers go on while one writer commits, and it must be switched on before the
        // connection does any work. It also opens the way for the framework's pool of several read
        // connections.
        db.enableWriteAheadLogging();

        // Under WAL, NORMAL syncs at checkpoints rather than on every commit. After a power loss
        // the latest commits may be lost, but the file stays consistent.
        execPragma(db, "synchronous = NORMAL");
        // Temporary tables and indexes used while sorting or grouping are held in RAM rather than
        // in temporary files.
        execPragma(db, "temp_store = MEMORY");
        // A negative value is read as KiB rather than pages, so -8000 asks for about 8000 KiB of
        // page cache per connection whatever the page size is.
        execPragma(db, "cache_size = -8000");
        // Limit in bytes: after a checkpoint the WAL file is cut back to no more than 4096000
        // bytes (about 3.9 MiB), so one large write does not leave a large file behind.
        execPragma(db, "journal_size_limit = 4096000");
    }

    /**
     * Runs each time a connection has been opened, after any create or upgrade, so the tables and
     * indexes already exist here.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // "optimize" lets SQLite run ANALYZE only on tables where fresh statistics may change
        // query plans, helping it choose among the many composite indexes. It is usually cheap
        // when nothing has changed.
        execPragma(db, "optimize");
    }

    private void execPragma(SQLiteDatabase db, String pragma) {
        try (Cursor c = db.rawQuery("PRAGMA " + pragma, null)) {
            c.moveToFirst();
        } catch (Exception e) {
            Log.e("db", "PRAGMA failed: " + pragma, e);
        }
    }

    /**
     * Called only when the file has no stored version, that is on a new file and again from
     * onUpgrade. The framework wraps it in a transaction, so if any statement throws, none of the
     * tables are kept. The tables declare no foreign keys, so the order of these four calls does
     * not matter.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createTrolleyTable(db);
        createTrolleySubTable(db);
        createTrolleyImportsTable(db);
        createCheckItemsTable(db);
    }

    /**
     * IF NOT EXISTS makes this a no-op on a table that is already there. That matters when
     * onCreate is reached from onUpgrade after a DROP that found nothing.
     */
    private void createCheckItemsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CheckItems + "(" +
                COLUMN_RECID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_StockCode + " TEXT, " +
                COLUMN_LinkCode + " TEXT, " +
                COLUMN_SPLITCODE + " TEXT, " +
                COLUMN_ACCOUNT + " TEXT, " +
                COLUMN_DOCNO + " TEXT, " +
                COLUMN_NAME + " TEXT, " +
                COLUMN_Variant + " TEXT, " +
                COLUMN_TXTP + " TEXT);");
        // The index helps only queries that constrain its leading columns in order. Stock code
        // plus link code can use it, but document number alone cannot.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_CheckItems + "_lookup ON " + TABLE_CheckItems + " (" + COLUMN_StockCode + "," + COLUMN_LinkCode + "," + COLUMN_SPLITCODE + "," + COLUMN_TXTP + "," + COLUMN_DOCNO + "," + COLUMN_ACCOUNT + ");");
    }

    /**
     * Each row pairs an imported document type and number with the target document, account and
     * till. Nothing here links it to trolley rows by key.
     */
    private void createTrolleyImportsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TrolleyImports + "(" +
                COLUMN_RECID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TXTP + " TEXT, " +
                COLUMN_IMPTXTP + " TEXT, " +
                COLUMN_IMPDOCNO + " TEXT, " +
                COLUMN_DOCNO + " TEXT, " +
                COLUMN_ACCOUNT + " TEXT, " +
                COLUMN_TILLNO + " TEXT);");
        // The import type and document number lead this index, so lookups by the source document
        // can use it. A lookup by till number alone cannot.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_TrolleyImports + "_lookup ON " + TABLE_TrolleyImports + " (" + COLUMN_IMPTXTP + "," + COLUMN_IMPDOCNO + "," + COLUMN_TXTP + "," + COLUMN_DOCNO + "," + COLUMN_ACCOUNT + "," + COLUMN_TILLNO + ");");
    }

    /**
     * Sub-lines point at their trolley line by COLUMN_TrolleyID or by COLUMN_PARENT_UUID. No
     * foreign key is declared, so removing a trolley row leaves its sub-lines in place unless
     * other code deletes them.
     */
    private void createTrolleySubTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Trolley_Sub + "(" +

                COLUMN_RECID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_TrolleyID + " INTEGER, " +
                COLUMN_UUID + " TEXT, " +
                COLUMN_IsQuickButton + " TEXT, " +
                COLUMN_PARENT_UUID + " TEXT, " +
                COLUMN_SUBTYPE + " TEXT, " +
                COLUMN_COMBONO + " TEXT, " +

                COLUMN_VATRATE + " REAL, " +
                COLUMN_VATCODE + " TEXT, " +

                COLUMN_CostExcl + " REAL, " +
                COLUMN_CostIncl + " REAL, " +

                COLUMN_Description1 + " TEXT, " +
                COLUMN_Description2 + " TEXT, " +
                COLUMN_StockType + " TEXT, " +
                COLUMN_StockCode + " TEXT, " +
                COLUMN_Barcode + " TEXT, " +
                COLUMN_PriceCode + " TEXT, " +
                COLUMN_LinkCode + " TEXT NOT NULL, " +
                COLUMN_PromoCode + " TEXT, " +
                COLUMN_PROMONO + " TEXT, " +

                COLUMN_STATUS + " TEXT, " +
                COLUMN_PackUnit + " INTEGER, " +
                COLUMN_SQMBOX + " REAL, " +
                COLUMN_TILESIZE + " TEXT, "+
                COLUMN_TILEGRADE + " TEXT, "+
                COLUMN_NOOFBOX + " INTEGER, "+
                COLUMN_CASES + " REAL, "+
                COLUMN_PALETTES + " REAL, "+
                COLUMN_WEIGHT + " REAL, "+

                COLUMN_PriceIncl + " REAL, " +
                COLUMN_PriceExcl + " REAL, " +

                COLUMN_SPLITCODE + " INTEGER, " +
                COLUMN_Variant + " TEXT, " +
                COLUMN_Quantity + " REAL);");
        // This index takes the bare table name with no suffix, unlike the others. It serves
        // lookups that start from stock code.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley_Sub + " ON " + TABLE_Trolley_Sub + " (" + COLUMN_StockCode + "," + COLUMN_LinkCode + "," + COLUMN_Barcode + ");");
        // Serves fetching every sub-line of one parent UUID.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley_Sub + "5 ON " + TABLE_Trolley_Sub + " (" + COLUMN_PARENT_UUID + ");");
        // Quantity then record ID, for scans filtered or ordered by quantity with ties broken by
        // row order.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley_Sub + "4 ON " + TABLE_Trolley_Sub + " (" + COLUMN_Quantity + "," + COLUMN_RECID + ");");
        // Parent UUID plus item codes, for finding a given item under a given parent.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley_Sub + "6 ON " + TABLE_Trolley_Sub + " (" + COLUMN_PARENT_UUID + "," + COLUMN_StockCode + "," + COLUMN_LinkCode + ");");
        // The same item lookup, keyed by the integer trolley ID instead of the UUID.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley_Sub + "7 ON " + TABLE_Trolley_Sub + " (" + COLUMN_TrolleyID + "," + COLUMN_StockCode + "," + COLUMN_LinkCode + ");");
        // Indexes 8 and 9 pair variant with the UUID link and with the integer link, so either
        // linking style can find a variant.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley_Sub + "8 ON " + TABLE_Trolley_Sub + " (" + COLUMN_PARENT_UUID + "," + COLUMN_Variant + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley_Sub + "9 ON " + TABLE_Trolley_Sub + " (" + COLUMN_TrolleyID + "," + COLUMN_Variant + ");");
    }

    /**
     * Builds the main line table, one row per trolley line, with prices, costs, totals, promotion,
     * pin, split and tile fields side by side. Only the link code is NOT NULL, so every other
     * column may be left empty on insert.
     */
    private void createTrolleyTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_Trolley + "(" +
                COLUMN_RECID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                COLUMN_ScaleValue + " REAL, " +
                COLUMN_LineNo + " INTEGER, " +
                COLUMN_DTO + " TEXT, " +
                COLUMN_IsQuickButton + " TEXT, " +

                COLUMN_UUID + " TEXT, " +

                COLUMN_SIZECODE + " TEXT, " +

                COLUMN_FreeItem + " TEXT, " +
                COLUMN_TileItem + " TEXT, " +
                COLUMN_BeverageItem + " TEXT, " +

                COLUMN_EDITABLE + " TEXT, " +
                COLUMN_ScaleLine + " TEXT, " +
                COLUMN_ScaleItem + " TEXT, " +
                COLUMN_ScaleType + " TEXT, " +
                COLUMN_KIT_FUNCTION + " TEXT, " +
                COLUMN_OrdItemUnits + " INTEGER, " +
                COLUMN_VarPromCount + " INTEGER, " +
                COLUMN_VarPromMulti + " INTEGER, " +

                COLUMN_SINGLES + " INTEGER, " +
                COLUMN_ONLAYBYE + " REAL, " +
                COLUMN_ONDISPATCH + " REAL, " +
                COLUMN_AVAILABLE + " REAL, " +
                COLUMN_OLD_PRICE + " REAL, " +
                COLUMN_OLD_EXCL + " REAL, " +
                COLUMN_OLD_INCL + " REAL, " +
                COLUMN_SplitRemQty + " REAL, " +
                COLUMN_PriceChange + " TEXT, " +
                COLUMN_CO + " TEXT, " +
                COLUMN_BRANCH + " TEXT, " +
                COLUMN_AuthoriseCode + " TEXT, " +
                COLUMN_CHANGEPRICE + " TEXT, " +
                COLUMN_BaseType + " TEXT, " +
                COLUMN_BaseRef + " TEXT, " +
                COLUMN_BasePriceCode + " TEXT, " +
                COLUMN_DEBDEALEXCL + " REAL, " +
                COLUMN_DEBDEALINCL + " REAL, " +
                COLUMN_BasePrice + " REAL, " +
                COLUMN_DispatchBox + " INTEGER, " +
                COLUMN_DispatchBranch + " TEXT, " +
                COLUMN_QTYBalance + " REAL, " +
                COLUMN_QTYRETURNED + " REAL, " +
                COLUMN_SUPERVISOR + " TEXT, " +
                COLUMN_Supervisor2 + " TEXT, " +
                COLUMN_FreeStockQty + " REAL, " +
                COLUMN_FreePerQty + " REAL, " +
                COLUMN_RebAvgAmnt + " REAL, " +
                COLUMN_BINLOCATION + " TEXT, " +
                COLUMN_FreeStockCode + " TEXT, " +
                COLUMN_FreeLinkCode + " TEXT, " +
                COLUMN_FreeDescription01 + " TEXT, " +
                COLUMN_PriceIncl + " REAL, " +
                COLUMN_PriceExcl + " REAL, " +
                COLUMN_PRICE + " REAL, " +
                COLUMN_EXCL01 + " REAL, " +
                COLUMN_INCL01 + " REAL, " +
                COLUMN_PRICE01 + " REAL, " +
                COLUMN_VATRATE + " REAL, " +
                COLUMN_VATCODE + " TEXT, " +
                COLUMN_MAX + " REAL, " +
                COLUMN_RebAmnt + " REAL, " +
                COLUMN_CostExcl + " REAL, " +
                COLUMN_CostIncl + " REAL, " +
                COLUMN_PromoIncl + " REAL, " +
                COLUMN_PromoExcl + " REAL, " +
                COLUMN_CUSTOM_VATRATE + " REAL, " +
                COLUMN_PROMOFROMQTY + " REAL, " +
                COLUMN_PROMOTOQTY + " REAL, " +
                COLUMN_DiscountValue + " REAL, " +
                COLUMN_Description1 + " TEXT, " +
                COLUMN_Description2 + " TEXT, " +
                COLUMN_StockType + " TEXT, " +
                COLUMN_StockCode + " TEXT, " +
                COLUMN_Barcode + " TEXT, " +
                COLUMN_PriceCode + " TEXT, " +
                COLUMN_LinkCode + " TEXT NOT NULL, " +
                COLUMN_WH + " TEXT, " +
                COLUMN_MUP + " REAL, " +
                COLUMN_GP + " REAL, " +
                COLUMN_DiscP + " REAL, " +
                COLUMN_DiscV + " REAL, " +
                COLUMN_MaxDiscP + " REAL, " +
                COLUMN_MaxDiscV + " REAL, " +
                COLUMN_MinGP + " REAL, " +
                COLUMN_Rounding + " TEXT, " +
                COLUMN_DiscountType + " TEXT, " +
                COLUMN_PromoType + " TEXT, " +
                COLUMN_Promo + " TEXT, " +
                COLUMN_PromoCode + " TEXT, " +
                COLUMN_PROMONO + " TEXT, " +
                COLUMN_PROMO_DESCRIPTION + " TEXT, " +
                COLUMN_PROMO_FROMDATE + " TEXT, " +
                COLUMN_PROMO_TODATE + " TEXT, " +
                COLUMN_SUB_QTY + " REAL, " +
                COLUMN_SUB_TOTAL_LINES + " INTEGER, " +
                COLUMN_STATUS + " TEXT, " +
                COLUMN_PackSize + " TEXT, " +
                COLUMN_PackUnit + " REAL, " +
                COLUMN_PIN + " TEXT, " +
                COLUMN_PinExpiry + " TEXT, " +
                COLUMN_PinQR + " TEXT, " +
                COLUMN_PinCallCenter + " TEXT, " +
                COLUMN_PinRequestID + " TEXT, " +
                COLUMN_PinAccount + " TEXT, " +
                COLUMN_PINTYPE + " TEXT, " +
                COLUMN_REFERENCE + " TEXT, " +
                COLUMN_SERIAL + " TEXT, " +
                COLUMN_PIN_Header + " TEXT, " +
                COLUMN_PIN_Body + " TEXT, " +
                COLUMN_PIN_Help + " TEXT, " +
                COLUMN_PIN_Footer + " TEXT, " +
                COLUMN_SALESREP + " TEXT, " +
                COLUMN_LINEVAT + " REAL, " +
                COLUMN_LINETOTALEXCL + " REAL, " +
                COLUMN_LINETOTALINCL + " REAL, " +
                COLUMN_LINETOTALCOSTEXCL + " REAL, " +
                COLUMN_LINETOTALCOSTINCL + " REAL, " +
                COLUMN_PROFIT + " REAL, " +
                COLUMN_AVGCOSTINCL + " REAL, " +
                COLUMN_AVGCOSTEXCL + " REAL, " +
                COLUMN_BuyCostIncl + " REAL, " +
                COLUMN_BuyCostEXCL + " REAL, " +
                COLUMN_ListCostINCL + " REAL, " +
                COLUMN_ListCostEXCL + " REAL, " +
                COLUMN_LastCostINCL + " REAL, " +
                COLUMN_LastCostEXCL + " REAL, " +
                COLUMN_LINETOTAL + " REAL, " +
                COLUMN_QTYDECIMAL + " INTEGER, " +
                COLUMN_COSTDECIMAL + " INTEGER, " +
                COLUMN_SELLDECIMAL + " INTEGER, " +
                COLUMN_QTYINVOICE + " REAL, " +
                COLUMN_DEBDeal + " TEXT, " +
                COLUMN_SellBelow + " TEXT, " +
                COLUMN_TrueMiscItem + " TEXT, " +
                COLUMN_Dept + " TEXT, " +
                COLUMN_SubDept + " TEXT, " +
                COLUMN_SaleGroup + " TEXT, " +
                COLUMN_DIMENSIONS + " REAL, " +
                COLUMN_DRCR + " TEXT, " +
                COLUMN_SQMBOX + " REAL, " +
                COLUMN_TILESIZE + " TEXT, "+
                COLUMN_TILEGRADE + " TEXT, "+
                COLUMN_NOOFBOX + " INTEGER, "+
                COLUMN_CASES + " REAL, "+
                COLUMN_PALETTES + " REAL, "+
                COLUMN_WEIGHT + " REAL, "+
                COLUMN_LINEWEIGHT + " REAL, " +
                COLUMN_MiscGP + " REAL, " +
                COLUMN_FreeQuantity + " REAL, " +
                COLUMN_SPLITCODE + " INTEGER, " +
                COLUMN_LoyaltyPnts + " INTEGER, " +
                COLUMN_SplitQty + " INTEGER, " +
                COLUMN_SplitUnits + " INTEGER, " +
                COLUMN_SplitPriceExcl + " REAL, " +
                COLUMN_SplitPriceIncl + " REAL, " +
                COLUMN_PickQty + " REAL, " +
                COLUMN_PickBox + " INTEGER, " +
                COLUMN_SerialTrack + " TEXT, " +
                COLUMN_COL_TEXT1 + " TEXT, " +
                COLUMN_COL_TEXT2 + " TEXT, " +
                COLUMN_COL_TEXT3 + " TEXT, " +
                COLUMN_COL_TEXT4 + " TEXT, " +
                COLUMN_SapDocNo + " TEXT, " +
                COLUMN_Variant + " TEXT, " +
                COLUMN_SerialCount + " INTEGER, " +
                COLUMN_OnHand + " REAL, " +
                COLUMN_NegativeQty + " TEXT, " +
                COLUMN_Quantity + " REAL);");
        // Company and branch lead this index, so queries must filter on "_co" (and ideally
        // "_branch") before the item columns for it to apply.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley + "10 ON " + TABLE_Trolley + " (" + COLUMN_CO + "," + COLUMN_BRANCH + "," + COLUMN_StockCode + "," + COLUMN_LinkCode + "," + COLUMN_Barcode + "," + COLUMN_SPLITCODE + "," + COLUMN_SIZECODE + "," + COLUMN_PIN + "," + COLUMN_EDITABLE + ");");
        // Quantity then record ID, as in the sub-line table's index 4.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley +"4 ON " + TABLE_Trolley + " (" + COLUMN_Quantity + "," + COLUMN_RECID + ");");
        // Indexes 2, "_item" and "_update" all start with stock code and link code. They differ in
        // which of split code, size code, pin and barcode follow.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley +"2 ON " + TABLE_Trolley + " (" + COLUMN_StockCode + "," + COLUMN_LinkCode + "," + COLUMN_Barcode  + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley +"_item ON " + TABLE_Trolley + " (" + COLUMN_StockCode + "," + COLUMN_LinkCode + "," + COLUMN_SPLITCODE + "," + COLUMN_Barcode  + ");");
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley +"_update ON " + TABLE_Trolley + " (" + COLUMN_StockCode + "," + COLUMN_LinkCode + "," + COLUMN_SPLITCODE + "," + COLUMN_SIZECODE + ","  + COLUMN_PIN + "," + COLUMN_Barcode  + ");");
        // Split code alone, for queries that filter by split code without an item code.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley +"_splitcode ON " + TABLE_Trolley + " (" + COLUMN_SPLITCODE + ");");
        // Line number alone, for fetching or ordering lines by position.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley +"_lineno ON " + TABLE_Trolley + " (" + COLUMN_LineNo + ");");
        // Lets a line be found by its UUID without scanning the table.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_" + TABLE_Trolley +"_uuid ON " + TABLE_Trolley + " (" + COLUMN_UUID + ");");
    }

    /**
     * Ignores oldVersion and newVersion, so every version step, from 1 or from 18, gets the same
     * treatment: all four tables and their rows are discarded. A lower stored version than
     * DATABASE_VERSION is what triggers this call.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Dropping a table also drops its indexes, so onCreate can recreate the indexes under the
        // same names without clashing.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Trolley);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_Trolley_Sub);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TrolleyImports);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CheckItems);
        // The rebuild runs in the same transaction the framework opened for the upgrade, so a
        // failure rolls back the drops as well.
        onCreate(db); // recreate tables
    }
}
