package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;

/**
 * Reads and writes the ParkDOCHeader table. No method here throws: failures are logged and
 * reported as false, null or an empty list, so callers cannot tell a failure from a missing row.
 */
public class documentDB {

    /**
     * Each method reopens the database before use when it is null, closed, or locked by the
     * calling thread.
     */
    private SQLiteDatabase database;

    //insert into ParkDOCHeader
    public boolean createParkDOCHeader(DOCHeader modelObj, boolean SERVER_UPDATE) {
        // Returns true only when a new row was inserted. A null model writes nothing and returns
        // false, but the connection is still opened first.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                this.open();
            }

            if (modelObj != null) {
                // This column list mirrors the one in updateParkDOCHeader. A column added to one
                // list and not the other is lost on either insert or update.
                ContentValues update_values = new ContentValues();
                update_values.put("CO", modelObj.CO);
                update_values.put("BRANCH", modelObj.BRANCH);
                update_values.put("TXTP", modelObj.TXTP);
                update_values.put("TillNo", modelObj.TillNo);
                update_values.put("DocNo", modelObj.DocNo);
                update_values.put("Account", modelObj.Account);
                update_values.put("TranDate", modelObj.TranDate);
                update_values.put("TranTime", modelObj.TranTime);
                update_values.put("Name", modelObj.Name);
                update_values.put("Address1", modelObj.Address1);
                update_values.put("Address2", modelObj.Address2);
                update_values.put("Address3", modelObj.Address3);
                update_values.put("Address4", modelObj.Address4);
                update_values.put("Contact", modelObj.Contact);
                update_values.put("Telephone", modelObj.Telephone);
                update_values.put("Fax", modelObj.Fax);
                update_values.put("VATNumber", modelObj.VATNumber);
                update_values.put("SalesRep", modelObj.SalesRep);
                update_values.put("Reference", modelObj.Reference);
                update_values.put("BaseType", modelObj.BaseType);
                update_values.put("BaseRef", modelObj.BaseRef);
                update_values.put("VATIndicator", modelObj.VATIndicator);
                update_values.put("DocDiscount", modelObj.DocDiscount);
                update_values.put("TotalVAT", modelObj.TotalVAT);
                update_values.put("TotalExcl", modelObj.TotalExcl);
                update_values.put("TotalIncl", modelObj.TotalIncl);
                update_values.put("TotalTaxable", modelObj.TotalTaxable);
                update_values.put("TotalExempt", modelObj.TotalExempt);
                update_values.put("TotalCostExcl", modelObj.TotalCostExcl);
                update_values.put("TotalCostIncl", modelObj.TotalCostIncl);
                update_values.put("Profit", modelObj.Profit);
                update_values.put("AP", modelObj.AP);
                update_values.put("WH", modelObj.WH);
                update_values.put("PaymentDate", modelObj.PaymentDate);
                update_values.put("Details", modelObj.Details);
                update_values.put("Notes", modelObj.Notes);
                update_values.put("DeliveryMethod", modelObj.DeliveryMethod);
                update_values.put("DeliveryDate", modelObj.DeliveryDate);
                update_values.put("Dispatch", modelObj.Dispatch);
                update_values.put("DTODate", modelObj.DTODate);
                update_values.put("DTOTime", modelObj.DTOTime);
                update_values.put("DTOUser", modelObj.DTOUser);
                update_values.put("DTOMacID", modelObj.DTOMacID);
                update_values.put("CashUpdate", modelObj.CashUpdate);
                update_values.put("CashUptime", modelObj.CashUptime);
                update_values.put("UField1", modelObj.UField1);
                update_values.put("UField2", modelObj.UField2);
                update_values.put("UField3", modelObj.UField3);
                update_values.put("UField4", modelObj.UField4);
                update_values.put("UnAllocated", modelObj.UnAllocated);
                update_values.put("ReturnInvoice", modelObj.ReturnInvoice);
                update_values.put("RefInv", modelObj.RefInv);
                update_values.put("OrderBy", modelObj.OrderBy);
                update_values.put("PurchaseOrder", modelObj.PurchaseOrder);
                update_values.put("Status", modelObj.Status);
                update_values.put("SBO_TimeStamp", modelObj.SBO_TimeStamp);
                update_values.put("DeliveryAddress1", modelObj.DeliveryAddress1);
                update_values.put("DeliveryAddress2", modelObj.DeliveryAddress2);
                update_values.put("DeliveryAddress3", modelObj.DeliveryAddress3);
                update_values.put("DeliveryAddress4", modelObj.DeliveryAddress4);
                update_values.put("EODDate", modelObj.EODDate);
                update_values.put("Supervisor", modelObj.Supervisor);
                update_values.put("SAPDocNo", modelObj.SAPDocNo);
                update_values.put("ServerStatus", modelObj.ServerStatus);
                update_values.put("ServerDate", modelObj.ServerDate);
                update_values.put("ServerTime", modelObj.ServerTime);
                update_values.put("Version", modelObj.Version);
                update_values.put("ScanUser", modelObj.ScanUser);
                update_values.put("ScanDate", modelObj.ScanDate);
                update_values.put("ScanTime", modelObj.ScanTime);
                update_values.put("SourceBranch", modelObj.SourceBranch);
                update_values.put("InUse", modelObj.InUse);
                update_values.put("CellPhone", modelObj.CellPhone);
                update_values.put("DispatchBranch", modelObj.DispatchBranch);
                update_values.put("OnlineAccount", modelObj.OnlineAccount);
                update_values.put("LicenseNo", modelObj.LicenseNo);
                update_values.put("LicenseExpDate", modelObj.LicenseExpDate);
                update_values.put("CashierID", modelObj.CashierID);
                update_values.put("ExportDoc", modelObj.ExportDoc);
                update_values.put("CCYSale", modelObj.CCYSale);
                update_values.put("RegNo", modelObj.RegNo);
                update_values.put("InUsePick", modelObj.InUsePick);
                update_values.put("DocOrigin", modelObj.DocOrigin);
                update_values.put("DocOriginRef", modelObj.DocOriginRef);
                update_values.put("DrCr", modelObj.DrCr);
                update_values.put("PrintCount", modelObj.PrintCount);
                update_values.put("TermDays", modelObj.TermDays);
                update_values.put("Cash", modelObj.Cash);
                update_values.put("Cheques", modelObj.Cheques);
                update_values.put("CreditCards", modelObj.CreditCards);
                update_values.put("Vouchers", modelObj.Vouchers);
                update_values.put("Transfers", modelObj.Transfers);
                update_values.put("TenderAmount1", modelObj.TenderAmount1);
                update_values.put("TenderAmount2", modelObj.TenderAmount2);
                update_values.put("TenderAmount3", modelObj.TenderAmount3);
                update_values.put("TenderAmount4", modelObj.TenderAmount4);
                update_values.put("Tendered", modelObj.Tendered);
                update_values.put("TenderChange", modelObj.TenderChange);
                update_values.put("RoundingDown", modelObj.RoundingDown);
                update_values.put("RoundingUp", modelObj.RoundingUp);
                update_values.put("Deposit", modelObj.Deposit);
                update_values.put("Paid", modelObj.Paid);
                update_values.put("Balance", modelObj.Balance);
                update_values.put("DCurr", modelObj.DCurr);
                update_values.put("D030", modelObj.D030);
                update_values.put("D060", modelObj.D060);
                update_values.put("D090", modelObj.D090);
                update_values.put("D120", modelObj.D120);
                update_values.put("D150", modelObj.D150);
                update_values.put("D180", modelObj.D180);
                update_values.put("DOver", modelObj.DOver);
                update_values.put("TotalLineDisc", modelObj.TotalLineDisc);
                update_values.put("TotalRebAmnt", modelObj.TotalRebAmnt);
                update_values.put("Weight", modelObj.Weight);
                update_values.put("Cases", modelObj.Cases);
                update_values.put("Pallets", modelObj.Pallets);
                update_values.put("Dimensions", modelObj.Dimensions);
                update_values.put("TotalDiscount", modelObj.TotalDiscount);
                update_values.put("FinalTotal", modelObj.FinalTotal);
                update_values.put("ManProfit", modelObj.ManProfit);
                update_values.put("ManDiscount", modelObj.ManDiscount);
                update_values.put("ManVAT", modelObj.ManVAT);
                update_values.put("ManTotal", modelObj.ManTotal);
                update_values.put("DocDiscVAT", modelObj.DocDiscVAT);
                update_values.put("DropSafe", modelObj.DropSafe);
                update_values.put("Wallets", modelObj.Wallets);
                update_values.put("Transport", modelObj.Transport);
                update_values.put("SallyDiscExcl", modelObj.SallyDiscExcl);
                update_values.put("SallyDiscIncl", modelObj.SallyDiscIncl);
                update_values.put("SallyDiscVAT", modelObj.SallyDiscVAT);
                update_values.put("LoyaltyPnts", modelObj.LoyaltyPnts);
                update_values.put("DetailLines", modelObj.DetailLines);
                update_values.put("CashUpnumber", modelObj.CashUpnumber);
                update_values.put("ExportRef", modelObj.ExportRef);
                update_values.put("ExportType", modelObj.ExportType);

                // One timestamp feeds both DTO and SERVER_UPDATE_DTO, so after a server update the
                // two columns hold identical text.
                String LastDTOUpdate = GENESIS.DTO.format(new Date());
                // SERVER_UPDATE_DTO is only written when SERVER_UPDATE is true. Otherwise the
                // column is left out of the insert and takes the table's default.
                if (SERVER_UPDATE) {
                    update_values.put("SERVER_UPDATE_DTO", LastDTOUpdate);
                }
                update_values.put("DTO", LastDTOUpdate);

                // SQLiteDatabase.insert returns -1 on failure and the new row id otherwise, so a
                // positive result means the row was written.
                return (this.database.insert("ParkDOCHeader", null, update_values) > 0);
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "createParkDOCHeader failed", ex);
        }
        return false;
    }

    //update ParkDOCHeader
    public boolean updateParkDOCHeader(DOCHeader modelObj, boolean SERVER_UPDATE) {

        // Acts as an upsert. With no existing row it delegates to createParkDOCHeader; otherwise
        // it overwrites the matching row. It returns true only if a row was inserted or at least
        // one row was changed.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                this.open();
            }

            if (modelObj != null) {

                // When checkParkDOCHeader reports no existing row, the record is inserted instead,
                // and SERVER_UPDATE is passed on unchanged.
                if (!this.checkParkDOCHeader(modelObj)) {
                    return createParkDOCHeader(modelObj, SERVER_UPDATE);

                } else {

                    ContentValues update_values = new ContentValues();
                    update_values.put("CO", modelObj.CO);
                    update_values.put("BRANCH", modelObj.BRANCH);
                    update_values.put("TXTP", modelObj.TXTP);
                    update_values.put("TillNo", modelObj.TillNo);
                    update_values.put("DocNo", modelObj.DocNo);
                    update_values.put("Account", modelObj.Account);
                    update_values.put("TranDate", modelObj.TranDate);
                    update_values.put("TranTime", modelObj.TranTime);
                    update_values.put("Name", modelObj.Name);
                    update_values.put("Address1", modelObj.Address1);
                    update_values.put("Address2", modelObj.Address2);
                    update_values.put("Address3", modelObj.Address3);
                    update_values.put("Address4", modelObj.Address4);
                    update_values.put("Contact", modelObj.Contact);
                    update_values.put("Telephone", modelObj.Telephone);
                    update_values.put("Fax", modelObj.Fax);
                    update_values.put("VATNumber", modelObj.VATNumber);
                    update_values.put("SalesRep", modelObj.SalesRep);
                    update_values.put("Reference", modelObj.Reference);
                    update_values.put("BaseType", modelObj.BaseType);
                    update_values.put("BaseRef", modelObj.BaseRef);
                    update_values.put("VATIndicator", modelObj.VATIndicator);
                    update_values.put("DocDiscount", modelObj.DocDiscount);
                    update_values.put("TotalVAT", modelObj.TotalVAT);
                    update_values.put("TotalExcl", modelObj.TotalExcl);
                    update_values.put("TotalIncl", modelObj.TotalIncl);
                    update_values.put("TotalTaxable", modelObj.TotalTaxable);
                    update_values.put("TotalExempt", modelObj.TotalExempt);
                    update_values.put("TotalCostExcl", modelObj.TotalCostExcl);
                    update_values.put("TotalCostIncl", modelObj.TotalCostIncl);
                    update_values.put("Profit", modelObj.Profit);
                    update_values.put("AP", modelObj.AP);
                    update_values.put("WH", modelObj.WH);
                    update_values.put("PaymentDate", modelObj.PaymentDate);
                    update_values.put("Details", modelObj.Details);
                    update_values.put("Notes", modelObj.Notes);
                    update_values.put("DeliveryMethod", modelObj.DeliveryMethod);
                    update_values.put("DeliveryDate", modelObj.DeliveryDate);
                    update_values.put("Dispatch", modelObj.Dispatch);
                    update_values.put("DTODate", modelObj.DTODate);
                    update_values.put("DTOTime", modelObj.DTOTime);
                    update_values.put("DTOUser", modelObj.DTOUser);
                    update_values.put("DTOMacID", modelObj.DTOMacID);
                    update_values.put("CashUpdate", modelObj.CashUpdate);
                    update_values.put("CashUptime", modelObj.CashUptime);
                    update_values.put("UField1", modelObj.UField1);
                    update_values.put("UField2", modelObj.UField2);
                    update_values.put("UField3", modelObj.UField3);
                    update_values.put("UField4", modelObj.UField4);
                    update_values.put("UnAllocated", modelObj.UnAllocated);
                    update_values.put("ReturnInvoice", modelObj.ReturnInvoice);
                    update_values.put("RefInv", modelObj.RefInv);
                    update_values.put("OrderBy", modelObj.OrderBy);
                    update_values.put("PurchaseOrder", modelObj.PurchaseOrder);
                    update_values.put("Status", modelObj.Status);
                    update_values.put("SBO_TimeStamp", modelObj.SBO_TimeStamp);
                    update_values.put("DeliveryAddress1", modelObj.DeliveryAddress1);
                    update_values.put("DeliveryAddress2", modelObj.DeliveryAddress2);
                    update_values.put("DeliveryAddress3", modelObj.DeliveryAddress3);
                    update_values.put("DeliveryAddress4", modelObj.DeliveryAddress4);
                    update_values.put("EODDate", modelObj.EODDate);
                    update_values.put("Supervisor", modelObj.Supervisor);
                    update_values.put("SAPDocNo", modelObj.SAPDocNo);
                    update_values.put("ServerStatus", modelObj.ServerStatus);
                    update_values.put("ServerDate", modelObj.ServerDate);
                    update_values.put("ServerTime", modelObj.ServerTime);
                    update_values.put("Version", modelObj.Version);
                    update_values.put("ScanUser", modelObj.ScanUser);
                    update_values.put("ScanDate", modelObj.ScanDate);
                    update_values.put("ScanTime", modelObj.ScanTime);
                    update_values.put("SourceBranch", modelObj.SourceBranch);
                    update_values.put("InUse", modelObj.InUse);
                    update_values.put("CellPhone", modelObj.CellPhone);
                    update_values.put("DispatchBranch", modelObj.DispatchBranch);
                    update_values.put("OnlineAccount", modelObj.OnlineAccount);
                    update_values.put("LicenseNo", modelObj.LicenseNo);
                    update_values.put("LicenseExpDate", modelObj.LicenseExpDate);
                    update_values.put("CashierID", modelObj.CashierID);
                    update_values.put("ExportDoc", modelObj.ExportDoc);
                    update_values.put("CCYSale", modelObj.CCYSale);
                    update_values.put("RegNo", modelObj.RegNo);
                    update_values.put("InUsePick", modelObj.InUsePick);
                    update_values.put("DocOrigin", modelObj.DocOrigin);
                    update_values.put("DocOriginRef", modelObj.DocOriginRef);
                    update_values.put("DrCr", modelObj.DrCr);
                    update_values.put("PrintCount", modelObj.PrintCount);
                    update_values.put("TermDays", modelObj.TermDays);
                    update_values.put("Cash", modelObj.Cash);
                    update_values.put("Cheques", modelObj.Cheques);
                    update_values.put("CreditCards", modelObj.CreditCards);
                    update_values.put("Vouchers", modelObj.Vouchers);
                    update_values.put("Transfers", modelObj.Transfers);
                    update_values.put("TenderAmount1", modelObj.TenderAmount1);
                    update_values.put("TenderAmount2", modelObj.TenderAmount2);
                    update_values.put("TenderAmount3", modelObj.TenderAmount3);
                    update_values.put("TenderAmount4", modelObj.TenderAmount4);
                    update_values.put("Tendered", modelObj.Tendered);
                    update_values.put("TenderChange", modelObj.TenderChange);
                    update_values.put("RoundingDown", modelObj.RoundingDown);
                    update_values.put("RoundingUp", modelObj.RoundingUp);
                    update_values.put("Deposit", modelObj.Deposit);
                    update_values.put("Paid", modelObj.Paid);
                    update_values.put("Balance", modelObj.Balance);
                    update_values.put("DCurr", modelObj.DCurr);
                    update_values.put("D030", modelObj.D030);
                    update_values.put("D060", modelObj.D060);
                    update_values.put("D090", modelObj.D090);
                    update_values.put("D120", modelObj.D120);
                    update_values.put("D150", modelObj.D150);
                    update_values.put("D180", modelObj.D180);
                    update_values.put("DOver", modelObj.DOver);
                    update_values.put("TotalLineDisc", modelObj.TotalLineDisc);
                    update_values.put("TotalRebAmnt", modelObj.TotalRebAmnt);
                    update_values.put("Weight", modelObj.Weight);
                    update_values.put("Cases", modelObj.Cases);
                    update_values.put("Pallets", modelObj.Pallets);
                    update_values.put("Dimensions", modelObj.Dimensions);
                    update_values.put("TotalDiscount", modelObj.TotalDiscount);
                    update_values.put("FinalTotal", modelObj.FinalTotal);
                    update_values.put("ManProfit", modelObj.ManProfit);
                    update_values.put("ManDiscount", modelObj.ManDiscount);
                    update_values.put("ManVAT", modelObj.ManVAT);
                    update_values.put("ManTotal", modelObj.ManTotal);
                    update_values.put("DocDiscVAT", modelObj.DocDiscVAT);
                    update_values.put("DropSafe", modelObj.DropSafe);
                    update_values.put("Wallets", modelObj.Wallets);
                    update_values.put("Transport", modelObj.Transport);
                    update_values.put("SallyDiscExcl", modelObj.SallyDiscExcl);
                    update_values.put("SallyDiscIncl", modelObj.SallyDiscIncl);
                    update_values.put("SallyDiscVAT", modelObj.SallyDiscVAT);
                    update_values.put("LoyaltyPnts", modelObj.LoyaltyPnts);
                    update_values.put("DetailLines", modelObj.DetailLines);
                    update_values.put("CashUpnumber", modelObj.CashUpnumber);
                    update_values.put("ExportRef", modelObj.ExportRef);
                    update_values.put("ExportType", modelObj.ExportType);

                    // Same timestamp rule as on insert. DTO always changes, while
                    // SERVER_UPDATE_DTO changes only on a server update and otherwise keeps its
                    // previous value, because an update leaves omitted columns untouched.
                    String LastDTOUpdate = GENESIS.DTO.format(new Date());
                    if (SERVER_UPDATE) {
                        update_values.put("SERVER_UPDATE_DTO", LastDTOUpdate);
                    }
                    update_values.put("DTO", LastDTOUpdate);

                    // The match is on CO, TXTP and DocNo only. BRANCH is written but not matched,
                    // so every row sharing those three values is overwritten whatever its branch.
                    return (this.database.update("ParkDOCHeader", update_values, "CO=" + Utils.QuotedStr(modelObj.CO) + " AND TXTP=" + Utils.QuotedStr(modelObj.TXTP) + " AND DocNo=" + Utils.QuotedStr(modelObj.DocNo) + " ", null) > 0);
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "updateParkDOCHeader failed", ex);
        }
        return false;
    }

    //get all ParkDOCHeaders
    public List<DOCHeader> getParkDOCHeaders() {

        // If the query itself fails, the list is empty. If reading fails partway through the
        // cursor, the rows read so far are still returned.
        List<DOCHeader> modelObjs = new ArrayList<>();
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                this.open();
            }

            // Rows come back ordered by RECID. The try-with-resources closes the cursor even when
            // reading a row throws.
            try (Cursor cursor = this.database.query("ParkDOCHeader", null, null, null, null, null, " RECID ASC")) {
                // On an empty result, moveToFirst leaves the cursor after the last row, so the
                // loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCHeader modelObj = cursorToDOCHeader(cursor);
                    modelObjs.add(modelObj);
                    cursor.moveToNext();
                }
            }


        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getParkDOCHeaders failed", ex);
        }
        return modelObjs;
    }

    // Gets a single park document header by company, branch, document type and number
    public DOCHeader getParkDOCHeader_DOCNO(String CO, String BRANCH, String TXTP, String DOCNO) {

        // Stays null when nothing matches or the query fails.
        DOCHeader modelObj = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                this.open();
            }

            // String.valueOf turns a null argument into the text "null". A null key therefore
            // matches only rows holding that literal text, never SQL NULL.
            try (Cursor cursor = this.database.query("ParkDOCHeader", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO)}, null, null, " RECID ASC")) {

                // Every match is read and only the last is kept. With RECID ascending, the row
                // with the highest RECID wins when several match.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    modelObj = cursorToDOCHeader(cursor);
                    cursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getParkDOCHeader_DOCNO failed", ex);
        }
        return modelObj;
    }

    // Gets a park document header matching the document number or barcode across the given transaction types
    public DOCHeader getParkDOCHeader_DOCNO(String CO, String BRANCH, String[] TXTP, String DOCNO) {

        // Looks a document up by the raw DOCNO or by a number stripped from it, across several
        // transaction types. Stays null when nothing matches or the query fails.
        DOCHeader modelObj = null;
        try {
            String txnQuery = "";

            int DocLength = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int DocStart = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));
            String DocNumber = "";
            // Stripping is attempted only for a non-empty numeric DOCNO. If it throws, DocNumber
            // stays empty and only the raw DOCNO is matched.
            if (DOCNO != null && !DOCNO.isEmpty() && Utils.isNumber(DOCNO)) {
                try {
                    DocNumber = Utils.StripDocNo(DOCNO, DocLength, DocStart);
                    Log.i("BARCODE", DOCNO + " | " + DocNumber);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    Log.e("documentDB", "getParkDOCHeader_DOCNO failed", ex);
                }
            }

            // Builds the IN list from the types with a comma before every entry but the first. Two
            // types give two quoted entries joined by one comma.
            StringBuilder txtp = new StringBuilder();
            for (String transaction_type : TXTP) {
                //noinspection ConstantConditions
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!txtp.isEmpty()) {
                        txtp.append(",");
                    }
                } else {
                    if (!txtp.toString().isEmpty()) {
                        txtp.append(",");
                    }
                }
                txtp.append(Utils.QuotedStr(transaction_type));
            }

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                this.open();
            }

            // By default only the raw DOCNO is matched. When stripping produced a number, either
            // the full value or its stripped form finds the row.
            String openAtParam = "AND  DocNo=" + Utils.QuotedStr(DOCNO) + " ";
            if (!DocNumber.isEmpty()) {
                openAtParam = " AND ( DocNo=" + Utils.QuotedStr(DocNumber) + " OR DocNo=" + Utils.QuotedStr(DOCNO) + ")  ";
            }

            // With an empty TXTP array the type filter is dropped and all types match. Only CO and
            // BRANCH are bound through the two placeholders; the type list and DocNo are written
            // into the text, so the argument array must stay at two entries.
            try (Cursor cursor = this.database.query("ParkDOCHeader", null, "CO=? AND BRANCH=? " + (!txtp.toString().isEmpty() ? " AND TXTP IN (" + txtp + ")" : txnQuery) + "  " + openAtParam, new String[]{String.valueOf(CO), String.valueOf(BRANCH)}, null, null, " RECID ASC")) {

                // The last match in RECID order wins, including when the raw and stripped numbers
                // each hit a different row.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    modelObj = cursorToDOCHeader(cursor);
                    cursor.moveToNext();
                }
            }


        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[getDOCHeader_DOCNO]::" + Objects.requireNonNull(ex.getMessage()));
            ex.fillInStackTrace();
        }
        return modelObj;
    }

}
