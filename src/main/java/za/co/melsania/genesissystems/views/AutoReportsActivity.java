/*
 * Shows the auto report templates saved in the local hub database, filtered by a spinner offering
 * ALL, EOD and SOD. onCreate opens the database singletons and reads the REPORT_TYPE extra, which
 * only sets the header text, then builds the header, empty-state and list controls. The spinner's
 * selection listener and pull-to-refresh both call RefreshMethod, which queries myDB on an IO
 * thread and binds a new card adapter on the main thread. The menu dialog can import templates
 * from GENESIS.connection in the background, or open SelectReportActivity for EOD or SOD. Results
 * from that screen and from the report viewer arrive in launchActivity, which saves the chosen
 * template, records an app trigger and refreshes. curActivity, myDB and dlg come from
 * CoreActivity, and GENESIS holds global profile and settings state.
 */
package za.co.melsania.genesissystems.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.views.selects.SelectReportActivity;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerReportTemplatesAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class AutoReportsActivity extends CoreActivity {

    private Spinner spType;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Defaults to empty so the header switch never sees null; any value other than "EOD" or "SOD"
     * gives the "Auto Reports" title. The list filter comes from the spinner, not from this field.
     */
    private String REPORT_TYPE = "";

    /**
     * Must run before loadHeader_Controls, because the header title depends on REPORT_TYPE. The
     * Bundle.getString default keeps the field non-null even when the extra is present but holds
     * null.
     */
    void INI(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("REPORT_TYPE")) {
                REPORT_TYPE = bundle.getString("REPORT_TYPE", "");
            }
        }
        // Rebuilds GENESIS global state from the saved app id and module when it reports it needs
        // a restart, for example after the process was recreated.
        if (GENESIS.NeedsRestart()){
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }

        // Later queries and the import read CO and BRANCH from this profile, so the screen is left
        // through Out when no profile is loaded.
        if (GENESIS.CurrentProfile == null){
            Out();
        }
    }

    @Override
    public void loadHeader_Controls(){
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = (TextView) findViewById(R.id.txtHeader);
        // Case matching is exact: "EOD" matches but "eod" falls to the default title.
        switch (REPORT_TYPE){
            case "EOD":
                txtHeader.setText(Utils.fromHtml("End Of Day Reports"));
                break;
            case "SOD":
                txtHeader.setText(Utils.fromHtml("Start Of Day Reports"));
                break;
            default:
                txtHeader.setText(Utils.fromHtml("Auto Reports"));
                break;
        }

        //Add a click listener
        btnPower.setOnClickListener(v -> {
            Out();
        });

        imgLogo=(ImageView)findViewById(R.id.imgLogo);
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = (TextView)findViewById(R.id.txtEmpty);
    }

    /**
     * Switches between the list and the empty view. It needs listDoc from loadMain_Controls and
     * EmptyView and MessageEmpty from loadEmpty_Controls. The empty message is reset on every
     * call, even when the list is shown.
     */
    private void ShowRecords(boolean show){
        MessageEmpty.setText(Utils.fromHtml("No report found."));
        if(show){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    void loadMain_Controls(){
        ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(v -> {
            PageOptions();
        });

        spType = (Spinner)findViewById(R.id.spType);
        listDoc = (RecyclerView) findViewById(R.id.lstEvents);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        txtFooter = (TextView) findViewById(R.id.txtFooter);

        // Flexbox wraps the report cards into rows and centres each row, so the number of cards
        // per row follows the screen width.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(curActivity);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.CENTER);
        listDoc.setLayoutManager(layoutManager);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because RefreshMethod shows its own "Loading
            // records..." status view.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod();
        });

        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                RefreshMethod();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // The spinner text, such as "EOD - End Of Day", goes through Utils.StripCode in
        // RefreshMethod before it is used as the search filter.
        try {
            List<String> list = new ArrayList<String>();
            list.add("ALL");
            list.add("EOD - End Of Day");
            list.add("SOD - Start Of Day");
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(curActivity, android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spType.setAdapter(dataAdapter);
            spType.setSelection(0);
        }catch (Exception ignored){
            ignored.fillInStackTrace();
        }
    }

    /**
     * Reuses the shared dlg_profile_tasks layout, which has five buttons. Only the first three are
     * shown. Each handler dismisses the dialog before acting. The EOD and SOD buttons start the
     * selector through launchActivity, so the chosen template comes back to the result callback
     * below.
     */
    protected void PageOptions(){
        try{
            GenesisDialog taskDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            taskDialog.setContentView(R.layout.dlg_profile_tasks);
            TextView Title = (TextView) taskDialog.findViewById(R.id.title);

            final ImageButton btnClose = (ImageButton) taskDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                taskDialog.dismiss();
            });
            final Button btn1= (Button) taskDialog.findViewById(R.id.btn1);
            final Button btn2= (Button) taskDialog.findViewById(R.id.btn2);
            final Button btn3= (Button) taskDialog.findViewById(R.id.btn3);
            final Button btn4= (Button) taskDialog.findViewById(R.id.btn4);
            final Button btn5= (Button) taskDialog.findViewById(R.id.btn5);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("Import Reports"));
            btn2.setText(Utils.fromHtml("New EOD Report"));
            btn3.setText(Utils.fromHtml("New SOD Report"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn1.setOnClickListener(v -> {
                taskDialog.dismiss();
                actImportRecord();
            });
            btn2.setOnClickListener(v -> {
                taskDialog.dismiss();
                Intent intent = new Intent(curActivity, SelectReportActivity.class);
                intent.putExtra("REPORT_TYPE", "EOD");
                // SELECTABLE=true is sent with both report types, and the launcher callback reads
                // REPORT_TYPE back from the result extras.
                intent.putExtra("SELECTABLE", true);
                launchActivity.launch(intent);
            });
            btn3.setOnClickListener(v -> {
                taskDialog.dismiss();
                Intent intent = new Intent(curActivity, SelectReportActivity.class);
                intent.putExtra("REPORT_TYPE", "SOD");
                intent.putExtra("SELECTABLE", true);
                launchActivity.launch(intent);
            });
            Title.setText(Utils.fromHtml("<b>Menu</b>"));
            taskDialog.show();
        }catch (Exception ex){
            // Any failure while inflating or wiring the dialog is shown as an error instead of
            // crashing the screen.
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Registered as a field initializer, so it is in place before the activity starts, as the
     * Activity Result API requires. It handles results from SelectReportActivity and from
     * Utils.OpenReportViewer. Only RESULT_OK with a data Intent is processed. Status "0" saves a
     * returned template, "1" shows an error, "XX" closes this screen, and any other status is
     * ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent intent = result.getData();
                    String STATUS = "";
                    String MSG = "";
                    if (intent != null) {
                        Bundle extras = intent.getExtras();
                        if (extras != null) {
                            if (extras.containsKey("Status")) {
                                STATUS = extras.getString("Status");
                            }
                            // "MSG" is read after "Message", so when a result carries both keys
                            // the "MSG" text wins.
                            if (extras.containsKey("Message")) {
                                MSG = extras.getString("Message");
                            }
                            if (extras.containsKey("MSG")) {
                                MSG = extras.getString("MSG");
                            }
                        }
                        // getString returns null when a key is mapped to null, so requireNonNull
                        // throws here instead of the switch failing later.
                        STATUS = Objects.requireNonNull(STATUS).trim();

                        // Without extras, STATUS stays empty and matches no case. That is why
                        // extras can be used without a null check inside case "0".
                        switch (STATUS) {
                            case "0":
                                if (!Objects.requireNonNull(MSG).isEmpty()) {
                                    dlg.SuccessDialog(MSG);
                                }
                                if (extras.containsKey( "REPORT_TEMPLATE")) {
                                    ReportTemplate codeObj = (ReportTemplate) extras.get("REPORT_TEMPLATE");
                                    if (codeObj != null) {
                                        // This local shadows the activity's REPORT_TYPE field and
                                        // takes the type from the returned result. A value other
                                        // than EOD or SOD saves nothing and shows no dialog.
                                        String REPORT_TYPE = extras.getString("REPORT_TYPE", "");
                                        if (REPORT_TYPE.equalsIgnoreCase("EOD")) {
                                            // The trigger and the "Report saved." dialog happen
                                            // only when the local save returns true. A failed save
                                            // is silent here.
                                            if (myDB.updateAutoReport(codeObj.CO, codeObj.BRANCH, codeObj.CODE, "EOD")) {
                                                // Logs an AUTOREP UPDATE trigger carrying the
                                                // company, branch, template code and report type.
                                                // The argument order must match createAppTrigger's
                                                // positional parameters.
                                                myDB.createAppTrigger(codeObj.CO, codeObj.BRANCH, "AUTOREP", "UPDATE", "", codeObj.CODE, "", "", "", codeObj.CODE, "EOD");
                                                // The list refreshes whether the dialog closes
                                                // normally or reports an error, so the new template
                                                // appears in both cases.
                                                dlg.SuccessDialog("Report saved.", new DialogUtils.DialogListenerCallback() {
                                                    @Override
                                                    public void onClose() {
                                                        RefreshMethod();
                                                    }

                                                    @Override
                                                    public void onError(Throwable error) {
                                                        RefreshMethod();
                                                    }
                                                });
                                            }
                                        }else if (REPORT_TYPE.equalsIgnoreCase("SOD")) {
                                            if (myDB.updateAutoReport(codeObj.CO, codeObj.BRANCH, codeObj.CODE, "SOD")) {
                                                myDB.createAppTrigger(codeObj.CO, codeObj.BRANCH, "AUTOREP", "UPDATE", "", codeObj.CODE, "", "", "", codeObj.CODE, "SOD");
                                                dlg.SuccessDialog("Report saved.", new DialogUtils.DialogListenerCallback() {
                                                    @Override
                                                    public void onClose() {
                                                        RefreshMethod();
                                                    }

                                                    @Override
                                                    public void onError(Throwable error) {
                                                        RefreshMethod();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                                break;
                            case "1":
                                if (!Objects.requireNonNull(MSG).isEmpty()) {
                                    dlg.ErrorDialog(MSG);
                                }
                                break;
                            // Passes "XX" on to this activity's own caller and finishes, so a
                            // chain of screens that all handle "XX" this way closes together.
                            case "XX":
                                Intent R = new Intent();
                                R.putExtra("Status", "XX");
                                R.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, R);
                                curActivity.finish();
                                break;
                        }
                    }
                }
            });

    /**
     * Shows a wait status, then on an IO thread fetches the remote templates for the current
     * company and branch and saves each one to myDB. The outcome is packed into a SparseArray: key
     * 0 holds the status and key 1 the message. The status is "0" for full success, "X" when any
     * local save failed, and "E-0006" when there is no profile or an exception occurs.
     */
    void actImportRecord(){
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                        SparseArray<String> processResult = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null){
                                // API_LICENSE_SKIP is global static state. It is set to "Y" only
                                // for the remote fetch and restored in the finally block, even
                                // when the fetch throws.
                                String skip_licenses = GENESIS.API_LICENSE_SKIP;
                                GENESIS.API_LICENSE_SKIP = "Y";
                                StringBuilder failedRecords = new StringBuilder();
                                try {
                                    // Upper-cased values are used both for the request and for
                                    // filling in templates that come back without a company.
                                    String co = GENESIS.CurrentProfile.CO.toUpperCase();
                                    String branch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                                    List<ReportTemplate> codes = GENESIS.connection.GetAutoReportTemplates(co, branch, "", "");
                                    for (ReportTemplate codeObj : codes) {
                                        // Templates with an empty CODE are skipped without being
                                        // counted as failures.
                                        if (!codeObj.CODE.isEmpty()) {
                                            // When the server returns no company, both CO and
                                            // BRANCH are taken from the profile. BRANCH is
                                            // otherwise kept as returned.
                                            if (codeObj.CO.isEmpty()){
                                                codeObj.CO = co;
                                                codeObj.BRANCH = branch;
                                            }
                                            // Each template is stored under its own REPORT_TYPE,
                                            // not under the spinner filter.
                                            boolean status = myDB.updateAutoReport(codeObj.CO, codeObj.BRANCH, codeObj.CODE, codeObj.REPORT_TYPE);
                                            if (!status) {
                                                // A failed save of code R1 named Daily adds "Failed
                                                // Local Save <strong>R1(Daily)</strong>!<br/>".
                                                // Lines accumulate, so the dialog lists every
                                                // failure.
                                                failedRecords.append("Failed Local Save <strong>").append(codeObj.CODE).append("(").append(codeObj.NAME).append(")").append("</strong>!<br/>");
                                            }
                                        }
                                    }
                                } finally {
                                    GENESIS.API_LICENSE_SKIP = skip_licenses;
                                }

                                // One or more failures gives status "X" with the full list as the
                                // message. Otherwise the status is "0" with "Done".
                                if (!failedRecords.toString().isEmpty()){
                                    processResult.put(0, "X");
                                    processResult.put(1, failedRecords.toString());
                                }else{
                                    processResult.put(0, "0");
                                    processResult.put(1, "Done");
                                }
                            }else{
                                processResult.put(0, "E-0006");
                                processResult.put(1, "This app is not registered.");
                            }
                        }catch (Exception ex){
                            ex.fillInStackTrace();
                            processResult.put(0, "E-0006");
                            processResult.put(1, ex.getMessage());
                            processResult.put(2, "");
                        }
                        return processResult;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(SparseArray<String> post) {
                            try {
                                // Runs on the main thread because of observeOn, which is required
                                // before touching the status view and dialogs.
                                curActivity.dlg.StatusView(false, "");
                                String Response = Utils.Number_Map_String(post, 0);
                                String ResultMessage = Utils.Number_Map_String(post, 1);

                                if (Response.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(ResultMessage);
                                } else {
                                    // Only "0" counts as success. "X" and "E-0006" both show their
                                    // message as an error, and only success refreshes the list
                                    // once the dialog closes.
                                    boolean passed = Response.equalsIgnoreCase("0");
                                    if (passed) {
                                        curActivity.dlg.SuccessDialog(ResultMessage, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod();
                                            }

                                            @Override
                                            public void onError(Throwable error) {
                                                RefreshMethod();
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(ResultMessage);
                                    }
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
        catch (Exception ex){
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * setContentView comes before the try block so findViewById works in the loaders. Inside the
     * try the order matters: database and binding first, INI before the header, then the empty
     * controls and the main list. IniStatus, NetStatus and registerRabbitMQ are outside the try,
     * so they still run when setup throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_reports);
        try {
            curActivity = this;
            // The database handles are only fetched when not already set, so an existing instance
            // is reused.
            if (myDB == null){myDB = hubDB.getInstance(curActivity);}
            if (DOCDB == null){DOCDB = documentDB.getInstance(curActivity);}
            Binding();
            INI();
            // System setting 904 turns the secondary screen on when it equals "Y" in any letter
            // case; "y" also enables it.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        }catch (Exception ex){
            dlg.ErrorDialog(ex.getMessage());
        }
        IniStatus();
        NetStatus();

        registerRabbitMQ();

        /**Handle Back Click Event**/
        try{
            // From Android 13 (API 33, TIRAMISU) the system back gesture is routed to Out through
            // OnBackInvokedDispatcher. Older versions register nothing here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
                // Register callback to handle system back, predictive back will be enabled
                // whenever your app adopts the predictive back system animations.
                dispatcher.registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        this::Out);
            }
        }catch (Exception ex){ex.fillInStackTrace();}
    }

    /**
     * Loads the saved templates for the spinner's type through myDB.searchAutoReports on an IO
     * thread and replaces the list adapter on the main thread. It is called on spinner changes,
     * swipe, and after saves, deletes and a successful import.
     */
    private void RefreshMethod() {
        try {
            // The spinner is read on the main thread and captured in a local, because views must
            // not be touched from the IO callable. When nothing is selected, getSelectedItem
            // returns null and the outer catch ends the refresh quietly.
            String codeType = Utils.StripCode(spType.getSelectedItem().toString());
            curActivity.dlg.StatusView(true, "Loading records...");
            Observable.fromCallable(() -> {
                        List<ReportTemplate> dataList = new ArrayList<>();
                        try {
                            // A query exception returns the empty list, so the user sees the empty
                            // view. Any message left in myDB.DBERROR is shown afterwards.
                            return myDB.searchAutoReports(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, codeType, "", 0, 0);
                        }catch (Exception ex){
                            ex.fillInStackTrace();
                        }
                        return dataList;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<ReportTemplate>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(List<ReportTemplate> post) {
                            curActivity.dlg.StatusView(false, "");
                            try {
                                // A new adapter is built on every refresh, so the click listener
                                // has to be attached each time.
                                RecyclerReportTemplatesAdapter myCall = new RecyclerReportTemplatesAdapter(true, false, post);
                                listDoc.setAdapter(myCall);
                                myCall.setOnClickListener(new RecyclerReportTemplatesAdapter.ClickListener() {
                                    @Override
                                    public void onDeleteClick(View view, ReportTemplate obj) {
                                        if (obj != null) {
                                            // The DELETE trigger and the confirmation follow only
                                            // a successful local delete, and the list reloads
                                            // after the dialog closes.
                                            if (myDB.deleteAutoReport(obj.CO, obj.BRANCH, obj.CODE, obj.REPORT_TYPE)) {
                                                myDB.createAppTrigger(obj.CO, obj.BRANCH, "AUTOREP", "DELETE", "", obj.CODE, "", "", "", obj.CODE, obj.REPORT_TYPE);
                                                dlg.SuccessDialog("Report removed.", new DialogUtils.DialogListenerCallback() {
                                                    @Override
                                                    public void onClose() {
                                                        RefreshMethod();
                                                    }

                                                    @Override
                                                    public void onError(Throwable error) {
                                                        RefreshMethod();
                                                    }
                                                });
                                            }
                                        }
                                    }

                                    // Edit, item click and long click are left empty; only delete
                                    // and view do anything.
                                    @Override
                                    public void onEditClick(View view, ReportTemplate obj) {
                                    }

                                    @Override
                                    public void onViewClick(View view, ReportTemplate obj) {
                                        if (obj != null) {
                                            // launchActivity is passed so the viewer's result goes
                                            // through the same Status handling as the selector.
                                            Utils.OpenReportViewer(curActivity, obj, launchActivity);
                                        }
                                    }

                                    @Override
                                    public void onItemClick(View view, int position) {
                                    }

                                    @Override
                                    public void onItemLongClick(View view, int position) {
                                    }
                                });

                                ShowRecords(!post.isEmpty());
                                // DBERROR is checked after the list is bound, so an error shows on
                                // top of whatever list or empty view resulted.
                                if (!myDB.DBERROR.isEmpty()){
                                    curActivity.dlg.ErrorDialog(myDB.DBERROR);
                                }
                            } catch (Exception e) {
                                // A failure while binding forces the empty view before the error
                                // is shown.
                                ShowRecords(false);
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }
}
