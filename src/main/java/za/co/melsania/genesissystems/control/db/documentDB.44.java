package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.PURORDDET;
import za.co.melsania.genesissystems.model.PURORDHDR;

/**
 * Holds purchase order queries on the local SQLite database. The four public paging fields are
 * written by searchPURORDHDRs and read by the caller afterwards, so two searches on one instance
 * overwrite each other's values.
 */
public class documentDB {
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;



    private  SQLiteDatabase database;


    // ==================== Document Methods ======================//

    public List<PURORDHDR> searchPURORDHDRs(String CO,String BRANCH,String STATUSs[], String SearchString, HashMap<String,String> qFields,int PageNum,int PageSize) {
        List<PURORDHDR>  lst = new ArrayList<>();
        try {
            // The handle is passed to open() when it is null, closed, or locked by this thread.
            // Every method here repeats this check before touching the database.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            int docALFAlen   = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,76));
            int docNUMBERlen = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,77));

            String strodocno  = "";
            try {
                    // If StripDocNo throws, strodocno stays empty, so the extra exact ORDERNO
                    // match below is left out and the search still runs.
                    strodocno = Utils.StripDocNo(SearchString,docALFAlen,docNUMBERlen);
            } catch (Exception exp) {exp.fillInStackTrace(); Log.e("documentDB", "searchPURORDHDRs failed", exp); }
            // The paging fields are reset on every call. When PageSize is 0 or less they stay 0,
            // except PAGE_NUM, which echoes PageNum.
            TOTAL_PAGES   = 0;
            PAGE_NUM      = PageNum;
            PAGE_POS      = 0;
            TOTAL_RECORDS = 0;

            StringBuilder SliceStatus   = new StringBuilder();
            // A null STATUSs throws here and the outer catch returns an empty list. An empty array
            // adds no STATUS filter at all.
            for (String s : STATUSs) {
                // Both branches build the same comma-separated list. StringBuilder.isEmpty()
                // exists only from API 35, so older devices test toString() instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if ( !SliceStatus.isEmpty() ) SliceStatus.append(",");
                    SliceStatus.append(Utils.QuotedStr(s));
                }else{
                    if ( !SliceStatus.toString().isEmpty() ) SliceStatus.append(",");
                    SliceStatus.append(Utils.QuotedStr(s));
                }
            }

            String sFROM  = " FROM PURORDHDR T0  ";

            StringBuilder sWHERE = new StringBuilder();
            sWHERE.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO)).append("  ");
            sWHERE.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(BRANCH)).append("  ");
            if(!SliceStatus.toString().isEmpty()){
                sWHERE.append(" AND T0.STATUS IN (").append(SliceStatus).append(") ");
            }
            if (SearchString!=null && !SearchString.isEmpty()) {
                String strOSearch = Utils.escapeSql(SearchString);
                // GRVNO must match exactly, while ACCOUNT, ORDERNO and REFERENCE use the fuzzy
                // match on the escaped text.
                sWHERE.append(" AND (T0.GRVNO=").append(Utils.QuotedStr(SearchString));
                sWHERE.append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.ACCOUNT", strOSearch));
                sWHERE.append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.ORDERNO", strOSearch));
                sWHERE.append(" OR ").append(Utils.buildFuzzyFieldSearch("T0.REFERENCE", strOSearch));
                sWHERE.append(" ");
                // This match goes inside the OR group, before the closing bracket, so it widens
                // the search instead of narrowing it.
                if(!strodocno.isEmpty()){
                    sWHERE.append(" OR  T0.ORDERNO=").append(Utils.QuotedStr(strodocno)).append("  ");
                }
                sWHERE.append(" ) ");
            }

            // Each entry adds an AND equality. Keys are written as column names exactly as given,
            // so they must name PURORDHDR columns. A null map ends in the outer catch with an
            // empty list.
            for (Map.Entry<String, String> entry : qFields.entrySet()) {
                sWHERE.append(" AND T0.").append(entry.getKey()).append("=").append(Utils.QuotedStr(entry.getValue())
                );
            }

            StringBuilder SQLDetail = new StringBuilder();
            SQLDetail.append(" SELECT T0.* ");
            SQLDetail.append(sFROM);
            SQLDetail.append(sWHERE);
            // Newest GRV date comes first. GRVNO and DocNo break ties so the page boundaries do
            // not shift between calls.
            SQLDetail.append(" ORDER BY T0.GRVDATE DESC ,T0.GRVNO DESC,T0.DocNo DESC ");
            try {

                if (PageSize > 0) {
                    // The count reuses the same FROM and WHERE, so TOTAL_RECORDS matches exactly
                    // the rows that can be paged.
                    String sSQL_CNT = " SELECT COUNT(T0.RECID) AS 'TOT'  " + sFROM + sWHERE;
                    try(Cursor mCount= database.rawQuery(sSQL_CNT, null)) {
                        mCount.moveToFirst();
                        if (!mCount.isAfterLast()) {
                            TOTAL_RECORDS = Utils.getCursorINT(mCount, "TOT");
                        }
                    }
                    // For example, 45 records with PageSize 20 give 3 pages, and 0 records give 0
                    // pages.
                    TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / PageSize);

                    // For example, page 3 of size 20 starts at 40. A page number of 0 or less is
                    // clamped to page 1 at offset 0.
                    PAGE_POS = (PAGE_NUM - 1) * PageSize;
                    if (PAGE_POS < 0) {
                        PAGE_NUM = 1;
                        PAGE_POS = 0;
                    }
                }

                // A PageSize of 0 or less returns every matching row with no LIMIT.
                if (PageSize > 0) {
                    // This uses SQLite's "LIMIT offset,count" form. The offset is recomputed from
                    // the clamped PAGE_NUM, so it equals PAGE_POS. A page past TOTAL_PAGES yields
                    // an empty list.
                    SQLDetail.append(" LIMIT ").append((PAGE_NUM - 1) * PageSize).append(",").append(PageSize);
                }
                try (Cursor cursor = database.rawQuery(SQLDetail.toString(), null)) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        lst.add(cursorToPURORDHDR(cursor));
                        cursor.moveToNext();
                    }
                }

            } catch (Exception exp) {exp.fillInStackTrace(); Log.e("documentDB", "searchPURORDHDRs failed", exp); }

        } catch (Exception exp) { exp.fillInStackTrace(); Log.e("documentDB", "searchPURORDHDRs failed", exp); }
        // The result is never null. On an error it holds whatever rows were read before the
        // failure, possibly none.
        return lst;
    }

    /**
     * Counts purchase order headers for a company and branch, optionally limited to the given
     * statuses. It returns 0 when no row is read or on any error.
     */
    public int Total_PURORDHDRs(int max,String CO,String BRANCH,String STATUSs[]) {
        int cnt=0;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            StringBuilder sCount = new StringBuilder(" SELECT COUNT(T0.RECID) AS 'TOT'  ");
            sCount.append(" FROM PURORDHDR T0  ");

            StringBuilder sWHERE = new StringBuilder();
            StringBuilder SliceStatus   = new StringBuilder();
            for (String s : STATUSs) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if ( !SliceStatus.isEmpty() ) SliceStatus.append(",");
                    SliceStatus.append(Utils.QuotedStr(s));
                }else{
                    if ( !SliceStatus.toString().isEmpty() ) SliceStatus.append(",");
                    SliceStatus.append(Utils.QuotedStr(s));
                }
            }

            sWHERE.append(" WHERE  T0.CO=").append(Utils.QuotedStr(CO));
            // Orders whose number begins with '-' are never counted.
            sWHERE.append(" AND T0.ORDERNO NOT LIKE '-%'  ");
            sWHERE.append(" AND  T0.BRANCH=").append(Utils.QuotedStr(BRANCH)).append("  ");
            if(!SliceStatus.toString().isEmpty()){
                sWHERE.append(" AND T0.STATUS IN (").append(SliceStatus).append(") ");
            }

            sCount.append(sWHERE);
            if (max > 0)  sCount.append(" LIMIT ").append( max);

            try (Cursor mCount = database.rawQuery(sCount.toString(), null)) {
                mCount.moveToFirst();
                if (!mCount.isAfterLast()) {
                    cnt = Utils.getCursorINT(mCount, "TOT");
                }
            }

        } catch (Exception exp) { exp.fillInStackTrace(); Log.e("documentDB", "Total_PURORDHDRs failed", exp); }
        return cnt;
    }

    public void deletePURORDDET(int recid) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("PURORDDET", "RECID='" + recid + "'", null);
        } catch (Exception exc) {
            exc.fillInStackTrace(); Log.e("documentDB", "deletePURORDDET failed", exc); }
    }
    /**
     * Removes every detail line of one order. ORDERNO is bound as its decimal string.
     */
    public void deletePURORDDET(String CO,String Branch,int ORDERNO) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("PURORDDET", "CO=? AND BRANCH=? AND ORDERNO=? ",
                    new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(ORDERNO)});
        } catch (Exception exc) {
            exc.fillInStackTrace(); Log.e("documentDB", "deletePURORDDET failed", exc); }
    }

    /**
     * Reports whether a detail line with the same CO, BRANCH, ORDERNO, STOCKCODE, LINKCODE and
     * LINENO already exists. A null argument or an error gives false.
     */
    public boolean checkPURORDDET(PURORDDET PURORDDET) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (PURORDDET != null) {
                try (Cursor cursor = database.query("PURORDDET",
                            new String[]{"RECID"},
                            "CO=" + Utils.QuotedStr(PURORDDET.CO) +
                                    " AND BRANCH=" + Utils.QuotedStr(PURORDDET.BRANCH) +
                                    " AND ORDERNO=" + Utils.QuotedStr(PURORDDET.ORDERNO) +
                                    "  AND STOCKCODE=" + Utils.QuotedStr(PURORDDET.STOCKCODE) +
                                    " AND LINKCODE=" + Utils.QuotedStr(PURORDDET.LINKCODE) +
                                    " AND LINENO=" + Utils.QuotedStr(PURORDDET.LINENO),
                            null, null, null, null)){
                        if (cursor != null) {
                            // moveToFirst is true only when at least one matching row exists.
                            result =  cursor.moveToFirst();
                        }
                    }
            }
        } catch (Exception exc) {
            exc.fillInStackTrace(); Log.e("documentDB", "checkPURORDDET failed", exc); }
        return result;
    }

    /**
     * Inserts the line without checking whether it already exists. checkPURORDDET tests the same
     * six-field key. It returns false for a null argument or on error.
     */
    public boolean createPURORDDET(PURORDDET PURORDDET) {
        boolean result = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            ContentValues values;
            if (PURORDDET != null) {
                values = new ContentValues();
                values.put("CO", PURORDDET.CO);
                values.put("BRANCH",PURORDDET.BRANCH);
                values.put("SUBACCOUNT",PURORDDET.SUBACCOUNT);
                values.put("ORDERNO",PURORDDET.ORDERNO);
                values.put("ACCOUNT", PURORDDET.ACCOUNT);
                values.put("STOCKCODE", PURORDDET.STOCKCODE);
                values.put("LINKCODE", PURORDDET.LINKCODE);
                values.put("DESCRIPTION1", PURORDDET.DESCRIPTION1);
                values.put("DESCRIPTION2",PURORDDET.DESCRIPTION2);
                values.put("SERIALTRACK",PURORDDET.SERIALTRACK);
                values.put("WH",PURORDDET.WH);
                values.put("VATCODE",PURORDDET.VATCODE);
                values.put("PACKSIZE",PURORDDET.PACKSIZE);
                values.put("SUPPCODE",PURORDDET.SUPPCODE);
                values.put("BARCODE",PURORDDET.BARCODE);
                values.put("Supplier",PURORDDET.Supplier);
                values.put("PeriodAvgCalcInd",PURORDDET.PeriodAvgCalcInd);
                values.put("PurCardRule",PURORDDET.PurCardRule);
                values.put("VATINDICATOR",PURORDDET.VATINDICATOR);
                values.put("FREESTOCKIND",PURORDDET.FREESTOCKIND);
                values.put("TileItem",PURORDDET.TileItem);
                values.put("SizeItem",PURORDDET.SizeItem);
                values.put("QUANTITY",PURORDDET.QUANTITY);
                values.put("FREEQTY",PURORDDET.FREEQTY);
                values.put("RECVQTY",PURORDDET.RECVQTY);
                values.put("BALQTY",PURORDDET.BALQTY);
                values.put("PRICEINCL",PURORDDET.PRICEINCL);
                values.put("DISCOUNT",PURORDDET.DISCOUNT);
                values.put("VAT",PURORDDET.VAT);
                values.put("TOTALEXCL",PURORDDET.TOTALEXCL);
                values.put("TOTALINCL",PURORDDET.TOTALINCL);
                values.put("UNITS",PURORDDET.UNITS);
                values.put("SELLEXCL",PURORDDET.SELLEXCL);
                values.put("SELLINCL",PURORDDET.SELLINCL);
                values.put("AVGCOSTEXCL",PURORDDET.AVGCOSTEXCL);
                values.put("AVGCOSTINCL",PURORDDET.AVGCOSTINCL);
                values.put("GRVQUANTITY",PURORDDET.GRVQUANTITY);
                values.put("GRVCOSTEXCL",PURORDDET.GRVCOSTEXCL);
                values.put("GRVCOSTINCL",PURORDDET.GRVCOSTINCL);
                values.put("TOTALUNITS",PURORDDET.TOTALUNITS);
                values.put("TOTALCASES",PURORDDET.TOTALCASES);
                values.put("TOTALPALETTES",PURORDDET.TOTALPALETTES);
                values.put("TOTALWEIGHT",PURORDDET.TOTALWEIGHT);
                values.put("DIMENSION",PURORDDET.DIMENSION);
                values.put("VATRATE",PURORDDET.VATRATE);
                values.put("SUGGEXCL",PURORDDET.SUGGEXCL);
                values.put("SUGGINCL",PURORDDET.SUGGINCL);
                values.put("BALANCEQTY",PURORDDET.BALANCEQTY);
                values.put("RECFREEQTY",PURORDDET.RECFREEQTY);
                values.put("BALFREEQTY",PURORDDET.BALFREEQTY);
                values.put("PRICE",PURORDDET.PRICE);
                values.put("PRICEEXCL",PURORDDET.PRICEEXCL);
                values.put("LinkQty",PURORDDET.LinkQty);
                values.put("LinkFreeQty",PURORDDET.LinkFreeQty);
                values.put("LinkRecvQty",PURORDDET.LinkRecvQty);
                values.put("LinkBalQty",PURORDDET.LinkBalQty);
                values.put("LinkRecvFreeQty",PURORDDET.LinkRecvFreeQty);
                values.put("LinkBalFreeQty",PURORDDET.LinkBalFreeQty);
                values.put("DocClaimExcl",PURORDDET.DocClaimExcl);
                values.put("DocClaimIncl",PURORDDET.DocClaimIncl);
                values.put("LineClaimExcl",PURORDDET.LineClaimExcl);
                values.put("LineClaimIncl",PURORDDET.LineClaimIncl);
                values.put("ScanQty",PURORDDET.ScanQty);
                values.put("ScanLinkQty",PURORDDET.ScanLinkQty);
                values.put("Onhand",PURORDDET.Onhand);
                values.put("MinQty",PURORDDET.MinQty);
                values.put("MaxQty",PURORDDET.MaxQty);
                values.put("BackOrders",PURORDDET.BackOrders);
                values.put("BuyCostExcl",PURORDDET.BuyCostExcl);
                values.put("BuyCostIncl",PURORDDET.BuyCostIncl);
                values.put("ListCostExcl",PURORDDET.ListCostExcl);
                values.put("ListCostIncl",PURORDDET.ListCostIncl);
                values.put("SqmBox",PURORDDET.SqmBox);
                values.put("CCYRate",PURORDDET.CCYRate);
                values.put("CCYTotalExcl",PURORDDET.CCYTotalExcl);
                values.put("CCYTotalIncl",PURORDDET.CCYTotalIncl);
                values.put("CCYTotalVAT",PURORDDET.CCYTotalVAT);
                values.put("Periods",PURORDDET.Periods);
                values.put("NoOfBox",PURORDDET.NoOfBox);
                values.put("LINENO",PURORDDET.LINENO);
                values.put("PeriodOrder",PURORDDET.PeriodOrder);
                // DTO is always stamped with the current time in GENESIS.DTO's format, not taken
                // from the object.
                values.put("DTO",GENESIS.DTO.format(new Date()));
                // insert returns -1 on failure, so a positive row id means the row was written.
                result = database.insert("PURORDDET", null, values) > 0;
            }
        } catch (Exception exc) {
            exc.fillInStackTrace(); Log.e("documentDB", "createPURORDDET failed", exc); }
        return result;
    }
}
