package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;

/**
 * Writes DOCHeader rows into the local SQLite database through a single shared SQLiteDatabase
 * handle. Each write reopens that handle first when needed.
 */
public class documentDB {
    private SQLiteDatabase database;

	/**
	 * Inserts one DOCHeader row built from every mapped field of lDH and stamps DTO with the
	 * current time. insert returns the new row ID, or -1 on failure, so only a positive ID counts
	 * as success. Any exception is logged and reported as false.
	 */
	public boolean createDOCHeader(final DOCHeader lDH, boolean SentToServer){
		try {
			// The connection is reopened when it is missing, closed, or locked by this thread.
			// Every other state reuses the existing handle.
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}

			// A null header writes nothing, but the database may already have been opened above,
			// and the method returns false.
			if (lDH != null) {
				ContentValues initialValues = new ContentValues();
				initialValues.put("CO", lDH.CO);
				initialValues.put("BRANCH", lDH.BRANCH);
				initialValues.put("TXTP", lDH.TXTP);
				initialValues.put("TillNo", lDH.TillNo);
				initialValues.put("DocNo", lDH.DocNo);
				initialValues.put("Account", lDH.Account);
				initialValues.put("TranDate", lDH.TranDate);
				initialValues.put("TranTime", lDH.TranTime);
				initialValues.put("Name", lDH.Name);
				initialValues.put("Address1", lDH.Address1);
				initialValues.put("Address2", lDH.Address2);
				initialValues.put("Address3", lDH.Address3);
				initialValues.put("Address4", lDH.Address4);
				initialValues.put("Contact", lDH.Contact);
				initialValues.put("Telephone", lDH.Telephone);
				initialValues.put("Fax", lDH.Fax);
				initialValues.put("Email", lDH.Email);
				initialValues.put("VATNumber", lDH.VATNumber);
				initialValues.put("SalesRep", lDH.SalesRep);
				initialValues.put("Reference", lDH.Reference);
				initialValues.put("BaseType", lDH.BaseType);
				initialValues.put("BaseRef", lDH.BaseRef);
				initialValues.put("VATIndicator", lDH.VATIndicator);
				initialValues.put("DocDiscount", lDH.DocDiscount);
				initialValues.put("TotalVAT", lDH.TotalVAT);
				initialValues.put("TotalExcl", lDH.TotalExcl);
				initialValues.put("TotalIncl", lDH.TotalIncl);
				initialValues.put("TotalTaxable", lDH.TotalTaxable);
				initialValues.put("TotalExempt", lDH.TotalExempt);
				initialValues.put("TotalCostExcl", lDH.TotalCostExcl);
				initialValues.put("TotalCostIncl", lDH.TotalCostIncl);
				initialValues.put("Profit", lDH.Profit);
				initialValues.put("AP", lDH.AP);
				initialValues.put("WH", lDH.WH);
				initialValues.put("PaymentDate", lDH.PaymentDate);
				initialValues.put("Details", lDH.Details);
				initialValues.put("Notes", lDH.Notes);
				initialValues.put("DeliveryMethod", lDH.DeliveryMethod);
				initialValues.put("DeliveryDate", lDH.DeliveryDate);
				initialValues.put("Dispatch", lDH.Dispatch);
				initialValues.put("DTODate", lDH.DTODate);
				initialValues.put("DTOTime", lDH.DTOTime);
				initialValues.put("DTOUser", lDH.DTOUser);
				initialValues.put("DTOMacID", lDH.DTOMacID);
				initialValues.put("CashUpdate", lDH.CashUpdate);
				initialValues.put("CashUptime", lDH.CashUptime);
				initialValues.put("UField1", lDH.UField1);
				initialValues.put("UField2", lDH.UField2);
				initialValues.put("UField3", lDH.UField3);
				initialValues.put("UField4", lDH.UField4);
				initialValues.put("UnAllocated", lDH.UnAllocated);
				initialValues.put("ReturnInvoice", lDH.ReturnInvoice);
				initialValues.put("RefInv", lDH.RefInv);
				initialValues.put("OrderBy", lDH.OrderBy);
				initialValues.put("PurchaseOrder", lDH.PurchaseOrder);
				initialValues.put("Status", lDH.Status);
				initialValues.put("SBO_TimeStamp", lDH.SBO_TimeStamp);
				initialValues.put("DeliveryAddress1", lDH.DeliveryAddress1);
				initialValues.put("DeliveryAddress2", lDH.DeliveryAddress2);
				initialValues.put("DeliveryAddress3", lDH.DeliveryAddress3);
				initialValues.put("DeliveryAddress4", lDH.DeliveryAddress4);
				initialValues.put("EODDate", lDH.EODDate);
				initialValues.put("Supervisor", lDH.Supervisor);
				initialValues.put("SAPDocNo", lDH.SAPDocNo);
				initialValues.put("ServerStatus", lDH.ServerStatus);
				initialValues.put("ServerDate", lDH.ServerDate);
				initialValues.put("ServerTime", lDH.ServerTime);
				initialValues.put("Version", lDH.Version);
				initialValues.put("ScanUser", lDH.ScanUser);
				initialValues.put("ScanDate", lDH.ScanDate);
				initialValues.put("ScanTime", lDH.ScanTime);
				initialValues.put("SourceBranch", lDH.SourceBranch);
				initialValues.put("InUse", lDH.InUse);
				initialValues.put("CellPhone", lDH.CellPhone);
				initialValues.put("DispatchBranch", lDH.DispatchBranch);
				initialValues.put("OnlineAccount", lDH.OnlineAccount);
				initialValues.put("LicenseNo", lDH.LicenseNo);
				initialValues.put("LicenseExpDate", lDH.LicenseExpDate);
				initialValues.put("CashierID", lDH.CashierID);
				initialValues.put("ExportDoc", lDH.ExportDoc);
				initialValues.put("CCYSale", lDH.CCYSale);
				initialValues.put("RegNo", lDH.RegNo);
				initialValues.put("InUsePick", lDH.InUsePick);
				initialValues.put("DocOrigin", lDH.DocOrigin);
				initialValues.put("DocOriginRef", lDH.DocOriginRef);
				initialValues.put("DrCr", lDH.DrCr);
				initialValues.put("PrintCount", lDH.PrintCount);
				initialValues.put("TermDays", lDH.TermDays);
				initialValues.put("Cash", lDH.Cash);
				initialValues.put("Cheques", lDH.Cheques);
				initialValues.put("CreditCards", lDH.CreditCards);
				initialValues.put("Vouchers", lDH.Vouchers);
				initialValues.put("Transfers", lDH.Transfers);
				initialValues.put("TenderAmount1", lDH.TenderAmount1);
				initialValues.put("TenderAmount2", lDH.TenderAmount2);
				initialValues.put("TenderAmount3", lDH.TenderAmount3);
				initialValues.put("TenderAmount4", lDH.TenderAmount4);
				initialValues.put("Tendered", lDH.Tendered);
				initialValues.put("TenderChange", lDH.TenderChange);
				initialValues.put("RoundingDown", lDH.RoundingDown);
				initialValues.put("RoundingUp", lDH.RoundingUp);
				initialValues.put("Deposit", lDH.Deposit);
				initialValues.put("Paid", lDH.Paid);
				initialValues.put("Balance", lDH.Balance);
				initialValues.put("DCurr", lDH.DCurr);
				initialValues.put("D030", lDH.D030);
				initialValues.put("D060", lDH.D060);
				initialValues.put("D090", lDH.D090);
				initialValues.put("D120", lDH.D120);
				initialValues.put("D150", lDH.D150);
				initialValues.put("D180", lDH.D180);
				initialValues.put("DOver", lDH.DOver);
				initialValues.put("TotalLineDisc", lDH.TotalLineDisc);
				initialValues.put("TotalRebAmnt", lDH.TotalRebAmnt);
				initialValues.put("Weight", lDH.Weight);
				initialValues.put("Cases", lDH.Cases);
				initialValues.put("Pallets", lDH.Pallets);
				initialValues.put("Dimensions", lDH.Dimensions);
				initialValues.put("TotalDiscount", lDH.TotalDiscount);
				initialValues.put("FinalTotal", lDH.FinalTotal);
				initialValues.put("ManProfit", lDH.ManProfit);
				initialValues.put("ManDiscount", lDH.ManDiscount);
				initialValues.put("ManVAT", lDH.ManVAT);
				initialValues.put("ManTotal", lDH.ManTotal);
				initialValues.put("DocDiscVAT", lDH.DocDiscVAT);
				initialValues.put("DropSafe", lDH.DropSafe);
				initialValues.put("Wallets", lDH.Wallets);
				initialValues.put("Transport", lDH.Transport);
				initialValues.put("SallyDiscExcl", lDH.SallyDiscExcl);
				initialValues.put("SallyDiscIncl", lDH.SallyDiscIncl);
				initialValues.put("SallyDiscVAT", lDH.SallyDiscVAT);
				initialValues.put("LoyaltyPnts", lDH.LoyaltyPnts);
				initialValues.put("DetailLines", lDH.DetailLines);
				initialValues.put("CashUpnumber", lDH.CashUpnumber);
				initialValues.put("ExportRef", lDH.ExportRef);
				initialValues.put("ExportType", lDH.ExportType);
				// One timestamp is formatted once and used for both DTO and SERVER_UPDATE_DTO, so
				// the two columns always hold the same string for a call that sets both.
				String lInsertDate = GENESIS.DTO.format(new Date());
				// When SentToServer is false, SERVER_UPDATE_DTO is not supplied, so the new row
				// gets that column's table default.
				if (SentToServer) {
					initialValues.put("SERVER_UPDATE_DTO", lInsertDate);
				}
				initialValues.put("DTO", lInsertDate);

				// Insert it into the database.
				return database.insert("DOCHeader", null, initialValues) > 0;
			}
		} catch (Exception ex) {
			// All errors, including constraint violations and a failed open, end up here. The
			// caller only sees false, so the log entry is the only place the cause is kept.
			ex.fillInStackTrace();
			Log.e("documentDB", "createDOCHeader failed", ex);
		}
		return false;
	}

	/**
	 * Saves lDH by updating the existing header, or by creating it if none exists. DEBSOR and
	 * DEBQOT documents are excluded. DTO is restamped on every successful write, and
	 * SERVER_UPDATE_DTO only when SentToServer is true.
	 */
	public boolean updateDOCHeader(final DOCHeader lDH, boolean SentToServer){
		try {
			// DEBSOR and DEBQOT documents are never written here: the method returns false without
			// opening the database, so callers cannot tell this skip apart from a failure. A null
			// lDH or a null TXTP throws here, is caught below, and also gives false.
			if (!lDH.TXTP.equalsIgnoreCase("DEBSOR") && !lDH.TXTP.equalsIgnoreCase("DEBQOT")) {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
					open();
				}

				// This makes the method an upsert. When checkDOCHeader reports no existing header,
				// the work is handed to createDOCHeader with the same SentToServer flag, and its
				// result is returned as is.
				if (!checkDOCHeader(lDH))
					return createDOCHeader(lDH, SentToServer);

				ContentValues initialValues = new ContentValues();
				initialValues.put("CO", lDH.CO);
				initialValues.put("BRANCH", lDH.BRANCH);
				initialValues.put("TXTP", lDH.TXTP);
				initialValues.put("TillNo", lDH.TillNo);
				initialValues.put("DocNo", lDH.DocNo);
				// Only the update path writes VIPNo, taken from lDH.Vipno; createDOCHeader leaves
				// that column out. A header first saved through the fallback above has no VIPNo
				// until a later call reaches this update.
				initialValues.put("VIPNo", lDH.Vipno);
				initialValues.put("Account", lDH.Account);
				initialValues.put("TranDate", lDH.TranDate);
				initialValues.put("TranTime", lDH.TranTime);
				initialValues.put("Name", lDH.Name);
				initialValues.put("Address1", lDH.Address1);
				initialValues.put("Address2", lDH.Address2);
				initialValues.put("Address3", lDH.Address3);
				initialValues.put("Address4", lDH.Address4);
				initialValues.put("Contact", lDH.Contact);
				initialValues.put("Telephone", lDH.Telephone);
				initialValues.put("Fax", lDH.Fax);
				initialValues.put("Email", lDH.Email);
				initialValues.put("VATNumber", lDH.VATNumber);
				initialValues.put("SalesRep", lDH.SalesRep);
				initialValues.put("Reference", lDH.Reference);
				initialValues.put("BaseType", lDH.BaseType);
				initialValues.put("BaseRef", lDH.BaseRef);
				initialValues.put("VATIndicator", lDH.VATIndicator);
				initialValues.put("DocDiscount", lDH.DocDiscount);
				initialValues.put("TotalVAT", lDH.TotalVAT);
				initialValues.put("TotalExcl", lDH.TotalExcl);
				initialValues.put("TotalIncl", lDH.TotalIncl);
				initialValues.put("TotalTaxable", lDH.TotalTaxable);
				initialValues.put("TotalExempt", lDH.TotalExempt);
				initialValues.put("TotalCostExcl", lDH.TotalCostExcl);
				initialValues.put("TotalCostIncl", lDH.TotalCostIncl);
				initialValues.put("Profit", lDH.Profit);
				initialValues.put("AP", lDH.AP);
				initialValues.put("WH", lDH.WH);
				initialValues.put("PaymentDate", lDH.PaymentDate);
				initialValues.put("Details", lDH.Details);
				initialValues.put("Notes", lDH.Notes);
				initialValues.put("DeliveryMethod", lDH.DeliveryMethod);
				initialValues.put("DeliveryDate", lDH.DeliveryDate);
				initialValues.put("Dispatch", lDH.Dispatch);
				initialValues.put("DTODate", lDH.DTODate);
				initialValues.put("DTOTime", lDH.DTOTime);
				initialValues.put("DTOUser", lDH.DTOUser);
				initialValues.put("DTOMacID", lDH.DTOMacID);
				initialValues.put("CashUpdate", lDH.CashUpdate);
				initialValues.put("CashUptime", lDH.CashUptime);
				initialValues.put("UField1", lDH.UField1);
				initialValues.put("UField2", lDH.UField2);
				initialValues.put("UField3", lDH.UField3);
				initialValues.put("UField4", lDH.UField4);
				initialValues.put("UnAllocated", lDH.UnAllocated);
				initialValues.put("ReturnInvoice", lDH.ReturnInvoice);
				initialValues.put("RefInv", lDH.RefInv);
				initialValues.put("OrderBy", lDH.OrderBy);
				initialValues.put("PurchaseOrder", lDH.PurchaseOrder);
				initialValues.put("Status", lDH.Status);
				initialValues.put("SBO_TimeStamp", lDH.SBO_TimeStamp);
				initialValues.put("DeliveryAddress1", lDH.DeliveryAddress1);
				initialValues.put("DeliveryAddress2", lDH.DeliveryAddress2);
				initialValues.put("DeliveryAddress3", lDH.DeliveryAddress3);
				initialValues.put("DeliveryAddress4", lDH.DeliveryAddress4);
				initialValues.put("EODDate", lDH.EODDate);
				initialValues.put("Supervisor", lDH.Supervisor);
				initialValues.put("SAPDocNo", lDH.SAPDocNo);
				initialValues.put("ServerStatus", lDH.ServerStatus);
				initialValues.put("ServerDate", lDH.ServerDate);
				initialValues.put("ServerTime", lDH.ServerTime);
				initialValues.put("Version", lDH.Version);
				initialValues.put("ScanUser", lDH.ScanUser);
				initialValues.put("ScanDate", lDH.ScanDate);
				initialValues.put("ScanTime", lDH.ScanTime);
				initialValues.put("SourceBranch", lDH.SourceBranch);
				initialValues.put("InUse", lDH.InUse);
				initialValues.put("CellPhone", lDH.CellPhone);
				initialValues.put("DispatchBranch", lDH.DispatchBranch);
				initialValues.put("OnlineAccount", lDH.OnlineAccount);
				initialValues.put("LicenseNo", lDH.LicenseNo);
				initialValues.put("LicenseExpDate", lDH.LicenseExpDate);
				initialValues.put("CashierID", lDH.CashierID);
				initialValues.put("ExportDoc", lDH.ExportDoc);
				initialValues.put("CCYSale", lDH.CCYSale);
				initialValues.put("RegNo", lDH.RegNo);
				initialValues.put("InUsePick", lDH.InUsePick);
				initialValues.put("DocOrigin", lDH.DocOrigin);
				initialValues.put("DocOriginRef", lDH.DocOriginRef);
				initialValues.put("DrCr", lDH.DrCr);
				initialValues.put("PrintCount", lDH.PrintCount);
				initialValues.put("TermDays", lDH.TermDays);
				initialValues.put("Cash", lDH.Cash);
				initialValues.put("Cheques", lDH.Cheques);
				initialValues.put("CreditCards", lDH.CreditCards);
				initialValues.put("Vouchers", lDH.Vouchers);
				initialValues.put("Transfers", lDH.Transfers);
				initialValues.put("TenderAmount1", lDH.TenderAmount1);
				initialValues.put("TenderAmount2", lDH.TenderAmount2);
				initialValues.put("TenderAmount3", lDH.TenderAmount3);
				initialValues.put("TenderAmount4", lDH.TenderAmount4);
				initialValues.put("Tendered", lDH.Tendered);
				initialValues.put("TenderChange", lDH.TenderChange);
				initialValues.put("RoundingDown", lDH.RoundingDown);
				initialValues.put("RoundingUp", lDH.RoundingUp);
				initialValues.put("Deposit", lDH.Deposit);
				initialValues.put("Paid", lDH.Paid);
				initialValues.put("Balance", lDH.Balance);
				initialValues.put("DCurr", lDH.DCurr);
				initialValues.put("D030", lDH.D030);
				initialValues.put("D060", lDH.D060);
				initialValues.put("D090", lDH.D090);
				initialValues.put("D120", lDH.D120);
				initialValues.put("D150", lDH.D150);
				initialValues.put("D180", lDH.D180);
				initialValues.put("DOver", lDH.DOver);
				initialValues.put("TotalLineDisc", lDH.TotalLineDisc);
				initialValues.put("TotalRebAmnt", lDH.TotalRebAmnt);
				initialValues.put("Weight", lDH.Weight);
				initialValues.put("Cases", lDH.Cases);
				initialValues.put("Pallets", lDH.Pallets);
				initialValues.put("Dimensions", lDH.Dimensions);
				initialValues.put("TotalDiscount", lDH.TotalDiscount);
				initialValues.put("FinalTotal", lDH.FinalTotal);
				initialValues.put("ManProfit", lDH.ManProfit);
				initialValues.put("ManDiscount", lDH.ManDiscount);
				initialValues.put("ManVAT", lDH.ManVAT);
				initialValues.put("ManTotal", lDH.ManTotal);
				initialValues.put("DocDiscVAT", lDH.DocDiscVAT);
				initialValues.put("DropSafe", lDH.DropSafe);
				initialValues.put("Wallets", lDH.Wallets);
				initialValues.put("Transport", lDH.Transport);
				initialValues.put("SallyDiscExcl", lDH.SallyDiscExcl);
				initialValues.put("SallyDiscIncl", lDH.SallyDiscIncl);
				initialValues.put("SallyDiscVAT", lDH.SallyDiscVAT);
				initialValues.put("LoyaltyPnts", lDH.LoyaltyPnts);
				initialValues.put("DetailLines", lDH.DetailLines);
				initialValues.put("CashUpnumber", lDH.CashUpnumber);
				initialValues.put("ExportRef", lDH.ExportRef);
				initialValues.put("ExportType", lDH.ExportType);
				String lInsertDate = GENESIS.DTO.format(new Date());
				// When SentToServer is false, SERVER_UPDATE_DTO is left out of the update, so the
				// row keeps whatever value it already had.
				if (SentToServer) {
					initialValues.put("SERVER_UPDATE_DTO", lInsertDate);
				}
				initialValues.put("DTO", lInsertDate);

				// Rows are matched on CO, TXTP and DocNo only. Every row sharing those three
				// values is overwritten, whatever its BRANCH or TillNo. The result is true when at
				// least one row changed; no match, for example after a concurrent delete, gives
				// false rather than an insert.
				return database.update("DOCHeader", initialValues, "CO=" + Utils.QuotedStr(lDH.CO) + " AND TXTP=" + Utils.QuotedStr(lDH.TXTP) + " AND DocNo=" + Utils.QuotedStr(lDH.DocNo) + " ", null) > 0;
			}
		} catch (Exception ex) {
			// A null lDH, a null TXTP and database errors all end here and return false. The log
			// entry is the only record of the cause.
			ex.fillInStackTrace();
			Log.e("documentDB", "updateDOCHeader failed", ex);
		}
		return false;
	}
}
