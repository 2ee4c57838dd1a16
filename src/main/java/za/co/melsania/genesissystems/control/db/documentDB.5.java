package za.co.melsania.genesissystems.control.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.Log;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;

/**
 * Runs paged searches over DOCHeader. The public paging fields describe the most recent search
 * made through this instance.
 */
public class documentDB {

    // Database fields
    private SQLiteDatabase database;

    /**
     * TOTAL_RECORDS and TOTAL_PAGES come from the count query. PAGE_NUM is the 1-based page
     * actually served, and PAGE_POS is that page's zero-based row offset. All four stay 0 when
     * paging is off.
     */
    public int TOTAL_RECORDS=0;
    public int TOTAL_PAGES=0;
    public int PAGE_NUM=0;
    public int PAGE_POS=0;

    /**
     * Lists one till's documents for a single cash-up at a branch, newest first. A recognised
     * TENDERTYPE keeps only documents with a positive amount in that tender's column.
     */
    public List<DOCHeader> searchDOCHeaders_Till( final String CO, final String BRANCH, final String TILLNO, final long CASHUPNUMBER,
                                                  final String TENDERTYPE,
                                                  final String[] TXTPs, final String[] STATUS_CODES,
                                                  final String searchString,
                                                  final HashMap<String, String> Filters, final int PAGE,final int PAGE_SIZE ) {

        List<DOCHeader> DOCHeaders = new ArrayList<>();


        try {

            // open() is also called when this thread holds the database lock, not only when there
            // is no open handle.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            int strip_len=0;
            int strip_offset=0;

            strip_len=Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,76));
            strip_offset=Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,77));

            String invoice_no="";

            // A numeric search string is also reduced by StripDocNo, using the strip length and
            // offset from the till parameters. The result is later tried as an exact DocNo.
            if(searchString!=null) {

                try {

                    if (!searchString.isEmpty()) {

                        if( Utils.isNumber(searchString)) {

                            invoice_no = Utils.StripDocNo(searchString, strip_len, strip_offset);

                            Log.i("BARCODE", searchString + " | " + invoice_no);
                        }
                    }

                }catch (Exception ex){

                    // A failure here only loses the DocNo alternative. invoice_no stays empty and
                    // the keyword search still runs.
                    ex.fillInStackTrace();

                    Log.e( "documentDB","searchDOCHeaders_Till failed", ex );

                }

            }



            // The paging fields are reset before the query is built, so a search that fails before
            // counting reports zeros rather than the previous search's totals.
            TOTAL_PAGES=0;
            PAGE_NUM=PAGE;
            PAGE_POS=0;
            TOTAL_RECORDS=0;


            StringBuilder txtpS= new StringBuilder();
            for (String s : TXTPs) {
                // StringBuilder.isEmpty() exists only from VANILLA_ICE_CREAM on, so older releases
                // test through toString(). Both branches put a comma before every value after the
                // first, giving e.g. 'A','B'.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                    if (!txtpS.isEmpty()) {
                        txtpS
                                .append(",");
                    }

                } else {
                    if (!txtpS.toString().isEmpty()) {
                        txtpS
                                .append(",");
                    }
                }
                txtpS
                        .append(Utils.QuotedStr(s));
            }

            StringBuilder STAS= new StringBuilder();
            for (String s : STATUS_CODES) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                    if (!STAS.isEmpty()) {
                        STAS
                                .append(",");
                    }

                } else {
                    if (!STAS.toString().isEmpty()) {
                        STAS
                                .append(",");
                    }
                }
                STAS
                        .append(Utils.QuotedStr(s));
            }

            StringBuilder txtpFtr= new StringBuilder();
            txtpFtr
                    .append(" AND T0.TXTP IN (")
                    .append(txtpS)
                    .append(") ");

            StringBuilder statusFtr= new StringBuilder();
            statusFtr
                    .append(" AND T0.Status IN (")
                    .append(STAS)
                    .append(") ");


            StringBuilder cols= new StringBuilder();

            StringBuilder frms= new StringBuilder();
            frms
                    .append(" FROM DOCHeader T0  ");


            StringBuilder wnds= new StringBuilder();

            // DocNo values starting with '-' are always excluded from this search.
            wnds
                    .append(" WHERE  T0.CO=")
                    .append(Utils.QuotedStr(CO))

                    .append(" AND T0.BRANCH=").append(Utils.QuotedStr(BRANCH))

                    .append(" AND T0.DocNo NOT LIKE '-%'  ");


            wnds
                    .append(" AND  T0.TillNo=")
                    .append(Utils.QuotedStr(TILLNO))

                    .append(" AND T0.CashUpnumber=")
                    .append(Utils.QuotedStr(CASHUPNUMBER))

                    .append("  ");

            // An unrecognised TENDERTYPE adds no tender condition, and a null one throws.
            switch (TENDERTYPE) {

                case "CASH": {

                    wnds
                            .append(" AND T0.Cash>0 ");

                    break;

                }

                case "CHEQUES": {

                    wnds
                            .append(" AND T0.Cheques>0 ");

                    break;

                }

                case "CARD": {

                    wnds
                            .append(" AND T0.CreditCards>0 ");

                    break;

                }

                case "VOUCHER": {

                    wnds
                            .append(" AND T0.Vouchers>0 ");

                    break;

                }

                case "TRANSFERS": {

                    wnds
                            .append(" AND T0.Transfers>0 ");

                    break;

                }

                case "WALLETS": {

                    wnds
                            .append(" AND T0.Wallets>0 ");

                    break;

                }

                case "TENDER1": {

                    wnds
                            .append(" AND T0.TenderAmount1>0 ");

                    break;

                }
                case "TENDER2": {

                    wnds
                            .append(" AND T0.TenderAmount2>0 ");

                    break;

                }

                case "TENDER3": {

                    wnds
                            .append(" AND T0.TenderAmount3>0 ");

                    break;

                }
                case "TENDER4": {

                    wnds
                            .append(" AND T0.TenderAmount4>0 ");

                    break;

                }

                default:

                    break;

            }


            // An empty STATUS_CODES or TXTPs array leaves its IN clause out, so every status or
            // type matches rather than none. Null arrays throw in the loops above.
            if(!STAS.toString().isEmpty()) {
                wnds.append(statusFtr);
            }

            if(!txtpS.toString().isEmpty()) {
                wnds.append(txtpFtr);
            }


            // buildDocKeywordWhere must leave a parenthesis open, which the " ) " below closes.
            // This keeps the optional DocNo test joined to the keyword tests by OR inside that
            // group, instead of overriding the earlier AND conditions.
            if (searchString != null) {

                if (!searchString.isEmpty()) {

                    wnds.append(buildDocKeywordWhere(searchString));

                    if(!invoice_no.isEmpty()) {
                        wnds
                                .append(" OR  T0.DocNo=").append(Utils.QuotedStr(invoice_no)).append("  ");
                    }

                    wnds
                            .append(" ) ");
                }
            }

            // Each filter adds an exact-match AND on the named column. Keys go through
            // quoteIdentifier and values through QuotedStr. An empty map adds nothing, and the map
            // must not be null.
            for (Map.Entry<String, String> filter : Filters.entrySet()) {
                wnds
                        .append(" AND T0.")
                        .append(quoteIdentifier(filter.getKey()))
                        .append("=")
                        .append(Utils.QuotedStr(filter.getValue()));
            }

            cols
                    .append(" SELECT ")

                    .append(" T0.* ");


            StringBuilder Query= new StringBuilder();
            // DocNo breaks ties between documents with the same date and time. This keeps the
            // order, and therefore each LIMIT page, the same on every call.
            Query
                    .append(cols)
                    .append(frms)
                    .append(wnds)

                    .append(" ORDER BY ")
                    .append(" T0.TranDate DESC ")
                    .append(" ,T0.TranTime DESC")
                    .append(",T0.DocNo DESC ");


            // The count uses the same FROM and WHERE as the row query, so TOTAL_RECORDS matches
            // what the pages hold. With PAGE_SIZE 0 or less there is no count and no LIMIT, and
            // every matching row is returned.
            if ( PAGE_SIZE > 0 ) {

                StringBuilder CountQuery= new StringBuilder();
                CountQuery
                        .append(" SELECT COUNT(T0.RECID) AS 'TOT' ")
                        .append(" ")
                        .append(frms)
                        .append(wnds);

                try (Cursor cursor =
                             database.rawQuery(CountQuery.toString(), null)) {

                    cursor.moveToFirst();

                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                // For example, 45 records at 20 per page gives 3 pages, and page 3 starts at
                // position 40 and holds 5 rows.
                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PAGE_SIZE);

                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;

                // A PAGE of 0 or below falls back to page 1. A page past TOTAL_PAGES is not
                // clamped and yields an empty list.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if ( PAGE_SIZE > 0 ) {
                // The offset is recomputed from PAGE_NUM, so the page-1 fallback applies here too.
                // SQLite reads "LIMIT 40,20" as skip 40, take 20.
                Query.append(" LIMIT ")
                        .append((PAGE_NUM - 1) * PAGE_SIZE)
                        .append(",")
                        .append(PAGE_SIZE);
            }

            try (Cursor cursor =
                         database.rawQuery(Query.toString(), null)) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCHeader DOCHeader = cursorToDOCHeader(cursor);
                    DOCHeaders.add(DOCHeader);
                    cursor.moveToNext();
                }
            }






        }  catch (Exception e) {
            // Any failure is logged and the list is still returned, holding whatever rows were
            // read before it.
            Log.e( "SQL LITE ER","[searchDOCHeaders]::"+ Objects.requireNonNull(e.getMessage()) );
            e.fillInStackTrace();
        }

        return DOCHeaders;

    }


    /**
     * Company-wide search over the given document types and statuses, plus keyword and filters,
     * newest first. It has the same paging rules as searchDOCHeaders_Till.
     */
    public List<DOCHeader> searchDOCHeaders (  final String CO,
                                               final String[] TXTPs, final String[] STATUS_CODES,
                                               final String searchString,
                                               final HashMap<String, String> Filters, final int PAGE,final int PAGE_SIZE ) {

        List<DOCHeader> DOCHeaders = new ArrayList<>();


        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            int strip_len=0;
            int strip_offset=0;

            // As in searchDOCHeaders_Till, only a numeric search string produces a DocNo
            // alternative.
            strip_len=Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,76));
            strip_offset=Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,77));

            String invoice_no="";

            if(searchString!=null) {

                try {

                    if (!searchString.isEmpty()) {

                        if( Utils.isNumber(searchString)) {

                            invoice_no = Utils.StripDocNo(searchString, strip_len, strip_offset);

                            Log.i("BARCODE", searchString + " | " + invoice_no);
                        }
                    }

                }catch (Exception ex){

                    ex.fillInStackTrace();

                    Log.e( "documentDB","searchDOCHeaders failed", ex );

                }

            }



            // Reset before building, as in searchDOCHeaders_Till.
            TOTAL_PAGES=0;
            PAGE_NUM=PAGE;
            PAGE_POS=0;
            TOTAL_RECORDS=0;


            StringBuilder txtpS= new StringBuilder();
            for (String s : TXTPs) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                    if (!txtpS.isEmpty()) {
                        txtpS
                                .append(",");
                    }

                } else {
                    if (!txtpS.toString().isEmpty()) {
                        txtpS
                                .append(",");
                    }
                }
                txtpS
                        .append(Utils.QuotedStr(s));
            }

            StringBuilder STAS= new StringBuilder();
            for (String s : STATUS_CODES) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                    if (!STAS.isEmpty()) {
                        STAS
                                .append(",");
                    }

                } else {
                    if (!STAS.toString().isEmpty()) {
                        STAS
                                .append(",");
                    }
                }
                STAS
                        .append(Utils.QuotedStr(s));
            }

            StringBuilder txtpFtr= new StringBuilder();
            txtpFtr
                    .append(" AND T0.TXTP IN (")
                    .append(txtpS)
                    .append(") ");

            StringBuilder statusFtr= new StringBuilder();
            statusFtr
                    .append(" AND T0.Status IN (")
                    .append(STAS)
                    .append(") ");


            StringBuilder cols= new StringBuilder();

            StringBuilder frms= new StringBuilder();
            frms
                    .append(" FROM DOCHeader T0  ");


            StringBuilder wnds= new StringBuilder();

            // DocNo values starting with '-' are always excluded.
            wnds
                    .append(" WHERE  T0.CO=")
                    .append(Utils.QuotedStr(CO))

                    .append(" AND T0.DocNo NOT LIKE '-%'  ");

            // Empty code arrays drop their IN clause, so all statuses or types match.
            if(!STAS.toString().isEmpty()) {
                wnds.append(statusFtr);
            }

            if(!txtpS.toString().isEmpty()) {
                wnds.append(txtpFtr);
            }


            if (searchString != null) {

                if (!searchString.isEmpty()) {

                    // The fragment's open parenthesis is closed by the " ) " below, keeping the
                    // DocNo OR inside the keyword group.
                    wnds.append(buildDocKeywordWhere(searchString));

                    if(!invoice_no.isEmpty()) {
                        wnds
                                .append(" OR  T0.DocNo=").append(Utils.QuotedStr(invoice_no)).append("  ");
                    }

                    wnds
                            .append(" ) ");
                }
            }

            for (Map.Entry<String, String> filter : Filters.entrySet()) {
                wnds
                        .append(" AND T0.")
                        .append(quoteIdentifier(filter.getKey()))
                        .append("=")
                        .append(Utils.QuotedStr(filter.getValue()));
            }

            cols
                    .append(" SELECT ")

                    .append(" T0.* ");


            StringBuilder Query= new StringBuilder();
            Query
                    .append(cols)
                    .append(frms)
                    .append(wnds)

                    .append(" ORDER BY ")
                    .append(" T0.TranDate DESC ")
                    .append(" ,T0.TranTime DESC")
                    .append(",T0.DocNo DESC ");


            // Count and rows share FROM and WHERE. PAGE_SIZE of 0 or less returns every row with
            // the totals left at 0.
            if ( PAGE_SIZE > 0 ) {

                StringBuilder CountQuery= new StringBuilder();
                CountQuery
                        .append(" SELECT COUNT(T0.RECID) AS 'TOT' ")
                        .append(" ")
                        .append(frms)
                        .append(wnds);

                try (Cursor cursor =
                             database.rawQuery(CountQuery.toString(), null)) {

                    cursor.moveToFirst();

                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PAGE_SIZE);

                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;

                // A PAGE of 0 or below is served as page 1, and the LIMIT offset below uses the
                // corrected PAGE_NUM.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if ( PAGE_SIZE > 0 ) {
                Query.append(" LIMIT ")
                        .append((PAGE_NUM - 1) * PAGE_SIZE)
                        .append(",")
                        .append(PAGE_SIZE);
            }

            try (Cursor cursor =
                         database.rawQuery(Query.toString(), null)) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCHeader DOCHeader = cursorToDOCHeader(cursor);
                    DOCHeaders.add(DOCHeader);
                    cursor.moveToNext();
                }
            }


        }  catch (Exception e) {
            Log.e( "SQL LITE ER","[searchDOCHeaders]::"+ Objects.requireNonNull(e.getMessage()) );
            e.fillInStackTrace();
        }

        return DOCHeaders;

    }

    /**
     * Same search as the company-wide overload, restricted to one Account.
     */
    public List<DOCHeader> searchDOCHeaders ( final String CO, final String ACCOUNT,
                                              final String[] TXTPs, final String[] STATUS_CODES,
                                              final String searchString, final HashMap<String, String> Filters,
                                              final int PAGE,final int PAGE_SIZE) {

        List<DOCHeader> DOCHeaders = new ArrayList<>();


        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            int strip_len=0;
            int strip_offset=0;

            strip_len=Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,76));
            strip_offset=Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,77));

            String invoice_no="";

            if(searchString!=null) {

                try {

                    if (!searchString.isEmpty()) {

                        if( Utils.isNumber(searchString)) {

                            invoice_no = Utils.StripDocNo(searchString, strip_len, strip_offset);

                            Log.i("BARCODE", searchString + " | " + invoice_no);
                        }
                    }

                }catch (Exception ex){

                    ex.fillInStackTrace();

                    Log.e( "documentDB","searchDOCHeaders failed", ex );

                }

            }



            TOTAL_PAGES=0;
            PAGE_NUM=PAGE;
            PAGE_POS=0;
            TOTAL_RECORDS=0;


            StringBuilder txtpS= new StringBuilder();
            for (String s : TXTPs) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                    if (!txtpS.isEmpty()) {
                        txtpS
                                .append(",");
                    }

                } else {
                    if (!txtpS.toString().isEmpty()) {
                        txtpS
                                .append(",");
                    }
                }
                txtpS
                        .append(Utils.QuotedStr(s));
            }

            StringBuilder STAS= new StringBuilder();
            for (String s : STATUS_CODES) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {

                    if (!STAS.isEmpty()) {
                        STAS
                                .append(",");
                    }

                } else {
                    if (!STAS.toString().isEmpty()) {
                        STAS
                                .append(",");
                    }
                }
                STAS
                        .append(Utils.QuotedStr(s));
            }

            StringBuilder txtpFtr= new StringBuilder();
            txtpFtr
                    .append(" AND T0.TXTP IN (")
                    .append(txtpS)
                    .append(") ");

            StringBuilder statusFtr= new StringBuilder();
            statusFtr
                    .append(" AND T0.Status IN (")
                    .append(STAS)
                    .append(") ");


            StringBuilder cols= new StringBuilder();

            StringBuilder frms= new StringBuilder();
            frms
                    .append(" FROM DOCHeader T0  ");


            StringBuilder wnds= new StringBuilder();

            // DocNo values starting with '-' are always excluded.
            wnds
                    .append(" WHERE  T0.CO=")
                    .append(Utils.QuotedStr(CO))

                    .append(" AND  T0.Account=")
                    .append(Utils.QuotedStr(ACCOUNT))

                    .append(" AND T0.DocNo NOT LIKE '-%'  ");

            if(!STAS.toString().isEmpty()) {
                wnds.append(statusFtr);
            }

            if(!txtpS.toString().isEmpty()) {
                wnds.append(txtpFtr);
            }


            if (searchString != null) {

                if (!searchString.isEmpty()) {

                    // The " ) " appended below closes the group that this fragment opens, so the
                    // DocNo test is an OR alternative within it.
                    wnds.append(buildDocKeywordWhere(searchString));

                    if(!invoice_no.isEmpty()) {
                        wnds
                                .append(" OR  T0.DocNo=").append(Utils.QuotedStr(invoice_no)).append("  ");
                    }

                    wnds
                            .append(" ) ");
                }
            }

            for (Map.Entry<String, String> filter : Filters.entrySet()) {
                wnds
                        .append(" AND T0.")
                        .append(quoteIdentifier(filter.getKey()))
                        .append("=")
                        .append(Utils.QuotedStr(filter.getValue()));
            }

            cols
                    .append(" SELECT ")

                    .append(" T0.* ");


            StringBuilder Query= new StringBuilder();
            Query
                    .append(cols)
                    .append(frms)
                    .append(wnds)

                    .append(" ORDER BY ")
                    .append(" T0.TranDate DESC ")
                    .append(" ,T0.TranTime DESC")
                    .append(",T0.DocNo DESC ");


            // Paging follows the same rules as the other searches: no count or LIMIT when
            // PAGE_SIZE is 0 or less, and page 1 when PAGE is 0 or below.
            if ( PAGE_SIZE > 0 ) {

                StringBuilder CountQuery= new StringBuilder();
                CountQuery
                        .append(" SELECT COUNT(T0.RECID) AS 'TOT' ")
                        .append(" ")
                        .append(frms)
                        .append(wnds);

                try (Cursor cursor =
                             database.rawQuery(CountQuery.toString(), null)) {

                    cursor.moveToFirst();

                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PAGE_SIZE);

                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if ( PAGE_SIZE > 0 ) {
                Query.append(" LIMIT ")
                        .append((PAGE_NUM - 1) * PAGE_SIZE)
                        .append(",")
                        .append(PAGE_SIZE);
            }

            // The row query is skipped when database is null, leaving the list empty.
            if(database!=null) {

                try (Cursor cursor =
                             database.rawQuery(Query.toString(), null)) {

                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        DOCHeader DOCHeader = cursorToDOCHeader(cursor);
                        DOCHeaders.add(DOCHeader);
                        cursor.moveToNext();
                    }
                }
            }



        }  catch (Exception e) {
            Log.e( "SQL LITE ER","[searchDOCHeaders]::"+ Objects.requireNonNull(e.getMessage()) );
            e.fillInStackTrace();
        }

        return DOCHeaders;

    }

    /**
     * Broadest search: only company, keyword and filters apply. There is no type, status or tender
     * condition, and hyphen-prefixed DocNo values are included.
     */
    public List<DOCHeader> searchDOCHeadersAll( final String CO,
                                                final String searchString,
                                                final HashMap<String, String> Filters, final int PAGE,final int PAGE_SIZE ) {

        List<DOCHeader> DOCHeaders = new ArrayList<>();


        try {

            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            int strip_len=0;
            int strip_offset=0;

            strip_len=Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,76));
            strip_offset=Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param,77));

            String invoice_no="";

            if(searchString!=null) {

                try {

                    if (!searchString.isEmpty()) {

                        if( Utils.isNumber(searchString)) {

                            invoice_no = Utils.StripDocNo(searchString, strip_len, strip_offset);

                            Log.i("BARCODE", searchString + " | " + invoice_no);
                        }
                    }

                }catch (Exception ex){

                    ex.fillInStackTrace();

                    Log.e( "documentDB","searchDOCHeadersAll failed", ex );

                }

            }



            TOTAL_PAGES=0;
            PAGE_NUM=PAGE;
            PAGE_POS=0;
            TOTAL_RECORDS=0;



            StringBuilder cols= new StringBuilder();

            StringBuilder frms= new StringBuilder();
            frms
                    .append(" FROM DOCHeader T0  ");


            StringBuilder wnds= new StringBuilder();

            // Unlike the other searches, DocNo values starting with '-' are not excluded here.
            wnds
                    .append(" WHERE  T0.CO=")
                    .append(Utils.QuotedStr(CO))

                    .append("  ");



            if (searchString != null) {

                if (!searchString.isEmpty()) {

                    // The group opened by this fragment is closed below, with the DocNo test
                    // joined to it by OR.
                    wnds.append(buildDocKeywordWhere(searchString));

                    if(!invoice_no.isEmpty()) {
                        wnds
                                .append(" OR  T0.DocNo=").append(Utils.QuotedStr(invoice_no)).append("  ");
                    }

                    wnds
                            .append(" ) ");
                }
            }

            for (Map.Entry<String, String> filter : Filters.entrySet()) {
                wnds
                        .append(" AND T0.")
                        .append(quoteIdentifier(filter.getKey()))
                        .append("=")
                        .append(Utils.QuotedStr(filter.getValue()));
            }

            cols
                    .append(" SELECT ")

                    .append(" T0.* ");


            StringBuilder Query= new StringBuilder();
            // Oldest first, the reverse of the other searches, with DocNo still breaking ties so
            // pages stay stable.
            Query
                    .append(cols)
                    .append(frms)
                    .append(wnds)

                    .append(" ORDER BY ")
                    .append(" T0.TranDate ASC ")
                    .append(" ,T0.TranTime ASC")
                    .append(",T0.DocNo ASC ");


            // With PAGE_SIZE 0 or less every matching row is returned and the totals stay 0.
            if ( PAGE_SIZE > 0 ) {

                StringBuilder CountQuery= new StringBuilder();
                CountQuery
                        .append(" SELECT COUNT(T0.RECID) AS 'TOT' ")
                        .append(" ")
                        .append(frms)
                        .append(wnds);

                try (Cursor cursor =
                             database.rawQuery(CountQuery.toString(), null)) {

                    cursor.moveToFirst();

                    if (!cursor.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
                    }
                }

                TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PAGE_SIZE);

                PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;

                // A PAGE of 0 or below is served as page 1.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                }
            }

            if ( PAGE_SIZE > 0 ) {
                Query.append(" LIMIT ")
                        .append((PAGE_NUM - 1) * PAGE_SIZE)
                        .append(",")
                        .append(PAGE_SIZE);
            }

            try (Cursor cursor =
                         database.rawQuery(Query.toString(), null)) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    DOCHeader DOCHeader = cursorToDOCHeader(cursor);
                    DOCHeaders.add(DOCHeader);
                    cursor.moveToNext();
                }
            }





        }  catch (Exception e) {
            Log.e( "SQL LITE ER","[searchDOCHeadersAll]::"+ Objects.requireNonNull(e.getMessage()) );
            e.fillInStackTrace();
        }

        return DOCHeaders;

    }

    /**
     * Quotes a filter key as an SQLite identifier by wrapping it in double quotes and doubling any
     * inside it. For example, a"b becomes "a""b", which is read as one column name rather than
     * ending the name early.
     */
    private static String quoteIdentifier(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }



}
