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
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.TempSerials;

/**
 * Reads and writes the ORDSerials, ORDImports and ORDSizes tables. Every public method first calls
 * open() when database is null, closed, or locked by the current thread. Failures are logged under
 * the tag "documentDB" and reported as false, an empty list or no effect rather than thrown,
 * except in the two list overloads of create.
 */
public class documentDB {

	// Database fields
	private SQLiteDatabase database;

	/**
	 * Rewrites every column of the serial row whose RECID matches serial.RecID. Returns true only
	 * if at least one row changed, and false for a null serial, no matching row, or any exception.
	 */
	public boolean updateORDSerials_ID(TempSerials serial) {
		try {
			if (database == null || !database.isOpen()
					|| database.isDbLockedByCurrentThread()) {
				open();
			}
			if (serial != null) {
				ContentValues values = new ContentValues();
				values.put("CO", serial.CO);
				values.put("BRANCH", serial.BRANCH);
				values.put("TXTP", serial.TXTP);
                values.put("TillNo", serial.TILLNO);
				values.put("DocNo", serial.DOCNO);
				values.put("Account", serial.ACCOUNT);
				values.put("TranDate", serial.TRANDATE);
				values.put("LineNo", serial.LINENO);
				values.put("StockCode", serial.STOCKCODE);
				values.put("LinkCode", serial.LINKCODE);
				values.put("NoOfBox", serial.NoOfBox);
				values.put("LinkedSerialNo", serial.LinkedSerialNo);
				values.put("SerialNo", serial.SerialNo);
				// DTO is restamped with the current time on each write, so it records the last
				// change rather than the creation time.
				values.put("DTO", GENESIS.DTO.format(new Date()));
				if (database.update("ORDSerials", values,"RECID=" + Utils.QuotedStr(serial.RecID), null) > 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
			Log.e("documentDB", "updateORDSerials_ID failed", e);
			return false;
		}
	}

	/**
	 * Returns the serial rows of one document in RECID order. String.valueOf turns a null argument
	 * into the text "null", so it matches that literal value and never SQL NULL. On an exception
	 * the rows read so far are still returned.
	 */
	public List<TempSerials> getORDSerials(String CO, String BRANCH, String TxTp, String DocNo) {
        List<TempSerials> tmpSelVar = new ArrayList<TempSerials>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            try (Cursor cursor = database.query("ORDSerials", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TxTp), String.valueOf(DocNo)}, null, null, " RECID ASC")) {
                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // does not run and the list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    tmpSelVar.add(cursorToDOCSerials(cursor));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDSerials failed", e);

        }
        return tmpSelVar;
    }

    /**
     * Deletes every import row for the document key. Zero matches is not an error.
     */
    public void clearORDImports(String CO, String BRANCH, String TxTp, String DocNo) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("ORDImports", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TxTp), String.valueOf(DocNo)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearORDImports failed", e);
        }
    }

    public void deleteORDImports(int RECID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("ORDImports", "RECID='" + RECID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteORDImports failed", e);
        }
    }

    /**
     * True when an import row exists with the same CO, TXTP, DocNo, ImpTxTp and ImpDocNo. BRANCH
     * is not part of this key. updateORDImports matches on the same five columns, so the two must
     * change together.
     */
    public boolean checkORDImports(DOCImports imp) {
        boolean bRet = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (imp != null) {
                try (Cursor cursor = database.query("ORDImports", new String[]{"RECID"}, "CO=" + Utils.QuotedStr(imp.CO) + " AND TXTP=" + Utils.QuotedStr(imp.TXTP) + " AND DocNo=" + Utils.QuotedStr(imp.DOCNO) + " AND ImpTxTp=" + Utils.QuotedStr(imp.ImpTxTp) + " AND ImpDocNo=" + Utils.QuotedStr(imp.ImpDocNo), null, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        bRet = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkORDImports failed", e);
        }
        return bRet;
    }

    /**
     * SQLiteDatabase.insert returns -1 when the row cannot be inserted, so only a positive row ID
     * counts as success.
     */
    public boolean createORDImports(DOCImports imp) {
        boolean bRet = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (imp != null) {
                ContentValues values = new ContentValues();
                values.put("CO", imp.CO);
                values.put("BRANCH", imp.BRANCH);
                values.put("TXTP", imp.TXTP);
                values.put("DocNo", imp.DOCNO);
                values.put("Account", imp.Account);
                values.put("SourceBranch", imp.SourceBranch);
                values.put("ImpTxTp", imp.ImpTxTp);
                values.put("ImpDocNo", imp.ImpDocNo);
                values.put("ImpAccount", imp.ImpAccount);
                values.put("ImpTillNo", imp.ImpTillNo);
                values.put("ImpDocDate", imp.ImpDocDate);
                values.put("ImpDocType", imp.ImpDocType);
                values.put("DTO", GENESIS.DTO.format(new Date()));
                if (database.insert("ORDImports", null, values) > 0) {
                    bRet = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createORDImports failed", e);
        }
        return bRet;
    }

    /**
     * Inserts the whole list inside one transaction and gives every row the same DTO timestamp.
     * open() and beginTransaction run outside the try, so their exceptions reach the caller. A
     * null list throws from the loop after the transaction has begun, and endTransaction then
     * rolls back without a commit.
     */
    public void createORDImports(List<DOCImports> impList) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }

        database.beginTransaction();
        String date = GENESIS.DTO.format(new Date());
        try {
            for (DOCImports imp : impList) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", imp.CO);
                    values.put("BRANCH", imp.BRANCH);
                    values.put("TXTP", imp.TXTP);
                    values.put("DocNo", imp.DOCNO);
                    values.put("Account", imp.Account);
                    values.put("SourceBranch", imp.SourceBranch);
                    values.put("ImpTxTp", imp.ImpTxTp);
                    values.put("ImpDocNo", imp.ImpDocNo);
                    values.put("ImpAccount", imp.ImpAccount);
                    values.put("ImpTillNo", imp.ImpTillNo);
                    values.put("ImpDocDate", imp.ImpDocDate);
                    values.put("ImpDocType", imp.ImpDocType);
                    values.put("DTO", date);
                    database.insert("ORDImports", null, values);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createORDImports failed", e);
                }
            }
            // Reached whenever the loop finishes, so the rows that did insert are committed even
            // if others failed. An empty list commits nothing.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Inserts the row when checkORDImports finds no match. Otherwise it rewrites the matching
     * rows, and a false result from the check also covers the check itself failing.
     */
    public boolean updateORDImports(DOCImports imp) {
        boolean bRet = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (imp != null) {
                if (!checkORDImports(imp)) {
                    bRet = createORDImports(imp);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", imp.CO);
                    values.put("BRANCH", imp.BRANCH);
                    values.put("TXTP", imp.TXTP);
                    values.put("DocNo", imp.DOCNO);
                    values.put("Account", imp.Account);
                    values.put("SourceBranch", imp.SourceBranch);
                    values.put("ImpTxTp", imp.ImpTxTp);
                    values.put("ImpDocNo", imp.ImpDocNo);
                    values.put("ImpAccount", imp.ImpAccount);
                    values.put("ImpTillNo", imp.ImpTillNo);
                    values.put("ImpDocDate", imp.ImpDocDate);
                    values.put("ImpDocType", imp.ImpDocType);
                    values.put("DTO", GENESIS.DTO.format(new Date()));
                    // Every row that matches the five key columns is overwritten, including its
                    // BRANCH, whichever branch it had before.
                    if (database.update("ORDImports", values, "CO=" + Utils.QuotedStr(imp.CO) + " AND TXTP=" + Utils.QuotedStr(imp.TXTP) + " AND DocNo=" + Utils.QuotedStr(imp.DOCNO) + " AND ImpTxTp=" + Utils.QuotedStr(imp.ImpTxTp) + " AND ImpDocNo=" + Utils.QuotedStr(imp.ImpDocNo), null) > 0) {
                        bRet = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDImports failed", e);
        }
        return bRet;
    }

    /**
     * Same rules as getORDSerials, applied to ORDImports.
     */
    public List<DOCImports> getORDImports(String CO, String BRANCH, String TxTp, String DocNo) {
        List<DOCImports> tmpSelVar = new ArrayList<DOCImports>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            try (Cursor cursor = database.query("ORDImports", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TxTp), String.valueOf(DocNo)}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    tmpSelVar.add(cursorToDOCImports(cursor));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDImports failed", e);

        }
        return tmpSelVar;
    }

    /**
     * Deletes every size row for the document key. Zero matches is not an error.
     */
    public void clearORDSizes(String CO, String BRANCH, String TxTp, String DocNo) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("ORDSizes", "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TxTp), String.valueOf(DocNo)});
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "clearORDSizes failed", e);
        }
    }

    public void deleteORDSizes(int RECID) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            database.delete("ORDSizes", "RECID='" + RECID + "'", null);
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteORDSizes failed", e);
        }
    }

    /**
     * True when a size row exists with the same CO, TXTP, DocNo, SizeCode and StockCode. BRANCH
     * and LineNo are not part of this key, and updateORDSizes matches on the same five columns.
     */
    public boolean checkORDSizes(DOCSizes doc) {
        boolean bRet = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (doc != null) {
                try (Cursor cursor = database.query("ORDSizes", new String[]{"RECID"}, "CO=" + Utils.QuotedStr(doc.CO) + " AND TXTP=" + Utils.QuotedStr(doc.TXTP) + " AND DocNo=" + Utils.QuotedStr(doc.DOCNO) + " AND SizeCode=" + Utils.QuotedStr(doc.SizeCode) + " AND StockCode=" + Utils.QuotedStr(doc.StockCode), null, null, null, null)) {
                    if (cursor.moveToFirst()) {
                        bRet = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkORDSizes failed", e);
        }
        return bRet;
    }

    /**
     * Only a positive row ID from insert counts as success. A null doc or an exception returns
     * false.
     */
    public boolean createORDSizes(DOCSizes doc) {
        boolean bRet = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (doc != null) {
                ContentValues values = new ContentValues();
                values.put("CO", doc.CO);
                values.put("BRANCH", doc.BRANCH);
                values.put("TXTP", doc.TXTP);
                values.put("DocNo", doc.DOCNO);
                values.put("Account", doc.Account);
                values.put("SourceBranch", doc.SourceBranch);
                values.put("TranDate", doc.TranDate);
                values.put("LineNo", doc.LineNo);
                values.put("StockCode", doc.StockCode);
                values.put("SizeCode", doc.SizeCode);
                values.put("Seq", doc.Seq);
                values.put("Quantity", doc.Quantity);
                values.put("CostExcl", doc.CostExcl);
                values.put("CostIncl", doc.CostIncl);
                values.put("SellExcl", doc.SellExcl);
                values.put("SellIncl", doc.SellIncl);
                values.put("DTO", GENESIS.DTO.format(new Date()));
                if (database.insert("ORDSizes", null, values) > 0) {
                    bRet = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createORDSizes failed", e);
        }
        return bRet;
    }

    /**
     * Same transaction rules as the list overload of createORDImports: one shared DTO, rows that
     * fail are skipped, and the rest are committed.
     */
    public void createORDSizes(List<DOCSizes> docList) {
        if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
            open();
        }

        database.beginTransaction();
        String date = GENESIS.DTO.format(new Date());
        try {
            for (DOCSizes doc : docList) {
                try {
                    ContentValues values = new ContentValues();
                    values.put("CO", doc.CO);
                    values.put("BRANCH", doc.BRANCH);
                    values.put("TXTP", doc.TXTP);
                    values.put("DocNo", doc.DOCNO);
                    values.put("Account", doc.Account);
                    values.put("SourceBranch", doc.SourceBranch);
                    values.put("TranDate", doc.TranDate);
                    values.put("LineNo", doc.LineNo);
                    values.put("StockCode", doc.StockCode);
                    values.put("SizeCode", doc.SizeCode);
                    values.put("Seq", doc.Seq);
                    values.put("Quantity", doc.Quantity);
                    values.put("CostExcl", doc.CostExcl);
                    values.put("CostIncl", doc.CostIncl);
                    values.put("SellExcl", doc.SellExcl);
                    values.put("SellIncl", doc.SellIncl);
                    values.put("DTO", date);
                    database.insert("ORDSizes", null, values);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    Log.e("documentDB", "createORDSizes failed", e);
                }
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    public boolean updateORDSizes(DOCSizes doc) {
        boolean bRet = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (doc != null) {
                // Falls back to an insert when no row matches the five-column key, so the method
                // behaves as an upsert.
                if (!checkORDSizes(doc)) {
                    bRet = createORDSizes(doc);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("CO", doc.CO);
                    values.put("BRANCH", doc.BRANCH);
                    values.put("TXTP", doc.TXTP);
                    values.put("DocNo", doc.DOCNO);
                    values.put("Account", doc.Account);
                    values.put("SourceBranch", doc.SourceBranch);
                    values.put("TranDate", doc.TranDate);
                    values.put("LineNo", doc.LineNo);
                    values.put("StockCode", doc.StockCode);
                    values.put("SizeCode", doc.SizeCode);
                    values.put("Seq", doc.Seq);
                    values.put("Quantity", doc.Quantity);
                    values.put("CostExcl", doc.CostExcl);
                    values.put("CostIncl", doc.CostIncl);
                    values.put("SellExcl", doc.SellExcl);
                    values.put("SellIncl", doc.SellIncl);
                    values.put("DTO", GENESIS.DTO.format(new Date()));
                    // This can rewrite several rows at once, for example two lines of the same
                    // document with equal StockCode and SizeCode, giving all of them the same
                    // quantity and prices.
                    if (database.update("ORDSizes", values, "CO=" + Utils.QuotedStr(doc.CO) + " AND TXTP=" + Utils.QuotedStr(doc.TXTP) + " AND DocNo=" + Utils.QuotedStr(doc.DOCNO) + " AND SizeCode=" + Utils.QuotedStr(doc.SizeCode) + " AND StockCode=" + Utils.QuotedStr(doc.StockCode), null) > 0) {
                        bRet = true;
                    }
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDSizes failed", e);
        }
        return bRet;
    }

    /**
     * Unlike updateORDSizes, this targets a single row by doc.recID and never inserts. It returns
     * false when that RECID is not present.
     */
    public boolean updateORDSizes_ID(DOCSizes doc) {
        boolean bRet = false;
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (doc != null) {
                ContentValues values = new ContentValues();
                values.put("CO", doc.CO);
                values.put("BRANCH", doc.BRANCH);
                values.put("TXTP", doc.TXTP);
                values.put("DocNo", doc.DOCNO);
                values.put("Account", doc.Account);
                values.put("SourceBranch", doc.SourceBranch);
                values.put("TranDate", doc.TranDate);
                values.put("LineNo", doc.LineNo);
                values.put("StockCode", doc.StockCode);
                values.put("SizeCode", doc.SizeCode);
                values.put("Seq", doc.Seq);
                values.put("Quantity", doc.Quantity);
                values.put("CostExcl", doc.CostExcl);
                values.put("CostIncl", doc.CostIncl);
                values.put("SellExcl", doc.SellExcl);
                values.put("SellIncl", doc.SellIncl);
                values.put("DTO", GENESIS.DTO.format(new Date()));
                if (database.update("ORDSizes", values, "RECID=" + Utils.QuotedStr(doc.recID), null) > 0) {
                    bRet = true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDSizes_ID failed", e);
        }
        return bRet;
    }

    /**
     * Same rules as getORDSerials, applied to ORDSizes.
     */
    public List<DOCSizes> getORDSizes(String CO, String BRANCH, String TxTp, String DocNo) {
        List<DOCSizes> tmpSelVar = new ArrayList<DOCSizes>();

        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }

            try (Cursor cursor = database.query("ORDSizes", null, "CO=? AND BRANCH=? AND TXTP=? AND DocNo=? ", new String[]{String.valueOf(CO), String.valueOf(BRANCH), String.valueOf(TxTp), String.valueOf(DocNo)}, null, null, " RECID ASC")) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    tmpSelVar.add(cursorToDOCSizes(cursor));
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDSizes failed", e);

        }
        return tmpSelVar;
    }
}
