package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMstAddresses;

@SuppressWarnings("ALL")
public class accountDB {
    //** variables for Genesis DB...
    private SQLiteDatabase database;
    /**
     * These paging totals are written only by searchDEBContacts and hold the result of the most
     * recent search.
     */
    public int TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM, PAGE_POS;


    /**
     * An existing row is updated and a missing one is created instead. The UPDATE matches on CO,
     * BRANCH, ACCOUNT, Name and CELLPHONE together, so every row sharing all five values is
     * changed. Returns false for null input, when no row changed, or on error.
     */
    public boolean updateDEBContact(DEBContact lData)
    {
        try {
            // The database is opened again when it is missing, closed, or already locked by this
            // thread.
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            if( lData != null ) {
                if( !checkDEBContact(lData) )
                    return createDEBContact(lData);
                // RECID is not among the values, so an update never changes a row's id.
                ContentValues vals = new ContentValues();
                vals.put("CO", lData.CO);
                vals.put("BRANCH", lData.Branch);
                vals.put("ACCOUNT", lData.Account);
                vals.put("DEBTORTYPE", lData.DEBTORTYPE);
                vals.put("TITLE", lData.TITLE);
                vals.put("Name", lData.Name);
                vals.put("SURNAME", lData.SURNAME);
                vals.put("BIRTHDAY", lData.BIRTHDAY);
                vals.put("DESIGNATION", lData.DESIGNATION);
                vals.put("RESTELCODE1", lData.RESTELCODE1);
                vals.put("RESTELPHONE1", lData.RESTELPHONE1);
                vals.put("RESTELCODE2", lData.RESTELCODE2);
                vals.put("RESTELPHONE2", lData.RESTELPHONE2);
                vals.put("BIZTELCODE1", lData.BIZTELCODE1);
                vals.put("BIZTELPHONE1", lData.BIZTELPHONE1);
                vals.put("CELLPHONE", lData.CELLPHONE);
                vals.put("BIZFAXCODE1", lData.BIZFAXCODE1);
                vals.put("BIZFAX", lData.BIZFAX);
                vals.put("DEPARTMENT", lData.DEPARTMENT);
                vals.put("EMAIL", lData.EMAIL);
                vals.put("WEBSITE", lData.WEBSITE);
                vals.put("TELPHONE", lData.TELPHONE);
                vals.put("FAX", lData.FAX);
                vals.put("MailStmt", lData.MailStmt);
                vals.put("MailInv", lData.MailInv);
                vals.put("MailOTP", lData.MailOTP);
                vals.put("SMSOTP", lData.SMSOTP);
                vals.put("Status", lData.Status);
                vals.put("PrtySeq", lData.PrtySeq);
                vals.put("SMSTxans", lData.SMSTxans);
                vals.put("SMSMarketing", lData.SMSMarketing);
                vals.put("WhatsAppStmt", lData.WhatsAppStmt);
                vals.put("WhatsAppTxans", lData.WhatsAppTxans);
                vals.put("WhatsAppOTP", lData.WhatsAppOTP);
                vals.put("WhatsAppMarketing", lData.WhatsAppMarketing);
                vals.put("DTODATE", lData.DTODATE);
                vals.put("DTOTIME", lData.DTOTIME);
                vals.put("DTOUSER", lData.DTOUSER);
                vals.put("DTOMACID", lData.DTOMACID);
                // key values are bound as arguments so quotes in names cannot break the query
                long rt = database.update("DEBContacts", vals, "CO=? AND BRANCH=? AND ACCOUNT=? AND Name=? AND CELLPHONE=? ",
                        new String[]{String.valueOf(lData.CO), String.valueOf(lData.Branch), String.valueOf(lData.Account), String.valueOf(lData.Name), String.valueOf(lData.CELLPHONE)});

                // update returns the number of rows changed, so 0 means no row matched the key.
                if (rt > 0) return true;
            }
            return false;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "updateDEBContact failed", e);
        }
        return false;
    }

    /**
     * The cursor must already sit on a row. If any column read fails, the partly filled contact is
     * still returned rather than null.
     */
    private DEBContact cursorToDEBContact(Cursor cursor)
    {
        DEBContact lData = new DEBContact();
        try {
            lData.recID = Utils.getCursorINT(cursor, "RECID");
            lData.CO = Utils.getCursorString(cursor, "CO");
            lData.Branch = Utils.getCursorString(cursor, "BRANCH");
            lData.Account = Utils.getCursorString(cursor, "ACCOUNT");
            lData.DEBTORTYPE = Utils.getCursorString(cursor, "DEBTORTYPE");
            lData.TITLE = Utils.getCursorString(cursor, "TITLE");
            lData.Name = Utils.getCursorString(cursor, "Name");
            lData.SURNAME = Utils.getCursorString(cursor, "SURNAME");
            lData.BIRTHDAY = Utils.getCursorString(cursor, "BIRTHDAY");
            lData.DESIGNATION = Utils.getCursorString(cursor, "DESIGNATION");
            lData.RESTELCODE1 = Utils.getCursorString(cursor, "RESTELCODE1");
            lData.RESTELPHONE1 = Utils.getCursorString(cursor, "RESTELPHONE1");
            lData.RESTELCODE2 = Utils.getCursorString(cursor, "RESTELCODE2");
            lData.RESTELPHONE2 = Utils.getCursorString(cursor, "RESTELPHONE2");
            lData.BIZTELCODE1 = Utils.getCursorString(cursor, "BIZTELCODE1");
            lData.BIZTELPHONE1 = Utils.getCursorString(cursor, "BIZTELPHONE1");
            lData.CELLPHONE = Utils.getCursorString(cursor, "CELLPHONE");
            lData.BIZFAXCODE1 = Utils.getCursorString(cursor, "BIZFAXCODE1");
            lData.BIZFAX = Utils.getCursorString(cursor, "BIZFAX");
            lData.DEPARTMENT = Utils.getCursorString(cursor, "DEPARTMENT");
            lData.EMAIL = Utils.getCursorString(cursor, "EMAIL");
            lData.WEBSITE = Utils.getCursorString(cursor, "WEBSITE");
            lData.TELPHONE = Utils.getCursorString(cursor, "TELPHONE");
            lData.FAX = Utils.getCursorString(cursor, "FAX");
            lData.MailStmt = Utils.getCursorString(cursor, "MailStmt");
            lData.MailInv = Utils.getCursorString(cursor, "MailInv");
            lData.MailOTP = Utils.getCursorString(cursor, "MailOTP");
            lData.SMSOTP = Utils.getCursorString(cursor, "SMSOTP");
            lData.Status = Utils.getCursorString(cursor, "Status");
            lData.PrtySeq = Utils.getCursorINT(cursor, "PrtySeq");
            lData.SMSTxans = Utils.getCursorString(cursor, "SMSTxans");
            lData.SMSMarketing = Utils.getCursorString(cursor, "SMSMarketing");
            lData.WhatsAppStmt = Utils.getCursorString(cursor, "WhatsAppStmt");
            lData.WhatsAppTxans = Utils.getCursorString(cursor, "WhatsAppTxans");
            lData.WhatsAppOTP = Utils.getCursorString(cursor, "WhatsAppOTP");
            lData.WhatsAppMarketing = Utils.getCursorString(cursor, "WhatsAppMarketing");
            lData.DTODATE = Utils.getCursorString(cursor, "DTODATE");
            lData.DTOTIME = Utils.getCursorString(cursor, "DTOTIME");
            lData.DTOUSER = Utils.getCursorString(cursor, "DTOUSER");
            lData.DTOMACID = Utils.getCursorString(cursor, "DTOMACID");
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBContact failed", e);
        }
        return lData;
    }

    public List<DEBContact> getDEBContacts(String CO, String branch, String account)
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            // An empty or null account returns null, not an empty list. Callers must handle null,
            // an empty list when nothing matches, and on error whatever rows were read before the
            // failure. The same holds for the other getDEBContacts queries.
            if( account == null || account.isEmpty())
                return null;
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            String strSQL =" SELECT T0.*  FROM DEBContacts T0  ";
            String whereClause = " WHERE  T0.CO=" +Utils.QuotedStr(CO)+ "   AND "+
                                " (T0.BRANCH="+Utils.QuotedStr(branch)+" ) AND "+
                                " (T0.ACCOUNT="+Utils.QuotedStr(account)+" )" ;
            strSQL = strSQL + whereClause + " ORDER BY T0.DESIGNATION ASC ,T0.PrtySeq ASC ,T0.Name ASC ";
            try (Cursor cursor = database.rawQuery(strSQL, null)) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // does not run and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBContacts failed", e);
        }
        return items;
    }
    /**
     * Only active ('A') contacts with a non-empty cellphone are returned, and all three OTP flags
     * must equal the given values at once.
     */
    public List<DEBContact> getDEBContacts_OTPs(String CO, String branch, String account, String SMSOTP, String WhatsAppOTP, String MailOTP)
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            if( account == null || account.isEmpty())
                return null;
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            String strSQL =" SELECT T0.*  FROM DEBContacts T0  ";
            String whereClause = " WHERE  T0.CO=" +Utils.QuotedStr(CO)+ "   AND "+
                                " (T0.BRANCH="+Utils.QuotedStr(branch)+" ) AND "+
                                " (T0.ACCOUNT="+Utils.QuotedStr(account)+" ) AND "+
                                " (T0.CELLPHONE!='' ) AND "+
                                " (T0.Status='A' ) AND "+
                                " (T0.MailOTP="+Utils.QuotedStr(MailOTP)+" ) AND "+
                                " (T0.WhatsAppOTP="+Utils.QuotedStr(WhatsAppOTP)+" ) AND "+
                                " (T0.SMSOTP="+Utils.QuotedStr(SMSOTP)+" )" ;
            strSQL = strSQL + whereClause + " ORDER BY T0.DESIGNATION ASC ,T0.PrtySeq ASC ,T0.Name ASC ";
            try (Cursor cursor = database.rawQuery(strSQL, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBContacts_OTPs failed", e);
        }
        return items;
    }
    /**
     * Only active ('A') contacts are returned, and both statement flags must equal the given
     * values. Unlike the OTP query, an empty cellphone is allowed.
     */
    public List<DEBContact> getDEBContacts_STMT(String CO, String branch, String account, String MailStmt, String WhatsAppStmt) //StatementsOn
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            if( account == null || account.isEmpty())
                return null;
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            String strSQL =" SELECT T0.*  FROM DEBContacts T0  ";
            String whereClause = " WHERE  T0.CO=" +Utils.QuotedStr(CO)+ "   AND "+
                                " (T0.BRANCH="+Utils.QuotedStr(branch)+" ) AND "+
                                " (T0.ACCOUNT="+Utils.QuotedStr(account)+" ) AND "+
                                " (T0.Status='A' ) AND "+
                                " (T0.MailStmt="+Utils.QuotedStr(MailStmt)+" ) AND "+
                                " (T0.WhatsAppStmt="+Utils.QuotedStr(WhatsAppStmt)+" )" ;
            strSQL = strSQL + whereClause + " ORDER BY T0.DESIGNATION ASC ,T0.PrtySeq ASC ,T0.Name ASC ";
            try (Cursor cursor = database.rawQuery(strSQL, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBContacts_STMT failed", e);
        }
        return items;
    }
    /**
     * PrtySeq is the first sort key here, whereas the other contact queries sort by DESIGNATION
     * first.
     */
    public List<DEBContact> getDEBContacts_INV(String CO, String branch, String account, String MailInv, String WhatsAppStmt)
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            if( account == null || account.isEmpty())
                return null;
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            String strSQL =" SELECT T0.*  FROM DEBContacts T0  ";
            String whereClause = " WHERE  T0.CO=" +Utils.QuotedStr(CO)+ "   AND "+
                                " (T0.BRANCH="+Utils.QuotedStr(branch)+" ) AND "+
                                " (T0.ACCOUNT="+Utils.QuotedStr(account)+" ) AND "+
                                " (T0.Status='A' ) AND "+
                                " (T0.MailInv="+Utils.QuotedStr(MailInv)+" ) AND "+
                                " (T0.WhatsAppStmt="+Utils.QuotedStr(WhatsAppStmt)+" )" ;
            strSQL = strSQL + whereClause + " ORDER BY T0.PrtySeq ASC,T0.DESIGNATION ASC  ,T0.Name ASC ";
            try (Cursor cursor = database.rawQuery(strSQL, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBContacts_INV failed", e);
        }
        return items;
    }

    /**
     * Each call resets TOTAL_RECORDS, TOTAL_PAGES, PAGE_NUM and PAGE_POS, and callers read them
     * afterwards. When pageSize is 0 or less, every match is returned and the totals stay at 0.
     */
    public List<DEBContact> searchDEBContacts(String CO, String branch, String account, boolean ExcludeMain, String keywordInput, int pageNum, int pageSize)
    {
        List<DEBContact> items = new ArrayList<>();
        try {
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            // A null keyword becomes an empty string before the keyword filter is built.
            String keyword = keywordInput == null ? "" : keywordInput;
            TOTAL_PAGES = 0;
            PAGE_NUM = pageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder sbTables = new StringBuilder(" FROM DEBContacts T0  ");
            StringBuilder sbWhere = new StringBuilder(" WHERE  T0.CO="+Utils.QuotedStr(CO)+"   AND ");
            sbWhere.append(" T0.BRANCH="+Utils.QuotedStr(branch)+"   AND ");
            sbWhere.append(" T0.ACCOUNT="+Utils.QuotedStr(account)+"  ");
            if( ExcludeMain )
                sbWhere.append(" AND  UPPER(T0.DESIGNATION)<>'MAIN ACCOUNT'  ");
            sbWhere.append(buildDEBContactKeywordWhere(keyword));
            StringBuilder sbSelect = new StringBuilder(" SELECT T0.* ").append(sbTables).append(sbWhere).append(" ORDER BY T0.DESIGNATION ASC,T0.PrtySeq ASC ,T0.Name ASC ");
            // paging: count the matches first
            if( pageSize>0 ) {
                // The count reuses the same FROM and WHERE text as the row query, so TOTAL_RECORDS
                // counts exactly the rows the paged query can return. ORDER BY is left out because
                // it does not change a count.
                StringBuilder sbCount = new StringBuilder(" SELECT COUNT(T0.RECID) AS 'TOT'  ").append(sbTables).append(sbWhere);
                try (Cursor cursor = database.rawQuery(sbCount.toString(), null)) {
                    cursor.moveToFirst();
                    // A COUNT query yields a single row, so the loop reads it once and stops.
                    while (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                        break;
                    }
                }
                // Partial pages round up, so 23 matches at 10 per page give 3 pages. No matches
                // give 0 pages.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) pageSize);
                // Page N starts at row (N-1)*pageSize, so page 3 with size 10 starts at offset 20.
                // A pageNum of 0 or less gives a negative offset, which is reset to page 1 at
                // offset 0.
                PAGE_POS = ((PAGE_NUM - 1) * pageSize);
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
            if(pageSize>0) {
                // The offset is recomputed from PAGE_NUM after the reset above. A page past
                // TOTAL_PAGES is not clamped and simply returns an empty list.
                sbSelect.append(" LIMIT ").append((PAGE_NUM - 1) * pageSize).append(",").append(pageSize);
            }
            try (Cursor cursor = database.rawQuery(sbSelect.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    items.add(cursorToDEBContact(cursor));
                    cursor.moveToNext();
                }
            }
            return items;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("accountDB", "searchDEBContacts failed", e);
            return items;
        }
    }

    //** !!!!!!DEBMstAddresses
    public void deleteDEBMstAddresses()
    {
        // A null where clause deletes every row in DEBMstAddresses.
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            database.delete("DEBMstAddresses", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAddresses failed", e);
        }
    }
    public void deleteDEBMstAddresses(int recID)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            database.delete("DEBMstAddresses", "RECID='" +recID+ "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAddresses failed", e);
        }
    }
    public void deleteDEBMstAddresses(String CO, String Branch, String Account)
    {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            // String.valueOf(null) yields the text "null", so a null argument matches the literal
            // text null rather than SQL NULL. The same applies to the other bound arguments here.
            database.delete("DEBMstAddresses", "CO=? AND BRANCH=? AND ACCOUNT=? ",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(Account)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAddresses failed", e);
        }
    }
    /**
     * Returns true when any row matches all seven fields. Null input or an error returns false.
     */
    public boolean checkDEBMstAddresses(DEBMstAddresses lData)
    {
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            if (lData != null) {
                cursor = database.query("DEBMstAddresses", new String[]{"RECID"}, "CO=? AND BRANCH=? AND ACCOUNT=? AND Description=? AND Surname=? AND FirstName=? AND Company=? ",
                        new String[]{String.valueOf(lData.CO), String.valueOf(lData.Branch), String.valueOf(lData.Account), String.valueOf(lData.Description), String.valueOf(lData.Surname), String.valueOf(lData.FirstName), String.valueOf(lData.Company)}, null, null, null);
                boolean found = cursor != null && cursor.moveToFirst();
                return found;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBMstAddresses failed", e);
        } finally {
            // This runs even after the return above, so the cursor is closed on every path.
            if( cursor != null )
                cursor.close();
        }
        return false;
    }
    /**
     * Checks existence by recID alone, ignoring the other fields.
     */
    public boolean checkDEBMstAddresses_ID(DEBMstAddresses lData)
    {
        Cursor cursor = null;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread())
                open();
            if (lData != null) {
                cursor = database.query("DEBMstAddresses", new String[]{"RECID"}, "RECID='" + lData.recID + "' ", null, null, null, null);
                boolean found = cursor != null && cursor.moveToFirst();
                return found;
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBMstAddresses_ID failed", e);
        } finally {
            if( cursor != null )
                cursor.close();
        }
        return false;
    }
    /**
     * Inserts without checking for an existing match, so calling this twice stores duplicates.
     * RECID is left for the database to assign. insert returns -1 on failure, which is reported as
     * false.
     */
    public boolean createDEBMstAddresses(DEBMstAddresses lData)
    {
        try {
            if(database==null || !database.isOpen() || database.isDbLockedByCurrentThread() )
                open();
            if (lData != null) {
                ContentValues vals = new ContentValues();
                vals.put("CO", lData.CO);
                vals.put("BRANCH", lData.Branch);
                vals.put("ACCOUNT", lData.Account);
                vals.put("Description", lData.Description);
                vals.put("Surname", lData.Surname);
                vals.put("FirstName", lData.FirstName);
                vals.put("Company", lData.Company);
                vals.put("Telephone", lData.Telephone);
                vals.put("Cellphone", lData.Cellphone);
                vals.put("Address1", lData.Address1);
                vals.put("Address2", lData.Address2);
                vals.put("Address3", lData.Address3);
                vals.put("Address4", lData.Address4);
                vals.put("PostCode", lData.PostCode);
                vals.put("CityCode", lData.CityCode);
                vals.put("VATNumber", lData.VATNumber);
                vals.put("RegNo", lData.RegNo);
                vals.put("Longitude", lData.Longitude);
                vals.put("Latitude", lData.Latitude);
                vals.put("TravelDistance", lData.TravelDistance);
                vals.put("BillingAddr", lData.BillingAddr);
                vals.put("ShippingAddr", lData.ShippingAddr);
                // SQLite column names ignore case, so DTODate here and DTODATE elsewhere name the
                // same column.
                vals.put("DTODate", lData.DTODATE);
                vals.put("DTOTime", lData.DTOTIME);
                vals.put("DTOUser", lData.DTOUSER);
                vals.put("DTOMacID", lData.DTOMACID);
                long rt = database.insert("DEBMstAddresses", null, vals);
                if (rt > 0) return true;
            }
            return false;
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "createDEBMstAddresses failed", e);
            return false;
        }
    }
}
