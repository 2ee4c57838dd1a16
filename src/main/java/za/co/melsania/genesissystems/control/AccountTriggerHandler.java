/*
 * Uploads account records named by an AppTrigger to the server: GL accounts, creditors, debtors,
 * VIP members, debtor pre-authorisations, and debtor and creditor contacts. handleLocal and
 * handleLocalMqtt each switch on trigger.TASK to a per-record method. The direct path sends the
 * loaded records through GENESIS.connection and writes the server response onto the trigger. The
 * MQTT path serialises the same records into a query multimap and a JSON body and hands them to
 * ServiceTaskMqtt.MirrorPush. Every task method first filters on TASK_ACTION, then loads the
 * record from the local databases, and marks the trigger with a not-found result when nothing is
 * loaded.
 */
package za.co.melsania.genesissystems.control;

import android.util.Log;
import android.util.SparseArray;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.rabbitmq.client.Channel;

import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.TriggerHandler;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDBalance;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;

/**
 * Keeps no per-trigger state: each call reads the trigger, static GENESIS state such as
 * CurrentProfile and connection, and the three database handles set in the constructor.
 */
public class AccountTriggerHandler extends BaseTriggerHandler implements TriggerHandler {

    /**
     * DOCDB supplies GL account masters, ACCDB the creditor, debtor, VIP, pre-auth and contact
     * records, and myDB the branch rows and the audit rows sent with uploads.
     */
    private final documentDB DOCDB;
    private final accountDB ACCDB;
    private final hubDB myDB;

    /**
     * Stores the database handles and loads RabbitMQ connection settings into fields that are not
     * declared here and so come from BaseTriggerHandler.
     */
    public AccountTriggerHandler(hubDB myDB, documentDB DOCDB, accountDB ACCDB, stockDB STKDB, String DeviceID, ServerPOSConnection conPOS, ServerSTKConnection conSTK) {
        this.DOCDB = DOCDB;
        this.ACCDB = ACCDB;
        this.myDB = myDB;
        // RabbitMQ settings come from the system settings map
        ENABLE_RABBIT = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 89).equalsIgnoreCase("Y");
        RABBIT_HOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 80);
        RABBIT_USERNAME = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 83);
        RABBIT_PWD = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 82);
        RABBIT_VHOST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 84);
        // If String2Int yields zero or less, the AMQP port falls back to 5672, the standard AMQP
        // port. RABBIT_PORTAL_PORT on the line above gets no such fallback.
        RABBIT_AMQ_PORT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 85));
        RABBIT_PORTAL_PORT = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 81));
        if (RABBIT_AMQ_PORT <= 0) {
            RABBIT_AMQ_PORT = 5672;
        }
    }

    /**
     * Only INSERT, UPLOAD and UPDATE are acted on, compared case-sensitively, so "insert" is
     * skipped. A null TASK_ACTION throws NullPointerException here, which both dispatchers catch.
     */
    private static boolean isApplicableAction(AppTrigger trigger) {
        String action = trigger.TASK_ACTION;
        return action.equals("INSERT") || action.equals("UPLOAD") || action.equals("UPDATE");
    }

    /**
     * Stamps the trigger with the given message and status code, the date and time of the same
     * nowDate instant, and the user "SYS". No server call is made on this path.
     */
    private static void markNotFound(AppTrigger trigger, Date nowDate, String message, String code) {
        trigger.RES_MSG = message;
        trigger.RES_DATE = GENESIS.dateFormat.format(nowDate);
        trigger.RES_TIME = GENESIS.timeFormat.format(nowDate);
        trigger.RES_USER = "SYS";
        trigger.STATUS = code;
    }

    /* ── local dispatcher ───────────────────────────────────────── */

    @Override
    public boolean handleLocal(AppTrigger trigger) throws Exception {
        // Unknown TASK values return false. A recognised task returns its handler's result, and
        // every handler returns true. An exception from any handler is logged and also produces
        // true, the same result as success.
        try {
            // Switching on a null TASK throws NullPointerException, which the catch below turns
            // into true.
            switch (trigger.TASK) {
                case "GLACC":      return handleGLACC(trigger, null);
                case "CREDITOR":   return handleCREDITOR(trigger, null);
                case "DEBTOR":     return handleDEBTOR(trigger, null);
                case "VIP":        return handleVIP(trigger, null);
                case "DEBPREAUTH": return handleDEBPREAUTH(trigger, null);
                case "DEBCONTACT": return handleDEBCONTACT(trigger, null);
                case "CRDCONTACT": return handleCRDCONTACT(trigger, null);
                default:           break;
            }
            return false;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Exception in AccountTriggerHandler", e);
            return true;
        }
    }

    @Override
    public boolean handleServer(AppTrigger trigger) throws Exception {
        // Returns true without reading the trigger.
        return true;
    }

    /* ── MQTT dispatcher ────────────────────────────────────────── */

    public boolean handleLocalMqtt(AppTrigger trigger) throws Exception {
        // Uses the same task names and the same return rules as handleLocal, but routes each task
        // to the method that builds a MirrorPush request instead of calling the connection
        // directly.
        try {
            switch (trigger.TASK) {
                case "GLACC":      return handleGLACCMqtt(trigger);
                case "CREDITOR":   return handleCREDITORMqtt(trigger);
                case "DEBTOR":     return handleDEBTORMqtt(trigger);
                case "VIP":        return handleVIPMqtt(trigger);
                case "DEBPREAUTH": return handleDEBPREAUTHMqtt(trigger);
                case "DEBCONTACT": return handleDEBCONTACTMqtt(trigger);
                case "CRDCONTACT": return handleCRDCONTACTMqtt(trigger);
                default:           break;
            }
            return false;
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Exception in AccountTriggerHandler", e);
            return true;
        }
    }

    /* ── direct upload task methods ─────────────────────────────── */

    private boolean handleGLACC(AppTrigger trigger, Channel service) throws Exception {
        // A skipped action returns true and leaves the trigger untouched. Here DOCNO is parsed to
        // an int to select the GL masters, while the upload uses the current profile's company and
        // branch, not the trigger's.
        if (!isApplicableAction(trigger)) return true;
        List<GLGAccMaster> masters = DOCDB.getGLGAccMasters(trigger.CO, Utils.String2Int(trigger.DOCNO));
        SparseArray<String> response = GENESIS.connection.UpdateGLAccounts(
                GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, masters);
        // The response goes onto the trigger through the inherited updateTriggerResponse. GL
        // uploads carry no audits, so no success check follows.
        updateTriggerResponse(trigger, response, new Date());
        return true;
    }

    private boolean handleCREDITOR(AppTrigger trigger, Channel service) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        // The current date, formatted with APFormat and parsed to an int, is the period key for
        // both the master and the balance lookups below.
        int process_date = Utils.String2Int(GENESIS.APFormat.format(nowDate));
        CRDMaster master = ACCDB.getCRDMaster(trigger.CO, trigger.BRANCH, trigger.DOCNO, process_date);
        if (master != null) {
            // Audits are read before the upload so that the same list is sent and, on success,
            // updated. Rows added after this query are left for a later trigger.
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "CRD", "", trigger.DOCNO, "", "");
            CRDBalance balance = ACCDB.getCRDBalance(trigger.CO, trigger.BRANCH, trigger.DOCNO, process_date);
            // Transactions are searched under the current profile's company rather than
            // trigger.CO, with an empty filter array and zero bounds.
            List<CRDTxan> txans = ACCDB.searchCRDTxans(false, GENESIS.CurrentProfile.CO, trigger.DOCNO, new String[]{}, "", 0, 0, 0, 0);
            SparseArray<String> response = GENESIS.connection.UpdateCreditor(trigger.CO, trigger.BRANCH, master, balance, txans, audits);
            updateTriggerResponse(trigger, response, nowDate);
            // Each audit is passed to updateSysAudit only when response element 0 equals "0",
            // ignoring case. On any other value the audits are left as they were and still match
            // the next getSysAuditsToBeUploaded query.
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }
        } else {
            // A missing master gets status "2" and no server call. A missing balance alone does
            // not stop the upload.
            markNotFound(trigger, nowDate, "Creditor Not Found", "2");
        }
        return true;
    }

    private boolean handleDEBTOR(AppTrigger trigger, Channel service) throws Exception {
        // Follows the creditor flow step for step, except that getDEBMaster takes an extra
        // empty-string argument and the transaction search uses trigger.CO.
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        int process_date = Utils.String2Int(GENESIS.APFormat.format(nowDate));
        DEBMaster master = ACCDB.getDEBMaster(trigger.CO, trigger.BRANCH, trigger.DOCNO, process_date, "");
        if (master != null) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "DEB", "", trigger.DOCNO, "", "");
            DEBBalance balance = ACCDB.getDEBBalance(trigger.CO, trigger.BRANCH, trigger.DOCNO, process_date);
            List<DEBTxan> txans = ACCDB.searchDEBTxans(false, trigger.CO, trigger.DOCNO, new String[]{}, "", 0, 0, 0, 0);
            SparseArray<String> response = GENESIS.connection.UpdateDebtor(trigger.CO, trigger.BRANCH, master, balance, txans, audits);
            updateTriggerResponse(trigger, response, nowDate);
            // Same success rule as the creditor path: audits are updated only after
            // updateTriggerResponse has recorded a response whose element 0 is "0".
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }
        } else {
            markNotFound(trigger, nowDate, "Debtor Not Found", "2");
        }
        return true;
    }

    private boolean handleVIP(AppTrigger trigger, Channel service) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        // The member is looked up under the current profile's company, while the branch and audits
        // use the trigger's company and branch.
        VIPMember master = ACCDB.getVIPMember(GENESIS.CurrentProfile.CO, trigger.DOCNO);
        if (master != null) {
            SysBranch currBranch = myDB.getSysBranch(trigger.CO, trigger.BRANCH);
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "VIP", "", trigger.DOCNO, "", "");
            List<VIPTxan> txans = ACCDB.searchVIPTxans(false, GENESIS.CurrentProfile.CO, trigger.DOCNO, new String[]{}, "", 0, 0);
            SparseArray<String> response = GENESIS.connection.UpdateVIPMember(
                    GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                    (currBranch != null) ? currBranch.BranchCategory : "",
                    master, txans, audits);
            updateTriggerResponse(trigger, response, nowDate);
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }
        } else {
            markNotFound(trigger, nowDate, "That profile could not be found.", "2");
        }
        return true;
    }

    private boolean handleDEBPREAUTH(AppTrigger trigger, Channel service) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        // A pre-auth is keyed by account, TXTP and PARAM_1, not by DOCNO as the other record types
        // are.
        DEBPreAuth master = ACCDB.getDEBPreAuth(trigger.CO, trigger.BRANCH, trigger.ACCOUNT, trigger.TXTP, trigger.PARAM_1);
        if (master != null) {
            // Pre-auth audits are filed under the "DEB" type and keyed by the account, so any
            // pending debtor audits for that account are included and updated with it.
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "DEB", "", trigger.ACCOUNT, "", "");
            SparseArray<String> response = GENESIS.connection.UpdateDEBPreAuth(trigger.CO, trigger.BRANCH, master, audits);
            updateTriggerResponse(trigger, response, nowDate);
            if (Utils.Number_Map_String(response, 0).equalsIgnoreCase("0")) {
                for (SysAudit audit : audits) {
                    myDB.updateSysAudit(audit);
                }
            }
        } else {
            // A missing pre-auth gets status "9", unlike the "2" used for creditors, debtors and
            // VIP members.
            markNotFound(trigger, nowDate, "Not Found", "9");
        }
        return true;
    }

    private boolean handleDEBCONTACT(AppTrigger trigger, Channel service) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        List<DEBContact> contacts = ACCDB.getDEBContacts(trigger.CO, trigger.BRANCH, trigger.ACCOUNT);
        // An empty contact list counts as not found. Otherwise the whole list for the account is
        // sent, and the server response goes straight onto the trigger, with no audits involved.
        if (!contacts.isEmpty()) {
            updateTriggerResponse(trigger,
                    GENESIS.connection.UpdateDebtorContacts(trigger.CO, trigger.BRANCH, trigger.ACCOUNT, contacts),
                    nowDate);
        } else {
            markNotFound(trigger, nowDate, "Not Found", "9");
        }
        return true;
    }

    private boolean handleCRDCONTACT(AppTrigger trigger, Channel service) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        List<CRDContact> contacts = ACCDB.getCRDContacts(trigger.CO, trigger.BRANCH, trigger.ACCOUNT);
        // Same rule as debtor contacts: status "9" when the account has no creditor contacts,
        // otherwise the full list is uploaded and its response recorded.
        if (!contacts.isEmpty()) {
            updateTriggerResponse(trigger,
                    GENESIS.connection.UpdateCreditorContacts(trigger.CO, trigger.BRANCH, trigger.ACCOUNT, contacts),
                    nowDate);
        } else {
            markNotFound(trigger, nowDate, "Not Found", "9");
        }
        return true;
    }

    /* ── MQTT task methods ──────────────────────────────────────── */

    private boolean handleGLACCMqtt(AppTrigger trigger) throws Exception {
        // Builds the same GL payload as handleGLACC, using the current profile's company and
        // branch as query parameters and the masters as a "txans" array.
        if (!isApplicableAction(trigger)) return true;
        List<GLGAccMaster> masters = DOCDB.getGLGAccMasters(trigger.CO, Utils.String2Int(trigger.DOCNO));
        String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_GLACCMASTER";
        ListMultimap<String, String> getParams = ArrayListMultimap.create();
        getParams.put("co", GENESIS.CurrentProfile.CO);
        getParams.put("branch", GENESIS.CurrentProfile.BRANCH);
        // AddGlobalParams returns the multimap to use, so its result replaces getParams rather
        // than being discarded.
        getParams = GENESIS.connection.AddGlobalParams(getParams, false);
        // getMainPostObject supplies the base JSON body, and the record data is added to it under
        // fixed keys.
        JSONObject postParams = GENESIS.connection.getMainPostObject();
        JSONArray jsonArray = new JSONArray();
        for (GLGAccMaster master : masters) {
            jsonArray.put(ObjectJsonUtils.getJSON(master));
        }
        postParams.put("txans", jsonArray);
        // This path does not set the trigger's response fields or update audits. It hands the
        // trigger, URL, parameters and serialised body to MirrorPush.
        ServiceTaskMqtt.MirrorPush(trigger, URL, getParams, postParams.toString());
        return true;
    }

    /**
     * Loads the same master, balance, transactions and audits as handleCREDITOR and sends them as
     * "master", "master_balance", "txans" and "audits".
     */
    private boolean handleCREDITORMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        int process_date = Utils.String2Int(GENESIS.APFormat.format(nowDate));
        CRDMaster master = ACCDB.getCRDMaster(trigger.CO, trigger.BRANCH, trigger.DOCNO, process_date);
        if (master != null) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "CRD", "", trigger.DOCNO, "", "");
            CRDBalance balance = ACCDB.getCRDBalance(trigger.CO, trigger.BRANCH, trigger.DOCNO, process_date);
            List<CRDTxan> txans = ACCDB.searchCRDTxans(false, GENESIS.CurrentProfile.CO, trigger.DOCNO, new String[]{}, "", 0, 0, 0, 0);
            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_CRDMASTER";
            ListMultimap<String, String> getParams = ArrayListMultimap.create();
            getParams.put("co", trigger.CO);
            getParams.put("branch", trigger.BRANCH);
            getParams = GENESIS.connection.AddGlobalParams(getParams, false);
            JSONObject postParams = GENESIS.connection.getMainPostObject();
            postParams.put("master", ObjectJsonUtils.getJSON(master));
            // A null balance is passed to getJSON as it stands. The existence check above covers
            // only the master.
            postParams.put("master_balance", ObjectJsonUtils.getJSON(balance));
            JSONArray jsonArray = new JSONArray();
            for (CRDTxan txan : txans) {
                jsonArray.put(ObjectJsonUtils.getJSON(txan));
            }
            postParams.put("txans", jsonArray);
            // A fresh array is needed here because JSONObject.put stores the array reference
            // itself. Adding audits to the old array would also add them to the "txans" value
            // already in the body.
            jsonArray = new JSONArray();
            for (SysAudit audit : audits) {
                jsonArray.put(ObjectJsonUtils.getJSON(audit));
            }
            postParams.put("audits", jsonArray);
            // Audits are not updated after the push, so they remain pending locally on this path.
            ServiceTaskMqtt.MirrorPush(trigger, URL, getParams, postParams.toString());
        } else {
            markNotFound(trigger, nowDate, "Creditor Not Found", "2");
        }
        return true;
    }

    /**
     * Mirrors handleCREDITORMqtt for debtors, posting to SAVE_DEBMASTER with the same four body
     * keys.
     */
    private boolean handleDEBTORMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        int process_date = Utils.String2Int(GENESIS.APFormat.format(nowDate));
        DEBMaster master = ACCDB.getDEBMaster(trigger.CO, trigger.BRANCH, trigger.DOCNO, process_date, "");
        if (master != null) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "DEB", "", trigger.DOCNO, "", "");
            DEBBalance balance = ACCDB.getDEBBalance(trigger.CO, trigger.BRANCH, trigger.DOCNO, process_date);
            List<DEBTxan> txans = ACCDB.searchDEBTxans(false, trigger.CO, trigger.DOCNO, new String[]{}, "", 0, 0, 0, 0);
            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_DEBMASTER";
            ListMultimap<String, String> getParams = ArrayListMultimap.create();
            getParams.put("co", trigger.CO);
            getParams.put("branch", trigger.BRANCH);
            getParams = GENESIS.connection.AddGlobalParams(getParams, false);
            JSONObject postParams = GENESIS.connection.getMainPostObject();
            postParams.put("master", ObjectJsonUtils.getJSON(master));
            postParams.put("master_balance", ObjectJsonUtils.getJSON(balance));
            JSONArray jsonArray = new JSONArray();
            for (DEBTxan txan : txans) {
                jsonArray.put(ObjectJsonUtils.getJSON(txan));
            }
            postParams.put("txans", jsonArray);
            // A new array again keeps the audits out of the "txans" array already stored in
            // postParams.
            jsonArray = new JSONArray();
            for (SysAudit audit : audits) {
                jsonArray.put(ObjectJsonUtils.getJSON(audit));
            }
            postParams.put("audits", jsonArray);
            ServiceTaskMqtt.MirrorPush(trigger, URL, getParams, postParams.toString());
        } else {
            markNotFound(trigger, nowDate, "Debtor Not Found", "2");
        }
        return true;
    }

    /**
     * Sends the VIP member and its transactions under "master" and "txans", with no balance, plus
     * its audits.
     */
    private boolean handleVIPMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        VIPMember master = ACCDB.getVIPMember(GENESIS.CurrentProfile.CO, trigger.DOCNO);
        if (master != null) {
            SysBranch currBranch = myDB.getSysBranch(trigger.CO, trigger.BRANCH);
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "VIP", "", trigger.DOCNO, "", "");
            List<VIPTxan> txans = ACCDB.searchVIPTxans(false, GENESIS.CurrentProfile.CO, trigger.DOCNO, new String[]{}, "", 0, 0);
            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_VIPMEMBER";
            ListMultimap<String, String> getParams = ArrayListMultimap.create();
            getParams.put("co", GENESIS.CurrentProfile.CO);
            getParams.put("branch", GENESIS.CurrentProfile.BRANCH);
            // Unlike the direct path, the branch category travels as a query parameter, and it is
            // empty when the trigger's branch row is missing.
            getParams.put("branch_category", (currBranch != null) ? currBranch.BranchCategory : "");
            getParams = GENESIS.connection.AddGlobalParams(getParams, false);
            JSONObject postParams = GENESIS.connection.getMainPostObject();
            postParams.put("master", ObjectJsonUtils.getJSON(master));
            JSONArray jsonArray = new JSONArray();
            for (VIPTxan txan : txans) {
                jsonArray.put(ObjectJsonUtils.getJSON(txan));
            }
            postParams.put("txans", jsonArray);
            jsonArray = new JSONArray();
            for (SysAudit audit : audits) {
                jsonArray.put(ObjectJsonUtils.getJSON(audit));
            }
            postParams.put("audits", jsonArray);
            ServiceTaskMqtt.MirrorPush(trigger, URL, getParams, postParams.toString());
        } else {
            markNotFound(trigger, nowDate, "That profile could not be found.", "2");
        }
        return true;
    }

    /**
     * Posts the pre-auth as "master" with its "DEB" audits for the account. No transactions or
     * balance are included.
     */
    private boolean handleDEBPREAUTHMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        DEBPreAuth master = ACCDB.getDEBPreAuth(trigger.CO, trigger.BRANCH, trigger.ACCOUNT, trigger.TXTP, trigger.PARAM_1);
        if (master != null) {
            List<SysAudit> audits = myDB.getSysAuditsToBeUploaded(trigger.CO, trigger.BRANCH, "DEB", "", trigger.ACCOUNT, "", "");
            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_DEBPREAUTH";
            ListMultimap<String, String> getParams = ArrayListMultimap.create();
            getParams.put("co", trigger.CO);
            getParams.put("branch", trigger.BRANCH);
            getParams = GENESIS.connection.AddGlobalParams(getParams, false);
            JSONObject postParams = GENESIS.connection.getMainPostObject();
            postParams.put("master", ObjectJsonUtils.getJSON(master));
            JSONArray jsonArray = new JSONArray();
            for (SysAudit audit : audits) {
                jsonArray.put(ObjectJsonUtils.getJSON(audit));
            }
            postParams.put("audits", jsonArray);
            ServiceTaskMqtt.MirrorPush(trigger, URL, getParams, postParams.toString());
        } else {
            markNotFound(trigger, nowDate, "Not Found", "9");
        }
        return true;
    }

    /**
     * Contact uploads add the account as a query parameter and send the contacts as a "masters"
     * array. An empty list is marked not found with status "9".
     */
    private boolean handleDEBCONTACTMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        List<DEBContact> masters = ACCDB.getDEBContacts(trigger.CO, trigger.BRANCH, trigger.ACCOUNT);
        if (!masters.isEmpty()) {
            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_DEBCONTACTS";
            ListMultimap<String, String> getParams = ArrayListMultimap.create();
            getParams.put("co", trigger.CO);
            getParams.put("branch", trigger.BRANCH);
            getParams.put("account", trigger.ACCOUNT);
            getParams = GENESIS.connection.AddGlobalParams(getParams, false);
            JSONObject postParams = GENESIS.connection.getMainPostObject();
            JSONArray jsonArray = new JSONArray();
            for (DEBContact master : masters) {
                jsonArray.put(ObjectJsonUtils.getJSON(master));
            }
            postParams.put("masters", jsonArray);
            ServiceTaskMqtt.MirrorPush(trigger, URL, getParams, postParams.toString());
        } else {
            markNotFound(trigger, nowDate, "Not Found", "9");
        }
        return true;
    }

    /**
     * Same shape as handleDEBCONTACTMqtt, posting creditor contacts to SAVE_CRDCONTACTS.
     */
    private boolean handleCRDCONTACTMqtt(AppTrigger trigger) throws Exception {
        if (!isApplicableAction(trigger)) return true;
        Date nowDate = new Date();
        List<CRDContact> masters = ACCDB.getCRDContacts(trigger.CO, trigger.BRANCH, trigger.ACCOUNT);
        if (!masters.isEmpty()) {
            String URL = GENESIS.connection.ServerURL + "V2/LOCAL-TERMINAL-PUT/SAVE_CRDCONTACTS";
            ListMultimap<String, String> getParams = ArrayListMultimap.create();
            getParams.put("co", trigger.CO);
            getParams.put("branch", trigger.BRANCH);
            getParams.put("account", trigger.ACCOUNT);
            getParams = GENESIS.connection.AddGlobalParams(getParams, false);
            JSONObject postParams = GENESIS.connection.getMainPostObject();
            JSONArray jsonArray = new JSONArray();
            for (CRDContact master : masters) {
                jsonArray.put(ObjectJsonUtils.getJSON(master));
            }
            postParams.put("masters", jsonArray);
            ServiceTaskMqtt.MirrorPush(trigger, URL, getParams, postParams.toString());
        } else {
            markNotFound(trigger, nowDate, "Not Found", "9");
        }
        return true;
    }
}
