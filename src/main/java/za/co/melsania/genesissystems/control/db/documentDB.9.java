package za.co.melsania.genesissystems.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Objects;
import za.co.melsania.genesissystems.control.Utils;

/**
 * Holds aggregate queries over the DOCHeader table. Each method returns one summed figure and
 * reports failures only through the log.
 */
public class documentDB {
    private SQLiteDatabase database;
    /**
     * Returns the signed sum of one tender column over DOCHeader rows for a company and branch,
     * filtered by the given types and statuses. Failures are only logged, and the caller gets 0
     * when the query fails before the total is read, the same as a true zero.
     */
    public float Total_DOCHeaders_Device_Tender(String Co, String Branch, String[] Arr_TXTP, String[] Arr_Status,
    String TenderType){
        float TOT = 0;

        try {
            // A handle that is missing, closed or locked by the current thread makes the method
            // call open() before the query is built.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder TXTPClause = new StringBuilder();
            for (String txtp : Arr_TXTP) {

                // The CharSequence isEmpty() method is called only from API 35 up, and older
                // devices check through toString(). Both branches put a comma before every value
                // but the first, e.g. 'A','B'.
                if(android.os.Build.VERSION.SDK_INT >= 35){

                    if(!TXTPClause.isEmpty()) TXTPClause.append(",");

                }else {


                    if (!TXTPClause.toString().isEmpty()) {
                        TXTPClause.append(",");
                    }
                }

                TXTPClause.append(Utils.QuotedStr(txtp));
            }


            StringBuilder StatusClause = new StringBuilder();

            for (String status : Arr_Status) {

                if(android.os.Build.VERSION.SDK_INT >= 35){

                    if(!StatusClause.isEmpty()) StatusClause.append(",");

                }else {

                    if (!StatusClause.toString().isEmpty()) {
                        StatusClause.append(",");
                    }
                }

                StatusClause.append(Utils.QuotedStr(status));
            }

            String Qry = "";


            // Documents whose number starts with '-' are always left out of the total.
            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'  ";

            // An empty Arr_Status or Arr_TXTP drops its IN filter, so every status or type is
            // counted rather than none.
            if ( !StatusClause.toString().isEmpty()) Qry += " AND T0.Status IN (" + StatusClause + ") ";
            if ( !TXTPClause.toString().isEmpty()) Qry += " AND T0.TXTP IN (" + TXTPClause + ") ";

             String SQLSelect = " ";
            // The tender name is upper-cased, so matching ignores case. A name not listed returns
            // 0 without running any query.
            switch ( TenderType.toUpperCase()) {

                case "CASH":

                    // Rows whose TXTP is DEBPMX, DEBPMT, POSCSH or POSASL add to the total, and
                    // every other type subtracts. For example, a POSCSH row with Cash 100 and a
                    // row of any other type with Cash 30 give 70. The alias TOT must match the
                    // name read back from the cursor.
                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[Cash]" + " ELSE T0." + "[Cash]" +"*-1" + " END) AS 'TOT'  " ;
                    break;

                case "CHEQUES":

                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[Cheques]" + " ELSE T0." + "[Cheques]" +"*-1" + " END) AS 'TOT'  " ;
                    break;

                case "CREDITCARDS":

                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[CreditCards]" + " ELSE T0." + "[CreditCards]" +"*-1" + " END) AS 'TOT'  " ;
                    break;

                case "VOUCHERS":

                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[Vouchers]" + " ELSE T0." + "[Vouchers]" +"*-1" + " END) AS 'TOT'  " ;
                    break;


                case "TENDERAMOUNT1":

                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[TenderAmount1]" + " ELSE T0." + "[TenderAmount1]" +"*-1" + " END) AS 'TOT'  " ;
                    break;

                case "TENDERAMOUNT2":

                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[TenderAmount2]" + " ELSE T0." + "[TenderAmount2]" +"*-1" + " END) AS 'TOT'  " ;
                    break;

                case "TENDERAMOUNT3":

                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[TenderAmount3]" + " ELSE T0." + "[TenderAmount3]" +"*-1" + " END) AS 'TOT'  " ;
                    break;

                case "TENDERAMOUNT4":

                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[TenderAmount4]" + " ELSE T0." + "[TenderAmount4]" +"*-1" + " END) AS 'TOT'  " ;
                    break;

                // The label is matched exactly as spelled here, and it selects the Transfers
                // column.
                case "TRANSAFERS":

                    SQLSelect += "  SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[Transfers]" + " ELSE T0." + "[Transfers]" +"*-1" + " END) AS 'TOT'  " ;
                    break;

                default:
                    return TOT;
            }



            String SQL =   SQLSelect + " FROM DOCHeader T0  " + Qry;
            // The cursor is closed when this block ends, also when reading it throws.
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
                ) {

                // SUM without GROUP BY always yields exactly one row, so only the first row is
                // read and the loop exits after it. SQLite puts NULL in that row when no document
                // matches.
                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT =  Utils.getCursorFloat(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Uses the same filters and sign rule as the tender total, applied to the Profit column and
     * returned as a double.
     */
    public double Total_DOCHeaders_Device_Profit(String Co, String Branch, String[] Arr_TXTP, String[] Arr_Status){
        double TOT = 0;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder TXTPClause = new StringBuilder();
            for (String txtp : Arr_TXTP) {

                if(android.os.Build.VERSION.SDK_INT >= 35){

                    if(!TXTPClause.isEmpty()) TXTPClause.append(",");

                }else {


                    if (!TXTPClause.toString().isEmpty()) {
                        TXTPClause.append(",");
                    }
                }

                TXTPClause.append(Utils.QuotedStr(txtp));
            }


            StringBuilder StatusClause = new StringBuilder();

            for (String status : Arr_Status) {

                if(android.os.Build.VERSION.SDK_INT >= 35){

                    if(!StatusClause.isEmpty()) StatusClause.append(",");

                }else {

                    if (!StatusClause.toString().isEmpty()) {
                        StatusClause.append(",");
                    }
                }

                StatusClause.append(Utils.QuotedStr(status));
            }

            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'  ";

            if ( !StatusClause.toString().isEmpty()) Qry += " AND T0.Status IN (" + StatusClause + ") ";
            if ( !TXTPClause.toString().isEmpty()) Qry += " AND T0.TXTP IN (" + TXTPClause + ") ";

            String SQLSelect = "";



            SQLSelect += " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[Profit]" + " ELSE T0." + "[Profit]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Uses the same filters and sign rule as the tender total, applied to the TotalVAT column.
     */
    public double Total_DOCHeaders_Device_VAT(String Co, String Branch, String[] Arr_TXTP, String[] Arr_Status){
        double TOT = 0;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder TXTPClause = new StringBuilder();
            for (String txtp : Arr_TXTP) {

                if(android.os.Build.VERSION.SDK_INT >= 35){

                    if(!TXTPClause.isEmpty()) TXTPClause.append(",");

                }else {


                    if (!TXTPClause.toString().isEmpty()) {
                        TXTPClause.append(",");
                    }
                }

                TXTPClause.append(Utils.QuotedStr(txtp));
            }


            StringBuilder StatusClause = new StringBuilder();

            for (String status : Arr_Status) {

                if(android.os.Build.VERSION.SDK_INT >= 35){

                    if(!StatusClause.isEmpty()) StatusClause.append(",");

                }else {

                    if (!StatusClause.toString().isEmpty()) {
                        StatusClause.append(",");
                    }
                }

                StatusClause.append(Utils.QuotedStr(status));
            }

            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'  ";

            if ( !StatusClause.toString().isEmpty()) Qry += " AND T0.Status IN (" + StatusClause + ") ";
            if ( !TXTPClause.toString().isEmpty()) Qry += " AND T0.TXTP IN (" + TXTPClause + ") ";

            String SQLSelect = "";



            SQLSelect += " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[TotalVAT]" + " ELSE T0." + "[TotalVAT]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Sums Transport across every type and status for the company and branch. Only the '-'
     * document number rule removes rows.
     */
    public double Total_TransportFee_Device(String Co, String Branch){
        double TOT = 0;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }





            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'    " ;

            String SQLSelect = "";



            SQLSelect += " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[Transport]" + " ELSE T0." + "[Transport]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Sums TotalDiscount with no type or status filter, signed by the TXTP rule.
     */
    public double Total_Invoice_Discounts_Device(String Co, String Branch){
        double TOT = 0;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }





            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'    " ;

            String SQLSelect = "";



            SQLSelect += " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[TotalDiscount]" + " ELSE T0." + "[TotalDiscount]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Sums LoyaltyPnts with no type or status filter, signed by the TXTP rule.
     */
    public double Total_Invoice_VIPPoints_Device(String Co, String Branch){
        double TOT = 0;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }





            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'     " ;

            String SQLSelect = "";



            SQLSelect += " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[LoyaltyPnts]" + " ELSE T0." + "[LoyaltyPnts]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Limited to one till and cash-up number and to POSASL rows only.
     */
    public double Total_AccountSales(String Co, String Branch, String TillNo, long CashUpNo){

        double TOT = 0;

        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }





            String Qry = "";


            // CashUpNo is a long and goes into the query unquoted, as a number.
            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'   AND  T0.TillNo=" + Utils.QuotedStr(TillNo) + " AND T0.CashUpnumber=" + CashUpNo + "  " +
                    " AND T0.TXTP IN ('POSASL') " ;

            String SQLSelect = "";



            // POSASL is in the positive TXTP list, so with the filter above every row adds and
            // this is a plain sum of TotalIncl.
            SQLSelect += " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[TotalIncl]" + " ELSE T0." + "[TotalIncl]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Limited to one till and cash-up number and to POSART rows, signed by DrCr.
     */
    public double    Total_AccountReturn(String Co, String Branch, String TillNo, long CashUpNo){

        double TOT = 0;

        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }





            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'   AND  T0.TillNo=" + Utils.QuotedStr(TillNo) + " AND T0.CashUpnumber=" + CashUpNo + "  " +
                    " AND T0.TXTP IN ('POSART') " ;

            String SQLSelect = "";



            // Here the sign comes from DrCr, not from TXTP. Rows marked 'C' add, and any other
            // value, NULL included, subtracts. A POSART row of 50 marked 'C' adds 50; the same row
            // marked 'D' takes 50 away.
            SQLSelect += " SELECT SUM(CASE WHEN T0.[DrCr]='C' THEN T0." + "[TotalIncl]" + " ELSE T0." + "[TotalIncl]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Limited to one till and cash-up number and to POSCSR rows, signed by DrCr.
     */
    public double Total_CashReturn(String Co, String Branch, String TillNo, long CashUpNo){

        double TOT = 0;

        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }





            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'   AND  T0.TillNo=" + Utils.QuotedStr(TillNo) + " AND T0.CashUpnumber=" + CashUpNo + "  " +
                    " AND T0.TXTP IN ('POSCSR') " ;

            String SQLSelect = "";



            // The sign follows DrCr as in Total_AccountReturn. Only 'C' rows count positive, and
            // NULL or any other value is negated.
            SQLSelect += " SELECT SUM(CASE WHEN T0.[DrCr]='C' THEN T0." + "[TotalIncl]" + " ELSE T0." + "[TotalIncl]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Limited to one till and cash-up number and to DEBPMX and DEBPMT rows, signed by DrCr.
     */
    public double Total_AccountPayment(String Co, String Branch, String TillNo, long CashUpNo){

        double TOT = 0;

        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }





            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'   AND  T0.TillNo=" + Utils.QuotedStr(TillNo) + " AND T0.CashUpnumber=" + CashUpNo + "  " +
                    " AND T0.TXTP IN ('DEBPMX','DEBPMT') " ;

            String SQLSelect = "";



            // The sign follows DrCr even though both types in the filter are in the positive TXTP
            // list that the other totals use.
            SQLSelect += " SELECT SUM(CASE WHEN T0.[DrCr]='C' THEN T0." + "[TotalIncl]" + " ELSE T0." + "[TotalIncl]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }

    /**
     * Gives the VAT total for one till and cash-up number with the TXTP sign rule. An empty
     * TXTPList counts every type.
     */
    public double Total_DOCHeaders_Till_VAT(String Co, String Branch, String TillNo, long CashUpNo, String[] TXTPList){

        double TOT = 0;

        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder TXTP = new StringBuilder();
            for (String strTemp : TXTPList) {
                // length() works on every API level, so this loop needs no version branch.
                if (TXTP.length() > 0) {
                    TXTP.append(",");
                }
                TXTP.append(Utils.QuotedStr(strTemp));
            }

            String Qry = "";


            Qry += " WHERE  T0.CO=" +  Utils.QuotedStr(Co) + " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + " AND T0.DocNo NOT LIKE '-%'   AND  T0.TillNo=" + Utils.QuotedStr(TillNo) + " AND T0.CashUpnumber=" + CashUpNo + "  " ;

            if ( TXTP.length() > 0)  Qry += " AND T0.TXTP IN (" + TXTP + ") " ;

            String SQLSelect = "";



            SQLSelect += " SELECT SUM(CASE WHEN T0.[TXTP] IN ('DEBPMX','DEBPMT','POSCSH','POSASL') THEN T0." + "[TotalVAT]" + " ELSE T0." + "[TotalVAT]" +"*-1" + " END) AS 'TOT'  ";


            String SQL = SQLSelect + " FROM DOCHeader T0  " + Qry;
            try (
                    Cursor Tbl = database.rawQuery(SQL, null);
            ) {

                Tbl.moveToFirst();
                while (!Tbl.isAfterLast()) {

                    /** GET The Total from the Table **/

                    TOT = Utils.getCursorDouble(Tbl, "TOT");

                    break;
                }
            }

            return TOT;

        } catch (Exception e) {
            Log.e("SQL LITE ER", "[Total_DOCHeaders_Till_VAT]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

        return TOT;
    }
}
