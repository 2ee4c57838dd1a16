package za.co.melsania.genesissystems.control.db;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.STKGRVDETL;

/**
 * Data access for the STKGRVDETL table. Each update method writes a whole row: it inserts through
 * createSTKGRVDETL when the row is not found, and otherwise overwrites every listed column.
 */
public class documentDB {
    private SQLiteDatabase database;

    /**
     * Updates a line matched on its business key: CO, BRANCH, TXTP, GRVNO, STOCKCODE, LINKCODE and
     * LINENO. Returns true if at least one row was changed or the insert path succeeded. Returns
     * false for a null argument, for zero rows changed, or for any exception.
     */
    public boolean updateSTKGRVDETL(STKGRVDETL STKGRVDETL) {
        try {
            // The connection is opened again when it is null, closed, or when the calling thread
            // already holds its lock. Every later step assumes `database` is usable once this line
            // has run.
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}
            if (STKGRVDETL != null) {
                // This is an upsert. When checkSTKGRVDETL reports no existing line, the result of
                // createSTKGRVDETL is returned as is, and the update below never runs.
                if (!checkSTKGRVDETL(STKGRVDETL)) {return createSTKGRVDETL(STKGRVDETL);}
                else {
                    // This column list must match the one in updateSTKGRVDETL_ID. A column added
                    // to one list and not the other is saved by only one of the two paths.
                    ContentValues newValues = new ContentValues();
                    newValues.put("CO", STKGRVDETL.CO);
                    newValues.put("BRANCH", STKGRVDETL.Branch);
                    newValues.put("TXTP", STKGRVDETL.TXTP);
                    newValues.put("GRVNO", STKGRVDETL.GRVNO);
                    newValues.put("Account", STKGRVDETL.Account);
                    newValues.put("STOCKCODE", STKGRVDETL.STOCKCODE);
                    newValues.put("LINKCODE", STKGRVDETL.LINKCODE);
                    newValues.put("DESCRIPTION1", STKGRVDETL.DESCRIPTION1);
                    newValues.put("DESCRIPTION2", STKGRVDETL.DESCRIPTION2);
                    newValues.put("STOCKTYPE", STKGRVDETL.STOCKTYPE);
                    newValues.put("WH", STKGRVDETL.WH);
                    newValues.put("RECVTAXCODE", STKGRVDETL.RECVTAXCODE);
                    newValues.put("PACKSIZE", STKGRVDETL.PACKSIZE);
                    newValues.put("SUPPCODE", STKGRVDETL.SUPPCODE);
                    newValues.put("BARCODE", STKGRVDETL.BARCODE);
                    newValues.put("FOREIGNCCY", STKGRVDETL.FOREIGNCCY);
                    newValues.put("INPUTRTOTAL", STKGRVDETL.INPUTRTOTAL);
                    newValues.put("INPUTITOTAL", STKGRVDETL.INPUTITOTAL);
                    newValues.put("BASETYPE", STKGRVDETL.BASETYPE);
                    newValues.put("BASEREF", STKGRVDETL.BASEREF);
                    newValues.put("GRVDATE", STKGRVDETL.GRVDATE);
                    newValues.put("TAXINDICATOR", STKGRVDETL.TAXINDICATOR);
                    newValues.put("ReturnLine", STKGRVDETL.ReturnLine);
                    newValues.put("SerialTrack", STKGRVDETL.SerialTrack);
                    newValues.put("VirtualCard", STKGRVDETL.VirtualCard);
                    newValues.put("ScaleItem", STKGRVDETL.ScaleItem);
                    newValues.put("ScaleType", STKGRVDETL.ScaleType);
                    newValues.put("Status", STKGRVDETL.Status);
                    newValues.put("ReturnReason", STKGRVDETL.ReturnReason);
                    newValues.put("TileItem", STKGRVDETL.TileItem);
                    newValues.put("TileBatchTrack", STKGRVDETL.TileBatchTrack);
                    newValues.put("SizeItem", STKGRVDETL.SizeItem);

                    newValues.put("RECVQTY", STKGRVDETL.RECVQTY);
                    newValues.put("RECVFREEQTY", STKGRVDETL.RECVFREEQTY);
                    newValues.put("RECVPRICE", STKGRVDETL.RECVPRICE);
                    newValues.put("RECVDISCOUNT", STKGRVDETL.RECVDISCOUNT);
                    newValues.put("RECVTOTAL", STKGRVDETL.RECVTOTAL);
                    newValues.put("RECVTAX", STKGRVDETL.RECVTAX);
                    newValues.put("RECVNETUNIT", STKGRVDETL.RECVNETUNIT);
                    newValues.put("RECVNNET", STKGRVDETL.RECVNNET);
                    newValues.put("TAXRATE", STKGRVDETL.TAXRATE);
                    newValues.put("UNITS", STKGRVDETL.UNITS);
                    newValues.put("RECVTOTALINCL", STKGRVDETL.RECVTOTALINCL);
                    newValues.put("RECVDOCCHARGES", STKGRVDETL.RECVDOCCHARGES);
                    newValues.put("RECVDOCDISC", STKGRVDETL.RECVDOCDISC);
                    newValues.put("ORDERQTY", STKGRVDETL.ORDERQTY);
                    newValues.put("ORDERFREEQTY", STKGRVDETL.ORDERFREEQTY);
                    newValues.put("ORDERPRICE", STKGRVDETL.ORDERPRICE);
                    newValues.put("INVQTY", STKGRVDETL.INVQTY);
                    newValues.put("INVFREEQTY", STKGRVDETL.INVFREEQTY);
                    newValues.put("INVPRICE", STKGRVDETL.INVPRICE);
                    newValues.put("INVTOTAL", STKGRVDETL.INVTOTAL);
                    newValues.put("INVDISCOUNT", STKGRVDETL.INVDISCOUNT);
                    newValues.put("INVTAX", STKGRVDETL.INVTAX);
                    newValues.put("SQMBOX", STKGRVDETL.SQMBOX);
                    newValues.put("CASES", STKGRVDETL.CASES);
                    newValues.put("RATE", STKGRVDETL.RATE);
                    newValues.put("REBATECOST", STKGRVDETL.REBATECOST);
                    newValues.put("REBATENCOST", STKGRVDETL.REBATENCOST);
                    newValues.put("LINKQTY", STKGRVDETL.LINKQTY);
                    newValues.put("LINKCODENETCOST", STKGRVDETL.LINKCODENETCOST);
                    newValues.put("INVLinkQty", STKGRVDETL.INVLinkQty);
                    newValues.put("RECVFreeLinkQty", STKGRVDETL.RECVFreeLinkQty);
                    newValues.put("INVFreeLinkQty", STKGRVDETL.INVFreeLinkQty);
                    newValues.put("DocCharges", STKGRVDETL.DocCharges);
                    newValues.put("DocDiscounts", STKGRVDETL.DocDiscounts);
                    newValues.put("DocTallyExcl", STKGRVDETL.DocTallyExcl);
                    newValues.put("DocTallyIncl", STKGRVDETL.DocTallyIncl);
                    newValues.put("LineTallyExcl", STKGRVDETL.LineTallyExcl);
                    newValues.put("LineTallyIncl", STKGRVDETL.LineTallyIncl);
                    newValues.put("TonnageRebCosted", STKGRVDETL.TonnageRebCosted);
                    newValues.put("TonnageRebNonCosted", STKGRVDETL.TonnageRebNonCosted);
                    newValues.put("InvWeight", STKGRVDETL.InvWeight);
                    newValues.put("RecvWeight", STKGRVDETL.RecvWeight);
                    newValues.put("AP", STKGRVDETL.AP);
                    newValues.put("BASELINE", STKGRVDETL.BASELINE);
                    newValues.put("LINENO", STKGRVDETL.LINENO);
                    newValues.put("InvCases", STKGRVDETL.InvCases);
                    newValues.put("RecvCases", STKGRVDETL.RecvCases);
                    newValues.put("QtyDecimal", STKGRVDETL.QtyDecimal);
                    newValues.put("CostDecimal", STKGRVDETL.CostDecimal);
                    newValues.put("ORDERNO", STKGRVDETL.ORDERNO);
                    newValues.put("OrderLineNo", STKGRVDETL.OrderLineNo);
                    newValues.put("OrderLineRecID", STKGRVDETL.OrderLineRecID);
                    newValues.put("SubAccount", STKGRVDETL.SubAccount);
                    newValues.put("DTODate", STKGRVDETL.DTODate);
                    newValues.put("DTOTime", STKGRVDETL.DTOTime);
                    newValues.put("DTOUser", STKGRVDETL.DTOUser);
                    newValues.put("DTOMacID", STKGRVDETL.DTOMacID);
                    newValues.put("InvCCYPrice", STKGRVDETL.InvCCYPrice);
                    newValues.put("InvCCYDiscount", STKGRVDETL.InvCCYDiscount);
                    newValues.put("InvCCYTotalExcl", STKGRVDETL.InvCCYTotalExcl);
                    newValues.put("InvCCYTax", STKGRVDETL.InvCCYTax);
                    newValues.put("InvCCYTotalIncl", STKGRVDETL.InvCCYTotalIncl);
                    newValues.put("RecvCCYPrice", STKGRVDETL.RecvCCYPrice);
                    newValues.put("RecvCCYDiscount", STKGRVDETL.RecvCCYDiscount);
                    newValues.put("RecvCCYTotalExcl", STKGRVDETL.RecvCCYTotalExcl);
                    newValues.put("RecvCCYTax", STKGRVDETL.RecvCCYTax);
                    newValues.put("RecvCCYTotalIncl", STKGRVDETL.RecvCCYTotalIncl);

                    // DTO always gets the time of this write, formatted by GENESIS.DTO. DTODate
                    // and DTOTime are copied from the object unchanged, so they can differ from
                    // DTO.
                    newValues.put("DTO", GENESIS.DTO.format(new Date()));
                    if (database.update("STKGRVDETL", newValues,
                            "CO=" + Utils.QuotedStr(STKGRVDETL.CO)
                                    + " AND BRANCH=" + Utils.QuotedStr(STKGRVDETL.Branch)
                                    + " AND TXTP=" + Utils.QuotedStr(STKGRVDETL.TXTP)
                                    + " AND GRVNO=" + Utils.QuotedStr(STKGRVDETL.GRVNO)
                                    + " AND STOCKCODE=" + Utils.QuotedStr(STKGRVDETL.STOCKCODE)
                                    + " AND LINKCODE=" + Utils.QuotedStr(STKGRVDETL.LINKCODE)
                                    + " AND LINENO IN (" + Utils.QuotedStr(STKGRVDETL.LINENO) + ",'0')", null) > 0) {
                        return true;
                    }
                }
            }
            // This is reached when the argument is null or when the UPDATE matched no row. In the
            // second case nothing is inserted, even though the check above found a match.
            return false;
        } catch (Exception e) {
            e.fillInStackTrace();
            // Failures are logged and not rethrown. Callers only see false and cannot tell an
            // exception apart from "no row matched".
            Log.e("documentDB", "updateSTKGRVDETL failed", e);
        }
        return false;
    }

    /**
     * Same as updateSTKGRVDETL, except the existing row is found by RECID alone. Because every key
     * column is also in the written values, this path can change CO, BRANCH, GRVNO, STOCKCODE,
     * LINKCODE or LINENO on an existing row.
     */
    public boolean updateSTKGRVDETL_ID(STKGRVDETL STKGRVDETL) {
        try {
            if (database == null || !database.isOpen() || database.isDbLockedByCurrentThread()) {open();}
            if (STKGRVDETL != null) {
                // Existence here is decided by checkSTKGRVDETL_ID, not by the business key. A line
                // that matches on the key but has a different recID takes the insert path.
                if (!checkSTKGRVDETL_ID(STKGRVDETL)) {return createSTKGRVDETL(STKGRVDETL);}
                else {
                    // Keep this list in step with the one in updateSTKGRVDETL. Both methods must
                    // write the same set of columns.
                    ContentValues newValues = new ContentValues();
                    newValues.put("CO", STKGRVDETL.CO);
                    newValues.put("BRANCH", STKGRVDETL.Branch);
                    newValues.put("TXTP", STKGRVDETL.TXTP);
                    newValues.put("GRVNO", STKGRVDETL.GRVNO);
                    newValues.put("Account", STKGRVDETL.Account);
                    newValues.put("STOCKCODE", STKGRVDETL.STOCKCODE);
                    newValues.put("LINKCODE", STKGRVDETL.LINKCODE);
                    newValues.put("DESCRIPTION1", STKGRVDETL.DESCRIPTION1);
                    newValues.put("DESCRIPTION2", STKGRVDETL.DESCRIPTION2);
                    newValues.put("STOCKTYPE", STKGRVDETL.STOCKTYPE);
                    newValues.put("WH", STKGRVDETL.WH);
                    newValues.put("RECVTAXCODE", STKGRVDETL.RECVTAXCODE);
                    newValues.put("PACKSIZE", STKGRVDETL.PACKSIZE);
                    newValues.put("SUPPCODE", STKGRVDETL.SUPPCODE);
                    newValues.put("BARCODE", STKGRVDETL.BARCODE);
                    newValues.put("FOREIGNCCY", STKGRVDETL.FOREIGNCCY);
                    newValues.put("INPUTRTOTAL", STKGRVDETL.INPUTRTOTAL);
                    newValues.put("INPUTITOTAL", STKGRVDETL.INPUTITOTAL);
                    newValues.put("BASETYPE", STKGRVDETL.BASETYPE);
                    newValues.put("BASEREF", STKGRVDETL.BASEREF);
                    newValues.put("GRVDATE", STKGRVDETL.GRVDATE);
                    newValues.put("TAXINDICATOR", STKGRVDETL.TAXINDICATOR);
                    newValues.put("ReturnLine", STKGRVDETL.ReturnLine);
                    newValues.put("SerialTrack", STKGRVDETL.SerialTrack);
                    newValues.put("VirtualCard", STKGRVDETL.VirtualCard);
                    newValues.put("ScaleItem", STKGRVDETL.ScaleItem);
                    newValues.put("ScaleType", STKGRVDETL.ScaleType);
                    newValues.put("Status", STKGRVDETL.Status);
                    newValues.put("ReturnReason", STKGRVDETL.ReturnReason);
                    newValues.put("TileItem", STKGRVDETL.TileItem);
                    newValues.put("TileBatchTrack", STKGRVDETL.TileBatchTrack);
                    newValues.put("SizeItem", STKGRVDETL.SizeItem);

                    newValues.put("RECVQTY", STKGRVDETL.RECVQTY);
                    newValues.put("RECVFREEQTY", STKGRVDETL.RECVFREEQTY);
                    newValues.put("RECVPRICE", STKGRVDETL.RECVPRICE);
                    newValues.put("RECVDISCOUNT", STKGRVDETL.RECVDISCOUNT);
                    newValues.put("RECVTOTAL", STKGRVDETL.RECVTOTAL);
                    newValues.put("RECVTAX", STKGRVDETL.RECVTAX);
                    newValues.put("RECVNETUNIT", STKGRVDETL.RECVNETUNIT);
                    newValues.put("RECVNNET", STKGRVDETL.RECVNNET);
                    newValues.put("TAXRATE", STKGRVDETL.TAXRATE);
                    newValues.put("UNITS", STKGRVDETL.UNITS);
                    newValues.put("RECVTOTALINCL", STKGRVDETL.RECVTOTALINCL);
                    newValues.put("RECVDOCCHARGES", STKGRVDETL.RECVDOCCHARGES);
                    newValues.put("RECVDOCDISC", STKGRVDETL.RECVDOCDISC);
                    newValues.put("ORDERQTY", STKGRVDETL.ORDERQTY);
                    newValues.put("ORDERFREEQTY", STKGRVDETL.ORDERFREEQTY);
                    newValues.put("ORDERPRICE", STKGRVDETL.ORDERPRICE);
                    newValues.put("INVQTY", STKGRVDETL.INVQTY);
                    newValues.put("INVFREEQTY", STKGRVDETL.INVFREEQTY);
                    newValues.put("INVPRICE", STKGRVDETL.INVPRICE);
                    newValues.put("INVTOTAL", STKGRVDETL.INVTOTAL);
                    newValues.put("INVDISCOUNT", STKGRVDETL.INVDISCOUNT);
                    newValues.put("INVTAX", STKGRVDETL.INVTAX);
                    newValues.put("SQMBOX", STKGRVDETL.SQMBOX);
                    newValues.put("CASES", STKGRVDETL.CASES);
                    newValues.put("RATE", STKGRVDETL.RATE);
                    newValues.put("REBATECOST", STKGRVDETL.REBATECOST);
                    newValues.put("REBATENCOST", STKGRVDETL.REBATENCOST);
                    newValues.put("LINKQTY", STKGRVDETL.LINKQTY);
                    newValues.put("LINKCODENETCOST", STKGRVDETL.LINKCODENETCOST);
                    newValues.put("INVLinkQty", STKGRVDETL.INVLinkQty);
                    newValues.put("RECVFreeLinkQty", STKGRVDETL.RECVFreeLinkQty);
                    newValues.put("INVFreeLinkQty", STKGRVDETL.INVFreeLinkQty);
                    newValues.put("DocCharges", STKGRVDETL.DocCharges);
                    newValues.put("DocDiscounts", STKGRVDETL.DocDiscounts);
                    newValues.put("DocTallyExcl", STKGRVDETL.DocTallyExcl);
                    newValues.put("DocTallyIncl", STKGRVDETL.DocTallyIncl);
                    newValues.put("LineTallyExcl", STKGRVDETL.LineTallyExcl);
                    newValues.put("LineTallyIncl", STKGRVDETL.LineTallyIncl);
                    newValues.put("TonnageRebCosted", STKGRVDETL.TonnageRebCosted);
                    newValues.put("TonnageRebNonCosted", STKGRVDETL.TonnageRebNonCosted);
                    newValues.put("InvWeight", STKGRVDETL.InvWeight);
                    newValues.put("RecvWeight", STKGRVDETL.RecvWeight);
                    newValues.put("AP", STKGRVDETL.AP);
                    newValues.put("BASELINE", STKGRVDETL.BASELINE);
                    newValues.put("LINENO", STKGRVDETL.LINENO);
                    newValues.put("InvCases", STKGRVDETL.InvCases);
                    newValues.put("RecvCases", STKGRVDETL.RecvCases);
                    newValues.put("QtyDecimal", STKGRVDETL.QtyDecimal);
                    newValues.put("CostDecimal", STKGRVDETL.CostDecimal);
                    newValues.put("ORDERNO", STKGRVDETL.ORDERNO);
                    newValues.put("OrderLineNo", STKGRVDETL.OrderLineNo);
                    newValues.put("OrderLineRecID", STKGRVDETL.OrderLineRecID);
                    newValues.put("SubAccount", STKGRVDETL.SubAccount);
                    newValues.put("DTODate", STKGRVDETL.DTODate);
                    newValues.put("DTOTime", STKGRVDETL.DTOTime);
                    newValues.put("DTOUser", STKGRVDETL.DTOUser);
                    newValues.put("DTOMacID", STKGRVDETL.DTOMacID);
                    newValues.put("InvCCYPrice", STKGRVDETL.InvCCYPrice);
                    newValues.put("InvCCYDiscount", STKGRVDETL.InvCCYDiscount);
                    newValues.put("InvCCYTotalExcl", STKGRVDETL.InvCCYTotalExcl);
                    newValues.put("InvCCYTax", STKGRVDETL.InvCCYTax);
                    newValues.put("InvCCYTotalIncl", STKGRVDETL.InvCCYTotalIncl);
                    newValues.put("RecvCCYPrice", STKGRVDETL.RecvCCYPrice);
                    newValues.put("RecvCCYDiscount", STKGRVDETL.RecvCCYDiscount);
                    newValues.put("RecvCCYTotalExcl", STKGRVDETL.RecvCCYTotalExcl);
                    newValues.put("RecvCCYTax", STKGRVDETL.RecvCCYTax);
                    newValues.put("RecvCCYTotalIncl", STKGRVDETL.RecvCCYTotalIncl);

                    // DTO is set to the current time here too, so both update paths stamp rows the
                    // same way.
                    newValues.put("DTO", GENESIS.DTO.format(new Date()));
                    // Only rows whose RECID equals recID are touched. The result is true when the
                    // count is above zero. A recID that disappeared between the check and this
                    // call gives false, and no insert is made.
                    if (database.update("STKGRVDETL", newValues, "RECID=" + Utils.QuotedStr(STKGRVDETL.recID), null) > 0) {return true;}
                }
            }
            return false;
        } catch (Exception e) {
            e.fillInStackTrace();
            // Errors are logged under the documentDB tag and swallowed. The method then falls
            // through to return false.
            Log.e("documentDB", "updateSTKGRVDETL_ID failed", e);
        }
        return false;
    }

}
