package za.co.melsania.genesissystems.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDTxan;

/**
 * Data access for CRDTxan rows. The paging fields below belong to the instance and are overwritten
 * by each search call, so read them straight after the call they describe.
 */
public class accountDB {
    //Fields
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;

    private SQLiteDatabase database;
    /**
     * Returns one page of transactions for a GRV number, newest first. If pPageSize is 0 or less,
     * all matches are returned and TOTAL_RECORDS and TOTAL_PAGES stay 0. On any error the failure
     * is logged and an empty list is returned, so callers cannot tell an error from no matches.
     */
    public List<CRDTxan> searchCRDTxans_GRV(String pCo, String pBranch, String pTXTP, String pGRVNo, String pKeyword, int pPageNum, int pPageSize) {
        List<CRDTxan> result = new ArrayList<>();

        try {
            // The connection is reopened when it is missing, closed or locked by this thread.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            this.TOTAL_PAGES = 0;
            this.PAGE_NUM = pPageNum;
            this.PAGE_POS = 0;
            this.TOTAL_RECORDS = 0;

            StringBuilder foundQry = new StringBuilder();
            foundQry.append(" FROM CRDTxan T0  ");

            StringBuilder whereClause = new StringBuilder();
            whereClause.append(" WHERE  T0.CO=").append(Utils.QuotedStr(pCo));
            whereClause.append("   AND  T0.BRANCH=").append(Utils.QuotedStr(pBranch));

            whereClause.append("   AND  T0.TxTp=").append(Utils.QuotedStr(pTXTP));
            whereClause.append("   AND  T0.GRVNO=").append(Utils.QuotedStr(pGRVNo)).append("  ");

            // An empty keyword adds no extra filter.
            if(!pKeyword.isEmpty()){
                whereClause.append(Utils.buildFuzzyKeywordBlock(pKeyword,"T0.DocNo","T0.Reference","T0.Details","T0.GRVNO"));
            }

            StringBuilder dataQuery = new StringBuilder();
            dataQuery.append(" SELECT T0.* ");
            dataQuery.append(foundQry);
            dataQuery.append(whereClause);

            // RECID breaks ties between rows with the same date, so page boundaries stay stable
            // from one call to the next.
            dataQuery.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");

            if(pPageSize>0){
                //get how many pages you will have
                final String pageQry = new StringBuilder()
                        .append(" SELECT COUNT(T0.RECID) AS 'TOT'  ")
                        .append(foundQry).append(whereClause).toString();

                // The count uses the same FROM and WHERE as the data query, so TOTAL_RECORDS
                // matches the rows that are paged.
                try (Cursor dataCur = database.rawQuery(pageQry, null)) {
                    dataCur.moveToFirst();
                    // Only the first row is read; the break stops the loop after one pass.
                    while (!dataCur.isAfterLast()) {
                        this.TOTAL_RECORDS = Utils.getCursorINT(dataCur,"TOT");
                        break;
                    }
                }

                // For example, 45 records with a page size of 20 gives 3 pages.
                this.TOTAL_PAGES = (int)Math.ceil(((double) this.TOTAL_RECORDS /pPageSize));
                // Zero-based row offset of the requested page: page 3 with size 20 starts at 40.
                this.PAGE_POS = ((PAGE_NUM-1)*pPageSize);

                // A page number below 1 gives a negative offset, so it falls back to page 1.
                if(PAGE_POS<0){
                    this.PAGE_NUM = 1;
                    PAGE_POS = 0;
                }


            }

            if(pPageSize>0){
                // The offset is recomputed from PAGE_NUM, which may have been reset to 1 above, so
                // a page below 1 is always fetched from row 0.
                dataQuery.append(" LIMIT ")
                        .append((PAGE_NUM-1)*pPageSize)
                        .append(",")
                        .append(pPageSize);
            }

            try (Cursor dataCur = database.rawQuery(dataQuery.toString(), null)) {
                dataCur.moveToFirst();
                while (!dataCur.isAfterLast()) {
                    result.add(cursorToCRDTxan(dataCur));
                    dataCur.moveToNext();
                }
            }


        } catch (Exception e) {
            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return result;
    }

    /**
     * Same paging rules as the GRV search, filtered by transaction number across the
     * payment-related types.
     */
    public List<CRDTxan> searchCRDTxans_Payments(String pCo, String pBranch,int pTXNO, String pKeyword, int pPageNum, int pPageSize) {
        List<CRDTxan> result = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            this.TOTAL_PAGES = 0;
            this.PAGE_NUM = pPageNum;
            this.PAGE_POS = 0;
            this.TOTAL_RECORDS = 0;

            StringBuilder foundQry = new StringBuilder();
            foundQry.append(" FROM CRDTxan T0  ");

            StringBuilder whereClause = new StringBuilder();
            whereClause.append(" WHERE  T0.CO=").append(Utils.QuotedStr(pCo));
            whereClause.append("   AND  T0.BRANCH=").append(Utils.QuotedStr(pBranch));

            // Only these three types count as payment transactions here.
            whereClause.append("   AND  T0.TxTp IN ('CRDPMT','CRDPMC','CRDDIS') ");
            whereClause.append(" AND  T0.TXNO=").append(Utils.QuotedStr(pTXNO)).append("  ");

            if(!pKeyword.isEmpty()){
                whereClause.append(Utils.buildFuzzyKeywordBlock(pKeyword,"T0.DocNo","T0.Reference","T0.Details","T0.GRVNO"));
            }

            StringBuilder dataQuery = new StringBuilder();
            dataQuery.append(" SELECT T0.* ");
            dataQuery.append(foundQry);
            dataQuery.append(whereClause);

            dataQuery.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");

            if(pPageSize>0){
                //get how many pages you will have
                final String pageQry = new StringBuilder()
                        .append(" SELECT COUNT(T0.RECID) AS 'TOT'  ")
                        .append(foundQry).append(whereClause).toString();

                try (Cursor dataCur = database.rawQuery(pageQry, null)) {
                    dataCur.moveToFirst();
                    while (!dataCur.isAfterLast()) {
                        this.TOTAL_RECORDS = Utils.getCursorINT(dataCur,"TOT");
                        break;
                    }
                }

                this.TOTAL_PAGES = (int)Math.ceil(((double) this.TOTAL_RECORDS /pPageSize));
                this.PAGE_POS = ((PAGE_NUM-1)*pPageSize);

                if(PAGE_POS<0){
                    this.PAGE_NUM = 1;
                    PAGE_POS = 0;
                }


            }

            if(pPageSize>0){
                dataQuery.append(" LIMIT ")
                        .append((PAGE_NUM-1)*pPageSize)
                        .append(",")
                        .append(pPageSize);
            }

            try (Cursor dataCur = database.rawQuery(dataQuery.toString(), null)) {
                dataCur.moveToFirst();
                while (!dataCur.isAfterLast()) {
                    result.add(cursorToCRDTxan(dataCur));
                    dataCur.moveToNext();
                }
            }


        } catch (Exception e) {
            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return result;
    }

    /**
     * Returns the newest match, or null when nothing matches or the query fails. A null or empty
     * pTXTP matches any type.
     */
    public CRDTxan getCRDTxans(String pCo, String pBranch,String pTXTP, int pTXNO) {
        CRDTxan result = null;

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            StringBuilder whereClause = new StringBuilder();
            whereClause.append(" WHERE  T0.CO=").append(Utils.QuotedStr(pCo));
            whereClause.append("   AND  T0.BRANCH=").append(Utils.QuotedStr(pBranch)).append("  ");

            if(pTXTP != null && !pTXTP.isEmpty()){
                whereClause.append(" AND  T0.TxTp=").append(Utils.QuotedStr(pTXTP)).append("  ");
            }

            whereClause.append(" AND  T0.TXNO=").append(Utils.QuotedStr(pTXNO)).append("  ");

            StringBuilder dataQuery = new StringBuilder();
            dataQuery.append(" SELECT T0.* ");
            dataQuery.append(" FROM CRDTxan T0  ");
            dataQuery.append(whereClause);

            dataQuery.append(" ORDER BY T0.TranDate DESC ,T0.RECID DESC ");

            //only the newest matching row is taken
            try (Cursor dataCur = database.rawQuery(dataQuery.toString(), null)) {
                dataCur.moveToFirst();
                if (!dataCur.isAfterLast()) {
                    result = cursorToCRDTxan(dataCur);
                    dataCur.moveToNext();
                }
            }


        } catch (Exception e) {
            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }
        return result;
    }

    /**
     * Collapses transactions older than the given number of days into one old credit
     * and one old debit line per account, keeping the newer transactions as they are.
     * @param pCo Company code
     * @param pBranch Branch code
     * @param pDays number of days
     */
    public void sumCRDTxans(String pCo,String pBranch, int pDays) {
        List<CRDTxan> result = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            //FIRST CALCULATE TX DATE
            Date TRANDATE = Utils.IncrementDay(new Date(), (pDays * -1));

            StringBuilder dataQuery = new StringBuilder();
            // The kept branch returns an empty LINE, which later marks the row as not old. Every
            // branch must list the same columns in the same order, because UNION ALL matches
            // columns by position.
            dataQuery
                        .append("   SELECT '' AS [LINE],'' AS [OldTxan],0 AS [RECID],T0.[DocType],T0.[PaymentDate],T0.[ProductionDate],T0.[ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],T0.[SUBACCOUNT],T0.[SOURCEBRANCH]")
                        .append(",T0.[TXNO],T0.[TRANDATE],T0.[TXTP],T0.[DOCNO],T0.[BASEDOCTYPE],T0.[BASEDOCNO],T0.[BASEDOCDATE],T0.[AP],T0.[GRVNO],T0.[GRVDATE]")
                        .append(",T0.[REFERENCE],T0.[DETAILS],T0.[AMOUNT],T0.[DRCR],T0.[VATAMOUNT],T0.[VATCODE],T0.[VATRATE],T0.[DISCOUNT],T0.[DISCVATRATE],T0.[DISCVATAMOUNT]")
                        .append(",T0.[TERMCODE],T0.[PAYMENTDUE],T0.[PAYMENTMETHOD],T0.[PAYMENTREF],T0.[DCURR],T0.[D030],T0.[D060],T0.[D090],T0.[D120],T0.[D150],T0.[D180]")
                        .append(",T0.[DOVER],T0.[BALANCE],T0.[PAIDAMOUNT],T0.[PAYMENTSTATUS],T0.[PREVIOUSPOST],T0.[GLTRACE],T0.[TARGETDOCTYPE],T0.[TARGETDOCNO],T0.[DTODATE]")
                        .append(",T0.[DTOTIME],T0.[DTOUSER],T0.[DTOMACID],T0.[NOTEPAD],T0.[REBATECODE],T0.[REBATEPERC],T0.[CLAIMCODE],T0.[OTHERINCOME],T0.[ORIGPAYDATE]")
                        .append(",T0.[RECONNO],T0.[REBATENO],T0.[TALLYCLAIM],T0.[PAYMENTBANK],T0.[POSTINGDATE],T0.[LINKACCOUNT],T0.[ALLOCNO] ")
                    .append(" FROM [CRDTxan] T0  ")
                    .append(" WHERE  T0.[TranDate]>=").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" ");

                        // The company and branch filters appear in every branch, so the rebuild
                        // only touches this company and branch.
                        dataQuery.append(" AND T0.[CO]=").append(Utils.QuotedStr(pCo))
                                .append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(pBranch))
                        .append(" ");



            //NEXT QUERY LOOKING FOR CREDIT POSITIONING.
            dataQuery.append(" ");
            dataQuery.append(" UNION ALL ");
            // Summary rows get RECID 0, the cutoff as their date, and blanks for fields that
            // cannot be summed.
            dataQuery.append(" SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],'' AS [DocType],'' AS [PaymentDate],'' AS [ProductionDate],'' AS [ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH]")
                    .append(",'' AS [TXNO],").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" AS [TRANDATE],'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE]")
                    .append(",'' AS [REFERENCE],'OLD CREDIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'C',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],CASE WHEN SUM(T0.[DISCOUNT])<>0 THEN SUM(T0.[DISCVATAMOUNT])/NULLIF(SUM(T0.[DISCOUNT]),0)*100 ELSE MAX(T0.[DISCVATRATE]) END AS [DISCVATRATE],SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT]")
                    .append(",'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180]")
                    .append(",SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME]")
                    .append(",'' AS [DTOUSER],'' AS [DTOMACID],'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM]")
                    .append(",'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ")
                    .append(" FROM [CRDTxan] T0 ")
                .append(" WHERE T0.[DRCR]='C' ");

                // The strict less-than here, against greater-or-equal in the kept branch, stops a
                // row on the cutoff date from being counted twice.
                dataQuery.append(" AND T0.[TranDate]<").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" ");

                        dataQuery.append(" AND T0.[CO]=").append(Utils.QuotedStr(pCo));
                        dataQuery.append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(pBranch)).append(" ");


                        // This gives one credit line per account that has older credit rows. An
                        // account with no older credits gets no credit line.
                        dataQuery.append(" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT]");

            //NEXT QUERY LOOKING FOR DEBIT POSITIONING.
            dataQuery.append(" UNION ALL ");
            // This mirrors the credit branch for debit rows. The two sides stay separate instead
            // of being netted into one line.
            dataQuery.append("SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],'' AS [DocType],'' AS [PaymentDate],'' AS [ProductionDate],'' AS [ReasonCode],T0.[CO],T0.[BRANCH],T0.[ACCOUNT],'' AS [SUBACCOUNT],'' AS [SOURCEBRANCH]")
                    .append(",'' AS [TXNO],").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" AS [TRANDATE],'' AS [TXTP],'' AS [DOCNO],'' AS [BASEDOCTYPE],'' AS [BASEDOCNO],'' AS [BASEDOCDATE],MAX(T0.[AP]) AS [AP],'' AS [GRVNO],MAX(T0.[GRVDATE]) AS [GRVDATE]")
                    .append(",'' AS [REFERENCE],'OLD DEBIT' AS [DETAILS],SUM(T0.[AMOUNT]) AS [AMOUNT],'D',SUM(T0.[VATAMOUNT]) AS [VATAMOUNT],'' AS [VATCODE],MAX(T0.[VATRATE]) AS [VATRATE],SUM(T0.[DISCOUNT]) AS [DISCOUNT],CASE WHEN SUM(T0.[DISCOUNT])<>0 THEN SUM(T0.[DISCVATAMOUNT])/NULLIF(SUM(T0.[DISCOUNT]),0)*100 ELSE MAX(T0.[DISCVATRATE]) END AS [DISCVATRATE],SUM(T0.[DISCVATAMOUNT]) AS [DISCVATAMOUNT]")
                    .append(",'' AS [TERMCODE],'' AS [PAYMENTDUE],'' AS [PAYMENTMETHOD],'' AS [PAYMENTREF],SUM(T0.[DCURR]) AS [DCURR],SUM(T0.[D030]) AS [D030],SUM(T0.[D060]) AS [D060],SUM(T0.[D090]) AS [D090],SUM(T0.[D120]) AS [D120],SUM(T0.[D150]) AS [D150],SUM(T0.[D180]) AS [D180]")
                    .append(",SUM(T0.[DOVER]) AS [DOVER],SUM(T0.[BALANCE]) AS [BALANCE],SUM(T0.[PAIDAMOUNT]) AS [PAIDAMOUNT],'' AS [PAYMENTSTATUS],'' AS [PREVIOUSPOST],'' AS [GLTRACE],'' AS [TARGETDOCTYPE],'' AS [TARGETDOCNO],MAX(T0.[DTODATE]) AS [DTODATE],MAX(T0.[DTOTIME]) AS [DTOTIME]")
                    .append(",'' AS [DTOUSER],'' AS [DTOMACID],'' AS [NOTEPAD],'' AS [REBATECODE],'' AS [REBATEPERC],'' AS [CLAIMCODE],'' AS [OTHERINCOME],'' AS [ORIGPAYDATE],'' AS [RECONNO],'' AS [REBATENO],'' AS [TALLYCLAIM]")
                    .append(",'' AS [PAYMENTBANK],'' AS [POSTINGDATE],'' AS [LINKACCOUNT],'' AS [ALLOCNO] ")

                 .append(" FROM [CRDTxan] T0  ")
                 .append(" WHERE T0.[DRCR]='D'")

                            .append(" AND  T0.[TranDate]<").append(Utils.QuotedStr(GENESIS.dateFormat.format(TRANDATE))).append(" ");

                            dataQuery.append(" AND T0.[CO]=").append(Utils.QuotedStr(pCo))
                                    .append(" AND T0.[BRANCH]=").append(Utils.QuotedStr(pBranch)).append(" ");


                            dataQuery.append(" GROUP BY T0.[CO], T0.[BRANCH], T0.[ACCOUNT] ");


            // All rows are read into memory before anything is deleted, because the delete below
            // removes the rows this query reads.
            try (Cursor dataCur = database.rawQuery(dataQuery.toString(), null)) {
                dataCur.moveToFirst();
                while (!dataCur.isAfterLast()) {
                    String line = Utils.getCursorString(dataCur,"LINE");
                    CRDTxan singleTXN = cursorToCRDTxan(dataCur);
                    //summary lines carry a LINE value, kept transactions do not
                    singleTXN.OldTxan = (line.isEmpty() ? "N" : "Y") ;
                    result.add(singleTXN);
                    dataCur.moveToNext();
                }
            }

            // If there are no rows, the table is left untouched, so an empty result never clears
            // the company and branch data.
            if(!result.isEmpty()){
                //Replace the company/branch transactions with the summarised rows.
                deleteCRDTxan(pCo,pBranch);
                createCRDTxan(result);
            }


        } catch (Throwable e) {
            Log.e("SQL LITE ER", "[sumSTKTxan]::" + Objects.requireNonNull(e.getMessage()));
            e.fillInStackTrace();
        }

    }

}
