package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.UIUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AppNote;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DashboardItem;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.CalenderActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.widgets.DashboardAdapter;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {
    private ImageView btnMenu, btnCalendar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView picMain;
    /**
     * Header tap-counter state, shared across taps. It is reset on a slow tap or on reaching the
     * target count.
     */
    final int[] clickCount = {0};
    final long[] lastClickTime = {0};
    GenesisDialog enrol_dialog;
    String SCAN_MODE = "";
    private SysUserGroup curUserGroup;
    private DEBMaster curDebtor, curDebtorDefault;
    Button btnEvents;
    private SysUser curUser;
    private SysBranch curBranch;
    private POSTillMaster curPOSTill;
    private boolean INI_UPDATE = true;
    private RecyclerView listDashboard;
    final List<DashboardItem> dashboardItems = new ArrayList<>();
    DashboardAdapter widgetAdapter;

    String purchase_url_host;

    @Override
    public void Out() {
        Button btnYes = null;
        try {
            // Any previous prompt is dismissed first, so only one closing dialog is on screen.
            if ((dialog_out != null)) {
                if (dialog_out.isShowing()) {
                    dialog_out.dismiss();
                }
            }
            dialog_out = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_out.setContentView(R.layout.dialog_query);

            TextView title = (TextView) dialog_out.findViewById(R.id.title);
            TextView message = (TextView) dialog_out.findViewById(R.id.message);
            ImageButton btnClose = (ImageButton) dialog_out.findViewById(R.id.btnClose);
            btnYes = (Button) dialog_out.findViewById(R.id.btnYes);
            Button btnNo = (Button) dialog_out.findViewById(R.id.btnNo);

            btnClose.setOnClickListener(v -> dialog_out.dismiss());
            btnNo.setOnClickListener(v -> {
                try {
                    dialog_out.dismiss();
                    curActivity.finish();
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            btnYes.setOnClickListener(v -> {
                try {
                    dialog_out.dismiss();
                    performSignOut();
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            // The buttons are relabelled here. "[Close]" finishes this screen without signing out,
            // and "[Logout]" signs out.
            btnNo.setText("[Close]");
            btnYes.setText("[Logout]");
            title.setText(Utils.fromHtml("Closing"));
            message.setText(Utils.fromHtml("Select Closing Method:"));
            dialog_out.show();

        } catch (Exception e0) {
            Log.e("LOGOUT", Objects.requireNonNull(e0.getMessage()));
        }
    }

    private void performSignOut() {
        try {
            // On success and on error alike, the loader screen is started with the current module
            // and app id, and this screen is finished.
            GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> returned) {
                    Intent intent1 = new Intent(curActivity, LoaderActivity.class);
                    intent1.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                    intent1.putExtra("APPID", GENESIS.CURRENT_APPID);
                    startActivity(intent1);
                    curActivity.finish();
                }

                @Override
                public void onActionError(Throwable e) {
                    Intent intent1 = new Intent(curActivity, LoaderActivity.class);
                    intent1.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                    intent1.putExtra("APPID", GENESIS.CURRENT_APPID);
                    startActivity(intent1);
                    curActivity.finish();
                }
            });
        } catch (Exception e2) {
            // Only exceptions thrown directly by SignOut reach here. The user then stays on this
            // screen.
            android.widget.Toast.makeText(curActivity, UserMessage.friendly(e2, "sign you out"), android.widget.Toast.LENGTH_LONG).show();
        }
    }

    void loadHeader_Controls() {

        btnMenu = (ImageView) findViewById(R.id.btnMenu);
        btnCalendar = (ImageView) findViewById(R.id.btnCalendar);
        txtHeader = (TextView) findViewById(za.co.melsania.genesissystems.R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml(curActivity.getResources()
                .getString(za.co.melsania.genesissystems.R.string.app_name)));
        btnMenu.setOnClickListener(view -> StartMainMenu());

        btnCalendar.setOnClickListener(view -> {
            Intent intent = new Intent(curActivity, CalenderActivity.class);
            launchActivity.launch(intent);
        });
        ani_MenuIcon = UIUtils.setBlinkAnimation(btnMenu, 500, false);
        txtHeader.setOnClickListener(v -> {
            try {
                final long CLICK_INTERVAL = 1500; // ms
                final int TARGET_CLICKS = 7;
                long now = System.currentTimeMillis();
                // The gap is measured from the previous tap, not from the first one. The very
                // first tap always resets, because lastClickTime starts at 0.
                if (now - lastClickTime[0] > CLICK_INTERVAL) {
                    clickCount[0] = 0; // reset if too slow
                }
                lastClickTime[0] = now;
                clickCount[0]++;
                // Seven taps, each within 1500 ms of the one before, open the server import. The
                // counter goes back to 0 so the next sequence starts fresh.
                if (clickCount[0] >= TARGET_CLICKS) {
                    clickCount[0] = 0;
                    // auto manual import
                    Utils.OpenServerImport(curActivity, true, false, launchActivity);
                    return;
                }
                // The hint appears from the second tap on, while at least two taps remain. After
                // tap 2 it shows "5 more taps", after tap 5 "2 more taps", and after tap 6
                // nothing.
                if (clickCount[0] > 1) {
                    int remaining = TARGET_CLICKS - clickCount[0];
                    if (remaining >= 2) {
                        Toast.makeText(curActivity, remaining + " more taps", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        });
    }

    TextView txtTitle;

    void loadMain_Controls() {
        RecyclerView lstEvents = (RecyclerView) findViewById(R.id.lstEvents);

        txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any running scan is stopped before a new one starts. The callback stops scanning
                // and refreshes the displays whether or not a result arrived.
                thirdPartyUtil.stopScanning();
                thirdPartyUtil.scanCode(new ThirdPartyUtil.ScanResultCallback() {
                    @Override
                    public void onScanResult(ThirdPartyUtil.ScanResult result) {
                        if (result != null) {
                            Log.d("RESULT", "codeType=" + result.codeType() + " valueType=" + result.valueType() + " code=" + result.code());
                        }
                        thirdPartyUtil.stopScanning();
                        updateDisplays();
                    }
                });
            }
        });
        picMain = (ImageView) findViewById(R.id.picMain);
        listDashboard = findViewById(R.id.lstDashboard);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        // Tiles flow left to right and wrap onto new rows, with each row centred.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(curActivity);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        listDashboard.setLayoutManager(layoutManager);
        listDashboard.setHasFixedSize(true);
        // The list does not scroll by itself, so it moves with its parent.
        listDashboard.setNestedScrollingEnabled(false);
        // The pull spinner is cleared at once, and the full-view status covers the screen while
        // the widgets reload.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            dlg.StatusFullView(true, "Reloading...");
            ReloadWidgets();
        });
        btnEvents = (Button) findViewById(R.id.btnEvents);
        vwNetworkStatus = (TextView) findViewById(za.co.melsania.genesissystems.R.id.vwNetworkStatus);
        lblVersion = (TextView) findViewById(R.id.lblVersion);
        ani_Version = UIUtils.setBlinkAnimation(lblVersion, 500, true);

        ani_NetworkStatus = UIUtils.setBlinkAnimation(vwNetworkStatus, 500,
                true);

        lstEvents.setLayoutManager(new LinearLayoutManager(this));
        lstEvents.setItemAnimator(new DefaultItemAnimator());
        DB_INI();

        // Both the network status and the version label trigger a manual update check.
        vwNetworkStatus.setOnClickListener(view -> GENESIS.CheckUpdates(false, curActivity, myDB, GENESIS.CURRENT_APPID));
        lblVersion.setOnClickListener(view -> GENESIS.CheckUpdates(false, curActivity, myDB, GENESIS.CURRENT_APPID));

        btnEvents.setOnClickListener(v -> MoreEvents(""));
        picMain.setOnClickListener(v -> MoreEvents(""));

        SetupPage(0);
        IniStatus();

        setOnScanListener((result, source) ->
        {
            // Empty scans are ignored. Because SCAN_MODE starts as "", scans do nothing until it
            // is set to "ENROLL".
            if (result.isEmpty()) return;
            if (SCAN_MODE != null && SCAN_MODE.equalsIgnoreCase("ENROLL")) {
                CheckGlobal(result);
                if (enrol_dialog != null) {
                    if (enrol_dialog.isShowing()) enrol_dialog.dismiss();
                }
            }
        });
    }

    public void RefreshWidgets() {
        dlg.StatusFullView(true, "Loading Widgets...");
        // If this is already the UI thread the block runs at once. Otherwise it is posted, and the
        // auto-open check below may run before it. Both early returns clear the loading overlay.
        this.runOnUiThread(() -> {
            if (GENESIS.CurrentProfile == null) {
                dlg.StatusFullView(false, "");
                return;
            }

            if (curPOSTill == null) {
                dlg.StatusFullView(false, "");
                return;
            }
            // The adapter is built once, with the till current at that moment. Later calls only
            // pass the new session to it.
            if (widgetAdapter == null) {
                widgetAdapter = new DashboardAdapter(session, curPOSTill, DOCDB, myDB, dashboardItems);
                listDashboard.setAdapter(widgetAdapter);
                widgetAdapter.setOnClickListener(new DashboardAdapter.ClickListener() {
                    @Override
                    public void onItemLongClick(View view, DashboardItem obj) {
                    }
                });
            } else {
                widgetAdapter.refresh(session);
            }
            RefreshWindow();
            dlg.StatusFullView(false, "");
        });

        try {
            // Auto-open needs the force flag, a non-empty document number that does not start with
            // "-", and one of the six transaction types listed.
            if (session.CURRENT_DOCNO_FORCE && !session.CURRENT_DOCNO.isEmpty() &&
                    (!session.CURRENT_DOCNO.startsWith("-"))) {
                //auto open the last open document
                if (
                        session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") ||
                                session.CURRENT_TXTP.equalsIgnoreCase("POSASL") ||
                                session.CURRENT_TXTP.equalsIgnoreCase("DEBSOR") ||
                                session.CURRENT_TXTP.equalsIgnoreCase("DEBQOT") ||
                                session.CURRENT_TXTP.equalsIgnoreCase("POSCSR") ||
                                session.CURRENT_TXTP.equalsIgnoreCase("POSART")
                ) {
                    SysTxTp tx = myDB.getSysTxtp("POS", session.CURRENT_TXTP);
                    Intent intent = new Intent(curActivity, TerminalActivity.class);
                    intent.putExtra("POSTILL", curPOSTill);
                    intent.putExtra("USERGROUP", curUserGroup);
                    if (!session.CURRENT_DOCNO.isEmpty()) {
                        SysTxTp txtp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                        // The debtor is looked up for today, with the date formatted by APFormat
                        // and converted to an int.
                        curDebtor = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                        intent.putExtra("ACCOUNT", curDebtor);
                        intent.putExtra("TXTP", txtp);
                    } else {
                        intent.putExtra("ACCOUNT", curDebtorDefault);
                        intent.putExtra("TXTP", tx);
                    }
                    launchActivity.launch(intent);
                    dlg.StatusFullView(false, "");
                }
            }
        } catch (Exception rex) {
            Log.e("GENESIS-SYSTEMS", "Error", rex);
        }
    }

    @Override
    public void RefreshWindow() {
        try {
            dlg.publishStatus("Refreshing...");
            try {
                if (GENESIS.CurrentProfile == null) return;
                String data = "";
                // The session is rebuilt on every refresh so the reads below see current stored
                // values.
                session = new LOCAL_SESSION(curActivity);
                data = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 897);
                purchase_url_host = data;

                // The purchase URL is kept only when setting 896 is non-empty. An empty 896 clears
                // it even if 897 holds a host. Otherwise it becomes "<897>?c=<896>&s2s=<S2SCODE>".
                String _regUrlsync = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 896);
                if (_regUrlsync.isEmpty()) {
                    purchase_url_host = "";
                } else {
                    purchase_url_host = purchase_url_host + "?c=" + _regUrlsync + "&s2s=" + GENESIS.CurrentProfile.S2SCODE;
                }

                String dd = "<font>USER:</font> <b>" + ((curUser != null) ? curUser.USERNAME : TILL_USER) + "</b><br/><font>TILL:</font> <b>";
                if (curPOSTill != null) {
                    // Status "O" shows the cash-up number alone. Any other status is appended in
                    // brackets.
                    if (curPOSTill.STATUS.equalsIgnoreCase("O")) {
                        dd = dd + curPOSTill.NAME + " [" + curPOSTill.TILLNO + "]" + "</b><br/><font'>CASH-UP:</font> <b>" + curPOSTill.CASHUPNO +
                                "</b>";
                    } else {
                        dd = dd + curPOSTill.NAME + " [" + curPOSTill.TILLNO + "]" + "</b><br/><font'>CASH-UP:</font> <b>" + curPOSTill.CASHUPNO +
                                " [STATUS:" + curPOSTill.STATUS + "]" + "</b>";
                    }
                } else {
                    dd += "N/A<br/><font'>CASH-UP:</font> <b>N/A</b>";
                }
                // The warning icon is only ever added here, never removed by this method.
                if (session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                    txtTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(Utils.getDrawable(getApplicationContext(), R.drawable.exclamation_32), null, null, null);
                }
                txtTitle.setText(Utils.fromHtml(dd));

                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
                    Utils.DisplayImage(curActivity, GENESIS.Full_IMAGE_URL_360, picMain);
                }
                lblVersion.setText(Utils.fromHtml("V" + GENESIS.APP_VERSION));
                // With a branch, the header shows its name plus the S2S code, or the branch code
                // when S2S is empty. Without a branch it falls back to CO/BRANCH.
                txtHeader.setText(Utils.fromHtml("<strong>" + ((curBranch != null) ? (curBranch.BRName + "[" + (GENESIS.CurrentProfile.S2SCODE.isEmpty() ? curBranch.Branch : GENESIS.CurrentProfile.S2SCODE) + "]") : (GENESIS.CurrentProfile.CO + "/" + GENESIS.CurrentProfile.BRANCH)) + "</strong>"));
                // Update prompts are suppressed entirely when setting 100 is "Y". Without both 102
                // = "Y" and INI_UPDATE, the what's-new notes are shown instead.
                if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 100).equalsIgnoreCase("Y")) {
                    if (INI_UPDATE) {
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 102).equalsIgnoreCase("Y")) {

                            // When setting 891 is "Y", no version comparison or prompt happens.
                            if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 891).equalsIgnoreCase("Y")) {
                                String curversion = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 101);
                                // Versions are compared as integers with the dots removed, so
                                // "1.2.3" becomes 123. Both the setting and the app version need
                                // the same digit layout for this ordering to hold.
                                int xVER = Utils.String2Int(curversion.replaceAll("\\.", ""));
                                int CVER = Utils.String2Int(GENESIS.APP_VERSION.replaceAll("\\.", ""));
                                // Notes are fetched before the comparison, even when no newer
                                // version exists.
                                List<AppNote> noti_list = myDB.getAppNotes_Force(GENESIS.CURRENT_APPID, curversion, "0");
                                if (xVER > CVER) {
                                    String url = "https://api.till-vendor.example/V2/Local-Image/" + GENESIS.CURRENT_APPID + "/APPAPK/" + GENESIS.CURRENT_APPID + "/" + curversion;
                                    String msg = "New Version Is Available <b>" + curversion + "</b>.";
                                    msg += "<br/><br/><br/><b>NOTE: Google Is Recommended!</b>";
                                    dlg.NewVersionDialog(this, myDB, msg, noti_list, url, "", GENESIS.CURRENT_APPID, update_apk, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onError(Throwable ex) {
                                            dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }

                                        @Override
                                        public void onClose() {
                                        }
                                    });
                                }
                            }
                        } else {
                            GENESIS.WhatsNew(this, myDB, GENESIS.CURRENT_APPID, GENESIS.CURRENT_APPID);
                        }
                    } else {
                        GENESIS.WhatsNew(this, myDB, GENESIS.CURRENT_APPID, GENESIS.CURRENT_APPID);
                    }
                }
                // The calendar button shows for access flag 4 set to "Y" or "S".
                if (Utils.Number_Map_String(GENESIS.USER_APP_Access, 4).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_APP_Access, 4).equalsIgnoreCase("S")) {
                    btnCalendar.setVisibility(View.VISIBLE);
                } else {
                    btnCalendar.setVisibility(View.GONE);
                }
                DisplayNoti();
                // The till-ownership check is skipped when CheckUserProfile() is true. It is also
                // skipped for a no-cash-up session whose user group is not TILL.
                if (!CheckUserProfile() && !(session.NO_CASHUP_SESSION.equalsIgnoreCase("Y") && !session.USERGROUP.equalsIgnoreCase("TILL"))) {
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 14).equalsIgnoreCase("Y")) {
                        SysUser u = myDB.getSysUser_ByTill(curPOSTill.CO, curPOSTill.TILLNO);
                        if (u != null) {
                            // Another user assigned to this till in the same branch blocks use.
                            // Closing the error, or an error in the dialog, leads to the closing
                            // prompt.
                            if (!u.USERCODE.equalsIgnoreCase(curUser.USERCODE)) {
                                if (u.DEFBRANCH.equalsIgnoreCase(curPOSTill.Branch))
                                    dlg.ErrorDialog("Whoops, It Looks Like Till Number(<strong>" + curPOSTill.TILLNO + "</strong>) Is Used By Other User(<strong>" + u.USERCODE + " - " + u.USERNAME + "</strong>)!!", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Out();
                                        }

                                        @Override
                                        public void onError(Throwable ex) {
                                            Out();
                                        }
                                    });
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // Errors clear the overlay and are only logged, so the rest of the refresh is
                // skipped.
                dlg.StatusFullView(false, "");
                Log.e("WIDGETS", Objects.requireNonNull(ex.getMessage()));
            }
        } catch (Exception ex) {
            dlg.StatusFullView(false, "");
            Log.e("WIDGETS", Objects.requireNonNull(ex.getMessage()));
        }
    }

}
