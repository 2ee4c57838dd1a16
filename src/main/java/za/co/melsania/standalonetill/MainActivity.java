package za.co.melsania.standalonetill;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.util.SparseArray;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.ServerSTKConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.views.LockActivity;
import za.co.melsania.standalonetill.views.OpenTillActivity;
import za.co.melsania.standalonetill.views.widgets.DashboardAdapter;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Main till screen. It holds the current user, branch, debtor and till, and three broadcast
 * receivers that react to server, download and MQTT events.
 */
public class MainActivity extends GlobalActivity {
    Button btnEvents;
    TextView txtTitle;
    TextInputEditText txtPayee;
    TextInputEditText txtPayoutRef;
    GenesisDialog enrol_dialog;
    TextInputEditText txtDetails;
    private ImageView btnCalendar;
    private ImageView btnMenu;
    private SysUser curUser;
    private SysBranch curBranch;
    private DEBMaster curDebtor;
    private DEBMaster curDebtorDefault;
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView picMain;
    private RecyclerView listDashboard;
    /**
     * One-element arrays let the listener code update these counters. Captured locals and
     * anonymous-class references must be effectively final, but array contents can still change.
     */
    final int[] clickCount = new int[]{0};
    final long[] lastClickTime = new long[]{0};
    final ServerSTKConnection SRV_STK = new ServerSTKConnection();
    String purchase_url_host;
    String SCAN_MODE = "";
    DashboardAdapter widgetAdapter;
    private boolean INI_UPDATE = true;
    List<SysTax> TAXES = new ArrayList<>();
    private boolean standalone_cashup_till = false;
    final List<DashboardItem> dashboardItems = new ArrayList<>();
    PayUtils payUtils;
    /**
     * Handles "server_trigger" broadcasts; the action is matched without regard to case. Nothing
     * happens unless REFRESH or REFRESH_LOCAL is set; both default to false.
     */
    private final BroadcastReceiver ServerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("server_trigger")) {

                    String serialized_request = intent.getStringExtra("DTO");
                    boolean forceRefresh = intent.getBooleanExtra("REFRESH", false);
                    boolean refresh_local = intent.getBooleanExtra("REFRESH_LOCAL", false);

                    // The DTO extra is only logged and is not otherwise read here.
                    if (serialized_request != null)
                        Log.i("SERVER_RECEIVER", "REFRESH-" + serialized_request + "!!!");


                    if (refresh_local || forceRefresh) {
                        DisplayNoti();

                        // The status check runs only for a local refresh and never while a cashup
                        // is in progress. A plain forced refresh only redisplays the notification.
                        if (refresh_local && !on_cashup) {
                            // The till check runs unless the session is flagged NO_CASHUP_SESSION
                            // "Y", but a TILL user group always gets it. A null session field
                            // throws here, and the outer catch only logs it.
                            if (!session.NO_CASHUP_SESSION.equalsIgnoreCase("Y") || session.USERGROUP.equalsIgnoreCase("TILL")) {
                                // The till check is skipped when CheckUserProfile returns true.
                                if (!CheckUserProfile()) {
                                    // CheckTillStatus runs on the io scheduler and its result is
                                    // handled on the main thread, because the handlers touch views
                                    // and launch activities. Errors from it go to the error
                                    // consumer below, not the surrounding catch. The subscription
                                    // is kept in disposables so it can be disposed with the
                                    // others.
                                    disposables.add(
                                            Observable.fromCallable(() -> TILL_UTIL.CheckTillStatus(curActivity, session, curPOSTill, curUserGroup, myDB, DOCDB))
                                                    .subscribeOn(Schedulers.io())
                                                    .observeOn(AndroidSchedulers.mainThread())
                                                    .subscribe(status -> {
                                                                // Only the first status field is read, and the
                                                                // refresh goes ahead only when it is "0".
                                                                if (Utils.Number_Map_String(status, 0).equalsIgnoreCase("0")) {
                                                                    String tillStatus = Utils.Number_Map_String(status, 0);
                                                                    if (!tillStatus.isEmpty()) {
                                                                        if (tillStatus.equalsIgnoreCase("0")) {
                                                                            RefreshWindow();
                                                                        } else if (tillStatus.equalsIgnoreCase("X")) {
                                                                            // Sign-out failure is handled the same as success.
                                                                            // Either way the loader is relaunched with the
                                                                            // current module and app id, and this screen
                                                                            // finishes.
                                                                            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                                                @Override
                                                                                public void onActionComplete(SparseArray<String> output) {
                                                                                    Intent mainActivity = new Intent(curActivity, LoaderActivity.class);
                                                                                    mainActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                                                    mainActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                                                    startActivity(mainActivity);
                                                                                    curActivity.finish();
                                                                                }

                                                                                @Override
                                                                                public void onActionError(Throwable ex) {
                                                                                    Intent mainActivity = new Intent(curActivity, LoaderActivity.class);
                                                                                    mainActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                                                    mainActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                                                    startActivity(mainActivity);
                                                                                    curActivity.finish();
                                                                                }
                                                                            });

                                                                        } else if (tillStatus.equalsIgnoreCase("1")) {
                                                                            Intent lockIntent = new Intent(curActivity, LockActivity.class);
                                                                            lockIntent.putExtra("POSTILL", curPOSTill);
                                                                            lockIntent.putExtra("USERGROUP", curUserGroup);
                                                                            lockIntent.putExtra("TILLUSER", TILL_USER);
                                                                            launchActivity.launch(lockIntent);
                                                                        } else if (tillStatus.equalsIgnoreCase("2")) {
                                                                            if (!on_cashup) {
                                                                                if (standalone_cashup_till) {
                                                                                    RefreshWindow();
                                                                                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 105).equalsIgnoreCase("Y")) {
                                                                                        PromptToCloseOpenTill();
                                                                                    } else {
                                                                                        // The till is passed on as closed with cashup number
                                                                                        // 0, so the open-till screen starts a new cashup.
                                                                                        // This happens only when system setting 105 is not
                                                                                        // "Y"; otherwise the user is prompted instead.
                                                                                        curPOSTill.STATUS = "C";
                                                                                        curPOSTill.CASHUPNO = 0L;
                                                                                        Intent openTillIntent = new Intent(curActivity, OpenTillActivity.class);
                                                                                        openTillIntent.putExtra("POSTILL", curPOSTill);
                                                                                        openTillIntent.putExtra("USERGROUP", curUserGroup);
                                                                                        openTillIntent.putExtra("TILLUSER", TILL_USER);
                                                                                        launchActivity.launch(openTillIntent);
                                                                                    }
                                                                                } else {
                                                                                    RefreshWindow();
                                                                                    // The message is HTML, so the till number shows in
                                                                                    // bold.
                                                                                    dlg.ErrorDialog("Whoops, Missing Cashup Number...Please Go To Cash Office To Open Your Till[<b>" + curPOSTill.TILLNO + "</b>]");
                                                                                }
                                                                            }
                                                                        } else if (tillStatus.equalsIgnoreCase("3")) {
                                                                            if (standalone_cashup_till) {
                                                                                RefreshWindow();
                                                                                PromptToCloseOpenTill();
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            },
                                                            error -> Log.e("GENESIS-SYSTEMS", "Error", error)
                                                    )
                                    );
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // This catches only what is thrown while the broadcast is handled. The
                // asynchronous till check reports its own errors.
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }
    };
    /**
     * Mirrors download progress from "notification_download" broadcasts into the version label.
     */
    private final BroadcastReceiver DownloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("notification_download")) {

                    String f_URL = intent.getStringExtra("FILE_URL");
                    String title = intent.getStringExtra("TITLE");
                    String status = intent.getStringExtra("STATUS");
                    String body = intent.getStringExtra("BODY");
                    int progress = intent.getIntExtra("PROGRESS", 0);

                    // A broadcast without status or title cannot be shown as progress, so the
                    // label goes back to the version text.
                    if (status == null || title == null) {
                        lblVersion.setText(Utils.fromHtml("V" + GENESIS.APP_VERSION));
                        return;
                    }

                    if (status.equalsIgnoreCase("DOWNLOADING")) {
                        // Progress defaults to 0 when the extra is absent.
                        lblVersion.setText(Utils.fromHtml("Downloading - " + progress + "%"));
                    } else if (status.equalsIgnoreCase("ERROR")) {
                        lblVersion.setText(Utils.fromHtml("V" + GENESIS.APP_VERSION));
                        // With no file URL there is nothing to hand over, so only an error dialog
                        // is shown. With a URL, ACTION_VIEW lets another app fetch the file. If
                        // that launch throws, the error dialog is shown instead.
                        if (f_URL == null || f_URL.isEmpty()) {
                            curActivity.dlg.ErrorDialog(false, "Download Error", "Failed to complete downloading!<br/><br/>" + body, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {

                                }

                                @Override
                                public void onError(Throwable ex) {

                                }
                            });
                        } else {
                            try {
                                Intent intent1 = new Intent(Intent.ACTION_VIEW, Uri.parse(f_URL));
                                launchActivity.launch(intent1);
                            } catch (Exception e) {
                                dlg.ErrorDialog("Failed to complete downloading!<br/><br/>" + body);
                            }
                        }
                    } else {
                        // Any status other than DOWNLOADING or ERROR, such as a finished download,
                        // restores the version label.
                        lblVersion.setText(Utils.fromHtml("V" + GENESIS.APP_VERSION));
                    }
                }
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                // The label is reset here too, so a failure never leaves a stale progress value
                // showing.
                lblVersion.setText(Utils.fromHtml("V" + GENESIS.APP_VERSION));
            }
        }
    };
    /**
     * Every broadcast with a non-null action is passed to ProcessArgs. Its exceptions are logged
     * so the receiver itself never throws.
     */
    public final BroadcastReceiver MQTTReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null) {
                    ProcessArgs(intent);
                }
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }
    };
}
