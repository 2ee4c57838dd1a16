/*
 * Shows the stock items of one cage, passed in as an intent extra, as a paged and searchable list.
 * It lets the user add items, re-save them, delete them, or download the cage's items from the
 * server. onCreate opens the database helpers and reads the extras in INI, then wires the header,
 * empty-state and main controls; the last of these loads page 1. Every reload goes through
 * RefreshMethod, which queries the stock database off the main thread, rebuilds the adapter and
 * pager, and stores the page in last_page so later edits and deletes redraw that same page.
 * Background subscriptions are collected in one CompositeDisposable that onDestroy disposes before
 * it closes the databases.
 */
package za.co.melsania.standalonetill.views.stk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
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
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKCageItemAdapter;

public class STKCageItemsActivity extends MyAppActivity {

    /**
     * txtHeader carries the cage title; txtFooter is rewritten by ShowPagination with either
     * "page/total" or a record count.
     */
    TextView txtHeader,txtFooter;
    /**
     * The cage whose items are listed, taken from the "STKCAGEMST" extra. The header is only set
     * when it is non-null, but the query, import and add paths read its CO, BRANCH and CAGECODE
     * directly.
     */
    private STKCageMst CAGE;
    private View EmptyView;
    private TextView MessageEmpty;

    /**
     * Rows per page passed to each browse call. actImportRecord declares a local pagemax of 1000
     * that hides this field inside that method.
     */
    private final int pagemax = 10;
    /**
     * Holds every subscription made here, so onDestroy can cancel all of them at once and no
     * callback reaches views afterwards.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The most recent list query. RefreshMethod disposes it before starting a new one, so an older
     * query that finishes late cannot overwrite newer results.
     */
    private Disposable searchDisposable;
    /**
     * Stock database helper. Besides doing the queries, it exposes TOTAL_PAGES, PAGE_NUM and
     * DBERROR, which are read after each browse; it is closed in onDestroy.
     */
    private stockDB    STKDB;
    private RecyclerView listDoc;
    private TextInputEditText edtWords;
    private RecyclerSTKCageItemAdapter objAdapter;
    private LOCAL_SESSION session;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;
    private FloatingActionMenu vwActions;
    private SQLliteDB sDB;

    /**
     * Set to this activity first thing in onCreate, so lambdas and callbacks reach the activity
     * and its dialog helper through it.
     */
    private MyAppActivity curActivity;
    /**
     * Search words, seeded from the "WORD" extra and replaced by keyboard input; every browse call
     * filters with it.
     */
    private String query = "";
    /**
     * Page last requested through RefreshMethod. Swipe refresh, EditItem and DeleteItem reuse it
     * to redraw the page the user was on.
     */
    private int last_page=1;

    /**
     * Hub database used to record an app trigger after each cage item save or delete; closed in
     * onDestroy.
     */
    hubDB myDB;

    /**
     * Hands Status "0" back to the caller with RESULT_OK and closes the screen; both the power
     * button and the back key end up here.
     */
    void Out() {

        Intent returnIntent = new Intent();

        returnIntent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, returnIntent);
        curActivity.finish();

    }

    /**
     * Reads the optional "WORD" and "STKCAGEMST" extras, re-initialises GENESIS when it reports a
     * restart is needed, and finishes the activity if no current profile exists even after that.
     * finish() does not return from onCreate, so the control loading that follows INI still runs.
     */
    void INI() {

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey("WORD")) query = extras.getString("WORD");
            if (extras.containsKey("STKCAGEMST")) CAGE = (STKCageMst)extras.get("STKCAGEMST");

        }

        if (GENESIS.NeedsRestart()) GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }

    }

    void loadHeader_Controls() {

        ImageView btnPower  = findViewById(R.id.btnPower);
        txtHeader           = findViewById(R.id.txtHeader);

        // The title becomes the cage description followed by "'s Stocks", rendered through
        // fromHtml.
        if (CAGE !=null ) {
            txtHeader.setText(Utils.fromHtml(CAGE.DESCRIPTION + "'s Stocks"));
        }

        btnPower.setOnClickListener(view -> Out());

    }

    /**
     * Must run before any list result arrives, because ShowRecords toggles these two views on
     * every load.
     */
    void loadEmpty_Controls() {

        EmptyView           = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty        = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);

    }

    /**
     * true shows the list and hides the empty panel, false does the reverse. The empty message
     * text is reset on each call.
     */
    private void ShowRecords(boolean option) {

        MessageEmpty.setText(Utils.fromHtml("No stock found!!"));

        if (option) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has to run after INI: it seeds the search box from query and ends by calling
     * RefreshMethod(1), which reads CAGE.
     */
    void loadMain_Controls() {

        edtWords            = findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        listDoc             = findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
        vwPager             = findViewById(za.co.melsania.standalonetill.R.id.pagePager);
        swipeRefreshLayout  = findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        txtFooter           = findViewById(za.co.melsania.standalonetill.R.id.txtFooter);
        vwActions           = findViewById(za.co.melsania.standalonetill.R.id.vwActions);

        FloatingActionButton fabBtnNew      = findViewById(za.co.melsania.standalonetill.R.id.subNew);
        FloatingActionButton fabBtnImport   = findViewById(za.co.melsania.standalonetill.R.id.subImport);

        fabBtnImport.setOnClickListener(view -> actImportRecord());

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The swipe spinner is cleared at once, because RefreshMethod shows its own status view;
        // the current page is then reloaded rather than page 1.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        edtWords.setText(query);

        // A tap on the search field opens the full keyboard. The result array holds the status in
        // slot 0, a message in slot 1 and the typed value in slot 2.
        edtWords.setOnClickListener(view -> {

            try {

                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {

                        String STAT     = Utils.Number_Map_String(result,0);
                        String msg      = Utils.Number_Map_String(result,1);
                        String val      = Utils.Number_Map_String(result,2);

                        // On status "0" the typed value becomes the query, and the list restarts
                        // at page 1, since the new result may have fewer pages than last_page. Any
                        // other status shows the message as an error.
                        if (STAT.equalsIgnoreCase("0")) {

                            edtWords.setText(val);
                            query = val;
                            RefreshMethod(1);
                            edtWords.requestFocus();

                        } else {

                            curActivity.dlg.ErrorDialog(msg);

                        }

                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }
                });



            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        });



        // Opens SelectStockActivity in selectable mode, with on-hand figures, costs and prices
        // shown. The chosen stock comes back through launchActivity.
        fabBtnNew.setOnClickListener(view -> {

            CloseActions();

            Intent intent = new Intent(curActivity, SelectStockActivity.class);

            intent.putExtra("SELECTABLE", true);
            intent.putExtra("SHOW_ONHAND", true);
            intent.putExtra("SHOW_COSTS_AND_PRICE", true);

            launchActivity.launch(intent);

        });

        // The first load is started only after all listeners are in place.
        RefreshMethod(1);

        edtWords.requestFocus();
    }

    /**
     * Collapses the floating action menu with animation. Each action calls it first, so the menu
     * does not stay open behind dialogs.
     */
    void CloseActions(){

        vwActions.close(true);

    }

    /**
     * Downloads the cage's items from the server and writes them to the local stock database on an
     * io thread, then reports the outcome and reloads page 1. The worker returns a SparseArray:
     * slot 0 is the status ("0" success, "X" server error, "E-0006" no profile or an exception)
     * and slot 1 is the message.
     */
    void actImportRecord() {
        CloseActions();
        try {

            // The status view stays up until onNext or onError runs on the main thread.
            curActivity.dlg.StatusView(true,"Please wait...");

            Observable.fromCallable(() -> {

                SparseArray<String> RES = new SparseArray<>();

                try {

                    // Without a profile there is no company or branch to fill in, so the worker
                    // stops here with status E-0006.
                    if (GENESIS.CurrentProfile == null) {

                        RES.put(0,"E-0006");
                        RES.put(1,"Sorry, App is Not Registered!");
                        return RES;

                    }

                    // The license skip flag is switched to "Y" for this request; the saved value
                    // is put back once the response has been handled.
                    String saveSkip     = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";

                    // Upper-cased profile company and branch, used only as defaults for rows the
                    // server returns without a company.
                    String CO      = GENESIS.CurrentProfile.CO.toUpperCase();
                    String BRANCH  = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                    StringBuilder errorMessage = new StringBuilder();
                    StringBuilder message      = new StringBuilder();

                    // The endpoint is ServerURL plus "V2", joined with the LOCAL-STOCK/STKCAGEITM
                    // path by CombineURL.
                    String url = GENESIS.connection.ServerURL + "V2";
                    SparseArray<String> CVS = new SparseArray<>();

                    JSONObject MAIN = GENESIS.connection.getMainPostObject();

                    String END_POINT = "LOCAL-STOCK/STKCAGEITM";

                    END_POINT = Utils.CombineURL(url,END_POINT);

                    // Parameters name the cage by its own company, branch and code, and ask for
                    // page 1 of up to 1000 rows with pagination "N". The map is then replaced by
                    // whatever AddGlobalParams returns.
                    ListMultimap<String, String> MAP = ArrayListMultimap.create();

                    MAP.put("stkco",CAGE.CO);
                    MAP.put("stkbranch",CAGE.BRANCH);
                    MAP.put("cagecode",CAGE.CAGECODE);

                    int page = 1;
                    int pagemax = 1000;

                    MAP.put("page",String.valueOf(page));
                    MAP.put("pagemax",String.valueOf(pagemax));
                    MAP.put("pagination","N");

                    MAP = GENESIS.connection.AddGlobalParams(MAP,false);

                    // The body is the connection's main post object sent as a JSON string. If the
                    // response is null, nothing is saved and no error is recorded, so the result
                    // is still status "0".
                    JsonObject OBJ = GENESIS.connection.web.HttpRequestJsonObject(END_POINT,MAP,MAIN.toString());

                    if (OBJ != null) {

                        // CODE "0" means the server accepted the request, and rows are saved only
                        // when RESULT is a JSON array. Any other code appends the server MESSAGE
                        // followed by "<br/>" so that the error text renders as HTML lines.
                        if (ObjectJsonUtils.JSON_String(OBJ,"CODE").equalsIgnoreCase("0")) {

                            if (OBJ.get("RESULT") instanceof JsonArray) {

                                JsonArray arr = OBJ.getAsJsonObject().getAsJsonArray("RESULT");

                                for (int k = 0; k < arr.size(); k++) {

                                    JsonObject ob = arr.get(k).getAsJsonObject();
                                    if (ob != null) {

                                        STKCageItems O = JSONObjectConvert.JSON2STKCAGEITEM(ob);

                                        // Rows without a cage code are skipped. When a row has no
                                        // company, both company and branch are taken from the
                                        // profile, replacing any branch the row carried, before
                                        // the row is written.
                                        if (!O.CAGECODE.isEmpty()) {

                                            if (O.CO.isEmpty()) {
                                                O.CO = CO;
                                                O.BRANCH = BRANCH;
                                            }

                                            STKDB.updateSTKCageItems(O);

                                        }

                                    }

                                }

                            }

                        } else {
                            errorMessage.append(ObjectJsonUtils.JSON_String(OBJ,"MESSAGE"));
                            errorMessage.append("<br/>");
                        }


                    }

                    GENESIS.API_LICENSE_SKIP = saveSkip;

                    // With no server error the status is "0". The message falls back to the fixed
                    // "Nothing Found" text whenever the message builder is empty.
                    if (errorMessage.toString().isEmpty()) {

                        RES.put(0,"0");

                        if (message.toString().isEmpty()) {
                            RES.put(1,"Done, Nothing Found To Imported");
                        } else {
                            RES.put(1,message.toString());
                        }

                    } else {

                        RES.put(0,"X");
                        RES.put(1,errorMessage.toString());
                    }

                    return RES;

                } catch (Exception e) {



                    // Any exception in the worker becomes status E-0006 with a friendly message,
                    // plus an empty slot 2, instead of reaching onError.
                    e.fillInStackTrace();

                    RES.put(0,"E-0006");
                    RES.put(1,UserMessage.friendly(e));
                    RES.put(2,"");

                    return RES;

                }

            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> RES) {

                            // The status view is closed first. An empty status shows the message
                            // as an error; "0" shows a success dialog whose close or failure
                            // reloads page 1; any other status shows an error.
                            try {

                                curActivity.dlg.StatusView(false,"");

                                String STAT     = Utils.Number_Map_String(RES,0);
                                String msg      = Utils.Number_Map_String(RES,1);

                                if (STAT.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(msg);
                                    return;
                                }

                                if (STAT.equalsIgnoreCase("0")) {       //Success

                                    curActivity.dlg.SuccessDialog(msg, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshMethod(1);
                                        }
                                        @Override
                                        public void onError(Throwable throwable) {
                                            RefreshMethod(1);
                                        }
                                    });

                                } else {
                                    curActivity.dlg.ErrorDialog(msg);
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
     * Handles the result of SelectStockActivity. It is registered as a field initializer because
     * the Activity Result API requires registration before the activity reaches the started state.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {

                    // Cancelled or failed picks are ignored.
                    if (result.getResultCode() != RESULT_OK) return;

                    Intent data = result.getData();

                    if (data != null) {

                        Bundle response = data.getExtras();

                        String STAT = "";
                        String MESG = "";

                        if(response != null) {
                            // "MSG" is read after "Message", so when both are present, "MSG" wins.
                            if(response.containsKey("Status")) STAT = response.getString("Status");
                            if(response.containsKey("Message")) MESG = response.getString("Message");
                            if(response.containsKey("MSG"))     MESG = response.getString("MSG");
                        }

                        // "XX" passes the same status up to this screen's caller and closes; "0"
                        // saves the picked stock; "1" shows the message as an error; any other
                        // status is ignored. requireNonNull throws if Status was stored with a
                        // null value.
                        switch (Objects.requireNonNull(STAT).trim()) {
                            case "XX":

                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("Status", "XX");
                                returnIntent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                curActivity.finish();

                                break;
                            case "0":

                                if (!Objects.requireNonNull(MESG).isEmpty()) {
                                    dlg.SuccessDialog(MESG);
                                }

                                // A single pick builds a cage item from the cage's company, branch
                                // and code plus the stock's code, link code and first description,
                                // then saves it through EditItem.
                                if (response.containsKey("STKMASTER")) {
                                    STKMaster STK = (STKMaster) response.get("STKMASTER");
                                    if (STK != null) {

                                        STKCageItems RET = new STKCageItems();

                                        RET.CO = CAGE.CO;
                                        RET.BRANCH = CAGE.BRANCH;
                                        RET.CAGECODE = CAGE.CAGECODE;
                                        RET.STOCKCODE = STK.STOCKCODE;
                                        RET.LINKCODE = STK.LINKCODE;
                                        RET.DESCRIPTION1 = STK.DESCRIPTION1;

                                        EditItem(RET);

                                    }
                                } else if (response.containsKey("STKMASTERS")) {

                                    // For multiple picks, the stock to add is taken from the
                                    // checked items in SQLliteDB, not from the extra itself, and
                                    // each one is looked up in stock master on an io thread.
                                    dlg.StatusView(true,"Importing...");

                                    try {

                                        Observable.fromCallable(() -> {

                                            List<STKMaster> RES = new ArrayList<>();

                                            try {

                                                // The branch comes from slot 6 of BR_Param and
                                                // defaults to "01". The warehouse is the session
                                                // default, or slot 2 of BR_Param when that is empty.
                                                // getSTKMaster receives both the raw session
                                                // warehouse and the resolved one; items it cannot
                                                // find are skipped.
                                                String  BR  = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                if (BR.isEmpty()) BR = "01";

                                                String  WH  = session.DEFWH;
                                                if (WH.isEmpty()) WH   = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                List<CheckItem> itemsChecked = sDB.getCheckedItems();

                                                //import from STKMaster
                                                for (CheckItem clink : itemsChecked) {

                                                    STKMaster STK = STKDB.getSTKMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH, BR, session.DEFWH,WH, clink.STOCKCODE,clink.LINKCODE);
                                                    if (STK != null) RES.add(STK);

                                                }


                                            } catch (Exception e) {
                                                // Rethrown so that onError closes the status view
                                                // and shows the failure.
                                                e.fillInStackTrace();
                                                throw e;
                                            }

                                            return RES;

                                        }).subscribeOn(Schedulers.io())
                                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKMaster>>() {

                                                    @Override
                                                    public void onSubscribe(Disposable d) {
                                                        disposables.add(d);
                                                    }

                                                    @Override
                                                    public void onNext(List<STKMaster> STK) {

                                                        try {
                                                            // Each stock found is saved through EditItem. Every
                                                            // successful save starts a RefreshMethod that
                                                            // disposes the previous query, so only the last
                                                            // reload reaches the screen.
                                                            for (STKMaster RETSTK : STK) {

                                                                STKCageItems RET = new STKCageItems();

                                                                RET.CO              = CAGE.CO;
                                                                RET.BRANCH          = CAGE.BRANCH;
                                                                RET.CAGECODE        = CAGE.CAGECODE;

                                                                RET.STOCKCODE       = RETSTK.STOCKCODE;
                                                                RET.LINKCODE        = RETSTK.LINKCODE;

                                                                RET.DESCRIPTION1    = RETSTK.DESCRIPTION1;

                                                                EditItem(RET);
                                                            }

                                                        } catch (Exception e) {
                                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                                        }

                                                        // The status view is closed after the loop, whether
                                                        // or not a save threw.
                                                        dlg.StatusView(false,"");
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        dlg.StatusView(false,"");
                                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                                    }

                                                    @Override
                                                    public void onComplete() {

                                                    }
                                                });


                                    } catch (Exception e) {
                                        dlg.ErrorDialog(UserMessage.friendly(e));
                                    }



                                }

                                break;
                            case "1":

                                if (!Objects.requireNonNull(MESG).isEmpty()) {
                                    dlg.ErrorDialog(MESG);
                                }

                                break;
                        }

                    }

                }
            });

    /**
     * Does nothing for a null item. Otherwise it saves the item with updateSTKCageItems; on
     * success it records a CAGEITM "UPDATE" trigger keyed by company, branch, cage, stock and link
     * code, then reloads last_page. The parameter CAGE hides the field, so inside this method CAGE
     * is the item, not the cage.
     */
    void EditItem(STKCageItems CAGE) {

        try {

            CloseActions();

            if (CAGE != null) {

                if (STKDB.updateSTKCageItems(CAGE)) {

                    myDB.createAppTrigger(CAGE.CO, CAGE.BRANCH, "CAGEITM", "UPDATE","",CAGE.CAGECODE,CAGE.STOCKCODE,CAGE.LINKCODE,"","","");
                    RefreshMethod(this.last_page);

                } else {
                    curActivity.dlg.ErrorDialog("Failed to update promotion line");
                }

            }

        } catch (Exception e) {

            curActivity.dlg.StatusView(false,"");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

        }

    }

    /**
     * Asks for confirmation in a dialog. Yes deletes the row by RecID, records a CAGEITM trigger
     * with the action "UPDATE" (the same action EditItem uses) and reloads the list; No or Close
     * only dismisses the dialog.
     */
    void DeleteItem(STKCageItems ITEM) {

        try {
            CloseActions();

            if (ITEM != null) {
                GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_query);

                TextView title      = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
                TextView message    = dialog.findViewById(za.co.melsania.standalonetill.R.id.message);

                ImageButton btnClose    = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                Button      btnYes      = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnYes);
                Button      btnNo       = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnNo);

                btnClose.setOnClickListener(v2 -> dialog.dismiss());
                btnNo.setOnClickListener(v2 -> dialog.dismiss());

                btnYes.setOnClickListener(vw -> {

                    dialog.dismiss();

                    if (STKDB.deleteSTKCageItems(ITEM.RecID)) {

                        myDB.createAppTrigger(ITEM.CO,
                                ITEM.BRANCH,
                                "CAGEITM",
                                "UPDATE",
                                "",
                                ITEM.CAGECODE,
                                ITEM.STOCKCODE,
                                ITEM.LINKCODE,
                                "",
                                "",
                                "");

                        // If the deleted row was the only one on a page after the first, the
                        // previous page is loaded instead. For example, one row on page 3 reloads
                        // page 2, while one row on page 1 stays on page 1. The adapter still
                        // counts the row at this point, because nothing here removes it.
                        RefreshMethod(objAdapter != null && objAdapter.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);

                    } else {
                        dlg.ErrorDialog("Whoops, the cage line could not be deleted. Please try again.");
                    }

                });

                btnNo.setText("[No]");
                btnYes.setText("[Yes]");
                title.setText(Utils.fromHtml("Remove Cage Item"));
                // The description is escaped before it goes inside the HTML markup.
                message.setText(Utils.fromHtml("Are you sure you want to delete cage item <strong>" + TextUtils.htmlEncode(ITEM.DESCRIPTION1) + "</strong>?"));
                dialog.show();

            }

        } catch (Exception e) {

            curActivity.dlg.StatusView(false,"");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

        }

    }

    /**
     * Order matters: layout first, then the database helpers, Binding, the session (used later by
     * the multi-pick import), INI, and finally the header, empty and main controls. Any exception
     * along the way ends up as an error dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_stkcage_items);

        try {

            curActivity = this;

            myDB        = hubDB.getInstance(this);
            STKDB       = stockDB.getInstance(curActivity);

            sDB         = SQLliteDB.getInstance(curActivity);

            Binding();
            session     = new LOCAL_SESSION(curActivity);

            INI();

            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }



    }

    /**
     * Back returns the same result as the power button.
     */
    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * Subscriptions are disposed first, so no callback touches views after destruction. Each
     * database is closed in its own try block, so a failure closing one still lets the other
     * close.
     */
    @Override
    protected void onDestroy() {

        disposables.dispose();
        super.onDestroy();

        try {
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            STKDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * When TOTAL_PAGES > 0, the footer shows "PAGE_NUM/TOTAL_PAGES" in bold and the pager is
     * rebuilt; otherwise the footer shows the number of rows in result and the pager is emptied.
     * The pager offers "<<" to page 1 and the previous page when PAGE > 1, the current page in
     * accent style with no click action, the next page, and ">>" to the last page when not already
     * there. For example, PAGE 4 of 9 gives << 3 [4] 5 >>, and PAGE 1 of 2 gives [1] 2 >>.
     */
    private void ShowPagination(int PAGE,final List<STKCageItems> result) {

        Context         ctx = curActivity;
        int             style;
        stockDB         db  = STKDB;

        if (db.TOTAL_PAGES > 0) {

            txtFooter.setText(Utils.fromHtml("<b>" + db.PAGE_NUM + "/" + db.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);

            // A single page, or a PAGE above TOTAL_PAGES, leaves the pager empty while the footer
            // still shows the counts.
            if (db.TOTAL_PAGES > 0 && db.TOTAL_PAGES != 1 && PAGE <= db.TOTAL_PAGES) {

                int PG  = PAGE;
                boolean CAN = true;

                int NUM_PAGES = 2;
                // MAX is exclusive in the loop below, so with NUM_PAGES 2 only one following page
                // gets a button.
                int MAX = PG + NUM_PAGES;

                if (PG > 1) {
                    Button button = new Button(ctx);
                    button.setLayoutParams(layoutParams);
                    button.setTag(1);
                    button.setText("<<");
                    button.setHint("First Page");
                    button.setOnClickListener(view -> {
                        // Each button stores its target page in its tag, which is read back as an
                        // Integer when it is clicked.
                        final Integer num = (Integer) view.getTag();
                        RefreshMethod(num);
                    });
                    vwPager.addView(button);

                    int TEMP = PG - 1;
                    for (int k=TEMP; k < PG; k++) {
                        if (k>0) {
                            Button buttonPage = new Button(ctx);
                            buttonPage.setLayoutParams(layoutParams);
                            buttonPage.setTag(k);
                            buttonPage.setText(String.valueOf(k));
                            buttonPage.setHint("Page " + k);
                            buttonPage.setOnClickListener(view -> {
                                final Integer num = (Integer) view.getTag();
                                RefreshMethod(num);
                            });
                            vwPager.addView(buttonPage);

                        }
                    }
                } else {
                    CAN = false;
                }

                // All three branches build the same accent-styled, non-clickable button for the
                // current page.
                if (CAN) {
                    style = za.co.melsania.standalonetill.R.style.buttonAccent;

                    Button buttonPage = new Button(new ContextThemeWrapper(ctx, style), null, style);
                    buttonPage.setLayoutParams(layoutParams);
                    buttonPage.setTag(PG);
                    buttonPage.setText(String.valueOf(PG));
                    buttonPage.setHint("Page " + PG);
                    vwPager.addView(buttonPage);
                } else {
                    if (PG == db.TOTAL_PAGES) {
                        style = za.co.melsania.standalonetill.R.style.buttonAccent;

                        Button buttonPage = new Button(new ContextThemeWrapper(ctx, style), null, style);
                        buttonPage.setLayoutParams(layoutParams);
                        buttonPage.setTag(PG);
                        buttonPage.setText(String.valueOf(PG));
                        buttonPage.setHint("Page " + PG);
                        vwPager.addView(buttonPage);
                    } else {
                        style = za.co.melsania.standalonetill.R.style.buttonAccent;

                        Button buttonPage = new Button(new ContextThemeWrapper(ctx, style), null, style);
                        buttonPage.setLayoutParams(layoutParams);
                        buttonPage.setTag(PG);
                        buttonPage.setText(String.valueOf(PG));
                        buttonPage.setHint("Page " + PG);
                        vwPager.addView(buttonPage);
                    }
                }

                for (int k=PG + 1; k < MAX; k++) {
                    if (k <= db.TOTAL_PAGES) {

                        Button buttonPage = new Button(ctx);
                        buttonPage.setLayoutParams(layoutParams);
                        buttonPage.setTag(k);
                        buttonPage.setText(String.valueOf(k));
                        buttonPage.setHint("Page " + k);
                        buttonPage.setOnClickListener(view -> {
                            final Integer v = (Integer) view.getTag();
                            RefreshMethod(v);
                        });
                        vwPager.addView(buttonPage);

                    }
                }

                if (PG < db.TOTAL_PAGES) {
                    Button button = new Button(ctx);
                    button.setLayoutParams(layoutParams);
                    button.setTag(db.TOTAL_PAGES);
                    button.setText(">>");
                    button.setHint("Last Page");
                    button.setOnClickListener(view -> {
                        final Integer num = (Integer) view.getTag();
                        RefreshMethod(num);
                    });
                    vwPager.addView(button);
                }

            }

        } else {

            txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
            vwPager.removeAllViews();

        }

    }

    /**
     * Stores PAGE in last_page before loading, so last_page changes even when the load fails. The
     * previous query is disposed, and the new one runs on Schedulers.single, so browse calls run
     * one at a time in the order they were issued.
     */
    private void RefreshMethod(int PAGE) {

        last_page = PAGE;
        if (searchDisposable != null) searchDisposable.dispose();
        dlg.StatusView(true,"Loading Records...");

        Observable.fromCallable(() -> {

            HashMap<String,String> FILTERS = new HashMap<>();

            // The filter map is empty. Company and branch come from the current profile, not from
            // the cage; only the cage code comes from CAGE.
            List<STKCageItems> res = STKDB.browserSTKCageItems(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH, CAGE.CAGECODE, FILTERS, query, PAGE, pagemax);

            return res;

        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<STKCageItems>>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
                searchDisposable = d;
            }

            @Override
            public void onNext(final List<STKCageItems> result) {

                dlg.StatusView(false,"");

                try {

                    // Pagination is drawn before the adapter is replaced, using the same PAGE that
                    // was queried.
                    ShowPagination(PAGE,result);

                    // A fresh adapter is built on each load. The click handlers index into this
                    // page's result list, so a position always refers to a row shown on screen.
                    objAdapter = new RecyclerSTKCageItemAdapter(curActivity, result, true);
                    listDoc.setAdapter(objAdapter);

                    objAdapter.setOnClickListener(new RecyclerSTKCageItemAdapter.ClickListener() {
                        // Tapping a row does nothing; only the delete and edit buttons act.
                        @Override
                        public void onItemClick(View v, int position) {
                        }

                        @Override
                        public void onDeleteClick(View v, int position) {

                            STKCageItems ITM = result.get(position);
                            if (ITM != null) {
                                try {
                                    DeleteItem(ITM);
                                } catch (Exception e) {
                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                        }

                        @Override
                        public void onEditClick(View v, int position) {

                            // Edit saves the row as it stands through EditItem, which records a
                            // trigger and reloads the current page.
                            STKCageItems ITM = result.get(position);
                            if (ITM != null) {
                                try {
                                    EditItem(ITM);
                                } catch (Exception e) {
                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }

                        }
                    });

                    ShowRecords(!result.isEmpty());

                    // DBERROR is checked after the rows are shown, so a query can display rows and
                    // still report an error.
                    if (!STKDB.DBERROR.isEmpty()) {
                        dlg.ErrorDialog(STKDB.DBERROR);
                    }

                } catch (Exception e) {
                    // A failure while rendering falls back to the empty panel and an error dialog.
                    ShowRecords(false);
                    dlg.StatusView(false,"");
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }

            }

            @Override
            public void onError(Throwable e) {
                dlg.StatusView(false,"");
                dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        });

    }

}
