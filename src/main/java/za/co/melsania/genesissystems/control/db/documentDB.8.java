package za.co.melsania.genesissystems.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;

import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;

/**
 * Aggregate queries over the DOCHeader table, and over DOCDetails joined to it, for one company
 * and branch. Each method returns 0 if anything in it throws, so a failed query and a zero total
 * look the same to the caller.
 */
public class documentDB {

    private SQLiteDatabase database;


    public double Total_DOCHeaders_Till_Cashback_Fee(String company, String branch,String tillNo,long cashupNo, String[] TXTYPE, String[] STATUS) {
        double RESULT = 0;
        try {
            // The connection is (re)opened when it is missing, closed, or locked by the calling
            // thread; otherwise the existing handle is reused.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
            StringBuilder TXTP = new StringBuilder();
            for (String typx : TXTYPE) {
                // StringBuilder.isEmpty() is only available from API 35 (Java 15 CharSequence), so
                // older devices check the built string instead. Both branches put a comma only
                // between values, never before the first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTP.isEmpty()) {
                        TXTP.append(",");
                    }
                }else{
                    if( !TXTP.toString().isEmpty()){
                        TXTP.append(",");
                    }
                }
                // Each type is quoted and joined, so {"A","B"} becomes the two quoted values
                // separated by a comma, ready for an IN (...) list.
                TXTP.append(Utils.QuotedStr(typx));
            }
            StringBuilder STT = new StringBuilder();
            for (String xstt : STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!STT.isEmpty()) {STT.append(",");
                    }
                }else{
                    if( !STT.toString().isEmpty()){
                        STT.append(",");
                    }
                }
                STT.append(Utils.QuotedStr(xstt));
            }

            // Cashback stock code from system setting 1022, defaulting to "CASHBACK"
            String ITEMCODE=Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,1022);
            // Any blank setting falls back to the default code, so the StockCode filter below is
            // never compared against an empty string.
            if(ITEMCODE.isEmpty()){
                ITEMCODE="CASHBACK";
            }
            // The join matches every key column (CO, BRANCH, TXTP, DocNo), so each detail line
            // pairs only with its own header.
            String SQL = " FROM DOCDetails T1  " +
                    " JOIN DOCHeader T0 ON T0.[CO]=T1.[CO] AND T0.[BRANCH]=T1.[BRANCH] AND T0.[TXTP]=T1.[TXTP] AND T0.[DocNo]=T1.[DocNo] " ;
            // Doc numbers that start with a hyphen are always excluded. Every filter value is
            // quoted into the SQL text, and rawQuery gets no bind arguments.
            String WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(company) + " AND T0.BRANCH=" + Utils.QuotedStr(branch) + " AND T0.DocNo NOT LIKE '-%'  "+
                    " AND  T0.TillNo=" +Utils.QuotedStr(tillNo)+
                    " AND T0.CashUpnumber="+Utils.QuotedStr(Long.valueOf(cashupNo))+"  "+
                    " AND  T1.StockCode=" +Utils.QuotedStr(ITEMCODE)+"  "
                    ;

            // An empty STATUS or TXTYPE array adds no clause, so every status or type is then
            // included rather than none.
            if (!STT.toString().isEmpty()) {
                WHERE += " AND T0.Status IN (" + STT + ") ";}
            if (!TXTP.toString().isEmpty()) {
                WHERE += " AND T0.TXTP IN (" + TXTP + ") ";
            }

            // The fee on a line is LineTotalIncl minus BasePrice, and it is added for the four
            // listed types and subtracted for all others. For example, a line of 110 with base 100
            // gives +10 on POSCSH and -10 on any unlisted type.
            String S = "  " +
                    " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN (T1.[LineTotalIncl]-T1.[BasePrice]) ELSE ((T1.[LineTotalIncl]-T1.[BasePrice])*-1) END) AS 'TOT'  " +
                    SQL+WHERE;
            try (Cursor cursor =  database.rawQuery(S, null)) {
                // A SUM query returns a single row, so the loop reads at most one value.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RESULT = Utils.getCursorFloat(cursor, "TOT");
                }
            }
        }catch(Exception er){
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }
        return RESULT;
    }
    /**
     * Signed sum of header Profit for documents dated today, using the same add/subtract type rule
     * as the other totals.
     */
    public double Total_DOCHeaders_Today_Profit(String company, String branch,String[] TXTYPE, String[] STATUS) {
        double RESULT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
            StringBuilder TXTP = new StringBuilder();
            for (String typx : TXTYPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTP.isEmpty()) {
                        TXTP.append(",");
                    }
                } else {
                    if (!TXTP.toString().isEmpty()) {
                        TXTP.append(",");
                    }
                }
                    TXTP.append(Utils.QuotedStr(typx));
            }
            StringBuilder STT = new StringBuilder();
            for (String xstt : STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!STT.isEmpty()) {STT.append(",");
                    }
                }else{
                    if( !STT.toString().isEmpty()){
                        STT.append(",");
                    }
                }
                STT.append(Utils.QuotedStr(xstt));
            }
            String SQL = " FROM DOCHeader T0  " ;
            // TranDate is compared as text against today's date formatted by GENESIS.dateFormat,
            // so it only matches rows stored in exactly that format.
            String WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(company) + " AND T0.BRANCH=" + Utils.QuotedStr(branch) + " AND T0.DocNo NOT LIKE '-%'  "+
                    "  AND  T0.TranDate=" +Utils.QuotedStr(GENESIS.dateFormat.format(new Date()))+"  ";
            
            if (!STT.toString().isEmpty()) {
                WHERE += " AND T0.Status IN (" + STT + ") ";
            }
            if (!TXTP.toString().isEmpty()) {
                WHERE += " AND T0.TXTP IN (" + TXTP + ") ";
            }

            // Listed types count as positive profit, and every other type included by the TXTYPE
            // filter counts as negative.
            String S = " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Profit] ELSE T0.[Profit]*-1 END) AS 'TOT'  " +
                    SQL+WHERE;
            try (Cursor cursor =  database.rawQuery(S, null)) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RESULT = Utils.getCursorDouble(cursor, "TOT");
                }
            }
        }catch(Exception er){
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }
        return RESULT;
    }

    /**
     * Signed sum of header TotalVAT for documents dated today.
     */
    public double Total_DOCHeaders_Today_VAT(String company, String branch,String[] TXTYPE, String[] STATUS) {
        double RESULT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
            StringBuilder TXTP = new StringBuilder();
            for (String typx : TXTYPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTP.isEmpty()) {
                        TXTP.append(",");
                    }
                } else {
                    if (!TXTP.toString().isEmpty()) {
                        TXTP.append(",");
                    }
                }
                    TXTP.append(Utils.QuotedStr(typx));
            }
            StringBuilder STT = new StringBuilder();
            for (String xstt : STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!STT.isEmpty()) {STT.append(",");
                    }
                }else{
                    if( !STT.toString().isEmpty()){
                        STT.append(",");
                    }
                }
                STT.append(Utils.QuotedStr(xstt));
            }
            String SQL = " FROM DOCHeader T0  " ;
            String WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(company) + " AND T0.BRANCH=" + Utils.QuotedStr(branch) + " AND T0.DocNo NOT LIKE '-%'  "+
                    "  AND  T0.TranDate=" +Utils.QuotedStr(GENESIS.dateFormat.format(new Date()))+"  ";
            if (!STT.toString().isEmpty()) {
                WHERE += " AND T0.Status IN (" + STT + ") ";}
            if (!TXTP.toString().isEmpty()) {
                WHERE += " AND T0.TXTP IN (" + TXTP + ") ";
            }

            // The listed types add their VAT and all other matching types subtract it.
            String S = " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL')" +
                    "THEN T0.[TotalVAT] ELSE T0.[TotalVAT]*-1 END) AS 'TOT'  " +
                    SQL+WHERE;
            try (Cursor cursor =  database.rawQuery(S, null)) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RESULT = Utils.getCursorDouble(cursor, "TOT");
                }
            }
        }catch(Exception er){
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }
        return RESULT;
    }
    /**
     * Signed transport total for today across all types and statuses; there are no type or status
     * parameters here.
     */
    public double Total_TransportFee_Today(String company, String branch) {
        double RESULT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
            String SQL = " FROM DOCHeader T0  " ;
            String WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(company) + " AND T0.BRANCH=" + Utils.QuotedStr(branch) + " AND T0.DocNo NOT LIKE '-%'  "+
                    "  AND  T0.TranDate= " +Utils.QuotedStr(GENESIS.dateFormat.format(new Date()))+" ";
            String S = " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL')" +
                    " THEN T0.[Transport] ELSE T0.[Transport]*-1 END) AS 'TOT'  " +
                    SQL+WHERE;
            try (Cursor cursor =  database.rawQuery(S, null)) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RESULT = Utils.getCursorDouble(cursor, "TOT");
                }
            }
        }catch(Exception er){
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }
        return RESULT;
    }

    /**
     * Signed sum of header TotalDiscount for today, with no type or status filter.
     */
    public double Total_Invoice_Discounts_Today(String company, String branch) {
        double RESULT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
            String SQL = " FROM DOCHeader T0  " ;
            String WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(company) + " AND T0.BRANCH=" + Utils.QuotedStr(branch) + " AND T0.DocNo NOT LIKE '-%'  "+
                    "  AND  T0.TranDate= " +Utils.QuotedStr(GENESIS.dateFormat.format(new Date()))+" ";

            String S = " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL')" +
                    " THEN T0.[TotalDiscount] ELSE T0.[TotalDiscount]*-1 END) AS 'TOT'  " +
                    SQL+WHERE;
            try (Cursor cursor =  database.rawQuery(S, null)) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RESULT = Utils.getCursorDouble(cursor, "TOT");
                }
            }
        }catch(Exception er){
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }
        return RESULT;
    }
    /**
     * Signed sum of LoyaltyPnts for today, with no type or status filter, so points on types
     * outside the listed four reduce the total.
     */
    public double Total_Invoice_VIPPoints_Today(String company, String branch) {
        double RESULT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
            String SQL = " FROM DOCHeader T0  " ;
            String WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(company) + " AND T0.BRANCH=" + Utils.QuotedStr(branch) + " AND T0.DocNo NOT LIKE '-%'  "+
                    "  AND  T0.TranDate= " +Utils.QuotedStr(GENESIS.dateFormat.format(new Date()))+" ";

            String S = " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL')" +
                    " THEN T0.[LoyaltyPnts] ELSE T0.[LoyaltyPnts]*-1 END) AS 'TOT'  " +
                    SQL+WHERE;
            try (Cursor cursor =  database.rawQuery(S, null)) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RESULT = Utils.getCursorDouble(cursor, "TOT");
                }
            }
        }catch(Exception er){
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }
        return RESULT;
    }

    /**
     * Counts headers for the company and branch on every date, narrowed only by the optional
     * status and type lists.
     */
    public int Total_DOCHeaders_Device(int limit, String company, String branch, String[] TXTYPE, String[] STATUS) {
        int RESULT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
            StringBuilder TXTP = new StringBuilder();
            for (String typx : TXTYPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTP.isEmpty()) {
                        TXTP.append(",");
                    }
                } else {
                    if (!TXTP.toString().isEmpty()) {
                        TXTP.append(",");
                    }
                }
                TXTP.append(Utils.QuotedStr(typx));
            }
            StringBuilder STT = new StringBuilder();
            for (String xstt : STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!STT.isEmpty()) {
                        STT.append(",");
                    }
                } else {
                    if (!STT.toString().isEmpty()) {
                        STT.append(",");
                    }
                }
                STT.append(Utils.QuotedStr(xstt));
            }

            String SQL = " FROM DOCHeader T0  ";
            String WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(company) + " AND T0.BRANCH=" + Utils.QuotedStr(branch) + " AND T0.DocNo NOT LIKE '-%'  ";

            if (!STT.toString().isEmpty()) {
                WHERE += " AND T0.Status IN (" + STT + ") ";
            }
            if (!TXTP.toString().isEmpty()) {
                WHERE += " AND T0.TXTP IN (" + TXTP + ") ";
            }

            // COUNT of a column skips rows where RECID is NULL.
            String S = " SELECT COUNT(T0.RECID) AS 'TOT'  " +
                    SQL + WHERE;
            if (limit>0){
                S+=" LIMIT "+limit;
            }
            try (Cursor cursor = database.rawQuery(S, null)) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RESULT = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception er) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }
        return RESULT;
    }
    /**
     * Signed TotalIncl over every date held on the device, not just today.
     */
    public double Total_DOCHeaders_Device_Value(String company, String branch, String[] TXTYPE, String[] STATUS) {
        double RESULT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) open();
            StringBuilder TXTP = new StringBuilder();
            for (String typx : TXTYPE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTP.isEmpty()) {
                        TXTP.append(",");
                    }
                } else {
                    if (!TXTP.toString().isEmpty()) {
                        TXTP.append(",");
                    }
                }
                TXTP.append(Utils.QuotedStr(typx));
            }
            StringBuilder STT = new StringBuilder();
            for (String xstt : STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!STT.isEmpty()) {
                        STT.append(",");
                    }
                } else {
                    if (!STT.toString().isEmpty()) {
                        STT.append(",");
                    }
                }
                STT.append(Utils.QuotedStr(xstt));
            }

            String SQL = " FROM DOCHeader T0  ";
            String WHERE = " WHERE  T0.CO=" + Utils.QuotedStr(company) + " AND T0.BRANCH=" + Utils.QuotedStr(branch) + " AND T0.DocNo NOT LIKE '-%'  ";

            if (!STT.toString().isEmpty()) {
                WHERE += " AND T0.Status IN (" + STT + ") ";
            }
            if (!TXTP.toString().isEmpty()) {
                WHERE += " AND T0.TXTP IN (" + TXTP + ") ";
            }

            // The four listed types add TotalIncl and every other matching type subtracts it. For
            // example, a 200 sale and a 50 entry of an unlisted type net to 150.
            String S = " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TotalIncl] ELSE T0.[TotalIncl]*-1 END) AS 'TOT'  " +
                    SQL + WHERE;
            try (Cursor cursor = database.rawQuery(S, null)) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    RESULT = Utils.getCursorDouble(cursor, "TOT");
                }
            }
        } catch (Exception er) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }
        return RESULT;
    }

}
