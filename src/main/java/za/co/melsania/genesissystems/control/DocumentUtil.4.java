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
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVIPDocs;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;

public class DocumentUtil {

    private static final Set<String> BALANCE_STOCK_TYPES = new HashSet<>();

    /** Saves an order pick slip, posts it as a POSASL sale when requested and the slip is complete, then updates the order status and queues the upload triggers. */
    public SparseArray<String> SaveOrderPicking(hubDB lLocalHubDB, documentDB lLocalDocumentDB, stockDB lLocalStockDB, accountDB lLocalAccountDB, boolean lPostInvoice, boolean lForcePickingPost, POSTillMaster lPOSTillMaster, DEBMaster lDEBMaster, VIPMember lVIPMember, SYSWH lSYSWH, SysSalesRep lSysSalesRep, ORDPickSlipHdr lORDPickSlipHdr, List<ORDPickSlipDet> lORDPickSlipDets, List<ORDPickSlipSerials> lORDPickSlipSerials, List<ORDPickSlipKitItems> lORDPickSlipKitItems, String lAppVersion, String lMUser, int lSysTaskID) {
        /*Return Parameters*/
        //0 = Code
        //1 = Message
        //2 = Pick Slip No
        //3 = Invoice TxTp
        //4 = Invoice No
        SparseArray<String> lSparseArray = new SparseArray<>();
        // Default result, kept only if no later branch overwrites it. Every path below replaces at
        // least slots 0 and 1.
        lSparseArray.put(0, "X-000");
        lSparseArray.put(1, "Failed To Connect");

        // Any exception thrown inside this block, including a null dereference of one of the
        // passed-in masters, ends the call in the catch at the bottom with code X-0013.
        try {
            //B.1 - Constants
            final String llBR_182 = Utils.Number_Map_String(GENESIS.BR_Param, 182); //Picking Slip Done - doc status
            // An empty parameter 182 falls back to status "2". The value is used only when the
            // order still has outstanding quantity after this pick slip.
            final String llPickingSlipDoneDocStatus = llBR_182.isEmpty() ? "2" : llBR_182;
            // Auto GL posting is on only when company parameter 20 is exactly Y, in any case. Any
            // other value, including empty, turns it off.
            boolean llAutoPostGL = Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y");
            int llCostDecimalPlaces;
            int llSellDecimalPlaces;
            int llWeightDecimalPlaces;
            double llPositionPrice;

            // One timestamp is taken here and reused for the transaction, payment, cash-up, kit
            // and loyalty date and time fields, so they all agree with each other.
            Date lCurDate = new Date();
            Calendar lCurCalendar = Calendar.getInstance();
            try {
                lCurCalendar.setTime(lCurDate);
            } catch (Exception e) {
                Log.e("DocumentUtil", "error", e);
            }

            //Format the local decimals
            llCostDecimalPlaces = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
            // Zero or negative, which includes an empty or unreadable parameter, falls back to 5
            // cost decimals.
            if (llCostDecimalPlaces <= 0) {
                llCostDecimalPlaces = 5;
            }

            llSellDecimalPlaces = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            // Zero or negative falls back to 2 sell decimals.
            if (llSellDecimalPlaces <= 0) {
                llSellDecimalPlaces = 2;
            }

            // Weight decimals have no fallback, so an empty parameter rounds the header weight to
            // whole units.
            llWeightDecimalPlaces = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

            // A new pick slip number is drawn only when the slip has none yet. It is drawn before
            // the header checks below, so a slip that then fails a check still carries the new
            // number on the passed-in object.
            if (lORDPickSlipHdr.PickSlipNo == 0) {
                lORDPickSlipHdr.PickSlipNo = Utils.String2Int(lLocalHubDB.GenerateDocNo(lORDPickSlipHdr.CO, lORDPickSlipHdr.BRANCH, "DEBPIK", "DEB", "" + lSysTaskID));
            }

            //Validate the pick slip header
            if (!lORDPickSlipHdr.CO.isEmpty()) {
                // Each failed check leaves code X and a message in the result and falls through to
                // the final return. No pick slip, order or invoice data is written for a header
                // that fails a check.
                if (lORDPickSlipHdr.BRANCH.isEmpty()) {
                    lSparseArray.put(0, "X");
                    lSparseArray.put(1, "The document header is missing [BRANCH].");
                } else if (lORDPickSlipHdr.TxTp.isEmpty()) {
                    lSparseArray.put(0, "X");
                    lSparseArray.put(1, "The document header is missing [TXTP].");
                } else if (lORDPickSlipHdr.DocNo.isEmpty()) {
                    lSparseArray.put(0, "X");
                    lSparseArray.put(1, "The document header is missing [DOCNO].");
                } else if (lORDPickSlipHdr.Account.isEmpty()) {
                    lSparseArray.put(0, "X");
                    lSparseArray.put(1, "The document header is missing [ACCOUNT].");
                } else {
                    //B.7 - Var for invoice value
                    String llInvoiceNumber = "";
                    //A.2 - Save the pick slip locally

                    if (!lLocalDocumentDB.updateORDPickSlipHdr(lORDPickSlipHdr, false)) {
                        lSparseArray.put(0, "X");
                        lSparseArray.put(1, "Failed To Save Order Picking Header[LOCAL]!");
                        return lSparseArray;
                    }

                    // Detail, serial and kit rows are stamped with the header's pick slip number
                    // before saving, so rows of a newly numbered slip join the header saved above.
                    // Their save results are not checked.
                    for (ORDPickSlipDet lORDPickSlipDetTemp : lORDPickSlipDets) {
                        lORDPickSlipDetTemp.PickSlipNo = lORDPickSlipHdr.PickSlipNo;
                        lLocalDocumentDB.updateORDPickSlipDet_ID(lORDPickSlipDetTemp);
                    }

                    for (ORDPickSlipSerials lORDPickSlipSerialsTemp : lORDPickSlipSerials) {
                        lORDPickSlipSerialsTemp.PickSlipNo = lORDPickSlipHdr.PickSlipNo;
                        lLocalDocumentDB.updateORDPickSlipSerials_ID(lORDPickSlipSerialsTemp);
                    }

                    for (ORDPickSlipKitItems lORDPickSlipKitItemsTemp : lORDPickSlipKitItems) {
                        lORDPickSlipKitItemsTemp.PickSlipNo = lORDPickSlipHdr.PickSlipNo;
                        lLocalDocumentDB.updateORDPickSlipKitItems_ID(lORDPickSlipKitItemsTemp);
                    }

                    //POSASL posting
                    if (lPostInvoice) {
                        // Only a pick slip whose status is "9" is posted as a POSASL invoice. Any
                        // other status, or lPostInvoice false, skips straight to the order status
                        // update below.
                        if (lORDPickSlipHdr.Status.equalsIgnoreCase("9")) {
                            SysTxTp lSysTxTp = lLocalHubDB.getSysTxtp("POS", "POSASL");
                            // The debtor balance is generated before the invoice is written. The
                            // ageing buckets copied into the invoice header further down therefore
                            // show the account as it stood before this sale.
                            DEBBalance lDEBBalance = lLocalAccountDB.GenerateDEBBalance(lDEBMaster.CO, lDEBMaster.Branch, lDEBMaster.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                            // The invoice header starts as a clone of the order header, so it
                            // inherits the order's account, name, reference, VAT indicator,
                            // document discount, DrCr and VIP number unless they are set below. If
                            // the order header lookup gives null, the clone call throws and the
                            // call returns X-0013.
                            DOCHeader lDocHeaderCopy = (DOCHeader) lLocalDocumentDB.getORDHeader_DOCNO(lORDPickSlipHdr.CO, lORDPickSlipHdr.BRANCH, lORDPickSlipHdr.TxTp, lORDPickSlipHdr.DocNo).clone();
                            //Lets copy the order header data to be used
                            lDocHeaderCopy.CO = lORDPickSlipHdr.CO;
                            lDocHeaderCopy.BRANCH = lORDPickSlipHdr.BRANCH;
                            lDocHeaderCopy.TXTP = "POSASL";
                            // lPOSTillMaster, lDEBMaster, lSysSalesRep and lSYSWH are used in this
                            // block without null checks, so all four must be supplied whenever an
                            // invoice is posted.
                            lDocHeaderCopy.TillNo = lPOSTillMaster.TILLNO;
                            // When no POSASL transaction type is configured, the order's own
                            // details text is kept.
                            lDocHeaderCopy.Details = lSysTxTp != null ? lSysTxTp.TxTpDesc : lDocHeaderCopy.Details;
                            lDocHeaderCopy.DocNo = "";
                            lDocHeaderCopy.CashUpnumber = lPOSTillMaster.CASHUPNO;
                            lDocHeaderCopy.Version = lAppVersion;
                            lDocHeaderCopy.TranDate = GENESIS.dateFormat.format(lCurDate);
                            lDocHeaderCopy.TranTime = GENESIS.timeFormat.format(lCurDate);
                            lDocHeaderCopy.AP = Utils.String2Int(GENESIS.APFormat.format(lCurDate));

                            // The day number keys the daily stock and kit statistics. When
                            // TranDate cannot be read with the yyyy/MM/dd pattern, whether the
                            // parse gives null or throws, lDayNo is 0. Every statistics update
                            // below is then skipped, because they all require lDayNo > 0.
                            int lDayNo;
                            try {
                                Date llTempDate = Utils.String2Date("yyyy/MM/dd", lDocHeaderCopy.TranDate);
                                if (llTempDate != null) {
                                    lDayNo = Utils.String2Int(GENESIS.dayNoFormat.format(llTempDate));
                                }
                                else{
                                    lDayNo = 0;
                                }
                            } catch (Exception e) {
                                Log.e("DocumentUtil", "error", e);
                                lDayNo = 0;
                            }

                            //Do loop until we have unique document number
                            do {
                                // This repeats until the generated number is not already used by a
                                // document header with the same CO, BRANCH and TXTP. An empty
                                // generated number leaves the previous value in DocNo for the next
                                // existence check. The final DocNo must be fixed before the line
                                // loop, because the order lines are stamped with it there.
                                String llNewDocNo = lLocalHubDB.GenerateDocNo(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, lDocHeaderCopy.TXTP, lDocHeaderCopy.TillNo, lDEBMaster.GroupCode, lDocHeaderCopy.Cash);
                                if (!llNewDocNo.isEmpty()) {
                                    lDocHeaderCopy.DocNo = llNewDocNo;
                                }
                            } while (lLocalDocumentDB.checkDOCHeader_CodeExist(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, lDocHeaderCopy.TXTP, lDocHeaderCopy.DocNo));
                            //VIP Details
                            if (lDocHeaderCopy.Vipno.isEmpty() && lVIPMember != null) {
                                // Fills the VIP number only when the order carried none. Company
                                // parameter 73 can still overwrite it after the lines are
                                // processed.
                                lDocHeaderCopy.Vipno = String.valueOf(lVIPMember.VIPNo);
                            }
                            // Sales rep and warehouse always come from the passed-in masters, not
                            // from the cloned order.
                            lDocHeaderCopy.SalesRep = lSysSalesRep.RepCode;
                            lDocHeaderCopy.WH = lSYSWH.WH;

                            if (lDocHeaderCopy.DeliveryDate.isEmpty()) {
                                lDocHeaderCopy.DeliveryDate = GENESIS.dateFormat.format(lCurDate);
                            }

                            //D.3 - Update Document Payment Details
                            lDocHeaderCopy.PaymentDate = GENESIS.dateFormat.format(lCurDate);
                            lDocHeaderCopy.CashUpdate = GENESIS.dateFormat.format(lCurDate);
                            lDocHeaderCopy.CashUptime = GENESIS.timeFormat.format(lCurDate);
                            lDocHeaderCopy.CashierID = lPOSTillMaster.CASHIERID;
                            lDocHeaderCopy.DocOrigin = "ANDROID";
                            lDocHeaderCopy.ExportDoc = "N";
                            lDocHeaderCopy.CCYSale = "N";
                            lDocHeaderCopy.ServerStatus = "N";
                            lDocHeaderCopy.InUse = "N";
                            lDocHeaderCopy.ServerDate = "";
                            lDocHeaderCopy.ServerTime = "";
                            lDocHeaderCopy.SourceBranch = lDocHeaderCopy.BRANCH;
                            //Process the documents lines
                            List<DOCDetails> llDocDetails = new ArrayList<>();
                            // Serial and size rows are stored from these lists after the header is
                            // saved. They replace whatever serial and size rows the invoice key
                            // already had.
                            List<TempSerials> llTempSerials = new ArrayList<>();
                            List<DOCSizes> llDocSizes = new ArrayList<>();
                            List<STKTxan> llSTKTxans = new ArrayList<>();
                            STKTxan llSTKTxan;
                            STKDailyStats llSTKDailyStats;
                            GLGPosting llGLGPosting;

                            // These accumulators become the invoice header totals. Their sign per
                            // line depends on till-sign mode, and they are rounded only once,
                            // after the loop.
                            double llTotalCostExcl = 0, llTotalCostIncl = 0, llTotalProfit = 0, llTotalVat = 0, llTotalExcl = 0, llTotalIncl = 0, llTotalExempt = 0, llTotalTaxable = 0, llTotalWeight = 0, llTotalRebate = 0;
                            int llTotalLines = 0, llLoyaltyPoints = 0, llLineNo = 0;
                            // Till-sign mode is on only when user till parameter 82 is Y. In that
                            // mode, stock type E lines on POSCSH or POSASL count against the
                            // totals, stock balances, statistics and kit costs instead of for
                            // them.
                            String llUseTillSign = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82);
                            boolean llUseTillSignMode = llUseTillSign.equalsIgnoreCase("Y");

                            //Without picked lines no invoice is posted
                            if (!lORDPickSlipDets.isEmpty()) {
                                // One invoice line is built per picked line, using the matching
                                // order line as a template. lDOCDetails is the order line and
                                // lDOCDetailsTemp becomes the invoice line.
                                for (ORDPickSlipDet lPOSOrdersTemp : lORDPickSlipDets) {
                                    llTotalLines++;//Add to the total lines
                                    // Line numbers step by 10, so three picked lines become 10, 20
                                    // and 30.
                                    llLineNo += 10;
                                    STKMaster lSTKMaster = lLocalStockDB.getSTKMaster(lPOSOrdersTemp.CO, lPOSOrdersTemp.BRANCH, lPOSOrdersTemp.StockCode, lPOSOrdersTemp.LinkCode);
                                    DOCDetails lDOCDetails = lLocalDocumentDB.getORDDetail(lPOSOrdersTemp.CO, lPOSOrdersTemp.BRANCH, lPOSOrdersTemp.TxTp, lPOSOrdersTemp.DocNo, lPOSOrdersTemp.StockCode, lPOSOrdersTemp.LinkCode);
                                    // The clone is taken before the order line is stamped, so the
                                    // invoice line does not carry ImportDocNo or ImportTxTp from
                                    // this call. If the order line lookup gives null, the clone
                                    // throws and the call returns X-0013.
                                    DOCDetails lDOCDetailsTemp = (DOCDetails) lDOCDetails.clone();

                                    // The order line records which invoice consumed it. It is
                                    // saved immediately, before the invoice header exists, and
                                    // stays saved even if the invoice header save later fails.
                                    lDOCDetails.ImportDocNo = lDocHeaderCopy.DocNo;
                                    lDOCDetails.ImportTxTp = lDocHeaderCopy.TXTP;

                                    lLocalDocumentDB.updateORDDetails(lDOCDetails);
                                    lDOCDetailsTemp.DispatchID = Utils.String2Int(lLocalHubDB.GenerateDocNo(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, "DEBDID", "DEB", 10000, lDocHeaderCopy.TillNo));

                                    lDOCDetailsTemp.CO = lDocHeaderCopy.CO;
                                    lDOCDetailsTemp.BRANCH = lDocHeaderCopy.BRANCH;

                                    if (lDOCDetailsTemp.SourceBranch == null || lDOCDetailsTemp.SourceBranch.isEmpty()) {
                                        lDOCDetailsTemp.SourceBranch = lDocHeaderCopy.SourceBranch;
                                    }

                                    lDOCDetailsTemp.TXTP = lDocHeaderCopy.TXTP;
                                    lDOCDetailsTemp.DocNo = lDocHeaderCopy.DocNo;
                                    lDOCDetailsTemp.Account = lDocHeaderCopy.Account;
                                    lDOCDetailsTemp.TranDate = lDocHeaderCopy.TranDate;
                                    lDOCDetailsTemp.TillNo = lDocHeaderCopy.TillNo;
                                    lDOCDetailsTemp.VATIndicator = lDocHeaderCopy.VATIndicator;
                                    lDOCDetailsTemp.AP = lDocHeaderCopy.AP;
                                    lDOCDetailsTemp.LineNo = llLineNo;
                                    lDOCDetailsTemp.Status = "0";
                                    lDOCDetailsTemp.DRCR = "D";
                                    lDOCDetailsTemp.BASEREF = lORDPickSlipHdr.DocNo;
                                    lDOCDetailsTemp.BASETYPE = lORDPickSlipHdr.TxTp;
                                    lDOCDetailsTemp.Quantity = lPOSOrdersTemp.PickQty;
                                    // Provisional link quantity in base units, for example 3 packs
                                    // of 6 units gives 18. It is replaced at the end of the line
                                    // with lLinkQty, which multiplies by Units only when the line
                                    // has a LinkCode.
                                    lDOCDetailsTemp.LinkQty = (lDOCDetailsTemp.Quantity) * lDOCDetailsTemp.Units;
                                    lDOCDetailsTemp.QtyInvoice = lDOCDetailsTemp.Quantity;
                                    // PickQty on the invoice line is cumulative. It is this slip's
                                    // PickQty plus AlreadyPicked, so 2 now after 3 earlier stores
                                    // 5, while Quantity and QtyInvoice hold only the 2.
                                    lDOCDetailsTemp.PickQty = lPOSOrdersTemp.PickQty + lPOSOrdersTemp.AlreadyPicked; //Get Qty processed to invoice

                                    // VAT-inclusive line value before VAT is split out. Price 10
                                    // times Quantity 3, less a line discount of 2, gives 28.
                                    llPositionPrice = (lDOCDetailsTemp.Price * lDOCDetailsTemp.Quantity) - lDOCDetailsTemp.LineDiscount;

                                    //D.10 - Manage the price
                                    double lPriceExcl = lDOCDetailsTemp.PriceExcl;
                                    double lPriceIncl = lDOCDetailsTemp.PriceIncl;
                                    double lCostExcl = lDOCDetailsTemp.CostExcl;
                                    double lCostIncl = lDOCDetailsTemp.CostIncl;
                                    double lAvgCostExcl = lDOCDetailsTemp.AvgCostExcl;
                                    double lAvgCostIncl = lDOCDetailsTemp.AvgCostIncl;
                                    double lProfit = lDOCDetailsTemp.Profit;
                                    // For memo lines the cost is forced to the price rounded to 2
                                    // places, for example 12.3456 becomes 12.35, and the incoming
                                    // profit is cleared.
                                    boolean lMemoItem = lDOCDetailsTemp.StockType.equalsIgnoreCase("M");

                                    if (lMemoItem) {
                                        lCostExcl = Utils.sg_RoundTo(lPriceExcl, 2);
                                        lCostIncl = Utils.sg_RoundTo(lPriceIncl, 2);
                                        lAvgCostExcl = Utils.sg_RoundTo(lCostExcl, 2);
                                        lAvgCostIncl = Utils.sg_RoundTo(lCostIncl, 2);
                                        lProfit = 0;
                                    }
                                    //calculate the line cost totals
                                    double lCost = Utils.sg_RoundTo((lCostExcl * lDOCDetailsTemp.Quantity) - lDOCDetailsTemp.LineDiscount, lSTKMaster.COSTDECIMAL);
                                    lCostIncl = Utils.sg_RoundTo((lCostIncl * lDOCDetailsTemp.Quantity) - lDOCDetailsTemp.LineDiscount, lSTKMaster.COSTDECIMAL);

                                    // lLinkQty stays equal to Quantity for lines without a
                                    // LinkCode. With a LinkCode, Quantity 2 and Units 12 give 24.
                                    double lLinkQty = lDOCDetailsTemp.Quantity;
                                    if (!lDOCDetailsTemp.LinkCode.isEmpty()) {
                                        lLinkQty = (lDOCDetailsTemp.Quantity) * lDOCDetailsTemp.Units;
                                    }

                                    double lLineTotal = llPositionPrice;
                                    double lVATLine;
                                    double lLineTotalExcl;
                                    // VAT is extracted from the inclusive value. At rate 15, a
                                    // value of 115 gives 15/115 × 115 = 15.00 VAT and 100.00 excl.
                                    if (lDOCDetailsTemp.VATRate > 0) {
                                        lVATLine = Utils.sg_RoundTo((lDOCDetailsTemp.VATRate / (100 + lDOCDetailsTemp.VATRate)) * llPositionPrice, 2);
                                        lLineTotalExcl = Utils.sg_RoundTo(llPositionPrice - lVATLine, 2);
                                    } else {
                                        //A zero VAT rate keeps the line as exempt, a negative rate clears the line totals
                                        lVATLine = 0;
                                        lLineTotalExcl = lDOCDetailsTemp.VATRate == 0 ? llPositionPrice : 0;
                                        llPositionPrice = lLineTotalExcl;
                                    }

                                    // Profit computed here only fills lProfit when it was zero.
                                    // The value stored on the line is recomputed further down from
                                    // the line totals.
                                    if (lProfit == 0) {
                                        //Calculate the profit
                                        lProfit = (lLineTotalExcl - lCost);
                                        lProfit = Utils.sg_RoundTo(lProfit, lSTKMaster.SELLDECIMAL);
                                    }

                                    // LineTotal keeps the value before the VAT branch, while
                                    // LineTotalIncl takes llPositionPrice. For a negative VAT rate
                                    // the two therefore differ, with LineTotalIncl at 0.
                                    lDOCDetailsTemp.LineTotal = lLineTotal;
                                    lDOCDetailsTemp.LineTotalIncl = llPositionPrice;
                                    lDOCDetailsTemp.LineTotalExcl = lLineTotalExcl;
                                    lDOCDetailsTemp.TotalCostIncl = lCostIncl;
                                    lDOCDetailsTemp.TotalCostExcl = lCost;
                                    lDOCDetailsTemp.LineVAT = lVATLine;
                                    lDOCDetailsTemp.LinkQty = lLinkQty;

                                    lDOCDetailsTemp.Profit = lProfit;
                                    lDOCDetailsTemp.AvgCostExcl = lAvgCostExcl;
                                    lDOCDetailsTemp.AvgCostIncl = lAvgCostIncl;

                                    if (lDOCDetailsTemp.FabricItem == null || lDOCDetailsTemp.FabricItem.isEmpty()) {
                                        lDOCDetailsTemp.FabricItem = "N";
                                    }
                                    if (lDOCDetailsTemp.DispatchItem == null || lDOCDetailsTemp.DispatchItem.isEmpty()) {
                                        lDOCDetailsTemp.DispatchItem = "N";
                                    }

                                    // The stored line profit is always line total excl minus total
                                    // cost excl, and it is not rounded here. For example, 100.00
                                    // excl less 70.00 cost gives 30.00.
                                    lDOCDetailsTemp.Profit = (lDOCDetailsTemp.LineTotalExcl - lDOCDetailsTemp.TotalCostExcl);

                                    // Outside till-sign mode every line adds to the totals. In
                                    // till-sign mode, E lines on POSCSH or POSASL subtract
                                    // instead.
                                    if (!llUseTillSignMode) {
                                        llTotalRebate += lDOCDetailsTemp.RebAvgAmnt * lDOCDetailsTemp.Quantity;
                                        llTotalVat += lDOCDetailsTemp.LineVAT;
                                        llTotalExcl += lDOCDetailsTemp.LineTotalExcl;
                                        llTotalIncl += lDOCDetailsTemp.LineTotalIncl;
                                        llTotalCostExcl += lDOCDetailsTemp.TotalCostExcl;
                                        llTotalCostIncl += lDOCDetailsTemp.TotalCostIncl;
                                        llTotalProfit += lDOCDetailsTemp.Profit;
                                        llTotalWeight += lDOCDetailsTemp.Weight;
                                        llLoyaltyPoints += lDOCDetailsTemp.LoyaltyPnts;
                                    } else {
                                        if ((lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) && lDOCDetailsTemp.StockType.equalsIgnoreCase("E")) {
                                            llTotalRebate -= lDOCDetailsTemp.RebAvgAmnt * (lDOCDetailsTemp.Quantity);
                                            llTotalVat -= lDOCDetailsTemp.LineVAT;
                                            llTotalExcl -= lDOCDetailsTemp.LineTotalExcl;
                                            llTotalIncl -= lDOCDetailsTemp.LineTotalIncl;
                                            llTotalCostExcl -= lDOCDetailsTemp.TotalCostExcl;
                                            llTotalCostIncl -= lDOCDetailsTemp.TotalCostIncl;
                                            llTotalProfit -= lDOCDetailsTemp.Profit;
                                            llTotalWeight -= lDOCDetailsTemp.Weight;
                                            llLoyaltyPoints -= lDOCDetailsTemp.LoyaltyPnts;
                                        } else {
                                            llTotalRebate += lDOCDetailsTemp.RebAvgAmnt * (lDOCDetailsTemp.Quantity);
                                            llTotalVat += lDOCDetailsTemp.LineVAT;
                                            llTotalExcl += lDOCDetailsTemp.LineTotalExcl;
                                            llTotalIncl += lDOCDetailsTemp.LineTotalIncl;
                                            llTotalCostExcl += lDOCDetailsTemp.TotalCostExcl;
                                            llTotalCostIncl += lDOCDetailsTemp.TotalCostIncl;
                                            llTotalProfit += lDOCDetailsTemp.Profit;
                                            llTotalWeight += lDOCDetailsTemp.Weight;
                                            llLoyaltyPoints += lDOCDetailsTemp.LoyaltyPnts;
                                        }
                                    }

                                    // Taxable versus exempt is decided by a non-zero VAT rate,
                                    // using the inclusive line value. A negative rate therefore
                                    // counts as taxable, but with an inclusive value of 0.
                                    if (lDOCDetailsTemp.VATRate != 0) {
                                        llTotalTaxable += lDOCDetailsTemp.LineTotalIncl;
                                    } else {
                                        llTotalExempt += lDOCDetailsTemp.LineTotalIncl;
                                    }

                                    //Update Stock Balance
                                    boolean lProcessStockMovement = true;
                                    // Stock types S, M, K and X never move stock here. Every other
                                    // type, including E and an empty type, does.
                                    if (lDOCDetailsTemp.StockType.equalsIgnoreCase("S")) {
                                        lProcessStockMovement = false;
                                    } else if (lDOCDetailsTemp.StockType.equalsIgnoreCase("M")) {
                                        lProcessStockMovement = false;
                                    } else if (lDOCDetailsTemp.StockType.equalsIgnoreCase("K")) {
                                        lProcessStockMovement = false;
                                    } else if (lDOCDetailsTemp.StockType.equalsIgnoreCase("X")) {
                                        lProcessStockMovement = false;
                                    }

                                    // Quantity, cases and weight start positive and are then given
                                    // a direction. Sale types take stock out, and till-sign mode
                                    // can turn E lines back the other way. Cases are truncated to
                                    // whole numbers by the int cast.
                                    if (lProcessStockMovement) {
                                        double StockRankBalanceQty = lDOCDetailsTemp.LinkQty;
                                        int StockRankCaseQty = (int) lDOCDetailsTemp.Cases;
                                        double StockRankWeight = lDOCDetailsTemp.Weight;

                                        // POSCSH, DEBAPC and POSASL are outgoing, so their
                                        // movement is negated. With 18 link units, the balance
                                        // moves by -18.
                                        if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSH") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPC") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSASL")) {
                                            StockRankBalanceQty = lDOCDetailsTemp.LinkQty * -1;
                                            StockRankCaseQty = (int) lDOCDetailsTemp.Cases * -1;
                                            StockRankWeight = lDOCDetailsTemp.Weight * -1;
                                        }

                                        //Change stock movement flow to source type
                                        if (llUseTillSignMode) {
                                            // Second flip for E lines in till-sign mode. A POSASL
                                            // E line with 18 link units ends at +18.
                                            if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                if (lDOCDetailsTemp.StockType.equalsIgnoreCase("E")) {
                                                    StockRankBalanceQty = StockRankBalanceQty * -1;
                                                    StockRankCaseQty = StockRankCaseQty * -1;
                                                    StockRankWeight = StockRankWeight * -1;
                                                }
                                            }
                                        }

                                        // Only lines whose upper-cased stock type is in
                                        // BALANCE_STOCK_TYPES update STKBalance. A missing balance
                                        // row is started empty for the line's CO, BRANCH, stock
                                        // code and warehouse.
                                        if (BALANCE_STOCK_TYPES.contains(lDOCDetailsTemp.StockType.toUpperCase())) {
                                            STKBalance lSTKBalance = lLocalStockDB.CalcSTKBalances(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, lDOCDetailsTemp.StockCode, lDOCDetailsTemp.Wh);

                                            if (lSTKBalance == null) {
                                                lSTKBalance = new STKBalance();
                                                lSTKBalance.STOCKCODE = lDOCDetailsTemp.StockCode;
                                                lSTKBalance.CO = lDOCDetailsTemp.CO;
                                                lSTKBalance.BRANCH = lDOCDetailsTemp.BRANCH;
                                                lSTKBalance.WH = lDOCDetailsTemp.Wh;
                                            }

                                            // LastInvoiceNo receives the order document number,
                                            // not the new invoice number.
                                            lSTKBalance.LastInvoiceNo = lORDPickSlipHdr.DocNo;
                                            lSTKBalance.Cases += StockRankCaseQty;
                                            lSTKBalance.Weight += StockRankWeight;

                                            // On-hand moves only for the POS sale and return
                                            // types. Consignment moves for DEBAPI and DEBAPC, and
                                            // sales-order quantity for DEBSOR. Cases and weight
                                            // move for every type that reaches this point.
                                            if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSH") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSR") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSART") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSASL")) {
                                                lSTKBalance.Onhand += StockRankBalanceQty;
                                            }

                                            if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPI") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPC")) {
                                                lSTKBalance.Consignment += StockRankBalanceQty;
                                            }

                                            if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBSOR")) {
                                                lSTKBalance.SalesOrder += StockRankBalanceQty;
                                            }
                                            //Update the stock balance
                                            lLocalStockDB.updateSTKBalance(lSTKBalance);
                                            // Each balance write queues an STKBAL trigger keyed by
                                            // stock code and warehouse.
                                            lLocalHubDB.createAppTrigger(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, "STKBAL", "UPDATE", "", "", lSTKBalance.STOCKCODE, "", "", lSTKBalance.WH, "");
                                        }

                                        //B.10.2 - Update the indaba
                                        if (Utils.Number_Map_String(GENESIS.SYS_Param, 198).equalsIgnoreCase("Y")) {
                                            // When system parameter 198 is Y and the item is a
                                            // beverage item, each moving line queues a BEEINA
                                            // server trigger.
                                            if (lSTKMaster.BEVERAGEITEM.equalsIgnoreCase("Y")) {
                                                lLocalHubDB.createSvrTrig(false, lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, "BEEINA", "", lDOCDetailsTemp.StockCode, lDOCDetailsTemp.LinkCode, lDocHeaderCopy.Account, lDOCDetailsTemp.StockType, "", "", "", "");
                                            }
                                        }
                                    }

                                    // Kit (K) and X lines get no stock transaction of their own.
                                    // Kit children get theirs in the kit block below.
                                    if (lDOCDetailsTemp.StockType.equalsIgnoreCase("K")) {
                                    } else {
                                        //B.10.1 - Create the stock transaction lines
                                        if (lDOCDetailsTemp.StockType.equalsIgnoreCase("X")) {
                                        } else {
                                            // The transaction is built from the invoice line, so
                                            // it carries the invoice TXTP and DocNo.
                                            llSTKTxan = Utils.GetSTKTxan(lDOCDetailsTemp);
                                            // Units fall back to the line's Units when the built
                                            // transaction has none. A link quantity below the
                                            // quantity is rebuilt as QTY × UNITS, so QTY 2 with
                                            // UNITS 12 and LINKQTY 0 becomes 24.
                                            if (llSTKTxan.UNITS <= 0) {
                                                llSTKTxan.UNITS = lDOCDetailsTemp.Units;
                                            }
                                            if (llSTKTxan.LINKQTY < llSTKTxan.QTY) {
                                                llSTKTxan.LINKQTY = llSTKTxan.QTY * llSTKTxan.UNITS;
                                            }

                                            llSTKTxan.DETAILS = lDocHeaderCopy.Details;
                                            llSTKTxan.TRANTIME = lDocHeaderCopy.TranTime;
                                            llSTKTxan.WH = lDocHeaderCopy.WH;
                                            llSTKTxan.REFNO = "";
                                            // Sale stock transactions are credits. Till-sign E
                                            // lines on POSCSH or POSASL become debits.
                                            llSTKTxan.DRCR = "C";
                                            if (llUseTillSignMode) {
                                                if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                    if (lDOCDetailsTemp.StockType.equalsIgnoreCase("E")) {
                                                        llSTKTxan.DRCR = "D";
                                                    }
                                                }
                                            }
                                            llSTKTxan.VersionNo = lDocHeaderCopy.Version;
                                            llSTKTxan.DTODate = lDocHeaderCopy.DTODate;
                                            llSTKTxan.DTOTime = lDocHeaderCopy.DTOTime;
                                            llSTKTxan.DTOUser = lDocHeaderCopy.DTOUser;
                                            llSTKTxan.DTOMacID = lDocHeaderCopy.DTOMacID;
                                            //Add Stock Transaction Item Line
                                            llSTKTxans.add(llSTKTxan);
                                        }
                                    }

                                    // Daily statistics skip K, M and X lines, order, quote and
                                    // consignment types, and any line when the day number could
                                    // not be derived.
                                    if (lDOCDetailsTemp.StockType.equalsIgnoreCase("K") || lDOCDetailsTemp.StockType.equalsIgnoreCase("M") || lDOCDetailsTemp.StockType.equalsIgnoreCase("X") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBSOR") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBQOT") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPI") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPC") || lDayNo <= 0) {
                                        //D.12 - Daily stats should not include memo items
                                    } else {
                                        //B.11 - Update daily stats
                                        llSTKDailyStats = lLocalStockDB.getSTKDailyStats(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, lDOCDetailsTemp.StockCode, lDOCDetailsTemp.LinkCode, lDocHeaderCopy.AP, lDayNo);
                                        // A missing statistics row for this stock code, link code,
                                        // period and day is started empty, and its key fields are
                                        // filled below.
                                        if (llSTKDailyStats == null) {
                                            llSTKDailyStats = new STKDailyStats();
                                        }

                                        llSTKDailyStats.CO = lDOCDetailsTemp.CO;
                                        llSTKDailyStats.Branch = lDOCDetailsTemp.BRANCH;
                                        llSTKDailyStats.StockCode = lDOCDetailsTemp.StockCode;
                                        llSTKDailyStats.LinkCode = lDOCDetailsTemp.LinkCode;
                                        llSTKDailyStats.Period = lDOCDetailsTemp.AP;
                                        llSTKDailyStats.DayNo = lDayNo;
                                        llSTKDailyStats.Units = lDOCDetailsTemp.Units;

                                        // Rebate here uses RebAmnt rounded to 2 places, while the
                                        // header total rebate uses RebAvgAmnt.
                                        double lRebateAmount = Utils.sg_RoundTo(lDOCDetailsTemp.Quantity * lDOCDetailsTemp.RebAmnt, 2);
                                        double lSaleLinkQty = lDOCDetailsTemp.Quantity * lDOCDetailsTemp.Units;
                                        double lSaleQty = lDOCDetailsTemp.Quantity;
                                        double lSaleCost = lDOCDetailsTemp.TotalCostExcl;
                                        double lSaleExcl = lDOCDetailsTemp.LineTotalExcl;

                                        // Returns are recorded in statistics as negative sales.
                                        // Till-sign mode then flips E lines on POSCSH or POSASL.
                                        if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSR") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSART")) {
                                            lSaleLinkQty = lSaleLinkQty * -1;
                                            lSaleQty = lSaleQty * -1;
                                            lSaleCost = lSaleCost * -1;
                                            lSaleExcl = lSaleExcl * -1;
                                        }

                                        //Change stock movement flow to source type
                                        if (llUseTillSignMode) {
                                            if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                if (lDOCDetailsTemp.StockType.equalsIgnoreCase("E")) {
                                                    lSaleLinkQty = lSaleLinkQty * -1;
                                                    lSaleQty = lSaleQty * -1;
                                                    lSaleCost = lSaleCost * -1;
                                                    lSaleExcl = lSaleExcl * -1;
                                                }
                                            }
                                        }

                                        //Increase sales quantity to the total defined on line
                                        llSTKDailyStats.RebateExcl += lRebateAmount;
                                        // Values are added to the day's row, so several sales of
                                        // the same item on one day accumulate.
                                        llSTKDailyStats.SaleQty += lSaleQty;
                                        llSTKDailyStats.LinkQty += lSaleLinkQty;
                                        llSTKDailyStats.SaleCostex += lSaleCost;
                                        llSTKDailyStats.SaleExcl += lSaleExcl;

                                        // Any Promotion value other than N, in any case, also adds
                                        // the line to the promo columns.
                                        if (!lDOCDetailsTemp.Promotion.equalsIgnoreCase("N")) {
                                            llSTKDailyStats.PromoQty += lSaleQty;
                                            llSTKDailyStats.PromoCost += lSaleCost;
                                            llSTKDailyStats.PromoSale += lSaleExcl;
                                            llSTKDailyStats.PromoLinkQty += lSaleLinkQty;
                                        }

                                        //Update the Store Activity
                                        lLocalStockDB.updateSTKDailyStats(llSTKDailyStats, false);
                                        lLocalHubDB.createAppTrigger(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, "STKMST", "UPDATE", "N", "", llSTKDailyStats.StockCode, llSTKDailyStats.LinkCode, "", "", "");
                                    }

                                    //Kit sales and balance calculations, pick child items
                                    if (lDOCDetailsTemp.StockType.equalsIgnoreCase("K") && !lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBSOR") && !lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBQOT")) {
                                        double lKitAvgCostExcl;
                                        double kitCost = 0;
                                        List<STKKitMaster> llSTKKitMasterKit = lLocalStockDB.searchSTKKitMaster(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, lDOCDetailsTemp.StockCode, "", 0, 0);
                                        STKMaster llKitSTKMaster;
                                        //D.13 - Step 1
                                        for (STKKitMaster llSTKKitMaster1 : llSTKKitMasterKit) {
                                            // Step 1 sums child AvgCostExcl × KITQTY over the
                                            // children whose stock record exists. In till-sign
                                            // mode, an E parent on POSCSH or POSASL subtracts
                                            // instead. For example, children costing 2 × 5.00 and
                                            // 1 × 30.00 give kitCost 40.00.
                                            llKitSTKMaster = lLocalStockDB.getSTKMaster(llSTKKitMaster1.CO, llSTKKitMaster1.BRANCH, llSTKKitMaster1.KITSTOCKCODE, llSTKKitMaster1.KITLINKCODE);
                                            if (llKitSTKMaster != null) {
                                                if (llUseTillSignMode) {
                                                    if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                        if (lDOCDetailsTemp.StockType.equalsIgnoreCase("E")) {
                                                            kitCost -= (llKitSTKMaster.AvgCostExcl * (llSTKKitMaster1.KITQTY));
                                                        } else {
                                                            kitCost += (llKitSTKMaster.AvgCostExcl * (llSTKKitMaster1.KITQTY));
                                                        }
                                                    } else {
                                                        kitCost += (llKitSTKMaster.AvgCostExcl * (llSTKKitMaster1.KITQTY));
                                                    }
                                                } else {
                                                    kitCost += (llKitSTKMaster.AvgCostExcl * (llSTKKitMaster1.KITQTY));
                                                }
                                            }
                                        }
                                        //D.13 - Step 2
                                        for (STKKitMaster llSTKKitMaster : llSTKKitMasterKit) {
                                            // Step 2 handles each child. A child without a stock
                                            // record is logged as KIT-ERR and skipped, without
                                            // stopping the save.
                                            llKitSTKMaster = lLocalStockDB.getSTKMaster(llSTKKitMaster.CO, llSTKKitMaster.BRANCH, llSTKKitMaster.KITSTOCKCODE, llSTKKitMaster.KITLINKCODE);
                                            if (llKitSTKMaster != null) {
                                                lKitAvgCostExcl = llKitSTKMaster.AvgCostExcl;
                                                double lKitAvgCostIncl = llKitSTKMaster.AvgCostIncl;

                                                double lKitLineTotalExcl = lDOCDetailsTemp.LineTotalExcl;
                                                // The child's cost margin percentage. AvgCostIncl
                                                // 5.75 against AvgCostExcl 5.00 gives 0.75 / 5.00 ×
                                                // 100 = 15.
                                                double lKitMargin = (lKitAvgCostIncl - lKitAvgCostExcl);
                                                double lKitPercentage = 0;
                                                double lKitCostEx = 0;
                                                if (lKitMargin != 0) {
                                                    //Calculate margin
                                                    lKitPercentage = Utils.sg_RoundTo((lKitMargin / lKitAvgCostExcl) * 100, 5);
                                                }

                                                // Using the step 1 example, a child with 2 × 5.00 =
                                                // 10.00 of the 40.00 kit cost has a share of 25. A
                                                // child with zero average cost keeps a share of 0.
                                                if (lKitAvgCostExcl != 0) {
                                                    //Share of this child item in the kit cost, as a percentage
                                                    lKitCostEx = Utils.sg_RoundTo((llSTKKitMaster.KITQTY * lKitAvgCostExcl) / kitCost * 100, 5);
                                                }

                                                // Child quantities scale with the parent quantity.
                                                // KITQTY 2 with KITUNITS 6 on 3 kits gives a balance
                                                // quantity of 6 and a link quantity of 36.
                                                double lKitTotalUnits = llSTKKitMaster.KITQTY * llSTKKitMaster.KITUNITS;
                                                double lKitQuantity = llSTKKitMaster.KITQTY;
                                                double lKitBalanceQty = lKitQuantity * lDOCDetailsTemp.Quantity;
                                                double lKitLinkQty = lKitTotalUnits * lDOCDetailsTemp.Quantity;
                                                double lKitTxanLinkQty = lKitLinkQty;
                                                double lKitCost = kitCost;
                                                // With a share of 25, the child carries 25% of
                                                // kitCost and 25% of the parent's line excl. With a
                                                // share of 0, it keeps the whole kitCost and the
                                                // whole parent line excl.
                                                if (lKitCostEx != 0) {
                                                    lKitCost = (lKitCostEx / 100) * kitCost;
                                                    lKitLineTotalExcl = (lDOCDetailsTemp.LineTotalExcl * (lKitCostEx / 100));
                                                }

                                                double lKitRebate = (llSTKKitMaster.KITQTY * lKitAvgCostExcl) * lDOCDetailsTemp.Quantity;

                                                // The child's transaction tax amount is its margin
                                                // percentage applied to its share of the line excl.
                                                // The child price is the parent PriceExcl scaled by
                                                // the same share.
                                                double lKitGP = Utils.sg_RoundTo((lKitPercentage / 100) * lKitLineTotalExcl, 5);
                                                double lKitPriceExcl = Utils.sg_RoundTo(lDOCDetailsTemp.PriceExcl * (lKitCostEx / 100), 5);

                                                // Child stock types M, K and X do not touch stock
                                                // balances. Other child types follow the parent's
                                                // sign rules.
                                                if (llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("M") || llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("K") || llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("X")) {

                                                } else {

                                                    int lKitCases = llKitSTKMaster.CasePall;
                                                    double lKitWeight = llKitSTKMaster.WEIGHT;
                                                    // For outgoing types, the child's cases and weight
                                                    // are taken from the parent line, not from the
                                                    // child's own CasePall and WEIGHT.
                                                    if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSH") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPC") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSASL")) {
                                                        lKitLinkQty = lKitLinkQty * -1;
                                                        lKitCases = (int) lDOCDetailsTemp.Cases * -1;
                                                        lKitWeight = lDOCDetailsTemp.Weight * -1;
                                                    }
                                                    //Change stock movement flow to source type
                                                    if (llUseTillSignMode) {
                                                        if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                            if (llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("E")) {
                                                                lKitLinkQty = lKitLinkQty * -1;
                                                                lKitCases = lKitCases * -1;
                                                                lKitWeight = lKitWeight * -1;
                                                            }
                                                        }
                                                    }

                                                    // The balance update is gated on the parent line's
                                                    // stock type, but it is applied to the child's stock
                                                    // code in the parent line's warehouse.
                                                    if (BALANCE_STOCK_TYPES.contains(lDOCDetailsTemp.StockType.toUpperCase())) {
                                                        STKBalance llSTKBalance = lLocalStockDB.CalcSTKBalances(llKitSTKMaster.CO, llKitSTKMaster.BRANCH, llKitSTKMaster.STOCKCODE, lDOCDetailsTemp.Wh);

                                                        if (llSTKBalance == null) {
                                                            llSTKBalance = new STKBalance();
                                                            llSTKBalance.STOCKCODE = llKitSTKMaster.STOCKCODE;
                                                            llSTKBalance.CO = llKitSTKMaster.CO;
                                                            llSTKBalance.BRANCH = llKitSTKMaster.BRANCH;
                                                            llSTKBalance.WH = lDOCDetailsTemp.Wh;
                                                        }

                                                        llSTKBalance.LastInvoiceNo = lORDPickSlipHdr.DocNo;
                                                        llSTKBalance.Cases += lKitCases;
                                                        llSTKBalance.Weight += lKitWeight;

                                                        if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSH") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSR") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSART") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSASL")) {
                                                            llSTKBalance.Onhand += lKitLinkQty;
                                                        }

                                                        if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPI") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPC")) {
                                                            llSTKBalance.Consignment += lKitLinkQty;
                                                        }

                                                        if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBSOR")) {
                                                            llSTKBalance.SalesOrder += lKitLinkQty;
                                                        }

                                                        //Update the stock balance
                                                        lLocalStockDB.updateSTKBalance(llSTKBalance);
                                                        lLocalHubDB.createAppTrigger(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, "STKBAL", "UPDATE", "", "", llSTKBalance.STOCKCODE, "", "", llSTKBalance.WH, "");
                                                    }
                                                }

                                                // Child daily statistics follow the same exclusions
                                                // as parent lines, except that stock type is not
                                                // checked.
                                                if (!lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBSOR") && !lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBQOT") && !lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPI") && !lDOCDetailsTemp.TXTP.equalsIgnoreCase("DEBAPC") && lDayNo > 0) {
                                                    //Increase sales quantity to the total defined on line
                                                    llSTKDailyStats = lLocalStockDB.getSTKDailyStats(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, llSTKKitMaster.KITSTOCKCODE, llSTKKitMaster.KITLINKCODE, lDocHeaderCopy.AP, lDayNo);

                                                    if (llSTKDailyStats == null) {
                                                        llSTKDailyStats = new STKDailyStats();
                                                    }

                                                    llSTKDailyStats.CO = lDOCDetailsTemp.CO;
                                                    llSTKDailyStats.Branch = lDOCDetailsTemp.BRANCH;
                                                    llSTKDailyStats.StockCode = llSTKKitMaster.KITSTOCKCODE;
                                                    llSTKDailyStats.LinkCode = llSTKKitMaster.KITLINKCODE;
                                                    llSTKDailyStats.Period = lDOCDetailsTemp.AP;
                                                    llSTKDailyStats.DayNo = lDayNo;
                                                    llSTKDailyStats.Units = llSTKKitMaster.KITUNITS;

                                                    double lSaleLinkQty = lKitTxanLinkQty;
                                                    double lSaleQty = lKitBalanceQty;
                                                    double lSaleCost = lKitCost;
                                                    double lSaleExcl = lKitLineTotalExcl;

                                                    if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSR") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSART")) {
                                                        lSaleLinkQty = lSaleLinkQty * -1;
                                                        lSaleQty = lSaleQty * -1;
                                                        lSaleCost = lSaleCost * -1;
                                                        lSaleExcl = lSaleExcl * -1;
                                                    }

                                                    //Change stock movement flow to source type
                                                    if (llUseTillSignMode) {
                                                        if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                            if (llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("E")) {
                                                                lSaleLinkQty = lSaleLinkQty * -1;
                                                                lSaleQty = lSaleQty * -1;
                                                                lSaleCost = lSaleCost * -1;
                                                                lSaleExcl = lSaleExcl * -1;
                                                            }
                                                        }
                                                    }

                                                    llSTKDailyStats.RebateExcl += lKitRebate;
                                                    llSTKDailyStats.SaleQty += lSaleQty;
                                                    llSTKDailyStats.LinkQty += lSaleLinkQty;
                                                    llSTKDailyStats.SaleCostex += lSaleCost;
                                                    llSTKDailyStats.SaleExcl += lSaleExcl;

                                                    //Promo Calculations
                                                    if (!lDOCDetailsTemp.Promotion.equalsIgnoreCase("N")) {
                                                        llSTKDailyStats.PromoQty += lSaleQty;
                                                        llSTKDailyStats.PromoCost += lSaleCost;
                                                        llSTKDailyStats.PromoSale += lSaleExcl;
                                                        llSTKDailyStats.PromoLinkQty += lSaleLinkQty;
                                                    }

                                                    //Update the Store Activity
                                                    lLocalStockDB.updateSTKDailyStats(llSTKDailyStats, false);
                                                    lLocalHubDB.createAppTrigger(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, "STKMST", "UPDATE", "N", "", llSTKDailyStats.StockCode, llSTKDailyStats.LinkCode, "", "", "");
                                                }

                                                // Every child except K and X gets a stock
                                                // transaction under the invoice TXTP and DocNo. Its
                                                // DETAILS name the parent stock code.
                                                if (!llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("K") && !llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("X")) {
                                                    STKTxan llTaxTXan = new STKTxan();
                                                    llTaxTXan.CO = llSTKKitMaster.CO;
                                                    llTaxTXan.BRANCH = llSTKKitMaster.BRANCH;
                                                    //Stock Info
                                                    llTaxTXan.STOCKCODE = llKitSTKMaster.STOCKCODE;
                                                    llTaxTXan.LINKCODE = llKitSTKMaster.LINKCODE;
                                                    //Transaction Info
                                                    llTaxTXan.TXTP = lDOCDetailsTemp.TXTP;
                                                    llTaxTXan.TRANDATE = lDocHeaderCopy.TranDate;
                                                    llTaxTXan.AP = lDOCDetailsTemp.AP;
                                                    llTaxTXan.DOCNO = lDOCDetailsTemp.DocNo;
                                                    llTaxTXan.DETAILS = "KIT SALE ON CODE : " + lDOCDetailsTemp.StockCode;
                                                    llTaxTXan.WH = lDOCDetailsTemp.Wh;
                                                    llTaxTXan.QTY = lKitBalanceQty;
                                                    llTaxTXan.LINKQTY = lKitTxanLinkQty;
                                                    llTaxTXan.KITQTY = lKitBalanceQty;
                                                    llTaxTXan.PRICE = lKitPriceExcl;
                                                    llTaxTXan.AMOUNT = lKitLineTotalExcl;
                                                    llTaxTXan.DRCR = "C";
                                                    if (llUseTillSignMode) {
                                                        if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                            if (llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("E")) {
                                                                llTaxTXan.DRCR = "D";
                                                            }
                                                        }
                                                    }
                                                    llTaxTXan.TAXAMOUNT = lKitGP;
                                                    llTaxTXan.TAXRATE = lKitPercentage;
                                                    llTaxTXan.TAXINDICATOR = lDOCDetailsTemp.VATIndicator;
                                                    llTaxTXan.SUPERVISOR = lDOCDetailsTemp.Supervisor;
                                                    llTaxTXan.VersionNo = lDocHeaderCopy.Version;
                                                    llTaxTXan.UNITS = llSTKKitMaster.KITUNITS;
                                                    llTaxTXan.DTODate = lDocHeaderCopy.DTODate;
                                                    llTaxTXan.DTOTime = lDocHeaderCopy.DTOTime;
                                                    llTaxTXan.DTOUser = lDocHeaderCopy.DTOUser;
                                                    llTaxTXan.DTOMacID = lDocHeaderCopy.DTOMacID;

                                                    // Child costs are rounded with the company cost
                                                    // decimals (default 5), not with the item's own
                                                    // COSTDECIMAL.
                                                    llTaxTXan.LastCostExcl = Utils.sg_RoundTo(llKitSTKMaster.LastCostExcl, llCostDecimalPlaces);
                                                    llTaxTXan.LastCostIncl = Utils.sg_RoundTo(llKitSTKMaster.LastCostIncl, llCostDecimalPlaces);
                                                    llTaxTXan.AVGCostExcl = Utils.sg_RoundTo(llKitSTKMaster.AvgCostExcl, llCostDecimalPlaces);
                                                    llTaxTXan.AVGCostIncl = Utils.sg_RoundTo(llKitSTKMaster.AvgCostIncl, llCostDecimalPlaces);

                                                    if (llTaxTXan.UNITS <= 0) {
                                                        llTaxTXan.UNITS = llKitSTKMaster.UNITS;
                                                    }
                                                    if (llTaxTXan.LINKQTY < llTaxTXan.QTY) {
                                                        llTaxTXan.LINKQTY = llTaxTXan.QTY * llTaxTXan.UNITS;
                                                    }

                                                    llSTKTxans.add(llTaxTXan);
                                                }

                                                // Kit sales rows are keyed by the parent stock code,
                                                // period and day. This update runs once per child
                                                // found, with the parent line's values.
                                                STKKitSales llKitSTKSales = new STKKitSales();
                                                llKitSTKSales.CO = lDOCDetailsTemp.CO;
                                                llKitSTKSales.Branch = lDOCDetailsTemp.BRANCH;
                                                llKitSTKSales.StockCode = lDOCDetailsTemp.StockCode;
                                                llKitSTKSales.DayNo = lDayNo;
                                                llKitSTKSales.Period = lDocHeaderCopy.AP;

                                                double lRebateAmount = lDOCDetailsTemp.RebAvgAmnt * lDOCDetailsTemp.Quantity;
                                                double lSaleLinkQty = lDOCDetailsTemp.Quantity;
                                                double lSaleCost = lDOCDetailsTemp.TotalCostExcl;
                                                double lSaleExcl = lDOCDetailsTemp.LineTotalExcl;

                                                if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSR") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSART")) {
                                                    lSaleLinkQty = lSaleLinkQty * -1;
                                                    lSaleCost = lSaleCost * -1;
                                                    lSaleExcl = lSaleExcl * -1;
                                                    lRebateAmount = lRebateAmount * -1;
                                                }

                                                if (llUseTillSignMode) {
                                                    if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                        if (llKitSTKMaster.STOCKTYPE.equalsIgnoreCase("E")) {
                                                            lSaleLinkQty = lSaleLinkQty * -1;
                                                            lSaleCost = lSaleCost * -1;
                                                            lSaleExcl = lSaleExcl * -1;
                                                            lRebateAmount = lRebateAmount * -1;
                                                        }
                                                    }
                                                }

                                                llKitSTKSales.SaleQty += lSaleLinkQty;
                                                llKitSTKSales.SaleCostex += lSaleCost;
                                                llKitSTKSales.SaleExcl += lSaleExcl;
                                                llKitSTKSales.RebateExcl += lRebateAmount;

                                                llKitSTKSales.DTOUser = lDocHeaderCopy.DTOUser;
                                                llKitSTKSales.DTOMacID = GENESIS.DEVICE_ID;
                                                llKitSTKSales.DTOTime = GENESIS.timeFormat.format(lCurDate);
                                                llKitSTKSales.DTODate = GENESIS.dateFormat.format(lCurDate);

                                                lLocalStockDB.updateSTKKitSales(llKitSTKSales, false);
                                                lLocalHubDB.createAppTrigger(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, "STKMST", "UPDATE", "N", "", lDOCDetailsTemp.StockCode, lDOCDetailsTemp.LinkCode, "", "", "");
                                            } else {
                                                // A missing child stock record is logged and does
                                                // not stop the posting.
                                                lLocalHubDB.createAppLogs("KIT-ERR", "A kit item could not be found.", "Parent Stock Code: <b>" + llSTKKitMaster.STOCKCODE + "</b>", "Kit Child Item NOT Found<br>Parent Stock Code: <b>" + llSTKKitMaster.STOCKCODE + "</b><br>Child Stock Code: <b>" + llSTKKitMaster.KITSTOCKCODE + "</b><br>Child Link Code: <b>" + llSTKKitMaster.KITLINKCODE + "</b>", "", "");
                                            }
                                        }

                                        // Parent kit daily sales are updated once per kit line,
                                        // and only when a day number exists.
                                        if (lDayNo > 0) {
                                            STKKitSales llKitSTKDailyStats = lLocalStockDB.getSTKKitSales(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, lDOCDetailsTemp.StockCode, lDocHeaderCopy.AP, lDayNo);
                                            if (llKitSTKDailyStats == null) {
                                                llKitSTKDailyStats = new STKKitSales();
                                            }
                                            llKitSTKDailyStats.CO = lDOCDetailsTemp.CO;
                                            llKitSTKDailyStats.Branch = lDOCDetailsTemp.BRANCH;
                                            llKitSTKDailyStats.StockCode = lDOCDetailsTemp.StockCode;
                                            llKitSTKDailyStats.Period = lDOCDetailsTemp.AP;
                                            llKitSTKDailyStats.DayNo = lDayNo;

                                            double lRebateAmount = Utils.sg_RoundTo(lDOCDetailsTemp.Quantity * lDOCDetailsTemp.RebAmnt, 2);
                                            double lSaleLinkQty = lDOCDetailsTemp.Quantity;
                                            double lSaleCost = lDOCDetailsTemp.TotalCostExcl;
                                            double lSaleExcl = lDOCDetailsTemp.LineTotalExcl;

                                            if (lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSCSR") || lDOCDetailsTemp.TXTP.equalsIgnoreCase("POSART")) {
                                                lSaleLinkQty = lSaleLinkQty * -1;
                                                lSaleCost = lSaleCost * -1;
                                                lSaleExcl = lSaleExcl * -1;
                                                llKitSTKDailyStats.ReturnRebate += lRebateAmount;
                                                llKitSTKDailyStats.ReturnQty += lSaleLinkQty;
                                                llKitSTKDailyStats.ReturnCostex += lSaleCost;
                                                llKitSTKDailyStats.RebateExcl += lSaleExcl;
                                            }

                                            //Change stock movement flow to source type
                                            if (llUseTillSignMode) {
                                                if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                                    if (lDOCDetailsTemp.StockType.equalsIgnoreCase("E")) {
                                                        lSaleLinkQty = lSaleLinkQty * -1;
                                                        lSaleCost = lSaleCost * -1;
                                                        lSaleExcl = lSaleExcl * -1;
                                                        lRebateAmount = lRebateAmount * -1;
                                                    }
                                                }
                                            }

                                            llKitSTKDailyStats.RebateExcl += lRebateAmount;
                                            llKitSTKDailyStats.SaleQty += lSaleLinkQty;
                                            llKitSTKDailyStats.SaleCostex += lSaleCost;
                                            llKitSTKDailyStats.SaleExcl += lSaleExcl;

                                            //Update the Store Activity
                                            lLocalStockDB.updateSTKKitSales(llKitSTKDailyStats, false);
                                            lLocalHubDB.createAppTrigger(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, "STKMST", "UPDATE", "N", "", llKitSTKDailyStats.StockCode, "", "", "", "");
                                        }

                                        //Increase the beverage indba request
                                        if (Utils.Number_Map_String(GENESIS.SYS_Param, 198).equalsIgnoreCase("Y")) {
                                            // Kit lines queue their own BEEINA trigger here,
                                            // because they skipped the stock movement block above.
                                            if (lSTKMaster.BEVERAGEITEM.equalsIgnoreCase("Y")) {
                                                lLocalHubDB.createSvrTrig(false, lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, "BEEINA", "", lPOSOrdersTemp.StockCode, lPOSOrdersTemp.LinkCode, lDocHeaderCopy.Account, lDOCDetailsTemp.StockType, "", "", "", "");
                                            }
                                        }
                                    }

                                    //Append this cart item to array
                                    llDocDetails.add(lDOCDetailsTemp);
                                }

                                // Every picked line is counted, whatever its stock type.
                                lDocHeaderCopy.DetailLines = llTotalLines;
                                lDocHeaderCopy.points_acquired = llLoyaltyPoints;

                                lDocHeaderCopy.LoyaltyPnts = llLoyaltyPoints;

                                // When company parameter 73 is Y, a supplied VIP member always
                                // overwrites the invoice VIP number and is recorded in UField4.
                                if (Utils.Number_Map_String(GENESIS.CO_Param, 73).equalsIgnoreCase("Y")) {
                                    if (lVIPMember != null) {
                                        lDocHeaderCopy.Vipno = String.valueOf(lVIPMember.VIPNo);
                                        lDocHeaderCopy.UField4 = "VIP-MemberNo-" + lVIPMember.VIPNo + "-CardNo-" + lVIPMember.VIPCardNo;
                                    }
                                }

                                // Money totals round to sell decimals, and cost, profit and rebate
                                // totals round to cost decimals. Header profit and ManProfit are
                                // set to the same value.
                                lDocHeaderCopy.TotalIncl = Utils.sg_RoundTo(llTotalIncl, llSellDecimalPlaces);
                                lDocHeaderCopy.TotalExcl = Utils.sg_RoundTo(llTotalExcl, llSellDecimalPlaces);
                                lDocHeaderCopy.TotalCostExcl = Utils.sg_RoundTo(llTotalCostExcl, llCostDecimalPlaces);
                                lDocHeaderCopy.TotalCostIncl = Utils.sg_RoundTo(llTotalCostIncl, llCostDecimalPlaces);
                                lDocHeaderCopy.ManProfit = lDocHeaderCopy.Profit = Utils.sg_RoundTo(llTotalProfit, llCostDecimalPlaces);
                                lDocHeaderCopy.TotalVAT = Utils.sg_RoundTo(llTotalVat, llSellDecimalPlaces);
                                lDocHeaderCopy.TotalExempt = Utils.sg_RoundTo(llTotalExempt, llSellDecimalPlaces);
                                lDocHeaderCopy.TotalTaxable = Utils.sg_RoundTo(llTotalTaxable, llSellDecimalPlaces);
                                lDocHeaderCopy.Weight = Utils.sg_RoundTo(llTotalWeight, llWeightDecimalPlaces);
                                lDocHeaderCopy.TotalRebAmnt = Utils.sg_RoundTo(llTotalRebate, llCostDecimalPlaces);

                                // The invoice is posted on account. No tender is recorded, Paid is
                                // 0, and the whole inclusive total is left as Balance.
                                lDocHeaderCopy.Cash = 0;
                                lDocHeaderCopy.Cheques = 0;
                                lDocHeaderCopy.CreditCards = 0;
                                lDocHeaderCopy.Vouchers = 0;
                                lDocHeaderCopy.Transfers = 0;

                                lDocHeaderCopy.Paid = 0;
                                lDocHeaderCopy.Balance = lDocHeaderCopy.TotalIncl;

                                // Ageing buckets come from the balance generated before this
                                // invoice. Without a balance row, they keep the values cloned from
                                // the order.
                                if (lDEBBalance != null) {
                                    lDocHeaderCopy.DCurr = lDEBBalance.DCurr;
                                    lDocHeaderCopy.D030 = lDEBBalance.D030;
                                    lDocHeaderCopy.D060 = lDEBBalance.D060;
                                    lDocHeaderCopy.D090 = lDEBBalance.D090;
                                    lDocHeaderCopy.D120 = lDEBBalance.D120;
                                    lDocHeaderCopy.D150 = lDEBBalance.D150;
                                    lDocHeaderCopy.D180 = lDEBBalance.D180;
                                    lDocHeaderCopy.DOver = lDEBBalance.DOver;
                                }

                                //D.14 - Save the document
                                if (lLocalDocumentDB.updateDOCHeader(lDocHeaderCopy, false)) {
                                    //Document updated successfully
                                } else {
                                    // A failed header save returns here. The pick slip, the order
                                    // line stamps and any stock balance and statistics updates
                                    // made above are already written and stay in place.
                                    lSparseArray.put(0, "X");
                                    lSparseArray.put(1, "Failed To Save Invoice Document Header[LOCAL]!");
                                    return lSparseArray;
                                }

                                //D.18 - Delete the existing stock transactions of the document
                                lLocalStockDB.deleteSTKTxan(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, lDocHeaderCopy.TXTP, lDocHeaderCopy.DocNo);

                                //F.1 - Clear the document details
                                lLocalDocumentDB.clearDOCDetails(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, lDocHeaderCopy.TXTP, lDocHeaderCopy.DocNo);
                                //D.19 - Save Stock Transactions
                                lLocalStockDB.createSTKTxan(llSTKTxans);
                                //D.20 - Save Document Details
                                lLocalDocumentDB.createDOCDetails(llDocDetails);

                                // The clear-then-create steps above replace any stock transactions
                                // and detail lines already stored under this invoice key, so the
                                // stored rows are exactly the ones built in this call. From here
                                // on, slot 4 of the result carries the invoice number.
                                llInvoiceNumber = lDocHeaderCopy.DocNo;

                                //D.23 - Post General Ledger
                                if (llAutoPostGL && ((lDocHeaderCopy.TXTP.equalsIgnoreCase("POSART") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) && !Utils.Number_Map_String(GENESIS.CO_Param, 66).equalsIgnoreCase("Y"))) {
                                    // GL posting runs only when auto posting is on, the type is
                                    // POSART or POSASL, and company parameter 66 is not Y.
                                    llGLGPosting = new GLGPosting();
                                    llGLGPosting.CO = lDocHeaderCopy.CO;
                                    llGLGPosting.TxTp = lDocHeaderCopy.TXTP;
                                    llGLGPosting.TranDate = lDocHeaderCopy.TranDate;
                                    llGLGPosting.Details = lDocHeaderCopy.Name;
                                    llGLGPosting.AmntIncl = lDocHeaderCopy.TotalIncl;
                                    // The GL excl amount leaves out exempt value. A total excl of
                                    // 130 with 30 exempt posts 100.
                                    llGLGPosting.AmntExcl = lDocHeaderCopy.TotalExcl - lDocHeaderCopy.TotalExempt;
                                    llGLGPosting.AmntCost = lDocHeaderCopy.TotalCostExcl;
                                    llGLGPosting.AmntTax = lDocHeaderCopy.TotalVAT;
                                    llGLGPosting.AmntExempt = lDocHeaderCopy.TotalExempt;
                                    llGLGPosting.SourceBranch = lORDPickSlipHdr.BRANCH;
                                    llGLGPosting.Account = lDocHeaderCopy.Account;
                                    llGLGPosting.DocNo = lDocHeaderCopy.DocNo;
                                    llGLGPosting.DocTxTp = lDocHeaderCopy.TXTP;
                                    llGLGPosting.Details = Utils.WrapText(lDocHeaderCopy.Details, 50);
                                    llGLGPosting.Remarks = Utils.WrapText(lDocHeaderCopy.Details, 50);

                                    // Discount fields are filled only for a positive document
                                    // discount. The discount account number comes from GLG
                                    // parameter 7.
                                    if (lDocHeaderCopy.DocDiscount > 0) {
                                        llGLGPosting.DocDiscount = lDocHeaderCopy.DocDiscount;
                                        llGLGPosting.DiscAccNo = Utils.String2Int(Utils.Number_Map_String(GENESIS.GLG_Param, 7));
                                        llGLGPosting.DocDiscVAT = lDocHeaderCopy.DocDiscVAT;
                                    }

                                    // The GL trigger, carrying the returned GLTrace, is queued
                                    // only when PostGL reports code "0". Other codes leave no
                                    // trigger and do not stop the save.
                                    if (Utils.Number_Map_String(llGLGPosting.PostGL(lLocalHubDB, lLocalDocumentDB), 0).equalsIgnoreCase("0")) {
                                        lLocalHubDB.createAppTrigger(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, "GL", "UPDATE", lDocHeaderCopy.TXTP, lDocHeaderCopy.DocNo, "", "", "", String.valueOf(llGLGPosting.GLTrace), "");
                                    }
                                }

                                //D.24 - Save debtor transactions
                                DEBTxan lDebTxan = new DEBTxan();
                                // The debtor transaction takes CO, Branch and Account from
                                // lDEBMaster, not from the invoice header.
                                lDebTxan.CO = lDEBMaster.CO;
                                lDebTxan.Branch = lDEBMaster.Branch;
                                lDebTxan.DebtorType = lDEBMaster.DebtorType;
                                // An empty debtor type defaults to D.
                                if (lDebTxan.DebtorType.isEmpty()) {
                                    lDebTxan.DebtorType = "D";
                                }

                                lDebTxan.Account = lDEBMaster.Account;
                                lDebTxan.SubAccount = lDEBMaster.Account;
                                lDebTxan.SourceBranch = lDocHeaderCopy.SourceBranch;
                                lDebTxan.TranDate = lDocHeaderCopy.TranDate;
                                lDebTxan.AP = lDocHeaderCopy.AP;
                                lDebTxan.DocType = "";
                                // The debtor transaction's DocNo is the order document number,
                                // while TxTp is the invoice type.
                                lDebTxan.DocNo = lORDPickSlipHdr.DocNo;
                                lDebTxan.TxTp = lDocHeaderCopy.TXTP;
                                if (lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBPMX") || lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBPMT")) {
                                    lDebTxan.Details = "Account Payment";
                                } else {
                                    lDebTxan.Details = lDocHeaderCopy.Details;
                                }
                                if (lDocHeaderCopy.Reference != null) {
                                    // Reference is cut to its first 50 characters. A null
                                    // reference leaves the field unset.
                                    if (lDocHeaderCopy.Reference.length() > 50) {
                                        lDebTxan.Reference = lDocHeaderCopy.Reference.substring(0, 50);
                                    } else {
                                        lDebTxan.Reference = lDocHeaderCopy.Reference;
                                    }
                                }
                                // Amount, VAT and current ageing are the invoice totals rounded to
                                // 2 places. The balance equals the full total because nothing was
                                // paid.
                                lDebTxan.Amount = Utils.sg_RoundTo(lDocHeaderCopy.TotalIncl, 2);
                                lDebTxan.DrCr = lDocHeaderCopy.DrCr;
                                lDebTxan.VATAmount = Utils.sg_RoundTo(lDocHeaderCopy.TotalVAT, 2);
                                lDebTxan.Balance = Utils.sg_RoundTo(lDocHeaderCopy.Balance, 2);
                                lDebTxan.PaidAmount = lDocHeaderCopy.Paid;
                                lDebTxan.PaymentDue = lDocHeaderCopy.PaymentDate;
                                lDebTxan.PaymentDate = lDocHeaderCopy.PaymentDate;
                                lDebTxan.DCurr = Utils.sg_RoundTo(lDocHeaderCopy.TotalIncl, 2);
                                lDebTxan.Gltrace = 0;

                                lDebTxan.DTODate = lDocHeaderCopy.DTODate;
                                lDebTxan.DTOTime = lDocHeaderCopy.DTOTime;
                                lDebTxan.DTOUser = lDocHeaderCopy.DTOUser;
                                lDebTxan.DTOMacID = lDocHeaderCopy.DTOMacID;

                                // The payment date taken from the header is cleared again for
                                // POSASL and POSART below.
                                lDebTxan.Previouspost = "N";
                                lDebTxan.PostingDate = lDocHeaderCopy.TranDate;

                                //Payment date stays empty for sale documents
                                if ((lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSART"))) {
                                    lDebTxan.PaymentDate = "";
                                    lDebTxan.PostingDate = lDocHeaderCopy.TranDate;
                                }

                                // The save result is not checked, so a failure here does not stop
                                // the remaining steps.
                                lLocalAccountDB.updateDEBTxan(lDebTxan);

                                //Add BEE reporting
                                if (Utils.Number_Map_String(GENESIS.SYS_Param, 198).equalsIgnoreCase("Y")) {
                                    if (lDEBMaster.BEESInd.equalsIgnoreCase("Y")) {
                                        lLocalHubDB.createSvrTrig(false, lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, "BEECRD", lDocHeaderCopy.DocNo, "", "", lDocHeaderCopy.Account, "", "", lDocHeaderCopy.TXTP, lDocHeaderCopy.Details, "");
                                    }
                                }

                                //Update pre-authorizations for the sale document
                                if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSART")) {
                                    // A pre-authorization for this account, type and date absorbs
                                    // the invoice total.
                                    DEBPreAuth lDEBPreAuth = lLocalAccountDB.getDEBPreAuth(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, lDocHeaderCopy.Account, lDocHeaderCopy.TXTP, lDocHeaderCopy.TranDate);
                                    //We found pre-authorization for the specified document
                                    if (lDEBPreAuth != null) {
                                        lDEBPreAuth.TOTALUSED += lDocHeaderCopy.TotalIncl;

                                        // The pre-authorization is closed after use unless company
                                        // parameter 74 is B. With B, it stays open and keeps
                                        // accumulating TOTALUSED.
                                        if (!Utils.Number_Map_String(GENESIS.CO_Param, 74).equalsIgnoreCase("B")) {
                                            lDEBPreAuth.Status = "C";
                                        }

                                        lLocalAccountDB.updateDEBPreAuth(lDEBPreAuth);
                                        lLocalHubDB.createAppTrigger(lDEBPreAuth.CO, lDEBPreAuth.Branch, "DEBPREAUTH", "UPDATE", lDEBPreAuth.TxTp, "", "", "", lDEBPreAuth.Account, lDEBPreAuth.TRANDATE, "");
                                    }
                                }
                                //D.28 - Update the debtor balances for invoiced doc
                                if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSART")) {
                                    // Regenerated after the debtor transaction is saved, so the
                                    // stored balance includes this invoice.
                                    lLocalAccountDB.GenerateDEBBalance(lDEBMaster.CO, lDEBMaster.Branch, lDEBMaster.Account, lDocHeaderCopy.AP);
                                }

                                // With parameter 198 on and a BEESInd debtor, a POSASL invoice
                                // queues a BEEIVA trigger in addition to the BEECRD trigger queued
                                // above.
                                if (Utils.Number_Map_String(GENESIS.SYS_Param, 198).equalsIgnoreCase("Y")) {
                                    if (lDEBMaster.BEESInd.equalsIgnoreCase("Y")) {
                                        if (lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBSOR")) {
                                            lLocalHubDB.createSvrTrig(false, lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, "BEEODU", lDocHeaderCopy.DocNo, "", "", lDocHeaderCopy.Account, "", "", lDocHeaderCopy.TXTP, lDocHeaderCopy.Details, "");
                                        }
                                        if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL")) {
                                            lLocalHubDB.createSvrTrig(false, lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, "BEEIVA", lDocHeaderCopy.DocNo, "", "", lDocHeaderCopy.Account, "", "", lDocHeaderCopy.TXTP, lDocHeaderCopy.Details, "");
                                        }
                                    }
                                }

                                //Loyalty failures are logged and do not stop the save
                                try {
                                    // Loyalty rows are written only for positive points. Points
                                    // come from the summed line LoyaltyPnts, which can be negative
                                    // in till-sign mode.
                                    if (lDocHeaderCopy.LoyaltyPnts > 0) {
                                        double loyaltyGP = 0;
                                        // GP stays 0 when profit or total excl is 0, which avoids
                                        // a division by zero. Profit 25 on 100 excl gives 25.00.
                                        if (lDocHeaderCopy.Profit != 0 && lDocHeaderCopy.TotalExcl != 0) {
                                            loyaltyGP = Utils.sg_RoundTo((lDocHeaderCopy.Profit / lDocHeaderCopy.TotalExcl) * 100, 2);
                                        }
                                        POSVIPDocs lPOSVIPDocs = new POSVIPDocs();
                                        lPOSVIPDocs.CO = lDocHeaderCopy.CO;
                                        lPOSVIPDocs.SourceBranch = lDocHeaderCopy.BRANCH;
                                        lPOSVIPDocs.TxTp = lDocHeaderCopy.TXTP;
                                        lPOSVIPDocs.DocNo = lDocHeaderCopy.DocNo;
                                        lPOSVIPDocs.VIPNo = Utils.String2Int(lDocHeaderCopy.Vipno);
                                        lPOSVIPDocs.TranDate = lDocHeaderCopy.TranDate;
                                        lPOSVIPDocs.TotCostExcl = lDocHeaderCopy.TotalCostExcl;
                                        lPOSVIPDocs.TotCostIncl = lDocHeaderCopy.TotalCostIncl;
                                        lPOSVIPDocs.DocTotalExcl = lDocHeaderCopy.TotalExcl;
                                        lPOSVIPDocs.DocTotalIncl = lDocHeaderCopy.TotalIncl;
                                        lPOSVIPDocs.Profit = lDocHeaderCopy.Profit;
                                        lPOSVIPDocs.GP = loyaltyGP;
                                        lPOSVIPDocs.HouseExcl = 0;
                                        lPOSVIPDocs.HouseIncl = 0;
                                        lPOSVIPDocs.HouseCostExcl = 0;
                                        lPOSVIPDocs.HouseCostIncl = 0;
                                        lPOSVIPDocs.HouseProfit = 0;
                                        lPOSVIPDocs.HouseGP = 0;

                                        lPOSVIPDocs.Points = lDocHeaderCopy.LoyaltyPnts;

                                        // The VIP points transaction is created only after the VIP
                                        // document row saves. Both triggers use the current
                                        // profile's CO and BRANCH.
                                        if (lLocalDocumentDB.updatePOSVIPDocs(lPOSVIPDocs, false)) {
                                            lLocalHubDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "VIPDOCS", "UPDATE", lPOSVIPDocs.TxTp, lPOSVIPDocs.DocNo, String.valueOf(lPOSVIPDocs.VIPNo), "", "", "", "");
                                            VIPTxan lVIPTxan = new VIPTxan();

                                            lVIPTxan.CO = lDocHeaderCopy.CO;
                                            lVIPTxan.SourceBranch = lDocHeaderCopy.BRANCH;
                                            lVIPTxan.TxTp = lDocHeaderCopy.TXTP;
                                            lVIPTxan.DocNo = lDocHeaderCopy.DocNo;
                                            lVIPTxan.VIPNo = lPOSVIPDocs.VIPNo;
                                            lVIPTxan.TranDate = lDocHeaderCopy.TranDate;
                                            lVIPTxan.Details = "Rewards Earned";
                                            lVIPTxan.Reference = lDocHeaderCopy.DocNo;
                                            lVIPTxan.DrCr = "D";
                                            lVIPTxan.DTOMacID = GENESIS.DEVICE_ID;
                                            lVIPTxan.DTOUser = lMUser;
                                            lVIPTxan.DTOTime = GENESIS.timeFormat.format(lCurDate);
                                            lVIPTxan.DTODate = GENESIS.dateFormat.format(lCurDate);
                                            lVIPTxan.Points = lDocHeaderCopy.LoyaltyPnts;

                                            if (lLocalAccountDB.updateVIPTxan(lVIPTxan)) {
                                                lLocalHubDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "VIP", "UPDATE", "", String.valueOf(lVIPTxan.VIPNo), "", "", "", "", "");
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e("DocumentUtil", "error", e);
                                }

                                //Update all serials
                                lLocalDocumentDB.clearDOCSerials(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, lDocHeaderCopy.TXTP, lDocHeaderCopy.DocNo);
                                // Serial and size rows for the invoice key are cleared and
                                // recreated from llTempSerials and llDocSizes.
                                lLocalDocumentDB.createDOCSerials(llTempSerials);

                                //clear the sizes of invoice
                                //Update all sizes
                                lLocalDocumentDB.clearDOCSizes(lDocHeaderCopy.CO, lDocHeaderCopy.BRANCH, lDocHeaderCopy.TXTP, lDocHeaderCopy.DocNo);
                                lLocalDocumentDB.createDOCSizes(llDocSizes);

                                // Account, order, quote and consignment types leave the till
                                // master untouched. Other types update its last document and
                                // tender totals for the till and cash-up number on the invoice.
                                POSTillMaster llPOSTillMaster = null;
                                //E.1 - Save the Til Master File
                                if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSASL") || lDocHeaderCopy.TXTP.equalsIgnoreCase("POSART") || lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBSOR") || lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBQOT") || lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBAPI") || lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBAPC")) {

                                } else {
                                    llPOSTillMaster = lLocalHubDB.getPOSTillMaster(lORDPickSlipHdr.CO, lORDPickSlipHdr.BRANCH, lDocHeaderCopy.TillNo, lDocHeaderCopy.CashUpnumber);
                                }

                                if (llPOSTillMaster != null) {
                                    llPOSTillMaster.LASTDOCNO = lDocHeaderCopy.DocNo;
                                    llPOSTillMaster.LASTTXTP = lDocHeaderCopy.TXTP;

                                    llPOSTillMaster.DTODATE = lDocHeaderCopy.DTODate;
                                    llPOSTillMaster.DTOTIME = lDocHeaderCopy.DTOTime;
                                    llPOSTillMaster.DTOUSER = lDocHeaderCopy.DTOUser;
                                    llPOSTillMaster.DTOMACID = lDocHeaderCopy.DTOMacID;

                                    // Cash sales and payments add the tendered amounts to the
                                    // till. Cash returns and payment reversals subtract them.
                                    if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSH") || lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBPMX") || lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBPMT")) {
                                        llPOSTillMaster.CASH += lDocHeaderCopy.Cash;//ACCEPTED AMOUNT
                                        llPOSTillMaster.CHEQUES += lDocHeaderCopy.Cheques;
                                        llPOSTillMaster.CREDITCARDS += lDocHeaderCopy.CreditCards;
                                        llPOSTillMaster.VOUCHERS += lDocHeaderCopy.Vouchers;
                                        llPOSTillMaster.TRANSFERS += lDocHeaderCopy.Transfers;

                                        llPOSTillMaster.TENDERAMOUNT1 += lDocHeaderCopy.TenderAmount1;
                                        llPOSTillMaster.TENDERAMOUNT2 += lDocHeaderCopy.TenderAmount2;
                                        llPOSTillMaster.TENDERAMOUNT3 += lDocHeaderCopy.TenderAmount3;
                                        llPOSTillMaster.TENDERAMOUNT4 += lDocHeaderCopy.TenderAmount4;
                                        llPOSTillMaster.ROUNDINGUP += lDocHeaderCopy.RoundingUp;
                                        llPOSTillMaster.ROUNDINGDOWN += lDocHeaderCopy.RoundingDown;
                                        llPOSTillMaster.Wallets += lDocHeaderCopy.Wallets;
                                    }

                                    if (lDocHeaderCopy.TXTP.equalsIgnoreCase("POSCSR") || lDocHeaderCopy.TXTP.equalsIgnoreCase("DEBPMR")) {
                                        llPOSTillMaster.CASH -= lDocHeaderCopy.Cash;//Accepted Cash
                                        llPOSTillMaster.CHEQUES -= lDocHeaderCopy.Cheques;
                                        llPOSTillMaster.CREDITCARDS -= lDocHeaderCopy.CreditCards;
                                        llPOSTillMaster.VOUCHERS -= lDocHeaderCopy.Vouchers;
                                        llPOSTillMaster.TRANSFERS -= lDocHeaderCopy.Transfers;

                                        llPOSTillMaster.TENDERAMOUNT1 -= lDocHeaderCopy.TenderAmount1;
                                        llPOSTillMaster.TENDERAMOUNT2 -= lDocHeaderCopy.TenderAmount2;
                                        llPOSTillMaster.TENDERAMOUNT3 -= lDocHeaderCopy.TenderAmount3;
                                        llPOSTillMaster.TENDERAMOUNT4 -= lDocHeaderCopy.TenderAmount4;
                                        llPOSTillMaster.ROUNDINGUP -= lDocHeaderCopy.RoundingUp;//Accepted Rounding Up
                                        llPOSTillMaster.ROUNDINGDOWN -= lDocHeaderCopy.RoundingDown;//Accepted Rounding Down
                                        llPOSTillMaster.Wallets -= lDocHeaderCopy.Wallets;
                                    }

                                    lLocalHubDB.updatePOSTillMaster(llPOSTillMaster);
                                    //Create app trigger change info from here
                                    lLocalHubDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "TILL", "UPDATE", "", llPOSTillMaster.TILLNO, String.valueOf(llPOSTillMaster.CASHUPNO), "", "", GENESIS.DEVICE_ID, "");
                                }

                                //Create a trigger to upload the sale
                                //E.1 - Save the System trigger
                                AppTrigger llAppTrigger = new AppTrigger();
                                // The SALES upload trigger is queued for every posted invoice, and
                                // its save result is not checked.
                                llAppTrigger.CO = lDocHeaderCopy.CO;
                                llAppTrigger.BRANCH = lDocHeaderCopy.BRANCH;
                                llAppTrigger.TASK_ACTION = "UPLOAD";
                                llAppTrigger.TASK = "SALES";
                                llAppTrigger.TXTP = lDocHeaderCopy.TXTP;
                                llAppTrigger.DOCNO = lDocHeaderCopy.DocNo;
                                llAppTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                llAppTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                llAppTrigger.REQ_USER = lDocHeaderCopy.DTOUser;
                                llAppTrigger.STATUS = "0";

                                lLocalHubDB.updateAppTrigger(llAppTrigger);

                                // The pick slip records the invoice it produced.
                                lORDPickSlipHdr.ImportDocNo = lDocHeaderCopy.DocNo;
                                lORDPickSlipHdr.ImportTxTp = lDocHeaderCopy.TXTP;
                                lORDPickSlipHdr.ImportDate = lDocHeaderCopy.TranDate;
                                lORDPickSlipHdr.ImportTime = lDocHeaderCopy.TranTime;
                                lORDPickSlipHdr.ImportUser = lMUser;

                                // Close date, time and user are set only the first time, so a
                                // later save keeps the original close details.
                                if (lORDPickSlipHdr.CloseDate.isEmpty()) {
                                    lORDPickSlipHdr.CloseDate = lDocHeaderCopy.TranDate;
                                    lORDPickSlipHdr.CloseTime = lDocHeaderCopy.TranTime;
                                    lORDPickSlipHdr.CloseUser = lMUser;
                                }

                                // Second save of the pick slip header, after the invoice exists. A
                                // failure returns X even though the invoice and its postings are
                                // already stored.
                                if (lLocalDocumentDB.updateORDPickSlipHdr(lORDPickSlipHdr, false)) {
                                    //Order processed with success
                                } else {
                                    lSparseArray.put(0, "X");
                                    lSparseArray.put(1, "Failed To Save Order Picking Header[LOCAL]!");
                                    return lSparseArray;
                                }
                            }
                        }
                    }

                    //Check if we have an original document and check the remaining balance
                    DOCHeader lDOCHeaderTemp = lLocalDocumentDB.getORDHeader_DOCNO(lORDPickSlipHdr.CO, lORDPickSlipHdr.BRANCH, lORDPickSlipHdr.TxTp, lORDPickSlipHdr.DocNo);
                    // The order status is recalculated whether or not an invoice was posted. It
                    // runs after the pick slip rows are saved above, so this slip's picked
                    // quantities are included.
                    if (lDOCHeaderTemp != null) {
                        String lDocStatus = lDOCHeaderTemp.Status;
                        double llTotalPicked = 0;
                        double llTotalRemaining = 0;

                        for (DOCDetails lDOCDetailsTemp : lLocalDocumentDB.getORDDetails(lDOCHeaderTemp.CO, lDOCHeaderTemp.BRANCH, lDOCHeaderTemp.TXTP, lDOCHeaderTemp.DocNo)) {
                            // PickQty on each order line is replaced by the total picked across
                            // all saved pick slips for that line. The line is saved again below.
                            lDOCDetailsTemp.PickQty = lLocalDocumentDB.getORDPickSlipDet_TotalPicked(lDOCDetailsTemp.CO, lDOCDetailsTemp.BRANCH, lDOCDetailsTemp.TXTP, lDOCDetailsTemp.DocNo, lDOCDetailsTemp.StockCode, lDOCDetailsTemp.LinkCode);
                            // Outstanding quantity never goes below 0. Ordering 10 and picking 12
                            // counts 0.
                            double lBalanceQty = (lDOCDetailsTemp.Quantity - lDOCDetailsTemp.PickQty);
                            if (lBalanceQty < 0) {
                                lBalanceQty = 0;
                            }
                            // Despite its name, llTotalPicked sums the outstanding quantity.
                            // llTotalRemaining sums the stored QtyBalance, which is not
                            // recalculated here.
                            llTotalPicked += lBalanceQty;
                            llTotalRemaining += lDOCDetailsTemp.QtyBalance;
                            lLocalDocumentDB.updateORDDetails(lDOCDetailsTemp);
                        }

                        // With nothing outstanding, or when posting is forced, the order becomes
                        // "9" if the stored balances sum to 0 and "3" otherwise. With anything
                        // outstanding, for example 10 ordered and 6 picked, it takes the picking
                        // slip done status.
                        if (llTotalPicked == 0 || lForcePickingPost) {
                            if (llTotalRemaining == 0) {
                                lDocStatus = "9";
                            } else {
                                lDocStatus = "3";
                            }
                        } else if (llTotalPicked > 0) {
                            lDocStatus = llPickingSlipDoneDocStatus;
                        }

                        lDOCHeaderTemp.Status = lDocStatus;

                        // A failed order header save returns X, but the pick slip and any invoice
                        // are already stored.
                        if (lLocalDocumentDB.updateORDHeader(lDOCHeaderTemp, false)) {
                            //Order processed with success
                        } else {
                            lSparseArray.put(0, "X");
                            lSparseArray.put(1, "Failed To Save Order Header[LOCAL]!");
                            return lSparseArray;
                        }

                        //Create a trigger to upload the document
                        AppTrigger llAppTrigger = new AppTrigger();
                        llAppTrigger.CO = lDOCHeaderTemp.CO;
                        llAppTrigger.BRANCH = lDOCHeaderTemp.BRANCH;
                        llAppTrigger.TASK_ACTION = "UPLOAD";
                        llAppTrigger.TASK = "ORDERS";
                        llAppTrigger.TXTP = lDOCHeaderTemp.TXTP;
                        llAppTrigger.DOCNO = lDOCHeaderTemp.DocNo;
                        llAppTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        llAppTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        llAppTrigger.REQ_USER = lDOCHeaderTemp.DTOUser;
                        llAppTrigger.STATUS = "0";

                        lLocalHubDB.updateAppTrigger(llAppTrigger);
                    }

                    //Create a trigger to upload the order document
                    AppTrigger llAppTrigger = new AppTrigger();
                    // The pick slip upload trigger is always queued under DEBPIK, with the pick
                    // slip number as the document number.
                    llAppTrigger.CO = lORDPickSlipHdr.CO;
                    llAppTrigger.BRANCH = lORDPickSlipHdr.BRANCH;
                    llAppTrigger.TASK_ACTION = "UPLOAD";
                    llAppTrigger.TASK = "ORDPICK";
                    llAppTrigger.TXTP = "DEBPIK";
                    llAppTrigger.DOCNO = String.valueOf(lORDPickSlipHdr.PickSlipNo);
                    llAppTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                    llAppTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                    llAppTrigger.REQ_USER = lMUser;
                    llAppTrigger.STATUS = "0";

                    if (lLocalHubDB.updateAppTrigger(llAppTrigger)) {
                        // Slot 3 is always POSASL. Slot 4 stays empty when no invoice was posted,
                        // for example when the slip status is not "9" or no lines were picked.
                        lSparseArray.put(0, "0");
                        lSparseArray.put(1, "Saved!");
                        lSparseArray.put(2, String.valueOf(lORDPickSlipHdr.PickSlipNo));
                        lSparseArray.put(3, "POSASL");
                        lSparseArray.put(4, llInvoiceNumber);
                        return lSparseArray;
                    } else {
                        //Failed to create a post trigger
                        lSparseArray.put(0, "0");
                        lSparseArray.put(1, "Failed To Create Trigger!");
                        return lSparseArray;
                    }
                }
            } else {
                // An empty company code is checked first and is the only check that returns
                // directly.
                lSparseArray.put(0, "X");
                lSparseArray.put(1, "The document header is missing [CO].");
                return lSparseArray;
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
            // Any exception returns X-0013 with the exception message, which can be null. Slot 2
            // is cleared, and slots 3 and 4 are not set.
            lSparseArray.put(0, "X-0013");
            lSparseArray.put(1, ex.getMessage());
            lSparseArray.put(2, "");
            return lSparseArray;
        }
        // Reached after a failed BRANCH, TXTP, DOCNO or ACCOUNT check, with the X result set
        // there.
        return lSparseArray;
    }

}
