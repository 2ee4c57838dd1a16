package za.co.melsania.genesissystems.control.db;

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
import za.co.melsania.genesissystems.model.DEBTxan;

/**
 * Queries and rewrites rows of the DEBTxan table. The public paging fields describe only the most
 * recent search, so callers read them right after that call.
 */
public class  accountDB {
    private SQLiteDatabase database;
    // Paging state of the last search
    public  int TOTAL_RECORDS=0, TOTAL_PAGES=0, PAGE_NUM=0, PAGE_POS=0;

    //--- Search Debtor Transactions
    public List<DEBTxan> searchDEBTxans(boolean OLD,String co, String accountNo,String[]fltTxType,String fltSearch,int APMin, int APMax, int pageNum, int pageSize)
    {
        List<DEBTxan> lst_of_entries = new ArrayList<>();
        try {
//-- open database if its not open
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            TOTAL_PAGES = 0;
            PAGE_NUM = pageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder vTList = new StringBuilder();
            for (String s : fltTxType) {
                // StringBuilder.isEmpty is used only from SDK 35. Older devices test the built
                // string instead. Both produce the same comma-separated list of Utils.QuotedStr
                // values.
                if (android.os.Build.VERSION.SDK_INT >= 35) {
                    if(!vTList.isEmpty())
                        vTList.append(",");
                } else {
                    if(!vTList.toString().isEmpty())
                        vTList.append(",");
                }
                vTList.append(Utils.QuotedStr(s));
            }
            StringBuilder sqlFrom= new StringBuilder();
            sqlFrom.append(" FROM DEBTxan T0  ");


//--- Search Text
            StringBuilder sqlSearchText= new StringBuilder();
            sqlSearchText.append(" WHERE  T0.CO=");
            sqlSearchText.append(Utils.QuotedStr(co));
            sqlSearchText.append("  ");


            // Rows flagged OldTxan 'Y' are left out unless OLD is true.
            if(!OLD)
                sqlSearchText.append(" AND  T0.OldTxan<>'Y' ");

            sqlSearchText.append(" AND  T0.Account=");
            sqlSearchText.append(Utils.QuotedStr(accountNo));
            sqlSearchText.append("  ");

            // An empty type array adds no type filter, so every type matches.
            if(!vTList.toString().isEmpty()) {
                sqlSearchText.append(" AND T0.TxTp IN (");
                sqlSearchText.append(vTList);
                sqlSearchText.append(") ");
            }


            // A bound of zero or less means no lower limit on AP.
            if(APMin>0) {
                sqlSearchText.append(" AND  T0.AP>=");
                sqlSearchText.append(Utils.QuotedStr(APMin));
                sqlSearchText.append("  ");
            }

            // A bound of zero or less means no upper limit on AP.
            if(APMax>0) {
                sqlSearchText.append(" AND  T0.AP<=");
                sqlSearchText.append(Utils.QuotedStr(APMax));
                sqlSearchText.append("  ");
            }


            if(!fltSearch.isEmpty()) {
                sqlSearchText.append(Utils.buildFuzzyKeywordBlock(fltSearch, "T0.DocNo", "T0.Reference","T0.Details"));
            }
//--- Order And Limits
            StringBuilder sqlOrderLimits= new StringBuilder();
            sqlOrderLimits.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");
//-------------------------------------------------------------------------------------------
            String vSQL;
//--Total Records
            if (pageSize > 0) {
                // The count reuses the same FROM and WHERE without ORDER BY or LIMIT, so
                // TOTAL_RECORDS covers every page.
                vSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                        + sqlFrom
                        + sqlSearchText;
                try (Cursor cursor = database.rawQuery(vSQL, null)) {
                    cursor.moveToFirst();
                    if (!cursor.isAfterLast())
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                }
                // Pages round up. For example, 45 records at 20 per page gives 3 pages.
                TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS / (double) pageSize);
                // Page 3 at 20 per page starts at row 40. A pageNum of zero or less falls back to
                // page 1 at offset 0.
                PAGE_POS = (PAGE_NUM - 1) * pageSize;
                if(PAGE_POS<0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }
//--------
//-- selection SQL
            sqlOrderLimits.append(pageSize > 0? " LIMIT " +((PAGE_NUM - 1) * pageSize) +  "," + pageSize : "");
            // The LIMIT added above uses PAGE_NUM after that fallback, so page 0 still reads the
            // first page. With pageSize 0 or less all matching rows are returned and the paging
            // totals stay 0.
            String vSS = " SELECT T0.* "
                    + sqlFrom
                    + sqlSearchText
                    +sqlOrderLimits;

            if(this.database!=null) {
                try (Cursor cursor = database.rawQuery(vSS, null)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        DEBTxan lSTK = cursorToDEBTxan(cursor);
                        lst_of_entries.add(lSTK);
                        cursor.moveToNext();
                    }
                }
            }
        }catch(Exception e)
        {
            // On any error the rows gathered so far are returned, possibly none. The paging fields
            // may be left at their reset values.
            Log.e("SQL LITE ER","[searchDEBTxans]::" +  Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return lst_of_entries;
    }
//-------------------------------------------------------------------------------------------
public List<DEBTxan> searchDEBTxans_DOC(String co, String account,String[]txTypes, String docNo,String keyword,int APMin, int APMax, int pageNum, int pageSize)
{
    // Same paging and filters as searchDEBTxans, except there is no OldTxan filter and DocNo must
    // match exactly.
    List<DEBTxan> list = new ArrayList<>();
    try
    {
//-- open database if its not open
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }
        TOTAL_PAGES=0;
        PAGE_NUM=pageNum;
        PAGE_POS=0;
        TOTAL_RECORDS=0;
        StringBuilder vTList= new StringBuilder();
        for (String s : txTypes) {
            if (Build.VERSION.SDK_INT >= 35) {
                if (!vTList.isEmpty())
                    vTList.append(",");
            } else {
                if(!vTList.toString().isEmpty())
                    vTList.append(",");
            }
            vTList.append(Utils.QuotedStr(s));
        }
        StringBuilder sqlFrom= new StringBuilder();
        sqlFrom.append(" FROM DEBTxan T0  ");
//--- Search Text
        StringBuilder sqlSearchText= new StringBuilder();
        sqlSearchText.append(" WHERE  T0.CO=");
        sqlSearchText.append(Utils.QuotedStr(co));
        sqlSearchText.append("  ");
        sqlSearchText.append(" AND  T0.Account=");
        sqlSearchText.append(Utils.QuotedStr(account));
        sqlSearchText.append("  ");
        if(!vTList.toString().isEmpty()) {
            sqlSearchText.append(" AND T0.TxTp IN (");
            sqlSearchText.append(vTList);
            sqlSearchText.append(") ");
        }
        // Exact match, so only entries carrying this document number are returned.
        sqlSearchText.append(" AND  T0.DocNo=");
        sqlSearchText.append(Utils.QuotedStr(docNo));
        sqlSearchText.append("  ");
        if(APMin>0) {
            sqlSearchText.append(" AND  T0.AP>=");
            sqlSearchText.append(Utils.QuotedStr(APMin));
            sqlSearchText.append("  ");
        }
        if(APMax>0) {
            sqlSearchText.append(" AND  T0.AP<=");
            sqlSearchText.append(Utils.QuotedStr(APMax));
            sqlSearchText.append("  ");
        }
        if(!keyword.isEmpty())
            sqlSearchText.append(Utils.buildFuzzyKeywordBlock(keyword,"T0.DocNo", "T0.Reference","T0.Details"));
//--- Order And Limits
        StringBuilder sqlOrderLimits= new StringBuilder();
        sqlOrderLimits.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");
//-------------------------------------------------------------------------------------------
//--Total Records
        if (pageSize > 0) {
            String vSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                    + sqlFrom
                    + sqlSearchText;
            try (Cursor cursor = database.rawQuery(vSQL, null)) {
                cursor.moveToFirst();
                if (!cursor.isAfterLast())
                    TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
            }
            TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS / (double) pageSize);
            PAGE_POS = (PAGE_NUM - 1) * pageSize;
            if (PAGE_POS < 0) {
                PAGE_NUM = 1;
                PAGE_POS = 0;
            }
        }
//--------
//-- selection SQL
        sqlOrderLimits.append(pageSize > 0? " LIMIT " +((PAGE_NUM - 1) * pageSize) +  "," + pageSize : "");
        String vSS = " SELECT T0.* "
                + sqlFrom
                + sqlSearchText
                +sqlOrderLimits;
        try (Cursor cursor = database.rawQuery(vSS, null)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                DEBTxan burs = cursorToDEBTxan(cursor);
                list.add(burs);
                cursor.moveToNext();
            }
        }
    } catch (Exception e) {
        Log.e("SQL LITE ER", "[searchDEBTxans_DOC]::" + Objects.requireNonNull(e.getMessage()));
        e.fillInStackTrace();
    }
    return list;
}
//-------------------------------------------------------------------------------------------
    public void sumDEBTxans(String co,String branch,int days) {
        // Rebuilds the transactions of one company and branch. Rows on or after the cutoff are
        // kept, and older non-CASH rows collapse into one credit and one debit row per account.
        List<DEBTxan> list = new ArrayList<>();
        try {
//-- open database if its not open
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            // Rows dated before this cutoff are summarised. For example, days 90 keeps the last 90
            // days as they are. The cutoff is compared as formatted text, so stored TranDate
            // values must use GENESIS.dateFormat and sort in date order as strings.
            Date OLD_DATE=Utils.IncrementDay(new Date(),days*-1);
//-----------
//DEBTxan recent transactions kept as they are
            StringBuilder vSQL = new StringBuilder();
            // The UNION ALL pairs columns by position, so all three selects must list the same
            // columns in the same order. Recent rows are tagged with an empty LINE.
            vSQL.append("  SELECT '' AS [LINE],'N' AS [OldTxan],T0.[RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH],T0.[TXNO],T0.[TRANDATE],T0.[AP],T0.[DOCTYPE],T0.[DOCNO],T0.[REFERENCE],T0.[TXTP],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATRATE],T0.[VATCODE],T0.[BALANCE],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180],T0.[DOVER],T0.[DTODATE],T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT],T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[PAYMENTDATE],T0.[NOTEPAD],T0.[PAYMENTBANK],T0.[GLACCNO],T0.[POSTINGDATE],T0.[PRODUCTIONDATE],T0.[REASONCODE],T0.[DEALRANGEDAYS],T0.[GLSUBACCNO] ");
            vSQL.append(" FROM [DEBTxan] T0  ");
            vSQL.append(" WHERE T0.[ACCOUNT]<>'CASH' AND T0.[TranDate]>=").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" ");
            vSQL.append(" AND T0.[CO]=").append(Utils.QuotedStr(co)).append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(branch)).append(" ");
            vSQL.append(" ");
            vSQL.append(" UNION ALL ");
  //DEBTxan old Credits summed per account
                vSQL.append(" SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" AS [TRANDATE],MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],CASE WHEN SUM(T0.[AMOUNT])<>0 THEN SUM(T0.[VATAMOUNT])/NULLIF(SUM(T0.[AMOUNT]),0)*100 ELSE MAX(T0.[VATRATE]) END AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE],'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ");
                vSQL.append(" FROM [DEBTxan] T0  ");
                // Summary rows carry the cutoff as TRANDATE. On a later run with a later cutoff
                // they fall into this older group again and are summed with that run's rows.
                vSQL.append(" WHERE T0.[DRCR]='C' AND T0.[ACCOUNT]<>'CASH'  AND T0.[TranDate]<").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" ");
                vSQL.append(" AND T0.[CO]=").append(Utils.QuotedStr(co)).append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(branch)).append(" ");
                // This produces one summary row per CO, BRANCH, ACCOUNT and DEBTORTYPE, and RECID
                // is 0 on every one.
                vSQL.append(" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ");

        vSQL.append(" ");
        vSQL.append(" UNION ALL ");

        //DEBTxan old Debits summed per account
            vSQL.append(" SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[BRANCH],T0.[DEBTORTYPE],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH],'' AS [TXNO],").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" AS [TRANDATE],MAX(T0.[AP]) AS [AP],'' AS [DOCTYPE],'' AS [DOCNO],'' AS [REFERENCE],'' AS [TXTP],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D' AS [DRCR],SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],CASE WHEN SUM(T0.[AMOUNT])<>0 THEN SUM(T0.[VATAMOUNT])/NULLIF(SUM(T0.[AMOUNT]),0)*100 ELSE MAX(T0.[VATRATE]) END AS [VATRATE],'' AS [VATCODE],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180],SUM(T0.[DOVER]) AS [DOVER],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME],'' AS [DTOUSER],'' AS [DTOMACID],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],0 AS [DISCVATRATE],0 AS [DISCVATAMOUNT],'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],'' AS [PAYMENTDATE],'' AS [NOTEPAD],'' AS [PAYMENTBANK],'' AS [GLACCNO],'' AS [POSTINGDATE],'' AS [PRODUCTIONDATE],'' AS [REASONCODE],'' AS [DEALRANGEDAYS],'' AS [GLSUBACCNO] ");
            vSQL.append(" FROM [DEBTxan] T0  ");
            vSQL.append(" WHERE T0.[DRCR]='D' AND T0.[ACCOUNT]<>'CASH' AND T0.[TranDate]<").append(Utils.QuotedStr(GENESIS.dateFormat.format(OLD_DATE))).append(" ");
            vSQL.append(" AND T0.[CO]=").append(Utils.QuotedStr(co)).append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(branch)).append(" ");
            vSQL.append(" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT],T0.[DEBTORTYPE] ");
            vSQL.append("  ");
//---------------------------------------------------------------------------------------
            try (Cursor cursor = database.rawQuery(vSQL.toString(), null)) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String LINE=Utils.getCursorString(cursor,"LINE");
                    DEBTxan lTXN = cursorToDEBTxan(cursor);
                    // OldTxan comes from LINE rather than the stored column. An empty LINE (a
                    // recent row) gives 'N', and CREDIT or DEBIT gives 'Y'. Summary rows are
                    // therefore hidden from searchDEBTxans unless OLD is true.
                    lTXN.OldTxan=LINE.isEmpty()?"N":"Y";
                    list.add(lTXN);
                    cursor.moveToNext();
                }
            }
            // replace the company/branch transactions with the summarised set
            if (!list.isEmpty()) {
                deleteDEBTxan(co, branch);
                createDEBTxan(list);
            }
        } catch (Throwable e) {
            Log.e("SQL LITE ER", "[sumSTKTxan]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
    }

}
