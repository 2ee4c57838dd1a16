package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVHEAD;

/**
 * Data access for payout totals and goods-received heads. Each method catches its own exceptions,
 * logs them and returns a default (0, false or nothing), so a failure looks like an empty result
 * to callers.
 */
public class documentDB {
    // Database fields
    private  SQLiteDatabase database;
    /**
     * Sums today's positive payouts for one company and branch. An empty option array adds no IN
     * filter, so it means no restriction rather than no match.
     */
    public  double Total_POSPayouts_Today_Value(String co,String branch,String[] txtp_options,String[] status_options,String DEVICETXTP) {
        double TOT=0;

        try {
            // Every method first reopens the handle when it is missing, closed or locked by the
            // current thread.
            if (database==null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();}

            // Each option goes through Utils.QuotedStr and the options are joined with commas, so
            // two options give two quoted items with one comma between them.
            StringBuilder TXTPS = new StringBuilder();
            for (String S : txtp_options) {
                // StringBuilder.isEmpty() is only available from API level VANILLA_ICE_CREAM up,
                // so older devices test emptiness through toString() instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTPS.isEmpty()) {
                        TXTPS.append(",");
                    }
                } else {
                    if (!TXTPS.toString().isEmpty()) {
                        TXTPS.append(",");
                    }
                }
                TXTPS.append(Utils.QuotedStr(S));
            }
            StringBuilder STATS = new StringBuilder();
            for (String S : status_options) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!STATS.isEmpty()) {
                        STATS.append(",");
                    }
                } else {
                    if (!STATS.toString().isEmpty()) {
                        STATS.append(",");
                    }
                }
                STATS.append(Utils.QuotedStr(S));
            }

            StringBuilder SQL = new StringBuilder();
            SQL.append(" WHERE  T0.CO="+Utils.QuotedStr(co));
            SQL.append(" AND T0.BRANCH="+Utils.QuotedStr(branch));
            // Document numbers starting with '-' are left out of every total.
            SQL.append(" AND T0.DocNo NOT LIKE '-%'  ");
            // PayDate is compared as text against today formatted with GENESIS.dateFormat, so
            // stored dates must use the same format to match.
            SQL.append(" AND T0.[Amount]>0 AND  T0.PayDate="+Utils.QuotedStr(GENESIS.dateFormat.format(new Date()))+"  ");
            // An empty DEVICETXTP skips this filter. When both it and the TXTP list are given, a
            // row must satisfy both.
            if (!DEVICETXTP.isEmpty()){
                SQL.append(" AND T0.TXTP="+Utils.QuotedStr(DEVICETXTP)+"  ");
            }
            if (!STATS.toString().isEmpty()) {
                SQL.append(" AND T0.Status IN ("+STATS+") ");
            }
            if (!TXTPS.toString().isEmpty()) {
                SQL.append(" AND T0.TXTP IN ("+TXTPS+") ");
            }






            String SQLQuery =" SELECT SUM(T0.[Amount]) AS 'TOT'   FROM POSPayouts T0  "+ SQL;
            try (Cursor pointsCursor = database.rawQuery(SQLQuery, null)) {
                pointsCursor.moveToFirst();
                // SUM always yields one row. The isAfterLast check only guards against a cursor
                // with no rows.
                if (!pointsCursor.isAfterLast()) {
                     TOT= Utils.getCursorINT(pointsCursor, "TOT");
                }
            }
        }
        catch(Exception e){
            Log.e("SQL LITE ER", "[Total_POSPayouts_Today_Value]::"+ Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();

        }
        return TOT;
    }


    /**
     * Same filters as Total_POSPayouts_Today_Value but without the PayDate condition, so payouts
     * of every date are summed.
     */
    public  double Total_POSPayouts_Device_Value(String co,String branch,String[] txtp_options,String[] status_options,String DEVICETXTP) {
        double TOT=0;

        try {
            if (database==null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();}

            StringBuilder TXTPS = new StringBuilder();
            for (String S : txtp_options) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!TXTPS.isEmpty()) {
                        TXTPS.append(",");
                    }
                } else {
                    if (!TXTPS.toString().isEmpty()) {
                        TXTPS.append(",");
                    }
                }
                TXTPS.append(Utils.QuotedStr(S));
            }
            StringBuilder STATS = new StringBuilder();
            for (String S : status_options) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!STATS.isEmpty()) {
                        STATS.append(",");
                    }
                } else {
                    if (!STATS.toString().isEmpty()) {
                        STATS.append(",");
                    }
                }
                STATS.append(Utils.QuotedStr(S));
            }

            StringBuilder SQL = new StringBuilder();
            SQL.append(" WHERE  T0.CO="+Utils.QuotedStr(co));
            SQL.append(" AND T0.BRANCH="+Utils.QuotedStr(branch));
            SQL.append(" AND T0.DocNo NOT LIKE '-%'  ");
            SQL.append(" AND T0.[Amount]>0   ");
            if (!DEVICETXTP.isEmpty()){
                SQL.append(" AND T0.TXTP="+Utils.QuotedStr(DEVICETXTP)+"  ");
            }
            if (!STATS.toString().isEmpty()) {
                SQL.append(" AND T0.Status IN ("+STATS+") ");
            }
            if (!TXTPS.toString().isEmpty()) {
                SQL.append(" AND T0.TXTP IN ("+TXTPS+") ");
            }






            String SQLQuery =" SELECT SUM(T0.[Amount]) AS 'TOT'   FROM POSPayouts T0  "+ SQL;
            try (Cursor pointsCursor = database.rawQuery(SQLQuery, null)) {
                pointsCursor.moveToFirst();
                if (!pointsCursor.isAfterLast()) {
                    TOT= Utils.getCursorINT(pointsCursor, "TOT");
                }
            }
        }
        catch(Exception e){
            Log.e("SQL LITE ER", "[Total_POSPayouts_Today_Value]::"+ Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();

        }
        return TOT;
    }
    /**
     * Sums positive payouts for a company and branch. An empty tillno or a CASHUPNO of zero or
     * less drops that filter.
     */
    public  double Sum_POSPayouts_Value(String co,String branch,String tillno,long CASHUPNO,String DEVICETXTP) {
        double TOT=0;

        try {
            if (database==null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();}



            StringBuilder SQL = new StringBuilder();
            SQL.append(" WHERE  T0.CO="+Utils.QuotedStr(co));
            SQL.append(" AND T0.BRANCH="+Utils.QuotedStr(branch));
            SQL.append(" AND T0.DocNo NOT LIKE '-%' "+" ");
            SQL.append(" AND T0.[Amount]>0   ");
            if (!DEVICETXTP.isEmpty()){
                SQL.append(" AND T0.TXTP="+Utils.QuotedStr(DEVICETXTP)+"  ");
            }
            if (!tillno.isEmpty()) {SQL.append(" AND T0.TillNo="+Utils.QuotedStr(tillno)+"  ");}
            if (CASHUPNO>0) {SQL.append(" AND T0.CASHUPNO="+Utils.QuotedStr(CASHUPNO)+"  ");}






            String SQLQuery =" SELECT SUM(T0.[Amount]) AS 'TOT'   FROM POSPayouts T0  "+ SQL;
            try (Cursor pointsCursor = database.rawQuery(SQLQuery, null)) {
                pointsCursor.moveToFirst();
                if (!pointsCursor.isAfterLast()) {
                    TOT= Utils.getCursorINT(pointsCursor, "TOT");
                }
            }
        }
        catch(Exception e){
            Log.e("SQL LITE ER", "[Total_POSPayouts_Today_Value]::"+ Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();

        }
        return TOT;
    }
    /**
     * Deletes only the head row by RECID, and no detail tables. The id is compared as a quoted
     * literal. Failures are logged and not reported to the caller.
     */
    public  void deleteSTKGRVHEAD(int RECID) {
        try {
            if (database==null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();}



            String whereClause = "RECID='" + RECID + "'";

            database.delete("STKGRVHEAD", whereClause, null);
        } catch (Exception e) {

            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVHEAD failed", e);
        }
    }
    public  boolean deleteSTKGRVHEAD(String CO,String BRANCH,String TXTP,String GRVNO) {
        try {
            if (database==null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();}

            Object[] args = new Object[]{CO, BRANCH, TXTP, GRVNO};
            // Removes the head and its rows in five related tables as one unit. If any statement
            // throws, setTransactionSuccessful is never reached and endTransaction rolls back all
            // six.
            database.beginTransaction();
            database.execSQL("DELETE FROM STKGRVHEAD WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ", args);
            database.execSQL("DELETE FROM STKGRVDETL WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ", args);
            database.execSQL("DELETE FROM STKGRVDDISC WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ", args);
            database.execSQL("DELETE FROM STKGRVDAvgCosts WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ", args);
            database.execSQL("DELETE FROM STKGLOG WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ", args);
            database.execSQL("DELETE FROM STKGRVDPrice WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ", args);


            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {

            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVHEAD failed", e);
            return false;
        }
        finally {
            // endTransaction commits only when setTransactionSuccessful ran first; otherwise it
            // discards every delete above.
            if (database!=null) {database.endTransaction();}
        }
    }
    public  void deleteSTKGRVHEAD_Days(String CO,String BRANCH,int Nr_days) {
        try {
            if (database==null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();}



            // The cutoff is today minus Nr_days, so 30 removes heads stamped more than 30 days
            // ago. A negative count moves the cutoff into the future.
            Date DTO= Utils.IncrementDay(new Date(),Nr_days *-1);
            if (DTO!=null) {
                StringBuilder SQL2 = new StringBuilder();
                List<String> list_statements = new ArrayList<>();
                // bind arguments for each statement, at the same index
                List<Object[]> list_args = new ArrayList<>();
                String[] columns = new String[]{"TXTP","GRVNO"};
                // Only heads with a non-empty SERVER_UPDATE_DTO before the cutoff are selected, so
                // rows created without that stamp are never purged here. The bound is a string
                // comparison, so GENESIS.DTO must produce text that sorts in date order.
                try (Cursor sessionCursor = database.query("STKGRVHEAD", columns,
                        "CO=? AND BRANCH=? AND (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '') AND SERVER_UPDATE_DTO<" + Utils.QuotedStr(GENESIS.DTO.format(DTO)) + "", new String[]{String.valueOf(CO), String.valueOf(BRANCH)}, null, null, " RECID ASC")) {
                    sessionCursor.moveToFirst();
                    while (!sessionCursor.isAfterLast()) {
                        String TXTP = Utils.getCursorString(sessionCursor, "TXTP");
                        String GRVNO = Utils.getCursorString(sessionCursor, "GRVNO");
                        Object[] args = new Object[]{CO, BRANCH, TXTP, GRVNO};

                        SQL2.append("DELETE FROM STKGRVDETL WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ");
                        list_statements.add(SQL2.toString());
                        list_args.add(args);
                        SQL2.setLength(0);
                        SQL2.append("DELETE FROM STKGRVHEAD WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ");
                        list_statements.add(SQL2.toString());
                        list_args.add(args);
                        SQL2.setLength(0);

                        SQL2.append("DELETE FROM STKGRVDDISC WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ");
                        list_statements.add(SQL2.toString());
                        list_args.add(args);
                        SQL2.setLength(0);

                        SQL2.append("DELETE FROM STKGRVDAvgCosts WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ");
                        list_statements.add(SQL2.toString());
                        list_args.add(args);
                        SQL2.setLength(0);

                        SQL2.append("DELETE FROM STKGLOG WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ");
                        list_statements.add(SQL2.toString());
                        list_args.add(args);
                        SQL2.setLength(0);

                        SQL2.append("DELETE FROM STKGRVDPrice WHERE CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?; ");
                        list_statements.add(SQL2.toString());
                        list_args.add(args);
                        SQL2.setLength(0);




                        sessionCursor.moveToNext();
                    }
                }
                // The builder is reset after each statement is queued, so anything left here is
                // queued as one more statement with no bind arguments.
                if (!SQL2.toString().isEmpty()) {
                    list_statements.add(SQL2.toString());
                    list_args.add(new Object[0]);
                    SQL2.setLength(0);
                }
                // The deletes run only after the cursor above is closed, all in one transaction.
                database.beginTransaction();
                try {
                    for (int i = 0; i < list_statements.size(); i++) {
                        // A statement that fails is logged and skipped, and the transaction is
                        // still marked successful, so the other deletes for the same document stay
                        // committed.
                        try {
                            database.execSQL(list_statements.get(i), list_args.get(i));
                        } catch (SQLException e) {
                            e.fillInStackTrace();
                            Log.e("documentDB", "deleteSTKGRVHEAD_Days failed", e);
                        }
                    }
                    database.setTransactionSuccessful();

                } finally {
                    database.endTransaction();

                }
            }

        } catch (Exception e) {

            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVHEAD_Days failed", e);
        }
    }
    /**
     * A null row returns false without querying. Otherwise any head matching CO, Branch, TXTP and
     * GRVNO counts as existing.
     */
    public  boolean checkSTKGRVHEAD(STKGRVHEAD sessionsRow) {
        boolean EXISTS=false;
        try {
            if (database==null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();}


            if (sessionsRow!=null) {
                try (Cursor sessionCursor = database.query("STKGRVHEAD",
                        new String[] {"RECID"},
                        "CO="+ Utils.QuotedStr(sessionsRow.CO)+" AND BRANCH="+Utils.QuotedStr(sessionsRow.Branch)+" AND TXTP="+Utils.QuotedStr(sessionsRow.TXTP)+" AND GRVNO="+Utils.QuotedStr(sessionsRow.GRVNO),null, null, null, null)) {
                    EXISTS= sessionCursor.moveToFirst();
                }
            }

            }
        catch(Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVHEAD failed", e);
        }
        return EXISTS;
        }
    /**
     * Returns false both when no head matches and when the query fails.
     */
    public  boolean checkSTKGRVHEAD_CodeExist(String CO,String BRANCH,String TXTP,String GRVNO) {
        boolean EXISTS=false;
        try {
            if (database==null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();}

            try (Cursor sessionCursor = database.query("STKGRVHEAD",
                    new String[]{"RECID"},
                    "CO=? AND BRANCH=? AND TXTP=?  AND GRVNO=? ",
                    new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(GRVNO)}, null, null, null)) {
                EXISTS = sessionCursor.moveToFirst();
            }

        }
        catch(Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVHEAD_CodeExist failed", e);
        }
        return EXISTS;
    }
    public  boolean createSTKGRVHEAD(STKGRVHEAD sessionsRow,boolean PROCESS_ON_DEVICE) {
        boolean SUCCESS=false;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();
            }
            if (sessionsRow != null) {


                ContentValues values = new ContentValues();




                values.put("CO", sessionsRow.CO);
                values.put("BRANCH", sessionsRow.Branch);

                values.put("TXTP", sessionsRow.TXTP);
                values.put("GRVNO", sessionsRow.GRVNO);
                // DocNo and DOCREFERENCE go through Utils.WrapText with 20 before storage. The
                // other fields are stored as given.
                values.put("DocNo", Utils.WrapText(sessionsRow.DocNo, 20));
                values.put("Account", sessionsRow.Account);
                values.put("SUBAccount", sessionsRow.SUBAccount);
                values.put("InterCO", sessionsRow.InterCO);
                values.put("VERSION", sessionsRow.VERSION);
                values.put("SAPDOCNO", sessionsRow.SAPDOCNO);
                values.put("Name", sessionsRow.Name);
                values.put("GRVDATE", sessionsRow.GRVDATE);
                values.put("DOCDATE", sessionsRow.DOCDATE);

                values.put("DOCTYPE", sessionsRow.DOCTYPE);
                values.put("DOCREFERENCE", Utils.WrapText(sessionsRow.DOCREFERENCE, 20));
                values.put("AUTHUSER", sessionsRow.AUTHUSER);
                values.put("AUTHDATE", sessionsRow.AUTHDATE);

                values.put("AUTHTIME", sessionsRow.AUTHTIME);
                values.put("AUTHMACID", sessionsRow.AUTHMACID);
                values.put("CREATEUSER", sessionsRow.CREATEUSER);
                values.put("CREATEDATE", sessionsRow.CREATEDATE);
                values.put("CREATETIME", sessionsRow.CREATETIME);
                values.put("CREATEMACID", sessionsRow.CREATEMACID);

                values.put("POSTDATE", sessionsRow.POSTDATE);
                values.put("DUEDATE", sessionsRow.DUEDATE);
                values.put("INVDATE", sessionsRow.INVDATE);
                values.put("DRIVER", sessionsRow.DRIVER);
                values.put("TRUCKREGNO", sessionsRow.TRUCKREGNO);

                values.put("CURRENCY", sessionsRow.CURRENCY);
                values.put("TAXINDICATOR", sessionsRow.TAXINDICATOR);
                values.put("CREDITORPOST", sessionsRow.CREDITORPOST);

                values.put("DOCTOTALINCL", sessionsRow.DOCTOTALINCL);
                values.put("DOCTOTALEXCL", sessionsRow.DOCTOTALEXCL);
                values.put("DOCTAX", sessionsRow.DOCTAX);
                values.put("GRVTOTALEXCL", sessionsRow.GRVTOTALEXCL);
                values.put("GRVTOTALINCL", sessionsRow.GRVTOTALINCL);
                values.put("GRVTAX", sessionsRow.GRVTAX);
                values.put("GRVDISCOUNT", sessionsRow.GRVDISCOUNT);

                values.put("RATE", sessionsRow.RATE);
                values.put("INVTOTAL", sessionsRow.INVTOTAL);
                values.put("INVTAX", sessionsRow.INVTAX);
                values.put("GRVTallyExcl", sessionsRow.GRVTallyExcl);
                values.put("GRVTallyIncl", sessionsRow.GRVTallyIncl);
                values.put("GRVReturnsExcl", sessionsRow.GRVReturnsExcl);
                values.put("GRVReturnsVAT", sessionsRow.GRVReturnsVAT);
                values.put("Tonnage", sessionsRow.Tonnage);
                values.put("TonnageRebExcl", sessionsRow.TonnageRebExcl);
                values.put("TonnageRebIncl", sessionsRow.TonnageRebIncl);
                values.put("AP", sessionsRow.AP);
                values.put("ORDERNO", sessionsRow.ORDERNO);
                values.put("DETAILLINES", sessionsRow.DETAILLINES);
                values.put("WH", sessionsRow.WH);

                values.put("GRVSTATUS", sessionsRow.GRVSTATUS);
                values.put("FreeStockGRV", sessionsRow.FreeStockGRV);

                String DTO = GENESIS.DTO.format(new Date());


                // SERVER_UPDATE_DTO is stamped only for documents processed on the device, and it
                // gets the same timestamp as DTO. Only stamped rows are later eligible for
                // deleteSTKGRVHEAD_Days.
                if (PROCESS_ON_DEVICE) {
                    values.put("SERVER_UPDATE_DTO", DTO);
                }


                values.put("DTO", DTO);

                // insert returns -1 on failure and a row id otherwise, so only a positive id
                // counts as success.
                if (database.insert("STKGRVHEAD", null, values)>0){
                    SUCCESS=true;
                }


            }}
        catch(Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVHEAD failed", e);
        }
        return SUCCESS;
    }


}
