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
 * Holds a single SQLiteDatabase handle that is reopened on demand before each trolley write.
 */
public class SQLliteDB {

    /**
     * May be null or closed; the update method checks it and calls open() before touching
     * my_trolley.
     */
    private SQLiteDatabase database;

    /**
     * Updates the my_trolley rows that match the item's keys, other than the row with the given _recid.
     *
     * @param obj                      Trolley row with updated values.
     * @param ID                       Primary key _recid of the row to leave out.
     * @param UpdateQuantity           If true, _qty is updated as well.
     * @param createNewTrolleyIfUpdate If true, a scale item or an item that already exists is inserted as a new row.
     */
    public void updateTrolleyItem_IgnoreID(TrolleyItem obj, int ID, boolean UpdateQuantity, boolean createNewTrolleyIfUpdate) {
        SparseArray<String> results = new SparseArray<>();

        try {
            // A null item is rejected with code E-0002 before any database access.
            if (obj == null) {
                results.put(0, "E-0002");
                results.put(1, "Invalid Trolley Item...");
            } else {
                // The handle is reopened when it is missing, closed, or locked by the current
                // thread.
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }

                // A null ScaleItem throws here and ends in the catch block with E-0006. Scale
                // items never reach the duplicate check or the in-place update.
                if (obj.ScaleItem.equalsIgnoreCase("Y")) {
                    if (createNewTrolleyIfUpdate) {
                        // Each scale item is inserted as its own row rather than merged into an
                        // existing one.
                        createTrolleyItem(obj);
                    } else {
                        results.put(0, "1");
                        results.put(1, "Already Exists!!");
                    }
                } else {
                    // UPDATE MY_TROLLEY.
                    SparseArray<String> duplicateCheck = checkTrolleyItem_IgnoreID(obj, ID);
                    // The update runs only when the check's key 0 is "0", and "1" goes to the
                    // insert-or-report branch. Any other code falls through both branches, so
                    // nothing is written.
                    if (Utils.Number_Map_String(duplicateCheck, 0).equalsIgnoreCase("0")) {
                        // DO UPDATE.
                        ContentValues values = new ContentValues(160);
                        // When UpdateQuantity is false, _qty is left out of the values, so the
                        // stored quantity is kept rather than cleared.
                        if (UpdateQuantity) {
                            values.put("_qty", obj.Quantity);
                        }
                        values.put("COLUMN_LINENO", obj.LineNo);
                        values.put("IsQuickButton", obj.IsQuickButton);
                        values.put("BeverageItem", obj.BeverageItem);
                        values.put("COLUMN_UUID", obj.UUID);
                        values.put("_SizeCode", obj.SizeCode);
                        values.put("COLUMN_FreeItem", obj.FreeItem);
                        values.put("_TileItem", obj.TileItem);
                        values.put("_PromoFromQTY", obj.PromoFromQty);
                        values.put("_PromoToQTY", obj.PromoToQty);
                        values.put("_ScaleLine", obj.ScaleLine);
                        values.put("_ScaleValue", obj.ScaleValue);
                        values.put("_ONLAYBYE", obj.onLaybye);
                        values.put("_ONDISPATCH", obj.onDispatch);
                        values.put("_AVAILABLE", obj.onAvailable);
                        values.put("_SINGLES", obj.Singles);
                        values.put("_scaleitem", obj.ScaleItem);
                        values.put("_ScaleType", obj.ScaleType);
                        values.put("_KIT_FUNCTION", obj.KitFunction);
                        values.put("_OrdItemUnits", obj.OrdItemUnits);
                        values.put("_OLD_PRICE", obj.OldPrice);
                        values.put("_OLD_EXCL", obj.OldExcl);
                        values.put("_OLD_INCL", obj.OldIncl);
                        values.put("_VarPromCount", obj.VarPromCount);
                        values.put("_VarPromMulti", obj.VarPromMulti);
                        values.put("_PriceChange", obj.PriceChange);
                        values.put("_SplitRemQty", obj.SplitRemQty);
                        values.put("_co", obj.CO);
                        values.put("_branch", obj.Branch);
                        values.put("_CHANGEPRICE", obj.ChangeSelling);
                        values.put("_stocktype", obj.StockType);
                        values.put("_stockcode", obj.StockCode);
                        values.put("_packunit", obj.Units);
                        values.put("_barcode", obj.Barcode);
                        values.put("_priceexcl", obj.Excl);
                        values.put("_priceincl", obj.Incl);
                        values.put("_desc1", obj.Description1);
                        values.put("_desc2", obj.Description2);
                        values.put("_packsize", obj.PackSize);
                        values.put("_pricecode", obj.PriceCode);
                        values.put("_linkcode", obj.LinkCode);
                        values.put("_freeqty", obj.FreeQuantity);
                        values.put("_wh", obj.WH);
                        values.put("_mup", obj.MUP);
                        values.put("_gp", obj.GP);
                        values.put("_discp", obj.DiscP);
                        values.put("_discv", obj.DiscV);
                        values.put("_maxdiscp", obj.MaxDiscP);
                        values.put("_maxdiscv", obj.MaxDiscV);
                        values.put("_mingp", obj.MinGP);
                        values.put("_rounding", obj.Rounding);
                        values.put("_costexcl", obj.CostExcl);
                        values.put("_costincl", obj.CostIncl);
                        values.put("_promoexcl", obj.PromoExcl);
                        values.put("_promoincl", obj.PromoIncl);
                        values.put("_discvalue", obj.DiscountValue);
                        values.put("_discType", obj.DiscountType);
                        values.put("_promo", obj.Promotion);
                        values.put("_promoCode", obj.PromotionCode);
                        values.put("_promoType", obj.PromotionType);
                        values.put("_RebAmnt", obj.RebAmnt);
                        values.put("_max", obj.MaxQuantity);
                        values.put("_status", obj.Status);
                        values.put("_pin", obj.Pin);
                        values.put("_pintype", obj.PinType);
                        values.put("_reference", obj.Reference);
                        values.put("_serial", obj.Serial);
                        values.put("_textbody", obj.PinBody);
                        values.put("_textheader", obj.PinHeader);
                        values.put("_texthelp", obj.PinHelp);
                        values.put("_textfooter", obj.PinFooter);
                        values.put("_SalesRep", obj.SalesRep);
                        values.put("_LineVAT", obj.LineVAT);
                        values.put("_LineTotalExcl", obj.LineTotalExcl);
                        values.put("_LineTotalIncl", obj.LineTotalIncl);
                        values.put("_LineTotalCostExcl", obj.LineTotalCostExcl);
                        values.put("_LineTotalCostIncl", obj.LineTotalCostIncl);
                        values.put("_Profit", obj.Profit);
                        values.put("_AvgCostIncl", obj.AvgCostIncl);
                        values.put("_AvgCostExcl", obj.AvgCostExcl);
                        values.put("_BuyCostIncl", obj.BuyCostIncl);
                        values.put("_BuyCostExcl", obj.BuyCostExcl);
                        values.put("_ListCostIncl", obj.ListCostIncl);
                        values.put("_ListCostExcl", obj.ListCostExcl);
                        values.put("_LastCostIncl", obj.LastCostIncl);
                        values.put("_LastCostExcl", obj.LastCostExcl);
                        values.put("_LineTotal", obj.LineTotal);
                        values.put("_QtyDecimal", obj.QtyDecimal);
                        values.put("_CostDecimal", obj.CostDecimal);
                        values.put("_SellDecimal", obj.SellDecimal);
                        values.put("_QTYInvoice", obj.QTYInvoice);
                        values.put("_PRICE", obj.Price);
                        values.put("_PROMONO", obj.PromotionNo);
                        values.put("_DEBDeal", obj.DEBDeal);
                        values.put("_SellBelow", obj.SellBelow);
                        values.put("_TrueMiscItem", obj.TrueMiscItem);
                        values.put("_Dept", obj.Dept);
                        values.put("_SubDept", obj.SubDept);
                        values.put("_MiscGP", obj.MiscGP);
                        values.put("_Excl01", obj.Excl01);
                        values.put("_Incl01", obj.Incl01);
                        values.put("_Price01", obj.Price01);
                        values.put("_vatrate", obj.VATRate);
                        values.put("_vatcode", obj.VATCode);
                        values.put("_SaleGroup", obj.SaleGroup);
                        values.put("_DIMENSIONS", obj.DIMENSIONS);
                        values.put("_DRCR", obj.DRCR);
                        values.put("_SQMBOX", obj.SQMBOX);
                        values.put("_TILESIZE", obj.TILESIZE);
                        values.put("_TILEGRADE", obj.TILEGRADE);
                        values.put("_NOOFBOX", obj.NOOFBOX);
                        values.put("_CASES", obj.CASES);
                        values.put("_PALETTES", obj.PALETTES);
                        values.put("_WEIGHT", obj.WEIGHT);
                        values.put("_LINEWEIGHT", obj.LineWEIGHT);
                        values.put("_LoyaltyPnts", obj.LoyaltyPnts);
                        values.put("_SplitQty", obj.SplitQty);
                        values.put("_SplitUnits", obj.SplitUnits);
                        values.put("_SplitPriceExcl", obj.SplitPriceExcl);
                        values.put("_SplitPriceIncl", obj.SplitPriceIncl);
                        values.put("_PickQty", obj.PickQty);
                        values.put("_PickBox", obj.PickBox);
                        values.put("_SerialTrack", obj.SerialTrack);
                        values.put("_Variant", obj.Variant);
                        values.put("_SerialCount", obj.SerialCount);
                        values.put("_SplitCode", obj.SplitCode);
                        values.put("_OnHand", obj.onHand);
                        values.put("_NegativeQty", obj.NegativeQty);
                        values.put("_FreeStockCode", obj.FreeStockCode);
                        values.put("_FreeLinkCode", obj.FreeLinkCode);
                        values.put("_FreeDescription01", obj.FreeDescription01);
                        values.put("_FreeStockQty", obj.FreeStockQty);
                        values.put("_FreePerQty", obj.FreePerQty);
                        values.put("_BINLOCATION", obj.BinLocation);
                        values.put("_RebAvgAmnt", obj.RebAvgAmnt);
                        values.put("_DispatchBox", obj.DispatchBox);
                        values.put("_DispatchBranch", obj.DispatchBranch);
                        values.put("_QTYBalance", obj.QTYBalance);
                        values.put("_QTYRETURNED", obj.QTYRETURNED);
                        values.put("_SUPERVISOR", obj.SUPERVISOR);
                        values.put("_Supervisor2", obj.Supervisor2);
                        values.put("_BaseType", obj.BASETYPE);
                        values.put("_BaseRef", obj.BASEREF);
                        values.put("_BasePriceCode", obj.BasePriceCode);
                        values.put("_BasePrice", obj.BasePrice);
                        values.put("_DebDealExcl", obj.DebDealExcl);
                        values.put("_DebDealIncl", obj.DebDealIncl);
                        values.put("_AuthoriseCode", obj.AuthoriseCode);
                        values.put("_EDITABLE", obj.Editable);
                        values.put("_CUSTOM_VATRATE", obj.CustomVATRate);
                        values.put("PinExpiry", obj.PinExpiry);
                        values.put("PinQR", obj.PinQR);
                        values.put("PinCallCenter", obj.PinCallCenter);
                        values.put("PinRequestID", obj.PinRequestID);
                        values.put("PinAccount", obj.PinAccount);
                        values.put("PROMO_DESCRIPTION", obj.PromotionDescription);
                        values.put("PROMO_FROMDATE", obj.PromotionFromDate);
                        values.put("PROMO_TODATE", obj.PromotionToDate);
                        values.put("SUB_QTY", obj.Sub_QTY);
                        values.put("SUB_TOTAL_LINES", obj.Sub_TotalLines);

                        values.put("COL_TEXT1", obj.TEXT1);
                        values.put("COL_TEXT2", obj.TEXT2);
                        values.put("COL_TEXT3", obj.TEXT3);
                        values.put("COL_TEXT4", obj.TEXT4);

                        values.put("COL_SapDocNo", obj.SapDocNo);

                        // Every successful update restamps COLUMN_DTO with the current time,
                        // formatted by GENESIS.DTO.
                        values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

                        // The order must match the seven ? placeholders in sWhere, with ID last
                        // for _recid. SplitCode and ID are turned into strings because every
                        // argument binds as text. A null StockCode, LinkCode, SizeCode, Pin or
                        // Barcode makes the bind throw, which ends in the catch block.
                        String[] whereArgs = {
                                obj.StockCode,  //_STOCKCODE:1.
                                obj.LinkCode,   //_LINKCODE:2.
                                String.valueOf(obj.SplitCode), //_SPLITCODE:3.
                                obj.SizeCode,    //_SIZE_CODE:4.
                                obj.Pin, //_Pin:5.
                                obj.Barcode, //_Barcode:6.
                                String.valueOf(ID)  //_ID:7.
                        };
                        // All matching rows except _recid=ID get the same values, including
                        // COLUMN_UUID and COLUMN_LINENO, so several rows can end up identical. The
                        // _EDITABLE test uses literals, not a placeholder, so it takes no
                        // argument. A row whose _EDITABLE is NULL is never updated, since NULL
                        // matches neither 'Y' nor ''. If no row has _recid equal to ID, nothing is
                        // left out.
                        String sWhere = "" +
                                "_stockcode=?" +// STOCKCODE.
                                " AND _linkcode=?" + // LINKCODE.
                                " AND _SplitCode=?" + // SPLITCODE.
                                " AND _SizeCode=?" + // SIZE_CODE.
                                " AND _pin=?" +  // PIN.
                                " AND _barcode=?" +
                                " AND (_EDITABLE='Y' OR _EDITABLE='')" + // Do Not allow update on "NON Editable" lines.
                                " AND _recid<>?" +  // Leave out the row with the given ID.
                                "";
                        // Returns the number of rows changed. It is 0 when no row matches: every
                        // match is non-editable, the only match is the row with _recid=ID, or the
                        // keys differ.
                        long out = database.update("my_trolley", values, sWhere, whereArgs);
                        // Key 1 holds the count of updated rows, which can be more than one.
                        if (out > 0) {
                            results.put(0, "0");
                            results.put(1, String.valueOf(out));
                        } else {
                            // Zero rows changed is reported as E-0001, even though no SQL error
                            // occurred.
                            results.put(0, "E-0001");
                            results.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if (Utils.Number_Map_String(duplicateCheck, 0).equalsIgnoreCase("1")) {

                        // As in the scale branch, a matching item is either inserted as a new row
                        // or reported as already present with code "1".
                        if (createNewTrolleyIfUpdate) {
                            createTrolleyItem(obj);
                        } else {
                            results.put(0, "1");
                            results.put(1, "Already Exists!!");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is logged under the tag "hubDB", including a null field on the item, a
            // failed open() or a failed bind. Key 1 takes the text from UserMessage.friendly
            // rather than the raw exception.
            Log.e("hubDB", "Error", ex);
            results.put(0, "E-0006");
            results.put(1, UserMessage.friendly(ex));
        }
    }
}
