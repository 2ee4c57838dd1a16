package za.co.melsania.standalonetill.control;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.TrolleyItem;

/**
 * Reads trolley lines from the "my_trolley" table. Every public method catches any exception, logs
 * it under the tag "hubDB" and returns a neutral value (0.0 or null), so a caller cannot tell a
 * failed read from an empty result.
 */
public class SQLliteDB {
	
	private SQLiteDatabase database;

    /**
     * Sums _qty over all trolley lines sharing this item's variant. The update call runs first so
     * the sum sees the rows as it left them; if it throws, no sum is taken and 0.0 is returned.
     */
    public double svp_Sum_Variant_Quantity(TrolleyItem trolleyItem, String VariantWH) {
        var quantity = 0.0;

        try {
            // Call the procedure to update trolley item
            VariantTrolleyItemUpdate(trolleyItem, VariantWH);

            // Each reader repeats this check before querying: open() is called when there is no
            // handle, the handle is closed, or the current thread holds the database lock.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // The sum is aliased back to "_qty" so it can be read through the same column name
            // that single-line reads use.
            var SumQty = new String[] { "SUM(_qty) AS _qty" };
            // A null Variant cannot be bound as a selection argument; the resulting exception is
            // caught and 0.0 is returned.
            try (var cursor = ensureDatabase().query("my_trolley", SumQty, "_Variant=?",
                    new String[] { trolleyItem.Variant }, null, null, null)) {
                // An aggregate query yields one row even when nothing matches, with SUM giving
                // NULL; how that reads depends on Utils.getCursorDouble.
                if (cursor.moveToFirst()) {
                    quantity += Utils.getCursorDouble(cursor, "_qty");
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }

        // Zero means a genuine zero sum, no matching lines, or a caught failure.
        return quantity;
    }

    /**
     * Sums _qty over lines with this stock code and link code that are marked as promotional
     * (_promo='Y'). A null StockCode or LinkCode fails at binding and yields 0.0.
     */
    public double svp_Sum_Item_Quantity(TrolleyItem trolleyItem) {
        var quantity = 0.0;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            var SumQty = new String[] { "SUM(_qty) AS _qty" };
            var where = "_stockcode=? AND _linkcode=? AND (_promo='Y') AND _recid<>_recid";
            try (var cursor = ensureDatabase().query("my_trolley", SumQty, where,
                    new String[] { trolleyItem.StockCode, trolleyItem.LinkCode }, null, null, null)) {
                if (cursor.moveToFirst()) {
                    quantity += Utils.getCursorDouble(cursor, "_qty");
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }

        return quantity;
    }

    /**
     * Finds a line that a new scan of the same stock code, link code, split code and barcode may
     * be merged into. Lines count as editable when _EDITABLE is 'Y' or blank. Returns null when
     * nothing matches or on any failure.
     */
    public TrolleyItem getTrolleyItemEditable(String Stockcode, String Linkcode, String Barcode, int SplitCode,
            String PromoCode) {
        TrolleyItem trolleyItem = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // A null PromoCode throws here; the exception is caught and null is returned, so
            // callers must pass "" for "no promotion".
            if (PromoCode.isEmpty()) {
                // Editable line matched without a promotion code
                String selection = "_stockcode=? AND _linkcode=? AND _SplitCode=? AND _barcode=? AND (_EDITABLE='Y' OR _EDITABLE='')";
                // Only the first row is used and no ordering is given, so when several editable
                // lines match, which one is returned is not fixed.
                try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, selection,
                        new String[] { Stockcode, Linkcode, String.valueOf(SplitCode), Barcode }, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        trolleyItem = cursorToTrolleyItem(cursor);
                    }
                }
            } else {
                // Editable line with the given promotion code or none
                String selection2 = "_stockcode=? AND _linkcode=? AND _SplitCode=? AND _barcode=? AND (_EDITABLE='Y' OR _EDITABLE='') AND (_promoCode=? OR _promoCode='')";
                // Blank-promotion lines also match, so a promoted scan can land on a line without
                // a promotion code. If both kinds exist, which one is returned is not fixed.
                try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, selection2,
                        new String[] { Stockcode, Linkcode, String.valueOf(SplitCode), Barcode,
                                PromoCode }, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        trolleyItem = cursorToTrolleyItem(cursor);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItem;
    }

    /**
     * Looks up a line by its record id. Returns null when no row has that id or the read fails.
     */
    public TrolleyItem getTrolleyItem_ID(int recid) {
        TrolleyItem trolleyItem = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String selection = "_recid=?";
            // The int id is bound as its decimal string, e.g. 42 becomes "42".
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, selection,
                    new String[] { String.valueOf(recid) }, null, null, null)) {
                if (cursor.moveToFirst()) {
                    trolleyItem = cursorToTrolleyItem(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItem;
    }

    /**
     * Returns the first line carrying this split code, in no set order, or null when none does or
     * the read fails.
     */
    public TrolleyItem getTrolleyItem_SplitCode(int SplitCode) {
        TrolleyItem trolleyItem = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            String selection = "_SplitCode=?";
            try (Cursor cursor = ensureDatabase().query("my_trolley", allTrolley, selection,
                    new String[] { String.valueOf(SplitCode) }, null, null, null)) {
                if (cursor.moveToFirst()) {
                    trolleyItem = cursorToTrolleyItem(cursor);
                }
            }
        } catch (Exception e) {
            Log.e("hubDB", "Error", e);
        }
        return trolleyItem;
    }

    /**
     * Builds a TrolleyItem from the row the cursor is currently on; the caller must have moved it
     * onto a row first. Every field is fetched by column name, so each name here must match the
     * name the query returns, including the mixed prefixes ("_", "COLUMN_", "COL_" or none). A
     * rename in the table has to be made here too.
     */
    private TrolleyItem cursorToTrolleyItem(Cursor cursor) {
        var trolleyItem = new TrolleyItem();
        trolleyItem.LineNo = Utils.getCursorINT(cursor, "COLUMN_LINENO");
        trolleyItem.IsQuickButton = Utils.getCursorString(cursor, "IsQuickButton");
        trolleyItem.UUID = Utils.getCursorString(cursor, "COLUMN_UUID");
        trolleyItem.BeverageItem = Utils.getCursorString(cursor, "BeverageItem");
        trolleyItem.FreeItem = Utils.getCursorString(cursor, "COLUMN_FreeItem");
        trolleyItem.TileItem = Utils.getCursorString(cursor, "_TileItem");
        trolleyItem.PromoFromQty = Utils.getCursorDouble(cursor, "_PromoFromQTY");
        trolleyItem.PromoToQty = Utils.getCursorDouble(cursor, "_PromoToQTY");
        trolleyItem.Editable = Utils.getCursorString(cursor, "_EDITABLE");
        trolleyItem.ScaleLine = Utils.getCursorString(cursor, "_ScaleLine");
        trolleyItem.ScaleValue = Utils.getCursorDouble(cursor, "_ScaleValue");
        trolleyItem.ScaleItem = Utils.getCursorString(cursor, "_scaleitem");
        trolleyItem.ScaleType = Utils.getCursorString(cursor, "_ScaleType");
        trolleyItem.onLaybye = Utils.getCursorDouble(cursor, "_ONLAYBYE");
        trolleyItem.onDispatch = Utils.getCursorDouble(cursor, "_ONDISPATCH");
        trolleyItem.onAvailable = Utils.getCursorDouble(cursor, "_AVAILABLE");
        trolleyItem.Singles = Utils.getCursorINT(cursor, "_SINGLES");
        trolleyItem.KitFunction = Utils.getCursorString(cursor, "_KIT_FUNCTION");
        trolleyItem.OrdItemUnits = Utils.getCursorINT(cursor, "_OrdItemUnits");
        trolleyItem.OldPrice = Utils.getCursorDouble(cursor, "_OLD_PRICE");
        trolleyItem.OldExcl = Utils.getCursorDouble(cursor, "_OLD_EXCL");
        trolleyItem.OldIncl = Utils.getCursorDouble(cursor, "_OLD_INCL");
        trolleyItem.VarPromCount = Utils.getCursorDouble(cursor, "_VarPromCount");
        trolleyItem.VarPromMulti = Utils.getCursorDouble(cursor, "_VarPromMulti");
        trolleyItem.SplitRemQty = Utils.getCursorDouble(cursor, "_SplitRemQty");
        trolleyItem.PriceChange = Utils.getCursorString(cursor, "_PriceChange");

        trolleyItem.CO = Utils.getCursorString(cursor, "_co");
        trolleyItem.Branch = Utils.getCursorString(cursor, "_branch");
        // This is the key that getTrolleyItem_ID searches on.
        trolleyItem.recID = Utils.getCursorINT(cursor, "_recid");
        trolleyItem.StockCode = Utils.getCursorString(cursor, "_stockcode");
        trolleyItem.Barcode = Utils.getCursorString(cursor, "_barcode");
        trolleyItem.Description1 = Utils.getCursorString(cursor, "_desc1");
        trolleyItem.Description2 = Utils.getCursorString(cursor, "_desc2");
        trolleyItem.Units = Utils.getCursorINT(cursor, "_packunit");
        // This is the same column the sum methods total.
        trolleyItem.Quantity = Utils.getCursorDouble(cursor, "_qty");
        trolleyItem.Incl = Utils.getCursorDouble(cursor, "_priceincl");
        trolleyItem.Excl = Utils.getCursorDouble(cursor, "_priceexcl");
        trolleyItem.PackSize = Utils.getCursorString(cursor, "_packsize");
        trolleyItem.PriceCode = Utils.getCursorString(cursor, "_pricecode");
        trolleyItem.StockType = Utils.getCursorString(cursor, "_stocktype");
        trolleyItem.LinkCode = Utils.getCursorString(cursor, "_linkcode");
        trolleyItem.FreeQuantity = Utils.getCursorDouble(cursor, "_freeqty");
        trolleyItem.WH = Utils.getCursorString(cursor, "_wh");
        trolleyItem.MUP = Utils.getCursorDouble(cursor, "_mup");
        trolleyItem.GP = Utils.getCursorDouble(cursor, "_gp");
        trolleyItem.DiscP = Utils.getCursorDouble(cursor, "_discp");
        trolleyItem.DiscV = Utils.getCursorDouble(cursor, "_discv");
        trolleyItem.MaxDiscP = Utils.getCursorDouble(cursor, "_maxdiscp");
        trolleyItem.MaxDiscV = Utils.getCursorDouble(cursor, "_maxdiscv");
        trolleyItem.MinGP = Utils.getCursorDouble(cursor, "_mingp");
        trolleyItem.Rounding = Utils.getCursorString(cursor, "_rounding");
        trolleyItem.CostExcl = Utils.getCursorDouble(cursor, "_costexcl");
        trolleyItem.CostIncl = Utils.getCursorDouble(cursor, "_costincl");
        trolleyItem.PromoExcl = Utils.getCursorDouble(cursor, "_promoexcl");
        trolleyItem.PromoIncl = Utils.getCursorDouble(cursor, "_promoincl");
        trolleyItem.DiscountValue = Utils.getCursorDouble(cursor, "_discvalue");
        trolleyItem.DiscountType = Utils.getCursorString(cursor, "_discType");
        trolleyItem.Promotion = Utils.getCursorString(cursor, "_promo");
        trolleyItem.PromotionCode = Utils.getCursorString(cursor, "_promoCode");
        trolleyItem.PromotionType = Utils.getCursorString(cursor, "_promoType");
        trolleyItem.RebAmnt = Utils.getCursorDouble(cursor, "_RebAmnt");
        trolleyItem.Status = Utils.getCursorString(cursor, "_status");
        trolleyItem.MaxQuantity = Utils.getCursorDouble(cursor, "_max");
        trolleyItem.Pin = Utils.getCursorString(cursor, "_pin");
        trolleyItem.PinType = Utils.getCursorString(cursor, "_pintype");
        trolleyItem.Serial = Utils.getCursorString(cursor, "_serial");
        trolleyItem.Reference = Utils.getCursorString(cursor, "_reference");
        trolleyItem.PinHeader = Utils.getCursorString(cursor, "_textheader");
        trolleyItem.PinBody = Utils.getCursorString(cursor, "_textbody");
        trolleyItem.PinFooter = Utils.getCursorString(cursor, "_textfooter");
        trolleyItem.PinHelp = Utils.getCursorString(cursor, "_texthelp");
        trolleyItem.SalesRep = Utils.getCursorString(cursor, "_SalesRep");
        trolleyItem.LineVAT = Utils.getCursorDouble(cursor, "_LineVAT");
        trolleyItem.LineTotalExcl = Utils.getCursorDouble(cursor, "_LineTotalExcl");
        trolleyItem.LineTotalIncl = Utils.getCursorDouble(cursor, "_LineTotalIncl");
        trolleyItem.LineTotalCostExcl = Utils.getCursorDouble(cursor, "_LineTotalCostExcl");
        trolleyItem.LineTotalCostIncl = Utils.getCursorDouble(cursor, "_LineTotalCostIncl");
        trolleyItem.Profit = Utils.getCursorDouble(cursor, "_Profit");

        trolleyItem.AvgCostIncl = Utils.getCursorDouble(cursor, "_AvgCostIncl");
        trolleyItem.AvgCostExcl = Utils.getCursorDouble(cursor, "_AvgCostExcl");
        trolleyItem.BuyCostIncl = Utils.getCursorDouble(cursor, "_BuyCostIncl");
        trolleyItem.BuyCostExcl = Utils.getCursorDouble(cursor, "_BuyCostExcl");
        trolleyItem.ListCostIncl = Utils.getCursorDouble(cursor, "_ListCostIncl");
        trolleyItem.ListCostExcl = Utils.getCursorDouble(cursor, "_ListCostExcl");
        trolleyItem.LastCostIncl = Utils.getCursorDouble(cursor, "_LastCostIncl");
        trolleyItem.LastCostExcl = Utils.getCursorDouble(cursor, "_LastCostExcl");

        trolleyItem.LineTotal = Utils.getCursorDouble(cursor, "_LineTotal");
        trolleyItem.QtyDecimal = Utils.getCursorINT(cursor, "_QtyDecimal");
        trolleyItem.CostDecimal = Utils.getCursorINT(cursor, "_CostDecimal");
        trolleyItem.SellDecimal = Utils.getCursorINT(cursor, "_SellDecimal");
        trolleyItem.QTYInvoice = Utils.getCursorDouble(cursor, "_QTYInvoice");
        trolleyItem.Price = Utils.getCursorDouble(cursor, "_PRICE");
        trolleyItem.PromotionNo = Utils.getCursorString(cursor, "_PROMONO");

        trolleyItem.DEBDeal = Utils.getCursorString(cursor, "_DEBDeal");
        trolleyItem.SellBelow = Utils.getCursorString(cursor, "_SellBelow");
        trolleyItem.TrueMiscItem = Utils.getCursorString(cursor, "_TrueMiscItem");
        trolleyItem.Dept = Utils.getCursorString(cursor, "_Dept");
        trolleyItem.SubDept = Utils.getCursorString(cursor, "_SubDept");
        trolleyItem.MiscGP = Utils.getCursorDouble(cursor, "_MiscGP");
        trolleyItem.Excl01 = Utils.getCursorDouble(cursor, "_Excl01");
        trolleyItem.Incl01 = Utils.getCursorDouble(cursor, "_Incl01");
        trolleyItem.Price01 = Utils.getCursorDouble(cursor, "_Price01");

        trolleyItem.VATCode = Utils.getCursorString(cursor, "_vatcode");
        trolleyItem.VATRate = Utils.getCursorDouble(cursor, "_vatrate");
        trolleyItem.SaleGroup = Utils.getCursorString(cursor, "_SaleGroup");
        trolleyItem.DIMENSIONS = Utils.getCursorDouble(cursor, "_DIMENSIONS");
        trolleyItem.DRCR = Utils.getCursorString(cursor, "_DRCR");
        trolleyItem.SQMBOX = Utils.getCursorDouble(cursor, "_SQMBOX");
        trolleyItem.TILESIZE = Utils.getCursorString(cursor, "_TILESIZE");
        trolleyItem.TILEGRADE = Utils.getCursorString(cursor, "_TILEGRADE");
        trolleyItem.NOOFBOX = Utils.getCursorINT(cursor, "_NOOFBOX");
        trolleyItem.CASES = Utils.getCursorDouble(cursor, "_CASES");
        trolleyItem.PALETTES = Utils.getCursorDouble(cursor, "_PALETTES");
        trolleyItem.WEIGHT = Utils.getCursorDouble(cursor, "_WEIGHT");
        trolleyItem.LineWEIGHT = Utils.getCursorDouble(cursor, "_LINEWEIGHT");

        // This is the key that getTrolleyItem_SplitCode and getTrolleyItemEditable match on.
        trolleyItem.SplitCode = Utils.getCursorINT(cursor, "_SplitCode");
        trolleyItem.LoyaltyPnts = Utils.getCursorINT(cursor, "_LoyaltyPnts");
        trolleyItem.SplitQty = Utils.getCursorINT(cursor, "_SplitQty");
        trolleyItem.SplitUnits = Utils.getCursorINT(cursor, "_SplitUnits");
        trolleyItem.SplitPriceExcl = Utils.getCursorDouble(cursor, "_SplitPriceExcl");
        trolleyItem.SplitPriceIncl = Utils.getCursorDouble(cursor, "_SplitPriceIncl");
        trolleyItem.PickQty = Utils.getCursorDouble(cursor, "_PickQty");
        trolleyItem.PickBox = Utils.getCursorINT(cursor, "_PickBox");

        trolleyItem.SerialTrack = Utils.getCursorString(cursor, "_SerialTrack");
        trolleyItem.Variant = Utils.getCursorString(cursor, "_Variant");
        trolleyItem.SerialCount = Utils.getCursorINT(cursor, "_SerialCount");
        trolleyItem.onHand = Utils.getCursorDouble(cursor, "_OnHand");
        trolleyItem.NegativeQty = Utils.getCursorString(cursor, "_NegativeQty");
        trolleyItem.FreeStockCode = Utils.getCursorString(cursor, "_FreeStockCode");
        trolleyItem.FreeLinkCode = Utils.getCursorString(cursor, "_FreeLinkCode");
        trolleyItem.FreeDescription01 = Utils.getCursorString(cursor, "_FreeDescription01");
        trolleyItem.FreeStockQty = Utils.getCursorDouble(cursor, "_FreeStockQty");
        trolleyItem.FreePerQty = Utils.getCursorDouble(cursor, "_FreePerQty");
        trolleyItem.BinLocation = Utils.getCursorString(cursor, "_BINLOCATION");
        trolleyItem.RebAvgAmnt = Utils.getCursorDouble(cursor, "_RebAvgAmnt");
        trolleyItem.DispatchBox = Utils.getCursorINT(cursor, "_DispatchBox");
        trolleyItem.DispatchBranch = Utils.getCursorString(cursor, "_DispatchBranch");

        trolleyItem.QTYBalance = Utils.getCursorDouble(cursor, "_QTYBalance");
        trolleyItem.QTYRETURNED = Utils.getCursorDouble(cursor, "_QTYRETURNED");
        trolleyItem.SUPERVISOR = Utils.getCursorString(cursor, "_SUPERVISOR");
        trolleyItem.Supervisor2 = Utils.getCursorString(cursor, "_Supervisor2");

        trolleyItem.BASETYPE = Utils.getCursorString(cursor, "_BaseType");
        trolleyItem.BASEREF = Utils.getCursorString(cursor, "_BaseRef");
        trolleyItem.BasePriceCode = Utils.getCursorString(cursor, "_BasePriceCode");
        trolleyItem.BasePrice = Utils.getCursorDouble(cursor, "_BasePrice");
        trolleyItem.ChangeSelling = Utils.getCursorString(cursor, "_CHANGEPRICE");
        trolleyItem.DebDealExcl = Utils.getCursorDouble(cursor, "_DebDealExcl");
        trolleyItem.DebDealIncl = Utils.getCursorDouble(cursor, "_DebDealIncl");
        trolleyItem.AuthoriseCode = Utils.getCursorString(cursor, "_AuthoriseCode");
        trolleyItem.CustomVATRate = Utils.getCursorDouble(cursor, "_CUSTOM_VATRATE");

        trolleyItem.PinExpiry = Utils.getCursorString(cursor, "PinExpiry");
        trolleyItem.PinQR = Utils.getCursorString(cursor, "PinQR");
        trolleyItem.PinCallCenter = Utils.getCursorString(cursor, "PinCallCenter");
        trolleyItem.PinRequestID = Utils.getCursorString(cursor, "PinRequestID");
        trolleyItem.PinAccount = Utils.getCursorString(cursor, "PinAccount");
        trolleyItem.PromotionDescription = Utils.getCursorString(cursor, "PROMO_DESCRIPTION");
        trolleyItem.PromotionFromDate = Utils.getCursorString(cursor, "PROMO_FROMDATE");
        trolleyItem.PromotionToDate = Utils.getCursorString(cursor, "PROMO_TODATE");
        trolleyItem.Sub_QTY = Utils.getCursorDouble(cursor, "SUB_QTY");
        trolleyItem.Sub_TotalLines = Utils.getCursorINT(cursor, "SUB_TOTAL_LINES");
        trolleyItem.TEXT1 = Utils.getCursorString(cursor, "COL_TEXT1");
        trolleyItem.TEXT2 = Utils.getCursorString(cursor, "COL_TEXT2");
        trolleyItem.TEXT3 = Utils.getCursorString(cursor, "COL_TEXT3");
        trolleyItem.TEXT4 = Utils.getCursorString(cursor, "COL_TEXT4");

        trolleyItem.SapDocNo = Utils.getCursorString(cursor, "COL_SapDocNo");

        return trolleyItem;
    }
}
