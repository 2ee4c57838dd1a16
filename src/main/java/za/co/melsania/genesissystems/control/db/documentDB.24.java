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
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;

/**
 * Data access for the Park document tables (imports and sizes) and for ORDHeader on one
 * SQLiteDatabase. Every public method first opens the database when it is null, closed, or locked
 * by the current thread, so callers need not open it.
 */
public class documentDB {

	// Database fields
	private SQLiteDatabase database;

    /**
    ********************Park********************
    */
    //select
    public boolean checkParkDOCImports(DOCImports pDOCImports)
    {
        boolean vReturn=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if(pDOCImports != null){
                try (Cursor c = database.query("ParkDOCImports", new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(pDOCImports.CO) +
                                " AND TXTP=" + Utils.QuotedStr(pDOCImports.TXTP) +
                                " AND DocNo=" + Utils.QuotedStr(pDOCImports.DOCNO) +
                                " AND ImpTxTp=" + Utils.QuotedStr(pDOCImports.ImpTxTp) +
                                " AND ImpDocNo=" + Utils.QuotedStr(pDOCImports.ImpDocNo),
                        null, null, null, null)) {
                    // moveToFirst is true only when at least one row matches. CO, TXTP, DocNo,
                    // ImpTxTp and ImpDocNo together form the match key, and BRANCH is not part of
                    // it.
                    vReturn = c.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkParkDOCImports failed", e);
        }
        // Returns false for a null argument, for no matching row, and for any exception, so a
        // failed lookup looks the same as "not found".
        return vReturn;
    }
    //insert
    public boolean createParkDOCImports(DOCImports pDOCImports)
    {
        boolean vReturn=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if(pDOCImports != null){
                ContentValues values = new ContentValues();
                values.put("CO", pDOCImports.CO);
                values.put("BRANCH", pDOCImports.BRANCH);
                values.put("TXTP", pDOCImports.TXTP);
                values.put("DocNo", pDOCImports.DOCNO);
                values.put("Account", pDOCImports.Account);
                values.put("SourceBranch", pDOCImports.SourceBranch);
                values.put("ImpTxTp", pDOCImports.ImpTxTp);
                values.put("ImpDocNo", pDOCImports.ImpDocNo);
                values.put("ImpAccount", pDOCImports.ImpAccount);
                values.put("ImpTillNo", pDOCImports.ImpTillNo);
                values.put("ImpDocDate", pDOCImports.ImpDocDate);
                values.put("ImpDocType", pDOCImports.ImpDocType);
                // DTO records when this row was last written and is set on every insert and
                // update.
                values.put("DTO", GENESIS.DTO.format(new Date()));
                // insert returns the new row id, or -1 when it fails. Only a positive id counts as
                // success.
                vReturn= (database.insert("ParkDOCImports", null, values)>0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createParkDOCImports failed", e);
            vReturn=false;
        }
        return vReturn;
    }
    //insert(s)
    public void createParkDOCImports(List<DOCImports> pDOCImportsList)
    {
        // A null list is not checked for here and throws to the caller. The per-row catch below
        // does not cover it.
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
        database.beginTransaction();
        // One timestamp is taken for the whole batch, so every row from this call carries the same
        // DTO.
        String vDTO= GENESIS.DTO.format(new Date());
        try {
            for(DOCImports pDOCImports : pDOCImportsList){
                // A row that throws is logged and skipped, and the loop goes on. An insert that
                // returns -1 is not checked at all.
                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", pDOCImports.CO);
                    values.put("BRANCH", pDOCImports.BRANCH);
                    values.put("TXTP", pDOCImports.TXTP);
                    values.put("DocNo", pDOCImports.DOCNO);
                    values.put("Account", pDOCImports.Account);
                    values.put("SourceBranch", pDOCImports.SourceBranch);
                    values.put("ImpTxTp", pDOCImports.ImpTxTp);
                    values.put("ImpDocNo", pDOCImports.ImpDocNo);
                    values.put("ImpAccount", pDOCImports.ImpAccount);
                    values.put("ImpTillNo", pDOCImports.ImpTillNo);
                    values.put("ImpDocDate", pDOCImports.ImpDocDate);
                    values.put("ImpDocType", pDOCImports.ImpDocType);
                    values.put("DTO", vDTO);
                    database.insert("ParkDOCImports", null, values);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createParkDOCImports failed", e);
                }
            }
            // This is reached even when some rows failed, so the rows that did insert are
            // committed.
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful ran first. An exception
            // escaping the loop rolls back the whole batch.
            database.endTransaction();
        }
    }
    //update
    public boolean updateParkDOCImports(DOCImports pDOCImports)
    {
        boolean vReturn=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if(pDOCImports != null){
                // This is an upsert. When no row matches the five-column key, the record is
                // inserted and the insert's result is returned.
                if(!checkParkDOCImports(pDOCImports)){//insert
                    vReturn= createParkDOCImports(pDOCImports);
                }else {//update
                    ContentValues values = new ContentValues();
                    values.put("CO", pDOCImports.CO);
                    values.put("BRANCH", pDOCImports.BRANCH);
                    values.put("TXTP", pDOCImports.TXTP);
                    values.put("DocNo", pDOCImports.DOCNO);
                    values.put("Account", pDOCImports.Account);
                    values.put("SourceBranch", pDOCImports.SourceBranch);
                    values.put("ImpTxTp", pDOCImports.ImpTxTp);
                    values.put("ImpDocNo", pDOCImports.ImpDocNo);
                    values.put("ImpAccount", pDOCImports.ImpAccount);
                    values.put("ImpTillNo", pDOCImports.ImpTillNo);
                    values.put("ImpDocDate", pDOCImports.ImpDocDate);
                    values.put("ImpDocType", pDOCImports.ImpDocType);
                    values.put("DTO", GENESIS.DTO.format(new Date()));
                    // This WHERE clause must match the key used in checkParkDOCImports, or the
                    // check and the update will disagree. Every row sharing the key is
                    // overwritten, and the result is true if any row changed.
                    vReturn = database.update("ParkDOCImports", values,
                            "CO=" + Utils.QuotedStr(pDOCImports.CO) +
                                    " AND TXTP=" + Utils.QuotedStr(pDOCImports.TXTP) +
                                    " AND DocNo=" + Utils.QuotedStr(pDOCImports.DOCNO) +
                                    " AND ImpTxTp=" + Utils.QuotedStr(pDOCImports.ImpTxTp) +
                                    " AND ImpDocNo=" + Utils.QuotedStr(pDOCImports.ImpDocNo), null) > 0 ? true : false;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateParkDOCImports failed", e);
        }
        return vReturn;
    }
    //select(s)
    public List<DOCImports> getParkDOCImports(String pCO, String pBRANCH, String pTXTP,String pDocNo)
    {
        // Always returns a list and never null. It is empty when nothing matches or the query
        // fails, and it keeps any rows read before a mid-loop failure.
        List<DOCImports> DOCImportss = new ArrayList<DOCImports>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            // String.valueOf turns a null argument into the text "null", so a null filter matches
            // that literal text and not SQL NULL. Unlike the check and update methods, this filter
            // includes BRANCH.
            try (Cursor cursor = database.query("ParkDOCImports", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ",
                    new String[]{String.valueOf(pCO), String.valueOf(pBRANCH), String.valueOf(pTXTP), String.valueOf(pDocNo)},
                    null, null, " RECID ASC")) {
                // On an empty cursor isAfterLast is already true, so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCImports parkDOCImports = cursorToDOCImports(cursor);
                    DOCImportss.add(parkDOCImports);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getParkDOCImports failed", e);
        }
        return DOCImportss;
    }

    /**
     * Removes every size row of one document, matching on CO, BRANCH, TXTP and DocNo. Failures are
     * logged and not reported to the caller.
     */
    public void clearParkDOCSizes(String pCO, String pBRANCH, String pTXTP,String pDocNo)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            database.delete("ParkDOCSizes", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ",
                    new String[]{String.valueOf(pCO), String.valueOf(pBRANCH), String.valueOf(pTXTP), String.valueOf(pDocNo)});
        }catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearParkDOCSizes failed", e);
        }
    }
    public void deleteParkDOCSizes(int pRECID)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            // Deleting a RECID that does not exist is silently a no-op.
            database.delete("ParkDOCSizes", "RECID='" + pRECID + "'",null);
        }catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteParkDOCSizes failed", e);
        }
    }
    //select
    public boolean checkParkDOCSizes(DOCSizes pDOCSizes)
    {
        boolean vReturn=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if(pDOCSizes != null){
                // The size key is CO, TXTP, DocNo, SizeCode and StockCode. LineNo and Seq are not
                // part of it, so two lines with the same stock and size code count as one match.
                try (Cursor c = database.query("ParkDOCSizes", new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(pDOCSizes.CO) +
                                " AND TXTP=" + Utils.QuotedStr(pDOCSizes.TXTP) +
                                " AND DocNo=" + Utils.QuotedStr(pDOCSizes.DOCNO) +
                                " AND SizeCode=" + Utils.QuotedStr(pDOCSizes.SizeCode) +
                                " AND StockCode=" + Utils.QuotedStr(pDOCSizes.StockCode),
                        null, null, null, null)) {
                    vReturn = c.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkParkDOCSizes failed", e);
        }
        return vReturn;
    }
    //insert
    public boolean createParkDOCSizes(DOCSizes pDOCSizes)
    {
        boolean vReturn=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if(pDOCSizes != null){
                ContentValues values = new ContentValues();
                values.put("CO", pDOCSizes.CO);
                values.put("BRANCH", pDOCSizes.BRANCH);
                values.put("TXTP", pDOCSizes.TXTP);
                values.put("DocNo", pDOCSizes.DOCNO);
                values.put("Account", pDOCSizes.Account);
                values.put("SourceBranch", pDOCSizes.SourceBranch);
                values.put("TranDate", pDOCSizes.TranDate);
                values.put("LineNo", pDOCSizes.LineNo);
                values.put("StockCode", pDOCSizes.StockCode);
                values.put("SizeCode", pDOCSizes.SizeCode);
                values.put("Seq", pDOCSizes.Seq);
                values.put("Quantity", pDOCSizes.Quantity);
                values.put("CostExcl", pDOCSizes.CostExcl);
                values.put("CostIncl", pDOCSizes.CostIncl);
                values.put("SellExcl", pDOCSizes.SellExcl);
                values.put("SellIncl", pDOCSizes.SellIncl);
                values.put("DTO", GENESIS.DTO.format(new Date()));
                // A positive row id means the insert succeeded. On a failed insert or any
                // exception the method returns false.
                vReturn= (database.insert("ParkDOCSizes", null, values)>0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createParkDOCSizes failed", e);
            vReturn=false;
        }
        return vReturn;
    }
    //insert(s)
    public void createParkDOCSizes(List<DOCSizes> pDOCSizesList)
    {
        // A null list throws to the caller here as well.
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
        database.beginTransaction();
        // The whole batch shares one DTO value.
        String vDTO= GENESIS.DTO.format(new Date());
        try {
            for(DOCSizes pDOCSizes : pDOCSizesList){
                // A failing row is skipped and the others are still committed by
                // setTransactionSuccessful.
                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", pDOCSizes.CO);
                    values.put("BRANCH", pDOCSizes.BRANCH);
                    values.put("TXTP", pDOCSizes.TXTP);
                    values.put("DocNo", pDOCSizes.DOCNO);
                    values.put("Account", pDOCSizes.Account);
                    values.put("SourceBranch", pDOCSizes.SourceBranch);
                    values.put("TranDate", pDOCSizes.TranDate);
                    values.put("LineNo", pDOCSizes.LineNo);
                    values.put("StockCode", pDOCSizes.StockCode);
                    values.put("SizeCode", pDOCSizes.SizeCode);
                    values.put("Seq", pDOCSizes.Seq);
                    values.put("Quantity", pDOCSizes.Quantity);
                    values.put("CostExcl", pDOCSizes.CostExcl);
                    values.put("CostIncl", pDOCSizes.CostIncl);
                    values.put("SellExcl", pDOCSizes.SellExcl);
                    values.put("SellIncl", pDOCSizes.SellIncl);
                    values.put("DTO", vDTO);
                    database.insert("ParkDOCSizes", null, values);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createParkDOCSizes failed", e);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
    //update
    public boolean updateParkDOCSizes(DOCSizes pDOCSizes)
    {
        boolean vReturn=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if(pDOCSizes != null){
                // This is an upsert on the size key. It inserts when checkParkDOCSizes finds no
                // row.
                if(!checkParkDOCSizes(pDOCSizes)){//insert
                    vReturn= createParkDOCSizes(pDOCSizes);
                }else {//update
                    ContentValues values = new ContentValues();
                    values.put("CO", pDOCSizes.CO);
                    values.put("BRANCH", pDOCSizes.BRANCH);
                    values.put("TXTP", pDOCSizes.TXTP);
                    values.put("DocNo", pDOCSizes.DOCNO);
                    values.put("Account", pDOCSizes.Account);
                    values.put("SourceBranch", pDOCSizes.SourceBranch);
                    values.put("TranDate", pDOCSizes.TranDate);
                    values.put("LineNo", pDOCSizes.LineNo);
                    values.put("StockCode", pDOCSizes.StockCode);
                    values.put("SizeCode", pDOCSizes.SizeCode);
                    values.put("Seq", pDOCSizes.Seq);
                    values.put("Quantity", pDOCSizes.Quantity);
                    values.put("CostExcl", pDOCSizes.CostExcl);
                    values.put("CostIncl", pDOCSizes.CostIncl);
                    values.put("SellExcl", pDOCSizes.SellExcl);
                    values.put("SellIncl", pDOCSizes.SellIncl);
                    values.put("DTO", GENESIS.DTO.format(new Date()));
                    // Keep this key in step with checkParkDOCSizes. Every row sharing the key gets
                    // these values, including LineNo and Seq.
                    vReturn = database.update("ParkDOCSizes", values,
                            "CO=" + Utils.QuotedStr(pDOCSizes.CO) +
                                    " AND TXTP=" + Utils.QuotedStr(pDOCSizes.TXTP) +
                                    " AND DocNo=" + Utils.QuotedStr(pDOCSizes.DOCNO) +
                                    " AND SizeCode=" + Utils.QuotedStr(pDOCSizes.SizeCode) +
                                    " AND StockCode=" + Utils.QuotedStr(pDOCSizes.StockCode), null) > 0 ? true : false;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateParkDOCSizes failed", e);
        }
        return vReturn;
    }
    //update (ID)
    public boolean updateParkDOCSizes_ID(DOCSizes pDOCSizes)
    {
        boolean vReturn=false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            if(pDOCSizes != null){
                ContentValues values = new ContentValues();
                values.put("CO", pDOCSizes.CO);
                values.put("BRANCH", pDOCSizes.BRANCH);
                values.put("TXTP", pDOCSizes.TXTP);
                values.put("DocNo", pDOCSizes.DOCNO);
                values.put("Account", pDOCSizes.Account);
                values.put("SourceBranch", pDOCSizes.SourceBranch);
                values.put("TranDate", pDOCSizes.TranDate);
                values.put("LineNo", pDOCSizes.LineNo);
                values.put("StockCode", pDOCSizes.StockCode);
                values.put("SizeCode", pDOCSizes.SizeCode);
                values.put("Seq", pDOCSizes.Seq);
                values.put("Quantity", pDOCSizes.Quantity);
                values.put("CostExcl", pDOCSizes.CostExcl);
                values.put("CostIncl", pDOCSizes.CostIncl);
                values.put("SellExcl", pDOCSizes.SellExcl);
                values.put("SellIncl", pDOCSizes.SellIncl);
                values.put("DTO", GENESIS.DTO.format(new Date()));
                vReturn = database.update("ParkDOCSizes", values,
                        "RECID=" + Utils.QuotedStr(pDOCSizes.recID), null) > 0 ? true : false;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateParkDOCSizes_ID failed", e);
        }
        return vReturn;
    }
    //select(s)
    public List<DOCSizes> getParkDOCSizes(String pCO, String pBRANCH, String pTXTP,String pDocNo)
    {
        // Always returns a list and never null. It is empty on no match or on failure.
        List<DOCSizes> DOCSizess = new ArrayList<DOCSizes>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            // Null filter arguments become the text "null". Results are ordered by RECID.
            try (Cursor cursor = database.query("ParkDOCSizes", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ",
                    new String[]{String.valueOf(pCO), String.valueOf(pBRANCH), String.valueOf(pTXTP), String.valueOf(pDocNo)},
                    null, null, " RECID ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCSizes parkDOCSizes = cursorToDOCSizes(cursor);
                    DOCSizess.add(parkDOCSizes);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getParkDOCSizes failed", e);
        }
        return DOCSizess;
    }


    /**
    ********************ORDHeader********************
    */
    public void clearORDHeaders()
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            database.delete("ORDHeader", null, null);
        }catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearORDHeaders failed", e);
        }
    }
    //delete: marks the header with status 8 instead of removing the row
    public void deleteORDHeader(int pRecID)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){open();}
            ContentValues values = new ContentValues();
            // The soft delete also stamps the date, time, current user code and device id of the
            // change.
            values.put("DTODate", GENESIS.dateFormat.format(new Date()));
            values.put("DTOTime", GENESIS.timeFormat.format(new Date()));
            values.put("DTOUser", GENESIS.CURRENT_USERCODE);
            values.put("DTOMacID",GENESIS. DEVICE_ID);
            values.put("Status", "8");
            values.put("DTO", GENESIS.DTO.format(new Date()));
            // The affected row count is ignored. An unknown RECID changes nothing and gives no
            // signal to the caller.
            database.update("ORDHeader", values, "RECID='" + pRecID + "'", null);
        }catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteORDHeader failed", e);
        }
    }

}
