package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.TrolleyImports;
import za.co.melsania.genesissystems.model.TrolleyItem;

public class DocumentUtil {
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
}
