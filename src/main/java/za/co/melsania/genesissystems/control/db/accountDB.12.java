package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBTxan;

/**
 * Data access for the DEBTxan table. Every public method opens the database itself when needed, so
 * callers do not open it first. The single-row methods log errors and report them only as a false
 * result or not at all.
 */
public class accountDB {

    // Database fields
    private SQLiteDatabase database;

    public void deleteDEBTxan(String CO, String Branch) {

        try {
            // The database is reopened when it is null or closed, and also when this thread
            // already holds its lock.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This removes every DEBTxan row for the CO and branch, across all accounts, before
            // fresh rows are loaded.
            database.delete("DEBTxan",
                    "CO='" + Utils.escapeSql(CO) + "' AND BRANCH='" + Utils.escapeSql(Branch) + "'  ", null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteDEBTxan failed", ex);
        }
    }

    public void deleteDEBTxan(String CO, String Branch, String AcC) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // The filter narrows the branch-wide delete to one account.
            database.delete("DEBTxan",
                    "CO='" + Utils.escapeSql(CO) + "' AND BRANCH='" + Utils.escapeSql(Branch) + "' AND Account='" + Utils.escapeSql(AcC) + "'  ", null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteDEBTxan failed", ex);
        }
    }

    public void deleteDEBTxan_OldTXAN(String CO, String Branch, Date today) {

        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This removes rows flagged OldTxan='Y' together with any row dated before today, for
            // this CO and branch across all accounts.
            database.delete("DEBTxan",
                    "CO='" + Utils.escapeSql(CO) + "' AND BRANCH='" + Utils.escapeSql(Branch) + "' AND (OldTxan='Y' OR TranDate<" + Utils.QuotedStr(GENESIS.dateFormat.format(today)) + ") ",
                    null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteDEBTxan_OldTXAN failed", ex);
        }
    }

    public void deleteDEBTxan_OldTXAN(String CO, String Branch, String AcC, Date today) {

        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This is the same rule as the branch-wide version, but limited to one account.
            database.delete("DEBTxan",
                    "CO='" + Utils.escapeSql(CO) + "' AND BRANCH='" + Utils.escapeSql(Branch) + "'  AND Account='" + Utils.escapeSql(AcC) + "' AND (OldTxan='Y' OR TranDate<" + Utils.QuotedStr(GENESIS.dateFormat.format(today)) + ")", null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteDEBTxan_OldTXAN failed", ex);

        }
    }

    public boolean checkDEBTxan(DEBTxan debtxan) {

        boolean result = false;

        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // This stays empty when debtxan is null, and then no query is run.
            String whereclause = "";
            if (debtxan != null)

            {

                // whereclause is always empty here, so the ternary always takes its first branch
                // and the filter starts with CO.
                whereclause += (whereclause.isEmpty() ? "CO='" + Utils.escapeSql(debtxan.CO) + "'" : " AND CO='" + Utils.escapeSql(debtxan.CO) + "'");
                // The match key is CO, Account, TxTp, DocNo, DrCr, TxNo, Reference and AP. Branch
                // is deliberately absent, so the same key in two branches counts as one existing
                // row.
                whereclause += " AND Account='" + Utils.escapeSql(debtxan.Account) + "' ";
                whereclause += " AND TxTp='" + Utils.escapeSql(debtxan.TxTp) + "'";
                whereclause += " AND DocNo='" + Utils.escapeSql(debtxan.DocNo) + "'";
                whereclause += " AND DrCr='" + Utils.escapeSql(debtxan.DrCr) + "'";
                whereclause += " AND TxNo='" + Utils.escapeSql(debtxan.TxNo) + "'";
                whereclause += " AND Reference='" + Utils.escapeSql(debtxan.Reference) + "'";
                whereclause += " AND AP='" + Utils.escapeSql(debtxan.AP) + "'";

                // Only RECID is fetched, because the method only needs to know whether any row
                // matches. Any number of matches gives true.
                try (Cursor cursor = database.query("DEBTxan", new String[]{"RECID"}, whereclause, null, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        result = true;
                    } else {
                        result = false;
                    }
                }
            }


        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "checkDEBTxan failed", ex);

        }
        // This is false for a null debtxan, for no match, and for any exception, so a failed query
        // looks the same as a missing row.
        return result;
    }

    public boolean createDEBTxan(DEBTxan debtxan) {

        boolean result = false;
        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A null debtxan writes nothing and returns false.
            if (debtxan != null)

            {

                // This column list must match the batch insert, the update and cursorToDEBTxan. A
                // column added in one place and not the others is either lost on write or not read
                // back.
                ContentValues values = new ContentValues();
                values.put("OldTxan", debtxan.OldTxan);
                values.put("CO", debtxan.CO);
                values.put("BRANCH", debtxan.Branch);
                values.put("Account", debtxan.Account);
                values.put("DebtorType", debtxan.DebtorType);
                values.put("DTODate", debtxan.DTODate);
                values.put("DTOTime", debtxan.DTOTime);
                values.put("DTOUser", debtxan.DTOUser);
                values.put("DTOMacID", debtxan.DTOMacID);
                values.put("AP", debtxan.AP);
                values.put("DCurr", debtxan.DCurr);
                values.put("D030", debtxan.D030);
                values.put("D060", debtxan.D060);
                values.put("D090", debtxan.D090);
                values.put("D120", debtxan.D120);
                values.put("D150", debtxan.D150);
                values.put("D180", debtxan.D180);
                values.put("DOver", debtxan.DOver);
                values.put("SubAccount", debtxan.SubAccount);
                values.put("SourceBranch", debtxan.SourceBranch);
                values.put("TranDate", debtxan.TranDate);
                values.put("DocType", debtxan.DocType);
                values.put("DocNo", debtxan.DocNo);
                values.put("Reference", debtxan.Reference);
                values.put("TxTp", debtxan.TxTp);
                values.put("Details", debtxan.Details);
                values.put("DrCr", debtxan.DrCr);
                values.put("VATCode", debtxan.VATCode);
                values.put("BaseDocType", debtxan.BaseDocType);
                values.put("BaseDocNo", debtxan.BaseDocNo);
                values.put("BaseDocDate", debtxan.BaseDocDate);
                values.put("TermCode", debtxan.TermCode);
                values.put("PaymentDue", debtxan.PaymentDue);
                values.put("PaymentMethod", debtxan.PaymentMethod);
                values.put("PaymentRef", debtxan.PaymentRef);
                values.put("PaymentStatus", debtxan.PaymentStatus);
                values.put("Previouspost", debtxan.Previouspost);
                values.put("TargetdocType", debtxan.TargetdocType);
                values.put("TargetDocNo", debtxan.TargetDocNo);
                values.put("PaymentDate", debtxan.PaymentDate);
                values.put("Notepad", debtxan.Notepad);
                values.put("PaymentBank", debtxan.PaymentBank);
                values.put("PostingDate", debtxan.PostingDate);
                values.put("ProductionDate", debtxan.ProductionDate);
                values.put("ReasonCode", debtxan.ReasonCode);
                values.put("DealRangeDays", debtxan.DealRangeDays);
                values.put("GLAccNo", debtxan.GLAccNo);
                values.put("Gltrace", debtxan.Gltrace);
                values.put("TxNo", debtxan.TxNo);
                values.put("GLSubAccNo", debtxan.GLSubAccNo);
                values.put("Amount", debtxan.Amount);
                values.put("VATAmount", debtxan.VATAmount);
                values.put("VATRate", debtxan.VATRate);
                values.put("Balance", debtxan.Balance);
                values.put("Discount", debtxan.Discount);
                values.put("DiscVATRate", debtxan.DiscVATRate);
                values.put("DiscVATAmount", debtxan.DiscVATAmount);
                values.put("PaidAmount", debtxan.PaidAmount);
                long insertId = 0;


                // SQLiteDatabase.insert returns -1 on failure, otherwise the new row id. RECID is
                // not put, so its value comes from the table.
                insertId = database.insert("DEBTxan", null,
                        values);

                // Any positive row id counts as success.
                if (insertId > 0) {
                    result = true;
                } else {
                    result = false;
                }

            }

        } catch (Exception ex) {

            ex.fillInStackTrace();
            Log.e("accountDB", "createDEBTxan failed", ex);

        }
        return result;
    }

    public void createDEBTxan(List<DEBTxan> debtxan) {

        // Unlike the single-row methods, this one has no outer catch. Errors from open() or from
        // the transaction calls propagate to the caller.
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        // One transaction wraps the whole list, so rows are committed together instead of one
        // commit per insert.
        database.beginTransaction();
        try {
            for (DEBTxan txan : debtxan) {
                // Each row has its own catch, so a row that throws is logged and skipped while the
                // rest are still committed. insert() reports its own failures by returning -1, and
                // that result is not checked here, so such rows are skipped silently.
                try {

                    ContentValues values = new ContentValues();
                    values.put("OldTxan", txan.OldTxan);
                    values.put("CO", txan.CO);
                    values.put("BRANCH", txan.Branch);
                    values.put("Account", txan.Account);
                    values.put("DebtorType", txan.DebtorType);
                    values.put("DTODate", txan.DTODate);
                    values.put("DTOTime", txan.DTOTime);
                    values.put("DTOUser", txan.DTOUser);
                    values.put("DTOMacID", txan.DTOMacID);
                    values.put("AP", txan.AP);
                    values.put("DCurr", txan.DCurr);
                    values.put("D030", txan.D030);
                    values.put("D060", txan.D060);
                    values.put("D090", txan.D090);
                    values.put("D120", txan.D120);
                    values.put("D150", txan.D150);
                    values.put("D180", txan.D180);
                    values.put("DOver", txan.DOver);
                    values.put("SubAccount", txan.SubAccount);
                    values.put("SourceBranch", txan.SourceBranch);
                    values.put("TranDate", txan.TranDate);
                    values.put("DocType", txan.DocType);
                    values.put("DocNo", txan.DocNo);
                    values.put("Reference", txan.Reference);
                    values.put("TxTp", txan.TxTp);
                    values.put("Details", txan.Details);
                    values.put("DrCr", txan.DrCr);
                    values.put("VATCode", txan.VATCode);
                    values.put("BaseDocType", txan.BaseDocType);
                    values.put("BaseDocNo", txan.BaseDocNo);
                    values.put("BaseDocDate", txan.BaseDocDate);
                    values.put("TermCode", txan.TermCode);
                    values.put("PaymentDue", txan.PaymentDue);
                    values.put("PaymentMethod", txan.PaymentMethod);
                    values.put("PaymentRef", txan.PaymentRef);
                    values.put("PaymentStatus", txan.PaymentStatus);
                    values.put("Previouspost", txan.Previouspost);
                    values.put("TargetdocType", txan.TargetdocType);
                    values.put("TargetDocNo", txan.TargetDocNo);
                    values.put("PaymentDate", txan.PaymentDate);
                    values.put("Notepad", txan.Notepad);
                    values.put("PaymentBank", txan.PaymentBank);
                    values.put("PostingDate", txan.PostingDate);
                    values.put("ProductionDate", txan.ProductionDate);
                    values.put("ReasonCode", txan.ReasonCode);
                    values.put("DealRangeDays", txan.DealRangeDays);
                    values.put("GLAccNo", txan.GLAccNo);
                    values.put("Gltrace", txan.Gltrace);
                    values.put("TxNo", txan.TxNo);
                    values.put("GLSubAccNo", txan.GLSubAccNo);
                    values.put("Amount", txan.Amount);
                    values.put("VATAmount", txan.VATAmount);
                    values.put("VATRate", txan.VATRate);
                    values.put("Balance", txan.Balance);
                    values.put("Discount", txan.Discount);
                    values.put("DiscVATRate", txan.DiscVATRate);
                    values.put("DiscVATAmount", txan.DiscVATAmount);
                    values.put("PaidAmount", txan.PaidAmount);

                    database.insert("DEBTxan", null,
                            values);


                } catch (Exception ex) {

                    ex.fillInStackTrace();
                    Log.e("accountDB", "createDEBTxan failed", ex);
                }

            }
            // This point is reached even if every insert failed. Only an exception thrown outside
            // the inner catch skips it. A null list is one example: endTransaction then rolls back
            // and the exception reaches the caller.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

    }

    public boolean updateDEBTxan(DEBTxan debtxan) {

        boolean result = false;

        try

        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (debtxan != null)

            {
                /// check if the debtxan actually exists
                if (!checkDEBTxan(debtxan)) {
                    return createDEBTxan(debtxan);
                }

                ContentValues values = new ContentValues();
                values.put("OldTxan", debtxan.OldTxan);
                values.put("CO", debtxan.CO);
                values.put("BRANCH", debtxan.Branch);
                values.put("Account", debtxan.Account);
                values.put("DebtorType", debtxan.DebtorType);
                values.put("DTODate", debtxan.DTODate);
                values.put("DTOTime", debtxan.DTOTime);
                values.put("DTOUser", debtxan.DTOUser);
                values.put("DTOMacID", debtxan.DTOMacID);
                values.put("AP", debtxan.AP);
                values.put("DCurr", debtxan.DCurr);
                values.put("D030", debtxan.D030);
                values.put("D060", debtxan.D060);
                values.put("D090", debtxan.D090);
                values.put("D120", debtxan.D120);
                values.put("D150", debtxan.D150);
                values.put("D180", debtxan.D180);
                values.put("DOver", debtxan.DOver);
                values.put("SubAccount", debtxan.SubAccount);
                values.put("SourceBranch", debtxan.SourceBranch);
                values.put("TranDate", debtxan.TranDate);
                values.put("DocType", debtxan.DocType);
                values.put("DocNo", debtxan.DocNo);
                values.put("Reference", debtxan.Reference);
                values.put("TxTp", debtxan.TxTp);
                values.put("Details", debtxan.Details);
                values.put("DrCr", debtxan.DrCr);
                values.put("VATCode", debtxan.VATCode);
                values.put("BaseDocType", debtxan.BaseDocType);
                values.put("BaseDocNo", debtxan.BaseDocNo);
                values.put("BaseDocDate", debtxan.BaseDocDate);
                values.put("TermCode", debtxan.TermCode);
                values.put("PaymentDue", debtxan.PaymentDue);
                values.put("PaymentMethod", debtxan.PaymentMethod);
                values.put("PaymentRef", debtxan.PaymentRef);
                values.put("PaymentStatus", debtxan.PaymentStatus);
                values.put("Previouspost", debtxan.Previouspost);
                values.put("TargetdocType", debtxan.TargetdocType);
                values.put("TargetDocNo", debtxan.TargetDocNo);
                values.put("PaymentDate", debtxan.PaymentDate);
                values.put("Notepad", debtxan.Notepad);
                values.put("PaymentBank", debtxan.PaymentBank);
                values.put("PostingDate", debtxan.PostingDate);
                values.put("ProductionDate", debtxan.ProductionDate);
                values.put("ReasonCode", debtxan.ReasonCode);
                values.put("DealRangeDays", debtxan.DealRangeDays);
                values.put("GLAccNo", debtxan.GLAccNo);
                values.put("Gltrace", debtxan.Gltrace);
                values.put("TxNo", debtxan.TxNo);
                values.put("GLSubAccNo", debtxan.GLSubAccNo);
                values.put("Amount", debtxan.Amount);
                values.put("VATAmount", debtxan.VATAmount);
                values.put("VATRate", debtxan.VATRate);
                values.put("Balance", debtxan.Balance);
                values.put("Discount", debtxan.Discount);
                values.put("DiscVATRate", debtxan.DiscVATRate);
                values.put("DiscVATAmount", debtxan.DiscVATAmount);
                values.put("PaidAmount", debtxan.PaidAmount);
                int Affected = 0;

                // Key columns are also in values, so they are rewritten with the same values that
                // matched.
                Affected = database.update("DEBTxan", values,
                        "CO='" + Utils.escapeSql(debtxan.CO) + "' AND Account='" + Utils.escapeSql(debtxan.Account) + "'  AND TxTp='" + Utils.escapeSql(debtxan.TxTp) + "' AND DocNo='" + Utils.escapeSql(debtxan.DocNo) + "' AND DrCr='" + Utils.escapeSql(debtxan.DrCr) + "' AND TxNo='" + Utils.escapeSql(debtxan.TxNo) + "'  AND Reference='" + Utils.escapeSql(debtxan.Reference) + "' AND AP='" + Utils.escapeSql(debtxan.AP) + "' ", null);

                // True when at least one row changed. This can be more than one row, since the
                // filter has no BRANCH.
                if (Affected > 0) {
                    result = true;
                } else {
                    result = false;
                }


            }
        } catch (Exception ex) {

            ex.fillInStackTrace();
            Log.e("accountDB", "updateDEBTxan failed", ex);


        }

        return result;
    }

    /**
     * This maps the cursor's current row, so the caller must position the cursor first. If reading
     * fails partway, the object is returned with only the fields read up to that point.
     */
    private DEBTxan cursorToDEBTxan(Cursor cursor) {
        DEBTxan debtxan = new DEBTxan();
        try

        {
            debtxan.recID = Utils.getCursorINT(cursor, "RECID");
            debtxan.CO = Utils.getCursorString(cursor, "CO");
            debtxan.Branch = Utils.getCursorString(cursor, "BRANCH");
            debtxan.Account = Utils.getCursorString(cursor, "Account");
            debtxan.DebtorType = Utils.getCursorString(cursor, "DebtorType");
            debtxan.DTODate = Utils.getCursorString(cursor, "DTODate");
            debtxan.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            debtxan.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            debtxan.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            // AP and TxNo are read as integers, but the key filters compare them as quoted text.
            debtxan.AP = Utils.getCursorINT(cursor, "AP");
            debtxan.DCurr = Utils.getCursorDouble(cursor, "DCurr");
            debtxan.DOver = Utils.getCursorDouble(cursor, "DOver");
            debtxan.D030 = Utils.getCursorDouble(cursor, "D030");
            debtxan.D060 = Utils.getCursorDouble(cursor, "D060");
            debtxan.D090 = Utils.getCursorDouble(cursor, "D090");
            debtxan.D120 = Utils.getCursorDouble(cursor, "D120");
            debtxan.D150 = Utils.getCursorDouble(cursor, "D150");
            debtxan.D180 = Utils.getCursorDouble(cursor, "D180");
            debtxan.SubAccount = Utils.getCursorString(cursor, "SubAccount");
            debtxan.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            debtxan.TranDate = Utils.getCursorString(cursor, "TranDate");
            debtxan.DocType = Utils.getCursorString(cursor, "DocType");
            debtxan.DocNo = Utils.getCursorString(cursor, "DocNo");
            debtxan.Reference = Utils.getCursorString(cursor, "Reference");
            debtxan.TxTp = Utils.getCursorString(cursor, "TxTp");
            debtxan.Details = Utils.getCursorString(cursor, "Details");
            debtxan.DrCr = Utils.getCursorString(cursor, "DrCr");
            debtxan.VATCode = Utils.getCursorString(cursor, "VATCode");
            debtxan.BaseDocType = Utils.getCursorString(cursor, "BaseDocType");
            debtxan.BaseDocNo = Utils.getCursorString(cursor, "BaseDocNo");
            debtxan.BaseDocDate = Utils.getCursorString(cursor, "BaseDocDate");
            debtxan.TermCode = Utils.getCursorString(cursor, "TermCode");
            debtxan.PaymentDue = Utils.getCursorString(cursor, "PaymentDue");
            debtxan.PaymentMethod = Utils.getCursorString(cursor, "PaymentMethod");
            debtxan.PaymentRef = Utils.getCursorString(cursor, "PaymentRef");
            debtxan.PaymentStatus = Utils.getCursorString(cursor, "PaymentStatus");
            debtxan.Previouspost = Utils.getCursorString(cursor, "Previouspost");
            debtxan.TargetdocType = Utils.getCursorString(cursor, "TargetdocType");
            debtxan.TargetDocNo = Utils.getCursorString(cursor, "TargetDocNo");
            debtxan.PaymentDate = Utils.getCursorString(cursor, "PaymentDate");
            debtxan.Notepad = Utils.getCursorString(cursor, "Notepad");
            debtxan.PaymentBank = Utils.getCursorString(cursor, "PaymentBank");
            debtxan.PostingDate = Utils.getCursorString(cursor, "PostingDate");
            debtxan.ProductionDate = Utils.getCursorString(cursor, "ProductionDate");
            debtxan.ReasonCode = Utils.getCursorString(cursor, "ReasonCode");
            debtxan.DealRangeDays = Utils.getCursorINT(cursor, "DealRangeDays");
            debtxan.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
            debtxan.Gltrace = Utils.getCursorINT(cursor, "Gltrace");
            debtxan.TxNo = Utils.getCursorINT(cursor, "TxNo");
            debtxan.GLSubAccNo = Utils.getCursorINT(cursor, "GLSubAccNo");
            debtxan.Amount = Utils.getCursorDouble(cursor, "Amount");
            debtxan.VATAmount = Utils.getCursorDouble(cursor, "VATAmount");
            debtxan.VATRate = Utils.getCursorDouble(cursor, "VATRate");
            debtxan.Balance = Utils.getCursorDouble(cursor, "Balance");
            debtxan.Discount = Utils.getCursorDouble(cursor, "Discount");
            debtxan.DiscVATRate = Utils.getCursorDouble(cursor, "DiscVATRate");
            debtxan.DiscVATAmount = Utils.getCursorDouble(cursor, "DiscVATAmount");
            debtxan.PaidAmount = Utils.getCursorDouble(cursor, "PaidAmount");
            // OldTxan is the flag the old-transaction deletes test against 'Y'.
            debtxan.OldTxan = Utils.getCursorString(cursor, "OldTxan");


        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "cursorToDEBTxan failed", ex);

        }
        return debtxan;
    }
}
