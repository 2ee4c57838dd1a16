package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDDISC;

public class documentDB {

    private SQLiteDatabase database;

    public boolean updateSTKGRVDDISC(STKGRVDDISC stkgrvddisc) {
        try {
            // The handle is reopened when it is null, closed, or locked by the calling thread.
            // This runs before the null check, so a null record still opens the database.
            if (this.database == null || !this.database.isOpen()
                    || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            if (stkgrvddisc == null) {
                return false;
            }
            // A record with no matching row is inserted instead of updated, so this method works
            // as an upsert and returns the insert's result in that case.
            if (!checkSTKGRVDDISC(stkgrvddisc)) {
                return createSTKGRVDDISC(stkgrvddisc);
            }
            ContentValues values = new ContentValues();
            values.put("CO", stkgrvddisc.CO);
            values.put("BRANCH", stkgrvddisc.Branch);
            values.put("TXTP", stkgrvddisc.TXTP);
            values.put("GRVNO", stkgrvddisc.GRVNO);
            values.put("ACCOUNT", stkgrvddisc.Account);
            values.put("STOCKCODE", stkgrvddisc.STOCKCODE);
            values.put("LINKCODE", stkgrvddisc.LINKCODE);
            values.put("LINENO", stkgrvddisc.LINENO);
            values.put("SEQNO", stkgrvddisc.SEQNO);
            values.put("DESCRIPTION", stkgrvddisc.DESCRIPTION);
            values.put("DISCMETHOD", stkgrvddisc.DISCMETHOD);
            values.put("DISCTYPE", stkgrvddisc.DISCTYPE);
            values.put("DISCVALUE", stkgrvddisc.DISCVALUE);
            values.put("DISCOUNT", stkgrvddisc.DISCOUNT);
            values.put("RECVPRICE", stkgrvddisc.RECVPRICE);
            values.put("COSTED", stkgrvddisc.COSTED);
            values.put("GLACNO", stkgrvddisc.GLACNO);
            values.put("Code", stkgrvddisc.Code);
            values.put("DiscountVAT", stkgrvddisc.DiscountVAT);
            values.put("DiscountIncl", stkgrvddisc.DiscountIncl);
            values.put("GLAccNo", stkgrvddisc.GLAccNo);
            values.put("GLSubAccNo", stkgrvddisc.GLSubAccNo);
            values.put("DiscountExcl", stkgrvddisc.DiscountExcl);
            values.put("CCYCode", stkgrvddisc.CCYCode);
            values.put("CCYRateDate", stkgrvddisc.CCYRateDate);
            values.put("CCYRate", stkgrvddisc.CCYRate);
            values.put("CCYTotal", stkgrvddisc.CCYTotal);
            // DTO is stamped with the current time on every write, whatever the caller holds.
            values.put("DTO", GENESIS.DTO.format(new Date()));
            // The row is matched on nine columns (CO, BRANCH, TXTP, GRVNO, STOCKCODE, LINKCODE,
            // LINENO, SEQNO, Code). It returns true only if at least one row changed. ACCOUNT is
            // written but is not part of the match.
            return (this.database.update("STKGRVDDISC", values, "CO="
                    + Utils.QuotedStr(stkgrvddisc.CO) + " AND BRANCH=" + Utils.QuotedStr(stkgrvddisc.Branch)
                    + " AND TXTP=" + Utils.QuotedStr(stkgrvddisc.TXTP) + " AND GRVNO="
                    + Utils.QuotedStr(stkgrvddisc.GRVNO) + " AND STOCKCODE="
                    + Utils.QuotedStr(stkgrvddisc.STOCKCODE) + " AND LINKCODE="
                    + Utils.QuotedStr(stkgrvddisc.LINKCODE) + " AND LINENO="
                    + Utils.QuotedStr(stkgrvddisc.LINENO) + " AND SEQNO="
                    + Utils.QuotedStr(stkgrvddisc.SEQNO) + " AND Code="
                    + Utils.QuotedStr(stkgrvddisc.Code), null) > 0);
        } catch (Exception e) {
            e.fillInStackTrace();
            // Any failure is logged and reported as false, the same result as a row that was not
            // found.
            Log.e("documentDB", "updateSTKGRVDDISC failed", e);
            return false;
        }
    }

    /**
     * Matches on RECID alone and never inserts. An unknown RECID changes nothing and returns
     * false. Every column, including the key columns used by updateSTKGRVDDISC, is overwritten
     * from the object.
     */
    public boolean updateSTKGRVDDISC_ID(STKGRVDDISC stkgrvddisc) {
        try {
            if (this.database == null || !this.database.isOpen()
                    || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            if (stkgrvddisc == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("CO", stkgrvddisc.CO);
            values.put("BRANCH", stkgrvddisc.Branch);
            values.put("TXTP", stkgrvddisc.TXTP);
            values.put("GRVNO", stkgrvddisc.GRVNO);
            values.put("ACCOUNT", stkgrvddisc.Account);
            values.put("STOCKCODE", stkgrvddisc.STOCKCODE);
            values.put("LINKCODE", stkgrvddisc.LINKCODE);
            values.put("LINENO", stkgrvddisc.LINENO);
            values.put("SEQNO", stkgrvddisc.SEQNO);
            values.put("DESCRIPTION", stkgrvddisc.DESCRIPTION);
            values.put("DISCMETHOD", stkgrvddisc.DISCMETHOD);
            values.put("DISCTYPE", stkgrvddisc.DISCTYPE);
            values.put("DISCVALUE", stkgrvddisc.DISCVALUE);
            values.put("DISCOUNT", stkgrvddisc.DISCOUNT);
            values.put("RECVPRICE", stkgrvddisc.RECVPRICE);
            values.put("COSTED", stkgrvddisc.COSTED);
            values.put("GLACNO", stkgrvddisc.GLACNO);
            values.put("Code", stkgrvddisc.Code);
            values.put("DiscountVAT", stkgrvddisc.DiscountVAT);
            values.put("DiscountIncl", stkgrvddisc.DiscountIncl);
            values.put("GLAccNo", stkgrvddisc.GLAccNo);
            values.put("GLSubAccNo", stkgrvddisc.GLSubAccNo);
            values.put("DiscountExcl", stkgrvddisc.DiscountExcl);
            values.put("CCYCode", stkgrvddisc.CCYCode);
            values.put("CCYRateDate", stkgrvddisc.CCYRateDate);
            values.put("CCYRate", stkgrvddisc.CCYRate);
            values.put("CCYTotal", stkgrvddisc.CCYTotal);
            values.put("DTO", GENESIS.DTO.format(new Date()));
            // RECID is not in the values, so the row keeps its id.
            return (this.database.update("STKGRVDDISC", values, "RECID="
                    + Utils.QuotedStr(stkgrvddisc.recID), null) > 0);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateSTKGRVDDISC_ID failed", e);
            return false;
        }
    }

    /**
     * Maps the current cursor row onto a new object and never returns null. If a read throws, the
     * fields read before it are set and the rest keep the defaults of a new STKGRVDDISC.
     */
    private STKGRVDDISC cursorToSTKGRVDDISC(Cursor cursor) {
        STKGRVDDISC stkgrvddisc = new STKGRVDDISC();
        try {
            stkgrvddisc.recID = Utils.getCursorINT(cursor, "RECID");
            stkgrvddisc.CO = Utils.getCursorString(cursor, "CO");
            stkgrvddisc.Branch = Utils.getCursorString(cursor, "BRANCH");
            stkgrvddisc.TXTP = Utils.getCursorString(cursor, "TXTP");
            stkgrvddisc.GRVNO = Utils.getCursorString(cursor, "GRVNO");
            stkgrvddisc.Account = Utils.getCursorString(cursor, "ACCOUNT");
            stkgrvddisc.STOCKCODE = Utils.getCursorString(cursor, "STOCKCODE");
            stkgrvddisc.LINKCODE = Utils.getCursorString(cursor, "LINKCODE");
            stkgrvddisc.LINENO = Utils.getCursorINT(cursor, "LINENO");
            stkgrvddisc.SEQNO = Utils.getCursorINT(cursor, "SEQNO");
            stkgrvddisc.DESCRIPTION = Utils.getCursorString(cursor, "DESCRIPTION");
            stkgrvddisc.DISCMETHOD = Utils.getCursorString(cursor, "DISCMETHOD");
            stkgrvddisc.DISCTYPE = Utils.getCursorString(cursor, "DISCTYPE");
            stkgrvddisc.DISCVALUE = Utils.getCursorDouble(cursor, "DISCVALUE");
            stkgrvddisc.DISCOUNT = Utils.getCursorDouble(cursor, "DISCOUNT");
            stkgrvddisc.RECVPRICE = Utils.getCursorDouble(cursor, "RECVPRICE");
            stkgrvddisc.COSTED = Utils.getCursorString(cursor, "COSTED");
            stkgrvddisc.GLACNO = Utils.getCursorString(cursor, "GLACNO");
            stkgrvddisc.Code = Utils.getCursorString(cursor, "Code");
            stkgrvddisc.DiscountVAT = Utils.getCursorDouble(cursor, "DiscountVAT");
            stkgrvddisc.DiscountIncl = Utils.getCursorDouble(cursor, "DiscountIncl");
            stkgrvddisc.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
            stkgrvddisc.GLSubAccNo = Utils.getCursorINT(cursor, "GLSubAccNo");
            stkgrvddisc.DiscountExcl = Utils.getCursorDouble(cursor, "DiscountExcl");
            stkgrvddisc.CCYCode = Utils.getCursorString(cursor, "CCYCode");
            stkgrvddisc.CCYRateDate = Utils.getCursorString(cursor, "CCYRateDate");
            stkgrvddisc.CCYRate = Utils.getCursorDouble(cursor, "CCYRate");
            stkgrvddisc.CCYTotal = Utils.getCursorDouble(cursor, "CCYTotal");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGRVDDISC failed", e);
        }
        return stkgrvddisc;
    }

    /**
     * Returns all discount rows of one GRV, ordered by RECID ascending. The list is empty, not
     * null, when nothing matches or the query fails. A null argument is passed as the text "null"
     * and only matches rows holding that text.
     */
    public List<STKGRVDDISC> getSTKGRVDDISC(String CO, String branch,
                                            String txtp, String grvNO) {
        List<STKGRVDDISC> listComments = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen()
                    || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            Cursor cursorComponent = null;
            try {
                cursorComponent = this.database.query("STKGRVDDISC", null,
                        "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? ",
                        new String[]{String.valueOf(CO), String.valueOf(branch), String.valueOf(txtp),
                                String.valueOf(grvNO)}, null,
                        null, " RECID ASC");
                // On an empty cursor isAfterLast is already true after moveToFirst, so the loop
                // body never runs.
                cursorComponent.moveToFirst();
                while (!cursorComponent.isAfterLast()) {
                    STKGRVDDISC stkgrvddisc = cursorToSTKGRVDDISC(cursorComponent);
                    listComments.add(stkgrvddisc);
                    cursorComponent.moveToNext();
                }
            } finally {
                if (cursorComponent != null) {
                    cursorComponent.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVDDISC failed", e);
        }

        return listComments;
    }

    /**
     * Same as the four-key query, narrowed to one stock line by STOCKCODE and LINKCODE. A row
     * where only LINENO, SEQNO or Code differs is still returned.
     */
    public List<STKGRVDDISC> getSTKGRVDDISC(String CO, String branch,
                                            String txtp, String grvNO, String stockCode, String linkCode) {
        List<STKGRVDDISC> listComments = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen()
                    || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            Cursor cursorComponent = null;
            try {
                cursorComponent = this.database.query("STKGRVDDISC", null,
                        "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? AND STOCKCODE=? AND LINKCODE=? ",
                        new String[]{String.valueOf(CO), String.valueOf(branch), String.valueOf(txtp),
                                String.valueOf(grvNO), String.valueOf(stockCode), String.valueOf(linkCode)},
                        null, null, " RECID ASC");
                cursorComponent.moveToFirst();
                while (!cursorComponent.isAfterLast()) {
                    STKGRVDDISC stkgrvddisc = cursorToSTKGRVDDISC(cursorComponent);
                    listComments.add(stkgrvddisc);
                    cursorComponent.moveToNext();
                }

            } finally {
                if (cursorComponent != null) {
                    cursorComponent.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVDDISC failed", e);
        }

        return listComments;
    }

    /**
     * Sums the line discounts of one GRV line. Keys 0-2 hold the not costed discount, incl and VAT,
     * keys 3-5 the costed ones and keys 6-8 the totals.
     */
    public SparseArray<Double> sagrv_Sum_LineDiscounts(String CO, String branch,
                                                       String txtp, String grvNO, String stockCode,
                                                       String linkCode) {

        // Each total equals its costed sum plus its not costed sum. Example: DISCOUNT 10 with
        // COSTED "y" and DISCOUNT 5 with COSTED "N" give key 3 = 10, key 0 = 5 and key 6 = 15.
        double COSTEDDiscount = 0, costedDiscountIncl = 0, costedDiscountVAT = 0;
        double NOTCOSTEDDiscount = 0, NOTCOSTEDDiscountIncl = 0, NOTCOSTEDDiscountVAT = 0;
        double TOTALDiscount = 0, TOTALDiscountIncl = 0, TOTALDiscountVAT = 0;
        SparseArray<Double> avgDiscounts = new SparseArray<>();
        try {
            if (this.database == null || !this.database.isOpen()
                    || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            STKGRVDDISC stkgrvddisc;
            Cursor cursorComponent = null;
            try {
                cursorComponent = this.database.query("STKGRVDDISC", null,
                        "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? AND STOCKCODE=? AND LINKCODE=? ",
                        new String[]{String.valueOf(CO), String.valueOf(branch), String.valueOf(txtp),
                                String.valueOf(grvNO), String.valueOf(stockCode), String.valueOf(linkCode)},
                        null, null, " RECID ASC");
                cursorComponent.moveToFirst();
                while (!cursorComponent.isAfterLast()) {
                    stkgrvddisc = cursorToSTKGRVDDISC(cursorComponent);
                    TOTALDiscount += stkgrvddisc.DISCOUNT;
                    TOTALDiscountIncl += stkgrvddisc.DiscountIncl;
                    TOTALDiscountVAT += stkgrvddisc.DiscountVAT;
                    // Only "Y", in either case, counts as costed. Any other value, including an
                    // empty string, goes to the not costed sums. A null COSTED throws, which ends
                    // the whole sum.
                    if (stkgrvddisc.COSTED.equalsIgnoreCase("Y")) {
                        COSTEDDiscount += stkgrvddisc.DISCOUNT;
                        costedDiscountIncl += stkgrvddisc.DiscountIncl;
                        costedDiscountVAT += stkgrvddisc.DiscountVAT;
                    } else {
                        NOTCOSTEDDiscount += stkgrvddisc.DISCOUNT;
                        NOTCOSTEDDiscountIncl += stkgrvddisc.DiscountIncl;
                        NOTCOSTEDDiscountVAT += stkgrvddisc.DiscountVAT;
                    }
                    cursorComponent.moveToNext();
                }
            } finally {
                if (cursorComponent != null) {
                    cursorComponent.close();
                }
            }
            // The keys are filled only after the whole cursor has been read. With no rows all nine
            // keys hold 0.0, but after a failure the array is empty and get returns null for every
            // key.
            avgDiscounts.put(0, NOTCOSTEDDiscount);
            avgDiscounts.put(1, NOTCOSTEDDiscountIncl);
            avgDiscounts.put(2, NOTCOSTEDDiscountVAT);
            avgDiscounts.put(3, COSTEDDiscount);
            avgDiscounts.put(4, costedDiscountIncl);
            avgDiscounts.put(5, costedDiscountVAT);
            avgDiscounts.put(6, TOTALDiscount);
            avgDiscounts.put(7, TOTALDiscountIncl);
            avgDiscounts.put(8, TOTALDiscountVAT);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "sagrv_Sum_LineDiscounts failed", e);
        }
        return avgDiscounts;
    }

    public void deleteSTKGRVDAvgCosts(int recID) {
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            // A RECID that matches no row deletes nothing and raises no error. The number of
            // deleted rows is not returned.
            this.database.delete("STKGRVDAvgCosts", "RECID='" + recID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVDAvgCosts failed", e);
        }
    }

    /**
     * Checks for a row with the same CO, BRANCH, TXTP, GRVNO, StockCode and LinkCode. It returns
     * false for a null argument and on failure, so a failed query looks like a missing row.
     */
    public boolean checkSTKGRVDAvgCosts(STKGRVDAvgCosts stkgrvdAvgCosts) {
        boolean exists = false;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            if (stkgrvdAvgCosts == null) {
                return false;
            }
            Cursor cursorComponent = null;
            try {
                cursorComponent = database.query("STKGRVDAvgCosts", new String[]
                                {"RECID"}, "CO=" + Utils.QuotedStr(stkgrvdAvgCosts.CO) + " AND BRANCH="
                                + Utils.QuotedStr(stkgrvdAvgCosts.Branch) + " AND TXTP=" + Utils.QuotedStr(stkgrvdAvgCosts.TXTP)
                                + " AND GRVNO=" + Utils.QuotedStr(stkgrvdAvgCosts.GRVNO) + " AND StockCode="
                                + Utils.QuotedStr(stkgrvdAvgCosts.StockCode) + " AND LinkCode="
                                + Utils.QuotedStr(stkgrvdAvgCosts.LinkCode),
                        null, null, null, null);
                // moveToFirst is true exactly when at least one row matched.
                exists = cursorComponent.moveToFirst();
            } finally {
                if (cursorComponent != null) {
                    cursorComponent.close();
                }
            }
            return exists;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVDAvgCosts failed", e);
            return exists;
        }
    }

    /**
     * Always inserts, with no existence check, so calling it twice for the same key adds two rows.
     * Use checkSTKGRVDAvgCosts first when one row per stock line is needed.
     */
    public boolean createSTKGRVDAvgCosts(STKGRVDAvgCosts stkgrvdAvgCosts) {
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                this.open();
            }
            if (stkgrvdAvgCosts == null) {
                return false;
            }
            ContentValues values = new ContentValues();
            values.put("CO", stkgrvdAvgCosts.CO);
            values.put("BRANCH", stkgrvdAvgCosts.Branch);
            values.put("TXTP", stkgrvdAvgCosts.TXTP);
            values.put("GRVNO", stkgrvdAvgCosts.GRVNO);
            values.put("ACCOUNT", stkgrvdAvgCosts.ACCOUNT);
            values.put("SubAccount", stkgrvdAvgCosts.SubAccount);
            values.put("StockCode", stkgrvdAvgCosts.StockCode);
            values.put("LinkCode", stkgrvdAvgCosts.LinkCode);
            values.put("Description1", stkgrvdAvgCosts.Description1);
            values.put("Units", stkgrvdAvgCosts.Units);
            values.put("CostDecimal", stkgrvdAvgCosts.CostDecimal);
            values.put("Onhand", stkgrvdAvgCosts.Onhand);
            values.put("LastCostExcl", stkgrvdAvgCosts.LastCostExcl);
            values.put("LastCostIncl", stkgrvdAvgCosts.LastCostIncl);
            values.put("AvgCostExcl", stkgrvdAvgCosts.AvgCostExcl);
            values.put("AvgCostIncl", stkgrvdAvgCosts.AvgCostIncl);
            values.put("BuyCostExcl", stkgrvdAvgCosts.BuyCostExcl);
            values.put("BuyCostIncl", stkgrvdAvgCosts.BuyCostIncl);
            values.put("RebateAvgExcl", stkgrvdAvgCosts.RebateAvgExcl);
            values.put("RebateLastExcl", stkgrvdAvgCosts.RebateLastExcl);
            values.put("RecvQty", stkgrvdAvgCosts.RecvQty);
            values.put("RecvFreeQty", stkgrvdAvgCosts.RecvFreeQty);
            values.put("RecvUnitQty", stkgrvdAvgCosts.RecvUnitQty);
            values.put("RecvUnitFreeQty", stkgrvdAvgCosts.RecvUnitFreeQty);
            values.put("RecvCostExcl", stkgrvdAvgCosts.RecvCostExcl);
            values.put("RecvRebAmnt", stkgrvdAvgCosts.RecvRebAmnt);
            values.put("RecvUnitCostEx", stkgrvdAvgCosts.RecvUnitCostEx);
            values.put("RecvUnitRebAmnt", stkgrvdAvgCosts.RecvUnitRebAmnt);
            values.put("RecvTotalExcl", stkgrvdAvgCosts.RecvTotalExcl);
            values.put("CurrStkValue", stkgrvdAvgCosts.CurrStkValue);
            values.put("CurrRebValue", stkgrvdAvgCosts.CurrRebValue);
            values.put("NewOnhand", stkgrvdAvgCosts.NewOnhand);
            values.put("NewValue", stkgrvdAvgCosts.NewValue);
            values.put("NewRebValue", stkgrvdAvgCosts.NewRebValue);
            values.put("NewUnitAvgCost", stkgrvdAvgCosts.NewUnitAvgCost);
            values.put("NewUnitRebAmnt", stkgrvdAvgCosts.NewUnitRebAmnt);
            values.put("CostedRebate", stkgrvdAvgCosts.CostedRebate);
            values.put("AvgCostAdjValue", stkgrvdAvgCosts.AvgCostAdjValue);
            // DTO records the time of insertion, not a value taken from the object.
            values.put("DTO", GENESIS.DTO.format(new Date()));
            // SQLiteDatabase.insert returns -1 on failure, so only a positive row id counts as
            // success.
            return this.database.insert("STKGRVDAvgCosts", null, values) > 0;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVDAvgCosts failed", e);
            return false;
        }
    }
}
