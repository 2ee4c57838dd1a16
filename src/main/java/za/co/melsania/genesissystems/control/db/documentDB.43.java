package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.PURORDHDR;

@SuppressWarnings({"unused", "SqlDialectInspection", "SqlNoDataSourceInspection"})
public class documentDB {

    // Shared by all methods and reopened on demand through open() whenever the check at the start
    // of each method fails.
    private SQLiteDatabase database;

    // Reports whether a header with the same CO, BRANCH and ORDERNO is stored. Returns false for a
    // null header and also when the query throws, because the exception is only logged. A false
    // result therefore does not prove the row is absent.
    public boolean checkPURORDHDR(PURORDHDR _PURORDHDR) {
        boolean _checkTmpPURORDHDR = false;
        try {
            // The connection is reopened when it was never opened, has been closed, or its lock is
            // held by the calling thread. Every public method repeats this check before touching
            // the database.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

            if (_PURORDHDR != null) {

                // The key values are written into the WHERE text through Utils.QuotedStr, whereas
                // checkPURORDHDR_CodeExist and getPURORDHDR bind them as arguments. Only RECID is
                // selected because the row's presence is all that matters.
                try (Cursor cursor = database.query("PURORDHDR", new String[]{"RECID"},
                        "CO=" + Utils.QuotedStr(_PURORDHDR.CO)
                                + " AND BRANCH=" + Utils.QuotedStr(_PURORDHDR.BRANCH)
                                + " AND ORDERNO=" + Utils.QuotedStr(_PURORDHDR.ORDERNO),
                        null, null, null, null)) {

                    // moveToFirst is false on an empty result, so this is true when one or more
                    // rows share the key. Duplicates still count as a match.
                    _checkTmpPURORDHDR = cursor.moveToFirst();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkPURORDHDR failed", e);
        }

        return _checkTmpPURORDHDR;
    }

    /**
     * @param CO      company code.
     * @param BRANCH  branch code.
     * @param ORDERNO order number.
     * @return boolean value successful.
     */
    public boolean checkPURORDHDR_CodeExist(String CO, String BRANCH,
                                            int ORDERNO) {
        // Defaults to false, so a failed open or query reads the same as a missing order.
        boolean _checkPURORDHDR_CodeExist = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();

                // ORDERNO is bound as text through String.valueOf, for example 1042 becomes
                // "1042". All three keys are bound as arguments here.
                try (Cursor cursor = database.query("PURORDHDR",
                        new String[]{"RECID"}, "CO=? AND BRANCH=? AND  ORDERNO=? ",
                        new String[]{CO, BRANCH, String.valueOf(ORDERNO)}, null,
                        null, null)) {

                    // True when at least one row matches. Any exception is logged and leaves this
                    // false.
                    _checkPURORDHDR_CodeExist = cursor.moveToFirst();
                }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkPURORDHDR_CodeExist failed", e);
        }

        return _checkPURORDHDR_CodeExist;
    }

    /**
     * @param pPURORDHDR      to create.
     * @param serverDTOUpdate whether to also set SERVER_UPDATE_DTO.
     * @return boolean value successful.
     */
    public boolean createPURORDHDR(PURORDHDR pPURORDHDR, boolean serverDTOUpdate) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (pPURORDHDR != null) {

                // Every header field is written explicitly. Any field added to PURORDHDR must be
                // added here, in updatePURORDHDR and in cursorToPURORDHDR to round-trip.
                ContentValues values = new ContentValues();

                values.put("CO", pPURORDHDR.CO);
                values.put("BRANCH", pPURORDHDR.BRANCH);
                values.put("REFERENCE", pPURORDHDR.REFERENCE);
                values.put("ORDERNO", pPURORDHDR.ORDERNO);
                values.put("ORDERDATE", pPURORDHDR.ORDERDATE);
                values.put("ACCOUNT", pPURORDHDR.ACCOUNT);
                values.put("SUBACCOUNT", pPURORDHDR.SUBACCOUNT);
                values.put("DELIVERYDATE", pPURORDHDR.DELIVERYDATE);
                values.put("DELIVERYTIME", pPURORDHDR.DELIVERYTIME);
                values.put("NAME", pPURORDHDR.NAME);
                values.put("ADDRESS1", pPURORDHDR.ADDRESS1);
                values.put("ADDRESS2", pPURORDHDR.ADDRESS2);
                values.put("ADDRESS3", pPURORDHDR.ADDRESS3);
                values.put("ADDRESS4", pPURORDHDR.ADDRESS4);
                values.put("POSTALCODE", pPURORDHDR.POSTALCODE);
                values.put("TELEPHONE", pPURORDHDR.TELEPHONE);
                values.put("FAX", pPURORDHDR.FAX);
                values.put("EMAIL", pPURORDHDR.EMAIL);
                values.put("CONTACT", pPURORDHDR.CONTACT);
                values.put("BUYER", pPURORDHDR.BUYER);
                values.put("TERMCODE", pPURORDHDR.TERMCODE);
                values.put("VATINDICATOR", pPURORDHDR.VATINDICATOR);
                values.put("STATUS", pPURORDHDR.STATUS);
                values.put("NOTES", pPURORDHDR.NOTES);
                values.put("COMMMETHOD", pPURORDHDR.COMMMETHOD);
                values.put("APPROVED", pPURORDHDR.APPROVED);
                values.put("APPROVEDATE", pPURORDHDR.APPROVEDATE);
                values.put("PAYMENTDATE", pPURORDHDR.PAYMENTDATE);
                values.put("DUEOVERRIDE", pPURORDHDR.DUEOVERRIDE);
                values.put("EXTENDEDTERMS", pPURORDHDR.EXTENDEDTERMS);
                values.put("EXTENDEDDATE", pPURORDHDR.EXTENDEDDATE);
                values.put("DESTCO", pPURORDHDR.DESTCO);
                values.put("DEBACCOUNT", pPURORDHDR.DEBACCOUNT);
                values.put("DESTBRANCH", pPURORDHDR.DESTBRANCH);
                values.put("INDICATORS", pPURORDHDR.INDICATORS);
                values.put("BASETYPE", pPURORDHDR.BASETYPE);
                values.put("BASEREF", pPURORDHDR.BASEREF);
                values.put("SUPPACC", pPURORDHDR.SUPPACC);
                values.put("VERSION", pPURORDHDR.VERSION);
                values.put("ApprovedUser", pPURORDHDR.ApprovedUser);
                values.put("DEBRefAccount", pPURORDHDR.DEBRefAccount);
                values.put("PurCardRule", pPURORDHDR.PurCardRule);
                values.put("CCYCode", pPURORDHDR.CCYCode);
                values.put("CCYRateDate", pPURORDHDR.CCYRateDate);
                values.put("TOTALCASES", pPURORDHDR.TOTALCASES);
                values.put("TOTALPALLETTES", pPURORDHDR.TOTALPALLETTES);
                values.put("TOTALWEIGHT", pPURORDHDR.TOTALWEIGHT);
                values.put("TOTALDISCOUNT", pPURORDHDR.TOTALDISCOUNT);
                values.put("TOTALDIMENSION", pPURORDHDR.TOTALDIMENSION);
                values.put("TOTALVAT", pPURORDHDR.TOTALVAT);
                values.put("TOTALEXCL", pPURORDHDR.TOTALEXCL);
                values.put("TOTALINCL", pPURORDHDR.TOTALINCL);
                values.put("SUGGORDEXCL", pPURORDHDR.SUGGORDEXCL);
                values.put("SUGGORDINCL", pPURORDHDR.SUGGORDINCL);
                values.put("DocTallyExcl", pPURORDHDR.DocTallyExcl);
                values.put("DocTallyIncl", pPURORDHDR.DocTallyIncl);
                values.put("CCYRate", pPURORDHDR.CCYRate);
                values.put("CCYTotalIncl", pPURORDHDR.CCYTotalIncl);
                values.put("CCYTotalVAT", pPURORDHDR.CCYTotalVAT);
                values.put("CCYTotalExcl", pPURORDHDR.CCYTotalExcl);
                values.put("AP", pPURORDHDR.AP);
                values.put("EXTENDEDDAYS", pPURORDHDR.EXTENDEDDAYS);
                values.put("DETAILLINES", pPURORDHDR.DETAILLINES);
                values.put("WH", pPURORDHDR.WH);
                values.put("GRVNO", pPURORDHDR.GRVNO);
                values.put("ORDCARDNO", pPURORDHDR.ORDCARDNO);
                // One timestamp string feeds both DTO and SERVER_UPDATE_DTO, so when the flag is
                // set the two columns hold exactly the same text. Formatting twice could let them
                // differ across a clock tick.
                String DTO = GENESIS.DTO.format(new Date());
                if (serverDTOUpdate)
                    values.put("SERVER_UPDATE_DTO", DTO);
                values.put("DTO", DTO);

                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, so
                // only a positive id counts as success. RECID is not among the values written
                // here.
                if (database.insert("PURORDHDR", null, values) > 0)
                    return true;
                else
                    return false;

            } else
                return false;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createPURORDHDR failed", e);
            return false;
        }
    }

    /**
     * @param pPURORDHDR      to update.
     * @param serverDTOUpdate whether to also set SERVER_UPDATE_DTO.
     * @return boolean value successful.
     */
    public boolean updatePURORDHDR(PURORDHDR pPURORDHDR,
                                   boolean serverDTOUpdate) {
        // Stays false for a null header or any exception; both are indistinguishable from a failed
        // write.
        boolean _updatePURORDHDR = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (pPURORDHDR != null) {
                // Upsert rule: when a row with the same CO, BRANCH and ORDERNO already exists it
                // is overwritten in place, otherwise the header is inserted through
                // createPURORDHDR with the same serverDTOUpdate flag. A null header leaves the
                // result false, and nothing is written.
                if (checkPURORDHDR(pPURORDHDR))
                    // Fill the data into database
                {
                    ContentValues values = new ContentValues();

                    values.put("CO", pPURORDHDR.CO);
                    values.put("BRANCH", pPURORDHDR.BRANCH);
                    values.put("REFERENCE", pPURORDHDR.REFERENCE);
                    values.put("ORDERNO", pPURORDHDR.ORDERNO);
                    values.put("ORDERDATE", pPURORDHDR.ORDERDATE);
                    values.put("ACCOUNT", pPURORDHDR.ACCOUNT);
                    values.put("SUBACCOUNT", pPURORDHDR.SUBACCOUNT);
                    values.put("DELIVERYDATE", pPURORDHDR.DELIVERYDATE);
                    values.put("DELIVERYTIME", pPURORDHDR.DELIVERYTIME);
                    values.put("NAME", pPURORDHDR.NAME);
                    values.put("ADDRESS1", pPURORDHDR.ADDRESS1);
                    values.put("ADDRESS2", pPURORDHDR.ADDRESS2);
                    values.put("ADDRESS3", pPURORDHDR.ADDRESS3);
                    values.put("ADDRESS4", pPURORDHDR.ADDRESS4);
                    values.put("POSTALCODE", pPURORDHDR.POSTALCODE);
                    values.put("TELEPHONE", pPURORDHDR.TELEPHONE);
                    values.put("FAX", pPURORDHDR.FAX);
                    values.put("EMAIL", pPURORDHDR.EMAIL);
                    values.put("CONTACT", pPURORDHDR.CONTACT);
                    values.put("BUYER", pPURORDHDR.BUYER);
                    values.put("TERMCODE", pPURORDHDR.TERMCODE);
                    values.put("VATINDICATOR", pPURORDHDR.VATINDICATOR);
                    values.put("STATUS", pPURORDHDR.STATUS);
                    values.put("NOTES", pPURORDHDR.NOTES);
                    values.put("COMMMETHOD", pPURORDHDR.COMMMETHOD);
                    values.put("APPROVED", pPURORDHDR.APPROVED);
                    values.put("APPROVEDATE", pPURORDHDR.APPROVEDATE);
                    values.put("PAYMENTDATE", pPURORDHDR.PAYMENTDATE);
                    values.put("DUEOVERRIDE", pPURORDHDR.DUEOVERRIDE);
                    values.put("EXTENDEDTERMS", pPURORDHDR.EXTENDEDTERMS);
                    values.put("EXTENDEDDATE", pPURORDHDR.EXTENDEDDATE);
                    values.put("DESTCO", pPURORDHDR.DESTCO);
                    values.put("DEBACCOUNT", pPURORDHDR.DEBACCOUNT);
                    values.put("DESTBRANCH", pPURORDHDR.DESTBRANCH);
                    values.put("INDICATORS", pPURORDHDR.INDICATORS);
                    values.put("BASETYPE", pPURORDHDR.BASETYPE);
                    values.put("BASEREF", pPURORDHDR.BASEREF);
                    values.put("SUPPACC", pPURORDHDR.SUPPACC);
                    values.put("VERSION", pPURORDHDR.VERSION);
                    values.put("ApprovedUser", pPURORDHDR.ApprovedUser);
                    values.put("DEBRefAccount", pPURORDHDR.DEBRefAccount);
                    values.put("PurCardRule", pPURORDHDR.PurCardRule);
                    values.put("CCYCode", pPURORDHDR.CCYCode);
                    values.put("CCYRateDate", pPURORDHDR.CCYRateDate);
                    values.put("TOTALCASES", pPURORDHDR.TOTALCASES);
                    values.put("TOTALPALLETTES", pPURORDHDR.TOTALPALLETTES);
                    values.put("TOTALWEIGHT", pPURORDHDR.TOTALWEIGHT);
                    values.put("TOTALDISCOUNT", pPURORDHDR.TOTALDISCOUNT);
                    values.put("TOTALDIMENSION", pPURORDHDR.TOTALDIMENSION);
                    values.put("TOTALVAT", pPURORDHDR.TOTALVAT);
                    values.put("TOTALEXCL", pPURORDHDR.TOTALEXCL);
                    values.put("TOTALINCL", pPURORDHDR.TOTALINCL);
                    values.put("SUGGORDEXCL", pPURORDHDR.SUGGORDEXCL);
                    values.put("SUGGORDINCL", pPURORDHDR.SUGGORDINCL);
                    values.put("DocTallyExcl", pPURORDHDR.DocTallyExcl);
                    values.put("DocTallyIncl", pPURORDHDR.DocTallyIncl);
                    values.put("CCYRate", pPURORDHDR.CCYRate);
                    values.put("CCYTotalIncl", pPURORDHDR.CCYTotalIncl);
                    values.put("CCYTotalVAT", pPURORDHDR.CCYTotalVAT);
                    values.put("CCYTotalExcl", pPURORDHDR.CCYTotalExcl);
                    values.put("AP", pPURORDHDR.AP);
                    values.put("EXTENDEDDAYS", pPURORDHDR.EXTENDEDDAYS);
                    values.put("DETAILLINES", pPURORDHDR.DETAILLINES);
                    values.put("WH", pPURORDHDR.WH);
                    values.put("GRVNO", pPURORDHDR.GRVNO);
                    values.put("ORDCARDNO", pPURORDHDR.ORDCARDNO);
                    String DTO = GENESIS.DTO.format(new Date());
                    if (serverDTOUpdate)
                        values.put("SERVER_UPDATE_DTO", DTO);
                    values.put("DTO", DTO);

                    // Every row matching the key is rewritten, not just the first, and the result
                    // is true when at least one row changed. SERVER_UPDATE_DTO is only touched
                    // when serverDTOUpdate is true, so otherwise the stored value survives the
                    // update. The key columns are written back with the same values they are
                    // matched on.
                    _updatePURORDHDR = database.update("PURORDHDR",
                            values,
                            "CO=" + Utils.QuotedStr(pPURORDHDR.CO)
                                    + " AND BRANCH=" + Utils.QuotedStr(pPURORDHDR.BRANCH)
                                    + " AND ORDERNO=" + Utils.QuotedStr(pPURORDHDR.ORDERNO), null) > 0;

                } else
                    _updatePURORDHDR = createPURORDHDR(pPURORDHDR, serverDTOUpdate);
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updatePURORDHDR failed", e);
        }

        return _updatePURORDHDR;
    }

    /**
     * @param pcursor to convert to PURORDHDR.
     * @return PURORDHDR
     */
    private PURORDHDR cursorToPURORDHDR(Cursor pcursor) {

        // The caller must already have positioned the cursor on a row. Only that row is read, and
        // the cursor is not moved here.
        PURORDHDR _PURORDHDR = new PURORDHDR();

        try {
            _PURORDHDR.RECID = Utils.getCursorINT(pcursor, "RECID");
            _PURORDHDR.CO = Utils.getCursorString(pcursor, "CO");
            _PURORDHDR.BRANCH = Utils.getCursorString(pcursor, "BRANCH");
            _PURORDHDR.REFERENCE = Utils.getCursorString(pcursor, "REFERENCE");
            _PURORDHDR.ORDERNO = Utils.getCursorINT(pcursor, "ORDERNO");
            _PURORDHDR.ORDERDATE = Utils.getCursorString(pcursor, "ORDERDATE");
            _PURORDHDR.ACCOUNT = Utils.getCursorString(pcursor, "ACCOUNT");
            _PURORDHDR.SUBACCOUNT = Utils.getCursorString(pcursor, "SUBACCOUNT");
            _PURORDHDR.DELIVERYDATE = Utils.getCursorString(pcursor, "DELIVERYDATE");
            _PURORDHDR.DELIVERYTIME = Utils.getCursorString(pcursor, "DELIVERYTIME");
            _PURORDHDR.NAME = Utils.getCursorString(pcursor, "NAME");
            _PURORDHDR.ADDRESS1 = Utils.getCursorString(pcursor, "ADDRESS1");
            _PURORDHDR.ADDRESS2 = Utils.getCursorString(pcursor, "ADDRESS2");
            _PURORDHDR.ADDRESS3 = Utils.getCursorString(pcursor, "ADDRESS3");
            _PURORDHDR.ADDRESS4 = Utils.getCursorString(pcursor, "ADDRESS4");
            _PURORDHDR.POSTALCODE = Utils.getCursorString(pcursor, "POSTALCODE");
            _PURORDHDR.TELEPHONE = Utils.getCursorString(pcursor, "TELEPHONE");
            _PURORDHDR.FAX = Utils.getCursorString(pcursor, "FAX");
            _PURORDHDR.EMAIL = Utils.getCursorString(pcursor, "EMAIL");
            _PURORDHDR.CONTACT = Utils.getCursorString(pcursor, "CONTACT");
            _PURORDHDR.BUYER = Utils.getCursorString(pcursor, "BUYER");
            _PURORDHDR.TERMCODE = Utils.getCursorString(pcursor, "TERMCODE");
            _PURORDHDR.VATINDICATOR = Utils.getCursorString(pcursor, "VATINDICATOR");
            _PURORDHDR.STATUS = Utils.getCursorString(pcursor, "STATUS");
            _PURORDHDR.NOTES = Utils.getCursorString(pcursor, "NOTES");
            _PURORDHDR.COMMMETHOD = Utils.getCursorString(pcursor, "COMMMETHOD");
            _PURORDHDR.APPROVED = Utils.getCursorString(pcursor, "APPROVED");
            _PURORDHDR.APPROVEDATE = Utils.getCursorString(pcursor, "APPROVEDATE");
            _PURORDHDR.PAYMENTDATE = Utils.getCursorString(pcursor, "PAYMENTDATE");
            _PURORDHDR.DUEOVERRIDE = Utils.getCursorString(pcursor, "DUEOVERRIDE");
            _PURORDHDR.EXTENDEDTERMS = Utils.getCursorString(pcursor, "EXTENDEDTERMS");
            _PURORDHDR.EXTENDEDDATE = Utils.getCursorString(pcursor, "EXTENDEDDATE");
            _PURORDHDR.DESTCO = Utils.getCursorString(pcursor, "DESTCO");
            _PURORDHDR.DEBACCOUNT = Utils.getCursorString(pcursor, "DEBACCOUNT");
            _PURORDHDR.DESTBRANCH = Utils.getCursorString(pcursor, "DESTBRANCH");
            _PURORDHDR.INDICATORS = Utils.getCursorString(pcursor, "INDICATORS");
            _PURORDHDR.BASETYPE = Utils.getCursorString(pcursor, "BASETYPE");
            _PURORDHDR.BASEREF = Utils.getCursorString(pcursor, "BASEREF");
            _PURORDHDR.SUPPACC = Utils.getCursorString(pcursor, "SUPPACC");
            _PURORDHDR.VERSION = Utils.getCursorString(pcursor, "VERSION");
            _PURORDHDR.ApprovedUser = Utils.getCursorString(pcursor, "ApprovedUser");
            _PURORDHDR.DEBRefAccount = Utils.getCursorString(pcursor, "DEBRefAccount");
            _PURORDHDR.PurCardRule = Utils.getCursorString(pcursor, "PurCardRule");
            _PURORDHDR.CCYCode = Utils.getCursorString(pcursor, "CCYCode");
            _PURORDHDR.CCYRateDate = Utils.getCursorString(pcursor, "CCYRateDate");
            _PURORDHDR.TOTALCASES = Utils.getCursorDouble(pcursor, "TOTALCASES");
            _PURORDHDR.TOTALPALLETTES = Utils.getCursorDouble(pcursor, "TOTALPALLETTES");
            _PURORDHDR.TOTALWEIGHT = Utils.getCursorDouble(pcursor, "TOTALWEIGHT");
            _PURORDHDR.TOTALDISCOUNT = Utils.getCursorDouble(pcursor, "TOTALDISCOUNT");
            _PURORDHDR.TOTALDIMENSION = Utils.getCursorDouble(pcursor, "TOTALDIMENSION");
            _PURORDHDR.TOTALVAT = Utils.getCursorDouble(pcursor, "TOTALVAT");
            _PURORDHDR.TOTALEXCL = Utils.getCursorDouble(pcursor, "TOTALEXCL");
            _PURORDHDR.TOTALINCL = Utils.getCursorDouble(pcursor, "TOTALINCL");
            _PURORDHDR.SUGGORDEXCL = Utils.getCursorDouble(pcursor, "SUGGORDEXCL");
            _PURORDHDR.SUGGORDINCL = Utils.getCursorDouble(pcursor, "SUGGORDINCL");
            _PURORDHDR.DocTallyExcl = Utils.getCursorDouble(pcursor, "DocTallyExcl");
            _PURORDHDR.DocTallyIncl = Utils.getCursorDouble(pcursor, "DocTallyIncl");
            _PURORDHDR.CCYRate = Utils.getCursorDouble(pcursor, "CCYRate");
            _PURORDHDR.CCYTotalIncl = Utils.getCursorDouble(pcursor, "CCYTotalIncl");
            _PURORDHDR.CCYTotalVAT = Utils.getCursorDouble(pcursor, "CCYTotalVAT");
            _PURORDHDR.CCYTotalExcl = Utils.getCursorDouble(pcursor, "CCYTotalExcl");
            _PURORDHDR.AP = Utils.getCursorINT(pcursor, "AP");
            _PURORDHDR.EXTENDEDDAYS = Utils.getCursorINT(pcursor, "EXTENDEDDAYS");
            _PURORDHDR.DETAILLINES = Utils.getCursorINT(pcursor, "DETAILLINES");
            _PURORDHDR.WH = Utils.getCursorString(pcursor, "WH");
            _PURORDHDR.GRVNO = Utils.getCursorINT(pcursor, "GRVNO");
            _PURORDHDR.ORDCARDNO = Utils.getCursorINT(pcursor, "ORDCARDNO");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToPURORDHDR failed", e);
        }

        return _PURORDHDR;
    }

    /**
     * retrieve the first PURORDHDR for a company, branch and order number.
     * @return PURORDHDR, or null if none is found.
     */
    public PURORDHDR getPURORDHDR(String CO, String BRANCH,
                                  int ORDERNO) {
        // Stays null when no row matches or when the open or query throws.
        PURORDHDR mPURORDHDR = null;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Ordered by RECID ascending, so when several rows share the key, the one with the
            // lowest RECID is returned.
            try (Cursor cursor = database.query("PURORDHDR", null,
                    "CO=? AND BRANCH=? AND ORDERNO=? ",
                    new String[]{CO, BRANCH, String.valueOf(ORDERNO)}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                // After moveToFirst on an empty result the cursor sits after the last row, so no
                // header is built and null is returned.
                if (!cursor.isAfterLast()) {
                    mPURORDHDR = cursorToPURORDHDR(cursor);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getPURORDHDR failed", e);
        }

        return mPURORDHDR;
    }

}
