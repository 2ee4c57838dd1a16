package za.co.melsania.standalonetill.control;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.model.TrolleyItem;

/**
 * Wraps one SQLiteDatabase handle, which is opened on demand through open() before it is used.
 */
public class SQLliteDB {
	private SQLiteDatabase database;

	/**
	 * Saves the given trolley items into the local trolley table in one transaction.
	 */
	public void createTrolleyItems(List<TrolleyItem> items) {
		try {
			// Reopens when there is no handle, when it is closed, or when the calling thread holds
			// its lock.
			if((database==null || !database.isOpen()) || database.isDbLockedByCurrentThread())
			{open();}
			// All rows from one call share this transaction, so either the whole batch is kept or,
			// after an exception, none of it is.
			database.beginTransaction();
			try {
				// An empty list still opens and commits a transaction but writes no rows. A null
				// element throws inside the loop, which rolls back every row already inserted in
				// this call.
				for (TrolleyItem mItem : items) {
					// The number is only an initial size hint for the map. It grows as keys are
					// added, so it need not match the count of columns below.
					ContentValues values = new ContentValues(160);
					// Each key must be a column name of my_trolley exactly as written. An unknown
					// or misspelled key makes the insert of that row fail.
					values.put("COLUMN_LINENO", mItem.LineNo);
					values.put("IsQuickButton", mItem.IsQuickButton);
					values.put("BeverageItem", mItem.BeverageItem);
					values.put("COLUMN_UUID", mItem.UUID);
					values.put("_SizeCode", mItem.SizeCode);
					values.put("COLUMN_FreeItem", mItem.FreeItem);
					values.put("_TileItem", mItem.TileItem);
					values.put("_PromoFromQTY", mItem.PromoFromQty);
					values.put("_PromoToQTY", mItem.PromoToQty);
					values.put("_ScaleLine", mItem.ScaleLine);
					values.put("_ScaleValue", mItem.ScaleValue);
					values.put("_ONLAYBYE", mItem.onLaybye);
					values.put("_ONDISPATCH", mItem.onDispatch);
					values.put("_AVAILABLE", mItem.onAvailable);
					values.put("_SINGLES", mItem.Singles);
					values.put("_scaleitem", mItem.ScaleItem);
					values.put("_ScaleType", mItem.ScaleType);
					values.put("_KIT_FUNCTION", mItem.KitFunction);
					values.put("_OrdItemUnits", mItem.OrdItemUnits);
					values.put("_OLD_PRICE", mItem.OldPrice);
					values.put("_OLD_EXCL", mItem.OldExcl);
					values.put("_OLD_INCL", mItem.OldIncl);
					values.put("_VarPromCount", mItem.VarPromCount);
					values.put("_VarPromMulti", mItem.VarPromMulti);
					values.put("_PriceChange", mItem.PriceChange);
					values.put("_SplitRemQty", mItem.SplitRemQty);
					values.put("_co", mItem.CO);
					values.put("_branch", mItem.Branch);
					values.put("_CHANGEPRICE", mItem.ChangeSelling);
					values.put("_stocktype", mItem.StockType);
					values.put("_stockcode", mItem.StockCode);
					values.put("_packunit", mItem.Units);
					values.put("_barcode", mItem.Barcode);
					values.put("_priceexcl", mItem.Excl);
					values.put("_priceincl", mItem.Incl);
					values.put("_qty", mItem.Quantity);
					values.put("_desc1", mItem.Description1);
					values.put("_desc2", mItem.Description2);
					values.put("_packsize", mItem.PackSize);
					values.put("_pricecode", mItem.PriceCode);
					values.put("_linkcode", mItem.LinkCode);
					values.put("_freeqty", mItem.FreeQuantity);
					values.put("_wh", mItem.WH);
					values.put("_mup", mItem.MUP);
					values.put("_gp", mItem.GP);
					values.put("_discp", mItem.DiscP);
					values.put("_discv", mItem.DiscV);
					values.put("_maxdiscp", mItem.MaxDiscP);
					values.put("_maxdiscv", mItem.MaxDiscV);
					values.put("_mingp", mItem.MinGP);
					values.put("_rounding", mItem.Rounding);
					values.put("_costexcl", mItem.CostExcl);
					values.put("_costincl", mItem.CostIncl);
					values.put("_promoexcl", mItem.PromoExcl);
					values.put("_promoincl", mItem.PromoIncl);
					values.put("_discvalue", mItem.DiscountValue);
					values.put("_discType", mItem.DiscountType);
					values.put("_promo", mItem.Promotion);
					values.put("_promoCode", mItem.PromotionCode);
					values.put("_promoType", mItem.PromotionType);
					values.put("_RebAmnt", mItem.RebAmnt);
					values.put("_max", mItem.MaxQuantity);
					values.put("_status", mItem.Status);
					values.put("_pin", mItem.Pin);
					values.put("_pintype", mItem.PinType);
					values.put("_reference", mItem.Reference);
					values.put("_serial", mItem.Serial);
					values.put("_textbody", mItem.PinBody);
					values.put("_textheader", mItem.PinHeader);
					values.put("_texthelp", mItem.PinHelp);
					values.put("_textfooter", mItem.PinFooter);
					values.put("_SalesRep", mItem.SalesRep);
					values.put("_LineVAT", mItem.LineVAT);
					values.put("_LineTotalExcl", mItem.LineTotalExcl);
					values.put("_LineTotalIncl", mItem.LineTotalIncl);
					values.put("_LineTotalCostExcl", mItem.LineTotalCostExcl);
					values.put("_LineTotalCostIncl", mItem.LineTotalCostIncl);
					values.put("_Profit", mItem.Profit);
					values.put("_AvgCostIncl", mItem.AvgCostIncl);
					values.put("_AvgCostExcl", mItem.AvgCostExcl);
					values.put("_BuyCostIncl", mItem.BuyCostIncl);
					values.put("_BuyCostExcl", mItem.BuyCostExcl);
					values.put("_ListCostIncl", mItem.ListCostIncl);
					values.put("_ListCostExcl", mItem.ListCostExcl);
					values.put("_LastCostIncl", mItem.LastCostIncl);
					values.put("_LastCostExcl", mItem.LastCostExcl);
					values.put("_LineTotal", mItem.LineTotal);
					values.put("_QtyDecimal", mItem.QtyDecimal);
					values.put("_CostDecimal", mItem.CostDecimal);
					values.put("_SellDecimal", mItem.SellDecimal);
					values.put("_QTYInvoice", mItem.QTYInvoice);
					values.put("_PRICE", mItem.Price);
					values.put("_PROMONO", mItem.PromotionNo);
					values.put("_DEBDeal", mItem.DEBDeal);
					values.put("_SellBelow", mItem.SellBelow);
					values.put("_TrueMiscItem", mItem.TrueMiscItem);
					values.put("_Dept", mItem.Dept);
					values.put("_SubDept", mItem.SubDept);
					values.put("_MiscGP", mItem.MiscGP);
					values.put("_Excl01", mItem.Excl01);
					values.put("_Incl01", mItem.Incl01);
					values.put("_Price01", mItem.Price01);
					values.put("_vatrate", mItem.VATRate);
					values.put("_vatcode", mItem.VATCode);
					values.put("_SaleGroup", mItem.SaleGroup);
					values.put("_DIMENSIONS", mItem.DIMENSIONS);
					values.put("_DRCR", mItem.DRCR);
					values.put("_SQMBOX", mItem.SQMBOX);
					values.put("_TILESIZE", mItem.TILESIZE);
					values.put("_TILEGRADE", mItem.TILEGRADE);
					values.put("_NOOFBOX", mItem.NOOFBOX);
					values.put("_CASES", mItem.CASES);
					values.put("_PALETTES", mItem.PALETTES);
					values.put("_WEIGHT", mItem.WEIGHT);
					values.put("_LINEWEIGHT", mItem.LineWEIGHT);
					values.put("_LoyaltyPnts", mItem.LoyaltyPnts);
					values.put("_SplitQty", mItem.SplitQty);
					values.put("_SplitUnits", mItem.SplitUnits);
					values.put("_SplitPriceExcl", mItem.SplitPriceExcl);
					values.put("_SplitPriceIncl", mItem.SplitPriceIncl);
					values.put("_PickQty", mItem.PickQty);
					values.put("_PickBox", mItem.PickBox);
					values.put("_SerialTrack", mItem.SerialTrack);
					values.put("_Variant", mItem.Variant);
					values.put("_SerialCount", mItem.SerialCount);
					values.put("_SplitCode", mItem.SplitCode);
					values.put("_OnHand", mItem.onHand);
					values.put("_NegativeQty", mItem.NegativeQty);
					values.put("_FreeStockCode", mItem.FreeStockCode);
					values.put("_FreeLinkCode", mItem.FreeLinkCode);
					values.put("_FreeDescription01", mItem.FreeDescription01);
					values.put("_FreeStockQty", mItem.FreeStockQty);
					values.put("_FreePerQty", mItem.FreePerQty);
					values.put("_BINLOCATION", mItem.BinLocation);
					values.put("_RebAvgAmnt", mItem.RebAvgAmnt);
					values.put("_DispatchBox", mItem.DispatchBox);
					values.put("_DispatchBranch", mItem.DispatchBranch);
					values.put("_QTYBalance", mItem.QTYBalance);
					values.put("_QTYRETURNED", mItem.QTYRETURNED);
					values.put("_SUPERVISOR", mItem.SUPERVISOR);
					values.put("_Supervisor2", mItem.Supervisor2);
					values.put("_BaseType", mItem.BASETYPE);
					values.put("_BaseRef", mItem.BASEREF);
					values.put("_BasePriceCode", mItem.BasePriceCode);
					values.put("_BasePrice", mItem.BasePrice);
					values.put("_DebDealExcl", mItem.DebDealExcl);
					values.put("_DebDealIncl", mItem.DebDealIncl);
					values.put("_AuthoriseCode", mItem.AuthoriseCode);
					values.put("_EDITABLE", mItem.Editable);
					values.put("_CUSTOM_VATRATE", mItem.CustomVATRate);
					values.put("PinExpiry", mItem.PinExpiry);
					values.put("PinQR", mItem.PinQR);
					values.put("PinCallCenter", mItem.PinCallCenter);
					values.put("PinRequestID", mItem.PinRequestID);
					values.put("PinAccount", mItem.PinAccount);
					values.put("PROMO_DESCRIPTION", mItem.PromotionDescription);
					values.put("PROMO_FROMDATE", mItem.PromotionFromDate);
					values.put("PROMO_TODATE", mItem.PromotionToDate);
					values.put("SUB_QTY", mItem.Sub_QTY);
					values.put("SUB_TOTAL_LINES", mItem.Sub_TotalLines);
					values.put("COL_TEXT1", mItem.TEXT1);
					values.put("COL_TEXT2", mItem.TEXT2);
					values.put("COL_TEXT3", mItem.TEXT3);
					values.put("COL_TEXT4", mItem.TEXT4);
					values.put("COL_SapDocNo", mItem.SapDocNo);
					// The timestamp is taken per row, so rows from one call can carry slightly
					// different times. It is stored as text in the GENESIS.DTO format.
					values.put("COLUMN_DTO", GENESIS.DTO.format(new Date()));
					if((database==null || !database.isOpen()) || database.isDbLockedByCurrentThread())
					{open();}
					// insert reports an error by returning -1 rather than throwing. A rejected row
					// does not stop the loop, and the other rows are still committed.
					database.insert("my_trolley", null, values);
				}
				// This is reached only when every row got through the loop without an exception.
				// If it is skipped, endTransaction rolls the batch back.
				database.setTransactionSuccessful();
			} finally {
				// This runs on both the normal and the exception path, so the transaction is
				// always closed and the lock released.
				database.endTransaction();
			}
		} catch (Exception ex) {
			// Any failure, including a null list or a handle that could not be opened, is only
			// logged here. The caller gets no error and cannot tell whether the rows were saved.
			Log.e("hubDB", "Error", ex);
		}
	}

}
