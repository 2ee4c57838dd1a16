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
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKAltStockCode;
import za.co.melsania.genesissystems.model.STKAltSuppliers;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKDailyStats;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKKitSales;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysAudit;

//STK Trigger Handler
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler {
    private final hubDB myDB;

    private final stockDB STKDB;

    private final ServerSTKConnection serverSTKConnection;



    /**
     * Pushes one cage item, found by DOCNO, STOCKCODE and LINKCODE, to the server. There is no
     * remove branch, so other actions leave the trigger unchanged.
     */
    private boolean handleCAGEITM(AppTrigger trigger) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Get STKCageItem
            STKCageItems record = STKDB.getSTKCageItem(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE);
            // A missing record marks the trigger with status "2" and makes no server call. The
            // response date, time and user are not set on this path.
            if(record==null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            // The lookup uses the trigger's CO and BRANCH, but the upload is addressed with the
            // current profile's CO and BRANCH.
            SparseArray<String> response = serverSTKConnection.UpdateSTKCageItem(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH,record);
            updateTriggerResponse(trigger, response, current_time);

        }

        return true;
    }

    /**
     * Uploads a stock master with all of its child data in one request. The outcome is carried in
     * trigger.STATUS and RES_MSG, and the method always returns true.
     */
    private boolean handleNEWSTKMST(AppTrigger trigger, Channel channel) throws Exception {

        if (isApplicableAction(trigger)) {
            //Get current date/time
            Date current_time = new Date();
            int currAPNo = Utils.String2Int(GENESIS.dayNoFormat.format(current_time));
            int currDayNo = Utils.String2Int(GENESIS.APFormat.format(current_time));

            //Get stock
            STKMaster currRecord = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            if (currRecord == null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            //Get child records
            List stkTxans = Collections.EMPTY_LIST;
            List stkBalances = Collections.EMPTY_LIST;
            // Audits are read before the upload so that exactly the rows sent with the request are
            // the ones marked afterwards. Rows added later wait for the next trigger.
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            // A TXTP of "N" skips transactions and balances, so TXAN and BALANCE go out as empty
            // arrays and CreateStkMaster receives empty lists for them.
            if (!trigger.TXTP.equalsIgnoreCase("N")) {
                //Get Txans and balances based on trigger txtp
                stkTxans = STKDB.searchSTKTxan(false, trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, "", "", 0, 0);

                stkBalances = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);

                //No stored balances: calculate one for stock types that carry a balance
                if (stkBalances.isEmpty()) {
                    stkBalances = new ArrayList<>();
                    // A balance is calculated only when STOCKTYPE matches an entry in
                    // stockDB.balance_stock, ignoring case. For any other type BALANCE stays empty
                    // even though TXTP asked for it.
                    if(Arrays.stream(stockDB.balance_stock).anyMatch(stk_balance -> stk_balance.equalsIgnoreCase(currRecord.STOCKTYPE)))
                        stkBalances.add(STKDB.CalcSTKBalances(currRecord.CO, currRecord.BRANCH, currRecord.STOCKCODE, currRecord.DEFAULTWH));
                }
            }

            //Get kit records
            List<STKKitSales> kitSales = STKDB.searchSTKKitSales(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, currDayNo, currAPNo, "", 0, 0);
            // Kit sales and daily stats are filtered by the current day number and accounting
            // period, both taken from the trigger time.
            List<STKDailyStats> dailyStats = STKDB.searchSTKDailyStats(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, currDayNo, currAPNo, "", 0, 0);
            List<STKKitMaster> kitMasters = STKDB.searchSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, "", 0, 0);

            //Get other data
            List<STKPrice> stkPrices = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltBarcode> altBarcodes = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltStockCode> altCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            List<STKAltSuppliers> supplierRefs = STKDB.getSTKAltSuppliers(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            // The queue message is published before the server call, so it goes out even if the
            // server later rejects the record.
            if (channel != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("task", trigger.TASK);
                jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                // The master is wrapped in a single-element list so every payload key holds an
                // array.
                jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(currRecord)));
                jsonObject.add("TXAN", ObjectJsonUtils.toJsonArray(stkTxans));
                jsonObject.add("BALANCE", ObjectJsonUtils.toJsonArray(stkBalances));
                jsonObject.add("KITSALE", ObjectJsonUtils.toJsonArray(kitSales));
                jsonObject.add("DAILYSTATS", ObjectJsonUtils.toJsonArray(dailyStats));
                jsonObject.add("KITMASTER", ObjectJsonUtils.toJsonArray(kitMasters));
                jsonObject.add("PRICE", ObjectJsonUtils.toJsonArray(stkPrices));
                jsonObject.add("ALTBARCODE", ObjectJsonUtils.toJsonArray(altBarcodes));
                jsonObject.add("ALTSTOCKCODE", ObjectJsonUtils.toJsonArray(altCodes));
                jsonObject.add("ALTSUPPLIERS", ObjectJsonUtils.toJsonArray(supplierRefs));

                publishRabbit(channel, jsonObject);
            }

            SparseArray<String> response = serverSTKConnection.CreateStkMaster(trigger.CO, trigger.BRANCH, currRecord, trigger.PARAM_1, stkPrices, supplierRefs, altBarcodes, altCodes, stkBalances, kitSales, dailyStats, kitMasters, stkTxans, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            //Update all SysAudit
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }

            // A follow-up STKFAM UPDATE trigger is queued whenever the master was found, whether
            // or not the server accepted it.
            myDB.createAppTrigger(trigger.CO, trigger.BRANCH, "STKFAM", "UPDATE", "", "", trigger.STOCKCODE, "", "", "", "");
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            // A removal is keyed by ACCOUNT rather than DOCNO, unlike the other remove calls in
            // this class.
            SparseArray<String> response = serverSTKConnection.RemoveSTKQuickScan(trigger.CO, trigger.BRANCH, trigger.ACCOUNT, trigger.STOCKCODE, trigger.LINKCODE, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }
        return true;
    }

    /**
     * Sends the alternate stock codes for one master. REMOVE or DELETE removes the code identified
     * by DOCNO.
     */
    private boolean handleSTKALTCODE(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Get STKMaster
            STKMaster record = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            if(record==null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            //Get Altcodes
            List<STKAltStockCode> altCodes = STKDB.getSTKAltStockCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);


            if (channel != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("task", trigger.TASK);
                jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(altCodes));

                publishRabbit(channel, jsonObject);
            }

            // UpdateStkMaster takes its lists by position. Only the alternate-code slot is filled
            // here, so only those codes travel with the master. Moving altCodes to another slot
            // would send them as a different kind of child record.
            SparseArray<String> response = serverSTKConnection.UpdateStkMaster(trigger.CO, trigger.BRANCH, record, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, altCodes, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            //Update all SysAudit
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            SparseArray<String> response = serverSTKConnection.RemoveSTKAltStockCode(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }
        return true;
    }

    /**
     * Sends the alternate barcodes for one master. REMOVE or DELETE removes the barcode identified
     * by DOCNO.
     */
    private boolean handleSTKALTBAR(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Get STKMaster
            STKMaster record = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            // Audits are read before the null check here. When the master is missing they are left
            // pending and not marked.
            if(record==null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            //Get Altbarcodes
            List<STKAltBarcode> altBars = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

            if (channel != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("task", trigger.TASK);
                jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(altBars));

                publishRabbit(channel, jsonObject);
            }

            // The alternate barcodes go in the third list slot, and every other child list is sent
            // empty.
            SparseArray<String> response = serverSTKConnection.UpdateStkMaster(trigger.CO,trigger.BRANCH, record, Collections.EMPTY_LIST, Collections.EMPTY_LIST, altBars, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, Collections.EMPTY_LIST, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            //Update all SysAudit
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            SparseArray<String> response = serverSTKConnection.RemoveSTKAltBarcode(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }
        return true;
    }

    /**
     * The channel is not used here, so balance changes are never published to the queue.
     */
    private boolean handleSTKBAL(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Send all balances to the server when no param is given
            if (trigger.PARAM_1.isEmpty()) {
                // Sends every stored balance one by one and ignores each response. Null entries
                // are skipped.
                List<STKBalance> balRecords = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);
                for (STKBalance record : balRecords) {
                    if (record != null) {
                        // PARAM_1 is always empty in this branch.
                        serverSTKConnection.UpdateSTKBalance(trigger.CO, trigger.BRANCH, trigger.PARAM_1, record);
                    }
                }
                //only need to update once
                markNotFound(trigger, current_time, "Done", "9");
            } else {
                // A non-empty PARAM_1 sends nothing and still closes the trigger with status "9".
                trigger.RES_MSG = "Not Needed";
                trigger.RES_DATE = GENESIS.dateFormat.format(current_time);
                trigger.RES_TIME = GENESIS.timeFormat.format(current_time);
                trigger.RES_USER = "SYS";
                trigger.STATUS = "9";
            }
        }
        return true;
    }

    /**
     * Sends one price identified by DOCNO or PARAM_1, or all prices when neither is given.
     */
    private boolean handleSTKPRICE(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Local Variables
            String docNo = trigger.DOCNO;
            // An empty DOCNO falls back to PARAM_1. If both are empty, every price for the stock
            // code is pushed instead of one.
            if (docNo.isEmpty()) docNo = trigger.PARAM_1;
            //Get specific
            if (!docNo.isEmpty()) {
                //Find matching SysAudit
                List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

                STKPrice record = STKDB.getSTKPrice(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, docNo);
                if(record==null) {
                    trigger.RES_MSG = "That record could not be found.";
                    trigger.STATUS = "2";
                    return true;
                }

                if (channel != null) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("task", trigger.TASK);
                    jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                    jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(record)));

                    publishRabbit(channel, jsonObject);
                }

                SparseArray<String> response = serverSTKConnection.UpdateSTKPrice(trigger.CO, trigger.BRANCH, record, childAudits);
                updateTriggerResponse(trigger, response, current_time);

                //Update all SysAudit
                if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                    for (SysAudit audit : childAudits)
                        myDB.updateSysAudit(audit);
                }
            } else {
                // In bulk mode no audits are sent and none are marked, and the server responses
                // are ignored. The trigger is closed with status "9" whatever the results.
                List<STKPrice> priceRecords = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
                for (STKPrice record : priceRecords) {
                    // A fresh empty list is passed so that no audit rows are attached to these
                    // bulk updates.
                    serverSTKConnection.UpdateSTKPrice(trigger.CO, trigger.BRANCH,record, new ArrayList<>());
                }

                //Done All
                trigger.RES_MSG = "Done All";
                trigger.RES_DATE = GENESIS.dateFormat.format(current_time);
                trigger.RES_TIME = GENESIS.timeFormat.format(current_time);
                trigger.RES_USER = "SYS";
                trigger.STATUS = "9";
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            SparseArray<String> response = serverSTKConnection.RemoveSTKPrice(trigger.CO, trigger.BRANCH, trigger.DOCNO, trigger.STOCKCODE, trigger.LINKCODE, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }

        return true;
    }

    /**
     * Sends or removes one split code of a master, selected by the numeric PARAM_1.
     */
    private boolean handleSTKSPLIT(AppTrigger trigger, Channel channel) throws Exception {
        if (isApplicableAction(trigger)) {
            Date current_time = new Date();

            //Find matching split code and SysAudit
            STKMstSplitCode record = STKDB.getSTKMstSplitCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, Utils.String2Int(trigger.PARAM_1));
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if(record==null) {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            if (channel != null) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("task", trigger.TASK);
                jsonObject.addProperty("action_type", trigger.TASK_ACTION);
                jsonObject.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(record)));

                publishRabbit(channel, jsonObject);
            }

            SparseArray<String> response = serverSTKConnection.UpdateSTKSplit(trigger.CO,trigger.BRANCH, record, childAudits);
            updateTriggerResponse(trigger, response, current_time);

            //Update all SysAudit
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            Date current_time = new Date();

            //Get child records where response has not come from main
            List<SysAudit> childAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            SparseArray<String> response = serverSTKConnection.RemoveSTKSplit(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, Utils.String2Int(trigger.PARAM_1), childAudits);
            updateTriggerResponse(trigger, response, current_time);

            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                //Update all SysAudit
                for (SysAudit audit : childAudits)
                    myDB.updateSysAudit(audit);
            }
        }

        return true;
    }

}
