/*
 * Runs the page list of one stock-take batch. It loads the batch header named by the stored
 * CURRENT_BATCHNO, shows the batch's count pages in a grid, and lets the user add, rename, delete,
 * open, import or export a page. Database work runs on RxJava io threads and returns to the main
 * thread, and every subscription is kept in one CompositeDisposable. The header in curHDR is
 * shared by every action and is set only once SetupPage finishes. Closing either saves the batch
 * (status O) or authorizes it (status A) through DocumentUtil.SaveStockTake, then offers slip,
 * PDF, email or WhatsApp output before the activity finishes.
 */
package za.co.melsania.standalonetill.views.stk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.opencsv.CSVReader;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DisplayUtils;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPAGES;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.ui.secondarydisplays.MainDisplayActivity;
import za.co.melsania.standalonetill.views.widgets.GridPageTrolleyAdapter;

/**
 * Relies on the dlg helper inherited from MyAppActivity for every status overlay, success dialog
 * and error dialog. It also relies on the single launchActivity launcher for every child screen
 * and file picker it opens.
 */
public class TerminalSTKPagesActivity extends MyAppActivity {

    TextView txtHeader;
    /**
     * The secondary-screen window shown on the display that DisplayUtils picks as CUSTOMER. It is
     * kept so updateDisplays can compare its display id with the current one and then replace or
     * dismiss it.
     */
    private MainDisplayActivity presentation;
    private DisplayManager displayManager;
    private Display []displays;
    hubDB myDB;
    documentDB DOCDB;
    stockDB STKDB;
    private MyPrinter myPrinter;
    private LOCAL_SESSION session;
    private DocumentUtil docUtil;
    /**
     * Set to this at the start of onCreate. Dialogs and callbacks use it as their Context and call
     * finish() on it, so it must be assigned before any loader or dialog runs.
     */
    private MyAppActivity curActivity;
    private GridView listDoc;
    private View EmptyView;
    private TextView MessageEmpty;
    private GridPageTrolleyAdapter objAdapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the Disposable of every RxJava subscription made here, added in each onSubscribe.
     * onDestroy disposes them all, so a pending load, save, send or print stops delivering results
     * once the activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Slip bodies waiting to print, keyed by job id such as BATCH_42. PrintingSale clears and
     * fills it, and PrintLoop turns each entry into a print job. LinkedHashMap keeps the jobs in
     * the order they were put in.
     */
    final LinkedHashMap<String, StringBuilder> mySlips = new LinkedHashMap<>();
    /**
     * The page list from the most recent RefreshMethod load. It is reassigned on an io thread and
     * read by Out(), which shows the unfinished-count warning whenever it is not empty.
     */
    List<STKPAGES> PAGES = new ArrayList<>();
    /**
     * Header of the open batch, loaded by SetupPage on an io thread. It stays null until that load
     * succeeds. Page, save, authorize, import and print actions all read CO, BRANCH and BatchNo
     * from it.
     */
    private STKSTakeHead curHDR;
    /**
     * Page chosen for CSV import. importFromCSV stores it before opening the file picker, and
     * taskImportCSV reads it when the picked Uri comes back through the shared result callback,
     * which carries no page of its own.
     */
    private String SELECTED_PAGE_NO="";

    /**
     * Keeps the customer-display window in step with the current display list. If a CUSTOMER
     * display exists and no window is shown, one is created and shown. If the window sits on a
     * different display id, it is dismissed and recreated on the new display. If no such display
     * exists, any shown window is dismissed and the field reset to null.
     */
    private void updateDisplays()
    {
        displays = displayManager.getDisplays();
        Display dXdisplay = DisplayUtils.getSystemDisplayOfType(myDB, displays, "CUSTOMER");

        if (dXdisplay != null) {
            if (presentation == null) {
                presentation = new MainDisplayActivity(this, dXdisplay);
                presentation.show();
            } else if (presentation.getDisplay().getDisplayId() != dXdisplay.getDisplayId()) {
                presentation.dismiss();
                presentation = new MainDisplayActivity(this, dXdisplay);
                presentation.show();
            }
        } else if (presentation != null) {
            presentation.dismiss();
            presentation = null;
        }
    }
    /**
     * Close prompt used by the back key and the header back button, with two exits. Suspend
     * finishes and leaves CURRENT_BATCHNO stored. Cancel blanks CURRENT_BATCHNO first. Any
     * exception while building the dialog is swallowed, so in that case the activity stays open.
     */
    void Out()
    {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_query);
            TextView title = dialog.findViewById(R.id.title);
            TextView message = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            // The variable names are crossed with the view ids: btnNo holds the view with id
            // btnYes, and btnYes holds the view with id btnNo. The labels set below decide what
            // the user sees: Suspend on btnYes and Cancel on btnNo.
            Button btnNo = dialog.findViewById(R.id.btnYes);
            Button btnYes = dialog.findViewById(R.id.btnNo);
            // Suspend closes without touching the stored batch number, so CURRENT_BATCHNO still
            // names this batch after the activity finishes.
            btnYes.setOnClickListener(v -> {
                dialog.dismiss();
                curActivity.finish();
            });

            // Cancel writes an empty CURRENT_BATCHNO into the preferences named after the app,
            // then rebuilds the session from them before finishing. apply() saves asynchronously.
            // A failure shows a toast and skips finish(), but the dialog is still dismissed
            // afterwards.
            btnNo.setOnClickListener(v -> {
                try {
                    SharedPreferences.Editor prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                    prefs.putString("CURRENT_BATCHNO", "");
                    prefs.apply();
                    session = new LOCAL_SESSION(curActivity);
                    curActivity.finish();
                } catch (Exception e2) {
                    Toast.makeText(curActivity, UserMessage.friendly(e2, "clear the batch session"), Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            });

            btnYes.setText(getString(R.string.suspend));
            btnNo.setText(getString(R.string.cancel));

            title.setText(Utils.fromHtml("Closing"));
            // PAGES holds every page of the batch from the last load, so any page at all, even one
            // with no counts yet, turns the message into the red unfinished-count warning.
            if(PAGES.isEmpty()) {
                message.setText(Utils.fromHtml("Select Closing Method:"));
            }else{
                message.setText(Utils.fromHtml("<h2><font color='#ff0000'>YOU HAVE UNFINISHED COUNT</font></h2><br/><br/>Select Closing Method:"));
            }
            dialog.show();
        }catch(Exception e){
            e.fillInStackTrace();
        }
    }
    /**
     * Loads the global settings when SYSTEM_SETTINGS is empty, then finishes when no profile is
     * set. finish() only schedules the close, so onCreate still goes on to build the controls
     * after it.
     */
    void INI() {
        if (GENESIS.SYSTEM_SETTINGS.size() == 0) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }
    }
    /**
     * Wires the shared header bar: the Done button becomes New Page, and back routes to Out().
     * This runs in onCreate before SetupPage has loaded curHDR, so the header first reads
     * Manual-Batch; RefreshMethod rewrites it once the header is known.
     */
    void loadHeader_Controls(){
        Button btnBack  =  findViewById(za.co.melsania.genesissystems.R.id.btnBack);
        Button btnNew   =  findViewById(za.co.melsania.genesissystems.R.id.btnDone);
        btnNew.setText(Utils.fromHtml("New Page"));
        btnNew.setCompoundDrawablesWithIntrinsicBounds(null, null, Utils.getDrawable(curActivity, R.drawable.add_user_32), null);
        btnNew.setOnClickListener(v -> NewPage());
        txtHeader  =  findViewById(za.co.melsania.genesissystems.R.id.txtHeader);
        // CountMthd B marks a bulk batch. Any other value, or a null header, gets the manual
        // label. The batch number shown comes from the session, not from the header.
        if(curHDR != null && curHDR.CountMthd.equalsIgnoreCase("B"))
        {
            txtHeader.setText(Utils.fromHtml("Bulk-Batch <b>" + session.CURRENT_BATCHNO + "</b> Pages"));
        }else{
            txtHeader.setText(Utils.fromHtml("Manual-Batch <b>" + session.CURRENT_BATCHNO + "</b> Pages"));
        }
        btnBack.setOnClickListener(v -> Out());

    }
    /**
     * Finds the empty-state panel and its text. This must run before the first ShowRecords call,
     * which writes to both.
     */
    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }
    /**
     * Toggles between the grid and the empty-state panel, and resets the empty message each time.
     * It depends on loadEmpty_Controls and loadMain_Controls having found EmptyView, MessageEmpty
     * and listDoc.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No Page Found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Binds the grid, the swipe refresh and the Complete button. SetupPage is started last, so
     * every view that it and RefreshMethod touch has already been found.
     */
    void loadMain_Controls(){
        Button btnComplete = findViewById(R.id.btnComplete);
        listDoc = findViewById(R.id.lstRecords);
        swipeRefreshLayout = findViewById( R.id.swiperefresh );
        registerForContextMenu(listDoc);
        // The swipe spinner is stopped at once; RefreshMethod then shows its own status overlay
        // while it reloads.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing( false );
            RefreshMethod();
        } );
        // Complete opens DocDone, which reads curHDR directly. Before SetupPage succeeds that
        // header is null, and the resulting exception is caught in DocDone and shown as an error
        // dialog.
        btnComplete.setOnClickListener(v -> DocDone());
        SetupPage();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terminal_stkpages);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(this);
            DOCDB = documentDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            docUtil = new DocumentUtil();


            Binding();
            session = new LOCAL_SESSION(curActivity);
            myPrinter = new MyPrinter(curActivity);
            INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        }catch(Exception e){
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
    @Override
    public void onBackPressed() {
        Out();
    }
    @Override
    protected void onResume() {
        super.onResume();
        RegisterNetworkCheck();

    }
    /**
     * Acts only when system setting 70 is Y: it registers networkStatusReceiver for the
     * network_status action and starts NetworkCheckService. onPause checks the same setting, so
     * registration and removal stay paired as long as the setting does not change between them.
     */
    void RegisterNetworkCheck(){
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                IntentFilter intentFilter = new IntentFilter("network_status");
                // From Android 13 a receiver registered at runtime must declare whether it is
                // exported, so RECEIVER_EXPORTED is passed there; older releases use the
                // two-argument call.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
                    registerReceiver(networkStatusReceiver,intentFilter,Context.RECEIVER_EXPORTED);
                }else{
                    registerReceiver(networkStatusReceiver,intentFilter);
                }
                Intent serviceIntent = new Intent(this, NetworkCheckService.class);
                startService(serviceIntent);
            }
        }catch(Exception e){
            e.fillInStackTrace();
        }
    }
    /**
     * Listens for network_status broadcasts and reads the connected and server_reachable extras,
     * each false when missing. A null intent, or one with any other action, is ignored.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent != null && intent.getAction() != null && intent.getAction().equalsIgnoreCase("network_status")) {
                    boolean isConnected = intent.getBooleanExtra("connected", false);
                    boolean isReachable = intent.getBooleanExtra("server_reachable", false);
                }
            }catch(Exception e){
                e.fillInStackTrace();
            }
        }
    };
    @Override
    protected void onPause() {
        super.onPause();
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                unregisterReceiver(networkStatusReceiver);
                Intent serviceIntent = new Intent(this, NetworkCheckService.class);
                stopService(serviceIntent);
            }
        }catch(Exception e){
            e.fillInStackTrace();
        }
    }
    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
        try {
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
    /**
     * Long-press menu for one page with five actions: Count, Edit, Import CSV, Export CSV and
     * Delete. Each button runs its action and then dismisses the menu. A failure while building
     * the menu shows a friendly error dialog.
     */
    protected void DocOptions(final STKPAGES obj){
        try {

            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);
            Button btn5 = dialog.findViewById(R.id.btn5);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);
            btn5.setVisibility(View.VISIBLE);
            btn1.setText(Utils.fromHtml("Count"));
            btn2.setText(Utils.fromHtml("Edit"));
            btn3.setText(Utils.fromHtml("Import CSV"));
            btn4.setText(Utils.fromHtml("Export CSV"));
            btn5.setText(Utils.fromHtml("Delete"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,R.drawable.open_link_50),null,null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,R.drawable.open_link_50),null,null);
            btn5.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,R.drawable.delete_50),null,null);
            btn1.setOnClickListener(v -> {

                // Opens the counts screen for this page and passes the page code as PAGENO. Its
                // result returns through launchActivity, which reloads the page list.
                Intent intent = new Intent(curActivity, TerminalSTKCountsActivity.class);
                intent.putExtra("PAGENO",obj.PAGE);
                launchActivity.launch(intent);
                dialog.dismiss();
            });
            btn2.setOnClickListener(v -> {
                EditItem(obj);

                dialog.dismiss();
            });
            btn3.setOnClickListener(v -> {
                importFromCSV(obj);
                dialog.dismiss();
            });
            btn4.setOnClickListener(v -> {
                exportToCSV(obj);
                dialog.dismiss();
            });
            btn5.setOnClickListener(v -> {
                deleteItem(obj);
                dialog.dismiss();
            });
            title.setText(Utils.fromHtml("Page <b>#" + obj.PAGE_NAME  + "</b>"));
            dialog.show();
        }catch(Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }
    /**
     * Completion dialog for the batch. Save stores the batch with status O. Authorize, shown only
     * when STK access entry 71 is Y or S, leads to taskDone and status A. The note below tells the
     * user how each count method adjusts stock.
     */
    protected  void  DocDone()
    {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_terminal_done);
            TextView title = dialog.findViewById(R.id.title);
            TextView message = dialog.findViewById(R.id.message);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btnPark = dialog.findViewById(R.id.btnPark);
            Button btnPay = dialog.findViewById(R.id.btnPay);
            Button btnNoSlipPay = dialog.findViewById(R.id.btnNoSlipPay);
            btnPark.setVisibility(View.VISIBLE);
            btnPark.setText(Utils.fromHtml(getString(R.string.save)));
            btnPay.setText(Utils.fromHtml(getString(R.string.authorize)));
            btnPark.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.check_48), null, null);
            btnPay.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,R.drawable.check_double_48),null,null);
            btnNoSlipPay.setVisibility(View.GONE);
            // Entry 71 controls only whether the button is visible. The click handler checks
            // access again, this time also accepting the supervisor's entry.
            if(Utils.Number_Map_String(GENESIS.USER_STK_Access,71).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.USER_STK_Access,71).equalsIgnoreCase("S")){
                btnPay.setVisibility(View.VISIBLE);
            }else{
                btnPay.setVisibility(View.GONE);
            }
            // Save first dismisses the completion dialog and asks for confirmation. Only Yes runs
            // the save; No and close just dismiss the prompt.
            btnPark.setOnClickListener(v -> {
                dialog.dismiss();
                final GenesisDialog dialogX = new GenesisDialog(curActivity,Gravity.CENTER);
                dialogX.setContentView(za.co.melsania.genesissystems.R.layout.dialog_query);
                TextView title1 = dialogX.findViewById(za.co.melsania.genesissystems.R.id.title);
                TextView message1 = dialogX.findViewById(za.co.melsania.genesissystems.R.id.message);
                ImageButton btnClose1 = dialogX.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                btnClose1.setOnClickListener(vx -> dialogX.dismiss());
                Button btnYes = dialogX.findViewById(za.co.melsania.genesissystems.R.id.btnYes);
                Button btnNo = dialogX.findViewById(za.co.melsania.genesissystems.R.id.btnNo);
                btnNo.setOnClickListener(vx -> dialogX.dismiss());
                btnYes.setOnClickListener(vx -> {
                    try{
                        dialogX.dismiss();
                        // This save runs inside the click handler on the main thread, between
                        // showing and hiding the status overlay. The Authorize path runs its save
                        // on an io thread instead.
                        dlg.StatusView(true,"Saving Stock Take...");
                        // Every count row of the batch is sent, across all its pages, selected by
                        // company, branch and batch number.
                        List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(curHDR.CO,curHDR.BRANCH,curHDR.BatchNo);
                        curHDR.DTODate = GENESIS.dateFormat.format(new Date());
                        curHDR.DTOTime = GENESIS.timeFormat.format(new Date());
                        curHDR.DTOUser = session.USERCODE;
                        curHDR.DTOMacID = GENESIS.DEVICE_ID;
                        // Status O, which the email and WhatsApp summaries show as OPEN. It is
                        // written together with the date, time, user and device stamps.
                        curHDR.Status = "O";
                        // SaveStockTake answers with a SparseArray: entry 0 is "0" on success, and
                        // entry 1 holds the message shown on failure.
                        SparseArray<String> ret = docUtil.SaveStockTake(myDB, DOCDB, STKDB, curHDR, COUNTS, session.USERCODE, GENESIS.DEVICE_ID, Utils.String2Int(session.TILLNO));
                        // On success the stored batch number is blanked and the session rebuilt.
                        // PromptPrint is then called with DONE false, which prints the count slip
                        // rather than the summary.
                        if (Utils.Number_Map_String(ret, 0).equalsIgnoreCase("0")) {
                            SharedPreferences.Editor prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                            prefs.putString("CURRENT_BATCHNO", "");
                            prefs.apply();
                            session = new LOCAL_SESSION(curActivity);
                            PromptPrint(curHDR, false);
                        } else {
                            dlg.ErrorDialog(Utils.Number_Map_String(ret, 1));
                        }
                        dlg.StatusView(false, "");
                    }catch(Exception e){
                        dlg.StatusView(false, "");
                        Toast.makeText(curActivity,UserMessage.friendly(e,"save the stock take"),Toast.LENGTH_LONG).show();
                    }

                });

                btnNo.setText(R.string.no);
                btnYes.setText(R.string.yes);
                title1.setText(Utils.fromHtml(getString(R.string.save)));
                message1.setText(Utils.fromHtml("You have chosen to <b>"+getString(R.string.save)+"</b> the stock take. This will send the count to Server and it cannot be undone. Continue?"));
                dialogX.show();

            });
            // Authorize runs taskDone at once when the user's entry 71 is Y or the supervisor's
            // entry is already Y. When the user's entry is S, it asks for a supervisor sign-in
            // first. Any other value shows an access error listing the user group, user code,
            // module and task number.
            btnPay.setOnClickListener(v -> {
                if(Utils.Number_Map_String(GENESIS.USER_STK_Access,71).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,71).equalsIgnoreCase("Y")){
                    dialog.dismiss();
                    taskDone();
                }else if(Utils.Number_Map_String(GENESIS.USER_STK_Access,71).equalsIgnoreCase("S")){
                    // After a successful sign-in, taskDone runs only if the supervisor's entry 71
                    // is Y; otherwise nothing further happens and the completion dialog stays
                    // open. A failed sign-in shows its message, prefixed with Supervisor override
                    // failed.
                    GENESIS.SupervisorSignIn(TerminalSTKPagesActivity.this,myDB,"","STK",71,null,new ActionListenerCallback(){
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            if(Utils.Number_Map_String(result,0).equalsIgnoreCase("0")){
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,71).equalsIgnoreCase("Y")) {
                                    dialog.dismiss();
                                    taskDone();
                                }
                            }else{
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result,1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                        }
                    });
                    // The full-screen status overlay is hidden right after the sign-in request
                    // starts.
                    curActivity.dlg.StatusFullView(false,"");
                }else{
                    String msg = "You Don't Have Access Rights For Task<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>Usercode: <strong>" + session.USERCODE + "</strong><br/>Module: <strong>STK</strong><br/>Number: <strong>71</strong><br/>";
                    dlg.ErrorDialog(msg);
                    curActivity.dlg.StatusFullView(false,"");
                }

            });

            StringBuilder sb = new StringBuilder();
            sb.append("<b>");
            sb.append(curHDR.Details);
            sb.append("</b><br>");
            // For bulk batches (B) the note warns that uncounted products are adjusted to zero and
            // that the device may show a not-responding dialog. For other methods it says that
            // only counted products are adjusted.
            if (curHDR.CountMthd.equalsIgnoreCase("B")) {
                sb.append("NOTE:<br/> * Products Not Counted Will Be Adjusted To ZERO.<br/>* Device Might Get Not Responding Dialog, Be Patient.<br/>");
            } else {
                sb.append("NOTE: <br/>Only Products Counted Will Be Adjusted");
            }
            message.setText(Utils.fromHtml(sb.toString()));
            message.setVisibility(View.VISIBLE);
            title.setText(Utils.fromHtml("Batch <b>" + curHDR.BatchNo  + "</b>"));
            dialog.show();
        }catch(Exception e)
        {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
    /**
     * Authorizes the batch, with access entry 24 deciding the route. Y for the user or the
     * supervisor asks for confirmation and then submits. S asks for a supervisor sign-in. Anything
     * else shows an access error for task 24.
     */
    void taskDone(){
        if(Utils.Number_Map_String(GENESIS.USER_STK_Access,24).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,24).equalsIgnoreCase("Y")){
            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dialog_query);
            TextView title = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView message = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btnYes = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnYes);
            Button btnNo = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnNo);
            btnNo.setOnClickListener(v -> dialog.dismiss());
            // Yes dismisses the prompt and submits on an io thread; the result is handled back on
            // the main thread.
            btnYes.setOnClickListener(v -> {
                try{
                    dialog.dismiss();
                    dlg.StatusView(true,"Submitting Stock Take for Adjustment...");
                    Observable.fromCallable(() -> {
                        // As on the save path, the counts of the whole batch are loaded and the
                        // header stamped, but here the work runs inside the io callable.
                        List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(curHDR.CO,curHDR.BRANCH,curHDR.BatchNo);
                        curHDR.DTODate = GENESIS.dateFormat.format(new Date());
                        curHDR.DTOTime = GENESIS.timeFormat.format(new Date());
                        curHDR.DTOUser = session.USERCODE;
                        curHDR.DTOMacID = GENESIS.DEVICE_ID;
                        // Status A, which the email and WhatsApp summaries show as Adjusted
                        // (Closed).
                        curHDR.Status = "A";
                        // publishStatus is called from the io thread to change the overlay text
                        // while the save runs.
                        dlg.publishStatus("Saving Stock Take...");
                        return docUtil.SaveStockTake(myDB, DOCDB, STKDB, curHDR, COUNTS, session.USERCODE, GENESIS.DEVICE_ID, Utils.String2Int(session.TILLNO));

                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override public void onSubscribe(Disposable d) { disposables.add(d); }
                        @Override
                        public void onNext(@NonNull SparseArray<String> ret) {
                            try {
                                // Success blanks CURRENT_BATCHNO and calls PromptPrint with DONE
                                // true, which prints the summary slip. Failure shows entry 1 of
                                // the result. In both cases the overlay is hidden afterwards.
                                if (Utils.Number_Map_String(ret, 0).equalsIgnoreCase("0")) {
                                    SharedPreferences.Editor prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                    prefs.putString("CURRENT_BATCHNO", "");
                                    prefs.apply();
                                    PromptPrint(curHDR,true);
                                } else {
                                    dlg.ErrorDialog(Utils.Number_Map_String(ret, 1));
                                }
                                dlg.StatusView(false, "");
                            } catch (Exception e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }
                        // An Rx error hides the overlay and shows the friendly message.
                        @Override public void onError(@NonNull Throwable e) { dialog.dismiss(); dlg.StatusView(false, ""); dlg.ErrorDialog(UserMessage.friendly(e)); }
                        @Override public void onComplete() { }
                    });
                }catch(Exception e){
                    Toast.makeText(curActivity,UserMessage.friendly(e,"submit the stock take"),Toast.LENGTH_LONG).show();
                }

            });
            btnNo.setText(R.string.no);
            btnYes.setText(R.string.yes);
            title.setText(Utils.fromHtml(getString(R.string.authorize)));
            message.setText(Utils.fromHtml("You have chosen to <b>"+getString(R.string.authorize)+"</b> the stock take. The counted quantities will now be updated. This cannot be undone. Continue?"));
            dialog.show();
        }else if(Utils.Number_Map_String(GENESIS.USER_STK_Access,24).equalsIgnoreCase("S")){
            GENESIS.SupervisorSignIn(TerminalSTKPagesActivity.this,myDB,"","STK",24,null,new ActionListenerCallback(){
                @Override
                public void onActionComplete(SparseArray<String> result) {
                    if(Utils.Number_Map_String(result,0).equalsIgnoreCase("0")){
                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access,24).equalsIgnoreCase("Y")) {
                            taskDone();
                        }
                    }else{
                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result,1)));
                    }
                }

                @Override
                public void onActionError(Throwable e) {
                    dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(e));
                }
            });
            curActivity.dlg.StatusFullView(false,"");
        }else{
            String msg = "You Don't Have Access Rights For Task<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>Usercode: <strong>" + session.USERCODE + "</strong><br/>Module: <strong>STK</strong><br/>Number: <strong>24</strong><br/>";
            dlg.ErrorDialog(msg);
            curActivity.dlg.StatusFullView(false,"");
        }
    }
    /**
     * Prompts for a new page code and saves it as a page row of this batch. OK and the Enter,
     * numpad Enter and Search keys run the same steps. Success writes a STKCNTPAGE UPDATE trigger,
     * schedules the server sync, reloads the list and closes the dialog.
     */
    void NewPage()
    {
        final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_input);
        TextView title = dialog.findViewById(R.id.title);
        TextView message = dialog.findViewById(R.id.message);
        message.setText("Please Enter New Page!!");
        NoImeEditText txtPage = dialog.findViewById(R.id.txtInput);
        TextInputLayout vwPage = dialog.findViewById(R.id.vwInput);
        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog.dismiss());
        Button btnOk = dialog.findViewById(R.id.button);
        txtPage.setInputType(InputType.TYPE_CLASS_TEXT);
        vwPage.setHint("Page:");
        btnOk.setOnClickListener(v -> {
            // The text is not trimmed here, so only a completely empty field is rejected; EditItem
            // trims its input.
            String sPage = Objects.requireNonNull(txtPage.getText()).toString();
            if (sPage.isEmpty()) {
                txtPage.setError("Please Enter Valid Page");
                txtPage.requestFocus();
                return;
            }else{
                // Pages are stored under transaction type STKSTB with the batch number as DOCNO.
                // PAGE and PAGE_NAME both take the typed text, for example A1, and RefreshMethod
                // reads pages back by the same type and number.
                STKPAGES obj = new STKPAGES();
                obj.CO = curHDR.CO;
                obj.BRANCH = curHDR.BRANCH;
                obj.TXTP = "STKSTB";
                obj.DOCNO = String.valueOf(curHDR.BatchNo);
                obj.PAGE = sPage;
                obj.PAGE_NAME = sPage;
                // When the save fails, the dialog stays open with an error on the field so the
                // user can try again.
                if(DOCDB.updateSTKPAGES(obj)){
                    // The trigger row records the batch number and the page code.
                    // RegisterOnceService then schedules the one-off server work; its failures are
                    // only logged, so the page still counts as saved.
                    myDB.createAppTrigger(curHDR.CO, curHDR.BRANCH, "STKCNTPAGE", "UPDATE", "", "", "", "", "", String.valueOf(curHDR.BatchNo), sPage);
                    try {
                        RegisterOnceService();
                    } catch (Throwable e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                    RefreshMethod();
                }else{
                    txtPage.setError(":( Failed To Save Page");
                    txtPage.requestFocus();
                    return;
                }
            }

            dialog.dismiss();
        });

        // Hardware keys: Enter, numpad Enter or Search on key-down repeat the OK logic and consume
        // the event. Every other key returns false and is handled normally.
        txtPage.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_ENTER -> {

                        String sPage = Objects.requireNonNull(txtPage.getText()).toString();
                        if (sPage.isEmpty()) {
                            txtPage.setError("Please Enter Valid Page");
                            txtPage.requestFocus();
                            return true;
                        }else{
                            STKPAGES obj = new STKPAGES();
                            obj.CO = curHDR.CO;
                            obj.BRANCH = curHDR.BRANCH;
                            obj.TXTP = "STKSTB";
                            obj.DOCNO = String.valueOf(curHDR.BatchNo);
                            obj.PAGE = sPage;
                            obj.PAGE_NAME = sPage;
                            if(DOCDB.updateSTKPAGES(obj)){
                                myDB.createAppTrigger(curHDR.CO, curHDR.BRANCH, "STKCNTPAGE", "UPDATE", "", "", "", "", "", String.valueOf(curHDR.BatchNo), sPage);
                                try {
                                    RegisterOnceService();
                                } catch (Throwable e) {
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                                RefreshMethod();
                            }else{
                                txtPage.setError(":( Failed To Save Page");
                                txtPage.requestFocus();
                                return true;
                            }
                        }
                        dialog.dismiss();
                        return true;
                    }
                }
            }
            return false;
        });
        // Tapping the field opens the full on-screen keyboard. A result of 0 fills the field and
        // clicks OK, so confirming on that keyboard submits the page at once. Any other result is
        // shown as a toast.
        txtPage.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity,txtPage,true,new ActionListenerCallback(){
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String idx = Utils.Number_Map_String(result,0);
                        String message = Utils.Number_Map_String(result,1);
                        String data = Utils.Number_Map_String(result,2);
                        if(idx.equalsIgnoreCase("0")){
                            txtPage.setText(data);
                            btnOk.performClick();
                        }else{
                            Toast.makeText(curActivity,message,Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
            } catch (Exception e) {
                Log.e("INPUT", String.valueOf(e.getMessage()));
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
        title.setText(Utils.fromHtml("New Page"));
        dialog.show();
        // Focusing and then clicking the field opens the keyboard as soon as the dialog appears.
        txtPage.requestFocus();
        txtPage.performClick();
    }
    /**
     * Renames a page. The dialog is built inside a post to the main looper, so it opens on the UI
     * thread whatever thread calls this. A null page shows Invalid Page instead of the dialog.
     */
    void EditItem(final STKPAGES MOVE)
    {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (MOVE != null) {
                    final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
                    dialog.setContentView(R.layout.dialog_input);
                    TextView title = dialog.findViewById(R.id.title);
                    TextView message = dialog.findViewById(R.id.message);
                    message.setText("Please Enter Page!!");
                    final TextInputEditText txtPage = dialog.findViewById(R.id.txtInput);
                    ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(v -> dialog.dismiss());

                    txtPage.setText(MOVE.PAGE);
                    final Button btnOk = dialog.findViewById(R.id.button);
                    txtPage.setOnClickListener(v -> {
                        try {
                            Utils.OpenFullKeyboard(curActivity,txtPage,true,new ActionListenerCallback(){
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String idx = Utils.Number_Map_String(result,0);
                                    String message = Utils.Number_Map_String(result,1);
                                    String data = Utils.Number_Map_String(result,2);
                                    if(idx.equalsIgnoreCase("0")){
                                        txtPage.setText(data);
                                        btnOk.performClick();
                                    }else{
                                        curActivity.dlg.ErrorDialog(message);
                                    }
                                }

                                @Override public void onActionError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                    btnOk.setOnClickListener(v -> {
                        // The input is trimmed, so a page code made only of spaces counts as
                        // empty.
                        String sPage = Objects.requireNonNull(txtPage.getText()).toString().trim();
                        if (sPage.trim().isEmpty()) {
                            txtPage.setError("Field can't be empty");
                            txtPage.requestFocus();
                            return;
                        }

                        // The old code is kept before the page object is changed. Renaming A1 to
                        // A2 saves the page as A2, then moves this batch's count rows from A1 to
                        // A2, so the counts follow their page.
                        String xPage = MOVE.PAGE;
                        MOVE.PAGE = sPage;
                        MOVE.PAGE_NAME = sPage;
                        if(DOCDB.updateSTKPAGES(MOVE)){
                            DOCDB.updateSTKSTakeCount_Page(MOVE.CO, MOVE.BRANCH, curHDR.BatchNo, xPage,MOVE.PAGE);
                            // The trigger carries the new page code, not the old one.
                            myDB.createAppTrigger(curHDR.CO, curHDR.BRANCH, "STKCNTPAGE", "UPDATE", "", "", "", "", "", String.valueOf(curHDR.BatchNo), MOVE.PAGE);
                            try {
                                RegisterOnceService();
                            } catch (Throwable e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                            RefreshMethod();
                        }else{
                            txtPage.setError(":( Failed To Save Page");
                            txtPage.requestFocus();
                            return;
                        }
                        dialog.dismiss();
                    });
                    // The key handler mirrors OK, but it always consumes Enter, numpad Enter and
                    // Search, and it closes the dialog only after a successful save.
                    txtPage.setOnKeyListener((view, keyCode, event) -> {
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_SEARCH, KeyEvent.KEYCODE_NUMPAD_ENTER, KeyEvent.KEYCODE_ENTER -> {
                                    String sPAGE = Objects.requireNonNull(txtPage.getText()).toString().trim();
                                    if (sPAGE.trim().isEmpty()) {
                                        txtPage.setError("Field can't be empty");
                                        txtPage.requestFocus();
                                    } else {
                                        String xPage = MOVE.PAGE;
                                        MOVE.PAGE = sPAGE;
                                        MOVE.PAGE_NAME = sPAGE;
                                        if (DOCDB.updateSTKPAGES(MOVE)) {
                                            DOCDB.updateSTKSTakeCount_Page(MOVE.CO, MOVE.BRANCH, curHDR.BatchNo, xPage, MOVE.PAGE);
                                            myDB.createAppTrigger(curHDR.CO, curHDR.BRANCH, "STKCNTPAGE", "UPDATE", "", "", "", "", "", String.valueOf(curHDR.BatchNo), MOVE.PAGE);
                                            try {
                                                RegisterOnceService();
                                            } catch (Throwable e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                            RefreshMethod();
                                            dialog.dismiss();
                                        } else {
                                            txtPage.setError(":( Failed To Save Page");
                                            txtPage.requestFocus();
                                        }
                                    }
                                    return true;
                                }
                            }
                        }
                        return false;
                    });
                    title.setText(Utils.fromHtml("Edit Page Number:"));
                    dialog.show();
                } else {
                    dlg.ErrorDialog("Invalid Page");
                    dlg.StatusView(false, "");
                }

            } catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
                dlg.StatusView(false, "");
            }
        });
    }
    /**
     * Deletes a page as soon as Delete is picked, with no confirmation. It removes the page row by
     * RECID, then this batch's count rows with that page code, then writes a STKCNTPAGE DELETE
     * trigger and requests a sync. A null page does nothing. A database failure shows an error
     * dialog and skips the reload.
     */
    void deleteItem(final STKPAGES obj)
    {
        if(obj!=null){
            try {
                DOCDB.deleteSTKPAGES(obj.RECID);
                DOCDB.deleteSTKSTakeCount_Page(obj.CO, obj.BRANCH, curHDR.BatchNo, obj.PAGE);
                myDB.createAppTrigger(curHDR.CO, curHDR.BRANCH, "STKCNTPAGE", "DELETE", "", "", "", "", "", String.valueOf(curHDR.BatchNo), obj.PAGE);
                try {
                    RegisterOnceService();
                } catch (Throwable e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                RefreshMethod();
            }catch (Exception e) {
                dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }

    }
    /**
     * Writes one page's counts to a CSV file in GENESIS.EXPORTS_DIR and asks Utils.OpenFile to
     * open it. The header row is CODE,QUANTITY,SIZE,DESCRIPTION, and each count adds one row in
     * that column order, which taskImportCSV reads back through its four-column branch.
     */
    void exportToCSV(final STKPAGES obj){
        if(obj!=null){
            try {


                // The file name joins the counter name, batch number, counter id and page, for
                // example ANN_42_7_A1.csv. FileWriter overwrites an earlier export of the same
                // page.
                String FILE = session.CURRENT_COUNTERNAME + "_" + session.CURRENT_BATCHNO + "_" + session.CURRENT_COUNTER_ID + "_" + obj.PAGE  + ".csv";
                StringBuilder output = new StringBuilder();
                output.append("CODE");
                output.append(',');
                output.append("QUANTITY");
                output.append(',');
                output.append("SIZE");
                output.append(',');
                output.append("DESCRIPTION");
                output.append('\n');
                List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCounts_Page(obj.CO
                        , obj.BRANCH
                        , curHDR.BatchNo
                        , obj.PAGE);
                for (STKSTakeCounts COUNT : COUNTS) {
                    output.append(COUNT.StockCode);
                    output.append(',');
                    // Quantities go through Utils.RoundTo with zero places and are then cast to
                    // int, so a count of 2.0 is written as 2.
                    output.append(String.valueOf((int) Utils.RoundTo(COUNT.CountQty, 0)).replace(",", "."));
                    output.append(',');
                    output.append(COUNT.SizeCode);
                    output.append(',');
                    output.append(COUNT.Description1);
                    output.append('\n');
                }

                // The writer is flushed and closed before the existence check. OpenFile uses
                // launchActivity, and any non-empty string it returns is shown as an error. A
                // write failure throws into the catch and shows a friendly error.
                File outFile = new File(GENESIS.EXPORTS_DIR, FILE);
                FileWriter fw = new FileWriter(outFile);
                fw.append(output.toString());

                fw.flush();
                fw.close();
                if (outFile.exists()) {
                    String err = Utils.OpenFile(curActivity, outFile.getAbsolutePath(),".csv",launchActivity);
                    if(!err.isEmpty())
                    {
                        curActivity.dlg.ErrorDialog(err);
                    }

                }else{
                    dlg.ErrorDialog("Failed To Save CSV on <b>" + outFile.getAbsolutePath() + "</b>");
                }


            }catch (Exception e){
                dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }
    }
    /**
     * Remembers the page, then opens the system content picker for any openable file type. The
     * chosen Uri returns to launchActivity, which passes it to taskImportCSV. A page with an empty
     * code is refused before the picker opens.
     */
    void importFromCSV(final STKPAGES obj){
        if(obj!=null){
            try {
                SELECTED_PAGE_NO = obj.PAGE;
                if (!SELECTED_PAGE_NO.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.setType("*/*");
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    launchActivity.launch(intent);
                }else{
                    dlg.ErrorDialog("Please select a valid page.");
                    return;
                }
            }catch (Exception e){
                dlg.ErrorDialog(UserMessage.friendly(e));
            }


        }
    }
    /**
     * Reads the picked CSV row by row and writes a count line on the selected page for each row
     * whose code matches a stock item of this company and branch. Rows with fewer than three
     * columns, an empty code, a header code (CODE or STOCKCODE, in any case) or an unknown code
     * are skipped without notice.
     */
    private void taskImportCSV(Uri uri) {
        try {
            if(SELECTED_PAGE_NO.isEmpty()){
                dlg.ErrorDialog("Please select a valid page.");
                return;
            }
            ContentValues values = new ContentValues();
            // The stream, the reader and the CSVReader are closed by try-with-resources, also when
            // a row throws.
            try (InputStream inputStream = getContentResolver().openInputStream(uri);
                 InputStreamReader reader = new InputStreamReader(inputStream);
                 CSVReader csvReader = new CSVReader(reader)) {

                String[] nextLine;
                while ((nextLine = csvReader.readNext()) != null) {
                    // Four or more columns are read as code, quantity and size; any further
                    // columns, such as the exported description, are ignored. A file made by
                    // exportToCSV therefore re-imports here, and its CODE header row is skipped.
                    if (nextLine.length >= 4) {
                        String CODE = nextLine[0];
                        float QTY = Utils.String2Float(nextLine[1]);
                        String SIZE = nextLine[2];
                        if(!CODE.isEmpty() && !CODE.equalsIgnoreCase("STOCKCODE") && !CODE.equalsIgnoreCase("CODE")){
                            STKMaster stk = STKDB.getSTKMaster(curHDR.CO, curHDR.BRANCH, CODE);
                            if(stk!=null){
                                // GetSTKSTakeCount builds the count row from the stock item and
                                // company parameter 3. The file then supplies the quantity and
                                // size, and the code below adds the batch and page.
                                STKSTakeCounts count = Utils.GetSTKSTakeCount(myDB, stk, Utils.Number_Map_String(GENESIS.CO_Param,3));
                                count.CountQty = QTY;
                                // CountLinkQty scales the quantity by the item's UNITS: a quantity
                                // of 3 for an item with 12 units gives 36.
                                count.CountLinkQty = QTY * stk.UNITS;
                                count.SizeCode = SIZE;
                                count.BatchNo = curHDR.BatchNo;
                                count.PageNo = SELECTED_PAGE_NO;
                                // Each imported row is stamped with the current user code and user
                                // id, ANDROID as the scanner file, and the current DTO time.
                                count.CountName = GENESIS.CURRENT_USERCODE;
                                count.CounterID = Utils.String2Int(GENESIS.CURRENT_USERID);
                                count.ScannerFile = "ANDROID";
                                count.ScannerDTO = GENESIS.DTO.format(new Date());
                                // Each row is written as soon as it is read. If a later row
                                // throws, the rows before it stay saved and the error is logged
                                // and shown.
                                DOCDB.updateSTKSTakeCount(count);
                            }
                        }


                    }else if (nextLine.length >= 3) {
                        // Exactly three columns are read as code, a main quantity and a second
                        // quantity, with no size column.
                        String CODE = nextLine[0];
                        float mQTY = Utils.String2Float(nextLine[1]);
                        float sQTY = Utils.String2Float(nextLine[2]);
                        // The second quantity is used only when the main one is zero: ABC,0,5
                        // imports 5, while ABC,4,5 imports 4.
                        float QTY = mQTY;
                        if(QTY==0f){
                            QTY = sQTY;
                        }
                        if(!CODE.isEmpty() && !CODE.equalsIgnoreCase("STOCKCODE") && !CODE.equalsIgnoreCase("CODE")){
                            STKMaster stk = STKDB.getSTKMaster(curHDR.CO, curHDR.BRANCH, CODE);
                            if(stk!=null){
                                STKSTakeCounts count = Utils.GetSTKSTakeCount(myDB, stk, Utils.Number_Map_String(GENESIS.CO_Param,3));
                                count.CountQty = QTY;
                                count.CountLinkQty = QTY * stk.UNITS;
                                count.BatchNo = curHDR.BatchNo;
                                count.PageNo = SELECTED_PAGE_NO;
                                count.CountName = GENESIS.CURRENT_USERCODE;
                                count.CounterID = Utils.String2Int(GENESIS.CURRENT_USERID);
                                count.ScannerFile = "ANDROID";
                                count.ScannerDTO = GENESIS.DTO.format(new Date());
                                DOCDB.updateSTKSTakeCount(count);
                            }
                        }

                    }

                    values.clear();
                }
            }
            // The pages reload after the whole file has been read. If an exception is thrown,
            // the catch reloads them, so the rows saved before it show.
            RefreshMethod();
        } catch (Exception e) {
            Log.e("TAG", e.toString());
            dlg.ErrorDialog(UserMessage.friendly(e));
            RefreshMethod();
        }
    }
    /**
     * Loads the batch header on an io thread, then reloads the pages on the main thread. The
     * callable returns a SparseArray with a code in entry 0 and a message in entry 1: 0 on
     * success, X when no profile can be found, E-0013 when the batch is missing, and E-0006 when
     * anything throws.
     */
    private void SetupPage(){
        dlg.StatusView(true, "Loading Stock Take...");
        Observable.fromCallable(() -> {
            SparseArray<String> ret = new SparseArray<>();
            try {
                // When the profile is still missing, it is initialised again from the session's
                // app id and module before the method gives up with X.
                if (GENESIS.CurrentProfile == null) {
                    GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                }
                if (GENESIS.CurrentProfile == null) {
                    ret.put(0, "X");
                    ret.put(1, "App profile not found. Please log in again.");
                    return ret;
                }

                dlg.publishStatus("Loading Header...");
                // The batch is looked up by the session's CURRENT_BATCHNO, converted with
                // String2Int, within the profile's company and branch.
                curHDR = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(session.CURRENT_BATCHNO));

                // Validate that the batch actually loaded from the database.
                if (curHDR == null || curHDR.BatchNo <= 0) {
                    ret.put(0, "E-0013");
                    ret.put(1, "Stock take batch #" + session.CURRENT_BATCHNO + " was not found. It may have been deleted or not yet created.");
                    return ret;
                }

                ret.put(0, "0");
                ret.put(1, "Stock take loaded successfully");
                return ret;
            } catch (Exception e) {
                e.fillInStackTrace();
                ret.put(0, "E-0006");
                ret.put(1, UserMessage.friendly(e));
                return ret;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override public void onSubscribe(Disposable d) { disposables.add(d); }
            @Override
            public void onNext(@NonNull SparseArray<String> result) {
                dlg.StatusView(false, "");
                try {
                    String idx = Utils.Number_Map_String(result, 0);
                    String message = Utils.Number_Map_String(result, 1);
                    // An empty code only shows the message. Any non-zero code shows it and, when
                    // that dialog closes, returns RESULT_OK with Status 1 and an empty DEBMaster
                    // to the caller, then finishes.
                    if (idx.isEmpty()) {
                        dlg.ErrorDialog(message);
                    } else {
                        if (idx.equalsIgnoreCase("0")) {
                            // Success goes straight to RefreshMethod, which depends on curHDR
                            // having just been set.
                            RefreshMethod();
                        } else {
                            dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback(){
                                @Override public void onClose() {
                                    // Finish the request activity and return the result to the activity that started it
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("Status", "1");
                                    returnIntent.putExtra("DEBMASTER", new DEBMaster());
                                    curActivity.setResult(RESULT_OK, returnIntent);
                                    curActivity.finish();
                                }
                                @Override
                                public void onError(Throwable error) { }
                            });
                        }
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }
            @Override public void onError(@NonNull Throwable e) { dlg.ErrorDialog(UserMessage.friendly(e)); }
            @Override public void onComplete() {  }
        });
    }
    /**
     * Reloads the batch's page list and rebinds the grid. The header text is written again first,
     * because curHDR may only now be known.
     */
    private void RefreshMethod(){
        if(curHDR != null && curHDR.CountMthd.equalsIgnoreCase("B"))
        {
            txtHeader.setText(Utils.fromHtml("Bulk-Batch <b>" + session.CURRENT_BATCHNO + "</b> Pages"));
        }else{
            txtHeader.setText(Utils.fromHtml("Manual-Batch <b>" + session.CURRENT_BATCHNO + "</b> Pages"));
        }
        dlg.StatusView(true, "Loading Stock Take Pages...");
        Observable.fromCallable(() -> {
            try{
                // Pages are read by company, branch, type STKSTB and the batch number as text,
                // matching how NewPage stores them. If the query throws, including when curHDR is
                // null, the exception is swallowed and the previous PAGES list is returned.
                PAGES = DOCDB.getSTKPAGES(curHDR.CO,curHDR.BRANCH,"STKSTB",String.valueOf(curHDR.BatchNo));
            }catch(Exception e){
                e.fillInStackTrace();

            }
            return PAGES;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKPAGES>>() {
            @Override public void onSubscribe(Disposable d) { disposables.add(d); }
            @Override
            public void onNext(@NonNull final List<STKPAGES> models) {
                dlg.StatusView(false, "");
                try {
                    if (models != null) {
                        // A new adapter, which also receives DOCDB, is made on every reload. Both
                        // listeners capture this load's list, so a tapped position always indexes
                        // the list the grid is showing.
                        objAdapter = new GridPageTrolleyAdapter(curActivity, models,DOCDB);
                        listDoc.setAdapter(objAdapter);
                        // Tapping a page opens its counts screen, the same as Count in the options
                        // menu.
                        listDoc.setOnItemClickListener((adapterView, view, i, l) -> {
                            try {
                                STKPAGES obj = models.get(i);

                                if (obj != null){
                                    Intent intent = new Intent(curActivity, TerminalSTKCountsActivity.class);
                                    intent.putExtra("PAGENO",obj.PAGE);
                                    launchActivity.launch(intent);
                                }
                            } catch (Exception ie) {
                                dlg.ErrorDialog(UserMessage.friendly(ie));
                            }
                        });
                        // A long press opens DocOptions and returns true, so the press is
                        // consumed.
                        listDoc.setOnItemLongClickListener((parent, view, position, id) -> {
                            try {
                                STKPAGES obj = models.get(position);

                                if (obj != null){

                                    DocOptions(obj);
                                }
                            } catch (Exception ie) {
                                dlg.ErrorDialog(UserMessage.friendly(ie));
                            }
                            return true;
                        });
                        // An empty list shows the No Page Found panel in place of the grid.
                        ShowRecords(!models.isEmpty());
                        // Any error text left in the hub database's DBERROR is shown after the
                        // grid is bound.
                        if (!myDB.DBERROR.isEmpty()) {
                            dlg.ErrorDialog(myDB.DBERROR);
                        }
                    } else {
                        // A null list hides the grid, clears the overlay and reports the record as
                        // not found.
                        ShowRecords(false);
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog("Oops, that record could not be found.<br/><br/>Please refresh and try again.");
                    }
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }
            @Override public void onError(@NonNull Throwable e) { dlg.ErrorDialog(UserMessage.friendly(e)); }
            @Override public void onComplete() {  }
        });

    }
    /**
     * One launcher serves the counts screen, the CSV file picker and the file opened after an
     * export, so this callback sorts results by what they carry. Only RESULT_OK with data is
     * examined. RefreshMethod runs at the end for every result, cancelled ones included.
     */
    final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        // There are no request codes
                        Intent data = result.getData();
                        if (data != null) {

                            // The session is rebuilt from storage before anything else in the
                            // callback reads it.
                            session = new LOCAL_SESSION(curActivity);
                            Bundle bundle = data.getExtras();
                            Uri csvUri = data.getData();
                            String status = "";
                            String msg = "";
                            if (bundle != null) {

                                if (bundle.containsKey("Status")) {
                                    status = bundle.getString("Status");
                                }
                                if (bundle.containsKey("Message")) {
                                    msg = bundle.getString("Message");
                                }
                                // When both keys are present, MSG replaces Message.
                                if(bundle.containsKey("MSG")){
                                    msg = bundle.getString("MSG");
                                }
                            }
                            // Any OK result that carries a data Uri is treated as a picked CSV and
                            // imported into SELECTED_PAGE_NO.
                            if(csvUri != null) {
                                taskImportCSV(csvUri);
                            }
                            // Status is compared in lower case, so X or x finishes. 0 shows any
                            // message as a success and reloads, 1 shows any message as an error,
                            // and other values do nothing here.
                            switch (Objects.requireNonNull(status).toLowerCase()) {
                                case "0" -> {
                                    if (!msg.isEmpty()) {
                                        dlg.SuccessDialog(msg);
                                    }
                                    RefreshMethod();
                                }
                                case "1" -> {
                                    if (!Objects.requireNonNull(msg).isEmpty()) {
                                        dlg.ErrorDialog(msg);
                                    }
                                }
                                case "x" -> {
                                    curActivity.finish();
                                }
                            }
                        }
                    }
                    RefreshMethod();
                }
            });
    /**
     * Offers output after a save or an authorize. DONE picks the summary slip (true) or the count
     * slip (false). Each result branch ends in finish(), either directly or when its error dialog
     * closes.
     */
    void PromptPrint(final STKSTakeHead HEAD, final boolean DONE){
        try {
            // With system setting 911 Y the user is asked Slip, No or Other; otherwise the output
            // options open directly.
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,911).equalsIgnoreCase("Y")){

                final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_query);
                TextView title = dialog.findViewById(R.id.title);
                TextView message = dialog.findViewById(R.id.message);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                // Closing the prompt finishes the activity, just as No does.
                btnClose.setOnClickListener(v -> {
                    dialog.dismiss();
                    curActivity.finish();
                });
                // Names and ids are crossed again: btnNo is the view with id btnYes and is
                // labelled Slip, and btnYes is the view with id btnNo and is labelled No.
                Button btnNo = dialog.findViewById(R.id.btnYes);
                Button btnYes = dialog.findViewById(R.id.btnNo);
                Button btnOther = dialog.findViewById(R.id.btnMore);
                // Slip prints at once. Code 0 finishes; any other code, an empty code or an error
                // shows a dialog that finishes when it closes. A thrown exception shows a toast
                // and finishes.
                btnNo.setOnClickListener(v -> {
                    try {
                        PrintingSale(HEAD,DONE,new ActionListenerCallback(){
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String idx = Utils.Number_Map_String(result, 0);
                                String msg = Utils.Number_Map_String(result, 1);
                                if (!idx.isEmpty()) {
                                    if (idx.equalsIgnoreCase("0")) {
                                        curActivity.finish();
                                    } else {
                                        curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                curActivity.finish();
                                            }
                                        });
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(msg
                                            , new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    curActivity.finish();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    curActivity.finish();
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                if(e!=null){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e)
                                            , new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    curActivity.finish();
                                                }

                                                @Override
                                                public void onError(Throwable err) {
                                                    curActivity.finish();
                                                }
                                            });
                                }else{
                                    curActivity.finish();
                                }
                            }
                        });
                    }catch (Exception ex){
                        Toast.makeText(curActivity,UserMessage.friendly(ex,"print that selection"),Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }
                    dialog.dismiss();
                });
                btnYes.setOnClickListener(v -> {
                    dialog.dismiss();
                    curActivity.finish();
                });
                // Other opens the Slip, PDF, eMail and WhatsApp choices, using the same finishing
                // callback.
                btnOther.setOnClickListener(v -> {
                    try {
                        PrintOptions(HEAD,DONE,new ActionListenerCallback(){
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String idx = Utils.Number_Map_String(result, 0);
                                String msg = Utils.Number_Map_String(result, 1);
                                if (!idx.isEmpty()) {
                                    if (idx.equalsIgnoreCase("0")) {
                                        curActivity.finish();
                                    } else {
                                        curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                curActivity.finish();
                                            }
                                        });
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(msg
                                            , new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    curActivity.finish();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    curActivity.finish();
                                                }
                                            });
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                if(e!=null){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e)
                                            , new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    curActivity.finish();
                                                }

                                                @Override
                                                public void onError(Throwable err) {
                                                    curActivity.finish();
                                                }
                                            });
                                }else{
                                    curActivity.finish();
                                }
                            }
                        });

                    }catch (Exception ex){
                        Toast.makeText(curActivity,UserMessage.friendly(ex,"reprint that selection"),Toast.LENGTH_LONG).show();
                        curActivity.finish();
                    }
                    dialog.dismiss();
                });
                btnYes.setText(getString(R.string.no));
                btnNo.setText(getString(R.string.slip));
                btnOther.setText(getString(R.string.other));
                btnOther.setVisibility(View.VISIBLE);
                btnYes.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.no_print_32), null, null);
                btnNo.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,R.drawable.print_32),null,null);
                btnOther.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,R.drawable.view_more_30),null,null);
                title.setText(Utils.fromHtml("Receipt"));
                message.setText(Utils.fromHtml("Do you want receipt <strong>Print-Out</strong>?"));
                dialog.show();

            }else{
                // With setting 911 off, the options dialog opens directly, and its callback treats
                // results the same way as the prompt above.
                PrintOptions(HEAD,DONE,new ActionListenerCallback(){
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String idx = Utils.Number_Map_String(result,0);
                        String msg = Utils.Number_Map_String(result,1);
                        if(!idx.isEmpty()){
                            if(idx.equalsIgnoreCase("0")){
                                curActivity.finish();
                            }else{
                                curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        curActivity.finish();
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.finish();
                                    }
                                });
                            }
                        }else{
                            curActivity.dlg.ErrorDialog(msg
                                    , new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });
                        }
                    }
                    @Override
                    public void onActionError(Throwable e) {
                        if(e!=null){
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e)
                                    , new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            curActivity.finish();
                                        }
                                    });
                        }else{
                            curActivity.finish();
                        }
                    }
                });
            }
        }catch(Exception e){
            // If building the prompt fails, the activity finishes without any output.
            e.fillInStackTrace();
            curActivity.finish();
        }
    }
    /**
     * Lists the output choices for the batch and forwards their results to AEVENT. Slip, eMail and
     * WhatsApp pass their outcome on. PDF only opens the file and leaves this dialog open, and
     * closing the dialog calls nothing, so in those two cases the caller is not told and the
     * activity stays open.
     */
    protected void PrintOptions(final STKSTakeHead HEAD, final boolean DONE, final ActionListenerCallback AEVENT){
        try {

            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            TextView title = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = dialog.findViewById(za.co.melsania.genesissystems.R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // WhatsApp appears only when system parameter 197 is Y.
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param,197).equalsIgnoreCase("Y")? View.VISIBLE : View.GONE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,za.co.melsania.genesissystems.R.drawable.mail_50),null,null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null,Utils.getDrawable(curActivity,za.co.melsania.genesissystems.R.drawable.whatsapp_50),null,null);
            btn1.setOnClickListener(v -> {
                PrintingSale(HEAD,DONE,new ActionListenerCallback(){
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        AEVENT.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        AEVENT.onActionError(e);
                    }
                });
                dialog.dismiss();
            });
            // PDF builds the file on an io thread from the branch, warehouse, summaries and
            // counts, passing an empty path, then opens it with Utils.OpenPDF on the main thread.
            btn2.setOnClickListener(v -> {
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        SysBranch branch = myDB.getSysBranch(HEAD.CO, HEAD.BRANCH);
                        SYSWH wh = myDB.getSysWH(HEAD.CO, HEAD.BRANCH, HEAD.WH);
                        List<STKSTakeSummary> SUMMARIES = DOCDB.getSTKSTakeSummary(HEAD.CO,HEAD.BRANCH,HEAD.BatchNo);
                        List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(HEAD.CO,HEAD.BRANCH,HEAD.BatchNo);

                        return  PrintUtil.GenerateSTKTAKE_PDF(curActivity,branch,"",HEAD,wh,SUMMARIES,COUNTS);

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        // Returning null here makes RxJava's fromCallable signal a
                        // NullPointerException, so a failed build reaches onError and its Failed
                        // to generate file message rather than onNext.
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override public void onSubscribe(Disposable d) { disposables.add(d); }
                    @Override
                    public void onNext(@NonNull final File file) {
                        curActivity.dlg.StatusView(false, "");
                        try {

                            if (file != null) {
                                Utils.OpenPDF(curActivity, file);

                            }
                        } catch (Exception e) {
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }
                    @Override public void onError(@NonNull Throwable e) { dlg.ErrorDialog("Failed to generate file"); }
                    @Override public void onComplete() {  }
                });
            });
            // eMail and WhatsApp dismiss the options first and then open their own dialogs.
            btn3.setOnClickListener(v -> {
                dialog.dismiss();
                Email_Document(HEAD,new ActionListenerCallback(){
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        AEVENT.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        AEVENT.onActionError(e);
                    }
                });
            });
            btn4.setOnClickListener(v -> {
                dialog.dismiss();
                WhatsApp_Document(HEAD,new ActionListenerCallback(){
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        AEVENT.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        AEVENT.onActionError(e);
                    }
                });
            });
            title.setText(Utils.fromHtml("Print <b>#" + HEAD.BatchNo + "</b>"));
            dialog.show();
        }catch(Exception e){
            AEVENT.onActionError(e);
        }

    }
    /**
     * Queues the batch PDF for email rather than sending it directly. It prefills the branch
     * email, uses the batch details as subject and a default body, builds the PDF on an io thread,
     * saves a MailTrigger pointing at the file, and registers the mail worker. The close button
     * reports X Cancelled through AEVENT, which PromptPrint shows as an error before finishing.
     */
    private  void  Email_Document(final STKSTakeHead HEAD,final ActionListenerCallback AEVENT)
    {
        try {
            SysBranch BRANCH = myDB.getSysBranch(HEAD.CO,HEAD.BRANCH);

            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);
            TextView title = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView txtHdr = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);

            ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                SparseArray<String> ERET = new SparseArray<>();
                ERET.put(0, "X");
                ERET.put(1, "Cancelled");
                AEVENT.onActionComplete(ERET);
                dialog.dismiss();
            });
            final NoImeEditText txtEmail = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            // Each field opens the full keyboard with its flag false. Result 0 fills the field,
            // any other result shows its message, and keyboard errors are ignored.
            txtEmail.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,txtEmail,false,new ActionListenerCallback(){
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String idx = Utils.Number_Map_String(result,0);
                            String message = Utils.Number_Map_String(result,1);
                            String data = Utils.Number_Map_String(result,2);
                            if(idx.equalsIgnoreCase("0")){
                                txtEmail.setText(data);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            final NoImeEditText txtSubject = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtSubject);
            TextInputLayout vwSubject = dialog.findViewById(za.co.melsania.genesissystems.R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,txtSubject,false,new ActionListenerCallback(){
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String idx = Utils.Number_Map_String(result,0);
                            String message = Utils.Number_Map_String(result,1);
                            String data = Utils.Number_Map_String(result,2);
                            if(idx.equalsIgnoreCase("0")){
                                txtSubject.setText(data);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            final NoImeEditText txtMessage = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,txtMessage,false,new ActionListenerCallback(){
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String idx = Utils.Number_Map_String(result,0);
                            String message = Utils.Number_Map_String(result,1);
                            String data = Utils.Number_Map_String(result,2);
                            if(idx.equalsIgnoreCase("0")){
                                txtMessage.setText(data);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            final Button btnOk = dialog.findViewById(za.co.melsania.genesissystems.R.id.button);

            vwSubject.setVisibility(View.VISIBLE);
            StringBuilder sb = new StringBuilder();

            // Status codes are shown as words: O is OPEN, P Pending Adjustment, C Counting, and A
            // Adjusted (Closed); any other code is shown as it is. Status must not be null, since
            // toUpperCase is called on it.
            switch (HEAD.Status.toUpperCase()) {
                case "O" -> sb.append("Status: <b>OPEN</b><br>");
                case "P" -> sb.append("Status: <b>Pending Adjustment</b><br>");
                case "C" -> sb.append("Status: <b>Counting</b><br>");
                case "A" -> sb.append("Status: <b>Adjusted (Closed)</b><br>");
                default -> sb.append("Status: <b>").append(HEAD.Status).append("</b><br>");
            }
            // The three values go through Utils.format2Decimal; the batch date is shown as stored.
            sb.append("<br>Count Value: <b>")
                    .append(Utils.format2Decimal(HEAD.CountValue))
                    .append("</b><br>Stock Value: <b>")
                    .append(Utils.format2Decimal(HEAD.StockValue))
                    .append("</b><br>Adjust Value: <b>")
                    .append(Utils.format2Decimal(HEAD.AdjustValue))
                    .append("</b><br>Batch Date: <b>")
                    .append(HEAD.BatchDate).append("</b>");

            txtHdr.setText(Utils.fromHtml(sb.toString()));

            txtHdr.setVisibility(View.VISIBLE);
            // The address defaults to the branch email and the subject to the batch Details, and
            // both can be edited before sending.
            txtEmail.setText(BRANCH.BREmail);
            txtSubject.setText(HEAD.Details);
            txtMessage.setText("Please find attached document.");
            btnOk.setOnClickListener(v -> {
                final String mEmail = Objects.requireNonNull(txtEmail.getText()).toString();
                final String mMessage = Objects.requireNonNull(txtMessage.getText()).toString();
                final String mSubject = Objects.requireNonNull(txtSubject.getText()).toString();
                // Fields are checked in the order address, subject, body. The first empty one gets
                // an error, and the dialog stays open.
                if(mEmail.isEmpty()){
                    txtEmail.setError("Please enter to address(s)");
                    return;
                }
                if(mSubject.isEmpty()){
                    txtSubject.setError("Please enter subject");
                    return;
                }
                if(mMessage.isEmpty()){
                    txtMessage.setError("Please enter message body");
                    return;
                }else{
                    curActivity.dlg.StatusView(true,"Generating file(s)...");
                    Observable.fromCallable(() -> {
                        SparseArray<String> ret = new SparseArray<>();
                        try{
                            // The trigger starts with status 0 and zero tries, with task and type
                            // STKTAKE and the batch number as DOCNO, stamped with the request
                            // date, time and user.
                            MailTrigger MAIL = new MailTrigger();
                            MAIL.CO = HEAD.CO;
                            MAIL.BRANCH = HEAD.BRANCH;
                            MAIL.TASK_ACTION = "";
                            MAIL.TRIES = 0;
                            MAIL.TASK = "STKTAKE";
                            MAIL.MAIL_TO = mEmail;
                            MAIL.MAIL_BODY = mMessage;
                            MAIL.MAIL_SUBJECT = mSubject;
                            MAIL.TXTP = "STKTAKE";
                            MAIL.DOCNO = String.valueOf(HEAD.BatchNo);
                            MAIL.REQ_DATE = GENESIS.dateFormat.format(new Date());
                            MAIL.REQ_TIME = GENESIS.timeFormat.format(new Date());
                            MAIL.REQ_USER = GENESIS.CURRENT_USERCODE;
                            MAIL.STATUS = "0";
                            MAIL.STOCKCODE = "";
                            MAIL.LINKCODE = "";
                            MAIL.ACCOUNT = "";
                            SYSWH WH = myDB.getSysWH(HEAD.CO, HEAD.BRANCH, HEAD.WH);
                            List<STKSTakeSummary> SUMMARIES = DOCDB.getSTKSTakeSummary(HEAD.CO,HEAD.BRANCH,HEAD.BatchNo);
                            List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(HEAD.CO,HEAD.BRANCH,HEAD.BatchNo);

                            // The PDF goes to GENESIS.PDF_DIR as COUNT_ plus the batch number, for
                            // example COUNT_42.pdf. Any existing file of that name is deleted
                            // first, and failures to delete are ignored.
                            String FILE = "COUNT_" + HEAD.BatchNo + ".pdf";
                            File pdfSale = new File(GENESIS.PDF_DIR, FILE);
                            try {
                                if(pdfSale.exists()) {
                                    pdfSale.delete();
                                }
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }


                            File pdfFinance = PrintUtil.GenerateSTKTAKE_PDF(curActivity,BRANCH,pdfSale.getPath(),HEAD,WH,SUMMARIES,COUNTS);
                            // Without a file no trigger is saved, and the user is told.
                            if(pdfFinance == null){
                                ret.put(0, "X");
                                ret.put(1, "Whoops, the file could not be created. Please try again.");
                                return ret;
                            }
                            // PARAM_1 carries the absolute path of the generated PDF, so the
                            // trigger points at the file to attach.
                            MAIL.PARAM_1 = pdfFinance.getAbsolutePath();

                            // The result is 0 with Mail Trigger Saved when the row is stored, and
                            // X otherwise.
                            if(myDB.updateMailTrigger(MAIL))
                            {
                                ret.put(0,"0");
                                ret.put(1,"Mail Trigger Saved");
                            }else{
                                ret.put(0,"X");
                                ret.put(1,"Failed to create Mail trigger");
                            }


                        }catch(Exception e){
                            e.fillInStackTrace();
                            ret.put(0,"X");
                            ret.put(1,UserMessage.friendly(e));
                        }

                        return ret;
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                        @Override public void onSubscribe(Disposable d) { disposables.add(d); }
                        @Override
                        public void onNext(@NonNull final SparseArray<String> result) {
                            curActivity.dlg.StatusView(false, "");
                            try {

                                // The mail worker is registered for every result, X included, and
                                // AEVENT then receives the result unchanged.
                                Utils.RegisterMailWork(curActivity,"MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                AEVENT.onActionComplete(result);

                            } catch (Exception e) {
                                AEVENT.onActionError(e);
                            }
                        }
                        @Override public void onError(@NonNull Throwable e) {
                            AEVENT.onActionError(e);
                        }
                        @Override public void onComplete() {  }
                    });



                }

                // The dialog closes only after all three fields pass; the PDF build and trigger
                // save continue in the background.
                dialog.dismiss();
            });
            title.setText(Utils.fromHtml("eMail <b>#" + HEAD.BatchNo + "</b>"));
            dialog.show();

        }catch(Exception e){
            e.fillInStackTrace();
            AEVENT.onActionError(e);
        }
    }
    /**
     * Sends the batch PDF as a prepaid WhatsApp message through GenChatUtil. The number defaults
     * to the branch telephone and the message to a default text. The PDF is built and sent on an
     * io thread, and the result goes to AEVENT.
     */
    private  void  WhatsApp_Document(final STKSTakeHead HEAD,final ActionListenerCallback AEVENT)
    {
        try {

            SysBranch BRANCH = myDB.getSysBranch(HEAD.CO,HEAD.BRANCH);
            final GenesisDialog dialog = new GenesisDialog(curActivity,Gravity.CENTER);
            dialog.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);
            TextView title = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);

            TextView txtHdr = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);

            ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                SparseArray<String> ERET = new SparseArray<>();
                ERET.put(0, "X");
                ERET.put(1, "Cancelled");
                AEVENT.onActionComplete(ERET);
                dialog.dismiss();
            });
            final NoImeEditText txtTo = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            // Both fields here open the full keyboard with its flag true. Result 0 fills the
            // field, any other result shows its message, and keyboard errors are ignored.
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,txtTo,true,new ActionListenerCallback(){
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String idx = Utils.Number_Map_String(result,0);
                            String message = Utils.Number_Map_String(result,1);
                            String data = Utils.Number_Map_String(result,2);
                            if(idx.equalsIgnoreCase("0")){
                                txtTo.setText(data);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });


            final NoImeEditText txtMessage = dialog.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,txtMessage,true,new ActionListenerCallback(){
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String idx = Utils.Number_Map_String(result,0);
                            String message = Utils.Number_Map_String(result,1);
                            String data = Utils.Number_Map_String(result,2);
                            if(idx.equalsIgnoreCase("0")){
                                txtMessage.setText(data);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
                            }
                        }

                        @Override public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            final Button btnOk = dialog.findViewById(za.co.melsania.genesissystems.R.id.button);


            StringBuilder sb = new StringBuilder();

            switch (HEAD.Status.toUpperCase()) {
                case "O" -> sb.append("Status: <b>OPEN</b><br>");
                case "P" -> sb.append("Status: <b>Pending Adjustment</b><br>");
                case "C" -> sb.append("Status: <b>Counting</b><br>");
                case "A" -> sb.append("Status: <b>Adjusted (Closed)</b><br>");
                default -> sb.append("Status: <b>").append(HEAD.Status).append("</b><br>");
            }
            sb.append("<br>Count Value: <b>")
                    .append(Utils.format2Decimal(HEAD.CountValue))
                    .append("</b><br>Stock Value: <b>")
                    .append(Utils.format2Decimal(HEAD.StockValue))
                    .append("</b><br>Adjust Value: <b>")
                    .append(Utils.format2Decimal(HEAD.AdjustValue))
                    .append("</b><br>Batch Date: <b>")
                    .append(HEAD.BatchDate).append("</b>");

            txtHdr.setText(Utils.fromHtml(sb.toString()));

            txtHdr.setVisibility(View.VISIBLE);
            // The recipient defaults to the branch telephone number, BRTel.
            txtTo.setText(BRANCH.BRTel);
            txtMessage.setText("Please find attached document.");
            // No field checks run here: the number and message are read as they stand, even when
            // empty.
            btnOk.setOnClickListener(v -> {
                final String mTo = Objects.requireNonNull(txtTo.getText()).toString();
                final String mMessage = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusView(true,"Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> ret = new SparseArray<>();
                    try {
                        // Three gates each return E-0006 with a message: no current profile, a
                        // missing account or one with an empty ACCOUNT, and too little balance.
                        if(GENESIS.CurrentProfile!=null){
                            genChatPrepaid ACCOUNT = GenChatUtil.getAccount();
                            if(ACCOUNT!=null && !ACCOUNT.ACCOUNT.isEmpty()){
                                // The balance must cover the rate twice: with a rate of 0.50, a
                                // balance of 1.00 passes (0.50 >= 0.50) and 0.99 fails.
                                if(ACCOUNT.BALANCE - ACCOUNT.CHAT_RATE >= ACCOUNT.CHAT_RATE) {
                                    String CAPTION = "Stock Taking #" + HEAD.BatchNo;
                                    SYSWH WH = myDB.getSysWH(HEAD.CO, HEAD.BRANCH, HEAD.WH);
                                    List<STKSTakeSummary> SUMMARIES = DOCDB.getSTKSTakeSummary(HEAD.CO,HEAD.BRANCH,HEAD.BatchNo);
                                    List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(HEAD.CO,HEAD.BRANCH,HEAD.BatchNo);
                                    String FILE = "COUNT_" + HEAD.BatchNo + ".pdf";
                                    File pdfSale = new File(GENESIS.PDF_DIR, FILE);
                                    try {
                                        if(pdfSale.exists()) {
                                            pdfSale.delete();
                                        }
                                    } catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }


                                    File pdfFinance = PrintUtil.GenerateSTKTAKE_PDF(curActivity,BRANCH,pdfSale.getPath(),HEAD,WH,SUMMARIES,COUNTS);


                                    // The SparseArray returned by the send replaces ret and goes
                                    // to AEVENT as it is.
                                    ret = GenChatUtil.SendPrepaidPDF(BRANCH.BRName, mTo, CAPTION, mMessage, pdfFinance);
                                }else{
                                    ret.put(0,"E-0006");
                                    ret.put(1,"Sorry, insufficient funds to send WhatsApp!");
                                }
                            }else{
                                ret.put(0,"E-0006");
                                ret.put(1,"Sorry, genChat Account not found!");
                            }
                        }else{
                            ret.put(0,"E-0006");
                            ret.put(1,"Sorry, App is Not Registered!");
                        }
                    }catch(Exception e){
                        e.fillInStackTrace();
                        ret.put(0,"E-0006");
                        ret.put(1,UserMessage.friendly(e));
                        // On failure entry 2 is set to an empty string next to the code and
                        // message.
                        ret.put(2,"");
                    }
                    return ret;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override public void onSubscribe(Disposable d) { disposables.add(d); }
                    @Override
                    public void onNext(@NonNull final SparseArray<String> result) {

                        try {
                            curActivity.dlg.StatusView(false, "");
                            AEVENT.onActionComplete(result);
                        } catch (Exception e) {
                            AEVENT.onActionError(e);
                        }
                    }
                    @Override public void onError(@NonNull Throwable e) {
                        AEVENT.onActionError(e);
                    }
                    @Override public void onComplete() {  }
                });




                dialog.dismiss();
            });
            title.setText(Utils.fromHtml("WhatsApp <b>#" + HEAD.BatchNo + "</b>"));
            dialog.show();

        }catch(Exception e){
            e.fillInStackTrace();
            AEVENT.onActionError(e);
        }
    }
    /**
     * Builds the slip text off the main thread, then prints it through PrintLoop. Only code 0
     * leads to printing; E-PRINT, with the exception message, goes straight to AEVENTS.
     */
    private void PrintingSale(final STKSTakeHead HEAD,final  boolean DONE,final  ActionListenerCallback AEVENTS)
    {
        curActivity.dlg.StatusView(true, "Printing The Slip...");
        // Slips left from an earlier print are cleared on the main thread before the new one is
        // built.
        mySlips.clear();
        Observable.fromCallable(() -> {
            SparseArray<String> ret = new SparseArray<>();
            try {

                if(HEAD!=null) {
                    Bitmap bitmap = null;
                    try {
                        // With system setting 956 Y, a small logo is fetched from the server for
                        // the current profile's client, company and branch. Any failure leaves the
                        // bitmap null, and the slip is built without it.
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")){
                            String LOCAL_URL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                            bitmap = Utils.getBitmapFromURL(LOCAL_URL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }

                    SysBranch BRANCH = myDB.getSysBranch(HEAD.CO, HEAD.BRANCH);
                    SYSWH WH = myDB.getSysWH(HEAD.CO, HEAD.BRANCH, HEAD.WH);
                    List<STKSTakeSummary> SUMMARIES = DOCDB.getSTKSTakeSummary(HEAD.CO,HEAD.BRANCH,HEAD.BatchNo);
                    List<STKSTakeCounts> COUNTS = DOCDB.getSTKSTakeCountss(HEAD.CO,HEAD.BRANCH,HEAD.BatchNo);

                    StringBuilder mySlip = null;

                    // DONE true uses STKTAKE_SUMMARY_Slip with the summaries; false uses
                    // STKTAKE_COUNT_Slip with the count rows.
                    if(DONE){
                        mySlip = PrintUtil.STKTAKE_SUMMARY_Slip(bitmap, BRANCH, HEAD,WH,SUMMARIES,"3");
                    }else{
                        mySlip = PrintUtil.STKTAKE_COUNT_Slip(bitmap, BRANCH, HEAD,WH,COUNTS,"3");
                    }
                    // One entry is stored, keyed BATCH_ plus the batch number, for example
                    // BATCH_42.
                    mySlips.put("BATCH_" + HEAD.BatchNo, mySlip);
                }
                // Code 0 is returned even when HEAD is null; mySlips then stays empty and
                // PrintLoop gets no jobs.
                ret.put(0, "0");
                ret.put(1, "Slip prepared, sending to printer...");
                return ret;
            } catch (Exception e) {
                e.fillInStackTrace();
                ret.put(0, "E-PRINT");
                ret.put(1, "Failed to prepare print slip: " + e.getMessage());
                return ret;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override public void onSubscribe(Disposable d) { disposables.add(d); }
            @Override
            public void onNext(@NonNull final SparseArray<String> result) {
                curActivity.dlg.StatusView(false, "");
                try {
                    String idx = Utils.Number_Map_String(result,0);
                    if(idx.equalsIgnoreCase("0")){
                        PrintLoop(new ActionListenerCallback(){
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                AEVENTS.onActionComplete(result);
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                AEVENTS.onActionError(e);
                            }
                        });

                    }else{
                        AEVENTS.onActionComplete(result);
                    }
                } catch (Exception e) {
                    AEVENTS.onActionError(e);
                }
            }
            @Override public void onError(@NonNull Throwable e) {
                AEVENTS.onActionError(e);
            }
            @Override public void onComplete() {  }
        });
    }
    /**
     * Schedules the one-off server work named ONCE_GENESIS-SYSTEMS- plus the app id on a new plain
     * thread, so callers do not wait. Errors inside that thread or while starting it are only
     * logged.
     */
    public void RegisterOnceService(){
        try{
            Log.d("GENESIS-SYSTEMS", "Run Once Trigger Check");
            Thread t = new Thread(() -> {
                try {
                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
            t.start();
        }catch(Exception e){
            Log.e("GENESIS-SYSTEMS", String.valueOf(e.getMessage()));
        }
    }
    /**
     * Turns each queued slip into a MyPrintJob and prints them with PrintUtil.PrintJobs on an io
     * thread. The returned SparseArray goes to AEVENTS on the main thread, and any exception goes
     * to onActionError.
     */
    private void PrintLoop(final ActionListenerCallback AEVENTS){

        Observable.fromCallable(() -> {


            List<MyPrintJob> jobs = new ArrayList<>();
            for (Map.Entry<String, StringBuilder> entry : mySlips.entrySet()) {
                MyPrintJob JOB = new MyPrintJob();
                JOB.JOB_ID = entry.getKey();
                JOB.PRINT_BODY = entry.getValue().toString();
                // Every job is addressed to the device code of myPrinter's slip printer.
                JOB.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                jobs.add(JOB);
            }
            if(myPrinter==null){
                myPrinter = new MyPrinter(curActivity);
            }

            return PrintUtil.PrintJobs(curActivity,myDB,jobs);

        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override public void onSubscribe(Disposable d) { disposables.add(d); }
            @Override
            public void onNext(@NonNull final SparseArray<String> result) {

                try {
                    AEVENTS.onActionComplete(result);
                } catch (Exception ex) {
                    AEVENTS.onActionError(ex);
                }
            }
            @Override public void onError(@NonNull Throwable e) {
                AEVENTS.onActionError(e);
            }
            @Override public void onComplete() {  }
        });

    }
}
