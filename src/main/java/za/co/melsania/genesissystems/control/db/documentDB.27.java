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
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;

/**
 * Reads and writes ORDHeader and ORDDetails. The public paging fields hold the results of the most
 * recent search or export, and each later call overwrites them.
 */
public class documentDB {

    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;
    private SQLiteDatabase database;

    public List<DOCHeader> searchORDHeaders(String intCode, String intBranch, String[] types, String[] status, String keyword,
                                            HashMap<String, String> columns, int page, int PAGE_SIZE) {

        List<DOCHeader> headers = new ArrayList<>();

        try {

            // open() runs when there is no connection, the connection is closed, or the current
            // thread already holds the database lock.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Parameters 76 and 77 of the till settings give the start index and length that
            // StripDocNo uses to cut a document number out of a scanned barcode.
            int BARCODE_STRIP_START_INDEX = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int BARCODE_STRIP_LENGTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));

            String DOCNO = "";
            if (keyword != null) {
                try {
                    // Only numeric keywords are treated as barcodes. If stripping fails, DOCNO
                    // stays empty and the search uses the keyword alone.
                    if (!keyword.isEmpty() && Utils.isNumber(keyword)) {
                        DOCNO = Utils.StripDocNo(keyword, BARCODE_STRIP_START_INDEX, BARCODE_STRIP_LENGTH);
                        Log.i("BARCODE", keyword + " | " + DOCNO);
                    }
                } catch (Exception ignored) {
                    ignored.fillInStackTrace();
                    Log.e("documentDB", "searchORDHeaders failed", ignored);
                }
            }

            // The paging fields are reset before the query is built. A failure therefore leaves
            // zero totals, with PAGE_NUM set to the requested page.
            TOTAL_PAGES = 0;
            PAGE_NUM = page;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            StringBuilder whereType = new StringBuilder();
            for (String t : types) {
                // Both branches do the same thing, putting a comma before every value except the
                // first. StringBuilder.isEmpty() is only called on Android 15 and later. Older
                // releases go through toString() instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!whereType.isEmpty()) {
                        whereType.append(",");
                    }
                } else {
                    if (!whereType.toString().isEmpty()) {
                        whereType.append(",");
                    }
                }
                whereType.append(Utils.QuotedStr(t));
            }

            StringBuilder whereStatus = new StringBuilder();
            for (String s : status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!whereStatus.isEmpty()) {
                        whereStatus.append(",");
                    }
                } else {
                    if (!whereStatus.toString().isEmpty()) {
                        whereStatus.append(",");
                    }
                }
                whereStatus.append(Utils.QuotedStr(s));
            }

            StringBuilder from = new StringBuilder();
            from.append(" FROM ORDHeader T0  ");

            StringBuilder where = new StringBuilder();
            where.append(" WHERE  T0.CO=").append(Utils.QuotedStr(intCode)).append(" AND T0.BRANCH=").append(Utils.QuotedStr(intBranch)).append("   ");

            // An empty status array adds no status filter, so every status matches. An empty types
            // array works the same way for TXTP.
            if (!whereStatus.toString().isEmpty()) {
                where.append(" AND T0.Status IN (").append(whereStatus).append(") ");
            }

            if (!whereType.toString().isEmpty()) {
                where.append(" AND T0.TXTP IN (").append(whereType).append(") ");
            }

            // buildDocKeywordWhere must leave a group open, because the " ) " appended after it
            // closes that group. The DocNo alternative is ORed inside the group, so it widens only
            // the keyword match and not the CO, BRANCH, status or type conditions.
            if (keyword != null && !keyword.isEmpty()) {

                where.append(buildDocKeywordWhere(keyword));

                if (!DOCNO.isEmpty()) {
                    where.append(" OR  T0.DocNo=").append(Utils.QuotedStr(DOCNO)).append("  ");
                }

                where.append(" ) ");
            }

            // Every pair is ANDed. Keys are quoted as identifiers and values as strings.
            // HAS_PICKING and HAS_INVOICE are handled first and skip the plain equality through
            // continue.
            for (Map.Entry<String, String> entry : columns.entrySet()) {

                // HAS_PICKING and HAS_INVOICE filter on the order lines instead of a header column
                if (entry.getKey().equalsIgnoreCase("HAS_PICKING")) {
                    // With "Y", a document matches only if it has a line with PickQty below
                    // Quantity. Any other value only requires the document to have at least one
                    // line.
                    if (entry.getValue().equalsIgnoreCase("Y")) {
                        where.append(" AND  EXISTS(SELECT 1 FROM ORDDetails S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.TXTP=T0.TXTP AND S0.DocNo=T0.DocNo AND S0.PickQty<S0.Quantity)  ");
                    } else {
                        where.append(" AND  EXISTS(SELECT 1 FROM ORDDetails S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.TXTP=T0.TXTP AND S0.DocNo=T0.DocNo )  ");
                    }
                    continue;
                }

                if (entry.getKey().equalsIgnoreCase("HAS_INVOICE")) {
                    // With "Y", a document matches only if it has a line with QtyBalance above 0.
                    // Any other value only requires at least one line.
                    if (entry.getValue().equalsIgnoreCase("Y")) {
                        where.append(" AND  EXISTS(SELECT 1 FROM ORDDetails S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.TXTP=T0.TXTP AND S0.DocNo=T0.DocNo AND S0.QtyBalance>0)  ");
                    } else {
                        where.append(" AND  EXISTS(SELECT 1 FROM ORDDetails S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.TXTP=T0.TXTP AND S0.DocNo=T0.DocNo )  ");
                    }
                    continue;
                }

                where.append(" AND T0.").append(quoteIdentifier(entry.getKey())).append("=").append(Utils.QuotedStr(entry.getValue()));
            }

            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT T0.* ").append(from).append(where);

            // DocNo is the last tie-breaker, so rows sharing a date and time keep a fixed order
            // from page to page.
            sql.append(" ORDER BY T0.TranDate DESC ,T0.TranTime DESC,T0.DocNo DESC ");

            // When PAGE_SIZE is 0 or negative, every matching row is returned. The totals then
            // stay at 0 and PAGE_NUM keeps the value passed in.
            if (PAGE_SIZE > 0) {

                // The count reuses the same FROM and WHERE text as the row query, so TOTAL_RECORDS
                // covers exactly the filtered set. It has no ORDER BY because order does not
                // affect a count.
                String sqlTot = " SELECT COUNT(T0.RECID) AS 'TOT'  " + from + where;

                try (Cursor cursor = database.rawQuery(sqlTot, null)) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                // For example, 45 matching rows with PAGE_SIZE 20 give ceil(45 / 20) = 3 pages,
                // and page 2 starts at position 20.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PAGE_SIZE);
                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;
                // A page number of 0 or below is clamped to page 1. The LIMIT below reads PAGE_NUM
                // after this clamp.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if (PAGE_SIZE > 0) {
                // SQLite's "LIMIT offset,count" form is used here. Page 3 with size 20 becomes
                // LIMIT 40,20.
                sql.append(" LIMIT ").append((PAGE_NUM - 1) * PAGE_SIZE).append(",").append(PAGE_SIZE);
            }

            try (Cursor cursor = database.rawQuery(sql.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    headers.add(cursorToDOCHeader(cursor));
                    cursor.moveToNext();
                }
            }

        } catch (Exception ignored) {
            ignored.fillInStackTrace();
            Log.e("documentDB", "searchORDHeaders failed", ignored);
        }

        // Never null. After any failure this holds the rows read so far, possibly none.
        return headers;
    }

    public SparseArray<String> exportORDHeadersToCSV(String intCode, String intBranch, String keyword, HashMap<String, String> columns, int PAGE_SIZE) {

        SparseArray<String> exportArray = new SparseArray<>();

        try {

            // PAGE_NUM is not reset here and only feeds PAGE_POS. The export loop walks all pages
            // on its own.
            TOTAL_PAGES = 0;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;

            String TIME = GENESIS.dateFormat.format(new Date());

            StringBuilder where;
            StringBuilder from;


            int BARCODE_STRIP_START_INDEX = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int BARCODE_STRIP_LENGTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));

            String DOCNO = "";
            if (keyword != null && !keyword.isEmpty()) {
                try {
                    if (Utils.isNumber(keyword)) {
                        DOCNO = Utils.StripDocNo(keyword, BARCODE_STRIP_START_INDEX, BARCODE_STRIP_LENGTH);
                        Log.i("BARCODE", keyword + " | " + DOCNO);
                    }
                } catch (Exception ignored) {
                    ignored.fillInStackTrace();
                    Log.e("documentDB", "exportORDHeadersToCSV failed", ignored);
                }
            }


            from = new StringBuilder();


            from.append(" FROM ORDHeader T0  ");

            where = new StringBuilder();
            where.append(" WHERE  T0.CO=").append(Utils.QuotedStr(intCode)).append("  ");


            if (keyword != null && !keyword.isEmpty()) {


                where.append(buildDocKeywordWhere(keyword));

                if (!DOCNO.isEmpty()) {
                    where.append(" OR  T0.DocNo=").append(Utils.QuotedStr(DOCNO)).append("  ");
                }

                where.append(" ) ");
            }


            for (Map.Entry<String, String> entry : columns.entrySet()) {
                where.append(" AND T0.").append(quoteIdentifier(entry.getKey())).append("=").append(Utils.QuotedStr(entry.getValue()));
            }


            StringBuilder sql = new StringBuilder();
            sql.append(" SELECT T0.* ").append(from).append(where);

            // The export runs oldest first, the reverse of the on-screen search order.
            sql.append(" ORDER BY T0.TranDate ASC ,T0.TranTime ASC,T0.DocNo ASC ");


            if (PAGE_SIZE > 0) {

                String sqlTot = " SELECT COUNT(T0.RECID) AS 'TOT'  " + from + where;

                try (Cursor cursor = database.rawQuery(sqlTot, null)) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }


                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PAGE_SIZE);
                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }

            }


            StringBuilder errors = new StringBuilder();
            int exportedCount = 0;

            // TOTAL_PAGES is above 0 only when PAGE_SIZE > 0 and at least one row matched.
            // Otherwise all rows, or just the header line, go to one file with no page number.
            if (TOTAL_PAGES > 0) {

                for (int pageNo = 1; pageNo <= TOTAL_PAGES; pageNo++) {

                    // For example, 45 rows at size 20 give files _1, _2 and _3. A file of the same
                    // name is overwritten.
                    String base_file_name = "ORDHeader_" + GENESIS.CurrentProfile.S2SCODE + "_" + pageNo + ".csv";


                    File destFile = new File(GENESIS.EXPORTS_DIR, base_file_name);
                    try {

                        destFile.createNewFile();

                        FileWriter fileWriter = new FileWriter(destFile);
                        BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);


                        String sqlPage = sql + "  LIMIT " + ((pageNo - 1) * PAGE_SIZE) + ", " + PAGE_SIZE;

                        try (Cursor pageCursor = database.rawQuery(sqlPage, null)) {

                            String[] columnNames = pageCursor.getColumnNames();
                            bufferedWriter.write(TextUtils.join(",", columnNames));
                            bufferedWriter.newLine();

                            while (pageCursor.moveToNext()) {

                                List<String> rowData = new ArrayList<>();

                                for (int i = 0; i < columnNames.length; i++) {
                                    String value = pageCursor.getString(i);
                                    // Commas become spaces so each value stays a single CSV field.
                                    // Null values are written as empty fields.
                                    rowData.add(value != null ? value.replace(",", " ") : "");
                                }

                                bufferedWriter.write(TextUtils.join(",", rowData));
                                bufferedWriter.newLine();
                            }

                        }

                        bufferedWriter.flush();
                        bufferedWriter.close();


                        // A page is counted only after its file has been flushed and closed.
                        exportedCount++;


                    } catch (Exception ef) {
                        ef.fillInStackTrace();
                        Log.e("documentDB", "exportORDHeadersToCSV failed", ef);
                        // A failed page is recorded and the remaining pages are still attempted.
                        errors.append("[PAGE_").append(pageNo).append("] ").append(ef.getMessage());
                    }

                }

            } else {

                //SINGLE FILE
                String base_file_name = "ORDHeader_" + GENESIS.CurrentProfile.S2SCODE + ".csv";

                File destFile = new File(GENESIS.EXPORTS_DIR, base_file_name);
                try {

                    destFile.createNewFile();

                    FileWriter fileWriter = new FileWriter(destFile);
                    BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);


                    try (Cursor pageCursor = database.rawQuery(sql.toString(), null)) {

                        String[] columnNames = pageCursor.getColumnNames();
                        bufferedWriter.write(TextUtils.join(",", columnNames));
                        bufferedWriter.newLine();

                        while (pageCursor.moveToNext()) {

                            List<String> rowData = new ArrayList<>();

                            for (int i = 0; i < columnNames.length; i++) {
                                String value = pageCursor.getString(i);
                                rowData.add(value != null ? value.replace(",", " ") : "");
                            }

                            bufferedWriter.write(TextUtils.join(",", rowData));
                            bufferedWriter.newLine();
                        }

                    }

                    bufferedWriter.flush();
                    bufferedWriter.close();


                    exportedCount = 1;

                } catch (Exception ef) {
                    ef.fillInStackTrace();
                    Log.e("documentDB", "exportORDHeadersToCSV failed", ef);
                    exportedCount = 0;
                    errors.append("[PAGE] ").append(ef.getMessage());
                }

            }

            // Key 0 holds "0" on success, "" when any file failed, and "EX" for an outer failure.
            // Key 1 holds the message, for example "Exported 3 Files" or "Exported 1 File".
            if (errors.toString().isEmpty()) {
                exportArray.put(0, "0");
                exportArray.put(1, "Exported " + exportedCount + " File" + ((exportedCount > 1 ? "s" : "")));
            } else {
                exportArray.put(0, "");
                exportArray.put(1, errors.toString());
            }


        } catch (Exception ee) {
            exportArray.put(0, "EX");
            exportArray.put(1, ee.getMessage());
        }

        return exportArray;

    }

    public int Total_ORDHeaders(int total_limit, String intCode, String intBranch, String[] types, String[] status) {
        int tot = 0;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder where;


            StringBuilder whereType = new StringBuilder();
            for (String t : types) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!whereType.isEmpty()) {
                        whereType.append(",");
                    }
                } else {
                    if (!whereType.toString().isEmpty()) {
                        whereType.append(",");
                    }
                }
                whereType.append(Utils.QuotedStr(t));
            }

            StringBuilder whereStatus = new StringBuilder();
            for (String s : status) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!whereStatus.isEmpty()) {
                        whereStatus.append(",");
                    }
                } else {
                    if (!whereStatus.toString().isEmpty()) {
                        whereStatus.append(",");
                    }
                }
                whereStatus.append(Utils.QuotedStr(s));
            }

            where = new StringBuilder();
            where.append(" WHERE  T0.CO=").append(Utils.QuotedStr(intCode)).append(" AND T0.BRANCH=").append(Utils.QuotedStr(intBranch)).append(" ");
            where.append("AND T0.DocNo NOT LIKE '-%'  ");

            if (!whereStatus.toString().isEmpty()) {
                where.append(" AND T0.Status IN (").append(whereStatus).append(") ");
            }

            if (!whereType.toString().isEmpty()) {
                where.append(" AND T0.TXTP IN (").append(whereType).append(") ");
            }

            StringBuilder sql = new StringBuilder();

            sql.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
            sql.append(" FROM ORDHeader T0  ").append(where);

            if (total_limit > 0) {
                sql.append(" LIMIT ").append(total_limit);
            }

            try (Cursor cursor = database.rawQuery(sql.toString(), null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    tot = Utils.getCursorINT(cursor, "TOT");
                }
            }


        } catch (Exception ignored) {
            ignored.fillInStackTrace();
            Log.e("documentDB", "Total_ORDHeaders failed", ignored);
        }

        // Returns 0 when the query fails or yields no row.
        return tot;
    }


    /**
     * Wraps the name in double quotes and doubles any embedded quote, so a"b becomes "a""b". This
     * keeps a column key from ending the identifier early.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    public void clearORDDetails(String intCode, String intBranch, String docType, String docNo) {

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Removes every line of one document. The values are bound as arguments rather than
            // spliced into the SQL.
            database.delete("ORDDetails", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ",
                    new String[]{intCode, intBranch, docType, docNo});

        } catch (Exception ignored) {
            ignored.fillInStackTrace();
            Log.e("documentDB", "clearORDDetails failed", ignored);
        }
    }

    public void deleteORDDetails(int RECID) {

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("ORDDetails", "RECID='" + RECID + "'", null);

        } catch (Exception ignored) {
            ignored.fillInStackTrace();
            Log.e("documentDB", "deleteORDDetails failed", ignored);
        }
    }

    /**
     * Returns true if a line already exists with the same CO, TXTP, DocNo, StockCode, LinkCode and
     * LineNo. BRANCH is not part of the match. A null argument or a failed query gives false.
     */
    public boolean checkORDDetails(DOCDetails raw) {
        boolean available = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (raw != null) {

                try (Cursor cursor = database.query("ORDDetails", new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(raw.CO)
                                + " AND "
                                + "TXTP=" + Utils.QuotedStr(raw.TXTP)
                                + " AND "
                                + "DocNo=" + Utils.QuotedStr(raw.DocNo)
                                + " AND "
                                + "StockCode=" + Utils.QuotedStr(raw.StockCode)
                                + " AND "
                                + "LinkCode=" + Utils.QuotedStr(raw.LinkCode)
                                + " AND "
                                + "LineNo=" + Utils.QuotedStr(raw.LineNo)
                                + " ", null, null, null, null)) {

                    available = cursor.moveToFirst();

                }
            }

        } catch (Exception ignored) {
            ignored.fillInStackTrace();
            Log.e("documentDB", "checkORDDetails failed", ignored);

        }
        return available;
    }

}
