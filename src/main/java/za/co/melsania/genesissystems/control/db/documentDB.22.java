package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.DOCDetails;

/**
 * Writes DOCDetails lines into the ParkDOCDetails table through the database field, calling open()
 * on demand before each write.
 */
public class documentDB {
    // Instance variables

    private SQLiteDatabase database;

    /**
     * Inserts one DOCDetails row into ParkDOCDetails and reports whether it was stored. It never
     * throws: any exception, including one from open(), is logged and returned as false.
     */
    public boolean createParkDOCDetails(DOCDetails docDetails) {
        try {
            // The database is reopened when it is null, closed, or when the current thread already
            // holds its lock, for example while this thread is inside a transaction.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // This check comes after the open step, so a null argument still opens the database
            // but inserts nothing and returns false.
            if (docDetails == null) {
                return false;
            }

            ContentValues values = new ContentValues();

            // The column names here must match the ParkDOCDetails schema. The list method below
            // puts the same columns, so a column added or renamed in one method has to be changed
            // in the other as well.
            values.put("CO", docDetails.CO);
            values.put("BRANCH", docDetails.BRANCH);
            values.put("TXTP", docDetails.TXTP);
            values.put("TillNo", docDetails.TillNo);
            values.put("DocNo", docDetails.DocNo);
            values.put("Account", docDetails.Account);
            values.put("TranDate", docDetails.TranDate);
            values.put("DRCR", docDetails.DRCR);
            values.put("StockCode", docDetails.StockCode);
            values.put("LinkCode", docDetails.LinkCode);
            values.put("Description1", docDetails.Description1);
            values.put("Description2", docDetails.Description2);
            values.put("DiscountType", docDetails.DiscountType);
            values.put("VATCode", docDetails.VATCode);
            values.put("VATIndicator", docDetails.VATIndicator);
            values.put("Wh", docDetails.Wh);
            values.put("SalesRep", docDetails.SalesRep);
            values.put("Dept", docDetails.Dept);
            values.put("SubDept", docDetails.SubDept);
            values.put("StockType", docDetails.StockType);
            values.put("Text1", docDetails.Text1);
            values.put("Text2", docDetails.Text2);
            values.put("PriceCode", docDetails.PriceCode);
            values.put("Promotion", docDetails.Promotion);
            values.put("PromotionType", docDetails.PromotionType);
            values.put("PromotionCode", docDetails.PromotionCode);
            values.put("AuthoriseCode", docDetails.AuthoriseCode);
            values.put("PackSize", docDetails.PackSize);
            values.put("SerialTrack", docDetails.SerialTrack);
            values.put("TileSize", docDetails.TileSize);
            values.put("TileGrade", docDetails.TileGrade);
            values.put("FreeLineInd", docDetails.FreeLineInd);
            values.put("CreditNoteReason", docDetails.CreditNoteReason);
            values.put("BarCode", docDetails.BarCode);
            values.put("EODDate", docDetails.EODDate);
            values.put("Supervisor", docDetails.Supervisor);
            values.put("SapDocNo", docDetails.SapDocNo);
            values.put("Supervisor2", docDetails.Supervisor2);
            values.put("Variant", docDetails.Variant);
            values.put("SourceBranch", docDetails.SourceBranch);
            values.put("BasePriceCode", docDetails.BasePriceCode);
            values.put("PriceChange", docDetails.PriceChange);
            values.put("SaleGroup", docDetails.SaleGroup);
            values.put("DispatchBranch", docDetails.DispatchBranch);
            values.put("SizeItem", docDetails.SizeItem);
            values.put("SizeCode", docDetails.SizeCode);
            values.put("FabricItem", docDetails.FabricItem);
            values.put("DelMthd", docDetails.DelMthd);
            values.put("CCYCode", docDetails.CCYCode);
            values.put("CCYRateDate", docDetails.CCYRateDate);
            values.put("Text3", docDetails.Text3);
            values.put("Text4", docDetails.Text4);
            values.put("ImportTxTp", docDetails.ImportTxTp);
            values.put("ImportDocNo", docDetails.ImportDocNo);
            values.put("LineNotes", docDetails.LineNotes);
            values.put("DispatchItem", docDetails.DispatchItem);
            values.put("PORequest", docDetails.PORequest);

            values.put("POReqQty", docDetails.POReqQty);
            values.put("Quantity", docDetails.Quantity);
            values.put("Price", docDetails.Price);
            values.put("PriceExcl", docDetails.PriceExcl);
            values.put("PriceIncl", docDetails.PriceIncl);
            values.put("DiscountValue", docDetails.DiscountValue);
            values.put("LineDiscount", docDetails.LineDiscount);
            values.put("LineVAT", docDetails.LineVAT);
            values.put("LineTotal", docDetails.LineTotal);
            values.put("LineTotalExcl", docDetails.LineTotalExcl);
            values.put("LineTotalIncl", docDetails.LineTotalIncl);
            values.put("LinkQty", docDetails.LinkQty);
            values.put("VATRate", docDetails.VATRate);
            values.put("CostExcl", docDetails.CostExcl);
            values.put("CostIncl", docDetails.CostIncl);
            values.put("TotalCostExcl", docDetails.TotalCostExcl);
            values.put("TotalCostIncl", docDetails.TotalCostIncl);
            values.put("Profit", docDetails.Profit);
            values.put("Weight", docDetails.Weight);
            values.put("OldPrice", docDetails.OldPrice);
            values.put("SqmBox", docDetails.SqmBox);
            values.put("Cases", docDetails.Cases);
            values.put("Palettes", docDetails.Palettes);
            values.put("DispatchQty", docDetails.DispatchQty);
            values.put("DispatchReturns", docDetails.DispatchReturns);
            values.put("DispatchBalance", docDetails.DispatchBalance);
            values.put("RebAmnt", docDetails.RebAmnt);
            values.put("QtyInvoice", docDetails.QtyInvoice);
            values.put("QtyReturned", docDetails.QtyReturned);
            values.put("QtyBalance", docDetails.QtyBalance);
            values.put("BaseDocAmnt", docDetails.BaseDocAmnt);
            values.put("BaseDocBal", docDetails.BaseDocBal);
            values.put("BasePayamnt", docDetails.BasePayamnt);
            values.put("BasePayDisc", docDetails.BasePayDisc);
            values.put("Dimensions", docDetails.Dimensions);
            values.put("TotalDiscount", docDetails.TotalDiscount);
            values.put("FinalTotal", docDetails.FinalTotal);
            values.put("ManProfit", docDetails.ManProfit);
            values.put("ManDiscount", docDetails.ManDiscount);
            values.put("ManVAT", docDetails.ManVAT);
            values.put("ManTotal", docDetails.ManTotal);
            values.put("Onhand", docDetails.Onhand);
            values.put("AvgWeekSale", docDetails.AvgWeekSale);
            values.put("AvgCostExcl", docDetails.AvgCostExcl);
            values.put("AvgCostIncl", docDetails.AvgCostIncl);
            values.put("RebAvgAmnt", docDetails.RebAvgAmnt);
            values.put("BasePrice", docDetails.BasePrice);
            values.put("ManQty", docDetails.ManQty);
            values.put("ManPrice", docDetails.ManPrice);
            values.put("PickQty", docDetails.PickQty);
            values.put("CCYRate", docDetails.CCYRate);
            values.put("CCYPriceExcl", docDetails.CCYPriceExcl);
            values.put("CCYPriceIncl", docDetails.CCYPriceIncl);
            values.put("CCYTotalExcl", docDetails.CCYTotalExcl);
            values.put("CCYTotalIncl", docDetails.CCYTotalIncl);
            values.put("CCYTax", docDetails.CCYTax);
            values.put("SallyDiscExcl", docDetails.SallyDiscExcl);
            values.put("SallyDiscIncl", docDetails.SallyDiscIncl);

            values.put("LineNo", docDetails.LineNo);
            values.put("Units", docDetails.Units);
            values.put("AP", docDetails.AP);
            values.put("SerialCount", docDetails.SerialCount);
            values.put("NoOfBox", docDetails.NoOfBox);
            values.put("BaseLine", docDetails.BaseLine);
            values.put("DispatchBox", docDetails.DispatchBox);
            values.put("SplitCode", docDetails.SplitCode);
            values.put("SplitQty", docDetails.SplitQty);
            values.put("SplitUnits", docDetails.SplitUnits);
            values.put("LoyaltyPnts", docDetails.LoyaltyPnts);
            values.put("PickBox", docDetails.PickBox);
            values.put("ImportRecID", docDetails.ImportRecID);
            values.put("DispatchID", docDetails.DispatchID);
            values.put("POReqNo", docDetails.POReqNo);

            // The DTO column is stamped with the current time at the moment of this call,
            // formatted by GENESIS.DTO. It is not taken from docDetails, so any DTO value on the
            // object is ignored.
            values.put("DTO", GENESIS.DTO.format(new Date()));

            // SQLiteDatabase.insert returns the new row ID, or -1 when SQLite rejects the row. It
            // does not throw, so a positive ID is the only sign that the row was stored.
            return database.insert("ParkDOCDetails", null, values) > 0;

        } catch (Exception e) {
            e.fillInStackTrace();
            // Both a failed open() and a failed put end here, and the caller receives only false.
            Log.e("documentDB", "createParkDOCDetails failed", e);
            return false;
        }
    }

    /**
     * Inserts every element of the list into ParkDOCDetails inside a single transaction. The
     * method returns nothing, so the caller cannot tell which rows, if any, were stored. A null
     * list throws a NullPointerException once the transaction has begun; the finally block then
     * rolls the transaction back and the exception still reaches the caller. Unlike the single-row
     * method, a failure in open() is not caught here.
     */
    public void createParkDOCDetails(List<DOCDetails> parkedDOCDetails) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }

        // The transaction is begun outside the try block, so endTransaction() runs only when a
        // transaction has actually been started. All inserts share one commit, which saves a
        // separate journal write for each row.
        database.beginTransaction();
        // The timestamp is formatted once, before the loop, so every row in one batch carries the
        // same DTO value.
        String dtoTxt = GENESIS.DTO.format(new Date());
        try {
            for (DOCDetails docDetails : parkedDOCDetails) {
                // The catch block for each row keeps a single bad element from aborting the batch.
                // A null element throws here on its first field read; it is logged and skipped,
                // and the rest of the batch still goes in.
                try {
                    ContentValues values = new ContentValues();

                    values.put("CO", docDetails.CO);
                    values.put("BRANCH", docDetails.BRANCH);
                    values.put("TXTP", docDetails.TXTP);
                    values.put("TillNo", docDetails.TillNo);
                    values.put("DocNo", docDetails.DocNo);
                    values.put("Account", docDetails.Account);
                    values.put("TranDate", docDetails.TranDate);
                    values.put("DRCR", docDetails.DRCR);
                    values.put("StockCode", docDetails.StockCode);
                    values.put("LinkCode", docDetails.LinkCode);
                    values.put("Description1", docDetails.Description1);
                    values.put("Description2", docDetails.Description2);
                    values.put("DiscountType", docDetails.DiscountType);
                    values.put("VATCode", docDetails.VATCode);
                    values.put("VATIndicator", docDetails.VATIndicator);
                    values.put("Wh", docDetails.Wh);
                    values.put("SalesRep", docDetails.SalesRep);
                    values.put("Dept", docDetails.Dept);
                    values.put("SubDept", docDetails.SubDept);
                    values.put("StockType", docDetails.StockType);
                    values.put("Text1", docDetails.Text1);
                    values.put("Text2", docDetails.Text2);
                    values.put("PriceCode", docDetails.PriceCode);
                    values.put("Promotion", docDetails.Promotion);
                    values.put("PromotionType", docDetails.PromotionType);
                    values.put("PromotionCode", docDetails.PromotionCode);
                    values.put("AuthoriseCode", docDetails.AuthoriseCode);
                    values.put("PackSize", docDetails.PackSize);
                    values.put("SerialTrack", docDetails.SerialTrack);
                    values.put("TileSize", docDetails.TileSize);
                    values.put("TileGrade", docDetails.TileGrade);
                    values.put("FreeLineInd", docDetails.FreeLineInd);
                    values.put("CreditNoteReason", docDetails.CreditNoteReason);
                    values.put("BarCode", docDetails.BarCode);
                    values.put("EODDate", docDetails.EODDate);
                    values.put("Supervisor", docDetails.Supervisor);
                    values.put("SapDocNo", docDetails.SapDocNo);
                    values.put("Supervisor2", docDetails.Supervisor2);
                    values.put("Variant", docDetails.Variant);
                    values.put("SourceBranch", docDetails.SourceBranch);
                    values.put("BasePriceCode", docDetails.BasePriceCode);
                    values.put("PriceChange", docDetails.PriceChange);
                    values.put("SaleGroup", docDetails.SaleGroup);
                    values.put("DispatchBranch", docDetails.DispatchBranch);
                    values.put("SizeItem", docDetails.SizeItem);
                    values.put("SizeCode", docDetails.SizeCode);
                    values.put("FabricItem", docDetails.FabricItem);
                    values.put("DelMthd", docDetails.DelMthd);
                    values.put("CCYCode", docDetails.CCYCode);
                    values.put("CCYRateDate", docDetails.CCYRateDate);
                    values.put("Text3", docDetails.Text3);
                    values.put("Text4", docDetails.Text4);
                    values.put("ImportTxTp", docDetails.ImportTxTp);
                    values.put("ImportDocNo", docDetails.ImportDocNo);
                    values.put("LineNotes", docDetails.LineNotes);
                    values.put("DispatchItem", docDetails.DispatchItem);
                    values.put("PORequest", docDetails.PORequest);

                    values.put("POReqQty", docDetails.POReqQty);
                    values.put("Quantity", docDetails.Quantity);
                    values.put("Price", docDetails.Price);
                    values.put("PriceExcl", docDetails.PriceExcl);
                    values.put("PriceIncl", docDetails.PriceIncl);
                    values.put("DiscountValue", docDetails.DiscountValue);
                    values.put("LineDiscount", docDetails.LineDiscount);
                    values.put("LineVAT", docDetails.LineVAT);
                    values.put("LineTotal", docDetails.LineTotal);
                    values.put("LineTotalExcl", docDetails.LineTotalExcl);
                    values.put("LineTotalIncl", docDetails.LineTotalIncl);
                    values.put("LinkQty", docDetails.LinkQty);
                    values.put("VATRate", docDetails.VATRate);
                    values.put("CostExcl", docDetails.CostExcl);
                    values.put("CostIncl", docDetails.CostIncl);
                    values.put("TotalCostExcl", docDetails.TotalCostExcl);
                    values.put("TotalCostIncl", docDetails.TotalCostIncl);
                    values.put("Profit", docDetails.Profit);
                    values.put("Weight", docDetails.Weight);
                    values.put("OldPrice", docDetails.OldPrice);
                    values.put("SqmBox", docDetails.SqmBox);
                    values.put("Cases", docDetails.Cases);
                    values.put("Palettes", docDetails.Palettes);
                    values.put("DispatchQty", docDetails.DispatchQty);
                    values.put("DispatchReturns", docDetails.DispatchReturns);
                    values.put("DispatchBalance", docDetails.DispatchBalance);
                    values.put("RebAmnt", docDetails.RebAmnt);
                    values.put("QtyInvoice", docDetails.QtyInvoice);
                    values.put("QtyReturned", docDetails.QtyReturned);
                    values.put("QtyBalance", docDetails.QtyBalance);
                    values.put("BaseDocAmnt", docDetails.BaseDocAmnt);
                    values.put("BaseDocBal", docDetails.BaseDocBal);
                    values.put("BasePayamnt", docDetails.BasePayamnt);
                    values.put("BasePayDisc", docDetails.BasePayDisc);
                    values.put("Dimensions", docDetails.Dimensions);
                    values.put("TotalDiscount", docDetails.TotalDiscount);
                    values.put("FinalTotal", docDetails.FinalTotal);
                    values.put("ManProfit", docDetails.ManProfit);
                    values.put("ManDiscount", docDetails.ManDiscount);
                    values.put("ManVAT", docDetails.ManVAT);
                    values.put("ManTotal", docDetails.ManTotal);
                    values.put("Onhand", docDetails.Onhand);
                    values.put("AvgWeekSale", docDetails.AvgWeekSale);
                    values.put("AvgCostExcl", docDetails.AvgCostExcl);
                    values.put("AvgCostIncl", docDetails.AvgCostIncl);
                    values.put("RebAvgAmnt", docDetails.RebAvgAmnt);
                    values.put("BasePrice", docDetails.BasePrice);
                    values.put("ManQty", docDetails.ManQty);
                    values.put("ManPrice", docDetails.ManPrice);
                    values.put("PickQty", docDetails.PickQty);
                    values.put("CCYRate", docDetails.CCYRate);
                    values.put("CCYPriceExcl", docDetails.CCYPriceExcl);
                    values.put("CCYPriceIncl", docDetails.CCYPriceIncl);
                    values.put("CCYTotalExcl", docDetails.CCYTotalExcl);
                    values.put("CCYTotalIncl", docDetails.CCYTotalIncl);
                    values.put("CCYTax", docDetails.CCYTax);
                    values.put("SallyDiscExcl", docDetails.SallyDiscExcl);
                    values.put("SallyDiscIncl", docDetails.SallyDiscIncl);

                    values.put("LineNo", docDetails.LineNo);
                    values.put("Units", docDetails.Units);
                    values.put("AP", docDetails.AP);
                    values.put("SerialCount", docDetails.SerialCount);
                    values.put("NoOfBox", docDetails.NoOfBox);
                    values.put("BaseLine", docDetails.BaseLine);
                    values.put("DispatchBox", docDetails.DispatchBox);
                    values.put("SplitCode", docDetails.SplitCode);
                    values.put("SplitQty", docDetails.SplitQty);
                    values.put("SplitUnits", docDetails.SplitUnits);
                    values.put("LoyaltyPnts", docDetails.LoyaltyPnts);
                    values.put("PickBox", docDetails.PickBox);
                    values.put("ImportRecID", docDetails.ImportRecID);
                    values.put("DispatchID", docDetails.DispatchID);
                    values.put("POReqNo", docDetails.POReqNo);

                    values.put("DTO", dtoTxt);

                    // The returned row ID is ignored. A row that SQLite rejects yields -1 rather
                    // than an exception, so that row is dropped without any log entry from this
                    // method.
                    database.insert("ParkDOCDetails", null, values);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createParkDOCDetails failed", e);
                }
            }
            // This line is reached whenever the loop completes, even if some rows failed. The
            // transaction is therefore committed with whatever rows did succeed.
            database.setTransactionSuccessful();
        } finally {
            // endTransaction() commits if the transaction was marked successful and rolls back
            // otherwise. Rollback happens only when an exception escapes the loop itself.
            database.endTransaction();
        }
    }

}
