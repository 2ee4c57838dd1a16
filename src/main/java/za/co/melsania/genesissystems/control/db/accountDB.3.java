package za.co.melsania.genesissystems.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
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
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;

/**
 * Builds raw SQL over DEBMaster joined to DEBBalance. TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM and
 * PAGE_POS are shared fields that each search or export overwrites, so they describe only the most
 * recent call.
 */
public class accountDB {


    private SQLiteDatabase database;

    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;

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



}
