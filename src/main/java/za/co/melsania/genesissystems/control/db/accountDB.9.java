package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.DEBBalance;

/**
 * Local store access for the CRDContacts and DEBBalance tables. Every public method opens the
 * connection itself when needed, logs any failure and returns a default (false, null or an empty
 * list) instead of throwing.
 */
public class accountDB {

// for searching and pagination
 private SQLiteDatabase database;
 /**
  * Paging results of the last searchCRDContacts call. Every search overwrites all four, so read
  * them straight after the call that filled them.
  */
 public int TOTAL_RECORDS = 0;
 public int TOTAL_PAGES = 0;
 public int PAGE_NUM = 0;
 public int PAGE_POS = 0;

 public boolean checkCRDContact(CRDContact CRDContact) {
		boolean rec_exists = false;
		try {
			// Reopens when there is no handle, the handle is closed, or this thread holds the lock
			// on it.
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (CRDContact != null) {
				// A row counts as present only when its RECID matches; a null contact or any
				// failure gives false.
				try (Cursor cursor = database.query("CRDContacts", new String[]{"RECID"}, "RECID='" + CRDContact.recID + "' ", null, null, null, null);) {
					rec_exists = cursor.moveToFirst();
					// Make sure to close the cursor
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "checkCRDContact failed", ex);
		}
		return rec_exists;
	}

	public boolean createCRDContact(CRDContact CRDContact) {
		boolean lSuccess = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (CRDContact != null) {

				ContentValues values = new ContentValues();
				values.put("CO", CRDContact.CO);
				values.put("BRANCH", CRDContact.Branch);
				values.put("ACCOUNT", CRDContact.Account);
				values.put("CONTACTNAME", CRDContact.CONTACTNAME);
				values.put("DESIGNATION", CRDContact.DESIGNATION);
				values.put("CELLPHONE", CRDContact.CELLPHONE);
				values.put("EMAIL", CRDContact.EMAIL);
				values.put("TELPHONE", CRDContact.TELPHONE);
				values.put("FAX", CRDContact.FAX);

				values.put("DTODate", CRDContact.DTODATE);
				values.put("DTOTime", CRDContact.DTOTIME);
				values.put("DTOUser", CRDContact.DTOUSER);
				values.put("DTOMacID", CRDContact.DTOMACID);

				// insert returns the new row id, or -1 when the insert fails, so only a positive
				// id counts as success.
				long insertId = database.insert("CRDContacts", null, values);
				if (insertId > 0) {
					lSuccess = true;
				}
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "createCRDContact failed", ex);
		}
		return lSuccess;
	}

	public boolean updateCRDContact(CRDContact CRDContact) {
		boolean lSuccess = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (CRDContact != null) {
				//check if exists
				if (!checkCRDContact(CRDContact)) {
					lSuccess = createCRDContact(CRDContact);
					return lSuccess;
				}
				ContentValues values = new ContentValues();
				values.put("CO", CRDContact.CO);
				values.put("BRANCH", CRDContact.Branch);
				values.put("ACCOUNT", CRDContact.Account);
				values.put("CONTACTNAME", CRDContact.CONTACTNAME);
				values.put("DESIGNATION", CRDContact.DESIGNATION);
				values.put("CELLPHONE", CRDContact.CELLPHONE);
				values.put("EMAIL", CRDContact.EMAIL);
				values.put("TELPHONE", CRDContact.TELPHONE);
				values.put("FAX", CRDContact.FAX);

				values.put("DTODate", CRDContact.DTODATE);
				values.put("DTOTime", CRDContact.DTOTIME);
				values.put("DTOUser", CRDContact.DTOUSER);
				values.put("DTOMacID", CRDContact.DTOMACID);

				// update returns the number of rows changed, so success means at least one row had
				// this RECID.
				long insertId = database.update("CRDContacts", values,"RECID='" + CRDContact.recID + "' ", null);
				if (insertId > 0) {
					lSuccess = true;
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "updateCRDContact failed", ex);
		}
		return lSuccess;
	}

	/**
	 * Reads the row the cursor is on. If a column read throws, the fields read so far are kept and
	 * the rest stay at their defaults.
	 */
	private CRDContact cursorToCRDContact(Cursor cursor) {
		CRDContact debBalance = new CRDContact();
		try {
			debBalance.recID = Utils.getCursorINT(cursor, "RECID");
			debBalance.CO = Utils.getCursorString(cursor, "CO");
			debBalance.Branch = Utils.getCursorString(cursor, "BRANCH");
			debBalance.Account = Utils.getCursorString(cursor, "ACCOUNT");
			debBalance.CONTACTNAME = Utils.getCursorString(cursor, "CONTACTNAME");
			debBalance.DESIGNATION = Utils.getCursorString(cursor, "DESIGNATION");
			debBalance.CELLPHONE = Utils.getCursorString(cursor, "CELLPHONE");
			debBalance.EMAIL = Utils.getCursorString(cursor, "EMAIL");
			debBalance.TELPHONE = Utils.getCursorString(cursor, "TELPHONE");
			debBalance.FAX = Utils.getCursorString(cursor, "FAX");
			debBalance.DTODATE = Utils.getCursorString(cursor, "DTODate");
			debBalance.DTOTIME = Utils.getCursorString(cursor, "DTOTime");
			debBalance.DTOUSER = Utils.getCursorString(cursor, "DTOUser");
			debBalance.DTOMACID = Utils.getCursorString(cursor, "DTOMacID");

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "cursorToCRDContact failed", ex);
		}
		return debBalance;
	}


	public List<CRDContact> getCRDContacts(String CO, String Branch, String Account) {
		List<CRDContact> records = new ArrayList<>();
		//no account given: no list
		if (Account == null || Account.isEmpty()) {
			return null;
		}
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			String strWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO)+"   AND  (" + "T0.BRANCH=" + Utils.QuotedStr(Branch)+" ) AND  (" + "T0.ACCOUNT=" + Utils.QuotedStr(Account)+" )";
			String strSQL = " SELECT T0.*  FROM CRDContacts T0  " + strWhere + " ORDER BY T0.CONTACTNAME ASC";
			try (Cursor cursor = database.rawQuery(strSQL, null);) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CRDContact comment = cursorToCRDContact(cursor);
					records.add(comment);
					cursor.moveToNext();
				}
				cursor.close();
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "getCRDContacts failed", ex);
		}
		return records;
	}

	/**
	 * Fills the paging fields when perPage > 0. With perPage <= 0 every match is returned and the
	 * totals stay 0. Example: 45 matches, perPage 10, pageNum 3 gives TOTAL_PAGES 5, PAGE_POS 20,
	 * LIMIT 20,10. A pageNum past the last page returns an empty list.
	 */
	public List<CRDContact> searchCRDContacts(String CO, String Branch, String Account, String SearchValue, int pageNum, int perPage) {
		List<CRDContact> records = new ArrayList<>();
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			//default the search value to empty
			if (SearchValue == null) {
				SearchValue = "";
			}
			//reset the paging state
			TOTAL_PAGES = 0;
			PAGE_NUM = pageNum;
			PAGE_POS = 0;
			TOTAL_RECORDS = 0;

			// The keyword clause is appended right after the account condition, so
			// buildCRDContactKeywordWhere has to return either nothing or text starting with a
			// connector such as AND.
			String strWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO)+"   AND  T0.BRANCH=" + Utils.QuotedStr(Branch)+"   AND  T0.ACCOUNT=" + Utils.QuotedStr(Account)+"  " + buildCRDContactKeywordWhere(SearchValue);
			String strSQL = " SELECT T0.*  FROM CRDContacts T0  " + strWhere + " ORDER BY T0.CONTACTNAME ASC";
			if (perPage > 0) {
				// The count uses the same WHERE as the page query, so TOTAL_RECORDS matches what
				// paging walks through.
				String sqlCount = " SELECT COUNT(T0.RECID) AS 'TOT'   FROM CRDContacts T0  " + strWhere;
				try (Cursor cursor = database.rawQuery(sqlCount, null);) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						TOTAL_RECORDS = Utils.getCursorINT(cursor, "TOT");
						// A COUNT query yields exactly one row, so only the first is read.
						break;
					}//end while
					cursor.close();
				}
				//total number of pages
				TOTAL_PAGES = (int) Math.ceil((double) TOTAL_RECORDS / (double) perPage);
				//start position
				PAGE_POS = ((PAGE_NUM - 1) * perPage);
				//reset page number in case of bad data
				if (PAGE_POS < 0) {
					PAGE_NUM = 1;
					PAGE_POS = 0;
				}
			}

			if (perPage > 0) {
				// The offset is worked out from PAGE_NUM after any reset above, so it always
				// equals PAGE_POS.
				strSQL = strSQL + " LIMIT " + ((PAGE_NUM - 1) * perPage) + "," + perPage;
			}
			try (Cursor cursor = database.rawQuery(strSQL, null);) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CRDContact comment = cursorToCRDContact(cursor);
					records.add(comment);
					cursor.moveToNext();
				}
				cursor.close();
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "searchCRDContacts failed", ex);
		}
		return records;
	}

	public void deleteDEBBalance() {
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			// A null where clause removes every row in the table.
			database.delete("DEBBalance", null, null);
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "deleteDEBBalance failed", ex);
		}
	}

	public void deleteDEBBalance(int recID) {
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			database.delete("DEBBalance", "RECID='" + recID + "'", null);
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "deleteDEBBalance failed", ex);
		}
	}

	/**
	 * For each CO/AP/Account group with more than one row, keeps the row with the highest RECID
	 * and deletes the rest. Example: RECIDs 4, 7 and 9 in one group leave only 9. BRANCH is not
	 * part of the key, so rows that differ only by branch are treated as duplicates.
	 */
	public void deleteDEBBalance_Duplicates(String CO) {
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			//clear the entries
			StringBuilder sb = new StringBuilder();
			List<String> statements = new ArrayList<>();
			String strWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO)+"  ";
			String strSQL = " SELECT T0.CO," +
					"T0.Account," +
					"T0.AP," +
					"  COUNT(1) AS [TOT]," +
					"MAX(T0.[RECID]) AS [LAST_ID]    " +
					"FROM DEBBalance T0  " +
					strWhere +
					" GROUP BY T0.CO ,T0.AP, T0.Account   HAVING COUNT(1)>1 ";
			// The DELETE statements are collected first and run only after this cursor is closed,
			// so the table is not changed while it is being read.
			try (Cursor cursor = database.rawQuery(strSQL, null);) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String Account = Utils.getCursorString(cursor, "Account");
					int AP = Utils.getCursorINT(cursor, "AP");
					int LAST_ID = Utils.getCursorINT(cursor, "LAST_ID");
					sb.append("DELETE FROM DEBBalance WHERE CO='")
							.append(Utils.escapeSql(CO)).append("' AND AP='").append(AP)
							.append("' AND Account='").append(Utils.escapeSql(Account)).append("' AND  RECID<>'")
							.append(LAST_ID).append("'; ");
					//save in the list
					statements.add(sb.toString());
					// The builder is emptied after each row, so every list entry holds exactly one
					// DELETE.
					sb.setLength(0);
					cursor.moveToNext();
				}
				cursor.close();
			}
			//add the last statement if enabled
			if (!sb.toString().isEmpty()) {
				statements.add(sb.toString());
				sb.setLength(0);
			}
			//process the updates
			database.beginTransaction();
			try {
				for (String statement : statements) {
					// A failing statement is logged and skipped. The transaction is still marked
					// successful, so the deletes that did succeed are kept.
					try {
						database.execSQL(statement);
					} catch (SQLException ex) {
						ex.fillInStackTrace();
						Log.e("accountDB", "deleteDEBBalance_Duplicates failed", ex);
					}
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} catch (Exception e) {
			Log.e("SQLDB", e.getMessage());
		}
	}

	public boolean checkDEBBalance(DEBBalance DEBBalance) {
		boolean rec_exists = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (DEBBalance != null) {
				// The existence key is CO, Account and AP. BRANCH is ignored here, and in
				// updateDEBBalance, which relies on this check.
				try (Cursor cursor = database.query("DEBBalance", new String[]{"RECID"}, "CO='" + Utils.escapeSql(DEBBalance.CO) + "' AND Account='" + Utils.escapeSql(DEBBalance.Account) + "'  AND AP='" + DEBBalance.AP + "' ", null, null, null, null);) {
					rec_exists = cursor.moveToFirst();
					// Make sure to close the cursor
					cursor.close();
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "checkDEBBalance failed", ex);
		}
		return rec_exists;
	}

	public boolean createDEBBalance(DEBBalance DEBBalance) {
		boolean lSuccess = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (DEBBalance != null) {

				ContentValues values = new ContentValues();
				values.put("CO", DEBBalance.CO);
				values.put("BRANCH", DEBBalance.Branch);
				values.put("Account", DEBBalance.Account);
				values.put("DebtorType", DEBBalance.DebtorType);
				values.put("DTODate", DEBBalance.DTODate);
				values.put("DTOTime", DEBBalance.DTOTime);
				values.put("DTOUser", DEBBalance.DTOUser);
				values.put("DTOMacID", DEBBalance.DTOMacID);
				values.put("AP", Integer.valueOf(DEBBalance.AP));
				values.put("DCurr", Double.valueOf(DEBBalance.DCurr));
				values.put("D030", Double.valueOf(DEBBalance.D030));
				values.put("D060", Double.valueOf(DEBBalance.D060));
				values.put("D090", Double.valueOf(DEBBalance.D090));
				values.put("D120", Double.valueOf(DEBBalance.D120));
				values.put("D150", Double.valueOf(DEBBalance.D150));
				values.put("D180", Double.valueOf(DEBBalance.D180));
				values.put("Dover", Double.valueOf(DEBBalance.DOver));
				values.put("PDC", Double.valueOf(DEBBalance.PDC));

				values.put("BCurr", Double.valueOf(DEBBalance.BCurr));
				values.put("B030", Double.valueOf(DEBBalance.B030));
				values.put("B060", Double.valueOf(DEBBalance.B060));
				values.put("B090", Double.valueOf(DEBBalance.B090));
				values.put("B120", Double.valueOf(DEBBalance.B120));
				values.put("B150", Double.valueOf(DEBBalance.B150));
				values.put("B180", Double.valueOf(DEBBalance.B180));
				values.put("Bover", Double.valueOf(DEBBalance.BOver));

				long insertId = database.insert("DEBBalance", null, values);
				if (insertId > 0) {
					lSuccess = true;
				}
			}

		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "createDEBBalance failed", ex);
		}
		return lSuccess;
	}

	public boolean updateDEBBalance(DEBBalance DEBBalance) {
		boolean lSuccess = false;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			if (DEBBalance != null) {
				//check if exists
				if (!checkDEBBalance(DEBBalance)) {
					lSuccess = createDEBBalance(DEBBalance);
					return lSuccess;
				}
				ContentValues values = new ContentValues();
				values.put("CO", DEBBalance.CO);
				values.put("BRANCH", DEBBalance.Branch);
				values.put("Account", DEBBalance.Account);
				values.put("DebtorType", DEBBalance.DebtorType);
				values.put("DTODate", DEBBalance.DTODate);
				values.put("DTOTime", DEBBalance.DTOTime);
				values.put("DTOUser", DEBBalance.DTOUser);
				values.put("DTOMacID", DEBBalance.DTOMacID);
				values.put("AP", Integer.valueOf(DEBBalance.AP));
				values.put("DCurr", Double.valueOf(DEBBalance.DCurr));
				values.put("D030", Double.valueOf(DEBBalance.D030));
				values.put("D060", Double.valueOf(DEBBalance.D060));
				values.put("D090", Double.valueOf(DEBBalance.D090));
				values.put("D120", Double.valueOf(DEBBalance.D120));
				values.put("D150", Double.valueOf(DEBBalance.D150));
				values.put("D180", Double.valueOf(DEBBalance.D180));
				values.put("Dover", Double.valueOf(DEBBalance.DOver));
				values.put("PDC", Double.valueOf(DEBBalance.PDC));

				values.put("BCurr", Double.valueOf(DEBBalance.BCurr));
				values.put("B030", Double.valueOf(DEBBalance.B030));
				values.put("B060", Double.valueOf(DEBBalance.B060));
				values.put("B090", Double.valueOf(DEBBalance.B090));
				values.put("B120", Double.valueOf(DEBBalance.B120));
				values.put("B150", Double.valueOf(DEBBalance.B150));
				values.put("B180", Double.valueOf(DEBBalance.B180));
				values.put("Bover", Double.valueOf(DEBBalance.BOver));

				// This rewrites every row matching CO/Account/AP, BRANCH included, so any
				// duplicates all receive the same values.
				long insertId = database.update("DEBBalance", values, "CO='" + Utils.escapeSql(DEBBalance.CO) + "' AND Account='" + Utils.escapeSql(DEBBalance.Account) + "'  AND AP='" + DEBBalance.AP + "' ", null);
				if (insertId > 0) {
					lSuccess = true;
				}
			}
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "updateDEBBalance failed", ex);
		}
		return lSuccess;
	}

	/**
	 * Reads the row the cursor is on. If a column read throws, the fields read so far are kept and
	 * the rest stay at their defaults.
	 */
	private DEBBalance cursorToDEBBalance(Cursor cursor) {
		DEBBalance debBalance = new DEBBalance();
		try {
			debBalance.recID = Utils.getCursorINT(cursor, "RECID");
			debBalance.CO = Utils.getCursorString(cursor, "CO");
			debBalance.Branch = Utils.getCursorString(cursor, "BRANCH");
			debBalance.Account = Utils.getCursorString(cursor, "Account");
			debBalance.DebtorType = Utils.getCursorString(cursor, "DebtorType");
			debBalance.DTODate = Utils.getCursorString(cursor, "DTODate");
			debBalance.DTOTime = Utils.getCursorString(cursor, "DTOTime");
			debBalance.DTOUser = Utils.getCursorString(cursor, "DTOUser");
			debBalance.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
			debBalance.AP = Utils.getCursorINT(cursor, "AP");
			debBalance.DCurr = Utils.getCursorDouble(cursor, "DCurr");
			debBalance.DOver = Utils.getCursorDouble(cursor, "Dover");
			debBalance.PDC = Utils.getCursorDouble(cursor, "PDC");
			debBalance.D030 = Utils.getCursorDouble(cursor, "D030");
			debBalance.D060 = Utils.getCursorDouble(cursor, "D060");
			debBalance.D090 = Utils.getCursorDouble(cursor, "D090");
			debBalance.D120 = Utils.getCursorDouble(cursor, "D120");
			debBalance.D150 = Utils.getCursorDouble(cursor, "D150");
			debBalance.D180 = Utils.getCursorDouble(cursor, "D180");

			debBalance.BCurr = Utils.getCursorDouble(cursor, "BCurr");
			debBalance.BOver = Utils.getCursorDouble(cursor, "Bover");
			debBalance.B030 = Utils.getCursorDouble(cursor, "B030");
			debBalance.B060 = Utils.getCursorDouble(cursor, "B060");
			debBalance.B090 = Utils.getCursorDouble(cursor, "B090");
			debBalance.B120 = Utils.getCursorDouble(cursor, "B120");
			debBalance.B150 = Utils.getCursorDouble(cursor, "B150");
			debBalance.B180 = Utils.getCursorDouble(cursor, "B180");
		} catch (Exception ex) {
			ex.fillInStackTrace();
			Log.e("accountDB", "cursorToDEBBalance failed", ex);
		}
		return debBalance;
	}

	/**
	 * Unlike checkDEBBalance and updateDEBBalance, this lookup also filters on BRANCH. It returns
	 * null when no row matches or the query fails.
	 */
	public DEBBalance getDEBBalance(String CO, String Branch, String Account, int APType) {
		DEBBalance balance = null;
		try {
			if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
				open();
			}
			String strWhere = " WHERE  T0.CO=" + Utils.QuotedStr(CO)+" AND T0.BRANCH=" + Utils.QuotedStr(Branch)+"   AND  T0.Account=" + Utils.QuotedStr(Account)+"   AND  T0.AP=" + Utils.QuotedStr(Integer.valueOf(APType))+"  ";
			String strSQL = " SELECT T0.*  FROM DEBBalance T0 " + strWhere + " ORDER BY T0.Account ASC ,T0.AP ASC";
			try (Cursor cursor = database.rawQuery(strSQL, null);) {
				cursor.moveToFirst();
				//only the first row is used
				if (!cursor.isAfterLast()) {
					balance = cursorToDEBBalance(cursor);
					cursor.moveToNext();
				}
				cursor.close();
			}
		} catch (Exception ex) {
			Log.e("SQL LITE ER", "[getDEBBalance]::" + Objects.requireNonNull(ex.getMessage()));
			ex.fillInStackTrace();
		}
		return balance;
	}
}
