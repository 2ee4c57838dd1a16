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
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipDet_SUM;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;

/**
 * Data access for the ORDPickSlipDet and ORDPickSlipSerials tables. Every public method first
 * checks that the connection can be used. Failures are logged under "documentDB" and come back as
 * false, 0, null or an empty list instead of being thrown.
 */
public class documentDB {

    // Database fields
    private SQLiteDatabase database = null;

    public boolean checkORDPickSlipDet_ID(ORDPickSlipDet Doc) {

        boolean check = false;
        try {

            // open() is called again when there is no handle, when the handle is closed, or when
            // the current thread already holds the database lock. The same guard comes before
            // every query below.
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            // A null Doc, no matching row and a failed query all return false.
            if (Doc != null) {

                // RECID is inlined through Utils.QuotedStr, so no selection arguments are passed.
                String Where = "RECID" + "=" + Utils.QuotedStr(Doc.RECID);
                Cursor cursor =  database.query("ORDPickSlipDet", new String[] { "RECID" }  , Where, null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        check = true;
                    } else {
                        check = false;
                    }
                } finally {
                    cursor.close();
                }


            } else {
                check = false;
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "checkORDPickSlipDet_ID failed", e);
        }


        return check;

    }

    public boolean createORDPickSlipDet(ORDPickSlipDet Doc) {

        boolean check = false;

        try {

            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }


            if (Doc != null) {

                ContentValues values = new ContentValues();
                values.put("CO", Doc.CO);
                values.put("BRANCH", Doc.BRANCH);
                values.put("TxTp", Doc.TxTp);
                values.put("DocNo", Doc.DocNo);
                values.put("PickSlipNo", Doc.PickSlipNo);
                values.put("StockCode", Doc.StockCode);
                values.put("LinkCode", Doc.LinkCode);
                values.put("Account", Doc.Account);
                values.put("SerialTrack", Doc.SerialTrack);
                values.put("StockType", Doc.StockType);
                values.put("Description1", Doc.Description1);
                values.put("Description2", Doc.Description2);
                values.put("OrdQty", Doc.OrdQty);
                values.put("AlreadyPicked", Doc.AlreadyPicked);
                values.put("PickQty", Doc.PickQty);
                values.put("PickBinLoc", Doc.PickBinLoc);
                values.put("Unit", Doc.Unit);
                // DTO is stamped with the current time on every insert and update, not taken from
                // Doc.
                values.put("DTO", GENESIS.DTO.format( new Date()));

                // SQLiteDatabase.insert returns the new row id, or -1 on failure.
                long retValue = database.insert("ORDPickSlipDet", null, values);
                if (retValue > 0) {
                    check = true;
                }
            }


        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createORDPickSlipDet failed", e);

        }

        return check;

    }

    public boolean updateORDPickSlipDet(ORDPickSlipDet Doc) {

        boolean check = false;

        try {

            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }


            ContentValues args = new ContentValues();

            if (Doc != null) {

                // When checkORDPickSlipDet reports no match, the record is inserted instead and
                // the insert's result is returned.
                if (!this.checkORDPickSlipDet(Doc)) {

                    return this.createORDPickSlipDet(Doc);

                }

                args.put("CO", Doc.CO);
                args.put("BRANCH", Doc.BRANCH);
                args.put("TxTp", Doc.TxTp);
                args.put("DocNo", Doc.DocNo);
                args.put("PickSlipNo", Doc.PickSlipNo);
                args.put("StockCode", Doc.StockCode);
                args.put("LinkCode", Doc.LinkCode);
                args.put("Account", Doc.Account);
                args.put("SerialTrack", Doc.SerialTrack);
                args.put("StockType", Doc.StockType);
                args.put("Description1", Doc.Description1);
                args.put("Description2", Doc.Description2);
                args.put("OrdQty", Doc.OrdQty);
                args.put("AlreadyPicked", Doc.AlreadyPicked);
                args.put("PickQty", Doc.PickQty);
                args.put("PickBinLoc", Doc.PickBinLoc);
                args.put("Unit", Doc.Unit);
                args.put("DTO",   GENESIS.DTO.format(new Date()));

                // Only the six ? placeholders are bound, in the order of the argument array below.
                // PickSlipNo is inlined through Utils.QuotedStr. A new placeholder needs its
                // argument inserted at the same position.
                String Where = "CO" + "=?" + " AND " + "BRANCH" + "=?" + " AND "
                        + " " + "TxTp" + " LIKE ?" + " AND " + "DocNo" + "=?" + " " + " AND "
                        + "StockCode" + "=?" + " AND " + "LinkCode" + "=?"
                        + " AND " + "PickSlipNo" + "=" + Utils.QuotedStr(Doc.PickSlipNo);

                // TxTp is matched with LIKE against WrapText(TxTp, 5) plus %, so it works as a
                // prefix pattern, while the total queries compare TxTp with =. Every row matching
                // the key is updated, and true means at least one row changed.
                int retValue = database.update("ORDPickSlipDet", args, Where,
                        new String[]{Doc.CO, Doc.BRANCH, Utils.WrapText(Doc.TxTp, 5) + "%", Doc.DocNo, Doc.StockCode, Doc.LinkCode});
                if (retValue > 0) {
                    check = true;
                }

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDPickSlipDet failed", e);
        }


        return check;
    }


    public boolean updateORDPickSlipDet_ID(ORDPickSlipDet Doc) {

        boolean check = false;

        try {

            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }


            ContentValues args = new ContentValues();

            if (Doc != null) {

                // Falls back to an insert when no row has this RECID. createORDPickSlipDet does
                // not write RECID, so the new row does not keep Doc.RECID.
                if (!this.checkORDPickSlipDet_ID(Doc)) {

                    return this.createORDPickSlipDet(Doc);

                }

                args.put("CO", Doc.CO);
                args.put("BRANCH", Doc.BRANCH);
                args.put("TxTp", Doc.TxTp);
                args.put("DocNo", Doc.DocNo);
                args.put("PickSlipNo", Doc.PickSlipNo);
                args.put("StockCode", Doc.StockCode);
                args.put("LinkCode", Doc.LinkCode);
                args.put("Account", Doc.Account);
                args.put("SerialTrack", Doc.SerialTrack);
                args.put("StockType", Doc.StockType);
                args.put("Description1", Doc.Description1);
                args.put("Description2", Doc.Description2);
                args.put("OrdQty", Doc.OrdQty);
                args.put("AlreadyPicked", Doc.AlreadyPicked);
                args.put("PickQty", Doc.PickQty);
                args.put("PickBinLoc", Doc.PickBinLoc);
                args.put("Unit", Doc.Unit);
                args.put("DTO",  GENESIS.DTO.format(new Date()));


                String Where = "RECID" + "=" + Utils.QuotedStr(Doc.RECID);

                int retValue = database.update("ORDPickSlipDet", args, Where, null);
                if (retValue > 0) {
                    check = true;
                }

            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "updateORDPickSlipDet_ID failed", e);
        }


        return check;
    }

    /**
     * Fields are read in order. If one read throws, the error is logged and the object is returned
     * with the remaining fields at their defaults; it is never null.
     */
    private ORDPickSlipDet cursorToORDPickSlipDet(Cursor cursor) {
        ORDPickSlipDet Doc = new ORDPickSlipDet();
        try {

            Doc.RECID = Utils.getCursorINT(cursor, "RECID");
            Doc.CO = Utils.getCursorString(cursor, "CO");
            Doc.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            Doc.TxTp = Utils.getCursorString(cursor, "TxTp");
            Doc.DocNo = Utils.getCursorString(cursor, "DocNo");
            Doc.PickSlipNo = Utils.getCursorINT(cursor, "PickSlipNo");
            Doc.StockCode = Utils.getCursorString(cursor, "StockCode");
            Doc.LinkCode = Utils.getCursorString(cursor, "LinkCode");
            Doc.Account = Utils.getCursorString(cursor, "Account");
            Doc.Description1 = Utils.getCursorString(cursor, "Description1");
            Doc.Description2 = Utils.getCursorString(cursor, "Description2");
            Doc.PickBinLoc = Utils.getCursorString(cursor, "PickBinLoc");
            Doc.OrdQty = Utils.getCursorDouble(cursor, "OrdQty");
            Doc.AlreadyPicked = Utils.getCursorDouble(cursor, "AlreadyPicked");
            Doc.PickQty = Utils.getCursorDouble(cursor, "PickQty");
            Doc.SerialTrack = Utils.getCursorString(cursor, "SerialTrack");
            Doc.StockType = Utils.getCursorString(cursor, "StockType");
            Doc.Unit = Utils.getCursorINT(cursor, "Unit");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToORDPickSlipDet failed", e);
        }

        return Doc;
    }

    private ORDPickSlipDet_SUM cursorToORDPickSlipDetSum(Cursor cursor) {
        ORDPickSlipDet_SUM Doc = new ORDPickSlipDet_SUM();
        try {

            Doc.RECID = Utils.getCursorINT(cursor, "RECID");
            Doc.CO = Utils.getCursorString(cursor, "CO");
            Doc.BRANCH = Utils.getCursorString(cursor, "BRANCH");
            Doc.TxTp = Utils.getCursorString(cursor, "TxTp");
            Doc.DocNo = Utils.getCursorString(cursor, "DocNo");
            Doc.StockCode = Utils.getCursorString(cursor, "StockCode");
            Doc.LinkCode = Utils.getCursorString(cursor, "LinkCode");
            Doc.OrdQty = Utils.getCursorDouble(cursor, "OrdQty");
            Doc.PickQty = Utils.getCursorDouble(cursor, "PickQty");

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "cursorToORDPickSlipDetSum failed", e);
        }

        return Doc;
    }

    public double getORDPickSlipDet_TotalPicked(String co, String branch, String Txtp,String DocNo, String StockCode, String LinkCode) {
        double RetValue = 0;
        Cursor cursor = null;
        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            // An aggregate without GROUP BY always returns exactly one row. SUM over no matching
            // rows gives NULL, so the value read for TOT then depends on Utils.getCursorDouble.
            cursor = database.query("ORDPickSlipDet", new String[]{"SUM(PickQty) AS 'TOT'"},

                    "CO=? AND BRANCH=? " +
                            "AND TxTp = ? " +
                            "AND DocNo=? " +
                            "AND   StockCode=? " +
                            "AND LinkCode=? ", new String[]{co, branch, Txtp, DocNo, StockCode, LinkCode}, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                RetValue = Utils.getCursorDouble(cursor, "TOT");
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipDet_TotalPicked failed", e);
            // A failed query returns 0, the same as a line with nothing picked, so callers cannot
            // tell the two apart.
            RetValue = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return RetValue;

    }

    /**
     * Total picked over every detail line of one document, whatever its stock code or pick slip.
     */
    public double getORDPickSlipDet_DocTotalPicked(String co, String branch, String Txtp,String DocNo ) {
        double RetValue = 0;
        Cursor cursor = null;
        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            cursor = database.query("ORDPickSlipDet", new String[]{"SUM(PickQty) AS 'TOT'"}, 
                        "CO=? AND BRANCH=? AND TxTp = ? AND DocNo=? ", new String[]{co, branch, Txtp, DocNo}, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                RetValue = Utils.getCursorDouble(cursor, "TOT");
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipDet_DocTotalPicked failed", e);
            RetValue = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return RetValue;

    }

    /**
     * Total ordered quantity over every detail line of the document, using the same one-row
     * aggregate as the picked totals.
     */
    public double getORDPickSlipDet_DocTotalQty(String co, String branch, String Txtp,String DocNo   ) {
        double RetValue = 0;
        Cursor cursor = null;
        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            cursor = database.query("ORDPickSlipDet", new String[]{"SUM(OrdQty) AS 'TOT'"}, 
                        "CO=? AND BRANCH=? AND TxTp = ? AND DocNo=? ", new String[]{co, branch, Txtp, DocNo}, null, null, null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                RetValue = Utils.getCursorDouble(cursor, "TOT");
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipDet_DocTotalQty failed", e);
            RetValue = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return RetValue;

    }

    public ORDPickSlipDet getORDPickSlipDet(String co, String branch, int PickSlipNo, String Txtp,String DocNo, String StockCode, String LinkCode   ) {
        ORDPickSlipDet Doc = null;
        Cursor cursor = null;
        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            cursor = database.query("ORDPickSlipDet", null,
                    "CO=? AND BRANCH=? " +
                            "AND PickSlipNo=" + Utils.QuotedStr(PickSlipNo) + "  " +
                            "AND TxTp LIKE ? " +
                            "AND DocNo=? " +
                            "AND   StockCode=? " +
                            "AND LinkCode=? ",
                    new String[]{co, branch, Utils.WrapText(Txtp, 5) + "%", DocNo, StockCode, LinkCode}, null, null, " RECID ASC");

            cursor.moveToFirst();

            // When several rows match, the loop keeps the last one, which under RECID ASC is the
            // highest RECID. Returns null when nothing matches or the query fails.
            while (!cursor.isAfterLast()) {
                Doc = cursorToORDPickSlipDet(cursor);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipDet failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return Doc;

    }

    public ORDPickSlipDet getORDPickSlipDet(String co, String branch, int PickSlipNo, String Txtp,String DocNo, String StockCode, String LinkCode,double OrdQty) {
        ORDPickSlipDet Doc = null;
        Cursor cursor = null;
        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            // Same lookup as the overload above, narrowed to rows whose OrdQty equals the quoted
            // text of the double, for example '5.0' for 5.
            cursor = database.query("ORDPickSlipDet", null,
                    "CO=? AND BRANCH=? " +
                            "AND PickSlipNo=" + Utils.QuotedStr(PickSlipNo) + "  " +
                            "AND TxTp LIKE ? " +
                            "AND DocNo=? " +
                            "AND   StockCode=? " +
                            "AND LinkCode=? " +
                            "AND OrdQty='" + OrdQty + "'",
                    new String[]{co, branch, Utils.WrapText(Txtp, 5) + "%", DocNo, StockCode, LinkCode}, null, null, " RECID ASC");

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Doc = cursorToORDPickSlipDet(cursor);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipDet failed", e);
        } finally{
            if (cursor != null) {
                cursor.close();
            }
        }


        return Doc;

    }

    // Sums picked quantity for a document line, excluding the given pick slip when PickSlipNo > 0
    public ORDPickSlipDet_SUM GetPickSlipDet_SUM(String co, String branch, int PickSlipNo, String Txtp,String DocNo, String StockCode, String LinkCode,double OrdQty) {
        ORDPickSlipDet_SUM Doc = null;
        Cursor cursor = null;
        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            String SQL = "";
            SQL = SQL + " SELECT ";
            SQL = SQL + " T0.CO,T0.BRANCH,T0.TxTp, T0.DocNo, T0.StockCode, T0.LinkCode, SUM(T0.PickQty) AS 'PickQty' ";
            SQL = SQL + " FROM ORDPickSlipDet T0 ";
            SQL = SQL + " WHERE T0.CO =? ";
            SQL = SQL + " AND  T0.BRANCH =? ";
            SQL = SQL + " AND  T0.TxTp =?";
            SQL = SQL + " AND  T0.DocNo =? ";
            SQL = SQL + " AND T0.StockCode=? ";
            SQL = SQL + " AND  T0.LinkCode=? ";

            // These optional filters come after all ? placeholders and carry their values inline,
            // so the six bind arguments keep their positions. An OrdQty of zero or below turns the
            // quantity filter off.
            if (OrdQty > 0) {
               // The double is written in Java's text form inside quotes, so an OrdQty of 5
               // becomes '5.0'.
               SQL = SQL + " AND T0.OrdQty='" + OrdQty + "'";
            }

            if (PickSlipNo > 0) {
                SQL = SQL + " AND T0.PickSlipNo<>'" + PickSlipNo + "'";
            }

            SQL = SQL + " GROUP BY  T0.CO,T0.BRANCH,T0.TxTp, T0.DocNo, T0.StockCode, T0.LinkCode";

            // Every GROUP BY column is fixed by a bound value, so the query yields at most one
            // row. With no matching rows it yields none and the method returns null. TxTp is
            // compared with = here, not LIKE.
            cursor  = database.rawQuery(SQL, new String[]{co, branch, Txtp, DocNo, StockCode, LinkCode});
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                Doc = cursorToORDPickSlipDetSum(cursor);
                cursor.moveToNext();
            }


        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "GetPickSlipDet_SUM failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return Doc;

    }

    /**
     * TxTp is matched as a prefix through LIKE. Rows come back in RECID order, and the list is
     * empty when nothing matches or the query fails.
     */
    public List<ORDPickSlipDet> getORDPickSlipDets(String co, String branch,String Txtp,String DocNo) {

        List<ORDPickSlipDet> all = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            cursor = database.query("ORDPickSlipDet", null, "CO=? AND BRANCH=? " +
                            "AND TxTp LIKE ? " +
                            "AND DocNo=?  "  ,
                    new String[]{co, branch, Utils.WrapText(Txtp, 5) + "%", DocNo}, null, null, " RECID ASC");

            cursor.moveToFirst();

            // If mapping or the cursor fails part way, the rows read so far are still returned.
            while (!cursor.isAfterLast()) {
                ORDPickSlipDet Doc = cursorToORDPickSlipDet(cursor);
                all.add(Doc);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipDets failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return all;
    }

    public List<ORDPickSlipDet> getORDPickSlipDets(String co, String branch,int PickSlipNo) {

        List<ORDPickSlipDet> all = new ArrayList<>();
        Cursor cursor = null;
        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            // Only CO and BRANCH are bound; PickSlipNo is inlined through Utils.QuotedStr.
            cursor = database.query("ORDPickSlipDet", null, "CO=? AND BRANCH=? " +
                            "AND PickSlipNo=" + Utils.QuotedStr(PickSlipNo) + "  "  , new String[]{co, branch}, null, null, " RECID ASC");

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ORDPickSlipDet Doc = cursorToORDPickSlipDet(cursor);
                all.add(Doc);
                cursor.moveToNext();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "getORDPickSlipDets failed", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return all;
    }

    public void deleteORDPickSlipSerials( int Recid) {


        try {
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }


            // The int RECID is compared as quoted text. Failures are only logged, so the caller
            // gets no sign of whether any row was deleted.
            database.delete("ORDPickSlipSerials", "RECID='" + Recid + "'", null);

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteORDPickSlipSerials failed", e);
        }
    }

    public void deleteORDPickSlipSerials( String co, String branch, int PickSlipNo)
    {

        try{
            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }


            // Removes every serial row for the pick slip in this company and branch, whatever the
            // document or stock code.
            database.delete("ORDPickSlipSerials",  "CO=? AND BRANCH=? " +
                    "AND PickSlipNo='"+PickSlipNo +"' " , new String[]{co, branch});

        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "deleteORDPickSlipSerials failed", e);
        }
    }

    /**
     * True when at least one serial row exists for the document line on this pick slip. A null
     * object or a failed query gives false.
     */
    public boolean checkORDPickSlipSerials(ORDPickSlipSerials dbObject)
    {
        boolean check = false;


        try{


            if (database != null) {
                if (!database.isOpen() || database.isDbLockedByCurrentThread()) {
                    open();
                }
            } else {

                open();

            }

            if (dbObject != null) {


                // TxTp uses the same LIKE prefix pattern as the detail queries, and PickSlipNo is
                // inlined, so the six arguments match the six placeholders in order.
                Cursor cursor =  database.query("ORDPickSlipSerials", new String[] { "RECID" }  , "CO=? AND BRANCH=? " +
                        "AND TxTp LIKE ? " +
                        "AND DocNo=? " +
                        "AND   StockCode=? " +
                        "AND LinkCode=? " +
                        "AND PickSlipNo="+Utils.QuotedStr(dbObject.PickSlipNo) ,
                        new String[]{dbObject.CO, dbObject.BRANCH, Utils.WrapText(dbObject.TxTp, 5) + "%", dbObject.DocNo, dbObject.StockCode, dbObject.LinkCode}, null, null, null);

                try
                {
                    if (cursor.moveToFirst())
                    {
                        check = true;
                    }
                    else
                    {
                        check = false;
                    }
                }
                finally
                {
                    cursor.close();
                }

            }

        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            Log.e("documentDB", "checkORDPickSlipSerials failed", e);
        }


        return check;
    }

}
