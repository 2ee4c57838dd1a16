/*
 * Closes a till cashup. A POSTillMaster arrives in the intent extras. SetupPage loads its coin
 * records, payout and pickup totals and tender names on an IO thread, and RefreshWindow then fills
 * the form. Each number-keyboard entry writes a field and calls ReCalc, which copies the fields
 * into curPOSTill and the eleven POSTillCount records and redraws the counted total and
 * difference. Confirming the close saves counts and history, may post a GL entry, writes app
 * triggers, resets the master through NewCashup and offers slip, PDF, email, WhatsApp or Excel
 * output before returning a status. Another button pages this cashup's documents in from the
 * server.
 */
package za.co.melsania.standalonetill.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.MainDisplayActivity;
import android.app.Activity;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGPosting;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTillReg;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.views.TillPickUpsActivity;
import za.co.melsania.genesissystems.views.TillStatsActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Fields fall into three groups. Database handles and the till record are set up in onCreate and
 * SetupPage. View references are bound once in loadMain_Controls. Running totals (EXPENSE_IN,
 * EXPENSE_OUT, PICK_PICKUPS, CASHBACK) are recomputed by SetupPage, RefreshWindow and CloseTill
 * and read by ReCalc. loadMain_Controls binds the views before it calls SetupPage, so SetupPage's
 * result handler writes to views that are already bound. The network receiver still checks its
 * label for null.
 */
@SuppressWarnings("Convert2Lambda")
public class CloseTillActivity extends MyAppActivity {
    /**
     * Every Rx subscription in the activity adds its Disposable here in onSubscribe: the server
     * import, SetupPage, the PDF and Excel reports, email, WhatsApp and the slip job. onDestroy
     * disposes the whole set first, so a job that finishes after the screen is gone no longer
     * calls its observer.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Statistics helper built in onCreate from all four databases. The Excel export and the email
     * job build it again on demand when it is null, always from the same four handles.
     */
    public StatsUtils STATS;
    /**
     * Database singletons from getInstance. onCreate always sets hubDB and documentDB, while
     * stockDB and accountDB are only fetched while the field is still null. hubDB serves till
     * masters, history, pickups, coin counts, tenders and triggers. documentDB serves documents,
     * payouts and GL accounts.
     */
    stockDB STKDB;
    hubDB myDB;
    documentDB DOCDB;
    accountDB ACCDB;

    /**
     * The four extra tender types. SetupPage resolves them from the template store's Tender1Type
     * to Tender4Type when a template exists, or from branch parameters 10 to 13 otherwise. A null
     * result falls back to "Tender #n" in the count hints.
     */
    SysTender tender1;
    SysTender tender2;
    SysTender tender3;
    SysTender tender4;
    /**
     * Sum of pickup records for this till and cashup, read with an empty filter. SetupPage and
     * CloseTill both copy it into curPOSTill.PICKUPS, so ReCalc sees the pickup total as of the
     * last load or close, not as of each keystroke.
     */
    private double PICK_PICKUPS;

    /**
     * Set from the BLIND_CASHUP extra. When true, RefreshWindow hides the difference label and the
     * till values panel. Print_TILL_Options then returns "0" at once without showing its dialog,
     * unless system setting 957 is "Y".
     */
    private boolean BLIND_CASHUP = false;

    /**
     * Set to this activity in onCreate. It is the Context for dialogs, keyboards and reports and
     * the target of setResult and finish.
     */
    private MyAppActivity curActivity;
    /**
     * The till being closed, taken from the POSTILL extra. SetupPage, RefreshWindow and the server
     * import replace it with the object returned by recalcPOSTillMasters whenever that is
     * non-null. ReCalc writes the entered counts into it, and CloseTill and NewCashup change and
     * save it. Handlers always read the current reference.
     */
    private POSTillMaster curPOSTill;
    /**
     * Secondary-screen state for updateDisplays. The display list is re-read on each call, and
     * presentation holds at most one MainDisplayActivity at a time.
     */
    private DisplayManager displayManager;
    private Display[] displays;
    private MainDisplayActivity presentation;
    /**
     * Printer wrapper created in onCreate. The cash drawer button and the slip report both use
     * this one instance.
     */
    private MyPrinter myPrinter;
    /**
     * Template store for the profile's template company and branch, loaded in SetupPage. Only its
     * four tender types are read.
     */
    TemplateStore mTEMPLATE;
    /**
     * Read-only header fields that RefreshWindow fills from curPOSTill: till number, open date and
     * time, opening float, name and last document.
     */
    private TextInputEditText edtTillNo;
    private TextInputEditText edtOpenTime;
    private TextInputEditText edtOpenFloat;
    private TextInputEditText edtName;
    private TextInputEditText edtLastDoc;
    private TextInputEditText edtTransferCount;
    private TextInputEditText edtVoucherCount;
    private TextInputEditText edtWalletCount;
    /**
     * Counted values per tender. Each is edited only through the number keyboard its click
     * listener opens, and ReCalc parses it back into curPOSTill after every accepted entry.
     */
    private TextInputEditText edtTender1Count;
    private TextInputEditText edtTender2Count;
    private TextInputEditText edtTender3Count;
    private TextInputEditText edtTender4Count;
    private TextInputEditText edtChequesCount;
    private TextInputEditText edtCardsCount;
    private TextInputEditText edtVoidCount;
    private TextView vwNetworkStatus;
    private View vwTillValues;
    /**
     * Expected amounts per tender, written with two decimals by RefreshWindow. Their rows are
     * hidden when the amount is zero.
     */
    private TextInputEditText edtTransfersAmount;
    private TextInputEditText edtVoucherAmount;
    private TextInputEditText edtWalletAmount;
    private TextInputEditText edtTender1Amount;
    private TextInputEditText edtTender2Amount;
    private TextInputEditText edtTender3Amount;
    private TextInputEditText edtTender4Amount;
    private TextInputEditText edtChequeAmount;
    private TextInputEditText edtCreditCardsAmount;
    private TextInputEditText edtCashCount;
    private TextInputEditText edtCashAmount;
    private TextInputEditText edtCashReturn;
    private TextInputEditText edtCashback;
    private TextInputEditText edtRoundingUP;
    private TextInputEditText edtRoundingDown;
    private TextInputEditText edtAccountSales;
    private TextInputEditText edtAccountPayment;
    private TextInputEditText edtAccountReturn;
    /**
     * Wrappers for the tender count fields. SetupPage sets each hint to the tender description
     * plus " Count".
     */
    private TextInputLayout vwTender1Count;
    private TextInputLayout vwTender2Count;
    private TextInputLayout vwTender3Count;
    private TextInputLayout vwTender4Count;
    /**
     * Row containers that RefreshWindow toggles. Most are VISIBLE only when the value behind them
     * is non-zero.
     */
    private View vwTender1Amount;
    private View vwTender2Amount;
    private View vwTender3Amount;
    private View vwTender4Amount;
    private View vwTransfersAmount;
    private View vwVoucherAmount;
    private View vwWalletAmount;
    private TextInputLayout vwCashCount;
    private View vwCashAmount;
    private TextInputLayout vwCashback;
    private View vwCashReturn;
    private View vwRoundingUP;
    private View vwRoundingDown;
    private View vwVoidCount;
    private View vwLastDoc;
    private View vwAccountPayment;
    private View vwAccountReturn;
    private View vwAccountSales;
    private View vwCreditCardsAmount;
    private View vwChequeAmount;
    private View vwExpense_in;
    private View vwExpense_out;
    private View vwPickUp;

    /**
     * Cashback total for the cashup from Total_DOCHeaders_Till_Cashback, refreshed in
     * RefreshWindow. ReCalc takes it off the expected side of the difference, and RefreshWindow
     * hides the cashback row when it is zero.
     */
    private double CASHBACK = 0.0;
    // COINS
    private POSTillCount C50;
    private POSTillCount C20;
    private POSTillCount C10;
    private POSTillCount R1;
    private POSTillCount R2;

    /**
     * Reacts to "network_status" broadcasts. The extras "connected" and "server_reachable" default
     * to false when absent, which gives three states. Not connected shows red "Offline". Connected
     * with the server unreachable shows "Connected" in the accent colour. Both true shows green "*
     * Online *". The receiver is registered in onResume and removed in onPause only while system
     * setting 70 is "Y".
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // The action is compared case-insensitively, so "NETWORK_STATUS" is handled too.
                // Null intents and intents without an action are ignored.
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean connected = intent.getBooleanExtra("connected", false);
                    boolean serverReachable = intent.getBooleanExtra("server_reachable", false);

                    // The label exists only once loadMain_Controls has bound it. A broadcast
                    // arriving before that changes nothing.
                    if (vwNetworkStatus == null) return;

                    // Not connected wins over server_reachable: connected=false with
                    // server_reachable=true still shows Offline.
                    if (!connected) {
                        vwNetworkStatus.setText("Offline");
                        vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                        vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                    } else {
                        // Example: connected=true with server_reachable=false shows the plain
                        // cloud icon and "Connected". That colour comes from the app module's R;
                        // the other two colours come from the library's R.
                        if (serverReachable) {
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null, null);
                            vwNetworkStatus.setText("* Online *");
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                        } else {
                            vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null, null);
                            vwNetworkStatus.setText("Connected");
                            vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText));
                        }
                    }
                }
            } catch (Exception e) {
                // A failure while updating the label, such as a missing drawable, is caught here
                // so onReceive returns normally.
                e.fillInStackTrace();
            }


        }
    };

    /**
     * Denomination records, loaded in SetupPage by the codes "10C", "20C", "50C" and "R1" to
     * "R200". ReCalc and CloseTill write COIN_COUNT as a number of coins or notes. RefreshWindow
     * and ReCalc dereference these records, so they must be loaded before either runs in
     * denomination mode.
     */
    private POSTillCount R5;
    private POSTillCount R100;
    private POSTillCount R10;
    /**
     * The close float field plays two roles. ReCalc adds its value to the counted total, and
     * NewCashup carries it into the next cashup as OPENFLOAT.
     */
    private TextInputEditText edtCashupNo;
    private TextInputEditText edtCloseFloat;
    /**
     * Count fields per coin and note. The value is a quantity, not an amount: ReCalc multiplies it
     * by the face value, so 4 in the 50 Rands field adds 200.00.
     */
    private TextInputEditText edt100Rands;
    private TextInputEditText edt50Cents;
    private TextInputEditText edt10Rands;
    private TextInputEditText edt5Rands;
    private TextInputEditText edt50Rands;
    private TextInputEditText edt20Cents;
    private TextInputEditText edt20Rands;
    private TextInputEditText edt2Rands;
    /**
     * The pickup, payout and expense fields only display totals. They have no click listener, and
     * ReCalc does not read them back.
     */
    private TextInputEditText edtPickUp;
    private TextInputLayout vw100Rands;
    private TextInputLayout vw50Cents;
    private TextInputLayout vw10Rands;
    private TextInputLayout vw5Rands;
    private TextInputLayout vw50Rands;
    private TextInputLayout vw20Cents;
    private TextInputLayout vw20Rands;
    private TextInputLayout vw2Rands;
    private TextInputEditText edt10Cents;
    private TextInputEditText edt1Rand;
    private TextInputEditText edt200Rands;
    private TextInputLayout vw10Cents;
    private TextInputLayout vw1Rand;
    private TextInputLayout vw200Rands;
    private TextInputEditText edtPayout;
    private View vwPayout;
    private POSTillCount R200;
    private POSTillCount R50;
    private POSTillCount R20;
    private TextInputEditText edtExpense_in;
    private TextInputEditText edtExpense_out;
    /**
     * Written only by ReCalc: the counted cash plus close float, and the coloured difference.
     */
    private TextView lblTotalCount;
    private TextView lblTotalDif;

    /**
     * Keeps at most one customer-facing presentation. DisplayUtils picks the display of type
     * "CUSTOMER" from the system list. A presentation is created when none exists, replaced when
     * the chosen display id differs from the current one, and dismissed when no such display is
     * found. Example: a presentation on display 2 with a lookup that returns display 3 is
     * dismissed, and a new one is shown on 3.
     */
    private void updateDisplays() {
        // The list is fetched fresh on every call, so displays attached or removed since the last
        // call are taken into account.
        displays = displayManager.getDisplays();
        Display newDisplay = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");

        if (newDisplay != null) {
            if (presentation == null) {
                presentation = new MainDisplayActivity(this, newDisplay);
                presentation.show();
            } else if (presentation.getDisplay().getDisplayId() != newDisplay.getDisplayId()) {
                presentation.dismiss();
                presentation = new MainDisplayActivity(this, newDisplay);
                presentation.show();
            }
        } else if (presentation != null) {
            presentation.dismiss();
            presentation = null;
        }

    }

    /**
     * Leaves the screen without closing the till, returning RESULT_OK with Status "0". The power
     * button, both back paths and every SetupPage failure end here, so the caller sees the same
     * status for a cancel and for a load error.
     */
    void Out() {
        Intent R = new Intent();
        R.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, R);
        curActivity.finish();
    }

    /**
     * Reads the intent extras: POSTILL becomes curPOSTill and BLIND_CASHUP sets the blind flag. A
     * missing till extra leaves curPOSTill null. SetupPage then reports "Invalid POS Till Masters"
     * and exits through Out. This must run before loadMain_Controls, whose SetupPage reads
     * curPOSTill.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("POSTILL")) {
                // Bundle.get returns Object. An extra of another type throws ClassCastException
                // here, which onCreate's catch turns into an error dialog.
                this.curPOSTill = (POSTillMaster) extras.get("POSTILL");
            }

            if (extras.containsKey("BLIND_CASHUP")) {
                this.BLIND_CASHUP = extras.getBoolean("BLIND_CASHUP");
            }

        }
        // When GENESIS reports that it needs a restart, it is re-initialised with the current app
        // id and module before later steps read settings.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }


    }


    //region Header
    void loadHeader_Controls() {
        // Header controls use the library's R ids, unlike the body controls, which use the app
        // module's R.
        ImageView btnPower = findViewById(R.id.btnPower);
        TextView lblHeader = findViewById(R.id.txtHeader);

        lblHeader.setText(Utils.fromHtml("Close Till"));
        // The power icon leaves through Out, so the till stays open.
        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * Receives results from the statistics and pickup screens opened by DocOptions. Only RESULT_OK
     * with data is handled. Status "0" shows a success dialog and "1" an error dialog, each only
     * when a message is present. "XX" is passed on to this activity's caller, and any other status
     * is ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent data = result.getData();
                        if (data == null) {
                            return;
                        }
                        // A result without extras counts as an empty status and message, so it
                        // falls through the switch with no dialog.
                        Bundle extras = data.getExtras();
                        String StatusCode;
                        String MSG = "";
                        if (extras != null) {
                            if (extras.containsKey("Text")) {
                                extras.getString("Text");
                            }
                            if (extras.containsKey("Status")) {
                                StatusCode = extras.getString("Status");
                            } else {
                                StatusCode = "";
                            }
                            if (extras.containsKey("Message")) {
                                MSG = extras.getString("Message");
                            }
                            // "MSG" is read after "Message", so it wins when both are present.
                            // Example: {Message:"a", MSG:"b"} shows "b".
                            if (extras.containsKey("MSG")) {
                                MSG = extras.getString("MSG");
                            }
                        } else {
                            StatusCode = "";
                            MSG = "";
                        }

                        // The status is trimmed first, so " 0 " still matches case "0".
                        // requireNonNull throws only when the Status key is present with a null
                        // value.
                        switch (Objects.requireNonNull(StatusCode).trim()) {
                            case "0": {
                                if (!Objects.requireNonNull(MSG).isEmpty()) {
                                    dlg.SuccessDialog(MSG);
                                }
                                break;
                            }
                            case "1": {
                                if (!Objects.requireNonNull(MSG).isEmpty()) {
                                    dlg.ErrorDialog(MSG);
                                }
                                break;
                            }
                            // Status "XX" finishes this screen as well, returning Status "XX" with
                            // an empty Message, so the code travels up through both activities.
                            case "XX": {
                                Intent R = new Intent();
                                R.putExtra("Status", "XX");
                                R.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, R);
                                curActivity.finish();
                                break;
                            }
                        }
                    }

                }

            });

    // Close till screen: view lookups, click handlers and the background import that pulls
    // sales and till data from the server.

    // ================================================================
    // ACTIVITY VIEWS
    // ================================================================

    void loadMain_Controls(){

        // A missing id returns null, and the first setOnClickListener on it throws. onCreate
        // catches that and shows an error dialog.
        final Button btnOK              = findViewById(za.co.melsania.standalonetill.R.id.btnOk);
        final Button btnResetCounts     = findViewById(za.co.melsania.standalonetill.R.id.btnResetCounts);
        final Button btnAutoFillCounts  = findViewById(za.co.melsania.standalonetill.R.id.btnAutoFillCounts);
        final Button btnOpenCashBox  = findViewById(za.co.melsania.standalonetill.R.id.btnOpenCashBox);
        final Button btnFixTillValues  = findViewById(za.co.melsania.standalonetill.R.id.btnFixTillValues);
        final Button btnTillValue  = findViewById(za.co.melsania.standalonetill.R.id.btnTillValues);

        // Opens the cash drawer through the shared printer. Errors are caught so the screen stays
        // usable.
        btnOpenCashBox.setOnClickListener(v -> {
            // Open Cash Box
            try {
                TILL_UTIL.OpenDrawer_ACTION(curActivity, myPrinter);

            } catch (Exception e) {
                e.fillInStackTrace();
            }
        });

        // Pulls this till's data for the current cashup from the server on an IO thread. Five
        // document endpoints (headers, lines, serials, imports, sizes) are paged into documentDB,
        // then SQL queries fetch payouts and pickups. Successes collect in strOK and failures in
        // strErr. The emitted array holds a code at key 0 and a message at key 1. The code is "0"
        // when strErr is empty, "X" when any stage logged an error, and "E-0006" when offline,
        // unregistered or on an exception.
        btnFixTillValues.setOnClickListener(v -> {
            // Fix Till Values
            try {

                // The overlay is shown before subscribing. The callable updates its text per
                // stage, and onNext hides it.
                curActivity.dlg.StatusView(true,"Please wait...");

                //Background work here
                Observable.fromCallable(() -> {
                    // ret is the only result channel: key 0 is the code, key 1 the message, and
                    // key 2 is set to "" only on exception.
                    SparseArray<String> ret=new SparseArray<>();

                    try {
                        // Offline and unregistered cases return early, before the license flag is
                        // touched.
                        if (!Utils.isNetworkConnected(curActivity)) {
                            String msg = "Sorry, we are unable to connect to our server!<br><br>Try again later";
                            ret.put(0,"E-0006");
                            ret.put(1,msg);
                            return ret;
                        }

                        if (GENESIS.CurrentProfile==null){
                            //Check current Profile
                            String msg = "Sorry, App is Not Registered!";
                            ret.put(0,"E-0006");
                            ret.put(1,msg);
                            return ret;
                        }

                        // The global license skip flag is forced to "Y" for the requests. The
                        // previous value is put back after the pickup stage.
                        String OLD_API_LICENSE_SKIP = GENESIS.API_LICENSE_SKIP;

                        GENESIS.API_LICENSE_SKIP="Y";

                        //Create Params
                        String CO=GENESIS.CurrentProfile.CO.toUpperCase();
                        String Br=GENESIS.CurrentProfile.BRANCH.toUpperCase();
                        // Each page asks for up to 2000 rows.
                        int page_max=2000;
                        StringBuilder strErr=new StringBuilder();
                        StringBuilder strOK=new StringBuilder();
                        String URL_TO_USE;
                        ListMultimap<String, String> otherparams;

                        // Endpoints are joined onto the server URL with "V2" appended, e.g.
                        // ServerURL + "V2" combined with "LOCAL-STOCK/DOCHEADER".
                        String loginURL = GENESIS.connection.ServerURL + "V2";
                        GENESIS.connection.getMainPostObject();

                        // Paging state shared by the five loops. Total_Pages starts at 1 so each
                        // do-while sends at least one request, and bError ends a loop after its
                        // first failed page.
                        int Total_Pages=1;
                        boolean bError=false;
                        int total_result=0;
                        int page=1;

                        // Sales
                        curActivity.dlg.StatusView(true,"Importing <strong>Sales</strong>...");

                        //Sales
                        do{
                            // Progress text. On page 2 of 5 it reads "Sales [2/5]*2000"; while
                            // Total_Pages is still 1 it reads "Sales [1]*2000".
                            curActivity.dlg.StatusView(true,"Importing <strong>Sales ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            // The full parameter set is rebuilt for every page; only the page
                            // number changes between requests.
                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCHEADER");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            // AddGlobalParams returns the multimap to send, so its result replaces
                            // otherparams.
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            // A null response ends this stage as an error without adding a
                            // message.
                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                // CODE "0" means success. Any other code stops the stage and
                                // appends the server MESSAGE tagged "[DOCHEADER]".
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        // Paging is driven by the server. TOTAL_PAGES,
                                        // RESULT_TOTAL and PAGE are read from each response, and
                                        // the next request asks for PAGE + 1. Example: PAGE 1 with
                                        // TOTAL_PAGES 3 requests page 2. After PAGE 3 the next
                                        // value, 4, exceeds 3 and the loop ends.
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                DOCHeader item=JSONObjectConvert.JSON2DOCHEAD(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                // A failed local save is logged with its document
                                                // number but does not stop the page or the loop.
                                                boolean blnSaved= DOCDB.updateDOCHeader(item,true);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save Sale <strong>").append(item.DocNo).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }else{
                                        bError=true;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCHEADER]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        // total_result is RESULT_TOTAL from the last response read. It is the
                        // server's count, not the number of rows saved, and zero adds no success
                        // line.
                        if (total_result>0){
                            strOK.append("Sales <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        // Reset before the next endpoint. Without it, the lines loop would start
                        // after the last sales page and inherit the sales error flag. Each stage
                        // runs even when an earlier one failed.
                        page=1;
                        Total_Pages=1;
                        total_result=0;
                        bError=false;

                        //Sales Line(s)
                        do{
                            // Same paging as the sales stage, against DOCDETAILS. Rows go through
                            // JSON2DOCDET and updateDOCDetails, and server errors are tagged
                            // "[DOCDETAILS]".
                            curActivity.dlg.StatusView(true,"Importing <strong>Sale Line(s) ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCDETAILS");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                DOCDetails item=JSONObjectConvert.JSON2DOCDET(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCDetails(item);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save  Line <strong>").append(item.DocNo).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }else{
                                        bError=true;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCDETAILS]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        if (total_result>0){
                            strOK.append("Sale Line(s) <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        page=1;
                        Total_Pages=1;
                        total_result=0;
                        bError=false;

                        //Sales Serial(s)
                        do{
                            // Serial rows from DOCSERIALS, converted to TempSerials and saved with
                            // updateDOCSerials. TempSerials exposes DOCNO rather than DocNo for
                            // the error text.
                            curActivity.dlg.StatusView(true,"Importing <strong>Sale Serials(s) ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCSERIALS");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                TempSerials item=JSONObjectConvert.JSON2DOCSERIALS(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCSerials(item);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save Line <strong>").append(item.DOCNO).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }else{
                                        bError=true;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCSERIALS]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        if (total_result>0){
                            strOK.append("Sale Serials(s) <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        page=1;
                        Total_Pages=1;
                        total_result=0;
                        bError=false;

                        //Sales Imports
                        do{
                            // Import rows from DOCIMPORTS, stored with updateDOCImports; server
                            // errors are tagged "[DOCIMPORTS]".
                            curActivity.dlg.StatusView(true,"Importing <strong>Import(s) ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCIMPORTS");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                DOCImports item=JSONObjectConvert.JSON2DOCIMPORTS(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCImports(item);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save Line <strong>").append(item.DOCNO).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }else{
                                        bError=true;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCIMPORTS]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        if (total_result>0){
                            strOK.append("Import(s) <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        page=1;
                        Total_Pages=1;
                        total_result=0;
                        bError=false;

                        //Sales Sizes
                        do{
                            // Size rows from DOCSIZES, stored with updateDOCSizes. This is the
                            // last paged stage before the SQL queries.
                            curActivity.dlg.StatusView(true,"Importing <strong>Size(s) ["+page+ (Total_Pages>1?"/"+Total_Pages:"") +"]*"+page_max+"</strong>...");

                            URL_TO_USE=Utils.CombineURL(loginURL,"LOCAL-STOCK/DOCSIZES");
                            otherparams=ArrayListMultimap.create();
                            otherparams.put("tillno",curPOSTill.TILLNO);
                            otherparams.put("cashupnumber",String.valueOf(curPOSTill.CASHUPNO));
                            otherparams.put("co",CO);
                            otherparams.put("branch",Br);
                            otherparams.put("page",String.valueOf(page));
                            otherparams.put("pagemax",String.valueOf(page_max));
                            otherparams.put("pagination","Y");
                            otherparams=GENESIS.connection.AddGlobalParams(otherparams,false);

                            JsonObject JsObj=GENESIS.connection.web.HttpRequestJsonObject(URL_TO_USE,otherparams,"");

                            if (JsObj!=null){
                                if (ObjectJsonUtils.JSON_String(JsObj,"CODE").equalsIgnoreCase("0")){
                                    //Has result?
                                    if (JsObj.get("RESULT") instanceof JsonArray){
                                        JsonArray theResults=JsObj.getAsJsonArray("RESULT");
                                        Total_Pages=ObjectJsonUtils.JSON_Int(JsObj,"TOTAL_PAGES");
                                        total_result=ObjectJsonUtils.JSON_Int(JsObj,"RESULT_TOTAL");
                                        int currentPage=ObjectJsonUtils.JSON_Int(JsObj,"PAGE");
                                        //Save Locally
                                        for (int i=0;i<theResults.size();i++){
                                            JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                            if (item_obj!=null){
                                                // Save Locally
                                                DOCSizes item=JSONObjectConvert.JSON2DOCSIZE(item_obj);
                                                //Fix co/branch?
                                                if (item.CO.isEmpty()){
                                                    item.CO=CO;
                                                    item.BRANCH=Br;
                                                }
                                                boolean blnSaved= DOCDB.updateDOCSizes(item);
                                                if (!blnSaved){
                                                    strErr.append("Failed Local Save Line <strong>").append(item.DOCNO).append("</strong>!<br/>");
                                                }
                                            }//end of item post
                                        }
                                        page=currentPage+1;
                                    }else{
                                        bError=true;
                                    }

                                }else{
                                    bError=true;
                                    strErr.append("[DOCSIZES]").append(ObjectJsonUtils.JSON_String(JsObj,"MESSAGE")).append("<br/>");
                                }
                            }else{
                                bError=true;
                            }

                        }while (page<=Total_Pages && !bError);

                        if (total_result>0){
                            strOK.append("Size(s) <strong>").append(total_result).append("</strong> Imported!<br/>");
                        }

                        //Payouts
                        curActivity.dlg.StatusView(true,"Importing <strong>Payouts</strong>...");

                        // Payouts come from a SQL query run on the server instead of a paged
                        // endpoint. The filter uses curPOSTill's company, branch, till and cashup
                        // number, each wrapped with Utils.QuotedStr. WITH(NOLOCK) is the SQL
                        // Server hint for reading without taking shared locks.
                        String Payout_Sql="SELECT T0.[CO], T0.[BRANCH], T0.[TILLNO], T0.[DOCNO], T0.[TXTP], T0.[PAYOUTCODE], T0.[PAYDATE], T0.[PAYTIME], T0.[PAYEE], T0.[DETAILS], T0.[REFERENCE], T0.[SUPERVISOR], T0.[AMOUNT], T0.[VATAMOUNT], T0.[GLACNO], T0.[SAPGLACNO], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[CashupNo], T0.[GRVNo]  FROM [POSPAYOUTS] T0  WITH(NOLOCK)  WHERE T0.[CO]="+ Utils.QuotedStr(curPOSTill.CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(curPOSTill.Branch)+" ";
                        Payout_Sql=Payout_Sql + "AND T0.[TILLNO]="+Utils.QuotedStr(curPOSTill.TILLNO)+" ";
                        Payout_Sql=Payout_Sql + "AND T0.[CashupNo]="+Utils.QuotedStr(Long.valueOf(curPOSTill.CASHUPNO))+" ";

                        // Runs as the current user. Only CODE "0" with a RESULT array is
                        // processed; any other reply skips payouts without adding an error entry.
                        JsonObject jsObj2= GENESIS.connection.GetSQLResultJson(Payout_Sql, GENESIS.CURRENT_USERCODE,"");
                        if (jsObj2!=null){
                            if (ObjectJsonUtils.JSON_String(jsObj2,"CODE").equalsIgnoreCase("0")){
                                if (jsObj2.get("RESULT") instanceof JsonArray){
                                    JsonArray theResults=jsObj2.getAsJsonArray("RESULT");
                                    for (int i=0;i<theResults.size();i++){
                                        JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                        if (item_obj!=null){
                                            // Save Payout Locally
                                            POSPayout item=JSONObjectConvert.JSON2POSPAYOUT(item_obj);

                                            // Each payout adjusts the open till master for its
                                            // cashup, or the history record when no master is
                                            // found. A payout matching neither is only stored.
                                            // POSDBR lowers PAYOUTS and raises CASH by AMOUNT, and
                                            // every other type does the reverse. Example: a POSDBP
                                            // of 50 on PAYOUTS 0 and CASH 500 gives PAYOUTS 50 and
                                            // CASH 450.
                                            POSTillMaster target_posTillMasters= myDB.getPOSTillMaster(item.CO,item.BRANCH,item.TILLNO,item.CASHUPNO);
                                            if (target_posTillMasters!=null) {
                                                //Update values
                                                if (item.TXTP.equalsIgnoreCase("POSDBR")) {
                                                    target_posTillMasters.PAYOUTS -= item.AMOUNT;
                                                    target_posTillMasters.CASH += item.AMOUNT;
                                                } else {
                                                    target_posTillMasters.PAYOUTS += item.AMOUNT;
                                                    target_posTillMasters.CASH -= item.AMOUNT;
                                                }
                                                myDB.updatePOSTillMaster(target_posTillMasters);
                                            }else {
                                                //History
                                                POSTillMaster target_posTillHistory= myDB.getPOSTillHistory(item.CO,item.BRANCH,item.TILLNO,item.CASHUPNO);
                                                if (target_posTillHistory!=null) {
                                                    //Update values
                                                    if (item.TXTP.equalsIgnoreCase("POSDBR")) {
                                                        target_posTillHistory.PAYOUTS -= item.AMOUNT;
                                                        target_posTillHistory.CASH += item.AMOUNT;
                                                    } else {
                                                        target_posTillHistory.PAYOUTS += item.AMOUNT;
                                                        target_posTillHistory.CASH -= item.AMOUNT;
                                                    }
                                                    myDB.updatePOSTillHistory(target_posTillHistory);
                                                }
                                            }

                                            // The payout row itself is saved locally after the
                                            // totals are adjusted.
                                            DOCDB.updatePOSPayouts(item,true);

                                        }//end of item
                                    }//End of payouts
                                    // Reported whenever the reply had a RESULT array, even an
                                    // empty one.
                                    strOK.append("Payouts updated.");
                                }
                            }
                        }

                        //Get POSTillPickups
                        String pickup_sql="SELECT T0.[RECID], T0.[CO], T0.[BRANCH], T0.[TILLNO], T0.[CASHUPNO], T0.[PICKUPDATE], T0.[PICKUPTIME], T0.[CASH], T0.[CHEQUES], T0.[CREDITCARDS], T0.[VOUCHERS], T0.[TRANSFERS], T0.[TENDERAMOUNT1], T0.[TENDERAMOUNT2], T0.[TENDERAMOUNT3], T0.[TENDERAMOUNT4], T0.[CASHOFFICETILL], T0.[DTODATE], T0.[DTOTIME], T0.[DTOUSER], T0.[DTOMACID], T0.[COFTILLNO], T0.[PICKUPNOTES], T0.[PICKUPCOINS], T0.[WALLETS]  FROM [POSTILLPICKUPS] T0  WITH(NOLOCK)  WHERE T0.[CO]="+ Utils.QuotedStr(curPOSTill.CO)+" AND T0.[BRANCH]="+Utils.QuotedStr(curPOSTill.Branch)+" ";
                        // Pickups use the same company, branch and till filter as payouts, on the
                        // CASHUPNO column.
                        pickup_sql=pickup_sql + " AND T0.[TILLNO]="+Utils.QuotedStr(curPOSTill.TILLNO)+" ";
                        pickup_sql=pickup_sql + " AND T0.[CASHUPNO]="+Utils.QuotedStr(Long.valueOf(curPOSTill.CASHUPNO))+" ";

                        jsObj2= GENESIS.connection.GetSQLResultJson(pickup_sql, GENESIS.CURRENT_USERCODE,"");
                        if (jsObj2!=null){
                            if (ObjectJsonUtils.JSON_String(jsObj2,"CODE").equalsIgnoreCase("0")){
                                if (jsObj2.get("RESULT") instanceof JsonArray){
                                    JsonArray theResults=jsObj2.getAsJsonArray("RESULT");
                                    // Local pickups for this cashup are deleted only when the
                                    // server returned at least one row, so an empty reply keeps
                                    // the local records. Each returned row is then written through
                                    // updatePOSTillPickup.
                                    if (!theResults.isEmpty()){
                                        //Clean old records
                                        myDB.deletePOSTillPickup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO);
                                    }
                                    //Insert Record(s)
                                    for (int i=0;i<theResults.size();i++){
                                        JsonObject item_obj= theResults.get(i).getAsJsonObject();
                                        if (item_obj!=null){
                                            // Save Pickup Locally
                                            POSTillPickup item=JSONObjectConvert.JSON2POSPICKUP(item_obj);
                                            myDB.updatePOSTillPickup(item);
                                        }//end of item
                                    }//End of lines
                                    strOK.append("Pick Ups Updated.");
                                }
                            }
                        }

                        // Restores the license flag saved before the requests.
                        GENESIS.API_LICENSE_SKIP=OLD_API_LICENSE_SKIP;

                        // Errors take precedence: any text in strErr makes the code "X", even when
                        // other stages succeeded. With no errors and nothing imported, the message
                        // is "Done, nothing Found To Imported".
                        if (strErr.toString().isEmpty()){
                            //Done
                            ret.put(0,"0");
                            if (strOK.toString().isEmpty()){
                                //nothing found to import
                                ret.put(1,"Done, nothing Found To Imported");
                            }else{
                                ret.put(1,strOK.toString());
                            }
                        }else{
                            //was errors
                            ret.put(0,"X");
                            ret.put(1, strErr.toString());
                        }

                        return ret;

                    } catch (Exception e) {
                        // An exception anywhere ends the import with E-0006 and a friendly
                        // message. Rows already saved by earlier stages stay saved.
                        e.fillInStackTrace();
                        String msg = UserMessage.friendly(e);
                        ret.put(0,"E-0006");
                        ret.put(1,msg);
                        ret.put(2,"");
                    }

                    return ret;
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override public void onSubscribe(Disposable d) { disposables.add(d);}
                            @Override public void onNext(SparseArray<String> response) {
                                try {
                                    //Clean Before Us
                                    curActivity.dlg.StatusView(false,"");

                                    // Number_Map_String reads one key from the array. An empty
                                    // code is treated as an error below.
                                    String trans_code=Utils.Number_Map_String(response,0);
                                    String message=Utils.Number_Map_String(response,1);

                                    if (trans_code.isEmpty()){
                                        //Empty code means an error
                                        curActivity.dlg.ErrorDialog(message);
                                        return;
                                    }

                                    // After a clean import the till is recalculated through
                                    // recalcPOSTillMasters with DOCDB. A null result keeps the old
                                    // curPOSTill, and RefreshWindow then redraws the form.
                                    if (trans_code.equalsIgnoreCase("0")){
                                        //OK
                                        //Reload Header
                                        POSTillMaster master= myDB.recalcPOSTillMasters(curPOSTill.CO,curPOSTill.Branch,curPOSTill.TILLNO,curPOSTill.CASHUPNO,DOCDB,true);
                                        if (master!=null){
                                            curPOSTill=master;
                                        }
                                        dlg.SuccessDialog("Till closed successfully.");
                                        RefreshWindow();
                                    }else{
                                        curActivity.dlg.ErrorDialog(message);
                                    }

                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                            // A pipeline error arrives here on the main thread and is shown as a
                            // dialog.
                            @Override public void onError(Throwable e) {curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
                            @Override public void onComplete() {}
                        });

            } catch (Exception e) {
                // Catches failures while the pipeline is being built, before any background work
                // starts.
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        btnTillValue.setOnClickListener(v -> {
            // Show Till Value Control
            try {
                // Opens the statistics menu for the till record as currently held.
                DocOptions(curPOSTill);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        });

        // Copies the expected non-cash tender totals into the count fields.
        btnAutoFillCounts.setOnClickListener(v -> AutoFillCount());

        // get Labels
        vwTillValues=findViewById(za.co.melsania.standalonetill.R.id.vwTillValues);
        // Labels for the totals line written by ReCalc.
        lblTotalCount = findViewById(za.co.melsania.standalonetill.R.id.lblTotalCount);
        lblTotalDif = findViewById(za.co.melsania.standalonetill.R.id.lblTotalDif);

        // Header and expected-amount fields. RefreshWindow fills them, and they have no click
        // listeners.
        edtTillNo = findViewById(za.co.melsania.standalonetill.R.id.edtTillNo);
        edtName= findViewById(za.co.melsania.standalonetill.R.id.edtName);
        edtCashupNo = findViewById(za.co.melsania.standalonetill.R.id.edtCashupNo);
        edtOpenTime = findViewById(za.co.melsania.standalonetill.R.id.edtOpenTime);
        edtLastDoc = findViewById(za.co.melsania.standalonetill.R.id.edtLastDoc);
        vwLastDoc = findViewById(za.co.melsania.standalonetill.R.id.vwLastDoc);
        edtOpenFloat = findViewById(za.co.melsania.standalonetill.R.id.edtOpenFloat);
        edtCashAmount = findViewById(za.co.melsania.standalonetill.R.id.edtCashAmount);
        edtCreditCardsAmount = findViewById(za.co.melsania.standalonetill.R.id.edtCreditCardsAmount);
        edtVoucherAmount = findViewById(za.co.melsania.standalonetill.R.id.edtVoucherAmount);
        edtTransfersAmount = findViewById(za.co.melsania.standalonetill.R.id.edtTransfersAmount);
        edtWalletAmount = findViewById(za.co.melsania.standalonetill.R.id.edtWalletAmount);
        edtChequeAmount = findViewById(za.co.melsania.standalonetill.R.id.edtChequeAmount);
        edtTender1Amount = findViewById(za.co.melsania.standalonetill.R.id.edtTender1Amount);
        edtTender2Amount = findViewById(za.co.melsania.standalonetill.R.id.edtTender2Amount);
        edtTender3Amount = findViewById(za.co.melsania.standalonetill.R.id.edtTender3Amount);
        edtTender4Amount = findViewById(za.co.melsania.standalonetill.R.id.edtTender4Amount);
        edtCloseFloat = findViewById(za.co.melsania.standalonetill.R.id.edtCloseFloat);

        // Denomination count fields, each opened by its own listener below.
        edt1Rand = findViewById(za.co.melsania.standalonetill.R.id.edt1Rand);
        edt10Cents = findViewById(za.co.melsania.standalonetill.R.id.edt10Cents);
        edt20Cents = findViewById(za.co.melsania.standalonetill.R.id.edt20Cents);
        edt50Cents = findViewById(za.co.melsania.standalonetill.R.id.edt50Cents);
        edt2Rands = findViewById(za.co.melsania.standalonetill.R.id.edt2Rands);
        edt5Rands = findViewById(za.co.melsania.standalonetill.R.id.edt5Rands);
        edt10Rands = findViewById(za.co.melsania.standalonetill.R.id.edt10Rands);
        edt20Rands = findViewById(za.co.melsania.standalonetill.R.id.edt20Rands);
        edt50Rands = findViewById(za.co.melsania.standalonetill.R.id.edt50Rands);
        edt100Rands = findViewById(za.co.melsania.standalonetill.R.id.edt100Rands);
        edt200Rands = findViewById(za.co.melsania.standalonetill.R.id.edt200Rands);
        edtCashCount =  findViewById(za.co.melsania.standalonetill.R.id.edtCashCount);

        // Denomination row wrappers. RefreshWindow shows either these eleven rows or the single
        // cash count row, not both.
        vw1Rand = findViewById(za.co.melsania.standalonetill.R.id.vw1Rand);
        vw10Cents = findViewById(za.co.melsania.standalonetill.R.id.vw10Cents);
        vw20Cents = findViewById(za.co.melsania.standalonetill.R.id.vw20Cents);
        vw50Cents = findViewById(za.co.melsania.standalonetill.R.id.vw50Cents);
        vw2Rands = findViewById(za.co.melsania.standalonetill.R.id.vw2Rands);
        vw5Rands = findViewById(za.co.melsania.standalonetill.R.id.vw5Rands);
        vw10Rands = findViewById(za.co.melsania.standalonetill.R.id.vw10Rands);
        vw20Rands = findViewById(za.co.melsania.standalonetill.R.id.vw20Rands);
        vw50Rands = findViewById(za.co.melsania.standalonetill.R.id.vw50Rands);
        vw100Rands = findViewById(za.co.melsania.standalonetill.R.id.vw100Rands);
        vw200Rands = findViewById(za.co.melsania.standalonetill.R.id.vw200Rands);
        vwCashCount =  findViewById(za.co.melsania.standalonetill.R.id.vwCashCount);
        vwCashback =  findViewById(za.co.melsania.standalonetill.R.id.vwCashback);

        // Summary fields whose rows RefreshWindow shows only for a non-zero value, except the two
        // expense rows.
        edtPickUp = findViewById(za.co.melsania.standalonetill.R.id.edtPickUp);
        edtPayout = findViewById(za.co.melsania.standalonetill.R.id.edtPayout);
        edtExpense_in = findViewById(za.co.melsania.standalonetill.R.id.edtExpense_in);
        edtExpense_out = findViewById(za.co.melsania.standalonetill.R.id.edtExpense_out);
        edtAccountSales = findViewById(za.co.melsania.standalonetill.R.id.edtAccountSales);
        edtAccountReturn = findViewById(za.co.melsania.standalonetill.R.id.edtAccountReturn);
        edtCashReturn = findViewById(za.co.melsania.standalonetill.R.id.edtCashReturn);
        edtAccountPayment = findViewById(za.co.melsania.standalonetill.R.id.edtAccountPayment);
        edtCashback = findViewById(za.co.melsania.standalonetill.R.id.edtCashback);

        vwPickUp=findViewById(za.co.melsania.standalonetill.R.id.vwPickUp);
        vwPayout=findViewById(za.co.melsania.standalonetill.R.id.vwPayout);
        vwExpense_in=findViewById(za.co.melsania.standalonetill.R.id.vwExpense_in);
        vwExpense_out=findViewById(za.co.melsania.standalonetill.R.id.vwExpense_out);
        vwAccountSales=findViewById(za.co.melsania.standalonetill.R.id.vwAccountSales);
        vwAccountReturn=findViewById(za.co.melsania.standalonetill.R.id.vwAccountReturn);
        vwCashReturn=findViewById(za.co.melsania.standalonetill.R.id.vwCashReturn);
        vwAccountPayment=findViewById(za.co.melsania.standalonetill.R.id.vwAccountPayment);

        // Expected-amount rows, hidden when the amount is zero.
        vwCashAmount=findViewById(za.co.melsania.standalonetill.R.id.vwCashAmount);
        vwCreditCardsAmount=findViewById(za.co.melsania.standalonetill.R.id.vwCreditCardsAmount);
        vwVoucherAmount=findViewById(za.co.melsania.standalonetill.R.id.vwVoucherAmount);
        vwTransfersAmount=findViewById(za.co.melsania.standalonetill.R.id.vwTransfersAmount);
        vwWalletAmount=findViewById(za.co.melsania.standalonetill.R.id.vwWalletAmount);
        vwChequeAmount=findViewById(za.co.melsania.standalonetill.R.id.vwChequeAmount);
        vwTender1Amount=findViewById(za.co.melsania.standalonetill.R.id.vwTender1Amount);
        vwTender2Amount=findViewById(za.co.melsania.standalonetill.R.id.vwTender2Amount);
        vwTender3Amount=findViewById(za.co.melsania.standalonetill.R.id.vwTender3Amount);
        vwTender4Amount=findViewById(za.co.melsania.standalonetill.R.id.vwTender4Amount);
        vwRoundingDown=findViewById(za.co.melsania.standalonetill.R.id.vwRoundingDown);
        vwRoundingUP=findViewById(za.co.melsania.standalonetill.R.id.vwRoundingUP);
        vwVoidCount=findViewById(za.co.melsania.standalonetill.R.id.vwVoidCount);

        edtRoundingDown = findViewById(za.co.melsania.standalonetill.R.id.edtRoundingDown);
        edtRoundingUP = findViewById(za.co.melsania.standalonetill.R.id.edtRoundingUP);
        edtVoidCount = findViewById(za.co.melsania.standalonetill.R.id.edtVoidCount);

        // Count fields for the non-cash tenders. AutoFillCount, ResetCounts and RefreshWindow
        // write them; ReCalc and CloseTill read them.
        edtCardsCount = findViewById(za.co.melsania.standalonetill.R.id.edtCardsCount);
        edtChequesCount = findViewById(za.co.melsania.standalonetill.R.id.edtChequesCount);
        edtVoucherCount = findViewById(za.co.melsania.standalonetill.R.id.edtVoucherCount);
        edtTransferCount = findViewById(za.co.melsania.standalonetill.R.id.edtTransferCount);
        edtWalletCount = findViewById(za.co.melsania.standalonetill.R.id.edtWalletCount);
        edtTender1Count = findViewById(za.co.melsania.standalonetill.R.id.edtTender1Count);
        edtTender2Count = findViewById(za.co.melsania.standalonetill.R.id.edtTender2Count);
        edtTender3Count = findViewById(za.co.melsania.standalonetill.R.id.edtTender3Count);
        edtTender4Count = findViewById(za.co.melsania.standalonetill.R.id.edtTender4Count);

        vwTender1Count =  findViewById(za.co.melsania.standalonetill.R.id.vwTender1Count);
        vwTender2Count =  findViewById(za.co.melsania.standalonetill.R.id.vwTender2Count);
        vwTender3Count =  findViewById(za.co.melsania.standalonetill.R.id.vwTender3Count);
        vwTender4Count =  findViewById(za.co.melsania.standalonetill.R.id.vwTender4Count);

        // The network label uses the library's R id.
        vwNetworkStatus=findViewById(R.id.vwNetworkStatus);

        // Clears the entered counts on screen without saving them.
        btnResetCounts.setOnClickListener(v -> ResetCounts());

        // Only opens the confirmation dialog; the close runs in its Yes handler.
        btnOK.setOnClickListener(v -> CloseTill());

        // Pattern shared by every entry field below. A click opens the number keyboard titled with
        // the field's hint and seeded with its current value parsed by String2Float. On code "0"
        // the value at key 2 replaces the field text and ReCalc redraws the totals; otherwise the
        // message at key 1 is shown. This listener edits the card count.
        View.OnClickListener evt_CHECK_AMOUNT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtCardsCount.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edtCardsCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                // Key 0 carries the code, key 1 the message and key 2 the entered
                                // value as text.
                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtCardsCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    // A failure before the keyboard opens shows a toast. For example,
                    // requireNonNull throws when the field has no hint.
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtCardsCount.setOnClickListener(evt_CHECK_AMOUNT);

        // Voucher count entry; an accepted value feeds VOUCHERSCOUNT through ReCalc.
        View.OnClickListener evt_COUNT_AMOUNT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtVoucherCount.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtVoucherCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtVoucherCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtVoucherCount.setOnClickListener(evt_COUNT_AMOUNT);

        // Edits the cheques count field.
        View.OnClickListener evt_COUNT_VOIDS=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtChequesCount.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtChequesCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtChequesCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtChequesCount.setOnClickListener(evt_COUNT_VOIDS);

        // Transfer count entry.
        View.OnClickListener evt_COUNT_TRANSFERS=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTransferCount.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTransferCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTransferCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTransferCount.setOnClickListener(evt_COUNT_TRANSFERS);

        // Wallet count entry.
        View.OnClickListener evt_COUNT_WALLET=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtWalletCount.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtWalletCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtWalletCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtWalletCount.setOnClickListener(evt_COUNT_WALLET);

        // Tender 1 count. TextInputEditText.getHint returns the enclosing TextInputLayout's hint,
        // so the keyboard title shows the tender description SetupPage set.
        View.OnClickListener evt_COUNT_TENDER_1=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTender1Count.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTender1Count.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTender1Count.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTender1Count.setOnClickListener(evt_COUNT_TENDER_1);

        // Tender 2 count, titled with its tender description in the same way.
        View.OnClickListener evt_COUNT_TENDER_2=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTender2Count.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTender2Count.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTender2Count.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTender2Count.setOnClickListener(evt_COUNT_TENDER_2);

        // Tender 3 count.
        View.OnClickListener evt_COUNT_TENDER_3=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTender3Count.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTender3Count.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTender3Count.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTender3Count.setOnClickListener(evt_COUNT_TENDER_3);

        // Tender 4 count.
        View.OnClickListener evt_COUNT_TENDER_4=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtTender4Count.getHint()) + ""),false, Utils.String2Float(Objects.requireNonNull(edtTender4Count.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtTender4Count.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtTender4Count.setOnClickListener(evt_COUNT_TENDER_4);

        // Close float entry. ReCalc adds the value to the counted total, and NewCashup later makes
        // it the next OPENFLOAT.
        View.OnClickListener evt_CHECK_FLOAT_VAL=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtCloseFloat.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edtCloseFloat.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtCloseFloat.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtCloseFloat.setOnClickListener(evt_CHECK_FLOAT_VAL);

        // 10 cents count; entering 7 adds 0.70 to the counted cash.
        View.OnClickListener evt_CHECK_10_CENT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt10Cents.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt10Cents.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt10Cents.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt10Cents.setOnClickListener(evt_CHECK_10_CENT);

        // 20 cents count; entering 5 adds 1.00.
        View.OnClickListener evt_CHECK_20_CENT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt20Cents.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt20Cents.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt20Cents.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt20Cents.setOnClickListener(evt_CHECK_20_CENT);

        // 50 cents count; entering 3 adds 1.50.
        View.OnClickListener evt_CHECK_50_CENT=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt50Cents.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt50Cents.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt50Cents.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt50Cents.setOnClickListener(evt_CHECK_50_CENT);

        // 1 Rand count.
        View.OnClickListener evt_CHECK_1_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt1Rand.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt1Rand.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt1Rand.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt1Rand.setOnClickListener(evt_CHECK_1_RAND);

        // 2 Rands count; entering 6 adds 12.00.
        View.OnClickListener evt_CHECK_2_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt2Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt2Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt2Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt2Rands.setOnClickListener(evt_CHECK_2_RAND);

        // 5 Rands count; entering 4 adds 20.00.
        View.OnClickListener evt_CHECK_5_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt5Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt5Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt5Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt5Rands.setOnClickListener(evt_CHECK_5_RAND);

        // 10 Rands count.
        View.OnClickListener evt_CHECK_10_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt10Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt10Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt10Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt10Rands.setOnClickListener(evt_CHECK_10_RAND);

        // 20 Rands count.
        View.OnClickListener evt_CHECK_20_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt20Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt20Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt20Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt20Rands.setOnClickListener(evt_CHECK_20_RAND);

        // 50 Rands count.
        View.OnClickListener evt_CHECK_50_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt50Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt50Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt50Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt50Rands.setOnClickListener(evt_CHECK_50_RAND);

        // 100 Rands count; entering 3 adds 300.00.
        View.OnClickListener evt_CHECK_100_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt100Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt100Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt100Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt100Rands.setOnClickListener(evt_CHECK_100_RAND);

        // 200 Rands count.
        View.OnClickListener evt_CHECK_200_RAND=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edt200Rands.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edt200Rands.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edt200Rands.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edt200Rands.setOnClickListener(evt_CHECK_200_RAND);

        // Single cash total entry, used when setting 953 is "Y". In that mode its row is the only
        // cash field shown.
        View.OnClickListener evt_CHECK_CASH_COINS=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Utils.OpenNumberKeyboard(curActivity,18,
                            (Objects.requireNonNull(edtCashCount.getHint()) + ""), false, Utils.String2Float(Objects.requireNonNull(edtCashCount.getText()).toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionError(Throwable ex) {
                                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> response) {
                                    String trans_code= Utils.Number_Map_String(response,0);
                                    String trans_message= Utils.Number_Map_String(response,1);
                                    String trans_param= Utils.Number_Map_String(response,2);
                                    if (trans_code.equalsIgnoreCase("0")){
                                        edtCashCount.setText(trans_param);
                                        ReCalc();
                                    }else{
                                        dlg.ErrorDialog(trans_message);
                                    }
                                }
                            });
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            }
        };

        edtCashCount.setOnClickListener(evt_CHECK_CASH_COINS);

        // Runs last, so every view above is bound before SetupPage's result arrives and
        // RefreshWindow writes to them.
        SetupPage();
    }


    /**
     * Shows a Yes/No dialog, and Yes performs the whole close. The handler copies counts and close
     * stamps into curPOSTill, rereads payouts and pickups and stores the cash count. A till
     * without a cashup number then takes a short path. Any other till takes the full path with
     * history, GL posting and triggers, followed by NewCashup, background server work and the
     * output options.
     */
    void CloseTill() {
        try {


            // Uses the app module's dialog_query layout. The close icon and No only dismiss it.
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);
            final TextView title = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
            final TextView message = dialog.findViewById(za.co.melsania.standalonetill.R.id.message);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(view -> dialog.dismiss());

            final Button btn_yes = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
            final Button btn_no = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

            btn_no.setOnClickListener(view -> dialog.dismiss());
            btn_yes.setOnClickListener(view -> {

                try {
                    // The till is marked "C", and the cashup and close dates and time are set from
                    // the current moment before anything is saved.
                    curPOSTill.STATUS = "C";
                    curPOSTill.CASHUPDATE = GENESIS.dateFormat.format(new Date());
                    curPOSTill.DATECLOSE = GENESIS.dateFormat.format(new Date());
                    curPOSTill.TIMECLOSE = GENESIS.timeFormat.format(new Date());
                    // Every count is parsed from its field text again rather than taken from
                    // ReCalc's last values, so the saved figures match the screen.
                    curPOSTill.CLOSEFLOAT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtCloseFloat.getText()).toString()));
                    curPOSTill.CREDITCARDSCOUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtCardsCount.getText()).toString()));
                    curPOSTill.VOUCHERSCOUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtVoucherCount.getText()).toString()));
                    curPOSTill.CHEQUESCOUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtChequesCount.getText()).toString()));
                    curPOSTill.TRANSFERSCOUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTransferCount.getText()).toString()));
                    curPOSTill.TENDER1COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTender1Count.getText()).toString()));
                    curPOSTill.TENDER2COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTender2Count.getText()).toString()));
                    curPOSTill.TENDER3COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTender3Count.getText()).toString()));
                    curPOSTill.TENDER4COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtTender4Count.getText()).toString()));
                    curPOSTill.WalletsCount = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edtWalletCount.getText()).toString()));

                    // Payout sums are reread at confirmation time. PAYOUTS is outgoing minus
                    // incoming, so POSDBP 120 and POSDBR 20 give 100.
                    EXPENSE_OUT = DOCDB.Sum_POSPayouts_Value(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "POSDBP");
                    EXPENSE_IN = DOCDB.Sum_POSPayouts_Value(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "POSDBR");
                    // The pickup total for the cashup becomes curPOSTill.PICKUPS.
                    PICK_PICKUPS = myDB.Sum_POSTillPickup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "");
                    curPOSTill.PICKUPS = PICK_PICKUPS;
                    curPOSTill.PAYOUTS = EXPENSE_OUT - EXPENSE_IN;
                    // The cashup number is kept here because NewCashup sets curPOSTill.CASHUPNO to
                    // 0, and the history lookup before printing needs the old value.
                    long CASHUPNO = curPOSTill.CASHUPNO;

                    // update counts

                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 953).equalsIgnoreCase("Y")) {
                        // Single-total mode stores the typed amount as CASHCOUNT. The coin records
                        // are neither updated nor saved.
                        curPOSTill.CASHCOUNT = Utils.String2Double(Objects.requireNonNull(edtCashCount.getText()).toString());
                    } else {
                        // Denomination mode parses each field into its record's COIN_COUNT.
                        R1.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt1Rand.getText()).toString()));
                        C10.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt10Cents.getText()).toString()));
                        C20.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt20Cents.getText()).toString()));
                        C50.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt50Cents.getText()).toString()));
                        R2.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt2Rands.getText()).toString()));
                        R5.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt5Rands.getText()).toString()));
                        R10.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt10Rands.getText()).toString()));
                        R20.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt20Rands.getText()).toString()));
                        R50.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt50Rands.getText()).toString()));
                        R100.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt100Rands.getText()).toString()));
                        R200.COIN_COUNT = Float.valueOf(Utils.String2Float(Objects.requireNonNull(edt200Rands.getText()).toString()));
                        // Update totals
                        curPOSTill.CASHCOUNT = (float) (C10.COIN_COUNT * 0.10);
                        // CASHCOUNT is the sum of count times face value. Example: 7 × 10c, 3 × R5
                        // and 2 × R100 give 0.70 + 15 + 200 = 215.70.
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (float) (C20.COIN_COUNT * 0.20);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (float) (C50.COIN_COUNT * 0.50);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R1.COIN_COUNT * 1.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R2.COIN_COUNT * 2.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R5.COIN_COUNT * 5.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R10.COIN_COUNT * 10.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R20.COIN_COUNT * 20.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R50.COIN_COUNT * 50.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R100.COIN_COUNT * 100.0);
                        curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R200.COIN_COUNT * 200.0);
                        //add description
                        C10.COIN_DESCRIPTION = "10 Cents";
                        // Descriptions are written on every close, so each saved record carries
                        // its label.
                        C20.COIN_DESCRIPTION = "20 Cents";
                        C50.COIN_DESCRIPTION = "50 Cents";
                        R1.COIN_DESCRIPTION = "1 Rand";
                        R2.COIN_DESCRIPTION = "2 Rands";
                        R5.COIN_DESCRIPTION = "5 Rands";
                        R10.COIN_DESCRIPTION = "10 Rands";
                        R20.COIN_DESCRIPTION = "20 Rands";
                        R50.COIN_DESCRIPTION = "50 Rands";
                        R100.COIN_DESCRIPTION = "100 Rands";
                        R200.COIN_DESCRIPTION = "200 Rands";

                        //add doc updates
                        C10.CASHUPDATE = curPOSTill.CASHUPDATE;
                        // Each record is stamped with this cashup's date and number, so it is
                        // stored against the cashup being closed.
                        C20.CASHUPDATE = curPOSTill.CASHUPDATE;
                        C50.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R1.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R2.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R5.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R10.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R20.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R50.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R100.CASHUPDATE = curPOSTill.CASHUPDATE;
                        R200.CASHUPDATE = curPOSTill.CASHUPDATE;
                        C10.CASHUPNO = curPOSTill.CASHUPNO;
                        C20.CASHUPNO = curPOSTill.CASHUPNO;
                        C50.CASHUPNO = curPOSTill.CASHUPNO;
                        R1.CASHUPNO = curPOSTill.CASHUPNO;
                        R2.CASHUPNO = curPOSTill.CASHUPNO;
                        R5.CASHUPNO = curPOSTill.CASHUPNO;
                        R10.CASHUPNO = curPOSTill.CASHUPNO;
                        R20.CASHUPNO = curPOSTill.CASHUPNO;
                        R50.CASHUPNO = curPOSTill.CASHUPNO;
                        R100.CASHUPNO = curPOSTill.CASHUPNO;
                        R200.CASHUPNO = curPOSTill.CASHUPNO;

                        // All eleven records are written, zero counts included.
                        myDB.updatePOSTillCount(C10);
                        myDB.updatePOSTillCount(C20);
                        myDB.updatePOSTillCount(C50);
                        myDB.updatePOSTillCount(R1);
                        myDB.updatePOSTillCount(R2);
                        myDB.updatePOSTillCount(R5);
                        myDB.updatePOSTillCount(R10);
                        myDB.updatePOSTillCount(R20);
                        myDB.updatePOSTillCount(R50);
                        myDB.updatePOSTillCount(R100);
                        myDB.updatePOSTillCount(R200);
                    }

                    // A till without a cashup number takes the short path, with no history, GL
                    // posting or triggers. NewCashup resets the master, server work is queued, and
                    // the screen finishes with Status "out" when setting 984 is "Y", or "707"
                    // otherwise.
                    if (curPOSTill.CASHUPNO <= 0) {
                        NewCashup();

                        //queue server task
                        new Thread(() -> {
                            // The one-off server work is registered on its own thread. A failure
                            // there is caught and does not affect the close.
                            try {
                                Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                            } catch (Exception e1) {
                                e1.fillInStackTrace();
                            }
                        }).start();


                        Intent returnIntent = new Intent();
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                            returnIntent.putExtra("Status", "out");
                        } else {
                            returnIntent.putExtra("Status", "707");
                        }

                        curActivity.setResult(Activity.RESULT_OK, returnIntent);
                        curActivity.finish();
                        // The confirmation dialog is dismissed after finish. The return skips the
                        // shared dismiss at the end of the handler.
                        dialog.dismiss();
                        return;
                    } else {
                        // Full path. The till is saved to history first. If that fails, an error
                        // is shown and nothing after this point runs, although curPOSTill keeps
                        // its closed status in memory.
                        long CASHUPNO_OLD = curPOSTill.CASHUPNO;
                        if (!myDB.updatePOSTillHistory(curPOSTill)) {
                            dlg.ErrorDialog("Failed To Save Till History!");
                            return;
                        }
                        try {
                            // GL posting runs only when company parameter 20 is "Y" and system
                            // setting 1011 yields a non-zero account number.
                            if (Utils.Number_Map_String(GENESIS.CO_Param, 20).equalsIgnoreCase("Y")) {
                                int TILL_GLAccNo = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1011));
                                if (TILL_GLAccNo != 0) {
                                    GLGAccMaster accMaster = DOCDB.getGLGAccMaster(GENESIS.CurrentProfile.CO, TILL_GLAccNo);
                                    // If the account is missing locally, it is created as a
                                    // journal-enabled, zero-rated account described "Running Cash
                                    // Value". A GLACC trigger is queued only when that save
                                    // succeeds.
                                    if (accMaster == null) {
                                        //create
                                        accMaster = new GLGAccMaster();
                                        accMaster.CO = GENESIS.CurrentProfile.CO;
                                        accMaster.AccType = "E";
                                        accMaster.GLCategory = "Operation";
                                        accMaster.Description = "Running Cash Value";
                                        accMaster.GLAccNo = TILL_GLAccNo;
                                        accMaster.AllowJnls = "Y";
                                        accMaster.AllowVAT = "N";
                                        accMaster.VATCode = "Z";
                                        accMaster.ControlAcc = "N";
                                        accMaster.GroupDescription = "";
                                        if (DOCDB.updateGLGAccMaster(accMaster, false))
                                            myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GLACC", "UPDATE", "", "" + TILL_GLAccNo, "", "", "", "", "");
                                    }

                                    // The posted amount is cash plus opening float minus payouts.
                                    // Example: CASH 500, OPENFLOAT 200 and PAYOUTS 100 give 600.
                                    // The same figure is used as both the inclusive and the
                                    // exclusive amount, with zero tax.
                                    final double LineAmountIncl = (curPOSTill.CASH + curPOSTill.OPENFLOAT) - curPOSTill.PAYOUTS;
                                    final double LineVatAmount = (curPOSTill.CASH + curPOSTill.OPENFLOAT) - curPOSTill.PAYOUTS;
                                    // A zero amount posts nothing.
                                    if (LineAmountIncl != 0) {
                                        Log.e("GL_POST", "" + TILL_GLAccNo);
                                        GLGPosting PostMaster = new GLGPosting();
                                        PostMaster.CO = GENESIS.CurrentProfile.CO;
                                        PostMaster.TxTp = "CONTO";
                                        PostMaster.TranDate = curPOSTill.DATECLOSE;
                                        // The accounting period is DATECLOSE parsed with the
                                        // pattern yyyy/MM/dd, reformatted with APFormat and read
                                        // as an integer.
                                        PostMaster.AP = Utils.String2Int(GENESIS.APFormat.format(Utils.String2Date("yyyy/MM/dd", curPOSTill.DATECLOSE)));
                                        PostMaster.Details = "TILL AMOUNT";

                                        PostMaster.AmntIncl = LineAmountIncl;
                                        PostMaster.AmntExcl = LineVatAmount;
                                        PostMaster.AmntCost = 0;
                                        PostMaster.AmntTax = 0;
                                        PostMaster.AmntExempt = 0;
                                        PostMaster.SourceBranch = GENESIS.CurrentProfile.BRANCH;
                                        PostMaster.ContraAccNo = TILL_GLAccNo;
                                        PostMaster.ContraAmount = LineAmountIncl;
                                        // A zero or positive amount credits the contra account; a
                                        // negative one debits it.
                                        PostMaster.ContraDrCr = PostMaster.ContraAmount >= 0 ? "C" : "D";
                                        PostMaster.VATCode = "Z";
                                        // The document number and references carry the closed
                                        // cashup number, which curPOSTill still holds because
                                        // NewCashup has not run yet.
                                        PostMaster.DocNo = "" + curPOSTill.CASHUPNO;
                                        PostMaster.DocTxTp = "POSCUP";
                                        PostMaster.Ref1 = "" + curPOSTill.CASHUPNO;
                                        PostMaster.Remarks = "CLOSE CASHUP:" + curPOSTill.CASHUPNO;
                                        // PostGL returns a code at key 0. Only "0" queues a GL
                                        // trigger carrying the posting's GLTrace.
                                        SparseArray<String> PostResult = PostMaster.PostGL(myDB, DOCDB);
                                        Log.e("GL_POST_RES", Utils.Number_Map_String(PostResult, 1));
                                        if (Utils.Number_Map_String(PostResult, 0).equalsIgnoreCase("0")) {
                                            myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "GL", "UPDATE", PostMaster.DocTxTp, PostMaster.DocNo, "", "", "", "" + PostMaster.GLTrace, "");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // A GL failure is caught here, and the close continues.
                            e.fillInStackTrace();
                        }
                        //update triggers
                        if (!myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "TILLCLOSE", "UPDATE", "", curPOSTill.TILLNO, "", "", "", "" + CASHUPNO_OLD, "")) {
                            // The TILLCLOSE trigger carries the till number and the old cashup
                            // number. If it cannot be saved, the close stops with an error before
                            // the registration update and the new cashup.
                            dlg.ErrorDialog("Failed To Save Triggers!");
                            return;
                        } else if (GENESIS.TILL_PROFILE == null || GENESIS.TILL_PROFILE.TillNo.isEmpty()) {
                            // A new registration is created only when none exists or the current
                            // one has no till number; otherwise the existing one is reused.
                            GENESIS.TILL_PROFILE = new SysTillReg();
                        }

                        // The registration is detached from the till: till number, scale and port
                        // are cleared and the device id recorded. It is then saved, and a TILLREG
                        // trigger is written.
                        GENESIS.TILL_PROFILE.CO = GENESIS.CurrentProfile.CO;
                        GENESIS.TILL_PROFILE.Branch = GENESIS.CurrentProfile.BRANCH;
                        GENESIS.TILL_PROFILE.TillNo = "";
                        GENESIS.TILL_PROFILE.AttachScale = "";
                        GENESIS.TILL_PROFILE.PortNo = "";
                        GENESIS.TILL_PROFILE.TillMacID = GENESIS.DEVICE_ID;
                        myDB.updateSysTillReg(GENESIS.TILL_PROFILE);
                        myDB.createAppTrigger(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "TILLREG", "UPDATE", "", "", "", "", "", GENESIS.DEVICE_ID, "");
                    }

                    // Only the full path reaches here; the short path returned earlier.
                    NewCashup();
                    //queue server task
                    new Thread(() -> {
                        // Same one-off server work registration as on the short path.
                        try {
                            Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                    }).start();

                    // history of the till cashup just closed
                    POSTillMaster tillHistory = myDB.getPOSTillHistory(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, CASHUPNO);
                    // Output options are offered for the history record of the closed cashup,
                    // found with the number saved before NewCashup. Every callback branch ends
                    // with setResult and finish, using Status "out" or "707" according to setting
                    // 984. Failures show an error dialog first.
                    Print_TILL_Options(tillHistory, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String str_result = Utils.Number_Map_String(result, 0);
                            String str_result_msg = Utils.Number_Map_String(result, 1);
                            // Three outcomes. Code "0" finishes at once. Any other code, or an
                            // empty one, shows the message and finishes when that dialog closes or
                            // fails.
                            if (!str_result.isEmpty()) {
                                if (!str_result.equalsIgnoreCase("0")) {
                                    curActivity.dlg.ErrorDialog(str_result_msg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Intent returnIntent = new Intent();
                                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                                returnIntent.putExtra("Status", "out");
                                            } else {
                                                returnIntent.putExtra("Status", "707");
                                            }

                                            curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable error) {
                                            //error
                                            Intent returnIntent = new Intent();
                                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                                returnIntent.putExtra("Status", "out");
                                            } else {
                                                returnIntent.putExtra("Status", "707");
                                            }

                                            curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                            curActivity.finish();
                                        }
                                    });
                                } else {
                                    Intent returnIntent = new Intent();
                                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                        returnIntent.putExtra("Status", "out");
                                    } else {
                                        returnIntent.putExtra("Status", "707");
                                    }

                                    curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                    curActivity.finish();
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(str_result_msg, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        Intent returnIntent = new Intent();
                                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                            returnIntent.putExtra("Status", "out");
                                        } else {
                                            returnIntent.putExtra("Status", "707");
                                        }

                                        curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        //error
                                        Intent returnIntent = new Intent();
                                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                            returnIntent.putExtra("Status", "out");
                                        } else {
                                            returnIntent.putExtra("Status", "707");
                                        }

                                        curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                        curActivity.finish();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            // A null error skips the dialog but still finishes the screen.
                            if (error != null) {
                                CloseTillActivity.this.curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                            }

                            Intent returnIntent = new Intent();
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 984).equalsIgnoreCase("Y")) {
                                returnIntent.putExtra("Status", "out");
                            } else {
                                returnIntent.putExtra("Status", "707");
                            }

                            CloseTillActivity.this.curActivity.setResult(Activity.RESULT_OK, returnIntent);
                            CloseTillActivity.this.curActivity.finish();
                        }
                    });
                } catch (Exception e) {
                    // A failure during the close is shown as a toast, and the dialog is still
                    // dismissed below.
                    Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
                }
                // Reached after the full path too; on that path this is the only dismiss.
                dialog.dismiss();
            });
            btn_no.setText(getString(za.co.melsania.standalonetill.R.string.no));
            btn_yes.setText(getString(za.co.melsania.standalonetill.R.string.yes));
            title.setText(Utils.fromHtml("Close Till"));
            message.setText(Utils.fromHtml("Are you sure, you want to close till?"));

            dialog.show();
        } catch (Exception e) {
            // Failures while building the confirmation dialog itself.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Sets each non-cash tender count equal to its expected amount, so those tenders add no
     * difference; cash is left alone. Example: CREDITCARDS 340.50 makes CREDITCARDSCOUNT 340.50,
     * and the card field shows it.
     */
    void AutoFillCount() {
        curPOSTill.VOUCHERSCOUNT = curPOSTill.VOUCHERS;
        curPOSTill.TRANSFERSCOUNT = curPOSTill.TRANSFERS;
        curPOSTill.CREDITCARDSCOUNT = curPOSTill.CREDITCARDS;
        curPOSTill.WalletsCount = curPOSTill.Wallets;
        curPOSTill.TENDER1COUNT = curPOSTill.TENDERAMOUNT1;
        curPOSTill.TENDER2COUNT = curPOSTill.TENDERAMOUNT2;
        curPOSTill.TENDER3COUNT = curPOSTill.TENDERAMOUNT3;
        curPOSTill.TENDER4COUNT = curPOSTill.TENDERAMOUNT4;
        curPOSTill.CHEQUESCOUNT = curPOSTill.CHEQUES;

        // The master is saved at once, so the filled counts persist even if the till is not closed
        // afterwards.
        myDB.updatePOSTillMaster(curPOSTill);

        // The fields are refreshed from the record because ReCalc reads the fields, not the
        // record.
        edtCardsCount.setText(Utils.formatDecimalSmart(curPOSTill.CREDITCARDSCOUNT));
        edtVoucherCount.setText(Utils.formatDecimalSmart(curPOSTill.VOUCHERSCOUNT));
        edtChequesCount.setText(Utils.formatDecimalSmart(curPOSTill.CHEQUESCOUNT));
        edtTransferCount.setText(Utils.formatDecimalSmart(curPOSTill.TRANSFERSCOUNT));
        edtWalletCount.setText(Utils.formatDecimalSmart(curPOSTill.WalletsCount));
        edtTender1Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER1COUNT));
        edtTender2Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER2COUNT));
        edtTender3Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER3COUNT));
        edtTender4Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER4COUNT));

        ReCalc();

    }

    // Clears the till for a new cashup; the close float becomes the new opening float
    void NewCashup() {

        // The cashup number and the open and close stamps are cleared, and STATUS stays "C".
        curPOSTill.CASHUPNO = 0;
        curPOSTill.CASHUPDATE = "";
        curPOSTill.DATECLOSE = "";
        curPOSTill.DATEOPEN = "";
        curPOSTill.OTLLICKEY = "";
        curPOSTill.TIMECLOSE = "";
        curPOSTill.TIMEOPEN = "";
        curPOSTill.UNLOCKKEY = "";
        curPOSTill.CASHIERID = "";
        curPOSTill.STATUS = "C";

        curPOSTill.LASTTXTP = "";

        curPOSTill.LASTDOCNO = "";
        curPOSTill.LASTCASHUPDATE = "";
        curPOSTill.LASTCASHUPTIME = "";



        curPOSTill.CASHCOUNT = 0.00;
        curPOSTill.VOIDCOUNT = 0;
        curPOSTill.ExpressCallTime = 0;
        curPOSTill.WalletKey = "";
        // The new opening float is read from the close float field, so this must run before the
        // fields are cleared. A close float of 150 becomes OPENFLOAT 150.
        curPOSTill.OPENFLOAT = Utils.String2Float(Objects.requireNonNull(edtCloseFloat.getText()).toString());
        curPOSTill.CLOSEFLOAT = 0.00;

        // Expected takings, counts, pickups, payouts and rounding all restart at zero.
        curPOSTill.CASH = 0.00;
        curPOSTill.CHEQUES = 0.00;
        curPOSTill.CREDITCARDS = 0.00;
        curPOSTill.VOUCHERS = 0.00;
        curPOSTill.TRANSFERS = 0.00;
        curPOSTill.TENDERAMOUNT1 = 0.00;
        curPOSTill.TENDERAMOUNT2 = 0.00;
        curPOSTill.TENDERAMOUNT3 = 0.00;
        curPOSTill.TENDERAMOUNT4 = 0.00;

        curPOSTill.CHEQUESCOUNT = 0.00;
        curPOSTill.CREDITCARDSCOUNT = 0.00;
        curPOSTill.VOUCHERSCOUNT = 0.00;
        curPOSTill.TRANSFERSCOUNT = 0.00;
        curPOSTill.TENDER1COUNT = 0.00;
        curPOSTill.TENDER2COUNT = 0.00;
        curPOSTill.TENDER3COUNT = 0.00;
        curPOSTill.TENDER4COUNT = 0.00;

        curPOSTill.PICKUPS = 0.00;
        curPOSTill.PAYOUTS = 0.00;
        curPOSTill.DEFAULTFLOAT = 0.00;
        curPOSTill.ROUNDINGUP = 0.00;
        curPOSTill.ROUNDINGDOWN = 0.00;
        curPOSTill.CASHCOUNTGROSS = 0.00;
        curPOSTill.MANDISCOUNT = 0.00;
        curPOSTill.MANTOTAL = 0.00;
        curPOSTill.UnderOver = 0.00;
        curPOSTill.Wallets = 0.00;
        curPOSTill.WalletsCount = 0.00;



        // If the save fails, an error is shown and no TILL trigger is written. The method returns
        // no value either way.
        if (!myDB.updatePOSTillMaster(curPOSTill)) {
            dlg.ErrorDialog("Failed To Save New Till!");
            return;
        }

        // The TILL trigger carries the till number and the cashup number, which is now 0.
        myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "TILL", "UPDATE",
                "", curPOSTill.TILLNO,
                "", "",
                "", String.valueOf(curPOSTill.CASHUPNO), "");

    }

    /**
     * Zeros every entry field, close float included, then recalculates. Nothing is saved; the coin
     * records change only when ReCalc parses the zeros.
     */
    void ResetCounts() {
        try {
            edtCloseFloat.setText("0");
            edt1Rand.setText("0");
            edt10Cents.setText("0");
            edt20Cents.setText("0");
            edt50Cents.setText("0");
            edt2Rands.setText("0");
            edt5Rands.setText("0");
            edt10Rands.setText("0");
            edt20Rands.setText("0");
            edt50Rands.setText("0");
            edt100Rands.setText("0");
            edt200Rands.setText("0");
            edtCashCount.setText("0");
            edtCardsCount.setText("0");
            edtVoucherCount.setText("0");
            edtChequesCount.setText("0");
            edtTransferCount.setText("0");
            edtWalletCount.setText("0");
            edtTender1Count.setText("0");
            edtTender2Count.setText("0");
            edtTender3Count.setText("0");
            edtTender4Count.setText("0");

            ReCalc();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }


	/**
	 * Outgoing (POSDBP) and incoming (POSDBR) payout sums for the cashup. SetupPage and CloseTill
	 * set them, and the expense fields display them.
	 */
	private double EXPENSE_IN=0, EXPENSE_OUT=0;

    /**
     * Redraws the whole form from a recalculated master. It selects the cash entry mode, sets the
     * tender amount hints and warns when the till is already closed. It then fills every field,
     * computes cashback and account totals, hides zero rows, applies blind mode and ends with
     * ReCalc.
     */
    void RefreshWindow() {

		boolean singleCashCount;
		try {
			// System setting 953: capture one cash total instead of a count per denomination
			singleCashCount = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,953).equalsIgnoreCase("Y");
		} catch (Exception ex) {
			ex.fillInStackTrace();
			// If the setting cannot be read, the method stops before touching any view.
			return;
		}
		try {
			// Single-total mode shows one cash field and hides the eleven denomination rows;
			// otherwise the reverse.
			if (singleCashCount) {
				vwCashCount.setVisibility(View.VISIBLE);
				vw1Rand.setVisibility(View.GONE);
				vw10Cents.setVisibility(View.GONE);
				vw20Cents.setVisibility(View.GONE);
				vw50Cents.setVisibility(View.GONE);
				vw2Rands.setVisibility(View.GONE);
				vw5Rands.setVisibility(View.GONE);
				vw10Rands.setVisibility(View.GONE);
				vw20Rands.setVisibility(View.GONE);
				vw50Rands.setVisibility(View.GONE);
				vw100Rands.setVisibility(View.GONE);
				vw200Rands.setVisibility(View.GONE);
			} else {
				vwCashCount.setVisibility(View.GONE);
				vw1Rand.setVisibility(View.VISIBLE);
				vw10Cents.setVisibility(View.VISIBLE);
				vw20Cents.setVisibility(View.VISIBLE);
				vw50Cents.setVisibility(View.VISIBLE);
				vw2Rands.setVisibility(View.VISIBLE);
				vw5Rands.setVisibility(View.VISIBLE);
				vw10Rands.setVisibility(View.VISIBLE);
				vw20Rands.setVisibility(View.VISIBLE);
				vw50Rands.setVisibility(View.VISIBLE);
				vw100Rands.setVisibility(View.VISIBLE);
				vw200Rands.setVisibility(View.VISIBLE);
			}

			// With no till, only the visibility switch above is applied.
			if (curPOSTill == null) {
				return;
			}
			// A null from the recalculation keeps the current record.
			POSTillMaster pc = myDB.recalcPOSTillMasters(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, DOCDB, true);
			if (pc != null)
				curPOSTill = pc;
			// Amount hints use branch parameters 10 to 13 directly. The count hints set in
			// SetupPage prefer the template's tender types.
			SysTender t1 = myDB.getSysTender(curPOSTill.CO,Utils.Number_Map_String(GENESIS.BR_Param,10));
			SysTender t2 = myDB.getSysTender(curPOSTill.CO,Utils.Number_Map_String(GENESIS.BR_Param,11));
			SysTender t3 = myDB.getSysTender(curPOSTill.CO,Utils.Number_Map_String(GENESIS.BR_Param,12));
			SysTender t4 = myDB.getSysTender(curPOSTill.CO,Utils.Number_Map_String(GENESIS.BR_Param,13));
			edtTender1Amount.setHint(t1 == null? "Tender #1 Amount":t1.TENDERDESC);
			edtTender2Amount.setHint(t2 == null? "Tender #2 Amount":t2.TENDERDESC);
			edtTender3Amount.setHint(t3 == null? "Tender #3 Amount":t3.TENDERDESC);
			edtTender4Amount.setHint(t4 == null? "Tender #4 Amount":t4.TENDERDESC);
			// An already closed till raises "Till is Closed", and closing that dialog finishes
			// with Status "707". Filling continues underneath, and a dialog error does nothing.
			if (curPOSTill.STATUS.equalsIgnoreCase("C"))
				dlg.ErrorDialog("Till is Closed", new DialogUtils.DialogListenerCallback() {
					@Override
					public void onClose() {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("Status","707"); //Till is already closed
						curActivity.setResult(RESULT_OK, returnIntent);
						curActivity.finish();
					}

					@Override
					public void onError(Throwable throwable) {

					}
				});

			edtTillNo.setText(curPOSTill.TILLNO);
			edtName.setText(curPOSTill.NAME);
			edtCashupNo.setText(String.valueOf(curPOSTill.CASHUPNO));
			edtOpenTime.setText(curPOSTill.DATEOPEN+" "+curPOSTill.TIMEOPEN);
			// The last document shows as LASTTXTP/LASTDOCNO, and its row is hidden when there is
			// no document number.
			if (!(curPOSTill.LASTDOCNO).isEmpty()) {
				vwLastDoc.setVisibility(View.VISIBLE );
				edtLastDoc.setText(curPOSTill.LASTTXTP + "/" + curPOSTill.LASTDOCNO);
			}  else vwLastDoc.setVisibility(View.GONE );

			// Amounts use two decimals; counts use formatDecimalSmart.
			edtOpenFloat.setText(Utils.format2Decimal(curPOSTill.OPENFLOAT));
			edtCashAmount.setText(Utils.format2Decimal(curPOSTill.CASH));
			edtCreditCardsAmount.setText(Utils.format2Decimal(curPOSTill.CREDITCARDS));
			edtChequeAmount.setText(Utils.format2Decimal(curPOSTill.CHEQUES));
			edtWalletAmount.setText(Utils.format2Decimal(curPOSTill.Wallets));
			edtVoucherAmount.setText(Utils.format2Decimal(curPOSTill.VOUCHERS));
			edtTransfersAmount.setText(Utils.format2Decimal(curPOSTill.TRANSFERS));
			edtTender1Amount.setText(Utils.format2Decimal(curPOSTill.TENDERAMOUNT1));
			edtTender2Amount.setText(Utils.format2Decimal(curPOSTill.TENDERAMOUNT2));
			edtTender3Amount.setText(Utils.format2Decimal(curPOSTill.TENDERAMOUNT3));
			edtTender4Amount.setText(Utils.format2Decimal(curPOSTill.TENDERAMOUNT4));
			edtCloseFloat.setText(Utils.formatDecimalSmart(curPOSTill.CLOSEFLOAT));

			// Pickups and payouts come from the current master. The expense pair comes from the
			// fields last set by SetupPage or CloseTill.
			edtPickUp.setText(Utils.format2Decimal(curPOSTill.PICKUPS));
			edtPayout.setText(Utils.format2Decimal(curPOSTill.PAYOUTS));
			edtExpense_in.setText(Utils.format2Decimal(EXPENSE_IN));
			edtExpense_out.setText(Utils.format2Decimal(EXPENSE_OUT));
			edtRoundingDown.setText(Utils.format2Decimal(curPOSTill.ROUNDINGDOWN));
			edtRoundingUP.setText(Utils.format2Decimal(curPOSTill.ROUNDINGUP));

			edtVoidCount.setText(Utils.formatDecimalSmart(curPOSTill.VOIDCOUNT));
			edtCardsCount.setText(Utils.formatDecimalSmart(curPOSTill.CREDITCARDSCOUNT));
			edtVoucherCount.setText(Utils.formatDecimalSmart(curPOSTill.VOUCHERSCOUNT));
			edtChequesCount.setText(Utils.formatDecimalSmart(curPOSTill.CHEQUESCOUNT));
			edtTransferCount.setText(Utils.formatDecimalSmart(curPOSTill.TRANSFERSCOUNT));
			edtWalletCount.setText(Utils.formatDecimalSmart(curPOSTill.WalletsCount));
			edtTender1Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER1COUNT));
			edtTender2Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER2COUNT));
			edtTender3Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER3COUNT));
			edtTender4Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER4COUNT));

			// Cashback is recomputed with empty include and exclude filters and kept for ReCalc.
			CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, new String[]{}, new String[]{});
			edtCashback.setText(Utils.formatDecimalSmart(CASHBACK));

			// Account and return totals are display-only; ReCalc does not use them.
			double AccountSales = DOCDB.Total_AccountSales(curPOSTill.CO, curPOSTill.Branch,curPOSTill.TILLNO, curPOSTill.CASHUPNO);
			double AccountReturn = DOCDB.Total_AccountReturn(curPOSTill.CO, curPOSTill.Branch,curPOSTill.TILLNO, curPOSTill.CASHUPNO);
			double CashReturn = DOCDB.Total_CashReturn(curPOSTill.CO, curPOSTill.Branch,curPOSTill.TILLNO, curPOSTill.CASHUPNO);
			double AccountPayment = DOCDB.Total_AccountPayment(curPOSTill.CO, curPOSTill.Branch,curPOSTill.TILLNO, curPOSTill.CASHUPNO);

			edtAccountSales.setText(Utils.format2Decimal(AccountSales));
			edtAccountReturn.setText(Utils.format2Decimal(AccountReturn));
			edtCashReturn.setText(Utils.format2Decimal(CashReturn));
			edtAccountPayment.setText(Utils.format2Decimal(AccountPayment));

			// Rows with a zero value are hidden, while the two expense rows are always shown.
			vwCashback.setVisibility(CASHBACK != 0? View.VISIBLE:View.GONE);
			vwPickUp.setVisibility(curPOSTill.PICKUPS != 0? View.VISIBLE:View.GONE);
			vwPayout.setVisibility(curPOSTill.PAYOUTS != 0? View.VISIBLE:View.GONE);
			vwExpense_in.setVisibility(View.VISIBLE);
			vwExpense_out.setVisibility(View.VISIBLE);
			vwCashAmount.setVisibility(curPOSTill.CASH != 0? View.VISIBLE:View.GONE);
			vwCreditCardsAmount.setVisibility(curPOSTill.CREDITCARDS != 0? View.VISIBLE:View.GONE);
			vwVoucherAmount.setVisibility(curPOSTill.VOUCHERS != 0? View.VISIBLE:View.GONE);
			vwTransfersAmount.setVisibility(curPOSTill.TRANSFERS != 0? View.VISIBLE:View.GONE);
			vwWalletAmount.setVisibility(curPOSTill.Wallets != 0? View.VISIBLE:View.GONE);
			vwChequeAmount.setVisibility(curPOSTill.CHEQUES != 0? View.VISIBLE:View.GONE);
			vwTender1Amount.setVisibility(curPOSTill.TENDERAMOUNT1 != 0? View.VISIBLE:View.GONE);
			vwTender2Amount.setVisibility(curPOSTill.TENDERAMOUNT2 != 0? View.VISIBLE:View.GONE);
			vwTender3Amount.setVisibility(curPOSTill.TENDERAMOUNT3 != 0? View.VISIBLE:View.GONE);
			vwTender4Amount.setVisibility(curPOSTill.TENDERAMOUNT4 != 0? View.VISIBLE:View.GONE);
			vwRoundingDown.setVisibility(curPOSTill.ROUNDINGDOWN != 0? View.VISIBLE:View.GONE);
			vwRoundingUP.setVisibility(curPOSTill.ROUNDINGUP != 0? View.VISIBLE:View.GONE);

			vwVoidCount.setVisibility(curPOSTill.VOIDCOUNT != 0? View.VISIBLE:View.GONE);

			vwAccountSales.setVisibility(AccountSales != 0? View.VISIBLE:View.GONE);
			vwAccountReturn.setVisibility(AccountReturn != 0? View.VISIBLE:View.GONE);
			vwCashReturn.setVisibility(CashReturn != 0? View.VISIBLE:View.GONE);
			vwAccountPayment.setVisibility(AccountPayment != 0? View.VISIBLE:View.GONE);

			// Denomination counts go through Utils.RoundLevel with 0.02 before display. A null
			// coin record throws here, and the catch below skips the remaining steps, ReCalc
			// included.
			edt1Rand.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R1.COIN_COUNT, 0.02)));
			edt10Cents.setText(Utils.formatDecimalSmart(Utils.RoundLevel(C10.COIN_COUNT, 0.02)));
			edt20Cents.setText(Utils.formatDecimalSmart(Utils.RoundLevel(C20.COIN_COUNT, 0.02)));
			edt50Cents.setText(Utils.formatDecimalSmart(Utils.RoundLevel(C50.COIN_COUNT, 0.02)));
			edt2Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R2.COIN_COUNT, 0.02)));
			edt5Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R5.COIN_COUNT, 0.02)));
			edt10Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R10.COIN_COUNT, 0.02)));
			edt20Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R20.COIN_COUNT, 0.02)));
			edt50Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R50.COIN_COUNT, 0.02)));
			edt100Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R100.COIN_COUNT, 0.02)));
			edt200Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R200.COIN_COUNT, 0.02)));
			// Blind mode hides the difference label and the expected-values panel.
			lblTotalDif.setVisibility(BLIND_CASHUP? View.GONE:View.VISIBLE);
			vwTillValues.setVisibility(BLIND_CASHUP? View.GONE:View.VISIBLE);
			ReCalc();
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}

	}

    /**
     * Till closing screen: counts cash and other tenders, shows the till
     * difference and offers the till statistics options.
     */

    void ReCalc() {
        // runOnUiThread runs the body at once when already on the UI thread and posts it
        // otherwise. The body reads and writes views.
        runOnUiThread(() -> {
            // Entered counts go into curPOSTill first. The difference is then computed only from
            // curPOSTill, CASHBACK and the coin records.
            curPOSTill.CLOSEFLOAT = Utils.String2Double(edtCloseFloat.getText().toString());
            curPOSTill.CREDITCARDSCOUNT = Utils.String2Float(edtCardsCount.getText().toString());
            curPOSTill.VOUCHERSCOUNT = Utils.String2Float(edtVoucherCount.getText().toString());
            curPOSTill.CHEQUESCOUNT = Utils.String2Float(edtChequesCount.getText().toString());
            curPOSTill.TRANSFERSCOUNT = Utils.String2Float(edtTransferCount.getText().toString());
            curPOSTill.TENDER1COUNT = Utils.String2Float(edtTender1Count.getText().toString());
            curPOSTill.TENDER2COUNT = Utils.String2Float(edtTender2Count.getText().toString());
            curPOSTill.TENDER3COUNT = Utils.String2Float(edtTender3Count.getText().toString());
            curPOSTill.TENDER4COUNT = Utils.String2Float(edtTender4Count.getText().toString());
            curPOSTill.WalletsCount = Utils.String2Float(edtWalletCount.getText().toString());
            // The cash count comes either from the single total field or from the eleven
            // denomination counts, chosen by setting 953.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 953).equalsIgnoreCase("Y")) {
                curPOSTill.CASHCOUNT = Utils.String2Double(edtCashCount.getText().toString());
            } else {
                R1.COIN_COUNT = Utils.String2Double(edt1Rand.getText().toString());
                C10.COIN_COUNT = Utils.String2Double(edt10Cents.getText().toString());
                C20.COIN_COUNT = Utils.String2Double(edt20Cents.getText().toString());
                C50.COIN_COUNT = Utils.String2Double(edt50Cents.getText().toString());

                R2.COIN_COUNT = Utils.String2Double(edt2Rands.getText().toString());
                R5.COIN_COUNT = Utils.String2Double(edt5Rands.getText().toString());
                R10.COIN_COUNT = Utils.String2Double(edt10Rands.getText().toString());
                R20.COIN_COUNT = Utils.String2Double(edt20Rands.getText().toString());
                R50.COIN_COUNT = Utils.String2Double(edt50Rands.getText().toString());
                R100.COIN_COUNT = Utils.String2Double(edt100Rands.getText().toString());
                R200.COIN_COUNT = Utils.String2Double(edt200Rands.getText().toString());

                // Same sum as in CloseTill. Example: 20 × 50c plus 10 × R10 gives 10 + 100 = 110.
                curPOSTill.CASHCOUNT = (float) (C10.COIN_COUNT * 0.1);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (float) (C20.COIN_COUNT * 0.2);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (float) (C50.COIN_COUNT * 0.5);

                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R1.COIN_COUNT * 1.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R2.COIN_COUNT * 2.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R5.COIN_COUNT * 5.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R10.COIN_COUNT * 10.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R20.COIN_COUNT * 20.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R50.COIN_COUNT * 50.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R100.COIN_COUNT * 100.0);
                curPOSTill.CASHCOUNT = curPOSTill.CASHCOUNT + (R200.COIN_COUNT * 200.0);
            }

            double xDif;
            // Expected value: sales cash plus opening float minus payouts plus every non-cash
            // tender, with -0.0 turned into 0. Example: CASH 500, OPENFLOAT 200, PAYOUTS 50 and
            // CREDITCARDS 300 give 950.
            double xCASH = Utils.FixNegZERO(curPOSTill.CASH +
                    curPOSTill.OPENFLOAT -
                    curPOSTill.PAYOUTS +
                    curPOSTill.CHEQUES +
                    curPOSTill.CREDITCARDS +
                    curPOSTill.Wallets +
                    curPOSTill.VOUCHERS +
                    curPOSTill.TENDERAMOUNT1 +
                    curPOSTill.TENDERAMOUNT2 +
                    curPOSTill.TENDERAMOUNT3 +
                    curPOSTill.TENDERAMOUNT4);

            xCASH = xCASH - curPOSTill.PICKUPS;
            // The difference is counted tenders plus close float, minus the expected side, rounded
            // to two places. Example with no pickups and no cashback: against an expected 950, a
            // cash count of 640, a card count of 300 and a close float of 0 give 940 − 950 =
            // −10.00.
            xDif = Utils.FixNegZERO(Utils.sg_RoundTo(Utils.FixNegZERO(curPOSTill.CASHCOUNT +
                            curPOSTill.CHEQUESCOUNT +
                            curPOSTill.CREDITCARDSCOUNT +
                            curPOSTill.WalletsCount +
                            curPOSTill.VOUCHERSCOUNT +
                            curPOSTill.TENDER1COUNT +
                            curPOSTill.TENDER2COUNT +
                            curPOSTill.TENDER3COUNT +
                            curPOSTill.TENDER4COUNT) + curPOSTill.CLOSEFLOAT -
                    (xCASH - (curPOSTill.PICKUPS + CASHBACK)), 2));

            String xCol = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText);
            // Red for a shortage, green for exact, accent colour for a surplus.
            if (xDif < 0) {
                xCol = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed);
            } else if (xDif == 0) {
                xCol = Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen);
            }
            // The count label shows the cash count plus the close float only; other tenders appear
            // only in the difference.
            lblTotalCount.setText(Utils.fromHtml("Till Count:   <font><b>" + Utils.format2Decimal(curPOSTill.CASHCOUNT + curPOSTill.CLOSEFLOAT) + "</strong></font>"));
            lblTotalDif.setText(Utils.fromHtml("Till Dif. :   <font color='" + xCol + "'><b>" + Utils.format2Decimal(xDif) + "</strong></font>"));

        });
    }

    /**
     * Checks on an IO thread that the app is registered and that the profile's company and branch
     * are present. It then shows "Done, nothing Found To Imported" and refreshes the form when the
     * dialog closes.
     */
    void actImportRecord() {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                        SparseArray<String> result = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null) {
                                String xAPI;
                                // The license flag is set to "Y" around the checks and then put
                                // back.
                                xAPI = GENESIS.API_LICENSE_SKIP;
                                GENESIS.API_LICENSE_SKIP = "Y";
                                // throws when the profile has no company or branch
                                GENESIS.CurrentProfile.CO.toUpperCase();
                                GENESIS.CurrentProfile.BRANCH.toUpperCase();
                                GENESIS.API_LICENSE_SKIP = xAPI;
                                result.put(0, "0");
                                result.put(1, "Done, nothing Found To Imported");
                                return result;
                            } else {
                                result.put(0, "E-0006");
                                result.put(1, "Sorry, App is Not Registered!");
                                return result;
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            result.put(0, "E-0006");
                            result.put(1, UserMessage.friendly(e));
                            result.put(2, "");
                            return result;

                        }


                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {

                        @Override
                        public void onSubscribe(Disposable disposable) {
                            disposables.add(disposable);
                        }

                        @Override
                        public void onNext(SparseArray<String> result) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String key = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                // An empty code shows the message as an error.
                                if (key.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(message);
                                    return;
                                }
                                if (key.equalsIgnoreCase("0")) {
                                    // RefreshWindow runs whether the success dialog closes
                                    // normally or fails.
                                    curActivity.dlg.SuccessDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshWindow();
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            RefreshWindow();
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Till statistics menu built on the profile tasks layout. The first three buttons open
     * TillStatsActivity with TYPE SALES, PAYOUTS or PAYINS. The fourth opens TillPickUpsActivity
     * and shows only when setting 926 is "Y", and the fifth (REPORT) is hidden. Each passes the
     * till as POSTILLMASTER, and results return through launchActivity.
     */
    protected void DocOptions(POSTillMaster mst) {
        try {
            GenesisDialog btdlg = new GenesisDialog(curActivity, Gravity.CENTER);
            btdlg.setContentView(R.layout.dlg_profile_tasks);
            TextView title = (TextView) btdlg.findViewById(R.id.title);
            ImageButton CLOSEBTN = (ImageButton) btdlg.findViewById(R.id.btnClose);
            CLOSEBTN.setOnClickListener(v -> btdlg.dismiss());
            final Button btnUserChange = (Button) btdlg.findViewById(R.id.btn1);
            final Button btnNews = (Button) btdlg.findViewById(R.id.btn2);
            final Button btnAbout = (Button) btdlg.findViewById(R.id.btn3);
            final Button btnOwn = (Button) btdlg.findViewById(R.id.btn4);
            final Button btnExit = (Button) btdlg.findViewById(R.id.btn5);

            btnUserChange.setVisibility(View.VISIBLE);
            btnNews.setVisibility(View.VISIBLE);
            btnAbout.setVisibility(View.VISIBLE);

            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 926).equalsIgnoreCase("Y")) {
                btnOwn.setVisibility(View.VISIBLE);
            } else {
                btnOwn.setVisibility(View.GONE);
            }
            btnExit.setVisibility(View.GONE);

            btnUserChange.setText(Utils.fromHtml("Sales Stats"));
            btnNews.setText(Utils.fromHtml("Pay-out Stats"));
            btnAbout.setText(Utils.fromHtml("Pay-in Stats"));
            btnOwn.setText(Utils.fromHtml("Pick Ups"));
            btnExit.setText(Utils.fromHtml("Report"));

            btnUserChange.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnNews.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnAbout.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnOwn.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnExit.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            // The menu closes before the next screen opens.
            btnUserChange.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                intent.putExtra("TYPE", "SALES");
                launchActivity.launch(intent);
            });
            btnNews.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                intent.putExtra("TYPE", "PAYOUTS");
                launchActivity.launch(intent);
            });
            btnAbout.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                intent.putExtra("TYPE", "PAYINS");
                launchActivity.launch(intent);
            });
            btnOwn.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillPickUpsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                launchActivity.launch(intent);
            });
            btnExit.setOnClickListener(v -> {
                btdlg.dismiss();
                Intent intent = new Intent(curActivity, TillStatsActivity.class);
                intent.putExtra("POSTILLMASTER", mst);
                intent.putExtra("TYPE", "REPORT");
                launchActivity.launch(intent);
            });
            // The title shows the till number.
            title.setText(Utils.fromHtml("<b>Till: #" + mst.TILLNO + "</b>"));
            btdlg.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Order matters here. The layout is set first so view lookups succeed, and the databases and
     * STATS exist before any handler runs. INI loads the till before loadMain_Controls starts
     * SetupPage. Any exception becomes an error dialog, and the screen stays open.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_close_till);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(this);
            myPrinter = new MyPrinter(curActivity);

            DOCDB = documentDB.getInstance(curActivity);
            // stockDB and accountDB are reused if already set.
            if (STKDB == null) {
                STKDB = stockDB.getInstance(curActivity);
            }
            if (ACCDB == null) {
                ACCDB = accountDB.getInstance(curActivity);
            }

            STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);


            Binding();
            INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (final Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
        try {
            // From Android 13 the back gesture goes through the dispatcher to Out; earlier
            // versions use onBackPressed below.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        this::Out);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver and service start every time the screen returns to the foreground.
        RegisterNetworkCheck();
    }

    /**
     * Only when setting 70 is "Y": registers the receiver for "network_status" and starts
     * NetworkCheckService.
     */
    void RegisterNetworkCheck() {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    // From Android 13 the registration passes an export flag; RECEIVER_EXPORTED
                    // lets broadcasts sent from outside the app reach the receiver.
                    registerReceiver(networkStatusReceiver, filter, RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                Intent wifiCheckService = new Intent(this, NetworkCheckService.class);
                startService(wifiCheckService);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Mirrors RegisterNetworkCheck under the same setting. unregisterReceiver throws
            // IllegalArgumentException for a receiver that is not registered, and that is caught
            // here.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                unregisterReceiver(networkStatusReceiver);
                Intent wifiCheckService = new Intent(this, NetworkCheckService.class);
                stopService(wifiCheckService);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cancelled before the activity is torn down.
        disposables.dispose();
        super.onDestroy();
        try {
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }


    //region SETUP

    private void SetupPage() {
        //setup tender count
        curActivity.dlg.StatusFullView(true, "Please wait...");
        // Posting to the main looper defers the load until loadMain_Controls and onCreate have
        // returned.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> {
            // Loads what the form needs: payout sums, the pickup total, the eleven denomination
            // records, template and tenders, and a recalculated master when CASH is zero. It emits
            // "0"/"Ready" or "E-0006" with a message. Every non-"0" result ends in an error dialog
            // that leaves through Out.
            Observable<SparseArray<String>> mLoadStock = Observable.fromCallable(() -> {
                SparseArray<String> result = new SparseArray<>();
                try {
                    curActivity.dlg.StatusFullView(true, "Please wait...");
                    // Without a till there is nothing to load.
                    if (curPOSTill == null) {
                        result.put(0, "E-0006");
                        result.put(1, "Invalid POS Till Masters");
                        return result;
                    }
                    EXPENSE_OUT = DOCDB.Sum_POSPayouts_Value(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "POSDBP");
                    EXPENSE_IN = DOCDB.Sum_POSPayouts_Value(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "POSDBR");
                    PICK_PICKUPS = myDB.Sum_POSTillPickup(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "");

                    // Records are fetched by denomination code for this till and cashup.
                    C10 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "10C");
                    C20 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "20C");
                    C50 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "50C");
                    R1 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R1");
                    R2 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R2");
                    R5 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R5");
                    R10 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R10");
                    R20 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R20");
                    R50 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R50");
                    R100 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R100");
                    R200 = myDB.getPOSTillCount(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, "R200");
                    // The template is looked up with the profile's template company and branch.
                    mTEMPLATE = myDB.getTemplateStore(GENESIS.CurrentProfile.TEMPLATE_CO, GENESIS.CurrentProfile.TEMPLATE_BRANCH);
                    if (mTEMPLATE != null) {
                        tender1 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender1Type);
                        tender2 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender2Type);
                        tender3 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender3Type);
                        tender4 = myDB.getSysTender(GENESIS.CurrentProfile.CO, mTEMPLATE.Tender4Type);
                    } else {
                        tender1 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
                        tender2 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
                        tender3 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
                        tender4 = myDB.getSysTender(GENESIS.CurrentProfile.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));
                    }

                    // Recalculation runs only when CASH is exactly 0.0. A till that already holds
                    // a cash figure keeps its stored totals.
                    if (curPOSTill.CASH == 0.0) {
                        POSTillMaster NewTill = myDB.recalcPOSTillMasters(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, DOCDB, true);
                        if (NewTill != null) {
                            curPOSTill = NewTill;
                        }
                    }
                    // Pickups and net payouts are written after any recalculation, so replacing
                    // curPOSTill above does not discard them. Example: 150 out and 30 in give
                    // PAYOUTS 120.
                    curPOSTill.PICKUPS = PICK_PICKUPS;
                    curPOSTill.PAYOUTS = EXPENSE_OUT - EXPENSE_IN;

                    result.put(0, "0");
                    result.put(1, "Ready");
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    result.put(0, "E-0006");
                    result.put(1, UserMessage.friendly(ex));
                }
                return result;

            });
            mLoadStock.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> results) {
                            dlg.StatusView(false, "");
                            try {
                                // The callable always fills keys 0 and 1, so both values are
                                // present here.
                                String result = results.get(0);
                                String message = results.get(1);
                                boolean success = !result.isEmpty();

                                if (!success) {
                                    dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Out();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Out();
                                        }
                                    });

                                } else {
                                    // On success the tender hints are set before RefreshWindow
                                    // redraws.
                                    if (result.equalsIgnoreCase("0")) {
                                        vwTender1Count.setHint((tender1 != null ? tender1.TENDERDESC : "Tender #1") + " Count");
                                        vwTender2Count.setHint((tender2 != null ? tender2.TENDERDESC : "Tender #2") + " Count");
                                        vwTender3Count.setHint((tender3 != null ? tender3.TENDERDESC : "Tender #3") + " Count");
                                        vwTender4Count.setHint((tender4 != null ? tender4.TENDERDESC : "Tender #4") + " Count");
                                        // The refresh shows the stored counts and
                                        // denomination values.
                                        RefreshWindow();
                                    } else {
                                        dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                Out();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Out();
                                            }
                                        });
                                    }
                                }
                            } catch (Exception ex) {
                                dlg.ErrorDialog(UserMessage.friendly(ex), new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        Out();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Out();
                                    }
                                });
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Pipeline errors also end in Out once the dialog closes.
                            dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    Out();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    Out();
                                }
                            });
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        });
    }

    //endregion
    //region PRINTING

    /**
     * Show print options Dialog
     *
     * @param myDOC document to print
     */
    protected void Print_TILL_Options(POSTillMaster myDOC, ActionListenerCallback callback) {
        // Offers output formats for a closed cashup and reports through callback. In blind mode
        // without setting 957, the callback gets "0"/"Done" at once. The close button also reports
        // "0"/"Done". Slip, email, WhatsApp and Excel forward their own results. PDF only opens
        // the file and leaves the dialog open.
        try {
            if (BLIND_CASHUP && Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 957).equalsIgnoreCase("Y") == false) {
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "0");
                result.put(1, "Done");
                callback.onActionComplete(result);
                return;
            }
            final GenesisDialog dlg_ = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg_.setContentView(R.layout.dlg_profile_tasks);
            final TextView title = dlg_.findViewById(R.id.title);
            ImageButton btnClose = dlg_.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "0");
                result.put(1, "Done");
                callback.onActionComplete(result);
                dlg_.dismiss();
            });
            Button button1 = dlg_.findViewById(R.id.btn1);
            Button button2 = dlg_.findViewById(R.id.btn2);
            Button button3 = dlg_.findViewById(R.id.btn3);
            Button button4 = dlg_.findViewById(R.id.btn4);
            Button button5 = dlg_.findViewById(R.id.btn5);
            button1.setVisibility(View.VISIBLE);
            button2.setVisibility(View.VISIBLE);
            // eMail shows only when company parameter 58 is non-empty, and WhatsApp only when
            // system parameter 197 is "Y".
            button3.setVisibility(Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty() ? View.GONE : View.VISIBLE);
            button4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            button5.setVisibility(View.VISIBLE);
            button1.setText(Utils.fromHtml("Slip"));
            button2.setText(Utils.fromHtml("PDF"));
            button3.setText(Utils.fromHtml("eMail"));
            button4.setText(Utils.fromHtml("Whatsapp"));
            button5.setText(Utils.fromHtml("Excel"));
            button1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            button2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            button3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            button4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            button5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.excel_50), null, null);

            //region OPTION 1: Slip
            button1.setOnClickListener(v -> {
                // Printing runs asynchronously. The dialog is dismissed straight away, and the
                // callback fires when printing ends.
                PrintingTIllReport(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
                dlg_.dismiss();
            });
            //endregion
            //region OPTION 2: PDF
            button2.setOnClickListener(v -> {
                curActivity.dlg.StatusView(true, "Generating file...");

                // The PDF is built on an IO thread with cashback, cashback fee and both payout
                // lists, passing an empty path.
                Observable<File> mLoad = Observable.fromCallable(() -> {
                    try {
                        SysBranch mBranch = myDB.getSysBranch(myDOC.CO, myDOC.Branch);
                        double CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                        double CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                        List<POSPayout> EXPENSES_P = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                        List<POSPayout> EXPENSES_R = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);
                        return ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, "", mBranch, myDOC, EXPENSES_P, EXPENSES_R, CASHBACK, CASHBACK_FEE);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        // A null returned from fromCallable makes RxJava 3 signal a
                        // NullPointerException to onError, so a failed build shows "Failed to
                        // generate file".
                        return null;
                    }
                });

                mLoad.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(File pdfFile) {
                                curActivity.dlg.StatusView(false, "");
                                if (pdfFile != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, pdfFile);
                                    } catch (Exception ex) {
                                        dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.StatusView(false, "");
                                dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            });

            //endregion
            //region OPTION 3: eMail
            button3.setOnClickListener(v -> {
                dlg_.dismiss();
                // The email result, including a cancel ("X"/"Cancelled"), goes to the caller.
                Email_Document(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
            });
            //endregion
            //region OPTION 4: Whatsapp
            button4.setOnClickListener(v -> {
                dlg_.dismiss();
                // The WhatsApp result, including a cancel, goes to the caller.
                WhatsApp_Document(myDOC, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
            });
            //endregion
            //region OPTION 5: Excel
            button5.setOnClickListener(v -> {
                // Excel export. The dialog closes first, and the workbook is built on IO with the
                // shared STATS helper.
                dlg_.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");

                Observable<File> mLoad = Observable.fromCallable(() -> {
                    try {
                        StatsUtils util = STATS;
                        if (util == null) {
                            util = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);
                            STATS = util;
                        }

                        return ReportUtils.GenerateTill_Report_Excel(curActivity, util, myDB, DOCDB, STKDB, "", myDOC);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        return null;
                    }
                });

                mLoad.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(File pdfFile) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    if (pdfFile != null) {
                                        SparseArray<String> result = new SparseArray<>();
                                        // OpenFile returns an empty string on success or an error
                                        // text, which becomes "0"/"Done" or "X" with that text.
                                        String ErrMsg_ = Utils.OpenFile(curActivity, pdfFile);
                                        if (!ErrMsg_.isEmpty()) {
                                            result.put(0, "X");
                                            result.put(1, ErrMsg_);
                                        } else {
                                            result.put(0, "0");
                                            result.put(1, "Done");
                                        }
                                        callback.onActionComplete(result);
                                    } else {
                                        // A null workbook reaches onError rather than this branch,
                                        // because fromCallable does not emit null.
                                        SparseArray<String> result = new SparseArray<>();
                                        result.put(0, "X");
                                        result.put(1, "Whoops, the file could not be created. Please try again.");
                                        callback.onActionComplete(result);
                                    }
                                    dlg_.dismiss();
                                } catch (Exception ex) {
                                    callback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            });
            //endregion

            title.setText(Utils.fromHtml("Print <b>#" + myDOC.NAME + "</b>"));
            // The title shows the cashup's name.
            dlg_.show();
        } catch (Exception e) {
            // A failure while building the options dialog is passed to the caller.
            callback.onActionError(e);
        }
    }

    //endregion

    private void Email_Document(POSTillMaster CASHUP, ActionListenerCallback listenerCallback) {
        // Queues the cashup report for email. The dialog is pre-filled with the branch email, a
        // "Cashup Report #<cashup>[<till>]" subject and a default body. Send validates the three
        // fields, then on IO generates the PDF and Excel files, saves a MailTrigger that points to
        // them and registers the mail work.
        try {
            SysBranch LOCBRA = myDB.getSysBranch(CASHUP.CO, CASHUP.Branch);

            GenesisDialog eMailDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            eMailDialog.setContentView(R.layout.dialog_send_message);
            TextView txtDialogTitle = eMailDialog.findViewById(R.id.title);
            TextView txtDialogPrompt = eMailDialog.findViewById(R.id.message);
            ImageButton btnClose = eMailDialog.findViewById(R.id.btnClose);
            // Closing reports "X"/"Cancelled", so the caller can still finish.
            btnClose.setOnClickListener(v5 -> {
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "X");
                result.put(1, "Cancelled");
                listenerCallback.onActionComplete(result);
                eMailDialog.dismiss();
            });

            final NoImeEditText txtTo = eMailDialog.findViewById(R.id.txtTo);
            // Each text field opens the full keyboard; code "0" writes the value at key 2 back
            // into the field.
            txtTo.setOnClickListener(v2 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String nResultCode = Utils.Number_Map_String(result, 0);
                            final String sStatusMessage = Utils.Number_Map_String(result, 1);
                            final String msgBody = Utils.Number_Map_String(result, 2);
                            if (nResultCode.equalsIgnoreCase("0")) {
                                txtTo.setText(msgBody);
                            } else {
                                curActivity.dlg.ErrorDialog(sStatusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            final NoImeEditText txtSubject = eMailDialog.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = eMailDialog.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String nResultCode = Utils.Number_Map_String(result, 0);
                            final String sStatusMessage = Utils.Number_Map_String(result, 1);
                            final String msgBody = Utils.Number_Map_String(result, 2);
                            if (nResultCode.equalsIgnoreCase("0")) {
                                txtSubject.setText(msgBody);
                            } else {
                                curActivity.dlg.ErrorDialog(sStatusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            final NoImeEditText txtMessage = eMailDialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String nResultCode = Utils.Number_Map_String(result, 0);
                            final String sStatusMessage = Utils.Number_Map_String(result, 1);
                            final String msgBody = Utils.Number_Map_String(result, 2);
                            if (nResultCode.equalsIgnoreCase("0")) {
                                txtMessage.setText(msgBody);
                            } else {
                                curActivity.dlg.ErrorDialog(sStatusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            Button btnSend = eMailDialog.findViewById(R.id.button);
            vwSubject.setVisibility(View.VISIBLE);
            // The summary lists only positive amounts, and the four extra tenders are combined.
            // Example: TENDERAMOUNT1 30 and TENDERAMOUNT3 20 show "Tendered Other: 50.00".
            StringBuilder PROMPT_MESSAGE = new StringBuilder();
            PROMPT_MESSAGE.append("<b>").append(CASHUP.NAME).append("</b>");
            PROMPT_MESSAGE.append("<br>Till Number: ")
                .append("<b>").append(CASHUP.TILLNO).append("</b><br>");
            if (CASHUP.CASHUPNO > 0) {
                PROMPT_MESSAGE.append("Cashup Number: ").append("<b>")
                    .append(CASHUP.CASHUPNO).append("</b>");
            }
            if (CASHUP.CASH > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(CASHUP.CASH)).append("</b>");
            }
            if (CASHUP.CREDITCARDS > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(CASHUP.CREDITCARDS)).append("</b>");
            }
            if (CASHUP.VOUCHERS > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(CASHUP.VOUCHERS)).append("</b>");
            }
            if (CASHUP.CHEQUES > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(CASHUP.CHEQUES)).append("</b>");
            }
            if (CASHUP.TRANSFERS > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(CASHUP.TRANSFERS)).append("</b>");
            }
            double totalOther = CASHUP.TENDERAMOUNT1 + CASHUP.TENDERAMOUNT2 + CASHUP.TENDERAMOUNT3 + CASHUP.TENDERAMOUNT4;
            if (totalOther > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Other: <b>").append(Utils.format2Decimal(totalOther)).append("</b>");
            }

            txtDialogPrompt.setText(Utils.fromHtml(PROMPT_MESSAGE.toString()));
            txtDialogPrompt.setVisibility(View.VISIBLE);
            // A missing branch record throws here, and the outer catch passes it to onActionError.
            txtTo.setText(LOCBRA.BREmail);
            txtSubject.setText("Cashup Report #" + CASHUP.CASHUPNO + "[" + CASHUP.TILLNO + "]");
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener(v13 -> {
                final String DocTo = Objects.requireNonNull(txtTo.getText()).toString();
                final String DocMessage = Objects.requireNonNull(txtMessage.getText()).toString();
                final String DocSubject = Objects.requireNonNull(txtSubject.getText()).toString();

                // Fields are checked in order: recipient, subject, body. The first empty one gets
                // an error hint, and nothing is queued.
                if (DocTo.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                } else if (DocSubject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                } else if (DocMessage.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                } else {
                    curActivity.dlg.StatusView(true, "Generating file(s)...");
                    Observable.fromCallable(() -> {
                            SparseArray<String> eMail_Stack = new SparseArray<>();
                            try {
                                if (STATS == null) {
                                    STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);
                                }
                                // The trigger starts with STATUS "0" and TRIES 0, task
                                // CASHUP_REPORT, the cashup number as DOCNO and the till number as
                                // ACCOUNT.
                                final MailTrigger NEW_MAIL = new MailTrigger();
                                NEW_MAIL.CO = CASHUP.CO;
                                NEW_MAIL.BRANCH = CASHUP.Branch;
                                NEW_MAIL.TASK_ACTION = "";
                                NEW_MAIL.TRIES = 0;
                                NEW_MAIL.TASK = "CASHUP_REPORT";
                                NEW_MAIL.MAIL_TO = DocTo;
                                NEW_MAIL.MAIL_BODY = DocMessage;
                                NEW_MAIL.MAIL_SUBJECT = DocSubject;
                                NEW_MAIL.DOCNO = String.valueOf(CASHUP.CASHUPNO);
                                NEW_MAIL.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                NEW_MAIL.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                NEW_MAIL.REQ_USER = GENESIS.CURRENT_USERCODE;
                                NEW_MAIL.STATUS = "0";
                                NEW_MAIL.STOCKCODE = "";
                                NEW_MAIL.LINKCODE = "";
                                NEW_MAIL.ACCOUNT = CASHUP.TILLNO;


                                final SysBranch REPORT_BRANCH = myDB.getSysBranch(CASHUP.CO, CASHUP.Branch);
                                final double dCashFee = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(CASHUP.CO, CASHUP.Branch, CASHUP.TILLNO, CASHUP.CASHUPNO, new String[]{}, new String[]{});
                                final List<POSPayout> DBPO = DOCDB.searchPOSPayouts(CASHUP.CO, CASHUP.Branch, CASHUP.TILLNO, CASHUP.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                                final List<POSPayout> DBPR = DOCDB.searchPOSPayouts(CASHUP.CO, CASHUP.Branch, CASHUP.TILLNO, CASHUP.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);

                                // Files are named per cashup, e.g. CASHUP_15.pdf and
                                // CASHUP_15_SHEETS.xlsx. An older file with the same name is
                                // deleted first, so the report is always regenerated.
                                final String PDFnames = "CASHUP_" + CASHUP.CASHUPNO + ".pdf";
                                File PDFfiles = new File(GENESIS.PDF_DIR, PDFnames);
                                try {
                                    if (PDFfiles.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        PDFfiles.delete();
                                    }
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                                final double dCashback;
                                dCashback = DOCDB.Total_DOCHeaders_Till_Cashback(CASHUP.CO, CASHUP.Branch, CASHUP.TILLNO, CASHUP.CASHUPNO, new String[]{}, new String[]{});
                                PDFfiles = ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, PDFfiles.getPath(), REPORT_BRANCH, CASHUP, DBPO, DBPR, dCashback, dCashFee);
                                // PARAM_1 and PARAM_2 get absolute paths only when the matching
                                // file was produced.
                                if (PDFfiles != null) {
                                    NEW_MAIL.PARAM_1 = PDFfiles.getAbsolutePath();
                                }

                                final String Excelnames = "CASHUP_" + CASHUP.CASHUPNO + "_SHEETS.xlsx";
                                File ExcelFiles = new File(GENESIS.EXCEL_DIR, Excelnames);
                                try {
                                    if (ExcelFiles.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        ExcelFiles.delete();
                                    }
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                                ExcelFiles = ReportUtils.GenerateTill_Report_Excel(curActivity, STATS, myDB, DOCDB, STKDB, ExcelFiles.getPath(), CASHUP);
                                if (ExcelFiles != null) {
                                    NEW_MAIL.PARAM_2 = ExcelFiles.getAbsolutePath();
                                }
                                // The save outcome decides the code: "0" when the trigger is
                                // stored, "X" otherwise.
                                if (myDB.updateMailTrigger(NEW_MAIL)) {
                                    eMail_Stack.put(0, "0");
                                    eMail_Stack.put(1, "Mail Trigger Saved");
                                } else {
                                    eMail_Stack.put(0, "X");
                                    eMail_Stack.put(1, "Failed to create Mail trigger");
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                eMail_Stack.put(0, "X");
                                eMail_Stack.put(1, UserMessage.friendly(e));
                            }
                            return eMail_Stack;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> value) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    // Mail work is registered for every result before the result
                                    // goes to the caller.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    listenerCallback.onActionComplete(value);
                                } catch (Exception ex) {
                                    listenerCallback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                listenerCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    // The dialog closes as soon as the job starts; the result arrives later
                    // through listenerCallback.
                    eMailDialog.dismiss();
                }
            });

            final String HEADING_MESSAGE = "eMail <b>#" + CASHUP.CASHUPNO + "</b>";
            txtDialogTitle.setText(Utils.fromHtml(HEADING_MESSAGE));
            eMailDialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            listenerCallback.onActionError(ex);
        }
    }

    /**
     * Sends a till cashup report over WhatsApp and prints the till report.
     */

    // region Variables
    // endregion Variables

    // region WhatsApp
    /** Sends the till cashup report as a PDF over WhatsApp. **/
    private void WhatsApp_Document(POSTillMaster myDOC, final ActionListenerCallback listener) {
        // Sends the cashup PDF over WhatsApp through GenChatUtil's prepaid account. The dialog is
        // pre-filled with the branch telephone and a default message. Send checks registration and
        // balance on IO, generates the PDF and returns whatever SendPrepaidPDF reports, or
        // "E-0006" with a reason.
        try{
            final SysBranch Branch = myDB.getSysBranch(myDOC.CO, myDOC.Branch); // get this branch details
            final GenesisDialog dlgWhatsapp = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgWhatsapp.setContentView(R.layout.dialog_send_message);
            final TextView title     = dlgWhatsapp.findViewById(R.id.title);
            final TextView message   = dlgWhatsapp.findViewById(R.id.message);
            final ImageButton close  = dlgWhatsapp.findViewById(R.id.btnClose);

            // handle dialog close or cancel
            close.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                response.put(0,"X");
                response.put(1, "Cancelled");
                listener.onActionComplete(response); dlgWhatsapp.dismiss();
            });

            // recipient number, edited through the full keyboard
            final NoImeEditText txtTo = dlgWhatsapp.findViewById(R.id.txtTo); txtTo.setOnClickListener(view -> {
                try {
                    // The full keyboard is opened with true here, where the email dialog passes
                    // false.
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result   = Utils.Number_Map_String(response, 0);
                            String character= Utils.Number_Map_String(response, 1);
                            String value    = Utils.Number_Map_String(response, 2);
                            if(result.equalsIgnoreCase("0")){
                                txtTo.setText(value);
                            }else{
                                curActivity.dlg.ErrorDialog(character);
                            }
                        }

                        @Override
                        public void onActionError(Throwable err) { }
                    }); // close keyboard dialog
                }catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            // set default message.
            final NoImeEditText txtMessage = dlgWhatsapp.findViewById(R.id.txtMessage); txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result   = Utils.Number_Map_String(response, 0);
                            String character= Utils.Number_Map_String(response, 1);
                            String value    = Utils.Number_Map_String(response, 2);
                            if(result.equalsIgnoreCase("0")){
                                txtMessage.setText(value);
                            }else{
                                curActivity.dlg.ErrorDialog(character);
                            }
                        }

                        @Override
                        public void onActionError(Throwable err) { }
                    }); // close keyboard dialog
                }catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final Button button = dlgWhatsapp.findViewById(R.id.button); // Sends the message

            // build the message: name, till, cashup and tendered amounts
            StringBuilder messagePrinting = new StringBuilder();
            // Same summary as the email dialog: positive amounts only, with the extra tenders
            // combined.
            messagePrinting.append("<b>").append(myDOC.NAME).append("</b>").append("<br>");
            messagePrinting.append("Till Number: ").append("<b>").append(myDOC.TILLNO).append("</b>").append("<br>");
            if(myDOC.CASHUPNO > 0){ messagePrinting.append("Cashup Number: ").append("<b>").append(myDOC.CASHUPNO).append("</b>"); }
            if(myDOC.CASH > 0){ // Cash Payment
                messagePrinting.append("<br>").append("Tendered Cash: ").append("<b>").append(Utils.format2Decimal(myDOC.CASH)).append("</b>");
            }
            if(myDOC.CREDITCARDS > 0){ // Credit Card Payment
                messagePrinting.append("<br>").append("Tendered Cards: ").append("<b>").append(Utils.format2Decimal(myDOC.CREDITCARDS)).append("</b>");
            }
            if(myDOC.VOUCHERS > 0){ // Voucher Payment
                messagePrinting.append("<br>").append("Tendered Vouchers: ").append("<b>").append(Utils.format2Decimal(myDOC.VOUCHERS)).append("</b>");
            }
            if(myDOC.CHEQUES > 0){ // Cheque Payment
                messagePrinting.append("<br>").append("Tendered Cheques: ").append("<b>").append(Utils.format2Decimal(myDOC.CHEQUES)).append("</b>");
            }
            if(myDOC.TRANSFERS > 0){ // EFT Payments
                messagePrinting.append("<br>").append("Tendered Transfers: ").append("<b>").append(Utils.format2Decimal(myDOC.TRANSFERS)).append("</b>");
            }
            double TotalOtherAmount = 0;
            TotalOtherAmount += myDOC.TENDERAMOUNT1;
            TotalOtherAmount += myDOC.TENDERAMOUNT2;
            TotalOtherAmount += myDOC.TENDERAMOUNT3;
            TotalOtherAmount += myDOC.TENDERAMOUNT4;
            if(TotalOtherAmount > 0){ // Other Payments
                messagePrinting.append("<br>").append("Tendered Other: ").append("<b>").append(Utils.format2Decimal(TotalOtherAmount)).append("</b>");
            }

            // add text to dialog
            message.setText(Utils.fromHtml(messagePrinting.toString()));
            message.setVisibility(View.VISIBLE);
            // set default dialog values.
            txtTo.setText(Branch.BRTel);
            txtMessage.setText("Please find attached document.");


            // No field is validated here; recipient and message are sent as typed.
            button.setOnClickListener(viewBtn -> {
                // get the updates of the dialog
                final String messageTo     = Objects.requireNonNull(txtTo.getText()).toString();
                final String messageSend   = Objects.requireNonNull(txtMessage.getText()).toString();


                curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                            SparseArray<String> response = new SparseArray<>();
                            try {
                                // Registration is checked first, then the prepaid account.
                                if (GENESIS.CurrentProfile != null){
                                    genChatPrepaid genChat = GenChatUtil.getAccount(); // get the genChat Account
                                    if (genChat != null && !genChat.ACCOUNT.isEmpty()){
                                        // The balance must cover two message rates. With CHAT_RATE
                                        // 2, a BALANCE of 3 leaves 1, which is below 2 and
                                        // refused; a BALANCE of 4 leaves 2 and proceeds.
                                        if ((genChat.BALANCE-genChat.CHAT_RATE) < genChat.CHAT_RATE){
                                            response.put(0, "E-0006");
                                            response.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                        }else { // continue sending whatsapp
                                            String cashUpSubject = "Cashup Report #"+myDOC.CASHUPNO;
                                            double TotalCashBack= DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                                            double TotalFees    = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                                            List<POSPayout> Payouts     = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0); // payouts
                                            List<POSPayout> Receipts    = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0); // receipts
                                            String reportPDF    = "CASHUP_"+myDOC.CASHUPNO+".pdf";
                                            File filePath       = new File(GENESIS.PDF_DIR, reportPDF);
                                            // An older PDF with the same cashup name is removed
                                            // before regeneration.
                                            try{ if(filePath.exists()){ filePath.delete(); } }catch (Exception e){e.fillInStackTrace();}
                                            File pdfPath        = ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, filePath.getPath(), Branch, myDOC, Payouts, Receipts, TotalCashBack, TotalFees);
                                            // The reply from SendPrepaidPDF replaces the response
                                            // array as it is.
                                            response = GenChatUtil.SendPrepaidPDF(Branch.BRName, messageTo, cashUpSubject, messageSend, pdfPath);
                                        }
                                    }else{
                                        response.put(0, "E-0006");
                                        response.put(1, "Sorry, genChat Account not found!");
                                    }
                                }else{
                                    response.put(0, "E-0006");
                                    response.put(1, "Sorry, App is Not Registered!");
                                }
                            }catch (Exception ex){
                                // Exceptions become E-0006 with a friendly message.
                                ex.fillInStackTrace();
                                response.put(0, "E-0006");
                                response.put(1, UserMessage.friendly(ex));
                                response.put(2, "");
                            }
                            return response ;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override public void onSubscribe(Disposable d) { disposables.add(d); }
                            @Override public void onNext(SparseArray<String> arr) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    // The result goes to the listener once the overlay is hidden.
                                    listener.onActionComplete(arr);
                                }catch (Exception e) { listener.onActionError(e); }
                            }
                            @Override public void onError(Throwable err) { listener.onActionError(err); }
                            @Override public void onComplete() { }
                        });
                // The dialog closes right after the send starts.
                dlgWhatsapp.dismiss();
            });
            title.setText(Utils.fromHtml("WhatsApp <b>#"+myDOC.CASHUPNO+"</b>")); // set title to cashup number
            dlgWhatsapp.show(); // display dialog
        }catch (Exception e){
            e.fillInStackTrace();
            listener.onActionError(e);
        }
    }
    // endregion WhatsApp

    // region Printing
    /*********************************************************PRINT TILL RECORDS**********************************************************/
    private void PrintingTIllReport(POSTillMaster myDOC, final ActionListenerCallback listener){
        // Prints the till slip. On IO it gathers branch, cashback, fee, payouts, receipts and
        // pickups and asks MyTillReport for the slip text. On the main thread a non-empty text
        // goes to PrintUtil.Print, and its result array is passed on. A null or empty text reports
        // "0"/"Nothing to print".
        curActivity.dlg.StatusView(true, "Printing Till Report...");
        Observable.fromCallable(() -> {
            StringBuilder till_report = new StringBuilder();
            if(myDOC != null){
                try{
                    // collect till records
                    final SysBranch Branch = myDB.getSysBranch(myDOC.CO, myDOC.Branch); // get this branch details
                    double TotalCashBack= DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                    double TotalFees    = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                    List<POSPayout> Payouts     = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0); // payouts
                    List<POSPayout> Receipts    = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0); // receipts
                    List<POSTillPickup> posTillPickups = myDB.getPOSTillPickups(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO); // till pickups
                    // A null returned by MyTillReport surfaces through onError in RxJava 3 and
                    // reaches listener.onActionError.
                    return myPrinter.MyTillReport(myDB, DOCDB, STKDB, null, myDOC, Branch, Payouts, Receipts, posTillPickups, TotalCashBack, TotalFees);
                }catch (Exception ex){
                    ex.fillInStackTrace();
                }
            }
            // With no record, or after an exception while gathering data, the empty builder is
            // returned and ends as "Nothing to print".
            return till_report ;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StringBuilder>() {
                    @Override public void onSubscribe(Disposable d) { disposables.add(d); }
                    @Override public void onNext(StringBuilder arr) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            if(arr != null){
                                if(!arr.toString().isEmpty()){
                                    // Whatever code PrintUtil.Print returns is passed to the
                                    // listener unchanged.
                                    SparseArray<String> array = PrintUtil.Print(curActivity, myPrinter, arr, myDOC.TILLNO);
                                    String result    = Utils.Number_Map_String(array, 0);
                                    if(result.equalsIgnoreCase("0")){
                                        listener.onActionComplete(array);
                                    }else{
                                        listener.onActionComplete(array);
                                    }
                                }else{
                                    SparseArray<String> response = new SparseArray<>();
                                    response.put(0, "0");
                                    response.put(1, "Nothing to print");
                                    listener.onActionComplete(response);
                                }
                            }else{
                                SparseArray<String> response = new SparseArray<>();
                                response.put(0, "0");
                                response.put(1, "Nothing to print");
                                listener.onActionComplete(response);
                            }
                        }catch (Exception e) { listener.onActionError(e); }
                    }
                    // Pipeline errors go to the listener's error path.
                    @Override public void onError(Throwable err) { listener.onActionError(err); }
                    @Override public void onComplete() { }
                });
    }
    // endregion Printing
}
