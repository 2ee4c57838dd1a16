/*
 * Base activity that shows network status in a text view and a logo image, runs a customer-facing
 * presentation on a second display, and sends back a result when the screen closes. Status comes
 * two ways. IniStatus and NetStatus each run a single check on an io thread and update views on
 * the main thread from a code: 0 offline, 1 connected but the server is unreachable, 2 reachable,
 * -1 the check threw. When system setting 70 is "Y", networkStatusReceiver instead gets broadcasts
 * from NetworkCheckService. That service and receiver start in onResume and stop in onPause.
 * onDestroy disposes the subscriptions, closes the databases, stops the executor and closes the
 * presentation.
 */
package za.co.melsania.genesissystems.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.TerminalDisplayActivity;

/**
 * Subclasses are expected to assign curActivity and the views; the status callbacks,
 * updateDisplays and Out all use curActivity.
 */
public class CoreActivity extends MyAppActivity {

    public static final String TAG = "CoreActivity";

    /**
     * A single worker thread, so tasks given to it run one at a time in submission order;
     * onDestroy calls shutdownNow on it.
     */
    protected final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so work posted from background threads can touch views.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the network check subscriptions so onDestroy can dispose them.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * vwNetworkStatus shows the version text with a cloud icon above it; when it is null,
     * IniStatus does nothing and the receiver skips its text part.
     */
    public TextView txtHeader, txtFooter, txtInfo, vwNetworkStatus;
    public ImageView imgLogo;
    public LOCAL_SESSION session;
    public MyAppActivity curActivity;

    /**
     * Each of these handles is closed in onDestroy if it is non-null; myDB is also passed to
     * DisplayUtils to pick the customer display.
     */
    public hubDB myDB;
    public documentDB DOCDB;
    public stockDB STKDB;
    public accountDB ACCDB;
    public sysimgDB IMG_DB;

    public StatsUtils STATS;
    public DisplayManager displayManager;
    /**
     * The presentation currently shown on the secondary display, or null once no second display is
     * present.
     */
    public TerminalDisplayActivity presentation;

    /**
     * Maps the check code to the view: 1 gives the plain cloud in the accent colour, 2 gives the
     * ok cloud in green, and any other value (0 or -1) gives the error cloud in red. For example,
     * offline returns 0, which is not 1 and is not 2, so it lands in the red branch.
     */
    public void IniStatus() {

        try {

            // Returning here, before subscribing, means no background check starts when there is
            // no view to update.
            if (vwNetworkStatus == null) return;

            /* ---------- background network check ---------- */

            disposables.add(Observable.fromCallable(() -> {

                        try {

                            // subscribeOn(Schedulers.io()) makes this callable run off the main
                            // thread, so the reachability call does not block the UI.
                            if (!Utils.isNetworkConnected(curActivity)) return 0;   // offline

                            return (GENESIS.connection != null && GENESIS.connection.IsOnline())
                                    ? 2     // server reachable
                                    : 1;    // connected but unreachable
                        } catch (Exception e) {
                            Log.e(TAG, "IniStatus network check failed", e);
                            // A failed check returns -1 instead of throwing, so it reaches the
                            // success consumer and shows as the red error state, not the error
                            // dialog.
                            return -1;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(status -> {

                                // observeOn puts this consumer on the main thread, so it can hide
                                // the status view and touch views.
                                curActivity.dlg.StatusView(false, "");

                                try {

                                    // Checked again because the view may have been cleared while
                                    // the background check ran.
                                    if (vwNetworkStatus == null) return;

                                    vwNetworkStatus.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION));

                                    if (status == 1) {
                                        vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null, null);
                                        vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorAccent));
                                        return;
                                    }

                                    // Because 1 has already returned, this branch catches 0, -1
                                    // and any other value that is not 2.
                                    if (status != 2) {
                                        vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                                        vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                                        return;
                                    }

                                    vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null, null);
                                    vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));

                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }
                            },
                            err -> curActivity.dlg.ErrorDialog(err.getMessage())));

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Runs the same check as IniStatus but only swaps the imgLogo drawable. 2 gives the ok icon, 1
     * the plain cloud, and anything else the error icon. Its error consumer only logs, with no
     * dialog.
     */
    public void NetStatus() {

        if (imgLogo == null) return;

        disposables.add(Observable.fromCallable(() -> {

            try {

                if (!Utils.isNetworkConnected(curActivity)) return 0;   // offline

                return (GENESIS.connection != null && GENESIS.connection.IsOnline())
                        ? 2
                        : 1;

            } catch (Exception e) {
                Log.e(TAG, "NetStatus network check failed", e);
                return -1;
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> {

                    curActivity.dlg.StatusView(false, "");

                    try {

                        int icon;

                        if (status == 2) icon = R.drawable.cloud_ok_32;
                        else if (status == 1) icon = R.drawable.cloud_32;
                        else icon = R.drawable.cloud_error_32;

                        imgLogo.setImageDrawable(ContextCompat.getDrawable(curActivity, icon));

                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }
                },
                err -> Log.e(TAG, "NetStatus subscribe error", err)));
    }

    /**
     * Does nothing with displays when activate_secondary_screen is false, but updateDisplays still
     * runs at the end either way. With more than one display it picks the customer display and
     * creates a presentation if none exists. It rebuilds the presentation when the chosen display
     * id differs from the one in use. With a single display, any presentation is dismissed and
     * cleared.
     */
    public void SetupSecondaryDisplay() {

        try {

            if (activate_secondary_screen) {

                displayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);

                // Every add, remove or change event only calls updateDisplays, which re-shows the
                // existing presentation; choosing the display again happens only on another call
                // to SetupSecondaryDisplay.
                displayListener = new DisplayManager.DisplayListener() {

                    @Override
                    public void onDisplayAdded(int displayId) {
                        updateDisplays();
                    }

                    @Override
                    public void onDisplayRemoved(int displayId) {
                        updateDisplays();
                    }

                    @Override
                    public void onDisplayChanged(int displayId) {
                        updateDisplays();
                    }
                };

                // With a null handler, callbacks are delivered on the looper of the calling
                // thread.
                displayManager.registerDisplayListener(displayListener, null);

                Display[] displays = displayManager.getDisplays();

                if (displays.length > 1) {

                    Display display = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");

                    if (presentation == null) {

                        presentation = new TerminalDisplayActivity(this, display);
                        presentation.show();

                    } else if (presentation.getDisplay().getDisplayId() != display.getDisplayId()) {

                        // The customer display has moved to another id, so the old presentation is
                        // dismissed before a new one is made on the new display.
                        presentation.dismiss();

                        presentation = new TerminalDisplayActivity(this, display);
                        presentation.show();
                    }

                } else {

                    // Clearing the reference lets a later call with two displays create a fresh
                    // presentation.
                    if (presentation != null) {
                        presentation.dismiss();
                        presentation = null;
                    }
                }
            }

            updateDisplays();

        } catch (Exception e) {
            Log.e(TAG, "SetupSecondaryDisplay failed", e);
        }
    }

    public DisplayManager.DisplayListener displayListener;

    /**
     * Dismisses the presentation but keeps the reference, and removes the display listener
     * registered in SetupSecondaryDisplay.
     */
    public void CloseSecondaryDisplay() {

        try {

            if (presentation != null)
                presentation.dismiss();

            if (displayManager != null)
                displayManager.unregisterDisplayListener(displayListener);

        } catch (Exception e) {
            Log.e(TAG, "CloseSecondaryDisplay failed", e);
        }
    }

    /**
     * Checked by SetupSecondaryDisplay and updateDisplays; while it is false, no display manager
     * or listener is set up and nothing is re-shown.
     */
    public boolean activate_secondary_screen = true;

    /**
     * Called from onResume, at the end of SetupSecondaryDisplay, and on each display event. It
     * re-shows any presentation, clears both LCD text lines, and hides this activity's status
     * view.
     */
    public void updateDisplays() {

        try {

            if (activate_secondary_screen && presentation != null)
                presentation.show();

            curActivity.lcd.SetLCDTextLines(new String[]{"", ""});
            dlg.StatusView(false, "");

        } catch (Exception e) {
            Log.e(TAG, "updateDisplays failed", e);
        }
    }

    /**
     * Returns RESULT_OK with extra "Status" = "0" and finishes curActivity, which may be a
     * different instance from this one; if curActivity is null, nothing happens.
     */
    public void Out() {

        try {

            if (curActivity == null) return;

            Intent intent = new Intent();
            intent.putExtra("Status", "0");

            curActivity.setResult(RESULT_OK, intent);
            curActivity.finish();

        } catch (Exception e) {
            Log.e(TAG, "Out failed", e);
        }
    }

    /**
     * Needs a content view that already holds btnBack and txtHeader, because setOnClickListener is
     * called on the found button directly.
     */
    public void loadHeader_Controls() {

        Button btnBack = findViewById(R.id.btnBack);
        txtHeader = findViewById(R.id.txtHeader);

        btnBack.setOnClickListener(v -> Out());
    }

    /**
     * Both extras default to false, so a broadcast without "connected" is treated as offline. For
     * example, connected=true with server_reachable missing gives the plain cloud in the accent
     * colour. Icons and colours follow the same three states as IniStatus and NetStatus.
     */
    public final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            try {

                if (intent == null || intent.getAction() == null)
                    return;

                if (!intent.getAction().equalsIgnoreCase("network_status"))
                    return;

                boolean serverReachable = intent.getBooleanExtra("server_reachable", false);
                boolean connected = intent.getBooleanExtra("connected", false);

                if (imgLogo != null) {

                    int icon;

                    if (!connected) {
                        icon = R.drawable.cloud_error_32;
                    } else if (serverReachable) {
                        icon = R.drawable.cloud_ok_32;
                    } else {
                        icon = R.drawable.cloud_32;
                    }

                    // The drawable is loaded with the receiver's context, while the text colours
                    // below use curActivity.
                    imgLogo.setImageDrawable(ContextCompat.getDrawable(context, icon));
                }

                if (vwNetworkStatus == null)
                    return;

                vwNetworkStatus.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION));

                if (!connected) {
                    vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                    vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                    return;
                }

                if (serverReachable) {
                    vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null, null);
                    vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                } else {
                    vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null, null);
                    vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorAccent));
                }

            } catch (Exception e) {
                Log.e(TAG, "networkStatusReceiver error", e);
            }
        }
    };

    /**
     * Does nothing unless the value read for setting 70 equals "Y", ignoring case. onPause tests
     * the same value before unregistering, so registration and removal stay paired across each
     * resume and pause.
     */
    public void RegisterNetworkCheck() {

        try {

            if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y"))
                return;

            IntentFilter filter = new IntentFilter("network_status");

            // From API 33 a runtime-registered receiver must state whether it is exported;
            // RECEIVER_EXPORTED lets broadcasts from outside the app reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
            else
                registerReceiver(networkStatusReceiver, filter);

            Intent svc = new Intent(this, NetworkCheckService.class);

            startService(svc);

        } catch (Exception e) {
            Log.e(TAG, "RegisterNetworkCheck failed", e);
        }
    }

    /**
     * Each call starts a new plain thread rather than using bgExecutor. The work name is the
     * prefix plus the app id; for example, CURRENT_APPID 5 gives "ONCE_GENESIS-SYSTEMS-5".
     */
    public void RegisterOnceService() {

        try {

            Log.d(TAG, "Run Once Trigger Check");

            new Thread(() -> {

                try {

                    Utils.RegisterOnceServerWork(curActivity,
                            "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                } catch (Exception e) {
                    Log.e(TAG, "RegisterOnceService failed", e);
                }
            }).start();

        } catch (Exception e) {
            Log.e(TAG, "RegisterOnceService outer failed", e);
        }
    }

    /**
     * Back goes through Out, so it returns RESULT_OK with Status "0" rather than the default
     * cancel; if curActivity is null, back does nothing.
     */
    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Registering on every resume is balanced by the removal in onPause.
        RegisterNetworkCheck();
        updateDisplays();
    }

    @Override
    protected void onPause() {

        super.onPause();

        try {

            // Repeats the setting test so the receiver is only unregistered when
            // RegisterNetworkCheck registered it.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                unregisterReceiver(networkStatusReceiver);
                stopService(new Intent(this, NetworkCheckService.class));
            }

        } catch (Exception e) {
            Log.e(TAG, "onPause cleanup failed", e);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Disposing first stops pending network callbacks from touching views of a destroyed
        // activity.
        disposables.dispose();

        try {

            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y"))
                stopService(new Intent(this, NetworkCheckService.class));

            // These closes share one try, so an exception from one skips the closes after it,
            // though the executor and display cleanup below still run.
            if (myDB != null) myDB.close();
            if (ACCDB != null) ACCDB.close();
            if (STKDB != null) STKDB.close();
            if (DOCDB != null) DOCDB.close();
            if (IMG_DB != null) IMG_DB.close();

        } catch (Exception e) {
            Log.e(TAG, "onDestroy cleanup failed", e);
        }

        try {
            // shutdownNow interrupts any running task and drops the queued ones.
            bgExecutor.shutdownNow();
        } catch (Exception e) {
            Log.e(TAG, "bgExecutor shutdown failed", e);
        }

        CloseSecondaryDisplay();
    }
}
