/*
 * Base fragment that screens extend to share database handles, header controls, paging fields and
 * a network status indicator. SetupListScreen inflates a layout, sets the activity title and
 * dialog helper, opens hubDB and calls loadHeader_Controls, which wires the power button and
 * starts NetStatus. Network state reaches the views in two ways: IniStatus and NetStatus check
 * once on an RxJava io thread and apply the result on the main thread, while networkStatusReceiver
 * reacts to "network_status" broadcasts once RegisterNetworkCheck registers it and starts
 * NetworkCheckService. Several methods fill in curActivity from getActivity() when it is null, and
 * onDestroy closes the databases, printer and executor and unregisters the receiver.
 */
package za.co.melsania.genesissystems.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class CoreFragment extends Fragment {

    private static final String TAG = "CoreFragment";

    public hubDB myDB;
    public stockDB STKDB;
    public documentDB DOCDB;
    public accountDB ACCDB;
    public sysimgDB img_db;
    public StatsUtils STATS;
    /**
     * Paging state left for subclasses, starting at page 1 with a page_max of 10.
     */
    public int last_page = 1;
    public int page_max = 10;
    public TextView vwNetworkStatus;
    public GenesisDialog dialog_view;
    public SwipeRefreshLayout swipeRefreshLayout;
    public LinearLayout vwPager;
    public TextView txtHeader;
    public TextView txtFooter;
    public View EmptyView;
    public TextView MessageEmpty;
    public ImageView btnPower;
    public ImageView imgLogo;
    public LOCAL_SESSION session;
    /**
     * Cached host activity; the methods below refill it from getActivity() when it is null and use
     * its dlg field for error dialogs.
     */
    public MyAppActivity curActivity;
    public MyPrinter myPrinter;

    /**
     * Single background executor for all async work in this fragment.
     * Subclasses can use this for background tasks.
     */
    protected final ExecutorService bgExecutor = Executors.newSingleThreadExecutor();
    /**
     * Main thread handler for posting UI updates from background threads.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Track whether the network receiver is currently registered. */
    private boolean networkReceiverRegistered = false;

    /**
     * Shows the app version in vwNetworkStatus and sets its top icon and text colour from a
     * one-off network check. It returns without checking when there is no host activity or the
     * status view has not been bound yet.
     */
    public void IniStatus() {
        try {
            // Capture activity reference — may be null if called before attach
            MyAppActivity act = curActivity;
            if (act == null) {
                act = (MyAppActivity) getActivity();
                curActivity = act;
            }
            if (act == null || vwNetworkStatus == null) return;

            // The check runs on an io thread and the result is delivered on the main thread,
            // because the views may only be changed there.
            io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                        // Return 0=no network, 1=has network but offline, 2=online+reachable, -1=error
                        try {
                            if (!Utils.isNetworkConnected(curActivity)) return 0;
                            if (GENESIS.connection != null && GENESIS.connection.IsOnline()) return 2;
                            return 1;
                        } catch (Exception e) {
                            Log.e(TAG, "IniStatus network check failed", e);
                            return -1;
                        }
                    })
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(statusCode -> {
                        try {
                            // The fragment may have lost its activity or views by the time the
                            // result arrives, so both are checked again before touching them.
                            if (curActivity == null) return;
                            if (vwNetworkStatus == null) return;

                            vwNetworkStatus.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION));
                            int icon;
                            int color;
                            // Codes 0 and -1 both fall to the last branch, so a failed check looks
                            // the same as no network. For example, code 1 gives cloud_32 with
                            // colorAccent, and code -1 gives cloud_error_32 with colorRed.
                            if (statusCode == 2) {
                                icon = R.drawable.cloud_ok_32;
                                color = R.color.colorGreen;
                            } else if (statusCode == 1) {
                                icon = R.drawable.cloud_32;
                                color = R.color.colorAccent;
                            } else {
                                icon = R.drawable.cloud_error_32;
                                color = R.color.colorRed;
                            }

                            // The icon goes in the top slot, so it sits above the version text.
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(
                                    null,
                                    Utils.getDrawable(curActivity, icon),
                                    null,
                                    null
                            );
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, color));
                        } catch (Exception e) {
                            Log.e(TAG, "IniStatus UI update failed", e);
                        }
                    }, error -> {
                        // Errors that reach the subscriber are shown through the activity's dialog
                        // helper, not only logged.
                        if (curActivity != null) curActivity.dlg.ErrorDialog(error.getMessage());
                    });
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Runs the same check as IniStatus but only swaps the imgLogo drawable. It returns early while
     * imgLogo is unbound, and subscriber errors are only logged.
     */
    public void NetStatus() {
        if (curActivity == null) {
            curActivity = (MyAppActivity) getActivity();
        }
        if (imgLogo == null) return;
        io.reactivex.rxjava3.core.Observable.fromCallable(() -> {
                    try {
                        if (!Utils.isNetworkConnected(curActivity)) return 0;
                        if (GENESIS.connection != null && GENESIS.connection.IsOnline()) {
                            return 2;
                        } else {
                            return 1;
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "NetStatus network check failed", e);
                        return -1;
                    }
                })
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(net -> {
                    try {
                        // For example, net 1 picks cloud_32, while 0 and -1 both pick
                        // cloud_error_32.
                        int id = (net == 2) ? R.drawable.cloud_ok_32 :
                                (net == 1) ? R.drawable.cloud_32 : R.drawable.cloud_error_32;
                        imgLogo.setImageDrawable(Utils.getDrawable(curActivity, id));
                    } catch (Exception e) {
                        Log.e(TAG, "NetStatus UI update failed", e);
                    }
                }, error -> Log.e(TAG, "NetStatus subscribe error", error));
    }

    /** BroadcastReceiver as a field so it can be unregistered in onDestroy(). */
    public final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Only the "network_status" action is handled, compared without case; intents with
                // a null or different action are ignored.
                if (intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("network_status")) return;

                // Both extras default to false, so a broadcast that carries neither shows the
                // error state.
                boolean reachable = intent.getBooleanExtra("server_reachable", false);
                // The connected extra is kept in offline. When it is false, the error cloud is
                // shown whatever server_reachable says.
                boolean offline = intent.getBooleanExtra("connected", false);

                int[] images = null;
                if (imgLogo != null) {
                    if (offline) {
                        if (reachable)
                            images = new int[]{R.drawable.cloud_ok_32};
                        else
                            images = new int[]{R.drawable.cloud_32};
                    } else {
                        images = new int[]{R.drawable.cloud_error_32};
                    }
                    imgLogo.setImageDrawable(ContextCompat.getDrawable(context, images[0]));
                }

                // The logo has already been updated at this point, so a missing status view only
                // skips the text part.
                if (vwNetworkStatus == null) return;
                vwNetworkStatus.setText(Utils.fromHtml("Version: " + GENESIS.APP_VERSION));

                if (!offline) {
                    vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                    vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                    return;
                }

                // Connected and reachable gives green with cloud_ok_32, and connected but
                // unreachable gives the accent colour with cloud_32, matching codes 2 and 1 in
                // IniStatus.
                if (reachable) {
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
     * Does nothing unless system setting 70 is "Y". Otherwise it registers networkStatusReceiver
     * on the host activity for "network_status" broadcasts and then starts NetworkCheckService.
     * curActivity must already be set; any exception is logged and the rest is skipped.
     */
    public void RegisterNetworkCheck() {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter intentFilter = new IntentFilter("network_status");
                // Android 13+ requires explicit export flag for dynamic receivers
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    curActivity.registerReceiver(networkStatusReceiver, intentFilter, Context.RECEIVER_EXPORTED);
                } else {
                    curActivity.registerReceiver(networkStatusReceiver, intentFilter);
                }
                // The flag is set only after registerReceiver returns, so onDestroy never
                // unregisters a receiver that was not added.
                networkReceiverRegistered = true;

                Intent check = new Intent(curActivity, NetworkCheckService.class);
                curActivity.startService(check);
            }
        } catch (Exception e) {
            Log.e(TAG, "RegisterNetworkCheck failed", e);
        }
    }

    /**
     * Pops the parent fragment manager's back stack to leave this screen; loadHeader_Controls
     * binds it to the power button.
     */
    void Out() {
        getParentFragmentManager().popBackStack();
    }

    /**
     * Binds the header views from v. The header text takes the activity title, and the power
     * button calls Out. imgLogo is bound before NetStatus so the check has a view to update.
     */
    public void loadHeader_Controls(View v) {
        if (curActivity == null) {
            curActivity = (MyAppActivity) getActivity();
        }
        btnPower = v.findViewById(R.id.btnPower);
        txtHeader = v.findViewById(R.id.txtHeader);
        // Each header view is optional, and a layout without one skips that step.
        if (txtHeader != null)
            txtHeader.setText(Utils.fromHtml(curActivity.getTitle().toString()));

        if (btnPower != null)
            btnPower.setOnClickListener(view -> Out());

        imgLogo = v.findViewById(R.id.imgLogo);

        NetStatus();
    }

    /**
     * Inflates a settings list screen under this title, with its dialogs, hubDB and header. Without
     * an activity the view is returned unwired (curActivity stays null) after a message.
     */
    public View SetupListScreen(LayoutInflater inflater, ViewGroup container, int layout, String title) {
        View view = inflater.inflate(layout, container, false);
        // Unlike the other methods, this refreshes curActivity on every call, not only when it is
        // null.
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle(title);
            // The dialog helper is attached before loadHeader_Controls runs, so later error
            // dialogs through curActivity.dlg find it in place.
            curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);
            loadHeader_Controls(view);
        } else {
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }
        return view;
    }

    /**
     * Registers one-time server work on a new plain thread, keyed by the current app id; an app id
     * of 5 gives the key "ONCE_GENESIS-SYSTEMS-5". Failures on either thread are only logged.
     */
    public void RegisterOnceService() {
        try {
            Log.d(TAG, "Run Once Trigger Check");
            new Thread(() -> {
                try {
                    String UniqueWorkerId = "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID;
                    Utils.RegisterOnceServerWork(curActivity, UniqueWorkerId);
                } catch (Exception e) {
                    Log.e(TAG, "RegisterOnceService failed", e);
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "RegisterOnceService outer failed", e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (myDB != null) myDB.close();
            if (STKDB != null) STKDB.close();
            if (DOCDB != null) DOCDB.close();
            if (myPrinter != null) myPrinter.closeAll();
        } catch (Exception e) {
            Log.e(TAG, "onDestroy cleanup failed", e);
        }
        try {
            bgExecutor.shutdownNow();
        } catch (Exception e) {
            Log.e(TAG, "bgExecutor shutdown failed", e);
        }
        // Unregister the network status receiver to avoid memory leak.
        if (networkReceiverRegistered) {
            try {
                curActivity.unregisterReceiver(networkStatusReceiver);
            } catch (Exception e) {
                Log.e(TAG, "networkStatusReceiver unregister failed", e);
            }
            // The flag is cleared even when unregistering threw, so a later call does not try
            // again.
            networkReceiverRegistered = false;
        }
    }
}
