/*
 * Shows general-ledger transactions from the local document database in a sortable table with
 * debit, credit and balance totals, filtered by category, account, a range of accounting periods
 * and search text, and can import those transactions page by page from a remote API. onCreate
 * opens the two database singletons, reads the launching extras, then builds the controls;
 * loadMain_Controls sets up the filter spinners in one of three modes (fixed account, fixed
 * category, or free choice) and starts the first load with RefreshMethod(true). RefreshMethod
 * reads the filters on the UI thread into shared fields (query, GLGAccNO, GLGCatCode, FromAP,
 * ToAP), runs the query on a background scheduler and renders the result on the main thread. The
 * load_done flag makes every listener-driven refresh, which passes false, return early until a
 * first result has been rendered. actImportRecord pulls server pages on an io thread into the
 * local table and, once its success dialog closes, reloads the view.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.GLGAccCategory;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccTxans;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.componets.tableview.SortableTableView;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableDataAdapter;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableHeaderAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerGLTxanAdapter;
import za.co.melsania.standalonetill.views.widgets.SysGLGAccCategoryAdapter;
import za.co.melsania.standalonetill.views.widgets.SysGLGAccMasterAdapter;

public class GLTxansActivity extends MyAppActivity {
    /**
     * Collects every subscription made by the import and the search so onDestroy can dispose them
     * together; without that, results arriving after destruction would still reach callbacks that
     * touch the views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the most recent search subscription; RefreshMethod disposes it before starting
     * another, so a slower earlier query cannot deliver its rows after a newer one.
     */
    private Disposable searchDisposable;
    private View EmptyView;
    private TextView MessageEmpty;
    TextView lblBalance, lblDebit, lblCredit;
    private RecyclerView listDoc;
    private Spinner spGLCategory, spGLAccount, spFromAP, spToAP;
    private SortableTableView<String[]> tblTxans;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to this in onCreate; anonymous listeners use it as the Context and as the owner of the
     * dlg dialog helper.
     */
    private MyAppActivity curActivity;
    hubDB myDB;
    private documentDB DOCDB;
    /**
     * Free-text search filter. It may be null when no WORD extra was given; RefreshMethod turns
     * null into "" before querying.
     */
    private String query;
    /**
     * Account filter passed to the search. It stays 0 when no account is selected, and 0 is also
     * the account number carried by the synthetic "All" spinner entry.
     */
    int GLGAccNO = 0;
    /**
     * Sub-account filter, always 0 in this class; it is only logged and passed to the search.
     */
    final int GLGSUBAccNO = 0;
    private GLGAccMaster GLGACC;
    private GLGAccCategory GLGCAT;
    String GLGCatCode = "";
    /**
     * Period bounds taken from the period spinners and passed to the search as integers.
     */
    int FromAP = 0;
    int ToAP = 0;
    /**
     * Becomes true in the first successful onNext of a search; until then RefreshMethod(false)
     * calls from listeners do nothing.
     */
    boolean load_done = false;

    /**
     * Returns RESULT_OK with Status "0" to the caller and closes the screen; both the back key and
     * the header power button end here.
     */
    void Out() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, returnIntent);
        curActivity.finish();
    }

    /**
     * Must run before the control loaders, because loadHeader_Controls and loadMain_Controls
     * choose their mode from the GLGACC and GLGCAT values read here. Missing keys leave the fields
     * null, which selects the free mode.
     */
    void INI() {

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD")) {
                query = extras.getString("WORD");
            }
            if (extras.containsKey("GLGACCMASTER")) {
                GLGACC = (GLGAccMaster) extras.get("GLGACCMASTER");
            }
            if (extras.containsKey("GLGACCCATEGORY")) {
                GLGCAT = (GLGAccCategory) extras.get("GLGACCCATEGORY");
            }
        }
        // Re-initialises the shared GENESIS state with the current app id and module when it
        // reports that a restart is needed.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
    }

    /**
     * The title depends only on GLGCAT: a fixed account without a category still shows the generic
     * title.
     */
    void loadHeader_Controls() {
        ImageView bback = findViewById(R.id.btnPower);
        TextView txtHeader = (TextView) findViewById(R.id.txtHeader);
        if(GLGCAT != null)
            txtHeader.setText(Utils.fromHtml("<b>" + GLGCAT.Description + "'s Transaction</b>"));
        else
            txtHeader.setText(Utils.fromHtml("<b>GL Transaction</b>"));
        // The power button leaves through Out, so the caller receives the same result as on back.
        bback.setOnClickListener(v -> Out());

    }

    /**
     * These views come from the till module's resources, unlike the header views, which use the
     * library R.
     */
    void loadEmpty_Controls() {
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = (TextView) findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }

    /**
     * Swaps the transaction table and the empty-state view; the empty message is set on every
     * call, so it is ready whenever the empty view appears.
     */
    private void ShowRecords(boolean value) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (value) {
            tblTxans.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {

            tblTxans.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Wires the search box, period spinners and GL spinners, then picks one of three modes from
     * the extras; each mode ends with RefreshMethod(true) so the first load passes the load_done
     * gate.
     */
    void loadMain_Controls() {
        ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(v -> PageOptions());
        spGLCategory = (Spinner) findViewById(za.co.melsania.standalonetill.R.id.spGLCategory);
        edtWords = (TextInputEditText) findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        listDoc = (RecyclerView) findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
        findViewById(za.co.melsania.standalonetill.R.id.pageActions);
        lblBalance = (TextView) findViewById(za.co.melsania.standalonetill.R.id.lblBalance);
        lblDebit = (TextView) findViewById(za.co.melsania.standalonetill.R.id.lblDebit);
        lblCredit = (TextView) findViewById(za.co.melsania.standalonetill.R.id.lblCredit);
        spGLAccount = (Spinner) findViewById(za.co.melsania.standalonetill.R.id.spGLAccount);
        swipeRefreshLayout = findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        tblTxans = (SortableTableView<String[]>) findViewById(za.co.melsania.standalonetill.R.id.tblTxans);
        spToAP = (Spinner) findViewById(za.co.melsania.standalonetill.R.id.spToAP);
        spFromAP = (Spinner) findViewById(za.co.melsania.standalonetill.R.id.spFromAP);
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The pull indicator is stopped at once because the status view shows progress instead;
        // the refresh itself is skipped until load_done is true.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(false);
        });

        // Every edit re-reads the trimmed text into query and re-queries; each new query disposes
        // the one still running.
        edtWords.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(false);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The watcher is already attached, so this also sets query to the trimmed text, while its
        // RefreshMethod(false) call returns early because load_done is still false.
        edtWords.setText(query);
        // A tap opens the full-screen keyboard; its callback carries a status at index 0, a
        // message at 1 and the typed word at 2.
        edtWords.setOnClickListener(v -> {
            try {

                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> args) {
                        String status = Utils.Number_Map_String(args, 0);
                        String message = Utils.Number_Map_String(args, 1);

                        String word = Utils.Number_Map_String(args, 2);
                        // Status "0" means the keyboard returned a word; any other status shows
                        // the message as an error.
                        boolean value = status.equalsIgnoreCase("0");
                        if (value) {
                            // setText already fires the text watcher, which updates query and
                            // refreshes; the explicit refresh that follows starts a new search
                            // that disposes the one the watcher started.
                            edtWords.setText(word);
                            RefreshMethod(false);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });


            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }
        });

        edtWords.requestFocus();
        // Builds twelve period labels, newest first: Inc goes 0, -1, … -11, so entry 0 is the
        // current month and entry 11 is eleven months back. Each label is the period number, " -
        // ", then its display text; RefreshMethod recovers the number with StripCode and
        // String2Int.
        List<String> PeriodsList = new ArrayList<String>();
        int Inc = 0;
        for (int i = 0; i < 12; i++) {
            Date APDATE = Utils.IncrementMonth(new Date(), Inc);
            // Passing the formatted period through String2Int puts a plain integer at the front of
            // the label.
            PeriodsList.add(Utils.String2Int(GENESIS.APFormat.format(APDATE)) + " - " + GENESIS.APStringFormat.format(APDATE));
            Inc = Inc - 1;
        }

        ArrayAdapter<String> APAdapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, PeriodsList);

        APAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Both spinners share one adapter and start at entry 0, so the first load covers only the
        // current period (from and to are equal).
        spFromAP.setAdapter(APAdapter);
        spToAP.setAdapter(APAdapter);
        spToAP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RefreshMethod(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spFromAP.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RefreshMethod(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Fixed-account mode: each GL spinner gets a single synthetic entry and both are disabled,
        // so the filters cannot change. The category entry uses the account's category code as
        // both code and description.
        if (GLGACC != null) {

            List<GLGAccCategory> ATList = new ArrayList<GLGAccCategory>();
            ATList.add(0, new GLGAccCategory(GENESIS.CurrentProfile.CO, GLGACC.GLCategory, GLGACC.GLCategory));
            List<GLGAccMaster> ITList = new ArrayList<GLGAccMaster>();
            ITList.add(0, new GLGAccMaster(GENESIS.CurrentProfile.CO, GLGACC.GLAccNo, GLGACC.Description));
            SysGLGAccCategoryAdapter spGLACCATAdapter = new SysGLGAccCategoryAdapter(curActivity,
                    za.co.melsania.standalonetill.R.layout.combo_item,
                    za.co.melsania.standalonetill.R.id.txtTitle, ATList);
            spGLCategory.setAdapter(spGLACCATAdapter);


            SysGLGAccMasterAdapter spGLAccAdapter = new SysGLGAccMasterAdapter(curActivity,
                    za.co.melsania.standalonetill.R.layout.combo_item,
                    za.co.melsania.standalonetill.R.id.txtTitle, ITList);
            spGLAccount.setAdapter(spGLAccAdapter);
            // true bypasses the load_done gate for the first load; RefreshMethod then takes the
            // account number from GLGACC and ignores the spinners.
            RefreshMethod(true);
            spGLCategory.setEnabled(false);
            spGLAccount.setEnabled(false);

        } else if (GLGCAT != null) {

            // Fixed-category mode: the category spinner is locked to one entry built from the
            // extra, while the account spinner stays selectable.
            List<GLGAccCategory> ATList = new ArrayList<GLGAccCategory>();
            ATList.add(0, new GLGAccCategory(GENESIS.CurrentProfile.CO, GLGCAT.GLCategory, GLGCAT.Description));
            SysGLGAccCategoryAdapter spGLACCATAdapter = new SysGLGAccCategoryAdapter(curActivity,
                    za.co.melsania.standalonetill.R.layout.combo_item,
                    za.co.melsania.standalonetill.R.id.txtTitle, ATList);
            spGLCategory.setAdapter(spGLACCATAdapter);

            // The category argument, which the free mode fills with the chosen category, is empty
            // here, so the list holds every account the search returns for the company and branch;
            // "All" (account 0) is put first.
            List<GLGAccMaster> MTList = DOCDB.searchGLGAccMasters(true, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "", "", "", 0, 0);
            MTList.add(0, new GLGAccMaster(GENESIS.CurrentProfile.CO, 0, "All"));
            SysGLGAccMasterAdapter spMasterAddapter = new SysGLGAccMasterAdapter(curActivity,
                    za.co.melsania.standalonetill.R.layout.combo_item,
                    za.co.melsania.standalonetill.R.id.txtTitle, MTList);
            spGLAccount.setAdapter(spMasterAddapter);
            // After the first load, changing the account re-queries with the new account number
            // and the fixed category code.
            spGLAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RefreshMethod(false);

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // The first load reads the account spinner as it is right after setAdapter;
            // setSelection(0) then keeps "All" selected.
            RefreshMethod(true);
            spGLAccount.setSelection(0);
            spGLCategory.setEnabled(false);
            spGLAccount.setEnabled(true);
        } else {
            // Free mode: the category list comes from the database with an "All" entry, code "",
            // put first.
            List<GLGAccCategory> ATList = DOCDB.getGLGAccCategories(GENESIS.CurrentProfile.CO);
            ATList.add(0, new GLGAccCategory(GENESIS.CurrentProfile.CO, "", "All"));
            SysGLGAccCategoryAdapter spGLACCATAdapter = new SysGLGAccCategoryAdapter(curActivity,
                    za.co.melsania.standalonetill.R.layout.combo_item,
                    za.co.melsania.standalonetill.R.id.txtTitle, ATList);
            spGLCategory.setAdapter(spGLACCATAdapter);
            // Picking a category rebuilds the account spinner from that category's accounts plus
            // "All"; choosing "All" passes an empty category code to the account search.
            spGLCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    GLGAccCategory ACCAT = (GLGAccCategory) spGLCategory.getSelectedItem();
                    // Nothing is rebuilt when no category or no category code is selected.
                    if (ACCAT == null)
                        return;
                    if (ACCAT.GLCategory == null)
                        return;
                    List<GLGAccMaster> ITList = DOCDB.searchGLGAccMasters(true, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", "", ACCAT.GLCategory, "", 0, 0);
                    ITList.add(0, new GLGAccMaster(GENESIS.CurrentProfile.CO, 0, "All"));
                    SysGLGAccMasterAdapter spGLAccAdapter = new SysGLGAccMasterAdapter(curActivity,
                            za.co.melsania.standalonetill.R.layout.combo_item,
                            za.co.melsania.standalonetill.R.id.txtTitle, ITList);
                    spGLAccount.setAdapter(spGLAccAdapter);
                    // A new listener goes onto the rebuilt spinner, and each account choice
                    // re-queries once load_done is true.
                    spGLAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            RefreshMethod(false);

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                    // Resets the account filter to "All" whenever the category changes.
                    spGLAccount.setSelection(0);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            // If the account spinner has no adapter yet when the first load runs, RefreshMethod
            // reads its null selection as account 0.
            spGLCategory.setSelection(0);
            RefreshMethod(true);
            spGLCategory.setEnabled(true);
            spGLAccount.setEnabled(true);
        }
    }

    /**
     * Closes the hub and document databases, each in its own try, so a failure on the first does
     * not skip the second. It runs on both onPause and onDestroy.
     */
    void CloseAllDB() {

        try {

            if (myDB != null) {
                myDB.close();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {

            if (DOCDB != null) {
                DOCDB.close();
            }

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Reuses the profile-task dialog layout with only its first button shown, relabelled "Import
     * Transactions". A tap imports normally; a long press imports with Init=true.
     */
    protected void PageOptions() {
        try {
            //Menu Dialog
            final GenesisDialog dlgMenu = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgMenu.setContentView(R.layout.dlg_profile_tasks);
            TextView dlgTitle = (TextView) dlgMenu.findViewById(R.id.title);
            ImageButton btnClose = (ImageButton) dlgMenu.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlgMenu.dismiss());


            Button btnProfile = (Button) dlgMenu.findViewById(R.id.btn1);
            Button btnAbout = (Button) dlgMenu.findViewById(R.id.btn2);
            Button btnSettings = (Button) dlgMenu.findViewById(R.id.btn3);
            Button btnLogout = (Button) dlgMenu.findViewById(R.id.btn4);
            Button btnExit = (Button) dlgMenu.findViewById(R.id.btn5);
            btnProfile.setVisibility(View.VISIBLE);
            btnAbout.setVisibility(View.GONE);
            btnSettings.setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
            btnExit.setVisibility(View.GONE);
            btnProfile.setText(Utils.fromHtml("Import Transactions"));
            btnProfile.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btnProfile.setOnClickListener(v -> {
                dlgMenu.dismiss();
                // Init=false omits the mem-reset parameter from each page request.
                actImportRecord(false);
            });
            btnProfile.setOnLongClickListener(v -> {
                dlgMenu.dismiss();
                actImportRecord(true);
                return true;
            });


            dlgTitle.setText(Utils.fromHtml("<b>Menu</b>"));
            dlgMenu.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Pages through the GLTXAN_SUMMARY endpoint on an io thread, saves each row into the local
     * table, and returns a SparseArray: index 0 holds the status ("0" success, "X" save or server
     * errors, "E-0006" no profile or exception) and index 1 the message.
     */
    void actImportRecord(boolean Init) {
        try {
            // The wait view stays up until onNext hides it.
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable<SparseArray<String>> obs = Observable.fromCallable(() -> {

                SparseArray<String> arrayResult = new SparseArray<>();
                try {

                    // Returns before the license-skip flag is changed, so nothing needs restoring
                    // on this path.
                    if (GENESIS.CurrentProfile == null) {
                        arrayResult.put(0, "E-0006");
                        arrayResult.put(1, "Sorry, App is Not Registered!");
                        return arrayResult;
                    }

                    //store active skip
                    String API_SKIP = GENESIS.API_LICENSE_SKIP;
                    //enable skip
                    GENESIS.API_LICENSE_SKIP = "Y";

                    String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                    boolean Connection_Error = false;
                    StringBuilder Result_Success = new StringBuilder();
                    StringBuilder Result_Errors = new StringBuilder();

                    // Retentive Period
                    final int ValidHistory = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                    final int ValidHistoryAP = Utils.String2Int(GENESIS.APFormat.format(Utils.IncrementMonth(new java.util.Date(), 3 * -1)));
                    Date ValidHistoryDate = Utils.IncrementDay(new java.util.Date(), ValidHistory * -1);

                    final String API_URL = GENESIS.connection.ServerURL + "V2";
                    //get General request object
                    final org.json.JSONObject post_data_object = GENESIS.connection.getMainPostObject();
                    // Rows asked for per page; the same 1000 also appears in the progress text.
                    String PAGE_MAX = String.valueOf(1000);
                    // Starting at one page lets the do-while send the first request; each response
                    // then supplies the real page count.
                    int TOTAL_PAGES = 1;
                    boolean SPLIT_COMPLETED = false;
                    // page to request next
                    int NextPage = 1;
                    int Recs = 0;
                    boolean Cleared = false;
                    do {
                        // Shows the current page over the known total once there is more than one
                        // page, e.g. "[2/5]*1000".
                        curActivity.dlg.publishStatus("Importing <strong>GL Transactions " +
                                "[" + NextPage + ((TOTAL_PAGES > 1) ? "/" + TOTAL_PAGES : "") + "]*" + 1000 + "</strong>...");


                        String REST_URL = Utils.CombineURL(API_URL, "LOCAL-ACCOUNTS/GLTXAN_SUMMARY");

                        final ListMultimap<String, String> params = ArrayListMultimap.create();
                        params.put("co", CO);
                        params.put("branch", BRANCH);
                        params.put("valid_history", GENESIS.dateFormat.format(ValidHistoryDate));
                        params.put("page", String.valueOf(NextPage));
                        params.put("pagemax", PAGE_MAX);
                        params.put("pagination", "Y");
                        // Init adds mem-reset=Y to every page request of this import, not only the
                        // first.
                        if (Init) {
                            params.put("mem-reset", "Y");
                        }
                        ListMultimap<String, String> parameters = GENESIS.connection.AddGlobalParams(params, false);
                        JsonObject json = GENESIS.connection.web.HttpRequestJsonObject(REST_URL, parameters, "");
                        if (json != null) {

                            // CODE "0" is success; a RESULT that is not a JSON array ends the loop
                            // as a connection error.
                            if ((ObjectJsonUtils.JSON_String(json, "CODE")).equalsIgnoreCase("0")) {
                                if (json.get("RESULT") instanceof JsonArray) {
                                    final JsonArray jsonARRAY = json.getAsJsonArray("RESULT");
                                    TOTAL_PAGES = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                                    Recs = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                                    // The next page is one past the page number the server
                                    // reports, so the loop follows the server's numbering rather
                                    // than its own count.
                                    int CurrentPage = ObjectJsonUtils.JSON_Int(json, "PAGE");
                                    // The local GL transactions for this company and branch are
                                    // cleared once, when the first page that carries rows arrives.
                                    // An empty result leaves the existing local data in place.
                                    if (!Cleared && !jsonARRAY.isEmpty()) {
                                        DOCDB.clearGLGAccTxans(CO, BRANCH);
                                        Cleared = true;
                                    }
                                    //Save Files To Local DB items
                                    for (int count = 0; count < jsonARRAY.size(); count++) {
                                        GLGAccTxans txans;
                                        final JsonObject documentObject = jsonARRAY.get(count).getAsJsonObject();
                                        if (documentObject != null) {

                                            // A non-empty LINE value marks the row as an old
                                            // transaction ("Y"), otherwise "N".
                                            String OldTxan = ObjectJsonUtils.JSON_String(documentObject, "LINE");
                                            txans = JSONObjectConvert.JSON2GLTXAN(documentObject);
                                            // Rows sent without a company get the current company
                                            // and branch as their source.
                                            if (txans.CO.isEmpty()) {
                                                txans.CO = CO;
                                                txans.SourceBranch = BRANCH;
                                            }
                                            txans.OldTxan = OldTxan.isEmpty() ? "N" : "Y";
                                            // A failed local save is recorded with its record id
                                            // and account while the rest of the page continues;
                                            // any such entry makes the final status "X".
                                            if (!DOCDB.updateGLGAccTxans(txans, true)) {
                                                Result_Errors.append("Failed Local Save <strong>").append(txans.recID)
                                                        .append("(").append(txans.Account).append(")")
                                                        .append("</strong>!<br/>");
                                            }
                                        }
                                    }
                                    NextPage = CurrentPage + 1;
                                } else {
                                    Connection_Error = true;
                                }
                            } else {

                                // A non-zero CODE adds the server MESSAGE to the errors and stops
                                // paging; rows saved from earlier pages stay in the local table.
                                Result_Errors.append("[").append("GLTXAN_SUMMARY").append("]").
                                        append(ObjectJsonUtils.JSON_String(json, "MESSAGE")).append("<br/>");
                                Connection_Error = true;
                            }
                        } else {
                            // A null response only stops the loop and adds no error text, so if
                            // nothing else failed the result is still status "0".
                            Connection_Error = true;
                        }
                        // With TOTAL_PAGES 3, pages 1, 2 and 3 are fetched; after page 3 NextPage
                        // is 4, which exceeds 3 and ends the loop.
                        SPLIT_COMPLETED = ((NextPage > TOTAL_PAGES) || Connection_Error);
                    } while (!SPLIT_COMPLETED);

                    // Recs holds RESULT_TOTAL from the last page read, which is what the success
                    // message reports.
                    if (Recs > 0) {
                        Result_Success.append("GL Transactions <strong>").append(Recs).append("</strong> Imported!<br/>");
                    }

                    //restore skip
                    GENESIS.API_LICENSE_SKIP = API_SKIP;

                    // Errors override success: any error text gives "X"; otherwise status is "0"
                    // with either the import count or a nothing-found message.
                    if (Result_Errors.toString().isEmpty()) {
                        arrayResult.put(0, "0");
                        if (Result_Success.toString().isEmpty()) {
                            arrayResult.put(1, "Done, nothing Found To Imported");
                        } else {
                            arrayResult.put(1, Result_Success.toString());
                        }
                    } else {
                        arrayResult.put(0, "X");
                        arrayResult.put(1, Result_Errors.toString());
                    }
                } catch (Exception ex) {
                    // Any exception inside the callable becomes an E-0006 result with a friendly
                    // message, so the subscriber's onNext receives it instead of onError.
                    ex.fillInStackTrace();
                    arrayResult.put(0, "E-0006");
                    arrayResult.put(1, UserMessage.friendly(ex));
                    arrayResult.put(2, "");
                }
                return arrayResult;
            });
            //work on different thread
            obs = obs.subscribeOn(Schedulers.io());
            //run on UI thread
            obs = obs.observeOn(AndroidSchedulers.mainThread());
            //wait to finish and get results
            obs.subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    disposables.add(d);
                }

                @Override
                public void onNext(SparseArray<String> args) {
                    try {
                        curActivity.dlg.StatusView(false, "");
                        String status = Utils.Number_Map_String(args, 0);
                        String message = Utils.Number_Map_String(args, 1);
                        // A result with no status shows its message as an error.
                        if (status.isEmpty()) {
                            curActivity.dlg.ErrorDialog(message);
                        } else {
                            boolean value = status.equalsIgnoreCase("0");
                            if (value) {

                                // Closing the success dialog, or a failure in it, reloads with
                                // Continue=true, so the newly imported rows appear even before the
                                // first load finished.
                                DialogUtils.DialogListenerCallback listener = new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        RefreshMethod(true);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        RefreshMethod(true);
                                    }

                                };

                                curActivity.dlg.SuccessDialog(message, listener);
                            } else {
                                curActivity.dlg.ErrorDialog(message);
                            }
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

        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * The database singletons must exist before INI and the loaders, because loadMain_Controls
     * queries DOCDB for the spinner lists; any failure during setup is shown as an error dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_gltxans);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(this);
            DOCDB = documentDB.getInstance(curActivity);
            Binding();
            INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Back leaves through Out, so the caller always receives RESULT_OK with Status "0".
     */
    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * Subscriptions are disposed before the databases close, so no running query or import
     * delivers to this screen after that point.
     */
    @Override
    public void onDestroy() {
        // clear all the subscription
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
    }

    /**
     * Both database handles are closed whenever the screen leaves the foreground, not only on
     * destroy.
     */
    @Override
    public void onPause() {

        super.onPause();
        CloseAllDB();
    }

    /**
     * Continue=true forces a load even before load_done is set; the first load and the reload
     * after an import use it, while every listener passes false.
     */
    private void RefreshMethod(boolean Continue) {
        if (query == null) {
            query = "";
        }
        if ((!load_done) && (!Continue)) {
            return;
        }
        // The period number is the numeric part recovered from the selected label built in
        // loadMain_Controls.
        if (spFromAP.getSelectedItem() != null) {
            FromAP = Utils.String2Int(Utils.StripCode(spFromAP.getSelectedItem().toString()));
        } else {
            ToAP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
        }
        if (spToAP.getSelectedItem() != null) {
            ToAP = Utils.String2Int(Utils.StripCode(spToAP.getSelectedItem().toString()));
        } else {
            ToAP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
        }

        // Spinner filters are read here on the UI thread, and only when no fixed account was
        // given; the category spinner is read only when no category was passed in either.
        if (GLGACC == null) {
            GLGAccMaster selAcc = (GLGAccMaster) spGLAccount.getSelectedItem();
            // A missing account selection gives 0, the same number as the "All" entry.
            GLGAccNO = (selAcc != null) ? selAcc.GLAccNo : 0;
            if (GLGCAT == null) {
                GLGAccCategory selCat = (GLGAccCategory) spGLCategory.getSelectedItem();
                GLGCatCode = (selCat != null) ? selCat.GLCategory : "";
            }
        }

        // The status view is hidden again in onNext or onError.
        dlg.StatusView(true, "Loading Records...");
        // Disposing the running search stops its result from reaching onNext, so only the latest
        // filters render.
        if (searchDisposable != null) searchDisposable.dispose();
        Observable<List<GLGAccTxans>> obs = Observable.fromCallable(() -> {

            List<GLGAccTxans> MyDocList = new ArrayList<>();
            // A fixed account from the extras takes priority over a category. In account mode the
            // category code is cleared, so only GLGAccNO filters the search. Otherwise the
            // spinner selections read above supply GLGAccNO and GLGCatCode where not fixed.
            if (GLGACC != null) {
                GLGAccNO = GLGACC.GLAccNo;
                GLGCatCode = "";
            } else if (GLGCAT != null) {
                GLGCatCode = GLGCAT.GLCategory;
            }
            if (GLGCatCode == null) {
                GLGCatCode = "";
            }
            Log.e("GENESIS-SYSTEMS", "FROM AP:" + FromAP);
            Log.e("GENESIS-SYSTEMS", "TO AP:" + ToAP);
            Log.e("GENESIS-SYSTEMS", "GLG Acc. NO:" + GLGAccNO);
            Log.e("GENESIS-SYSTEMS", "GLG SUB. Acc. NO:" + GLGSUBAccNO);
            // The background callable reads the shared filter fields as they stand when it runs;
            // the last two 0 arguments are passed unchanged on every search.
            MyDocList = DOCDB.searchGLGAccTxans(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GLGAccNO, GLGSUBAccNO, GLGCatCode, FromAP, ToAP, query, 0, 0);
            return MyDocList;
        });

        //work on different thread
        obs = obs.subscribeOn(Schedulers.single());
        //run on UI thread
        obs = obs.observeOn(AndroidSchedulers.mainThread());
        //wait to finish and get results
        obs.subscribe(new Observer<List<GLGAccTxans>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
                searchDisposable = d;
            }

            @Override
            public void onNext(List<GLGAccTxans> MyDocList) {

                try {
                    // From here on, listener-driven refreshes are allowed.
                    load_done = true;
                    String[] HEADERS = new String[]{"Category", "Trace", "GL Acc", "AP", "Tran Date", "TxTp", "Details",
                            "Remarks", "Debit", "Credit"};

                    // Non-tablet screens use three columns: every field except the amounts is
                    // folded into one HTML Details cell.
                    if (!GENESIS.IS_TABLET) {
                        HEADERS = new String[]{"Details", "Debit", "Credit"};
                    }
                    // One table row per transaction; an empty list gives an empty table and the
                    // empty view.
                    String[][] DATA = new String[MyDocList.size()][HEADERS.length];
                    int i = 0;
                    double totalDebit = 0;
                    double totalCredit = 0;
                    for (GLGAccTxans item : MyDocList) {
                        totalDebit = totalDebit + item.Debit;
                        totalCredit = totalCredit + item.Credit;
                        if (!GENESIS.IS_TABLET) {
                            StringBuilder Details = new StringBuilder();
                            Details.append("Category: <b>").append(item.Category).append("</b><br/>");
                            Details.append("Trace: <b>").append(item.GLTrace).append("</b><br/>");
                            if ((item.GLAccName != null) && (!item.GLAccName.isEmpty())) {
                                Details.append("GL Acc: <b>").append(item.GLAccName)
                                        .append(" [").append(item.GLAccNo).append("]</b><br/>");

                            } else {
                                Details.append("GL Acc: <b>").append(item.GLAccNo).append("</b><br/>");
                            }
                            Details.append("AP: <b>").append(item.AP).append("</b><br/>");
                            Details.append("Tran. Date: <b>").append(item.TranDate).append("</b><br/>");
                            Details.append("TxTp: <b>").append(item.TxTp).append("</b><br/>");
                            Details.append("Details: <b>").append(item.Details).append("</b><br/>");
                            Details.append("Remarks: <b>").append(item.Remarks).append("</b>");
                            DATA[i][0] = Details.toString();
                            // Debits are shown in red and credits in green, both to two decimals.
                            DATA[i][1] = "<font color='" + Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed) + "'><b>" + Utils.format2Decimal(item.Debit) + "</b></font>";
                            DATA[i][2] = "<font color='" + Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen) + "'><b>" + Utils.format2Decimal(item.Credit) + "</b></font>";
                        } else {
                            DATA[i][0] = item.Category;
                            DATA[i][1] = item.GLTrace + "";
                            if ((item.GLAccName != null) && (!item.GLAccName.isEmpty())) {
                                DATA[i][2] = item.GLAccName + " [" + item.GLAccNo + "]";

                            } else {
                                DATA[i][2] = item.GLAccNo + "";
                            }
                            DATA[i][3] = item.AP + "";
                            DATA[i][4] = item.TranDate;
                            DATA[i][5] = item.TxTp;
                            DATA[i][6] = item.Details;
                            DATA[i][7] = item.Remarks;
                            DATA[i][8] = "<font color='" + Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed) + "'><b>" + Utils.format2Decimal(item.Debit) + "</b></font>";
                            DATA[i][9] = "<font color='" + Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen) + "'><b>" + Utils.format2Decimal(item.Credit) + "</b></font>";
                        }
                        i = i + 1;
                    }

                    tblTxans.setColumnCount(HEADERS.length);
                    SimpleTableHeaderAdapter simpleTableHeaderAdapter = new SimpleTableHeaderAdapter(curActivity, HEADERS);
                    SimpleTableDataAdapter simpleTableDataAdapter = new SimpleTableDataAdapter(curActivity, DATA);
                    tblTxans.setHeaderAdapter(simpleTableHeaderAdapter);
                    tblTxans.setDataAdapter(simpleTableDataAdapter);
                    // Balance is credits minus debits: debits of 150.00 and credits of 200.00 show
                    // a balance of 50.00, and the reverse shows -50.00.
                    double dblBalance = totalCredit - totalDebit;
                    lblBalance.setText(
                            Utils.fromHtml(
                                    "Balance" + "<br>" +
                                            "<h2>" + Utils.format2Decimal(dblBalance) + "</h2>"));
                    lblDebit.setText(
                            Utils.fromHtml(
                                    "Debit" + "<br>" +
                                            "<h2>" + "<font color='" + Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorRed) + "'>"
                                            + Utils.format2Decimal(totalDebit) + "</font></h2>"));
                    lblCredit.setText(
                            Utils.fromHtml(
                                    "Credit" + "<br>" +
                                            "<h2>" + "<font color='" + Utils.getColorHex(curActivity, za.co.melsania.standalonetill.R.color.colorGreen) + "'>"
                                            + Utils.format2Decimal(totalCredit) + "</font></h2>"));
                    //bind to recycler view
                    RecyclerGLTxanAdapter adapter = new RecyclerGLTxanAdapter(MyDocList);
                    listDoc.setAdapter(adapter);
                    // row click listener
                    adapter.setOnClickListener(new RecyclerGLTxanAdapter.ClickListener() {
                        @Override
                        public boolean onItemLongClick(View Row, int position) {
                            return false;
                        }

                        @Override
                        public void onItemClick(View Row, int position) {


                        }

                        @Override
                        public void onEditClick(View ItemView, int position) {


                        }

                        @Override
                        public void onOptionsClick(View ItemView, int position) {


                        }

                        @Override
                        public void onDeleteClick(View ItemView, int position) {


                        }

                    });
                    // The table shows when at least one row came back; otherwise the "No Record
                    // Found!!" view appears.
                    ShowRecords(!MyDocList.isEmpty());

                    // Any error text the document database holds is shown after the rows are
                    // drawn.
                    if (!DOCDB.DBERROR.isEmpty()) {
                        dlg.ErrorDialog(DOCDB.DBERROR);
                    }

                } catch (Exception ex) {
                    // A rendering failure hides the table and shows the error; the status view is
                    // hidden again below either way.
                    ShowRecords(false);
                    dlg.StatusView(false, "");
                    dlg.ErrorDialog(UserMessage.friendly(ex));

                }
                dlg.StatusView(false, "");
            }

            @Override
            public void onError(Throwable e) {
                // A query that throws hides the wait view and reports the error; load_done stays
                // as it was.
                dlg.StatusView(false, "");
                dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        });


    }

}
