package za.co.melsania.standalonetill.control;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.TrolleyItem;

/**
 * Holds a single SQLiteDatabase handle for the till's trolley table. open() is called again
 * whenever the handle is unusable.
 */
public class SQLliteDB {
    private SQLiteDatabase database;

    /**
     * Writes the item's values to its matching editable line in the trolley table.
     * Scale items, and lines reported as existing by checkTrolleyItemLine, are created
     * instead when DoInsert is set.
     *
     * @param newData          the trolley item to write
     * @param DoUpdate         also write the quantity
     * @param DoInsert         create the item instead of reporting that it already exists
     */
    public void updateTrolleyItemLine(TrolleyItem newData, boolean DoUpdate, boolean DoInsert) {
        SparseArray<String> returnStr = new SparseArray<>();
        try {
            // A null item writes nothing to the table.
            if (newData != null) {
                // The handle is reopened when it is missing, closed, or reports a lock held by
                // this thread. checkTrolleyItemLine and update both need it open.
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
                // Scale items never look for an existing line and are never updated in place, so
                // with DoInsert each weighing goes to createTrolleyItem. A null ScaleItem throws
                // here, and the catch block handles it.
                if (!newData.ScaleItem.equalsIgnoreCase("Y")) {
                    SparseArray<String> res = checkTrolleyItemLine(newData);
                    // Only result "0" leads to the update and only "1" to the insert branch. Any
                    // other value at key 0 leaves the table untouched.
                    if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("0")) {
                        // 160 only sets the starting capacity, so the map still grows if more
                        // columns are put than that.
                        ContentValues values = new ContentValues(160);
                        // Without DoUpdate the stored _qty is kept and only the other columns are
                        // rewritten.
                        if (DoUpdate) {
                            values.put("_qty", newData.Quantity);
                        }
                        values.put("COLUMN_LINENO", newData.LineNo);
                        values.put("IsQuickButton", newData.IsQuickButton);
                        values.put("BeverageItem", newData.BeverageItem);
                        values.put("COLUMN_UUID", newData.UUID);
                        values.put("_SizeCode", newData.SizeCode);
                        values.put("COLUMN_FreeItem", newData.FreeItem);
                        values.put("_TileItem", newData.TileItem);
                        values.put("_PromoFromQTY", newData.PromoFromQty);
                        values.put("_PromoToQTY", newData.PromoToQty);
                        values.put("_ScaleLine", newData.ScaleLine);
                        values.put("_ScaleValue", newData.ScaleValue);
                        values.put("_ONLAYBYE", newData.onLaybye);
                        values.put("_ONDISPATCH", newData.onDispatch);
                        values.put("_AVAILABLE", newData.onAvailable);
                        values.put("_SINGLES", newData.Singles);
                        values.put("_scaleitem", newData.ScaleItem);
                        values.put("_ScaleType", newData.ScaleType);
                        values.put("_KIT_FUNCTION", newData.KitFunction);
                        values.put("_OrdItemUnits", newData.OrdItemUnits);
                        values.put("_OLD_PRICE", newData.OldPrice);
                        values.put("_OLD_EXCL", newData.OldExcl);
                        values.put("_OLD_INCL", newData.OldIncl);
                        values.put("_VarPromCount", newData.VarPromCount);
                        values.put("_VarPromMulti", newData.VarPromMulti);
                        values.put("_PriceChange", newData.PriceChange);
                        values.put("_SplitRemQty", newData.SplitRemQty);
                        values.put("_co", newData.CO);
                        values.put("_branch", newData.Branch);
                        values.put("_CHANGEPRICE", newData.ChangeSelling);
                        values.put("_stocktype", newData.StockType);
                        values.put("_stockcode", newData.StockCode);
                        values.put("_packunit", newData.Units);
                        values.put("_barcode", newData.Barcode);
                        values.put("_priceexcl", newData.Excl);
                        values.put("_priceincl", newData.Incl);
                        values.put("_desc1", newData.Description1);
                        values.put("_desc2", newData.Description2);
                        values.put("_packsize", newData.PackSize);
                        values.put("_pricecode", newData.PriceCode);
                        values.put("_linkcode", newData.LinkCode);
                        values.put("_freeqty", newData.FreeQuantity);
                        values.put("_wh", newData.WH);
                        values.put("_mup", newData.MUP);
                        values.put("_gp", newData.GP);
                        values.put("_discp", newData.DiscP);
                        values.put("_discv", newData.DiscV);
                        values.put("_maxdiscp", newData.MaxDiscP);
                        values.put("_maxdiscv", newData.MaxDiscV);
                        values.put("_mingp", newData.MinGP);
                        values.put("_rounding", newData.Rounding);
                        values.put("_costexcl", newData.CostExcl);
                        values.put("_costincl", newData.CostIncl);
                        values.put("_promoexcl", newData.PromoExcl);
                        values.put("_promoincl", newData.PromoIncl);
                        values.put("_discvalue", newData.DiscountValue);
                        values.put("_discType", newData.DiscountType);
                        values.put("_promo", newData.Promotion);
                        values.put("_promoCode", newData.PromotionCode);
                        values.put("_promoType", newData.PromotionType);
                        values.put("_RebAmnt", newData.RebAmnt);
                        values.put("_max", newData.MaxQuantity);
                        values.put("_status", newData.Status);
                        values.put("_pin", newData.Pin);
                        values.put("_pintype", newData.PinType);
                        values.put("_reference", newData.Reference);
                        values.put("_serial", newData.Serial);
                        values.put("_textbody", newData.PinBody);
                        values.put("_textheader", newData.PinHeader);
                        values.put("_texthelp", newData.PinHelp);
                        values.put("_textfooter", newData.PinFooter);
                        values.put("_SalesRep", newData.SalesRep);
                        values.put("_LineVAT", newData.LineVAT);
                        values.put("_LineTotalExcl", newData.LineTotalExcl);
                        values.put("_LineTotalIncl", newData.LineTotalIncl);
                        values.put("_LineTotalCostExcl", newData.LineTotalCostExcl);
                        values.put("_LineTotalCostIncl", newData.LineTotalCostIncl);
                        values.put("_Profit", newData.Profit);
                        values.put("_AvgCostIncl", newData.AvgCostIncl);
                        values.put("_AvgCostExcl", newData.AvgCostExcl);
                        values.put("_BuyCostIncl", newData.BuyCostIncl);
                        values.put("_BuyCostExcl", newData.BuyCostExcl);
                        values.put("_ListCostIncl", newData.ListCostIncl);
                        values.put("_ListCostExcl", newData.ListCostExcl);
                        values.put("_LastCostIncl", newData.LastCostIncl);
                        values.put("_LastCostExcl", newData.LastCostExcl);
                        values.put("_LineTotal", newData.LineTotal);
                        values.put("_QtyDecimal", newData.QtyDecimal);
                        values.put("_CostDecimal", newData.CostDecimal);
                        values.put("_SellDecimal", newData.SellDecimal);
                        values.put("_QTYInvoice", newData.QTYInvoice);
                        values.put("_PRICE", newData.Price);
                        values.put("_PROMONO", newData.PromotionNo);
                        values.put("_DEBDeal", newData.DEBDeal);
                        values.put("_SellBelow", newData.SellBelow);
                        values.put("_TrueMiscItem", newData.TrueMiscItem);
                        values.put("_Dept", newData.Dept);
                        values.put("_SubDept", newData.SubDept);
                        values.put("_MiscGP", newData.MiscGP);
                        values.put("_Excl01", newData.Excl01);
                        values.put("_Incl01", newData.Incl01);
                        values.put("_Price01", newData.Price01);
                        values.put("_vatrate", newData.VATRate);
                        values.put("_vatcode", newData.VATCode);
                        values.put("_SaleGroup", newData.SaleGroup);
                        values.put("_DIMENSIONS", newData.DIMENSIONS);
                        values.put("_DRCR", newData.DRCR);
                        values.put("_SQMBOX", newData.SQMBOX);
                        values.put("_TILESIZE", newData.TILESIZE);
                        values.put("_TILEGRADE", newData.TILEGRADE);
                        values.put("_NOOFBOX", newData.NOOFBOX);
                        values.put("_CASES", newData.CASES);
                        values.put("_PALETTES", newData.PALETTES);
                        values.put("_WEIGHT", newData.WEIGHT);
                        values.put("_LINEWEIGHT", newData.LineWEIGHT);
                        values.put("_LoyaltyPnts", newData.LoyaltyPnts);
                        values.put("_SplitQty", newData.SplitQty);
                        values.put("_SplitUnits", newData.SplitUnits);
                        values.put("_SplitPriceExcl", newData.SplitPriceExcl);
                        values.put("_SplitPriceIncl", newData.SplitPriceIncl);
                        values.put("_PickQty", newData.PickQty);
                        values.put("_PickBox", newData.PickBox);
                        values.put("_SerialTrack", newData.SerialTrack);
                        values.put("_Variant", newData.Variant);
                        values.put("_SerialCount", newData.SerialCount);
                        values.put("_SplitCode", newData.SplitCode);
                        values.put("_OnHand", newData.onHand);
                        values.put("_NegativeQty", newData.NegativeQty);
                        values.put("_FreeStockCode", newData.FreeStockCode);
                        values.put("_FreeLinkCode", newData.FreeLinkCode);
                        values.put("_FreeDescription01", newData.FreeDescription01);
                        values.put("_FreeStockQty", newData.FreeStockQty);
                        values.put("_FreePerQty", newData.FreePerQty);
                        values.put("_BINLOCATION", newData.BinLocation);
                        values.put("_RebAvgAmnt", newData.RebAvgAmnt);
                        values.put("_DispatchBox", newData.DispatchBox);
                        values.put("_DispatchBranch", newData.DispatchBranch);
                        values.put("_QTYBalance", newData.QTYBalance);
                        values.put("_QTYRETURNED", newData.QTYRETURNED);
                        values.put("_SUPERVISOR", newData.SUPERVISOR);
                        values.put("_Supervisor2", newData.Supervisor2);
                        values.put("_BaseType", newData.BASETYPE);
                        values.put("_BaseRef", newData.BASEREF);
                        values.put("_BasePriceCode", newData.BasePriceCode);
                        values.put("_BasePrice", newData.BasePrice);
                        values.put("_DebDealExcl", newData.DebDealExcl);
                        values.put("_DebDealIncl", newData.DebDealIncl);
                        values.put("_AuthoriseCode", newData.AuthoriseCode);
                        values.put("_EDITABLE", newData.Editable);
                        values.put("_CUSTOM_VATRATE", newData.CustomVATRate);
                        values.put("PinExpiry", newData.PinExpiry);
                        values.put("PinQR", newData.PinQR);
                        values.put("PinCallCenter", newData.PinCallCenter);
                        values.put("PinRequestID", newData.PinRequestID);
                        values.put("PinAccount", newData.PinAccount);
                        values.put("PROMO_DESCRIPTION", newData.PromotionDescription);
                        values.put("PROMO_FROMDATE", newData.PromotionFromDate);
                        values.put("PROMO_TODATE", newData.PromotionToDate);
                        values.put("SUB_QTY", newData.Sub_QTY);
                        values.put("SUB_TOTAL_LINES", newData.Sub_TotalLines);
                        values.put("COL_TEXT1", newData.TEXT1);
                        values.put("COL_TEXT2", newData.TEXT2);
                        values.put("COL_TEXT3", newData.TEXT3);
                        values.put("COL_TEXT4", newData.TEXT4);
                        values.put("COL_SapDocNo", newData.SapDocNo);
                        // Every successful write stamps the current time in the GENESIS.DTO
                        // format, even when no other value changed.
                        values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

                        // Only lines whose _EDITABLE is 'Y' or empty can match, so a locked line
                        // gets no row changed. Every key column must match, including
                        // COLUMN_LINENO, so the same stock code on another line number is left
                        // alone. The key columns are also in values, so matched rows keep the same
                        // key. A null StockCode, LinkCode, SizeCode, Pin or Barcode cannot be
                        // bound as an argument, and the exception goes to the catch block.
                        long updateId = database.update("my_trolley", values, "_stockcode=? AND _linkcode=? AND _SplitCode=? AND _SizeCode=? AND _pin=? AND COLUMN_LINENO=? AND _barcode=? AND (_EDITABLE='Y' OR _EDITABLE='')", new String[]{newData.StockCode, newData.LinkCode, String.valueOf(newData.SplitCode), newData.SizeCode, newData.Pin, String.valueOf(newData.LineNo), newData.Barcode});
                        // update returns how many rows changed, not a row id. If several rows
                        // share the full key, all of them get the same values.
                        if (updateId > 0) {
                            returnStr.put(0, "0");
                            returnStr.put(1, String.valueOf(updateId));
                        } else {
                            returnStr.put(0, "E-0001");
                            returnStr.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("1")) {
                        // The insert happens only when the caller asks for it, so a plain update
                        // call never creates a second copy of the line.
                        if (DoInsert) {
                            createTrolleyItem(newData);
                        } else {
                            returnStr.put(0, "1");
                            returnStr.put(1, "Already Exists!!");
                        }
                    }
                } else {
                    if (DoInsert) {
                        createTrolleyItem(newData);
                    } else {
                        returnStr.put(0, "1");
                        returnStr.put(1, "Already Exists!!");
                    }
                }
            } else {
                returnStr.put(0, "E-0002");
                returnStr.put(1, "Invalid Trolley Item...");
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
            returnStr.put(0, "E-0006");
            returnStr.put(1, UserMessage.friendly(e));
        }
    }

}
