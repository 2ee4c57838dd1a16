package za.co.melsania.genesissystems.control;
import android.util.SparseArray;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.SysAudit;

/**
 * Handles stock-related triggers by reading local records, publishing them to RabbitMQ when a
 * channel is given, and uploading them to the server, recording the outcome on the trigger itself.
 */
public class StockTriggerHandler extends  BaseTriggerHandler implements TriggerHandler {

    private final hubDB myDB;
    private final documentDB DOCDB;
    private final stockDB STKDB;
    private final ServerPOSConnection serverPOSConnection;

    private final ServerSTKConnection serverSTKConnection;

    /**
     * Handles count-line triggers. UPLOAD and UPDATE send the stored line, while REMOVE and DELETE
     * send only the keys carried in the trigger. Every path sets STATUS "9", including the
     * not-found cases and an unrecognised action.
     */
    private boolean handleSTKCNTLINE(AppTrigger triggerItem, Channel channel) throws Exception {
        if(triggerItem.TASK_ACTION.equals("UPLOAD") || triggerItem.TASK_ACTION.equals("UPDATE"))
        {
            // The head is looked up under the current profile's CO and BRANCH, not the trigger's,
            // with PARAM_1 parsed as an int. A missing head and a head with BatchNo of zero or
            // less are both reported as not found.
            STKSTakeHead head = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,Utils.String2Int(triggerItem.PARAM_1));
            if (head != null && head.BatchNo > 0)
            {
                // The parameter order here differs from the remove call. It is PARAM_4, then
                // PARAM_5 as an int, then PARAM_2, PARAM_3 and PARAM_6. Keep it matched to the
                // getSTKSTakeCount signature when either call changes.
                STKSTakeCounts count = DOCDB.getSTKSTakeCount(
                        head.CO,
                        head.BRANCH,
                        head.BatchNo,
                        triggerItem.PARAM_4,
                        Utils.String2Int(triggerItem.PARAM_5),
                        triggerItem.PARAM_2,
                        triggerItem.PARAM_3,
                        triggerItem.PARAM_6

                );
                if (count != null && count.BatchNo > 0)
                {
                    // Publishing is skipped when there is no channel, but the server upload below
                    // still runs. The message goes out before the upload, so it is sent whether or
                    // not the upload succeeds.
                    if(channel!=null){
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("task", triggerItem.TASK);
                        jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                        jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(head)));
                        jsonObject.add("COUNTS", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(count)));
                        publishRabbit(channel, jsonObject);
                    }
                    // The result message is entry 1 of the server's response map.
                    triggerItem.RES_MSG = Utils.Number_Map_String(serverPOSConnection.UpdateSTKTakeCountLine(
                            count
                    ), 1);
                    triggerItem.RES_DATE = GENESIS.dateFormat.format(new Date());
                    triggerItem.RES_TIME = GENESIS.timeFormat.format(new Date());
                    triggerItem.RES_USER = "SYS";
                    triggerItem.STATUS = "9";
                    return true;
                } else {
                    triggerItem.RES_MSG = "Count Not Found";
                    triggerItem.STATUS = "9";
                    return true;
                }
            }
            else
            {
                triggerItem.RES_MSG = "Document Not Found";
                triggerItem.STATUS = "9";
                return true;
            }
        }
        else if(triggerItem.TASK_ACTION.equals("REMOVE") || triggerItem.TASK_ACTION.equals("DELETE"))
        {
            // On this path PARAM_1 is parsed as a long and the trigger's own CO and BRANCH are
            // used. No local record is read first, so a delete can be sent for a line that no
            // longer exists locally.
            triggerItem.RES_MSG = Utils.Number_Map_String(serverPOSConnection.RemoveSTKTakeCountLine(
                    triggerItem.CO,
                    triggerItem.BRANCH,
                    Utils.String2Long(triggerItem.PARAM_1),
                    triggerItem.PARAM_2,
                    triggerItem.PARAM_3,
                    triggerItem.PARAM_4,
                    Utils.String2Int(triggerItem.PARAM_5),
                    triggerItem.PARAM_6
            ),1);
            triggerItem.RES_DATE = GENESIS.dateFormat.format(new Date());
            triggerItem.RES_TIME = GENESIS.timeFormat.format(new Date());
            triggerItem.RES_USER = "SYS";
            triggerItem.STATUS = "9";
            return true;
        }
        // An action outside the two groups returns false, yet the trigger is still stamped with
        // STATUS "9" and the SYS user.
        triggerItem.RES_MSG = "EVEN ME I DONT KNOW";
        triggerItem.RES_DATE = GENESIS.dateFormat.format(new Date());
        triggerItem.RES_TIME = GENESIS.timeFormat.format(new Date());
        triggerItem.RES_USER = "SYS";
        triggerItem.STATUS = "9";
        return false;
    }


    /**
     * Always returns true. An action that is neither applicable nor REMOVE or DELETE leaves the
     * trigger untouched.
     */
    private boolean handleSTKQCKMENU(AppTrigger triggerItem, Channel channel) throws Exception {
        if(isApplicableAction(triggerItem)){
            // The record is looked up by the numeric id in PARAM_1 first. If that finds nothing,
            // the lookup falls back to the profile's CO and BRANCH with the trigger's account,
            // stock code and link code.
            STKQuickScan quickScan = STKDB.getSTKQuickScan(
                    Utils.String2Int(triggerItem.PARAM_1)
            );

            // The audits are read before the record lookup, so they are fetched even when the
            // record turns out to be missing and nothing is uploaded.
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

            if(quickScan == null){
                quickScan = STKDB.getSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, triggerItem.ACCOUNT,  triggerItem.STOCKCODE, triggerItem.LINKCODE);
            }

            if(quickScan!=null){

                if(channel!=null){
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("task", triggerItem.TASK);
                    jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                    jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(quickScan)));
                    publishRabbit(channel, jsonObject);
                }


                SparseArray<String> spResponse = serverSTKConnection.UpdateSTKQuickScan(
                        GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH,
                        quickScan,
                        audits
                );

                updateTriggerResponse(
                        triggerItem,
                        spResponse,
                        new Date()
                );

                // Pending audits are marked through updateSysAudit only when entry 0 of the
                // response is "0". On any other result they stay pending, so they are picked up
                // and sent again on the next trigger for the same key.
                if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                    for (SysAudit audit : audits) {
                        myDB.updateSysAudit(audit);
                    }
                }
            }else {
                // STATUS "2" marks a missing local record. This differs from the "9" that the
                // count-line handler uses for the same case.
                triggerItem.RES_MSG = "That record could not be found.";
                triggerItem.STATUS = "2";
            }
        }
        else if(triggerItem.TASK_ACTION.equals("REMOVE") || triggerItem.TASK_ACTION.equals("DELETE"))
        {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

            SparseArray<String> spResponse =  serverSTKConnection.RemoveSTKQuickScan(
                    triggerItem.CO,
                    triggerItem.BRANCH,
                    triggerItem.ACCOUNT,
                    triggerItem.STOCKCODE,
                    triggerItem.LINKCODE,
                    audits
            );

            updateTriggerResponse(
                    triggerItem,
                    spResponse,
                    new Date()
            );

            if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }

        }
        return true;
    }


    /**
     * Works the same way as the quick-scan handler, except for where the company and branch come
     * from and when the audits are read.
     */
    private boolean handleSTKQCKMENUSUB(AppTrigger triggerItem, Channel channel) throws Exception {
        if(isApplicableAction(triggerItem)) {
            STKQuickScan quickScanSubMenu = STKDB.getSTKQuickScanSubMenu(
                    Utils.String2Int(triggerItem.PARAM_1)
            );

            if(quickScanSubMenu == null) {
                // The fallback lookup uses the trigger's CO and BRANCH, while the upload below
                // uses the current profile's.
                quickScanSubMenu = STKDB.getSTKQuickScanSubMenu(
                        triggerItem.CO,
                        triggerItem.BRANCH,
                        triggerItem.ACCOUNT,
                        triggerItem.STOCKCODE,
                        triggerItem.LINKCODE
                );
            }

            if (quickScanSubMenu != null) {

                if (channel != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("task", triggerItem.TASK);
                    jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                    jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(quickScanSubMenu)));
                    publishRabbit(channel, jsonObject);
                }


                // Unlike the quick-scan handler, the audits are read only once a record has been
                // found.
                List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);
                SparseArray<String> spResponse = serverSTKConnection.UpdateSTKQuickScanSubMenu(
                        GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH,
                        quickScanSubMenu,
                        audits
                );

                updateTriggerResponse(
                        triggerItem,
                        spResponse,
                        new Date()
                );

                if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                    for (SysAudit audit : audits) {
                        myDB.updateSysAudit(audit);
                    }
                }
            } else {
                triggerItem.RES_MSG = "That record could not be found.";
                triggerItem.STATUS = "2";
            }

        }else if(triggerItem.TASK_ACTION.equals("REMOVE") || triggerItem.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

            SparseArray<String> spResponse =  serverSTKConnection.RemoveSTKQuickScanSubMenu(
                    triggerItem.CO,
                    triggerItem.BRANCH,
                    triggerItem.ACCOUNT,
                    triggerItem.STOCKCODE,
                    triggerItem.LINKCODE,
                    audits
            );

            updateTriggerResponse(
                    triggerItem,
                    spResponse,
                    new Date()
            );

            if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }
        }
        return true;
    }

    /**
     * With a LINKCODE, this sends that single master. With an empty LINKCODE, it sends every
     * master in the stock code's family and gathers the failures.
     */
    private boolean handleSTKMST(AppTrigger triggerItem, Channel channel) throws Exception {
        if(isApplicableAction(triggerItem)){
            Date rightNow = new Date();
            // The day number and AP value both come from the same instant, rightNow. That instant
            // is also used for the response time, so the stats window and the timestamp agree.
            int dayno = Utils.String2Int(GENESIS.dayNoFormat.format(rightNow));
            int ap = Utils.String2Int(GENESIS.APFormat.format(rightNow));

            if(!triggerItem.LINKCODE.isEmpty()){
                STKMaster master = STKDB.getSTKMaster(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, triggerItem.LINKCODE);

                if(master!=null){

                    List<?> txans = java.util.Collections.emptyList();
                    List<STKBalance> balances = java.util.Collections.emptyList();
                    // When TXTP is "N", balances are not loaded and stay an empty list, and an
                    // empty BALANCE array is sent.
                    if (!triggerItem.TXTP.equalsIgnoreCase("N")) {

                        STKDB.searchSTKTxan(false, triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, triggerItem.LINKCODE, "", "", 0, 0);

                        balances = STKDB.getSTKBalances(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE);

                        // When no stored balance exists, one is calculated for the master's
                        // default warehouse. This happens only if its STOCKTYPE matches an entry
                        // of balance_stock, ignoring case. Otherwise the list stays empty.
                        if(balances.isEmpty()){
                            // The list is replaced with a new ArrayList so that add works no
                            // matter what list getSTKBalances returned.
                            balances = new ArrayList<>();
                            // Because master is used inside this lambda, it must stay effectively
                            // final.
                            boolean blContinue = Arrays.stream(stockDB.balance_stock).anyMatch(it -> it.equalsIgnoreCase(master.STOCKTYPE));
                            if(blContinue){
                                balances.add(STKDB.CalcSTKBalances(master.CO, master.BRANCH, master.STOCKCODE, master.DEFAULTWH));
                            }
                        }
                    }

                    List<STKKitSales> kits =  STKDB.searchSTKKitSales(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, ap, dayno, "", 0, 0);

                    List<STKDailyStats> dailystats =  STKDB.searchSTKDailyStats(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, ap, dayno, "", 0, 0);

                    List<STKKitMaster> kitmasters = STKDB.searchSTKKitMaster(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE,"", 0, 0);

                    List<STKPrice> prices = STKDB.getSTKPrices(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltBarcode> altBarcode = STKDB.getSTKAltBarcodes(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltStockCode> altStockCode = STKDB.getSTKAltStockCodes(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltSuppliers> altSuppliers = STKDB.getSTKAltSuppliers(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);


                    List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH, "STK", "", "",  triggerItem.STOCKCODE, triggerItem.LINKCODE);

                    if (channel != null) {
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("task", triggerItem.TASK);
                        jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                        jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(master)));
                        jsonObject.add("BALANCE", ObjectJsonUtils.toJsonArray(balances));
                        jsonObject.add("KITSALE", ObjectJsonUtils.toJsonArray(kits));
                        jsonObject.add("DAILYSTATS", ObjectJsonUtils.toJsonArray(dailystats));
                        jsonObject.add("KITMASTER", ObjectJsonUtils.toJsonArray(kitmasters));
                        jsonObject.add("PRICE", ObjectJsonUtils.toJsonArray(prices));
                        jsonObject.add("ALTBARCODE", ObjectJsonUtils.toJsonArray(altBarcode));
                        jsonObject.add("ALTSTOCKCODE", ObjectJsonUtils.toJsonArray(altStockCode));
                        jsonObject.add("ALTSUPPLIERS", ObjectJsonUtils.toJsonArray(altSuppliers));
                        publishRabbit(channel, jsonObject);
                    }


                    // Every child list is passed even when empty, so the server always receives
                    // the full set of sections for the master.
                    SparseArray<String> response = serverSTKConnection.UpdateStkMaster(
                            triggerItem.CO,
                            triggerItem.BRANCH,
                            master,
                            prices,
                            altSuppliers,
                            altBarcode,
                            altStockCode,
                            balances,
                            kits,
                            dailystats,
                            kitmasters,
                            audits
                    );


                    updateTriggerResponse(
                            triggerItem,
                            response,
                            rightNow
                    );


                    if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                        for (SysAudit audit : audits) {
                            myDB.updateSysAudit(audit);
                        }
                    }
                    return true;
                }else {
                    triggerItem.RES_MSG = "That record could not be found.";
                    triggerItem.STATUS = "2";
                    return true;
                }
            }else {
                // An empty family skips the loop and ends as "Done" with STATUS "9".
                List<STKMaster> masters = STKDB.getSTKMasters_Family(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE);

                StringBuilder response = new StringBuilder();
                for (STKMaster master :
                        masters) {

                    // The stored balances are read by the trigger's STOCKCODE. When none exist,
                    // the calculated balance uses the fields of the current family member.
                    List<STKBalance> balances = STKDB.getSTKBalances(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE);

                    if(balances.isEmpty()){
                        balances = new ArrayList<>();
                        boolean blContinue = Arrays.stream(stockDB.balance_stock).anyMatch(it -> it.equalsIgnoreCase( master.STOCKTYPE));
                        if(blContinue){
                            balances.add(STKDB.CalcSTKBalances(master.CO, master.BRANCH,  master.STOCKCODE, master.DEFAULTWH));
                        }
                    }

                    List<STKKitSales> kits =  STKDB.searchSTKKitSales(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, ap, dayno, "", 0, 0);

                    List<STKDailyStats> dailystats =  STKDB.searchSTKDailyStats(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE, ap, dayno, "", 0, 0);

                    List<STKKitMaster> kitmasters = STKDB.searchSTKKitMaster(triggerItem.CO, triggerItem.BRANCH, triggerItem.STOCKCODE,"", 0, 0);

                    List<STKPrice> prices = STKDB.getSTKPrices(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltBarcode> altBarcode = STKDB.getSTKAltBarcodes(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltStockCode> altStockCode = STKDB.getSTKAltStockCodes(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);

                    List<STKAltSuppliers> altSuppliers = STKDB.getSTKAltSuppliers(triggerItem.CO, triggerItem.BRANCH,triggerItem.STOCKCODE,triggerItem.LINKCODE);


                    List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH,  "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

                    if(channel!=null){
                        JsonObject jsonObject = new JsonObject();
                        jsonObject.addProperty("task", triggerItem.TASK);
                        jsonObject.addProperty("action_type", triggerItem.TASK_ACTION);
                        jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(java.util.Collections.singletonList(master)));
                        jsonObject.add("BALANCE", ObjectJsonUtils.toJsonArray(balances));
                        jsonObject.add("KITSALE", ObjectJsonUtils.toJsonArray(kits));
                        jsonObject.add("DAILYSTATS", ObjectJsonUtils.toJsonArray(dailystats));
                        jsonObject.add("KITMASTER", ObjectJsonUtils.toJsonArray(kitmasters));
                        jsonObject.add("PRICE", ObjectJsonUtils.toJsonArray(prices));
                        jsonObject.add("ALTBARCODE", ObjectJsonUtils.toJsonArray(altBarcode));
                        jsonObject.add("ALTSTOCKCODE", ObjectJsonUtils.toJsonArray(altStockCode));
                        jsonObject.add("ALTSUPPLIERS", ObjectJsonUtils.toJsonArray(altSuppliers));
                        publishRabbit(channel,jsonObject);
                    }


                    SparseArray<String> spResponse = serverSTKConnection.UpdateStkMaster(
                            triggerItem.CO,
                            triggerItem.BRANCH,
                            master,
                            prices,
                            altSuppliers,
                            altBarcode,
                            altStockCode,
                            balances,
                            kits,
                            dailystats,
                            kitmasters,
                            audits
                    );

                    // For each master that fails, entry 1 of its response is appended with no
                    // separator, so several messages run together. Masters that succeed add
                    // nothing.
                    if(!Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")){
                        response.append(Utils.Number_Map_String(spResponse,1));
                    }

                    // Audits are marked per master, so a partial failure still marks the audits
                    // read for the masters that succeeded.
                    if(Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")){
                        for (SysAudit audit : audits) {
                            myDB.updateSysAudit(audit);
                        }
                    }
                }

                // Only when every master succeeds is the trigger closed as "Done" with STATUS "9".
                // Any failure leaves STATUS "5", with the joined messages in RES_MSG.
                if(response.length() == 0) {
                    markNotFound(triggerItem, rightNow, "Done", "9");
                }else {
                    triggerItem.RES_MSG = response.toString();
                    triggerItem.RES_DATE = GENESIS.dateFormat.format(rightNow);
                    triggerItem.RES_TIME = GENESIS.timeFormat.format(rightNow);
                    triggerItem.RES_USER = "SYS";
                    triggerItem.STATUS = "5";
                }
                return true;
            }
        }else if(triggerItem.TASK_ACTION.equals("REMOVE") || triggerItem.TASK_ACTION.equals("DELETE")) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(triggerItem.CO, triggerItem.BRANCH,  "STK","", "", triggerItem.STOCKCODE, triggerItem.LINKCODE);

            // Delete is sent by stock code and link code only, with no local record read first.
            // The audits are marked only when entry 0 of the response is "0".
            SparseArray<String> spResponse =  serverSTKConnection.RemoveStkMaster(
                    triggerItem.CO,
                    triggerItem.BRANCH,
                    triggerItem.STOCKCODE,
                    triggerItem.LINKCODE,
                    audits
            );

            updateTriggerResponse(
                    triggerItem,
                    spResponse,
                    new Date()
            );

            if (Utils.Number_Map_String(spResponse, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }



        }
            return true;
    }

}
