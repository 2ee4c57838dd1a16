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
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.genesissystems.model.GLGTxTpLinks;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;

/**
 * SQLite access for GL transaction-type links, bank master rows and pick slip headers. Each method
 * calls open() when the handle is null, closed or locked by this thread. Most methods log and
 * swallow errors, returning an empty list, false or null.
 */
public class documentDB
{

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Paging results are written as a side effect by the paged search methods. The last search on
	 * this instance wins, so read these right after the call, and don't share one instance between
	 * concurrent searches.
	 */
	public int TOTAL_RECORDS=0;
	public int TOTAL_PAGES=0;
	public int PAGE_NUM=0;
	public int PAGE_POS=0;

	/**
	 * Returns an empty list when nothing matches or the query fails.
	 */
	public List<GLGTxTpLinks> getGLGTxTpLinks(String CO, int GLAccNo)
	  {
		List<GLGTxTpLinks> lst = new ArrayList<>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				  open();

			String sql = "GLAccNo=? ";
			try (Cursor cursor = database.query("GLGTxTpLinks", null, "CO=? AND " + sql + "  ",
					 new String[]{String.valueOf(CO), String.valueOf(GLAccNo)}, null, null, " RECID ASC"))
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GLGTxTpLinks GLGTxTpLinks = cursorToGLGTxTpLink(cursor);
					lst.add(GLGTxTpLinks);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "getGLGTxTpLinks failed",ex);
	}

	return lst;
	}

	/**
	 * Returns all links for the company in RECID order, or an empty list on failure.
	 */
	public List<GLGTxTpLinks> getGLGTxTpLinkss(String CO)
	{
		List<GLGTxTpLinks> lst = new ArrayList<>();
			try {
				if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
					  open();
				String sql = "";
				try (Cursor cursor = database.query("GLGTxTpLinks", null, "CO=? " + sql + "  ",
						 new String[]{String.valueOf(CO)}, null, null, " RECID ASC"))
				{
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						GLGTxTpLinks GLGTxTpLinks = cursorToGLGTxTpLink(cursor);
						lst.add(GLGTxTpLinks);
						cursor.moveToNext();
					}
				}
			} catch (Exception ex) {
				ex.fillInStackTrace();
				Log.e("documentDB", "getGLGTxTpLinkss failed",ex);
		}
		return lst;
	}

	public List<GLGTxTpLinks> searchGLGTxTpLinks(String CO, String TxTp)
	{
		List<GLGTxTpLinks> lst = new ArrayList<>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				  open();

			String fields = " SELECT T0.* ";
			String where = " WHERE  T0.CO=?   AND  T0.TxTp=?  ";
			String[] args = new String[]{String.valueOf(CO), String.valueOf(TxTp)};

			// The inner join drops links whose GLAccNo has no GLGAccMaster row for the same CO.
			// Only T0 columns are selected, so the mapper sees link columns alone.
			String sql =" FROM GLGTxTpLinks T0   JOIN GLGAccMaster T1 ON T0.[CO]=T1.[CO]  AND T0.[GLAccNo] = T1.[GLAccNo]  ";
			fields +=sql +where;

			String OrderBy = " ORDER BY T0.GLAccNo ASC ";
			fields += OrderBy;

		  	try (Cursor cursor = database.rawQuery(fields,args))
			{

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GLGTxTpLinks GLGTxTpLinks = cursorToGLGTxTpLink(cursor);
					lst.add(GLGTxTpLinks);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "searchGLGTxTpLinks failed",ex);
		}

		return lst;
	}

	public List<GLGTxTpLinks> searchGLGTxTpLinks(String CO, int GLAccNo, String keywords, int PAGE_NUM, int PAGE_SIZE )
	{
		List<GLGTxTpLinks> lst = new ArrayList<>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();

			// Totals are reset before querying, so a failed search leaves them at zero rather than
			// holding the previous search's numbers.
			this.TOTAL_PAGES=0;
			this.PAGE_NUM=PAGE_NUM;
			this.PAGE_POS=0;
			this.TOTAL_RECORDS=0;

			String sql =" FROM GLGTxTpLinks T0  ";
			String fields = " SELECT T0.* "+sql;

			String where = " WHERE  T0.CO=?   AND  T0.GLAccNo=?  ";
			String[] args = new String[]{String.valueOf(CO), String.valueOf(GLAccNo)};
			// A null keywords value throws here, is caught below, and yields an empty list.
			if (!keywords.isEmpty()) {
				where += Utils.buildFuzzyKeywordBlock(keywords,"T0.GLSubAccNo","T0.TxTp");
			}
			fields += where;

			String OrderBy = "ORDER BY T0.GLAccNo ASC ,T0.GLSubAccNo ASC ,T0.TxTp ASC";
			fields += " " + OrderBy;
			String totalsql="";
			if (PAGE_SIZE>0) {
				// The count reuses the same FROM, WHERE and args as the page query, so
				// TOTAL_RECORDS counts exactly the rows being paged. Keep both built from the same
				// pieces.
				totalsql = " SELECT COUNT(T0.RECID) AS 'TOT'  " + sql + where;

				 try (Cursor cursor = database.rawQuery(totalsql, args)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
						cursor.moveToNext();
					}
				}

				// Page count rounds up, so 45 records at a page size of 20 give ceil(2.25) = 3
				// pages. PAGE_POS is the row offset, so page 3 at size 20 starts at row 40. A page
				// number of 0 or less gives a negative offset, which is reset to page 1 at offset
				// 0. The parameter shadows the field, so this.PAGE_NUM is needed to store the
				// corrected page.
				TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS * 1.0 / PAGE_SIZE);
				PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;
				if (PAGE_POS < 0) {
					this.PAGE_NUM = 1;
					PAGE_POS = 0;
				}
			}

			if (PAGE_SIZE>0) {
				// SQLite reads "LIMIT offset,count", so "LIMIT 40,20" skips 40 rows and returns
				// the next 20. With PAGE_SIZE 0 or less, no count or limit is applied, every match
				// is returned, and the totals stay 0.
				fields += " LIMIT " + PAGE_POS + "," + PAGE_SIZE;
			}

			try (Cursor cursor = database.rawQuery(fields,args))
			{

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GLGTxTpLinks GLGTxTpLinks = cursorToGLGTxTpLink(cursor);
					lst.add(GLGTxTpLinks);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "searchGLGTxTpLinks failed",ex);
		}
		return lst;

	}

	public void clearGLGBankMaster(String CO)
	{
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();
			// Removes every bank master row for the company.
			database.delete("GLGBankMaster", "CO=?  ", new String[]{String.valueOf(CO)});
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "clearGLGBankMaster failed",ex);
		}
	}

	public void deleteGLGBankMaster(int RECID)
	{
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();
			database.delete("GLGBankMaster", "RECID='" + RECID + "'", null);
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "deleteGLGBankMaster failed",ex);
		}
	}

	public boolean checkGLGBankMaster(GLGBankMaster GLGBankMaster)
	{
		boolean isRow=false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
			open();

	if (GLGBankMaster!=null) {
		String condition = "CO=? AND BankCode=?";

		try ( Cursor cursor = database.query("GLGBankMaster", new String[]{"RECID"}, condition,
				new String[]{String.valueOf(GLGBankMaster.CO), String.valueOf(GLGBankMaster.BankCode)}, null,  null,  null))
		{
			// moveToFirst is false on an empty cursor, so this is true only when at least one row
			// matches CO and BankCode.
			isRow = cursor.moveToFirst();
		}
	}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "checkGLGBankMaster failed",ex);
		}
		return isRow;
	}

	/**
	 * Returns true only when insert gives a positive row id. Null input or a failed insert gives
	 * false. SERVER_UPDATE_DTO is stamped only when the flag is set, while DTO is always set to
	 * now.
	 */
	public boolean createGLGBankMaster(GLGBankMaster GLGBankMaster, boolean isSERVER_UPDATE_DTO)
	{
		try {

			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();

		   if (GLGBankMaster != null) {
				ContentValues values = new ContentValues();
				values.put("CO", GLGBankMaster.CO);
				values.put("GLSubAccNo", GLGBankMaster.GLSubAccNo);
				values.put("BankCode", GLGBankMaster.BankCode);
				values.put("GLAccNo", GLGBankMaster.GLAccNo);
				values.put("BankName", GLGBankMaster.BankName);
				values.put("BankAccNo", GLGBankMaster.BankAccNo);
				values.put("BranchCode", GLGBankMaster.BranchCode);
				values.put("LastCheqNo", GLGBankMaster.LastCheqNo);
				values.put("PayFileFormat", GLGBankMaster.PayFileFormat);
				values.put("DTODate", GLGBankMaster.DTODate);
				values.put("DTOTime", GLGBankMaster.DTOTime);
				values.put("DTOUser", GLGBankMaster.DTOUser);
				values.put("DTOMacID", GLGBankMaster.DTOMacID);

				Date NOW = new Date();
				String DTO = GENESIS.DTO.format(NOW);

				if (isSERVER_UPDATE_DTO)
					values.put("SERVER_UPDATE_DTO", DTO);


				values.put("DTO", DTO);

				long GLID = database.insert("GLGBankMaster", null, values);
				if (GLID > 0)
					return true;
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "createGLGBankMaster failed",ex);
		}
		return false;
	}

	/**
	 * All rows share one transaction and one DTO timestamp. A row whose insert throws is logged
	 * and skipped, and the transaction is still marked successful, so the other rows commit. A
	 * null list throws out of this method after the transaction ends uncommitted.
	 */
	public void createGLGBankMasters(List<GLGBankMaster> lst)
	{
		if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
			open();
		database.beginTransaction();

		Date NOW = new Date();
		String DTO = GENESIS.DTO.format(NOW);

		try {
			for (GLGBankMaster GLGBankMaster : lst) {
				try {
					ContentValues values = new ContentValues();
					values.put("CO", GLGBankMaster.CO);
					values.put("GLSubAccNo", GLGBankMaster.GLSubAccNo);
					values.put("BankCode", GLGBankMaster.BankCode);
					values.put("GLAccNo", GLGBankMaster.GLAccNo);
					values.put("BankName", GLGBankMaster.BankName);
					values.put("BankAccNo", GLGBankMaster.BankAccNo);
					values.put("BranchCode", GLGBankMaster.BranchCode);
					values.put("LastCheqNo", GLGBankMaster.LastCheqNo);
					values.put("PayFileFormat", GLGBankMaster.PayFileFormat);
					values.put("DTODate", GLGBankMaster.DTODate);
					values.put("DTOTime", GLGBankMaster.DTOTime);
					values.put("DTOUser", GLGBankMaster.DTOUser);
					values.put("DTOMacID", GLGBankMaster.DTOMacID);

					values.put("DTO", DTO);
					database.insert("GLGBankMaster", null, values);

				} catch (Exception ex) {
					ex.fillInStackTrace();
					Log.e("documentDB", "createGLGBankMasters failed",ex);
				}
			}

			database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}
	}


	/**
	 * Acts as an upsert keyed on CO and BankCode: it inserts when no row matches, otherwise it
	 * updates every matching row. It returns true only when a row was inserted or at least one row
	 * changed.
	 */
	public boolean updateGLGBankMaster(GLGBankMaster GLGBankMaster, boolean isSERVER_UPDATE_DTO)
	{
		try {

			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();

			if (GLGBankMaster != null) {
				if (!checkGLGBankMaster(GLGBankMaster)) {
					// No matching row yet, so insert instead
					return createGLGBankMaster(GLGBankMaster,isSERVER_UPDATE_DTO);
				} else {
					ContentValues values = new ContentValues();
					values.put("CO", GLGBankMaster.CO);
					values.put("GLSubAccNo", GLGBankMaster.GLSubAccNo);
					values.put("BankCode", GLGBankMaster.BankCode);
					values.put("GLAccNo", GLGBankMaster.GLAccNo);
					values.put("BankName", GLGBankMaster.BankName);
					values.put("BankAccNo", GLGBankMaster.BankAccNo);
					values.put("BranchCode", GLGBankMaster.BranchCode);
					values.put("LastCheqNo", GLGBankMaster.LastCheqNo);
					values.put("PayFileFormat", GLGBankMaster.PayFileFormat);
					values.put("DTODate", GLGBankMaster.DTODate);
					values.put("DTOTime", GLGBankMaster.DTOTime);
					values.put("DTOUser", GLGBankMaster.DTOUser);
					values.put("DTOMacID", GLGBankMaster.DTOMacID);

					Date NOW = new Date();
					String DTO = GENESIS.DTO.format(NOW);

					if (isSERVER_UPDATE_DTO)
						values.put("SERVER_UPDATE_DTO", DTO);

					values.put("DTO", DTO);

					String condition = "CO=? AND BankCode=?";

					long GLID = database.update("GLGBankMaster", values, condition,
							new String[]{String.valueOf(GLGBankMaster.CO), String.valueOf(GLGBankMaster.BankCode)});
					if (GLID > 0)
						return true;
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "updateGLGBankMaster failed",ex);
		}
		return false;
	}

	/**
	 * BRANCH is read here although the create and update methods never write it. If any read
	 * throws, the partly filled object is still returned.
	 */
	private GLGBankMaster cursorToGLGBankMaster(Cursor cursor)
	{
			GLGBankMaster GLGBankMast = new GLGBankMaster();
			try {

				GLGBankMast.RECID = Utils.getCursorINT(cursor, "RECID");
				GLGBankMast.CO = Utils.getCursorString(cursor, "CO");
				GLGBankMast.BRANCH = Utils.getCursorString(cursor, "BRANCH");
				GLGBankMast.GLAccNo = Utils.getCursorINT(cursor, "GLAccNo");
				GLGBankMast.GLSubAccNo = Utils.getCursorINT(cursor, "GLSubAccNo");
				GLGBankMast.BankCode = Utils.getCursorString(cursor, "BankCode");
				GLGBankMast.BankName = Utils.getCursorString(cursor, "BankName");
				GLGBankMast.BankAccNo = Utils.getCursorString(cursor, "BankAccNo");
				GLGBankMast.BranchCode = Utils.getCursorString(cursor, "BranchCode");
				GLGBankMast.PayFileFormat = Utils.getCursorString(cursor, "PayFileFormat");
				GLGBankMast.LastCheqNo = Utils.getCursorINT(cursor, "LastCheqNo");
				GLGBankMast.DTODate = Utils.getCursorString(cursor, "DTODate");
				GLGBankMast.DTOTime = Utils.getCursorString(cursor, "DTOTime");
				GLGBankMast.DTOUser = Utils.getCursorString(cursor, "DTOUser");
				GLGBankMast.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");

			} catch (Exception x) {
				x.fillInStackTrace();
				Log.e("documentDB", "cursorToGLGBankMaster failed",x);
			}
		return GLGBankMast;
	}

	/**
	 * Every matching row is mapped in RECID order and only the last is kept, so the highest RECID
	 * wins. Returns null when nothing matches or the query fails.
	 */
	public GLGBankMaster getGLGBankMaster(String CO, String BankCode)
	{
		GLGBankMaster glgBankMast = null;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();

			String sql = "BankCode=? ";
			try (Cursor cursor = database.query("GLGBankMaster", null, "CO=? AND " + sql + "  ",
					new String[]{String.valueOf(CO), String.valueOf(BankCode)}, null, null, " RECID ASC"))
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					glgBankMast = cursorToGLGBankMaster(cursor);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "getGLGBankMaster failed",ex);
		}
		return glgBankMast;
	}

	public List<GLGBankMaster> getGLGBankMasters(String CO)
	{
		List<GLGBankMaster> lst = new ArrayList<>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();

			String sql = "";
			try (Cursor cursor = database.query("GLGBankMaster", null, "CO=? " + sql + "  ", new String[]{String.valueOf(CO)}, null, null, " RECID ASC"))
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GLGBankMaster glgBankMast = cursorToGLGBankMaster(cursor);
					lst.add(glgBankMast);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "getGLGBankMasters failed",ex);
		}
		return lst;
	}

	public List<GLGBankMaster> searchGLGBankMasters(String CO, String keywords, int PAGE_NUM, int PAGE_SIZE )
	{
		List<GLGBankMaster> lst = new ArrayList<>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();

			this.TOTAL_PAGES=0;
			this.PAGE_NUM=PAGE_NUM;
			this.PAGE_POS=0;
			this.TOTAL_RECORDS=0;

			String sql =" FROM GLGBankMaster T0  ";
			String fields = " SELECT T0.* "+sql;

			String where = " WHERE  T0.CO=?  ";
			String[] args = new String[]{String.valueOf(CO)};

			if (!keywords.isEmpty()) {
				where += Utils.buildFuzzyKeywordBlock(keywords,"T0.BankCode","T0.BankAccNo","T0.BankName");
			}
			fields += where;

			String OrderBy = "ORDER BY T0.BankCode ASC ,T0.BankName ASC,T0.BankAccNo ASC ";
			fields += " " + OrderBy;
			String totalsql="";
			if (PAGE_SIZE>0) {
				totalsql = " SELECT COUNT(T0.RECID) AS 'TOT'  " + sql + where;

   		          try (Cursor cursor = database.rawQuery(totalsql, args)) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
						cursor.moveToNext();
					}
				}

				TOTAL_PAGES = (int) Math.ceil(TOTAL_RECORDS * 1.0 / PAGE_SIZE);
				PAGE_POS = (PAGE_NUM - 1) * PAGE_SIZE;
				if (PAGE_POS < 0) {
					this.PAGE_NUM = 1;
					PAGE_POS = 0;
				}
			}

			if (PAGE_SIZE>0) {
				fields += " LIMIT " + PAGE_POS + "," + PAGE_SIZE;
			}

		   try (Cursor cursor = database.rawQuery(fields,args))
			  {

				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					GLGBankMaster GLGBankMas = cursorToGLGBankMaster(cursor);
					lst.add(GLGBankMas);
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "searchGLGBankMasters failed",ex);
		}
		return lst;
	}

	/**
	 * COUNT yields a single result row, so the LIMIT applies to that one row and does not cap the
	 * number counted.
	 */
	public int Total_GLGBankMasters(int limit,String CO)
	{
		int TOT=0;

		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();

			String fields = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM GLGBankMaster T0 ";
			String where = "  WHERE  T0.CO=?  ";
			fields += where;

			if (limit>0)
			fields+=" LIMIT "+limit;

			try (Cursor cursor = database.rawQuery(fields,new String[]{String.valueOf(CO)}))
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					TOT = Utils.getCursorINT(cursor, "TOT");
					cursor.moveToNext();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "Total_GLGBankMasters failed",ex);
		}

		return TOT;
	}

	public void deleteORDPickSlipHdr(int RECID)
	{
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();
			database.delete("ORDPickSlipHdr", "RECID='" + RECID + "'", null);
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "deleteORDPickSlipHdr failed",ex);
		}
	}

	/**
	 * Returns true whenever the delete doesn't throw, even if no row matched.
	 */
	public boolean deleteORDPickSlipHdr(String CO ,String BRANCH, int DocNum)
	{
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();
			database.delete("ORDPickSlipHdr", "CO=? AND BRANCH=? AND PickSlipNo=? ",
					new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(DocNum)} );
			return true;
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "deleteORDPickSlipHdr failed",ex);
		}
		return false;
	}

	/**
	 * A match is keyed on CO, BRANCH and PickSlipNo. A null header returns false without querying.
	 */
	public boolean checkORDPickSlipHdr(ORDPickSlipHdr ORDPickSlipHdr)
	{
		boolean isRow=false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread() )
				open();

			if (ORDPickSlipHdr!=null) {
				String condition = "CO=? AND BRANCH=?"
						+ " AND  PickSlipNo=?";

				try (Cursor cursor = database.query("ORDPickSlipHdr", new String[]{"RECID"}, condition,
						new String[]{String.valueOf(ORDPickSlipHdr.CO), String.valueOf(ORDPickSlipHdr.BRANCH),
								String.valueOf(ORDPickSlipHdr.PickSlipNo)}, null, null, null))
					{
					  isRow = cursor.moveToFirst();
				    }
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("documentDB", "checkORDPickSlipHdr failed",ex);
		}
		return isRow;
	}


}
