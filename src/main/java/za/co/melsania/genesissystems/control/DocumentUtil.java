package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSVIPDocs;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.VIPTxan;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.GLGBankMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.ORDPickSlipKitItems;
import za.co.melsania.genesissystems.model.ORDPickSlipSerials;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.PURORDDET;
import za.co.melsania.genesissystems.model.PURORDHDR;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVDPrice;
import za.co.melsania.genesissystems.model.STKGRVHCHG;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.TrolleyItem;
import za.co.melsania.genesissystems.model.VIPMember;

public class DocumentUtil {

    public SparseArray<String> ReCreateSaleTxans(hubDB hubdb, documentDB docDB, stockDB stkDB, accountDB accDB, DEBMaster DEB, DOCHeader Hdr, List<DOCDetails> Details) {

        // Index 0 holds a status code and index 1 a message. These defaults are replaced only in
        // the outer catch, so a run that finishes without an exception returns them unchanged.
        SparseArray<String> result = new SparseArray<>();

        result.put(0, "X-000");
        result.put(1, "Failed To Connect");

        try {

            // This may be null. In that case the debtor details below fall back to the header
            // details.
            SysTxTp sysTxTp  = hubdb.getSysTxtp("POS", Hdr.TXTP);

            boolean UseInTrade     = Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y");
            int UseQtyUnitsBeforeUnitPrice = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            int CostDecimals      = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
            // A cost-decimals setting of zero or less falls back to 5 places.
            CostDecimals = CostDecimals <= 0 ? 5 : CostDecimals;
            int UNITS_DECIMALS    = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

            int PostingDayNo = 0;

            try {

                Date sOrderDate = Utils.String2Date("yyyy/MM/dd", Hdr.TranDate);
                if(sOrderDate != null) {
                    PostingDayNo = Utils.String2Int(GENESIS.dayNoFormat.format(sOrderDate));
                }

            } catch (Exception ex) {
                Log.e("DocumentUtil", "error", ex);
            }

            // POSCSH and POSASL are invoices (I), and POSCSR and POSART are credits (C). Any other
            // type leaves DocType empty and Trancat D.
            String DocType = "";
            if(Hdr.TXTP.equalsIgnoreCase("POSCSH") || Hdr.TXTP.equalsIgnoreCase("POSASL"))
            {
                DocType = "I";
            }

            String Trancat = "D";
            if(Hdr.TXTP.equalsIgnoreCase("POSCSR") || Hdr.TXTP.equalsIgnoreCase("POSART"))
            {
                DocType = "C";
                Trancat = "C";
            }

            // Captured once, so every loyalty stamp written by this call shares the same time.
            Date CostDate = new Date();

            boolean POS_Reverse_Cost_Sign = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82).equalsIgnoreCase("Y");

            for (DOCDetails txn : Details) {

                // Kit (K) and X lines get no direct stock transaction. Kits are posted per child
                // in the region below, and X lines are not posted at all.
                if(!txn.StockType.equalsIgnoreCase("K") && !txn.StockType.equalsIgnoreCase("X")){

                    STKTxan stkTxan = Utils.GetSTKTxan(txn);

                    // The units fallback has to run first, because the LINKQTY repair below
                    // multiplies by UNITS.
                    if(stkTxan.UNITS <= 0){
                        stkTxan.UNITS = txn.Units;
                    }

                    // A link quantity below the quantity is rebuilt as QTY times UNITS. QTY 3 with
                    // UNITS 6 gives 18.
                    if(stkTxan.LINKQTY < stkTxan.QTY){
                        stkTxan.LINKQTY = stkTxan.QTY * stkTxan.UNITS;
                    }

                    //Line Details
                    stkTxan.LINENO         = txn.LineNo;
                    stkTxan.DETAILS        = Hdr.Details;
                    stkTxan.TRANTIME       = Hdr.TranTime;
                    stkTxan.WH             = Hdr.WH;
                    stkTxan.REFNO          = "";

                    // Stock side is the opposite of the document category
                    String StkDRCR = Hdr.DrCr;
                    if(Trancat.equalsIgnoreCase("C")){
                        StkDRCR = "D";
                    }else{
                        StkDRCR = "C";
                    }

                    // With till parameter 82 set to Y, lines of stock type E on POSCSH or POSASL
                    // sales post the opposite side.
                    if(POS_Reverse_Cost_Sign){
                        if(Hdr.TXTP.equalsIgnoreCase("POSCSH") || Hdr.TXTP.equalsIgnoreCase("POSASL")){
                            if(txn.StockType.equalsIgnoreCase("E")){

                                if(StkDRCR.equalsIgnoreCase("C")){
                                    StkDRCR = "D";
                                }else{
                                    StkDRCR = "C";
                                }

                            }
                        }
                    }

                    stkTxan.DRCR           = StkDRCR;
                    stkTxan.VersionNo      = Hdr.Version;
                    stkTxan.DTODate        = Hdr.DTODate;
                    stkTxan.DTOTime        = Hdr.DTOTime;
                    stkTxan.DTOUser        = Hdr.DTOUser;
                    stkTxan.DTOMacID       = Hdr.DTOMacID;

                    stkDB.updateSTKTxan(stkTxan);

                }

                //region Kits

                if(txn.StockType.equalsIgnoreCase("K")){
                    // Kit lines on DEBSOR or DEBQOT documents are not broken down into child stock
                    // transactions.
                    if(!txn.TXTP.equalsIgnoreCase("DEBSOR") && !txn.TXTP.equalsIgnoreCase("DEBQOT")){
                        List<STKKitMaster> skm = stkDB.searchSTKKitMaster(txn.CO, txn.BRANCH, txn.StockCode, "", 0, 0);

                        // Sum of AvgCostExcl times KITQTY over the children that are found. A
                        // missing child adds nothing and gets no stock transaction.
                        double TotalCost = 0;
                        for(STKKitMaster kit : skm){
                            STKMaster Child = stkDB.getSTKMaster(kit.CO, kit.BRANCH, kit.KITSTOCKCODE, kit.KITLINKCODE);
                            if(Child != null){
                                if(POS_Reverse_Cost_Sign){
                                    if(Hdr.TXTP.equalsIgnoreCase("POSCSH") || Hdr.TXTP.equalsIgnoreCase("POSASL")){
                                        if(txn.StockType.equalsIgnoreCase("E")){
                                            TotalCost -= (Child.AvgCostExcl * kit.KITQTY);
                                        }else{
                                            TotalCost += (Child.AvgCostExcl * kit.KITQTY);
                                        }
                                    }else{
                                        TotalCost += (Child.AvgCostExcl * kit.KITQTY);
                                    }
                                }else{
                                    TotalCost += (Child.AvgCostExcl * kit.KITQTY);
                                }
                            }
                        }

                        // Second pass over the same kit rows. It must follow the first pass,
                        // because every child's share divides by the finished TotalCost.
                        for(STKKitMaster kit : skm){
                            STKMaster Child = stkDB.getSTKMaster(kit.CO, kit.BRANCH, kit.KITSTOCKCODE, kit.KITLINKCODE);
                            if(Child != null){

                                double ChildPrice = Child.AvgCostExcl;
                                double ChildPriceIncl = Child.AvgCostIncl;
                                double ChildAmount = txn.LineTotalExcl;

                                double TotalCost2 = ChildPriceIncl - ChildPrice;
                                double TaxRate = 0;
                                if(TotalCost2 != 0){
                                    // Tax rate is inferred from the child's own cost prices. Excl
                                    // 100 and incl 115 give 15.
                                    TaxRate = Utils.sg_RoundTo((TotalCost2 / ChildPrice) * 100, 5);
                                }

                                double ChildPercenta  = 0;
                                if(ChildPrice != 0){
                                    // Share of kit cost taken by this child, as a percentage. With
                                    // children costing 20 x 2 and 60 x 1, TotalCost is 100, so the
                                    // shares are 40 and 60. A child with zero average cost keeps a
                                    // share of 0, so its AMOUNT stays the full LineTotalExcl and
                                    // its UNITPRICE becomes 0.
                                    ChildPercenta = Utils.sg_RoundTo(((ChildPrice * kit.KITQTY) / TotalCost) * 100, 5);
                                }

                                // Child quantity scales with the kit quantity sold. A kit holding
                                // 2 of this child, sold 3 times, gives 6.
                                double QTY   = kit.KITQTY * txn.Quantity;
                                double AMOUNT= ChildAmount;
                                double TAXAMOUNT  = 0;

                                // Link quantity also multiplies by the child's units per pack.
                                // With KITQTY 2, KITUNITS 12 and 3 sold, this gives 72.
                                double LINKQTY = ((kit.KITQTY * kit.KITUNITS) * txn.Quantity);
                                double UNITPRICE = txn.PriceExcl;

                                if(ChildPercenta != 0){
                                    AMOUNT = txn.LineTotalExcl * (ChildPercenta / 100);
                                }

                                TAXAMOUNT = Utils.sg_RoundTo((AMOUNT * (TaxRate / 100)), 5);
                                // Unit price is the child's share of the kit's excl price. With a
                                // price of 200 and a 40 percent share, this gives 80.
                                UNITPRICE = Utils.sg_RoundTo(txn.PriceExcl * (ChildPercenta / 100), 5);

                                // Children that are themselves kits or X items are not posted, so
                                // nesting is one level deep.
                                if(!Child.STOCKTYPE.equalsIgnoreCase("K") && !Child.STOCKTYPE.equalsIgnoreCase("X")){

                                    STKTxan stkTxan2 = new STKTxan();

                                    stkTxan2.CO      = kit.CO;
                                    stkTxan2.BRANCH  = kit.BRANCH;
                                    stkTxan2.STOCKCODE = Child.STOCKCODE;
                                    stkTxan2.LINKCODE = Child.LINKCODE;

                                    stkTxan2.TXTP    = txn.TXTP;
                                    stkTxan2.TRANDATE = Hdr.TranDate;
                                    stkTxan2.AP      = txn.AP;
                                    stkTxan2.DOCNO   = txn.DocNo;
                                    stkTxan2.DETAILS = "KIT SALE ON CODE : " + txn.StockCode;
                                    stkTxan2.WH      = txn.Wh;

                                    stkTxan2.QTY     = QTY;
                                    stkTxan2.LINKQTY = LINKQTY;
                                    stkTxan2.KITQTY  = QTY;
                                    stkTxan2.PRICE   = UNITPRICE;
                                    stkTxan2.AMOUNT  = AMOUNT;

                                    String ChildDRCR = Hdr.DrCr;
                                    if(Trancat.equalsIgnoreCase("C")){
                                        ChildDRCR = "D";
                                    }else{
                                        ChildDRCR = "C";
                                    }

                                    if (POS_Reverse_Cost_Sign){
                                        if(Hdr.TXTP.equalsIgnoreCase("POSCSH") || Hdr.TXTP.equalsIgnoreCase("POSASL")) {
                                            if(Child.STOCKTYPE.equalsIgnoreCase("E")) {
                                                if(ChildDRCR.equalsIgnoreCase("C")) {
                                                    ChildDRCR = "D";
                                                } else {
                                                    ChildDRCR = "C";
                                                }
                                            }
                                        }
                                    }

                                    stkTxan2.LINENO        = txn.LineNo;
                                    stkTxan2.DRCR          = ChildDRCR;
                                    stkTxan2.TAXAMOUNT     = TAXAMOUNT;
                                    stkTxan2.TAXRATE       = TaxRate;
                                    stkTxan2.TAXINDICATOR  = txn.VATIndicator;
                                    stkTxan2.SUPERVISOR    = txn.Supervisor;
                                    stkTxan2.VersionNo     = Hdr.Version;

                                    stkTxan2.UNITS         = kit.KITUNITS;

                                    stkTxan2.DTODate       = Hdr.DTODate;
                                    stkTxan2.DTOTime       = Hdr.DTOTime;
                                    stkTxan2.DTOUser       = Hdr.DTOUser;
                                    stkTxan2.DTOMacID      = Hdr.DTOMacID;

                                    stkTxan2.LastCostExcl = Utils.sg_RoundTo(Child.LastCostExcl, CostDecimals);
                                    stkTxan2.LastCostIncl = Utils.sg_RoundTo(Child.LastCostIncl, CostDecimals);
                                    stkTxan2.AVGCostExcl  = Utils.sg_RoundTo(Child.AvgCostExcl, CostDecimals);
                                    stkTxan2.AVGCostIncl  = Utils.sg_RoundTo(Child.AvgCostIncl, CostDecimals);

                                    // UNITS must be settled before the LINKQTY check below,
                                    // because that check multiplies by UNITS.
                                    if (stkTxan2.UNITS <= 0)
                                    {
                                        stkTxan2.UNITS = Child.UNITS;
                                    }

                                    if (stkTxan2.LINKQTY < stkTxan2.QTY)
                                    {
                                        stkTxan2.LINKQTY = stkTxan2.QTY * stkTxan2.UNITS;
                                    }

                                    stkDB.updateSTKTxan(stkTxan2);

                                }

                            }else{
                                // A missing child is only logged. The sale still posts its other
                                // children and the debtor entries.
                                hubdb.createAppLogs("KIT-ERR", "A kit item could not be found.", "Parent Stock Code: <b>" + kit.STOCKCODE + "</b>", "Kit Child Item NOT Found<br>Parent Stock Code: <b>" + kit.STOCKCODE + "</b><br>Child Stock Code: <b>" + kit.KITSTOCKCODE + "</b><br>Child Link Code: <b>" + kit.KITLINKCODE + "</b>", "", "");
                            }
                        }

                    }
                }
                //endregion

            }

            //region Debtor Transactions

            DEBTxan txn = new DEBTxan();
            txn.CO = DEB.CO;
            txn.Branch = DEB.Branch;
            txn.DebtorType = DEB.DebtorType;

            // An empty debtor type defaults to D. A null type would throw here and end the method
            // through the outer catch.
            if(txn.DebtorType.isEmpty()){
                txn.DebtorType = "D";
            }

            txn.Account = DEB.Account;
            txn.SubAccount = DEB.Account;

            txn.SourceBranch = Hdr.SourceBranch;
            txn.TranDate   = Hdr.TranDate;
            txn.AP         = Hdr.AP;
            txn.DocType    = DocType;
            txn.DocNo      = Hdr.DocNo;
            txn.TxTp       = Hdr.TXTP;

            // Payment types get fixed wording. All other types use the system description when one
            // exists.
            if (Hdr.TXTP.equalsIgnoreCase("DEBPMX") || Hdr.TXTP.equalsIgnoreCase("DEBPMT"))
            {
                txn.Details = "Account Payment";
            } else if (Hdr.TXTP.equalsIgnoreCase("DEBPMR")){
                txn.Details = "Account Payment Reversal";
            }else {
                if (sysTxTp != null) {
                    txn.Details = sysTxTp.TxTpDesc;
                }else {
                    txn.Details = Hdr.Details;
                }
            }

            // The reference is cut to its first 50 characters. A null reference leaves the field
            // unset.
            if (Hdr.Reference != null)
            {
                if (Hdr.Reference.length() > 50)
                {
                    txn.Reference = (Hdr.Reference).substring(0, 50);
                }
                else
                {
                    txn.Reference = Hdr.Reference;
                }
            }

            txn.Amount     = Utils.sg_RoundTo(Hdr.TotalIncl, 2);
            txn.DrCr       = Hdr.DrCr;
            txn.VATAmount  = Utils.sg_RoundTo(Hdr.TotalVAT, 2);
            txn.Balance    = Utils.sg_RoundTo(Hdr.Balance, 2);
            txn.PaidAmount = Hdr.Paid;
            txn.PaymentDue = Hdr.PaymentDate;
            txn.PaymentDate = Hdr.PaymentDate;
            txn.DCurr      = Utils.sg_RoundTo(Hdr.TotalIncl, 2);
            txn.Gltrace    = 0;

            txn.DTODate    = Hdr.DTODate;
            txn.DTOTime    = Hdr.DTOTime;
            txn.DTOUser    = Hdr.DTOUser;
            txn.DTOMacID   = Hdr.DTOMacID;

            txn.Previouspost = "N";
            txn.PostingDate   = Hdr.TranDate;

            // Account sales and returns carry no payment date, so the debtor entry stays unpaid.
            if(Hdr.TXTP.equalsIgnoreCase("POSASL") || Hdr.TXTP.equalsIgnoreCase("POSART")){
                txn.PaymentDate = "";
                txn.PostingDate = Hdr.TranDate;
            }

            accDB.updateDEBTxan(txn);

            // A cash sale gets a second POSPMC entry on the credit side for the same amount, which
            // settles the sale on the account. Account sales get no such entry.
            if(Hdr.TXTP.equalsIgnoreCase("POSCSH"))
            {

                DEBTxan txn2 = new DEBTxan();
                txn2.CO = DEB.CO;
                txn2.Branch = DEB.Branch;
                txn2.DebtorType = DEB.DebtorType;

                if(txn2.DebtorType.isEmpty()){
                    txn2.DebtorType = "D";
                }

                txn2.Account = DEB.Account;
                txn2.SubAccount = DEB.Account;

                txn2.SourceBranch = Hdr.SourceBranch;
                txn2.TranDate   = Hdr.TranDate;
                txn2.AP         = Hdr.AP;
                txn2.DocType    = DocType;
                txn2.DocNo      = Hdr.DocNo;
                txn2.TxTp       = "POSPMC";
                txn2.Details    = "PAYMENT FOR Cash Sales";

                if (Hdr.Reference != null)
                {
                    if (Hdr.Reference.length() > 50)
                    {
                        txn2.Reference = (Hdr.Reference).substring(0, 50);
                    }
                    else
                    {
                        txn2.Reference = Hdr.Reference;
                    }
                }

                txn2.Amount     = Utils.sg_RoundTo(Hdr.TotalIncl, 2);
                txn2.DrCr       = "C";
                txn2.VATAmount  = Utils.sg_RoundTo(Hdr.TotalVAT, 2);
                txn2.Balance    = Utils.sg_RoundTo(Hdr.Balance, 2);
                txn2.PaidAmount = Hdr.Paid;
                txn2.PaymentDue = Hdr.PaymentDate;
                txn2.PaymentDate = Hdr.PaymentDate;
                txn2.DCurr      = Utils.sg_RoundTo(Hdr.TotalIncl, 2);
                txn2.Gltrace    = 0;

                txn2.DTODate    = Hdr.DTODate;
                txn2.DTOTime    = Hdr.DTOTime;
                txn2.DTOUser    = Hdr.DTOUser;
                txn2.DTOMacID   = Hdr.DTOMacID;

                txn2.Previouspost = "N";
                txn2.PostingDate   = Hdr.TranDate;

                if(Hdr.TXTP.equalsIgnoreCase("POSASL") || Hdr.TXTP.equalsIgnoreCase("POSART")){
                    txn2.PaymentDate = "";
                    txn2.PostingDate = Hdr.TranDate;
                }

                accDB.updateDEBTxan(txn2);

            }
            else if(Hdr.TXTP.equalsIgnoreCase("POSCSR"))
            {

                DEBTxan txn2 = new DEBTxan();
                txn2.CO = DEB.CO;
                txn2.Branch = DEB.Branch;
                txn2.DebtorType = DEB.DebtorType;

                if(txn2.DebtorType.isEmpty()){
                    txn2.DebtorType = "D";
                }

                txn2.Account = DEB.Account;
                txn2.SubAccount = DEB.Account;

                txn2.SourceBranch = Hdr.SourceBranch;
                txn2.TranDate   = Hdr.TranDate;
                txn2.AP         = Hdr.AP;
                txn2.DocType    = DocType;
                txn2.DocNo      = Hdr.DocNo;
                txn2.TxTp       = "POSPCR";
                txn2.Details    = Utils.WrapText("PAYMENT FOR " + Hdr.Details, 50);

                if (Hdr.Reference != null)
                {
                    if (Hdr.Reference.length() > 50)
                    {
                        txn2.Reference = (Hdr.Reference).substring(0, 50);
                    }
                    else
                    {
                        txn2.Reference = Hdr.Reference;
                    }
                }

                txn2.Amount     = Utils.sg_RoundTo(Hdr.TotalIncl, 2);
                txn2.DrCr       = "D";
                txn2.VATAmount  = Utils.sg_RoundTo(Hdr.TotalVAT, 2);
                txn2.Balance    = Utils.sg_RoundTo(Hdr.Balance, 2);
                txn2.PaidAmount = Hdr.Paid;
                txn2.PaymentDue = Hdr.PaymentDate;
                txn2.PaymentDate = Hdr.PaymentDate;
                txn2.DCurr      = Utils.sg_RoundTo(Hdr.TotalIncl, 2);
                txn2.Gltrace    = 0;

                txn2.DTODate    = Hdr.DTODate;
                txn2.DTOTime    = Hdr.DTOTime;
                txn2.DTOUser    = Hdr.DTOUser;
                txn2.DTOMacID   = Hdr.DTOMacID;

                txn2.Previouspost = "N";
                txn2.PostingDate   = Hdr.TranDate;

                if(Hdr.TXTP.equalsIgnoreCase("POSASL") || Hdr.TXTP.equalsIgnoreCase("POSART")){
                    txn2.PaymentDate = "";
                    txn2.PostingDate = Hdr.TranDate;
                }

                accDB.updateDEBTxan(txn2);
            }

            //endregion

            //region Loyalty Points

            try {

                // Documents with zero or negative points write no loyalty records.
                if(Hdr.LoyaltyPnts > 0){

                    double GP = 0;
                    if(Hdr.Profit != 0 && Hdr.TotalExcl != 0){
                        // Gross profit percent of the excl total. Profit 30 on 120 gives 25.00. GP
                        // stays 0 when either value is zero, which also avoids dividing by zero.
                        GP = Utils.sg_RoundTo((Hdr.Profit / Hdr.TotalExcl) * 100, 2);
                    }

                    POSVIPDocs vipDoc = new POSVIPDocs();

                    vipDoc.CO             = Hdr.CO;
                    vipDoc.SourceBranch   = Hdr.BRANCH;
                    vipDoc.TxTp           = Hdr.TXTP;
                    vipDoc.DocNo          = Hdr.DocNo;
                    vipDoc.VIPNo          = Utils.String2Int(Hdr.Vipno);
                    vipDoc.TranDate       = Hdr.TranDate;
                    vipDoc.TotCostExcl    = Hdr.TotalCostExcl;
                    vipDoc.TotCostIncl    = Hdr.TotalCostIncl;
                    vipDoc.DocTotalExcl   = Hdr.TotalExcl;
                    vipDoc.DocTotalIncl   = Hdr.TotalIncl;
                    vipDoc.Profit         = Hdr.Profit;
                    vipDoc.GP             = GP;
                    vipDoc.HouseExcl      = 0;
                    vipDoc.HouseIncl      = 0;
                    vipDoc.HouseCostExcl  = 0;
                    vipDoc.HouseCostIncl  = 0;
                    vipDoc.HouseProfit    = 0;
                    vipDoc.HouseGP        = 0;
                    vipDoc.Points         = Hdr.LoyaltyPnts;

                    // The VIP transaction is written only when the document record update reports
                    // success.
                    if(docDB.updatePOSVIPDocs(vipDoc, false)){
                        VIPTxan vTxan = new VIPTxan();

                        vTxan.CO = Hdr.CO;
                        vTxan.SourceBranch = Hdr.BRANCH;
                        vTxan.TxTp = Hdr.TXTP;
                        vTxan.DocNo = Hdr.DocNo;

                        vTxan.VIPNo = vipDoc.VIPNo;
                        vTxan.TranDate = Hdr.TranDate;
                        vTxan.Reference = Hdr.DocNo;

                        String Det     = "Rewards Earned";
                        String DrCr    = "D";

                        // Returns take the points back as a credit rather than earning them.
                        if(Hdr.TXTP.equalsIgnoreCase("POSCSR") || Hdr.TXTP.equalsIgnoreCase("POSART"))
                        {
                            Det  = "Rewards Lost";
                            DrCr = "C";
                        }

                        vTxan.Details = Det;
                        vTxan.DrCr    = DrCr;
                        vTxan.DTOMacID = GENESIS.DEVICE_ID;
                        vTxan.DTOUser = Hdr.DTOUser;
                        // These stamps use the device clock time captured at the start of the
                        // method. The other rows copy the header's stamps instead.
                        vTxan.DTOTime = GENESIS.timeFormat.format(CostDate);
                        vTxan.DTODate = GENESIS.dateFormat.format(CostDate);
                        vTxan.Points = Hdr.LoyaltyPnts;

                        accDB.updateVIPTxan(vTxan);

                    }

                }

            } catch (Exception ex) {
                Log.e("DocumentUtil", "error", ex);
            }

            //endregion

        } catch (Exception ex) {
            // Any exception stops the remaining postings, but stock or debtor rows already written
            // by the update calls stay in place. Index 2 is added only on this path.
            ex.fillInStackTrace();
            result.put(0, "X-0013");
            result.put(1, ex.getMessage());
            result.put(2, "");
        }

        return result;
    }

    /**
     * Creates and saves a voucher for the invoice. Key 0 of the result is "0" on success, "EX" if
     * the save fails, or "X-0013" on an exception.
     */
    public SparseArray<String> GenerateVoucher(hubDB hub, documentDB docs, DOCHeader currentInvoice, String voucherType, double amountPayable, double vatOnPayable)
    {
        SparseArray<String> results = new SparseArray<>();
        results.put(0, "X-000");
        results.put(1, "Failed To Connect");
        // Voucher number and type, filled only for the matching voucher type ("R"/"E", "C" or "J")
        String voucherNoRE = "";
        String voucherTypeRE = "";
        String voucherNoC = "";
        String voucherTypeC = "";
        String voucherNoJ = "";
        String voucherTypeJ = "";
        try {
            Date now = new Date();
            String voucherCode = "";
            // Loops until the generated number is not already a voucher code for the company.
            // There is no retry limit, so this only ends once GenerateDocNo returns an unused
            // number.
            while (true) {
                voucherCode = hub.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVNO", "POS");
                if (!docs.checkPOSVoucher_CodeExist(GENESIS.CurrentProfile.CO, voucherCode))
                    break;
            }
            String voucherDesc = currentInvoice.Details;

            String voucherKey = "";
            // With company parameter 22 set to "Y", the key comes from
            // GenerateRandomNumbersKeys(8). Otherwise the key is the voucher code itself.
            if (Utils.Number_Map_String(GENESIS.CO_Param, 22).equalsIgnoreCase("Y"))
                voucherKey = Utils.GenerateRandomNumbersKeys(8);
            else
                voucherKey = voucherCode;
            String expiryDate = GENESIS.dateFormat.format(now);
            // A value of zero or less leaves the expiry date equal to the creation date.
            int expDays = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 4));
            if (expDays > 0)
                expiryDate = GENESIS.dateFormat.format(Utils.IncrementDay(now, expDays));

            if (voucherType.equalsIgnoreCase("R") || voucherType.equalsIgnoreCase("E")) {
                if (!voucherType.equalsIgnoreCase("R"))
                    voucherDesc = "Generated Empties Voucher from Till";
                voucherNoRE = voucherCode;
                voucherTypeRE = voucherType;
            } else if (voucherType.equalsIgnoreCase("C")) {
                voucherNoC = voucherCode;
                voucherTypeC = voucherType;
            } else if (voucherType.equalsIgnoreCase("J")) {
                voucherNoJ = voucherCode;
                voucherTypeJ = voucherType;
            }

            POSVoucher cpv = new POSVoucher();
            cpv.CO = GENESIS.CurrentProfile.CO;
            cpv.VOUCHERBRANCH = GENESIS.CurrentProfile.BRANCH;
            cpv.VOUCHERNO = voucherCode;
            // The stored type can become "E" even when another type was requested. Result slots 3
            // to 8 still follow the requested voucherType.
            if (currentInvoice.TXTP.equalsIgnoreCase("POSCSR")
                    && Utils.Number_Map_String(GENESIS.USER_TIL_Param, 46).equalsIgnoreCase("Y"))
                cpv.VOUCHERTYPE = "E";
            else
                cpv.VOUCHERTYPE = voucherType;
            cpv.DATECREATED = GENESIS.dateFormat.format(now);
            cpv.VOUCHEREXPDATE = expiryDate;
            cpv.AMOUNT = amountPayable;
            cpv.VAT = vatOnPayable;
            // "J" vouchers are saved as already paid ("P") under POSBYC. All other types start
            // unpaid ("U") under the invoice's TXTP.
            if (voucherType.equalsIgnoreCase("J")) {
                cpv.VOUCHERTXTP = "POSBYC";
                cpv.STATUS = "P";
            } else {
                cpv.VOUCHERTXTP = currentInvoice.TXTP;
                cpv.STATUS = "U";
            }
            cpv.DOCTXTP = currentInvoice.TXTP;
            cpv.DOCNO = currentInvoice.DocNo;
            cpv.TILLNO = currentInvoice.TillNo;
            cpv.ACCOUNT = currentInvoice.Account;
            cpv.NAME = currentInvoice.Name;
            cpv.PHONE = currentInvoice.CellPhone;
            cpv.ADDRESS1 = currentInvoice.Address1;
            cpv.ADDRESS2 = currentInvoice.Address2;
            cpv.ADDRESS3 = currentInvoice.Address3;
            cpv.ADDRESS4 = currentInvoice.Address4;
            cpv.DESCRIPTION = voucherDesc;
            cpv.OrigInvoiceNo = currentInvoice.RefInv;
            cpv.RetnCounterNo = currentInvoice.ReturnInvoice;

            cpv.VOUCHERKEY = voucherKey;
            cpv.DTODATE = GENESIS.dateFormat.format(now);
            cpv.DTOTIME = GENESIS.timeFormat.format(now);
            cpv.DTOUSER = GENESIS.CURRENT_USERCODE;
            cpv.DTOMACID = GENESIS.DEVICE_ID;
            // The app trigger is created only after the voucher row saves successfully.
            if (docs.updatePOSVoucher(cpv,false)) {
                hub.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVOUCHER", "UPDATE", cpv.VOUCHERTXTP, cpv.VOUCHERNO, "", "", "", "", "");
            } else {
                // SparseArray.append falls back to put when the key is not above the largest key,
                // so this overwrites the default entries at keys 0 and 1.
                results.append(0, "EX");
                results.append(1, "Failed To Generate Voucher");
                return results;
            }
            // On success, key 2 holds the voucher number. Keys 3 to 8 hold number and type pairs
            // for R/E, C and J; at most one pair is filled, and an unrecognised type leaves all of
            // them empty.
            results.append(0, "0");
            results.append(1, "Voucher Generated");
            results.append(2, cpv.VOUCHERNO);
            results.append(3, voucherNoRE);
            results.append(4, voucherTypeRE);
            results.append(5, voucherNoC);
            results.append(6, voucherTypeC);
            results.append(7, voucherNoJ);
            results.append(8, voucherTypeJ);
            return results;
        } catch (Exception e) {
            e.fillInStackTrace();
            results.put(0, "X-0013");
            results.put(1, e.getMessage());
            results.put(2, "");
            return results;
        }
    }
    /**
     * Marks a voucher as paid against the invoice. If the voucher is not found, a new record
     * holding only company, branch and number is created.
     */
    public SparseArray<String> UpdatePaidVoucher(hubDB hub, documentDB docs, DOCHeader currentInvoice, String voucherNo)
    {
        SparseArray<String> results = new SparseArray<>();
        results.put(0, "X-000");
        results.put(1, "Failed To Connect");
        try {
            Date now = new Date();
            POSVoucher cpv = docs.getPOSVoucher(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,voucherNo);
            if (cpv == null) {
                cpv = new POSVoucher();
                cpv.CO = GENESIS.CurrentProfile.CO;
                cpv.VOUCHERBRANCH = GENESIS.CurrentProfile.BRANCH;
                cpv.VOUCHERNO = voucherNo;
            }
            String voucherKey = cpv.VOUCHERKEY;
            // An empty key falls back to the voucher number.
            if (voucherKey.isEmpty())
                voucherKey = cpv.VOUCHERNO;

            // A key with hyphens is rebuilt from VOUCHERNO, not from the key, and cut to 12
            // characters. For example, "POS-00001234567890" becomes "POS00001234567890" (17
            // chars), then "POS000012345".
            if (voucherKey.contains("-"))
            {
                voucherKey = cpv.VOUCHERNO.replaceAll("(?i)-", "");
                if (voucherKey.length() > 12)
                    voucherKey = voucherKey.substring(0,12);
            }

            cpv.STATUS = "P";
            cpv.PAIDDATE = currentInvoice.TranDate;
            cpv.PAIDTILLNO = currentInvoice.TillNo;
            cpv.PAIDDOCNO = currentInvoice.DocNo;
            cpv.PAIDTXTP = currentInvoice.TXTP;
            cpv.BASEBRANCH = currentInvoice.BRANCH;
            cpv.VOUCHERKEY = voucherKey;
            cpv.DTODATE = GENESIS.dateFormat.format(now);
            cpv.DTOTIME = GENESIS.timeFormat.format(now);
            cpv.DTOUSER = GENESIS.CURRENT_USERCODE;
            cpv.DTOMACID = GENESIS.DEVICE_ID;
            if (docs.updatePOSVoucher(cpv,false)) {
                hub.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVOUCHER", "UPDATE", cpv.VOUCHERTXTP, cpv.VOUCHERNO, "", "", "", "", "");
            } else {
                results.append(0, "EX");
                results.append(1, "Failed To Generate Voucher");
                return results;
            }
            results.append(0,"0");
            results.append(1,"Voucher Paid");
            return results;
        } catch (Exception e) {
            e.fillInStackTrace();
            results.put(0, "X-0013");
            results.put(1, e.getMessage());
            results.put(2, "");
            return results;
        }
    }

    /**
     * The type Document util.
     */

    /**
     * Stock balances are changed only for lines whose stock type, in upper case, is in this set. A
     * type missing from the set saves its line but leaves its balance alone.
     */
    private static final Set<String> BALANCE_STOCK_TYPES = stockDB.BALANCE_STOCK_SET;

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
        return SaveDocument(true, Nato, hubDB, documentDB, stockDB, accountDB, MASTER, HEADER, ITEMS, new ArrayList<>(), SERIALS,
                IMPORTS, SIZES, DEBGROUP, PREAUTHRECID, EMPTY_TILL, Version, DTOUser);
    }

    /**
     * The body SaveOrder and SaveSale share. ORDER true writes the ORD tables and queues ORDERS;
     * false writes the DOC tables with the payments and postings of a sale and queues SALES.
     */
    private SparseArray<String> SaveDocument(boolean ORDER, boolean Nato, hubDB hubDB,
                                             documentDB documentDB, stockDB stockDB, accountDB accountDB,
                                             DEBMaster MASTER, DOCHeader HEADER, List<TrolleyItem> ITEMS, List<TempPayments> PAYMENTS,
                                             List<TempSerials> SERIALS, List<TrolleyImports> IMPORTS, List<DOCSizes> SIZES,
                                             String DEBGROUP, long PREAUTHRECID, String EMPTY_TILL,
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
                                                // The stock moved: the quantity, in units for a
                                                // linked pack (the trolley keeps no LinkQty).
                                                Detail.LinkQty = Detail.LinkCode.isEmpty() ? Detail.Quantity : Detail.Quantity * Detail.Units;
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
                                        if (!(ORDER ? documentDB.updateORDHeader(HEADER, false) : documentDB.updateDOCHeader(HEADER, false))) {
                                            Message.put(0, "X");
                                            Message.put(1, ORDER ? "Failed To Save Order Header[LOCAL]!" : "Failed To Save Document Header[LOCAL]!");
                                        } else {
                                            // Each child table is cleared before it is written, so
                                            // a re-save replaces the old rows instead of adding to
                                            // them.
                                            if (ORDER) {
                                                documentDB.clearORDDetails(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createORDDetails(Details);
                                                documentDB.clearORDSerials(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createORDSerials(SERIALS);
                                                documentDB.clearORDSizes(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createORDSizes(SIZES);
                                            } else {
                                                documentDB.clearDOCDetails(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createDOCDetails(Details);
                                                documentDB.clearDOCSerials(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createDOCSerials(SERIALS);
                                                documentDB.clearDOCSizes(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createDOCSizes(SIZES);
                                            }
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
                                                            // A sale invoices the order's lines it took over (same
                                                            // stock and link code), as a posted pick slip does.
                                                            if (!ORDER) {
                                                                for (DOCDetails Sold : Details) {
                                                                    if (Sold.StockCode.equalsIgnoreCase(IDetail.StockCode) && Sold.LinkCode.equalsIgnoreCase(IDetail.LinkCode)) {
                                                                        IDetail.QtyInvoice = Math.min(IDetail.Quantity, IDetail.QtyInvoice + Sold.Quantity);
                                                                    }
                                                                }
                                                                IDetail.QtyBalance = IDetail.Quantity - IDetail.QtyInvoice;
                                                                documentDB.updateORDDetails(IDetail);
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
                                            if (ORDER) {
                                                documentDB.clearORDImports(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createORDImports(Imports);
                                            } else {
                                                documentDB.clearDOCImports(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createDOCImports(Imports);
                                                // Payment lines were stored under the number the tender
                                                // screen used. They are keyed to the saved document, the
                                                // rows under the old number are removed, and the set is
                                                // written again so a re-save replaces it.
                                                List<TempPayments> Payments = new ArrayList<>();
                                                int i_PayLine = 0;
                                                for (TempPayments Payment : PAYMENTS) {
                                                    if (Payment.DOCNO != null && !Payment.DOCNO.isEmpty() && !Payment.DOCNO.equalsIgnoreCase(HEADER.DocNo)) {
                                                        documentDB.clearDOCPayments(Payment.CO, Payment.BRANCH, Payment.TXTP, Payment.DOCNO);
                                                    }
                                                    i_PayLine++;
                                                    Payment.CO = HEADER.CO;
                                                    Payment.BRANCH = HEADER.BRANCH;
                                                    Payment.SOURCEBRANCH = HEADER.SourceBranch;
                                                    Payment.TXTP = HEADER.TXTP;
                                                    Payment.DOCNO = HEADER.DocNo;
                                                    Payment.ACCOUNT = HEADER.Account;
                                                    Payment.TILLNO = HEADER.TillNo;
                                                    Payment.TRANDATE = HEADER.TranDate;
                                                    if (Payment.LINENO <= 0) {
                                                        Payment.LINENO = i_PayLine;
                                                    }
                                                    Payments.add(Payment);
                                                }
                                                documentDB.clearDOCPayments(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                documentDB.createDOCPayments(Payments);
                                                // Stock, debtor and loyalty transactions are written from
                                                // the saved lines, as a re-created sale is. A voided (X)
                                                // header posts none.
                                                if (!HEADER.Status.equalsIgnoreCase("X")) {
                                                    // The vouchers it is paid with are marked paid by it
                                                    // (and queued), so none can be spent again.
                                                    for (TempPayments Payment : Payments) {
                                                        if (Payment.PAYCODE.equalsIgnoreCase("VC") && !Payment.VOUCHERNO.isEmpty()) {
                                                            UpdatePaidVoucher(hubDB, documentDB, HEADER, Payment.VOUCHERNO);
                                                        }
                                                    }
                                                    stockDB.deleteSTKTxan(HEADER.CO, HEADER.BRANCH, HEADER.TXTP, HEADER.DocNo);
                                                    if (MASTER != null) {
                                                        ReCreateSaleTxans(hubDB, documentDB, stockDB, accountDB, MASTER, HEADER, Details);
                                                        // Account documents use up the debtor's pre-authorisation
                                                        // and regenerate the balance.
                                                        if (HEADER.TXTP.equalsIgnoreCase("POSASL") || HEADER.TXTP.equalsIgnoreCase("POSART")) {
                                                            DEBPreAuth PreAuth = accountDB.getDEBPreAuth(HEADER.CO, HEADER.BRANCH, HEADER.Account, HEADER.TXTP, HEADER.TranDate);
                                                            if (PreAuth != null) {
                                                                PreAuth.TOTALUSED += HEADER.TotalIncl;
                                                                if (!Utils.Number_Map_String(GENESIS.CO_Param, 74).equalsIgnoreCase("B")) {
                                                                    PreAuth.Status = "C";
                                                                }
                                                                accountDB.updateDEBPreAuth(PreAuth);
                                                                hubDB.createAppTrigger(PreAuth.CO, PreAuth.Branch, "DEBPREAUTH", "UPDATE", PreAuth.TxTp, "", "", "", PreAuth.Account, PreAuth.TRANDATE, "");
                                                            }
                                                        }
                                                        if (HEADER.TXTP.equalsIgnoreCase("POSASL") || HEADER.TXTP.equalsIgnoreCase("POSART")
                                                                || HEADER.TXTP.equalsIgnoreCase("DEBPMT") || HEADER.TXTP.equalsIgnoreCase("DEBPMR")) {
                                                            accountDB.GenerateDEBBalance(MASTER.CO, MASTER.Branch, MASTER.Account, HEADER.AP);
                                                        }
                                                    }
                                                    // Tenders taken at the till are added to (returns:
                                                    // taken from) the till session, as a posted pick-slip
                                                    // invoice does.
                                                    POSTillMaster TillMaster = null;
                                                    if (!HEADER.TXTP.equalsIgnoreCase("POSASL") && !HEADER.TXTP.equalsIgnoreCase("POSART")) {
                                                        TillMaster = hubDB.getPOSTillMaster(HEADER.CO, HEADER.BRANCH, HEADER.TillNo, HEADER.CashUpnumber);
                                                    }
                                                    if (TillMaster != null) {
                                                        TillMaster.LASTDOCNO = HEADER.DocNo;
                                                        TillMaster.LASTTXTP = HEADER.TXTP;
                                                        TillMaster.DTODATE = HEADER.DTODate;
                                                        TillMaster.DTOTIME = HEADER.DTOTime;
                                                        TillMaster.DTOUSER = HEADER.DTOUser;
                                                        TillMaster.DTOMACID = HEADER.DTOMacID;
                                                        if (HEADER.TXTP.equalsIgnoreCase("POSCSH") || HEADER.TXTP.equalsIgnoreCase("DEBPMX") || HEADER.TXTP.equalsIgnoreCase("DEBPMT")) {
                                                            TillMaster.CASH += HEADER.Cash;
                                                            TillMaster.CHEQUES += HEADER.Cheques;
                                                            TillMaster.CREDITCARDS += HEADER.CreditCards;
                                                            TillMaster.VOUCHERS += HEADER.Vouchers;
                                                            TillMaster.TRANSFERS += HEADER.Transfers;
                                                            TillMaster.TENDERAMOUNT1 += HEADER.TenderAmount1;
                                                            TillMaster.TENDERAMOUNT2 += HEADER.TenderAmount2;
                                                            TillMaster.TENDERAMOUNT3 += HEADER.TenderAmount3;
                                                            TillMaster.TENDERAMOUNT4 += HEADER.TenderAmount4;
                                                            TillMaster.ROUNDINGUP += HEADER.RoundingUp;
                                                            TillMaster.ROUNDINGDOWN += HEADER.RoundingDown;
                                                            TillMaster.Wallets += HEADER.Wallets;
                                                        }
                                                        if (HEADER.TXTP.equalsIgnoreCase("POSCSR") || HEADER.TXTP.equalsIgnoreCase("DEBPMR")) {
                                                            TillMaster.CASH -= HEADER.Cash;
                                                            TillMaster.CHEQUES -= HEADER.Cheques;
                                                            TillMaster.CREDITCARDS -= HEADER.CreditCards;
                                                            TillMaster.VOUCHERS -= HEADER.Vouchers;
                                                            TillMaster.TRANSFERS -= HEADER.Transfers;
                                                            TillMaster.TENDERAMOUNT1 -= HEADER.TenderAmount1;
                                                            TillMaster.TENDERAMOUNT2 -= HEADER.TenderAmount2;
                                                            TillMaster.TENDERAMOUNT3 -= HEADER.TenderAmount3;
                                                            TillMaster.TENDERAMOUNT4 -= HEADER.TenderAmount4;
                                                            TillMaster.ROUNDINGUP -= HEADER.RoundingUp;
                                                            TillMaster.ROUNDINGDOWN -= HEADER.RoundingDown;
                                                            TillMaster.Wallets -= HEADER.Wallets;
                                                        }
                                                        hubDB.updatePOSTillMaster(TillMaster);
                                                        hubDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "TILL", "UPDATE", "", TillMaster.TILLNO, String.valueOf(TillMaster.CASHUPNO), "", "", GENESIS.DEVICE_ID, "");
                                                    }
                                                }
                                            }
                                            AppTrigger Trigger = new AppTrigger();
                                            Trigger.CO = HEADER.CO;
                                            Trigger.BRANCH = HEADER.BRANCH;
                                            Trigger.TASK_ACTION = "UPLOAD";
                                            Trigger.TASK = ORDER ? "ORDERS" : "SALES";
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

    /**
     * Saves one sale document (sale, return or account payment) with its lines, payments, serials,
     * sizes and imports, moves the stock, posts the stock, debtor and loyalty transactions
     * (ReCreateSaleTxans), adds the tenders to the till session and queues it for upload as SALES.
     * The result holds a status code at key 0 ("0" once the header is saved, "X" or "X-..."
     * otherwise) and a message at key 1. Keys 2 and 3 hold the type and number only after the
     * header is saved. HEADER is changed in place: its number, stamps and totals are written back
     * into it. An empty DocNo draws a new number. Payment lines are moved from the number they
     * were stored under to the saved number. When Nato is true, line numbers run 1, 2, 3 in list
     * order.
     */
    public SparseArray<String> SaveSale(boolean Nato, hubDB hubDB,
                                        documentDB documentDB, stockDB stockDB, accountDB accountDB,
                                        DEBMaster MASTER, DOCHeader HEADER, List<TrolleyItem> ITEMS, List<TempPayments> PAYMENTS,
                                        List<TempSerials> SERIALS, List<TrolleyImports> IMPORTS, List<DOCSizes> SIZES,
                                        String DEBGROUP, long PREAUTHRECID, String EMPTY_TILL,
                                        String Version, String DTOUser
    ) {
        return SaveDocument(false, Nato, hubDB, documentDB, stockDB, accountDB, MASTER, HEADER, ITEMS, PAYMENTS, SERIALS,
                IMPORTS, SIZES, DEBGROUP, PREAUTHRECID, EMPTY_TILL, Version, DTOUser);
    }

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

    // Saves a parked sale: sets the header values, writes the header, details, serials, sizes and imports,
    // and creates the upload trigger.
    public  SparseArray<String> SaveParkSale(hubDB hubDb, documentDB docDb, DOCHeader header, List<TrolleyItem> detailList, List<TempSerials> trolleySerial, List<TrolleyImports> trolleyImports, List<DOCSizes> sizeList , String defaultDebGroup, int preAuthNo, String empty_till, String mVersion, String dtoUser) {
        SparseArray<String> yRes = new SparseArray<String>();
        // Key 0 holds the status code: "0" when saved, "X" for a rejected or failed save, "X-0013"
        // for an exception. Key 1 holds the message.
        yRes.put(0,"X-000");yRes.put(1,"Failed To Connect");
        try {
            int CO_AP =  Utils.String2Int( Utils.Number_Map_String(GENESIS.CO_Param,41));
            // A missing or non-positive amount precision falls back to 2 places, and cost
            // precision to 5. Weight precision has no fallback.
            if (CO_AP<=0) {CO_AP = 2;}
            int CO_CAP =  Utils.String2Int( Utils.Number_Map_String(GENESIS.CO_Param,40));
            if (CO_CAP<=0) {CO_CAP = 5;}
            int CO_WT =  Utils.String2Int( Utils.Number_Map_String(GENESIS.CO_Param,39));
            Date today = new Date();
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(today);
            }catch (Exception e1)
            { Log.e("DocumentUtil", "error", e1);}

            if (header.DocNo == null || header.DocNo.isEmpty()) {
                String lookupTXTP = header.TXTP;
                boolean isPRIPOS = Utils.Number_Map_String(GENESIS.BR_Param, 78).equalsIgnoreCase("Y");
                // Branch param 78 "Y" makes account sales share the cash-sale numbering, e.g.
                // POSASL draws from the POSCSH sequence.
                if (isPRIPOS) {
                    if (header.TXTP.equalsIgnoreCase("POSCSH") || header.TXTP.equalsIgnoreCase("POSASL")) {lookupTXTP = "POSCSH";}
                    if (header.TXTP.equalsIgnoreCase("POSCSR") || header.TXTP.equalsIgnoreCase("POSART")) {lookupTXTP = "POSCSR";}
                }
                boolean isCashEmpl =  Utils.Number_Map_String(GENESIS.BR_Param, 76).equalsIgnoreCase("Y");
                // Branch param 76 "Y" sends zero-cash POSCSH/POSCSR to the POSCCS/POSCCR
                // sequences. The debtor-group test against branch param 77 runs after the Cash
                // test, so a matching group wins and sends all four types back to the cash
                // sequences.
                if (isCashEmpl){
                    if (header.TXTP.equalsIgnoreCase("POSCSH")){
                        if (header.Cash==0){
                        lookupTXTP = "POSCCS";}
                        if (!Utils.Number_Map_String(GENESIS.BR_Param, 77).isEmpty() && Utils.Number_Map_String(GENESIS.BR_Param, 77).equalsIgnoreCase(defaultDebGroup)){ lookupTXTP = "POSCSH";}
                    }
                    if (header.TXTP.equalsIgnoreCase("POSASL")){
                        if (!Utils.Number_Map_String(GENESIS.BR_Param, 77).isEmpty() && Utils.Number_Map_String(GENESIS.BR_Param, 77).equalsIgnoreCase(defaultDebGroup)){ lookupTXTP = "POSCSH";}
                    }
                    if (header.TXTP.equalsIgnoreCase("POSCSR")){
                        if (header.Cash==0){
                        lookupTXTP = "POSCCR";}
                        if (!Utils.Number_Map_String(GENESIS.BR_Param, 77).isEmpty() && Utils.Number_Map_String(GENESIS.BR_Param, 77).equalsIgnoreCase(defaultDebGroup)){ lookupTXTP = "POSCSR";}
                    }
                    if (header.TXTP.equalsIgnoreCase("POSART")){
                        if (!Utils.Number_Map_String(GENESIS.BR_Param, 77).isEmpty() && Utils.Number_Map_String(GENESIS.BR_Param, 77).equalsIgnoreCase(defaultDebGroup)){ lookupTXTP = "POSCSR";}
                    }
                }
                String use_prim = Utils.Number_Map_String(GENESIS.BR_Param, 62);
                String suffix = Utils.Number_Map_String(GENESIS.BR_Param, 70);
                // Keep generating until the number is not already used by a parked document
                boolean docResetExist;
                // The new number is generated from the lookupTXTP sequence but checked against
                // parked headers under header.TXTP. Generation repeats until no parked header has
                // that number. A "0" from the generator becomes "", and if "" is not in use the
                // loop ends and the DOCNO check below rejects it.
                do {
                    header.DocNo = hubDb.GenerateDocNo(header.CO, header.BRANCH, lookupTXTP, header.TillNo,use_prim,suffix);
                    if (header.DocNo.equalsIgnoreCase("0")) {
                        header.DocNo = "";
                    }
                    docResetExist = docDb.checkParkDOCHeader_CodeExist(header.CO, header.BRANCH,header.TXTP,header.DocNo);
                } while (docResetExist);
            }

            // These header fields are set before validation, so the caller's header keeps them,
            // and any generated DocNo, even when an error is returned.
            header.ServerStatus = "N"; header.ServerDate = ""; header.ServerTime = "";
            header.DEBGROUPCODE = defaultDebGroup; header.PREAUTHRECID = preAuthNo; header.EMPTY_TILL = empty_till; header.Version = mVersion; header.DTOUser = dtoUser;
            header.DTOMacID = GENESIS.DEVICE_ID; header.DTODate = GENESIS.dateFormat.format(new Date()); header.DTOTime = GENESIS.timeFormat.format(new Date());
            if (header.CO == null || header.CO.isEmpty()) {
                yRes.put(0,"X");yRes.put(1,"The document header is missing [CO].");
                return yRes;
            }
            if (header.BRANCH == null || header.BRANCH.isEmpty()) {
                yRes.put(0,"X");yRes.put(1,"The document header is missing [BRANCH].");
                return yRes;
            }
            if (header.SourceBranch == null || header.SourceBranch.isEmpty()) {
                yRes.put(0,"X");yRes.put(1,"The document header is missing [SourceBranch].");
                return yRes;
            }
            if (header.TXTP == null || header.TXTP.isEmpty()) {
                yRes.put(0,"X");yRes.put(1,"The document header is missing [TXTP].");
                return yRes;
            }
            if (header.DocNo.isEmpty()) {
                yRes.put(0,"X");yRes.put(1,"The document header is missing [DOCNO].");
                return yRes;
            }
            if (header.Account == null || header.Account.isEmpty()) {
                yRes.put(0,"X");yRes.put(1,"The document header is missing [ACCOUNT].");
                return yRes;
            }
            if (header.TillNo == null || header.TillNo.isEmpty()) {
                yRes.put(0,"X");yRes.put(1,"The document header is missing [TILLNO].");
                return yRes;
            }

            // The header is saved twice: here with the incoming totals, and again after the totals
            // are recomputed from the lines. If the second save fails, this first copy remains.
            boolean hdrResult = docDb.updateParkDOCHeader(header,false);
            if (!hdrResult) {
                yRes.put(0,"X");yRes.put(1,"Failed To Save Park Document Header[LOCAL]!");
                return yRes;
            }

            // POSCSR and POSART post as credit. This only fills items with no DRCR, and the value
            // is written back into the trolley item as well.
            String drcr = "D";
            if (header.TXTP.equalsIgnoreCase("POSCSR")){
                drcr = "C";
            }
            if (header.TXTP.equalsIgnoreCase("POSART")){
                drcr = "C";
            }

            boolean exemptVatUsr = Utils.Number_Map_String(GENESIS.USER_TIL_Param,82).equalsIgnoreCase("Y");
            List<DOCDetails> pfDoc_Dtls = new ArrayList<DOCDetails>();
            double tot_RebAmnt = 0, tot_Vat = 0, tot_TExcl = 0, tot_TIncl = 0, tot_cTExcl = 0, tot_cTIncl = 0, tot_Profit = 0, tot_ZeroRated = 0, tot_FullRated = 0, tot_Weight = 0;
            int tot_Points = 0;
            for(TrolleyItem item : detailList){
                DOCDetails dtl = Utils.GetDOCDetails(item);
                dtl.CO = header.CO;
                dtl.BRANCH = header.BRANCH;
                dtl.TXTP = header.TXTP;
                dtl.DocNo = header.DocNo;
                dtl.Account = header.Account;
                if (dtl.DispatchID<=0) {
                    // A line without a DispatchID gets one from the DEBDID sequence. String2Int
                    // turns the string result into the stored int.
                    String strRef = hubDb.GenerateDocNo(header.CO, header.BRANCH, "DEBDID", "DEB", 10000, header.TillNo);
                    dtl.DispatchID =  Utils.String2Int(strRef);
                }
                // PinRequestID must not be null. Text1, Text3 and Text4 are filled only when
                // empty, Text2 is always overwritten, and PinBody is appended to any existing
                // notes.
                if (!item.PinRequestID.isEmpty()){
                    dtl.Description2="VAS";
                    if (dtl.Text1.isEmpty()){
                        dtl.Text1 = item.PinRequestID;
                    }
                    dtl.Text2 = item.Pin;
                    if (dtl.Text3.isEmpty()){
                        dtl.Text3 = item.PinQR;
                    }
                    if (dtl.Text4.isEmpty()){
                        dtl.Text4 = item.PinCallCenter;
                    }
                    dtl.LineNotes = dtl.LineNotes + item.PinBody;
                }
                dtl.CO = header.CO;
                dtl.BRANCH = header.BRANCH;
                dtl.TXTP = header.TXTP;
                dtl.DocNo = header.DocNo;
                dtl.Account = header.Account;
                dtl.TranDate = header.TranDate;
                dtl.TillNo = header.TillNo;
                dtl.VATIndicator = header.VATIndicator;
                dtl.AP = header.AP;
                // Every line is stored with LineNo 0 and Status "0".
                dtl.LineNo = 0;
                dtl.Status = "0";

                if (item.DRCR == null || item.DRCR.isEmpty()) {
                    item.DRCR = drcr;
                }
                dtl.DRCR = item.DRCR;
                dtl.BASEREF = item.BASEREF;
                dtl.BASETYPE = item.BASETYPE;
                dtl.BasePrice = item.BasePrice;
                dtl.LoyaltyPnts = item.LoyaltyPnts;
                dtl.BasePriceCode  = item.PriceCode;
                dtl.QtyInvoice = item.Quantity;
                if (dtl.FabricItem.isEmpty()){dtl.FabricItem = "N";}
                if (dtl.DispatchItem.isEmpty()){dtl.DispatchItem = "N";}
                // Profit must be set before the totals below, which sum it.
                dtl.Profit = dtl.LineTotalExcl - dtl.TotalCostExcl;
                // When user-till param 82 is "Y", stock type "E" lines on POSCSH or POSASL are
                // subtracted from every total instead of added. For example, lines of 100 and 30
                // (E) incl give TotalIncl 70.
                if (exemptVatUsr){
                    if ((header.TXTP.equalsIgnoreCase("POSCSH") || header.TXTP.equalsIgnoreCase("POSASL")) && dtl.StockType.equalsIgnoreCase("E")){
                        tot_RebAmnt = tot_RebAmnt - (dtl.Quantity * dtl.RebAvgAmnt);
                        tot_Vat = tot_Vat - dtl.LineVAT;
                        tot_TExcl = tot_TExcl - dtl.LineTotalExcl;
                        tot_TIncl = tot_TIncl - dtl.LineTotalIncl;
                        tot_cTExcl = tot_cTExcl -dtl.TotalCostExcl;
                        tot_cTIncl = tot_cTIncl -dtl.TotalCostIncl;
                        tot_Profit = tot_Profit -dtl.Profit;
                        tot_Weight = tot_Weight - dtl.Weight;
                        tot_Points = tot_Points - dtl.LoyaltyPnts;
                    }else{
                        tot_RebAmnt = tot_RebAmnt + (dtl.Quantity * dtl.RebAvgAmnt);
                        tot_Vat = tot_Vat + dtl.LineVAT;
                        tot_TExcl = tot_TExcl + dtl.LineTotalExcl;
                        tot_TIncl = tot_TIncl + dtl.LineTotalIncl;
                        tot_cTExcl = tot_cTExcl + dtl.TotalCostExcl;
                        tot_cTIncl = tot_cTIncl + dtl.TotalCostIncl;
                        tot_Profit = tot_Profit + dtl.Profit;
                        tot_Weight = tot_Weight + dtl.Weight;
                        tot_Points = tot_Points + dtl.LoyaltyPnts;
                    }
                }else{
                    tot_RebAmnt = tot_RebAmnt + (dtl.Quantity * dtl.RebAvgAmnt);
                    tot_Vat = tot_Vat + dtl.LineVAT;
                    tot_TExcl = tot_TExcl + dtl.LineTotalExcl;
                    tot_TIncl = tot_TIncl + dtl.LineTotalIncl;
                    tot_cTExcl = tot_cTExcl +dtl.TotalCostExcl;
                    tot_cTIncl = tot_cTIncl +dtl.TotalCostIncl;
                    tot_Profit = tot_Profit +dtl.Profit;
                    tot_Weight = tot_Weight + dtl.Weight;
                    tot_Points = tot_Points + dtl.LoyaltyPnts;
                }
                // The zero/full-rated split always adds, even for subtracted "E" lines. It
                // compares the double VATRate to exactly 0.
                if (dtl.VATRate == 0){
                    tot_ZeroRated = tot_ZeroRated + dtl.LineTotalIncl;
                }else{
                    tot_FullRated = tot_FullRated + dtl.LineTotalIncl;
                }
                pfDoc_Dtls.add(dtl);
            }
            header.DetailLines = 0;
            header.LoyaltyPnts = tot_Points;
            // Sale amounts and VAT round to CO_AP places; costs, profit and rebate round to
            // CO_CAP. With the default 2, a total of 12.3456 is stored to 2 places.
            header.TotalIncl =  Utils.sg_RoundTo(tot_TIncl,CO_AP);
            header.TotalExcl =  Utils.sg_RoundTo(tot_TExcl,CO_AP);
            header.TotalCostExcl =  Utils.sg_RoundTo(tot_cTExcl,CO_CAP);
            header.TotalCostIncl =  Utils.sg_RoundTo(tot_cTIncl,CO_CAP);
            header.Profit =  Utils.sg_RoundTo(tot_Profit,CO_CAP);
            header.ManProfit = header.Profit;
            header.TotalVAT =  Utils.sg_RoundTo(tot_Vat,CO_AP);
            header.TotalExempt =  Utils.sg_RoundTo(tot_ZeroRated,CO_AP);
            header.TotalTaxable =  Utils.sg_RoundTo(tot_FullRated,CO_AP);
            header.Weight =  Utils.sg_RoundTo(tot_Weight,CO_WT);
            header.TotalRebAmnt = Utils.sg_RoundTo(tot_RebAmnt,CO_CAP);
            header.DocOrigin = "ANDROID";
            header.ExportDoc = "N";
            hdrResult = docDb.updateParkDOCHeader(header,false);
            if (!hdrResult) {
                yRes.put(0,"X");yRes.put(1,"Failed To Save Document Header[LOCAL]!");
                return yRes;
            }
            // Each child set is cleared by document key before being written, so parking again
            // replaces the lines instead of appending. Serials and sizes are written as passed,
            // without the header keys being stamped on them.
            docDb.clearParkDOCDetails(header.CO, header.BRANCH,header.TXTP, header.DocNo);
            docDb.createParkDOCDetails(pfDoc_Dtls);

            docDb.clearParkDOCSerials(header.CO, header.BRANCH,header.TXTP, header.DocNo);
            docDb.createParkDOCSerials(trolleySerial);

            docDb.clearParkDOCSizes(header.CO, header.BRANCH, header.TXTP, header.DocNo);
            docDb.createParkDOCSizes(sizeList);

            List<DOCImports> pfDoc_Imports = new ArrayList<DOCImports>();
            for(TrolleyImports itm : trolleyImports){
                DOCImports imporItem = Utils.GetDOCImport(itm);
                imporItem.CO = header.CO; imporItem.BRANCH = header.BRANCH; imporItem.TXTP = header.TXTP; imporItem.DOCNO = header.DocNo;
                pfDoc_Imports.add(imporItem);
            }

            docDb.clearParkDOCImports(header.CO, header.BRANCH,header.TXTP, header.DocNo);
            docDb.createParkDOCImports(pfDoc_Imports);
            AppTrigger taskTrigger = new AppTrigger();
            taskTrigger.CO = header.CO;
            taskTrigger.BRANCH = header.BRANCH;
            taskTrigger.TASK_ACTION = "UPLOAD";
            taskTrigger.TASK = "PARKSALES";
            taskTrigger.TXTP =header.TXTP;
            taskTrigger.DOCNO =header.DocNo;
            taskTrigger.REQ_DATE =GENESIS.dateFormat.format(new Date());
            taskTrigger.REQ_TIME =GENESIS.timeFormat.format(new Date());
            taskTrigger.REQ_USER = header.DTOUser;
            taskTrigger.STATUS ="0";
            // Key 0 is "0" whether or not the trigger is created; only the message in key 1 tells
            // the two apart.
            if (hubDb.createAppTrigger(taskTrigger)){
                yRes.put(0,"0");yRes.put(1,"Saved!");
            }else {
                yRes.put(0,"0");yRes.put(1,"Failed To Create Trigger!");
            }
            return yRes;
        }  catch (Exception e) {
            yRes.put(0,"X-0013");yRes.put(1,e.getMessage());yRes.put(2,"");
            return yRes;}

    }

    /**
     * Saves a stock document and its lines. For status 9 or C it also builds stock transactions
     * and, for STKADJ, adjusts balances. Result slots: 0 is the code ("0" on success, "X…" on
     * failure), 1 is the message, 2 is the document number on success.
     */
    public SparseArray<String> SaveSTKDoc(hubDB hubDB, documentDB documentDB, stockDB stockDB, STKDocHdr stkDocHdr, List<STKDocDet> DocDetList, String user, int DocNoDigits)
    {
        int DocNoLen = DocNoDigits;

        SparseArray<String> nError = new SparseArray<String>();
        // This default is returned only if no later step overwrites it.
        nError.put(0,"X-000");nError.put(1,"Failed To Connect");

        try
        {
            if(stkDocHdr != null && (stkDocHdr.FromWH== null || stkDocHdr.FromWH.isEmpty()))
            {
                nError.put(0,"X-0013");nError.put(1,"Please select a warehouse.");nError.put(2,"");
                return nError;
            }

            int CO_DecimalPlaces = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            if(CO_DecimalPlaces<=0){CO_DecimalPlaces=2;}
            int CO_DecimalPlaces_S = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));

            Date date = new Date();
            Calendar calendar = Calendar.getInstance();
            try{calendar.setTime(date);}catch (Exception e){Log.e("DocumentUtil", "error", e);}

            //Generate a new doc no until one is found that is not in use yet
            if(stkDocHdr.DocNo<=0)
            {
                String PreFix = stkDocHdr.TxTp;
                // The loop ends only when GenerateDocNo yields a number not yet stored, so each
                // call must give a new number.
                do
                {
                    stkDocHdr.DocNo = Utils.String2Long(hubDB.GenerateDocNo(stkDocHdr.CO, stkDocHdr.BRANCH, PreFix, "STK", ""+DocNoLen));
                }
                while (documentDB.checkSTKDocHdr_CodeExist(stkDocHdr.CO, stkDocHdr.BRANCH, PreFix, stkDocHdr.DocNo));
            }

            // These checks run after numbering, so a generated number of 0 is still rejected.
            if(stkDocHdr.CO == null || stkDocHdr.CO.isEmpty()){nError.put(0,"X");nError.put(1,"The document header is missing [CO].");return nError;}
            else if(stkDocHdr.BRANCH == null || stkDocHdr.BRANCH.isEmpty()){nError.put(0,"X");nError.put(1,"The document header is missing [BRANCH].");return nError;}
            else if(stkDocHdr.TxTp == null || stkDocHdr.TxTp.isEmpty()){nError.put(0,"X");nError.put(1,"The document header is missing [TXTP].");return nError;}
            else if(stkDocHdr.DocNo == 0){nError.put(0,"X");nError.put(1,"The document header is missing [DocNo].");return nError;}

            double DocVat=0,DocIncl=0,DocExcl=0;
            int i=0;
            List<STKTxan> InsertSTKTxan = new ArrayList<STKTxan>();

            for (STKDocDet stkDocDet : DocDetList)
            {
                // Lines are renumbered 1..n in list order, replacing any LineNo they carried.
                i++;
                stkDocDet.CO = stkDocHdr.CO;
                stkDocDet.BRANCH = stkDocHdr.BRANCH;
                stkDocDet.DocNo = stkDocHdr.DocNo;
                stkDocDet.LineNo=i;

                stkDocDet.Price = Utils.sg_RoundTo(stkDocDet.Price,CO_DecimalPlaces);
                // VAT is taken from the unrounded totals and then rounded. For example, incl
                // 114.996 minus excl 99.997 gives 14.999, which rounds to 15.00.
                stkDocDet.TotalVAT  = Utils.sg_RoundTo(stkDocDet.TotalIncl - stkDocDet.TotalExcl,CO_DecimalPlaces);
                stkDocDet.TotalVAT = Utils.sg_RoundTo(stkDocDet.TotalVAT,CO_DecimalPlaces);
                stkDocDet.TotalExcl = Utils.sg_RoundTo(stkDocDet.TotalExcl,CO_DecimalPlaces);
                stkDocDet.TotalIncl = Utils.sg_RoundTo(stkDocDet.TotalIncl,CO_DecimalPlaces);

                // Header totals sum the rounded line values and are rounded again at the end to
                // drop floating-point drift.
                DocExcl+= stkDocDet.TotalExcl;
                DocIncl+= stkDocDet.TotalIncl;
                DocVat+= stkDocDet.TotalVAT;

                documentDB.updateSTKDocDet_ID(stkDocDet);

                // With any other status, only line and header data are saved and no transactions
                // are built.
                if(stkDocHdr.Status.equalsIgnoreCase("9") || stkDocHdr.Status.equalsIgnoreCase("C"))
                {
                    if(stkDocHdr.TxTp.equalsIgnoreCase("STKADJ"))
                    {
                        String DrCr = "C";
                        if(stkDocDet.TxTp.equalsIgnoreCase("STKADD")){DrCr = "D";}

                        double Qty = stkDocDet.LinkQty; double Cases = stkDocDet.Cases;
                        // Every line not typed STKADD is a credit, so LinkQty 5 and Cases 2 become
                        // -5 and -2.
                        if(!DrCr.equalsIgnoreCase("D")){Qty = (stkDocDet.LinkQty * -1);Cases = (stkDocDet.Cases * -1);}

                        // The stock type is upper-cased before lookup, so set entries must be
                        // upper case to match.
                        if (BALANCE_STOCK_TYPES.contains(stkDocDet.StockType.toUpperCase()))
                        {
                            STKBalance stkBal = stockDB.CalcSTKBalances(stkDocDet.CO,stkDocDet.BRANCH,stkDocDet.StockCode,stkDocHdr.FromWH);
                            // With no existing balance row, one is started from zero for this
                            // company, branch, stock code and warehouse.
                            if (stkBal == null)
                            {
                                stkBal=new STKBalance();stkBal.STOCKCODE = stkDocDet.StockCode;stkBal.CO=stkDocDet.CO;stkBal.BRANCH=stkDocDet.BRANCH;stkBal.WH=stkDocHdr.FromWH;
                            }

                            // The cast truncates toward zero, so 2.7 becomes 2 and -2.7 becomes
                            // -2.
                            stkBal.Cases+=(int)Cases;
                            stkBal.Onhand+=Utils.sg_RoundTo(Qty,CO_DecimalPlaces_S);
                            // Balances are written per line before the header save, and a failed
                            // header save does not reverse them.
                            stockDB.updateSTKBalance(stkBal);
                            hubDB.createAppTrigger(stkBal.CO, stkBal.BRANCH, "STKBAL", "UPDATE", "", "", stkBal.STOCKCODE, "", "", stkBal.WH, "");
                        }

                        STKTxan stkTxan = Utils.GetSTKTxan(stkDocDet, stkDocHdr);
                        stkTxan.DETAILS = stkDocHdr.Details;
                        // A transaction date already supplied by GetSTKTxan is kept.
                        if (stkTxan.TRANDATE == null || stkTxan.TRANDATE.isEmpty()) {stkTxan.TRANDATE = GENESIS.dateFormat.format(date);}
                        stkTxan.TRANTIME = GENESIS.timeFormat.format(date);
                        stkTxan.DRCR = DrCr;
                        stkTxan.VersionNo = GENESIS.APP_VERSION;
                        stkTxan.DTODate = GENESIS.dateFormat.format(new Date());
                        stkTxan.DTOTime = GENESIS.timeFormat.format(new Date());
                        stkTxan.DTOUser = user;
                        stkTxan.DTOMacID = GENESIS.DEVICE_ID;

                        InsertSTKTxan.add(stkTxan);
                    }
                }
            }

            stkDocHdr.DocVAT = Utils.sg_RoundTo(DocVat,CO_DecimalPlaces);
            stkDocHdr.TotalExcl = Utils.sg_RoundTo(DocExcl,CO_DecimalPlaces);
            stkDocHdr.TotalIncl = Utils.sg_RoundTo(DocIncl,CO_DecimalPlaces);
            stkDocHdr.Version = GENESIS.APP_VERSION;

            if(stkDocHdr.Status.equalsIgnoreCase("9") || stkDocHdr.Status.equalsIgnoreCase("C"))
            {
                stkDocHdr.AuthDate = GENESIS.dateFormat.format(new Date());
                stkDocHdr.Authtime = GENESIS.timeFormat.format(new Date());
                stkDocHdr.AuthUser = user;
                stkDocHdr.AuthMacID = GENESIS.DEVICE_ID;
            }

            if (documentDB.updateSTKDocHdr(stkDocHdr, false))
            {
                // Existing transactions for this document are removed first, so re-saving does not
                // duplicate them. With a non-posting status this leaves none.
                stockDB.deleteSTKTxan(stkDocHdr.CO,stkDocHdr.BRANCH,stkDocHdr.TxTp,String.valueOf(stkDocHdr.DocNo));
                stockDB.createSTKTxan(InsertSTKTxan);

                AppTrigger appTrigger = new AppTrigger();
                appTrigger.CO = stkDocHdr.CO;
                appTrigger.BRANCH = stkDocHdr.BRANCH;
                appTrigger.TASK_ACTION = "UPLOAD";
                appTrigger.TASK = "STKDOC";
                appTrigger.TXTP = stkDocHdr.TxTp;
                appTrigger.DOCNO = String.valueOf(stkDocHdr.DocNo);
                appTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                appTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                appTrigger.REQ_USER = user;
                appTrigger.STATUS = "0";

                if (hubDB.createAppTrigger(appTrigger)) {
                    nError.put(0,"0");nError.put(1,"Saved!");nError.put(2, String.valueOf(stkDocHdr.DocNo));
                }
                else{nError.put(0,"0");nError.put(1,"Failed To Create Trigger!");}
            }
            else{nError.put(0,"X");nError.put(1,"Failed To Save Document Header[LOCAL]!");return nError;}
        }
        catch (Exception ex){ nError.put(0, "X-0013"); nError.put(1, ex.getMessage());nError.put(2,""); }

        return nError;
    }

    /**
     * Rewrites STKADJ transactions from the header's authorisation stamps and leaves balances
     * untouched. The header should already carry AuthDate, Authtime and AuthUser.
     */
    public SparseArray<String> ReCreateSTKDocTxans(stockDB stockDB,STKDocHdr stkDocHdr, List<STKDocDet> DocDetList)
    {
        SparseArray<String> nError = new SparseArray<String>();
        nError.put(0,"X-000");nError.put(1,"Failed To Connect");

        try
        {
            for (STKDocDet stkDocDet : DocDetList)
            {
                if(stkDocHdr.TxTp.equalsIgnoreCase("STKADJ")) {
                    String DrCr = "C";
                    if(stkDocDet.TxTp.equalsIgnoreCase("STKADD")){DrCr = "D";}

                    STKTxan stkTxan = Utils.GetSTKTxan(stkDocDet, stkDocHdr);
                    stkTxan.DETAILS = stkDocHdr.Details;
                    if (stkTxan.TRANDATE == null || stkTxan.TRANDATE.isEmpty()) {stkTxan.TRANDATE = stkDocHdr.AuthDate;}
                    stkTxan.TRANTIME = stkDocHdr.Authtime;
                    stkTxan.DRCR = DrCr;
                    stkTxan.VersionNo = GENESIS.APP_VERSION;
                    stkTxan.DTODate = GENESIS.dateFormat.format(new Date());
                    stkTxan.DTOTime = GENESIS.timeFormat.format(new Date());
                    stkTxan.DTOUser = stkDocHdr.AuthUser;
                    stkTxan.DTOMacID = GENESIS.DEVICE_ID;

                    stockDB.updateSTKTxan(stkTxan);
                }
            }
        }
        catch (Exception ex){ ex.fillInStackTrace(); nError.put(0, "X-0013"); nError.put(1, ex.getMessage());nError.put(2,""); }

        return nError;
    }

    /**
     * Saves stock take batches: count lines, per-item summaries, stock adjustments, GL posting and
     * upload triggers.
     */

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

    /**
     * Posts a supplier payment: it updates the supplier balance, posts to the GL when enabled, and
     * writes a CRD transaction plus an optional discount transaction. Key 0 of the result is "0"
     * on success or an "X" code on failure, and key 1 holds the message. On success, key 2 holds
     * the transaction type and key 3 holds the document number.
     */
    public SparseArray<String> PostCRDPayment(hubDB hub, documentDB documentDB, accountDB accountDB, CRDMaster supplier, String paymentType, String chequeBank, String postingDate, String reference, String description, String gl_code, int gl_qty, double GlAllAmount, double gl_amount, double discountPercentage, String allocatePayment, String transBy, int receipt_no) {
        SparseArray<String> PUReturn = new SparseArray<>();
        PUReturn.put(0, "X-000");
        PUReturn.put(1, "Failed To Connect");

        // Any exception from here on returns "X-0013" with the exception message.
        try {
            String vatCode = Utils.Number_Map_String(GENESIS.CO_Param, 1);
            boolean isVatReturnGl = Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y");
            Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));

            Date sysDate = new Date();
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTime(sysDate);
            } catch (Exception e) {
                Log.e("DocumentUtil", "error", e);
            }

            //<editor-fold desc="[ TxTp ]">
            String txTp;
            // Any payment type other than CASH is treated as a cheque payment, which requires a
            // valid bank below.
            if (paymentType.equalsIgnoreCase("CASH")) {
                txTp = "CRDPMC";
            } else {
                txTp = "CRDPMT";
            }

            // Fall back to the transaction type description when no details were given
            SysTxTp txtpData = hub.getSysTxtp("STK", txTp);
            if (description == null || description.isEmpty()) {
                if (txtpData != null) {
                    if (txtpData.TxTpDesc != null && !txtpData.TxTpDesc.isEmpty()) {
                        description = txtpData.TxTpDesc;
                    }
                }
            }
            //</editor-fold>

            //<editor-fold desc="[ Supplier ]">
            if (supplier == null || supplier.Account.isEmpty()) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "That supplier account is not valid.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Cheque Bank ]">
            GLGBankMaster bank = documentDB.getGLGBankMaster(supplier.CO, chequeBank);
            if (txTp.equalsIgnoreCase("CRDPMT")) {
                if (bank == null || bank.BankCode == null || bank.BankCode.isEmpty()) {
                    PUReturn.put(0, "X");
                    PUReturn.put(1, "That bank account is not valid.");

                    return PUReturn;
                }
            }
            //</editor-fold>

            //<editor-fold desc="[ Trans Date ]">
            if (postingDate == null || postingDate.isEmpty()) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "Please enter a transaction date.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Reference ]">
            if (reference == null || reference.isEmpty()) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "Please enter a reference.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Description ]">
            if (description == null || description.isEmpty()) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "Please enter the details.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Allocated Payment ]">
            if (gl_code.equalsIgnoreCase("STMT")) {
                allocatePayment = "Y";
            }
            //</editor-fold>

            //<editor-fold desc="[ GlAllAmount ]">
            double paymentTotal;
            double paidTotal;
            double discountIncl;
            if (discountPercentage != 0) {
                if (gl_code.equalsIgnoreCase("STMT")) {
                    // Gross up the nett payment to find the settled total before discount
                    paidTotal = Utils.sg_RoundTo(GlAllAmount / (1 - (discountPercentage / 100)), 2);
                    discountIncl = paidTotal - GlAllAmount;
                    paymentTotal = 0;
                } else {
                    // For example, a gross 100.00 at 5% gives a discount of 5.00 and a payment of
                    // 95.00, and GlAllAmount becomes 95.00.
                    discountIncl = Utils.sg_RoundTo((discountPercentage / 100) * gl_amount, 2);
                    paymentTotal = gl_amount - discountIncl;
                    paidTotal = 0;
                    GlAllAmount = paymentTotal;
                }
            } else if (gl_code.equalsIgnoreCase("STMT")) {
                paidTotal = GlAllAmount;
                discountIncl = 0;
                paymentTotal = 0;
            } else {
                GlAllAmount = gl_amount;
                discountIncl = 0;
                paidTotal = 0;
                paymentTotal = 0;
            }

            //<editor-fold desc="[ Forward Balance ]">
            if (supplier.AccountType.equalsIgnoreCase("BF")) {
                // For brought-forward accounts, paidTotal equals GlAllAmount, so
                // discountDifference below is always 0.
                paymentTotal = GlAllAmount;
                paidTotal = paymentTotal;
            }
            //</editor-fold>

            if (GlAllAmount == 0) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "The amount cannot be zero.");

                return PUReturn;
            }

            // This is zero only when paidTotal equals GlAllAmount. When paidTotal is 0, it equals
            // the full amount.
            double discountDifference = GlAllAmount - paidTotal;
            //</editor-fold>

            //<editor-fold desc="[ Date Check ]">
            int curAP = 0;
            int ap = 0;
            try {
                curAP = Utils.String2Int(GENESIS.APFormat.format(sysDate));
                Date apDate = Utils.String2Date("yyyy/MM/dd", postingDate);
                if (apDate != null) {
                    ap = Utils.String2Int(GENESIS.APFormat.format(apDate));
                } else {
                    ap = 0;
                }
            } catch (Exception e) {
                Log.e("DocumentUtil", "error", e);
            }
            if (ap > curAP) {
                PUReturn.put(0, "X");
                PUReturn.put(1, "The payment date cannot be in the future.");

                return PUReturn;
            }
            //</editor-fold>

            //<editor-fold desc="[ Allocated Nett Check ]">
            if (supplier.AccountType.equalsIgnoreCase("OI")) {
                // For open-item accounts, an allocated payment must match the allocated total
                // exactly.
                if (allocatePayment.equalsIgnoreCase("Y")) {
                    if (discountDifference != 0) {
                        PUReturn.put(0, "X");
                        PUReturn.put(1, "Allocated Value is NOT EQUAL to the Nett Payment Value.<br>Difference : <b>" + Utils.format2Decimal(discountDifference) + "</b>");

                        return PUReturn;
                    }
                } else {
                    // Unallocated open-item payments and all other account types reduce the
                    // balance by the full amount.
                    paymentTotal = GlAllAmount;
                }
            } else {
                paymentTotal = GlAllAmount;
            }
            //</editor-fold>

            //<editor-fold desc="[ Supplier Balance ]">
            CRDBalance balances = accountDB.GenerateCRDBalance(supplier.CO, supplier.Branch, supplier.Account, ap);

            // Only the current bucket is reduced, and the aged buckets keep their values. The
            // balance is saved before the document number and any GL or transaction record are
            // created, so a return further down leaves this update in place.
            balances.DCurr = balances.DCurr - paymentTotal;
            balances.D030 = balances.D030 - 0;
            balances.D060 = balances.D060 - 0;
            balances.D090 = balances.D090 - 0;
            balances.D120 = balances.D120 - 0;
            balances.D150 = balances.D150 - 0;
            balances.D180 = balances.D180 - 0;
            balances.DOver = balances.DOver - 0;

            balances.DTODate = GENESIS.dateFormat.format(new Date());
            balances.DTOTime = GENESIS.timeFormat.format(new Date());
            balances.DTOUser = GENESIS.CURRENT_USERCODE;
            balances.DTOMacID = GENESIS.DEVICE_ID;

            accountDB.updateCRDBalance(balances);
            //</editor-fold>

            //<editor-fold desc="[ TXNO ]">
            String txno = ((receipt_no > 0) ? String.valueOf(receipt_no) : "") + hub.GenerateDocNo(supplier.CO, supplier.Branch, "TXNO", "CRD");
            // This can only match when there is no receipt prefix and the generated number is "0".
            if (txno.equalsIgnoreCase("0")) {
                txno = "";
            }
            //</editor-fold>

            //<editor-fold desc="[ Check TXNO ]">
            while (accountDB.checkCRDTxan_TXno(supplier.CO, supplier.Branch, supplier.Account, txno)) {
                txno = ((receipt_no > 0) ? String.valueOf(receipt_no) : "") + hub.GenerateDocNo(supplier.CO, supplier.Branch, "TXNO", "CRD");
            }
            //</editor-fold>

            //<editor-fold desc="[ GL Discount & VAT ]">
            int gl_transactionNo = 0;
            int discountGlTransactionNO = 0;
            // GL postings happen only when company parameter 20 is "Y". Otherwise both GL trace
            // numbers stay 0.
            if (isVatReturnGl) {
                double vatRate;
                try {
                    vatRate = Utils.sld_GetVATRate(hub, vatCode);
                } catch (Exception e) {
                    PUReturn.put(0, "X-0013");
                    PUReturn.put(1, e.getMessage());
                    PUReturn.put(2, "");

                    return PUReturn;
                }

                double discountExcl;
                double discountCost;
                if (discountIncl != 0) {
                    // For example, 5.75 including discount at 15% VAT gives 5.75 / 1.15 = 5.00
                    // excluding, and the 0.75 difference goes to AmntCost.
                    discountExcl = Utils.sg_RoundTo(discountIncl / ((vatRate / 100) + 1), 2);
                    discountCost = discountIncl - discountExcl;
                } else {
                    discountExcl = 0;
                    discountCost = 0;
                }

                GLGPosting postGL;
                String Result;

                try {
                    postGL = new GLGPosting();
                    postGL.CO = supplier.CO;
                    postGL.TxTp = txTp;
                    postGL.TranDate = postingDate;
                    postGL.Details = description;

                    postGL.AmntIncl = GlAllAmount;
                    postGL.AmntExcl = GlAllAmount;
                    postGL.AmntCost = GlAllAmount;

                    postGL.SourceBranch = supplier.Branch;

                    postGL.Account = supplier.Account;

                    postGL.DocNo = txno;
                    postGL.DocTxTp = txTp;

                    postGL.Remarks = Utils.WrapText(reference, 50);

                    boolean cashTransaction = paymentType.equalsIgnoreCase("CASH");
                    // Cash payments, and banks without a GL account number, get no contra entry.
                    if (!cashTransaction && bank != null && bank.GLAccNo != 0) {
                        postGL.ContraAccNo = bank.GLAccNo;
                        postGL.ContraAmount = GlAllAmount;
                        postGL.ContraDrCr = "C";
                    }
                } catch (Exception e) {
                    PUReturn.put(0, "X-0013");
                    PUReturn.put(1, e.getMessage());
                    PUReturn.put(2, "");

                    return PUReturn;
                }
                try {
                    Result = Utils.Number_Map_String(postGL.PostGL(hub, documentDB), 0);
                    // A result other than "0" is not treated as an error. The trace number stays 0
                    // and processing continues.
                    if (Result.equalsIgnoreCase("0")) {
                        gl_transactionNo = postGL.GLTrace;

                        //<editor-fold desc="[ App Trigger ]">
                        hub.createAppTrigger(supplier.CO, supplier.Branch, "GL", "UPDATE", txTp, txno, "", "", "", String.valueOf(postGL.GLTrace), "");
                        //</editor-fold>
                    }

                    //<editor-fold desc="[ GL Discount ]">
                    if (discountIncl != 0) {
                        postGL = new GLGPosting();

                        postGL.CO = supplier.CO;
                        postGL.TxTp = "CRDDIS";
                        postGL.TranDate = postingDate;
                        postGL.Details = "Discount @ " + discountPercentage + "%";

                        postGL.AmntIncl = discountIncl;
                        postGL.AmntExcl = discountExcl;
                        postGL.AmntCost = discountCost;

                        postGL.SourceBranch = supplier.Branch;

                        postGL.Account = supplier.Account;

                        postGL.DocNo = txno;
                        postGL.DocTxTp = "CRDDIS";

                        postGL.Remarks = Utils.WrapText(reference, 50);
                        // GLG parameter 8 supplies the contra account. When it is 0, the discount
                        // is posted without a contra.
                        int discountAccno = Utils.String2Int(Utils.Number_Map_String(GENESIS.GLG_Param, 8));
                        if (discountAccno != 0) {
                            postGL.ContraAccNo = discountAccno;
                            postGL.ContraAmount = discountExcl;
                            postGL.ContraDrCr = "C";
                        }
                        Result = Utils.Number_Map_String(postGL.PostGL(hub, documentDB), 0);
                        if (Result.equalsIgnoreCase("0")) {
                            discountGlTransactionNO = postGL.GLTrace;

                            //<editor-fold desc="[ App Trigger ]">
                            hub.createAppTrigger(supplier.CO, supplier.Branch, "GL", "UPDATE", txTp, txno, "", "", "", String.valueOf(postGL.GLTrace), "");
                            //</editor-fold>
                        }
                    }
                    //</editor-fold>
                } catch (Exception e) {
                    PUReturn.put(0, "X-0013");
                    PUReturn.put(1, e.getMessage());
                    PUReturn.put(2, "");

                    return PUReturn;
                }
            }
            //</editor-fold>

            //<editor-fold desc="[ Supplier Txan ]">
            CRDTxan transaction = new CRDTxan();

            transaction.CO = supplier.CO;
            transaction.Branch = supplier.Branch;
            transaction.Account = supplier.Account;
            transaction.SubAccount = supplier.Account;
            transaction.SourceBranch = supplier.Branch;

            transaction.TranDate = postingDate;
            transaction.PaymentDue = postingDate;
            transaction.AP = ap;

            transaction.DocNo = txno;
            // The numeric transaction number is parsed from the whole document number, including
            // any receipt prefix.
            transaction.TxNo = Utils.String2Int(txno);
            transaction.TxTp = txTp;

            transaction.Details = description;
            transaction.Reference = reference;
            transaction.Amount = GlAllAmount;
            transaction.Discount = discountIncl;
            transaction.Gltrace = gl_transactionNo;

            transaction.DrCr = "D";
            transaction.DCurr = paymentTotal;
            transaction.D030 = 0;
            transaction.D060 = 0;
            transaction.D090 = 0;
            transaction.D120 = 0;
            transaction.D150 = 0;
            transaction.D180 = 0;
            transaction.DOver = 0;
            // Only "N" marks the payment as paid. Any other value leaves it unpaid, with paidTotal
            // as the open balance.
            if (allocatePayment.equalsIgnoreCase("N")) {
                transaction.Balance = discountDifference;
                transaction.PAIDAMOUNT = paidTotal;
                transaction.PaymentStatus = "P";
            } else {
                transaction.Balance = paidTotal;
                transaction.PAIDAMOUNT = 0;
                transaction.PaymentStatus = "U";
            }
            transaction.DTODate = GENESIS.dateFormat.format(new Date());
            transaction.DTOTime = GENESIS.timeFormat.format(new Date());
            transaction.DTOUser = transBy;
            transaction.DTOMacID = GENESIS.DEVICE_ID;
            transaction.PaymentBank = chequeBank;

            accountDB.updateCRDTxan(transaction);
            //</editor-fold>

            //<editor-fold desc="[ Supplier Txan Discount ]">
            if (discountIncl != 0) {
                CRDTxan DisTxn = new CRDTxan();

                DisTxn.CO = supplier.CO;
                DisTxn.Branch = supplier.Branch;
                DisTxn.Account = supplier.Account;
                DisTxn.SubAccount = supplier.Account;
                DisTxn.SourceBranch = supplier.Branch;

                DisTxn.TranDate = postingDate;
                DisTxn.PaymentDue = postingDate;
                DisTxn.AP = ap;

                DisTxn.DocNo = txno;
                DisTxn.TxNo = Utils.String2Int(txno);
                DisTxn.TxTp = "CRDDIS";

                DisTxn.Details = "Settlement Discount (" + discountPercentage + "%)";
                DisTxn.Amount = discountIncl;
                DisTxn.Gltrace = discountGlTransactionNO;

                DisTxn.DrCr = "D";
                // The discount line is always marked "P", but its balance stays open when the
                // payment is allocated.
                if (allocatePayment.equalsIgnoreCase("N")) {
                    DisTxn.Balance = 0;
                    DisTxn.PAIDAMOUNT = discountIncl;
                } else {
                    DisTxn.Balance = discountIncl;
                    DisTxn.PAIDAMOUNT = 0;
                }
                DisTxn.PaymentStatus = "P";
                DisTxn.DTODate = GENESIS.dateFormat.format(new Date());
                DisTxn.DTOTime = GENESIS.timeFormat.format(new Date());
                DisTxn.DTOUser = transBy;
                DisTxn.DTOMacID = GENESIS.DEVICE_ID;
                DisTxn.PaymentBank = chequeBank;

                accountDB.updateCRDTxan(DisTxn);
            }
            //</editor-fold>

            //<editor-fold desc="[ Create App Trigger ]">
            accountDB.GenerateCRDBalance(supplier.CO, supplier.Branch, supplier.Account, ap);

            gl_code.equalsIgnoreCase("STMT");
            if (allocatePayment.equalsIgnoreCase("N") && paidTotal != 0) {
                String ledgAccNo = supplier.Account;
            }

            AppTrigger appTrigger = new AppTrigger();

            appTrigger.CO = balances.CO;
            appTrigger.BRANCH = balances.Branch;
            appTrigger.TASK_ACTION = "UPLOAD";
            appTrigger.TASK = "CRDPMT";
            appTrigger.TXTP = txTp;
            appTrigger.DOCNO = txno;

            appTrigger.ACCOUNT = balances.Account;
            appTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
            appTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
            appTrigger.REQ_USER = transBy;
            appTrigger.STATUS = "0";

            // A trigger failure still returns status "0", but with a different message and without
            // keys 2 and 3. All records have been written by this point.
            if (!hub.createAppTrigger(appTrigger)) {
                PUReturn.put(0, "0");
                PUReturn.put(1, "Failed To Create Trigger!");

                return PUReturn;
            }
            //</editor-fold>

            PUReturn.put(0, "0");
            PUReturn.put(1, "Saved!");
            PUReturn.put(2, txTp);
            PUReturn.put(3, txno);

            return PUReturn;

        } catch (Exception e) {
            PUReturn.put(0, "X-0013");
            PUReturn.put(1, e.getMessage());
            PUReturn.put(2, "");

            return PUReturn;
        }

    }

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
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
