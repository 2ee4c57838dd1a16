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
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDPrice;

/**
 * Data access for the GRV cost, price and log tables. Public methods catch every exception, log it
 * under the "documentDB" tag and return an empty list or false instead of throwing.
 */
public class documentDB {
    private SQLiteDatabase database;

    /**
     * Maps the current cursor row to an STKGRVDAvgCosts. If reading a column throws, the error is
     * logged and the object is returned with the fields read so far; the remaining fields keep
     * their defaults.
     */
    private STKGRVDAvgCosts cursorToSTKGRVDAvgCosts(Cursor cursor) {

        STKGRVDAvgCosts returnValue = new STKGRVDAvgCosts();

        try {

            returnValue.recID       = Utils.getCursorINT(cursor, "RECID");
            returnValue.CO          = Utils.getCursorString(cursor, "CO");
            returnValue.Branch      = Utils.getCursorString(cursor, "BRANCH");
            returnValue.TXTP        = Utils.getCursorString(cursor, "TXTP");
            returnValue.GRVNO       = Utils.getCursorString(cursor, "GRVNO");
            returnValue.ACCOUNT     = Utils.getCursorString(cursor, "ACCOUNT");
            returnValue.SubAccount  = Utils.getCursorString(cursor, "SubAccount");
            returnValue.StockCode   = Utils.getCursorString(cursor, "StockCode");
            returnValue.LinkCode    = Utils.getCursorString(cursor, "LinkCode");
            returnValue.Description1= Utils.getCursorString(cursor, "Description1");
            returnValue.Units       = Utils.getCursorINT(cursor, "Units");
            // CostDecimal is read as an int, unlike the monetary columns, which are read as
            // doubles.
            returnValue.CostDecimal = Utils.getCursorINT(cursor, "CostDecimal");
            returnValue.Onhand      = Utils.getCursorDouble(cursor, "Onhand");
            returnValue.LastCostExcl= Utils.getCursorDouble(cursor, "LastCostExcl");
            returnValue.LastCostIncl= Utils.getCursorDouble(cursor, "LastCostIncl");
            returnValue.AvgCostExcl = Utils.getCursorDouble(cursor, "AvgCostExcl");
            returnValue.AvgCostIncl = Utils.getCursorDouble(cursor, "AvgCostIncl");
            returnValue.BuyCostExcl = Utils.getCursorDouble(cursor, "BuyCostExcl");
            returnValue.BuyCostIncl = Utils.getCursorDouble(cursor, "BuyCostIncl");
            returnValue.RebateAvgExcl=Utils.getCursorDouble(cursor, "RebateAvgExcl");
            returnValue.RebateLastExcl=Utils.getCursorDouble(cursor, "RebateLastExcl");
            returnValue.RecvQty     = Utils.getCursorDouble(cursor, "RecvQty");
            returnValue.RecvFreeQty = Utils.getCursorDouble(cursor, "RecvFreeQty");
            returnValue.RecvUnitQty = Utils.getCursorDouble(cursor, "RecvUnitQty");
            returnValue.RecvUnitFreeQty=Utils.getCursorDouble(cursor, "RecvUnitFreeQty");
            returnValue.RecvCostExcl= Utils.getCursorDouble(cursor, "RecvCostExcl");
            returnValue.RecvRebAmnt = Utils.getCursorDouble(cursor, "RecvRebAmnt");
            returnValue.RecvUnitCostEx=Utils.getCursorDouble(cursor, "RecvUnitCostEx");
            returnValue.RecvUnitRebAmnt=Utils.getCursorDouble(cursor, "RecvUnitRebAmnt");
            returnValue.RecvTotalExcl=Utils.getCursorDouble(cursor, "RecvTotalExcl");
            returnValue.CurrStkValue = Utils.getCursorDouble(cursor, "CurrStkValue");
            returnValue.CurrRebValue = Utils.getCursorDouble(cursor, "CurrRebValue");
            returnValue.NewOnhand    = Utils.getCursorDouble(cursor, "NewOnhand");
            returnValue.NewValue     = Utils.getCursorDouble(cursor, "NewValue");
            returnValue.NewRebValue  = Utils.getCursorDouble(cursor, "NewRebValue");
            returnValue.NewUnitAvgCost=Utils.getCursorDouble(cursor, "NewUnitAvgCost");
            returnValue.NewUnitRebAmnt=Utils.getCursorDouble(cursor, "NewUnitRebAmnt");
            returnValue.CostedRebate = Utils.getCursorDouble(cursor, "CostedRebate");
            returnValue.AvgCostAdjValue=Utils.getCursorDouble(cursor, "AvgCostAdjValue");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGRVDAvgCosts failed", e);
        }

        return returnValue;
    }
    /**
     * Returns all cost rows for one document (CO, Branch, TXTP, GRVNO) in ascending RECID order.
     * The result is never null; errors yield the rows read so far or an empty list.
     */
    public List<STKGRVDAvgCosts> getSTKGRVDAvgCosts(String CO, String Branch, String TXTP, String GRVNO) {
        List<STKGRVDAvgCosts> returnValue = new ArrayList<>();

        try {

            // The connection is reopened when it is missing or closed, and also when the current
            // thread already holds the database lock. Every public method here repeats this check
            // before touching the database.
            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }

            String whereString = "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ";
            // String.valueOf turns a null argument into the text "null", so a null key matches
            // rows whose column holds that literal text, never SQL NULL rows.
            String[] whereArgs = new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(GRVNO)};
            String orderString = " RECID ASC";

            // try-with-resources closes the cursor even if mapping a row throws partway through
            // the loop.
            try (Cursor cursor = database.query("STKGRVDAvgCosts", null, whereString, whereArgs, null, null, orderString)) {
                // On an empty result moveToFirst leaves the cursor after the last row. The loop
                // then never runs and an empty list is returned.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    STKGRVDAvgCosts thisRecord = cursorToSTKGRVDAvgCosts(cursor);
                    returnValue.add(thisRecord);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVDAvgCosts failed", e);
        }

        return returnValue;
    }
    /**
     * Inserts or updates one cost row. It returns false for a null record, a failed write or any
     * exception.
     */
    public boolean updateSTKGRVDAvgCosts(STKGRVDAvgCosts record) {
        boolean returnValue = false;

        try {

            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }

            long res;

            if (record != null) {

                // Insert the record if it does not exist yet, otherwise update it
                if (!checkSTKGRVDAvgCosts(record)) {
                    returnValue = createSTKGRVDAvgCosts(record);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", record.CO);
                    values.put("BRANCH", record.Branch);
                    values.put("TXTP", record.TXTP);
                    values.put("GRVNO", record.GRVNO);
                    values.put("ACCOUNT", record.ACCOUNT);
                    values.put("SubAccount", record.SubAccount);
                    values.put("StockCode", record.StockCode);
                    values.put("LinkCode", record.LinkCode);
                    values.put("Description1", record.Description1);
                    values.put("Units", record.Units);

                    values.put("CostDecimal", record.CostDecimal);
                    values.put("Onhand", record.Onhand);
                    values.put("LastCostExcl", record.LastCostExcl);
                    values.put("LastCostIncl", record.LastCostIncl);
                    values.put("AvgCostExcl", record.AvgCostExcl);
                    values.put("AvgCostIncl", record.AvgCostIncl);
                    values.put("BuyCostExcl", record.BuyCostExcl);
                    values.put("BuyCostIncl", record.BuyCostIncl);

                    values.put("RebateAvgExcl", record.RebateAvgExcl);
                    values.put("RebateLastExcl", record.RebateLastExcl);

                    values.put("RecvQty", record.RecvQty);
                    values.put("RecvFreeQty", record.RecvFreeQty);
                    values.put("RecvUnitQty", record.RecvUnitQty);
                    values.put("RecvUnitFreeQty", record.RecvUnitFreeQty);

                    values.put("RecvCostExcl", record.RecvCostExcl);
                    values.put("RecvRebAmnt", record.RecvRebAmnt);

                    values.put("RecvUnitCostEx", record.RecvUnitCostEx);
                    values.put("RecvUnitRebAmnt", record.RecvUnitRebAmnt);

                    values.put("RecvTotalExcl", record.RecvTotalExcl);

                    values.put("CurrStkValue", record.CurrStkValue);
                    values.put("CurrRebValue", record.CurrRebValue);

                    values.put("NewOnhand", record.NewOnhand);
                    values.put("NewValue", record.NewValue);
                    values.put("NewRebValue", record.NewRebValue);
                    values.put("NewUnitAvgCost", record.NewUnitAvgCost);
                    values.put("NewUnitRebAmnt", record.NewUnitRebAmnt);

                    values.put("CostedRebate", record.CostedRebate);
                    values.put("AvgCostAdjValue", record.AvgCostAdjValue);

                    // DTO is stamped with the current time on every write. The mappers never read
                    // it back.
                    values.put("DTO", GENESIS.DTO.format(new Date()));

                    // The update is keyed on CO, BRANCH, TXTP, GRVNO, StockCode and LinkCode.
                    // Every row sharing that key receives the same values, and RECID is not
                    // written, so existing ids are kept.
                    res = database.update("STKGRVDAvgCosts", values, "CO=" + Utils.QuotedStr(record.CO) + " AND BRANCH=" + Utils.QuotedStr(record.Branch) +
                            " AND TXTP=" + Utils.QuotedStr(record.TXTP) + " AND GRVNO=" + Utils.QuotedStr(record.GRVNO) +
                            " AND StockCode=" + Utils.QuotedStr(record.StockCode) + " AND LinkCode=" + Utils.QuotedStr(record.LinkCode), null);

                    // This is true when at least one row changed. It is false when nothing matched
                    // the key, for example if the row was removed after the check.
                    returnValue = (res > 0);
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKGRVDAvgCosts failed", e);
        }

        return returnValue;
    }

    public void deleteSTKGRVDPrice(int recID) {
        try {
            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }

            // The id is inlined as a quoted literal. Nothing is returned, so a delete that matches
            // no row looks the same to callers as one that succeeded.
            this.database.delete("STKGRVDPrice", "RECID='" + recID + "'", null);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVDPrice failed", e);
        }
    }
    /**
     * Returns true when a price row with the same seven-column key exists. A null record or a
     * query error gives false.
     */
    public boolean checkSTKGRVDPrice(STKGRVDPrice record) {

        boolean returnValue = false;

        try {
            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }
            if (record != null) {

                // Only RECID is fetched, because the check needs only to know whether a row
                // exists. Key values are inlined through Utils.QuotedStr instead of bound
                // arguments, so whereArgs is null.
                try (Cursor cursor = database.query("STKGRVDPrice", new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(record.CO) + " AND BRANCH=" + Utils.QuotedStr(record.Branch) +
                                " AND TXTP=" + Utils.QuotedStr(record.TXTP) + " AND GRVNO=" + Utils.QuotedStr(record.GRVNO) +
                                " AND StockCode=" + Utils.QuotedStr(record.StockCode) + " AND LinkCode=" + Utils.QuotedStr(record.LinkCode)+
                                " AND PriceCode=" + Utils.QuotedStr(record.PriceCode), null, null, null, null)) {

                    // moveToFirst is false on an empty result, so a missing row and a failed query
                    // both come back as false.
                    returnValue = cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVDPrice failed", e);
        }

        return returnValue;
    }
    /**
     * Inserts a new price row without checking for duplicates. Call updateSTKGRVDPrice to insert
     * or update by key.
     */
    public boolean createSTKGRVDPrice(STKGRVDPrice record) {

        boolean returnValue = false;

        try {
            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }

            if (record != null) {

                ContentValues values = new ContentValues();
                values.put("CO", record.CO);
                values.put("BRANCH", record.Branch);
                values.put("TXTP", record.TXTP);
                values.put("GRVNO", record.GRVNO);
                values.put("ACCOUNT", record.ACCOUNT);

                values.put("PriceCode", record.PriceCode);
                values.put("StockCode", record.StockCode);
                values.put("LinkCode", record.LinkCode);
                values.put("Description", record.Description);

                values.put("LineNo", record.LineNo);

                values.put("FreeItem", record.FreeItem);
                values.put("UpdateVariants", record.UpdateVariants);
                values.put("Excl", record.Excl);
                values.put("Incl", record.Incl);
                values.put("GP", record.GP);
                values.put("MUP", record.MUP);
                values.put("OldExcl", record.OldExcl);
                values.put("OldIncl", record.OldIncl);
                values.put("OldMUP", record.OldMUP);
                values.put("OldGP", record.OldGP);

                values.put("DTO", GENESIS.DTO.format(new Date()));

                long insertId = database.insert("STKGRVDPrice", null, values);

                // SQLiteDatabase.insert returns -1 on failure and the new row id on success, so
                // any positive id means the row was stored.
                returnValue = (insertId > 0);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVDPrice failed", e);
        }

        return returnValue;
    }
    /**
     * Inserts or updates one price row, keyed on the document columns plus StockCode, LinkCode and
     * PriceCode.
     */
    public boolean updateSTKGRVDPrice(STKGRVDPrice record) {
        boolean returnValue = false;

        try {

            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }

            long res;

            if (record != null) {

                // Insert the record if it does not exist yet, otherwise update it
                if (!checkSTKGRVDPrice(record)) {
                    returnValue = createSTKGRVDPrice(record);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", record.CO);
                    values.put("BRANCH", record.Branch);
                    values.put("TXTP", record.TXTP);
                    values.put("GRVNO", record.GRVNO);
                    values.put("ACCOUNT", record.ACCOUNT);
                    values.put("PriceCode", record.PriceCode);
                    values.put("StockCode", record.StockCode);
                    values.put("LinkCode", record.LinkCode);
                    values.put("Description", record.Description);
                    values.put("LineNo", record.LineNo);
                    values.put("FreeItem", record.FreeItem);
                    values.put("UpdateVariants", record.UpdateVariants);
                    values.put("Excl", record.Excl);
                    values.put("Incl", record.Incl);
                    values.put("GP", record.GP);
                    values.put("MUP", record.MUP);
                    values.put("OldExcl", record.OldExcl);
                    values.put("OldIncl", record.OldIncl);
                    values.put("OldMUP", record.OldMUP);
                    values.put("OldGP", record.OldGP);

                    values.put("DTO", GENESIS.DTO.format(new Date()));

                    // This WHERE clause uses the same seven key columns as checkSTKGRVDPrice. If
                    // they drift apart, the check can find a row that this update never touches,
                    // and the method then returns false.
                    res = database.update("STKGRVDPrice", values, "CO=" + Utils.QuotedStr(record.CO) + " AND BRANCH=" + Utils.QuotedStr(record.Branch) +
                            " AND TXTP=" + Utils.QuotedStr(record.TXTP) + " AND GRVNO=" + Utils.QuotedStr(record.GRVNO) +
                            " AND StockCode=" + Utils.QuotedStr(record.StockCode) + " AND LinkCode=" + Utils.QuotedStr(record.LinkCode) +
                            " AND PriceCode=" + Utils.QuotedStr(record.PriceCode), null);

                    returnValue = (res > 0);
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKGRVDPrice failed", e);
        }

        return returnValue;
    }

    /**
     * Same pattern as the cost mapper: a failure partway through yields a partly filled
     * STKGRVDPrice instead of null.
     */
    private STKGRVDPrice cursorToSTKGRVDPrice(Cursor cursor) {

        STKGRVDPrice returnValue = new STKGRVDPrice();

        try {

            returnValue.recID       = Utils.getCursorINT(cursor, "RECID");
            returnValue.CO          = Utils.getCursorString(cursor, "CO");
            returnValue.Branch      = Utils.getCursorString(cursor, "BRANCH");
            returnValue.TXTP        = Utils.getCursorString(cursor, "TXTP");
            returnValue.GRVNO       = Utils.getCursorString(cursor, "GRVNO");
            returnValue.ACCOUNT     = Utils.getCursorString(cursor, "ACCOUNT");

            returnValue.PriceCode   = Utils.getCursorString(cursor, "PriceCode");
            returnValue.StockCode   = Utils.getCursorString(cursor, "StockCode");
            returnValue.LinkCode    = Utils.getCursorString(cursor, "LinkCode");
            returnValue.Description = Utils.getCursorString(cursor, "Description");
            returnValue.LineNo      = Utils.getCursorINT(cursor, "LineNo");
            // FreeItem and UpdateVariants are stored and read as strings, not as numbers or
            // booleans.
            returnValue.FreeItem    = Utils.getCursorString(cursor, "FreeItem");
            returnValue.UpdateVariants=Utils.getCursorString(cursor, "UpdateVariants");

            returnValue.Excl        = Utils.getCursorDouble(cursor, "Excl");
            returnValue.Incl        = Utils.getCursorDouble(cursor, "Incl");
            returnValue.GP          = Utils.getCursorDouble(cursor, "GP");
            returnValue.MUP         = Utils.getCursorDouble(cursor, "MUP");
            returnValue.OldExcl     = Utils.getCursorDouble(cursor, "OldExcl");
            returnValue.OldIncl     = Utils.getCursorDouble(cursor, "OldIncl");
            returnValue.OldMUP      = Utils.getCursorDouble(cursor, "OldMUP");
            returnValue.OldGP       = Utils.getCursorDouble(cursor, "OldGP");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGRVDPrice failed", e);
        }

        return returnValue;
    }
    /**
     * Returns all price rows for one document in RECID order, or an empty list on no match or
     * error.
     */
    public List<STKGRVDPrice> getSTKGRVDPrices(String CO, String Branch, String TXTP, String GRVNO) {
        List<STKGRVDPrice> returnValue = new ArrayList<>();

        try {

            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }
            String whereString = "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ";
            String[] whereArgs = new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(GRVNO)};
            String orderString = " RECID ASC";

            try (Cursor cursor = database.query("STKGRVDPrice", null, whereString, whereArgs, null, null, orderString)) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    STKGRVDPrice thisRecord = cursorToSTKGRVDPrice(cursor);
                    returnValue.add(thisRecord);
                    cursor.moveToNext();

                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVDPrices failed", e);
        }

        return returnValue;
    }
    public void deleteSTKGLOG(int recID) {
        try {
            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }

            // Deletes by RECID only. A failure is logged and not reported to the caller.
            this.database.delete("STKGLOG", "RECID='" + recID + "'", null);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGLOG failed", e);
        }
    }
    /**
     * Returns true when any log row exists for the document.
     */
    public boolean checkSTKGLOG(STKGLOG record) {

        boolean returnValue = false;

        try {
            if (database == null  || ((!database.isOpen() || database.isDbLockedByCurrentThread()))) {
                open();
            }
            if (record != null) {


                // The STKGLOG key is only CO, BRANCH, TXTP and GRVNO, with no stock or price
                // columns. Any log row for the document counts as a match.
                try (Cursor cursor = database.query("STKGLOG", new String[]{"RECID"}, "CO=" + Utils.QuotedStr(record.CO) + " AND BRANCH=" + Utils.QuotedStr(record.Branch) + " AND TXTP=" + Utils.QuotedStr(record.TXTP) + " AND GRVNO=" + Utils.QuotedStr(record.GRVNO), null, null, null, null)) {

                    returnValue = cursor.moveToFirst();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGLOG failed", e);
        }

        return returnValue;
    }

}
