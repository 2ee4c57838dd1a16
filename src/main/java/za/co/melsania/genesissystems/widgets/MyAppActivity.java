/*
 * Base activity that the app's screens extend: it wires barcode scanning, background workers,
 * broker-driven dialogs and a server-sent-event timeout around one shared single-thread executor.
 * Subclasses call Binding or setupBinding first, which stores the context fields and creates dlg,
 * lcd and updateUtil that later handlers depend on. Scans come from three sources: the bound
 * scanner service, the ZXing launcher or the MLKITActivity launcher. All three report through one
 * ScanListener. onResume and onPause pair up NFC reader mode and the broadcast receivers, and
 * onDestroy unbinds the scanner, cancels SSE work and shuts the executor down, so no background
 * call runs after that.
 */
package za.co.melsania.genesissystems.widgets;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.work.BackoffPolicy;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;
import com.sunmi.scanner.IScanInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.sse.EventSource;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.LCDUtil;
import za.co.melsania.genesissystems.control.StringUtils;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.UpdateUtil;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.services.AdvertWorker;
import za.co.melsania.genesissystems.services.MqttWorker;
import za.co.melsania.genesissystems.services.RabbitMQConsumer;
import za.co.melsania.genesissystems.views.MLKITActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Base activity for GENESIS POS with integrated Sunmi scanner support.
 *
 * <p>This activity automatically handles Sunmi device detection and
 * barcode/QR scanning via the Sunmi scanner service.</p>
 *
 * @see AppCompatActivity
 */
@SuppressWarnings("ALL")
public class MyAppActivity extends AppCompatActivity {

    /**
     * Broadcast action the scanner service sends with each decoded code; brSumniScanner only
     * handles intents carrying exactly this action, under the extra key DATA.
     */
    public static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    public static final String DATA = "data";
    public static final String SSE_TAG = "SSE";
    public static final String TAG = "Scan-Test";
    /**
     * Comma-separated default format list for camera scans, used when a caller passes an empty
     * array. When it is empty, the ZXing path falls back to system setting 28 and the ML Kit path
     * sends an empty string.
     */
    protected String BARCODE_FORMATS = "";
    /**
     * Passed unchanged to NewVersionDialog when a broker update message offers a newer version.
     */
    public String new_APPLINK = "";
    public DialogUtils dlg;
    public LCDUtil lcd;
    public UpdateUtil updateUtil;
    /**
     * Sunmi scanner service interface.
     */
    public IScanInterface Sumni_scanInterface;
    /**
     * One worker thread, so every task submitted here runs strictly in submission order. A slow
     * task such as a broker connect or a location lookup delays later scanner start and stop calls
     * queued behind it.
     */
    protected final ExecutorService executor = Executors.newSingleThreadExecutor();
    Context context;
    Activity contextActivity;
    MyAppActivity contextMyActivity;
    RabbitMQConsumer consumer;
    private NfcAdapter nfcAdapter;
    /**
     * Set only when bindService reports success, so unbindScannerService calls unbindService only
     * for a binding that was actually made.
     */
    private boolean scannerBound = false;
    /**
     * Receives the result of MLKITActivity. Only a RESULT_OK result with a non-empty SCAN_CODE
     * extra reaches the listener; a missing SCAN_FORMAT leaves the format as an empty string.
     */
    final ActivityResultLauncher<Intent> ScannerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                try {
                    if (result.getResultCode() == RESULT_OK) {

                        Intent data = result.getData();
                        if (data != null) {
                            Bundle bundle = data.getExtras();

                            String code = "";
                            String format = "";

                            if (bundle != null) {

                                if (bundle.containsKey("SCAN_CODE")) {
                                    code = bundle.getString("SCAN_CODE");
                                }

                                if (bundle.containsKey("SCAN_FORMAT")) {
                                    format = bundle.getString("SCAN_FORMAT");
                                }

                            }

                            // Basic validation
                            if (Objects.requireNonNull(code).isEmpty())
                                return;

                            if (this.scanListener != null) {
                                this.scanListener.onScanCompleted(code, format);
                            }
                        }

                    }
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage());
                }
            });
    /**
     * ZXing result handler: a null contents value is how ScanContract reports a cancelled scan,
     * which produces a toast instead of a listener call.
     */
    private final ActivityResultLauncher<ScanOptions> barcodeLauncher =
            registerForActivityResult(new ScanContract(), result -> {
                if (result.getContents() == null) {
                    Toast.makeText(contextActivity, "Scan cancelled.", Toast.LENGTH_LONG).show();
                } else {
                    String code = result.getContents();   // ✅ Scanned value
                    String format = result.getFormatName();

                    if (this.scanListener != null) {
                        this.scanListener.onScanCompleted(code, format);
                    }
                }
            });
    /**
     * Handed to GENESIS.DownloadApp and NewVersionDialog so they can start the install flow; the
     * result itself is not inspected.
     */
    public final ActivityResultLauncher<Intent> update_apk = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // ready for update

            }
    );
    /**
     * Handler used for SSE timeout
     */
    public final Handler SSE_HANDLER = new Handler(Looper.getMainLooper());
    public EventSource SSE_ES;
    public GenesisDialog SSE_WINDOW;
    public TextView SSE_WINDOW_Message_timer;
    /**
     * 2 × 60 × 1000 = 120000 milliseconds before the SSE timeout runnable fires.
     */
    public long SSE_TIMEOUT = 2 * 60 * 1000; // 2 minutes
    public long SSE_COUNT = 0;
    public Runnable SSE_TR;
    private ScanListener scanListener;
    // Enable Bluetooth then run action
    private Runnable enableBtRetry;
    public final ActivityResultLauncher<Intent> enableBtLauncher =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Takes the pending action and clears the field first, so a later result
                        // cannot rerun the same action.
                        Runnable action = enableBtRetry;
                        enableBtRetry = null;

                        try {
                            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

                            if (adapter != null && adapter.isEnabled()) {
                                if (action != null) {
                                    // The action runs on a fresh thread rather than the main
                                    // thread, matching what enableBluetoothThenRun does when
                                    // Bluetooth was already on.
                                    new Thread(action).start();
                                }
                            } else {
                                // The toast is shown only when there was an action waiting, so a
                                // user who declines with nothing pending gets no message.
                                if (action != null) {
                                    Toast.makeText(contextActivity,
                                            "Bluetooth is switched off. Please turn it on and try again.",
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (Throwable e) {
                            Log.e(TAG, e.getMessage());
                        }
                    }
            );
    /**
     * Broadcast receiver that listens to barcode scan results from the Sunmi scanner.
     */
    private final BroadcastReceiver brSumniScanner = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (ACTION_DATA_CODE_RECEIVED.equals(intent.getAction())) {
                    String code = intent.getStringExtra(DATA);
                    Log.d(TAG, "onReceive: " + code);
                    if (scanListener != null) {
                        // The broadcast carries no format name, so the listener receives an empty
                        // string as its second argument.
                        scanListener.onScanCompleted(code, "");
                    }
                }
            } catch (Throwable t) {
                Log.e("brSumniScanner", t.getMessage());
            }
        }
    };
    /**
     * Service connection for binding to the Sunmi scanner service.
     */
    private final ServiceConnection connSumniScanner = new ServiceConnection() {
        /**
         * Called when the Sunmi scanner service is connected.
         * @param name The component name
         * @param service The IBinder for communication
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // A successful connection marks the device as a scanner device, which makes
                // SetDeviceDefaults effective and keeps later bind and receiver checks on the
                // scanner path.
                GENESIS.IS_SUNMI_DEVICE = "Y";
                Sumni_scanInterface = IScanInterface.Stub.asInterface(service);
                Log.i(TAG, "Scanner Service Connected!");
            } catch (Throwable e) {
                Log.e("connSumniScanner", e.getMessage());
            }

        }

        /**
         * Called when the Sunmi scanner service disconnects unexpectedly.
         * @param name The component name
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                Log.e(TAG, "Scanner Service Disconnected!");
                // Clearing the interface sends later ScanBarcode calls to the camera scanners
                // until the service connects again.
                Sumni_scanInterface = null;
            } catch (Throwable e) {
                e.fillInStackTrace();
            }

        }
    };
    private final BroadcastReceiver rabbitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null) return;

                // Only the "rabbit_trigger" action is handled, compared without regard to case;
                // any other intent is ignored.
                if (!"rabbit_trigger".equalsIgnoreCase(intent.getAction())) {
                    return;
                }

                handleRabbitAction(intent);
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        }
    };

    /**
     * Dispatches a broker message by its ACTION extra to one of the dialog helpers on dlg, which
     * must already exist from setupBinding. An unknown or null action does nothing, and TITLE or
     * BODY may be null when passed to the dialogs.
     */
    private void handleRabbitAction(Intent intent) {
        try {
            String action = intent.getStringExtra("ACTION");
            if (action == null) return;

            String title = intent.getStringExtra("TITLE");
            String body = intent.getStringExtra("BODY");

            switch (action) {
                case "SUCCESS":
                    dlg.SuccessDialog(false, title, body, null);
                    break;

                case "INFO":
                    dlg.InfoDialog(title, body, null);
                    break;

                case "APPUPDATE":
                    handleAppUpdate(intent);
                    break;

                case "WARNING":
                    dlg.WarningDialog(false, title, body, null);
                    break;

                case "DANGER":
                    dlg.ErrorDialog(false, title, body, null);
                    break;
            }
        } catch (Throwable t) {
            Log.e("handleRabbitAction", t.getMessage());
        }
    }

    /**
     * Handles an APPUPDATE message. A missing APP_VERSION ends it at once. Otherwise the database
     * and version work runs on the executor, and every dialog, toast or download call goes back to
     * the UI thread through runOnUiThread.
     */
    private void handleAppUpdate(Intent intent) {
        try {
            String forceUpdate = intent.getStringExtra("FORCE_UPDATE");
            String appVersion = intent.getStringExtra("APP_VERSION");

            if (appVersion == null || appVersion.isEmpty()) return;

            executor.execute(() -> {
                hubDB db = hubDB.getInstance(context);

                try {
                    String domain = "https://api.appvendor.example/V2";

                    // For CURRENT_APPID "POS" and version "3.2" the path part becomes
                    // /Local-Image/POS/APPAPK/POS/3.2 after the domain.
                    String apkUrl = domain
                            + "/Local-Image/"
                            + GENESIS.CURRENT_APPID
                            + "/APPAPK/"
                            + GENESIS.CURRENT_APPID
                            + "/"
                            + appVersion;

                    // Force update
                    if ("Y".equalsIgnoreCase(forceUpdate)) {
                        runOnUiThread(() ->
                                GENESIS.DownloadApp(
                                        true,
                                        this,
                                        GENESIS.CURRENT_APPID,
                                        apkUrl,
                                        update_apk
                                )
                        );
                        return;
                    }

                    // Check version
                    if (GENESIS.compareVersions(appVersion, GENESIS.APP_VERSION) <= 0) {
                        runOnUiThread(() ->
                                Toast.makeText(this, "You Are Up To Date!", Toast.LENGTH_LONG).show()
                        );
                        return;
                    }

                    List notes =
                            db.getAppNotes_Force(GENESIS.CURRENT_APPID, appVersion, "0");

                    // Records the announced version in app parameter 101 before the dialog is
                    // shown, so it is stored even if the user dismisses the dialog.
                    db.updateAppParam("SYS", "SYS", 101, appVersion);

                    String message = "New Version Available: <b>" + appVersion + "</b>";

                    runOnUiThread(() ->
                            dlg.NewVersionDialog(
                                    this,
                                    db,
                                    message,
                                    notes,
                                    apkUrl,
                                    new_APPLINK,
                                    GENESIS.CURRENT_APPID,
                                    update_apk,
                                    new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable e) {
                                            dlg.ErrorDialog(e.getMessage());
                                        }

                                        @Override
                                        public void onClose() {

                                        }
                                    }
                            )
                    );

                } catch (Throwable e) {
                    runOnUiThread(() -> dlg.ErrorDialog(e.getMessage()));
                }
            });

        } catch (Throwable t) {
            Log.e("handleAppUpdate", t.getMessage());
        }
    }


    /**
     * Runs on the executor because it may open a broker connection or call the connection helper.
     * When system setting 89 is "Y" and no broker link exists, it starts a new consumer. In every
     * other case with a profile, it reports the current queue and queue time through
     * UpdateShopDevice.
     */
    public void registerRabbitMQ() {

        executor.execute(() -> {

            try {

                // GENESIS.ini is rerun only when a profile already exists; with no profile the
                // next check returns without touching the broker.
                if (GENESIS.CurrentProfile != null) {
                    GENESIS.ini(MyAppActivity.this, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
                }

                if (GENESIS.CurrentProfile == null) {
                    return;
                }

                if ("Y".equalsIgnoreCase(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 89))) {
                    if (!GENESIS.IS_RABBIT_CONNECTED) {

                        // Inside the lambda "this" is still the activity, so the consumer gets the
                        // activity as its context. close is called before consumeTrigger on the
                        // freshly created instance.
                        consumer = new RabbitMQConsumer(this);
                        consumer.close();
                        consumer.consumeTrigger();
                    } else {
                        try {
                            GENESIS.connection.UpdateShopDevice(GENESIS.CURRENT_RABBIT_QUEUE, GENESIS.CURRENT_RABBIT_QUEUE_TIME, GENESIS.CurrentProfile.S2SCODE, "", "", "");
                        } catch (Throwable e) {
                            Log.e(TAG, "Failed to update shop device", e);
                        }
                    }
                }else{
                    try {
                        GENESIS.connection.UpdateShopDevice(GENESIS.CURRENT_RABBIT_QUEUE, GENESIS.CURRENT_RABBIT_QUEUE_TIME, GENESIS.CurrentProfile.S2SCODE, "", "", "");
                    } catch (Throwable e) {
                        Log.e(TAG, "Failed to update shop device", e);
                    }
                }

            } catch (Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * Registers the broker receiver only when setting 89 is "Y". RECEIVER_NOT_EXPORTED limits it
     * to broadcasts sent from inside this app.
     */
    void registerReceiver() {
        try {
            if ("Y".equalsIgnoreCase(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 89))) {
                IntentFilter filter = new IntentFilter("rabbit_trigger");

                registerReceiver(rabbitReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            }
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
    }

    /**
     * Uses the same setting check as registerReceiver, so the pair stays balanced as long as
     * setting 89 does not change between resume and pause; an unregister of a receiver that was
     * never registered is caught and logged.
     */
    void unregisterReceiver() {
        try {
            if ("Y".equalsIgnoreCase(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 89))) {
                unregisterReceiver(rabbitReceiver);
            }
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
    }

    /** Call to start the SSE auto-close timer (e.g., when dialog opens) */
    public void SSE_startCloseTimer() {

        try {
            Log.e("SSE_START", "Start");

            // Resets SSE_COUNT to the full timeout. The earlier timer is then cancelled, so at
            // most one timeout runnable is ever pending.
            SSE_COUNT = SSE_TIMEOUT;
            SSE_cancelCloseTimer();

            // When the timeout fires it cancels the event source and clears SSE_ES, shows an error
            // through dlg, and dismisses SSE_WINDOW if one is set; each step tolerates a null.
            SSE_TR = () -> {
                try {
                    Log.d("SSE", "Timeout reached, closing connection");
                    if (SSE_ES != null) {
                        SSE_ES.cancel();
                        SSE_ES = null;
                    }

                    // Show timeout message and close dialog
                    try {
                        dlg.ErrorDialog("The connection timed out. Please try again.");
                    } catch (Throwable e) {
                        e.fillInStackTrace();
                    }

                    if (SSE_WINDOW != null) {
                        SSE_WINDOW.dismiss();
                    }
                }catch (Throwable t){
                    Log.e(TAG, t.getMessage());
                }

            };
            SSE_HANDLER.postDelayed(SSE_TR, SSE_TIMEOUT);
        }catch (Throwable t){
            Log.e(TAG, t.getMessage());
        }
    }

    /** Call to stop the timer (e.g., after success or cancel) */
    public void SSE_cancelCloseTimer() {
        try {
            if (SSE_TR != null) {
                SSE_HANDLER.removeCallbacks(SSE_TR);
                SSE_TR = null;
            }
        }catch (Throwable t){
            Log.e(TAG, t.getMessage());
        }
    }

    /**
     * Must run before any method that uses dlg, lcd, updateUtil, context or contextActivity,
     * because those fields are first set here. ispreload is passed through to
     * UIUtils.setSystemUIFlags.
     */
    public void setupBinding(boolean ispreload) {
        try {
            context = this;
            contextActivity = this;
            contextMyActivity = this;

            /* -- Display -- */
            if (DisplayUtils.isSmallTablet(this)) {
                DisplayUtils.adjustForSmallTablet(this);
            } else {
                DisplayUtils.adjustForSmallScreen(this);

            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                UIUtils.StatusTextColorByPage(this);
            } else {
                UIUtils.StatusTextColor(this);
            }
            UIUtils.setSystemUIFlags(this, ispreload);
            // Settings 918 and 939 are read the same way: only the value "Y", in any case, turns
            // on keep-screen-on and hidden soft input respectively.
            if ("Y".equalsIgnoreCase(StringUtils.number_Map_String(GENESIS.SYSTEM_SETTINGS, 918))) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            }
            if ("Y".equalsIgnoreCase(StringUtils.number_Map_String(GENESIS.SYSTEM_SETTINGS, 939))) {
                this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            }
            dlg = new DialogUtils(this);
            lcd = new LCDUtil(this);
            updateUtil = new UpdateUtil(this);

            // Requests READ_PHONE_STATE with request code 101 whenever it is not yet granted; the
            // result is not handled in this class.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        101);
            }
            // Stops any advert work by both tag and unique name; IniAdvertService enqueues it
            // again when its setting allows.
            try {
                WorkManager.getInstance(context).cancelAllWorkByTag("AdvertWorker");
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage());
            }
            try {
                WorkManager.getInstance(context).cancelUniqueWork("AdvertWorker");
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage());
            }


            // Background work (non-UI)
            executor.execute(() -> {
                try {
                    GENESIS.GetLocation(this);

                    if (GENESIS.connection != null) {
                        GENESIS.connection.ResetGlobals();
                    }
                } catch (Throwable t) {
                    Log.e(TAG, "Error in background setupBinding", t);
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, "Binding failed", t);
        }
    }

    public void Binding() {
        setupBinding(false);
    }

    public void Binding(boolean ispreload) {
        setupBinding(ispreload);
    }

    /**
     * Cancels any MQTT work under the tag and unique name "<CURRENT_APPID>_MQTTWorker", then
     * enqueues a fresh one-time MqttWorker, all on the executor.
     */
    public void IniMQTT(Class<?> PARENT_CLASS) {

        try {
            executor.execute(() -> {

                try {
                    String MQTTWorker = GENESIS.CURRENT_APPID + "_MQTTWorker";
                    try {
                        WorkManager.getInstance(this).cancelAllWorkByTag(MQTTWorker);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    try {
                        WorkManager.getInstance(this).cancelUniqueWork(MQTTWorker);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    OneTimeWorkRequest mqttWork =
                            new OneTimeWorkRequest.Builder(MqttWorker.class)
                                    .build();
                    WorkManager.getInstance(context).enqueue(mqttWork);
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage());
                }
                // ✅ Update parent reference (safe)
                try {
                    // The global notification parent class is always overwritten, but the running
                    // service's parent class is set only when it is still null, so the first
                    // caller's class stays there.
                    GENESIS.NOTIFICATION_PARENT_CLASS = PARENT_CLASS;
                    if (GENESIS.mqttServiceHelper != null &&
                            GENESIS.mqttServiceHelper.myService != null &&
                            GENESIS.mqttServiceHelper.myService.PARENT_CLASS == null) {

                        GENESIS.mqttServiceHelper.myService.setParentClass(PARENT_CLASS);
                    }
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage());
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
    }

    /**
     * Does nothing unless setting 951 is "Y". A null setting value would throw here and is caught
     * by the outer handler.
     */
    public void IniAdvertService() {
        try {
            if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 951)
                    .equalsIgnoreCase("Y")) {
                return;
            }

            executor.execute(() -> {
                try {
                    try {
                        WorkManager.getInstance(context).cancelAllWorkByTag("AdvertWorker");
                    } catch (Throwable t) {
                        Log.e(TAG, t.getMessage());
                    }
                    try {
                        WorkManager.getInstance(context).cancelUniqueWork("AdvertWorker");
                    } catch (Throwable t) {
                        Log.e(TAG, t.getMessage());
                    }

                    // Runs every 15 minutes, which is WorkManager's minimum periodic interval. A
                    // failed run retries with exponential backoff that starts at 1 minute.
                    PeriodicWorkRequest advertWork =
                            new PeriodicWorkRequest.Builder(
                                    AdvertWorker.class,
                                    15, TimeUnit.MINUTES
                            )
                                    .setBackoffCriteria(
                                            BackoffPolicy.EXPONENTIAL,
                                            1, TimeUnit.MINUTES
                                    )
                                    .build();

                    // KEEP only preserves an unfinished chain with the same name; the two cancel
                    // calls above are issued before this enqueue.
                    WorkManager.getInstance(context)
                            .enqueueUniquePeriodicWork(
                                    "AdvertWorker",
                                    ExistingPeriodicWorkPolicy.KEEP,
                                    advertWork
                            );
                } catch (Throwable t) {
                    Log.e(TAG, t.getMessage());
                }
            });
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
    }

    /**
     * Clean up when activity is destroyed.
     * Unbinds scanner service and shuts down executor.
     */
    @Override
    protected void onDestroy() {
        // Teardown order: unbind the scanner, cancel the event source, clear every handler
        // callback, cancel the timer, then stop the executor. Tasks submitted after shutdownNow
        // are rejected, and the callers' catch blocks log the exception.
        super.onDestroy();
        try {
            unbindScannerService();
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
        try {
            if (SSE_ES != null) {
                SSE_ES.cancel();
            }
            SSE_HANDLER.removeCallbacksAndMessages(null);
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
        try {
            SSE_cancelCloseTimer();
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
        try {
            executor.shutdownNow();
        } catch (Throwable t) {
            Log.e(TAG, t.getMessage());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        try {
            int action = event.getAction();
            int keyCode = event.getKeyCode();

            // Both volume keys act as a scan trigger. Each returns true for down and up alike, so
            // the system never changes the volume. A scan starts only on ACTION_UP, so one press
            // gives exactly one scan.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (action == KeyEvent.ACTION_UP) {
                        ScanBarcode();
                    }
                    return true; // consume BOTH down & up (VERY IMPORTANT)
                default:
                    break;
            }

            return super.dispatchKeyEvent(event);
        } catch (Throwable t) {
            Toast.makeText(contextActivity, t.getMessage(), Toast.LENGTH_LONG).show();
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Launches the ZXing scanner. An empty format collection means all code types. Prompt, beep
     * and orientation lock come from settings 24, 22 and 23, with beep and lock on only when the
     * value is "Y".
     */
    public void ScanBarcode_zxing(Collection<String> BARCODE_FORMATS) {
        try {
            String prompt = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 24), "Scan a Barcode/QRCode");
            boolean beepEnabled = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 22), "N").equalsIgnoreCase("Y");
            boolean lockOrientation = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 23), "N").equalsIgnoreCase("Y");

            ScanOptions options = new ScanOptions();
            if (!BARCODE_FORMATS.isEmpty()) {
                options.setDesiredBarcodeFormats(BARCODE_FORMATS);
            } else {
                options.setDesiredBarcodeFormats(ScanOptions.ALL_CODE_TYPES);
            }
            options.setPrompt(prompt);
            options.setBeepEnabled(beepEnabled);
            options.setOrientationLocked(lockOrientation);
            barcodeLauncher.launch(options);

        } catch (Throwable t) {
            Toast.makeText(contextActivity, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the format string for MLKITActivity. {"EAN13","QR"} becomes "EAN13, QR". An empty
     * array uses the BARCODE_FORMATS field, and a first element of "*" sends an empty string.
     */
    public void ScanBarcode_MLKIT(String[] BARCODE_FORMATS) {
        try {
            String BARCODES_TO_USE = String.join(", ", BARCODE_FORMATS);
            if (BARCODE_FORMATS.length <= 0) {
                BARCODES_TO_USE = this.BARCODE_FORMATS;
            } else if (BARCODE_FORMATS[0].equalsIgnoreCase("*")) {
                BARCODES_TO_USE = "";
            }
            Intent intent = new Intent(contextActivity, MLKITActivity.class);
            intent.putExtra("BARCODE_FORMATS", BARCODES_TO_USE);
            ScannerLauncher.launch(intent);

        } catch (Throwable t) {
            Toast.makeText(contextActivity, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Scan a barcode using the appropriate method.
     * Uses Sunmi scanner if available, otherwise falls back to camera.
     */
    public void ScanBarcode() {
        try {
            if (Sumni_scanInterface == null) {
                ScanCameraBarcode(new String[0]);
            } else {
                executor.execute(() -> {
                    try {
                        if (Sumni_scanInterface != null)
                            Sumni_scanInterface.scan();
                    } catch (Throwable t) {
                        Log.e("Sumni_scanInterface", t.getMessage());
                    }
                });
            }
        } catch (Throwable t) {
            Log.e("Sumni_scanInterface", t.getMessage());
        }
    }

    /**
     * Same as ScanBarcode() except that the given formats reach the camera path; the service scan
     * call takes no formats.
     */
    public void ScanBarcode(String[] BARCODE_FORMATS) {
        try {
            if (Sumni_scanInterface == null) {
                ScanCameraBarcode(BARCODE_FORMATS);
            } else {
                executor.execute(() -> {
                    try {
                        if (Sumni_scanInterface != null)
                            Sumni_scanInterface.scan();
                    } catch (Throwable t) {
                        Log.e("Sumni_scanInterface", t.getMessage());
                    }
                });
            }
        } catch (Throwable t) {
            Log.e("Sumni_scanInterface", t.getMessage());
        }
    }

    /**
     * Setting 20 chooses the engine. Only the exact value "ZXING_E" selects ZXing; anything else,
     * including the "MLKIT" default, goes to ML Kit with the formats unchanged.
     */
    public void ScanCameraBarcode(String[] BARCODE_FORMATS) {
        try {
            String scannerlib = Utils.ValidateValue(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 20), "MLKIT");

            if (scannerlib.equals("ZXING_E")) {
                Collection<String> BARCODES_TO_USE = new ArrayList<>();
                if (BARCODE_FORMATS.length <= 0) {
                    // With no formats given, the field list is used if non-empty, otherwise
                    // setting 28. For example, "EAN13,QR" splits to ["EAN13","QR"] and maps to
                    // EAN_13 and QR_CODE. Entries are not trimmed, so " QR" matches nothing.
                    BARCODE_FORMATS = (this.BARCODE_FORMATS.isEmpty() ? Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 28) : this.BARCODE_FORMATS).split(",");
                } else if (BARCODE_FORMATS[0].equalsIgnoreCase("*")) {
                    BARCODE_FORMATS = new String[]{};
                }
                if (BARCODE_FORMATS.length > 0) {
                    for (String FORMAT : BARCODE_FORMATS) {
                        // Only five names are mapped and the rest are dropped. If none map, the
                        // collection stays empty and ScanBarcode_zxing falls back to all code
                        // types.
                        if (!FORMAT.isEmpty()) {
                            if (FORMAT.equalsIgnoreCase("EAN13")) {
                                BARCODES_TO_USE.add("EAN_13");
                            } else if (FORMAT.equalsIgnoreCase("CODE128")) {
                                BARCODES_TO_USE.add("CODE_128");
                            } else if (FORMAT.equalsIgnoreCase("CODE93")) {
                                BARCODES_TO_USE.add("CODE_93");
                            } else if (FORMAT.equalsIgnoreCase("CODE39")) {
                                BARCODES_TO_USE.add("CODE_39");
                            } else if (FORMAT.equalsIgnoreCase("QR")) {
                                BARCODES_TO_USE.add("QR_CODE");
                            }
                        }

                    }

                }
                ScanBarcode_zxing(BARCODES_TO_USE);

            } else {
                ScanBarcode_MLKIT(BARCODE_FORMATS);
            }

        } catch (Throwable t) {
            Toast.makeText(contextActivity, t.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stores a single listener; a later call replaces it. All three scan sources call it on the
     * main thread.
     */
    public void setOnScanListener(ScanListener listener) {
        this.scanListener = listener;
    }

    /**
     * Runs on the UI thread. With no adapter, or on Android 12 and later without
     * BLUETOOTH_CONNECT, it returns without running the action or telling the user. If Bluetooth
     * is already on, the action starts on a new thread. Otherwise the action is parked in
     * enableBtRetry for the enable prompt's result.
     */
    public void enableBluetoothThenRun(Runnable action) {
        runOnUiThread(() -> {
            try {
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter == null) return;

                if (adapter.isEnabled()) {
                    if (action != null) {
                        new Thread(action).start();
                    }
                    return;
                }

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT)
                            != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }

                enableBtRetry = action;
                enableBtLauncher.launch(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            } catch (Throwable t) {
                Log.e(TAG, t.getMessage());
            }
        });
    }

    /**
     * Writes three device parameters, but only once IS_SUNMI_DEVICE is "Y", which happens after
     * the scanner service has connected; calling it earlier does nothing.
     */
    public void SetDeviceDefaults(hubDB db) {
        try {
            if (db == null || !GENESIS.IS_SUNMI_DEVICE.equalsIgnoreCase("Y")) return;

            db.updateAppParam("SYS", "SYS", 30, "SUNMI");
            db.updateAppParam("SYS", "SYS", 912, "120");
            db.updateAppParam("SYS", "SYS", 913, "40");
        } catch (Throwable t) {
            Log.e("SetDeviceDefaults", t.getMessage());
        }
    }

    public void iniSunmiScanner() {
        // An empty flag means the device type is still unknown, so binding is attempted; any value
        // other than "Y" skips it.
        if (!GENESIS.IS_SUNMI_DEVICE.isEmpty() && !GENESIS.IS_SUNMI_DEVICE.equalsIgnoreCase("Y")) return;
        bindScannerService();
    }

    private void bindScannerService() {
        try {
            // Binds only while no interface is held. startService is called before bindService,
            // and BIND_AUTO_CREATE also creates the service if needed.
            if (GENESIS.IS_SUNMI_DEVICE.isEmpty() || GENESIS.IS_SUNMI_DEVICE.equalsIgnoreCase("Y")) {
                if (Sumni_scanInterface == null) {
                    Intent intent = new Intent();
                    intent.setPackage("com.sunmi.scanner");
                    intent.setAction("com.sunmi.scanner.IScanInterface");

                    startService(intent);
                    if (bindService(intent, connSumniScanner, Context.BIND_AUTO_CREATE)) {
                        scannerBound = true;
                    }
                }
            }

        } catch (Throwable e) {
            e.fillInStackTrace();
        }
    }

    private void unbindScannerService() {
        try {
            // Clears every pending callback on SSE_HANDLER, including the SSE timeout and any bind
            // retry, before the scanner is unbound.
            SSE_HANDLER.removeCallbacksAndMessages(null);
            try {
                if (scannerBound) {
                    scannerBound = false;
                    unbindService(connSumniScanner);
                    Sumni_scanInterface = null;
                }
            } catch (Throwable e) {
                e.fillInStackTrace();
            }

        } catch (Throwable e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Ensures the scanner interface is ready, then executes the action.
     * If not ready, binds and retries a few times.
     */
    private void doScanInterface(Runnable action) {
        try {
            if (Sumni_scanInterface == null) {
                bindScannerService();
                SSE_HANDLER.postDelayed(new Runnable() {
                    private int attempts = 0;
                    private static final int MAX_ATTEMPTS = 25; // 5s total

                    @Override
                    public void run() {
                        try {
                            if (Sumni_scanInterface != null) {
                                action.run();
                            } else if (++attempts < MAX_ATTEMPTS) {
                                SSE_HANDLER.postDelayed(this, 200);
                            } else {
                                Log.e(TAG, "Sumni scanner service did not bind within timeout");
                            }
                        } catch (Throwable e) {
                            e.fillInStackTrace();
                        }

                    }
                }, 200);
            } else {
                action.run();
            }
        } catch (Throwable e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Reader mode is enabled for every NFC technology, with the NDEF check and platform sounds
     * off, and a callback that ignores the tag. While this activity is in front, a tag tap is
     * absorbed instead of being dispatched elsewhere. It is called from onResume because reader
     * mode needs a resumed activity.
     */
    private void blockNfcDispatch() {
        try {
            if (nfcAdapter == null) {
                NfcManager manager = (NfcManager) getSystemService(NFC_SERVICE);
                nfcAdapter = manager != null ? manager.getDefaultAdapter() : null;
            }

            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                nfcAdapter.enableReaderMode(
                        this,
                        tag -> {
                            // Absorb tap silently.
                        },
                        NfcAdapter.FLAG_READER_NFC_A
                                | NfcAdapter.FLAG_READER_NFC_B
                                | NfcAdapter.FLAG_READER_NFC_F
                                | NfcAdapter.FLAG_READER_NFC_V
                                | NfcAdapter.FLAG_READER_SKIP_NDEF_CHECK
                                | NfcAdapter.FLAG_READER_NO_PLATFORM_SOUNDS,
                        null
                );
            }
        } catch (Throwable e) {
            Log.e(TAG, "blockNfcDispatch: " + e.getMessage());
        }

    }

    /**
     * Undoes blockNfcDispatch in onPause; an adapter that was never obtained is skipped.
     */
    private void releaseNfcBlock() {
        try {
            if (nfcAdapter != null) {
                nfcAdapter.disableReaderMode(this);
            }
        } catch (Throwable e) {
            Log.e(TAG, "releaseNfcBlock: " + e.getMessage());
        }

    }

    /**
     * Register Sunmi scanner callback when activity resumes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        blockNfcDispatch();
        registerReceiver();
        try {
            // The scanner receiver is registered while the device type is unknown or "Y". On
            // Android 13 and later it needs RECEIVER_EXPORTED because the broadcasts come from the
            // scanner's own package.
            if (GENESIS.IS_SUNMI_DEVICE.isEmpty() || GENESIS.IS_SUNMI_DEVICE.equalsIgnoreCase("Y")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(
                            brSumniScanner,
                            new IntentFilter(ACTION_DATA_CODE_RECEIVED),
                            Context.RECEIVER_EXPORTED
                    );
                } else {
                    registerReceiver(
                            brSumniScanner,
                            new IntentFilter(ACTION_DATA_CODE_RECEIVED)
                    );
                }

            }

        } catch (Throwable e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Unregister Sunmi scanner callback when activity pauses.
     * Stops any ongoing scan operation.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseNfcBlock();
        unregisterReceiver();
        try {
            // Unregistering is attempted every time; if the receiver was not registered the
            // exception is caught and the stop task below is not queued.
            unregisterReceiver(brSumniScanner);
            // stop is sent on the executor, as are scan calls, so these binder calls stay off the
            // main thread and keep their order.
            executor.execute(() -> {
                try {
                    if (Sumni_scanInterface != null) {
                        Sumni_scanInterface.stop();
                    }
                } catch (Throwable e) {
                    e.fillInStackTrace();
                }
            });
        } catch (Throwable t) {
            Log.e("brSumniScanner", t.getMessage());
        }

    }

    /**
     * Manually trigger barcode scan.
     *
     * @param view The view that triggered the scan
     */
    public void onScan(View view) {
        try {
            executor.execute(() -> {
                try {
                    if (Sumni_scanInterface != null) {
                        Sumni_scanInterface.scan();
                    }
                } catch (Throwable e) {
                    e.fillInStackTrace();
                }
            });
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Manually stop barcode scanning.
     *
     * @param view The view that triggered the stop
     */
    public void onStop(View view) {
        try {
            executor.execute(() -> {
                try {
                    if (Sumni_scanInterface != null) {
                        Sumni_scanInterface.stop();
                    }
                } catch (Throwable e) {
                    e.fillInStackTrace();
                }
            });
        } catch (Throwable e) {
            e.fillInStackTrace();
        }
    }

    /**
     * data is the decoded code; the second argument receives the format name from the camera
     * scanners and an empty string from the scanner broadcast.
     */
    public interface ScanListener {
        void onScanCompleted(String data, String scanner);
    }
}
