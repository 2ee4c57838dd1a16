/*
 * Runs a settings dashboard that shows a grid of setting cards, a header with power and menu
 * buttons, and a floating action menu, and decides which of them the current user may see.
 * onCreateView sets up the activity, dialog helper and database, then loads the header and the
 * main controls. loadMain_Controls ends by calling SetupPage, which loads the user's access maps
 * on an IO thread and then calls RefreshMethod on the main thread to set visibility and fill the
 * info label. Each background job here uses the same pattern: an RxJava callable builds a
 * SparseArray with a code at key 0 and a message at key 1, and the main-thread observer treats
 * code "0" as success. Child activities start through launchActivity, whose handler can pass a
 * "XX" status on to this screen's caller and close it. admin_user, SELECT_BRANCH and the two
 * access maps are shared between SetupPage, RefreshMethod and the menu builders.
 */
package za.co.melsania.genesissystems.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.work.WorkManager;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.AppParam;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.AuditActivity;
import za.co.melsania.genesissystems.views.LogFileActivity;
import za.co.melsania.genesissystems.views.MailJobsActivity;
import za.co.melsania.genesissystems.views.NotificationListActivity;
import za.co.melsania.genesissystems.views.PrintJobsActivity;
import za.co.melsania.genesissystems.views.ReportsActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * curActivity and myDB come from CoreFragment. onCreateView assigns both before any control is
 * wired, and the handlers below use them without checking for null.
 */
public class SettingsDashFragment extends CoreFragment {

    /**
     * Holds subscriptions that register themselves in onSubscribe, so onDestroyView can cancel
     * them. The observers in UpdateProfileParameters and restoreProfileParameters do not add
     * themselves here.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Tap count for the five-tap gesture on picMain. It resets to 0 after a gap of more than 1500
     * ms, and again when the fifth tap starts the sign-in.
     */
    final int[] clickCount = {0};
    /**
     * Time in milliseconds of the previous tap on picMain. The current tap's time is compared with
     * it to decide whether the tap sequence continues.
     */
    final long[] lastClickTime = {0};
    NavController navController;
    /**
     * Module access flags for the current user, keyed by access number and loaded from the "UTL"
     * group by SetupPage. An entry of "Y" shows the matching cards in RefreshMethod and MainMenu.
     * It starts empty, so those readers never see null before the first load.
     */
    SparseArray<String> USER_MOD_Access = new SparseArray<>();
    /**
     * Report access flags from the "REP" group, also loaded by SetupPage. Only entry 1 is read,
     * and it decides whether the report templates card is shown.
     */
    SparseArray<String> USER_REP_Access = new SparseArray<>();
    ImageButton btnMenu;
    /**
     * When true, RefreshMethod first shows the full set of cards before the per-access rules run.
     * SetupPage sets it from the app access map and the bad_user list, and both sign-in callbacks
     * force it to true.
     */
    boolean admin_user = false;
    FloatingActionButton subRestoreProfileParameters;
    FloatingActionButton subSaveProfileParameters;
    CardView btnTenderTypes;
    CardView btnCardDevices;
    CardView btnUsers;
    CardView btnStores;
    CardView btnTills;
    CardView btnCodes;
    CardView btnParams;
    CardView btnPrinters;
    CardView btnPeripherals;
    CardView btnDisplays;
    CardView btnCamera;
    CardView btnScanner;
    CardView btnGeneral;
    CardView btnTemplates;
    CardView btnUISet;
    CardView btnTriggers;
    CardView btnProfiles;
    CardView btnUserShifts;
    CardView btnReportTemplates;
    CardView btnTransactionType;
    CardView btnBlueLabel;
    CardView btnBlueLabelMeter;
    CardView btnSalesRep;
    CardView btnScale;
    CardView btnPoleDisplay;
    CardView btnWarehouse;
    private FloatingActionMenu vwActions;
    private ImageView picMain;
    private TextView lblDisplay;
    /**
     * Read in onCreate from saved state or from the activity intent. It is passed to server import
     * and puts an asterisk after the shop code in the info label. SetupPage clears it for profiles
     * outside the "GENESIS" group.
     */
    private boolean SELECT_BRANCH = false;

    /**
     * One launcher serves every child activity opened from this screen, so all their results come
     * back through this handler. Only RESULT_OK with a non-null data intent is handled; any other
     * result is ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        String Status;
                        String Message;
                        // When extras exist, a missing key falls back to an empty string; with no
                        // extras at all, both values are empty and no dialog is shown.
                        if (extras != null) {

                            if (extras.containsKey("Status")) {
                                Status = extras.getString("Status");
                            } else
                                Status = "";

                            if (extras.containsKey("Message")) {
                                Message = extras.getString("Message");
                            } else
                                Message = "";

                            // "MSG" overrides "Message" when both are present: with Message "a"
                            // and MSG "b", the text shown is "b".
                            if (extras.containsKey("MSG")) {
                                Message = extras.getString("MSG");
                            }
                        } else {
                            Status = "";
                            Message = "";
                        }

                        // The trimmed status chooses the outcome. "XX" passes on, "1" shows an
                        // error and "0" shows a success; any other status, including an empty one,
                        // does nothing.
                        switch (Objects.requireNonNull(Status).trim()) {
                            case "XX":
                                // A fresh intent carries "XX" with an empty message to this
                                // activity's caller, and the activity then finishes. A child that
                                // returns "XX" therefore closes this screen as well.
                                data = new Intent();
                                data.putExtra("Status", "XX");
                                data.putExtra("Message","");
                                curActivity.setResult(Activity.RESULT_OK, data);
                                curActivity.finish();
                                break;

                            case "1":
                                // Error and success dialogs appear only for a non-empty message,
                                // so status "1" or "0" with no text closes silently.
                                if (!Objects.requireNonNull(Message).isEmpty()) {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                                break;
                            case "0":
                                if (!Objects.requireNonNull(Message).isEmpty()) {
                                    curActivity.dlg.SuccessDialog(Message);
                                }
                                break;
                        }
                    }
                }
            }
    );

    /**
     * Navigates to a destination in this fragment's nav graph. The argument bundle always holds
     * FROM=DASH, so every card opens its target with the same marker.
     */
    private void navTo(int menuDir) {
        Bundle bundle = new Bundle();
        bundle.putString("FROM","DASH");
        navController.navigate(menuDir,bundle);
    }

    /**
     * Returns status "0" to the caller and finishes the host activity. It is bound to the header
     * power button, and the launcher handler above shows a success dialog for "0" only when a
     * message is attached.
     */
    public void Out() {
        Intent data = new Intent();
        data.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, data);
        curActivity.finish();
    }

    /**
     * Builds the overflow menu dialog from dialog_setting_menu. Every item dismisses the dialog
     * and opens its target; activity items go through launchActivity, so their results reach the
     * shared handler. An exception while building shows an error dialog instead of the menu.
     */
    void MainMenu() {
        try {
            GenesisDialog dialog_sign_auth = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_sign_auth.setContentView(R.layout.dialog_setting_menu);

            TextView title = dialog_sign_auth.findViewById(R.id.title);
            TextView message = dialog_sign_auth.findViewById(R.id.message);
            ImageButton btnClose = dialog_sign_auth.findViewById(R.id.btnClose);
            Button btnNotifications = dialog_sign_auth.findViewById(R.id.btnNotifications);
            Button btnServerImport = dialog_sign_auth.findViewById(R.id.btnServerImport);
            Button btnApiHost = dialog_sign_auth.findViewById(R.id.btnApiHost);
            Button btnAppManual = dialog_sign_auth.findViewById(R.id.btnAppManual);
            Button btnMelsaNia = dialog_sign_auth.findViewById(R.id.btnMelsaNia);
            Button btnGenesisCloud = dialog_sign_auth.findViewById(R.id.btnGenesisCloud);
            Button btnWhatsNew = dialog_sign_auth.findViewById(R.id.btnWhatsNew);
            Button btnLogFile = dialog_sign_auth.findViewById(R.id.btnLogFile);
            Button btnPrintJobs = dialog_sign_auth.findViewById(R.id.btnPrintJobs);
            Button btnMailJobs = dialog_sign_auth.findViewById(R.id.btnMailJobs);
            Button btnUpdate = dialog_sign_auth.findViewById(R.id.btnUpdate);
            Button btnAbout = dialog_sign_auth.findViewById(R.id.btnAbout);
            Button btnReports = dialog_sign_auth.findViewById(R.id.btnReports);
            Button btnAppAudit = dialog_sign_auth.findViewById(R.id.btnAppAudit);

            btnClose.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
            });

            btnWhatsNew.setOnClickListener(v -> {
                // The Utils openers receive launchActivity, so screens they start report back
                // through the same result handler as the activities below.
                Utils.OpenAppNotes(curActivity, launchActivity);
                dialog_sign_auth.dismiss();
            });

            btnMelsaNia.setOnClickListener(v -> {
                Utils.OpenServerApps(curActivity, false, launchActivity);
                dialog_sign_auth.dismiss();
            });

            btnGenesisCloud.setOnClickListener(v -> {
                Utils.OpenServerCloud(curActivity, false, launchActivity);
                dialog_sign_auth.dismiss();
            });

            btnApiHost.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                Utils.OpenServerHost(curActivity, false, launchActivity);
            });

            btnAppManual.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                Utils.OpenManualPDF(curActivity, launchActivity);
            });

            btnServerImport.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                // SELECT_BRANCH is passed as read at the moment of the tap, after any clearing
                // that SetupPage has done.
                Utils.OpenServerImport(curActivity, false, SELECT_BRANCH, launchActivity);
            });

            btnAppAudit.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                // Audit, reports, notifications, log file, mail jobs and print jobs each start
                // their own activity through launchActivity after the dialog closes.
                Intent intent = new Intent(curActivity, AuditActivity.class);
                launchActivity.launch(intent);
            });

            btnReports.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                Intent intent = new Intent(curActivity, ReportsActivity.class);
                launchActivity.launch(intent);
            });

            btnNotifications.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                Intent intent = new Intent(curActivity, NotificationListActivity.class);
                launchActivity.launch(intent);
            });

            btnLogFile.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                Intent intent = new Intent(curActivity, LogFileActivity.class);
                launchActivity.launch(intent);
            });

            btnMailJobs.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                Intent intent = new Intent(curActivity, MailJobsActivity.class);
                launchActivity.launch(intent);
            });

            btnPrintJobs.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                Intent intent = new Intent(curActivity, PrintJobsActivity.class);
                launchActivity.launch(intent);
            });

            btnUpdate.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                // The shared database instance is fetched again only when myDB is non-null. The
                // update check then runs for the current app id with its first argument set to
                // true.
                if (myDB != null) {
                    myDB = hubDB.getInstance(curActivity);
                }
                GENESIS.CheckUpdates(true, curActivity, myDB, GENESIS.CURRENT_APPID);
            });

            btnAbout.setOnClickListener(v -> {
                dialog_sign_auth.dismiss();
                Utils.OpenAbout(curActivity, "",launchActivity);
            });

            // Server import is shown when UTL access entry 1 is "Y" or the current system user is
            // one of three hard-coded names, compared case-insensitively. In every other case it
            // is hidden.
            if (Utils.Number_Map_String(USER_MOD_Access, 1).equalsIgnoreCase("Y") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("MORGAN") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN")) {
                btnServerImport.setVisibility(View.VISIBLE);
            } else
                btnServerImport.setVisibility(View.GONE);

            // The title is the app name resource passed through Utils.fromHtml, so HTML in that
            // string is rendered.
            title.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
            message.setText(Utils.fromHtml("Please select Method:"));

            dialog_sign_auth.show();
        } catch (Exception ex) {

            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Wires the header: the title text, the power button that calls Out, and the menu button that
     * opens MainMenu. It must run before loadMain_Controls, because that method ends in SetupPage
     * and RefreshMethod sets btnMenu's visibility.
     */
    void loadHeader_Controls_HDR(View root) {

        ImageButton btnPower = root.findViewById(R.id.btnPower);
        btnMenu = root.findViewById(R.id.btnMenu);

        TextView txtHeader = root.findViewById(R.id.txtHeader);

        //Loads title
        txtHeader.setText(Utils.fromHtml("Settings"));

        btnPower.setOnClickListener(v -> {
            Out();
        });

        btnMenu.setOnClickListener(v -> {
            MainMenu();
        });

    }

    /**
     * Binds the floating action items and every setting card, attaches their handlers, and then
     * calls SetupPage. An exception anywhere stops the wiring at that point and shows a toast, and
     * SetupPage does not run in that case.
     */
    void loadMain_Controls(View root) {

        try {
            vwActions = root.findViewById(R.id.vwActions);
            FloatingActionButton subClearTokens = root.findViewById(R.id.subClearTokens);
            FloatingActionButton subUnlink = root.findViewById(R.id.subUnlink);
            FloatingActionButton subUnlinkMqtt = root.findViewById(R.id.subUnlinkMqtt);
            FloatingActionButton subWizardSettings = root.findViewById(R.id.subWizardSettings);
            FloatingActionButton subAppParameterUpload = root.findViewById(R.id.subAppParameterUpload);

            subRestoreProfileParameters = root.findViewById(R.id.subRestoreProfileParameters);
            subSaveProfileParameters = root.findViewById(R.id.subSaveProfileParameters);

            // The parameter upload action is made visible and wired only for one hard-coded system
            // user. For everyone else its visibility stays as the layout sets it, and it has no
            // click handler.
            if (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("MORGAN")) {
                subAppParameterUpload.setVisibility(View.VISIBLE);

                subAppParameterUpload.setOnClickListener(v -> {

                    UploadAppParameters();
                });
            }

            // The restore and save actions are always wired here; RefreshMethod decides whether
            // they are visible.
            subRestoreProfileParameters.setOnClickListener(v -> {

                restoreProfileParameters();
            });

            subSaveProfileParameters.setOnClickListener(v -> {

                UpdateProfileParameters();
            });

            subUnlink.setOnClickListener(v -> {

                UnlinkDevice();
            });

            subUnlinkMqtt.setOnClickListener(v -> {

                UnlinkMqtt();
            });

            subWizardSettings.setOnClickListener(v -> {

                // Runs the quick settings wizard on the "APP_BEHAVIOR" group. Both outcomes
                // collapse the action menu and then show either "Done" or the error text.
                Utils.QuickSettingsWizzard(curActivity, myDB, "APP_BEHAVIOR", new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> resultmap) {

                        CloseActions();
                        curActivity.dlg.SuccessDialog("Done");
                    }

                    @Override
                    public void onActionError(Throwable e) {

                        CloseActions();
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }
                });
            });

            subClearTokens.setOnClickListener(v -> {

                actClearTokens();
            });

            btnPrinters = root.findViewById(R.id.btnPrinters);
            btnPeripherals = root.findViewById(R.id.btnPeripherals);
            btnGeneral = root.findViewById(R.id.btnGeneral);
            btnCamera = root.findViewById(R.id.btnCamera);
            btnScanner = root.findViewById(R.id.btnScanner);
            btnTemplates = root.findViewById(R.id.btnTemplates);
            btnUISet = root.findViewById(R.id.btnUISet);
            btnTriggers = root.findViewById(R.id.btnTriggers);
            btnProfiles = root.findViewById(R.id.btnProfiles);
            btnTenderTypes = root.findViewById(R.id.btnTenderTypes);
            btnCardDevices = root.findViewById(R.id.btnCardDevices);
            btnUsers = root.findViewById(R.id.btnUsers);
            btnTills = root.findViewById(R.id.btnTills);
            btnCodes = root.findViewById(R.id.btnCodes);
            btnParams = root.findViewById(R.id.btnParams);
            btnStores = root.findViewById(R.id.btnStores);
            btnBlueLabel = root.findViewById(R.id.btnBlueLabel);
            btnBlueLabelMeter = root.findViewById(R.id.btnBlueLabelMeter);
            btnScale = root.findViewById(R.id.btnScale);
            btnPoleDisplay = root.findViewById(R.id.btnPoleDisplay);
            btnDisplays = root.findViewById(R.id.btnDisplays);
            btnUserShifts = root.findViewById(R.id.btnUserShifts);
            btnReportTemplates = root.findViewById(R.id.btnReportTemplates);
            btnTransactionType = root.findViewById(R.id.btnTransactionType);
            btnSalesRep = root.findViewById(R.id.btnSalesRep);
            btnWarehouse = root.findViewById(R.id.btnWarehouse);

            picMain = root.findViewById(R.id.picMain);

            // Five taps on the main image, each within 1500 ms of the previous one, start a system
            // sign-in as "ROOT".
            picMain.setOnClickListener(v -> {
                try {

                    long now = System.currentTimeMillis();

                    // If too long since last tap, reset count
                    if (now - lastClickTime[0] > 1500) {
                        clickCount[0] = 0;
                    }

                    // Worked example: taps at 0, 400, 900 and 1300 ms give counts 1 to 4, and a
                    // fifth tap before 2800 ms reaches 5 and starts the sign-in. A pause of 2000
                    // ms between taps resets the count, and that tap counts as 1.
                    lastClickTime[0] = now;
                    clickCount[0]++;

                    if (clickCount[0] >= 5) {
                        // Reset so it doesn't open again immediately
                        clickCount[0] = 0;

                        // In this sign-in callback, a result code other than "0" finishes the host
                        // activity, and the code still sets admin_user and calls SetupPage
                        // afterwards. A sign-in error always finishes the activity.
                        GENESIS.SystemSignIn(curActivity, "ROOT", new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> resultmap) {
                                Log.w("SYS-USER", GENESIS.CURRENT_SYSUSER);

                                String Action = Utils.Number_Map_String(resultmap, 0);

                                if (!Action.equalsIgnoreCase("0"))
                                    curActivity.finish();

                                admin_user = true;
                                SetupPage();
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Log.w("SYS-USER", GENESIS.CURRENT_SYSUSER);

                                curActivity.finish();
                            }
                        });

                    } else if (clickCount[0] > 1) {
                        // From the second tap on, a toast shows the taps left while at least two
                        // remain. Count 2 shows "3 more taps" and count 3 shows "2 more taps";
                        // count 4 shows nothing.
                        int remaining = 5 - clickCount[0];
                        if (remaining >= 2) {
                            Toast.makeText(curActivity,
                                    remaining + " more taps",
                                    Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (Exception ex) {
                    // Exceptions in the tap handler are swallowed. fillInStackTrace only refreshes
                    // the stack trace, and nothing is logged or shown.
                    ex.fillInStackTrace();
                }
            });
            // lblDisplay receives the HTML info text that RefreshMethod builds.
            lblDisplay = root.findViewById(R.id.lblDisplay);

            // Each card navigates through navTo to its own destination in the graph. Whether a
            // card can be seen at all is decided in RefreshMethod.
            btnBlueLabel.setOnClickListener(v -> {
                navTo(R.id.nav_bluelabel_voucher);
            });

            btnBlueLabelMeter.setOnClickListener(v -> {
                navTo(R.id.nav_bluelabel_meter);
            });

            btnStores.setOnClickListener(v -> {
                navTo(R.id.nav_stores);
            });
            btnParams.setOnClickListener(v -> {
                navTo(R.id.nav_parameter);
            });
            btnCodes.setOnClickListener(v -> {
                navTo(R.id.nav_codemaster);
            });
            btnUsers.setOnClickListener(v -> {
                navTo(R.id.nav_users);
            });
            btnTills.setOnClickListener(v -> {
                navTo(R.id.nav_till_master);
            });
            btnGeneral.setOnClickListener(v -> {
                navTo(R.id.nav_general);
            });
            btnPrinters.setOnClickListener(v -> {
                navTo(R.id.nav_printer);
            });
            btnPeripherals.setOnClickListener(v -> {
                navTo(R.id.nav_printer_list);
            });
            btnCardDevices.setOnClickListener(v -> {
                navTo(R.id.nav_card_devices);
            });
            btnTenderTypes.setOnClickListener(v -> {
                navTo(R.id.nav_tender_types);
            });
            btnProfiles.setOnClickListener(v -> {
                navTo(R.id.nav_profiles);
            });
            btnTriggers.setOnClickListener(v -> {
                navTo(R.id.nav_triggers);
            });
            btnUISet.setOnClickListener(v -> {
                navTo(R.id.nav_ui_settings);
            });
            btnTemplates.setOnClickListener(v -> {
                navTo(R.id.nav_templates);
            });
            btnCamera.setOnClickListener(v -> {
                navTo(R.id.nav_camera);
            });
            btnScale.setOnClickListener(v -> {
                navTo(R.id.nav_scale);
            });
            btnPoleDisplay.setOnClickListener(v -> {
                navTo(R.id.nav_pole_display);
            });
            btnTransactionType.setOnClickListener(v -> {
                navTo(R.id.nav_txtp);
            });
            btnSalesRep.setOnClickListener(v -> {
                navTo(R.id.nav_salesrep);
            });
            btnWarehouse.setOnClickListener(v -> {
                navTo(R.id.nav_warehouse);
            });
            btnScanner.setOnClickListener(v -> {
                navTo(R.id.nav_scanners);
            });
            btnUserShifts.setOnClickListener(v -> {
                navTo(R.id.nav_user_shits);
            });
            btnReportTemplates.setOnClickListener(v -> {
                navTo(R.id.nav_report_templates);
            });

            btnDisplays.setOnClickListener(v -> {
                navTo(R.id.nav_displays);
            });

            // Runs only after every view field above is bound, because the RefreshMethod that
            // SetupPage triggers sets the visibility of almost all of them.
            SetupPage();
        } catch (Exception ex) {
            ex.fillInStackTrace();

            // The toast uses getContext() and not curActivity, so it still appears if the
            // exception came from the activity's dialog helper.
            Toast.makeText(getContext(), "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Collapses the floating action menu with animation. Each action calls it first, and it needs
     * loadMain_Controls to have bound vwActions.
     */
    void CloseActions() {
        vwActions.close(true);
    }

    /**
     * Clears stored tokens through GENESIS.ClearTokens and then deletes the app cache. A failure
     * while deleting the cache is swallowed, and the tokens stay cleared.
     */
    void actClearTokens() {

        CloseActions();
        GENESIS.ClearTokens(myDB);
        try {
            Utils.deleteCache(curActivity);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Uploads local app parameters and user group access rights to the server on an IO thread
     * while a status view shows. Success refreshes the page without a message; any other code
     * shows the returned message.
     */
    private void UploadAppParameters() {

        try {

            CloseActions();
            curActivity.dlg.StatusView(true, "Uploading parameters...");

            Observable.fromCallable(() -> {

                SparseArray<String> resultmap = new SparseArray<>();

                try {

                    // App parameters are read for the "SYS"/"SYS" pair and uploaded for the
                    // current company and branch with flag "Y".
                    List<AppParam> params = myDB.getAppParamsUsers("SYS", "SYS");

                    resultmap = GENESIS.connection.UpdateAppParameters(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "Y", params);

                    List<SysAccess> sysAccesses = new ArrayList<>();

                    // Access rows of type "APP" are gathered into one list across every user group
                    // of the current company, each queried for the current branch.
                    List<SysUserGroup> sysUserGroups = myDB.getSysUserGroups(GENESIS.CurrentProfile.CO);

                    for (SysUserGroup userGroup : sysUserGroups) {

                        List<SysAccess> user_access = myDB.getSysUserGroupAccesses(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, userGroup.USERGROUP, "APP");

                        sysAccesses.addAll(user_access);
                    }

                    // This second upload runs only when some rows were gathered, and its result
                    // replaces the first one, so the outcome shown is that of the last upload
                    // made. With no access rows, the parameter upload's result stands.
                    if (!sysAccesses.isEmpty())
                        resultmap = GENESIS.connection.UpdateUserGroupAccess(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "Y", sysAccesses, GENESIS.CURRENT_SYSUSER);

                } catch (Throwable ex) {
                    ex.fillInStackTrace();

                    // Any throwable in either upload, including a null CurrentProfile, becomes
                    // code "E-0006" with a generic retry message.
                    resultmap.put(0, "E-0006");
                    resultmap.put(1, "The page didn't load. Please try again.");
                }

                return resultmap;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(SparseArray<String> resultSet) {

                            String ERROR_CODE;
                            String MESSAGE;

                            try {
                                ERROR_CODE = Utils.Number_Map_String(resultSet, 0);
                                MESSAGE = Utils.Number_Map_String(resultSet, 1);
                            } catch (Throwable ex) {
                                ex.fillInStackTrace();

                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                                return;
                            }

                            try {

                                // An empty code is treated as a malformed result and shown with an
                                // "[error_code]" prefix in front of the message.
                                if (ERROR_CODE.isEmpty()) {
                                    curActivity.dlg.StatusView(false, "");
                                    curActivity.dlg.ErrorDialog("[error_code]" + MESSAGE);
                                    return;
                                }

                                curActivity.dlg.StatusView(false, "");

                                // Only code "0" counts as success, compared case-insensitively;
                                // any other code shows the returned message as an error.
                                boolean Success = ERROR_CODE.equalsIgnoreCase("0");

                                try {

                                    if (Success) {
                                        RefreshMethod();
                                    } else
                                        curActivity.dlg.ErrorDialog(MESSAGE);

                                } catch (Throwable ex) {
                                    ex.fillInStackTrace();

                                    curActivity.dlg.StatusView(false, "");
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                }
                            } catch (Throwable ex) {
                                ex.fillInStackTrace();

                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }

                        }

                        @Override
                        public void onError(Throwable ex) {

                            try {

                                // Errors that reach the stream itself show a fixed retry message
                                // instead of the exception text.
                                curActivity.dlg.ErrorDialog("Something went wrong. Please try again.");
                            } catch (Throwable e) {

                                e.fillInStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Throwable ex) {

            ex.fillInStackTrace();
        }
    }

    /**
     * Pushes the local shop parameters and app parameters of the current profile to the server.
     * With no profile, the result is "E-0006" with "This app is not registered.".
     */
    void UpdateProfileParameters() {

        CloseActions();

        curActivity.dlg.StatusView(true, "Please wait...");

        Observable.fromCallable(() -> {
            SparseArray<String> resultmap = new SparseArray<>();

            try {
                if (GENESIS.CurrentProfile != null) {
                    // The current API_LICENSE_SKIP value is saved, set to "Y" for the upload, and
                    // restored from the saved copy once the upload call returns.
                    String verify = GENESIS.API_LICENSE_SKIP;

                    GENESIS.API_LICENSE_SKIP = "Y";
                    // Company and branch are upper-cased for the local parameter query, while the
                    // upload call receives them exactly as stored in the profile.
                    String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                    List<SysParameter> sysParameters = myDB.getSysParameters(CO, BRANCH);

                    List<AppParam> appParams = myDB.getAppParams("SYS", "SYS");

                    resultmap = GENESIS.connection.UpdateShopParameters(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, sysParameters, appParams);
                    GENESIS.API_LICENSE_SKIP = verify;
                } else {

                    resultmap.put(0, "E-0006");
                    resultmap.put(1, "This app is not registered.");
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();

                // Key 2 is set to an empty string next to the code and message; the observer reads
                // only keys 0 and 1.
                resultmap.put(0, "E-0006");
                resultmap.put(1, ex.getMessage());
                resultmap.put(2, "");
            }


            return resultmap;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(SparseArray<String> resultSet) {

                        String ERROR_CODE;
                        String MESSAGE;
                        boolean Success;
                        try {

                            // The status view is hidden before any outcome is shown, so error and
                            // success dialogs appear over the page and not behind the spinner.
                            curActivity.dlg.StatusView(false, "");

                            ERROR_CODE = Utils.Number_Map_String(resultSet, 0);
                            MESSAGE = Utils.Number_Map_String(resultSet, 1);

                            if (ERROR_CODE.isEmpty()) {
                                curActivity.dlg.ErrorDialog(MESSAGE);
                                return;
                            }

                            Success = ERROR_CODE.equalsIgnoreCase("0");

                            try {

                                // On success the server's message is shown, and RefreshMethod runs
                                // only once that dialog closes or reports an error.
                                if (Success) {

                                    curActivity.dlg.SuccessDialog(MESSAGE, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshMethod();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            RefreshMethod();
                                        }
                                    });
                                } else
                                    curActivity.dlg.ErrorDialog(MESSAGE);

                            } catch (Exception ex) {

                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        } catch (Exception ex) {

                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable ex) {

                        curActivity.dlg.ErrorDialog(ex.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Downloads the shop parameters of the current company and branch and writes them into the
     * local database. Rows with module code "APP" update existing local app parameters, and all
     * other rows become SysParameter updates. Errors are collected as HTML text, and the call
     * builds its result from them at the end.
     */
    void restoreProfileParameters() {

        CloseActions();
        curActivity.dlg.StatusView(true, "Please wait...");

        Observable.fromCallable(() -> {
            SparseArray<String> resultmap = new SparseArray<>();

            try {
                if (GENESIS.CurrentProfile != null) {
                    String verify = GENESIS.API_LICENSE_SKIP;

                    GENESIS.API_LICENSE_SKIP = "Y";
                    String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                    StringBuilder EX_ERROR = new StringBuilder();
                    StringBuilder IMPORT_SUMMARY = new StringBuilder();

                    // The V2 API base is the connection's server URL with "V2" appended, and
                    // Utils.CombineURL joins the endpoint path to it.
                    String API_URL = GENESIS.connection.ServerURL + "V2";

                    JSONObject main_post_object = GENESIS.connection.getMainPostObject();

                    JsonArray arrShopParam;
                    JsonObject jsShopParam;

                    // Changes the status text while the download runs; the bold part is HTML.
                    curActivity.dlg.publishStatus("Restoring <strong>Shop Parameters</strong>...");

                    String url_SHOP_PARAM = Utils.CombineURL(API_URL, "GET-APPSTORE/SHOP-PARAMETERS");

                    // Global request parameters go into a new multimap, then co_code and
                    // branch_code are added with the upper-cased profile values. The main post
                    // object is sent as the request body.
                    ArrayListMultimap<String, String> global_params = ArrayListMultimap.create();
                    ListMultimap<String, String> params = GENESIS.connection.AddGlobalParams(global_params, false);

                    params.put("co_code", CO);
                    params.put("branch_code", BRANCH);

                    JsonObject retJsonShopParameters = GENESIS.connection.web.HttpRequestJsonObject(url_SHOP_PARAM, params, main_post_object.toString());

                    if (retJsonShopParameters != null) {

                        // Rows are imported only when CODE is "0" and RESULT is an array. CODE "0"
                        // with a non-array RESULT writes neither a summary nor an error, so the
                        // result is "Done". Any other CODE appends the server's MESSAGE to the
                        // errors, and a null response records a network error.
                        if (ObjectJsonUtils.JSON_String(retJsonShopParameters, "CODE").equalsIgnoreCase("0")) {
                            if (retJsonShopParameters.get("RESULT") instanceof JsonArray) {

                                arrShopParam = retJsonShopParameters.getAsJsonArray("RESULT");

                                if (!arrShopParam.isEmpty()) {

                                    SysParameter sysParameter;

                                    for (int x = 0; x < arrShopParam.size(); x++) {
                                        jsShopParam = arrShopParam.get(x).getAsJsonObject();

                                        if (jsShopParam != null) {
                                            String MODCODE = ObjectJsonUtils.JSON_String(jsShopParam, "MODCODE");
                                            int paramNo = ObjectJsonUtils.JSON_Int(jsShopParam, "PARAMNO");
                                            String paramValue = ObjectJsonUtils.JSON_String(jsShopParam, "PARAMVALUE");
                                            String paramName = ObjectJsonUtils.JSON_String(jsShopParam, "PARAMNAME");

                                            if (MODCODE.equalsIgnoreCase("APP")) {

                                                // bad_param is true when the parameter number is not
                                                // in GENESIS.bad_app_param. Only then, and only if
                                                // the parameter already exists locally for
                                                // "SYS"/"SYS", is its value overwritten; numbers in
                                                // that list and unknown numbers are left alone.
                                                boolean bad_param = Arrays.stream(GENESIS.bad_app_param)
                                                        .noneMatch(i -> i == paramNo);

                                                if (bad_param) {

                                                    AppParam appParam = myDB.getAppParam("SYS", "SYS", paramNo);

                                                    if (appParam != null)
                                                        myDB.updateAppParam("SYS", "SYS", paramNo, paramValue);
                                                }
                                            } else {
                                                // Non-APP rows keep the CO and BRANCH fields sent by
                                                // the server, not the profile values, and are
                                                // written only when PARAMNO is above 0.
                                                sysParameter = new SysParameter();

                                                sysParameter.CO = ObjectJsonUtils.JSON_String(jsShopParam, "CO");
                                                sysParameter.Branch = ObjectJsonUtils.JSON_String(jsShopParam, "BRANCH");
                                                sysParameter.MODCODE = MODCODE;
                                                sysParameter.paramNO = paramNo;
                                                sysParameter.paramValue = paramValue;
                                                sysParameter.paramName = paramName;

                                                if (sysParameter.paramNO > 0)
                                                    myDB.updateSysParameter(sysParameter);
                                            }
                                        }
                                    }

                                    // The count is the size of the returned array, including rows
                                    // skipped above: 10 rows with 2 skipped report 10 imported.
                                    IMPORT_SUMMARY.append("System Parameters <strong>").append(arrShopParam.size()).append("</strong> Imported!").append("<br/>");
                                } else {
                                    EX_ERROR.append("No Shop Parameters Found").append("<br/>");
                                }
                            }
                        } else {

                            EX_ERROR.append(ObjectJsonUtils.JSON_String(retJsonShopParameters, "MESSAGE"));
                            EX_ERROR.append("<br/>");
                        }
                    } else {
                        EX_ERROR.append("[NETWORK-CONNECTION-ERROR] No Shop Parameters Found").append("<br/>");
                    }
                    GENESIS.API_LICENSE_SKIP = verify;

                    // Any error text makes the result code "X" with the errors as the message.
                    // Otherwise the code is "0" with the summary as the message, or "Done" when no
                    // summary was written.
                    if (EX_ERROR.toString().isEmpty()) {
                        resultmap.put(0, "0");

                        if (IMPORT_SUMMARY.toString().isEmpty()) {
                            resultmap.put(1, "Done");
                        } else
                            resultmap.put(1, IMPORT_SUMMARY.toString());
                    } else {
                        resultmap.put(0, "X");
                        resultmap.put(1, EX_ERROR.toString());
                    }
                } else {

                    resultmap.put(0, "E-0006");
                    resultmap.put(1, "This app is not registered.");
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();

                resultmap.put(0, "E-0006");
                resultmap.put(1, ex.getMessage());
                resultmap.put(2, "");
            }


            return resultmap;
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                    }

                    @Override
                    public void onNext(SparseArray<String> resultSet) {

                        String ERROR_CODE;
                        String MESSAGE;
                        boolean Success;
                        try {

                            curActivity.dlg.StatusView(false, "");

                            ERROR_CODE = Utils.Number_Map_String(resultSet, 0);
                            MESSAGE = Utils.Number_Map_String(resultSet, 1);

                            if (ERROR_CODE.isEmpty()) {
                                curActivity.dlg.ErrorDialog(MESSAGE);
                                return;
                            }

                            Success = ERROR_CODE.equalsIgnoreCase("0");

                            try {

                                // The success dialog always says "Done", not the import summary.
                                // Closing it runs SetupPage, which can reload parameters and the
                                // access maps before refreshing.
                                if (Success) {

                                    curActivity.dlg.SuccessDialog("Done", new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            SetupPage();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            SetupPage();
                                        }
                                    });
                                } else
                                    curActivity.dlg.ErrorDialog(MESSAGE);

                            } catch (Exception ex) {

                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        } catch (Exception ex) {
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }

                    }

                    @Override
                    public void onError(Throwable ex) {

                        curActivity.dlg.ErrorDialog(ex.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    /**
     * Opens an input dialog for an MQTT topic and unsubscribes the running service from it on an
     * IO thread. On success it shows the message and dismisses the dialog; on failure the dialog
     * stays open so the topic can be changed and tried again.
     */
    void UnlinkMqtt() {

        CloseActions();


        GenesisDialog dialog_sign_auth = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog_sign_auth.setContentView(R.layout.dialog_input);

        TextView title = dialog_sign_auth.findViewById(R.id.title);
        TextView message = dialog_sign_auth.findViewById(R.id.message);
        ImageButton btnClose = dialog_sign_auth.findViewById(R.id.btnClose);
        Button buttonOkSub = dialog_sign_auth.findViewById(R.id.button);
        NoImeEditText txtInputSub = dialog_sign_auth.findViewById(R.id.txtInput);
        TextInputLayout vwInput = dialog_sign_auth.findViewById(R.id.vwInput);

        btnClose.setOnClickListener(v -> {
            dialog_sign_auth.dismiss();
        });

        message.setVisibility(View.VISIBLE);
        message.setText(Utils.fromHtml("Unlink <b>MQTT</b> Topic"));

        // When system setting 939 is "Y" and the force_system_keyboard resource is not "Y", the
        // field is made non-focusable. Otherwise it is focusable in touch mode and shows the soft
        // keyboard on focus.
        boolean KiodexEnabled = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 939).equalsIgnoreCase("Y");
        if (curActivity.getString(R.string.force_system_keyboard).equalsIgnoreCase("Y"))
            KiodexEnabled = false;

        if (KiodexEnabled) {
            txtInputSub.setFocusable(false);
        } else {
            txtInputSub.setFocusableInTouchMode(true);
            txtInputSub.setFocusable(true);
            txtInputSub.setShowSoftInputOnFocus(true);
        }
        vwInput.setHint("Topic");

        // Tapping the field opens Utils.OpenFullKeyboard. Action "0" copies the value from key 2
        // into the field and presses OK, so a confirmed entry submits at once; any other action
        // leaves the dialog unchanged.
        txtInputSub.setOnClickListener(v -> {
            try {

                Utils.OpenFullKeyboard(curActivity, txtInputSub, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> resultmap) {

                        String Action = Utils.Number_Map_String(resultmap, 0);
                        String Desc = Utils.Number_Map_String(resultmap, 1);
                        String Value = Utils.Number_Map_String(resultmap, 2);

                        if (Action.equalsIgnoreCase("0")) {

                            txtInputSub.setText(Value);

                            buttonOkSub.performClick();
                        }
                    }

                    @Override
                    public void onActionError(Throwable ex) {

                        curActivity.dlg.ErrorDialog(ex.getMessage());
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(ex.getMessage());
            }
        });

        buttonOkSub.setOnClickListener(v -> {
            try {
                // The topic is read once on the main thread before the background work starts, so
                // later edits do not affect this request.
                String topic = txtInputSub.getText().toString();

                Observable.fromCallable(() -> {

                    SparseArray<String> resultmap = new SparseArray<>();

                    try {

                        // Code "1" is returned when the helper or its service is null. An
                        // exception from the unsubscribe gives "X-NULL" with the exception's
                        // message.
                        if (GENESIS.mqttServiceHelper != null && GENESIS.mqttServiceHelper.myService != null) {
                            GENESIS.mqttServiceHelper.myService.unsubscribeToTopic(topic);
                            resultmap.put(0, "0");
                            resultmap.put(1, "Done");
                        }else {

                            resultmap.put(0, "1");
                            resultmap.put(1, "Service Not Running");
                        }
                    } catch (Exception ex) {

                        resultmap.put(0, "X-NULL");
                        resultmap.put(1, ex.getMessage());
                    }

                    return resultmap;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(SparseArray<String> resultSet) {

                                String ERROR_CODE;
                                String MESSAGE;
                                boolean Success;
                                try {

                                    ERROR_CODE = Utils.Number_Map_String(resultSet, 0);
                                    MESSAGE = Utils.Number_Map_String(resultSet, 1);

                                    if (ERROR_CODE.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(MESSAGE);
                                    } else {

                                        Success = ERROR_CODE.equalsIgnoreCase("0");

                                        try {

                                            // Only on success is the input dialog dismissed; an
                                            // error keeps it open with the entered topic.
                                            if (Success) {

                                                curActivity.dlg.SuccessDialog(MESSAGE);

                                                dialog_sign_auth.dismiss();

                                            } else
                                                curActivity.dlg.ErrorDialog(MESSAGE);

                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(ex.getMessage());
                                            curActivity.dlg.StatusView(false, "");
                                            return;
                                        }
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                    curActivity.dlg.StatusView(false, "");
                                    return;
                                }

                                try {
                                    // Hides the status view after any handled result; the early
                                    // returns above hide it themselves.
                                    curActivity.dlg.StatusView(false, "");
                                } catch (Exception ex) {

                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                    curActivity.dlg.StatusView(false, "");
                                }
                            }

                            @Override
                            public void onError(Throwable ex) {
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

        });

        title.setText(Utils.fromHtml("Unsubscribe MQTT"));

        dialog_sign_auth.show();

        // The programmatic click runs the field's handler as soon as the dialog shows, so the
        // keyboard opens without an extra tap.
        txtInputSub.performClick();
    }

    /**
     * Asks for confirmation, and on Yes unlinks this device. That means unsubscribing and stopping
     * MQTT, cancelling the MQTT worker, clearing local data, resetting the till registration and
     * dropping the current profile. Success sends status "XX" to the caller and finishes the
     * activity.
     */
    void UnlinkDevice() {

        CloseActions();

        GenesisDialog dialog_sign_auth = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog_sign_auth.setContentView(R.layout.dialog_query);

        TextView title = dialog_sign_auth.findViewById(R.id.title);
        TextView message = dialog_sign_auth.findViewById(R.id.message);
        ImageButton btnClose = dialog_sign_auth.findViewById(R.id.btnClose);
        Button btnYes = dialog_sign_auth.findViewById(R.id.btnYes);
        Button btnNo = dialog_sign_auth.findViewById(R.id.btnNo);

        btnClose.setOnClickListener(v -> {
            dialog_sign_auth.dismiss();
        });

        btnNo.setOnClickListener(v -> {
            dialog_sign_auth.dismiss();
        });

        btnYes.setOnClickListener(v -> {

            try {
                // The confirmation dialog closes before the status view appears, so only the
                // spinner is left on screen during the work.
                dialog_sign_auth.dismiss();
                curActivity.dlg.StatusView(true, "Unlinking...");

                Observable.fromCallable(() -> {

                    SparseArray<String> resultmap = new SparseArray<>();

                    try {

                        if (GENESIS.CurrentProfile != null) {

                            // Topics to drop, for server code S1 and app id A1: the S2S code,
                            // "GENESIS:S1", "GENESIS:A1:S1" and "A1", plus "clients/" and the
                            // service client id once the service is found. An empty S2S code,
                            // server code or app id adds nothing.
                            List<String> topics = new ArrayList<>();

                            if (!GENESIS.CurrentProfile.S2SCODE.isEmpty())
                                topics.add(GENESIS.CurrentProfile.S2SCODE);


                            if (!GENESIS.CurrentProfile.ServerCode.isEmpty()) {
                                topics.add("GENESIS:" + GENESIS.CurrentProfile.ServerCode);
                                topics.add("GENESIS:" + GENESIS.CURRENT_APPID + ":" + GENESIS.CurrentProfile.ServerCode);
                            }

                            if (!GENESIS.CURRENT_APPID.isEmpty())
                                topics.add(GENESIS.CURRENT_APPID);

                            // The MQTT unsubscribe, the service stop and the work cancellation are
                            // each wrapped on their own, so a failure in one still lets the local
                            // cleanup below run.
                            try {
                                if (GENESIS.mqttServiceHelper != null && GENESIS.mqttServiceHelper.myService != null) {

                                    topics.add("clients/" + GENESIS.mqttServiceHelper.myService.clientId);

                                    String[] topics_e = topics.toArray(new String[0]);

                                    GENESIS.mqttServiceHelper.myService.unsubscribeToTopics(topics_e);
                                }
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }

                            try {
                                if (GENESIS.mqttServiceHelper != null && GENESIS.mqttServiceHelper.myService != null)
                                    GENESIS.mqttServiceHelper.stopService();
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }


                            try {

                                // The worker is cancelled both by tag and by unique work name,
                                // each built as the app id plus "_MQTTWorker", so it stops
                                // whichever way it was enqueued.
                                String jobTag = GENESIS.CURRENT_APPID + "_MQTTWorker";

                                try {
                                    WorkManager.getInstance(curActivity)
                                            .cancelAllWorkByTag(jobTag);
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }

                                try {
                                    WorkManager.getInstance(curActivity)
                                            .cancelUniqueWork(jobTag);
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }


                            // Failures from here on are not caught locally. They reach the outer
                            // catch with code "X-NULL", which leaves the earlier clears in place
                            // and CurrentProfile still set.
                            myDB.clearAppParams(GENESIS.CurrentProfile.CO);
                            myDB.clearSysUser();
                            myDB.clearAppLogs();
                            myDB.clearAppNotifications();
                            myDB.clearAppTriggers();

                            // A till profile that is null or has an empty till number is replaced
                            // by a new SysTillReg, and an existing one with a till number is
                            // reused. Either way, its till number, scale and port are blanked,
                            // company and branch are copied from the profile, and the device id
                            // becomes the mac id before it is saved.
                            if (GENESIS.TILL_PROFILE == null || GENESIS.TILL_PROFILE.TillNo.isEmpty())
                                GENESIS.TILL_PROFILE = new SysTillReg();

                            GENESIS.TILL_PROFILE.CO = GENESIS.CurrentProfile.CO;
                            GENESIS.TILL_PROFILE.Branch = GENESIS.CurrentProfile.BRANCH;
                            GENESIS.TILL_PROFILE.TillNo = "";
                            GENESIS.TILL_PROFILE.AttachScale = "";
                            GENESIS.TILL_PROFILE.PortNo = "";
                            GENESIS.TILL_PROFILE.TillMacID = GENESIS.DEVICE_ID;
                            myDB.updateSysTillReg(GENESIS.TILL_PROFILE);

                            // Records a "TILLREG" "UPDATE" trigger carrying the device id. This
                            // happens after the trigger table was cleared above, and before the
                            // app profiles are cleared.
                            myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "TILLREG", "UPDATE", "", "", "", "", "", GENESIS.DEVICE_ID, "");
                            myDB.clearAppProfiles();
                        }
                        // Runs even when there was no profile, so unlinking without one still
                        // reports "Done".
                        GENESIS.CurrentProfile = null;

                        resultmap.put(0, "0");
                        resultmap.put(1, "Done");
                    } catch (Exception ex) {

                        resultmap.put(0, "X-NULL");
                        resultmap.put(1, ex.getMessage());
                    }

                    return resultmap;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(SparseArray<String> resultSet) {

                                try {
                                    String ERROR_CODE = Utils.Number_Map_String(resultSet, 0);
                                    String MESSAGE = Utils.Number_Map_String(resultSet, 1);

                                    if (!ERROR_CODE.isEmpty()) {

                                        // On code "0" the caller receives status "XX" with no
                                        // message and the activity finishes. Any other code,
                                        // including an empty one, shows the message.
                                        if (ERROR_CODE.equalsIgnoreCase("0")) {

                                            final Intent data = new Intent();
                                            data.putExtra("Status", "XX");
                                            curActivity.setResult(Activity.RESULT_OK, data);
                                            curActivity.finish();

                                        } else
                                            curActivity.dlg.ErrorDialog(MESSAGE);
                                    } else
                                        curActivity.dlg.ErrorDialog(MESSAGE);
                                    // Hides the status view after both the error and the success
                                    // path; on success the activity is already finishing.
                                    curActivity.dlg.StatusView(false, "");
                                } catch (Exception ex) {

                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                    curActivity.dlg.StatusView(false, "");
                                }
                            }

                            @Override
                            public void onError(Throwable ex) {
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            } catch (Exception ex) {

                Toast.makeText(curActivity, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
            }

        });

        btnNo.setText(R.string.no);
        btnYes.setText(R.string.yes);
        title.setText(Utils.fromHtml("Unlink Device"));
        message.setText(Utils.fromHtml("Are you sure you want to unlink <b>Device</b>?"));

        dialog_sign_auth.show();
    }

    /**
     * Applies the access rules to the cards and action items and fills the info label, running on
     * the main thread after SetupPage's load. Visibility is set in layers, and each later layer
     * overrides the earlier ones: first the admin flag, then per-access checks for ordinary users,
     * then report access, then the sign-in check.
     */
    private void RefreshMethod() {

        // When system setting 905 is "Y", the main image is loaded from GENESIS.Full_IMAGE_URL_360
        // into picMain.
        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 905).equalsIgnoreCase("Y")) {
            Utils.DisplayImage(curActivity, GENESIS.Full_IMAGE_URL_360, picMain);
        }

        // The restore and save profile actions are shown for users listed in GENESIS.bad_user,
        // matched case-insensitively, or for users whose UTL entry 22 is "Y".
        boolean camera_management = Arrays.stream(GENESIS.bad_user).anyMatch(s -> s.equalsIgnoreCase(GENESIS.CURRENT_SYSUSER))
                || (Utils.Number_Map_String(USER_MOD_Access, 22).equalsIgnoreCase("Y"));

        if (camera_management) {
            subRestoreProfileParameters.setVisibility(View.VISIBLE);
            subSaveProfileParameters.setVisibility(View.VISIBLE);
        } else {
            subRestoreProfileParameters.setVisibility(View.GONE);
            subSaveProfileParameters.setVisibility(View.GONE);
        }

        if (admin_user) {

            // With admin_user set, every settings card except report templates is shown here; the
            // layers below may hide some again.
            btnPrinters.setVisibility(View.VISIBLE);
            btnPeripherals.setVisibility(View.VISIBLE);
            btnDisplays.setVisibility(View.VISIBLE);

            btnGeneral.setVisibility(View.VISIBLE);
            btnCamera.setVisibility(View.VISIBLE);
            btnScanner.setVisibility(View.VISIBLE);

            btnTemplates.setVisibility(View.VISIBLE);
            btnUISet.setVisibility(View.VISIBLE);
            btnTriggers.setVisibility(View.VISIBLE);
            btnProfiles.setVisibility(View.VISIBLE);

            btnTenderTypes.setVisibility(View.VISIBLE);
            btnCardDevices.setVisibility(View.VISIBLE);

            btnUsers.setVisibility(View.VISIBLE);

            btnUserShifts.setVisibility(View.VISIBLE);

            btnTills.setVisibility(View.VISIBLE);
            btnCodes.setVisibility(View.VISIBLE);
            btnParams.setVisibility(View.VISIBLE);
            btnStores.setVisibility(View.VISIBLE);

            btnBlueLabel.setVisibility(View.VISIBLE);
            btnBlueLabelMeter.setVisibility(View.VISIBLE);

            btnScale.setVisibility(View.VISIBLE);
            btnPoleDisplay.setVisibility(View.VISIBLE);

            btnTransactionType.setVisibility(View.VISIBLE);
            btnSalesRep.setVisibility(View.VISIBLE);
            btnWarehouse.setVisibility(View.VISIBLE);

        } else {

            // Without admin_user these cards are hidden. Tender types, card devices, users, tills,
            // codes, parameters and stores are not touched here and keep their earlier visibility
            // until the next layer.
            btnDisplays.setVisibility(View.GONE);
            btnPoleDisplay.setVisibility(View.GONE);
            btnScale.setVisibility(View.GONE);
            btnPrinters.setVisibility(View.GONE);
            btnPeripherals.setVisibility(View.GONE);
            btnGeneral.setVisibility(View.GONE);
            btnCamera.setVisibility(View.GONE);
            btnScanner.setVisibility(View.GONE);
            btnTemplates.setVisibility(View.GONE);
            btnUISet.setVisibility(View.GONE);
            btnTriggers.setVisibility(View.GONE);
            btnProfiles.setVisibility(View.GONE);
            btnBlueLabel.setVisibility(View.GONE);
            btnBlueLabelMeter.setVisibility(View.GONE);
            btnTransactionType.setVisibility(View.GONE);
            btnSalesRep.setVisibility(View.GONE);
            btnWarehouse.setVisibility(View.GONE);
            btnUserShifts.setVisibility(View.GONE);
        }

        // The three hard-coded user names skip this layer and keep what the admin layer set.
        // Everyone else first loses templates, profiles and both btnBlueLabel cards, and then each
        // card is set from the UTL entry that governs it.
        if (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("MORGAN") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN")) {

        } else {

            btnTemplates.setVisibility(View.GONE);
            btnProfiles.setVisibility(View.GONE);
            btnBlueLabel.setVisibility(View.GONE);
            btnBlueLabelMeter.setVisibility(View.GONE);

            // Entry 2 governs users and shifts, 12 stores, 4 codes, 14 tills, 47 tender types, 53
            // card devices, 76 parameters, 84 the seven device cards, and 22 general, UI, triggers
            // and templates. Worked example: a user with only entry 12 set to "Y" sees the stores
            // card, plus report templates when the REP rule below allows it.
            boolean user_access = Utils.Number_Map_String(USER_MOD_Access, 2).equalsIgnoreCase("Y");
            if (user_access) {
                btnUsers.setVisibility(View.VISIBLE);
                btnUserShifts.setVisibility(View.VISIBLE);
            } else {
                btnUsers.setVisibility(View.GONE);
                btnUserShifts.setVisibility(View.GONE);
            }

            user_access = Utils.Number_Map_String(USER_MOD_Access, 12).equalsIgnoreCase("Y");
            if (user_access)
                btnStores.setVisibility(View.VISIBLE);
            else
                btnStores.setVisibility(View.GONE);

            user_access = Utils.Number_Map_String(USER_MOD_Access, 4).equalsIgnoreCase("Y");
            if (user_access)
                btnCodes.setVisibility(View.VISIBLE);
            else
                btnCodes.setVisibility(View.GONE);

            user_access = Utils.Number_Map_String(USER_MOD_Access, 14).equalsIgnoreCase("Y");
            if (user_access)
                btnTills.setVisibility(View.VISIBLE);
            else
                btnTills.setVisibility(View.GONE);

            user_access = Utils.Number_Map_String(USER_MOD_Access, 47).equalsIgnoreCase("Y");
            if (user_access) {
                btnTenderTypes.setVisibility(View.VISIBLE);
            } else {
                btnTenderTypes.setVisibility(View.GONE);
            }

            user_access = Utils.Number_Map_String(USER_MOD_Access, 53).equalsIgnoreCase("Y");
            if (user_access) {
                btnCardDevices.setVisibility(View.VISIBLE);
            } else {
                btnCardDevices.setVisibility(View.GONE);
            }

            user_access = Utils.Number_Map_String(USER_MOD_Access, 76).equalsIgnoreCase("Y");
            if (user_access)
                btnParams.setVisibility(View.VISIBLE);
            else
                btnParams.setVisibility(View.GONE);

            user_access = Utils.Number_Map_String(USER_MOD_Access, 84).equalsIgnoreCase("Y");
            if (user_access) {
                btnPrinters.setVisibility(View.VISIBLE);
                btnPeripherals.setVisibility(View.VISIBLE);
                btnDisplays.setVisibility(View.VISIBLE);
                btnCamera.setVisibility(View.VISIBLE);
                btnScanner.setVisibility(View.VISIBLE);
                btnScale.setVisibility(View.VISIBLE);
                btnPoleDisplay.setVisibility(View.VISIBLE);
            } else {
                btnPrinters.setVisibility(View.GONE);
                btnPeripherals.setVisibility(View.GONE);
                btnDisplays.setVisibility(View.GONE);
                btnCamera.setVisibility(View.GONE);
                btnScanner.setVisibility(View.GONE);
                btnScale.setVisibility(View.GONE);
                btnPoleDisplay.setVisibility(View.GONE);
            }

            // Entry 22 brings back the templates card even though it was hidden just above for
            // these users.
            user_access = Utils.Number_Map_String(USER_MOD_Access, 22).equalsIgnoreCase("Y");
            if (user_access) {
                btnGeneral.setVisibility(View.VISIBLE);
                btnUISet.setVisibility(View.VISIBLE);
                btnTriggers.setVisibility(View.VISIBLE);
                btnTemplates.setVisibility(View.VISIBLE);
            } else {
                btnTemplates.setVisibility(View.GONE);
                btnGeneral.setVisibility(View.GONE);
                btnUISet.setVisibility(View.GONE);
                btnTriggers.setVisibility(View.GONE);
            }
        }

        // Report templates are shown by default. They are hidden only when CURRENT_USERCODE is
        // set, is neither "ROOT" nor the second hard-coded name, and REP entry 1 is not "Y". This
        // check uses CURRENT_USERCODE, while the layers above use CURRENT_SYSUSER.
        btnReportTemplates.setVisibility(View.VISIBLE);
        if (GENESIS.CURRENT_USERCODE != null && !GENESIS.CURRENT_USERCODE.equalsIgnoreCase("ROOT") && !GENESIS.CURRENT_USERCODE.equalsIgnoreCase("MORGAN")) {

            boolean user_access = Utils.Number_Map_String(USER_REP_Access, 1).equalsIgnoreCase("Y");
            if (!user_access) {
                btnReportTemplates.setVisibility(View.GONE);
            }
        }

        StringBuilder txt = new StringBuilder();
        if (GENESIS.CurrentProfile != null) {
            // An empty S2S code shows the server code, company, branch and database name. A
            // non-empty one shows only the shop code, upper-cased, with an asterisk when
            // SELECT_BRANCH is set.
            if (GENESIS.CurrentProfile.S2SCODE != null && GENESIS.CurrentProfile.S2SCODE.isEmpty()) {
                txt.append("Customer Number: <strong>");
                txt.append(GENESIS.CurrentProfile.ServerCode.toUpperCase()).append("</strong>").append("<br/>");
                txt.append("Company Code: <strong>").append(GENESIS.CurrentProfile.CO).append("</strong><br/>");
                txt.append("Branch Code: <strong>");
                txt.append(GENESIS.CurrentProfile.BRANCH).append("</strong><br/>");
                txt.append("DB Name: <strong>");
                txt.append(GENESIS.CurrentProfile.Primary_DB_NAME).append("</strong>");
            } else {
                if (SELECT_BRANCH) {
                    txt.append("Shop Code: <strong>").append(GENESIS.CurrentProfile.S2SCODE.toUpperCase()).append("*</strong>");
                } else {
                    txt.append("Shop Code: <strong>").append(GENESIS.CurrentProfile.S2SCODE.toUpperCase()).append("</strong>");
                }
            }
        } else
            txt.append("Customer Number: <strong>N/A</strong>");

        // User, app version, device id and device name are always appended, even when no profile
        // exists.
        txt.append("<br/>");
        txt.append("User: <strong>");
        txt.append(GENESIS.CURRENT_SYSUSER).append("</strong><br/>");
        txt.append("App Version: <strong>");
        txt.append(GENESIS.APP_VERSION);
        txt.append("</strong><br/>");
        txt.append("Device ID: <strong>").append(GENESIS.DEVICE_ID).append("</strong><br/>");
        txt.append("Device Name: <strong>").append(GENESIS.DEVICE_NAME).append("</strong>");

        // The label text is built as HTML and rendered through Utils.fromHtml, so the strong and
        // br tags become bold text and line breaks.
        lblDisplay.setText(Utils.fromHtml(txt.toString()));

        // With no system user signed in, the menu button and the action menu are hidden and a
        // sign-in starts. A successful sign-in runs SetupPage again, which calls this method with
        // the new user; a non-"0" action or a sign-in error finishes the activity.
        if (GENESIS.CURRENT_SYSUSER != null && !GENESIS.CURRENT_SYSUSER.isEmpty()) {
            btnMenu.setVisibility(View.VISIBLE);
            vwActions.setVisibility(View.VISIBLE);
        } else {
            btnMenu.setVisibility(View.GONE);
            vwActions.setVisibility(View.GONE);

            GENESIS.SystemSignIn(curActivity, "", new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> resultmap) {
                    Log.w("SYS-USER", GENESIS.CURRENT_SYSUSER);

                    String Action = Utils.Number_Map_String(resultmap, 0);

                    if (!Action.equalsIgnoreCase("0"))
                        curActivity.finish();

                    admin_user = true;
                    SetupPage();
                }

                @Override
                public void onActionError(Throwable e) {
                    Log.w("SYS-USER", GENESIS.CURRENT_SYSUSER);

                    curActivity.finish();

                }
            });
        }

    }

    /**
     * SELECT_BRANCH comes from saved state when the fragment is recreated and from the host
     * activity's intent extras on first creation. A missing key leaves it false.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey("SELECT_BRANCH")) {
                SELECT_BRANCH = savedInstanceState.getBoolean("SELECT_BRANCH");
            }
        } else {

            // getActivity() is not null-checked here and is expected to be attached during
            // onCreate.
            Bundle extra = getActivity().getIntent().getExtras();

            if (extra != null) {

                if (extra.containsKey("SELECT_BRANCH")) {
                    SELECT_BRANCH = extra.getBoolean("SELECT_BRANCH");
                }
            }
        }
    }

    /**
     * Sets curActivity, navController, the dialog helper and myDB before wiring any control,
     * because every handler depends on them. Without an activity, only a toast is shown and the
     * inflated view is returned unwired.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_dash, container, false);

        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {

            navController = NavHostFragment.findNavController(this);

            curActivity.setTitle("Settings");

            // A DialogUtils is created only when the activity has none, so an existing helper is
            // reused.
            if (curActivity.dlg == null) {
                curActivity.dlg = new DialogUtils(curActivity);
            }

            myDB = hubDB.getInstance(curActivity);

            // The header goes first so that btnMenu exists when loadMain_Controls starts the
            // SetupPage and RefreshMethod chain.
            loadHeader_Controls_HDR(root);
            loadMain_Controls(root);
        } else {

            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }

        return root;
    }

    @Override
    public void onDestroyView() {
        // Cancels the registered subscriptions so their observers do not reach views after those
        // are destroyed. clear(), unlike dispose(), keeps the container usable if the view is
        // created again.
        disposables.clear();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Closes the database fetched in onCreateView, and ignores any failure to close it.
        try {
            myDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Reloads the user's flags and access maps on an IO thread while a full-screen status view
     * shows, then calls RefreshMethod on the main thread. It runs from loadMain_Controls, after a
     * sign-in and after a successful parameter restore.
     */
    private void SetupPage() {

        try {

            curActivity.dlg.StatusFullView(true, "Loading dashboard...");

            Observable.fromCallable(() -> {

                SparseArray<String> resultmap = new SparseArray<>();

                try {
                    String CO;
                    String BRANCH;

                    // SELECT_BRANCH is kept only for profiles in the "GENESIS" group. This code
                    // clears it but never sets it back to true.
                    if (GENESIS.CurrentProfile != null && !GENESIS.CurrentProfile.PROFILE_GROUP.equalsIgnoreCase("GENESIS"))
                        SELECT_BRANCH = false;

                    // Local parameters are reloaded first when GENESIS.NeedsParamRestart says so,
                    // before any access flag below is read.
                    if (GENESIS.NeedsParamRestart()) {
                        GENESIS.ReLoadLocalParameters(myDB, null);
                    }

                    // admin_user follows app access entry 2 when the app access map is non-empty.
                    // An empty map leaves the previous value, which a sign-in may have set to
                    // true; membership in bad_user then forces it true.
                    if (GENESIS.USER_APP_Access.size() > 0)
                        admin_user = Utils.Number_Map_String(GENESIS.USER_APP_Access, 2).equalsIgnoreCase("Y");

                    boolean camera_management = Arrays.stream(GENESIS.bad_user).anyMatch(s -> s.equalsIgnoreCase(GENESIS.CURRENT_SYSUSER));
                    if (camera_management)
                        admin_user = true;

                    if (GENESIS.CurrentProfile != null) {

                        CO = GENESIS.CurrentProfile.CO;
                        BRANCH = GENESIS.CurrentProfile.BRANCH;

                        // Both maps are replaced on each load. With no profile they keep their
                        // previous contents, which start out empty.
                        USER_MOD_Access = myDB.getSysUserAccess(CO, BRANCH, GENESIS.CURRENT_USERCODE, "UTL");
                        USER_REP_Access = myDB.getSysUserAccess(CO, BRANCH, GENESIS.CURRENT_USERCODE, "REP");
                    }

                    // Code "0" here means only that loading finished; any throwable above turns it
                    // into "E-0006" with a retry message.
                    resultmap.put(0, "0");
                    resultmap.put(1, "Ready");
                } catch (Throwable ex) {
                    ex.fillInStackTrace();

                    resultmap.put(0, "E-0006");
                    resultmap.put(1, "The page didn't load. Please try again.");
                }

                return resultmap;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(SparseArray<String> resultSet) {

                            String ERROR_CODE;
                            String MESSAGE;

                            try {
                                ERROR_CODE = Utils.Number_Map_String(resultSet, 0);
                                MESSAGE = Utils.Number_Map_String(resultSet, 1);
                            } catch (Throwable ex) {
                                ex.fillInStackTrace();

                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                                return;
                            }

                            try {

                                // An empty code is shown with an "[error_code]" prefix and skips
                                // the refresh, leaving visibility as it was before this load.
                                if (ERROR_CODE.isEmpty()) {
                                    curActivity.dlg.StatusView(false, "");
                                    curActivity.dlg.ErrorDialog("[error_code]" + MESSAGE);
                                    return;
                                }

                                curActivity.dlg.StatusView(false, "");

                                boolean Success = ERROR_CODE.equalsIgnoreCase("0");

                                try {

                                    // The refresh runs only after the status view is hidden; a
                                    // non-"0" code shows the message and leaves the page as it
                                    // was.
                                    if (Success) {
                                        RefreshMethod();
                                    } else
                                        curActivity.dlg.ErrorDialog(MESSAGE);

                                } catch (Throwable ex) {
                                    ex.fillInStackTrace();

                                    curActivity.dlg.StatusView(false, "");
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                }
                            } catch (Throwable ex) {
                                ex.fillInStackTrace();

                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }

                        }

                        @Override
                        public void onError(Throwable ex) {

                            try {

                                // Stream-level errors show a fixed retry message; a failure while
                                // showing it is swallowed.
                                curActivity.dlg.ErrorDialog("Something went wrong. Please try again.");
                            } catch (Throwable e) {

                                e.fillInStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Throwable ex) {

            ex.fillInStackTrace();
        }
    }
}
