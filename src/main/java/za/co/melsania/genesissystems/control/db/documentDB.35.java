package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVDETL;

/**
 * Reads and writes rows of the STKGRVDETL table. Each public method reopens the connection first
 * when it is missing, closed, or locked by the calling thread.
 */
public class documentDB {
    private SQLiteDatabase database;

    /**
     * Returns true when a row matches the detail's CO, BRANCH, TXTP, GRVNO, STOCKCODE and
     * LINKCODE, and its LINENO is either the given line or '0'. Returns false for a null argument
     * and when the query throws, so callers cannot tell a failure from a missing row.
     */
    public boolean checkSTKGRVDETL(STKGRVDETL stkgrvdetl) {
        boolean exists = false;
        try{
            if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
                open();
            }
            if (stkgrvdetl != null){
                // Every argument is bound as text through String.valueOf, so a null object field
                // is compared with the string "null" and never matches a NULL column. The literal
                // '0' in the IN list means a stored line '0' counts as a duplicate of any line
                // number under the same key.
                try (Cursor cursor = database.query("STKGRVDETL", new String[]{"RECID"},
                        "CO=? AND BRANCH=? AND TXTP=? AND GRVNO=? AND STOCKCODE=? AND LINKCODE=? AND LINENO IN (?,'0') ",
                        new String[]{String.valueOf(stkgrvdetl.CO), String.valueOf(stkgrvdetl.Branch), String.valueOf(stkgrvdetl.TXTP),
                                String.valueOf(stkgrvdetl.GRVNO), String.valueOf(stkgrvdetl.STOCKCODE),
                                String.valueOf(stkgrvdetl.LINKCODE), String.valueOf(stkgrvdetl.LINENO)}, null, null, null)) {
                    // moveToFirst is true when at least one row came back. The try-with-resources
                    // block closes the cursor on both paths.
                    exists = cursor.moveToFirst();
                }
            }
            return exists;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVDETL failed", e);
        }

        return exists;
    }

    /**
     * Matches on RECID alone and ignores every business-key field. Null input and exceptions both
     * yield false.
     */
    public boolean checkSTKGRVDETL_ID(STKGRVDETL stkgrvdetl) {
        boolean exists = false;
        try{
            if(database == null || !database.isOpen() || database.isDbLockedByCurrentThread()){
                open();
            }
            if (stkgrvdetl != null){
                try (Cursor cursor = database.query("STKGRVDETL", new String[]{"RECID"},
                        "RECID=?", new String[]{String.valueOf(stkgrvdetl.recID)}, null, null, null)) {
                    exists = cursor.moveToFirst();
                }
            }
            return exists;
        }catch (Exception e){
            e.fillInStackTrace();
            Log.e("documentDB", "checkSTKGRVDETL_ID failed", e);
        }

        return exists;
    }

    /**
     * Inserts one row built from the detail's fields. Returns true only when the insert reports a
     * positive row id. Returns false for a null argument, a failed insert, or any exception, which
     * is logged and not rethrown.
     */
    public boolean createSTKGRVDETL(STKGRVDETL stkgrvdetl){
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {
                open();
            }
            if (stkgrvdetl != null) {
                ContentValues values = new ContentValues();
                values.put("CO", stkgrvdetl.CO);
                values.put("BRANCH", stkgrvdetl.Branch);
                values.put("TXTP", stkgrvdetl.TXTP);
                values.put("GRVNO", stkgrvdetl.GRVNO);
                values.put("Account", stkgrvdetl.Account);
                values.put("STOCKCODE", stkgrvdetl.STOCKCODE);
                values.put("LINKCODE", stkgrvdetl.LINKCODE);
                values.put("DESCRIPTION1", stkgrvdetl.DESCRIPTION1);
                values.put("DESCRIPTION2", stkgrvdetl.DESCRIPTION2);
                values.put("STOCKTYPE", stkgrvdetl.STOCKTYPE);
                values.put("WH", stkgrvdetl.WH);
                values.put("RECVTAXCODE", stkgrvdetl.RECVTAXCODE);
                values.put("PACKSIZE", stkgrvdetl.PACKSIZE);
                values.put("SUPPCODE", stkgrvdetl.SUPPCODE);
                values.put("BARCODE", stkgrvdetl.BARCODE);
                values.put("FOREIGNCCY", stkgrvdetl.FOREIGNCCY);
                values.put("INPUTRTOTAL", stkgrvdetl.INPUTRTOTAL);
                values.put("INPUTITOTAL", stkgrvdetl.INPUTITOTAL);
                values.put("BASETYPE", stkgrvdetl.BASETYPE);
                values.put("BASEREF", stkgrvdetl.BASEREF);
                values.put("GRVDATE", stkgrvdetl.GRVDATE);
                values.put("TAXINDICATOR", stkgrvdetl.TAXINDICATOR);
                values.put("ReturnLine", stkgrvdetl.ReturnLine);
                values.put("SerialTrack", stkgrvdetl.SerialTrack);
                values.put("VirtualCard", stkgrvdetl.VirtualCard);
                values.put("ScaleItem", stkgrvdetl.ScaleItem);
                values.put("ScaleType", stkgrvdetl.ScaleType);
                values.put("Status", stkgrvdetl.Status);
                values.put("ReturnReason", stkgrvdetl.ReturnReason);
                values.put("TileItem", stkgrvdetl.TileItem);
                values.put("TileBatchTrack", stkgrvdetl.TileBatchTrack);
                values.put("SizeItem", stkgrvdetl.SizeItem);
                values.put("RECVQTY", stkgrvdetl.RECVQTY);
                values.put("RECVFREEQTY", stkgrvdetl.RECVFREEQTY);
                values.put("RECVPRICE", stkgrvdetl.RECVPRICE);
                values.put("RECVDISCOUNT", stkgrvdetl.RECVDISCOUNT);
                values.put("RECVTOTAL", stkgrvdetl.RECVTOTAL);
                values.put("RECVTAX", stkgrvdetl.RECVTAX);
                values.put("RECVNETUNIT", stkgrvdetl.RECVNETUNIT);
                values.put("RECVNNET", stkgrvdetl.RECVNNET);
                values.put("TAXRATE", stkgrvdetl.TAXRATE);
                values.put("UNITS", stkgrvdetl.UNITS);
                values.put("RECVTOTALINCL", stkgrvdetl.RECVTOTALINCL);
                values.put("RECVDOCCHARGES", stkgrvdetl.RECVDOCCHARGES);
                values.put("RECVDOCDISC", stkgrvdetl.RECVDOCDISC);
                values.put("ORDERQTY", stkgrvdetl.ORDERQTY);
                values.put("ORDERFREEQTY", stkgrvdetl.ORDERFREEQTY);
                values.put("ORDERPRICE", stkgrvdetl.ORDERPRICE);
                values.put("INVQTY", stkgrvdetl.INVQTY);
                values.put("INVFREEQTY", stkgrvdetl.INVFREEQTY);
                values.put("INVPRICE", stkgrvdetl.INVPRICE);
                values.put("INVTOTAL", stkgrvdetl.INVTOTAL);
                values.put("INVDISCOUNT", stkgrvdetl.INVDISCOUNT);
                values.put("INVTAX", stkgrvdetl.INVTAX);
                values.put("SQMBOX", stkgrvdetl.SQMBOX);
                values.put("CASES", stkgrvdetl.CASES);
                values.put("RATE", stkgrvdetl.RATE);
                values.put("REBATECOST", stkgrvdetl.REBATECOST);
                values.put("REBATENCOST", stkgrvdetl.REBATENCOST);
                values.put("LINKQTY", stkgrvdetl.LINKQTY);
                values.put("LINKCODENETCOST", stkgrvdetl.LINKCODENETCOST);
                values.put("INVLinkQty", stkgrvdetl.INVLinkQty);
                values.put("RECVFreeLinkQty", stkgrvdetl.RECVFreeLinkQty);
                values.put("INVFreeLinkQty", stkgrvdetl.INVFreeLinkQty);
                values.put("DocCharges", stkgrvdetl.DocCharges);
                values.put("DocDiscounts", stkgrvdetl.DocDiscounts);
                values.put("DocTallyExcl", stkgrvdetl.DocTallyExcl);
                values.put("DocTallyIncl", stkgrvdetl.DocTallyIncl);
                values.put("LineTallyExcl", stkgrvdetl.LineTallyExcl);
                values.put("LineTallyIncl", stkgrvdetl.LineTallyIncl);
                values.put("TonnageRebCosted", stkgrvdetl.TonnageRebCosted);
                values.put("TonnageRebNonCosted", stkgrvdetl.TonnageRebNonCosted);
                values.put("InvWeight", stkgrvdetl.InvWeight);
                values.put("RecvWeight", stkgrvdetl.RecvWeight);
                values.put("AP", stkgrvdetl.AP);
                values.put("BASELINE", stkgrvdetl.BASELINE);
                // LINENO is stored as given. A later checkSTKGRVDETL call with any line number
                // will match a row saved here with '0'.
                values.put("LINENO", stkgrvdetl.LINENO);
                values.put("InvCases", stkgrvdetl.InvCases);
                values.put("RecvCases", stkgrvdetl.RecvCases);
                values.put("QtyDecimal", stkgrvdetl.QtyDecimal);
                values.put("CostDecimal", stkgrvdetl.CostDecimal);
                values.put("ORDERNO", stkgrvdetl.ORDERNO);
                values.put("OrderLineNo", stkgrvdetl.OrderLineNo);
                values.put("OrderLineRecID", stkgrvdetl.OrderLineRecID);
                values.put("SubAccount", stkgrvdetl.SubAccount);
                values.put("DTODate", stkgrvdetl.DTODate);
                values.put("DTOTime", stkgrvdetl.DTOTime);
                values.put("DTOUser", stkgrvdetl.DTOUser);
                values.put("DTOMacID", stkgrvdetl.DTOMacID);
                values.put("InvCCYPrice", stkgrvdetl.InvCCYPrice);
                values.put("InvCCYDiscount", stkgrvdetl.InvCCYDiscount);
                values.put("InvCCYTotalExcl", stkgrvdetl.InvCCYTotalExcl);
                values.put("InvCCYTax", stkgrvdetl.InvCCYTax);
                values.put("InvCCYTotalIncl", stkgrvdetl.InvCCYTotalIncl);
                values.put("RecvCCYPrice", stkgrvdetl.RecvCCYPrice);
                values.put("RecvCCYDiscount", stkgrvdetl.RecvCCYDiscount);
                values.put("RecvCCYTotalExcl", stkgrvdetl.RecvCCYTotalExcl);
                values.put("RecvCCYTax", stkgrvdetl.RecvCCYTax);
                values.put("RecvCCYTotalIncl", stkgrvdetl.RecvCCYTotalIncl);
                // DTO is set from the current clock at insert time, independent of the DTODate and
                // DTOTime fields copied above.
                values.put("DTO", GENESIS.DTO.format(new Date()));
                // RECID is not put, so this call does not set the id that checkSTKGRVDETL_ID looks
                // up.
                long insertId = database.insert("STKGRVDETL", null, values);
                // SQLiteDatabase.insert returns -1 when the row is rejected, so only a positive id
                // counts as success.
                if (insertId > 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.e("documentDB", "createSTKGRVDETL failed", e);
        }
        return false;
    }

}
