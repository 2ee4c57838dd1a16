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
 * Holds one SQLiteDatabase handle; each write calls open() first when the handle is missing,
 * closed or locked by the calling thread.
 */
public class SQLliteDB {
    private SQLiteDatabase database;

    /**
     * Never throws. Slot 0 holds a status code and slot 1 a message or value. The codes are "0"
     * when rows were updated (slot 1 is the count), "1" when the line exists and no insert was
     * asked for, "E-0001" when no row changed, "E-0002" for a null item and "E-0006" for any
     * exception. Otherwise the result comes from checkTrolleyItem or createTrolleyItem as
     * returned.
     */
    public SparseArray<String> updateTrolleyItem(TrolleyItem Item1, boolean IncludeQty, boolean InsertOnExists) { // IncludeQty: whether the quantity column is updated too
        SparseArray<String> Result = new SparseArray<>();
        try {
            if (Item1 == null) {
                Result.put(0,"E-0002");
                Result.put(1,"Invalid Trolley Item...");
            } else {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open(); // Reopen when closed or locked by this thread
                }

                // Scale lines are never updated in place and skip the existence check. Each one is
                // either inserted as a new line or reported with code "1". A null ScaleItem throws
                // here and ends as "E-0006".
                if(!Item1.ScaleItem.equalsIgnoreCase("Y")) {
                    SparseArray<String> RetVal1 = checkTrolleyItem(Item1);
                    // Only a check status of "0" leads to the update. "1" leads to an insert or a
                    // report, and any other result is handed back unchanged.
                    if (Utils.Number_Map_String(RetVal1,0).equalsIgnoreCase("0")) {
                        ContentValues values = new ContentValues(160); // Allocate extra size to prevent new size arrays being created
                        // When IncludeQty is false, _qty is left out of the values, so the stored
                        // quantity keeps its current value.
                        if(IncludeQty){
                            values.put("_qty", Item1.Quantity);
                        }
                        values.put("COLUMN_LINENO", Item1.LineNo);
                        values.put("IsQuickButton", Item1.IsQuickButton);
                        values.put("BeverageItem", Item1.BeverageItem);
                        values.put("COLUMN_UUID", Item1.UUID);
                        values.put("_SizeCode", Item1.SizeCode);
                        values.put("COLUMN_FreeItem", Item1.FreeItem);
                        values.put("_TileItem", Item1.TileItem);
                        values.put("_PromoFromQTY", Item1.PromoFromQty);
                        values.put("_PromoToQTY", Item1.PromoToQty);
                        values.put("_ScaleLine", Item1.ScaleLine);
                        values.put("_ScaleValue", Item1.ScaleValue);
                        values.put("_ONLAYBYE", Item1.onLaybye);
                        values.put("_ONDISPATCH", Item1.onDispatch);
                        values.put("_AVAILABLE", Item1.onAvailable);
                        values.put("_SINGLES", Item1.Singles);
                        values.put("_scaleitem", Item1.ScaleItem );
                        values.put("_ScaleType", Item1.ScaleType);
                        values.put("_KIT_FUNCTION", Item1.KitFunction);
                        values.put("_OrdItemUnits", Item1.OrdItemUnits);
                        values.put("_OLD_PRICE", Item1.OldPrice);
                        values.put("_OLD_EXCL", Item1.OldExcl);
                        values.put("_OLD_INCL", Item1.OldIncl );
                        values.put("_VarPromCount", Item1.VarPromCount);
                        values.put("_VarPromMulti", Item1.VarPromMulti);
                        values.put("_PriceChange", Item1.PriceChange);
                        values.put("_SplitRemQty", Item1.SplitRemQty);
                        values.put("_co", Item1.CO);
                        values.put("_branch", Item1.Branch);
                        values.put("_CHANGEPRICE", Item1.ChangeSelling);
                        values.put("_stocktype", Item1.StockType);
                        // _stockcode, _linkcode, _SplitCode, _SizeCode, _pin and _barcode are also
                        // the match keys of the update. They are written back with the same values
                        // they are matched on, so a matched row keeps its key.
                        values.put("_stockcode", Item1.StockCode);
                        values.put("_packunit", Item1.Units);
                        values.put("_barcode", Item1.Barcode);
                        values.put("_priceexcl", Item1.Excl);
                        values.put("_priceincl", Item1.Incl);
                        values.put("_desc1", Item1.Description1);
                        values.put("_desc2", Item1.Description2);
                        values.put("_packsize", Item1.PackSize);
                        values.put("_pricecode", Item1.PriceCode);
                        values.put("_linkcode", Item1.LinkCode);
                        values.put("_freeqty", Item1.FreeQuantity);
                        values.put("_wh", Item1.WH);
                        values.put("_mup", Item1.MUP);
                        values.put("_gp", Item1.GP);
                        values.put("_discp", Item1.DiscP);
                        values.put("_discv", Item1.DiscV);
                        values.put("_maxdiscp", Item1.MaxDiscP);
                        values.put("_maxdiscv", Item1.MaxDiscV);
                        values.put("_mingp", Item1.MinGP);
                        values.put("_rounding", Item1.Rounding);
                        values.put("_costexcl", Item1.CostExcl);
                        values.put("_costincl", Item1.CostIncl);
                        values.put("_promoexcl", Item1.PromoExcl);
                        values.put("_promoincl", Item1.PromoIncl);
                        values.put("_discvalue", Item1.DiscountValue);
                        values.put("_discType", Item1.DiscountType);
                        values.put("_promo", Item1.Promotion);
                        values.put("_promoCode", Item1.PromotionCode);
                        values.put("_promoType", Item1.PromotionType);
                        values.put("_RebAmnt", Item1.RebAmnt);
                        values.put("_max", Item1.MaxQuantity);
                        values.put("_status", Item1.Status);
                        values.put("_pin", Item1.Pin);
                        values.put("_pintype", Item1.PinType);
                        values.put("_reference", Item1.Reference);
                        values.put("_serial", Item1.Serial);
                        values.put("_textbody", Item1.PinBody);
                        values.put("_textheader", Item1.PinHeader);
                        values.put("_texthelp", Item1.PinHelp);
                        values.put("_textfooter", Item1.PinFooter);
                        values.put("_SalesRep", Item1.SalesRep);
                        values.put("_LineVAT", Item1.LineVAT);
                        values.put("_LineTotalExcl", Item1.LineTotalExcl);
                        values.put("_LineTotalIncl", Item1.LineTotalIncl);
                        values.put("_LineTotalCostExcl", Item1.LineTotalCostExcl);
                        values.put("_LineTotalCostIncl", Item1.LineTotalCostIncl);
                        values.put("_Profit", Item1.Profit);
                        values.put("_AvgCostIncl", Item1.AvgCostIncl);
                        values.put("_AvgCostExcl", Item1.AvgCostExcl);
                        values.put("_BuyCostIncl", Item1.BuyCostIncl);
                        values.put("_BuyCostExcl", Item1.BuyCostExcl);
                        values.put("_ListCostIncl", Item1.ListCostIncl);
                        values.put("_ListCostExcl", Item1.ListCostExcl);
                        values.put("_LastCostIncl", Item1.LastCostIncl);
                        values.put("_LastCostExcl", Item1.LastCostExcl );
                        values.put("_LineTotal", Item1.LineTotal);
                        values.put("_QtyDecimal", Item1.QtyDecimal);
                        values.put("_CostDecimal", Item1.CostDecimal);
                        values.put("_SellDecimal", Item1.SellDecimal);
                        values.put("_QTYInvoice", Item1.QTYInvoice);
                        values.put("_PRICE", Item1.Price);
                        values.put("_PROMONO", Item1.PromotionNo);
                        values.put("_DEBDeal", Item1.DEBDeal);
                        values.put("_SellBelow", Item1.SellBelow);
                        values.put("_TrueMiscItem", Item1.TrueMiscItem);
                        values.put("_Dept", Item1.Dept);
                        values.put("_SubDept", Item1.SubDept);
                        values.put("_MiscGP", Item1.MiscGP);
                        values.put("_Excl01", Item1.Excl01);
                        values.put("_Incl01", Item1.Incl01);
                        values.put("_Price01", Item1.Price01);
                        values.put("_vatrate", Item1.VATRate);
                        values.put("_vatcode", Item1.VATCode);
                        values.put("_SaleGroup", Item1.SaleGroup);
                        values.put("_DIMENSIONS", Item1.DIMENSIONS);
                        values.put("_DRCR", Item1.DRCR);
                        values.put("_SQMBOX", Item1.SQMBOX);
                        values.put("_TILESIZE", Item1.TILESIZE);
                        values.put("_TILEGRADE", Item1.TILEGRADE);
                        values.put("_NOOFBOX", Item1.NOOFBOX);
                        values.put("_CASES", Item1.CASES);
                        values.put("_PALETTES", Item1.PALETTES);
                        values.put("_WEIGHT", Item1.WEIGHT);
                        values.put("_LINEWEIGHT", Item1.LineWEIGHT);
                        values.put("_LoyaltyPnts", Item1.LoyaltyPnts);
                        values.put("_SplitQty", Item1.SplitQty);
                        values.put("_SplitUnits", Item1.SplitUnits);
                        values.put("_SplitPriceExcl", Item1.SplitPriceExcl);
                        values.put("_SplitPriceIncl", Item1.SplitPriceIncl);
                        values.put("_PickQty", Item1.PickQty);
                        values.put("_PickBox", Item1.PickBox);
                        values.put("_SerialTrack", Item1.SerialTrack);
                        values.put("_Variant", Item1.Variant);
                        values.put("_SerialCount", Item1.SerialCount);
                        values.put("_SplitCode", Item1.SplitCode);
                        values.put("_OnHand", Item1.onHand);
                        values.put("_NegativeQty", Item1.NegativeQty);
                        values.put("_FreeStockCode", Item1.FreeStockCode);
                        values.put("_FreeLinkCode", Item1.FreeLinkCode);
                        values.put("_FreeDescription01", Item1.FreeDescription01);
                        values.put("_FreeStockQty", Item1.FreeStockQty);
                        values.put("_FreePerQty", Item1.FreePerQty);
                        values.put("_BINLOCATION", Item1.BinLocation);
                        values.put("_RebAvgAmnt", Item1.RebAvgAmnt);
                        values.put("_DispatchBox", Item1.DispatchBox);
                        values.put("_DispatchBranch", Item1.DispatchBranch);
                        values.put("_QTYBalance", Item1.QTYBalance);
                        values.put("_QTYRETURNED", Item1.QTYRETURNED);
                        values.put("_SUPERVISOR", Item1.SUPERVISOR);
                        values.put("_Supervisor2", Item1.Supervisor2);
                        values.put("_BaseType", Item1.BASETYPE);
                        values.put("_BaseRef", Item1.BASEREF);
                        values.put("_BasePriceCode", Item1.BasePriceCode);
                        values.put("_BasePrice", Item1.BasePrice);
                        values.put("_DebDealExcl", Item1.DebDealExcl);
                        values.put("_DebDealIncl", Item1.DebDealIncl);
                        values.put("_AuthoriseCode", Item1.AuthoriseCode);
                        values.put("_EDITABLE", Item1.Editable);
                        values.put("_CUSTOM_VATRATE", Item1.CustomVATRate);
                        values.put("PinExpiry", Item1.PinExpiry);
                        values.put("PinQR", Item1.PinQR);
                        values.put("PinCallCenter", Item1.PinCallCenter);
                        values.put("PinRequestID", Item1.PinRequestID);
                        values.put("PinAccount", Item1.PinAccount);
                        values.put("PROMO_DESCRIPTION", Item1.PromotionDescription);
                        values.put("PROMO_FROMDATE", Item1.PromotionFromDate);
                        values.put("PROMO_TODATE", Item1.PromotionToDate);
                        values.put("SUB_QTY", Item1.Sub_QTY);
                        values.put("SUB_TOTAL_LINES", Item1.Sub_TotalLines);
                        values.put("COL_TEXT1", Item1.TEXT1);
                        values.put("COL_TEXT2", Item1.TEXT2);
                        values.put("COL_TEXT3", Item1.TEXT3);
                        values.put("COL_TEXT4", Item1.TEXT4);
                        values.put("COL_SapDocNo", Item1.SapDocNo);
                        // The timestamp is refreshed on every update, whether or not any other
                        // value changed.
                        values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));
                        // Only editable lines matching the item's key columns are updated
                        long newID = database.update("my_trolley", values, "_stockcode=? AND _linkcode=? AND _SplitCode=? AND _SizeCode=? AND _pin=? AND _barcode=? AND (_EDITABLE='Y' OR _EDITABLE='')", new String[]{Item1.StockCode, Item1.LinkCode, String.valueOf(Item1.SplitCode), Item1.SizeCode, Item1.Pin, Item1.Barcode});
                        // update() returns the number of rows changed, not a row id, so slot 1
                        // holds that count. It can exceed 1 when several editable lines share the
                        // same key values. Zero also results when the only matching line has an
                        // _EDITABLE value other than 'Y' or the empty string, NULL included, since
                        // NULL fails both comparisons.
                        if (newID > 0) {
                            Result.put(0,"0");
                            Result.put(1,String.valueOf(newID));
                        } else {
                            Result.put(0,"E-0001");
                            Result.put(1,"Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if (Utils.Number_Map_String(RetVal1,0).equalsIgnoreCase("1")) {
                        // With InsertOnExists the existing line is left as it is and a separate
                        // line is added.
                        if (InsertOnExists) {
                            Result = createTrolleyItem(Item1);
                        } else {
                            Result.put(0,"1");
                            Result.put(1,"Already Exists!!");
                        }
                    } else {
                        // The check result is returned as is, so its own error code and message
                        // reach the caller.
                        Result = RetVal1;
                    }
                } else {
                    if (InsertOnExists) {
                        Result = createTrolleyItem(Item1);
                    } else {
                        Result.put(0,"1");
                        Result.put(1,"Already Exists!!");
                    }
                }
            }
        } catch (Exception e) {
            // This also catches failures from open(), checkTrolleyItem and createTrolleyItem.
            // Result is still the original array at this point, because it is only replaced after
            // those calls return.
            Log.e("hubDB","Error",e);
            Result.put(0,"E-0006");
            Result.put(1,UserMessage.friendly(e));
        }
        return Result;
    }
}
