package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCDeliveryTasks;
import za.co.melsania.genesissystems.model.DOCSizes;

/**
 * Reads and writes the DOCDeliveryTasks and DOCSizes tables. Each method reopens the database when
 * it is null, closed, or locked by the calling thread. TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM and
 * PAGE_POS hold the paging results of the last searchDOCDeliveryTasks call on this instance.
 */
public class documentDB {
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;


    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;

    private SQLiteDatabase database;


    /**
     * If a column read throws, the error is logged and the partly filled object is still returned,
     * never null.
     */
    private DOCDeliveryTasks cursorToDOCDeliveryTasks(Cursor cursor) {
        DOCDeliveryTasks pDOCDeliveryTasks = new DOCDeliveryTasks();

        try {
            pDOCDeliveryTasks.recID = Utils.getCursorINT(cursor, "RECID");
            pDOCDeliveryTasks.CO = Utils.getCursorString(cursor, "CO");
            pDOCDeliveryTasks.Branch = Utils.getCursorString(cursor, "BRANCH");
            pDOCDeliveryTasks.TXTP = Utils.getCursorString(cursor, "TXTP");
            pDOCDeliveryTasks.DOCNO = Utils.getCursorString(cursor, "DocNo");

            pDOCDeliveryTasks.APITYPE = Utils.getCursorString(cursor, "APITYPE");
            pDOCDeliveryTasks.TASKTYPE = Utils.getCursorString(cursor, "TASKTYPE");

            pDOCDeliveryTasks.TASKID = Utils.getCursorString(cursor, "TASKID");
            pDOCDeliveryTasks.STATUS = Utils.getCursorString(cursor, "STATUS");
            pDOCDeliveryTasks.STATUS_MSG = Utils.getCursorString(cursor, "STATUS_MSG");
            pDOCDeliveryTasks.PARAM1 = Utils.getCursorString(cursor, "PARAM1");
            pDOCDeliveryTasks.PARAM2 = Utils.getCursorString(cursor, "PARAM2");
            pDOCDeliveryTasks.PARAM3 = Utils.getCursorString(cursor, "PARAM3");
            pDOCDeliveryTasks.PARAM4 = Utils.getCursorString(cursor, "PARAM4");
            pDOCDeliveryTasks.PARAM5 = Utils.getCursorString(cursor, "PARAM5");

            pDOCDeliveryTasks.SHEETNO = Utils.getCursorString(cursor, "SHEETNO");
            pDOCDeliveryTasks.TRACKING_LINK = Utils.getCursorString(cursor, "TRACKING_LINK");
            pDOCDeliveryTasks.WAYBILLNUMBER = Utils.getCursorString(cursor, "WAYBILLNUMBER");


            pDOCDeliveryTasks.DUEDATE = Utils.getCursorString(cursor, "DUEDATE");
            pDOCDeliveryTasks.DUETIME = Utils.getCursorString(cursor, "DUETIME");
            pDOCDeliveryTasks.PICK_LONGITUDE = Utils.getCursorString(cursor, "PICK_LONGITUDE");
            pDOCDeliveryTasks.PICK_LATITUDE = Utils.getCursorString(cursor, "PICK_LATITUDE");
            pDOCDeliveryTasks.PICK_ADDRESS = Utils.getCursorString(cursor, "PICK_ADDRESS");
            pDOCDeliveryTasks.DELIVERY_LONGITUDE = Utils.getCursorString(cursor, "DELIVERY_LONGITUDE");
            pDOCDeliveryTasks.DELIVERY_LATITUDE = Utils.getCursorString(cursor, "DELIVERY_LATITUDE");
            pDOCDeliveryTasks.DELIVERY_ADDRESS = Utils.getCursorString(cursor, "DELIVERY_ADDRESS");

            pDOCDeliveryTasks.REVIEW_RATE = Utils.getCursorINT(cursor, "REVIEW_RATE");
            pDOCDeliveryTasks.REVIEW_COMMENTS = Utils.getCursorString(cursor, "REVIEW_COMMENTS");


            pDOCDeliveryTasks.CREATEDATE = Utils.getCursorString(cursor, "CREATEDATE");
            pDOCDeliveryTasks.CREATETIME = Utils.getCursorString(cursor, "CREATETIME");
            pDOCDeliveryTasks.CREATEUSER = Utils.getCursorString(cursor, "CREATEUSER");

            pDOCDeliveryTasks.DTO = Utils.getCursorString(cursor, "");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "cursorToDOCDeliveryTasks failed", e);
        }

        return pDOCDeliveryTasks;
    }

    /**
     * Returns the first match by RECID ascending, or null when nothing matches or the query fails.
     */
    public DOCDeliveryTasks getDOCDeliveryTask(String CO, String BRANCH, String TXTP,  String DOCNO,String TASKID) {
        DOCDeliveryTasks pDOCDeliveryTasks = null;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            try (Cursor cursor = this.database.query("DOCDeliveryTasks", null, "CO=? AND BRANCH=? AND TXTP=? AND DOCNO=? AND TASKID=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO), String.valueOf(TASKID)}, null, null, " RECID ASC");) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    pDOCDeliveryTasks = cursorToDOCDeliveryTasks(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "getDOCDeliveryTask failed", e);
        }

        return pDOCDeliveryTasks;
    }
    /**
     * Same lookup keyed on APITYPE instead of TXTP and DOCNO, with the first RECID winning and
     * null when nothing is found.
     */
    public DOCDeliveryTasks getDOCDeliveryTask(String CO, String BRANCH, String APITYPE,  String TASKID) {
        DOCDeliveryTasks pDOCDeliveryTasks = null;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            try (Cursor cursor = this.database.query("DOCDeliveryTasks", null, "CO=? AND BRANCH=? AND APITYPE=? AND  TASKID=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(APITYPE), String.valueOf(TASKID)}, null, null, " RECID ASC");) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    pDOCDeliveryTasks = cursorToDOCDeliveryTasks(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "getDOCDeliveryTask failed", e);
        }

        return pDOCDeliveryTasks;
    }


    /**
     * Returns every task for the document in RECID order. The list is empty, not null, when
     * nothing matches or on error.
     */
    public List<DOCDeliveryTasks> getDOCDeliveryTasks(String CO, String BRANCH, String TXTP,  String DOCNO) {
        List<DOCDeliveryTasks> pDOCDeliveryTasksList = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            try (Cursor cursor = this.database.query("DOCDeliveryTasks", null, "CO=? AND BRANCH=? AND TXTP=? AND DOCNO=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO)}, null, null, " RECID ASC");) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCDeliveryTasks pDOCDeliveryTasks = cursorToDOCDeliveryTasks(cursor);
                    pDOCDeliveryTasksList.add(pDOCDeliveryTasks);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "getDOCDeliveryTasks failed", e);
        }

        return pDOCDeliveryTasksList;
    }

    /**
     * Filters by CO and BRANCH, and by APITYPE and STATUS only when they are non-empty. An empty
     * TXTPList leaves the transaction type unfiltered. A null APITYPE, STATUS or TXTPList throws
     * inside the try and returns an empty list.
     */
    public List<DOCDeliveryTasks> searchDOCDeliveryTasks(String CO, String BRANCH, String APITYPE, String STATUS, String[] TXTPList, String Search, int PAGE_NUM, int PAGE_SIZE) {
        List<DOCDeliveryTasks> pDOCDeliveryTasksList = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }

            // Barcode strip settings from the till parameters
            int BARCODE_STRIP_START = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int BARCODE_STRIP_LENGTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));
            String Find_DocNo ="";
            try {
                if (Search != null) {
                    // Only numeric search text is run through the barcode strip. A failure here is
                    // logged, and the search continues with the raw text only.
                    if (!Search.isEmpty() && Utils.isNumber(Search)) {
                        Find_DocNo = Utils.StripDocNo(Search, BARCODE_STRIP_START , BARCODE_STRIP_LENGTH);
                        Log.i("BARCODE", Search+" | "+Find_DocNo);
                    }
                }
            } catch (Exception e) {
                e.fillInStackTrace();
                Log.e(this.getClass().getSimpleName(), "searchDOCDeliveryTasks failed", e);
            }


            this.TOTAL_PAGES = 0;
            // The PAGE_NUM parameter shadows the field, so the field is set through this.
            this.PAGE_NUM = PAGE_NUM;
            this.PAGE_POS = 0;
            this.TOTAL_RECORDS = 0;

            StringBuilder pTXTPList = new StringBuilder();
            List<String> pTXTPArgs = new ArrayList<>();
            for(String TXTP : TXTPList){
                // StringBuilder.isEmpty is only available from API level 35, so older devices
                // check through toString. Both branches put a comma between placeholders.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if(!pTXTPList.isEmpty()){
                        pTXTPList.append(",");
                    }
                }else{
                    if(!pTXTPList.toString().isEmpty()){
                        pTXTPList.append(",");
                    }

                }

                pTXTPList.append("?");
                pTXTPArgs.add(String.valueOf(TXTP));
            }


            StringBuilder pTable= new StringBuilder();
// Build Table
            pTable.append(" FROM DOCDeliveryTasks T0  ");

            StringBuilder pCondition= new StringBuilder();
            List<String> pArgs = new ArrayList<>();
            // Build Where Claus
   pCondition.append(" WHERE  T0.CO=?").append(" AND  T0.BRANCH=?").append("  ");
            pArgs.add(String.valueOf(CO));
            pArgs.add(String.valueOf(BRANCH));

            if(!APITYPE.isEmpty()) {
                pCondition.append(" AND T0.APITYPE =?").append(" ");
                pArgs.add(APITYPE);
            }

            if(!STATUS.isEmpty()) {
                pCondition.append(" AND T0.STATUS =?").append(" ");
                pArgs.add(STATUS);
            }

            if (!pTXTPList.toString().isEmpty()) {
                pCondition.append(" AND T0.TXTP IN (").append(pTXTPList).append(") ");
                pArgs.addAll(pTXTPArgs);
            }

            if (Search != null) {
                if (!Search.isEmpty()) {
                    String searchValue = Utils.escapeSql(Search);

                    // Only DELIVERY_ADDRESS goes through the fuzzy helper, with an escaped copy of
                    // the text. It adds no '?' placeholders, so pArgs gets three Search values
                    // here, for DocNo, TASKID and PICK_ADDRESS.
                    pCondition.append(" AND (T0.DocNo=?").append(" OR T0.TASKID=?").append(" OR T0.PICK_ADDRESS=?").append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.DELIVERY_ADDRESS", searchValue)).append("  ");
                    pArgs.add(Search);
                    pArgs.add(Search);
                    pArgs.add(Search);

                    if (!Find_DocNo.isEmpty()) {
                        pCondition.append(" OR  T0.TASKID=?").append("  ");
                        pCondition.append(" OR  T0.DocNo=?").append("  ");
                        pArgs.add(Find_DocNo);
                        pArgs.add(Find_DocNo);
                    }
                    pCondition.append(" ) ");
                }
            }
            // Placeholder order is CO, BRANCH, optional APITYPE, optional STATUS, each TXTP,
            // Search three times, then Find_DocNo twice. The count query and the page query both
            // use this array, so pCondition must stay the same in both.
            String[] pSelectionArgs = pArgs.toArray(new String[0]);

            // Build Full Query
            StringBuilder pFinal= new StringBuilder();

            pFinal.append(" SELECT T0.* ");
            pFinal.append(pTable);
            pFinal.append(pCondition);

            pFinal.append(" ORDER BY T0.DocNo DESC,T0.TASKID DESC ");

            if (PAGE_SIZE > 0) {
                StringBuilder pMaxCount;
                pMaxCount = new StringBuilder();
                pMaxCount.append(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
                pMaxCount.append(pTable);
                pMaxCount.append(pCondition);

                // COUNT always returns one row, so TOTAL_RECORDS is set once, and it is 0 when
                // nothing matches.
                try (Cursor dbCursor = database.rawQuery(pMaxCount.toString(), pSelectionArgs);) {
                    dbCursor.moveToFirst();

                    while (!dbCursor.isAfterLast()) {

                        this.TOTAL_RECORDS = Utils.getCursorINT(dbCursor, "TOT");

                        dbCursor.moveToNext();
                    }
                }

                // Example: 45 matching rows with PAGE_SIZE 20 give TOTAL_PAGES 3, and PAGE_NUM 2
                // gives PAGE_POS 20. With PAGE_SIZE 0 nothing is counted and TOTAL_PAGES and
                // TOTAL_RECORDS stay 0.
                this.TOTAL_PAGES = (int) Math.ceil((double) this.TOTAL_RECORDS / PAGE_SIZE);
                this.PAGE_POS = (this.PAGE_NUM - 1) * PAGE_SIZE;

                // A page number of 0 or less would give a negative offset, so the search falls
                // back to page 1. The LIMIT below is worked out from PAGE_NUM after this reset.
                // Example: page 0 with size 20 becomes LIMIT 0,20.
                if (this.PAGE_POS < 0) {
                    this.PAGE_NUM = 1;
                    this.PAGE_POS = 0;
                }
            }

            // Offset then row count, so page 3 of size 20 reads rows 40 to 59. A page past the end
            // returns an empty list without an error.
            if (PAGE_SIZE > 0) {
                pFinal.append(" LIMIT ");
                pFinal.append(((this.PAGE_NUM - 1) * PAGE_SIZE));
                pFinal.append(",");
                pFinal.append(PAGE_SIZE);
            }

            try (Cursor cursor = this.database.rawQuery(pFinal.toString(), pSelectionArgs);) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    DOCDeliveryTasks pDOCDeliveryTasks = cursorToDOCDeliveryTasks(cursor);
                    pDOCDeliveryTasksList.add(pDOCDeliveryTasks);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "searchDOCDeliveryTasks failed", e);
        }

        return pDOCDeliveryTasksList;
    }


    /**
     * Unlike the check and update key, this delete also matches BRANCH, so rows of the same
     * document in other branches are kept.
     */
    public void clearDOCSizes(String CO, String BRANCH, String TXTP, String DOCNO) {
        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }

            this.database.delete("DOCSizes", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO)});

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "clearDOCSizes failed", e);
        }
    }

    /**
     * RECID is an int, so the quoted value compares against the row id without bound arguments.
     */
    public void deleteDOCSizes(int RECID) {
        try {

            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }

            this.database.delete("DOCSizes", "RECID='" + RECID + "'", null);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "deleteDOCSizes failed", e);
        }
    }


    /**
     * True when at least one row has the same CO, TXTP, DocNo, SizeCode and StockCode. BRANCH is
     * ignored, and a null pObj gives false.
     */
    public boolean checkDOCSizes(DOCSizes pObj) {
        boolean lRes = false;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            if (pObj != null) {
                try (Cursor dbCursor = database.query("DOCSizes", new String[]{"RECID"}, "CO=? AND TXTP=? AND DocNo=? AND SizeCode=? AND StockCode=?",
                        new String[]{String.valueOf(pObj.CO), String.valueOf(pObj.TXTP), String.valueOf(pObj.DOCNO), String.valueOf(pObj.SizeCode), String.valueOf(pObj.StockCode)}, null, null, null);) {
                    lRes = dbCursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "checkDOCSizes failed", e);
        }
        return lRes;
    }

    /**
     * Insert returns -1 on failure, so only a positive row id counts as success. DTO is set to the
     * time of writing, not taken from pObj.
     */
    public boolean createDOCSizes(DOCSizes pObj) {
        boolean lRes = false;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            if (pObj != null) {

                ContentValues values = new ContentValues();
                values.put("CO", pObj.CO);
                values.put("BRANCH", pObj.BRANCH);
                values.put("TXTP", pObj.TXTP);
                values.put("DocNo", pObj.DOCNO);
                values.put("Account", pObj.Account);
                values.put("SourceBranch", pObj.SourceBranch);
                values.put("TranDate", pObj.TranDate);
                values.put("LineNo", pObj.LineNo);
                values.put("StockCode", pObj.StockCode);
                values.put("SizeCode", pObj.SizeCode);
                values.put("Seq", pObj.Seq);
                values.put("Quantity", pObj.Quantity);
                values.put("CostExcl", pObj.CostExcl);
                values.put("CostIncl", pObj.CostIncl);
                values.put("SellExcl", pObj.SellExcl);
                values.put("SellIncl", pObj.SellIncl);
                values.put("DTO", GENESIS.DTO.format(new Date()));

                long insertId = database.insert("DOCSizes", null, values);
                if (insertId > 0) {
                    lRes = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "createDOCSizes failed", e);
        }
        return lRes;
    }

    /**
     * All inserts run in one transaction with one shared DTO timestamp. A row that fails is logged
     * and skipped while the rest are still committed. An exception outside the loop, such as a
     * null list, rolls back and goes to the caller because nothing here catches it.
     */
    public void createDOCSizes(List<DOCSizes> pObjs) {
        if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
            this.open();
        }

        database.beginTransaction();
        String pDTO = GENESIS.DTO.format(new Date());
        try {
            for (DOCSizes pObj : pObjs) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", pObj.CO);
                    values.put("BRANCH", pObj.BRANCH);
                    values.put("TXTP", pObj.TXTP);
                    values.put("DocNo", pObj.DOCNO);
                    values.put("Account", pObj.Account);
                    values.put("SourceBranch", pObj.SourceBranch);
                    values.put("TranDate", pObj.TranDate);
                    values.put("LineNo", pObj.LineNo);
                    values.put("StockCode", pObj.StockCode);
                    values.put("SizeCode", pObj.SizeCode);
                    values.put("Seq", pObj.Seq);
                    values.put("Quantity", pObj.Quantity);
                    values.put("CostExcl", pObj.CostExcl);
                    values.put("CostIncl", pObj.CostIncl);
                    values.put("SellExcl", pObj.SellExcl);
                    values.put("SellIncl", pObj.SellIncl);
                    values.put("DTO", pDTO);

                    database.insert("DOCSizes", null, values);

                } catch (Exception e) {
                    // Process exception for each item
                    e.fillInStackTrace();
                    Log.e(this.getClass().getSimpleName(), "createDOCSizes failed", e);
                }
            }
            // Reached even when some rows failed, so a partial batch is kept.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public boolean updateDOCSizes(DOCSizes pObj) {
        boolean lRes = false;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }

            if (pObj != null) {
                // Acts as an upsert: when no row has the key, this inserts instead and returns the
                // insert result.
                if (!checkDOCSizes(pObj)) {
                    return createDOCSizes(pObj);
                }

                ContentValues values = new ContentValues();
                values.put("CO", pObj.CO);
                values.put("BRANCH", pObj.BRANCH);
                values.put("TXTP", pObj.TXTP);
                values.put("DocNo", pObj.DOCNO);
                values.put("Account", pObj.Account);
                values.put("SourceBranch", pObj.SourceBranch);
                values.put("TranDate", pObj.TranDate);
                values.put("LineNo", pObj.LineNo);
                values.put("StockCode", pObj.StockCode);
                values.put("SizeCode", pObj.SizeCode);
                values.put("Seq", pObj.Seq);
                values.put("Quantity", pObj.Quantity);
                values.put("CostExcl", pObj.CostExcl);
                values.put("CostIncl", pObj.CostIncl);
                values.put("SellExcl", pObj.SellExcl);
                values.put("SellIncl", pObj.SellIncl);

                values.put("DTO", GENESIS.DTO.format(new Date()));


                // Rows match on CO, TXTP, DocNo, SizeCode and StockCode, the same key as
                // checkDOCSizes. BRANCH is not part of the key but is overwritten, and every row
                // with that key is updated.
                long updateRows = database.update("DOCSizes", values, "CO=? AND TXTP=? AND DocNo=? AND SizeCode=? AND StockCode=?",
                        new String[]{String.valueOf(pObj.CO), String.valueOf(pObj.TXTP), String.valueOf(pObj.DOCNO), String.valueOf(pObj.SizeCode), String.valueOf(pObj.StockCode)});
                if (updateRows > 0) {
                    lRes = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "updateDOCSizes failed", e);
        }
        return lRes;
    }

    /**
     * Matches on recID alone and never inserts. It returns false when no row has that RECID.
     */
    public boolean updateDOCSizes_ID(DOCSizes pObj) {
        boolean lRes = false;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }

            if (pObj != null) {

                ContentValues values = new ContentValues();
                values.put("CO", pObj.CO);
                values.put("BRANCH", pObj.BRANCH);
                values.put("TXTP", pObj.TXTP);
                values.put("DocNo", pObj.DOCNO);
                values.put("Account", pObj.Account);
                values.put("SourceBranch", pObj.SourceBranch);
                values.put("TranDate", pObj.TranDate);
                values.put("LineNo", pObj.LineNo);
                values.put("StockCode", pObj.StockCode);
                values.put("SizeCode", pObj.SizeCode);
                values.put("Seq", pObj.Seq);
                values.put("Quantity", pObj.Quantity);
                values.put("CostExcl", pObj.CostExcl);
                values.put("CostIncl", pObj.CostIncl);
                values.put("SellExcl", pObj.SellExcl);
                values.put("SellIncl", pObj.SellIncl);

                values.put("DTO", GENESIS.DTO.format(new Date()));
                long updateRows = database.update("DOCSizes", values, "RECID=?", new String[]{String.valueOf(pObj.recID)});
                if (updateRows > 0) {
                    lRes = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e(this.getClass().getSimpleName(), "updateDOCSizes_ID failed", e);
        }
        return lRes;
    }


}
