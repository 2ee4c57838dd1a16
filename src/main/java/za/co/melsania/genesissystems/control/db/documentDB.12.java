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

/**
 * Reads and writes rows of the DOCDetails table. Each public method checks the shared database
 * handle first and calls open() when it is null, closed, or locked by the calling thread.
 */
public class documentDB {
    private SQLiteDatabase database;

    /**
     * Inserts or updates one document line and returns true only if a row was written. A null
     * argument returns false without touching the table. Any exception is logged and also returns
     * false, so false does not separate "nothing matched" from "failed".
     */
    public boolean updateDOCDetails(DOCDetails details) {
        try {
            // The handle is reopened not only when it is missing or closed but also when the
            // current thread already holds the database lock.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // checkDOCDetails decides between insert and update. When it reports no existing line,
            // the result of createDOCDetails is returned as is and none of the values below are
            // built.
            if (details != null)
                if (!checkDOCDetails(details))
                    return (createDOCDetails(details));
                else {
                    // Every mapped column is rewritten on update, so a field left at its default
                    // in the object overwrites the stored value. RECID is not put, so the row
                    // keeps its id.
                    ContentValues values = new ContentValues();
                    values.put("CO", details.CO);
                    values.put("BRANCH", details.BRANCH);
                    values.put("TXTP", details.TXTP);
                    values.put("TillNo", details.TillNo);
                    values.put("DocNo", details.DocNo);
                    values.put("Account", details.Account);
                    values.put("TranDate", details.TranDate);
                    values.put("DRCR", details.DRCR);
                    values.put("StockCode", details.StockCode);
                    values.put("LinkCode", details.LinkCode);
                    values.put("Description1", details.Description1);
                    values.put("Description2", details.Description2);
                    values.put("DiscountType", details.DiscountType);
                    values.put("VATCode", details.VATCode);
                    values.put("VATIndicator", details.VATIndicator);
                    values.put("Wh", details.Wh);
                    values.put("SalesRep", details.SalesRep);
                    values.put("Dept", details.Dept);
                    values.put("SubDept", details.SubDept);
                    values.put("StockType", details.StockType);
                    values.put("Text1", details.Text1);
                    values.put("Text2", details.Text2);
                    values.put("PriceCode", details.PriceCode);
                    values.put("Promotion", details.Promotion);
                    values.put("PromotionType", details.PromotionType);
                    values.put("PromotionCode", details.PromotionCode);
                    values.put("AuthoriseCode", details.AuthoriseCode);
                    values.put("PackSize", details.PackSize);
                    values.put("SerialTrack", details.SerialTrack);
                    values.put("TileSize", details.TileSize);
                    values.put("TileGrade", details.TileGrade);
                    values.put("FreeLineInd", details.FreeLineInd);
                    values.put("CreditNoteReason", details.CreditNoteReason);
                    values.put("BarCode", details.BarCode);
                    values.put("EODDate", details.EODDate);
                    values.put("Supervisor", details.Supervisor);
                    values.put("SapDocNo", details.SapDocNo);
                    values.put("Supervisor2", details.Supervisor2);
                    values.put("Variant", details.Variant);
                    values.put("SourceBranch", details.SourceBranch);
                    values.put("BasePriceCode", details.BasePriceCode);
                    values.put("PriceChange", details.PriceChange);
                    values.put("SaleGroup", details.SaleGroup);
                    values.put("DispatchBranch", details.DispatchBranch);
                    values.put("SizeItem", details.SizeItem);
                    values.put("SizeCode", details.SizeCode);
                    values.put("FabricItem", details.FabricItem);
                    values.put("DelMthd", details.DelMthd);

                    values.put("CCYCode", details.CCYCode);
                    values.put("CCYRateDate", details.CCYRateDate);
                    values.put("Text3", details.Text3);
                    values.put("Text4", details.Text4);
                    values.put("ImportTxTp", details.ImportTxTp);
                    values.put("ImportDocNo", details.ImportDocNo);
                    values.put("LineNotes", details.LineNotes);
                    values.put("DispatchItem", details.DispatchItem);
                    values.put("PORequest", details.PORequest);
                    values.put("POReqQty", details.POReqQty);
                    values.put("Quantity", details.Quantity);
                    values.put("Price", details.Price);
                    values.put("PriceExcl", details.PriceExcl);
                    values.put("PriceIncl", details.PriceIncl);
                    values.put("DiscountValue", details.DiscountValue);
                    values.put("LineDiscount", details.LineDiscount);
                    values.put("LineVAT", details.LineVAT);
                    values.put("LineTotal", details.LineTotal);
                    values.put("LineTotalExcl", details.LineTotalExcl);
                    values.put("LineTotalIncl", details.LineTotalIncl);
                    values.put("LinkQty", details.LinkQty);
                    values.put("VATRate", details.VATRate);

                    values.put("CostExcl", details.CostExcl);
                    values.put("CostIncl", details.CostIncl);
                    values.put("TotalCostExcl", details.TotalCostExcl);
                    values.put("TotalCostIncl", details.TotalCostIncl);
                    values.put("Profit", details.Profit);
                    values.put("Weight", details.Weight);
                    values.put("OldPrice", details.OldPrice);
                    values.put("SqmBox", details.SqmBox);
                    values.put("Cases", details.Cases);
                    values.put("Palettes", details.Palettes);
                    values.put("DispatchQty", details.DispatchQty);
                    values.put("DispatchReturns", details.DispatchReturns);
                    values.put("DispatchBalance", details.DispatchBalance);
                    values.put("RebAmnt", details.RebAmnt);
                    values.put("QtyInvoice", details.QtyInvoice);
                    values.put("QtyReturned", details.QtyReturned);
                    values.put("QtyBalance", details.QtyBalance);
                    values.put("BaseDocAmnt", details.BaseDocAmnt);
                    values.put("BaseDocBal", details.BaseDocBal);
                    values.put("BasePayamnt", details.BasePayamnt);
                    values.put("BasePayDisc", details.BasePayDisc);
                    values.put("Dimensions", details.Dimensions);
                    values.put("TotalDiscount", details.TotalDiscount);
                    values.put("FinalTotal", details.FinalTotal);
                    values.put("ManProfit", details.ManProfit);
                    values.put("ManDiscount", details.ManDiscount);
                    values.put("ManVAT", details.ManVAT);
                    values.put("ManTotal", details.ManTotal);
                    values.put("Onhand", details.Onhand);
                    values.put("AvgWeekSale", details.AvgWeekSale);
                    values.put("AvgCostExcl", details.AvgCostExcl);
                    values.put("AvgCostIncl", details.AvgCostIncl);
                    values.put("RebAvgAmnt", details.RebAvgAmnt);
                    values.put("BasePrice", details.BasePrice);
                    values.put("ManQty", details.ManQty);
                    values.put("ManPrice", details.ManPrice);
                    values.put("PickQty", details.PickQty);
                    values.put("CCYRate", details.CCYRate);
                    values.put("CCYPriceExcl", details.CCYPriceExcl);
                    values.put("CCYPriceIncl", details.CCYPriceIncl);
                    values.put("CCYTotalExcl", details.CCYTotalExcl);
                    values.put("CCYTotalIncl", details.CCYTotalIncl);
                    values.put("CCYTax", details.CCYTax);
                    values.put("SallyDiscExcl", details.SallyDiscExcl);
                    values.put("SallyDiscIncl", details.SallyDiscIncl);
                    values.put("LineNo", details.LineNo);
                    values.put("Units", details.Units);
                    values.put("AP", details.AP);
                    values.put("SerialCount", details.SerialCount);
                    values.put("NoOfBox", details.NoOfBox);
                    values.put("BaseLine", details.BaseLine);
                    values.put("DispatchBox", details.DispatchBox);
                    values.put("SplitCode", details.SplitCode);
                    values.put("SplitQty", details.SplitQty);
                    values.put("SplitUnits", details.SplitUnits);
                    values.put("LoyaltyPnts", details.LoyaltyPnts);
                    values.put("PickBox", details.PickBox);
                    values.put("ImportRecID", details.ImportRecID);
                    values.put("DispatchID", details.DispatchID);
                    values.put("POReqNo", details.POReqNo);
                    // DTO is always stamped with the current time in the GENESIS.DTO format,
                    // whatever the object carries.
                    values.put("DTO", GENESIS.DTO.format(new Date()));


                    // The match key is CO, TXTP, DocNo, StockCode, LinkCode and LineNo. BRANCH is
                    // written but not matched, so every row with these key values is updated
                    // whatever its branch. LineNo is an int and is passed through QuotedStr like
                    // the string keys. The result is true only if at least one row changed.
                    if ((database.update("DOCDetails", values, "CO=" + Utils.QuotedStr(details.CO) + " AND TXTP=" + Utils.QuotedStr(details.TXTP) + " AND DocNo=" + Utils.QuotedStr(details.DocNo) + " AND StockCode=" + Utils.QuotedStr(details.StockCode) + " AND LinkCode=" + Utils.QuotedStr(details.LinkCode) + " AND LineNo=" + Utils.QuotedStr(Integer.valueOf(details.LineNo)) + " ", null)) > 0)
                        return true;
                    else
                        return false;
                }

            else return false;
        } catch (Exception E) {
            // fillInStackTrace replaces the exception's recorded stack with the current one, so
            // the trace logged on the next line starts in this method rather than at the original
            // throw site.
            E.fillInStackTrace();
            Log.e("documentDB", "updateDOCDetails failed", E);
            return false;
        }
    }

    /**
     * Builds a DOCDetails from the cursor's current row. The cursor must already be positioned on
     * a row and contain these columns by name. RECID is read into recID here although the update
     * never writes it.
     */
    private DOCDetails cursorToDOCDetails(Cursor cursor) {
        DOCDetails details = new DOCDetails();

        // The columns are read in order. If one read throws, the error is only logged, and the
        // fields after it keep the defaults of a new DOCDetails. The caller still gets an object
        // and no sign of the failure.
        try {
            details.recID = Utils.getCursorINT(cursor, "RECID");
            details.CO = Utils.getCursorString(cursor, "CO");
            details.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            details.TXTP = Utils.getCursorString(cursor, "TXTP");
            details.TillNo = Utils.getCursorString(cursor, "TillNo");
            details.DocNo = Utils.getCursorString(cursor, "DocNo");
            details.Account = Utils.getCursorString(cursor, "Account");
            details.TranDate = Utils.getCursorString(cursor, "TranDate");
            details.DRCR = Utils.getCursorString(cursor, "DRCR");
            details.StockCode = Utils.getCursorString(cursor, "StockCode");
            details.LinkCode = Utils.getCursorString(cursor, "LinkCode");
            details.Description1 = Utils.getCursorString(cursor, "Description1");
            details.Description2 = Utils.getCursorString(cursor, "Description2");
            details.DiscountType = Utils.getCursorString(cursor, "DiscountType");
            details.VATCode = Utils.getCursorString(cursor, "VATCode");
            details.VATIndicator = Utils.getCursorString(cursor, "VATIndicator");
            details.Wh = Utils.getCursorString(cursor, "Wh");
            details.SalesRep = Utils.getCursorString(cursor, "SalesRep");
            details.Dept = Utils.getCursorString(cursor, "Dept");
            details.SubDept = Utils.getCursorString(cursor, "SubDept");
            details.StockType = Utils.getCursorString(cursor, "StockType");
            details.Text1 = Utils.getCursorString(cursor, "Text1");
            details.Text2 = Utils.getCursorString(cursor, "Text2");
            details.PriceCode = Utils.getCursorString(cursor, "PriceCode");
            details.Promotion = Utils.getCursorString(cursor, "Promotion");
            details.PromotionType = Utils.getCursorString(cursor, "PromotionType");
            details.PromotionCode = Utils.getCursorString(cursor, "PromotionCode");
            details.AuthoriseCode = Utils.getCursorString(cursor, "AuthoriseCode");
            details.PackSize = Utils.getCursorString(cursor, "PackSize");
            details.SerialTrack = Utils.getCursorString(cursor, "SerialTrack");
            details.TileSize = Utils.getCursorString(cursor, "TileSize");
            details.TileGrade = Utils.getCursorString(cursor, "TileGrade");
            details.FreeLineInd = Utils.getCursorString(cursor, "FreeLineInd");
            details.CreditNoteReason = Utils.getCursorString(cursor, "CreditNoteReason");
            details.BarCode = Utils.getCursorString(cursor, "BarCode");
            details.EODDate = Utils.getCursorString(cursor, "EODDate");
            details.Supervisor = Utils.getCursorString(cursor, "Supervisor");
            details.SapDocNo = Utils.getCursorString(cursor, "SapDocNo");
            details.Supervisor2 = Utils.getCursorString(cursor, "Supervisor2");
            details.Variant = Utils.getCursorString(cursor, "Variant");
            details.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            details.BasePriceCode = Utils.getCursorString(cursor, "BasePriceCode");
            details.PriceChange = Utils.getCursorString(cursor, "PriceChange");
            details.SaleGroup = Utils.getCursorString(cursor, "SaleGroup");
            details.DispatchBranch = Utils.getCursorString(cursor, "DispatchBranch");
            details.SizeItem = Utils.getCursorString(cursor, "SizeItem");
            details.SizeCode = Utils.getCursorString(cursor, "SizeCode");
            details.FabricItem = Utils.getCursorString(cursor, "FabricItem");
            details.DelMthd = Utils.getCursorString(cursor, "DelMthd");
            details.CCYCode = Utils.getCursorString(cursor, "CCYCode");
            details.CCYRateDate = Utils.getCursorString(cursor, "CCYRateDate");
            details.Text3 = Utils.getCursorString(cursor, "Text3");
            details.Text4 = Utils.getCursorString(cursor, "Text4");
            details.ImportTxTp = Utils.getCursorString(cursor, "ImportTxTp");
            details.ImportDocNo = Utils.getCursorString(cursor, "ImportDocNo");
            details.LineNotes = Utils.getCursorString(cursor, "LineNotes");
            details.DispatchItem = Utils.getCursorString(cursor, "DispatchItem");
            details.PORequest = Utils.getCursorString(cursor, "PORequest");
            // From here on, the numeric columns are read as doubles. The count-like fields further
            // down are read as ints.
            details.POReqQty = Utils.getCursorDouble(cursor, "POReqQty");
            details.Quantity = Utils.getCursorDouble(cursor, "Quantity");
            details.Price = Utils.getCursorDouble(cursor, "Price");
            details.PriceExcl = Utils.getCursorDouble(cursor, "PriceExcl");
            details.PriceIncl = Utils.getCursorDouble(cursor, "PriceIncl");
            details.DiscountValue = Utils.getCursorDouble(cursor, "DiscountValue");
            details.LineDiscount = Utils.getCursorDouble(cursor, "LineDiscount");
            details.LineVAT = Utils.getCursorDouble(cursor, "LineVAT");
            details.LineTotal = Utils.getCursorDouble(cursor, "LineTotal");
            details.LineTotalExcl = Utils.getCursorDouble(cursor, "LineTotalExcl");
            details.LineTotalIncl = Utils.getCursorDouble(cursor, "LineTotalIncl");
            details.LinkQty = Utils.getCursorDouble(cursor, "LinkQty");
            details.VATRate = Utils.getCursorDouble(cursor, "VATRate");
            details.CostExcl = Utils.getCursorDouble(cursor, "CostExcl");
            details.CostIncl = Utils.getCursorDouble(cursor, "CostIncl");
            details.TotalCostExcl = Utils.getCursorDouble(cursor, "TotalCostExcl");
            details.TotalCostIncl = Utils.getCursorDouble(cursor, "TotalCostIncl");
            details.Profit = Utils.getCursorDouble(cursor, "Profit");
            details.Weight = Utils.getCursorDouble(cursor, "Weight");
            details.OldPrice = Utils.getCursorDouble(cursor, "OldPrice");
            details.SqmBox = Utils.getCursorDouble(cursor, "SqmBox");
            details.Cases = Utils.getCursorDouble(cursor, "Cases");
            details.Palettes = Utils.getCursorDouble(cursor, "Palettes");
            details.DispatchQty = Utils.getCursorDouble(cursor, "DispatchQty");
            details.DispatchReturns = Utils.getCursorDouble(cursor, "DispatchReturns");
            details.DispatchBalance = Utils.getCursorDouble(cursor, "DispatchBalance");
            details.RebAmnt = Utils.getCursorDouble(cursor, "RebAmnt");
            details.QtyInvoice = Utils.getCursorDouble(cursor, "QtyInvoice");
            details.QtyReturned = Utils.getCursorDouble(cursor, "QtyReturned");
            details.QtyBalance = Utils.getCursorDouble(cursor, "QtyBalance");
            details.BaseDocAmnt = Utils.getCursorDouble(cursor, "BaseDocAmnt");
            details.BaseDocBal = Utils.getCursorDouble(cursor, "BaseDocBal");
            details.BasePayamnt = Utils.getCursorDouble(cursor, "BasePayamnt");
            details.BasePayDisc = Utils.getCursorDouble(cursor, "BasePayDisc");
            details.Dimensions = Utils.getCursorDouble(cursor, "Dimensions");
            details.TotalDiscount = Utils.getCursorDouble(cursor, "TotalDiscount");
            details.FinalTotal = Utils.getCursorDouble(cursor, "FinalTotal");
            details.ManProfit = Utils.getCursorDouble(cursor, "ManProfit");
            details.ManDiscount = Utils.getCursorDouble(cursor, "ManDiscount");
            details.ManVAT = Utils.getCursorDouble(cursor, "ManVAT");
            details.ManTotal = Utils.getCursorDouble(cursor, "ManTotal");
            details.Onhand = Utils.getCursorDouble(cursor, "Onhand");
            details.AvgWeekSale = Utils.getCursorDouble(cursor, "AvgWeekSale");
            details.AvgCostExcl = Utils.getCursorDouble(cursor, "AvgCostExcl");
            details.AvgCostIncl = Utils.getCursorDouble(cursor, "AvgCostIncl");
            details.RebAvgAmnt = Utils.getCursorDouble(cursor, "RebAvgAmnt");
            details.BasePrice = Utils.getCursorDouble(cursor, "BasePrice");
            details.ManQty = Utils.getCursorDouble(cursor, "ManQty");
            details.ManPrice = Utils.getCursorDouble(cursor, "ManPrice");
            details.PickQty = Utils.getCursorDouble(cursor, "PickQty");
            details.CCYRate = Utils.getCursorDouble(cursor, "CCYRate");
            details.CCYPriceExcl = Utils.getCursorDouble(cursor, "CCYPriceExcl");
            details.CCYPriceIncl = Utils.getCursorDouble(cursor, "CCYPriceIncl");
            details.CCYTotalExcl = Utils.getCursorDouble(cursor, "CCYTotalExcl");
            details.CCYTotalIncl = Utils.getCursorDouble(cursor, "CCYTotalIncl");
            details.CCYTax = Utils.getCursorDouble(cursor, "CCYTax");
            details.SallyDiscExcl = Utils.getCursorDouble(cursor, "SallyDiscExcl");
            details.SallyDiscIncl = Utils.getCursorDouble(cursor, "SallyDiscIncl");
            // LineNo is part of the update key, so it must round-trip as the same int for a later
            // update to find this row.
            details.LineNo = Utils.getCursorINT(cursor, "LineNo");
            details.Units = Utils.getCursorINT(cursor, "Units");
            details.AP = Utils.getCursorINT(cursor, "AP");
            details.SerialCount = Utils.getCursorINT(cursor, "SerialCount");
            details.NoOfBox = Utils.getCursorINT(cursor, "NoOfBox");
            details.BaseLine = Utils.getCursorINT(cursor, "BaseLine");
            details.DispatchBox = Utils.getCursorINT(cursor, "DispatchBox");
            details.SplitCode = Utils.getCursorINT(cursor, "SplitCode");
            details.SplitQty = Utils.getCursorINT(cursor, "SplitQty");
            details.SplitUnits = Utils.getCursorINT(cursor, "SplitUnits");
            details.LoyaltyPnts = Utils.getCursorINT(cursor, "LoyaltyPnts");
            details.PickBox = Utils.getCursorINT(cursor, "PickBox");
            details.ImportRecID = Utils.getCursorINT(cursor, "ImportRecID");
            details.DispatchID = Utils.getCursorINT(cursor, "DispatchID");
            details.POReqNo = Utils.getCursorINT(cursor, "POReqNo");

        } catch (Exception E) {
            // The same stack reset applies here before the exception is logged.
            E.fillInStackTrace();
            Log.e("documentDB", "cursorToDOCDetails failed", E);
        }

        return details;
    }

    /**
     * Returns all lines of one document in RECID order and never returns null. With no matching
     * rows the list is empty. On an error, the rows read before the failure are kept and returned,
     * so a short list can also mean a failed read.
     */
    public List<DOCDetails> getDOCDetails(String cCO, String cBranch, String TxTp, String DocNo) {
        List<DOCDetails> details = new ArrayList<>();

        try {
            // Same reopen rule as in updateDOCDetails.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // The values are bound as parameters, not spliced into the SQL. A null argument cannot
            // be bound as a string and throws, which the outer catch turns into an empty list.
            // DOCNO matches the DocNo column because SQLite column names are case-insensitive.
            try (Cursor cursor = database.rawQuery(
                    "SELECT * FROM DOCDetails" +
                            " WHERE CO=?" +
                            " AND BRANCH=?" +
                            " AND TXTP=?" +
                            " AND DOCNO=?" +
                            " ORDER BY RECID ASC",
                    new String[]{cCO, cBranch, TxTp, DocNo}
            )) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    details.add(cursorToDOCDetails(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // Only the message is logged here, not the exception itself. The fillInStackTrace call
            // after it therefore has no effect on the log.
            Log.e("SQL LITE ER", "[getDOCDetails]::" + e.getMessage());
            e.fillInStackTrace();
        }
        return details;
    }

    /**
     * Returns the sum of Quantity over one document's lines, using the same key as getDOCDetails:
     * CO, BRANCH, TXTP and DocNo.
     */
    public double getDOCDetails_DocTotalQty(String cCO, String cBranch, String TxTp, String DocNo) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            // An aggregate without GROUP BY always yields exactly one row. For example, lines with
            // quantities 2, 3.5 and 1 give TOT = 6.5. With no matching lines TOT is SQL NULL, and
            // what comes back then depends on how Utils.getCursorDouble treats NULL.
            try (Cursor cursor = database.rawQuery(
                    "SELECT SUM(Quantity)" +
                            " AS 'TOT' FROM DOCDetails" +
                            " WHERE CO=?" +
                            " AND BRANCH=?" +
                            " AND TXTP=?" +
                            " AND DocNo=?",
                    new String[]{cCO, cBranch, TxTp, DocNo}
            )) {
                cursor.moveToFirst();
                // Because the aggregate row always exists, this branch returns whenever the query
                // succeeds. Returning from inside the try-with-resources closes the cursor first.
                if (!cursor.isAfterLast())
                    return (Utils.getCursorDouble(cursor, "TOT"));
            }
        } catch (Exception E) {
            E.fillInStackTrace();
            Log.e("documentDB", "getDOCDetails_DocTotalQty failed", E);
        }

        // Reached only after an exception has been caught and logged, so a failed query and a
        // document whose quantities sum to zero both return 0.0.
        return 0.0;
    }
}
