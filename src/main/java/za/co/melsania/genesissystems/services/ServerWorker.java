package za.co.melsania.genesissystems.services;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServiceTask;
import za.co.melsania.genesissystems.control.db.hubDB;

public class ServerWorker extends Worker {

    private static final String TAG = "GENESIS-SYSTEMS";
    private final LOCAL_SESSION session;
    private final ServiceTask svrTask;
    private hubDB myDB;
    /**
     * Static so the flag is shared by every ServerWorker instance in the process. WorkManager
     * builds a new Worker for each run, so an instance field could not stop two runs from
     * overlapping.
     */
    private static final java.util.concurrent.atomic.AtomicBoolean isRunning =
            new java.util.concurrent.atomic.AtomicBoolean(false);

    public ServerWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
        Context appContext = context.getApplicationContext();
        this.session = new LOCAL_SESSION(appContext);
        this.svrTask = new ServiceTask(appContext);
        this.myDB = hubDB.getInstance(appContext);
    }

    @NonNull
    @Override
    public Result doWork() {

        // ---------- Prevent overlapping runs ----------
        if (!isRunning.compareAndSet(false, true)) {
            Log.i(TAG, "SKIP: ServerWorker already running");
            // A skipped run reports success, so WorkManager does not schedule a retry for it.
            return Result.success();
        }

        try {
            // Gives way to OnceServerWorker while its flag is set. That flag is only read here,
            // never changed.
            if (isStopped() || OnceServerWorker.isRunning.get()) {
                Log.i(TAG, "SKIP: OnceServerWorker is running");
                return Result.success();
            }
            RunTrigger();
            RefreshActivity();

            return Result.success();

        } catch (Throwable t) {
            Log.e(TAG, "ServerWorker execution failed: " + t.getMessage(), t);
            return Result.retry();

        } finally {
            // The finally block also runs on the early return above, so the flag taken by
            // compareAndSet is always released.
            isRunning.set(false);
            CloseAllDB();
        }
    }
    private void CloseAllDB() {
        try {
            if (myDB != null) {
                myDB.close();
                // Clearing the field makes a second call a no-op. Both doWork's finally block and
                // onStopped call this method.
                myDB = null;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Error closing database", t);
        }
    }
    private void RunTrigger() {

        try {
            Log.i(TAG, "START: ServerWorker Check [" + GENESIS.DTO.format(new Date()) + "]");

            // Ensure GENESIS is initialized
            if (GENESIS.NeedsRestart() || GENESIS.connection == null) {
                GENESIS.ini(getApplicationContext(), session.APP_ID, session.APP_MODULE);
            }

            if (GENESIS.connection == null) {
                Log.e(TAG, "NO CONNECTION");
                return;
            }

            if (GENESIS.CurrentProfile == null) {
                return;
            }

            if (myDB == null) {
                return;
            }

            // ---------- LINK SESSION ----------
            if (GENESIS.CurrentProfile.LINK_SESSION == null ||
                    GENESIS.CurrentProfile.LINK_SESSION.isEmpty()) {

                GENESIS.connection.GenerateLinkSession(
                        myDB, GENESIS.CurrentProfile
                );
            }

            // ---------- SAVE ----------
            String savedLicenseSkip = GENESIS.API_LICENSE_SKIP;
            // Saved before the globals are overridden, so the finally block below can restore them
            // even when a trigger throws.
            String savedUserCode = GENESIS.CURRENT_USERCODE;

            // ---------- SERVICE TASK LOCK ----------
            boolean acquired = ServiceTask.tryAcquire();
            // If another holder has the ServiceTask lock, this run does nothing further. Release
            // is only called once the lock has been acquired.
            if (!acquired) {
                return;
            }

            try {
                // ---------- SET GLOBALS ----------
                GENESIS.API_LICENSE_SKIP = "Y";
                // Expects a non-null user code. An empty one is replaced by "T" only while the
                // triggers run.
                if (savedUserCode.isEmpty()) {
                    GENESIS.CURRENT_USERCODE = "T";
                }

                svrTask.RunLocalTrigger(false, null);
                svrTask.RunServerTrigger();
                svrTask.UploadSvrTrig();

                // ---------- POST EXECUTION ----------
                String DTO = GENESIS.DTO.format(new Date());

                if (myDB != null) {
                    // Stores the completion time in slot 17 of SYS/SYS, then reloads
                    // SYSTEM_SETTINGS so the in-memory copy includes it.
                    myDB.updateAppParam("SYS", "SYS", 17, DTO);
                    GENESIS.SYSTEM_SETTINGS =
                            myDB.getAppParamArray("SYS", "SYS");

                    GENESIS.connection.CheckVersion(myDB, GENESIS.CURRENT_APPID);

                    GENESIS.connection.CheckShopDevices(
                            myDB, GENESIS.CurrentProfile.ServerCode
                    );

                    GENESIS.connection.web.CleanNetRequests();
                }

                Log.i(TAG, "DONE: ServerWorker Check [" + DTO + "]");

            } finally {
                // ---------- RELEASE & RESTORE ----------
                ServiceTask.release();
                GENESIS.API_LICENSE_SKIP = savedLicenseSkip;
                GENESIS.CURRENT_USERCODE = savedUserCode;
            }

        } catch (Throwable t) {
            Log.e(TAG, "RunTrigger error: " + t.getMessage(), t);

        } finally {
            // ✅ ALWAYS PUBLISH MQTT STATUS
            try {
                // Runs whether RunTrigger returned early, threw, or finished.
                if (GENESIS.mqttServiceHelper != null) {
                    GENESIS.mqttServiceHelper.publishStatus();
                }
            } catch (Throwable e) {
                Log.e(TAG, "MQTT status publish failed", e);
            }
        }
    }
    private void RefreshActivity() {

        try {
            // Both flags are left by the svrTask calls made in RunTrigger. When neither is set, no
            // broadcast is sent.
            if (!svrTask.REFRESH && !svrTask.REFRESH_LOCAL) {
                Log.i(TAG, "REFRESH: [NOT NEEDED] ServerWorker");
                return;
            }

            Context ctx = getApplicationContext();

            android.content.Intent intent =
                    new android.content.Intent("server_trigger");

            // Limits delivery to receivers inside this app.
            intent.setPackage(ctx.getPackageName());

            intent.putExtra("REFRESH", svrTask.REFRESH);
            intent.putExtra("REFRESH_LOCAL", svrTask.REFRESH_LOCAL);
            String DTO = GENESIS.DTO.format(new Date());
            intent.putExtra("DTO", DTO);

            ctx.sendBroadcast(intent);

            Log.i(TAG, "REFRESH: ServerWorker POST[" + DTO + "]");

        } catch (Throwable t) {
            Log.e(TAG, "RefreshActivity error", t);
        }
    }

    @Override
    public void onStopped() {
        super.onStopped();
        CloseAllDB();
        Log.i(TAG, "END: ServerWorker Check (Stopped)");
    }


}
