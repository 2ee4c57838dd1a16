package za.co.melsania.standalonetill.control;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import za.co.melsania.genesissystems.model.TrolleyItem;

/**
 * Data-access class for the till's local SQLite store, working through the single database handle
 * held below.
 */
public class SQLliteDB {
    private SQLiteDatabase database;

    // Writes the fields of a trolley item into the my_trolley row with the item's record id.
    public void updateTrolleyItem_ID(TrolleyItem trolleyCheck) {
        // Each outcome fills two slots: key 0 holds a status code ("0" on success) and key 1 holds
        // either the affected row count or a message.
        SparseArray<String> errMsg = new SparseArray<>();
        long returnCode;
        try{
            // Checked before any database work, so a null item never causes open() to be called or
            // a row to be touched.
            if ( trolleyCheck == null )
            {
                errMsg.put(0, "E-0002");

                errMsg.put(1, "Invalid Trolley Item...");

                // The null-item path ends here with E-0002, and no update is attempted.
                return;
            }
            // open() is called when there is no handle, when the handle is closed, or when the
            // current thread already holds the database lock. Otherwise the existing handle is
            // reused as-is.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {

                open();

            }
            // 160 is only an initial capacity hint for the backing map. About 165 columns are put
            // below, and the map simply grows past the hint.
            ContentValues values = new ContentValues(160);

            //TrolleyItem
            values.put("COLUMN_LINENO", trolleyCheck.LineNo);
            values.put("COLUMN_UUID", trolleyCheck.UUID);
            values.put("IsQuickButton", trolleyCheck.IsQuickButton);
            values.put("BeverageItem", trolleyCheck.BeverageItem);
            values.put("_SizeCode", trolleyCheck.SizeCode);
            values.put("COLUMN_FreeItem", trolleyCheck.FreeItem);
            values.put("_TileItem", trolleyCheck.TileItem);
            values.put("_PromoFromQTY", trolleyCheck.PromoFromQty);
            values.put("_PromoToQTY", trolleyCheck.PromoToQty);
            values.put("_ScaleLine", trolleyCheck.ScaleLine);
            values.put("_ScaleValue", trolleyCheck.ScaleValue);
            values.put("_ONLAYBYE", trolleyCheck.onLaybye);
            values.put("_ONDISPATCH", trolleyCheck.onDispatch);
            values.put("_AVAILABLE", trolleyCheck.onAvailable);
            values.put("_SINGLES", trolleyCheck.Singles);
            values.put("_scaleitem", trolleyCheck.ScaleItem);
            values.put("_ScaleType", trolleyCheck.ScaleType);
            values.put("_KIT_FUNCTION", trolleyCheck.KitFunction);
            values.put("_OrdItemUnits", trolleyCheck.OrdItemUnits);
            values.put("_OLD_PRICE", trolleyCheck.OldPrice);
            values.put("_OLD_EXCL", trolleyCheck.OldExcl);
            values.put("_OLD_INCL", trolleyCheck.OldIncl);
            values.put("_VarPromCount", trolleyCheck.VarPromCount);
            values.put("_VarPromMulti", trolleyCheck.VarPromMulti);
            values.put("_PriceChange", trolleyCheck.PriceChange);
            values.put("_SplitRemQty", trolleyCheck.SplitRemQty);
            values.put("_co", trolleyCheck.CO);
            values.put("_branch", trolleyCheck.Branch);
            values.put("_CHANGEPRICE", trolleyCheck.ChangeSelling);
            values.put("_stocktype", trolleyCheck.StockType);
            values.put("_stockcode", trolleyCheck.StockCode);
            values.put("_packunit", trolleyCheck.Units);
            values.put("_barcode", trolleyCheck.Barcode);
            values.put("_priceexcl", trolleyCheck.Excl);
            values.put("_priceincl", trolleyCheck.Incl);
            values.put("_qty", trolleyCheck.Quantity);
            values.put("_desc1", trolleyCheck.Description1);
            values.put("_desc2", trolleyCheck.Description2);
            values.put("_packsize", trolleyCheck.PackSize);
            values.put("_pricecode", trolleyCheck.PriceCode);
            values.put("_linkcode", trolleyCheck.LinkCode);
            values.put("_freeqty", trolleyCheck.FreeQuantity);
            values.put("_wh", trolleyCheck.WH);
            values.put("_mup", trolleyCheck.MUP);
            values.put("_gp", trolleyCheck.GP);
            values.put("_discp", trolleyCheck.DiscP);
            values.put("_discv", trolleyCheck.DiscV);
            values.put("_maxdiscp", trolleyCheck.MaxDiscP);
            values.put("_maxdiscv", trolleyCheck.MaxDiscV);
            values.put("_mingp", trolleyCheck.MinGP);
            values.put("_rounding", trolleyCheck.Rounding);
            values.put("_costexcl", trolleyCheck.CostExcl);
            values.put("_costincl", trolleyCheck.CostIncl);
            values.put("_promoexcl", trolleyCheck.PromoExcl);
            values.put("_promoincl", trolleyCheck.PromoIncl);
            values.put("_discvalue", trolleyCheck.DiscountValue);
            values.put("_discType", trolleyCheck.DiscountType);
            values.put("_promo", trolleyCheck.Promotion);
            values.put("_promoCode", trolleyCheck.PromotionCode);
            values.put("_promoType", trolleyCheck.PromotionType);
            values.put("_RebAmnt", trolleyCheck.RebAmnt);
            values.put("_max", trolleyCheck.MaxQuantity);
            values.put("_status", trolleyCheck.Status);
            values.put("_pin", trolleyCheck.Pin);
            values.put("_pintype", trolleyCheck.PinType);
            values.put("_reference", trolleyCheck.Reference);
            values.put("_serial", trolleyCheck.Serial);
            values.put("_textbody", trolleyCheck.PinBody);
            values.put("_textheader", trolleyCheck.PinHeader);
            values.put("_texthelp", trolleyCheck.PinHelp);
            values.put("_textfooter", trolleyCheck.PinFooter);
            values.put("_SalesRep", trolleyCheck.SalesRep);
            values.put("_LineVAT", trolleyCheck.LineVAT);
            values.put("_LineTotalExcl", trolleyCheck.LineTotalExcl);
            values.put("_LineTotalIncl", trolleyCheck.LineTotalIncl);
            values.put("_LineTotalCostExcl", trolleyCheck.LineTotalCostExcl);
            values.put("_LineTotalCostIncl", trolleyCheck.LineTotalCostIncl);
            values.put("_Profit", trolleyCheck.Profit);
            values.put("_AvgCostIncl", trolleyCheck.AvgCostIncl);
            values.put("_AvgCostExcl", trolleyCheck.AvgCostExcl);
            values.put("_BuyCostIncl", trolleyCheck.BuyCostIncl);
            values.put("_BuyCostExcl", trolleyCheck.BuyCostExcl);
            values.put("_ListCostIncl", trolleyCheck.ListCostIncl);
            values.put("_ListCostExcl", trolleyCheck.ListCostExcl);
            values.put("_LastCostIncl", trolleyCheck.LastCostIncl);
            values.put("_LastCostExcl", trolleyCheck.LastCostExcl);
            values.put("_LineTotal", trolleyCheck.LineTotal);
            values.put("_QtyDecimal", trolleyCheck.QtyDecimal);
            values.put("_CostDecimal", trolleyCheck.CostDecimal);
            values.put("_SellDecimal", trolleyCheck.SellDecimal);
            values.put("_QTYInvoice", trolleyCheck.QTYInvoice);
            values.put("_PRICE", trolleyCheck.Price);
            values.put("_PROMONO", trolleyCheck.PromotionNo);
            values.put("_DEBDeal", trolleyCheck.DEBDeal);
            values.put("_SellBelow", trolleyCheck.SellBelow);
            values.put("_TrueMiscItem", trolleyCheck.TrueMiscItem);
            values.put("_Dept", trolleyCheck.Dept);
            values.put("_SubDept", trolleyCheck.SubDept);
            values.put("_MiscGP", trolleyCheck.MiscGP);
            values.put("_Excl01", trolleyCheck.Excl01);
            values.put("_Incl01", trolleyCheck.Incl01);
            values.put("_Price01", trolleyCheck.Price01);
            values.put("_vatrate", trolleyCheck.VATRate);
            values.put("_vatcode", trolleyCheck.VATCode);
            values.put("_SaleGroup", trolleyCheck.SaleGroup);
            values.put("_DIMENSIONS", trolleyCheck.DIMENSIONS);
            values.put("_DRCR", trolleyCheck.DRCR);
            values.put("_SQMBOX", trolleyCheck.SQMBOX);
            values.put("_TILESIZE", trolleyCheck.TILESIZE);
            values.put("_TILEGRADE", trolleyCheck.TILEGRADE);
            values.put("_NOOFBOX", trolleyCheck.NOOFBOX);
            values.put("_CASES", trolleyCheck.CASES);
            values.put("_PALETTES", trolleyCheck.PALETTES);
            values.put("_WEIGHT", trolleyCheck.WEIGHT);
            values.put("_LINEWEIGHT", trolleyCheck.LineWEIGHT);
            values.put("_LoyaltyPnts", trolleyCheck.LoyaltyPnts);
            values.put("_SplitQty", trolleyCheck.SplitQty);
            values.put("_SplitUnits", trolleyCheck.SplitUnits);
            values.put("_SplitPriceExcl", trolleyCheck.SplitPriceExcl);
            values.put("_SplitPriceIncl", trolleyCheck.SplitPriceIncl);
            values.put("_PickQty", trolleyCheck.PickQty);
            values.put("_PickBox", trolleyCheck.PickBox);
            values.put("_SerialTrack", trolleyCheck.SerialTrack);
            values.put("_Variant", trolleyCheck.Variant);
            values.put("_SerialCount", trolleyCheck.SerialCount);
            values.put("_SplitCode", trolleyCheck.SplitCode);
            values.put("_OnHand", trolleyCheck.onHand);
            values.put("_NegativeQty", trolleyCheck.NegativeQty);
            values.put("_FreeStockCode", trolleyCheck.FreeStockCode);
            values.put("_FreeLinkCode", trolleyCheck.FreeLinkCode);
            values.put("_FreeDescription01", trolleyCheck.FreeDescription01);
            values.put("_FreeStockQty", trolleyCheck.FreeStockQty);
            values.put("_FreePerQty", trolleyCheck.FreePerQty);
            values.put("_BINLOCATION", trolleyCheck.BinLocation);
            values.put("_RebAvgAmnt", trolleyCheck.RebAvgAmnt);
            values.put("_DispatchBox", trolleyCheck.DispatchBox);
            values.put("_DispatchBranch", trolleyCheck.DispatchBranch);
            values.put("_QTYBalance", trolleyCheck.QTYBalance);
            values.put("_QTYRETURNED", trolleyCheck.QTYRETURNED);
            values.put("_SUPERVISOR", trolleyCheck.SUPERVISOR);
            values.put("_Supervisor2", trolleyCheck.Supervisor2);
            values.put("_BaseType", trolleyCheck.BASETYPE);
            values.put("_BaseRef", trolleyCheck.BASEREF);
            values.put("_BasePriceCode", trolleyCheck.BasePriceCode);
            values.put("_BasePrice", trolleyCheck.BasePrice);
            values.put("_DebDealExcl", trolleyCheck.DebDealExcl);
            values.put("_DebDealIncl", trolleyCheck.DebDealIncl);
            values.put("_AuthoriseCode", trolleyCheck.AuthoriseCode);
            values.put("_EDITABLE", trolleyCheck.Editable);
            values.put("_CUSTOM_VATRATE", trolleyCheck.CustomVATRate);
            values.put("PinExpiry", trolleyCheck.PinExpiry);
            values.put("PinQR", trolleyCheck.PinQR);
            values.put("PinCallCenter", trolleyCheck.PinCallCenter);
            values.put("PinRequestID", trolleyCheck.PinRequestID);
            values.put("PinAccount", trolleyCheck.PinAccount);
            values.put("PROMO_DESCRIPTION", trolleyCheck.PromotionDescription);
            values.put("PROMO_FROMDATE", trolleyCheck.PromotionFromDate);
            values.put("PROMO_TODATE", trolleyCheck.PromotionToDate);
            values.put("SUB_QTY", trolleyCheck.Sub_QTY);
            values.put("SUB_TOTAL_LINES", trolleyCheck.Sub_TotalLines);
            values.put("COL_TEXT1", trolleyCheck.TEXT1);
            values.put("COL_TEXT2", trolleyCheck.TEXT2);
            values.put("COL_TEXT3", trolleyCheck.TEXT3);
            values.put("COL_TEXT4", trolleyCheck.TEXT4);
            values.put("COL_SapDocNo", trolleyCheck.SapDocNo);


            // The row is matched by _recid through a bound argument. recID is not among the
            // values, so the row keeps its id. update() returns the number of rows changed, which
            // is 0 when no row has that id.
            returnCode = database.update("my_trolley",values,"_recid=?",new String[]{String.valueOf(trolleyCheck.recID)});

            // Any positive count is success. For example, one matching row gives slot 0 = "0" and
            // slot 1 = "1".
            if (returnCode > 0) {
                errMsg.put(0, "0");

                errMsg.put(1, String.valueOf(returnCode));
            }
            else {
                // Reached when update() returns 0, most directly because no row in my_trolley has
                // this recID.
                errMsg.put(0, "E-0001");

                errMsg.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
            }

        }
        catch (Exception e)
        {
            // Any exception from open(), the value puts or the update ends up here. It is logged
            // under the "hubDB" tag with its stack trace.
            Log.e("hubDB","Error",e);
            // E-0006 marks the exception path, as distinct from E-0001 (no row changed) and E-0002
            // (null item).
            errMsg.put(0, "E-0006");

            // Slot 1 carries the text built from the exception, not the raw exception.
            errMsg.put(1, UserMessage.friendly(e));
        }
    }
}
