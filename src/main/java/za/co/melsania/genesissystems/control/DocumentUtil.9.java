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
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.PURORDDET;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVDPrice;
import za.co.melsania.genesissystems.model.STKGRVHCHG;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysTxTp;

public class DocumentUtil {

    private static final Set<String> BALANCE_STOCK_TYPES = new HashSet<>();

    /* [GRV]
     **********************************************************************************************/
    public SparseArray<String> SaveGRV(hubDB hub, documentDB documentdb, stockDB stockdb, accountDB accountdb,
                                       CRDMaster crdmaster, String appPeriod,
                                       STKGRVHEAD HEADER, List<STKGRVDETL> DETAILS,
                                       String USER_ID, int cCode_LooKUPLINK) {
        // VARIABLES
        SparseArray<String> results = new SparseArray<>();
        // Result keys: 0 is the status ("0" on save, an "X" code on failure), 1 is a message, and
        // 2 is the GRV number on success.
        results.put(0, "X-000");
        results.put(1, "Failed To Connect");
        double HCHG_EXCL = 0, HCHG_INCL = 0, HCHG_VAT = 0;
        double INVSUBTOTAL = 0, INVVatAmount = 0, DOCSUBTOTAL = 0, DOCTOTAL = 0, DOCVatAmount = 0;
        double TMPINCL = 0;
        int TRANSDATE = 0, APPERIOD = 0;
        boolean COSTPRICE_REVALUE = false;
        int REVALUEGLACC = 0, COSTPRICEGLACC = 0;


        // Check That Warehouse Is Specified.
        try {
            // The warehouse is required. It fills lines that have none (216) and is the warehouse
            // on every stock transaction (386).
            if (HEADER != null) {
                if (HEADER.WH == null || HEADER.WH.isEmpty()) {
                    results.put(0, "X-0013");
                    results.put(1, "Please select a warehouse.");
                    results.put(2, "");
                    return results;
                }
            }

            REVALUEGLACC = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 14));
            COSTPRICEGLACC = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 15));
            String gls = Utils.Number_Map_String(GENESIS.CO_Param, 20);
            COSTPRICE_REVALUE = gls.equalsIgnoreCase("Y");

            // Price decimals default to 2 when the parameter is missing or not positive. Quantity
            // decimals are used as read.
            int PRICED = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            if (PRICED <= 0) {
                PRICED = 2;
            }
            int QTYD = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

            // Get Txn Details
            SysTxTp _SysTxTp = hub.getSysTxtp("STK", HEADER.TXTP);

            Date NOW = new Date();
            String DRCR = "";
            // Any type other than STKGRV is booked as a credit and described as a return. A system
            // description, when present, replaces the label.
            if (HEADER.TXTP.equalsIgnoreCase("STKGRV")) {
                DRCR = "D";
            } else {
                DRCR = "C";
            }
            String TXTPDESC = "Receiving";
            if (HEADER.TXTP.equalsIgnoreCase("STKGRV")) {
                TXTPDESC = "Receiving";
            } else {
                TXTPDESC = "Return";
            }
            if (_SysTxTp != null) {
                if (_SysTxTp.TxTpDesc != null && !_SysTxTp.TxTpDesc.isEmpty()) {
                    TXTPDESC = _SysTxTp.TxTpDesc;
                }
            }

            Calendar cal = Calendar.getInstance();
            try {
                // Get Calender Date
                cal.setTime(NOW);
            } catch (Exception ex) {
                Log.e("DocumentUtil", "error", ex);
            }

            // CHECK PRIMARY KEY
            // - Assign new Auto Number If The Supplied One Is Blank
            if (HEADER.GRVNO == null || HEADER.GRVNO.isEmpty()) {
                HEADER.GRVNO = hub.GenerateDocNo(HEADER.CO, HEADER.Branch, HEADER.TXTP, appPeriod, "T", "");
                if (HEADER.GRVNO.equalsIgnoreCase("0")) {
                    HEADER.GRVNO = "";
                }
                // Generate New Code If Current One Exists
                while (documentdb.checkSTKGRVHEAD_CodeExist(HEADER.CO, HEADER.Branch, HEADER.TXTP, HEADER.GRVNO)) {
                    HEADER.GRVNO = hub.GenerateDocNo(HEADER.CO, HEADER.Branch, HEADER.TXTP, appPeriod, "T", "");
                }
            }


            // Determine Document Posting Details
            try {
                // GRVDATE must be "yyyy/MM/dd". If it does not parse, TRANSDATE and APPERIOD stay
                // 0, and the header and every line get period 0.
                Date PostDt = Utils.String2Date("yyyy/MM/dd", HEADER.GRVDATE);
                if (PostDt != null) {
                    TRANSDATE = Utils.String2Int(GENESIS.dayNoFormat.format(PostDt));
                    APPERIOD = Utils.String2Int(GENESIS.APFormat.format(PostDt));
                }
            } catch (Exception ex) {
                Log.e("DocumentUtil", "error", ex);
            }

            // Ensure Header Primary Keys Is Available.
            if (HEADER.CO == null) {
                results.put(0, "X");
                results.put(1, "The document header is missing [CO].");
                return results;
            } else if (HEADER.CO.isEmpty()) {
                results.put(0, "X");
                results.put(1, "The document header is missing [CO].");
                return results;
            }
            if (HEADER.Branch == null) {
                results.put(0, "X");
                results.put(1, "The document header is missing [BRANCH].");
                return results;
            } else if (HEADER.Branch.isEmpty()) {
                results.put(0, "X");
                results.put(1, "The document header is missing [BRANCH].");
                return results;
            }
            if (HEADER.TXTP == null) {
                results.put(0, "X");
                results.put(1, "The document header is missing [TXTP].");
                return results;
            } else if (HEADER.TXTP.isEmpty()) {
                results.put(0, "X");
                results.put(1, "The document header is missing [TXTP].");
                return results;
            }
            if (HEADER.GRVNO == null) {
                results.put(0, "X");
                results.put(1, "The document header is missing [GRVNO].");
                return results;
            } else if (HEADER.GRVNO.isEmpty()) {
                results.put(0, "X");
                results.put(1, "The document header is missing [GRVNO].");
                return results;
            }
            if (HEADER.Account == null) {
                results.put(0, "X");
                results.put(1, "The document header is missing [ACCOUNT].");
                return results;
            } else if (HEADER.Account.isEmpty()) {
                results.put(0, "X");
                results.put(1, "The document header is missing [ACCOUNT].");
                return results;
            }

            // Set Document Header Values
            List<STKGRVHCHG> HEADERCHGS = new ArrayList<>();
            HEADER.AP = APPERIOD;
            // A blank sub-account defaults to the main account. Lines and cost records still take
            // the main account.
            if (HEADER.SUBAccount == null || HEADER.SUBAccount.isEmpty()) {
                HEADER.SUBAccount = HEADER.Account;
            }
            List<STKTxan> TXANS = new ArrayList<>();

            // Process Order Details
            int LINENO = 0;
            // Each line inherits the header keys and is renumbered from 1 in list order, replacing
            // any LINENO it carried.
            for (STKGRVDETL _DETL : DETAILS) {
                LINENO++;
                _DETL.CO = HEADER.CO;
                _DETL.Branch = HEADER.Branch;
                _DETL.Account = HEADER.Account;
                _DETL.SubAccount = HEADER.Account;
                _DETL.DTODate = GENESIS.dateFormat.format(new Date());
                _DETL.DTOTime = GENESIS.timeFormat.format(new Date());
                _DETL.DTOUser = USER_ID;
                _DETL.DTOMacID = GENESIS.DEVICE_ID;
                _DETL.Status = "A";
                _DETL.LINENO = LINENO;
                _DETL.TXTP = HEADER.TXTP;
                _DETL.GRVNO = HEADER.GRVNO;
                _DETL.AP = HEADER.AP;

                // Insert Link Units Value If None Exists.
                if (_DETL.UNITS == 0) {
                    _DETL.UNITS = 1;
                }

                // Insert Default Warehouse If None Exists.
                if (_DETL.WH == null || _DETL.WH.isEmpty()) {
                    _DETL.WH = HEADER.WH;
                }

                // Update Stock Balances
                if (HEADER.GRVSTATUS.equalsIgnoreCase("9") ||
                        HEADER.GRVSTATUS.equalsIgnoreCase("C")) {
                    // Retrieve the current STKMASTER Record
                    STKMaster _stkmaster = stockdb.getSTKMaster(_DETL.CO, _DETL.Branch,
                            _DETL.STOCKCODE, _DETL.LINKCODE);
                    if (_stkmaster == null) {
                        _stkmaster = new STKMaster();
                    }

                    double _VatCode_Rate = Utils.sld_GetVATRate(hub, _stkmaster.VATCODE);

                    // A missing stock master yields a blank one, and zero pack sizes become 1
                    // because PackCase is a divisor at 326.
                    if (_stkmaster.PackCase == 0) {
                        _stkmaster.PackCase = 1;
                    }
                    if (_stkmaster.CasePall == 0) {
                        _stkmaster.CasePall = 1;
                    }

                    // Check Line To Ensure Document Cost Decimal correctness
                    _DETL.CostDecimal = _stkmaster.COSTDECIMAL;
                    _DETL.QtyDecimal = _stkmaster.QTYDECIMAL;
                    // Fewer than 2 cost decimals is taken as unset, and 5 is used for line cost
                    // rounding.
                    if (_DETL.CostDecimal < 2) {
                        _DETL.CostDecimal = 5;
                    }

                    // Determine Unit Prices And Line Amounts
                    double RECVQTY = (_DETL.RECVQTY + _DETL.RECVFREEQTY);
                    double UNITPRICE = _DETL.RECVPRICE;
                    double RECVTOTAL = (_DETL.RECVQTY * _DETL.RECVPRICE);
                    double RECVUNITCOSTEXCL, RECVUNITCOSTINCL, REXCLAMOUNT, RINCLAMOUNT;

                    // TAXINDICATOR "N" means no tax, so excl equals incl. "I" means the entered
                    // price includes VAT. Anything else is treated as exclusive. Example for "I"
                    // at 15%: 115.00 gives excl 100.00 and incl 115.00.
                    if (HEADER.TAXINDICATOR.equalsIgnoreCase("N")) {
                        RECVUNITCOSTEXCL = UNITPRICE;
                        RECVUNITCOSTINCL = UNITPRICE;
                        REXCLAMOUNT = RECVTOTAL;
                        RINCLAMOUNT = RECVTOTAL;
                    } else if (HEADER.TAXINDICATOR.equalsIgnoreCase("I")) {
                        RECVUNITCOSTEXCL = Utils.sg_RoundTo(UNITPRICE / ((_DETL.TAXRATE / 100.0) + 1.0), _DETL.CostDecimal);
                        RECVUNITCOSTINCL = Utils.sg_RoundTo(UNITPRICE, _DETL.CostDecimal);
                        REXCLAMOUNT = Utils.sg_RoundTo(RECVTOTAL / ((_DETL.TAXRATE / 100.0) + 1.0), _DETL.CostDecimal);
                        RINCLAMOUNT = Utils.sg_RoundTo(RECVTOTAL, _DETL.CostDecimal);
                    } else {
                        RECVUNITCOSTEXCL = Utils.sg_RoundTo(UNITPRICE, _DETL.CostDecimal);
                        RECVUNITCOSTINCL = Utils.sg_RoundTo(((_DETL.TAXRATE / 100.0) + 1.0) * UNITPRICE, _DETL.CostDecimal);
                        REXCLAMOUNT = Utils.sg_RoundTo(RECVTOTAL, _DETL.CostDecimal);
                        RINCLAMOUNT = Utils.sg_RoundTo(RECVTOTAL * ((_DETL.TAXRATE / 100.0) + 1.0), _DETL.CostDecimal);
                    }

                    // Calculate Line Adjustments - Discounts And Charges
                    double _DOCDISCOUNT = _DETL.DocDiscounts, _DOCCHARGES = _DETL.DocCharges;

                    // Calculate GRVDETL Line Discounts...
                    documentdb.CalcGRVDiscountLine(hub,
                            _DETL, REXCLAMOUNT);

                    // Calculate Total Discounts Value
                    SparseArray<Double> LINEDISCOUNTVALUES =
                            documentdb.sagrv_Sum_LineDiscounts(_DETL.CO, _DETL.Branch, _DETL.TXTP, _DETL.GRVNO,
                                    _DETL.STOCKCODE, _DETL.LINKCODE);

                    // Line Amounts After Discounts
                    double LINEINCL = RINCLAMOUNT - Utils.Number_Map_Double(LINEDISCOUNTVALUES, 7);
                    double LINEEXCL = REXCLAMOUNT - Utils.Number_Map_Double(LINEDISCOUNTVALUES, 6);
                    if (HEADER.TAXINDICATOR.equalsIgnoreCase("I")) {
                        _DETL.RECVDISCOUNT = Utils.Number_Map_Double(LINEDISCOUNTVALUES, 7);
                    } else {
                        _DETL.RECVDISCOUNT = Utils.Number_Map_Double(LINEDISCOUNTVALUES, 6);
                    }

                    // Apply Document Discounts And Charges Unless The Line Has A Base Type
                    if (_DETL.BASETYPE == null || _DETL.BASETYPE.isEmpty()) {
                        UNITPRICE = UNITPRICE - _DOCDISCOUNT + _DOCCHARGES;
                    }

                    // Add Line Values To The Document Totals
                    DOCSUBTOTAL += LINEEXCL;
                    DOCTOTAL += LINEINCL;
                    double RVatAmount = LINEINCL - LINEEXCL;
                    DOCVatAmount += RVatAmount;
                    INVSUBTOTAL += LINEINCL;
                    INVVatAmount += RVatAmount;

                    // Update The Purchase Order Line
                    try {
                        if (_DETL.ORDERNO > 0) {
                            PURORDDET _purorddet = documentdb.getPURORDDET(_DETL.CO, _DETL.Branch, _DETL.ORDERNO,
                                    _DETL.STOCKCODE, _DETL.LINKCODE);
                            if (_purorddet != null) {
                                _purorddet.GRVQUANTITY = _DETL.RECVQTY;
                                _purorddet.RECVQTY = _DETL.RECVQTY;
                                _purorddet.RECFREEQTY = _DETL.RECVFREEQTY;
                                _purorddet.LinkRecvFreeQty = _DETL.RECVFreeLinkQty;

                                _DETL.ORDERQTY = _purorddet.QUANTITY;
                                _DETL.ORDERFREEQTY = _purorddet.FREEQTY;
                                _DETL.ORDERPRICE = _purorddet.PRICE;

                                documentdb.updatePURORDDET(_purorddet);
                                hub.createAppTrigger(_DETL.CO, _DETL.Branch, "PURORD", "UPDATE", "", String.valueOf(_DETL.ORDERNO), "", "", "", "", "");
                            }
                        }
                    } catch (Exception ex) {
                        Log.e("DocumentUtil", "error", ex);
                    }

                    // Quantities For The Stock Balance - Reversed For Returns
                    double TOTCASES = RECVQTY / _stkmaster.PackCase;
                    double RECVWEIGHT = _DETL.RecvWeight;
                    double BALANCEQTY;
                    if (_DETL.TXTP.equalsIgnoreCase("STKGRV")) {
                        BALANCEQTY = RECVQTY;
                    } else {
                        BALANCEQTY = (RECVQTY * -1);
                        TOTCASES = (_DETL.RecvCases * -1);
                        RECVWEIGHT = (_DETL.RecvWeight * -1);
                    }

                    // Perform STOCK BALANCE Update
                    double BALANCEONHAND = 0;
                    // Only line stock types found in BALANCE_STOCK_TYPES, compared upper-cased,
                    // get a warehouse balance update. The set is matched exactly, so its entries
                    // must be upper case.
                    if (BALANCE_STOCK_TYPES.contains(_DETL.STOCKTYPE.toUpperCase())) {
                        STKBalance _stkbalance = stockdb.CalcSTKBalances(_DETL.CO, _DETL.Branch, _DETL.STOCKCODE, _DETL.WH);
                        if (_stkbalance == null) {
                            _stkbalance = new STKBalance();
                            _stkbalance.STOCKCODE = _DETL.STOCKCODE;
                            _stkbalance.CO = _DETL.CO;
                            _stkbalance.BRANCH = _DETL.Branch;
                            _stkbalance.WH = _DETL.WH;
                        }

                        // Store ONHAND Value Before Alterations.
                        BALANCEONHAND = _stkbalance.Onhand;

                        _stkbalance.WH = _DETL.WH;
                        _stkbalance.LastGRVNo = HEADER.GRVNO;
                        _stkbalance.LastCostExcl = _DETL.RECVPRICE;
                        _stkbalance.LastSupplier = HEADER.Account;
                        _stkbalance.Cases = (_stkbalance.Cases + ((int) TOTCASES));
                        _stkbalance.Weight = (_stkbalance.Weight + RECVWEIGHT);
                        _stkbalance.Onhand = (_stkbalance.Onhand + BALANCEQTY);
                        // Open order quantity is reduced by the receipt and floored at 0. For a
                        // return BALANCEQTY is negative, so the open order quantity rises.
                        if (_DETL.ORDERNO > 0) {
                            _stkbalance.PurOrder = (_stkbalance.PurOrder - BALANCEQTY);
                            if (_stkbalance.PurOrder < 0) {
                                _stkbalance.PurOrder = 0;
                            }
                        }
                        stockdb.updateSTKBalance(_stkbalance);
                        hub.createAppTrigger(_stkbalance.CO, _stkbalance.BRANCH, "STKBAL", "UPDATE", "", "", _stkbalance.STOCKCODE, "", "", _stkbalance.WH, "");
                    }

                    // Create TXAN Record
                    double RAMOUNT = Utils.sg_RoundTo((RECVUNITCOSTEXCL * _DETL.RECVQTY), 2);
                    double RTAXAMOUNT = Utils.sg_RoundTo((Utils.sg_RoundTo((_DETL.RECVQTY * RECVUNITCOSTINCL), 2) - RAMOUNT), 2);

                    STKTxan _stktxan = Utils.GetSTKTxan(_DETL, HEADER);
                    _stktxan.QTY = Utils.sg_RoundTo(RECVQTY, QTYD);
                    _stktxan.LINKQTY = Utils.sg_RoundTo((_DETL.UNITS * RECVQTY), QTYD);
                    _stktxan.PRICE = Utils.sg_RoundTo(RECVUNITCOSTEXCL, PRICED);
                    _stktxan.AMOUNT = Utils.sg_RoundTo(RAMOUNT, PRICED);
                    _stktxan.TAXAMOUNT = Utils.sg_RoundTo(RTAXAMOUNT, PRICED);

                    // The cost fields are taken from the master before this receipt updates it, so
                    // they record the prior costs.
                    _stktxan.LastCostExcl = _stkmaster.LastCostExcl;
                    _stktxan.LastCostIncl = _stkmaster.LastCostIncl;
                    _stktxan.AVGCostExcl = _stkmaster.AvgCostExcl;
                    _stktxan.AVGCostIncl = _stkmaster.AvgCostIncl;
                    _stktxan.Onhand = BALANCEONHAND;

                    _stktxan.WH = HEADER.WH;
                    _stktxan.DETAILS = TXTPDESC;
                    // A transaction date already set by GetSTKTxan is kept, and only an empty one
                    // becomes today.
                    if (_stktxan.TRANDATE.isEmpty()) {
                        _stktxan.TRANDATE = GENESIS.dateFormat.format(NOW);
                    }
                    _stktxan.TRANTIME = GENESIS.timeFormat.format(NOW);
                    _stktxan.DRCR = DRCR;
                    _stktxan.VersionNo = GENESIS.APP_VERSION;
                    _stktxan.DTODate = GENESIS.dateFormat.format(new Date());
                    _stktxan.DTOTime = GENESIS.timeFormat.format(new Date());
                    _stktxan.DTOUser = USER_ID;
                    _stktxan.DTOMacID = GENESIS.DEVICE_ID;
                    TXANS.add(_stktxan);

                    // Kegs ("K") and excluded items ("X") are kept out of the daily statistics. So
                    // are all types other than STKGRV.
                    if (_DETL.STOCKTYPE.equalsIgnoreCase("K")) {
                        // Keg Items Are Not Added To The Daily Statistics.
                    } else {
                        // Update Stock Analysis For This Item.
                        if (_DETL.STOCKTYPE.equalsIgnoreCase("X")) {
                            // Excluded Stock Items Are Not Added To The Daily Statistics.
                        } else if (_DETL.TXTP.equalsIgnoreCase("STKGRV")) {
                            // TRANSDATE stays 0 when GRVDATE did not parse, and then no statistics
                            // row is touched.
                            if (TRANSDATE > 0) {

                                STKDailyStats _stkdailystats = stockdb.getSTKDailyStats(_DETL.CO,
                                        _DETL.Branch, _DETL.STOCKCODE, _DETL.LINKCODE,
                                        HEADER.AP, TRANSDATE);
                                if (_stkdailystats == null) {
                                    _stkdailystats = new STKDailyStats();
                                }

                                _stkdailystats.CO = _DETL.CO;
                                _stkdailystats.Branch = _DETL.Branch;
                                _stkdailystats.StockCode = _DETL.STOCKCODE;
                                _stkdailystats.LinkCode = _DETL.LINKCODE;
                                _stkdailystats.Period = _DETL.AP;
                                _stkdailystats.DayNo = TRANSDATE;
                                _stkdailystats.Units = Utils.String2Int(_DETL.UNITS + "");
                                double GrvRebAmnt = Utils.sg_RoundTo((_DETL.REBATECOST * RECVQTY), 2);
                                double GrvLinkQty = (_DETL.UNITS * RECVQTY);
                                double GrvQty;
                                // Inside this branch TXTP is always STKGRV, so the quantities and
                                // UNITPRICE are always stored negated.
                                if (_DETL.TXTP.equalsIgnoreCase("STKGRV")) {
                                    GrvLinkQty = (GrvLinkQty * -1);
                                    GrvQty = (RECVQTY * -1);
                                    UNITPRICE = (UNITPRICE * -1);
                                } else {
                                    GrvQty = RECVQTY;
                                }
                                // Update The Daily Statistic Values...
                                _stkdailystats.GrvRebAmnt = (_stkdailystats.GrvRebAmnt + GrvRebAmnt);
                                _stkdailystats.GrvQty = (_stkdailystats.GrvQty + GrvQty);
                                _stkdailystats.GrvLinkQty = (_stkdailystats.GrvLinkQty + GrvLinkQty);
                                _stkdailystats.GrvTotalExcl = (_stkdailystats.GrvTotalExcl + UNITPRICE);
                                stockdb.updateSTKDailyStats(_stkdailystats, false);
                            } // end if transdate>0
                        }
                    }

                    // Proceed To Update The COST Values.
                    if (RECVQTY > 0) {
                        // Calculate Units Received QTY
                        double NEWRECVUNITQTY = (_DETL.RECVQTY * _DETL.UNITS);
                        double NEWRECVUNITFREEQTY = (_DETL.RECVFREEQTY * _DETL.UNITS);
                        double RECVCOSTEXCL;
                        // For a free-stock GRV the received value is 0, so the average is diluted
                        // by the extra units.
                        if (HEADER.FreeStockGRV.equalsIgnoreCase("Y")) {
                            RECVCOSTEXCL = 0;
                        } else {
                            RECVCOSTEXCL = RECVUNITCOSTEXCL;
                        }

                        // Calculate Units Received Value
                        double NEWRECVTOTALEXCL = Utils.sg_RoundTo((_DETL.RECVQTY * RECVCOSTEXCL), _stkmaster.COSTDECIMAL);
                        // The rebate multiplier is 0.0, so REBATE is always 0 here.
                        // NEWRECVUNITREBATEEX therefore stays 0, and rebate averages only move
                        // through the existing on-hand value.
                        double REBATE = Utils.sg_RoundTo((_DETL.RECVQTY * 0.0), _stkmaster.COSTDECIMAL);

                        // Per-unit cost spreads the paid value over paid and free units. Example:
                        // 10 paid and 2 free cases of 6 at 60.00 give 600.00 / 72 = 8.33333 at 5
                        // cost decimals.
                        double NEWRECVUNITCOSTEXCL = 0;
                        if (NEWRECVTOTALEXCL != 0) {
                            if (NEWRECVUNITQTY + NEWRECVUNITFREEQTY != 0)
                                NEWRECVUNITCOSTEXCL = Utils.sg_RoundTo((NEWRECVTOTALEXCL / (NEWRECVUNITQTY + NEWRECVUNITFREEQTY)), _stkmaster.COSTDECIMAL);
                        }

                        double NEWRECVUNITREBATEEX = 0;
                        if (REBATE != 0) {
                            if (NEWRECVUNITQTY + NEWRECVUNITFREEQTY != 0)
                                NEWRECVUNITREBATEEX = Utils.sg_RoundTo((REBATE / (NEWRECVUNITQTY + NEWRECVUNITFREEQTY)), _stkmaster.COSTDECIMAL);
                        }

                        // Calculate The Average COST per Unit
                        // Average = (Current Stock Value + Received Value) / New Units On-Hand
                        double CURRSTKVALUE = Utils.sg_RoundTo((_stkmaster.AvgCostExcl / _DETL.UNITS * BALANCEONHAND), _stkmaster.COSTDECIMAL);
                        double CURRREBVALUE = Utils.sg_RoundTo((_stkmaster.RebateAvgExcl / _DETL.UNITS * BALANCEONHAND), _stkmaster.COSTDECIMAL);

                        // Adjustment Value For Negative Stock On-Hand
                        double UNITADJ = Utils.sg_RoundTo(((RECVCOSTEXCL - _stkmaster.AvgCostExcl) / _DETL.UNITS), _stkmaster.COSTDECIMAL);
                        double ADJVALUE = 0;
                        // On-hand is rounded to 2 decimals before the sign test, so a residue such
                        // as -0.001 does not trigger an adjustment.
                        if (Utils.sg_RoundTo(BALANCEONHAND, 2) < 0 && UNITADJ != 0) {
                            ADJVALUE = (UNITADJ * BALANCEONHAND);
                        }

                        // Find The NEW Current Stock Value
                        double NEWONHAND, NEWVALUE, NEWREBVALUE;
                        // STKGRV and STKIBI add the receipt to stock value. Every other type, such
                        // as returns, removes it, including the negative-stock adjustment.
                        if (HEADER.TXTP.equalsIgnoreCase("STKGRV")) {
                            NEWONHAND = (NEWRECVUNITQTY + NEWRECVUNITFREEQTY + BALANCEONHAND);
                            NEWVALUE = (CURRSTKVALUE + ADJVALUE + NEWRECVTOTALEXCL);
                            NEWREBVALUE = (CURRREBVALUE + REBATE);
                        } else if (HEADER.TXTP.equalsIgnoreCase("STKIBI")) {
                            NEWONHAND = (NEWRECVUNITQTY + NEWRECVUNITFREEQTY + BALANCEONHAND);
                            NEWVALUE = (CURRSTKVALUE + ADJVALUE + NEWRECVTOTALEXCL);
                            NEWREBVALUE = (CURRREBVALUE + REBATE);
                        } else {
                            NEWONHAND = (BALANCEONHAND - (NEWRECVUNITQTY + NEWRECVUNITFREEQTY));
                            NEWVALUE = (CURRSTKVALUE - ADJVALUE - NEWRECVTOTALEXCL);
                            NEWREBVALUE = (CURRREBVALUE - REBATE);
                        }

                        double UNITAVGCOST, UNITREBATECOST;
                        // When stock ends at or below zero, no average can be formed, so the
                        // received unit cost becomes the new cost. A non-positive computed average
                        // falls back the same way at 512.
                        if (NEWONHAND <= 0) {
                            UNITREBATECOST = NEWRECVUNITREBATEEX;
                            UNITAVGCOST = NEWRECVUNITCOSTEXCL;
                        } else {
                            UNITAVGCOST = 0;
                            if (NEWVALUE != 0)
                                UNITAVGCOST = Utils.sg_RoundTo(NEWVALUE / NEWONHAND, _stkmaster.COSTDECIMAL);
                            UNITREBATECOST = 0;
                            if (NEWREBVALUE != 0)
                                UNITREBATECOST = Utils.sg_RoundTo(NEWREBVALUE / NEWONHAND, _stkmaster.COSTDECIMAL);
                        }
                        double NEWUNITREBATEEX = UNITREBATECOST <= 0 ? NEWRECVUNITREBATEEX : UNITREBATECOST;
                        // This guards against a zero or negative average being written to the
                        // masters. The received unit cost replaces it.
                        double NEWAVGCOSTEXCL = UNITAVGCOST <= 0 ? NEWRECVUNITCOSTEXCL : UNITAVGCOST;

                        // This is the VAT-inclusive form of the new average, using the line's
                        // TAXRATE. Example: 10.00 at 15% gives 11.50.
                        double UNITRECVPRICE = Utils.sg_RoundTo((((_DETL.TAXRATE / 100.0) + 1.0) * NEWAVGCOSTEXCL), _stkmaster.COSTDECIMAL);

                        STKGRVDAvgCosts _stkgrvdavgcosts = new STKGRVDAvgCosts();
                        _stkgrvdavgcosts.CO = _DETL.CO;
                        _stkgrvdavgcosts.Branch = _DETL.Branch;
                        _stkgrvdavgcosts.TXTP = _DETL.TXTP;
                        _stkgrvdavgcosts.GRVNO = _DETL.GRVNO;
                        _stkgrvdavgcosts.ACCOUNT = _DETL.Account;
                        _stkgrvdavgcosts.SubAccount = _DETL.Account;
                        _stkgrvdavgcosts.StockCode = _DETL.STOCKCODE;
                        _stkgrvdavgcosts.LinkCode = _DETL.LINKCODE;
                        _stkgrvdavgcosts.Description1 = _DETL.DESCRIPTION1;
                        _stkgrvdavgcosts.Units = _stkmaster.UNITS;
                        _stkgrvdavgcosts.CostDecimal = _stkmaster.COSTDECIMAL;
                        _stkgrvdavgcosts.Onhand = BALANCEONHAND;
                        _stkgrvdavgcosts.LastCostExcl = _stkmaster.LastCostExcl;
                        _stkgrvdavgcosts.LastCostIncl = _stkmaster.LastCostIncl;
                        _stkgrvdavgcosts.AvgCostExcl = _stkmaster.AvgCostExcl;
                        _stkgrvdavgcosts.AvgCostIncl = _stkmaster.AvgCostIncl;
                        _stkgrvdavgcosts.BuyCostExcl = _stkmaster.BuyCostExcl;
                        _stkgrvdavgcosts.BuyCostIncl = _stkmaster.BuyCostIncl;
                        _stkgrvdavgcosts.RebateAvgExcl = _stkmaster.RebateAvgExcl;
                        _stkgrvdavgcosts.RebateLastExcl = _stkmaster.RebateLastExcl;
                        _stkgrvdavgcosts.RecvQty = _DETL.RECVQTY;
                        _stkgrvdavgcosts.RecvFreeQty = _DETL.RECVFREEQTY;
                        _stkgrvdavgcosts.RecvUnitQty = NEWRECVUNITQTY;
                        _stkgrvdavgcosts.RecvUnitFreeQty = NEWRECVUNITFREEQTY;
                        _stkgrvdavgcosts.RecvCostExcl = RECVCOSTEXCL;
                        _stkgrvdavgcosts.RecvRebAmnt = REBATE;
                        _stkgrvdavgcosts.RecvUnitCostEx = NEWRECVUNITCOSTEXCL;
                        _stkgrvdavgcosts.RecvUnitRebAmnt = NEWRECVUNITREBATEEX;
                        _stkgrvdavgcosts.RecvTotalExcl = NEWRECVTOTALEXCL;
                        _stkgrvdavgcosts.CurrStkValue = CURRSTKVALUE;
                        _stkgrvdavgcosts.CurrRebValue = CURRREBVALUE;
                        _stkgrvdavgcosts.NewOnhand = NEWONHAND;
                        _stkgrvdavgcosts.NewValue = NEWVALUE;
                        _stkgrvdavgcosts.NewRebValue = NEWREBVALUE;
                        _stkgrvdavgcosts.NewUnitAvgCost = NEWAVGCOSTEXCL;
                        _stkgrvdavgcosts.NewUnitRebAmnt = NEWUNITREBATEEX;
                        _stkgrvdavgcosts.CostedRebate = 0;
                        _stkgrvdavgcosts.AvgCostAdjValue = ADJVALUE;
                        // The revalue GL pair is posted only when the average-cost record saves
                        // and the company parameter at index 20 is "Y". Both entries share one
                        // trace number, so they balance as one journal.
                        if (documentdb.updateSTKGRVDAvgCosts(_stkgrvdavgcosts) && COSTPRICE_REVALUE) {
                            // Perform -> Average Cost-Adjustment Revalue
                            int GLTRACE;
                            // Trace numbers are regenerated until one is found that no GL
                            // transaction in this company and branch already uses.
                            do {
                                // Generate New GL Trace Number
                                GLTRACE = Utils.String2Int(hub.GenerateDocNo(HEADER.CO, HEADER.Branch, "GLGTRC", "GLG"));
                            } while (documentdb.checkGLGAccTxans_CodeExist(HEADER.CO, HEADER.Branch, GLTRACE));

                            String REVALUECODE = _stkgrvdavgcosts.StockCode;
                            double REVALUEAMT = _stkgrvdavgcosts.AvgCostAdjValue;
                            String REVALUEDRCR, OTHERDRCR, DETAILS_;
                            // The sign of the adjustment picks the debit and credit sides, and the
                            // amount is always posted positive. A zero adjustment takes the
                            // positive branch and posts two zero-amount entries.
                            if (REVALUEAMT < 0) {
                                // Set The Details Comments - Negative Revalue.
                                REVALUEAMT = (REVALUEAMT * -1);
                                DETAILS_ = "GRV Avg.Cost Negative Revalue : " + REVALUECODE;
                                OTHERDRCR = "D";
                                REVALUEDRCR = "C";
                            } else {
                                // Set The Details Comments - Positive Revalue.
                                DETAILS_ = "GRV Avg.Cost Positive Revalue : " + REVALUECODE;
                                REVALUEDRCR = "D";
                                OTHERDRCR = "C";
                            }

                            // Post The REVALUE Entry.
                            documentdb.postGL(REVALUEGLACC, GLTRACE, HEADER.AP,
                                    HEADER.CO, HEADER.Branch, REVALUEDRCR,
                                    HEADER.GRVDATE, "STKCPV",
                                    HEADER.TXTP, HEADER.GRVNO,
                                    HEADER.Account, DETAILS_,
                                    REVALUECODE,
                                    REVALUEAMT);

                            // Post The Other Side
                            documentdb.postGL(COSTPRICEGLACC, GLTRACE, HEADER.AP,
                                    HEADER.CO, HEADER.Branch, OTHERDRCR,
                                    HEADER.GRVDATE, "STKCPV",
                                    HEADER.TXTP, HEADER.GRVNO,
                                    HEADER.Account, DETAILS_,
                                    REVALUECODE,
                                    REVALUEAMT);
                            hub.createAppTrigger(HEADER.CO, HEADER.Branch, "GL", "UPDATE", HEADER.TXTP, HEADER.DocNo, "", "", "", String.valueOf(GLTRACE), "");
                        }

                        // Log an audit entry for the Cost Update.
                        SysAudit _sysaudit = new SysAudit();
                        if (HEADER.TXTP.equalsIgnoreCase("STKGRV")) {
                            _sysaudit.FieldDesc = "Costs Update from GRV :" + HEADER.GRVNO;
                        }
                        if (HEADER.TXTP.equalsIgnoreCase("STKIBI")) {
                            _sysaudit.FieldDesc = "Costs Update from IBI :" + HEADER.GRVNO;
                        }
                        _sysaudit.CO = _DETL.CO;
                        _sysaudit.BRANCH = _DETL.Branch;
                        _sysaudit.ModCode = "STK";
                        _sysaudit.FormCode = "STKMSA";
                        _sysaudit.Account = "";
                        _sysaudit.FieldName = "AvgCostExcl";
                        _sysaudit.StockCode = _DETL.STOCKCODE;
                        _sysaudit.LinkCode = _DETL.LINKCODE;
                        _sysaudit.Description1 = _DETL.DESCRIPTION1;
                        _sysaudit.OldText = String.valueOf(_stkmaster.AvgCostExcl);
                        _sysaudit.NewText = String.valueOf(NEWAVGCOSTEXCL);
                        _sysaudit.OldValue = _stkmaster.AvgCostExcl;
                        _sysaudit.NewValue = NEWAVGCOSTEXCL;
                        hub.createSysAudit(_sysaudit);

                        // UPDATE FAMILY LINE-ITEMS
                        double NEWUNITCOSTEXCL = Utils.sg_RoundTo((RECVUNITCOSTEXCL / _DETL.UNITS), _stkmaster.COSTDECIMAL);
                        double NEWUNITCOSTINCL = Utils.sg_RoundTo((RECVUNITCOSTINCL / _DETL.UNITS), _stkmaster.COSTDECIMAL);
                        // This is always 0, so every family item's RebateLastExcl is reset to 0 on
                        // each posted receipt.
                        double NEWUNITREBATELAST = Utils.sg_RoundTo((0.0 / _DETL.UNITS), _stkmaster.COSTDECIMAL);

                        // Find, And Update The Family Items
                        // - To Match Master Item Values
                        List<STKMaster> _stkmaster_Family = stockdb.getSTKMasters_Family(_DETL.CO,
                                _DETL.Branch, _DETL.STOCKCODE);
                        if (_stkmaster_Family.isEmpty() == false) {

                            for (STKMaster _stkmaster_ : _stkmaster_Family) {
                                // Revise Values Based On The Units Of The Family Item
                                double FAMREBATELAST = Utils.sg_RoundTo((_stkmaster_.UNITS * NEWUNITREBATELAST), _stkmaster_.COSTDECIMAL);
                                double FAMREBATEAVG = Utils.sg_RoundTo((_stkmaster_.UNITS * NEWUNITREBATEEX), _stkmaster_.COSTDECIMAL);
                                double FAMLASTCOSTEXCL = Utils.sg_RoundTo((_stkmaster_.UNITS * NEWUNITCOSTEXCL), _stkmaster_.COSTDECIMAL);
                                double FAMLASTCOSTINCL = Utils.sg_RoundTo((_stkmaster_.UNITS * NEWUNITCOSTINCL), _stkmaster_.COSTDECIMAL);
                                double FAMAVGCOSTEXCL = Utils.sg_RoundTo((_stkmaster_.UNITS * NEWAVGCOSTEXCL), _stkmaster_.COSTDECIMAL);
                                double FAMAVGCOSTINCL = Utils.sg_RoundTo((_stkmaster_.UNITS * UNITRECVPRICE), _stkmaster_.COSTDECIMAL);

                                // Determine AVG.COSTPRICE Code
                                String SET_COSTCODE = Utils.sld_CostCode(FAMAVGCOSTINCL);
                                // The cost code comes from the inclusive average cost, unless the
                                // company parameter at index 3 is "L", which selects the last
                                // inclusive cost.
                                if (Utils.Number_Map_String(GENESIS.CO_Param, 3).equalsIgnoreCase("L")) {
                                    SET_COSTCODE = Utils.sld_CostCode(FAMLASTCOSTINCL);
                                }

                                // Update Stock Family
                                if (HEADER.FreeStockGRV.equalsIgnoreCase("Y") == false) {
                                    _stkmaster_.LastCostIncl = FAMLASTCOSTINCL;
                                    _stkmaster_.LastCostExcl = FAMLASTCOSTEXCL;
                                }
                                _stkmaster_.AvgCostExcl = FAMAVGCOSTEXCL;
                                _stkmaster_.AvgCostIncl = FAMAVGCOSTINCL;
                                _stkmaster_.RebateLastExcl = FAMREBATELAST;
                                _stkmaster_.RebateAvgExcl = FAMREBATEAVG;
                                _stkmaster_.COSTCODE = SET_COSTCODE;

                                // The supplier and supplier code are replaced by this GRV's,
                                // unless the stock parameter at index 143 is "Y".
                                if (Utils.Number_Map_String(GENESIS.STK_Param, 143).equalsIgnoreCase("Y") == false) {
                                    _stkmaster_.SUPPLIER = HEADER.Account;
                                    _stkmaster_.SUPPCODE = _DETL.SUPPCODE;
                                }

                                _stkmaster_.DTODate = GENESIS.dateFormat.format(new Date());
                                _stkmaster_.DTOTime = GENESIS.timeFormat.format(new Date());
                                _stkmaster_.DTOUser = USER_ID;
                                _stkmaster_.DTOMacID = GENESIS.DEVICE_ID;
                                stockdb.updateSTKMaster(_stkmaster_);
                                hub.createAppTrigger(_stkmaster_.CO, _stkmaster_.BRANCH, "STKMST", "UPDATE", "N", "", _stkmaster_.STOCKCODE, _stkmaster_.LINKCODE, "", "", "");

                                // UPDATE SELLING PRICES [START]
                                if (Utils.Number_Map_String(GENESIS.STK_Param, 17).equalsIgnoreCase("Y")) {
                                    // Price updates use the received unit cost (paid plus free
                                    // units), scaled by the family item's UNITS, not the new
                                    // average cost. A free-stock GRV gives 0 here, so no prices
                                    // change.
                                    double PRICECOST = (_stkmaster_.UNITS * NEWRECVUNITCOSTEXCL);
                                    if (PRICECOST > 0) {
                                        List<STKPrice> _stkprices = stockdb.getSTKPrices(_stkmaster_.CO, _stkmaster_.BRANCH, _stkmaster_.STOCKCODE, _stkmaster_.LINKCODE);
                                        if (_stkprices.isEmpty() == false) {
                                            // Perform Individual Price Adjustments As Required.
                                            for (STKPrice _stkprice : _stkprices) {

                                                // Verify Default Values
                                                if (_stkprice.DEFAULTGP == 0) {
                                                    _stkprice.DEFAULTGP = _stkmaster_.DefaultGP;
                                                }
                                                if (_stkprice.DEFAULTGP == 0) {
                                                    _stkprice.DEFAULTGP = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 196));
                                                }
                                                if (_stkprice.DEFAULTMUP == 0) {
                                                    _stkprice.DEFAULTMUP = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 195));
                                                }

                                                // Create New GRVPRICE Record
                                                STKGRVDPrice _stkgrvdprice = new STKGRVDPrice();
                                                _stkgrvdprice.CO = _DETL.CO;
                                                _stkgrvdprice.Branch = _DETL.Branch;
                                                _stkgrvdprice.TXTP = _DETL.TXTP;
                                                _stkgrvdprice.GRVNO = _DETL.GRVNO;
                                                _stkgrvdprice.ACCOUNT = HEADER.Account;
                                                _stkgrvdprice.PriceCode = _stkprice.PRICECODE;
                                                _stkgrvdprice.StockCode = _DETL.STOCKCODE;
                                                _stkgrvdprice.LinkCode = _DETL.LINKCODE;
                                                _stkgrvdprice.Description = _stkprice.DESCRIPTION;
                                                _stkgrvdprice.LineNo = _DETL.LINENO;
                                                _stkgrvdprice.FreeItem = "";
                                                _stkgrvdprice.UpdateVariants = "";
                                                _stkgrvdprice.GP = _stkprice.GP;
                                                _stkgrvdprice.MUP = _stkprice.MUP;
                                                _stkgrvdprice.OldExcl = _stkprice.EXCL;
                                                _stkgrvdprice.OldIncl = _stkprice.INCL;
                                                _stkgrvdprice.OldMUP = _stkprice.MUP;
                                                _stkgrvdprice.OldGP = _stkprice.GP;

                                                // Recalculate Markup
                                                double NEWGPAMT = (_stkprice.EXCL - PRICECOST);
                                                double NEWMARKUP = 0;
                                                if (NEWGPAMT != 0) {
                                                    NEWMARKUP = Utils.sg_RoundTo(NEWGPAMT / PRICECOST * 100.0, 2);
                                                }

                                                // Recalculate GP
                                                double NEWGP = 0;
                                                if (_stkprice.EXCL > 0 && NEWGPAMT != 0) {
                                                    NEWGP = Utils.sg_RoundTo(NEWGPAMT / _stkprice.EXCL * 100.0, -2);
                                                }

                                                // Store Values
                                                if (NEWMARKUP != 0) {
                                                    _stkgrvdprice.MUP = NEWMARKUP;
                                                }
                                                if (NEWGP != 0) {
                                                    _stkgrvdprice.GP = NEWGP;
                                                }

                                                // Keep The Current Price For These Rules
                                                if (_stkprice.PriceRule.equalsIgnoreCase("0") ||
                                                        (_stkprice.PriceRule.equalsIgnoreCase("I") || _stkprice.PriceRule.equalsIgnoreCase("E"))) {
                                                    _stkgrvdprice.Excl = _stkprice.EXCL;
                                                    _stkgrvdprice.Incl = _stkprice.INCL;
                                                }
                                                if (_stkprice.PriceRule.equalsIgnoreCase("M") || _stkprice.PriceRule.equalsIgnoreCase("G")) {

                                                    // Perform Markup Recalculations
                                                    if (_stkprice.PriceRule.equalsIgnoreCase("M")) {
                                                        if (_stkprice.DEFAULTMUP == 0) {
                                                            if (_stkgrvdprice.MUP > 0) {
                                                                _stkgrvdprice.Excl = (_stkgrvdprice.MUP + 100.0) / 100.0 * PRICECOST;
                                                                _stkgrvdprice.Excl = Utils.sg_RoundTo(_stkgrvdprice.Excl, 2);
                                                                _stkgrvdprice.Incl = _stkgrvdprice.Excl + Utils.sg_RoundTo(_stkgrvdprice.Excl * _VatCode_Rate / 100.0, _stkmaster_.SELLDECIMAL);
                                                            }
                                                        } else {
                                                            // Example: cost 10.00 at default markup 30 gives
                                                            // Excl 13.00, and at a VAT rate of 15, Incl 14.95.
                                                            if (_stkprice.DEFAULTMUP > 0) {
                                                                _stkgrvdprice.Excl = (_stkprice.DEFAULTMUP + 100.0) / 100.0 * PRICECOST;
                                                                _stkgrvdprice.Excl = Utils.sg_RoundTo(_stkgrvdprice.Excl, 2);
                                                                _stkgrvdprice.Incl = _stkgrvdprice.Excl + Utils.sg_RoundTo(_stkgrvdprice.Excl * _VatCode_Rate / 100.0, _stkmaster_.SELLDECIMAL);
                                                            }

                                                            // Price Was Lowered, Keep The Previous Price Unless Allowed
                                                            if (Utils.Number_Map_String(GENESIS.STK_Param, 233).equalsIgnoreCase("Y") == false
                                                                    && _stkgrvdprice.Excl < _stkgrvdprice.OldExcl) {
                                                                _stkgrvdprice.Excl = _stkgrvdprice.OldExcl;
                                                            }
                                                        }
                                                    } // Markup Item (If End)

                                                    // Perform Gross Profit Recalculations
                                                    if (_stkprice.PriceRule.equalsIgnoreCase("G")) {
                                                        // Same as the markup branch: GP was recomputed from
                                                        // the old price, so this path gives back the old
                                                        // exclusive price, and the stored GP applies only
                                                        // when the recomputed value was zero.
                                                        if (_stkprice.DEFAULTGP == 0) {
                                                            if (_stkgrvdprice.GP > 0) {
                                                                _stkgrvdprice.Excl = PRICECOST / (100.0 - _stkgrvdprice.GP) * 100.0;
                                                                _stkgrvdprice.Excl = Utils.sg_RoundTo(_stkgrvdprice.Excl, 2);
                                                                _stkgrvdprice.Incl = _stkgrvdprice.Excl + Utils.sg_RoundTo(_stkgrvdprice.Excl * _VatCode_Rate / 100.0, _stkmaster_.SELLDECIMAL);
                                                            }
                                                        } else if (_stkprice.DEFAULTGP > 0) {
                                                            // Example: cost 10.00 at default GP 20 gives Excl
                                                            // 10.00 / 80 * 100 = 12.50.
                                                            _stkgrvdprice.Excl = PRICECOST / (100.0 - _stkprice.DEFAULTGP) * 100.0;
                                                            _stkgrvdprice.Excl = Utils.sg_RoundTo(_stkgrvdprice.Excl, 2);
                                                            _stkgrvdprice.Incl = _stkgrvdprice.Excl + Utils.sg_RoundTo(_stkgrvdprice.Excl * _VatCode_Rate / 100.0, _stkmaster_.SELLDECIMAL);
                                                        }
                                                    } // Gross Item (If End)

                                                    // Perform Price Rounding And Recalculate Exclusive PRICE
                                                    if (_stkprice.Rounding.equalsIgnoreCase("0") == false) {
                                                        _stkgrvdprice.Incl = Utils.sld_Price_Rounding(Utils.sg_RoundTo(_stkgrvdprice.Incl, 2), _stkprice.Rounding);
                                                        _stkgrvdprice.Excl = Utils.sg_RoundTo(_stkgrvdprice.Incl / ((_VatCode_Rate / 100.0) + 1.0), _stkmaster_.SELLDECIMAL);
                                                    }

                                                    // If The New Price Was Calculated Successfully
                                                    if (_stkgrvdprice.Incl > 0) {
                                                        Log.i("PRICING", "UPDATE Selling Price EXCL[" + _stkgrvdprice.Excl + "]"
                                                                + "...PriceRule[" + _stkprice.PriceRule + "] Rounding[" + _stkprice.Rounding + "]"
                                                                + " COST[" + PRICECOST + "]"
                                                                + " MUP[" + _stkgrvdprice.MUP + "] GP[" + _stkgrvdprice.GP + "]"
                                                                + " OLD-MUP[" + _stkgrvdprice.OldMUP + "] OLD-GP[" + _stkgrvdprice.OldGP + "]"
                                                                + " DEFAULT-MUP[" + _stkprice.DEFAULTMUP + "] DEFAULT-GP[" + _stkprice.DEFAULTGP + "]");
                                                        documentdb.updateSTKGRVDPrice(_stkgrvdprice);

                                                        // Assign The GRVPRICE Values To The PRICES File
                                                        _stkprice.EXCL = _stkgrvdprice.Excl;
                                                        _stkprice.INCL = _stkgrvdprice.Incl;
                                                        _stkprice.MUP = _stkgrvdprice.MUP;
                                                        _stkprice.GP = _stkgrvdprice.GP;
                                                        stockdb.updateSTKPrice(_stkprice);

                                                        // Log an audit entry for the Price Update.
                                                        SysAudit _sysaudit2 = new SysAudit();
                                                        _sysaudit2.CO = _DETL.CO;
                                                        _sysaudit2.BRANCH = _DETL.Branch;
                                                        _sysaudit2.ModCode = "STK";
                                                        _sysaudit2.FormCode = "STKPRC";
                                                        _sysaudit2.Account = _stkprice.PRICECODE;
                                                        _sysaudit2.FieldName = "SELLPRICE";
                                                        _sysaudit2.FieldDesc = "GRV Price Rule [" + _stkprice.PriceRule + "] AUTO Update Price - " + _stkprice.PRICECODE;
                                                        _sysaudit2.StockCode = _DETL.STOCKCODE;
                                                        _sysaudit2.LinkCode = _DETL.LINKCODE;
                                                        _sysaudit2.Description1 = _DETL.DESCRIPTION1;
                                                        _sysaudit2.OldText = "GRV Number : " + _DETL.GRVNO;
                                                        _sysaudit2.NewText = "Prices Shown: Inclusive";
                                                        _sysaudit2.OldValue = _stkgrvdprice.OldExcl;
                                                        _sysaudit2.NewValue = _stkgrvdprice.Excl;
                                                        hub.createSysAudit(_sysaudit2);

                                                        // Create  price update trigger
                                                        hub.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                                GENESIS.CurrentProfile.BRANCH,
                                                                "STKPRICE", "UPDATE", "",
                                                                _stkprice.PRICECODE, _stkprice.STOCKCODE, _stkprice.LINKCODE, "", "", "");
                                                    } else { // Price Calculation Failed Because Incl<=0
                                                        Log.e("PRICING", "Failed To Calculate New Selling Price[" + _stkgrvdprice.Incl + "]"
                                                                + "...PriceRule[" + _stkprice.PriceRule + "] Rounding[" + _stkprice.Rounding + "]"
                                                                + " COST[" + PRICECOST + "]"
                                                                + " MUP[" + _stkgrvdprice.MUP + "] GP[" + _stkgrvdprice.GP + "]"
                                                                + " OLD-MUP[" + _stkgrvdprice.OldMUP + "] OLD-GP[" + _stkgrvdprice.OldGP + "]"
                                                                + " DEFAULT-MUP[" + _stkprice.DEFAULTMUP + "] DEFAULT-GP[" + _stkprice.DEFAULTGP + "]");
                                                    }
                                                } else { // Prices Entry Rules Not MUP/GP
                                                    Log.e("PRICING", "Failed To Calculate Selling Price..."
                                                            + "PriceRule[" + _stkprice.PriceRule + "] Rounding[" + _stkprice.Rounding + "]");
                                                }
                                            } // Individual STKPrice Record Calculations End

                                        } else {
                                            Log.e("PRICING", "No Prices For [" + _stkmaster_.STOCKCODE + "/" + _stkmaster_.LINKCODE + "]");
                                        }
                                    } else {
                                        // Cost Price Could Not Determine Prices
                                        Log.e("PRICING", "No Cost Price For [" + _stkmaster_.STOCKCODE + "/" + _stkmaster_.LINKCODE + "]");
                                    }
                                } else {
                                    Log.e("PRICING", "No Allowed To Update Price For [" + _stkmaster_.STOCKCODE + "/" + _stkmaster_.LINKCODE + "]");
                                }
                                // UPDATE SELLING PRICES [END]

                            } // Individual Stock Record Update End

                        }

                    } else {
                        Log.e("PRICING", "No Stock Fam For [" + _DETL.STOCKCODE + "]");
                    }

                }//Update Stock Balances Status End

                // Every line is saved whatever the header status, after any posting changes made
                // above.
                documentdb.updateSTKGRVDETL_ID(_DETL);
            }//for end DETAILS

            // Update All Header Discounts
            {
                // Assign Invoice-Header Values
                if (HEADER.INVDATE == null || HEADER.INVDATE.isEmpty()) {
                    HEADER.INVDATE = HEADER.DOCDATE;
                }
                if (HEADER.CREDITORPOST == null || HEADER.CREDITORPOST.isEmpty()) {
                    HEADER.CREDITORPOST = "Y";
                }
                HEADER.SAPDOCNO = "N";
                HEADER.VERSION = GENESIS.APP_VERSION;
                HEADER.InterCO = "N";

                if (HEADER.GRVSTATUS.equalsIgnoreCase("9") ||
                        HEADER.GRVSTATUS.equalsIgnoreCase("C")) {

                    // Perform -> Header Charges Calculation
                    // -> If Is POSTED Document
                    for (STKGRVHCHG _stkgrvhchg : HEADERCHGS) {
                        // Only charges marked COSTED "Y" add to the header totals at 915.
                        if (_stkgrvhchg.COSTED.equalsIgnoreCase("N")) {
                            TMPINCL += _stkgrvhchg.CHGINCL;
                        } else if (_stkgrvhchg.COSTED.equalsIgnoreCase("Y")) {
                            HCHG_EXCL += _stkgrvhchg.CHGTOTAL;
                            HCHG_INCL += _stkgrvhchg.CHGINCL;
                            HCHG_VAT += _stkgrvhchg.CHGVAT;
                        }
                        documentdb.updateSTKGRVHCHG(_stkgrvhchg);
                    }

                }

                HEADER.INVTOTAL = INVSUBTOTAL;
                HEADER.INVTAX = INVVatAmount;
                HEADER.GRVTOTALEXCL = DOCSUBTOTAL;
                HEADER.GRVTOTALINCL = DOCTOTAL;
                HEADER.GRVTAX = DOCVatAmount;

                // Calculate GRV Header Discount-Lines.
                documentdb.CalcGRVDiscountLines(hub, HEADER, HEADER.GRVTOTALEXCL);

                // Calculate Total Discounts Value
                SparseArray<Double> HEADDISCOUNTVALUES =
                        documentdb.sagrv_Sum_Discounts(HEADER.CO, HEADER.Branch, HEADER.TXTP, HEADER.GRVNO);
                double SEXCLAmount = Utils.Number_Map_Double(HEADDISCOUNTVALUES, 0);
                double SINCLAmount = Utils.Number_Map_Double(HEADDISCOUNTVALUES, 1);
                double SVatAmount = Utils.Number_Map_Double(HEADDISCOUNTVALUES, 2);
                double SDEXCLAmount = Utils.Number_Map_Double(HEADDISCOUNTVALUES, 3);
                double SDINCLAmount = Utils.Number_Map_Double(HEADDISCOUNTVALUES, 4);
                double SDVatAmount = Utils.Number_Map_Double(HEADDISCOUNTVALUES, 5);
                TMPINCL = (SINCLAmount + SDINCLAmount);

                HEADER.GRVTOTALEXCL = (HEADER.GRVTOTALEXCL + HCHG_EXCL);
                HEADER.GRVTOTALINCL = (HEADER.GRVTOTALINCL + HCHG_INCL);
                HEADER.GRVTAX = (HEADER.GRVTAX + HCHG_VAT);
                HEADER.GRVDISCOUNT = TMPINCL;


                // Perform The Discount On The Header Totals.
                HEADER.GRVTOTALEXCL = (HEADER.GRVTOTALEXCL - (SEXCLAmount + SDEXCLAmount));
                HEADER.GRVTOTALINCL = (HEADER.GRVTOTALINCL - TMPINCL);
                HEADER.GRVTAX = (HEADER.GRVTAX - (SVatAmount + SDVatAmount));

                // By this point lines, stock balances, costs and prices are already written. This
                // rejection only skips the header, transactions, GL, log and creditor entries.
                if (HEADER.GRVTOTALEXCL < 0) {
                    // Cannot Post Negative Documents
                    results.put(0, "X");
                    results.put(1, "The GRV amount cannot be less than zero.");
                    return results;
                }

                // Default The Document Totals To The GRV Totals
                if (HEADER.DOCTOTALINCL <= 0) {
                    HEADER.DOCTOTALINCL = HEADER.GRVTOTALINCL;
                    HEADER.DOCTOTALEXCL = HEADER.GRVTOTALEXCL;
                    HEADER.DOCTAX = HEADER.GRVTAX;
                }

                // Finally Update GRV Header Totals.
                if (documentdb.updateSTKGRVHEAD(HEADER, false)) {
                    // Now Insert The Stock Transaction
                    stockdb.deleteSTKTxan(HEADER.CO, HEADER.Branch, HEADER.TXTP, HEADER.GRVNO);
                    stockdb.createSTKTxan(TXANS);

                    if (HEADER.GRVSTATUS.equalsIgnoreCase("9") ||
                            HEADER.GRVSTATUS.equalsIgnoreCase("C")) {
                        if (COSTPRICE_REVALUE) {
                            if (HEADER.FreeStockGRV.equalsIgnoreCase("Y") == false) {
                                // GRV Totals Less Returns, Plus Costed Header Charges
                                double RETURNSINCL = HEADER.GRVReturnsExcl + HEADER.GRVReturnsVAT;
                                double RETURNSEXCL = HEADER.GRVReturnsExcl;
                                double POSTEXCL = Utils.sg_RoundTo((HEADER.GRVTOTALEXCL - RETURNSEXCL + HCHG_EXCL + 0), 2);
                                double POSTINCL = Utils.sg_RoundTo((HEADER.GRVTOTALINCL - RETURNSINCL + HCHG_INCL + 0), 2);
                                double POSTTAX = Utils.sg_RoundTo((HEADER.GRVTAX - HEADER.GRVReturnsVAT + HCHG_VAT + 0), 2);

                                // Post GL Adjustment...
                                GLGPosting _glgposting = new GLGPosting();
                                _glgposting.CO = HEADER.CO;
                                _glgposting.TxTp = HEADER.TXTP;
                                _glgposting.TranDate = HEADER.GRVDATE;
                                _glgposting.Details = HEADER.Name;
                                _glgposting.AmntIncl = POSTINCL;
                                _glgposting.AmntExcl = POSTEXCL;
                                _glgposting.AmntCost = Utils.sg_RoundTo((HEADER.GRVTOTALEXCL - RETURNSEXCL), 2);
                                _glgposting.AmntTax = POSTTAX;
                                _glgposting.SourceBranch = HEADER.Branch;
                                _glgposting.Account = HEADER.Account;
                                _glgposting.DocNo = HEADER.DocNo;
                                _glgposting.DocTxTp = HEADER.TXTP;
                                _glgposting.Details = Utils.WrapText(HEADER.Account + " - " + HEADER.Name, 50);
                                _glgposting.Remarks = Utils.WrapText(HEADER.Account + " : " + TXTPDESC, 50);
                                _glgposting.Ref1 = HEADER.GRVNO;

                                // Key 0 of the posting result is "0" when the GL entry was posted,
                                // and only then is a GL trigger raised.
                                String IsPosted = Utils.Number_Map_String(_glgposting.PostGL(hub, documentdb), 0);
                                if (IsPosted.equalsIgnoreCase("0")) {
                                    // Create GL Posting Trigger
                                    hub.createAppTrigger(HEADER.CO, HEADER.Branch, "GL", "UPDATE",
                                            HEADER.TXTP, HEADER.DocNo, "", "", "", String.valueOf(_glgposting.GLTrace), "");
                                }
                            } // Free Stock
                        }
                    }

                    // Log The GRV
                    if (HEADER.GRVSTATUS.equalsIgnoreCase("9") ||
                            HEADER.GRVSTATUS.equalsIgnoreCase("C")) {
                        STKGLOG _STKGLOG = documentdb.getSTKGLOG(HEADER.CO, HEADER.Branch,
                                HEADER.TXTP, HEADER.GRVNO);
                        if (_STKGLOG == null) {
                            _STKGLOG = new STKGLOG();
                        }

                        _STKGLOG.CO = HEADER.CO;
                        _STKGLOG.Branch = HEADER.Branch;
                        _STKGLOG.TXTP = HEADER.TXTP;
                        _STKGLOG.GRVNO = HEADER.GRVNO;
                        _STKGLOG.ACCOUNT = HEADER.Account;
                        _STKGLOG.SubAccount = HEADER.SUBAccount;
                        _STKGLOG.GRVDATE = HEADER.GRVDATE;
                        _STKGLOG.DOCTYPE = HEADER.DOCTYPE;
                        _STKGLOG.RECVDATE = HEADER.AUTHDATE;
                        _STKGLOG.RECVTIME = HEADER.AUTHTIME;
                        _STKGLOG.RECVUSER = HEADER.AUTHUSER;
                        _STKGLOG.RECVMACID = HEADER.AUTHMACID;
                        _STKGLOG.AUTHDATE = HEADER.AUTHDATE;
                        _STKGLOG.AUTHTIME = HEADER.AUTHTIME;
                        _STKGLOG.AUTHUSER = HEADER.AUTHUSER;
                        _STKGLOG.AUTHMACID = HEADER.AUTHMACID;
                        _STKGLOG.POSTDATE = HEADER.POSTDATE;
                        _STKGLOG.POSTTIME = HEADER.AUTHTIME;
                        _STKGLOG.POSTUSER = HEADER.AUTHUSER;
                        _STKGLOG.POSTMACID = HEADER.AUTHMACID;
                        _STKGLOG.GRVTYPE = "G";
                        documentdb.updateSTKGLOG(_STKGLOG);
                    }

                    // Create Creditor Transaction
                    if (HEADER.GRVSTATUS.equalsIgnoreCase("9") ||
                            HEADER.GRVSTATUS.equalsIgnoreCase("C")) {
                        CRDTxan _crdtxan = new CRDTxan();
                        _crdtxan.CO = crdmaster.CO;
                        _crdtxan.Branch = crdmaster.Branch;
                        _crdtxan.Account = crdmaster.Account;
                        _crdtxan.SubAccount = crdmaster.Account;
                        _crdtxan.SourceBranch = HEADER.Branch;
                        _crdtxan.TranDate = HEADER.GRVDATE;
                        _crdtxan.AP = HEADER.AP;
                        _crdtxan.DocNo = HEADER.GRVNO;
                        _crdtxan.GRVNO = Utils.String2Int(HEADER.GRVNO);
                        _crdtxan.GRVDATE = HEADER.GRVDATE;
                        if (HEADER.TXTP.equalsIgnoreCase("STKGRV")) {
                            _crdtxan.TxTp = "CRDINV";
                        } else {
                            _crdtxan.TxTp = "CRDDBN";
                        }
                        _crdtxan.BaseDocType = "I";
                        _crdtxan.BaseDocNo = HEADER.DocNo;
                        _crdtxan.BaseDocDate = HEADER.DOCDATE;
                        if (HEADER.TXTP.equalsIgnoreCase("STKGRV")) {
                            _crdtxan.Details = "INVOICE (GRV) - " + crdmaster.Name;
                        } else {
                            _crdtxan.Details = "CREDIT NOTE (RTD) - " + crdmaster.Name;
                        }
                        if (HEADER.DOCREFERENCE != null) {
                            // The creditor reference is cut to its first 50 characters.
                            if (HEADER.DOCREFERENCE.length() > 50) {
                                _crdtxan.Reference = HEADER.DOCREFERENCE.substring(0, 50);
                            } else {
                                _crdtxan.Reference = HEADER.DOCREFERENCE;
                            }
                        }
                        _crdtxan.Amount = HEADER.GRVTOTALINCL;
                        _crdtxan.DCurr = HEADER.GRVTOTALINCL;
                        _crdtxan.Balance = HEADER.GRVTOTALINCL;
                        // A receipt credits the creditor, and any other type debits it.
                        _crdtxan.DrCr = "D";
                        if (HEADER.TXTP.equalsIgnoreCase("STKGRV")) {
                            _crdtxan.DrCr = "C";
                        }
                        _crdtxan.VATCode = "S";
                        _crdtxan.VATAmount = HEADER.GRVTAX;
                        _crdtxan.VATRate = 0;
                        _crdtxan.DTODate = GENESIS.dateFormat.format(new Date());
                        _crdtxan.DTOTime = GENESIS.timeFormat.format(new Date());
                        _crdtxan.DTOUser = USER_ID;
                        _crdtxan.DTOMacID = GENESIS.DEVICE_ID;
                        _crdtxan.Previouspost = "N";
                        _crdtxan.PostingDate = HEADER.GRVDATE;
                        _crdtxan.PaymentDue = HEADER.GRVDATE;

                        accountdb.updateCRDTxan(_crdtxan);
                    }

                    // UPDATE ACCOUNT BALANCES
                    accountdb.GenerateCRDBalance(crdmaster.CO, crdmaster.Branch, crdmaster.Account, HEADER.AP);

                    // GENERATE TRIGGER FOR AUTO-PROCESSOR
                    AppTrigger _trigger = new AppTrigger();
                    _trigger.CO = HEADER.CO;
                    _trigger.BRANCH = HEADER.Branch;
                    _trigger.TASK_ACTION = "UPLOAD";
                    _trigger.TASK = "STKGRV";
                    _trigger.TXTP = HEADER.TXTP;
                    _trigger.DOCNO = HEADER.GRVNO;
                    _trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                    _trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                    _trigger.REQ_USER = USER_ID;
                    _trigger.STATUS = "0";
                    // A failed trigger still returns status "0", because the document is already
                    // saved. Only the message differs, and key 2 is not set.
                    if (hub.createAppTrigger(_trigger)) {
                        results.put(0, "0");
                        results.put(1, "Saved!");
                        results.put(2, HEADER.GRVNO);
                        return results;
                    } else {
                        results.put(0, "0");
                        results.put(1, "Failed To Create Trigger!");
                        return results;
                    }

                } else {
                    results.put(0, "X");
                    results.put(1, "Failed To Save Document Header[LOCAL]!");
                    return results;
                }

            }

        } catch (Exception ex) {
            // Any exception returns code X-0013 with its message. Work written before the failure
            // is kept.
            results.put(0, "X-0013");
            results.put(1, ex.getMessage());
            results.put(2, "");
        }
        return results;
    }

}
