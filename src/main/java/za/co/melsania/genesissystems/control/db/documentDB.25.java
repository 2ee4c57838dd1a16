package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;

/**
 * Reads and writes the ORDHeader table and its related order tables. Every method opens the
 * database on demand before using it.
 */
public class documentDB {
    private SQLiteDatabase database;

    /**
     * Purges headers of the given CO and BRANCH that were sent to the server before the cutoff,
     * along with their detail, import, size and serial rows. All errors are logged and never
     * propagated.
     */
    public void deleteORDHeader_Days(String CO, String BRANCH, int days) {
        try {
            // The database is reopened when it is missing or closed, and also when the current
            // thread already holds its lock.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The cutoff is now minus the given number of days, so days=30 selects headers whose
            // SERVER_UPDATE_DTO is older than 30 days ago. A negative value pushes the cutoff into
            // the future, and zero uses the current moment.
            Date date = Utils.IncrementDay(new Date(), (-days));
            if (date != null) {
                StringBuilder sb = new StringBuilder();
                List<String> SQLI = new ArrayList<>();
                // quotes are doubled so the values stay inside their SQL string literals
                String coValue = String.valueOf(CO).replace("'", "''");
                // A null CO or BRANCH becomes the text "null" here and in the query arguments. It
                // then only matches rows holding that literal text.
                String branchValue = String.valueOf(BRANCH).replace("'", "''");
                // The rows are read in RECID order, so the statements for older records are queued
                // first.
                try (Cursor mCursor = database.query(
                        "ORDHeader", new String[]{
                                "TXTP",
                                "DocNo",
                        },
                        "CO=?" +
                                " AND BRANCH=?" +
                                " AND (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '')" +
                                " AND SERVER_UPDATE_DTO<" + Utils.QuotedStr(GENESIS.DTO.format(date)),
                        new String[]{String.valueOf(CO), String.valueOf(BRANCH)}, null, null, " RECID ASC")) {
                    // On an empty result, moveToFirst leaves the cursor after the last row. The
                    // loop is skipped and the transaction runs with no statements.
                    mCursor.moveToFirst();
                    String TXTP;
                    String DocNo;
                    while (!mCursor.isAfterLast()) {

                        // A null column becomes the text "null" through String.valueOf. Quotes are
                        // doubled here as they are for CO and BRANCH, because these values are
                        // pasted into the statements.
                        TXTP = String.valueOf(Utils.getCursorString(mCursor, "TXTP")).replace("'", "''");
                        DocNo = String.valueOf(Utils.getCursorString(mCursor, "DocNo")).replace("'", "''");

                        // Each selected header yields five deletes that share the same CO, BRANCH,
                        // TXTP and DocNo key. The statements are queued so that all of them run
                        // later inside one transaction.
                        sb.append("DELETE FROM ORDDetails WHERE ")
                                .append("CO='").append(coValue).append("' AND ")
                                .append("BRANCH='").append(branchValue).append("' AND ")
                                .append("TXTP='").append(TXTP).append("' AND ")
                                .append("DocNo='").append(DocNo).append("'; ");
                        SQLI.add(sb.toString());
                        sb.setLength(0);
                        sb.append("DELETE FROM ORDHeader WHERE ")
                                .append("CO='").append(coValue).append("' AND ")
                                .append("BRANCH='").append(branchValue).append("' AND ")
                                .append("TXTP='").append(TXTP).append("' AND ")
                                .append("DocNo='").append(DocNo).append("'; ");
                        SQLI.add(sb.toString());
                        sb.setLength(0);
                        sb.append("DELETE FROM ORDImports WHERE ")
                                .append("CO='").append(coValue).append("' AND ")
                                .append("BRANCH='").append(branchValue).append("' AND ")
                                .append("TXTP='").append(TXTP).append("' AND ")
                                .append("DocNo='").append(DocNo).append("'; ");
                        SQLI.add(sb.toString());
                        sb.setLength(0);
                        sb.append("DELETE FROM ORDSizes WHERE ")
                                .append("CO='").append(coValue).append("' AND ")
                                .append("BRANCH='").append(branchValue).append("' AND ")
                                .append("TXTP='").append(TXTP).append("' AND ")
                                .append("DocNo='").append(DocNo).append("'; ");
                        SQLI.add(sb.toString());
                        sb.setLength(0);
                        sb.append("DELETE FROM ORDSerials WHERE ")
                                .append("CO='").append(coValue).append("' AND ")
                                .append("BRANCH='").append(branchValue).append("' AND ")
                                .append("TXTP='").append(TXTP).append("' AND ")
                                .append("DocNo='").append(DocNo).append("'; ");
                        SQLI.add(sb.toString());
                        sb.setLength(0);

                        mCursor.moveToNext();
                    }
                }

                if (!(sb.toString().isEmpty())) {
                    SQLI.add(sb.toString());
                    sb.setLength(0);
                }
                // The reading cursor is closed before the transaction starts, so the deletes do
                // not run against an open query on the same table.
                database.beginTransaction();
                try {
                    for (String SQL : SQLI) {
                        // Each statement's SQLException is caught and logged here, so a failed
                        // delete does not stop the loop. The transaction is still marked
                        // successful, and the other deletes are kept.
                        try {
                            database.execSQL(SQL);
                        } catch (SQLException e) {
                            Log.e("SQL LITE ER", "[" + "deleteORDHeader_Days" + "]::" + e.getMessage());
                            e.fillInStackTrace();
                        }
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
            }
        } catch (Exception e) {
            Log.e("SQL LITE ER", "[" + "deleteORDHeader_Days" + "]::" + e.getMessage());
            e.fillInStackTrace();
        }
    }

    /**
     * Marks one order header identified by CO, BRANCH, TXTP and DocNo. Returns false only when an
     * exception is thrown.
     */
    public boolean deleteORDHeader(String CO, String BRANCH, String TXTP, String DocNo) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            ContentValues dto = new ContentValues();
            dto.put("DTODate", GENESIS.dateFormat.format(new Date()));
            dto.put("DTOTime", GENESIS.timeFormat.format(new Date()));
            dto.put("DTOUser", GENESIS.CURRENT_USERCODE);
            dto.put("DTOMacID", GENESIS.DEVICE_ID);
            // The row is not removed. It is marked with Status "8" and stamped with the current
            // user, device and time.
            dto.put("Status", "8");
            dto.put("DTO", GENESIS.DTO.format(new Date()));

            // The number of updated rows is ignored, so true is returned even when no header
            // matched the key.
            database.update("ORDHeader", dto, " CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ",
                    new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DocNo)});

            return true;
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteORDHeader failed", ex);
            return false;
        }

    }

    public boolean checkORDHeader_CodeExist(String CO, String BRANCH, String TXTP, String DocNo) {
        try {
            boolean exists = false;
            try {
                if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
                try (Cursor mCursor = database.query(
                        "ORDHeader", new String[]{"RECID"},
                        "CO=? AND BRANCH=? AND TXTP=?" +
                                "  AND DocNo=? ",
                        new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DocNo)},
                        null, null, null)) {
                    // moveToFirst is true only when at least one row matches all four key values.
                    exists = mCursor.moveToFirst();
                }
                return exists;
            } catch (Exception ex) {
                ex.fillInStackTrace();
                Log.e("documentDB", "checkORDHeader_CodeExist failed", ex);
                // If the query throws before moveToFirst has run, exists is still false, so a
                // failed lookup reports the header as absent.
                return exists;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    public boolean checkORDHeader(DOCHeader header) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (header != null) {
                try (Cursor mCursor = database.query(
                        "ORDHeader",
                        new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(header.CO) +
                                " AND TXTP=" + Utils.QuotedStr(header.TXTP) +
                                " AND DocNo=" + Utils.QuotedStr(header.DocNo) + " ",
                        null, null, null, null)) {

                    return mCursor.moveToFirst();
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkORDHeader failed", ex);
            return true;
        }
        return false;
    }

    /**
     * Inserts a new ORDHeader row built from every field of the header. When server_update is set,
     * the row is also stamped as sent to the server.
     */
    public boolean createORDHeader(DOCHeader header, boolean server_update) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (header != null) {
                ContentValues values = new ContentValues();
                values.put("CO", header.CO);
                values.put("BRANCH", header.BRANCH);
                values.put("TXTP", header.TXTP);
                values.put("TillNo", header.TillNo);
                values.put("DocNo", header.DocNo);
                values.put("Account", header.Account);
                values.put("TranDate", header.TranDate);
                values.put("TranTime", header.TranTime);
                values.put("Name", header.Name);
                values.put("Address1", header.Address1);
                values.put("Address2", header.Address2);
                values.put("Address3", header.Address3);
                values.put("Address4", header.Address4);
                values.put("Contact", header.Contact);
                values.put("Telephone", header.Telephone);
                values.put("Fax", header.Fax);
                values.put("Email", header.Email);
                values.put("VATNumber", header.VATNumber);
                values.put("SalesRep", header.SalesRep);
                values.put("Reference", header.Reference);
                values.put("BaseType", header.BaseType);
                values.put("BaseRef", header.BaseRef);
                values.put("VATIndicator", header.VATIndicator);
                values.put("DocDiscount", header.DocDiscount);
                values.put("TotalVAT", header.TotalVAT);
                values.put("TotalExcl", header.TotalExcl);
                values.put("TotalIncl", header.TotalIncl);
                values.put("TotalTaxable", header.TotalTaxable);
                values.put("TotalExempt", header.TotalExempt);
                values.put("TotalCostExcl", header.TotalCostExcl);
                values.put("TotalCostIncl", header.TotalCostIncl);
                values.put("Profit", header.Profit);
                values.put("AP", header.AP);
                values.put("WH", header.WH);
                values.put("PaymentDate", header.PaymentDate);
                values.put("Details", header.Details);
                values.put("Notes", header.Notes);
                values.put("DeliveryMethod", header.DeliveryMethod);
                values.put("DeliveryDate", header.DeliveryDate);
                values.put("Dispatch", header.Dispatch);
                values.put("DTODate", header.DTODate);
                values.put("DTOTime", header.DTOTime);
                values.put("DTOUser", header.DTOUser);
                values.put("DTOMacID", header.DTOMacID);
                values.put("CashUpdate", header.CashUpdate);
                values.put("CashUptime", header.CashUptime);
                values.put("UField1", header.UField1);
                values.put("UField2", header.UField2);
                values.put("UField3", header.UField3);
                values.put("UField4", header.UField4);
                values.put("UnAllocated", header.UnAllocated);
                values.put("ReturnInvoice", header.ReturnInvoice);
                values.put("RefInv", header.RefInv);
                values.put("OrderBy", header.OrderBy);
                values.put("PurchaseOrder", header.PurchaseOrder);
                values.put("Status", header.Status);
                values.put("SBO_TimeStamp", header.SBO_TimeStamp);
                values.put("DeliveryAddress1", header.DeliveryAddress1);
                values.put("DeliveryAddress2", header.DeliveryAddress2);
                values.put("DeliveryAddress3", header.DeliveryAddress3);
                values.put("DeliveryAddress4", header.DeliveryAddress4);
                values.put("EODDate", header.EODDate);
                values.put("Supervisor", header.Supervisor);
                values.put("SAPDocNo", header.SAPDocNo);
                values.put("ServerStatus", header.ServerStatus);
                values.put("ServerDate", header.ServerDate);
                values.put("ServerTime", header.ServerTime);
                values.put("Version", header.Version);
                values.put("ScanUser", header.ScanUser);
                values.put("ScanDate", header.ScanDate);
                values.put("ScanTime", header.ScanTime);
                values.put("SourceBranch", header.SourceBranch);
                values.put("InUse", header.InUse);
                values.put("CellPhone", header.CellPhone);
                values.put("DispatchBranch", header.DispatchBranch);
                values.put("OnlineAccount", header.OnlineAccount);
                values.put("LicenseNo", header.LicenseNo);
                values.put("LicenseExpDate", header.LicenseExpDate);
                values.put("CashierID", header.CashierID);
                values.put("ExportDoc", header.ExportDoc);
                values.put("CCYSale", header.CCYSale);
                values.put("RegNo", header.RegNo);
                values.put("InUsePick", header.InUsePick);
                values.put("DocOrigin", header.DocOrigin);
                values.put("DocOriginRef", header.DocOriginRef);
                values.put("DrCr", header.DrCr);
                values.put("PrintCount", header.PrintCount);
                values.put("TermDays", header.TermDays);
                values.put("Cash", header.Cash);
                values.put("Cheques", header.Cheques);
                values.put("CreditCards", header.CreditCards);
                values.put("Vouchers", header.Vouchers);
                values.put("Transfers", header.Transfers);
                values.put("TenderAmount1", header.TenderAmount1);
                values.put("TenderAmount2", header.TenderAmount2);
                values.put("TenderAmount3", header.TenderAmount3);
                values.put("TenderAmount4", header.TenderAmount4);
                values.put("Tendered", header.Tendered);
                values.put("TenderChange", header.TenderChange);
                values.put("RoundingDown", header.RoundingDown);
                values.put("RoundingUp", header.RoundingUp);
                values.put("Deposit", header.Deposit);
                values.put("Paid", header.Paid);
                values.put("Balance", header.Balance);
                values.put("DCurr", header.DCurr);
                values.put("D030", header.D030);
                values.put("D060", header.D060);
                values.put("D090", header.D090);
                values.put("D120", header.D120);
                values.put("D150", header.D150);
                values.put("D180", header.D180);
                values.put("DOver", header.DOver);
                values.put("TotalLineDisc", header.TotalLineDisc);
                values.put("TotalRebAmnt", header.TotalRebAmnt);
                values.put("Weight", header.Weight);
                values.put("Cases", header.Cases);
                values.put("Pallets", header.Pallets);
                values.put("Dimensions", header.Dimensions);
                values.put("TotalDiscount", header.TotalDiscount);
                values.put("FinalTotal", header.FinalTotal);
                values.put("ManProfit", header.ManProfit);
                values.put("ManDiscount", header.ManDiscount);
                values.put("ManVAT", header.ManVAT);
                values.put("ManTotal", header.ManTotal);
                values.put("DocDiscVAT", header.DocDiscVAT);
                values.put("DropSafe", header.DropSafe);
                values.put("Wallets", header.Wallets);
                values.put("Transport", header.Transport);
                values.put("SallyDiscExcl", header.SallyDiscExcl);
                values.put("SallyDiscIncl", header.SallyDiscIncl);
                values.put("SallyDiscVAT", header.SallyDiscVAT);
                values.put("LoyaltyPnts", header.LoyaltyPnts);
                values.put("DetailLines", header.DetailLines);
                values.put("CashUpnumber", header.CashUpnumber);
                values.put("ExportRef", header.ExportRef);
                values.put("ExportType", header.ExportType);
                String server_update_dto = GENESIS.DTO.format(new Date());
                // SERVER_UPDATE_DTO is written only when server_update is true. A header inserted
                // without it is never selected by deleteORDHeader_Days, because that query
                // requires the column to be non-null and non-empty.
                if (server_update) {
                    values.put("SERVER_UPDATE_DTO", server_update_dto);
                }
                // DTO always receives the same timestamp that SERVER_UPDATE_DTO gets when it is
                // set.
                values.put("DTO", server_update_dto);
                // insert returns -1 on failure, so only a positive row id counts as success. A
                // null header also returns false.
                if (database.insert("ORDHeader", null, values) > 0L) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "createORDHeader failed", ex);
            return false;
        }
        return false;
    }
}
