package za.co.melsania.genesissystems.control.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;

/**
 * Queries and exports DOCHeader rows. The paging fields are public and are set by the CSV export.
 */
public class documentDB {
    public  int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM=0,PAGE_POS=0;
    private SQLiteDatabase database;
    /**
     * Export all docs to csv
     * @param CO company code
     * @param BR branch code
     * @param DOC_NO document number
     * @param DOC_COLALPSED_DIC conditions
     * @param DOC_PAGE_SIZE page size
     * @return array of error code and error message
     */
    public SparseArray<String> exportDOCHeadersToCSV(String CO ,String BR,String DOC_NO,HashMap<String,String> DOC_COLALPSED_DIC, int DOC_PAGE_SIZE) {
        SparseArray<String> RESULTS= new SparseArray<>();
        int TOTAL_EXPORTED =0;
        StringBuilder ERROR_MSG = new StringBuilder();
        try {
            // These are reset first so that counts left over from an earlier call cannot push this
            // export into paging.
            TOTAL_PAGES = 0;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            String TODAY_DATE = GENESIS.dateFormat.format(new Date());
            // Position and length for Utils.StripDocNo are read from entries 76 and 77 of
            // GENESIS.USER_TIL_Param.
            int POS = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76)), LEN = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));
            String DOC_NOVAL = "";

            // The stripped number is only derived for a numeric DOC_NO. If stripping fails, it is
            // logged and the search goes on with the keyword clause alone.
            if (DOC_NO != null) {
                try {
                    if (!DOC_NO.isEmpty() && Utils.isNumber(DOC_NO)) {
                        DOC_NOVAL = Utils.StripDocNo(DOC_NO, POS, LEN);
                        Log.i("BARCODE",DOC_NO+" | "+DOC_NOVAL);
                    }
                } catch (Exception EXX) {
                    EXX.fillInStackTrace();
                    Log.e("documentDB","exportDOCHeadersToCSV failed",EXX);
                }
            }
            StringBuilder FROM_SB = new StringBuilder();
            FROM_SB.append(" FROM DOCHeader T0  ");

            StringBuilder WHERE_CLAUSE = new StringBuilder();
            WHERE_CLAUSE.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO)).append("  ");
            if (DOC_NO != null ) {
                if(!DOC_NO.isEmpty()) {
                    WHERE_CLAUSE.append(buildDocKeywordWhere(DOC_NO));
                    if(!DOC_NOVAL.isEmpty()) {
                        WHERE_CLAUSE.append(" OR  T0.DocNo=").append(Utils.QuotedStr(DOC_NOVAL)).append("  ");
                    }
                    // This closes the group the keyword clause opens, which keeps the extra OR
                    // match inside it. The company condition then applies to both matches.
                    WHERE_CLAUSE.append(" ) ");
                }
            }
            /** FILTER POULATION **/
            for (Map.Entry<String, String> entry : DOC_COLALPSED_DIC.entrySet()) {
                // Each entry adds an AND equality. The key is quoted as a column name and the
                // value as a string. An empty map adds no filter; a null map ends in the "EX"
                // result.
                WHERE_CLAUSE.append(" AND T0.").append(quoteIdentifier(entry.getKey()))
                        .append("=").append(Utils.QuotedStr(entry.getValue()));
            }
            StringBuilder SELECT_SB = new StringBuilder();
            /** BASE QUERY **/
            SELECT_SB.append(" SELECT T0.* ")
                    .append(FROM_SB).append(WHERE_CLAUSE);
            // The fixed ordering is what keeps rows in the same sequence for each paged query.
            // Without it, LIMIT slices could repeat or skip rows.
            SELECT_SB.append(" ORDER BY T0.TranDate ASC ,T0.TranTime ASC,T0.DocNo ASC ");
            if (DOC_PAGE_SIZE > 0) {
                // The count uses the same FROM and WHERE as the export, so the page total matches
                // the rows that will be written.
                String PAGED_QUERY = " SELECT COUNT(T0.RECID) AS 'TOT'  " + FROM_SB + WHERE_CLAUSE;
                try (Cursor result = database.rawQuery(PAGED_QUERY, null)) {
                    result.moveToFirst();
                    if (!result.isAfterLast())
                        this.TOTAL_RECORDS = Utils.getCursorINT(result, "TOT");
                }

                // Page count rounds up, so 45 records at a page size of 20 give 3 pages. Zero
                // records give 0 pages, and the export then writes one file with only the header
                // row.
                this.TOTAL_PAGES = (int) (Math.ceil((double) (this.TOTAL_RECORDS) / (double) (DOC_PAGE_SIZE)));
                // PAGE_POS comes from the PAGE_NUM field, so page 3 at size 20 gives 40. A
                // PAGE_NUM of 0 or less would give a negative offset and is reset to page 1. The
                // export loop below keeps its own local page counter and does not read PAGE_POS.
                this.PAGE_POS = ((this.PAGE_NUM - 1) * DOC_PAGE_SIZE);
                if (this.PAGE_POS < 0) {
                    this.PAGE_NUM = 1;
                    this.PAGE_POS = 0;
                }
            }
            // A page size of 0 or less leaves TOTAL_PAGES at 0, so everything goes into a single
            // file.
            if (this.TOTAL_PAGES <= 0) {
                /** NO PAGINATION **/
            String EXPORTED_NAME = "DOCHeader_" + GENESIS.CurrentProfile.S2SCODE + ".csv";
                File CSV = new File(GENESIS.EXPORTS_DIR, EXPORTED_NAME);
                 try {
                        CSV.createNewFile();
                        FileWriter FWRITER = new FileWriter(CSV);
                        BufferedWriter BWRITER = new BufferedWriter(FWRITER);
                        try (Cursor RESULTSC = this.database.rawQuery(SELECT_SB.toString(), null)) {
                            String[] columnNames = RESULTSC.getColumnNames();
                            // Write column names
                            BWRITER.write(TextUtils.join(",", columnNames));
                            BWRITER.newLine();
                            // Write each row of data
                            while (RESULTSC.moveToNext()) {
                                List<String> row = new ArrayList<>();
                                for (int i = 0; i < columnNames.length; i++) {
                                    String value = RESULTSC.getString(i);
                                    // Fields are joined with bare commas and are not quoted, so
                                    // any comma inside a value becomes a space to keep the columns
                                    // aligned. A null value is written as an empty field.
                                    row.add(value != null ? value.replace(",", " ") : ""); // Replace commas
                                }
                                BWRITER.write(TextUtils.join(",", row));
                                BWRITER.newLine();
                            }
                        }
                        BWRITER.flush();
                        BWRITER.close();
                        TOTAL_EXPORTED++;
                } catch (Exception EXX) {
                       EXX.fillInStackTrace();
                    Log.e("documentDB","exportDOCHeadersToCSV failed",EXX);
                    ERROR_MSG.append("[PAGE] ").append(EXX.getMessage());
                }
            } else {
                /** PAGINATION **/
                int PAGE_NUM = 1;
                while (PAGE_NUM <= this.TOTAL_PAGES) {
                    // Each page goes to its own file with the page number appended, e.g.
                    // DOCHeader_<S2SCODE>_2.csv.
                    String EXPORTED_NAME = "DOCHeader_" + GENESIS.CurrentProfile.S2SCODE + "_" + PAGE_NUM + ".csv";
                    File CSV = new File(GENESIS.EXPORTS_DIR, EXPORTED_NAME);
                    try {
                        CSV.createNewFile();
                        FileWriter FWRITER = new FileWriter(CSV);
                        BufferedWriter BWRITER = new BufferedWriter(FWRITER);
                        // LIMIT takes offset then count, so page 3 at size 20 adds "LIMIT 40, 20".
                        // Every page reruns the same ordered query, which lets the slices follow
                        // on from each other.
                        String PAGED_SQL = SELECT_SB.toString() + "  LIMIT " + (PAGE_NUM - 1) * DOC_PAGE_SIZE + ", " + DOC_PAGE_SIZE;
                        try (Cursor RESULTSC = this.database.rawQuery(PAGED_SQL, null)) {
                            String[] columnNames = RESULTSC.getColumnNames();
                            // Write column names
                            BWRITER.write(TextUtils.join(",", columnNames));
                            BWRITER.newLine();
                            // Write each row of data
                            while (RESULTSC.moveToNext()) {
                                List<String> row = new ArrayList<>();
                                for (int i = 0; i < columnNames.length; i++) {
                                    String value = RESULTSC.getString(i);
                                    row.add(value != null ? value.replace(",", " ") : ""); // Replace commas
                                }
                                BWRITER.write(TextUtils.join(",", row));
                                BWRITER.newLine();
                            }
                        }
                        BWRITER.flush();
                        BWRITER.close();
                        TOTAL_EXPORTED++;
                    } catch (Exception EXX) {
                        EXX.fillInStackTrace();
                        Log.e("documentDB","exportDOCHeadersToCSV failed",EXX);
                        // A failed page is recorded and the loop carries on, so the other pages
                        // are still written. Any recorded error turns the result code into "".
                        ERROR_MSG.append("[PAGE_").append(PAGE_NUM).append("] ").append(EXX.getMessage());
                    }
                    PAGE_NUM++;
                }

            }
            // Key 0 holds the status: "0" when every file was written, "" when some write failed,
            // "EX" when building or counting failed. Key 1 holds the message.
            if (ERROR_MSG.toString().isEmpty()) {
            RESULTS.put(0,"0");
            // Only counts above 1 get the plural, so this reads "Exported 1 File" or "Exported 3
            // Files".
            RESULTS.put(1,"Exported "+TOTAL_EXPORTED+" File"+(TOTAL_EXPORTED>1?"s":""));
        } else {
            RESULTS.put(0,"");
            RESULTS.put(1,ERROR_MSG.toString());
        }
        }
        catch (Exception EX) {
            RESULTS.put(0,"EX");
            RESULTS.put(1,EX.getMessage());
        }
        return RESULTS;
    }

    private static String quoteIdentifier(String name) {
        // Embedded double quotes are doubled so the name stays one identifier. A null name becomes
        // an empty quoted identifier.
        return "\"" + (name == null ? "" : name.replace("\"", "\"\"")) + "\"";
    }

    /**
     * Counts DOCHeader rows for one company, optionally limited to the given types and statuses.
     * It returns 0 when nothing matches or the query fails.
     */
    public int Total_DOCHeaders(int DOC_LIMIT,String CO,String[] DOC_TYPES,String[] DOC_STATUSES) {
        int RESULT=0;
        try {
            // The connection is reopened when it is missing, closed, or reported locked by the
            // calling thread.
            if(this.database==null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            StringBuilder DOC_TYPES_SB =new StringBuilder(),DOC_STATUS_SB=new StringBuilder();
            for(String d : DOC_TYPES) {
                // StringBuilder.isEmpty is only used on API 35 and up. Older levels test the
                // string form, and both branches give the same result.
                if(android.os.Build.VERSION.SDK_INT >= 35){
                    if(!DOC_TYPES_SB.isEmpty()) {
                        DOC_TYPES_SB.append(",");
                    }
                }else{
                    if(!DOC_TYPES_SB.toString().isEmpty()) {
                        DOC_TYPES_SB.append(",");
                    }
                }
                DOC_TYPES_SB.append(Utils.QuotedStr(d));
            }
            for(String d : DOC_STATUSES) {
                if(android.os.Build.VERSION.SDK_INT >= 35){
                    if(!DOC_STATUS_SB.isEmpty()) {
                        DOC_STATUS_SB.append(",");
                    }
                }else{
                    if(!DOC_STATUS_SB.toString().isEmpty()) {
                        DOC_STATUS_SB.append(",");
                    }
                }
                DOC_STATUS_SB.append(Utils.QuotedStr(d));
            }

            StringBuilder WHERE=new StringBuilder();
            StringBuilder SB_QUERY=new StringBuilder();
            // Document numbers that start with a hyphen are never counted.
            WHERE.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO)).append(" AND  T0.DocNo NOT LIKE '-%'  ");
            // An empty status or type array leaves that filter out entirely. A null array throws,
            // and the method then returns 0.
            if(!DOC_STATUS_SB.toString().isEmpty()) {
                WHERE.append(" AND T0.Status IN (").append(DOC_STATUS_SB).append(") ");
            }
            if(!DOC_TYPES_SB.toString().isEmpty()) {
                WHERE.append(" AND T0.TXTP IN (").append(DOC_TYPES_SB).append(") ");
            }

            SB_QUERY.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
            SB_QUERY.append(" FROM DOCHeader T0  ");
            SB_QUERY.append(WHERE);
            String SQL=SB_QUERY.toString();
            if (DOC_LIMIT>0) {
                SQL+=" LIMIT "+DOC_LIMIT;
            }
            try (Cursor result = this.database.rawQuery(SQL, null)) {
                result.moveToFirst();
                if (!result.isAfterLast()) {
                    RESULT = Utils.getCursorINT(result, "TOT");
                }
            }
        }catch(Exception EX) {
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+ Objects.requireNonNull(EX.getMessage()));
            EX.fillInStackTrace();
        }
        return RESULT;
    }

    /**
     * Same count as Total_DOCHeaders, further limited to one branch and to rows dated today.
     */
    public int Total_DOCHeaders_Today(int DOC_LIMIT,String CO,String BR,String[] DOC_TYPES,String[] DOC_STATUSES) {
        int RESULT=0;
        try {
            if(this.database==null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            StringBuilder DOC_TYPES_SB =new StringBuilder(),DOC_STATUS_SB=new StringBuilder();
            for(String d : DOC_TYPES) {
                if(android.os.Build.VERSION.SDK_INT >= 35){
                    if(!DOC_TYPES_SB.isEmpty()) {
                        DOC_TYPES_SB.append(",");
                    }
                }else{
                    if(!DOC_TYPES_SB.toString().isEmpty()) {
                        DOC_TYPES_SB.append(",");
                    }
                }
                DOC_TYPES_SB.append(Utils.QuotedStr(d));
            }
            for(String d : DOC_STATUSES) {
                if(android.os.Build.VERSION.SDK_INT >= 35){
                    if(!DOC_STATUS_SB.isEmpty()) {
                        DOC_STATUS_SB.append(",");
                    }
                }else{
                    if(!DOC_STATUS_SB.toString().isEmpty()) {
                        DOC_STATUS_SB.append(",");
                    }
                }
                DOC_STATUS_SB.append(Utils.QuotedStr(d));
            }
            StringBuilder WHERE=new StringBuilder();
            StringBuilder SB_QUERY=new StringBuilder();
            WHERE.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO)).append(" AND T0.BRANCH=").append(Utils.QuotedStr(BR)).append(" AND T0.DocNo NOT LIKE '-%'  ");
            // Only rows whose TranDate string exactly equals today's date in GENESIS.dateFormat
            // are matched.
            String DATE=GENESIS.dateFormat.format(new Date());
            WHERE.append(" AND   T0.TranDate=").append(Utils.QuotedStr(DATE)).append("  ");
            if(!DOC_STATUS_SB.toString().isEmpty()) {
                WHERE.append(" AND T0.Status IN (").append(DOC_STATUS_SB).append(") ");
            }
            if(!DOC_TYPES_SB.toString().isEmpty()) {
                WHERE.append(" AND T0.TXTP IN (").append(DOC_TYPES_SB).append(") ");
            }

            SB_QUERY.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
            SB_QUERY.append(" FROM DOCHeader T0  ");
            SB_QUERY.append(WHERE);
            String SQL=SB_QUERY.toString();
            if (DOC_LIMIT>0) {
                SQL+=" LIMIT "+DOC_LIMIT;
            }
            try (Cursor result = this.database.rawQuery(SQL, null)) {
                result.moveToFirst();
                if (!result.isAfterLast()) {
                    RESULT = Utils.getCursorINT(result, "TOT");
                }
            }
        }catch(Exception EX) {
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+ Objects.requireNonNull(EX.getMessage()));
            EX.fillInStackTrace();
        }
        return RESULT;
    }

    /**
     * Nets today's document totals for one company and branch, with the same filters as
     * Total_DOCHeaders_Today. It returns 0 on failure.
     */
    public double Total_DOCHeaders_Today_Value(String CO,String BR,String[] DOC_TYPES,String[] DOC_STATUSES) {
        double RESULT=0D;
        try {
            if(this.database==null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            StringBuilder DOC_TYPES_SB =new StringBuilder(),DOC_STATUS_SB=new StringBuilder();
            for(String d : DOC_TYPES) {
                if(android.os.Build.VERSION.SDK_INT >= 35){
                    if(!DOC_TYPES_SB.isEmpty()) {
                        DOC_TYPES_SB.append(",");
                    }
                }else{
                    if(!DOC_TYPES_SB.toString().isEmpty()) {
                        DOC_TYPES_SB.append(",");
                    }
                }
                DOC_TYPES_SB.append(Utils.QuotedStr(d));
            }
            for(String d : DOC_STATUSES) {
                if(android.os.Build.VERSION.SDK_INT >= 35){
                    if(!DOC_STATUS_SB.isEmpty()) {
                        DOC_STATUS_SB.append(",");
                    }
                }else{
                    if(!DOC_STATUS_SB.toString().isEmpty()) {
                        DOC_STATUS_SB.append(",");
                    }
                }
                DOC_STATUS_SB.append(Utils.QuotedStr(d));
            }
            StringBuilder WHERE=new StringBuilder();
            StringBuilder SB_QUERY=new StringBuilder();
            WHERE.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO)).append(" AND T0.BRANCH=").append(Utils.QuotedStr(BR)).append(" AND T0.DocNo NOT LIKE '-%'  ");
            String DATE=GENESIS.dateFormat.format(new Date());
            WHERE.append(" AND  T0.TranDate=").append(Utils.QuotedStr(DATE)).append("  ");
            if(!DOC_STATUS_SB.toString().isEmpty()) {
                WHERE.append(" AND T0.Status IN (").append(DOC_STATUS_SB).append(") ");
            }
            if(!DOC_TYPES_SB.toString().isEmpty()) {
                WHERE.append(" AND T0.TXTP IN (").append(DOC_TYPES_SB).append(") ");
            }
            // The four listed types add TotalIncl and every other type subtracts it. A DEBPMT of
            // 100 and any other document of 30 net to 70.
            SB_QUERY.append(" SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TotalIncl] ELSE T0.[TotalIncl]*-1 END) AS 'TOT'  ");
            SB_QUERY.append(" FROM DOCHeader T0  ");
            SB_QUERY.append(WHERE);
            String SQL=SB_QUERY.toString();
            try (Cursor result = this.database.rawQuery(SQL, null)) {
                result.moveToFirst();
                if (!result.isAfterLast()) {
                    RESULT = Utils.getCursorDouble(result, "TOT");
                }
            }
        }catch(Exception EX) {
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+ Objects.requireNonNull(EX.getMessage()));
            EX.fillInStackTrace();
        }
        return RESULT;
    }

}
