package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBTxan;

public class accountDB {

    private SQLiteDatabase database;


    public void sumDEBTxans(String CO, String Branch, String Account, int days) {
        List<DEBTxan> oldDebtXans = new ArrayList<>();
        try {
            // The connection is reopened when it is missing, closed or locked by this thread.
            // Every method in this class starts with the same check.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            // Transactions from the cut-off date onwards are kept as they are; older ones are
            // summed into one credit and one debit line per account.
            Date formatteddate = Utils.IncrementDay(new Date(), (days * -1));
            String qry = "  SELECT '' AS [LINE],'N' AS [OldTxan],T0.[RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE]," +
                    "T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[AP],T0." +
                    "[DOCTYPE],T0.[DOCNO],T0.[REFERENCE],T0.[TXTP],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0." +
                    "[VATAMOUNT],T0.[VATRATE],T0.[VATCODE],T0.[BALANCE],T0.[DCURR],T0.[D030],T0.[D060],T0.[" +
                    "D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER]," +
                    "T0.[DTOMACID],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[DISCOUNT],T0.[DISCV" +
                    "ATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMEN" +
                    "TREF],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCT" +
                    "YPE],T0.[TARGETDOCNO],T0.[PAYMENTDATE],T0.[NOTEPAD],T0.[PAYMENTBANK],T0.[GLACCNO],T0.[" +
                    "POSTINGDATE],T0.[PRODUCTIONDATE],T0.[REASONCODE],T0.[DEALRANGEDAYS],T0.[GLSUBACCNO]  FR" +
                    "OM [DEBTxan] T0   WHERE T0.[ACCOUNT]<>'CASH' AND T0.[TranDate]>=" + Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate));
            qry += " ";

            qry += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(Branch) + "  AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account) + " ";

            qry += " ";

            qry += " UNION ALL ";
            // Summary rows take the cut-off date as TRANDATE, so a later run with a later cut-off
            // folds them into that run's totals along with the other older rows. RECID is 0 and
            // the document fields are blank because a summary row stands for many documents.
            qry += " SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT]," +
                    "'' AS [SOURCEBRANCH],'' AS [TXNO],"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate))+" AS [TRANDATE]," +
                    "MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT]," +
                    "CASE WHEN SUM(T0.[AMOUNT])<>0 THEN SUM(T0.[VATAMOUNT])/NULLIF(SUM(T0.[AMOUNT]),0)*100 ELSE MAX(T0.[VATRATE]) END AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],"+
                    "SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150]," +
                    "SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE]," +
                    "'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD]," +
                    "'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE]," +
                    "'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ";
            qry += " FROM [DEBTxan] T0  ";

            // Only credits before the cut-off go into this line. The DEBIT branch below does the
            // same for 'D', so the two sides are never netted together.
            qry += " WHERE T0.[DRCR]='C' AND T0.[ACCOUNT]<>'CASH'  AND T0.[TranDate]<" + Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate)) + " ";
            qry += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(Branch) + "   AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account)+ " ";
            // DEBTORTYPE is in the grouping, so an account whose older rows have more than one
            // debtor type gets one credit line per type.
            qry += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ";


            qry += " ";

            qry += " UNION ALL ";
            qry += " SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT]," +
                    "'' AS [SOURCEBRANCH],'' AS [TXNO],"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate))+" AS [TRANDATE]," +
                    "MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT]," +
                    "CASE WHEN SUM(T0.[AMOUNT])<>0 THEN SUM(T0.[VATAMOUNT])/NULLIF(SUM(T0.[AMOUNT]),0)*100 ELSE MAX(T0.[VATRATE]) END AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],"+
                    "SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150]," +
                    "SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE]," +
                    "'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD]," +
                    "'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE]," +
                    "'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ";
            qry += " FROM [DEBTxan] T0  ";

            qry += " WHERE T0.[DRCR]='D' AND T0.[ACCOUNT]<>'CASH' AND T0.[TranDate]<"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate)) + " ";
            qry += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[BRANCH]=" + Utils.QuotedStr(Branch) + "   AND T0.[ACCOUNT]=" + Utils.QuotedStr(Account)+ " ";
            qry += " GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ";


            qry += "  ";
            try (Cursor cursor = database.rawQuery(qry, null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String OldTxan =Utils.getCursorString(cursor, "LINE");
                    DEBTxan oldTxan = cursorToDEBTxan(cursor);
                    // The LINE column is empty only for rows kept from the cut-off date onwards;
                    // the CREDIT and DEBIT summary rows carry a label, so they are the ones
                    // flagged OldTxan 'Y'.
                    oldTxan.OldTxan = OldTxan.isEmpty() ? "N" : "Y";
                    oldDebtXans.add(oldTxan);
                    cursor.moveToNext();
                }
            }

            // The table is rewritten only when the query returned at least one row, so an account
            // with no transactions leaves the stored rows untouched.
            if(!oldDebtXans.isEmpty()) {
                this.deleteDEBTxan(CO, Branch);
                this.createDEBTxan(oldDebtXans);
            }

        } catch (Throwable e) {
            Log.e("SQL LITE ER", "[sumSTKTxan]::" + e.getMessage());
            e.fillInStackTrace();

        }
    }
/**
 * Deletes every row in CRDTxan, whatever the company, branch or account.
 */
public void deleteCRDTxan() {
    try{
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        database.delete("CRDTxan", null, null);
    }catch(Exception e) {
        e.fillInStackTrace();
        android.util.Log.e("accountDB", "deleteCRDTxan failed", e);
    }
}
public void deleteCRDTxan(int RecID) {
    try{
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        database.delete("CRDTxan", "RECID='" + RecID + "'", null);
    }catch(Exception e) {
        e.fillInStackTrace();
        android.util.Log.e("accountDB", "deleteCRDTxan failed", e);
    }
}

    /**
     * Clears summary rows (OldTxan 'Y') and any row dated before the cut-off for one company and
     * branch. This leaves room to insert fresh summaries without counting the old ones twice.
     */
    public void deleteCRDTxan_OldTXAN(String CO, String Branch, Date formatteddate) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDTxan", "CO=? AND BRANCH=? AND (OldTxan='Y' OR TranDate<"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate))+") ", new String[]{CO, Branch});
        }catch(Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "deleteCRDTxan_OldTXAN failed", e);
        }
    }

    /**
     * Removes every CRDTxan row for the company and branch, old or recent.
     */
    public void deleteCRDTxan(String CO, String Branch) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDTxan", "CO=? AND BRANCH=? ", new String[]{CO, Branch});
        }catch(Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "deleteCRDTxan failed", e);
        }
    }

    public void deleteCRDTxan(String CO, String Branch, String account) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDTxan", "CO=? AND BRANCH=? AND Account=?  ", new String[]{CO, Branch, account});
        }catch(Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "deleteCRDTxan failed", e);
        }
    }
    /**
     * This does the same as the company/branch version but only for one account. The values are
     * escaped into the SQL text here instead of being passed as bound arguments.
     */
    public void deleteCRDTxan_OldTXAN(String CO, String Branch, String account, Date formatteddate) {
        try{
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("CRDTxan", "CO='" + Utils.escapeSql(CO) +"'"+" AND BRANCH='"+Utils.escapeSql(Branch)+"'  AND Account='" + Utils.escapeSql(account) + "' AND (OldTxan='Y' OR TranDate<"+Utils.QuotedStr(GENESIS.dateFormat.format(formatteddate))+")", null);
        }catch(Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "deleteCRDTxan_OldTXAN failed", e);
        }
    }

    /**
     * This is a duplicate check: it returns true if any row matches company, account, type,
     * document, GRV number, side, transaction number, reference and AP. Branch is not part of the
     * match.
     */
    public boolean checkCRDTxan(CRDTxan CRDTxan) {
        boolean result = false;
        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // A null transaction gives false, the same as "not found". A query error also leaves
            // the result false, so a failed check cannot be told apart from no match.
            if(CRDTxan==null) return false;
            Cursor cursor = database.query("CRDTxan",new String[] { "RECID" },"CO=" + Utils.QuotedStr(CRDTxan.CO) +" AND Account="+ Utils.QuotedStr(CRDTxan.Account)
                    +" "
                    +" AND TxTp="+ Utils.QuotedStr(CRDTxan.TxTp)
                    +" AND DocNo="+ Utils.QuotedStr(CRDTxan.DocNo)
                    +" "
                    +" AND GRVNO="+ Utils.QuotedStr(CRDTxan.GRVNO)
                    +" AND DrCr="+ Utils.QuotedStr(CRDTxan.DrCr)
                    +" AND TxNo="+ Utils.QuotedStr(CRDTxan.TxNo)
                    +" "
                    +" AND Reference="+ Utils.QuotedStr(CRDTxan.Reference)
                    +" AND AP="+ Utils.QuotedStr(CRDTxan.AP)+" "
                    ,null, null, null, null);
            try (cursor) {
                result = cursor.moveToFirst();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "checkCRDTxan failed", e);
        }
        return  result;
    }

    /**
     * Returns true when the transaction number already exists for this company, branch and
     * account. Errors are reported as false.
     */
    public boolean checkCRDTxan_TXno(String CO, String Branch, String Account,String TxNO) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}
            Cursor cursor = database.query("CRDTxan",new String[] { "RECID" },"CO=" + Utils.QuotedStr(CO) +" AND Branch=" + Utils.QuotedStr(Branch) +" AND Account="+ Utils.QuotedStr(Account)
                    +"  AND TxNo="+ Utils.QuotedStr(TxNO)
                    +"   "
                    ,null, null, null, null);
            try (cursor) {
                result = cursor.moveToFirst();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "checkCRDTxan_TXno failed", e);
        }
        return  result;
    }

    /**
     * Inserts one creditor transaction and returns true only for a positive row id.
     * SQLiteDatabase.insert returns -1 on failure, and exceptions also yield false. No duplicate
     * check is done here; checkCRDTxan is separate.
     */
    public boolean createCRDTxan(CRDTxan CRDTxan) {
        boolean isUpdated = false;
        try
        {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if(CRDTxan==null) return false;
            ContentValues initialValues = new ContentValues();

            // OldTxan is stored as given, so rows marked 'Y' here are later removed by
            // deleteCRDTxan_OldTXAN.
            initialValues.put("OldTxan",CRDTxan.OldTxan);
            initialValues.put("CO" ,CRDTxan.CO);
            initialValues.put("BRANCH" ,CRDTxan.Branch);
            initialValues.put("Account" ,CRDTxan.Account);
            initialValues.put("RebateCode" ,CRDTxan.RebateCode);
            initialValues.put("DTODate" ,CRDTxan.DTODate);
            initialValues.put("DTOTime" ,CRDTxan.DTOTime);
            initialValues.put("DTOUser" ,CRDTxan.DTOUser);
            initialValues.put("DTOMacID" ,CRDTxan.DTOMacID);
            initialValues.put("AP", CRDTxan.AP);
            initialValues.put("DCurr" ,CRDTxan.DCurr);
            initialValues.put("D030" ,CRDTxan.D030);
            initialValues.put("D060" ,CRDTxan.D060);
            initialValues.put("D090" ,CRDTxan.D090);
            initialValues.put("D120" ,CRDTxan.D120);
            initialValues.put("D150" ,CRDTxan.D150);
            initialValues.put("D180" ,CRDTxan.D180);
            initialValues.put("DOver" ,CRDTxan.DOver);
            initialValues.put("SubAccount" ,CRDTxan.SubAccount);
            initialValues.put("SourceBranch" ,CRDTxan.SourceBranch);
            initialValues.put("TranDate" ,CRDTxan.TranDate);
            initialValues.put("DocType" ,CRDTxan.DocType);
            initialValues.put("DocNo" ,CRDTxan.DocNo);
            initialValues.put("Reference" ,CRDTxan.Reference);
            initialValues.put("TxTp" ,CRDTxan.TxTp);
            initialValues.put("Details" ,CRDTxan.Details);
            initialValues.put("DrCr" ,CRDTxan.DrCr);

            initialValues.put("VATCode" ,CRDTxan.VATCode);
            initialValues.put("BaseDocType" ,CRDTxan.BaseDocType);
            initialValues.put("BaseDocNo" ,CRDTxan.BaseDocNo);
            initialValues.put("BaseDocDate" ,CRDTxan.BaseDocDate);

            initialValues.put("TermCode" ,CRDTxan.TermCode);
            initialValues.put("PaymentDue" ,CRDTxan.PaymentDue);
            initialValues.put("PaymentMethod" ,CRDTxan.PaymentMethod);
            initialValues.put("PaymentRef" ,CRDTxan.PaymentRef);

            initialValues.put("PaymentStatus" ,CRDTxan.PaymentStatus);
            initialValues.put("Previouspost" ,CRDTxan.Previouspost);
            initialValues.put("TargetdocType" ,CRDTxan.TargetdocType);
            initialValues.put("TargetDocNo" ,CRDTxan.TargetDocNo);
            initialValues.put("PaymentDate" ,CRDTxan.PaymentDate);
            initialValues.put("Notepad" ,CRDTxan.Notepad);
            initialValues.put("PaymentBank" ,CRDTxan.PaymentBank);
            initialValues.put("PostingDate" ,CRDTxan.PostingDate);
            initialValues.put("ProductionDate" ,CRDTxan.ProductionDate);
            initialValues.put("ReasonCode" ,CRDTxan.ReasonCode);
            initialValues.put("AllocNo" ,CRDTxan.AllocNo);
            initialValues.put("RebateNo" ,CRDTxan.RebateNo);
            initialValues.put("Gltrace" ,CRDTxan.Gltrace);

            initialValues.put("TxNo",CRDTxan.TxNo);
            initialValues.put("RebatePerc",CRDTxan.RebatePerc);
            initialValues.put("Amount",CRDTxan.Amount);
            initialValues.put("VATAmount",CRDTxan.VATAmount);
            initialValues.put("VATRate",CRDTxan.VATRate);
            initialValues.put("Balance",CRDTxan.Balance);
            initialValues.put("Discount",CRDTxan.Discount);
            initialValues.put("DiscVATRate",CRDTxan.DiscVATRate);
            initialValues.put("DiscVATAmount",CRDTxan.DiscVATAmount);
            initialValues.put("PAIDAMOUNT",CRDTxan.PAIDAMOUNT);

            initialValues.put("GRVDATE",CRDTxan.GRVDATE);
            initialValues.put("GRVNO",CRDTxan.GRVNO);

            // RECID is not set in the values, so its value comes from the table itself.
            long result = database.insert("CRDTxan", null, initialValues);
            isUpdated = result > 0;
        } catch (Exception e) {
            e.fillInStackTrace();
            android.util.Log.e("accountDB", "createCRDTxan failed", e);
            isUpdated = false;
        }
        return isUpdated;
    }

}
