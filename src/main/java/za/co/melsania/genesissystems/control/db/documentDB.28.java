package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.DOCDetails;

/**
 * Writes order detail lines into the ORDDetails table, either one row at a time or as a batch
 * inside a single transaction. Both methods map the same DOCDetails fields onto the same column
 * names. A column added to the table must be added to both lists, or the two paths will store
 * different data.
 */
public class documentDB {
    /**
     * Opened through open() before each write and never closed here, so the handle stays open
     * between calls.
     */
    private SQLiteDatabase database;

    //region ORDDetails

    public boolean createORDDetails(DOCDetails row) {
        // Inserts one detail line and reports whether it was stored. Returns false when row is
        // null, when the insert fails, or when anything inside throws, so the caller never sees an
        // exception from this method.
        try {
            // The handle is reopened when it is missing, closed, or when the current thread
            // already holds its lock. Otherwise the existing handle is reused.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            boolean bResult = false;
            // A null row skips the insert and returns false without touching the table.
            if (row != null) {
                ContentValues initialValues = new ContentValues();

                // Keys must match the ORDDetails column names exactly. An unknown name makes
                // SQLite reject the insert, which shows up here as a false result rather than an
                // exception.
                initialValues.put("CO", row.CO);
                initialValues.put("BRANCH", row.BRANCH);
                initialValues.put("TXTP", row.TXTP);
                initialValues.put("TillNo", row.TillNo);
                initialValues.put("DocNo", row.DocNo);
                initialValues.put("Account", row.Account);
                initialValues.put("TranDate", row.TranDate);
                initialValues.put("DRCR", row.DRCR);
                initialValues.put("StockCode", row.StockCode);
                initialValues.put("LinkCode", row.LinkCode);
                initialValues.put("Description1", row.Description1);
                initialValues.put("Description2", row.Description2);
                initialValues.put("DiscountType", row.DiscountType);
                initialValues.put("VATCode", row.VATCode);
                initialValues.put("VATIndicator", row.VATIndicator);
                initialValues.put("Wh", row.Wh);
                initialValues.put("SalesRep", row.SalesRep);
                initialValues.put("Dept", row.Dept);
                initialValues.put("SubDept", row.SubDept);
                initialValues.put("StockType", row.StockType);
                initialValues.put("Text1", row.Text1);
                initialValues.put("Text2", row.Text2);
                initialValues.put("PriceCode", row.PriceCode);
                initialValues.put("Promotion", row.Promotion);
                initialValues.put("PromotionType", row.PromotionType);
                initialValues.put("PromotionCode", row.PromotionCode);
                initialValues.put("AuthoriseCode", row.AuthoriseCode);
                initialValues.put("PackSize", row.PackSize);
                initialValues.put("SerialTrack", row.SerialTrack);
                initialValues.put("TileSize", row.TileSize);
                initialValues.put("TileGrade", row.TileGrade);
                initialValues.put("FreeLineInd", row.FreeLineInd);
                initialValues.put("CreditNoteReason", row.CreditNoteReason);
                initialValues.put("BarCode", row.BarCode);
                initialValues.put("EODDate", row.EODDate);
                initialValues.put("Supervisor", row.Supervisor);
                initialValues.put("SapDocNo", row.SapDocNo);
                initialValues.put("Supervisor2", row.Supervisor2);
                initialValues.put("Variant", row.Variant);
                initialValues.put("SourceBranch", row.SourceBranch);
                initialValues.put("BasePriceCode", row.BasePriceCode);
                initialValues.put("PriceChange", row.PriceChange);
                initialValues.put("SaleGroup", row.SaleGroup);
                initialValues.put("DispatchBranch", row.DispatchBranch);
                initialValues.put("SizeItem", row.SizeItem);
                initialValues.put("SizeCode", row.SizeCode);
                initialValues.put("FabricItem", row.FabricItem);
                initialValues.put("DelMthd", row.DelMthd);
                initialValues.put("CCYCode", row.CCYCode);
                initialValues.put("CCYRateDate", row.CCYRateDate);
                initialValues.put("Text3", row.Text3);
                initialValues.put("Text4", row.Text4);
                initialValues.put("ImportTxTp", row.ImportTxTp);
                initialValues.put("ImportDocNo", row.ImportDocNo);
                initialValues.put("LineNotes", row.LineNotes);
                initialValues.put("DispatchItem", row.DispatchItem);
                initialValues.put("PORequest", row.PORequest);
                //Double values
                initialValues.put("POReqQty", row.POReqQty);
                initialValues.put("Quantity", row.Quantity);
                initialValues.put("Price", row.Price);
                initialValues.put("PriceExcl", row.PriceExcl);
                initialValues.put("PriceIncl", row.PriceIncl);
                initialValues.put("DiscountValue", row.DiscountValue);
                initialValues.put("LineDiscount", row.LineDiscount);
                initialValues.put("LineVAT", row.LineVAT);
                initialValues.put("LineTotal", row.LineTotal);
                initialValues.put("LineTotalExcl", row.LineTotalExcl);
                initialValues.put("LineTotalIncl", row.LineTotalIncl);

                initialValues.put("LinkQty", row.LinkQty);
                initialValues.put("VATRate", row.VATRate);
                initialValues.put("CostExcl", row.CostExcl);
                initialValues.put("CostIncl", row.CostIncl);
                initialValues.put("TotalCostExcl", row.TotalCostExcl);
                initialValues.put("TotalCostIncl", row.TotalCostIncl);
                initialValues.put("Profit", row.Profit);
                initialValues.put("Weight", row.Weight);
                initialValues.put("OldPrice", row.OldPrice);
                initialValues.put("SqmBox", row.SqmBox);
                initialValues.put("Cases", row.Cases);
                initialValues.put("Palettes", row.Palettes);
                initialValues.put("DispatchQty", row.DispatchQty);
                initialValues.put("DispatchReturns", row.DispatchReturns);
                initialValues.put("DispatchBalance", row.DispatchBalance);
                initialValues.put("RebAmnt", row.RebAmnt);
                initialValues.put("QtyInvoice", row.QtyInvoice);
                initialValues.put("QtyReturned", row.QtyReturned);
                initialValues.put("QtyBalance", row.QtyBalance);
                initialValues.put("BaseDocAmnt", row.BaseDocAmnt);
                initialValues.put("BaseDocBal", row.BaseDocBal);
                initialValues.put("BasePayamnt", row.BasePayamnt);
                initialValues.put("BasePayDisc", row.BasePayDisc);
                initialValues.put("Dimensions", row.Dimensions);
                initialValues.put("TotalDiscount", row.TotalDiscount);
                initialValues.put("FinalTotal", row.FinalTotal);
                initialValues.put("ManProfit", row.ManProfit);
                initialValues.put("ManDiscount", row.ManDiscount);
                initialValues.put("ManVAT", row.ManVAT);
                initialValues.put("ManTotal", row.ManTotal);
                initialValues.put("Onhand", row.Onhand);
                initialValues.put("AvgWeekSale", row.AvgWeekSale);
                initialValues.put("AvgCostExcl", row.AvgCostExcl);
                initialValues.put("AvgCostIncl", row.AvgCostIncl);
                initialValues.put("RebAvgAmnt", row.RebAvgAmnt);
                initialValues.put("BasePrice", row.BasePrice);
                initialValues.put("ManQty", row.ManQty);
                initialValues.put("ManPrice", row.ManPrice);
                initialValues.put("PickQty", row.PickQty);
                initialValues.put("CCYRate", row.CCYRate);
                initialValues.put("CCYPriceExcl", row.CCYPriceExcl);
                initialValues.put("CCYPriceIncl", row.CCYPriceIncl);
                initialValues.put("CCYTotalExcl", row.CCYTotalExcl);
                initialValues.put("CCYTotalIncl", row.CCYTotalIncl);
                initialValues.put("CCYTax", row.CCYTax);
                initialValues.put("SallyDiscExcl", row.SallyDiscExcl);
                initialValues.put("SallyDiscIncl", row.SallyDiscIncl);
                //Int values
                initialValues.put("LineNo", row.LineNo);
                initialValues.put("Units", row.Units);
                initialValues.put("AP", row.AP);
                initialValues.put("SerialCount", row.SerialCount);
                initialValues.put("NoOfBox", row.NoOfBox);
                initialValues.put("BaseLine", row.BaseLine);
                initialValues.put("DispatchBox", row.DispatchBox);
                initialValues.put("SplitCode", row.SplitCode);
                initialValues.put("SplitQty", row.SplitQty);
                initialValues.put("SplitUnits", row.SplitUnits);
                initialValues.put("LoyaltyPnts", row.LoyaltyPnts);
                initialValues.put("PickBox", row.PickBox);
                initialValues.put("ImportRecID", row.ImportRecID);
                initialValues.put("DispatchID", row.DispatchID);
                initialValues.put("POReqNo", row.POReqNo);

                // Stamped with the time of this call, formatted by GENESIS.DTO. Nothing on the row
                // decides this column.
                initialValues.put("DTO", GENESIS.DTO.format(new Date()));

                // insert returns the new rowid, or -1 on failure. Only a positive rowid counts as
                // success here.
                bResult = database.insert("ORDDetails", null, initialValues) > 0;
            }
            return bResult;
        }catch(Exception exc){
            exc.fillInStackTrace();
            // Any exception, including one thrown while reading a field, is logged under the
            // "documentDB" tag and turned into false.
            Log.e("documentDB", "createORDDetails failed", exc);
            return false;
        }
    }


    /**
     * Inserts every element of list in one transaction. A failing row is logged and skipped, and
     * the rest are still committed. The table can therefore end up holding only part of the list,
     * and nothing is returned to tell the caller which rows were lost. Unlike the single-row
     * method, failures from open() or beginTransaction() propagate to the caller. A null list
     * throws NullPointerException out of the method after the transaction has begun, and nothing
     * is committed. An empty list commits an empty transaction.
     */
    public void createORDDetails(List<DOCDetails> list) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
            open();
        // One transaction means SQLite commits once for the whole list instead of once per insert.
        // setTransactionSuccessful must be reached, or endTransaction rolls back every row of the
        // batch.
        database.beginTransaction();
        // one timestamp shared by every row of the batch
        final String DTO = GENESIS.DTO.format(new Date());
        try {
            // A null element throws on its first field read inside the inner try, so it is logged
            // and skipped like any other bad row.
            for (DOCDetails row : list) {
                // The per-row try keeps one bad row from leaving the loop. Leaving the loop would
                // skip setTransactionSuccessful and roll back every row already inserted.
                try {
                    ContentValues initialValues = new ContentValues();

                    initialValues.put("CO", row.CO);
                    initialValues.put("BRANCH", row.BRANCH);
                    initialValues.put("TXTP", row.TXTP);
                    initialValues.put("TillNo", row.TillNo);
                    initialValues.put("DocNo", row.DocNo);
                    initialValues.put("Account", row.Account);
                    initialValues.put("TranDate", row.TranDate);
                    initialValues.put("DRCR", row.DRCR);
                    initialValues.put("StockCode", row.StockCode);
                    initialValues.put("LinkCode", row.LinkCode);
                    initialValues.put("Description1", row.Description1);
                    initialValues.put("Description2", row.Description2);
                    initialValues.put("DiscountType", row.DiscountType);
                    initialValues.put("VATCode", row.VATCode);
                    initialValues.put("VATIndicator", row.VATIndicator);
                    initialValues.put("Wh", row.Wh);
                    initialValues.put("SalesRep", row.SalesRep);
                    initialValues.put("Dept", row.Dept);
                    initialValues.put("SubDept", row.SubDept);
                    initialValues.put("StockType", row.StockType);
                    initialValues.put("Text1", row.Text1);
                    initialValues.put("Text2", row.Text2);
                    initialValues.put("PriceCode", row.PriceCode);
                    initialValues.put("Promotion", row.Promotion);
                    initialValues.put("PromotionType", row.PromotionType);
                    initialValues.put("PromotionCode", row.PromotionCode);
                    initialValues.put("AuthoriseCode", row.AuthoriseCode);
                    initialValues.put("PackSize", row.PackSize);
                    initialValues.put("SerialTrack", row.SerialTrack);
                    initialValues.put("TileSize", row.TileSize);
                    initialValues.put("TileGrade", row.TileGrade);
                    initialValues.put("FreeLineInd", row.FreeLineInd);
                    initialValues.put("CreditNoteReason", row.CreditNoteReason);
                    initialValues.put("BarCode", row.BarCode);
                    initialValues.put("EODDate", row.EODDate);
                    initialValues.put("Supervisor", row.Supervisor);
                    initialValues.put("SapDocNo", row.SapDocNo);
                    initialValues.put("Supervisor2", row.Supervisor2);
                    initialValues.put("Variant", row.Variant);
                    initialValues.put("SourceBranch", row.SourceBranch);
                    initialValues.put("BasePriceCode", row.BasePriceCode);
                    initialValues.put("PriceChange", row.PriceChange);
                    initialValues.put("SaleGroup", row.SaleGroup);
                    initialValues.put("DispatchBranch", row.DispatchBranch);
                    initialValues.put("SizeItem", row.SizeItem);
                    initialValues.put("SizeCode", row.SizeCode);
                    initialValues.put("FabricItem", row.FabricItem);
                    initialValues.put("DelMthd", row.DelMthd);
                    initialValues.put("CCYCode", row.CCYCode);
                    initialValues.put("CCYRateDate", row.CCYRateDate);
                    initialValues.put("Text3", row.Text3);
                    initialValues.put("Text4", row.Text4);
                    initialValues.put("ImportTxTp", row.ImportTxTp);
                    initialValues.put("ImportDocNo", row.ImportDocNo);
                    initialValues.put("LineNotes", row.LineNotes);
                    initialValues.put("DispatchItem", row.DispatchItem);
                    initialValues.put("PORequest", row.PORequest);
                    //Double values
                    initialValues.put("POReqQty", row.POReqQty);
                    initialValues.put("Quantity", row.Quantity);
                    initialValues.put("Price", row.Price);
                    initialValues.put("PriceExcl", row.PriceExcl);
                    initialValues.put("PriceIncl", row.PriceIncl);
                    initialValues.put("DiscountValue", row.DiscountValue);
                    initialValues.put("LineDiscount", row.LineDiscount);
                    initialValues.put("LineVAT", row.LineVAT);
                    initialValues.put("LineTotal", row.LineTotal);
                    initialValues.put("LineTotalExcl", row.LineTotalExcl);
                    initialValues.put("LineTotalIncl", row.LineTotalIncl);

                    initialValues.put("LinkQty", row.LinkQty);
                    initialValues.put("VATRate", row.VATRate);
                    initialValues.put("CostExcl", row.CostExcl);
                    initialValues.put("CostIncl", row.CostIncl);
                    initialValues.put("TotalCostExcl", row.TotalCostExcl);
                    initialValues.put("TotalCostIncl", row.TotalCostIncl);
                    initialValues.put("Profit", row.Profit);
                    initialValues.put("Weight", row.Weight);
                    initialValues.put("OldPrice", row.OldPrice);
                    initialValues.put("SqmBox", row.SqmBox);
                    initialValues.put("Cases", row.Cases);
                    initialValues.put("Palettes", row.Palettes);
                    initialValues.put("DispatchQty", row.DispatchQty);
                    initialValues.put("DispatchReturns", row.DispatchReturns);
                    initialValues.put("DispatchBalance", row.DispatchBalance);
                    initialValues.put("RebAmnt", row.RebAmnt);
                    initialValues.put("QtyInvoice", row.QtyInvoice);
                    initialValues.put("QtyReturned", row.QtyReturned);
                    initialValues.put("QtyBalance", row.QtyBalance);
                    initialValues.put("BaseDocAmnt", row.BaseDocAmnt);
                    initialValues.put("BaseDocBal", row.BaseDocBal);
                    initialValues.put("BasePayamnt", row.BasePayamnt);
                    initialValues.put("BasePayDisc", row.BasePayDisc);
                    initialValues.put("Dimensions", row.Dimensions);
                    initialValues.put("TotalDiscount", row.TotalDiscount);
                    initialValues.put("FinalTotal", row.FinalTotal);
                    initialValues.put("ManProfit", row.ManProfit);
                    initialValues.put("ManDiscount", row.ManDiscount);
                    initialValues.put("ManVAT", row.ManVAT);
                    initialValues.put("ManTotal", row.ManTotal);
                    initialValues.put("Onhand", row.Onhand);
                    initialValues.put("AvgWeekSale", row.AvgWeekSale);
                    initialValues.put("AvgCostExcl", row.AvgCostExcl);
                    initialValues.put("AvgCostIncl", row.AvgCostIncl);
                    initialValues.put("RebAvgAmnt", row.RebAvgAmnt);
                    initialValues.put("BasePrice", row.BasePrice);
                    initialValues.put("ManQty", row.ManQty);
                    initialValues.put("ManPrice", row.ManPrice);
                    initialValues.put("PickQty", row.PickQty);
                    initialValues.put("CCYRate", row.CCYRate);
                    initialValues.put("CCYPriceExcl", row.CCYPriceExcl);
                    initialValues.put("CCYPriceIncl", row.CCYPriceIncl);
                    initialValues.put("CCYTotalExcl", row.CCYTotalExcl);
                    initialValues.put("CCYTotalIncl", row.CCYTotalIncl);
                    initialValues.put("CCYTax", row.CCYTax);
                    initialValues.put("SallyDiscExcl", row.SallyDiscExcl);
                    initialValues.put("SallyDiscIncl", row.SallyDiscIncl);
                    //Int values
                    initialValues.put("LineNo", row.LineNo);
                    initialValues.put("Units", row.Units);
                    initialValues.put("AP", row.AP);
                    initialValues.put("SerialCount", row.SerialCount);
                    initialValues.put("NoOfBox", row.NoOfBox);
                    initialValues.put("BaseLine", row.BaseLine);
                    initialValues.put("DispatchBox", row.DispatchBox);
                    initialValues.put("SplitCode", row.SplitCode);
                    initialValues.put("SplitQty", row.SplitQty);
                    initialValues.put("SplitUnits", row.SplitUnits);
                    initialValues.put("LoyaltyPnts", row.LoyaltyPnts);
                    initialValues.put("PickBox", row.PickBox);
                    initialValues.put("ImportRecID", row.ImportRecID);
                    initialValues.put("DispatchID", row.DispatchID);
                    initialValues.put("POReqNo", row.POReqNo);

                    // Same value for every row in this call, whereas the single-row method takes
                    // the time at each insert.
                    initialValues.put("DTO", DTO);

                    // The result is ignored. insert reports constraint or column errors by
                    // returning -1 rather than throwing, so such rows are dropped without ever
                    // reaching the catch below.
                    database.insert("ORDDetails", null, initialValues);
                }catch(Exception exc){
                    exc.fillInStackTrace();
                    Log.e("documentDB", "createORDDetails failed", exc);
                }
            }
            // Reached even when some rows failed, so the rows that did insert are committed.
            database.setTransactionSuccessful();
        }finally{
            // Always ends the transaction. If the loop was left by an exception,
            // setTransactionSuccessful was skipped and everything inserted so far rolls back.
            database.endTransaction();
        }

    }

    //endregion

}
