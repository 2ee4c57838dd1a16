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
 * Totals over document headers for till cash-ups and the current day, read from the local
 * DOCHeader and DOCDetails tables. Each query is built by string concatenation and run through
 * rawQuery with no bound arguments.
 */
public class documentDB {

    /**
     * Opened on demand: each method calls open() first when this is null, closed, or locked by the
     * current thread.
     */
    private SQLiteDatabase database;

    /**
     * Signed sum of one tender column for one till and cash-up. Rows whose TXTP is DEBPMX, DEBPMT,
     * POSCSH or POSASL add their amount and every other TXTP subtracts it. For example, a POSCSH
     * row with Cash 100 and a row of another type with Cash 30 give 70 for CASH. Returns 0 on an
     * unknown tender name or on any exception, so a failure reads the same as a zero total.
     */
    public float Total_DOCHeaders_Tender(String CO,String BRANCH,String Till_No,long Cash_Up_Number,
                                         String[] TXTP, String[] STATUS,String TENDERTYPE) {
        float TOT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}

            String TXTPS = "";
            // An empty TXTP array leaves TXTPS empty, which drops the TXTP filter below, so all
            // types are summed.
            for (String T:TXTP) {
                // Both SDK branches do the same thing: a comma goes before every value but the
                // first.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTPS.isEmpty()) {TXTPS += ",";}
                } else {if (!TXTPS.toString().isEmpty()) {TXTPS += ",";}}
                TXTPS += Utils.QuotedStr(T);
            }

            String Status = "";
            // An empty STATUS array likewise means no status filter.
            for (String S:STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!Status.isEmpty()) {Status += ",";}
                } else {if (!Status.toString().isEmpty()) {Status += ",";}}
                Status += Utils.QuotedStr(S);
            }

            // Document numbers starting with a minus sign are left out of every total.
            // Cash_Up_Number goes through QuotedStr like the text filters.
            String WHERE =
                    " WHERE  T0.CO="+Utils.QuotedStr(CO)+
                     " AND T0.BRANCH="+Utils.QuotedStr(BRANCH)+
                     " AND T0.DocNo NOT LIKE '-%'  "+
                     " AND  T0.TillNo="+Utils.QuotedStr(Till_No)+
                     " AND T0.CashUpnumber="+Utils.QuotedStr(Cash_Up_Number)+
                     "  ";

            if (!Status.isEmpty()) {WHERE += " AND T0.Status IN ("+Status+") ";}
            if (!TXTPS.isEmpty()) {WHERE += " AND T0.TXTP IN ("+TXTPS+") ";}

            String SELECT = "";
            // The name is upper-cased, so matching ignores case. The transfers key is spelled
            // TRANSAFERS, so "TRANSFERS" falls to the default and yields 0. There is no WALLETS
            // case here; only Total_DOCHeaders_Till_Tender has one.
            switch (TENDERTYPE.toUpperCase()) {
                case "TRANSAFERS":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Transfers] ELSE T0.[Transfers]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT1":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount1] ELSE T0.[TenderAmount1]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT2":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount2] ELSE T0.[TenderAmount2]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT3":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount3] ELSE T0.[TenderAmount3]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT4":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount4] ELSE T0.[TenderAmount4]*-1 END) AS 'TOT'  ";
                    break;
                case "VOUCHERS":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Vouchers] ELSE T0.[Vouchers]*-1 END) AS 'TOT'  ";
                    break;
                case "CASH":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Cash] ELSE T0.[Cash]*-1 END) AS 'TOT'  ";
                    break;
                case "CHEQUES":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Cheques] ELSE T0.[Cheques]*-1 END) AS 'TOT'  ";
                    break;
                case "CREDITCARDS":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[CreditCards] ELSE T0.[CreditCards]*-1 END) AS 'TOT'  ";
                    break;
                // Returns before any query runs, though open() may already have been called above.
                default:
                    return 0;
            }

            String SQL = SELECT+ " FROM DOCHeader T0  " + WHERE;
            // An aggregate query always yields one row even when nothing matches; its SUM is then
            // NULL. So passing the isAfterLast check does not mean any document was found.
            try (Cursor cursor = this.database.rawQuery(SQL,null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {TOT = Utils.getCursorFloat(cursor,"TOT");}
            }
        } catch (Exception e) {
            // The same tag and method label are logged by all four methods, so the log line does
            // not show which total failed.
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return TOT;
    }
    /**
     * Same signed sum and tender names as Total_DOCHeaders_Tender, with no WALLETS. It covers
     * every till and cash-up of the branch for today's date instead of one cash-up.
     */
    public float Total_DOCHeaders_Today_Tender(String CO,String BRANCH,
                                         String[] TXTP, String[] STATUS,String TENDERTYPE) {
        float TOT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}

            String TXTPS = "";
            for (String T:TXTP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTPS.isEmpty()) {TXTPS += ",";}
                } else {if (!TXTPS.toString().isEmpty()) {TXTPS += ",";}}
                TXTPS += Utils.QuotedStr(T);
            }

            String Status = "";
            for (String S:STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!Status.isEmpty()) {Status += ",";}
                } else {if (!Status.toString().isEmpty()) {Status += ",";}}
                Status += Utils.QuotedStr(S);
            }

            // TranDate is compared as text with the device's current date formatted by
            // GENESIS.dateFormat. Stored dates must use that same format, and "today" follows the
            // device clock.
            String WHERE =
                    " WHERE  T0.CO="+Utils.QuotedStr(CO)+
                            " AND T0.BRANCH="+Utils.QuotedStr(BRANCH)+
                            " AND T0.DocNo NOT LIKE '-%'  "+
                            " AND  T0.TranDate="+Utils.QuotedStr(GENESIS.dateFormat.format(new Date()))+
                            "  ";

            if (!Status.isEmpty()) {WHERE += " AND T0.Status IN ("+Status+") ";}
            if (!TXTPS.isEmpty()) {WHERE += " AND T0.TXTP IN ("+TXTPS+") ";}

            String SELECT = "";
            switch (TENDERTYPE.toUpperCase()) {
                case "TRANSAFERS":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Transfers] ELSE T0.[Transfers]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT1":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount1] ELSE T0.[TenderAmount1]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT2":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount2] ELSE T0.[TenderAmount2]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT3":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount3] ELSE T0.[TenderAmount3]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT4":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount4] ELSE T0.[TenderAmount4]*-1 END) AS 'TOT'  ";
                    break;
                case "VOUCHERS":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Vouchers] ELSE T0.[Vouchers]*-1 END) AS 'TOT'  ";
                    break;
                case "CASH":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Cash] ELSE T0.[Cash]*-1 END) AS 'TOT'  ";
                    break;
                case "CHEQUES":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Cheques] ELSE T0.[Cheques]*-1 END) AS 'TOT'  ";
                    break;
                case "CREDITCARDS":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[CreditCards] ELSE T0.[CreditCards]*-1 END) AS 'TOT'  ";
                    break;
                default:
                    return 0;
            }

            String SQL = SELECT+ " FROM DOCHeader T0  " + WHERE;
            try (Cursor cursor = this.database.rawQuery(SQL,null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {TOT = Utils.getCursorFloat(cursor,"TOT");}
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return TOT;
    }
    /**
     * Same as Total_DOCHeaders_Tender plus the WALLETS column. The total is kept in a float and
     * widened to double only on return.
     */
    public double Total_DOCHeaders_Till_Tender(String CO,String BRANCH,String Till_No,long Cash_Up_Number,
                                               String[] TXTP, String[] STATUS,String TENDERTYPE) {
        float TOT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}

            String TXTPS = "";
            for (String T:TXTP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTPS.isEmpty()) {TXTPS += ",";}
                } else {if (!TXTPS.toString().isEmpty()) {TXTPS += ",";}}
                TXTPS += Utils.QuotedStr(T);
            }

            String Status = "";
            for (String S:STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!Status.isEmpty()) {Status += ",";}
                } else {if (!Status.toString().isEmpty()) {Status += ",";}}
                Status += Utils.QuotedStr(S);
            }

            String WHERE =
                    " WHERE  T0.CO="+Utils.QuotedStr(CO)+
                    " AND T0.BRANCH="+Utils.QuotedStr(BRANCH)+
                    " AND T0.DocNo NOT LIKE '-%'  "+
                    " AND  T0.TillNo="+Utils.QuotedStr(Till_No)+
                    " AND T0.CashUpnumber="+Utils.QuotedStr(Cash_Up_Number)+
                    "  ";

            if (!Status.isEmpty()) {WHERE += " AND T0.Status IN ("+Status+") ";}
            if (!TXTPS.isEmpty()) {WHERE += " AND T0.TXTP IN ("+TXTPS+") ";}

            String SELECT = "";
            switch (TENDERTYPE.toUpperCase()) {
                case "TRANSAFERS":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Transfers] ELSE T0.[Transfers]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT1":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount1] ELSE T0.[TenderAmount1]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT2":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount2] ELSE T0.[TenderAmount2]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT3":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount3] ELSE T0.[TenderAmount3]*-1 END) AS 'TOT'  ";
                    break;
                case "TENDERAMOUNT4":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[TenderAmount4] ELSE T0.[TenderAmount4]*-1 END) AS 'TOT'  ";
                    break;
                case "VOUCHERS":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Vouchers] ELSE T0.[Vouchers]*-1 END) AS 'TOT'  ";
                    break;
                case "CASH":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Cash] ELSE T0.[Cash]*-1 END) AS 'TOT'  ";
                    break;
                case "CHEQUES":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Cheques] ELSE T0.[Cheques]*-1 END) AS 'TOT'  ";
                    break;
                case "WALLETS":
                    SELECT = "  "+
                              " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[Wallets] ELSE T0.[Wallets]*-1 END) AS 'TOT'  ";
                    break;
                case "CREDITCARDS":
                    SELECT = "  "+
                            " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0.[CreditCards] ELSE T0.[CreditCards]*-1 END) AS 'TOT'  ";
                    break;
                default:
                    return 0;
            }

            String SQL = SELECT+ " FROM DOCHeader T0  " + WHERE;
            try (Cursor cursor = this.database.rawQuery(SQL,null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {TOT = Utils.getCursorFloat(cursor,"TOT");}
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return TOT;
    }

    /**
     * Signed sum of BasePrice over the cashback detail lines of one till and cash-up. It uses the
     * same TXTP sign rule as the tender totals.
     */
    public double Total_DOCHeaders_Till_Cashback(String CO,String BRANCH,String Till_No,long Cash_Up_Number,
                                                 String[] TXTP, String[] STATUS) {
        float TOT = 0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}

            String TXTPS = "";
            for (String T:TXTP) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTPS.isEmpty()) {TXTPS += ",";}
                } else {if (!TXTPS.toString().isEmpty()) {TXTPS += ",";}}
                TXTPS += Utils.QuotedStr(T);
            }

            String Status = "";
            for (String S:STATUS) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!Status.isEmpty()) {Status += ",";}
                } else {if (!Status.toString().isEmpty()) {Status += ",";}}
                Status += Utils.QuotedStr(S);
            }

            // Stock code of the cashback line, from system setting 1022
            String Cashback = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,1022);
            // An empty setting falls back to the stock code CASHBACK.
            if (Cashback.isEmpty()) {Cashback = "CASHBACK";}

            String FROM = "";

            // The join is on CO, BRANCH, TXTP and DocNo. Each matching detail line counts on its
            // own, so a document with two cashback lines adds both.
            FROM = " FROM DOCDetails T1  "+
            " JOIN DOCHeader T0 ON T0.[CO]=T1.[CO] AND T0.[BRANCH]=T1.[BRANCH] AND T0.[TXTP]=T1.[TXTP] AND T0.[DocNo]=T1.[DocNo] ";

            String WHERE =
                    " WHERE  T0.CO="+Utils.QuotedStr(CO)+
                            " AND T0.BRANCH="+Utils.QuotedStr(BRANCH)+
                            " AND T0.DocNo NOT LIKE '-%'  "+
                            " AND  T0.TillNo="+Utils.QuotedStr(Till_No)+
                            " AND T0.CashUpnumber="+Utils.QuotedStr(Cash_Up_Number)+
                            "  ";
            WHERE += " AND  T1.StockCode="+Utils.QuotedStr(Cashback)+"  ";

            if (!Status.isEmpty()) {WHERE += " AND T0.Status IN ("+Status+") ";}
            if (!TXTPS.isEmpty()) {WHERE += " AND T0.TXTP IN ("+TXTPS+") ";}

            String SELECT = "";
            // This sums the detail BasePrice; no header tender column is read here.
            SELECT = "  "+
                    " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T1.[BasePrice] ELSE T1.[BasePrice]*-1 END) AS 'TOT'  ";

            String SQL = SELECT+FROM+WHERE;
            try (Cursor cursor = this.database.rawQuery(SQL,null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {TOT = Utils.getCursorFloat(cursor,"TOT");}
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER","[Total_DOCHeaders]::"+Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return TOT;
    }

}
