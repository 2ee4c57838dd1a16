package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.GLGAccCategory;
import za.co.melsania.genesissystems.model.POSVIPDocs;

/**
 * Data access for the POSVIPDocs and GLGAccCategory tables. Each method first calls open() when
 * there is no handle, the handle is closed, or this thread holds its lock. Apart from the batch
 * inserts, failures are logged and reported only through the return value.
 */
public class documentDB
{
    private SQLiteDatabase database;

    public void clearPOSVIPDocs(String coNo, int vipNo, String txTp, String docNo)
    {
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread())
            {
                open();
            }

            // Every argument is bound through String.valueOf, so a null String is sent as the text
            // "null" rather than SQL NULL.
            database.delete("POSVIPDocs", "CO=?"
                    + " AND VIPNo=?"
                    + " AND TxTp=?"
                    + " AND DocNo=? ", new String[] { String.valueOf(coNo), String.valueOf(vipNo), String.valueOf(txTp), String.valueOf(docNo) });
        }
        catch(Exception ex)
        {
            // The error is logged and swallowed, so the caller gets no sign that the delete
            // failed.
            ex.fillInStackTrace();
            Log.e("documentDB", "clearPOSVIPDocs failed", ex);
        }
    }

    public void deletePOSVIPDocs_Days(String coNo, String branch, int numOfDays)
    {
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }

            Date changedate = (Date) new Date();
            // The cutoff is now minus numOfDays. For example, 30 gives a moment thirty days back,
            // 0 gives the current moment, and a negative count gives a future cutoff that matches
            // every stamped row.
            changedate = Utils.IncrementDay(changedate, (numOfDays * -1));
            // When IncrementDay gives null, nothing is deleted.
            if(changedate != null)
            {
                // Keys are gathered first and the cursor is closed before any delete runs, so no
                // row is removed while the query is still being read.
                List<String[]> batchArgs = new ArrayList<String[]>();

                // Only rows with a non-empty SERVER_UPDATE_DTO are purged, so rows never stamped
                // by a server update stay. The cutoff is compared as text, so this holds only
                // while GENESIS.DTO output sorts in time order.
                try(Cursor c = database.query("POSVIPDocs", new String[] { "DocNo", "TxTp" }, "CO=? AND  (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '') AND SERVER_UPDATE_DTO<" + Utils.QuotedStr(GENESIS.DTO.format(changedate)), new String[] { String.valueOf(coNo) }, null, null, " RECID ASC"))
                {
                    for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
                    {
                        String txTp = Utils.getCursorString(c, "TxTp"),
                               docNo = Utils.getCursorString(c, "DocNo");

                        // The delete also requires BRANCH to equal the branch argument, on top of
                        // the company, type and number read here.
                        batchArgs.add(new String[] { String.valueOf(coNo), String.valueOf(branch), String.valueOf(txTp), String.valueOf(docNo) });
                    }
                }

                database.beginTransaction();
                try
                {
                    for(String[] args : batchArgs)
                    {
                        // A failing delete is logged and the loop moves on. The transaction is
                        // still committed, so the other deletes stay.
                        try { database.execSQL("DELETE FROM POSVIPDocs WHERE CO=? AND BRANCH=?  AND TxTp=? AND  DocNo=?", args); }
                        catch(SQLException ex)
                        {
                            ex.fillInStackTrace();
                            Log.e("documentDB", "deletePOSVIPDocs_Days failed", ex);
                        }
                    }
                    database.setTransactionSuccessful();
                }
                finally { database.endTransaction(); }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "deletePOSVIPDocs_Days failed", ex);
        }
    }

    public void deletePOSVIPDocs(int recid)
    {
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }
            // recid is an int, so the built clause can only hold digits and a sign.
            database.delete("POSVIPDocs", "RECID='" + recid + "'", null);
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "deletePOSVIPDocs failed", ex);
        }
    }

    public boolean checkPOSVIPDocs(POSVIPDocs posVIPDocs)
    {
        boolean retBool = false;

        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }

            if(posVIPDocs != null)
            {
                // The result is true when at least one row matches. It is false for null input and
                // also when the query throws, so a failure reads as "not present".
                try(Cursor c = database.query("POSVIPDocs", new String[] { "RECID" }, "CO=? AND TxTp=?"
                                                       + " AND DocNo=? AND VIPNo=?", new String[] { String.valueOf(posVIPDocs.CO), String.valueOf(posVIPDocs.TxTp), String.valueOf(posVIPDocs.DocNo), String.valueOf(posVIPDocs.VIPNo) }, null, null, null))
                {
                    retBool = c.moveToFirst();
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkPOSVIPDocs failed", ex);
        }

        return retBool;
    }

    public boolean createPOSVIPDocs(POSVIPDocs posVIPDocs, boolean serverUpdate)
    {
        boolean retBool = false;
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }
            if(posVIPDocs != null)
            {
                ContentValues values = new ContentValues();
                values.put("CO", posVIPDocs.CO);
                values.put("VIPNo", posVIPDocs.VIPNo);
                values.put("SourceBranch", posVIPDocs.SourceBranch);
                values.put("TxTp", posVIPDocs.TxTp);
                values.put("DocNo", posVIPDocs.DocNo);
                values.put("TranDate", posVIPDocs.TranDate);
                values.put("TotCostExcl", posVIPDocs.TotCostExcl);
                values.put("TotCostIncl", posVIPDocs.TotCostIncl);
                values.put("DocTotalExcl", posVIPDocs.DocTotalExcl);
                values.put("DocTotalIncl", posVIPDocs.DocTotalIncl);
                values.put("Profit", posVIPDocs.Profit);
                values.put("GP", posVIPDocs.GP);
                values.put("HouseExcl", posVIPDocs.HouseExcl);
                values.put("HouseIncl", posVIPDocs.HouseIncl);
                values.put("HouseCostExcl", posVIPDocs.HouseCostExcl);
                values.put("HouseCostIncl", posVIPDocs.HouseCostIncl);
                values.put("HouseProfit", posVIPDocs.HouseProfit);
                values.put("HouseGP", posVIPDocs.HouseGP);
                values.put("Points", posVIPDocs.Points);
                String dto = GENESIS.DTO.format(new Date());
                // SERVER_UPDATE_DTO is left out unless serverUpdate is set. Such rows never match
                // the age purge in deletePOSVIPDocs_Days.
                if(serverUpdate)
                {
                    values.put("SERVER_UPDATE_DTO", dto);
                }
                values.put("DTO", dto);

                // SQLiteDatabase.insert returns -1 on failure, and row ids start at 1, so any
                // positive id means the row was written.
                if(database.insert("POSVIPDocs", null, values) > 0) { retBool=true; }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "createPOSVIPDocs failed", ex);
        }

        return retBool;
    }

    /**
     * Unlike the single-row methods, an exception from open, from beginTransaction or from a null
     * list reaches the caller. A null list throws before setTransactionSuccessful, so that
     * transaction rolls back.
     */
    public void createPOSVIPDocs(List<POSVIPDocs> docs)
    {
        if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }

        database.beginTransaction();

        ContentValues values;
        // Every row in the batch shares one DTO stamp. SERVER_UPDATE_DTO is never set here.
        String dto = GENESIS.DTO.format(new Date());
        try
        {
            for(POSVIPDocs doc : docs)
            {
                try
                {
                    values = new ContentValues();
                    values.put("CO", doc.CO);
                    values.put("VIPNo", doc.VIPNo);
                    values.put("SourceBranch", doc.SourceBranch);
                    values.put("TxTp", doc.TxTp);
                    values.put("DocNo", doc.DocNo);
                    values.put("TranDate", doc.TranDate);
                    values.put("TotCostExcl", doc.TotCostExcl);
                    values.put("TotCostIncl", doc.TotCostIncl);
                    values.put("DocTotalExcl", doc.DocTotalExcl);
                    values.put("DocTotalIncl", doc.DocTotalIncl);
                    values.put("Profit", doc.Profit);
                    values.put("GP", doc.GP);
                    values.put("HouseExcl", doc.HouseExcl);
                    values.put("HouseIncl", doc.HouseIncl);
                    values.put("HouseCostExcl", doc.HouseCostExcl);
                    values.put("HouseCostIncl", doc.HouseCostIncl);
                    values.put("HouseProfit", doc.HouseProfit);
                    values.put("HouseGP", doc.HouseGP);
                    values.put("Points", doc.Points);
                    values.put("DTO", dto);

                    database.insert("POSVIPDocs", null, values);
                }
                catch(Exception ex)
                {
                    ex.fillInStackTrace();
                    Log.e("documentDB", "createPOSVIPDocs failed", ex);
                }
            }
            database.setTransactionSuccessful();
        }
        finally { database.endTransaction(); }
    }

    public boolean updatePOSVIPDocs(POSVIPDocs posVIPDocs, boolean serverUpdate)
    {
        boolean retBool = false;
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }
            if(posVIPDocs != null)
            {
                // This is an upsert. When no row has this company, type, number and VIP key, the
                // result of the insert is returned instead.
                if(!checkPOSVIPDocs(posVIPDocs)) { return createPOSVIPDocs(posVIPDocs, serverUpdate); }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("CO", posVIPDocs.CO);
                    values.put("VIPNo", posVIPDocs.VIPNo);
                    values.put("SourceBranch", posVIPDocs.SourceBranch);
                    values.put("TxTp", posVIPDocs.TxTp);
                    values.put("DocNo", posVIPDocs.DocNo);
                    values.put("TranDate", posVIPDocs.TranDate);
                    values.put("TotCostExcl", posVIPDocs.TotCostExcl);
                    values.put("TotCostIncl", posVIPDocs.TotCostIncl);
                    values.put("DocTotalExcl", posVIPDocs.DocTotalExcl);
                    values.put("DocTotalIncl", posVIPDocs.DocTotalIncl);
                    values.put("Profit", posVIPDocs.Profit);
                    values.put("GP", posVIPDocs.GP);
                    values.put("HouseExcl", posVIPDocs.HouseExcl);
                    values.put("HouseIncl", posVIPDocs.HouseIncl);
                    values.put("HouseCostExcl", posVIPDocs.HouseCostExcl);
                    values.put("HouseCostIncl", posVIPDocs.HouseCostIncl);
                    values.put("HouseProfit", posVIPDocs.HouseProfit);
                    values.put("HouseGP", posVIPDocs.HouseGP);
                    values.put("Points", posVIPDocs.Points);
                    String dto = GENESIS.DTO.format(new Date());
                    // When serverUpdate is false, the column is not in the values, so an existing
                    // SERVER_UPDATE_DTO is kept rather than cleared.
                    if(serverUpdate)
                    {
                        values.put("SERVER_UPDATE_DTO", dto);
                    }
                    values.put("DTO", dto);

                    // Every row sharing the four-part key is rewritten. The key columns are set to
                    // the same values they were matched on.
                    if(database.update("POSVIPDocs", values, "CO=? AND TxTp=?"
                                                + " AND DocNo=? AND VIPNo=?", new String[] { String.valueOf(posVIPDocs.CO), String.valueOf(posVIPDocs.TxTp), String.valueOf(posVIPDocs.DocNo), String.valueOf(posVIPDocs.VIPNo) }) > 0) { retBool=true; }
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "updatePOSVIPDocs failed", ex);
        }

        return retBool;
    }

    /**
     * This matches on RECID alone, so company, VIP, type and number may all change. It never
     * inserts, and it returns false when no row has that RECID. SERVER_UPDATE_DTO is not touched.
     */
    public boolean updatePOSVIPDocs_ID(POSVIPDocs posVIPDocs)
    {
        boolean retBool = false;
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }
            if(posVIPDocs != null)
            {
                ContentValues values = new ContentValues();
                values.put("CO", posVIPDocs.CO);
                values.put("VIPNo", posVIPDocs.VIPNo);
                values.put("SourceBranch", posVIPDocs.SourceBranch);
                values.put("TxTp", posVIPDocs.TxTp);
                values.put("DocNo", posVIPDocs.DocNo);
                values.put("TranDate", posVIPDocs.TranDate);
                values.put("TotCostExcl", posVIPDocs.TotCostExcl);
                values.put("TotCostIncl", posVIPDocs.TotCostIncl);
                values.put("DocTotalExcl", posVIPDocs.DocTotalExcl);
                values.put("DocTotalIncl", posVIPDocs.DocTotalIncl);
                values.put("Profit", posVIPDocs.Profit);
                values.put("GP", posVIPDocs.GP);
                values.put("HouseExcl", posVIPDocs.HouseExcl);
                values.put("HouseIncl", posVIPDocs.HouseIncl);
                values.put("HouseCostExcl", posVIPDocs.HouseCostExcl);
                values.put("HouseCostIncl", posVIPDocs.HouseCostIncl);
                values.put("HouseProfit", posVIPDocs.HouseProfit);
                values.put("HouseGP", posVIPDocs.HouseGP);
                values.put("Points", posVIPDocs.Points);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                if(database.update("POSVIPDocs", values, "RECID=?", new String[] { String.valueOf(posVIPDocs.RECID) }) > 0) { retBool=true; }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "updatePOSVIPDocs_ID failed", ex);
        }

        return retBool;
    }

    /**
     * The cursor must sit on a row that has every column read here. If any read throws, the later
     * fields keep their defaults, and the part-filled object is still returned.
     */
    private POSVIPDocs cursorToPOSVIPDocs(Cursor c)
    {
        POSVIPDocs posVIPDocs = new POSVIPDocs();

        try
        {
            posVIPDocs.RECID = Utils.getCursorINT(c, "RECID");
            posVIPDocs.CO = Utils.getCursorString(c, "CO");
            posVIPDocs.VIPNo = Utils.getCursorINT(c, "VIPNo");
            posVIPDocs.SourceBranch = Utils.getCursorString(c, "SourceBranch");
            posVIPDocs.TxTp = Utils.getCursorString(c, "TxTp");
            posVIPDocs.DocNo = Utils.getCursorString(c, "DocNo");
            posVIPDocs.TranDate = Utils.getCursorString(c, "TranDate");
            posVIPDocs.TotCostExcl = Utils.getCursorDouble(c, "TotCostExcl");
            posVIPDocs.TotCostIncl = Utils.getCursorDouble(c, "TotCostIncl");
            posVIPDocs.DocTotalExcl = Utils.getCursorDouble(c, "DocTotalExcl");
            posVIPDocs.DocTotalIncl = Utils.getCursorDouble(c, "DocTotalIncl");
            posVIPDocs.Profit = Utils.getCursorDouble(c, "Profit");
            posVIPDocs.GP = Utils.getCursorDouble(c, "GP");
            posVIPDocs.HouseExcl = Utils.getCursorDouble(c, "HouseExcl");
            posVIPDocs.HouseIncl = Utils.getCursorDouble(c, "HouseIncl");
            posVIPDocs.HouseCostExcl = Utils.getCursorDouble(c, "HouseCostExcl");
            posVIPDocs.HouseCostIncl = Utils.getCursorDouble(c, "HouseCostIncl");
            posVIPDocs.HouseProfit = Utils.getCursorDouble(c, "HouseProfit");
            posVIPDocs.HouseGP = Utils.getCursorDouble(c, "HouseGP");
            posVIPDocs.Points = Utils.getCursorINT(c, "Points");
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "cursorToPOSVIPDocs failed", ex);
        }

        return posVIPDocs;
    }

    public List<POSVIPDocs> getPOSVIPDocs(String coNo, int vipNo, String txTp, String docNo)
    {
        List<POSVIPDocs> docs = new ArrayList<POSVIPDocs>();

        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }

            // The null column list selects all columns, which cursorToPOSVIPDocs needs.
            try(Cursor c = database.query("POSVIPDocs", null, "CO=?"
                    + " AND VIPNo=?"
                    + " AND TxTp=?"
                    + " AND DocNo=? ", new String[] { String.valueOf(coNo), String.valueOf(vipNo), String.valueOf(txTp), String.valueOf(docNo) }, null, null, " RECID ASC"))
            {
                for(c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) { docs.add(cursorToPOSVIPDocs(c)); }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "getPOSVIPDocs failed", ex);
        }

        // This is empty both when nothing matches and when the query failed. Callers cannot tell
        // the two apart.
        return docs;
    }

    public void clearGLGAccCategories(String coNo)
    {
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread())
            {
                open();
            }

            // Every category row of the company is removed, whatever its AccType or GLCategory.
            database.delete("GLGAccCategory", "CO=?  ", new String[] { String.valueOf(coNo) });
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "clearGLGAccCategories failed", ex);
        }
    }

    public void deleteGLGAccCategory(int recid)
    {
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }
            database.delete("GLGAccCategory", "RECID='" + recid + "'", null);
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteGLGAccCategory failed", ex);
        }
    }

    public boolean checkGLGAccCategory(GLGAccCategory glgAccCategory)
    {
        boolean retBool = false;

        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }

            if(glgAccCategory != null)
            {
                // A category is identified by company, AccType and GLCategory. This key must match
                // the one updateGLGAccCategory uses.
                try(Cursor c = database.query("GLGAccCategory", new String[] { "RECID" }, "CO=? AND AccType=?"
                                                       + " AND GLCategory=?", new String[] { String.valueOf(glgAccCategory.CO), String.valueOf(glgAccCategory.AccType), String.valueOf(glgAccCategory.GLCategory) }, null, null, null))
                {
                    retBool = c.moveToFirst();
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkGLGAccCategory failed", ex);
        }

        return retBool;
    }

    public boolean createGLGAccCategory(GLGAccCategory glgAccCategory, boolean serverUpdate)
    {
        boolean retBool = false;
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }
            if(glgAccCategory != null)
            {
                ContentValues values = new ContentValues();
                values.put("CO", glgAccCategory.CO);
                values.put("AccType", glgAccCategory.AccType);
                values.put("GLCategory", glgAccCategory.GLCategory);
                values.put("Description", glgAccCategory.Description);
                values.put("DisplaySeq", glgAccCategory.DisplaySeq);
                values.put("FromAccount", glgAccCategory.FromAccount);
                values.put("ToAccount", glgAccCategory.ToAccount);
                String dto = GENESIS.DTO.format(new Date());
                // SERVER_UPDATE_DTO is written only for server-driven inserts, the same as for
                // POSVIPDocs.
                if(serverUpdate)
                {
                    values.put("SERVER_UPDATE_DTO", dto);
                }
                values.put("DTO", dto);

                if(database.insert("GLGAccCategory", null, values) > 0) { retBool=true; }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "createGLGAccCategory failed", ex);
        }

        return retBool;
    }

    public void createGLGAccCategories(List<GLGAccCategory> glgAccCategories)
    {
        if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }

        database.beginTransaction();

        ContentValues values;
        // Every row in the batch shares one DTO stamp, and SERVER_UPDATE_DTO is never set here.
        String dto = GENESIS.DTO.format(new Date());
        try
        {
            for(GLGAccCategory glgAccCategory : glgAccCategories)
            {
                try
                {
                    values = new ContentValues();
                    values.put("CO", glgAccCategory.CO);
                    values.put("AccType", glgAccCategory.AccType);
                    values.put("GLCategory", glgAccCategory.GLCategory);
                    values.put("Description", glgAccCategory.Description);
                    values.put("DisplaySeq", glgAccCategory.DisplaySeq);
                    values.put("FromAccount", glgAccCategory.FromAccount);
                    values.put("ToAccount", glgAccCategory.ToAccount);
                    values.put("DTO", dto);

                    database.insert("GLGAccCategory", null, values);
                }
                catch(Exception ex)
                {
                    ex.fillInStackTrace();
                    Log.e("documentDB", "createGLGAccCategories failed", ex);
                }
            }
            database.setTransactionSuccessful();
        }
        finally { database.endTransaction(); }
    }

    public boolean updateGLGAccCategory(GLGAccCategory glgAccCategory, boolean serverUpdate)
    {
        boolean retBool = false;
        try
        {
            if(database == null || !(database.isOpen()) || database.isDbLockedByCurrentThread()) { open(); }
            if(glgAccCategory != null)
            {
                // When no row has this three-part key, the result of the insert is returned
                // instead.
                if(!checkGLGAccCategory(glgAccCategory)) { return createGLGAccCategory(glgAccCategory, serverUpdate); }
                else
                {
                    ContentValues values = new ContentValues();
                    values.put("CO", glgAccCategory.CO);
                    values.put("AccType", glgAccCategory.AccType);
                    values.put("GLCategory", glgAccCategory.GLCategory);
                    values.put("Description", glgAccCategory.Description);
                    values.put("DisplaySeq", glgAccCategory.DisplaySeq);
                    values.put("FromAccount", glgAccCategory.FromAccount);
                    values.put("ToAccount", glgAccCategory.ToAccount);
                    String dto = GENESIS.DTO.format(new Date());
                    // Without serverUpdate, an existing SERVER_UPDATE_DTO is left as it was.
                    if(serverUpdate)
                    {
                        values.put("SERVER_UPDATE_DTO", dto);
                    }
                    values.put("DTO", dto);

                    // Every row sharing the three-part key gets the same values.
                    if(database.update("GLGAccCategory", values, "CO=? AND AccType=?"
                                                  + " AND GLCategory=?", new String[] { String.valueOf(glgAccCategory.CO), String.valueOf(glgAccCategory.AccType), String.valueOf(glgAccCategory.GLCategory) }) > 0) { retBool=true; }
                }
            }
        }
        catch(Exception ex)
        {
            ex.fillInStackTrace();
            Log.e("documentDB", "updateGLGAccCategory failed", ex);
        }

        return retBool;
    }
}
