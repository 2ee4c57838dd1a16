/*
 * Shows and maintains the child lines of one kit, where the parent is the stock item passed in the
 * "STKMASTER" extra. Lines are searched page by page from the local stock database and filtered by
 * the search box. onCreate opens both database handles, reads the extras, then builds the header,
 * empty view and list; the last step loads page 1. New lines come from the stock picker's result
 * and existing lines from the options dialog, and both are saved through the same edit dialog. The
 * import action pulls all kit rows from the server in pages of 1000. Shared state is query,
 * last_page, STOCK and the paging fields that the stock database sets after each search.
 */
package za.co.melsania.standalonetill.views.stk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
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
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKKitMaster;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.StockViewActivity;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerStockKitItemAdapter;

/**
 * Uses the dlg dialog helper inherited from MyAppActivity for status, error and success dialogs;
 * curActivity.dlg and dlg reach the same object.
 */
public class KitItemsActivity extends MyAppActivity {

    /**
     * Used for the VAT rate lookup when saving a line and for recording the "STKKIT" app triggers
     * after an update or delete; closed in CloseAllDB.
     */
    hubDB myDB;
    /**
     * Does the kit line search, update and delete work. After each search, RefreshMethod reads its
     * TOTAL_PAGES, PAGE_NUM and DBERROR fields.
     */
    private stockDB STKDB;

    /**
     * Set to this in onCreate so anonymous listener classes, where this would mean the listener,
     * can still reach the activity and its dlg.
     */
    private MyAppActivity curActivity;

    /**
     * Holds every subscription made by RefreshMethod and the import, so onDestroy can cancel them
     * all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The most recent search only; RefreshMethod disposes it before starting the next one so an
     * older, slower search cannot replace newer results.
     */
    private Disposable searchDisposable;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;

    private View EmptyView;
    private TextView MessageEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView txtFooter;

    private LinearLayout vwPager;
    private FloatingActionMenu vwActions;

    private RecyclerStockKitItemAdapter objAdapter;
    /**
     * Trimmed search words: taken from the "WORD" extra, then from the search box on each edit or
     * keyboard result.
     */
    private String query;
    /**
     * The page most recently requested. Swipe refresh, a saved edit and a delete reload this page
     * rather than page 1.
     */
    private int last_page;
    /**
     * Rows per page passed to every search; fixed at 10 by the constructor.
     */
    private final int pagemax;

    /**
     * The parent kit item. Its STOCKCODE filters the search and is written onto every new or
     * edited line, and its VATCODE sets the excl price.
     */
    private STKMaster STOCK;

    /**
     * Starts with no filter, page 1 and 10 rows per page; INI may replace query with the "WORD"
     * extra.
     */
    public KitItemsActivity() {
        this.query = "";
        this.last_page = 1;
        this.pagemax = 10;
    }

    /**
     * Returns Status "0" with RESULT_OK and closes the screen. Used by the power button, back
     * press, and INI when no parent item was passed.
     */
    void Out(){
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(RESULT_OK, intent);
        curActivity.finish();
    }

    /**
     * Must run before the loaders: loadHeader_Controls and RefreshMethod both read STOCK, and
     * every search and save reads GENESIS.CurrentProfile.
     */
    void INI(){
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            if (extras.containsKey("WORD")) {
                this.query = extras.getString("WORD");
            }

            if (extras.containsKey("STKMASTER")) {
                // Bundle.get returns Object, so the cast relies on the caller putting an STKMaster
                // under this key.
                this.STOCK = (STKMaster)extras.get("STKMASTER");
            }
        }

        if (this.STOCK == null) {
            this.Out();
        }

        // Runs GENESIS.ini again with the current app id and module when GENESIS reports it needs
        // a restart, before the profile check below reads CurrentProfile.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }


        // CurrentProfile supplies the CO and BRANCH used by every search, save and import, so the
        // screen closes without one.
        if (GENESIS.CurrentProfile == null) {
            this.finish();
        }
    }

    void loadHeader_Controls(){
        ImageView btnPower = findViewById(R.id.btnPower);
        TextView txtHeader = findViewById(R.id.txtHeader);

        if (this.STOCK != null) {
            // htmlEncode keeps characters such as < or & in the description as text when fromHtml
            // parses the header, so only the added bold tags take effect.
            txtHeader.setText(Utils.fromHtml("<b>" + TextUtils.htmlEncode(this.STOCK.DESCRIPTION1) + "</b> Kit Structure"));
        }

        // The power icon leaves through Out, the same way back does, so the caller always gets
        // Status "0".
        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * Both views are used by ShowRecords: EmptyView replaces the list when a search returns no
     * rows.
     */
    void loadEmpty_Controls() {
        this.EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        this.MessageEmpty = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }

    /**
     * Called with true only when the search returned at least one row; it shows either the list or
     * the empty view, never both.
     */
    private void ShowRecords(boolean ShowBrowse) {
        this.MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));

        if (ShowBrowse) {
            this.listDoc.setVisibility(View.VISIBLE);
            this.EmptyView.setVisibility(View.GONE);
        } else {
            this.listDoc.setVisibility(View.GONE);
            this.EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the list, pager, footer and search views, wires the floating actions, swipe refresh
     * and search box, and loads page 1 as its last step.
     */
    void loadMain_Controls(){
        this.edtWords = findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        this.listDoc = findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
        this.vwPager = findViewById(za.co.melsania.standalonetill.R.id.pagePager);
        this.swipeRefreshLayout = findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        this.txtFooter = findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

        this.vwActions = findViewById(za.co.melsania.standalonetill.R.id.vwActions);

        FloatingActionButton subNew = findViewById(za.co.melsania.standalonetill.R.id.subNew);
        FloatingActionButton subImport = findViewById(za.co.melsania.standalonetill.R.id.subImport);

        // Starts the server import of kit rows; see actImportRecord.
        subImport.setOnClickListener(v -> {
            actImportRecord();
        });

        // Opens the stock picker for a new child line. Its result returns through launchActivity,
        // where Status "0" with an "STKMASTER" extra builds the new line and opens EditItem.
        // STOCK_TYPE_LEVEL is passed as 3, as it stands.
        subNew.setOnClickListener(v -> {
            CloseActions();

            Intent intent = new Intent(this.curActivity, SelectStockActivity.class);

            intent.putExtra("SELECTABLE", true);
            intent.putExtra("SHOW_ONHAND", true);
            intent.putExtra("SHOW_COSTS_AND_PRICE", true);

            intent.putExtra("STOCK_TYPE_LEVEL", 3);

            launchActivity.launch(intent);
        });

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(mLayoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The refresh spinner is cleared at once because RefreshMethod shows its own status view;
        // the reload keeps the current page.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Any change to the text restarts at page 1, because a narrower filter can have fewer
        // pages than the page last shown.
        edtWords.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // when Text is Change
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }
        });

        // setText also fires the watcher above, so this already starts a page-1 search; the
        // RefreshMethod(1) at the end of this method disposes and replaces it.
        edtWords.setText(this.query);

        // A tap opens the app's full on-screen keyboard. Its result map holds a code at key 0 ("0"
        // means accepted), a message at 1 and the entered text at 2.
        edtWords.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords,true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results_map) {
                        String Code    = Utils.Number_Map_String(results_map, 0);
                        String Message = Utils.Number_Map_String(results_map, 1);
                        String Text    = Utils.Number_Map_String(results_map, 2);

                        if (Code.equalsIgnoreCase("0")) {
                            // setText fires the watcher, which sets query and refreshes; the
                            // explicit assignment and RefreshMethod(1) then cancel and replace
                            // that search with an identical one.
                            edtWords.setText(Text);

                            query = Text;
                            RefreshMethod(1);

                            edtWords.requestFocus();
                        } else {
                            dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
            } catch (Exception e){
                dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        edtWords.requestFocus();

        // Loads the first page for the initial filter; this call's subscription replaces the one
        // started by setText above.
        RefreshMethod(1);
    }

    /**
     * Collapses the floating action menu with animation. Each action calls it first so the menu
     * does not stay open behind the next dialog or screen.
     */
    void CloseActions(){
        vwActions.close(true);
    }

    /**
     * Downloads kit rows on an io thread and writes each into the local database, then removes
     * duplicates for the profile's company and branch. The background step reports through a
     * result map: key 0 holds the code ("0" success, "X" server messages, "E-0006" no profile or
     * an exception) and key 1 the message. The main thread then shows the matching dialog.
     */
    void actImportRecord(){
        CloseActions();

        try {
            dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(() -> {
                SparseArray<String> results_map = new SparseArray<String>();

                try {
                    if (GENESIS.CurrentProfile != null) {
                        String para_api_license_skip = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";

                        // Upper-cased codes are sent to the server and also fill in rows that
                        // arrive with an empty CO.
                        String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                        String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                        final StringBuilder SrvMessage = new StringBuilder();
                        final StringBuilder ActMessage = new StringBuilder();
                        final String appURL = GENESIS.connection.ServerURL + "V2";

                        JSONObject post_Data = GENESIS.connection.getMainPostObject();

                        // Pages of 1000 rows. Actpages starts at 1 so the loop runs at least once,
                        // before the server's TOTAL_PAGES is known.
                        final int pcActpage = 1000;
                        int Actpage = 1;
                        int Acttotal = 0;
                        int Actpages = 1;
                        // Set to true to stop the loop after a null response, a non-"0" CODE, or a
                        // RESULT that is not a JSON array.
                        boolean Actqeued = false;

                        //FOR-EACH PAGE
                        do {
                            // Before the first page the status reads "[1]*1000"; once the server
                            // reports, say, 5 pages, page 2 shows as "[2/5]*1000".
                            dlg.publishStatus("Importing <strong>Stock Kit Master[" + Actpage + ((Actpages > 1)?"/" + Actpages:"") + "]*" + pcActpage + "</strong>...");

                            String URLInv = Utils.CombineURL(appURL, "LOCAL-STOCK/STKKITMASTER");

                            ListMultimap<String, String> mapInv = ArrayListMultimap.create();
                            mapInv.put("stkco", CO);
                            mapInv.put("stkbranch", BRANCH);
                            mapInv.put("page", String.valueOf(Actpage));
                            mapInv.put("pagemax", String.valueOf(pcActpage));
                            mapInv.put("pagination", "Y");

                            // The returned map replaces mapInv, so the global parameters are sent
                            // along with the paging fields set above.
                            mapInv = GENESIS.connection.AddGlobalParams(mapInv, false);

                            com.google.gson.JsonObject objInv = GENESIS.connection.web.HttpRequestJsonObject(URLInv, mapInv, post_Data.toString());

                            if (objInv != null) {
                                String RSLTCODE = ObjectJsonUtils.JSON_String(objInv, "CODE");

                                // Only CODE "0" is treated as data; any other code adds the
                                // server's MESSAGE, tagged [STKKITMASTER], to SrvMessage and ends
                                // the loop.
                                if (RSLTCODE.equalsIgnoreCase("0")) {
                                    if (objInv.get("RESULT") instanceof com.google.gson.JsonArray) {
                                        com.google.gson.JsonArray result = objInv.getAsJsonArray("RESULT");

                                        // The next page number comes from the server's echoed PAGE
                                        // plus one. For example, PAGE 3 with TOTAL_PAGES 3 makes
                                        // Actpage 4, and the loop condition then stops.
                                        Actpages   = ObjectJsonUtils.JSON_Int(objInv, "TOTAL_PAGES");
                                        Acttotal   = ObjectJsonUtils.JSON_Int(objInv, "RESULT_TOTAL");
                                        Actpage    = ObjectJsonUtils.JSON_Int(objInv, "PAGE");

                                        for (int i = 0; i < result.size(); i++) {
                                            com.google.gson.JsonObject brnObj= result.get(i).getAsJsonObject();

                                            if (brnObj != null) {
                                                // Rows with an empty STOCKCODE are skipped. A row
                                                // with an empty CO gets both CO and BRANCH from the
                                                // profile, even if it already had a BRANCH.
                                                STKKitMaster newDoc = JSONObjectConvert.JSON2KITMST(brnObj);

                                                if ((!newDoc.STOCKCODE.isEmpty())) {
                                                    if (newDoc.CO.isEmpty()) {
                                                        newDoc.CO = CO;
                                                        newDoc.BRANCH = BRANCH;
                                                    }

                                                    // Each row is written with the same call the edit
                                                    // dialog uses; its boolean result is not checked
                                                    // here.
                                                    STKDB.updateSTKKitMaster(newDoc);
                                                }
                                            }
                                        }

                                        Actqeued = false;
                                        Actpage++;
                                    } else {
                                        Actqeued = true;
                                    }
                                } else {
                                    SrvMessage.append("[" + "STKKITMASTER" + "]" + ObjectJsonUtils.JSON_String(objInv, "MESSAGE") + "<br/>");

                                    Actqeued = true;
                                }
                            } else {
                                Actqeued = true;
                            }
                        } while (Actpage <= Actpages && !Actqeued);

                        // Acttotal is the server's RESULT_TOTAL from the last page received, not a
                        // count of the rows written above.
                        if (Acttotal > 0) {
                            ActMessage.append("Stock Kit Master <strong>").append(Acttotal).append("</strong> Imported!<br/>");
                        }

                        // Runs after every page has been written and uses the profile codes as
                        // stored, not the upper-cased copies.
                        STKDB.deleteSTKKitMaster_Duplicates(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

                        GENESIS.API_LICENSE_SKIP = para_api_license_skip;

                        // An empty SrvMessage counts as success, including when no rows came back;
                        // in that case the message is the "Nothing Found" text.
                        if (SrvMessage.toString().isEmpty()) {
                            results_map.put(0, "0");

                            if (ActMessage.toString().isEmpty()){
                                results_map.put(1, "Done, Nothing Found To Imported");
                            } else {
                                results_map.put(1, ActMessage.toString());
                            }
                        } else {
                            results_map.put(0, "X");

                            results_map.put(1, SrvMessage.toString());
                        }
                    } else {
                        results_map.put(0, "E-0006");
                        results_map.put(1, "Sorry, App is Not Registered!");
                    }
                } catch (Exception e) {
                    // An exception anywhere in the import is reported as "E-0006" with a readable
                    // message instead of reaching onError.
                    e.fillInStackTrace();

                    results_map.put(0, "E-0006");
                    results_map.put(1, UserMessage.friendly(e));
                    results_map.put(2, "");
                }

                return results_map;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> results_map) {
                            try {
                                // The status view is hidden first so the result dialog is not
                                // covered; an empty code falls back to a plain error dialog.
                                curActivity.dlg.StatusView(false, "");

                                String Code    = Utils.Number_Map_String(results_map, 0);
                                String Message = Utils.Number_Map_String(results_map, 1);

                                if (Code.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(Message);
                                    return;
                                }

                                // Only code "0" shows a success dialog; closing it, or an error in
                                // it, reloads page 1 to show the imported rows. "X" and "E-0006"
                                // messages appear as errors.
                                final boolean isFinished = Code.equalsIgnoreCase("0");

                                try {
                                    if (isFinished) {
                                        curActivity.dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {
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
                                        curActivity.dlg.ErrorDialog(Message);
                                    }
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Used both for a new line built from the picker result and for an existing line from
     * DocOptions; both are saved through updateSTKKitMaster. A null item does nothing.
     */
    void EditItem(STKKitMaster SelectedItem){
        try {
            CloseActions();

            if (SelectedItem != null) {
                GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_edit_kit_line);

                TextView title = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

                ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                Button button = dialog.findViewById(za.co.melsania.standalonetill.R.id.button);

                // Each field opens the app's on-screen keyboard and takes the entered text only
                // when the result code is "0"; otherwise the message appears as an error.
                TextInputEditText txtDesc = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtDesc);
                txtDesc.setOnClickListener(v -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtDesc,true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results_map) {
                                String Code    = Utils.Number_Map_String(results_map, 0);
                                String Message = Utils.Number_Map_String(results_map, 1);
                                String Text    = Utils.Number_Map_String(results_map, 2);

                                if (Code.equalsIgnoreCase("0")) {
                                    txtDesc.setText(Text);
                                } else {
                                    dlg.ErrorDialog(Message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    } catch (Exception e){
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                TextInputEditText txtIncl = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtIncl);
                txtIncl.setOnClickListener(v -> {
                    try {
                        // The field's hint is passed to the number keyboard; requireNonNull throws
                        // if the layout gives none, and the catch below shows that as an error.
                        Utils.OpenNumberKeyboard(curActivity,
                                18, Objects.requireNonNull(txtIncl.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results_map) {
                                String Code    = Utils.Number_Map_String(results_map, 0);
                                String Message = Utils.Number_Map_String(results_map, 1);
                                String Text    = Utils.Number_Map_String(results_map, 2);

                                if (Code.equalsIgnoreCase("0")) {
                                    txtIncl.setText(Text);
                                } else {
                                    dlg.ErrorDialog(Message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    } catch (Exception e){
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                TextInputEditText txtUnits = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtUnits);
                txtUnits.setOnClickListener(v -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity,
                                18, Objects.requireNonNull(txtUnits.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results_map) {
                                String Code    = Utils.Number_Map_String(results_map, 0);
                                String Message = Utils.Number_Map_String(results_map, 1);
                                String Text    = Utils.Number_Map_String(results_map, 2);

                                if (Code.equalsIgnoreCase("0")) {
                                    txtUnits.setText(Text);
                                } else {
                                    dlg.ErrorDialog(Message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    } catch (Exception e){
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                TextInputEditText txtQty = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtQty);
                txtQty.setOnClickListener(v -> {
                    try {
                        Utils.OpenNumberKeyboard(curActivity,
                                18, Objects.requireNonNull(txtQty.getHint()).toString(), true, 0.0, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results_map) {
                                String Code    = Utils.Number_Map_String(results_map, 0);
                                String Message = Utils.Number_Map_String(results_map, 1);
                                String Text    = Utils.Number_Map_String(results_map, 2);

                                if (Code.equalsIgnoreCase("0")) {
                                    txtQty.setText(Text);
                                } else {
                                    dlg.ErrorDialog(Message);
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    } catch (Exception e){
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                //Load
                txtDesc.setText(SelectedItem.DESCRIPTION1);
                txtIncl.setText(Utils.formatDecimal(SelectedItem.KITPRICEINCL));
                txtUnits.setText(Utils.formatWeight(SelectedItem.KITUNITS));
                txtQty.setText(Utils.formatWeight(SelectedItem.KITQTY));

                btnClose.setOnClickListener(v -> dialog.dismiss());

                button.setOnClickListener(v -> {
                    try {
                        // The VAT rate comes from the parent's VATCODE, not the child's, and is
                        // used to derive the excl price from the entered incl price.
                        double VATRATE = Utils.sld_GetVATRate(myDB, STOCK.VATCODE);

                        // Company, branch and parent code are overwritten on every save, so the
                        // line always belongs to this kit under the current profile.
                        SelectedItem.CO = GENESIS.CurrentProfile.CO;
                        SelectedItem.BRANCH = GENESIS.CurrentProfile.BRANCH;
                        SelectedItem.STOCKCODE = STOCK.STOCKCODE;

                        SelectedItem.DESCRIPTION1 = Objects.requireNonNull(txtDesc.getText()).toString();
                        // Incl is rounded to 2 places first, and excl is derived from that rounded
                        // value and rounded to 2 as well.
                        SelectedItem.KITPRICEINCL = Utils.sg_RoundTo(Utils.String2Float(Objects.requireNonNull(txtIncl.getText()).toString()), 2);
                        SelectedItem.KITPRICEEXCL = Utils.sg_RoundTo(Utils.CalculateExcl(SelectedItem.KITPRICEINCL, VATRATE), 2);
                        SelectedItem.KITQTY = Utils.String2Float(Objects.requireNonNull(txtQty.getText()).toString());
                        SelectedItem.KITUNITS = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
                        // Linked quantity is quantity times units; for example, qty 2 with units 6
                        // gives 12.
                        SelectedItem.KITLINKQTY = SelectedItem.KITQTY * SelectedItem.KITUNITS;

                        // The check runs after the fields above are already assigned, so a
                        // rejected save leaves the edited values on SelectedItem while the dialog
                        // stays open.
                        if (SelectedItem.KITQTY <= 0) {
                            curActivity.dlg.ErrorDialog("Sorry, item quantity can not be less than or equal ZERO.");
                            return;
                        }

                        // Only a successful write closes the dialog, records an "STKKIT" "UPDATE"
                        // trigger with the child codes and parent code, and reloads the page last
                        // shown.
                        if (STKDB.updateSTKKitMaster(SelectedItem)) {
                            dialog.dismiss();

                            myDB.createAppTrigger(SelectedItem.CO, SelectedItem.BRANCH, "STKKIT",
                                    "UPDATE", "", "", SelectedItem.KITSTOCKCODE, SelectedItem.KITLINKCODE, "", SelectedItem.STOCKCODE, "");

                            RefreshMethod(last_page);
                        } else {
                            curActivity.dlg.ErrorDialog("Failed to update kit line");
                        }
                    } catch (Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                // The title uses the description loaded into the item, encoded the same way as the
                // header.
                title.setText(Utils.fromHtml("Edit Kit Child: " + TextUtils.htmlEncode(SelectedItem.DESCRIPTION1)));

                dialog.show();
            }
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Opens a menu for one kit line with three visible buttons: btn1 views the child stock item,
     * btn2 edits the line, and btn4 deletes it after confirmation. btn3 is hidden.
     */
    protected void DocOptions(STKKitMaster Item){
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);

            TextView title = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

            ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            Button btn1 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            Button btn2 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            Button btn3 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            Button btn4 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);

            btn1.setVisibility(View.VISIBLE); btn2.setVisibility(View.VISIBLE); btn3.setVisibility(View.GONE); btn4.setVisibility(View.VISIBLE);

            // View, Edit, Delete
            btn1.setText(Utils.fromHtml("View Stock"));
            btn4.setText(Utils.fromHtml("Delete"));
            btn2.setText(Utils.fromHtml("Edit"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.edit_50), null, null);

            btn1.setOnClickListener(v -> {
                // The child's own stock record is found by company, branch, kit stock code and
                // link code. If none is found, nothing happens and the menu stays open.
                STKMaster LINKEDSTOCK = STKDB.getSTKMaster(Item.CO, Item.BRANCH, Item.KITSTOCKCODE, Item.KITLINKCODE);

                if (LINKEDSTOCK != null) {
                    Intent intent = new Intent(curActivity, StockViewActivity.class);
                    intent.putExtra("STKMASTER", LINKEDSTOCK);
                    launchActivity.launch(intent);

                    dialog.dismiss();
                }
            });

            // EditItem opens over this menu, which stays open while the line is edited.
            btn2.setOnClickListener(v -> {
                EditItem(Item);
            });

            btn4.setOnClickListener(v -> {
                GenesisDialog dialogd = new GenesisDialog(curActivity, Gravity.CENTER);
                dialogd.setContentView(R.layout.dialog_query);

                TextView titled = dialogd.findViewById(R.id.title);
                TextView messaged = dialogd.findViewById(R.id.message);

                ImageButton btnCl = dialogd.findViewById(R.id.btnClose);
                btnCl.setOnClickListener(v1 -> dialogd.dismiss());

                Button btnYes = dialogd.findViewById(R.id.btnYes);
                Button btnNo = dialogd.findViewById(R.id.btnNo);

                btnNo.setOnClickListener(v1 -> dialogd.dismiss());

                btnYes.setOnClickListener(v1 -> {
                    try {
                        // The row is deleted by its RecID, and a "DELETE" trigger is recorded only
                        // when the delete succeeded.
                        boolean ItemRslt = STKDB.deleteSTKKitMaster(Item.RecID);

                        if (ItemRslt) {
                            myDB.createAppTrigger(Item.CO, Item.BRANCH, "STKKIT",
                                    "DELETE", "", "", Item.KITSTOCKCODE, Item.KITLINKCODE, "", Item.STOCKCODE, "");
                        }

                        // When the deleted row was the only one on a page after the first, the
                        // previous page is loaded. For example, one row left on page 3 loads page
                        // 2. In every other case the same page reloads.
                        RefreshMethod(ItemRslt && objAdapter != null && objAdapter.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);

                        dialog.dismiss();
                        dialogd.dismiss();
                    } catch (Exception e) {
                        // A failure here shows as a toast; both dialogs then stay open.
                        Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
                    }
                });

                btnNo.setText(za.co.melsania.standalonetill.R.string.no);
                btnYes.setText(za.co.melsania.standalonetill.R.string.yes);

                titled.setText(Utils.fromHtml("Delete"));
                messaged.setText(Utils.fromHtml("Are you sure you want to delete Child <b>" + TextUtils.htmlEncode(Item.KITSTOCKCODE) + " - " + TextUtils.htmlEncode(Item.DESCRIPTION1) + "</b>?"));

                dialogd.show();
            });

            title.setText(Utils.fromHtml("Option <b>" + TextUtils.htmlEncode(Item.DESCRIPTION1) + "</b>"));

            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Each close has its own try, so a failure closing the stock database still lets the hub
     * database close.
     */
    void CloseAllDB(){
        try {
            if (STKDB != null) {
                STKDB.close();
            }
        } catch (Exception e){
            e.fillInStackTrace();
        }

        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * The order matters: the layout must exist before the find calls, the databases before any
     * search, and INI before the loaders because they read STOCK and the profile.
     * loadMain_Controls comes last because it starts the first search.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_kit_items);

        try{
            curActivity = this;

            myDB = hubDB.getInstance(this);
            STKDB = stockDB.getInstance(curActivity);

            Binding();

            new LOCAL_SESSION(curActivity);

            INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        }catch (Exception e){
            // Any failure during setup shows one error dialog; the screen stays open with whatever
            // was built.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Back goes through Out, so the caller receives RESULT_OK with Status "0" instead of a
     * cancelled result.
     */
    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    public void onDestroy() {
        // Pending searches and imports are disposed before teardown so none of their results reach
        // the views afterward.
        disposables.dispose();
        super.onDestroy();

        CloseAllDB();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Both database handles are closed each time the screen pauses.
        CloseAllDB();
    }

    /**
     * Writes the footer, either "page/total" or "Records n" when the database reports no page
     * count. It also rebuilds the pager bar, but only when there is more than one page and curpage
     * is within range. The bar shows "<<" and the previous page, the current page in accent style
     * with no click handler, the next page, and ">>" unless on the last page. Page 3 of 5 gives <<
     * 2 [3] 4 >>, page 1 of 5 gives [1] 2 >>, and page 5 of 5 gives << 4 [5].
     */
    private void ShowPagination(int curpage, List<STKKitMaster> items) {
        if (this.STKDB.TOTAL_PAGES > 0) {
            this.txtFooter.setText(Utils.fromHtml("<b>" + this.STKDB.PAGE_NUM + "/" + this.STKDB.TOTAL_PAGES + "</b>"));
        } else {
            this.txtFooter.setText(Utils.fromHtml("Records <b>" + items.size() + "</b>"));
        }

        // The bar is cleared first so repeated refreshes do not stack old buttons.
        this.vwPager.removeAllViews();

        LinearLayout.LayoutParams btnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        btnParams.setMargins(5,5,5,5);

        if (this.STKDB.TOTAL_PAGES > 0 && this.STKDB.TOTAL_PAGES != 1) {
            if (curpage <= this.STKDB.TOTAL_PAGES) {
                int curpagemax = (curpage + 2);

                boolean showCur = false;
                if (curpage > 1) {
                    Button btnStart = new Button(curActivity);
                    btnStart.setLayoutParams(btnParams);
                    btnStart.setTag(1);
                    btnStart.setText("<<");
                    btnStart.setHint("First Page");
                    // Each page button stores its target page in its tag, and its click handler
                    // reads the tag back, so one lambda serves every button.
                    btnStart.setOnClickListener(btnV -> RefreshMethod((int)btnV.getTag()));
                    this.vwPager.addView(btnStart);

                    // Runs once, for curpage - 1; ic > 0 is always true here because curpage > 1.
                    for (int ic = curpage - 1; ic < curpage; ic++) {
                        if (ic > 0) {
                            Button btnb = new Button(curActivity);
                            btnb.setLayoutParams(btnParams);
                            btnb.setTag(ic);
                            btnb.setText(String.valueOf(ic));
                            btnb.setHint("Page " + ic);
                            btnb.setOnClickListener(btnV -> RefreshMethod((int)btnV.getTag()));
                            this.vwPager.addView(btnb);
                        }
                    }
                } else {
                    showCur = true;
                }

                // The current page is built with the buttonAccent style and no click listener,
                // which marks it as the page in view.
                int style = za.co.melsania.standalonetill.R.style.buttonAccent;

                if (showCur) {
                    Button btna = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                    btna.setLayoutParams(btnParams);
                    btna.setTag(curpage);
                    btna.setText(String.valueOf(curpage));
                    btna.setHint("Page " + curpage);

                    this.vwPager.addView(btna);
                } else {
                    if (curpage == this.STKDB.TOTAL_PAGES) {
                        Button btna = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                        btna.setLayoutParams(btnParams);
                        btna.setTag(curpage);
                        btna.setText(String.valueOf(curpage));
                        btna.setHint("Page " + curpage);
                        this.vwPager.addView(btna);
                    } else {
                        Button btna = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                        btna.setLayoutParams(btnParams);
                        btna.setTag(curpage);
                        btna.setText(String.valueOf(curpage));
                        btna.setHint("Page " + curpage);
                        this.vwPager.addView(btna);
                    }
                }

                for (int ic = curpage + 1; ic < curpagemax; ic++) {
                    if (ic <= this.STKDB.TOTAL_PAGES) {
                        Button btnc;
                        btnc = new Button(curActivity);

                        btnc.setLayoutParams(btnParams);
                        btnc.setTag(ic);
                        btnc.setText(String.valueOf(ic));
                        btnc.setHint("Page " + ic);
                        btnc.setOnClickListener(btnV -> RefreshMethod((int)btnV.getTag()));

                        this.vwPager.addView(btnc);
                    }
                }


                if (curpage < this.STKDB.TOTAL_PAGES) {
                    Button btnMax = new Button(curActivity);
                    btnMax.setLayoutParams(btnParams);
                    btnMax.setTag(this.STKDB.TOTAL_PAGES);
                    btnMax.setText(">>");
                    btnMax.setHint("Last Page");
                    btnMax.setOnClickListener(btnV -> RefreshMethod((int)btnV.getTag()));
                    this.vwPager.addView(btnMax);
                }
            }
        }
    }

    /**
     * Records the requested page, cancels the previous search, and queries the database on
     * Schedulers.single, so searches run one at a time in the order started. The result is handled
     * on the main thread, where ShowPagination reads the paging fields the search just set.
     */
    private void RefreshMethod(int curindex) {
        last_page = curindex;

        if (searchDisposable != null) searchDisposable.dispose();
        dlg.StatusView(true, "Loading Records...");

        Observable.fromCallable(() -> STKDB.searchSTKKitMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, this.STOCK.STOCKCODE, this.query, curindex, this.pagemax))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.rxjava3.core.Observer<List<STKKitMaster>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<STKKitMaster> result) {
                        dlg.StatusView(false, "");

                        try {
                            // A new adapter is created for every result, and its item clicks open
                            // DocOptions for the row at that position in this result list.
                            ShowPagination(curindex, result);

                            objAdapter = new RecyclerStockKitItemAdapter(result);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerStockKitItemAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View v, int pos) {
                                    STKKitMaster Obj = result.get(pos);

                                    if (Obj != null) {
                                        try {
                                            DocOptions(Obj);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }

                                @Override
                                public void onItemLongClick(View v, STKKitMaster obj) {

                                }

                                @Override
                                public void onButtonClick(View v, int pos) {

                                }
                            });

                            // An empty result swaps in the empty view; a non-empty DBERROR is
                            // shown even when rows came back.
                            ShowRecords(!result.isEmpty());

                            if (!STKDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(STKDB.DBERROR);
                            }
                        } catch (Exception e){
                            // If building the list fails, the empty view is shown in its place,
                            // with an error dialog.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    //Actions
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        // Handles results from both the stock picker and the stock view screen.
                        // Status and message come from the extras; "MSG" overrides "Message" when
                        // both are present.
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // A cancelled or non-OK result is ignored.
                            if (result.getResultCode() == RESULT_OK) {
                                // There are no request codes
                                Intent data = result.getData();

                                if (data != null) {
                                    String Status = "";
                                    String Message = "";
                                    String Text = "";

                                    Bundle extras = data.getExtras();
                                    if (extras != null) {
                                        if (extras.containsKey("Text")) {
                                            Text = extras.getString("Text");
                                        }

                                        if (extras.containsKey("Status")) {
                                            Status = extras.getString("Status");
                                        }

                                        if (extras.containsKey("Message")) {
                                            Message = extras.getString("Message");
                                        }

                                        if (extras.containsKey("MSG")) {
                                            Message = extras.getString("MSG");
                                        }
                                    }

                                    // The switch acts on three values: "XX" closes this screen and
                                    // passes "XX" back to its caller, "0" shows any message and
                                    // handles a picked item, and "1" shows any message as an
                                    // error. Any other status does nothing.
                                    switch (Objects.requireNonNull(Status).trim()) {
                                        case "XX":
                                        {
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "XX");
                                            intent.putExtra("Message", "");
                                            curActivity.setResult(RESULT_OK, intent);
                                            curActivity.finish();
                                        }
                                        break;
                                        case "0": {
                                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                                dlg.SuccessDialog(Message);
                                            }

                                            // Only the picker's result carries "STKMASTER"; a
                                            // status "0" result without it, such as one from
                                            // StockViewActivity, stops after the message.
                                            if (extras.containsKey("STKMASTER")) {
                                                STKMaster _recItem = (STKMaster) extras.get("STKMASTER");

                                                if (_recItem != null) {
                                                    // The picked item becomes a new unsaved line with
                                                    // quantity 1. Units and linked quantity both take
                                                    // the item's UNITS (1 × units), prices take its
                                                    // default excl and incl, and the three flags start
                                                    // as "N". Nothing is stored until Save is pressed in
                                                    // EditItem.
                                                    STKKitMaster _kitRecord = new STKKitMaster();

                                                    _kitRecord.CO = _recItem.CO;
                                                    _kitRecord.BRANCH = _recItem.BRANCH;
                                                    _kitRecord.KITSTOCKCODE = _recItem.STOCKCODE;
                                                    // The child is tied to this screen's parent item,
                                                    // while company, branch and codes come from the
                                                    // picked item.
                                                    _kitRecord.STOCKCODE = STOCK.STOCKCODE;
                                                    _kitRecord.KITLINKCODE = _recItem.LINKCODE;
                                                    _kitRecord.KITUNITS = _recItem.UNITS;
                                                    _kitRecord.KITLINKQTY = _recItem.UNITS;
                                                    _kitRecord.KITQTY = 1;
                                                    _kitRecord.KITPRICEEXCL = _recItem.DEFAULT_EXCL;
                                                    _kitRecord.KITPRICEINCL = _recItem.DEFAULT_INCL;
                                                    _kitRecord.KITFIXEDCOST = "N";
                                                    _kitRecord.KITPRINTPRICE = "N";
                                                    _kitRecord.KITWASTE = "N";
                                                    _kitRecord.DESCRIPTION1 = _recItem.DESCRIPTION1;

                                                    EditItem(_kitRecord);
                                                }
                                            }
                                        }
                                        break;
                                        case "1": {
                                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                                dlg.ErrorDialog(Message);
                                            }
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    });
}
