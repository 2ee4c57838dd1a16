/*
 * Runs periodic background maintenance each time an alarm broadcast arrives. If the app's own
 * process is not in the foreground, it only books the next alarm. Otherwise it reopens the local
 * databases and uses system settings, the weekday and the hour to decide whether to run the
 * trigger sync and the end-of-day routine. Both routines build a SparseArray of result code (key
 * 0) and message (key 1) inside an RxJava callable on the io scheduler, and a main-thread observer
 * logs the outcome. They share this receiver's database fields, its ServiceTask and several
 * GENESIS globals, which they temporarily overwrite and then restore. Both the background and
 * foreground paths finish by booking the next alarm with a floor of 15, unless an exception cuts
 * the foreground path short.
 */
package za.co.melsania.genesissystems.services;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.agentDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.BlueMeterStock;
import za.co.melsania.genesissystems.model.BlueStock;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * onReceive sets mContext, session and svrTask on each foreground delivery before either routine
 * reads them, so every field below reflects the latest delivery to this instance.
 */
public class WorkReceiver extends BroadcastReceiver {
    /**
     * Set on every delivery and read from io threads by both routines for the network check,
     * GENESIS re-initialisation and the refresh broadcast.
     */
    private Context mContext;
    /**
     * Hub database handle holding app params, mail triggers, report templates, logs and Blue meter
     * and voucher stock. Both routines return E-0006 when it is null.
     */
    private hubDB myDB;
    private stockDB STKDB;
    private documentDB DOCDB;
    private accountDB ACCDB;
    private agentDB AI_DB;
    /**
     * Rebuilt on each foreground delivery from the current handles and passed to the device
     * end-of-day report generator.
     */
    public StatsUtils STATS;
    /**
     * Supplies APP_ID and APP_MODULE when either routine has to call GENESIS.ini.
     */
    private LOCAL_SESSION session;
    /**
     * Created anew for each foreground delivery. Its REFRESH and REFRESH_LOCAL flags, read by
     * RefreshActivity, decide whether a refresh broadcast goes out.
     */
    ServiceTask svrTask;

    @SuppressWarnings("deprecation")
    private boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager =
                    (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processInfos =
                    activityManager.getRunningAppProcesses();
            // getRunningAppProcesses can return null when no processes are reported.
            if (processInfos == null) {
                return false;
            }
            String pkg = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo proc : processInfos) {
                if (proc.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && proc.processName.equals(pkg)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            Log.e("ACME-POS", "isAppInForeground failed", e);
        }
        return false;
    }

    /**
     * Closes the five handles in a fixed order, each in its own try so that one failing close does
     * not stop the others. The fields keep their references after closing.
     */
    void CloseAllDB() {
        //CLOSE MY DATABASE CONNECTION
        try {
            if (ACCDB != null) {
                ACCDB.close();
            }
        } catch (Exception ex) {
            // fillInStackTrace only refreshes the exception's trace and nothing is logged, so
            // close failures pass silently.
            ex.fillInStackTrace();
        }
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            if (STKDB != null) {
                STKDB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            if (DOCDB != null) {
                DOCDB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            if (AI_DB != null) {
                AI_DB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public void onReceive(Context Context, Intent intent) {
        mContext = Context;

        // Skip trigger work when app is in background
        if (!isAppInForeground(Context)) {
            try {
                // Setting 16 is the period handed to AlarmScheduler, and Math.max clamps it to at
                // least 15: a value of "5" gives 15 and "30" gives 30.
                int PERIOD = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 16));
                AlarmScheduler.scheduleNext(mContext, Math.max(PERIOD, 15), WorkReceiver.class);
            } catch (Exception WorkRcvError) {
                Log.e("ACME-POS", "WorkReceiver ERROR:" + WorkRcvError.getMessage());
            }
            return;
        }

        try {
            Log.i("ACME-POS", "WorkReceiver[" + GENESIS.DTO.format(new Date()) + "]");

            session = new LOCAL_SESSION(Context);
            svrTask = new ServiceTask(mContext);

            // Closes any handles an earlier delivery left in the fields before fetching instances.
            // The getInstance calls below run only for fields that are still null.
            CloseAllDB();
            if (myDB == null) {
                myDB = hubDB.getInstance(Context);
            }
            if (STKDB == null) {
                STKDB = stockDB.getInstance(Context);
            }
            if (DOCDB == null) {
                DOCDB = documentDB.getInstance(Context);
            }
            if (ACCDB == null) {
                ACCDB = accountDB.getInstance(Context);
            }
            if (AI_DB == null) {
                AI_DB = agentDB.getInstance(Context);
            }

            // Built only after all handles are set, because StatsUtils receives them at
            // construction.
            STATS = new StatsUtils(mContext, myDB, DOCDB, STKDB, ACCDB);

            //Exclude Trigger if execution is outside SYSTEM_SETTINGS End-Of-Day & Start-Of-Day
            String STR_SOD = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 934);
            // Blank settings 934 and 971 fall back to 21 and 7, and String2Int turns them into the
            // hour bounds checked below.
            if (STR_SOD.isEmpty()) { STR_SOD = "21"; }
            String STR_EOD = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 971);
            if (STR_EOD.isEmpty()) { STR_EOD = "7"; }
            int EOD = Utils.String2Int(STR_EOD);
            int SOD = Utils.String2Int(STR_SOD);

            //Do we work only on weekdays?
            boolean Proceed = true;
            // Day and hour come from the device's default time zone, so both windows follow local
            // clock time.
            Calendar calendar = Calendar.getInstance();
            int day = calendar.get(Calendar.DAY_OF_WEEK);
            int HOUR = calendar.get(Calendar.HOUR_OF_DAY);
            // A weekend day alone stops the sync. The end-of-day call below applies the same
            // weekend rule on its own.
            if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
                Proceed = false;
            }

            //Within working hours
            if (Proceed) {
                // With the defaults EOD = 7 and SOD = 21, trigger work runs only from 07:00 to
                // 20:59. An hour of 6 or 21 stops it. EOD is the lower bound and SOD is the
                // exclusive upper bound here.
                if (HOUR < EOD || HOUR >= SOD) {
                    Proceed = false;
                }
            }
            if (Proceed) {
                // Reached only on a weekday inside the working hours. For example, a Tuesday at
                // 14:00 with the defaults passes both checks.
                RunTrigger();
            }
            // The end-of-day window opens at hour SOD, when the working hours above have closed,
            // so only the weekday rule holds it back.
            if (day != Calendar.SATURDAY && day != Calendar.SUNDAY) {
                // Called on every weekday foreground delivery, including during working hours.
                // RunEODTrigger's own time check turns away calls that fall outside its window.
                RunEODTrigger();
            }

            // Reschedule next alarm
            int PERIOD = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 16));
            if (PERIOD < 15) {
                PERIOD = 15;
            }
            AlarmScheduler.scheduleNext(mContext, PERIOD, WorkReceiver.class);

        } catch (Exception WorkRcvError) {
            Log.e("ACME-POS", "WorkReceiver ERROR:" + WorkRcvError.getMessage());
        }
    }

    /**
     * Synchronises triggers with the server on an io thread. It checks the network, re-initialises
     * GENESIS if needed and validates the profile and hub database. Then, while holding the
     * ServiceTask lock, it runs the local MQTT trigger, the server trigger, an S2S-only parked GRV
     * pull and the trigger upload. Afterwards it stamps the last-activity parameter, reloads
     * SYSTEM_SETTINGS and checks the version and shop devices. The main-thread observer logs the
     * result code and calls RefreshActivity on "0".
     */
    void RunTrigger() {
        try {
            Observable.fromCallable(() -> {
                SparseArray<String> results = new SparseArray<>();
                try {

                    // Without a network the run ends with E-0006 before any GENESIS state is
                    // touched.
                    if (!Utils.isNetworkConnected(mContext)) {
                        results.put(0,"E-0006");
                        results.put(1,"No network connection. Please check your connection and try again.");
                        return results;
                    }

                    Log.i("ACME-POS", "START: WorkReceiver Trigger[" + GENESIS.DTO.format(new Date()) + "]");

                    //PREVENT CODES FROM CONNECTION CLASS WHEN NO CONNECTION CAN BE ESTABLISHED
                    if (GENESIS.NeedsRestart() || GENESIS.connection == null) {
                        // Re-initialises the shared GENESIS state from the session's app id and
                        // module. If connection is still null afterwards, the else branch only
                        // logs.
                        GENESIS.ini(mContext, session.APP_ID, session.APP_MODULE);
                    }

                    if (GENESIS.connection != null) {
                        CloseAllDB();

                        // A missing profile or hub database ends the run with E-0006 before any
                        // global is altered.
                        if (GENESIS.CurrentProfile == null) {
                            results.put(0,"E-0006");
                            results.put(1,"There is no active profile.");
                            return results;
                        }

                        if (myDB == null) {
                            results.put(0,"E-0006");
                            results.put(1,"There is no database connection.");
                            return results;
                        }

                        // Skip license check
                        String SAVED_SKIP = GENESIS.API_LICENSE_SKIP;
                        // Forces the license skip flag to Y for the server calls. The saved value
                        // is put back on both exits below: the SKIP return and the finally block.
                        GENESIS.API_LICENSE_SKIP = "Y";
                        // Ensure non-empty user code
                        String SAVED_USERCODE = GENESIS.CURRENT_USERCODE;
                        // A blank user code is replaced by T for the run, and a non-blank one is
                        // left as it is. This relies on CURRENT_USERCODE being non-null, since
                        // isEmpty is called on it.
                        if (GENESIS.CURRENT_USERCODE.isEmpty()) {
                            GENESIS.CURRENT_USERCODE = "T";
                        }

                        // When tryAcquire returns false, this run restores both globals and
                        // reports SKIP, which the observer writes to the error log.
                        if (!ServiceTask.tryAcquire()) {
                            GENESIS.API_LICENSE_SKIP = SAVED_SKIP;
                            GENESIS.CURRENT_USERCODE = SAVED_USERCODE;
                            results.put(0, "SKIP");
                            results.put(1, "ServiceTask already running");
                            return results;
                        }
                        try {
                            // Order matters here: local MQTT trigger, then server trigger, then
                            // the S2S pull, then the upload of server triggers.
                            svrTask.RunLocalTriggerMqtt(false, null);
                            svrTask.RunServerTrigger();

                            //Special Trigger
                            if (GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("S2S")) {
                                String TODAY = GENESIS.dateFormat.format(new Date());
                                GENESIS.connection.PARK_GRV_3RD_PARTY(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "BRAND2MARKET", TODAY, TODAY);
                            }

                            svrTask.UploadSvrTrig();
                        } finally {
                            // release pairs with the successful tryAcquire above. The finally
                            // makes sure it and the global restore happen even when a server call
                            // throws, after which the outer catch returns X-NULL.
                            ServiceTask.release();
                            GENESIS.API_LICENSE_SKIP = SAVED_SKIP;
                            GENESIS.CURRENT_USERCODE = SAVED_USERCODE;
                        }

                        // Param 17 records the last-activity timestamp. SYSTEM_SETTINGS is then
                        // read back from the hub database so the in-memory copy matches what was
                        // written.
                        myDB.updateAppParam("SYS", "SYS", 17, GENESIS.DTO.format(new Date())); //LAST APP ACTIVITY
                        GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");

                        //Check App Version
                        GENESIS.connection.CheckVersion(myDB, GENESIS.CURRENT_APPID);

                        //SHOP DEVICES
                        GENESIS.connection.CheckShopDevices(myDB, GENESIS.CurrentProfile.ServerCode);

                        //Cleanup
                        GENESIS.connection.web.CleanNetRequests();

                    } else {
                        // A connection that is still null after ini is only logged. The run still
                        // ends with code 0, so the observer logs DONE and calls RefreshActivity.
                        Log.e("ACME-POS", "NO CONNECTION");
                    }

                    results.put(0, "0");
                    results.put(1, "");
                    return results;
                } catch (Exception ex) {
                    // Any Exception inside the callable becomes X-NULL with its message, so the
                    // stream normally emits once and completes. onError sees only Throwables that
                    // are not Exceptions, or failures raised by RxJava itself.
                    results.put(0, "X-NULL");
                    results.put(1, ex.getMessage());
                    return results;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }
                        @Override
                        public void onNext(SparseArray<String> results) {
                            try{
                                String ErrorCode = Utils.Number_Map_String(results, 0);
                                String ErrorMessage = Utils.Number_Map_String(results, 1);
                                // Key 2 is read but its value is not used.
                                Utils.Number_Map_String(results, 2);

                                // Only code 0 counts as success. E-0006, SKIP and X-NULL all go to
                                // the error log with key 1 as the message.
                                if (ErrorCode.equalsIgnoreCase("0")){
                                    Log.i("ACME-POS", "DONE: WorkReceiver Trigger[" + GENESIS.DTO.format(new Date()) + "]");
                                    RefreshActivity();
                                }else{
                                    Log.e("ACME-POS", "ERROR: WorkReceiver["+ GENESIS.DTO.format(new Date()) + "]::" + ErrorMessage);
                                }

                            }catch (Exception ex){
                                Log.e("ACME-POS", "ERROR: WorkReceiver["+ GENESIS.DTO.format(new Date()) + "]::" + ex.getMessage());
                            }
                        }
                        @Override
                        public void onError(Throwable e)
                        {
                            Log.e("ACME-POS", "ERROR: WorkReceiver["+ GENESIS.DTO.format(new Date()) + "]::" + e.getMessage());
                        }
                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Throwable WorkErrorEx) {
            // Catches failures while building or subscribing to the stream. String.valueOf turns a
            // null message into the text "null" for the log call.
            Log.e("ACME-POS", String.valueOf(WorkErrorEx.getMessage()));
        } finally {
            try {
                // Publishing the MQTT status and closing the handles happen on the calling thread
                // once subscribe returns, whatever the scheduling outcome. A failure to publish is
                // swallowed so the close still runs.
                if (GENESIS.mqttServiceHelper != null) {
                    GENESIS.mqttServiceHelper.publishStatus();
                }
            } catch (Exception exFinal) {
                exFinal.fillInStackTrace();
            }
            CloseAllDB();
        }
    }

    /**
     * Runs the end-of-day routine on an io thread after the same network, connection, profile and
     * database checks as RunTrigger. It then does work only when its time check against the SOD
     * hour passes. The work purges old triggers and licenses, repairs duplicate transactions,
     * uploads the audit log, refreshes version data, queues report emails as mail triggers, trims
     * old data, settles Blue meter and voucher stock, and reports the shop device's end of day.
     * Unlike RunTrigger, it takes no ServiceTask lock and its observer never calls
     * RefreshActivity.
     */
    void RunEODTrigger(){
        try {
            Observable.fromCallable(() -> {
                SparseArray<String> results = new SparseArray<>();
                try {

                    if (!Utils.isNetworkConnected(mContext)) {
                        results.put(0,"E-0006");
                        results.put(1,"No network connection. Please check your connection and try again.");
                        return results;
                    }

                    Log.i("ACME-POS", "START: EOD Trigger[" + GENESIS.DTO.format(new Date()) + "]");

                    //PREVENT CODES FROM CONNECTION CLASS WHEN NO CONNECTION CAN BE ESTABLISHED
                    if (GENESIS.NeedsRestart() || GENESIS.connection == null) {
                        GENESIS.ini(mContext, session.APP_ID, session.APP_MODULE);
                    }

                    if (GENESIS.connection != null) {
                        CloseAllDB();

                        if (GENESIS.CurrentProfile == null) {
                            results.put(0,"E-0006");
                            results.put(1,"There is no active profile.");
                            return results;
                        }

                        if (myDB == null) {
                            results.put(0,"E-0006");
                            results.put(1,"There is no database connection.");
                            return results;
                        }

                        //Ensure EOD
                        String STR_SOD = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 934);
                        // SOD is read again on the io thread rather than passed in, falling back
                        // to 21 when blank, as onReceive does.
                        if (STR_SOD.isEmpty()) {
                            STR_SOD = "21";
                        }
                        // Builds today's date plus SOD:00:00 and parses it with the pattern
                        // yyyy/MM/dd HH:mm:ss, so GENESIS.dateFormat must produce yyyy/MM/dd for
                        // the text to line up. The routine continues only when diff is between 0
                        // and 1800 inclusive: a diff of 600 passes, while -60 or 1801 ends the run
                        // with E-0006.
                        long diff = Utils.getTimeAgo_Seconds(GENESIS.dateFormat.format(new Date()) + " " + STR_SOD + ":00:00", "yyyy/MM/dd HH:mm:ss");
                        if (diff < 0) {
                            Log.e("ACME-POS", "EOD Expired");
                            results.put(0,"E-0006");
                            results.put(1,"The end-of-day window has expired.");
                            return results;
                        }
                        // 30 * 60 = 1800 seconds is the width of the window.
                        if (diff > 30 * 60) {
                            Log.e("ACME-POS", "EOD Expired");
                            results.put(0,"E-0006");
                            results.put(1,"The end-of-day window has expired.");
                            return results;
                        }

                        //Delete old APP_TRIGS
                        myDB.deleteAppTriggerOldSuccess(2);

                        //Release order license
                        GENESIS.connection.ReleaseLicenseOld(GENESIS.CurrentProfile, 15);

                        // Skip license check
                        String EOD_SAVED_SKIP = GENESIS.API_LICENSE_SKIP;
                        // Same save-and-override of the license flag and user code as in
                        // RunTrigger. Here the restore below is not in a finally, so it happens
                        // only when every call up to UploadSysAudit returns normally.
                        GENESIS.API_LICENSE_SKIP = "Y";
                        // Ensure non-empty user code
                        String EOD_SAVED_USERCODE = GENESIS.CURRENT_USERCODE;
                        if (GENESIS.CURRENT_USERCODE.isEmpty()) {
                            GENESIS.CURRENT_USERCODE = "T";
                        }

                        //Check And Delete Duplicate Txans
                        GENESIS.connection.FixDBIssues();
                        GENESIS.connection.REMOVE_DUPLICATE_TXANS("DEB");//Debtors
                        GENESIS.connection.REMOVE_DUPLICATE_TXANS("CRD");//Creditors
                        GENESIS.connection.REMOVE_DUPLICATE_TXANS("STK");//Stock

                        // Upload Sys_Audit logs
                        svrTask.UploadSysAudit();

                        GENESIS.API_LICENSE_SKIP = EOD_SAVED_SKIP;
                        GENESIS.CURRENT_USERCODE = EOD_SAVED_USERCODE;

                        myDB.updateAppParam("SYS","SYS",17, GENESIS.DTO.format(new Date())); //LAST APP ACTIVITY
                        GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS","SYS");

                        //Check App Version
                        String LatestAppVERSION = Utils.Number_Map_String(GENESIS.connection.CheckVersion(myDB, GENESIS.CURRENT_APPID),2);

                        //Check App Notes
                        int LatestAppNote_LineID = myDB.lastAppNotes_LINE(GENESIS.CURRENT_APPID);
                        // Passes key 2 of CheckVersion's result and the last stored note line id
                        // for this app id to CheckVersionNotes.
                        GENESIS.connection.CheckVersionNotes(myDB, GENESIS.CURRENT_APPID, LatestAppVERSION, LatestAppNote_LineID);

                        //ChatBot Shops
                        GENESIS.connection.CheckGenChatShops(myDB, GENESIS.CurrentProfile.ServerCode);

                        //Get TRIM
                        String SET_TRIM = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250);
                        // Setting 250 is the day count passed to the trim and sum helpers below.
                        // Any parsed value of 5 or less falls back to 14: "3" gives 14 and "30"
                        // gives 30.
                        int TRIM = Utils.String2Int(SET_TRIM);
                        if (TRIM <= 5) {
                            TRIM = 14; //Fall back
                        }

                        //SysBranch
                        SysBranch sysBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

                        //DayReport
                        Date TODAY = new Date();
                        // The device report is queued only when setting 952 is not Y, company
                        // param 58 is non-empty, and the profile's branch exists with an email.
                        // Otherwise nothing is queued and nothing is logged.
                        try {
                            String ADMIN_MAIL = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 952);
                            if (!ADMIN_MAIL.equalsIgnoreCase("Y")) {
                                String inIncaReport = Utils.Number_Map_String(GENESIS.CO_Param, 58);
                                if (!inIncaReport.isEmpty()) {
                                    if (sysBranch != null) {
                                        if (!sysBranch.BREmail.isEmpty()) {
                                            String DEF_SUBJECT = "EOD Report: " + sysBranch.BRName + " (" + GENESIS.dateFormat.format(TODAY) + ")";
                                            String DEF_BODY = "Please find attached reports for <b>" + GENESIS.dateFormat.format(TODAY) + "</b>.";
                                            String DEF_TITLE = "End Of Day <b>" + GENESIS.dateFormat.format(TODAY) + "</b>";
                                            // The file name joins the device id and today's
                                            // file-format date, so a rerun on the same day targets
                                            // the same file, which is deleted before generation.
                                            String REPORT_FILE = "EOD_" + GENESIS.DEVICE_ID + "_" + GENESIS.dateFileFormat.format(TODAY) +"_SHEET.xlsx";
                                            File EODBranch_Excel = new File(GENESIS.EXCEL_DIR, REPORT_FILE);
                                            // Saved with STATUS 0 and TRIES 0 as a queued mail
                                            // task, with the generated report path going into
                                            // PARAM_2.
                                            MailTrigger eodTrig = new MailTrigger();
                                            eodTrig.CO = sysBranch.CO;
                                            eodTrig.BRANCH = sysBranch.Branch;
                                            eodTrig.TASK_ACTION = "";
                                            eodTrig.TRIES = 0;
                                            eodTrig.TASK = "EOD_REPORT";
                                            eodTrig.MAIL_TO = sysBranch.BREmail;
                                            eodTrig.MAIL_BODY = DEF_BODY;
                                            eodTrig.MAIL_SUBJECT = DEF_SUBJECT;
                                            eodTrig.MAIL_TITLE = DEF_TITLE;
                                            eodTrig.REQ_DATE = GENESIS.dateFormat.format(TODAY);
                                            eodTrig.REQ_TIME = GENESIS.timeFormat.format(TODAY);
                                            eodTrig.REQ_USER = GENESIS.CURRENT_USERCODE;
                                            eodTrig.STATUS = "0";
                                            eodTrig.STOCKCODE = "";
                                            eodTrig.LINKCODE = "";
                                            eodTrig.NEEDS_ATTACHMENT = "Y";
                                            try {
                                                if (EODBranch_Excel.exists()) {
                                                    EODBranch_Excel.delete();
                                                }
                                            } catch (Exception exDelete) {
                                                exDelete.fillInStackTrace();
                                            }
                                            File ReportFile = ReportUtils.GenerateDevice_Report_Excel(STATS, myDB, DOCDB, STKDB, ACCDB, EODBranch_Excel.getPath(), sysBranch, TODAY);
                                            // If generation returns null, the trigger is still
                                            // saved, with PARAM_2 unset but NEEDS_ATTACHMENT still
                                            // Y.
                                            if (ReportFile != null) {
                                                eodTrig.PARAM_2 = ReportFile.getAbsolutePath();
                                            }
                                            myDB.updateMailTrigger(eodTrig);
                                        }
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // A failure here is logged under EOD_REPORT and the routine carries on
                            // with the templates.
                            Log.e("EOD_REPORT",  "ERROR:" + ex.getMessage());
                        }

                        //Generate System Templates
                        try {
                            // Blank and zero filters are passed to the search. Only an empty
                            // result calls GenerateSystemTemplates(true), so existing templates
                            // are left as they are.
                            List<ReportTemplate> templateList = myDB.searchReportTemplate( GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "", "","", 0, 0);
                            if (templateList.isEmpty()) {
                                myDB.GenerateSystemTemplates(true);
                            }
                        }catch (Exception ex){
                            Log.e("EOD_REPORT",  "ERROR:" + ex.getMessage());
                        }

                        //Branch EOD Reports
                        try {
                            if (sysBranch != null) {
                                if (!sysBranch.BREmail.isEmpty()) {
                                    // Each auto report of type EOD for the branch becomes its own
                                    // mail trigger to the branch email. The per-template try lets
                                    // one failing report leave the others queued.
                                    List<ReportTemplate> templateList = myDB.searchAutoReports(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "EOD", "", 0, 0);
                                    for (ReportTemplate template : templateList) {
                                        try {
                                            String DEF_BODY = template.DESCRIPTION + "<br/>Please find attached report.";
                                            // The name depends only on template code and branch,
                                            // so each day's run replaces the previous file.
                                            String REPORT_FILE = "REPORT_" + template.CODE + "_" + template.BRANCH + "_SHEETS.xlsx";
                                            File EODBranch_Excel = new File(GENESIS.EXCEL_DIR, REPORT_FILE);
                                            MailTrigger reportTrig = new MailTrigger();
                                            reportTrig.CO = template.CO;
                                            reportTrig.BRANCH = template.BRANCH;
                                            reportTrig.TASK_ACTION = "";
                                            reportTrig.TRIES = 0;
                                            reportTrig.TASK = "TEMPLATE_REPORT";
                                            reportTrig.MAIL_TO = sysBranch.BREmail;
                                            reportTrig.MAIL_BODY = DEF_BODY;
                                            reportTrig.MAIL_SUBJECT = sysBranch.Branch + "'s " + template.NAME;
                                            reportTrig.DOCNO = String.valueOf(template.CODE);
                                            reportTrig.REQ_DATE = GENESIS.dateFormat.format(TODAY);
                                            reportTrig.REQ_TIME = GENESIS.timeFormat.format(TODAY);
                                            reportTrig.REQ_USER = GENESIS.CURRENT_USERCODE;
                                            reportTrig.STATUS = "0";
                                            reportTrig.STOCKCODE = "";
                                            reportTrig.LINKCODE = "";
                                            // The template code is written to both DOCNO and
                                            // ACCOUNT of the trigger.
                                            reportTrig.ACCOUNT = template.CODE;
                                            reportTrig.NEEDS_ATTACHMENT = "Y";
                                            try {
                                                if (EODBranch_Excel.exists()) {
                                                    EODBranch_Excel.delete();
                                                }
                                            } catch (Exception exDelete) {
                                                exDelete.fillInStackTrace();
                                            }
                                            File ReportFile = ReportUtils.GenerateReport_Excel(myDB, DOCDB, STKDB, ACCDB, EODBranch_Excel.getPath(), template, "", "", "", "", "");
                                            if (ReportFile != null) {
                                                reportTrig.PARAM_2 = ReportFile.getAbsolutePath();
                                            }
                                            myDB.updateMailTrigger(reportTrig);
                                        }catch (Exception ex) {
                                            Log.e("EOD_REPORT", "ERROR:" + ex.getMessage());
                                        }
                                    }
                                }
                            }
                        }catch (Exception ex) {
                            Log.e("EOD_REPORT",  "ERROR:" + ex.getMessage());
                        }

                        //Clean Up
                        try{
                            //App Logs
                            myDB.deleteAppLogs_InDays(TRIM);
                            // Log and notification retention both use TRIM. The document deletions
                            // further down use a fixed 60 instead.
                            myDB.deleteAppNotifications_InDays(TRIM);

                            //API Logs
                            myDB.deleteAPILogs_InDays(TRIM);

                            //SysParams
                            myDB.deleteSysParams_Duplicates(GENESIS.CurrentProfile.CO);

                            //WareTxans
                            STKDB.deleteSTKMasters_Duplicates(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                            // Stock, creditor, debtor, loyalty and GL transaction sums all receive
                            // the same TRIM value.
                            STKDB.sumSTKTxan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, TRIM);

                            //Creditors
                            ACCDB.sumCRDTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, TRIM);

                            //Debtors
                            ACCDB.sumDEBTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, TRIM);

                            //Loyaltyship
                            ACCDB.sumVIPTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, TRIM);

                            //GLG Txans
                            DOCDB.sumGLGAccTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, TRIM);

                            //Stock stats
                            STKDB.deleteSTKDailyStats_Days(TRIM);
                            STKDB.deleteSTKKitSales_Days(TRIM);

                            //Orders
                            DOCDB.deleteORDHeader_Days(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, 60);
                            // Orders, documents, parked documents, vouchers, VIP documents and
                            // payouts all use a fixed 60 whatever setting 250 holds. Vouchers are
                            // scoped by company only.
                            DOCDB.deleteDOCHeader_Days(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, 60);
                            DOCDB.deleteParkDOCHeader_Days(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, 60);
                            DOCDB.deletePOSVoucher_Days(GENESIS.CurrentProfile.CO, 60);
                            DOCDB.deletePOSVIPDocs_Days(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, 60);
                            DOCDB.deletePOSPayouts_Days(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, 60);
                        }catch (Exception ex){
                            Log.e("EOD_REPORT",  "ERROR:" + ex.getMessage());
                        }

                        //METER & VOUCHERS
                        try {
                            // Rows returned for the TRIM window are settled one by one. Paid rows
                            // are deleted locally. Unpaid rows are cancelled remotely first and
                            // deleted only when key 0 of the reply is 0; any other reply leaves
                            // the row for a later end-of-day run.
                            List<BlueMeterStock> METERList = myDB.searchBlueMeterStocks_InDays(TRIM, "", 0, 0);
                            for (BlueMeterStock stk : METERList) {
                                if (stk.PAID.equalsIgnoreCase("Y")) {
                                    myDB.deleteBlueMeterStock(stk.RecID);
                                } else {
                                    String DeleteMsg = Utils.Number_Map_String(GENESIS.connection.CancelBlueLabelMeter(stk.TransRef), 0);
                                    if (DeleteMsg.equalsIgnoreCase("0")) {
                                        myDB.deleteBlueMeterStock(stk.RecID);
                                    }
                                }
                            }
                            //VOUCHERS
                            List<BlueStock> VCHLIST = myDB.searchBlueStocks_InDays(TRIM, "", 0, 0);
                            for (BlueStock stk : VCHLIST) {
                                if (stk.PAID.equalsIgnoreCase("Y")) {
                                    myDB.deleteBlueStock(stk.RecID);
                                } else {
                                    // The voucher cancel call needs both TransRef and Reference,
                                    // while the meter cancel call needs only TransRef.
                                    String DeleteMsg = Utils.Number_Map_String(GENESIS.connection.CancelBlueLabelVoucher(stk.TransRef, stk.Reference), 0);
                                    if (DeleteMsg.equalsIgnoreCase("0")) {
                                        myDB.deleteBlueStock(stk.RecID);
                                    }
                                }
                            }
                        }catch (Exception ex){
                            // An exception in either loop ends both, so the remaining meter and
                            // voucher rows wait for the next run.
                            Log.e("EOD_REPORT",  "ERROR:" + ex.getMessage());
                        }

                        //AI Analysis Routines
                        myDB.GenerateNewsArticle_ForTips(STKDB, ACCDB, DOCDB, AI_DB);
                        // This call and the one above sit outside any inner try, so a failure in
                        // either ends the routine with X-NULL.
                        GENESIS.connection.UpdateShopDeviceEOD(GENESIS.DTO.format(TODAY), GENESIS.CurrentProfile.S2SCODE);

                        //Cleanup
                        GENESIS.connection.web.CleanNetRequests();

                    } else {
                        // As in RunTrigger, a null connection still leads to code 0.
                        Log.e("ACME-POS", "NO CONNECTION");
                    }
                    results.put(0,"0");
                    results.put(1,"");
                    return results;
                }catch (Exception ex){
                    results.put(0,"X-NULL");
                    results.put(1,ex.getMessage());
                    return results;
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(SparseArray<String> results) {
                            try{
                                String ErrorCode = Utils.Number_Map_String(results, 0);
                                String ErrorMessage = Utils.Number_Map_String(results, 1);
                                Utils.Number_Map_String(results, 2);

                                // This observer only logs the outcome; there is no refresh
                                // broadcast after an end-of-day run.
                                if (ErrorCode.equalsIgnoreCase("0")){
                                    Log.i("ACME-POS", "DONE: EOD Trigger[" + GENESIS.DTO.format(new Date()) + "]");
                                }else{
                                    Log.e("ACME-POS", "ERROR: EOD["+ GENESIS.DTO.format(new Date()) + "]::" + ErrorMessage);
                                }

                            }catch (Exception ex){
                                Log.e("ACME-POS", "ERROR: EOD["+ GENESIS.DTO.format(new Date()) + "]::" + ex.getMessage());
                            }
                        }
                        @Override
                        public void onError(Throwable e) {
                            // The log text says WorkReceiver rather than EOD, so errors from this
                            // stream read like sync errors in the log.
                            Log.e(
                                    "ACME-POS",
                                    "ERROR: WorkReceiver[" + GENESIS.DTO.format(new Date()) + "]::" + e.getMessage()
                            );
                        }
                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Throwable WorkError){
            Log.e("ACME-POS", String.valueOf(WorkError.getMessage()));
        }finally {
            // Runs on the calling thread once subscribe returns.
            CloseAllDB();
        }
    }

    /**
     * Called on the main thread after a successful sync. It sends a server_trigger broadcast
     * carrying both flags and a timestamp, but only when at least one of svrTask's REFRESH and
     * REFRESH_LOCAL flags is true.
     */
    void RefreshActivity(){
        try {
            if (!svrTask.REFRESH && !svrTask.REFRESH_LOCAL){
                Log.i("ACME-POS", "REFRESH: [NOT NEEDED] Server");
                return;
            }
            String DTO = GENESIS.DTO.format(new Date());
            Intent globalIntent = new Intent("server_trigger");
            globalIntent.putExtra("REFRESH", svrTask.REFRESH);
            globalIntent.putExtra("REFRESH_LOCAL", svrTask.REFRESH_LOCAL);
            globalIntent.putExtra("DTO", DTO);
            // The intent carries only an action and extras, so it reaches receivers registered for
            // server_trigger. Any failure is swallowed without logging.
            mContext.sendBroadcast(globalIntent);
            Log.i("ACME-POS", "REFRESH: Server POST[" + DTO + "]");
        }catch (Exception ex){
            ex.fillInStackTrace();
        }
    }
}
