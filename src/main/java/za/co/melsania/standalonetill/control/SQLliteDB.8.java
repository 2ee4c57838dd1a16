package za.co.melsania.standalonetill.control;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.SparseArray;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.TrolleyItem;

/**
 * Writes trolley lines into the "my_trolley" table through one SQLiteDatabase handle that is
 * opened on demand.
 */
public class SQLliteDB {

    /**
     * May be null or closed until open() has run; every write checks it first.
     */
    private SQLiteDatabase database;

    // ── Trolley Item ───────────────────────────────────────────────────────────

    public SparseArray<String> createTrolleyItem(TrolleyItem item) {
        SparseArray<String> result = new SparseArray<>();

        try {
            // The handle is reopened when it is missing, closed, or locked by the current thread.
            // This runs before the item is checked, so a null item still opens the database.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A null item is rejected with E-0002 before any values are built, so nothing is
            // written.
            if (item == null) {
                result.put(0, "E-0002");
                result.put(1, "Invalid Trolley Item...");
                return result;
            }

            // The capacity is only a sizing hint. About 166 columns are put below, so the map
            // grows past 160; going over does not fail.
            ContentValues values = new ContentValues(160);
            // Every key must match a "my_trolley" column name exactly, including its mixed
            // prefixes (COLUMN_, _, COL_ or none). An unknown key makes insert() fail and return
            // -1, so it surfaces as E-0001 rather than as an exception. Adding a field here needs
            // the same column in the table.
            values.put("COLUMN_LINENO",                 item.LineNo);
            values.put("COLUMN_UUID",                   item.UUID);
            values.put("IsQuickButton",                 item.IsQuickButton);
            values.put("BeverageItem",                  item.BeverageItem);
            values.put("_SizeCode",                     item.SizeCode);
            values.put("COLUMN_FreeItem",               item.FreeItem);
            values.put("_TileItem",                     item.TileItem);
            values.put("_PromoFromQTY",                 item.PromoFromQty);
            values.put("_PromoToQTY",                   item.PromoToQty);
            values.put("_ScaleLine",                    item.ScaleLine);
            values.put("_ScaleValue",                   item.ScaleValue);
            values.put("_ONLAYBYE",                     item.onLaybye);
            values.put("_ONDISPATCH",                   item.onDispatch);
            values.put("_AVAILABLE",                    item.onAvailable);
            values.put("_SINGLES",                      item.Singles);
            values.put("_scaleitem",                    item.ScaleItem);
            values.put("_ScaleType",                    item.ScaleType);
            values.put("_KIT_FUNCTION",                 item.KitFunction);
            values.put("_OrdItemUnits",                 item.OrdItemUnits);
            values.put("_OLD_PRICE",                    item.OldPrice);
            values.put("_OLD_EXCL",                     item.OldExcl);
            values.put("_OLD_INCL",                     item.OldIncl);
            values.put("_VarPromCount",                 item.VarPromCount);
            values.put("_VarPromMulti",                 item.VarPromMulti);
            values.put("_PriceChange",                  item.PriceChange);
            values.put("_SplitRemQty",                  item.SplitRemQty);
            values.put("_co",                           item.CO);
            values.put("_branch",                       item.Branch);
            values.put("_CHANGEPRICE",                  item.ChangeSelling);
            values.put("_stocktype",                    item.StockType);
            values.put("_stockcode",                    item.StockCode);
            values.put("_packunit",                     item.Units);
            values.put("_barcode",                      item.Barcode);
            values.put("_priceexcl",                    item.Excl);
            values.put("_priceincl",                    item.Incl);
            values.put("_qty",                          item.Quantity);
            values.put("_desc1",                        item.Description1);
            values.put("_desc2",                        item.Description2);
            values.put("_packsize",                     item.PackSize);
            values.put("_pricecode",                    item.PriceCode);
            values.put("_linkcode",                     item.LinkCode);
            values.put("_freeqty",                      item.FreeQuantity);
            values.put("_wh",                           item.WH);
            values.put("_mup",                          item.MUP);
            values.put("_gp",                           item.GP);
            values.put("_discp",                        item.DiscP);
            values.put("_discv",                        item.DiscV);
            values.put("_maxdiscp",                     item.MaxDiscP);
            values.put("_maxdiscv",                     item.MaxDiscV);
            values.put("_mingp",                        item.MinGP);
            values.put("_rounding",                     item.Rounding);
            values.put("_costexcl",                     item.CostExcl);
            values.put("_costincl",                     item.CostIncl);
            values.put("_promoexcl",                    item.PromoExcl);
            values.put("_promoincl",                    item.PromoIncl);
            values.put("_discvalue",                    item.DiscountValue);
            values.put("_discType",                     item.DiscountType);
            values.put("_promo",                        item.Promotion);
            values.put("_promoCode",                    item.PromotionCode);
            values.put("_promoType",                    item.PromotionType);
            values.put("_RebAmnt",                      item.RebAmnt);
            values.put("_max",                          item.MaxQuantity);
            values.put("_status",                       item.Status);
            values.put("_pin",                          item.Pin);
            values.put("_pintype",                      item.PinType);
            values.put("_reference",                    item.Reference);
            values.put("_serial",                       item.Serial);
            values.put("_textbody",                     item.PinBody);
            values.put("_textheader",                   item.PinHeader);
            values.put("_texthelp",                     item.PinHelp);
            values.put("_textfooter",                   item.PinFooter);
            values.put("_SalesRep",                     item.SalesRep);
            values.put("_LineVAT",                      item.LineVAT);
            values.put("_LineTotalExcl",                item.LineTotalExcl);
            values.put("_LineTotalIncl",                item.LineTotalIncl);
            values.put("_LineTotalCostExcl",            item.LineTotalCostExcl);
            values.put("_LineTotalCostIncl",            item.LineTotalCostIncl);
            values.put("_Profit",                       item.Profit);
            values.put("_AvgCostIncl",                  item.AvgCostIncl);
            values.put("_AvgCostExcl",                  item.AvgCostExcl);
            values.put("_BuyCostIncl",                  item.BuyCostIncl);
            values.put("_BuyCostExcl",                  item.BuyCostExcl);
            values.put("_ListCostIncl",                 item.ListCostIncl);
            values.put("_ListCostExcl",                 item.ListCostExcl);
            values.put("_LastCostIncl",                 item.LastCostIncl);
            values.put("_LastCostExcl",                 item.LastCostExcl);
            values.put("_LineTotal",                    item.LineTotal);
            values.put("_QtyDecimal",                   item.QtyDecimal);
            values.put("_CostDecimal",                  item.CostDecimal);
            values.put("_SellDecimal",                  item.SellDecimal);
            values.put("_QTYInvoice",                   item.QTYInvoice);
            values.put("_PRICE",                        item.Price);
            values.put("_PROMONO",                      item.PromotionNo);
            values.put("_DEBDeal",                      item.DEBDeal);
            values.put("_SellBelow",                    item.SellBelow);
            values.put("_TrueMiscItem",                 item.TrueMiscItem);
            values.put("_Dept",                         item.Dept);
            values.put("_SubDept",                      item.SubDept);
            values.put("_MiscGP",                       item.MiscGP);
            values.put("_Excl01",                       item.Excl01);
            values.put("_Incl01",                       item.Incl01);
            values.put("_Price01",                      item.Price01);
            values.put("_vatrate",                      item.VATRate);
            values.put("_vatcode",                      item.VATCode);
            values.put("_SaleGroup",                    item.SaleGroup);
            values.put("_DIMENSIONS",                   item.DIMENSIONS);
            values.put("_DRCR",                         item.DRCR);
            values.put("_SQMBOX",                       item.SQMBOX);
            values.put("_TILESIZE",                     item.TILESIZE);
            values.put("_TILEGRADE",                    item.TILEGRADE);
            values.put("_NOOFBOX",                      item.NOOFBOX);
            values.put("_CASES",                        item.CASES);
            values.put("_PALETTES",                     item.PALETTES);
            values.put("_WEIGHT",                       item.WEIGHT);
            values.put("_LINEWEIGHT",                   item.LineWEIGHT);
            values.put("_LoyaltyPnts",                  item.LoyaltyPnts);
            values.put("_SplitQty",                     item.SplitQty);
            values.put("_SplitUnits",                   item.SplitUnits);
            values.put("_SplitPriceExcl",               item.SplitPriceExcl);
            values.put("_SplitPriceIncl",               item.SplitPriceIncl);
            values.put("_PickQty",                      item.PickQty);
            values.put("_PickBox",                      item.PickBox);
            values.put("_SerialTrack",                  item.SerialTrack);
            values.put("_Variant",                      item.Variant);
            values.put("_SerialCount",                  item.SerialCount);
            values.put("_SplitCode",                    item.SplitCode);
            values.put("_OnHand",                       item.onHand);
            values.put("_NegativeQty",                  item.NegativeQty);
            values.put("_FreeStockCode",                item.FreeStockCode);
            values.put("_FreeLinkCode",                 item.FreeLinkCode);
            values.put("_FreeDescription01",            item.FreeDescription01);
            values.put("_FreeStockQty",                 item.FreeStockQty);
            values.put("_FreePerQty",                   item.FreePerQty);
            values.put("_BINLOCATION",                  item.BinLocation);
            values.put("_RebAvgAmnt",                   item.RebAvgAmnt);
            values.put("_DispatchBox",                  item.DispatchBox);
            values.put("_DispatchBranch",               item.DispatchBranch);
            values.put("_QTYBalance",                   item.QTYBalance);
            values.put("_QTYRETURNED",                  item.QTYRETURNED);
            values.put("_SUPERVISOR",                   item.SUPERVISOR);
            values.put("_Supervisor2",                  item.Supervisor2);
            values.put("_BaseType",                     item.BASETYPE);
            values.put("_BaseRef",                      item.BASEREF);
            values.put("_BasePriceCode",                item.BasePriceCode);
            values.put("_BasePrice",                    item.BasePrice);
            values.put("_DebDealExcl",                  item.DebDealExcl);
            values.put("_DebDealIncl",                  item.DebDealIncl);
            values.put("_AuthoriseCode",                item.AuthoriseCode);
            values.put("_EDITABLE",                     item.Editable);
            values.put("_CUSTOM_VATRATE",               item.CustomVATRate);
            // These Pin, promotion, SUB_ and COL_ keys carry no underscore prefix, unlike the
            // columns above. Keep their spelling as it stands when editing.
            values.put("PinExpiry",                     item.PinExpiry);
            values.put("PinQR",                         item.PinQR);
            values.put("PinCallCenter",                 item.PinCallCenter);
            values.put("PinRequestID",                  item.PinRequestID);
            values.put("PinAccount",                    item.PinAccount);
            values.put("PROMO_DESCRIPTION",             item.PromotionDescription);
            values.put("PROMO_FROMDATE",                item.PromotionFromDate);
            values.put("PROMO_TODATE",                  item.PromotionToDate);
            values.put("SUB_QTY",                       item.Sub_QTY);
            values.put("SUB_TOTAL_LINES",               item.Sub_TotalLines);
            values.put("COL_TEXT1",                     item.TEXT1);
            values.put("COL_TEXT2",                     item.TEXT2);
            values.put("COL_TEXT3",                     item.TEXT3);
            values.put("COL_TEXT4",                     item.TEXT4);
            values.put("COL_SapDocNo",                  item.SapDocNo);
            // The timestamp is the time of this insert, formatted by GENESIS.DTO, and is not read
            // from the item. Re-inserting the same item gives a new value.
            values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));

            // This repeats the guard from the top immediately before the insert, so insert() runs
            // on a handle that passes the same checks.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The null column hack is unused; values is never empty here, so SQLite always gets at
            // least one column.
            long id = database.insert("my_trolley", null, values);
            // insert() returns -1 on an SQL error. Row ids normally start at 1, so anything not
            // above 0 is treated as a failed insert.
            if (id > 0) {
                result.put(0, "0");
                // The row id is returned as text, for example "42", so callers parse it back to a
                // number if they need it.
                result.put(1, String.valueOf(id));
            } else {
                result.put(0, "E-0001");
                result.put(1, "Failed To Insert Into 'my_trolley',And I Don't Know Why.");
            }

        } catch (Exception ex) {
            // This catches failures from open(), the date formatting and anything else thrown
            // above. They are logged under the tag "hubDB" and reported as E-0006 with a
            // user-facing message in place of the raw exception text.
            Log.e("hubDB", "Error", ex);
            result.put(0, "E-0006");
            result.put(1, UserMessage.friendly(ex));
        }
        return result;
    }

}
