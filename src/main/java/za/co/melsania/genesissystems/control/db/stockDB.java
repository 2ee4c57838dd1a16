package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSVIPRewardDet;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKAdjReason;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKLEVEL_SUM;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMasterSum;
import za.co.melsania.genesissystems.model.STKMstSize;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPRICE_SUM;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.STKVARIANT;

/**
 * The stock database (stock.db): stock master, prices, balances, alternative barcodes, codes and
 * suppliers, categories, departments, brands, kits, sizes, variants, cages, quick-scan menus,
 * promotions, daily stats and stock transactions. The tables are built from the asset
 * db/stockdb.xml by DBSETUP.
 *
 * As in hubDB, a model's public fields are its table's columns (matched without regard to case),
 * so rows are read into and written from the models field by field. Every public method logs its
 * errors and returns false, null, 0 or an empty result instead of throwing.
 */
public class stockDB extends ModelDB {

    private static final String TAG = "stockDB";
    private static final String DATABASE_NAME = "stock.db";
    private static final int DATABASE_VERSION = 1;

    private static stockDB instance;

    private stockDB(Context ctx) {
        super(ctx, DATABASE_NAME, DATABASE_VERSION, "db/stockdb.xml");
    }

    public static synchronized stockDB getInstance(Context ctx) {
        if (instance == null) {
            instance = new stockDB(ctx.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs the SQL with another database of the app attached as second_db; the returned cursor
     * detaches it when closed.
     */
    public Cursor RunCrossReport(Context context, String attachDbName, String SQLCMD) {
        boolean isAttached = false;
        try {
            File dbFile = context.getDatabasePath(attachDbName);
            try {
                getDb().execSQL("ATTACH DATABASE ? AS second_db", new String[]{dbFile.getAbsolutePath()});
                isAttached = true;
            } catch (Exception e) {
                if (e.getMessage() != null && e.getMessage().contains("already in use")) {
                    isAttached = true;
                } else {
                    throw e;
                }
            }
            Cursor actual = getDb().rawQuery(SQLCMD, null);
            return new CursorWrapper(actual) {
                private boolean detached = false;

                @Override
                public void close() {
                    try {
                        super.close();
                    } finally {
                        if (!detached) {
                            detached = true;
                            try {
                                database.execSQL("DETACH DATABASE second_db");
                            } catch (Exception ex) {
                                Log.w(TAG, "Failed to detach second_db", ex);
                            }
                        }
                    }
                }
            };
        } catch (Exception e) {
            if (isAttached) {
                try {
                    database.execSQL("DETACH DATABASE second_db");
                } catch (Exception ex) {
                    Log.w(TAG, "Failed to detach second_db", ex);
                }
            }
            Log.e(TAG, "RunCrossReport failed", e);
            return null;
        }
    }

    // ---------------------------------------------------------------------------------------
    // Table names: the tables the report designer lists for the stock database, plus the
    // daily statistics, cage, split-code and contract-supplier tables.
    // ---------------------------------------------------------------------------------------

    private static final String T_MASTER = "STKMaster";
    private static final String T_PRICE = "STKPrice";
    private static final String T_BALANCE = "STKBalance";
    private static final String T_TXAN = "STKTxan";
    private static final String T_SIZES = "STKMstSizes";
    private static final String T_SPLIT = "STKMstSplitCodes";
    private static final String T_KIT = "STKKitMaster";
    private static final String T_KITSALES = "STKKitSales";
    private static final String T_DAILY = "STKDailyStats";
    private static final String T_CAT0 = "STKCategory0";
    private static final String T_CAT1 = "STKCategory1";
    private static final String T_CAT2 = "STKCategory2";
    private static final String T_BRANDS = "STKBrands";
    private static final String T_DEPT = "STKDEPT";
    private static final String T_SUBDEPT = "STKSUBDEPT";
    private static final String T_ALTBAR = "STKAltBarcodes";
    private static final String T_ALTCODE = "STKAltStockCodes";
    private static final String T_ALTSUPP = "STKAltSuppliers";
    private static final String T_QUICK = "STKQuickScan";
    private static final String T_QUICKSUB = "STKQuickScanSubMenu";
    private static final String T_VARIANT = "STKVARIANT";
    private static final String T_ADJREASON = "STKAdjReasons";
    private static final String T_CAGEMST = "STKCageMst";
    private static final String T_CAGEITEMS = "STKCageItems";
    private static final String T_CPRHDR = "SysCPRHdr";
    private static final String T_CPRDET = "SysContactDet";
    private static final String T_CPRSUPP = "SysContactSupp";
    private static final String T_COMBOHDR = "SysComboHdr";
    private static final String T_COMBOPRICE = "SysComboPrices";
    private static final String T_VARHDR = "SysVariantHdr";
    private static final String T_VARPRICE = "SysVariantDet";
    private static final String T_REWARDHDR = "POSVIPRewardHdr";
    private static final String T_REWARDDET = "POSVIPRewardDet";

    /** Stock types that keep a balance per warehouse (normal, consignment, extra, exchange). */
    public static final String[] balance_stock = {"N", "C", "X", "E"};
    public static final Set<String> BALANCE_STOCK_SET = new HashSet<>(Arrays.asList(balance_stock));

    private static String[] args(Object... values) {
        String[] a = new String[values.length];
        for (int i = 0; i < values.length; i++) a[i] = values[i] == null ? "" : String.valueOf(values[i]);
        return a;
    }

    private static String today() {
        return GENESIS.dateFormat.format(new Date());
    }

    /** Saves every row of the list in one transaction; the rows are inserted as they are. */
    private <T> void insertAll(String table, List<T> rows) {
        if (rows == null || rows.isEmpty()) return;
        SQLiteDatabase db = getDb();
        db.beginTransactionNonExclusive();
        try {
            for (T row : rows) {
                if (row != null) insert(table, row);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "insert list " + table + " failed", e);
        } finally {
            db.endTransaction();
        }
    }

    /** Appends " AND (a LIKE ? OR b LIKE ?)" for every word of the keyword. */
    private static void words(StringBuilder where, List<String> args, String query, String... cols) {
        if (query == null || query.trim().isEmpty()) return;
        for (String w : query.trim().split("\\s+")) like(where, args, w, cols);
    }

    /** Appends " AND col NOT IN (?,?)" when the list is not empty. */
    private static void notIn(StringBuilder where, List<String> args, String col, String[] values) {
        if (values == null || values.length == 0) return;
        where.append(" AND ").append(col).append(" NOT IN (");
        for (int i = 0; i < values.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(values[i]);
        }
        where.append(")");
    }

    /** Appends " AND key = ?" for every filter whose value is not empty; keys are column names. */
    private static void filters(StringBuilder where, List<String> args, String alias, Map<?, ?> map) {
        if (map == null) return;
        for (Map.Entry<?, ?> e : map.entrySet()) {
            if (e.getKey() == null || e.getValue() == null) continue;
            String col = String.valueOf(e.getKey());
            String val = String.valueOf(e.getValue());
            if (col.isEmpty() || val.isEmpty() || !col.matches("\\w+")) continue;
            where.append(" AND ").append(alias).append(col).append("=?");
            args.add(val);
        }
    }

    // ---------------------------------------------------------------------------------------
    // Stock master (STKMaster). Reads that name a price code and warehouses also fill
    // PRICECODE, DEFAULT_EXCL and DEFAULT_INCL from the price of that code, and DEFAULT_ONHAND
    // and DEFAULT_ONSALES from the balance of the warehouse (the default warehouse when the
    // warehouse is empty).
    // ---------------------------------------------------------------------------------------

    private String masterSelect() {
        return "SELECT ? AS PRICECODE, IFNULL(P.EXCL,0) AS DEFAULT_EXCL, IFNULL(P.INCL,0) AS DEFAULT_INCL,"
                + " IFNULL(B.Onhand,0) AS DEFAULT_ONHAND, IFNULL(B.SalesOrder,0) AS DEFAULT_ONSALES, T0.*"
                + " FROM " + T_MASTER + " T0"
                + " LEFT JOIN " + T_PRICE + " P ON P.CO=T0.CO AND P.BRANCH=T0.BRANCH AND P.STOCKCODE=T0.STOCKCODE"
                + " AND P.LINKCODE=T0.LINKCODE AND P.PRICECODE=?"
                + " LEFT JOIN " + T_BALANCE + " B ON B.CO=T0.CO AND B.BRANCH=T0.BRANCH AND B.STOCKCODE=T0.STOCKCODE AND B.WH=?";
    }

    private List<String> masterArgs(String PRICECODE, String DEFWH, String WH) {
        List<String> a = new ArrayList<>();
        a.add(PRICECODE == null ? "" : PRICECODE);
        a.add(PRICECODE == null ? "" : PRICECODE);
        a.add(WH == null || WH.isEmpty() ? (DEFWH == null ? "" : DEFWH) : WH);
        return a;
    }

    private ArrayList<STKMaster> masters(String PRICECODE, String DEFWH, String WH, StringBuilder where, List<String> whereArgs, String orderBy, int page, int pageSize) {
        ArrayList<STKMaster> list = new ArrayList<>();
        try {
            List<String> a = masterArgs(PRICECODE, DEFWH, WH);
            a.addAll(whereArgs);
            String[] selArgs = a.toArray(new String[0]);
            TOTAL_PAGES = 0;
            TOTAL_RECORDS = 0;
            PAGE_NUM = page;
            PAGE_POS = 0;
            String limit = "";
            if (pageSize > 0) {
                TOTAL_RECORDS = count("SELECT COUNT(T0.RECID) FROM " + T_MASTER + " T0 WHERE " + where, whereArgs.toArray(new String[0]));
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / pageSize);
                PAGE_POS = (PAGE_NUM - 1) * pageSize;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
                limit = " LIMIT " + PAGE_POS + "," + pageSize;
            }
            String sql = masterSelect() + " WHERE " + where + (orderBy == null ? "" : " ORDER BY " + orderBy) + limit;
            try (Cursor c = getDb().rawQuery(sql, selArgs)) {
                while (c.moveToNext()) {
                    STKMaster m = fromCursor(c, STKMaster.class);
                    if (m != null) list.add(m);
                }
            }
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "search STKMaster failed", e);
        }
        return list;
    }

    private STKMaster firstMaster(String PRICECODE, String DEFWH, String WH, String where, String... whereArgs) {
        List<STKMaster> list = masters(PRICECODE, DEFWH, WH, new StringBuilder(where), new ArrayList<>(Arrays.asList(whereArgs)), "T0.LINKCODE ASC", 1, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    public boolean checkSTKMasterCode(String CO, String BRANCH, String STOCKCODE) {
        return exists(T_MASTER, "CO=? AND BRANCH=? AND STOCKCODE=?", args(CO, BRANCH, STOCKCODE));
    }

    public STKMaster getSTKMaster(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        return getOne(STKMaster.class, T_MASTER, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE), "RECID ASC");
    }

    /** The item of the stock code with the lowest link code. */
    public STKMaster getSTKMaster(String CO, String BRANCH, String STOCKCODE) {
        return getOne(STKMaster.class, T_MASTER, "CO=? AND BRANCH=? AND STOCKCODE=?", args(CO, BRANCH, STOCKCODE), "LINKCODE ASC");
    }

    public STKMaster getSTKMaster(String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, String STOCKCODE, String LINKCODE) {
        return firstMaster(PRICECODE, DEFWH, WH, "T0.CO=? AND T0.BRANCH=? AND T0.STOCKCODE=? AND T0.LINKCODE=?", CO, BRANCH, STOCKCODE, LINKCODE);
    }

    /** The item whose barcode, or one of whose alternative barcodes, is the one given. */
    public STKMaster getSTKMaster_Barcode(String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, String BARCODE) {
        STKMaster m = firstMaster(PRICECODE, DEFWH, WH, "T0.CO=? AND T0.BRANCH=? AND T0.BARCODE=?", CO, BRANCH, BARCODE);
        if (m != null) return m;
        return firstMaster(PRICECODE, DEFWH, WH, "T0.CO=? AND T0.BRANCH=? AND EXISTS (SELECT 1 FROM " + T_ALTBAR
                + " A WHERE A.CO=T0.CO AND A.BRANCH=T0.BRANCH AND A.STOCKCODE=T0.STOCKCODE AND A.LINKCODE=T0.LINKCODE AND A.BARCODE=?)", CO, BRANCH, BARCODE);
    }

    /**
     * The item a typed or scanned code names: its stock code, its barcode, an alternative
     * barcode or an alternative stock code, in that order.
     */
    public STKMaster getSTKMaster_Code(String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, String CODE) {
        STKMaster m = firstMaster(PRICECODE, DEFWH, WH, "T0.CO=? AND T0.BRANCH=? AND T0.STOCKCODE=?", CO, BRANCH, CODE);
        if (m == null) m = getSTKMaster_Barcode(CO, BRANCH, PRICECODE, DEFWH, WH, CODE);
        if (m == null) m = firstMaster(PRICECODE, DEFWH, WH, "T0.CO=? AND T0.BRANCH=? AND EXISTS (SELECT 1 FROM " + T_ALTCODE
                + " A WHERE A.CO=T0.CO AND A.BRANCH=T0.BRANCH AND A.STOCKCODE=T0.STOCKCODE AND A.LINKCODE=T0.LINKCODE AND A.ALTCODE=?)", CO, BRANCH, CODE);
        return m;
    }

    /** The item the supplier knows by this code: the master's own supplier code, else an alternative supplier's. */
    public STKMaster getSTKMaster_Suppcode(String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, String ACCOUNT, String SUPPCODE) {
        STKMaster m = firstMaster(PRICECODE, DEFWH, WH, "T0.CO=? AND T0.BRANCH=? AND T0.SUPPLIER=? AND T0.SUPPCODE=?", CO, BRANCH, ACCOUNT, SUPPCODE);
        if (m != null) return m;
        return firstMaster(PRICECODE, DEFWH, WH, "T0.CO=? AND T0.BRANCH=? AND EXISTS (SELECT 1 FROM " + T_ALTSUPP
                + " A WHERE A.CO=T0.CO AND A.BRANCH=T0.BRANCH AND A.STOCKCODE=T0.STOCKCODE AND A.LINKCODE=T0.LINKCODE AND A.SUPPLIER=? AND A.SUPPCODE=?)", CO, BRANCH, ACCOUNT, SUPPCODE);
    }

    public STKMaster getSTKMaster_variantcode(String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, String VARIANTCODE) {
        return firstMaster(PRICECODE, DEFWH, WH, "T0.CO=? AND T0.BRANCH=? AND T0.VARIANT=?", CO, BRANCH, VARIANTCODE);
    }

    /** Every item (each link code) of the stock code. */
    public List<STKMaster> getSTKMasters_Family(String CO, String BRANCH, String STOCKCODE) {
        return getList(STKMaster.class, T_MASTER, "CO=? AND BRANCH=? AND STOCKCODE=?", args(CO, BRANCH, STOCKCODE), "LINKCODE ASC", null);
    }

    /** For each stock code, the item with the fewest units (the single unit the counts are in). */
    public List<STKMaster> getSTKMastersLowest_Unit(String CO, String BRANCH) {
        return getList(STKMaster.class, T_MASTER, "CO=? AND BRANCH=? AND RECID IN (SELECT T1.RECID FROM " + T_MASTER
                + " T1 WHERE T1.CO=" + T_MASTER + ".CO AND T1.BRANCH=" + T_MASTER + ".BRANCH AND T1.STOCKCODE=" + T_MASTER
                + ".STOCKCODE ORDER BY T1.UNITS ASC, T1.RECID ASC LIMIT 1)", args(CO, BRANCH), "STOCKCODE ASC", null);
    }

    /**
     * A page of items of the stock types (none: any), with the price and balance filled. The
     * filters are column = value pairs; every word of the keyword must be found in the code,
     * barcode, descriptions or supplier code, and with fullSearch also in the alternative
     * barcodes and stock codes; the ignored codes are left out. With onlyActive the items must
     * have STATUS "A" or none.
     */
    public List<STKMaster> searchSTKMasters(String[] STOCKTYPES, boolean onlyActive, boolean orderByDescription, boolean fullSearch, String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, HashMap FILTERS, String KEYWORD, String[] IGNORE_CODES, int page, int pageSize) {
        StringBuilder where = new StringBuilder("T0.CO=? AND T0.BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        in(where, a, "T0.STOCKTYPE", STOCKTYPES);
        if (onlyActive) where.append(" AND (T0.STATUS='A' OR IFNULL(T0.STATUS,'')='')");
        filters(where, a, "T0.", FILTERS);
        notIn(where, a, "T0.STOCKCODE", IGNORE_CODES);
        keywordWhere(where, a, KEYWORD, fullSearch);
        return masters(PRICECODE, DEFWH, WH, where, a, orderByDescription ? "T0.DESCRIPTION1 ASC, T0.STOCKCODE ASC" : "T0.STOCKCODE ASC, T0.LINKCODE ASC", page, pageSize);
    }

    private void keywordWhere(StringBuilder where, List<String> a, String KEYWORD, boolean fullSearch) {
        if (KEYWORD == null || KEYWORD.trim().isEmpty()) return;
        for (String w : KEYWORD.trim().split("\\s+")) {
            String p = "%" + w + "%";
            where.append(" AND (T0.STOCKCODE LIKE ? OR T0.BARCODE LIKE ? OR T0.DESCRIPTION1 LIKE ? OR T0.DESCRIPTION2 LIKE ? OR T0.SUPPCODE LIKE ?");
            for (int i = 0; i < 5; i++) a.add(p);
            if (fullSearch) {
                where.append(" OR EXISTS (SELECT 1 FROM ").append(T_ALTBAR).append(" A WHERE A.CO=T0.CO AND A.BRANCH=T0.BRANCH AND A.STOCKCODE=T0.STOCKCODE AND A.LINKCODE=T0.LINKCODE AND A.BARCODE LIKE ?)")
                        .append(" OR EXISTS (SELECT 1 FROM ").append(T_ALTCODE).append(" A WHERE A.CO=T0.CO AND A.BRANCH=T0.BRANCH AND A.STOCKCODE=T0.STOCKCODE AND A.LINKCODE=T0.LINKCODE AND A.ALTCODE LIKE ?)");
                a.add(p);
                a.add(p);
            }
            where.append(")");
        }
    }

    /** The browse list: items of the types whose code or description starts with the keyword. */
    public List<STKMaster> browserSTKMasters(String[] STOCKTYPES, boolean onlyActive, boolean orderByDescription, String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, String KEYWORD, String[] IGNORE_CODES, int page, int pageSize) {
        StringBuilder where = new StringBuilder("T0.CO=? AND T0.BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        in(where, a, "T0.STOCKTYPE", STOCKTYPES);
        if (onlyActive) where.append(" AND (T0.STATUS='A' OR IFNULL(T0.STATUS,'')='')");
        notIn(where, a, "T0.STOCKCODE", IGNORE_CODES);
        if (KEYWORD != null && !KEYWORD.trim().isEmpty()) {
            where.append(" AND (T0.STOCKCODE LIKE ? OR T0.BARCODE LIKE ? OR T0.DESCRIPTION1 LIKE ?)");
            a.add(KEYWORD.trim() + "%");
            a.add(KEYWORD.trim() + "%");
            a.add(KEYWORD.trim() + "%");
        }
        return masters(PRICECODE, DEFWH, WH, where, a, orderByDescription ? "T0.DESCRIPTION1 ASC" : "T0.STOCKCODE ASC", page, pageSize);
    }

    /**
     * How many items there are of these statuses (empty: any); with a warehouse, only items
     * whose default warehouse it is. A limit above 0 caps the answer (a badge shows "10+").
     */
    public int Total_STKMasters(int limit, String CO, String BRANCH, String WH, String[] STATUSES) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        eq(where, a, "DEFAULTWH", WH);
        in(where, a, "STATUS", STATUSES);
        String sql = "SELECT COUNT(1) FROM (SELECT RECID FROM " + T_MASTER + " WHERE " + where + (limit > 0 ? " LIMIT " + limit : "") + ")";
        return count(sql, a.toArray(new String[0]));
    }

    /**
     * Top sellers of the day: items by quantity sold (POS sales less returns) in the stock
     * transactions of that date, with the balance of the warehouse. A limit of 0 lists all.
     */
    public List<STKMasterSum> bestSellingSTKMasters(String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, String KEYWORD, String DATE, int limit) {
        List<STKMasterSum> list = new ArrayList<>();
        String wh = WH == null || WH.isEmpty() ? (DEFWH == null ? "" : DEFWH) : WH;
        StringBuilder sql = new StringBuilder("SELECT T0.CO, T0.BRANCH, T0.STOCKCODE, T0.LINKCODE, T0.STOCKTYPE, T0.DESCRIPTION1, T0.QTYDECIMAL, T0.UNITS,")
                .append(" IFNULL((SELECT SUM(B.Onhand) FROM ").append(T_BALANCE).append(" B WHERE B.CO=T0.CO AND B.BRANCH=T0.BRANCH AND B.STOCKCODE=T0.STOCKCODE AND B.WH=?),0) AS DEFAULT_ONHAND,")
                .append(" IFNULL((SELECT SUM(B.SalesOrder) FROM ").append(T_BALANCE).append(" B WHERE B.CO=T0.CO AND B.BRANCH=T0.BRANCH AND B.STOCKCODE=T0.STOCKCODE AND B.WH=?),0) AS DEFAULT_ONSALES,")
                .append(" CAST(SUM(CASE WHEN X.TXTP IN ('POSCSR','POSART') THEN -ABS(X.QTY) ELSE ABS(X.QTY) END) AS INTEGER) AS TOTAL")
                .append(" FROM ").append(T_TXAN).append(" X INNER JOIN ").append(T_MASTER)
                .append(" T0 ON T0.CO=X.CO AND T0.BRANCH=X.BRANCH AND T0.STOCKCODE=X.STOCKCODE AND T0.LINKCODE=X.LINKCODE")
                .append(" WHERE X.CO=? AND X.BRANCH=? AND X.TXTP IN ('POSCSH','POSCSR','POSART','POSASL') AND X.TRANDATE=?");
        List<String> a = new ArrayList<>(Arrays.asList(wh, wh, CO, BRANCH, DATE == null ? today() : DATE));
        if (KEYWORD != null && !KEYWORD.trim().isEmpty()) {
            sql.append(" AND (T0.STOCKCODE LIKE ? OR T0.DESCRIPTION1 LIKE ?)");
            a.add("%" + KEYWORD.trim() + "%");
            a.add("%" + KEYWORD.trim() + "%");
        }
        sql.append(" GROUP BY T0.CO, T0.BRANCH, T0.STOCKCODE, T0.LINKCODE ORDER BY TOTAL DESC");
        if (limit > 0) sql.append(" LIMIT ").append(limit);
        try (Cursor c = getDb().rawQuery(sql.toString(), a.toArray(new String[0]))) {
            while (c.moveToNext()) {
                STKMasterSum s = fromCursor(c, STKMasterSum.class);
                if (s != null) list.add(s);
            }
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "bestSellingSTKMasters failed", e);
        }
        return list;
    }

    public boolean createSTKMaster(STKMaster master) {
        if (master == null) return false;
        return insert(T_MASTER, master);
    }

    public void createSTKMasters(List<STKMaster> rows) {
        insertAll(T_MASTER, rows);
    }

    /** Saves the item under its company, branch, stock code and link code (added when new). */
    public boolean updateSTKMaster(STKMaster master) {
        if (master == null) return false;
        return save(T_MASTER, master, "CO", "BRANCH", "STOCKCODE", "LINKCODE");
    }

    /**
     * Saves the item as updateSTKMaster does, and gives every other item of the stock code (its
     * other link codes) the count date and the count details of this one.
     */
    public boolean updateSTKMasterAll(STKMaster master) {
        if (!updateSTKMaster(master)) return false;
        try {
            ContentValues v = new ContentValues();
            v.put("STOCKTAKEDATE", master.STOCKTAKEDATE);
            v.put("LastCountedDate", master.LastCountedDate);
            getDb().update(T_MASTER, v, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE<>?", args(master.CO, master.BRANCH, master.STOCKCODE, master.LINKCODE));
            return true;
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "updateSTKMasterAll failed", e);
            return false;
        }
    }

    /** Brings the description of the item's quick-menu buttons (main and sub menus) in line with the item. */
    public void updateQuickMenuStocks(STKMaster master) {
        if (master == null) return;
        try {
            ContentValues v = new ContentValues();
            v.put("DESCRIPTION1", master.DESCRIPTION1);
            String where = "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=?";
            String[] a = args(master.CO, master.BRANCH, master.STOCKCODE, master.LINKCODE);
            getDb().update(T_QUICK, v, where, a);
            getDb().update(T_QUICKSUB, v, where, a);
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "updateQuickMenuStocks failed", e);
        }
    }

    public void deleteSTKMaster() {
        clear(T_MASTER);
    }

    /** Removes the item with its prices, alternative codes and sizes. */
    public boolean deleteSTKMaster(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        String where = "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=?";
        String[] a = args(CO, BRANCH, STOCKCODE, LINKCODE);
        if (!delete(T_MASTER, where, a)) return false;
        delete(T_PRICE, where, a);
        delete(T_ALTBAR, where, a);
        delete(T_ALTCODE, where, a);
        delete(T_SIZES, where, a);
        return true;
    }

    public void deleteSTKMasters_Duplicates(String CO, String BRANCH) {
        deleteDuplicates(T_MASTER, "CO=? AND BRANCH=?", args(CO, BRANCH), "CO", "BRANCH", "STOCKCODE", "LINKCODE");
    }

    /**
     * The items as CSV files in GENESIS.EXPORTS_DIR (name STKMASTER_S2SCODE), pageSize rows a
     * file; the filters and keyword work as in searchSTKMasters.
     */
    public SparseArray<String> exportSTKMastersToCSV(String CO, String BRANCH, String PRICECODE, String DEFWH, String WH, HashMap FILTERS, String KEYWORD, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        filters(where, a, "", FILTERS);
        words(where, a, KEYWORD, "STOCKCODE", "BARCODE", "DESCRIPTION1", "DESCRIPTION2");
        return exportCSV("STKMASTER", T_MASTER, where.toString(), a.toArray(new String[0]), "STOCKCODE ASC", pageSize);
    }

    // ---------------------------------------------------------------------------------------
    // Prices (STKPrice): one row per item and price code
    // ---------------------------------------------------------------------------------------

    public STKPrice getSTKPrice(String CO, String BRANCH, String STOCKCODE, String LINKCODE, String PRICECODE) {
        return getOne(STKPrice.class, T_PRICE, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=? AND PRICECODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE, PRICECODE), "RECID ASC");
    }

    public List<STKPrice> getSTKPrices(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        return getList(STKPrice.class, T_PRICE, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE), "PRICECODE ASC", null);
    }

    public List<STKPrice> getSTKPrices(String CO, String BRANCH, String STOCKCODE, String LINKCODE, String PRICECODE) {
        return getList(STKPrice.class, T_PRICE, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=? AND PRICECODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE, PRICECODE), "RECID ASC", null);
    }

    public void createSTKPrice(List<STKPrice> rows) {
        insertAll(T_PRICE, rows);
    }

    public boolean updateSTKPrice(STKPrice price) {
        if (price == null) return false;
        return save(T_PRICE, price, "CO", "BRANCH", "STOCKCODE", "LINKCODE", "PRICECODE");
    }

    public void deleteSTKPrice() {
        clear(T_PRICE);
    }

    public boolean deleteSTKPrice(int RECID) {
        return delete(T_PRICE, "RECID=?", args(RECID));
    }

    /** The item's average cost (from the master) and its excl price of the price code. */
    public STKPRICE_SUM getSTKPricingSum(String CO, String BRANCH, String STOCKCODE, String PRICECODE) {
        STKPRICE_SUM sum = null;
        String sql = "SELECT IFNULL(T0.AvgCostExcl,0) AS AvgCostExcl, IFNULL((SELECT P.EXCL FROM " + T_PRICE
                + " P WHERE P.CO=T0.CO AND P.BRANCH=T0.BRANCH AND P.STOCKCODE=T0.STOCKCODE AND P.LINKCODE=T0.LINKCODE AND P.PRICECODE=? LIMIT 1),0) AS PRICEEXCL"
                + " FROM " + T_MASTER + " T0 WHERE T0.CO=? AND T0.BRANCH=? AND T0.STOCKCODE=? ORDER BY T0.UNITS ASC, T0.LINKCODE ASC LIMIT 1";
        try (Cursor c = getDb().rawQuery(sql, args(PRICECODE, CO, BRANCH, STOCKCODE))) {
            if (c.moveToFirst()) sum = fromCursor(c, STKPRICE_SUM.class);
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "getSTKPricingSum failed", e);
        }
        return sum;
    }

    // ---------------------------------------------------------------------------------------
    // Balances (STKBalance): one row per stock code and warehouse
    // ---------------------------------------------------------------------------------------

    public STKBalance getSTKBalance(String CO, String BRANCH, String STOCKCODE, String WH) {
        return getOne(STKBalance.class, T_BALANCE, "CO=? AND BRANCH=? AND STOCKCODE=? AND WH=?", args(CO, BRANCH, STOCKCODE, WH), "RECID ASC");
    }

    public List<STKBalance> getSTKBalances(String CO, String BRANCH, String STOCKCODE) {
        return getList(STKBalance.class, T_BALANCE, "CO=? AND BRANCH=? AND STOCKCODE=?", args(CO, BRANCH, STOCKCODE), "WH ASC", null);
    }

    /**
     * The balance of the stock code in the warehouse as it now stands, or null when the
     * warehouse has no balance row for it yet (callers then start one).
     */
    public STKBalance CalcSTKBalances(String CO, String BRANCH, String STOCKCODE, String WH) {
        return getSTKBalance(CO, BRANCH, STOCKCODE, WH);
    }

    public boolean updateSTKBalance(STKBalance balance) {
        if (balance == null) return false;
        return save(T_BALANCE, balance, "CO", "BRANCH", "STOCKCODE", "WH");
    }

    private List<STKLEVEL_SUM> levels(String extraWhere, String CO, String BRANCH, String STOCKCODE, String WH) {
        List<STKLEVEL_SUM> list = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT B.STOCKCODE, B.WH, IFNULL(M.DESCRIPTION1,'') AS DESCRIPTION1, IFNULL(M.MinQty,0) AS MINQTY,")
                .append(" IFNULL(M.MaxQty,0) AS MAXQTY, B.Onhand AS ONHAND, B.PurOrder AS PURORDER, B.SalesOrder AS SALESORDER")
                .append(" FROM ").append(T_BALANCE).append(" B LEFT JOIN ").append(T_MASTER)
                .append(" M ON M.RECID=(SELECT M1.RECID FROM ").append(T_MASTER)
                .append(" M1 WHERE M1.CO=B.CO AND M1.BRANCH=B.BRANCH AND M1.STOCKCODE=B.STOCKCODE ORDER BY M1.UNITS ASC LIMIT 1)")
                .append(" WHERE B.CO=? AND B.BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        eq(sql, a, "B.STOCKCODE", STOCKCODE);
        eq(sql, a, "B.WH", WH);
        if (extraWhere != null) sql.append(" AND ").append(extraWhere);
        sql.append(" ORDER BY B.STOCKCODE ASC, B.WH ASC");
        try (Cursor c = getDb().rawQuery(sql.toString(), a.toArray(new String[0]))) {
            while (c.moveToNext()) {
                STKLEVEL_SUM s = fromCursor(c, STKLEVEL_SUM.class);
                if (s != null) list.add(s);
            }
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "stock levels failed", e);
        }
        return list;
    }

    /** The level of the stock code in the warehouse: on hand, orders and its minimum and maximum. */
    public STKLEVEL_SUM getSTKLevel(String CO, String BRANCH, String STOCKCODE, String WH) {
        List<STKLEVEL_SUM> list = levels(null, CO, BRANCH, STOCKCODE, WH);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Items at or below their minimum (with a minimum set) that need refilling; empty warehouse: all. */
    public List<STKLEVEL_SUM> getSTK_Refills(String CO, String BRANCH, String WH) {
        return levels("IFNULL(M.MinQty,0)>0 AND B.Onhand<=M.MinQty", CO, BRANCH, "", WH);
    }

    /** Items with a negative quantity on hand; empty warehouse: all. */
    public List<STKLEVEL_SUM> getSTK_Negative(String CO, String BRANCH, String WH) {
        return levels("B.Onhand<0", CO, BRANCH, "", WH);
    }

    // ---------------------------------------------------------------------------------------
    // Stock transactions (STKTxan)
    // ---------------------------------------------------------------------------------------

    public void createSTKTxan(List<STKTxan> rows) {
        insertAll(T_TXAN, rows);
    }

    /** Saves the transaction line under its document (type, number, line, item and warehouse). */
    public boolean updateSTKTxan(STKTxan txan) {
        if (txan == null) return false;
        return save(T_TXAN, txan, "CO", "BRANCH", "TXTP", "DOCNO", "LINENO", "STOCKCODE", "LINKCODE", "WH");
    }

    public void deleteSTKTxan() {
        clear(T_TXAN);
    }

    /** Every transaction of the stock code. */
    public void deleteSTKTxan(String CO, String BRANCH, String STOCKCODE) {
        delete(T_TXAN, "CO=? AND BRANCH=? AND STOCKCODE=?", args(CO, BRANCH, STOCKCODE));
    }

    /** The transactions of one document. */
    public void deleteSTKTxan(String CO, String BRANCH, String TXTP, String DOCNO) {
        delete(T_TXAN, "CO=? AND BRANCH=? AND TXTP=? AND DOCNO=?", args(CO, BRANCH, TXTP, DOCNO));
    }

    /**
     * The transactions of one document written under the sub-types of a type: a stock take's
     * adjustments are STKADD, STKADC and STKADU under "STKAD".
     */
    public void deleteSTKTxan_SubTXTP(String CO, String BRANCH, String TXTP, String DOCNO) {
        delete(T_TXAN, "CO=? AND BRANCH=? AND TXTP LIKE ? AND DOCNO=?", args(CO, BRANCH, TXTP + "%", DOCNO));
    }

    /** Transactions dated before the day given. */
    public void deleteSTKTxan_OldTXAN(String CO, String BRANCH, Date OLDEST) {
        delete(T_TXAN, "CO=? AND BRANCH=? AND TRANDATE<?", args(CO, BRANCH, GENESIS.dateFormat.format(OLDEST)));
    }

    /** How many transactions the item has. */
    public int Total_STKTxan(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND STOCKCODE=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, STOCKCODE));
        eq(where, a, "LINKCODE", LINKCODE);
        return count("SELECT COUNT(RECID) FROM " + T_TXAN + " WHERE " + where, a.toArray(new String[0]));
    }

    /**
     * A page of the item's transactions, newest first; OLD includes the summary rows that
     * sumSTKTxan made (OldTxan "Y"). The warehouse and keyword (document number, reference or
     * details) narrow it when given.
     */
    public List<STKTxan> searchSTKTxan(boolean OLD, String CO, String BRANCH, String STOCKCODE, String LINKCODE, String WH, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND STOCKCODE=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, STOCKCODE));
        eq(where, a, "LINKCODE", LINKCODE);
        eq(where, a, "WH", WH);
        if (!OLD) where.append(" AND IFNULL(OldTxan,'N')<>'Y'");
        words(where, a, KEYWORD, "DOCNO", "REFNO", "DETAILS");
        return search(STKTxan.class, T_TXAN, where, a, "TRANDATE DESC, TRANTIME DESC, RECID DESC", page, pageSize);
    }

    /** The transactions of one document. */
    public List<STKTxan> searchSTKTxan_Doc(String CO, String BRANCH, String TXTP, String DOCNO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND TXTP=? AND DOCNO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, TXTP, DOCNO));
        words(where, a, KEYWORD, "STOCKCODE", "DETAILS");
        return search(STKTxan.class, T_TXAN, where, a, "LINENO ASC, RECID ASC", page, pageSize);
    }

    /** The transactions of one document under the sub-types of a type (as deleteSTKTxan_SubTXTP). */
    public List<STKTxan> searchSTKTxan_DocSub(String CO, String BRANCH, String TXTP, String DOCNO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND TXTP LIKE ? AND DOCNO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, TXTP + "%", DOCNO));
        words(where, a, KEYWORD, "STOCKCODE", "DETAILS");
        return search(STKTxan.class, T_TXAN, where, a, "LINENO ASC, RECID ASC", page, pageSize);
    }

    /**
     * Keeps the last days of transactions as they are and folds the older ones into one summary
     * row per item and warehouse (OldTxan "Y", dated the cut-off day), as accountDB.sumDEBTxans
     * does for debtors.
     */
    public void sumSTKTxan(String CO, String BRANCH, int days) {
        sumTxans(CO, BRANCH, "", days);
    }

    /** sumSTKTxan for one stock code. */
    public void sumSTKTxanSTK(String CO, String BRANCH, String STOCKCODE, int days) {
        sumTxans(CO, BRANCH, STOCKCODE, days);
    }

    private void sumTxans(String CO, String BRANCH, String STOCKCODE, int days) {
        String cutoff = GENESIS.dateFormat.format(Utils.IncrementDay(new Date(), days * -1));
        String where = "CO=? AND BRANCH=? AND TRANDATE<?" + (STOCKCODE.isEmpty() ? "" : " AND STOCKCODE=?");
        String[] a = STOCKCODE.isEmpty() ? args(CO, BRANCH, cutoff) : args(CO, BRANCH, cutoff, STOCKCODE);
        SQLiteDatabase db = getDb();
        db.beginTransactionNonExclusive();
        try {
            List<String> ins = new ArrayList<>(Arrays.asList(a));
            ins.add(0, cutoff);
            db.execSQL("INSERT INTO " + T_TXAN + " (CO, BRANCH, STOCKCODE, LINKCODE, WH, AP, TXTP, DOCNO, DETAILS, TRANDATE, TRANTIME, QTY, LINKQTY, AMOUNT, TAXAMOUNT, UNITS, OldTxan, DRCR)"
                    + " SELECT CO, BRANCH, STOCKCODE, LINKCODE, WH, MAX(AP), '', '', 'OLD BALANCE', ?, '00:00:00', SUM(QTY), SUM(LINKQTY), SUM(AMOUNT), SUM(TAXAMOUNT), MAX(UNITS), 'Y', ''"
                    + " FROM " + T_TXAN + " WHERE " + where + " GROUP BY CO, BRANCH, STOCKCODE, LINKCODE, WH", ins.toArray());
            // The summary rows carry the cut-off day itself, so they are not among the rows removed.
            db.delete(T_TXAN, where, a);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "sumSTKTxan failed", e);
        } finally {
            db.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Sizes and split codes of an item
    // ---------------------------------------------------------------------------------------

    public List<STKMstSize> getSTKMstSizes(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        return getList(STKMstSize.class, T_SIZES, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE), "SIZECODE ASC", null);
    }

    public boolean updateSTKMstSizes(STKMstSize size) {
        if (size == null) return false;
        return save(T_SIZES, size, "CO", "BRANCH", "STOCKCODE", "LINKCODE", "SIZECODE");
    }

    public STKMstSplitCode getSTKMstSplitCodes(String CO, String BRANCH, String STOCKCODE, String LINKCODE, int SPLITCODE) {
        return getOne(STKMstSplitCode.class, T_SPLIT, "CO=? AND BRANCH=? AND StockCode=? AND LinkCode=? AND SplitCode=?", args(CO, BRANCH, STOCKCODE, LINKCODE, SPLITCODE), "RECID ASC");
    }

    /** A page of the item's split codes in split order; the keyword narrows by description. */
    public List<STKMstSplitCode> searchSTKMstSplitCodes(String CO, String BRANCH, String STOCKCODE, String LINKCODE, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND StockCode=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, STOCKCODE));
        eq(where, a, "LinkCode", LINKCODE);
        words(where, a, KEYWORD, "Description1");
        return search(STKMstSplitCode.class, T_SPLIT, where, a, "SplitCode ASC, RECID ASC", page, pageSize);
    }

    public boolean updateSTKMstSplitCodes(STKMstSplitCode split) {
        if (split == null) return false;
        return save(T_SPLIT, split, "CO", "BRANCH", "StockCode", "LinkCode", "SplitCode");
    }

    // ---------------------------------------------------------------------------------------
    // Kits (STKKitMaster: the components of a kit item) and kit sales
    // ---------------------------------------------------------------------------------------

    /** The component line of the kit (STOCKCODE) for the component item given. */
    public STKKitMaster getSTKKitMaster(String CO, String BRANCH, String KITSTOCKCODE, String KITLINKCODE, String STOCKCODE) {
        return getOne(STKKitMaster.class, T_KIT, "CO=? AND BRANCH=? AND KITSTOCKCODE=? AND KITLINKCODE=? AND STOCKCODE=?", args(CO, BRANCH, KITSTOCKCODE, KITLINKCODE, STOCKCODE), "RECID ASC");
    }

    /** The components of the kit; the keyword narrows them by component code or description. */
    public List<STKKitMaster> searchSTKKitMaster(String CO, String BRANCH, String STOCKCODE, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND STOCKCODE=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, STOCKCODE));
        words(where, a, KEYWORD, "KITSTOCKCODE", "DESCRIPTION1");
        return search(STKKitMaster.class, T_KIT, where, a, "RECID ASC", page, pageSize);
    }

    public boolean updateSTKKitMaster(STKKitMaster kit) {
        if (kit == null) return false;
        return save(T_KIT, kit, "CO", "BRANCH", "STOCKCODE", "KITSTOCKCODE", "KITLINKCODE");
    }

    public boolean deleteSTKKitMaster(int RECID) {
        return delete(T_KIT, "RECID=?", args(RECID));
    }

    public void deleteSTKKitMaster_Duplicates(String CO, String BRANCH) {
        deleteDuplicates(T_KIT, "CO=? AND BRANCH=?", args(CO, BRANCH), "CO", "BRANCH", "STOCKCODE", "KITSTOCKCODE", "KITLINKCODE");
    }

    public STKKitSales getSTKKitSales(String CO, String BRANCH, String STOCKCODE, int PERIOD, int DAYNO) {
        return getOne(STKKitSales.class, T_KITSALES, "CO=? AND Branch=? AND StockCode=? AND Period=? AND DayNo=?", args(CO, BRANCH, STOCKCODE, PERIOD, DAYNO), "RECID ASC");
    }

    /** Kit sales of the stock code from the period and day given on. */
    public List<STKKitSales> searchSTKKitSales(String CO, String BRANCH, String STOCKCODE, int PERIOD, int DAYNO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND Branch=? AND StockCode=? AND (Period>? OR (Period=? AND DayNo>=?))");
        List<String> a = new ArrayList<>(Arrays.asList(args(CO, BRANCH, STOCKCODE, PERIOD, PERIOD, DAYNO)));
        return search(STKKitSales.class, T_KITSALES, where, a, "Period ASC, DayNo ASC", page, pageSize);
    }

    /** Saves the day's kit sales; with add, the figures are added to those already stored. */
    public boolean updateSTKKitSales(STKKitSales sales, boolean add) {
        if (sales == null) return false;
        if (add) {
            STKKitSales old = getSTKKitSales(sales.CO, sales.Branch, sales.StockCode, sales.Period, sales.DayNo);
            if (old != null) {
                sales.SaleQty += old.SaleQty;
                sales.SaleExcl += old.SaleExcl;
                sales.SaleCostex += old.SaleCostex;
                sales.RebateExcl += old.RebateExcl;
                sales.ReturnQty += old.ReturnQty;
                sales.ReturnCostex += old.ReturnCostex;
                sales.ReturnRebate += old.ReturnRebate;
            }
        }
        return save(T_KITSALES, sales, "CO", "Branch", "StockCode", "Period", "DayNo");
    }

    /** Kit sales older than the days given. */
    public void deleteSTKKitSales_Days(int days) {
        deleteByDay(T_KITSALES, days);
    }

    /** Removes rows whose period (yyyyMM) and day number fall before today less the days. */
    private void deleteByDay(String table, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        int period = cal.get(Calendar.YEAR) * 100 + cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);
        delete(table, "Period<? OR (Period=? AND DayNo<?)", args(period, period, day));
    }

    // ---------------------------------------------------------------------------------------
    // Daily statistics (STKDailyStats): per item, period and day
    // ---------------------------------------------------------------------------------------

    public STKDailyStats getSTKDailyStats(String CO, String BRANCH, String STOCKCODE, String LINKCODE, int PERIOD, int DAYNO) {
        return getOne(STKDailyStats.class, T_DAILY, "CO=? AND Branch=? AND StockCode=? AND LinkCode=? AND Period=? AND DayNo=?", args(CO, BRANCH, STOCKCODE, LINKCODE, PERIOD, DAYNO), "RECID ASC");
    }

    /** Daily statistics of the stock code from the period and day given on. */
    public List<STKDailyStats> searchSTKDailyStats(String CO, String BRANCH, String STOCKCODE, int PERIOD, int DAYNO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND Branch=? AND StockCode=? AND (Period>? OR (Period=? AND DayNo>=?))");
        List<String> a = new ArrayList<>(Arrays.asList(args(CO, BRANCH, STOCKCODE, PERIOD, PERIOD, DAYNO)));
        words(where, a, KEYWORD, "LinkCode");
        return search(STKDailyStats.class, T_DAILY, where, a, "Period ASC, DayNo ASC, LinkCode ASC", page, pageSize);
    }

    /** Saves the day's statistics; with add, the figures are added to those already stored. */
    public boolean updateSTKDailyStats(STKDailyStats stats, boolean add) {
        if (stats == null) return false;
        if (add) {
            STKDailyStats old = getSTKDailyStats(stats.CO, stats.Branch, stats.StockCode, stats.LinkCode, stats.Period, stats.DayNo);
            if (old != null) {
                stats.SaleQty += old.SaleQty;
                stats.LinkQty += old.LinkQty;
                stats.SaleExcl += old.SaleExcl;
                stats.SaleCostex += old.SaleCostex;
                stats.RebateExcl += old.RebateExcl;
                stats.PromoQty += old.PromoQty;
                stats.PromoLinkQty += old.PromoLinkQty;
                stats.PromoSale += old.PromoSale;
                stats.PromoCost += old.PromoCost;
                stats.GrvQty += old.GrvQty;
                stats.GrvLinkQty += old.GrvLinkQty;
                stats.GrvTotalExcl += old.GrvTotalExcl;
                stats.GrvRebAmnt += old.GrvRebAmnt;
            }
        }
        return save(T_DAILY, stats, "CO", "Branch", "StockCode", "LinkCode", "Period", "DayNo");
    }

    public void createSTKDailyStats(List<STKDailyStats> rows) {
        insertAll(T_DAILY, rows);
    }

    /** Statistics older than the days given. */
    public void deleteSTKDailyStats_Days(int days) {
        deleteByDay(T_DAILY, days);
    }

    // ---------------------------------------------------------------------------------------
    // Alternative barcodes, stock codes and supplier codes
    // ---------------------------------------------------------------------------------------

    public List<STKAltBarcode> getSTKAltBarcodes(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        return getList(STKAltBarcode.class, T_ALTBAR, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE), "BARCODE ASC", null);
    }

    public void createSTKAltBarcodes(List<STKAltBarcode> rows) {
        insertAll(T_ALTBAR, rows);
    }

    /** A barcode belongs to one item: saved under company, branch and barcode. */
    public boolean updateSTKAltBarcodes(STKAltBarcode code) {
        if (code == null) return false;
        return save(T_ALTBAR, code, "CO", "BRANCH", "BARCODE");
    }

    public void deleteSTKAltBarcodes() {
        clear(T_ALTBAR);
    }

    public boolean deleteSTKAltBarcodes(int RECID) {
        return delete(T_ALTBAR, "RECID=?", args(RECID));
    }

    public List<STKAltStockCode> getSTKAltStockCodes(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        return getList(STKAltStockCode.class, T_ALTCODE, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE), "ALTCODE ASC", null);
    }

    public void createSTKAltStockCodes(List<STKAltStockCode> rows) {
        insertAll(T_ALTCODE, rows);
    }

    public boolean updateSTKAltStockCodes(STKAltStockCode code) {
        if (code == null) return false;
        return save(T_ALTCODE, code, "CO", "BRANCH", "ALTCODE");
    }

    public boolean deleteSTKAltStockCodes(int RECID) {
        return delete(T_ALTCODE, "RECID=?", args(RECID));
    }

    public List<STKAltSuppliers> getSTKAltSuppliers(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        return getList(STKAltSuppliers.class, T_ALTSUPP, "CO=? AND BRANCH=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE), "RECID ASC", null);
    }

    public void createSTKAltSuppliers(List<STKAltSuppliers> rows) {
        insertAll(T_ALTSUPP, rows);
    }

    public boolean updateSTKAltSuppliers(STKAltSuppliers supp) {
        if (supp == null) return false;
        return save(T_ALTSUPP, supp, "CO", "BRANCH", "STOCKCODE", "LINKCODE", "SUPPLIER", "SUPPCODE");
    }

    // ---------------------------------------------------------------------------------------
    // Categories, departments, sub-departments, brands, variants and adjustment reasons
    // ---------------------------------------------------------------------------------------

    public List<STKCategory0> searchSTKCategory0(String CO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO));
        words(where, a, KEYWORD, "Category0", "Description");
        return search(STKCategory0.class, T_CAT0, where, a, "Description ASC", page, pageSize);
    }

    public boolean updateSTKCategory0(STKCategory0 cat) {
        if (cat == null) return false;
        return save(T_CAT0, cat, "CO", "Category0");
    }

    public void createSTKCategory0s(List<STKCategory0> rows) {
        insertAll(T_CAT0, rows);
    }

    public void deleteSTKCategory0s() {
        clear(T_CAT0);
    }

    /** The sub-categories of a category 0 (empty: all). */
    public List<STKCategory1> searchSTKCategory1(String CO, String CATEGORY0, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO));
        eq(where, a, "Category0", CATEGORY0);
        words(where, a, KEYWORD, "Category1", "Description");
        return search(STKCategory1.class, T_CAT1, where, a, "Description ASC", page, pageSize);
    }

    public boolean updateSTKCategory1(STKCategory1 cat) {
        if (cat == null) return false;
        return save(T_CAT1, cat, "CO", "Category0", "Category1");
    }

    public void createSTKCategory1s(List<STKCategory1> rows) {
        insertAll(T_CAT1, rows);
    }

    public void deleteSTKCategory1s() {
        clear(T_CAT1);
    }

    /** The sub-categories of a category 1 (empty: all). */
    public List<STKCategory2> searchSTKCategory2(String CO, String CATEGORY1, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO));
        eq(where, a, "Category1", CATEGORY1);
        words(where, a, KEYWORD, "Category2", "Description");
        return search(STKCategory2.class, T_CAT2, where, a, "Description ASC", page, pageSize);
    }

    public boolean updateSTKCategory2(STKCategory2 cat) {
        if (cat == null) return false;
        return save(T_CAT2, cat, "CO", "Category1", "Category2");
    }

    public void createSTKCategory2s(List<STKCategory2> rows) {
        insertAll(T_CAT2, rows);
    }

    public void deleteSTKCategory2s() {
        clear(T_CAT2);
    }

    public List<STKDEPT> searchSTKDEPT(String CO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO));
        words(where, a, KEYWORD, "DEPTCODE", "Description");
        return search(STKDEPT.class, T_DEPT, where, a, "Description ASC", page, pageSize);
    }

    /** The departments that have stock items in the branch. */
    public List<STKDEPT> getActiveSTKDept(String CO, String BRANCH, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND DEPTCODE IN (SELECT DISTINCT M.DEPTCODE FROM " + T_MASTER + " M WHERE M.CO=? AND M.BRANCH=?)");
        List<String> a = new ArrayList<>(Arrays.asList(CO, CO, BRANCH));
        words(where, a, KEYWORD, "DEPTCODE", "Description");
        return search(STKDEPT.class, T_DEPT, where, a, "DEPTCODE ASC", page, pageSize);
    }

    public boolean updateSTKDEPT(STKDEPT dept) {
        if (dept == null) return false;
        return save(T_DEPT, dept, "CO", "DEPTCODE");
    }

    public void createSTKDEPTs(List<STKDEPT> rows) {
        insertAll(T_DEPT, rows);
    }

    public void deleteSTKDEPTs() {
        clear(T_DEPT);
    }

    /** The sub-departments of a department (empty: all). */
    public List<STKSUBDEPT> searchSTKSUBDEPT(String CO, String DEPTCODE, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO));
        eq(where, a, "DEPTCODE", DEPTCODE);
        words(where, a, KEYWORD, "SUBDEPT", "Description");
        return search(STKSUBDEPT.class, T_SUBDEPT, where, a, "Description ASC", page, pageSize);
    }

    public boolean updateSTKSUBDEPT(STKSUBDEPT sub) {
        if (sub == null) return false;
        return save(T_SUBDEPT, sub, "CO", "DEPTCODE", "SUBDEPT");
    }

    public void createSTKSUBDEPTs(List<STKSUBDEPT> rows) {
        insertAll(T_SUBDEPT, rows);
    }

    public List<STKBrand> searchSTKBrands(String CO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO));
        words(where, a, KEYWORD, "BrandID", "BrandName");
        return search(STKBrand.class, T_BRANDS, where, a, "BrandName ASC", page, pageSize);
    }

    public boolean updateSTKBrands(STKBrand brand) {
        if (brand == null) return false;
        return save(T_BRANDS, brand, "CO", "BrandID");
    }

    public void createSTKBrands(List<STKBrand> rows) {
        insertAll(T_BRANDS, rows);
    }

    public void deleteSTKBrands() {
        clear(T_BRANDS);
    }

    public STKVARIANT getSTKVARIANT(String CO, String VARIANTCODE) {
        return getOne(STKVARIANT.class, T_VARIANT, "CO=? AND VARIANTCODE=?", args(CO, VARIANTCODE), "RECID ASC");
    }

    public List<STKVARIANT> searchSTKVARIANT(String CO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO));
        words(where, a, KEYWORD, "VARIANTCODE", "DESCRIPTION");
        return search(STKVARIANT.class, T_VARIANT, where, a, "DESCRIPTION ASC", page, pageSize);
    }

    public boolean updateSTKVARIANT(STKVARIANT variant) {
        if (variant == null) return false;
        return save(T_VARIANT, variant, "CO", "VARIANTCODE");
    }

    public void createSTKVARIANT(List<STKVARIANT> rows) {
        insertAll(T_VARIANT, rows);
    }

    public void deleteSTKVARIANT_Duplicates(String CO) {
        deleteDuplicates(T_VARIANT, "CO=?", args(CO), "CO", "VARIANTCODE");
    }

    public List<STKAdjReason> searchSTKAdjReasons(String CO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO));
        words(where, a, KEYWORD, "Code", "Description");
        return search(STKAdjReason.class, T_ADJREASON, where, a, "Code ASC", page, pageSize);
    }

    public boolean updateSTKAdjReasons(STKAdjReason reason) {
        if (reason == null) return false;
        return save(T_ADJREASON, reason, "CO", "Code");
    }

    // ---------------------------------------------------------------------------------------
    // Quick-scan menus: buttons of the main menu (STKQuickScan) and of its sub menus
    // (STKQuickScanSubMenu, MENUCODE = the parent button's menu code)
    // ---------------------------------------------------------------------------------------

    public STKQuickScan getSTKQuickScan(int RECID) {
        return getOne(STKQuickScan.class, T_QUICK, "RECID=?", args(RECID), null);
    }

    public STKQuickScan getSTKQuickScan(String CO, String BRANCH, String MENUCODE, String STOCKCODE, String LINKCODE) {
        return getOne(STKQuickScan.class, T_QUICK, "CO=? AND BRANCH=? AND MENUCODE=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, MENUCODE, STOCKCODE, LINKCODE), "RECID ASC");
    }

    /** The buttons of the main menu in button order; the keyword narrows by code or description. */
    public List<STKQuickScan> searchSTKQuickScan(String CO, String BRANCH, String WH, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        words(where, a, KEYWORD, "MENUCODE", "STOCKCODE", "DESCRIPTION1", "ShortName");
        return search(STKQuickScan.class, T_QUICK, where, a, "BUTTONSEQ ASC, RECID ASC", page, pageSize);
    }

    /** The highest button sequence of the main menu (0 when it has none). */
    public int LAST_STKQuickScan_SEQ(String CO, String BRANCH, String MENUCODE) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        eq(where, a, "MENUCODE", MENUCODE);
        return count("SELECT IFNULL(MAX(BUTTONSEQ),0) FROM " + T_QUICK + " WHERE " + where, a.toArray(new String[0]));
    }

    /** How many main-menu buttons there are; a limit above 0 caps the answer. */
    public int Total_STKQuickScan(int limit, String CO, String BRANCH) {
        return count("SELECT COUNT(1) FROM (SELECT RECID FROM " + T_QUICK + " WHERE CO=? AND BRANCH=?" + (limit > 0 ? " LIMIT " + limit : "") + ")", args(CO, BRANCH));
    }

    /** Saves the button under its menu code and item; with add, the quantity is added to the stored one. */
    public boolean updateSTKQuickScan(STKQuickScan scan, boolean add) {
        if (scan == null) return false;
        if (add) {
            STKQuickScan old = getSTKQuickScan(scan.CO, scan.BRANCH, scan.MENUCODE, scan.STOCKCODE, scan.LINKCODE);
            if (old != null) scan.QUANTITY += old.QUANTITY;
        }
        return save(T_QUICK, scan, "CO", "BRANCH", "MENUCODE", "STOCKCODE", "LINKCODE");
    }

    /** Saves the button by its RECID (an edit of a button already read). */
    public boolean updateSTKQuickScan_ID(STKQuickScan scan, boolean add) {
        if (scan == null) return false;
        if (scan.RECID <= 0) return updateSTKQuickScan(scan, add);
        return save(T_QUICK, scan, "RECID");
    }

    public void deleteSTKQuickScan() {
        clear(T_QUICK);
    }

    public boolean deleteSTKQuickScan(int RECID) {
        return delete(T_QUICK, "RECID=?", args(RECID));
    }

    public void deleteSTKQuickScan_Duplicates(String CO, String BRANCH) {
        deleteDuplicates(T_QUICK, "CO=? AND BRANCH=?", args(CO, BRANCH), "CO", "BRANCH", "MENUCODE", "STOCKCODE", "LINKCODE");
    }

    public STKQuickScan getSTKQuickScanSubMenu(int RECID) {
        return getOne(STKQuickScan.class, T_QUICKSUB, "RECID=?", args(RECID), null);
    }

    public STKQuickScan getSTKQuickScanSubMenu(String CO, String BRANCH, String MENUCODE, String STOCKCODE, String LINKCODE) {
        return getOne(STKQuickScan.class, T_QUICKSUB, "CO=? AND BRANCH=? AND MENUCODE=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, MENUCODE, STOCKCODE, LINKCODE), "RECID ASC");
    }

    /** The buttons of one sub menu in button order. */
    public List<STKQuickScan> searchSTKQuickScanSubMenu(String CO, String BRANCH, String WH, String MENUCODE, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND MENUCODE=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, MENUCODE == null ? "" : MENUCODE));
        words(where, a, KEYWORD, "STOCKCODE", "DESCRIPTION1", "ShortName");
        return search(STKQuickScan.class, T_QUICKSUB, where, a, "BUTTONSEQ ASC, RECID ASC", page, pageSize);
    }

    /** The highest button sequence of the sub menu (0 when it has none). */
    public int LAST_STKQuickScanSubMenu_SEQ(String CO, String BRANCH, String MENUCODE) {
        return count("SELECT IFNULL(MAX(BUTTONSEQ),0) FROM " + T_QUICKSUB + " WHERE CO=? AND BRANCH=? AND MENUCODE=?", args(CO, BRANCH, MENUCODE));
    }

    public boolean updateSTKQuickScanSubMenu(STKQuickScan scan, boolean add) {
        if (scan == null) return false;
        if (add) {
            STKQuickScan old = getSTKQuickScanSubMenu(scan.CO, scan.BRANCH, scan.MENUCODE, scan.STOCKCODE, scan.LINKCODE);
            if (old != null) scan.QUANTITY += old.QUANTITY;
        }
        return save(T_QUICKSUB, scan, "CO", "BRANCH", "MENUCODE", "STOCKCODE", "LINKCODE");
    }

    public boolean updateSTKQuickScanSubMenu_ID(STKQuickScan scan, boolean add) {
        if (scan == null) return false;
        if (scan.RECID <= 0) return updateSTKQuickScanSubMenu(scan, add);
        return save(T_QUICKSUB, scan, "RECID");
    }

    public void deleteSTKQuickScanSubMenus() {
        clear(T_QUICKSUB);
    }

    public boolean deleteSTKQuickScanSubMenus(int RECID) {
        return delete(T_QUICKSUB, "RECID=?", args(RECID));
    }

    /** Every button of the sub menu. */
    public boolean deleteSTKQuickScanSubMenu(String CO, String BRANCH, String MENUCODE) {
        return delete(T_QUICKSUB, "CO=? AND BRANCH=? AND MENUCODE=?", args(CO, BRANCH, MENUCODE));
    }

    public void deleteSTKQuickScanSubMenus_Duplicates(String CO, String BRANCH) {
        deleteDuplicates(T_QUICKSUB, "CO=? AND BRANCH=?", args(CO, BRANCH), "CO", "BRANCH", "MENUCODE", "STOCKCODE", "LINKCODE");
    }

    // ---------------------------------------------------------------------------------------
    // Cages: a cage (STKCageMst) and the items packed into it (STKCageItems)
    // ---------------------------------------------------------------------------------------

    public STKCageMst getSTKCageMst(String CO, String BRANCH, String CAGECODE) {
        return getOne(STKCageMst.class, T_CAGEMST, "CO=? AND BRANCH=? AND CAGECODE=?", args(CO, BRANCH, CAGECODE), "RECID ASC");
    }

    public List<STKCageMst> browserSTKCageMsts(String CO, String BRANCH, HashMap<String, String> FILTERS, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        filters(where, a, "", FILTERS);
        words(where, a, KEYWORD, "CAGECODE", "DESCRIPTION");
        return search(STKCageMst.class, T_CAGEMST, where, a, "CAGECODE ASC", page, pageSize);
    }

    public boolean updateSTKCageMst(STKCageMst cage) {
        if (cage == null) return false;
        return save(T_CAGEMST, cage, "CO", "BRANCH", "CAGECODE");
    }

    public boolean deleteSTKCageMst(int RECID) {
        return delete(T_CAGEMST, "RECID=?", args(RECID));
    }

    public STKCageItems getSTKCageItem(String CO, String BRANCH, String CAGECODE, String STOCKCODE, String LINKCODE) {
        return getOne(STKCageItems.class, T_CAGEITEMS, "CO=? AND BRANCH=? AND CAGECODE=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, CAGECODE, STOCKCODE, LINKCODE), "RECID ASC");
    }

    public List<STKCageItems> browserSTKCageItems(String CO, String BRANCH, String CAGECODE, HashMap<?, ?> FILTERS, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND CAGECODE=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, CAGECODE));
        filters(where, a, "", FILTERS);
        words(where, a, KEYWORD, "STOCKCODE", "DESCRIPTION1");
        return search(STKCageItems.class, T_CAGEITEMS, where, a, "RECID ASC", page, pageSize);
    }

    public boolean updateSTKCageItems(STKCageItems item) {
        if (item == null) return false;
        return save(T_CAGEITEMS, item, "CO", "BRANCH", "CAGECODE", "STOCKCODE", "LINKCODE");
    }

    public boolean deleteSTKCageItems(int RECID) {
        return delete(T_CAGEITEMS, "RECID=?", args(RECID));
    }

    /** Empties the cage. */
    public boolean clearSTKCageItems(String CO, String BRANCH, String CAGECODE) {
        return delete(T_CAGEITEMS, "CO=? AND BRANCH=? AND CAGECODE=?", args(CO, BRANCH, CAGECODE));
    }

    /**
     * The caged items of a document: for each line of the document (documents.db) whose item is
     * in a cage, the cage item with the line's description and quantity.
     */
    public List<STKCageItems> getSTKCageItemsByDOCDetails(Context context, String CO, String BRANCH, String TXTP, String DOCNO) {
        List<STKCageItems> list = new ArrayList<>();
        boolean attached = false;
        try {
            getDb().execSQL("ATTACH DATABASE ? AS second_db", new String[]{context.getDatabasePath("documents.db").getAbsolutePath()});
            attached = true;
            String sql = "SELECT C.RECID AS RecID, C.CO, C.BRANCH, C.CAGECODE, C.STOCKCODE, C.LINKCODE, D.Description1 AS DESCRIPTION1, D.Quantity AS Quantity"
                    + " FROM " + T_CAGEITEMS + " C INNER JOIN second_db.DOCDetails D ON D.CO=C.CO AND D.BRANCH=C.BRANCH AND D.StockCode=C.STOCKCODE AND D.LinkCode=C.LINKCODE"
                    + " WHERE D.CO=? AND D.BRANCH=? AND D.TXTP=? AND D.DocNo=? ORDER BY C.CAGECODE ASC, D.RECID ASC";
            try (Cursor c = getDb().rawQuery(sql, args(CO, BRANCH, TXTP, DOCNO))) {
                while (c.moveToNext()) {
                    STKCageItems item = fromCursor(c, STKCageItems.class);
                    if (item != null) list.add(item);
                }
            }
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "getSTKCageItemsByDOCDetails failed", e);
        } finally {
            if (attached) {
                try {
                    getDb().execSQL("DETACH DATABASE second_db");
                } catch (Exception ex) {
                    Log.w(TAG, "Failed to detach second_db", ex);
                }
            }
        }
        return list;
    }

    /** Queues an update trigger for every item of the branch, so the server gets them all again. */
    public boolean GenerateUpdateTrigger(hubDB myDB, String CO, String BRANCH) {
        List<STKMaster> items = getList(STKMaster.class, T_MASTER, "CO=? AND BRANCH=?", args(CO, BRANCH), "STOCKCODE ASC, LINKCODE ASC", null);
        for (STKMaster m : items) {
            myDB.createAppTrigger(m.CO, m.BRANCH, "STKMST", "UPDATE", "STKMST", "", m.STOCKCODE, m.LINKCODE, m.DESCRIPTION1, "N", "");
        }
        return true;
    }

    // ---------------------------------------------------------------------------------------
    // Promotions. A header is active on the days from its FROMDATE to its TODATE (dates as
    // GENESIS.dateFormat writes them; "-" is read as "/").
    // ---------------------------------------------------------------------------------------

    private static void active(StringBuilder where, List<String> a, String fromCol, String toCol) {
        where.append(" AND REPLACE(SUBSTR(IFNULL(").append(fromCol).append(",''),1,10),'-','/')<=?")
                .append(" AND REPLACE(SUBSTR(IFNULL(").append(toCol).append(",''),1,10),'-','/')>=?");
        a.add(today());
        a.add(today());
    }

    private int total(String table, int limit, StringBuilder where, List<String> a) {
        return count("SELECT COUNT(1) FROM (SELECT RECID FROM " + table + " WHERE " + where + (limit > 0 ? " LIMIT " + limit : "") + ")", a.toArray(new String[0]));
    }

    // Contract prices: header (SysCPRHdr), lines (SysContactDet) and suppliers (SysContactSupp)

    public STKCPRHDR getSTKCPRHDR(String CO, String BRANCH, String CPRNO) {
        return getOne(STKCPRHDR.class, T_CPRHDR, "CO=? AND Branch=? AND CPRNO=?", args(CO, BRANCH, CPRNO), "RECID ASC");
    }

    public boolean checkSTKCPRHDR_CodeExist(String CO, String BRANCH, String CPRNO) {
        return exists(T_CPRHDR, "CO=? AND Branch=? AND CPRNO=?", args(CO, BRANCH, CPRNO));
    }

    /** A page of contract headers; with onlyActive, those running today. */
    public List<STKCPRHDR> browserSTKCPRHDRs(String CO, String BRANCH, HashMap<String, String> FILTERS, boolean onlyActive, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND Branch=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        filters(where, a, "", FILTERS);
        if (onlyActive) active(where, a, "FROMDATE", "TODATE");
        words(where, a, KEYWORD, "CPRNO", "DESCRIPTION");
        return search(STKCPRHDR.class, T_CPRHDR, where, a, "RECID DESC", page, pageSize);
    }

    /** How many contract headers of these statuses (empty: any) there are; a limit above 0 caps it. */
    public int Total_STKCPRHDRs(int limit, String CO, String BRANCH, String[] STATUSES) {
        StringBuilder where = new StringBuilder("CO=? AND Branch=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        in(where, a, "Status", STATUSES);
        return total(T_CPRHDR, limit, where, a);
    }

    public boolean updateSTKCPRHDR(STKCPRHDR hdr) {
        if (hdr == null) return false;
        return save(T_CPRHDR, hdr, "CO", "Branch", "CPRNO");
    }

    public void createSTKCPRHDR(List<STKCPRHDR> rows) {
        insertAll(T_CPRHDR, rows);
    }

    public boolean deleteSTKCPRHDR(int RECID) {
        return delete(T_CPRHDR, "RECID=?", args(RECID));
    }

    public void clearSTKCPRHDR() {
        clear(T_CPRHDR);
    }

    /** The lines of a contract. */
    public List<STKCprDet> getPROMO_CONTRACT_PRICE(String CO, String BRANCH, String CPRNO) {
        return getList(STKCprDet.class, T_CPRDET, "CO=? AND Branch=? AND CPRNO=?", args(CO, BRANCH, CPRNO), "RECID ASC", null);
    }

    /** Every contract line of the item. */
    public List<STKCprDet> getPROMO_CONTRACT_PRICE(String CO, String BRANCH, String STOCKCODE, String LINKCODE) {
        return getList(STKCprDet.class, T_CPRDET, "CO=? AND Branch=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, STOCKCODE, LINKCODE), "CPRNO ASC, FROMQTY ASC", null);
    }

    /** The lines of the contract for the item, by quantity break. */
    public List<STKCprDet> getPROMO_CONTRACT_PRICE(String CO, String BRANCH, String CPRNO, String STOCKCODE, String LINKCODE) {
        return getList(STKCprDet.class, T_CPRDET, "CO=? AND Branch=? AND CPRNO=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, CPRNO, STOCKCODE, LINKCODE), "FROMQTY ASC", null);
    }

    public List<STKCprDet> browserPROMO_CONTRACT_PRICE(String CO, String BRANCH, String CPRNO, HashMap<String, String> FILTERS, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND Branch=? AND CPRNO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, CPRNO));
        filters(where, a, "", FILTERS);
        words(where, a, KEYWORD, "STOCKCODE", "DESCRIPTION1");
        return search(STKCprDet.class, T_CPRDET, where, a, "RECID ASC", page, pageSize);
    }

    /** Saves the line by its RecID when it has one, else under contract, item and quantity break. */
    public boolean updatePROMO_CONTRACT_PRICE(STKCprDet det) {
        if (det == null) return false;
        if (det.RecID > 0 && exists(T_CPRDET, "RECID=?", args(det.RecID))) return save(T_CPRDET, det, "RECID");
        return save(T_CPRDET, det, "CO", "Branch", "CPRNO", "STOCKCODE", "LINKCODE", "FROMQTY");
    }

    public void createPROMO_CONTRACT_PRICE(List<STKCprDet> rows) {
        insertAll(T_CPRDET, rows);
    }

    public boolean deletePROMO_CONTRACT_PRICE(int RECID) {
        return delete(T_CPRDET, "RECID=?", args(RECID));
    }

    public boolean deletePROMO_CONTRACT_PRICE_BYCPRNO(String CO, String BRANCH, String CPRNO) {
        return delete(T_CPRDET, "CO=? AND Branch=? AND CPRNO=?", args(CO, BRANCH, CPRNO));
    }

    public void clearPROMO_CONTRACT_PRICE() {
        clear(T_CPRDET);
    }

    public void clearPROMO_CONTRACT_SUPPLIER() {
        clear(T_CPRSUPP);
    }

    // Combo promotions: header (SysComboHdr) and its lines (SysComboPrices)

    public PROMO_COMBO_HDR getPROMO_COMBO_HDR(String CO, String BRANCH, String COMBONO) {
        return getOne(PROMO_COMBO_HDR.class, T_COMBOHDR, "CO=? AND BRANCH=? AND COMBONO=?", args(CO, BRANCH, COMBONO), "RECID ASC");
    }

    /** The combos of the current branch that run today. */
    public List<PROMO_COMBO_HDR> getPROMO_COMBO_HDR_VALID() {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(GENESIS.CurrentProfile == null ? "" : GENESIS.CurrentProfile.CO,
                GENESIS.CurrentProfile == null ? "" : GENESIS.CurrentProfile.BRANCH));
        active(where, a, "FROMDATE", "TODATE");
        return getList(PROMO_COMBO_HDR.class, T_COMBOHDR, where.toString(), a.toArray(new String[0]), "RECID ASC", null);
    }

    public boolean checkPROMO_COMBO_HDR_CodeExist(String CO, String BRANCH, String COMBONO) {
        return exists(T_COMBOHDR, "CO=? AND BRANCH=? AND COMBONO=?", args(CO, BRANCH, COMBONO));
    }

    public List<PROMO_COMBO_HDR> browserPROMO_COMBO_HDRs(String CO, String BRANCH, HashMap<String, String> FILTERS, boolean onlyActive, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        filters(where, a, "", FILTERS);
        if (onlyActive) active(where, a, "FROMDATE", "TODATE");
        words(where, a, KEYWORD, "COMBONO", "DESCRIPTION");
        return search(PROMO_COMBO_HDR.class, T_COMBOHDR, where, a, "RECID DESC", page, pageSize);
    }

    public int Total_PROMO_COMBO_HDRs(int limit, String CO, String BRANCH, HashMap<?, ?> FILTERS) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        filters(where, a, "", FILTERS);
        return total(T_COMBOHDR, limit, where, a);
    }

    public boolean updatePROMO_COMBO_HDR(PROMO_COMBO_HDR hdr) {
        if (hdr == null) return false;
        return save(T_COMBOHDR, hdr, "CO", "BRANCH", "COMBONO");
    }

    public void createPROMO_COMBO_HDR(List<PROMO_COMBO_HDR> rows) {
        insertAll(T_COMBOHDR, rows);
    }

    public boolean deletePROMO_COMBO_HDR(int RECID) {
        return delete(T_COMBOHDR, "RECID=?", args(RECID));
    }

    public void clearPROMO_COMBO_HDR() {
        clear(T_COMBOHDR);
    }

    public List<PROMO_COMBO_PRICE> getPROMO_COMBO_PRICE(String CO, String BRANCH, String COMBONO) {
        return getList(PROMO_COMBO_PRICE.class, T_COMBOPRICE, "CO=? AND BRANCH=? AND COMBONO=?", args(CO, BRANCH, COMBONO), "RECID ASC", null);
    }

    /** The line of the combo for the item or, for a variant line (no stock code), for the variant. */
    public PROMO_COMBO_PRICE getPROMO_COMBO_PRICE(String COMBONO, String VARIANTCODE, String STOCKCODE, String LINKCODE) {
        return getOne(PROMO_COMBO_PRICE.class, T_COMBOPRICE, "COMBONO=? AND ((STOCKCODE=? AND LINKCODE=?) OR (IFNULL(STOCKCODE,'')='' AND VARIANTCODE<>'' AND VARIANTCODE=?))",
                args(COMBONO, STOCKCODE, LINKCODE, VARIANTCODE), "RECID ASC");
    }

    public PROMO_COMBO_PRICE getPROMO_COMBO_PRICE(String CO, String BRANCH, String COMBONO, String STOCKCODE, String LINKCODE) {
        return getOne(PROMO_COMBO_PRICE.class, T_COMBOPRICE, "CO=? AND BRANCH=? AND COMBONO=? AND STOCKCODE=? AND LINKCODE=?", args(CO, BRANCH, COMBONO, STOCKCODE, LINKCODE), "RECID ASC");
    }

    public PROMO_COMBO_PRICE getPROMO_COMBO_PRICE(String CO, String BRANCH, String COMBONO, String VARIANTCODE, String STOCKCODE, String LINKCODE) {
        return getOne(PROMO_COMBO_PRICE.class, T_COMBOPRICE, "CO=? AND BRANCH=? AND COMBONO=? AND ((STOCKCODE=? AND LINKCODE=?) OR (IFNULL(STOCKCODE,'')='' AND VARIANTCODE<>'' AND VARIANTCODE=?))",
                args(CO, BRANCH, COMBONO, STOCKCODE, LINKCODE, VARIANTCODE), "RECID ASC");
    }

    public List<PROMO_COMBO_PRICE> browserPROMO_COMBO_PRICE(String CO, String BRANCH, String COMBONO, HashMap<String, String> FILTERS, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND COMBONO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, COMBONO));
        filters(where, a, "", FILTERS);
        words(where, a, KEYWORD, "STOCKCODE", "DESCRIPTION", "VARIANTNAME");
        return search(PROMO_COMBO_PRICE.class, T_COMBOPRICE, where, a, "RECID ASC", page, pageSize);
    }

    public boolean updatePROMO_COMBO_PRICE(PROMO_COMBO_PRICE line) {
        if (line == null) return false;
        return save(T_COMBOPRICE, line, "CO", "BRANCH", "COMBONO", "VARIANTCODE", "STOCKCODE", "LINKCODE");
    }

    /** Saves the line by its RECID (an edit of a line already read). */
    public boolean updatePROMO_COMBO_PRICE_ID(PROMO_COMBO_PRICE line) {
        if (line == null) return false;
        if (line.RECID <= 0) return updatePROMO_COMBO_PRICE(line);
        return save(T_COMBOPRICE, line, "RECID");
    }

    public void createPROMO_COMBO_PRICE(List<PROMO_COMBO_PRICE> rows) {
        insertAll(T_COMBOPRICE, rows);
    }

    public boolean deletePROMO_COMBO_PRICE(int RECID) {
        return delete(T_COMBOPRICE, "RECID=?", args(RECID));
    }

    public boolean deletePROMO_COMBO_PRICE(String CO, String BRANCH, String COMBONO) {
        return delete(T_COMBOPRICE, "CO=? AND BRANCH=? AND COMBONO=?", args(CO, BRANCH, COMBONO));
    }

    public void clearPROMO_COMBO_PRICE() {
        clear(T_COMBOPRICE);
    }

    // Variant promotions: header (SysVariantHdr) and its price lines (SysVariantDet)

    public PROMO_VARIANT_HDR getPROMO_VARIANT_HDR(String CO, String BRANCH, String VARIANTPROMO) {
        return getOne(PROMO_VARIANT_HDR.class, T_VARHDR, "CO=? AND BRANCH=? AND VARIANTPROMO=?", args(CO, BRANCH, Utils.String2Int(VARIANTPROMO)), "RECID ASC");
    }

    public boolean checkPROMO_VARIANT_HDR_CodeExist(String CO, String BRANCH, String VARIANTPROMO) {
        return exists(T_VARHDR, "CO=? AND BRANCH=? AND VARIANTPROMO=?", args(CO, BRANCH, Utils.String2Int(VARIANTPROMO)));
    }

    public List<PROMO_VARIANT_HDR> browserPROMO_VARIANT_HDRs(String CO, String BRANCH, HashMap<String, String> FILTERS, boolean onlyActive, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        filters(where, a, "", FILTERS);
        if (onlyActive) active(where, a, "FROMDATE", "TODATE");
        words(where, a, KEYWORD, "VARIANTPROMO", "DESCRIPTION");
        return search(PROMO_VARIANT_HDR.class, T_VARHDR, where, a, "RECID DESC", page, pageSize);
    }

    public int Total_PROMO_VARIANT_HDRs(int limit, String CO, String BRANCH, HashMap<?, ?> FILTERS) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH));
        filters(where, a, "", FILTERS);
        return total(T_VARHDR, limit, where, a);
    }

    public boolean updatePROMO_VARIANT_HDR(PROMO_VARIANT_HDR hdr) {
        if (hdr == null) return false;
        return save(T_VARHDR, hdr, "CO", "BRANCH", "VARIANTPROMO");
    }

    public void createPROMO_VARIANT_HDR(List<PROMO_VARIANT_HDR> rows) {
        insertAll(T_VARHDR, rows);
    }

    public boolean deletePROMO_VARIANT_HDR(int RECID) {
        return delete(T_VARHDR, "RECID=?", args(RECID));
    }

    public void clearPROMO_VARIANT_HDR() {
        clear(T_VARHDR);
    }

    public List<PROMO_VARIANT_PRICE> getPROMO_VARIANT_PRICE(String CO, String BRANCH, String VARIANTPROMO) {
        return getList(PROMO_VARIANT_PRICE.class, T_VARPRICE, "CO=? AND BRANCH=? AND VARIANTPROMO=?", args(CO, BRANCH, Utils.String2Int(VARIANTPROMO)), "VARIANTCODE ASC, FROMQTY ASC", null);
    }

    public List<PROMO_VARIANT_PRICE> getPROMO_VARIANT_PRICE(String CO, String BRANCH, int VARIANTPROMO, String VARIANTCODE) {
        return getList(PROMO_VARIANT_PRICE.class, T_VARPRICE, "CO=? AND BRANCH=? AND VARIANTPROMO=? AND VARIANTCODE=?", args(CO, BRANCH, VARIANTPROMO, VARIANTCODE), "FROMQTY ASC", null);
    }

    /** The price lines of the variant in the variant promotions that run today. */
    public List<PROMO_VARIANT_PRICE> getPROMO_VARIANT_PRICE_ITEM_VALID(String CO, String BRANCH, String VARIANTCODE) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND VARIANTCODE=? AND VARIANTPROMO IN (SELECT H.VARIANTPROMO FROM " + T_VARHDR + " H WHERE H.CO=? AND H.BRANCH=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, VARIANTCODE, CO, BRANCH));
        active(where, a, "H.FROMDATE", "H.TODATE");
        where.append(")");
        return getList(PROMO_VARIANT_PRICE.class, T_VARPRICE, where.toString(), a.toArray(new String[0]), "FROMQTY ASC", null);
    }

    public List<PROMO_VARIANT_PRICE> browserPROMO_VARIANT_PRICE(String CO, String BRANCH, String VARIANTPROMO, HashMap<String, String> FILTERS, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND VARIANTPROMO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, String.valueOf(Utils.String2Int(VARIANTPROMO))));
        filters(where, a, "", FILTERS);
        words(where, a, KEYWORD, "VARIANTCODE", "VARIANTNAME");
        return search(PROMO_VARIANT_PRICE.class, T_VARPRICE, where, a, "VARIANTCODE ASC, FROMQTY ASC", page, pageSize);
    }

    public boolean updatePROMO_VARIANT_PRICE(PROMO_VARIANT_PRICE line) {
        if (line == null) return false;
        return save(T_VARPRICE, line, "CO", "BRANCH", "VARIANTPROMO", "VARIANTCODE", "FROMQTY");
    }

    public boolean updatePROMO_VARIANT_PRICE_ID(PROMO_VARIANT_PRICE line) {
        if (line == null) return false;
        if (line.RECID <= 0) return updatePROMO_VARIANT_PRICE(line);
        return save(T_VARPRICE, line, "RECID");
    }

    public void createPROMO_VARIANT_PRICE(List<PROMO_VARIANT_PRICE> rows) {
        insertAll(T_VARPRICE, rows);
    }

    public boolean deletePROMO_VARIANT_PRICE(int RECID) {
        return delete(T_VARPRICE, "RECID=?", args(RECID));
    }

    public boolean deletePROMO_VARIANT_PRICE(String CO, String BRANCH, int VARIANTPROMO) {
        return delete(T_VARPRICE, "CO=? AND BRANCH=? AND VARIANTPROMO=?", args(CO, BRANCH, VARIANTPROMO));
    }

    public void clearPROMO_VARIANT_PRICE() {
        clear(T_VARPRICE);
    }

    // ---------------------------------------------------------------------------------------
    // VIP reward campaigns: header (POSVIPRewardHdr) and lines (POSVIPRewardDet), by REWARDNO
    // ---------------------------------------------------------------------------------------

    public POSVIPRewardHdr getPOSVIPRewardHdr(String CO, String BRANCH, String REWARDNO) {
        return getOne(POSVIPRewardHdr.class, T_REWARDHDR, "CO=? AND BRANCH=? AND REWARDNO=?", args(CO, BRANCH, REWARDNO), "RECID ASC");
    }

    public List<POSVIPRewardDet> browserPOSVIPRewardDets(String CO, String BRANCH, String REWARDNO, String KEYWORD, int page, int pageSize) {
        StringBuilder where = new StringBuilder("CO=? AND BRANCH=? AND REWARDNO=?");
        List<String> a = new ArrayList<>(Arrays.asList(CO, BRANCH, REWARDNO));
        words(where, a, KEYWORD, "STOCKCODE");
        return search(POSVIPRewardDet.class, T_REWARDDET, where, a, "RECID ASC", page, pageSize);
    }

    public boolean updatePOSVIPRewardHdr(POSVIPRewardHdr hdr) {
        if (hdr == null) return false;
        return save(T_REWARDHDR, hdr, "CO", "BRANCH", "REWARDNO");
    }

    public void createPOSVIPRewardHdr(List<POSVIPRewardHdr> rows) {
        insertAll(T_REWARDHDR, rows);
    }

    public boolean updatePOSVIPRewardDet(POSVIPRewardDet det) {
        if (det == null) return false;
        return save(T_REWARDDET, det, "CO", "BRANCH", "REWARDNO", "STOCKCODE", "LINKCODE");
    }

    public void createPOSVIPRewardDet(List<POSVIPRewardDet> rows) {
        insertAll(T_REWARDDET, rows);
    }
}
