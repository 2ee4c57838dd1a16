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
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;

/**
 * Data access for goods-received (GRV) detail lines in STKGRVDETL and their discount rows in
 * STKGRVDDISC. Every public method logs and swallows its own exceptions, so callers learn of a
 * failure only from the return value.
 */
public class documentDB {
    // Database fields
    private SQLiteDatabase database;
    /**
     * Copies the current cursor row into a new STKGRVDETL. If any read throws, the fields already
     * copied keep their values, the rest stay as constructed, and the object is still returned,
     * never null.
     */
    private STKGRVDETL cursorToSTKGRVDETL(Cursor cursor) {
        STKGRVDETL aSTKGRVDETL = new STKGRVDETL();
        try {
            aSTKGRVDETL.recID = Utils.getCursorINT(cursor,"RECID");
            aSTKGRVDETL.CO = Utils.getCursorString(cursor,"CO");
            aSTKGRVDETL.Branch = Utils.getCursorString(cursor,"BRANCH");
            aSTKGRVDETL.TXTP = Utils.getCursorString(cursor,"TXTP");
            aSTKGRVDETL.GRVNO = Utils.getCursorString(cursor,"GRVNO");
            aSTKGRVDETL.Account = Utils.getCursorString(cursor,"Account");
            aSTKGRVDETL.GRVDATE = Utils.getCursorString(cursor,"GRVDATE");

            aSTKGRVDETL.STOCKCODE = Utils.getCursorString(cursor,"STOCKCODE");
            aSTKGRVDETL.LINKCODE = Utils.getCursorString(cursor,"LINKCODE");
            aSTKGRVDETL.DESCRIPTION1 = Utils.getCursorString(cursor,"DESCRIPTION1");
            aSTKGRVDETL.DESCRIPTION2 = Utils.getCursorString(cursor,"DESCRIPTION2");

            aSTKGRVDETL.STOCKTYPE = Utils.getCursorString(cursor,"STOCKTYPE");
            aSTKGRVDETL.WH = Utils.getCursorString(cursor,"WH");
            aSTKGRVDETL.RECVTAXCODE = Utils.getCursorString(cursor,"RECVTAXCODE");
            aSTKGRVDETL.PACKSIZE = Utils.getCursorString(cursor,"PACKSIZE");
            aSTKGRVDETL.SUPPCODE = Utils.getCursorString(cursor,"SUPPCODE");
            aSTKGRVDETL.BARCODE = Utils.getCursorString(cursor,"BARCODE");
            aSTKGRVDETL.FOREIGNCCY = Utils.getCursorString(cursor,"FOREIGNCCY");
            aSTKGRVDETL.INPUTRTOTAL = Utils.getCursorString(cursor,"INPUTRTOTAL");
            aSTKGRVDETL.INPUTITOTAL = Utils.getCursorString(cursor,"INPUTITOTAL");
            aSTKGRVDETL.BASETYPE = Utils.getCursorString(cursor,"BASETYPE");
            aSTKGRVDETL.BASEREF = Utils.getCursorString(cursor,"BASEREF");
            aSTKGRVDETL.GRVDATE = Utils.getCursorString(cursor,"GRVDATE");
            aSTKGRVDETL.TAXINDICATOR = Utils.getCursorString(cursor,"TAXINDICATOR");
            aSTKGRVDETL.ReturnLine = Utils.getCursorString(cursor,"ReturnLine");
            aSTKGRVDETL.SerialTrack = Utils.getCursorString(cursor,"SerialTrack");
            aSTKGRVDETL.VirtualCard = Utils.getCursorString(cursor,"VirtualCard");
            aSTKGRVDETL.ScaleItem = Utils.getCursorString(cursor,"ScaleItem");
            aSTKGRVDETL.ScaleType = Utils.getCursorString(cursor,"ScaleType");
            aSTKGRVDETL.Status = Utils.getCursorString(cursor,"Status");
            aSTKGRVDETL.ReturnReason = Utils.getCursorString(cursor,"ReturnReason");
            aSTKGRVDETL.TileItem = Utils.getCursorString(cursor,"TileItem");
            aSTKGRVDETL.TileBatchTrack = Utils.getCursorString(cursor,"TileBatchTrack");
            aSTKGRVDETL.SizeItem = Utils.getCursorString(cursor,"SizeItem");
//NUMERICS
            aSTKGRVDETL.RECVQTY = Utils.getCursorDouble(cursor,"RECVQTY");
            aSTKGRVDETL.RECVFREEQTY = Utils.getCursorDouble(cursor,"RECVFREEQTY");
            aSTKGRVDETL.RECVPRICE= Utils.getCursorDouble(cursor,"RECVPRICE");
            aSTKGRVDETL.RECVDISCOUNT = Utils.getCursorDouble(cursor,"RECVDISCOUNT");
            aSTKGRVDETL.RECVTOTAL= Utils.getCursorDouble(cursor,"RECVTOTAL");
            aSTKGRVDETL.RECVTAX= Utils.getCursorDouble(cursor,"RECVTAX");
            aSTKGRVDETL.RECVNETUNIT= Utils.getCursorDouble(cursor,"RECVNETUNIT");
            aSTKGRVDETL.RECVNNET= Utils.getCursorDouble(cursor,"RECVNNET");
            aSTKGRVDETL.TAXRATE= Utils.getCursorDouble(cursor,"TAXRATE");
            aSTKGRVDETL.UNITS = Utils.getCursorDouble(cursor,"UNITS");
            aSTKGRVDETL.RECVTOTALINCL = Utils.getCursorDouble(cursor,"RECVTOTALINCL");
            aSTKGRVDETL.RECVDOCCHARGES = Utils.getCursorDouble(cursor,"RECVDOCCHARGES");
            aSTKGRVDETL.RECVDOCDISC = Utils.getCursorDouble(cursor,"RECVDOCDISC");
            aSTKGRVDETL.ORDERQTY = Utils.getCursorDouble(cursor,"ORDERQTY");
            aSTKGRVDETL.ORDERFREEQTY= Utils.getCursorDouble(cursor,"ORDERFREEQTY");
            aSTKGRVDETL.ORDERPRICE= Utils.getCursorDouble(cursor,"ORDERPRICE");

            aSTKGRVDETL.INVQTY = Utils.getCursorDouble(cursor,"INVQTY");
            aSTKGRVDETL.INVFREEQTY= Utils.getCursorDouble(cursor,"INVFREEQTY");
            aSTKGRVDETL.INVPRICE= Utils.getCursorDouble(cursor,"INVPRICE");
            aSTKGRVDETL.INVTOTAL = Utils.getCursorDouble(cursor,"INVTOTAL");
            aSTKGRVDETL.INVDISCOUNT = Utils.getCursorDouble(cursor,"INVDISCOUNT");
            aSTKGRVDETL.INVTAX = Utils.getCursorDouble(cursor,"INVTAX");

            aSTKGRVDETL.SQMBOX = Utils.getCursorDouble(cursor,"SQMBOX");
            aSTKGRVDETL.CASES= Utils.getCursorDouble(cursor,"CASES");
            aSTKGRVDETL.RATE= Utils.getCursorDouble(cursor,"RATE");
            aSTKGRVDETL.REBATECOST = Utils.getCursorDouble(cursor,"REBATECOST");
            aSTKGRVDETL.REBATENCOST= Utils.getCursorDouble(cursor,"REBATENCOST");
            aSTKGRVDETL.LINKQTY = Utils.getCursorDouble(cursor,"LINKQTY");

            aSTKGRVDETL.LINKCODENETCOST = Utils.getCursorDouble(cursor,"LINKCODENETCOST");
            aSTKGRVDETL.INVLinkQty = Utils.getCursorDouble(cursor,"INVLinkQty");
            aSTKGRVDETL.RECVFreeLinkQty = Utils.getCursorDouble(cursor,"RECVFreeLinkQty");
            aSTKGRVDETL.INVFreeLinkQty= Utils.getCursorDouble(cursor,"INVFreeLinkQty");
            aSTKGRVDETL.DocCharges= Utils.getCursorDouble(cursor,"DocCharges");
            aSTKGRVDETL.DocDiscounts = Utils.getCursorDouble(cursor,"DocDiscounts");
            aSTKGRVDETL.DocTallyExcl = Utils.getCursorDouble(cursor,"DocTallyExcl");
            aSTKGRVDETL.DocTallyIncl = Utils.getCursorDouble(cursor,"DocTallyIncl");
            aSTKGRVDETL.LineTallyExcl= Utils.getCursorDouble(cursor,"LineTallyExcl");
            aSTKGRVDETL.LineTallyIncl = Utils.getCursorDouble(cursor,"LineTallyIncl");
            aSTKGRVDETL.TonnageRebCosted = Utils.getCursorDouble(cursor,"TonnageRebCosted");
            aSTKGRVDETL.TonnageRebNonCosted= Utils.getCursorDouble(cursor,"TonnageRebNonCosted");
            aSTKGRVDETL.InvWeight= Utils.getCursorDouble(cursor,"InvWeight");
            aSTKGRVDETL.RecvWeight = Utils.getCursorDouble(cursor,"RecvWeight");

            aSTKGRVDETL.AP = Utils.getCursorINT(cursor,"AP");

            aSTKGRVDETL.BASELINE = Utils.getCursorINT(cursor,"BASELINE");
            aSTKGRVDETL.LINENO = Utils.getCursorINT(cursor,"LINENO");
            aSTKGRVDETL.InvCases = Utils.getCursorINT(cursor,"InvCases");
            aSTKGRVDETL.RecvCases = Utils.getCursorINT(cursor,"RecvCases");
            aSTKGRVDETL.QtyDecimal = Utils.getCursorINT(cursor,"QtyDecimal");
            aSTKGRVDETL.CostDecimal = Utils.getCursorINT(cursor,"CostDecimal");

            aSTKGRVDETL.ORDERNO = Utils.getCursorINT(cursor,"ORDERNO");
            aSTKGRVDETL.OrderLineNo= Utils.getCursorINT(cursor,"OrderLineNo");
            aSTKGRVDETL.OrderLineRecID= Utils.getCursorINT(cursor,"OrderLineRecID");

            aSTKGRVDETL.SubAccount= Utils.getCursorString(cursor,"SubAccount");
            aSTKGRVDETL.DTODate= Utils.getCursorString(cursor,"DTODate");
            aSTKGRVDETL.DTOTime= Utils.getCursorString(cursor,"DTOTime");
            aSTKGRVDETL.DTOUser= Utils.getCursorString(cursor,"DTOUser");
            aSTKGRVDETL.DTOMacID= Utils.getCursorString(cursor,"DTOMacID");

            aSTKGRVDETL.InvCCYPrice = Utils.getCursorDouble(cursor,"InvCCYPrice");
            aSTKGRVDETL.InvCCYDiscount = Utils.getCursorDouble(cursor,"InvCCYDiscount");
            aSTKGRVDETL.InvCCYTotalExcl = Utils.getCursorDouble(cursor,"InvCCYTotalExcl");
            aSTKGRVDETL.InvCCYTax = Utils.getCursorDouble(cursor,"InvCCYTax");
            aSTKGRVDETL.InvCCYTotalIncl = Utils.getCursorDouble(cursor,"InvCCYTotalIncl");
            aSTKGRVDETL.RecvCCYPrice = Utils.getCursorDouble(cursor,"RecvCCYPrice");
            aSTKGRVDETL.RecvCCYDiscount = Utils.getCursorDouble(cursor,"RecvCCYDiscount");
            aSTKGRVDETL.RecvCCYTotalExcl = Utils.getCursorDouble(cursor,"RecvCCYTotalExcl");
            aSTKGRVDETL.RecvCCYTax = Utils.getCursorDouble(cursor,"RecvCCYTax");
            aSTKGRVDETL.RecvCCYTotalIncl = Utils.getCursorDouble(cursor,"RecvCCYTotalIncl");
        } catch(Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKGRVDETL failed", ex);
        }
        return aSTKGRVDETL;
    }

    public STKGRVDETL getSTKGRVDETL(String CO, String Branch, String TXTP, String GRVNO, String STOCKCODE, String LINKCODE) {
        STKGRVDETL productitem = null;
        try {
            // The database is reopened when it has no handle yet, when it is closed, or when the
            // calling thread already holds its lock. The other methods use the same check before
            // each query.
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread())) {
                this.open();
            }
            // A null projection selects every column, which the mapper needs. Rows must match all
            // six key columns and come back in ascending RECID order.
            try (Cursor cursor = this.database.query("STKGRVDETL",
                    null, "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? AND STOCKCODE=? AND LINKCODE=?",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP),
                            String.valueOf(GRVNO), String.valueOf(STOCKCODE), String.valueOf(LINKCODE)},
                    null, null, " RECID ASC")) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                cursor.moveToFirst();
                // iterate to get each value.
                while (!cursor.isAfterLast()) {
                    // Each pass overwrites the previous result. When several rows share the key,
                    // the one with the highest RECID is returned.
                    productitem = this.cursorToSTKGRVDETL(cursor);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVDETL failed", ex);
        }
        // Null when no row matches or when the query fails.
        return productitem;
    }

    /**
     * Returns all lines of one GRV document in RECID order. The result is an empty list, never
     * null, both when nothing matches and when the query fails.
     */
    public List<STKGRVDETL> getSTKGRVDETLs(String CO, String Branch, String TXTP, String GRVNO) {
        List<STKGRVDETL> productitems = new ArrayList<>();
        try {
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread())) {
                this.open();
            }
            try (Cursor cursor = this.database.query("STKGRVDETL",
                    null, "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=?",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(GRVNO)},
                    null, null, " RECID ASC")) {
                cursor.moveToFirst();
                // iterate to get each value.
                while (!cursor.isAfterLast()) {
                    STKGRVDETL productitem = this.cursorToSTKGRVDETL(cursor);
                    // Rows whose mapping threw part-way are still added, holding only the fields
                    // read before the error.
                    productitems.add(productitem);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVDETLs failed", ex);
        }
        return productitems;
    }

    /**
     * Same as the four-argument overload, but rows must also match Account. Account comes before
     * TXTP here, unlike the other overload. All parameters are Strings, so swapped arguments still
     * compile and just match nothing.
     */
    public List<STKGRVDETL> getSTKGRVDETLs(String CO, String Branch, String Account, String TXTP, String GRVNO) {
        List<STKGRVDETL> productitems = new ArrayList<>();
        try {
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread())) {
                this.open();
            }
            try (Cursor cursor = this.database.query("STKGRVDETL",
                    null, "CO=? AND BRANCH=? AND Account=? AND TXTP=? AND GRVNO=?",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(Account),
                            String.valueOf(TXTP), String.valueOf(GRVNO)},
                    null, null, " RECID ASC")) {
                cursor.moveToFirst();
                // iterate to get each value.
                while (!cursor.isAfterLast()) {
                    STKGRVDETL productitem = this.cursorToSTKGRVDETL(cursor);
                    productitems.add(productitem);
                    cursor.moveToNext();
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getSTKGRVDETLs failed", ex);
        }
        return productitems;
    }

    /**
     * Deletes the discount row with this RECID. Nothing happens if no row has it, and errors are
     * logged rather than thrown.
     */
    public void deleteSTKGRVDDISC(int RECID) {

        try {
            if ((this.database == null) || (!this.database.isOpen()) ||(this.database.isDbLockedByCurrentThread())){
                this.open();
            }
            this.database.delete("STKGRVDDISC", "RECID='" + RECID + "'", null);


        }catch(Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKGRVDDISC failed", ex);
        }

    }

    /**
     * Reports whether a discount row with the same key as aSTKGRVDDISC already exists. Returns
     * false for a null argument and when the query fails, so a failure reads the same as "not
     * found".
     */
    public boolean checkSTKGRVDDISC(STKGRVDDISC aSTKGRVDDISC) {

        boolean exists = false;
        try {
            if ((this.database == null) || (!this.database.isOpen()) ||(this.database.isDbLockedByCurrentThread())){
                this.open();
            }
            if (aSTKGRVDDISC != null) {

                // Only RECID is fetched because the test needs nothing but whether a row exists.
                String[] allColumns = {"RECID"};
                // The key is nine columns: CO, BRANCH, TXTP, GRVNO, STOCKCODE, LINKCODE, LINENO,
                // SEQNO and Code. Account is not part of it, so two discounts that differ only by
                // account count as the same row.
                try (Cursor cursor = this.database.query("STKGRVDDISC",
                        allColumns, "CO=" + Utils.QuotedStr(aSTKGRVDDISC.CO) + " AND BRANCH=" +
                                Utils.QuotedStr(aSTKGRVDDISC.Branch) + " AND TXTP=" +
                                Utils.QuotedStr(aSTKGRVDDISC.TXTP)    + " AND GRVNO=" +
                                Utils.QuotedStr(aSTKGRVDDISC.GRVNO)
                                + " AND STOCKCODE=" +
                                Utils.QuotedStr(aSTKGRVDDISC.STOCKCODE)
                                + " AND LINKCODE=" +
                                Utils.QuotedStr(aSTKGRVDDISC.LINKCODE)
                                + " AND LINENO=" + Utils.QuotedStr(aSTKGRVDDISC.LINENO)
                                + " AND SEQNO=" + Utils.QuotedStr(aSTKGRVDDISC.SEQNO)
                                + " AND Code=" + Utils.QuotedStr(aSTKGRVDDISC.Code)
                                            ,
                        null, null, null, null)) {
                    // moveToFirst is true exactly when at least one row matched.
                    exists = cursor.moveToFirst();
                } catch (Exception e) {
                    throw e;
                }
            }
        }catch(Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVDDISC failed", ex);
        }
        return exists;
    }
    /**
     * Inserts one discount row built from aSTKGRVDDISC and makes no duplicate check itself.
     * Returns true only when the insert yields a positive row id. A null argument, a failed insert
     * (-1) or an exception all give false.
     */
    public boolean createSTKGRVDDISC(STKGRVDDISC aSTKGRVDDISC) {

        boolean done = false;
        try {
            if ((this.database == null) || (!this.database.isOpen()) ||(this.database.isDbLockedByCurrentThread())){
                this.open();
            }
            if (aSTKGRVDDISC != null) {

                // Content values.
                ContentValues values = new ContentValues();
                values.put("CO", aSTKGRVDDISC.CO);
                values.put("BRANCH", aSTKGRVDDISC.Branch);
                values.put("TXTP", aSTKGRVDDISC.TXTP);
                values.put("GRVNO", aSTKGRVDDISC.GRVNO);
                values.put("ACCOUNT", aSTKGRVDDISC.Account);
                values.put("STOCKCODE", aSTKGRVDDISC.STOCKCODE);
                values.put("LINKCODE", aSTKGRVDDISC.LINKCODE);
                values.put("LINENO", aSTKGRVDDISC.LINENO);
                values.put("SEQNO", aSTKGRVDDISC.SEQNO);
                values.put("DESCRIPTION", aSTKGRVDDISC.DESCRIPTION);
                values.put("DISCMETHOD", aSTKGRVDDISC.DISCMETHOD);
                values.put("DISCTYPE", aSTKGRVDDISC.DISCTYPE);
                values.put("DISCVALUE", aSTKGRVDDISC.DISCVALUE);
                values.put("DISCOUNT", aSTKGRVDDISC.DISCOUNT);
                values.put("RECVPRICE", aSTKGRVDDISC.RECVPRICE);
                values.put("COSTED", aSTKGRVDDISC.COSTED);
                values.put("GLACNO", aSTKGRVDDISC.GLACNO);
                values.put("Code", aSTKGRVDDISC.Code);
                values.put("DiscountVAT", aSTKGRVDDISC.DiscountVAT);
                values.put("DiscountIncl", aSTKGRVDDISC.DiscountIncl);
                values.put("GLAccNo", aSTKGRVDDISC.GLAccNo);
                values.put("GLSubAccNo", aSTKGRVDDISC.GLSubAccNo);
                values.put("DiscountExcl", aSTKGRVDDISC.DiscountExcl);
                values.put("CCYCode", aSTKGRVDDISC.CCYCode);
                values.put("CCYRateDate", aSTKGRVDDISC.CCYRateDate);
                values.put("CCYRate", aSTKGRVDDISC.CCYRate);
                values.put("CCYTotal", aSTKGRVDDISC.CCYTotal);
                // DTO is taken from the device clock at insert time, not from the object.
                values.put("DTO", GENESIS.DTO.format(new Date()));


                // insert in to the database.
                long insertId = this.database.insert("STKGRVDDISC", null, values);
                // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
                // written, so that case lands here and leaves done false.
                if (insertId > 0) {
                    done = true;
                }
            }


        }catch(Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVDDISC failed", ex);
        }
        return done;
    }

}
