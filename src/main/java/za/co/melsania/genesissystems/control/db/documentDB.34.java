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
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVHEAD;

/**
 * Data access for GRV header and detail rows. The public paging fields are shared state: each
 * search or export overwrites them, so they describe only the most recent call.
 */
public class documentDB {

    private SQLiteDatabase database;

    /**
     * Set from a COUNT over the same FROM and WHERE text as the row query, so it matches what
     * paging walks through.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;


    /**
     * Returns one page of headers, newest first. On any failure it logs and returns whatever was
     * collected, usually an empty list. A null TXTP, GRVSTATUS or queryFilters throws inside the
     * try and also yields an empty list.
     */
    public List<STKGRVHEAD> searchSTKGRVHEADs(
            String CO, String BRANCH,
            String ACCOUNT,
            String[] TXTP, String[] GRVSTATUS,
            String GRVNO,
             HashMap<String, String> queryFilters,
             int pageNumber,
             int itemsToFetch) {
        List<STKGRVHEAD> models = new ArrayList<>();
        try {
            // The connection is reopened when it is missing, closed or held by the calling thread.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            int TILDOCPrefixDigits = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int TILDOCSuffixDigits = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));
            String strippedDocNo = "";
            // If stripping fails, strippedDocNo stays empty and the search goes on without the
            // extra exact-match alternatives.
            try {
                strippedDocNo = Utils.StripDocNo(GRVNO, TILDOCPrefixDigits, TILDOCSuffixDigits);
            } catch (Exception ex) {
                ex.fillInStackTrace();
                Log.e("documentDB", "searchSTKGRVHEADs failed", ex);
            }

            TOTAL_PAGES = 0;
            // PAGE_NUM keeps the caller's value here. It is clamped only when the computed offset
            // is negative, so a page past TOTAL_PAGES just returns an empty list.
            PAGE_NUM = pageNumber;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder TXTYPEs = new StringBuilder();
            // An empty array adds no TXTP clause, so every transaction type matches.
            for(String TXTP0 : TXTP) {
                // StringBuilder.isEmpty() is only available from API 35. Older devices check
                // through toString(). Both branches put a comma between values and none before the
                // first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!TXTYPEs.isEmpty()) {
                        TXTYPEs.append(",");
                    }
                }else {
                    if(!TXTYPEs.toString().isEmpty()) {
                        TXTYPEs.append(",");
                    }
                }
                TXTYPEs.append(Utils.QuotedStr(TXTP0));
            }

            StringBuilder STATUses = new StringBuilder();
            for(String STATUS : GRVSTATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!STATUses.isEmpty()) {
                        STATUses.append(",");
                    }
                }else {
                    if(!STATUses.toString().isEmpty()) {
                        STATUses.append(",");
                    }
                }
                STATUses.append(Utils.QuotedStr(STATUS));
            }

            StringBuilder FROM_QUERY = new StringBuilder();
            StringBuilder WHERE_QUERY = new StringBuilder();
            StringBuilder QUERY_buffer = new StringBuilder();

            FROM_QUERY.append(" FROM STKGRVHEAD T0  ");

            // WHERE_QUERY
            WHERE_QUERY.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO)).append("  ");
            WHERE_QUERY.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(BRANCH)).append("  ");

            if(ACCOUNT !=null && !ACCOUNT.isEmpty()) {
                WHERE_QUERY.append(" AND  T0.Account=").append(Utils.QuotedStr(ACCOUNT)).append("  ");
            }

            if(!STATUses.toString().isEmpty()) {
                WHERE_QUERY.append(" AND T0.GRVSTATUS IN (").append(STATUses).append(") ");
            }

            if(!TXTYPEs.toString().isEmpty()) {
                WHERE_QUERY.append(" AND T0.TXTP IN (").append(TXTYPEs).append(") ");
            }

            // The search text may be a GRV number, account, document number or reference. It is an
            // exact match on GRVNO or a fuzzy match on the other three.
            if(GRVNO!=null && !GRVNO.isEmpty()) {
                String escapedFuzzy = Utils.escapeSql(GRVNO);
                WHERE_QUERY.append(" AND (T0.GRVNO=").append(Utils.QuotedStr(GRVNO))
                        .append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.Account", escapedFuzzy))
                        .append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.DocNo", escapedFuzzy))
                        .append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.DOCREFERENCE", escapedFuzzy)).append(" ");
                // The stripped form adds exact matches on GRVNO and DocNo, so scanned numbers with
                // extra prefix or suffix digits still find the document.
                if(!strippedDocNo.isEmpty()) {
                    WHERE_QUERY.append(" OR  T0.GRVNO=").append(Utils.QuotedStr(strippedDocNo));
                    WHERE_QUERY.append(" OR T0.DocNo=").append(Utils.QuotedStr(strippedDocNo)).append("  ");
                }
                // Closing the group keeps the ORs from binding with the CO/BRANCH/status ANDs.
                // Without the brackets, rows from other companies or branches could match.
                WHERE_QUERY.append(" ) ");
            }

            // Keys go in unquoted as column names and must be columns of STKGRVHEAD. Only values
            // are quoted.
            for (HashMap.Entry<String, String> entry : queryFilters.entrySet()){
                WHERE_QUERY.append(" AND T0.")
                        .append(entry.getKey()).append("=").append(Utils.QuotedStr(entry.getValue()));
            }

            // Default: GRVDATE DESC, GRVNO DESC, DocNo DESC
            QUERY_buffer.append(" SELECT T0.* ").append(FROM_QUERY).append(WHERE_QUERY);
            // The fixed order with GRVNO and DocNo as tie-breakers keeps successive LIMIT pages in
            // the same sequence.
            QUERY_buffer.append(" ORDER BY T0.GRVDATE DESC ,T0.GRVNO DESC,T0.DocNo DESC ");

            if(itemsToFetch > 0) {
                // There is no ORDER BY or LIMIT, so this counts every matching row, not just one
                // page.
                String COUNT_SQL = " SELECT COUNT(T0.RECID) AS 'TOT'  ";
                COUNT_SQL = COUNT_SQL.concat(FROM_QUERY.toString()).concat(WHERE_QUERY.toString());
                try (Cursor cursor = database.rawQuery(COUNT_SQL, null)) {
                    cursor.moveToFirst();
                    if(!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor,"TOT");
                    }
                }
                // Example: 45 records at 20 per page gives ceil(2.25) = 3 pages. Zero records
                // gives 0 pages.
                TOTAL_PAGES =(int) Math.ceil(TOTAL_RECORDS / (double) itemsToFetch);
                // Example: page 3 at 20 per page starts at row 40. Page 0 or below gives a
                // negative offset, which is clamped next.
                PAGE_POS = ((PAGE_NUM-1) * itemsToFetch);

                if(PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            // Pagination after counting
            if(itemsToFetch > 0) {
                // Uses SQLite's LIMIT offset,count form. After the clamp, the offset always equals
                // PAGE_POS.
                QUERY_buffer.append(" LIMIT ")
                        .append((PAGE_NUM - 1) * itemsToFetch).append(",").append(itemsToFetch);
            }

            try (Cursor cursor = database.rawQuery(QUERY_buffer.toString(), null)) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    models.add(cursorToSTKGRVHEAD(cursor));
                    cursor.moveToNext();
                }
            }

        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "searchSTKGRVHEADs failed", ex);
        }
        return models;
    }

    /**
     * Exports filtered STKGRVHEADs to CSV files with pagination.
     * Each page is written to a separate file in the exports directory:
     *   GENESIS.EXPORTS_DIR + "/STKGRVHEAD_<S2SCODE>_<pageNum>.csv"
     *
     * @param vco  Company code
     * @param vBranch Branch code
     * @param vAccount Account filter (nullable)
     * @param vTxtp TXT type array
     * @param vGrvStatus GRV status array
     * @param vDocNo Doc number / Account / fuzzy search
     * @param queryFilters Additional column=value filters
     * @param itemsPerPage Records per page; if <=0 (or there are no pages), exports all to a single file named STKGRVHEAD_<S2SCODE>.csv
     * @return SparseArray with index 0 = "0" on success, "" if a file failed, "EX" on failure; index 1 = status message
     */
    public SparseArray<String> exportSTKGRVHEADsToCSV(String vco, String vBranch, String vAccount,
            String[] vTxtp, String[] vGrvStatus, String vDocNo,
            HashMap<String, String> queryFilters,
            int itemsPerPage) {
        // Unlike the search methods, this does not reopen the connection. The database must
        // already be open.
        SparseArray<String> ret = new SparseArray<>();
        try {
            TOTAL_PAGES = 0;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            GENESIS.dateFormat.format(new Date());

            int TILDOCPrefixDigits = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int TILDOCSuffixDigits = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));

            String strippedDocNo = "";
            try {
                // Only numeric input is stripped here, whereas the search always attempts it.
                if (vDocNo != null && !vDocNo.isEmpty() && Utils.isNumber(vDocNo)) {
                    strippedDocNo = Utils.StripDocNo(vDocNo, TILDOCPrefixDigits, TILDOCSuffixDigits);
                    Log.i("BARCODE", vDocNo + " | " + strippedDocNo);
                }
            } catch (Exception ignored) {
                ignored.fillInStackTrace();
                Log.e("documentDB", "exportSTKGRVHEADsToCSV failed", ignored);
            }

            // ---- Build TXT type and GRV status filters ----
            StringBuilder TXTYPEs = new StringBuilder();
            for(String TXTP0 : vTxtp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!TXTYPEs.isEmpty()) TXTYPEs.append(",");
                }else {
                    if(!TXTYPEs.toString().isEmpty()) TXTYPEs.append(",");
                }
                TXTYPEs.append(Utils.QuotedStr(TXTP0));
            }

            StringBuilder STATUses = new StringBuilder();
            for(String STATUS : vGrvStatus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!STATUses.isEmpty()) STATUses.append(",");
                }else {
                    if(!STATUses.toString().isEmpty()) STATUses.append(",");
                }
                STATUses.append(Utils.QuotedStr(STATUS));
            }

            // ---- Build the shared WHERE clause (same as searchSTKGRVHEADs) ----
            StringBuilder FROM_QUERY = new StringBuilder();
            StringBuilder WHERE_QUERY = new StringBuilder();

            FROM_QUERY.append(" FROM STKGRVHEAD T0  ");

            WHERE_QUERY.append(" WHERE  T0.CO=").append(Utils.QuotedStr(vco)).append("  ");
            WHERE_QUERY.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(vBranch)).append("  ");

            if(vAccount != null && !vAccount.isEmpty()) {
                WHERE_QUERY.append(" AND  T0.Account=").append(Utils.QuotedStr(vAccount)).append("  ");
            }

            if(!STATUses.toString().isEmpty()) {
                WHERE_QUERY.append(" AND T0.GRVSTATUS IN (").append(STATUses).append(") ");
            }

            if(!TXTYPEs.toString().isEmpty()) {
                WHERE_QUERY.append(" AND T0.TXTP IN (").append(TXTYPEs).append(") ");
            }

            if(vDocNo != null && !vDocNo.isEmpty()) {
                String escapedFuzzy = Utils.escapeSql(vDocNo);
                WHERE_QUERY.append(" AND (T0.GRVNO=").append(Utils.QuotedStr(vDocNo))
                        .append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.Account", escapedFuzzy))
                        .append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.DocNo", escapedFuzzy))
                        .append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.DOCREFERENCE", escapedFuzzy)).append(" ");
                if(!strippedDocNo.isEmpty()) {
                    WHERE_QUERY.append(" OR  T0.GRVNO=").append(Utils.QuotedStr(strippedDocNo));
                    WHERE_QUERY.append(" OR T0.DocNo=").append(Utils.QuotedStr(strippedDocNo)).append("  ");
                }
                WHERE_QUERY.append(" ) ");
            }

            for (HashMap.Entry<String, String> entry : queryFilters.entrySet()){
                WHERE_QUERY.append(" AND T0.")
                        .append(entry.getKey()).append("=").append(Utils.QuotedStr(entry.getValue()));
            }

            // ---- Shared SELECT query ----
            StringBuilder SELECT_QUERY = new StringBuilder();
            SELECT_QUERY.append(" SELECT T0.* ").append(FROM_QUERY).append(WHERE_QUERY);
            SELECT_QUERY.append(" ORDER BY T0.GRVDATE DESC ,T0.GRVNO DESC,T0.DocNo DESC ");

            // The count reuses the export's WHERE text, so TOTAL_PAGES sets how many page files
            // are written.
            if(itemsPerPage > 0) {
                // Get total count
                String COUNT_SQL = " SELECT COUNT(T0.RECID) AS 'TOT'  ";
                COUNT_SQL = COUNT_SQL.concat(FROM_QUERY.toString()).concat(WHERE_QUERY.toString());
                try (Cursor cursor = database.rawQuery(COUNT_SQL, null)) {
                    cursor.moveToFirst();
                    if(!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }
                TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS / (double) itemsPerPage);
                // PAGE_NUM is not set by this method, so this uses the value left by the last
                // search. The file loop below computes its own offsets.
                PAGE_POS = ((PAGE_NUM - 1) * itemsPerPage);

                if(PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            StringBuilder ERROR = new StringBuilder();
            int fileCount = 0;

            // ================================================================
            // SINGLE FILE EXPORT (no pages): all records in one file
            // ================================================================
            if(itemsPerPage <= 0 || TOTAL_PAGES <= 0) {
                String allFileName = "STKGRVHEAD_" + GENESIS.CurrentProfile.S2SCODE + ".csv";
                File exportFile = new File(GENESIS.EXPORTS_DIR, allFileName);
                try {
                    exportFile.createNewFile();
                    // FileWriter truncates an existing file, so a repeat export replaces the
                    // earlier output. createNewFile only matters when no file exists yet.
                    FileWriter fileWriter = new FileWriter(exportFile);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                    try (Cursor cursor = database.rawQuery(SELECT_QUERY.toString(), null)) {
                        String[] columnNames = cursor.getColumnNames();
                        bufferedWriter.write(TextUtils.join(",", columnNames));
                        bufferedWriter.newLine();

                        while (cursor.moveToNext()) {
                            List<String> row = new ArrayList<>();
                            for (int i = 0; i < columnNames.length; i++) {
                                String value = cursor.getString(i);
                                // Commas inside values become spaces so every row keeps the
                                // header's column count. Null becomes an empty field. Quotes and
                                // line breaks are written unchanged.
                                row.add(value != null ? value.replace(",", " ") : "");
                            }
                            bufferedWriter.write(TextUtils.join(",", row));
                            bufferedWriter.newLine();
                        }
                    }
                    bufferedWriter.flush();
                    bufferedWriter.close();
                    fileCount = 1;
                } catch (Exception exc) {
                    exc.fillInStackTrace();
                    Log.e("documentDB", "exportSTKGRVHEADsToCSV failed", exc);
                    // The error is recorded rather than thrown, so the result reports it through
                    // index 1.
                    ERROR.append("[PAGE] ").append(exc.getMessage());
                }
            } else {
                // ================================================================
                // PAGED EXPORT: write each page to a separate CSV file
                // ================================================================
                for (int p = 1; p <= TOTAL_PAGES; p++) {
                    String fileName = "STKGRVHEAD_" + GENESIS.CurrentProfile.S2SCODE + "_" + p + ".csv";
                    File exportFile = new File(GENESIS.EXPORTS_DIR, fileName);

                    try {
                        exportFile.createNewFile();
                        FileWriter fileWriter = new FileWriter(exportFile);
                        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

                        // Example: page 2 at 50 per page starts at offset 50 and holds rows 51 to
                        // 100.
                        int offset = (p - 1) * itemsPerPage;
                        StringBuilder PAGED_QUERY = new StringBuilder(SELECT_QUERY);
                        PAGED_QUERY.append("  LIMIT ").append(offset).append(", ").append(itemsPerPage);

                        try (Cursor cursor = database.rawQuery(PAGED_QUERY.toString(), null)) {
                            String[] columnNames = cursor.getColumnNames();
                            bufferedWriter.write(TextUtils.join(",", columnNames));
                            bufferedWriter.newLine();

                            while (cursor.moveToNext()) {
                                List<String> row = new ArrayList<>();
                                for (int i = 0; i < columnNames.length; i++) {
                                    String value = cursor.getString(i);
                                    row.add(value != null ? value.replace(",", " ") : "");
                                }
                                bufferedWriter.write(TextUtils.join(",", row));
                                bufferedWriter.newLine();
                            }
                        }

                        bufferedWriter.flush();
                        bufferedWriter.close();
                        fileCount++;
                    } catch (Exception exc) {
                        exc.fillInStackTrace();
                        Log.e("documentDB", "exportSTKGRVHEADsToCSV failed", exc);
                        // A failed page is recorded and the loop continues, so later pages are
                        // still written.
                        ERROR.append("[PAGE_").append(p).append("] ").append(exc.getMessage());
                    }
                }
            }

            // Set result
            if(ERROR.toString().isEmpty()) {
                ret.put(0, "0");
                // Example: "Exported 1 File" or "Exported 3 Files".
                ret.put(1, "Exported " + fileCount + " File" + (fileCount > 1 ? "s" : ""));
            } else {
                ret.put(0, "");
                ret.put(1, ERROR.toString());
            }

        } catch (Exception ex) {
            // Reached only for failures outside the per-file blocks. The message may be null.
            ret.put(0, "EX");
            ret.put(1, ex.getMessage());
        }
        return ret;
    }



    /**
     * Counts headers by company, branch, types and statuses only. Account, document-number and
     * extra filters are not applied, so this can be larger than the search's TOTAL_RECORDS.
     * Returns 0 on error, which looks the same as no matches.
     */
    public int Total_STKGRVHEADs(int  itemsToFetch, String vco, String vBranch, String[] vTxtp, String[] vGrvStatus) {
        int totalRecords =0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder TXTYPEs = new StringBuilder();
            for(String TXTP0 : vTxtp) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!TXTYPEs.isEmpty()) {
                        TXTYPEs.append(",");
                    }
                }else {
                    if(!TXTYPEs.toString().isEmpty()) {
                        TXTYPEs.append(",");
                    }
                }
                TXTYPEs.append(Utils.QuotedStr(TXTP0));
            }

            StringBuilder STATUses = new StringBuilder();
            for(String STATUS : vGrvStatus) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!STATUses.isEmpty()) {
                        STATUses.append(",");
                    }
                }else {
                    if(!STATUses.toString().isEmpty()) {
                        STATUses.append(",");
                    }
                }
                STATUses.append(Utils.QuotedStr(STATUS));
            }

            StringBuilder FROM_QUERY = new StringBuilder();
            StringBuilder WHERE_QUERY = new StringBuilder();
            StringBuilder QUERY_buffer = new StringBuilder();

            FROM_QUERY.append(" FROM STKGRVHEAD T0  ");

            // WHERE_QUERY
            WHERE_QUERY.append(" WHERE  T0.CO=").append(Utils.QuotedStr(vco)).append("  ");
            WHERE_QUERY.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(vBranch)).append("  ");

            if(!STATUses.toString().isEmpty()) {
                WHERE_QUERY.append(" AND T0.GRVSTATUS IN (").append(STATUses).append(") ");
            }

            if(!TXTYPEs.toString().isEmpty()) {
                WHERE_QUERY.append(" AND T0.TXTP IN (").append(TXTYPEs).append(") ");
            }

            String COUNT_SQL = " SELECT COUNT(T0.RECID) AS 'TOT'  ";
            COUNT_SQL = COUNT_SQL + FROM_QUERY + WHERE_QUERY;

            QUERY_buffer.append(COUNT_SQL);

            // COUNT returns a single row, so any LIMIT of 1 or more leaves the total unchanged.
            if(itemsToFetch>0) {
                QUERY_buffer.append(" LIMIT ").append(itemsToFetch);
            }
            try (Cursor cursor = database.rawQuery(QUERY_buffer.toString(), null)) {
                cursor.moveToFirst();
                if(!cursor.isAfterLast()) {
                    totalRecords = Utils.getCursorINT(cursor,"TOT");
                }
            }

        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "Total_STKGRVHEADs failed", ex);
        }
        return totalRecords;
    }





    public void deleteSTKGRVDETL(int vRECID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // RECID is compared with a quoted literal. SQLite converts it when the column has
            // numeric affinity.
            database.delete("STKGRVDETL", "RECID='" + vRECID + "'", null);
        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVDETL failed", ex);
        }
    }

    /**
     * Removes only the line-number-zero detail rows of one document. Other lines are untouched.
     */
    public void deleteSTKGRVDETL_ZeroLines(String vco,String vbranch,String vTxtp,String vgrvno) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Placeholders bind by position: CO, BRANCH, TXTP, GRVNO. The argument array must keep
            // this order.
            String whereClause = "LINENO=0 AND CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ";

            // Values are bound as text; null is bound as "null" just as plain concatenation would give
            database.delete("STKGRVDETL", whereClause, new String[]{
                    String.valueOf(vco), String.valueOf(vbranch), String.valueOf(vTxtp), String.valueOf(vgrvno)});
        }catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVDETL_ZeroLines failed", ex);
        }
    }

}
