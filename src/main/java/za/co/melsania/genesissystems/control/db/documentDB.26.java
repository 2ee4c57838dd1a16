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
 * Reads and writes document headers in the local ORDHeader table. Each method opens the database
 * again if the handle is unusable.
 */
public class documentDB {

    private SQLiteDatabase database;

    /**
     * Writes a document header to ORDHeader, inserting it if no matching row exists.
     * isServerUpdate also stamps SERVER_UPDATE_DTO.
     */
    public boolean updateORDHeader(DOCHeader _header, boolean isServerUpdate) {

        boolean result = false;

        try {

            //JIC
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }//endif

            // A null header writes nothing and returns false.
            if (_header != null) {

                //check if not exist
                if (!checkORDHeader(_header)) {
                    result = createORDHeader(_header, isServerUpdate);
                } else {

                    ContentValues values = new ContentValues();

                    values.put("CO", _header.CO);
                    values.put("BRANCH", _header.BRANCH);
                    values.put("TXTP", _header.TXTP);
                    values.put("TillNo", _header.TillNo);
                    values.put("DocNo", _header.DocNo);
                    values.put("Account", _header.Account);
                    values.put("TranDate", _header.TranDate);
                    values.put("TranTime", _header.TranTime);
                    values.put("Name", _header.Name);
                    values.put("Address1", _header.Address1);
                    values.put("Address2", _header.Address2);
                    values.put("Address3", _header.Address3);
                    values.put("Address4", _header.Address4);
                    values.put("Contact", _header.Contact);
                    values.put("Telephone", _header.Telephone);
                    values.put("Fax", _header.Fax);
                    values.put("Email", _header.Email);
                    values.put("VATNumber", _header.VATNumber);
                    values.put("SalesRep", _header.SalesRep);
                    values.put("Reference", _header.Reference);
                    values.put("BaseType", _header.BaseType);
                    values.put("BaseRef", _header.BaseRef);
                    values.put("VATIndicator", _header.VATIndicator);
                    values.put("DocDiscount", _header.DocDiscount);
                    values.put("TotalVAT", _header.TotalVAT);
                    values.put("TotalExcl", _header.TotalExcl);
                    values.put("TotalIncl", _header.TotalIncl);
                    values.put("TotalTaxable", _header.TotalTaxable);
                    values.put("TotalExempt", _header.TotalExempt);
                    values.put("TotalCostExcl", _header.TotalCostExcl);
                    values.put("TotalCostIncl", _header.TotalCostIncl);
                    values.put("Profit", _header.Profit);
                    values.put("AP", _header.AP);
                    values.put("WH", _header.WH);
                    values.put("PaymentDate", _header.PaymentDate);
                    values.put("Details", _header.Details);
                    values.put("Notes", _header.Notes);
                    values.put("DeliveryMethod", _header.DeliveryMethod);
                    values.put("DeliveryDate", _header.DeliveryDate);
                    values.put("Dispatch", _header.Dispatch);
                    values.put("DTODate", _header.DTODate);
                    values.put("DTOTime", _header.DTOTime);
                    values.put("DTOUser", _header.DTOUser);
                    values.put("DTOMacID", _header.DTOMacID);
                    values.put("CashUpdate", _header.CashUpdate);
                    values.put("CashUptime", _header.CashUptime);
                    values.put("UField1", _header.UField1);
                    values.put("UField2", _header.UField2);
                    values.put("UField3", _header.UField3);
                    values.put("UField4", _header.UField4);
                    values.put("UnAllocated", _header.UnAllocated);
                    values.put("ReturnInvoice", _header.ReturnInvoice);
                    values.put("RefInv", _header.RefInv);
                    values.put("OrderBy", _header.OrderBy);
                    values.put("PurchaseOrder", _header.PurchaseOrder);
                    values.put("Status", _header.Status);
                    values.put("SBO_TimeStamp", _header.SBO_TimeStamp);
                    values.put("DeliveryAddress1", _header.DeliveryAddress1);
                    values.put("DeliveryAddress2", _header.DeliveryAddress2);
                    values.put("DeliveryAddress3", _header.DeliveryAddress3);
                    values.put("DeliveryAddress4", _header.DeliveryAddress4);
                    values.put("EODDate", _header.EODDate);
                    values.put("Supervisor", _header.Supervisor);
                    values.put("SAPDocNo", _header.SAPDocNo);
                    values.put("ServerStatus", _header.ServerStatus);
                    values.put("ServerDate", _header.ServerDate);
                    values.put("ServerTime", _header.ServerTime);
                    values.put("Version", _header.Version);
                    values.put("ScanUser", _header.ScanUser);
                    values.put("ScanDate", _header.ScanDate);
                    values.put("ScanTime", _header.ScanTime);
                    values.put("SourceBranch", _header.SourceBranch);
                    values.put("InUse", _header.InUse);
                    values.put("CellPhone", _header.CellPhone);
                    values.put("DispatchBranch", _header.DispatchBranch);
                    values.put("OnlineAccount", _header.OnlineAccount);
                    values.put("LicenseNo", _header.LicenseNo);
                    values.put("LicenseExpDate", _header.LicenseExpDate);
                    values.put("CashierID", _header.CashierID);
                    values.put("ExportDoc", _header.ExportDoc);
                    values.put("CCYSale", _header.CCYSale);
                    values.put("RegNo", _header.RegNo);
                    values.put("InUsePick", _header.InUsePick);
                    values.put("DocOrigin", _header.DocOrigin);
                    values.put("DocOriginRef", _header.DocOriginRef);
                    values.put("DrCr", _header.DrCr);
                    values.put("PrintCount", _header.PrintCount);
                    values.put("TermDays", _header.TermDays);
                    values.put("Cash", _header.Cash);
                    values.put("Cheques", _header.Cheques);
                    values.put("CreditCards", _header.CreditCards);
                    values.put("Vouchers", _header.Vouchers);
                    values.put("Transfers", _header.Transfers);
                    values.put("TenderAmount1", _header.TenderAmount1);
                    values.put("TenderAmount2", _header.TenderAmount2);
                    values.put("TenderAmount3", _header.TenderAmount3);
                    values.put("TenderAmount4", _header.TenderAmount4);
                    values.put("Tendered", _header.Tendered);
                    values.put("TenderChange", _header.TenderChange);
                    values.put("RoundingDown", _header.RoundingDown);
                    values.put("RoundingUp", _header.RoundingUp);
                    values.put("Deposit", _header.Deposit);
                    values.put("Paid", _header.Paid);
                    values.put("Balance", _header.Balance);
                    values.put("DCurr", _header.DCurr);
                    values.put("D030", _header.D030);
                    values.put("D060", _header.D060);
                    values.put("D090", _header.D090);
                    values.put("D120", _header.D120);
                    values.put("D150", _header.D150);
                    values.put("D180", _header.D180);
                    values.put("DOver", _header.DOver);
                    values.put("TotalLineDisc", _header.TotalLineDisc);
                    values.put("TotalRebAmnt", _header.TotalRebAmnt);
                    values.put("Weight", _header.Weight);
                    values.put("Cases", _header.Cases);
                    values.put("Pallets", _header.Pallets);
                    values.put("Dimensions", _header.Dimensions);
                    values.put("TotalDiscount", _header.TotalDiscount);
                    values.put("FinalTotal", _header.FinalTotal);
                    values.put("ManProfit", _header.ManProfit);
                    values.put("ManDiscount", _header.ManDiscount);
                    values.put("ManVAT", _header.ManVAT);
                    values.put("ManTotal", _header.ManTotal);
                    values.put("DocDiscVAT", _header.DocDiscVAT);
                    values.put("DropSafe", _header.DropSafe);
                    values.put("Wallets", _header.Wallets);
                    values.put("Transport", _header.Transport);
                    values.put("SallyDiscExcl", _header.SallyDiscExcl);
                    values.put("SallyDiscIncl", _header.SallyDiscIncl);
                    values.put("SallyDiscVAT", _header.SallyDiscVAT);
                    values.put("LoyaltyPnts", _header.LoyaltyPnts);
                    values.put("DetailLines", _header.DetailLines);
                    values.put("CashUpnumber", _header.CashUpnumber);
                    values.put("ExportRef", _header.ExportRef);
                    values.put("ExportType", _header.ExportType);

                    //UPDATE SERVER
                    String DStamp = GENESIS.DTO.format(new Date());
                    if (isServerUpdate) {
                        values.put("SERVER_UPDATE_DTO", DStamp);
                    }//endif
                    values.put("DTO", DStamp);

                    // Rows are matched on CO, TXTP and DocNo only. BRANCH is written into the row
                    // but is not part of the match. The result is true only if at least one row
                    // changed.
                    result = (this.database.update("ORDHeader", values, "CO=" + Utils.QuotedStr(_header.CO) + " AND TXTP=" + Utils.QuotedStr(_header.TXTP) + " AND DocNo=" + Utils.QuotedStr(_header.DocNo) + " ", null) > 0);

                }

            }//endif

        } catch (Exception E) {
            // Any failure is logged and reported as false. The caller gets no exception.
            E.fillInStackTrace();
            Log.e("documentDB", "updateORDHeader failed", E);
        }//endtry

        return result;

    }//updateORDHeader

    public List<DOCHeader> getORDHeaders() {

        List<DOCHeader> _headers = new ArrayList<>();

        try {

            //JIC
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                open();
            }//endif

            // Rows come back in RECID order. If reading fails partway, the rows already added are
            // still returned.
            try (Cursor _cursor = this.database.query("ORDHeader", null, null, null, null, null, " RECID ASC")) {
                _cursor.moveToFirst();

                while (!_cursor.isAfterLast()) {
                    DOCHeader _header = cursorToDOCHeader(_cursor);
                    _headers.add(_header);
                    _cursor.moveToNext();
                }//endwhile

            } catch (Exception le) {
                throw le;
            }//endtry

        } catch (Exception E) {
            E.fillInStackTrace();
            Log.e("documentDB", "getORDHeaders failed", E);
        }//endtry

        return _headers;

    }//getORDHeaders

    /**
     * Looks up one document by company, branch, type and number, retrying if the query throws.
     */
    public DOCHeader getORDHeader_DOCNO(String CO, String BRANCH, String TXTP, String DocNo) {

        DOCHeader _header = null;

        int _iTries = 0;
        boolean _bRun = true;

        do {

            _iTries += 1;

            try {

                //JIC
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                    open();
                }//endif

                // String.valueOf turns a null argument into the text "null", so a null key is
                // matched against that literal rather than dropped from the filter.
                try (Cursor _cursor = this.database.query("ORDHeader", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TXTP), String.valueOf(DocNo)}, null, null, " RECID ASC")) {
                    _cursor.moveToFirst();

                    // Every matching row overwrites _header, so when several rows match, the one
                    // with the highest RECID is returned. No match leaves it null.
                    while (!_cursor.isAfterLast()) {
                        _header = cursorToDOCHeader((_cursor));
                        _cursor.moveToNext();
                    }//endwhile

                } catch (Exception le) {
                    throw le;
                }//endtry

                _bRun = false;

            } catch (Exception E) {
                try {
                    // A failure on attempts one to five logs and loops straight back with no
                    // delay. The sixth failure ends the loop, so there are at most six attempts.
                    // If the exception has a null message, requireNonNull throws, and the catch
                    // below returns whatever header is held.
                    if (_iTries > 5) {
                        Log.e("SQL LITE ER", "[getORDHeader_DOCNO]::" + Objects.requireNonNull(E.getMessage()));
                        _bRun = false;
                    } else {
                        Log.i("SQL LITE", "[getORDHeader_DOCNO]::TRY:" + _iTries);
                    }//endif

                    E.fillInStackTrace();
                } catch (Exception le) {
                    le.fillInStackTrace();
                    Log.e("documentDB", "getORDHeader_DOCNO failed", le);
                    return _header;
                }//endtry
            }//endtry

        } while (_bRun);

        return _header;

    }//getORDHeader_DOCNO

    /**
     * Looks up a document in any of the given types. DocNo_in may be a typed number or a scanned
     * barcode.
     */
    public DOCHeader getORDHeader_DOCNO(String CO, String BRANCH, String[] TXTPS_in, String DocNo_in) {

        DOCHeader _header = null;

        try {

            StringBuilder _sbTXTPS = new StringBuilder();

            String _sDocFilter = "";

            // Parameters 76 and 77 of the till settings give the start position and length that
            // StripDocNo uses to cut a document number out of a scanned barcode.
            int _BarcodeDocStartPos = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
            int _BarcodeDocLength = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));

            //SEARCH BARCODE
            if (DocNo_in != null) {
                _sDocFilter = "";
                try {
                    // Only a non-empty, all-numeric input is treated as a barcode. If StripDocNo
                    // fails, the filter stays empty and the search falls back to the exact DocNo.
                    if (!DocNo_in.isEmpty() && Utils.isNumber(DocNo_in)) {
                        _sDocFilter = Utils.StripDocNo(DocNo_in, _BarcodeDocStartPos, _BarcodeDocLength);
                        Log.i("BARCODE", DocNo_in + " | " + _sDocFilter);
                    }//endif
                } catch (Exception le) {
                    le.fillInStackTrace();
                    Log.e("documentDB", "getORDHeader_DOCNO failed", le);
                }//endtry
            }//endif

            String _DocNo = DocNo_in;

            //Build Document Type Filter
            for (String sTXTP : TXTPS_in) {
                // StringBuilder.isEmpty is only available from API 35. Older devices test the
                // built string instead, and both branches put a comma before every value except
                // the first.
                if (Build.VERSION.SDK_INT >= 35) {
                    if (!_sbTXTPS.isEmpty()) {
                        _sbTXTPS.append(",");
                    }//endif
                } else {
                    if (!_sbTXTPS.toString().isEmpty()) {
                        _sbTXTPS.append(",");
                    }//endif
                }

                _sbTXTPS.append(Utils.QuotedStr(sTXTP));

            }//endfor

            // This fragment starts with "AND", and the query adds a space before it, so it can
            // follow either the BRANCH test or the TXTP IN clause.
            String _sDocNo = "AND  DocNo=" + Utils.QuotedStr(_DocNo) + " ";

            // When a stripped number exists, a row matches on either the stripped form or the raw
            // input. Otherwise only the raw input is compared.
            if (!_sDocFilter.isEmpty()) {
                _sDocNo = " AND ( DocNo=" + Utils.QuotedStr(_sDocFilter) + " OR DocNo=" + Utils.QuotedStr(_DocNo) + ")  ";
            }//endif

            int _iTries = 0;
            boolean _bRun = true;

            do {

                _iTries += 1;

                try {

                    //JIC
                    if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread()) {
                        open();
                    }//endif

                    // CO and BRANCH are bound as arguments, while TXTP and DocNo are spliced in
                    // through QuotedStr. With an empty type list the TXTP clause is left out, so
                    // every document type matches.
                    try (Cursor _cursor = this.database.query("ORDHeader", null, "CO=? AND BRANCH=? " + ((!_sbTXTPS.toString().isEmpty()) ? " AND TXTP IN (" + _sbTXTPS + ")" : "") + " " + _sDocNo, new String[]{String.valueOf(CO), String.valueOf(BRANCH)}, null, null, " RECID ASC")) {
                        _cursor.moveToFirst();

                        while (!_cursor.isAfterLast()) {
                            _header = cursorToDOCHeader((_cursor));
                            _cursor.moveToNext();
                        }//endwhile

                    } catch (Exception le) {
                        throw le;
                    }//endtry

                    _bRun = false;

                } catch (Exception E) {
                    // Same six-attempt rule as the four-key overload: attempts one to five retry
                    // at once, and the sixth failure stops with _header still null or holding the
                    // last row read.
                    if (_iTries > 5) {
                        Log.e("SQL LITE ER", "[getORDHeader_DOCNO]::" + Objects.requireNonNull(E.getMessage()));
                        _bRun = false;
                    } else {
                        Log.i("SQL LITE", "[getORDHeader_DOCNO]::TRY:" + _iTries);
                    }//endif

                    E.fillInStackTrace();
                }//endtry

            } while (_bRun);


        } catch (Exception E) {
            Log.e("SQL LITE ER", "[getORDHeader_DOCNO]::" + Objects.requireNonNull(E.getMessage()));
            E.fillInStackTrace();
        }//endtry

        return _header;

    }//getORDHeader_DOCNO

}//documentDB
