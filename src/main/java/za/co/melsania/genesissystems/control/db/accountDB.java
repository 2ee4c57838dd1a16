package za.co.melsania.genesissystems.control.db;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.SQLException;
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

/**
 * Singleton access to accounts.db. The public TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM and PAGE_POS
 * fields are shared state; exportToCSV overwrites them on every call, and RestPagination sets them
 * back to zero.
 */
public class accountDB {
    public int     TOTAL_RECORDS = 0,TOTAL_PAGES = 0,PAGE_NUM=0,PAGE_POS=0;
    public  String  DBERROR="";
    Context context;
    private static accountDB instance = null;
    private SQLiteDatabase database;

    private static final int 	DATABASE_VERSION   = 37;
    private static final String TAG                = "accountDB";
    private static final String DATABASE_NAME      = "accounts.db";




    // Private constructor
    private accountDB(Context context) {
        try {
            DBSETUP dbs =  new DBSETUP(  context	       ,
                    DATABASE_NAME      ,
                    DATABASE_VERSION   ,
                    "db/accountsdb.xml"
            );

            this.context  = context;

            database = dbs.getWritableDatabase();
            try (Cursor pragmaCur1 = database.rawQuery("PRAGMA journal_mode=WAL",
                    null)) {
                if (pragmaCur1.moveToFirst()) {
                }
            }

            database.execSQL("PRAGMA case_sensitive_like=OFF");
            database.execSQL("PRAGMA synchronous=NORMAL");

            // WAL checkpoints run automatically once the log reaches 200 pages. Like journal_mode,
            // this runs only when the cursor is moved.
            try (Cursor pragmaCur2 = database.rawQuery("PRAGMA wal_autocheckpoint=200",
                    null)) {
                if (pragmaCur2 != null && pragmaCur2.moveToFirst()) {}
            }
            // Waits up to 5000 ms on a locked database before failing, instead of failing at once.
            setBusyTimeout(5000);

            Log.d(TAG, "Database connection initialized: " + DATABASE_NAME);
        } catch (Exception e) {
            // Errors here are only logged, so database can stay null. getDb() and the per-method
            // open checks then call open().
            Log.e("SQLDB", e.getMessage());
        }
    }
    public void RestPagination()
    {
        TOTAL_RECORDS = 0;
        TOTAL_PAGES   = 0;
        PAGE_NUM      = 0;
        PAGE_POS      = 0;
    }
    private SQLiteDatabase getDb() {
        if (database == null || !database.isOpen()) {
            open(); // Re-open the DB if needed
        }
        return database;
    }



    /**
     * Each whitespace-separated word adds its own AND group, so every word must match some field.
     * "acme 082" gives two groups. Account matches by prefix only; the other fields go through
     * buildFuzzyFieldSearch. A null or blank keyword returns "", and any result starts with "
     * AND", so the caller must already have a WHERE condition.
     */
    private String buildDEBKeywordWhere(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return "";

        String[] words = keyword.trim().split("\\s+");
        StringBuilder where = new StringBuilder();

        for (String word : words) {
            String w = Utils.escapeSql(word);

            where.append(" AND (")
                    .append("T0.Account LIKE '").append(w).append("%' OR ")
                    .append(Utils.buildFuzzyFieldSearch("T0.Name", w)).append(" OR ")
                    .append(Utils.buildFuzzyFieldSearch("T0.TradeName", w)).append(" OR ")
                    .append(Utils.buildFuzzyFieldSearch("T0.AltCode", w)).append(" OR ")
                    .append(Utils.buildFuzzyFieldSearch("T0.CellPhone", w)).append(" OR ")
                    .append(Utils.buildFuzzyFieldSearch("T0.Telephone", w))
                    .append(")");
        }

        return where.toString();
    }
    /**
     * Same rules as buildDEBKeywordWhere, over fewer columns.
     */
    private String buildCRDKeywordWhere(String keyword) {
        if (keyword == null || keyword.trim().isEmpty()) return "";

        String[] words = keyword.trim().split("\\s+");
        StringBuilder where = new StringBuilder();

        for (String word : words) {
            String w = Utils.escapeSql(word);

            where.append(" AND (")
                    .append("T0.Account LIKE '").append(w).append("%' OR ")
                    .append(Utils.buildFuzzyFieldSearch("T0.Name", w)).append(" OR ")
                    .append(Utils.buildFuzzyFieldSearch("T0.CellPhone", w)).append(" OR ")
                    .append(Utils.buildFuzzyFieldSearch("T0.Telephone", w))
                    .append(")");
        }

        return where.toString();
    }
    private String buildDEBContactKeywordWhere(String keyword) {
        return Utils.buildFuzzyKeywordBlock(
                keyword,
                "T0.Name",
                "T0.Surname",
                "T0.Email",
                "T0.CellPhone",
                "T0.TelPhone"
        );
    }

    private String buildDEBAddressKeywordWhere(String keyword) {
        return Utils.buildFuzzyKeywordBlock(
                keyword,
                "T0.Company",
                "T0.FirstName",
                "T0.Surname",
                "T0.Description",
                "T0.Address1",
                "T0.Address2",
                "T0.CellPhone",
                "T0.Telephone",
                "T0.PostCode"
        );
    }
    private String buildCRDContactKeywordWhere(String keyword) {
        return Utils.buildFuzzyKeywordBlock(
                keyword,
                "T0.ContactName",
                "T0.Email",
                "T0.CellPhone"
        );
    }
    public static synchronized accountDB getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, so the singleton does not hold on to an Activity.
            // synchronized makes sure only one instance is ever created.
            instance = new accountDB(context.getApplicationContext());
        }
        return instance;
    }

    private void setBusyTimeout(int ms) {
        try {
            try (Cursor c = database.rawQuery("PRAGMA busy_timeout = " + ms, null)) {
                c.moveToFirst();
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to set PRAGMA busy_timeout", e);
        }
    }




    /**
     * A null statement is ignored. Errors are logged, not thrown, so callers cannot tell whether
     * the statement succeeded.
     */
    private void execSQL(String SQL)
    {
        try {
            if(SQL==null)
                return;
            getDb().execSQL(SQL);
        }catch (Exception e) {
            Log.e("GENESIS-SYSTEMS","execSQL Error: " + e.getMessage());
        }
    }



    /**
     * Result key 0 holds "0" on success, "" when some files failed, and "EX" when the whole export
     * failed. Key 1 holds the message. With iPageSize <= 0, the whole table goes to one file.
     */
    public SparseArray<String> exportToCSV(String tblspArray, int iPageSize) {
        SparseArray<String> Result = new SparseArray<>();
        String errorMsg  ="";
        String pageErrorMsg  ="";
        File csvFile;
        int s_recCount = 0; // Number of files exported

        String sql_select_str = "",sql_from_str = "";

        try {
            // SELECT -------------------------------------------------------------------------------------------------------

            RestPagination();

            sql_from_str   = " FROM "+tblspArray+" T0 ";
            sql_select_str = " SELECT T0.* "+sql_from_str+" ORDER BY T0.RECID ASC";

            if(iPageSize>0) {

                // ROW COUNT
                String sql_str = " SELECT COUNT(T0.RECID) AS 'TOT' " + sql_from_str;

                try (Cursor C0 = getDb().rawQuery(sql_str, null)) {
                    if (C0.moveToFirst()) {
                        TOTAL_RECORDS = C0.getInt(C0.getColumnIndexOrThrow("TOT"));
                    }
                }

                //GET PAGINATION DETAILS
                TOTAL_PAGES = (int) Math.ceil((double)TOTAL_RECORDS / iPageSize);

                // PAGE_NUM is 0 after RestPagination, so PAGE_POS starts at -iPageSize and is then
                // reset to page 1, offset 0.
                PAGE_POS = (PAGE_NUM - 1) * iPageSize; // This calculates the offset for the current page

                if(PAGE_POS<0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }

            }

            StringBuilder dbStatus = new StringBuilder();

            // -*-*-*-*-*- WITHOUT PAGINATION -*-*-*-*-*-
            if (TOTAL_PAGES <= 0) {

                String csvname = tblspArray+"_"+GENESIS.CurrentProfile.S2SCODE+".csv";
                try {
                    csvFile = new File(GENESIS.EXPORTS_DIR, csvname);
                    if (!csvFile.exists()) csvFile.createNewFile();

					// FileWriter without append replaces any earlier contents of the file.
					try (FileWriter csvWriter = new FileWriter(csvFile);
						 BufferedWriter dbFile = new BufferedWriter(csvWriter);
						 Cursor curCSV = getDb().rawQuery(sql_select_str, null)) {
						int columnCount = curCSV.getColumnNames().length;
						dbFile.write(TextUtils.join(",", curCSV.getColumnNames()));
						dbFile.newLine();

						while (curCSV.moveToNext()) {
							List<String> fields = new ArrayList<>(); // Create a fresh list for each row
							for (int i = 0; i < columnCount; i++) {
								String fieldValue = curCSV.getString(i);
								// Replace any commas (CSV delimiters) with spaces
								if (fieldValue != null) {
									// Commas become spaces so each row keeps the header's column
									// count. Values are not quoted.
									fields.add(fieldValue.replace(",", " "));
								} else {
									fields.add(""); // Handle null values
								}
							}

							dbFile.write(TextUtils.join(",", fields));
							dbFile.newLine();
						}
						dbFile.flush();
					}
                    // s_recCount counts files written, not rows.
                    s_recCount = 1;

                } catch (Exception e) {
                    // The failure is recorded in dbStatus, which makes the overall result ""
                    // instead of "0".
                    pageErrorMsg =  "[PAGE]";
                    pageErrorMsg += " " +e.getMessage();
                    dbStatus.append(pageErrorMsg);
                }

            } else {
                // -*-*-*-*-*- WITH PAGINATION -*-*-*-*-*-

            for (int pg = 1; pg <= TOTAL_PAGES; pg++) {
                    // Page files are numbered from 1: <table>_<S2SCODE>_1.csv, _2.csv, and so on.
                    String csvname = tblspArray+"_"+GENESIS.CurrentProfile.S2SCODE+"_" + pg + ".csv";
                    try {
                        csvFile = new File(GENESIS.EXPORTS_DIR, csvname);
                        if (!csvFile.exists()) csvFile.createNewFile();
						try (FileWriter csvWriter = new FileWriter(csvFile);
							 BufferedWriter dbFile = new BufferedWriter(csvWriter)) {
							// This value is the row offset, used in SQLite's "LIMIT offset, count"
							// form. Page 3 with size 1000 gives LIMIT 2000, 1000. Ordering by
							// RECID keeps the pages from overlapping.
							int limit = (pg - 1) * iPageSize;
							String paginatedQuery = sql_select_str + " LIMIT " + limit + ", " + iPageSize;
							try (Cursor curCSV = getDb().rawQuery(paginatedQuery, null)) {
								int columnCount = curCSV.getColumnNames().length;
								dbFile.write(TextUtils.join(",", curCSV.getColumnNames()));
								dbFile.newLine();
								while (curCSV.moveToNext()) {
									List<String> fields = new ArrayList<>(); // Create a fresh list for each row
									for (int i = 0; i < columnCount; i++) {
												String fieldValue = curCSV.getString(i);
												// Replace any commas (CSV delimiters) with spaces
												if (fieldValue != null) {
													fields.add(fieldValue.replace(",", " "));
												} else {
													fields.add(""); // Handle null values
												}
									}
									dbFile.write(TextUtils.join(",", fields));
									dbFile.newLine();
								}
							}
							dbFile.flush();
						}
                        // A failing page is skipped and the loop goes on with the next page.
                        s_recCount = s_recCount + 1;

                    } catch (Exception e) {
                        pageErrorMsg =  "[PAGE_"+pg+ "]";
                        pageErrorMsg += " " +e.getMessage();
                        dbStatus.append(pageErrorMsg);
                    }
                }
            }

            if(dbStatus.length() == 0) {

                Result.put(0,"0");
                // Example message: "Exported 3 Files"; a single file gives "Exported 1 File".
                Result.put(1,"Exported "+s_recCount+" File"+(s_recCount>1?"s":""));

            }  else {
                Result.put(0,"");
                Result.put(1, dbStatus.toString());

            }
        }  catch (Exception e) {
            errorMsg = e.getMessage();

            Result.put(0,"EX");
            Result.put(1,errorMsg);
        }



        return Result;
    }
	
    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor RunReport(String aq_str) {
        SQLiteDatabase db = getDb();
        return db.rawQuery(aq_str, null);
    }
    /**
     * Attaches sourceDbName as second_db for the query. Closing the returned cursor detaches it
     * again, so the caller must close it. Returns null on any error.
     */
    public Cursor RunCrossReport(Context context, String sourceDbName, String attachQuery) {
        boolean attached = false;

        try {
            // Ensure the primary database is open
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Resolve the absolute path to the source database
            File sourceDbFile = context.getDatabasePath(sourceDbName);
            String sourceDbPath = sourceDbFile.getAbsolutePath();

            // Attach the source database
            String attachSql = "ATTACH DATABASE ? AS second_db";
            try {
                // The path is bound as a parameter instead of being joined into the SQL.
                database.execSQL(attachSql, new Object[]{sourceDbPath});
            } catch (Exception ex) {
                // If already attached, ignore error and continue
                if (ex.getMessage() == null || !ex.getMessage().contains("already in use")) {
                    throw ex;
                }
            }
            // This is also set when second_db was already attached, so closing the cursor or an
            // error detaches that earlier attachment too.
            attached = true;

            // Execute the query
            Cursor cursor = database.rawQuery(attachQuery, null);

            // Wrap the cursor so it detaches when closed
            return new CursorWrapper(cursor) {
                // Makes DETACH run at most once, even if close() is called more than once.
                private boolean detached = false;

                @Override
                public void close() {
                    try {
                        // The cursor is closed first, so its statement no longer uses second_db
                        // when DETACH runs.
                        super.close();
                    } finally {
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
                            Log.w("CrossDB", "Failed to detach second_db: " + e.getMessage(), e);
                        }
                    }
                }
            };

        } catch (Exception e) {
            // If an error occurs, try to detach if we attached
            if (attached) {
                try {
                    if (database != null && database.isOpen()) {
                        database.execSQL("DETACH DATABASE second_db");
                    }
                } catch (Exception ex) {
                    Log.w("CrossDB", "Failed to detach second_db after query error: " + ex.getMessage(), ex);
                }
            }
            Log.e("CrossDB", "Error: " + e.getMessage(), e);
            return null;
        }
    }


	 
	 
    //-------------------------------------------------------ACCOUNT MASTER ACCT-------------------------------------------------------------//
    public void deleteDEBMaster()
    {
        // A null where clause deletes every row in DEBMaster.
        String    TableName="DEBMaster";
        try {

            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            String where = null;
            database.delete(TableName,where,null);
        }catch(Exception e){
            e.fillInStackTrace();
            Log.e(TAG, "deleteDEBMaster failed", e);
        }
    }
    public void deleteDEBMaster(int RECID)
    {
        String    TableName="DEBMaster";
        try {

            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            String where = "RECID='"+RECID+"'";
            database.delete(TableName,where,null);
        }catch(Exception e){
            e.fillInStackTrace();
            Log.e(TAG, "deleteDEBMaster failed", e);
        }
    }

    public boolean deleteDEBMaster(String CO,String Account)
    {
        String    TableName="DEBMaster";
        try {

            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // Returns true even when no row matched; false means an exception was thrown.
            String where = "CO=? AND Account=?";
            database.delete(TableName,where,new String[]{CO, Account});
            return true;
        }catch(Exception e){
            e.fillInStackTrace();
            Log.e(TAG, "deleteDEBMaster failed", e);
            return false;
        }
    }
    /**
     * For each Account under CO, keeps the row with the highest RECID and deletes the rest.
     * Example: RECIDs 4, 9 and 12 for one account means 4 and 9 are deleted.
     */
    public void deleteDEBMaster_Duplicates(String CO) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String deleteSql = "DELETE FROM DEBMaster WHERE CO=? AND Account=? AND RECID<>?";
            List<String[]> deleteArgs = new ArrayList<>();
            String whereClause;

            /// NOT DISTINCT
            whereClause = " WHERE  T0.CO=?  ";
            String sql_duplicate_str = " SELECT T0.CO,T0.Account,  COUNT(1) AS [TOT],MAX(T0.[RECID]) AS [LAST_ID] " +
                                                 "   FROM DEBMaster T0  " + whereClause +
                                                " GROUP BY T0.CO ,T0.Account   " +
                                                "HAVING COUNT(1)>1 ";

            try (Cursor duplicateCursor = database.rawQuery(sql_duplicate_str, new String[]{CO})) {
                // On an empty result, isAfterLast() is true right away and the loop is skipped.
                duplicateCursor.moveToFirst();

                while (!duplicateCursor.isAfterLast()) {
                    String account = Utils.getCursorString(duplicateCursor, "Account");
                    int lastUnitId = Utils.getCursorINT(duplicateCursor, "LAST_ID");

                    deleteArgs.add(new String[]{CO, account, String.valueOf(lastUnitId)});
                    duplicateCursor.moveToNext();
                }
            }

            // Deletes run only after the cursor is closed, inside one transaction. A failed delete
            // is logged and the rest still commit.
            database.beginTransaction();
            try {
                for (String[] args : deleteArgs) {
                    try {
                        database.execSQL(deleteSql, args);
                    } catch (SQLException e) {
                        e.fillInStackTrace();
                        Log.e(TAG, "deleteDEBMaster_Duplicates failed", e);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }

        } catch (Exception e) {
            Log.e("SQLDB", e.getMessage());
        }
    }
    /**
     * True when at least one DEBMaster row has this CO and Account. An error also returns false.
     */
    public boolean checkDEBMasterNo(String co,String Account)
    {

        boolean blnReturn = false;
        try {
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            try (Cursor curr_accno = database.query(
                    "DEBMaster",
                    new String[]{"RECID"},
                    "CO=? AND Account=?",
                    new String[]{co, Account}, null, null, null)) {
                blnReturn = curr_accno.moveToFirst();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBMasterNo failed", e);
        }
        return blnReturn;
    }



}
