/*
 * Lets the user pick an address for one debtor account and hands the choice back to the calling
 * screen as an activity result. onCreate reads the intent extras in INI, builds the header, the
 * empty view and the main controls, and the main controls start the first page load through
 * RefreshMethod. RefreshMethod runs on a background scheduler and reads from the local accountDB,
 * the server, or both, depending on FORCE_ONLINE and its own forceOnline flag; it then rebuilds
 * the list and the page buttons on the main thread. Tapping an address, or the main-address
 * button, returns Status "0" with DEBMSTADDRESS, TXTP and ACTION_TYPE extras and finishes. A long
 * press on reset runs actImportRecord, which downloads debtors and their addresses page by page
 * into local storage. The search text, the last page shown, ACCOUNT and the running subscriptions
 * are shared by all of these paths.
 */
package za.co.melsania.genesissystems.views.selects;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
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

import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBMstAddresses;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerDEBMstAddressesSelAdapter;

/**
 * Extends SelectActivity and relies on members it does not declare here (query, last_page, dlg,
 * myDB, curActivity, list and pager views), which its methods read and write.
 */
public class SelectDEBAddressActivity extends SelectActivity {

    /**
     * Copied from the caller's extras and sent back unchanged in every result intent.
     */
    String ACTION_TYPE = "";
    /**
     * Sent back to the caller under the TXTP extra alongside the chosen address.
     */
    SysTxTp curTXTP;
    /**
     * Replaced with a new adapter each time a page of results arrives.
     */
    private RecyclerDEBMstAddressesSelAdapter objAdapter;
    /**
     * Account whose addresses are listed; if still empty when a refresh runs it takes
     * DEBTOR.Account, and it is stamped on every address saved locally.
     */
    String ACCOUNT = "";
    /**
     * Local account store; besides searching and saving, its TOTAL_PAGES, PAGE_NUM and DBERROR
     * fields are read after each load to draw the pager and report errors.
     */
    private accountDB ACCDB;
    DEBMaster DEBTOR;
    /**
     * When true every refresh fetches the page from the server, and the header text is prefixed
     * with "**".
     */
    boolean FORCE_ONLINE = false;
    /**
     * When true a blank address described as MANUAL is put at the top of every loaded list.
     */
    boolean ALLOW_MANUAL_ADDRESS;

    /**
     * Holds the subscriptions of both background jobs so onDestroy can stop their results from
     * reaching views of a destroyed screen.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest page load; disposed before the next one starts so an older, slower load cannot
     * overwrite newer results.
     */
    private Disposable searchDisposable;

    /**
     * Handles a child screen's result: Status and Message are read from the extras, and MSG, when
     * present, replaces Message. Any status other than "XX", "1" or "0", or a non-OK result code,
     * is ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // Here, no request code
                        Bundle extras = data.getExtras();
                        String Status = "";
                        String Message = "";
                        if (extras != null) {
                            if (extras.containsKey("Status"))
                                Status = extras.getString("Status");
                            if (extras.containsKey("Message"))
                                Message = extras.getString("Message");

                            if (extras.containsKey("MSG"))
                                Message = extras.getString("MSG");
                        }

                        // For example Status " 1 " with Message "Not found" trims to "1" and shows
                        // an error dialog; an empty message shows nothing.
                        switch (Objects.requireNonNull(Status).trim()) {
                            case "XX":
                                // Handle the Intent
                                Intent intent = new Intent();
                                // "XX" is passed on to this screen's own caller with an empty
                                // message, and this screen closes as well.
                                intent.putExtra("Status", "XX");
                                intent.putExtra("Message", "");
                                curActivity.setResult(RESULT_OK, intent);
                                curActivity.finish();
                                break;
                            case "1":
                                if (!Objects.requireNonNull(Message).isEmpty()) dlg.ErrorDialog(Message);
                                break;
                            case "0":
                                if (!Objects.requireNonNull(Message).isEmpty()) dlg.SuccessDialog(Message);
                                break;
                        }
                    }
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the database handles are opened first, INI must fill DEBTOR and
        // FORCE_ONLINE before the header reads them, and loadMain_Controls runs last because it
        // triggers the first load. Any setup exception is shown as a dialog, and IniStatus still
        // runs afterwards.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_debaddress);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            //------------------------------//

            Binding();  //Binding layout UI
            //------------------------------//

            INI();

            loadHeader_Controls();

            //Load No records related controls
            loadEmpty_Controls();

            //Initialize all Main controls for user interaction
            loadMain_Controls();
            //------------------------------//

        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }

        //#Events
        IniStatus();
    }

    @Override
    protected void onDestroy() {
        // Stops delivery of pending background results before the account database is closed
        // underneath them.
        disposables.dispose();

        try {
            // ACCDB is null if onCreate failed before it was assigned, hence the check.
            if (ACCDB != null) ACCDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Reads the caller's extras; each key is guarded by containsKey, so absent keys keep the field
     * defaults (empty strings, false, null debtor).
     */
    void INI() {
        //Intent Headers
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ACCOUNT"))
                ACCOUNT = bundle.getString("ACCOUNT", "");
            if (bundle.containsKey("ALLOW_MANUAL_ADDRESS"))
                ALLOW_MANUAL_ADDRESS = bundle.getBoolean("ALLOW_MANUAL_ADDRESS", false);
            if (bundle.containsKey("FORCE_ONLINE"))
                FORCE_ONLINE = bundle.getBoolean("FORCE_ONLINE", false);
            if (bundle.containsKey("ACTION_TYPE"))
                ACTION_TYPE = bundle.getString("ACTION_TYPE");
            // The debtor arrives as a whole DEBMaster object and is cast back from the bundle.
            if (bundle.containsKey("DEBTOR"))
                DEBTOR = (DEBMaster) bundle.get("DEBTOR");
        }
        // An empty query keeps later string operations on it from meeting null.
        if (query == null) query = "";
        //------------------------------//
        if (GENESIS.NeedsRestart()) {
            // When GENESIS reports that it needs a restart it is re-initialised with its current
            // app id and module before the profile is checked.
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        //------------------------------//
        if (GENESIS.CurrentProfile == null) {
            // Without a current profile the screen leaves through Out(); later loads read CO and
            // BRANCH from that profile.
            Out();
        }
    }

    void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        // Example: with FORCE_ONLINE true and a debtor named A1 the header reads "**A1 Address"
        // with "Address" in bold; without a debtor name it reads "Customer Address".
        String ServerInd = (!FORCE_ONLINE ? "" : "**");
        if (DEBTOR != null && !DEBTOR.Name.isEmpty())
            txtHeader.setText(Utils.fromHtml(ServerInd + DEBTOR.Name + " <b>Address</b>"));
        else
            txtHeader.setText(Utils.fromHtml(ServerInd + "Customer Address"));

        //actGoBack
        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * Wires the reset button, the search field, the list, the pager and swipe refresh, then loads
     * page 1 and focuses the search field.
     */
    void loadMain_Controls() {
        //====BUTTONS=================================================//
        Button btnReset = findViewById(R.id.btnReset);
        // A tap clears the search and reloads page 1; a long press instead starts the full server
        // import.
        btnReset.setOnClickListener(v -> ResetSearch());
        //
        btnReset.setOnLongClickListener(v -> {
            actImportRecord();
            return true;
        });

        //-EDIT--------------------------------------------//
        edtWords = findViewById(R.id.edtWords);
        //####//
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);

        // The main-address shortcut only appears when a debtor object was passed in.
        Button btnUseMain = findViewById(R.id.btnUseMain);
        if (DEBTOR != null) btnUseMain.setVisibility(View.VISIBLE);
        else btnUseMain.setVisibility(View.GONE);
        btnUseMain.setOnClickListener(v -> {
            //Return Results back to the source Activity
            if (DEBTOR != null) {
                // Builds an address from the debtor's own business address fields, described as
                // MAIN and filed under the current profile's company and branch; it is returned
                // without being saved locally.
                DEBMstAddresses dr = new DEBMstAddresses();
                dr.CO = GENESIS.CurrentProfile.CO;
                dr.Branch = GENESIS.CurrentProfile.BRANCH;
                dr.Account = ACCOUNT;
                dr.Description = "MAIN";
                dr.FirstName = DEBTOR.Name;
                dr.Company = DEBTOR.TradeName;
                dr.Telephone = DEBTOR.Telephone;
                dr.Cellphone = DEBTOR.CellPhone;
                dr.Address1 = DEBTOR.BusAddress1;
                dr.Address2 = DEBTOR.BusAddress2;
                dr.Address3 = DEBTOR.BusAddress3;
                dr.Address4 = DEBTOR.BusAddress4;
                dr.PostCode = DEBTOR.BusPostCode;
                dr.VATNumber = DEBTOR.VATNumber;
                dr.RegNo = DEBTOR.CORegNo;
                dr.Longitude = DEBTOR.Longitude;
                dr.TravelDistance = DEBTOR.TravelDistance;
                //
                Intent intent = new Intent();
                // Same result shape as a list tap: Status "0" plus DEBMSTADDRESS, TXTP and
                // ACTION_TYPE.
                intent.putExtra("Status", "0");
                intent.putExtra("DEBMSTADDRESS", dr);
                intent.putExtra("TXTP", curTXTP);
                intent.putExtra("ACTION_TYPE", ACTION_TYPE);
                setResult(RESULT_OK, intent);
                curActivity.finish();
            }
        });

        //----------------------------//
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        //----------------------------//

        /*
         * Sets up a SwipeRefreshLayout.OnRefreshListener that is invoked when the user
         * performs a swipe-to-refresh gesture.
         */
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is switched off at once because StatusView shows progress instead;
            // the reload repeats last_page with forceOnline true, which first re-syncs the
            // account's addresses from the server.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page, true);
        });
        //----------------------------//

        edtWords.setOnKeyListener((v, keyCode, event) -> {
            // Only key-down is handled so one press runs one search; Enter and Search are consumed
            // so no newline reaches the field, and a new search always starts at page 1.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER:
                        //Search
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1, false);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });

        // Puts any existing query back into the field.
        edtWords.setText(query);

        // A tap opens the full keyboard helper, whose callback gives status at index 0, message at
        // 1 and the typed text at 2.
        edtWords.setOnClickListener(v -> {
            try {
                //Capture any Input
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(final SparseArray<String> obj) {
                        String Status = Utils.Number_Map_String(obj, 0);
                        String Message = Utils.Number_Map_String(obj, 1);
                        String ActionResult = Utils.Number_Map_String(obj, 2);
                        //------------------------------//

                        String ActionCode = Status;
                        // Status "0" makes the typed text the new query and reloads from page 1;
                        // any other status shows the message as an error.
                        if (ActionCode.equalsIgnoreCase("0")) {
                            edtWords.setText(ActionResult);
                            query = ActionResult;
                            RefreshMethod(1, false);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(ex.getMessage());
            }
        });
        //------------------------------//

        RefreshMethod(1, false);

        // The first load runs local-first with forceOnline false.
        edtWords.requestFocus();
    }

    /**
     * Switches between the list and the empty view; the empty message is set on every call so it
     * is ready whenever the list is hidden.
     */
    private void ShowRecords(boolean really) {
        MessageEmpty.setText(Utils.fromHtml("No address found."));

        if (really) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void ResetSearch() {
        try {
            // Clearing both the stored query and the field keeps them in step before page 1 is
            // reloaded without a filter.
            query = "";
            edtWords.setText("");
            RefreshMethod(1, false);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Runs the full import on an io thread with a status overlay: the share-branch mapping (only
     * when not yet loaded), then every debtor page, then every address page. The result holds
     * status at index 0 and message at 1: "0"/"Done" when nothing was reported, "X" with the
     * gathered HTML messages otherwise, and "E-0006" when there is no profile or an exception is
     * thrown.
     */
    void actImportRecord() {
        try {
            curActivity.dlg.StatusView(true, "Syncing database...");
            //
            Observable.fromCallable(() -> {
                        SparseArray<String> res = new SparseArray<>();
                        //Do Work
                        try {
                            if (GENESIS.CurrentProfile == null) {
                                res.put(0, "E-0006");
                                res.put(1, "This app is not registered.");

                                return res;
                            }
                            // The license-skip setting is forced to "Y" for the import requests
                            // and put back to the saved value after the address loop.
                            String oldskip = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";
                            //
                            JsonObject json;
                            JsonArray jsonArray;
                            String stkco = GENESIS.CurrentProfile.CO.toUpperCase();
                            String stkbranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            // Each paged request asks for up to 1000 rows.
                            int page = 1, pagemax = 1000;
                            int TOTAL_PAGES = 1, RESULT_TOTAL;
                            boolean blnError = false;
                            StringBuilder strBuilder = new StringBuilder();

                            // All import endpoints are built under the server URL plus "V2", and
                            // the share-branch request posts the connection's main object as its
                            // body.
                            final String url = GENESIS.connection.ServerURL + "V2";
                            final JSONObject jObject = GENESIS.connection.getMainPostObject();

                            // The share-branch mapping is fetched only when GENESIS has none
                            // cached; rows with an empty CO are skipped, and an error code only
                            // adds a message, so the import goes on.
                            if (GENESIS.SHARE_BRANCH == null) {
                                curActivity.dlg.publishStatus("Importing <strong>Share Branch</strong>...");

                                String method = Utils.CombineURL(url, "LOCAL-GET/SHAREDBRANCH");
                                ListMultimap<String, String> mapparams = ArrayListMultimap.create();
                                mapparams = GENESIS.connection.AddGlobalParams(mapparams, false);
                                mapparams.put("co", stkco);
                                mapparams.put("branch", stkbranch);

                                json = GENESIS.connection.web.HttpRequestJsonObject(method, mapparams, jObject.toString());
                                if (json != null) {
                                    String status = ObjectJsonUtils.JSON_String(json, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        //Local store
                                        if (json.get("RESULT") instanceof JsonArray) {
                                            jsonArray = json.getAsJsonArray("RESULT");
                                            for (int index = 0; index < jsonArray.size(); index++) {
                                                JsonObject obj = jsonArray.get(index).getAsJsonObject();
                                                if (obj != null) {
                                                    SYSBRSHARE dr = JSONObjectConvert.JSON2SYSBRSHARE(obj);
                                                    if (!dr.CO.isEmpty()) {
                                                        myDB.updateSysBrShare(dr);
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        String msg = ObjectJsonUtils.JSON_String(json, "MESSAGE");
                                        strBuilder.append(msg).append("<br/>");
                                    }
                                }
                                //re-load
                                GENESIS.SHARE_BRANCH = myDB.getSysBrShare(stkco, stkbranch);
                                if (GENESIS.SHARE_BRANCH == null) {
                                    GENESIS.SHARE_BRANCH = new SYSBRSHARE();
                                    GENESIS.SHARE_BRANCH.CO = stkco;
                                    GENESIS.SHARE_BRANCH.BRANCH = stkbranch;

                                    GENESIS.SHARE_BRANCH.SHSTK = stkbranch;
                                    GENESIS.SHARE_BRANCH.SHCRD = stkbranch;
                                    GENESIS.SHARE_BRANCH.SHDEB = stkbranch;
                                    GENESIS.SHARE_BRANCH.SHGLG = stkbranch;
                                    GENESIS.SHARE_BRANCH.SHPUR = stkbranch;
                                    GENESIS.SHARE_BRANCH.SHVIP = stkbranch;

                                    GENESIS.SHARE_BRANCH.SHSTKCO = stkco;
                                    GENESIS.SHARE_BRANCH.SHCRDCO = stkco;
                                    GENESIS.SHARE_BRANCH.SHDEBCO = stkco;
                                    GENESIS.SHARE_BRANCH.SHGLGCO = stkco;
                                    GENESIS.SHARE_BRANCH.SHPURCO = stkco;
                                    GENESIS.SHARE_BRANCH.SHVIPCO = stkco;
                                }
                            }
                            //--------------------------------------//
                            //DEBMASTER
                            //--------------------------------------//
                            blnError = false;
                            page = 1;
                            TOTAL_PAGES = 1;
                            // The first request is always sent, and the server's TOTAL_PAGES and
                            // PAGE drive the loop. Example: TOTAL_PAGES 3 with PAGE 1 sets page to
                            // 2 and continues; after PAGE 3 the page becomes 4, which exceeds 3
                            // and ends the loop. An error code, a non-array RESULT or no response
                            // also ends it.
                            do {
                                // Example progress text: page 2 of 3 reads "Debtors [2/3]*1000";
                                // the first request, before TOTAL_PAGES is known, reads "Debtors
                                // [1]*1000".
                                dlg.publishStatus("Importing <strong>Debtors [" + page + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*" + pagemax + "</strong>...");

                                //Method
                                String method = Utils.CombineURL(url, "LOCAL-ACCOUNTS/DEBMASTER");
                                //----------------------//
                                ListMultimap<String, String> mapparams = ArrayListMultimap.create();
                                mapparams.put("stkco", stkco);
                                mapparams.put("stkbranch", stkbranch);
                                //Pagination
                                mapparams.put("page", String.valueOf(page));
                                mapparams.put("pagemax", String.valueOf(pagemax));
                                mapparams.put("pagination", "Y");
                                // ---------------------------------------//
                                mapparams = GENESIS.connection.AddGlobalParams(mapparams, false);

                                json = GENESIS.connection.web.HttpRequestJsonObject(method, mapparams, "");
                                if (json != null) {
                                    String status = ObjectJsonUtils.JSON_String(json, "CODE");

                                    if (!status.equalsIgnoreCase("0")) {
                                        blnError = true;
                                        String msg = ObjectJsonUtils.JSON_String(json, "MESSAGE");
                                        strBuilder.append("[DEBMASTER]").append(msg).append("<br/>");

                                        // An error code leaves the loop at once with the server's
                                        // message, tagged with the table name.
                                        break;
                                    } else {
                                        //Local store
                                        if (json.get("RESULT") instanceof JsonArray) {
                                            jsonArray = json.getAsJsonArray("RESULT");
                                            //-------------//
                                            TOTAL_PAGES = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                                            RESULT_TOTAL = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                                            // The page counter follows the page number the server
                                            // echoes back, not only the local count.
                                            page = ObjectJsonUtils.JSON_Int(json, "PAGE");
                                            //-------------//
                                            //Save
                                            for (int index = 0; index < jsonArray.size(); index++) {
                                                JsonObject obj = jsonArray.get(index).getAsJsonObject();
                                                if (obj != null) {
                                                    DEBMaster dr = JSONObjectConvert.JSON2DEBMASTER(obj);
                                                    if (!dr.Account.isEmpty()) {
                                                        // A debtor row without a company is filed under the
                                                        // share branch's debtor company and branch; rows
                                                        // with an empty account are skipped.
                                                        if (dr.CO.isEmpty()) {
                                                            dr.CO = GENESIS.SHARE_BRANCH.SHDEBCO;
                                                            dr.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                                                        }
                                                        // A failed local save is listed by name and account
                                                        // but does not stop the import; it only makes the
                                                        // final status "X".
                                                        if (!ACCDB.updateDEBMaster(dr)) {
                                                            strBuilder.append("Failed Local Save <strong>").append(dr.Name).append("(").append(dr.Account).append(")").append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            page += 1;
                                        } else blnError = true;
                                    }
                                } else {
                                    blnError = true;
                                    strBuilder.append("[DEBMASTER]No response received.<br/>");
                                }
                            } while ((page <= TOTAL_PAGES) && !blnError);
                            //--------------------------------------//
                            //DEBMSTADDRESS
                            //--------------------------------------//
                            blnError = false;
                            page = 1;
                            TOTAL_PAGES = 1;
                            // The delete runs once before the first address page, not once per
                            // page.
                            ACCDB.deleteDEBMstAddresses();
                            do {
                                dlg.publishStatus("Importing <strong>Debtor's Address [" + page + (TOTAL_PAGES > 1 ? "/" + TOTAL_PAGES : "") + "]*" + pagemax + "</strong>...");

                                //Method
                                String method = Utils.CombineURL(url, "LOCAL-ACCOUNTS/DEBMSTADDRESS");
                                //----------------------//
                                ListMultimap<String, String> mapparams = ArrayListMultimap.create();
                                mapparams.put("co", stkco);
                                mapparams.put("branch", stkbranch);
                                //Pagination
                                mapparams.put("page", String.valueOf(page));
                                mapparams.put("pagemax", String.valueOf(pagemax));
                                mapparams.put("pagination", "Y");
                                // ---------------------------------------//
                                mapparams = GENESIS.connection.AddGlobalParams(mapparams, false);

                                json = GENESIS.connection.web.HttpRequestJsonObject(method, mapparams, "");
                                if (json != null) {
                                    String status = ObjectJsonUtils.JSON_String(json, "CODE");

                                    if (!status.equalsIgnoreCase("0")) {
                                        blnError = true;
                                        String msg = ObjectJsonUtils.JSON_String(json, "MESSAGE");
                                        strBuilder.append("[DEBMSTADDRESS]").append(msg).append("<br/>");

                                        break;
                                    } else {
                                        //Local store
                                        if (json.get("RESULT") instanceof JsonArray) {
                                            jsonArray = json.getAsJsonArray("RESULT");
                                            //-------------//
                                            TOTAL_PAGES = ObjectJsonUtils.JSON_Int(json, "TOTAL_PAGES");
                                            RESULT_TOTAL = ObjectJsonUtils.JSON_Int(json, "RESULT_TOTAL");
                                            page = ObjectJsonUtils.JSON_Int(json, "PAGE");
                                            //-------------//
                                            //Save
                                            for (int index = 0; index < jsonArray.size(); index++) {
                                                JsonObject obj = jsonArray.get(index).getAsJsonObject();
                                                if (obj != null) {
                                                    DEBMstAddresses dr = JSONObjectConvert.JSON2DEBMSTADDRESS(obj);
                                                    if (!dr.Account.isEmpty()) {
                                                        // Addresses without a company take the profile's own
                                                        // company and branch directly, unlike debtors, which
                                                        // use the share-branch mapping.
                                                        if (dr.CO.isEmpty()) {
                                                            dr.CO = stkco;
                                                            dr.Branch = stkbranch;
                                                        }
                                                        ACCDB.updateDEBMstAddresses(dr);
                                                    }
                                                }
                                            }
                                            page += 1;
                                        } else blnError = true;
                                    }
                                } else blnError = true;
                            } while ((page <= TOTAL_PAGES) && !blnError);
                            //--------------------------------------//

                            //-----------//
                            GENESIS.API_LICENSE_SKIP = oldskip;
                            //-----------//
                            if (!strBuilder.toString().isEmpty()) {
                                res.put(0, "X");
                                res.put(1, strBuilder.toString());
                            } else {
                                res.put(0, "0");
                                res.put(1, "Done");
                            }
                            //--------------//
                        } catch (Exception ex) {
                            // The import ends on the first exception, returning "E-0006" with the
                            // exception message and an empty third entry.
                            ex.fillInStackTrace();

                            res.put(0, "E-0006");
                            res.put(1, ex.getMessage());
                            res.put(2, "");

                            return res;
                        }
                        return res;
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull final SparseArray<String> obj) {
                            try {
                                // The status overlay is hidden first. An empty status is an error;
                                // "0" shows success and reloads page 1 when the dialog closes or
                                // fails; "X" and "E-0006" show the message as an error.
                                curActivity.dlg.StatusView(false, "");
                                //------------------------------//

                                String Status = Utils.Number_Map_String(obj, 0);
                                String Message = Utils.Number_Map_String(obj, 1);
                                if (Status.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(Message);
                                } else if (Status.equalsIgnoreCase("0")) {
                                    curActivity.dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshMethod(1, false);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            RefreshMethod(1, false);
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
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
     * Draws the footer and page buttons from ACCDB's paging fields rather than from the list.
     * Example: page 3 of 7 gives "<< 2 [3] 4 >>"; page 1 of 7 gives "[1] 2 >>". With exactly one
     * page the footer shows "1/1" and no buttons; with TOTAL_PAGES 0 it shows the record count
     * instead.
     */
    private void ShowPagination(int page, List<DEBMstAddresses> list) {
        if (ACCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + ACCDB.PAGE_NUM + "/" + ACCDB.TOTAL_PAGES + "</b>"));

            vwPager.removeAllViews();
            int pages = 0;
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are given in pixels, 5 on each side.
            lp.setMargins(5, 5, 5, 5);

            if ((ACCDB.TOTAL_PAGES > 0) && (ACCDB.TOTAL_PAGES != 1) && (page <= ACCDB.TOTAL_PAGES)) {
                // At most one page after the current one gets a button, since the next loop stops
                // before page + 2.
                pages = page + 2;
                if (page > 1) {
                    //first page
                    Button btnFirst = new Button(curActivity);
                    btnFirst.setLayoutParams(lp);
                    // Each button stores its target page in its tag, and every click handler
                    // reloads that page without forcing online.
                    btnFirst.setTag(1);
                    btnFirst.setText("<<");
                    btnFirst.setHint("First Page");
                    btnFirst.setOnClickListener(v -> {
                        RefreshMethod((Integer) v.getTag(), false);
                    });
                    vwPager.addView(btnFirst);

                    //prev
                    for (int i = page - 1; i < page; i++) {
                        if (i > 0) {
                            //
                            Button btnPrev = new Button(curActivity);
                            btnPrev.setLayoutParams(lp);
                            btnPrev.setTag(i);
                            btnPrev.setText(String.valueOf(i));
                            btnPrev.setHint("Page " + i);
                            btnPrev.setOnClickListener(v -> {
                                RefreshMethod((Integer) v.getTag(), false);
                            });
                            vwPager.addView(btnPrev);
                        }
                    }
                }
                //current
                Button btnCurrent = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnCurrent.setLayoutParams(lp);
                btnCurrent.setTag(page);
                btnCurrent.setText(String.valueOf(page));
                btnCurrent.setHint("Page " + page);
                vwPager.addView(btnCurrent);

                //next
                for (int i = page + 1; i < pages; i++) {
                    if (i <= ACCDB.TOTAL_PAGES) {
                        //
                        Button btnNext = new Button(curActivity);
                        btnNext.setLayoutParams(lp);
                        btnNext.setTag(i);
                        btnNext.setText(String.valueOf(i));
                        btnNext.setHint("Page " + i);
                        btnNext.setOnClickListener(v -> {
                            RefreshMethod((Integer) v.getTag(), false);
                        });
                        vwPager.addView(btnNext);
                    }
                }
                if (page < ACCDB.TOTAL_PAGES) {
                    Button btnLast = new Button(curActivity);
                    btnLast.setLayoutParams(lp);
                    btnLast.setTag(ACCDB.TOTAL_PAGES);
                    btnLast.setText(">>");
                    btnLast.setHint("Last Page");
                    btnLast.setOnClickListener(v -> {
                        RefreshMethod((Integer) v.getTag(), false);
                    });
                    vwPager.addView(btnLast);
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + list.size() + "</b>"));
            // Empty Pagination
            vwPager.removeAllViews();
        }
    }

    /**
     * Stamps the profile's company and branch and this screen's ACCOUNT on each address before
     * saving it, so server rows are filed under this account; the same objects are then shown in
     * the list.
     */
    private void saveAddressesToDB(List<DEBMstAddresses> addresses) {
        String co = GENESIS.CurrentProfile.CO;
        String branch = GENESIS.CurrentProfile.BRANCH;
        for (DEBMstAddresses any : addresses) {
            any.CO = co;
            any.Branch = branch;
            any.Account = ACCOUNT;
            ACCDB.updateDEBMstAddresses(any);
        }
    }

    /**
     * Refresh method.
     */
    private void RefreshMethod(final int page, boolean forceOnline) {
        last_page = page;
        if (searchDisposable != null) searchDisposable.dispose();

        if (query == null) query = "";

        if (FORCE_ONLINE) dlg.StatusView(true, "Loading online records...");
        else dlg.StatusView(true, "Loading records...");

        Observable.fromCallable(() -> {

                    if (ACCOUNT.isEmpty()) {
                        // An empty ACCOUNT is filled from the debtor once, and the filled value is
                        // kept for later loads.
                        if (DEBTOR != null) ACCOUNT = DEBTOR.Account;
                    }
                    if (FORCE_ONLINE) {
                        // In FORCE_ONLINE mode the server page of 10 is saved and returned as is;
                        // the local search is skipped entirely.
                        List<DEBMstAddresses> addresses = GENESIS.connection.GetDEBMstAddresses(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, query, page, 10, true, false);
                        saveAddressesToDB(addresses);
                        return addresses;
                    } else if (forceOnline) { //First synchronise online
                        if (Utils.isNetworkConnected(curActivity)) {
                            // The swipe re-sync asks for page 1 with up to 10000 rows, and only
                            // when the device reports a network connection.
                            List<DEBMstAddresses> addresses = GENESIS.connection.GetDEBMstAddresses(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, query, 1, 10000, false, false);
                            // The account's stored addresses are deleted only when the server
                            // returned some, so an empty answer leaves them in place.
                            if (!addresses.isEmpty()) {
                                ACCDB.deleteDEBMstAddresses(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT);
                            }
                            saveAddressesToDB(addresses);
                        }
                    }
                    List<DEBMstAddresses> list = ACCDB.searchDEBMstAddresses(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, query, page, 10);
                    // When the local page is empty and a network is available, the same page of 10
                    // is fetched from the server and cached.
                    if (list.isEmpty()) {
                        if (Utils.isNetworkConnected(curActivity)) {
                            list = GENESIS.connection.GetDEBMstAddresses(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, query, page, 10, true, false);
                            saveAddressesToDB(list);
                        }
                    }
                    //-----------------------//
                    if (ALLOW_MANUAL_ADDRESS) {
                        // The MANUAL row is added after paging, so a page can hold up to 11 rows
                        // and is never empty while manual addresses are allowed.
                        DEBMstAddresses dr = new DEBMstAddresses();
                        dr.Description = "MANUAL";

                        list.add(0, dr);
                    }

                    return list;
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DEBMstAddresses>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        // Kept so the next RefreshMethod call can cancel this load.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull final List<DEBMstAddresses> list) {
                        dlg.StatusView(false, "");
                        //------------------------------//
                        try {
                            // Drawn before the adapter so the footer and buttons match the page
                            // just loaded.
                            ShowPagination(page, list);
                            //---lstDoc-----------------------------//
                            objAdapter = new RecyclerDEBMstAddressesSelAdapter(list);
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnClickListner((v, position) -> {
                                // The position indexes this load's list, so with manual addresses
                                // on, position 0 returns the blank MANUAL row.
                                final DEBMstAddresses currentItem = list.get(position);
                                if (currentItem != null) {
                                    try {
                                        //Return Results back to the source Activity
                                        Intent intent = new Intent();
                                        intent.putExtra("Status", "0");
                                        intent.putExtra("DEBMSTADDRESS", currentItem);
                                        intent.putExtra("TXTP", curTXTP);
                                        intent.putExtra("ACTION_TYPE", ACTION_TYPE);
                                        setResult(RESULT_OK, intent);
                                        curActivity.finish();
                                    } catch (Exception ex) {
                                        dlg.ErrorDialog(ex.getMessage());
                                    }
                                }

                            });
                            // An empty list shows "No address found." instead of the list.
                            ShowRecords(!list.isEmpty());
                            //------------------------------//
                            if (!ACCDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(ACCDB.DBERROR);
                            }
                        } catch (Exception e) {
                            // On any drawing failure the list is hidden, the overlay is cleared
                            // and the error is shown.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed load shows its message; the status overlay is not hidden on
                        // this path.
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
