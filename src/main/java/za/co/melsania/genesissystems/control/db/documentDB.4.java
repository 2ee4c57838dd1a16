package za.co.melsania.genesissystems.control.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;

/**
 * Reads rows of the DOCHeader table into DOCHeader objects. Every public lookup opens the handle
 * itself before querying, so callers need not open it first.
 */
public class documentDB {
    /**
     * Null until open() runs. It is checked before every query and reopened when missing, closed
     * or locked by the calling thread.
     */
    private SQLiteDatabase database;

    /**
     * Maps the current cursor row onto a new DOCHeader by column name. If any read throws, the
     * error is logged and the object is still returned, with the fields read before the failure
     * filled in and the rest left at their defaults.
     */
    private DOCHeader cursorToDOCHeader(Cursor cur){
        DOCHeader DOCHeader = new DOCHeader();

        try {

            // Column names must match the DOCHeader table exactly, because each Utils getter looks
            // up the column by this name.
            DOCHeader.recID = Utils.getCursorINT(cur, "RECID");
            DOCHeader.CO = Utils.getCursorString(cur, "CO");
            DOCHeader.BRANCH = Utils.getCursorString(cur, "BRANCH");
            DOCHeader.TXTP = Utils.getCursorString(cur, "TXTP");
            DOCHeader.TillNo = Utils.getCursorString(cur, "TillNo");
            DOCHeader.DocNo = Utils.getCursorString(cur, "DocNo");
            DOCHeader.Account = Utils.getCursorString(cur, "Account");
            DOCHeader.TranDate = Utils.getCursorString(cur, "TranDate");
            DOCHeader.TranTime = Utils.getCursorString(cur, "TranTime");
            DOCHeader.Name = Utils.getCursorString(cur, "Name");
            DOCHeader.Address1 = Utils.getCursorString(cur, "Address1");
            DOCHeader.Address2 = Utils.getCursorString(cur, "Address2");
            DOCHeader.Address3 = Utils.getCursorString(cur, "Address3");
            DOCHeader.Address4 = Utils.getCursorString(cur, "Address4");
            DOCHeader.Contact = Utils.getCursorString(cur, "Contact");
            DOCHeader.Telephone = Utils.getCursorString(cur, "Telephone");
            DOCHeader.Fax = Utils.getCursorString(cur, "Fax");
            DOCHeader.VATNumber = Utils.getCursorString(cur, "VATNumber");
            DOCHeader.SalesRep = Utils.getCursorString(cur, "SalesRep");
            DOCHeader.Reference = Utils.getCursorString(cur, "Reference");
            DOCHeader.BaseType = Utils.getCursorString(cur, "BaseType");
            DOCHeader.BaseRef = Utils.getCursorString(cur, "BaseRef");
            DOCHeader.VATIndicator = Utils.getCursorString(cur, "VATIndicator");
            DOCHeader.DocDiscount = Utils.getCursorDouble(cur, "DocDiscount");
            DOCHeader.TotalVAT = Utils.getCursorDouble(cur, "TotalVAT");
            DOCHeader.TotalExcl = Utils.getCursorDouble(cur, "TotalExcl");
            DOCHeader.TotalIncl = Utils.getCursorDouble(cur, "TotalIncl");
            DOCHeader.TotalTaxable = Utils.getCursorDouble(cur, "TotalTaxable");
            DOCHeader.TotalExempt = Utils.getCursorDouble(cur, "TotalExempt");
            DOCHeader.TotalCostExcl = Utils.getCursorDouble(cur, "TotalCostExcl");
            DOCHeader.TotalCostIncl = Utils.getCursorDouble(cur, "TotalCostIncl");
            DOCHeader.Profit = Utils.getCursorDouble(cur, "Profit");
            DOCHeader.AP = Utils.getCursorINT(cur, "AP");
            DOCHeader.WH = Utils.getCursorString(cur, "WH");
            DOCHeader.PaymentDate = Utils.getCursorString(cur, "PaymentDate");
            DOCHeader.Details = Utils.getCursorString(cur, "Details");
            DOCHeader.Notes = Utils.getCursorString(cur, "Notes");
            DOCHeader.DeliveryMethod = Utils.getCursorString(cur, "DeliveryMethod");
            DOCHeader.DeliveryDate = Utils.getCursorString(cur, "DeliveryDate");
            DOCHeader.Dispatch = Utils.getCursorString(cur, "Dispatch");
            DOCHeader.DTODate = Utils.getCursorString(cur, "DTODate");
            DOCHeader.DTOTime = Utils.getCursorString(cur, "DTOTime");
            DOCHeader.DTOUser = Utils.getCursorString(cur, "DTOUser");
            DOCHeader.DTOMacID = Utils.getCursorString(cur, "DTOMacID");
            DOCHeader.CashUpdate = Utils.getCursorString(cur, "CashUpdate");
            DOCHeader.CashUptime = Utils.getCursorString(cur, "CashUptime");
            DOCHeader.UField1 = Utils.getCursorString(cur, "UField1");
            DOCHeader.UField2 = Utils.getCursorString(cur, "UField2");
            DOCHeader.UField3 = Utils.getCursorString(cur, "UField3");
            DOCHeader.UField4 = Utils.getCursorString(cur, "UField4");
            DOCHeader.UnAllocated = Utils.getCursorString(cur, "UnAllocated");
            DOCHeader.ReturnInvoice = Utils.getCursorString(cur, "ReturnInvoice");
            DOCHeader.RefInv = Utils.getCursorString(cur, "RefInv");
            DOCHeader.OrderBy = Utils.getCursorString(cur, "OrderBy");
            DOCHeader.PurchaseOrder = Utils.getCursorString(cur, "PurchaseOrder");
            DOCHeader.Status = Utils.getCursorString(cur, "Status");
            DOCHeader.SBO_TimeStamp = Utils.getCursorString(cur, "SBO_TimeStamp");
            DOCHeader.DeliveryAddress1 = Utils.getCursorString(cur, "DeliveryAddress1");
            DOCHeader.DeliveryAddress2 = Utils.getCursorString(cur, "DeliveryAddress2");
            DOCHeader.DeliveryAddress3 = Utils.getCursorString(cur, "DeliveryAddress3");
            DOCHeader.DeliveryAddress4 = Utils.getCursorString(cur, "DeliveryAddress4");
            DOCHeader.EODDate = Utils.getCursorString(cur, "EODDate");
            DOCHeader.Supervisor = Utils.getCursorString(cur, "Supervisor");
            DOCHeader.SAPDocNo = Utils.getCursorString(cur, "SAPDocNo");
            DOCHeader.ServerStatus = Utils.getCursorString(cur, "ServerStatus");
            DOCHeader.ServerDate = Utils.getCursorString(cur, "ServerDate");
            DOCHeader.ServerTime = Utils.getCursorString(cur, "ServerTime");
            DOCHeader.Version = Utils.getCursorString(cur, "Version");
            DOCHeader.ScanUser = Utils.getCursorString(cur, "ScanUser");
            DOCHeader.ScanDate = Utils.getCursorString(cur, "ScanDate");
            DOCHeader.ScanTime = Utils.getCursorString(cur, "ScanTime");
            DOCHeader.SourceBranch = Utils.getCursorString(cur, "SourceBranch");
            DOCHeader.InUse = Utils.getCursorString(cur, "InUse");
            DOCHeader.CellPhone = Utils.getCursorString(cur, "CellPhone");
            DOCHeader.DispatchBranch = Utils.getCursorString(cur, "DispatchBranch");
            DOCHeader.OnlineAccount = Utils.getCursorString(cur, "OnlineAccount");
            DOCHeader.LicenseNo = Utils.getCursorString(cur, "LicenseNo");
            DOCHeader.LicenseExpDate = Utils.getCursorString(cur, "LicenseExpDate");
            DOCHeader.CashierID = Utils.getCursorString(cur, "CashierID");
            DOCHeader.ExportDoc = Utils.getCursorString(cur, "ExportDoc");
            DOCHeader.CCYSale = Utils.getCursorString(cur, "CCYSale");
            DOCHeader.RegNo = Utils.getCursorString(cur, "RegNo");
            DOCHeader.InUsePick = Utils.getCursorString(cur, "InUsePick");
            DOCHeader.DocOrigin = Utils.getCursorString(cur, "DocOrigin");
            DOCHeader.DocOriginRef = Utils.getCursorString(cur, "DocOriginRef");
            DOCHeader.DrCr = Utils.getCursorString(cur, "DrCr");
            DOCHeader.PrintCount = Utils.getCursorINT(cur, "PrintCount");
            DOCHeader.TermDays = Utils.getCursorINT(cur, "TermDays");
            DOCHeader.Cash = Utils.getCursorDouble(cur, "Cash");
            DOCHeader.Cheques = Utils.getCursorDouble(cur, "Cheques");
            DOCHeader.CreditCards = Utils.getCursorDouble(cur, "CreditCards");
            DOCHeader.Vouchers = Utils.getCursorDouble(cur, "Vouchers");
            DOCHeader.Transfers = Utils.getCursorDouble(cur, "Transfers");
            DOCHeader.TenderAmount1 = Utils.getCursorDouble(cur, "TenderAmount1");
            DOCHeader.TenderAmount2 = Utils.getCursorDouble(cur, "TenderAmount2");
            DOCHeader.TenderAmount3 = Utils.getCursorDouble(cur, "TenderAmount3");
            DOCHeader.TenderAmount4 = Utils.getCursorDouble(cur, "TenderAmount4");
            DOCHeader.Tendered = Utils.getCursorDouble(cur, "Tendered");
            DOCHeader.TenderChange = Utils.getCursorDouble(cur, "TenderChange");
            DOCHeader.RoundingDown = Utils.getCursorDouble(cur, "RoundingDown");
            DOCHeader.RoundingUp = Utils.getCursorDouble(cur, "RoundingUp");
            DOCHeader.Deposit = Utils.getCursorDouble(cur, "Deposit");
            DOCHeader.Paid = Utils.getCursorDouble(cur, "Paid");
            DOCHeader.Balance = Utils.getCursorDouble(cur, "Balance");
            DOCHeader.DCurr = Utils.getCursorDouble(cur, "DCurr");
            DOCHeader.D030 = Utils.getCursorDouble(cur, "D030");
            DOCHeader.D060 = Utils.getCursorDouble(cur, "D060");
            DOCHeader.D090 = Utils.getCursorDouble(cur, "D090");
            DOCHeader.D120 = Utils.getCursorDouble(cur, "D120");
            DOCHeader.D150 = Utils.getCursorDouble(cur, "D150");
            DOCHeader.D180 = Utils.getCursorDouble(cur, "D180");
            DOCHeader.DOver = Utils.getCursorDouble(cur, "DOver");
            DOCHeader.TotalLineDisc = Utils.getCursorDouble(cur, "TotalLineDisc");
            DOCHeader.TotalRebAmnt = Utils.getCursorDouble(cur, "TotalRebAmnt");
            DOCHeader.Weight = Utils.getCursorDouble(cur, "Weight");
            DOCHeader.Cases = Utils.getCursorDouble(cur, "Cases");
            DOCHeader.Pallets = Utils.getCursorDouble(cur, "Pallets");
            DOCHeader.Dimensions = Utils.getCursorDouble(cur, "Dimensions");
            DOCHeader.TotalDiscount = Utils.getCursorDouble(cur, "TotalDiscount");
            DOCHeader.FinalTotal = Utils.getCursorDouble(cur, "FinalTotal");
            DOCHeader.ManProfit = Utils.getCursorDouble(cur, "ManProfit");
            DOCHeader.ManDiscount = Utils.getCursorDouble(cur, "ManDiscount");
            DOCHeader.ManVAT = Utils.getCursorDouble(cur, "ManVAT");
            DOCHeader.ManTotal = Utils.getCursorDouble(cur, "ManTotal");
            DOCHeader.DocDiscVAT = Utils.getCursorDouble(cur, "DocDiscVAT");
            DOCHeader.DropSafe = Utils.getCursorDouble(cur, "DropSafe");
            DOCHeader.Wallets = Utils.getCursorDouble(cur, "Wallets");
            DOCHeader.Transport = Utils.getCursorDouble(cur, "Transport");
            DOCHeader.SallyDiscExcl = Utils.getCursorDouble(cur, "SallyDiscExcl");
            DOCHeader.SallyDiscIncl = Utils.getCursorDouble(cur, "SallyDiscIncl");
            DOCHeader.SallyDiscVAT = Utils.getCursorDouble(cur, "SallyDiscVAT");
            DOCHeader.LoyaltyPnts = Utils.getCursorINT(cur, "LoyaltyPnts");
            DOCHeader.DetailLines = Utils.getCursorINT(cur, "DetailLines");
            // CashUpnumber is read as a long to match the long cashUpNumber filter in
            // getDOCHeader_LastDoc.
            DOCHeader.CashUpnumber = Utils.getCursorLONG(cur, "CashUpnumber");
            DOCHeader.ExportRef = Utils.getCursorString(cur, "ExportRef");
            DOCHeader.ExportType = Utils.getCursorString(cur, "ExportType");
            DOCHeader.Email = Utils.getCursorString(cur, "Email");
        } catch (Exception er) {
            er.fillInStackTrace();
            Log.e("documentDB", "cursorToDOCHeader failed",er);
        }
        return DOCHeader;
    }
    /**
     * Returns every header in ascending RECID order. On any failure it returns the rows collected
     * so far, which may be an empty list, and never returns null.
     */
    public List<DOCHeader> getDOCHeaders() {
        List<DOCHeader> DOCHeaderlist = new ArrayList<>();
        try {
            // Reopens when there is no handle, the handle is closed, or this thread already holds
            // the database lock.
            if (database==null || !database.isOpen() ||  database.isDbLockedByCurrentThread()) {
                open();
            }

            try (Cursor docHeaders = database.rawQuery("SELECT * FROM DOCHeader ORDER BY RECID ASC",null)) {
                docHeaders.moveToFirst();
                while (!docHeaders.isAfterLast()) {
                    DOCHeader dhr = cursorToDOCHeader(docHeaders);
                    DOCHeaderlist.add(dhr);
                    docHeaders.moveToNext();
                }
            }
        } catch (Exception er) {
            er.fillInStackTrace();
            Log.e("documentDB","getDOCHeaders failed",er);
        }
        return DOCHeaderlist;
    }

    /**
     * Returns the header with the highest RECID for this company, branch, till and cash-up.
     * Returns null when nothing matches or the query fails.
     */
    public DOCHeader getDOCHeader_LastDoc(String CO, String BRANCH, String TillNo, long cashUpNumber) {
        DOCHeader DOCHeader = null;

        try {
            if (database==null || !database.isOpen() ||  database.isDbLockedByCurrentThread()) {
                open();
            }


            try (Cursor cur = database.rawQuery(
                    "SELECT * FROM DOCHeader WHERE CO=? AND BRANCH=? AND TillNo=? AND CashUpnumber=? ORDER BY RECID ASC",
                    new String[]{CO, BRANCH, TillNo, String.valueOf(cashUpNumber)})) {

                cur.moveToFirst();

                // Each row overwrites the previous one, so with ascending RECID order the last row
                // read is the newest document.
                while (!cur.isAfterLast()) {
                    DOCHeader = cursorToDOCHeader(cur);
                    cur.moveToNext();
                }
            }
        } catch (Exception er) {
            Log.e("SQL LITE ER", "[getDOCHeader_LastDoc]::" + Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }

        return DOCHeader;
    }
    /**
     * Same as the overload above but without the cash-up filter, so it returns the newest header
     * for the till across all cash-ups.
     */
    public DOCHeader getDOCHeader_LastDoc(String CO, String BRANCH, String TillNo) {
        DOCHeader DOCHeader = null;

        try {
            if (database==null || !database.isOpen() ||  database.isDbLockedByCurrentThread()) {
                open();
            }


            try (Cursor cur = database.rawQuery(
                    "SELECT * FROM DOCHeader WHERE CO=? AND BRANCH=? AND TillNo=? ORDER BY RECID ASC",
                    new String[]{CO, BRANCH, TillNo})) {

                cur.moveToFirst();

                while (!cur.isAfterLast()) {
                    DOCHeader = cursorToDOCHeader(cur);
                    cur.moveToNext();
                }
            }
        } catch (Exception er) {
            Log.e("SQL LITE ER", "[getDOCHeader_LastDoc]::" + Objects.requireNonNull(er.getMessage()));
            er.fillInStackTrace();
        }

        return DOCHeader;
    }
    /**
     * Looks up one document by type and number and keeps the last matching row by RECID. Returns
     * null if nothing matches or all attempts fail.
     */
    public DOCHeader getDOCHeader_DOCNO(String CO, String BRANCH, String TXTP, String DOCNO){
        DOCHeader DOCHeader = null;
        boolean error=false;
        int tries=0;
        // retry the query while it fails, giving up after the sixth attempt
        do {
            // The counter rises before the attempt. Failures on attempts 1 to 5 retry, and a
            // failure on attempt 6 ends the loop.
            tries++;
        try {
            if (database==null || !database.isOpen() ||  database.isDbLockedByCurrentThread()) {
                open();
            }


            try (Cursor cur = database.query("DOCHeader", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ",
                    new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DOCNO)},
                    null, null, " RECID ASC")) {

                cur.moveToFirst();

                while (!cur.isAfterLast()) {
                    DOCHeader = cursorToDOCHeader(cur);
                    cur.moveToNext();
                }
            }

            // This reset is what ends the loop after a successful attempt.
            error=false;
        } catch (Exception er) {
            // If logging itself throws, this inner catch clears the flag so a logging failure
            // cannot cause endless retries.
            try {
                if (tries > 5) {
                    Log.e("SQL LITE ER", "[getDOCHeader_DOCNO]::" + Objects.requireNonNull(er.getMessage()));
                    error=false;
                } else {
                    Log.i("SQL LITE", "[getDOCHeader_DOCNO]::TRY:"+tries);
                    error=true;
                }
                er.fillInStackTrace();
            }catch (Exception err1){
                Log.e("SQL LITE ER", "[getDOCHeader_DOCNO]::" + Objects.requireNonNull(err1.getMessage()));
                err1.fillInStackTrace();
                error=false;
            }

        }
        }while (error);
        return DOCHeader;
    }
    /**
     * Looks up a document number across several types. Unlike the single-type overload, it keeps
     * the first matching row by RECID. Returns null on no match or failure.
     */
    public DOCHeader getDOCHeader_DOCNO(String CO, String BRANCH, String[] TXTP, String DOCNO){
        DOCHeader DOCHeader = null;
        boolean error=false;
        int tries=0;
        String addLnkPrefix="";

        try {
            // These two till parameters are passed to StripDocNo to work out the form of the
            // number without its prefix.
            String aPrefix = Utils.Number_Map_String(GENESIS.USER_TIL_Param,76);
            String aPrefixCount = Utils.Number_Map_String(GENESIS.USER_TIL_Param,77);

            int aPrefix_INT = Utils.String2Int(aPrefix);
            int aPrefixCount_INT = Utils.String2Int(aPrefixCount);

            // a numeric document number may carry a prefix; also match it with the prefix stripped
            try {
                // Only non-empty numeric numbers are stripped. Anything else leaves addLnkPrefix
                // empty, and then only the exact DocNo is matched.
                if (DOCNO!=null && !DOCNO.isEmpty() && Utils.isNumber(DOCNO)) {

                    addLnkPrefix = Utils.StripDocNo(DOCNO, aPrefix_INT, aPrefixCount_INT);
                    Log.i("BARCODE", DOCNO + " | " + addLnkPrefix);
                }
            } catch (Exception er) {
                er.fillInStackTrace();
                Log.e("documentDB", "getDOCHeader_DOCNO failed", er);
            }

            StringBuilder txtp = new StringBuilder();
            for (String s : TXTP) {

                // Both branches test for an empty builder. The else branch calls
                // CharSequence.isEmpty, which is only available from the VANILLA_ICE_CREAM
                // platform level onward.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!txtp.toString().isEmpty()) txtp.append(",");
                } else {
                    if (!txtp.isEmpty()) txtp.append(",");
                }
                // Type values are quoted into the SQL text rather than bound. With two types, for
                // example, the filter becomes "TXTP IN (a,b)", each value passed through
                // QuotedStr.
                txtp.append(Utils.QuotedStr(s));
            }

            // The clause starts with AND because it is appended after the company and branch
            // conditions. The document number is inlined, not bound.
            String linkedDocnoClause = "AND  DocNo=" + Utils.QuotedStr(DOCNO) + " ";
            if (!addLnkPrefix.isEmpty()) {
                // Matches either the stripped or the original number. When both exist, ascending
                // RECID order picks the older row.
                linkedDocnoClause = " AND ( DocNo=" + Utils.QuotedStr(addLnkPrefix) + " OR DocNo=" + Utils.QuotedStr(DOCNO) + ")  ";
            }
            // The prefix and type text are built once, before this loop. Only the query is
            // retried, up to six attempts as in the single-type overload.
            do {
                tries++;


                try {
                    if (database==null || !database.isOpen() ||  database.isDbLockedByCurrentThread()) {
                        open();
                    }

                    try (Cursor cur = database.query("DOCHeader", null, "CO=? AND BRANCH=? " +
                                    (!txtp.toString().isEmpty() ? " AND TXTP IN (" + txtp + ")" : "") + " " +
                                    linkedDocnoClause,
                            new String[]{String.valueOf(CO), String.valueOf(BRANCH)}, null, null, " RECID ASC")) {
                        cur.moveToFirst();
                        // This reads a single row, so the first match in RECID order wins.
                        if (!cur.isAfterLast()) {
                            DOCHeader = cursorToDOCHeader(cur);
                            cur.moveToNext();
                        }
                    }
                    error = false;
                } catch (Exception er) {
                    if (tries > 5) {
                        Log.e("SQL LITE ER", "[getDOCHeader_DOCNO]::" + Objects.requireNonNull(er.getMessage()));
                        error = false;

                    } else {
                        Log.i("SQL LITE", "[getDOCHeader_DOCNO]::TRY:" + tries);
                        error = true;
                    }
                    er.fillInStackTrace();

                }
            } while (error);
        }catch (Exception ex){
         Log.e("SQL LITE ER", "[getDOCHeader_DOCNO]::" + Objects.requireNonNull(ex.getMessage()));
            ex.fillInStackTrace();
        }
        return DOCHeader;
    }

}
