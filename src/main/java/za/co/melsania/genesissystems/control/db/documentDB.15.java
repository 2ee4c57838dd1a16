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
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TempSerials;

/**
 * Data access for the DOCPayments and DOCSerials tables. Every public method first reopens the
 * database when it is null, closed, or locked by the current thread.
 */
public class documentDB
{
	private SQLiteDatabase database;

	/**
	 * Maps only the current row and never moves the cursor. If a column read fails, the fields
	 * read so far are kept and the partly filled object is still returned.
	 */
	private TempPayments cursorToDOCPayments(Cursor cursor)
	{
		TempPayments oDoc = new TempPayments();
		try
		{
			oDoc.RecID = Utils.getCursorINT(cursor, "RECID");
			oDoc.CO = Utils.getCursorString(cursor, "CO");
			oDoc.BRANCH = Utils.getCursorString(cursor, "BRANCH");
			oDoc.TXTP = Utils.getCursorString(cursor, "TXTP");
			oDoc.TILLNO = Utils.getCursorString(cursor, "TillNo");
			oDoc.DOCNO = Utils.getCursorString(cursor, "DocNo");
			oDoc.ACCOUNT = Utils.getCursorString(cursor, "Account");
			oDoc.PAYCODE = Utils.getCursorString(cursor, "PayCode");
			oDoc.CHEQNO = Utils.getCursorString(cursor, "CheqNo");
			oDoc.CHEQDATE = Utils.getCursorString(cursor, "CheqDate");
			oDoc.CHEQACCNO = Utils.getCursorString(cursor, "CheqAccNo");
			oDoc.CHEQNAME = Utils.getCursorString(cursor, "CheqName");
			oDoc.CHEQBANK = Utils.getCursorString(cursor, "CheqBank");
			oDoc.CARDNO = Utils.getCursorString(cursor, "CardNo");
			oDoc.CARDTYPE = Utils.getCursorString(cursor, "CardType");
			oDoc.CARDEXPDATE = Utils.getCursorString(cursor, "CardExpDate");
			oDoc.CARDCVC = Utils.getCursorString(cursor, "CardCVC");
			oDoc.CARDNAME = Utils.getCursorString(cursor, "CardName");
			oDoc.PHONE = Utils.getCursorString(cursor, "Phone");
			oDoc.IDNO = Utils.getCursorString(cursor, "IDNo");
			oDoc.AUTHCODE = Utils.getCursorString(cursor, "AuthCode");
			oDoc.BATCHNO = Utils.getCursorString(cursor, "BatchNo");
			oDoc.SUPERVISOR = Utils.getCursorString(cursor, "Supervisor");
			oDoc.STATUS = Utils.getCursorString(cursor, "Status");
			oDoc.VOUCHERTYPE = Utils.getCursorString(cursor, "VoucherType");
			oDoc.VOUCHERNO = Utils.getCursorString(cursor, "VoucherNo");
			oDoc.VOUCHERBRANCH = Utils.getCursorString(cursor, "VoucherBranch");
			oDoc.VOUCHEREXPDATE = Utils.getCursorString(cursor, "VoucherExpDate");
			oDoc.VOUCHDATE = Utils.getCursorString(cursor, "VouchDate");
			oDoc.VOUCHNAME = Utils.getCursorString(cursor, "VouchName");
			oDoc.CASHUPNUMBER = Utils.getCursorString(cursor, "CashUpNumber");
			oDoc.CASHUPDATE = Utils.getCursorString(cursor, "CashUpDate");
			oDoc.CASHUPTIME = Utils.getCursorString(cursor, "CashUpTime");
			oDoc.TRANDATE = Utils.getCursorString(cursor, "TranDate");
			oDoc.SOURCEBRANCH = Utils.getCursorString(cursor, "SourceBranch");
			oDoc.CCTerminalID = Utils.getCursorString(cursor, "CCTerminalID");
			oDoc.CCSessionID = Utils.getCursorString(cursor, "CCSessionID");
			oDoc.CCAcceptorID = Utils.getCursorString(cursor, "CCAcceptorID");
			oDoc.CCAuthID = Utils.getCursorString(cursor, "CCAuthID");
			oDoc.CCRRN = Utils.getCursorString(cursor, "CCRRN");
			oDoc.CCMerchantID = Utils.getCursorString(cursor, "CCMerchantID");
			oDoc.CCMerchantRef = Utils.getCursorString(cursor, "CCMerchantRef");
			oDoc.CCUUID = Utils.getCursorString(cursor, "CCUUID");
			oDoc.CCPOSEntry = Utils.getCursorString(cursor, "CCPOSEntry");
			oDoc.CCPinStatement = Utils.getCursorString(cursor, "CCPinStatement");
			oDoc.CCEMVAppLabel = Utils.getCursorString(cursor, "CCEMVAppLabel");
			oDoc.CCEMVAID = Utils.getCursorString(cursor, "CCEMVAID");

			oDoc.CCEMVTVR = Utils.getCursorString(cursor, "CCEMVTVR");
			oDoc.CCEMVTSI = Utils.getCursorString(cursor, "CCEMVTSI");
			oDoc.CCEMVTC = Utils.getCursorString(cursor, "CCEMVTC");

			oDoc.ReconNo = Utils.getCursorString(cursor, "ReconNo");

			oDoc.CCYCode = Utils.getCursorString(cursor, "CCYCode");
			oDoc.CCYRateDate = Utils.getCursorString(cursor, "CCYRateDate");

			oDoc.Response = Utils.getCursorString(cursor, "Response");
			oDoc.Signature = Utils.getCursorString(cursor, "Signature");

			oDoc.BPNumber = Utils.getCursorString(cursor, "BPNumber");


			oDoc.CCYAmount = Utils.getCursorDouble(cursor, "CCYAmount");
			oDoc.CCYChange = Utils.getCursorDouble(cursor, "CCYChange");
			oDoc.VOUCHAMOUNT = Utils.getCursorDouble(cursor, "VouchAmount");
			oDoc.AMOUNT = Utils.getCursorDouble(cursor, "Amount");
			oDoc.LINENO = Utils.getCursorINT(cursor, "LineNo");
			oDoc.CARDBUDGET = Utils.getCursorINT(cursor, "CardBudget");

			oDoc.CCTxanID = Utils.getCursorINT(cursor, "CCTxanID");
		}
		catch (Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("documentDB", "cursorToDOCPayments failed", ex);
		}

		return oDoc;
	}

	public List<TempPayments> getDOCPayments(String CO, String Branch, String TXTP, String DocNo)
	{
		List<TempPayments> allComments = new ArrayList<>();
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}


			String sql = "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ";
			// String.valueOf turns a null argument into the text "null", so a null matches rows
			// holding that literal text and never SQL NULL.
			String[] args = new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(DocNo)};

			try (Cursor cursor = database.query("DOCPayments", null, sql, args, null, null, " RECID ASC"))
			{
				// On an empty result moveToFirst leaves the cursor after the last row, so the loop
				// never runs and the list stays empty.
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					TempPayments comment = cursorToDOCPayments(cursor);
					allComments.add(comment);
					cursor.moveToNext();

				}
			}

			return allComments;
		}
		catch (Exception ex)
		{
			// After a failure the caller gets whatever rows were read before it, so the list may
			// be partial.
			Log.e("SQL LITE ER", "[getDOCPayments]::" + Objects.requireNonNull(ex.getMessage()));
			ex.fillInStackTrace();
			return allComments;
		}
	}


	/**
	 * A null excList or incList throws inside the try, so the method returns an empty list.
	 */
	public List<TempPayments> getDOCPayments(String CO, String Branch, String TXTP, String DocNo, String PayCode, String[] excList, String[] incList)
	{
		List<TempPayments> allComments = new ArrayList<>();
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}

			StringBuilder inActive = new StringBuilder();
			StringBuilder active = new StringBuilder();

			for (String s : excList)
			{
				// StringBuilder.isEmpty() is only available from API level 35, so older devices
				// check through toString().
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
				{
					if (!inActive.isEmpty())
					{
						inActive.append(",");
					}
				}
				else
				{
					if (!inActive.toString().isEmpty())
					{
						inActive.append(",");
					}
				}

				// The values are joined with commas, e.g. {a, b} gives QuotedStr(a),QuotedStr(b),
				// with no comma before the first one.
				inActive.append(Utils.QuotedStr(s));
			}

			for (String s : incList)
			{
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM)
				{
					if (!active.isEmpty())
					{
						active.append(",");
					}
				}
				else
				{
					if (!active.toString().isEmpty())
					{
						active.append(",");
					}
				}

				active.append(Utils.QuotedStr(s));
			}


			// Only the first five values are bound as arguments; both terminal lists are written
			// into the SQL text. In SQLite an empty incList makes IN () false, so nothing is
			// returned, and an empty excList makes NOT IN () true, so nothing is excluded.
			String sql = "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? AND PayCode=? " +
					"AND " +
					" CCTerminalID NOT IN (" + inActive + ")" +
					" AND " +
					" CCTerminalID IN (" + active + ")";
			String[] args = new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(DocNo), String.valueOf(PayCode)};

			try (Cursor cursor = database.query("DOCPayments", null, sql, args, null, null, " RECID ASC"))
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					TempPayments comment = cursorToDOCPayments(cursor);
					allComments.add(comment);
					cursor.moveToNext();

				}
			}

			return allComments;
		}
		catch (Exception ex)
		{
			Log.e("SQL LITE ER", "[getDOCPayments]::" + Objects.requireNonNull(ex.getMessage()));
			ex.fillInStackTrace();
			return allComments;
		}
	}


	/**
	 * Returns the payment with the lowest RECID that matches, or null when there is none or the
	 * query fails.
	 */
	public TempPayments getDOCPayment(String CO, String Branch, String TXTP, String DocNo, String PayCode, String TxanID)
	{
		TempPayments oPayment = null;
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}

			String sql = "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? AND PayCode=? AND CCTxanID=?";
			String[] args = new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(DocNo), String.valueOf(PayCode), String.valueOf(TxanID)};

			try (Cursor cursor = database.query("DOCPayments", null, sql, args, null, null, " RECID ASC"))
			{
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
				{
					oPayment = cursorToDOCPayments(cursor);
					cursor.moveToNext();
				}
			}

			return oPayment;
		}
		catch (Exception ex)
		{
			Log.e("SQL LITE ER", "[getDOCPayment]::" + Objects.requireNonNull(ex.getMessage()));
			ex.fillInStackTrace();
			return oPayment;
		}
	}


	public List<TempPayments> getDOCPayments(String CO, String Branch, String TXTP, String DocNo, String PayCode)
	{
		List<TempPayments> allComments = new ArrayList<>();
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}

			String sql = "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? AND PayCode=?";
			String[] args = new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(DocNo), String.valueOf(PayCode)};

			try (Cursor cursor = database.query("DOCPayments", null, sql, args, null, null, " RECID ASC"))
			{
				cursor.moveToFirst();
				while (!cursor.isAfterLast())
				{
					TempPayments comment = cursorToDOCPayments(cursor);
					allComments.add(comment);
					cursor.moveToNext();

				}
			}

			return allComments;
		}
		catch (Exception ex)
		{
			Log.e("SQL LITE ER", "[getDOCPayments]::" + Objects.requireNonNull(ex.getMessage()));
			ex.fillInStackTrace();
			return allComments;
		}
	}

	/**
	 * Matches across all branches. DocRefNo is compared with the DocNo column.
	 */
	public TempPayments getVoucherPayment(String CO, String TXTP, String DocRefNo, String VoucherNo, String PayCode)
	{
		TempPayments oPayment = null;
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}

			String sql = "CO=? AND TXTP=? AND DocNo=? AND PayCode=? AND VoucherNo=?";
			String[] args = new String[]{String.valueOf(CO), String.valueOf(TXTP), String.valueOf(DocRefNo), String.valueOf(PayCode), String.valueOf(VoucherNo)};

			try (Cursor cursor = database.query("DOCPayments", null, sql, args, null, null, " RECID ASC"))
			{
				cursor.moveToFirst();
				if (!cursor.isAfterLast())
				{
					oPayment = cursorToDOCPayments(cursor);
					cursor.moveToNext();
				}
			}

			return oPayment;
		}
		catch (Exception ex)
		{
			Log.e("SQL LITE ER", "[getVoucherPayment]::" + Objects.requireNonNull(ex.getMessage()));
			ex.fillInStackTrace();
			return oPayment;
		}
	}

	/**
	 * Removes every serial of one document. Unlike checkDOCSerials, this also filters on BRANCH.
	 */
	public void clearDOCSerials(String CO, String Branch, String TXTP, String DocNo)
	{
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}


			String sql = "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ";
			String[] args = new String[]{String.valueOf(CO), String.valueOf(Branch), String.valueOf(TXTP), String.valueOf(DocNo)};

			database.delete("DOCSerials", sql, args);
		}
		catch (Exception e)
		{
			e.fillInStackTrace();
			Log.e("documentDB", "clearDOCSerials failed", e);
		}
	}

	public void deleteDOCSerials(int docID)
	{
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}
			String sql = "RECID='" + docID + "'";

			database.delete("DOCSerials", sql, null);
		}
		catch (Exception e)
		{
			e.fillInStackTrace();
			Log.e("documentDB", "deleteDOCSerials failed", e);
		}
	}


	/**
	 * A serial counts as present when CO, TXTP, DocNo, SerialNo, StockCode and LinkCode all match.
	 * BRANCH is not part of this key. Returns false for a null serial or a failed query.
	 */
	public boolean checkDOCSerials(TempSerials oSerial)
	{
		boolean found = false;
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}

			if (oSerial != null)
			{
				try (Cursor cursor = database.query("DOCSerials", new String[]{"RECID"}, "CO=" + Utils.QuotedStr(oSerial.CO) + " AND TXTP=" + Utils.QuotedStr(oSerial.TXTP) + " AND DocNo=" + Utils.QuotedStr(oSerial.DOCNO) + " AND SerialNo=" + Utils.QuotedStr(oSerial.SerialNo) + " AND StockCode=" + Utils.QuotedStr(oSerial.STOCKCODE) + "  AND LinkCode=" + Utils.QuotedStr(oSerial.LINKCODE) + " ", null, null, null, null))
				{
					// moveToFirst is true only when at least one row matched.
					found = cursor.moveToFirst();
				}
				return found;
			}

		}
		catch (Exception e)
		{
			e.fillInStackTrace();
			Log.e("documentDB", "checkDOCSerials failed", e);
			return found;
		}

		return false;
	}


	public boolean createDOCSerials(TempSerials oSerial)
	{
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}


			if (oSerial != null)
			{

				ContentValues values = new ContentValues();
				values.put("CO", oSerial.CO);
				values.put("BRANCH", oSerial.BRANCH);
				values.put("TXTP", oSerial.TXTP);
				values.put("TillNo", oSerial.TILLNO);
				values.put("DocNo", oSerial.DOCNO);
				values.put("Account", oSerial.ACCOUNT);
				values.put("TranDate", oSerial.TRANDATE);
				values.put("LineNo", oSerial.LINENO);

				values.put("StockCode", oSerial.STOCKCODE);
				values.put("LinkCode", oSerial.LINKCODE);

				values.put("NoOfBox", oSerial.NoOfBox);

				values.put("LinkedSerialNo", oSerial.LinkedSerialNo);
				values.put("SerialNo", oSerial.SerialNo);

				// DTO is stamped with the current time, formatted by GENESIS.DTO, on every insert
				// and update.
				values.put("DTO", GENESIS.DTO.format(new Date()));

				long insertID = database.insert("DOCSerials", null, values);
				// SQLiteDatabase.insert returns -1 on failure, so any positive row id means the
				// row was written.
				return insertID > 0;
			}
		}
		catch (Exception e)
		{
			e.fillInStackTrace();
			Log.e("documentDB", "createDOCSerials failed", e);
		}
		return false;
	}


	/**
	 * Inserts all serials in one transaction, and every row shares a single DTO timestamp. A row
	 * that throws is logged and skipped, and the rest are still committed. Exceptions raised
	 * outside the per-row catch, such as a null list, reach the caller after the transaction ends
	 * without being marked successful.
	 */
	public void createDOCSerials(List<TempSerials> oSerial)
	{
		if (database == null)
		{
			open();
		}
		else
		{
			if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
				open();
		}

		// The transaction begins before the try, so endTransaction runs only for a transaction
		// that actually started.
		database.beginTransaction();
		String dto = GENESIS.DTO.format(new Date());
		try
		{
			for (TempSerials os : oSerial)
			{
				try
				{
					ContentValues values = new ContentValues();
					values.put("CO", os.CO);
					values.put("BRANCH", os.BRANCH);
					values.put("TXTP", os.TXTP);
					values.put("TillNo", os.TILLNO);
					values.put("DocNo", os.DOCNO);
					values.put("Account", os.ACCOUNT);
					values.put("TranDate", os.TRANDATE);
					values.put("LineNo", os.LINENO);

					values.put("StockCode", os.STOCKCODE);
					values.put("LinkCode", os.LINKCODE);

					values.put("NoOfBox", os.NoOfBox);

					values.put("LinkedSerialNo", os.LinkedSerialNo);
					values.put("SerialNo", os.SerialNo);

					values.put("DTO", dto);


					database.insert("DOCSerials", null, values);
				}
				catch (Exception e)
				{
					e.fillInStackTrace();
					Log.e("documentDB", "createDOCSerials failed", e);
				}
			}

			// This is reached even when some rows failed, so a partial batch is kept.
			database.setTransactionSuccessful();

		}
		finally
		{
			database.endTransaction();
		}
	}

	/**
	 * Acts as an upsert. With no row matching the checkDOCSerials key it inserts and returns the
	 * insert result. Otherwise it overwrites every matching row, BRANCH included.
	 */
	public boolean updateDOCSerials(TempSerials oSerial)
	{
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}


			if (oSerial != null)
			{
				if (!checkDOCSerials(oSerial))
				{
					return createDOCSerials(oSerial);
				}

				ContentValues values = new ContentValues();
				values.put("CO", oSerial.CO);
				values.put("BRANCH", oSerial.BRANCH);
				values.put("TXTP", oSerial.TXTP);
				values.put("TillNo", oSerial.TILLNO);
				values.put("DocNo", oSerial.DOCNO);
				values.put("Account", oSerial.ACCOUNT);
				values.put("TranDate", oSerial.TRANDATE);
				values.put("LineNo", oSerial.LINENO);

				values.put("StockCode", oSerial.STOCKCODE);
				values.put("LinkCode", oSerial.LINKCODE);

				values.put("NoOfBox", oSerial.NoOfBox);

				values.put("LinkedSerialNo", oSerial.LinkedSerialNo);
				values.put("SerialNo", oSerial.SerialNo);

				values.put("DTO", GENESIS.DTO.format(new Date()));

				// The WHERE clause uses the same six columns as checkDOCSerials, so the existence
				// check and this update see the same rows.
				long rowsAffected = database.update("DOCSerials", values, "CO=" + Utils.QuotedStr(oSerial.CO) + " AND TXTP=" + Utils.QuotedStr(oSerial.TXTP) + " AND DocNo=" + Utils.QuotedStr(oSerial.DOCNO) + " AND SerialNo=" + Utils.QuotedStr(oSerial.SerialNo) + " AND StockCode=" + Utils.QuotedStr(oSerial.STOCKCODE) + "  AND LinkCode=" + Utils.QuotedStr(oSerial.LINKCODE) + " ", null);
				return rowsAffected > 0;
			}
		}
		catch (Exception e)
		{
			e.fillInStackTrace();
			Log.e("documentDB", "updateDOCSerials failed", e);
		}
		return false;
	}

	/**
	 * Updates the single row chosen by RecID. RecID itself is never written, and every other
	 * stored column, DTO included, is replaced.
	 */
	public boolean updateDOCSerials_ID(TempSerials oSerial)
	{
		try
		{
			if (database == null)
			{
				open();
			}
			else
			{
				if ((!database.isOpen() || database.isDbLockedByCurrentThread()))
					open();
			}


			if (oSerial != null)
			{
				ContentValues values = new ContentValues();
				values.put("CO", oSerial.CO);
				values.put("BRANCH", oSerial.BRANCH);
				values.put("TXTP", oSerial.TXTP);
				values.put("TillNo", oSerial.TILLNO);
				values.put("DocNo", oSerial.DOCNO);
				values.put("Account", oSerial.ACCOUNT);
				values.put("TranDate", oSerial.TRANDATE);
				values.put("LineNo", oSerial.LINENO);

				values.put("StockCode", oSerial.STOCKCODE);
				values.put("LinkCode", oSerial.LINKCODE);

				values.put("NoOfBox", oSerial.NoOfBox);

				values.put("LinkedSerialNo", oSerial.LinkedSerialNo);
				values.put("SerialNo", oSerial.SerialNo);

				values.put("DTO", GENESIS.DTO.format(new Date()));

				long rowsAffected = database.update("DOCSerials", values, "RECID=" + Utils.QuotedStr(Integer.valueOf(oSerial.RecID)), null);
				return rowsAffected > 0;
			}

		}
		catch (Exception e)
		{
			e.fillInStackTrace();
			Log.e("documentDB", "updateDOCSerials_ID failed", e);
		}
		return false;
	}

	/**
	 * Reads back the columns that createDOCSerials writes, except DTO. A failed read returns the
	 * object with the fields filled so far.
	 */
	private TempSerials cursorToDOCSerials(Cursor cursor)
	{
		TempSerials oDoc = new TempSerials();
		try
		{
			oDoc.RecID = Utils.getCursorINT(cursor, "RECID");
			oDoc.CO = Utils.getCursorString(cursor, "CO");
			oDoc.BRANCH = Utils.getCursorString(cursor, "BRANCH");
			oDoc.TXTP = Utils.getCursorString(cursor, "TXTP");
			oDoc.TILLNO = Utils.getCursorString(cursor, "TillNo");
			oDoc.DOCNO = Utils.getCursorString(cursor, "DocNo");
			oDoc.ACCOUNT = Utils.getCursorString(cursor, "Account");
			oDoc.TRANDATE = Utils.getCursorString(cursor, "TranDate");
			oDoc.LINENO = Utils.getCursorINT(cursor, "LineNo");

			oDoc.STOCKCODE = Utils.getCursorString(cursor, "StockCode");
			oDoc.LINKCODE = Utils.getCursorString(cursor, "LinkCode");

			oDoc.NoOfBox = Utils.getCursorINT(cursor, "NoOfBox");

			oDoc.LinkedSerialNo = Utils.getCursorString(cursor, "LinkedSerialNo");
			oDoc.SerialNo = Utils.getCursorString(cursor, "SerialNo");
		}
		catch (Exception ex)
		{
			ex.fillInStackTrace();
			Log.e("documentDB", "cursorToDOCSerials failed", ex);
		}

		return oDoc;
	}

}
