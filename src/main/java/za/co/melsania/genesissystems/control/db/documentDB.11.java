package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCDetails;

/**
 * Reads and writes the DOCDetails table through one SQLiteDatabase handle, which each public
 * method reopens through open() when it is missing, closed, or held by the current thread.
 */
public class documentDB {
    private SQLiteDatabase database;

    /**
     * Returns true when at least one DOCDetails row matches the key columns of the model. It
     * returns false for a null model and also when the lookup throws, so a false result does not
     * always mean the row is absent.
     */
    public boolean checkDOCDetails(DOCDetails model) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (model != null) {
                // Only RECID is selected, because the caller just needs to know whether a match
                // exists. The match is on CO, TXTP, DocNo, StockCode, LinkCode and LineNo alone,
                // so a stored row that differs only in other columns, for example BRANCH or
                // TillNo, still counts as existing.
                Cursor cur = database.query("DOCDetails", new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(model.CO) + " AND " +
                                "TXTP=" + Utils.QuotedStr(model.TXTP) + " AND " +
                                "DocNo=" + Utils.QuotedStr(model.DocNo) + " AND " +
                                "StockCode=" + Utils.QuotedStr(model.StockCode) + " AND " +
                                "LinkCode=" + Utils.QuotedStr(model.LinkCode) + " AND " +
                                "LineNo=" + Utils.QuotedStr(model.LineNo) + " "
                        , null, null, null, null);
                // The inner finally closes the cursor even if moveToFirst throws, before the outer
                // catch handles the exception.
                try {
                    // moveToFirst is false on an empty result, which is the "not found" case.
                    result = cur.moveToFirst();
                } finally {
                    if (cur != null)
                        cur.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkDOCDetails failed", e);
        }
        return result;
    }

    /**
     * Inserts one DOCDetails row and returns true only when the insert produced a row id. It
     * returns false for a null model and when any exception is thrown. It does not check for an
     * existing row itself; checkDOCDetails does that separately.
     */
    public boolean createDOCDetails(DOCDetails model) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (model != null) {
                ContentValues values = new ContentValues();
                // The column names here must match the DOCDetails table and must stay in step with
                // the list in the batch overload below, which maps the same fields one for one.
                values.put("CO", model.CO);
                values.put("BRANCH", model.BRANCH);
                values.put("TXTP", model.TXTP);
                values.put("TillNo", model.TillNo);
                values.put("DocNo", model.DocNo);
                values.put("Account", model.Account);
                values.put("TranDate", model.TranDate);
                values.put("DRCR", model.DRCR);
                values.put("StockCode", model.StockCode);
                values.put("LinkCode", model.LinkCode);
                values.put("Description1", model.Description1);
                values.put("Description2", model.Description2);
                values.put("DiscountType", model.DiscountType);
                values.put("VATCode", model.VATCode);
                values.put("VATIndicator", model.VATIndicator);
                values.put("Wh", model.Wh);
                values.put("SalesRep", model.SalesRep);
                values.put("Dept", model.Dept);
                values.put("SubDept", model.SubDept);
                values.put("StockType", model.StockType);
                values.put("Text1", model.Text1);
                values.put("Text2", model.Text2);
                values.put("PriceCode", model.PriceCode);
                values.put("Promotion", model.Promotion);
                values.put("PromotionType", model.PromotionType);
                values.put("PromotionCode", model.PromotionCode);
                values.put("AuthoriseCode", model.AuthoriseCode);
                values.put("PackSize", model.PackSize);
                values.put("SerialTrack", model.SerialTrack);
                values.put("TileSize", model.TileSize);
                values.put("TileGrade", model.TileGrade);
                values.put("FreeLineInd", model.FreeLineInd);
                values.put("CreditNoteReason", model.CreditNoteReason);
                values.put("BarCode", model.BarCode);
                values.put("EODDate", model.EODDate);
                values.put("Supervisor", model.Supervisor);
                values.put("SapDocNo", model.SapDocNo);
                values.put("Supervisor2", model.Supervisor2);
                values.put("Variant", model.Variant);
                values.put("SourceBranch", model.SourceBranch);
                values.put("BasePriceCode", model.BasePriceCode);
                values.put("PriceChange", model.PriceChange);
                values.put("SaleGroup", model.SaleGroup);
                values.put("DispatchBranch", model.DispatchBranch);
                values.put("SizeItem", model.SizeItem);
                values.put("SizeCode", model.SizeCode);
                values.put("FabricItem", model.FabricItem);
                values.put("DelMthd", model.DelMthd);
                values.put("CCYCode", model.CCYCode);
                values.put("CCYRateDate", model.CCYRateDate);
                values.put("Text3", model.Text3);
                values.put("Text4", model.Text4);
                values.put("ImportTxTp", model.ImportTxTp);
                values.put("ImportDocNo", model.ImportDocNo);
                values.put("LineNotes", model.LineNotes);
                values.put("DispatchItem", model.DispatchItem);
                values.put("PORequest", model.PORequest);
                values.put("POReqQty", model.POReqQty);
                values.put("Quantity", model.Quantity);
                values.put("Price", model.Price);
                values.put("PriceExcl", model.PriceExcl);
                values.put("PriceIncl", model.PriceIncl);
                values.put("DiscountValue", model.DiscountValue);
                values.put("LineDiscount", model.LineDiscount);
                values.put("LineVAT", model.LineVAT);
                values.put("LineTotal", model.LineTotal);
                values.put("LineTotalExcl", model.LineTotalExcl);
                values.put("LineTotalIncl", model.LineTotalIncl);
                values.put("LinkQty", model.LinkQty);
                values.put("VATRate", model.VATRate);
                values.put("CostExcl", model.CostExcl);
                values.put("CostIncl", model.CostIncl);
                values.put("TotalCostExcl", model.TotalCostExcl);
                values.put("TotalCostIncl", model.TotalCostIncl);
                values.put("Profit", model.Profit);
                values.put("Weight", model.Weight);
                values.put("OldPrice", model.OldPrice);
                values.put("SqmBox", model.SqmBox);
                values.put("Cases", model.Cases);
                values.put("Palettes", model.Palettes);
                values.put("DispatchQty", model.DispatchQty);
                values.put("DispatchReturns", model.DispatchReturns);
                values.put("DispatchBalance", model.DispatchBalance);
                values.put("RebAmnt", model.RebAmnt);
                values.put("QtyInvoice", model.QtyInvoice);
                values.put("QtyReturned", model.QtyReturned);
                values.put("QtyBalance", model.QtyBalance);
                values.put("BaseDocAmnt", model.BaseDocAmnt);
                values.put("BaseDocBal", model.BaseDocBal);
                values.put("BasePayamnt", model.BasePayamnt);
                values.put("BasePayDisc", model.BasePayDisc);
                values.put("Dimensions", model.Dimensions);
                values.put("TotalDiscount", model.TotalDiscount);
                values.put("FinalTotal", model.FinalTotal);
                values.put("ManProfit", model.ManProfit);
                values.put("ManDiscount", model.ManDiscount);
                values.put("ManVAT", model.ManVAT);
                values.put("ManTotal", model.ManTotal);
                values.put("Onhand", model.Onhand);
                values.put("AvgWeekSale", model.AvgWeekSale);
                values.put("AvgCostExcl", model.AvgCostExcl);
                values.put("AvgCostIncl", model.AvgCostIncl);
                values.put("RebAvgAmnt", model.RebAvgAmnt);
                values.put("BasePrice", model.BasePrice);
                values.put("ManQty", model.ManQty);
                values.put("ManPrice", model.ManPrice);
                values.put("PickQty", model.PickQty);
                values.put("CCYRate", model.CCYRate);
                values.put("CCYPriceExcl", model.CCYPriceExcl);
                values.put("CCYPriceIncl", model.CCYPriceIncl);
                values.put("CCYTotalExcl", model.CCYTotalExcl);
                values.put("CCYTotalIncl", model.CCYTotalIncl);
                values.put("CCYTax", model.CCYTax);
                values.put("SallyDiscExcl", model.SallyDiscExcl);
                values.put("SallyDiscIncl", model.SallyDiscIncl);
                values.put("LineNo", model.LineNo);
                values.put("Units", model.Units);
                values.put("AP", model.AP);
                values.put("SerialCount", model.SerialCount);
                values.put("NoOfBox", model.NoOfBox);
                values.put("BaseLine", model.BaseLine);
                values.put("DispatchBox", model.DispatchBox);
                values.put("SplitCode", model.SplitCode);
                values.put("SplitQty", model.SplitQty);
                values.put("SplitUnits", model.SplitUnits);
                values.put("LoyaltyPnts", model.LoyaltyPnts);
                values.put("PickBox", model.PickBox);
                values.put("ImportRecID", model.ImportRecID);
                values.put("DispatchID", model.DispatchID);
                values.put("POReqNo", model.POReqNo);
                // DTO is always set to the current time formatted by GENESIS.DTO at insert time;
                // any value the model might carry is not used.
                values.put("DTO", GENESIS.DTO.format(new Date()));

                long insearch_id = database.insert("DOCDetails", null, values);
                // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so
                // only a positive id is reported as success.
                if (insearch_id > 0) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createDOCDetails failed", e);
        }
        return result;
    }

    /**
     * Inserts every detail in the list in a single transaction. Unlike the single-row overload,
     * failures from open() or beginTransaction are not caught here and reach the caller.
     */
    public void createDOCDetails(List<DOCDetails> list) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        // The batch runs in one transaction that is always ended in the finally block. If anything
        // escapes the loop, such as iterating a null list, setTransactionSuccessful is never
        // reached and the whole batch is rolled back before the exception propagates.
        database.beginTransaction();
        // Formatted once before the loop, so every row in the batch carries the same DTO value,
        // unlike the single-row overload, which stamps each call separately.
        String DTO = GENESIS.DTO.format(new Date());
        try {
            for (DOCDetails detail : list) {
                // Each row has its own try, so an exception on one detail, such as a null element
                // in the list, is logged and skipped and the loop goes on. Because
                // SQLiteDatabase.insert returns -1 instead of throwing on a constraint conflict,
                // such rows are also skipped silently.
                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", detail.CO);
                    values.put("BRANCH", detail.BRANCH);
                    values.put("TXTP", detail.TXTP);
                    values.put("TillNo", detail.TillNo);
                    values.put("DocNo", detail.DocNo);
                    values.put("Account", detail.Account);
                    values.put("TranDate", detail.TranDate);
                    values.put("DRCR", detail.DRCR);
                    values.put("StockCode", detail.StockCode);
                    values.put("LinkCode", detail.LinkCode);
                    values.put("Description1", detail.Description1);
                    values.put("Description2", detail.Description2);
                    values.put("DiscountType", detail.DiscountType);
                    values.put("VATCode", detail.VATCode);
                    values.put("VATIndicator", detail.VATIndicator);
                    values.put("Wh", detail.Wh);
                    values.put("SalesRep", detail.SalesRep);
                    values.put("Dept", detail.Dept);
                    values.put("SubDept", detail.SubDept);
                    values.put("StockType", detail.StockType);
                    values.put("Text1", detail.Text1);
                    values.put("Text2", detail.Text2);
                    values.put("PriceCode", detail.PriceCode);
                    values.put("Promotion", detail.Promotion);
                    values.put("PromotionType", detail.PromotionType);
                    values.put("PromotionCode", detail.PromotionCode);
                    values.put("AuthoriseCode", detail.AuthoriseCode);
                    values.put("PackSize", detail.PackSize);
                    values.put("SerialTrack", detail.SerialTrack);
                    values.put("TileSize", detail.TileSize);
                    values.put("TileGrade", detail.TileGrade);
                    values.put("FreeLineInd", detail.FreeLineInd);
                    values.put("CreditNoteReason", detail.CreditNoteReason);
                    values.put("BarCode", detail.BarCode);
                    values.put("EODDate", detail.EODDate);
                    values.put("Supervisor", detail.Supervisor);
                    values.put("SapDocNo", detail.SapDocNo);
                    values.put("Supervisor2", detail.Supervisor2);
                    values.put("Variant", detail.Variant);
                    values.put("SourceBranch", detail.SourceBranch);
                    values.put("BasePriceCode", detail.BasePriceCode);
                    values.put("PriceChange", detail.PriceChange);
                    values.put("SaleGroup", detail.SaleGroup);
                    values.put("DispatchBranch", detail.DispatchBranch);
                    values.put("SizeItem", detail.SizeItem);
                    values.put("SizeCode", detail.SizeCode);
                    values.put("FabricItem", detail.FabricItem);
                    values.put("DelMthd", detail.DelMthd);
                    values.put("CCYCode", detail.CCYCode);
                    values.put("CCYRateDate", detail.CCYRateDate);
                    values.put("Text3", detail.Text3);
                    values.put("Text4", detail.Text4);
                    values.put("ImportTxTp", detail.ImportTxTp);
                    values.put("ImportDocNo", detail.ImportDocNo);
                    values.put("LineNotes", detail.LineNotes);
                    values.put("DispatchItem", detail.DispatchItem);
                    values.put("PORequest", detail.PORequest);
                    values.put("POReqQty", detail.POReqQty);
                    values.put("Quantity", detail.Quantity);
                    values.put("Price", detail.Price);
                    values.put("PriceExcl", detail.PriceExcl);
                    values.put("PriceIncl", detail.PriceIncl);
                    values.put("DiscountValue", detail.DiscountValue);
                    values.put("LineDiscount", detail.LineDiscount);
                    values.put("LineVAT", detail.LineVAT);
                    values.put("LineTotal", detail.LineTotal);
                    values.put("LineTotalExcl", detail.LineTotalExcl);
                    values.put("LineTotalIncl", detail.LineTotalIncl);
                    values.put("LinkQty", detail.LinkQty);
                    values.put("VATRate", detail.VATRate);
                    values.put("CostExcl", detail.CostExcl);
                    values.put("CostIncl", detail.CostIncl);
                    values.put("TotalCostExcl", detail.TotalCostExcl);
                    values.put("TotalCostIncl", detail.TotalCostIncl);
                    values.put("Profit", detail.Profit);
                    values.put("Weight", detail.Weight);
                    values.put("OldPrice", detail.OldPrice);
                    values.put("SqmBox", detail.SqmBox);
                    values.put("Cases", detail.Cases);
                    values.put("Palettes", detail.Palettes);
                    values.put("DispatchQty", detail.DispatchQty);
                    values.put("DispatchReturns", detail.DispatchReturns);
                    values.put("DispatchBalance", detail.DispatchBalance);
                    values.put("RebAmnt", detail.RebAmnt);
                    values.put("QtyInvoice", detail.QtyInvoice);
                    values.put("QtyReturned", detail.QtyReturned);
                    values.put("QtyBalance", detail.QtyBalance);
                    values.put("BaseDocAmnt", detail.BaseDocAmnt);
                    values.put("BaseDocBal", detail.BaseDocBal);
                    values.put("BasePayamnt", detail.BasePayamnt);
                    values.put("BasePayDisc", detail.BasePayDisc);
                    values.put("Dimensions", detail.Dimensions);
                    values.put("TotalDiscount", detail.TotalDiscount);
                    values.put("FinalTotal", detail.FinalTotal);
                    values.put("ManProfit", detail.ManProfit);
                    values.put("ManDiscount", detail.ManDiscount);
                    values.put("ManVAT", detail.ManVAT);
                    values.put("ManTotal", detail.ManTotal);
                    values.put("Onhand", detail.Onhand);
                    values.put("AvgWeekSale", detail.AvgWeekSale);
                    values.put("AvgCostExcl", detail.AvgCostExcl);
                    values.put("AvgCostIncl", detail.AvgCostIncl);
                    values.put("RebAvgAmnt", detail.RebAvgAmnt);
                    values.put("BasePrice", detail.BasePrice);
                    values.put("ManQty", detail.ManQty);
                    values.put("ManPrice", detail.ManPrice);
                    values.put("PickQty", detail.PickQty);
                    values.put("CCYRate", detail.CCYRate);
                    values.put("CCYPriceExcl", detail.CCYPriceExcl);
                    values.put("CCYPriceIncl", detail.CCYPriceIncl);
                    values.put("CCYTotalExcl", detail.CCYTotalExcl);
                    values.put("CCYTotalIncl", detail.CCYTotalIncl);
                    values.put("CCYTax", detail.CCYTax);
                    values.put("SallyDiscExcl", detail.SallyDiscExcl);
                    values.put("SallyDiscIncl", detail.SallyDiscIncl);
                    values.put("LineNo", detail.LineNo);
                    values.put("Units", detail.Units);
                    values.put("AP", detail.AP);
                    values.put("SerialCount", detail.SerialCount);
                    values.put("NoOfBox", detail.NoOfBox);
                    values.put("BaseLine", detail.BaseLine);
                    values.put("DispatchBox", detail.DispatchBox);
                    values.put("SplitCode", detail.SplitCode);
                    values.put("SplitQty", detail.SplitQty);
                    values.put("SplitUnits", detail.SplitUnits);
                    values.put("LoyaltyPnts", detail.LoyaltyPnts);
                    values.put("PickBox", detail.PickBox);
                    values.put("ImportRecID", detail.ImportRecID);
                    values.put("DispatchID", detail.DispatchID);
                    values.put("POReqNo", detail.POReqNo);
                    values.put("DTO", DTO);

                    database.insert("DOCDetails", null, values);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createDOCDetails failed", e);
                }
            }
            // Marks the batch successful even if some rows failed, so every row that did insert is
            // committed and the failed ones are simply absent. Callers get no count or flag back
            // to tell the two cases apart.
            database.setTransactionSuccessful();
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached, and rolls back
            // otherwise.
            database.endTransaction();
        }
    }
}
