package za.co.melsania.standalonetill.control;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.TrolleyItem;

public class SQLliteDB {
    private SQLiteDatabase database;

    /*
     * Writes the fields of a trolley item back to the "my_trolley" table.
     * The outcome (status code and message) is collected locally but not returned.
     */
    public void updateTrolleyItem_Editable(TrolleyItem trolleyItem_Update) {
        // Key 0 holds the status code and key 1 its detail. "0" means success, and the detail is
        // then the number of rows changed.
        SparseArray<String> rr = new SparseArray<>();
        try {
            // The null test comes first so StockCode is never read from a null item. A null
            // StockCode makes isEmpty throw, which the catch below reports as E-0006 rather than
            // E-0002.
            if (trolleyItem_Update != null && !trolleyItem_Update.StockCode.isEmpty()) {
                // The null test comes first so isOpen is never called on a null handle. The handle
                // is also reopened when this thread already holds the database lock.
                if (null == database || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }

                // This is only an initial size hint for the map, not a limit. The method puts more
                // keys than this, and they still all fit.
                ContentValues values = new ContentValues(160);
                
                // Each key must name a column of my_trolley, or update throws and the catch
                // reports E-0006. Columns left out of this set keep their stored values. A field
                // holding a null object writes SQL NULL instead of leaving the column unchanged.
                values.put("COLUMN_LINENO", trolleyItem_Update.LineNo);
                values.put("IsQuickButton", trolleyItem_Update.IsQuickButton);
                values.put("BeverageItem", trolleyItem_Update.BeverageItem);
                values.put("COLUMN_UUID", trolleyItem_Update.UUID);
                values.put("_SizeCode", trolleyItem_Update.SizeCode);
                values.put("COLUMN_FreeItem", trolleyItem_Update.FreeItem);
                values.put("_TileItem", trolleyItem_Update.TileItem);
                values.put("_PromoFromQTY", trolleyItem_Update.PromoFromQty);
                values.put("_PromoToQTY", trolleyItem_Update.PromoToQty);
                values.put("_ScaleLine", trolleyItem_Update.ScaleLine);
                values.put("_ScaleValue", trolleyItem_Update.ScaleValue);
                values.put("_ONLAYBYE", trolleyItem_Update.onLaybye);
                values.put("_ONDISPATCH", trolleyItem_Update.onDispatch);
                values.put("_AVAILABLE", trolleyItem_Update.onAvailable);
                values.put("_SINGLES", trolleyItem_Update.Singles);
                values.put("_scaleitem", trolleyItem_Update.ScaleItem);
                values.put("_ScaleType", trolleyItem_Update.ScaleType);
                values.put("_KIT_FUNCTION", trolleyItem_Update.KitFunction);
                values.put("_OrdItemUnits", trolleyItem_Update.OrdItemUnits);
                values.put("_OLD_PRICE", trolleyItem_Update.OldPrice);
                values.put("_OLD_EXCL", trolleyItem_Update.OldExcl);
                values.put("_OLD_INCL", trolleyItem_Update.OldIncl);
                values.put("_VarPromCount", trolleyItem_Update.VarPromCount);
                values.put("_VarPromMulti", trolleyItem_Update.VarPromMulti);
                values.put("_PriceChange", trolleyItem_Update.PriceChange);
                values.put("_SplitRemQty", trolleyItem_Update.SplitRemQty);
                values.put("_co", trolleyItem_Update.CO);
                values.put("_branch", trolleyItem_Update.Branch);
                values.put("_CHANGEPRICE", trolleyItem_Update.ChangeSelling);
                values.put("_stocktype", trolleyItem_Update.StockType);
                values.put("_stockcode", trolleyItem_Update.StockCode);
                values.put("_packunit", trolleyItem_Update.Units);
                values.put("_barcode", trolleyItem_Update.Barcode);
                values.put("_priceexcl", trolleyItem_Update.Excl);
                values.put("_priceincl", trolleyItem_Update.Incl);
                values.put("_qty", trolleyItem_Update.Quantity);
                values.put("_desc1", trolleyItem_Update.Description1);
                values.put("_desc2", trolleyItem_Update.Description2);
                values.put("_packsize", trolleyItem_Update.PackSize);
                values.put("_pricecode", trolleyItem_Update.PriceCode);
                values.put("_linkcode", trolleyItem_Update.LinkCode);
                values.put("_freeqty", trolleyItem_Update.FreeQuantity);
                values.put("_wh", trolleyItem_Update.WH);
                values.put("_mup", trolleyItem_Update.MUP);
                values.put("_gp", trolleyItem_Update.GP);
                values.put("_discp", trolleyItem_Update.DiscP);
                values.put("_discv", trolleyItem_Update.DiscV);
                values.put("_maxdiscp", trolleyItem_Update.MaxDiscP);
                values.put("_maxdiscv", trolleyItem_Update.MaxDiscV);
                values.put("_mingp", trolleyItem_Update.MinGP);
                values.put("_rounding", trolleyItem_Update.Rounding);
                values.put("_costexcl", trolleyItem_Update.CostExcl);
                values.put("_costincl", trolleyItem_Update.CostIncl);
                values.put("_promoexcl", trolleyItem_Update.PromoExcl);
                values.put("_promoincl", trolleyItem_Update.PromoIncl);
                values.put("_discvalue", trolleyItem_Update.DiscountValue);
                values.put("_discType", trolleyItem_Update.DiscountType);
                values.put("_promo", trolleyItem_Update.Promotion);
                values.put("_promoCode", trolleyItem_Update.PromotionCode);
                values.put("_promoType", trolleyItem_Update.PromotionType);
                values.put("_RebAmnt", trolleyItem_Update.RebAmnt);
                values.put("_max", trolleyItem_Update.MaxQuantity);
                values.put("_status", trolleyItem_Update.Status);
                values.put("_pin", trolleyItem_Update.Pin);
                values.put("_pintype", trolleyItem_Update.PinType);
                values.put("_reference", trolleyItem_Update.Reference);
                values.put("_serial", trolleyItem_Update.Serial);
                values.put("_textbody", trolleyItem_Update.PinBody);
                values.put("_textheader", trolleyItem_Update.PinHeader);
                values.put("_texthelp", trolleyItem_Update.PinHelp);
                values.put("_textfooter", trolleyItem_Update.PinFooter);
                values.put("_SalesRep", trolleyItem_Update.SalesRep);
                values.put("_LineVAT", trolleyItem_Update.LineVAT);
                values.put("_LineTotalExcl", trolleyItem_Update.LineTotalExcl);
                values.put("_LineTotalIncl", trolleyItem_Update.LineTotalIncl);
                values.put("_LineTotalCostExcl", trolleyItem_Update.LineTotalCostExcl);
                values.put("_LineTotalCostIncl", trolleyItem_Update.LineTotalCostIncl);
                values.put("_Profit", trolleyItem_Update.Profit);
                values.put("_AvgCostIncl", trolleyItem_Update.AvgCostIncl);
                values.put("_AvgCostExcl", trolleyItem_Update.AvgCostExcl);
                values.put("_BuyCostIncl", trolleyItem_Update.BuyCostIncl);
                values.put("_BuyCostExcl", trolleyItem_Update.BuyCostExcl);
                values.put("_ListCostIncl", trolleyItem_Update.ListCostIncl);
                values.put("_ListCostExcl", trolleyItem_Update.ListCostExcl);
                values.put("_LastCostIncl", trolleyItem_Update.LastCostIncl);
                values.put("_LastCostExcl", trolleyItem_Update.LastCostExcl);
                values.put("_LineTotal", trolleyItem_Update.LineTotal);
                values.put("_QtyDecimal", trolleyItem_Update.QtyDecimal);
                values.put("_CostDecimal", trolleyItem_Update.CostDecimal);
                values.put("_SellDecimal", trolleyItem_Update.SellDecimal);
                values.put("_QTYInvoice", trolleyItem_Update.QTYInvoice);
                values.put("_PRICE", trolleyItem_Update.Price);
                values.put("_PROMONO", trolleyItem_Update.PromotionNo);
                values.put("_DEBDeal", trolleyItem_Update.DEBDeal);
                values.put("_SellBelow", trolleyItem_Update.SellBelow);
                values.put("_TrueMiscItem", trolleyItem_Update.TrueMiscItem);
                values.put("_Dept", trolleyItem_Update.Dept);
                values.put("_SubDept", trolleyItem_Update.SubDept);
                values.put("_MiscGP", trolleyItem_Update.MiscGP);
                values.put("_Excl01", trolleyItem_Update.Excl01);
                values.put("_Incl01", trolleyItem_Update.Incl01);
                values.put("_Price01", trolleyItem_Update.Price01);
                values.put("_vatrate", trolleyItem_Update.VATRate);
                values.put("_vatcode", trolleyItem_Update.VATCode);
                values.put("_SaleGroup", trolleyItem_Update.SaleGroup);
                values.put("_DIMENSIONS", trolleyItem_Update.DIMENSIONS);
                values.put("_DRCR", trolleyItem_Update.DRCR);
                values.put("_SQMBOX", trolleyItem_Update.SQMBOX);
                values.put("_TILESIZE", trolleyItem_Update.TILESIZE);
                values.put("_TILEGRADE", trolleyItem_Update.TILEGRADE);
                values.put("_NOOFBOX", trolleyItem_Update.NOOFBOX);
                values.put("_CASES", trolleyItem_Update.CASES);
                values.put("_PALETTES", trolleyItem_Update.PALETTES);
                values.put("_WEIGHT", trolleyItem_Update.WEIGHT);
                values.put("_LINEWEIGHT", trolleyItem_Update.LineWEIGHT);
                values.put("_LoyaltyPnts", trolleyItem_Update.LoyaltyPnts);
                values.put("_SplitQty", trolleyItem_Update.SplitQty);
                values.put("_SplitUnits", trolleyItem_Update.SplitUnits);
                values.put("_SplitPriceExcl", trolleyItem_Update.SplitPriceExcl);
                values.put("_SplitPriceIncl", trolleyItem_Update.SplitPriceIncl);
                values.put("_PickQty", trolleyItem_Update.PickQty);
                values.put("_PickBox", trolleyItem_Update.PickBox);
                values.put("_SerialTrack", trolleyItem_Update.SerialTrack);
                values.put("_Variant", trolleyItem_Update.Variant);
                values.put("_SerialCount", trolleyItem_Update.SerialCount);
                values.put("_SplitCode", trolleyItem_Update.SplitCode);
                values.put("_OnHand", trolleyItem_Update.onHand);
                values.put("_NegativeQty", trolleyItem_Update.NegativeQty);
                values.put("_FreeStockCode", trolleyItem_Update.FreeStockCode);
                values.put("_FreeLinkCode", trolleyItem_Update.FreeLinkCode);
                values.put("_FreeDescription01", trolleyItem_Update.FreeDescription01);
                values.put("_FreeStockQty", trolleyItem_Update.FreeStockQty);
                values.put("_FreePerQty", trolleyItem_Update.FreePerQty);
                values.put("_BINLOCATION", trolleyItem_Update.BinLocation);
                values.put("_RebAvgAmnt", trolleyItem_Update.RebAvgAmnt);
                values.put("_DispatchBox", trolleyItem_Update.DispatchBox);
                values.put("_DispatchBranch", trolleyItem_Update.DispatchBranch);
                values.put("_QTYBalance", trolleyItem_Update.QTYBalance);
                values.put("_QTYRETURNED", trolleyItem_Update.QTYRETURNED);
                values.put("_SUPERVISOR", trolleyItem_Update.SUPERVISOR);
                values.put("_Supervisor2", trolleyItem_Update.Supervisor2);
                values.put("_BaseType", trolleyItem_Update.BASETYPE);
                values.put("_BaseRef", trolleyItem_Update.BASEREF);
                values.put("_BasePriceCode", trolleyItem_Update.BasePriceCode);
                values.put("_BasePrice", trolleyItem_Update.BasePrice);
                values.put("_DebDealExcl", trolleyItem_Update.DebDealExcl);
                values.put("_DebDealIncl", trolleyItem_Update.DebDealIncl);
                values.put("_AuthoriseCode", trolleyItem_Update.AuthoriseCode);
                values.put("_EDITABLE", trolleyItem_Update.Editable);
                values.put("_CUSTOM_VATRATE", trolleyItem_Update.CustomVATRate);
                values.put("PinExpiry", trolleyItem_Update.PinExpiry);
                values.put("PinQR", trolleyItem_Update.PinQR);
                values.put("PinCallCenter", trolleyItem_Update.PinCallCenter);
                values.put("PinRequestID", trolleyItem_Update.PinRequestID);
                values.put("PinAccount", trolleyItem_Update.PinAccount);
                values.put("PROMO_DESCRIPTION", trolleyItem_Update.PromotionDescription);
                values.put("PROMO_FROMDATE", trolleyItem_Update.PromotionFromDate);
                values.put("PROMO_TODATE", trolleyItem_Update.PromotionToDate);
                values.put("SUB_QTY", trolleyItem_Update.Sub_QTY);
                values.put("SUB_TOTAL_LINES", trolleyItem_Update.Sub_TotalLines);
                values.put("COL_TEXT1", trolleyItem_Update.TEXT1);
                values.put("COL_TEXT2", trolleyItem_Update.TEXT2);
                values.put("COL_TEXT3", trolleyItem_Update.TEXT3);
                values.put("COL_TEXT4", trolleyItem_Update.TEXT4);
                values.put("COL_SapDocNo", trolleyItem_Update.SapDocNo);

                // This stamps the time of this write. Every successful call refreshes it, even
                // when no other field differs from what is stored.
                values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

                // The helpers build the WHERE clause and its arguments from the same item. Every
                // row they match gets the same values, and a match of zero rows is not an
                // exception.
                long rIndex = database.update("my_trolley", values,
                        trolleyItemEditableSelection(), trolleyItemEditableArgs(trolleyItem_Update));

                // Despite its name, rIndex is the count of rows changed, not a row id. Zero means
                // no row matched the selection.
                if (rIndex > 0) {
                    rr.put(0, "0");
                    rr.put(1, String.valueOf(rIndex));
                } else {
                    // This is reached when no row matched. The message does not separate a missing
                    // row from other causes.
                    rr.put(0, "E-0001");
                    rr.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                }
            } else {
                // This covers a null item and an empty stock code. In both cases nothing is
                // written and the database is not opened.
                rr.put(0, "E-0002");
                rr.put(1, "Invalid Trolley Item...");
            }
        } catch (Exception e) {
            // Every exception ends here, including SQLite errors from update and a
            // NullPointerException from a missing field. None of them reaches the caller; each is
            // logged and turned into E-0006.
            Log.e("hubDB", "Error", e);
            rr.put(0, "E-0006");
            rr.put(1, UserMessage.friendly(e));
        }
    }

}
