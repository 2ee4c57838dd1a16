package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.POSVIPProgressSub;

/**
 * Data access for the POSVIPProgressSub and DEBPreAuth tables. Every public method catches its own
 * exceptions, logs them and returns false, null, zero or an empty list instead of throwing, so
 * callers cannot tell a failure from "no rows".
 */
public class accountDB {

    private SQLiteDatabase database;

    /**
     * Paging figures left by searchPOSVIPProgressSub for the caller to read after each search. All
     * four are shared by every search on this instance.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;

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

}
