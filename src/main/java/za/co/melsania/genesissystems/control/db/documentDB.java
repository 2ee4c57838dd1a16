package za.co.melsania.genesissystems.control.db;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;

public class documentDB
{

    private SQLiteDatabase database;
    private static documentDB instance;
    private static final String TAG = "documentDB";
    private static final String DATABASE_NAME = "documents.db";
    private static final int DATABASE_VERSION = 48;
    Context context;

    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;
    public String DBERROR = "";

    private documentDB(Context context) {

        try {

            DBSETUP dbHelper = new DBSETUP(context, DATABASE_NAME, DATABASE_VERSION, "db/documentsdb.xml");

            this.context = context;
            this.database = dbHelper.getWritableDatabase();

            database.execSQL("PRAGMA case_sensitive_like=OFF");
            database.execSQL("PRAGMA synchronous=NORMAL");


            // Checkpoint the WAL every 200 pages
            try (Cursor cp = database.rawQuery("PRAGMA wal_autocheckpoint=200", null)) {
                cp.moveToFirst();
            }

            // OPTIMIZATION: Set busy timeout to avoid immediate failure on locks
            setBusyTimeout(5000); // 5 seconds

            Log.d(TAG, "Database connection initialized: " + DATABASE_NAME);

        } catch (Exception e) {

            Log.e("SQLDB", e.getMessage());
        }
    }

    public void RestPagination() {

        // All four pagination fields are reset to 0 together. exportToCSV calls this first.
        TOTAL_RECORDS = TOTAL_PAGES = PAGE_NUM = PAGE_POS = 0;

    }

    /**
     * Get the database instance (reopens if needed)
     */
    private SQLiteDatabase getDb() {
        if (database == null || !database.isOpen()) {
            open();
        }

        return database;
    }

    /**
     * Builds the keyword filter for document searches
     */
    private String buildDocKeywordWhere(String keyword) {
        // Null or blank keywords add no filter. The result starts with " AND", so the caller's SQL
        // must already have a WHERE.
        if (keyword != null && !keyword.trim().isEmpty()) {
            String escaped = Utils.escapeSql(keyword);
            // Exact matches use the raw keyword through QuotedStr; only the fuzzy matches get the
            // escaped form.
            return " AND (T0.DocNo=" + Utils.QuotedStr(keyword)
                    + " OR T0.BaseRef=" + Utils.QuotedStr(keyword)
                    + " OR T0.Account=" + Utils.QuotedStr(keyword)
                    + " OR " + Utils.buildFuzzyFieldSearch("T0.Name", escaped)
                    + " OR " + Utils.buildFuzzyFieldSearch("T0.Details", escaped)
                    + " OR " + Utils.buildFuzzyFieldSearch("T0.Reference", escaped) + " ";
        }
        return "";
    }

    /**
     * Get singleton instance
     */
    public static synchronized documentDB getInstance(Context context) {



        if (instance == null) {

            // The application context is kept, so the singleton never holds on to an Activity.
            instance = new documentDB(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * OPTIMIZATION: Set busy timeout to avoid immediate failure on database locks
     */
    private void setBusyTimeout(int milliseconds) {

        try {

            // Use try-with-resources to ensure Cursor is closed
            try (Cursor cursor = database.rawQuery(
                    "PRAGMA busy_timeout = " + milliseconds, null)) {
                // Cursor is automatically closed at the end of this block
                cursor.moveToFirst();
            }

        } catch (Exception e) {
            Log.e(TAG, "Failed to set PRAGMA busy_timeout", e);
        }
    }

    private void execSQL(String sql) {
        // Null SQL is ignored, and errors are logged rather than thrown, so callers get no failure
        // signal.
        if (sql != null) {
            try {
                getDb().execSQL(sql);
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "execSQL Error: " + e.getMessage());
            }
        }
    }

    public SparseArray<String> exportToCSV(String table, int PAGE_SIZE) {

        SparseArray<String> csvData = new SparseArray<>();
        StringBuilder errors = new StringBuilder();

        int countFILES = 0;

        String fileName;
        File csvFile;

        String strSQL = "";
        strSQL += " FROM " + table + " T0 ";

        String orderBy = " ORDER BY T0.RECID ASC";

        String SQLQRY = " SELECT T0.* " + strSQL + orderBy;

        try {

            RestPagination();

            if (PAGE_SIZE > 0) {

                String sql = " SELECT COUNT(T0.RECID) AS 'TOT' " + strSQL;

                try (Cursor cursor = getDb().rawQuery(sql, null)) {

                    if (cursor.moveToFirst()) {

                        TOTAL_RECORDS = cursor.getInt(cursor.getColumnIndexOrThrow("TOT"));
                    }
                }

                // Example: 250 records with PAGE_SIZE 100 gives 3 pages, the last holding 50 rows.
                // With no records TOTAL_PAGES stays 0, so a single header-only file is written.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / PAGE_SIZE);

                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;

                // After RestPagination PAGE_NUM is 0, so (0 - 1) * PAGE_SIZE is negative; this
                // clamps it to the first page.
                if (PAGE_POS < 0) {

                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }

            }

            // A PAGE_SIZE of 0 or less skips the count, so the whole table goes into one
            // unnumbered file.
            if ((TOTAL_PAGES <= 0)) {

                fileName = table + "_" + GENESIS.CurrentProfile.S2SCODE + ".csv";
                csvFile = new File(GENESIS.EXPORTS_DIR, fileName);

                try {

                    if (!csvFile.exists()) {
                        csvFile.createNewFile();
                    }

                    try (FileWriter fileWriter = new FileWriter(csvFile);
                         BufferedWriter writer = new BufferedWriter(fileWriter)) {

                        try (Cursor cursor = getDb().rawQuery(SQLQRY, null)) {

                            // Write column headers
                            String[] columnNames = cursor.getColumnNames();
                            writer.write(TextUtils.join(",", columnNames));
                            writer.newLine();

                            // Write data rows
                            while (cursor.moveToNext()) {

                                List<String> rowData = new ArrayList<>();

                                for (int i = 0; i < columnNames.length; i++) {

                                    String value = cursor.getString(i);
                                    // Values are written unquoted, so commas inside a value become
                                    // spaces to keep the column count fixed. Null becomes an empty
                                    // field.
                                    rowData.add(value != null ? value.replace(",", " ") : "");
                                }

                                writer.write(TextUtils.join(",", rowData));
                                writer.newLine();
                            }

                        }

                        writer.flush();
                    }

                    countFILES++;

                } catch (Exception e) {

                    errors.append("[PAGE] ").append(e.getMessage());
                }

            } else {

                for (int i = 1; i <= TOTAL_PAGES; i++) {

                    fileName = table + "_" + GENESIS.CurrentProfile.S2SCODE + "_" + i + ".csv";
                    csvFile = new File(GENESIS.EXPORTS_DIR, fileName);

                    try {

                        if (!csvFile.exists()) {
                            csvFile.createNewFile();
                        }

                        try (FileWriter fileWriter = new FileWriter(csvFile);
                             BufferedWriter writer = new BufferedWriter(fileWriter)) {

                            // This local shadows the PAGE_POS field. Example: page 3 with
                            // PAGE_SIZE 100 gives "LIMIT 200, 100".
                            int PAGE_POS = (i - 1) * PAGE_SIZE;

                            String pageQuery = SQLQRY + " LIMIT " + PAGE_POS + ", " + PAGE_SIZE;

                            try (Cursor cursor = getDb().rawQuery(pageQuery, null)) {

                                // Write column headers
                                String[] columnNames = cursor.getColumnNames();
                                writer.write(TextUtils.join(",", columnNames));
                                writer.newLine();

                                // Write data rows
                                while (cursor.moveToNext()) {

                                    List<String> rowData = new ArrayList<>();

                                    for (int x = 0; x < columnNames.length; x++) {

                                        String value = cursor.getString(x);
                                        rowData.add(value != null ? value.replace(",", " ") : "");
                                    }

                                    writer.write(TextUtils.join(",", rowData));
                                    writer.newLine();
                                }

                            }

                            writer.flush();
                        }

                        countFILES++;

                    } catch (Exception e) {

                        // A failed page is recorded and the loop goes on, so the other pages are
                        // still written.
                        errors.append("[PAGE_").append(i).append("] ").append(e.getMessage());
                    }
                }

            }

            // Key 0 is the status: "0" when every file was written, "" when any file failed, and
            // "EX" when the export itself failed. Key 1 holds the message.
            if (errors.length() == 0) {

                csvData.put(0, "0");
                csvData.put(1, "Exported " + countFILES + " File" + (countFILES > 1 ? "s" : ""));

            } else {

                csvData.put(0, "");
                csvData.put(1, errors.toString());

            }

        } catch (Exception e) {

            csvData.put(0, "EX");
            csvData.put(1, e.getMessage());

        }

        return csvData;

    }

    public Cursor RunReport(String SQLCMD) {
        return getDb().rawQuery(SQLCMD, null);
    }

    public Cursor RunCrossReport(Context context, String attachDbName, String SQLCMD) {

        boolean isAttached = false;

        try {

            // Ensure primary database is open and not locked
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Get the path of the database to attach
            File dbFile = context.getDatabasePath(attachDbName);
            String dbPath = dbFile.getAbsolutePath();

            // Attach the database with an alias 'second_db'
            try {
                // The path is bound as an argument rather than joined into the SQL text.
                database.execSQL("ATTACH DATABASE ? AS second_db", new String[]{dbPath});
                isAttached = true;
            } catch (Exception e) {
                // Ignore if already attached ("database second_db is already in use")
                if (e.getMessage() != null && e.getMessage().contains("already in use")) {
                    // An existing attachment is treated as this call's own, so it is detached when
                    // this cursor closes.
                    isAttached = true;
                } else {
                    throw e;
                }
            }

            // Execute the query
            Cursor actualCursor = database.rawQuery(SQLCMD, null);

            // We will return a Cursor that detaches the database when it is closed.
            return new CursorWrapper(actualCursor) {
                // This guards against a second close() running DETACH again.
                private boolean detached = false;

                @Override
                public void close() {
                    try {
                        // The wrapped cursor is closed before detaching, because second_db stays
                        // in use while its statement is open.
                        super.close(); // Closes the wrapped cursor
                    } finally {
                        // Detach triggers only after the cursor is completely closed
                        detachSecondDb();
                    }
                }

                private void detachSecondDb() {
                    if (!detached) {
                        detached = true;
                        try {
                            if (database != null && database.isOpen()) {
                                database.execSQL("DETACH DATABASE second_db");
                            }
                        } catch (Exception e) {
                            android.util.Log.w("CrossDB", "Failed to detach second_db: " + e.getMessage(), e);
                        }
                    }
                }
            };

        } catch (Exception e) {
            // If an error occurs immediately, detach if it was attached
            if (isAttached) {
                try {
                    if (database != null && database.isOpen()) {
                        database.execSQL("DETACH DATABASE second_db");
                    }
                } catch (Exception detachEx) {
                    android.util.Log.w("CrossDB", "Failed to detach second_db after query error: " + detachEx.getMessage(), detachEx);
                }
            }
            Log.e("CrossDB", "Error: " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * This joins second_db.STKMaster and STKDEPT, so crossLinkFLID names the stock database that
     * RunCrossReport attaches. The inner join drops lines with no matching stock item.
     */
    public Cursor getDOCDetailsByDepartment(Context ctx, String crossLinkFLID, String CO, String BRANCH, String TRTYPE, String DOCNO, String DEPTCODE) {
        String sql = " SELECT T0.* " +
                "  , T1.DESCRIPTION1 AS STK_DESCRIPTION1 " +
                "  , T1.DESCRIPTION2 AS STK_DESCRIPTION2 " +
                "  , T1.DEPTCODE AS STK_DEPTCODE " +
                "  , T1.SUBDEPT AS STK_SUBDEPT " +
                "  , T2.Description AS DEPT_DESCRIPTION " +
                " FROM DOCDetails T0 " +
                " INNER JOIN second_db.STKMaster T1 " +
                " ON T1.CO = T0.CO " +
                " AND T1.BRANCH = T0.BRANCH " +
                " AND T1.STOCKCODE = T0.StockCode " +
                " AND T1.LINKCODE = T0.LinkCode " +
                " LEFT JOIN second_db.STKDEPT T2 " +
                " ON T2.CO = T1.CO " +
                " AND T2.DEPTCODE = T1.DEPTCODE " +
                " WHERE T0.CO = " + Utils.QuotedStr(CO) +
                " AND T0.BRANCH = " + Utils.QuotedStr(BRANCH) +
                " AND T0.TXTP = " + Utils.QuotedStr(TRTYPE) +
                " AND T0.DocNo = " + Utils.QuotedStr(DOCNO) +
                " AND T1.DEPTCODE = " + Utils.QuotedStr(DEPTCODE) +
                " ORDER BY T0.RECID ASC ";

        return RunCrossReport(ctx, crossLinkFLID, sql);
    }

}
