/*
 * Screen for creating or editing the header of a stock-take batch, then saving it. onCreate runs
 * INI, which reads an optional HEADER extra into RECORD, then loadHeader_Controls and
 * loadMain_Controls, which end by starting IniStatus and SetupPage. SetupPage builds wh_list on an
 * io thread, sets the spWH adapter on the main thread and, on status "0", calls DataRefresh to
 * copy RECORD into the controls. The OK button copies the controls back into RECORD, and
 * SaveRecord saves it off the main thread before returning RESULT_OK. Network status is shown once
 * by IniStatus and then kept current by a broadcast receiver registered between onResume and
 * onPause.
 */
package za.co.melsania.standalonetill.views.stk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.genesissystems.widgets.adapter.SpSysWHAdapter;

/**
 * Every RxJava chain here runs its work on Schedulers.io() and its results on the main thread, and
 * adds its Disposable to disposables so onDestroy can cut off callbacks that would touch views.
 */
public class NewStockTakeActivity extends MyAppActivity {

    /**
     * Shared by IniStatus, SetupPage and SaveRecord; it is disposed once in onDestroy, and after
     * that any later add disposes the new subscription at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    TextView txtHeader;
    /**
     * Assigned first thing in onCreate's try block, before any helper runs; the lambdas and
     * anonymous classes below use it instead of this.
     */
    private MyAppActivity curActivity = null;
    private TextInputEditText edtDetails;
    private LOCAL_SESSION session;
    private hubDB myDB;
    private documentDB DOCDB;
    private stockDB STKDB;
    private Spinner spCountMethod;
    private Spinner spExtractMethod;
    private Spinner spRefreshOH;
    private Spinner spWH;
    /**
     * Replaced wholesale inside SetupPage's background callable and then wrapped by the spinner
     * adapter; DataRefresh finds entries in it with indexOf, so matching depends on SYSWH.equals.
     */
    private List<SYSWH> wh_list = new ArrayList<>();
    /**
     * Null means a brand-new batch; it is set from the HEADER extra in INI, or created on the
     * first OK press and reused on later presses.
     */
    private STKSTakeHead RECORD;
    private TextView msgAdjust;

    private TextView vwNetworkStatus;

    final DocumentUtil documentUtil = new DocumentUtil();

    /**
     * Finishes without calling setResult, so the caller receives RESULT_CANCELED, unlike a
     * successful save.
     */
    void Out() {
        curActivity.finish();
    }

    /**
     * One-shot status check that fills the view before the first network_status broadcast arrives;
     * it does nothing if the view is missing from the layout.
     */
    void IniStatus() {
        if (vwNetworkStatus == null) {
            return;
        }

        // 0 = no network, 1 = network only, 2 = server online, -1 = check failed
        Observable.fromCallable(() -> {
            try {
                if (Utils.isNetworkConnected(curActivity)) {
                    // A live network alone gives 1; only a non-null GENESIS.connection that also
                    // reports IsOnline gives 2.
                    if (GENESIS.connection != null && GENESIS.connection.IsOnline()) {
                        return 2;
                    }
                    return 1;
                }

                return 0;
            } catch (Exception e) {
                // The exception is swallowed here and the callable falls through to -1, which
                // onNext shows as Offline.
                e.fillInStackTrace();
            }
            return -1;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Integer>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(Integer value) {
                try {
                    // Any value other than 1 or 2, meaning 0 or -1, takes the else branch and
                    // shows Offline.
                    if (value == 1) {
                        vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_32), null, null);
                        vwNetworkStatus.setText("Connected");
                        vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, za.co.melsania.standalonetill.R.color.colorAccentText));
                    } else if (value == 2) {
                        vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_ok_32), null, null);
                        vwNetworkStatus.setText("* Online *");
                        vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorGreen));
                    } else {
                        vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                        vwNetworkStatus.setText("Offline");
                        vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                    }
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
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
    }

    /**
     * Must run before the controls are filled, because DataRefresh later reads RECORD to choose
     * between new-batch and edit mode.
     */
    void INI() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("HEADER")) {
                // A STKSTakeHead passed under HEADER puts the screen into edit mode; with no
                // extras RECORD stays null.
                RECORD = (STKSTakeHead) extras.get("HEADER");
            }
        }


        // Rebuilds the global GENESIS state with the current app id and module when it reports
        // that a restart is needed.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }

        // finish only schedules the close, so onCreate still goes on to loadHeader_Controls and
        // loadMain_Controls after this returns.
        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }
    }

    void loadHeader_Controls() {

        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);

        // Sets the title to the app name; DataRefresh later replaces it with the batch title.
        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));

        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * Runs only from SetupPage's onNext after the spWH adapter is set and the parameters loaded
     * with status "0", so setSelection calls on spWH have entries to point at.
     */
    void DataRefresh() {
        try {
            if (RECORD == null) {
                txtHeader.setText(Utils.fromHtml("New Stock Take Batch"));

                // New batch with no record: use the session default first, then the branch
                // parameter at key 2, and skip the selection if both are empty.
                String wh = session.DEFWH;
                if (wh.isEmpty()) {
                    wh = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                }

                if (!wh.isEmpty()) {
                    // The "Current" label is only a search key for indexOf; the code the list is
                    // matched on comes from wh.
                    SYSWH syswh = new SYSWH(wh, "Current");
                    spWH.setSelection(wh_list.indexOf(syswh));
                }

                // performClick fires edtDetails' click listener, which opens the full keyboard
                // straight away so the user is asked for details first.
                edtDetails.performClick();
                return;
            }

            // BatchNo 0 means the header was passed in but has never been saved, so it gets the
            // new-batch title and keyboard prompt.
            if (RECORD.BatchNo == 0) {
                txtHeader.setText(Utils.fromHtml("New Stock Take Batch"));
                edtDetails.performClick();
            } else {
                txtHeader.setText(Utils.fromHtml("Batch <b>#" + RECORD.BatchNo + "</b>"));
            }

            edtDetails.setText(RECORD.Details);


            // Each spinner position here must match the entry order that btnOk reads back through
            // StripCode. An ExtractMthd of "1" selects position 1, and any other non-null value
            // selects position 0.
            if (RECORD.ExtractMthd != null) {
                boolean b = RECORD.ExtractMthd.equalsIgnoreCase("1");
                if (b) {
                    spExtractMethod.setSelection(1);
                } else {
                    spExtractMethod.setSelection(0);
                }
            }

            // A CountMthd of "B" (any case) selects position 1, and anything else selects 0; null
            // leaves the spinner where it was.
            if (RECORD.CountMthd != null) {
                boolean b = RECORD.CountMthd.equalsIgnoreCase("B");
                if (b) {
                    spCountMethod.setSelection(1);
                } else {
                    spCountMethod.setSelection(0);
                }
            }

            // Here the test is for "N", which maps to position 1, so any other value, such as "Y",
            // maps to position 0.
            if (RECORD.RefreshOH != null) {
                boolean b = RECORD.RefreshOH.equalsIgnoreCase("N");
                if (b) {
                    spRefreshOH.setSelection(1);
                } else {
                    spRefreshOH.setSelection(0);
                }
            }

            SYSWH syswh = new SYSWH(RECORD.WH, "Current");
            spWH.setSelection(wh_list.indexOf(syswh));

        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Needs setContentView to have run. It wires the listeners, then starts IniStatus and
     * SetupPage, so any view these two use must be looked up above them.
     */
    void loadMain_Controls() {

        Button btnOk = findViewById(za.co.melsania.standalonetill.R.id.btnOk);
        edtDetails = findViewById(za.co.melsania.standalonetill.R.id.edtDetails);

        spWH = findViewById(za.co.melsania.standalonetill.R.id.spWH);
        spExtractMethod = findViewById(za.co.melsania.standalonetill.R.id.spExtractMethod);
        spCountMethod = findViewById(za.co.melsania.standalonetill.R.id.spCountMethod);
        spRefreshOH = findViewById(za.co.melsania.standalonetill.R.id.spRefreshOH);
        vwNetworkStatus = findViewById(R.id.vwNetworkStatus);
        msgAdjust = findViewById(za.co.melsania.standalonetill.R.id.msgAdjust);

        spCountMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The count-method code picks the warning: "B" gives the two-line zero-adjust
                // note, and "M" or any other code gives the four-line counted-only note.
                String item = Utils.StripCode(spCountMethod.getSelectedItem().toString());
                StringBuilder sb = new StringBuilder();
                // The reset to one line is always overridden below, because every code reaches one
                // of the two branches.
                msgAdjust.setLines(1);
                switch (item) {
                    case "B":
                        msgAdjust.setLines(2);
                        sb.append("NOTE: Products Not Counted Will Be Adjusted To ZERO");
                        break;
                    case "M":
                    default:
                        msgAdjust.setLines(4);
                        sb.append("NOTE: Only Products Counted Will Be Adjusted");
                }

                msgAdjust.setText(Utils.fromHtml(sb.toString()));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        edtDetails.setOnClickListener(v -> {
            try {
                // The callback's SparseArray holds the status at key 0, an error message at key 1
                // and the typed text at key 2; only status "0" writes the text back.
                Utils.OpenFullKeyboard(curActivity, edtDetails, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String status = Utils.Number_Map_String(result, 0);
                        String errMsg = Utils.Number_Map_String(result, 1);
                        String output = Utils.Number_Map_String(result, 2);

                        if (status.equalsIgnoreCase("0")) {
                            edtDetails.setText(output);
                        } else {
                            curActivity.dlg.ErrorDialog(errMsg);
                        }
                    }

                    @Override
                    public void onActionError(Throwable ex) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });


        // Builds or updates RECORD from the controls and saves it; exceptions from missing spinner
        // items or text are turned into an error dialog.
        btnOk.setOnClickListener(v -> {
            try {
                if (RECORD == null) {
                    RECORD = new STKSTakeHead();
                }

                // With no item selected, the WH value becomes an empty string instead of failing
                // on the cast.
                RECORD.WH = spWH.getSelectedItem() == null ? "" : ((SYSWH) spWH.getSelectedItem()).WH;
                RECORD.RefreshOH = Utils.StripCode(spRefreshOH.getSelectedItem().toString());
                RECORD.CountMthd = Utils.StripCode(spCountMethod.getSelectedItem().toString());
                RECORD.ExtractMthd = Utils.StripCode(spExtractMethod.getSelectedItem().toString());
                // requireNonNull throws if the field has no Editable; the catch below turns that
                // into a dialog.
                RECORD.Details = Objects.requireNonNull(edtDetails.getText()).toString();

                // The spinner values are copied into RECORD before this check, so a rejected press
                // still leaves them in the reused record.
                if (RECORD.Details.isEmpty()) {
                    dlg.ErrorDialog("Please Enter " + "Details");
                    return;
                }

                SaveRecord(RECORD);
            } catch (Exception ex) {
                dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });


        IniStatus();
        SetupPage();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the helpers below.
        setContentView(za.co.melsania.standalonetill.R.layout.activity_new_stock_take);

        try {
            curActivity = this;
            // The three database singletons are fetched before INI and the control loaders,
            // because SetupPage and SaveRecord use them from background threads.
            myDB = hubDB.getInstance(this);
            DOCDB = documentDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);

            Binding();

            // The session must exist before loadMain_Controls, because SetupPage reads USERGROUP
            // and DEFWH and SaveRecord reads USERCODE and TILLNO.
            session = new LOCAL_SESSION(this);

            INI();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the power button: the activity closes with no result set.
        Out();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Paired with onPause, so the receiver and service are active only while the screen is in
        // the foreground.
        RegisterNetworkCheck();
    }

    void RegisterNetworkCheck() {
        try {
            // The system setting at key 70 must be "Y" for both registering and onPause's
            // unregistering; on any other value neither runs and only IniStatus's one-shot check
            // is shown.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");
                // On API 33 and above the overload with a flag is used, and RECEIVER_EXPORTED lets
                // network_status broadcasts from outside the app reach the receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }

                // The service is started on every resume and stopped in onPause under the same
                // setting check.
                startService(new Intent(this, NetworkCheckService.class));
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                unregisterReceiver(networkStatusReceiver);
                stopService(new Intent(this, NetworkCheckService.class));
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Uses the same three display states as IniStatus. A missing extra defaults to false, so a
     * bare broadcast shows Offline, and server_reachable matters only once connected is true.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent == null || intent.getAction() == null) return;

                if (intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean connected = intent.getBooleanExtra("connected", false);
                    boolean serverReachable = intent.getBooleanExtra("server_reachable", false);

                    // The view is checked after the action match, so a layout without the status
                    // view ignores broadcasts without error.
                    if (vwNetworkStatus == null) return;

                    if (!connected) {
                        vwNetworkStatus.setText("Offline");
                        vwNetworkStatus.setTextColor(ContextCompat.getColor(curActivity, R.color.colorRed));
                        vwNetworkStatus.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.cloud_error_32), null, null);
                        return;
                    }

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
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Disposing first stops pending onNext callbacks from reaching views or dialogs while the
        // activity is being torn down.
        disposables.dispose();
        super.onDestroy();

        try {
            // A failing close is swallowed so that destruction still completes.
            myDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

    }

    /**
     * Shows a Loading status, builds wh_list and loads local parameters off the main thread, then
     * sets the adapter and calls DataRefresh only when the status key is "0".
     */
    private void SetupPage() {

        dlg.StatusView(true, "Loading...");

        Observable.fromCallable(() -> {
            SparseArray<String> result = new SparseArray<>();

            try {
                wh_list = new ArrayList<>();

                // When the setting at key 948 is not "Y", every user gets the list from getSysWHs.
                // When it is "Y", only ADM users get that list and everyone else gets a single
                // entry for their DEFWH, e.g. DEFWH "03" gives the label "My Warehouse(03)".
                if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
                    wh_list = myDB.getSysWHs(GENESIS.CurrentProfile.CO,
                            GENESIS.CurrentProfile.BRANCH);
                } else {

                    if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
                        wh_list.add(0, new SYSWH(session.DEFWH, "My Warehouse" + "(" + session.DEFWH + ")"));
                    } else {
                        wh_list = myDB.getSysWHs(GENESIS.CurrentProfile.CO,
                                GENESIS.CurrentProfile.BRANCH);
                    }
                }


                // The parameter result replaces the empty array; its key 0 decides whether onNext
                // fills the form.
                result = GENESIS.LoadLocalParameters(curActivity);

            } catch (Exception e) {
                e.fillInStackTrace();
                // Any failure sets the status to a non-"0" code and puts a friendly message at key
                // 1, so onNext shows that message instead of filling the form.
                result.put(0, "E-0006");
                result.put(1, UserMessage.friendly(e));
            }
            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> info) {
                dlg.StatusView(false, "");
                try {
                    // An empty list still gets one "Default" entry, whose code falls back from the
                    // session default to the branch parameter at key 2 and finally to "01".
                    if (wh_list.isEmpty()) {
                        SYSWH syswh = new SYSWH();
                        syswh.WHNAME = "Default";
                        syswh.WH = session.DEFWH;
                        if (syswh.WH.isEmpty()) {
                            syswh.WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                        }

                        if (syswh.WH.isEmpty()) {
                            syswh.WH = "01";
                        }

                        wh_list.add(syswh);
                    }

                    SpSysWHAdapter adapter = new SpSysWHAdapter(curActivity, za.co.melsania.standalonetill.R.layout.combo_item,
                            za.co.melsania.standalonetill.R.id.txtTitle, wh_list);
                    spWH.setAdapter(adapter);

                    // A missing key 0 returns null, and the isEmpty call below then throws into
                    // the catch, which shows a friendly error.
                    String Status = info.get(0);
                    String ErrMsg = info.get(1);

                    // Both an empty status and a non-"0" status show ErrMsg; only "0" goes on to
                    // fill the controls.
                    if (Status.isEmpty()) {
                        dlg.ErrorDialog(ErrMsg);
                    } else if (Status.equalsIgnoreCase("0")) {
                        DataRefresh();
                    } else {
                        dlg.ErrorDialog(ErrMsg);
                    }
                } catch (Exception ex) {
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(Throwable e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Saves the header on an io thread; on success it records an app trigger and stores the batch
     * number in shared preferences, and the main thread then closes the screen with RESULT_OK.
     */
    private void SaveRecord(STKSTakeHead REC) {

        dlg.StatusView(true, "Saving...");

        Observable.fromCallable(() -> {

            // Existing count lines are fetched with the CO, BRANCH and BatchNo already in the
            // record, before the two lines below overwrite CO and BRANCH from the profile.
            List<STKSTakeCounts> DETAILS = DOCDB.getSTKSTakeCountss(REC.CO, REC.BRANCH, REC.BatchNo);

            // An empty BatchDate marks the first save: the date, the AP value from APFormat and
            // the status "O" are stamped only then, so edits keep their original values.
            if (REC.BatchDate.isEmpty()) {
                REC.BatchDate = GENESIS.dateFormat.format(new Date());
                REC.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                REC.Status = "O";
            }

            REC.CO = GENESIS.CurrentProfile.CO;
            REC.BRANCH = GENESIS.CurrentProfile.BRANCH;

            // The till number is parsed from the session string by String2Int before it is passed
            // in with the user code and device id.
            SparseArray<String> result = documentUtil.SaveStockTake(myDB, DOCDB, STKDB, REC, DETAILS, session.USERCODE, GENESIS.DEVICE_ID, Utils.String2Int(session.TILLNO));

            String status = Utils.Number_Map_String(result, 0);

            // BatchNo is read after SaveStockTake, so the trigger and the preferences get whatever
            // number that call leaves in REC.
            if (status.equalsIgnoreCase("0")) {
                myDB.createAppTrigger(REC.CO, REC.BRANCH, "STKCOUNT", "UPDATE",
                        "", "", "",
                        "", "", String.valueOf(REC.BatchNo), "");

                // The preferences file is named by the app_name string, and whatever reads
                // CURRENT_BATCHNO and PROCESS_TYPE must use that same name.
                SharedPreferences.Editor editor = curActivity.getSharedPreferences(curActivity.getString(za.co.melsania.standalonetill.R.string.app_name), MODE_PRIVATE).edit();
                editor.putString("CURRENT_BATCHNO", String.valueOf(REC.BatchNo)); // Storing string
                editor.putString("PROCESS_TYPE", "STOCKTAKE"); // Storing string
                editor.apply();

                // On success the status and message are replaced with "0" and "Done", so onNext
                // always sees a plain success pair.
                result.put(0, "0");
                result.put(1, "Done");
            }

            return result;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> info) {
                dlg.StatusView(false, "");
                try {
                    String Status = info.get(0);
                    String ErrMsg = info.get(1);

                    if (Status.isEmpty()) {
                        dlg.ErrorDialog(ErrMsg);
                    } else if (Status.equalsIgnoreCase("0")) {
                        // A failure to schedule the server work is only logged, so it never blocks
                        // returning the result.
                        try {
                            RegisterOnceService();
                        } catch (Throwable ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }

                        // The caller receives Status "0" and OPENSTKCOUNT true as extras with
                        // RESULT_OK.
                        Intent intent = new Intent();
                        intent.putExtra("Status", "0");
                        intent.putExtra("OPENSTKCOUNT", true);
                        setResult(RESULT_OK, intent);
                        curActivity.finish();

                    } else {
                        dlg.ErrorDialog(ErrMsg);
                    }
                } catch (Exception ex) {
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(Throwable e) {
                // The Saving status view is hidden here as well, so a failed save does not leave
                // it on screen.
                dlg.StatusView(false, "");
                dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        });
    }


    /**
     * Schedules server work through Utils on a separate plain thread; the work name is
     * "ONCE_GENESIS-SYSTEMS-" followed by CURRENT_APPID, so each app id gets its own name.
     */
    public void RegisterOnceService() {
        try {
            Log.d("GENESIS-SYSTEMS", "Run Once Trigger Check");
            // Errors on the new thread are logged there, because the outer catch only covers
            // creating and starting the thread.
            Thread thread = new Thread(() -> {
                try {
                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            thread.start();

        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", String.valueOf(ex.getMessage()));
        }
    }

}
