/*
 * Stores and looks up two kinds of records in a local SQLite database: text snippets in NewsTexts,
 * keyed by category, type and language, and AITask rows that map a request and intent to a task
 * string. One instance per process is reached through getInstance, and every public method works
 * on the single connection opened in the constructor. Each method catches its own exceptions and
 * returns false, an empty string or an empty list, so callers never see SQL errors.
 * searchNewsTexts also leaves paging results in the public counters, which callers read after the
 * search and clear with RestPagination.
 */
package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AITask;

/**
 * A database function class that communicates with the AI agent database
 */
public class agentDB {

    /**
     * Holds the only instance, created on the first getInstance call and kept for the life of the
     * process.
     */
    private static agentDB instance;

    private static final String DATABASE_NAME = "ai_agent.db";
    private static final int DATABASE_VERSION = 7;

    private static final String TAG = "agentDB";

    /**
     * The one connection shared by all methods. It stays null if the constructor's setup throws,
     * and every later call then fails inside its own try block.
     */
    private SQLiteDatabase database;
    Context context;
    /**
     * Written by searchNewsTexts when rows_per_page is positive and read by callers after the
     * search. Because the instance is shared, a search from one caller overwrites the values
     * another caller reads.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;
    public String DBERROR = "";


    /**
     * Private so that getInstance is the only way to build the object. Any failure during setup is
     * logged and swallowed, which can leave database null.
     */
    private agentDB(Context context) {
        try {

            // DBSETUP is given the file name, the schema version and the path "db/agentdb.xml";
            // the writable database it returns becomes the shared connection.
            DBSETUP dbHelper = new DBSETUP(context, DATABASE_NAME, DATABASE_VERSION, "db/agentdb.xml");
            this.context = context;
            this.database = dbHelper.getWritableDatabase();
            // Performance settings
            database.execSQL("PRAGMA case_sensitive_like=OFF");
            database.execSQL("PRAGMA synchronous=NORMAL");
            try (Cursor cursor = database.rawQuery("PRAGMA wal_autocheckpoint=200", null)) {
                cursor.moveToFirst();
            }

            // A busy timeout makes SQLite wait up to this many milliseconds for another
            // connection's lock before it fails with a busy error.
            setBusyTimeout(5000);  // Wait up to 5 seconds for locks

            Log.d(TAG, "Database connection initialized: " + DATABASE_NAME);
        } catch (Exception ex) {
            Log.e("SQLDB", ex.getMessage());
        }

    }

    /**
     * Sets all four paging counters back to zero. DBERROR is left as it is.
     */
    public void RestPagination() {
        TOTAL_RECORDS = 0;
        TOTAL_PAGES = 0;
        PAGE_NUM = 0;
        PAGE_POS = 0;
    }
    private SQLiteDatabase getDb() {
        if (database == null || !database.isOpen()) {
            open();
        }
        return database;
    }


    /**
     * Synchronized so that two threads calling at the same time cannot build two connections. Only
     * the application context is kept, so the singleton holds no reference to a short-lived
     * Activity or Service.
     */
    public static synchronized agentDB getInstance(Context context) {
        if (instance == null) {
            instance = new agentDB(context.getApplicationContext());
        }
        return instance;
    }

    public void open() {
    }

    private void setBusyTimeout(int timeoutMillis) {
        try (Cursor cursor = database.rawQuery("PRAGMA busy_timeout = " + timeoutMillis, null)) {
            cursor.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "Failed to set PRAGMA busy_timeout", e);
        }
    }

    public void close() {
    }

    /**
     * A null statement is skipped without error, and SQL errors are logged instead of thrown.
     */
    private void execSQL(String SQL) {
        try {
            if (SQL != null) {
                if ((database == null) || ((!database.isOpen()) || (database.isDbLockedByCurrentThread()))) {
                    open();
                }
                database.execSQL(SQL);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(TAG, "execSQL failed", e);
        }
    }

    /**
     * Deletes every row in NewsTexts without any condition.
     */
    public void clearNewsTexts() {
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }

            database.delete("NewsTexts", null, null);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "clearNewsTexts failed", ex);
        }

    }

    /**
     * Removes the rows that match both the category and the type, across all languages.
     */
    public boolean clearNewsTexts(String CATEGORY, String TYPE) {
        boolean status = false;
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            // The flag is set before the delete runs, so a delete that matches no rows still
            // returns true. The method returns false only when an exception is thrown.
            status = true;
            database.delete("NewsTexts", "CATEGORY=?  AND TYPE=?  ", new String[]{CATEGORY, TYPE});

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "clearNewsTexts failed", ex);
            status = false;
        }
        return status;
    }

    /**
     * RECID is an int, so the quoted value in the clause is only ever digits. An id that matches
     * nothing deletes nothing.
     */
    public void deleteNewsText(int RECID) {
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            database.delete("NewsTexts", "RECID='" + RECID + "' ", null);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "deleteNewsText failed", ex);
        }

    }

    /**
     * Returns true when at least one row matches all four columns exactly, including the whole
     * BODY text. It also returns false if the query throws.
     */
    public boolean checkNewsText(String CATEGORY, String TYPE, String LANG, String BODY) {
        boolean status = false;
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            Cursor cursor = database.query("NewsTexts", new String[]{"RECID"}, "CATEGORY=?  AND TYPE=? AND LANGUAGE=?  AND BODY=?  ", new String[]{CATEGORY, TYPE, LANG, BODY}, null, null, null);
            status = cursor.moveToFirst();
            cursor.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "checkNewsText failed", ex);
        }
        return status;
    }


    /**
     * Inserts one row stamped with the current time from GENESIS.DTO. No duplicate check is made
     * here; updateNewsText is the path that checks first.
     */
    public boolean createNewsTexts(String CATEGORY, String TYPE, String LANG, String BODY) {
        long id;
        boolean status = false;
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }

            // Create a new map of values, where column names are the keys
            ContentValues initialValues = new ContentValues();
            initialValues.put("CATEGORY", CATEGORY);
            initialValues.put("TYPE", TYPE);
            initialValues.put("LANGUAGE", LANG);
            initialValues.put("BODY", BODY);
            initialValues.put("DTO", GENESIS.DTO.format(new Date()));

            // Android's insert returns the new row id, or -1 when the insert fails, so -1 gives
            // false.
            id = database.insert("NewsTexts", null, initialValues);
            status = (id > 0);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "createNewsTexts failed", ex);
            status = false;
        }
        return status;
    }

    /**
     * Behaves as an upsert keyed on all four values. If a matching row exists, its DTO stamp is
     * refreshed; otherwise a new row is inserted.
     */
    public boolean updateNewsText(String CATEGORY, String TYPE, String LANG, String BODY) {
        boolean status = false;
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            // If checkNewsText throws, it reports false, and the method then falls through to
            // inserting a new row.
            if (checkNewsText(CATEGORY, TYPE, LANG, BODY)) {
                ContentValues cv = new ContentValues();

                cv.put("CATEGORY", CATEGORY);
                cv.put("TYPE", TYPE);
                cv.put("LANGUAGE", LANG);
                cv.put("BODY", BODY);
                cv.put("DTO", GENESIS.DTO.format(new Date()));

                // The WHERE clause matches on the same four values that are written back, so the
                // only column that changes is DTO. Every duplicate row that matches is stamped at
                // once.
                long ret = database.update("NewsTexts", cv, "CATEGORY=?  AND TYPE=? AND LANGUAGE=?  AND BODY=?  ", new String[]{CATEGORY, TYPE, LANG, BODY});
                status = (ret > 0);
            } else {
                return createNewsTexts(CATEGORY, TYPE, LANG, BODY);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "updateNewsText failed", ex);
            status = false;
        }
        return status;
    }


    /**
     * Returns BODY texts, newest DTO first. TYPE, CATEGORY and LANG each narrow the result only
     * when they are non-empty, and passing null for any of them ends in the catch block with an
     * empty list. A rows_per_page of zero or less returns every match, leaves the totals at zero
     * and sets PAGE_NUM to page_no unchanged.
     */
    public List<String> searchNewsTexts(String CATEGORY, String TYPE, String LANG, String KEYWORD, int page_no, int rows_per_page) {
        List<String> ret = new ArrayList<>();
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            //Pagination
            TOTAL_PAGES = 0;
            // The counters are reset before querying, so a failed search leaves zeros and not the
            // figures from an earlier search.
            PAGE_NUM = page_no;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder sqlStmt = new StringBuilder();
            StringBuilder fromb = new StringBuilder();
            StringBuilder where = new StringBuilder();

            fromb.append(" FROM NewsTexts T0  ");
            where.append(" WHERE 1=1 ");

            // Filter values are pasted into the SQL text through Utils.QuotedStr and are not bound
            // as parameters. The keyword block is appended to the same where builder.
            if (!TYPE.isEmpty())
                where.append(" AND T0.TYPE =").append(Utils.QuotedStr(TYPE));

            if (!CATEGORY.isEmpty())
                where.append(" AND T0.CATEGORY =").append(Utils.QuotedStr(CATEGORY));

            if (!LANG.isEmpty())
                where.append(" AND T0.LANGUAGE =").append(Utils.QuotedStr(LANG));

            where.append(Utils.buildFuzzyKeywordBlock(KEYWORD, "T0.BODY")); //extends KEYWORD select

            //SELECT ALL
            sqlStmt.append(" SELECT T0.BODY ");
            // The count query below reuses fromb and where, so the total is always counted under
            // the same filters as the rows it pages.
            sqlStmt.append(fromb).append(where);

            sqlStmt.append(" ORDER BY T0.DTO DESC ");

            //PRE QUERY stats
            if (rows_per_page > 0) {
                // Counts the matching rows without any limit so the number of pages can be worked
                // out. For example, 45 matches at 10 rows per page gives TOTAL_RECORDS 45 and
                // TOTAL_PAGES 5.
                String statsQ = " SELECT COUNT(T0.RECID) AS 'TOT'  " + fromb + where;
                Cursor stat_cursor = database.rawQuery(statsQ, null);

                stat_cursor.moveToFirst();
                if (!stat_cursor.isAfterLast())
                    TOTAL_RECORDS = Utils.getCursorINT(stat_cursor, "TOT");

                stat_cursor.close();

                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / rows_per_page);

                // A zero-based offset. Page 3 at 10 rows gives 20, and page 0 gives -10, which the
                // check below treats as page 1. A page past the last one is not clamped and simply
                // returns an empty list.
                PAGE_POS = (PAGE_NUM - 1) * rows_per_page;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            // Set LIMIT
            if (rows_per_page > 0) {
                // This recomputes the offset from PAGE_NUM after the clamp and does not use
                // PAGE_POS. Page 3 at 10 rows gives LIMIT 20,10, and page 0 gives LIMIT 0,10.
                sqlStmt.append(" LIMIT ").append((PAGE_NUM - 1) * rows_per_page).append(",").append(rows_per_page);
            }


            // moveToFirst on an empty result leaves the cursor after the last row, so the loop
            // does not run and the list stays empty.
            Cursor cursor = database.rawQuery(sqlStmt.toString(), null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ret.add(Utils.getCursorString(cursor, "BODY"));
                cursor.moveToNext();
            }

            cursor.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "searchNewsTexts failed", ex);

        }

        return ret;
    }

    /**
     * Returns the body of one matching row picked at random, or an empty string when none match or
     * the query fails. All three filters are bound parameters and are always applied.
     */
    public String getRandomNewsText(String CATEGORY, String TYPE, String LANG) {
        String result = "";
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            StringBuilder sqlStmt = new StringBuilder();

            // Set stmt
            sqlStmt.append("SELECT BODY FROM NewsTexts");
            sqlStmt.append(" WHERE CATEGORY=? ");
            sqlStmt.append(" AND TYPE=?");
            sqlStmt.append(" AND LANGUAGE=? ");

            // RANDOM() gives each call an independent pick, so repeated calls may return the same
            // text.
            sqlStmt.append(" ORDER BY RANDOM() LIMIT 1");

            Cursor cursor = database.rawQuery(sqlStmt.toString(), new String[]{CATEGORY, TYPE, LANG});
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                result = Utils.getCursorString(cursor, "BODY");
                cursor.moveToNext();
            }

            cursor.close();

        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[getRandomNewsText]::" + String.valueOf(ex.getMessage()));
            ex.fillInStackTrace();
        }
        return result;
    }

    /**
     * Deletes every row in AITask without any condition.
     */
    public void clearAITasks() {
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }

            database.delete("AITask", null, null);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "clearAITasks failed", ex);
        }

    }

    /**
     * As in clearNewsTexts, the result is true whenever no exception is thrown, even if no rows
     * matched.
     */
    public boolean clearAITasks(String REQUEST, String INTENT) {
        boolean status = false;
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            status = true;
            database.delete("AITask", "REQUEST=?  AND INTENT=?  ", new String[]{REQUEST, INTENT});

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "clearAITasks failed", ex);
            status = false;
        }
        return status;
    }

    /**
     * Deletes by RECID alone. The int id cannot carry anything other than digits into the clause.
     */
    public void deleteAITask(int RECID) {
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            database.delete("AITask", "RECID='" + RECID + "' ", null);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "deleteAITask failed", ex);
        }

    }

    /**
     * Existence test on the REQUEST, INTENT and TASK fields of the given row. A null row throws
     * inside the try block and gives false.
     */
    public boolean checkAITask(AITask row) {
        boolean status = false;
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            Cursor cursor = database.query("AITask", new String[]{"RECID"}, "REQUEST=?  AND INTENT=? AND TASK=? ", new String[]{row.REQUEST, row.INTENT, row.TASK}, null, null, null);
            status = cursor.moveToFirst();
            cursor.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "checkAITask failed", ex);
        }
        return status;
    }


    /**
     * Inserts the row's three fields with a fresh DTO stamp. It does not check for duplicates, so
     * calling it twice stores two identical rows.
     */
    public boolean createAITask(AITask row) {
        long id;
        boolean status = false;
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }

            // Create a new map of values, where column names are the keys
            ContentValues initialValues = new ContentValues();
            initialValues.put("REQUEST", row.REQUEST);
            initialValues.put("INTENT", row.INTENT);
            initialValues.put("TASK", row.TASK);
            initialValues.put("DTO", GENESIS.DTO.format(new Date()));

            id = database.insert("AITask", null, initialValues);
            status = (id > 0);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "createAITask failed", ex);
            status = false;
        }
        return status;
    }

    /**
     * Upsert keyed on all three fields. A match only gets its DTO refreshed, and no match leads to
     * an insert through createAITask, whose result is returned directly.
     */
    public boolean updateAITask(AITask row) {
        boolean status = false;
        try {
            if ((database == null)
                    || ((!database.isOpen())
                    || (database.isDbLockedByCurrentThread()))) {
                open();
            }
            if (checkAITask(row)) {
                ContentValues cv = new ContentValues();

                cv.put("REQUEST", row.REQUEST);
                cv.put("INTENT", row.INTENT);
                cv.put("TASK", row.TASK);
                cv.put("DTO", GENESIS.DTO.format(new Date()));

                // Matches on the same values it writes, so every duplicate of the row is
                // re-stamped in a single update.
                long ret = database.update("AITask", cv, "REQUEST=?  AND INTENT=? AND TASK=? ", new String[]{row.REQUEST, row.INTENT, row.TASK});
                status = (ret > 0);
            } else {
                return createAITask(row);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e(TAG, "updateAITask failed", ex);
            status = false;
        }
        return status;
    }

    /**
     * Returns a random TASK for the request and intent pair, or an empty string when nothing
     * matches. Only an exception causes another attempt; an empty result ends the loop at once.
     */
    public String getAITask(String REQUEST, String INTENT) {
        String result = "";
        boolean retry = true;
        int retries = 0;

        // Retry on failure, giving up after the fourth attempt
        while (retry) {
            retry = true;
            retries++;
            try {
                if ((database == null)
                        || ((!database.isOpen())
                        || (database.isDbLockedByCurrentThread()))) {
                    open();
                }
                StringBuilder sqlStmt = new StringBuilder();

                sqlStmt.append("SELECT TASK FROM AITask");
                sqlStmt.append(" WHERE REQUEST=? ");
                sqlStmt.append(" AND INTENT=? ");


                sqlStmt.append(" ORDER BY RANDOM() LIMIT 1");

                Cursor cursor = database.rawQuery(sqlStmt.toString(), new String[]{REQUEST, INTENT});

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result = Utils.getCursorString(cursor, "TASK");
                    cursor.moveToNext();
                }
                cursor.close();

                retry = false;

            } catch (Exception ex) {
                // retries is counted before each attempt, so this branch is reached on the fourth
                // failure. Attempts one to three are logged and repeated at once with no delay,
                // which makes at most four attempts before an empty string is returned.
                if (retries > 3) {
                    Log.e("SQL LITE ER", "[getSysUser]::" + String.valueOf(ex.getMessage()));
                    retry = false;
                } else {
                    Log.i("SQL LITE", "[getSysUser]::TRY:" + retries);
                }

                ex.fillInStackTrace();
            }

        }
        return result;
    }

    /**
     * Same lookup as the two-argument form, but it matches REQUEST alone, so a task may come from
     * any intent filed under that request.
     */
    public String getAITask(String REQUEST) {
        String result = "";
        boolean retry = true;
        int retries = 0;

        // Retry on failure, giving up after the fourth attempt
        while (retry) {
            retry = true;
            retries++;
            try {
                if ((database == null)
                        || ((!database.isOpen())
                        || (database.isDbLockedByCurrentThread()))) {
                    open();
                }
                StringBuilder sqlStmt = new StringBuilder();

                sqlStmt.append("SELECT TASK FROM AITask");
                sqlStmt.append(" WHERE REQUEST=?");


                sqlStmt.append(" ORDER BY RANDOM() LIMIT 1");

                Cursor cursor = database.rawQuery(sqlStmt.toString(), new String[]{REQUEST});

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    result = Utils.getCursorString(cursor, "TASK");
                    cursor.moveToNext();
                }
                cursor.close();

                retry = false;

            } catch (Exception ex) {
                // Uses the same rule as the other overload: the fourth consecutive failure stops
                // the loop, and the empty result is returned.
                if (retries > 3) {
                    Log.e("SQL LITE ER", "[getSysUser]::" + String.valueOf(ex.getMessage()));
                    retry = false;
                } else {
                    Log.i("SQL LITE", "[getSysUser]::TRY:" + retries);
                }

                ex.fillInStackTrace();
            }

        }
        return result;
    }


}
