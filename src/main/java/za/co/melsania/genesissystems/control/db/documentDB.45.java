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
import za.co.melsania.genesissystems.model.PURORDDET;
import za.co.melsania.genesissystems.model.STKDocHdr;

/**
 * Reads and writes PURORDDET lines and STKDocHdr and STKDocDet documents in the local SQLite
 * database. Every method catches Exception, logs it and returns a false, null, empty or partial
 * result instead of throwing.
 */
public class documentDB {


    // Database fields
    private SQLiteDatabase database;



    /**
     * Inserts or updates one purchase order line. When checkPURORDDET reports no existing row, the
     * line is passed to createPURORDDET and that result is returned. Returns false for null input,
     * when no row matches the six-column update key, or on any exception.
     */
    public boolean updatePURORDDET(PURORDDET purorddet) {
        try {
            // Every public method starts with this guard. It calls open() when the handle is null,
            // closed, or locked by the current thread.
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread())
                open();
            if (purorddet != null) {

                if (!checkPURORDDET(purorddet))
                   return createPURORDDET(purorddet);

                ContentValues values = new ContentValues();

            values.put("CO", purorddet.CO);
            values.put("BRANCH", purorddet.BRANCH);
            values.put("SUBACCOUNT", purorddet.SUBACCOUNT);
            values.put("ORDERNO", purorddet.ORDERNO);
            values.put("ACCOUNT", purorddet.ACCOUNT);
            values.put("STOCKCODE", purorddet.STOCKCODE);
            values.put("LINKCODE", purorddet.LINKCODE);
            values.put("DESCRIPTION1", purorddet.DESCRIPTION1);
            values.put("DESCRIPTION2", purorddet.DESCRIPTION2);
            values.put("SERIALTRACK", purorddet.SERIALTRACK);
            values.put("WH", purorddet.WH);
            values.put("VATCODE", purorddet.VATCODE);
            values.put("PACKSIZE", purorddet.PACKSIZE);
            values.put("SUPPCODE", purorddet.SUPPCODE);
            values.put("BARCODE", purorddet.BARCODE);
            values.put("Supplier", purorddet.Supplier);
            values.put("PeriodAvgCalcInd", purorddet.PeriodAvgCalcInd);
            values.put("PurCardRule", purorddet.PurCardRule);
            values.put("VATINDICATOR", purorddet.VATINDICATOR);
            values.put("FREESTOCKIND", purorddet.FREESTOCKIND);
            values.put("TileItem", purorddet.TileItem);
            values.put("SizeItem", purorddet.SizeItem);
            values.put("QUANTITY", purorddet.QUANTITY);
            values.put("FREEQTY", purorddet.FREEQTY);
            values.put("RECVQTY", purorddet.RECVQTY);
            values.put("BALQTY", purorddet.BALQTY);
            values.put("PRICEINCL", purorddet.PRICEINCL);
            values.put("DISCOUNT", purorddet.DISCOUNT);
            values.put("VAT", purorddet.VAT);
            values.put("TOTALEXCL", purorddet.TOTALEXCL);
            values.put("TOTALINCL", purorddet.TOTALINCL);
            // UNITS goes in through the Double overload of ContentValues.put, but
            // cursorToPURORDDET reads it back with getCursorINT.
            values.put("UNITS", (double) purorddet.UNITS);
            values.put("SELLEXCL", purorddet.SELLEXCL);
            values.put("SELLINCL", purorddet.SELLINCL);
            values.put("AVGCOSTEXCL", purorddet.AVGCOSTEXCL);
            values.put("AVGCOSTINCL", purorddet.AVGCOSTINCL);
            values.put("GRVQUANTITY", purorddet.GRVQUANTITY);
            values.put("GRVCOSTEXCL", purorddet.GRVCOSTEXCL);
            values.put("GRVCOSTINCL", purorddet.GRVCOSTINCL);
            values.put("TOTALUNITS", purorddet.TOTALUNITS);
            values.put("TOTALCASES", purorddet.TOTALCASES);
            values.put("TOTALPALETTES", purorddet.TOTALPALETTES);
            values.put("TOTALWEIGHT", purorddet.TOTALWEIGHT);
            values.put("DIMENSION", purorddet.DIMENSION);
            values.put("VATRATE", purorddet.VATRATE);
            values.put("SUGGEXCL", purorddet.SUGGEXCL);
            values.put("SUGGINCL", purorddet.SUGGINCL);
            values.put("BALANCEQTY", purorddet.BALANCEQTY);
            values.put("RECFREEQTY", purorddet.RECFREEQTY);
            values.put("BALFREEQTY", purorddet.BALFREEQTY);
            values.put("PRICE", purorddet.PRICE);
            values.put("PRICEEXCL", purorddet.PRICEEXCL);
            values.put("LinkQty", purorddet.LinkQty);
            values.put("LinkFreeQty", purorddet.LinkFreeQty);
            values.put("LinkRecvQty", purorddet.LinkRecvQty);
            values.put("LinkBalQty", purorddet.LinkBalQty);
            values.put("LinkRecvFreeQty", purorddet.LinkRecvFreeQty);
            values.put("LinkBalFreeQty", purorddet.LinkBalFreeQty);
            values.put("DocClaimExcl", purorddet.DocClaimExcl);
            values.put("DocClaimIncl", purorddet.DocClaimIncl);
            values.put("LineClaimExcl", purorddet.LineClaimExcl);
            values.put("LineClaimIncl", purorddet.LineClaimIncl);
            values.put("ScanQty", purorddet.ScanQty);
            values.put("ScanLinkQty", purorddet.ScanLinkQty);
            values.put("Onhand", purorddet.Onhand);
            values.put("MinQty", purorddet.MinQty);
            values.put("MaxQty", purorddet.MaxQty);
            values.put("BackOrders", purorddet.BackOrders);
            values.put("BuyCostExcl", purorddet.BuyCostExcl);
            values.put("BuyCostIncl", purorddet.BuyCostIncl);
            values.put("ListCostExcl", purorddet.ListCostExcl);
            values.put("ListCostIncl", purorddet.ListCostIncl);
            values.put("SqmBox", purorddet.SqmBox);
            values.put("CCYRate", purorddet.CCYRate);
            values.put("CCYTotalExcl", purorddet.CCYTotalExcl);
            values.put("CCYTotalIncl", purorddet.CCYTotalIncl);
            values.put("CCYTotalVAT", purorddet.CCYTotalVAT);
            values.put("Periods", purorddet.Periods);
            values.put("NoOfBox", purorddet.NoOfBox);
            values.put("LINENO", purorddet.LINENO);
            values.put("PeriodOrder", purorddet.PeriodOrder);
            // DTO is restamped with the current time on every update, so each call changes the row
            // even when no other field differs.
            values.put("DTO", GENESIS.DTO.format(new Date()));

                // The key includes LINENO, so two lines of one order with the same STOCKCODE and
                // LINKCODE are updated independently. RECID is not among the values, so the row
                // keeps its id.
                long updated = this.database.update("PURORDDET", values,
                                                   "CO=" + Utils.QuotedStr(purorddet.CO) +
                                                   " AND BRANCH=" + Utils.QuotedStr(purorddet.BRANCH) +
                                                   " AND ORDERNO=" + Utils.QuotedStr(purorddet.ORDERNO)+
                                                   "  AND STOCKCODE=" + Utils.QuotedStr(purorddet.STOCKCODE)+
                                                   " AND LINKCODE=" + Utils.QuotedStr(purorddet.LINKCODE)+
                                                   " AND LINENO=" + Utils.QuotedStr(purorddet.LINENO),
                                                null);

                return (updated > 0);
            }
            return false;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updatePURORDDET failed", e);
            return false;
        }

    }

    /**
     * Maps the cursor's current row without moving the cursor. If reading a column throws, the
     * error is logged and the object is returned with the remaining fields left at their defaults.
     * The result is never null.
     */
    private PURORDDET cursorToPURORDDET(Cursor cursor) {
        PURORDDET purorddet = new PURORDDET();
        try {
            purorddet.RECID = Utils.getCursorINT(cursor, "RECID");
            purorddet.CO = Utils.getCursorString(cursor, "CO");

            purorddet.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            purorddet.SUBACCOUNT = Utils.getCursorString(cursor, "SUBACCOUNT");
            purorddet.ORDERNO =  Utils.getCursorINT(cursor, "ORDERNO");

            purorddet.ACCOUNT = Utils.getCursorString(cursor, "ACCOUNT");
            purorddet.STOCKCODE = Utils.getCursorString(cursor, "STOCKCODE");
            purorddet.LINKCODE = Utils.getCursorString(cursor, "LINKCODE");
            purorddet.DESCRIPTION1 = Utils.getCursorString(cursor, "DESCRIPTION1");
            purorddet.DESCRIPTION2 = Utils.getCursorString(cursor, "DESCRIPTION2");
            purorddet.SERIALTRACK = Utils.getCursorString(cursor, "SERIALTRACK");
            purorddet.WH = Utils.getCursorString(cursor, "WH");
            purorddet.VATCODE = Utils.getCursorString(cursor, "VATCODE");
            purorddet.PACKSIZE = Utils.getCursorString(cursor, "PACKSIZE");
            purorddet.SUPPCODE = Utils.getCursorString(cursor, "SUPPCODE");
            purorddet.BARCODE = Utils.getCursorString(cursor, "BARCODE");
            purorddet.Supplier = Utils.getCursorString(cursor, "Supplier");
            purorddet.PeriodAvgCalcInd = Utils.getCursorString(cursor, "PeriodAvgCalcInd");
            purorddet.PurCardRule = Utils.getCursorString(cursor, "PurCardRule");
            purorddet.VATINDICATOR = Utils.getCursorString(cursor, "VATINDICATOR");
            purorddet.FREESTOCKIND = Utils.getCursorString(cursor, "FREESTOCKIND");
            purorddet.TileItem = Utils.getCursorString(cursor, "TileItem");
            purorddet.SizeItem = Utils.getCursorString(cursor, "SizeItem");
            purorddet.QUANTITY = Utils.getCursorDouble(cursor, "QUANTITY");
            purorddet.FREEQTY =  Utils.getCursorDouble(cursor, "FREEQTY");
            purorddet.RECVQTY =  Utils.getCursorDouble(cursor, "RECVQTY");
            purorddet.BALQTY = Utils.getCursorDouble(cursor, "BALQTY");
            purorddet.PRICEINCL = Utils.getCursorDouble(cursor, "PRICEINCL");
            purorddet.DISCOUNT = Utils.getCursorDouble(cursor, "DISCOUNT");
            purorddet.VAT = Utils.getCursorDouble(cursor, "VAT");
            purorddet.TOTALEXCL = Utils.getCursorDouble(cursor, "TOTALEXCL");
            purorddet.TOTALINCL = Utils.getCursorDouble(cursor, "TOTALINCL");
            purorddet.UNITS = Utils.getCursorINT(cursor, "UNITS");
            purorddet.SELLEXCL = Utils.getCursorDouble(cursor, "SELLEXCL");
            purorddet.SELLINCL = Utils.getCursorDouble(cursor, "SELLINCL");
            purorddet.AVGCOSTEXCL = Utils.getCursorDouble(cursor, "AVGCOSTEXCL");
            purorddet.AVGCOSTINCL = Utils.getCursorDouble(cursor, "AVGCOSTINCL");
            purorddet.GRVQUANTITY = Utils.getCursorDouble(cursor, "GRVQUANTITY");
            purorddet.GRVCOSTEXCL = Utils.getCursorDouble(cursor, "GRVCOSTEXCL");
            purorddet.GRVCOSTINCL = Utils.getCursorDouble(cursor, "GRVCOSTINCL");
            purorddet.TOTALUNITS = Utils.getCursorDouble(cursor, "TOTALUNITS");
            purorddet.TOTALCASES = Utils.getCursorDouble(cursor, "TOTALCASES");
            purorddet.TOTALPALETTES = Utils.getCursorDouble(cursor, "TOTALPALETTES");
            purorddet.TOTALWEIGHT = Utils.getCursorDouble(cursor, "TOTALWEIGHT");
            purorddet.DIMENSION = Utils.getCursorDouble(cursor, "DIMENSION");
            purorddet.VATRATE = Utils.getCursorDouble(cursor, "VATRATE");
            purorddet.SUGGEXCL = Utils.getCursorDouble(cursor, "SUGGEXCL");
            purorddet. SUGGINCL =  Utils.getCursorDouble(cursor, "SUGGINCL");
            purorddet. BALANCEQTY =  Utils.getCursorDouble(cursor, "BALANCEQTY");
            purorddet.RECFREEQTY = Utils.getCursorDouble(cursor, "RECFREEQTY");
            purorddet.BALFREEQTY = Utils.getCursorDouble(cursor, "BALFREEQTY");
            purorddet.PRICE = Utils.getCursorDouble(cursor, "PRICE");
            purorddet.PRICEEXCL = Utils.getCursorDouble(cursor, "PRICEEXCL");
            purorddet.LinkQty= Utils.getCursorDouble(cursor, "LinkQty");
            purorddet.LinkFreeQty = Utils.getCursorDouble(cursor, "LinkFreeQty");
            purorddet.LinkRecvQty =  Utils.getCursorDouble(cursor, "LinkRecvQty");
            purorddet.LinkBalQty =  Utils.getCursorDouble(cursor, "LinkBalQty");
            purorddet.LinkRecvFreeQty =  Utils.getCursorDouble(cursor, "LinkRecvFreeQty");
            purorddet.LinkBalFreeQty =  Utils.getCursorDouble(cursor, "LinkBalFreeQty");
            purorddet.DocClaimExcl =  Utils.getCursorDouble(cursor, "DocClaimExcl");
            purorddet.DocClaimIncl =  Utils.getCursorDouble(cursor, "DocClaimIncl");
            purorddet.LineClaimExcl =  Utils.getCursorDouble(cursor, "LineClaimExcl");
            purorddet.LineClaimIncl =  Utils.getCursorDouble(cursor, "LineClaimIncl");
            purorddet.ScanQty =  Utils.getCursorDouble(cursor, "ScanQty");
            purorddet.ScanLinkQty =  Utils.getCursorDouble(cursor, "ScanLinkQty");
            purorddet.Onhand =  Utils.getCursorDouble(cursor, "Onhand");
            purorddet.MinQty =  Utils.getCursorDouble(cursor, "MinQty");
            purorddet.MaxQty =  Utils.getCursorDouble(cursor, "MaxQty");
            purorddet.BackOrders =  Utils.getCursorDouble(cursor, "BackOrders");
            purorddet.BuyCostExcl =  Utils.getCursorDouble(cursor, "BuyCostExcl");
            purorddet.BuyCostIncl =  Utils.getCursorDouble(cursor, "BuyCostIncl");
            purorddet.ListCostExcl =  Utils.getCursorDouble(cursor, "ListCostExcl");
            purorddet.ListCostIncl =  Utils.getCursorDouble(cursor, "ListCostIncl");
            purorddet.SqmBox =  Utils.getCursorDouble(cursor, "SqmBox");
            purorddet.CCYRate =  Utils.getCursorDouble(cursor, "CCYRate");
            purorddet.CCYTotalExcl =  Utils.getCursorDouble(cursor, "CCYTotalExcl");
            purorddet.CCYTotalIncl =  Utils.getCursorDouble(cursor, "CCYTotalIncl");
            purorddet.CCYTotalVAT =  Utils.getCursorDouble(cursor, "CCYTotalVAT");
            purorddet.Periods = Utils.getCursorINT(cursor, "Periods");
            purorddet.NoOfBox = Utils.getCursorINT(cursor, "NoOfBox");
            purorddet.LINENO = Utils.getCursorINT(cursor, "LINENO");
            purorddet.PeriodOrder = Utils.getCursorINT(cursor, "PeriodOrder");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToPURORDDET failed", e);
        }
         return purorddet;
    }

    /**
     * Returns null when nothing matches. If the query fails partway, the row mapped last before
     * the failure is returned instead.
     */
    public PURORDDET getPURORDDET(String CO, String BRANCH, int ORDERNO, String STOCKCODE, String LINKCODE) {
        PURORDDET purorddet = null;
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread())
                open();
            // String.valueOf turns a null argument into the text "null", so a null CO, BRANCH,
            // STOCKCODE or LINKCODE matches only that literal and never a NULL column. LINENO is
            // not part of the filter, so among several lines sharing these keys only the one with
            // the highest RECID is returned.
            try (Cursor cursor = this.database.query("PURORDDET",
                    null,
                    "CO=? AND BRANCH=? AND ORDERNO=?  AND STOCKCODE=? AND LINKCODE=? ",
                    new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(ORDERNO),
                                 String.valueOf(STOCKCODE), String.valueOf(LINKCODE)},
                    null, null, " RECID ASC")) {

                // the last matching row wins
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    purorddet = cursorToPURORDDET(cursor);
                    cursor.moveToNext();

                }

                return purorddet;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getPURORDDET failed", e);
            return  purorddet;
        }
    }
    /**
     * Returns every line of one order in RECID order. The list is never null. It is empty when
     * nothing matches, and it holds the lines read so far if the query fails.
     */
    public List<PURORDDET> getPURORDDETs(String CO, String BRANCH, int ORDERNO) {

        List<PURORDDET> purorddets = new ArrayList<>();
        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread())
                open();
            try (Cursor cursor = this.database.query("PURORDDET",
                    null,
                    "CO=? AND BRANCH=? AND ORDERNO=? ",
                    new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(ORDERNO)},
                    null, null, " RECID ASC")) {

                // On an empty result isAfterLast() is already true, so the loop body never runs.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    PURORDDET purorddet = null;
                    purorddet = cursorToPURORDDET(cursor);
                    purorddets.add(purorddet);
                    cursor.moveToNext();

                }

                return purorddets;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getPURORDDETs failed", e);
            return  purorddets;
        }
    }

    /**
     * Deletes one header by RECID only. Unlike deleteSTKDocHdr_Days, it leaves the header's
     * STKDocDet lines in place. Failures are logged and swallowed, so the caller cannot tell
     * whether a row was removed.
     */
    public void deleteSTKDocHdr(int RECID ) {

        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread())
                open();
            this.database.delete("STKDocHdr",
                       "RECID='" + RECID + "'",null);
        }catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKDocHdr failed", e);
        }
    }

    // Removes uploaded documents (header and detail lines) older than pDay days.
    public void deleteSTKDocHdr_Days(String pCO, String pBRANCH, int pDay ) {

        try {
            if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread())
                open();
            Date mNow = new Date();
            // The cutoff is now minus pDay days. With pDay 30, a header qualifies once its
            // SERVER_UPDATE_DTO is more than 30 days old. A pDay of 0 puts the cutoff at the
            // current moment.
            mNow = Utils.IncrementDay(mNow, pDay * -1);
            // A null cutoff from Utils.IncrementDay leaves every document in place.
            if ( mNow != null) {
                // All keys are gathered and the cursor is closed before any delete runs, so no row
                // is removed under an open query.
                List<String[]> mKeys = new ArrayList<>();
                  String mTxTp = null;
                  String mDocNo = null;
                // SERVER_UPDATE_DTO is compared as text against GENESIS.DTO output, so the age
                // test follows chronological order only while that format sorts that way. Headers
                // with a null or empty SERVER_UPDATE_DTO are never selected, whatever their age.
                try (Cursor cursor = this.database.query("STKDocHdr",
                        new String[]{"DocNo",
                                     "TxTp"},
                        "CO=? AND BRANCH=? " +
                        "AND (SERVER_UPDATE_DTO IS NOT NULL AND SERVER_UPDATE_DTO != '') " +
                        "AND SERVER_UPDATE_DTO<?",
                        new String[]{String.valueOf(pCO), String.valueOf(pBRANCH), GENESIS.DTO.format(mNow)},
                        null, null, " RECID ASC")) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                         mTxTp = Utils.getCursorString(cursor, "TxTp");
                         mDocNo = Utils.getCursorString(cursor, "DocNo");

                        // String.valueOf turns a null TxTp or DocNo into the text "null", which
                        // the delete then matches as a literal value rather than as SQL NULL.
                        mKeys.add(new String[]{String.valueOf(pCO), String.valueOf(pBRANCH),
                                               String.valueOf(mTxTp), String.valueOf(mDocNo)});

                        cursor.moveToNext();

                    }


                }

                // All deletes share one transaction. Each key removes its STKDocDet lines before
                // its STKDocHdr row. An SQLException on one delete is logged and the loop goes on,
                // so the remaining keys are still deleted and the transaction is still committed.
                this.database.beginTransaction();

                try {
                    for (String[] cKey : mKeys) {
                        try {
                                this.database.delete("STKDocDet",
                                        "CO=? AND BRANCH=? AND TxTp=? AND DocNo=?", cKey);
                            }
                            catch (SQLException e) {
                                e.fillInStackTrace();
                                Log.e("documentDB", "deleteSTKDocHdr_Days failed", e);
                            }
                        try {
                                this.database.delete("STKDocHdr",
                                        "CO=? AND BRANCH=? AND TxTp=? AND DocNo=?", cKey);
                            }
                            catch (SQLException e) {
                                e.fillInStackTrace();
                                Log.e("documentDB", "deleteSTKDocHdr_Days failed", e);
                            }
                    }
                    this.database.setTransactionSuccessful();
                }

                finally {
                    // Any other exception skips setTransactionSuccessful, and endTransaction then
                    // rolls back every delete made in this call.
                    this.database.endTransaction();
                   }

            }
        }catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteSTKDocHdr_Days failed", e);
        }
    }
    /**
     * Reports whether a header with the same CO, BRANCH, TxTp and DocNo exists. Returns false for
     * a null header or when the query throws, so an error looks the same as absence.
     */
    public boolean checkSTKDocHdr( STKDocHdr cSTKDocHdr) {
        boolean mExist = false;
            try {
                if (this.database == null || !this.database.isOpen() || this.database.isDbLockedByCurrentThread())
                    open();
                if ( cSTKDocHdr != null) {
                    try (Cursor cursor = this.database.query("STKDocHdr",
                            new String[]{"RECID"},
                            "CO=" + Utils.QuotedStr(cSTKDocHdr.CO) +
                            " AND BRANCH=" + Utils.QuotedStr(cSTKDocHdr.BRANCH) +
                            " AND TxTp=" + Utils.QuotedStr(cSTKDocHdr.TxTp) +
                            " AND DocNo=" + Utils.QuotedStr(cSTKDocHdr.DocNo),
                            null, null, null, null)) {

                        // moveToFirst returns false on an empty result, which is the not-found
                        // case.
                        mExist = cursor.moveToFirst();
                    }
                }

            } catch (Exception e) {
                e.fillInStackTrace();
                Log.e("documentDB", "checkSTKDocHdr failed", e);
            }
        return(mExist);

    }
}
