package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSPayout;

/**
 * Data access for the POSPayouts table. Every public method catches and logs its own failures and
 * returns a neutral value (false, null, 0 or an empty list), except the bulk createPOSPayouts.
 */
public class documentDB {


    private SQLiteDatabase database;
    /**
     * Paging results of the last searchPOSPayouts call with page_size > 0. They are per instance,
     * so read them right after that call.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;

    public void deletePOSPayouts_Days(String co,String branch,int days)
    {
        try {

            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }

            // The cutoff is now minus days, e.g. days = 30 keeps anything stamped within the last
            // 30 days.
            Date dte= Utils.IncrementDay(new Date(), -1*days);
            if(dte==null)
                return;
            StringBuilder sb_DEL=new StringBuilder();

            // quotes are doubled so the values cannot break out of the SQL literals
            String coSql = String.valueOf(co).replace("'", "''");
            String branchSql = String.valueOf(branch).replace("'", "''");

            List<String> statements=new ArrayList<>();
            String txtp,docno;
            try (Cursor cursor = database.query(
                    "POSPayouts", new String[]{"DocNo","TXTP"}, "CO='"+coSql+"' AND BRANCH='"+branchSql+"' AND (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '')"+" AND SERVER_UPDATE_DTO<"+ Utils.QuotedStr(GENESIS.DTO.format(dte)), null, null, null, " RECID ASC")) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    txtp = Utils.getCursorString(cursor, "TXTP");
                    docno = Utils.getCursorString(cursor, "DocNo");
                    // Each matched row produces a delete keyed on CO, BRANCH, TXTP and DocNo.
                    // Every row of that document goes, not only the row that matched.
                    sb_DEL.setLength(0);
                    sb_DEL.append("DELETE FROM POSPayouts WHERE CO='");
                    sb_DEL.append(coSql);
                    sb_DEL.append("' AND BRANCH='");
                    sb_DEL.append(branchSql);
                    sb_DEL.append("' ");
                    sb_DEL.append(" AND TXTP='");
                    // String.valueOf turns a null column into the text "null", so the delete then
                    // matches that literal.
                    sb_DEL.append(String.valueOf(txtp).replace("'", "''"));
                    sb_DEL.append("' AND ");
                    sb_DEL.append(" DocNo='");
                    sb_DEL.append(String.valueOf(docno).replace("'", "''"));
                    sb_DEL.append("'; ");
                    statements.add(sb_DEL.toString());
                    sb_DEL.setLength(0);
                    cursor.moveToNext();
                }

            }
            if(!sb_DEL.toString().isEmpty())
            {
                statements.add(sb_DEL.toString());
                sb_DEL.setLength(0);
            }

            // All deletes share one transaction. A failing statement is logged and skipped, and
            // the remaining ones still commit.
            database.beginTransaction();
            try {

                for (String sql_string : statements) {
                    try {
                        database.execSQL(sql_string);
                    } catch (SQLException e) {
                        e.fillInStackTrace();
                        Log.e("documentDB", "deletePOSPayouts_Days failed", e);
                    }

                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }



        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deletePOSPayouts_Days failed", e);
        }
    }

    public void clearPOSPayouts(String CO,String BRANCH,String TXTP,String DocNo)
    {
        try {

            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }
            // quotes are doubled so the values cannot break out of the SQL literals
            database.delete("POSPayouts", "CO='"+String.valueOf(CO).replace("'", "''")+"' AND BRANCH='"+String.valueOf(BRANCH).replace("'", "''")+"' AND TXTP='"+String.valueOf(TXTP).replace("'", "''")+"' AND DocNo='"+String.valueOf(DocNo).replace("'", "''")+"' ", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearPOSPayouts failed", e);
        }
    }

    public void deletePOSPayouts(int RecID)
    {
        try {

            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("POSPayouts", "RECID='"+RecID+"'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deletePOSPayouts failed", e);
        }
    }

    /**
     * Existence check on the six-column key CO, BRANCH, TXTP, DocNo, PAYOUTCODE and TILLNO.
     * updatePOSPayouts uses the same key, so the two must change together.
     */
    public boolean checkPOSPayouts(POSPayout rec) {
        boolean found = false;
        try {

            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }
            if (rec == null) return false;
            try (Cursor cursor = database.query(
                    "POSPayouts", new String[]{"RECID"}, "CO=" + Utils.QuotedStr(rec.CO) + " AND BRANCH=" + Utils.QuotedStr(rec.BRANCH) + " AND TXTP=" + Utils.QuotedStr(rec.TXTP) + " AND DocNo=" + Utils.QuotedStr(rec.DocNo) + " AND PAYOUTCODE=" + Utils.QuotedStr(rec.PAYOUTCODE) + " AND TILLNO=" + Utils.QuotedStr(rec.TILLNO), null, null, null, null)) {

                found = cursor.moveToFirst();
                return found;

            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkPOSPayouts failed", e);
        }
        return found;
    }

    /**
     * Returns true only for a positive row id. insert reports failure as -1.
     */
    public boolean createPOSPayouts(POSPayout rec,boolean SYSTEMDTO_SERVER_UPDATE) {
        try{


            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }
            if (rec == null) return false;

            ContentValues values = new ContentValues();

            values.put("CO",rec.CO);
            values.put("BRANCH",rec.BRANCH);
            values.put("TXTP",rec.TXTP);
            values.put("DocNo",rec.DocNo);
            values.put("TillNo",rec.TILLNO);
            values.put("PAYOUTCODE",rec.PAYOUTCODE);
            values.put("PAYDATE",rec.PAYDATE);
            values.put("PAYTIME",rec.PAYTIME);
            values.put("PAYEE",rec.PAYEE);
            values.put("DETAILS",rec.DETAILS);
            values.put("REFERENCE",rec.REFERENCE);
            values.put("SUPERVISOR",rec.SUPERVISOR);
            values.put("AMOUNT",rec.AMOUNT);
            values.put("VATAMOUNT",rec.VATAMOUNT);
            values.put("GLACNO",rec.GLACNO);
            values.put("SAPGLACNO",rec.SAPGLACNO);
            values.put("GRVNo",rec.GRVNo);
            values.put("CASHUPNO",rec.CASHUPNO);
            values.put("DTODate",rec.DTODate);
            values.put("DTOTime",rec.DTOTime);
            values.put("DTOUser",rec.DTOUser);
            values.put("DTOMacID",rec.DTOMacID);
            // Stamping SERVER_UPDATE_DTO with the current time makes the row eligible for
            // deletePOSPayouts_Days once it is older than the cutoff.
            if(SYSTEMDTO_SERVER_UPDATE) {
                values.put("SERVER_UPDATE_DTO", GENESIS.DTO.format(new Date()));
            }

            long insertId = database.insert("POSPayouts", null, values);

            if (insertId > 0) {
                return true;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createPOSPayouts failed", e);
        }
        return false;

    }

    /**
     * Bulk insert in one transaction. SERVER_UPDATE_DTO is never set here, so these rows are not
     * purged by deletePOSPayouts_Days.
     */
    public void createPOSPayouts(List<POSPayout> rec) {


        if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
            open();
        }
        database.beginTransaction();
        try {

            // A failing or null element is logged and skipped, and the rest still commit. A null
            // list throws out of this method after the transaction is ended.
            for (POSPayout rec_sql : rec) {
                try {

                    ContentValues values = new ContentValues();

                    values.put("CO",rec_sql.CO);
                    values.put("BRANCH",rec_sql.BRANCH);
                    values.put("TXTP",rec_sql.TXTP);
                    values.put("DocNo",rec_sql.DocNo);
                    values.put("TillNo",rec_sql.TILLNO);
                    values.put("PAYOUTCODE",rec_sql.PAYOUTCODE);
                    values.put("PAYDATE",rec_sql.PAYDATE);
                    values.put("PAYTIME",rec_sql.PAYTIME);
                    values.put("PAYEE",rec_sql.PAYEE);
                    values.put("DETAILS",rec_sql.DETAILS);
                    values.put("REFERENCE",rec_sql.REFERENCE);
                    values.put("SUPERVISOR",rec_sql.SUPERVISOR);
                    values.put("AMOUNT",rec_sql.AMOUNT);
                    values.put("VATAMOUNT",rec_sql.VATAMOUNT);
                    values.put("GLACNO",rec_sql.GLACNO);
                    values.put("SAPGLACNO",rec_sql.SAPGLACNO);
                    values.put("GRVNo",rec_sql.GRVNo);
                    values.put("CASHUPNO",rec_sql.CASHUPNO);
                    values.put("DTODate",rec_sql.DTODate);
                    values.put("DTOTime",rec_sql.DTOTime);
                    values.put("DTOUser",rec_sql.DTOUser);
                    values.put("DTOMacID",rec_sql.DTOMacID);


                    database.insert("POSPayouts", null, values);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createPOSPayouts failed", e);
                }

            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }


    }

    /**
     * Upsert: updates the row with the same six-column key when it exists, otherwise inserts it.
     */
    public boolean updatePOSPayouts(POSPayout rec,boolean SYSTEMDTO_SERVER_UPDATE) {
        try {

            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }
            if (rec == null) return false;

            if (checkPOSPayouts(rec)) {

                ContentValues values = new ContentValues();

                values.put("CO",rec.CO);
                values.put("BRANCH",rec.BRANCH);
                values.put("TXTP",rec.TXTP);
                values.put("DocNo",rec.DocNo);
                values.put("TillNo",rec.TILLNO);
                values.put("PAYOUTCODE",rec.PAYOUTCODE);
                values.put("PAYDATE",rec.PAYDATE);
                values.put("PAYTIME",rec.PAYTIME);
                values.put("PAYEE",rec.PAYEE);
                values.put("DETAILS",rec.DETAILS);
                values.put("REFERENCE",rec.REFERENCE);
                values.put("SUPERVISOR",rec.SUPERVISOR);
                values.put("AMOUNT",rec.AMOUNT);
                values.put("VATAMOUNT",rec.VATAMOUNT);
                values.put("GLACNO",rec.GLACNO);
                values.put("SAPGLACNO",rec.SAPGLACNO);
                values.put("GRVNo",rec.GRVNo);
                values.put("CASHUPNO",rec.CASHUPNO);
                values.put("DTODate",rec.DTODate);
                values.put("DTOTime",rec.DTOTime);
                values.put("DTOUser",rec.DTOUser);
                values.put("DTOMacID",rec.DTOMacID);

                // With the flag false, an existing SERVER_UPDATE_DTO is left as it was, because
                // the column is absent from the values.
                if(SYSTEMDTO_SERVER_UPDATE) {
                    values.put("SERVER_UPDATE_DTO", GENESIS.DTO.format(new Date()));
                }

                long update = database.update("POSPayouts", values, "CO=" + Utils.QuotedStr(rec.CO)+" AND BRANCH="+Utils.QuotedStr(rec.BRANCH)+" AND TXTP="+Utils.QuotedStr(rec.TXTP)+" AND DocNo="+Utils.QuotedStr(rec.DocNo)+" AND PAYOUTCODE="+Utils.QuotedStr(rec.PAYOUTCODE)+" AND TILLNO="+Utils.QuotedStr(rec.TILLNO), null);
                if (update > 0) {
                    return true;
                }

            } else {
                return createPOSPayouts(rec,SYSTEMDTO_SERVER_UPDATE);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updatePOSPayouts failed", e);
        }
        return false;

    }

    /**
     * If a column read throws, the fields read so far are kept and the partly filled record is
     * still returned.
     */
    private POSPayout cursorToPOSPayout(Cursor cursor) {
        POSPayout rec=new POSPayout();
        try {
            rec.RECID=Utils.getCursorINT(cursor,"RECID");
            rec.CO=Utils.getCursorString(cursor,"CO");
            rec.BRANCH=Utils.getCursorString(cursor,"BRANCH");
            rec.TXTP=Utils.getCursorString(cursor,"TXTP");
            rec.DocNo=Utils.getCursorString(cursor,"DocNo");
            rec.TILLNO=Utils.getCursorString(cursor,"TillNo");
            rec.PAYOUTCODE=Utils.getCursorString(cursor,"PAYOUTCODE");
            rec.PAYDATE=Utils.getCursorString(cursor,"PAYDATE");
            rec.PAYTIME=Utils.getCursorString(cursor,"PAYTIME");
            rec.PAYEE=Utils.getCursorString(cursor,"PAYEE");
            rec.DETAILS=Utils.getCursorString(cursor,"DETAILS");
            rec.REFERENCE=Utils.getCursorString(cursor,"REFERENCE");
            rec.SUPERVISOR=Utils.getCursorString(cursor,"SUPERVISOR");
            rec.AMOUNT=Utils.getCursorDouble(cursor,"AMOUNT");
            rec.VATAMOUNT=Utils.getCursorDouble(cursor,"VATAMOUNT");
            rec.GLACNO=Utils.getCursorString(cursor,"GLACNO");
            rec.SAPGLACNO=Utils.getCursorString(cursor,"SAPGLACNO");
            rec.GRVNo=Utils.getCursorLONG(cursor,"GRVNo");
            rec.CASHUPNO=Utils.getCursorLONG(cursor,"CASHUPNO");
            rec.DTODate=Utils.getCursorString(cursor,"DTODate");
            rec.DTOTime=Utils.getCursorString(cursor,"DTOTime");
            rec.DTOUser=Utils.getCursorString(cursor,"DTOUser");
            rec.DTOMacID=Utils.getCursorString(cursor,"DTOMacID");



        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToPOSPayout failed", e);
        }
        return rec;
    }


    /**
     * The loop overwrites rec, so the row with the highest RECID wins. Returns null when nothing
     * matches or on error.
     */
    public POSPayout getPOSPayouts(String CO,String BRANCH,String TXTP,String DocNo) {
        POSPayout rec = null;

        try {
            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }


            StringBuilder sb_where = new StringBuilder(" ");

            // quotes are doubled so the values cannot break out of the SQL literals
            sb_where.append("CO='");
            sb_where.append(String.valueOf(CO).replace("'", "''"));
            sb_where.append("' AND ");
            sb_where.append("BRANCH='");
            sb_where.append(String.valueOf(BRANCH).replace("'", "''"));
            sb_where.append("' AND ");
            sb_where.append("TXTP='");
            sb_where.append(String.valueOf(TXTP).replace("'", "''"));
            sb_where.append("' AND ");
            sb_where.append("DocNo='");
            sb_where.append(String.valueOf(DocNo).replace("'", "''"));
            sb_where.append("' ");
            try (Cursor cursor = database.query(
                    "POSPayouts", null, sb_where.toString(), null, null, null, " RECID ASC")) {


                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    rec = cursorToPOSPayout(cursor);
                    cursor.moveToNext();
                }
                return rec;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getPOSPayouts failed", e);
        }
        return rec;
    }


    /**
     * Filters by CO and BRANCH, plus TXTP and TILLNO when non-empty, CASHUP_NO when above 0, the
     * text query and Column_Filters. TXTP, TILLNO and Column_Filters must be non-null, or the
     * caught exception yields an empty list.
     */
    public List<POSPayout> searchPOSPayouts(String CO,String BRANCH,String TILLNO,long CASHUP_NO,String TXTP, HashMap<String,String> Column_Filters,String query,int page,int page_size)
    {

        List<POSPayout> rec = new ArrayList<>();

        try {
            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }


            Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));

            String filterBarcodeNo="";
            try {


                if(query!=null&&!query.isEmpty()) {

                    // A numeric query starting with "61" is also tried as a DocNo. substring(3)
                    // skips the first three digits, e.g. "6120001234" hands "0001234" to
                    // String2Long.
                    if (Utils.isNumber(query)&&query.startsWith("61")) {
                        filterBarcodeNo=String.valueOf(Utils.String2Long(query.substring(3)));
                        Log.i("BARCODE",query+" | "+filterBarcodeNo);
                    }

                }

            } catch (Exception e) {
                e.fillInStackTrace();
                Log.e("documentDB", "searchPOSPayouts failed", e);
            }

            // Reset first so a failed search leaves no paging values from an earlier call.
            TOTAL_PAGES=0;
            PAGE_NUM = page;
            PAGE_POS=0;
            TOTAL_RECORDS=0;


            StringBuilder sb_fields = new StringBuilder(" SELECT T0.* ");


            StringBuilder sb_from = new StringBuilder(" ");


            sb_from.append(" FROM POSPayouts T0  ");


            StringBuilder sb_where = new StringBuilder(" ");
            sb_where.append(" WHERE  T0.CO=");
            sb_where.append(Utils.QuotedStr(CO));
            sb_where.append("  ");


            sb_where.append(" AND  T0.BRANCH=");
            sb_where.append(Utils.QuotedStr(BRANCH));
            sb_where.append("  ");

            if(!TXTP.isEmpty()) {
                sb_where.append(" AND T0.TXTP=");
                sb_where.append(Utils.QuotedStr(TXTP));
                sb_where.append("  ");
            }

            if(!TILLNO.isEmpty()) {
                sb_where.append(" AND T0.TillNo=");
                sb_where.append(Utils.QuotedStr(TILLNO));
                sb_where.append("  ");
            }

            if(CASHUP_NO>0) {
                sb_where.append(" AND T0.CASHUPNO=");
                sb_where.append(Utils.QuotedStr(CASHUP_NO));
                sb_where.append("  ");
            }

            if (query != null && !query.isEmpty()) {
                String escapedQuery = Utils.escapeSql(query);
                sb_where.append(" AND (");
                sb_where.append(Utils.buildFuzzyFieldSearch("T0.PAYEE", escapedQuery)).append(" OR ");
                sb_where.append(Utils.buildFuzzyFieldSearch("T0.DETAILS", escapedQuery)).append(" OR ");
                sb_where.append(Utils.buildFuzzyFieldSearch("T0.DocNo", escapedQuery)).append(" OR ");
                sb_where.append(Utils.buildFuzzyFieldSearch("T0.REFERENCE", escapedQuery)).append(" ");

                // The barcode match is OR-ed inside the same bracket as the text fields, so it
                // widens the query match rather than narrowing it.
                if (!filterBarcodeNo.isEmpty()) {
                    sb_where.append(" OR  T0.DocNo=");
                    sb_where.append(Utils.QuotedStr(filterBarcodeNo));
                    sb_where.append("  ");
                }
                sb_where.append(" ) ");
            }



            // Keys are appended as column names, so each one is checked against the table's real
            // columns first. Values go in quoted, and entries with an empty value are ignored.
            for (Map.Entry<String, String> entry : Column_Filters.entrySet()) {
                if(entry.getValue().isEmpty()) {
                    continue;
                }

                if (!isPOSPayoutsColumn(entry.getKey())) {
                    // An unknown key aborts the whole search, and the caught exception yields an
                    // empty list.
                    throw new IllegalArgumentException("Unknown POSPayouts column: " + entry.getKey());
                }

                sb_where.append(" AND T0.").append(entry.getKey()).append("=").append(Utils.QuotedStr(entry.getValue()));

            }


            StringBuilder sb_orderby = new StringBuilder(" ");

            // Newest first. RECID breaks ties between rows with the same date and time, so page
            // boundaries stay stable.
            sb_orderby.append(" ORDER BY T0.PAYDATE");
            sb_orderby.append(" DESC ");
            sb_orderby.append(",T0.PAYTIME");
            sb_orderby.append(" DESC ");
            sb_orderby.append(",T0.RECID");
            sb_orderby.append(" DESC ");

            // A page_size of 0 or less skips counting and LIMIT, returning every match with the
            // paging fields left at 0.
            if(page_size>0) {

                StringBuilder sb = new StringBuilder(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
                sb.append(sb_from);
                sb.append(sb_where);

                try (Cursor cursor = database.rawQuery(sb.toString(), null)) {

                    cursor.moveToFirst();



                    while (!cursor.isAfterLast()) {
                        TOTAL_RECORDS=Utils.getCursorINT(cursor,"TOT");
                        cursor.moveToNext();
                    }

                }

                // Example: 45 records at page_size 20 gives ceil(2.25) = 3 pages.
                TOTAL_PAGES = (int) Math.ceil((TOTAL_RECORDS / (double) page_size));

                // Page 3 at size 20 starts at offset 40. Page 0 or negative is clamped to page 1.
                // A page past TOTAL_PAGES is not clamped and simply returns no rows.
                PAGE_POS = (PAGE_NUM - 1) * page_size;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            sb_fields.append(sb_from);

            sb_fields.append(sb_where);

            sb_fields.append(sb_orderby);
            if(page_size>0) {
                sb_fields.append(" LIMIT ");
                // SQLite's "LIMIT offset,count" form: the first number is the offset. It is
                // computed after the clamp above, so it equals PAGE_POS.
                sb_fields.append((PAGE_NUM - 1) * page_size);
                sb_fields.append(",");
                sb_fields.append(page_size);
            }




            try (Cursor cursor = database.rawQuery(sb_fields.toString(), null)) {

                cursor.moveToFirst();



                while (!cursor.isAfterLast()) {
                    rec.add(cursorToPOSPayout(cursor));

                    cursor.moveToNext();
                }

            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "searchPOSPayouts failed", e);
        }
        return rec;

    }

    private boolean isPOSPayoutsColumn(String name) {
        if (name == null) return false;
        // LIMIT 0 returns no rows, but the cursor still carries the column names. The comparison
        // ignores case because SQLite column names do.
        try (Cursor cursor = database.rawQuery("SELECT * FROM POSPayouts LIMIT 0", null)) {
            for (String column : cursor.getColumnNames()) {
                if (column.equalsIgnoreCase(name)) return true;
            }
        }
        return false;
    }

    /**
     * Counts the rows matching the same CO, BRANCH, TILLNO, TXTP and CASHUP_NO filters as
     * searchPOSPayouts.
     */
    public int Total_POSPayouts(int limit,String CO,String BRANCH,String TILLNO,long CASHUP_NO,String TXTP)
    {
        int totRecords=0;
        try {
            if (database == null || !database.isOpen()||database.isDbLockedByCurrentThread()) {
                open();
            }
            StringBuilder sb = new StringBuilder(" SELECT COUNT(T0.RECID) AS 'TOT'  ");


            StringBuilder sb_from = new StringBuilder(" ");


            sb_from.append(" FROM POSPayouts T0  ");


            StringBuilder sb_where = new StringBuilder(" WHERE  T0.CO=");
            sb_where.append(Utils.QuotedStr(CO));
            sb_where.append("   AND  T0.BRANCH=");
            sb_where.append(Utils.QuotedStr(BRANCH));
            sb_where.append("  ");

            if(!TILLNO.isEmpty()) {
                sb_where.append(" AND T0.TillNo=");
                sb_where.append(Utils.QuotedStr(TILLNO));
                sb_where.append("  ");
            }

            if(!TXTP.isEmpty()) {
                sb_where.append(" AND T0.TXTP=");
                sb_where.append(Utils.QuotedStr(TXTP));
                sb_where.append("  ");
            }


            if(CASHUP_NO>0) {
                sb_where.append(" AND T0.CASHUPNO=");
                sb_where.append(Utils.QuotedStr(CASHUP_NO));
                sb_where.append("  ");
            }

            sb.append(sb_from);
            sb.append(sb_where);

            String sql=sb.toString();

            // COUNT yields a single row, so any positive limit leaves the total unchanged.
            if(limit>0) {
                sql += " LIMIT " + limit;
            }


            try (Cursor cursor = database.rawQuery(sql, null)) {

                cursor.moveToFirst();



                while (!cursor.isAfterLast()) {
                    totRecords=Utils.getCursorINT(cursor,"TOT");
                    cursor.moveToNext();
                }

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "Total_POSPayouts failed", e);
        }
        return totRecords;

    }

}
