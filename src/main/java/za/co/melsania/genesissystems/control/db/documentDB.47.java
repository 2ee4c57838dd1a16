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
import za.co.melsania.genesissystems.model.STKDocDet;

/**
 * Data access for the STKDocDet table, plus one delete on STKSTakeHead. Every public method opens
 * the connection first if it is missing, closed or locked by the calling thread. Every exception
 * is caught and logged, so callers only see false, null, an empty list or nothing at all.
 */
public class documentDB {
    private SQLiteDatabase database;

    /**
     * True only when a STKDocDet row with this RecID exists. Null input, no match or any exception
     * all give false.
     */
    public boolean checkSTKDocDet_ID(STKDocDet pSTKDocDet) {

        boolean blOK = false;

        try {
            // check if connection is open or closed
            if (database == null || database.isOpen() == false || database.isDbLockedByCurrentThread()) {
                // Reopening while the current thread holds the database lock replaces the handle
                // in use. Changing this condition changes when the connection is recreated.
                open();
            }

            if (pSTKDocDet == null) {
                blOK = false;
            } else {
                String selection = "RECID" + "=";
                // RecID is placed in the selection text through Utils.QuotedStr. For that reason
                // the query gets no selection arguments.
                String selQRY = selection + Utils.QuotedStr(pSTKDocDet.RecID);
                // Only RECID is fetched, because the method needs existence and not the row
                // contents.
                String[] Fields = {"RECID"};
                String GroupBy = null;
                String Having = null;
                String OrderBy = null;
                String Limit = null;
                try (Cursor cursor = database.query("STKDocDet", Fields, selQRY, null, GroupBy, Having, OrderBy, Limit)) {

                    try {
                        if (cursor.moveToFirst()) {
                            blOK = true;
                        } else {
                            blOK = false;
                        }
                    } finally {
                        if (cursor != null) cursor.close();
                    }
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "checkSTKDocDet_ID failed", ex);
        }

        return blOK;
    }

    /**
     * Inserts every mapped column of pSTKDocDet. Returns false for null input, or when insert
     * returns no positive row id (SQLiteDatabase.insert gives -1 on failure), or on any exception.
     */
    public boolean createSTKDocDet(STKDocDet pSTKDocDet) {
        boolean blOK = false;

        try {
            // check if connection is open or closed
            if (database == null || database.isOpen() == false || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (pSTKDocDet == null) {
                blOK = false;
            } else {
                // RECID is never put here, so the stored row's RECID comes from the table
                // definition, not from pSTKDocDet.RecID.
                ContentValues values = new ContentValues();

                values.put("CO", pSTKDocDet.CO);
                values.put("BRANCH", pSTKDocDet.BRANCH);
                values.put("TxTp", pSTKDocDet.TxTp);
                values.put("DocNo", pSTKDocDet.DocNo);
                values.put("LineNo", pSTKDocDet.LineNo);
                values.put("StockCode", pSTKDocDet.StockCode);
                values.put("LinkCode", pSTKDocDet.LinkCode);
                values.put("StockType", pSTKDocDet.StockType);
                values.put("Description1", pSTKDocDet.Description1);
                values.put("Description2", pSTKDocDet.Description2);
                values.put("Quantity", pSTKDocDet.Quantity);
                values.put("Price", pSTKDocDet.Price);
                values.put("TotalExcl", pSTKDocDet.TotalExcl);
                values.put("TotalIncl", pSTKDocDet.TotalIncl);
                values.put("TotalVAT", pSTKDocDet.TotalVAT);
                values.put("VATCode", pSTKDocDet.VATCode);
                values.put("VATRate", pSTKDocDet.VATRate);
                values.put("CaptureQty", pSTKDocDet.CaptureQty);
                values.put("AdjustType", pSTKDocDet.AdjustType);
                values.put("SuppCode", pSTKDocDet.SuppCode);
                values.put("BarCode", pSTKDocDet.BarCode);
                values.put("LastCostExcl", pSTKDocDet.LastCostExcl);
                values.put("LastCostIncl", pSTKDocDet.LastCostIncl);
                values.put("AvgCostExcl", pSTKDocDet.AvgCostExcl);
                values.put("AvgCostIncl", pSTKDocDet.AvgCostIncl);
                values.put("SellIncl", pSTKDocDet.SellIncl);
                values.put("SellExcl", pSTKDocDet.SellExcl);
                values.put("Onhand", pSTKDocDet.Onhand);


                values.put("RebAmnt", pSTKDocDet.RebAmnt);
                values.put("Sqmbox", pSTKDocDet.Sqmbox);
                values.put("Cases", pSTKDocDet.Cases);
                values.put("DTODate", pSTKDocDet.DTODate);
                values.put("DTOTime", pSTKDocDet.DTOTime);
                values.put("DTOUser", pSTKDocDet.DTOUser);
                values.put("DTOMacID", pSTKDocDet.DTOMacID);
                values.put("TranDate", pSTKDocDet.TranDate);
                values.put("LinkQty", pSTKDocDet.LinkQty);
                values.put("AP", pSTKDocDet.AP);
                values.put("LineibtRebate", pSTKDocDet.LineibtRebate);

                values.put("Rebavgamnt", pSTKDocDet.Rebavgamnt);
                values.put("Units", pSTKDocDet.Units);
                values.put("Onhand2", pSTKDocDet.Onhand2);
                values.put("Virtualcard", pSTKDocDet.Virtualcard);
                values.put("Status", pSTKDocDet.Status);
                values.put("CaptureType", pSTKDocDet.CaptureType);

                values.put("TileItem", pSTKDocDet.TileItem);
                values.put("TileBatchTrack", pSTKDocDet.TileBatchTrack);
                values.put("SizeItem", pSTKDocDet.SizeItem);
                values.put("RecvQty", pSTKDocDet.RecvQty);
                values.put("IBTType", pSTKDocDet.IBTType);
                values.put("NoOfBox", pSTKDocDet.NoOfBox);
                values.put("SerialTrack", pSTKDocDet.SerialTrack);
                // DTO is always restamped with the current time through GENESIS.DTO. The object's
                // own values are not used for this column, so every insert or update refreshes it.
                values.put("DTO", GENESIS.DTO.format(new Date()));

                // insert and check that the record was inserted
                if (database.insert("STKDocDet", null, values) > 0) {
                    // its inserted    created successfully
                    blOK = true;
                } else {
                    // record not inserted
                    blOK = false;
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "createSTKDocDet failed", ex);
        }

        return blOK;
    }

    /**
     * Upsert by natural key. When checkSTKDocDet reports a match, every row satisfying the key is
     * overwritten with the same values. Otherwise the record is inserted. Returns true when at
     * least one row changed or the insert succeeded.
     */
    public boolean updateSTKDocDet(STKDocDet pSTKDocDet) {
        boolean blOK = false;

        try {
            // check if connection is open or closed
            if (database == null || database.isOpen() == false || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (pSTKDocDet == null) {
                blOK = false;
            } else {

                if (checkSTKDocDet(pSTKDocDet)) {
                    ContentValues values = new ContentValues();

                    values.put("CO", pSTKDocDet.CO);
                    values.put("BRANCH", pSTKDocDet.BRANCH);
                    values.put("TxTp", pSTKDocDet.TxTp);
                    values.put("DocNo", pSTKDocDet.DocNo);
                    values.put("LineNo", pSTKDocDet.LineNo);
                    values.put("StockCode", pSTKDocDet.StockCode);
                    values.put("LinkCode", pSTKDocDet.LinkCode);
                    values.put("StockType", pSTKDocDet.StockType);
                    values.put("Description1", pSTKDocDet.Description1);
                    values.put("Description2", pSTKDocDet.Description2);
                    values.put("Quantity", pSTKDocDet.Quantity);
                    values.put("Price", pSTKDocDet.Price);
                    values.put("TotalExcl", pSTKDocDet.TotalExcl);
                    values.put("TotalIncl", pSTKDocDet.TotalIncl);
                    values.put("TotalVAT", pSTKDocDet.TotalVAT);
                    values.put("VATCode", pSTKDocDet.VATCode);
                    values.put("VATRate", pSTKDocDet.VATRate);
                    values.put("CaptureQty", pSTKDocDet.CaptureQty);
                    values.put("AdjustType", pSTKDocDet.AdjustType);
                    values.put("SuppCode", pSTKDocDet.SuppCode);
                    values.put("BarCode", pSTKDocDet.BarCode);
                    values.put("LastCostExcl", pSTKDocDet.LastCostExcl);
                    values.put("LastCostIncl", pSTKDocDet.LastCostIncl);
                    values.put("AvgCostExcl", pSTKDocDet.AvgCostExcl);
                    values.put("AvgCostIncl", pSTKDocDet.AvgCostIncl);
                    values.put("SellIncl", pSTKDocDet.SellIncl);
                    values.put("SellExcl", pSTKDocDet.SellExcl);
                    values.put("Onhand", pSTKDocDet.Onhand);


                    values.put("RebAmnt", pSTKDocDet.RebAmnt);
                    values.put("Sqmbox", pSTKDocDet.Sqmbox);
                    values.put("Cases", pSTKDocDet.Cases);
                    values.put("DTODate", pSTKDocDet.DTODate);
                    values.put("DTOTime", pSTKDocDet.DTOTime);
                    values.put("DTOUser", pSTKDocDet.DTOUser);
                    values.put("DTOMacID", pSTKDocDet.DTOMacID);
                    values.put("TranDate", pSTKDocDet.TranDate);
                    values.put("LinkQty", pSTKDocDet.LinkQty);
                    values.put("AP", pSTKDocDet.AP);
                    values.put("LineibtRebate", pSTKDocDet.LineibtRebate);

                    values.put("Rebavgamnt", pSTKDocDet.Rebavgamnt);
                    values.put("Units", pSTKDocDet.Units);
                    values.put("Onhand2", pSTKDocDet.Onhand2);
                    values.put("Virtualcard", pSTKDocDet.Virtualcard);
                    values.put("Status", pSTKDocDet.Status);
                    values.put("CaptureType", pSTKDocDet.CaptureType);

                    values.put("TileItem", pSTKDocDet.TileItem);
                    values.put("TileBatchTrack", pSTKDocDet.TileBatchTrack);
                    values.put("SizeItem", pSTKDocDet.SizeItem);
                    values.put("RecvQty", pSTKDocDet.RecvQty);
                    values.put("IBTType", pSTKDocDet.IBTType);
                    values.put("NoOfBox", pSTKDocDet.NoOfBox);
                    values.put("SerialTrack", pSTKDocDet.SerialTrack);
                    values.put("DTO", GENESIS.DTO.format(new Date()));


                    // Matching uses the natural key: CO, BRANCH, TxTp, DocNo, StockCode, LinkCode,
                    // LineNo and AdjustType. TxTp uses LIKE with the wrapped value followed by %,
                    // so it matches any TxTp starting with that text. SQLite LIKE ignores ASCII
                    // case, and any % or _ inside the value also acts as a wildcard. DocNo and
                    // LineNo go into the text through Utils.QuotedStr, while the rest are bound as
                    // arguments.
                    String selQRY = "CO" + "=?" +
                            " AND " + "BRANCH" + "=?" +
                            " AND " + " TxTp" + " LIKE ?"
                            + " AND " + "DocNo" + "=" + Utils.QuotedStr(pSTKDocDet.DocNo) +
                            " " + " AND " + "StockCode" + "=?" +
                            " AND " + "LinkCode" + "=?" +

                            " AND " + "LineNo" + "=" + Utils.QuotedStr(pSTKDocDet.LineNo) +
                            " AND " + "AdjustType" + "=?" +
                            "";
                    // values are bound as text, the way they were compared before
                    String[] selectionArgs = {String.valueOf(pSTKDocDet.CO), String.valueOf(pSTKDocDet.BRANCH),
                            Utils.WrapText(pSTKDocDet.TxTp, 5) + "%", String.valueOf(pSTKDocDet.StockCode),
                            String.valueOf(pSTKDocDet.LinkCode), String.valueOf(pSTKDocDet.AdjustType)};


                    // update returns the number of rows that were modified
                    if (database.update("STKDocDet", values, selQRY, selectionArgs) > 0) {
                        // its updated; successful mofidfied
                        blOK = true;
                    } else {
                        blOK = false;
                    }
                } else {
                    // The result of the insert becomes the result of the update.
                    blOK = createSTKDocDet(pSTKDocDet);
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "updateSTKDocDet failed", ex);
        }

        return blOK;
    }

    /**
     * Upsert by RECID. When no row has this RecID, createSTKDocDet inserts the record. That insert
     * never writes RECID, so the new row does not necessarily carry pSTKDocDet.RecID.
     */
    public boolean updateSTKDocDet_ID(STKDocDet pSTKDocDet) {
        boolean blOK = false;

        try {
            // check if connection is open or closed
            if (database == null || database.isOpen() == false || database.isDbLockedByCurrentThread()) {
                open();
            }

            if (pSTKDocDet == null) {
                blOK = false;
            } else {

                if (checkSTKDocDet_ID(pSTKDocDet)) {
                    ContentValues values = new ContentValues();

                    values.put("CO", pSTKDocDet.CO);
                    values.put("BRANCH", pSTKDocDet.BRANCH);
                    values.put("TxTp", pSTKDocDet.TxTp);
                    values.put("DocNo", pSTKDocDet.DocNo);
                    values.put("LineNo", pSTKDocDet.LineNo);
                    values.put("StockCode", pSTKDocDet.StockCode);
                    values.put("LinkCode", pSTKDocDet.LinkCode);
                    values.put("StockType", pSTKDocDet.StockType);
                    values.put("Description1", pSTKDocDet.Description1);
                    values.put("Description2", pSTKDocDet.Description2);
                    values.put("Quantity", pSTKDocDet.Quantity);
                    values.put("Price", pSTKDocDet.Price);
                    values.put("TotalExcl", pSTKDocDet.TotalExcl);
                    values.put("TotalIncl", pSTKDocDet.TotalIncl);
                    values.put("TotalVAT", pSTKDocDet.TotalVAT);
                    values.put("VATCode", pSTKDocDet.VATCode);
                    values.put("VATRate", pSTKDocDet.VATRate);
                    values.put("CaptureQty", pSTKDocDet.CaptureQty);
                    values.put("AdjustType", pSTKDocDet.AdjustType);
                    values.put("SuppCode", pSTKDocDet.SuppCode);
                    values.put("BarCode", pSTKDocDet.BarCode);
                    values.put("LastCostExcl", pSTKDocDet.LastCostExcl);
                    values.put("LastCostIncl", pSTKDocDet.LastCostIncl);
                    values.put("AvgCostExcl", pSTKDocDet.AvgCostExcl);
                    values.put("AvgCostIncl", pSTKDocDet.AvgCostIncl);
                    values.put("SellIncl", pSTKDocDet.SellIncl);
                    values.put("SellExcl", pSTKDocDet.SellExcl);
                    values.put("Onhand", pSTKDocDet.Onhand);


                    values.put("RebAmnt", pSTKDocDet.RebAmnt);
                    values.put("Sqmbox", pSTKDocDet.Sqmbox);
                    values.put("Cases", pSTKDocDet.Cases);
                    values.put("DTODate", pSTKDocDet.DTODate);
                    values.put("DTOTime", pSTKDocDet.DTOTime);
                    values.put("DTOUser", pSTKDocDet.DTOUser);
                    values.put("DTOMacID", pSTKDocDet.DTOMacID);
                    values.put("TranDate", pSTKDocDet.TranDate);
                    values.put("LinkQty", pSTKDocDet.LinkQty);
                    values.put("AP", pSTKDocDet.AP);
                    values.put("LineibtRebate", pSTKDocDet.LineibtRebate);

                    values.put("Rebavgamnt", pSTKDocDet.Rebavgamnt);
                    values.put("Units", pSTKDocDet.Units);
                    values.put("Onhand2", pSTKDocDet.Onhand2);
                    values.put("Virtualcard", pSTKDocDet.Virtualcard);
                    values.put("Status", pSTKDocDet.Status);
                    values.put("CaptureType", pSTKDocDet.CaptureType);

                    values.put("TileItem", pSTKDocDet.TileItem);
                    values.put("TileBatchTrack", pSTKDocDet.TileBatchTrack);
                    values.put("SizeItem", pSTKDocDet.SizeItem);
                    values.put("RecvQty", pSTKDocDet.RecvQty);
                    values.put("IBTType", pSTKDocDet.IBTType);
                    values.put("NoOfBox", pSTKDocDet.NoOfBox);
                    values.put("SerialTrack", pSTKDocDet.SerialTrack);
                    values.put("DTO", GENESIS.DTO.format(new Date()));


                    String selQRY = "RECID" + "=" +  Utils.QuotedStr(pSTKDocDet.RecID);
                    // update returns the number of rows that were modified
                    if (database.update("STKDocDet", values, selQRY, null) > 0) {
                        // its updated; successful mofidfied
                        blOK = true;
                    } else {
                        blOK = false;
                    }
                } else {

                    blOK = createSTKDocDet(pSTKDocDet);
                }
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "updateSTKDocDet_ID failed", ex);
        }

        return blOK;
    }


    /**
     * Maps the cursor's current row to a new STKDocDet without moving the cursor. If a read
     * throws, the fields filled so far are kept and the partly filled object is still returned,
     * never null.
     */
    private STKDocDet cursorToSTKDocDet(Cursor cursor) {
        STKDocDet result = new STKDocDet();


        try {

            // Each getter looks the column up by name, so the cursor must carry every column read
            // here.
            result.RecID = Utils.getCursorINT(cursor, "RECID");
            result.CO = Utils.getCursorString(cursor, "CO");
            result.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            result.TxTp = Utils.getCursorString(cursor, "TxTp");
            result.DocNo = Utils.getCursorLONG(cursor, "DocNo");
            result.LineNo = Utils.getCursorINT(cursor, "LineNo");
            result.StockCode = Utils.getCursorString(cursor, "StockCode");
            result.LinkCode = Utils.getCursorString(cursor, "LinkCode");
            result.StockType = Utils.getCursorString(cursor, "StockType");
            result.Description1 = Utils.getCursorString(cursor, "Description1");
            result.Description2 = Utils.getCursorString(cursor, "Description2");
            result.Quantity = Utils.getCursorDouble(cursor, "Quantity");
            result.Price = Utils.getCursorDouble(cursor, "Price");
            result.TotalExcl = Utils.getCursorDouble(cursor, "TotalExcl");
            result.TotalIncl = Utils.getCursorDouble(cursor, "TotalIncl");
            result.TotalVAT = Utils.getCursorDouble(cursor, "TotalVAT");
            result.VATCode = Utils.getCursorString(cursor, "VATCode");
            result.VATRate = Utils.getCursorDouble(cursor, "VATRate");
            result.CaptureQty = Utils.getCursorDouble(cursor, "CaptureQty");
            result.AdjustType = Utils.getCursorString(cursor, "AdjustType");
            result.SuppCode = Utils.getCursorString(cursor, "SuppCode");
            result.BarCode = Utils.getCursorString(cursor, "BarCode");
            result.LastCostExcl = Utils.getCursorDouble(cursor, "LastCostExcl");
            result.LastCostIncl = Utils.getCursorDouble(cursor, "LastCostIncl");
            result.AvgCostExcl = Utils.getCursorDouble(cursor, "AvgCostExcl");
            result.AvgCostIncl = Utils.getCursorDouble(cursor, "AvgCostIncl");
            result.SellIncl = Utils.getCursorDouble(cursor, "SellIncl");
            result.SellExcl = Utils.getCursorDouble(cursor, "SellExcl");
            result.Onhand = Utils.getCursorDouble(cursor, "Onhand");
            result.RebAmnt = Utils.getCursorDouble(cursor, "RebAmnt");
            result.Sqmbox = Utils.getCursorDouble(cursor, "Sqmbox");
            result.Cases = Utils.getCursorDouble(cursor, "Cases");
            result.DTODate = Utils.getCursorString(cursor, "DTODate");
            result.DTOTime = Utils.getCursorString(cursor, "DTOTime");
            result.DTOUser = Utils.getCursorString(cursor, "DTOUser");
            result.DTOMacID = Utils.getCursorString(cursor, "DTOMacID");
            result.TranDate = Utils.getCursorString(cursor, "TranDate");
            result.LinkQty = Utils.getCursorDouble(cursor, "LinkQty");
            result.AP = Utils.getCursorINT(cursor, "AP");
            result.LineibtRebate = Utils.getCursorDouble(cursor, "LineibtRebate");

            result.Rebavgamnt = Utils.getCursorDouble(cursor, "Rebavgamnt");
            result.Units = Utils.getCursorINT(cursor, "Units");
            result.Onhand2 = Utils.getCursorDouble(cursor, "Onhand2");
            result.Virtualcard = Utils.getCursorString(cursor, "Virtualcard");
            result.Status = Utils.getCursorString(cursor, "Status");
            result.CaptureType = Utils.getCursorString(cursor, "CaptureType");

            result.TileItem = Utils.getCursorString(cursor, "TileItem");
            result.TileBatchTrack = Utils.getCursorString(cursor, "TileBatchTrack");
            result.SizeItem = Utils.getCursorString(cursor, "SizeItem");
            result.RecvQty = Utils.getCursorDouble(cursor, "RecvQty");
            result.IBTType = Utils.getCursorString(cursor, "IBTType");
            result.NoOfBox = Utils.getCursorINT(cursor, "NoOfBox");
            result.SerialTrack = Utils.getCursorString(cursor, "SerialTrack");

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "cursorToSTKDocDet failed", ex);
        }

        return result;
    }

    /**
     * Returns null when nothing matches or the query fails. If several rows match, the one with
     * the highest RECID is returned. LineNo and AdjustType are not part of this key, so different
     * lines of one document can match together.
     */
    public STKDocDet getSTKDocDet(String CO, String BRANCH, String TxTp, long DocNo, String StockCode, String LinkCode) {
        STKDocDet pSTKDocDet = null;

        try {

            // check if connection is open or closed
            if (database == null || database.isOpen() == false || database.isDbLockedByCurrentThread()) {
                open();
            }

            // All columns are requested, because cursorToSTKDocDet reads every field by name and
            // would fail on a missing column.
            String[] columns = null;
            String selQRY =
                    "CO" + "=?" +
                            " AND " + "BRANCH" + "=? " +
                            " AND" + " TxTp" + " LIKE ?"
                            + " AND " + "DocNo" + "=" + Utils.QuotedStr(DocNo) +
                            " AND " + "  StockCode" + "=?" +
                            " AND " + "LinkCode" + "=? " +

                            "";
            // values are bound as text, the way they were compared before
            String[] selectionArgs = {String.valueOf(CO), String.valueOf(BRANCH),
                    Utils.WrapText(TxTp, 5) + "%", String.valueOf(StockCode), String.valueOf(LinkCode)};

            String GroupBY = null;
            String HAVING = null;
            // Ascending RECID order fixes which row is left in pSTKDocDet once the loop ends.
            String OrderBY = " RECID ASC";

            try (Cursor cursor = database.query("STKDocDet", columns, selQRY, selectionArgs, GroupBY, HAVING, OrderBY)) {

                // the last matching row wins
                cursor.moveToFirst();
                // On an empty cursor, isAfterLast is already true, so the loop body never runs and
                // null is returned.
                while (!cursor.isAfterLast()) {
                    pSTKDocDet = cursorToSTKDocDet(cursor);
                    cursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getSTKDocDet failed", ex);
        }

        return pSTKDocDet;
    }

    /**
     * Returns all lines of one document in RECID order. The list is empty when nothing matches,
     * and rows read before a failure stay in it. The matching rules for CO, BRANCH, TxTp and DocNo
     * are the same as in getSTKDocDet.
     */
    public List<STKDocDet> getSTKDocDets(String CO, String BRANCH, String TxTp, long DocNo) {
        List<STKDocDet> listSTKDocDets = new ArrayList<STKDocDet>();

        try {

            // check if connection is open or closed
            if (database == null || database.isOpen() == false || database.isDbLockedByCurrentThread()) {
                open();
            }

            String[] columns = null;
            String selQRY =
                    "CO" + "=?" +
                            " AND " + "BRANCH" + "=?" +
                            " AND" + " TxTp" + " LIKE ?"
                            + " AND " + "DocNo" + "=" +Utils.QuotedStr( DocNo) +
                            "  " +

                            "";
            // values are bound as text, the way they were compared before
            String[] selectionArgs = {String.valueOf(CO), String.valueOf(BRANCH), Utils.WrapText(TxTp, 5) + "%"};

            String GroupBY = null;
            String HAVING = null;
            String OrderBY = " RECID ASC";

            try (Cursor cursor = database.query("STKDocDet", columns, selQRY, selectionArgs, GroupBY, HAVING, OrderBY)) {

                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    STKDocDet pSTKDocDet = cursorToSTKDocDet(cursor);
                    listSTKDocDets.add(pSTKDocDet);
                    cursor.moveToNext();
                }
            }

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "getSTKDocDets failed", ex);
        }

        return listSTKDocDets;
    }

    /**
     * Deletes from STKSTakeHead, not STKDocDet. RECID is compared against a quoted text literal.
     * No count or error is reported back, so a missing row and a failed delete look the same to
     * the caller.
     */
    public void deleteSTKSTakeHead(int RecID) {
        try {
            // check if connection is open or closed
            if (database == null || database.isOpen() == false || database.isDbLockedByCurrentThread()) {
                open();
            }

            database.delete("STKSTakeHead", "RECID" + "='" + RecID + "'", null);
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Log.e("documentDB", "deleteSTKSTakeHead failed", ex);
        }
    }


}
