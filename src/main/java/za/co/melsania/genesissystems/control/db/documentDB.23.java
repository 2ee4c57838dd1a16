package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.TempSerials;

/**
 * Data access for parked documents: detail lines in ParkDOCDetails, serials in ParkDOCSerials and
 * imports in ParkDOCImports. Every public method first opens the database if needed, so callers
 * need not call open() themselves. Except for the batch serial insert, errors are logged and
 * turned into false, null or an empty list rather than thrown.
 */
public class documentDB {
	private SQLiteDatabase database;
	
	public boolean updateParkDOCDetails(DOCDetails doc) {

		boolean result = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			
			// A null doc writes nothing and returns false.
			if (doc != null) {
				// Insert-or-update: if no row matches, the line is created instead, and the result
				// of that insert is returned.
				if (!checkParkDOCDetails(doc)) 
					return createParkDOCDetails(doc);
				
				ContentValues values = new ContentValues();
				values.put("CO", doc.CO);
				values.put("BRANCH", doc.BRANCH);
				values.put("TXTP", doc.TXTP);
				values.put("TillNo", doc.TillNo);
				values.put("DocNo", doc.DocNo);
				values.put("Account", doc.Account);
				values.put("TranDate", doc.TranDate);
				values.put("DRCR", doc.DRCR);
				values.put("StockCode", doc.StockCode);
				values.put("LinkCode", doc.LinkCode);
				values.put("Description1", doc.Description1);
				values.put("Description2", doc.Description2);
				values.put("DiscountType", doc.DiscountType);
				values.put("VATCode", doc.VATCode);
				values.put("VATIndicator", doc.VATIndicator);
				values.put("Wh", doc.Wh);
				values.put("SalesRep", doc.SalesRep);
				values.put("Dept", doc.Dept);
				values.put("SubDept", doc.SubDept);
				values.put("StockType", doc.StockType);
				values.put("Text1", doc.Text1);
				values.put("Text2", doc.Text2);
				values.put("PriceCode", doc.PriceCode);
				values.put("Promotion", doc.Promotion);
				values.put("PromotionType", doc.PromotionType);
				values.put("PromotionCode", doc.PromotionCode);
				values.put("AuthoriseCode", doc.AuthoriseCode);
				values.put("PackSize", doc.PackSize);
				values.put("SerialTrack", doc.SerialTrack);
				values.put("TileSize", doc.TileSize);
				values.put("TileGrade", doc.TileGrade);
				values.put("FreeLineInd", doc.FreeLineInd);
				values.put("CreditNoteReason", doc.CreditNoteReason);
				values.put("BarCode", doc.BarCode);
				values.put("EODDate", doc.EODDate);
				values.put("Supervisor", doc.Supervisor);
				values.put("SapDocNo", doc.SapDocNo);
				values.put("Supervisor2", doc.Supervisor2);
				values.put("Variant", doc.Variant);
				values.put("SourceBranch", doc.SourceBranch);
				values.put("BasePriceCode", doc.BasePriceCode);
				values.put("PriceChange", doc.PriceChange);
				values.put("SaleGroup", doc.SaleGroup);
				values.put("DispatchBranch", doc.DispatchBranch);
				values.put("SizeItem", doc.SizeItem);
				values.put("SizeCode", doc.SizeCode);
				values.put("FabricItem", doc.FabricItem);
				values.put("DelMthd", doc.DelMthd);
				values.put("CCYCode", doc.CCYCode);
				values.put("CCYRateDate", doc.CCYRateDate);
				values.put("Text3", doc.Text3);
				values.put("Text4", doc.Text4);
				values.put("ImportTxTp", doc.ImportTxTp);
				values.put("ImportDocNo", doc.ImportDocNo);
				values.put("LineNotes", doc.LineNotes);
				values.put("DispatchItem", doc.DispatchItem);
				values.put("PORequest", doc.PORequest);
				values.put("POReqQty", doc.POReqQty);
				values.put("Quantity", doc.Quantity);
				values.put("Price", doc.Price);
				values.put("PriceExcl", doc.PriceExcl);
				values.put("PriceIncl", doc.PriceIncl);
				values.put("DiscountValue", doc.DiscountValue);
				values.put("LineDiscount", doc.LineDiscount);
				values.put("LineVAT", doc.LineVAT);
				values.put("LineTotal", doc.LineTotal);
				values.put("LineTotalExcl", doc.LineTotalExcl);
				values.put("LineTotalIncl", doc.LineTotalIncl);
				values.put("LinkQty", doc.LinkQty);
				values.put("VATRate", doc.VATRate);
				values.put("CostExcl", doc.CostExcl);
				values.put("CostIncl", doc.CostIncl);
				values.put("TotalCostExcl", doc.TotalCostExcl);
				values.put("TotalCostIncl", doc.TotalCostIncl);
				values.put("Profit", doc.Profit);
				values.put("Weight", doc.Weight);
				values.put("OldPrice", doc.OldPrice);
				values.put("SqmBox", doc.SqmBox);
				values.put("Cases", doc.Cases);
				values.put("Palettes", doc.Palettes);
				values.put("DispatchQty", doc.DispatchQty);
				values.put("DispatchReturns", doc.DispatchReturns);
				values.put("DispatchBalance", doc.DispatchBalance);
				values.put("RebAmnt", doc.RebAmnt);
				values.put("QtyInvoice",doc. QtyInvoice);
				values.put("QtyReturned", doc.QtyReturned);
				values.put("QtyBalance", doc.QtyBalance);
				values.put("BaseDocAmnt", doc.BaseDocAmnt);
				values.put("BaseDocBal", doc.BaseDocBal);
				values.put("BasePayamnt", doc.BasePayamnt);
				values.put("BasePayDisc", doc.BasePayDisc);
				values.put("Dimensions", doc.Dimensions);
				values.put("TotalDiscount", doc.TotalDiscount);
				values.put("FinalTotal", doc.FinalTotal);
				values.put("ManProfit", doc.ManProfit);
				values.put("ManDiscount", doc.ManDiscount);
				values.put("ManVAT", doc.ManVAT);
				values.put("ManTotal", doc.ManTotal);
				values.put("Onhand", doc.Onhand);
				values.put("AvgWeekSale", doc.AvgWeekSale);
				values.put("AvgCostExcl", doc.AvgCostExcl);
				values.put("AvgCostIncl", doc.AvgCostIncl);
				values.put("RebAvgAmnt", doc.RebAvgAmnt);
				values.put("BasePrice", doc.BasePrice);
				values.put("ManQty", doc.ManQty);
				values.put("ManPrice", doc.ManPrice);
				values.put("PickQty", doc.PickQty);
				values.put("CCYRate", doc.CCYRate);
				values.put("CCYPriceExcl", doc.CCYPriceExcl);
				values.put("CCYPriceIncl", doc.CCYPriceIncl);
				values.put("CCYTotalExcl", doc.CCYTotalExcl);
				values.put("CCYTotalIncl", doc.CCYTotalIncl);
				values.put("CCYTax", doc.CCYTax);
				values.put("SallyDiscExcl", doc.SallyDiscExcl);
				values.put("SallyDiscIncl", doc.SallyDiscIncl);
				values.put("LineNo", doc.LineNo);
				values.put("Units", doc.Units);
				values.put("AP", doc.AP);
				values.put("SerialCount", doc.SerialCount);
				values.put("NoOfBox", doc.NoOfBox);
				values.put("BaseLine", doc.BaseLine);
				values.put("DispatchBox", doc.DispatchBox);
				values.put("SplitCode", doc.SplitCode);
				values.put("SplitQty", doc.SplitQty);
				values.put("SplitUnits", doc.SplitUnits);
				values.put("LoyaltyPnts", doc.LoyaltyPnts);
				values.put("PickBox", doc.PickBox);
				values.put("ImportRecID", doc.ImportRecID);
				values.put("DispatchID", doc.DispatchID);
				values.put("POReqNo", doc.POReqNo);
				// DTO is set to the write time on every save, not kept from the first insert.
				values.put("DTO", GENESIS.DTO.format(new Date()));
			

				// The key is CO, TXTP, DocNo, StockCode, LinkCode and LineNo. BRANCH is not part
				// of it, while the read methods filter on BRANCH. Every column, key columns
				// included, is overwritten. If several rows share the key, all of them are
				// changed.
				long i = database.update("ParkDOCDetails", values, 
						  "CO=" + Utils.QuotedStr(doc.CO) + 
						  " AND TXTP=" + Utils.QuotedStr(doc.TXTP) + 
						  " AND DocNo=" + Utils.QuotedStr(doc.DocNo) + 
						  " AND StockCode=" + Utils.QuotedStr(doc.StockCode) + 
						  " AND LinkCode=" + Utils.QuotedStr(doc.LinkCode) + 
						  " AND LineNo=" + Utils.QuotedStr(Integer.valueOf(doc.LineNo)) + 
						  " ", 
						    	  
						  null);
				
				// True when at least one row changed. Zero rows changed, or any exception, gives
				// false.
				if (i > 0)	
					result = true;
				else 
					result = false;
			
			}
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "updateParkDOCDetails failed", e);
	}
	return result;
}
	

	/**
	 * Returns the document's lines in RECID order. No match or an error gives an empty list, never
	 * null.
	 */
	public List<DOCDetails> getParkDOCDetails(String CO, String BRANCH, String TXTP, String DOCNO) {
	List<DOCDetails> Details = new ArrayList<DOCDetails>();

	try {
		if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
			open();
		}
		
		// String.valueOf on a null argument gives the text "null", so a null parameter matches
		// that literal text rather than SQL NULL.
		try (Cursor cursor = database.query("ParkDOCDetails",
			null, "CO=?" + 
				  " AND BRANCH=?" +
				  " AND TXTP=?" + 
				  " AND DOCNO=?" + 
				  " ",
				new String[] { String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO) },
				null, null, " RECID ASC")) {
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop
			// does not run.
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				DOCDetails doc = cursorToDOCDetails(cursor);
				Details.add(doc);
				cursor.moveToNext();
			}
		}
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "getParkDOCDetails failed", e);
	}
	return Details;
}

/**
 * item is compared with both StockCode and LinkCode. The result is null when nothing matches or
 * the query fails.
 */
public DOCDetails getParkDOCDetail(String CO, String BRANCH, String TXTP, String DOCNO, String item) {
	DOCDetails doc = null;

	try {
		if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
			open();
		}
		
		try (Cursor cursor = database.query("ParkDOCDetails",
			null, "CO=?" + 
				  " AND BRANCH=?" +
				  " AND TXTP=?" + 
				  " AND DocNo=?" + 
				  " AND (StockCode=?" + 
				  " OR LinkCode=?)",
				new String[] { String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO),
						String.valueOf(item), String.valueOf(item) },
				null, null, " RECID ASC")) {
			cursor.moveToFirst();

			// the last matching line wins
			while (!cursor.isAfterLast()) {
				doc = cursorToDOCDetails(cursor);
				cursor.moveToNext();
			}
		}
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "getParkDOCDetail failed", e);
	}
	return doc;
}

//Serials

	public void clearParkDOCSerials(String CO, String BRANCH, String TXTP, String DOCNO) {
	
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			
			database.delete("ParkDOCSerials", "CO=?" + 
				" AND BRANCH=?" +
				" AND TXTP=?" + 
				" AND DocNo=?" + 
				" ", 
			new String[] { String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO) });
	
		} catch (Exception e) {
			e.fillInStackTrace();
			Log.e("documentDB", "clearParkDOCSerials failed", e);
		}
	}
	
	public void deleteParkDOCSerials(int id) {
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			
			database.delete("ParkDOCSerials", "RECID=" + "'" + id + "'", null);
		} catch (Exception e) {
			e.fillInStackTrace();
			Log.e("documentDB", "deleteParkDOCSerials failed", e);
		}
	}
	
	/**
	 * True when at least one serial row exists with the same CO, TXTP, DocNo, SerialNo, StockCode
	 * and LinkCode. updateParkDOCSerials relies on this key, so the two must change together.
	 */
	public boolean checkParkDOCSerials(TempSerials doc) {
		boolean result = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			
			if (doc != null) {
				
				try (Cursor cursor = database.query("ParkDOCSerials",
						new String[] { "RECID" },
						"CO=" + Utils.QuotedStr(doc.CO) + 
						" AND TXTP=" + Utils.QuotedStr(doc.TXTP) + 
						" AND DocNo=" + Utils.QuotedStr(doc.DOCNO) + 
						" AND SerialNo=" + Utils.QuotedStr(doc.SerialNo) + 
						" AND StockCode=" + Utils.QuotedStr(doc.STOCKCODE) + 
						"  AND LinkCode=" + Utils.QuotedStr(doc.LINKCODE) + 
						" ", 
						null, null, null,
						null)) {
	
					// moveToFirst is true only when the cursor holds a row; that is the whole
					// existence test.
					result = cursor.moveToFirst();
				}
		}
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "checkParkDOCSerials failed", e);
	}
	return result;
}
	
	/**
	 * SQLiteDatabase.insert returns -1 on failure rather than throwing, so a positive row id is
	 * the success signal.
	 */
	public boolean createParkDOCSerials(TempSerials doc) {
		boolean result = false;

		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			
			if (doc != null) {
				ContentValues values = new ContentValues();
				values.put("CO", doc.CO);
				values.put("BRANCH", doc.BRANCH);
				values.put("TXTP", doc.TXTP);
				values.put("TillNo", doc.TILLNO);
				values.put("DocNo", doc.DOCNO);
				values.put("Account", doc.ACCOUNT);
				values.put("TranDate", doc.TRANDATE);
				values.put("LineNo", doc.LINENO);
				values.put("StockCode", doc.STOCKCODE);
				values.put("LinkCode", doc.LINKCODE);
				values.put("NoOfBox", doc.NoOfBox);
				values.put("LinkedSerialNo", doc.LinkedSerialNo);
				values.put("SerialNo", doc.SerialNo);

				values.put("DTO", GENESIS.DTO.format(new Date()));
				long i = database.insert("ParkDOCSerials", null, values);
				
				if (i > 0)	
					result = true;
				else 
					result = false;
			}
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "createParkDOCSerials failed", e);
	}
	return result;
}

/**
 * Inserts all serials in one transaction. A row whose insert fails is skipped and the remaining
 * rows still commit, so the caller cannot tell how many rows were written. Unlike the other
 * methods, a failure in open(), beginTransaction() or a null list is not caught here and reaches
 * the caller; endTransaction still runs in the finally block.
 */
public void createParkDOCSerials(List<TempSerials> List) {
	
	if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
		open();
	}
	
	database.beginTransaction();
	
	// The time is formatted once, so every row in the batch gets the same DTO value.
	String fDTO = GENESIS.DTO.format(new Date());
	
	try {
		for (TempSerials doc : List) {
	
			try { 
				ContentValues values = new ContentValues();
				values.put("CO", doc.CO);
				values.put("BRANCH", doc.BRANCH);
				values.put("TXTP", doc.TXTP);
				values.put("TillNo", doc.TILLNO);
				values.put("DocNo", doc.DOCNO);
				values.put("Account", doc.ACCOUNT);
				values.put("TranDate", doc.TRANDATE);
				values.put("LineNo", doc.LINENO);
				values.put("StockCode", doc.STOCKCODE);
				values.put("LinkCode", doc.LINKCODE);
				values.put("NoOfBox", doc.NoOfBox);
				values.put("LinkedSerialNo", doc.LinkedSerialNo);
				values.put("SerialNo", doc.SerialNo);

				values.put("DTO", fDTO);
				database.insert("ParkDOCSerials", null, values);
	
			} catch (Exception e) {
				e.fillInStackTrace();
				Log.e("documentDB", "createParkDOCSerials failed", e);
			}
		}
				
		database.setTransactionSuccessful();
		
	} finally{
		database.endTransaction();
		
	}
		
}
	
	
	public boolean updateParkDOCSerials(TempSerials doc) {

		boolean result = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			
			if (doc != null) {
				// Insert-or-update on the same six-column key used by checkParkDOCSerials. A
				// serial that is not found is inserted.
				if (!checkParkDOCSerials(doc)) 
					return createParkDOCSerials(doc);
				
				ContentValues values = new ContentValues();
				 
	
				values.put("CO", doc.CO);
				values.put("BRANCH", doc.BRANCH);
				values.put("TXTP", doc.TXTP);
				values.put("TillNo", doc.TILLNO);
				values.put("DocNo", doc.DOCNO);
				values.put("Account", doc.ACCOUNT);
				values.put("TranDate", doc.TRANDATE);
				values.put("LineNo", doc.LINENO);
				values.put("StockCode", doc.STOCKCODE);
				values.put("LinkCode", doc.LINKCODE);
				values.put("NoOfBox", doc.NoOfBox);
				values.put("LinkedSerialNo", doc.LinkedSerialNo);
				values.put("SerialNo", doc.SerialNo);

				values.put("DTO", GENESIS.DTO.format(new Date()));
	
				long i = database.update("ParkDOCSerials", values, 
										  "CO=" + Utils.QuotedStr(doc.CO) + 
										  " AND TXTP=" + Utils.QuotedStr(doc.TXTP) + 
										  " AND DocNo=" + Utils.QuotedStr(doc.DOCNO) + 
										  " AND SerialNo=" + Utils.QuotedStr(doc.SerialNo) + 
										  " AND StockCode=" + Utils.QuotedStr(doc.STOCKCODE) + 
										  "  AND LinkCode=" + Utils.QuotedStr(doc.LINKCODE) + 
										  " ", 
										    	  
										  null);
				if (i > 0)	
					result = true;
				else 
					result = false;
			}
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "updateParkDOCSerials failed", e);
	}
	return result;
}
	
	
	/**
	 * Updates by RECID only. Unlike updateParkDOCSerials, a missing row is not inserted; false is
	 * returned.
	 */
	public boolean updateParkDOCSerials_ID(TempSerials doc) {

		boolean result = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			
			if (doc != null) {
				ContentValues values = new ContentValues();
				 
				values.put("CO", doc.CO);
				values.put("BRANCH", doc.BRANCH);
				values.put("TXTP", doc.TXTP);
				values.put("TillNo", doc.TILLNO);
				values.put("DocNo", doc.DOCNO);
				values.put("Account", doc.ACCOUNT);
				values.put("TranDate", doc.TRANDATE);
				values.put("LineNo", doc.LINENO);
				values.put("StockCode", doc.STOCKCODE);
				values.put("LinkCode", doc.LINKCODE);
				values.put("NoOfBox", doc.NoOfBox);
				values.put("LinkedSerialNo", doc.LinkedSerialNo);
				values.put("SerialNo", doc.SerialNo);

				values.put("DTO", GENESIS.DTO.format(new Date()));
	
				long i = database.update("ParkDOCSerials", values, 
										  "RECID=" + Utils.QuotedStr(Integer.valueOf(doc.RecID)), 
										    	  
										  null);
				if (i > 0)	
					result = true;
				else 
					result = false;
			}
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "updateParkDOCSerials_ID failed", e);
	}
	return result;
}

	/**
	 * Returns serials in RECID order, or an empty list when nothing matches or the query fails.
	 */
	public List<TempSerials> getParkDOCSerials(String CO, String BRANCH, String TXTP, String DOCNO) {
	List<TempSerials> Details = new ArrayList<TempSerials>();
	
	try {
		if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
			open();
		}
		
		try (Cursor cursor = database.query("ParkDOCSerials",
				null, "CO=?" + 
					  " AND BRANCH=?" +
					  " AND TXTP=?" + 
					  " AND DocNo=?" + 
					  " ",
					new String[] { String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO) },
					null, null, " RECID ASC")) {
		cursor.moveToFirst();
	
		while (!cursor.isAfterLast()) {
			TempSerials doc = cursorToDOCSerials(cursor);
			Details.add(doc);
			cursor.moveToNext();
		}
	}
} catch (Exception e) {
	e.fillInStackTrace();
	Log.e("documentDB", "getParkDOCSerials failed", e);
}
	
	return Details;
}



//Imports
public void clearParkDOCImports(String CO, String BRANCH, String TXTP, String DOCNO) {
	try {
		if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
			open();
		}
		
		database.delete("ParkDOCImports", "CO=?" + 
				" AND BRANCH=?" +
				" AND TXTP=?" + 
				" AND DocNo=?" + 
				" ", 
		new String[] { String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO) });
	
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "clearParkDOCImports failed", e);
	}

}

public void deleteParkDOCImports(int id) {
	try {
		if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
			open();
		}
		
		database.delete("ParkDOCImports", "RECID=" + "'" + id + "'", null);
	} catch (Exception e) {
		e.fillInStackTrace();
		Log.e("documentDB", "deleteParkDOCImports failed", e);
	}
}
}
