package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.TrolleyItem;

/**
 * The type Document util.
 */
public class DocumentUtil {

    /**
     * Stock balances are changed only for lines whose stock type, in upper case, is in this set. A
     * type missing from the set saves its line but leaves its balance alone.
     */
    private static final Set<String> BALANCE_STOCK_TYPES = new HashSet<>();

    /**
     * Saves one order document with its lines, serials, sizes and imports, and queues it for
     * upload. The result holds a status code at key 0 ("0" once the header is saved, "X" or
     * "X-..." otherwise) and a message at key 1. Keys 2 and 3 hold the type and number only after
     * the header is saved. HEADER is changed in place: its number, stamps and totals are written
     * back into it. When Nato is true, line numbers run 1, 2, 3 in list order and any LineNo
     * already on an item is ignored.
     */
    public SparseArray<String> SaveOrder(boolean Nato, hubDB hubDB,
                                         documentDB documentDB, stockDB stockDB, accountDB accountDB,
                                         DEBMaster MASTER, DOCHeader HEADER, List<TrolleyItem> ITEMS, List<TempSerials> SERIALS,
                                         List<TrolleyImports> IMPORTS, List<DOCSizes> SIZES, String DEBGROUP, long PREAUTHRECID,
                                         String EMPTY_TILL,
                                         String Version, String DTOUser
    ) {
        SparseArray<String> Message = new SparseArray<>();
        Message.put(0, "X-000");
        Message.put(1, "Failed To Connect");
        try {
            // Company parameters set the decimal places: 41 for values, 40 for costs, 39 for
            // weight. Values fall back to 2 and costs to 5 when the parameter is missing or not
            // positive. Weight has no fallback, so 0 or a negative value is passed straight to the
            // rounding call.
            int Val_Decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            if (Val_Decimal <= 0) {
                Val_Decimal = 2;
            }
            int Cst_Decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
            if (Cst_Decimal <= 0) {
                Cst_Decimal = 5;
            }
            int Weight_Decimal = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));
            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            try {
                calendar.setTime(date);
            } catch (Exception e) {
                Log.e("DocumentUtil", "error", e);
            }
            double d_Incl;
            double d_Excl;
            double d_TotCostExcl;
            double d_TotCostIncl;
            double d_Profit;
            double d_VAT;
            double d_ZERO;
            double d_ZERO_Taxable;
            int i_ItemCount;
            double d_Weight;
            int i_MaxLine;
            int i_LineNo;
            int i_LoyaltyPnts;
            double d_RebAmnt;
            d_Incl = 0;
            d_Excl = 0;
            d_TotCostExcl = 0;
            d_TotCostIncl = 0;
            d_Profit = 0;
            d_VAT = 0;
            d_ZERO = 0;
            d_ZERO_Taxable = 0;
            i_ItemCount = 0;
            d_Weight = 0;
            i_LineNo = 0;
            i_MaxLine = 0;
            i_LoyaltyPnts = 0;
            d_RebAmnt = 0;
            STKMaster STK_TmpMaster;
            List<DOCDetails> Details = new ArrayList<>();
            // A number is generated only for a new document. A header that already has DocNo keeps
            // it, so saving again overwrites the same order.
            if (HEADER.DocNo.isEmpty()) {
                String TxTp = HEADER.TXTP;
                // TxTp only chooses which number sequence to draw from. HEADER.TXTP itself is
                // never changed. With branch parameter 78 set to "Y", POSASL shares the POSCSH
                // sequence and POSART shares the POSCSR sequence.
                boolean Pos_Type = Utils.Number_Map_String(GENESIS.BR_Param, 78).equalsIgnoreCase("Y");
                if (Pos_Type) {
                    if (HEADER.TXTP.equalsIgnoreCase("POSCSH")) {
                        TxTp = "POSCSH";
                    } else if (HEADER.TXTP.equalsIgnoreCase("POSASL")) {
                        TxTp = "POSCSH";
                    }

                    if (HEADER.TXTP.equalsIgnoreCase("POSCSR")) {
                        TxTp = "POSCSR";
                    } else if (HEADER.TXTP.equalsIgnoreCase("POSART")) {
                        TxTp = "POSCSR";
                    }
                }
                // With branch parameter 76 set to "Y", a cash-sale or cash-return with Cash equal
                // to 0 draws from POSCCS or POSCCR instead. A debtor group equal to branch
                // parameter 77 sends it back to POSCSH or POSCSR. The same group match also maps
                // POSASL and POSART, even when parameter 78 is off.
                boolean Pos_Type_TC = Utils.Number_Map_String(GENESIS.BR_Param, 76).equalsIgnoreCase("Y");
                if (Pos_Type_TC){
                    if (HEADER.TXTP.equalsIgnoreCase("POSCSH")) {
                        if(HEADER.Cash==0) {
                            TxTp = "POSCCS";
                        }
                        if(!Utils.Number_Map_String(GENESIS.BR_Param, 77).isEmpty()){
                            if(Utils.Number_Map_String(GENESIS.BR_Param, 77).equalsIgnoreCase(DEBGROUP)==true){
                                TxTp = "POSCSH";
                            }
                        }
                    }
                    if (HEADER.TXTP.equalsIgnoreCase("POSASL")) {
                        if(!Utils.Number_Map_String(GENESIS.BR_Param, 77).isEmpty()){
                            if(Utils.Number_Map_String(GENESIS.BR_Param, 77).equalsIgnoreCase(DEBGROUP)==true){
                                TxTp = "POSCSH";
                            }
                        }
                    }
                    if (HEADER.TXTP.equalsIgnoreCase("POSCSR")) {
                        if(HEADER.Cash==0) {
                            TxTp = "POSCCR";
                        }
                        if(!Utils.Number_Map_String(GENESIS.BR_Param, 77).isEmpty()){
                            if(Utils.Number_Map_String(GENESIS.BR_Param, 77).equalsIgnoreCase(DEBGROUP)==true){
                                TxTp = "POSCSR";
                            }
                        }
                    }
                    if (HEADER.TXTP.equalsIgnoreCase("POSART")) {
                        if(!Utils.Number_Map_String(GENESIS.BR_Param, 77).isEmpty()){
                            if(Utils.Number_Map_String(GENESIS.BR_Param, 77).equalsIgnoreCase(DEBGROUP)==true){
                                TxTp = "POSCSR";
                            }
                        }
                    }
                }
                String Prefix = Utils.Number_Map_String(GENESIS.BR_Param, 62);
                String Suffix = Utils.Number_Map_String(GENESIS.BR_Param, 70);
                HEADER.DocNo = hubDB.GenerateDocNo(HEADER.CO, HEADER.BRANCH, TxTp, HEADER.TillNo, Prefix, Suffix);
                // A generated number of "0" is treated as no number. It is blanked so the DOCNO
                // check below rejects the save.
                if (HEADER.DocNo.equalsIgnoreCase("0")) {
                    HEADER.DocNo = "";
                }
            }
            // These stamps are reset on every save, so a re-saved document is marked as not yet on
            // the server.
            HEADER.ServerStatus = "N";
            HEADER.ServerDate = "";
            HEADER.ServerTime = "";
            HEADER.DEBGROUPCODE = DEBGROUP;
            HEADER.PREAUTHRECID = PREAUTHRECID;
            HEADER.EMPTY_TILL = EMPTY_TILL;
            HEADER.Version = Version;
            HEADER.DTOUser = DTOUser;
            HEADER.DTOMacID = GENESIS.DEVICE_ID;
            HEADER.DTODate = GENESIS.dateFormat.format(new Date());
            HEADER.DTOTime = GENESIS.timeFormat.format(new Date());
            // Required header fields are checked in a fixed order, and only the first missing one
            // is reported. Numbering and stamping above have already run even when a check fails,
            // but nothing is written to the database.
            if (HEADER.CO.isEmpty()) {
                Message.put(0, "X");
                Message.put(1, "The document header is missing [CO].");
            } else {
                if (HEADER.BRANCH.isEmpty()) {
                    Message.put(0, "X");
                    Message.put(1, "The document header is missing [BRANCH].");
                } else {
                    if (HEADER.SourceBranch.isEmpty()) {
                        Message.put(0, "X");
                        Message.put(1, "The document header is missing [SourceBranch].");
                    } else {
                        if (HEADER.TXTP.isEmpty()) {
                            Message.put(0, "X");
                            Message.put(1, "The document header is missing [TXTP].");
                        } else {
                            if (HEADER.DocNo.isEmpty()) {
                                Message.put(0, "X");
                                Message.put(1, "The document header is missing [DOCNO].");
                            } else {
                                if (HEADER.Account.isEmpty()) {
                                    Message.put(0, "X");
                                    Message.put(1, "The document header is missing [ACCOUNT].");
                                } else {
                                    if (HEADER.TillNo.isEmpty()) {
                                        Message.put(0, "X");
                                        Message.put(1, "The document header is missing [TILLNO].");
                                    } else {
                                        if (ITEMS.size() > 0) {
                                            // In the non-Nato path, items that already carry a
                                            // LineNo keep it. Unnumbered items are placed after
                                            // the highest existing number. For example, LineNo 3,
                                            // 0, 5, 0 becomes 3, 6, 5, 7.
                                            if (!Nato) {
                                                for (TrolleyItem Item : ITEMS) {
                                                    if (Item.LineNo > i_MaxLine) {
                                                        i_MaxLine = Item.LineNo;
                                                    }
                                                }
                                            }
                                            i_ItemCount = 0;
                                            for (TrolleyItem Item : ITEMS) {
                                                i_ItemCount++;
                                                if (Nato) {
                                                    i_LineNo += 1;
                                                } else {
                                                    // A LineNo of 0 means the item has no number yet.
                                                    if (Item.LineNo == 0) {
                                                        if (i_LineNo > i_MaxLine) {
                                                            i_LineNo += 1;
                                                        } else {
                                                            i_LineNo = i_MaxLine + 1;
                                                        }
                                                    } else {
                                                        i_LineNo = Item.LineNo;
                                                    }
                                                }
                                                if (i_LineNo > i_MaxLine) {
                                                    i_MaxLine = i_LineNo;
                                                }
                                                DOCDetails Detail = Utils.GetDOCDetails(Item);
                                                // A line without a dispatch ID draws a fresh one
                                                // from the "DEBDID" sequence, one call per such
                                                // line.
                                                if (Detail.DispatchID <= 0) {
                                                    String SDispID = hubDB.GenerateDocNo(HEADER.CO, HEADER.BRANCH, "DEBDID", "DEB", 10000, HEADER.TillNo);
                                                    Detail.DispatchID = Utils.String2Int(SDispID);
                                                }
                                                Detail.LineNotes = Item.LineNotes;
                                                // Lines with a PinRequestID are marked VAS. Text1,
                                                // Text3 and Text4 are filled only when blank, but
                                                // Text2 always takes the item's Pin. PinBody is
                                                // appended after the line notes copied just above.
                                                if (Item.PinRequestID.isEmpty() == false) {
                                                    Detail.Description2 = "VAS";
                                                    if (Detail.Text1.isEmpty()) {
                                                        Detail.Text1 = Item.PinRequestID;
                                                    }
                                                    Detail.Text2 = Item.Pin;
                                                    if (Detail.Text3.isEmpty()) {
                                                        Detail.Text3 = Item.PinQR;
                                                    }
                                                    if (Detail.Text4.isEmpty()) {
                                                        Detail.Text4 = Item.PinCallCenter;
                                                    }
                                                    Detail.LineNotes += Item.PinBody;
                                                }
                                                // Key and header fields are always copied from
                                                // HEADER, so any values produced by the conversion
                                                // above are replaced.
                                                Detail.CO = HEADER.CO;
                                                Detail.BRANCH = HEADER.BRANCH;
                                                Detail.TXTP = HEADER.TXTP;
                                                Detail.DocNo = HEADER.DocNo;
                                                Detail.Account = HEADER.Account;
                                                Detail.TranDate = HEADER.TranDate;
                                                Detail.TillNo = HEADER.TillNo;
                                                Detail.VATIndicator = HEADER.VATIndicator;
                                                Detail.AP = HEADER.AP;
                                                Detail.LineNo = i_LineNo;
                                                Detail.Status = "0";
                                                Detail.DRCR = "D";
                                                Detail.BASEREF = Item.BASEREF;
                                                Detail.BASETYPE = Item.BASETYPE;
                                                Detail.BasePrice = Item.BasePrice;
                                                Detail.LoyaltyPnts = Item.LoyaltyPnts;
                                                Detail.BasePriceCode = Item.PriceCode;
                                                Detail.SourceBranch = HEADER.SourceBranch;
                                                Detail.DispatchBranch = HEADER.DispatchBranch;
                                                Detail.QtyInvoice = 0;
                                                Detail.QtyBalance = Detail.Quantity;
                                                // Blank fabric and dispatch flags default to "N".
                                                if (Detail.FabricItem.isEmpty()) {
                                                    Detail.FabricItem = "N";
                                                }
                                                if (Detail.DispatchItem.isEmpty()) {
                                                    Detail.DispatchItem = "N";
                                                }
                                                Detail.Profit = Detail.LineTotalExcl - Detail.TotalCostExcl;
                                                d_RebAmnt += (Detail.Quantity * Detail.RebAvgAmnt);
                                                d_VAT += Detail.LineVAT;
                                                d_Excl += Detail.LineTotalExcl;
                                                d_Incl += Detail.LineTotalIncl;
                                                d_TotCostExcl += Detail.TotalCostExcl;
                                                d_TotCostIncl += Detail.TotalCostIncl;
                                                d_Profit += Detail.Profit;
                                                d_Weight += Detail.Weight;
                                                i_LoyaltyPnts += Detail.LoyaltyPnts;
                                                // Zero-rated line totals (inclusive) go to
                                                // TotalExempt, and all other lines go to
                                                // TotalTaxable, as the header assignment below
                                                // shows.
                                                if (Detail.VATRate == 0) {
                                                    d_ZERO_Taxable += Detail.LineTotalIncl;
                                                } else {
                                                    d_ZERO += Detail.LineTotalIncl;
                                                }
                                                // When the header status is X, the line totals above
                                                // still add up, but no detail rows or free-item rows
                                                // are collected and no balances change. The header
                                                // then saves with totals and no detail rows.
                                                if (!HEADER.Status.equalsIgnoreCase("X")) {
                                                    // Service-type lines (S, M, K, X) never move stock.
                                                    // Free-item rows below exclude only M, K and X, so a
                                                    // free S item can still move stock.
                                                    if (!Detail.StockType.equalsIgnoreCase("S")
                                                            && !Detail.StockType.equalsIgnoreCase("M")
                                                            && !Detail.StockType.equalsIgnoreCase("K")
                                                            && !Detail.StockType.equalsIgnoreCase("X")) {
                                                        double d_Qty = Detail.LinkQty;
                                                        int i_Case = (int) Detail.Cases;
                                                        double d_Weight2 = Detail.Weight;
                                                        // POSCSH, DEBAPC and POSASL negate the quantity,
                                                        // cases and weight. All other types keep them
                                                        // positive. On a POS sale, Onhand therefore drops
                                                        // for POSCSH and POSASL and rises for POSCSR and
                                                        // POSART. The int cast truncates toward zero before
                                                        // negation, so 2.7 cases becomes -2.
                                                        if (Detail.TXTP.equalsIgnoreCase("POSCSH")) {
                                                            d_Qty = Detail.LinkQty * -1;
                                                            i_Case = (int) Detail.Cases * -1;
                                                            d_Weight2 = Detail.Weight * -1;
                                                        } else {
                                                            if (Detail.TXTP.equalsIgnoreCase("DEBAPC")) {
                                                                d_Qty = Detail.LinkQty * -1;
                                                                i_Case = (int) Detail.Cases * -1;
                                                                d_Weight2 = Detail.Weight * -1;
                                                            } else {
                                                                if (Detail.TXTP.equalsIgnoreCase("POSASL")) {
                                                                    d_Qty = Detail.LinkQty * -1;
                                                                    i_Case = (int) Detail.Cases * -1;
                                                                    d_Weight2 = Detail.Weight * -1;
                                                                }
                                                            }
                                                        }
                                                        // Update Balances
                                                        if (BALANCE_STOCK_TYPES.contains(Detail.StockType.toUpperCase())) {
                                                            STKBalance Balance = stockDB.CalcSTKBalances(Detail.CO, Detail.BRANCH, Detail.StockCode, Detail.Wh);
                                                            // When no balance row exists yet, a new one is keyed
                                                            // from the line so the movement below still has
                                                            // somewhere to land.
                                                            if (Balance == null) {
                                                                Balance = new STKBalance();
                                                                Balance.STOCKCODE = Detail.StockCode;
                                                                Balance.CO = Detail.CO;
                                                                Balance.BRANCH = Detail.BRANCH;
                                                                Balance.WH = Detail.Wh;
                                                            }
                                                            // Only the four POS types touch Onhand, Cases,
                                                            // Weight and LastInvoiceNo. DEBAPI and DEBAPC touch
                                                            // Consignment, and DEBSOR touches SalesOrder. Any
                                                            // other type still saves an unchanged balance and
                                                            // raises a trigger.
                                                            if (Detail.TXTP.equalsIgnoreCase("POSCSH")
                                                                    || Detail.TXTP.equalsIgnoreCase("POSCSR")
                                                                    || Detail.TXTP.equalsIgnoreCase("POSART")
                                                                    || Detail.TXTP.equalsIgnoreCase("POSASL")) {
                                                                Balance.LastInvoiceNo = HEADER.DocNo;
                                                                Balance.Cases += i_Case;
                                                                Balance.Weight += d_Weight2;
                                                                Balance.Onhand += d_Qty;
                                                            }
                                                            if (Detail.TXTP.equalsIgnoreCase("DEBAPI")
                                                                    || Detail.TXTP.equalsIgnoreCase("DEBAPC")) {
                                                                Balance.Consignment += d_Qty;
                                                            }
                                                            if (Detail.TXTP.equalsIgnoreCase("DEBSOR")) {
                                                                Balance.SalesOrder += d_Qty;
                                                            }
                                                            stockDB.updateSTKBalance(Balance);
                                                            hubDB.createAppTrigger(Detail.CO, Detail.BRANCH, "STKBAL",
                                                                    "UPDATE", "", "", Balance.STOCKCODE, "", "",
                                                                    Balance.WH, "");
                                                        }
                                                    }
                                                    Details.add(Detail);
                                                    if (Item.FreeStockCode.isEmpty() == false) {
                                                        if (Item.FreeQuantity > 0) {
                                                            STK_TmpMaster = stockDB.getSTKMaster(Item.CO, Item.Branch, Item.FreeStockCode, Item.FreeLinkCode);
                                                            if (STK_TmpMaster != null) {
                                                                if (STK_TmpMaster.STOCKCODE.isEmpty() == false) {
                                                                    // The free quantity is FreeQuantity per unit bought,
                                                                    // or FreeQuantity per FreePerQty units when
                                                                    // FreePerQty is set. For example, with Quantity 12,
                                                                    // FreePerQty 6 and FreeQuantity 1, the result is 2.
                                                                    // Nothing rounds this value, so Quantity 7 gives
                                                                    // about 1.1667.
                                                                    double d_FQty = (Item.FreeQuantity * Detail.Quantity);
                                                                    if (Item.FreePerQty != 0) {
                                                                        d_FQty = (Detail.Quantity / Item.FreePerQty) * Item.FreeQuantity;
                                                                    }
                                                                    TrolleyItem FItem = Utils.GetTrolleyItem(hubDB, STK_TmpMaster, null, Utils.Number_Map_String(GENESIS.CO_Param, 3), HEADER.VATIndicator, HEADER.TXTP, d_FQty);
                                                                    // Free rows carry zero selling price but keep
                                                                    // average cost, so their cost reduces profit in the
                                                                    // header totals.
                                                                    FItem.Price = 0;
                                                                    FItem.Excl = 0;
                                                                    FItem.Incl = 0;
                                                                    FItem.AvgCostExcl = STK_TmpMaster.AvgCostExcl;
                                                                    FItem.AvgCostIncl = STK_TmpMaster.AvgCostIncl;
                                                                    FItem.SUPERVISOR = "";
                                                                    FItem.Supervisor2 = "";
                                                                    FItem.LineTotalCostExcl = FItem.CostExcl * FItem.Quantity;
                                                                    FItem.LineTotalCostIncl = FItem.CostIncl * FItem.Quantity;
                                                                    if (FItem.StockCode != null) {
                                                                        if (FItem.StockCode.isEmpty() == false) {
                                                                            DOCDetails FDetail = Utils.GetDOCDetails(FItem);
                                                                            i_LineNo += 10;
                                                                            FDetail.CO = HEADER.CO;
                                                                            FDetail.BRANCH = HEADER.BRANCH;
                                                                            FDetail.TXTP = HEADER.TXTP;
                                                                            FDetail.DocNo = HEADER.DocNo;
                                                                            FDetail.Account = HEADER.Account;
                                                                            FDetail.TranDate = HEADER.TranDate;
                                                                            FDetail.TillNo = HEADER.TillNo;
                                                                            FDetail.VATIndicator = HEADER.VATIndicator;
                                                                            FDetail.AP = HEADER.AP;
                                                                            FDetail.LineNo = i_LineNo;
                                                                            FDetail.Status = "0";
                                                                            FDetail.DRCR = "D";
                                                                            FDetail.BASEREF = FItem.BASEREF;
                                                                            FDetail.BASETYPE = FItem.BASETYPE;
                                                                            FDetail.BasePrice = FItem.BasePrice;
                                                                            FDetail.BasePriceCode = FItem.PriceCode;
                                                                            // Free rows are saved as already fully invoiced.
                                                                            // Main lines start with QtyInvoice 0 and QtyBalance
                                                                            // equal to Quantity.
                                                                            FDetail.QtyInvoice = FItem.Quantity;
                                                                            if (FDetail.FabricItem.isEmpty()) {
                                                                                FDetail.FabricItem = "N";
                                                                            }
                                                                            if (FDetail.DispatchItem.isEmpty()) {
                                                                                FDetail.DispatchItem = "N";
                                                                            }
                                                                            FDetail.Profit = FDetail.LineTotalExcl - FDetail.TotalCostExcl;
                                                                            // Free rows count toward DetailLines. Unlike main
                                                                            // lines, they add no loyalty points to the header.
                                                                            i_ItemCount++;
                                                                            d_RebAmnt += (FDetail.Quantity * FDetail.RebAvgAmnt);
                                                                            d_VAT += FDetail.LineVAT;
                                                                            d_Excl += FDetail.LineTotalExcl;
                                                                            d_Incl += FDetail.LineTotalIncl;
                                                                            d_TotCostExcl += FDetail.TotalCostExcl;
                                                                            d_TotCostIncl += FDetail.TotalCostIncl;
                                                                            d_Profit += FDetail.Profit;
                                                                            d_Weight += FDetail.Weight;
                                                                            if (FDetail.VATRate == 0) {
                                                                                d_ZERO_Taxable += FDetail.LineTotalIncl;
                                                                            } else {
                                                                                d_ZERO += FDetail.LineTotalIncl;
                                                                            }
                                                                            if (!FDetail.StockType.equalsIgnoreCase("M")
                                                                                    && !FDetail.StockType.equalsIgnoreCase("K")
                                                                                    && !FDetail.StockType.equalsIgnoreCase("X")) {
                                                                                double d_Qty = FDetail.LinkQty;
                                                                                int i_Case = (int) FDetail.Cases;
                                                                                double d_Weight2 = FDetail.Weight;
                                                                                if (FDetail.TXTP.equalsIgnoreCase("POSCSH")) {
                                                                                    d_Qty = FDetail.LinkQty * -1;
                                                                                    i_Case = (int) FDetail.Cases * -1;
                                                                                    d_Weight2 = FDetail.Weight * -1;
                                                                                } else {
                                                                                    if (FDetail.TXTP.equalsIgnoreCase("DEBAPC")) {
                                                                                        d_Qty = FDetail.LinkQty * -1;
                                                                                        i_Case = (int) FDetail.Cases * -1;
                                                                                        d_Weight2 = FDetail.Weight * -1;
                                                                                    } else {
                                                                                        if (FDetail.TXTP.equalsIgnoreCase("POSASL")) {
                                                                                            d_Qty = FDetail.LinkQty * -1;
                                                                                            i_Case = (int) FDetail.Cases * -1;
                                                                                            d_Weight2 = FDetail.Weight * -1;
                                                                                        }
                                                                                    }
                                                                                }
                                                                                // Update Balances
                                                                                if (BALANCE_STOCK_TYPES.contains(FDetail.StockType.toUpperCase())) {
                                                                                    STKBalance Balance = stockDB.CalcSTKBalances(FDetail.CO, FDetail.BRANCH, FDetail.StockCode, FDetail.Wh);
                                                                                    if (Balance == null) {
                                                                                        Balance = new STKBalance();
                                                                                        Balance.STOCKCODE = FDetail.StockCode;
                                                                                        Balance.CO = FDetail.CO;
                                                                                        Balance.BRANCH = FDetail.BRANCH;
                                                                                        Balance.WH = FDetail.Wh;
                                                                                    }
                                                                                    if (FDetail.TXTP.equalsIgnoreCase("POSCSH")
                                                                                            || FDetail.TXTP.equalsIgnoreCase("POSCSR")
                                                                                            || FDetail.TXTP.equalsIgnoreCase("POSART")
                                                                                            || FDetail.TXTP.equalsIgnoreCase("POSASL")) {
                                                                                        Balance.LastInvoiceNo = HEADER.DocNo;
                                                                                        Balance.Cases += i_Case;
                                                                                        Balance.Weight += d_Weight2;
                                                                                        Balance.Onhand += d_Qty;
                                                                                    }
                                                                                    if (FDetail.TXTP.equalsIgnoreCase("DEBAPI")
                                                                                            || FDetail.TXTP.equalsIgnoreCase("DEBAPC")) {
                                                                                        Balance.Consignment += d_Qty;
                                                                                    }
                                                                                    if (FDetail.TXTP.equalsIgnoreCase("DEBSOR")) {
                                                                                        Balance.SalesOrder += d_Qty;
                                                                                    }
                                                                                    stockDB.updateSTKBalance(Balance);
                                                                                    hubDB.createAppTrigger(Detail.CO, Detail.BRANCH, "STKBAL",
                                                                                            "UPDATE", "", "", Balance.STOCKCODE,
                                                                                            "", "", Balance.WH, "");
                                                                                }
                                                                            }
                                                                            // Add to details
                                                                            Details.add(FDetail);
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Totals are summed unrounded and rounded once here.
                                            // For example, three lines of 0.333 sum to 0.999,
                                            // which rounds to 1.00 at 2 decimals. Per-line
                                            // rounding would give 0.99. If ITEMS is empty, this
                                            // whole block is skipped and the header keeps whatever
                                            // totals it already had.
                                            HEADER.DetailLines = i_ItemCount;
                                            HEADER.LoyaltyPnts = i_LoyaltyPnts;
                                            HEADER.TotalIncl = Utils.sg_RoundTo(d_Incl, Val_Decimal);
                                            HEADER.TotalExcl = Utils.sg_RoundTo(d_Excl, Val_Decimal);
                                            HEADER.TotalCostExcl = Utils.sg_RoundTo(d_TotCostExcl, Cst_Decimal);
                                            HEADER.TotalCostIncl = Utils.sg_RoundTo(d_TotCostIncl, Cst_Decimal);
                                            HEADER.Profit = Utils.sg_RoundTo(d_Profit, Cst_Decimal);
                                            HEADER.ManProfit = HEADER.Profit;
                                            HEADER.TotalVAT = Utils.sg_RoundTo(d_VAT, Val_Decimal);
                                            HEADER.TotalExempt = Utils.sg_RoundTo(d_ZERO_Taxable, Val_Decimal);
                                            HEADER.TotalTaxable = Utils.sg_RoundTo(d_ZERO, Val_Decimal);
                                            HEADER.Weight = Utils.sg_RoundTo(d_Weight, Weight_Decimal);
                                            HEADER.TotalRebAmnt = Utils.sg_RoundTo(d_RebAmnt, Cst_Decimal);
                                        }
                                        if (HEADER.DocOrigin.isEmpty()) {
                                            HEADER.DocOrigin = "ANDROID";
                                        }
                                        HEADER.ExportDoc = "N";
                                        // If the header fails to save, nothing else for this
                                        // document is written. The balance changes made in the
                                        // line loop remain.
                                        if (!documentDB.updateORDHeader(HEADER, false)) {
                                            Message.put(0, "X");
                                            Message.put(1, "Failed To Save Order Header[LOCAL]!");
                                        } else {
                                            // Each child table is cleared before it is written, so
                                            // a re-save replaces the old rows instead of adding to
                                            // them.
                                            documentDB.clearORDDetails(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                            documentDB.createORDDetails(Details);
                                            documentDB.clearORDSerials(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                            documentDB.createORDSerials(SERIALS);
                                            documentDB.clearORDSizes(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                            documentDB.createORDSizes(SIZES);
                                            List<DOCImports> Imports = new ArrayList<>();
                                            DOCImports DImport;
                                            DOCHeader DocHeader;
                                            for (TrolleyImports Import : IMPORTS) {
                                                DImport = Utils.GetDOCImport(Import);
                                                DImport.CO = HEADER.CO;
                                                DImport.BRANCH = HEADER.BRANCH;
                                                DImport.TXTP = HEADER.TXTP;
                                                DImport.DOCNO = HEADER.DocNo;
                                                Imports.add(DImport);
                                                // Importing a parked sale marks the parked document
                                                // "I" and queues a PARKSALES update for it.
                                                if (Import.TxTp.equalsIgnoreCase("POSPRK")) {
                                                    DocHeader = documentDB.getParkDOCHeader_DOCNO(DImport.CO, DImport.BRANCH, DImport.ImpTxTp, DImport.ImpDocNo);
                                                    if (DocHeader != null) {
                                                        DocHeader.Status = "I";
                                                        documentDB.updateParkDOCHeader(DocHeader, false);
                                                        hubDB.createAppTrigger(DImport.CO, DImport.BRANCH, "PARKSALES",
                                                                "UPDATE", DocHeader.TXTP,
                                                                DocHeader.DocNo, "", "", "", "", "");
                                                    }
                                                }
                                                // Each imported order, quote or quote-document gets
                                                // a status worked out from its own saved lines,
                                                // skipping H lines. A line counts as uninvoiced when
                                                // QtyInvoice is 0. It counts as partial when some
                                                // quantity is still left, and as invoiced otherwise.
                                                if (Import.TxTp.equalsIgnoreCase("DEBSOR")
                                                        || Import.TxTp.equalsIgnoreCase("DEBQOT")
                                                        || Import.TxTp.equalsIgnoreCase("DEBQOD")) {
                                                    DocHeader = documentDB.getORDHeader_DOCNO(DImport.CO, DImport.BRANCH, DImport.ImpTxTp, DImport.ImpDocNo);
                                                    if (DocHeader != null) {
                                                        List<DOCDetails> ImpDetails = documentDB.getORDDetails(DImport.CO, DImport.BRANCH, DImport.ImpTxTp, DImport.ImpDocNo);
                                                        double d_InvCount = 0;
                                                        double d_UImpCount = 0;
                                                        double d_PImpCount = 0;
                                                        String Status = "";
                                                        for (DOCDetails IDetail : ImpDetails) {
                                                            if (IDetail.StockType.equalsIgnoreCase("H")) {
                                                                continue;
                                                            }
                                                            if (IDetail.QtyInvoice == 0) {
                                                                d_UImpCount++;
                                                            }
                                                            if (IDetail.QtyInvoice != 0) {
                                                                if ((IDetail.Quantity - IDetail.QtyInvoice) > 0) {
                                                                    d_PImpCount++;
                                                                } else {
                                                                    d_InvCount++;
                                                                }
                                                            }
                                                        }
                                                        // The status becomes 5 if any line is partial, or if
                                                        // invoiced and uninvoiced lines are mixed. It
                                                        // becomes 9 when every counted line is invoiced, and
                                                        // 0 otherwise, including when no lines are counted.
                                                        // For example, one line of 10 invoiced 10 plus one
                                                        // line of 5 invoiced 0 gives 5.
                                                        if (d_PImpCount > 0) {
                                                            Status = "5";
                                                        } else {
                                                            if (d_InvCount > 0 && d_UImpCount > 0) {
                                                                Status = "5";
                                                            } else {
                                                                if (d_InvCount > 0 && d_UImpCount == 0) {
                                                                    Status = "9";
                                                                } else {
                                                                    if (d_InvCount == 0 && d_UImpCount > 0) {
                                                                        Status = "0";
                                                                    } else {
                                                                        Status = "0";
                                                                    }
                                                                }
                                                            }
                                                        }
                                                        DocHeader.Status = Status;
                                                        // The imported order points back at this document
                                                        // through BaseType and BaseRef.
                                                        DocHeader.BaseType = DImport.TXTP;
                                                        DocHeader.BaseRef = DImport.DOCNO;
                                                        documentDB.updateORDHeader(DocHeader, false);
                                                        hubDB.createAppTrigger(DImport.CO, DImport.BRANCH, "ORDER",
                                                                "UPDATE", DocHeader.TXTP, DocHeader.DocNo, "", "", "", "", "");
                                                        // A server trigger is raised only when system
                                                        // parameter 198 is "Y", the imported document is
                                                        // DEBSOR, and its debtor has BEESInd set to "Y".
                                                        if (Utils.Number_Map_String(GENESIS.SYS_Param, 198).equalsIgnoreCase("Y")) {
                                                            DEBMaster DEBMaster = accountDB.getDEBMaster(DocHeader.CO,
                                                                    DocHeader.BRANCH, DocHeader.Account, DocHeader.AP, ""
                                                            );
                                                            if (DEBMaster != null) {
                                                                if (DocHeader.TXTP.equalsIgnoreCase("DEBSOR")) {
                                                                    if (DEBMaster.BEESInd.equalsIgnoreCase("Y")) {
                                                                        hubDB.createSvrTrig(false, DImport.CO, DImport.BRANCH,
                                                                                "BEEODU", DocHeader.DocNo,
                                                                                "", "", DocHeader.Account, "", "", DocHeader.TXTP,
                                                                                DocHeader.Details, "");
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Imports are stored only after every source document
                                            // above has been updated.
                                            documentDB.clearORDImports(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                            documentDB.createORDImports(Imports);
                                            AppTrigger Trigger = new AppTrigger();
                                            Trigger.CO = HEADER.CO;
                                            Trigger.BRANCH = HEADER.BRANCH;
                                            Trigger.TASK_ACTION = "UPLOAD";
                                            Trigger.TASK = "ORDERS";
                                            Trigger.TXTP = HEADER.TXTP;
                                            Trigger.DOCNO = HEADER.DocNo;
                                            Trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                            Trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                            Trigger.REQ_USER = HEADER.DTOUser;
                                            Trigger.STATUS = "0";
                                            // Once the trigger is reached, the header and lines
                                            // are already saved, so a failed trigger still returns
                                            // code "0" with a different message.
                                            if (hubDB.updateAppTrigger(Trigger)) {
                                                Message.put(0, "0");
                                                Message.put(1, "Saved!");
                                                Message.put(2, HEADER.TXTP);
                                                Message.put(3, HEADER.DocNo);
                                            } else {
                                                Message.put(0, "0");
                                                Message.put(1, "Failed To Create Trigger!");
                                                Message.put(2, HEADER.TXTP);
                                                Message.put(3, HEADER.DocNo);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception E) {
            // Any exception returns code X-0013 with the exception message at key 1, which may be
            // null. Writes made before the exception stay in place.
            E.fillInStackTrace();
            Message.put(0, "X-0013");
            Message.put(1, E.getMessage());
            Message.put(2, "");
        }
        return Message;
    }

}
