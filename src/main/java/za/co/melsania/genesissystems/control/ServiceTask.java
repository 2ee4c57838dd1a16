package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.ServerTrigger;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysParameter;

/**
 * The sync pass between the device and the app's server. RunLocalTrigger uploads the queued
 * AppTriggers (STATUS "0") through the stock, document and account trigger handlers (or the
 * parameter uploads of the connection) and stores each trigger's answer (STATUS "9" done, "5"/"2"
 * error, "0" to retry); RunServerTrigger pulls the server's triggers for this device and runs them
 * here; UploadSvrTrig sends the triggers queued for the server (TASK_ACTION "SERVER");
 * UploadSysAudit sends the audit trail. One pass runs at a time (tryAcquire/release). REFRESH is
 * set when server data changed here, REFRESH_LOCAL when local data went up.
 */
public class ServiceTask {

    private static final String TAG = "GENESIS-SYSTEMS";
    private static final Semaphore RUNNING = new Semaphore(1);

    public boolean REFRESH = false;
    public boolean REFRESH_LOCAL = false;

    private final hubDB myDB;
    private final documentDB DOCDB;
    private final accountDB ACCDB;
    private final stockDB STKDB;
    private final StockTriggerHandler stockHandler;
    private final DocumentTriggerHandler documentHandler;
    private final AccountTriggerHandler accountHandler;

    public ServiceTask(Context context) {
        myDB = hubDB.getInstance(context);
        DOCDB = documentDB.getInstance(context);
        ACCDB = accountDB.getInstance(context);
        STKDB = stockDB.getInstance(context);
        ServerPOSConnection conPOS = new ServerPOSConnection();
        ServerSTKConnection conSTK = new ServerSTKConnection();
        // Local runs pass no RabbitMQ channel to the handlers, so nothing is published to an exchange.
        stockHandler = new StockTriggerHandler(myDB, DOCDB, ACCDB, STKDB, "", conPOS, conSTK);
        documentHandler = new DocumentTriggerHandler(myDB, DOCDB, ACCDB, STKDB, "", conPOS);
        accountHandler = new AccountTriggerHandler(myDB, DOCDB, ACCDB, STKDB, GENESIS.DEVICE_ID, conPOS, conSTK);
    }

    /** Takes the one sync pass; false when another pass holds it. */
    public static boolean tryAcquire() {
        return RUNNING.tryAcquire();
    }

    public static void release() {
        if (RUNNING.availablePermits() == 0) RUNNING.release();
    }

    /* ── outbox ──────────────────────────────────────────────────── */

    /** Uploads the waiting triggers: the first 100, or all of them when all is true. */
    public void RunLocalTrigger(boolean all, ServerConnection.ProgressListener listener) {
        if (GENESIS.connection == null || GENESIS.CurrentProfile == null) return;
        List<AppTrigger> triggers = all ? myDB.getAppTriggers_All(TriggerStatus.PENDING) : myDB.getAppTriggers_First100(TriggerStatus.PENDING);
        int n = 0;
        for (AppTrigger trigger : triggers) {
            if ("SERVER".equals(trigger.TASK_ACTION)) continue;
            n++;
            if (listener != null) listener.onProgressMessage("Trigger " + n + "/" + triggers.size() + ": <b>" + trigger.TASK + "</b> " + nz(trigger.DOCNO));
            RunLocalTrigger(trigger);
        }
        if (listener != null) listener.onProgressMessage("");
    }

    /** Uploads one trigger through its handler and stores its answer. */
    public void RunLocalTrigger(AppTrigger trigger) {
        if (trigger == null || GENESIS.connection == null || GENESIS.CurrentProfile == null) return;
        try {
            boolean handled = stockHandler.handleLocal(trigger)
                    || documentHandler.handleLocal(trigger)
                    || accountHandler.handleLocal(trigger);
            if (!handled) uploadParameter(trigger);
        } catch (Exception e) {
            Log.e(TAG, "RunLocalTrigger #" + trigger.RecID, e);
            answer(trigger, TriggerStatus.ERROR_5, e.getMessage() != null ? e.getMessage() : e.toString());
        }
        myDB.updateAppTrigger(trigger);
        if (TriggerStatus.COMPLETED.equals(trigger.STATUS)) REFRESH_LOCAL = true;
    }

    /**
     * As RunLocalTrigger, but a trigger goes out as an MQTT mirror of its request when the MQTT
     * service is connected; otherwise it is uploaded over HTTP.
     */
    public void RunLocalTriggerMqtt(boolean all, ServerConnection.ProgressListener listener) {
        if (!ServiceTaskMqtt.isMqttAvailable()) {
            RunLocalTrigger(all, listener);
            return;
        }
        if (GENESIS.connection == null || GENESIS.CurrentProfile == null) return;
        List<AppTrigger> triggers = all ? myDB.getAppTriggers_All(TriggerStatus.PENDING) : myDB.getAppTriggers_First100(TriggerStatus.PENDING);
        for (AppTrigger trigger : triggers) {
            if ("SERVER".equals(trigger.TASK_ACTION)) continue;
            if (listener != null) listener.onProgressMessage("Trigger: <b>" + trigger.TASK + "</b> " + nz(trigger.DOCNO));
            try {
                boolean handled = stockHandler.handleLocalMqtt(trigger)
                        || documentHandler.handleLocalMqtt(trigger)
                        || accountHandler.handleLocalMqtt(trigger);
                if (!handled) {
                    RunLocalTrigger(trigger);
                    continue;
                }
            } catch (Exception e) {
                Log.e(TAG, "RunLocalTriggerMqtt #" + trigger.RecID, e);
            }
            // The mirror's answer comes back over MQTT; only what the handler decided here is kept.
            if (!TriggerStatus.PENDING.equals(trigger.STATUS)) myDB.updateAppTrigger(trigger);
        }
        if (listener != null) listener.onProgressMessage("");
    }

    /** App and system parameter triggers: the parameter as stored here goes to the server. */
    private void uploadParameter(AppTrigger trigger) {
        int no = Utils.String2Int(trigger.PARAM_1);
        SparseArray<String> res;
        switch (trigger.TASK) {
            case "APP_PARAM": {
                AppParam param = myDB.getAppParam("SYS", "SYS", no);
                if (param == null) {
                    answer(trigger, TriggerStatus.COMPLETED, "Not Found");
                    return;
                }
                List<AppParam> list = new ArrayList<>();
                list.add(param);
                res = GENESIS.connection.UpdateAppParameters(trigger.CO, trigger.BRANCH, "Y", list);
                break;
            }
            case "SYS_PARAM": {
                List<SysParameter> list = new ArrayList<>();
                for (SysParameter p : myDB.searchSysParams(trigger.CO, trigger.BRANCH, trigger.TXTP, "", 0, 0)) {
                    if (p.paramNO == no) list.add(p);
                }
                if (list.isEmpty()) {
                    answer(trigger, TriggerStatus.COMPLETED, "Not Found");
                    return;
                }
                res = GENESIS.connection.UpdateShopParameters(trigger.CO, trigger.BRANCH, list, new ArrayList<AppParam>());
                break;
            }
            default:
                answer(trigger, TriggerStatus.ERROR_5, "No upload for task " + trigger.TASK);
                return;
        }
        String code = Utils.Number_Map_String(res, 0);
        if (code.equals("0")) answer(trigger, TriggerStatus.COMPLETED, Utils.Number_Map_String(res, 1));
        else if (code.equals("13.3")) answer(trigger, TriggerStatus.PENDING, Utils.Number_Map_String(res, 1));
        else answer(trigger, TriggerStatus.ERROR_5, Utils.Number_Map_String(res, 1));
    }

    private static void answer(AppTrigger trigger, String status, String message) {
        Date now = new Date();
        trigger.STATUS = status;
        trigger.RES_MSG = message == null ? "" : message;
        trigger.RES_DATE = GENESIS.dateFormat.format(now);
        trigger.RES_TIME = GENESIS.timeFormat.format(now);
        trigger.RES_USER = "SYS";
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    /* ── server triggers ─────────────────────────────────────────── */

    private JsonObject call(String path, ListMultimap<String, String> params, JSONObject body) {
        params = GENESIS.connection.AddGlobalParams(params, false);
        return GENESIS.connection.web.HttpRequestJsonObject(Utils.CombineURL(GENESIS.connection.ServerURL + "V2", path), params,
                body != null ? body.toString() : "");
    }

    /** Pulls the triggers the server holds for this device and runs each here. */
    public void RunServerTrigger() {
        if (GENESIS.connection == null || GENESIS.CurrentProfile == null) return;
        ListMultimap<String, String> params = ArrayListMultimap.create();
        params.put("co", GENESIS.CurrentProfile.CO);
        params.put("branch", GENESIS.CurrentProfile.BRANCH);
        // Each pull must reach the server: a cached answer would run the same triggers twice.
        GENESIS.connection.web.clearRequestCache(GENESIS.connection.ServerURL + "V2/LOCAL-GET/SERVER-TRIGGERS");
        JsonObject res = call("LOCAL-GET/SERVER-TRIGGERS", params, null);
        if (res == null || !ObjectJsonUtils.JSON_String(res, "CODE").equals("0") || !(res.get("RESULT") instanceof JsonArray)) return;
        for (JsonElement e : res.getAsJsonArray("RESULT")) {
            if (e.isJsonObject()) ServerTriggerTask(JSONObjectConvert.JSON2ServerTrigger(e.getAsJsonObject()));
        }
    }

    /**
     * Runs one trigger from the server (or another device) here and sets its STATUS: a park sale
     * removed elsewhere (PARAM_1 its type, PARAM_2 its number) is removed here too; any other
     * trigger marks the screens for a refresh. True when the trigger was taken.
     */
    public boolean ServerTriggerTask(ServerTrigger trigger) {
        if (trigger == null || trigger.ACTION == null || GENESIS.CurrentProfile == null) return false;
        String CO = GENESIS.CurrentProfile.CO;
        String BRANCH = GENESIS.CurrentProfile.BRANCH;
        if (trigger.CO != null && !trigger.CO.isEmpty() && !trigger.CO.equalsIgnoreCase(CO)) {
            trigger.STATUS = TriggerStatus.ERROR_2;
            return false;
        }
        if (trigger.ACTION.equalsIgnoreCase("PARKSALE") && "REMOVE".equalsIgnoreCase(trigger.ACTION_TYPE)) {
            DOCDB.clearParkDOCHeader(CO, BRANCH, trigger.PARAM_1, trigger.PARAM_2);
            DOCDB.clearParkDOCDetails(CO, BRANCH, trigger.PARAM_1, trigger.PARAM_2);
            DOCDB.clearParkDOCSerials(CO, BRANCH, trigger.PARAM_1, trigger.PARAM_2);
            DOCDB.clearParkDOCSizes(CO, BRANCH, trigger.PARAM_1, trigger.PARAM_2);
        }
        trigger.STATUS = TriggerStatus.COMPLETED;
        REFRESH = true;
        return true;
    }

    /** Sends the triggers queued for the server (TASK_ACTION "SERVER") and stores each answer. */
    public void UploadSvrTrig() {
        if (GENESIS.connection == null || GENESIS.CurrentProfile == null) return;
        for (AppTrigger trigger : myDB.getAppTriggers_All(TriggerStatus.PENDING)) {
            if (!"SERVER".equals(trigger.TASK_ACTION)) continue;
            ListMultimap<String, String> params = ArrayListMultimap.create();
            params.put("co", trigger.CO);
            params.put("branch", trigger.BRANCH);
            JSONObject body = GENESIS.connection.getMainPostObject();
            try {
                body.put("master", ObjectJsonUtils.getJSON(trigger));
            } catch (Exception e) {
                Log.e(TAG, "UploadSvrTrig", e);
            }
            JsonObject res = call("LOCAL-TERMINAL-PUT/SAVE_SVRTRIG", params, body);
            String code = res != null ? ObjectJsonUtils.JSON_String(res, "CODE") : "13.3";
            String msg = res != null ? ObjectJsonUtils.JSON_String(res, "MESSAGE") : "No answer from the server.";
            answer(trigger, code.equals("0") ? TriggerStatus.COMPLETED : code.equals("13.3") ? TriggerStatus.PENDING : TriggerStatus.ERROR_5, msg);
            myDB.updateAppTrigger(trigger);
        }
    }

    /** Sends the audit rows not yet sent; each row the server took is marked sent. */
    public void UploadSysAudit() {
        if (GENESIS.connection == null || GENESIS.CurrentProfile == null) return;
        for (SysAudit audit : myDB.getSysAuditsToBeUploaded(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH)) {
            SparseArray<String> res = GENESIS.connection.SaveSysAudit(audit);
            if (Utils.Number_Map_String(res, 0).equals("0")) myDB.updateSysAudit(audit);
        }
    }
}
