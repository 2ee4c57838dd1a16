package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.PURORDDET;
import za.co.melsania.genesissystems.model.PURORDHDR;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKTxan;

public class DocumentUtil {

    public SparseArray<String> ReCreateGRVTxans(hubDB dB, documentDB DocumentDb, stockDB StockDb, accountDB AccountDb, CRDMaster CRDM,
                                                STKGRVHEAD STKGRVHead, List<STKGRVDETL> GRVDetlList) {

        SparseArray<String> Result = new SparseArray<>();
        Result.put(0, "X-000");
        Result.put(1, "Failed To Connect");
        try {
            String DrCr = "D";
            STKMaster sK = null;
            STKTxan sT = null;
            String Details = "Receiving";
            CRDTxan cT = null;

            // Stock moves as a debit on a receipt (STKGRV) and as a credit on any other type,
            // which is treated as a return.
            if (STKGRVHead.TXTP.equalsIgnoreCase("STKGRV")) {
                DrCr = "D";
            } else {
                DrCr = "C";
            }

            if (STKGRVHead.TXTP.equalsIgnoreCase("STKGRV")) {
                Details = "Receiving";
            } else {
                Details = "Return";
            }

            //($GRVSTATUS='9' OR $GRVSTATUS='C')
            for (STKGRVDETL detl : GRVDetlList) {
                // Only headers with status 9 or C write stock transactions. For any other status
                // every line is skipped, but the loop still runs.
                if (STKGRVHead.GRVSTATUS.equalsIgnoreCase("9") || STKGRVHead.GRVSTATUS.equalsIgnoreCase("C")) {
                    sK = StockDb.getSTKMaster(detl.CO, detl.Branch, detl.STOCKCODE,detl.LINKCODE);
                    sK = sK == null ? new STKMaster() : sK;
                    Utils.sld_GetVATRate(dB, sK.VATCODE);

                    // A zero PackCase or CasePall on the stock master is replaced with 1. An
                    // unknown stock code gets an empty master, so it gets the same defaults.
                    if (sK.PackCase == 0) {
                        sK.PackCase = 1;
                    }

                    if (sK.CasePall == 0) {
                        sK.CasePall = 1;
                    }

                    double oqty = 0;

                    detl.CostDecimal = sK.COSTDECIMAL;
                    detl.QtyDecimal = sK.QTYDECIMAL;

                    // A cost precision below 2 decimals is raised to 5 for this line.
                    if (detl.CostDecimal < 2) {
                        detl.CostDecimal = 5;
                    }


                    // The moved quantity includes free stock. Values below use RECVQTY only, so
                    // free units are not charged.
                    oqty = detl.RECVQTY + detl.RECVFREEQTY;

                    double InclPrice = detl.RECVPRICE;
                    double ExclPrice = detl.RECVPRICE;

                    double LineValue = detl.RECVPRICE * detl.RECVQTY;
                    double ExclLine = detl.RECVQTY * detl.RECVPRICE;

                    if (STKGRVHead.TAXINDICATOR.equalsIgnoreCase("N")) {
                        InclPrice = ExclPrice;
                        LineValue = ExclLine;
                    } else if (STKGRVHead.TAXINDICATOR.equalsIgnoreCase("I")) {
                        // Tax is stripped from an inclusive price, e.g. 115.00 at a TAXRATE of 15
                        // gives 115 / 1.15 = 100.00.
                        ExclPrice = Utils.sg_RoundTo((ExclPrice / (1 + detl.TAXRATE / 100.0)), detl.CostDecimal);
                        InclPrice = Utils.sg_RoundTo(InclPrice, detl.CostDecimal);

                        ExclLine = Utils.sg_RoundTo((LineValue / (1 + detl.TAXRATE / 100.0)), detl.CostDecimal);
                        LineValue = Utils.sg_RoundTo(LineValue, detl.CostDecimal);
                    } else {
                        ExclPrice = Utils.sg_RoundTo(ExclPrice, detl.CostDecimal);
                        // Tax is added to an exclusive price, e.g. 100.00 at 15 gives 115.00.
                        InclPrice = Utils.sg_RoundTo(detl.RECVPRICE * (1 + detl.TAXRATE / 100.0), detl.CostDecimal);

                        ExclLine = Utils.sg_RoundTo(LineValue, detl.CostDecimal);
                        LineValue = Utils.sg_RoundTo(LineValue * (1 + detl.TAXRATE / 100.0), detl.CostDecimal);
                    }

                    double DocDiscounts = detl.DocDiscounts;
                    double DocCharges = detl.DocCharges;


                    // This must run before the sum below, which reads the line discounts it writes
                    // for this stock and link code.
                    DocumentDb.CalcGRVDiscountLine(dB, detl, ExclLine);
                    SparseArray<Double> Totals = DocumentDb.sagrv_Sum_LineDiscounts(detl.CO, detl.Branch, detl.TXTP, detl.GRVNO, detl.STOCKCODE,detl.LINKCODE);

                    double ExclDiscount = Utils.Number_Map_Double(Totals, 7);
                    double InclDiscount = Utils.Number_Map_Double(Totals, 6);


                    if (STKGRVHead.TAXINDICATOR.equalsIgnoreCase("I")) {
                        detl.RECVDISCOUNT = Utils.Number_Map_Double(Totals, 7);
                    } else {
                        detl.RECVDISCOUNT = Utils.Number_Map_Double(Totals, 6);
                    }

                    // Tax is the difference of two separately rounded totals, e.g. qty 3 at 10.00
                    // excl and 11.50 incl gives 34.50 - 30.00 = 4.50.
                    double Amount = detl.RECVQTY * ExclPrice;
                    double TaxAmount = detl.RECVQTY * InclPrice;

                    Amount = Utils.sg_RoundTo(Amount, 2);
                    TaxAmount = Utils.sg_RoundTo(TaxAmount, 2);

                    TaxAmount = TaxAmount - Amount;
                    TaxAmount = Utils.sg_RoundTo(TaxAmount, 2);


                    sT = Utils.GetSTKTxan(detl, STKGRVHead);
                    sT.QTY = Utils.sg_RoundTo(oqty, detl.QtyDecimal);
                    sT.LINKQTY = Utils.sg_RoundTo((detl.UNITS * oqty), detl.QtyDecimal);
                    sT.PRICE = Utils.sg_RoundTo(ExclPrice, detl.CostDecimal);
                    sT.AMOUNT = Utils.sg_RoundTo(Amount, detl.CostDecimal);
                    sT.TAXAMOUNT = Utils.sg_RoundTo(TaxAmount, detl.CostDecimal);
                    sT.LastCostExcl = sK.LastCostExcl;
                    sT.LastCostIncl = sK.LastCostIncl;
                    sT.AVGCostExcl = sK.AvgCostExcl;
                    sT.AVGCostIncl = sK.AvgCostIncl;
                    sT.Onhand = 0;
                    sT.WH = STKGRVHead.WH;
                    sT.DETAILS = Details;
                    // A transaction date already set by GetSTKTxan is kept. Only an empty one
                    // falls back to the authorisation date.
                    if (sT.TRANDATE.isEmpty()) {
                        sT.TRANDATE = STKGRVHead.AUTHDATE;
                    }
                    sT.TRANTIME = STKGRVHead.AUTHTIME;
                    sT.DRCR = DrCr;
                    sT.VersionNo = GENESIS.APP_VERSION;
                    sT.DTODate = GENESIS.dateFormat.format(new Date());
                    sT.DTOTime = GENESIS.timeFormat.format(new Date());
                    sT.DTOUser = STKGRVHead.AUTHUSER;
                    sT.DTOMacID = GENESIS.DEVICE_ID;
                    StockDb.updateSTKTxan(sT);

                }
            }


            // The creditor entry follows the same status rule as the stock lines. A GRV posts a
            // credit invoice, and a return posts a debit note.
            if (STKGRVHead.GRVSTATUS.equalsIgnoreCase("9") || STKGRVHead.GRVSTATUS.equalsIgnoreCase("C")) {
                cT = new CRDTxan();
                cT.CO = CRDM.CO;
                cT.Branch = CRDM.Branch;
                cT.Account = CRDM.Account;
                cT.SubAccount = CRDM.Account;
                cT.SourceBranch = STKGRVHead.Branch;
                cT.TranDate = STKGRVHead.GRVDATE;
                cT.AP = STKGRVHead.AP;
                cT.DocNo = STKGRVHead.GRVNO;
                cT.GRVNO = Utils.String2Int(STKGRVHead.GRVNO);
                cT.GRVDATE = STKGRVHead.GRVDATE;
                cT.TxTp = STKGRVHead.TXTP.equalsIgnoreCase("STKGRV") ? "CRDINV" : "CRDDBN";
                cT.BaseDocType = "I";
                cT.BaseDocNo = STKGRVHead.DocNo;
                cT.BaseDocDate = STKGRVHead.DOCDATE;
                cT.Details = STKGRVHead.TXTP.equalsIgnoreCase("STKGRV") ? "INVOICE (GRV) - " + CRDM.Name : "CREDIT NOTE (RTD) - " + CRDM.Name;
                // The reference is capped at 50 characters. A null reference leaves it unset.
                if (STKGRVHead.DOCREFERENCE != null) {
                    if (STKGRVHead.DOCREFERENCE.length() > 50) {
                        cT.Reference = STKGRVHead.DOCREFERENCE.substring(0, 50);
                    } else {
                        cT.Reference = STKGRVHead.DOCREFERENCE;
                    }
                }
                cT.Amount = STKGRVHead.GRVTOTALINCL;
                cT.DCurr = STKGRVHead.GRVTOTALINCL;
                cT.Balance = STKGRVHead.GRVTOTALINCL;
                cT.DrCr = STKGRVHead.TXTP.equalsIgnoreCase("STKGRV") ? "C" : "D";
                cT.VATCode = "S";
                cT.VATAmount = STKGRVHead.GRVTAX;
                cT.VATRate = 0;
                cT.DTODate = GENESIS.dateFormat.format(new Date());
                cT.DTOTime = GENESIS.timeFormat.format(new Date());
                cT.DTOUser = STKGRVHead.AUTHUSER;
                cT.DTOMacID = GENESIS.DEVICE_ID;
                cT.Previouspost = "N";
                cT.PostingDate = STKGRVHead.GRVDATE;
                cT.PaymentDue = STKGRVHead.GRVDATE;
                AccountDb.updateCRDTxan(cT);
            }

            // The creditor balance is regenerated whatever the status, even when nothing was
            // posted.
            AccountDb.GenerateCRDBalance(CRDM.CO, CRDM.Branch, CRDM.Account, STKGRVHead.AP);// get new bal amnt
            return Result;
        } catch (Exception e) {
            e.fillInStackTrace();
            Result.put(0, "X-0013");
            Result.put(1, e.getMessage());
            Result.put(2, "");
            return Result;
        }

    }


    public SparseArray<String> SavePURORDER(hubDB dB, documentDB DocumentDb, stockDB StockDb, accountDB AccountDb, CRDMaster CRDM,
                                            String TXTP, PURORDHDR HDR, List<PURORDDET> DETS,
                                            String UserID, int Total) {

        SparseArray<String> Result = new SparseArray<>();
        Result.put(0, "X-000");
        Result.put(1, "Failed To Connect");
        try {
            dB.getSysTxtp("PUR", "PURORD");
            Date DateTime = new Date();
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(DateTime);
            } catch (Exception e) {
                Log.e("DocumentUtil", "error", e);
            }

            // A positive order number is kept. Only zero or negative numbers get a newly generated
            // one.
            if (HDR.ORDERNO > 0) {
            } else {
                HDR.ORDERNO = Utils.String2Int(dB.GenerateDocNo(HDR.CO, HDR.BRANCH, "PURORD", TXTP, "T", ""));
                // A negative generated number becomes 0, which the ORDERNO check below rejects.
                if (HDR.ORDERNO < 0) {
                    HDR.ORDERNO = 0;
                }

                // Generation repeats until no header with that number exists for the company and
                // branch.
                while (DocumentDb.checkPURORDHDR_CodeExist(HDR.CO, HDR.BRANCH, HDR.ORDERNO)) {
                    HDR.ORDERNO = Utils.String2Int(dB.GenerateDocNo(HDR.CO, HDR.BRANCH, "PURORD", TXTP, "T", ""));
                }

            }

            if (!HDR.CO.isEmpty()) {

            } else {
                Result.put(0, "X");
                Result.put(1, "The document header is missing [CO].");
                return Result;
            }

            if (!HDR.BRANCH.isEmpty()) {

            } else {
                Result.put(0, "X");
                Result.put(1, "The document header is missing [BRANCH].");
                return Result;
            }

            if (HDR.ORDERNO != 0) {

            } else {
                Result.put(0, "X");
                Result.put(1, "The document header is missing [ORDERNO].");
                return Result;
            }

            if (!HDR.ACCOUNT.isEmpty()) {

            } else {
                Result.put(0, "X");
                Result.put(1, "The document header is missing [ACCOUNT].");
                return Result;
            }

            // The header is written before any detail. A failed header save returns before lines
            // or balances are touched.
            if (DocumentDb.updatePURORDHDR(HDR,false) == false) {
                Result.put(0, "X");
                Result.put(1, "Failed To Save Document Header[LOCAL]!");
                return Result;
            }

            for (PURORDDET det : DETS)
            {

                // Each line takes company, branch and order number from the header so it links to
                // it. A blank warehouse also defaults to the header's.
                det.CO = HDR.CO;
                det.BRANCH = HDR.BRANCH;
                det.ORDERNO = HDR.ORDERNO;
                if (det.WH.isEmpty()) {
                    det.WH = HDR.WH;
                }
                DocumentDb.updatePURORDDET(det);

                // Only finalised orders add to the stock on-order balance
                if (HDR.STATUS.equalsIgnoreCase("9") || HDR.STATUS.equalsIgnoreCase("C")) {
                    // The on-order balance grows by the linked quantity, not the ordered quantity.
                    double QTY = det.LinkQty;

                    STKBalance bal = StockDb.CalcSTKBalances(det.CO, det.BRANCH, det.STOCKCODE, det.WH);
                    // A warehouse with no balance row gets a fresh one for this stock code.
                    if (bal == null) {
                        bal = new STKBalance();
                        bal.STOCKCODE = det.STOCKCODE;
                        bal.CO = det.CO;
                        bal.BRANCH = det.BRANCH;
                        bal.WH = det.WH;
                    }

                    bal.PurOrder += QTY;
                    StockDb.updateSTKBalance(bal);
                }

            }

            // An upload request for the order is queued with status 0.
            AppTrigger upldTrgr = new AppTrigger();
            upldTrgr.CO = HDR.CO;
            upldTrgr.BRANCH = HDR.BRANCH;
            upldTrgr.TASK_ACTION = "UPLOAD";
            upldTrgr.TASK = "PURORD";
            upldTrgr.TXTP = "";
            upldTrgr.DOCNO = String.valueOf(HDR.ORDERNO);
            upldTrgr.REQ_DATE = GENESIS.dateFormat.format(new Date());
            upldTrgr.REQ_TIME = GENESIS.timeFormat.format(new Date());
            upldTrgr.REQ_USER = UserID;
            upldTrgr.STATUS = "0";
            if (dB.createAppTrigger(upldTrgr)) {
                Result.put(0, "0");
                Result.put(1, "Saved!");
                Result.put(2, String.valueOf(HDR.ORDERNO));
                return Result;
            } else {
                Result.put(0, "0");
                Result.put(1, "Failed To Create Trigger!");
                return Result;
            }

        } catch (Exception e) {
            Result.put(0, "X-0013");
            Result.put(1, e.getMessage());
            Result.put(2, "");
            return Result;
        }

    }

    // Throws any Throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
