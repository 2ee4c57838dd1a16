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
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMasterSum;
import za.co.melsania.genesissystems.model.DEBMstAltReps;

public class accountDB {

    private SQLiteDatabase database;

    /**
     * Lists open accounts of the branch that have POS transactions, highest TOTAL first, capped at
     * the count from setting 933. It never returns null.
     */
    public List<DEBMasterSum> topBuyerDEBMasters(String CO, String Branch,
                                                 String Salesrep, String KeyWord, String NDate) {
        List<DEBMasterSum> journals = new ArrayList<>();
        try {

            // Reopen when there is no handle, when it is closed, or when the current thread holds
            // its lock.
            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (database != null) {
                if (database.isOpen()) {
                    // If the current thread still holds the lock after reopening, nothing is
                    // queried and the empty list is returned.
                    if (!database.isDbLockedByCurrentThread()) {

                        // number of top buyers to list, from system setting 933 (default 10)
                        int WCN = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 933));
                        // A setting of zero or less falls back to 10 buyers.
                        if (WCN <= 0)
                            WCN = 10;


                        String Today = GENESIS.dateFormat.format(new Date());

                        String PBLEMail = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 902);

                        boolean EMail = false;

                        if (PBLEMail.equalsIgnoreCase("Y"))
                            EMail = true;

                        String Ignore_Acc = Utils.Number_Map_String(GENESIS.CO_Param, 76);

                        List<String> args = new ArrayList<>();

                        StringBuilder WWSQL = new StringBuilder(" WHERE  T0.CO=" + Utils.QuotedStr(CO) +
                                " AND T0.BRANCH=" + Utils.QuotedStr(Branch) + "   AND T0.Status='O' AND  T0.Account<>? ");
                        // Bind arguments are positional. The ignore account must be added before
                        // NDate, matching the order of the ? marks.
                        args.add(String.valueOf(Ignore_Acc));

                        WWSQL.append(" AND EXISTS (SELECT 1 FROM DEBTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account AND S0.TxTp IN ('POSCSH','POSASL','POSCSR','POSART')");

                        // NDate must not be null. A null value throws here, the catch below
                        // swallows it, and an empty list is returned.
                        if (!NDate.isEmpty()) {
                            WWSQL.append(" AND S0.TranDate=? ");
                            args.add(NDate);
                        }

                        if (Salesrep != null && !Salesrep.isEmpty()) {
                            // The inner S0 here names DEBMstAltReps and applies only inside its
                            // own sub-select. The outer S0 still refers to DEBTxan.
                            WWSQL.append(" AND ( T0.Salesrep=").append(Utils.QuotedStr(Salesrep)).append("   OR EXISTS(SELECT 1 FROM DEBMstAltReps S0 WHERE S0.CO=T0.CO AND  S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account  AND S0.[Salesrep] =").append(Utils.QuotedStr(Salesrep)).append(" )  ) ");
                        }

                        // The keyword filter is appended after the EXISTS is closed, so it tests
                        // T0 and not the transactions.
                        WWSQL.append(" ) ").append(buildDEBKeywordWhere(KeyWord));


                        // TOTAL counts debits as positive and credits as negative. For example, a
                        // D of 100 and a C of 30 give 70. It sums every POS transaction of the
                        // account, so NDate only decides which accounts qualify, not the amount.
                        // The ORDER BY repeats the same expression, so both must be changed
                        // together.
                        String SQL =
                                " SELECT T0.RECID,T0.CO,T0.BRANCH,T0.Account,T0.Name,T0.[DebtorType] ,(SELECT SUM(CASE WHEN S0.DrCr='D' THEN S0.Amount ELSE S0.Amount*-1 END) FROM DEBTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account AND S0.TxTp IN ('POSCSH','POSASL','POSCSR','POSART')) AS [TOTAL]  FROM DEBMaster T0  "
                                        + WWSQL + " ORDER BY (SELECT SUM(CASE WHEN S0.DrCr='D' THEN S0.Amount ELSE S0.Amount*-1 END) FROM DEBTxan S0  WHERE S0.CO=T0.CO AND S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account AND S0.TxTp IN ('POSCSH','POSASL','POSCSR','POSART')) DESC  LIMIT " + WCN;

                        Cursor cursor = database.rawQuery(SQL, args.toArray(new String[0]));

                        try {
                            // On an empty cursor, isAfterLast is already true, so the loop does
                            // not run.
                            cursor.moveToFirst();
                            while (!cursor.isAfterLast()) {
                                DEBMasterSum journal = cursorToDEBMasterSum(cursor);
                                journals.add(journal);

                                cursor.moveToNext();
                            }
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Rows read before a failure stay in the returned list.
            Log.e("SQL LITE ER", "[topBuyerDEBMasters]::" + Objects.toString(e.getMessage()));
            e.fillInStackTrace();
        }
        return journals;
    }

    /**
     * Counts accounts of the branch, optionally limited by status, excluded accounts and salesrep.
     * IG_ACC and STATUS must not be null, because looping over null throws and the method returns
     * 0. An empty array drops that filter.
     */
    public int Total_DEBMasters(int TopCount, String CO, String Branch, String Salesrep, String[] IG_ACC, String[] STATUS) {
        int TOT = 0;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();


            StringBuilder IGFILTER = new StringBuilder();
            for (String IG_ACCOUNT : IG_ACC) {

                // StringBuilder.isEmpty is only available from API 35. Older devices test the
                // built string instead.
                if (Build.VERSION.SDK_INT >= 35) {
                    if (!IGFILTER.isEmpty())
                        IGFILTER.append(",");
                } else {
                    if (!IGFILTER.toString().isEmpty())
                        IGFILTER.append(",");
                }
                IGFILTER.append(Utils.QuotedStr(IG_ACCOUNT));
            }


            StringBuilder STFILTER = new StringBuilder();
            for (String ST : STATUS) {

                if (Build.VERSION.SDK_INT >= 35) {
                    if (!STFILTER.isEmpty())
                        STFILTER.append(",");
                } else {
                    if (!STFILTER.toString().isEmpty())
                        STFILTER.append(",");
                }
                STFILTER.append(Utils.QuotedStr(ST));
            }


            StringBuilder WWSQL = new StringBuilder(" WHERE  T0.CO=" + Utils.QuotedStr(CO) + "  ");
            WWSQL.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(Branch)).append("  ");
            // The status filter is added only when at least one status was given.
            if (!STFILTER.toString().isEmpty()) {
                WWSQL.append(" AND T0.Status IN (").append(STFILTER).append(") ");
            }
            if (!IGFILTER.toString().isEmpty()) {
                WWSQL.append(" AND T0.Account NOT IN (").append(IGFILTER).append(") ");
            }

            if (Salesrep != null && !Salesrep.isEmpty()) {
                WWSQL.append(" AND ( T0.Salesrep=").append(Utils.QuotedStr(Salesrep)).append("  ");
                WWSQL.append(" OR EXISTS(SELECT 1 FROM DEBMstAltReps S0 WHERE S0.CO=T0.CO AND  S0.BRANCH=T0.BRANCH AND S0.Account=T0.Account  AND S0.[Salesrep] =").append(Utils.QuotedStr(Salesrep)).append(" ) ").append(" ) ");
            }


            String SQL =
                    " SELECT COUNT(T0.RECID) AS 'TOT'   FROM DEBMaster T0  " + WWSQL;


            // LIMIT is appended only for a positive TopCount.
            if (TopCount > 0) {
                SQL += " LIMIT " + TopCount;
            }


            try (Cursor cursor = database.rawQuery(SQL, null)) {
                cursor.moveToFirst();

                // TOT stays 0 when no row comes back or the query fails.
                if (!cursor.isAfterLast()) {
                    TOT = Utils.getCursorINT(cursor, "TOT");
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "Total_DEBMasters failed", e);
        }
        return TOT;
    }

    public void deleteDEBMstAltReps() {

        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            // A null where clause removes every row of the table.
            database.delete("DEBMstAltReps", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAltReps failed", e);
        }
    }

    public void deleteDEBMstAltReps(int RecID) {

        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            // RecID is written into the clause as a quoted literal.
            database.delete("DEBMstAltReps", "RECID='" + RecID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAltReps failed", e);
        }
    }

    public void deleteDEBMstAltReps(String CO, String Branch, String Account) {

        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            database.delete("DEBMstAltReps", "CO=? AND BRANCH=?  AND Account=?  ", new String[]{CO, Branch, Account});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBMstAltReps failed", e);
        }
    }

    /**
     * Looks for a row with the same CO, branch, account and salesrep. It returns false for a null
     * DC or on any error.
     */
    public boolean checkDEBMstAltReps(DEBMstAltReps DC) {
        boolean Exist = false;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (DC != null) {
                // A null field in DC cannot be bound as an argument. The call then throws, and the
                // method returns false.
                Cursor cursor = database.query("DEBMstAltReps", new String[]{"RECID"}, "CO=? AND BRANCH=?  AND Account=? AND Salesrep=? ", new String[]{DC.CO, DC.Branch, DC.Account, DC.Salesrep}, null, null, null);

                try {
                    if (cursor.moveToFirst()) {
                        Exist = true;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBMstAltReps failed", e);
        }
        return Exist;
    }

    /**
     * Inserts one alternate salesrep row. No duplicate check is done here; updateDEBMstAltReps
     * does that first.
     */
    public boolean createDEBMstAltReps(DEBMstAltReps DC) {
        boolean Created = false;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (DC != null) {
                ContentValues values = new ContentValues();
                values.put("CO", DC.CO);
                values.put("BRANCH", DC.Branch);
                values.put("Account", DC.Account);
                values.put("Salesrep", DC.Salesrep);


                // insert returns -1 on failure. Only a positive row id counts as created.
                if (database.insert("DEBMstAltReps", null, values) > 0) {
                    Created = true;
                }
            }
        } catch (Exception e) {
            Created = false;
            e.fillInStackTrace();
            Log.e("accountDB", "createDEBMstAltReps failed", e);
        }
        return Created;
    }

    /**
     * Creates the row when no match exists, and then returns the result of the insert.
     */
    public boolean updateDEBMstAltReps(DEBMstAltReps DC) {
        boolean Updated = false;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (DC != null) {

                if (!checkDEBMstAltReps(DC))
                    return createDEBMstAltReps(DC);

                ContentValues values = new ContentValues();
                values.put("CO", DC.CO);
                values.put("BRANCH", DC.Branch);
                values.put("Account", DC.Account);
                values.put("Salesrep", DC.Salesrep);

                // The new values equal the match keys, so a matched row keeps its content. True
                // only means that at least one such row was found.
                if (database.update("DEBMstAltReps", values,
                        "CO=? AND BRANCH=?  AND Account=? AND Salesrep=? ",
                        new String[]{DC.CO, DC.Branch, DC.Account, DC.Salesrep}) > 0) {
                    Updated = true;
                }
            }
        } catch (Exception e) {
            Updated = false;
            e.fillInStackTrace();
            Log.e("accountDB", "updateDEBMstAltReps failed", e);
        }
        return Updated;
    }

    /**
     * If reading a column fails, the fields read so far are kept and a partly filled object is
     * returned.
     */
    private DEBMstAltReps cursorToDEBMstAltReps(Cursor cursor) {
        final DEBMstAltReps transaction = new DEBMstAltReps();
        try {
            transaction.recID = Utils.getCursorINT(cursor, "RECID");
            transaction.CO = Utils.getCursorString(cursor, "CO");
            transaction.Branch = Utils.getCursorString(cursor, "BRANCH");
            transaction.Account = Utils.getCursorString(cursor, "Account");
            transaction.Salesrep = Utils.getCursorString(cursor, "Salesrep");
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBMstAltReps failed", e);
        }
        return transaction;
    }

    public List<DEBMstAltReps> getDEBMstAltReps(String CO, String Branch, String Account) {
        final List<DEBMstAltReps> transactions = new ArrayList<>();

        // no account given: no list at all
        if (Account == null || Account.isEmpty())
            return null;

        // A failed query returns the empty or partly filled list, not null as for a missing
        // account.
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();


            String WWSQL = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + "   AND  (T0.BRANCH=" + Utils.QuotedStr(Branch) + " ) AND  (T0.Account=" + Utils.QuotedStr(Account) + " )";

            String SQL = " SELECT T0.*  FROM DEBMstAltReps T0  " + WWSQL + " ORDER BY T0.Account ASC ";

            try (Cursor cursor = database.rawQuery(SQL, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DEBMstAltReps comment = cursorToDEBMstAltReps(cursor);
                    transactions.add(comment);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "getDEBMstAltReps failed", e);
        }
        return transactions;
    }

//============================   OPEN DEBContacts ====================//

    public void deleteDEBContacts() {
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            // A null where clause removes every contact row.
            database.delete("DEBContacts", null, null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBContacts failed", e);
        }
    }

    public void deleteDEBContact(int RecID) {
        try {
            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            // RecID is written into the clause as a quoted literal.
            database.delete("DEBContacts", "RECID='" + RecID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBContact failed", e);
        }
    }

    public void deleteDEBContact(String CO, String Branch, String ACCOUNT) {

        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            database.delete("DEBContacts", "CO=? AND BRANCH=?  AND ACCOUNT=?  ", new String[]{CO, Branch, ACCOUNT});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "deleteDEBContact failed", e);
        }
    }

    /**
     * A contact counts as existing only when CO, branch, account, name and cellphone all match.
     * The same name with a different cellphone is treated as new.
     */
    public boolean checkDEBContact(DEBContact DC) {
        boolean Exist = false;
        try {

            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();


            if (DC != null) {
                // Every one of these five fields must be non-null to be bound. Otherwise the query
                // throws and false is returned.
                Cursor cursor = database.query("DEBContacts", new String[]{"RECID"}, "CO=? AND BRANCH=? AND ACCOUNT=? AND Name=? AND CELLPHONE=? ", new String[]{DC.CO, DC.Branch, DC.Account, DC.Name, DC.CELLPHONE}, null, null, null);

                try {
                    if (cursor.moveToFirst()) {
                        Exist = true;
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("accountDB", "checkDEBContact failed", e);
        }
        return Exist;
    }

    /**
     * Inserts the contact as given, with no duplicate check. Callers use checkDEBContact for that.
     */
    public boolean createDEBContact(DEBContact DC) {
        boolean Created = false;
        try {
            if (database == null)
                open();
            else if (!database.isOpen())
                open();
            else if (database.isDbLockedByCurrentThread())
                open();

            if (DC != null) {

                ContentValues values = new ContentValues();
                values.put("CO", DC.CO);
                values.put("BRANCH", DC.Branch);
                values.put("ACCOUNT", DC.Account);
                values.put("DEBTORTYPE", DC.DEBTORTYPE);
                values.put("TITLE", DC.TITLE);
                values.put("Name", DC.Name);
                values.put("SURNAME", DC.SURNAME);
                values.put("BIRTHDAY", DC.BIRTHDAY);
                values.put("DESIGNATION", DC.DESIGNATION);
                values.put("RESTELCODE1", DC.RESTELCODE1);
                values.put("RESTELPHONE1", DC.RESTELPHONE1);
                values.put("RESTELCODE2", DC.RESTELCODE2);
                values.put("RESTELPHONE2", DC.RESTELPHONE2);
                values.put("BIZTELCODE1", DC.BIZTELCODE1);
                values.put("BIZTELPHONE1", DC.BIZTELPHONE1);
                values.put("CELLPHONE", DC.CELLPHONE);
                values.put("BIZFAXCODE1", DC.BIZFAXCODE1);
                values.put("BIZFAX", DC.BIZFAX);
                values.put("DEPARTMENT", DC.DEPARTMENT);
                values.put("EMAIL", DC.EMAIL);
                values.put("WEBSITE", DC.WEBSITE);
                values.put("TELPHONE", DC.TELPHONE);
                values.put("FAX", DC.FAX);
                values.put("MailStmt", DC.MailStmt);
                values.put("MailInv", DC.MailInv);
                values.put("MailOTP", DC.MailOTP);
                values.put("SMSOTP", DC.SMSOTP);
                values.put("Status", DC.Status);
                values.put("PrtySeq", DC.PrtySeq);
                values.put("SMSTxans", DC.SMSTxans);
                values.put("SMSMarketing", DC.SMSMarketing);

                values.put("WhatsAppStmt", DC.WhatsAppStmt);
                values.put("WhatsAppTxans", DC.WhatsAppTxans);
                values.put("WhatsAppOTP", DC.WhatsAppOTP);
                values.put("WhatsAppMarketing", DC.WhatsAppMarketing);

                values.put("DTODATE", DC.DTODATE);
                values.put("DTOTIME", DC.DTOTIME);
                values.put("DTOUSER", DC.DTOUSER);
                values.put("DTOMACID", DC.DTOMACID);


                // insert returns -1 on failure. Only a positive row id counts as created.
                if (database.insert("DEBContacts", null, values) > 0) {
                    Created = true;
                }
            }
        } catch (Exception e) {
            Created = false;
            e.fillInStackTrace();
            Log.e("accountDB", "createDEBContact failed", e);
        }
        return Created;
    }

}
