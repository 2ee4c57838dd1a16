/*
 * Shows a paged, searchable grid of quick-menu entries for the current company and branch, and
 * lets the user add, edit, delete and import them. Every change to the list ends in RefreshMethod,
 * which runs the stock database search off the main thread and then rebuilds the grid adapter, the
 * empty view and the page buttons; the fields last_page and query hold the state it reuses.
 * Entries come from the edit dialog, from a product picked in another screen and returned through
 * launchActivity, or from a two-stage paged server download in actImportRecord. onCreateView must
 * bind the databases, session and views before loadMain_Controls starts the first load.
 */
package za.co.melsania.standalonetill.views.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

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
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.STKQuickScan;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.QuickStkSubMenuActivity;
import za.co.melsania.standalonetill.views.StockViewActivity;
import za.co.melsania.standalonetill.views.selects.SelectStockActivity;
import za.co.melsania.standalonetill.views.widgets.GridQuickMenuAdapter;

/**
 * Relies on the inherited curActivity, STKDB, myDB and session members. onCreateView assigns them
 * before any other method here can run.
 */
public class QuickMenuFragment extends CoreFragment {
    /**
     * Page most recently passed to RefreshMethod. Saves, deletes and returned picks reload this
     * page, so the user stays where they were instead of jumping back to page 1.
     */
    int last_page = 1;
    private LinearLayout vwPager;
    private TextInputEditText edtWords;
    TextView txtFooter;
    GridQuickMenuAdapter objAdapter;
    private GridView listDoc;
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Image store. It is used only to clear button images at the start of an import.
     */
    sysimgDB imgDB;
    /**
     * Holds every Rx subscription started here so onDestroy can cancel them together. Results then
     * never reach views that no longer exist.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The search subscription currently in flight. RefreshMethod disposes it before starting a new
     * one, so an older, slower result cannot overwrite the grid after a newer request.
     */
    private Disposable searchDisposable;
    /**
     * Rows per grid page, passed to searchSTKQuickScan as its page size.
     */
    final int page_max = 50;
    /**
     * Current search text. It is kept in the fragment rather than read from the view, so it
     * survives view recreation: loadMain_Controls writes it back into edtWords, and every refresh
     * and page change filters by it.
     */
    String query="";
    /**
     * Shared result handler for every screen this fragment launches: stock view, sub-menu and
     * product picker. It is registered as a field initializer because AndroidX requires
     * registration before the fragment is created; doing it later, for example in a click handler,
     * throws.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        // Cancelled or failed launches are ignored entirely, so backing out of a
                        // child screen leaves the grid untouched.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            // Start empty so a missing extra falls through to the default case or
                            // to the isEmpty checks below.
                            String status= "", msg= "";
                            if (data != null) {
                                Bundle extras = data.getExtras();
                                if(extras!=null){
                                    if (extras.containsKey("Status")) { status = extras.getString("Status");}
                                    if (extras.containsKey("Message")) { msg = extras.getString("Message");}
                                    // If both "Message" and "MSG" are present, "MSG" wins because
                                    // it is read last.
                                    if (extras.containsKey("MSG")) { msg = extras.getString("MSG");}
                                }
                                // requireNonNull throws if "Status" is present with a null value.
                                // The empty default only covers the key being absent.
                                switch (Objects.requireNonNull(status).trim()) {
                                    case "1":
                                        // An empty message skips the dialog, so a child screen can
                                        // report an error status silently.
                                        if (!Objects.requireNonNull(msg).isEmpty()) {
                                            curActivity.dlg.ErrorDialog(msg);
                                        }
                                    break;
                                    // Status "0" is success. When the product picker returns an
                                    // STKMASTER extra, it is turned into a new stock-type
                                    // quick-menu button here. extras is non-null on this path,
                                    // because status could only become "0" by being read from it.
                                    case "0":
                                        if (!Objects.requireNonNull(msg).isEmpty()) {
                                            curActivity.dlg.SuccessDialog(msg);
                                        }
                                        if (extras.containsKey("STKMASTER")) {
                                            STKMaster objStk = (STKMaster) extras.get("STKMASTER");
                                            if(objStk != null){
                                                // New entry built from the picked product. The
                                                // quantity defaults to 1, the menu code is empty,
                                                // and the short name reuses the first description.
                                                STKQuickScan objLoc = new STKQuickScan();
                                                objLoc.CO = GENESIS.CurrentProfile.CO;
                                                objLoc.BRANCH= GENESIS.CurrentProfile.BRANCH;
                                                objLoc.STOCKCODE=objStk.STOCKCODE;
                                                objLoc.LINKCODE=objStk.LINKCODE;
                                                objLoc.DESCRIPTION1=objStk.DESCRIPTION1;
                                                objLoc.ShortName=objStk.DESCRIPTION1;
                                                objLoc.QUANTITY=1d;
                                                objLoc.MENUCODE="";
                                                objLoc.ITEMTYPE="S";//STOCK
                                                // A sequence of zero or less means none was
                                                // assigned. The next one is taken from the highest
                                                // stored value, for example a last sequence of 12
                                                // gives 13, so the new button sorts after existing
                                                // ones.
                                                if(objLoc.BUTTONSEQ<=0){
                                                    objLoc.BUTTONSEQ= STKDB.LAST_STKQuickScan_SEQ(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,"");
                                                    objLoc.BUTTONSEQ++;
                                                }
                                                // The app trigger is written only when the local
                                                // save succeeds, so a failed save records no UPDATE
                                                // event. The list is then reloaded on the page the
                                                // user was viewing.
                                                if(STKDB.updateSTKQuickScan(objLoc,false)){
                                                    myDB.createAppTrigger(objLoc.CO,objLoc.BRANCH,"STKQCKMENU","UPDATE","","",objLoc.STOCKCODE,objLoc.LINKCODE,objLoc.MENUCODE,"","");
                                                    RefreshMethod(last_page);
                                                }else{
                                                    curActivity.dlg.ErrorDialog("Whoops, Failed To Save Quick Menu!");
                                                }
                                             }
                                        }
                                    break;
                                    // "XX" is passed up unchanged. The hosting activity finishes
                                    // and reports "XX" to its own caller, letting a child screen
                                    // close the whole chain.
                                    case "XX"://FINISH
                                        Intent intent = new Intent();
                                        intent.putExtra("Status", "XX");
                                        intent.putExtra("Message", "");
                                        curActivity.setResult (Activity.RESULT_OK, intent);
                                        curActivity.finish();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    });

    /**
     * Binds the empty-state views. onCreateView calls this before loadMain_Controls, so
     * ShowRecords has its views by the time the first search result arrives.
     */
    void loadEmpty_Controls(View vwMain){
        EmptyView = vwMain.findViewById(R.id.EmptyForm);
        MessageEmpty=vwMain.findViewById(R.id.txtEmpty);
    }

    /**
     * Wires the search box, grid, pager and footer, then starts the first load at page 1. Any
     * failure while binding is reported as a toast, because the dialog helper cannot be relied on
     * while the screen is still being built.
     */
    void loadMain_Controls(View vwMain){
        try {
            //GLOBAL PAGE OPTION
            final ImageButton btnOptions = vwMain.findViewById(R.id.btnMenu);
                                            // The header menu button opens PageOptions, the
                                            // add/select/import menu.
                                            btnOptions.setOnClickListener(v -> PageOptions());

            edtWords= vwMain.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            listDoc=vwMain.findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
            vwPager = vwMain.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter= vwMain.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

            // Hardware or soft-keyboard Enter and Search run a new search. Only ACTION_DOWN is
            // handled so one key press triggers one refresh, and returning true consumes the key
            // so the field does not insert a newline.
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) ) {
                    query=Objects.requireNonNull(edtWords.getText()).toString().trim();
                    // A new query always restarts at page 1, because the old page number may not
                    // exist in the filtered results.
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // Restores the last query into a freshly inflated view so the box matches the filter
            // RefreshMethod will apply.
            edtWords.setText(query);
            // Tapping the field opens the app's full on-screen keyboard. Its callback returns a
            // SparseArray with status at 0, message at 1 and text at 2, and a status of "0" means
            // the user confirmed.
            edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords,true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> objResults) {
                            String status = Utils.Number_Map_String(objResults, 0);
                            String msg = Utils.Number_Map_String(objResults, 1);
                            String result = Utils.Number_Map_String(objResults, 2);
                            if(status.equalsIgnoreCase("0")){
                                // Accepted text becomes the query and reloads page 1, the same as
                                // pressing Enter.
                                edtWords.setText(result);
                                    query=result;
                                    RefreshMethod(1);
                                edtWords.requestFocus();
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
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
            // First load for this view, using whatever query was kept from before.
            RefreshMethod(1);
            edtWords.requestFocus();
        }catch (Exception ex){
            // Builds the page menu, a shared task dialog with three of its four buttons in use. A
            // tap runs a normal import, and a long press on Import sends the mem-reset flag to the
            // server as well. Each action dismisses the dialog first, so the next screen or dialog
            // is not stacked on top of it.
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex,"open this screen"), Toast.LENGTH_LONG).show();
        }
    }


    //DROP DOWN DIALOG
    protected void PageOptions() {
        try {
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);

            // get the References of views
            final  TextView txtTitle = dlg.findViewById(R.id.title);
            final ImageButton btnClose = dlg.findViewById(R.id.btnClose);
                                    btnClose.setOnClickListener(v -> dlg.dismiss());
            final   Button btn1 = dlg.findViewById(R.id.btn1);
                    Button btn2 = dlg.findViewById(R.id.btn2);
                    Button btn3 = dlg.findViewById(R.id.btn3);
                    Button btn4 = dlg.findViewById(R.id.btn4);


            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // The fourth button in the shared layout has no action in this menu, so it is hidden.
            btn4.setVisibility(View.GONE);


            btn1.setText(Utils.fromHtml("New Quick Menu"));
            btn2.setText(Utils.fromHtml("Select Product"));
            btn3.setText(Utils.fromHtml("Import Quick Menus"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);




            btn1.setOnClickListener(v -> {
                dlg.dismiss();
                // Null tells DocEdit to build a new entry instead of editing one.
                DocEdit(null);
            });

            btn2.setOnClickListener(v -> {
                dlg.dismiss();
                // Opens the product picker, which comes back through launchActivity and, on status
                // "0", adds the chosen product as a button.
                SelectStock();
            });

            btn3.setOnClickListener(v -> {
                dlg.dismiss();
                actImportRecord(false);//DEFAULT
            });
            // Long press is the only way to request the server's memory reset during import.
            // Returning true stops the normal click from also firing.
            btn3.setOnLongClickListener(v -> {
                dlg.dismiss();
                actImportRecord(true);//MEM RESET
                return true;
            });


            txtTitle.setText(Utils.fromHtml("<b>Menu</b>"));
            dlg.show();
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
    //SHOW EMPTY
    private void ShowRecords(boolean hasHeaders){
        MessageEmpty.setText(Utils.fromHtml("No Stock Found!!"));
        if(hasHeaders){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Writes the footer and rebuilds the page buttons from STKDB.PAGE_NUM and STKDB.TOTAL_PAGES,
     * which the preceding search sets. The footer shows "page/total" when pages exist, otherwise
     * the row count of this result.
     */
    private  void ShowPagination(int pageCurrent, List<STKQuickScan> result){
        if(STKDB.TOTAL_PAGES > 0){
            txtFooter.setText(Utils.fromHtml("<b>"+ STKDB.PAGE_NUM+ "/"+ STKDB.TOTAL_PAGES+"</b>"));
        }else{
            txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));
        }
        // Old buttons are removed on every refresh. Without this, each page change would append
        // another full set.
        vwPager.removeAllViews();
        LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                  lprams.setMargins(5,5,5,5);

        // Buttons appear only with more than one page and a requested page within range; a single
        // page or an out-of-range page leaves the pager empty. Example with 5 pages on page 3:
        // "<<" to 1, then 2, current 3, then 4 and 5, then ">>" to 5. On page 1 of 5: current 1,
        // then 2, then ">>".
        if(STKDB.TOTAL_PAGES > 0 && STKDB.TOTAL_PAGES != 1 && pageCurrent <= STKDB.TOTAL_PAGES){

            int start_page;
            // Local exclusive upper bound for the buttons after the current page. It hides the
            // field of the same name and does not change it.
            int last_page;
            boolean block_current=false;
            // Past page 1, a "<<" jump to page 1 is added and one earlier page is shown. Each
            // button's tag holds its target page, which the shared click handler reads back.
            if(pageCurrent >1){
                start_page   = pageCurrent -1;
                last_page    = pageCurrent +2;

                Button b = new Button(curActivity);
                b.setLayoutParams(lprams);
                b.setTag(1);
                b.setText("<<");
                b.setHint("First Page");
                b.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                vwPager.addView(b);
            }else{
                start_page   = 1;
                last_page    = pageCurrent +2;
                // Sets block_current when the first page is also the last page. Both branches
                // below add the same button.
                if(pageCurrent == STKDB.TOTAL_PAGES){block_current=true;}
            }
            //PRE PAGING
            for(int q=start_page;q<pageCurrent;q++){
                // Guards against page numbers below 1 in the window before the current page.
                if(q >0){
                    Button b = new Button(curActivity);
                    b.setLayoutParams(lprams);
                    b.setTag(q);
                    b.setText(String.valueOf(q));
                    b.setHint("Page "+ q);
                    b.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(b);
                }
            }
            //Add Current Page Number LOCK
            if(!block_current){
                // The current page gets the accent style and no click listener, so re-tapping it
                // does nothing.
                Button b = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                b.setLayoutParams(lprams);
                b.setTag(pageCurrent);
                b.setText(String.valueOf(pageCurrent));
                b.setHint("Page "+ pageCurrent);
                vwPager.addView(b);
            }else{
                Button b = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                b.setLayoutParams(lprams);
                b.setTag(pageCurrent);
                b.setText(String.valueOf(pageCurrent));
                b.setHint("Page "+ pageCurrent);
                vwPager.addView(b);
            }

            //POST PAGING
            for(int w =pageCurrent+1;w<last_page;w++) {
                if(w <= STKDB.TOTAL_PAGES){
                    Button b = new Button(curActivity);
                    b.setLayoutParams(lprams);
                    b.setTag(w);
                    b.setText(String.valueOf(w));
                    b.setHint("Page "+ w);
                    b.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(b);
                }
            }
            //LAST PAGE
            if(pageCurrent < STKDB.TOTAL_PAGES){
                Button b = new Button(curActivity);
                b.setLayoutParams(lprams);
                b.setTag(STKDB.TOTAL_PAGES);
                b.setText(">>");
                b.setHint("Last Page");
                b.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                vwPager.addView(b);
            }
        }
    }

    /**
     * Loads one page of quick-menu entries for the current company, branch, default warehouse and
     * query, then rebuilds the grid. The search runs on Rx's single shared worker thread, and
     * results are applied on the main thread.
     */
    private void RefreshMethod(int pageCurrent) {
        // Recorded before loading, so later saves, deletes and returned picks reload the page the
        // user asked for.
        last_page=pageCurrent;
        if (searchDisposable != null) searchDisposable.dispose();
        // The loading indicator stays up until onNext hides it.
        curActivity.dlg.StatusView(true,"Loading Records...");
        // Make the call using RxJava
        Observable.fromCallable(() -> {
                    //LOAD DATA (RxJava will run this async)
                    List<STKQuickScan> r = new ArrayList<>();
                    // Database exceptions are caught here and produce an empty list, so the grid
                    // shows the empty panel rather than reaching onError. Errors reported by the
                    // database itself surface through STKDB.DBERROR after rendering.
                    try {

                        r = STKDB.searchSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH,query,pageCurrent,page_max);

                    } catch (Exception e) { e.fillInStackTrace();}
                    return r;
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKQuickScan>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {disposables.add(d); searchDisposable = d;}

                    @Override
                    public void onNext(@NonNull List<STKQuickScan> result) {
                        // Called on main thread
                        curActivity.dlg.StatusView(false,"");
                        try {

                                // Pagination is drawn first, reading the page counters the search
                                // just set on STKDB.
                                ShowPagination(pageCurrent,result);
                                // A new adapter is built for each page. The click listener reads
                                // objAdapter, so it always resolves positions against the list on
                                // screen.
                                objAdapter=new GridQuickMenuAdapter(getContext(), result);
                                listDoc.setAdapter(objAdapter);
                                listDoc.setOnItemClickListener((parent, itemView, position, id) -> {
                                    try {
                                        STKQuickScan p= objAdapter.getItem(position);
                                        if(p != null){
                                           // Opens the actions dialog for the tapped entry.
                                           DocOptions(p);
                                        }else{
                                            curActivity.dlg.ErrorDialog("Invalid Quick Menu");
                                        }
                                    } catch (Exception e) { e.fillInStackTrace();}
                                });
                                // An empty result shows the empty panel instead of the grid.
                                ShowRecords(!result.isEmpty());

                                // The database keeps its last error message in DBERROR. It is
                                // shown after the grid is drawn, so the user sees both the data
                                // and the error.
                                if(!STKDB.DBERROR.isEmpty()){
                                    curActivity.dlg.ErrorDialog(STKDB.DBERROR);
                                }

                            }catch (Exception ex){
                                // Any failure while rendering falls back to the empty panel, so a
                                // half-built grid is never left visible.
                                ShowRecords(false);
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Called on main thread if the Callable throws
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Downloads quick-menu entries and then their sub-menu entries from the server in pages of
     * 1000 and stores each locally. When resetMem is set, every request carries mem-reset=Y. The
     * background work returns a SparseArray with a status code at 0 and an HTML message at 1,
     * which onNext turns into a dialog.
     */
    void actImportRecord(boolean resetMem) {
        try{
            curActivity.dlg.StatusView(true,"Please wait...");
            Observable.fromCallable(() -> {
                        SparseArray<String> objResults = new SparseArray<>();
                        try{

                            // Without a registered profile there is no company or branch to import
                            // for, so the import stops with code E-0006.
                            if(GENESIS.CurrentProfile==null){
                                objResults.put(0,"E-0006");
                                objResults.put(1,"Sorry, App is Not Registered!");
                                return objResults;
                            }

                            // Keeps the current value of the global license-skip flag, sets it to
                            // "Y" for the import requests, and restores it after both stages.
                            String key_API_LICENSE_CHECK      = GENESIS.API_LICENSE_SKIP;
                                                               GENESIS.API_LICENSE_SKIP    ="Y";

                            // Company and branch are upper-cased once and sent with every page
                            // request. They also fill in any downloaded record that has no
                            // company.
                            final String Active_Symbol    = GENESIS.CurrentProfile.CO.toUpperCase();
                            final String Active_Branch    = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            StringBuilder sResultsError = new StringBuilder();
                            StringBuilder sResultsSuccess = new StringBuilder();
                            boolean ERROR = false;
                             //CLEAR BUTTON IMAGES
                            imgDB.clearButtonImages();

                            // Set up variables for HTTP connection
                            StringBuilder JsonURL_SRC = new StringBuilder().append(GENESIS.connection.ServerURL);
                            JsonURL_SRC.append("V2");
                            String SERVERURL = JsonURL_SRC.toString();

                            //SETUP MAIN OBJECT
                            GENESIS.connection.getMainPostObject();

                            /*
                             * ============================================
                             * PRIMARY DATA PULL (REFERENCE DATA FROM SERVER)
                             * ============================================
                             * */
                            // Fetch all quick scans from server in paged batches if needed
                            int result_page = 1;
                            // Starts at 1 so the loop runs at least once. The first response
                            // replaces it with the server's TOTAL_PAGES.
                            int result_page_end = 1;
                            int imported_records = 0;
                            // Page size sent to the server. The progress text shows the same 1000
                            // after the page counter.
                            String filter_Page_Size = String.valueOf(1000);

                            // Stage one pulls the main quick-menu entries. The loop runs while the
                            // next page number is within the server's page count and no error has
                            // occurred.
                            do {
                                // Progress text reads "[n]" on the first request and "[n/total]"
                                // once the total is known, for example "[2/3]".
                                curActivity.dlg.publishStatus(new StringBuilder()
                                        .append("Importing <strong>Quick Scans [")
                                        .append(result_page)
                                        .append(result_page_end > 1 ? "/" + result_page_end : "")
                                        .append("]*")
                                        .append(1000)
                                        .append("</strong>...")
                                        .toString());

                                String JsonURL = Utils.CombineURL(SERVERURL, "LOCAL-STOCK/STKQUICKSCAN");

                                ListMultimap<String, String> form = ArrayListMultimap.create();
                                //FILTERS - PAGINATIONS
                                //BATCH PULL
                                form.put("co", Active_Symbol);
                                form.put("branch", Active_Branch);

                                form.put("page", String.valueOf(result_page));
                                form.put("pagemax", filter_Page_Size);
                                form.put("pagination","Y");
                                if (resetMem) {form.put("mem-reset", "Y");}
                                // Adds the connection's global request parameters on top of the
                                // paging filters before sending.
                                form = GENESIS.connection.AddGlobalParams(form,false);
                                JsonObject result =GENESIS.connection.web.HttpRequestJsonObject(JsonURL, form, "");
                                if(result != null){
                                    // The server reports success as CODE "0". Any other code stops
                                    // the loop and adds the server MESSAGE, tagged with the
                                    // endpoint name, to the error list.
                                    if(ObjectJsonUtils.JSON_String(result,"CODE").equalsIgnoreCase("0")){
                                        if (result.get("RESULT") instanceof JsonArray) {
                                            JsonArray ResultArray   = result.getAsJsonArray("RESULT");
                                            // Page count, total record count and current page come
                                            // from the response. result_page is reset to the
                                            // server's PAGE and then moved one page on, so paging
                                            // follows the server. Example: a reply of PAGE 1 with
                                            // TOTAL_PAGES 3 asks for 2 next, and after page 3 the
                                            // counter reaches 4 and the loop ends.
                                            result_page_end         = ObjectJsonUtils.JSON_Int(result,"TOTAL_PAGES");
                                            imported_records        = ObjectJsonUtils.JSON_Int(result,"RESULT_TOTAL");
                                            result_page             = ObjectJsonUtils.JSON_Int(result,"PAGE");
                                            for (int l = 0; l < ResultArray.size(); l++) {
                                                JsonObject ex_object = ResultArray.get(l).getAsJsonObject();
                                                if (ex_object != null) {
                                                    STKQuickScan objLoc = JSONObjectConvert.JSON2QUICKSCAN(ex_object);
                                                    // A record without a company gets the active company
                                                    // and branch, so it is found by the local search.
                                                    if(objLoc.CO.isEmpty()){
                                                        objLoc.CO=Active_Symbol;
                                                        objLoc.BRANCH=Active_Branch;
                                                    }
                                                    STKDB.updateSTKQuickScan(objLoc,false);
                                                }
                                            }
                                             result_page = result_page + 1;
                                        }else{
                                            ERROR=true;
                                        }
                                    }else{
                                         ERROR=true;
                                         sResultsError.append("[STKQUICKSCAN]");
                                         sResultsError.append(ObjectJsonUtils.JSON_String(result,"MESSAGE"));
                                         sResultsError.append("<br/>");
                                    }
                                }else{
                                    // A null response also stops the loop without adding text to
                                    // the error list.
                                    ERROR=true;
                                }
                            } while (result_page <= result_page_end && !ERROR);

                        // Reports the server's RESULT_TOTAL from the last reply, not a count of
                        // rows stored. Nothing is reported when it is zero.
                        if(imported_records>0){
                            sResultsSuccess.append("Quick Scans <strong>");
                            sResultsSuccess.append(imported_records);
                            sResultsSuccess.append("</strong> Imported!<br/>");
                        }

                        // Counters and the error flag are reset so stage two pages from 1 on its
                        // own. Errors and successes from stage one stay in the shared builders.
                        result_page = 1;
                        result_page_end = 1;
                        imported_records = 0;
                        ERROR = false;

                        // Stage two pulls sub-menu entries with the same paging and error rules,
                        // storing each one through updateSTKQuickScanSubMenu.
                        do {
                            curActivity.dlg.publishStatus(new StringBuilder()
                                    .append("Importing <strong>Quick Scans Sub [")
                                    .append(result_page)
                                    .append(result_page_end > 1 ? "/" + result_page_end : "")
                                    .append("]*")
                                    .append(1000)
                                    .append("</strong>...")
                                    .toString());

                            String JsonURL = Utils.CombineURL(SERVERURL, "LOCAL-STOCK/STKQUICKSCANSUBMENU");

                            ListMultimap<String, String> form = ArrayListMultimap.create();
                            //FILTERS - PAGINATIONS
                            //BATCH PULL

                            form.put("co", Active_Symbol);
                            form.put("branch", Active_Branch);

                            form.put("page", String.valueOf(result_page));
                            form.put("pagemax", filter_Page_Size);
                            form.put("pagination","Y");
                            if (resetMem) {form.put("mem-reset", "Y");}
                            form = GENESIS.connection.AddGlobalParams(form,false);


                            JsonObject result =GENESIS.connection.web.HttpRequestJsonObject(JsonURL, form, "");
                            if(result != null){
                                if(ObjectJsonUtils.JSON_String(result,"CODE").equalsIgnoreCase("0")){
                                    if (result.get("RESULT") instanceof JsonArray) {
                                        JsonArray ResultArray   = result.getAsJsonArray("RESULT");
                                        result_page_end         = ObjectJsonUtils.JSON_Int(result,"TOTAL_PAGES");
                                        imported_records        = ObjectJsonUtils.JSON_Int(result,"RESULT_TOTAL");
                                        result_page             = ObjectJsonUtils.JSON_Int(result,"PAGE");
                                        for (int l = 0; l < ResultArray.size(); l++) {
                                            JsonObject ex_object = ResultArray.get(l).getAsJsonObject();
                                            if (ex_object != null) {
                                                STKQuickScan objLoc = JSONObjectConvert.JSON2QUICKSCAN(ex_object);
                                                if(objLoc.CO.isEmpty()){
                                                    objLoc.CO=Active_Symbol;
                                                    objLoc.BRANCH=Active_Branch;
                                                }
                                                STKDB.updateSTKQuickScanSubMenu(objLoc,false);
                                            }
                                        }
                                        result_page = result_page + 1;
                                    }else{
                                        ERROR=true;
                                    }
                                }else{
                                    ERROR=true;
                                    sResultsError.append("[STKQUICKSCANSUBMENU]");
                                    sResultsError.append(ObjectJsonUtils.JSON_String(result,"MESSAGE"));
                                    sResultsError.append("<br/>");
                                }
                            }else{
                                ERROR=true;
                            }
                        } while (result_page <= result_page_end && !ERROR);

                        if(imported_records>0){
                            sResultsSuccess.append("Quick Scans Sub <strong>");
                            sResultsSuccess.append(imported_records);
                            sResultsSuccess.append("</strong> Imported!<br/>");
                        }

                        GENESIS.API_LICENSE_SKIP=key_API_LICENSE_CHECK;

                        // Any collected server error makes the status "X". Otherwise the status is
                        // "0", with either the success summary or a notice that nothing was
                        // imported.
                        if(!sResultsError.toString().isEmpty()){
                            objResults.put(0,"X");
                            objResults.put(1, sResultsError.toString());
                        }else{
                            objResults.put(0,"0");
                            if(sResultsSuccess.toString().isEmpty()){
                                objResults.put(1,"Done, nothing Found To Imported");
                            }else{
                                objResults.put(1, sResultsSuccess.toString());
                            }
                        }
                        }catch (Exception ex){
                            ex.fillInStackTrace();
                            objResults.put(0,"E-0006");
                            objResults.put(1,UserMessage.friendly(ex));
                            objResults.put(2,"");
                        }
                        return objResults;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {disposables.add(d);}

                        @Override
                        public void onNext(@NonNull SparseArray<String> objResults) {
                            try {
                                curActivity.dlg.StatusView(false,"");
                                String status;
                                String msg;
                                status = Utils.Number_Map_String(objResults,0);
                                msg = Utils.Number_Map_String(objResults,1);
                                // An empty status code is treated as an error.
                                if(status.isEmpty()){
                                    curActivity.dlg.ErrorDialog(msg);
                                }else{
                                    if(status.equalsIgnoreCase("0")){
                                        // After a successful import the list reloads at page 1
                                        // once the dialog closes, or if the dialog reports an
                                        // error, because imported rows may change the page count.
                                        curActivity.dlg.SuccessDialog(msg, new DialogUtils.DialogListenerCallback() {
                                            @Override public void onClose() { RefreshMethod(1);}

                                            @Override public void onError(Throwable error) { RefreshMethod(1);}
                                        });
                                    }else{
                                        curActivity.dlg.ErrorDialog(msg);
                                    }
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
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }


    /**
     * Shows the actions for one grid entry: open, edit or delete. Open depends on the entry type.
     * Entries with a stock code open the stock view with a freshly loaded STKMaster, and others
     * open the sub-menu screen with this entry. Both go through launchActivity, so returned
     * statuses are handled the same way.
     */
    protected void DocOptions(STKQuickScan objLoc){
        try{

            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);

            // get the References of views
            final  TextView txtTitle = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
            final ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());
            final   Button btn1 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            final  Button btn2 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            final  Button btn3 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            final   Button btn4 = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn4);


            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.GONE);

            // Stock entries open their product and others open their sub-menu, so the first
            // button's label follows the same STOCKCODE test.
            if(!objLoc.STOCKCODE.isEmpty()){
                btn1.setText(Utils.fromHtml("Stock View"));
            }else{
                btn1.setText(Utils.fromHtml("Products"));
            }

            btn2.setText(Utils.fromHtml("Edit"));
            btn3.setText(Utils.fromHtml("Delete"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.edit_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.delete_50), null, null);



            btn1.setOnClickListener(v -> {
                if(!objLoc.STOCKCODE.isEmpty()){
                    // The stock record is loaded with the session's company and branch, not the
                    // entry's own.
                    STKMaster objStk = STKDB.getSTKMaster( session.CO,  session.BRANCH,objLoc.STOCKCODE,objLoc.LINKCODE);
                    Intent i = new Intent(curActivity, StockViewActivity.class);
                    i.putExtra("STKMASTER", objStk);
                    launchActivity.launch(i);
                }else{
                    Intent i = new Intent(curActivity, QuickStkSubMenuActivity.class);
                    i.putExtra("STKQUICKMENU", objLoc);
                    launchActivity.launch(i);
                }
                dlg.dismiss();
            });
            btn2.setOnClickListener(v -> {
                DocEdit(objLoc);
                    dlg.dismiss();
            });

            btn3.setOnClickListener(v -> {
                // Deletes by record id. Only on success is a REMOVE trigger written and the
                // entry's sub-menu rows, matched by company, branch and menu code, deleted.
                if (STKDB.deleteSTKQuickScan(objLoc.RECID)) {
                    myDB.createAppTrigger(objLoc.CO, objLoc.BRANCH, "STKQCKMENU", "REMOVE", "", "", objLoc.STOCKCODE, objLoc.LINKCODE,  objLoc.MENUCODE,"","");
                    STKDB.deleteSTKQuickScanSubMenu(objLoc.CO,objLoc.BRANCH,objLoc.MENUCODE);
                    // When the deleted entry was the only one on a page after the first, the
                    // previous page is reloaded. Example: one item on page 3 reloads page 2.
                    // Otherwise the current page is reloaded.
                    RefreshMethod(objAdapter != null && objAdapter.getCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                }else{
                    curActivity.dlg.ErrorDialog("Whoops, Failed To Remove Quick Menu!");
                }
                dlg.dismiss();
            });


            // Title preference: link code first, then stock code, then menu code if both are
            // empty. Example: stock "A1" with link "B2" shows "#B2".
            String strName =objLoc.STOCKCODE;
            if(!objLoc.LINKCODE.isEmpty()){
                strName =objLoc.LINKCODE;
            }

            if(strName.isEmpty() && !objLoc.MENUCODE.isEmpty()){
                strName =objLoc.MENUCODE;
            }

            txtTitle.setText(Utils.fromHtml("<b>#"+ strName+"</b>"));
            dlg.show();
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Opens the add/edit form. A null argument creates a new entry with the current profile's
     * company and branch, and an existing entry is updated in place. The type spinner decides
     * which fields are visible, but Save reads every field whatever its visibility. Each text
     * field opens the app's keyboard dialog on tap.
     */
    protected void DocEdit(STKQuickScan objLoc){
        try{

            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.standalonetill.R.layout.dialog_quickscan);

            // get the References of views
            final  TextView txtTitle = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
            final ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());
            final   Button btn = dlg.findViewById(za.co.melsania.standalonetill.R.id.button);

            View vwLinkCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.vwLinkCode);
            View vwStockCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.vwStockCode);
            View vwMenuCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.vwMenuCode);
            View vwQuantity = dlg.findViewById(za.co.melsania.standalonetill.R.id.vwQuantity);
            View vwDescription1 = dlg.findViewById(za.co.melsania.standalonetill.R.id.vwDescription1);

            TextInputEditText edtQuantity = dlg.findViewById(za.co.melsania.standalonetill.R.id.edtQuantity);
            TextInputEditText edtShortName = dlg.findViewById(za.co.melsania.standalonetill.R.id.edtShortName);
            TextInputEditText edtDescription1 = dlg.findViewById(za.co.melsania.standalonetill.R.id.edtDescription1);
            TextInputEditText edtMenuCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.edtMenuCode);
            TextInputEditText edtLinkCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.edtLinkCode);
            TextInputEditText edtStockCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.edtStockCode);
            TextInputEditText edtSeq = dlg.findViewById(za.co.melsania.standalonetill.R.id.edtSeq);
            Spinner spType = dlg.findViewById(za.co.melsania.standalonetill.R.id.spType);

            // Type-specific fields start hidden. The spinner listener shows the right ones once a
            // selection is made below.
            vwLinkCode.setVisibility(View.GONE);
            vwStockCode.setVisibility(View.GONE);
            vwMenuCode.setVisibility(View.GONE);
            vwQuantity.setVisibility(View.GONE);
            vwDescription1.setVisibility(View.GONE);



            spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Reads the type code from the selected spinner text with StripCode. "M" shows
                    // only the menu code; any other type shows link code, stock code, quantity and
                    // description.
                    if(Utils.StripCode(spType.getSelectedItem().toString()).equalsIgnoreCase("M")){
                        vwLinkCode.setVisibility(View.GONE);
                        vwStockCode.setVisibility(View.GONE);
                        vwMenuCode.setVisibility(View.VISIBLE);
                        vwQuantity.setVisibility(View.GONE);
                        vwDescription1.setVisibility(View.GONE);
                    }else{
                        vwLinkCode.setVisibility(View.VISIBLE);
                        vwStockCode.setVisibility(View.VISIBLE);
                        vwMenuCode.setVisibility(View.GONE);
                        vwQuantity.setVisibility(View.VISIBLE);
                        vwDescription1.setVisibility(View.VISIBLE);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });

            btn.setOnClickListener(v -> {
                try {
                    STKQuickScan objLocSAVE;
                    // A null objLoc means a new entry. Otherwise the object passed in, the grid
                    // item itself, is edited directly.
                    if(objLoc==null){
                        objLocSAVE = new STKQuickScan();
                        objLocSAVE.CO        = GENESIS.CurrentProfile.CO;
                        objLocSAVE.BRANCH    = GENESIS.CurrentProfile.BRANCH;
                    }else{
                        objLocSAVE = objLoc;
                    }
                    // Empty or non-numeric sequence text is passed to String2Int. The result is
                    // treated as unset when it is zero or less.
                    objLocSAVE.BUTTONSEQ      = Utils.String2Int(Objects.requireNonNull(edtSeq.getText()).toString());
                    objLocSAVE.QUANTITY         = Utils.String2Float(Objects.requireNonNull(edtQuantity.getText()).toString());
                    objLocSAVE.STOCKCODE       = Objects.requireNonNull(edtStockCode.getText()).toString();
                    objLocSAVE.LINKCODE       = Objects.requireNonNull(edtLinkCode.getText()).toString();
                    objLocSAVE.MENUCODE       = Objects.requireNonNull(edtMenuCode.getText()).toString();
                    objLocSAVE.ShortName  = Objects.requireNonNull(edtShortName.getText()).toString();
                    objLocSAVE.DESCRIPTION1   = Objects.requireNonNull(edtDescription1.getText()).toString();
                    objLocSAVE.ITEMTYPE   = Utils.StripCode(spType.getSelectedItem().toString());
                    // An unset sequence becomes one past the highest stored sequence for this
                    // company and branch, so the button goes last.
                    if(objLocSAVE.BUTTONSEQ<=0){
                        objLocSAVE.BUTTONSEQ= STKDB.LAST_STKQuickScan_SEQ(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "");
                        objLocSAVE.BUTTONSEQ=objLocSAVE.BUTTONSEQ+1;
                    }
                      //VALIDATION
                    if(!objLocSAVE.STOCKCODE.isEmpty()){
                        STKMaster p= STKDB.getSTKMaster(objLocSAVE.CO,objLocSAVE.BRANCH,objLocSAVE.STOCKCODE,objLocSAVE.LINKCODE);
                        if(p==null){
                            curActivity.dlg.ErrorDialog("Whoops, Stock["+objLocSAVE.STOCKCODE+"/"+objLocSAVE.LINKCODE+"] Not Found!");
                            return;
                        }
                    }
                        //SAVE
                    if(STKDB.updateSTKQuickScan_ID(objLocSAVE,false)){
                        myDB.createAppTrigger(objLocSAVE.CO,objLocSAVE.BRANCH,"STKQCKMENU","UPDATE","","",objLocSAVE.STOCKCODE,objLocSAVE.LINKCODE,objLocSAVE.MENUCODE,"","");
                        RefreshMethod(last_page);
                    }else{
                        curActivity.dlg.ErrorDialog("Whoops, Failed To Save Quick Menu!");
                    }
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
                dlg.dismiss();
            });

            edtDescription1.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtDescription1,true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> objResults) {
                            String status = Utils.Number_Map_String(objResults, 0);
                            String msg = Utils.Number_Map_String(objResults, 1);
                            String result = Utils.Number_Map_String(objResults, 2);
                            if(status.equalsIgnoreCase("0")){
                                edtDescription1.setText(result);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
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

            edtShortName.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtShortName,true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> objResults) {
                            String status = Utils.Number_Map_String(objResults, 0);
                            String msg = Utils.Number_Map_String(objResults, 1);
                            String result = Utils.Number_Map_String(objResults, 2);
                            if(status.equalsIgnoreCase("0")){
                                edtShortName.setText(result);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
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

            edtMenuCode.setOnClickListener(v -> {
                // The menu code can only be typed for a new entry. For an existing one the field
                // is disabled and the keyboard is not opened.
                if(objLoc==null){
                    try {
                        Utils.OpenFullKeyboard(curActivity, edtMenuCode,true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> objResults) {
                                String status = Utils.Number_Map_String(objResults, 0);
                                String msg = Utils.Number_Map_String(objResults, 1);
                                String result = Utils.Number_Map_String(objResults, 2);
                                if(status.equalsIgnoreCase("0")){
                                    edtMenuCode.setText(result);
                                }else{
                                    curActivity.dlg.ErrorDialog(msg);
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
                }
            });

            edtLinkCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtLinkCode,true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> objResults) {
                            String status = Utils.Number_Map_String(objResults, 0);
                            String msg = Utils.Number_Map_String(objResults, 1);
                            String result = Utils.Number_Map_String(objResults, 2);
                            if(status.equalsIgnoreCase("0")){
                                edtLinkCode.setText(result);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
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


            edtStockCode.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtStockCode,true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> objResults) {
                            String status = Utils.Number_Map_String(objResults, 0);
                            String msg = Utils.Number_Map_String(objResults, 1);
                            String result = Utils.Number_Map_String(objResults, 2);
                            if(status.equalsIgnoreCase("0")){
                                edtStockCode.setText(result);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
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

            edtSeq.setOnClickListener(v -> {
                try {
                    // Numeric keyboard seeded with the current sequence. The field's hint is used
                    // as the keyboard's title argument.
                    Utils.OpenNumberKeyboard(curActivity, 10,Objects.requireNonNull(edtSeq.getHint()).toString(),true,Utils.String2Float(Objects.requireNonNull(edtSeq.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> objResults) {
                            String status = Utils.Number_Map_String(objResults, 0);
                            String msg = Utils.Number_Map_String(objResults, 1);
                            String result = Utils.Number_Map_String(objResults, 2);
                            if(status.equalsIgnoreCase("0")){
                                edtSeq.setText(result);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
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

            edtQuantity.setOnClickListener(v -> {
                try {
                    // Same numeric keyboard as the sequence field, seeded with the current
                    // quantity.
                    Utils.OpenNumberKeyboard(curActivity, 18,Objects.requireNonNull(edtQuantity.getHint()).toString(),true,Utils.String2Float(Objects.requireNonNull(edtQuantity.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> objResults) {
                            String status = Utils.Number_Map_String(objResults, 0);
                            String msg = Utils.Number_Map_String(objResults, 1);
                            String result = Utils.Number_Map_String(objResults, 2);
                            if(status.equalsIgnoreCase("0")){
                                edtQuantity.setText(result);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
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


            // Fills the form from the existing entry. Types M, R and N select spinner row 1; any
            // other type selects row 0. Setting the spinner also drives field visibility through
            // the listener above.
            if(objLoc!=null){
                String strName =objLoc.STOCKCODE;
                if(!objLoc.LINKCODE.isEmpty()){
                    strName =objLoc.LINKCODE;
                }

                if(strName.isEmpty() && !objLoc.MENUCODE.isEmpty()){
                    strName =objLoc.MENUCODE;
                }
                txtTitle.setText(Utils.fromHtml("EDIT <b>#"+ strName+"</b>"));
                if(objLoc.ITEMTYPE.equalsIgnoreCase("M") || objLoc.ITEMTYPE.equalsIgnoreCase("R") || objLoc.ITEMTYPE.equalsIgnoreCase("N")){
                    spType.setSelection(1);
                }else{
                    spType.setSelection(0);
                }
                edtQuantity.setText(Utils.formatWeight(objLoc.QUANTITY));
                edtShortName.setText(objLoc.ShortName);
                edtDescription1.setText(objLoc.DESCRIPTION1);
                edtMenuCode.setText(objLoc.MENUCODE);
                edtLinkCode.setText(objLoc.LINKCODE);
                edtStockCode.setText(objLoc.STOCKCODE);
                edtSeq.setText(String.valueOf(objLoc.BUTTONSEQ));
                // Menu code is locked when editing, since sub-menu rows are found by it.
                edtMenuCode.setEnabled(false);
            }else{
                // New entries default to spinner row 1, a menu, so only the menu code field is
                // shown at first.
                spType.setSelection(1);//MENU
                edtMenuCode.setEnabled(true);
                txtTitle.setText(Utils.fromHtml("<b>NEW</b>"));
            }

            dlg.show();
        }catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Opens the product picker, excluding products that already have a quick-menu button. Pages 0
     * and 0 are passed to searchSTKQuickScan to fetch entries with no query filter. For each stock
     * entry, the link code is used if present, otherwise the stock code. A product picked there
     * comes back through launchActivity and is added under status "0".
     */
    protected void SelectStock(){


        //IGNORE CODES;
        List<STKQuickScan> ignoreArray = STKDB.searchSTKQuickScan(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFWH,"",0,0);
        List<String> skuCodes = new ArrayList<>();
        Log.e("IGNORE_CODE_A",ignoreArray.size() + " TOT");
        // Only entries with a stock code are excluded. Menu-type entries have none, so they add
        // nothing.
        for(STKQuickScan p : ignoreArray){
            if(!p.STOCKCODE.isEmpty()){
                if(!p.LINKCODE.isEmpty()){
                    skuCodes.add(p.LINKCODE);
                    Log.e("IGNORE_CODE_L",p.LINKCODE);
                }else{
                    skuCodes.add(p.STOCKCODE);
                    Log.e("IGNORE_CODE_S",p.STOCKCODE);
                }
            }
        }
        Intent i = new Intent(curActivity, SelectStockActivity.class);
                    i.putExtra("USERCODE", session.USERCODE);
                    i.putExtra("SELECTABLE",true);
                    i.putExtra("IGNORE_CODES",skuCodes.toArray(new String[0]));
        launchActivity.launch(i);
    }

    /**
     * Closes the hub and stock databases. Each close has its own try, so a failure on one still
     * lets the other close.
     */
    void CloseAllDB(){
        try { if (myDB != null) {myDB.close();} }catch (Exception e){ e.fillInStackTrace();}
        try { if (STKDB != null) {STKDB.close();} }catch (Exception e){ e.fillInStackTrace();}
    }
    //FLOW FORCE CLOSED
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onDestroy() {
        // Subscriptions are cancelled before teardown, so no pending result tries to update
        // destroyed views.
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Databases are closed whenever the fragment pauses.
        CloseAllDB();
    }

    //DEFAULT STRUCTURE
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up shared state before any view logic. loadMain_Controls starts a search that needs
        // STKDB and session, and its results are rendered into the empty views, so the order of
        // the calls below matters. Without a host activity nothing is bound and only a toast is
        // shown.
        View vwMain = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_quick_menu, container, false);
        curActivity=(MyAppActivity) getActivity();
        if(curActivity !=null){
            curActivity.setTitle("Quick Menu");
            // A fresh dialog helper is attached to the activity. Every error, success and status
            // dialog in this fragment goes through it.
            curActivity.dlg=new DialogUtils(curActivity);
            STKDB= stockDB.getInstance(curActivity);
            myDB= hubDB.getInstance(curActivity);
            imgDB= sysimgDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext());
            loadHeader_Controls(vwMain);//GLOBAL
            loadEmpty_Controls(vwMain);
            loadMain_Controls(vwMain);

        }else{
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return vwMain;
    }
}
