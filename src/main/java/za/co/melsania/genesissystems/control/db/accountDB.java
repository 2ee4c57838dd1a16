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
import android.content.ContentValues;
import android.os.Build;
import java.lang.reflect.Array;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDMasterSum;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMasterSum;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.DEBMstAltReps;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.POSVIPProgressSub;
import za.co.melsania.genesissystems.model.VIPCategory;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPMemberSum;
import za.co.melsania.genesissystems.model.VIPTxan;

/**
 * Singleton access to accounts.db. The public TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM and PAGE_POS
 * fields are shared state; exportToCSV overwrites them on every call, and RestPagination sets them
 * back to zero.
 */
@SuppressWarnings("ALL")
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

    /**
     * Database class to access account related data such as the Debtor Master.
     */

    //Debtor Master Methods....

    /**
     * Verify whether a debtors master record exists or not.
     *
     * @param debMaster object to verify.
     */
    public boolean checkDEBMaster(DEBMaster debMaster) {
        // The method stays false for a null argument, no match, or any exception, so callers
        // cannot tell a failure from an absent record.
        boolean dataFound = false;

        try {
            // open() is called before any query when there is no database, when it is closed, or
            // when the current thread holds its lock. Otherwise the existing handle is reused.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // A null argument returns false without touching the table, the same answer as "not
            // found".
            if (debMaster != null) {
                // The record is identified by CO plus Account only. Both values are passed through
                // Utils.escapeSql because they are concatenated into the clause rather than bound
                // as arguments.
                String whereClause = "CO='"
                        + Utils.escapeSql(debMaster.CO) + "' AND "
                        + "Account='" + Utils.escapeSql(debMaster.Account) + "' ";
                // Only RECID is fetched because the caller needs existence, not the row.
                // try-with-resources closes the cursor even when moveToFirst throws.
                try (Cursor cursor = database.query(
                        "DEBMaster", new String[] {"RECID"}, whereClause, null, null, null, null)) {
                    // Any matching row counts, so duplicate keys still report true.
                    if (cursor.moveToFirst()) {
                        dataFound = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            // The failure is logged and then swallowed, so the caller only sees the false return.
            Log.e("accountDB", "checkDEBMaster failed", e);
        }

        return dataFound;
    }

    /**
     * Create a debtors master record.
     *
     * @param debmaster A debtors master object to be created.
     */
    public boolean createDEBMaster(DEBMaster debmaster) {
        // The method returns false for a null argument, a failed insert, or an exception raised
        // while building or inserting the row.
        boolean resultOK = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (debmaster != null) {
                //Enforce BEES for users in the BEES profile group
                if ((GENESIS.CurrentProfile != null && GENESIS.CurrentProfile.PROFILE_GROUP != null
                        && GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("BEES")
                        && !debmaster.BEESInd.equalsIgnoreCase("Y"))) {
                    debmaster.BEESInd = "Y";
                }

                // Column names here must stay in step with updateDEBMaster and cursorToDEBMaster.
                // Some Java field names differ from their columns: IdNo maps to IDNo, DebDeal to
                // DEBDEAL and Branch to BRANCH. RECID is not set, so its value comes from the
                // table.
                ContentValues debMasterValues = new ContentValues();
                debMasterValues.put("CO",    				debmaster.CO);
                debMasterValues.put("BRANCH",				debmaster.Branch);
                debMasterValues.put("Account",   			debmaster.Account);
                debMasterValues.put("DebtorType",   		debmaster.DebtorType );
                debMasterValues.put("TradeName",   			debmaster.TradeName);
                debMasterValues.put("Telephone",   			debmaster.Telephone );
                debMasterValues.put("Name",   				debmaster.Name);
                debMasterValues.put("BusAddress1",   		debmaster.BusAddress1);
                debMasterValues.put("BusAddress2",   		debmaster.BusAddress2);
                debMasterValues.put("BusAddress3",   		debmaster.BusAddress3);
                debMasterValues.put("BusAddress4",   		debmaster.BusAddress4);
                debMasterValues.put("BusPostCode",   		debmaster.BusPostCode);
                debMasterValues.put("CellPhone",    		debmaster.CellPhone);
                debMasterValues.put("Email",    			debmaster.Email);
                debMasterValues.put("Contact",    			debmaster.Contact);
                debMasterValues.put("AccountType",    		debmaster.AccountType);
                debMasterValues.put("SaleType",    			debmaster.SaleType);
                debMasterValues.put("VATIndicator",    		debmaster.VATIndicator);
                debMasterValues.put("Interest",    			debmaster.Interest);
                debMasterValues.put("Status",    			debmaster.Status);
                debMasterValues.put("LimitChk",    			debmaster.LimitChk);
                debMasterValues.put("TermCode",    			debmaster.TermCode);
                debMasterValues.put("Salesrep",    			debmaster.Salesrep);
                debMasterValues.put("Area",    				debmaster.Area);
                debMasterValues.put("Region",    			debmaster.Region);
                debMasterValues.put("Route",    			debmaster.Route);
                debMasterValues.put("CommsMthd",    		debmaster.CommsMthd);
                debMasterValues.put("Inhouse",    			debmaster.Inhouse);
                debMasterValues.put("BlockReturns",    		debmaster.BlockReturns);
                debMasterValues.put("Category2",    		debmaster.Category2);
                debMasterValues.put("PriceCat",    			debmaster.PriceCat);
                debMasterValues.put("CostPlusCode",    		debmaster.CostPlusCode);
                debMasterValues.put("AllowPromo",    		debmaster.AllowPromo);
                debMasterValues.put("SellPlusPromo",    	debmaster.SellPlusPromo);
                debMasterValues.put("SellMinusPromo",   	debmaster.SellMinusPromo);
                debMasterValues.put("DeptPrice",    		debmaster.DeptPrice);
                debMasterValues.put("LastPrice",    		debmaster.LastPrice);
                debMasterValues.put("AltCode",    			debmaster.AltCode);
                debMasterValues.put("CreateDate",    		debmaster.CreateDate);
                debMasterValues.put("CreateTime",    		debmaster.CreateTime);
                debMasterValues.put("CreateUser",    		debmaster.CreateUser);
                debMasterValues.put("CreateMacID",    		debmaster.CreateMacID);
                debMasterValues.put("DTODate",    			debmaster.DTODate);
                debMasterValues.put("DTOTime",    			debmaster.DTOTime);
                debMasterValues.put("DTOUser",    			debmaster.DTOUser);
                debMasterValues.put("DTOMacID",    			debmaster.DTOMacID);
                debMasterValues.put("VATNumber",    		debmaster.VATNumber);
                debMasterValues.put("BPNumber",				debmaster.BPNumber);
                debMasterValues.put("LegalName",    		debmaster.LegalName);
                debMasterValues.put("BEESInd",    			debmaster.BEESInd);
                debMasterValues.put("GroupType",    		debmaster.GroupType);
                debMasterValues.put("PayMthd",    			debmaster.PayMthd);
                debMasterValues.put("Currency",    			debmaster.Currency);
                debMasterValues.put("Category",    			debmaster.Category);
                debMasterValues.put("GroupCode",    		debmaster.GroupCode);
                debMasterValues.put("DefBranch",    		debmaster.DefBranch);
                debMasterValues.put("MailInd",    			debmaster.MailInd);
                debMasterValues.put("SMSInd",    			debmaster.SMSInd);
                debMasterValues.put("StokvelInd",    		debmaster.StokvelInd);
                debMasterValues.put("CORegNo",    			debmaster.CORegNo);
                debMasterValues.put("ECommInd",    			debmaster.ECommInd);
                debMasterValues.put("CgsLimit",    			debmaster.CgsLimit);
                debMasterValues.put("SellMinus",    		debmaster.SellMinus);
                debMasterValues.put("SellPlus",    			debmaster.SellPlus);
                debMasterValues.put("CostPlusF",    		debmaster.CostPlusF);
                debMasterValues.put("CostPlus",    			debmaster.CostPlus);
                debMasterValues.put("Balance",    			debmaster.Balance);
                debMasterValues.put("TempCRLimit",    		debmaster.TempCRLimit);
                debMasterValues.put("CreditLimit",    		debmaster.CreditLimit);
                debMasterValues.put("IDNo",    				debmaster.IdNo);
                debMasterValues.put("DEBDEAL",    			debmaster.DebDeal);
                debMasterValues.put("GENESIS_API_SHOPCODE",	debmaster.GENESIS_API_SHOPCODE);
                debMasterValues.put("GENESIS_API_CLIENT",  	debmaster.GENESIS_API_CLIENT);
                debMasterValues.put("GENESIS_API_CO",    	debmaster.GENESIS_API_CO);
                debMasterValues.put("GENESIS_API_BRANCH",   debmaster.GENESIS_API_BRANCH);
                debMasterValues.put("PreAuthInd",    		debmaster.PreAuthInd);
                debMasterValues.put("ECommPswd",    		debmaster.ECommPswd);
                debMasterValues.put("StokvelPswd",    		debmaster.StokvelPswd);
                debMasterValues.put("BeesAccountID",    	debmaster.BeesAccountID);
               	debMasterValues.put("CRMAccNo",    			debmaster.CRMAccNo);
                debMasterValues.put("Longitude",    		debmaster.Longitude);
                debMasterValues.put("Latitude",    			debmaster.Latitude);
                debMasterValues.put("LicenseExpDate",    	debmaster.LicenseExpDate);
                debMasterValues.put("LicenseNo",    		debmaster.LicenseNo);
                debMasterValues.put("LicenseDescription",   debmaster.LicenseDescription);
                debMasterValues.put("LicenseType",    		debmaster.LicenseType);
                debMasterValues.put("LicenseExpAction",     debmaster.LicenseExpAction);
                debMasterValues.put("Channel",    			debmaster.Channel);
                debMasterValues.put("HasEmptiesLoan",    	debmaster.HasEmptiesLoan);
                debMasterValues.put("PickupAllowed",    	debmaster.PickupAllowed);

                // insert returns the new row id, or -1 on failure. Only a positive id counts as
                // success here.
                if (database.insert("DEBMaster", null, debMasterValues) > 0) {
                    resultOK = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            // The exception does not propagate. Callers must check the returned boolean to detect
            // a failed insert.
            Log.e("accountDB", "createDEBMaster failed", e);
        }

        return resultOK;
    }

    /**
     * Update a debtors master record.
     *
     * @param debmaster A debtors master object to be updated.
     */
    public boolean updateDEBMaster(DEBMaster debmaster) {
        // The method returns false when the argument is null, when no row matched the update, or
        // on any exception. The insert path returns its own result instead.
        boolean resultOK = false;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (debmaster != null) {
                //Enforce BEES for users in the BEES profile group
                if ((GENESIS.CurrentProfile != null && GENESIS.CurrentProfile.PROFILE_GROUP != null
                        && GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("BEES")
                        && !debmaster.BEESInd.equalsIgnoreCase("Y"))) {
                    debmaster.BEESInd = "Y";
                }

                //Perform an insert if the record does not exist
                if (!checkDEBMaster(debmaster)) {
                    // The result of createDEBMaster is returned directly, so resultOK is never
                    // consulted on this path. createDEBMaster applies the BEES rule again, which
                    // has no further effect because BEESInd is already "Y" by now.
                    return createDEBMaster(debmaster);
                } else {
                    // This must match the key used in checkDEBMaster, or the existence check and
                    // the update could target different rows. CO and Account are also written back
                    // in the values below, so the key columns keep the same values they were
                    // matched on.
                    String whereClause = "CO='"
                            + Utils.escapeSql(debmaster.CO) + "' AND "
                            + "Account='" + Utils.escapeSql(debmaster.Account) + "' ";

                    // Every column is written, including the Create* audit fields. The object must
                    // therefore carry the full record, not just the changed fields, because fields
                    // left null on the object are stored as NULL.
                    ContentValues debMasterValues = new ContentValues();
                    debMasterValues.put("CO",    				debmaster.CO);
                    debMasterValues.put("BRANCH",    			debmaster.Branch);
                    debMasterValues.put("Account",   			debmaster.Account);
                    debMasterValues.put("DebtorType",   		debmaster.DebtorType );
                    debMasterValues.put("TradeName",   			debmaster.TradeName);
                    debMasterValues.put("Telephone",   			debmaster.Telephone );
                    debMasterValues.put("Name",   				debmaster.Name);
                    debMasterValues.put("BusAddress1",   		debmaster.BusAddress1);
                    debMasterValues.put("BusAddress2",   		debmaster.BusAddress2);
                    debMasterValues.put("BusAddress3",   		debmaster.BusAddress3);
                    debMasterValues.put("BusAddress4",   		debmaster.BusAddress4);
                    debMasterValues.put("BusPostCode",   		debmaster.BusPostCode);
                    debMasterValues.put("CellPhone",    		debmaster.CellPhone);
                    debMasterValues.put("Email",    			debmaster.Email);
                    debMasterValues.put("Contact",    			debmaster.Contact);
                    debMasterValues.put("AccountType",    		debmaster.AccountType);
                    debMasterValues.put("SaleType",    			debmaster.SaleType);
                    debMasterValues.put("VATIndicator",    		debmaster.VATIndicator);
                    debMasterValues.put("Interest",    			debmaster.Interest);
                    debMasterValues.put("Status",    			debmaster.Status);
                    debMasterValues.put("LimitChk",    			debmaster.LimitChk);
                    debMasterValues.put("TermCode",    			debmaster.TermCode);
                    debMasterValues.put("Salesrep",    			debmaster.Salesrep);
                    debMasterValues.put("Area",    				debmaster.Area);
                    debMasterValues.put("Region",    			debmaster.Region);
                    debMasterValues.put("Route",    			debmaster.Route);
                    debMasterValues.put("CommsMthd",    		debmaster.CommsMthd);
                    debMasterValues.put("Inhouse",    			debmaster.Inhouse);
                    debMasterValues.put("BlockReturns",    		debmaster.BlockReturns);
                    debMasterValues.put("Category2",    		debmaster.Category2);
                    debMasterValues.put("PriceCat",    			debmaster.PriceCat);
                    debMasterValues.put("CostPlusCode",    		debmaster.CostPlusCode);
                    debMasterValues.put("AllowPromo",    		debmaster.AllowPromo);
                    debMasterValues.put("SellPlusPromo",    	debmaster.SellPlusPromo);
                    debMasterValues.put("SellMinusPromo",   	debmaster.SellMinusPromo);
                    debMasterValues.put("DeptPrice",    		debmaster.DeptPrice);
                    debMasterValues.put("LastPrice",    		debmaster.LastPrice);
                    debMasterValues.put("AltCode",    			debmaster.AltCode);
                    debMasterValues.put("CreateDate",    		debmaster.CreateDate);
                    debMasterValues.put("CreateTime",    		debmaster.CreateTime);
                    debMasterValues.put("CreateUser",    		debmaster.CreateUser);
                    debMasterValues.put("CreateMacID",    		debmaster.CreateMacID);
                    debMasterValues.put("DTODate",    			debmaster.DTODate);
                    debMasterValues.put("DTOTime",    			debmaster.DTOTime);
                    debMasterValues.put("DTOUser",    			debmaster.DTOUser);
                    debMasterValues.put("DTOMacID",    			debmaster.DTOMacID);
                    debMasterValues.put("VATNumber",    		debmaster.VATNumber);
                    debMasterValues.put("BPNumber",				debmaster.BPNumber);
                    debMasterValues.put("LegalName",    		debmaster.LegalName);
                    debMasterValues.put("BEESInd",    			debmaster.BEESInd);
                    debMasterValues.put("GroupType",    		debmaster.GroupType);
                    debMasterValues.put("PayMthd",    			debmaster.PayMthd);
                    debMasterValues.put("Currency",    			debmaster.Currency);
                    debMasterValues.put("Category",    			debmaster.Category);
                    debMasterValues.put("GroupCode",    		debmaster.GroupCode);
                    debMasterValues.put("DefBranch",    		debmaster.DefBranch);
                    debMasterValues.put("MailInd",    			debmaster.MailInd);
                    debMasterValues.put("SMSInd",    			debmaster.SMSInd);
                    debMasterValues.put("StokvelInd",    		debmaster.StokvelInd);
                    debMasterValues.put("CORegNo",    			debmaster.CORegNo);
                    debMasterValues.put("ECommInd",    			debmaster.ECommInd);
                    debMasterValues.put("CgsLimit",    			debmaster.CgsLimit);
                    debMasterValues.put("SellMinus",    		debmaster.SellMinus);
                    debMasterValues.put("SellPlus",    			debmaster.SellPlus);
                    debMasterValues.put("CostPlusF",    		debmaster.CostPlusF);
                    debMasterValues.put("CostPlus",    			debmaster.CostPlus);
                    debMasterValues.put("Balance",    			debmaster.Balance);
                    debMasterValues.put("TempCRLimit",    		debmaster.TempCRLimit);
                    debMasterValues.put("CreditLimit",    		debmaster.CreditLimit);
                    debMasterValues.put("IDNo",    				debmaster.IdNo);
                    debMasterValues.put("DEBDEAL",    			debmaster.DebDeal);
                    debMasterValues.put("GENESIS_API_SHOPCODE",	debmaster.GENESIS_API_SHOPCODE);
                    debMasterValues.put("GENESIS_API_CLIENT",  	debmaster.GENESIS_API_CLIENT);
                    debMasterValues.put("GENESIS_API_CO",    	debmaster.GENESIS_API_CO);
                    debMasterValues.put("GENESIS_API_BRANCH",    debmaster.GENESIS_API_BRANCH);
                    debMasterValues.put("PreAuthInd",    		debmaster.PreAuthInd);
                    debMasterValues.put("ECommPswd",    		debmaster.ECommPswd);
                    debMasterValues.put("StokvelPswd",    		debmaster.StokvelPswd);
                    debMasterValues.put("BeesAccountID",    	debmaster.BeesAccountID);
                    debMasterValues.put("CRMAccNo",    			debmaster.CRMAccNo);
                    debMasterValues.put("Longitude",    		debmaster.Longitude);
                    debMasterValues.put("Latitude",    			debmaster.Latitude);
                    debMasterValues.put("LicenseExpDate",    	debmaster.LicenseExpDate);
                    debMasterValues.put("LicenseNo",    		debmaster.LicenseNo);
                    debMasterValues.put("LicenseDescription",   debmaster.LicenseDescription);
                    debMasterValues.put("LicenseType",    		debmaster.LicenseType);
                    debMasterValues.put("LicenseExpAction",     debmaster.LicenseExpAction);
                    debMasterValues.put("Channel",    			debmaster.Channel);
                    debMasterValues.put("HasEmptiesLoan",    	debmaster.HasEmptiesLoan);
                    debMasterValues.put("PickupAllowed",    	debmaster.PickupAllowed);

                    // update returns the number of rows changed, so true means at least one row
                    // matched. If several rows share the same CO and Account, all of them are
                    // overwritten with these values.
                    if (database.update("DEBMaster", debMasterValues, whereClause, null) > 0) {
                        resultOK = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            // This includes failures from the existence check or the insert path only if they
            // throw here. Those methods catch their own exceptions and return false instead.
            Log.e("accountDB", "updateDEBMaster failed", e);
        }
        return resultOK;
    }

    /**
     * Create a DEBMaster object from the Cursor.
     *
     * @param cursor The Cursor to create the DEBMaster object from.
     * @return A DEBMaster instance
     */
    private DEBMaster cursorToDEBMaster(Cursor cursor) {
        // A new object is always returned, even if a read fails. Fields assigned before the
        // failure keep their values and the rest keep the DEBMaster defaults.
        DEBMaster debmaster = new DEBMaster();

        try {
            // The cursor must already be positioned on a row. This method does not move it.
            debmaster.recID 			= Utils.getCursorINT(cursor, "RECID");
            debmaster.CO           		= Utils.getCursorString(cursor, "CO");
            debmaster.DebDeal           = Utils.getCursorString(cursor, "DEBDEAL");
            debmaster.Branch   			= Utils.getCursorString(cursor, "BRANCH");
            debmaster.Account   		= Utils.getCursorString(cursor, "Account");
            debmaster.DebtorType   		= Utils.getCursorString(cursor, "DebtorType" );
            debmaster.TradeName   		= Utils.getCursorString(cursor, "TradeName");
            debmaster.Telephone   		= Utils.getCursorString(cursor, "Telephone" );
            debmaster.Name   			= Utils.getCursorString(cursor, "Name");
            debmaster.BusAddress1   	= Utils.getCursorString(cursor, "BusAddress1");
            debmaster.BusAddress2   	= Utils.getCursorString(cursor, "BusAddress2");
            debmaster.BusAddress3   	= Utils.getCursorString(cursor, "BusAddress3");
            debmaster.BusAddress4   	= Utils.getCursorString(cursor, "BusAddress4");
            debmaster.BusPostCode   	= Utils.getCursorString(cursor, "BusPostCode");
            debmaster.IdNo   			= Utils.getCursorString(cursor, "IDNo");
            debmaster.CellPhone   		= Utils.getCursorString(cursor, "CellPhone");
            debmaster.Email   			= Utils.getCursorString(cursor, "Email");
            debmaster.Contact   		= Utils.getCursorString(cursor, "Contact");
            debmaster.AccountType   	= Utils.getCursorString(cursor, "AccountType");
            debmaster.SaleType   		= Utils.getCursorString(cursor, "SaleType");
            debmaster.VATIndicator   	= Utils.getCursorString(cursor, "VATIndicator");
            debmaster.Interest   		= Utils.getCursorString(cursor, "Interest");
            debmaster.Status   			= Utils.getCursorString(cursor, "Status");
            debmaster.LimitChk   		= Utils.getCursorString(cursor, "LimitChk");
            debmaster.TermCode   		= Utils.getCursorString(cursor, "TermCode");
            debmaster.Salesrep   		= Utils.getCursorString(cursor, "Salesrep");
            debmaster.Area   			= Utils.getCursorString(cursor, "Area");
            debmaster.Region   			= Utils.getCursorString(cursor, "Region");
            debmaster.Route   			= Utils.getCursorString(cursor, "Route");
            debmaster.CommsMthd   		= Utils.getCursorString(cursor, "CommsMthd");
            debmaster.Inhouse   		= Utils.getCursorString(cursor, "Inhouse");
            debmaster.BlockReturns   	= Utils.getCursorString(cursor, "BlockReturns");
            debmaster.Category2   		= Utils.getCursorString(cursor, "Category2");
            debmaster.PriceCat   		= Utils.getCursorString(cursor, "PriceCat");
            debmaster.CostPlusCode   	= Utils.getCursorString(cursor, "CostPlusCode");
            debmaster.AllowPromo   		= Utils.getCursorString(cursor, "AllowPromo");
            debmaster.SellPlusPromo   	= Utils.getCursorString(cursor, "SellPlusPromo");
            debmaster.SellMinusPromo   	= Utils.getCursorString(cursor, "SellMinusPromo");
            debmaster.DeptPrice   		= Utils.getCursorString(cursor, "DeptPrice");
            debmaster.LastPrice   		= Utils.getCursorString(cursor, "LastPrice");
            debmaster.AltCode   		= Utils.getCursorString(cursor, "AltCode");
            debmaster.CreateDate  		= Utils.getCursorString(cursor, "CreateDate");
            debmaster.CreateTime  		= Utils.getCursorString(cursor, "CreateTime");
            debmaster.CreateUser   		= Utils.getCursorString(cursor, "CreateUser");
            debmaster.CreateMacID   	= Utils.getCursorString(cursor, "CreateMacID");
            debmaster.DTODate   		= Utils.getCursorString(cursor, "DTODate");
            debmaster.DTOTime   		= Utils.getCursorString(cursor, "DTOTime");
            debmaster.DTOUser   		= Utils.getCursorString(cursor, "DTOUser");
            debmaster.DTOMacID   		= Utils.getCursorString(cursor, "DTOMacID");
            debmaster.VATNumber   		= Utils.getCursorString(cursor, "VATNumber");
            debmaster.BPNumber  		= Utils.getCursorString(cursor, "BPNumber");
            debmaster.LegalName   		= Utils.getCursorString(cursor, "LegalName");
            debmaster.BEESInd   		= Utils.getCursorString(cursor, "BEESInd");
            debmaster.GroupType   		= Utils.getCursorString(cursor, "GroupType");
            debmaster.PayMthd   		= Utils.getCursorString(cursor, "PayMthd");
            debmaster.Currency   		= Utils.getCursorString(cursor, "Currency");
            debmaster.Category   		= Utils.getCursorString(cursor, "Category");
            debmaster.GroupCode   		= Utils.getCursorString(cursor, "GroupCode");
            debmaster.DefBranch   		= Utils.getCursorString(cursor, "DefBranch");
            debmaster.MailInd   		= Utils.getCursorString(cursor, "MailInd");
            debmaster.SMSInd   			= Utils.getCursorString(cursor, "SMSInd");
            debmaster.StokvelInd   		= Utils.getCursorString(cursor, "StokvelInd");
            debmaster.CORegNo   		= Utils.getCursorString(cursor, "CORegNo");
            debmaster.ECommInd   		= Utils.getCursorString(cursor, "ECommInd");
            // These columns are read as doubles, while every other mapped column here is read as a
            // string, apart from RECID.
            debmaster.CgsLimit   		= Utils.getCursorDouble(cursor, "CgsLimit");
            debmaster.SellMinus   		= Utils.getCursorDouble(cursor, "SellMinus");
            debmaster.SellPlus   		= Utils.getCursorDouble(cursor, "SellPlus");
            debmaster.CostPlusF   		= Utils.getCursorDouble(cursor, "CostPlusF");
            debmaster.CostPlus   		= Utils.getCursorDouble(cursor, "CostPlus");
            debmaster.Balance   		= Utils.getCursorDouble(cursor, "Balance");
            debmaster.TempCRLimit   	= Utils.getCursorDouble(cursor, "TempCRLimit");
            debmaster.CreditLimit   	= Utils.getCursorDouble(cursor, "CreditLimit");
            // This must be read before the Balance fallback below, which depends on it.
            debmaster.DEFAULT_BALANCE   = Utils.getCursorDouble(cursor, "DEFAULT_BALANCE");
            debmaster.GENESIS_API_SHOPCODE 	= Utils.getCursorString(cursor, "GENESIS_API_SHOPCODE");
            debmaster.GENESIS_API_CLIENT  	= Utils.getCursorString(cursor, "GENESIS_API_CLIENT");
            debmaster.GENESIS_API_CO   		= Utils.getCursorString(cursor, "GENESIS_API_CO");
            debmaster.GENESIS_API_BRANCH   	= Utils.getCursorString(cursor, "GENESIS_API_BRANCH");
            debmaster.PreAuthInd   			= Utils.getCursorString(cursor, "PreAuthInd");
            debmaster.ECommPswd   			= Utils.getCursorString(cursor, "ECommPswd");
            debmaster.StokvelPswd   		= Utils.getCursorString(cursor, "StokvelPswd");
            debmaster.CRMAccNo   			= Utils.getCursorString(cursor, "CRMAccNo");
            debmaster.BeesAccountID 		= Utils.getCursorString(cursor, "BeesAccountID");
            debmaster.Longitude   			= Utils.getCursorString(cursor, "Longitude");
            debmaster.Latitude   			= Utils.getCursorString(cursor, "Latitude");
            debmaster.LicenseExpDate  		= Utils.getCursorString(cursor, "LicenseExpDate");
            debmaster.LicenseNo   			= Utils.getCursorString(cursor, "LicenseNo");
            debmaster.LicenseDescription	= Utils.getCursorString(cursor, "LicenseDescription");
            debmaster.LicenseType   		= Utils.getCursorString(cursor, "LicenseType");
            debmaster.LicenseExpAction 		= Utils.getCursorString(cursor, "LicenseExpAction");
            debmaster.Channel   			= Utils.getCursorString(cursor, "Channel");
            debmaster.HasEmptiesLoan   		= Utils.getCursorString(cursor, "HasEmptiesLoan");
            debmaster.PickupAllowed  		= Utils.getCursorString(cursor, "PickupAllowed");

            // A stored Balance of exactly 0 is replaced by DEFAULT_BALANCE, so a real zero balance
            // cannot be told apart from an unset one. For example, Balance 0 with DEFAULT_BALANCE
            // 150.5 yields 150.5, while Balance -20 stays -20. Neither createDEBMaster nor
            // updateDEBMaster writes DEFAULT_BALANCE, so its value comes only from whatever
            // already sits in that column.
            if (debmaster.Balance == 0 ){
                debmaster.Balance = debmaster.DEFAULT_BALANCE;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            // A failed read still yields the partly filled object returned below.
            Log.e("accountDB", "cursorToDEBMaster failed", e);
        }

        return debmaster;
    }

    /**
     * Create a DEBMasterSum object from the Cursor.
     *
     * @param cursor The Cursor to create the DEBMasterSum object from.
     * @return A DEBMasterSum instance
     */
    private DEBMasterSum cursorToDEBMasterSum(Cursor cursor) {
        // The same rule applies as in cursorToDEBMaster: a fresh object is returned on failure,
        // and the cursor must already be on a row. TOTAL is read from the cursor, but the
        // DEBMaster insert and update never write it.
        DEBMasterSum debSum = new DEBMasterSum();
        try {
            debSum.recID         = Utils.getCursorINT(cursor, "RECID");
            debSum.CO       	 = Utils.getCursorString(cursor, "CO");
            debSum.Branch       = Utils.getCursorString(cursor, "BRANCH");
            debSum.Account      = Utils.getCursorString(cursor, "Account");
            debSum.DebtorType   = Utils.getCursorString(cursor, "DebtorType");
            debSum.Name         = Utils.getCursorString(cursor, "Name");
            // TOTAL is the only numeric value in the summary. The other fields identify the
            // debtor.
            debSum.TOTAL        = Utils.getCursorDouble(cursor, "TOTAL");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBMasterSum failed", e);
        }
        return debSum;
    }

    /**
     * Builds raw SQL over DEBMaster joined to DEBBalance. TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM and
     * PAGE_POS are shared fields that each search or export overwrites, so they describe only the most
     * recent call.
     */

    public DEBMaster getDEBMaster(String CO, String BRANCH, String Account, int AP, String SalesRep) {
        DEBMaster _DEBMaster = null;
        try {
            // open() is called whenever the handle is null, closed, or locked by the current
            // thread.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String SELECTION_DEFTAULT = Utils.Number_Map_String(GENESIS.CO_Param,76);


            // The LEFT JOIN keeps accounts that have no DEBBalance row for period AP. For those
            // rows every TB column is NULL, and in SQLite any NULL term makes DEFAULT_BALANCE
            // NULL.
            String _FROM = " FROM DEBMaster T0   LEFT JOIN DEBBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account]  AND TB.[AP]=" + Utils.QuotedStr(AP) + "  ";

            String _WHERE = " WHERE  T0.CO="+ Utils.QuotedStr(CO)+"   AND  T0.BRANCH="+ Utils.QuotedStr(BRANCH)+"   AND  T0.Account="+ Utils.QuotedStr(Account)+"  ";

            // A null or empty SalesRep adds no rep filter. Otherwise the account matches when the
            // rep is the main rep, when it is the account from Number_Map_String(CO_Param, 76), or
            // when the rep is listed in DEBMstAltReps. The brackets keep these ORs inside the CO,
            // BRANCH and Account conditions.
            if (SalesRep != null) {
                if (!SalesRep.isEmpty()) {
                    _WHERE += " AND ( T0.Salesrep=" + Utils.QuotedStr(SalesRep) + "  ";
                    _WHERE += " OR  T0.Account=" + Utils.QuotedStr(SELECTION_DEFTAULT) + "  ";
                    _WHERE += " OR EXISTS(SELECT 1 FROM DEBMstAltReps S0 WHERE S0.CO=T0.CO AND  S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account  AND S0.[Salesrep] ="+Utils.QuotedStr(SalesRep)+"  ) ";
                    _WHERE +=" ) ";
                }
            }

            String SQL_DEBMASTER = " SELECT T0.* "+
                    ",(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]" +
                    _FROM +
                    _WHERE +
                    " ORDER BY T0.Account ASC ,T0.Name ASC,T0.TradeName ASC ";

            // Only the first row is read, because the break leaves the loop after one pass. No
            // row, or any exception, returns null.
            try (Cursor c = database.rawQuery(SQL_DEBMASTER, null)) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    _DEBMaster = cursorToDEBMaster(c);
                    c.moveToNext();
                    break;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","getDEBMaster failed",e);
        }
        return _DEBMaster;
    }

    /**
     * PAGE_SIZE <= 0 returns every matching row and runs no count query. A null EXCL_ACCS or
     * STATUSES throws inside the outer try, so the method returns an empty list.
     */
    public List<DEBMaster> searchDEBMasters(boolean fetchDebBalances,String CO,String BRANCH,String SALESRESP, String AREAS,String REGIONS,String ROUTES, String[] EXCL_ACCS,String[] STATUSES,int AP, String FILTER, int PAGE, int PAGE_SIZE) {
        List<DEBMaster> _DEBMasters = new ArrayList<>();

        try {


            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            TOTAL_PAGES =0 ;
            PAGE_NUM =  PAGE;
            PAGE_POS = 0;
            TOTAL_RECORDS=0;

            StringBuilder _EXCLUDED_ACCOUNTS = new StringBuilder();

            for(String _Acc : EXCL_ACCS){

                // StringBuilder.isEmpty() only exists from API 35 (Java 15 CharSequence), so older
                // devices check toString().isEmpty(). Both branches give the same result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!_EXCLUDED_ACCOUNTS.isEmpty()){
                        _EXCLUDED_ACCOUNTS.append(",");
                    }
                }else{
                    if(!_EXCLUDED_ACCOUNTS.toString().isEmpty()){
                        _EXCLUDED_ACCOUNTS.append(",");
                    }
                }

                _EXCLUDED_ACCOUNTS.append(Utils.QuotedStr(_Acc));
            }

            StringBuilder _STATUSES = new StringBuilder();

            for(String _Status : STATUSES){

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!_STATUSES.isEmpty()){
                        _STATUSES.append(",");
                    }
                }else{
                    if(!_STATUSES.toString().isEmpty()){
                        _STATUSES.append(",");
                    }
                }

                _STATUSES.append(Utils.QuotedStr(_Status));
            }

            String _FROM =" FROM DEBMaster T0  ";
            _FROM +=" LEFT JOIN DEBBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account]  AND TB.[AP]=" + Utils.QuotedStr(AP) + "  ";

            String _WHERE = " WHERE  T0.CO="+Utils.QuotedStr(CO)+"  ";
            _WHERE += " AND  T0.BRANCH="+Utils.QuotedStr(BRANCH)+"  ";

            if(SALESRESP != null){
                if(!SALESRESP.isEmpty()){
                    _WHERE += " AND ( T0.Salesrep="+Utils.QuotedStr(SALESRESP)+"  ";
                    _WHERE += " OR EXISTS(SELECT 1 FROM DEBMstAltReps S0 WHERE S0.CO=T0.CO AND  S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account  AND S0.[Salesrep] ="+Utils.QuotedStr(SALESRESP)+" ) ";
                    _WHERE +=" ) ";
                }
            }
            if(AREAS != null){
                if(!AREAS.isEmpty()){

                    _WHERE += " AND  T0.Area="+Utils.QuotedStr(AREAS)+"  ";

                }
            }

            if(REGIONS != null){
                if(!REGIONS.isEmpty()){

                    _WHERE += " AND  T0.Region="+Utils.QuotedStr(REGIONS)+"  ";

                }
            }
            if(ROUTES != null){
                if(!ROUTES.isEmpty()){

                    _WHERE += " AND  T0.Route="+Utils.QuotedStr(ROUTES)+"  ";

                }
            }

            // An empty STATUSES or EXCL_ACCS array adds no Status or Account condition at all.
            if(!_STATUSES.toString().isEmpty()){
                _WHERE += " AND T0.Status IN ("+_STATUSES+") ";
            }

            if(!_EXCLUDED_ACCOUNTS.toString().isEmpty()){
                _WHERE += " AND T0.Account NOT IN ("+_EXCLUDED_ACCOUNTS+") ";
            }

            // The returned text is appended as-is. It must be either empty or a fragment that
            // continues the WHERE clause.
            _WHERE += buildDEBKeywordWhere(FILTER);


            String SQL_DEBMASTER = " SELECT T0.* " +
                    ",(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]" +
                    _FROM +
                    _WHERE +
                    " ORDER BY T0.Account ASC ,T0.Name ASC,T0.TradeName ASC ";

            if(PAGE_SIZE > 0){

                // The count query uses the same FROM and WHERE as the row query, so TOTAL_RECORDS
                // matches what paging walks through.
                String SQL_DEBMASTER_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT' "+
                        " "+_FROM+
                        ""+_WHERE;

                try (Cursor mCount = database.rawQuery(SQL_DEBMASTER_COUNT, null)) {
                    mCount.moveToFirst();
                    while (!mCount.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(mCount,"TOT");
                        break;
                    }
                }

                // For example, 45 records with PAGE_SIZE 20 gives ceil(2.25) = 3 pages. Zero
                // records gives 0 pages.
                TOTAL_PAGES = (int)  Math.ceil((double) TOTAL_RECORDS / (double) PAGE_SIZE);

                // Page 3 with size 20 gives offset 40. PAGE 0 or a negative PAGE resets to page 1
                // at offset 0.
                PAGE_POS = (PAGE_NUM -1) * PAGE_SIZE;
                if(PAGE_POS < 0){
                    PAGE_NUM =1 ;
                    PAGE_POS =0;
                }
            }

            if(PAGE_SIZE > 0){

                // SQLite reads "LIMIT a,b" as offset a, count b. This uses PAGE_NUM after the
                // reset above, so the offset equals PAGE_POS. A page past TOTAL_PAGES returns an
                // empty list.
                SQL_DEBMASTER += " LIMIT "+(((PAGE_NUM-1) * PAGE_SIZE) )+","+PAGE_SIZE;

            }

            try (Cursor c = database.rawQuery(SQL_DEBMASTER, null)) {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    DEBMaster _DEBMaster = cursorToDEBMaster(c);
                    _DEBMasters.add(_DEBMaster);

                    c.moveToNext();
                }
            }

            // GenerateDEBBalance replaces the join-derived DEFAULT_BALANCE and also sets Balance.
            // The Number_Map_String(CO_Param, 76) account is skipped. A null result keeps the
            // joined value. A failure on one account is logged, and the remaining accounts are
            // still processed.
            if(fetchDebBalances){

                for(DEBMaster _DEBMaster : _DEBMasters){
                    try {
                        if (!_DEBMaster.Account.equalsIgnoreCase(Utils.Number_Map_String(GENESIS.CO_Param,76))) {
                            DEBBalance _DEBBalance = GenerateDEBBalance(_DEBMaster.CO, _DEBMaster.Branch, _DEBMaster.Account, AP);
                            if(_DEBBalance != null) {
                                _DEBMaster.DEFAULT_BALANCE = _DEBBalance.DCurr + _DEBBalance.D030
                                        + _DEBBalance.D060 + _DEBBalance.D090
                                        + _DEBBalance.D120 + _DEBBalance.D150
                                        + _DEBBalance.D180 + _DEBBalance.DOver;

                                _DEBMaster.Balance = _DEBMaster.DEFAULT_BALANCE;
                            }
                        }

                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        Log.e("accountDB","searchDEBMasters failed",ex);
                    }
                }

            }
        } catch (Exception ex) {
            Log.e("SQL_DEBMASTER", ex.getMessage());
            ex.fillInStackTrace();
        }
        return _DEBMasters;
    }

    /**
     * The database must already be open, because this method does not call open(). Results go in
     * _LOG: key 0 holds "0" on success, "" if any file failed, or "EX" if setup threw. Key 1 holds
     * the message.
     */
    public SparseArray<String> exportDEBMastersToCSV(String CO,String BRANCH,String SALESRESP,String[] EXCL_ACCS,String[] STATUSES,int AP ,String FILTER, int PAGE_SIZE){
        SparseArray<String> _LOG = new SparseArray<>();
        try{
            int FILE_COUNT =0;
            StringBuilder ERRORS = new StringBuilder();

            TOTAL_PAGES =0 ;

            PAGE_POS = 0;
            TOTAL_RECORDS=0;


            StringBuilder _EXCLUDED_ACCOUNTS = new StringBuilder();

            for(String _Acc : EXCL_ACCS){


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!_EXCLUDED_ACCOUNTS.isEmpty()){
                        _EXCLUDED_ACCOUNTS.append(",");
                    }
                }else{
                    if(!_EXCLUDED_ACCOUNTS.toString().isEmpty()){
                        _EXCLUDED_ACCOUNTS.append(",");
                    }
                }
                _EXCLUDED_ACCOUNTS.append(Utils.QuotedStr(_Acc));
            }

            StringBuilder _STATUSES = new StringBuilder();

            for(String _Status : STATUSES){


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!_STATUSES.isEmpty()){
                        _STATUSES.append(",");
                    }
                }else{
                    if(!_STATUSES.toString().isEmpty()){
                        _STATUSES.append(",");
                    }
                }
                _STATUSES.append(Utils.QuotedStr(_Status));
            }

            String _FROM =" FROM DEBMaster T0  ";
            _FROM +=" LEFT JOIN DEBBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account]  AND TB.[AP]=" + Utils.QuotedStr(AP) + "  ";

            String _WHERE = " WHERE  T0.CO="+Utils.QuotedStr(CO)+"  ";
            _WHERE += " AND  T0.BRANCH="+Utils.QuotedStr(BRANCH)+"  ";

            if(!_STATUSES.toString().isEmpty()){
                _WHERE += " AND T0.Status IN ("+_STATUSES+") ";
            }

            if(!_EXCLUDED_ACCOUNTS.toString().isEmpty()){
                _WHERE += " AND T0.Account NOT IN ("+_EXCLUDED_ACCOUNTS+") ";
            }

            if(SALESRESP != null){
                if(!SALESRESP.isEmpty()){
                    _WHERE += " AND ( T0.Salesrep="+Utils.QuotedStr(SALESRESP)+"  ";
                    _WHERE += " OR EXISTS(SELECT 1 FROM DEBMstAltReps S0 WHERE S0.CO=T0.CO AND  S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account  AND S0.[Salesrep] ="+Utils.QuotedStr(SALESRESP)+" ) ";
                    _WHERE +=" ) ";
                }
            }

            _WHERE += buildDEBKeywordWhere(FILTER);


            String SQL_DEBMASTER = " SELECT T0.* " +
                    ",(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]" +
                    _FROM +
                    _WHERE +
                    " ORDER BY T0.Account ASC ,T0.Name ASC,T0.TradeName ASC ";

            if(PAGE_SIZE > 0) {

                String SQL_DEBMASTER_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT' " +
                        " " + _FROM +
                        "" + _WHERE;

                try (Cursor mCount = database.rawQuery(SQL_DEBMASTER_COUNT, null)) {
                    mCount.moveToFirst();
                    while (!mCount.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(mCount, "TOT");
                        break;
                    }
                }

                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PAGE_SIZE);


                PAGE_POS  = (PAGE_NUM - 1) * PAGE_SIZE;

                if(PAGE_POS < 0){
                    PAGE_NUM =1 ;
                    PAGE_POS =0;
                }
            }

            // one file per page when paging produced pages, otherwise a single file with all rows
            if(TOTAL_PAGES > 0) {
                // Each page gets its own numbered file. For example, 45 rows at size 20 produce
                // _1, _2 and _3 at offsets 0, 20 and 40. FileWriter truncates any existing file
                // with the same name.
                for (int _page =1 ; _page <= TOTAL_PAGES; _page++) {
                    try {
                        String filename = "DEBMaster_" + GENESIS.CurrentProfile.S2SCODE + "_" + _page + ".csv";

                        File file = new File(GENESIS.EXPORTS_DIR, filename);
                        file.createNewFile();
                        FileWriter fw = new FileWriter(file);
                        BufferedWriter bw = new BufferedWriter(fw);

                        String _sql = SQL_DEBMASTER + "  LIMIT " + ((_page - 1) * PAGE_SIZE) + ", " + PAGE_SIZE;

                        try (Cursor curCSV = database.rawQuery(_sql, null)) {

                            String[] columnNames = curCSV.getColumnNames();
                            // The header row comes from the cursor's column names, so it includes
                            // DEFAULT_BALANCE and every DEBMaster column.
                            bw.write(TextUtils.join(",", columnNames));
                            bw.newLine();

                            // writing rows
                            while (curCSV.moveToNext()) {
                                List<String> csv = new ArrayList<>();
                                // query columns
                                for (int i = 0; i < columnNames.length; i++) {

                                    String cursor = curCSV.getString(i);

                                    // Fields are written unquoted, so commas inside a value become
                                    // spaces to keep the column count intact. NULL is written as
                                    // an empty field.
                                    csv.add(cursor != null ? cursor.replace(",", " ") : "");

                                }
                                bw.write(TextUtils.join(",", csv));
                                bw.newLine();
                            }

                        }

                        bw.flush();
                        bw.close();
                        // FILE_COUNT counts only files that were written through to the end.
                        FILE_COUNT++;
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        Log.e("accountDB","exportDEBMastersToCSV failed",ex);
                        // A failing page is recorded with its page number, and the remaining pages
                        // are still exported.
                        ERRORS.append("[PAGE_").append(_page).append("] ").append(ex.getMessage());
                    }
                }
            }else{
                // Reached when PAGE_SIZE <= 0 or when no rows match. Either way one unnumbered
                // file is written, and with zero rows it holds only the header.
                try {
                    String filename = "DEBMaster_" + GENESIS.CurrentProfile.S2SCODE  + ".csv";

                    File file = new File(GENESIS.EXPORTS_DIR, filename);
                    file.createNewFile();
                    FileWriter fw = new FileWriter(file);
                    BufferedWriter bw = new BufferedWriter(fw);

                    String _sql = SQL_DEBMASTER ;

                    try (Cursor curCSV = database.rawQuery(_sql, null)) {

                        String[] columnNames = curCSV.getColumnNames();
                        bw.write(TextUtils.join(",", columnNames));
                        bw.newLine();


                        // writing rows
                        while (curCSV.moveToNext()) {
                            List<String> csv = new ArrayList<>();
                            // query columns
                            for (int i = 0; i < columnNames.length; i++) {

                                String cursor = curCSV.getString(i);

                                csv.add(cursor != null ? cursor.replace(",", " ") : "");

                            }
                            bw.write(TextUtils.join(",", csv));
                            bw.newLine();
                        }

                    }

                    bw.flush();
                    bw.close();
                    FILE_COUNT++;
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    Log.e("accountDB","exportDEBMastersToCSV failed",ex);
                    ERRORS.append("[PAGE] ").append(ex.getMessage());
                }
            }


            if(ERRORS.toString().isEmpty()){
                _LOG.put(0,"0");
                // For example, this produces "Exported 1 File" or "Exported 3 Files".
                _LOG.put(1,"Exported "+FILE_COUNT+" File"+(( FILE_COUNT >1)?"s":""));
            }else{
                _LOG.put(0,"");
                _LOG.put(1,ERRORS.toString());
            }
        }catch(Exception e){
            _LOG.put(0,"EX");
            _LOG.put(1,e.getMessage());
        }
        return _LOG;
    }

    /**
     * Lists open accounts of the branch that have POS transactions, highest TOTAL first, capped at
     * the count from setting 933. It never returns null.
     */
    public List<DEBMasterSum> topBuyerDEBMasters(String CO, String Branch,
                                                 String Salesrep, String KeyWord, String NDate) {
        List<DEBMasterSum> journals = new ArrayList<>();
        try {

            // Reopen when there is no handle, when it is closed, or when the current thread holds
            // its lock.
            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (database != null) {
                if (database.isOpen()) {
                    // If the current thread still holds the lock after reopening, nothing is
                    // queried and the empty list is returned.
                    if (!database.isDbLockedByCurrentThread()) {

                        // number of top buyers to list, from system setting 933 (default 10)
                        int WCN = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 933));
                        // A setting of zero or less falls back to 10 buyers.
                        if (WCN <= 0)
                            WCN = 10;


                        String Today = GENESIS.dateFormat.format(new Date());

                        String PBLEMail = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 902);

                        boolean EMail = false;

                        if (PBLEMail.equalsIgnoreCase("Y"))
                            EMail = true;

                        String Ignore_Acc = Utils.Number_Map_String(GENESIS.CO_Param, 76);

                        List<String> args = new ArrayList<>();

                        StringBuilder WWSQL = new StringBuilder(" WHERE  T0.CO=" + Utils.QuotedStr(CO) +
                                " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + "   AND T0.Status='O' AND  T0.Account<>? ");
                        // Bind arguments are positional. The ignore account must be added before
                        // NDate, matching the order of the ? marks.
                        args.add(String.valueOf(Ignore_Acc));

                        WWSQL.append(" AND EXISTS (SELECT 1 FROM DEBTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account AND S0.TxTp IN ('POSCSH','POSASL','POSCSR','POSART')");

                        // NDate must not be null. A null value throws here, the catch below
                        // swallows it, and an empty list is returned.
                        if (!NDate.isEmpty()) {
                            WWSQL.append(" AND S0.TranDate=? ");
                            args.add(NDate);
                        }

                        if (Salesrep != null && !Salesrep.isEmpty()) {
                            // The inner S0 here names DEBMstAltReps and applies only inside its
                            // own sub-select. The outer S0 still refers to DEBTxan.
                            WWSQL.append(" AND ( T0.Salesrep=").append(Utils.QuotedStr(Salesrep)).append("   OR EXISTS(SELECT 1 FROM DEBMstAltReps S0 WHERE S0.CO=T0.CO AND  S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account  AND S0.[Salesrep] =").append(Utils.QuotedStr(Salesrep)).append(" )  ) ");
                        }

                        // The keyword filter is appended after the EXISTS is closed, so it tests
                        // T0 and not the transactions.
                        WWSQL.append(" ) ").append(buildDEBKeywordWhere(KeyWord));


                        // TOTAL counts debits as positive and credits as negative. For example, a
                        // D of 100 and a C of 30 give 70. It sums every POS transaction of the
                        // account, so NDate only decides which accounts qualify, not the amount.
                        // The ORDER BY repeats the same expression, so both must be changed
                        // together.
                        String SQL =
                                " SELECT T0.RECID,T0.CO,T0.BRANCH,T0.Account,T0.Name,T0.[DebtorType] ,(SELECT SUM(CASE WHEN S0.DrCr='D' THEN S0.Amount ELSE S0.Amount*-1 END) FROM DEBTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account AND S0.TxTp IN ('POSCSH','POSASL','POSCSR','POSART')) AS [TOTAL]  FROM DEBMaster T0  "
                                        + WWSQL + " ORDER BY (SELECT SUM(CASE WHEN S0.DrCr='D' THEN S0.Amount ELSE S0.Amount*-1 END) FROM DEBTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account AND S0.TxTp IN ('POSCSH','POSASL','POSCSR','POSART')) DESC  LIMIT " + WCN;

                        Cursor cursor = database.rawQuery(SQL, args.toArray(new String[0]));

                        try {
                            // On an empty cursor, isAfterLast is already true, so the loop does
                            // not run.
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                DEBMasterSum journal = cursorToDEBMasterSum(cursor);
                                journals.add(journal);

                                cursor.moveToNext();
                            }
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Rows read before a failure stay in the returned list.
            Log.e("SQL LITE ER", "[topBuyerDEBMasters]::" + Objects.toString(e.getMessage()));
            e.fillInStackTrace();
        }
        return journals;
    }

    /**
     * Counts accounts of the branch, optionally limited by status, excluded accounts and salesrep.
     * IG_ACC and STATUS must not be null, because looping over null throws and the method returns
     * 0. An empty array drops that filter.
     */
    public int Total_DEBMasters(int TopCount, String CO, String Branch, String Salesrep, String[] IG_ACC, String[] STATUS) {
        int TOT = 0;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();


            StringBuilder IGFILTER = new StringBuilder();
            for (String IG_ACCOUNT : IG_ACC) {

                // StringBuilder.isEmpty is only available from API 35. Older devices test the
                // built string instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!IGFILTER.isEmpty())
                        IGFILTER.append(",");
                } else {
                    if (!IGFILTER.toString().isEmpty())
                        IGFILTER.append(",");
                }
                IGFILTER.append(Utils.QuotedStr(IG_ACCOUNT));
            }


            StringBuilder STFILTER = new StringBuilder();
            for (String ST : STATUS) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!STFILTER.isEmpty())
                        STFILTER.append(",");
                } else {
                    if (!STFILTER.toString().isEmpty())
                        STFILTER.append(",");
                }
                STFILTER.append(Utils.QuotedStr(ST));
            }


            StringBuilder WWSQL = new StringBuilder(" WHERE  T0.CO=" + Utils.QuotedStr(CO) + "  ");
            WWSQL.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(Branch)).append("  ");
            // The status filter is added only when at least one status was given.
            if (!STFILTER.toString().isEmpty()) {
                WWSQL.append(" AND T0.Status IN (").append(STFILTER).append(") ");
            }
            if (!IGFILTER.toString().isEmpty()) {
                WWSQL.append(" AND T0.Account NOT IN (").append(IGFILTER).append(") ");
            }

            if (Salesrep != null && !Salesrep.isEmpty()) {
                WWSQL.append(" AND ( T0.Salesrep=").append(Utils.QuotedStr(Salesrep)).append("  ");
                WWSQL.append(" OR EXISTS(SELECT 1 FROM DEBMstAltReps S0 WHERE S0.CO=T0.CO AND  S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account  AND S0.[Salesrep] =").append(Utils.QuotedStr(Salesrep)).append(" ) ").append(" ) ");
            }


            String SQL =
                    " SELECT COUNT(T0.RECID) AS 'TOT'   FROM DEBMaster T0  " + WWSQL;


            // LIMIT is appended only for a positive TopCount.
            if (TopCount > 0) {
                SQL += " LIMIT " + TopCount;
            }


            try (Cursor cursor = database.rawQuery(SQL, null)) {
                cursor.moveToFirst();

                // TOT stays 0 when no row comes back or the query fails.
                if (!cursor.isAfterLast()) {
                    TOT = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "Total_DEBMasters failed", e);
        }
        return TOT;
    }

    public void deleteDEBMstAltReps() {

        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            // A null where clause removes every row of the table.
            database.delete("DEBMstAltReps", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAltReps failed", e);
        }
    }

    public void deleteDEBMstAltReps(int RecID) {

        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            // RecID is written into the clause as a quoted literal.
            database.delete("DEBMstAltReps", "RECID='" + RecID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAltReps failed", e);
        }
    }

    public void deleteDEBMstAltReps(String CO, String Branch, String Account) {

        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            database.delete("DEBMstAltReps", "CO=? AND BRANCH=?  AND Account=?  ", new String[]{CO, Branch, Account});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAltReps failed", e);
        }
    }

    /**
     * Looks for a row with the same CO, branch, account and salesrep. It returns false for a null
     * DC or on any error.
     */
    public boolean checkDEBMstAltReps(DEBMstAltReps DC) {
        boolean Exist = false;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (DC != null) {
                // A null field in DC cannot be bound as an argument. The call then throws, and the
                // method returns false.
                Cursor cursor = database.query("DEBMstAltReps", new String[]{"RECID"}, "CO=? AND BRANCH=?  AND Account=? AND Salesrep=? ", new String[]{DC.CO, DC.Branch, DC.Account, DC.Salesrep}, null, null, null);

                try {
                    if (cursor.moveToFirst()) {
                        Exist = true;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBMstAltReps failed", e);
        }
        return Exist;
    }

    /**
     * Inserts one alternate salesrep row. No duplicate check is done here; updateDEBMstAltReps
     * does that first.
     */
    public boolean createDEBMstAltReps(DEBMstAltReps DC) {
        boolean Created = false;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (DC != null) {
                ContentValues values = new ContentValues();
                values.put("CO", DC.CO);
                values.put("BRANCH", DC.Branch);
                values.put("Account", DC.Account);
                values.put("Salesrep", DC.Salesrep);


                // insert returns -1 on failure. Only a positive row id counts as created.
                if (database.insert("DEBMstAltReps", null, values) > 0) {
                    Created = true;
                }
            }
        } catch (Exception e) {
            Created = false;
            e.fillInStackTrace();
            Log.e("accountDB", "createDEBMstAltReps failed", e);
        }
        return Created;
    }

    /**
     * Creates the row when no match exists, and then returns the result of the insert.
     */
    public boolean updateDEBMstAltReps(DEBMstAltReps DC) {
        boolean Updated = false;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (DC != null) {

                if (!checkDEBMstAltReps(DC))
                    return createDEBMstAltReps(DC);

                ContentValues values = new ContentValues();
                values.put("CO", DC.CO);
                values.put("BRANCH", DC.Branch);
                values.put("Account", DC.Account);
                values.put("Salesrep", DC.Salesrep);

                // The new values equal the match keys, so a matched row keeps its content. True
                // only means that at least one such row was found.
                if (database.update("DEBMstAltReps", values,
                        "CO=? AND BRANCH=?  AND Account=? AND Salesrep=? ",
                        new String[]{DC.CO, DC.Branch, DC.Account, DC.Salesrep}) > 0) {
                    Updated = true;
                }
            }
        } catch (Exception e) {
            Updated = false;
            e.fillInStackTrace();
            Log.e("accountDB", "updateDEBMstAltReps failed", e);
        }
        return Updated;
    }

    /**
     * If reading a column fails, the fields read so far are kept and a partly filled object is
     * returned.
     */
    private DEBMstAltReps cursorToDEBMstAltReps(Cursor cursor) {
        final DEBMstAltReps transaction = new DEBMstAltReps();
        try {
            transaction.recID = Utils.getCursorINT(cursor, "RECID");
            transaction.CO = Utils.getCursorString(cursor, "CO");
            transaction.Branch = Utils.getCursorString(cursor, "BRANCH");
            transaction.Account = Utils.getCursorString(cursor, "Account");
            transaction.Salesrep = Utils.getCursorString(cursor, "Salesrep");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBMstAltReps failed", e);
        }
        return transaction;
    }

    public List<DEBMstAltReps> getDEBMstAltReps(String CO, String Branch, String Account) {
        final List<DEBMstAltReps> transactions = new ArrayList<>();

        // no account given: no list at all
        if (Account == null || Account.isEmpty())
            return null;

        // A failed query returns the empty or partly filled list, not null as for a missing
        // account.
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();


            String WWSQL = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + "   AND  (T0.BRANCH=" + Utils.QuotedStr(Branch) + " ) AND  (T0.Account=" + Utils.QuotedStr(Account) + " )";

            String SQL = " SELECT T0.*  FROM DEBMstAltReps T0  " + WWSQL + " ORDER BY T0.Account ASC ";

            try (Cursor cursor = database.rawQuery(SQL, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DEBMstAltReps comment = cursorToDEBMstAltReps(cursor);
                    transactions.add(comment);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBMstAltReps failed", e);
        }
        return transactions;
    }

//============================   OPEN DEBContacts ====================//

    public void deleteDEBContacts() {
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            // A null where clause removes every contact row.
            database.delete("DEBContacts", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBContacts failed", e);
        }
    }

    public void deleteDEBContact(int RecID) {
        try {
            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            // RecID is written into the clause as a quoted literal.
            database.delete("DEBContacts", "RECID='" + RecID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBContact failed", e);
        }
    }

    public void deleteDEBContact(String CO, String Branch, String ACCOUNT) {

        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            database.delete("DEBContacts", "CO=? AND BRANCH=?  AND ACCOUNT=?  ", new String[]{CO, Branch, ACCOUNT});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBContact failed", e);
        }
    }

    /**
     * A contact counts as existing only when CO, branch, account, name and cellphone all match.
     * The same name with a different cellphone is treated as new.
     */
    public boolean checkDEBContact(DEBContact DC) {
        boolean Exist = false;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();


            if (DC != null) {
                // Every one of these five fields must be non-null to be bound. Otherwise the query
                // throws and false is returned.
                Cursor cursor = database.query("DEBContacts", new String[]{"RECID"}, "CO=? AND BRANCH=? AND ACCOUNT=? AND Name=? AND CELLPHONE=? ", new String[]{DC.CO, DC.Branch, DC.Account, DC.Name, DC.CELLPHONE}, null, null, null);

                try {
                    if (cursor.moveToFirst()) {
                        Exist = true;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBContact failed", e);
        }
        return Exist;
    }

    /**
     * Inserts the contact as given, with no duplicate check. Callers use checkDEBContact for that.
     */
    public boolean createDEBContact(DEBContact DC) {
        boolean Created = false;
        try {
            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (DC != null) {

                ContentValues values = new ContentValues();
                values.put("CO", DC.CO);
                values.put("BRANCH", DC.Branch);
                values.put("ACCOUNT", DC.Account);
                values.put("DEBTORTYPE", DC.DEBTORTYPE);
                values.put("TITLE", DC.TITLE);
                values.put("Name", DC.Name);
                values.put("SURNAME", DC.SURNAME);
                values.put("BIRTHDAY", DC.BIRTHDAY);
                values.put("DESIGNATION", DC.DESIGNATION);
                values.put("RESTELCODE1", DC.RESTELCODE1);
                values.put("RESTELPHONE1", DC.RESTELPHONE1);
                values.put("RESTELCODE2", DC.RESTELCODE2);
                values.put("RESTELPHONE2", DC.RESTELPHONE2);
                values.put("BIZTELCODE1", DC.BIZTELCODE1);
                values.put("BIZTELPHONE1", DC.BIZTELPHONE1);
                values.put("CELLPHONE", DC.CELLPHONE);
                values.put("BIZFAXCODE1", DC.BIZFAXCODE1);
                values.put("BIZFAX", DC.BIZFAX);
                values.put("DEPARTMENT", DC.DEPARTMENT);
                values.put("EMAIL", DC.EMAIL);
                values.put("WEBSITE", DC.WEBSITE);
                values.put("TELPHONE", DC.TELPHONE);
                values.put("FAX", DC.FAX);
                values.put("MailStmt", DC.MailStmt);
                values.put("MailInv", DC.MailInv);
                values.put("MailOTP", DC.MailOTP);
                values.put("SMSOTP", DC.SMSOTP);
                values.put("Status", DC.Status);
                values.put("PrtySeq", DC.PrtySeq);
                values.put("SMSTxans", DC.SMSTxans);
                values.put("SMSMarketing", DC.SMSMarketing);

                values.put("WhatsAppStmt", DC.WhatsAppStmt);
                values.put("WhatsAppTxans", DC.WhatsAppTxans);
                values.put("WhatsAppOTP", DC.WhatsAppOTP);
                values.put("WhatsAppMarketing", DC.WhatsAppMarketing);

                values.put("DTODATE", DC.DTODATE);
                values.put("DTOTIME", DC.DTOTIME);
                values.put("DTOUSER", DC.DTOUSER);
                values.put("DTOMACID", DC.DTOMACID);


                // insert returns -1 on failure. Only a positive row id counts as created.
                if (database.insert("DEBContacts", null, values) > 0) {
                    Created = true;
                }
            }
        } catch (Exception e) {
            Created = false;
            e.fillInStackTrace();
            Log.e("accountDB", "createDEBContact failed", e);
        }
        return Created;
    }

    /**
     * An existing row is updated and a missing one is created instead. The UPDATE matches on CO,
     * BRANCH, ACCOUNT, Name and CELLPHONE together, so every row sharing all five values is
     * changed. Returns false for null input, when no row changed, or on error.
     */
    public boolean updateDEBContact(DEBContact lData)
    {
        try {
            // The database is opened again when it is missing, closed, or already locked by this
            // thread.
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            if( lData != null ) {
                if( !checkDEBContact(lData) )
                    return createDEBContact(lData);
                // RECID is not among the values, so an update never changes a row's id.
                ContentValues vals = new ContentValues();
                vals.put("CO", lData.CO);
                vals.put("BRANCH", lData.Branch);
                vals.put("ACCOUNT", lData.Account);
                vals.put("DEBTORTYPE", lData.DEBTORTYPE);
                vals.put("TITLE", lData.TITLE);
                vals.put("Name", lData.Name);
                vals.put("SURNAME", lData.SURNAME);
                vals.put("BIRTHDAY", lData.BIRTHDAY);
                vals.put("DESIGNATION", lData.DESIGNATION);
                vals.put("RESTELCODE1", lData.RESTELCODE1);
                vals.put("RESTELPHONE1", lData.RESTELPHONE1);
                vals.put("RESTELCODE2", lData.RESTELCODE2);
                vals.put("RESTELPHONE2", lData.RESTELPHONE2);
                vals.put("BIZTELCODE1", lData.BIZTELCODE1);
                vals.put("BIZTELPHONE1", lData.BIZTELPHONE1);
                vals.put("CELLPHONE", lData.CELLPHONE);
                vals.put("BIZFAXCODE1", lData.BIZFAXCODE1);
                vals.put("BIZFAX", lData.BIZFAX);
                vals.put("DEPARTMENT", lData.DEPARTMENT);
                vals.put("EMAIL", lData.EMAIL);
                vals.put("WEBSITE", lData.WEBSITE);
                vals.put("TELPHONE", lData.TELPHONE);
                vals.put("FAX", lData.FAX);
                vals.put("MailStmt", lData.MailStmt);
                vals.put("MailInv", lData.MailInv);
                vals.put("MailOTP", lData.MailOTP);
                vals.put("SMSOTP", lData.SMSOTP);
                vals.put("Status", lData.Status);
                vals.put("PrtySeq", lData.PrtySeq);
                vals.put("SMSTxans", lData.SMSTxans);
                vals.put("SMSMarketing", lData.SMSMarketing);
                vals.put("WhatsAppStmt", lData.WhatsAppStmt);
                vals.put("WhatsAppTxans", lData.WhatsAppTxans);
                vals.put("WhatsAppOTP", lData.WhatsAppOTP);
                vals.put("WhatsAppMarketing", lData.WhatsAppMarketing);
                vals.put("DTODATE", lData.DTODATE);
                vals.put("DTOTIME", lData.DTOTIME);
                vals.put("DTOUSER", lData.DTOUSER);
                vals.put("DTOMACID", lData.DTOMACID);
                // key values are bound as arguments so quotes in names cannot break the query
                long rt = database.update("DEBContacts", vals, "CO=? AND BRANCH=? AND ACCOUNT=? AND Name=? AND CELLPHONE=? ",
                        new String[]{String.valueOf(lData.CO), String.valueOf(lData.Branch), String.valueOf(lData.Account), String.valueOf(lData.Name), String.valueOf(lData.CELLPHONE)});

                // update returns the number of rows changed, so 0 means no row matched the key.
                if (rt > 0) return true;
            }
            return false;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "updateDEBContact failed", e);
        }
        return false;
    }

    /**
     * The cursor must already sit on a row. If any column read fails, the partly filled contact is
     * still returned rather than null.
     */
    private DEBContact cursorToDEBContact(Cursor cursor)
    {
        DEBContact lData = new DEBContact();
        try {
            lData.recID = Utils.getCursorINT(cursor, "RECID");
            lData.CO = Utils.getCursorString(cursor, "CO");
            lData.Branch = Utils.getCursorString(cursor, "BRANCH");
            lData.Account = Utils.getCursorString(cursor, "ACCOUNT");
            lData.DEBTORTYPE = Utils.getCursorString(cursor, "DEBTORTYPE");
            lData.TITLE = Utils.getCursorString(cursor, "TITLE");
            lData.Name = Utils.getCursorString(cursor, "Name");
            lData.SURNAME = Utils.getCursorString(cursor, "SURNAME");
            lData.BIRTHDAY = Utils.getCursorString(cursor, "BIRTHDAY");
            lData.DESIGNATION = Utils.getCursorString(cursor, "DESIGNATION");
            lData.RESTELCODE1 = Utils.getCursorString(cursor, "RESTELCODE1");
            lData.RESTELPHONE1 = Utils.getCursorString(cursor, "RESTELPHONE1");
            lData.RESTELCODE2 = Utils.getCursorString(cursor, "RESTELCODE2");
            lData.RESTELPHONE2 = Utils.getCursorString(cursor, "RESTELPHONE2");
            lData.BIZTELCODE1 = Utils.getCursorString(cursor, "BIZTELCODE1");
            lData.BIZTELPHONE1 = Utils.getCursorString(cursor, "BIZTELPHONE1");
            lData.CELLPHONE = Utils.getCursorString(cursor, "CELLPHONE");
            lData.BIZFAXCODE1 = Utils.getCursorString(cursor, "BIZFAXCODE1");
            lData.BIZFAX = Utils.getCursorString(cursor, "BIZFAX");
            lData.DEPARTMENT = Utils.getCursorString(cursor, "DEPARTMENT");
            lData.EMAIL = Utils.getCursorString(cursor, "EMAIL");
            lData.WEBSITE = Utils.getCursorString(cursor, "WEBSITE");
            lData.TELPHONE = Utils.getCursorString(cursor, "TELPHONE");
            lData.FAX = Utils.getCursorString(cursor, "FAX");
            lData.MailStmt = Utils.getCursorString(cursor, "MailStmt");
            lData.MailInv = Utils.getCursorString(cursor, "MailInv");
            lData.MailOTP = Utils.getCursorString(cursor, "MailOTP");
            lData.SMSOTP = Utils.getCursorString(cursor, "SMSOTP");
            lData.Status = Utils.getCursorString(cursor, "Status");
            lData.PrtySeq = Utils.getCursorINT(cursor, "PrtySeq");
            lData.SMSTxans = Utils.getCursorString(cursor, "SMSTxans");
            lData.SMSMarketing = Utils.getCursorString(cursor, "SMSMarketing");
            lData.WhatsAppStmt = Utils.getCursorString(cursor, "WhatsAppStmt");
            lData.WhatsAppTxans = Utils.getCursorString(cursor, "WhatsAppTxans");
            lData.WhatsAppOTP = Utils.getCursorString(cursor, "WhatsAppOTP");
            lData.WhatsAppMarketing = Utils.getCursorString(cursor, "WhatsAppMarketing");
            lData.DTODATE = Utils.getCursorString(cursor, "DTODATE");
            lData.DTOTIME = Utils.getCursorString(cursor, "DTOTIME");
            lData.DTOUSER = Utils.getCursorString(cursor, "DTOUSER");
            lData.DTOMACID = Utils.getCursorString(cursor, "DTOMACID");
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBContact failed", e);
        }
        return lData;
    }

    public List<DEBContact> getDEBContacts(String CO, String branch, String account)
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            // An empty or null account returns null, not an empty list. Callers must handle null,
            // an empty list when nothing matches, and on error whatever rows were read before the
            // failure. The same holds for the other getDEBContacts queries.
            if( account == null || account.isEmpty())
                return null;
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            String strSQL =" SELECT T0.*  FROM DEBContacts T0  ";
            String whereClause = " WHERE  T0.CO=" +Utils.QuotedStr(CO)+ "   AND "+
                                " (T0.BRANCH="+Utils.QuotedStr(branch)+" ) AND "+
                                " (T0.ACCOUNT="+Utils.QuotedStr(account)+" )" ;
            strSQL = strSQL + whereClause + " ORDER BY T0.DESIGNATION ASC ,T0.PrtySeq ASC ,T0.Name ASC ";
            try (Cursor cursor = database.rawQuery(strSQL, null)) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // does not run and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBContacts failed", e);
        }
        return items;
    }
    /**
     * Only active ('A') contacts with a non-empty cellphone are returned, and all three OTP flags
     * must equal the given values at once.
     */
    public List<DEBContact> getDEBContacts_OTPs(String CO, String branch, String account, String SMSOTP, String WhatsAppOTP, String MailOTP)
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            if( account == null || account.isEmpty())
                return null;
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            String strSQL =" SELECT T0.*  FROM DEBContacts T0  ";
            String whereClause = " WHERE  T0.CO=" +Utils.QuotedStr(CO)+ "   AND "+
                                " (T0.BRANCH="+Utils.QuotedStr(branch)+" ) AND "+
                                " (T0.ACCOUNT="+Utils.QuotedStr(account)+" ) AND "+
                                " (T0.CELLPHONE!='' ) AND "+
                                " (T0.Status='A' ) AND "+
                                " (T0.MailOTP="+Utils.QuotedStr(MailOTP)+" ) AND "+
                                " (T0.WhatsAppOTP="+Utils.QuotedStr(WhatsAppOTP)+" ) AND "+
                                " (T0.SMSOTP="+Utils.QuotedStr(SMSOTP)+" )" ;
            strSQL = strSQL + whereClause + " ORDER BY T0.DESIGNATION ASC ,T0.PrtySeq ASC ,T0.Name ASC ";
            try (Cursor cursor = database.rawQuery(strSQL, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBContacts_OTPs failed", e);
        }
        return items;
    }
    /**
     * Only active ('A') contacts are returned, and both statement flags must equal the given
     * values. Unlike the OTP query, an empty cellphone is allowed.
     */
    public List<DEBContact> getDEBContacts_STMT(String CO, String branch, String account, String MailStmt, String WhatsAppStmt) //StatementsOn
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            if( account == null || account.isEmpty())
                return null;
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            String strSQL =" SELECT T0.*  FROM DEBContacts T0  ";
            String whereClause = " WHERE  T0.CO=" +Utils.QuotedStr(CO)+ "   AND "+
                                " (T0.BRANCH="+Utils.QuotedStr(branch)+" ) AND "+
                                " (T0.ACCOUNT="+Utils.QuotedStr(account)+" ) AND "+
                                " (T0.Status='A' ) AND "+
                                " (T0.MailStmt="+Utils.QuotedStr(MailStmt)+" ) AND "+
                                " (T0.WhatsAppStmt="+Utils.QuotedStr(WhatsAppStmt)+" )" ;
            strSQL = strSQL + whereClause + " ORDER BY T0.DESIGNATION ASC ,T0.PrtySeq ASC ,T0.Name ASC ";
            try (Cursor cursor = database.rawQuery(strSQL, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBContacts_STMT failed", e);
        }
        return items;
    }
    /**
     * PrtySeq is the first sort key here, whereas the other contact queries sort by DESIGNATION
     * first.
     */
    public List<DEBContact> getDEBContacts_INV(String CO, String branch, String account, String MailInv, String WhatsAppStmt)
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            if( account == null || account.isEmpty())
                return null;
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            String strSQL =" SELECT T0.*  FROM DEBContacts T0  ";
            String whereClause = " WHERE  T0.CO=" +Utils.QuotedStr(CO)+ "   AND "+
                                " (T0.BRANCH="+Utils.QuotedStr(branch)+" ) AND "+
                                " (T0.ACCOUNT="+Utils.QuotedStr(account)+" ) AND "+
                                " (T0.Status='A' ) AND "+
                                " (T0.MailInv="+Utils.QuotedStr(MailInv)+" ) AND "+
                                " (T0.WhatsAppStmt="+Utils.QuotedStr(WhatsAppStmt)+" )" ;
            strSQL = strSQL + whereClause + " ORDER BY T0.PrtySeq ASC,T0.DESIGNATION ASC  ,T0.Name ASC ";
            try (Cursor cursor = database.rawQuery(strSQL, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBContacts_INV failed", e);
        }
        return items;
    }

    /**
     * Each call resets TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM and PAGE_POS, and callers read them
     * afterwards. When pageSize is 0 or less, every match is returned and the totals stay at 0.
     */
    public List<DEBContact> searchDEBContacts(String CO, String branch, String account, boolean ExcludeMain, String keywordInput, int pageNum, int pageSize)
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            // A null keyword becomes an empty string before the keyword filter is built.
            String keyword = keywordInput == null ? "" : keywordInput;
            TOTAL_PAGES = 0;
            PAGE_NUM = pageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder sbTables = new StringBuilder(" FROM DEBContacts T0  ");
            StringBuilder sbWhere = new StringBuilder(" WHERE  T0.CO="+Utils.QuotedStr(CO)+"   AND ");
            sbWhere.append(" T0.BRANCH="+Utils.QuotedStr(branch)+"   AND ");
            sbWhere.append(" T0.ACCOUNT="+Utils.QuotedStr(account)+"  ");
            if( ExcludeMain )
                sbWhere.append(" AND  UPPER(T0.DESIGNATION)<>'MAIN ACCOUNT'  ");
            sbWhere.append(buildDEBContactKeywordWhere(keyword));
            StringBuilder sbSelect = new StringBuilder(" SELECT T0.* ").append(sbTables).append(sbWhere).append(" ORDER BY T0.DESIGNATION ASC,T0.PrtySeq ASC ,T0.Name ASC ");
            // paging: count the matches first
            if( pageSize>0 ) {
                // The count reuses the same FROM and WHERE text as the row query, so TOTAL_RECORDS
                // counts exactly the rows the paged query can return. ORDER BY is left out because
                // it does not change a count.
                StringBuilder sbCount = new StringBuilder(" SELECT COUNT(T0.RECID) AS 'TOT'  ").append(sbTables).append(sbWhere);
                try (Cursor cursor = database.rawQuery(sbCount.toString(), null)) {
                    cursor.moveToFirst();
                    // A COUNT query yields a single row, so the loop reads it once and stops.
                    while (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                        break;
                    }
                }
                // Partial pages round up, so 23 matches at 10 per page give 3 pages. No matches
                // give 0 pages.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) pageSize);
                // Page N starts at row (N-1)*pageSize, so page 3 with size 10 starts at offset 20.
                // A pageNum of 0 or less gives a negative offset, which is reset to page 1 at
                // offset 0.
                PAGE_POS = ((PAGE_NUM - 1) * pageSize);
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
            if(pageSize>0) {
                // The offset is recomputed from PAGE_NUM after the reset above. A page past
                // TOTAL_PAGES is not clamped and simply returns an empty list.
                sbSelect.append(" LIMIT ").append((PAGE_NUM - 1) * pageSize).append(",").append(pageSize);
            }
            try (Cursor cursor = database.rawQuery(sbSelect.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "searchDEBContacts failed", e);
            return items;
        }
    }

    //** !!!!!!DEBMstAddresses
    public void deleteDEBMstAddresses()
    {
        // A null where clause deletes every row in DEBMstAddresses.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            database.delete("DEBMstAddresses", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAddresses failed", e);
        }
    }
    public void deleteDEBMstAddresses(int recID)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            database.delete("DEBMstAddresses", "RECID='" +recID+ "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAddresses failed", e);
        }
    }
    public void deleteDEBMstAddresses(String CO, String Branch, String Account)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            // String.valueOf(null) yields the text "null", so a null argument matches the literal
            // text null rather than SQL NULL. The same applies to the other bound arguments here.
            database.delete("DEBMstAddresses", "CO=? AND BRANCH=? AND ACCOUNT=? ",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(Account)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAddresses failed", e);
        }
    }
    /**
     * Returns true when any row matches all seven fields. Null input or an error returns false.
     */
    public boolean checkDEBMstAddresses(DEBMstAddresses lData)
    {
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            if (lData != null) {
                cursor = database.query("DEBMstAddresses", new String[]{"RECID"}, "CO=? AND BRANCH=? AND ACCOUNT=? AND Description=? AND Surname=? AND FirstName=? AND Company=? ",
                        new String[]{String.valueOf(lData.CO), String.valueOf(lData.Branch), String.valueOf(lData.Account), String.valueOf(lData.Description), String.valueOf(lData.Surname), String.valueOf(lData.FirstName), String.valueOf(lData.Company)}, null, null, null);
                boolean found = cursor != null && cursor.moveToFirst();
                return found;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBMstAddresses failed", e);
        } finally {
            // This runs even after the return above, so the cursor is closed on every path.
            if( cursor != null )
                cursor.close();
        }
        return false;
    }
    /**
     * Checks existence by recID alone, ignoring the other fields.
     */
    public boolean checkDEBMstAddresses_ID(DEBMstAddresses lData)
    {
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            if (lData != null) {
                cursor = database.query("DEBMstAddresses", new String[]{"RECID"}, "RECID='" + lData.recID + "' ", null, null, null, null);
                boolean found = cursor != null && cursor.moveToFirst();
                return found;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBMstAddresses_ID failed", e);
        } finally {
            if( cursor != null )
                cursor.close();
        }
        return false;
    }
    /**
     * Inserts without checking for an existing match, so calling this twice stores duplicates.
     * RECID is left for the database to assign. insert returns -1 on failure, which is reported as
     * false.
     */
    public boolean createDEBMstAddresses(DEBMstAddresses lData)
    {
        try {
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            if (lData != null) {
                ContentValues vals = new ContentValues();
                vals.put("CO", lData.CO);
                vals.put("BRANCH", lData.Branch);
                vals.put("ACCOUNT", lData.Account);
                vals.put("Description", lData.Description);
                vals.put("Surname", lData.Surname);
                vals.put("FirstName", lData.FirstName);
                vals.put("Company", lData.Company);
                vals.put("Telephone", lData.Telephone);
                vals.put("Cellphone", lData.Cellphone);
                vals.put("Address1", lData.Address1);
                vals.put("Address2", lData.Address2);
                vals.put("Address3", lData.Address3);
                vals.put("Address4", lData.Address4);
                vals.put("PostCode", lData.PostCode);
                vals.put("CityCode", lData.CityCode);
                vals.put("VATNumber", lData.VATNumber);
                vals.put("RegNo", lData.RegNo);
                vals.put("Longitude", lData.Longitude);
                vals.put("Latitude", lData.Latitude);
                vals.put("TravelDistance", lData.TravelDistance);
                vals.put("BillingAddr", lData.BillingAddr);
                vals.put("ShippingAddr", lData.ShippingAddr);
                // SQLite column names ignore case, so DTODate here and DTODATE elsewhere name the
                // same column.
                vals.put("DTODate", lData.DTODATE);
                vals.put("DTOTime", lData.DTOTIME);
                vals.put("DTOUser", lData.DTOUSER);
                vals.put("DTOMacID", lData.DTOMACID);
                long rt = database.insert("DEBMstAddresses", null, vals);
                if (rt > 0) return true;
            }
            return false;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "createDEBMstAddresses failed", e);
            return false;
        }
    }

    /**
     * Data access for the DEBMstAddresses and CRDMaster tables over one SQLiteDatabase. Each public
     * method calls open() first when the handle is null, closed or locked by the current thread.
     * Exceptions are logged and turned into the method's default result: false, an empty or partial
     * list, or no effect.
     */

	/************************************ DEBMstAddresses ********************************************************************************/
	
	/**
	 * Update a DEBMstAddresses record, creating it when it does not exist.
	 * return true if successful
	 */
	public boolean updateDEBMstAddresses(DEBMstAddresses address)
	{
		boolean ret = false;

		try
		{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

			if (address!=null)
			{ 
				// When no matching record exists, the address is inserted instead, and the insert
				// result is returned.
				if(!checkDEBMstAddresses(address))
				{
					//Create
					ret= createDEBMstAddresses(address);
					return ret; 
				}


				ContentValues values = new ContentValues();        	
				values.put("CO", address.CO);
				values.put("BRANCH", address.Branch);
				values.put("ACCOUNT", address.Account);
				values.put("Description", address.Description);
				values.put("Surname", address.Surname);
				values.put("FirstName", address.FirstName);
				values.put("Company", address.Company);
				values.put("Telephone", address.Telephone);
				values.put("Cellphone", address.Cellphone);
				values.put("Address1", address.Address1);
				values.put("Address2", address.Address2);
				values.put("Address3", address.Address3);
				values.put("Address4", address.Address4);
				values.put("PostCode", address.PostCode);
				values.put("CityCode", address.CityCode);
				values.put("VATNumber", address.VATNumber);
				values.put("RegNo", address.RegNo);
				values.put("Longitude", address.Longitude);
				values.put("Latitude", address.Latitude);
				values.put("TravelDistance", address.TravelDistance);
				values.put("BillingAddr", address.BillingAddr);
				values.put("ShippingAddr", address.ShippingAddr);
				values.put("DTODate", address.DTODATE);
				values.put("DTOTime", address.DTOTIME);
				values.put("DTOUser", address.DTOUSER);
				values.put("DTOMacID", address.DTOMACID);


				// Rows are matched on CO, BRANCH, ACCOUNT, Description, Surname, FirstName and
				// Company. These same columns are also written back, so the matched rows keep
				// their key. Every row matching all seven values is updated.
				int iRet = database.update("DEBMstAddresses", // table 
						values, 
						"CO='" + Utils.escapeSql(address.CO) +"' "
						+  "AND BRANCH='" + Utils.escapeSql(address.Branch) + "'  "
						+  "AND ACCOUNT='" + Utils.escapeSql(address.Account) + "'   "
						+  "AND Description='" + Utils.escapeSql(address.Description) + "' "
						+  "AND Surname='" + Utils.escapeSql(address.Surname) + "'  "
						+  "AND FirstName='" + Utils.escapeSql(address.FirstName) + "'  "
						+  "AND Company='" + Utils.escapeSql(address.Company) + "'  "
						, null);
				// True when at least one row changed. A null address returns false.
				ret= (iRet > 0);
			}
		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("accountDB","updateDEBMstAddresses failed",ex);
		}
		return ret;
	}
	
	/**
	 * Update a DEBMstAddresses based on RECID
	 * return true on success
	 */
	public boolean updateDEBMstAddresses_ID(DEBMstAddresses address)
	{
		boolean ret = false;

		try
		{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

			if (address!=null)
			{ 
				// The existence check goes through checkDEBMstAddresses_ID. When it reports no
				// record, a new row is created rather than updated.
				if(!checkDEBMstAddresses_ID(address))
				{
					//Create
					ret= createDEBMstAddresses(address);
					return ret; 
				}
				
				
				ContentValues values = new ContentValues();        	
				values.put("CO", address.CO);
				values.put("BRANCH", address.Branch);
				values.put("ACCOUNT", address.Account);
				values.put("Description", address.Description);
				values.put("Surname", address.Surname);
				values.put("FirstName", address.FirstName);
				values.put("Company", address.Company);
				values.put("Telephone", address.Telephone);
				values.put("Cellphone", address.Cellphone);
				values.put("Address1", address.Address1);
				values.put("Address2", address.Address2);
				values.put("Address3", address.Address3);
				values.put("Address4", address.Address4);
				values.put("PostCode", address.PostCode);
				values.put("CityCode", address.CityCode);
				values.put("VATNumber", address.VATNumber);
				values.put("RegNo", address.RegNo);
				values.put("Longitude", address.Longitude);
				values.put("Latitude", address.Latitude);
				values.put("TravelDistance", address.TravelDistance);
				values.put("BillingAddr", address.BillingAddr);
				values.put("ShippingAddr", address.ShippingAddr);
				values.put("DTODate", address.DTODATE);
				values.put("DTOTime", address.DTOTIME);
				values.put("DTOUser", address.DTOUSER);
				values.put("DTOMacID", address.DTOMACID);
				
                
				// RECID is not among the written values, so the row keeps its id while every other
				// column is replaced.
				int iRet = database.update("DEBMstAddresses", // table 
						values, 
						"RECID='" + address.recID +"' " 
						, null);
				ret= (iRet > 0);
			}
		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("accountDB","updateDEBMstAddresses_ID failed",ex);
		}
		return ret;
	}	

	/**
	 * Create a DEBMstAddresses object from a Cursor  
	 */
	private DEBMstAddresses cursorToDEBMstAddresses(Cursor cursor) 
	{
		DEBMstAddresses deliveryAddress = new DEBMstAddresses();
		
		try 
		{
			
	        deliveryAddress.recID= Utils.getCursorINT(cursor, "RECID");
			deliveryAddress.CO= Utils.getCursorString(cursor, "CO");
			deliveryAddress.Branch= Utils.getCursorString(cursor, "BRANCH");
			deliveryAddress.Account= Utils.getCursorString(cursor, "ACCOUNT");
			deliveryAddress.Description= Utils.getCursorString(cursor, "Description");
			deliveryAddress.Surname= Utils.getCursorString(cursor, "Surname");
			deliveryAddress.FirstName= Utils.getCursorString(cursor, "FirstName");
			deliveryAddress.Company= Utils.getCursorString(cursor, "Company");
			deliveryAddress.Telephone= Utils.getCursorString(cursor, "Telephone");
			deliveryAddress.Cellphone= Utils.getCursorString(cursor, "Cellphone");
			deliveryAddress.Address1= Utils.getCursorString(cursor, "Address1");
			deliveryAddress.Address2= Utils.getCursorString(cursor, "Address2");
			deliveryAddress.Address3= Utils.getCursorString(cursor, "Address3");
			deliveryAddress.Address4= Utils.getCursorString(cursor, "Address4");
			deliveryAddress.PostCode= Utils.getCursorString(cursor, "PostCode");
			deliveryAddress.CityCode= Utils.getCursorString(cursor, "CityCode");
			deliveryAddress.VATNumber= Utils.getCursorString(cursor, "VATNumber");
			deliveryAddress.RegNo= Utils.getCursorString(cursor, "RegNo");
			deliveryAddress.Longitude= Utils.getCursorString(cursor, "Longitude");
			deliveryAddress.Latitude= Utils.getCursorString(cursor, "Latitude");
			deliveryAddress.TravelDistance= Utils.getCursorDouble(cursor, "TravelDistance");
			
			deliveryAddress.BillingAddr= Utils.getCursorString(cursor, "BillingAddr");
			deliveryAddress.ShippingAddr= Utils.getCursorString(cursor, "ShippingAddr");

			deliveryAddress.DTODATE= Utils.getCursorString(cursor, "DTODate");
			deliveryAddress.DTOTIME= Utils.getCursorString(cursor, "DTOTime");
			deliveryAddress.DTOUSER= Utils.getCursorString(cursor, "DTOUser");
			deliveryAddress.DTOMACID= Utils.getCursorString(cursor, "DTOMacID");
        
			
		} 
		catch (Exception ex) 
		{
			ex.fillInStackTrace();
			Log.e("accountDB","cursorToDEBMstAddresses failed",ex);
		}
		

	    return deliveryAddress;
	}
	
	/**
	 * Paginated DEBMstAddresses Search.
	 */
	public List<DEBMstAddresses> searchDEBMstAddresses(String CO,String Branch,String ACCOUNT,String KEYWORD,int pageID,int pageSize)
	{
		List<DEBMstAddresses> LIST = new ArrayList<>();
		
		String sqlSelect="";
		String KEY ="";
		
		try
		{		
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}
			
			// A null KEYWORD is passed on as an empty string, so buildDEBAddressKeywordWhere
			// always receives a non-null value.
			if (KEYWORD !=null)
			{
				KEY = KEYWORD;
			}
			
			
			
			// The paging fields are reset on every call. When pageSize <= 0 they stay 0, except
			// PAGE_NUM, which is set to pageID unchanged.
			TOTAL_PAGES = 0;
			PAGE_NUM = pageID;
			PAGE_POS = 0;
			TOTAL_RECORDS = 0;
			
			// One WHERE clause is shared by the count query and the row query, so TOTAL_RECORDS
			// matches the rows that can be paged through.
			StringBuilder whereClause = new StringBuilder();
			whereClause.append(" WHERE  T0.CO").append("=").append(Utils.QuotedStr(CO))
			.append("   AND  T0.BRANCH").append("=").append(Utils.QuotedStr(Branch))
			.append("   AND  T0.ACCOUNT").append("=").append(Utils.QuotedStr(ACCOUNT))
			.append("  ")
			.append(buildDEBAddressKeywordWhere(KEY));
			
			StringBuilder sql = new StringBuilder();
	        sql.append(" SELECT T0.*  ")
			.append(" FROM DEBMstAddresses T0  ")
			.append(whereClause)
			.append(" ORDER BY T0.Description ASC ")
			.append(",T0.Surname ASC ")
			.append(",T0.FirstName ASC")
			.append(",T0.Company ASC ")
			;
			
			sqlSelect = sql.toString();
			
			if (pageSize > 0)
			{
				StringBuilder countSql = new StringBuilder();
				countSql.append(" SELECT COUNT(T0.RECID) AS 'TOT' ")
				.append(" FROM DEBMstAddresses T0  ")
				.append(whereClause);
				
				String countSelect = countSql.toString();//Get total number records
        		
    			try (Cursor cursor = database.rawQuery(countSelect,null))
    			{
    				cursor.moveToFirst();
    				
    				// Only the first row of the count result is read; the break leaves the loop
    				// after one pass.
    				while (!cursor.isAfterLast()) 
    				{
    					TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
    					break;
    				}
    			}
    			

        		// Dividing as a double keeps the fraction for ceil. For example, 45 records with
        		// pageSize 20 gives 2.25, which rounds up to 3 pages.
        		double no_pages = (TOTAL_RECORDS / (double) pageSize);//Get Total number of pages available    
        		TOTAL_PAGES = (int) Math.ceil(no_pages);
        		// Zero-based offset of the first row on the page. Page 2 with pageSize 20 starts
        		// at 20. A pageID of 0 or less gives a negative offset and is clamped to page 1.
        		PAGE_POS = (PAGE_NUM-1)*pageSize;
        		if (PAGE_POS<0)
        		{
        			PAGE_NUM = 1;
        			PAGE_POS = 0;
        		}
			}
			
			
			// Restrict the result to the requested page
        	if(pageSize>0)
        	{
        		// SQLite "LIMIT offset,count". This uses PAGE_NUM after the clamp, so the offset
        		// equals PAGE_POS. A page past the last one returns an empty list.
        		sqlSelect += " LIMIT " +  ((PAGE_NUM-1)*pageSize) + "," + pageSize;
        	}
			
	        try (Cursor cursor = database.rawQuery(sqlSelect,null))
			{
		        cursor.moveToFirst();
		        
		        while (!cursor.isAfterLast()) 
				{
		        	// If building an address fails part way, the partly filled object is still
		        	// added.
		        	DEBMstAddresses deliveryAddress = cursorToDEBMstAddresses(cursor);
		            LIST.add(deliveryAddress);
		            cursor.moveToNext();
		        }
	        }
		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("accountDB","searchDEBMstAddresses failed",ex);
		}
		
		return LIST;
	}
	
	/**
	 * Delete  ALL CRDMaster Records.
	 */
	public void deleteCRDMaster( ) 
	{		
		try
    	{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}
			
    		// A null where clause removes every row in CRDMaster.
    		database.delete("CRDMaster",null,null);
        }
    	catch(Exception ex)
    	{
    		ex.fillInStackTrace();
    		Log.e("accountDB","deleteCRDMaster failed",ex);
    	}
		
	}
	
	/**
	 * Delete a CRDMaster BY RECID.
	 */
	public void deleteCRDMaster(int RECID) 
	{		
		try
    	{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}
			

    		database.delete("CRDMaster", "RECID='"+RECID+"'",null);
        }
    	catch(Exception ex)
    	{
    		ex.fillInStackTrace();
    		Log.e("accountDB","deleteCRDMaster failed",ex);
    	}
		
	}
	
	/**
	 * Delete a CRDMaster Record
	 *  return true if successful
	 */
	public boolean deleteCRDMaster(String CO,String ACCOUNT) 
	{		
		boolean ret = true;
		try
    	{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}
			

    		// Every row with this CO and Account is removed.
    		database.delete("CRDMaster",
    				"CO='" + Utils.escapeSql(CO) + "'"
    				+ " AND Account='" + Utils.escapeSql(ACCOUNT) + "'  "
    				,null);
        }
    	catch(Exception ex)
    	{
    		ret = false;
    		ex.fillInStackTrace();
    		Log.e("accountDB","deleteCRDMaster failed",ex);
    	}
		// True unless an exception was thrown. Deleting zero rows still returns true.
		return ret;
	}
	
	/**
	 * Delete the Duplicates on CRDMaster, keeping the record with the highest RECID.
	 */
	public void deleteCRDMaster_Duplicates(String CO)
	{		
		 try
	        {		
	            if (database == null || (!database.isOpen() || database.isDbLockedByCurrentThread()))
	            {
	                open();
	            }
	            
	            StringBuilder sqlString = new StringBuilder();
	            List<String> sqlList = new ArrayList<>();

	            StringBuilder WHERE = new StringBuilder();
				WHERE.append(" WHERE ")
				.append(" T0.CO").append("=").append(Utils.QuotedStr(CO))
				.append("  ")
				;
	            
				String sql = "";
	            sql += " SELECT ";
	            sql += " T0.CO,T0.Account,  ";
	            // TOT is only used by the HAVING filter. LAST_ID is the RECID that survives for
	            // each CO and Account pair.
	            sql += " COUNT(1) AS [TOT],MAX(T0.[RECID]) AS [LAST_ID]   ";
	            sql += " FROM CRDMaster T0  ";
	            sql += WHERE;
	            sql += " GROUP BY T0.CO ,T0.Account   ";
	            sql += " HAVING COUNT(1)>1 ";
	            
	           

				String strAccount;
				int iLAST_ID;
	            
	            //Execute the scan query
				try (Cursor cursor = database.rawQuery(sql, null))
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast())
					{
						// Create a new sql Query or Statement
						strAccount  = Utils.getCursorString(cursor, "Account");
						iLAST_ID    = Utils.getCursorINT(cursor, "LAST_ID");

						sqlString.append("DELETE FROM ").append("CRDMaster");
						sqlString.append(" WHERE CO").append("=\'").append(Utils.escapeSql(CO)).append("\'");
						sqlString.append(" AND Account").append("=\'").append(Utils.escapeSql(strAccount)).append("\'");
						sqlString.append(" AND ").append(" RECID<>\'").append(iLAST_ID).append("\'; ");

						// add the statements to list
						sqlList.add(sqlString.toString());
						// The builder is cleared after each statement so the next account starts
						// from an empty string.
						sqlString.setLength(0);

						cursor.moveToNext();
					}
				}
				
				if (!sqlString.toString().isEmpty())
				{
					sqlList.add(sqlString.toString());
					sqlString.setLength(0);
				}
				
				
				// All deletes share one transaction and are committed together.
				database.beginTransaction();
				try
				{
				    for( String s: sqlList)
				    {
				    	// A failing statement is logged and skipped. The transaction is still
				    	// marked successful, so the deletes for other accounts are kept.
				    	try
				    	{
							database.execSQL(s);
				    	}
				    	catch(SQLException ex)
				        {
				    		ex.fillInStackTrace();
							Log.e("accountDB","deleteCRDMaster_Duplicates failed",ex);
				        }
				    }
				    database.setTransactionSuccessful();
				}
				finally
				{
			    	// endTransaction runs even when the loop throws. Without
			    	// setTransactionSuccessful having run, the deletes are rolled back.
			    	database.endTransaction();
			    }

	        }
	        catch(Exception ex)
	        {
	            Log.e("SQLDB", String.valueOf(ex.getMessage()));
	        }
	}
	
	/**
	 * Check If CRDMaster exists.
	 * return true if found
	 */
	public boolean checkCRDMasterNo(String CO,String ACCOUNT)
	{
		// False when no row matches and also when the query throws.
		boolean found = false;
		try
    	{
    		if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

    		try (Cursor cursor = database.query("CRDMaster", new String[] { 
    				"RECID"
    				},
    				"CO='" + Utils.escapeSql(CO) + "'"
    						+ " AND Account='" + Utils.escapeSql(ACCOUNT) + "'  "
    						, null, null, null, null))
    		{
    			// Only whether any row exists matters. The RECID value itself is never read.
    			if (cursor.moveToFirst()) 
    			{	        
    		        if (!found) 
    		        {
    		        	found = true;
    		        }
    		    }
    		}
    	}
    	catch(Exception ex)
    	{
    		ex.fillInStackTrace();
			Log.e("accountDB","checkCRDMasterNo failed",ex);
    	}

		return found;
	}
	
	/**
	 * Check if CRDMaster exists.
	 * return true if found
	 */
	public boolean checkCRDMaster(CRDMaster account)
    {
        boolean found = false;
        try
        {
        	if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

        	// A null account is reported as not found.
        	if (account!=null)
        	{
	            try(Cursor cursor = database.query("CRDMaster", new String[]{
	            		"RECID"
	            },
	                    "CO='" + Utils.escapeSql(account.CO) + "'"
	                            + " AND Account='" + Utils.escapeSql(account.Account) + "' "
	                    , null, null, null, null))
	            {
	                if (cursor.moveToFirst())
	                {
	                    if (!found)
	                    {
	                        found = true;
	                    }
	                }
	            }
        	}
        }
        catch (Exception ex)
        {
        	ex.fillInStackTrace();
			Log.e("accountDB","checkCRDMaster failed",ex);
        }

        return found;
    }
	
	/**
	 * Create a CRDMaster account.
	 * return true if successful
	 */
	public boolean createCRDMaster(CRDMaster account)
	{		
		boolean ret = false;
		
		try
		{
			if (  database == null  || (!database.isOpen() || database.isDbLockedByCurrentThread())  )
			{ 
				open();            	
			}

			// A null account inserts nothing and returns false.
			if (account!=null)
			{ 
				ContentValues values = new ContentValues(); 
				values.put("CO" , account.CO); 
				values.put("BRANCH" , account.Branch); 
				values.put("Account" , account.Account); 
				values.put("Telephone" , account.Telephone); 
				values.put("Name" , account.Name); 
				values.put("BusAddress1" , account.BusAddress1); 
				values.put("BusAddress2" , account.BusAddress2);  
				values.put("BusAddress3" , account.BusAddress3); 
				values.put("BusAddress4" , account.BusAddress4); 
				values.put("BusPostCode" , account.BusPostCode); 
				values.put("CellPhone" , account.CellPhone); 
				values.put("Email" , account.Email); 
				values.put("Contact" , account.Contact); 
				values.put("AccountType" , account.AccountType); 

				values.put("VATIndicator" , account.VATIndicator); 
				values.put("Status" , account.Status); 
				values.put("CreateDate" , account.CreateDate); 
				values.put("CreateTime" , account.CreateTime); 
				values.put("CreateUser" , account.CreateUser); 
				values.put("CreateMacID" , account.CreateMacID); 
				values.put("DTODate" , account.DTODate); 
				values.put("DTOTime" , account.DTOTime); 
				values.put("DTOUser" , account.DTOUser); 
				values.put("DTOMacID" , account.DTOMacID); 
				values.put("VATNumber" , account.VATNumber); 
				values.put("CORegNo" , account.CORegNo); 
				values.put("Currency" , account.Currency); 
				values.put("Balance" , account.Balance); 
				values.put("Fax" , account.Fax); 
				values.put("BANKNAME" , account.BANKNAME); 
				values.put("BANKBRANCHNAME" , account.BANKBRANCHNAME); 
				values.put("BANKBRANCHCODE" , account.BANKBRANCHCODE); 
				values.put("BANKACCNO" , account.BANKACCNO); 
				values.put("BANKACCNAME" , account.BANKACCNAME); 

				values.put("GRVDocType" , account.GRVDocType); 
				values.put("GRVCredPost" , account.GRVCredPost); 
				values.put("GRVVATInd" , account.GRVVATInd); 
				values.put("GRVVATCalc" , account.GRVVATCalc); 
				values.put("GRVAutoGLog" , account.GRVAutoGLog); 
				values.put("GRVProcess" , account.GRVProcess); 
				values.put("Notepad" , account.Notepad); 
				values.put("GENESIS_API_SHOPCODE" , account.GENESIS_API_SHOPCODE); 
				values.put("GENESIS_API_CLIENT" , account.GENESIS_API_CLIENT); 
				values.put("GENESIS_API_CO" , account.GENESIS_API_CO); 
				values.put("GENESIS_API_BRANCH" , account.GENESIS_API_BRANCH); 
				values.put("SUPPACC" , account.SUPPACC); 
				values.put("CATEGORY" , account.CATEGORY); 
				values.put("TRADE" , account.TRADE); 
				values.put("PAYMTHD" , account.PAYMTHD); 
				values.put("COMMSMTHD" , account.COMMSMTHD); 
				values.put("TERMCODE" , account.TERMCODE); 
				values.put("TERMFROMVALUE" , account.TERMFROMVALUE); 
				values.put("TERMFROMTYPE" , account.TERMFROMTYPE); 
				values.put("TERMFROM" , account.TERMFROM); 
				values.put("CRLIMIT" , account.CRLIMIT); 

				values.put("MONTHEND" , account.MONTHEND); 
				values.put("TERMDISCOUNT" , account.TERMDISCOUNT); 
				values.put("BUYER" , account.BUYER); 
				values.put("ALLOWRETURNS" , account.ALLOWRETURNS); 
				values.put("CROSSORDER" , account.CROSSORDER); 
				values.put("ORDERCALENDER" , account.ORDERCALENDER); 
				values.put("DELIVERYCALENDER" , account.DELIVERYCALENDER); 
				values.put("PURCARDRULE" , account.PURCARDRULE); 
				values.put("AvgStkBulk" , account.AvgStkBulk); 
				values.put("AvgStkReplenish" , account.AvgStkReplenish); 
				values.put("Buffer" , account.Buffer); 
				values.put("LeadTime" , account.LeadTime); 
				values.put("MinimumFactor" , account.MinimumFactor); 
				values.put("MaximumFactor" , account.MaximumFactor); 
				values.put("SalesMonths" , account.SalesMonths); 
				values.put("BulkFormula" , account.BulkFormula); 
				values.put("ReplenishFormula" , account.ReplenishFormula); 
				values.put("PeriodDays" , account.PeriodDays); 
				values.put("Periods" , account.Periods); 
				values.put("PeriodOrder" , account.PeriodOrder); 
				values.put("PeriodAvgCalcInd" , account.PeriodAvgCalcInd); 
				values.put("AllowBackOrders" , account.AllowBackOrders); 
				values.put("OrdersEMail" , account.OrdersEMail); 
				values.put("Transporter" , account.Transporter); 
				values.put("BEEExpDate" , account.BEEExpDate); 
				values.put("BEEScore" , account.BEEScore); 
				values.put("BEE" , account.BEE); 
				values.put("HoldingAccount" , account.HoldingAccount); 
				values.put("XPCVendorCode" , account.XPCVendorCode); 
				values.put("BuyGroupAccNo" , account.BuyGroupAccNo); 
				values.put("OrderMandatory" , account.OrderMandatory); 
				values.put("BCPriceIncr" , account.BCPriceIncr); 
				values.put("BCAdjFactor" , account.BCAdjFactor); 
				values.put("BCAdjFrom" , account.BCAdjFrom); 
				values.put("BCAdjTo" , account.BCAdjTo); 
				values.put("ContraDEBAccount" , account.ContraDEBAccount); 
				values.put("DCSUPPLIER" , account.DCSUPPLIER); 
				values.put("DESTCO" , account.DESTCO); 
				values.put("DESTBRANCH" , account.DESTBRANCH); 
				values.put("DEBACCOUNT" , account.DEBACCOUNT); 
				values.put("CRDSELITEMS" , account.CRDSELITEMS); 
				values.put("BILLTOACCOUNT" , account.BILLTOACCOUNT); 
				values.put("PARTIALORDERS" , account.PARTIALORDERS); 
				values.put("GLNO" , account.GLNO); 

				// Inserting Row
				long lRet = database.insert("CRDMaster",null, values);

				// Any id above 0 counts as success.
				ret = (lRet > 0);
			}

		}
		catch(Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("accountDB","createCRDMaster failed",ex);
		}
		return ret;
		
	}

    /**
     * Reads and writes the CRDMaster table through one SQLiteDatabase field. Each public method opens
     * the connection itself if needed, and errors are logged rather than thrown, so callers get false,
     * null or an empty list instead.
     */

    /**
     * Inserts the record through createCRDMaster when checkCRDMaster reports no match, otherwise
     * overwrites the existing row. Returns false for a null record, when no row was updated, or
     * when any exception is caught and logged.
     */
    public boolean updateCRDMaster(CRDMaster crdMaster) {
        try {
            // The connection is reopened when it is missing, closed, or held by this thread's
            // lock; the same guard opens every public method here.
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread()))
                open();

            boolean retVal = false;
            // A null record skips both the existence check and the write, leaving retVal false.
            if (crdMaster != null) {
                boolean checkExists = checkCRDMaster(crdMaster);
                if (!checkExists) {
                    return createCRDMaster(crdMaster);
                } else {
                    // RECID and DEFAULT_BALANCE are never written: RECID identifies the existing
                    // row, and DEFAULT_BALANCE only exists as a computed column in the period
                    // query.
                    ContentValues values = new ContentValues();


                    values.put("CO", crdMaster.CO);
                    values.put("BRANCH", crdMaster.Branch);
                    values.put("Account", crdMaster.Account);
                    values.put("Telephone", crdMaster.Telephone);
                    values.put("Name", crdMaster.Name);
                    values.put("BusAddress1", crdMaster.BusAddress1);
                    values.put("BusAddress2", crdMaster.BusAddress2);
                    values.put("BusAddress3", crdMaster.BusAddress3);
                    values.put("BusAddress4", crdMaster.BusAddress4);
                    values.put("BusPostCode", crdMaster.BusPostCode);
                    values.put("CellPhone", crdMaster.CellPhone);
                    values.put("Email", crdMaster.Email);
                    values.put("Contact", crdMaster.Contact);
                    values.put("AccountType", crdMaster.AccountType);
                    values.put("VATIndicator", crdMaster.VATIndicator);
                    values.put("Status", crdMaster.Status);

                    values.put("CreateDate", crdMaster.CreateDate);
                    values.put("CreateTime", crdMaster.CreateTime);
                    values.put("CreateUser", crdMaster.CreateUser);
                    values.put("CreateMacID", crdMaster.CreateMacID);
                    values.put("DTODate", crdMaster.DTODate);
                    values.put("DTOTime", crdMaster.DTOTime);
                    values.put("DTOUser", crdMaster.DTOUser);
                    values.put("DTOMacID", crdMaster.DTOMacID);
                    values.put("VATNumber", crdMaster.VATNumber);
                    values.put("CORegNo", crdMaster.CORegNo);


                    values.put("Currency", crdMaster.Currency);
                    values.put("Balance", crdMaster.Balance);
                    values.put("Fax", crdMaster.Fax);


                    values.put("BANKNAME", crdMaster.BANKNAME);
                    values.put("BANKBRANCHNAME", crdMaster.BANKBRANCHNAME);
                    values.put("BANKBRANCHCODE", crdMaster.BANKBRANCHCODE);
                    values.put("BANKACCNO", crdMaster.BANKACCNO);
                    values.put("BANKACCNAME", crdMaster.BANKACCNAME);


                    values.put("GRVDocType", crdMaster.GRVDocType);
                    values.put("GRVCredPost", crdMaster.GRVCredPost);
                    values.put("GRVVATInd", crdMaster.GRVVATInd);
                    values.put("GRVVATCalc", crdMaster.GRVVATCalc);
                    values.put("GRVAutoGLog", crdMaster.GRVAutoGLog);
                    values.put("GRVProcess", crdMaster.GRVProcess);
                    values.put("Notepad", crdMaster.Notepad);
                    values.put("GENESIS_API_SHOPCODE", crdMaster.GENESIS_API_SHOPCODE);
                    values.put("GENESIS_API_CLIENT", crdMaster.GENESIS_API_CLIENT);
                    values.put("GENESIS_API_CO", crdMaster.GENESIS_API_CO);
                    values.put("GENESIS_API_BRANCH", crdMaster.GENESIS_API_BRANCH);
                    values.put("SUPPACC", crdMaster.SUPPACC);
                    values.put("CATEGORY", crdMaster.CATEGORY);
                    values.put("TRADE", crdMaster.TRADE);
                    values.put("PAYMTHD", crdMaster.PAYMTHD);
                    values.put("COMMSMTHD", crdMaster.COMMSMTHD);
                    values.put("TERMCODE", crdMaster.TERMCODE);
                    values.put("TERMFROMVALUE", crdMaster.TERMFROMVALUE);
                    values.put("TERMFROMTYPE", crdMaster.TERMFROMTYPE);
                    values.put("TERMFROM", crdMaster.TERMFROM);
                    values.put("CRLIMIT", crdMaster.CRLIMIT);
                    values.put("MONTHEND", crdMaster.MONTHEND);
                    values.put("TERMDISCOUNT", crdMaster.TERMDISCOUNT);
                    values.put("BUYER", crdMaster.BUYER);
                    values.put("ALLOWRETURNS", crdMaster.ALLOWRETURNS);
                    values.put("CROSSORDER", crdMaster.CROSSORDER);
                    values.put("ORDERCALENDER", crdMaster.ORDERCALENDER);
                    values.put("DELIVERYCALENDER", crdMaster.DELIVERYCALENDER);
                    values.put("PURCARDRULE", crdMaster.PURCARDRULE);
                    values.put("AvgStkBulk", crdMaster.AvgStkBulk);
                    values.put("AvgStkReplenish", crdMaster.AvgStkReplenish);
                    values.put("Buffer", crdMaster.Buffer);
                    values.put("LeadTime", crdMaster.LeadTime);
                    values.put("MinimumFactor", crdMaster.MinimumFactor);
                    values.put("MaximumFactor", crdMaster.MaximumFactor);
                    values.put("SalesMonths", crdMaster.SalesMonths);
                    values.put("BulkFormula", crdMaster.BulkFormula);
                    values.put("ReplenishFormula", crdMaster.ReplenishFormula);
                    values.put("PeriodDays", crdMaster.PeriodDays);
                    values.put("Periods", crdMaster.Periods);
                    values.put("PeriodOrder", crdMaster.PeriodOrder);
                    values.put("PeriodAvgCalcInd", crdMaster.PeriodAvgCalcInd);
                    values.put("AllowBackOrders", crdMaster.AllowBackOrders);
                    values.put("OrdersEMail", crdMaster.OrdersEMail);
                    values.put("Transporter", crdMaster.Transporter);
                    values.put("BEEExpDate", crdMaster.BEEExpDate);
                    values.put("BEEScore", crdMaster.BEEScore);
                    values.put("BEE", crdMaster.BEE);

                    values.put("HoldingAccount", crdMaster.HoldingAccount);
                    values.put("XPCVendorCode", crdMaster.XPCVendorCode);
                    values.put("BuyGroupAccNo", crdMaster.BuyGroupAccNo);
                    values.put("OrderMandatory", crdMaster.OrderMandatory);
                    values.put("BCPriceIncr", crdMaster.BCPriceIncr);
                    values.put("BCAdjFactor", crdMaster.BCAdjFactor);
                    values.put("BCAdjFrom", crdMaster.BCAdjFrom);
                    values.put("BCAdjTo", crdMaster.BCAdjTo);
                    values.put("ContraDEBAccount", crdMaster.ContraDEBAccount);
                    values.put("DCSUPPLIER", crdMaster.DCSUPPLIER);
                    values.put("DESTCO", crdMaster.DESTCO);
                    values.put("DESTBRANCH", crdMaster.DESTBRANCH);
                    values.put("DEBACCOUNT", crdMaster.DEBACCOUNT);
                    values.put("CRDSELITEMS", crdMaster.CRDSELITEMS);
                    values.put("BILLTOACCOUNT", crdMaster.BILLTOACCOUNT);
                    values.put("PARTIALORDERS", crdMaster.PARTIALORDERS);
                    values.put("GLNO", crdMaster.GLNO);


                    // Rows are matched on CO and Account only, so every row with that pair gets
                    // these values, BRANCH included. Returns true only when at least one row was
                    // changed.
                    long qryCount = this.database.update("CRDMaster", values, "CO=? AND Account=? ", new String[]{String.valueOf(crdMaster.CO), String.valueOf(crdMaster.Account)});
                    if (qryCount > 0) {
                        retVal = true;
                    }

                }


            }
            return retVal;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "updateCRDMaster failed", e);
        }

        return false;
    }


    /**
     * Maps the current cursor row to a CRDMaster without moving the cursor. If a read throws, the
     * fields read so far are kept and the partly filled object is still returned, never null.
     */
    private CRDMaster cursorToCRDMaster(Cursor cursor) {
        CRDMaster crdMaster = new CRDMaster();
        try {
            crdMaster.recID = Utils.getCursorINT(cursor, "RECID");
            crdMaster.CO = Utils.getCursorString(cursor, "CO");
            crdMaster.Branch = Utils.getCursorString(cursor, "BRANCH");
            crdMaster.Account = Utils.getCursorString(cursor, "Account");
            crdMaster.Telephone = Utils.getCursorString(cursor, "Telephone");
            crdMaster.Name = Utils.getCursorString(cursor, "Name");
            crdMaster.BusAddress1 = Utils.getCursorString(cursor, "BusAddress1");
            crdMaster.BusAddress2 = Utils.getCursorString(cursor, "BusAddress2");
            crdMaster.BusAddress3 = Utils.getCursorString(cursor, "BusAddress3");
            crdMaster.BusAddress4 = Utils.getCursorString(cursor, "BusAddress4");
            crdMaster.BusPostCode = Utils.getCursorString(cursor, "BusPostCode");
            crdMaster.CellPhone = Utils.getCursorString(cursor, "CellPhone");
            crdMaster.Email = Utils.getCursorString(cursor, "Email");
            crdMaster.Contact = Utils.getCursorString(cursor, "Contact");
            crdMaster.AccountType = Utils.getCursorString(cursor, "AccountType");
            crdMaster.VATIndicator = Utils.getCursorString(cursor, "VATIndicator");
            crdMaster.Status = Utils.getCursorString(cursor, "Status");

            crdMaster.CreateDate = Utils.getCursorString(cursor, "CreateDate");
            crdMaster.CreateTime = Utils.getCursorString(cursor, "CreateTime");
            crdMaster.CreateUser = Utils.getCursorString(cursor, "CreateUser");
            crdMaster.CreateMacID = Utils.getCursorString(cursor, "CreateMacID");
            crdMaster.DTODate = Utils.getCursorString(cursor, "DTODate");
            crdMaster.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            crdMaster.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            crdMaster.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            crdMaster.VATNumber = Utils.getCursorString(cursor, "VATNumber");
            crdMaster.CORegNo = Utils.getCursorString(cursor, "CORegNo");

            crdMaster.GRVDocType = Utils.getCursorString(cursor, "GRVDocType");
            crdMaster.GRVCredPost = Utils.getCursorString(cursor, "GRVCredPost");
            crdMaster.GRVVATInd = Utils.getCursorString(cursor, "GRVVATInd");
            crdMaster.GRVVATCalc = Utils.getCursorString(cursor, "GRVVATCalc");
            crdMaster.GRVAutoGLog = Utils.getCursorString(cursor, "GRVAutoGLog");
            crdMaster.GRVProcess = Utils.getCursorString(cursor, "GRVProcess");
            crdMaster.Notepad = Utils.getCursorString(cursor, "Notepad");
            crdMaster.Currency = Utils.getCursorString(cursor, "Currency");
            crdMaster.Balance = Utils.getCursorDouble(cursor, "Balance");
            crdMaster.Fax = Utils.getCursorString(cursor, "Fax");


            crdMaster.BANKNAME = Utils.getCursorString(cursor, "BANKNAME");
            crdMaster.BANKBRANCHNAME = Utils.getCursorString(cursor, "BANKBRANCHNAME");
            crdMaster.BANKBRANCHCODE = Utils.getCursorString(cursor, "BANKBRANCHCODE");
            crdMaster.BANKACCNO = Utils.getCursorString(cursor, "BANKACCNO");
            crdMaster.BANKACCNAME = Utils.getCursorString(cursor, "BANKACCNAME");

            crdMaster.GENESIS_API_SHOPCODE = Utils.getCursorString(cursor, "GENESIS_API_SHOPCODE");
            crdMaster.GENESIS_API_CLIENT = Utils.getCursorString(cursor, "GENESIS_API_CLIENT");
            crdMaster.GENESIS_API_CO = Utils.getCursorString(cursor, "GENESIS_API_CO");
            crdMaster.GENESIS_API_BRANCH = Utils.getCursorString(cursor, "GENESIS_API_BRANCH");
            crdMaster.SUPPACC = Utils.getCursorString(cursor, "SUPPACC");
            crdMaster.CATEGORY = Utils.getCursorString(cursor, "CATEGORY");
            crdMaster.TRADE = Utils.getCursorString(cursor, "TRADE");
            crdMaster.PAYMTHD = Utils.getCursorString(cursor, "PAYMTHD");
            crdMaster.COMMSMTHD = Utils.getCursorString(cursor, "COMMSMTHD");
            crdMaster.TERMCODE = Utils.getCursorString(cursor, "TERMCODE");
            crdMaster.TERMFROMVALUE = Utils.getCursorDouble(cursor, "TERMFROMVALUE");
            crdMaster.TERMFROMTYPE = Utils.getCursorString(cursor, "TERMFROMTYPE");
            crdMaster.TERMFROM = Utils.getCursorString(cursor, "TERMFROM");
            crdMaster.CRLIMIT = Utils.getCursorDouble(cursor, "CRLIMIT");
            crdMaster.MONTHEND = Utils.getCursorINT(cursor, "MONTHEND");
            crdMaster.TERMDISCOUNT = Utils.getCursorDouble(cursor, "TERMDISCOUNT");
            crdMaster.BUYER = Utils.getCursorString(cursor, "BUYER");
            crdMaster.ALLOWRETURNS = Utils.getCursorString(cursor, "ALLOWRETURNS");
            crdMaster.CROSSORDER = Utils.getCursorString(cursor, "CROSSORDER");
            crdMaster.ORDERCALENDER = Utils.getCursorString(cursor, "ORDERCALENDER");
            crdMaster.DELIVERYCALENDER = Utils.getCursorString(cursor, "DELIVERYCALENDER");
            crdMaster.PURCARDRULE = Utils.getCursorString(cursor, "PURCARDRULE");
            crdMaster.AvgStkBulk = Utils.getCursorINT(cursor, "AvgStkBulk");
            crdMaster.AvgStkReplenish = Utils.getCursorINT(cursor, "AvgStkReplenish");
            crdMaster.Buffer = Utils.getCursorINT(cursor, "Buffer");
            crdMaster.LeadTime = Utils.getCursorINT(cursor, "LeadTime");
            crdMaster.MinimumFactor = Utils.getCursorINT(cursor, "MinimumFactor");
            crdMaster.MaximumFactor = Utils.getCursorINT(cursor, "MaximumFactor");
            crdMaster.SalesMonths = Utils.getCursorINT(cursor, "SalesMonths");
            crdMaster.BulkFormula = Utils.getCursorString(cursor, "BulkFormula");
            crdMaster.ReplenishFormula = Utils.getCursorString(cursor, "ReplenishFormula");
            crdMaster.PeriodDays = Utils.getCursorINT(cursor, "PeriodDays");
            crdMaster.Periods = Utils.getCursorINT(cursor, "Periods");
            crdMaster.PeriodOrder = Utils.getCursorINT(cursor, "PeriodOrder");
            crdMaster.PeriodAvgCalcInd = Utils.getCursorString(cursor, "PeriodAvgCalcInd");
            crdMaster.AllowBackOrders = Utils.getCursorString(cursor, "AllowBackOrders");
            crdMaster.OrdersEMail = Utils.getCursorString(cursor, "OrdersEMail");
            crdMaster.Transporter = Utils.getCursorString(cursor, "Transporter");
            crdMaster.BEEExpDate = Utils.getCursorString(cursor, "BEEExpDate");
            crdMaster.BEEScore = Utils.getCursorString(cursor, "BEEScore");
            crdMaster.BEE = Utils.getCursorString(cursor, "BEE");

            crdMaster.HoldingAccount = Utils.getCursorString(cursor, "HoldingAccount");
            crdMaster.XPCVendorCode = Utils.getCursorString(cursor, "XPCVendorCode");
            crdMaster.BuyGroupAccNo = Utils.getCursorString(cursor, "BuyGroupAccNo");
            crdMaster.OrderMandatory = Utils.getCursorString(cursor, "OrderMandatory");
            crdMaster.BCPriceIncr = Utils.getCursorString(cursor, "BCPriceIncr");
            crdMaster.BCAdjFactor = Utils.getCursorString(cursor, "BCAdjFactor");
            crdMaster.BCAdjFrom = Utils.getCursorString(cursor, "BCAdjFrom");
            crdMaster.BCAdjTo = Utils.getCursorString(cursor, "BCAdjTo");
            crdMaster.ContraDEBAccount = Utils.getCursorString(cursor, "ContraDEBAccount");
            crdMaster.DCSUPPLIER = Utils.getCursorString(cursor, "DCSUPPLIER");
            crdMaster.DESTCO = Utils.getCursorString(cursor, "DESTCO");
            crdMaster.DESTBRANCH = Utils.getCursorString(cursor, "DESTBRANCH");
            crdMaster.DEBACCOUNT = Utils.getCursorString(cursor, "DEBACCOUNT");
            crdMaster.CRDSELITEMS = Utils.getCursorString(cursor, "CRDSELITEMS");
            crdMaster.BILLTOACCOUNT = Utils.getCursorString(cursor, "BILLTOACCOUNT");
            crdMaster.PARTIALORDERS = Utils.getCursorString(cursor, "PARTIALORDERS");
            crdMaster.GLNO = Utils.getCursorString(cursor, "GLNO");


            crdMaster.DEFAULT_BALANCE = Utils.getCursorDouble(cursor, "DEFAULT_BALANCE");

            // Fall back to the aged balance total when no stored balance is set
            if (crdMaster.Balance == 0) {
                crdMaster.Balance = crdMaster.DEFAULT_BALANCE;
            }


        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToCRDMaster failed", e);
        }


        return crdMaster;
    }

    /**
     * Reads only RECID, CO, BRANCH, Account, Name and TOTAL, so the query feeding it must supply a
     * TOTAL column. On a failed read the partly filled object is still returned.
     */
    private CRDMasterSum cursorToCRDMasterSum(Cursor cursor) {
        CRDMasterSum crdMaster = new CRDMasterSum();
        try {
            crdMaster.recID = Utils.getCursorINT(cursor, "RECID");
            crdMaster.CO = Utils.getCursorString(cursor, "CO");
            crdMaster.Branch = Utils.getCursorString(cursor, "BRANCH");
            crdMaster.Account = Utils.getCursorString(cursor, "Account");
            crdMaster.Name = Utils.getCursorString(cursor, "Name");
            crdMaster.TOTAL = Utils.getCursorDouble(cursor, "TOTAL");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToCRDMasterSum failed", e);
        }


        return crdMaster;
    }


    /**
     * Returns every CRDMaster row for the company in RECID order. The list is empty when nothing
     * matches or opening fails; if a row fails partway through, rows already added are still
     * returned.
     */
    public List<CRDMaster> getCRDMaster(String CO) {
        String tblName = "CRDMaster";
        List<CRDMaster> items = new ArrayList<CRDMaster>();
        try {
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread()))
                open();

            String filter = "CO=? ";
            // A null CO becomes the text "null" through String.valueOf, so it only matches a CO
            // stored as that literal text. The cursor is closed by try-with-resources even when
            // mapping throws.
            try (Cursor cursor = this.database.query(tblName, null, filter, new String[]{String.valueOf(CO)}, null, null, " RECID ASC")) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    CRDMaster crdMaster = cursorToCRDMaster(cursor);
                    items.add(crdMaster);
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "getCRDMaster failed", e);
        }

        return items;
    }

    /**
     * Looks up a single account by CO, Branch and Account, with its aged balance for period AP
     * attached as DEFAULT_BALANCE. Returns null when no row matches or the query fails.
     */
    public CRDMaster getCRDMaster(String CO, String Branch, String Account, int AP) {
        String tblName = "CRDMaster";
        CRDMaster crdMaster = null;
        try {
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread()))
                open();

            // AP is tested in the ON clause, not in WHERE, so an account with no balance row for
            // that period still returns its master row, only with a NULL DEFAULT_BALANCE.
            String JOIN = " FROM " + tblName + " T0 " +
                    "  LEFT JOIN CRDBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account] "
                    + " AND TB.[AP]=?   ";

            String WHERE = " WHERE  T0.CO=?"
                    + "   AND  T0.BRANCH=?   AND  T0.Account=?  ";
            String ORDERBY = " ORDER BY T0.Account ASC ,T0.Name ASC";

            // DEFAULT_BALANCE sums the aged balance buckets for the given period
            String FROM = " SELECT T0.* ,(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]" + JOIN + WHERE + ORDERBY;

            // Placeholders bind by position, and the AP placeholder in the JOIN comes before the
            // three in WHERE, so AP must stay first. Reordering the SQL fragments means reordering
            // this array to match.
            String[] args = new String[]{String.valueOf(AP), String.valueOf(CO), String.valueOf(Branch), String.valueOf(Account)};

            try (Cursor cursor = this.database.rawQuery(FROM, args)) {
                // Only the first row is mapped; the ORDER BY decides which row wins if the key
                // ever matches more than one.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    crdMaster = cursorToCRDMaster(cursor);
                    break;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "getCRDMaster failed", e);
        }

        return crdMaster;

    }

    /**
     * Wraps one SQLiteDatabase handle for creditor account queries. The public paging fields are
     * results, not inputs: callers read them after a search or export has reset and filled them.
     */

  //@SearchCRDMaster
  public List<CRDMaster> searchCRDMasters(boolean ReturnBalance, String CO, String BRANCH, String[] ExcludeAccts, String[] Status, int AP, String keyword, int PageNum, int PageSize) {
    List<CRDMaster> oldData = new ArrayList<>();
    try {
      // The handle is reopened when it is missing, closed, or held by this thread's lock; every
      // method repeats this check before touching the database.
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      TOTAL_PAGES = 0;
      PAGE_NUM = PageNum;
      PAGE_POS = 0;
      TOTAL_RECORDS = 0;
      StringBuilder ExcludeAccounts = new StringBuilder();
      for (String acc : ExcludeAccts) {
        // StringBuilder.isEmpty() is only available from API 35, so older devices test the string
        // form instead. Both branches give the same comma-joined list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!ExcludeAccounts.isEmpty()) {
            ExcludeAccounts.append(",");
          }
        } else {
          if (!ExcludeAccounts.toString().isEmpty()) {
            ExcludeAccounts.append(",");
          }
        }
        // Each account is quoted before joining. For example, {"A1","B2"} becomes the two quoted
        // values separated by one comma.
        ExcludeAccounts.append(Utils.QuotedStr(acc));
      }
      StringBuilder statusChar = new StringBuilder();
      for (String stat : Status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!statusChar.isEmpty()) {
            statusChar.append(",");
          }
        } else {
          if (!statusChar.toString().isEmpty()) {
            statusChar.append(",");
          }
        }
        statusChar.append(Utils.QuotedStr(stat));
      }
      StringBuilder fromClause = new StringBuilder();
      fromClause.append(" FROM CRDMaster T0  ");
      // The LEFT JOIN keeps accounts that have no CRDBalance row for this AP. For those accounts
      // DEFAULT_BALANCE comes back NULL, because SQL addition with a NULL operand is NULL.
      fromClause.append(" LEFT JOIN CRDBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account]  AND TB.[AP]=");
      fromClause.append(Utils.QuotedStr(AP));
      fromClause.append("  ");

      StringBuilder whereClause = new StringBuilder();
      whereClause.append(" WHERE  T0.CO=");
      whereClause.append(Utils.QuotedStr(CO));
      whereClause.append("  ");
      whereClause.append(" AND  T0.BRANCH=");
      whereClause.append(Utils.QuotedStr(BRANCH));
      whereClause.append("  ");
      // An empty Status array applies no status filter at all; it does not match nothing. The same
      // holds for an empty exclusion list below.
      if (!statusChar.toString().isEmpty()) {
        whereClause.append(" AND T0.Status IN (");
        whereClause.append(statusChar);
        whereClause.append(") ");
      }

      if (!ExcludeAccounts.toString().isEmpty()) {
        whereClause.append(" AND T0.Account NOT IN (");
        whereClause.append(ExcludeAccounts);
        whereClause.append(") ");
      }
      whereClause.append(buildCRDKeywordWhere(keyword));
      StringBuilder selectClause = new StringBuilder();
      selectClause.append(" SELECT T0.* ");
      selectClause.append(",(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]");
      selectClause.append(fromClause);
      selectClause.append(whereClause);
      selectClause.append(" ORDER BY T0.Account ASC ,T0.Name ASC ");
      if (PageSize > 0) {
        // The count reuses the same FROM and WHERE text, so TOTAL_RECORDS matches the rows the
        // paged select can return.
        String Counter = " SELECT COUNT(T0.RECID) AS 'TOT'  " +
          fromClause +
          whereClause;
        try (Cursor totalcursor = database.rawQuery(Counter, null)) {
          totalcursor.moveToFirst();
          while (!totalcursor.isAfterLast()) {
            TOTAL_RECORDS = Utils.getCursorINT(totalcursor, "TOT");
            break;
          }
        }
        // Rounds up so a partial last page counts. For example, 45 records at 20 per page gives 3
        // pages; 0 records gives 0 pages.
        TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PageSize);
        // PageNum is 1-based: page 3 at 20 per page starts at row 40. A PageNum of 0 or less would
        // give a negative offset, so it is clamped to page 1.
        PAGE_POS = (PAGE_NUM - 1) * PageSize;
        if (PAGE_POS < 0) {
          PAGE_NUM = 1;
          PAGE_POS = 0;
        }
      }
      if (PageSize > 0) {
        selectClause.append(" LIMIT ");
        // Uses SQLite's "LIMIT offset,count" form, with the offset taken from PAGE_NUM after
        // clamping. Page 1 at 20 per page gives LIMIT 0,20.
        selectClause.append((PAGE_NUM - 1) * PageSize);
        selectClause.append(",");
        selectClause.append(PageSize);
      }
      try (Cursor cursor = database.rawQuery(selectClause.toString(), null)) {
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop never
        // runs.
        while (!cursor.isAfterLast()) {
          CRDMaster rec = cursorToCRDMaster(cursor);
          oldData.add(rec);
          cursor.moveToNext();
        }
      }

      // When requested, the SQL-computed balance is replaced by the sum from GenerateCRDBalance; a
      // null result keeps the SQL value. The per-record try lets one failing account leave the
      // rest of the list intact.
      if (ReturnBalance) {
        for (CRDMaster rec : oldData) {
          try {
            CRDBalance crdBal = GenerateCRDBalance(rec.CO, rec.Branch, rec.Account, AP);
            if (crdBal != null) {
              rec.Balance = (rec.DEFAULT_BALANCE = crdBal.DCurr
                + crdBal.D030 + crdBal.D060 + crdBal.D090
                + crdBal.D120 + crdBal.D150 + crdBal.D180
                + crdBal.DOver);
            }
          } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "searchCRDMasters failed", e);
          }
        }
      }

    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "searchCRDMasters failed", e);
    }
    // Errors are only logged. The caller gets whatever rows were read before the failure, possibly
    // an empty list.
    return oldData;
  }

  /**
   * Lists open ('O') accounts that have at least one CRDTxan row, ranked by net movement, highest
   * first. Credits add and debits subtract: C 100 and D 30 give a TOTAL of 70.
   */
  public List<CRDMasterSum> topSellerCRDMasters(String CO, String BRANCH, String keyword, String DateSeler) {
    List<CRDMasterSum> oldData = new ArrayList<>();
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      if (database != null) {
        if (database.isOpen()) {
          if (!database.isDbLockedByCurrentThread()) {
            // number of accounts to list comes from system setting 933, defaulting to 10
            int TOP = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 933));
            // A missing, unparsable or non-positive setting falls back to 10 rows.
            if (TOP <= 0) {
              TOP = 10;
            }
            GENESIS.dateFormat.format(new Date());
            String[] args = null;
            StringBuilder fromClause = new StringBuilder();
            fromClause.append(" WHERE  T0.CO=");
            fromClause.append(Utils.QuotedStr(CO));
            fromClause.append(" AND ");
            fromClause.append("T0.BRANCH=");
            fromClause.append(Utils.QuotedStr(BRANCH));
            fromClause.append("   ");
            fromClause.append("AND T0.Status='O' ");
            fromClause.append("  AND EXISTS(SELECT 1 FROM CRDTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account   ");
            // The date only decides which accounts qualify. TOTAL and the ordering still sum all
            // transactions of the account. DateSeler is bound as a parameter and must match the
            // stored TranDate text exactly; an empty string means any date.
            if (!DateSeler.isEmpty()) {
              fromClause.append(" AND S0.TranDate=? ");
              args = new String[]{DateSeler};
            }
            fromClause.append(" ) ");
            fromClause.append(buildCRDKeywordWhere(keyword));
            String Sql = " SELECT T0.RECID,T0.CO,T0.BRANCH,T0.Account,T0.Name" +
              " ,(SELECT SUM(CASE WHEN S0.DrCr='C' THEN S0.Amount ELSE S0.Amount*-1 END)" +
              " FROM CRDTxan S0 " +
              " WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account" +
              " ) AS [TOTAL] " +
              " FROM CRDMaster T0  " +
              fromClause +
              " ORDER BY (SELECT SUM(CASE WHEN S0.DrCr='C' THEN S0.Amount ELSE S0.Amount*-1 END) FROM CRDTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account ) DESC " +
              " LIMIT " + TOP;
            try (Cursor cursor = database.rawQuery(Sql, args)) {
              cursor.moveToFirst();
              while (!cursor.isAfterLast()) {
                CRDMasterSum rec = cursorToCRDMasterSum(cursor);
                oldData.add(rec);
                cursor.moveToNext();
              }
            }
          }
        }
      }
    } catch (Exception e) {
      Log.e("SQL LITE ER", "[topSellerCRDMasters]::" + String.valueOf(e.getMessage()));
      e.fillInStackTrace();
    }
    return oldData;
  }

  public int Total_CRDMasters(int limit, String CO, String BRANCH, String[] ExcludeAccts, String[] Status) {
    int recordCount = 0;
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      StringBuilder ExcludeAccounts = new StringBuilder();
      for (String acc : ExcludeAccts) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!ExcludeAccounts.isEmpty()) {
            ExcludeAccounts.append(",");
          }
        } else {
          if (!ExcludeAccounts.toString().isEmpty()) {
            ExcludeAccounts.append(",");
          }
        }
        ExcludeAccounts.append(Utils.QuotedStr(acc));
      }
      StringBuilder statusChar = new StringBuilder();
      for (String stat : Status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!statusChar.isEmpty()) {
            statusChar.append(",");
          }
        } else {
          if (!statusChar.toString().isEmpty()) {
            statusChar.append(",");
          }
        }
        statusChar.append(Utils.QuotedStr(stat));
      }

      StringBuilder whereClause = new StringBuilder();
      whereClause.append(" WHERE  T0.CO=");
      whereClause.append(Utils.QuotedStr(CO));
      whereClause.append("  ");
      whereClause.append(" AND  T0.BRANCH=");
      whereClause.append(Utils.QuotedStr(BRANCH));
      whereClause.append("  ");
      if (!statusChar.toString().isEmpty()) {
        whereClause.append(" AND T0.Status IN (");
        whereClause.append(statusChar);
        whereClause.append(") ");
      }
      if (!ExcludeAccounts.toString().isEmpty()) {
        whereClause.append(" AND T0.Account NOT IN (");
        whereClause.append(ExcludeAccounts);
        whereClause.append(") ");
      }
      // Unlike the search, this count applies no keyword filter.
      String Counter = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM CRDMaster T0  " +
        whereClause;
      if (limit > 0) {
        Counter += " LIMIT " + limit;
      }
      try (Cursor cursor = database.rawQuery(Counter, null)) {
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
          recordCount = Utils.getCursorINT(cursor, "TOT");
          break;
        }
      }
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "Total_CRDMasters failed", e);
    }
    return recordCount;
  }

  //@MarkCRDContacts

  public void deleteCRDContacts() {
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      // A null where clause deletes every row in CRDContacts.
      database.delete("CRDContacts", null, null);
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "deleteCRDContacts failed", e);
    }
  }

  public void deleteCRDContact(int RecID) {
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      database.delete("CRDContacts", "RECID='" + RecID + "'", null);
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "deleteCRDContact failed", e);
    }
  }

  public void deleteCRDContacts(String CO, String BRANCH, String Account) {
    try {
      if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
        open();
      }
      // All three keys are bound as arguments, so a contact row is removed only when CO, BRANCH
      // and ACCOUNT all match.
      database.delete("CRDContacts", "CO=? AND BRANCH=?  AND ACCOUNT=?  ", new String[]{CO, BRANCH, Account});
    } catch (Exception e) {
      e.fillInStackTrace();
      Log.e("accountDB", "deleteCRDContacts failed", e);
    }
  }


  //@Export
  public SparseArray<String> exportCRDMastersToCSV(
    String CO,
    String BRANCH,
    String[] ExcludeAccts,
    String[] Status,
    int AP,
    String keyword,
    int PageSize) {
    // The result holds a status at key 0 and a message at key 1. Status "0" means every file was
    // written, "" means at least one file failed with the messages collected, and "EX" means the
    // whole export failed.
    SparseArray<String> mPairs = new SparseArray<>();
    try {
      TOTAL_PAGES = 0;
      PAGE_POS = 0;
      TOTAL_RECORDS = 0;

      StringBuilder ExcludeAccounts = new StringBuilder();
      for (String acc : ExcludeAccts) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!ExcludeAccounts.isEmpty()) {
            ExcludeAccounts.append(",");
          }
        } else {
          if (!ExcludeAccounts.toString().isEmpty()) {
            ExcludeAccounts.append(",");
          }
        }
        ExcludeAccounts.append(Utils.QuotedStr(acc));
      }
      StringBuilder statusChar = new StringBuilder();
      for (String stat : Status) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
          if (!statusChar.isEmpty()) {
            statusChar.append(",");
          }
        } else {
          if (!statusChar.toString().isEmpty()) {
            statusChar.append(",");
          }
        }
        statusChar.append(Utils.QuotedStr(stat));
      }
      StringBuilder fromClause = new StringBuilder();
      fromClause.append(" FROM CRDMaster T0  ");
      fromClause.append(" LEFT JOIN CRDBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account]  AND TB.[AP]=");
      fromClause.append(Utils.QuotedStr(AP));
      fromClause.append("  ");

      StringBuilder whereClause = new StringBuilder();
      whereClause.append(" WHERE  T0.CO=");
      whereClause.append(Utils.QuotedStr(CO));
      whereClause.append("  ");
      whereClause.append(" AND  T0.BRANCH=");
      whereClause.append(Utils.QuotedStr(BRANCH));
      whereClause.append("  ");
      if (!statusChar.toString().isEmpty()) {
        whereClause.append(" AND T0.Status IN (");
        whereClause.append(statusChar);
        whereClause.append(") ");
      }
      if (!ExcludeAccounts.toString().isEmpty()) {
        whereClause.append(" AND T0.Account NOT IN (");
        whereClause.append(ExcludeAccounts);
        whereClause.append(") ");
      }
      whereClause.append(buildCRDKeywordWhere(keyword));
      StringBuilder selectClause = new StringBuilder();
      selectClause.append(" SELECT T0.* ");
      selectClause.append(",(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]");
      selectClause.append(fromClause);
      selectClause.append(whereClause);
      selectClause.append(" ORDER BY T0.Account ASC ,T0.Name ASC ");
      if (PageSize > 0) {
        String Counter = " SELECT COUNT(T0.RECID) AS 'TOT'  " +
          fromClause +
          whereClause;
        try (Cursor totalcursor = database.rawQuery(Counter, null)) {
          totalcursor.moveToFirst();
          while (!totalcursor.isAfterLast()) {
            TOTAL_RECORDS = Utils.getCursorINT(totalcursor, "TOT");
            break;
          }
        }
        TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PageSize);
        PAGE_POS = (PAGE_NUM - 1) * PageSize;
        if (PAGE_POS < 0) {
          PAGE_NUM = 1;
          PAGE_POS = 0;
        }
      }
      StringBuilder errors = new StringBuilder();
      int successCount = 0;
      // When PageSize is 0 or less, or no records match, one file gets the full result. It holds
      // only the header row if nothing matches.
      if (TOTAL_PAGES <= 0) {
        // everything goes into a single file
        String csvFileName = "CRDMaster_" + GENESIS.CurrentProfile.S2SCODE + ".csv";
        File file = new File(GENESIS.EXPORTS_DIR, csvFileName);
        try {
          file.createNewFile();
          // FileWriter truncates an existing file of the same name, so a repeat export replaces
          // the earlier output. createNewFile returning false for an existing file does not stop
          // this.
          FileWriter fileWriter = new FileWriter(file);
          BufferedWriter bw = new BufferedWriter(fileWriter);
          try (Cursor cursor = database.rawQuery(selectClause.toString(), null)) {
            String[] columnNames = cursor.getColumnNames();
            bw.write(TextUtils.join(",", columnNames));
            bw.newLine();
            while (cursor.moveToNext()) {
              List<String> data = new ArrayList<>();
              for (int i = 0; i < columnNames.length; i++) {
                String value = cursor.getString(i);
                // Fields are written unquoted, so commas inside values become spaces to keep the
                // column count fixed. NULL is written as an empty field.
                data.add(value != null ? value.replace(",", " ") : "");
              }
              bw.write(TextUtils.join(",", data));
              bw.newLine();
            }

          }
          bw.flush();
          bw.close();
          successCount++;
        } catch (Exception e) {
          e.fillInStackTrace();
          Log.e("accountDB", "exportCRDMastersToCSV failed", e);
          errors.append("[PAGE] ").append(e.getMessage());
        }
      } else {
        // one file per page
        for (int i = 1; i <= TOTAL_PAGES; i++) {
          // Pages are numbered from 1 in the file name, e.g. CRDMaster_<code>_1.csv,
          // CRDMaster_<code>_2.csv.
          String csvFileName = "CRDMaster_" + GENESIS.CurrentProfile.S2SCODE + "_" + i + ".csv";
          File file = new File(GENESIS.EXPORTS_DIR, csvFileName);
          try {
            file.createNewFile();
            FileWriter fileWriter = new FileWriter(file);
            BufferedWriter bw = new BufferedWriter(fileWriter);
            // Page i at PageSize 500 reads LIMIT (i-1)*500, 500; page 2 gives LIMIT 500, 500.
            String SQL = selectClause + "  LIMIT " + ((i - 1) * PageSize) + ", " + PageSize;
            try (Cursor cursor = database.rawQuery(SQL, null)) {
              String[] columnNames = cursor.getColumnNames();
              bw.write(TextUtils.join(",", columnNames));
              bw.newLine();
              while (cursor.moveToNext()) {
                List<String> data = new ArrayList<>();
                for (int j = 0; j < columnNames.length; j++) {
                  String value = cursor.getString(j);
                  data.add(value != null ? value.replace(",", " ") : "");
                }
                bw.write(TextUtils.join(",", data));
                bw.newLine();
              }

            }
            bw.flush();
            bw.close();
            successCount++;
          } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "exportCRDMastersToCSV failed", e);
            // A failed page is recorded and the loop goes on, so later pages are still written.
            errors.append("[PAGE_").append(i).append("] ").append(e.getMessage());
          }
        }
      }
      if (errors.toString().isEmpty()) {
        mPairs.put(0, "0");
        // With one file the message reads "Exported 1 File"; with three files it reads "Exported 3
        // Files".
        mPairs.put(1, "Exported " + successCount + " File" + ((successCount > 1) ? "s" : ""));
      } else {
        mPairs.put(0, "");
        mPairs.put(1, errors.toString());
      }
    } catch (Exception e) {
      mPairs.put(0, "EX");
      mPairs.put(1, e.getMessage());
    }
    return mPairs;
  }

    /**
     * Local store access for the CRDContacts and DEBBalance tables. Every public method opens the
     * connection itself when needed, logs any failure and returns a default (false, null or an empty
     * list) instead of throwing.
     */

 public boolean checkCRDContact(CRDContact CRDContact) {
		boolean rec_exists = false;
		try {
			// Reopens when there is no handle, the handle is closed, or this thread holds the lock
			// on it.
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (CRDContact != null) {
				// A row counts as present only when its RECID matches; a null contact or any
				// failure gives false.
				try (Cursor cursor = database.query("CRDContacts", new String[]{"RECID"}, "RECID='" + CRDContact.recID + "' ", null, null, null, null);) {
					rec_exists = cursor.moveToFirst();
					// Make sure to close the cursor
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "checkCRDContact failed", ex);
		}
		return rec_exists;
	}

	public boolean createCRDContact(CRDContact CRDContact) {
		boolean lSuccess = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (CRDContact != null) {

				ContentValues values = new ContentValues();
				values.put("CO", CRDContact.CO);
				values.put("BRANCH", CRDContact.Branch);
				values.put("ACCOUNT", CRDContact.Account);
				values.put("CONTACTNAME", CRDContact.CONTACTNAME);
				values.put("DESIGNATION", CRDContact.DESIGNATION);
				values.put("CELLPHONE", CRDContact.CELLPHONE);
				values.put("EMAIL", CRDContact.EMAIL);
				values.put("TELPHONE", CRDContact.TELPHONE);
				values.put("FAX", CRDContact.FAX);

				values.put("DTODate", CRDContact.DTODATE);
				values.put("DTOTime", CRDContact.DTOTIME);
				values.put("DTOUser", CRDContact.DTOUSER);
				values.put("DTOMacID", CRDContact.DTOMACID);

				// insert returns the new row id, or -1 when the insert fails, so only a positive
				// id counts as success.
				long insertId = database.insert("CRDContacts", null, values);
				if (insertId > 0) {
					lSuccess = true;
				}
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "createCRDContact failed", ex);
		}
		return lSuccess;
	}

	public boolean updateCRDContact(CRDContact CRDContact) {
		boolean lSuccess = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (CRDContact != null) {
				//check if exists
				if (!checkCRDContact(CRDContact)) {
					lSuccess = createCRDContact(CRDContact);
					return lSuccess;
				}
				ContentValues values = new ContentValues();
				values.put("CO", CRDContact.CO);
				values.put("BRANCH", CRDContact.Branch);
				values.put("ACCOUNT", CRDContact.Account);
				values.put("CONTACTNAME", CRDContact.CONTACTNAME);
				values.put("DESIGNATION", CRDContact.DESIGNATION);
				values.put("CELLPHONE", CRDContact.CELLPHONE);
				values.put("EMAIL", CRDContact.EMAIL);
				values.put("TELPHONE", CRDContact.TELPHONE);
				values.put("FAX", CRDContact.FAX);

				values.put("DTODate", CRDContact.DTODATE);
				values.put("DTOTime", CRDContact.DTOTIME);
				values.put("DTOUser", CRDContact.DTOUSER);
				values.put("DTOMacID", CRDContact.DTOMACID);

				// update returns the number of rows changed, so success means at least one row had
				// this RECID.
				long insertId = database.update("CRDContacts", values,"RECID='" + CRDContact.recID + "' ", null);
				if (insertId > 0) {
					lSuccess = true;
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "updateCRDContact failed", ex);
		}
		return lSuccess;
	}

	/**
	 * Reads the row the cursor is on. If a column read throws, the fields read so far are kept and
	 * the rest stay at their defaults.
	 */
	private CRDContact cursorToCRDContact(Cursor cursor) {
		CRDContact debBalance = new CRDContact();
		try {
			debBalance.recID = Utils.getCursorINT(cursor, "RECID");
			debBalance.CO = Utils.getCursorString(cursor, "CO");
			debBalance.Branch = Utils.getCursorString(cursor, "BRANCH");
			debBalance.Account = Utils.getCursorString(cursor, "ACCOUNT");
			debBalance.CONTACTNAME = Utils.getCursorString(cursor, "CONTACTNAME");
			debBalance.DESIGNATION = Utils.getCursorString(cursor, "DESIGNATION");
			debBalance.CELLPHONE = Utils.getCursorString(cursor, "CELLPHONE");
			debBalance.EMAIL = Utils.getCursorString(cursor, "EMAIL");
			debBalance.TELPHONE = Utils.getCursorString(cursor, "TELPHONE");
			debBalance.FAX = Utils.getCursorString(cursor, "FAX");
			debBalance.DTODATE = Utils.getCursorString(cursor, "DTODate");
			debBalance.DTOTIME = Utils.getCursorString(cursor, "DTOTime");
			debBalance.DTOUSER = Utils.getCursorString(cursor, "DTOUser");
			debBalance.DTOMACID = Utils.getCursorString(cursor, "DTOMacID");

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "cursorToCRDContact failed", ex);
		}
		return debBalance;
	}


	public List<CRDContact> getCRDContacts(String CO, String Branch, String Account) {
		List<CRDContact> records = new ArrayList<>();
		//no account given: no list
		if (Account == null || Account.isEmpty()) {
			return null;
		}
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			String strWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO)+"   AND  (" + "T0.BRANCH=" + Utils.QuotedStr(Branch)+" ) AND  (" + "T0.ACCOUNT=" + Utils.QuotedStr(Account)+" )";
			String strSQL = " SELECT T0.*  FROM CRDContacts T0  " + strWhere + " ORDER BY T0.CONTACTNAME ASC";
			try (Cursor cursor = database.rawQuery(strSQL, null);) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CRDContact comment = cursorToCRDContact(cursor);
					records.add(comment);
					cursor.moveToNext();
				}
				cursor.close();
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "getCRDContacts failed", ex);
		}
		return records;
	}

	/**
	 * Fills the paging fields when perPage > 0. With perPage <= 0 every match is returned and the
	 * totals stay 0. Example: 45 matches, perPage 10, pageNum 3 gives TOTAL_PAGES 5, PAGE_POS 20,
	 * LIMIT 20,10. A pageNum past the last page returns an empty list.
	 */
	public List<CRDContact> searchCRDContacts(String CO, String Branch, String Account, String SearchValue, int pageNum, int perPage) {
		List<CRDContact> records = new ArrayList<>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			//default the search value to empty
			if (SearchValue == null) {
				SearchValue = "";
			}
			//reset the paging state
			TOTAL_PAGES = 0;
			PAGE_NUM = pageNum;
			PAGE_POS = 0;
			TOTAL_RECORDS = 0;

			// The keyword clause is appended right after the account condition, so
			// buildCRDContactKeywordWhere has to return either nothing or text starting with a
			// connector such as AND.
			String strWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO)+"   AND  T0.BRANCH=" + Utils.QuotedStr(Branch)+"   AND  T0.ACCOUNT=" + Utils.QuotedStr(Account)+"  " + buildCRDContactKeywordWhere(SearchValue);
			String strSQL = " SELECT T0.*  FROM CRDContacts T0  " + strWhere + " ORDER BY T0.CONTACTNAME ASC";
			if (perPage > 0) {
				// The count uses the same WHERE as the page query, so TOTAL_RECORDS matches what
				// paging walks through.
				String sqlCount = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM CRDContacts T0  " + strWhere;
				try (Cursor cursor = database.rawQuery(sqlCount, null);) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
						// A COUNT query yields exactly one row, so only the first is read.
						break;
					}//end while
					cursor.close();
				}
				//total number of pages
				TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) perPage);
				//start position
				PAGE_POS = ((PAGE_NUM - 1) * perPage);
				//reset page number in case of bad data
				if (PAGE_POS < 0) {
					PAGE_NUM = 1;
					PAGE_POS = 0;
				}
			}

			if (perPage > 0) {
				// The offset is worked out from PAGE_NUM after any reset above, so it always
				// equals PAGE_POS.
				strSQL = strSQL + " LIMIT " + ((PAGE_NUM - 1) * perPage) + "," + perPage;
			}
			try (Cursor cursor = database.rawQuery(strSQL, null);) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CRDContact comment = cursorToCRDContact(cursor);
					records.add(comment);
					cursor.moveToNext();
				}
				cursor.close();
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "searchCRDContacts failed", ex);
		}
		return records;
	}

	public void deleteDEBBalance() {
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			// A null where clause removes every row in the table.
			database.delete("DEBBalance", null, null);
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "deleteDEBBalance failed", ex);
		}
	}

	public void deleteDEBBalance(int recID) {
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			database.delete("DEBBalance", "RECID='" + recID + "'", null);
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "deleteDEBBalance failed", ex);
		}
	}

	/**
	 * For each CO/AP/Account group with more than one row, keeps the row with the highest RECID
	 * and deletes the rest. Example: RECIDs 4, 7 and 9 in one group leave only 9. BRANCH is not
	 * part of the key, so rows that differ only by branch are treated as duplicates.
	 */
	public void deleteDEBBalance_Duplicates(String CO) {
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			//clear the entries
			StringBuilder sb = new StringBuilder();
			List<String> statements = new ArrayList<>();
			String strWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO)+"  ";
			String strSQL = " SELECT T0.CO," +
					"T0.Account," +
					"T0.AP," +
					"  COUNT(1) AS [TOT]," +
					"MAX(T0.[RECID]) AS [LAST_ID]    " +
					"FROM DEBBalance T0  " +
					strWhere +
					" GROUP BY T0.CO ,T0.AP, T0.Account   HAVING COUNT(1)>1 ";
			// The DELETE statements are collected first and run only after this cursor is closed,
			// so the table is not changed while it is being read.
			try (Cursor cursor = database.rawQuery(strSQL, null);) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String Account = Utils.getCursorString(cursor, "Account");
					int AP = Utils.getCursorINT(cursor, "AP");
					int LAST_ID = Utils.getCursorINT(cursor, "LAST_ID");
					sb.append("DELETE FROM DEBBalance WHERE CO='")
							.append(Utils.escapeSql(CO)).append("' AND AP='").append(AP)
							.append("' AND Account='").append(Utils.escapeSql(Account)).append("' AND  RECID<>'")
							.append(LAST_ID).append("'; ");
					//save in the list
					statements.add(sb.toString());
					// The builder is emptied after each row, so every list entry holds exactly one
					// DELETE.
					sb.setLength(0);
					cursor.moveToNext();
				}
				cursor.close();
			}
			//add the last statement if enabled
			if (!sb.toString().isEmpty()) {
				statements.add(sb.toString());
				sb.setLength(0);
			}
			//process the updates
			database.beginTransaction();
			try {
				for (String statement : statements) {
					// A failing statement is logged and skipped. The transaction is still marked
					// successful, so the deletes that did succeed are kept.
					try {
						database.execSQL(statement);
					} catch (SQLException ex) {
						ex.fillInStackTrace();
						Log.e("accountDB", "deleteDEBBalance_Duplicates failed", ex);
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

	public boolean checkDEBBalance(DEBBalance DEBBalance) {
		boolean rec_exists = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (DEBBalance != null) {
				// The existence key is CO, Account and AP. BRANCH is ignored here, and in
				// updateDEBBalance, which relies on this check.
				try (Cursor cursor = database.query("DEBBalance", new String[]{"RECID"}, "CO='" + Utils.escapeSql(DEBBalance.CO) + "' AND Account='" + Utils.escapeSql(DEBBalance.Account) + "'  AND AP='" + DEBBalance.AP + "' ", null, null, null, null);) {
					rec_exists = cursor.moveToFirst();
					// Make sure to close the cursor
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "checkDEBBalance failed", ex);
		}
		return rec_exists;
	}

	public boolean createDEBBalance(DEBBalance DEBBalance) {
		boolean lSuccess = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (DEBBalance != null) {

				ContentValues values = new ContentValues();
				values.put("CO", DEBBalance.CO);
				values.put("BRANCH", DEBBalance.Branch);
				values.put("Account", DEBBalance.Account);
				values.put("DebtorType", DEBBalance.DebtorType);
				values.put("DTODate", DEBBalance.DTODate);
				values.put("DTOTime", DEBBalance.DTOTime);
				values.put("DTOUser", DEBBalance.DTOUser);
				values.put("DTOMacID", DEBBalance.DTOMacID);
				values.put("AP", Integer.valueOf(DEBBalance.AP));
				values.put("DCurr", Double.valueOf(DEBBalance.DCurr));
				values.put("D030", Double.valueOf(DEBBalance.D030));
				values.put("D060", Double.valueOf(DEBBalance.D060));
				values.put("D090", Double.valueOf(DEBBalance.D090));
				values.put("D120", Double.valueOf(DEBBalance.D120));
				values.put("D150", Double.valueOf(DEBBalance.D150));
				values.put("D180", Double.valueOf(DEBBalance.D180));
				values.put("Dover", Double.valueOf(DEBBalance.DOver));
				values.put("PDC", Double.valueOf(DEBBalance.PDC));

				values.put("BCurr", Double.valueOf(DEBBalance.BCurr));
				values.put("B030", Double.valueOf(DEBBalance.B030));
				values.put("B060", Double.valueOf(DEBBalance.B060));
				values.put("B090", Double.valueOf(DEBBalance.B090));
				values.put("B120", Double.valueOf(DEBBalance.B120));
				values.put("B150", Double.valueOf(DEBBalance.B150));
				values.put("B180", Double.valueOf(DEBBalance.B180));
				values.put("Bover", Double.valueOf(DEBBalance.BOver));

				long insertId = database.insert("DEBBalance", null, values);
				if (insertId > 0) {
					lSuccess = true;
				}
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "createDEBBalance failed", ex);
		}
		return lSuccess;
	}

	public boolean updateDEBBalance(DEBBalance DEBBalance) {
		boolean lSuccess = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (DEBBalance != null) {
				//check if exists
				if (!checkDEBBalance(DEBBalance)) {
					lSuccess = createDEBBalance(DEBBalance);
					return lSuccess;
				}
				ContentValues values = new ContentValues();
				values.put("CO", DEBBalance.CO);
				values.put("BRANCH", DEBBalance.Branch);
				values.put("Account", DEBBalance.Account);
				values.put("DebtorType", DEBBalance.DebtorType);
				values.put("DTODate", DEBBalance.DTODate);
				values.put("DTOTime", DEBBalance.DTOTime);
				values.put("DTOUser", DEBBalance.DTOUser);
				values.put("DTOMacID", DEBBalance.DTOMacID);
				values.put("AP", Integer.valueOf(DEBBalance.AP));
				values.put("DCurr", Double.valueOf(DEBBalance.DCurr));
				values.put("D030", Double.valueOf(DEBBalance.D030));
				values.put("D060", Double.valueOf(DEBBalance.D060));
				values.put("D090", Double.valueOf(DEBBalance.D090));
				values.put("D120", Double.valueOf(DEBBalance.D120));
				values.put("D150", Double.valueOf(DEBBalance.D150));
				values.put("D180", Double.valueOf(DEBBalance.D180));
				values.put("Dover", Double.valueOf(DEBBalance.DOver));
				values.put("PDC", Double.valueOf(DEBBalance.PDC));

				values.put("BCurr", Double.valueOf(DEBBalance.BCurr));
				values.put("B030", Double.valueOf(DEBBalance.B030));
				values.put("B060", Double.valueOf(DEBBalance.B060));
				values.put("B090", Double.valueOf(DEBBalance.B090));
				values.put("B120", Double.valueOf(DEBBalance.B120));
				values.put("B150", Double.valueOf(DEBBalance.B150));
				values.put("B180", Double.valueOf(DEBBalance.B180));
				values.put("Bover", Double.valueOf(DEBBalance.BOver));

				// This rewrites every row matching CO/Account/AP, BRANCH included, so any
				// duplicates all receive the same values.
				long insertId = database.update("DEBBalance", values, "CO='" + Utils.escapeSql(DEBBalance.CO) + "' AND Account='" + Utils.escapeSql(DEBBalance.Account) + "'  AND AP='" + DEBBalance.AP + "' ", null);
				if (insertId > 0) {
					lSuccess = true;
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "updateDEBBalance failed", ex);
		}
		return lSuccess;
	}

	/**
	 * Reads the row the cursor is on. If a column read throws, the fields read so far are kept and
	 * the rest stay at their defaults.
	 */
	private DEBBalance cursorToDEBBalance(Cursor cursor) {
		DEBBalance debBalance = new DEBBalance();
		try {
			debBalance.recID = Utils.getCursorINT(cursor, "RECID");
			debBalance.CO = Utils.getCursorString(cursor, "CO");
			debBalance.Branch = Utils.getCursorString(cursor, "BRANCH");
			debBalance.Account = Utils.getCursorString(cursor, "Account");
			debBalance.DebtorType = Utils.getCursorString(cursor, "DebtorType");
			debBalance.DTODate = Utils.getCursorString(cursor, "DTODate");
			debBalance.DTOTime = Utils.getCursorString(cursor, "DTOTime");
			debBalance.DTOUser = Utils.getCursorString(cursor, "DTOUser");
			debBalance.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
			debBalance.AP = Utils.getCursorINT(cursor, "AP");
			debBalance.DCurr = Utils.getCursorDouble(cursor, "DCurr");
			debBalance.DOver = Utils.getCursorDouble(cursor, "Dover");
			debBalance.PDC = Utils.getCursorDouble(cursor, "PDC");
			debBalance.D030 = Utils.getCursorDouble(cursor, "D030");
			debBalance.D060 = Utils.getCursorDouble(cursor, "D060");
			debBalance.D090 = Utils.getCursorDouble(cursor, "D090");
			debBalance.D120 = Utils.getCursorDouble(cursor, "D120");
			debBalance.D150 = Utils.getCursorDouble(cursor, "D150");
			debBalance.D180 = Utils.getCursorDouble(cursor, "D180");

			debBalance.BCurr = Utils.getCursorDouble(cursor, "BCurr");
			debBalance.BOver = Utils.getCursorDouble(cursor, "Bover");
			debBalance.B030 = Utils.getCursorDouble(cursor, "B030");
			debBalance.B060 = Utils.getCursorDouble(cursor, "B060");
			debBalance.B090 = Utils.getCursorDouble(cursor, "B090");
			debBalance.B120 = Utils.getCursorDouble(cursor, "B120");
			debBalance.B150 = Utils.getCursorDouble(cursor, "B150");
			debBalance.B180 = Utils.getCursorDouble(cursor, "B180");
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "cursorToDEBBalance failed", ex);
		}
		return debBalance;
	}

	/**
	 * Unlike checkDEBBalance and updateDEBBalance, this lookup also filters on BRANCH. It returns
	 * null when no row matches or the query fails.
	 */
	public DEBBalance getDEBBalance(String CO, String Branch, String Account, int APType) {
		DEBBalance balance = null;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			String strWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO)+" AND T0.BRANCH=" + Utils.QuotedStr(Branch)+"   AND  T0.Account=" + Utils.QuotedStr(Account)+"   AND  T0.AP=" + Utils.QuotedStr(Integer.valueOf(APType))+"  ";
			String strSQL = " SELECT T0.*  FROM DEBBalance T0 " + strWhere + " ORDER BY T0.Account ASC ,T0.AP ASC";
			try (Cursor cursor = database.rawQuery(strSQL, null);) {
				cursor.moveToFirst();
				//only the first row is used
				if (!cursor.isAfterLast()) {
					balance = cursorToDEBBalance(cursor);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Log.e("SQL LITE ER", "[getDEBBalance]::" + String.valueOf(ex.getMessage()));
			ex.fillInStackTrace();
		}
		return balance;
	}

    /**
     * Aging and balance queries over DEBTxan, plus upkeep of the CRDBalance table, on one shared
     * SQLiteDatabase.
     */

    public DEBBalance GenerateDEBBalance(String company,String branch, String debCode, int lastAP){
        DEBBalance data=new DEBBalance();
        try{
            SimpleDateFormat fromUser = new SimpleDateFormat("yyyyMMdd");
            int cur=lastAP,ap1=0,ap2=0,ap3=0,ap4=0,ap5=0,ap6=0;
            try {
                Date parsed = fromUser.parse(lastAP+"01");
                if(parsed!=null){
                    // The seven passes give cur and ap1..ap6, each one month earlier than the
                    // last, formatted by GENESIS.APFormat. lastAP must parse as yyyyMM once "01"
                    // is added. If parsing fails, cur stays lastAP and ap1..ap6 stay 0.
                    for (int z = 0; z <7; z++) {
                        // Initialize a calendar and set the date.
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(parsed);

                        // Subtract z months.
                        cal.add(Calendar.MONTH, (z)*-1);
                        // Format the modified date as an accounting period.
                        int txTime = Utils.String2Int(GENESIS.APFormat.format(cal.getTime()));
                        if(z==0){ cur=txTime;}else
                            if(z==1){
                                ap1=txTime;
                            }else
                                if(z==2){
                                    ap2=txTime;
                                }else
                                    if(z==3){
                                        ap3=txTime;
                                    }else
                                        if(z==4){
                                            ap4=txTime;
                                        }else
                                            if(z==5){
                                                ap5=txTime;
                                            }else{
                                                ap6=txTime;
                                            }
                    }

                }
            } catch (ParseException pe) {
                pe.fillInStackTrace();
                Log.e("accountDB", "GenerateDEBBalance failed", pe);
            }
            String strQ="";
            // The connection is (re)opened when it is missing, closed, or locked by this thread.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            strQ=" WHERE  T0.CO=? AND T0.BRANCH=?   AND  T0.Account=?   AND  T0.AP<=?  ";
            String strSel="SELECT T0.Account, T0.AP,  ROUND(SUM(CASE WHEN T0.DrCr="+Utils.QuotedStr("D")+" THEN T0.Amount ELSE 0 END),3) AS 'Debits', ";
            // Credits are summed negated, so a positive credit amount shows up as a negative value
            // in Credits and in totCredit.
            strSel=strSel+" ROUND(SUM(CASE WHEN T0.DrCr="+Utils.QuotedStr("D")+" THEN 0 ELSE T0.Amount*-1 END),3) AS Credits ";
            strSel=strSel+" FROM DEBTxan T0  "+strQ;
            strSel=strSel+" GROUP BY T0.Account,T0.AP ";
            strSel=strSel+" ORDER BY T0.AP ";
            Object[][] aging;
            double totCredit=0;
            try (Cursor svh = database.rawQuery(strSel, new String[]{company, branch, debCode, String.valueOf(lastAP)})) {
                svh.moveToFirst();
                aging = new Object[svh.getCount()][4]; //Aging Table
                int loop=0;
                while (!svh.isAfterLast()) {
                    int ap=Utils.getCursorINT(svh,"AP");
                    double Debits=Utils.getCursorDouble(svh,"Debits");
                    double Credits=Utils.getCursorDouble(svh,"Credits");

                    // A new row's slot is always null, so every cursor row is stored in its own
                    // slot.
                    if(aging[loop][0]==null || (int)aging[loop][0]==ap){
                        aging[loop][0]=ap;
                        aging[loop][1]=0;//Init aging row
                        aging[loop][2]=Debits;//Curr Debit
                        aging[loop][3]=Credits;
                        totCredit=totCredit+Credits;
                    }

                    loop++;
                    svh.moveToNext();
                }
            }
            
            int loop=aging.length;
            // Bucket numbers go by row position, not by calendar gap. The newest period returned
            // gets 1, the next older 2, and so on, capped at 8. A month with no transactions does
            // not use up a bucket, and every row from the eighth-newest back shares bucket 8.
            int Run=1;for(int v=loop-1;v>=0;v--){aging[v][1]=Run;Run++;if(Run>8){Run=8;}}
            double agd00=0,agd01=0,agd02=0,agd03=0,agd04=0,agd05=0,agd06=0,agdov=0,agdTot=0,agdTotRev=0,agdTotCurr=0;
            for(int v=loop-1;v>=0;v--){
                int id=(int)aging[v][1];
                // Only the Debits column feeds the buckets. Credits are applied once, as a total,
                // by the cascade below.
                double tot=(double)aging[v][2];
                if(id==1){agd00=tot;}
                if(id==2){agd01=tot;}
                if(id==3){agd02=tot;}
                if(id==4){agd03=tot;}
                if(id==5){agd04=tot;}
                if(id==6){agd05=tot;}
                if(id==7){agd06=tot;}
                if(id>=8){agdov=agdov+tot;}   
            }
        
        
            //AGED UNALLOCATED CREDITS BALANCES
            agdTotRev=totCredit;
            // Unallocated credits (a negative total) are set against the oldest bucket first. Each
            // bucket that would go negative is zeroed and the rest carries to the next younger
            // bucket. Example: overdue 30, 30-day 50, current 100 and credits -70 give overdue 0,
            // 30-day 10, current 100, for a total of 110 (180 - 70).
            agdov=agdov+agdTotRev;
            if(agdov<0){agdTotRev=agdov;}
            if(agdov>=0){agdTotRev=0;}else{agdov=0;}
            agd06=agd06+agdTotRev;
            if(agd06<0){agdTotRev=agd06;}
            if(agd06>=0){agdTotRev=0;}else{agd06=0;}
            agd05=agd05+agdTotRev;
            if(agd05<0){agdTotRev=agd05;}
            if(agd05>=0){agdTotRev=0;}else{agd05=0;}
            agd04=agd04+agdTotRev;
            if(agd04<0){agdTotRev=agd04;}
            if(agd04>=0){agdTotRev=0;}else{agd04=0;}
            agd03=agd03+agdTotRev;
            if(agd03<0){agdTotRev=agd03;}
            if(agd03>=0){agdTotRev=0;}else{agd03=0;}
            agd02=agd02+agdTotRev;
            if(agd02<0){agdTotRev=agd02;}
            if(agd02>=0){agdTotRev=0;}else{agd02=0;}
            agd01=agd01+agdTotRev;
            if(agd01<0){agdTotRev=agd01;}
            if(agd01>=0){agdTotRev=0;}else{agd01=0;}
            agd00=agd00+agdTotRev;
            if(agd00<0){agdTotRev=agd00;}
            if(agd00>=0){agdTotRev=0;}else{agd00=0;}
            // Credit left over after the current bucket is cleared ends up here, so the current
            // aged balance is the only one that can be negative.
            agdTotCurr=agd00+agdTotRev;

            //PERIOD BALANCES
            double CurrBal=dbal_Calc_Balance_By_Period(company,branch,debCode,cur,"N");
            double P1Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap1,"N");
            double P2Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap2,"N");
            double P3Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap3,"N");
            double P4Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap4,"N");
            double P5Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap5,"N");
            double P6Bal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap6,"N");
            // "Y" selects every period before ap6, so this is the balance older than the sixth
            // period back. The period balances sum the Balance column, while the aging above sums
            // Amount.
            double POvrBal=dbal_Calc_Balance_By_Period(company,branch,debCode,ap6,"Y");
            
            
            data.CO = company;
            data.Branch = branch;
            data.Account = debCode;                
            data.AP = lastAP;
            
            data.DCurr = agdTotCurr;
            data.DOver = agdov;
            data.D030 = agd01;
            data.D060 = agd02;
            data.D090 = agd03;
            data.D120 = agd04; 
            data.D150 = agd05;
            data.D180 = agd06;
            
            data.BCurr = CurrBal;
            data.BOver = POvrBal;
            data.B030 = P1Bal;
            data.B060 = P2Bal;
            data.B090 = P3Bal; 
            data.B120 = P4Bal; 
            data.B150 = P5Bal;
            data.B180 = P6Bal; 
            
            
            Date time = new Date();
            data.DTODate = GENESIS.dateFormat.format(time);
            data.DTOTime = GENESIS.timeFormat.format(time);
            data.DTOUser = GENESIS.CURRENT_USERCODE;
            data.DTOMacID = GENESIS.DEVICE_ID;
            
            //SAVE AGED BALANCE
            updateDEBBalance(data);
            //UPDATE MASTER FILE BALANCE
            agdTot=data.DCurr+data.D030+data.D060+data.D090+data.D120+data.D150+data.D180+data.DOver;
            ContentValues argValue = new ContentValues();
            argValue.put("Balance", agdTot);         
            // This update runs after the aged balance is saved, so both stores hold the same
            // figures.
            database.update("DEBMaster", argValue, "CO=? AND BRANCH=? AND Account=?", new String[] {company,branch,debCode});
           
        }catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "GenerateDEBBalance" + "]" + "::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
            // Any failure, including one part-way through after the aged balance was saved,
            // returns null rather than partial data.
            return null;
        }
        return data;
    }
    public double GetOpeningBalance(String company, String branch, String debCode, int lastAP){
        double retval=0.0;        
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String strQ="";            
            // Strictly earlier periods only, so lastAP's own transactions are excluded.
            // DEB_Calc_Balance uses <= instead.
            strQ=" WHERE  T0.CO=? AND T0.BRANCH=?   AND  T0.Account=?   AND  T0.AP<?  ";
            strQ=" SELECT SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Amount] ELSE T0.[Amount]*-1 END) AS 'TOT'   FROM DEBTxan T0  "+strQ;
            try (Cursor svh = database.rawQuery(strQ, new String[]{company, branch, debCode, String.valueOf(lastAP)})) {
                svh.moveToFirst();
                if (!svh.isAfterLast()) {
                    retval= Utils.getCursorDouble(svh,"TOT");
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "GetOpeningBalance" + "]" + "::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
            return retval;
        }
        return retval;
    }
    public double DEB_Calc_Balance(String company, String branch, String debCode, int lastAP){
        double retval=0.0;        
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String strQ="";            
            strQ=" WHERE  T0.CO=? AND T0.BRANCH=?   AND  T0.Account=?   AND  T0.AP<=?  ";
            strQ=" SELECT SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Amount] ELSE T0.[Amount]*-1 END) AS 'TOT'   FROM DEBTxan T0  "+strQ;
            try (Cursor svh = database.rawQuery(strQ, new String[]{company, branch, debCode, String.valueOf(lastAP)})) {
                svh.moveToFirst();
                if (!svh.isAfterLast()) {
                    retval= Utils.getCursorDouble(svh,"TOT");
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "DEB_Calc_Balance" + "]" + "::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
            return retval;
        }
        return retval;
    }   
    /**
     * This method never calls open(), so the database must already be open. GenerateDEBBalance
     * opens it before calling here.
     */
    public double dbal_Calc_Balance_By_Period(String company, String branch, String debCode, int lastAP, String matchExact){
        double retval=0.0;        
        try {
            String strQ=" WHERE  T0.CO=? AND T0.BRANCH=?   AND  T0.Account=?  ";
            strQ=" SELECT SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Balance] ELSE T0.[Balance]*-1 END) AS 'TOT'   FROM DEBTxan T0  "+strQ;
            // "N" (any case) matches the period exactly. Any other value sums all periods before
            // lastAP.
            if(matchExact.equalsIgnoreCase("N")){
                strQ=strQ+" AND AP = ?";
            }else{
                strQ=strQ+" AND AP < ?";
            }            
                        
            try (Cursor svh = database.rawQuery(strQ, new String[]{company, branch, debCode, String.valueOf(lastAP)})) {
                svh.moveToFirst();
                if (!svh.isAfterLast()) {
                    retval= Utils.getCursorDouble(svh,"TOT");
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "dbal_Calc_Balance_By_Period" + "]" + "::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
            return retval;
        }
        return retval;
    } 

    public void deleteCRDBalance() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDBalance", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteCRDBalance failed", e);
        }
    }
    public void deleteCRDBalance(int recid) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // RECID is compared against a quoted value, so the match relies on SQLite type
            // affinity.
            database.delete("CRDBalance", "RECID='" + recid + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteCRDBalance failed", e);
        }
    }
    /**
     * For each CO/AP/Account group with more than one row, this keeps the row with the highest
     * RECID and deletes the rest.
     */
    public void deleteCRDBalance_Duplicates(String company) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            String deleteSql="DELETE FROM CRDBalance WHERE CO=? AND AP=? AND Account=? AND  RECID<>?";
            List<String[]> deleteArgs=new ArrayList<>();
            String debCode,lastRev;int lastAP;
            String strQ="";            
            strQ=" WHERE  T0.CO=?  ";
            strQ=" SELECT T0.CO,T0.Account,T0.AP,  COUNT(1) AS [TOT],MAX(T0.[RECID]) AS [LAST_ID]    FROM CRDBalance T0  "+strQ;
            strQ=strQ+" GROUP BY T0.CO ,T0.AP, T0.Account   HAVING COUNT(1)>1 ";
            // The delete arguments are gathered first and run only after the cursor is closed, so
            // rows are not deleted under an open query.
            try (Cursor cash = database.rawQuery(strQ, new String[]{company})) {
                cash.moveToFirst();
                while (!cash.isAfterLast()) {
                    debCode = Utils.getCursorString(cash, "Account");
                    lastAP = Utils.getCursorINT(cash, "AP");
                    lastRev = Integer.toString(Utils.getCursorINT(cash, "LAST_ID"));
                    deleteArgs.add(new String[]{company, String.valueOf(lastAP), debCode, lastRev});
                    cash.moveToNext();
                }
            }
            // All deletes share one transaction. A delete that throws is logged and skipped, and
            // the others are still committed.
            database.beginTransaction();
            try {
                for (String[] args : deleteArgs) {
                    SQLException e;
                    try {
                        database.execSQL(deleteSql, args);
                    } catch (SQLException sqlException) {
                        e = sqlException;
                        e.fillInStackTrace();
                        Log.e("accountDB", "deleteCRDBalance_Duplicates failed", e);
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
    public boolean checkCRDBalance(CRDBalance dbr) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (dbr != null) {
                // A match is by company, account and period only, so the same account in another
                // branch counts as existing.
                try (Cursor cursor = database.query("CRDBalance", new String[]{"RECID"}, "CO=? AND Account=?  AND AP=? ", new String[]{dbr.CO, dbr.Account, String.valueOf(dbr.AP)}, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkCRDBalance failed", e);
        }
        return result;
    }
    public boolean createCRDBalance(CRDBalance dbr) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (dbr != null) {
                ContentValues values = new ContentValues();
                values.put("CO", dbr.CO);
                values.put("BRANCH", dbr.Branch);
                values.put("Account", dbr.Account);
                values.put("DTODate", dbr.DTODate);
                values.put("DTOTime", dbr.DTOTime);
                values.put("DTOUser", dbr.DTOUser);
                values.put("DTOMacID", dbr.DTOMacID);
                values.put("AP", dbr.AP);
                values.put("DCurr", dbr.DCurr);
                values.put("D030", dbr.D030);
                values.put("D060", dbr.D060);
                values.put("D090", dbr.D090);
                values.put("D120", dbr.D120);
                values.put("D150", dbr.D150);
                values.put("D180", dbr.D180);
                values.put("Dover", dbr.DOver);
                values.put("PDC", dbr.PDC);
                values.put("BCurr", dbr.BCurr);
                values.put("B030", dbr.B030);
                values.put("B060", dbr.B060);
                values.put("B090", dbr.B090);
                values.put("B120", dbr.B120);
                values.put("B150", dbr.B150);
                values.put("B180", dbr.B180);
                values.put("Bover", dbr.BOver);
                values.put("DELIVERYBALANCE", dbr.DELIVERYBALANCE);
                // insert returns -1 on failure, so only a positive row id counts as created.
                if (database.insert("CRDBalance", null, values) > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "createCRDBalance failed", e);
        }
        return result;
    }

    public boolean updateCRDBalance(CRDBalance oCRDBalance){
        
        boolean ret = false;
        
        try {
            
            
            if (this.database != null) 
            {
                // Opens the handle when it is closed or when this thread holds the database lock.
                // A null handle is always opened first. The other methods repeat this check.
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
            // The handle is opened even for a null argument, which returns false without writing.
            if (oCRDBalance == null)
               return false;
            
            // When no row exists, the result comes from the insert instead of the update.
            if (!checkCRDBalance(oCRDBalance))
               return createCRDBalance(oCRDBalance);
            
            ContentValues args = new ContentValues();
                   
            args.put("CO", oCRDBalance.CO);
            args.put("BRANCH", oCRDBalance.Branch);
            args.put("Account", oCRDBalance.Account);
            
            args.put("DELIVERYBALANCE", oCRDBalance.DELIVERYBALANCE);
            args.put("DTODate", oCRDBalance.DTODate);
            args.put("DTOTime", oCRDBalance.DTOTime);
            args.put("DTOUser", oCRDBalance.DTOUser);
            args.put("DTOMacID", oCRDBalance.DTOMacID);
            
            args.put("AP", oCRDBalance.AP);
            
            args.put("DCurr", oCRDBalance.DCurr);
            args.put("D030", oCRDBalance.D030);
            args.put("D060", oCRDBalance.D060);
            args.put("D090", oCRDBalance.D090);
            args.put("D120", oCRDBalance.D120);
            args.put("D150", oCRDBalance.D150);
            args.put("D180", oCRDBalance.D180);
            args.put("Dover", oCRDBalance.DOver);
            args.put("PDC", oCRDBalance.PDC);
            args.put("BCurr", oCRDBalance.BCurr);
            args.put("B030", oCRDBalance.B030);
            args.put("B060", oCRDBalance.B060);
            args.put("B090", oCRDBalance.B090);
            args.put("B120", oCRDBalance.B120);
            args.put("B150", oCRDBalance.B150);
            args.put("B180", oCRDBalance.B180);
            args.put("Bover", oCRDBalance.BOver);

            // Rows match on CO, Account and AP only. Branch is written but plays no part in the
            // match.
            if (this.database.update("CRDBalance", args, "CO=? AND Account=? AND AP=?",
                    new String[]{oCRDBalance.CO, oCRDBalance.Account, String.valueOf(oCRDBalance.AP)}) > 0) {
               ret = true; 
            }
            
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(
                 "accountDB",
                 "updateCRDBalance failed", e);
        }
        
        
        return ret;
    }
 
    /**
     * The object is returned even if a read fails partway. Fields read before the failure are set
     * and the rest keep their defaults.
     */
    private CRDBalance cursorToCRDBalance(Cursor cursor) {
        CRDBalance oCRDBalance = new CRDBalance();        
        
        try {
            
            oCRDBalance.recID = Utils.getCursorINT(cursor, "RECID");
            
            oCRDBalance.CO = Utils.getCursorString(cursor, "CO");
            oCRDBalance.Branch = Utils.getCursorString(cursor, "BRANCH");
            oCRDBalance.Account = Utils.getCursorString(cursor, "Account");

            oCRDBalance.DTODate = Utils.getCursorString(cursor, "DTODate");
            oCRDBalance.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            oCRDBalance.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            oCRDBalance.DTOMacID  = Utils.getCursorString(cursor, "DTOMacID");
            oCRDBalance.AP  = Utils.getCursorINT(cursor, "AP");
            
            oCRDBalance.DCurr = Utils.getCursorDouble(cursor, "DCurr");
            oCRDBalance.DOver = Utils.getCursorDouble(cursor, "Dover");
            oCRDBalance.PDC = Utils.getCursorDouble(cursor, "PDC");
            oCRDBalance.D030 = Utils.getCursorDouble(cursor, "D030");
            oCRDBalance.D060 = Utils.getCursorDouble(cursor, "D060");
            oCRDBalance.D090 = Utils.getCursorDouble(cursor, "D090");
            oCRDBalance.D120 = Utils.getCursorDouble(cursor, "D120");
            oCRDBalance.D150 = Utils.getCursorDouble(cursor, "D150");
            oCRDBalance.D180 = Utils.getCursorDouble(cursor, "D180");
            
            oCRDBalance.BCurr = Utils.getCursorDouble(cursor, "BCurr");
            oCRDBalance.BOver = Utils.getCursorDouble(cursor, "Bover");
            oCRDBalance.B030 = Utils.getCursorDouble(cursor, "B030");
            oCRDBalance.B060 = Utils.getCursorDouble(cursor, "B060");
            oCRDBalance.B090 = Utils.getCursorDouble(cursor, "B090");
            oCRDBalance.B120 = Utils.getCursorDouble(cursor, "B120");
            oCRDBalance.B150 = Utils.getCursorDouble(cursor, "B150");
            oCRDBalance.B180= Utils.getCursorDouble(cursor, "B180");
            
            oCRDBalance.DELIVERYBALANCE = Utils.getCursorDouble(cursor, "DELIVERYBALANCE");
            
        } catch (Exception e) 
        {
            e.fillInStackTrace();
            Log.e(
                    "accountDB",
                    "cursorToCRDBalance failed", e);
        }
        
        return oCRDBalance;
    }
    
    
    
    public CRDBalance getCRDBalance(String CO,String Branch,String Account, int AP)
    {


        CRDBalance ret = null;
        
        try {
            
            String sql = "";
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
            String sTABLE_NAME = "CRDBalance";
            
            
            sql = " SELECT" +
         
            " T0.*" +
            

            "  FROM " + sTABLE_NAME + " T0 ";   
                 
          

        sql += " WHERE "; 
        
        sql += " T0.CO=" + Utils.QuotedStr(CO);
        sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
        sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);
      
        sql += " AND  T0.AP=" + Utils.QuotedStr(AP);

        sql += "  ";

        sql += " ORDER BY T0.Account ASC";
        
        sql += " ," + "T0.AP ASC";

        Cursor cursor = this.database.rawQuery(sql, null);

        try {
            
        
            // Only the first matching row is used. Any others are ignored.
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
               ret  = cursorToCRDBalance(cursor);
               cursor.moveToNext();
            }
            
        } finally {
            // Make sure to close the cursor
            cursor.close();
        }


        } catch (Exception e) {
            
            Log.e("SQL LITE ER", "[getCRDBalance]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        } 
        

      
        return ret;
    }
    
    
     public CRDBalance GenerateCRDBalance(String CO, String Branch, String Account, int AP) {

        CRDBalance oCRD = new CRDBalance();

        try {

            double Debits = 0;
            double Credits = 0;
            double whicheaver = 0;

            int AP0 = AP;
            int AP030 = 0;
            int AP060 = 0;
            int AP090 = 0;
            int AP120 = 0;
            int AP150 = 0;
            int AP180 = 0;

            int SEQ = 0;
            int SEQT = 0;

            SimpleDateFormat apFormat = new SimpleDateFormat("yyyyMMdd");

            try {
                // AP plus "01" is read as the first day of that period's month. SimpleDateFormat
                // is lenient by default, so an out-of-range month rolls over instead of throwing.
                Date accountingDate = apFormat.parse(AP + "01");

                if (accountingDate != null) {

                    // The requested period and the six periods before it
                    for (int i = 0; i < 7; i++) {

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(accountingDate);
                        // Calendar.add steps back across the year boundary when the month goes
                        // below January.
                        cal.add(Calendar.MONTH, (i * -1));
                        int _AP = Utils.String2Int(GENESIS.APFormat.format(cal.getTime()));

                        if (i == 0) {
                            AP0 = _AP;
                        } else if (i == 1) {
                            AP030 = _AP;
                        } else if (i == 2) {
                            AP060 = _AP;
                        } else if (i == 3) {
                            AP090 = _AP;
                        } else if (i == 4) {
                            AP120 = _AP;
                        } else if (i == 5) {
                            AP150 = _AP;
                        } else {
                            AP180 = _AP;
                        }

                    }
                }
            } catch (ParseException e) {
                e.fillInStackTrace();
                Log.e("accountDB", "GenerateCRDBalance failed", e);
            }

            if (this.database != null) {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                    this.open();
                }
            } else {
                this.open();
            }

            String sTABLE_NAME = "CRDTxan";
            String sql = "";

            sql = "SELECT" +
                    " T0.Account," +
                    " T0.AP, " +
                    " ROUND(SUM(CASE WHEN T0.DrCr=" + Utils.QuotedStr("D") + " THEN T0.Amount ELSE 0 END),3) AS 'Debits', ";
            // Credits are the negated sum of every non-'D' amount, so positive credit amounts
            // yield a negative total. Both columns are rounded to 3 decimals.
            sql += " ROUND(SUM(CASE WHEN T0.DrCr=" + Utils.QuotedStr("D") + " THEN 0 ELSE T0.Amount*-1 END),3) AS Credits ";

            sql += " FROM " + sTABLE_NAME + " T0  ";

            sql += " WHERE ";

            sql += " T0.CO=" + Utils.QuotedStr(CO);
            sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
            sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);

            // Periods after AP are left out, so later activity never reaches these buckets.
            sql += "   AND  T0.AP<=" + Utils.QuotedStr(AP);

            sql += "  ";

            sql += " GROUP BY T0.Account," + "T0.AP ";
            sql += " ORDER BY " + "T0.AP ";

            int colAP1 = 0;
            int colSEQ = 1;
            int colDebits = 2;
            int colCredits = 3;

            Object[][] oTable;
            double dCurrBal = 0.0;
            double dSumCredits = 0.0;

            try (Cursor cursor = this.database.rawQuery(sql, null)) {
                cursor.moveToFirst();

                // One table row per grouped period, holding AP, SEQ, debits and credits. An empty
                // result gives a zero-length table: both loops are skipped and every debit bucket
                // stays 0.
                oTable = (Object[][]) Array.newInstance(Object.class, new int[]{cursor.getCount(), 4});

                int Row = 0;

                // SEQ counts periods that have transaction rows, not calendar months. A month with
                // no rows takes no bucket, so the D buckets follow row order while the B buckets
                // use the month values computed above.
                while (cursor.isAfterLast() == false) {

                    int opAP = Utils.getCursorINT(cursor, "AP");
                    Debits = Utils.getCursorDouble(cursor, "Debits");
                    Credits = Utils.getCursorDouble(cursor, "Credits");

                    if (oTable[Row][colAP1] != null) {
                        SEQ = (Integer) oTable[Row][colAP1];
                    } else {
                        SEQ = opAP;
                    }


                    if (SEQ == opAP) {

                        oTable[Row][colAP1] = opAP;
                        oTable[Row][colSEQ] = 0;
                        oTable[Row][colDebits] = Debits;
                        oTable[Row][colCredits] = Credits;
                        // This is the total credit across every period up to AP. It is not kept
                        // per bucket, because the offset below spreads it.
                        dSumCredits += Credits;

                    }

                    Row++;
                    cursor.moveToNext();
                }
            }

            SEQT = 1;

            // Number the periods from the newest (1) back, everything from 8 on is "over"
            for (int i = oTable.length - 1; i >= 0; i--) {
                oTable[i][colSEQ] = SEQT;
                SEQT++;
                if (SEQT > 8) {
                    SEQT = 8;
                }
            }

            double sumDCurr = 0;
            double sumD030 = 0;
            double sumD060 = 0;
            double sumD090 = 0;
            double sumD120 = 0;
            double sumD150 = 0;
            double sumD180 = 0;
            double sumDOver = 0;

            for (int i = oTable.length - 1; i >= 0; i--) {

                SEQ = (Integer) oTable[i][colSEQ];
                whicheaver = (Double) oTable[i][colDebits];
                // SEQ 1 to 7 each occur at most once, so those buckets are assigned. Only SEQ 8
                // rows are added together.
                if (SEQ == 1) {
                    sumDCurr = whicheaver;
                }

                if (SEQ == 2) {
                    sumD030 = whicheaver;
                }
                if (SEQ == 3) {
                    sumD060 = whicheaver;
                }
                if (SEQ == 4) {
                    sumD090 = whicheaver;
                }
                if (SEQ == 5) {
                    sumD120 = whicheaver;
                }
                if (SEQ == 6) {
                    sumD150 = whicheaver;
                }
                if (SEQ == 7) {
                    sumD180 = whicheaver;
                }
                if (SEQ >= 8) {
                    sumDOver += whicheaver;
                }

            }

            // Set the summed credits off against the debits, oldest period first
            double ret = dSumCredits;

            // Credits come out negative, so the running credit is applied to each bucket in turn.
            // A bucket that goes negative passes its shortfall on and is floored at 0; a bucket
            // that stays non-negative absorbs it all. For example, with credits of -150, DOver 100
            // and D180 80: DOver ends at 0 and passes -50 on, D180 ends at 30, and every later
            // bucket gets 0.
            sumDOver = sumDOver + ret;
            if (sumDOver < 0) ret = sumDOver;
            if (sumDOver >= 0) ret = 0;
            if (sumDOver < 0) sumDOver = 0;


            sumD180 = sumD180 + ret;
            if (sumD180 < 0) ret = sumD180;
            if (sumD180 >= 0) ret = 0;
            if (sumD180 < 0) sumD180 = 0;

            sumD150 = sumD150 + ret;
            if (sumD150 < 0) ret = sumD150;
            if (sumD150 >= 0) ret = 0;
            if (sumD150 < 0) sumD150 = 0;


            sumD120 = sumD120 + ret;
            if (sumD120 < 0) ret = sumD120;
            if (sumD120 >= 0) ret = 0;
            if (sumD120 < 0) sumD120 = 0;


            sumD090 = sumD090 + ret;
            if (sumD090 < 0) ret = sumD090;
            if (sumD090 >= 0) ret = 0;
            if (sumD090 < 0) sumD090 = 0;

            sumD060 = sumD060 + ret;
            if (sumD060 < 0) ret = sumD060;
            if (sumD060 >= 0) ret = 0;
            if (sumD060 < 0) sumD060 = 0;

            sumD030 = sumD030 + ret;
            if (sumD030 < 0) ret = sumD030;
            if (sumD030 >= 0) ret = 0;
            if (sumD030 < 0) sumD030 = 0;

            // Credit not absorbed by the older periods stays on the current balance
            sumDCurr = sumDCurr + ret;
            if (sumDCurr < 0) ret = sumDCurr;
            if (sumDCurr >= 0) {
                ret = 0;
                dCurrBal = sumDCurr;
            }
            // Both branches leave dCurrBal equal to sumDCurr. DCurr is the only debit bucket that
            // can end negative, and it holds any credit the older buckets could not absorb.
            dCurrBal = dCurrBal + ret;

            double sumBCurr = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP0, "N");
            double sumB030 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP030, "N");
            double sumB060 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP060, "N");
            double sumB090 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP090, "N");
            double sumB120 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP120, "N");
            double sumB150 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP150, "N");
            double sumB180 = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP180, "N");
            // "Y" selects every period strictly before AP180, that is, everything older than the
            // seventh period.
            double sumBOver = dbal_Calc_CRDBalance_By_Period(CO, Branch, Account, AP180, "Y");

            oCRD.CO = CO;
            oCRD.Branch = Branch;
            oCRD.Account = Account;
            oCRD.AP = AP;
            oCRD.DCurr = dCurrBal;
            oCRD.DOver = sumDOver;
            oCRD.D030 = sumD030;
            oCRD.D060 = sumD060;
            oCRD.D090 = sumD090;
            oCRD.D120 = sumD120;
            oCRD.D150 = sumD150;
            oCRD.D180 = sumD180;
            oCRD.BCurr = sumBCurr;
            oCRD.BOver = sumBOver;
            oCRD.B030 = sumB030;
            oCRD.B060 = sumB060;
            oCRD.B090 = sumB090;
            oCRD.B120 = sumB120;
            oCRD.B150 = sumB150;
            oCRD.B180 = sumB180;


            Date oCurrentDate = new Date(System.currentTimeMillis());
            oCRD.DTODate = GENESIS.dateFormat.format(oCurrentDate);
            oCRD.DTOTime = GENESIS.timeFormat.format(oCurrentDate);

            oCRD.DTOUser = GENESIS.CURRENT_USERCODE;
            oCRD.DTOMacID = GENESIS.DEVICE_ID;

            // When no row exists, updateCRDBalance creates one, so the stored row always tracks
            // this result.
            updateCRDBalance(oCRD);


            // The offset only moves amounts between buckets. This total therefore equals all
            // debits plus all credits up to AP, as rounded by the query.
            double dBaltot =  oCRD.DCurr + oCRD.D030 + oCRD.D060 + oCRD.D090 + oCRD.D120 + oCRD.D150 + oCRD.D180 + oCRD.DOver;

            ContentValues values = new ContentValues();
            values.put("Balance", dBaltot);

            // The update result is not checked. If there is no matching CRDMaster row, nothing is
            // written and the method still returns oCRD.
            this.database.update("CRDMaster", values, "CO=? AND BRANCH=? AND Account=?", new String[]{CO, Branch, Account});

            return oCRD;

        } catch (Exception e) {

            Log.e("SQL LITE ER", "[GenerateCRDBalance]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        }


        // Returned on any failure, even if the balance row was already written above.
        return null;

    }



    public double GetOpeningCRDBalance(String CO, String Branch, String Account, int AP)
    {


        double ret = 0.0;
        
        try {
            
            String sql = "";
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
            String sTABLE_NAME = "CRDTxan";
          
        sql = " SELECT";
        
        // This covers periods strictly before AP, giving the balance brought forward into AP.
        // Debits count positive and other entries negative.
        sql += " SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Amount] ELSE T0.[Amount]*-1 END) AS 'TOT' ";
        
        
        sql += "  FROM " + sTABLE_NAME + " T0 ";
       
        
        sql += " WHERE ";
          
         sql += " T0.CO=" + Utils.QuotedStr(CO);
         sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
        sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);
      
         sql += "   AND  T0.AP<" + Utils.QuotedStr(AP);

        sql += "  ";

        Cursor cursor = this.database.rawQuery(sql, null);

        try {
            
        
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
               
                ret = Utils.getCursorDouble(cursor, "TOT");
                
            }
            
        } finally {
            // Make sure to close the cursor
            cursor.close();
        }


        } catch (Exception e) {
            
            Log.e("SQL LITE ER", "[GetOpeningCRDBalance]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        } 
        

      
        return ret;
    }
    
    
    
    public double CRD_Calc_Balance(String CO, String Branch, String Account, int AP)
    {


        double ret = 0.0;
        
        try {
            
            String sql = "";
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
            String sTABLE_NAME = "CRDTxan";
          
        sql = " SELECT";
        
        // Same sum as the opening balance, but AP itself is included.
        sql += " SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Amount] ELSE T0.[Amount]*-1 END) AS 'TOT' ";
        
        
        sql += "  FROM " + sTABLE_NAME + " T0 ";
       
        
        sql += " WHERE ";
          
         sql += " T0.CO=" + Utils.QuotedStr(CO);
         sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
        sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);
      
         sql += "   AND  T0.AP<=" + Utils.QuotedStr(AP);

        sql += "  ";

        Cursor cursor = this.database.rawQuery(sql, null);

        try {
            
        
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
               
                ret = Utils.getCursorDouble(cursor, "TOT");
                
            }
            
        } finally {
            // Make sure to close the cursor
            cursor.close();
        }


        } catch (Exception e) {
            
            Log.e("SQL LITE ER", "[CRD_Calc_Balance]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        } 
        

      
        return ret;
    }



    
    /**
     * This method does not check or reopen the handle, so database must already be open. It sums
     * the Balance column, not Amount.
     */
    public double dbal_Calc_CRDBalance_By_Period(String CO,String Branch,String Account, int AP,String ThisMonth)
    {


        double ret = 0.0;
        
        try {
            
            String sql = "";
       
            String sTABLE_NAME = "CRDTxan";
          
        sql = " SELECT";
        
        sql += " SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Balance] ELSE T0.[Balance]*-1 END) AS 'TOT' ";
        
        sql += "  FROM " + sTABLE_NAME + " T0 ";
       
        
        sql += " WHERE ";
          
         sql += " T0.CO=" + Utils.QuotedStr(CO);
         sql += " AND T0.BRANCH=" + Utils.QuotedStr(Branch);
        sql += "   AND  T0.Account=" + Utils.QuotedStr(Account);

        sql += "  ";
        
        // "N": only the given period, otherwise every period before it
        if (ThisMonth.equalsIgnoreCase("N")) 
        {
            sql += " AND AP = ";
        }
        else
        {
            sql += " AND AP < ";
        }
        sql += Utils.QuotedStr(AP);

        Cursor cursor = database.rawQuery(sql, null);

        try {
            
        
            cursor.moveToFirst();
            if (cursor.isAfterLast() == false) {
               
                ret = Utils.getCursorDouble(cursor, "TOT");
                
            }
            
        } finally {
            // Make sure to close the cursor
            cursor.close();
        }


        } catch (Exception e) {
            
            Log.e("SQL LITE ER", "[dbal_Calc_CRDBalance_By_Period]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        } 
        

      
        return ret;
    }


        public void deleteDEBTxan() {
            
        
        
        try {
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) 
                {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
             
           // A null where clause removes every row in DEBTxan.
           this.database.delete("DEBTxan",  null, null);
             
            
        } catch (Exception e) 
        {
            e.fillInStackTrace();
            Log.e(
                    "accountDB",
                    "deleteDEBTxan failed", e);
        }
    
    }
        
            public void deleteDEBTxan(int  RecID) {
            
        
        
        try {
            
            if (this.database != null) 
            {
                if (this.database.isOpen() == false || this.database.isDbLockedByCurrentThread()) 
                {
                        this.open();
                }
            }
            else
            {
                        this.open();
            }
            
             String sql = "";
             // Removes only the row with this RECID. Nothing happens when no row matches.
             sql = "RECID='" + RecID + "'";
          
             this.database.delete("DEBTxan",  sql, null);
             
            
        } catch (Exception e) 
        {
            e.fillInStackTrace();
            Log.e(
                    "accountDB",
                    "deleteDEBTxan failed", e);
        }
    
    }

    /**
     * Data access for the DEBTxan table. Every public method opens the database itself when needed, so
     * callers do not open it first. The single-row methods log errors and report them only as a false
     * result or not at all.
     */

    public void deleteDEBTxan(String CO, String Branch) {

        try {
            // The database is reopened when it is null or closed, and also when this thread
            // already holds its lock.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This removes every DEBTxan row for the CO and branch, across all accounts, before
            // fresh rows are loaded.
            database.delete("DEBTxan",
                    "CO='" + Utils.escapeSql(CO) + "' AND BRANCH='" + Utils.escapeSql(Branch) + "'  ", null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteDEBTxan failed", ex);
        }
    }

    public void deleteDEBTxan(String CO, String Branch, String AcC) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The filter narrows the branch-wide delete to one account.
            database.delete("DEBTxan",
                    "CO='" + Utils.escapeSql(CO) + "' AND BRANCH='" + Utils.escapeSql(Branch) + "' AND Account='" + Utils.escapeSql(AcC) + "'  ", null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteDEBTxan failed", ex);
        }
    }

    public void deleteDEBTxan_OldTXAN(String CO, String Branch, Date today) {

        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This removes rows flagged OldTxan='Y' together with any row dated before today, for
            // this CO and branch across all accounts.
            database.delete("DEBTxan",
                    "CO='" + Utils.escapeSql(CO) + "' AND BRANCH='" + Utils.escapeSql(Branch) + "' AND (OldTxan='Y' OR TranDate<" + Utils.QuotedStr(GENESIS.dateFormat.format(today)) + ") ",
                    null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteDEBTxan_OldTXAN failed", ex);
        }
    }

    public void deleteDEBTxan_OldTXAN(String CO, String Branch, String AcC, Date today) {

        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This is the same rule as the branch-wide version, but limited to one account.
            database.delete("DEBTxan",
                    "CO='" + Utils.escapeSql(CO) + "' AND BRANCH='" + Utils.escapeSql(Branch) + "'  AND Account='" + Utils.escapeSql(AcC) + "' AND (OldTxan='Y' OR TranDate<" + Utils.QuotedStr(GENESIS.dateFormat.format(today)) + ")", null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteDEBTxan_OldTXAN failed", ex);

        }
    }

    public boolean checkDEBTxan(DEBTxan debtxan) {

        boolean result = false;

        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This stays empty when debtxan is null, and then no query is run.
            String whereclause = "";
            if (debtxan != null)

            {

                // whereclause is always empty here, so the ternary always takes its first branch
                // and the filter starts with CO.
                whereclause += (whereclause.isEmpty() ? "CO='" + Utils.escapeSql(debtxan.CO) + "'" : " AND CO='" + Utils.escapeSql(debtxan.CO) + "'");
                // The match key is CO, Account, TxTp, DocNo, DrCr, TxNo, Reference and AP. Branch
                // is deliberately absent, so the same key in two branches counts as one existing
                // row.
                whereclause += " AND Account='" + Utils.escapeSql(debtxan.Account) + "' ";
                whereclause += " AND TxTp='" + Utils.escapeSql(debtxan.TxTp) + "'";
                whereclause += " AND DocNo='" + Utils.escapeSql(debtxan.DocNo) + "'";
                whereclause += " AND DrCr='" + Utils.escapeSql(debtxan.DrCr) + "'";
                whereclause += " AND TxNo='" + Utils.escapeSql(debtxan.TxNo) + "'";
                whereclause += " AND Reference='" + Utils.escapeSql(debtxan.Reference) + "'";
                whereclause += " AND AP='" + Utils.escapeSql(debtxan.AP) + "'";

                // Only RECID is fetched, because the method only needs to know whether any row
                // matches. Any number of matches gives true.
                try (Cursor cursor = database.query("DEBTxan", new String[]{"RECID"}, whereclause, null, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }


        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "checkDEBTxan failed", ex);

        }
        // This is false for a null debtxan, for no match, and for any exception, so a failed query
        // looks the same as a missing row.
        return result;
    }

    public boolean createDEBTxan(DEBTxan debtxan) {

        boolean result = false;
        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A null debtxan writes nothing and returns false.
            if (debtxan != null)

            {

                // This column list must match the batch insert, the update and cursorToDEBTxan. A
                // column added in one place and not the others is either lost on write or not read
                // back.
                ContentValues values = new ContentValues();
                values.put("OldTxan", debtxan.OldTxan);
                values.put("CO", debtxan.CO);
                values.put("BRANCH", debtxan.Branch);
                values.put("Account", debtxan.Account);
                values.put("DebtorType", debtxan.DebtorType);
                values.put("DTODate", debtxan.DTODate);
                values.put("DTOTime", debtxan.DTOTime);
                values.put("DTOUser", debtxan.DTOUser);
                values.put("DTOMacID", debtxan.DTOMacID);
                values.put("AP", debtxan.AP);
                values.put("DCurr", debtxan.DCurr);
                values.put("D030", debtxan.D030);
                values.put("D060", debtxan.D060);
                values.put("D090", debtxan.D090);
                values.put("D120", debtxan.D120);
                values.put("D150", debtxan.D150);
                values.put("D180", debtxan.D180);
                values.put("DOver", debtxan.DOver);
                values.put("SubAccount", debtxan.SubAccount);
                values.put("SourceBranch", debtxan.SourceBranch);
                values.put("TranDate", debtxan.TranDate);
                values.put("DocType", debtxan.DocType);
                values.put("DocNo", debtxan.DocNo);
                values.put("Reference", debtxan.Reference);
                values.put("TxTp", debtxan.TxTp);
                values.put("Details", debtxan.Details);
                values.put("DrCr", debtxan.DrCr);
                values.put("VATCode", debtxan.VATCode);
                values.put("BaseDocType", debtxan.BaseDocType);
                values.put("BaseDocNo", debtxan.BaseDocNo);
                values.put("BaseDocDate", debtxan.BaseDocDate);
                values.put("TermCode", debtxan.TermCode);
                values.put("PaymentDue", debtxan.PaymentDue);
                values.put("PaymentMethod", debtxan.PaymentMethod);
                values.put("PaymentRef", debtxan.PaymentRef);
                values.put("PaymentStatus", debtxan.PaymentStatus);
                values.put("Previouspost", debtxan.Previouspost);
                values.put("TargetdocType", debtxan.TargetdocType);
                values.put("TargetDocNo", debtxan.TargetDocNo);
                values.put("PaymentDate", debtxan.PaymentDate);
                values.put("Notepad", debtxan.Notepad);
                values.put("PaymentBank", debtxan.PaymentBank);
                values.put("PostingDate", debtxan.PostingDate);
                values.put("ProductionDate", debtxan.ProductionDate);
                values.put("ReasonCode", debtxan.ReasonCode);
                values.put("DealRangeDays", debtxan.DealRangeDays);
                values.put("GLAccNo", debtxan.GLAccNo);
                values.put("Gltrace", debtxan.Gltrace);
                values.put("TxNo", debtxan.TxNo);
                values.put("GLSubAccNo", debtxan.GLSubAccNo);
                values.put("Amount", debtxan.Amount);
                values.put("VATAmount", debtxan.VATAmount);
                values.put("VATRate", debtxan.VATRate);
                values.put("Balance", debtxan.Balance);
                values.put("Discount", debtxan.Discount);
                values.put("DiscVATRate", debtxan.DiscVATRate);
                values.put("DiscVATAmount", debtxan.DiscVATAmount);
                values.put("PaidAmount", debtxan.PaidAmount);
                long insertId = 0;


                // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id. RECID is
                // not put, so its value comes from the table.
                insertId = database.insert("DEBTxan", null,
                        values);

                // Any positive row id counts as success.
                if (insertId > 0) {
                    result = true;
                } else {
                    result = false;
                }

            }

        } catch (Exception ex) {

            ex.fillInStackTrace();
            Log.e("accountDB", "createDEBTxan failed", ex);

        }
        return result;
    }

    public void createDEBTxan(List<DEBTxan> debtxan) {

        // Unlike the single-row methods, this one has no outer catch. Errors from open() or from
        // the transaction calls propagate to the caller.
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        // One transaction wraps the whole list, so rows are committed together instead of one
        // commit per insert.
        database.beginTransaction();
        try {
            for (DEBTxan txan : debtxan) {
                // Each row has its own catch, so a row that throws is logged and skipped while the
                // rest are still committed. insert() reports its own failures by returning -1, and
                // that result is not checked here, so such rows are skipped silently.
                try {

                    ContentValues values = new ContentValues();
                    values.put("OldTxan", txan.OldTxan);
                    values.put("CO", txan.CO);
                    values.put("BRANCH", txan.Branch);
                    values.put("Account", txan.Account);
                    values.put("DebtorType", txan.DebtorType);
                    values.put("DTODate", txan.DTODate);
                    values.put("DTOTime", txan.DTOTime);
                    values.put("DTOUser", txan.DTOUser);
                    values.put("DTOMacID", txan.DTOMacID);
                    values.put("AP", txan.AP);
                    values.put("DCurr", txan.DCurr);
                    values.put("D030", txan.D030);
                    values.put("D060", txan.D060);
                    values.put("D090", txan.D090);
                    values.put("D120", txan.D120);
                    values.put("D150", txan.D150);
                    values.put("D180", txan.D180);
                    values.put("DOver", txan.DOver);
                    values.put("SubAccount", txan.SubAccount);
                    values.put("SourceBranch", txan.SourceBranch);
                    values.put("TranDate", txan.TranDate);
                    values.put("DocType", txan.DocType);
                    values.put("DocNo", txan.DocNo);
                    values.put("Reference", txan.Reference);
                    values.put("TxTp", txan.TxTp);
                    values.put("Details", txan.Details);
                    values.put("DrCr", txan.DrCr);
                    values.put("VATCode", txan.VATCode);
                    values.put("BaseDocType", txan.BaseDocType);
                    values.put("BaseDocNo", txan.BaseDocNo);
                    values.put("BaseDocDate", txan.BaseDocDate);
                    values.put("TermCode", txan.TermCode);
                    values.put("PaymentDue", txan.PaymentDue);
                    values.put("PaymentMethod", txan.PaymentMethod);
                    values.put("PaymentRef", txan.PaymentRef);
                    values.put("PaymentStatus", txan.PaymentStatus);
                    values.put("Previouspost", txan.Previouspost);
                    values.put("TargetdocType", txan.TargetdocType);
                    values.put("TargetDocNo", txan.TargetDocNo);
                    values.put("PaymentDate", txan.PaymentDate);
                    values.put("Notepad", txan.Notepad);
                    values.put("PaymentBank", txan.PaymentBank);
                    values.put("PostingDate", txan.PostingDate);
                    values.put("ProductionDate", txan.ProductionDate);
                    values.put("ReasonCode", txan.ReasonCode);
                    values.put("DealRangeDays", txan.DealRangeDays);
                    values.put("GLAccNo", txan.GLAccNo);
                    values.put("Gltrace", txan.Gltrace);
                    values.put("TxNo", txan.TxNo);
                    values.put("GLSubAccNo", txan.GLSubAccNo);
                    values.put("Amount", txan.Amount);
                    values.put("VATAmount", txan.VATAmount);
                    values.put("VATRate", txan.VATRate);
                    values.put("Balance", txan.Balance);
                    values.put("Discount", txan.Discount);
                    values.put("DiscVATRate", txan.DiscVATRate);
                    values.put("DiscVATAmount", txan.DiscVATAmount);
                    values.put("PaidAmount", txan.PaidAmount);

                    database.insert("DEBTxan", null,
                            values);


                } catch (Exception ex) {

                    ex.fillInStackTrace();
                    Log.e("accountDB", "createDEBTxan failed", ex);
                }

            }
            // This point is reached even if every insert failed. Only an exception thrown outside
            // the inner catch skips it. A null list is one example: endTransaction then rolls back
            // and the exception reaches the caller.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    public boolean updateDEBTxan(DEBTxan debtxan) {

        boolean result = false;

        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (debtxan != null)

            {
                /// check if the debtxan actually exists
                if (!checkDEBTxan(debtxan)) {
                    return createDEBTxan(debtxan);
                }

                ContentValues values = new ContentValues();
                values.put("OldTxan", debtxan.OldTxan);
                values.put("CO", debtxan.CO);
                values.put("BRANCH", debtxan.Branch);
                values.put("Account", debtxan.Account);
                values.put("DebtorType", debtxan.DebtorType);
                values.put("DTODate", debtxan.DTODate);
                values.put("DTOTime", debtxan.DTOTime);
                values.put("DTOUser", debtxan.DTOUser);
                values.put("DTOMacID", debtxan.DTOMacID);
                values.put("AP", debtxan.AP);
                values.put("DCurr", debtxan.DCurr);
                values.put("D030", debtxan.D030);
                values.put("D060", debtxan.D060);
                values.put("D090", debtxan.D090);
                values.put("D120", debtxan.D120);
                values.put("D150", debtxan.D150);
                values.put("D180", debtxan.D180);
                values.put("DOver", debtxan.DOver);
                values.put("SubAccount", debtxan.SubAccount);
                values.put("SourceBranch", debtxan.SourceBranch);
                values.put("TranDate", debtxan.TranDate);
                values.put("DocType", debtxan.DocType);
                values.put("DocNo", debtxan.DocNo);
                values.put("Reference", debtxan.Reference);
                values.put("TxTp", debtxan.TxTp);
                values.put("Details", debtxan.Details);
                values.put("DrCr", debtxan.DrCr);
                values.put("VATCode", debtxan.VATCode);
                values.put("BaseDocType", debtxan.BaseDocType);
                values.put("BaseDocNo", debtxan.BaseDocNo);
                values.put("BaseDocDate", debtxan.BaseDocDate);
                values.put("TermCode", debtxan.TermCode);
                values.put("PaymentDue", debtxan.PaymentDue);
                values.put("PaymentMethod", debtxan.PaymentMethod);
                values.put("PaymentRef", debtxan.PaymentRef);
                values.put("PaymentStatus", debtxan.PaymentStatus);
                values.put("Previouspost", debtxan.Previouspost);
                values.put("TargetdocType", debtxan.TargetdocType);
                values.put("TargetDocNo", debtxan.TargetDocNo);
                values.put("PaymentDate", debtxan.PaymentDate);
                values.put("Notepad", debtxan.Notepad);
                values.put("PaymentBank", debtxan.PaymentBank);
                values.put("PostingDate", debtxan.PostingDate);
                values.put("ProductionDate", debtxan.ProductionDate);
                values.put("ReasonCode", debtxan.ReasonCode);
                values.put("DealRangeDays", debtxan.DealRangeDays);
                values.put("GLAccNo", debtxan.GLAccNo);
                values.put("Gltrace", debtxan.Gltrace);
                values.put("TxNo", debtxan.TxNo);
                values.put("GLSubAccNo", debtxan.GLSubAccNo);
                values.put("Amount", debtxan.Amount);
                values.put("VATAmount", debtxan.VATAmount);
                values.put("VATRate", debtxan.VATRate);
                values.put("Balance", debtxan.Balance);
                values.put("Discount", debtxan.Discount);
                values.put("DiscVATRate", debtxan.DiscVATRate);
                values.put("DiscVATAmount", debtxan.DiscVATAmount);
                values.put("PaidAmount", debtxan.PaidAmount);
                int Affected = 0;

                // Key columns are also in values, so they are rewritten with the same values that
                // matched.
                Affected = database.update("DEBTxan", values,
                        "CO='" + Utils.escapeSql(debtxan.CO) + "' AND Account='" + Utils.escapeSql(debtxan.Account) + "'  AND TxTp='" + Utils.escapeSql(debtxan.TxTp) + "' AND DocNo='" + Utils.escapeSql(debtxan.DocNo) + "' AND DrCr='" + Utils.escapeSql(debtxan.DrCr) + "' AND TxNo='" + Utils.escapeSql(debtxan.TxNo) + "'  AND Reference='" + Utils.escapeSql(debtxan.Reference) + "' AND AP='" + Utils.escapeSql(debtxan.AP) + "' ", null);

                // True when at least one row changed. This can be more than one row, since the
                // filter has no BRANCH.
                if (Affected > 0) {
                    result = true;
                } else {
                    result = false;
                }


            }
        } catch (Exception ex) {

            ex.fillInStackTrace();
            Log.e("accountDB", "updateDEBTxan failed", ex);


        }

        return result;
    }

    /**
     * This maps the cursor's current row, so the caller must position the cursor first. If reading
     * fails partway, the object is returned with only the fields read up to that point.
     */
    private DEBTxan cursorToDEBTxan(Cursor cursor) {
        DEBTxan debtxan = new DEBTxan();
        try

        {
            debtxan.recID = Utils.getCursorINT(cursor, "RECID");
            debtxan.CO = Utils.getCursorString(cursor, "CO");
            debtxan.Branch = Utils.getCursorString(cursor, "BRANCH");
            debtxan.Account = Utils.getCursorString(cursor, "Account");
            debtxan.DebtorType = Utils.getCursorString(cursor, "DebtorType");
            debtxan.DTODate = Utils.getCursorString(cursor, "DTODate");
            debtxan.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            debtxan.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            debtxan.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            // AP and TxNo are read as integers, but the key filters compare them as quoted text.
            debtxan.AP = Utils.getCursorINT(cursor, "AP");
            debtxan.DCurr = Utils.getCursorDouble(cursor, "DCurr");
            debtxan.DOver = Utils.getCursorDouble(cursor, "DOver");
            debtxan.D030 = Utils.getCursorDouble(cursor, "D030");
            debtxan.D060 = Utils.getCursorDouble(cursor, "D060");
            debtxan.D090 = Utils.getCursorDouble(cursor, "D090");
            debtxan.D120 = Utils.getCursorDouble(cursor, "D120");
            debtxan.D150 = Utils.getCursorDouble(cursor, "D150");
            debtxan.D180 = Utils.getCursorDouble(cursor, "D180");
            debtxan.SubAccount = Utils.getCursorString(cursor, "SubAccount");
            debtxan.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            debtxan.TranDate = Utils.getCursorString(cursor, "TranDate");
            debtxan.DocType = Utils.getCursorString(cursor, "DocType");
            debtxan.DocNo = Utils.getCursorString(cursor, "DocNo");
            debtxan.Reference = Utils.getCursorString(cursor, "Reference");
            debtxan.TxTp = Utils.getCursorString(cursor, "TxTp");
            debtxan.Details = Utils.getCursorString(cursor, "Details");
            debtxan.DrCr = Utils.getCursorString(cursor, "DrCr");
            debtxan.VATCode = Utils.getCursorString(cursor, "VATCode");
            debtxan.BaseDocType = Utils.getCursorString(cursor, "BaseDocType");
            debtxan.BaseDocNo = Utils.getCursorString(cursor, "BaseDocNo");
            debtxan.BaseDocDate = Utils.getCursorString(cursor, "BaseDocDate");
            debtxan.TermCode = Utils.getCursorString(cursor, "TermCode");
            debtxan.PaymentDue = Utils.getCursorString(cursor, "PaymentDue");
            debtxan.PaymentMethod = Utils.getCursorString(cursor, "PaymentMethod");
            debtxan.PaymentRef = Utils.getCursorString(cursor, "PaymentRef");
            debtxan.PaymentStatus = Utils.getCursorString(cursor, "PaymentStatus");
            debtxan.Previouspost = Utils.getCursorString(cursor, "Previouspost");
            debtxan.TargetdocType = Utils.getCursorString(cursor, "TargetdocType");
            debtxan.TargetDocNo = Utils.getCursorString(cursor, "TargetDocNo");
            debtxan.PaymentDate = Utils.getCursorString(cursor, "PaymentDate");
            debtxan.Notepad = Utils.getCursorString(cursor, "Notepad");
            debtxan.PaymentBank = Utils.getCursorString(cursor, "PaymentBank");
            debtxan.PostingDate = Utils.getCursorString(cursor, "PostingDate");
            debtxan.ProductionDate = Utils.getCursorString(cursor, "ProductionDate");
            debtxan.ReasonCode = Utils.getCursorString(cursor, "ReasonCode");
            debtxan.DealRangeDays = Utils.getCursorINT(cursor, "DealRangeDays");
            debtxan.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
            debtxan.Gltrace = Utils.getCursorINT(cursor, "Gltrace");
            debtxan.TxNo = Utils.getCursorINT(cursor, "TxNo");
            debtxan.GLSubAccNo = Utils.getCursorINT(cursor, "GLSubAccNo");
            debtxan.Amount = Utils.getCursorDouble(cursor, "Amount");
            debtxan.VATAmount = Utils.getCursorDouble(cursor, "VATAmount");
            debtxan.VATRate = Utils.getCursorDouble(cursor, "VATRate");
            debtxan.Balance = Utils.getCursorDouble(cursor, "Balance");
            debtxan.Discount = Utils.getCursorDouble(cursor, "Discount");
            debtxan.DiscVATRate = Utils.getCursorDouble(cursor, "DiscVATRate");
            debtxan.DiscVATAmount = Utils.getCursorDouble(cursor, "DiscVATAmount");
            debtxan.PaidAmount = Utils.getCursorDouble(cursor, "PaidAmount");
            // OldTxan is the flag the old-transaction deletes test against 'Y'.
            debtxan.OldTxan = Utils.getCursorString(cursor, "OldTxan");


        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBTxan failed", ex);

        }
        return debtxan;
    }

    /**
     * Queries and rewrites rows of the DEBTxan table. The public paging fields describe only the most
     * recent search, so callers read them right after that call.
     */

    //--- Search Debtor Transactions
    public List<DEBTxan> searchDEBTxans(boolean OLD,String co, String accountNo,String[]fltTxType,String fltSearch,int APMin, int APMax, int pageNum, int pageSize)
    {
        List<DEBTxan> lst_of_entries = new ArrayList<>();
        try {
//-- open database if its not open
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            TOTAL_PAGES = 0;
            PAGE_NUM = pageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder vTList = new StringBuilder();
            for (String s : fltTxType) {
                // StringBuilder.isEmpty is used only from SDK 35. Older devices test the built
                // string instead. Both produce the same comma-separated list of Utils.QuotedStr
                // values.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!vTList.isEmpty())
                        vTList.append(",");
                } else {
                    if(!vTList.toString().isEmpty())
                        vTList.append(",");
                }
                vTList.append(Utils.QuotedStr(s));
            }
            StringBuilder sqlFrom= new StringBuilder();
            sqlFrom.append(" FROM DEBTxan T0  ");


//--- Search Text
            StringBuilder sqlSearchText= new StringBuilder();
            sqlSearchText.append(" WHERE  T0.CO=");
            sqlSearchText.append(Utils.QuotedStr(co));
            sqlSearchText.append("  ");


            // Rows flagged OldTxan 'Y' are left out unless OLD is true.
            if(!OLD)
                sqlSearchText.append(" AND  T0.OldTxan<>'Y' ");

            sqlSearchText.append(" AND  T0.Account=");
            sqlSearchText.append(Utils.QuotedStr(accountNo));
            sqlSearchText.append("  ");

            // An empty type array adds no type filter, so every type matches.
            if(!vTList.toString().isEmpty()) {
                sqlSearchText.append(" AND T0.TxTp IN (");
                sqlSearchText.append(vTList);
                sqlSearchText.append(") ");
            }


            // A bound of zero or less means no lower limit on AP.
            if(APMin>0) {
                sqlSearchText.append(" AND  T0.AP>=");
                sqlSearchText.append(Utils.QuotedStr(APMin));
                sqlSearchText.append("  ");
            }

            // A bound of zero or less means no upper limit on AP.
            if(APMax>0) {
                sqlSearchText.append(" AND  T0.AP<=");
                sqlSearchText.append(Utils.QuotedStr(APMax));
                sqlSearchText.append("  ");
            }


            if(!fltSearch.isEmpty()) {
                sqlSearchText.append(Utils.buildFuzzyKeywordBlock(fltSearch, "T0.DocNo", "T0.Reference","T0.Details"));
            }
//--- Order And Limits
            StringBuilder sqlOrderLimits= new StringBuilder();
            sqlOrderLimits.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");
//-------------------------------------------------------------------------------------------
            String vSQL;
//--Total Records
            if (pageSize > 0) {
                // The count reuses the same FROM and WHERE without ORDER BY or LIMIT, so
                // TOTAL_RECORDS covers every page.
                vSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                        + sqlFrom
                        + sqlSearchText;
                try (Cursor cursor = database.rawQuery(vSQL, null)) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast())
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                }
                // Pages round up. For example, 45 records at 20 per page gives 3 pages.
                TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS / (double) pageSize);
                // Page 3 at 20 per page starts at row 40. A pageNum of zero or less falls back to
                // page 1 at offset 0.
                PAGE_POS = (PAGE_NUM - 1) * pageSize;
                if(PAGE_POS<0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
//--------
//-- selection SQL
            sqlOrderLimits.append(pageSize > 0? " LIMIT " +((PAGE_NUM - 1) * pageSize) +  "," + pageSize : "");
            // The LIMIT added above uses PAGE_NUM after that fallback, so page 0 still reads the
            // first page. With pageSize 0 or less all matching rows are returned and the paging
            // totals stay 0.
            String vSS = " SELECT T0.* "
                    + sqlFrom
                    + sqlSearchText
                    +sqlOrderLimits;

            if(this.database!=null) {
                try (Cursor cursor = database.rawQuery(vSS, null)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        DEBTxan lSTK = cursorToDEBTxan(cursor);
                        lst_of_entries.add(lSTK);
                        cursor.moveToNext();
                    }
                }
            }
        }catch(Exception e)
        {
            // On any error the rows gathered so far are returned, possibly none. The paging fields
            // may be left at their reset values.
            Log.e("SQL LITE ER","[searchDEBTxans]::" +  String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        }
        return lst_of_entries;
    }
//-------------------------------------------------------------------------------------------
public List<DEBTxan> searchDEBTxans_DOC(String co, String account,String[]txTypes, String docNo,String keyword,int APMin, int APMax, int pageNum, int pageSize)
{
    // Same paging and filters as searchDEBTxans, except there is no OldTxan filter and DocNo must
    // match exactly.
    List<DEBTxan> list = new ArrayList<>();
    try
    {
//-- open database if its not open
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        TOTAL_PAGES=0;
        PAGE_NUM=pageNum;
        PAGE_POS=0;
        TOTAL_RECORDS=0;
        StringBuilder vTList= new StringBuilder();
        for (String s : txTypes) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                if (!vTList.isEmpty())
                    vTList.append(",");
            } else {
                if(!vTList.toString().isEmpty())
                    vTList.append(",");
            }
            vTList.append(Utils.QuotedStr(s));
        }
        StringBuilder sqlFrom= new StringBuilder();
        sqlFrom.append(" FROM DEBTxan T0  ");
//--- Search Text
        StringBuilder sqlSearchText= new StringBuilder();
        sqlSearchText.append(" WHERE  T0.CO=");
        sqlSearchText.append(Utils.QuotedStr(co));
        sqlSearchText.append("  ");
        sqlSearchText.append(" AND  T0.Account=");
        sqlSearchText.append(Utils.QuotedStr(account));
        sqlSearchText.append("  ");
        if(!vTList.toString().isEmpty()) {
            sqlSearchText.append(" AND T0.TxTp IN (");
            sqlSearchText.append(vTList);
            sqlSearchText.append(") ");
        }
        // Exact match, so only entries carrying this document number are returned.
        sqlSearchText.append(" AND  T0.DocNo=");
        sqlSearchText.append(Utils.QuotedStr(docNo));
        sqlSearchText.append("  ");
        if(APMin>0) {
            sqlSearchText.append(" AND  T0.AP>=");
            sqlSearchText.append(Utils.QuotedStr(APMin));
            sqlSearchText.append("  ");
        }
        if(APMax>0) {
            sqlSearchText.append(" AND  T0.AP<=");
            sqlSearchText.append(Utils.QuotedStr(APMax));
            sqlSearchText.append("  ");
        }
        if(!keyword.isEmpty())
            sqlSearchText.append(Utils.buildFuzzyKeywordBlock(keyword,"T0.DocNo", "T0.Reference","T0.Details"));
//--- Order And Limits
        StringBuilder sqlOrderLimits= new StringBuilder();
        sqlOrderLimits.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");
//-------------------------------------------------------------------------------------------
//--Total Records
        if (pageSize > 0) {
            String vSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                    + sqlFrom
                    + sqlSearchText;
            try (Cursor cursor = database.rawQuery(vSQL, null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                    TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
            }
            TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS / (double) pageSize);
            PAGE_POS = (PAGE_NUM - 1) * pageSize;
            if (PAGE_POS < 0) {
                PAGE_NUM = 1;
                PAGE_POS = 0;
            }
        }
//--------
//-- selection SQL
        sqlOrderLimits.append(pageSize > 0? " LIMIT " +((PAGE_NUM - 1) * pageSize) +  "," + pageSize : "");
        String vSS = " SELECT T0.* "
                + sqlFrom
                + sqlSearchText
                +sqlOrderLimits;
        try (Cursor cursor = database.rawQuery(vSS, null)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                DEBTxan burs = cursorToDEBTxan(cursor);
                list.add(burs);
                cursor.moveToNext();
            }
        }
    } catch (Exception e) {
        Log.e("SQL LITE ER", "[searchDEBTxans_DOC]::" + String.valueOf(e.getMessage()));
        e.fillInStackTrace();
    }
    return list;
}
//-------------------------------------------------------------------------------------------
    public void sumDEBTxans(String co,String branch,int days) {
        // Rebuilds the transactions of one company and branch. Rows on or after the cutoff are
        // kept, and older non-CASH rows collapse into one credit and one debit row per account.
        List<DEBTxan> list = new ArrayList<>();
        try {
//-- open database if its not open
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Rows dated before this cutoff are summarised. For example, days 90 keeps the last 90
            // days as they are. The cutoff is compared as formatted text, so stored TranDate
            // values must use GENESIS.dateFormat and sort in date order as strings.
            Date OLD_DATE=Utils.IncrementDay(new Date(),days*-1);
//-----------
//DEBTxan recent transactions kept as they are
            StringBuilder vSQL = new StringBuilder();
            // The UNION ALL pairs columns by position, so all three selects must list the same
            // columns in the same order. Recent rows are tagged with an empty LINE.
            vSQL.append("  SELECT '' AS [LINE],'N' AS [OldTxan],T0.[RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[AP],T0.[DOCTYPE],T0.[DOCNO],T0.[REFERENCE],T0.[TXTP],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATRATE],T0.[VATCODE],T0.[BALANCE],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[PAYMENTDATE],T0.[NOTEPAD],T0.[PAYMENTBANK],T0.[GLACCNO],T0.[POSTINGDATE],T0.[PRODUCTIONDATE],T0.[REASONCODE],T0.[DEALRANGEDAYS],T0.[GLSUBACCNO] ");
            vSQL.append(" FROM [DEBTxan] T0  ");
            vSQL.append(" WHERE T0.[ACCOUNT]<>'CASH' AND T0.[TranDate]>=").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" ");
            vSQL.append(" AND T0.[CO]=").append(Utils.QuotedStr(co)).append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(branch)).append(" ");
            vSQL.append(" ");
            vSQL.append(" UNION ALL ");
  //DEBTxan old Credits summed per account
                vSQL.append(" SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" AS [TRANDATE],MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],CASE WHEN SUM(T0.[AMOUNT])<>0 THEN SUM(T0.[VATAMOUNT])/NULLIF(SUM(T0.[AMOUNT]),0)*100 ELSE MAX(T0.[VATRATE]) END AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE],'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ");
                vSQL.append(" FROM [DEBTxan] T0  ");
                // Summary rows carry the cutoff as TRANDATE. On a later run with a later cutoff
                // they fall into this older group again and are summed with that run's rows.
                vSQL.append(" WHERE T0.[DRCR]='C' AND T0.[ACCOUNT]<>'CASH'  AND T0.[TranDate]<").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" ");
                vSQL.append(" AND T0.[CO]=").append(Utils.QuotedStr(co)).append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(branch)).append(" ");
                // This produces one summary row per CO, BRANCH, ACCOUNT and DEBTORTYPE, and RECID
                // is 0 on every one.
                vSQL.append(" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ");

        vSQL.append(" ");
        vSQL.append(" UNION ALL ");

        //DEBTxan old Debits summed per account
            vSQL.append(" SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" AS [TRANDATE],MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],CASE WHEN SUM(T0.[AMOUNT])<>0 THEN SUM(T0.[VATAMOUNT])/NULLIF(SUM(T0.[AMOUNT]),0)*100 ELSE MAX(T0.[VATRATE]) END AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE],'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ");
            vSQL.append(" FROM [DEBTxan] T0  ");
            vSQL.append(" WHERE T0.[DRCR]='D' AND T0.[ACCOUNT]<>'CASH' AND T0.[TranDate]<").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" ");
            vSQL.append(" AND T0.[CO]=").append(Utils.QuotedStr(co)).append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(branch)).append(" ");
            vSQL.append(" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ");
            vSQL.append("  ");
//---------------------------------------------------------------------------------------
            try (Cursor cursor = database.rawQuery(vSQL.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String LINE=Utils.getCursorString(cursor,"LINE");
                    DEBTxan lTXN = cursorToDEBTxan(cursor);
                    // OldTxan comes from LINE rather than the stored column. An empty LINE (a
                    // recent row) gives 'N', and CREDIT or DEBIT gives 'Y'. Summary rows are
                    // therefore hidden from searchDEBTxans unless OLD is true.
                    lTXN.OldTxan=LINE.isEmpty()?"N":"Y";
                    list.add(lTXN);
                    cursor.moveToNext();
                }
            }
            // replace the company/branch transactions with the summarised set
            if (!list.isEmpty()) {
                deleteDEBTxan(co, branch);
                createDEBTxan(list);
            }
        } catch (Throwable e) {
            Log.e("SQL LITE ER", "[sumSTKTxan]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        }
    }

    public void sumDEBTxans(String CO, String Branch, String Account, int days) {
        List<DEBTxan> oldDebtXans = new ArrayList<>();
        try {
            // The connection is reopened when it is missing, closed or locked by this thread.
            // Every method in this class starts with the same check.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Transactions from the cut-off date onwards are kept as they are; older ones are
            // summed into one credit and one debit line per account.
            Date formatteddate = Utils.IncrementDay(new Date(), (days * -1));
            String qry = "  SELECT '' AS [LINE],'N' AS [OldTxan],T0.[RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE]," +
                    "T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[AP],T0." +
                    "[DOCTYPE],T0.[DOCNO],T0.[REFERENCE],T0.[TXTP],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0." +
                    "[VATAMOUNT],T0.[VATRATE],T0.[VATCODE],T0.[BALANCE],T0.[DCURR],T0.[D030],T0.[D060],T0.[" +
                    "D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER]," +
                    "T0.[DTOMACID],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[DISCOUNT],T0.[DISCV" +
                    "ATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMEN" +
                    "TREF],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCT" +
                    "YPE],T0.[TARGETDOCNO],T0.[PAYMENTDATE],T0.[NOTEPAD],T0.[PAYMENTBANK],T0.[GLACCNO],T0.[" +
                    "POSTINGDATE],T0.[PRODUCTIONDATE],T0.[REASONCODE],T0.[DEALRANGEDAYS],T0.[GLSUBACCNO]  FR" +
                    "OM [DEBTxan] T0   WHERE T0.[ACCOUNT]<>'CASH' AND T0.[TranDate]>=" + Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate));
            qry += " ";

            qry += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(Branch) + "  AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account) + " ";

            qry += " ";

            qry += " UNION ALL ";
            // Summary rows take the cut-off date as TRANDATE, so a later run with a later cut-off
            // folds them into that run's totals along with the other older rows. RECID is 0 and
            // the document fields are blank because a summary row stands for many documents.
            qry += " SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT]," +
                    "'' AS [SOURCEBRANCH],'' AS [TXNO],"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate))+" AS [TRANDATE]," +
                    "MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT]," +
                    "CASE WHEN SUM(T0.[AMOUNT])<>0 THEN SUM(T0.[VATAMOUNT])/NULLIF(SUM(T0.[AMOUNT]),0)*100 ELSE MAX(T0.[VATRATE]) END AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],"+
                    "SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150]," +
                    "SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE]," +
                    "'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD]," +
                    "'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE]," +
                    "'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ";
            qry += " FROM [DEBTxan] T0  ";

            // Only credits before the cut-off go into this line. The DEBIT branch below does the
            // same for 'D', so the two sides are never netted together.
            qry += " WHERE T0.[DRCR]='C' AND T0.[ACCOUNT]<>'CASH'  AND T0.[TranDate]<" + Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate)) + " ";
            qry += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(Branch) + "   AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account)+ " ";
            // DEBTORTYPE is in the grouping, so an account whose older rows have more than one
            // debtor type gets one credit line per type.
            qry += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ";


            qry += " ";

            qry += " UNION ALL ";
            qry += " SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT]," +
                    "'' AS [SOURCEBRANCH],'' AS [TXNO],"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate))+" AS [TRANDATE]," +
                    "MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT]," +
                    "CASE WHEN SUM(T0.[AMOUNT])<>0 THEN SUM(T0.[VATAMOUNT])/NULLIF(SUM(T0.[AMOUNT]),0)*100 ELSE MAX(T0.[VATRATE]) END AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],"+
                    "SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150]," +
                    "SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE]," +
                    "'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD]," +
                    "'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE]," +
                    "'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ";
            qry += " FROM [DEBTxan] T0  ";

            qry += " WHERE T0.[DRCR]='D' AND T0.[ACCOUNT]<>'CASH' AND T0.[TranDate]<"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate)) + " ";
            qry += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(Branch) + "   AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account)+ " ";
            qry += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ";


            qry += "  ";
            try (Cursor cursor = database.rawQuery(qry, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String OldTxan =Utils.getCursorString(cursor, "LINE");
                    DEBTxan oldTxan = cursorToDEBTxan(cursor);
                    // The LINE column is empty only for rows kept from the cut-off date onwards;
                    // the CREDIT and DEBIT summary rows carry a label, so they are the ones
                    // flagged OldTxan 'Y'.
                    oldTxan.OldTxan = OldTxan.isEmpty() ? "N" : "Y";
                    oldDebtXans.add(oldTxan);
                    cursor.moveToNext();
                }
            }

            // The table is rewritten only when the query returned at least one row, so an account
            // with no transactions leaves the stored rows untouched.
            if(!oldDebtXans.isEmpty()) {
                this.deleteDEBTxan(CO, Branch);
                this.createDEBTxan(oldDebtXans);
            }

        } catch (Throwable e) {
            Log.e("SQL LITE ER", "[sumSTKTxan]::" + e.getMessage());
            e.fillInStackTrace();

        }
    }
/**
 * Deletes every row in CRDTxan, whatever the company, branch or account.
 */
public void deleteCRDTxan() {
    try{
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        database.delete("CRDTxan", null, null);
    }catch(Exception e) {
        e.fillInStackTrace();
        android.util.Log.e("accountDB", "deleteCRDTxan failed", e);
    }
}
public void deleteCRDTxan(int RecID) {
    try{
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        database.delete("CRDTxan", "RECID='" + RecID + "'", null);
    }catch(Exception e) {
        e.fillInStackTrace();
        android.util.Log.e("accountDB", "deleteCRDTxan failed", e);
    }
}

    /**
     * Clears summary rows (OldTxan 'Y') and any row dated before the cut-off for one company and
     * branch. This leaves room to insert fresh summaries without counting the old ones twice.
     */
    public void deleteCRDTxan_OldTXAN(String CO, String Branch, Date formatteddate) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDTxan", "CO=? AND BRANCH=? AND (OldTxan='Y' OR TranDate<"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate))+") ", new String[]{CO, Branch});
        }catch(Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "deleteCRDTxan_OldTXAN failed", e);
        }
    }

    /**
     * Removes every CRDTxan row for the company and branch, old or recent.
     */
    public void deleteCRDTxan(String CO, String Branch) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDTxan", "CO=? AND BRANCH=? ", new String[]{CO, Branch});
        }catch(Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "deleteCRDTxan failed", e);
        }
    }

    public void deleteCRDTxan(String CO, String Branch, String account) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDTxan", "CO=? AND BRANCH=? AND Account=?  ", new String[]{CO, Branch, account});
        }catch(Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "deleteCRDTxan failed", e);
        }
    }
    /**
     * This does the same as the company/branch version but only for one account. The values are
     * escaped into the SQL text here instead of being passed as bound arguments.
     */
    public void deleteCRDTxan_OldTXAN(String CO, String Branch, String account, Date formatteddate) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDTxan", "CO='" + Utils.escapeSql(CO) +"'"+" AND BRANCH='"+Utils.escapeSql(Branch)+"'  AND Account='" + Utils.escapeSql(account) + "' AND (OldTxan='Y' OR TranDate<"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate))+")", null);
        }catch(Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "deleteCRDTxan_OldTXAN failed", e);
        }
    }

    /**
     * This is a duplicate check: it returns true if any row matches company, account, type,
     * document, GRV number, side, transaction number, reference and AP. Branch is not part of the
     * match.
     */
    public boolean checkCRDTxan(CRDTxan CRDTxan) {
        boolean result = false;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A null transaction gives false, the same as "not found". A query error also leaves
            // the result false, so a failed check cannot be told apart from no match.
            if(CRDTxan==null) return false;
            Cursor cursor = database.query("CRDTxan",new String[] { "RECID" },"CO=" + Utils.QuotedStr(CRDTxan.CO) +" AND Account="+ Utils.QuotedStr(CRDTxan.Account)
                    +" "
                    +" AND TxTp="+ Utils.QuotedStr(CRDTxan.TxTp)
                    +" AND DocNo="+ Utils.QuotedStr(CRDTxan.DocNo)
                    +" "
                    +" AND GRVNO="+ Utils.QuotedStr(CRDTxan.GRVNO)
                    +" AND DrCr="+ Utils.QuotedStr(CRDTxan.DrCr)
                    +" AND TxNo="+ Utils.QuotedStr(CRDTxan.TxNo)
                    +" "
                    +" AND Reference="+ Utils.QuotedStr(CRDTxan.Reference)
                    +" AND AP="+ Utils.QuotedStr(CRDTxan.AP)+" "
                    ,null, null, null, null);
            try (cursor) {
                result = cursor.moveToFirst();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "checkCRDTxan failed", e);
        }
        return  result;
    }

    /**
     * Returns true when the transaction number already exists for this company, branch and
     * account. Errors are reported as false.
     */
    public boolean checkCRDTxan_TXno(String CO, String Branch, String Account,String TxNO) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}
            Cursor cursor = database.query("CRDTxan",new String[] { "RECID" },"CO=" + Utils.QuotedStr(CO) +" AND Branch=" + Utils.QuotedStr(Branch) +" AND Account="+ Utils.QuotedStr(Account)
                    +"  AND TxNo="+ Utils.QuotedStr(TxNO)
                    +"   "
                    ,null, null, null, null);
            try (cursor) {
                result = cursor.moveToFirst();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "checkCRDTxan_TXno failed", e);
        }
        return  result;
    }

    /**
     * Inserts one creditor transaction and returns true only for a positive row id.
     * SQLiteDatabase.insert returns -1 on failure, and exceptions also yield false. No duplicate
     * check is done here; checkCRDTxan is separate.
     */
    public boolean createCRDTxan(CRDTxan CRDTxan) {
        boolean isUpdated = false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if(CRDTxan==null) return false;
            ContentValues initialValues = new ContentValues();

            // OldTxan is stored as given, so rows marked 'Y' here are later removed by
            // deleteCRDTxan_OldTXAN.
            initialValues.put("OldTxan",CRDTxan.OldTxan);
            initialValues.put("CO" ,CRDTxan.CO);
            initialValues.put("BRANCH" ,CRDTxan.Branch);
            initialValues.put("Account" ,CRDTxan.Account);
            initialValues.put("RebateCode" ,CRDTxan.RebateCode);
            initialValues.put("DTODate" ,CRDTxan.DTODate);
            initialValues.put("DTOTime" ,CRDTxan.DTOTime);
            initialValues.put("DTOUser" ,CRDTxan.DTOUser);
            initialValues.put("DTOMacID" ,CRDTxan.DTOMacID);
            initialValues.put("AP", CRDTxan.AP);
            initialValues.put("DCurr" ,CRDTxan.DCurr);
            initialValues.put("D030" ,CRDTxan.D030);
            initialValues.put("D060" ,CRDTxan.D060);
            initialValues.put("D090" ,CRDTxan.D090);
            initialValues.put("D120" ,CRDTxan.D120);
            initialValues.put("D150" ,CRDTxan.D150);
            initialValues.put("D180" ,CRDTxan.D180);
            initialValues.put("DOver" ,CRDTxan.DOver);
            initialValues.put("SubAccount" ,CRDTxan.SubAccount);
            initialValues.put("SourceBranch" ,CRDTxan.SourceBranch);
            initialValues.put("TranDate" ,CRDTxan.TranDate);
            initialValues.put("DocType" ,CRDTxan.DocType);
            initialValues.put("DocNo" ,CRDTxan.DocNo);
            initialValues.put("Reference" ,CRDTxan.Reference);
            initialValues.put("TxTp" ,CRDTxan.TxTp);
            initialValues.put("Details" ,CRDTxan.Details);
            initialValues.put("DrCr" ,CRDTxan.DrCr);

            initialValues.put("VATCode" ,CRDTxan.VATCode);
            initialValues.put("BaseDocType" ,CRDTxan.BaseDocType);
            initialValues.put("BaseDocNo" ,CRDTxan.BaseDocNo);
            initialValues.put("BaseDocDate" ,CRDTxan.BaseDocDate);

            initialValues.put("TermCode" ,CRDTxan.TermCode);
            initialValues.put("PaymentDue" ,CRDTxan.PaymentDue);
            initialValues.put("PaymentMethod" ,CRDTxan.PaymentMethod);
            initialValues.put("PaymentRef" ,CRDTxan.PaymentRef);

            initialValues.put("PaymentStatus" ,CRDTxan.PaymentStatus);
            initialValues.put("Previouspost" ,CRDTxan.Previouspost);
            initialValues.put("TargetdocType" ,CRDTxan.TargetdocType);
            initialValues.put("TargetDocNo" ,CRDTxan.TargetDocNo);
            initialValues.put("PaymentDate" ,CRDTxan.PaymentDate);
            initialValues.put("Notepad" ,CRDTxan.Notepad);
            initialValues.put("PaymentBank" ,CRDTxan.PaymentBank);
            initialValues.put("PostingDate" ,CRDTxan.PostingDate);
            initialValues.put("ProductionDate" ,CRDTxan.ProductionDate);
            initialValues.put("ReasonCode" ,CRDTxan.ReasonCode);
            initialValues.put("AllocNo" ,CRDTxan.AllocNo);
            initialValues.put("RebateNo" ,CRDTxan.RebateNo);
            initialValues.put("Gltrace" ,CRDTxan.Gltrace);

            initialValues.put("TxNo",CRDTxan.TxNo);
            initialValues.put("RebatePerc",CRDTxan.RebatePerc);
            initialValues.put("Amount",CRDTxan.Amount);
            initialValues.put("VATAmount",CRDTxan.VATAmount);
            initialValues.put("VATRate",CRDTxan.VATRate);
            initialValues.put("Balance",CRDTxan.Balance);
            initialValues.put("Discount",CRDTxan.Discount);
            initialValues.put("DiscVATRate",CRDTxan.DiscVATRate);
            initialValues.put("DiscVATAmount",CRDTxan.DiscVATAmount);
            initialValues.put("PAIDAMOUNT",CRDTxan.PAIDAMOUNT);

            initialValues.put("GRVDATE",CRDTxan.GRVDATE);
            initialValues.put("GRVNO",CRDTxan.GRVNO);

            // RECID is not set in the values, so its value comes from the table itself.
            long result = database.insert("CRDTxan", null, initialValues);
            isUpdated = result > 0;
        } catch (Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "createCRDTxan failed", e);
            isUpdated = false;
        }
        return isUpdated;
    }

    //===========================================================
    // Instance
    //-----------------------------------------------------------

    public void createCRDTxan (List<CRDTxan> itemlist) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        database.beginTransaction();
        try {
            for(CRDTxan item: itemlist) {
                try {
                    ContentValues values = new ContentValues();

                    values.put("OldTxan", item.OldTxan);
                    values.put("CO", item.CO);
                    values.put("BRANCH", item.Branch);
                    values.put("Account", item.Account);
                    values.put("RebateCode", item.RebateCode);
                    values.put("DTODate", item.DTODate);
                    values.put("DTOTime", item.DTOTime);
                    values.put("DTOUser", item.DTOUser);
                    values.put("DTOMacID", item.DTOMacID);
                    values.put("AP", item.AP);
                    values.put("DCurr", item.DCurr);
                    values.put("D030", item.D030);
                    values.put("D060", item.D060);
                    values.put("D090", item.D090);
                    values.put("D120", item.D120);
                    values.put("D150", item.D150);
                    values.put("D180", item.D180);
                    values.put("DOver", item.DOver);
                    values.put("SubAccount", item.SubAccount);
                    values.put("SourceBranch", item.SourceBranch);
                    values.put("TranDate", item.TranDate);
                    values.put("DocType", item.DocType);
                    values.put("DocNo", item.DocNo);
                    values.put("Reference", item.Reference);
                    values.put("TxTp", item.TxTp);
                    values.put("Details", item.Details);
                    values.put("DrCr", item.DrCr);
                    values.put("VATCode", item.VATCode);
                    values.put("BaseDocType", item.BaseDocType);
                    values.put("BaseDocNo", item.BaseDocNo);
                    values.put("BaseDocDate", item.BaseDocDate);
                    values.put("TermCode", item.TermCode);
                    values.put("PaymentDue", item.PaymentDue);
                    values.put("PaymentMethod", item.PaymentMethod);
                    values.put("PaymentRef", item.PaymentRef);
                    values.put("PaymentStatus", item.PaymentStatus);
                    values.put("Previouspost", item.Previouspost);
                    values.put("TargetdocType", item.TargetdocType);
                    values.put("TargetDocNo", item.TargetDocNo);
                    values.put("PaymentDate", item.PaymentDate);
                    values.put("Notepad", item.Notepad);
                    values.put("PaymentBank", item.PaymentBank);
                    values.put("PostingDate", item.PostingDate);
                    values.put("ProductionDate", item.ProductionDate);
                    values.put("ReasonCode", item.ReasonCode);
                    values.put("AllocNo", item.AllocNo);
                    values.put("RebateNo", item.RebateNo);
                    values.put("Gltrace", item.Gltrace);
                    values.put("TxNo", item.TxNo);
                    values.put("RebatePerc", item.RebatePerc);
                    values.put("Amount", item.Amount);
                    values.put("VATAmount", item.VATAmount);
                    values.put("VATRate", item.VATRate);
                    values.put("Balance", item.Balance);
                    values.put("Discount", item.Discount);
                    values.put("DiscVATRate", item.DiscVATRate);
                    values.put("DiscVATAmount", item.DiscVATAmount);
                    values.put("PAIDAMOUNT", item.PAIDAMOUNT);
                    values.put("GRVDATE", item.GRVDATE);
                    values.put("GRVNO", item.GRVNO);

                    database.insert("CRDTxan", null, values);

                } catch (Exception err) {

                    err.fillInStackTrace();
                    Log.e("accountDB", "createCRDTxan failed", err);
                }
            }

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }
    public boolean updateCRDTxan(CRDTxan item)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }


            if (item == null)
                return false;

            if(!checkCRDTxan(item))
            {
                return createCRDTxan(item);
            }

            ContentValues values = new ContentValues();
            values.put("OldTxan", item.OldTxan);

            values.put("CO", item.CO);

            values.put("BRANCH", item.Branch);

            values.put("Account", item.Account);

            values.put("RebateCode", item.RebateCode);

            values.put("DTODate", item.DTODate);

            values.put("DTOTime", item.DTOTime);

            values.put("DTOUser", item.DTOUser);

            values.put("DTOMacID", item.DTOMacID);

            values.put("AP", item.AP);

            values.put("DCurr", item.DCurr);

            values.put("D030", item.D030);

            values.put("D060", item.D060);

            values.put("D090", item.D090);

            values.put("D120", item.D120);

            values.put("D150", item.D150);

            values.put("D180", item.D180);

            values.put("DOver", item.DOver);

            values.put("SubAccount", item.SubAccount);

            values.put("SourceBranch", item.SourceBranch);

            values.put("TranDate", item.TranDate);

            values.put("DocType", item.DocType);

            values.put("DocNo", item.DocNo);

            values.put("Reference", item.Reference);

            values.put("TxTp", item.TxTp);

            values.put("Details", item.Details);

            values.put("DrCr", item.DrCr);

            values.put("VATCode", item.VATCode);

            values.put("BaseDocType", item.BaseDocType);

            values.put("BaseDocNo", item.BaseDocNo);

            values.put("BaseDocDate", item.BaseDocDate);

            values.put("TermCode", item.TermCode);

            values.put("PaymentDue", item.PaymentDue);

            values.put("PaymentMethod", item.PaymentMethod);

            values.put("PaymentRef", item.PaymentRef);

            values.put("PaymentStatus", item.PaymentStatus);

            values.put("Previouspost", item.Previouspost);

            values.put("TargetdocType", item.TargetdocType);

            values.put("TargetDocNo", item.TargetDocNo);

            values.put("PaymentDate", item.PaymentDate);

            values.put("Notepad", item.Notepad);

            values.put("PaymentBank", item.PaymentBank);

            values.put("PostingDate", item.PostingDate);

            values.put("ProductionDate", item.ProductionDate);

            values.put("ReasonCode", item.ReasonCode);

            values.put("AllocNo", item.AllocNo);

            values.put("RebateNo", item.RebateNo);

            values.put("Gltrace", item.Gltrace);

            values.put("TxNo", item.TxNo);

            values.put("RebatePerc", item.RebatePerc);

            values.put("Amount", item.Amount);

            values.put("VATAmount", item.VATAmount);

            values.put("VATRate", item.VATRate);

            values.put("Balance", item.Balance);

            values.put("Discount", item.Discount);

            values.put("DiscVATRate", item.DiscVATRate);

            values.put("DiscVATAmount", item.DiscVATAmount);

            values.put("PAIDAMOUNT", item.PAIDAMOUNT);

            values.put("GRVDATE", item.GRVDATE);

            values.put("GRVNO", item.GRVNO);

            long affected_records = database.update("CRDTxan",
                    values,

                        "CO" + "=" + Utils.QuotedStr(item.CO)

                                + " AND " + "Account" + "=" + Utils.QuotedStr(item.Account)

                        + "  AND " + "TxTp" + "=" + Utils.QuotedStr(item.TxTp)

                                + " AND " + "DocNo" + "=" + Utils.QuotedStr(item.DocNo)

                        + "  AND " + "GRVNO" + "=" + Utils.QuotedStr(item.GRVNO)

                                + " AND " + "DrCr" + "=" + Utils.QuotedStr(item.DrCr)

                        + " AND " + "TxNo" + "=" + Utils.QuotedStr(item.TxNo)
                        + "  AND " + "Reference" + "=" + Utils.QuotedStr(item.Reference)
                        + " AND " + "AP" + "=" + Utils.QuotedStr(item.AP)
                        + " ",
                    null);


            if (affected_records > 0)
                return true;

            return false;

        } catch (Exception err) {
            err.fillInStackTrace();
            Log.e("accountDB", "updateCRDTxan failed", err);
        }
        return false;
    }

    private CRDTxan cursorToCRDTxan(Cursor cursor) {
        CRDTxan item = new CRDTxan();


        try {

            item.recID = Utils.getCursorINT(cursor, "RECID");

            item.CO = Utils.getCursorString(cursor, "CO");
            item.Branch = Utils.getCursorString(cursor, "BRANCH");
            item.Account = Utils.getCursorString(cursor, "Account");
            item.RebateCode = Utils.getCursorString(cursor, "RebateCode");
            item.DTODate = Utils.getCursorString(cursor, "DTODate");
            item.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            item.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            item.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            item.AP = Utils.getCursorINT(cursor, "AP");
            item.DCurr = Utils.getCursorDouble(cursor, "DCurr");
            item.DOver = Utils.getCursorDouble(cursor, "DOver");
            item.D030 = Utils.getCursorDouble(cursor, "D030");
            item.D060 = Utils.getCursorDouble(cursor, "D060");
            item.D090 = Utils.getCursorDouble(cursor, "D090");
            item.D120 = Utils.getCursorDouble(cursor, "D120");
            item.D150 = Utils.getCursorDouble(cursor, "D150");
            item.D180 = Utils.getCursorDouble(cursor, "D180");
            item.SubAccount = Utils.getCursorString(cursor, "SubAccount");
            item.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            item.TranDate = Utils.getCursorString(cursor, "TranDate");
            item.DocType = Utils.getCursorString(cursor, "DocType");
            item.DocNo = Utils.getCursorString(cursor, "DocNo");
            item.Reference = Utils.getCursorString(cursor, "Reference");
            item.TxTp = Utils.getCursorString(cursor, "TxTp");
            item.Details = Utils.getCursorString(cursor, "Details");
            item.DrCr = Utils.getCursorString(cursor, "DrCr");
            item.VATCode = Utils.getCursorString(cursor, "VATCode");
            item.BaseDocType = Utils.getCursorString(cursor, "BaseDocType");
            item.BaseDocNo = Utils.getCursorString(cursor, "BaseDocNo");
            item.BaseDocDate = Utils.getCursorString(cursor, "BaseDocDate");
            item.TermCode = Utils.getCursorString(cursor, "TermCode");
            item.PaymentDue = Utils.getCursorString(cursor, "PaymentDue");
            item.PaymentMethod = Utils.getCursorString(cursor, "PaymentMethod");
            item.PaymentRef = Utils.getCursorString(cursor, "PaymentRef");
            item.PaymentStatus = Utils.getCursorString(cursor, "PaymentStatus");
            item.Previouspost = Utils.getCursorString(cursor, "Previouspost");
            item.TargetdocType = Utils.getCursorString(cursor, "TargetdocType");
            item.TargetDocNo = Utils.getCursorString(cursor, "TargetDocNo");
            item.PaymentDate = Utils.getCursorString(cursor, "PaymentDate");
            item.Notepad = Utils.getCursorString(cursor, "Notepad");
            item.PaymentBank = Utils.getCursorString(cursor, "PaymentBank");
            item.PostingDate = Utils.getCursorString(cursor, "PostingDate");
            item.ProductionDate = Utils.getCursorString(cursor, "ProductionDate");
            item.ReasonCode = Utils.getCursorString(cursor, "ReasonCode");
            item.AllocNo = Utils.getCursorINT(cursor, "AllocNo");
            item.RebateNo = Utils.getCursorINT(cursor, "RebateNo");
            item.Gltrace = Utils.getCursorINT(cursor, "Gltrace");
            item.TxNo = Utils.getCursorINT(cursor, "TxNo");
            item.RebatePerc = Utils.getCursorDouble(cursor, "RebatePerc");
            item.Amount = Utils.getCursorDouble(cursor, "Amount");
            item.VATAmount = Utils.getCursorDouble(cursor, "VATAmount");
            item.VATRate = Utils.getCursorDouble(cursor, "VATRate");
            item.Balance = Utils.getCursorDouble(cursor, "Balance");
            item.Discount = Utils.getCursorDouble(cursor, "Discount");
            item.DiscVATRate = Utils.getCursorDouble(cursor, "DiscVATRate");
            item.DiscVATAmount = Utils.getCursorDouble(cursor, "DiscVATAmount");
            item.PAIDAMOUNT = Utils.getCursorDouble(cursor, "PAIDAMOUNT");
            item.OldTxan = Utils.getCursorString(cursor, "OldTxan");
            item.GRVDATE = Utils.getCursorString(cursor, "GRVDATE");
            item.GRVNO = Utils.getCursorINT(cursor, "GRVNO");

        }catch(Exception err)
        {
            err.fillInStackTrace();
            Log.e("accountDB", "cursorToCRDTxan failed", err);
        }

        return item;
    }
    public List<CRDTxan> searchCRDTxans(boolean old, String sCO, String sAcc, String[] sTxTp, String Key, int min_AP, int max_AP, int page_no, int records_page)
    {
        List<CRDTxan> CRDTxanlist = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            TOTAL_PAGES = 0;
            PAGE_NUM = page_no;
            PAGE_POS = 0;

            TOTAL_RECORDS = 0;

            StringBuilder sTPs = new StringBuilder();
            for (String sTp : sTxTp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!sTPs.isEmpty())
                        sTPs.append(",");
                } else {
                    if (!sTPs.toString().isEmpty())
                        sTPs.append(",");
                }

                sTPs.append(Utils.QuotedStr(sTp));
            }

            StringBuilder block_query_main = new StringBuilder();

            block_query_main.append(" FROM CRDTxan T0  ");


            StringBuilder block_sub_where = new StringBuilder();

            block_sub_where.append(" WHERE  T0.CO=").append(Utils.QuotedStr(sCO)).append("  ");

            block_sub_where.append(" AND  T0.Account=").append(Utils.QuotedStr(sAcc)).append("  ");

            if(!old)
                block_sub_where.append(" AND  T0.OldTxan<>'Y' ");


            if (!sTPs.toString().isEmpty()) {
                block_sub_where.append(" AND T0.TxTp IN (").append(sTPs).append(") ");

            }

            if(min_AP > 0)
            {
                block_sub_where.append(" AND  T0.AP>=").append(Utils.QuotedStr(min_AP)).append("  ");
            }

            if(max_AP > 0)
            {
                block_sub_where.append(" AND  T0.AP<=").append(Utils.QuotedStr(max_AP)).append("  ");
            }

            if(!Key.isEmpty()) {
                block_sub_where.append(Utils.buildFuzzyKeywordBlock(Key,
                        "T0.DocNo",
                        "T0.Reference",
                        "T0.Details",
                        "T0.GRVNO"));
            }

            String block_order_by = " ORDER BY T0.TranDate DESC ,T0.RECID DESC ";


            String sql_query = " SELECT T0.* "
                    + block_query_main
                    + block_sub_where
                    + block_order_by;

            String sql_count = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                    + block_query_main
                    + block_sub_where;


            // Count the matching rows to work out the number of pages
            if(records_page > 0) {

                try (Cursor cursor = database.rawQuery(sql_count, null)) {

                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) records_page);

                PAGE_POS = (PAGE_NUM - 1) * records_page;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }


            }

            if(records_page > 0) {
                sql_query += " LIMIT "
                        + ((PAGE_NUM - 1) * records_page) + ","
                        + records_page;
            }

            try (Cursor cursor = database.rawQuery(sql_query, null)) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CRDTxan CRDTxan = cursorToCRDTxan(cursor);

                    CRDTxanlist.add(CRDTxan);

                    cursor.moveToNext();
                }
            }

        } catch (Exception err) {

            Log.e("SQL LITE ER", "[searchCRDTxans]::" + err.getMessage());
            err.fillInStackTrace();
        }

        return CRDTxanlist;
    }
    public List<CRDTxan> searchCRDTxans_Doc(String sCO, String sBR, String sTxTp, String sDocNo, String Key, int page_no, int records_page)
    {
        List<CRDTxan> CRDTxanlist = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            TOTAL_PAGES = 0;
            PAGE_NUM = page_no;
            PAGE_POS = 0;

            TOTAL_RECORDS = 0;

            StringBuilder block_query_main = new StringBuilder();

            block_query_main.append(" FROM CRDTxan T0  ");


            StringBuilder block_sub_where = new StringBuilder();

            block_sub_where.append(" WHERE  T0.CO=").append(Utils.QuotedStr(sCO));

            block_sub_where.append("   AND  T0.BRANCH=").append(Utils.QuotedStr(sBR));

            block_sub_where.append("   AND  T0.TxTp=").append(Utils.QuotedStr(sTxTp));

            block_sub_where.append("   AND  T0.DocNo=").append(Utils.QuotedStr(sDocNo)).append("  ");

            if(!Key.isEmpty()) {
                block_sub_where.append(Utils.buildFuzzyKeywordBlock(Key,
                        "T0.DocNo",
                        "T0.Reference",
                        "T0.Details",
                        "T0.GRVNO"));
            }

            String block_order_by = " ORDER BY T0.TranDate DESC ,T0.RECID DESC ";


            String sql_query = " SELECT T0.* "
                    + block_query_main
                    + block_sub_where
                    + block_order_by;

            String sql_count = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                    + block_query_main
                    + block_sub_where;


            // Count the matching rows to work out the number of pages
            if(records_page > 0) {

                try (Cursor cursor = database.rawQuery(sql_count, null)) {

                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) records_page);

                PAGE_POS = (PAGE_NUM - 1) * records_page;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }


            }

            if(records_page > 0) {
                sql_query += " LIMIT "
                        + ((PAGE_NUM - 1) * records_page) + ","
                        + records_page;
            }

            try (Cursor cursor = database.rawQuery(sql_query, null)) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CRDTxan CRDTxan = cursorToCRDTxan(cursor);

                    CRDTxanlist.add(CRDTxan);

                    cursor.moveToNext();
                }
            }

        } catch (Exception err) {

            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + err.getMessage());
            err.fillInStackTrace();
        }

        return CRDTxanlist;
    }

    /**
     * Data access for CRDTxan rows. The paging fields below belong to the instance and are overwritten
     * by each search call, so read them straight after the call they describe.
     */

    /**
     * Returns one page of transactions for a GRV number, newest first. If pPageSize is 0 or less,
     * all matches are returned and TOTAL_RECORDS and TOTAL_PAGES stay 0. On any error the failure
     * is logged and an empty list is returned, so callers cannot tell an error from no matches.
     */
    public List<CRDTxan> searchCRDTxans_GRV(String pCo, String pBranch, String pTXTP, String pGRVNo, String pKeyword, int pPageNum, int pPageSize) {
        List<CRDTxan> result = new ArrayList<>();

        try {
            // The connection is reopened when it is missing, closed or locked by this thread.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            this.TOTAL_PAGES = 0;
            this.PAGE_NUM = pPageNum;
            this.PAGE_POS = 0;
            this.TOTAL_RECORDS = 0;

            StringBuilder foundQry = new StringBuilder();
            foundQry.append(" FROM CRDTxan T0  ");

            StringBuilder whereClause = new StringBuilder();
            whereClause.append(" WHERE  T0.CO=").append(Utils.QuotedStr(pCo));
            whereClause.append("   AND  T0.BRANCH=").append(Utils.QuotedStr(pBranch));

            whereClause.append("   AND  T0.TxTp=").append(Utils.QuotedStr(pTXTP));
            whereClause.append("   AND  T0.GRVNO=").append(Utils.QuotedStr(pGRVNo)).append("  ");

            // An empty keyword adds no extra filter.
            if(!pKeyword.isEmpty()){
                whereClause.append(Utils.buildFuzzyKeywordBlock(pKeyword,"T0.DocNo","T0.Reference","T0.Details","T0.GRVNO"));
            }

            StringBuilder dataQuery = new StringBuilder();
            dataQuery.append(" SELECT T0.* ");
            dataQuery.append(foundQry);
            dataQuery.append(whereClause);

            // RECID breaks ties between rows with the same date, so page boundaries stay stable
            // from one call to the next.
            dataQuery.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");

            if(pPageSize>0){
                //get how many pages you will have
                final String pageQry = new StringBuilder()
                        .append(" SELECT COUNT(T0.RECID) AS 'TOT'  ")
                        .append(foundQry).append(whereClause).toString();

                // The count uses the same FROM and WHERE as the data query, so TOTAL_RECORDS
                // matches the rows that are paged.
                try (Cursor dataCur = database.rawQuery(pageQry, null)) {
                    dataCur.moveToFirst();
                    // Only the first row is read; the break stops the loop after one pass.
                    while (!dataCur.isAfterLast()) {
                        this.TOTAL_RECORDS = Utils.getCursorINT(dataCur,"TOT");
                        break;
                    }
                }

                // For example, 45 records with a page size of 20 gives 3 pages.
                this.TOTAL_PAGES = (int)Math.ceil(((double) this.TOTAL_RECORDS /pPageSize));
                // Zero-based row offset of the requested page: page 3 with size 20 starts at 40.
                this.PAGE_POS = ((PAGE_NUM-1)*pPageSize);

                // A page number below 1 gives a negative offset, so it falls back to page 1.
                if(PAGE_POS<0){
                    this.PAGE_NUM = 1;
                    PAGE_POS = 0;
                }


            }

            if(pPageSize>0){
                // The offset is recomputed from PAGE_NUM, which may have been reset to 1 above, so
                // a page below 1 is always fetched from row 0.
                dataQuery.append(" LIMIT ")
                        .append((PAGE_NUM-1)*pPageSize)
                        .append(",")
                        .append(pPageSize);
            }

            try (Cursor dataCur = database.rawQuery(dataQuery.toString(), null)) {
                dataCur.moveToFirst();
                while (!dataCur.isAfterLast()) {
                    result.add(cursorToCRDTxan(dataCur));
                    dataCur.moveToNext();
                }
            }


        } catch (Exception e) {
            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        }
        return result;
    }

    /**
     * Same paging rules as the GRV search, filtered by transaction number across the
     * payment-related types.
     */
    public List<CRDTxan> searchCRDTxans_Payments(String pCo, String pBranch,int pTXNO, String pKeyword, int pPageNum, int pPageSize) {
        List<CRDTxan> result = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            this.TOTAL_PAGES = 0;
            this.PAGE_NUM = pPageNum;
            this.PAGE_POS = 0;
            this.TOTAL_RECORDS = 0;

            StringBuilder foundQry = new StringBuilder();
            foundQry.append(" FROM CRDTxan T0  ");

            StringBuilder whereClause = new StringBuilder();
            whereClause.append(" WHERE  T0.CO=").append(Utils.QuotedStr(pCo));
            whereClause.append("   AND  T0.BRANCH=").append(Utils.QuotedStr(pBranch));

            // Only these three types count as payment transactions here.
            whereClause.append("   AND  T0.TxTp IN ('CRDPMT','CRDPMC','CRDDIS') ");
            whereClause.append(" AND  T0.TXNO=").append(Utils.QuotedStr(pTXNO)).append("  ");

            if(!pKeyword.isEmpty()){
                whereClause.append(Utils.buildFuzzyKeywordBlock(pKeyword,"T0.DocNo","T0.Reference","T0.Details","T0.GRVNO"));
            }

            StringBuilder dataQuery = new StringBuilder();
            dataQuery.append(" SELECT T0.* ");
            dataQuery.append(foundQry);
            dataQuery.append(whereClause);

            dataQuery.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");

            if(pPageSize>0){
                //get how many pages you will have
                final String pageQry = new StringBuilder()
                        .append(" SELECT COUNT(T0.RECID) AS 'TOT'  ")
                        .append(foundQry).append(whereClause).toString();

                try (Cursor dataCur = database.rawQuery(pageQry, null)) {
                    dataCur.moveToFirst();
                    while (!dataCur.isAfterLast()) {
                        this.TOTAL_RECORDS = Utils.getCursorINT(dataCur,"TOT");
                        break;
                    }
                }

                this.TOTAL_PAGES = (int)Math.ceil(((double) this.TOTAL_RECORDS /pPageSize));
                this.PAGE_POS = ((PAGE_NUM-1)*pPageSize);

                if(PAGE_POS<0){
                    this.PAGE_NUM = 1;
                    PAGE_POS = 0;
                }


            }

            if(pPageSize>0){
                dataQuery.append(" LIMIT ")
                        .append((PAGE_NUM-1)*pPageSize)
                        .append(",")
                        .append(pPageSize);
            }

            try (Cursor dataCur = database.rawQuery(dataQuery.toString(), null)) {
                dataCur.moveToFirst();
                while (!dataCur.isAfterLast()) {
                    result.add(cursorToCRDTxan(dataCur));
                    dataCur.moveToNext();
                }
            }


        } catch (Exception e) {
            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        }
        return result;
    }

    /**
     * Returns the newest match, or null when nothing matches or the query fails. A null or empty
     * pTXTP matches any type.
     */
    public CRDTxan getCRDTxans(String pCo, String pBranch,String pTXTP, int pTXNO) {
        CRDTxan result = null;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder whereClause = new StringBuilder();
            whereClause.append(" WHERE  T0.CO=").append(Utils.QuotedStr(pCo));
            whereClause.append("   AND  T0.BRANCH=").append(Utils.QuotedStr(pBranch)).append("  ");

            if(pTXTP != null && !pTXTP.isEmpty()){
                whereClause.append(" AND  T0.TxTp=").append(Utils.QuotedStr(pTXTP)).append("  ");
            }

            whereClause.append(" AND  T0.TXNO=").append(Utils.QuotedStr(pTXNO)).append("  ");

            StringBuilder dataQuery = new StringBuilder();
            dataQuery.append(" SELECT T0.* ");
            dataQuery.append(" FROM CRDTxan T0  ");
            dataQuery.append(whereClause);

            dataQuery.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");

            //only the newest matching row is taken
            try (Cursor dataCur = database.rawQuery(dataQuery.toString(), null)) {
                dataCur.moveToFirst();
                if (!dataCur.isAfterLast()) {
                    result = cursorToCRDTxan(dataCur);
                    dataCur.moveToNext();
                }
            }


        } catch (Exception e) {
            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        }
        return result;
    }

    /**
     * Collapses transactions older than the given number of days into one old credit
     * and one old debit line per account, keeping the newer transactions as they are.
     * @param pCo Company code
     * @param pBranch Branch code
     * @param pDays number of days
     */
    public void sumCRDTxans(String pCo,String pBranch, int pDays) {
        List<CRDTxan> result = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            //FIRST CALCULATE TX DATE
            Date TRANDATE = Utils.IncrementDay(new Date(), (pDays * -1));

            StringBuilder dataQuery = new StringBuilder();
            // The kept branch returns an empty LINE, which later marks the row as not old. Every
            // branch must list the same columns in the same order, because UNION ALL matches
            // columns by position.
            dataQuery
                        .append("   SELECT '' AS [LINE],'' AS [OldTxan],0 AS [RECID],T0.[DocType],T0.[PaymentDate],T0.[ProductionDate],T0.[ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH]")
                        .append(",T0.[TXNO],T0.[TRANDATE],T0.[TXTP],T0.[DOCNO],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[AP],T0.[GRVNO],T0.[GRVDATE]")
                        .append(",T0.[REFERENCE],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATCODE],T0.[VATRATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT]")
                        .append(",T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180]")
                        .append(",T0.[DOVER],T0.[BALANCE],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[DTODATE]")
                        .append(",T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[NOTEPAD],T0.[REBATECODE],T0.[REBATEPERC],T0.[CLAIMCODE],T0.[OTHERINCOME],T0.[ORIGPAYDATE]")
                        .append(",T0.[RECONNO],T0.[REBATENO],T0.[TALLYCLAIM],T0.[PAYMENTBANK],T0.[POSTINGDATE],T0.[LINKACCOUNT],T0.[ALLOCNO] ")
                    .append(" FROM [CRDTxan] T0  ")
                    .append(" WHERE  T0.[TranDate]>=").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" ");

                        // The company and branch filters appear in every branch, so the rebuild
                        // only touches this company and branch.
                        dataQuery.append(" AND T0.[CO]=").append(Utils.QuotedStr(pCo))
                                .append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(pBranch))
                        .append(" ");



            //NEXT QUERY LOOKING FOR CREDIT POSITIONING.
            dataQuery.append(" ");
            dataQuery.append(" UNION ALL ");
            // Summary rows get RECID 0, the cutoff as their date, and blanks for fields that
            // cannot be summed.
            dataQuery.append(" SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],'' AS [DocType],'' AS [PaymentDate],'' AS [ProductionDate],'' AS [ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH]")
                    .append(",'' AS [TXNO],").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" AS [TRANDATE],'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE]")
                    .append(",'' AS [REFERENCE],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],CASE WHEN SUM(T0.[DISCOUNT])<>0 THEN SUM(T0.[DISCVATAMOUNT])/NULLIF(SUM(T0.[DISCOUNT]),0)*100 ELSE MAX(T0.[DISCVATRATE]) END AS [DISCVATRATE],SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT]")
                    .append(",'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180]")
                    .append(",SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME]")
                    .append(",'' AS [DTOUSER],'' AS [DTOMACID],'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM]")
                    .append(",'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ")
                    .append(" FROM [CRDTxan] T0 ")
                .append(" WHERE T0.[DRCR]='C' ");

                // The strict less-than here, against greater-or-equal in the kept branch, stops a
                // row on the cutoff date from being counted twice.
                dataQuery.append(" AND T0.[TranDate]<").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" ");

                        dataQuery.append(" AND T0.[CO]=").append(Utils.QuotedStr(pCo));
                        dataQuery.append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(pBranch)).append(" ");


                        // This gives one credit line per account that has older credit rows. An
                        // account with no older credits gets no credit line.
                        dataQuery.append(" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT]");

            //NEXT QUERY LOOKING FOR DEBIT POSITIONING.
            dataQuery.append(" UNION ALL ");
            // This mirrors the credit branch for debit rows. The two sides stay separate instead
            // of being netted into one line.
            dataQuery.append("SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],'' AS [DocType],'' AS [PaymentDate],'' AS [ProductionDate],'' AS [ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH]")
                    .append(",'' AS [TXNO],").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" AS [TRANDATE],'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE]")
                    .append(",'' AS [REFERENCE],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],CASE WHEN SUM(T0.[DISCOUNT])<>0 THEN SUM(T0.[DISCVATAMOUNT])/NULLIF(SUM(T0.[DISCOUNT]),0)*100 ELSE MAX(T0.[DISCVATRATE]) END AS [DISCVATRATE],SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT]")
                    .append(",'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180]")
                    .append(",SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME]")
                    .append(",'' AS [DTOUSER],'' AS [DTOMACID],'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM]")
                    .append(",'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ")

                 .append(" FROM [CRDTxan] T0  ")
                 .append(" WHERE T0.[DRCR]='D'")

                            .append(" AND  T0.[TranDate]<").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" ");

                            dataQuery.append(" AND T0.[CO]=").append(Utils.QuotedStr(pCo))
                                    .append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(pBranch)).append(" ");


                            dataQuery.append(" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT] ");


            // All rows are read into memory before anything is deleted, because the delete below
            // removes the rows this query reads.
            try (Cursor dataCur = database.rawQuery(dataQuery.toString(), null)) {
                dataCur.moveToFirst();
                while (!dataCur.isAfterLast()) {
                    String line = Utils.getCursorString(dataCur,"LINE");
                    CRDTxan singleTXN = cursorToCRDTxan(dataCur);
                    //summary lines carry a LINE value, kept transactions do not
                    singleTXN.OldTxan = (line.isEmpty() ? "N" : "Y") ;
                    result.add(singleTXN);
                    dataCur.moveToNext();
                }
            }

            // If there are no rows, the table is left untouched, so an empty result never clears
            // the company and branch data.
            if(!result.isEmpty()){
                //Replace the company/branch transactions with the summarised rows.
                deleteCRDTxan(pCo,pBranch);
                createCRDTxan(result);
            }


        } catch (Throwable e) {
            Log.e("SQL LITE ER", "[sumSTKTxan]::" + String.valueOf(e.getMessage()));
            e.fillInStackTrace();
        }

    }

    /**
     * Local data access for supplier transactions and VIP members. Every public method opens the
     * database itself when needed, catches its own errors, logs them and reports failure through its
     * return value rather than throwing.
     */

  //keep the transactions of the last days as they are and sum all older ones
  //into one credit and one debit line, then replace the stored transactions
  public void sumCRDTxans(String company, String branch, String account, int days)
  {
    List<CRDTxan> list = new ArrayList<>();
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      // Cutoff date, for example days = 30 on the 31st gives the 1st. Rows dated on or after it
      // are kept; older rows are folded into the summary lines.
      Date date = Utils.IncrementDay(new Date(), days * -1);
      //recent transactions
      String sql = "   SELECT '' AS [LINE],'' AS [OldTxan],0 AS [RECID],T0.[DocType],T0.[PaymentDate],T0.[ProductionDate],T0.[ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[TXTP],T0.[DOCNO],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[AP],T0.[GRVNO],T0.[GRVDATE],T0.[REFERENCE],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATCODE],T0.[VATRATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[BALANCE],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[NOTEPAD],T0.[REBATECODE],T0.[REBATEPERC],T0.[CLAIMCODE],T0.[OTHERINCOME],T0.[ORIGPAYDATE],T0.[RECONNO],T0.[REBATENO],T0.[TALLYCLAIM],T0.[PAYMENTBANK],T0.[POSTINGDATE],T0.[LINKACCOUNT],T0.[ALLOCNO]  FROM [CRDTxan] T0   WHERE  T0.[TranDate]>="
          + Utils.QuotedStr(GENESIS.dateFormat.format(date)) + " ";
      sql += " AND T0.[CO]=" + Utils.QuotedStr(company) + " AND T0.[BRANCH]=" + Utils.QuotedStr(branch)
          + " AND T0.[Account]=" + Utils.QuotedStr(account) + " ";
      sql += " ";
      // UNION ALL matches columns by position, not name. All three selects must list the same
      // number of columns in the same order. The bare 'C' and 'D' literals land in DRCR only
      // because of where they sit.
      sql += " UNION ALL ";
      //older credits summed into one line
      sql += " SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],'' AS [DocType],'' AS [PaymentDate],'' AS [ProductionDate],'' AS [ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],"
          + Utils.QuotedStr(GENESIS.dateFormat.format(date))
          + " AS [TRANDATE],'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE],'' AS [REFERENCE],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],CASE WHEN SUM(T0.[DISCOUNT])<>0 THEN SUM(T0.[DISCVATAMOUNT])/NULLIF(SUM(T0.[DISCOUNT]),0)*100 ELSE MAX(T0.[DISCVATRATE]) END AS [DISCVATRATE],SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM],'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ";
      sql += " FROM [CRDTxan] T0 ";
      sql += " WHERE T0.[DRCR]='C'  AND T0.[TranDate]<"
          + Utils.QuotedStr(GENESIS.dateFormat.format(date)) + " ";
      sql += " AND T0.[CO]=" + Utils.QuotedStr(company) + " AND T0.[BRANCH]=" + Utils.QuotedStr(branch)
          + " AND T0.[Account]=" + Utils.QuotedStr(account) + " ";
      // With GROUP BY and no matching rows, this part returns no row at all, not a zero line. So
      // with no old credits there is no CREDIT line.
      sql += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT]";
      sql += " UNION ALL ";
      //older debits summed into one line
      sql += "SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],'' AS [DocType],'' AS [PaymentDate],'' AS [ProductionDate],'' AS [ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],"
          + Utils.QuotedStr(GENESIS.dateFormat.format(date))
          + " AS [TRANDATE],'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE],'' AS [REFERENCE],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],CASE WHEN SUM(T0.[DISCOUNT])<>0 THEN SUM(T0.[DISCVATAMOUNT])/NULLIF(SUM(T0.[DISCOUNT]),0)*100 ELSE MAX(T0.[DISCVATRATE]) END AS [DISCVATRATE],SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM],'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ";
      sql += " FROM [CRDTxan] T0  ";
      sql += " WHERE T0.[DRCR]='D' AND  T0.[TranDate]<"
          + Utils.QuotedStr(GENESIS.dateFormat.format(date)) + " ";
      sql += " AND T0.[CO]=" + Utils.QuotedStr(company) + " AND T0.[BRANCH]=" + Utils.QuotedStr(branch)
          + " AND T0.[Account]=" + Utils.QuotedStr(account) + " ";
      // Same rule as the credit part: no old debits means no DEBIT line.
      sql += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT] ";
      //read the summed transactions
      try(Cursor cursor = database.rawQuery(sql, null))
      {
        cursor.moveToFirst();
        while(!cursor.isAfterLast())
        {
          String line = Utils.getCursorString(cursor, "LINE");
          CRDTxan txan = cursorToCRDTxan(cursor);
          // Recent rows carry an empty LINE and are marked "N". The CREDIT and DEBIT summary rows
          // are marked "Y".
          txan.OldTxan = line.isEmpty() ? "N" : "Y";
          list.add(txan);
          cursor.moveToNext();
        }
      }
      //replace the stored transactions
      if(!list.isEmpty())
      {
        deleteCRDTxan(company, branch);
        createCRDTxan(list);
      }
    }
    catch(Throwable ex)
    {
      Log.e("SQL LITE ER", "[sumSTKTxan]::" + ex.getMessage());
      ex.fillInStackTrace();
    }
  }

  /**
   * Removes every VIP member row for every company.
   */
  public void deleteVIPMember()
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //delete all
      database.delete("VIPMember", null, null);
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "deleteVIPMember failed", ex);
    }
  }

  /**
   * Removes the row with this RECID. RECID is compared against the number written as quoted text.
   */
  public void deleteVIPMember(int recID)
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //delete specific
      database.delete("VIPMember", "RECID='"+recID+"'", null);
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "deleteVIPMember failed", ex);
    }
  }

  @SuppressWarnings("UnusedReturnValue")
  public boolean deleteVIPMember(String Company, int VIPNo)
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //delete specific
      database.delete("VIPMember", "CO=? AND VIPNo=?", new String[]{String.valueOf(Company), String.valueOf(VIPNo)});
      return true;
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "deleteVIPMember failed", ex);
    }
    return false;
  }

  /**
   * True when at least one row has this company and VIP number. A caught error also returns false,
   * so false does not prove the number is free.
   */
  public boolean checkVIPMemberNo(String company, int vipNo)
  {
    boolean found = false;
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //check specific member exists
      try(Cursor cursor = database.query("VIPMember", new String[]{"RECID"},
          "CO=? AND VIPNo=?", new String[]{String.valueOf(company), String.valueOf(vipNo)}, null, null, null))
      {
        if(cursor.moveToFirst())
        {
          found = true;
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "checkVIPMemberNo failed", ex);
    }
    return found;
  }

  /**
   * True when another member of the company already uses this cell number.
   */
  public boolean checkVIPMemberCellNo(String company, String cellNo, int vipNo)
  {
    boolean found = false;
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //check cell number used by another member
      try(Cursor cursor = database.query("VIPMember", new String[]{"RECID"},
          "CO=? AND CellNo=? AND VIPNo<>?", new String[]{String.valueOf(company), String.valueOf(cellNo), String.valueOf(vipNo)}, null, null, null))
      {
        if(cursor.moveToFirst())
        {
          found = true;
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "checkVIPMemberCellNo failed", ex);
    }
    return found;
  }

  /**
   * Returns false for a null member as well as for a missing one.
   */
  public boolean checkVIPMember(VIPMember vipMember)
  {
    boolean found = false;
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      if(vipMember != null)
      {
        //check specific member exists
        try(Cursor cursor = database.query("VIPMember", new String[]{"RECID"},
            "CO=? AND VIPNo=?", new String[]{String.valueOf(vipMember.CO), String.valueOf(vipMember.VIPNo)}, null, null, null))
        {
          if(cursor.moveToFirst())
          {
            found = true;
          }
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "checkVIPMember failed", ex);
    }
    return found;
  }

  /**
   * Returns false for a null member, on a failed insert, or on a caught error. RECID is not set
   * here and is left to the table.
   */
  public boolean createVIPMember(VIPMember vipMember)
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //check if not null then insert
      if(vipMember != null)
      {
        ContentValues values = new ContentValues();
        values.put("CO", vipMember.CO);
        values.put("VIPNo", vipMember.VIPNo);
        values.put("SourceBranch", vipMember.SourceBranch);
        values.put("VIPCardNo", vipMember.VIPCardNo);
        values.put("Name", vipMember.Name);
        values.put("Title", vipMember.Title);
        values.put("Address1", vipMember.Address1);
        values.put("Address2", vipMember.Address2);
        values.put("Address3", vipMember.Address3);
        values.put("Address4", vipMember.Address4);
        values.put("PostCode", vipMember.PostCode);
        values.put("CellNo", vipMember.CellNo);
        values.put("Telephone", vipMember.Telephone);
        values.put("EMail", vipMember.EMail);
        values.put("DateJoined", vipMember.DateJoined);
        values.put("BirthDate", vipMember.BirthDate);
        values.put("IDNo", vipMember.IDNo);
        values.put("Gender", vipMember.Gender);
        values.put("Status", vipMember.Status);
        values.put("VIPCatCode", vipMember.VIPCatCode);
        values.put("VIPPackCode", vipMember.VIPPackCode);
        values.put("VIPGradeCode", vipMember.VIPGradeCode);
        values.put("DEBAccount", vipMember.DEBAccount);
        values.put("DTODate", vipMember.DTODate);
        values.put("DTOTime", vipMember.DTOTime);
        values.put("DTOUser", vipMember.DTOUser);
        values.put("DTOMacID", vipMember.DTOMacID);
        values.put("VendorCardNo", vipMember.VendorCardNo);
        values.put("Area", vipMember.Area);
        values.put("Suburb", vipMember.Suburb);
        values.put("MemberPswd", vipMember.MemberPswd);
        //insert
        if(database.insert("VIPMember", null, values) > 0)
        {
          return true;
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "createVIPMember failed", ex);
    }
    return false;
  }


  /**
   * Inserts the member when no row matches its company and VIP number; otherwise overwrites every
   * listed column of that row.
   */
  public boolean updateVIPMember(VIPMember VIPMember)
  {
    try
    {
      //open database
      if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
      {
        open();
      }
      //check if not null then update, or insert when missing
      if(VIPMember != null)
      {
        // checkVIPMember also reports false on a caught error. In that case this falls through to
        // an insert.
        if(!checkVIPMember(VIPMember))
        {
          return createVIPMember(VIPMember);
        }

        ContentValues values = new ContentValues();
        values.put("CO", VIPMember.CO);
        values.put("VIPNo", VIPMember.VIPNo);
        values.put("SourceBranch", VIPMember.SourceBranch);
        values.put("VIPCardNo", VIPMember.VIPCardNo);
        values.put("Name", VIPMember.Name);
        values.put("Title", VIPMember.Title);
        values.put("Address1", VIPMember.Address1);
        values.put("Address2", VIPMember.Address2);
        values.put("Address3", VIPMember.Address3);
        values.put("Address4", VIPMember.Address4);
        values.put("PostCode", VIPMember.PostCode);
        values.put("CellNo", VIPMember.CellNo);
        values.put("Telephone", VIPMember.Telephone);
        values.put("EMail", VIPMember.EMail);
        values.put("DateJoined", VIPMember.DateJoined);
        values.put("BirthDate", VIPMember.BirthDate);
        values.put("IDNo", VIPMember.IDNo);
        values.put("Gender", VIPMember.Gender);
        values.put("Status", VIPMember.Status);
        values.put("VIPCatCode", VIPMember.VIPCatCode);
        values.put("VIPPackCode", VIPMember.VIPPackCode);
        values.put("VIPGradeCode", VIPMember.VIPGradeCode);
        values.put("DEBAccount", VIPMember.DEBAccount);
        values.put("DTODate", VIPMember.DTODate);
        values.put("DTOTime", VIPMember.DTOTime);
        values.put("DTOUser", VIPMember.DTOUser);
        values.put("DTOMacID", VIPMember.DTOMacID);
        values.put("VendorCardNo", VIPMember.VendorCardNo);
        values.put("Area", VIPMember.Area);
        values.put("Suburb", VIPMember.Suburb);
        values.put("MemberPswd", VIPMember.MemberPswd);
        //where statement
        String whereStatement;
        whereStatement = "CO=? AND VIPNo=?";
        //update
        if(database.update("VIPMember", values, whereStatement, new String[]{String.valueOf(VIPMember.CO), String.valueOf(VIPMember.VIPNo)}) > 0)
        {
          return true;
        }
      }
    }
    catch(Exception ex)
    {
      ex.fillInStackTrace();
      Log.e("accountDB", "updateVIPMember failed", ex);
    }
    return false;
  }

    /**
     * Reads and deletes VIPMember and VIPTxan rows on the held database. Every method opens it first
     * when it is null, closed or locked by the current thread, and logs failures instead of throwing:
     * callers get null, an empty list, zero or false.
     */

    /**
     * Maps the current cursor row and does not move the cursor. If one column read fails, the
     * fields set before it keep their values and the rest stay at their defaults.
     */
    private VIPMember cursorToVIPMember(Cursor cursor) {
        VIPMember mData=new VIPMember();
        try {
            mData.RecID =Utils.getCursorINT(cursor, "RECID");
            mData.CO=Utils.getCursorString(cursor, "CO");
            mData.VIPNo =Utils.getCursorINT(cursor, "VIPNo");
            mData.SourceBranch =Utils.getCursorString(cursor, "SourceBranch");
            mData.VIPCardNo =Utils.getCursorString(cursor, "VIPCardNo");
            mData.Name =Utils.getCursorString(cursor, "Name");
            mData.Title =Utils.getCursorString(cursor, "Title");
            mData.Address1 =Utils.getCursorString(cursor, "Address1");
            mData.Address2 =Utils.getCursorString(cursor, "Address2");
            mData.Address3 =Utils.getCursorString(cursor, "Address3");
            mData.Address4 =Utils.getCursorString(cursor, "Address4");
            mData.PostCode =Utils.getCursorString(cursor, "PostCode");
            mData.CellNo =Utils.getCursorString(cursor, "CellNo");
            mData.Telephone =Utils.getCursorString(cursor, "Telephone");
            mData.EMail =Utils.getCursorString(cursor, "EMail");
            mData.DateJoined =Utils.getCursorString(cursor, "DateJoined");
            mData.BirthDate =Utils.getCursorString(cursor, "BirthDate");
            mData.IDNo =Utils.getCursorString(cursor, "IDNo");
            mData.Gender =Utils.getCursorString(cursor, "Gender");
            mData.Status =Utils.getCursorString(cursor, "Status");

            mData.VIPCatCode =Utils.getCursorString(cursor, "VIPCatCode");
            mData.VIPPackCode =Utils.getCursorString(cursor, "VIPPackCode");
            mData.VIPGradeCode =Utils.getCursorString(cursor, "VIPGradeCode");

            mData.DEBAccount =Utils.getCursorString(cursor, "DEBAccount");

            mData.DTODate =Utils.getCursorString(cursor, "DTODate");
            mData.DTOTime =Utils.getCursorString(cursor, "DTOTime");
            mData.DTOUser =Utils.getCursorString(cursor, "DTOUser");
            mData.DTOMacID =Utils.getCursorString(cursor, "DTOMacID");
            mData.VendorCardNo =Utils.getCursorString(cursor, "VendorCardNo");
            mData.Area =Utils.getCursorString(cursor, "Area");
            mData.Suburb =Utils.getCursorString(cursor, "Suburb");
            mData.MemberPswd =Utils.getCursorString(cursor, "MemberPswd");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToVIPMember failed", e);
        }
        return  mData;
    }

    private VIPMemberSum cursorToVIPMemberSum(Cursor cursor) {
        VIPMemberSum mData=new VIPMemberSum();
        try {
            mData.RecID =Utils.getCursorINT(cursor, "RECID");
            mData.CO=Utils.getCursorString(cursor, "CO");
            mData.VIPNo =Utils.getCursorINT(cursor, "VIPNo");
            mData.SourceBranch =Utils.getCursorString(cursor, "SourceBranch");
            mData.VIPCardNo =Utils.getCursorString(cursor, "VIPCardNo");
            mData.Name =Utils.getCursorString(cursor, "Name");
            mData.TOTAL =Utils.getCursorDouble(cursor, "TOTAL");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToVIPMemberSum failed", e);
        }
        return  mData;
    }

    public VIPMember getVIPMember( String CO, String SearchKey) {
        VIPMember mData=null;
        try {
            if(SearchKey==null){
                return null;
            }

            if(SearchKey.isEmpty()){
                return null;
            }

            // Reopen whenever the handle is missing, closed or held by this thread, so the query
            // below always runs on a handle from open().
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String CRLF="\n";

            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();

            dbWhere.append(" ").append("WHERE").append(" ");
            dbWhere.append(" ").append("T0.CO").append("=").append(Utils.QuotedStr(CO));
            dbWhere.append(" ").append(CRLF).append("  ");
            dbWhere.append(" ").append("AND").append(" ");
            // SearchKey is tested against four columns at once. VIPNo is compared as quoted text,
            // like the other three.
            dbWhere.append(" "
                    ).append("(T0.VIPNo").append("=").append(Utils.QuotedStr(SearchKey)
                    ).append(" ").append("OR").append(" ").append("T0.CellNo").append("=").append(Utils.QuotedStr(SearchKey)
                    ).append(" ").append("OR").append(" ").append(" ").append("T0.VIPCardNo").append("=").append(Utils.QuotedStr(SearchKey)
                    ).append(" ").append("OR").append(" ").append("T0.VendorCardNo").append("=").append(Utils.QuotedStr(SearchKey)
                    ).append("  ").append(")");

            dbQuery.append(" ").append("SELECT T0.*");
            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append("FROM VIPMember T0");
            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append(dbWhere);

            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append("ORDER BY T0.VIPNo ASC ,T0.Name ASC ");
            dbQuery.append(" ").append(CRLF);

            // Only the first row is mapped, because of the break. The ORDER BY decides which
            // member wins when the key matches several. No match leaves mData null.
            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    mData = cursorToVIPMember(cursor);
                    cursor.moveToNext();
                    break;
                }
            }
        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "getVIPMember failed", er);
        }
        return mData;
    }

    public VIPMember getVIPMember_ByCell( String CO, String CellNo) {
        VIPMember mData=null;
        try {
            if(CellNo==null){
                return null;
            }

            if(CellNo.isEmpty()){
                return null;
            }

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String CRLF="\n";

            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();

            dbWhere.append(" ").append("WHERE").append(" ");
            dbWhere.append(" ").append("T0.CO").append("=").append(Utils.QuotedStr(CO));
            dbWhere.append(" ").append(CRLF).append("  ");
            dbWhere.append(" ").append("AND").append(" ");
            dbWhere.append(" "
                    ).append("(T0.CellNo").append("=").append(Utils.QuotedStr(CellNo)
                    ).append(" ").append(")");

            dbQuery.append(" ").append("SELECT T0.*");
            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append("FROM VIPMember T0");
            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append(dbWhere);

            dbQuery.append(" ").append(CRLF);
            dbQuery.append(" ").append("ORDER BY T0.VIPNo ASC ,T0.Name ASC ");
            dbQuery.append(" ").append(CRLF);

            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    mData = cursorToVIPMember(cursor);
                    cursor.moveToNext();
                    break;
                }
            }
        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "getVIPMember failed", er);
        }
        return mData;
    }


    /**
     * excl_status is used as an inclusion list (Status IN), while excl_memberNos is excluded
     * (VIPNo NOT IN). An empty array adds no clause. A null array or null keyword throws inside
     * the try, so the result is an empty list.
     */
    public List<VIPMember> searchVIPMembers(String COmpany, String sourceBranch, String[] excl_memberNos, String[] excl_status, String keyword, int pageNO, int pageLimit) {
        List<VIPMember> list = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }


            // Reset before anything can fail, so a failed search leaves zero totals and the
            // requested page number.
            TOTAL_RECORDS = 0;
            TOTAL_PAGES = 0;
            PAGE_NUM = pageNO;
            PAGE_POS = 0;

            String CRLF="\n";
            StringBuilder vipmnos =new StringBuilder();
            for (String vipm : excl_memberNos) {
                // StringBuilder.isEmpty is available only from API 35. Older devices test the
                // built string instead. The comma goes before every value except the first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!vipmnos.isEmpty()) {
                        vipmnos.append(",");
                    }
                } else {
                    if (!vipmnos.toString().isEmpty()) {
                        vipmnos.append(",");
                    }
                }
                vipmnos.append(Utils.QuotedStr(vipm));
            }


            StringBuilder statusNos =new StringBuilder();
            for (String vipm : excl_status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!statusNos.isEmpty()) {
                        statusNos.append(",");
                    }
                } else {
                    if (!statusNos.toString().isEmpty()) {
                        statusNos.append(",");
                    }
                }
                statusNos.append(Utils.QuotedStr(vipm));
            }


            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();
            String dbFrom=" FROM VIPMember T0  ";


            dbWhere.append(" ").append("WHERE").append(" T0.CO=").append(Utils.QuotedStr(COmpany)).append("  ");


            if (!statusNos.toString().isEmpty()) {
                dbWhere.append(" AND T0.Status IN (" + statusNos + ") ");
            }

            if (!vipmnos.toString().isEmpty()) {
                dbWhere.append(" AND T0.VIPNo NOT IN (" + vipmnos + ") ");
            }

            if (!keyword.isEmpty()) {
                dbWhere.append(Utils.buildFuzzyKeywordBlock(keyword,"T0.VendorCardNo","T0.VIPCardNo", "T0.CellNo"
                        , "T0.VIPNo","T0.Name"));
            }


            dbQuery.append(" SELECT T0.* ").append(dbFrom).append(dbWhere).append(" ORDER BY T0.VIPNo ASC ,T0.Name ASC ");

            // With pageLimit of 0 or less there is no count and no LIMIT. Every matching row is
            // returned and the totals stay 0.
            if(pageLimit>0){
                // Reuses the same FROM and WHERE as the row query, so the totals describe exactly
                // the filtered rows.
                String dbQuery_tot=" SELECT COUNT(T0.RECID) AS 'TOT' "+CRLF+""+dbFrom+CRLF+""+dbWhere;
                try (Cursor c = database.rawQuery(dbQuery_tot, null)) {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(c,"TOT");
                        break;
                    }
                }

                // Example: 23 records at 10 per page gives ceil(2.3) = 3 pages. Page 2 starts at
                // offset 10.
                TOTAL_PAGES = (int)Math.ceil((double) TOTAL_RECORDS / pageLimit);
                PAGE_POS =  (PAGE_NUM - 1)*pageLimit;

                // Page 0 or below is clamped to page 1, offset 0. A page past TOTAL_PAGES is not
                // clamped and yields an empty list.
                if(PAGE_POS<0){
                    PAGE_NUM =1;
                    PAGE_POS =0;
                }
            }

            if(pageLimit>0){
                dbQuery.append(" ").append("LIMIT");
                dbQuery.append(" ");
                // The offset is recomputed from PAGE_NUM after the clamp. Page 3 of 10 gives
                // "LIMIT 20,10" (offset, count).
                dbQuery.append((PAGE_NUM - 1) *pageLimit);
                dbQuery.append(",");
                dbQuery.append(pageLimit);
            }


            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VIPMember information = cursorToVIPMember(cursor);
                    list.add(information);
                    cursor.moveToNext();
                }
            }

        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "searchVIPMembers failed", er);
        }
        return list;
    }

    /**
     * Lists open ('O') members of the company and branch that have at least one transaction of the
     * four listed types. They are ranked by net points, highest first.
     */
    public List<VIPMemberSum> topBuyerVIPMembers(String COmpany, String sourceBranch, String keyword, String txanDt) {
        List<VIPMemberSum> list = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // If opening did not give a usable handle, return the empty list without querying.
            if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
                return list;
            }

            // Page size comes from a system setting. A missing or non-positive value falls back to
            // 10.
            int pageLimit = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,933));
            if(pageLimit<=0){
                pageLimit =10;
            }

            String dbWhereDate=GENESIS.dateFormat.format(new Date());

            String CRLF="\n";
            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();
            String[] queryArgs=null;
            dbWhere.append(" ").append("WHERE").append(" ").append("");
            dbWhere.append(" ").append("T0.CO").append("=").append(Utils.QuotedStr(COmpany)).append(" ");

            dbWhere.append(" ").append("AND").append(" ").append("T0.SourceBranch").append("=").append(Utils.QuotedStr(sourceBranch)).append(" ");

            dbWhere.append(" ").append("AND").append(" ").append("T0.Status").append("=").append("'O'");
            dbWhere.append(" ").append(CRLF);

            dbWhere.append(" ").append("AND EXISTS ").append("(");
            dbWhere.append("SELECT 1 FROM VIPTxan S0 ");
            dbWhere.append(" ").append(CRLF);
            dbWhere.append(" ").append("WHERE S0.CO").append("=").append("T0.CO");
            dbWhere.append(" ").append("AND S0.SourceBranch").append("=").append("T0.SourceBranch");
            dbWhere.append(" ").append("AND S0.VIPNo").append("=").append("T0.VIPNo");
            dbWhere.append(" ").append("AND S0.TxTp").append(" IN ").append("('POSCSH','POSASL','POSCSR','POSART')");
            dbWhere.append(" ").append(CRLF);

            // The date only narrows the EXISTS test: a member qualifies by trading on that day.
            // The TOTAL below still sums every date. Without a date, queryArgs stays null, meaning
            // no bound arguments.
            if(!txanDt.isEmpty()) {
                // the transaction date is bound as a query argument
                dbWhere.append(" ").append("AND S0.TranDate").append("=").append("?");
                dbWhere.append(" ").append(CRLF);
                queryArgs=new String[]{txanDt};
            }


            dbWhere.append(" ").append(")");
            dbWhere.append(" ").append(CRLF).append("  ");

            if (!keyword.isEmpty()) {

                dbWhere.append(Utils.buildFuzzyKeywordBlock(keyword,"T0.VIPCardNo", "T0.VIPNo","T0.Name"));
            }
            // Net points: 'D' rows add and every other DrCr subtracts. For example, D 100 and C 30
            // give 70. The same subquery is repeated in ORDER BY so the ranking matches TOTAL.
            String vipTXNSQL=" SELECT SUM(CASE WHEN S0.DrCr='D' THEN S0.Points ELSE  S0.Points*-1  END) " +
                    "FROM VIPTxan S0 " +
                    " WHERE S0.CO=T0.CO AND S0.SourceBranch=T0.SourceBranch AND S0.VIPNo=T0.VIPNo" +
                    " AND S0.TxTp IN ('POSCSH','POSASL','POSCSR','POSART') ";

            dbQuery.append(" SELECT T0.RECID,T0.CO,T0.SourceBranch,T0.VIPNo,T0.Name ").append(",(");
            dbQuery.append(vipTXNSQL);
            dbQuery.append(") AS [TOTAL] ");
            dbQuery.append(" FROM VIPMember T0  ").append(dbWhere).append(" ORDER BY ");
            dbQuery.append("(");
            dbQuery.append(vipTXNSQL);
            dbQuery.append(") DESC ");


            dbQuery.append(" ").append("LIMIT");
            dbQuery.append(" ").append("");
            dbQuery.append(pageLimit);
            dbQuery.append(" ").append("");


            try (Cursor cursor = database.rawQuery(dbQuery.toString(), queryArgs)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    VIPMemberSum information=cursorToVIPMemberSum(cursor);
                    list.add(information);
                    cursor.moveToNext();
                }
            }

        } catch (Exception er) {
            Log.e("SQL LITE ER","[topBuyerVIPMembers]::"+ String.valueOf(er.getMessage()));
            er.fillInStackTrace();
        }
        return list;
    }
    /**
     * Counts members with the same company, status and exclusion filters as searchVIPMembers, but
     * without the keyword. Null arrays lead to a logged failure and a return of 0.
     */
    public int Total_VIPMembers( int pageSize, String COmpany, String[] excl_memberNos, String[] excl_status) {
        int total_rec=0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String CRLF="\n";
            StringBuilder vipmnos =new StringBuilder();
            for (String vipm : excl_memberNos) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!vipmnos.isEmpty()) {
                        vipmnos.append(",");
                    }
                } else {
                    if (!vipmnos.toString().isEmpty()) {
                        vipmnos.append(",");
                    }
                }
                vipmnos.append(Utils.QuotedStr(vipm));
            }

            StringBuilder statusNos =new StringBuilder();
            for (String status : excl_status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!statusNos.isEmpty()) {
                        statusNos.append(",");
                    }
                } else {
                    if (!statusNos.toString().isEmpty()) {
                        statusNos.append(",");
                    }
                }
                statusNos.append(Utils.QuotedStr(status));
            }

            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();
            String dbFrom=" FROM VIPMember T0  ";


            dbWhere.append(" ").append("WHERE").append(" T0.CO=").append(Utils.QuotedStr(COmpany)).append("  ");


            if (!statusNos.toString().isEmpty()) {
                dbWhere.append(" AND T0.Status IN (" + statusNos + ") ");
            }

            if (!vipmnos.toString().isEmpty()) {
                dbWhere.append(" AND T0.VIPNo NOT IN (" + vipmnos + ") ");
            }


            dbQuery.append(" SELECT COUNT(T0.RECID) AS 'TOT' ").append(CRLF).append(dbFrom).append(CRLF).append(dbWhere);

            if(pageSize>0) {
                dbQuery.append(" ").append("LIMIT");
                dbQuery.append(" ");
                dbQuery.append(pageSize);
            }

            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    total_rec =Utils.getCursorINT(cursor,"TOT");
                    break;
                }
            }
        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "Total_VIPMembers failed", er);
        }
        return total_rec;
    }

    /**
     * Net points balance of one member over all branches and transaction types in the company.
     * VIPNo is compared as quoted text.
     */
    public long getVIPMemberPoints(String CO, int VIPNo) {

        long TOT=0L;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String CRLF="\n";

            StringBuilder dbQuery=new StringBuilder();
            StringBuilder dbWhere=new StringBuilder();
            String dbFrom=" FROM VIPTxan T0  ";


            dbWhere.append(" ").append("WHERE").append(" T0.CO=").append(Utils.QuotedStr(CO)).append("  ");
            dbWhere.append(" ").append("AND").append(" ");
            dbWhere.append(" T0.VIPNo").append("=").append(Utils.QuotedStr(VIPNo)).append(" ");
            dbWhere.append(" ").append(CRLF);


            // Same sign rule as in topBuyerVIPMembers: 'D' adds and anything else subtracts.
            dbQuery.append(" SELECT SUM(CASE WHEN T0.[DrCr]='D' THEN T0.[Points] ELSE  T0.[Points]*-1  END) AS 'TOT' ").append(CRLF).append(dbFrom).append(CRLF).append(dbWhere);

            try (Cursor cursor = database.rawQuery(dbQuery.toString(), null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    TOT =Utils.getCursorLONG(cursor,"TOT");
                } else {
                    TOT =0L;
                }
            }
        }catch (Exception er){
            er.fillInStackTrace();
            Log.e("accountDB", "getVIPMemberPoints failed", er);
        }
        // a negative balance is reported as zero
        return TOT >= 0L ? TOT : 0L;
    }

    /**
     * A null where clause deletes every row in VIPTxan.
     */
    public void deleteVIPTxan( ) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("VIPTxan",null , null);


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan failed", er);
        }
    }
    public void deleteVIPTxan( int RecID  ) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // RECID is compared with a quoted value, so the match relies on SQLite type affinity.
            database.delete("VIPTxan", "RECID='"+RecID+"'" , null);


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan failed", er);
        }
    }

    public void deleteVIPTxan( String CO, String NewBranch, String VIPNo) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // String.valueOf turns a null argument into the text "null", which matches only that
            // literal and never SQL NULL.
            database.delete("VIPTxan", "CO=? AND SourceBranch=?  AND VIPNo=?  " ,
                    new String[]{String.valueOf(CO), String.valueOf(NewBranch), String.valueOf(VIPNo)});


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan failed", er);
        }
    }

    public void deleteVIPTxan( String CO, String NewBranch) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("VIPTxan", "CO=? AND SourceBranch=?  " ,
                    new String[]{String.valueOf(CO), String.valueOf(NewBranch)});


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan failed", er);
        }
    }

    /**
     * Removes the branch's rows flagged OldTxan 'Y' or dated before TrnDate. TranDate is compared
     * as text with GENESIS.dateFormat output, so stored dates must use that format for "<" to
     * order correctly.
     */
    public void deleteVIPTxan_OldTXAN( String CO, String NewBranch, Date TrnDate) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("VIPTxan", "CO=? AND SourceBranch=? " +
                    "AND (OldTxan='"+"Y"+"' OR TranDate<"+Utils.QuotedStr(GENESIS.dateFormat.format(TrnDate))+") "  ,
                    new String[]{String.valueOf(CO), String.valueOf(NewBranch)});


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan_OldTXAN failed", er);
        }
    }

    /**
     * Same purge as above, limited to one member.
     */
    public void deleteVIPTxan_OldTXAN( String CO, String NewBranch, String vipMNo, Date trnDate) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }


            database.delete("VIPTxan", "CO=? AND SourceBranch=? "+
                    " AND VIPNo=? AND (OldTxan='"+"Y"+"' OR TranDate<"+Utils.QuotedStr(GENESIS.dateFormat.format(trnDate))+")",
                    new String[]{String.valueOf(CO), String.valueOf(NewBranch), String.valueOf(vipMNo)});


        }  catch (Exception er) {
            er.fillInStackTrace();
            Log.e("accountDB", "deleteVIPTxan_OldTXAN failed", er);
        }
    }

    /**
     * Returns true when a row with the same CO, branch, VIPNo, TxTp, DocNo, DrCr and Reference
     * exists. A null transaction gives false. On a query failure it returns found, which is false
     * unless the row had already been seen.
     */
    public boolean checkVIPTxan( VIPTxan VIPTxan) {

        try {
            boolean found=false;
            try {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }

                if(VIPTxan!=null){
                    try (Cursor cursor = database.query("VIPTxan",
                            new String[]{"RECID"},
                            "CO=".concat(Utils.QuotedStr(VIPTxan.CO)) +
                                    " AND SourceBranch=".concat(Utils.QuotedStr(VIPTxan.SourceBranch)) +
                                    "  AND VIPNo=".concat(Utils.QuotedStr(VIPTxan.VIPNo) +
                                    "  AND TxTp=".concat(Utils.QuotedStr(VIPTxan.TxTp)) +
                                    " AND DocNo=".concat(Utils.QuotedStr(VIPTxan.DocNo)) +
                                    "  AND  DrCr=".concat(Utils.QuotedStr(VIPTxan.DrCr)) +
                                    " AND Reference=".concat(Utils.QuotedStr(VIPTxan.Reference))) + " ", null, null, null, null)) {
                        // moveToFirst is false on an empty cursor, so found reports whether any
                        // row matched.
                        found = cursor.moveToFirst();
                    }
                    return found;
                }
                return false;

            }  catch (Exception er) {
                er.fillInStackTrace();
                Log.e("accountDB", "checkVIPTxan failed", er);
                return found;
            }
        } catch (Throwable undeclared) {
            // any other throwable is passed on unchanged
            throw rethrow(undeclared);
        }
    }

    /**
     * Reads and writes the VIPTxan and VIPCategory tables. The public paging fields hold the results
     * of the most recent search on this instance, and each search overwrites them.
     */

    /**
     * Inserts one transaction row; RecID is not written. Returns true only when insert gives a row
     * id above 0, and insert gives -1 on failure. A null argument returns false.
     */
    public boolean createVIPTxan(VIPTxan vipTxan) {
        boolean ok = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            if (vipTxan != null) {
     ContentValues values = new ContentValues();
     values.put("CO", vipTxan.CO);
     values.put("VIPNo", vipTxan.VIPNo);
     values.put("TranDate", vipTxan.TranDate);
     values.put("TxTp", vipTxan.TxTp);
     values.put("Details", vipTxan.Details);
     values.put("DocNo", vipTxan.DocNo);
     values.put("Reference", vipTxan.Reference);
     values.put("DrCr", vipTxan.DrCr);
     values.put("Points", vipTxan.Points);
     values.put("DTODate", vipTxan.DTODate);
     values.put("DTOTime", vipTxan.DTOTime);
     values.put("DTOUser", vipTxan.DTOUser);
     values.put("DTOMacID", vipTxan.DTOMacID);
     values.put("SourceBranch", vipTxan.SourceBranch);
     values.put("OldTxan", vipTxan.OldTxan);

    long insertId = database.insert("VIPTxan", null, values);
    if (insertId > 0) {
    ok = true;
    } //end if/else/end if/else/end if

            } //end if/else/end if/else/end if

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "createVIPTxan failed", ex);
            ok = false;
        } //end try/catch

        return ok;
    } //end func(createVIPTxan)

    /**
     * Upsert: when checkVIPTxan reports no match, the row is inserted instead. Otherwise every row
     * matching the seven key columns is overwritten, and the method returns true if at least one
     * row changed.
     */
    public boolean updateVIPTxan(VIPTxan vipTxan) {
        boolean ok = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            if (vipTxan != null) {
                if (!checkVIPTxan(vipTxan)) {
                    ok = createVIPTxan(vipTxan);
                } else {

                    ContentValues values = new ContentValues();
                    values.put("CO", vipTxan.CO);
                    values.put("VIPNo", vipTxan.VIPNo);
                    values.put("TranDate", vipTxan.TranDate);
                    values.put("TxTp", vipTxan.TxTp);
                    values.put("Details", vipTxan.Details);
                    values.put("DocNo", vipTxan.DocNo);
                    values.put("Reference", vipTxan.Reference);
                    values.put("DrCr", vipTxan.DrCr);
                    values.put("Points", vipTxan.Points);
                    values.put("DTODate", vipTxan.DTODate);
                    values.put("DTOTime", vipTxan.DTOTime);
                    values.put("DTOUser", vipTxan.DTOUser);
                    values.put("DTOMacID", vipTxan.DTOMacID);
                    values.put("SourceBranch", vipTxan.SourceBranch);
                    values.put("OldTxan", vipTxan.OldTxan);

                    // The argument order must follow the placeholders in the WHERE text. VIPNo is
                    // passed as text.
                    long result = database.update("VIPTxan", values,
                            "CO" + "=?" + " AND "
                                    + "SourceBranch" + "=?" + " "
                                    + " AND " + "VIPNo" + "=?" + " "
                                    + " AND " + "TxTp" + "=?" + " "
                                    + " AND " + "DocNo" + "=?" + " "
                                    + " AND " + "DrCr" + "=?" + " "
                                    + " AND " + "Reference" + "=?" + " "
                            , new String[]{vipTxan.CO, vipTxan.SourceBranch, String.valueOf(vipTxan.VIPNo),
                                    vipTxan.TxTp, vipTxan.DocNo, vipTxan.DrCr, vipTxan.Reference});

                    if (result > 0) {
                        ok = true;
                    } //end if/else/end if
                } //end if/else/end if / else/end if
            } //end if/else/end if/else/end if
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "updateVIPTxan failed", ex);
            ok = false;
        } //end try/catch
        return ok;
    } //end func(updateVIPTxan)

    /**
     * Inserts a batch inside one transaction. A failing row is logged and skipped, and the
     * remaining rows are still committed. A null list throws before the commit, so the transaction
     * is rolled back and the exception reaches the caller.
     */
    public void createVIPTxan(List<VIPTxan> vipTxans) {

        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        } //end if/else/end if

        database.beginTransaction();
        try {

            for (VIPTxan vipTxan : vipTxans) {

                try {

         ContentValues values = new ContentValues();
         values.put("CO", vipTxan.CO);
         values.put("VIPNo", vipTxan.VIPNo);
         values.put("TranDate", vipTxan.TranDate);
         values.put("TxTp", vipTxan.TxTp);
         values.put("Details", vipTxan.Details);
         values.put("DocNo", vipTxan.DocNo);
         values.put("Reference", vipTxan.Reference);
         values.put("DrCr", vipTxan.DrCr);
         values.put("Points", vipTxan.Points);
         values.put("DTODate", vipTxan.DTODate);
         values.put("DTOTime", vipTxan.DTOTime);
         values.put("DTOUser", vipTxan.DTOUser);
         values.put("DTOMacID", vipTxan.DTOMacID);
         values.put("SourceBranch", vipTxan.SourceBranch);
         values.put("OldTxan", vipTxan.OldTxan);

                    // Insert reports failure by returning -1 rather than throwing, so such a row
                    // is skipped silently.
                    database.insert("VIPTxan", null, values);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    Log.e("accountDB", "createVIPTxan failed", ex);
                }
            } //end for loop

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        } //end try/finally

    } //end func(createVIPTxan)

    /**
     * On a read error, the fields filled before the failure are kept and the partly filled object
     * is still returned.
     */
    private VIPTxan cursorToVIPTxan(Cursor cursor) {
        VIPTxan vipTxan = new VIPTxan();

        try {
            vipTxan.RecID = Utils.getCursorINT(cursor, "RECID");
            vipTxan.CO = Utils.getCursorString(cursor, "CO");
            vipTxan.VIPNo = Utils.getCursorINT(cursor, "VIPNo");
            vipTxan.TranDate = Utils.getCursorString(cursor, "TranDate");
            vipTxan.TxTp = Utils.getCursorString(cursor, "TxTp");
            vipTxan.Details = Utils.getCursorString(cursor, "Details");
            vipTxan.DocNo = Utils.getCursorString(cursor, "DocNo");
            vipTxan.Reference = Utils.getCursorString(cursor, "Reference");
            vipTxan.DrCr = Utils.getCursorString(cursor, "DrCr");
            vipTxan.Points = Utils.getCursorINT(cursor, "Points");
            vipTxan.DTODate = Utils.getCursorString(cursor, "DTODate");
            vipTxan.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            vipTxan.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            vipTxan.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            vipTxan.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            vipTxan.OldTxan = Utils.getCursorString(cursor, "OldTxan");

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "cursorToVIPTxan failed", ex);

        } //end try/catch

        return vipTxan;
    }

    /**
     * Lists one member's transactions, newest TranDate first, with optional type and keyword
     * filters. On error, the rows collected so far are returned.
     */
    public List<VIPTxan> searchVIPTxans(boolean IncludeOldTxan, String Co, String VIPNo, String[] TxTypes, String KeyWords
            , int PageNum, int PageSize) {
        List<VIPTxan> comments = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            TOTAL_PAGES = 0;
            PAGE_NUM = PageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            // The order of the bound arguments must follow the placeholders: CO, VIPNo, then one
            // per transaction type. No arguments are added for the keyword block, so its text must
            // carry no ? placeholders.
            List<String> vArgs = new ArrayList<>();
            vArgs.add(Co);
            vArgs.add(VIPNo);
            StringBuilder pTxTypes = new StringBuilder();
            for (String pTxtp : TxTypes) {
                // StringBuilder.isEmpty() exists only from API 35. Older devices check through
                // toString(), which gives the same result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!pTxTypes.isEmpty()) {
                        pTxTypes.append(",");
                    } //END if/end if
                } else {
                    if (!pTxTypes.toString().isEmpty()) {
                        pTxTypes.append(",");
                    } //end if/end if
                } //end if/else/end if

                pTxTypes.append("?");
                vArgs.add(pTxtp);
            } //end for loop

            StringBuilder vFROM = new StringBuilder();
vFROM.append(" FROM ").append("VIPTxan").append(" T0 ").append(" ");

            StringBuilder vWHERE = new StringBuilder();

    vWHERE.append(" WHERE ").append(" T0.").append("CO").append("=").append("?").append(" ").append(" ");

    vWHERE.append(" AND ").append(" T0.").append("VIPNo").append("=").append("?").append(" ").append(" ");

            if (IncludeOldTxan == false) {
    // A NULL OldTxan also fails this test, because NULL <> 'Y' is not true in SQL. Such rows
    // appear only when IncludeOldTxan is true.
    vWHERE.append(" AND ").append(" T0.").append("OldTxan").append("<>").append("'Y'").append(" ");
            } //end if

            // An empty TxTypes array adds no IN clause, so every type is returned.
            if (!pTxTypes.toString().isEmpty()) {
    vWHERE.append(" AND ").append(" T0.").append("TxTp").append(" IN (").append(pTxTypes).append(") ");
            } //end if/else/end if

            if (!KeyWords.isEmpty()) {
                vWHERE.append(Utils.buildFuzzyKeywordBlock(KeyWords,
                        "T0." + "DocNo",
                        "T0." + "Reference",
                        "T0." + "Details"));
            } //end if/else/end if

            StringBuilder vSQL = new StringBuilder();

            vSQL.append(" SELECT T0.* ");
            vSQL.append(vFROM);
            vSQL.append(vWHERE);
            // RECID breaks ties between equal TranDate values, which keeps page boundaries stable
            // between LIMIT offsets.
            vSQL.append(" ORDER BY T0.TranDate DESC ")
                    .append(",T0.RECID DESC ");

            //if page size is used then return correct pages
            if (PageSize > 0) {
                double vTOTPages = 0;
                // The count reuses the same FROM, WHERE and arguments, so TOTAL_RECORDS counts
                // exactly the rows being paged.
                String vCountSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                        + vFROM + vWHERE;

                try (Cursor dataset = database.rawQuery(vCountSQL, vArgs.toArray(new String[0]))) {
                    dataset.moveToFirst();
                    // COUNT yields a single row, so only the first row is read.
                    while (!dataset.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(dataset, "TOT");
                        break;
                    } //end while loop

                } //end try/catch

                // For example, 45 records with PageSize 20 give 3 pages. PageNum 2 gives PAGE_POS
                // 20 and LIMIT 20,20.
                vTOTPages = Math.ceil((double) TOTAL_RECORDS / PageSize);

                TOTAL_PAGES = (int) vTOTPages;
                PAGE_POS = (PAGE_NUM - 1) * PageSize;

                // A PageNum of 0 or below is reset to page 1. A PageNum past TOTAL_PAGES is kept
                // as given and yields an empty list.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                } //end if/else/end if
            } //end if/else/end if

            // This must run after the clamping above, because the offset is built from the
            // corrected PAGE_NUM. With PageSize 0 or less, all rows are returned, and
            // TOTAL_RECORDS and TOTAL_PAGES stay 0.
            if (PageSize > 0) {
                vSQL.append(" LIMIT ").append(((PAGE_NUM - 1) * PageSize) + "").append("," + PageSize + "");
            } //end if/else/end if

            try (Cursor dataset = database.rawQuery(vSQL.toString(), vArgs.toArray(new String[0]))) {
                dataset.moveToFirst();
                while (!dataset.isAfterLast()) {
                    VIPTxan comment = cursorToVIPTxan(dataset);
                    comments.add(comment);
                    dataset.moveToNext();
                } //end while loop
            } //end try/catch

        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[searchVIPTxans]::" + String.valueOf(ex.getMessage()));
            ex.fillInStackTrace();
        } //end try/catch

        return comments;
    }

    /**
     * Lists the transactions of one document, matched on CO, SourceBranch, TxTp and DocNo. Paging
     * works as in searchVIPTxans.
     */
    public List<VIPTxan> searchVIPTxans_Doc(String CO, String SourceBranch, String TxTp, String DocNo
            , String KeyWords, int PageNum, int PageSize) {
        List<VIPTxan> items = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            TOTAL_PAGES = 0;
            PAGE_NUM = PageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder vFROM = new StringBuilder();
vFROM.append(" FROM ").append("VIPTxan").append(" T0 ").append(" ");

            StringBuilder vWHERE = new StringBuilder();
    vWHERE.append(" WHERE ").append(" T0.").append("CO").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("SourceBranch").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("TxTp").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("DocNo").append("=").append("?").append(" ");
            String[] vArgs = new String[]{CO, SourceBranch, TxTp, DocNo};

            if (!KeyWords.isEmpty()) {
                vWHERE.append(Utils.buildFuzzyKeywordBlock(KeyWords,
                        "T0." + "DocNo",
                        "T0." + "Reference",
                        "T0." + "Details"));
            } //end if/else/end if

            StringBuilder vSQL = new StringBuilder();
            vSQL.append(" SELECT T0.* ");
            vSQL.append(vFROM);
            vSQL.append(vWHERE);
            vSQL.append(" ORDER BY T0.TranDate DESC ")
                    .append(",T0.RECID DESC ");

            //if page size is used then return correct pages
            if (PageSize > 0) {
                double vTOTPages = 0;
                String vCountSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                        + vFROM + vWHERE;

                try (Cursor dataset = database.rawQuery(vCountSQL, vArgs)) {
                    dataset.moveToFirst();
                    while (!dataset.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(dataset, "TOT");
                        break;
                    } //end while loop

                } //end try/catch

                vTOTPages = Math.ceil((double) TOTAL_RECORDS / PageSize);

                TOTAL_PAGES = (int) vTOTPages;
                PAGE_POS = (PAGE_NUM - 1) * PageSize;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                } //end if/else/end if
            } //end if/else/end if

            if (PageSize > 0) {
                vSQL.append(" LIMIT ").append(((PAGE_NUM - 1) * PageSize) + "").append("," + PageSize + "");
            } //end if/else/end if

            try (Cursor dataset = database.rawQuery(vSQL.toString(), vArgs)) {
                dataset.moveToFirst();
                while (!dataset.isAfterLast()) {
                    VIPTxan comment = cursorToVIPTxan(dataset);
                    items.add(comment);
                    dataset.moveToNext();
                } //end while loop
            } //end try/catch

        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + String.valueOf(ex.getMessage()));
            ex.fillInStackTrace();
        } //end try/catch

        return items;
    }

    /**
     * Same as the document search above, additionally narrowed by VIPNo and Reference. The
     * argument order follows the six placeholders.
     */
    public List<VIPTxan> searchVIPTxans_Doc(String CO, String SourceBranch, String TxTp, String DocNo
            , int VIPNo
            , String Reference
            , String KeyWords, int PageNum, int PageSize) {
        List<VIPTxan> items = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            TOTAL_PAGES = 0;
            PAGE_NUM = PageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder vFROM = new StringBuilder();
vFROM.append(" FROM ").append("VIPTxan").append(" T0 ").append(" ");

            StringBuilder vWHERE = new StringBuilder();
    vWHERE.append(" WHERE ").append(" T0.").append("CO").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("SourceBranch").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("TxTp").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("DocNo").append("=").append("?").append(" ")
          .append("   AND ").append(" T0.").append("VIPNo").append("=").append("?").append(" ")
          .append("   AND ").append(" T0.").append("Reference").append("=").append("?").append(" ");
            String[] vArgs = new String[]{CO, SourceBranch, TxTp, DocNo, String.valueOf(VIPNo), Reference};

            if (!KeyWords.isEmpty()) {
                vWHERE.append(Utils.buildFuzzyKeywordBlock(KeyWords,
                        "T0." + "DocNo",
                        "T0." + "Reference",
                        "T0." + "Details"));
            } //end if/else/end if

            StringBuilder vSQL = new StringBuilder();
            vSQL.append(" SELECT T0.* ");
            vSQL.append(vFROM);
            vSQL.append(vWHERE);
            vSQL.append(" ORDER BY T0.TranDate DESC ")
                    .append(",T0.RECID DESC ");

            //if page size is used then return correct pages
            if (PageSize > 0) {
                double vTOTPages = 0;
                String vCountSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                        + vFROM + vWHERE;

                try (Cursor dataset = database.rawQuery(vCountSQL, vArgs)) {
                    dataset.moveToFirst();
                    while (!dataset.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(dataset, "TOT");
                        break;
                    } //end while loop

                } //end try/catch

                vTOTPages = Math.ceil((double) TOTAL_RECORDS / PageSize);

                TOTAL_PAGES = (int) vTOTPages;
                PAGE_POS = (PAGE_NUM - 1) * PageSize;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                } //end if/else/end if
            } //end if/else/end if

            if (PageSize > 0) {
                vSQL.append(" LIMIT ").append(((PAGE_NUM - 1) * PageSize) + "").append("," + PageSize + "");
            } //end if/else/end if

            try (Cursor dataset = database.rawQuery(vSQL.toString(), vArgs)) {
                dataset.moveToFirst();
                while (!dataset.isAfterLast()) {
                    VIPTxan comment = cursorToVIPTxan(dataset);
                    items.add(comment);
                    dataset.moveToNext();
                } //end while loop
            } //end try/catch
        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[searchVIPTxans_Doc]::" + String.valueOf(ex.getMessage()));
            ex.fillInStackTrace();
        } //end try/catch

        return items;
} //end func

    /**
     * Rewrites the stored transactions for CO and SourceBranch, keeping recent rows and netting
     * older ones into summary rows.
     */
    public void sumVIPTxans(String CO, String SourceBranch, int NetOffPriorDays) {
        List<VIPTxan> items = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            Date vTranDate = Utils.IncrementDay(new Date(), NetOffPriorDays * -1);

            // Rows dated on or after the cutoff are copied unchanged with OldTxan 'N'. Older rows
            // are collapsed into one 'OLD CREDIT' and one 'OLD DEBIT' row per CO, SOURCEBRANCH and
            // VIPNO, dated the cutoff and carrying the summed POINTS. With NetOffPriorDays 30,
            // anything older than today minus 30 days is netted.
            String vSQL = "  SELECT '' AS [LINE],'N' AS [OldTxan],T0.[RECID],T0.[CO], T0.[VIPNO], T0.[TRANDATE], T0.[TXTP], T0.[DETAILS], T0.[DOCNO], T0.[REFERENCE], T0.[DRCR], T0.[POINTS], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[SOURCEBRANCH] "
                    + " FROM [" + "VIPTxan" + "] T0  "
                    + "  WHERE T0.[" + "TranDate" + "]>=" + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " ";

            vSQL += " AND T0.[" + "CO" + "]=?" + ""
                    + " AND T0.[" + "SourceBranch" + "]=?" + " " + " ";


            vSQL += " ";

            vSQL += " UNION ALL ";
            vSQL += " SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO], T0.[VIPNO], " + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " AS [TRANDATE], '' AS [TXTP], 'OLD CREDIT' AS [DETAILS], 'OLD' AS [DOCNO], '' AS [REFERENCE], 'C' AS [DRCR], SUM(T0.[POINTS]) AS [POINTS], MAX(T0.[DTODATE]) AS [DTODATE], MAX(T0.[DTOTIME]) AS [DTOTIME] , '' AS [DTOUSER], '' AS [DTOMACID], T0.[SOURCEBRANCH] "
                    + " FROM [" + "VIPTxan" + "] T0  "
                    + " WHERE T0.[" + "DRCR" + "]='C' AND  T0.[" + "TranDate" + "]<" + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " "
                    + " ";

            vSQL += " AND T0.[" + "CO" + "]=?" + ""
                    + " AND T0.[" + "SourceBranch" + "]=?" + " " + " ";

            vSQL += " GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[VIPNO] ";
            vSQL += " ";

            vSQL += " UNION ALL ";
            vSQL += " SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO], T0.[VIPNO], " + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " AS [TRANDATE], '' AS [TXTP], 'OLD DEBIT' AS [DETAILS], 'OLD' AS [DOCNO], '' AS [REFERENCE], 'D' AS [DRCR], SUM(T0.[POINTS]) AS [POINTS], MAX(T0.[DTODATE]) AS [DTODATE], MAX(T0.[DTOTIME]) AS [DTOTIME] , '' AS [DTOUSER], '' AS [DTOMACID], T0.[SOURCEBRANCH]  "
                    + " FROM [" + "VIPTxan" + "] T0 "
                    + " WHERE  T0.[" + "DRCR" + "]='D' AND  T0.[" + "TranDate" + "]<" + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " "
                    + " ";

            vSQL += " AND T0.[" + "CO" + "]=?" + ""
                    + " AND T0.[" + "SourceBranch" + "]=?" + " " + " ";

            vSQL += " GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[VIPNO] ";
            vSQL += " ";

            // Each of the three branches has its own CO and SourceBranch placeholders, in that
            // order, so the pair is repeated three times.
            String[] vArgs = new String[]{CO, SourceBranch, CO, SourceBranch, CO, SourceBranch};

            try (Cursor dataset = database.rawQuery(vSQL, vArgs)) {
                dataset.moveToFirst();
                while (!dataset.isAfterLast()) {
                    String vLINE = Utils.getCursorString(dataset, "LINE");
                    VIPTxan item = cursorToVIPTxan(dataset);
                    // LINE is empty only for rows from the first branch. It decides OldTxan, so
                    // summary rows are marked 'Y' whatever the cursor held.
                    item.OldTxan = (vLINE.isEmpty()) ? "N" : "Y";
                    items.add(item);
                    dataset.moveToNext();
                } //end while loop
            } //end try/catch

            // Nothing is deleted when the query returned no rows. Otherwise the rows are removed
            // first and the collapsed set is then inserted; summary rows carry RECID 0, but RecID
            // is never written on insert.
            if (!items.isEmpty()) {
                deleteVIPTxan(CO, SourceBranch);
                createVIPTxan(items);
            } //end if/else/end if


        } catch (Throwable ex) {
            Log.e("SQL LITE ER", "[sumVIPTxans]::" + String.valueOf(ex.getMessage()));
            ex.fillInStackTrace();
        } //end try/catch
    } //end func

    /*start: VIPCategory*/
    public void deleteVIPCategory() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            // A null where clause removes every row in the table.
            database.delete("VIPCategory", null, null);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteVIPCategory failed", ex);

        } //end try/catch

    } //end func

    public void deleteVIPCategory(int RecID) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            // RecID is an int, so only digits are inlined. It is compared as quoted text.
            database.delete("VIPCategory", "RECID" + "=" + "'" + RecID + "'", null);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteVIPCategory failed", ex);

        } //end try/catch
    } //end func(deleteVIPCategory)

    public void deleteVIPCategory(String CO, String VIPCatCode) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            // bound arguments keep quotes in the values from breaking the statement
            database.delete("VIPCategory", "CO" + "=? "
                    + "AND " + "VIPCatCode" + "=? "
                    + " ", new String[]{CO, VIPCatCode});

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteVIPCategory failed", ex);

        } //end try/catch
    } //end func(deleteVIPCategory)

    /**
     * Data access for the VIPCategory and POSVIPProgress tables. The public paging fields are shared
     * by both search methods, so they always describe whichever search ran last.
     */

    // ===========================================================
   // (2) POS VIP Category
   // ===========================================================

    // 2.1 check POS VIP Category
    public boolean checkVIPCategory(String pCO, String pVIPCatCode) {
        boolean found = false;

        try {
            // Every method runs this check first, so callers need not open the database. open() is
            // called when there is no database, when it is closed, or when the current thread
            // holds its lock.
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            String whereClause = "CO=? AND VIPCatCode=?  ";
            // String.valueOf on a null argument yields the text "null". A null code therefore
            // matches only a stored "null" string, never a NULL column.
            String[] whereArgs = {String.valueOf(pCO), String.valueOf(pVIPCatCode)};

            try (Cursor cursor = database.query("VIPCategory",
                    new String[]{"RECID"},
                    whereClause, whereArgs, null, null, null)) {
                // moveToFirst is true when at least one row matches. Only RECID is fetched because
                // existence is all that is needed.
                found = cursor.moveToFirst();
            }

            return found;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkVIPCategory failed", e);
            return found;
        }
    }

    // 2.1 check POS VIP Category
    public boolean checkVIPCategory(VIPCategory pVIPCategory) {
        boolean found = false;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pVIPCategory != null) {
                String whereClause = "CO=? "
                        + "AND VIPCatCode=? ";
                String[] whereArgs = {String.valueOf(pVIPCategory.CO), String.valueOf(pVIPCategory.VIPCatCode)};

                try (Cursor cursor = database.query("VIPCategory",
                        new String[]{"RECID"},
                        whereClause, whereArgs, null, null, null)) {
                    found = cursor.moveToFirst();
                }
            }

            return found;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkVIPCategory failed", e);
            return found;
        }
    }

    // 2.2 create new POS VIP Category
    public boolean createVIPCategory(VIPCategory pVIPCategory) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pVIPCategory != null) {
                ContentValues values = new ContentValues();
                values.put("CO", pVIPCategory.CO);
                values.put("Description", pVIPCategory.Description);
                values.put("VIPCatCode", pVIPCategory.VIPCatCode);
                values.put("DTODate", pVIPCategory.DTODate);
                values.put("DTOTime", pVIPCategory.DTOTime);
                values.put("DTOUser", pVIPCategory.DTOUser);
                values.put("DTOMacID", pVIPCategory.DTOMacID);

                // insert returns the new row id, or -1 on failure, so a value above zero means one
                // row was added.
                return database.insert("VIPCategory", null, values) > 0;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "createVIPCategory failed", e);
        }
        // Reached for a null argument or after any exception.
        return false;
    }

    // 2.2 update POS VIP Category, creating it when it does not exist
    public boolean updateVIPCategory(VIPCategory pVIPCategory) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pVIPCategory != null) {
                // Existence is keyed on CO plus VIPCatCode. A failed check reads as absent, so the
                // row is inserted instead of updated.
                if (!checkVIPCategory(pVIPCategory)) {
                    return createVIPCategory(pVIPCategory);
                } else {
                    // Every column is rewritten, including CO and VIPCatCode, which keep the same
                    // values they were matched on.
                    ContentValues values = new ContentValues();
                    values.put("CO", pVIPCategory.CO);
                    values.put("Description", pVIPCategory.Description);
                    values.put("VIPCatCode", pVIPCategory.VIPCatCode);
                    values.put("DTODate", pVIPCategory.DTODate);
                    values.put("DTOTime", pVIPCategory.DTOTime);
                    values.put("DTOUser", pVIPCategory.DTOUser);
                    values.put("DTOMacID", pVIPCategory.DTOMacID);

                    String whereClause = "CO=? "
                            + "AND VIPCatCode=? ";
                    String[] whereArgs = {String.valueOf(pVIPCategory.CO), String.valueOf(pVIPCategory.VIPCatCode)};

                    // True when at least one row with this CO and VIPCatCode was changed.
                    return database.update("VIPCategory", values, whereClause, whereArgs) > 0;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "updateVIPCategory failed", e);
        }
        return false;
    }

    // 2.3 cursor to VIPCategory
    private VIPCategory cursorToVIPCategory(Cursor pCursor) {
        // If reading fails, the object is returned with only the fields set before the failure;
        // the rest keep their defaults.
        VIPCategory objVIPCategory = new VIPCategory();

        try {
            objVIPCategory.RecID = Utils.getCursorINT(pCursor, "RECID");
            objVIPCategory.CO = Utils.getCursorString(pCursor, "CO");
            objVIPCategory.VIPCatCode = Utils.getCursorString(pCursor, "VIPCatCode");
            objVIPCategory.Description = Utils.getCursorString(pCursor, "Description");
            objVIPCategory.DTODate = Utils.getCursorString(pCursor, "DTODate");
            objVIPCategory.DTOTime = Utils.getCursorString(pCursor, "DTOTime");
            objVIPCategory.DTOUser = Utils.getCursorString(pCursor, "DTOUser");
            objVIPCategory.DTOMacID = Utils.getCursorString(pCursor, "DTOMacID");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToVIPCategory failed", e);
        }
        return objVIPCategory;
    }

    // 2.4 getVIPCategory
    public VIPCategory getVIPCategory(String pCO, String pVIPCatCode) {
        VIPCategory objVIPCategory = null;

        // A null or empty code returns null without touching the database.
        if (pVIPCatCode != null) {
            if (!pVIPCatCode.isEmpty()) {
                try {
                    if (database == null || !database.isOpen() ||
                            database.isDbLockedByCurrentThread()) open();

                    String SQL_WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(pCO) + "   "
                            + "AND  (T0.VIPCatCode=" + Utils.QuotedStr(pVIPCatCode) + " )";

                    String SQL = " SELECT T0.*  FROM VIPCategory T0  " + SQL_WHERE
                            + " ORDER BY T0.VIPCatCode ASC ,T0.Description ASC ";

                    try (Cursor cursor = database.rawQuery(SQL, null)) {
                        // Only the first row is read. The ORDER BY decides which row that is when
                        // several share the CO and code.
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            objVIPCategory = cursorToVIPCategory(cursor);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("accountDB", "getVIPCategory failed", e);
                }
            }
        }
        return objVIPCategory;
    }

    // 2.5 search VIPCategory
    public List<VIPCategory> searchVIPCategory(String pCO, String pSearch, final int palPageNumber, int pLimit) {
        List<VIPCategory> listdata = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // These fields are reset on every call. With pLimit 0 or below, TOTAL_PAGES, PAGE_POS
            // and TOTAL_RECORDS stay 0, while PAGE_NUM keeps the value passed in.
            TOTAL_PAGES = 0;
            PAGE_NUM = palPageNumber;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder SQL_FROM = new StringBuilder(" FROM VIPCategory T0  ");

            StringBuilder SQL_WHERE = new StringBuilder(" WHERE  T0.CO=" + Utils.QuotedStr(pCO) + "  ");
            // A null pSearch throws here. The catch logs it and the method returns an empty list.
            if (!pSearch.isEmpty()) {
                SQL_WHERE.append(Utils.buildFuzzyKeywordBlock(pSearch, "T0.VIPCatCode", "T0.Description"));
            }

            StringBuilder SQL = new StringBuilder(" SELECT T0.* ");
            SQL.append(SQL_FROM).append(SQL_WHERE);
            SQL.append(" ORDER BY T0.VIPCatCode ASC ,T0.Description ASC ");

            if (pLimit > 0) {
                // The count reuses SQL_FROM and SQL_WHERE, so TOTAL_RECORDS covers the same
                // filtered rows that the page query reads.
                String SQL_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT'  " + SQL_FROM + SQL_WHERE;
                try (Cursor cursor = database.rawQuery(SQL_COUNT, null)) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                // The page count rounds up. For example, 45 records at pLimit 20 give ceil(2.25) =
                // 3 pages, and 0 records give 0 pages.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) pLimit);

                // Page 3 at limit 20 gives PAGE_POS 40. A page number of 0 or below gives a
                // negative offset, so it is reset to page 1 at offset 0. A page past TOTAL_PAGES
                // is kept as passed, and the LIMIT then returns no rows.
                PAGE_POS = (PAGE_NUM - 1) * pLimit;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if (pLimit > 0) {
                // The offset is worked out from PAGE_NUM after the reset above, so it matches
                // PAGE_POS. With pLimit 0 or below no LIMIT is added, and every matching row is
                // returned.
                SQL.append(" LIMIT ").append((PAGE_NUM - 1) * pLimit).append(",").append(pLimit);
            }

            try (Cursor cursor = database.rawQuery(SQL.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listdata.add(cursorToVIPCategory(cursor));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "searchVIPCategory failed", e);
        }
        return listdata;
    }

    // 2.5 Total POS VIP Category
    public int Total_VIPCategory(int pLimit, String pCO) {
        int miTotal = 0;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            String SQL_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM VIPCategory T0   WHERE  T0.CO="
                    + Utils.QuotedStr(pCO) + "  ";

            if (pLimit > 0) SQL_COUNT = SQL_COUNT + " LIMIT " + pLimit;

            try (Cursor cursor = database.rawQuery(SQL_COUNT, null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    miTotal = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "Total_VIPCategory failed", e);
        }
        return miTotal;
    }

    // 2.1 delete old POS VIP Progress
    public void deletePOSVIPProgress() {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // Deletes every row in the table, for all companies.
            database.delete("POSVIPProgress", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deletePOSVIPProgress failed", e);
        }
    }

    // 2.1 delete old POS VIP Progress by RECID
    public void deletePOSVIPProgress(int pRecID) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();
            // Removes only the row with this RECID.
            String whereClause =  "RECID='" + pRecID+ "'";

            database.delete("POSVIPProgress", whereClause, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deletePOSVIPProgress failed", e);
        }
    }

    // 2.1 delete old POS VIP Progress
    public void deletePOSVIPProgress(String pCO, String pCode) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // Removes every row with this CO and Code.
            database.delete("POSVIPProgress", "CO=? AND Code=?  ",
                    new String[]{String.valueOf(pCO), String.valueOf(pCode)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deletePOSVIPProgress failed", e);
        }
    }

    // 2.1 check VIP Progress
    public boolean checkPOSVIPProgress(String pCO, String pCode) {
        boolean found = false;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            String whereClause = "CO=? AND Code=?  ";
            String[] whereArgs = {String.valueOf(pCO), String.valueOf(pCode)};

            try (Cursor cursor = database.query("POSVIPProgress",
                    new String[]{"RECID"},
                    whereClause, whereArgs, null, null, null)) {
                found = cursor.moveToFirst();
            }

            return found;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkPOSVIPProgress failed", e);
            // Any failure is reported as not found, the same as a missing row.
            return found;
        }
    }

    // 2.1 check VIP Progress
    public boolean checkPOSVIPProgress(POSVIPProgress pPOSVIPProgress) {
        boolean found = false;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pPOSVIPProgress != null) {
                String whereClause = "CO=? "
                        + "AND Code=? ";
                String[] whereArgs = {String.valueOf(pPOSVIPProgress.CO), String.valueOf(pPOSVIPProgress.Code)};

                try (Cursor cursor = database.query("POSVIPProgress",
                        new String[]{"RECID"},
                        whereClause, whereArgs, null, null, null)) {
                    found = cursor.moveToFirst();
                }
            }

            return found;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkPOSVIPProgress failed", e);
            return found;
        }
    }

    // 2.2 create new POS VIP Progress
    public boolean createPOSVIPProgress(POSVIPProgress pPOSVIPProgress) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pPOSVIPProgress != null) {
                ContentValues values = new ContentValues();
                values.put("CO", pPOSVIPProgress.CO);
                values.put("Description", pPOSVIPProgress.Description);
                values.put("Code", pPOSVIPProgress.Code);
                values.put("SeqNo", pPOSVIPProgress.SeqNo);
                values.put("Level", pPOSVIPProgress.Level);
                values.put("MaxLevel", pPOSVIPProgress.MaxLevel);
                values.put("DTODate", pPOSVIPProgress.DTODate);
                values.put("DTOTime", pPOSVIPProgress.DTOTime);
                values.put("DTOUser", pPOSVIPProgress.DTOUser);
                values.put("DTOMacID", pPOSVIPProgress.DTOMacID);

                // A value above zero means a row id came back, so one row was added.
                return database.insert("POSVIPProgress", null, values) > 0;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "createPOSVIPProgress failed", e);
        }
        return false;
    }

    // 2.2 update POS VIP Progress, creating it when it does not exist
    public boolean updatePOSVIPProgress(POSVIPProgress pPOSVIPProgress) {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            if (pPOSVIPProgress != null) {
                // Existence is keyed on CO plus Code. A failed check reads as absent, so the row
                // is inserted instead of updated.
                if (!checkPOSVIPProgress(pPOSVIPProgress)) {
                    return createPOSVIPProgress(pPOSVIPProgress);
                } else {
                    // Every column is rewritten, including CO and Code, with the values they were
                    // matched on.
                    ContentValues values = new ContentValues();
                    values.put("CO", pPOSVIPProgress.CO);
                    values.put("Description", pPOSVIPProgress.Description);
                    values.put("Code", pPOSVIPProgress.Code);
                    values.put("SeqNo", pPOSVIPProgress.SeqNo);
                    values.put("Level", pPOSVIPProgress.Level);
                    values.put("MaxLevel", pPOSVIPProgress.MaxLevel);
                    values.put("DTODate", pPOSVIPProgress.DTODate);
                    values.put("DTOTime", pPOSVIPProgress.DTOTime);
                    values.put("DTOUser", pPOSVIPProgress.DTOUser);
                    values.put("DTOMacID", pPOSVIPProgress.DTOMacID);

                    String whereClause = "CO=? "
                            + "AND Code=? ";
                    String[] whereArgs = {String.valueOf(pPOSVIPProgress.CO), String.valueOf(pPOSVIPProgress.Code)};

                    // True when at least one row with this CO and Code was changed.
                    return database.update("POSVIPProgress", values, whereClause, whereArgs) > 0;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "updatePOSVIPProgress failed", e);
        }
        return false;
    }

    // 2.3 cursor to POSVIPProgress
    private POSVIPProgress cursorToPOSVIPProgress(Cursor pCursor) {
        // If reading fails, the object is returned with only the fields set before the failure.
        POSVIPProgress objPOSVIPProgress = new POSVIPProgress();

        try {
            objPOSVIPProgress.RecID = Utils.getCursorINT(pCursor, "RECID");
            objPOSVIPProgress.CO = Utils.getCursorString(pCursor, "CO");
            objPOSVIPProgress.Code = Utils.getCursorString(pCursor, "Code");
            objPOSVIPProgress.Description = Utils.getCursorString(pCursor, "Description");
            objPOSVIPProgress.SeqNo = Utils.getCursorINT(pCursor, "SeqNo");
            objPOSVIPProgress.Level = Utils.getCursorINT(pCursor, "Level");
            objPOSVIPProgress.MaxLevel = Utils.getCursorINT(pCursor, "MaxLevel");
            objPOSVIPProgress.DTODate = Utils.getCursorString(pCursor, "DTODate");
            objPOSVIPProgress.DTOTime = Utils.getCursorString(pCursor, "DTOTime");
            objPOSVIPProgress.DTOUser = Utils.getCursorString(pCursor, "DTOUser");
            objPOSVIPProgress.DTOMacID = Utils.getCursorString(pCursor, "DTOMacID");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToPOSVIPProgress failed", e);
        }
        return objPOSVIPProgress;
    }

    // 2.4 getPOSVIPProgress
    public POSVIPProgress getPOSVIPProgress(String pCO, String pCode) {
        POSVIPProgress objPOSVIPProgress = null;

        // A null or empty code returns null without touching the database.
        if (pCode != null) {
            if (!pCode.isEmpty()) {
                try {
                    if (database == null || !database.isOpen() ||
                            database.isDbLockedByCurrentThread()) open();

                    String SQL_WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(pCO) + "   "
                            + "AND  (T0.Code=" + Utils.QuotedStr(pCode) + " )";

                    String SQL = " SELECT T0.*  FROM POSVIPProgress T0  " + SQL_WHERE
                            + " ORDER BY T0.SeqNo ASC ,T0.Code ASC ,T0.Description ASC ";

                    try (Cursor cursor = database.rawQuery(SQL, null)) {
                        // Only the first row is read. SeqNo comes first in the ordering, so the
                        // lowest SeqNo wins when several rows share the CO and code.
                        cursor.moveToFirst();
                        if (!cursor.isAfterLast()) {
                            objPOSVIPProgress = cursorToPOSVIPProgress(cursor);
                            cursor.moveToNext();
                        }
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("accountDB", "getPOSVIPProgress failed", e);
                }
            }
        }
        return objPOSVIPProgress;
    }

    // 2.5 search POSVIPProgress
    public List<POSVIPProgress> searchPOSVIPProgress(String pCO, String pSearch, final int palPageNumber, int pLimit) {
        List<POSVIPProgress> listdata = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // These fields are reset on every call and shared with searchVIPCategory, so they
            // describe only the latest search.
            TOTAL_PAGES = 0;
            PAGE_NUM = palPageNumber;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder SQL_FROM = new StringBuilder(" FROM POSVIPProgress T0  ");

            StringBuilder SQL_WHERE = new StringBuilder(" WHERE  T0.CO=" + Utils.QuotedStr(pCO) + "  ");
            // A null pSearch throws here. The catch logs it and an empty list is returned.
            if (!pSearch.isEmpty()) {
                SQL_WHERE.append(Utils.buildFuzzyKeywordBlock(pSearch, "T0.Code", "T0.Description"));
            }

            StringBuilder SQL = new StringBuilder(" SELECT T0.* ");
            SQL.append(SQL_FROM).append(SQL_WHERE);
            SQL.append(" ORDER BY T0.SeqNo ASC ,T0.Code ASC ,T0.Description ASC ");

            if (pLimit > 0) {
                // Same FROM and WHERE as the page query, so the total matches the filtered rows.
                String SQL_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT'  " + SQL_FROM + SQL_WHERE;
                try (Cursor cursor = database.rawQuery(SQL_COUNT, null)) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                // 45 records at pLimit 20 give 3 pages; 0 records give 0 pages.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) pLimit);

                // A page number of 0 or below is reset to page 1 at offset 0. A page past
                // TOTAL_PAGES yields an empty list.
                PAGE_POS = (PAGE_NUM - 1) * pLimit;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if (pLimit > 0) {
                // The offset follows PAGE_NUM after the reset, so page 0 and page 1 read the same
                // rows.
                SQL.append(" LIMIT ").append((PAGE_NUM - 1) * pLimit).append(",").append(pLimit);
            }

            try (Cursor cursor = database.rawQuery(SQL.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    listdata.add(cursorToPOSVIPProgress(cursor));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "searchPOSVIPProgress failed", e);
        }
        return listdata;
    }

    // 2.5 Total POSVIPProgress
    public int Total_VIPProgress(int pLimit, String pCO) {
        int miTotal = 0;

        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            String SQL_COUNT = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM POSVIPProgress T0   WHERE  T0.CO="  + Utils.QuotedStr(pCO) + "  ";

            if (pLimit > 0) SQL_COUNT = SQL_COUNT + " LIMIT " + pLimit;

            try (Cursor cursor = database.rawQuery(SQL_COUNT, null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    miTotal = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "Total_VIPProgress failed", e);
        }
        return miTotal;
    }

    public void deletePOSVIPProgressSub() {
        try {
            if (database == null || !database.isOpen() ||
                    database.isDbLockedByCurrentThread()) open();

            // Deletes every row in the table, for all companies.
            database.delete("POSVIPProgressSub", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deletePOSVIPProgressSub failed", e);
        }
    }

    /**
     * Data access for the POSVIPProgressSub and DEBPreAuth tables. Every public method catches its own
     * exceptions, logs them and returns false, null, zero or an empty list instead of throwing, so
     * callers cannot tell a failure from "no rows".
     */

    public void deletePOSVIPProgressSub(int RecID){
        try {
            // open() is called when there is no handle, the handle is closed, or the current
            // thread holds the database lock. The same guard precedes every query in this class.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("POSVIPProgressSub", "RECID='" + RecID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","deletePOSVIPProgressSub failed", e);
        }
    }

    /**
     * Deletes every row with this CO, Code and SubCode, the same key the check and update methods
     * use.
     */
    public void deletePOSVIPProgressSub(String CO, String Code, String SubCode){
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("POSVIPProgressSub", "CO=? AND Code=? AND SubCode=? ", new String[]{CO, Code, SubCode});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","deletePOSVIPProgressSub failed", e);
        }
    }

    public boolean checkPOSVIPProgressSub(String CO, String Code, String SubCode){
        boolean Result=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // True when at least one row has this key, because moveToFirst is false on an empty
            // result.
            try (Cursor result = database.query("POSVIPProgressSub", new String[]{"RECID"}, "CO=? AND Code=? AND SubCode=? ", new String[]{CO, Code, SubCode}, null, null, null)) {

                Result = result.moveToFirst();

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","checkPOSVIPProgressSub failed", e);
        }
        return Result;
    }

    public boolean checkPOSVIPProgressSub(POSVIPProgressSub POSVIPProgressSub){
        boolean Result=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if(POSVIPProgressSub!=null){

                try (Cursor result = database.query("POSVIPProgressSub", new String[]{"RECID"}, "CO=? AND Code=? AND SubCode=? ", new String[]{POSVIPProgressSub.CO, POSVIPProgressSub.Code, POSVIPProgressSub.SubCode}, null, null, null)) {

                    Result = result.moveToFirst();

                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","checkPOSVIPProgressSub failed", e);
        }
        return Result;
    }

    /**
     * Returns true only when insert gives a positive row id, since SQLiteDatabase.insert returns
     * -1 on failure. No duplicate check is made here, so callers wanting one row per key go
     * through updatePOSVIPProgressSub.
     */
    public boolean createPOSVIPProgressSub(POSVIPProgressSub POSVIPProgressSub){
        boolean Result=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if(POSVIPProgressSub!=null){

                ContentValues values = new ContentValues();

                values.put("CO", POSVIPProgressSub.CO);
                values.put("Description", POSVIPProgressSub.Description);
                values.put("Code", POSVIPProgressSub.Code);
                values.put("SubCode", POSVIPProgressSub.SubCode);
                values.put("Level", POSVIPProgressSub.Level);
                values.put("DTODate", POSVIPProgressSub.DTODate);
                values.put("DTOTime", POSVIPProgressSub.DTOTime);
                values.put("DTOUser", POSVIPProgressSub.DTOUser);
                values.put("DTOMacID", POSVIPProgressSub.DTOMacID);


                long insert_RecID = database.insert("POSVIPProgressSub", null, values);

                if (insert_RecID > 0)
                    Result = true;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","createPOSVIPProgressSub failed", e);
        }

        return Result;
    }

    /**
     * Insert-or-update keyed on CO, Code and SubCode. When no row exists, the result is that of
     * createPOSVIPProgressSub. Otherwise every matching row is overwritten, and true means at
     * least one row changed. The existence check returns false on error, so a failing check leads
     * to an insert attempt.
     */
    public boolean updatePOSVIPProgressSub(POSVIPProgressSub POSVIPProgressSub){
        boolean Result=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if(POSVIPProgressSub!=null) {
                if(!checkPOSVIPProgressSub(POSVIPProgressSub)){
                    Result=createPOSVIPProgressSub(POSVIPProgressSub);
                }else {
                    ContentValues values = new ContentValues();

                    values.put("CO", POSVIPProgressSub.CO);
                    values.put("Description", POSVIPProgressSub.Description);
                    values.put("Code", POSVIPProgressSub.Code);
                    values.put("SubCode", POSVIPProgressSub.SubCode);
                    values.put("Level", POSVIPProgressSub.Level);
                    values.put("DTODate", POSVIPProgressSub.DTODate);
                    values.put("DTOTime", POSVIPProgressSub.DTOTime);
                    values.put("DTOUser", POSVIPProgressSub.DTOUser);
                    values.put("DTOMacID", POSVIPProgressSub.DTOMacID);

                    long insert_RecID = database.update("POSVIPProgressSub", values, "CO=? AND Code=? AND SubCode=? ", new String[]{POSVIPProgressSub.CO, POSVIPProgressSub.Code, POSVIPProgressSub.SubCode});

                    if (insert_RecID > 0)
                        Result = true;
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","updatePOSVIPProgressSub failed", e);
        }

        return Result;
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first.
     * If a column read throws, the fields set so far are kept and the rest stay at their defaults.
     */
    private POSVIPProgressSub cursorToPOSVIPProgressSub(Cursor result) {
        POSVIPProgressSub POSVIPProgressSub = new POSVIPProgressSub();
        try {

            POSVIPProgressSub.RecID = Utils.getCursorINT(result,"RECID");
            POSVIPProgressSub.CO = Utils.getCursorString(result,"CO");
            POSVIPProgressSub.Code = Utils.getCursorString(result,"Code");
            POSVIPProgressSub.Description = Utils.getCursorString(result,"Description");
            POSVIPProgressSub.SubCode = Utils.getCursorString(result,"SubCode");
            POSVIPProgressSub.Level = Utils.getCursorINT(result,"Level");
            POSVIPProgressSub.DTODate = Utils.getCursorString(result,"DTODate");
            POSVIPProgressSub.DTOTime = Utils.getCursorString(result,"DTOTime");
            POSVIPProgressSub.DTOUser = Utils.getCursorString(result,"DTOUser");
            POSVIPProgressSub.DTOMacID = Utils.getCursorString(result,"DTOMacID");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","cursorToPOSVIPProgressSub failed", e);
        }
        return POSVIPProgressSub;
    }

    /**
     * Returns null when Code is null or empty, when nothing matches, or on error. With several
     * matches, only the first in Code, SubCode, Description order is returned.
     */
    public POSVIPProgressSub getPOSVIPProgressSub(String CO,String Code, String SubCode) {
        POSVIPProgressSub POSVIPProgressSub = null;
        try {
            if((Code!=null && !Code.isEmpty())) {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                    open();

                String WhereClause = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + "   AND  (T0.Code=" + Utils.QuotedStr(Code) + " ) AND  (T0.SubCode=" + Utils.QuotedStr(SubCode) + " )";


                String SqlSelect = " SELECT T0.*  FROM POSVIPProgressSub T0  " + WhereClause + " ORDER BY T0.Code ASC ,T0.SubCode ASC ,T0.Description ASC ";

                try (Cursor result = database.rawQuery(SqlSelect, null)) {

                    result.moveToFirst();
                    if (!result.isAfterLast()) {

                        POSVIPProgressSub = cursorToPOSVIPProgressSub(result);
                        result.moveToNext();
                    }

                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","getPOSVIPProgressSub failed", e);
        }

        return POSVIPProgressSub;
    }

    /**
     * TotalRecords is the page size and PageNum is 1-based. A page size of zero or less returns
     * every matching row and leaves TOTAL_RECORDS, TOTAL_PAGES and PAGE_POS at zero. Code and
     * Description must not be null, and an empty string drops that filter.
     */
    public List<POSVIPProgressSub> searchPOSVIPProgressSub(String CO,String Code, String Description, int PageNum,int TotalRecords) {
        List<POSVIPProgressSub> POSVIPProgressSubList = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // Reset before querying, so a failed search does not leave the figures from the
            // previous one.
            TOTAL_PAGES=0;
            PAGE_NUM=PageNum;
            PAGE_POS=0;
            TOTAL_RECORDS=0;

            StringBuilder SqlExec=new StringBuilder(" FROM POSVIPProgressSub T0  ");
            StringBuilder WhereClause=new StringBuilder(" WHERE  T0.CO="+Utils.QuotedStr(CO)+"  ");

            if(!Code.isEmpty()){
                WhereClause.append(" AND T0.Code=");
                WhereClause.append(Utils.QuotedStr(Code));
            }

            if(!Description.isEmpty()){
                // Keyword matching over SubCode, Code and Description is added on top of the CO
                // filter.
                WhereClause.append(Utils.buildFuzzyKeywordBlock(Description, "T0.SubCode", "T0.Code", "T0.Description"));
            }
            StringBuilder SqlSelect=new StringBuilder(" SELECT T0.* ");
            SqlSelect.append(SqlExec);
            SqlSelect.append(WhereClause);
            SqlSelect.append(" ORDER BY T0.Code ASC ,T0.SubCode ASC ,T0.Description ASC ");


            if(TotalRecords>0){
                String SqlCount=" SELECT COUNT(T0.RECID) AS 'TOT'  "+SqlExec+WhereClause;

                try (Cursor result = database.rawQuery(SqlCount, null)) {

                    result.moveToFirst();
                    while (!result.isAfterLast()) {

                        TOTAL_RECORDS = Utils.getCursorINT(result,"TOT");

                        break;
                    }

                }
                // For example, 23 matching rows with a page size of 10 give 3 pages, and PageNum 2
                // gives PAGE_POS 10.
                TOTAL_PAGES = (int) Math.ceil(((double) TOTAL_RECORDS / (double) TotalRecords));
                PAGE_POS = (PAGE_NUM - 1) * TotalRecords;

                // A PageNum of zero or less would give a negative offset, so paging falls back to
                // the first page.
                if ((PAGE_POS < 0)) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
            if(TotalRecords>0){
                SqlSelect.append(" LIMIT ");
                // Computed from PAGE_NUM after the fallback above, so it equals PAGE_POS. PageNum
                // 2 with page size 10 gives LIMIT 10,10.
                SqlSelect.append((PAGE_NUM - 1) * TotalRecords);
                SqlSelect.append(",");
                SqlSelect.append(TotalRecords);
            }

            try (Cursor result = database.rawQuery(SqlSelect.toString(), null)) {
                result.moveToFirst();
                while (!result.isAfterLast()) {

                    POSVIPProgressSub POSVIPProgressSub = cursorToPOSVIPProgressSub(result);
                    POSVIPProgressSubList.add(POSVIPProgressSub);
                    result.moveToNext();
                }
            }


        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","searchPOSVIPProgressSub failed", e);
        }

        return POSVIPProgressSubList;
    }

    /**
     * Counts the POSVIPProgressSub rows for company CO and returns 0 on error.
     */
    public int Total_POSVIPProgressSub(int TotalRecords,String CO) {
        int Total = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            String SqlCount=" SELECT COUNT(T0.RECID) AS 'TOT'   FROM POSVIPProgressSub T0   WHERE  T0.CO="+Utils.QuotedStr(CO)+"  ";
            if(TotalRecords>0){
                SqlCount+=" LIMIT "+TotalRecords;
            }

            try (Cursor result = database.rawQuery(SqlCount, null)) {

                result.moveToFirst();
                while (!result.isAfterLast()) {

                    Total = Utils.getCursorINT(result,"TOT");

                    break;
                }

            }
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB","Total_POSVIPProgressSub failed", e);
        }
        return Total;
    }

    /**
     * Removes every DEBPreAuth row, whatever the company or branch.
     */
    public void deleteDEBPreAuth() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("DEBPreAuth", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","deleteDEBPreAuth failed", e);
        }
    }

    public void deleteDEBPreAuth(int RecID){
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("DEBPreAuth", "RECID='" + RecID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","deleteDEBPreAuth failed", e);
        }
    }

    /**
     * Removes every pre-auth for this company and branch, for any account, status or date.
     */
    public void clearDEBPreAuth(String CO, String Branch){
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            database.delete("DEBPreAuth", "CO=? AND BRANCH=?  ", new String[]{CO, Branch});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","clearDEBPreAuth failed", e);
        }
    }

    public boolean checkDEBPreAuth(String CO, String Branch,String Account,String AUTHNO){
        boolean Result=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            try (Cursor result = database.query("DEBPreAuth", new String[]{"RECID"}, "CO=? AND BRANCH='" + Utils.escapeSql(Branch) + "' AND Account='" + Utils.escapeSql(Account) + "' AND AUTHNO=?  ", new String[]{CO, AUTHNO}, null, null, null)) {

                Result = result.moveToFirst();

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","checkDEBPreAuth failed", e);
        }
        return Result;
    }

    /**
     * True when an outstanding (Status 'O') pre-auth exists for this account and transaction type
     * on TxDate. TRANDATE is compared as text, so TxDate must use the same GENESIS.dateFormat
     * pattern that GeneratePreAuthOTP stores.
     */
    public boolean checkDEBPreAuthOutstanding(String CO, String Branch,String Account,String TxType,String TxDate){
        boolean Result=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            try (Cursor result = database.query("DEBPreAuth", new String[]{"RECID"}, "CO=? AND BRANCH='" + Utils.escapeSql(Branch) + "' AND Account='" + Utils.escapeSql(Account) + "' AND TRANDATE=? AND TxTp='" + Utils.escapeSql(TxType) + "' AND Status='O' ", new String[]{CO, TxDate}, null, null, null)) {

                Result = result.moveToFirst();

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","checkDEBPreAuthOutstanding failed", e);
        }
        return Result;
    }

    /**
     * Returns the outstanding pre-auth already issued today for this account and transaction type,
     * or creates one with a new OTP. Returns null when saving fails or anything throws, including
     * when DEBMaster is null.
     */
    public DEBPreAuth GeneratePreAuthOTP(hubDB hubDB, DEBMaster DEBMaster, String AUTHNO, String TxType) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // One timestamp feeds TRANDATE, DTODATE and DTOTIME so they always agree with each
            // other.
            Date _now = new Date();
            String TRANDATE=GENESIS.dateFormat.format(_now);

            // Reusing the outstanding record keeps one live OTP per account, type and day. The
            // supplied AUTHNO is not used on this path.
            if (checkDEBPreAuthOutstanding(DEBMaster.CO, DEBMaster.Branch, DEBMaster.Account, TxType,TRANDATE)) {

                return getDEBPreAuth(DEBMaster.CO, DEBMaster.Branch, DEBMaster.Account, TxType,TRANDATE);

            } else {
                String OTP = Utils.GenerateRandomNumbersKeys(5);

                DEBPreAuth DEBPreAuth=new DEBPreAuth();
                DEBPreAuth.CO =DEBMaster.CO;
                DEBPreAuth.Branch =DEBMaster.Branch;
                DEBPreAuth.Account =DEBMaster.Account;
                DEBPreAuth.TRANDATE =TRANDATE ;
                DEBPreAuth.AUTHNO =AUTHNO;
                DEBPreAuth.NAME =DEBMaster.Name;
                DEBPreAuth.HQAUTHNO ="";
                // Must stay "O", because checkDEBPreAuthOutstanding looks for Status 'O' and a
                // later call on the same day then reuses this record.
                DEBPreAuth.Status ="O"; //Outstanding
                DEBPreAuth.TxTp =TxType;
                DEBPreAuth.UnAlloc ="N";
                DEBPreAuth.RetnDocNo ="";
                DEBPreAuth.OTP =OTP;
                DEBPreAuth.DTODATE =TRANDATE;
                DEBPreAuth.DTOTIME = GENESIS.timeFormat.format(_now);
                DEBPreAuth.DTOUSER = GENESIS.CURRENT_USERCODE;
                DEBPreAuth.DTOMACID = GENESIS.DEVICE_ID;
                DEBPreAuth.CRLIMIT=DEBMaster.CreditLimit;
                DEBPreAuth.BALANCE=DEBMaster.DEFAULT_BALANCE;
                // Available credit. For example, a limit of 5000 with a balance of 1200 gives
                // 3800.
                DEBPreAuth.OPENTOBUY=DEBMaster.CreditLimit-DEBMaster.DEFAULT_BALANCE;
                DEBPreAuth.CHEQLIMIT=0;
                DEBPreAuth.CHEQUES=0;
                DEBPreAuth.PDC=0;
                DEBPreAuth.TOTALUSED=0;



                // The app trigger is created only after the record is saved. If saving fails, the
                // method falls through and returns null.
                if(updateDEBPreAuth(DEBPreAuth)) {
                    hubDB.createAppTrigger(DEBPreAuth.CO, DEBPreAuth.Branch, "DEBPREAUTH", "UPDATE", DEBPreAuth.TxTp, "", "", "", DEBPreAuth.Account, DEBPreAuth.TRANDATE, "");
                    return DEBPreAuth;
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","GeneratePreAuthOTP failed", e);
        }

        return null;
    }

    /**
     * Matches on CO, Branch, Account and AUTHNO, and a null DEBPreAuth gives false.
     */
    public boolean checkDEBPreAuth(DEBPreAuth DEBPreAuth){
        boolean Result=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if(DEBPreAuth!=null){

                try (Cursor result = database.query("DEBPreAuth", new String[]{"RECID"}, "CO=? AND BRANCH=? AND Account=? AND AUTHNO=?  ", new String[]{DEBPreAuth.CO, DEBPreAuth.Branch, DEBPreAuth.Account, DEBPreAuth.AUTHNO}, null, null, null)) {

                    Result = result.moveToFirst();

                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","checkDEBPreAuth failed", e);
        }
        return Result;
    }

    /**
     * Inserts without checking for an existing row. Returns true only for a positive row id, since
     * insert returns -1 on failure.
     */
    public boolean createDEBPreAuth(DEBPreAuth DEBPreAuth){
        boolean Result=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if(DEBPreAuth!=null){

                ContentValues values = new ContentValues();

                values.put("CO", DEBPreAuth.CO);
                values.put("BRANCH", DEBPreAuth.Branch);
                values.put("Account", DEBPreAuth.Account);
                values.put("TRANDATE", DEBPreAuth.TRANDATE);
                values.put("AUTHNO", DEBPreAuth.AUTHNO);
                values.put("NAME", DEBPreAuth.NAME);
                values.put("HQAUTHNO", DEBPreAuth.HQAUTHNO);
                values.put("Status", DEBPreAuth.Status);
                values.put("TxTp", DEBPreAuth.TxTp);
                values.put("UnAlloc", DEBPreAuth.UnAlloc);
                values.put("RetnDocNo", DEBPreAuth.RetnDocNo);
                values.put("OTP", DEBPreAuth.OTP);
                values.put("DTODATE", DEBPreAuth.DTODATE);
                values.put("DTOTIME", DEBPreAuth.DTOTIME);
                values.put("DTOUSER", DEBPreAuth.DTOUSER);
                values.put("DTOMACID", DEBPreAuth.DTOMACID);
                values.put("CRLIMIT", DEBPreAuth.CRLIMIT);
                values.put("BALANCE", DEBPreAuth.BALANCE);
                values.put("OPENTOBUY", DEBPreAuth.OPENTOBUY);
                values.put("CHEQLIMIT", DEBPreAuth.CHEQLIMIT);
                values.put("CHEQUES", DEBPreAuth.CHEQUES);
                values.put("PDC", DEBPreAuth.PDC);
                values.put("TOTALUSED", DEBPreAuth.TOTALUSED);

                long insert_RecID = database.insert("DEBPreAuth", null, values);

                if (insert_RecID > 0)
                    Result = true;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB","createDEBPreAuth failed", e);
        }

        return Result;
    }

    //<editor-fold desc="DEBPreAuth">
    public boolean updateDEBPreAuth(DEBPreAuth data) {
        try {
            // This guard calls open() when the handle is null, closed, or locked by the current
            // thread. The same check opens every public method.
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread())
                open();
            if (!(data == null )) {
                // This acts as an upsert. If checkDEBPreAuth reports no matching row, the record
                // goes to createDEBPreAuth and that result is returned.
                if (!checkDEBPreAuth(data))
                    return createDEBPreAuth(data);
                else {
                    ContentValues values = new ContentValues();
                    values.put("CO", data.CO);
                    values.put("BRANCH", data.Branch);
                    values.put("Account", data.Account);
                    values.put("TRANDATE", data.TRANDATE);
                    values.put("AUTHNO", data.AUTHNO);
                    values.put("NAME", data.NAME);
                    values.put("HQAUTHNO", data.HQAUTHNO);
                    values.put("Status",data.Status);
                    values.put("TxTp",data.TxTp);
                    values.put("UnAlloc",data.UnAlloc);
                    values.put("RetnDocNo",data.RetnDocNo);
                    values.put("OTP",data.OTP);
                    values.put("DTODATE",data.DTODATE);
                    values.put("DTOTIME",data.DTOTIME);
                    values.put("DTOUSER",data.DTOUSER);
                    values.put("DTOMACID",data.DTOMACID);
                    values.put("CRLIMIT",data.CRLIMIT);
                    values.put("BALANCE",data.BALANCE);
                    values.put("OPENTOBUY",data.OPENTOBUY);
                    values.put("CHEQLIMIT",data.CHEQLIMIT);
                    values.put("CHEQUES",data.CHEQUES);
                    values.put("PDC",data.PDC);
                    values.put("TOTALUSED",data.TOTALUSED);

                    // The key is CO, BRANCH, Account and AUTHNO. These columns are also put in
                    // values with the same data, so the update leaves them unchanged.
                    long result = database.update("DEBPreAuth", values, "CO=? AND BRANCH=? AND Account=? AND AUTHNO=?  ",
                            new String[]{String.valueOf(data.CO), String.valueOf(data.Branch), String.valueOf(data.Account), String.valueOf(data.AUTHNO)});
                    // update returns the number of rows changed, so this is true only if at least
                    // one row matched the key.
                    if (result > 0)
                        return true;
                    else
                        return false;
                }
            } else
                return false;
        } catch (Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("accountDB", "updateDEBPreAuth failed", ex);
            return false;
        }
    }
    /**
     * Column names here must match those written in updateDEBPreAuth. If a read throws, the partly
     * filled object is still returned, not null.
     */
    private DEBPreAuth cursorToDEBPreAuth(Cursor cursor) {
        DEBPreAuth data = new DEBPreAuth();
        try {
            data.recID = Utils.getCursorINT(cursor, "RECID");
            data.CO = Utils.getCursorString(cursor,"CO");
            data.Branch = Utils.getCursorString(cursor,"BRANCH");
            data.Account = Utils.getCursorString(cursor,"Account");
            data.TRANDATE = Utils.getCursorString(cursor,"TRANDATE");
            data.AUTHNO = Utils.getCursorString(cursor,"AUTHNO");
            data.NAME = Utils.getCursorString(cursor,"NAME");
            data.HQAUTHNO = Utils.getCursorString(cursor,"HQAUTHNO");
            data.Status = Utils.getCursorString(cursor, "Status");
            data.TxTp = Utils.getCursorString(cursor, "TxTp");
            data.UnAlloc = Utils.getCursorString(cursor, "UnAlloc");
            data.RetnDocNo = Utils.getCursorString(cursor, "RetnDocNo");
            data.OTP = Utils.getCursorString(cursor, "OTP");
            data.DTODATE = Utils.getCursorString(cursor, "DTODATE");
            data.DTOTIME = Utils.getCursorString(cursor, "DTOTIME");
            data.DTOUSER = Utils.getCursorString(cursor, "DTOUSER");
            data.DTOMACID = Utils.getCursorString(cursor, "DTOMACID");
            data.CRLIMIT = Utils.getCursorDouble(cursor, "CRLIMIT");
            data.BALANCE = Utils.getCursorDouble(cursor, "BALANCE");
            data.OPENTOBUY = Utils.getCursorDouble(cursor, "OPENTOBUY");
            data.CHEQLIMIT = Utils.getCursorDouble(cursor, "CHEQLIMIT");
            data.CHEQUES = Utils.getCursorDouble(cursor, "CHEQUES");
            data.PDC = Utils.getCursorDouble(cursor, "PDC");
            data.TOTALUSED = Utils.getCursorDouble(cursor, "TOTALUSED");
        }
        catch (Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBPreAuth failed", ex);
        }
        return data;
    }
    /**
     * Returns the row with the lowest AUTHNO for this account, transaction type and date. Returns
     * null if no row matches or the query fails.
     */
    public DEBPreAuth getDEBPreAuth(String CO,String Branch,String Account,String TxTp,String TranDate) {
        DEBPreAuth data = null;
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread())
                open();
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch)  + " AND T0.Account=" + Utils.QuotedStr(Account)  ;
            sWhere += "   AND  (T0.TxTp=" + Utils.QuotedStr(TxTp) + " AND T0.TRANDATE=" + Utils.QuotedStr(TranDate) + " )";
            String sSql = " SELECT T0.*  FROM DEBPreAuth T0  " + sWhere + " ORDER BY T0.AUTHNO ASC  ";
            try (Cursor cur = database.rawQuery(sSql, null);) {
                // On an empty result moveToFirst leaves the cursor after the last row, so data
                // stays null.
                cur.moveToFirst();
                if (cur.isAfterLast() == false) {
                    data = cursorToDEBPreAuth(cur);
                    cur.moveToNext();
                }
            }
        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "getDEBPreAuth failed", ex);
            return data;
        }
        return data;
    }
    /**
     * Same as getDEBPreAuth by type and date, but only rows with Status 'O' are considered.
     */
    public DEBPreAuth getDEBPreAuth_Active(String CO,String Branch,String Account,String TxTp,String TranDate) {
        DEBPreAuth data = null;
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread() )
                open();
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch)  + " AND T0.Account=" + Utils.QuotedStr(Account)  ;
            sWhere += "   AND  (T0.TxTp=" + Utils.QuotedStr(TxTp) + " AND T0.TRANDATE=" + Utils.QuotedStr(TranDate) + " AND T0.Status='O' )";
            String sSql = " SELECT T0.*  FROM DEBPreAuth T0  " + sWhere + " ORDER BY T0.AUTHNO ASC  ";
            try (Cursor cur = database.rawQuery(sSql, null);) {
                cur.moveToFirst();
                if (cur.isAfterLast() == false) {
                    data = cursorToDEBPreAuth(cur);
                    cur.moveToNext();
                }
            }
        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "getDEBPreAuth_Active failed", ex);
            return data;
        }
        return data;
    }

    /**
     * Looks up a single record by its full key, or returns null.
     */
    public DEBPreAuth getDEBPreAuth(String CO,String Branch,String Account,String AUTHNO) {
        DEBPreAuth data = null;
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread() )
                open();
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch)  + " AND T0.Account=" + Utils.QuotedStr(Account)  ;
            sWhere += "   AND  (T0.AUTHNO=" + Utils.QuotedStr(AUTHNO) + " )";
            String sSql = " SELECT T0.*  FROM DEBPreAuth T0  " + sWhere + " ORDER BY T0.AUTHNO ASC  ";
            try (Cursor cur = database.rawQuery(sSql, null);) {
                cur.moveToFirst();
                if (cur.isAfterLast() == false) {
                    data = cursorToDEBPreAuth(cur);
                    cur.moveToNext();
                }
            }
        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "getDEBPreAuth failed", ex);
            return data;
        }
        return data;
    }

    /**
     * An empty TxTp, TranDate or AUTHNO drops that filter. A null one throws inside the try, so
     * the method returns an empty list. A PageLimit of 0 or less returns all rows and leaves the
     * totals at 0.
     */
    public List<DEBPreAuth> searchDEBPreAuth(String CO,String Branch,String Account,String TxTp,String TranDate,String AUTHNO,int PageNo, int PageLimit) {
        List<DEBPreAuth> datas = new ArrayList<>();
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread() )
                open();

            TOTAL_PAGES = 0;
            PAGE_NUM = PageNo;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            String sFrom = " FROM DEBPreAuth T0  ";
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + "   AND  T0.BRANCH=" + Utils.QuotedStr(Branch)  + "   AND  T0.Account=" + Utils.QuotedStr(Account)  + "  ";
            if ( !TxTp.isEmpty()) {
                sWhere += " AND  T0.TxTp=" + Utils.QuotedStr(TxTp) + "  ";
            }
            if ( ! TranDate.isEmpty())
                sWhere += " AND  T0.TRANDATE=" + Utils.QuotedStr(TranDate)  + "  ";
            if ( ! AUTHNO.isEmpty())
                sWhere += " AND ( T0.AUTHNO ='" + AUTHNO.replace("'", "''") + "' ) ";

            String sOrder = " ORDER BY T0.AUTHNO ASC ";

            String sSql = " SELECT T0.* " + sFrom + sWhere + sOrder;

            if (PageLimit > 0) {
                // The count uses the same FROM and WHERE as the row query, so TOTAL_RECORDS
                // matches what paging can reach.
                String sSqlCount = " SELECT COUNT(T0.RECID) AS 'TOT'  " + sFrom + sWhere;
                try (Cursor cur = database.rawQuery(sSqlCount, null);) {
                    cur.moveToFirst();
                    if (cur.isAfterLast() == false) {
                        TOTAL_RECORDS = Utils.getCursorINT(cur,"TOT");
                    }
                }
                // For example, 45 records at 20 per page give ceil(2.25) = 3 pages. TOTAL_RECORDS
                // is 0 when nothing matches, which gives 0 pages.
                TOTAL_PAGES = (int)Math.ceil(TOTAL_RECORDS / (double)PageLimit);
                PAGE_POS = ((PAGE_NUM - 1) * PageLimit);
                // A PageNo of 0 or less is treated as page 1. A page past the last one is not
                // clamped and yields an empty list.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
            // LIMIT offset,count
            if (PageLimit > 0)
                sSql += " LIMIT " + ((PAGE_NUM - 1) * PageLimit) + "," + PageLimit;

            try (Cursor cur = database.rawQuery(sSql, null);) {
                cur.moveToFirst();
                while (cur.isAfterLast() == false) {
                    DEBPreAuth data = cursorToDEBPreAuth(cur);
                    datas.add(data);
                    cur.moveToNext();
                }
            }
        }catch(Exception ex){
            ex.fillInStackTrace();
            Log.e("accountDB", "searchDEBPreAuth failed", ex);
            return datas;
        }
        return datas;
    }
    /**
     * Returns every open (Status 'O') record for the account in AUTHNO order, with no paging.
     * Empty TxTp or TranDate drops that filter.
     */
    public List<DEBPreAuth> getDEBPreAuths(String CO,String Branch,String Account,String TxTp,String TranDate) {
        List<DEBPreAuth> datas = new ArrayList<>();
        try
        {
            if(database == null || database.isOpen() == false || database.isDbLockedByCurrentThread() )
                open();
            String sWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + "   AND  T0.BRANCH=" + Utils.QuotedStr(Branch)  + "   AND  T0.Account=" + Utils.QuotedStr(Account)  + "  ";
            if ( !TxTp.isEmpty()) {
                sWhere += " AND  T0.TxTp=" + Utils.QuotedStr(TxTp) + "  ";
            }
            if ( ! TranDate.isEmpty())
                sWhere += " AND  T0.TRANDATE=" + Utils.QuotedStr(TranDate)  + "  ";
            sWhere += " AND ( T0.Status ='O' ) ";
            String sSql2 = " SELECT T0.*  FROM DEBPreAuth T0  " + sWhere + " ORDER BY T0.AUTHNO ASC ";
            try (Cursor cur = database.rawQuery(sSql2, null);) {
                cur.moveToFirst();
                while (cur.isAfterLast() == false) {
                    DEBPreAuth data = cursorToDEBPreAuth(cur);
                    datas.add(data);
                    cur.moveToNext();
                }
            }
        }catch(Exception ex){
            ex.fillInStackTrace();
            Log.e("accountDB", "getDEBPreAuths failed", ex);
            return datas;
        }
        return datas;
    }
    //</editor-fold>

    public void close() {}

    public void open() {}

    // Throws any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
