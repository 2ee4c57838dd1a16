package za.co.melsania.genesissystems.control.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItem_SUM;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.SALE_SUMMARY;

public class documentDB
{
    // Database fields
    private      SQLiteDatabase database;

    //Pick Slip Items
    private ORDPickSlipKitItems cursorToORDPickSlipKitItems(Cursor cursor)
    {
        // If any column read throws, the partly filled record is still returned rather than null.
        ORDPickSlipKitItems record = new ORDPickSlipKitItems();
        try
        {
            record.RECID= Utils.getCursorINT(cursor, "RECID");
            record.CO= Utils.getCursorString(cursor, "CO");
            record.BRANCH= Utils.getCursorString(cursor, "BRANCH");
            record.TxTp= Utils.getCursorString(cursor, "TxTp");
            record.DocNo= Utils.getCursorString(cursor, "DocNo");
            record.PickSlipNo= Utils.getCursorINT(cursor, "PickSlipNo");
            record.StockCode= Utils.getCursorString(cursor, "StockCode");
            record.LinkCode= Utils.getCursorString(cursor, "LinkCode");
            record.Account= Utils.getCursorString(cursor, "Account");
            record.Description1= Utils.getCursorString(cursor, "Description1");
            record.KitStockCode= Utils.getCursorString(cursor, "KitStockCode");
            record.KitLinkCode= Utils.getCursorString(cursor, "KitLinkCode");
            record.PickQty= Utils.getCursorDouble(cursor, "PickQty");
            record.OrdQty= Utils.getCursorDouble(cursor, "OrdQty");
            record.AlreadyPicked= Utils.getCursorDouble(cursor, "AlreadyPicked");
            record.Unit= Utils.getCursorINT(cursor, "Unit");
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "cursorToORDPickSlipKitItems failed", ex);
        }
        // return it
        return record;
    }

    private ORDPickSlipKitItem_SUM cursorToORDPickSlipKitItemsSUM(Cursor cursor)
    {
        // If a read throws, the record is returned with only the fields set before the failure.
        ORDPickSlipKitItem_SUM record = new ORDPickSlipKitItem_SUM();
        try
        {
            record.CO= Utils.getCursorString(cursor, "CO");
            record.BRANCH= Utils.getCursorString(cursor, "BRANCH");
            record.TxTp= Utils.getCursorString(cursor, "TxTp");
            record.DocNo= Utils.getCursorString(cursor, "DocNo");
            record.StockCode= Utils.getCursorString(cursor, "StockCode");
            record.LinkCode= Utils.getCursorString(cursor, "LinkCode");
            record.Account= Utils.getCursorString(cursor, "Account");
            record.KitStockCode= Utils.getCursorString(cursor, "KitStockCode");
            record.KitLinkCode= Utils.getCursorString(cursor, "KitLinkCode");
            record.PickQty= Utils.getCursorDouble(cursor, "PickQty");
            record.OrdQty= Utils.getCursorDouble(cursor, "OrdQty");

        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "cursorToORDPickSlipKitItemsSUM failed", ex);
        }
        // return it
        return record;
    }

    public ORDPickSlipKitItems getORDPickSlipKitItems(String companyCode, String branch,int pickSlipNo, String txType, String docNo, String stockCode, String stockPlu, String stockCodeKit, String stockPLUKit)
    {
        ORDPickSlipKitItems task_result = null;
        try
        {
            // open() is also called when the current thread already holds the database lock, not
            // only when the database is missing or closed.
            if (( database == null) || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // DocNo is inlined through Utils.QuotedStr and takes no '?' slot. The bind array must
            // follow the order of the '?' placeholders only, so adding a placeholder before DocNo
            // means adding its argument at the matching position. TxTp is a prefix match on
            // Utils.WrapText(txType,5).
            try (Cursor cursor = this.database.query("ORDPickSlipKitItems", null, "CO=? AND BRANCH=?  AND PickSlipNo=?  AND TxTp LIKE ? AND DocNo=" + Utils.QuotedStr(docNo) + " AND   StockCode=? AND LinkCode=? AND   KitStockCode=? AND KitLinkCode=? ",
                    new String[]{companyCode, branch, String.valueOf(pickSlipNo), Utils.WrapText(txType,5) + "%", stockCode, stockPlu, stockCodeKit, stockPLUKit}, null, null, " RECID ASC"))
            {
                // Every matching row overwrites task_result, so the row with the highest RECID is
                // returned. The result is null when nothing matches or the query throws.
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    task_result = cursorToORDPickSlipKitItems(cursor);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipKitItems failed", ex);
        }
        // return it
        return task_result;
    }

    public ORDPickSlipKitItem_SUM GetPickSlipKitItem_SUM(String companyCode, String branch,int pickSlipNo, String txType, String docNo, String stockCode, String stockPlu, String stockCodeKit, String stockPLUKit, double ordQty)
    {
        ORDPickSlipKitItem_SUM task_result = null;
        String scanParam = "";
        try
        {
            if (( database == null) || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // OrdQty is not in the select list, so the summary record's OrdQty is not read from a
            // real column.
            scanParam = " SELECT  T0.CO,T0.BRANCH,T0.TxTp, T0.DocNo, T0.StockCode, T0.LinkCode,";
            scanParam += "T0.KitStockCode, T0.KitLinkCode, SUM(T0.PickQty) AS 'PickQty' ";
            scanParam +=" FROM ORDPickSlipKitItems T0 ";

            scanParam += " WHERE T0.CO =? ";
            scanParam += " AND  T0.BRANCH =? ";
            // Unlike the list lookups, TxTp is compared exactly here rather than with a LIKE
            // prefix.
            scanParam += " AND  T0.TxTp =?";
            scanParam += " AND  T0.DocNo =? ";
            scanParam += " AND T0.StockCode=?";
            scanParam += " AND  T0.LinkCode=?";
            scanParam += " AND   KitStockCode=?";
            scanParam += " AND KitLinkCode=? ";

            // OrdQty is added as a quoted string built from the double, e.g. 5 becomes '5.0'. The
            // filter is only applied when ordQty is positive.
            if(ordQty>0)
                scanParam += " AND T0.OrdQty='"+ordQty+"'";

            // A positive pickSlipNo excludes that slip, so the sum covers picks recorded on other
            // slips. With 0 or less, every slip is summed.
            if(pickSlipNo > 0)
                scanParam += " AND T0.PickSlipNo<>'"+pickSlipNo+"'";

            // All grouped columns are already fixed by the WHERE clause, so at most one row comes
            // back. A null result means no rows matched or the query failed.
            scanParam += " GROUP BY  T0.CO,T0.BRANCH,T0.TxTp, T0.DocNo, T0.StockCode, T0.LinkCode,T0.KitStockCode, T0.KitLinkCode";
            // The eight bind arguments must stay in the same order as the eight '?' placeholders.
            // The optional OrdQty and PickSlipNo filters are inlined and take no slot.
            try (Cursor cursor = this.database.rawQuery(scanParam, new String[]{companyCode, branch, txType, docNo, stockCode, stockPlu, stockCodeKit, stockPLUKit}))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    task_result = cursorToORDPickSlipKitItemsSUM(cursor);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "GetPickSlipKitItem_SUM failed", ex);
        }
        // return it
        return task_result;
    }

    public List<ORDPickSlipKitItems> getORDPickSlipKitItems(String companyCode, String branch, String txType, String docNo)
    {
        List<ORDPickSlipKitItems> task_result = new ArrayList<ORDPickSlipKitItems>();
        try
        {
            if (( database == null) || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            String   task_criteria_cond_params;
            task_criteria_cond_params = Utils.WrapText(txType,5) + "%";

            // Rows are returned in RECID order. An empty list comes back when nothing matches or
            // the query fails.
            try (Cursor cursor = this.database.query("ORDPickSlipKitItems", null, "CO=? AND BRANCH=? AND TxTp LIKE ? AND DocNo=" + Utils.QuotedStr(docNo) + "  ",
                    new String[]{companyCode, branch, task_criteria_cond_params}, null, null, " RECID ASC"))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    ORDPickSlipKitItems task = cursorToORDPickSlipKitItems(cursor);
                    task_result.add(task);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipKitItems failed", ex);
        }
        // return it
        return task_result;
    }

    public List<ORDPickSlipKitItems> getORDPickSlipKitItems(String companyCode, String branch, String txType, String docNo, String stockCode, String stockPlu)
    {
        List<ORDPickSlipKitItems> task_result = new ArrayList<ORDPickSlipKitItems>();
        try
        {
            if (( database == null) || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            String   task_criteria_cond_params;
            task_criteria_cond_params = Utils.WrapText(txType,5) + "%";

            // Only companyCode, branch, the TxTp prefix, stockCode and stockPlu are bound. DocNo
            // is inlined and is not in the argument array.
            try (Cursor cursor = this.database.query("ORDPickSlipKitItems", null, "CO=? AND BRANCH=? AND TxTp LIKE ? AND DocNo=" + Utils.QuotedStr(docNo)
                    + "  AND   StockCode=? AND LinkCode=? ",
                    new String[]{companyCode, branch, task_criteria_cond_params, stockCode, stockPlu}, null, null, " RECID ASC"))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    ORDPickSlipKitItems task = cursorToORDPickSlipKitItems(cursor);
                    task_result.add(task);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipKitItems failed", ex);
        }
        // return it
        return task_result;
    }

    public List<ORDPickSlipKitItems> getORDPickSlipKitItems(String companyCode, String branch, int pickSlipNo, String stockCode, String stockPlu)
    {

        List<ORDPickSlipKitItems> task_result = new ArrayList<ORDPickSlipKitItems>();
        try
        {
            if (( database == null) || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // PickSlipNo is inlined as a quoted value, so only the four remaining placeholders are
            // bound.
            try (Cursor cursor = this.database.query("ORDPickSlipKitItems", null, "CO=? AND BRANCH=? AND PickSlipNo=" + Utils.QuotedStr(Integer.valueOf(pickSlipNo))
                    + "  AND   StockCode=? AND LinkCode=? ",
                    new String[]{companyCode, branch, stockCode, stockPlu}, null, null, " RECID ASC"))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    ORDPickSlipKitItems task = cursorToORDPickSlipKitItems(cursor);
                    task_result.add(task);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipKitItems failed", ex);
        }

        // return it
        return task_result;
    }

    public List<ORDPickSlipKitItems> getORDPickSlipKitItems(String companyCode, String branch, int pickSlipNo)
    {

        List<ORDPickSlipKitItems> task_result = new ArrayList<ORDPickSlipKitItems>();
        try
        {
            if (( database == null) || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // PickSlipNo is inlined, which leaves CO and BRANCH as the only bound values.
            try (Cursor cursor = this.database.query("ORDPickSlipKitItems", null, "CO=? AND BRANCH=? AND PickSlipNo=" + Utils.QuotedStr(Integer.valueOf(pickSlipNo)) + "  ",
                    new String[]{companyCode, branch}, null, null, " RECID ASC"))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    ORDPickSlipKitItems task = cursorToORDPickSlipKitItems(cursor);
                    task_result.add(task);
                    cursor.moveToNext();
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipKitItems failed", ex);
        }

        // return it
        return task_result;
    }

    /**
     * Get Quick sellers - products with highest turnover
     * Based on DOCDetails (line items) and STKGRVDETL (GRV dates for velocity calc)
     * 
     * @param companyCode Company code
     * @param branch Branch code
     * @param fromDate Start date
     * @param toDate End date
     * @param documentTypes Array of document types to filter
     * @param limit Max records to return (0 = unlimited)
     * @return List of SALE_SUMMARY records sorted by sell velocity (highest first)
     */
    public List<SALE_SUMMARY> getQuickSellers(String companyCode, String branch, String fromDate, String toDate, String[] documentTypes, int limit)
    {
        // Quick sellers are the same velocity query as slow sellers, ordered highest first.
        return getSellersByVelocity(companyCode, branch, fromDate, toDate, documentTypes, limit, true);
    }

    /**
     * Get Slow sellers - products with lowest turnover
     *
     * @param companyCode Company code
     * @param branch Branch code
     * @param fromDate Start date
     * @param toDate End date
     * @param documentTypes Array of document types to filter
     * @param limit Max records to return (0 = unlimited)
     * @return List of SALE_SUMMARY records sorted by sell velocity (lowest first)
     */
    public List<SALE_SUMMARY> getSlowSellers(String companyCode, String branch, String fromDate, String toDate, String[] documentTypes, int limit)
    {
        // Slow sellers are the same velocity query, ordered lowest first.
        return getSellersByVelocity(companyCode, branch, fromDate, toDate, documentTypes, limit, false);
    }

    /**
     * Get sellers by sell velocity
     * Sell Velocity: sum of quantities sold across document details divided by days since first received
     * 
     * @param companyCode Company code
     * @param branch Branch code
     * @param fromDate Start date
     * @param toDate End date
     * @param documentTypes Filtered document types
     * @param limit Max records
     * @param descending True for quick sellers (highest first), false for slow sellers (lowest first)
     * @return List of SALE_SUMMARY records
     */
    private List<SALE_SUMMARY> getSellersByVelocity(String companyCode, String branch, String fromDate, String toDate, String[] documentTypes, int limit, boolean descending)
    {
        List<SALE_SUMMARY> task_result = new ArrayList<>();
        try
        {

            if (( database == null) || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            String documentTypeFilter = "";
            // Each document type is passed through Utils.QuotedStr and joined with commas for the
            // IN list below. An empty array adds no TXTP filter, so every document type is
            // counted.
            StringBuilder sb = new StringBuilder();
            for(String str : documentTypes)
            {
                // StringBuilder.isEmpty() is only available from API 35. Older devices fall back
                // to checking toString().
                if(Build.VERSION.SDK_INT>=35)
                {
                    if (!sb.isEmpty())
                        sb.append(",");
                }else
                {
                    if (!sb.toString().isEmpty())
                        sb.append(",");
                }
                sb.append(Utils.QuotedStr(str));
            }
            documentTypeFilter += sb;

            // Limit clause
            String limitClause = (limit > 0) ? " LIMIT " + limit : "";
            
            // Order by sell velocity based on descending flag
            String orderClause = descending ? "DESC" : "ASC";
            String referenceDate = Utils.QuotedStr(toDate);


            StringBuilder SQLBuilder = new StringBuilder();

            SQLBuilder.append("SELECT D.CO, D.BRANCH, D.StockCode, D.LinkCode,")
                    .append(" MAX(D.Description1) AS Description,")
                    .append(" MIN(G.GRVDATE) AS GRVDATE,")
                    .append(" SUM(D.Quantity) AS TotalQtySold,")
                    .append(" SUM(D.LineTotalExcl) AS TotalExcl,")
                    .append(" SUM(D.LineTotalIncl) AS TotalIncl,")
                    .append(" SUM(D.TotalCostExcl) AS TotalCostExcl,")
                    .append(" SUM(D.TotalCostIncl) AS TotalCostIncl,")
                    .append(" (julianday(").append(referenceDate).append(") - julianday(MIN(G.GRVDATE))) AS DaysSinceReceived,")
                    .append(" CASE WHEN (julianday(").append(referenceDate).append(") - julianday(MIN(G.GRVDATE))) > 0")
                    .append("   THEN CAST(SUM(D.Quantity) AS REAL) / (julianday(")
                    .append(referenceDate)
                    .append(") - julianday(MIN(G.GRVDATE)))")
                    .append("   ELSE CAST(SUM(D.Quantity) AS REAL) END AS SellVelocity")
                    .append(" FROM DOCDetails D")
                    .append(" JOIN DOCHeader DH ON D.CO=DH.CO AND D.BRANCH=DH.BRANCH AND D.TXTP=DH.TXTP AND D.DocNo=DH.DocNo")
                    // grv data
                    .append(" JOIN STKGRVDETL G ON D.CO=G.CO AND D.BRANCH=G.BRANCH AND D.StockCode=G.STOCKCODE AND D.LinkCode=G.LINKCODE")
                    .append(" WHERE D.CO=").append(Utils.QuotedStr(companyCode))
                    .append(" AND D.BRANCH=").append(Utils.QuotedStr(branch))
                    .append(" AND DH.TRANDATE BETWEEN ").append(Utils.QuotedStr(fromDate)).append(" AND ").append(referenceDate)
                    .append(" AND G.GRVDATE <= ").append(referenceDate);

            if (!sb.toString().isEmpty())
                SQLBuilder.append(" AND D.TXTP IN (").append(documentTypeFilter).append(")");

            // CO and BRANCH are fixed by the WHERE clause, so grouping on StockCode and LinkCode
            // gives one row per item.
            SQLBuilder.append(" GROUP BY D.StockCode, D.LinkCode")
                    .append(" ORDER BY SellVelocity ")
                    .append(orderClause)
                    .append(limitClause);

            // If database is still null after the open check, no query runs and an empty list is
            // returned.
            if(database != null)
            {
                // Every value is inlined into the SQL text, so no bind arguments are passed.
                try (Cursor cursor = this.database.rawQuery(SQLBuilder.toString(),null))
                {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast())
                    {
                        // A row that fails to map is logged and skipped, and the loop still
                        // advances to the next row.
                        try
                        {
                            SALE_SUMMARY tmpRec = new SALE_SUMMARY();
                            tmpRec.CO = Utils.getCursorString(cursor, "CO");
                            tmpRec.BRANCH = Utils.getCursorString(cursor, "BRANCH");
                            tmpRec.STOCKCODE= Utils.getCursorString(cursor, "StockCode");
                            tmpRec.LINKCODE= Utils.getCursorString(cursor, "LinkCode");
                            tmpRec.DESCRIPTION= Utils.getCursorString(cursor, "Description");
                            tmpRec.GRVDATE= Utils.getCursorString(cursor, "GRVDATE");
                            tmpRec.QUANTITY= Utils.getCursorDouble(cursor, "TotalQtySold");
                            tmpRec.TOTALEXCL= Utils.getCursorDouble(cursor, "TotalExcl");
                            tmpRec.TOTALINCL= Utils.getCursorDouble(cursor, "TotalIncl");
                            tmpRec.TOTALCOSTEXCL= Utils.getCursorDouble(cursor, "TotalCostExcl");
                            tmpRec.TOTALCOSTINCL= Utils.getCursorDouble(cursor, "TotalCostIncl");
                            tmpRec.DAYS_SINCE_RECEIVED= Utils.getCursorDouble(cursor, "DaysSinceReceived");
                            tmpRec.SELL_VELOCITY= Utils.getCursorDouble(cursor, "SellVelocity");

                            task_result.add(tmpRec);
                        }
                        catch (Exception ex)
                        {
                            ex.fillInStackTrace();
                            Log.e("documentDB", "getSellersByVelocity failed", ex);
                        }
                        cursor.moveToNext();
                    }
                }
            }
        } catch (Exception e)
        {
            Log.e("documentDB","[getSellersByVelocity]::"+Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return task_result;
    }

    public void close() { }

    public void open() { }

}
