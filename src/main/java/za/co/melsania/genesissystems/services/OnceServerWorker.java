/*
 * Runs one pass of server trigger work as a WorkManager worker, but only while the app process is
 * in the foreground. doWork guards against overlapping runs with a process-wide flag, then calls
 * RunTrigger, which reconnects GENESIS if needed, runs the local triggers through ServiceTask and
 * records a completion timestamp. After that, RefreshActivity broadcasts "server_trigger" so open
 * screens reload. RunTrigger's finally block publishes the MQTT status and closes the database,
 * and onStopped closes it too. The worker reports success on every path, so WorkManager never
 * retries it.
 */
package za.co.melsania.genesissystems.services;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.AppTrigger;

public class OnceServerWorker extends Worker {
    private static final String TAG = "GENESIS-SYSTEMS";
    private static final long MQTT_REPLY_TIMEOUT_MS = 22000L;
    private static final long MQTT_REPLY_POLL_MS = 500L;
    private LOCAL_SESSION session;
    ServiceTask svrTask;
    private hubDB myDB;
    /**
     * Static, so the flag is shared by all worker instances in the process.
     */
    static final AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Looks for a running process named after this package with foreground importance; a null
     * process list or any error counts as background.
     */
    private boolean isAppInForeground() {
        try {
            Context context = getApplicationContext();
            android.app.ActivityManager am =
                    (android.app.ActivityManager) context.getSystemService(
                            Context.ACTIVITY_SERVICE);

            java.util.List<android.app.ActivityManager.RunningAppProcessInfo> procs =
                    am.getRunningAppProcesses();
            if (procs == null) return false;

            String pkg = context.getPackageName();
            for (android.app.ActivityManager.RunningAppProcessInfo proc : procs) {
                if (proc.importance ==
                        android.app.ActivityManager.RunningAppProcessInfo
                                .IMPORTANCE_FOREGROUND
                        && proc.processName.equals(pkg)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            android.util.Log.e(TAG, "isAppInForeground failed", e);
        }
        return false;
    }

    void RunTrigger() {
        try {
            Log.i(TAG, "START: Server Check Once[" + GENESIS.DTO.format(new Date()) + "]");

            // Restart GENESIS if it needs a restart or has no connection
            if (GENESIS.NeedsRestart() || GENESIS.connection == null) {
                // After re-initialisation the connection is checked again, since ini may still
                // leave it null.
                GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);
            }

            if (GENESIS.connection != null) {
                // myDB stays null when the constructor failed; the finally block below still runs
                // on this early return.
                if (myDB == null)
                    return;

                //Remove old successfully run trigger records
                myDB.deleteAppTriggerOldSuccess(2);

                // Saves the global license-skip flag and user code before overriding them for the
                // trigger run; both are put back on the early return below and in the inner
                // finally.
                String skipLicense = GENESIS.API_LICENSE_SKIP;
                GENESIS.API_LICENSE_SKIP = "Y";

                String currentUsercode = GENESIS.CURRENT_USERCODE;
                if(currentUsercode.isEmpty())
                    GENESIS.CURRENT_USERCODE = "T";

                if (GENESIS.CurrentProfile != null) {
                    // Another holder of the ServiceTask lock means a trigger run is already in
                    // progress, so this pass gives up without running.
                    if (!ServiceTask.tryAcquire()) {
                        GENESIS.API_LICENSE_SKIP = skipLicense;
                        GENESIS.CURRENT_USERCODE = currentUsercode;
                        return;
                    }
                    try {
                        svrTask.RunLocalTrigger(false, null);
                    } finally {
                        ServiceTask.release();
                        GENESIS.API_LICENSE_SKIP = skipLicense;
                        GENESIS.CURRENT_USERCODE = currentUsercode;
                    }

                    String currTimeStamp = GENESIS.DTO.format(new Date());
                    // Stores the completion time in SYS parameter 17, then reloads SYSTEM_SETTINGS
                    // so the in-memory copy matches the database.
                    myDB.updateAppParam("SYS", "SYS", 17, currTimeStamp);
                    GENESIS.SYSTEM_SETTINGS = myDB.getAppParamArray("SYS", "SYS");

                    GENESIS.connection.web.CleanNetRequests();

                    Log.i(TAG, "DONE: Server Check Once [" + currTimeStamp + "]");
                }
            }else
                Log.e(TAG,"NO CONNECTION");
        } catch (Exception e) {
            Log.e(TAG, "RunTrigger error", e);
            // Restart cleanly
            GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);
        } finally {

            try {
                // Runs on every path through RunTrigger, including early returns and errors.
                if (GENESIS.mqttServiceHelper != null)//Force online status if offline
                    GENESIS.mqttServiceHelper.publishStatus();
            } catch (Exception e) { Log.e(TAG, "MQTT publish failed", e); }

            // Close the database
            CloseAllDB();
        }
    }

    private void fallbackFailedMqttTriggers(Set<Integer> dispatchedIds) {
        if (dispatchedIds.isEmpty()) return;

        long deadline = SystemClock.elapsedRealtime() + MQTT_REPLY_TIMEOUT_MS;
        List<AppTrigger> unresolved = getPendingMqttCandidates(dispatchedIds);

        while (!unresolved.isEmpty() && !isStopped() && SystemClock.elapsedRealtime() < deadline) {
            try {
                Thread.sleep(MQTT_REPLY_POLL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                Log.w(TAG, "Interrupted while waiting for MQTT trigger replies; falling back now");
                break;
            }
            unresolved = getPendingMqttCandidates(dispatchedIds);
        }

        if (unresolved.isEmpty()) return;

        Log.w(TAG, "Retrying " + unresolved.size() + " unresolved MQTT triggers with HTTP");
        for (AppTrigger trigger : unresolved) {
            if (isStopped()) return;
            String mqttResp = trigger.RES_MSG == null ? "" : trigger.RES_MSG;
            Log.w(TAG, "HTTP fallback for trigger ID=" + trigger.RecID + " (MQTT response: " + mqttResp + ")");
            svrTask.RunLocalTrigger(trigger);
        }
    }

    private List<AppTrigger> getPendingMqttCandidates(Set<Integer> dispatchedIds) {
        List<AppTrigger> triggers = myDB.getAppTriggers_All("0");
        triggers.removeIf(t ->
                !dispatchedIds.contains(t.RecID) || !"MQTT".equalsIgnoreCase(t.SYNC_METHOD));
        return triggers;
    }

    void RefreshActivity() {
        try {
            // Both flags are set by the ServiceTask run; when neither is set, no broadcast is
            // sent.
            if (svrTask.REFRESH || svrTask.REFRESH_LOCAL) {
                Context context = getApplicationContext();
                Intent intent = new Intent("server_trigger");
                // setPackage limits delivery to receivers in this app.
                intent.setPackage(context.getPackageName());

                intent.putExtra("REFRESH", svrTask.REFRESH);
                intent.putExtra("REFRESH_LOCAL", svrTask.REFRESH_LOCAL);
                String currTimeStamp = GENESIS.DTO.format(new Date());
                intent.putExtra("DTO", currTimeStamp);
                context.sendBroadcast(intent);
                Log.i(TAG, "REFRESH: Server POST["+currTimeStamp+"]");
            }else
                Log.i(TAG, "REFRESH: [NOT NEEDED] Server");
        } catch (Throwable e) {
            android.util.Log.e(TAG, "RefreshActivity failed", e);
        }
    }

    void CloseAllDB() {
        try {
            // Close the database
            if(myDB != null)
                myDB.close();

        } catch (Exception e) {
            android.util.Log.e(TAG, "CloseAllDB failed", e);
        }
    }

    /**
     * If construction fails partway, the fields that were not reached stay null; RunTrigger
     * returns early on a null myDB, and RefreshActivity catches the error from a null svrTask.
     */
    public OnceServerWorker(Context context, WorkerParameters params) {
        super(context, params);

        try {
            Context ctx = context.getApplicationContext();
            session     = new LOCAL_SESSION(ctx);
            svrTask     = new ServiceTask(ctx);
            myDB        = hubDB.getInstance(ctx);

        } catch (Exception e) {
            Log.e(TAG, "Constructor failed", e);
            CloseAllDB();
        }
    }

    @Override
    public Result doWork() {
        // Prevent concurrent runs
        if (!isRunning.compareAndSet(false, true)) {
            Log.i(TAG, "SKIP: OnceServerWorker already running");
            return Result.success();
        }

        try {
            // A stopped or backgrounded run does no work yet still reports success.
            if(isStopped() || !isAppInForeground()) return Result.success();

            RunTrigger();
            RefreshActivity();

        } catch (Throwable e) {
            Log.e(TAG, "doWork error", e);
            // Don't retry
        } finally {
            // Always release — no matter what happened
            isRunning.set(false);
        }
        return Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
        // The database may already be closed by RunTrigger's finally block, so CloseAllDB can run
        // twice for one worker.
        CloseAllDB();
        Log.i(TAG, "END: ONCE Server Check");
    }
}
