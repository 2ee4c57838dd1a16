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


}
