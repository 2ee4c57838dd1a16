package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.STKTxan;

/**
 * Saves stock take batches: count lines, per-item summaries, stock adjustments, GL posting and
 * upload triggers.
 */
public class DocumentUtil {

    private static final Set<String> BALANCE_STOCK_TYPES = new HashSet<>();

    /**
     * Returns a result array in which key 0 holds the code ("0" on success, otherwise an "X"
     * code), key 1 holds the message and key 2 holds the document number on success. Count lines
     * are updated in place with the header's keys.
     */
    public SparseArray<String> SaveStockTake(hubDB hubDBconn, documentDB documentDBconn, stockDB stockDBconn, STKSTakeHead head, List<STKSTakeCounts> stkSTakeCounts, String UserID, String DeviceID, int newDocNoSequ) {
        SparseArray<String> results = new SparseArray<>();

        results.put(0, "X-000");
        results.put(1, "Failed To Connect");

        try {

            // A warehouse is required because balances and transactions below are all keyed by
            // head.WH.
            if (head != null && (head.WH == null || head.WH.isEmpty())) {
                results.put(0, "X-0013");
                results.put(1, "Please select a warehouse.");
                results.put(2, "");

                return results;
            }

            int StockDecimals;
            // Cost and value rounding falls back to 2 places when the company parameter gives zero
            // or less. Stock quantity decimals have no fallback.
            int DecimalPlaces = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            if (DecimalPlaces <= 0) {
                DecimalPlaces = 2;
            }
            StockDecimals = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

            Date now  = new Date();
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(now);
            } catch (Exception e) {
                Log.e("DocumentUtil", "error", e);
            }

            String DocNo;

            // New numbers are drawn until one is not already used by a stock take header in this
            // company and branch. This keeps BatchNo unique there.
            if (head.BatchNo <= 0) {
                do {
                    head.BatchNo = Utils.String2Int(hubDBconn.GenerateDocNo(head.CO, head.BRANCH, "STKSTB", "STK", newDocNoSequ + ""));
                } while (documentDBconn.checkSTKSTakeHead_CodeExist(head.CO, head.BRANCH, head.BatchNo));
            }

            DocNo = String.valueOf(head.BatchNo);

            head.DTOUser = UserID;
            head.DTOMacID = GENESIS.DEVICE_ID;
            head.DTODate = GENESIS.dateFormat.format(now);
            head.DTOTime = GENESIS.timeFormat.format(now);

            if (head.CO == null || head.CO.isEmpty()) {
                results.put(0, "X");
                results.put(1, "The document header is missing [CO].");
                return results;
            }

            if (head.BRANCH == null || head.BRANCH.isEmpty()) {
                results.put(0, "X");
                results.put(1, "The document header is missing [BRANCH].");
                return results;
            }

            // Rejects a batch number that is still 0 after generation.
            if (head.BatchNo == 0) {
                results.put(0, "X");
                results.put(1, "The document header is missing [BatchNo].");
                return results;
            }

            List<STKTxan> stkTxans = new ArrayList<>();
            Map<String, STKSTakeSummary> tempStkSTakeSummaries = new HashMap<>();
            int CostDecimals = DecimalPlaces;
            boolean AddS;

            if (head.Status.equalsIgnoreCase("A")) {
                // For an applied stock take with count method "B", every lowest-unit master item
                // is seeded with a count of zero. An item nobody counted then adjusts down by its
                // whole on-hand quantity. For example, 12 on hand and no count gives an adjustment
                // of -12.
                if (head.CountMthd.equalsIgnoreCase("B")) {
                    List<STKMaster> stkMasters = stockDBconn.getSTKMastersLowest_Unit(head.CO, head.BRANCH);
                    String BuyCostMethod = Utils.Number_Map_String(GENESIS.CO_Param, 3).toUpperCase().trim();

                    for (STKMaster stkMaster : stkMasters) {
                        STKSTakeSummary stkSTakeSum = new STKSTakeSummary(stkMaster.CO, stkMaster.BRANCH, head.BatchNo, stkMaster.STOCKCODE);

                        stkSTakeSum.StockType = stkMaster.STOCKTYPE;
                        // Stock type "C" or a missing type is treated as "P" everywhere in this
                        // method.
                        if (stkSTakeSum.StockType == null || stkSTakeSum.StockType.equalsIgnoreCase("C")){
                            stkSTakeSum.StockType = "P";
                        }

                        stkSTakeSum.Description1 = stkMaster.DESCRIPTION1;
                        stkSTakeSum.TotalCount = 0.0;
                        stkSTakeSum.AdjustQty = 0.0;

                        // Master costs are per pack, so they are divided down to one unit. For
                        // example, a cost of 60.00 with UNITS 12 gives 5.00. When UNITS is zero or
                        // negative the divisor is 1, which avoids a division by zero.
                        double divisor;
                        if (stkMaster.UNITS > 0) {
                            divisor = stkMaster.UNITS;
                        } else {
                            divisor = 1.0;
                        }

                        // "A" selects average cost, "B" selects buy cost, and any other value
                        // selects last cost.
                        switch (BuyCostMethod) {
                            case "A":
                                stkSTakeSum.CostExcl = stkMaster.AvgCostExcl / divisor;
                                stkSTakeSum.CostIncl = stkMaster.AvgCostIncl / divisor;
                                break;
                            case "B":
                                stkSTakeSum.CostExcl = stkMaster.BuyCostExcl / divisor;
                                stkSTakeSum.CostIncl = stkMaster.BuyCostIncl / divisor;
                                break;
                            default:
                                stkSTakeSum.CostExcl = stkMaster.LastCostExcl / divisor;
                                stkSTakeSum.CostIncl = stkMaster.LastCostIncl / divisor;
                                break;
                        }

                        tempStkSTakeSummaries.put(stkMaster.STOCKCODE, stkSTakeSum);
                    }
                }
            }

            for (STKSTakeCounts stkSTakeCount : stkSTakeCounts) {
                stkSTakeCount.CO = head.CO;
                stkSTakeCount.BRANCH = head.BRANCH;
                stkSTakeCount.BatchNo = head.BatchNo;

                // Count costs are rounded to the document decimal places before they reach the
                // summary.
                stkSTakeCount.CostExcl = Utils.sg_RoundTo(stkSTakeCount.CostExcl, CostDecimals);
                stkSTakeCount.CostIncl = Utils.sg_RoundTo(stkSTakeCount.CostIncl, CostDecimals);

                STKSTakeSummary tmpStkSTakeSum;
                tmpStkSTakeSum = tempStkSTakeSummaries.get(stkSTakeCount.StockCode);

                if (tmpStkSTakeSum == null) {
                    tmpStkSTakeSum = new STKSTakeSummary(stkSTakeCount.CO, stkSTakeCount.BRANCH, stkSTakeCount.BatchNo, stkSTakeCount.StockCode);
                    tempStkSTakeSummaries.put(stkSTakeCount.StockCode, tmpStkSTakeSum);
                }

                tmpStkSTakeSum.StockType = stkSTakeCount.StockType;
                if (tmpStkSTakeSum.StockType == null || tmpStkSTakeSum.StockType.equalsIgnoreCase("C")) {
                    tmpStkSTakeSum.StockType = "P";
                    // The count line is normalised as well, so the saved count and its summary
                    // agree on the type.
                    stkSTakeCount.StockType = "P";
                }

                tmpStkSTakeSum.Description1 = stkSTakeCount.Description1;
                // Several count lines for one stock code add into a single summary. For example,
                // counts of 3 and 4 give a TotalCount of 7. Cost and description come from the
                // last line processed and replace any seeded master cost.
                tmpStkSTakeSum.TotalCount += stkSTakeCount.CountLinkQty;
                tmpStkSTakeSum.CostExcl = stkSTakeCount.CostExcl;
                tmpStkSTakeSum.CostIncl = stkSTakeCount.CostIncl;

                // Each count line is saved with the header keys before any summary work starts.
                documentDBconn.updateSTKSTakeCount_ID(stkSTakeCount);
            }

            List<STKSTakeSummary> stkSTakeSummaries = new ArrayList<>(tempStkSTakeSummaries.values());
            try {

                // Summaries for the batch are cleared before being rebuilt, so a repeated save
                // does not duplicate them. For a status other than "A" or "P" they are cleared and
                // not written again.
                documentDBconn.deleteSTKSTakeSummary(head.CO, head.BRANCH, head.BatchNo);

                double vatRate = Utils.sld_GetVATRate(hubDBconn, "S");
                STKSTakeSummary stkSTakeSummary;

                String DebitCredit;
                String Details;
                String Adjustment;
                double Qty;
                double OnHand;
                double StockValue = 0.0;
                double FullCountValue = 0.0;
                double AdjustValue = 0.0;

                boolean bevSupport = Utils.Number_Map_String(GENESIS.SYS_Param, 198).equalsIgnoreCase("Y");
                String trType;
                // Transactions, balance changes and master stamps happen only when the stock take
                // is applied (status "A"). Other statuses only recompute summaries and header
                // totals.
                boolean btfUpdate = head.Status.equalsIgnoreCase("A");

                // Summaries are written for status "A" or "P".
                AddS = (head.Status.equalsIgnoreCase("A")) ? true : (!head.Status.equalsIgnoreCase("P") ? false : true);

                stockDBconn.beginBatch();

                Iterator<STKSTakeSummary> stkSTakeSummaryIterator = stkSTakeSummaries.iterator();
                // the batch is committed and ended whether or not the loop fails
                try {
                    while (stkSTakeSummaryIterator.hasNext()) {
                        stkSTakeSummary = stkSTakeSummaryIterator.next();

                        // Only stock types in this set read their on-hand balance from the
                        // warehouse. Any other type keeps whatever Onhand the summary already
                        // holds, which is zero for a new summary.
                        if (BALANCE_STOCK_TYPES.contains(stkSTakeSummary.StockType.toUpperCase())) {
                            STKBalance stkOnHand = stockDBconn.CalcSTKBalances(stkSTakeSummary.CO, stkSTakeSummary.BRANCH, stkSTakeSummary.StockCode, head.WH);

                            if (stkOnHand == null) {
                                stkOnHand = new STKBalance();
                                stkOnHand.STOCKCODE = stkSTakeSummary.StockCode;

                                stkOnHand.CO = stkSTakeSummary.CO;
                                stkOnHand.BRANCH = stkSTakeSummary.BRANCH;
                                stkOnHand.WH = head.WH;
                            }
                            OnHand = stkOnHand.Onhand;
                            stkSTakeSummary.Onhand = OnHand;
                        }

                        // The adjustment is what moves the balance to the counted figure. For
                        // example, a count of 10 with 8 on hand and 1 in Dispatch gives 10 - 8 + 1
                        // = 3.
                        stkSTakeSummary.AdjustQty = stkSTakeSummary.TotalCount - stkSTakeSummary.Onhand + stkSTakeSummary.Dispatch;
                        stkSTakeSummary.VarTotalExcl = stkSTakeSummary.CostExcl * stkSTakeSummary.AdjustQty;
                        stkSTakeSummary.VarTotalIncl = stkSTakeSummary.CostIncl * stkSTakeSummary.AdjustQty;

                        if (stkSTakeSummary.StockType == null || stkSTakeSummary.StockType.equalsIgnoreCase("C")) {
                            stkSTakeSummary.StockType = "P";
                        }

                        // All three totals are valued at excl cost. StockValue is before the
                        // adjustment, FullCountValue is the counted stock, and AdjustValue is the
                        // difference.
                        FullCountValue += (stkSTakeSummary.CostExcl * stkSTakeSummary.TotalCount);
                        StockValue += (stkSTakeSummary.CostExcl * stkSTakeSummary.Onhand);

                        AdjustValue += (stkSTakeSummary.CostExcl * stkSTakeSummary.AdjustQty);
                        if (btfUpdate) {
                            // The sign of the adjustment picks the transaction type. Positive
                            // gives STKADD as a debit; negative gives STKADC as a credit with the
                            // quantity made positive; zero gives STKADU with quantity 0. Every
                            // applied non-kit summary gets a transaction, even when unchanged.
                            if (stkSTakeSummary.AdjustQty > 0) {
                                DebitCredit = "D"; //Increase
                                trType = "STKADD";
                                Qty = stkSTakeSummary.AdjustQty;
                                Adjustment = "A";
                                Details = "StockTake Adjustment - Plus [" + head.WH + "] : " + stkSTakeSummary.Onhand + " to " + stkSTakeSummary.TotalCount;
                            } else if (stkSTakeSummary.AdjustQty < 0) {
                                DebitCredit = "C"; //Decrease
                                trType = "STKADC";
                                Qty = (stkSTakeSummary.AdjustQty * -1.0);
                                Adjustment = "S";
                                Details = "StockTake Adjustment - Minus [" + head.WH + "] : " + stkSTakeSummary.Onhand + "  to " + stkSTakeSummary.TotalCount;
                            } else {
                                DebitCredit = "D";
                                trType = "STKADU";
                                Qty = 0.0;
                                Adjustment = "U";
                                Details = "StockTake Adjustment - Unchanged [" + head.WH + "]";
                            }

                            // Every row in this save takes its date and time from the same moment.
                            String date = GENESIS.dateFormat.format(now);
                            String time = GENESIS.timeFormat.format(now);
                            STKMaster master = stockDBconn.getSTKMaster(stkSTakeSummary.CO, stkSTakeSummary.BRANCH, stkSTakeSummary.StockCode);

                            // A kit never moves its own balance. Each component's balance is
                            // changed by KITQTY times the kit adjustment quantity, and one
                            // transaction is written per component under the kit's stock code.
                            if (stkSTakeSummary.StockType.equalsIgnoreCase("K")) {

                                if (bevSupport) {
                                    if (master != null) {
                                        if (master.BEVERAGEITEM.equalsIgnoreCase("Y")) {
                                            hubDBconn.createSvrTrig(false, stkSTakeSummary.CO, stkSTakeSummary.BRANCH, "BEEINA", "", master.STOCKCODE, "", "", stkSTakeSummary.StockType, "", "", "", "");
                                        }
                                    }
                                }
                                // CREATE EACH KIT IN TRANSATIONS
                                List<STKKitMaster> stkKitComps = stockDBconn.searchSTKKitMaster(stkSTakeSummary.CO, stkSTakeSummary.BRANCH, stkSTakeSummary.StockCode, "", 0, 0);
                                for (STKKitMaster stkKitComp : stkKitComps) {

                                    STKMaster stkKitItem = stockDBconn.getSTKMaster(stkKitComp.CO, stkKitComp.BRANCH, stkKitComp.KITSTOCKCODE, stkKitComp.KITLINKCODE);
                                    if (stkKitItem != null) {
                                        double Qty_Kit = stkKitComp.KITQTY * Qty;

                                        double vatRateKit;
                                        vatRateKit = Utils.sld_GetVATRate(hubDBconn, stkKitItem.VATCODE);

                                        // Tax on a kit component is worked out from the
                                        // component's VAT code, using the rounded excl amount. For
                                        // example, an average cost of 4.50 with KITQTY 2 and Qty 3
                                        // gives Qty_Kit 6 and an amount of 27.00; at a rate of 15
                                        // the tax is 4.05.
                                        double amount = Utils.sg_RoundTo(vatRateKit / 100 * Utils.sg_RoundTo((stkKitItem.AvgCostExcl * Qty_Kit), 2), 2);

                                        // Unchanged (STKADU) components skip the balance and
                                        // trigger work. They still get a transaction and a stamped
                                        // master.
                                        if (!trType.equalsIgnoreCase("STKADU")) {
                                            //Kit update stock on hand on kit item and not the kitted item
                                            if (BALANCE_STOCK_TYPES.contains(stkKitItem.STOCKTYPE.toUpperCase())) {

                                                STKBalance stkOnHand = stockDBconn.CalcSTKBalances(stkSTakeSummary.CO, stkSTakeSummary.BRANCH, stkKitComp.KITSTOCKCODE, head.WH);
                                                if (stkOnHand == null) {
                                                    stkOnHand = new STKBalance();
                                                    stkOnHand.STOCKCODE = stkKitComp.KITSTOCKCODE;
                                                    stkOnHand.CO = stkSTakeSummary.CO;
                                                    stkOnHand.BRANCH = stkSTakeSummary.BRANCH;
                                                    stkOnHand.WH = head.WH;
                                                }
                                                stkOnHand.WH = head.WH;
                                                stkOnHand.Onhand = stkOnHand.Onhand + Utils.sg_RoundTo(Qty_Kit, StockDecimals);

                                                stockDBconn.updateSTKBalance(stkOnHand);
                                                hubDBconn.createAppTrigger(stkOnHand.CO, stkOnHand.BRANCH, "STKBAL", "UPDATE", "", "", stkOnHand.STOCKCODE, "", "", stkOnHand.WH, "");
                                            }

                                            if (bevSupport) {
                                                // The kit component triggers for beverage items fire
                                                // only for fixed-cost components.
                                                if (stkKitComp.KITFIXEDCOST.equalsIgnoreCase("Y")) {
                                                    if (stkKitItem.BEVERAGEITEM.equalsIgnoreCase("Y")) {
                                                        hubDBconn.createSvrTrig(false, stkSTakeSummary.CO, stkSTakeSummary.BRANCH, "BEEINA", "", stkKitItem.STOCKCODE, "", "", stkKitItem.STOCKTYPE, "", "", "", "");
                                                    }
                                                }
                                            }
                                        }

                                        STKTxan stkKitTxan = new STKTxan();
                                        stkKitTxan.CO = head.CO;
                                        stkKitTxan.BRANCH = head.BRANCH;
                                        stkKitTxan.STOCKCODE = stkSTakeSummary.StockCode;
                                        stkKitTxan.LINKCODE = "";
                                        stkKitTxan.TRANDATE = date;
                                        stkKitTxan.TRANTIME = time;
                                        stkKitTxan.TXTP = trType;
                                        stkKitTxan.AP = head.AP;
                                        stkKitTxan.DOCNO = DocNo;
                                        stkKitTxan.QTY = Qty_Kit;
                                        // LINKQTY converts the component quantity by KITUNITS,
                                        // while QTY stays in kit component units.
                                        stkKitTxan.LINKQTY = (Qty_Kit * stkKitComp.KITUNITS);
                                        stkKitTxan.PRICE = stkKitItem.AvgCostExcl;
                                        stkKitTxan.AMOUNT = Utils.sg_RoundTo((stkKitItem.AvgCostExcl * Qty_Kit), 2);
                                        stkKitTxan.DRCR = DebitCredit;
                                        stkKitTxan.TAXAMOUNT = amount;
                                        stkKitTxan.TAXRATE = vatRateKit;
                                        stkKitTxan.REFNO = Utils.WrapText("StockTake Batch : " + head.BatchNo, 30);
                                        stkKitTxan.TAXINDICATOR = "S";
                                        stkKitTxan.DETAILS = Utils.WrapText(Details, 50);
                                        stkKitTxan.WH = head.WH;
                                        stkKitTxan.REBATEAMNT = 0.0;
                                        stkKitTxan.REBATEAVGEXL = 0.0;
                                        stkKitTxan.ADJUSTMENT = Adjustment;
                                        stkKitTxan.VersionNo = GENESIS.APP_VERSION;
                                        stkKitTxan.DTODate = date;
                                        stkKitTxan.DTOTime = time;
                                        stkKitTxan.DTOUser = UserID;
                                        stkKitTxan.DTOMacID = GENESIS.DEVICE_ID;

                                        stkTxans.add(stkKitTxan);

                                        // UPDATE STOCK MASTER
                                        stkKitItem.LastCountedDate = date;
                                        stkKitItem.STOCKTAKEDATE = date;
                                        stockDBconn.updateSTKMasterAll(stkKitItem);

                                        // Kit components always get a master trigger. Plain items
                                        // get one only when their quantity changed.
                                        hubDBconn.createAppTrigger(stkKitItem.CO, stkKitItem.BRANCH, "STKMST", "UPDATE", "N", "", stkKitItem.STOCKCODE, "", "", "", "");
                                    }
                                }
                            } else {
                                if (!trType.equalsIgnoreCase("STKADU")) {
                                    if (BALANCE_STOCK_TYPES.contains(stkSTakeSummary.StockType.toUpperCase())) {
                                        STKBalance stkOnHand = stockDBconn.CalcSTKBalances(stkSTakeSummary.CO, stkSTakeSummary.BRANCH, stkSTakeSummary.StockCode, head.WH);

                                        if (stkOnHand == null) {
                                            stkOnHand = new STKBalance();
                                            stkOnHand.STOCKCODE = stkSTakeSummary.StockCode;
                                            stkOnHand.CO = stkSTakeSummary.CO;
                                            stkOnHand.BRANCH = stkSTakeSummary.BRANCH;
                                            stkOnHand.WH = head.WH;
                                        }
                                        stkOnHand.WH = head.WH;
                                        // Adding the rounded adjustment leaves the stored balance
                                        // at the counted figure. For example, 8 on hand plus 3
                                        // gives 11.
                                        stkOnHand.Onhand += Utils.sg_RoundTo(stkSTakeSummary.AdjustQty, StockDecimals);

                                        stockDBconn.updateSTKBalance(stkOnHand);
                                        if (stkSTakeSummary.AdjustQty != 0.0) {
                                            hubDBconn.createAppTrigger(stkOnHand.CO, stkOnHand.BRANCH, "STKBAL", "UPDATE", "", "", stkOnHand.STOCKCODE, "", "", stkOnHand.WH, "");

                                            if (bevSupport) {
                                                if (master != null) {
                                                    if (master.BEVERAGEITEM.equalsIgnoreCase("Y")) {
                                                        hubDBconn.createSvrTrig(false, stkSTakeSummary.CO, stkSTakeSummary.BRANCH, "BEEINA", "", master.STOCKCODE, "", "", stkSTakeSummary.StockType, "", "", "", "");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                STKTxan stkTxan = new STKTxan();
                                stkTxan.CO = head.CO;
                                stkTxan.BRANCH = head.BRANCH;
                                stkTxan.STOCKCODE = stkSTakeSummary.StockCode;
                                stkTxan.LINKCODE = "";
                                stkTxan.TRANDATE = date;
                                stkTxan.TRANTIME = time;
                                stkTxan.TXTP = trType;
                                stkTxan.AP = head.AP;
                                // Transactions carry the batch number as DOCNO, not the adjustment
                                // number.
                                stkTxan.DOCNO = DocNo;
                                stkTxan.QTY = Qty;
                                stkTxan.LINKQTY = Qty;
                                stkTxan.PRICE = stkSTakeSummary.CostExcl;
                                // Plain item transactions carry the cost as PRICE with zero amount
                                // and tax. The rate is the standard "S" rate.
                                stkTxan.AMOUNT = 0.0;
                                stkTxan.DRCR = DebitCredit;
                                stkTxan.TAXAMOUNT = 0.0;
                                stkTxan.TAXRATE = vatRate;
                                stkTxan.REFNO = Utils.WrapText("StockTake Batch : " + head.BatchNo, 30);
                                stkTxan.TAXINDICATOR = "S";
                                stkTxan.DETAILS = Utils.WrapText(Details, 50);
                                stkTxan.WH = head.WH;
                                stkTxan.REBATEAMNT = 0.0;
                                stkTxan.REBATEAVGEXL = 0.0;
                                stkTxan.ADJUSTMENT = Adjustment;
                                stkTxan.VersionNo = GENESIS.APP_VERSION;
                                stkTxan.DTODate = date;
                                stkTxan.DTOTime = time;
                                stkTxan.DTOUser = UserID;
                                stkTxan.DTOMacID = GENESIS.DEVICE_ID;

                                stkTxans.add(stkTxan);
                                if (master != null) {
                                    master.LastCountedDate = date;
                                    master.STOCKTAKEDATE = date;

                                    stockDBconn.updateSTKMasterAll(master);
                                    if (stkSTakeSummary.AdjustQty != 0.0) {
                                        hubDBconn.createAppTrigger(master.CO, master.BRANCH, "STKMST", "UPDATE", "N", "", master.STOCKCODE, "", "", "", "");
                                    }
                                }
                            }
                        }
                    }
                } finally {
                    // The commit runs before any exception reaches the catch below. Balance and
                    // master writes made before a failure are therefore kept, even though no
                    // transactions or header are saved.
                    stockDBconn.commitBatch();
                    stockDBconn.endBatch();
                }

                if (AddS) {
                    documentDBconn.createSTKSTakeSummary(stkSTakeSummaries);
                }

                // ItemCount is the number of distinct stock codes summarised.
                head.ItemCount = stkSTakeSummaries.size();
                head.StockValue = Utils.sg_RoundTo(StockValue, DecimalPlaces);
                head.CountValue = Utils.sg_RoundTo(FullCountValue, DecimalPlaces);
                head.AdjustValue = Utils.sg_RoundTo(AdjustValue, DecimalPlaces);

                boolean lb_DocCodeExist = false;

                if (head.Status.equalsIgnoreCase("A")) {
                    // Adjustment numbers are drawn until one is not already used by an STKADJ
                    // document header.
                    head.AdjustNo = Utils.String2Int(hubDBconn.GenerateDocNo(head.CO, head.BRANCH, "STKADJ", "STK"));

                    do {
                        if (documentDBconn.checkSTKDocHdr_CodeExist(head.CO, head.BRANCH, "STKADJ", head.AdjustNo)) {
                            lb_DocCodeExist = true;
                            head.AdjustNo = Utils.String2Int(hubDBconn.GenerateDocNo(head.CO, head.BRANCH, "STKADJ", "STK"));
                        } else {
                            lb_DocCodeExist = false;
                        }
                    } while (lb_DocCodeExist);

                    head.ApplyProgress = GENESIS.DTO.format(now) + " " + UserID + " " + DeviceID;

                    // By this point summaries are already written and the batch committed.
                    // Returning here skips only the header update, transactions, GL posting and
                    // upload trigger.
                    if (stkTxans.isEmpty()) {
                        results.put(0, "X");
                        results.put(1, "No Counts Found To Adjust!");
                        return results;
                    }
                }

                // The header must save first. Only then are this batch's earlier STKAD-coded
                // transactions removed and the new list written, so saving again replaces the
                // adjustment rows instead of adding to them.
                if (documentDBconn.updateSTKSTakeHead(head, false)) {
                    stockDBconn.deleteSTKTxan_SubTXTP(head.CO, head.BRANCH, "STKAD", String.valueOf(head.BatchNo));
                    stockDBconn.createSTKTxan(stkTxans);

                    if (Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y")) {
                        if (head.AdjustValue != 0) {
                            String AccNo = Utils.Number_Map_String(GENESIS.GLG_Param, 34);

                            double AmountIncl;
                            double AmountExcl;
                            double AmountTax;
                            String DrCr;
                            String glTxtp;
                            // The GL amount uses the absolute adjustment value, and its sign
                            // decides the side. A gain posts as a credit under STKADD. For
                            // example, -125.50 posts 125.50 as a debit under STKADC. Incl, excl
                            // and tax all carry the same figure.
                            if (head.AdjustValue > 0) {
                                AmountIncl = head.AdjustValue;
                                AmountExcl = head.AdjustValue;
                                AmountTax = head.AdjustValue;
                                DrCr = "C";
                                glTxtp = "STKADD";
                            } else {
                                AmountIncl = head.AdjustValue * -1.0;
                                AmountExcl = head.AdjustValue * -1.0;
                                AmountTax = head.AdjustValue * -1.0;
                                DrCr = "D";
                                glTxtp = "STKADC";
                            }

                            GLGPosting postSTKAsStock = new GLGPosting();
                            postSTKAsStock.CO = head.CO;
                            postSTKAsStock.TxTp = glTxtp;
                            postSTKAsStock.TranDate = GENESIS.dateFormat.format(now);
                            postSTKAsStock.Details = Utils.WrapText("StockTake Batch : " + head.BatchNo + " W/house : " + head.WH, 50);
                            postSTKAsStock.AmntIncl = AmountIncl;
                            postSTKAsStock.AmntExcl = AmountExcl;
                            postSTKAsStock.AmntCost = AmountExcl;
                            postSTKAsStock.AmntTax = AmountTax;
                            postSTKAsStock.SourceBranch = head.BRANCH;
                            postSTKAsStock.DocNo = String.valueOf(head.BatchNo);
                            postSTKAsStock.DocTxTp = "STKSTB";
                            postSTKAsStock.Details = Utils.WrapText(head.Details, 50);
                            postSTKAsStock.Remarks = "Stock Adjustment";
                            postSTKAsStock.Ref1 = String.valueOf(head.BatchNo);
                            postSTKAsStock.Ref2 = "StockTake Warehouse : " + head.WH;

                            // A contra entry is added only when the GL parameter holds an account
                            // number.
                            if (!AccNo.isEmpty()) {
                                postSTKAsStock.ContraAccNo = Utils.String2Int(AccNo);
                                postSTKAsStock.ContraAmount = AmountExcl;
                                postSTKAsStock.ContraDrCr = DrCr;
                            }
                            String sGLresult = Utils.Number_Map_String(postSTKAsStock.PostGL(hubDBconn, documentDBconn), 0);

                            // The GL update trigger is raised only when the posting result code is
                            // "0".
                            if (sGLresult.equalsIgnoreCase("0")) {
                                hubDBconn.createAppTrigger(head.CO, head.BRANCH,"GL", "UPDATE", glTxtp, postSTKAsStock.DocNo, "", "", "", String.valueOf(postSTKAsStock.GLTrace), "");
                            }
                        }
                    }

                    AppTrigger appTrigSTKADJ = new AppTrigger();
                    appTrigSTKADJ.CO = head.CO;
                    appTrigSTKADJ.BRANCH = head.BRANCH;
                    appTrigSTKADJ.TASK_ACTION = "UPLOAD";
                    appTrigSTKADJ.TASK = "STKTAKE";
                    appTrigSTKADJ.TXTP = "";
                    appTrigSTKADJ.DOCNO = String.valueOf(head.BatchNo);
                    appTrigSTKADJ.REQ_DATE = GENESIS.dateFormat.format(new Date());
                    appTrigSTKADJ.REQ_TIME = GENESIS.timeFormat.format(new Date());
                    appTrigSTKADJ.REQ_USER = UserID;
                    appTrigSTKADJ.STATUS = "0";

                    // The document is already saved here, so the code stays "0" and only the
                    // message reports that the trigger failed.
                    if (!hubDBconn.createAppTrigger(appTrigSTKADJ)) {
                        results.put(0, "0");
                        results.put(1, "Failed To Create Trigger!");
                        return results;
                    }

                    results.put(0, "0");
                    results.put(1, "Saved!");
                    results.put(2, DocNo);
                    return results;
                } else {
                    results.put(0, "X");
                    results.put(1, "Failed To Save Document Header[LOCAL]!");
                    return results;
                }
            } catch (Exception e) {
                // Failures inside the save report the exception message with an empty document
                // number.
                results.put(0, "X-0013");
                results.put(1, e.getMessage());
                results.put(2, "");
            }
        } catch (Exception e) {
            results.put(0, "X-0013");
            results.put(1, e.getMessage());
            results.put(2, "");
        }
        return results;
    }

}
