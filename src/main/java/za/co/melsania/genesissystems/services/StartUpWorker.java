/*
 * Refreshes the app's local databases from the server and then sends pending app triggers, as a
 * WorkManager job that only does work while the app is in the foreground. doWork uses a
 * process-wide flag to stop two runs from overlapping, then calls RunTrigger. RunTrigger runs one
 * long callable on an RxJava IO thread and blocks until it returns a code and message. That
 * callable registers new secondary displays and pulls twelve paged server datasets (promotions,
 * VIP rewards, stock, debtor, creditor and VIP transactions) into the stock and account databases.
 * It then seeds banking GL accounts, refreshes shop templates, runs summaries and duplicate
 * cleanup, and sends queued triggers over MQTT, falling back to HTTP for triggers still
 * unanswered. The five database handles come from the constructor and are closed in RunTrigger's
 * finally block and in onStopped; any code other than "0" makes WorkManager retry.
 */
package za.co.melsania.genesissystems.services;

import android.app.ActivityManager;
import android.content.Context;
import android.hardware.display.DisplayManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.agentDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.NewsArticles;
import za.co.melsania.genesissystems.model.POSVIPRewardDet;
import za.co.melsania.genesissystems.model.POSVIPRewardHdr;
import za.co.melsania.genesissystems.model.PROMO_COMBO_HDR;
import za.co.melsania.genesissystems.model.PROMO_COMBO_PRICE;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_HDR;
import za.co.melsania.genesissystems.model.PROMO_VARIANT_PRICE;
import za.co.melsania.genesissystems.model.STKBalance;
import za.co.melsania.genesissystems.model.STKCPRHDR;
import za.co.melsania.genesissystems.model.STKCprDet;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SystemDisplay;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.views.NewsRoomActivity;

/**
 * Each instance holds its own session, service task and database handles. Only isRunning is
 * static, so it is the one piece of state shared by every instance in the process.
 */
public class StartUpWorker extends Worker {
    /**
     * Every log line in this class uses this tag, except the stock balance failure inside the
     * stock transaction import, which logs under "IMPORT".
     */
    private static final String TAG = "GENESIS-SYSTEMS";
    /**
     * The five database handles are assigned once in the constructor from each database class's
     * getInstance. CloseAllDB closes them but never sets the fields back to null, so a null field
     * means that the constructor's getInstance call threw or returned null.
     */
    private hubDB myDB;
    private stockDB STKDB;
    private documentDB DOCDB;
    private accountDB ACCDB;
    private agentDB AI_DB;
    /**
     * Supplies APP_ID and APP_MODULE when RunTrigger has to re-initialise GENESIS because it needs
     * a restart or has no connection.
     */
    private LOCAL_SESSION session;
    /**
     * Sends queued app triggers over MQTT in RunTrigger, and is used again by
     * fallbackFailedMqttTriggers to resend unanswered triggers one at a time over HTTP.
     */
    ServiceTask svrTask;
    /**
     * Static, so it guards all StartUpWorker instances in the process, not just one. doWork claims
     * it with compareAndSet(false, true) and always clears it in its finally block, so a thrown
     * error cannot leave it stuck at true.
     */
    private static final AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Returns true only when a running process whose name equals this package name reports
     * IMPORTANCE_FOREGROUND. A process with a suffixed name, such as "<package>:remote", never
     * matches. A null process list, no match, or any Throwable all give false, so doWork skips the
     * sync rather than run it.
     */
    private boolean isAppInForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // getRunningAppProcesses can return null; that is treated the same as being in the
            // background.
            if (processes == null) return false;
            String packageName = getApplicationContext().getPackageName();
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && process.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Throwable t) {
            Log.e(TAG, "isAppInForeground failed", t);
        }
        return false;
    }

    /**
     * Makes sure the GL account whose number is stored under a given system setting exists for the
     * current company. For example, if setting 1012 maps to "8400", GLAccNo is 8400. If DOCDB has
     * no master for that company and number, a new one is built with type "A", category "Clearing"
     * and the given description, plus fixed journal, VAT and control flags. Existing masters are
     * never changed. Any exception is logged with the setting key, so one bad key does not stop
     * the other calls.
     */
    private void setupGLAccount(int settingCode, String accType, String group, String desc){
        try {
            // The setting value is a string; it is converted to an int, and only a positive result
            // moves on to the lookup and create step.
            int GLAccNo = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, settingCode));
            if (GLAccNo > 0) {
                GLGAccMaster glgAccMaster = DOCDB.getGLGAccMaster(GENESIS.CurrentProfile.CO, GLAccNo);
                // A returned record whose GLAccNo is 0 is treated the same as no record, so it is
                // replaced by a freshly built master.
                if (glgAccMaster == null || glgAccMaster.GLAccNo == 0) {
                    glgAccMaster = new GLGAccMaster();
                    glgAccMaster.CO = GENESIS.CurrentProfile.CO;
                    glgAccMaster.AccType = accType;
                    glgAccMaster.GLCategory = group;
                    glgAccMaster.Description = desc;
                    glgAccMaster.GLAccNo = GLAccNo;
                    glgAccMaster.AllowJnls = "Y";
                    glgAccMaster.AllowVAT = "Y";
                    glgAccMaster.VATCode = "S";
                    glgAccMaster.ControlAcc = "N";
                    glgAccMaster.GroupDescription = "";
                    // An app trigger is recorded only when the save reports success, so a failed
                    // local insert leaves nothing queued for this account.
                    if (DOCDB.updateGLGAccMaster(glgAccMaster, false)) {
                        // The GLACC/UPDATE trigger carries the account number as a string in the
                        // slot after the first empty argument, scoped to the current profile's
                        // company and branch.
                        myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH
                                , "GLACC", "UPDATE"
                                , "", String.valueOf(GLAccNo), "", "", "", "", "");
                    }
                }
            }
        }catch (Exception ex){
            Log.e(TAG, "setupGLAccount failed for key " + settingCode, ex);
        }
    }

    /**
     * Closes each database handle that is not null, in the order hub, stock, document, account,
     * agent. All five closes sit in one try, so if one close throws, the closes after it are
     * skipped and only the single error is logged. It is called from RunTrigger, from its finally
     * block, from onStopped and from a failed constructor.
     */
    void CloseAllDB(){
        try {
            if (myDB != null){
                myDB.close();
            }
            if (STKDB != null){
                STKDB.close();
            }
            if (DOCDB != null){
                DOCDB.close();
            }
            if (ACCDB != null){
                ACCDB.close();
            }
            if (AI_DB != null){
                AI_DB.close();
            }
        }catch (Exception ex){
            Log.e(TAG, "CloseAllDB failed", ex);
        }
    }

    /**
     * Records each secondary display once in the hub database, keyed by the id from
     * DisplayUtils.getDisplayUniqueId. Displays already stored are left as they are, so a later
     * change of name or orientation is not written back. It returns quietly when myDB or the
     * DisplayManager is null, and any exception is only logged, so the rest of the sync still
     * runs.
     */
    private void checkForNewDisplays() {
        try {
            if (myDB == null) return;
            DisplayManager displayManager = (DisplayManager) getApplicationContext().getSystemService(Context.DISPLAY_SERVICE);
            if (displayManager == null) return;
            for (Display display : displayManager.getDisplays()) {
                // Display id 0 is the platform's default display, so it and any lower id are
                // skipped and only extra screens are registered.
                if (display.getDisplayId() <= 0) continue;
                String hardwareId = DisplayUtils.getDisplayUniqueId(display);
                // A null lookup result is the only case that creates a row, so running this on
                // every sync adds no duplicates for a display already known.
                SystemDisplay existing = myDB.getSystemDisplay(hardwareId);
                if (existing == null) {
                    SystemDisplay systemDisplay = new SystemDisplay();
                    systemDisplay.HARDWAREID = hardwareId;
                    systemDisplay.NAME = display.getName();
                    systemDisplay.ORIENTATION = DisplayUtils.getDisplayOrientation(display);
                    if (display.getDisplayId() > 0)
                        systemDisplay.TYPE = "CUSTOMER";
                    else
                        systemDisplay.TYPE = "POS";
                    // The creation time is stored as a string in GENESIS.DTO format, taken when
                    // the display is first found.
                    systemDisplay.DTO = GENESIS.DTO.format(new Date());
                    myDB.createSystemDisplay(systemDisplay);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "checkForNewDisplays failed", ex);
        }
    }

    /**
     * Runs the whole sync as an Observable.fromCallable on Schedulers.io() and waits with
     * blockingFirst, so the worker thread returns its Result only after the callable has finished.
     * A result code of "0" maps to success; any other code, or any Throwable from the blocking
     * call, maps to retry. The finally block always publishes the MQTT status when a helper exists
     * and closes the databases, whatever the outcome.
     */
    ListenableWorker.Result RunTrigger() {
        ListenableWorker.Result result = ListenableWorker.Result.success();

        try {

            // Key 0 holds the result code, key 1 the result message
            SparseArray<String> returnValues = Observable.fromCallable(() -> {
                // Filled at exactly one of the callable's exits: the two "E-0006" early returns,
                // the "X-NULL" catch, or the final "0".
                SparseArray<String> result1 = new SparseArray<>();
                // Both builders collect HTML fragments separated by "<br/>": one
                // "[ENDPOINT]message" entry per failed dataset or failed local save, and one "N
                // Imported!" line per dataset. They are only written to the log near the end of
                // the callable.
                StringBuilder strErrors = new StringBuilder();
                StringBuilder strSuccess = new StringBuilder();

                try {
                    // SYS_DAYS, read from setting 250, sets the history window used throughout
                    // this run. It goes back from now for dtFrom, and it is also passed to the
                    // summaries and to resetAppTriggerOldErrors. For example, with SYS_DAYS 30,
                    // dtFrom is 30 days before now.
                    int SYS_DAYS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));

                    // This runs before the network check, so new displays are registered even when
                    // the device is offline.
                    checkForNewDisplays();

                    // With no network, the callable returns "E-0006" before any server work, and
                    // RunTrigger turns that into a retry.
                    if (!Utils.isNetworkConnected(getApplicationContext())){
                        result1.put(0, "E-0006");
                        result1.put(1, "No network connection. Please check your connection and try again.");
                        return result1;
                    }

                    Date dtStart = new Date();
                    Log.i(TAG, "START: Start Up Service[" + GENESIS.DTO.format(dtStart) + "]");
                    // Re-initialises GENESIS with the stored app id and module when it asks for a
                    // restart or has no connection. A failed initialise leaves connection null and
                    // is handled below.
                    if (GENESIS.NeedsRestart() || GENESIS.connection == null)
                        GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);

                    strErrors.setLength(0);
                    strSuccess.setLength(0);


                    // When there is still no connection, every import and cleanup step is skipped.
                    // Execution then falls through to the log lines, trigger processing and audit
                    // cleanup, and the callable returns "0", so WorkManager does not retry.
                    if (GENESIS.connection == null) {
                        Log.e(TAG, "NO CONNECTION");

                    }else{
                        CloseAllDB();

                        // Every request and every company/branch default below uses
                        // CurrentProfile, so a missing profile ends the run with "E-0006" before
                        // any request is made.
                        if (GENESIS.CurrentProfile == null) {
                            result1.put(0,"E-0006");
                            result1.put(1,"There is no active profile.");
                            return result1;
                        }

                        // myDB is null only when the constructor could not obtain it; the callable
                        // then returns "E-0006" instead of failing on the first hub database call.
                        if (myDB == null) {
                            result1.put(0,"E-0006");
                            result1.put(1,"There is no database connection.");
                            return result1;
                        }
                        // A link session is generated and stored through myDB whenever the profile
                        // has none, before the first server request is built.
                        if (GENESIS.CurrentProfile.LINK_SESSION == null || GENESIS.CurrentProfile.LINK_SESSION.isEmpty())
                            GENESIS.connection.GenerateLinkSession(myDB, GENESIS.CurrentProfile);

                        // Sets global flags that other code reads. CURRENT_USERCODE is given the
                        // value "T" only when it is empty, so a user code that is already set is
                        // kept.
                        GENESIS.API_LICENSE_SKIP = "Y";
                        if (GENESIS.CURRENT_USERCODE.isEmpty())
                            GENESIS.CURRENT_USERCODE = "T";
                        String _strDebugResult;
                        String strRequestURL;
                        JsonObject resultsJSON;
                        ListMultimap<String, String> listRequestParams;
                        // Company and branch are upper-cased once. They are then sent as request
                        // parameters and used to fill records that arrive without a company.
                        String strCompany = GENESIS.CurrentProfile.CO.toUpperCase();
                        String strBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                        // Removes duplicate till master and till history rows in the hub database
                        // before any import starts.
                        myDB.deletePOSTillMaster_Duplicates();
                        myDB.deletePOSTillHistory_Duplicates();

                        // These paging variables are shared by all twelve loops below and are
                        // reset to page 1, 0 records and 1 page before each loop.
                        int intPage = 1;
                        // Asks the server for up to 1000 records per page, sent as the "pagemax"
                        // parameter.
                        int intPageMax = 1000;
                        String _strPageMax = String.valueOf(intPageMax);
                        int intTotalRecords = 0;
                        int intTotalPages = 1;
                        Date dtFrom;
                        String strServerURL2 = GENESIS.connection.ServerURL + "V2";
                        // dtFrom is SYS_DAYS days before now. It is the lower date bound for stock
                        // transactions and the cut-off for debtor, creditor and VIP history.
                        dtFrom = Utils.IncrementDay(new Date(), SYS_DAYS * -1);


                        // Fetches the RabbitMQ master data through the connection, passing the hub
                        // database, before any paged import starts.
                        GENESIS.connection.getSysRabbitMQMaster(myDB);

                        // Every paged import follows this pattern: request a page, stop on a null
                        // response, a non-array RESULT or a non-zero CODE, otherwise save the
                        // records and move on. intPage is replaced by the server's PAGE and then
                        // incremented, and the loop runs while it is at most TOTAL_PAGES. For
                        // example, with TOTAL_PAGES 3 the pages requested are 1, 2 and 3, and the
                        // loop stops when intPage becomes 4.
                        do {
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/STKCPRHDR");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("only_active", "Y");
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            // AddGlobalParams returns the multimap to send, so its result is
                            // assigned back instead of relying on the original being changed in
                            // place.
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            // A null response ends this dataset without adding an error entry, and
                            // the next dataset is still requested.
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            // A CODE of "0" means success. Any other code adds "[STKCPRHDR]" and
                            // the server's MESSAGE to the errors and stops paging this dataset
                            // only.
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                // A successful response whose RESULT is missing or not an array
                                // ends paging without an error entry.
                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    // The totals are read again from each page, so intTotalRecords
                                    // ends up holding the RESULT_TOTAL of the last page received.
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    // Only the first page logs the server's TOTAL_RECORDS. That is
                                    // a different field from the RESULT_TOTAL used in the success
                                    // message.
                                    if (intPage == 1)
                                        Log.i(TAG, "TOTAL [STKCPRHDR] [" + ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_RECORDS") + "]");

                                    STKCPRHDR stkcprhdr;
                                    JsonObject rec;
                                    List<String> lstIds = new ArrayList<String>();
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            stkcprhdr = JSONObjectConvert.JSON2STKCPRHDR(rec);
                                            // Headers with an empty CPRNO are skipped and not
                                            // saved.
                                            if (!stkcprhdr.CPRNO.isEmpty()) {
                                                // CO and Branch are filled together, and only when
                                                // CO is empty. A record that has a company but no
                                                // branch keeps its empty branch.
                                                if (stkcprhdr.CO.isEmpty()) {
                                                    stkcprhdr.CO = strCompany;
                                                    stkcprhdr.Branch = strBranch;
                                                }
                                                // Each header is written through updateSTKCPRHDR,
                                                // one record at a time.
                                                STKDB.updateSTKCPRHDR(stkcprhdr);
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[STKCPRHDR]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        // The success line reports the server's RESULT_TOTAL, not the number of
                        // rows saved locally. Records skipped for an empty key are still counted
                        // in it.
                        if (intTotalRecords > 0)
                            strSuccess.append("Contract Promotion Headers <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // Contract promotion details are pulled with the same paging, stopping
                            // rules and error tagging as the headers above, under "[STKCPRDET]".
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/STKCPRDET");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("only_active", "Y");
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (intPage == 1)
                                        Log.i(TAG, "TOTAL [STKCPRDET] [" + ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_RECORDS") + "]");

                                    STKCprDet stkcprdet;
                                    JsonObject rec;
                                    List<String> lstIds = new ArrayList<String>();
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            stkcprdet = JSONObjectConvert.JSON2STKCPRDET(rec);
                                            // As with the headers, details with an empty CPRNO are
                                            // dropped.
                                            if (!stkcprdet.CPRNO.isEmpty()) {
                                                if (stkcprdet.CO.isEmpty()) {
                                                    stkcprdet.CO = strCompany;
                                                    stkcprdet.Branch = strBranch;
                                                }
                                                // Details are stored through
                                                // updatePROMO_CONTRACT_PRICE, not through a method
                                                // named after STKCPRDET.
                                                STKDB.updatePROMO_CONTRACT_PRICE(stkcprdet);
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[STKCPRDET]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("Contract Promotion Details <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // Variant promotion headers use the same paging. Here the key is the
                            // numeric VARIANTPROMO, and the branch field is BRANCH rather than
                            // Branch.
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/STKVARPROMHDR");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("only_active", "Y");
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (intPage == 1)
                                        Log.i(TAG, "TOTAL [STKVARPROMHDR] [" + ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_RECORDS") + "]");

                                    PROMO_VARIANT_HDR promo_variant_hdr;
                                    JsonObject rec;
                                    List<String> lstIds = new ArrayList<String>();
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            promo_variant_hdr = JSONObjectConvert.JSON2PROMO_VARIANT_HDR(rec);
                                            // Only headers with a positive VARIANTPROMO are saved,
                                            // so records where it is 0 or negative are skipped.
                                            if (promo_variant_hdr.VARIANTPROMO > 0) {
                                                if (promo_variant_hdr.CO.isEmpty()) {
                                                    promo_variant_hdr.CO = strCompany;
                                                    promo_variant_hdr.BRANCH = strBranch;
                                                }
                                                STKDB.updatePROMO_VARIANT_HDR(promo_variant_hdr);
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[STKVARPROMHDR]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("Variant Promotion Headers <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // Variant promotion prices follow the header loop, again keyed on a
                            // positive VARIANTPROMO and reported under "[STKVARPROMDET]".
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/STKVARPROMDET");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("only_active", "Y");
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (intPage == 1)
                                        Log.i(TAG, "TOTAL [STKVARPROMDET] [" + ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_RECORDS") + "]");

                                    PROMO_VARIANT_PRICE promo_variant_price;
                                    JsonObject rec;
                                    List<String> lstIds = new ArrayList<String>();
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            promo_variant_price = JSONObjectConvert.JSON2PROMO_VARIANT_PRICE(rec);
                                            if (promo_variant_price.VARIANTPROMO > 0) {
                                                if (promo_variant_price.CO.isEmpty()) {
                                                    promo_variant_price.CO = strCompany;
                                                    promo_variant_price.BRANCH = strBranch;
                                                }
                                                // Each price row is written through
                                                // updatePROMO_VARIANT_PRICE after the company and
                                                // branch defaults are applied.
                                                STKDB.updatePROMO_VARIANT_PRICE(promo_variant_price);
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[STKVARPROMDET]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("Variant Promotion Details <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // VIP reward headers use the same paging, but unlike the promotion
                            // datasets there is no key check.
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/POSVIPREWARDHDR");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("only_active", "Y");
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (intPage == 1)
                                        Log.i(TAG, "TOTAL [POSVIPREWARDHDR] [" + ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_RECORDS") + "]");

                                    POSVIPRewardHdr posvipreward_hdr;
                                    JsonObject rec;
                                    List<String> lstIds = new ArrayList<String>();
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            posvipreward_hdr = JSONObjectConvert.JSON2POSVIPRewardHdr(rec);
                                            // Every VIP reward header that is not null is saved,
                                            // even one with empty identifying fields; only the
                                            // company and branch are defaulted.
                                            if (posvipreward_hdr.CO.isEmpty()) {
                                                posvipreward_hdr.CO = strCompany;
                                                posvipreward_hdr.BRANCH = strBranch;
                                            }
                                            STKDB.updatePOSVIPRewardHdr(posvipreward_hdr);
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[POSVIPREWARDHDR]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("VIP Rewards Headers <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // VIP reward details follow the same pattern as the VIP headers: no
                            // key filter, and errors are tagged "[POSVIPREWARDDET]".
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/POSVIPREWARDDET");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("only_active", "Y");
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (intPage == 1)
                                        Log.i(TAG, "TOTAL [POSVIPREWARDDET] [" + ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_RECORDS") + "]");

                                    POSVIPRewardDet posvipreward_det;
                                    JsonObject rec;
                                    List<String> lstIds = new ArrayList<String>();
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            posvipreward_det = JSONObjectConvert.JSON2POSVIPRewardDet(rec);
                                            if (posvipreward_det.CO.isEmpty()) {
                                                posvipreward_det.CO = strCompany;
                                                posvipreward_det.BRANCH = strBranch;
                                            }
                                            // Each detail is written through
                                            // updatePOSVIPRewardDet, whether or not its own fields
                                            // are filled.
                                            STKDB.updatePOSVIPRewardDet(posvipreward_det);
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[POSVIPREWARDDET]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("VIP Rewards Details <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // Combo promotion headers are keyed on COMBONO, and records with an
                            // empty COMBONO are skipped.
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/STKCOMBOHDR");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("only_active", "Y");
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (intPage == 1)
                                        Log.i(TAG, "TOTAL [STKCOMBOHDR] [" + ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_RECORDS") + "]");

                                    PROMO_COMBO_HDR promo_combo_hdr;
                                    JsonObject rec;
                                    List<String> lstIds = new ArrayList<String>();
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            promo_combo_hdr = JSONObjectConvert.JSON2PROMO_COMBO_HDR(rec);
                                            if (!promo_combo_hdr.COMBONO.isEmpty()) {
                                                if (promo_combo_hdr.CO.isEmpty()) {
                                                    promo_combo_hdr.CO = strCompany;
                                                    promo_combo_hdr.BRANCH = strBranch;
                                                }
                                                STKDB.updatePROMO_COMBO_HDR(promo_combo_hdr);
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[STKCOMBOHDR]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("Combo Promotion Headers <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // Combo promotion prices use the same COMBONO filter and are stored
                            // through updatePROMO_COMBO_PRICE.
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/STKCOMBODET");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("only_active", "Y");
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (intPage == 1)
                                        Log.i(TAG, "TOTAL [STKCOMBODET] [" + ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_RECORDS") + "]");

                                    PROMO_COMBO_PRICE promo_combo_price;
                                    JsonObject rec;
                                    List<String> lstIds = new ArrayList<String>();
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            promo_combo_price = JSONObjectConvert.JSON2PROMO_COMBO_PRICE(rec);
                                            if (!promo_combo_price.COMBONO.isEmpty()) {
                                                if (promo_combo_price.CO.isEmpty()) {
                                                    promo_combo_price.CO = strCompany;
                                                    promo_combo_price.BRANCH = strBranch;
                                                }
                                                STKDB.updatePROMO_COMBO_PRICE(promo_combo_price);
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[STKCOMBODET]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("Combo Promotion Details <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // Stock transactions are filtered by "fromdate" (dtFrom) rather than
                            // "only_active", so only the last SYS_DAYS days are requested.
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-STOCK/STKTXAN-SUMMARY");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("stkco", strCompany);
                            listRequestParams.put("stkbranch", strBranch);
                            listRequestParams.put("fromdate", GENESIS.dateFormat.format(dtFrom));
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    // Local stock transactions are deleted only when the first
                                    // page carries data. An empty response leaves the existing rows
                                    // untouched.
                                    if (intPage == 1 && !dataObj.isEmpty())
                                        STKDB.deleteSTKTxan();

                                    STKTxan stktxan;
                                    JsonObject rec;
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            // LINE is read from the raw JSON before conversion. A
                                            // non-empty LINE marks the saved row with OldTxan "Y",
                                            // and an empty or missing LINE gives "N".
                                            String strLINE = ObjectJsonUtils.JSON_String(rec, "LINE");
                                            stktxan = JSONObjectConvert.JSON2STOCKTXAN(rec);
                                            // A transaction needs both a stock code and a
                                            // warehouse; if either is empty, the row is neither
                                            // saved nor balance-checked.
                                            if (!stktxan.STOCKCODE.isEmpty() && !stktxan.WH.isEmpty()) {
                                                if (stktxan.CO.isEmpty()) {
                                                    stktxan.CO = strCompany;
                                                    stktxan.BRANCH = strBranch;
                                                }
                                                stktxan.OldTxan = strLINE.isEmpty() ? "N" : "Y";
                                                // When the server sends no DRCR, it is derived from
                                                // the transaction type. POSCSH, POSASL and STKRTD
                                                // become "C"; STKGRV, POSCSR and POSART become "D".
                                                // Any other type keeps an empty DRCR. For example,
                                                // TXTP "poscsr" matches case-insensitively and gets
                                                // "D".
                                                if (stktxan.DRCR.isEmpty() ) {
                                                    if (stktxan.TXTP.equalsIgnoreCase("POSCSH") || stktxan.TXTP.equalsIgnoreCase("POSASL")
                                                    || stktxan.TXTP.equalsIgnoreCase("STKRTD")) {
                                                        stktxan.DRCR = "C";
                                                    } else if (stktxan.TXTP.equalsIgnoreCase("STKGRV") || stktxan.TXTP.equalsIgnoreCase("POSCSR") ||
                                                            stktxan.TXTP.equalsIgnoreCase("POSART")) {
                                                        stktxan.DRCR = "D";
                                                    }
                                                }
                                                STKDB.updateSTKTxan(stktxan);

                                                try {
                                                    // Only when setting 948 is "Y", and CalcSTKBalances
                                                    // returns null for this company, branch, stock code
                                                    // and warehouse, is an empty balance row created.
                                                    // For example, the first transaction for a new item
                                                    // in warehouse "W1" creates its balance row, and
                                                    // later transactions for the same item find it and
                                                    // skip this step.
                                                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")
                                                            && null == STKDB.CalcSTKBalances(stktxan.CO, stktxan.BRANCH, stktxan.STOCKCODE, stktxan.WH)) {
                                                        STKBalance stkBalance = new STKBalance();
                                                        stkBalance.STOCKCODE = stktxan.STOCKCODE;
                                                        // The new balance row takes the profile's
                                                        // upper-cased company and branch, not the
                                                        // transaction's own CO and BRANCH, which may differ
                                                        // when the server supplied them.
                                                        stkBalance.CO = strCompany;
                                                        stkBalance.BRANCH = strBranch;
                                                        stkBalance.WH = stktxan.WH;
                                                        STKDB.updateSTKBalance(stkBalance);
                                                    }
                                                } catch (Exception ex) {
                                                    // A balance failure is only logged, so the
                                                    // transaction already saved above stays and the
                                                    // import moves on to the next record.
                                                    Log.e("IMPORT", "{STKBALANCE}" + ex.getMessage());
                                                }
                                            }
                                        }
                                    }

                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[STKTXAN-SUMMARY]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("Stock Transactions <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // Debtor transactions use the accounts parameter names "co" and
                            // "branch", and send dtFrom as "valid_history" instead of a from-date.
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-ACCOUNTS/DEBTXAN_SUMMARY");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("co", strCompany);
                            listRequestParams.put("branch", strBranch);
                            listRequestParams.put("valid_history", GENESIS.dateFormat.format(dtFrom));
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    // The call that deletes old debtor transactions for this
                                    // company, branch and cut-off runs on every page that returns
                                    // data, not only on the first page.
                                    if (!dataObj.isEmpty())
                                        ACCDB.deleteDEBTxan_OldTXAN(strCompany, strBranch, dtFrom);

                                    DEBTxan debtxan;
                                    JsonObject rec;
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            String strLINE = ObjectJsonUtils.JSON_String(rec, "LINE");
                                            debtxan = JSONObjectConvert.JSON2DEBTXAN(rec);
                                            // Only debtor rows with a non-empty Account are saved;
                                            // rows without an account are skipped.
                                            if (!debtxan.Account.isEmpty()) {
                                                if (debtxan.CO.isEmpty()) {
                                                    debtxan.CO = strCompany;
                                                    debtxan.Branch = strBranch;
                                                }
                                                debtxan.OldTxan = strLINE.isEmpty() ? "N" : "Y";
                                                // A failed local save does not stop the import. It
                                                // adds the record's recID and account to the errors,
                                                // which end up in the log.
                                                if (!ACCDB.updateDEBTxan(debtxan)) {
                                                    strErrors.append("Failed Local Save <strong>").append(debtxan.recID).append("(").append(debtxan.Account).append(")").append("</strong>!<br/>");
                                                }
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[DEBTXAN_SUMMARY]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("Debtor's Transactions <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // Creditor transactions mirror the debtor import: the same parameters,
                            // the same deletion on every non-empty page, and the same error entry
                            // for each failed save.
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-ACCOUNTS/CRDTXAN_SUMMARY");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("co", strCompany);
                            listRequestParams.put("branch", strBranch);
                            listRequestParams.put("valid_history", GENESIS.dateFormat.format(dtFrom));
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (!dataObj.isEmpty())
                                        ACCDB.deleteCRDTxan_OldTXAN(strCompany, strBranch, dtFrom);

                                    CRDTxan crdtxan;
                                    JsonObject rec;
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            String strLINE = ObjectJsonUtils.JSON_String(rec, "LINE");
                                            crdtxan = JSONObjectConvert.JSON2CRDTXAN(rec);
                                            // Creditor rows with an empty Account are skipped
                                            // before any default values are applied.
                                            if (!crdtxan.Account.isEmpty()) {
                                                if (crdtxan.CO.isEmpty()) {
                                                    crdtxan.CO = strCompany;
                                                    crdtxan.Branch = strBranch;
                                                }
                                                crdtxan.OldTxan = strLINE.isEmpty() ? "N" : "Y";
                                                if (!ACCDB.updateCRDTxan(crdtxan)) {
                                                    strErrors.append("Failed Local Save <strong>").append(crdtxan.recID).append("(").append(crdtxan.Account).append(")").append("</strong>!<br/>");
                                                }
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[CRDTXAN_SUMMARY]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("Creditor's Transactions <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        intPage = 1;
                        intTotalRecords = 0;
                        intTotalPages = 1;
                        do {
                            // VIP transactions use the same accounts-style parameters and the same
                            // deletion of old rows on every non-empty page.
                            strRequestURL = Utils.CombineURL(strServerURL2, "LOCAL-ACCOUNTS/VIPTXAN_SUMMARY");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams.put("co", strCompany);
                            listRequestParams.put("branch", strBranch);
                            listRequestParams.put("valid_history", GENESIS.dateFormat.format(dtFrom));
                            listRequestParams.put("page", String.valueOf(intPage));
                            listRequestParams.put("pagemax", _strPageMax);
                            listRequestParams.put("pagination", "Y");
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON == null) {
                                break;
                            }
                            _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                            if (_strDebugResult.equalsIgnoreCase("0")) {

                                if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                    intTotalPages = ObjectJsonUtils.JSON_Int(resultsJSON, "TOTAL_PAGES");
                                    intTotalRecords = ObjectJsonUtils.JSON_Int(resultsJSON, "RESULT_TOTAL");
                                    intPage = ObjectJsonUtils.JSON_Int(resultsJSON, "PAGE");
                                    if (!dataObj.isEmpty())
                                        ACCDB.deleteVIPTxan_OldTXAN(strCompany, strBranch, dtFrom);

                                    VIPTxan viptxan;
                                    JsonObject rec;
                                    for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                        rec = dataObj.get(iIndex).getAsJsonObject();
                                        if (rec != null) {
                                            String strLINE = ObjectJsonUtils.JSON_String(rec, "LINE");
                                            viptxan = JSONObjectConvert.JSON2VIPTXAN(rec);
                                            // A VIP transaction is saved only when VIPNo is
                                            // positive.
                                            if (viptxan.VIPNo > 0) {
                                                if (viptxan.CO.isEmpty()) {
                                                    viptxan.CO = strCompany;
                                                    // For VIP rows the branch default goes into
                                                    // SourceBranch, not a BRANCH or Branch field.
                                                    viptxan.SourceBranch = strBranch;
                                                }
                                                viptxan.OldTxan = strLINE.isEmpty() ? "N" : "Y";
                                                if (!ACCDB.updateVIPTxan(viptxan)) {
                                                    strErrors.append("Failed Local Save <strong>").append(viptxan.RecID).append("(").append(viptxan.VIPNo).append(")").append("</strong>!<br/>");
                                                }
                                            }
                                        }
                                    }
                                    intPage = intPage + 1;
                                } else {
                                    break;
                                }
                            } else {
                                strErrors.append("[VIPTXAN_SUMMARY]");
                                strErrors.append(ObjectJsonUtils.JSON_String(resultsJSON, "MESSAGE"));
                                strErrors.append("<br/>");
                                break;
                            }
                        } while (intPage <= intTotalPages);

                        if (intTotalRecords > 0)
                            strSuccess.append("VIP's Transactions <strong>" + intTotalRecords + "</strong> Imported!" + "<br/>");

                        //SETUP BANKING GL ACCOUNTS
                        setupGLAccount(1010, "E", "AdminExp", "Bank Charges - Service fees");
                        // Settings 1010 to 1014 each hold a GL account number. Any of them that is
                        // set to a positive number and missing locally is created with the type,
                        // category and description given in that call.
                        setupGLAccount(1011, "E", "Operation", "Running Cash Amount");
                        setupGLAccount(1012, "A", "Clearing", "Debit/Credit Card Clearing");
                        setupGLAccount(1013, "A", "Clearing", "Voucher Clearing");
                        setupGLAccount(1014, "A", "Clearing", "Cashback Fees Clearing");
                        //END SETUP BANKING GL ACCOUNTS

                        try {
                            // Shop templates are requested with the profile group. Company, branch
                            // and group are added after AddGlobalParams, so they go into the
                            // multimap it returned.
                            strRequestURL = Utils.CombineURL(strServerURL2, "GET-APPSTORE/SHOPTEMPLATES");
                            listRequestParams = ArrayListMultimap.create();
                            listRequestParams = GENESIS.connection.AddGlobalParams(listRequestParams, false);
                            listRequestParams.put("co_code", strCompany);
                            listRequestParams.put("branch_code", strBranch);
                            listRequestParams.put("group", GENESIS.CurrentProfile.PROFILE_GROUP);
                            resultsJSON = GENESIS.connection.web.HttpRequestJsonObject(strRequestURL, listRequestParams, "");
                            if (resultsJSON != null) {
                                _strDebugResult = ObjectJsonUtils.JSON_String(resultsJSON, "CODE");
                                if (_strDebugResult.equalsIgnoreCase("0")) {
                                    if (resultsJSON.get("RESULT") instanceof JsonArray) {
                                        JsonArray dataObj = resultsJSON.getAsJsonArray("RESULT");
                                        TemplateStore template;
                                        JsonObject rec;
                                        // Local templates are cleared only after a successful
                                        // response with an array RESULT, and then refilled. A
                                        // failed or empty-coded response keeps the old templates,
                                        // and records with an empty Code are not stored.
                                        myDB.clearTemplateStores();
                                        for (int iIndex = 0; iIndex < dataObj.size(); iIndex++) {
                                            rec = dataObj.get(iIndex).getAsJsonObject();
                                            if (rec != null) {
                                                template = JSONObjectConvert.JSON2TEMPSTORE(rec);
                                                if (!template.Code.isEmpty()) {
                                                    myDB.updateTemplateStore(template);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A template failure is logged and the run goes on to the summary
                            // step.
                            Log.e(TAG, "error", ex);
                        }

                        // By default the summary step is gated on yesterday's date relative to the
                        // start of this run.
                        Date dtFinalDate = Utils.IncrementDay(dtStart, -1);

                        try {
                            // Setting 890, when it parses as "yyyy/MM/dd", replaces that date. A
                            // parse failure or a null result keeps yesterday.
                            Date dtAgain = Utils.String2Date("yyyy/MM/dd", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 890));
                            if (dtAgain != null) {
                                dtFinalDate = dtAgain;
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "startup step failed", ex);
                        }

                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(dtFinalDate);
                        Calendar calendar2 = Calendar.getInstance();
                        // calendar2 holds the current time. With the default of yesterday, the
                        // condition is always true, so summaries and cleanup run on every sync. A
                        // date in setting 890 that is later than now holds them back until that
                        // date has passed.
                        if (calendar2.after(calendar)) {
                            try {
                                // Summaries for stock, creditor, debtor, VIP and GL transactions
                                // all receive the same SYS_DAYS window as the imports.
                                STKDB.sumSTKTxan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SYS_DAYS);
                                ACCDB.sumCRDTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SYS_DAYS);
                                ACCDB.sumDEBTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SYS_DAYS);
                                ACCDB.sumVIPTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SYS_DAYS);
                                DOCDB.sumGLGAccTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SYS_DAYS);

                                // Duplicate cleanup scope differs by table. Variants are cleaned
                                // by company only, stock tables by upper-cased company and branch,
                                // and creditor and debtor tables by the profile's CO exactly as
                                // stored, without upper-casing.
                                STKDB.deleteSTKVARIANT_Duplicates(strCompany);
                                STKDB.deleteSTKMasters_Duplicates(strCompany, strBranch);
                                STKDB.deleteSTKKitMaster_Duplicates(strCompany, strBranch);
                                STKDB.deleteSTKQuickScanSubMenus_Duplicates(strCompany, strBranch);
                                STKDB.deleteSTKQuickScan_Duplicates(strCompany, strBranch);
                                ACCDB.deleteCRDMaster_Duplicates(GENESIS.CurrentProfile.CO);
                                ACCDB.deleteCRDBalance_Duplicates(GENESIS.CurrentProfile.CO);
                                ACCDB.deleteDEBMaster_Duplicates(GENESIS.CurrentProfile.CO);
                                ACCDB.deleteDEBBalance_Duplicates(GENESIS.CurrentProfile.CO);
                            } catch (Exception ex) {
                                // Summaries and cleanup share one try, so an exception in any step
                                // skips every step after it; it is logged only.
                                Log.e(TAG, "error", ex);
                            }
                        }

                        // System templates are generated and tip articles are built from all four
                        // other databases on every run that reaches this point.
                        myDB.GenerateSystemTemplates(false);
                        myDB.GenerateNewsArticle_ForTips(STKDB, ACCDB, DOCDB, AI_DB);
                        // When setting 986 is "Y", each article returned by the TIPS search
                        // produces a notification that opens NewsRoomActivity.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 986).equalsIgnoreCase("Y")) {
                            List<NewsArticles> viewNews = myDB.searchNewsArticles("TIPS", "", "", 1, 0);
                            for (NewsArticles article : viewNews) {
                                Notify.tips(getApplicationContext(), article, NewsRoomActivity.class);
                            }
                        }
                    }

                    // Both collected buffers are written to the log on every run, including the
                    // no-connection path, where both are empty.
                    Log.i(TAG, "START: SUCCESS:" + strSuccess);
                    Log.i(TAG, "START: ERRORS:" + strErrors);

                    // Old app trigger errors are reset using the same SYS_DAYS window as the
                    // imports.
                    myDB.resetAppTriggerOldErrors(SYS_DAYS);

                    try {
                        // Capture MQTT triggers BEFORE processing so we can detect timeouts after
                        Set<Integer> mqttTriggerIds = new HashSet<>();
                        // Records the ids of the triggers returned for the "0" filter before
                        // sending. Only these ids are later checked for a reply and resent over
                        // HTTP.
                        for (AppTrigger t : myDB.getAppTriggers_First100("0")) {
                            mqttTriggerIds.add(t.RecID);
                        }

                        // Sends the queued triggers over MQTT. Replies come back separately, which
                        // is why the next call waits for them.
                        svrTask.RunLocalTriggerMqtt(false,null);
                        // Blocks for up to 22 seconds waiting for replies, then resends over HTTP
                        // any captured trigger that is still pending.
                        fallbackFailedMqttTriggers(mqttTriggerIds);
                    } finally {
                        // ServiceTask.release runs in a finally block, so it is called even when
                        // the MQTT send or the HTTP fallback throws.
                        ServiceTask.release();
                    }

                    // Audit rows are trimmed with a fixed argument of 14, independent of SYS_DAYS.
                    myDB.removeSysAudits(14);

                    // "0" is the only code that RunTrigger maps to success. It is returned even
                    // when some datasets recorded errors.
                    result1.put(0,"0");
                    result1.put(1,"");
                    return result1;
                }
                catch (Exception ex) {
                    // Any Exception inside the callable becomes "X-NULL" with its message, which
                    // may be null, and leads to a retry. An Error is not caught here and reaches
                    // RunTrigger's Throwable handler instead.
                    result1.put(0,"X-NULL");
                    result1.put(1,ex.getMessage());
                    return result1;
                }
            }).subscribeOn(Schedulers.io()).blockingFirst();

            Date dtEnd = new Date();
            // Both values are read back from the SparseArray by key, 0 for the code and 1 for the
            // message.
            String strResultCode = Utils.Number_Map_String(returnValues, 0);
            String strResultMessage = Utils.Number_Map_String(returnValues, 1);
            if (strResultCode.equalsIgnoreCase("0")){
                Log.i(TAG, "DONE: Start Up Service[" + GENESIS.DTO.format(dtEnd) + "]");
                result = ListenableWorker.Result.success();
            }else {
                Log.e(TAG, "ERROR: Start Up Service[" + GENESIS.DTO.format(dtEnd) + "]::" + strResultMessage);
                // Returning retry lets WorkManager reschedule the worker under its backoff policy.
                result = ListenableWorker.Result.retry();
            }
        }
        catch (Throwable ex) {
            // A null exception message is logged as an empty string so the log line still builds.
            String strMessage = ex.getMessage() == null ? "" : ex.getMessage();
            Log.e(TAG, "ERROR: Start Up Service[" + GENESIS.DTO.format(new Date()) + "]::" + strMessage);
            result = ListenableWorker.Result.retry();
        }
        finally {
            try {
                // The MQTT status is published after every run, successful or not, whenever a
                // helper has been created.
                if (GENESIS.mqttServiceHelper != null)
                    GENESIS.mqttServiceHelper.publishStatus();
            }catch (Exception ex) {
                Log.e(TAG, "error", ex);
            }
            // The databases are closed here on every exit path of RunTrigger.
            CloseAllDB();
        }

        return result;
    }

    /**
     * Builds the session, the service task and all five database handles from the given context.
     * If any step throws, the error is logged and whatever was already opened is closed, but the
     * worker is still constructed. RunTrigger then returns "E-0006" when myDB is missing.
     */
    public StartUpWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        try {
            session = new LOCAL_SESSION(context);
            svrTask = new ServiceTask(context);
            if (myDB == null)
                myDB = hubDB.getInstance(context);
            if (STKDB == null)
                STKDB = stockDB.getInstance(context);
            if (DOCDB == null)
                DOCDB = documentDB.getInstance(context);
            if (ACCDB == null)
                ACCDB = accountDB.getInstance(context);
            if (AI_DB == null)
                AI_DB = agentDB.getInstance(context);

        }catch (Exception ex){
            Log.e(TAG, "StartUpWorker constructor failed", ex);
            CloseAllDB();
        }
    }

    /**
     * Check MQTT-triggered items that have still not been acknowledged and execute the normal HTTP fallback path.
     */
    private void fallbackFailedMqttTriggers(Set<Integer> mqttTriggerIds) {
        // With no triggers recorded before the MQTT send, there is nothing to wait for, so the
        // method returns at once.
        if (mqttTriggerIds.isEmpty()) return;
        // The deadline is measured on elapsedRealtime, which does not jump when the wall clock is
        // changed. With 500 ms sleeps, that allows about 44 checks before the fallback.
        long deadlineAtMs = SystemClock.elapsedRealtime() + 22_000L;

        List<AppTrigger> unresolved = getPendingMqttCandidates(mqttTriggerIds);
        // Waiting ends early once every captured trigger has left the pending list, or when
        // WorkManager stops the worker.
        while (!unresolved.isEmpty() && !isStopped() && SystemClock.elapsedRealtime() < deadlineAtMs) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                // The interrupt flag is set again so later code can still see it, and the
                // remaining unresolved triggers go straight to the HTTP fallback.
                Thread.currentThread().interrupt();
                Log.w(TAG, "Interrupted while waiting for MQTT trigger replies; falling back now");
                break;
            }
            unresolved = getPendingMqttCandidates(mqttTriggerIds);
        }

        // When every captured trigger was answered over MQTT within the deadline, no HTTP call is
        // made.
        if (unresolved.isEmpty()) return;

        Log.w(TAG, "Retrying " + unresolved.size() + " unresolved MQTT triggers with HTTP");
        for (AppTrigger trigger : unresolved) {
            // A stop request ends the fallback loop, so triggers not yet resent stay pending for a
            // later run.
            if (isStopped()) break;
            Log.w(TAG, "HTTP fallback for trigger ID=" + trigger.RecID
                    + " (MQTT response: " + (trigger.RES_MSG == null ? "" : trigger.RES_MSG) + ")");
            // Each unresolved trigger is sent once over HTTP; the result is not checked here.
            svrTask.RunLocalTrigger(trigger);
        }
    }

    /**
     * Returns the current "0" triggers that were captured before the MQTT send and still have
     * SYNC_METHOD "MQTT". Triggers created after the capture, or set to another sync method, are
     * never picked up by this wait.
     */
    private List<AppTrigger> getPendingMqttCandidates(Set<Integer> mqttTriggerIds) {
        List<AppTrigger> pending = myDB.getAppTriggers_All("0");
        // The list is filtered in place, so it must be a modifiable list. Triggers that received a
        // reply drop out because they no longer appear among the "0" triggers.
        pending.removeIf(t -> !mqttTriggerIds.contains(t.RecID) || !"MQTT".equalsIgnoreCase(t.SYNC_METHOD));
        return pending;
    }

    /**
     * Only one instance runs the sync at a time, and only while it has not been stopped and the
     * app is in the foreground; otherwise it reports success without doing anything. Any Throwable
     * that escapes RunTrigger is logged and turned into a retry, and the running flag is always
     * cleared.
     */
    @NonNull
    @Override
    public Result doWork() {
        // Prevent concurrent execution of the same worker
        if (!isRunning.compareAndSet(false, true)) {
            // A skipped run reports success, so WorkManager does not schedule a retry while
            // another instance is still working.
            Log.i(TAG, "SKIP: StartUpWorker already running");
            return Result.success();
        }
        Result result = Result.success();
        try {
            // In the background, the worker reports success without running anything, so no retry
            // is queued for that case.
            if (!isStopped() && isAppInForeground())
                result = RunTrigger();
            return result;
        }catch (Throwable a)   {
            Log.e(TAG, "doWork failed", a);
            result = Result.retry();
            return result;
        }finally {
            // The flag is cleared in finally, so a later run can start no matter how this run
            // ended.
            isRunning.set(false);
        }
    }

    @Override
    public void onStopped() {
        // When WorkManager stops the worker, the database handles are closed at once. Loops that
        // check isStopped then stop themselves.
        super.onStopped();
        CloseAllDB();
        Log.i(TAG, "END: Server Check");
    }
}
