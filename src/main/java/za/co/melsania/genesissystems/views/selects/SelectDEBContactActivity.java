/*
 * Lets the user pick one contact of a single debtor account and hands it back to the calling
 * screen. onCreate opens the hub and account databases, reads the launch extras in INI, then
 * builds the header and list controls. loadMain_Controls runs the first RefreshMethod.
 * RefreshMethod loads a page of ten contacts on an IO thread, from the local account database
 * first and from the server when the local search is empty. On the main thread it draws page
 * buttons and a list whose taps ask for confirmation before the contact is returned in the result
 * intent. A long press on reset runs actImportRecord, which downloads shared-branch settings,
 * debtor masters and all debtor contacts into local storage. Background subscriptions go into one
 * CompositeDisposable, which onDestroy disposes before it closes the account database.
 */
package za.co.melsania.genesissystems.views.selects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.Date;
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
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.SYSBRSHARE;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerDEBContactSelAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Fields such as query, last_page, listDoc, vwPager, edtWords, txtFooter, dlg, myDB and
 * curActivity are not declared here, so they are inherited from SelectActivity and shared by every
 * method below.
 */
public class SelectDEBContactActivity extends SelectActivity {

    /**
     * Replaced by a new adapter on every successful refresh, so it only ever holds the rows of the
     * page on screen.
     */
    private RecyclerDEBContactSelAdapter objAdapter;
    /**
     * Never read here beyond being echoed back unchanged in every result intent this screen
     * returns.
     */
    String ACTION_TYPE = "";
    /**
     * Account code whose contacts are listed. It comes from the extras, or from DEBTOR.Account in
     * RefreshMethod, and RefreshMethod leaves the screen while it is still empty.
     */
    String ACCOUNT = "";
    /**
     * Defaults to true, and the extras can only override it. It is passed to both the local search
     * and the server fetch, and it decides whether the note about the main contact is shown.
     */
    private boolean IGNORE_MAIN = true;
    /**
     * Opened in onCreate before INI runs, because INI may already query it. It is closed in
     * onDestroy.
     */
    private accountDB ACCDB;
    /**
     * Debtor master for the account. When it is set, the "use main" button is shown and its fields
     * are copied into a synthetic contact.
     */
    DEBMaster DEBTOR;
    /**
     * Put into every result intent under the TXTP key, next to the chosen contact.
     */
    SysTxTp curTXTP;
    /**
     * Collects the subscriptions of both background jobs so they can be cut off together in
     * onDestroy.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Reads the launch extras. It must run after ACCDB is assigned, because it can look up the
     * debtor master, and before the controls are built, because they depend on DEBTOR and
     * IGNORE_MAIN.
     */
    void INI() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ACCOUNT")) {
                ACCOUNT = bundle.getString("ACCOUNT", "");
            }

            if (bundle.containsKey("ACTION_TYPE")) {
                ACTION_TYPE = bundle.getString("ACTION_TYPE");
            }

            if (bundle.containsKey("DEBTOR")) {
                DEBTOR = (DEBMaster) bundle.get("DEBTOR");
            }

            if (bundle.containsKey("IGNORE_MAIN")) {
                IGNORE_MAIN = bundle.getBoolean("IGNORE_MAIN", true);
            }
        }
        // Ensures query is non-null, since later code calls setText and builds searches from it.
        query = query==null?"":query;

        if(GENESIS.NeedsRestart ()){
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }

        // Looks up the debtor by account only when no debtor was passed in. The last argument is
        // today's date, formatted with GENESIS.APFormat and converted to an int by
        // Utils.String2Int.
        if(DEBTOR==null && !ACCOUNT.isEmpty() && GENESIS.CurrentProfile != null){
            DEBTOR = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), "");
        }

        // Without a current profile nothing can be queried by company and branch, so the screen
        // exits.
        if (GENESIS.CurrentProfile == null)
            Out ();
    }

    /**
     * Header text falls back in order: the debtor name, then the account code, then a fixed
     * "Customer Contact" caption.
     */
    void loadHeader_Controls() {
        ImageView PowerButton = findViewById (R.id.btnPower);
        txtHeader = findViewById (R.id.txtHeader);

        if(DEBTOR!=null && !DEBTOR.Name.isEmpty()){
            txtHeader.setText (Utils.fromHtml (DEBTOR.Name +" <b>Contact</b>"));
        } else if (ACCOUNT!=null &&  !ACCOUNT.isEmpty()) {
            txtHeader.setText (Utils.fromHtml (ACCOUNT +" <b>Contact</b>"));
        }else
            txtHeader.setText (Utils.fromHtml ("Customer Contact"));

        // The power button leaves through Out, the same exit used when the profile or account is
        // missing.
        PowerButton.setOnClickListener (v -> Out());
    }

    /**
     * Resets the empty message on every call, then shows either the list or the empty view, never
     * both.
     */
    private void ShowRecords(boolean HasRecords) {
        MessageEmpty.setText(Utils.fromHtml("No contact found."));
        if(HasRecords){
            listDoc.setVisibility (View.VISIBLE);
            EmptyView.setVisibility (View.GONE);
        }else {
            listDoc.setVisibility (View.GONE);
            EmptyView.setVisibility (View.VISIBLE);
        }
    }

    /**
     * Clears the search text and reloads page 1 from the local database only, because first_load
     * is false. Any exception is swallowed here.
     */
    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText("");

            RefreshMethod (1, false);
        }catch (Exception e){
            e.fillInStackTrace ();
        }
    }

    void loadMain_Controls() {
        Button btnReset = findViewById (R.id.btnReset);
        btnReset.setOnClickListener (v -> ResetSearch ());

        // A long press on reset, not a short click, starts the full server import of debtors and
        // contacts.
        btnReset.setOnLongClickListener ( v -> {
            actImportRecord();
            return true;
        });

        edtWords = findViewById (R.id.edtWords);
        TextView txtNote = findViewById (R.id.lblNotes);
        listDoc = findViewById (R.id.lstEvents);
        vwPager = findViewById (R.id.pagePager);
        swipeRefreshLayout = findViewById (R.id.swiperefresh);
        txtFooter = findViewById (R.id.txtFooter);

        // Shown only when a debtor master is known, because the contact it returns is built
        // entirely from that master.
        Button btnMaincontact = findViewById (R.id.btnUseMain);
        if(IGNORE_MAIN){
            txtNote.setText(Utils.fromHtml ("NOTE: <b>Main</b> contact will not be shown on the list"));
        }

        if(DEBTOR!=null){
            btnMaincontact.setVisibility (View.VISIBLE);
        }else {
            btnMaincontact.setVisibility (View.GONE);
        }

        // Builds a contact from the debtor master, with DESIGNATION "MAIN ACCOUNT" and TITLE
        // "MAIN". It returns it with the same Status, DEBCONTACT, TXTP and ACTION_TYPE extras as a
        // list pick, so the caller handles both cases alike.
        btnMaincontact.setOnClickListener (v -> {

            if(DEBTOR!=null){
                DEBContact objContact = new DEBContact ();
                objContact.CO=GENESIS.CurrentProfile.CO;
                objContact.Branch=GENESIS.CurrentProfile.BRANCH;
                objContact.Account=ACCOUNT;
                objContact.DESIGNATION = "MAIN ACCOUNT";
                objContact.TITLE = "MAIN";
                objContact.Name= DEBTOR.Name;
                objContact.TELPHONE = DEBTOR.Telephone;
                objContact.CELLPHONE = DEBTOR.CellPhone;
                objContact.WEBSITE = DEBTOR.Website;
                objContact.EMAIL = DEBTOR.Email;

                Intent resultIntent = new Intent();
                resultIntent.putExtra("Status",  "0");
                resultIntent.putExtra("DEBCONTACT",  objContact);
                resultIntent.putExtra("TXTP",  curTXTP);
                resultIntent.putExtra("ACTION_TYPE",  ACTION_TYPE);

                setResult (RESULT_OK, resultIntent);
                curActivity.finish();
            }
        });

        // The layout manager must be set before RefreshMethod assigns an adapter, or the
        // RecyclerView draws nothing.
        RecyclerView.LayoutManager layoutManager6 = new LinearLayoutManager(this);
        listDoc.setLayoutManager(layoutManager6);
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The swipe spinner is hidden at once because RefreshMethod shows its own status view. The
        // swipe reloads the page last shown with first_load true, which first pulls up to 1000
        // contacts from the server when the device is online.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing (false);
            RefreshMethod (last_page, true);
        });

        // Only the key-down of Enter or Search starts a search. It trims the text and restarts at
        // page 1, and it returns true so the key is consumed.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        query = Objects.requireNonNull (edtWords.getText ()).toString ().trim();
                        RefreshMethod (1, false);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });

        // Restores any query already held, so an existing search term is visible when the list
        // loads.
        edtWords.setText(query);
        // Opens the full-screen keyboard instead of typing in place. The callback's SparseArray
        // holds a status code at key 0, a message at key 1 and the typed text at key 2.
        edtWords.setOnClickListener (p -> {

            try {
                Utils.OpenFullKeyboard (curActivity, edtWords, true, new ActionListenerCallback () {
                    @Override
                    public void onActionComplete(SparseArray<String> Result) {
                        String CODE = Utils.Number_Map_String(Result, 0);
                        String MESSAGE = Utils.Number_Map_String(Result, 1);
                        String Input = Utils.Number_Map_String(Result, 2);

                        // Code "0" means the user confirmed the input. The text becomes the query
                        // and page 1 is searched again, otherwise the message is shown as an
                        // error.
                        if (CODE.equalsIgnoreCase("0")) {
                            edtWords.setText(Input);
                            query = Input;
                            RefreshMethod (1, false);
                            edtWords.requestFocus ();
                        } else {
                            curActivity.dlg.ErrorDialog(MESSAGE);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage ());
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(e.getMessage ());
            }
        });

        // First load uses page 1 with first_load false, so the initial list comes from local
        // storage and reaches the server only if the local search is empty.
        RefreshMethod(1, false);
        edtWords.requestFocus();
    }


    //Import Actions
    void actImportRecord() {
        // Downloads shared-branch settings, all debtor masters and all debtor contacts page by
        // page, then reports one combined result. It runs on an IO thread and reports on the main
        // thread.
        try {

            // The status overlay stays up for the whole import and is hidden in onNext whatever
            // the outcome.
            curActivity.dlg.StatusView (true, "Syncing database...");

            // The callable returns a SparseArray. Key 0 holds "0" for success, "X" when any error
            // text was collected, or "E-0006" when there is no profile or an exception was thrown.
            // Key 1 holds the message.
            Observable<SparseArray<String>> importData = Observable.fromCallable ( () -> {
                SparseArray<String> Result = new SparseArray<> ();

                try {
                    if(GENESIS.CurrentProfile ==null){
                        Result.put (0, "E-0006");
                        Result.put (1, "This app is not registered.");

                        return Result;
                    }


                    // The current API_LICENSE_SKIP value is saved and replaced with "Y" for both
                    // download loops, then restored once they finish.
                    boolean hasErrors = false;
                    String SKIP = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";

                    String CURRCO = GENESIS.CurrentProfile.CO.toUpperCase ();
                    String CURRBRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase ();

                    StringBuilder errorM = new StringBuilder ();
                    // Every request below is built from ServerURL with "V2" appended and joined to
                    // a route by Utils.CombineURL.
                    String mainURL = GENESIS.connection.ServerURL + "V2";
                    JSONObject BEARER = GENESIS.connection.getMainPostObject ();

                    // Shared-branch settings are fetched only while GENESIS.SHARE_BRANCH is still
                    // null, so an import run after they are loaded skips this request.
                    if(GENESIS.SHARE_BRANCH ==null){

                        curActivity.dlg.publishStatus ("Importing <strong>Share Branch</strong>...");

                        String URL = Utils.CombineURL (mainURL, "LOCAL-GET/SHAREDBRANCH");

                        ListMultimap<String, String> Params = ArrayListMultimap.create ();
                        Params = GENESIS.connection.AddGlobalParams (Params, false);
                        Params.put ("co", CURRCO);
                        Params.put ("branch", CURRBRANCH);

                        JsonObject JsonParse = GENESIS.connection.web.HttpRequestJsonObject (URL, Params, BEARER.toString ());

                        if(JsonParse != null){

                            // A response CODE of "0" means success. Any other code adds the server
                            // MESSAGE to the error text, but the import goes on to the debtor
                            // pages.
                            if(ObjectJsonUtils.JSON_String (JsonParse, "CODE").equalsIgnoreCase ("0")){

                                if ((JsonParse.get("RESULT")) instanceof JsonArray) {
                                    JsonArray arrData = JsonParse.getAsJsonArray("RESULT");
                                    JsonArray arrResult = arrData;

                                    if (arrResult != null) {
                                        for (int i = 0; i < arrResult.size(); i++) {
                                            JsonObject jobject = arrResult.get(i).getAsJsonObject();

                                            if(jobject !=null){
                                                SYSBRSHARE model = JSONObjectConvert.JSON2SYSBRSHARE (jobject);

                                                // Rows with an empty company are not stored. The
                                                // rest are written through myDB, not ACCDB.
                                                if(!model.CO.isEmpty ()) {

                                                    String CO = model.CO;
                                                    String BRANCH = model.BRANCH;

                                                    myDB.updateSysBrShare(model);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                errorM.append (ObjectJsonUtils.JSON_String (JsonParse, "MESSAGE"));
                                errorM.append ("<br/>");
                            }

                        }

                        //Reload - After Sync
                        GENESIS.SHARE_BRANCH = myDB.getSysBrShare (CURRCO, CURRBRANCH);

                        // When the database still has no shared-branch row after the sync, every
                        // shared area falls back to the current company and branch. For company
                        // "A" and branch "B", every SH* field becomes "B" and every SH*CO field
                        // becomes "A".
                        if(GENESIS.SHARE_BRANCH ==null) {
                            GENESIS.SHARE_BRANCH = new SYSBRSHARE ();
                            GENESIS.SHARE_BRANCH.CO = CURRCO;
                            GENESIS.SHARE_BRANCH.BRANCH = CURRBRANCH;
                            GENESIS.SHARE_BRANCH.SHSTK = CURRBRANCH;
                            GENESIS.SHARE_BRANCH.SHCRD = CURRBRANCH;
                            GENESIS.SHARE_BRANCH.SHDEB = CURRBRANCH;
                            GENESIS.SHARE_BRANCH.SHGLG = CURRBRANCH;
                            GENESIS.SHARE_BRANCH.SHPUR = CURRBRANCH;
                            GENESIS.SHARE_BRANCH.SHVIP = CURRBRANCH;

                            GENESIS.SHARE_BRANCH.SHSTKCO = CURRCO;
                            GENESIS.SHARE_BRANCH.SHCRDCO = CURRCO;
                            GENESIS.SHARE_BRANCH.SHDEBCO = CURRCO;
                            GENESIS.SHARE_BRANCH.SHGLGCO = CURRCO;
                            GENESIS.SHARE_BRANCH.SHPURCO = CURRCO;
                            GENESIS.SHARE_BRANCH.SHVIPCO = CURRCO;
                        }
                    }

                    // Re-Sync Master [Debitors]
                    int PAGE_NUM = 1;
                    // Pages hold up to 1000 rows. PAGE_TOTAL starts at 1 so the loop runs at least
                    // once, and the server's TOTAL_PAGES then replaces it.
                    int PAGE_MAX = 1000;
                    int PAGE_TOTAL = 1;

                    // Ends after the last page or after the first failure, whether that is no
                    // response, a non-"0" code or a RESULT that is not an array.
                    while (PAGE_NUM <= PAGE_TOTAL && !hasErrors){
                        // On page 2 of 5 this shows "Importing Debtors [2/5]*1000". The "/total"
                        // part is left out while only one page is known.
                        dlg.publishStatus ("Importing <strong>Debtors [" + PAGE_NUM +(PAGE_TOTAL>1?"/"+PAGE_TOTAL:"") +"]*" +PAGE_MAX+ "</strong>...");

                        String URL = Utils.CombineURL (mainURL, "LOCAL-ACCOUNTS/DEBMASTER");

                        ListMultimap<String, String> Params = ArrayListMultimap.create ();
                        // Debtors are requested with the stkco and stkbranch keys, while the
                        // contact request below uses co and branch.
                        Params.put("stkco", CURRCO);
                        Params.put("stkbranch", CURRBRANCH);

                        Params.put("page", String.valueOf (PAGE_NUM));
                        Params.put("pagemax", String.valueOf (PAGE_MAX));
                        Params.put("pagination", "Y");

                        Params = GENESIS.connection.AddGlobalParams (Params, false);

                        // This request sends an empty string where the shared-branch request sent
                        // the bearer object.
                        JsonObject JsonParse = GENESIS.connection.web.HttpRequestJsonObject (URL, Params, "");

                        if (JsonParse == null) {
                            errorM.append ("[DEBMASTER]No response received.<br/>");
                            hasErrors = true;
                        } else if(ObjectJsonUtils.JSON_String (JsonParse, "CODE").equalsIgnoreCase ("0")){

                            if ((JsonParse.get("RESULT")) instanceof JsonArray) {
                                JsonArray arrData = JsonParse.getAsJsonArray("RESULT");
                                JsonArray arrResult = arrData;

                                // The server's own PAGE and TOTAL_PAGES overwrite the counters
                                // before the increment below. For example, PAGE 3 with TOTAL_PAGES
                                // 3 makes PAGE_NUM 4 and ends the loop.
                                PAGE_TOTAL = ObjectJsonUtils.JSON_Int (JsonParse,"TOTAL_PAGES");
                                int PAGE_TACC = ObjectJsonUtils.JSON_Int (JsonParse,"RESULT_TOTAL");
                                PAGE_NUM = ObjectJsonUtils.JSON_Int (JsonParse,"PAGE");

                                if (arrResult != null) {
                                    for (int i = 0; i < arrResult.size(); i++) {
                                        JsonObject jobject = arrResult.get(i).getAsJsonObject();

                                        if(jobject !=null){
                                            DEBMaster model = JSONObjectConvert.JSON2DEBMASTER (jobject);

                                            // Rows without an account are skipped. Rows without a
                                            // company are filed under the shared debtor company
                                            // and branch from GENESIS.SHARE_BRANCH.
                                            if (!model.Account.isEmpty ()) {

                                                if(model.CO.isEmpty ()) {
                                                    model.CO =GENESIS.SHARE_BRANCH.SHDEBCO;
                                                    model.Branch =GENESIS.SHARE_BRANCH.SHDEB;
                                                }

                                                // A failed local save is only recorded in the error
                                                // text and the page keeps importing. That text later
                                                // turns the final code into "X".
                                                if (!ACCDB.updateDEBMaster(model)) {
                                                    errorM.append ("Failed Local Save ");
                                                    errorM.append ("<strong>").append (model.Name).append ("(").append (model.Account).append (")").append ("</strong>!<br/>");
                                                }
                                            }
                                        }
                                    }

                                    PAGE_NUM = PAGE_NUM + 1;
                                }
                            } else {
                                // A "0" response without a RESULT array stops paging without
                                // adding any error text.
                                hasErrors = true;
                            }
                        } else {
                            errorM.append ("[DEBMASTER]");
                            errorM.append (ObjectJsonUtils.JSON_String (JsonParse, "MESSAGE"));
                            errorM.append ("<br/>");

                            hasErrors = true;
                        }
                    }

                    // Every local debtor contact is deleted before the contact pages are fetched.
                    // hasErrors is then cleared, so this phase runs even when the debtor phase
                    // stopped on an error.
                    ACCDB.deleteDEBContacts ();
                    PAGE_NUM = 1;
                    PAGE_MAX = 1000;
                    PAGE_TOTAL = 1;
                    hasErrors = false;

                    while (PAGE_NUM <= PAGE_TOTAL && !hasErrors){

                        dlg.publishStatus ("Importing <strong>Debtor's Contacts [" + PAGE_NUM +(PAGE_TOTAL>1?"/"+PAGE_TOTAL:"") +"]*" +PAGE_MAX+ "</strong>...");

                        String URL = Utils.CombineURL (mainURL, "LOCAL-ACCOUNTS/DEBCONTACTS");

                        ListMultimap<String, String> Params = ArrayListMultimap.create ();
                        Params.put("co", CURRCO);
                        Params.put("branch", CURRBRANCH);

                        Params.put("page", String.valueOf (PAGE_NUM));
                        Params.put("pagemax", String.valueOf (PAGE_MAX));
                        Params.put("pagination", "Y");

                        Params = GENESIS.connection.AddGlobalParams (Params, false);

                        JsonObject JsonParse = GENESIS.connection.web.HttpRequestJsonObject (URL, Params, "");

                        if (JsonParse == null) {
                            errorM.append ("[DEBCONTACTS]No response received.<br/>");
                            hasErrors = true;
                        } else if(ObjectJsonUtils.JSON_String (JsonParse, "CODE").equalsIgnoreCase ("0")){

                            if ((JsonParse.get("RESULT")) instanceof JsonArray) {
                                JsonArray arrData = JsonParse.getAsJsonArray("RESULT");
                                JsonArray arrResult = arrData;

                                PAGE_TOTAL = ObjectJsonUtils.JSON_Int (JsonParse,"TOTAL_PAGES");
                                int PAGE_TACC = ObjectJsonUtils.JSON_Int (JsonParse,"RESULT_TOTAL");
                                PAGE_NUM = ObjectJsonUtils.JSON_Int (JsonParse,"PAGE");

                                if (arrResult != null) {
                                    for (int i = 0; i < arrResult.size(); i++) {
                                        JsonObject jobject = arrResult.get(i).getAsJsonObject();

                                        if(jobject !=null){
                                            DEBContact model = JSONObjectConvert.JSON2DEBCONTACT (jobject);

                                            if (!model.Account.isEmpty ()) {

                                                // Unlike debtors, contacts without a company fall
                                                // back to the current profile's company and branch,
                                                // not to the shared debtor settings.
                                                if(model.CO.isEmpty ()) {
                                                    model.CO =CURRCO;
                                                    model.Branch =CURRBRANCH;
                                                }

                                                ACCDB.updateDEBContact(model);
                                            }
                                        }
                                    }

                                    PAGE_NUM = PAGE_NUM + 1;
                                }
                            } else {
                                hasErrors = true;
                            }
                        } else {
                            errorM.append ("[DEBCONTACTS]");
                            errorM.append (ObjectJsonUtils.JSON_String (JsonParse, "MESSAGE"));
                            errorM.append ("<br/>");

                            hasErrors = true;
                        }
                    }

                    // Reached only when both loops have finished without an exception.
                    GENESIS.API_LICENSE_SKIP = SKIP;

                    // Any collected text, even a single failed save, makes the result code "X"
                    // instead of "0".
                    if(!errorM.toString ().isEmpty ()){
                        Result.put (0, "X");
                        Result.put (1, errorM.toString ());
                        return Result;
                    }else {
                        Result.put (0, "0");
                        Result.put (1, "Done");
                        return Result;
                    }

                } catch (Exception e) {
                    // Any exception turns into code "E-0006" with the exception message, plus an
                    // empty entry at key 2.
                    e.fillInStackTrace ();
                    Result.put (0, "E-0006");
                    Result.put (1, e.getMessage ());
                    Result.put (2, "");
                    return Result;
                }
            });

            // The network and database work runs on an IO thread and the dialogs run on the main
            // thread. The subscription is kept in disposables so onDestroy can cancel it.
            importData
                    .subscribeOn(Schedulers.io ())
                    .observeOn(AndroidSchedulers.mainThread ())
                    .subscribe(new Observer<SparseArray<String>> () {
                        @Override
                        public void onSubscribe (@NonNull Disposable disposable) {
                            disposables.add (disposable);
                        }

                        @Override
                        public void onNext (@NonNull SparseArray<String> Result) {
                            try {
                                curActivity.dlg.StatusView(false, "");

                                // An empty code, a "0" code and any other code are each handled
                                // differently below.
                                String CODE = Utils.Number_Map_String(Result, 0);
                                String MESSAGE = Utils.Number_Map_String(Result, 1);

                                if(CODE.isEmpty()){
                                    curActivity.dlg.ErrorDialog (MESSAGE);
                                }else{
                                    if(CODE.equalsIgnoreCase("0")){
                                        // After a successful import, closing the dialog or a
                                        // dialog error reloads page 1, so the list shows the newly
                                        // stored contacts.
                                        curActivity.dlg.SuccessDialog(MESSAGE, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                //ReRun Search
                                                RefreshMethod (1, false);
                                            }

                                            @Override
                                            public void onError(Throwable e) { RefreshMethod (1, false); }
                                        });

                                    }else
                                        curActivity.dlg.ErrorDialog (MESSAGE);
                                }

                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(e.getMessage ());
                            }
                        }

                        @Override
                        public void onError (@NonNull Throwable e) {
                            // Errors escaping the callable are shown as a dialog. The status
                            // overlay is hidden only in onNext.
                            curActivity.dlg.ErrorDialog(e.getMessage ());
                        }

                        @Override
                        public void onComplete () {}
                    })
            ;
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage ());
        }
    }
    //Import Actions

    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // Handles results from screens launched with this launcher. Results that are not
                // RESULT_OK or carry no data are ignored.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        String Status = "";
                        String Message = "";

                        if (extras != null) {
                            if (extras.containsKey("Status")) {
                                Status = extras.getString("Status");
                            }

                            if (extras.containsKey("Message")) {
                                Message = extras.getString("Message");
                            }

                            // When both extras are present, MSG overrides Message because it is
                            // read last.
                            if (extras.containsKey("MSG")) {
                                Message = extras.getString("MSG");
                            }
                        }

                        // Status defaults to an empty string, which falls to the default branch.
                        // requireNonNull throws if the extra itself was stored as null.
                        switch (Objects.requireNonNull(Status).trim()) {
                            case "0":
                                if(!Objects.requireNonNull (Message).isEmpty()){
                                    dlg.SuccessDialog(Message);
                                }
                                break;

                            case "1":// Error
                                if(!Objects.requireNonNull (Message).isEmpty()){
                                    dlg.ErrorDialog(Message);
                                }
                                break;

                            // "XX" is passed upward: this screen also finishes with Status "XX",
                            // so a chain of screens opened for result can all close together.
                            case "XX":
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("Status", "XX");
                                resultIntent.putExtra("Message", "");

                                curActivity.setResult(Activity.RESULT_OK, resultIntent);
                                curActivity.finish();
                                break;
                            default:
                        }
                    }
                }
            }
    );

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_select_debcontact);

        try {
            // curActivity is assigned first because the database factories, the dialogs and every
            // callback below use it.
            curActivity =  this;

            // Both databases are opened before INI, because INI may call ACCDB.getDEBMaster.
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            Binding ();

            INI();

            // The order matters. The header and main controls read DEBTOR, ACCOUNT and
            // IGNORE_MAIN, which INI sets, and loadMain_Controls starts the first load.
            loadHeader_Controls ();
            loadEmpty_Controls ();
            loadMain_Controls();

        } catch (Exception e) {
            // A failure anywhere in setup is shown as a dialog rather than closing the activity.
            dlg.ErrorDialog(e.getMessage ());
        }

        // Runs even when setup threw, because it sits outside the try block.
        IniStatus();
    }

    @Override
    protected void onDestroy() {
        // Disposing first stops pending background work from updating views or using ACCDB once
        // the activity is gone.
        disposables.dispose();

        try {
            // Errors while closing are swallowed so super.onDestroy is always reached.
            ACCDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Draws the footer and page buttons from ACCDB.TOTAL_PAGES and ACCDB.PAGE_NUM as they stand
     * after the search. When TOTAL_PAGES is 0, the footer shows the row count of the list passed
     * in.
     */
    private void ShowPagination(int PAGE_NUM, List<DEBContact> debContacts) {
        if(ACCDB.TOTAL_PAGES>0){

            // The footer uses ACCDB.PAGE_NUM, while the buttons below are placed around the
            // PAGE_NUM argument.
            txtFooter.setText(Utils.fromHtml("<b>"+ACCDB.PAGE_NUM+"/"+ACCDB.TOTAL_PAGES+"</b>"));
            vwPager.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(5, 5, 5, 5);

            // With MAX_SHOW at 2, the next loop makes at most one button, and the previous loop
            // likewise covers only the page just before.
            int MAX_SHOW = 2;
            int MID_NUM = PAGE_NUM;

            // A single page keeps the footer but gets no buttons. A requested page beyond the
            // total also gets none.
            if(ACCDB.TOTAL_PAGES>0 && ACCDB.TOTAL_PAGES==1) return;
            if(PAGE_NUM>ACCDB.TOTAL_PAGES)return;

            int MIN_NUM = 1;

            // On page 4 of 9 the row reads << 3 [4] 5 >>. On page 1 there is no << and no previous
            // button.
            if(PAGE_NUM>MIN_NUM){
                Button btnMin = new Button(curActivity);
                btnMin.setLayoutParams(params);
                btnMin.setTag(MIN_NUM);
                btnMin.setText( "<<");
                btnMin.setHint( "First Page");
                btnMin.setOnClickListener(view -> {
                    RefreshMethod ((Integer) view.getTag (), false);
                });

                vwPager.addView(btnMin);

                //Prev
                for (int r = MID_NUM - 1; r < MID_NUM; r++) {
                    if (r > 0) {

                        Button btnLimit = new Button(curActivity);
                        btnLimit.setLayoutParams(params);
                        btnLimit.setTag(r);
                        btnLimit.setText( String.valueOf(r));
                        btnLimit.setHint( "Page "+r);
                        btnLimit.setOnClickListener(view -> {
                            RefreshMethod ((Integer) view.getTag (), false);
                        });

                        vwPager.addView(btnLimit);
                    }
                }
            }

            {
                //Mid
                Button btnAccent = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                // The current page uses the accent style and has no click listener, so tapping it
                // does nothing.
                btnAccent.setLayoutParams(params);
                btnAccent.setTag(MID_NUM);
                btnAccent.setText( String.valueOf(MID_NUM));
                btnAccent.setHint( "Page "+MID_NUM);

                vwPager.addView(btnAccent);

                //Next
                for (int r = MID_NUM+1; r < MID_NUM + MAX_SHOW; r++) {
                    // Adds a button for the next page only when that page exists.
                    if (r <= ACCDB.TOTAL_PAGES) {

                        Button btnLimit = new Button(curActivity);
                        btnLimit.setLayoutParams(params);
                        btnLimit.setTag(r);
                        btnLimit.setText( String.valueOf(r));
                        btnLimit.setHint( "Page "+r);
                        btnLimit.setOnClickListener(view -> {
                            RefreshMethod ((Integer) view.getTag (), false);
                        });

                        vwPager.addView(btnLimit);
                    }
                }
            }

            int MAX_NUM = ACCDB.TOTAL_PAGES;
            // The >> button jumps to TOTAL_PAGES and is left out on the last page.
            if(PAGE_NUM<MAX_NUM){
                Button btnMax = new Button(curActivity);
                btnMax.setLayoutParams(params);
                btnMax.setTag(MAX_NUM);
                btnMax.setText( ">>");
                btnMax.setHint( "Last Page");
                btnMax.setOnClickListener(view -> {
                    RefreshMethod ((Integer) view.getTag (), false);
                });

                vwPager.addView(btnMax);
            }
        }else {
            // With no page count from the database, the footer shows how many records are listed
            // and the page row is cleared.
            txtFooter.setText(Utils.fromHtml("Records <b>"+debContacts.size ()+"</b>"));
            vwPager.removeAllViews();
        }

    }

    /**
     * Files server rows under the current profile's company and branch and this screen's account,
     * and gives a blank designation the value "Normal". It changes the objects themselves, so the
     * list returned for display shows these values too.
     */
    private void saveContactsToDB(List<DEBContact> contacts) {
        String CO = GENESIS.CurrentProfile.CO;
        String BRANCH = GENESIS.CurrentProfile.BRANCH;

        for (DEBContact model : contacts) {
            model.CO = CO;
            model.Branch = BRANCH;
            model.Account = ACCOUNT;

            if(model.DESIGNATION.isEmpty()){
                model.DESIGNATION = "Normal";
            }
            ACCDB.updateDEBContact(model);
        }
    }

    private void RefreshMethod(int page_num, boolean first_load){
        // last_page is stored so a swipe refresh reloads the same page.
        last_page = page_num;
        query = query==null?"":query;
        // The account can come from the debtor master when it was not passed directly.
        if(ACCOUNT.isEmpty() && DEBTOR!=null) ACCOUNT = DEBTOR.Account;
        if(ACCOUNT.isEmpty()) Out();

        // The overlay is hidden in onNext or onError.
        dlg.StatusView(true, "Loading records...");

        Observable<List<DEBContact>> rows = Observable.fromCallable ( () -> {

            // A first load while online replaces the stored contacts of this account with up to
            // 1000 rows from the server. The old rows are deleted only when the server returned at
            // least one, so an empty reply keeps them.
            if (first_load && Utils.isNetworkConnected(curActivity)) {
                List<DEBContact> debMaster =GENESIS.connection.GetDEBContacts(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, IGNORE_MAIN, "", 1, 1000, false, false);
                if(!debMaster.isEmpty()){
                    ACCDB.deleteDEBContact(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT);
                }
                saveContactsToDB(debMaster);
            }

            // The local search always runs with the current query, the requested page and 10 rows
            // per page, and it is the source of the page counters read by ShowPagination.
            List<DEBContact> debMaster = ACCDB.searchDEBContacts(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, IGNORE_MAIN, query, page_num, 10);
            // When the local page is empty and the device is online, the same page and query are
            // requested from the server, and those rows are stored and shown instead.
            if(debMaster.isEmpty() && Utils.isNetworkConnected(curActivity)){
                debMaster =GENESIS.connection.GetDEBContacts(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ACCOUNT, IGNORE_MAIN, query, page_num, 10, true, false);
                saveContactsToDB(debMaster);
            }

            return debMaster;
        });

        rows
                .subscribeOn(Schedulers.io ())
                .observeOn(AndroidSchedulers.mainThread ())
                .subscribe (new Observer<List<DEBContact>> () {
                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        disposables.add (disposable);
                    }

                    @Override
                    public void onNext(List<DEBContact> resultSet) {
                        dlg.StatusView(false, "");
                        try {
                            // Pagination is drawn before the adapter is set. Each tap looks up its
                            // row by position in this resultSet.
                            ShowPagination(page_num, resultSet);

                            objAdapter = new RecyclerDEBContactSelAdapter(resultSet);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner((view, position) -> {

                                DEBContact contact = resultSet.get(position);
                                if(contact!=null){

                                    try {

                                        // A tap does not select the contact at once. A yes/no
                                        // dialog asks the user to confirm the name first.
                                        final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog.setContentView (R.layout.dialog_query);

                                        TextView Title =  dialog.findViewById (R.id.title);
                                        TextView Message = dialog.findViewById (R.id.message);

                                        ImageButton btnClose = dialog.findViewById (R.id.btnClose);
                                        btnClose.setOnClickListener (v -> dialog.dismiss ());

                                        Button btnYes = dialog.findViewById (R.id.btnYes);
                                        Button btnNo = dialog.findViewById (R.id.btnNo);

                                        btnNo.setOnClickListener (v -> dialog.dismiss ());

                                        // YES returns the contact with the same extras as the
                                        // main-contact button and finishes. A failure shows a
                                        // toast instead.
                                        btnYes.setOnClickListener( v -> {
                                            try {

                                                dialog.dismiss ();
                                                
                                                Intent resultIntent = new Intent();
                                                resultIntent.putExtra("Status",  "0");
                                                resultIntent.putExtra("DEBCONTACT",  contact);
                                                resultIntent.putExtra("TXTP",  curTXTP);
                                                resultIntent.putExtra("ACTION_TYPE",  ACTION_TYPE);

                                                setResult (RESULT_OK, resultIntent);
                                                curActivity.finish();

                                            } catch (Exception e) {
                                                Toast.makeText (curActivity, "Error: " +e.getMessage (), Toast.LENGTH_LONG).show ();
                                            }
                                        });

                                        btnNo.setText ("[NO]");
                                        btnYes.setText ("[YES]");

                                        Title.setText(Utils.fromHtml ("Customer Contact!"));
                                        Message.setText(Utils.fromHtml ("You selected Contact: <b>"+ contact.Name+"</b>?"));

                                        dialog.show ();
                                    }catch (Exception e){
                                        dlg.ErrorDialog(e.getMessage ());
                                    }
                                }
                            });

                            // Whether the list or the empty view shows depends only on whether
                            // this page has rows.
                            ShowRecords(!resultSet.isEmpty());

                            // ACCDB.DBERROR is checked after drawing, so a database error is shown
                            // on top of whatever rows were loaded.
                            if(!ACCDB.DBERROR.isEmpty()){
                                dlg.ErrorDialog(ACCDB.DBERROR);
                            }

                        } catch (Exception e) {
                            // If drawing throws, the empty view is shown and the overlay is hidden
                            // before the error dialog appears.
                            ShowRecords(false);

                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(e.getMessage());
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // An exception in the background callable arrives here, and the overlay is
                        // hidden so the screen stays usable.
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(e.getMessage ());
                    }

                    @Override
                    public void onComplete() {}
                });
    }
}
