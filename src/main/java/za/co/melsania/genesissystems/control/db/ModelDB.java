package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;

/**
 * What hubDB and stockDB share: the database opened through DBSETUP from its asset, the paging
 * results of the searches, batches, and the row helpers that read and write a model's public
 * fields as its table's columns (matched without regard to case).
 */
public abstract class ModelDB {

    private static final String TAG = "ModelDB";

    protected SQLiteDatabase database;
    protected DBSETUP dbHelper;
    Context context;

    /**
     * Paging results written by the search methods; they hold the values of the most recent
     * search only.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;
    public String DBERROR = "";

    // Column names of each table, lower case to the stored spelling, read once per table.
    protected final Map<String, Map<String, String>> tableColumns = new HashMap<>();
    protected static final Map<Class<?>, List<Field>> classFields = new HashMap<>();
    // The RECID of each row read into a model that has no field for one of its table's keys, so
    // that saving the model again finds its row.
    protected final Map<Object, Long> rowIds = Collections.synchronizedMap(new WeakHashMap<>());


    protected ModelDB(Context ctx, String name, int version, String asset) {
        try {
            dbHelper = new DBSETUP(ctx, name, version, asset);
            context = ctx;
            database = dbHelper.getWritableDatabase();
            database.execSQL("PRAGMA case_sensitive_like=OFF");
            database.execSQL("PRAGMA synchronous=NORMAL");
            try (Cursor c = database.rawQuery("PRAGMA busy_timeout = 5000", null)) {
                c.moveToFirst();
            }
            Log.d(TAG, "Database connection initialized: " + name);
        } catch (Exception e) {
            Log.e("SQLDB", "" + e.getMessage());
        }
    }

    public void open() {
        if (database == null || !database.isOpen()) {
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * The connection stays open for the life of the singleton, so the many callers that close
     * after use do not cut off each other.
     */
    public void close() {
    }

    protected SQLiteDatabase getDb() {
        if (database == null || !database.isOpen()) {
            open();
        }
        return database;
    }

    public void RestPagination() {
        TOTAL_RECORDS = 0;
        TOTAL_PAGES = 0;
        PAGE_NUM = 0;
        PAGE_POS = 0;
    }

    // ---------------------------------------------------------------------------------------
    // Batches: beginBatch, then yieldBatch every few rows, commitBatch, and endBatch in finally.
    // ---------------------------------------------------------------------------------------

    public void beginBatch() {
        getDb().beginTransactionNonExclusive();
    }

    public void yieldBatch() {
        getDb().yieldIfContendedSafely();
    }

    public void commitBatch() {
        getDb().setTransactionSuccessful();
    }

    public void endBatch() {
        if (database != null && database.inTransaction()) {
            database.endTransaction();
        }
    }

    // ---------------------------------------------------------------------------------------
    // Row helpers
    // ---------------------------------------------------------------------------------------

    protected static synchronized List<Field> fieldsOf(Class<?> cls) {
        List<Field> fields = classFields.get(cls);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isFinal(m) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
            classFields.put(cls, fields);
        }
        return fields;
    }

    protected static Field fieldOf(Class<?> cls, String name) {
        for (Field f : fieldsOf(cls)) {
            if (f.getName().equalsIgnoreCase(name)) return f;
        }
        return null;
    }

    /** The value of the field named like the column, or null when the model has no such field. */
    protected static Object get(Object obj, String name) {
        try {
            Field f = fieldOf(obj.getClass(), name);
            return f == null ? null : f.get(obj);
        } catch (Exception e) {
            return null;
        }
    }

    protected static String str(Object obj, String name) {
        Object v = get(obj, name);
        return v == null ? "" : String.valueOf(v);
    }

    protected static void set(Object obj, String name, Object value) {
        try {
            Field f = fieldOf(obj.getClass(), name);
            if (f == null) return;
            Class<?> t = f.getType();
            String s = value == null ? "" : String.valueOf(value);
            if (t == String.class) f.set(obj, s);
            else if (t == int.class || t == Integer.class) f.set(obj, Utils.String2Int(s));
            else if (t == long.class || t == Long.class) f.set(obj, Utils.String2Long(s));
            else if (t == double.class || t == Double.class) f.set(obj, Utils.String2Double(s));
            else if (t == float.class || t == Float.class) f.set(obj, (float) Utils.String2Double(s));
            else if (t == boolean.class || t == Boolean.class) f.set(obj, s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true") || s.equals("1"));
        } catch (Exception e) {
            Log.e(TAG, "set " + name + " failed", e);
        }
    }

    protected Map<String, String> columnsOf(String table) {
        synchronized (tableColumns) {
            Map<String, String> cols = tableColumns.get(table);
            if (cols == null || cols.isEmpty()) {
                cols = new HashMap<>();
                try (Cursor c = getDb().rawQuery("PRAGMA table_info(" + table + ")", null)) {
                    int idx = c.getColumnIndex("name");
                    while (c.moveToNext()) {
                        String n = c.getString(idx);
                        cols.put(n.toLowerCase(Locale.ROOT), n);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "columns of " + table + " failed", e);
                }
                tableColumns.put(table, cols);
            }
            return cols;
        }
    }

    /** The model's fields that are columns of the table, RECID left out. */
    protected ContentValues toValues(String table, Object obj) {
        ContentValues values = new ContentValues();
        Map<String, String> cols = columnsOf(table);
        for (Field f : fieldsOf(obj.getClass())) {
            String col = cols.get(f.getName().toLowerCase(Locale.ROOT));
            if (col == null || col.equalsIgnoreCase("RECID")) continue;
            try {
                Object v = f.get(obj);
                if (v == null) values.put(col, "");
                else if (v instanceof Integer) values.put(col, (Integer) v);
                else if (v instanceof Long) values.put(col, (Long) v);
                else if (v instanceof Double) values.put(col, (Double) v);
                else if (v instanceof Float) values.put(col, (Float) v);
                else if (v instanceof Boolean) values.put(col, ((Boolean) v) ? "Y" : "N");
                else if (v instanceof byte[]) values.put(col, (byte[]) v);
                else if (v instanceof String || v instanceof Number || v instanceof Character) values.put(col, String.valueOf(v));
            } catch (Exception e) {
                Log.e(TAG, "value of " + f.getName() + " failed", e);
            }
        }
        return values;
    }

    /** A model filled from the cursor's current row, its RECID remembered. */
    protected <T> T readRow(Cursor c, Class<T> cls) {
        T obj = fromCursor(c, cls);
        if (obj != null && fieldOf(cls, "RECID") == null) {
            int idx = c.getColumnIndex("RECID");
            if (idx >= 0) rowIds.put(obj, c.getLong(idx));
        }
        return obj;
    }

    /** A new model filled from the cursor's current row. */
    protected static <T> T fromCursor(Cursor c, Class<T> cls) {
        try {
            T obj = cls.getDeclaredConstructor().newInstance();
            for (Field f : fieldsOf(cls)) {
                int idx = -1;
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (c.getColumnName(i).equalsIgnoreCase(f.getName())) {
                        idx = i;
                        break;
                    }
                }
                if (idx < 0) continue;
                Class<?> t = f.getType();
                if (t == String.class) f.set(obj, c.isNull(idx) ? "" : c.getString(idx));
                else if (t == int.class) f.setInt(obj, c.getInt(idx));
                else if (t == long.class) f.setLong(obj, c.getLong(idx));
                else if (t == double.class) f.setDouble(obj, c.getDouble(idx));
                else if (t == float.class) f.setFloat(obj, c.getFloat(idx));
                else if (t == byte[].class) f.set(obj, c.getBlob(idx));
                else if (t == boolean.class) {
                    String s = c.isNull(idx) ? "" : c.getString(idx);
                    f.setBoolean(obj, s.equalsIgnoreCase("Y") || s.equalsIgnoreCase("true") || s.equals("1"));
                }
            }
            return obj;
        } catch (Exception e) {
            Log.e(TAG, "row to " + cls.getSimpleName() + " failed", e);
            return null;
        }
    }

    protected <T> T getOne(Class<T> cls, String table, String where, String[] args, String orderBy) {
        try (Cursor c = getDb().query(table, null, where, args, null, null, orderBy, "1")) {
            if (c.moveToFirst()) return readRow(c, cls);
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "get " + table + " failed", e);
        }
        return null;
    }

    protected <T> List<T> getList(Class<T> cls, String table, String where, String[] args, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        try (Cursor c = getDb().query(table, null, where, args, null, null, orderBy, limit)) {
            while (c.moveToNext()) {
                T obj = readRow(c, cls);
                if (obj != null) list.add(obj);
            }
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "list " + table + " failed", e);
        }
        return list;
    }

    /**
     * A page of rows. With a page size above 0 the matches are counted first into TOTAL_RECORDS
     * and TOTAL_PAGES, and a page number below 1 reads page 1; a page size of 0 reads every row.
     */
    protected <T> ArrayList<T> search(Class<T> cls, String table, StringBuilder where, List<String> args, String orderBy, int page, int pageSize) {
        ArrayList<T> list = new ArrayList<>();
        String[] selArgs = args.toArray(new String[0]);
        try {
            TOTAL_PAGES = 0;
            TOTAL_RECORDS = 0;
            PAGE_NUM = page;
            PAGE_POS = 0;
            String limit = null;
            if (pageSize > 0) {
                try (Cursor c = getDb().rawQuery("SELECT COUNT(RECID) AS TOT FROM " + table + " WHERE " + where, selArgs)) {
                    if (c.moveToFirst()) TOTAL_RECORDS = c.getInt(0);
                }
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / pageSize);
                PAGE_POS = (PAGE_NUM - 1) * pageSize;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
                limit = PAGE_POS + "," + pageSize;
            }
            try (Cursor c = getDb().query(table, null, where.toString(), selArgs, null, null, orderBy, limit)) {
                while (c.moveToNext()) {
                    T obj = readRow(c, cls);
                    if (obj != null) list.add(obj);
                }
            }
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "search " + table + " failed", e);
        }
        return list;
    }

    /** Appends an " AND (a LIKE ? OR b LIKE ?)" filter for a non-empty keyword. */
    protected static void like(StringBuilder where, List<String> args, String query, String... cols) {
        if (query == null || query.trim().isEmpty()) return;
        where.append(" AND (");
        for (int i = 0; i < cols.length; i++) {
            if (i > 0) where.append(" OR ");
            where.append(cols[i]).append(" LIKE ?");
            args.add("%" + query.trim() + "%");
        }
        where.append(")");
    }

    /** Appends " AND col = ?" when the value is not empty. */
    protected static void eq(StringBuilder where, List<String> args, String col, String value) {
        if (value == null || value.isEmpty()) return;
        where.append(" AND ").append(col).append("=?");
        args.add(value);
    }

    /** Appends " AND col IN (?,?)" when the list is not empty. */
    protected static void in(StringBuilder where, List<String> args, String col, String[] values) {
        if (values == null || values.length == 0) return;
        where.append(" AND ").append(col).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args.add(values[i]);
        }
        where.append(")");
    }

    protected static String[] keyArgs(Object obj, String[] keys) {
        String[] args = new String[keys.length];
        for (int i = 0; i < keys.length; i++) args[i] = str(obj, keys[i]);
        return args;
    }

    protected static String keyWhere(String[] keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) {
            if (sb.length() > 0) sb.append(" AND ");
            sb.append(k).append("=?");
        }
        return sb.toString();
    }

    protected boolean exists(String table, String where, String[] args) {
        try (Cursor c = getDb().query(table, new String[]{"RECID"}, where, args, null, null, null, "1")) {
            return c.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "exists " + table + " failed", e);
            return false;
        }
    }

    protected boolean insert(String table, Object obj) {
        try {
            long id = getDb().insert(table, null, toValues(table, obj));
            if (id > 0) {
                set(obj, "RECID", id);
                if (fieldOf(obj.getClass(), "RECID") == null) rowIds.put(obj, id);
            }
            return id > 0;
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "insert " + table + " failed", e);
            return false;
        }
    }

    /**
     * Updates the row whose key columns match the model, or inserts it when there is none (only
     * when insertMissing). Keys are column names; their values come from the model's fields.
     */
    protected boolean save(String table, Object obj, boolean insertMissing, String... keys) {
        if (obj == null) return false;
        try {
            String where = keyWhere(keys);
            String[] args = keyArgs(obj, keys);
            for (String k : keys) {
                if (fieldOf(obj.getClass(), k) == null) {
                    Long rowId = rowIds.get(obj);
                    if (rowId != null) {
                        where = "RECID=?";
                        args = new String[]{String.valueOf(rowId)};
                    }
                    break;
                }
            }
            ContentValues values = toValues(table, obj);
            int rows = getDb().update(table, values, where, args);
            if (rows > 0) return true;
            if (!insertMissing) return false;
            long id = getDb().insert(table, null, values);
            if (id > 0) {
                set(obj, "RECID", id);
                if (fieldOf(obj.getClass(), "RECID") == null) rowIds.put(obj, id);
            }
            return id > 0;
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "save " + table + " failed", e);
            return false;
        }
    }

    protected boolean save(String table, Object obj, String... keys) {
        return save(table, obj, true, keys);
    }

    protected boolean delete(String table, String where, String[] args) {
        try {
            getDb().delete(table, where, args);
            return true;
        } catch (Exception e) {
            DBERROR = "" + e.getMessage();
            Log.e(TAG, "delete " + table + " failed", e);
            return false;
        }
    }

    protected boolean clear(String table) {
        return delete(table, null, null);
    }

    protected static String now() {
        return GENESIS.DTO.format(new Date());
    }

    protected static String daysAgo(int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -days);
        return GENESIS.DTO.format(cal.getTime());
    }

    protected static String user() {
        return GENESIS.CURRENT_USERCODE == null ? "" : GENESIS.CURRENT_USERCODE;
    }

    /** Keeps only the lowest RECID of each group of rows that share the given columns. */
    protected boolean deleteDuplicates(String table, String whereExtra, String[] args, String... cols) {
        try {
            String group = String.join(",", cols);
            String sql = "DELETE FROM " + table + " WHERE RECID NOT IN (SELECT MIN(RECID) FROM " + table
                    + " GROUP BY " + group + ")" + (whereExtra == null ? "" : " AND " + whereExtra);
            getDb().execSQL(sql, args == null ? new Object[0] : args);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "duplicates " + table + " failed", e);
            return false;
        }
    }

    protected int count(String sql, String[] args) {
        try (Cursor c = getDb().rawQuery(sql, args)) {
            if (c.moveToFirst()) return c.getInt(0);
        } catch (Exception e) {
            Log.e(TAG, "count failed", e);
        }
        return 0;
    }

    /**
     * Writes the rows as CSV files in GENESIS.EXPORTS_DIR, pageSize rows a file (name_S2SCODE_n),
     * or one file (name_S2SCODE) when pageSize is 0. Key 0 of the answer is "0" when every file
     * was written, "" when one failed and "EX" when the export failed; key 1 is the message, as
     * documentDB.exportToCSV answers.
     */
    protected SparseArray<String> exportCSV(String fileTag, String table, String where, String[] args, String orderBy, int pageSize) {
        SparseArray<String> result = new SparseArray<>();
        StringBuilder errors = new StringBuilder();
        int files = 0;
        try {
            String code = GENESIS.CurrentProfile == null ? "" : GENESIS.CurrentProfile.S2SCODE;
            int total = count("SELECT COUNT(RECID) FROM " + table + (where == null ? "" : " WHERE " + where), args);
            int pages = pageSize > 0 ? (int) Math.ceil((double) total / pageSize) : 0;
            for (int page = pages <= 0 ? 0 : 1; page <= pages; page++) {
                String fileName = fileTag + "_" + code + (page == 0 ? "" : "_" + page) + ".csv";
                String limit = page == 0 ? null : ((page - 1) * pageSize) + "," + pageSize;
                try (BufferedWriter out = new BufferedWriter(new FileWriter(new File(GENESIS.EXPORTS_DIR, fileName)));
                     Cursor c = getDb().query(table, null, where, args, null, null, orderBy, limit)) {
                    out.write(String.join(",", c.getColumnNames()));
                    out.newLine();
                    while (c.moveToNext()) {
                        StringBuilder line = new StringBuilder();
                        for (int i = 0; i < c.getColumnCount(); i++) {
                            if (i > 0) line.append(',');
                            String v = c.isNull(i) ? "" : c.getString(i);
                            line.append(v == null ? "" : v.replace(",", " "));
                        }
                        out.write(line.toString());
                        out.newLine();
                    }
                    files++;
                } catch (Exception e) {
                    errors.append("[PAGE_").append(page).append("] ").append(e.getMessage());
                }
            }
            if (errors.length() == 0) {
                result.put(0, "0");
                result.put(1, "Exported " + files + " File" + (files > 1 ? "s" : ""));
            } else {
                result.put(0, "");
                result.put(1, errors.toString());
            }
        } catch (Exception e) {
            result.put(0, "EX");
            result.put(1, "" + e.getMessage());
        }
        return result;
    }

    // ---------------------------------------------------------------------------------------
    // Reports
    // ---------------------------------------------------------------------------------------

    public Cursor RunReport(String SQLCMD) {
        return getDb().rawQuery(SQLCMD, null);
    }

}
