package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDMasterSum;

/**
 * Reads and writes the CRDMaster table through one SQLiteDatabase field. Each public method opens
 * the connection itself if needed, and errors are logged rather than thrown, so callers get false,
 * null or an empty list instead.
 */
public class accountDB {

    private SQLiteDatabase database;

    /**
     * Inserts the record through createCRDMaster when checkCRDMaster reports no match, otherwise
     * overwrites the existing row. Returns false for a null record, when no row was updated, or
     * when any exception is caught and logged.
     */
    public boolean updateCRDMaster(CRDMaster crdMaster) {
        try {
            // The connection is reopened when it is missing, closed, or held by this thread's
            // lock; the same guard opens every public method here.
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread()))
                open();

            boolean retVal = false;
            // A null record skips both the existence check and the write, leaving retVal false.
            if (crdMaster != null) {
                boolean checkExists = checkCRDMaster(crdMaster);
                if (!checkExists) {
                    return createCRDMaster(crdMaster);
                } else {
                    // RECID and DEFAULT_BALANCE are never written: RECID identifies the existing
                    // row, and DEFAULT_BALANCE only exists as a computed column in the period
                    // query.
                    ContentValues values = new ContentValues();


                    values.put("CO", crdMaster.CO);
                    values.put("BRANCH", crdMaster.Branch);
                    values.put("Account", crdMaster.Account);
                    values.put("Telephone", crdMaster.Telephone);
                    values.put("Name", crdMaster.Name);
                    values.put("BusAddress1", crdMaster.BusAddress1);
                    values.put("BusAddress2", crdMaster.BusAddress2);
                    values.put("BusAddress3", crdMaster.BusAddress3);
                    values.put("BusAddress4", crdMaster.BusAddress4);
                    values.put("BusPostCode", crdMaster.BusPostCode);
                    values.put("CellPhone", crdMaster.CellPhone);
                    values.put("Email", crdMaster.Email);
                    values.put("Contact", crdMaster.Contact);
                    values.put("AccountType", crdMaster.AccountType);
                    values.put("VATIndicator", crdMaster.VATIndicator);
                    values.put("Status", crdMaster.Status);

                    values.put("CreateDate", crdMaster.CreateDate);
                    values.put("CreateTime", crdMaster.CreateTime);
                    values.put("CreateUser", crdMaster.CreateUser);
                    values.put("CreateMacID", crdMaster.CreateMacID);
                    values.put("DTODate", crdMaster.DTODate);
                    values.put("DTOTime", crdMaster.DTOTime);
                    values.put("DTOUser", crdMaster.DTOUser);
                    values.put("DTOMacID", crdMaster.DTOMacID);
                    values.put("VATNumber", crdMaster.VATNumber);
                    values.put("CORegNo", crdMaster.CORegNo);


                    values.put("Currency", crdMaster.Currency);
                    values.put("Balance", crdMaster.Balance);
                    values.put("Fax", crdMaster.Fax);


                    values.put("BANKNAME", crdMaster.BANKNAME);
                    values.put("BANKBRANCHNAME", crdMaster.BANKBRANCHNAME);
                    values.put("BANKBRANCHCODE", crdMaster.BANKBRANCHCODE);
                    values.put("BANKACCNO", crdMaster.BANKACCNO);
                    values.put("BANKACCNAME", crdMaster.BANKACCNAME);


                    values.put("GRVDocType", crdMaster.GRVDocType);
                    values.put("GRVCredPost", crdMaster.GRVCredPost);
                    values.put("GRVVATInd", crdMaster.GRVVATInd);
                    values.put("GRVVATCalc", crdMaster.GRVVATCalc);
                    values.put("GRVAutoGLog", crdMaster.GRVAutoGLog);
                    values.put("GRVProcess", crdMaster.GRVProcess);
                    values.put("Notepad", crdMaster.Notepad);
                    values.put("GENESIS_API_SHOPCODE", crdMaster.GENESIS_API_SHOPCODE);
                    values.put("GENESIS_API_CLIENT", crdMaster.GENESIS_API_CLIENT);
                    values.put("GENESIS_API_CO", crdMaster.GENESIS_API_CO);
                    values.put("GENESIS_API_BRANCH", crdMaster.GENESIS_API_BRANCH);
                    values.put("SUPPACC", crdMaster.SUPPACC);
                    values.put("CATEGORY", crdMaster.CATEGORY);
                    values.put("TRADE", crdMaster.TRADE);
                    values.put("PAYMTHD", crdMaster.PAYMTHD);
                    values.put("COMMSMTHD", crdMaster.COMMSMTHD);
                    values.put("TERMCODE", crdMaster.TERMCODE);
                    values.put("TERMFROMVALUE", crdMaster.TERMFROMVALUE);
                    values.put("TERMFROMTYPE", crdMaster.TERMFROMTYPE);
                    values.put("TERMFROM", crdMaster.TERMFROM);
                    values.put("CRLIMIT", crdMaster.CRLIMIT);
                    values.put("MONTHEND", crdMaster.MONTHEND);
                    values.put("TERMDISCOUNT", crdMaster.TERMDISCOUNT);
                    values.put("BUYER", crdMaster.BUYER);
                    values.put("ALLOWRETURNS", crdMaster.ALLOWRETURNS);
                    values.put("CROSSORDER", crdMaster.CROSSORDER);
                    values.put("ORDERCALENDER", crdMaster.ORDERCALENDER);
                    values.put("DELIVERYCALENDER", crdMaster.DELIVERYCALENDER);
                    values.put("PURCARDRULE", crdMaster.PURCARDRULE);
                    values.put("AvgStkBulk", crdMaster.AvgStkBulk);
                    values.put("AvgStkReplenish", crdMaster.AvgStkReplenish);
                    values.put("Buffer", crdMaster.Buffer);
                    values.put("LeadTime", crdMaster.LeadTime);
                    values.put("MinimumFactor", crdMaster.MinimumFactor);
                    values.put("MaximumFactor", crdMaster.MaximumFactor);
                    values.put("SalesMonths", crdMaster.SalesMonths);
                    values.put("BulkFormula", crdMaster.BulkFormula);
                    values.put("ReplenishFormula", crdMaster.ReplenishFormula);
                    values.put("PeriodDays", crdMaster.PeriodDays);
                    values.put("Periods", crdMaster.Periods);
                    values.put("PeriodOrder", crdMaster.PeriodOrder);
                    values.put("PeriodAvgCalcInd", crdMaster.PeriodAvgCalcInd);
                    values.put("AllowBackOrders", crdMaster.AllowBackOrders);
                    values.put("OrdersEMail", crdMaster.OrdersEMail);
                    values.put("Transporter", crdMaster.Transporter);
                    values.put("BEEExpDate", crdMaster.BEEExpDate);
                    values.put("BEEScore", crdMaster.BEEScore);
                    values.put("BEE", crdMaster.BEE);

                    values.put("HoldingAccount", crdMaster.HoldingAccount);
                    values.put("XPCVendorCode", crdMaster.XPCVendorCode);
                    values.put("BuyGroupAccNo", crdMaster.BuyGroupAccNo);
                    values.put("OrderMandatory", crdMaster.OrderMandatory);
                    values.put("BCPriceIncr", crdMaster.BCPriceIncr);
                    values.put("BCAdjFactor", crdMaster.BCAdjFactor);
                    values.put("BCAdjFrom", crdMaster.BCAdjFrom);
                    values.put("BCAdjTo", crdMaster.BCAdjTo);
                    values.put("ContraDEBAccount", crdMaster.ContraDEBAccount);
                    values.put("DCSUPPLIER", crdMaster.DCSUPPLIER);
                    values.put("DESTCO", crdMaster.DESTCO);
                    values.put("DESTBRANCH", crdMaster.DESTBRANCH);
                    values.put("DEBACCOUNT", crdMaster.DEBACCOUNT);
                    values.put("CRDSELITEMS", crdMaster.CRDSELITEMS);
                    values.put("BILLTOACCOUNT", crdMaster.BILLTOACCOUNT);
                    values.put("PARTIALORDERS", crdMaster.PARTIALORDERS);
                    values.put("GLNO", crdMaster.GLNO);


                    // Rows are matched on CO and Account only, so every row with that pair gets
                    // these values, BRANCH included. Returns true only when at least one row was
                    // changed.
                    long qryCount = this.database.update("CRDMaster", values, "CO=? AND Account=? ", new String[]{String.valueOf(crdMaster.CO), String.valueOf(crdMaster.Account)});
                    if (qryCount > 0) {
                        retVal = true;
                    }

                }


            }
            return retVal;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "updateCRDMaster failed", e);
        }

        return false;
    }


    /**
     * Maps the current cursor row to a CRDMaster without moving the cursor. If a read throws, the
     * fields read so far are kept and the partly filled object is still returned, never null.
     */
    private CRDMaster cursorToCRDMaster(Cursor cursor) {
        CRDMaster crdMaster = new CRDMaster();
        try {
            crdMaster.recID = Utils.getCursorINT(cursor, "RECID");
            crdMaster.CO = Utils.getCursorString(cursor, "CO");
            crdMaster.Branch = Utils.getCursorString(cursor, "BRANCH");
            crdMaster.Account = Utils.getCursorString(cursor, "Account");
            crdMaster.Telephone = Utils.getCursorString(cursor, "Telephone");
            crdMaster.Name = Utils.getCursorString(cursor, "Name");
            crdMaster.BusAddress1 = Utils.getCursorString(cursor, "BusAddress1");
            crdMaster.BusAddress2 = Utils.getCursorString(cursor, "BusAddress2");
            crdMaster.BusAddress3 = Utils.getCursorString(cursor, "BusAddress3");
            crdMaster.BusAddress4 = Utils.getCursorString(cursor, "BusAddress4");
            crdMaster.BusPostCode = Utils.getCursorString(cursor, "BusPostCode");
            crdMaster.CellPhone = Utils.getCursorString(cursor, "CellPhone");
            crdMaster.Email = Utils.getCursorString(cursor, "Email");
            crdMaster.Contact = Utils.getCursorString(cursor, "Contact");
            crdMaster.AccountType = Utils.getCursorString(cursor, "AccountType");
            crdMaster.VATIndicator = Utils.getCursorString(cursor, "VATIndicator");
            crdMaster.Status = Utils.getCursorString(cursor, "Status");

            crdMaster.CreateDate = Utils.getCursorString(cursor, "CreateDate");
            crdMaster.CreateTime = Utils.getCursorString(cursor, "CreateTime");
            crdMaster.CreateUser = Utils.getCursorString(cursor, "CreateUser");
            crdMaster.CreateMacID = Utils.getCursorString(cursor, "CreateMacID");
            crdMaster.DTODate = Utils.getCursorString(cursor, "DTODate");
            crdMaster.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            crdMaster.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            crdMaster.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            crdMaster.VATNumber = Utils.getCursorString(cursor, "VATNumber");
            crdMaster.CORegNo = Utils.getCursorString(cursor, "CORegNo");

            crdMaster.GRVDocType = Utils.getCursorString(cursor, "GRVDocType");
            crdMaster.GRVCredPost = Utils.getCursorString(cursor, "GRVCredPost");
            crdMaster.GRVVATInd = Utils.getCursorString(cursor, "GRVVATInd");
            crdMaster.GRVVATCalc = Utils.getCursorString(cursor, "GRVVATCalc");
            crdMaster.GRVAutoGLog = Utils.getCursorString(cursor, "GRVAutoGLog");
            crdMaster.GRVProcess = Utils.getCursorString(cursor, "GRVProcess");
            crdMaster.Notepad = Utils.getCursorString(cursor, "Notepad");
            crdMaster.Currency = Utils.getCursorString(cursor, "Currency");
            crdMaster.Balance = Utils.getCursorDouble(cursor, "Balance");
            crdMaster.Fax = Utils.getCursorString(cursor, "Fax");


            crdMaster.BANKNAME = Utils.getCursorString(cursor, "BANKNAME");
            crdMaster.BANKBRANCHNAME = Utils.getCursorString(cursor, "BANKBRANCHNAME");
            crdMaster.BANKBRANCHCODE = Utils.getCursorString(cursor, "BANKBRANCHCODE");
            crdMaster.BANKACCNO = Utils.getCursorString(cursor, "BANKACCNO");
            crdMaster.BANKACCNAME = Utils.getCursorString(cursor, "BANKACCNAME");

            crdMaster.GENESIS_API_SHOPCODE = Utils.getCursorString(cursor, "GENESIS_API_SHOPCODE");
            crdMaster.GENESIS_API_CLIENT = Utils.getCursorString(cursor, "GENESIS_API_CLIENT");
            crdMaster.GENESIS_API_CO = Utils.getCursorString(cursor, "GENESIS_API_CO");
            crdMaster.GENESIS_API_BRANCH = Utils.getCursorString(cursor, "GENESIS_API_BRANCH");
            crdMaster.SUPPACC = Utils.getCursorString(cursor, "SUPPACC");
            crdMaster.CATEGORY = Utils.getCursorString(cursor, "CATEGORY");
            crdMaster.TRADE = Utils.getCursorString(cursor, "TRADE");
            crdMaster.PAYMTHD = Utils.getCursorString(cursor, "PAYMTHD");
            crdMaster.COMMSMTHD = Utils.getCursorString(cursor, "COMMSMTHD");
            crdMaster.TERMCODE = Utils.getCursorString(cursor, "TERMCODE");
            crdMaster.TERMFROMVALUE = Utils.getCursorDouble(cursor, "TERMFROMVALUE");
            crdMaster.TERMFROMTYPE = Utils.getCursorString(cursor, "TERMFROMTYPE");
            crdMaster.TERMFROM = Utils.getCursorString(cursor, "TERMFROM");
            crdMaster.CRLIMIT = Utils.getCursorDouble(cursor, "CRLIMIT");
            crdMaster.MONTHEND = Utils.getCursorINT(cursor, "MONTHEND");
            crdMaster.TERMDISCOUNT = Utils.getCursorDouble(cursor, "TERMDISCOUNT");
            crdMaster.BUYER = Utils.getCursorString(cursor, "BUYER");
            crdMaster.ALLOWRETURNS = Utils.getCursorString(cursor, "ALLOWRETURNS");
            crdMaster.CROSSORDER = Utils.getCursorString(cursor, "CROSSORDER");
            crdMaster.ORDERCALENDER = Utils.getCursorString(cursor, "ORDERCALENDER");
            crdMaster.DELIVERYCALENDER = Utils.getCursorString(cursor, "DELIVERYCALENDER");
            crdMaster.PURCARDRULE = Utils.getCursorString(cursor, "PURCARDRULE");
            crdMaster.AvgStkBulk = Utils.getCursorINT(cursor, "AvgStkBulk");
            crdMaster.AvgStkReplenish = Utils.getCursorINT(cursor, "AvgStkReplenish");
            crdMaster.Buffer = Utils.getCursorINT(cursor, "Buffer");
            crdMaster.LeadTime = Utils.getCursorINT(cursor, "LeadTime");
            crdMaster.MinimumFactor = Utils.getCursorINT(cursor, "MinimumFactor");
            crdMaster.MaximumFactor = Utils.getCursorINT(cursor, "MaximumFactor");
            crdMaster.SalesMonths = Utils.getCursorINT(cursor, "SalesMonths");
            crdMaster.BulkFormula = Utils.getCursorString(cursor, "BulkFormula");
            crdMaster.ReplenishFormula = Utils.getCursorString(cursor, "ReplenishFormula");
            crdMaster.PeriodDays = Utils.getCursorINT(cursor, "PeriodDays");
            crdMaster.Periods = Utils.getCursorINT(cursor, "Periods");
            crdMaster.PeriodOrder = Utils.getCursorINT(cursor, "PeriodOrder");
            crdMaster.PeriodAvgCalcInd = Utils.getCursorString(cursor, "PeriodAvgCalcInd");
            crdMaster.AllowBackOrders = Utils.getCursorString(cursor, "AllowBackOrders");
            crdMaster.OrdersEMail = Utils.getCursorString(cursor, "OrdersEMail");
            crdMaster.Transporter = Utils.getCursorString(cursor, "Transporter");
            crdMaster.BEEExpDate = Utils.getCursorString(cursor, "BEEExpDate");
            crdMaster.BEEScore = Utils.getCursorString(cursor, "BEEScore");
            crdMaster.BEE = Utils.getCursorString(cursor, "BEE");

            crdMaster.HoldingAccount = Utils.getCursorString(cursor, "HoldingAccount");
            crdMaster.XPCVendorCode = Utils.getCursorString(cursor, "XPCVendorCode");
            crdMaster.BuyGroupAccNo = Utils.getCursorString(cursor, "BuyGroupAccNo");
            crdMaster.OrderMandatory = Utils.getCursorString(cursor, "OrderMandatory");
            crdMaster.BCPriceIncr = Utils.getCursorString(cursor, "BCPriceIncr");
            crdMaster.BCAdjFactor = Utils.getCursorString(cursor, "BCAdjFactor");
            crdMaster.BCAdjFrom = Utils.getCursorString(cursor, "BCAdjFrom");
            crdMaster.BCAdjTo = Utils.getCursorString(cursor, "BCAdjTo");
            crdMaster.ContraDEBAccount = Utils.getCursorString(cursor, "ContraDEBAccount");
            crdMaster.DCSUPPLIER = Utils.getCursorString(cursor, "DCSUPPLIER");
            crdMaster.DESTCO = Utils.getCursorString(cursor, "DESTCO");
            crdMaster.DESTBRANCH = Utils.getCursorString(cursor, "DESTBRANCH");
            crdMaster.DEBACCOUNT = Utils.getCursorString(cursor, "DEBACCOUNT");
            crdMaster.CRDSELITEMS = Utils.getCursorString(cursor, "CRDSELITEMS");
            crdMaster.BILLTOACCOUNT = Utils.getCursorString(cursor, "BILLTOACCOUNT");
            crdMaster.PARTIALORDERS = Utils.getCursorString(cursor, "PARTIALORDERS");
            crdMaster.GLNO = Utils.getCursorString(cursor, "GLNO");


            crdMaster.DEFAULT_BALANCE = Utils.getCursorDouble(cursor, "DEFAULT_BALANCE");

            // Fall back to the aged balance total when no stored balance is set
            if (crdMaster.Balance == 0) {
                crdMaster.Balance = crdMaster.DEFAULT_BALANCE;
            }


        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToCRDMaster failed", e);
        }


        return crdMaster;
    }

    /**
     * Reads only RECID, CO, BRANCH, Account, Name and TOTAL, so the query feeding it must supply a
     * TOTAL column. On a failed read the partly filled object is still returned.
     */
    private CRDMasterSum cursorToCRDMasterSum(Cursor cursor) {
        CRDMasterSum crdMaster = new CRDMasterSum();
        try {
            crdMaster.recID = Utils.getCursorINT(cursor, "RECID");
            crdMaster.CO = Utils.getCursorString(cursor, "CO");
            crdMaster.Branch = Utils.getCursorString(cursor, "BRANCH");
            crdMaster.Account = Utils.getCursorString(cursor, "Account");
            crdMaster.Name = Utils.getCursorString(cursor, "Name");
            crdMaster.TOTAL = Utils.getCursorDouble(cursor, "TOTAL");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToCRDMasterSum failed", e);
        }


        return crdMaster;
    }


    /**
     * Returns every CRDMaster row for the company in RECID order. The list is empty when nothing
     * matches or opening fails; if a row fails partway through, rows already added are still
     * returned.
     */
    public List<CRDMaster> getCRDMaster(String CO) {
        String tblName = "CRDMaster";
        List<CRDMaster> items = new ArrayList<CRDMaster>();
        try {
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread()))
                open();

            String filter = "CO=? ";
            // A null CO becomes the text "null" through String.valueOf, so it only matches a CO
            // stored as that literal text. The cursor is closed by try-with-resources even when
            // mapping throws.
            try (Cursor cursor = this.database.query(tblName, null, filter, new String[]{String.valueOf(CO)}, null, null, " RECID ASC")) {
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    CRDMaster crdMaster = cursorToCRDMaster(cursor);
                    items.add(crdMaster);
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "getCRDMaster failed", e);
        }

        return items;
    }

    /**
     * Looks up a single account by CO, Branch and Account, with its aged balance for period AP
     * attached as DEFAULT_BALANCE. Returns null when no row matches or the query fails.
     */
    public CRDMaster getCRDMaster(String CO, String Branch, String Account, int AP) {
        String tblName = "CRDMaster";
        CRDMaster crdMaster = null;
        try {
            if ((this.database == null) || (!this.database.isOpen()) || (this.database.isDbLockedByCurrentThread()))
                open();

            // AP is tested in the ON clause, not in WHERE, so an account with no balance row for
            // that period still returns its master row, only with a NULL DEFAULT_BALANCE.
            String JOIN = " FROM " + tblName + " T0 " +
                    "  LEFT JOIN CRDBalance TB ON T0.[CO]=TB.[CO] AND T0.[BRANCH]=TB.[BRANCH] AND T0.[Account]=TB.[Account] "
                    + " AND TB.[AP]=?   ";

            String WHERE = " WHERE  T0.CO=?"
                    + "   AND  T0.BRANCH=?   AND  T0.Account=?  ";
            String ORDERBY = " ORDER BY T0.Account ASC ,T0.Name ASC";

            // DEFAULT_BALANCE sums the aged balance buckets for the given period
            String FROM = " SELECT T0.* ,(TB.[DCurr]+TB.[D030]+TB.[D060]+TB.[D090]+TB.[D120]+TB.[D150]+TB.[D180]+TB.[Dover]) AS [DEFAULT_BALANCE]" + JOIN + WHERE + ORDERBY;

            // Placeholders bind by position, and the AP placeholder in the JOIN comes before the
            // three in WHERE, so AP must stay first. Reordering the SQL fragments means reordering
            // this array to match.
            String[] args = new String[]{String.valueOf(AP), String.valueOf(CO), String.valueOf(Branch), String.valueOf(Account)};

            try (Cursor cursor = this.database.rawQuery(FROM, args)) {
                // Only the first row is mapped; the ORDER BY decides which row wins if the key
                // ever matches more than one.
                for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                    crdMaster = cursorToCRDMaster(cursor);
                    break;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "getCRDMaster failed", e);
        }

        return crdMaster;

    }


}
