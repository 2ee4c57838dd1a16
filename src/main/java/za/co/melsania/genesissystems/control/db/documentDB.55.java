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
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.model.GLGTxTpLinks;

/**
 * Every public method calls open() when the handle is null, closed or locked by the current
 * thread. Most failures are logged and returned as false or an empty list instead of being thrown.
 */
public class documentDB{

        /**
         * Opened lazily by open() on first use, not in a constructor.
         */
        private SQLiteDatabase database;
        /**
         * Filled only by a search with PageSize > 0 and zeroed at the start of every search. These
         * are shared instance fields, so two searches on the same instance overwrite each other.
         * For example, 45 records with PageSize 20 give TOTAL_PAGES 3, and page 2 gives PAGE_POS
         * 20.
         */
        public int TOTAL_RECORDS = 0;
        public int TOTAL_PAGES = 0;
        /**
         * Set from Pageno at the start of a search. With PageSize > 0, a Pageno of 0 or less gives
         * a negative offset and is reset to 1. For example, Pageno 0 with PageSize 20 gives
         * PAGE_POS -20, which is reset to page 1 at position 0.
         */
        public int PAGE_NUM = 0;
        public int PAGE_POS = 0;

        // Paged search; when PageSize > 0 the totals and page position fields are filled in first
        public List<GLGAccTxans> searchGLGAccTxansDates(String CO, String SourceBranch, int GLAccNo, int GLSubAccNo, String Category, String FromDate, String ToDate, String SearchFilter, int Pageno, int PageSize)   {List<GLGAccTxans> ListGLGAccTxans = new ArrayList<>();try {if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}TOTAL_PAGES = 0;PAGE_NUM = Pageno;PAGE_POS = 0;TOTAL_RECORDS = 0;String SearchSQL = " FROM GLGAccTxans T0    JOIN GLGAccMaster T1 ON T0.[CO]=T1.[CO]  AND T0.[GLAccNo] = T1.[GLAccNo]  ";String Criteria = " WHERE  T0.CO=" + Utils.QuotedStr(CO) + "   AND  T0.SourceBranch=" + Utils.QuotedStr(SourceBranch) + "  ";Criteria += (GLAccNo != 0 ? " AND  T0.GLAccNo=" + Utils.QuotedStr(GLAccNo) + "  " : "");Criteria += (GLSubAccNo != 0 ? " AND  T0.GLSubAccNo=" + Utils.QuotedStr(GLSubAccNo) + "  " : "");Criteria += (!FromDate.isEmpty() ? " AND  T0.TranDate>=" + Utils.QuotedStr(FromDate) + "  " : "");Criteria += (!ToDate.isEmpty() ? " AND  T0.TranDate<=" + Utils.QuotedStr(ToDate) + "  " : "");Criteria += (!Category.isEmpty() ? " AND  T1.GLCategory=" + Utils.QuotedStr(Category) + "  " : "");if (!SearchFilter.isEmpty()) {String EscapedFilter = Utils.escapeSql(SearchFilter);Criteria += " AND (T0.GLTrace=" + Utils.QuotedStr(SearchFilter) + " OR T0.DocNo=" + Utils.QuotedStr(SearchFilter) + " OR T0.Account=" + Utils.QuotedStr(SearchFilter) + " OR " + Utils.buildFuzzyFieldSearch("T0.Remarks", EscapedFilter) + " OR " + Utils.buildFuzzyFieldSearch("T0.Details", EscapedFilter) + " OR " + Utils.buildFuzzyFieldSearch("T0.Ref1", EscapedFilter) + " OR " + Utils.buildFuzzyFieldSearch("T0.Ref2", EscapedFilter) + ") ";}String ExtraSQL = " SELECT T0.*  , T1.[GLCategory],T1.[Description] AS [GLACCNAME] ";ExtraSQL += SearchSQL;ExtraSQL += Criteria;ExtraSQL += " ORDER BY T0.TranDate DESC ,T0.GLTrace DESC ,T0.GLAccNo ASC ,T0.GLSubAccNo ASC ,T0.TxTp ASC";if (PageSize > 0) {String TotalSQL = " SELECT COUNT(T0.RECID) AS 'TOT'  ";TotalSQL += SearchSQL;TotalSQL += Criteria;try (Cursor cursor = this.database.rawQuery(TotalSQL, null)) {cursor.moveToFirst();if (!cursor.isAfterLast()) {TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");}}TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) PageSize);PAGE_POS = (PAGE_NUM - 1) * PageSize;if (PAGE_POS < 0) {PAGE_NUM = 1;PAGE_POS = 0;}}if (PageSize > 0) {ExtraSQL += " LIMIT " + (PAGE_NUM - 1) * PageSize + "," + PageSize;}try (Cursor cursor = this.database.rawQuery(ExtraSQL, null)) {cursor.moveToFirst();while (!cursor.isAfterLast()) {GLGAccTxans GLTxans = cursorToGLGAccTxans(cursor, true);ListGLGAccTxans.add(GLTxans);cursor.moveToNext();}}return ListGLGAccTxans;} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "searchGLGAccTxansDates failed", e);return ListGLGAccTxans;}}

        /**
         * A Drcr of "D" in any case books Amount as a debit. Any other value, including empty,
         * books it as a credit. A null Drcr throws inside the try, so the method returns false.
         * Amount itself is stored unsigned either way. GLSubAccNo is always 0, and Remarks and
         * PostingDate copy Details and TranDate. DTODate and DTOTime come from one Date, so the
         * date and time stamps agree.
         */
        public boolean postGL(int GLAccNo, int GLTrace, int AP, String CO, String SourceBranch, String Drcr, String TranDate, String TxTp, String DocTxTp, String DocNo, String Account, String Details, String Ref1, double Amount)   {try {boolean posted = false;if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}double debit = 0;double credit = 0;if (Drcr.equalsIgnoreCase("D")) {debit = Amount;} else {credit = Amount;}GLGAccTxans Tx = new GLGAccTxans();Tx.CO = CO;Tx.SourceBranch = SourceBranch;Tx.GLTrace = GLTrace;Tx.GLAccNo = GLAccNo;Tx.GLSubAccNo = 0;Tx.AP = AP;Tx.TranDate = TranDate;Tx.TxTp = TxTp;Tx.Details = Details;Tx.Debit = debit;Tx.Credit = credit;Tx.Amount = Amount;Tx.DrCr = Drcr;Tx.Remarks = Details;Tx.Account = Account;Tx.DocNo = DocNo;Tx.Ref1 = Ref1;Tx.Ref2 = "";Tx.Ref3 = "";Tx.DocTxTp = DocTxTp;Tx.CostCenter = "";Tx.Reversal = "N";Tx.Recon = "N";Tx.ReconDate = "";Tx.PostingDate = TranDate;Tx.VATCode = "";Tx.VATAmount = 0;Date currentDate = new Date();Tx.DTODate = GENESIS.dateFormat.format(currentDate);Tx.DTOTime = GENESIS.timeFormat.format(currentDate);Tx.DTOUser = GENESIS.CURRENT_USERCODE;Tx.DTOMacID = GENESIS.DEVICE_ID;posted = updateGLGAccTxans(Tx, false);return posted;} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "postGL failed", e);return false;}}

        // Keeps transactions from the last Days days and folds older ones into one credit and one debit line per account
        public void sumGLGAccTxans(String CO, String SourceBranch, int Days)   {List<GLGAccTxans> ListOfTxs = new ArrayList<>();try {if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}java.util.Date SummaryCutoff = Utils.IncrementDay(new Date(), Days * -1);String SQL = "  SELECT '' AS [LINE],'N' AS [OldTxan],T0.[RECID],T0.[CO],T0.[GLAccNo],T0.[GLSubAccNo],T0.[GLTrace],T0.[AP],T0.[TranDate],T0.[TxTp],T0.[Details],T0.[Debit],T0.[Credit],T0.[Amount],T0.[DrCr],T0.[SourceBranch],T0.[Remarks],T0.[Account],T0.[DocNo],T0.[Ref1],T0.[Ref2],T0.[Ref3],T0.[DTODate],T0.[DTOTime],T0.[DTOUser],T0.[DTOMacID],T0.[DocTxTp],T0.[CostCenter],T0.[Reversal],T0.[Recon],T0.[ReconDate],T0.[PostingDate],T0.[VATCode],T0.[VATAmount],T0.[Recon] FROM [GLGAccTxans] T0   WHERE T0.[TranDate]>=" + Utils.QuotedStr(GENESIS.dateFormat.format(SummaryCutoff)) + " ";SQL += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[SourceBranch]=" + Utils.QuotedStr(SourceBranch) + " ";SQL += " ";SQL += " UNION ALL ";String UpdateData = " SELECT 'CREDIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[GLAccNo],T0.[GLSubAccNo],'0' AS [GLTrace],MAX(T0.[AP]) AS [AP]," + Utils.QuotedStr(GENESIS.dateFormat.format(SummaryCutoff)) + " AS [TranDate],'' AS [TxTp],'OLD CREDIT FOR #'||CAST(T0.[GLAccNo] AS TEXT) AS [Details],SUM(T0.[Debit]) AS [Debit],SUM(T0.[Credit]) AS [Credit],SUM(T0.[Amount]) AS [Amount],'C' AS [DrCr],T0.[SourceBranch],'' AS [Remarks],'' AS [Account],'' AS [DocNo],'' AS [Ref1],'' AS [Ref2],'' AS [Ref3],MAX(T0.[DTODate]) AS [DTODate],MAX(T0.[DTOTime]) AS [DTOTime],'' AS [DTOUser],'' AS [DTOMacID],'' AS [DocTxTp],'' AS [CostCenter],'' AS [Reversal],'' AS [Recon],'' AS [ReconDate],MAX(T0.[PostingDate]) AS [PostingDate],'' AS [VATCode],SUM(T0.[VATAmount]) AS [VATAmount],'' AS [ReconNo] ";UpdateData += " FROM [GLGAccTxans] T0  ";UpdateData += " WHERE T0.[DRCR]='C' AND  T0.[TranDate]<" + Utils.QuotedStr(GENESIS.dateFormat.format(SummaryCutoff)) + " ";UpdateData += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[SourceBranch]=" + Utils.QuotedStr(SourceBranch) + " ";UpdateData += " GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[GLACCNO] , T0.[GLSUBACCNO] ";UpdateData += " ";SQL += UpdateData;SQL += " UNION ALL ";UpdateData = " SELECT 'DEBIT' AS [LINE],'Y' AS [OldTxan],0 AS [RECID],T0.[CO],T0.[GLAccNo],T0.[GLSubAccNo],'0' AS [GLTrace],MAX(T0.[AP]) AS [AP]," + Utils.QuotedStr(GENESIS.dateFormat.format(SummaryCutoff)) + " AS [TranDate],'' AS [TxTp],'OLD DEBIT FOR #'||CAST(T0.[GLAccNo] AS TEXT) AS [Details],SUM(T0.[Debit]) AS [Debit],SUM(T0.[Credit]) AS [Credit],SUM(T0.[Amount]) AS [Amount],'D' AS [DrCr],T0.[SourceBranch],'' AS [Remarks],'' AS [Account],'' AS [DocNo],'' AS [Ref1],'' AS [Ref2],'' AS [Ref3],MAX(T0.[DTODate]) AS [DTODate],MAX(T0.[DTOTime]) AS [DTOTime],'' AS [DTOUser],'' AS [DTOMacID],'' AS [DocTxTp],'' AS [CostCenter],'' AS [Reversal],'' AS [Recon],'' AS [ReconDate],MAX(T0.[PostingDate]) AS [PostingDate],'' AS [VATCode],SUM(T0.[VATAmount]) AS [VATAmount],'' AS [ReconNo]  ";UpdateData += " FROM [GLGAccTxans] T0 ";UpdateData += " WHERE  T0.[DRCR]='D' AND  T0.[TranDate]<" + Utils.QuotedStr(GENESIS.dateFormat.format(SummaryCutoff)) + " ";UpdateData += " AND T0.[CO]=" + Utils.QuotedStr(CO) + " AND T0.[SourceBranch]=" + Utils.QuotedStr(SourceBranch) + " ";UpdateData += " GROUP BY T0.[CO], T0.[SOURCEBRANCH], T0.[GLACCNO] , T0.[GLSUBACCNO] ";UpdateData += " ";SQL += UpdateData;try (Cursor cursor = this.database.rawQuery(SQL, null)) {cursor.moveToFirst();while (!cursor.isAfterLast()) {String Line = Utils.getCursorString(cursor, "LINE");GLGAccTxans TX = cursorToGLGAccTxans(cursor, false);TX.OldTxan = Line.isEmpty() ? "N" : "Y";ListOfTxs.add(TX);cursor.moveToNext();}}if (!ListOfTxs.isEmpty()) {clearGLGAccTxans(CO, SourceBranch);createGLGAccTxans(ListOfTxs);}} catch (Throwable e) {Log.e("SQL LITE ER", "[sumVIPTxans]::" + e.getMessage());e.fillInStackTrace();}}

        /**
         * Removes every link for the company. CO is passed as a bound argument, not spliced into
         * the clause.
         */
        public void clearGLGTxTpLinks(String CO)   {try {if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}database.delete("GLGTxTpLinks", "CO=?", new String[]{CO});} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "clearGLGTxTpLinks failed", e);}}

        /**
         * No matching RECID deletes nothing. Errors are logged and not thrown.
         */
        public void deleteGLGTxTpLinks(int RECID)   {try {if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}database.delete("GLGTxTpLinks", "RECID='" + RECID + "'", null);} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "deleteGLGTxTpLinks failed", e);}}

        /**
         * True when at least one row matches all five key fields. A null link, no match or an
         * error all give false, so callers cannot tell a failed lookup from a missing row.
         */
        public boolean checkGLGTxTpLinks( GLGTxTpLinks GLGTxTpLinks)   {boolean isRecord = false;try {if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}if (GLGTxTpLinks != null) {try (Cursor cursor =  database.query("GLGTxTpLinks", new String[]{"RECID"},  "CO=" + Utils.QuotedStr(GLGTxTpLinks.CO) + " AND GLSubAccNo=" + Utils.QuotedStr(GLGTxTpLinks.GLSubAccNo) + " AND GLAccNo=" + Utils.QuotedStr(GLGTxTpLinks.GLAccNo) + " AND ModCode=" + Utils.QuotedStr(GLGTxTpLinks.ModCode) + " AND TxTp=" + Utils.QuotedStr(GLGTxTpLinks.TxTp), null, null, null, null)) {if (cursor.moveToFirst()) {isRecord = true;}return isRecord;}} else {return isRecord;}} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "checkGLGTxTpLinks failed", e);return isRecord;}}

        /**
         * insert returns the new row id, or -1 on failure, so only a positive id counts as
         * success. When ServerUpdate is true, SERVER_UPDATE_DTO gets the same stamp as DTO. A null
         * link or any error returns false.
         */
        public boolean createGLGTxTpLinks( GLGTxTpLinks GLGTxTpLinks, boolean ServerUpdate)   {try {if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}if (GLGTxTpLinks != null) {ContentValues values = new ContentValues();values.put("CO", GLGTxTpLinks.CO);values.put("GLSubAccNo", GLGTxTpLinks.GLSubAccNo);values.put("ModCode", GLGTxTpLinks.ModCode);values.put("GLAccNo", GLGTxTpLinks.GLAccNo);values.put("ModCode", GLGTxTpLinks.ModCode);values.put("DrCr", GLGTxTpLinks.DrCr);values.put("AmountType", GLGTxTpLinks.AmountType);values.put("TxTp", GLGTxTpLinks.TxTp);values.put("VATCode", GLGTxTpLinks.VATCode);values.put("DTODate", GLGTxTpLinks.DTODate);values.put("DTOTime", GLGTxTpLinks.DTOTime);values.put("DTOUser", GLGTxTpLinks.DTOUser);values.put("DTOMacID", GLGTxTpLinks.DTOMacID);String CurrentDTO = GENESIS.DTO.format(new Date());if (ServerUpdate) {values.put("SERVER_UPDATE_DTO", CurrentDTO);}values.put("DTO", CurrentDTO);if (this.database.insert("GLGTxTpLinks", null, values) > 0) {return true;} else {return false;}} else {return false;}} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "createGLGTxTpLinks failed", e);return false;}}

        /**
         * Each row's insert failure is logged and skipped, and the transaction is still marked
         * successful, so the rows that did insert are committed. Errors from open() or
         * beginTransaction are not caught and reach the caller. A null list throws after
         * endTransaction runs. Every row shares one DTO stamp, and SERVER_UPDATE_DTO is never set
         * here.
         */
        public void createGLGTxTpLinks( List<GLGTxTpLinks> ListGLGTxTpLinks)   {if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}database.beginTransaction();String CurrentDTO = GENESIS.DTO.format(new Date());try {for (GLGTxTpLinks GLGTxTpLinks : ListGLGTxTpLinks) {try {ContentValues values = new ContentValues();values.put("CO", GLGTxTpLinks.CO);values.put("GLSubAccNo", GLGTxTpLinks.GLSubAccNo);values.put("ModCode", GLGTxTpLinks.ModCode);values.put("GLAccNo", GLGTxTpLinks.GLAccNo);values.put("ModCode", GLGTxTpLinks.ModCode);values.put("DrCr", GLGTxTpLinks.DrCr);values.put("AmountType", GLGTxTpLinks.AmountType);values.put("TxTp", GLGTxTpLinks.TxTp);values.put("VATCode", GLGTxTpLinks.VATCode);values.put("DTODate", GLGTxTpLinks.DTODate);values.put("DTOTime", GLGTxTpLinks.DTOTime);values.put("DTOUser", GLGTxTpLinks.DTOUser);values.put("DTOMacID", GLGTxTpLinks.DTOMacID);values.put("DTO", CurrentDTO);this.database.insert("GLGTxTpLinks", null, values);} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "createGLGTxTpLinks failed", e);}}database.setTransactionSuccessful();} finally {database.endTransaction();}}

        /**
         * Upsert keyed on CO, GLSubAccNo, GLAccNo, ModCode and TxTp. When checkGLGTxTpLinks finds
         * no match, the row is inserted instead. Its filter and the update's where clause must
         * keep the same five fields, or a row could be found by one and missed by the other.
         * Returns true only when at least one row changed. A null link or any error returns false.
         */
        public boolean updateGLGTxTpLinks( GLGTxTpLinks GLGTxTpLinks, boolean ServerUpdate)   {try {if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}if (GLGTxTpLinks != null) {if (!checkGLGTxTpLinks(GLGTxTpLinks)) {return createGLGTxTpLinks(GLGTxTpLinks, ServerUpdate);} else {ContentValues values = new ContentValues();values.put("CO", GLGTxTpLinks.CO);values.put("GLSubAccNo", GLGTxTpLinks.GLSubAccNo);values.put("ModCode", GLGTxTpLinks.ModCode);values.put("GLAccNo", GLGTxTpLinks.GLAccNo);values.put("ModCode", GLGTxTpLinks.ModCode);values.put("DrCr", GLGTxTpLinks.DrCr);values.put("AmountType", GLGTxTpLinks.AmountType);values.put("TxTp", GLGTxTpLinks.TxTp);values.put("VATCode", GLGTxTpLinks.VATCode);values.put("DTODate", GLGTxTpLinks.DTODate);values.put("DTOTime", GLGTxTpLinks.DTOTime);values.put("DTOUser", GLGTxTpLinks.DTOUser);values.put("DTOMacID", GLGTxTpLinks.DTOMacID);String CurrentDTO = GENESIS.DTO.format(new Date());if (ServerUpdate) {values.put("SERVER_UPDATE_DTO", CurrentDTO);}values.put("DTO", CurrentDTO);if (this.database.update("GLGTxTpLinks", values, "CO=" + Utils.QuotedStr(GLGTxTpLinks.CO) + " AND GLSubAccNo=" + Utils.QuotedStr(GLGTxTpLinks.GLSubAccNo) + " AND GLAccNo=" + Utils.QuotedStr(GLGTxTpLinks.GLAccNo) + " AND ModCode=" + Utils.QuotedStr(GLGTxTpLinks.ModCode) + " AND TxTp=" + Utils.QuotedStr(GLGTxTpLinks.TxTp), null) > 0) {return true;} else {return false;}}} else {return false;}} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "updateGLGTxTpLinks failed", e);return false;}}

		/**
		 * Returns a new object even when a read fails. Fields read before the failure keep their
		 * values and the rest stay at their defaults, so the result is never null.
		 */
		private GLGTxTpLinks cursorToGLGTxTpLink(Cursor cursor) {GLGTxTpLinks GLGTxTpLinks = new GLGTxTpLinks();try {GLGTxTpLinks.recID = Utils.getCursorINT(cursor, "RECID");GLGTxTpLinks.CO = Utils.getCursorString(cursor, "CO");GLGTxTpLinks.ModCode = Utils.getCursorString(cursor, "ModCode");GLGTxTpLinks.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");GLGTxTpLinks.GLSubAccNo = Utils.getCursorINT(cursor, "GLSubAccNo");GLGTxTpLinks.DrCr = Utils.getCursorString(cursor, "DrCr");GLGTxTpLinks.AmountType = Utils.getCursorString(cursor, "AmountType");GLGTxTpLinks.TxTp = Utils.getCursorString(cursor, "TxTp");GLGTxTpLinks.VATCode = Utils.getCursorString(cursor, "VATCode");GLGTxTpLinks.DTODate = Utils.getCursorString(cursor, "DTODate");GLGTxTpLinks.DTOTime = Utils.getCursorString(cursor, "DTOTime");GLGTxTpLinks.DTOUser = Utils.getCursorString(cursor, "DTOUser");GLGTxTpLinks.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");GLGTxTpLinks.SERVER_UPDATE_DTO = Utils.getCursorString(cursor, "SERVER_UPDATE_DTO");} catch (Exception e) {e.fillInStackTrace();Log.e("documentDB", "cursorToGLGTxTpLink failed", e);}return GLGTxTpLinks;}
}
