package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKPAGES;
import za.co.melsania.genesissystems.model.STKSTakeSummary;

/**
 * Data access for the STKSTakeCounts, STKSTakeSummary and STKPAGES tables through one
 * SQLiteDatabase handle. Every method calls open() first when the handle is null, closed or locked
 * by the current thread. Failures are logged and swallowed, so callers get 0, false or an empty
 * list instead of an exception.
 */
public class documentDB
{
    private SQLiteDatabase database=null;
     /**
      * Only the two page-total methods clear this and set it to the exception message. After any
      * other call it still holds whatever those methods last left.
      */
     public String DBERROR="";

    /**
     * Sum of CountQty for one page of a batch. Returns 0 both when no rows match and when the
     * query fails, so check DBERROR to tell the two apart.
     */
    public float getSTKSTakeCounts_PageCounts(String CO,String BRANCH,int BatchNo, String PageNo)
    {
        this.DBERROR="";
        float Qty=0;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();
            // CO and BRANCH bind to the two '?' in that order, while BatchNo and PageNo are
            // inlined by Utils.QuotedStr. Adding a '?' before them would shift which value binds
            // where.
            Cursor c = this.database.query("STKSTakeCounts",new String[] {"SUM(CountQty) AS 'TOT'"},
                    "CO=? AND BRANCH=? AND "+ " BatchNo=" + Utils.QuotedStr(BatchNo)+" "+" AND PageNo=" + Utils.QuotedStr(PageNo),
                    new String[] {String.valueOf(CO), String.valueOf(BRANCH)}, null, null, null);
            try {
                // An aggregate without GROUP BY returns exactly one row, so the loop adds once.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    Qty += Utils.getCursorFloat(c,"TOT");
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeCounts_PageCounts failed", e);
            this.DBERROR=e.getMessage();
        }

        return Qty;
    }

    /**
     * Counts rows whose CountQty is not NULL, not all rows on the page. COUNT gives 0 when nothing
     * matches, and the failure result is also 0, with DBERROR set.
     */
    public int getSTKSTakeCounts_PageLines(String CO,String BRANCH,int BatchNo, String PageNo)
    {
        this.DBERROR="";
        int TotalLines=0;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();
            Cursor c = this.database.query("STKSTakeCounts",new String[] {"COUNT(CountQty) AS 'TOT'"},
                    "CO=? AND BRANCH=? AND "+ " BatchNo=" + Utils.QuotedStr(BatchNo)+" "+" AND PageNo=" + Utils.QuotedStr(PageNo),
                    new String[] {String.valueOf(CO), String.valueOf(BRANCH)}, null, null, null);
            try {
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    TotalLines += Utils.getCursorINT(c,"TOT");
                    c.moveToNext();
                }
            } finally {
                c.close();
            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeCounts_PageLines failed", e);
            this.DBERROR=e.getMessage();
        }

        return TotalLines;
    }

    /**
     * Highest LINENO in the batch, or 0 when the query fails. Unlike the page totals, this leaves
     * DBERROR untouched and only logs.
     */
    public int lastBatchLineno(String CO, String BRANCH, int BatchNo)
    {
        int count = 0;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                this.open();

            // With no rows in the batch, MAX yields one row holding NULL, so what is returned then
            // depends on Utils.getCursorINT.
            String sSQL = " SELECT MAX( T0.LINENO) AS 'LINENO' " +
                    "FROM STKSTakeCounts T0 " +
                    "WHERE T0.CO=? AND T0.BRANCH=? AND "+
                    " T0.BatchNo=" + Utils.QuotedStr(BatchNo)+" ";


            Cursor mcount = this.database.rawQuery(sSQL, new String[] {String.valueOf(CO), String.valueOf(BRANCH)});
            try
            {
                mcount.moveToFirst();
                // only the first row is read
                while (!mcount.isAfterLast())
                {

                    count = Utils.getCursorINT(mcount,"LINENO");
                    break;
                }
            } finally

            {
                mcount.close();

            }
        }
        catch(Exception e)
        {
            Log.e("SQLDB",e.getMessage());
        }

        return count;
    }



    //-----------------------------------------------------------------SUMMARY-------------------------------------------------------------------

    public void deleteSTKSTakeSummary(String CO,String BRANCH, long BatchNo)
    {
        try
         {
             if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();
             // Removes every summary row of the batch. A batch with no rows is a no-op, and
             // failures are only logged.
             this.database.delete("STKSTakeSummary", "CO=? AND BRANCH=? AND "+ " BatchNo=" + Utils.QuotedStr(BatchNo)+" ",
                     new String[] {String.valueOf(CO), String.valueOf(BRANCH)});

         }
        catch(Exception e)
         {

             e.fillInStackTrace();
             Log.e("documentDB", "deleteSTKSTakeSummary failed", e);
         }
    }


    /**
     * Nothing is returned, so a missing RECID and a failed delete look the same to the caller.
     */
    public void deleteSTKSTakeSummary(int RECID)
    {
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();

            this.database.delete("STKSTakeSummary", "RECID='" + RECID+"'", null);

        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKSTakeSummary failed", e);
        }
    }

    /**
     * True when a summary row exists for CO, BRANCH, BatchNo and StockCode. This key must stay
     * identical to the WHERE in updateSTKSTakeSummary. A null argument or a failed query gives
     * false.
     */
    public boolean checkSTKSTakeSummary(STKSTakeSummary d)
    {
        boolean exists =false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();



            if(d!=null)
            {

                    Cursor c = this.database.query("STKSTakeSummary",
                            new String[]{"RECID"},
                            "CO=" + Utils.QuotedStr(d.CO) + " AND " +
                                    "BRANCH=" + Utils.QuotedStr(d.BRANCH) + " AND " +
                                    "BatchNo=" + Utils.QuotedStr(d.BatchNo)+" " + " AND " +
                                    "StockCode=" + Utils.QuotedStr(d.StockCode)+" ",
                            null, null, null, null);

                    try {
                          exists=c.moveToFirst();

                    } finally {
                        c.close();
                    }





            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKSTakeSummary failed", e);
        }
        return exists;
    }

    /**
     * Writes the whole list in one transaction. A null or empty list returns before the database
     * is opened, and null entries are skipped.
     */
    public void createSTKSTakeSummary(List<STKSTakeSummary> lst)
    {
        try
        {
           if (lst==null || lst.isEmpty())
            return;

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();

            // Formatted once, so every row of one call carries the same DTO value.
            String DTO=GENESIS.DTO.format(new Date());
            this.database.beginTransaction();
            try
            {
                for (STKSTakeSummary d : lst)
                {

                    if(d==null) continue;
                    ContentValues cv_insert = new ContentValues();
                    cv_insert.put("CO", d.CO);
                    cv_insert.put("BRANCH", d.BRANCH);
                    cv_insert.put("BatchNo", d.BatchNo);
                    cv_insert.put("StockCode", d.StockCode);
                    cv_insert.put("StockType", d.StockType);
                    cv_insert.put("TotalCount", d.TotalCount);
                    cv_insert.put("AdjustQty", d.AdjustQty);
                    cv_insert.put("CountUpdated", d.CountUpdated);
                    cv_insert.put("Description1", d.Description1);
                    cv_insert.put("CostExcl", d.CostExcl);
                    cv_insert.put("CostIncl", d.CostIncl);
                    cv_insert.put("Onhand", d.Onhand);
                    cv_insert.put("VarTotalExcl", d.VarTotalExcl);
                    cv_insert.put("VarTotalIncl", d.VarTotalIncl);
                    cv_insert.put("Dispatch", d.Dispatch);
                    cv_insert.put("DTO", DTO);


                    // CONFLICT_REPLACE: a row that clashes with a unique constraint of the table
                    // replaces the existing row instead of failing. Unlike insert(),
                    // insertWithOnConflict throws on error, which skips setTransactionSuccessful.
                    this.database.insertWithOnConflict("STKSTakeSummary",null,cv_insert,SQLiteDatabase.CONFLICT_REPLACE);
                }

                // Reached only if no insert threw. endTransaction below commits only when this was
                // called, otherwise it rolls back every row of the list.
                this.database.setTransactionSuccessful();

            } finally
            {
                this.database.endTransaction();
            }




        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "createSTKSTakeSummary failed", e);
        }
    }

    /**
     * Plain insert with no conflict handling. insert() returns -1 on error instead of throwing, so
     * ok is true only when a new row id came back.
     */
    public boolean createSTKSTakeSummary(STKSTakeSummary d)
    {
        boolean ok = false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();



            if(d!=null)
            {
                ContentValues cv_insert = new ContentValues();
                cv_insert.put("CO", d.CO);
                cv_insert.put("BRANCH", d.BRANCH);
                cv_insert.put("BatchNo", d.BatchNo);
                cv_insert.put("StockCode", d.StockCode);
                cv_insert.put("StockType", d.StockType);
                cv_insert.put("TotalCount", d.TotalCount);
                cv_insert.put("AdjustQty", d.AdjustQty);
                cv_insert.put("CountUpdated", d.CountUpdated);
                cv_insert.put("Description1", d.Description1);
                cv_insert.put("CostExcl", d.CostExcl);
                cv_insert.put("CostIncl", d.CostIncl);
                cv_insert.put("Onhand", d.Onhand);
                cv_insert.put("VarTotalExcl", d.VarTotalExcl);
                cv_insert.put("VarTotalIncl", d.VarTotalIncl);
                cv_insert.put("Dispatch", d.Dispatch);
                cv_insert.put("DTO", GENESIS.DTO.format(new Date()));


                ok=(this.database.insert("STKSTakeSummary",null, cv_insert)>0);
            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "createSTKSTakeSummary failed", e);
        }
        return ok;
    }

    /**
     * Update-or-insert on the CO, BRANCH, BatchNo, StockCode key. When no such row exists, it
     * returns the result of createSTKSTakeSummary instead.
     */
    public boolean updateSTKSTakeSummary(STKSTakeSummary d)
    {
        boolean ok = false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();



            if(d!=null)
            {
                // checkSTKSTakeSummary also returns false when its query fails, and that case also
                // ends in an insert.
                if(!this.checkSTKSTakeSummary(d)) {return this.createSTKSTakeSummary(d);}

                    ContentValues cv_update= new ContentValues();
                    cv_update.put("CO", d.CO);
                    cv_update.put("BRANCH", d.BRANCH);
                    cv_update.put("BatchNo", d.BatchNo);
                    cv_update.put("StockCode", d.StockCode);
                    cv_update.put("StockType", d.StockType);
                    cv_update.put("TotalCount", d.TotalCount);
                    cv_update.put("AdjustQty", d.AdjustQty);
                    cv_update.put("CountUpdated", d.CountUpdated);
                    cv_update.put("Description1", d.Description1);
                    cv_update.put("CostExcl", d.CostExcl);
                    cv_update.put("CostIncl", d.CostIncl);
                    cv_update.put("Onhand", d.Onhand);
                    cv_update.put("VarTotalExcl", d.VarTotalExcl);
                    cv_update.put("VarTotalIncl", d.VarTotalIncl);
                    cv_update.put("Dispatch", d.Dispatch);
                    cv_update.put("DTO", GENESIS.DTO.format(new Date()));

                    // True when at least one row was changed. The key columns are rewritten with
                    // the same values they are matched on.
                    ok=(this.database.update("STKSTakeSummary", cv_update,
                            "CO=" + Utils.QuotedStr(d.CO) + " AND " +
                                    "BRANCH=" + Utils.QuotedStr(d.BRANCH) + " AND " +
                                    "BatchNo=" + Utils.QuotedStr(d.BatchNo)+" " + " AND " +
                                    "StockCode=" + Utils.QuotedStr(d.StockCode),
                            null)>0);




            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKSTakeSummary failed", e);
        }
        return ok;
    }

    /**
     * Maps the current cursor row. If reading a column throws, the partly filled object is still
     * returned, never null.
     */
    private STKSTakeSummary cursorToSTKSTakeSummary(Cursor cursor)
    {
        STKSTakeSummary d = new STKSTakeSummary();
        try
        {
            d.RecID = Utils.getCursorINT(cursor,"RECID");
            d.CO = Utils.getCursorString(cursor,"CO");
            d.BRANCH = Utils.getCursorString(cursor,"BRANCH");
            d.BatchNo = Utils.getCursorINT(cursor,"BatchNo");
            d.StockCode = Utils.getCursorString(cursor,"StockCode");
            d.StockType = Utils.getCursorString(cursor,"StockType");
            d.TotalCount = Utils.getCursorDouble(cursor,"TotalCount");
            d.AdjustQty = Utils.getCursorDouble(cursor,"AdjustQty");
            d.CountUpdated = Utils.getCursorString(cursor,"CountUpdated");
            d.Description1 = Utils.getCursorString(cursor,"Description1");
            d.CostExcl = Utils.getCursorDouble(cursor,"CostExcl");
            d.CostIncl = Utils.getCursorDouble(cursor,"CostIncl");
            d.Onhand = Utils.getCursorDouble(cursor,"Onhand");
            d.VarTotalExcl = Utils.getCursorDouble(cursor,"VarTotalExcl");
            d.VarTotalIncl = Utils.getCursorDouble(cursor,"VarTotalIncl");
            d.Dispatch = Utils.getCursorDouble(cursor,"Dispatch");


        return  d;
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKSTakeSummary failed", e);
        }
        return  d;
    }

    /**
     * Rows come back in RECID order. An empty list means either no rows or a failed query.
     */
    public  List<STKSTakeSummary> getSTKSTakeSummary(String CO, String BRANCH, long BatchNo)
    {
        List<STKSTakeSummary> lst = new ArrayList<>();
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();


            Cursor c = this.database.query("STKSTakeSummary", null, "CO=? AND BRANCH=? AND "+ " BatchNo=" + Utils.QuotedStr(BatchNo)+" ",
                    new String[] {String.valueOf(CO), String.valueOf(BRANCH)}, null, null, " RECID ASC");

            try
            {
               // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
               // never runs.
               c.moveToFirst();
                while (!c.isAfterLast())
                {
                   lst.add(cursorToSTKSTakeSummary(c));

                    c.moveToNext();
                }

            }
            finally
            {
                c.close();
            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "getSTKSTakeSummary failed", e);
        }
        return lst;
    }

    //---------------------------------------------------------------------------SUMMARY------------------------------------------------------

    //----------------------------------------------------------------STKPAGES---------------------------------------------------------------

    public void deleteSTKPAGES(int RECID)
    {
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();
            this.database.delete("STKPAGES", "RECID='" + RECID+"'", null);

        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKPAGES failed", e);
        }
    }

    /**
     * True when a page exists for CO, BRANCH, TXTP, DOCNO and PAGE. This key must match the WHERE
     * in updateSTKPAGES.
     */
    public boolean checkSTKPAGES(STKPAGES d)
    {
        boolean exists =false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();



            if(d!=null)
            {

                    Cursor c = this.database.query("STKPAGES",
                            new String[]{"RECID"},
                            "CO=" + Utils.QuotedStr(d.CO) + " AND " +
                                    "BRANCH=" + Utils.QuotedStr(d.BRANCH) + " AND " +
                                    "TXTP=" + Utils.QuotedStr(d.TXTP) + " AND " +
                                    "DOCNO=" + Utils.QuotedStr(d.DOCNO)+" " + " AND " +
                                    "PAGE=" + Utils.QuotedStr(d.PAGE),
                            null, null, null, null);

                    try
                    {
                        exists = c.moveToFirst();
                    } finally
                    {
                        c.close();
                    }




            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKPAGES failed", e);
        }
        return exists;
    }

    /**
     * Looks up by RECID alone, ignoring the other key fields.
     */
    public boolean checkSTKPAGES_ID(STKPAGES d)
    {
        boolean exists =false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();



            if(d!=null)
            {

                    Cursor c = this.database.query("STKPAGES",
                            new String[]{"RECID"},
                            "RECID=" + Utils.QuotedStr(d.RECID) ,
                            null, null, null, null);
                    try
                    {
                        exists = c.moveToFirst();
                    } finally
                    {
                        c.close();
                    }



            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKPAGES_ID failed", e);
        }
        return exists;
    }

    /**
     * RECID is not written, so the stored value comes from the table definition and may differ
     * from d.RECID. Returns false on a null argument or when insert() reports -1.
     */
    public boolean createSTKPAGES(STKPAGES d)
    {
        boolean ok = false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();





            if(d!=null)
            {
                ContentValues cv_insert = new ContentValues();
                cv_insert.put("CO", d.CO);
                cv_insert.put("BRANCH", d.BRANCH);
                cv_insert.put("TXTP", d.TXTP);
                cv_insert.put("DOCNO", d.DOCNO);
                cv_insert.put("PAGE", d.PAGE);
                cv_insert.put("PAGE_NAME", d.PAGE_NAME);
                cv_insert.put("DTO", GENESIS.DTO.format(new Date()));


                ok=(this.database.insert("STKPAGES",null, cv_insert)>0);
            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "createSTKPAGES failed", e);
        }
        return ok;
    }

    /**
     * Update-or-insert on the CO, BRANCH, TXTP, DOCNO, PAGE key. When no such row exists, it
     * returns the result of createSTKPAGES.
     */
    public boolean updateSTKPAGES(STKPAGES d)
    {
        boolean ok = false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();



            if(d!=null)
            {
                if(!this.checkSTKPAGES(d)) {return this.createSTKPAGES(d);}

                    ContentValues cv_update= new ContentValues();
                    cv_update.put("CO", d.CO);
                    cv_update.put("BRANCH", d.BRANCH);
                    cv_update.put("TXTP", d.TXTP);
                    cv_update.put("DOCNO", d.DOCNO);
                    cv_update.put("PAGE", d.PAGE);
                    cv_update.put("PAGE_NAME", d.PAGE_NAME);
                    cv_update.put("DTO", GENESIS.DTO.format(new Date()));

                    ok=(this.database.update("STKPAGES", cv_update,
                            "CO=" + Utils.QuotedStr(d.CO) + " AND " +
                                    "BRANCH=" + Utils.QuotedStr(d.BRANCH) + " AND " +
                                    "TXTP=" + Utils.QuotedStr(d.TXTP) + " AND " +
                                    "DOCNO=" + Utils.QuotedStr(d.DOCNO)+" " + " AND " +
                                    "PAGE=" + Utils.QuotedStr(d.PAGE),
                            null)>0);




            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKPAGES failed", e);
        }
        return ok;
    }

    /**
     * Update-or-insert by RECID. Because createSTKPAGES never writes RECID, the fallback insert
     * does not get d.RECID. The matched row may have all of its key columns changed to d's values.
     */
    public boolean updateSTKPAGES_ID(STKPAGES d)
    {
        boolean ok = false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();



            if(d!=null)
            {
                if(!this.checkSTKPAGES_ID(d)) {return this.createSTKPAGES(d);}

                    ContentValues cv_update= new ContentValues();
                    cv_update.put("CO", d.CO);
                    cv_update.put("BRANCH", d.BRANCH);
                    cv_update.put("TXTP", d.TXTP);
                    cv_update.put("DOCNO", d.DOCNO);
                    cv_update.put("PAGE", d.PAGE);
                    cv_update.put("PAGE_NAME", d.PAGE_NAME);
                    cv_update.put("DTO", GENESIS.DTO.format(new Date()));

                    ok=(this.database.update("STKPAGES", cv_update,
                                    "RECID=" + Utils.QuotedStr(d.RECID),
                            null)>0);


            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKPAGES_ID failed", e);
        }
        return ok;
    }

    /**
     * Maps the current cursor row. If reading a column throws, the partly filled object is still
     * returned, never null.
     */
    private STKPAGES cursorToSTKPAGES(Cursor cursor)
    {
        STKPAGES d = new STKPAGES();
        try
        {
            d.RECID = Utils.getCursorINT(cursor,"RECID");
            d.CO = Utils.getCursorString(cursor,"CO");
            d.BRANCH = Utils.getCursorString(cursor,"BRANCH");
            d.DOCNO = Utils.getCursorString(cursor,"DOCNO");
            d.TXTP = Utils.getCursorString(cursor,"TXTP");
            d.PAGE = Utils.getCursorString(cursor,"PAGE");
            d.PAGE_NAME = Utils.getCursorString(cursor,"PAGE_NAME");


            return  d;
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKPAGES failed", e);
        }
        return  d;
    }

    /**
     * Pages of one document ordered by PAGE. PAGE is written from a String field, so unless the
     * column converts it, the order is textual: "10" sorts before "2". An empty list means either
     * no pages or a failed query.
     */
    public  List<STKPAGES> getSTKPAGES(String CO, String BRANCH,String TXTP, String DOCNO)
    {
        List<STKPAGES> lst = new ArrayList<>();
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) this.open();



            Cursor c = this.database.query("STKPAGES", null, "CO=? AND BRANCH=? AND " + " TXTP=" + Utils.QuotedStr(TXTP)+" AND "+ " DOCNO=" + Utils.QuotedStr(DOCNO) + " ",
                    new String[] {String.valueOf(CO), String.valueOf(BRANCH)}, null, null, " PAGE ASC");
            try
            {

                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    lst.add(cursorToSTKPAGES(c));
                    c.moveToNext();
                }
            } finally
            {
                c.close();
            }
        }
        catch(Exception e)
        {

            e.fillInStackTrace();
            Log.e("documentDB", "getSTKPAGES failed", e);
        }
        return lst;
    }

    //-------------------------------------------------------------STKPAGES--------------------------------------------------------------------



}
