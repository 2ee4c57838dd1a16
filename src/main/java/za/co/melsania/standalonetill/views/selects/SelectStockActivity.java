/*
 * Lets the user pick stock items, either returning one chosen item at once or building a checklist
 * of several items that is kept in the local SQLliteDB. onCreate gets the database singletons,
 * clears any checked items left over, reads the launch extras in INI and wires the controls. Each
 * call to RefreshMethod runs a paged stock query on an IO thread. On the main thread it then
 * rebuilds the pager, the adapter, the empty view and the select-all label. CHECKED_ITEMS is a
 * cached copy of the checked rows that CheckList refreshes from sDB after every change. The result
 * Intent always carries Status "0", plus either a single "STKMASTER" item or a "STKMASTERS" flag.
 */
package za.co.melsania.standalonetill.views.selects;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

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

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerStockSelAdapter;

public class SelectStockActivity extends MyAppActivity {
    private Button btnSelectAll;
    private Button btnOk;
    private TextInputEditText edtWords;
    /**
     * Extra warehouse filter for the query, reset on every RefreshMethod: empty for the ADM user
     * group, otherwise the session's default warehouse.
     */
    String main_wh = "";
    /**
     * Warehouse to search, taken from the "WH" extra, else branch parameter 1, else "01".
     */
    private String WH = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    private MyAppActivity curActivity;
    private stockDB STKDB;

    private LOCAL_SESSION session;

    hubDB myDB;

    private SQLliteDB sDB;
    private RecyclerStockSelAdapter objAdapter;
    private RecyclerView listDoc;
    /**
     * Page of the last request, so swipe-to-refresh reloads the page being viewed rather than page
     * 1.
     */
    private int last_page = 1;
    /**
     * Rows per page, passed to both search methods.
     */
    private final int pagemax = 10;
    /**
     * Search keyword; RefreshMethod turns null into "" before ShowRecords calls isEmpty on it.
     */
    private String query;
    private String PRICECODE;
    private LinearLayout vwPager;
    TextView txtFooter;
    private View vwChecklist;
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Stock codes passed to the search so they are left out of the results; empty unless the
     * caller sends "IGNORE_CODES".
     */
    private String[] IGNORE_CODES = new String[]{};
    /**
     * Rebuilt from stock_type_level at the start of every RefreshMethod, so any value set
     * elsewhere is overwritten.
     */
    private String[] STOCK_TYPES = new String[]{};
    /**
     * Local copy of the checked rows in sDB. While it is non-empty, a tap toggles a row instead of
     * returning it.
     */
    private List<CheckItem> CHECKED_ITEMS = new ArrayList<>();
    /**
     * True runs searchSTKMasters; false runs browserSTKMasters.
     */
    private boolean full_search = false;
    /**
     * When false, CheckList hides the checklist bar and long-press cannot start a checklist.
     */
    private boolean allow_checklist = true;
    private boolean show_cost = false;
    private boolean show_cost_and_prices = false;
    private boolean show_onhand = false;
    /**
     * Chooses the stock-type code set in RefreshMethod: 1, 2 or 3 pick a fixed list, and any other
     * value sends an empty array.
     */
    private int stock_type_level = 0;


    /**
     * Closes with Status "0" and no item extras, so the caller gets a result with nothing
     * selected; used by the power button and by back.
     */
    void Out() {
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(RESULT_OK, intent);
        curActivity.finish();
    }
    /**
     * An extra overrides a default only when its key is present. WH and PRICECODE then fall back
     * to branch parameters 1 and 6, then to "01". For example, with no "WH" extra and branch
     * parameter 1 empty, WH becomes "01".
     */
    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ALLOW_CHECKLIST")) {
                allow_checklist = extras.getBoolean("ALLOW_CHECKLIST");
            }
            if (extras.containsKey("FULL_SEARCH")) {
                full_search = extras.getBoolean("FULL_SEARCH");
            }
            if (extras.containsKey("STOCK_TYPE_LEVEL")) {
                stock_type_level = extras.getInt("STOCK_TYPE_LEVEL");
            }
            if (extras.containsKey("SHOW_COSTS_AND_PRICE")) {
                show_cost_and_prices = extras.getBoolean("SHOW_COSTS_AND_PRICE");
            }
            if (extras.containsKey("SHOW_COSTS")) {
                show_cost = extras.getBoolean("SHOW_COSTS");
            }
            if (extras.containsKey("SHOW_ONHAND")) {
                show_onhand = extras.getBoolean("SHOW_ONHAND");
            }
            if (extras.containsKey("WORD")) {
                query = extras.getString("WORD");
            }
            if (extras.containsKey("PRICECODE")) {
                PRICECODE = extras.getString("PRICECODE");
            }
            if (extras.containsKey("WH")) {
                WH = extras.getString("WH");
            }
            if (extras.containsKey("IGNORE_CODES")) {
                IGNORE_CODES = extras.getStringArray("IGNORE_CODES");
            }
        }

        // Re-initialises the global session when GENESIS reports it needs a restart, before
        // BR_Param and CurrentProfile are read below.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        if (WH == null || WH.isEmpty()) {
            WH = Utils.Number_Map_String(GENESIS.BR_Param, 1);
        }
        if (PRICECODE == null || PRICECODE.isEmpty()) {
            PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
        }
        if (PRICECODE == null || PRICECODE.isEmpty()) {
            PRICECODE = "01";
        }
        if (WH == null || WH.isEmpty()) {
            WH = "01";
        }

        // finish() does not stop this method, so onCreate checks CurrentProfile again and returns
        // before wiring any controls.
        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }
    }

    void loadHeader_Controls(){
        ImageView btnOut=findViewById(R.id.btnPower);
        TextView txtHeader=findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Stock"));
        btnOut.setOnClickListener(v -> Out());

    }
    void loadEmpty_Controls() {
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }
    /**
     * Always rebuilds the empty-state message, then shows either the list or the empty view. When
     * both warehouses are set and differ, it lists both: main_wh "01" and WH "02" give
     * "Warehouse(s): 01/02". When one is empty, only the other is shown.
     */
    private void ShowRecords(boolean show) {
        StringBuilder Msg=new StringBuilder("<b>No Stock Found</b>");
        if(!query.isEmpty()){
            Msg.append("keyword: <b>").append(query).append("</b><br>");
        }

        if (WH.isEmpty() || main_wh.isEmpty()) {
            if(!main_wh.isEmpty()){
                Msg.append("Warehouse: <b>").append(main_wh).append("</b><br>");
            }
            if(!WH.isEmpty()){
                Msg.append("Warehouse: <b>").append(WH).append("</b><br>");
            }
        } else if (WH.equalsIgnoreCase(main_wh)) {
            Msg.append("Warehouse: <b>").append(main_wh).append("</b><br>");
        } else {
            Msg.append("Warehouse(s): <b>").append(main_wh).append("/").append(WH).append("</b><br>");
        }

        if(!PRICECODE.isEmpty()){
            Msg.append("Pricecode: <b>").append(PRICECODE).append("</b><br>");
        }

        MessageEmpty.setText(Utils.fromHtml(Msg.toString()));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Clears the keyword in both the field and the query, then reloads from page 1.
     */
    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText("");
            RefreshMethod(1);
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "ResetSearch error", e);
        }
    }

    /**
     * Finds the views, attaches the handlers, then loads page 1. CheckList must run after btnOk
     * and vwChecklist are assigned, because it writes to both.
     */
    void loadMain_Controls(){
        btnSelectAll = findViewById(za.co.melsania.standalonetill.R.id.btnSelectAll);
        btnOk = findViewById(za.co.melsania.standalonetill.R.id.btnOk);
        vwChecklist = findViewById(za.co.melsania.standalonetill.R.id.vwChecklist);
        edtWords = findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        Button btnReset = findViewById(za.co.melsania.standalonetill.R.id.btnReset);
        listDoc = findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
        vwPager = findViewById(za.co.melsania.standalonetill.R.id.pagePager);
        swipeRefreshLayout = findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        txtFooter = findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

        // The button label decides the direction. "Deselect All" removes every row on the current
        // page from sDB, and any other label adds every row. Only the rows in the current adapter
        // are touched, not rows on other pages.
        btnSelectAll.setOnClickListener(v -> {
            String current = btnSelectAll.getText().toString();
            boolean select = current.equalsIgnoreCase("Deselect All");
            for (int i = 0; i < objAdapter.getItemCount(); i++) {
                STKMaster item = objAdapter.getItem(i);
                if (item != null) {
                    // Row identity in the checklist table is built from stock code, link code,
                    // split code and name, the same way as in the tap and long-press handlers.
                    CheckItem check = new CheckItem();
                    check.STOCKCODE = item.STOCKCODE;
                    check.LINKCODE = item.LINKCODE;
                    check.SPLITCODE = String.valueOf(item.SplitCode);
                    check.NAME = item.DESCRIPTION1;
                    if (select) {
                        // Each add or delete runs only when the stored state differs, so a row
                        // already in the wanted state is not written twice.
                        if (sDB.checkCheckedItem(check)) {
                            item.CHECKED = false;
                            sDB.deleteCheckedItems(check);
                        }
                    } else {
                        if (!sDB.checkCheckedItem(check)) {
                            item.CHECKED = true;
                            sDB.updateCheckedItem(check);
                        }
                    }
                    objAdapter.updateItem(item);
                }
            }
            // Flips the label to match the new state, then refreshes the cached list and the
            // submit button count.
            btnSelectAll.setText(select ? "Select All" : "Deselect All");
            CheckList();
        });

        // Only a flag is returned. The chosen rows stay in sDB's checked table rather than in the
        // Intent.
        btnOk.setOnClickListener(view -> {
            try {
                Intent i = new Intent();
                i.putExtra("Status", "0");
                i.putExtra("STKMASTERS", true);
                setResult(RESULT_OK, i);
                curActivity.finish();
            }catch (Exception e){
                dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
        btnReset.setOnClickListener(v -> ResetSearch());
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // Stops the spinner at once, because RefreshMethod shows its own loading status, and
        // reloads last_page.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });
        // Acts only on ACTION_DOWN, so one Enter or Search press does not start two searches
        // through the down and up events. Returning true consumes the key.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
            }
            return false;
        });
        edtWords.setText(query);
        edtWords.setOnClickListener(v -> {
            try {
                // The on-screen keyboard reports through a SparseArray: index 0 holds the status,
                // 1 a message and 2 the typed word. Status "0" applies the word and searches page
                // 1, and any other status shows the message.
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        String Status = Utils.Number_Map_String(result, 0);
                        String Message = Utils.Number_Map_String(result, 1);
                        String SearchWord = Utils.Number_Map_String(result, 2);
                        if (Status.equalsIgnoreCase("0")) {
                            edtWords.setText(SearchWord);
                            query = SearchWord;
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }
                    @Override
                    public void onActionError(Throwable throwable) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }
                });
            }catch (Exception e){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
        // First load. sDB was cleared in onCreate, so CheckList starts with the checklist bar
        // hidden.
        RefreshMethod(1);
        edtWords.requestFocus();
        CheckList();
    }

    /**
     * The order matters here. sDB.clearCheckedItems runs before anything reads the checklist, and
     * INI must set WH, PRICECODE, query and the flags before loadMain_Controls triggers the first
     * RefreshMethod. Any exception during setup is shown as a dialog instead of crashing the
     * screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_select_stock);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(this);
            STKDB = stockDB.getInstance(curActivity);
            sDB = SQLliteDB.getInstance(curActivity);
            Binding();
            session = new LOCAL_SESSION(curActivity);
            sDB.clearCheckedItems();
            INI();
            if (GENESIS.CurrentProfile == null) {
                return;
            }
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * Disposing pending searches stops their callbacks from touching views after destruction. Each
     * database is closed in its own try, so a failure on one still closes the rest, and super runs
     * last.
     */
    @Override
    protected void onDestroy() {
        disposables.dispose();
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        try{myDB.close();}catch (Exception ex){Log.e("GENESIS-SYSTEMS","Error", ex);}
        try{STKDB.close();}catch (Exception ex){Log.e("GENESIS-SYSTEMS","Error", ex);}
        try{sDB.close();}catch (Exception ex){Log.e("GENESIS-SYSTEMS","Error", ex);}
        super.onDestroy();
    }
    /**
     * Holds every search subscription for disposal in onDestroy. searchDisposable points at the
     * latest one, so a new search can cancel it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable searchDisposable;


    /**
     * Uses TOTAL_PAGES and PAGE_NUM as set on STKDB by the last search. With no page count, the
     * footer shows the record count instead. Buttons are built only when there are at least two
     * pages and num is in range. For num 3 of 6 the row is "<<", "2", "3" (accent), "4", ">>". For
     * num 1 it is "1", "2", ">>". For num 6 of 6 it is "<<", "5", "6".
     */
    private void ShowPagination(int num, List<STKMaster> events) {
        if(STKDB.TOTAL_PAGES > 0) {
            String txtPages = "<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>";
            txtFooter.setText(Utils.fromHtml(txtPages));
            vwPager.removeAllViews();

            if (STKDB.TOTAL_PAGES > 0 && STKDB.TOTAL_PAGES != 1 && num <= STKDB.TOTAL_PAGES) {

                int showFirst = 1;
                int showLast = num + 2;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(5, 5, 5, 5);
                boolean push = false;
                // Page 1 needs no "<<" or previous-page button, so push marks that case. The
                // accent button for the current page is added in both branches.
                if (num > showFirst) {

                    Button firstbtn = new Button(curActivity);
                    firstbtn.setLayoutParams(params);
                    firstbtn.setTag(1);
                    firstbtn.setText("<<");
                    firstbtn.setHint("First Page");
                    firstbtn.setOnClickListener(arg0 -> RefreshMethod((int) arg0.getTag()));
                    vwPager.addView(firstbtn);

                    // Runs once, for the single page before num; i > 0 guards against page 0.
                    for (int i = num - 1; i < num; i++) {
                        if (i > 0) {
                            Button btn = new Button(curActivity);
                            btn.setLayoutParams(params);
                            btn.setTag(i);
                            btn.setText(String.valueOf(i));
                            btn.setHint("Page " + i);
                            btn.setOnClickListener(arg0 -> RefreshMethod((int) arg0.getTag()));
                            vwPager.addView(btn);
                        }
                    }
                }else{push =  true;}


                if (!push) {
                    // The current page is drawn with the accent style and has no click listener,
                    // so pressing it does nothing.
                    Button btnAccent = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    btnAccent.setLayoutParams(params);
                    btnAccent.setTag(num);
                    btnAccent.setText(String.valueOf(num));
                    btnAccent.setHint("Page " + num);
                    vwPager.addView(btnAccent);
                } else {
                    if (num == STKDB.TOTAL_PAGES) {
                        Button btnAccent = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnAccent.setLayoutParams(params);
                        btnAccent.setTag(num);
                        btnAccent.setText(String.valueOf(num));
                        btnAccent.setHint("Page " + num);
                        vwPager.addView(btnAccent);
                    } else {
                        Button btnAccent = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnAccent.setLayoutParams(params);
                        btnAccent.setTag(num);
                        btnAccent.setText(String.valueOf(num));
                        btnAccent.setHint("Page " + num);
                        vwPager.addView(btnAccent);
                    }
                }

                // showLast is num + 2, so this adds only the next page, and only if it exists.
                for (int i = num + 1; i < showLast; i++) {
                    if (i <= STKDB.TOTAL_PAGES) {
                        Button btn = new Button(curActivity);
                        btn.setLayoutParams(params);
                        btn.setTag(i);
                        btn.setText(String.valueOf(i));
                        btn.setHint("Page " + i);
                        btn.setOnClickListener(arg0 -> RefreshMethod((int) arg0.getTag()));
                        vwPager.addView(btn);
                    }
                }

                if (num < STKDB.TOTAL_PAGES) {
                    Button lastbtn = new Button(curActivity);
                    lastbtn.setLayoutParams(params);
                    lastbtn.setTag(STKDB.TOTAL_PAGES);
                    lastbtn.setText(">>");
                    lastbtn.setHint("Last Page");
                    lastbtn.setOnClickListener(arg0 -> RefreshMethod((int) arg0.getTag()));
                    vwPager.addView(lastbtn);
                }
            }
        }else {
            txtFooter.setText(Utils.fromHtml("Records <b>"+ events.size() +"</b>"));
            vwPager.removeAllViews();
        }

    }
    /**
     * Reloads CHECKED_ITEMS from sDB, shows the checklist bar only when it is non-empty, and sets
     * the submit label, for example "Submit 1 Item" or "Submit 3 Items". A read failure is logged
     * and leaves the bar and label unchanged.
     */
    private void CheckList() {
        try {
            if(!allow_checklist){
                vwChecklist.setVisibility(View.GONE);
                CHECKED_ITEMS.clear();
                return;
            }
            CHECKED_ITEMS = sDB.getCheckedItems();
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "CheckList error", e);
            return;
        }
        try {
            if (CHECKED_ITEMS.isEmpty()) {
                vwChecklist.setVisibility(View.GONE);
            }else {
                vwChecklist.setVisibility(View.VISIBLE);
            }
            btnOk.setText(Utils.fromHtml("Submit <b>"+ CHECKED_ITEMS.size() +"</b> "+(CHECKED_ITEMS.size() > 1 ? "Items" : "Item") ));
        }catch (Exception e){
            Log.e("GENESIS-SYSTEMS", "CheckList error", e);
        }
    }
    /**
     * Records the page, resets main_wh, builds STOCK_TYPES and cancels any running search before
     * starting a new one. Cancelling means a slower earlier query cannot later overwrite newer
     * results.
     */
    private void RefreshMethod(final int page) {
        if (query == null )
            query = "";

        last_page = page;
        // Passed empty to searchSTKMasters; nothing is added to it here.
        final HashMap params = new HashMap<>();
        dlg.StatusView(true, "Loading Records...");
        main_wh = "";

        if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
            main_wh = session.DEFWH;
        }

        if (stock_type_level == 3) {
            STOCK_TYPES = new String[]{"N", "C", "E", "M", "S"};
        }else if (stock_type_level == 2) {
            STOCK_TYPES = new String[]{"N", "C", "E", "K"};
        }else if (stock_type_level == 1) {
            STOCK_TYPES = new String[]{"N", "C", "X", "E", "K", "M", "S"};
        }else{
            STOCK_TYPES = new String[]{};
        }
        // After dispose, the cancelled search's onNext never runs.
        if(searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        // The query runs off the main thread. page is captured per call, while query, WH and the
        // other fields are read when the callable runs.
        Observable<List<STKMaster>> eventSource = Observable.fromCallable(() -> {
            if(full_search){
                return STKDB.searchSTKMasters(STOCK_TYPES, false,false, true, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE,main_wh, WH,  params, query, IGNORE_CODES, page, pagemax);
            }else {
                return STKDB.browserSTKMasters(STOCK_TYPES, false, true, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, main_wh, WH, query, IGNORE_CODES, page, pagemax);
            }
        });

        eventSource
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked both for onDestroy and as the latest search for the next
                        // RefreshMethod to cancel.
                        disposables.add(d);
                        searchDisposable = d;
                    }
                    @Override
                    public void onNext(List<STKMaster> result) {
                        // A new adapter is built for every result list. The click handlers index
                        // into that same list, so positions match the rows shown.
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(page, result);
                            objAdapter = new RecyclerStockSelAdapter(sDB,myDB,STKDB,WH, result, session.VATINDICATOR, show_cost_and_prices,show_cost,show_onhand);
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnClickListener(new RecyclerStockSelAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    STKMaster document = result.get(position);
                                    if (document != null) {
                                       try {
                                           // With no checklist started, a tap returns the row at
                                           // once as "STKMASTER". Once the checklist has rows, a
                                           // tap toggles the row in sDB instead, and the count is
                                           // refreshed.
                                           if (CHECKED_ITEMS.isEmpty()) {
                                               Intent i = new Intent();
                                               i.putExtra("Status", "0");
                                               i.putExtra("STKMASTER", document);
                                               setResult(RESULT_OK, i);
                                               curActivity.finish();
                                           } else {
                                               CheckItem check = new CheckItem();
                                               check.STOCKCODE = document.STOCKCODE;
                                               check.LINKCODE = document.LINKCODE;
                                               check.SPLITCODE = String.valueOf(document.SplitCode);
                                               check.NAME = document.DESCRIPTION1;
                                               if (sDB.checkCheckedItem(check)) {
                                                   document.CHECKED = false;
                                                   sDB.deleteCheckedItems(check);
                                               } else {
                                                   document.CHECKED = true;
                                                   sDB.updateCheckedItem(check);
                                               }
                                               objAdapter.updateItem(document);
                                               CheckList();
                                           }
                                       }catch (Exception e){
                                           dlg.ErrorDialog(UserMessage.friendly(e));
                                       }
                                    }
                                }

                                @Override
                                public void onItemLongClick(View view, STKMaster document) {
                                    try {
                                        // Long-press only starts a checklist, when checklists are
                                        // allowed and none is in progress. Once CHECKED_ITEMS has
                                        // rows it does nothing, and taps take over toggling.
                                        if (allow_checklist && CHECKED_ITEMS.isEmpty()) {
                                            if(document != null) {
                                                CheckItem check = new CheckItem();
                                                check.STOCKCODE = document.STOCKCODE;
                                                check.LINKCODE = document.LINKCODE;
                                                check.SPLITCODE = String.valueOf(document.SplitCode);
                                                check.NAME = document.DESCRIPTION1;
                                                if (sDB.checkCheckedItem(check)) {
                                                    document.CHECKED = false;
                                                    sDB.deleteCheckedItems(check);
                                                } else {
                                                    document.CHECKED = true;
                                                    sDB.updateCheckedItem(check);
                                                }
                                                objAdapter.updateItem(document);
                                                CheckList();
                                            }
                                        }
                                    }catch (Exception e){
                                        Log.e("GENESIS-SYSTEMS","Error", e);
                                    }
                                }

                                @Override
                                public void onButtonClick(View view, int position) {
                                    STKMaster document = result.get(position);
                                    if (document != null) {
                                        try {
                                            StockInfo(document);
                                        }catch (Exception e ){
                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }
                            });

                            // Runs after the adapter is set, so the list or empty view matches the
                            // new results.
                            ShowRecords(!result.isEmpty());

                            // A database error is reported even when some rows came back.
                            if (!STKDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(STKDB.DBERROR);
                            }

                            // The label reads "Deselect All" only if every row on this page is
                            // checked. The loop stops at the first unchecked row. An empty page
                            // leaves allSelected true.
                            boolean allSelected = true;
                            for(STKMaster item : result){
                                CheckItem check = new CheckItem();
                                check.STOCKCODE = item.STOCKCODE;
                                check.LINKCODE = item.LINKCODE;
                                check.SPLITCODE = String.valueOf(item.SplitCode);
                                check.NAME = item.DESCRIPTION1;
                                if (!sDB.checkCheckedItem(check)) {
                                    allSelected = false;
                                    break;
                                }
                            }
                            btnSelectAll.setText(allSelected ? "Deselect All" : "Select All");

                        } catch (Exception e) {
                            // A failure while building the page shows the empty view and clears
                            // the loading status before reporting.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    private void StockInfo(STKMaster item) {



    }
}
