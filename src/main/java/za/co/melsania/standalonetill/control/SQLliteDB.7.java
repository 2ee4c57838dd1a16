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
 * Wraps the SQLite handle used for the "my_trolley" table, and reopens it before use when it is
 * not usable.
 */
public class SQLliteDB {

    private SQLiteDatabase database;


    /**
     * Writes a trolley item to the "my_trolley" row whose _recid matches item.recID, or hands it
     * to createTrolleyItem when doCreate is set and the item is a scale item or
     * checkTrolleyItem_ID reports "1". Outcomes go into my_map: slot 0 holds a status code and
     * slot 1 holds a message or row count. Any exception is logged under "hubDB" and recorded as
     * "E-0006".
     */
    public void updateTrolleyItem_ID(TrolleyItem item, boolean newFlag, boolean doCreate) {

        // Stays empty when checkTrolleyItem_ID returns a code other than "0" or "1", and after
        // createTrolleyItem runs.
        SparseArray<String> my_map = new SparseArray<String>();
        try {
            if (item != null) {

                // open() is called when the handle is null, closed, or locked by the current
                // thread. In every other case the existing handle is reused.
                if (database == null) {
                    open();
                } else if (!database.isOpen()) {
                    open();
                } else if (database.isDbLockedByCurrentThread()) {
                    open();
                }

                // Scale items skip the uniqueness check, so each one can be created as its own
                // line. A null ScaleItem throws here and ends up as "E-0006".
                if (item.ScaleItem.equalsIgnoreCase("Y")){
                    if (doCreate) {
                        createTrolleyItem(item);
                    } else {
                        my_map.put(0, "1");
                        my_map.put(1, "Already Exists!!");
                    }
                } else {

                    // Slot 0 of the check decides the path. "0" updates the existing row, and "1"
                    // creates the item or reports it as existing.
                    SparseArray<String> my_mapTCheck = checkTrolleyItem_ID(item);

                    if (Utils.Number_Map_String(my_mapTCheck, 0).equalsIgnoreCase("0")) { // its unique trolley item then update
                        //set up values for updating
                        ContentValues val = new ContentValues(160);
                        // Quantity is written only when newFlag is set. Otherwise the update
                        // leaves the stored _qty untouched, because ContentValues only touches the
                        // columns it contains.
                        if (newFlag){val.put("_qty", item.Quantity);}
                        // Each key must match a my_trolley column name exactly, prefix and case
                        // included. An unknown key makes the update throw, which ends in "E-0006".
                        val.put("COLUMN_LINENO", item.LineNo);
                        val.put("IsQuickButton", item.IsQuickButton);
                        val.put("BeverageItem", item.BeverageItem);
                        val.put("COLUMN_UUID", item.UUID);
                        val.put("_SizeCode", item.SizeCode);
                        val.put("COLUMN_FreeItem", item.FreeItem);
                        val.put("_TileItem", item.TileItem);
                        val.put("_PromoFromQTY", item.PromoFromQty);
                        val.put("_PromoToQTY", item.PromoToQty);
                        val.put("_ScaleLine", item.ScaleLine);
                        val.put("_ScaleValue", item.ScaleValue);
                        val.put("_ONLAYBYE", item.onLaybye);

                        val.put("_ONDISPATCH", item.onDispatch);
                        val.put("_AVAILABLE", item.onAvailable);

                        val.put("_SINGLES", item.Singles);
                        val.put("_scaleitem", item.ScaleItem);
                        val.put("_ScaleType", item.ScaleType);
                        val.put("_KIT_FUNCTION", item.KitFunction);
                        val.put("_OrdItemUnits", item.OrdItemUnits);
                        val.put("_OLD_PRICE", item.OldPrice);
                        val.put("_OLD_EXCL", item.OldExcl);
                        val.put("_OLD_INCL", item.OldIncl);
                        val.put("_VarPromCount", item.VarPromCount);
                        val.put("_VarPromMulti", item.VarPromMulti);
                        val.put("_PriceChange", item.PriceChange);
                        val.put("_SplitRemQty", item.SplitRemQty);
                        val.put("_co", item.CO);
                        val.put("_branch", item.Branch);
                        val.put("_CHANGEPRICE", item.ChangeSelling);
                        val.put("_stocktype", item.StockType);
                        val.put("_stockcode", item.StockCode);
                        val.put("_packunit", item.Units);
                        val.put("_barcode", item.Barcode);//'barcode
                        val.put("_priceexcl", item.Excl);
                        val.put("_priceincl", item.Incl);
                        val.put("_desc1", item.Description1);
                        val.put("_desc2", item.Description2);
                        val.put("_packsize", item.PackSize);//'packsize
                        val.put("_pricecode", item.PriceCode);
                        val.put("_linkcode", item.LinkCode);
                        val.put("_freeqty", item.FreeQuantity);
                        val.put("_wh", item.WH);
                        val.put("_mup", item.MUP);
                        val.put("_gp", item.GP);
                        val.put("_discp", item.DiscP);
                        val.put("_discv", item.DiscV);
                        val.put("_maxdiscp", item.MaxDiscP);
                        val.put("_maxdiscv", item.MaxDiscV);
                        val.put("_mingp", item.MinGP);//'mingp
                        val.put("_rounding", item.Rounding);//'rounding
                        val.put("_costexcl", item.CostExcl);
                        val.put("_costincl", item.CostIncl);
                        val.put("_promoexcl", item.PromoExcl);
                        val.put("_promoincl", item.PromoIncl);
                        val.put("_discvalue", item.DiscountValue);
                        val.put("_discType", item.DiscountType);
                        val.put("_promo", item.Promotion);
                        val.put("_promoCode", item.PromotionCode);
                        val.put("_promoType", item.PromotionType);
                        val.put("_RebAmnt", item.RebAmnt);
                        val.put("_max", item.MaxQuantity);
                        val.put("_status", item.Status);
                        val.put("_pin", item.Pin);
                        val.put("_pintype", item.PinType);
                        val.put("_reference", item.Reference);
                        val.put("_serial", item.Serial);
                        val.put("_textbody", item.PinBody);
                        val.put("_textheader", item.PinHeader);
                        val.put("_texthelp", item.PinHelp);
                        val.put("_textfooter", item.PinFooter);
                        val.put("_SalesRep", item.SalesRep);//'salesrep
                        val.put("_LineVAT", item.LineVAT);//'linevat
                        val.put("_LineTotalExcl", item.LineTotalExcl);
                        val.put("_LineTotalIncl", item.LineTotalIncl);
                        val.put("_LineTotalCostExcl", item.LineTotalCostExcl);
                        val.put("_LineTotalCostIncl", item.LineTotalCostIncl);
                        val.put("_Profit", item.Profit);//'profit
                        val.put("_AvgCostIncl", item.AvgCostIncl);
                        val.put("_AvgCostExcl", item.AvgCostExcl);
                        val.put("_BuyCostIncl", item.BuyCostIncl);
                        val.put("_BuyCostExcl", item.BuyCostExcl);
                        val.put("_ListCostIncl", item.ListCostIncl);
                        val.put("_ListCostExcl", item.ListCostExcl);
                        val.put("_LastCostIncl", item.LastCostIncl);
                        val.put("_LastCostExcl", item.LastCostExcl);
                        val.put("_LineTotal", item.LineTotal);
                        val.put("_QtyDecimal", item.QtyDecimal);
                        val.put("_CostDecimal", item.CostDecimal);
                        val.put("_SellDecimal", item.SellDecimal);
                        val.put("_QTYInvoice", item.QTYInvoice);
                        val.put("_PRICE", item.Price);
                        val.put("_PROMONO", item.PromotionNo);
                        val.put("_DEBDeal", item.DEBDeal);
                        val.put("_SellBelow", item.SellBelow);
                        val.put("_TrueMiscItem", item.TrueMiscItem);
                        val.put("_Dept", item.Dept);
                        val.put("_SubDept", item.SubDept);
                        val.put("_MiscGP", item.MiscGP);
                        val.put("_Excl01", item.Excl01);
                        val.put("_Incl01", item.Incl01);
                        val.put("_Price01", item.Price01);
                        val.put("_vatrate", item.VATRate);
                        val.put("_vatcode", item.VATCode);//'vatcode
                        val.put("_SaleGroup", item.SaleGroup);//'salegroup
                        val.put("_DIMENSIONS", item.DIMENSIONS);//'dimensions
                        val.put("_DRCR", item.DRCR);
                        val.put("_SQMBOX", item.SQMBOX);
                        val.put("_TILESIZE", item.TILESIZE);//'tilesize
                        val.put("_TILEGRADE", item.TILEGRADE);//'tilegrade
                        val.put("_NOOFBOX", item.NOOFBOX);
                        val.put("_CASES", item.CASES);
                        val.put("_PALETTES", item.PALETTES);
                        val.put("_WEIGHT", item.WEIGHT);
                        val.put("_LINEWEIGHT", item.LineWEIGHT);
                        val.put("_LoyaltyPnts", item.LoyaltyPnts);
                        val.put("_SplitQty", item.SplitQty);
                        val.put("_SplitUnits", item.SplitUnits);
                        val.put("_SplitPriceExcl", item.SplitPriceExcl);
                        val.put("_SplitPriceIncl", item.SplitPriceIncl);
                        val.put("_PickQty", item.PickQty);
                        val.put("_PickBox", item.PickBox);
                        val.put("_SerialTrack", item.SerialTrack);
                        val.put("_Variant", item.Variant);
                        val.put("_SerialCount", item.SerialCount);
                        val.put("_SplitCode", item.SplitCode);
                        val.put("_OnHand", item.onHand);

                        val.put("_NegativeQty", item.NegativeQty);
                        val.put("_FreeStockCode", item.FreeStockCode);
                        val.put("_FreeLinkCode", item.FreeLinkCode);
                        val.put("_FreeDescription01", item.FreeDescription01);
                        val.put("_FreeStockQty", item.FreeStockQty);
                        val.put("_FreePerQty", item.FreePerQty);
                        val.put("_BINLOCATION", item.BinLocation);
                        val.put("_RebAvgAmnt", item.RebAvgAmnt);
                        val.put("_DispatchBox", item.DispatchBox);
                        val.put("_DispatchBranch", item.DispatchBranch);
                        val.put("_QTYBalance", item.QTYBalance);
                        val.put("_QTYRETURNED", item.QTYRETURNED);
                        val.put("_SUPERVISOR", item.SUPERVISOR);
                        val.put("_Supervisor2", item.Supervisor2);
                        val.put("_BaseType", item.BASETYPE);
                        val.put("_BaseRef", item.BASEREF);
                        val.put("_BasePriceCode", item.BasePriceCode);
                        val.put("_BasePrice", item.BasePrice);
                        val.put("_DebDealExcl", item.DebDealExcl);
                        val.put("_DebDealIncl", item.DebDealIncl);
                        val.put("_AuthoriseCode", item.AuthoriseCode);
                        val.put("_EDITABLE", item.Editable);
                        val.put("_CUSTOM_VATRATE", item.CustomVATRate);
                        val.put("PinExpiry", item.PinExpiry);
                        val.put("PinQR", item.PinQR);
                        val.put("PinCallCenter", item.PinCallCenter);
                        val.put("PinRequestID", item.PinRequestID);
                        val.put("PinAccount", item.PinAccount);

                        val.put("PROMO_DESCRIPTION", item.PromotionDescription);
                        val.put("PROMO_FROMDATE", item.PromotionFromDate);
                        val.put("PROMO_TODATE", item.PromotionToDate);
                        val.put("SUB_QTY", item.Sub_QTY);
                        val.put("SUB_TOTAL_LINES", item.Sub_TotalLines);

                        val.put("COL_TEXT1", item.TEXT1);
                        val.put("COL_TEXT2", item.TEXT2);
                        val.put("COL_TEXT3", item.TEXT3);
                        val.put("COL_TEXT4", item.TEXT4);

                        val.put("COL_SapDocNo", item.SapDocNo);
                        // Every successful update restamps the row with the current time,
                        // formatted by GENESIS.DTO.
                        val.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

                        long n1;
                        // Matches on recID, not on stock code or UUID. The returned count is the
                        // number of rows changed, so 0 means no row has that recID.
                        n1 = database.update("my_trolley", val, "_recid= ?", new String[]{String.valueOf(item.recID)});
                        if (n1 > 0) {
                            //if there is a return-update success message..
                            my_map.put(0, "0");
                            // On success, slot 1 carries the row count (for example "1"), not a
                            // text message.
                            my_map.put(1, String.valueOf(n1));
                        } else {
                            //no rows were updated
                            my_map.put(0, "E-0001");
                            // Reached when no row has item.recID, because the update itself did
                            // not throw.
                            my_map.put(1, "Failed To Update 'my_trolley',And I Don't Know Why.");
                        }
                    } else if (Utils.Number_Map_String(my_mapTCheck, 0).equalsIgnoreCase("1")) {
                        // With doCreate false, a duplicate is reported as status "1" and nothing
                        // is written.
                        if (doCreate) {
                            createTrolleyItem(item);
                        } else {
                            my_map.put(0, "1");
                            my_map.put(1, "Already Exists!!");
                        }
                    }

                }

            } else {
                //no trolley item given
                my_map.put(0, "E-0002");
                // A null item never touches the database, so open() is not called.
                my_map.put(1, "Invalid Trolley Item...");
            }
        } catch (final Exception e) {
            // This also catches failures thrown from open(), checkTrolleyItem_ID and
            // createTrolleyItem, and any of them overwrites a status already placed in my_map.
            Log.e("hubDB", "Error", e);
            my_map.put(0, "E-0006");
            // The user-facing text comes from UserMessage.friendly, while the full exception goes
            // only to the log.
            my_map.put(1, UserMessage.friendly(e));
        }
    }
}
