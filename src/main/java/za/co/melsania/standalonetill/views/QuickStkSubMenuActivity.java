/*
 * Shows one level of a stock quick-menu as a paged, searchable grid and lets the user add, edit,
 * delete and drill into its entries. PARENT_MENU is read from the launching intent and picks the
 * level. RefreshMethod queries stockDB for that parent and the current search text, then rebuilds
 * the pager and the grid; each save, delete or import calls it again with last_page. Entries come
 * from the DocEdit form, from stock picked in SelectStockActivity and handled in launchActivity,
 * or from a local stock item created in EditStock and UpdateStock, which also files it on this
 * menu. Changes queue an app trigger through hubDB, nested levels open this same activity again,
 * and a returned Status of "XX" closes the whole chain.
 */
package za.co.melsania.standalonetill.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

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
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CheckItem;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKPrice;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.model.SysTax;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.spCRDMasterAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKBrandsAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory0Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory1Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKCategory2Adapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSTKSUBDEPTAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spVATadapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.SQLliteDB;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.widgets.GridQuickMenuAdapter;

public class QuickStkSubMenuActivity extends MyAppActivity {

    /**
     * Footer text that ShowPagination sets to either "page/total" or a plain record count.
     */
    TextView txtFooter;
    /**
     * Row of page buttons that ShowPagination clears and rebuilds on every load.
     */
    private LinearLayout vwPager;
    /**
     * Stock database used for menu entries, stock masters, prices, lookup lists and the page
     * counters that ShowPagination reads after each search.
     */
    stockDB myDB;
    /**
     * Account database, used here only to fill the supplier spinner in EditStock.
     */
    accountDB ACCDB;
    /**
     * Hub database used for app triggers, tax codes, document numbers and VAT rates.
     */
    hubDB mDB;
    /**
     * Local database from which the multi-stock import reads the items checked in the picker.
     */
    private SQLliteDB sDB;
    LOCAL_SESSION session;
    /**
     * Adapter for the page on screen. It is replaced on each load and read by the grid click
     * handler and by the delete step, which counts the rows left on the page.
     */
    GridQuickMenuAdapter objAdapter;
    private GridView listDoc;
    private TextInputEditText edtWords;
    private View EmptyView;
    private TextView MessageEmpty;
    private ImageView imgLogo;
    /**
     * Set to this in onCreate; dialogs, keyboards and launches all go through it.
     */
    private MyAppActivity curActivity;
    /**
     * Kept as a field so UpdateStock can dismiss the new-stock dialog after a successful save.
     */
    GenesisDialog dialog_new;

    /**
     * Holds every Rx subscription made here so onDestroy can cancel them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The running page load, disposed before the next load starts so only the newest result
     * reaches the grid.
     */
    private Disposable searchDisposable;
    /**
     * Page last asked for; saves, deletes and imports reload this page rather than page 1.
     */
    int last_page = 1;
    /**
     * Page size passed to the menu search.
     */
    final int page_max = 50;
    final DocumentUtil documentUtil = new DocumentUtil();

    /**
     * Menu whose children are listed. Null means the top level, which is queried and filed with an
     * empty parent code.
     */
    STKQuickScan PARENT_MENU;
    /**
     * query holds the trimmed search text. WH and PRICECODE are resolved in loadMain_Controls, and
     * UpdateStock prices new stock under PRICECODE.
     */
    String query = "", WH = "", PRICECODE;

    /**
     * Checks connectivity on an io thread and sets the header cloud icon on the main thread. It
     * does nothing while imgLogo is null. The callable yields 2 when the shared connection reports
     * online, 1 when there is a network but no connection object or it is offline, 0 with no
     * network, and -1 if the check throws.
     */
    void NetStatus() {
        if (imgLogo != null) {
            Observable.fromCallable(() -> {
                        try {
                            if(Utils.isNetworkConnected(curActivity)){
                                if(GENESIS.connection != null){
                                    if(GENESIS.connection.IsOnline()){
                                        return 2;
                                    }else{
                                        return 1;
                                    }
                                }
                                // A network without any connection object yet is shown the same as
                                // offline.
                                return 1;
                            }
                            else {
                                return 0;
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            // Mapped to -1 so the icon keeps its error default.
                            return -1;
                        }
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<Integer>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Added to disposables so onDestroy cancels a check that is still
                            // running.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(Integer status) {
                            // Clears any status overlay before the icon is changed.
                            curActivity.dlg.StatusView(false, "");
                            try {
                                // The error icon is the starting value, so -1 falls through its
                                // empty case and still shows it.
                                Drawable drawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_error_32);
                                switch (status){
                                    case -1 -> {}
                                    case 0 -> drawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_error_32);
                                    case 1 -> drawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_32);
                                    // Covers 2 and any other code.
                                    default -> drawable = ContextCompat.getDrawable(curActivity, R.drawable.cloud_ok_32);
                                }
                                imgLogo.setImageDrawable(drawable);
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {}

                        @Override
                        public void onComplete() {}
                    });
        }
    }

    /**
     * Finishes without calling setResult, so a parent instance of this activity receives
     * RESULT_CANCELED, which its launchActivity callback ignores.
     */
    @SuppressLint({"SetTextI18n", "CheckResult", "ClickableViewAccessibility"})
    void Out(){ curActivity.finish(); }

    /**
     * Reads the parent menu from the "STKQUICKMENU" extra; without it PARENT_MENU stays null and
     * the top level is shown. It then re-initialises the shared GENESIS state when a restart is
     * flagged, using the session's app id and module, so session has to exist before this runs.
     */
    void DB_INI(){
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if(extras.containsKey("STKQUICKMENU")) PARENT_MENU = (STKQuickScan) extras.get("STKQUICKMENU");
        }
        if(GENESIS.NeedsRestart()){
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
    }

    /**
     * The title uses the parent's ShortName, e.g. a parent named "Drinks" gives "Drinks's Menu",
     * so this must run after DB_INI. NetStatus is started only once imgLogo has been found, since
     * it sets that view.
     */
    void loadHeader_Controls() {
        final TextView txtHeader = (TextView) findViewById(za.co.melsania.standalonetill.R.id.txtHeader);
        if(PARENT_MENU != null) txtHeader.setText(Utils.fromHtml(PARENT_MENU.ShortName + "'s Menu"));
        else txtHeader.setText(Utils.fromHtml("Stock Quick Menu"));
        final ImageButton btnPower = (ImageButton) findViewById(za.co.melsania.standalonetill.R.id.btnPower);
        // The power button leaves through Out, the same as Back.
        btnPower.setOnClickListener(v -> Out());
        imgLogo = findViewById(za.co.melsania.standalonetill.R.id.imgLogo);
        NetStatus();
    }

    /**
     * Must run before the first RefreshMethod, because ShowRecords writes to both of these views.
     */
    void loadEmpty_Controls(){
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    /**
     * Wires the search box, keyboard and menu button, resolves the price code and warehouse
     * defaults, then loads page 1. Any exception here ends in a toast and leaves the grid
     * unloaded.
     */
    @SuppressLint({"ClickableViewAccessibility"})
    void loadMain_Controls() {
        try {
            final ImageButton btnMenu = findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());
            edtWords = (TextInputEditText) findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            listDoc = (GridView)findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
            vwPager = (LinearLayout) findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Enter, numpad Enter and Search on key down start a new search from page 1.
                // Returning true consumes the key so no newline goes into the box; key-up events
                // and other keys fall through.
                if(event.getAction()==KeyEvent.ACTION_DOWN && ((keyCode == KeyEvent.KEYCODE_ENTER) || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Puts query back into the box; it is empty on a fresh start.
            edtWords.setText(query);

            edtWords.setOnClickListener(v -> {
                try {
                    // Tapping the box opens the app's full keyboard. A status of "0" is taken as
                    // success: the input replaces the query, page 1 reloads and focus returns to
                    // the box. Any other status shows the returned message.
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String status = Utils.Number_Map_String(results, 0);
                            String message = Utils.Number_Map_String(results, 1);
                            String input = Utils.Number_Map_String(results, 2);
                            if(status.equalsIgnoreCase("0")) {
                                edtWords.setText(input);
                                query = input;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            }else{
                                curActivity.dlg.ErrorDialog(message);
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

            // The price code falls back from the session to branch parameter 6, then to "01"; the
            // warehouse falls back from the session to branch parameter 1. E.g. an empty session
            // value and an empty parameter give PRICECODE "01".
            PRICECODE = session.PRICECODE;
            WH = session.DEFWH;
            if(PRICECODE.isEmpty()) PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
            if(PRICECODE.isEmpty()) PRICECODE = "01";
            if(WH.isEmpty()) WH = Utils.Number_Map_String(GENESIS.BR_Param, 1);

            // First load; it also resets last_page to 1.
            RefreshMethod(1);
            edtWords.requestFocus();
        }catch (Exception e){
            e.fillInStackTrace();
            Toast.makeText(this, UserMessage.friendly(e, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reuses the four-button task dialog with the fourth button hidden. Each button dismisses the
     * dialog before opening the next step: a new local stock item, the stock picker, or a new "Q"
     * button entry through DocEdit with no existing item.
     */
    @SuppressLint({"ClickableViewAccessibility", "StringFormatInvalid", "CheckResult"})
    protected void PageOptions() {
        try{
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            final TextView title = (TextView) dialog.findViewById(R.id.title);

            final ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            final Button btn1 = (Button) dialog.findViewById(R.id.btn1);
            final Button btn2 = (Button) dialog.findViewById(R.id.btn2);
            final Button btn3 = (Button) dialog.findViewById(R.id.btn3);
            final Button btn4 = (Button) dialog.findViewById(R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New Local Stock"));
            btn2.setText(Utils.fromHtml("Select Stock"));
            btn3.setText(Utils.fromHtml("New Menu"));

            btn1.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.open_link_50) , null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.open_link_50) , null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, R.drawable.open_link_50) , null, null);

            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                NewStockOptions();
            });

            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                SelectStock();
            });

            btn3.setOnClickListener(v -> {
                dialog.dismiss();
                // Passing null makes DocEdit build a fresh entry of type "Q".
                DocEdit(null, "Q");
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        }
        catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * true shows the grid and hides the empty view, false does the opposite. The empty message is
     * reset on every call.
     */
    private void ShowRecords(boolean state) {
        MessageEmpty.setText(Utils.fromHtml("No stock found!!"));
        if (state) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds at most five controls around the current page: "<<" to page 1, the previous page, the
     * current page, the next page and ">>" to TOTAL_PAGES. It reads PAGE_NUM and TOTAL_PAGES left
     * on myDB by the last search. With TOTAL_PAGES 5, page 3 shows << 2 3 4 >>, page 1 shows 1 2
     * >>, and page 5 shows << 4 5.
     */
    @SuppressLint("SetTextI18n")
    private void ShowPagination(int pageNum, List<STKQuickScan> records){
        // When TOTAL_PAGES is 0 the else branch shows a record count instead of page text.
        if(myDB.TOTAL_PAGES > 0){
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));

            vwPager.removeAllViews();
            final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(5,5,5,5);

            // A single page gets only the footer text, and a pageNum past the last page adds no
            // buttons.
            if(myDB.TOTAL_PAGES > 0 && myDB.TOTAL_PAGES != 1 && pageNum <= myDB.TOTAL_PAGES) {
                // start is one past the single next-page slot that the bound loop fills.
                int start = (pageNum + 2);
                boolean hasTagged = false;

                if(pageNum > 1) { //Start
                    Button view = new Button(curActivity);
                    view.setLayoutParams(params);
                    view.setTag(1); //Page Number
                    view.setText("<<");
                    view.setHint("First Page");
                    // The tag holds the target page as an Integer that the click handler reads
                    // back, so one handler form serves every page button.
                    view.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(view);

                    // Runs once, for pageNum - 1; the > 0 test keeps a page 0 button out.
                    for (int rangeout = (pageNum - 1); rangeout < pageNum; rangeout++) {
                        if (rangeout > 0) {
                            Button rangeview = new Button(curActivity);
                            rangeview.setLayoutParams(params);
                            rangeview.setTag(rangeout); //Page Number
                            rangeview.setText(String.valueOf(rangeout));
                            rangeview.setHint("Page " + rangeout);
                            rangeview.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(rangeview);
                        }
                    }
                }
                else hasTagged = true;

                if(hasTagged) {
                    // The current page is drawn with the accent style and gets no click listener,
                    // so tapping it does nothing. The two branches below draw the same button.
                    Button view = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    view.setLayoutParams(params);
                    view.setTag(pageNum); //Page Number
                    view.setText(String.valueOf(pageNum));
                    view.setHint("Page " + pageNum);
                    vwPager.addView(view);
                }else{
                    if(pageNum == myDB.TOTAL_PAGES){
                        Button view = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        view.setLayoutParams(params);
                        view.setTag(pageNum); //Page Number
                        view.setText(String.valueOf(pageNum));
                        view.setHint("Page " + pageNum);
                        vwPager.addView(view);
                    }else {
                        Button view = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        view.setLayoutParams(params);
                        view.setTag(pageNum); //Page Number
                        view.setText(String.valueOf(pageNum));
                        view.setHint("Page " + pageNum);
                        vwPager.addView(view);
                    }
                }

                // Adds only pageNum + 1, and only when that page exists.
                for (int bound = (pageNum + 1); bound < start; bound++) {
                    if (bound <= myDB.TOTAL_PAGES) {
                        Button view = new Button(curActivity);
                        view.setLayoutParams(params);
                        view.setTag(bound); //Page Number
                        view.setText(String.valueOf(bound));
                        view.setHint("Page " + bound);
                        view.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(view);
                    }
                }

                // The last-page button appears only when not already on the last page.
                if (pageNum < myDB.TOTAL_PAGES)  { //End
                    Button lastview = new Button(curActivity);
                    lastview.setLayoutParams(params);
                    lastview.setTag(myDB.TOTAL_PAGES); //Page Number
                    lastview.setText(">>");
                    lastview.setHint("Last Page");
                    lastview.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(lastview);
                }
            }
        }
        else {
            // Count of the list just loaded, e.g. "Records 12".
            txtFooter.setText(Utils.fromHtml("Records <b>" + records.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Loads one page of entries for the current parent and query on the single scheduler. The pager,
     * the grid adapter and the item click handler are then rebuilt on the main thread. last_page
     * is recorded first, so later refreshes after a save return to this page.
     */
    private void RefreshMethod(final int pageNum) {
        // Recorded before loading so later reloads return to this page even when this load fails.
        last_page = pageNum;
        curActivity.dlg.StatusView(true, "Loading Records...");
        // Cancels an earlier load still in flight so a slow older query cannot overwrite a newer
        // result.
        if (searchDisposable != null) searchDisposable.dispose();
        // Runs on the single scheduler, so queued queries reach stockDB one at a time.
        Observable.fromCallable(() -> {
                    final List<STKQuickScan> records = new ArrayList<>();
                    try{
                        String PRICECODE = session.PRICECODE;
                        if(PRICECODE.isEmpty()) PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                        String parentcode = "";
                        if(PARENT_MENU != null){
                            parentcode = PARENT_MENU.MENUCODE;
                        }
                        // Filters by the current profile's company and branch, the session's
                        // default warehouse, the parent code (empty at the top level) and the
                        // search text, returning page pageNum of page_max rows.
                        return myDB.searchSTKQuickScanSubMenu(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, parentcode, query, pageNum, page_max);
                    }catch(Exception e){
                        e.fillInStackTrace();
                    }
                    // An exception leaves this list empty, which brings up the empty view;
                    // stockDB's DBERROR text is shown afterwards if set.
                    return records;
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKQuickScan>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        // Kept so the next RefreshMethod can cancel this load.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<STKQuickScan> records) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // The pager is drawn first, from the page counters this query left on
                            // myDB.
                            ShowPagination(pageNum, records);
                            objAdapter = new GridQuickMenuAdapter(curActivity, records);
                            listDoc.setAdapter(objAdapter);
                            // A tap reads the item at that position from objAdapter and opens
                            // DocOptions; a null item shows an error instead.
                            listDoc.setOnItemClickListener((parent, view, position, id) -> {
                                try {
                                    STKQuickScan NEW_OBJECT = objAdapter.getItem(position);
                                    try {
                                        if (NEW_OBJECT != null){
                                            DocOptions(NEW_OBJECT);
                                        } else curActivity.dlg.ErrorDialog("Invalid Quick Menu");
                                    } catch (Exception evx) {
                                        evx.fillInStackTrace();
                                    }

                                } catch (Exception exception) {
                                    exception.fillInStackTrace();
                                }
                            });

                            ShowRecords(!records.isEmpty());
                            // A database error message is shown even when some rows came back.
                            if(!myDB.DBERROR.isEmpty()) curActivity.dlg.ErrorDialog(myDB.DBERROR);
                        } catch (Exception e) {
                            // Any failure while binding hides the grid and shows the error.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached only for errors outside the callable, because the callable
                        // catches its own exceptions.
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Action dialog for one entry. Button 1 opens it: a "Q" button opens its children in a new
     * instance of this activity, any other type opens its stock master in StockViewActivity.
     * Button 2 edits the entry and button 3 deletes it. The title shows the entry's code.
     */
    @SuppressLint({"ClickableViewAccessibility", "StringFormatInvalid", "CheckResult"})
    protected void DocOptions(final STKQuickScan QM){
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
            final TextView title = (TextView) dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

            final ImageButton btnClose = (ImageButton) dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            final Button btn1 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            final Button btn2 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            final Button btn3 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            final Button btn4 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.GONE);

            // The open button is shown only when the entry has a STOCKCODE, labelled "Products"
            // for a "Q" button and "Stock View" otherwise.
            if (!QM.STOCKCODE.isEmpty()) {
                btn1.setVisibility(View.VISIBLE);
                if(QM.ITEMTYPE.equalsIgnoreCase("Q")) btn1.setText(Utils.fromHtml("Products"));
                else btn1.setText(Utils.fromHtml("Stock View"));
            } else {
                btn1.setVisibility(View.GONE);
            }

            btn2.setText(Utils.fromHtml("Edit"));
            btn3.setText(Utils.fromHtml("Delete"));

            btn1.setCompoundDrawablesWithIntrinsicBounds( null ,  Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50) , null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds( null ,  Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.edit_50) , null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds( null ,  Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.delete_50) , null, null);

            btn1.setOnClickListener(v -> {
                if(!QM.STOCKCODE.isEmpty()) {
                    if(QM.ITEMTYPE.equalsIgnoreCase("Q")){
                        // Builds a transient parent for the child level. Its MENUCODE is this
                        // button's STOCKCODE, so the child screen lists entries filed under that
                        // code, and its ShortName becomes the child screen's title.
                        final STKQuickScan newScan = new STKQuickScan();
                        newScan.CO = QM.CO;
                        newScan.BRANCH = QM.BRANCH;
                        newScan.ShortName = QM.ShortName;
                        newScan.STOCKCODE = "";
                        newScan.LINKCODE = "";
                        newScan.DESCRIPTION1 = "";
                        newScan.MENUCODE = QM.STOCKCODE;
                        newScan.ITEMTYPE = "M";
                        Intent intent = new Intent(curActivity, QuickStkSubMenuActivity.class);
                        intent.putExtra("STKQUICKMENU", newScan);
                        // Launched for a result so that a Status "XX" coming back can close this
                        // screen as well.
                        launchActivity.launch(intent);
                    }
                    else {
                        // Looks up the stock by the entry's codes under the session's company and
                        // branch; nothing opens when no master is found.
                        STKMaster objStock = myDB.getSTKMaster(session.CO, session.BRANCH, QM.STOCKCODE, QM.LINKCODE);
                        if (objStock != null) {
                            Intent intent = new Intent(curActivity, StockViewActivity.class);
                            intent.putExtra("STKMASTER", objStock);
                            launchActivity.launch(intent);
                        }
                    }
                }
                else{
                    // With no STOCKCODE the entry itself is handed over as the parent.
                    Intent intent = new Intent(curActivity, QuickStkSubMenuActivity.class);
                    intent.putExtra("STKQUICKMENU", QM);
                    launchActivity.launch(intent);
                }
                dialog.dismiss();
            });

            btn2.setOnClickListener(v -> {
                // Edits in place with the entry's own type, so a "Q" entry keeps the reduced
                // button form.
                DocEdit(QM, QM.ITEMTYPE);
                dialog.dismiss();
            });

            btn3.setOnClickListener(v -> {
                // Deletes by RECID. On success a "REMOVE" trigger is queued carrying the entry's
                // codes and RECID.
                if(myDB.deleteSTKQuickScanSubMenus(QM.RECID)){
                    mDB.createAppTrigger(QM.CO, QM.BRANCH, "STKQCKMENUSUB", "REMOVE", "", "", QM.STOCKCODE, QM.LINKCODE, QM.MENUCODE, String.valueOf(QM.RECID), "");
                    // Steps back a page when the deleted row was the only one on it. E.g.
                    // last_page 3 with one row in the adapter reloads page 2, while page 1 stays
                    // on page 1.
                    RefreshMethod(objAdapter != null && objAdapter.getCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                }
                else curActivity.dlg.ErrorDialog("Whoops, Failed To Remove Quick Menu!");
                dialog.dismiss();
            });

            // The title code prefers LINKCODE, then STOCKCODE, then MENUCODE. E.g. STOCKCODE "A1"
            // with an empty LINKCODE gives "#A1".
            String SING = QM.STOCKCODE;
            if (!QM.LINKCODE.isEmpty()) SING = QM.LINKCODE;
            if(SING.isEmpty() && !QM.MENUCODE.isEmpty()) SING = QM.MENUCODE;
            title.setText(Utils.fromHtml("<b>#" + SING + "</b>"));
            dialog.show();
        }
        catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Form for creating or editing one menu entry. QM null means a new entry of type OBJECT_TYPE
     * in the session's company and branch; otherwise QM is edited. The save button fills the entry
     * from the boxes, numbers it when needed, checks that stock entries point at a real master,
     * then saves and reloads the current page.
     */
    @SuppressLint({"ClickableViewAccessibility", "StringFormatInvalid", "CheckResult"})
    protected void DocEdit(final STKQuickScan QM, final String OBJECT_TYPE) {
        try{
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_quickscan);
            final TextView title = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

            final ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            final Button button = dialog.findViewById(za.co.melsania.standalonetill.R.id.button);
            final View vwLinkCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.vwLinkCode);
            final TextInputLayout vwStockCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.vwStockCode);
            final View vwMenuCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.vwMenuCode);
            final View vwQuantity = dialog.findViewById(za.co.melsania.standalonetill.R.id.vwQuantity);
            final View vwDescription1 = dialog.findViewById(za.co.melsania.standalonetill.R.id.vwDescription1);
            final View vwType = dialog.findViewById(za.co.melsania.standalonetill.R.id.vwType);
            final TextInputEditText edtQuantity = dialog.findViewById(za.co.melsania.standalonetill.R.id.edtQuantity);
            final TextInputEditText edtShortName = dialog.findViewById(za.co.melsania.standalonetill.R.id.edtShortName);
            final TextInputEditText edtDescription1 = dialog.findViewById(za.co.melsania.standalonetill.R.id.edtDescription1);
            final TextInputEditText edtMenuCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.edtMenuCode);
            final TextInputEditText edtLinkCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.edtLinkCode);
            final TextInputEditText edtStockCode = dialog.findViewById(za.co.melsania.standalonetill.R.id.edtStockCode);
            final TextInputEditText edtSeq = dialog.findViewById(za.co.melsania.standalonetill.R.id.edtSeq);
            final Spinner spType = dialog.findViewById(za.co.melsania.standalonetill.R.id.spType);

            vwLinkCode.setVisibility(View.VISIBLE);
            vwStockCode.setVisibility(View.VISIBLE);
            // The menu code row is always hidden, but its box still carries QM's code when
            // editing, and that value is saved unless a parent menu overrides it.
            vwMenuCode.setVisibility(View.GONE);
            vwQuantity.setVisibility(View.VISIBLE);
            vwDescription1.setVisibility(View.VISIBLE);
            vwType.setVisibility(View.GONE);

            // "Q" entries show only the code box, relabelled "Button Code", plus the short name
            // and sequence.
            if(OBJECT_TYPE.equalsIgnoreCase("Q")){
                vwLinkCode.setVisibility(View.GONE);
                vwQuantity.setVisibility(View.GONE);
                vwDescription1.setVisibility(View.GONE);
                vwStockCode.setHint("Button Code");
            } else {
                vwStockCode.setHint("Stock Code");
            }

            button.setOnClickListener(v -> {
                try {
                    // For an existing entry correct_doc is QM itself, so the values below are
                    // written into the adapter's item before the save.
                    STKQuickScan correct_doc = QM;
                    if (correct_doc == null) {
                        correct_doc = new STKQuickScan();
                        correct_doc.CO = session.CO;
                        correct_doc.BRANCH = session.BRANCH;
                        correct_doc.ITEMTYPE = OBJECT_TYPE;
                    }

                    // Sequence and quantity text go through String2Int and String2Float; a
                    // sequence of 0 or less triggers automatic numbering below.
                    correct_doc.BUTTONSEQ = Utils.String2Int(Objects.requireNonNull(edtSeq.getText()).toString());
                    correct_doc.QUANTITY = Utils.String2Float(Objects.requireNonNull(edtQuantity.getText()).toString());
                    correct_doc.STOCKCODE = Objects.requireNonNull(edtStockCode.getText()).toString();
                    correct_doc.LINKCODE = Objects.requireNonNull(edtLinkCode.getText()).toString();
                    correct_doc.MENUCODE = Objects.requireNonNull(edtMenuCode.getText()).toString();
                    // Inside a sub-menu the parent's code always replaces what the box held.
                    if(PARENT_MENU != null) correct_doc.MENUCODE = PARENT_MENU.MENUCODE;
                    correct_doc.ShortName = Objects.requireNonNull(edtShortName.getText()).toString();
                    correct_doc.DESCRIPTION1 = Objects.requireNonNull(edtDescription1.getText()).toString();

                    if(correct_doc.BUTTONSEQ <= 0){
                        // Next sequence after the last one used in this menu; e.g. a last sequence
                        // of 7 gives 8.
                        correct_doc.BUTTONSEQ = myDB.LAST_STKQuickScanSubMenu_SEQ(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PARENT_MENU!= null?PARENT_MENU.MENUCODE: "") + 1;
                    }

                    // Non-button entries must name an existing stock master. The return skips
                    // dismiss, so the dialog stays open for the codes to be corrected.
                    if(!OBJECT_TYPE.equalsIgnoreCase("Q")){
                        if (myDB.getSTKMaster(correct_doc.CO, correct_doc.BRANCH, correct_doc.STOCKCODE, correct_doc.LINKCODE) == null) {
                            curActivity.dlg.ErrorDialog("Whoops, Stock[" + correct_doc.STOCKCODE + "/" + correct_doc.LINKCODE + "] Not Found!");
                            return;
                        }
                    }

                    // Saved through updateSTKQuickScanSubMenu_ID with false. On success an
                    // "UPDATE" trigger is queued and the current page reloads.
                    if (myDB.updateSTKQuickScanSubMenu_ID(correct_doc, false)) {
                        mDB.createAppTrigger(correct_doc.CO, correct_doc.BRANCH, "STKQCKMENUSUB", "UPDATE", "", "", correct_doc.STOCKCODE, correct_doc.LINKCODE, correct_doc.MENUCODE, "", "");
                        RefreshMethod(last_page);
                    }
                    else {
                        curActivity.dlg.ErrorDialog("Whoops, Failed To Save Quick Menu!");
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
                // Reached after a save, a failed save or an exception, but not after the
                // missing-stock return above.
                dialog.dismiss();
            });

            // Tapping opens the full keyboard for this box; status "0" writes the input back, and
            // any other status shows the returned message. The short name, menu code, link code
            // and stock code boxes below follow the same pattern.
            edtDescription1.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtDescription1, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String status = Utils.Number_Map_String(results, 0);
                            String message = Utils.Number_Map_String(results, 1);
                            String input = Utils.Number_Map_String(results, 2);
                            if(status.equalsIgnoreCase("0")) {
                                edtDescription1.setText(input);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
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

            edtShortName.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtShortName, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String status = Utils.Number_Map_String(results, 0);
                            String message = Utils.Number_Map_String(results, 1);
                            String input = Utils.Number_Map_String(results, 2);
                            if(status.equalsIgnoreCase("0")) {
                                edtShortName.setText(input);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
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

            edtMenuCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtMenuCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String status = Utils.Number_Map_String(results, 0);
                            String message = Utils.Number_Map_String(results, 1);
                            String input = Utils.Number_Map_String(results, 2);
                            if(status.equalsIgnoreCase("0")) {
                                edtMenuCode.setText(input);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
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

            edtLinkCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtLinkCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String status = Utils.Number_Map_String(results, 0);
                            String message = Utils.Number_Map_String(results, 1);
                            String input = Utils.Number_Map_String(results, 2);
                            if(status.equalsIgnoreCase("0")) {
                                edtLinkCode.setText(input);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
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

            edtStockCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtStockCode, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String status = Utils.Number_Map_String(results, 0);
                            String message = Utils.Number_Map_String(results, 1);
                            String input = Utils.Number_Map_String(results, 2);
                            if(status.equalsIgnoreCase("0")) {
                                edtStockCode.setText(input);
                            }else{
                                curActivity.dlg.ErrorDialog(message);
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

            // The sequence box uses the number keyboard, seeded with the current text parsed as a
            // number and labelled with the box's hint.
            edtSeq.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(edtSeq.getHint()).toString(), true
                            , Utils.String2Float(Objects.requireNonNull(edtSeq.getText()).toString())
                            , new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> results) {
                                    String status = Utils.Number_Map_String(results, 0);
                                    String message = Utils.Number_Map_String(results, 1);
                                    String input = Utils.Number_Map_String(results, 2);
                                    if(status.equalsIgnoreCase("0")) {
                                        edtSeq.setText(input);
                                    }else{
                                        curActivity.dlg.ErrorDialog(message);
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

            // The quantity box uses the number keyboard in the same way.
            edtQuantity.setOnClickListener(v -> {
                try {
                    Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(edtQuantity.getHint()).toString(), true
                            , Utils.String2Float(Objects.requireNonNull(edtQuantity.getText()).toString())
                            , new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> results) {
                                    String status = Utils.Number_Map_String(results, 0);
                                    String message = Utils.Number_Map_String(results, 1);
                                    String input = Utils.Number_Map_String(results, 2);
                                    if(status.equalsIgnoreCase("0")) {
                                        edtQuantity.setText(input);
                                    }else{
                                        curActivity.dlg.ErrorDialog(message);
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

            // Prefills the form when editing, with the same code choice for the title as
            // DocOptions and the quantity shown through formatWeight.
            if(QM != null) {
                String SING = QM.STOCKCODE;
                if (!QM.LINKCODE.isEmpty()) SING = QM.LINKCODE;
                if (SING.isEmpty() && !QM.MENUCODE.isEmpty()) SING = QM.MENUCODE;
                title.setText(Utils.fromHtml("EDIT <b>#" + SING + "</b>"));
                edtQuantity.setText(Utils.formatWeight(QM.QUANTITY));
                edtShortName.setText(QM.ShortName);
                edtDescription1.setText(QM.DESCRIPTION1);
                edtMenuCode.setText(QM.MENUCODE);
                edtLinkCode.setText(QM.LINKCODE);
                edtStockCode.setText(QM.STOCKCODE);
                edtSeq.setText(String.valueOf(QM.BUTTONSEQ));
            }
            else title.setText(Utils.fromHtml("<b>NEW</b>"));
            dialog.show();
        }
        catch (Exception exception){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(exception));
        }
    }

    /**
     * Handles results from child menus, StockViewActivity and SelectStockActivity; only RESULT_OK
     * with data is acted on. It is registered as a field initializer because a launcher has to be
     * registered before the activity reaches the started state.
     */
    protected final ActivityResultLauncher<Intent>
            launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    final Intent data = result.getData();
                    if(data == null) return;

                    final Bundle bundle = data.getExtras();
                    // Missing keys leave empty strings. "MSG" is read after "Message", so it wins
                    // when both are present.
                    String returnText = "", Status = "", returnMessage = "";

                    if (bundle != null) {
                        if (bundle.containsKey("Text")) returnText = bundle.getString("Text");
                        if(bundle.containsKey("Status")) Status = bundle.getString("Status");
                        if(bundle.containsKey("Message")) returnMessage = bundle.getString("Message");
                        if(bundle.containsKey("MSG")) returnMessage = bundle.getString("MSG");
                    }

                    // Status can only be non-empty when the bundle was present, so bundle is
                    // non-null inside the "0" branch.
                    switch (Objects.requireNonNull(Status).trim()) {
                        // A child's "XX" is passed up with the same status and this screen
                        // finishes too, so each nested level closes in turn.
                        case "XX" -> {
                            Intent intent = new Intent();
                            intent.putExtra("Status", "XX");
                            intent.putExtra("Message", "");
                            curActivity.setResult(Activity.RESULT_OK, intent);
                            curActivity.finish();
                        }
                        // A "1" status shows a non-empty message as an error.
                        case "1" -> { if(!Objects.requireNonNull(returnMessage).isEmpty()) curActivity.dlg.ErrorDialog(returnMessage); }
                        case "0" -> {
                            if(!Objects.requireNonNull(returnMessage).isEmpty()) curActivity.dlg.SuccessDialog(returnMessage);
                            // A single picked stock becomes a new "M" entry on this menu with
                            // quantity 1, its description as both names, and the next sequence
                            // number.
                            if(bundle.containsKey("STKMASTER")){
                                STKMaster curStock = (STKMaster) bundle.get("STKMASTER");
                                if(curStock != null) {
                                    STKQuickScan newScan = new STKQuickScan();
                                    newScan.CO = GENESIS.CurrentProfile.CO;
                                    newScan.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                    newScan.STOCKCODE = curStock.STOCKCODE;
                                    newScan.LINKCODE = curStock.LINKCODE;
                                    newScan.DESCRIPTION1 = curStock.DESCRIPTION1;
                                    newScan.ShortName = curStock.DESCRIPTION1;
                                    newScan.QUANTITY = 1d;
                                    if(PARENT_MENU != null){
                                        newScan.MENUCODE = PARENT_MENU.MENUCODE;
                                    }
                                    newScan.ITEMTYPE = "M";
                                    // A new STKQuickScan is numbered here as the last sequence in
                                    // this menu plus one when its sequence is not already
                                    // positive.
                                    if(newScan.BUTTONSEQ <= 0){
                                        newScan.BUTTONSEQ = myDB.LAST_STKQuickScanSubMenu_SEQ(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PARENT_MENU!= null?PARENT_MENU.MENUCODE: "");
                                        newScan.BUTTONSEQ++;
                                    }
                                    // Saved through updateSTKQuickScanSubMenu, not the _ID form
                                    // that DocEdit uses, then an "UPDATE" trigger is queued and
                                    // the current page reloads.
                                    if(myDB.updateSTKQuickScanSubMenu(newScan, false)) {
                                        mDB.createAppTrigger(newScan.CO, newScan.BRANCH, "STKQCKMENUSUB", "UPDATE", "", "", newScan.STOCKCODE, newScan.LINKCODE, newScan.MENUCODE, "", "");
                                        RefreshMethod(last_page);
                                    }else {
                                        curActivity.dlg.ErrorDialog("Whoops, Failed To Save Quick Menu!");
                                    }
                                }
                            }
                            else if(bundle.containsKey("STKMASTERS")){
                                curActivity.dlg.StatusView(true, "Importing...");
                                try {
                                    Observable.fromCallable(() -> {
                                                final SparseArray<String> records = new SparseArray<>();
                                                try {
                                                    List<CheckItem> checkeditems = sDB.getCheckedItems();
                                                    // The price code comes from branch parameter 6 with
                                                    // "01" as fallback and a warehouse from branch
                                                    // parameter 2; the session warehouse is passed
                                                    // alongside them.
                                                    String PRICECODE = Utils.Number_Map_String(GENESIS.BR_Param, 6);
                                                    if(PRICECODE.isEmpty()) PRICECODE = "01";
                                                    String DEFWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);

                                                    // Each stock that is found becomes its own entry,
                                                    // and items with no master are skipped. The sequence
                                                    // is looked up again for each item after the
                                                    // previous save, so a last sequence of 4 would give
                                                    // three items 5, 6 and 7.
                                                    for (CheckItem item : checkeditems) {
                                                        STKMaster curStock = myDB.getSTKMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PRICECODE, session.DEFWH, DEFWH, item.STOCKCODE, item.LINKCODE);
                                                        if (curStock != null) {
                                                            STKQuickScan newScan = new STKQuickScan();
                                                            newScan.CO = GENESIS.CurrentProfile.CO;
                                                            newScan.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                                            newScan.STOCKCODE = curStock.STOCKCODE;
                                                            newScan.LINKCODE = curStock.LINKCODE;
                                                            newScan.DESCRIPTION1 = curStock.DESCRIPTION1;
                                                            newScan.ShortName = curStock.DESCRIPTION1;
                                                            newScan.QUANTITY = 1d;
                                                            if (PARENT_MENU != null) {
                                                                newScan.MENUCODE = PARENT_MENU.MENUCODE;
                                                            }
                                                            newScan.ITEMTYPE = "M";
                                                            if (newScan.BUTTONSEQ <= 0) {
                                                                newScan.BUTTONSEQ = myDB.LAST_STKQuickScanSubMenu_SEQ(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, PARENT_MENU != null ? PARENT_MENU.MENUCODE : "");
                                                                newScan.BUTTONSEQ++;
                                                            }
                                                            // A failed save only skips the trigger for that
                                                            // item; the loop goes on to the next one.
                                                            if (myDB.updateSTKQuickScanSubMenu(newScan, false)) {
                                                                mDB.createAppTrigger(newScan.CO, newScan.BRANCH, "STKQCKMENUSUB", "UPDATE", "", "", newScan.STOCKCODE, newScan.LINKCODE, newScan.MENUCODE, "", "");
                                                            }
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    // An exception stops the rest of the import and is
                                                    // passed on to onError, which shows it.
                                                    e.fillInStackTrace();
                                                    // Rethrowing sends the exception to onError, which
                                                    // clears the overlay and shows it.
                                                    throw e;
                                                }
                                                // The empty array only signals completion to onNext.
                                                return records;
                                            }).subscribeOn(Schedulers.io())
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe(new Observer<SparseArray<String>>() {
                                                @Override
                                                public void onSubscribe(Disposable d) {
                                                    disposables.add(d);
                                                }

                                                @Override
                                                public void onNext(SparseArray<String> records) {
                                                    try {
                                                        // Reloads first, then hides the overlay.
                                                        RefreshMethod(last_page);
                                                    } catch (Exception e) {
                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                    }
                                                    curActivity.dlg.StatusView(false, "");
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    // The overlay is cleared and the page reloaded,
                                                    // because items saved before the failure stay in the
                                                    // menu.
                                                    curActivity.dlg.StatusView(false, "");
                                                    RefreshMethod(last_page);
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
                        }
                    }
                }
            }
    });

    /**
     * Collects the codes already on this menu level, LINKCODE when set or else STOCKCODE and
     * skipping entries with no STOCKCODE, and passes them as IGNORE_CODES to the stock picker. The
     * search passes an empty query and 0 for both page and size. The picker's result is handled by
     * launchActivity.
     */
    protected void SelectStock() {
        final String GROUP_IDX = PARENT_MENU!= null?PARENT_MENU.MENUCODE: "";
        final List<String> codes = new ArrayList<>();
        final List<STKQuickScan> records = myDB.searchSTKQuickScanSubMenu(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH, GROUP_IDX, "", 0, 0);
        for (STKQuickScan rec: records) {
            if(!rec.STOCKCODE.isEmpty()){
                if(!rec.LINKCODE.isEmpty()) codes.add(rec.LINKCODE);
                else codes.add(rec.STOCKCODE);
            }
        }
        Intent intent = new Intent(curActivity, SelectStockActivity.class);
        intent.putExtra("USERCODE", session.USERCODE);
        intent.putExtra("SELECTABLE", true);
        intent.putExtra("IGNORE_CODES", codes.toArray(new String[0]));
        launchActivity.launch(intent);
    }

    /**
     * Two-choice dialog: "Normal" opens EditStock with type "N" and "Empty" with type "E", each
     * after dismissing this dialog.
     */
    @SuppressLint({"ClickableViewAccessibility", "StringFormatInvalid", "CheckResult"})
    protected void NewStockOptions(){
        try{
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
            final TextView title = (TextView) dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

            final ImageButton btnClose = (ImageButton) dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            final Button btn1 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            final Button btn2 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            final Button btn3 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            final Button btn4 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("Normal"));
            btn2.setText(Utils.fromHtml("Empty"));

            btn1.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.product_64) , null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds( null , Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.used_product_64) , null, null);

            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                EditStock("N");
            });

            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                EditStock("E");
            });

            title.setText(Utils.fromHtml("<b>New</b>"));
            dialog.show();
        }
        catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

    /**
     * Builds the full-size new-stock dialog, fills its lookup spinners and chains its keyboards.
     * The save button validates the input, builds an STKMaster, hands it to UpdateStock and, when
     * an on-hand quantity is given, posts an opening stock adjustment. The status overlay shown
     * here is cleared once the dialog is up.
     */
    @SuppressLint({"StringFormatInvalid", "CheckResult", "DefaultLocale"})
    void EditStock(final String STOCK_TYPE){
        curActivity.dlg.StatusView(true, "New Item...");
        dialog_new = new GenesisDialog(curActivity, Gravity.CENTER, -1, -1);
        dialog_new.setContentView(za.co.melsania.standalonetill.R.layout.dialog_new_stock_local);
        final TextView title = (TextView) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.title);
        final TextInputEditText txtPrice = (TextInputEditText) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtPrice);
        final TextInputEditText txtCost = (TextInputEditText) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtCost);
        final TextInputEditText txtDescription = (TextInputEditText) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtDescription);
        final TextInputEditText txtUnits = (TextInputEditText) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtUnits);
        final TextInputEditText txtCode = (TextInputEditText) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtCode);
        final Spinner spVAT = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spVAT);
        final Spinner spDepartment = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spDepartment);
        final Spinner spSubDepartment = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spSubDepartment);
        final Spinner spCategory0 = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory0);
        final Spinner spCategory1 = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory1);
        final Spinner spCategory2 = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spCategory2);
        final Spinner spBrand = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spBrand);
        final Spinner spSupplier = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spSupplier);
        final Spinner spScaleType = (Spinner) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.spScaleType);
        final View vwScaleType = dialog_new.findViewById(za.co.melsania.standalonetill.R.id.vwScaleType);
        final TextInputEditText txtOnHand = (TextInputEditText) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.txtOnHand);
        final Switch swtScaleItem = (Switch) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.swtScaleItem);

        // Tax codes are limited to "Z", "S" and "C".
        final List<SysTax> sysTaxes = mDB.getSysTAXes(new String[] { "Z", "S", "C" });
        final spVATadapter vatAdapter = new spVATadapter(curActivity, R.layout.combo_item, R.id.txtTitle, sysTaxes);
        spVAT.setAdapter(vatAdapter);

        // Suppliers are searched for the current accounting period, derived from today through
        // APFormat; the blank entry at index 0 stands for no supplier.
        final List<CRDMaster> suppliers = ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{}, new String[]{}, Utils.String2Int(GENESIS.APFormat.format(new Date())), "", 0, 0);
        suppliers.add(0, new CRDMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, ""));
        final spCRDMasterAdapter supplierAdapter = new spCRDMasterAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, suppliers);
        spSupplier.setAdapter(supplierAdapter);

        final List<STKDEPT> depts = myDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, "", 0, 0);
        // Each lookup list gets a blank first item, so an untouched spinner maps to an empty code
        // and leaves that stock field unset.
        depts.add(0, new STKDEPT(GENESIS.CurrentProfile.CO, ""));
        final spSTKDEPTAdapter deptAdapter = new spSTKDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, depts);
        spDepartment.setAdapter(deptAdapter);
        // Choosing a department reloads the sub-department spinner for that department, again with
        // a blank first item. Android also calls this for the spinner's initial selection, which
        // fills the sub-department list at the start.
        spDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    STKDEPT department = (STKDEPT) spDepartment.getSelectedItem();
                    if (department != null) {
                        final List<STKSUBDEPT> subdepts = myDB.searchSTKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, "", 0, 0);
                        subdepts.add(0, new STKSUBDEPT(GENESIS.CurrentProfile.CO, department.DEPTCODE, ""));
                        final spSTKSUBDEPTAdapter subdeptAdapter = new spSTKSUBDEPTAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, subdepts);
                        spSubDepartment.setAdapter(subdeptAdapter);
                    }
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        final List<STKCategory0> category0s = myDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, "", 0, 0);
        category0s.add(0, new STKCategory0(GENESIS.CurrentProfile.CO, ""));
        final spSTKCategory0Adapter category0Adapter = new spSTKCategory0Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, category0s);
        spCategory0.setAdapter(category0Adapter);
        // Category0 drives the Category1 list, and Category1 drives Category2 below, in the same
        // way.
        spCategory0.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    STKCategory0 category0 = (STKCategory0) spCategory0.getSelectedItem();
                    if (category0 != null) {
                        final List<STKCategory1> category1s = myDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, "", 0, 0);
                        category1s.add(0, new STKCategory1(GENESIS.CurrentProfile.CO, category0.Category0, ""));
                        final spSTKCategory1Adapter category1Adapter = new spSTKCategory1Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, category1s);
                        spCategory1.setAdapter(category1Adapter);
                    }
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spCategory1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                try {
                    STKCategory1 category1 = (STKCategory1) spCategory1.getSelectedItem();
                    if (category1 != null) {
                        final List<STKCategory2> category2s = myDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, "", 0, 0);
                        category2s.add(0, new STKCategory2(GENESIS.CurrentProfile.CO, category1.Category1, ""));
                        final spSTKCategory2Adapter category2Adapter = new spSTKCategory2Adapter(curActivity, R.layout.combo_item, R.id.txtTitle, category2s);
                        spCategory2.setAdapter(category2Adapter);
                    }
                }catch (Exception e){
                    e.fillInStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        final List<STKBrand> brands = myDB.searchSTKBrands(GENESIS.CurrentProfile.CO, "", 0, 0);
        brands.add(0, new STKBrand(GENESIS.CurrentProfile.CO, ""));
        final spSTKBrandsAdapter brandAdapter = new spSTKBrandsAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, brands);
        spBrand.setAdapter(brandAdapter);

        final ImageButton btnClose = (ImageButton) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
        btnClose.setOnClickListener(v -> dialog_new.dismiss());

        final Button button = (Button) dialog_new.findViewById(za.co.melsania.standalonetill.R.id.button);

        // The scale type row is visible only while the scale switch is on.
        swtScaleItem.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if(isChecked) vwScaleType.setVisibility(View.VISIBLE);
            else vwScaleType.setVisibility(View.GONE);
        });

        button.setOnClickListener(v -> {
            try{
                // The on-hand text is read as a whole number; a value above 0 posts an opening
                // adjustment after the stock is saved.
                final int onhand = Utils.String2Int(Objects.requireNonNull(txtOnHand.getText()).toString());

                SysTax vat = (SysTax) spVAT.getSelectedItem();
                String StockCode = Objects.requireNonNull(txtCode.getText()).toString();
                String Description = Objects.requireNonNull(txtDescription.getText()).toString();
                int Units = Utils.String2Int(Objects.requireNonNull(txtUnits.getText()).toString());
                double Price = Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString());
                double Cost = Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString());

                // The scale type comes from the spinner's text through StripCode and is forced to
                // "N" when the switch is off.
                String SCALE_TYPE = Utils.StripCode(spScaleType.getSelectedItem().toString());
                if (!swtScaleItem.isChecked()) SCALE_TYPE = "N";

                // With no code typed, numbers are generated until stockDB reports one that is not
                // already used.
                if (StockCode.isEmpty()) {
                    do{
                        StockCode = mDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "STKMST", "STK", 1000, "");
                    }while (myDB.checkSTKMasterCode(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, StockCode));
                }

                // Reached when generation returned an empty code.
                if(StockCode.isEmpty()){
                    txtCode.setError("Failed to generate Code");
                    curActivity.dlg.ErrorDialog("Failed to generate Code!");
                    return;
                }

                if(Description.isEmpty()){
                    txtDescription.setError("Missing Description");
                    curActivity.dlg.ErrorDialog("Missing Description!");
                    return;
                }

                final STKMaster objStock = new STKMaster();
                objStock.CO = GENESIS.CurrentProfile.CO;
                objStock.BRANCH = GENESIS.CurrentProfile.BRANCH;
                objStock.STOCKTYPE = STOCK_TYPE;
                if(objStock.STOCKTYPE.isEmpty()) objStock.STOCKTYPE = "N";
                // "Z" is used when no tax row is selected.
                objStock.VATCODE = (vat != null)?vat.taxCode:"Z";
                objStock.STOCKCODE = StockCode;
                objStock.SCALEITEM = swtScaleItem.isChecked()?"Y":"N";
                objStock.SCALETYPE = SCALE_TYPE;

                txtCode.setError(null);
                // Catches a typed code that already exists; a generated code has already passed
                // this test in the loop above.
                if (myDB.checkSTKMasterCode(objStock.CO, objStock.BRANCH, objStock.STOCKCODE)) {
                    txtCode.setError("Stock Code Already Exists!");
                    curActivity.dlg.ErrorDialog("Stock Code Already Exists!");
                    return;
                }

                objStock.DESCRIPTION1 = Description;
                objStock.UNITS = Units;
                objStock.DEFAULT_INCL = Price;
                objStock.LastCostIncl = Cost;

                // Only non-blank selections are copied, so the blank first items leave these
                // fields at STKMaster's defaults.
                STKDEPT department = (STKDEPT) spDepartment.getSelectedItem();
                if (department != null) {
                    if(!department.DEPTCODE.isEmpty()) objStock.DEPTCODE = department.DEPTCODE;
                }

                STKSUBDEPT subdepartment = (STKSUBDEPT) spSubDepartment.getSelectedItem();
                if (subdepartment != null) {
                    if(!subdepartment.SUBDEPT.isEmpty()) objStock.SUBDEPT = subdepartment.SUBDEPT;
                }

                STKCategory0 category0 = (STKCategory0) spCategory0.getSelectedItem();
                if (category0 != null) {
                    if(!category0.Category0.isEmpty()) objStock.CATEGORY0 = category0.Category0;
                }

                STKCategory1 category1 = (STKCategory1) spCategory1.getSelectedItem();
                if (category1 != null) {
                    if(!category1.Category1.isEmpty()) objStock.CATEGORY1 = category1.Category1;
                }

                STKCategory2 category2 = (STKCategory2) spCategory2.getSelectedItem();
                if (category2 != null) {
                    if(!category2.Category2.isEmpty()) objStock.CATEGORY2 = category2.Category2;
                }

                STKBrand brand = (STKBrand) spBrand.getSelectedItem();
                if (brand != null) {
                    if(!brand.BrandID.isEmpty()) objStock.BRANDID = brand.BrandID;
                }

                CRDMaster supplier = (CRDMaster) spSupplier.getSelectedItem();
                if (supplier != null) {
                    if(!supplier.Account.isEmpty()) objStock.SUPPLIER = supplier.Account;
                }

                // UpdateStock fills defaults, decimals, costs and the price, saves them and files
                // the stock on this menu; it shows its own errors and returns nothing.
                UpdateStock(objStock);
                // Opening stock is booked as a completed "STKADJ" document with one "STKADD" line
                // into the warehouse from branch parameter 2, dated and timed now and stamped with
                // the user and device.
                if(onhand > 0){
                    final STKDocHdr ADJ_HEADER = new STKDocHdr();
                    ADJ_HEADER.CO = GENESIS.CurrentProfile.CO;
                    ADJ_HEADER.BRANCH = GENESIS.CurrentProfile.BRANCH;
                    ADJ_HEADER.FromBranch = ADJ_HEADER.BRANCH;
                    ADJ_HEADER.ToBranch = ADJ_HEADER.BRANCH;
                    ADJ_HEADER.FromWH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                    ADJ_HEADER.ToWH = ADJ_HEADER.FromWH;
                    ADJ_HEADER.TxTp = "STKADJ";
                    ADJ_HEADER.Details = "Stock Adjustment";
                    ADJ_HEADER.Status = "C";
                    ADJ_HEADER.StockTake = "N";
                    ADJ_HEADER.AdjReason = "STOCKITEM";
                    ADJ_HEADER.TranDate = GENESIS.dateFormat.format(new Date());
                    ADJ_HEADER.AP = Utils.String2Int(GENESIS.APFormat.format(new Date()));
                    ADJ_HEADER.CreateDate = GENESIS.dateFormat.format(new Date());
                    ADJ_HEADER.CreateTime = GENESIS.timeFormat.format(new Date());
                    ADJ_HEADER.CreateUser = session.USERCODE;
                    ADJ_HEADER.CreateMacID = GENESIS.DEVICE_ID;

                    final List<STKDocDet> details = new ArrayList<>();
                    final STKDocDet ADJ_DETAIL = new STKDocDet();
                    ADJ_DETAIL.CO = ADJ_HEADER.CO;
                    ADJ_DETAIL.BRANCH = ADJ_HEADER.BRANCH;
                    ADJ_DETAIL.StockCode = objStock.STOCKCODE;
                    ADJ_DETAIL.LinkCode = objStock.LINKCODE;
                    ADJ_DETAIL.AdjustType = "A";
                    ADJ_DETAIL.CaptureType = "A";
                    ADJ_DETAIL.TxTp = "STKADD";
                    ADJ_DETAIL.Status = "9";
                    ADJ_DETAIL.VATCode = objStock.VATCODE;
                    ADJ_DETAIL.VATRate = Utils.sld_GetVATRate(mDB, ADJ_DETAIL.VATCode);
                    ADJ_DETAIL.Description1 = objStock.DESCRIPTION1;
                    ADJ_DETAIL.Description2 = objStock.DESCRIPTION2;
                    ADJ_DETAIL.BarCode = objStock.BARCODE;
                    ADJ_DETAIL.Price = objStock.LastCostIncl;
                    ADJ_DETAIL.Quantity = onhand;
                    ADJ_DETAIL.CaptureQty = onhand;
                    ADJ_DETAIL.Units = objStock.UNITS;
                    ADJ_DETAIL.LineNo = 1;
                    // Units default to 1, and LinkQty is Quantity times Units; e.g. 5 on hand with
                    // 12 units gives 60.
                    if(ADJ_DETAIL.Units <= 0) ADJ_DETAIL.Units = 1;
                    ADJ_DETAIL.LinkQty = ADJ_DETAIL.Quantity * ADJ_DETAIL.Units;
                    ADJ_DETAIL.Onhand = 0d;
                    ADJ_DETAIL.Onhand2 = 0d;
                    ADJ_DETAIL.LastCostExcl = objStock.LastCostExcl;
                    ADJ_DETAIL.LastCostIncl = objStock.LastCostIncl;
                    // The line is valued at last cost incl times quantity; e.g. cost 10.00 and 5
                    // on hand give TotalIncl 50.00. TotalExcl comes from the VAT rate and TotalVAT
                    // is the difference, and the header copies these totals.
                    ADJ_DETAIL.TotalIncl = ADJ_DETAIL.LastCostIncl * ADJ_DETAIL.Quantity;
                    ADJ_DETAIL.TotalExcl = Utils.CalculateExcl(ADJ_DETAIL.TotalIncl, ADJ_DETAIL.VATRate);
                    ADJ_DETAIL.TotalVAT = ADJ_DETAIL.TotalIncl - ADJ_DETAIL.TotalExcl;
                    ADJ_DETAIL.AvgCostExcl = objStock.AvgCostExcl;
                    ADJ_DETAIL.AvgCostIncl = objStock.AvgCostIncl;
                    ADJ_DETAIL.SuppCode = objStock.SUPPCODE;
                    ADJ_DETAIL.StockType = objStock.STOCKTYPE;
                    ADJ_DETAIL.Sqmbox = objStock.SQMBOX;
                    ADJ_DETAIL.RebAmnt = objStock.LastRebateExcl;
                    ADJ_DETAIL.LineibtRebate = objStock.LastRebateExcl;
                    ADJ_DETAIL.Rebavgamnt = objStock.AvgRebateExcl;
                    ADJ_DETAIL.Virtualcard = objStock.VirtualCard;
                    ADJ_DETAIL.IBTType = "N";
                    ADJ_DETAIL.SizeItem = objStock.SIZEITEM;
                    ADJ_DETAIL.SerialTrack = objStock.SERIALTRACK;
                    ADJ_DETAIL.TileItem = objStock.TILEITEM;
                    ADJ_DETAIL.TileBatchTrack = objStock.TileBatchTrack;

                    details.add(ADJ_DETAIL);
                    ADJ_HEADER.DetailLines = 1;
                    ADJ_HEADER.TotalIncl = ADJ_DETAIL.TotalIncl;
                    ADJ_HEADER.TotalExcl = ADJ_DETAIL.TotalExcl;
                    ADJ_HEADER.DocVAT = ADJ_DETAIL.TotalVAT;
                    ADJ_HEADER.Reference = "NEW ITEM";
                    // Saved through DocumentUtil with the hub, document and stock databases, the
                    // user code and the till number.
                    documentUtil.SaveSTKDoc(mDB, documentDB.getInstance(curActivity), myDB, ADJ_HEADER, details, session.USERCODE, Utils.String2Int(session.TILLNO));
                }
                // Closes the dialog; on success UpdateStock has already dismissed it.
                dialog_new.dismiss();
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        // Empty stock hides the scale switch and turns it off, so SCALEITEM and SCALETYPE end up
        // "N".
        if(STOCK_TYPE.equalsIgnoreCase("E")){
            title.setText(Utils.fromHtml("New Empty Stock"));
            swtScaleItem.setVisibility(View.GONE);
            swtScaleItem.setChecked(false);
        }
        else {
            swtScaleItem.setVisibility(View.VISIBLE);
            title.setText(Utils.fromHtml("New Normal Stock"));
        }

        // Confirming a code opens the description keyboard. The chain continues from description
        // to units, price, cost and on-hand, each by performClick on the next box.
        txtCode.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtCode, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        String status = Utils.Number_Map_String(results, 0);
                        String message = Utils.Number_Map_String(results, 1);
                        String input = Utils.Number_Map_String(results, 2);
                        if(status.equalsIgnoreCase("0")) {
                            txtCode.setText(input);
                            txtDescription.performClick();
                        }else{
                            curActivity.dlg.ErrorDialog(message);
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

        txtDescription.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, txtDescription, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> results) {
                        String status = Utils.Number_Map_String(results, 0);
                        String message = Utils.Number_Map_String(results, 1);
                        String input = Utils.Number_Map_String(results, 2);
                        if(status.equalsIgnoreCase("0")) {
                            txtDescription.setText(input);
                            txtUnits.performClick();
                        }else{
                            curActivity.dlg.ErrorDialog(message);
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

        txtPrice.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtPrice.getHint()).toString(), true
                        , Utils.String2Double(Objects.requireNonNull(txtPrice.getText()).toString())
                        , new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {
                                String status = Utils.Number_Map_String(results, 0);
                                String message = Utils.Number_Map_String(results, 1);
                                String input = Utils.Number_Map_String(results, 2);
                                if(status.equalsIgnoreCase("0")) {
                                    txtPrice.setText(input);
                                    txtCost.performClick();
                                }else{
                                    curActivity.dlg.ErrorDialog(message);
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

        txtCost.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtCost.getHint()).toString(), true
                        , Utils.String2Double(Objects.requireNonNull(txtCost.getText()).toString())
                        , new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {
                                String status = Utils.Number_Map_String(results, 0);
                                String message = Utils.Number_Map_String(results, 1);
                                String input = Utils.Number_Map_String(results, 2);
                                if(status.equalsIgnoreCase("0")) {
                                    txtCost.setText(input);
                                    txtOnHand.performClick();
                                }else{
                                    curActivity.dlg.ErrorDialog(message);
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

        txtUnits.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 10, Objects.requireNonNull(txtUnits.getHint()).toString(), true
                        , Utils.String2Double(Objects.requireNonNull(txtUnits.getText()).toString())
                        , new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {
                                String status = Utils.Number_Map_String(results, 0);
                                String message = Utils.Number_Map_String(results, 1);
                                String input = Utils.Number_Map_String(results, 2);
                                if(status.equalsIgnoreCase("0")) {
                                    txtUnits.setText(input);
                                    txtPrice.performClick();
                                }else{
                                    curActivity.dlg.ErrorDialog(message);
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

        txtOnHand.setOnClickListener(v -> {
            try {
                Utils.OpenNumberKeyboard(curActivity, 18, Objects.requireNonNull(txtOnHand.getHint()).toString(), true
                        , Utils.String2Double(Objects.requireNonNull(txtOnHand.getText()).toString())
                        , new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {
                                String status = Utils.Number_Map_String(results, 0);
                                String message = Utils.Number_Map_String(results, 1);
                                String input = Utils.Number_Map_String(results, 2);
                                if(status.equalsIgnoreCase("0")) {
                                    txtOnHand.setText(input);
                                }else{
                                    curActivity.dlg.ErrorDialog(message);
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

        // The dialog is shown before the keyboard opens so the keyboard appears on top of it.
        dialog_new.show();
        // Opens the description keyboard straight away, skipping the optional code box.
        txtDescription.performClick();
        curActivity.dlg.StatusView(false, "");
    }

    /**
     * Completes and saves a stock master, its price and a trigger, then files the stock as an "M"
     * entry on the current menu and reloads. It stops at the first failed save with an error
     * message and swallows exceptions. It prices under the PRICECODE field that loadMain_Controls
     * sets.
     */
    void UpdateStock(STKMaster objHeader){
        try{
            // Company and branch always come from the session, replacing whatever the caller set.
            objHeader.CO = session.CO;
            objHeader.BRANCH = session.BRANCH;

            if(objHeader.UNITS <= 0) objHeader.UNITS = 1;
            if(objHeader.PACKSIZE.isEmpty()) objHeader.PACKSIZE = "EACH";
            // A description is required; without one nothing is saved.
            if(objHeader.DESCRIPTION1.isEmpty()){
                curActivity.dlg.ErrorDialog("Whoops, Stock Description Missing!");
                return;
            }

            double VAT_RATE = Utils.sld_GetVATRate(mDB, objHeader.VATCODE);

            // Only when no code was given: the sale, purchase and inventory flags are set,
            // decimals are loaded, and a code is generated until it is unused.
            if(objHeader.STOCKCODE.isEmpty()){
                objHeader.SALEITEM = "Y";
                objHeader.NegativeQty = "Y";
                objHeader.PURCHASEITEM = "Y";
                objHeader.INVENTORYITEM = "Y";
                objHeader.ChangeSelling = "Y";

                if(objHeader.IntegrationFlags.isEmpty()) objHeader.IntegrationFlags = "NNNNNNNNNNNNNNY";
                objHeader.COSTDECIMAL = 5;

                int SELLDECIMAL = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
                if(SELLDECIMAL <= 0) SELLDECIMAL = 2;

                int COSTDECIMAL = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
                if(COSTDECIMAL <= 0) COSTDECIMAL = 5;

                int QTYDECIMAL = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));
                if(QTYDECIMAL <= 0) QTYDECIMAL = 5;

                objHeader.SELLDECIMAL = SELLDECIMAL;
                objHeader.COSTDECIMAL = COSTDECIMAL;
                objHeader.QTYDECIMAL = QTYDECIMAL;

                do{
                    objHeader.STOCKCODE = mDB.GenerateDocNo(session.CO, session.BRANCH, "STKMST", "STK", 30000, "");
                }while (myDB.checkSTKMasterCode(objHeader.CO, objHeader.BRANCH, objHeader.STOCKCODE));
            }

            // Average cost starts at the last cost when it is zero.
            if(objHeader.AvgCostIncl == 0){
                objHeader.AvgCostIncl = objHeader.LastCostIncl;
            }

            // Excl costs are derived from the incl costs with the tax rate of VATCODE.
            objHeader.AvgCostExcl = Utils.CalculateExcl(objHeader.AvgCostIncl, VAT_RATE);
            objHeader.LastCostExcl = Utils.CalculateExcl(objHeader.LastCostIncl, VAT_RATE);
            objHeader.BuyCostExcl = Utils.CalculateExcl(objHeader.BuyCostIncl, VAT_RATE);
            objHeader.ListCostExcl = Utils.CalculateExcl(objHeader.ListCostIncl, VAT_RATE);

            // Decimals come from company parameters 41 for selling, 40 for cost and 39 for
            // quantity; a value that is missing or not positive gives 2, 5 and 5.
            int SELLDECIMAL = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 41));
            if(SELLDECIMAL <= 0) SELLDECIMAL = 2;

            int COSTDECIMAL = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 40));
            if(COSTDECIMAL <= 0) COSTDECIMAL = 5;

            int QTYDECIMAL = Utils.String2Int(Utils.Number_Map_String(GENESIS.CO_Param, 39));
            if(QTYDECIMAL <= 0) QTYDECIMAL = 5;

            objHeader.SELLDECIMAL = SELLDECIMAL;
            objHeader.COSTDECIMAL = COSTDECIMAL;
            objHeader.QTYDECIMAL = QTYDECIMAL;
            // Selling decimals never go below 2.
            if(objHeader.SELLDECIMAL <= 2) objHeader.SELLDECIMAL = 2;

            if(!objHeader.STOCKCODE.isEmpty()) {
                // Reuses the first existing price for this code and PRICECODE or starts a new one.
                // Defaults are applied only to blank fields, so an existing price keeps its own
                // date, rule and rounding.
                List<STKPrice> prices = myDB.getSTKPrices(objHeader.CO, objHeader.BRANCH, objHeader.STOCKCODE, objHeader.LINKCODE, PRICECODE);
                STKPrice objPrice = null;
                if(!prices.isEmpty()) objPrice = prices.get(0);
                if(objPrice == null) objPrice = new STKPrice();
                if(objPrice.FROMDATE.isEmpty()) objPrice.FROMDATE = GENESIS.dateFormat.format(new Date());
                if(objPrice.PriceRule.isEmpty()) objPrice.PriceRule = "I";
                if(objPrice.Rounding.isEmpty()) objPrice.Rounding = "0";

                objPrice.CO = objHeader.CO;
                objPrice.BRANCH = objHeader.BRANCH;
                objPrice.STOCKCODE = objHeader.STOCKCODE;
                objPrice.LINKCODE = objHeader.LINKCODE;
                objPrice.PRICECODE = PRICECODE;
                // Incl and excl are rounded to SELLDECIMAL places, e.g. 2, before
                // CalculateSTKPrice completes the record from the tax rate and the last cost.
                objPrice.INCL = Utils.sg_RoundTo(objHeader.DEFAULT_INCL, objHeader.SELLDECIMAL);
                objPrice.EXCL = Utils.sg_RoundTo(objHeader.DEFAULT_EXCL, objHeader.SELLDECIMAL);
                if(objPrice.DESCRIPTION.isEmpty()) objPrice.DESCRIPTION = "DEFAULT PRICE";
                if(objHeader.UNITS <= 0) objHeader.UNITS = 1;

                Utils.CalculateSTKPrice(objPrice, VAT_RATE, objHeader.LastCostIncl);

                // Saving runs master, then price, then trigger; a failure stops every step after
                // it.
                if (!myDB.updateSTKMaster(objHeader)) {
                    curActivity.dlg.ErrorDialog("Failed To Save Stock File!");
                    return;
                }

                if(!myDB.updateSTKPrice(objPrice)){
                    curActivity.dlg.ErrorDialog("Failed To Save Stock Price!");
                    return;
                }

                if(!mDB.createAppTrigger(objHeader.CO,  objHeader.BRANCH, "STKMST", "UPDATE", "STKMST", "", objHeader.STOCKCODE, objHeader.LINKCODE, objHeader.DESCRIPTION1, "N", "")){
                    curActivity.dlg.ErrorDialog("Failed To Save Trigger!");
                    return;
                }

                // Confirmation lists the code and the description, then the dialog closes.
                final StringBuilder msg = new StringBuilder();
                msg.append("Stock Saved As Follows:<br><br>");
                msg.append("Stock code: <b>").append(objHeader.STOCKCODE).append("</b>");
                if(!objHeader.DESCRIPTION1.isEmpty()) { msg.append("<br>Description: <b>").append(objHeader.DESCRIPTION1).append("</b>"); }
                curActivity.dlg.SuccessDialog(msg.toString());

                if(dialog_new != null) dialog_new.dismiss();
                // At the top level the entry is filed under an empty parent code.
                final String parentcode = PARENT_MENU != null ? PARENT_MENU.MENUCODE : "";
                final STKQuickScan newScan = new STKQuickScan();
                newScan.CO = session.CO;
                newScan.BRANCH = session.BRANCH;
                newScan.QUANTITY = 1d;
                newScan.STOCKCODE = objHeader.STOCKCODE;
                newScan.LINKCODE = objHeader.LINKCODE;
                newScan.MENUCODE = parentcode;
                newScan.ShortName = objHeader.DESCRIPTION1;
                newScan.DESCRIPTION1 = objHeader.DESCRIPTION1;
                newScan.ITEMTYPE = "M";

                // Next sequence on this menu; e.g. a last sequence of 9 gives 10.
                newScan.BUTTONSEQ = myDB.LAST_STKQuickScanSubMenu_SEQ(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, parentcode);
                newScan.BUTTONSEQ++;

                // Confirms the master just saved can be read back before it is added to the menu.
                if(myDB.getSTKMaster(newScan.CO, newScan.BRANCH, newScan.STOCKCODE, newScan.LINKCODE) == null){
                    curActivity.dlg.ErrorDialog("Whoops, Stock[" + newScan.STOCKCODE + "/" + newScan.LINKCODE + "] Not Found!");
                    return;
                }

                // Same save, trigger and reload as the single-pick path in launchActivity.
                if(myDB.updateSTKQuickScanSubMenu(newScan, false)) {
                    mDB.createAppTrigger(newScan.CO, newScan.BRANCH, "STKQCKMENUSUB", "UPDATE", "", "", newScan.STOCKCODE, newScan.LINKCODE, newScan.MENUCODE, "", "");
                    RefreshMethod(last_page);
                }
                else {
                    curActivity.dlg.ErrorDialog("Whoops, Failed To Save Quick Menu!");
                }

                // Registers one-time server work keyed by the current app id.
                final String WORK_GUID = "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID;
                Utils.RegisterOnceServerWork(curActivity, WORK_GUID);
            }else {
                // Shown when STOCKCODE is still empty at this point.
                curActivity.dlg.ErrorDialog("Stock Code Missing!");
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * Order matters: the session and databases come first, then DB_INI for PARENT_MENU and the
     * GENESIS state, the header with its title and network icon, the empty view, and the main
     * controls last, because they start the first RefreshMethod, which needs all of the above.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_quick_stk_sub_menu);
        try {
            Binding();
            // curActivity is used by every loader called below.
            curActivity = this;
            session = new LOCAL_SESSION(this);
            sDB = SQLliteDB.getInstance(curActivity);
            myDB = stockDB.getInstance(curActivity);
            mDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);


            DB_INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(this, UserMessage.friendly(e, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Back behaves like the power button and finishes without a result.
     */
    @Override
    public void onBackPressed() { Out(); }

    @Override
    protected void onResume() {
        super.onResume();
        // Network monitoring runs only while the screen is in the foreground; onPause undoes it.
        RegisterNetworkCheck();
    }

    /**
     * Only when system setting 70 is "Y": listens for "network_status" broadcasts and starts
     * NetworkCheckService. From Android 13, registerReceiver takes an export flag, and
     * RECEIVER_EXPORTED is passed there.
     */
    void RegisterNetworkCheck(){
        try{
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,  70).equalsIgnoreCase("Y")) {
                IntentFilter filter = new IntentFilter("network_status");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(networkStatusReceiver, filter, Context.RECEIVER_EXPORTED);
                } else {
                    registerReceiver(networkStatusReceiver, filter);
                }
                startService(new Intent(this, NetworkCheckService.class));
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try{
            // Uses the same setting test as RegisterNetworkCheck, so the receiver and service are
            // stopped only under the condition that started them.
            if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,  70).equalsIgnoreCase("Y")) {
                unregisterReceiver(networkStatusReceiver);
                stopService(new Intent(this, NetworkCheckService.class));
            }
        }catch (Exception e){
            e.fillInStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels pending network checks, page loads and imports so their callbacks no longer run
        // against this activity's views.
        disposables.dispose();
        super.onDestroy();
    }

    /**
     * Sets the header icon from the service's broadcast: connected with the server reachable shows
     * the ok cloud, connected alone the plain cloud, anything else the error icon, the same three
     * icons that NetStatus uses.
     */
    private final BroadcastReceiver networkStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try{
                if (intent != null && intent.getAction() != null) {
                    if (intent.getAction().equalsIgnoreCase("network_status")) {
                        boolean online = intent.getBooleanExtra("server_reachable", false);
                        boolean connected = intent.getBooleanExtra("connected", false);

                        Drawable DRW_ERROR = ContextCompat.getDrawable(context, R.drawable.cloud_error_32);
                        Drawable DRW_CLOUD = ContextCompat.getDrawable(context, R.drawable.cloud_32);
                        Drawable DRW_OK = ContextCompat.getDrawable(context, R.drawable.cloud_ok_32);

                        Drawable drawable = DRW_ERROR;
                        if(connected) {
                            if(online) drawable = DRW_OK;
                            else drawable = DRW_CLOUD;
                        }
                        imgLogo.setImageDrawable(drawable);
                    }
                }
            }catch (Exception e){
                e.fillInStackTrace();
            }
        }
    };
}
