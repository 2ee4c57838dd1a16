package za.co.melsania.genesissystems.control;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.STKAltBarcode;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKMstSplitCode;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.SysAudit;

/**
 * Mirrors stock-related records from the local database to the server through
 * ServiceTaskMqtt.MirrorPush, one trigger per call. Every handler always returns true. The outcome
 * is reported in the trigger's STATUS and RES_ fields: "2" means the record was missing and "9"
 * means done.
 */
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler {
    
    private final stockDB STKDB;
    private final hubDB myDB;

    /**
     * Handles alternate barcodes. A save posts to the stock master endpoint, so the whole master
     * goes out along with its barcodes and audits.
     */
    private boolean handleSTKALTBARMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        // Removal is reached only when isApplicableAction is false. Any other action falls through
        // with no request and leaves the trigger unchanged.
        if (isApplicableAction(trigger)) {

            STKMaster time_STKMaster = STKDB.getSTKMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
            // Audits are selected by the "STK" key plus stock and link code, the same selection
            // every stock handler here uses.
            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (null != time_STKMaster) {

                List<STKAltBarcode> vals_STKAltBarcodes = STKDB.getSTKAltBarcodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKMASTER/";

                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);

                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKMaster));
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("audits", jsonArray);
                // The other collections go out as empty arrays, so only the master, barcodes and
                // audits carry data in this push.
                jsonObject.put("prices", new org.json.JSONArray());
                org.json.JSONArray jsonArray_RNGS = new org.json.JSONArray();
                for (STKAltBarcode thisObject : vals_STKAltBarcodes) { jsonArray_RNGS.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("barcodes", jsonArray_RNGS);
                jsonObject.put("altstockcodes", new org.json.JSONArray());
                jsonObject.put("altsuppliers", new org.json.JSONArray());
                jsonObject.put("stkbalances", new org.json.JSONArray());
                jsonObject.put("stkkitsales", new org.json.JSONArray());
                jsonObject.put("stkdailystats", new org.json.JSONArray());
                jsonObject.put("stkkitmasters", new org.json.JSONArray());

                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                // No request is sent. Only RES_MSG and STATUS change; RES_DATE, RES_TIME and
                // RES_USER keep their earlier values.
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {

            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            // The barcode to remove comes from DOCNO and is sent as "code".
            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKBARCODE/";

            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("code", trigger.DOCNO);
            params.put("stockcode", trigger.STOCKCODE);
            params.put("linkcode", trigger.LINKCODE);
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);

            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
            jsonObject.put("audits", jsonArray);

            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }

        return OK;
    }

    /**
     * Handles stock balances. A save sends one request per balance row of the stock code, and
     * LINKCODE plays no part in the lookup.
     */
    private boolean handleSTKBALMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            Date dt = new Date();
            // Only an empty PARAM_1 leads to a push. Any other value closes the trigger as "Not
            // Needed" with status 9 and sends nothing.
            if (trigger.PARAM_1.isEmpty()) {

                List<STKBalance> vals_STKBalance = STKDB.getSTKBalances(trigger.CO, trigger.BRANCH, trigger.STOCKCODE);
                for (STKBalance
                    time_STKBalance : vals_STKBalance) {
                    if (null != time_STKBalance) {
                    String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKBALANCE/";
                    ListMultimap<String, String> params = ArrayListMultimap.create();
                    params.put("co", trigger.CO);
                    params.put("branch", trigger.BRANCH);
                    params.put("wh", trigger.PARAM_1);
                    params = GENESIS.connection.AddGlobalParams(params, false);
                    org.json.JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                    jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKBalance));
                    ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());
                } 
                }
                // Runs after the loop even when no balance rows exist, so an empty list still ends
                // with "Done" and status 9.
                markNotFound(trigger, dt, "Done", "9");
            } else {
                trigger.RES_MSG = "Not Needed";
                trigger.RES_DATE = GENESIS.dateFormat.format(dt);
                trigger.RES_TIME = GENESIS.timeFormat.format(dt);
                trigger.RES_USER = "SYS";
                trigger.STATUS = "9";
            }

        }
        return OK;
    }

    /**
     * Handles stock prices. The price code is taken from DOCNO and falls back to PARAM_1 when
     * DOCNO is empty.
     */
    private boolean handleSTKPRICEMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            String pCode = trigger.DOCNO;
            if (pCode.isEmpty()) { pCode = trigger.PARAM_1; }
            // with a price code given, every price of the stock item is pushed
            if (!pCode.isEmpty()) {

                List<STKPrice> vals_STKPrices = STKDB.getSTKPrices(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE);
                for (STKPrice time_STKPrice : vals_STKPrices) {
                    String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKPRICE/";

                    ListMultimap<String, String> params = ArrayListMultimap.create();
                    params.put("co", trigger.CO);
                    params.put("branch", trigger.BRANCH);

                    params = GENESIS.connection.AddGlobalParams(params, false);
                    JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                    jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKPrice));
                    jsonObject.put("audits", new org.json.JSONArray());

                    ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());
                }
                // Set after the loop however many prices were pushed, including none. The date and
                // time come from two separate Date objects.
                trigger.RES_MSG = "Done All";
                trigger.RES_DATE = GENESIS.dateFormat.format(new Date());
                trigger.RES_TIME = GENESIS.timeFormat.format(new Date());
                trigger.RES_USER = "SYS";
                trigger.STATUS = "9";

            } else {

                STKPrice time_STKPrice = STKDB.getSTKPrice(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, pCode);
                List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

                if (null != time_STKPrice) {

                    String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKPRICE/";

                    ListMultimap<String, String> params = ArrayListMultimap.create();
                    params.put("co", trigger.CO);
                    params.put("branch", trigger.BRANCH);

                    params = GENESIS.connection.AddGlobalParams(params, false);
                    JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                    jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKPrice));
                    org.json.JSONArray jsonArray_SysAudits = new org.json.JSONArray();
                    for (SysAudit thisObject : vals_SysAudits) { jsonArray_SysAudits.put(ObjectJsonUtils.getJSON(thisObject)); }
                    jsonObject.put("audits", jsonArray_SysAudits);

                    ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

                } else {
                    trigger.RES_MSG = "That record could not be found.";
                    trigger.STATUS = "2";
                }
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {

            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKPRICE/";

            ListMultimap<String, String> params = ArrayListMultimap.create();
            // Unlike the save path, removal takes the price code from DOCNO only, with no fallback
            // to PARAM_1.
            params.put("pricecode", trigger.DOCNO);
            params.put("stockcode", trigger.STOCKCODE);
            params.put("linkcode", trigger.LINKCODE);
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);

            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
            jsonObject.put("audits", jsonArray);

            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }

        return OK;
    }

    /**
     * Handles split codes. PARAM_1 holds the split code number and goes through Utils.String2Int
     * on both the save and the removal path.
     */
    private boolean handleSTKSPLITMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            STKMstSplitCode time_STKMstSplits = STKDB.getSTKMstSplitCodes(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, Utils.String2Int(trigger.PARAM_1));
            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (null != time_STKMstSplits) {

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKMSTSPLITCODES/";

                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);

                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKMstSplits));
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("audits", jsonArray);

                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {

            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKMSTSPLITCODES/";

            ListMultimap<String, String> params = ArrayListMultimap.create();
            // Sent as the parsed number rather than PARAM_1 as typed, so the code matches the
            // value used for the lookup on save.
            params.put("code", String.valueOf(Utils.String2Int(trigger.PARAM_1)));
            params.put("stockcode", trigger.STOCKCODE);
            params.put("linkcode", trigger.LINKCODE);
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);

            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
            jsonObject.put("audits", jsonArray);

            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }

        return OK;
    }

    /**
     * Handles kit masters. The lookup on save uses STOCKCODE and LINKCODE together with PARAM_1.
     */
    private boolean handleSTKKITMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;

        if (isApplicableAction(trigger)) {

            STKKitMaster time_STKKitMasters = STKDB.getSTKKitMaster(trigger.CO, trigger.BRANCH, trigger.STOCKCODE, trigger.LINKCODE, trigger.PARAM_1);
            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            if (null != time_STKKitMasters) {

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKKITMASTER/";

                ListMultimap<String, String> params = ArrayListMultimap.create();
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);

                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                org.json.JSONArray jsonArray = new org.json.JSONArray();
                // The single kit master is wrapped in a one-element "masters" array.
                jsonArray.put(ObjectJsonUtils.getJSON(time_STKKitMasters));
                jsonObject.put("masters", jsonArray);
                org.json.JSONArray jsonArray1 = new org.json.JSONArray();
                for (SysAudit thisObject : vals_SysAudits) { jsonArray1.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("audits", jsonArray1);

                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {

            List<SysAudit> vals_SysAudits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "STK", "", "", trigger.STOCKCODE, trigger.LINKCODE);

            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/REMOVE_STKKITMASTER/";

            ListMultimap<String, String> params = ArrayListMultimap.create();
            // The keys are crossed relative to the trigger fields: PARAM_1 goes out as stockcode,
            // STOCKCODE as kitstockcode and LINKCODE as kitlinkcode. Keep this mapping when
            // editing.
            params.put("stockcode", trigger.PARAM_1);
            params.put("kitlinkcode", trigger.LINKCODE);
            params.put("kitstockcode", trigger.STOCKCODE);
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);

            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            org.json.JSONArray jsonArray = new org.json.JSONArray();
            for (SysAudit thisObject : vals_SysAudits) { jsonArray.put(ObjectJsonUtils.getJSON(thisObject)); }
            jsonObject.put("audits", jsonArray);

            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }

        return OK;
    }

    /**
     * Handles contract price headers together with their lines, keyed by DOCNO.
     */
    private boolean handleCPRHDRMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;
        
        if (isApplicableAction(trigger)) {

            // The header and lines are read for the current profile's company and branch, while
            // the request carries the trigger's CO and BRANCH.
            STKCPRHDR time_STKCPRHDR = STKDB.getSTKCPRHDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            if (null != time_STKCPRHDR) {

                List<STKCprDet> vals_STKCPRLines = STKDB.getPROMO_CONTRACT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKCPRHDR/";
                ListMultimap<String, String> params = ArrayListMultimap.create(); 
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);
                // "Y" when at least one line is read and "N" when there are none. For example,
                // three lines give "Y" and a three-element "lines" array.
                params.put("clear_lines", (vals_STKCPRLines.isEmpty() ? "N" : "Y")); 
                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                jsonObject.put("master", ObjectJsonUtils.getJSON(time_STKCPRHDR));
                JSONArray jsonArray1 = new JSONArray();
                for (STKCprDet thisObject : vals_STKCPRLines) { jsonArray1.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("lines", jsonArray1);
                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equalsIgnoreCase("DELETE")) {

            // Here DELETE matches in any case, but REMOVE matches only exactly. No audits are
            // attached to this removal.
            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "REMOVE_STKCPRHDR";
            ListMultimap<String, String> params = ArrayListMultimap.create(); 
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            params.put("cprno", trigger.DOCNO);
            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }
        
        return OK;
    }

    /**
     * Handles combo promotion headers with their price lines, keyed by DOCNO. It follows the same
     * pattern as the contract price handler.
     */
    private boolean handleCOMBOHDRMqtt(AppTrigger trigger) throws Exception {
        boolean OK = true;
        
        if (isApplicableAction(trigger)) {

            // Read for the current profile's company and branch, while the request carries the
            // trigger's CO and BRANCH.
            PROMO_COMBO_HDR time_PROMO_COMBO_HDR = STKDB.getPROMO_COMBO_HDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
            if (null != time_PROMO_COMBO_HDR) {

                List<PROMO_COMBO_PRICE> vals_STKCPRLines = STKDB.getPROMO_COMBO_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);

                String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKCOMBOHDR/";
                ListMultimap<String, String> params = ArrayListMultimap.create(); 
                params.put("co", trigger.CO);
                params.put("branch", trigger.BRANCH);
                // "Y" when at least one price line is read and "N" when the list is empty.
                params.put("clear_lines", (vals_STKCPRLines.isEmpty() ? "N" : "Y")); 
                params = GENESIS.connection.AddGlobalParams(params, false);
                JSONObject jsonObject = GENESIS.connection.getMainPostObject();
                jsonObject.put("master", ObjectJsonUtils.getJSON(time_PROMO_COMBO_HDR));
                JSONArray jsonArray1 = new JSONArray();
                for (PROMO_COMBO_PRICE thisObject : vals_STKCPRLines) { jsonArray1.put(ObjectJsonUtils.getJSON(thisObject)); }
                jsonObject.put("lines", jsonArray1);
                ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

            } else {
                trigger.RES_MSG = "That record could not be found.";
                trigger.STATUS = "2";
            }

        } else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equalsIgnoreCase("DELETE")) {

            // DELETE matches in any case, REMOVE only exactly. The combo number comes from DOCNO
            // and no audits are sent.
            String endPoint = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/" + "REMOVE_STKCOMBOHDR";
            ListMultimap<String, String> params = ArrayListMultimap.create(); 
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            params.put("combono", trigger.DOCNO);
            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject jsonObject = GENESIS.connection.getMainPostObject();
            ServiceTaskMqtt.MirrorPush(trigger, endPoint, params, jsonObject.toString());

        }
        
        return OK;
    }

}
