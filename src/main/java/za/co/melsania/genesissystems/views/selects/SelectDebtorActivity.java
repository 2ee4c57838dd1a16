/*
 * Lets the user pick a debtor account from a paged, filterable list and returns the choice to the
 * calling screen as an activity result. onCreate reads the launch extras in INI, narrows the
 * sales-rep filter from system settings and the signed-in user, then builds the header, empty view
 * and filter controls. Spinner changes, the search field, swipe refresh and the page buttons all
 * call RefreshMethod, which queries the local account database in the background, asks the server
 * when nothing is found locally, and redraws the list and pager on the main thread. A long press
 * on the reset button runs actImportRecord, which downloads share-branch settings, debtors, areas,
 * pre-auths, contacts and addresses page by page into local storage and then reloads page 1. The
 * filter fields are written by the listeners and read by the background query, and every
 * subscription goes into one CompositeDisposable that onDestroy disposes.
 */
package za.co.melsania.genesissystems.views.selects;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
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
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.WebRequests;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.DEBPreAuth;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerDebtorSelAdapter;
import za.co.melsania.genesissystems.widgets.adapter.SpSaleRepsAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spDEBAreaAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Extends SelectActivity and uses the views and fields it inherits (listDoc, edtWords, vwPager,
 * txtFooter, EmptyView, query, last_page, myDB, dlg, curActivity); this class assigns and drives
 * them.
 */
public class SelectDebtorActivity extends SelectActivity {
    /**
     * Account database opened in onCreate and closed in onDestroy; it receives every debtor,
     * pre-auth, contact and address save, runs the list search, and exposes the PAGE_NUM,
     * TOTAL_PAGES and DBERROR fields read after each search.
     */
    private accountDB ACCDB;
    /**
     * Filter spinners; on every refresh their selected items overwrite SALE_REP and DEF_AREA, so
     * after the first load the spinners, not the launch extras, decide those filters.
     */
    private Spinner spArea, spSalesRep;
    /**
     * Shows whether the list is limited to one sales rep's customers; filled at the end of
     * loadMain_Controls.
     */
    private TextView lblNotes;

    /**
     * Filter and context values. DEF_ROUTE and DEF_SALE_REP start as empty strings because
     * RefreshMethod's background code calls isEmpty on DEF_SALE_REP without a null check.
     * DEF_CASH_ACCOUNT is read by position from the company parameters and is both a search
     * argument and the account of the row that may be prepended to results.
     */
    String ACTION_TYPE = "", SALE_REP,
            DEF_AREA, DEF_REGION, DEF_ROUTE = "", DEF_SALE_REP = "", DEF_CASH_ACCOUNT;
    /**
     * Transaction type passed in by the caller; it is returned unchanged with the selected debtor
     * and decides whether the cash-account row is added at the top of each page.
     */
    SysTxTp curTXTP;
    /**
     * Stays true when the caller sends no ONLY_ACTIVE extra; while true the search is limited to
     * statuses A and O, otherwise an empty status array is passed.
     */
    boolean ONLY_ACTIVE = true;
    /**
     * Area record looked up when a default area code was supplied; supplies the description for
     * the header text.
     */
    DEBArea AREA_OBJ;
    /**
     * Rebuilt on every refresh around the newly loaded list, so click handlers always index the
     * current page's records.
     */
    private RecyclerDebtorSelAdapter objAdapter;
    /**
     * Holds the import and search subscriptions so that onDestroy can stop them before their
     * callbacks touch views that no longer exist.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest search subscription; RefreshMethod disposes it before starting another, so a slower
     * earlier search cannot overwrite the list with stale results.
     */
    private Disposable searchDisposable;

    /**
     * Reads the caller's extras into the filter fields and checks that a profile is loaded. It
     * must run after Binding and before the load methods, which all read GENESIS.CurrentProfile
     * and these fields.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // TXTP arrives as a serialized SysTxTp object rather than a string, so it is read
            // through get and cast.
            if (extras.containsKey("TXTP"))
                curTXTP = (SysTxTp) extras.get("TXTP");
            //
            if (extras.containsKey("SALE_REP"))
                SALE_REP = extras.getString("SALE_REP", "");
            if (extras.containsKey("AREA"))
                DEF_AREA = extras.getString("AREA", "");

            if (extras.containsKey("REGION"))
                DEF_REGION = extras.getString("REGION", "");

            if (extras.containsKey("ROUTE"))
                DEF_ROUTE = extras.getString("ROUTE", "");

            if (extras.containsKey("ACTION_TYPE"))
                ACTION_TYPE = extras.getString("ACTION_TYPE");

            // getBoolean's default of false applies only when the stored value is not a boolean; a
            // missing key leaves the field at true.
            if (extras.containsKey("ONLY_ACTIVE"))
                ONLY_ACTIVE = extras.getBoolean("ONLY_ACTIVE", false);
        }
        // query is inherited; it is normalised to an empty string here so the search field and
        // search calls never receive null.
        if (query == null)
            query = "";
        //

        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        // With no company profile there is nothing to search, so the screen closes through Out and
        // the parameter read below is skipped.
        if (GENESIS.CurrentProfile == null) {
            Out();
            return;
        }
        // Position 76 of GENESIS.CO_Param holds the account used as DEF_CASH_ACCOUNT;
        // loadMain_Controls reads it again.
        DEF_CASH_ACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);
    }

    /**
     * Sets the title from the default area and wires the power button to close the screen.
     */
    void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        ///
        txtHeader = findViewById(R.id.txtHeader);

        // With an area record that has a description the title shows both parts, e.g. code N1 and
        // description North give "Area North[N1]'s Customers"; without a record only the code is
        // shown, and with no default area the title is just "Customers".
        if (DEF_AREA != null && (!DEF_AREA.isEmpty())) {
            AREA_OBJ = myDB.getDEBArea(GENESIS.CurrentProfile.CO, DEF_AREA);
            if (AREA_OBJ != null && !AREA_OBJ.DESCRIPTION.isEmpty())
                txtHeader.setText(Utils.fromHtml("Area " + AREA_OBJ.DESCRIPTION + "[" + AREA_OBJ.AREA + "]'s <strong>Customers</strong>"));
            else
                txtHeader.setText(Utils.fromHtml("Area " + DEF_AREA + "'s <strong>Customers</strong>"));
        } else
            txtHeader.setText(Utils.fromHtml("Customers"));
        // Out is inherited; the same method closes the screen when INI finds no profile.
        btnPower.setOnClickListener((view) -> Out());
    }

    /**
     * Shows either the list or the empty view, never both; the empty message is set on every call
     * so it holds the customer wording whatever state came before.
     */
    private void ShowRecords(boolean val) {
        MessageEmpty.setText(Utils.fromHtml("No customer found."));
        if (val) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Clears the search text and reloads page 1 with the current spinner filters; any failure is
     * swallowed, leaving the screen as it was.
     */
    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText(query);

            // Always page 1, because a shorter or empty query can change the page count and the
            // old page number may not exist.
            RefreshMethod(1);
        } catch (Exception ep) {
            ep.fillInStackTrace();
        }
    }

    /**
     * Binds the list, filter and paging views, builds the spinner contents from the defaults INI
     * and onCreate chose, and attaches the listeners that drive RefreshMethod. Must run after INI
     * and the sales-rep setup in onCreate, since it reads DEF_AREA, SALE_REP and the profile.
     */
    void loadMain_Controls() {
        Button btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener((view) -> ResetSearch());
        // The long press is the only entry to the full import; returning true consumes the event
        // so the short-click reset does not also fire.
        btnReset.setOnLongClickListener((view) -> {
            actImportRecord();
            return true;
        });

        lblNotes = findViewById(R.id.lblNotes);
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        spSalesRep = findViewById(R.id.spSalesRep);
        spArea = findViewById(R.id.spArea);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);
        //
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The swipe spinner is stopped at once because RefreshMethod shows its own status view;
        // last_page keeps the user on the page they were viewing.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Each area change re-reads the search text and restarts at page 1. Android also reports
        // the initial selection once an adapter is set, so this listener, together with the
        // sales-rep one, triggers the first load; when both fire, the later search disposes the
        // earlier one.
        spArea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });

        spSalesRep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }

        });
        // Only the key-down event of Enter or Search runs the search, so one key press triggers
        // one search; returning true keeps those keys from reaching the text field, while all
        // other keys return false and are handled normally.
        edtWords.setOnKeyListener((view, i, keyEvent) -> {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                switch (i) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        return true;
                    default:
                        break;
                }
            return false;
        });
        edtWords.setText(query);
        // Tapping the field opens the full-screen keyboard; its result arrives as a SparseArray
        // where index 0 is a status code, 1 a message and 2 the typed text.
        edtWords.setOnClickListener((view) -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String CODE = Utils.Number_Map_String(result, 0);
                        String MESSAGE = Utils.Number_Map_String(result, 1);
                        String QUERY = Utils.Number_Map_String(result, 2);

                        // Code "0" means the keyboard finished with text, which becomes the query
                        // and reloads page 1; any other code shows the returned message and leaves
                        // the query unchanged.
                        if (CODE.equalsIgnoreCase("0")) {
                            edtWords.setText(QUERY);
                            query = QUERY;
                            //
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(MESSAGE);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        curActivity.dlg.ErrorDialog(throwable.getMessage());
                    }
                });
            } catch (Exception ep) {
                curActivity.dlg.ErrorDialog(ep.getMessage());
            }
        });

        // Repeats the area lookup from loadHeader_Controls so AREA_OBJ is filled even if this
        // method runs without the header loader.
        if (DEF_AREA != null && !DEF_AREA.isEmpty()) {
            AREA_OBJ = myDB.getDEBArea(GENESIS.CurrentProfile.CO, DEF_AREA);
        }
        DEF_CASH_ACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);

        // The area spinner offers either a single entry or every area headed by an "All" entry
        // with an empty code; the empty code is what RefreshMethod passes to mean no area filter.
        List<DEBArea> areas = new ArrayList<>();
        // A default area from the caller locks the spinner to that one code, labelled "Default",
        // so the user cannot widen the search to other areas.
        if (DEF_AREA != null && !DEF_AREA.isEmpty())
            areas.add(0, new DEBArea(GENESIS.CurrentProfile.CO, DEF_AREA, "Default"));
        else if (AREA_OBJ != null) {
            areas.add(0, AREA_OBJ);
        } else {
            // Without a default, all areas for the company are listed and "All" is inserted at
            // index 0 so that setSelection(0) below starts unfiltered.
            areas = myDB.getDEBAreas(GENESIS.CurrentProfile.CO);
            areas.add(0, new DEBArea(GENESIS.CurrentProfile.CO, "", "All"));
        }

        List<SysSalesRep> reps = new ArrayList<>();
        // Same rule as the areas: a known sales rep gives a single locked "Default" entry;
        // otherwise every rep in the branch is listed after an "All" entry with an empty rep code.
        if (SALE_REP != null && !SALE_REP.isEmpty()) {
            reps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SALE_REP, "Default"));
        } else {
            reps = myDB.getSalesReps(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            reps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "All"));
        }

        spDEBAreaAdapter areaAdapter = new spDEBAreaAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, areas);
        spArea.setAdapter(areaAdapter);

        SpSaleRepsAdapter repsAdapter = new SpSaleRepsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, reps);
        spSalesRep.setAdapter(repsAdapter);

        // Duplicate debtor master and balance rows are removed before the first search, which is
        // only triggered later by the spinner selection events, so the list is read after the
        // cleanup.
        ACCDB.deleteDEBMaster_Duplicates(GENESIS.CurrentProfile.CO);
        ACCDB.deleteDEBBalance_Duplicates(GENESIS.CurrentProfile.CO);

        // Index 0 is the "Default" or "All" entry built above in every case.
        spArea.setSelection(0);
        edtWords.requestFocus();

        // System setting 959 set to "Y" means the list is limited to the sales rep chosen in
        // onCreate; the note tells the user which rep applies.
        boolean LIMIT_SALES_REP_CUST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 959).equalsIgnoreCase("Y");
        String WORDS;
        if (LIMIT_SALES_REP_CUST)
            WORDS = "<b>NOTE:</b> You can view <b>Only</b> Customers with Sale's Rep. <b>" + SALE_REP + "</b>.";
        else
            WORDS = "<b>NOTE:</b> You can view All Customers.";
        lblNotes.setText(Utils.fromHtml(WORDS));
    }

    /**
     * Downloads debtor data from the server into local storage on an IO thread, showing progress
     * in the status view, then reports success or collected errors on the main thread. A success
     * dialog reloads page 1 when closed. Each collection is paged separately and stops on its own
     * error without stopping the others.
     */
    void actImportRecord() {
        try {
            curActivity.dlg.StatusView(true, "Syncing database...");

            // The callable returns a SparseArray result: index 0 is "0" for success, "X" when any
            // error text was collected, or "E-0006" for an unregistered app or an exception; index
            // 1 is the message.
            Observable<SparseArray<String>> delayedNumbers = Observable.fromCallable(() -> {
                SparseArray<String> arr = new SparseArray<>();
                try {
                    // Checked again here because the callable runs later on another thread and the
                    // profile is read straight after.
                    if (GENESIS.CurrentProfile == null) {
                        arr.put(0, "E-0006");
                        arr.put(1, "This app is not registered.");
                        return arr;
                    }
                    // The previous license-skip value is kept and restored once the collections
                    // below have been imported; while they run the flag is forced to "Y".
                    String TEMP_API_LICENSE_SKIP = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";
                    String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                    StringBuilder Error = new StringBuilder();
                    WebRequests web;

                    // This company/branch body is sent only with the share-branch request; the
                    // other requests post an empty body and send company and branch as parameters.
                    JSONObject postCoBranch = GENESIS.connection.getMainPostObject();
                    ListMultimap<String, String> map;

                    JsonObject objData;
                    JsonArray dataRec;

                    // Up to 1000 records per page; TOTAL_PAGES starts at 1 so each loop makes at
                    // least one request before the server reports the real count.
                    int TOTAL_PAGES = 1, PAGE_MAX = 1000, PAGE = 1;
                    String RefCall = GENESIS.connection.ServerURL + "V2";
                    String COLLECTION = "", END_POINT = "", MY_ENDPOINT = "";

                    // The share-branch mapping is fetched only when none is held in memory; it is
                    // needed before debtors are imported because debtor rows without a company
                    // take their company and branch from it.
                    if (GENESIS.SHARE_BRANCH == null) {
                        curActivity.dlg.publishStatus("Importing <strong>Share Branch</strong>...");
                        COLLECTION = "SHAREDBRANCH";
                        END_POINT = "LOCAL-GET/" + COLLECTION;
                        MY_ENDPOINT = Utils.CombineURL(RefCall, END_POINT);
                        //
                        map = ArrayListMultimap.create();
                        map = GENESIS.connection.AddGlobalParams(map, false);
                        map.put("co", CO);
                        map.put("branch", BRANCH);
                        //
                        objData = GENESIS.connection.web.HttpRequestJsonObject(MY_ENDPOINT, map, postCoBranch.toString());
                        if (objData != null) {
                            String CODE = ObjectJsonUtils.JSON_String(objData, "CODE");
                            if (CODE.equalsIgnoreCase("0")) {
                                if (objData.get("RESULT") instanceof JsonArray) {
                                    dataRec = objData.getAsJsonArray("RESULT");
                                    // Records with an empty company are skipped; the rest are
                                    // saved locally and then read back below.
                                    for (int i = 0; i < dataRec.size(); i++) {
                                        JsonObject rec = dataRec.get(i).getAsJsonObject();
                                        if (rec != null) {
                                            SYSBRSHARE recCol = JSONObjectConvert.JSON2SYSBRSHARE(rec);
                                            if (!recCol.CO.isEmpty()) {
                                                myDB.updateSysBrShare(recCol);
                                            }
                                        }
                                    }
                                }
                            } else {
                                Error.append(ObjectJsonUtils.JSON_String(objData, "MESSAGE")).append("<br/>");
                            }
                        }
                        //
                        GENESIS.SHARE_BRANCH = myDB.getSysBrShare(CO, BRANCH);
                        // With no stored mapping, every share column is set to the current branch
                        // and every company column to the current company, so the import below
                        // still has a company and branch to assign.
                        if (GENESIS.SHARE_BRANCH == null) {
                            GENESIS.SHARE_BRANCH = new SYSBRSHARE();
                            GENESIS.SHARE_BRANCH.CO = CO;
                            GENESIS.SHARE_BRANCH.BRANCH = BRANCH;
                            //
                            GENESIS.SHARE_BRANCH.SHSTK = BRANCH;
                            GENESIS.SHARE_BRANCH.SHCRD = BRANCH;
                            GENESIS.SHARE_BRANCH.SHDEB = BRANCH;
                            GENESIS.SHARE_BRANCH.SHGLG = BRANCH;
                            GENESIS.SHARE_BRANCH.SHPUR = BRANCH;
                            GENESIS.SHARE_BRANCH.SHVIP = BRANCH;
                            //
                            GENESIS.SHARE_BRANCH.SHSTKCO = CO;
                            GENESIS.SHARE_BRANCH.SHCRDCO = CO;
                            GENESIS.SHARE_BRANCH.SHDEBCO = CO;
                            GENESIS.SHARE_BRANCH.SHGLGCO = CO;
                            GENESIS.SHARE_BRANCH.SHPURCO = CO;
                            GENESIS.SHARE_BRANCH.SHVIPCO = CO;
                        }
                    }
                    //
                    DEBMaster recDEB;
                    DEBArea recArea;
                    DEBMstAddresses recAddress;
                    DEBContact recContact;
                    DEBPreAuth recPreAuth;

                    // One error flag per collection: a failure ends that collection's paging but
                    // the following collections are still requested.
                    boolean DEBMasterER = false, DEBAreaER = false, DEBAddressEr = false, DebContactEr = false, DebPreAuthEr = false;

                    TOTAL_PAGES = 1;
                    PAGE_MAX = 1000;
                    PAGE = 1;
                    COLLECTION = "DEBMASTER";
                    END_POINT = "LOCAL-ACCOUNTS/" + COLLECTION;
                    MY_ENDPOINT = Utils.CombineURL(RefCall, END_POINT);
                    // The page number comes back from the server and is then incremented. With
                    // TOTAL_PAGES 3: page 1 returns PAGE 1, incremented to 2, loop continues;
                    // after page 3 PAGE becomes 4, 4 <= 3 fails and the loop ends. A bad code, a
                    // non-array RESULT or no response sets the flag and ends it early.
                    do {
                        this.dlg.publishStatus("Importing <strong>Debtors [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                        //
                        map = ArrayListMultimap.create();
                        // The debtor request sends company and branch under the stkco and
                        // stkbranch keys; the other collections use co and branch.
                        map.put("stkco", CO);
                        map.put("stkbranch", BRANCH);
                        map.put("page", String.valueOf(PAGE));
                        map.put("pagemax", String.valueOf(PAGE_MAX));
                        map.put("pagination", "Y");
                        map = GENESIS.connection.AddGlobalParams(map, false);
                        //
                        web = GENESIS.connection.web;

                        objData = web.HttpRequestJsonObject(MY_ENDPOINT, map, "");
                        //
                        if (objData != null) {
                            String CODE = ObjectJsonUtils.JSON_String(objData, "CODE");
                            if (CODE.equalsIgnoreCase("0")) {
                                if (objData.get("RESULT") instanceof JsonArray) {
                                    dataRec = objData.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(objData, "TOTAL_PAGES");
                                    //
                                    ObjectJsonUtils.JSON_Int(objData, "RESULT_TOTAL");
                                    PAGE = ObjectJsonUtils.JSON_Int(objData, "PAGE");
                                    //
                                    for (int i = 0; i < dataRec.size(); i++) {
                                        JsonObject rec = dataRec.get(i).getAsJsonObject();
                                        if (rec != null) {
                                            recDEB = JSONObjectConvert.JSON2DEBMASTER(rec);
                                            // Rows without an account number are skipped; rows
                                            // without a company get the shared debtor company and
                                            // branch from the share-branch mapping.
                                            if (!recDEB.Account.isEmpty()) {
                                                if (recDEB.CO.isEmpty()) {
                                                    recDEB.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                                                    recDEB.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                                                }
                                                // A failed local save adds a line naming the debtor
                                                // to Error, which turns the final result into code
                                                // "X" even though paging continues.
                                                if (!ACCDB.updateDEBMaster(recDEB)) {
                                                    Error.append("Failed Local Save <strong>").append(recDEB.Name).append("(").append(recDEB.Account).append(")</strong>!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    PAGE++;
                                } else {
                                    DEBMasterER = true;
                                }
                            } else {
                                DEBMasterER = true;
                                Error.append("[").append(COLLECTION).append("]").append(ObjectJsonUtils.JSON_String(objData, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            DEBMasterER = true;
                            Error.append("[").append(COLLECTION).append("]No response received.<br/>");
                        }
                    } while (PAGE <= TOTAL_PAGES && !DEBMasterER);

                    // Paging counters are reset before each collection because the previous loop
                    // left PAGE past its own TOTAL_PAGES.
                    TOTAL_PAGES = 1;
                    PAGE_MAX = 1000;
                    PAGE = 1;
                    COLLECTION = "DEBAREA";
                    END_POINT = "LOCAL-ACCOUNTS/" + COLLECTION;
                    MY_ENDPOINT = Utils.CombineURL(RefCall, END_POINT);
                    do {
                        this.dlg.publishStatus("Importing <strong>Debtor's Areas [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                        //
                        map = ArrayListMultimap.create();
                        map.put("co", CO);
                        map.put("branch", BRANCH);
                        map.put("page", String.valueOf(PAGE));
                        map.put("pagemax", String.valueOf(PAGE_MAX));
                        map.put("pagination", "Y");
                        map = GENESIS.connection.AddGlobalParams(map, false);
                        //
                        web = GENESIS.connection.web;

                        objData = web.HttpRequestJsonObject(MY_ENDPOINT, map, "");
                        //
                        if (objData != null) {
                            String CODE = ObjectJsonUtils.JSON_String(objData, "CODE");
                            if (CODE.equalsIgnoreCase("0")) {
                                if (objData.get("RESULT") instanceof JsonArray) {
                                    dataRec = objData.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(objData, "TOTAL_PAGES");
                                    //
                                    ObjectJsonUtils.JSON_Int(objData, "RESULT_TOTAL");
                                    PAGE = ObjectJsonUtils.JSON_Int(objData, "PAGE");
                                    //
                                    for (int i = 0; i < dataRec.size(); i++) {
                                        JsonObject rec = dataRec.get(i).getAsJsonObject();
                                        if (rec != null) {
                                            recArea = JSONObjectConvert.JSON2DEBAREA(rec);
                                            if (!recArea.AREA.isEmpty()) {
                                                // Areas without a company get the current company;
                                                // unlike debtors, the share-branch mapping is not
                                                // used here.
                                                if (recArea.CO.isEmpty()) {
                                                    recArea.CO = CO;
                                                }
                                                if (!myDB.updateDEBArea(recArea)) {
                                                    Error.append("Failed Local Save <strong>").append(recArea.DESCRIPTION).append("(").append(recArea.AREA).append(")</strong>!").append("<br/>");
                                                }
                                            }
                                        }
                                    }
                                    PAGE++;
                                } else {
                                    DEBAreaER = true;
                                }
                            } else {
                                DEBAreaER = true;
                                Error.append("[").append(COLLECTION).append("]").append(ObjectJsonUtils.JSON_String(objData, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            // Unlike the debtor loop, a missing response here only stops paging
                            // and adds no message to Error.
                            DEBAreaER = true;
                        }
                    } while (PAGE <= TOTAL_PAGES && !DEBAreaER);

                    TOTAL_PAGES = 1;
                    PAGE_MAX = 1000;
                    PAGE = 1;
                    // Pre-auths are saved row by row without checking the save result, so only
                    // request or response failures reach Error.
                    COLLECTION = "DEBPREAUTH";
                    END_POINT = "LOCAL-ACCOUNTS/" + COLLECTION;
                    MY_ENDPOINT = Utils.CombineURL(RefCall, END_POINT);
                    do {
                        this.dlg.publishStatus("Importing <strong>Debtor's Pre-Auths [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                        //
                        map = ArrayListMultimap.create();
                        map.put("co", CO);
                        map.put("branch", BRANCH);
                        map.put("page", String.valueOf(PAGE));
                        map.put("pagemax", String.valueOf(PAGE_MAX));
                        map.put("pagination", "Y");
                        map = GENESIS.connection.AddGlobalParams(map, false);
                        //
                        web = GENESIS.connection.web;

                        objData = web.HttpRequestJsonObject(MY_ENDPOINT, map, "");
                        //
                        if (objData != null) {
                            String CODE = ObjectJsonUtils.JSON_String(objData, "CODE");
                            if (CODE.equalsIgnoreCase("0")) {
                                if (objData.get("RESULT") instanceof JsonArray) {
                                    dataRec = objData.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(objData, "TOTAL_PAGES");
                                    //
                                    ObjectJsonUtils.JSON_Int(objData, "RESULT_TOTAL");
                                    PAGE = ObjectJsonUtils.JSON_Int(objData, "PAGE");
                                    //
                                    for (int i = 0; i < dataRec.size(); i++) {
                                        JsonObject rec = dataRec.get(i).getAsJsonObject();
                                        if (rec != null) {
                                            recPreAuth = JSONObjectConvert.JSON2DEBPREAUTH(rec);
                                            // Rows without an account are skipped; rows without a
                                            // company are given the current company and branch.
                                            if (!recPreAuth.Account.isEmpty()) {
                                                if (recPreAuth.CO.isEmpty()) {
                                                    recPreAuth.CO = CO;
                                                    recPreAuth.Branch = BRANCH;
                                                }
                                                ACCDB.updateDEBPreAuth(recPreAuth);
                                            }
                                        }
                                    }
                                    PAGE++;
                                } else {
                                    DebPreAuthEr = true;
                                }
                            } else {
                                DebPreAuthEr = true;
                                Error.append("[").append(COLLECTION).append("]").append(ObjectJsonUtils.JSON_String(objData, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            DebPreAuthEr = true;
                        }
                    } while (PAGE <= TOTAL_PAGES && !DebPreAuthEr);

                    // All stored contacts are removed first so the pages below rebuild the table
                    // from the server; if paging stops early, only the pages received so far are
                    // present.
                    ACCDB.deleteDEBContacts();

                    TOTAL_PAGES = 1;
                    PAGE_MAX = 1000;
                    PAGE = 1;
                    COLLECTION = "DEBCONTACTS";
                    END_POINT = "LOCAL-ACCOUNTS/" + COLLECTION;
                    MY_ENDPOINT = Utils.CombineURL(RefCall, END_POINT);
                    do {
                        this.dlg.publishStatus("Importing <strong>Debtor's Contacts [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                        //
                        map = ArrayListMultimap.create();
                        map.put("co", CO);
                        map.put("branch", BRANCH);
                        map.put("page", String.valueOf(PAGE));
                        map.put("pagemax", String.valueOf(PAGE_MAX));
                        map.put("pagination", "Y");
                        map = GENESIS.connection.AddGlobalParams(map, false);
                        //
                        web = GENESIS.connection.web;

                        objData = web.HttpRequestJsonObject(MY_ENDPOINT, map, "");
                        //
                        if (objData != null) {
                            String CODE = ObjectJsonUtils.JSON_String(objData, "CODE");
                            if (CODE.equalsIgnoreCase("0")) {
                                if (objData.get("RESULT") instanceof JsonArray) {
                                    dataRec = objData.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(objData, "TOTAL_PAGES");
                                    //
                                    ObjectJsonUtils.JSON_Int(objData, "RESULT_TOTAL");
                                    PAGE = ObjectJsonUtils.JSON_Int(objData, "PAGE");
                                    //
                                    for (int i = 0; i < dataRec.size(); i++) {
                                        JsonObject rec = dataRec.get(i).getAsJsonObject();
                                        if (rec != null) {
                                            recContact = JSONObjectConvert.JSON2DEBCONTACT(rec);
                                            if (!recContact.Account.isEmpty()) {
                                                if (recContact.CO.isEmpty()) {
                                                    recContact.CO = CO;
                                                    recContact.Branch = BRANCH;
                                                }
                                                ACCDB.updateDEBContact(recContact);
                                            }
                                        }
                                    }
                                    PAGE++;
                                } else {
                                    DebContactEr = true;
                                }
                            } else {
                                DebContactEr = true;
                                Error.append("[").append(COLLECTION).append("]").append(ObjectJsonUtils.JSON_String(objData, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            DebContactEr = true;
                            Error.append("[").append(COLLECTION).append("]No response received.<br/>");
                        }
                    } while (PAGE <= TOTAL_PAGES && !DebContactEr);

                    // Addresses are cleared and rebuilt the same way as contacts.
                    ACCDB.deleteDEBMstAddresses();

                    TOTAL_PAGES = 1;
                    PAGE_MAX = 1000;
                    PAGE = 1;
                    COLLECTION = "DEBMSTADDRESS";
                    END_POINT = "LOCAL-ACCOUNTS/" + COLLECTION;
                    MY_ENDPOINT = Utils.CombineURL(RefCall, END_POINT);
                    do {
                        this.dlg.publishStatus("Importing <strong>Debtor's Address [" + PAGE + ((TOTAL_PAGES > 1) ? ("/" + TOTAL_PAGES) : "") + "]*" + PAGE_MAX + "</strong>...");
                        //
                        map = ArrayListMultimap.create();
                        map.put("co", CO);
                        map.put("branch", BRANCH);
                        map.put("page", String.valueOf(PAGE));
                        map.put("pagemax", String.valueOf(PAGE_MAX));
                        map.put("pagination", "Y");
                        map = GENESIS.connection.AddGlobalParams(map, false);
                        //
                        web = GENESIS.connection.web;

                        objData = web.HttpRequestJsonObject(MY_ENDPOINT, map, "");
                        //
                        if (objData != null) {
                            String CODE = ObjectJsonUtils.JSON_String(objData, "CODE");
                            if (CODE.equalsIgnoreCase("0")) {
                                if (objData.get("RESULT") instanceof JsonArray) {
                                    dataRec = objData.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(objData, "TOTAL_PAGES");
                                    //
                                    ObjectJsonUtils.JSON_Int(objData, "RESULT_TOTAL");
                                    PAGE = ObjectJsonUtils.JSON_Int(objData, "PAGE");
                                    //
                                    for (int i = 0; i < dataRec.size(); i++) {
                                        JsonObject rec = dataRec.get(i).getAsJsonObject();
                                        if (rec != null) {
                                            recAddress = JSONObjectConvert.JSON2DEBMSTADDRESS(rec);
                                            // Rows without an account are skipped; rows without a
                                            // company are given the current company and branch.
                                            if (!recAddress.Account.isEmpty()) {
                                                if (recAddress.CO.isEmpty()) {
                                                    recAddress.CO = CO;
                                                    recAddress.Branch = BRANCH;
                                                }
                                                ACCDB.updateDEBMstAddresses(recAddress);
                                            }
                                        }
                                    }
                                    PAGE++;
                                } else {
                                    DEBAddressEr = true;
                                }
                            } else {
                                DEBAddressEr = true;
                                Error.append("[").append(COLLECTION).append("]").append(ObjectJsonUtils.JSON_String(objData, "MESSAGE")).append("<br/>");
                            }
                        } else {
                            DEBAddressEr = true;
                        }
                    } while (PAGE <= TOTAL_PAGES && !DEBAddressEr);
                    //
                    GENESIS.API_LICENSE_SKIP = TEMP_API_LICENSE_SKIP;
                    //
                    if (!Error.toString().isEmpty()) {
                        // Any collected error text, from a failed save or a failed request, makes
                        // the whole import report "X" with the HTML list of problems.
                        arr.put(0, "X");
                        arr.put(1, Error.toString());
                    } else {
                        arr.put(0, "0");
                        arr.put(1, "Done");
                    }
                } catch (Exception ex) {
                    // Any exception ends the import at once; later collections are not fetched and
                    // the exception message becomes the result.
                    ex.fillInStackTrace();
                    arr.put(0, "E-0006");
                    arr.put(1, ex.getMessage());
                    arr.put(2, "");
                }
                return arr;

            });

            // The callable runs on the IO scheduler and the result is delivered on the main
            // thread, where dialogs and list refreshes can be shown.
            delayedNumbers
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Registered so onDestroy can cancel an import that is still running.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> result) {
                            try {
                                // The status view is hidden first so the result dialog is not
                                // covered by it.
                                dlg.StatusView(false, "");

                                // An empty code means the result array was never filled in and is
                                // shown as an error; "0" is the only success code.
                                String CODE = Utils.Number_Map_String(result, 0);
                                String MESSAGE = Utils.Number_Map_String(result, 1);
                                //
                                if (CODE.isEmpty())
                                    dlg.ErrorDialog(MESSAGE);
                                else if (CODE.equalsIgnoreCase("0")) {
                                    // Both closing the dialog and a dialog error reload page 1, so
                                    // the freshly imported records are shown either way.
                                    dlg.SuccessDialog(MESSAGE, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshMethod(1);
                                        }

                                        @Override
                                        public void onError(Throwable throwable) {
                                            RefreshMethod(1);
                                        }
                                    });
                                } else
                                    dlg.ErrorDialog(MESSAGE);

                            } catch (Exception ex) {
                                dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Only errors raised by the Observable itself arrive here; failures
                            // inside the callable are returned as result codes instead.
                            dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }

    }

    /**
     * Sets up the screen in a fixed order: databases, view binding, INI for the launch extras, the
     * sales-rep restriction, then the header, empty and main controls. Any failure is shown in an
     * error dialog, and IniStatus runs after the try block whether or not setup succeeded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_debtor);

        try {
            // curActivity must be set before the database instances and dialogs that take it as
            // their context.
            curActivity = this;
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            //
            Binding();
            // INI runs after Binding and before the restriction check, which reads the profile INI
            // verifies and SALE_REP from the extras.
            INI();
            //
            boolean LIMIT_SALES_REP_CUST = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 959).equalsIgnoreCase("Y");
            // When setting 959 is "Y", a non-admin user's default rep from the user table is used,
            // falling back to the session's rep; admins get no default and keep an unrestricted
            // list.
            if (LIMIT_SALES_REP_CUST) {
                LOCAL_SESSION session = new LOCAL_SESSION(curActivity);
                SysUser U = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                // Users in group ADM are excluded, as are records missing the default rep or the
                // user group.
                if (U != null && U.DEFSALESREP != null && U.USERGROUP != null && !U.USERGROUP.equalsIgnoreCase("ADM")) {
                    DEF_SALE_REP = U.DEFSALESREP;
                }
                // Second source for non-admin users whose user record supplies no rep.
                if ((DEF_SALE_REP == null || DEF_SALE_REP.isEmpty()) && (!session.USERGROUP.equalsIgnoreCase("ADM")))
                    DEF_SALE_REP = session.SALESREP;
                //
                if (SALE_REP == null || SALE_REP.isEmpty()) {
                    // A rep passed in by the caller takes priority; the default is used only when
                    // none was passed.
                    SALE_REP = DEF_SALE_REP;
                }
            }
            //
            loadHeader_Controls();
            // The empty-view controls must exist before loadMain_Controls, whose spinner events
            // lead to ShowRecords.
            loadEmpty_Controls();
            //
            loadMain_Controls();
        } catch (Exception ex) {
            // Errors from any setup step, including a missing profile, are reported instead of
            // crashing the activity.
            dlg.ErrorDialog(ex.getMessage());
        }
        //
        IniStatus();
    }

    /**
     * Stops all running subscriptions before the views go away, then closes the account database;
     * a failure while closing is swallowed so super.onDestroy still runs.
     */
    @Override
    protected void onDestroy() {
        disposables.dispose();
        try {
            ACCDB.close();
        } catch (Exception ep) {
            ep.fillInStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Redraws the footer and page buttons after a search. When ACCDB reports pages, the footer
     * shows page/total and up to five buttons: first, previous, current, next and last. With no
     * page count it shows a plain record count instead.
     */
    private void ShowPagination(int actPage, List<DEBMaster> recs) {
        boolean haveData = false;
        // A TOTAL_PAGES of zero or less is treated as unpaged data and handled by the record-count
        // branch at the end.
        if (ACCDB.TOTAL_PAGES > 0) {
            haveData = true;
            // e.g. PAGE_NUM 3 and TOTAL_PAGES 5 show "3/5".
            txtFooter.setText(Utils.fromHtml("<b>" + ACCDB.PAGE_NUM + "/" + ACCDB.TOTAL_PAGES + "</b>"));

            // Old buttons are removed on every redraw so buttons from the previous page never pile
            // up.
            vwPager.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);

            // A single page gets the footer but no buttons.
            if (ACCDB.TOTAL_PAGES > 0 && ACCDB.TOTAL_PAGES != 1) {
                if (actPage <= ACCDB.TOTAL_PAGES) {
                    // With pageLimit 2, lastpage is actPage+2, so the loop below adds only
                    // actPage+1; e.g. actPage 3 of 5 gives "<<"(1), 2, 3, 4, ">>"(5), actPage 1 of
                    // 5 gives 1, 2, ">>", and actPage 5 of 5 gives "<<", 4, 5.
                    int pageLimit = 2;
                    boolean isLast = true;
                    int lastpage = actPage + pageLimit;
                    // FIRST PAGES
                    if (actPage > 1) {
                        // Each button stores its page number in its tag, and the shared click
                        // handler reloads that page; "<<" stores 1.
                        Button btnPage = new Button(curActivity);
                        btnPage.setLayoutParams(params);
                        btnPage.setTag(1);
                        btnPage.setText("<<");
                        btnPage.setHint("First Page");
                        btnPage.setOnClickListener((view) -> {
                            int cur = (Integer) view.getTag();
                            RefreshMethod(cur);
                        });
                        vwPager.addView(btnPage);

                        // The loop runs once, for actPage-1; the guard drops page 0.
                        for (int ep = (actPage - 1); ep < actPage; ep++) {
                            if (ep <= 0) {
                                continue;
                            }
                            btnPage = new Button(curActivity);
                            btnPage.setLayoutParams(params);
                            btnPage.setTag(ep);
                            btnPage.setText(String.valueOf(ep));
                            btnPage.setHint("Page " + ep);
                            btnPage.setOnClickListener((view) -> {
                                int cur = (Integer) view.getTag();
                                RefreshMethod(cur);
                            });
                            vwPager.addView(btnPage);
                        }

                        // isLast becomes false once earlier-page buttons exist; all three branches
                        // below still draw the same highlighted current-page button.
                        isLast = false;
                    }
                    // ACTIVE PAGE
                    if (isLast) {
                        // The current page uses the accent style and has no click handler, since
                        // reloading it would only repeat the same search.
                        Button btnPage = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPage.setLayoutParams(params);
                        btnPage.setTag(actPage);
                        btnPage.setText(String.valueOf(actPage));
                        btnPage.setHint("Page " + actPage);
                        vwPager.addView(btnPage);
                    } else if (actPage == ACCDB.TOTAL_PAGES) {
                        Button btnPage = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPage.setLayoutParams(params);
                        btnPage.setTag(actPage);
                        btnPage.setText(String.valueOf(actPage));
                        btnPage.setHint("Page " + actPage);
                        vwPager.addView(btnPage);
                    } else {
                        Button btnPage = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPage.setLayoutParams(params);
                        btnPage.setTag(actPage);
                        btnPage.setText(String.valueOf(actPage));
                        btnPage.setHint("Page " + actPage);
                        vwPager.addView(btnPage);
                    }
                    // NEXT PAGES
                    Button btnPage;
                    // This always holds with pageLimit 2; pages past TOTAL_PAGES are skipped, so
                    // the last page gets no "next" button.
                    if ((actPage + 1) < lastpage) {
                        for (int ep = (actPage + 1); ep < lastpage; ep++) {
                            if (ep > ACCDB.TOTAL_PAGES) {
                                continue;
                            }
                            //
                            btnPage = new Button(curActivity);
                            btnPage.setLayoutParams(params);
                            btnPage.setTag(ep);
                            btnPage.setText(String.valueOf(ep));
                            btnPage.setHint("Page " + ep);
                            btnPage.setOnClickListener((view) -> {
                                int cur = (Integer) view.getTag();
                                RefreshMethod(cur);
                            });
                            vwPager.addView(btnPage);
                        }
                        // ">>" stores TOTAL_PAGES in its tag and appears only when the current
                        // page is not already the last.
                        if (actPage < ACCDB.TOTAL_PAGES) {
                            btnPage = new Button(curActivity);
                            btnPage.setLayoutParams(params);
                            btnPage.setTag(ACCDB.TOTAL_PAGES);
                            btnPage.setText(">>");
                            btnPage.setHint("Last Page");
                            btnPage.setOnClickListener((view) -> {
                                int cur = (Integer) view.getTag();
                                RefreshMethod(cur);
                            });
                            vwPager.addView(btnPage);
                        }
                    }
                }
            }
        }
        // Without page information the footer shows the record count, which includes a prepended
        // cash-account row when one was added.
        if (!haveData) {
            txtFooter.setText(Utils.fromHtml("Records <b>" + recs.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Runs one page of the debtor search with the current filters. Filter fields are normalised on
     * the main thread, the search runs on the single-thread scheduler, and the list, pager and
     * empty view are redrawn on the main thread. Ten records are requested per page.
     */
    private void RefreshMethod(int page) {
        // Today's date, formatted with the app's date format and converted to an int, is passed to
        // the search as FROMDATE.
        int FROMDATE = Utils.String2Int(GENESIS.APFormat.format(new Date()));

        // Stored so swipe refresh reloads the same page.
        last_page = page;
        // Dropping the previous search means its result is never delivered; only the newest search
        // redraws the list.
        if (searchDisposable != null) searchDisposable.dispose();
        if (query == null)
            query = "";
        if (SALE_REP == null)
            SALE_REP = "";
        if (DEF_AREA == null)
            DEF_AREA = "";
        // A spinner's "All" entry has an empty code, which clears the filter here; a "Default"
        // entry keeps the caller's code.
        if (spSalesRep.getSelectedItem() != null) {
            SysSalesRep rep = (SysSalesRep) spSalesRep.getSelectedItem();
            if (rep != null && rep.RepCode != null)
                SALE_REP = rep.RepCode;
        }
        if (spArea.getSelectedItem() != null) {
            DEBArea area = (DEBArea) spArea.getSelectedItem();
            if (area != null && area.AREA != null)
                DEF_AREA = area.AREA;
        }
        if (DEF_REGION == null)
            DEF_REGION = "";
        if (DEF_ROUTE == null)
            DEF_ROUTE = "";

        // Hidden again in onNext or onError; a disposed search delivers neither, and the newer
        // search that replaced it hides the view instead.
        dlg.StatusView(true, "Loading records...");

        Observable<List<DEBMaster>> delayedNumbers = Observable.fromCallable(() -> {
            // An empty rep, including one chosen through "All", is replaced by the user's default
            // rep when onCreate set one, so a restricted user cannot clear the rep filter from the
            // spinner.
            if (SALE_REP.isEmpty())
                if (!DEF_SALE_REP.isEmpty())
                    SALE_REP = DEF_SALE_REP;
            List<DEBMaster> recs;

            // The cash account is passed as the only entry of the cash-account list given to the
            // local search.
            String[] cash_accounts = {DEF_CASH_ACCOUNT};
            String[] CustStatus = new String[]{};
            // With ONLY_ACTIVE false the empty status array is passed unchanged.
            if (ONLY_ACTIVE)
                CustStatus = new String[]{"A", "O"};

            // Local search of ten records for the requested page, filtered by company, branch,
            // rep, area, region, route, cash accounts, statuses, date and the free-text query.
            recs = ACCDB.searchDEBMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, SALE_REP, DEF_AREA, DEF_REGION, DEF_ROUTE, cash_accounts, CustStatus, FROMDATE, query, page, 10);
            // Fall back to the server when nothing is stored locally, caching what comes back
            if (recs.isEmpty() && Utils.isNetworkConnected(curActivity)) {
                // Ten records for the same page are requested from the server with the rep, area
                // and query filters; region, route and status are not sent.
                recs = GENESIS.connection.GetDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", SALE_REP, DEF_AREA, query, page, 10, true, false);
                // Each returned debtor is stamped with the current company and branch before
                // saving, so the next local search finds it under this profile.
                for (DEBMaster rec : recs) {
                    rec.CO = GENESIS.CurrentProfile.CO;
                    rec.Branch = GENESIS.CurrentProfile.BRANCH;
                    ACCDB.updateDEBMaster(rec);
                }
            }

            return recs;
        });

        // Schedulers.single runs searches one after another on one background thread, so two quick
        // refreshes never query the database at the same time.
        delayedNumbers
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DEBMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept in both places: the CompositeDisposable for onDestroy and
                        // searchDisposable so the next refresh can cancel this one.
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<DEBMaster> recs) {
                        dlg.StatusView(false, "");
                        //
                        try {
                            // For transaction types DEBQOT, DEBSOR, POSASL and POSART, the cash
                            // account is placed at the top of every page with "**" appended to its
                            // name so it can be picked alongside real customers.
                            if (curTXTP != null && curTXTP.TxTp != null && (curTXTP.TxTp.equalsIgnoreCase("DEBQOT") || curTXTP.TxTp.equalsIgnoreCase("DEBSOR")
                                    || curTXTP.TxTp.equalsIgnoreCase("POSASL") || curTXTP.TxTp.equalsIgnoreCase("POSART"))) {
                                // The cash account is read from the local account database; its
                                // row is added even when the search itself found nothing, which
                                // keeps the list visible.
                                DEBMaster filler = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, DEF_CASH_ACCOUNT, 0, "");
                                filler.Name = filler.Name + "**";
                                recs.add(0, filler);
                            }
                            // Called before the adapter is built so the footer and page buttons
                            // match the records being shown.
                            ShowPagination(page, recs);
                            //
                            objAdapter = new RecyclerDebtorSelAdapter(ACCDB, recs);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner((v, position) -> {
                                // The tapped record is confirmed in a Yes/No dialog before being
                                // returned; No and the close button only dismiss it.
                                DEBMaster master = recs.get(position);
                                if (master != null) {
                                    try {
                                        final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog.setContentView(R.layout.dialog_query);
                                        //
                                        TextView title = dialog.findViewById(R.id.title);
                                        TextView message = dialog.findViewById(R.id.message);
                                        //
                                        ImageButton btnClose = dialog.findViewById(R.id.btnClose);
                                        Button btnYes = dialog.findViewById(R.id.btnYes);
                                        Button btnno = dialog.findViewById(R.id.btnNo);
                                        btnno.setOnClickListener((view) -> dialog.dismiss());
                                        btnClose.setOnClickListener((view) -> dialog.dismiss());
                                        // Yes closes the screen with RESULT_OK and the chosen
                                        // debtor; the original TXTP and ACTION_TYPE are sent back
                                        // so the caller can tell which request this answers.
                                        btnYes.setOnClickListener((view) -> {
                                            try {
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                // Status "0" is the success code the result handler
                                                // at the end of this class also expects from screens
                                                // it launches.
                                                intent.putExtra("Status", "0");
                                                intent.putExtra("DEBMASTER", master);
                                                //
                                                intent.putExtra("TXTP", curTXTP);
                                                intent.putExtra("ACTION_TYPE", ACTION_TYPE);
                                                //
                                                setResult(RESULT_OK, intent);
                                                curActivity.finish();
                                            } catch (Exception ex) {
                                                Toast.makeText(curActivity, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        btnno.setText("[NO]");
                                        btnYes.setText("[YES]");
                                        //
                                        title.setText(Utils.fromHtml("Customer!"));
                                        message.setText(Utils.fromHtml("You selected account: <b>" + master.Name + "</b>?"));
                                        //
                                        dialog.show();
                                    } catch (Exception ex) {
                                        dlg.ErrorDialog(ex.getMessage());
                                    }
                                }
                            });
                            //
                            ShowRecords(!recs.isEmpty());
                            //
                            if (!ACCDB.DBERROR.isEmpty())
                                dlg.ErrorDialog(ACCDB.DBERROR);
                            //
                        } catch (Exception ep) {
                            // A failure while building the list shows the empty view and hides the
                            // status view, so the screen is not left waiting.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(ep.getMessage());
                        }
                    }

                    // Errors from the search callable arrive here on the main thread and only hide
                    // the status view and report the message; the previous list stays on screen.
                    @Override
                    public void onError(Throwable e) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Handles results from screens started through this launcher. Status "0" shows the message as
     * success and "1" as an error, each only when the message is non-empty; "XX" passes "XX" with
     * an empty message back to this screen's caller and closes it, so a cancel from a child closes
     * this screen too. Other codes are ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        String CODE = "";
                        String MESSAGE = "";
                        if (extras != null) {
                            if (extras.containsKey("Status"))
                                CODE = extras.getString("Status");
                            //
                            if (extras.containsKey("Message"))
                                MESSAGE = extras.getString("Message");
                            // When both keys are present, "MSG" is read last and wins over
                            // "Message".
                            if (extras.containsKey("MSG"))
                                MESSAGE = extras.getString("MSG");
                        }
                        // The code is trimmed, so " 0 " is treated the same as "0".
                        switch (Objects.requireNonNull(CODE).trim()) {
                            case "0": {
                                if (!Objects.requireNonNull(MESSAGE).isEmpty())
                                    dlg.SuccessDialog(MESSAGE);
                                break;
                            }
                            case "1": {
                                if (!Objects.requireNonNull(MESSAGE).isEmpty())
                                    dlg.ErrorDialog(MESSAGE);
                                break;
                            }
                            // Forwarding "XX" lets the caller of this screen react to the same
                            // outcome as the screen that was launched from here.
                            case "XX": {
                                Intent intent = new Intent();
                                intent.putExtra("Status", "XX");
                                intent.putExtra("Message", "");
                                //
                                curActivity.setResult(RESULT_OK, intent);
                                curActivity.finish();
                                break;
                            }
                        }
                    }
                }
            }
    );
}
