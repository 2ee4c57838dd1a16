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
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.TempSerials;

/**
 * Reads and writes the ORDDetails and ORDSerials tables. Each method opens the database on demand.
 * All but the batch insert log and swallow their own exceptions and return false, 0.0, null or an
 * empty list on failure.
 */
public class documentDB {

    // ------------------------------------------------------------------- DATA MEMBERS

    private SQLiteDatabase database;

    // ------------------------------------------------------------------- TABLE METHODS

    public boolean updateORDDetails(DOCDetails details) {

        boolean updated = false;

        try {

            // open() runs again whenever the handle is missing, closed, or held by the calling
            // thread. Every method here repeats this guard before touching the database.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // A null details object returns false without any write, though the database may
            // already have been opened.
            if(details != null) {

                // Upsert: when checkORDDetails finds no existing line, the line is inserted
                // through createORDDetails and that result is returned instead.
                boolean exists = checkORDDetails(details);

                if (!exists) {
                    updated = createORDDetails(details);
                } else {

                    ContentValues Val = new ContentValues();

                    Val.put("CO", details.CO);
                    Val.put("BRANCH", details.BRANCH);
                    Val.put("TXTP", details.TXTP);
                    Val.put("TillNo", details.TillNo);
                    Val.put("DocNo", details.DocNo);
                    Val.put("Account", details.Account);
                    Val.put("TranDate", details.TranDate);
                    Val.put("DRCR", details.DRCR);
                    Val.put("StockCode", details.StockCode);
                    Val.put("LinkCode", details.LinkCode);
                    Val.put("Description1", details.Description1);
                    Val.put("Description2", details.Description2);
                    Val.put("DiscountType", details.DiscountType);
                    Val.put("VATCode", details.VATCode);
                    Val.put("VATIndicator", details.VATIndicator);
                    Val.put("Wh", details.Wh);
                    Val.put("SalesRep", details.SalesRep);
                    Val.put("Dept", details.Dept);
                    Val.put("SubDept", details.SubDept);
                    Val.put("StockType", details.StockType);
                    Val.put("Text1", details.Text1);
                    Val.put("Text2", details.Text2);
                    Val.put("PriceCode", details.PriceCode);
                    Val.put("Promotion", details.Promotion);
                    Val.put("PromotionType", details.PromotionType);
                    Val.put("PromotionCode", details.PromotionCode);
                    Val.put("AuthoriseCode", details.AuthoriseCode);
                    Val.put("PackSize", details.PackSize);
                    Val.put("SerialTrack", details.SerialTrack);
                    Val.put("TileSize", details.TileSize);
                    Val.put("TileGrade", details.TileGrade);
                    Val.put("FreeLineInd", details.FreeLineInd);
                    Val.put("CreditNoteReason", details.CreditNoteReason);
                    Val.put("BarCode", details.BarCode);
                    Val.put("EODDate", details.EODDate);
                    Val.put("Supervisor", details.Supervisor);
                    Val.put("SapDocNo", details.SapDocNo);
                    Val.put("Supervisor2", details.Supervisor2);
                    Val.put("Variant", details.Variant);
                    Val.put("SourceBranch", details.SourceBranch);
                    Val.put("BasePriceCode", details.BasePriceCode);
                    Val.put("PriceChange", details.PriceChange);
                    Val.put("SaleGroup", details.SaleGroup);
                    Val.put("DispatchBranch", details.DispatchBranch);
                    Val.put("SizeItem", details.SizeItem);
                    Val.put("SizeCode", details.SizeCode);
                    Val.put("FabricItem", details.FabricItem);
                    Val.put("DelMthd", details.DelMthd);
                    Val.put("CCYCode", details.CCYCode);
                    Val.put("CCYRateDate", details.CCYRateDate);
                    Val.put("Text3", details.Text3);
                    Val.put("Text4", details.Text4);
                    Val.put("ImportTxTp", details.ImportTxTp);
                    Val.put("ImportDocNo", details.ImportDocNo);
                    Val.put("LineNotes", details.LineNotes);
                    Val.put("DispatchItem", details.DispatchItem);
                    Val.put("PORequest", details.PORequest);

                    Val.put("POReqQty", Double.valueOf(details.POReqQty));
                    Val.put("Quantity", Double.valueOf(details.Quantity));
                    Val.put("Price", Double.valueOf(details.Price));
                    Val.put("PriceExcl", Double.valueOf(details.PriceExcl));
                    Val.put("PriceIncl", Double.valueOf(details.PriceIncl));
                    Val.put("DiscountValue", Double.valueOf(details.DiscountValue));
                    Val.put("LineDiscount", Double.valueOf(details.LineDiscount));
                    Val.put("LineVAT", Double.valueOf(details.LineVAT));
                    Val.put("LineTotal", Double.valueOf(details.LineTotal));
                    Val.put("LineTotalExcl", Double.valueOf(details.LineTotalExcl));
                    Val.put("LineTotalIncl", Double.valueOf(details.LineTotalIncl));
                    Val.put("LinkQty", Double.valueOf(details.LinkQty));
                    Val.put("VATRate", Double.valueOf(details.VATRate));
                    Val.put("CostExcl", Double.valueOf(details.CostExcl));
                    Val.put("CostIncl", Double.valueOf(details.CostIncl));
                    Val.put("TotalCostExcl", Double.valueOf(details.TotalCostExcl));
                    Val.put("TotalCostIncl", Double.valueOf(details.TotalCostIncl));
                    Val.put("Profit", Double.valueOf(details.Profit));
                    Val.put("Weight", Double.valueOf(details.Weight));
                    Val.put("OldPrice", Double.valueOf(details.OldPrice));
                    Val.put("SqmBox", Double.valueOf(details.SqmBox));
                    Val.put("Cases", Double.valueOf(details.Cases));
                    Val.put("Palettes", Double.valueOf(details.Palettes));
                    Val.put("DispatchQty", Double.valueOf(details.DispatchQty));
                    Val.put("DispatchReturns", Double.valueOf(details.DispatchReturns));
                    Val.put("DispatchBalance", Double.valueOf(details.DispatchBalance));
                    Val.put("RebAmnt", Double.valueOf(details.RebAmnt));
                    Val.put("QtyInvoice", Double.valueOf(details.QtyInvoice));
                    Val.put("QtyReturned", Double.valueOf(details.QtyReturned));
                    Val.put("QtyBalance", Double.valueOf(details.QtyBalance));
                    Val.put("BaseDocAmnt", Double.valueOf(details.BaseDocAmnt));
                    Val.put("BaseDocBal", Double.valueOf(details.BaseDocBal));
                    Val.put("BasePayamnt", Double.valueOf(details.BasePayamnt));
                    Val.put("BasePayDisc", Double.valueOf(details.BasePayDisc));
                    Val.put("Dimensions", Double.valueOf(details.Dimensions));
                    Val.put("TotalDiscount", Double.valueOf(details.TotalDiscount));
                    Val.put("FinalTotal", Double.valueOf(details.FinalTotal));
                    Val.put("ManProfit", Double.valueOf(details.ManProfit));
                    Val.put("ManDiscount", Double.valueOf(details.ManDiscount));
                    Val.put("ManVAT", Double.valueOf(details.ManVAT));
                    Val.put("ManTotal", Double.valueOf(details.ManTotal));
                    Val.put("Onhand", Double.valueOf(details.Onhand));
                    Val.put("AvgWeekSale", Double.valueOf(details.AvgWeekSale));
                    Val.put("AvgCostExcl", Double.valueOf(details.AvgCostExcl));
                    Val.put("AvgCostIncl", Double.valueOf(details.AvgCostIncl));
                    Val.put("RebAvgAmnt", Double.valueOf(details.RebAvgAmnt));
                    Val.put("BasePrice", Double.valueOf(details.BasePrice));
                    Val.put("ManQty", Double.valueOf(details.ManQty));
                    Val.put("ManPrice", Double.valueOf(details.ManPrice));
                    Val.put("PickQty", Double.valueOf(details.PickQty));
                    Val.put("CCYRate", Double.valueOf(details.CCYRate));
                    Val.put("CCYPriceExcl", Double.valueOf(details.CCYPriceExcl));
                    Val.put("CCYPriceIncl", Double.valueOf(details.CCYPriceIncl));
                    Val.put("CCYTotalExcl", Double.valueOf(details.CCYTotalExcl));
                    Val.put("CCYTotalIncl", Double.valueOf(details.CCYTotalIncl));
                    Val.put("CCYTax", Double.valueOf(details.CCYTax));
                    Val.put("SallyDiscExcl", Double.valueOf(details.SallyDiscExcl));
                    Val.put("SallyDiscIncl", Double.valueOf(details.SallyDiscIncl));

                    // LineNo is also in the match clause, so the row keeps its own value here.
                    Val.put("LineNo", Integer.valueOf(details.LineNo));
                    Val.put("Units", Integer.valueOf(details.Units));
                    Val.put("AP", Integer.valueOf(details.AP));
                    Val.put("SerialCount", Integer.valueOf(details.SerialCount));
                    Val.put("NoOfBox", Integer.valueOf(details.NoOfBox));
                    Val.put("BaseLine", Integer.valueOf(details.BaseLine));
                    Val.put("DispatchBox", Integer.valueOf(details.DispatchBox));
                    Val.put("SplitCode", Integer.valueOf(details.SplitCode));
                    Val.put("SplitQty", Integer.valueOf(details.SplitQty));
                    Val.put("SplitUnits", Integer.valueOf(details.SplitUnits));
                    Val.put("LoyaltyPnts", Integer.valueOf(details.LoyaltyPnts));
                    Val.put("PickBox", Integer.valueOf(details.PickBox));
                    Val.put("ImportRecID", Integer.valueOf(details.ImportRecID));
                    Val.put("DispatchID", Integer.valueOf(details.DispatchID));
                    Val.put("POReqNo", Integer.valueOf(details.POReqNo));

                    // DTO is stamped with the current time on every write, formatted by
                    // GENESIS.DTO.
                    Val.put("DTO", GENESIS.DTO.format(new Date()));

                    // The match key leaves out BRANCH, although BRANCH is written in the values.
                    // Every row with this company, type, document, stock code, link code and line
                    // number is overwritten. update() returns how many rows changed, and any
                    // positive count counts as updated.
                    long updateID = database.update("ORDDetails", Val, "CO=? AND TXTP=? AND DocNo=? AND StockCode=? AND LinkCode=? AND LineNo=? ", new String[] { details.CO, details.TXTP, details.DocNo, details.StockCode, details.LinkCode, String.valueOf(details.LineNo) });

                    if (updateID > 0) {
                        updated = true;
                    }

                }
            }

        } catch (Exception e) {
            // fillInStackTrace replaces the recorded trace with one taken here, so the logged
            // trace starts in this method rather than where the exception was thrown. Any failure
            // leaves updated false.
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDDetails failed", e);
        }

        return updated;

    } //updateORDDetails

    public List<DOCDetails> getORDDetails(String Customer, String Branch, String TXTP, String DocNo) {

        // The list is never null; it is empty when no rows match or the query fails.
        List<DOCDetails> c_list = new ArrayList<DOCDetails>();

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Lines come back in ascending RECID order.
            try(Cursor cursor = database.query("ORDDetails", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[] { Customer, Branch, TXTP, DocNo }, null, null, " RECID ASC");) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    c_list.add(cursorToDOCDetails(cursor));

                    cursor.moveToNext();
                } //while

            } //try

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDDetails failed", e);
        }

        return c_list;

    } //getORDDetails

    public double getORDDetails_DocTotalQty(String Customer, String Branch, String TXTP, String DocNo) {

        double c_dbltotalQty = 0.0;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // An aggregate without GROUP BY always yields exactly one row. With no matching lines
            // SUM gives NULL rather than 0.
            try(Cursor cursor = database.query("ORDDetails", new String[] { "SUM(Quantity) AS 'TOT'" }, "CO=? AND BRANCH=? AND TXTP = ? AND DocNo=? ", new String[] { Customer, Branch, TXTP, DocNo }, null, null, null);) {

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {

                    c_dbltotalQty = Utils.getCursorDouble(cursor, "TOT");

                    cursor.moveToNext();
                } //if

            } //try


        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDDetails_DocTotalQty failed", e);
        }

        // 0.0 is also returned when the query throws, so a failure looks the same as a document
        // with no quantity.
        return c_dbltotalQty;

    } //getORDDetails_DocTotalQty

    public double getORDDetails_DocTotalQtyBal(String Customer, String Branch, String TXTP, String DocNo) {

        double c_dbltotalQtyBal = 0.0;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            try(Cursor cursor = database.query("ORDDetails", new String[] { "SUM(QtyBalance) AS 'TOT'" }, "CO=? AND BRANCH=? AND TXTP = ? AND DocNo=? ", new String[] { Customer, Branch, TXTP, DocNo }, null, null, null);) {

                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {

                    c_dbltotalQtyBal = Utils.getCursorDouble(cursor, "TOT");

                    cursor.moveToNext();
                } //if

            } //try

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDDetails_DocTotalQtyBal failed", e);
        }

        // As with the quantity total, a failure and a zero balance both return 0.0.
        return c_dbltotalQtyBal;

    } //getORDDetails_DocTotalQtyBal

    public DOCDetails getORDDetail(String Customer, String Branch, String TXTP, String DocNo, String ItemCode) {

        DOCDetails cDocDetails = null;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // An item matches on either its StockCode or its LinkCode, so one code can find a line
            // through either column.
            try(Cursor cursor = database.query("ORDDetails", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? AND (StockCode=? OR LinkCode=?)", new String[] { Customer, Branch, TXTP, DocNo, ItemCode, ItemCode }, null, null, " RECID ASC");) {

                cursor.moveToFirst();
                // Rows arrive in ascending RECID order and each one replaces the previous, so the
                // match with the highest RECID is returned. Null comes back when nothing matches
                // or the query fails.
                while (!cursor.isAfterLast()) {

                    cDocDetails = cursorToDOCDetails(cursor);

                    cursor.moveToNext();
                } //while

            } //try

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDDetail failed", e);
        }

        return cDocDetails;

    } //getORDDetail

    public DOCDetails getORDDetail(String Customer, String Branch, String TXTP, String DocNo, String StockCode, String LinkCode) {

        DOCDetails cDocDetails = null;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            try(Cursor cursor = database.query("ORDDetails", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? AND (StockCode=? AND LinkCode=?)", new String[] { Customer, Branch, TXTP, DocNo, StockCode, LinkCode }, null, null, " RECID ASC");) {

                cursor.moveToFirst();
                // Both codes must match here, and as above the match with the highest RECID wins.
                while (!cursor.isAfterLast()) {

                    cDocDetails = cursorToDOCDetails(cursor);

                    cursor.moveToNext();
                } //while

            } //try

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDDetail failed", e);
        }

        return cDocDetails;

    } //getORDDetail

    public void clearORDSerials(String Customer, String Branch, String TXTP, String DocNo) {

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Removes every serial of one document. Unlike the serial check and update, this match
            // includes BRANCH.
            database.delete("ORDSerials", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[] { Customer, Branch, TXTP, DocNo });


        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearORDSerials failed", e);
        }

    } //clearORDSerials

    public void deleteORDSerials(int RecID) {

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("ORDSerials", "RECID='" + RecID + "'", null);


        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteORDSerials failed", e);
        }

    } //deleteORDSerials

    public boolean checkORDSerials(TempSerials pSerials) {

        boolean c_boolexists = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // A null serial returns false without querying.
            if(pSerials != null) {

                // The serial key is company, type, document, serial number, stock code and link
                // code; BRANCH and LineNo are not part of it. updateORDSerials matches on this
                // same key, so the two must change together.
                try(Cursor cursor = database.query("ORDSerials", new String[] { "RECID" }, "CO=? AND TXTP=? AND DocNo=? AND SerialNo=? AND StockCode=?  AND LinkCode=? ", new String[] { pSerials.CO, pSerials.TXTP, pSerials.DOCNO, pSerials.SerialNo, pSerials.STOCKCODE, pSerials.LINKCODE }, null, null, null);) {

                    // moveToFirst is true exactly when at least one row matches, so it serves as
                    // the existence result. Only RECID is fetched because no column is read.
                    c_boolexists = cursor.moveToFirst();

                }

            } //if

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkORDSerials failed", e);
        }

        return c_boolexists;

    } //checkORDSerials

    public boolean createORDSerials(TempSerials pSerials) {

        boolean created = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if(pSerials != null) {

                ContentValues Val = new ContentValues();
                Val.put("CO", pSerials.CO);
                Val.put("BRANCH", pSerials.BRANCH);
                Val.put("TXTP", pSerials.TXTP);
                Val.put("TillNo", pSerials.TILLNO);
                Val.put("DocNo", pSerials.DOCNO);
                Val.put("Account", pSerials.ACCOUNT);
                Val.put("TranDate", pSerials.TRANDATE);
                Val.put("LineNo", pSerials.LINENO);
                Val.put("StockCode", pSerials.STOCKCODE);
                Val.put("LinkCode", pSerials.LINKCODE);
                Val.put("NoOfBox", pSerials.NoOfBox);
                Val.put("LinkedSerialNo", pSerials.LinkedSerialNo);
                Val.put("SerialNo", pSerials.SerialNo);

                // Each single insert takes its own timestamp, unlike the batch, which shares one.
                Val.put("DTO", GENESIS.DTO.format(new Date()));

                long insertID = database.insert("ORDSerials", null, Val);

                // insert() returns the new row id, or -1 on failure, so a positive value means the
                // row was written.
                if (insertID > 0) {
                    created = true;
                }

            } //if

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createORDSerials failed", e);
        }

        return created;
    } //createORDSerials

    public void createORDSerials(List<TempSerials> cSerials) {

        // Unlike the other methods, nothing here catches a failure from open(), from
        // beginTransaction() or from a null list. An exception after beginTransaction ends the
        // transaction without success, which rolls back every insert, and then reaches the caller.
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }

        // All inserts share one transaction. A row that throws is logged and skipped, and the
        // remaining rows still commit at setTransactionSuccessful.
        database.beginTransaction();

        // Formatted once before the loop so every row of the batch carries the same DTO.
        String strDTO = GENESIS.DTO.format(new Date());

        try {
            for (TempSerials mSerial : cSerials) {

                try {
                    ContentValues Val = new ContentValues();
                    Val.put("CO", mSerial.CO);
                    Val.put("BRANCH", mSerial.BRANCH);
                    Val.put("TXTP", mSerial.TXTP);
                    Val.put("TillNo", mSerial.TILLNO);
                    Val.put("DocNo", mSerial.DOCNO);
                    Val.put("Account", mSerial.ACCOUNT);
                    Val.put("TranDate", mSerial.TRANDATE);
                    Val.put("LineNo", mSerial.LINENO);
                    Val.put("StockCode", mSerial.STOCKCODE);
                    Val.put("LinkCode", mSerial.LINKCODE);
                    Val.put("NoOfBox", mSerial.NoOfBox);
                    Val.put("LinkedSerialNo", mSerial.LinkedSerialNo);
                    Val.put("SerialNo", mSerial.SerialNo);
                    Val.put("DTO", strDTO);

                    // insert() reports a failed row by returning -1 rather than throwing. That
                    // result is not checked, so such rows are dropped silently. No existence check
                    // is made, so repeating a batch inserts its rows again.
                    database.insert("ORDSerials", null, Val);

                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createORDSerials failed", e);
                }


            } //for

            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    } //createORDSerials

    public boolean updateORDSerials(TempSerials pSerial) {

        boolean updated = false;

        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if(pSerial != null) {

                // Same upsert pattern as updateORDDetails: a serial not found under its key is
                // inserted instead.
                boolean exists = checkORDSerials(pSerial);

                if (!exists) {
                    updated = createORDSerials(pSerial);
                } else {

                    ContentValues Val = new ContentValues();

                    Val.put("CO", pSerial.CO);
                    Val.put("BRANCH", pSerial.BRANCH);
                    Val.put("TXTP", pSerial.TXTP);
                    Val.put("TillNo", pSerial.TILLNO);
                    Val.put("DocNo", pSerial.DOCNO);
                    Val.put("Account", pSerial.ACCOUNT);
                    Val.put("TranDate", pSerial.TRANDATE);
                    Val.put("LineNo", pSerial.LINENO);
                    Val.put("StockCode", pSerial.STOCKCODE);
                    Val.put("LinkCode", pSerial.LINKCODE);
                    Val.put("NoOfBox", pSerial.NoOfBox);
                    Val.put("LinkedSerialNo", pSerial.LinkedSerialNo);
                    Val.put("SerialNo", pSerial.SerialNo);

                    Val.put("DTO", GENESIS.DTO.format(new Date()));


                    // update() returns the number of changed rows. Zero leaves updated false.
                    long updateID = database.update("ORDSerials", Val, "CO=? AND TXTP=? AND DocNo=? AND SerialNo=? AND StockCode=?  AND LinkCode=? ", new String[] { pSerial.CO, pSerial.TXTP, pSerial.DOCNO, pSerial.SerialNo, pSerial.STOCKCODE, pSerial.LINKCODE });

                    if (updateID > 0) {
                        updated = true;
                    }

                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDSerials failed", e);
        }

        return updated;

    } //updateORDSerials

} //documentDB
