package za.co.melsania.genesissystems.control;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonObject;
import com.rabbitmq.client.Channel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.POSVIPRewardDet;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.PURORDDET;
import za.co.melsania.genesissystems.model.PURORDHDR;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVDPrice;
import za.co.melsania.genesissystems.model.STKGRVHDISC;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.STKTxan;

/**
 * Handles stock-related triggers: publishing documents, sending master and line data to
 * the server, and removing or updating stock take records.
 */
public class StockTriggerHandler extends BaseTriggerHandler implements TriggerHandler {
    private final documentDB DOCDB;
    private final accountDB ACCDB;
    private final stockDB STKDB;
    private final ServerPOSConnection serverPOSConnection;

    /**
     * Sends a variant promotion header and its price rows to the server for the applicable
     * actions, or asks the server to remove it on REMOVE or DELETE. Any other action returns true
     * without sending anything.
     */
    private boolean handleVARHDRMqtt( AppTrigger trigger) throws Exception {

        if (isApplicableAction(trigger)) {
            PROMO_VARIANT_HDR VARHDR = STKDB.getPROMO_VARIANT_HDR(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);

            // A missing header marks the trigger with status "2" and still returns true, so the
            // caller treats the trigger as handled.
            if(VARHDR==null)
            {
                trigger.RES_MSG= "That record could not be found.";
                trigger.STATUS = "2";
                return true;
            }

            List<PROMO_VARIANT_PRICE> VARPRCs = STKDB.getPROMO_VARIANT_PRICE(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);

            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_STKVARHDR/";
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            // clear_lines is "N" when the promotion has no price rows and "Y" when it has at least
            // one.
            params.put("clear_lines",VARPRCs.isEmpty()?"N":"Y");
            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject json =  GENESIS.connection.getMainPostObject();
            json.put("master", ObjectJsonUtils.getJSON(VARHDR));
            JSONArray varPrcList = new JSONArray();
            for (PROMO_VARIANT_PRICE variantPrc : VARPRCs) {
                varPrcList.put(ObjectJsonUtils.getJSON(variantPrc));
            }
            json.put("lines", varPrcList);
            ServiceTaskMqtt.MirrorPush(trigger, URL, params, json.toString());
            return true;
        }
        //delete
        if(trigger.TASK_ACTION.equals("REMOVE")||trigger.TASK_ACTION.equalsIgnoreCase("DELETE")){
            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/".concat("REMOVE_STKVARHDR");
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            // Only the promotion number is sent for removal; the header is not read from the local
            // database first.
            params.put("varpromno", trigger.DOCNO);
            params = GENESIS.connection.AddGlobalParams(params, false);
            JSONObject json = GENESIS.connection.getMainPostObject();
            ServiceTaskMqtt.MirrorPush(trigger, URL, params, json.toString());
        }
        return true;
    }

    /**
     * Sends a VIP reward header and its detail rows to the server. Actions that isApplicableAction
     * rejects return true without sending.
     */
    private boolean handleREWARDHDRMqtt( AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) {
            return true;
        }

        POSVIPRewardHdr VIPHDR = STKDB.getPOSVIPRewardHdr(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO);
        if(VIPHDR==null)
        {
            trigger.RES_MSG= "That record could not be found.";
            trigger.STATUS = "2";
            return true;
        }

        List<POSVIPRewardDet> VIPDET = STKDB.browserPOSVIPRewardDets(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, trigger.DOCNO, "", 0, 0);

        String URL = GENESIS.connection.ServerURL+"V2/LOCAL-TERMINAL-PUT/SAVE_VIPREWARDS/";
        ListMultimap<String, String> params = ArrayListMultimap.create();
        params.put("co", trigger.CO);
        params.put("branch", trigger.BRANCH);
        // clear_lines is "N" when the reward has no detail rows and "Y" when it has at least one.
        params.put("clear_lines",VIPDET.isEmpty()?"N":"Y");
        params = GENESIS.connection.AddGlobalParams(params, false);
        JSONObject json = GENESIS.connection.getMainPostObject();
        json.put("master", ObjectJsonUtils.getJSON(VIPHDR));
        JSONArray vipDETList = new JSONArray();
        for (POSVIPRewardDet linDET : VIPDET) {
            vipDETList.put(ObjectJsonUtils.getJSON(linDET));
        }
        json.put("lines", vipDETList);
        ServiceTaskMqtt.MirrorPush(trigger, URL, params, json.toString());
        return true;

    }

    /**
     * Only exact "UPLOAD" or "UPDATE" actions are processed; every other action returns true
     * untouched.
     */
    private boolean handlePURORD( AppTrigger trigger, Channel channel) throws Exception {
        if(!(trigger.TASK_ACTION.equals("UPLOAD")||trigger.TASK_ACTION.equals("UPDATE")))
            return true;

        // DOCNO is converted to an int here, and an order number of zero or below counts as not
        // found.
        PURORDHDR HDR = DOCDB.getPURORDHDR(trigger.CO, trigger.BRANCH, Utils.String2Int(trigger.DOCNO));
        if((HDR==null)||HDR.ORDERNO<=0)
        {
            trigger.RES_MSG= "Document Not Found";
            trigger.STATUS = "2";
            return true;
        }
        List<PURORDDET> DET = DOCDB.getPURORDDETs(HDR.CO, HDR.BRANCH, HDR.ORDERNO);

        // The Rabbit message is optional and goes out before the server call. The server call runs
        // whether or not a channel is given.
        if(channel!=null) {
            JsonObject JSONOBJECT = new JsonObject();

            JSONOBJECT.addProperty("task", trigger.TASK);
            JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
            JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
            JSONOBJECT.add("DETAILS", ObjectJsonUtils.toJsonArray(DET));

            publishRabbit(channel, JSONOBJECT);
        }

        JSONObject res = serverPOSConnection.UpdatePURORD(HDR, DET);
        updateTriggerResponse(trigger,res, new Date());
        return true;
    }

    /**
     * REMOVE and DELETE publish only the document keys and ask the server to delete them. Other
     * actions outside UPLOAD and UPDATE return true without doing anything.
     */
    private boolean handleSTKGRV( AppTrigger trigger, Channel channel) throws Exception {
        if(!(trigger.TASK_ACTION.equals("UPLOAD")||trigger.TASK_ACTION.equals("UPDATE"))) {
            //delete
            if(trigger.TASK_ACTION.equals("REMOVE")||trigger.TASK_ACTION.equalsIgnoreCase("DELETE")){
                if(channel!=null) {
                    JsonObject JSONOBJECT = new JsonObject();

                    JSONOBJECT.addProperty("task", trigger.TASK);
                    JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
                    JSONOBJECT.addProperty("txtp", trigger.TXTP);
                    JSONOBJECT.addProperty("docno", trigger.DOCNO);
                    publishRabbit(channel,JSONOBJECT);
                }
                JSONObject res = serverPOSConnection.DeleteSTKGRV(trigger.CO,trigger.BRANCH,trigger.TXTP,trigger.DOCNO);
                updateTriggerResponse(trigger,res, new Date());
            }
            return true;
        }

        STKGRVHEAD HDR = DOCDB.getSTKGRVHEAD(trigger.CO, trigger.BRANCH, trigger.TXTP, trigger.DOCNO);
        // A header with an empty GRVNO is treated the same as a missing header.
        if((HDR==null)||HDR.GRVNO.isEmpty())
        {
            trigger.RES_MSG= "Document Not Found";
            trigger.STATUS = "2";
            return true;
        }
        // The creditor balance is worked out for the document's account so that it can travel with
        // the goods received document.
        CRDBalance BAL = ACCDB.GenerateCRDBalance(HDR.CO,HDR.Branch,HDR.Account,HDR.AP);
        List<STKGLOG> GLOGs = DOCDB.getSTKGLOGs(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVDETL> GRVDET = DOCDB.getSTKGRVDETLs(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVDDISC> LINEDISCS = DOCDB.getSTKGRVDDISC(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVHDISC> HDRDISCS = DOCDB.getSTKGRVHDISC(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVDAvgCosts> AVGCOSTS = DOCDB.getSTKGRVDAvgCosts(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        List<STKGRVDPrice> PRICES = DOCDB.getSTKGRVDPrices(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO);
        // Creditor transactions are looked up under the fixed type "CRDINV", while the stock lists
        // use the trigger's TXTP.
        List<CRDTxan> CRDTXAN = ACCDB.searchCRDTxans_GRV(HDR.CO, HDR.Branch, "CRDINV", trigger.DOCNO, "", 0, 0);
        List<STKTxan> STKTXAN = STKDB.searchSTKTxan_Doc(HDR.CO, HDR.Branch, trigger.TXTP, trigger.DOCNO, "", 0, 0);

        if(channel!=null) {
            JsonObject JSONOBJECT = new JsonObject();

            JSONOBJECT.addProperty("task", trigger.TASK);
            JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
            JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
            JSONOBJECT.add("BALANCE", ObjectJsonUtils.toJsonArray(Collections.singletonList(BAL)));
            JSONOBJECT.add("STKGLOG", ObjectJsonUtils.toJsonArray(GLOGs));
            JSONOBJECT.add("STKGRVDPRICE", ObjectJsonUtils.toJsonArray(PRICES));
            JSONOBJECT.add("DETAILS", ObjectJsonUtils.toJsonArray(GRVDET));
            JSONOBJECT.add("LINEDDISC", ObjectJsonUtils.toJsonArray(LINEDISCS));
            JSONOBJECT.add("AVGCOSTS", ObjectJsonUtils.toJsonArray(AVGCOSTS));
            JSONOBJECT.add("CRDTXAN", ObjectJsonUtils.toJsonArray(CRDTXAN));
            JSONOBJECT.add("STKTXAN", ObjectJsonUtils.toJsonArray(STKTXAN));

            publishRabbit(channel,JSONOBJECT);
        }

        // The order of this argument list has to match the parameter order of UpdateSTKGRV.
        JSONObject res =  serverPOSConnection.UpdateSTKGRV(HDR,GRVDET,PRICES,AVGCOSTS,LINEDISCS,CRDTXAN,STKTXAN,GLOGs,HDRDISCS,BAL);
        updateTriggerResponse(trigger,res, new Date());
        return true;
    }

    /**
     * Only exact "UPLOAD" or "UPDATE" actions are processed; every other action returns true
     * untouched.
     */
    private boolean handleSTKDOC( AppTrigger trigger, Channel channel) throws Exception {
        if(!(trigger.TASK_ACTION.equals("UPLOAD")||trigger.TASK_ACTION.equals("UPDATE"))) return true;

        // DOCNO is converted to a long, and a document number of zero or below counts as not
        // found.
        STKDocHdr HDR = DOCDB.getSTKDocHdr(trigger.CO, trigger.BRANCH, trigger.TXTP, Utils.String2Long(trigger.DOCNO));
        if((HDR==null)||HDR.DocNo<=0)
        {
            trigger.RES_MSG= "Document Not Found";
            trigger.STATUS = "2";
            return true;
        }
        List<STKDocDet> DET = DOCDB.getSTKDocDets(HDR.CO, HDR.BRANCH, trigger.TXTP, HDR.DocNo);
        // Transactions are searched with the trigger's DOCNO string, while the detail lines use
        // the header's numeric DocNo.
        List<STKTxan> TXAN = STKDB.searchSTKTxan_DocSub(HDR.CO, HDR.BRANCH, trigger.TXTP, trigger.DOCNO,"", 0, 0);

        if(channel!=null) {
            JsonObject JSONOBJECT = new JsonObject();

            JSONOBJECT.addProperty("task", trigger.TASK);
            JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
            JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
            JSONOBJECT.add("DETAILS", ObjectJsonUtils.toJsonArray(DET));
            JSONOBJECT.add("TXAN", ObjectJsonUtils.toJsonArray(TXAN));

            publishRabbit(channel,JSONOBJECT);
        }

        JSONObject res = serverPOSConnection.UpdateSTKDOC(HDR,DET,TXAN);
        updateTriggerResponse(trigger,res, new Date());
        return true;
    }

    /**
     * Unlike the other handlers, this returns false when the action is neither UPLOAD/UPDATE nor
     * REMOVE/DELETE. All action names here must match exactly.
     */
    private boolean handleSTKTAKE( AppTrigger trigger, Channel channel) throws Exception {
        if(trigger.TASK_ACTION.equals("UPLOAD")||trigger.TASK_ACTION.equals("UPDATE"))
        {
            // The stock take is looked up under the current profile's company and branch rather
            // than the trigger's, with DOCNO as the batch number.
            STKSTakeHead HDR = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(trigger.DOCNO));
            if((HDR==null)||HDR.BatchNo<=0)
            {
                trigger.RES_MSG= "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            List<STKSTakeSummary> SUMMARY = DOCDB.getSTKSTakeSummary(HDR.CO, HDR.BRANCH, HDR.BatchNo);
            List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(HDR.CO, HDR.BRANCH, HDR.BatchNo);
            // Stock adjustments are collected under the fixed type "STKAD" for this batch.
            List<STKTxan> ADJUSTMENTS = STKDB.searchSTKTxan_DocSub(HDR.CO, HDR.BRANCH,"STKAD", trigger.DOCNO,"", 0, 0);

            if(channel!=null) {
                JsonObject JSONOBJECT = new JsonObject();

                JSONOBJECT.addProperty("task", trigger.TASK);
                JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
                JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
                JSONOBJECT.add("SUMMARY", ObjectJsonUtils.toJsonArray(SUMMARY));
                JSONOBJECT.add("COUNTS", ObjectJsonUtils.toJsonArray(COUNTS));
                JSONOBJECT.add("TXAN", ObjectJsonUtils.toJsonArray(ADJUSTMENTS));

                publishRabbit(channel,JSONOBJECT);
            }

            JSONObject res = serverPOSConnection.UpdateSTKTake(HDR, SUMMARY, COUNTS, ADJUSTMENTS);
            updateTriggerResponse(trigger,res, new Date());
            return true;
        }
        else if (trigger.TASK_ACTION.equals("REMOVE")||trigger.TASK_ACTION.equals("DELETE")) {
            // Removal sets the result fields directly instead of calling updateTriggerResponse.
            // The message comes from Number_Map_String on the response, and the status is always
            // "9".
            JSONObject res = serverPOSConnection.RemoveSTKTakeCount(trigger.CO,trigger.BRANCH,Utils.String2Long(trigger.PARAM_1));
            trigger.RES_MSG = Utils.Number_Map_String(res,1);
            trigger.RES_DATE = GENESIS.dateFormat.format(new Date());
            trigger.RES_TIME = GENESIS.timeFormat.format(new Date());
            trigger.RES_USER = "SYS";
            trigger.STATUS = "9";
            return true;
        }

        return false;
    }

    /**
     * This handles counts for a whole stock take batch. The batch number comes from PARAM_1, not
     * DOCNO, and an unrecognised action returns false.
     */
    private boolean handleSTKCOUNT( AppTrigger trigger, Channel channel) throws Exception {
        if (trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE")) {
            // The lookup uses the current profile's company and branch, as in handleSTKTAKE.
            STKSTakeHead HDR = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(trigger.PARAM_1));
            if ((HDR == null) || HDR.BatchNo <= 0) {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            List<STKSTakeSummary> SUMMARY = DOCDB.getSTKSTakeSummary(HDR.CO, HDR.BRANCH, HDR.BatchNo);
            List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(HDR.CO, HDR.BRANCH, HDR.BatchNo);

            if (channel != null) {
                JsonObject JSONOBJECT = new JsonObject();

                JSONOBJECT.addProperty("task", trigger.TASK);
                JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
                JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
                JSONOBJECT.add("SUMMARY", ObjectJsonUtils.toJsonArray(SUMMARY));
                JSONOBJECT.add("COUNTS", ObjectJsonUtils.toJsonArray(COUNTS));

                publishRabbit(channel, JSONOBJECT);
            }

            JSONObject res = serverPOSConnection.UpdateSTKTakeCount(HDR, SUMMARY, COUNTS);
            updateTriggerResponse(trigger, res, new Date());
            return true;
        }
        else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            // This is the same server removal call as the stock take REMOVE path, keyed by
            // PARAM_1.
            JSONObject res = serverPOSConnection.RemoveSTKTakeCount(trigger.CO, trigger.BRANCH, Utils.String2Long(trigger.PARAM_1));
            trigger.RES_MSG = Utils.Number_Map_String(res,1);
            trigger.RES_DATE = GENESIS.dateFormat.format(new Date());
            trigger.RES_TIME = GENESIS.timeFormat.format(new Date());
            trigger.RES_USER = "SYS";
            trigger.STATUS = "9";
            return true;
        }

        return false;
    }

    /**
     * This handles one page of counts in a stock take batch. PARAM_1 holds the batch. PARAM_4
     * names the page on upload, and PARAM_2 names it on removal.
     */
    private boolean handleSTKCNTPAGE( AppTrigger trigger, Channel channel) throws Exception {
        if (trigger.TASK_ACTION.equals("UPLOAD") || trigger.TASK_ACTION.equals("UPDATE")) {
            STKSTakeHead HDR = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(trigger.PARAM_1));
            if ((HDR == null) || HDR.BatchNo <= 0) {
                trigger.RES_MSG = "Document Not Found";
                trigger.STATUS = "2";
                return true;
            }
            // Only the count rows for the page in PARAM_4 are fetched. No summary is read.
            List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCounts_Page(HDR.CO, HDR.BRANCH, HDR.BatchNo,trigger.PARAM_4);

            if (channel != null) {
                JsonObject JSONOBJECT = new JsonObject();

                JSONOBJECT.addProperty("task", trigger.TASK);
                JSONOBJECT.addProperty("action_type", trigger.TASK_ACTION);
                JSONOBJECT.add("RESULT", ObjectJsonUtils.toJsonArray(Collections.singletonList(HDR)));
                // The page's count list is wrapped in a singleton list, so COUNTS in this message
                // is an array that holds one array. The other handlers send a flat array.
                JSONOBJECT.add("COUNTS", ObjectJsonUtils.toJsonArray(Collections.singletonList(COUNTS)));

                publishRabbit(channel, JSONOBJECT);
            }

            // An empty summary list is passed, so the server receives only this page's counts.
            JSONObject res = serverPOSConnection.UpdateSTKTakeCount(HDR, new ArrayList<STKSTakeSummary>(), COUNTS);
            updateTriggerResponse(trigger, res, new Date());
            return true;
        }
        else if (trigger.TASK_ACTION.equals("REMOVE") || trigger.TASK_ACTION.equals("DELETE")) {
            // Removal targets a single page, identified by PARAM_2 within the batch given in
            // PARAM_1.
            JSONObject res = serverPOSConnection.RemoveSTKTakeCountPage(trigger.CO, trigger.BRANCH, Utils.String2Long(trigger.PARAM_1), trigger.PARAM_2);
            trigger.RES_MSG = Utils.Number_Map_String(res,1);
            trigger.RES_DATE = GENESIS.dateFormat.format(new Date());
            trigger.RES_TIME = GENESIS.timeFormat.format(new Date());
            trigger.RES_USER = "SYS";
            trigger.STATUS = "9";
            return true;
        }

        return false;
    }

}
