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
import za.co.melsania.genesissystems.model.VIPTxan;

/**
 * Reads and writes the VIPTxan and VIPCategory tables. The public paging fields hold the results
 * of the most recent search on this instance, and each search overwrites them.
 */
public class accountDB {

    /**
     * Set by the search methods: the matching row count, page count, the page actually used, and
     * its zero-based row offset.
     */
    public int TOTAL_RECORDS = 0;
    public int TOTAL_PAGES = 0;
    public int PAGE_NUM = 0;
    public int PAGE_POS = 0;

    private SQLiteDatabase database;

    /**
     * Inserts one transaction row; RecID is not written. Returns true only when insert gives a row
     * id above 0, and insert gives -1 on failure. A null argument returns false.
     */
    public boolean createVIPTxan(VIPTxan vipTxan) {
        boolean ok = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            if (vipTxan != null) {
     ContentValues values = new ContentValues();
     values.put("CO", vipTxan.CO);
     values.put("VIPNo", vipTxan.VIPNo);
     values.put("TranDate", vipTxan.TranDate);
     values.put("TxTp", vipTxan.TxTp);
     values.put("Details", vipTxan.Details);
     values.put("DocNo", vipTxan.DocNo);
     values.put("Reference", vipTxan.Reference);
     values.put("DrCr", vipTxan.DrCr);
     values.put("Points", vipTxan.Points);
     values.put("DTODate", vipTxan.DTODate);
     values.put("DTOTime", vipTxan.DTOTime);
     values.put("DTOUser", vipTxan.DTOUser);
     values.put("DTOMacID", vipTxan.DTOMacID);
     values.put("SourceBranch", vipTxan.SourceBranch);
     values.put("OldTxan", vipTxan.OldTxan);

    long insertId = database.insert("VIPTxan", null, values);
    if (insertId > 0) {
    ok = true;
    } //end if/else/end if/else/end if

            } //end if/else/end if/else/end if

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "createVIPTxan failed", ex);
            ok = false;
        } //end try/catch

        return ok;
    } //end func(createVIPTxan)

    /**
     * Upsert: when checkVIPTxan reports no match, the row is inserted instead. Otherwise every row
     * matching the seven key columns is overwritten, and the method returns true if at least one
     * row changed.
     */
    public boolean updateVIPTxan(VIPTxan vipTxan) {
        boolean ok = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            if (vipTxan != null) {
                if (!checkVIPTxan(vipTxan)) {
                    ok = createVIPTxan(vipTxan);
                } else {

                    ContentValues values = new ContentValues();
                    values.put("CO", vipTxan.CO);
                    values.put("VIPNo", vipTxan.VIPNo);
                    values.put("TranDate", vipTxan.TranDate);
                    values.put("TxTp", vipTxan.TxTp);
                    values.put("Details", vipTxan.Details);
                    values.put("DocNo", vipTxan.DocNo);
                    values.put("Reference", vipTxan.Reference);
                    values.put("DrCr", vipTxan.DrCr);
                    values.put("Points", vipTxan.Points);
                    values.put("DTODate", vipTxan.DTODate);
                    values.put("DTOTime", vipTxan.DTOTime);
                    values.put("DTOUser", vipTxan.DTOUser);
                    values.put("DTOMacID", vipTxan.DTOMacID);
                    values.put("SourceBranch", vipTxan.SourceBranch);
                    values.put("OldTxan", vipTxan.OldTxan);

                    // The argument order must follow the placeholders in the WHERE text. VIPNo is
                    // passed as text.
                    long result = database.update("VIPTxan", values,
                            "CO" + "=?" + " AND "
                                    + "SourceBranch" + "=?" + " "
                                    + " AND " + "VIPNo" + "=?" + " "
                                    + " AND " + "TxTp" + "=?" + " "
                                    + " AND " + "DocNo" + "=?" + " "
                                    + " AND " + "DrCr" + "=?" + " "
                                    + " AND " + "Reference" + "=?" + " "
                            , new String[]{vipTxan.CO, vipTxan.SourceBranch, String.valueOf(vipTxan.VIPNo),
                                    vipTxan.TxTp, vipTxan.DocNo, vipTxan.DrCr, vipTxan.Reference});

                    if (result > 0) {
                        ok = true;
                    } //end if/else/end if
                } //end if/else/end if / else/end if
            } //end if/else/end if/else/end if
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "updateVIPTxan failed", ex);
            ok = false;
        } //end try/catch
        return ok;
    } //end func(updateVIPTxan)

    /**
     * Inserts a batch inside one transaction. A failing row is logged and skipped, and the
     * remaining rows are still committed. A null list throws before the commit, so the transaction
     * is rolled back and the exception reaches the caller.
     */
    public void createVIPTxan(List<VIPTxan> vipTxans) {

        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        } //end if/else/end if

        database.beginTransaction();
        try {

            for (VIPTxan vipTxan : vipTxans) {

                try {

         ContentValues values = new ContentValues();
         values.put("CO", vipTxan.CO);
         values.put("VIPNo", vipTxan.VIPNo);
         values.put("TranDate", vipTxan.TranDate);
         values.put("TxTp", vipTxan.TxTp);
         values.put("Details", vipTxan.Details);
         values.put("DocNo", vipTxan.DocNo);
         values.put("Reference", vipTxan.Reference);
         values.put("DrCr", vipTxan.DrCr);
         values.put("Points", vipTxan.Points);
         values.put("DTODate", vipTxan.DTODate);
         values.put("DTOTime", vipTxan.DTOTime);
         values.put("DTOUser", vipTxan.DTOUser);
         values.put("DTOMacID", vipTxan.DTOMacID);
         values.put("SourceBranch", vipTxan.SourceBranch);
         values.put("OldTxan", vipTxan.OldTxan);

                    // Insert reports failure by returning -1 rather than throwing, so such a row
                    // is skipped silently.
                    database.insert("VIPTxan", null, values);
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    Log.e("accountDB", "createVIPTxan failed", ex);
                }
            } //end for loop

            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
        } //end try/finally

    } //end func(createVIPTxan)

    /**
     * On a read error, the fields filled before the failure are kept and the partly filled object
     * is still returned.
     */
    private VIPTxan cursorToVIPTxan(Cursor cursor) {
        VIPTxan vipTxan = new VIPTxan();

        try {
            vipTxan.RecID = Utils.getCursorINT(cursor, "RECID");
            vipTxan.CO = Utils.getCursorString(cursor, "CO");
            vipTxan.VIPNo = Utils.getCursorINT(cursor, "VIPNo");
            vipTxan.TranDate = Utils.getCursorString(cursor, "TranDate");
            vipTxan.TxTp = Utils.getCursorString(cursor, "TxTp");
            vipTxan.Details = Utils.getCursorString(cursor, "Details");
            vipTxan.DocNo = Utils.getCursorString(cursor, "DocNo");
            vipTxan.Reference = Utils.getCursorString(cursor, "Reference");
            vipTxan.DrCr = Utils.getCursorString(cursor, "DrCr");
            vipTxan.Points = Utils.getCursorINT(cursor, "Points");
            vipTxan.DTODate = Utils.getCursorString(cursor, "DTODate");
            vipTxan.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            vipTxan.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            vipTxan.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            vipTxan.SourceBranch = Utils.getCursorString(cursor, "SourceBranch");
            vipTxan.OldTxan = Utils.getCursorString(cursor, "OldTxan");

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "cursorToVIPTxan failed", ex);

        } //end try/catch

        return vipTxan;
    }

    /**
     * Lists one member's transactions, newest TranDate first, with optional type and keyword
     * filters. On error, the rows collected so far are returned.
     */
    public List<VIPTxan> searchVIPTxans(boolean IncludeOldTxan, String Co, String VIPNo, String[] TxTypes, String KeyWords
            , int PageNum, int PageSize) {
        List<VIPTxan> comments = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            TOTAL_PAGES = 0;
            PAGE_NUM = PageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            // The order of the bound arguments must follow the placeholders: CO, VIPNo, then one
            // per transaction type. No arguments are added for the keyword block, so its text must
            // carry no ? placeholders.
            List<String> vArgs = new ArrayList<>();
            vArgs.add(Co);
            vArgs.add(VIPNo);
            StringBuilder pTxTypes = new StringBuilder();
            for (String pTxtp : TxTypes) {
                // StringBuilder.isEmpty() exists only from API 35. Older devices check through
                // toString(), which gives the same result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    if (!pTxTypes.isEmpty()) {
                        pTxTypes.append(",");
                    } //END if/end if
                } else {
                    if (!pTxTypes.toString().isEmpty()) {
                        pTxTypes.append(",");
                    } //end if/end if
                } //end if/else/end if

                pTxTypes.append("?");
                vArgs.add(pTxtp);
            } //end for loop

            StringBuilder vFROM = new StringBuilder();
vFROM.append(" FROM ").append("VIPTxan").append(" T0 ").append(" ");

            StringBuilder vWHERE = new StringBuilder();

    vWHERE.append(" WHERE ").append(" T0.").append("CO").append("=").append("?").append(" ").append(" ");

    vWHERE.append(" AND ").append(" T0.").append("VIPNo").append("=").append("?").append(" ").append(" ");

            if (IncludeOldTxan == false) {
    // A NULL OldTxan also fails this test, because NULL <> 'Y' is not true in SQL. Such rows
    // appear only when IncludeOldTxan is true.
    vWHERE.append(" AND ").append(" T0.").append("OldTxan").append("<>").append("'Y'").append(" ");
            } //end if

            // An empty TxTypes array adds no IN clause, so every type is returned.
            if (!pTxTypes.toString().isEmpty()) {
    vWHERE.append(" AND ").append(" T0.").append("TxTp").append(" IN (").append(pTxTypes).append(") ");
            } //end if/else/end if

            if (!KeyWords.isEmpty()) {
                vWHERE.append(Utils.buildFuzzyKeywordBlock(KeyWords,
                        "T0." + "DocNo",
                        "T0." + "Reference",
                        "T0." + "Details"));
            } //end if/else/end if

            StringBuilder vSQL = new StringBuilder();

            vSQL.append(" SELECT T0.* ");
            vSQL.append(vFROM);
            vSQL.append(vWHERE);
            // RECID breaks ties between equal TranDate values, which keeps page boundaries stable
            // between LIMIT offsets.
            vSQL.append(" ORDER BY T0.TranDate DESC ")
                    .append(",T0.RECID DESC ");

            //if page size is used then return correct pages
            if (PageSize > 0) {
                double vTOTPages = 0;
                // The count reuses the same FROM, WHERE and arguments, so TOTAL_RECORDS counts
                // exactly the rows being paged.
                String vCountSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                        + vFROM + vWHERE;

                try (Cursor dataset = database.rawQuery(vCountSQL, vArgs.toArray(new String[0]))) {
                    dataset.moveToFirst();
                    // COUNT yields a single row, so only the first row is read.
                    while (!dataset.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(dataset, "TOT");
                        break;
                    } //end while loop

                } //end try/catch

                // For example, 45 records with PageSize 20 give 3 pages. PageNum 2 gives PAGE_POS
                // 20 and LIMIT 20,20.
                vTOTPages = Math.ceil((double) TOTAL_RECORDS / PageSize);

                TOTAL_PAGES = (int) vTOTPages;
                PAGE_POS = (PAGE_NUM - 1) * PageSize;

                // A PageNum of 0 or below is reset to page 1. A PageNum past TOTAL_PAGES is kept
                // as given and yields an empty list.
                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                } //end if/else/end if
            } //end if/else/end if

            // This must run after the clamping above, because the offset is built from the
            // corrected PAGE_NUM. With PageSize 0 or less, all rows are returned, and
            // TOTAL_RECORDS and TOTAL_PAGES stay 0.
            if (PageSize > 0) {
                vSQL.append(" LIMIT ").append(((PAGE_NUM - 1) * PageSize) + "").append("," + PageSize + "");
            } //end if/else/end if

            try (Cursor dataset = database.rawQuery(vSQL.toString(), vArgs.toArray(new String[0]))) {
                dataset.moveToFirst();
                while (!dataset.isAfterLast()) {
                    VIPTxan comment = cursorToVIPTxan(dataset);
                    comments.add(comment);
                    dataset.moveToNext();
                } //end while loop
            } //end try/catch

        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[searchVIPTxans]::" + Objects.requireNonNull(ex.getMessage()));
            ex.fillInStackTrace();
        } //end try/catch

        return comments;
    }

    /**
     * Lists the transactions of one document, matched on CO, SourceBranch, TxTp and DocNo. Paging
     * works as in searchVIPTxans.
     */
    public List<VIPTxan> searchVIPTxans_Doc(String CO, String SourceBranch, String TxTp, String DocNo
            , String KeyWords, int PageNum, int PageSize) {
        List<VIPTxan> items = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            TOTAL_PAGES = 0;
            PAGE_NUM = PageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder vFROM = new StringBuilder();
vFROM.append(" FROM ").append("VIPTxan").append(" T0 ").append(" ");

            StringBuilder vWHERE = new StringBuilder();
    vWHERE.append(" WHERE ").append(" T0.").append("CO").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("SourceBranch").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("TxTp").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("DocNo").append("=").append("?").append(" ");
            String[] vArgs = new String[]{CO, SourceBranch, TxTp, DocNo};

            if (!KeyWords.isEmpty()) {
                vWHERE.append(Utils.buildFuzzyKeywordBlock(KeyWords,
                        "T0." + "DocNo",
                        "T0." + "Reference",
                        "T0." + "Details"));
            } //end if/else/end if

            StringBuilder vSQL = new StringBuilder();
            vSQL.append(" SELECT T0.* ");
            vSQL.append(vFROM);
            vSQL.append(vWHERE);
            vSQL.append(" ORDER BY T0.TranDate DESC ")
                    .append(",T0.RECID DESC ");

            //if page size is used then return correct pages
            if (PageSize > 0) {
                double vTOTPages = 0;
                String vCountSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                        + vFROM + vWHERE;

                try (Cursor dataset = database.rawQuery(vCountSQL, vArgs)) {
                    dataset.moveToFirst();
                    while (!dataset.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(dataset, "TOT");
                        break;
                    } //end while loop

                } //end try/catch

                vTOTPages = Math.ceil((double) TOTAL_RECORDS / PageSize);

                TOTAL_PAGES = (int) vTOTPages;
                PAGE_POS = (PAGE_NUM - 1) * PageSize;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                } //end if/else/end if
            } //end if/else/end if

            if (PageSize > 0) {
                vSQL.append(" LIMIT ").append(((PAGE_NUM - 1) * PageSize) + "").append("," + PageSize + "");
            } //end if/else/end if

            try (Cursor dataset = database.rawQuery(vSQL.toString(), vArgs)) {
                dataset.moveToFirst();
                while (!dataset.isAfterLast()) {
                    VIPTxan comment = cursorToVIPTxan(dataset);
                    items.add(comment);
                    dataset.moveToNext();
                } //end while loop
            } //end try/catch

        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[searchCRDTxans_Doc]::" + Objects.requireNonNull(ex.getMessage()));
            ex.fillInStackTrace();
        } //end try/catch

        return items;
    }

    /**
     * Same as the document search above, additionally narrowed by VIPNo and Reference. The
     * argument order follows the six placeholders.
     */
    public List<VIPTxan> searchVIPTxans_Doc(String CO, String SourceBranch, String TxTp, String DocNo
            , int VIPNo
            , String Reference
            , String KeyWords, int PageNum, int PageSize) {
        List<VIPTxan> items = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            TOTAL_PAGES = 0;
            PAGE_NUM = PageNum;
            PAGE_POS = 0;
            TOTAL_RECORDS = 0;
            StringBuilder vFROM = new StringBuilder();
vFROM.append(" FROM ").append("VIPTxan").append(" T0 ").append(" ");

            StringBuilder vWHERE = new StringBuilder();
    vWHERE.append(" WHERE ").append(" T0.").append("CO").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("SourceBranch").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("TxTp").append("=").append("?").append(" ").append(" ");
    vWHERE.append("   AND ").append(" T0.").append("DocNo").append("=").append("?").append(" ")
          .append("   AND ").append(" T0.").append("VIPNo").append("=").append("?").append(" ")
          .append("   AND ").append(" T0.").append("Reference").append("=").append("?").append(" ");
            String[] vArgs = new String[]{CO, SourceBranch, TxTp, DocNo, String.valueOf(VIPNo), Reference};

            if (!KeyWords.isEmpty()) {
                vWHERE.append(Utils.buildFuzzyKeywordBlock(KeyWords,
                        "T0." + "DocNo",
                        "T0." + "Reference",
                        "T0." + "Details"));
            } //end if/else/end if

            StringBuilder vSQL = new StringBuilder();
            vSQL.append(" SELECT T0.* ");
            vSQL.append(vFROM);
            vSQL.append(vWHERE);
            vSQL.append(" ORDER BY T0.TranDate DESC ")
                    .append(",T0.RECID DESC ");

            //if page size is used then return correct pages
            if (PageSize > 0) {
                double vTOTPages = 0;
                String vCountSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  "
                        + vFROM + vWHERE;

                try (Cursor dataset = database.rawQuery(vCountSQL, vArgs)) {
                    dataset.moveToFirst();
                    while (!dataset.isAfterLast()) {
                        TOTAL_RECORDS = Utils.getCursorINT(dataset, "TOT");
                        break;
                    } //end while loop

                } //end try/catch

                vTOTPages = Math.ceil((double) TOTAL_RECORDS / PageSize);

                TOTAL_PAGES = (int) vTOTPages;
                PAGE_POS = (PAGE_NUM - 1) * PageSize;

                if (PAGE_POS < 0) {
                    PAGE_NUM = 1;
                    PAGE_POS = 0;
                } //end if/else/end if
            } //end if/else/end if

            if (PageSize > 0) {
                vSQL.append(" LIMIT ").append(((PAGE_NUM - 1) * PageSize) + "").append("," + PageSize + "");
            } //end if/else/end if

            try (Cursor dataset = database.rawQuery(vSQL.toString(), vArgs)) {
                dataset.moveToFirst();
                while (!dataset.isAfterLast()) {
                    VIPTxan comment = cursorToVIPTxan(dataset);
                    items.add(comment);
                    dataset.moveToNext();
                } //end while loop
            } //end try/catch
        } catch (Exception ex) {
            Log.e("SQL LITE ER", "[searchVIPTxans_Doc]::" + Objects.requireNonNull(ex.getMessage()));
            ex.fillInStackTrace();
        } //end try/catch

        return items;
} //end func

    /**
     * Rewrites the stored transactions for CO and SourceBranch, keeping recent rows and netting
     * older ones into summary rows.
     */
    public void sumVIPTxans(String CO, String SourceBranch, int NetOffPriorDays) {
        List<VIPTxan> items = new ArrayList<>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            Date vTranDate = Utils.IncrementDay(new Date(), NetOffPriorDays * -1);

            // Rows dated on or after the cutoff are copied unchanged with OldTxan 'N'. Older rows
            // are collapsed into one 'OLD CREDIT' and one 'OLD DEBIT' row per CO, SOURCEBRANCH and
            // VIPNO, dated the cutoff and carrying the summed POINTS. With NetOffPriorDays 30,
            // anything older than today minus 30 days is netted.
            String vSQL = "  SELECT '' AS [LINE],'N' AS [OldTxan],T0.[RECID],T0.[CO], T0.[VIPNO], T0.[TRANDATE], T0.[TXTP], T0.[DETAILS], T0.[DOCNO], T0.[REFERENCE], T0.[DRCR], T0.[POINTS], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[SOURCEBRANCH] "
                    + " FROM [" + "VIPTxan" + "] T0  "
                    + "  WHERE T0.[" + "TranDate" + "]>=" + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " ";

            vSQL += " AND T0.[" + "CO" + "]=?" + ""
                    + " AND T0.[" + "SourceBranch" + "]=?" + " " + " ";


            vSQL += " ";

            vSQL += " UNION ALL ";
            vSQL += " SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO], T0.[VIPNO], " + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " AS [TRANDATE], '' AS [TXTP], 'OLD CREDIT' AS [DETAILS], 'OLD' AS [DOCNO], '' AS [REFERENCE], 'C' AS [DRCR], SUM(T0.[POINTS]) AS [POINTS], MAX(T0.[DTODATE]) AS [DTODATE], MAX(T0.[DTOTIME]) AS [DTOTIME] , '' AS [DTOUSER], '' AS [DTOMACID], T0.[SOURCEBRANCH] "
                    + " FROM [" + "VIPTxan" + "] T0  "
                    + " WHERE T0.[" + "DRCR" + "]='C' AND  T0.[" + "TranDate" + "]<" + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " "
                    + " ";

            vSQL += " AND T0.[" + "CO" + "]=?" + ""
                    + " AND T0.[" + "SourceBranch" + "]=?" + " " + " ";

            vSQL += " GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[VIPNO] ";
            vSQL += " ";

            vSQL += " UNION ALL ";
            vSQL += " SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO], T0.[VIPNO], " + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " AS [TRANDATE], '' AS [TXTP], 'OLD DEBIT' AS [DETAILS], 'OLD' AS [DOCNO], '' AS [REFERENCE], 'D' AS [DRCR], SUM(T0.[POINTS]) AS [POINTS], MAX(T0.[DTODATE]) AS [DTODATE], MAX(T0.[DTOTIME]) AS [DTOTIME] , '' AS [DTOUSER], '' AS [DTOMACID], T0.[SOURCEBRANCH]  "
                    + " FROM [" + "VIPTxan" + "] T0 "
                    + " WHERE  T0.[" + "DRCR" + "]='D' AND  T0.[" + "TranDate" + "]<" + Utils.QuotedStr(GENESIS.dateFormat.format(vTranDate)) + " "
                    + " ";

            vSQL += " AND T0.[" + "CO" + "]=?" + ""
                    + " AND T0.[" + "SourceBranch" + "]=?" + " " + " ";

            vSQL += " GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[VIPNO] ";
            vSQL += " ";

            // Each of the three branches has its own CO and SourceBranch placeholders, in that
            // order, so the pair is repeated three times.
            String[] vArgs = new String[]{CO, SourceBranch, CO, SourceBranch, CO, SourceBranch};

            try (Cursor dataset = database.rawQuery(vSQL, vArgs)) {
                dataset.moveToFirst();
                while (!dataset.isAfterLast()) {
                    String vLINE = Utils.getCursorString(dataset, "LINE");
                    VIPTxan item = cursorToVIPTxan(dataset);
                    // LINE is empty only for rows from the first branch. It decides OldTxan, so
                    // summary rows are marked 'Y' whatever the cursor held.
                    item.OldTxan = (vLINE.isEmpty()) ? "N" : "Y";
                    items.add(item);
                    dataset.moveToNext();
                } //end while loop
            } //end try/catch

            // Nothing is deleted when the query returned no rows. Otherwise the rows are removed
            // first and the collapsed set is then inserted; summary rows carry RECID 0, but RecID
            // is never written on insert.
            if (!items.isEmpty()) {
                deleteVIPTxan(CO, SourceBranch);
                createVIPTxan(items);
            } //end if/else/end if


        } catch (Throwable ex) {
            Log.e("SQL LITE ER", "[sumVIPTxans]::" + Objects.requireNonNull(ex.getMessage()));
            ex.fillInStackTrace();
        } //end try/catch
    } //end func

    /*start: VIPCategory*/
    public void deleteVIPCategory() {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            // A null where clause removes every row in the table.
            database.delete("VIPCategory", null, null);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteVIPCategory failed", ex);

        } //end try/catch

    } //end func

    public void deleteVIPCategory(int RecID) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            // RecID is an int, so only digits are inlined. It is compared as quoted text.
            database.delete("VIPCategory", "RECID" + "=" + "'" + RecID + "'", null);

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteVIPCategory failed", ex);

        } //end try/catch
    } //end func(deleteVIPCategory)

    public void deleteVIPCategory(String CO, String VIPCatCode) {

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            } //end if/else/end if

            // bound arguments keep quotes in the values from breaking the statement
            database.delete("VIPCategory", "CO" + "=? "
                    + "AND " + "VIPCatCode" + "=? "
                    + " ", new String[]{CO, VIPCatCode});

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("accountDB", "deleteVIPCategory failed", ex);

        } //end try/catch
    } //end func(deleteVIPCategory)

}
