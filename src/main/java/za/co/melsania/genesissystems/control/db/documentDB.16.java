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
import za.co.melsania.genesissystems.model.DOCDeliveryTasks;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.TempSerials;

/**
 * Reads and writes the DOCSerials, DOCImports and DOCDeliveryTasks tables over one shared
 * SQLiteDatabase handle. Most methods catch and log every exception under the tag "documentDB" and
 * return an empty or false result, so callers cannot tell a failure from "no rows". The two batch
 * insert methods are the exception: errors from open() or the transaction calls reach the caller.
 */
public class documentDB {

    private SQLiteDatabase database;

    /**
     * Returns the serials for one document, ordered by RECID ascending. On any error it returns
     * whatever rows were read before the failure, which may be none.
     */
    public List<TempSerials> getDOCSerials(String CO, String BRANCH, String TXTP, String DocNo) {
        List<TempSerials> TempSerialsList = new ArrayList<>();

        try {
            // open() runs when the handle is null, closed, or held by this thread's lock. Every
            // public method starts with this same guard.
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            String whereClause = "CO=?"
                    + " AND BRANCH=?"
                    + " AND TXTP=?"
                    + " AND DocNo=?"
                    + " ";
            // String.valueOf turns a null argument into the text "null", so a null key matches
            // only rows storing that literal text, never NULL columns. It also keeps a null from
            // reaching the bind call.
            String[] whereArgs = {String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP),
                    String.valueOf(DocNo)};

            try (Cursor cursor = database.query("DOCSerials",
                    null, whereClause, whereArgs, null, null, " RECID ASC")) {

                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // does not run and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    TempSerials mydata = cursorToDOCSerials(cursor);
                    TempSerialsList.add(mydata);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getDOCSerials failed", e);
        }
        return TempSerialsList;
    }

    /**
     * Deletes every import row for the document key. Deleting zero rows is not an error.
     */
    public void clearDOCImports(String CO, String BRANCH, String TXTP, String DocNo) {
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            String whereClause = "CO=?"
                    + " AND BRANCH=?"
                    + " AND TXTP=?"
                    + " AND DocNo=?"
                    + " ";
            String[] whereArgs = {String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP),
                    String.valueOf(DocNo)};

            database.delete("DOCImports", whereClause, whereArgs);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearDOCImports failed", e);
        }
    }

    /**
     * recID is an int, so the clause is digits only, e.g. recID 42 gives RECID='42'.
     */
    public void deleteDOCImports(int recID) {
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            String whereClause = "RECID='" + recID + "'";
            database.delete("DOCImports", whereClause, null);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteDOCImports failed", e);
        }
    }

    /**
     * Match key is CO, TXTP, DocNo, ImpTxTp and ImpDocNo. BRANCH is not part of it. A null data or
     * any error yields false.
     */
    public boolean checkDOCImports(DOCImports data) {
        boolean isFound = false;

        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }

            if (data != null) {
                String whereClause = "CO=" + Utils.QuotedStr(data.CO)
                        + " AND TXTP=" + Utils.QuotedStr(data.TXTP)
                        + " AND DocNo=" + Utils.QuotedStr(data.DOCNO)
                        + " AND ImpTxTp=" + Utils.QuotedStr(data.ImpTxTp)
                        + " AND ImpDocNo=" + Utils.QuotedStr(data.ImpDocNo);

                try (Cursor cursor = database.query("DOCImports",
                        new String[]{"RECID"}, whereClause, null, null, null, null)) {

                    // Only existence matters: one matching row is enough, and duplicates are not
                    // counted.
                    isFound = cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkDOCImports failed", e);
        }
        return isFound;
    }

    /**
     * Inserts one import row stamped with the current time in DTO. SQLiteDatabase.insert returns
     * -1 on failure, which maps to false here.
     */
    public boolean createDOCImports(DOCImports data) {
        boolean result;

        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }

            if (data != null) {

                ContentValues values = new ContentValues();
                values.put("CO", data.CO);
                values.put("BRANCH", data.BRANCH);
                values.put("TXTP", data.TXTP);
                values.put("DocNo", data.DOCNO);
                values.put("Account", data.Account);
                values.put("SourceBranch", data.SourceBranch);
                values.put("ImpTxTp", data.ImpTxTp);
                values.put("ImpDocNo", data.ImpDocNo);
                values.put("ImpAccount", data.ImpAccount);
                values.put("ImpTillNo", data.ImpTillNo);
                values.put("ImpDocDate", data.ImpDocDate);
                values.put("ImpDocType", data.ImpDocType);

                String DT = GENESIS.DTO.format(new Date());

                values.put("DTO", DT);

                long newRowId = database.insert("DOCImports", null, values);
                result = newRowId > 0;
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createDOCImports failed", e);
            result = false;
        }
        return result;
    }

    /**
     * Inserts all rows in one transaction sharing a single DTO stamp. A row that fails is logged
     * and skipped, and the rest are still committed.
     */
    public void createDOCImports(List<DOCImports> DOCImportsList) {
        {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            database.beginTransaction();

            // Taken once before the loop so every row of the batch gets the identical timestamp.
            String DT = GENESIS.DTO.format(new Date());

            try {
                // A null list throws here. The finally then ends the transaction without marking
                // it successful, and the exception propagates. A null element fails inside the
                // per-row try and is skipped.
                for (DOCImports data : DOCImportsList) {
                    try {

                        ContentValues values = new ContentValues();
                        values.put("CO", data.CO);
                        values.put("BRANCH", data.BRANCH);
                        values.put("TXTP", data.TXTP);
                        values.put("DocNo", data.DOCNO);
                        values.put("Account", data.Account);
                        values.put("SourceBranch", data.SourceBranch);
                        values.put("ImpTxTp", data.ImpTxTp);
                        values.put("ImpDocNo", data.ImpDocNo);
                        values.put("ImpAccount", data.ImpAccount);
                        values.put("ImpTillNo", data.ImpTillNo);
                        values.put("ImpDocDate", data.ImpDocDate);
                        values.put("ImpDocType", data.ImpDocType);

                        values.put("DTO", DT);

                        // A constraint failure makes insert return -1 rather than throw, so such
                        // rows are dropped silently and do not abort the batch.
                        database.insert("DOCImports", null, values);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        Log.e("documentDB", "createDOCImports failed", e);
                    }
                }
                // Reached even when some rows failed, so the commit covers only the rows that
                // inserted.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Upsert: when checkDOCImports finds no row, this delegates to createDOCImports and returns
     * its result.
     */
    public boolean updateDOCImports(DOCImports data) {
        boolean result;
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }

            if (data != null) {

                boolean isDataFound = checkDOCImports(data);
                if (!isDataFound) {
                    return createDOCImports(data);
                }

                ContentValues values = new ContentValues();
                values.put("CO", data.CO);
                values.put("BRANCH", data.BRANCH);
                values.put("TXTP", data.TXTP);
                values.put("DocNo", data.DOCNO);
                values.put("Account", data.Account);
                values.put("SourceBranch", data.SourceBranch);
                values.put("ImpTxTp", data.ImpTxTp);
                values.put("ImpDocNo", data.ImpDocNo);
                values.put("ImpAccount", data.ImpAccount);
                values.put("ImpTillNo", data.ImpTillNo);
                values.put("ImpDocDate", data.ImpDocDate);
                values.put("ImpDocType", data.ImpDocType);

                String DT = GENESIS.DTO.format(new Date());

                values.put("DTO", DT);

                // Same five-column key as checkDOCImports, so the update hits exactly the rows the
                // check found. Because BRANCH is not in the key, the update also rewrites BRANCH
                // on those rows. If several rows share the key, all are overwritten.
                String whereClause = "CO=" + Utils.QuotedStr(data.CO)
                        + " AND TXTP=" + Utils.QuotedStr(data.TXTP)
                        + " AND DocNo=" + Utils.QuotedStr(data.DOCNO)
                        + " AND ImpTxTp=" + Utils.QuotedStr(data.ImpTxTp)
                        + " AND ImpDocNo=" + Utils.QuotedStr(data.ImpDocNo);

                long Resp = database.update("DOCImports", values, whereClause, null);
                // True when at least one row changed.
                result = Resp > 0;
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateDOCImports failed", e);
            result = false;
        }
        return result;
    }

    /**
     * Maps the current cursor row. If a column read throws, the partly filled object is still
     * returned.
     */
    private DOCImports cursorToDOCImports(Cursor cursor) {
        DOCImports data = new DOCImports();
        try {

            data.recID = Utils.getCursorINT(cursor, "RECID");
            data.CO = Utils.getCursorString(cursor, "CO");
            data.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            data.TXTP = Utils.getCursorString(cursor, "TXTP");
            data.DOCNO = Utils.getCursorString(cursor, "DocNo");
            data.Account = Utils.getCursorString(cursor, "Account");
            data.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            data.ImpTxTp = Utils.getCursorString(cursor, "ImpTxTp");
            data.ImpDocNo = Utils.getCursorString(cursor, "ImpDocNo");
            data.ImpAccount = Utils.getCursorString(cursor, "ImpAccount");
            data.ImpTillNo = Utils.getCursorString(cursor, "ImpTillNo");
            data.ImpDocDate = Utils.getCursorString(cursor, "ImpDocDate");
            data.ImpDocType = Utils.getCursorString(cursor, "ImpDocType");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToDOCImports failed", e);
        }
        return data;
    }

    /**
     * Returns the imports for one document, ordered by RECID ascending. On error it returns the
     * rows read so far.
     */
    public List<DOCImports> getDOCImports(String CO, String BRANCH, String TXTP, String DocNo) {

        List<DOCImports> DOCImportssList = new ArrayList<>();

        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            String whereClause = "CO=?"
                    + " AND BRANCH=?"
                    + " AND TXTP=?"
                    + " AND DocNo=?"
                    + " ";
            String[] whereArgs = {String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP),
                    String.valueOf(DocNo)};

            try (Cursor cursor = database.query("DOCImports",
                    null, whereClause, whereArgs, null, null, " RECID ASC")) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCImports mydata = cursorToDOCImports(cursor);
                    DOCImportssList.add(mydata);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getDOCImports failed", e);
        }
        return DOCImportssList;
    }

    /**
     * This table names the document column DOCNO, while DOCImports uses DocNo.
     */
    public void clearDOCDeliveryTasks(String CO, String BRANCH, String TXTP, String DocNo) {
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            String whereClause = "CO=?"
                    + " AND BRANCH=?"
                    + " AND TXTP=?"
                    + " AND DOCNO=?"
                    + " ";
            String[] whereArgs = {String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP),
                    String.valueOf(DocNo)};

            database.delete("DOCDeliveryTasks", whereClause, whereArgs);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearDOCDeliveryTasks failed", e);
        }
    }

    /**
     * As with deleteDOCImports, the clause is built from the int, e.g. RECID='7'.
     */
    public void deleteDOCDeliveryTasks(int recID) {
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            String whereClause = "RECID='" + recID + "'";
            database.delete("DOCDeliveryTasks", whereClause, null);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteDOCDeliveryTasks failed", e);
        }
    }

    /**
     * Match key is CO, BRANCH, TXTP, DOCNO and TASKID. BRANCH comes from data.Branch as a bound
     * argument, and the other four are built with Utils.QuotedStr.
     */
    public boolean checkDOCDeliveryTasks(DOCDeliveryTasks data) {
        boolean isFound = false;

        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }

            if (data != null) {
                String whereClause = "CO=" + Utils.QuotedStr(data.CO)
                        + "  AND BRANCH=?"
                        + " AND TXTP=" + Utils.QuotedStr(data.TXTP)
                        + " AND DOCNO=" + Utils.QuotedStr(data.DOCNO)
                        + " AND TASKID=" + Utils.QuotedStr(data.TASKID);
                // Binds the single ? in the clause. String.valueOf makes a null Branch the text
                // "null".
                String[] whereArgs = {String.valueOf(data.Branch)};

                try (Cursor cursor = database.query("DOCDeliveryTasks",
                        new String[]{"RECID"}, whereClause, whereArgs, null, null, null)) {

                    isFound = cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkDOCDeliveryTasks failed", e);
        }
        return isFound;
    }

    /**
     * Inserts one task row. DTO is copied from data.DTO rather than stamped with the current time
     * as the import rows are.
     */
    public boolean createDOCDeliveryTasks(DOCDeliveryTasks data) {
        boolean result;

        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }

            if (data != null) {

                ContentValues values = new ContentValues();
                values.put("CO", data.CO);
                values.put("BRANCH", data.Branch);
                values.put("TXTP", data.TXTP);
                values.put("DOCNO", data.DOCNO);
                values.put("APITYPE", data.APITYPE);
                values.put("TASKTYPE", data.TASKTYPE);
                values.put("TASKID", data.TASKID);
                values.put("STATUS", data.STATUS);
                values.put("STATUS_MSG", data.STATUS_MSG);

                values.put("PARAM1", data.PARAM1);
                values.put("PARAM2", data.PARAM2);
                values.put("PARAM3", data.PARAM3);
                values.put("PARAM4", data.PARAM4);
                values.put("PARAM5", data.PARAM5);
                values.put("SHEETNO", data.SHEETNO);
                values.put("TRACKING_LINK", data.TRACKING_LINK);
                values.put("WAYBILLNUMBER", data.WAYBILLNUMBER);
                values.put("DUEDATE", data.DUEDATE);
                values.put("DUETIME", data.DUETIME);

                values.put("PICK_LONGITUDE", data.PICK_LONGITUDE);
                values.put("PICK_LATITUDE", data.PICK_LATITUDE);
                values.put("PICK_ADDRESS", data.PICK_ADDRESS);
                values.put("DELIVERY_LONGITUDE", data.DELIVERY_LONGITUDE);
                values.put("DELIVERY_LATITUDE", data.DELIVERY_LATITUDE);
                values.put("DELIVERY_ADDRESS", data.DELIVERY_ADDRESS);

                // The value is stored boxed as an Integer column value. If Integer.valueOf throws,
                // the catch returns false and nothing is inserted.
                values.put("REVIEW_RATE", Integer.valueOf(data.REVIEW_RATE));
                values.put("REVIEW_COMMENTS", data.REVIEW_COMMENTS);

                values.put("CREATEDATE", data.CREATEDATE);
                values.put("CREATETIME", data.CREATETIME);
                values.put("CREATEUSER", data.CREATEUSER);

                values.put("DTO", data.DTO);

                long newRowId = database.insert("DOCDeliveryTasks", null, values);
                result = newRowId > 0;
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createDOCDeliveryTasks failed", e);
            result = false;
        }
        return result;
    }

    /**
     * Batch form of createDOCDeliveryTasks: one transaction, per-row failures logged and skipped,
     * and the remaining rows committed. A null list throws out of this method after the
     * transaction is ended.
     */
    public void createDOCDeliveryTasks(List<DOCDeliveryTasks> DDList) {
        {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }
            database.beginTransaction();

            try {
                for (DOCDeliveryTasks data : DDList) {
                    try {

                        ContentValues values = new ContentValues();
                        values.put("CO", data.CO);
                        values.put("BRANCH", data.Branch);
                        values.put("TXTP", data.TXTP);
                        values.put("DOCNO", data.DOCNO);
                        values.put("APITYPE", data.APITYPE);
                        values.put("TASKTYPE", data.TASKTYPE);
                        values.put("TASKID", data.TASKID);
                        values.put("STATUS", data.STATUS);
                        values.put("STATUS_MSG", data.STATUS_MSG);

                        values.put("PARAM1", data.PARAM1);
                        values.put("PARAM2", data.PARAM2);
                        values.put("PARAM3", data.PARAM3);
                        values.put("PARAM4", data.PARAM4);
                        values.put("PARAM5", data.PARAM5);
                        values.put("SHEETNO", data.SHEETNO);
                        values.put("TRACKING_LINK", data.TRACKING_LINK);
                        values.put("WAYBILLNUMBER", data.WAYBILLNUMBER);
                        values.put("DUEDATE", data.DUEDATE);
                        values.put("DUETIME", data.DUETIME);

                        values.put("PICK_LONGITUDE", data.PICK_LONGITUDE);
                        values.put("PICK_LATITUDE", data.PICK_LATITUDE);
                        values.put("PICK_ADDRESS", data.PICK_ADDRESS);
                        values.put("DELIVERY_LONGITUDE", data.DELIVERY_LONGITUDE);
                        values.put("DELIVERY_LATITUDE", data.DELIVERY_LATITUDE);
                        values.put("DELIVERY_ADDRESS", data.DELIVERY_ADDRESS);

                        values.put("REVIEW_RATE", Integer.valueOf(data.REVIEW_RATE));
                        values.put("REVIEW_COMMENTS", data.REVIEW_COMMENTS);

                        values.put("CREATEDATE", data.CREATEDATE);
                        values.put("CREATETIME", data.CREATETIME);
                        values.put("CREATEUSER", data.CREATEUSER);

                        // Each row keeps its own DTO from the object, so the rows of one batch can
                        // carry different stamps.
                        values.put("DTO", data.DTO);

                        // Returns -1 without throwing on a constraint failure, so such a row is
                        // silently left out.
                        database.insert("DOCDeliveryTasks", null, values);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        Log.e("documentDB", "createDOCDeliveryTasks failed", e);
                    }
                }
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        }
    }

    /**
     * Upsert: when checkDOCDeliveryTasks finds no row, this delegates to the single-row create.
     */
    public boolean updateDOCDeliveryTasks(DOCDeliveryTasks data) {
        boolean result;
        try {
            if ((database == null) || (!database.isOpen()) || (database.isDbLockedByCurrentThread())) {
                open();
            }

            if (data != null) {

                boolean isDataFound = checkDOCDeliveryTasks(data);
                if (!isDataFound) {
                    return createDOCDeliveryTasks(data);
                }

                ContentValues values = new ContentValues();
                values.put("CO", data.CO);
                values.put("BRANCH", data.Branch);
                values.put("TXTP", data.TXTP);
                values.put("DOCNO", data.DOCNO);
                values.put("APITYPE", data.APITYPE);
                values.put("TASKTYPE", data.TASKTYPE);
                values.put("TASKID", data.TASKID);
                values.put("STATUS", data.STATUS);
                values.put("STATUS_MSG", data.STATUS_MSG);

                values.put("PARAM1", data.PARAM1);
                values.put("PARAM2", data.PARAM2);
                values.put("PARAM3", data.PARAM3);
                values.put("PARAM4", data.PARAM4);
                values.put("PARAM5", data.PARAM5);
                values.put("SHEETNO", data.SHEETNO);
                values.put("TRACKING_LINK", data.TRACKING_LINK);
                values.put("WAYBILLNUMBER", data.WAYBILLNUMBER);
                values.put("DUEDATE", data.DUEDATE);
                values.put("DUETIME", data.DUETIME);

                values.put("PICK_LONGITUDE", data.PICK_LONGITUDE);
                values.put("PICK_LATITUDE", data.PICK_LATITUDE);
                values.put("PICK_ADDRESS", data.PICK_ADDRESS);
                values.put("DELIVERY_LONGITUDE", data.DELIVERY_LONGITUDE);
                values.put("DELIVERY_LATITUDE", data.DELIVERY_LATITUDE);
                values.put("DELIVERY_ADDRESS", data.DELIVERY_ADDRESS);

                values.put("REVIEW_RATE", Integer.valueOf(data.REVIEW_RATE));
                values.put("REVIEW_COMMENTS", data.REVIEW_COMMENTS);

                values.put("CREATEDATE", data.CREATEDATE);
                values.put("CREATETIME", data.CREATETIME);
                values.put("CREATEUSER", data.CREATEUSER);

                values.put("DTO", data.DTO);

                // Uses the same five key columns as checkDOCDeliveryTasks, so the update covers
                // the rows the check found. Here BRANCH is quoted inline instead of bound.
                String whereClause = "CO=" + Utils.QuotedStr(data.CO)
                        + " AND BRANCH=" + Utils.QuotedStr(data.Branch)
                        + " AND TXTP=" + Utils.QuotedStr(data.TXTP)
                        + " AND DOCNO=" + Utils.QuotedStr(data.DOCNO)
                        + " AND TASKID=" + Utils.QuotedStr(data.TASKID);

                long Resp = database.update("DOCDeliveryTasks", values, whereClause, null);
                // True when at least one row changed. Every row sharing the key is overwritten
                // with the same values.
                result = Resp > 0;
            } else {
                result = false;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateDOCDeliveryTasks failed", e);
            result = false;
        }
        return result;
    }
}
