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
import za.co.melsania.genesissystems.model.GLGAccTxans;

public class documentDB {


    private SQLiteDatabase database;

    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;
    public boolean createGLGAccTxans(GLGAccTxans data, boolean checkServerDTO) {
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            {
                open();
            }

            if (data != null)
            {
                ContentValues values = new ContentValues();
                values.put("OldTxan", data.OldTxan);  values.put("CO", data.CO);  values.put("GLAccNo", data.GLAccNo);  values.put("GLSubAccNo", data.GLSubAccNo);  values.put("GLTrace", data.GLTrace);  values.put("AP", data.AP);  values.put("TranDate", data.TranDate);  values.put("TxTp", data.TxTp);  values.put("Details", data.Details);  values.put("Debit", data.Debit);  values.put("Credit", data.Credit);  values.put("Amount", data.Amount);  values.put("DrCr", data.DrCr);  values.put("SourceBranch", data.SourceBranch);  values.put("Remarks", data.Remarks);  values.put("Account", data.Account);  values.put("DocNo", data.DocNo);  values.put("Ref1", data.Ref1);  values.put("Ref2", data.Ref2);  values.put("Ref3", data.Ref3);  values.put("DocTxTp", data.DocTxTp);  values.put("CostCenter", data.CostCenter);  values.put("Reversal", data.Reversal);  values.put("Recon", data.Recon);  values.put("ReconDate", data.ReconDate);  values.put("PostingDate", data.PostingDate);  values.put("VATCode", data.VATCode);  values.put("VATAmount", data.VATAmount);  values.put("DTODate", data.DTODate);  values.put("DTOTime", data.DTOTime);  values.put("DTOUser", data.DTOUser);  values.put("DTOMacID", data.DTOMacID);
                String NOW_DTO = GENESIS.DTO.format(new Date());
                if (checkServerDTO)
                {
                    values.put("SERVER_UPDATE_DTO", NOW_DTO);
                }
                values.put("DTO", NOW_DTO);

                if(database.insert("GLGAccTxans",  null, values) > 0)
                    return true;
            }
            return false;
        } catch(Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB","createGLGAccTxans failed",e);
            return false;
        }
    }

    // insert all GLGAccTxans records in one transaction
    public void createGLGAccTxans(List<GLGAccTxans> allRecords) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
        {
            open();
        }
        database.beginTransaction();
        String NOW_DTO = GENESIS.DTO.format(new Date());
        try
        {
            for (GLGAccTxans data : allRecords)
            {
                try
                {
                    ContentValues values = new ContentValues();
                    values.put("OldTxan", data.OldTxan);  values.put("CO", data.CO);  values.put("GLAccNo", data.GLAccNo);  values.put("GLSubAccNo", data.GLSubAccNo);  values.put("GLTrace", data.GLTrace);  values.put("AP", data.AP);  values.put("TranDate", data.TranDate);  values.put("TxTp", data.TxTp);  values.put("Details", data.Details);  values.put("Debit", data.Debit);  values.put("Credit", data.Credit);  values.put("Amount", data.Amount);  values.put("DrCr", data.DrCr);  values.put("SourceBranch", data.SourceBranch);  values.put("Remarks", data.Remarks);  values.put("Account", data.Account);  values.put("DocNo", data.DocNo);  values.put("Ref1", data.Ref1);  values.put("Ref2", data.Ref2);  values.put("Ref3", data.Ref3);  values.put("DocTxTp", data.DocTxTp);  values.put("CostCenter", data.CostCenter);  values.put("Reversal", data.Reversal);  values.put("Recon", data.Recon);  values.put("ReconDate", data.ReconDate);  values.put("PostingDate", data.PostingDate);  values.put("VATCode", data.VATCode);  values.put("VATAmount", data.VATAmount);  values.put("DTODate", data.DTODate);  values.put("DTOTime", data.DTOTime);  values.put("DTOUser", data.DTOUser);  values.put("DTOMacID", data.DTOMacID);
                    values.put("DTO", NOW_DTO);

                    database.insert("GLGAccTxans",  null, values);
                } catch(Exception e)
                {
                    e.fillInStackTrace();
                    Log.e("documentDB","createGLGAccTxans failed",e);
                }
            }
            database.setTransactionSuccessful();
        } finally
        {
            database.endTransaction();
        }
    }
    // update a GLGAccTxans record, or create it when it does not exist yet
    public boolean updateGLGAccTxans(GLGAccTxans data, boolean checkServerDTO) {
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            {
                open();
            }
            if (data != null)
            {
                if (!checkGLGAccTxans(data))
                {
                    return createGLGAccTxans(data, checkServerDTO);
                } else
                {
                    ContentValues values = new ContentValues();
                    values.put("OldTxan", data.OldTxan);  values.put("CO", data.CO);  values.put("GLAccNo", data.GLAccNo);  values.put("GLSubAccNo", data.GLSubAccNo);  values.put("GLTrace", data.GLTrace);  values.put("AP", data.AP);  values.put("TranDate", data.TranDate);  values.put("TxTp", data.TxTp);  values.put("Details", data.Details);  values.put("Debit", data.Debit);  values.put("Credit", data.Credit);  values.put("Amount", data.Amount);  values.put("DrCr", data.DrCr);  values.put("SourceBranch", data.SourceBranch);  values.put("Remarks", data.Remarks);  values.put("Account", data.Account);  values.put("DocNo", data.DocNo);  values.put("Ref1", data.Ref1);  values.put("Ref2", data.Ref2);  values.put("Ref3", data.Ref3);  values.put("DocTxTp", data.DocTxTp);  values.put("CostCenter", data.CostCenter);  values.put("Reversal", data.Reversal);  values.put("Recon", data.Recon);  values.put("ReconDate", data.ReconDate);  values.put("PostingDate", data.PostingDate);  values.put("VATCode", data.VATCode);  values.put("VATAmount", data.VATAmount);  values.put("DTODate", data.DTODate);  values.put("DTOTime", data.DTOTime);  values.put("DTOUser", data.DTOUser);  values.put("DTOMacID", data.DTOMacID);
                    String NOW_DTO = GENESIS.DTO.format(new Date());
                    if (checkServerDTO)
                    {
                        values.put("SERVER_UPDATE_DTO", NOW_DTO);
                    }
                    values.put("DTO", NOW_DTO);
                    if(database.update("GLGAccTxans", values , "CO=? AND SourceBranch=? AND GLSubAccNo=? AND GLAccNo=? AND GLTrace=? AND TxTp=? AND DocNo=? AND Account=?",  new String[]{data.CO, data.SourceBranch, String.valueOf(data.GLSubAccNo), String.valueOf(data.GLAccNo), String.valueOf(data.GLTrace), data.TxTp, data.DocNo, data.Account}) > 0) // update
                        return true;
                }
            }
            return false;
        } catch(Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB","updateGLGAccTxans failed",e);
            return false;
        }
    }


    private GLGAccTxans cursorToGLGAccTxans(Cursor cursor , boolean addGLdetails) {
        GLGAccTxans data = new GLGAccTxans();
        try
        {
            data.recID = Utils.getCursorINT(cursor, "RECID");
            data.CO = Utils.getCursorString(cursor, "CO");
            data.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            data.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
            data.GLSubAccNo = Utils.getCursorINT(cursor, "GLSubAccNo");
            data.GLTrace = Utils.getCursorINT(cursor, "GLTrace");
            data.AP = Utils.getCursorINT(cursor, "AP");
            data.TranDate = Utils.getCursorString(cursor, "TranDate");
            data.TxTp = Utils.getCursorString(cursor, "TxTp");
            data.Details = Utils.getCursorString(cursor, "Details");
            data.Debit = Utils.getCursorDouble(cursor, "Debit");
            data.Credit = Utils.getCursorDouble(cursor, "Credit");
            data.Amount = Utils.getCursorDouble(cursor, "Amount");
            data.DrCr = Utils.getCursorString(cursor, "DrCr");
            data.Remarks = Utils.getCursorString(cursor, "Remarks");
            data.Account = Utils.getCursorString(cursor, "Account");
            data.DocNo = Utils.getCursorString(cursor, "DocNo");
            data.Ref1 = Utils.getCursorString(cursor, "Ref1");
            data.Ref2 = Utils.getCursorString(cursor, "Ref2");
            data.Ref3 = Utils.getCursorString(cursor, "Ref3");
            data.DocTxTp = Utils.getCursorString(cursor, "DocTxTp");
            data.CostCenter = Utils.getCursorString(cursor, "CostCenter");
            data.Reversal = Utils.getCursorString(cursor, "Reversal");
            data.Recon = Utils.getCursorString(cursor, "Recon");
            data.ReconDate = Utils.getCursorString(cursor, "ReconDate");
            data.PostingDate = Utils.getCursorString(cursor, "PostingDate");
            data.VATCode = Utils.getCursorString(cursor, "VATCode");
            data.VATAmount = Utils.getCursorDouble(cursor, "VATAmount");
            data.DTODate = Utils.getCursorString(cursor, "DTODate");
            data.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            data.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            data.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");

            data.OldTxan = Utils.getCursorString(cursor, "OldTxan");
            if (addGLdetails) {
                data.Category = Utils.getCursorString(cursor, "GLCategory");
                data.GLAccName = Utils.getCursorString(cursor, "GLACCNAME");
            }

        } catch(Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB","cursorToGLGAccTxans failed",e);
        }
        return data;
    }

    public List<GLGAccTxans> getGLGAccTxans(String co, int GLAcc) {
        List<GLGAccTxans> allRecords = new ArrayList<>();
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            {
                open();
            }

            try (Cursor cursor = database.query("GLGAccTxans", null, "CO=? AND GLAccNo=?   ", new String[]{co, String.valueOf(GLAcc)}, null, null, " Description ASC"))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    GLGAccTxans data = cursorToGLGAccTxans(cursor, false);
                    allRecords.add(data);
                    cursor.moveToNext();
                }
            } // make sure to close the cursor
        } catch(Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB","getGLGAccTxans failed",e);
        }
        return allRecords;
    }
    public List<GLGAccTxans> getGLGAccTxans(String co) {
        List<GLGAccTxans> allRecords = new ArrayList<>();
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            {
                open();
            }

            try (Cursor cursor = database.query("GLGAccTxans", null, "CO=? ", new String[]{co}, null, null, " Description ASC"))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    GLGAccTxans data = cursorToGLGAccTxans(cursor, false);
                    allRecords.add(data);
                    cursor.moveToNext();
                }
            } // make sure to close the cursor
        } catch(Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB","getGLGAccTxans failed",e);
        }
        return allRecords;
    }
    public List<GLGAccTxans> getGLGAccTxans(String co,String sourceBr, String txanType,String docNo) {
        List<GLGAccTxans> allRecords = new ArrayList<>();
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            {
                open();
            }

            try (Cursor cursor = database.query("GLGAccTxans", null, "CO=? AND SourceBranch=? AND TxTp=? AND DocNo=? ", new String[]{co, sourceBr, txanType, docNo}, null, null, " GLTrace ASC"))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    GLGAccTxans data = cursorToGLGAccTxans(cursor, false);
                    allRecords.add(data);
                    cursor.moveToNext();
                }
            } // make sure to close the cursor
        } catch(Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB","getGLGAccTxans failed",e);
        }
        return allRecords;
    }
    // get Txans by  co sourceBranch glGlTraceNumber condition
    public List<GLGAccTxans> getGLGAccTxans(String co,String sourceBr, int glTrace) {
        List<GLGAccTxans> allRecords = new ArrayList<>();
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            {
                open();
            }

            try (Cursor cursor = database.query("GLGAccTxans", null, "CO=? AND SourceBranch=? AND GLTrace=?  ", new String[]{co, sourceBr, String.valueOf(glTrace)}, null, null, " GLTrace ASC"))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    GLGAccTxans data = cursorToGLGAccTxans(cursor, false);
                    allRecords.add(data);
                    cursor.moveToNext();
                }
            } // make sure to close the cursor
        } catch(Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB","getGLGAccTxans failed",e);
        }
        return allRecords;
    }
    public List<GLGAccTxans> searchGLGAccTxans(String co,String sourceBr, int GLAccNo, int GLSubAccNo, String GLCategory, int minAP, int maxAP, String searchTXT, int pageNum, int pageSize) {
        List<GLGAccTxans> allRecords = new ArrayList<>();
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            {
                open();
            }

            TOTAL_PAGES = 0; PAGE_NUM = pageNum; PAGE_POS = 0; TOTAL_RECORDS = 0;
            List<String> ARGS = new ArrayList<>();
            StringBuilder COMMON_SQL = new StringBuilder(" FROM GLGAccTxans T0    JOIN GLGAccMaster T1 ON T0.[CO]=T1.[CO]  AND T0.[GLAccNo] = T1.[GLAccNo]  ")
            ,WHERE_CLAUSE = new StringBuilder(" WHERE  T0.CO=?   AND  T0.SourceBranch=?  ");
            ARGS.add(co);
            ARGS.add(sourceBr);

            if (GLAccNo != 0)            { WHERE_CLAUSE.append(" AND  T0.GLAccNo=?  "); ARGS.add(String.valueOf(GLAccNo)); }
            if (GLSubAccNo != 0)            { WHERE_CLAUSE.append(" AND  T0.GLSubAccNo=?  "); ARGS.add(String.valueOf(GLSubAccNo)); }
            if (minAP != 0)            { WHERE_CLAUSE.append(" AND  T0.AP>=?  "); ARGS.add(String.valueOf(minAP)); }
            if (maxAP != 0)            { WHERE_CLAUSE.append(" AND  T0.AP<=?  "); ARGS.add(String.valueOf(maxAP)); }
            if (!GLCategory.isEmpty())            { WHERE_CLAUSE.append(" AND  T1.GLCategory=?  "); ARGS.add(GLCategory); }

            if (!searchTXT.isEmpty())
            {
                // exact matches are bound as parameters, fuzzy matches use the escaped text
                String escapedTXT = Utils.escapeSql(searchTXT);
                WHERE_CLAUSE.append(" AND (T0.GLTrace=? OR T0.DocNo=? OR T0.Account=? OR ");
                ARGS.add(searchTXT);
                ARGS.add(searchTXT);
                ARGS.add(searchTXT);
                WHERE_CLAUSE
                .append(Utils.buildFuzzyFieldSearch("T0.Remarks",escapedTXT)).append(" OR ")
                        .append(Utils.buildFuzzyFieldSearch("T0.Details",escapedTXT)).append(" OR ")
                        .append(Utils.buildFuzzyFieldSearch("T0.Ref1", escapedTXT)).append(" OR ")
                        .append(Utils.buildFuzzyFieldSearch("T0.Ref2", escapedTXT)).append(") ");
            }
            StringBuilder SQL = new StringBuilder(" SELECT T0.*  , T1.[GLCategory],T1.[Description] AS [GLACCNAME] ").append(COMMON_SQL).append(WHERE_CLAUSE).append(" ORDER BY T0.TranDate DESC ,T0.GLTrace DESC ,T0.GLAccNo ASC ,T0.GLSubAccNo ASC ,T0.TxTp ASC");
            if (pageSize > 0)
            {
                String totSQL = (" SELECT COUNT(T0.RECID) AS 'TOT'  " + COMMON_SQL + WHERE_CLAUSE);
                try (Cursor cursor = database.rawQuery(totSQL, ARGS.toArray(new String[0])))
                {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast())
                    {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }// make sure to close the cursor

                TOTAL_PAGES = (int)(Math.ceil((double)TOTAL_RECORDS / (double)pageSize));
                PAGE_POS = (PAGE_NUM - 1) * pageSize;
                if (PAGE_POS < 0) // page number out of range
                {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
            if (pageSize > 0)
            {
                SQL.append(" LIMIT ").append((PAGE_NUM - 1) * pageSize).append(",").append(pageSize);
            }
            try (Cursor cursor = database.rawQuery(SQL.toString(), ARGS.toArray(new String[0])))
            {
                cursor.moveToFirst();
                while (!cursor.isAfterLast())
                {
                    GLGAccTxans data = cursorToGLGAccTxans(cursor, true); // add gl details to record
                    allRecords.add(data);
                    cursor.moveToNext();
                }
            } // make sure to close the cursor
        } catch(Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB","searchGLGAccTxans failed",e);
        }
        return allRecords;
    }

}
