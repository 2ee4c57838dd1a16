/*
 * Shows the branch's delivery tasks one page at a time and lets the user create a new delivery job
 * from a chosen order, quotation or invoice. onCreate sets up the session, the database handles
 * and the controls, and loadMain_Controls ends by calling RefreshMethod(1). RefreshMethod runs the
 * DOCDB search off the main thread, then rebuilds the list adapter and, through ShowPagination,
 * the pager buttons from the paging fields DOCDB leaves behind. DocMenu starts
 * SelectDocumentActivity through launchActivity. The result handler passes a returned DOCHeader to
 * NewJob, which opens a form prefilled from that header and its source branch. On submit the form
 * goes to GENESIS.connection.CreateDocShipment, the returned task is stored in DOCDB, and the list
 * reloads from page 1.
 */
package za.co.melsania.standalonetill.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.DocumentUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DOCDeliveryTasks;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.LoaderActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.RecyclerDOCDeliveryTasksAdapter;

public class DeliveryJobsActivity extends GlobalTerminal {
    //region class variables
    private String query;
    /**
     * Type filter for the search. RefreshMethod rebuilds it on every call from the spTypes item
     * text run through Utils.StripCode, and uses "" when that returns null.
     */
    private String queryType;
    /**
     * Status filter, rebuilt on every RefreshMethod call from the spStatus item. spStatus has no
     * selection listener, so a new status is applied only on the next refresh, which can come from
     * a search, the type spinner, a swipe or a pager button.
     */
    private String queryStatus = "";
    /*Variables*/
    //List of events
    private TextInputEditText edtWords;
    /**
     * Result list. It gets a new adapter after every search, which also returns the scroll
     * position to the top.
     */
    private RecyclerView listDoc;
    private Spinner spTypes;
    private Spinner spStatus;
    /**
     * Pull-to-refresh container. Its own spinner is switched off at once, and the loading state is
     * shown through dlg.StatusView instead.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the pager buttons that ShowPagination clears and builds again for every result.
     */
    private LinearLayout vwPager;

    /**
     * Page most recently asked of RefreshMethod. Swipe-to-refresh reloads this page rather than
     * page 1, so the user stays where they were.
     */
    int last_page = 1;
    /**
     * Rows per page, passed to the search as its page size; with 10, page 3 covers rows 21 to 30
     * if the database pages that way.
     */
    final int page_max = 10;
    /**
     * Subscription of the search now running. RefreshMethod disposes it before it starts another,
     * so an older, slower result is never delivered over a newer one.
     */
    private Disposable searchDisposable;
    /**
     * Adapter for the page now shown, replaced on each successful search.
     */
    RecyclerDOCDeliveryTasksAdapter objAdapter;
    /**
     * Footer that shows "page/total" when DOCDB reports pages, otherwise the number of records
     * returned.
     */
    TextView txtFooter;
    //endregion

    //Binds
    void loadHeader_Controls() {
        // txtLogo is an inherited field; it is bound here so the screen title can be set below.
        txtLogo = (TextView) findViewById(R.id.txtHeader);

        // The header back button goes through Out(), which only finishes the activity.
        Button btnBack = (Button) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> Out());

        txtLogo.setText(Utils.fromHtml("Delivery Jobs"));
    }

    /**
     * Binds the empty-state view and its message, which ShowRecords relies on. Any exception here
     * is caught and only has its stack trace refreshed, so nothing is shown to the user.
     */
    void loadEmpty_Controls() {
        try {
            EmptyView = findViewById(R.id.EmptyForm);

            MessageEmpty = (TextView) findViewById(R.id.txtEmpty);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Switches between the list and the empty-state view. The empty message is rewritten on every
     * call, even when rows are shown, so it is ready whenever the view flips.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No Delivery Job Found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
        // Focus goes back to the search box after every result, so the next Enter or Search key
        // reaches the key listener in loadMain_Controls.
        edtWords.requestFocus();
    }


    /**
     * Binds the main controls, then attaches listeners, then fills the spinners, and finally loads
     * page 1. Setting the spTypes adapter can also fire its selection callback once layout
     * happens, which starts a second RefreshMethod(1). searchDisposable makes that later call win
     * over the explicit one.
     */
    void loadMain_Controls() {
        //Edittext
        edtWords = (TextInputEditText) findViewById(R.id.edtWords);
        //List
        listDoc = (RecyclerView) findViewById(R.id.lstEvents);
        //Buttons
        Button btnEdit = (Button) findViewById(R.id.btnEdit);
        //Spinner
        spTypes = (Spinner) findViewById(R.id.spTypes);
        // Status spinner: it is read only inside RefreshMethod and has no listener of its own.
        spStatus = (Spinner) findViewById(R.id.spStatus);
        //Swipe Refresh
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(za.co.melsania.genesissystems.R.id.swiperefresh);
        vwPager = (LinearLayout) findViewById(R.id.pagePager);
        txtFooter = (TextView) findViewById(R.id.txtFooter);

        // A vertical linear layout with default add and remove animations for the task rows.
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The indicator is cleared before reloading because RefreshMethod shows its own loading
        // view. Reloading last_page keeps the current page, so on page 4 a swipe asks for page 4
        // again.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });
        //Button click listeners

        btnEdit.setOnClickListener(view -> DocMenu());
        // Only key-down of Enter or Search counts. Returning true consumes the key, so the key-up
        // or a second event does not fall through to the default handling.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                // The typed text becomes the query and the box is cleared. An empty entry still
                // sets query to "" without reloading, so the list keeps its old rows until the
                // next refresh drops the word filter.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                edtWords.setText("");
                if (!query.isEmpty()) {
                    RefreshMethod(1);
                }
                return true;
            }
            return false;
        });
        // Tapping the box opens the app's full keyboard. Its result array carries a status at
        // index 0, a message at 1 and the entered value at 2.
        edtWords.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        final String Status = Utils.Number_Map_String(result, 0);
                        final String Message = Utils.Number_Map_String(result, 1);
                        final String value = Utils.Number_Map_String(result, 2);
                        // A status of "0" is the case that accepts the value: a non-empty value
                        // becomes the query and starts a search at page 1. Any other status shows
                        // the message in an error dialog.
                        final boolean is_Invalid = Status.equalsIgnoreCase("0");
                        if (is_Invalid) {
                            query = value;
                            if (!query.isEmpty()) {
                                RefreshMethod(1);
                                edtWords.setText("");
                            }
                        } else {
                            dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable ex) {
                        // A keyboard failure is shown as a short-lived toast, not as a dialog, so
                        // this screen stays usable.
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });
            } catch (final Exception ex) {
                Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
            }
        });

        // Each type selection re-reads the search box and reloads from page 1. The box is cleared
        // after every search, so choosing a type usually resets the word filter to "".
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int i, long l) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        // One type entry only. Its display text is passed through Utils.StripCode in RefreshMethod
        // before it is used as queryType.
        String[] TDRS = new String[]{"XY - XY Locate"};
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, TDRS);
        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spTypes.setAdapter(dataAdapter);

        // Each status entry is shown with a code prefix, and RefreshMethod passes the selected
        // entry's text through Utils.StripCode to form queryStatus.
        String[] statuses = new String[]{"0 - Pending Acceptance", "1 - Accepted", "2 - Declined", "3 - Shopping", "4 - En route to client", "5 - Delivered", "6 - Cancelled"};
        ArrayAdapter<String> statusAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, statuses);
        // Drop down layout style - list view with radio button
        statusAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spStatus.setAdapter(statusAdapter);

        // Selects the only type entry explicitly, so getSelectedItem is not null when
        // RefreshMethod first reads it.
        spTypes.setSelection(0);

        edtWords.requestFocus();
        // Initial load of page 1. This runs after both adapters are set, since RefreshMethod reads
        // both spinners.
        RefreshMethod(1);
    }

    /**
     * Leaving the screen just finishes it; no result is set for the caller here.
     */
    @Override
    public void Out() {
        curActivity.finish();
    }

    /**
     * Re-initialises the GENESIS layer with the session's app id and module when it asks for a
     * restart, then reloads local parameters. Without a current profile the activity is finished.
     * finish() does not stop onCreate, so the remaining setup still runs.
     */
    void DB_INI() {
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
            GENESIS.LoadLocalParameters(curActivity);
        }
        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }
    }

    /**
     * Any menu that is still open is dismissed first, so repeated taps never stack two menus.
     */
    void DocMenu() {
        try {
            if (dialog_main != null && dialog_main.isShowing()) {
                dialog_main.dismiss();
            }
            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_main.setContentView(R.layout.dialog_delivery_jobs_menu);
            TextView txtTitle = (TextView) dialog_main.findViewById(R.id.title);
            TextView txtMessage = (TextView) dialog_main.findViewById(R.id.message);

            ImageButton btnClose = (ImageButton) dialog_main.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog_main.dismiss());

            // Both buttons open the same document picker and differ only in the DOC_TYPE extra.
            // The result handler later reads DOC_TYPE from the returned extras to decide whether
            // NewJob runs.
            Button btnNewOrderJob = (Button) dialog_main.findViewById(R.id.btnNewOrderJob);
            Button btnNewInvoiceJob = (Button) dialog_main.findViewById(R.id.btnNewInvoiceJob);

            btnNewOrderJob.setOnClickListener(v -> {
                try {
                    final Intent intent = new Intent(curActivity, SelectDocumentActivity.class);
                    // USERCODE comes from the local session, and SHOW_RESET is always true from
                    // this screen.
                    intent.putExtra("USERCODE", session.USERCODE);
                    intent.putExtra("SHOW_RESET", true);
                    intent.putExtra("DOC_TYPE", "ORDER_QUOT");
                    // The menu is dismissed only after the launch call returns, so if launching
                    // throws, the menu stays open and a toast explains the error.
                    launchActivity.launch(intent);
                    dialog_main.dismiss();
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            });

            btnNewInvoiceJob.setOnClickListener(v -> {
                try {
                    final Intent intent = new Intent(curActivity, SelectDocumentActivity.class);
                    intent.putExtra("USERCODE", session.USERCODE);
                    intent.putExtra("SHOW_RESET", true);
                    intent.putExtra("DOC_TYPE", "INVOICE");
                    launchActivity.launch(intent);
                    dialog_main.dismiss();
                } catch (Exception ex) {
                    Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                }
            });

            // The menu layout's message line is not used here, so it is hidden and only the title
            // shows.
            txtMessage.setVisibility(View.GONE);
            txtTitle.setText(Utils.fromHtml("<b>Delivery Jobs</b>"));

            dialog_main.show();
        } catch (Exception ex) {
            // Any failure while building the menu, such as a missing view id, ends in an error
            // dialog.
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Loads one page of tasks. For example, RefreshMethod(2) with the status spinner on its fourth
     * entry and query "abc" sets last_page to 2. It strips both spinner texts and searches with
     * page 2 and page size 10. The filters are read when the call is made, so the spinner state at
     * that moment is what counts.
     */
    private void RefreshMethod(int page) {
        last_page = page;
        queryType = Utils.StripCode((String)spTypes.getSelectedItem());
        if(queryType == null) queryType = "";

        queryStatus = (String)spStatus.getSelectedItem();
        queryStatus = Utils.StripCode(queryStatus);
        if(queryStatus == null) queryStatus = "";

        // The search call always gets non-null strings for all three filters.
        if(query == null) query = "";

        // The loading view is turned off in onNext.
        curActivity.dlg.StatusView(true, "Loading Records...");
        // Cancels the previous search, so its result is never delivered.
        if (searchDisposable != null) searchDisposable.dispose();
        // The search runs on RxJava's single shared worker thread, one search after another. A
        // throwing search is caught and leaves an empty list, so the screen shows the empty state
        // and any DBERROR text.
        Observable.fromCallable(() -> {
            List<DOCDeliveryTasks> records = new ArrayList<>();
            try {
                String[] CategoryFilters = {};

                // Company and branch come from the session. The category filter is an empty array,
                // and page and page_max select the slice.
                records = DOCDB.searchDOCDeliveryTasks(session.CO, session.BRANCH, queryType,queryStatus, CategoryFilters, query, page,page_max);
            } catch (Exception x) {
                x.fillInStackTrace();
            }
            return records;
        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DOCDeliveryTasks>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The subscription goes into the shared disposables set and is also kept
                        // as searchDisposable, so the next RefreshMethod can cancel this one
                        // search alone.
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<DOCDeliveryTasks> result) {
                        // Hides the loading view before any UI work, so it is cleared even if
                        // building the list throws below.
                        curActivity.dlg.StatusView(false,"");

                        try {
                        // Pagination is drawn from DOCDB.TOTAL_PAGES and PAGE_NUM, which the
                        // search just finished has set.
                        ShowPagination(page, result);
                        // A fresh adapter per result instead of updating the old one, so the list
                        // shows exactly this page.
                        objAdapter = new RecyclerDOCDeliveryTasksAdapter(result);
                        listDoc.setAdapter(objAdapter);

                        objAdapter.setOnClickListner(new RecyclerDOCDeliveryTasksAdapter.ClickListener(){
                        });

                        // An empty page shows the empty-state view in place of the list.
                        ShowRecords(!result.isEmpty());

                        // Errors recorded on DOCDB are shown after the list is drawn, even when
                        // rows came back.
                        if (!DOCDB.DBERROR.isEmpty()){
                            curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                        }
                        } catch (Exception s) {
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(s));
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        // Reached only if the stream itself signals an error. The callable above
                        // catches its own exceptions.
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Builds the pager row around the current page. With TOTAL_PAGES 5 it gives "<< 2 [3] 4 >>"
     * for page 3, "[1] 2 >>" for page 1 and "<< 4 [5]" for page 5. With one page only the footer
     * is set; with zero pages the footer shows the record count.
     */
    private void ShowPagination(int page, List<DOCDeliveryTasks> result) {
        //region set pagination
        if (DOCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));

            // Old buttons are removed before any new ones are added. When TOTAL_PAGES is 1, or
            // page is above TOTAL_PAGES, the row is left empty and only the footer shows.
            vwPager.removeAllViews();
            //programmatically creating custom buttons
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are given in pixels, so the 5-pixel gap is not scaled by screen
            // density.
            params.setMargins(5, 5, 5, 5);

            if (DOCDB.TOTAL_PAGES > 0) {
                // Buttons appear only when there is more than one page and the requested page is
                // not past the last one.
                if (DOCDB.TOTAL_PAGES != 1 && page <= DOCDB.TOTAL_PAGES) {

                    //region first page and previous page buttons
                    if (page > 1) {
                        Button btn = new Button(curActivity);
                        btn.setLayoutParams(params);
                        // Each button keeps its target page in its tag, and the click listener
                        // reads it back, so one lambda serves every button.
                        btn.setTag(1);
                        btn.setText("<<");
                        btn.setHint("First Page");
                        btn.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                        vwPager.addView(btn);

                        // The loop runs once, for n = page - 1, adding a single previous-page
                        // button; for page 3 that button is "2".
                        for (int n = (page - 1); n < page; n++) {
                            if (n > 0) {
                                btn = new Button(curActivity);
                                btn.setLayoutParams(params);
                                btn.setTag(n);
                                btn.setText(String.valueOf(n));
                                btn.setHint("Page " + n);
                                btn.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                                vwPager.addView(btn);
                            }
                        }
                    }
                    //endregion

                    //region set active button
                    if (page > 2 && (page < DOCDB.TOTAL_PAGES)) {
                        // The current page is drawn with the accent style and has no click
                        // listener, so it marks the page without reloading it. All three branches
                        // build the same button.
                        Button btn = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btn.setLayoutParams(params);
                        btn.setTag(page);
                        btn.setText(String.valueOf(page));
                        btn.setHint("Page " + page);
                        vwPager.addView(btn);
                    } else if (page == DOCDB.TOTAL_PAGES) {
                        Button btn = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btn.setLayoutParams(params);
                        btn.setTag(page);
                        btn.setText(String.valueOf(page));
                        btn.setHint("Page " + page);
                        vwPager.addView(btn);
                    } else {
                        Button btn = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btn.setLayoutParams(params);
                        btn.setTag(page);
                        btn.setText(String.valueOf(page));
                        btn.setHint("Page " + page);
                        vwPager.addView(btn);
                    }
                    //endregion

                    //region next page and last page buttons
                    for (int n = (page + 1); n < (page + 2); n++) {
                        if (n <= DOCDB.TOTAL_PAGES) {
                            Button btn = new Button(curActivity);
                            btn.setLayoutParams(params);
                            btn.setTag(n);
                            btn.setText(String.valueOf(n));
                            btn.setHint("Page " + n);
                            btn.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                            vwPager.addView(btn);
                        }
                    }

                    // "<<" and ">>" carry fixed tags of 1 and TOTAL_PAGES, so they jump to either
                    // end from any page.
                    if (page < DOCDB.TOTAL_PAGES) {
                        Button btn = new Button(curActivity);
                        btn.setLayoutParams(params);
                        btn.setTag(DOCDB.TOTAL_PAGES);
                        btn.setText(">>");
                        btn.setHint("Last Page");
                        btn.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                        vwPager.addView(btn);
                    }
                    //endregion
                }
            }
        } else {
            // Without paging info the footer counts only the rows in this result, for example
            // "Records 7".
            txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
            vwPager.removeAllViews();
        }
        //endregion
    }

    //Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before Binding and the find calls below, because they look views
        // up in it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivery_jobs);

        try {
            Binding();

            //Initialize Sunmi Scanner
            iniSunmiScanner();

            // curActivity has to be set before DB_INI and the control loaders, which use it as
            // their context.
            curActivity = this;

            // The session is created before DB_INI, because a restart needs session.APP_ID and
            // APP_MODULE. RefreshMethod and NewJob later read CO and BRANCH from it.
            session = new LOCAL_SESSION(this);

            DB_INI();

            // All database handles come from getInstance. DOCDB has to exist before
            // loadMain_Controls, because that ends with a search through it.
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            docUtil = new DocumentUtil();

            myPrinter = new MyPrinter(curActivity);

            // TextView bindings
            loadEmpty_Controls();
            // The empty-state views are bound before the main controls, since the first search
            // result calls ShowRecords.
            loadHeader_Controls();

            loadMain_Controls();
        } catch (Exception ex) {
            // A setup failure is shown in a dialog, and the activity stays open with whatever
            // parts were bound.
            dlg.ErrorDialog(UserMessage.friendly(ex));
            ex.fillInStackTrace();
        }
    }

    //region new delivery job

    void NewJob(final DOCHeader fromHeader) {
        try {
            // The form dialog is created once, full screen and anchored at the top, then reused on
            // later calls.
            if(dialog_new == null){
                dialog_new = new GenesisDialog(curActivity,Gravity.TOP,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
            }

            // The content is set again on every call, so the views found below belong to this
            // layout and all listeners are attached afresh.
            dialog_new.setContentView(R.layout.dialog_edit_delivery_job);

            TextView txtTitle = (TextView) dialog_new.findViewById(R.id.title);

            TextInputEditText txtTXTP = (TextInputEditText) dialog_new.findViewById(R.id.txtTXTP);
            TextInputEditText txtDOCNO = (TextInputEditText) dialog_new.findViewById(R.id.txtDOCNO);
            TextInputEditText txtWAYBILLNUMBER = (TextInputEditText) dialog_new.findViewById(R.id.txtWAYBILLNUMBER);
            TextInputEditText txtTRACKING_LINK = (TextInputEditText) dialog_new.findViewById(R.id.txtTRACKING_LINK);

            TextInputEditText txtDELIVERY_ADDRESS_1 = (TextInputEditText) dialog_new.findViewById(R.id.txtDELIVERY_ADDRESS_1);
            TextInputEditText txtDELIVERY_ADDRESS_2 = (TextInputEditText) dialog_new.findViewById(R.id.txtDELIVERY_ADDRESS_2);
            TextInputEditText txtDELIVERY_ADDRESS_3 = (TextInputEditText) dialog_new.findViewById(R.id.txtDELIVERY_ADDRESS_3);
            TextInputEditText txtDELIVERY_ADDRESS_4 = (TextInputEditText) dialog_new.findViewById(R.id.txtDELIVERY_ADDRESS_4);
            TextInputEditText txtDELIVERY_LONGITUDE = (TextInputEditText) dialog_new.findViewById(R.id.txtDELIVERY_LONGITUDE);
            TextInputEditText txtDELIVERY_LATITUDE = (TextInputEditText) dialog_new.findViewById(R.id.txtDELIVERY_LATITUDE);
            TextInputEditText txtDELIVERY_DATE = (TextInputEditText) dialog_new.findViewById(R.id.txtDELIVERY_DATE);
            TextInputEditText txtDELIVERY_TIME = (TextInputEditText) dialog_new.findViewById(R.id.txtDELIVERY_TIME);

            TextInputEditText txtPICKUP_ADDRESS_1 = (TextInputEditText) dialog_new.findViewById(R.id.txtPICKUP_ADDRESS_1);
            TextInputEditText txtPICKUP_ADDRESS_2 = (TextInputEditText) dialog_new.findViewById(R.id.txtPICKUP_ADDRESS_2);
            TextInputEditText txtPICKUP_ADDRESS_3 = (TextInputEditText) dialog_new.findViewById(R.id.txtPICKUP_ADDRESS_3);
            TextInputEditText txtPICKUP_ADDRESS_4 = (TextInputEditText) dialog_new.findViewById(R.id.txtPICKUP_ADDRESS_4);

            TextInputEditText txtPICKUP_LONGITUDE = (TextInputEditText) dialog_new.findViewById(R.id.txtPICKUP_LONGITUDE);
            TextInputEditText txtPICKUP_LATITUDE = (TextInputEditText) dialog_new.findViewById(R.id.txtPICKUP_LATITUDE);

            Spinner spAPI = (Spinner) dialog_new.findViewById(R.id.spAPI);

            // These wrapper views are looked up but nothing in this method changes them.
            View vwTRACKING_LINK = dialog_new.findViewById(R.id.vwTRACKING_LINK);
            View vwDELIVERY_DATE = dialog_new.findViewById(R.id.vwDELIVERY_DATE);
            View vwDELIVERY_TIME = dialog_new.findViewById(R.id.vwDELIVERY_TIME);

            ImageButton btnClose = (ImageButton)dialog_new.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v ->  dialog_new.dismiss() );

            Button submit = (Button) dialog_new.findViewById(R.id.button);

            spAPI.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapter, View v, int i, long l) {
                    Utils.StripCode((String) spAPI.getSelectedItem());
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // One delivery API option. On submit its text goes through Utils.StripCode to form the
            // task's APITYPE.
            String[] TDRS = new String[]{"XY - XY Locate"};

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, TDRS);
            // Drop down layout style - list view with radio button
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // attaching data adapter to spinner
            spAPI.setAdapter(dataAdapter);
            spAPI.setSelection(0);

            // Each form field opens the app's full keyboard on tap. A status of "0" writes the
            // returned value into that field, and any other status shows the message in an error
            // dialog. The same pattern repeats for every field below, with true as the third
            // argument, where the search box passes false.
            txtWAYBILLNUMBER.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtWAYBILLNUMBER, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtWAYBILLNUMBER.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtTRACKING_LINK.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTRACKING_LINK, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtTRACKING_LINK.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The four delivery address lines are edited one at a time, and on submit they are
            // joined into DELIVERY_ADDRESS.
            txtDELIVERY_ADDRESS_1.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDELIVERY_ADDRESS_1, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtDELIVERY_ADDRESS_1.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtDELIVERY_ADDRESS_2.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDELIVERY_ADDRESS_2, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtDELIVERY_ADDRESS_2.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtDELIVERY_ADDRESS_3.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDELIVERY_ADDRESS_3, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtDELIVERY_ADDRESS_3.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtDELIVERY_ADDRESS_4.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDELIVERY_ADDRESS_4, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtDELIVERY_ADDRESS_4.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Coordinates are entered and sent as free text; no number check happens in this
            // screen.
            txtDELIVERY_LONGITUDE.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDELIVERY_LONGITUDE, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtDELIVERY_LONGITUDE.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtDELIVERY_LATITUDE.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDELIVERY_LATITUDE, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtDELIVERY_LATITUDE.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Date and time are also free text. The same two values fill both the due and the pick
            // date and time of the task.
            txtDELIVERY_DATE.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDELIVERY_DATE, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtDELIVERY_DATE.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtDELIVERY_TIME.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDELIVERY_TIME, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtDELIVERY_TIME.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The pickup lines can be edited even after the source branch has filled them in.
            txtPICKUP_ADDRESS_1.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPICKUP_ADDRESS_1, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtPICKUP_ADDRESS_1.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtPICKUP_ADDRESS_2.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPICKUP_ADDRESS_2, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtPICKUP_ADDRESS_2.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtPICKUP_ADDRESS_3.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPICKUP_ADDRESS_3, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtPICKUP_ADDRESS_3.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });


            txtPICKUP_ADDRESS_4.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPICKUP_ADDRESS_4, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtPICKUP_ADDRESS_4.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtPICKUP_LONGITUDE.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPICKUP_LONGITUDE, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtPICKUP_LONGITUDE.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtPICKUP_LATITUDE.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtPICKUP_LATITUDE, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String value = Utils.Number_Map_String(result, 2);
                            final boolean is_Invalid = Status.equalsIgnoreCase("0");
                            if (is_Invalid) {
                                txtPICKUP_LATITUDE.setText(value);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });
                } catch (final Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // With a chosen document, its type, number and delivery address fill the form. Pickup
            // details come from the branch found by the header's CO and SourceBranch. If no branch
            // is found, the pickup fields stay empty.
            if(fromHeader != null){
                //Initiate with default values
                String fTXTP = fromHeader.TXTP;
                String fDOCNO = fromHeader.DocNo;

                txtTXTP.setText(fTXTP);
                txtDOCNO.setText(fDOCNO);

                txtDELIVERY_ADDRESS_1.setText(fromHeader.DeliveryAddress1);
                txtDELIVERY_ADDRESS_2.setText(fromHeader.DeliveryAddress2);
                txtDELIVERY_ADDRESS_3.setText(fromHeader.DeliveryAddress3);
                txtDELIVERY_ADDRESS_4.setText(fromHeader.DeliveryAddress4);

                SysBranch branch = myDB.getSysBranch(fromHeader.CO,fromHeader.SourceBranch);

                if(branch != null){
                    txtPICKUP_ADDRESS_1.setText(branch.BRBusAddress1);
                    txtPICKUP_ADDRESS_2.setText( branch.BRBusAddress2);
                    txtPICKUP_ADDRESS_3.setText( branch.BRBusAddress3 );
                    txtPICKUP_ADDRESS_4.setText( branch.BRBusAddress4);
                    txtPICKUP_LONGITUDE.setText(branch.Longitude);
                    txtPICKUP_LATITUDE.setText( branch.Latitude );
                }
            }

            // All field text is read here, on the main thread, because views must not be touched
            // from the background thread that builds the task. A null text makes requireNonNull
            // throw, and the outer catch shows an error dialog.
            submit.setOnClickListener(v -> {
                try {
                    final String TXTP = Objects.requireNonNull(txtTXTP.getText()).toString();
                    final String DOCNO = Objects.requireNonNull(txtDOCNO.getText()).toString();
                    final String WAYBILLNUMBER = Objects.requireNonNull(txtWAYBILLNUMBER.getText()).toString();
                    final String TRACKING_LINK = Objects.requireNonNull(txtTRACKING_LINK.getText()).toString();

                    final String PICK_ADDRESS_1 = Objects.requireNonNull(txtPICKUP_ADDRESS_1.getText()).toString();
                    final String PICK_ADDRESS_2 = Objects.requireNonNull(txtPICKUP_ADDRESS_2.getText()).toString();
                    final String PICK_ADDRESS_3 = Objects.requireNonNull(txtPICKUP_ADDRESS_3.getText()).toString();
                    final String PICK_ADDRESS_4 = Objects.requireNonNull(txtPICKUP_ADDRESS_4.getText()).toString();

                    final String DELIVERY_ADDRESS_1 = Objects.requireNonNull(txtDELIVERY_ADDRESS_1.getText()).toString();
                    final String DELIVERY_ADDRESS_2 = Objects.requireNonNull(txtDELIVERY_ADDRESS_2.getText()).toString();
                    final String DELIVERY_ADDRESS_3 = Objects.requireNonNull(txtDELIVERY_ADDRESS_3.getText()).toString();
                    final String DELIVERY_ADDRESS_4 = Objects.requireNonNull(txtDELIVERY_ADDRESS_4.getText()).toString();

                    final String DELIVERY_DATE = Objects.requireNonNull(txtDELIVERY_DATE.getText()).toString();
                    final String DELIVERY_TIME = Objects.requireNonNull(txtDELIVERY_TIME.getText()).toString();

                    final String DELIVERY_LONGITUDE = Objects.requireNonNull(txtDELIVERY_LONGITUDE.getText()).toString();
                    final String DELIVERY_LATITUDE = Objects.requireNonNull(txtDELIVERY_LATITUDE.getText()).toString();

                    final String PICKUP_LONGITUDE = Objects.requireNonNull(txtPICKUP_LONGITUDE.getText()).toString();
                    final String PICKUP_LATITUDE = Objects.requireNonNull(txtPICKUP_LATITUDE.getText()).toString();

                    String APITYPE = Utils.StripCode(Objects.requireNonNull(spAPI.getSelectedItem()).toString());

                    //Make new order
                    dlg.StatusFullView(true, "Creating Shipment...");

                    // The GENESIS layer is set up again when the profile or its company or branch
                    // is missing. The session is recreated first if needed, because ini needs its
                    // app id and module.
                    if(GENESIS.CurrentProfile == null || GENESIS.CurrentProfile.CO == null || GENESIS.CurrentProfile.BRANCH == null){
                        if(session == null){
                            session = new LOCAL_SESSION(curActivity);
                        }
                        GENESIS.ini(curActivity, session.APP_ID, session.APP_MODULE);
                    }

                    // The task is built and sent on RxJava's io scheduler. Company and branch come
                    // from the session, not from the chosen document.
                    Observable.fromCallable(() -> {

                        SparseArray<String> result = new SparseArray<>();
                        try {
                            final DOCDeliveryTasks deliveryTask = new DOCDeliveryTasks();
                            deliveryTask.CO = session.CO;
                            deliveryTask.Branch = session.BRANCH;

                            deliveryTask.TXTP = TXTP;
                            deliveryTask.DOCNO = DOCNO;
                            deliveryTask.APITYPE = APITYPE;
                            deliveryTask.WAYBILLNUMBER = WAYBILLNUMBER;
                            deliveryTask.TRACKING_LINK = TRACKING_LINK;
                            deliveryTask.PICK_ADDRESS_1 = PICK_ADDRESS_1;
                            deliveryTask.PICK_ADDRESS_2 = PICK_ADDRESS_2;
                            deliveryTask.PICK_ADDRESS_3 = PICK_ADDRESS_3;
                            deliveryTask.PICK_ADDRESS_4 = PICK_ADDRESS_4;

                            // The pickup lines are joined with ", " once the text is non-empty,
                            // including after empty lines. For example, "12 Main", "", "Town", ""
                            // gives "12 Main, , Town, ", and four empty lines give "".
                            deliveryTask.PICK_ADDRESS = PICK_ADDRESS_1;
                            if(!deliveryTask.PICK_ADDRESS.isEmpty()) deliveryTask.PICK_ADDRESS += ", ";
                            deliveryTask.PICK_ADDRESS += PICK_ADDRESS_2;
                            if(!deliveryTask.PICK_ADDRESS.isEmpty()) deliveryTask.PICK_ADDRESS += ", ";
                            deliveryTask.PICK_ADDRESS += PICK_ADDRESS_3;
                            if(!deliveryTask.PICK_ADDRESS.isEmpty()) deliveryTask.PICK_ADDRESS += ", ";
                            deliveryTask.PICK_ADDRESS +=PICK_ADDRESS_4;

                            deliveryTask.PICK_LONGITUDE = PICKUP_LONGITUDE;
                            deliveryTask.PICK_LATITUDE = PICKUP_LATITUDE;

                            deliveryTask.DELIVERY_ADDRESS_1 = DELIVERY_ADDRESS_1;
                            deliveryTask.DELIVERY_ADDRESS_2 = DELIVERY_ADDRESS_2;
                            deliveryTask.DELIVERY_ADDRESS_3 = DELIVERY_ADDRESS_3;
                            deliveryTask.DELIVERY_ADDRESS_4 = DELIVERY_ADDRESS_4;

                            // The delivery address uses the same join as the pickup address, so it
                            // has the same trailing and doubled separators.
                            deliveryTask.DELIVERY_ADDRESS = DELIVERY_ADDRESS_1;
                            if(!deliveryTask.DELIVERY_ADDRESS.isEmpty()) deliveryTask.DELIVERY_ADDRESS += ", ";
                            deliveryTask.DELIVERY_ADDRESS += DELIVERY_ADDRESS_2;
                            if(!deliveryTask.DELIVERY_ADDRESS.isEmpty()) deliveryTask.DELIVERY_ADDRESS += ", ";
                            deliveryTask.DELIVERY_ADDRESS += DELIVERY_ADDRESS_3;
                            if(!deliveryTask.DELIVERY_ADDRESS.isEmpty()) deliveryTask.DELIVERY_ADDRESS += ", ";
                            deliveryTask.DELIVERY_ADDRESS +=DELIVERY_ADDRESS_4;

                            deliveryTask.DELIVERY_LONGITUDE = DELIVERY_LONGITUDE;
                            deliveryTask.DELIVERY_LATITUDE = DELIVERY_LATITUDE;

                            deliveryTask.DUEDATE = DELIVERY_DATE;
                            deliveryTask.DUETIME = DELIVERY_TIME;

                            deliveryTask.PICKDATE = DELIVERY_DATE;
                            deliveryTask.PICKTIME = DELIVERY_TIME;

                            // The shipment call returns a status at index 0, a message at 1, the
                            // task id at 2, its status at 3 and a status message at 4.
                            result = GENESIS.connection.CreateDocShipment(deliveryTask);

                            final String Status = Utils.Number_Map_String(result, 0);
                            final String TASK_ID = Utils.Number_Map_String(result, 2);
                            final String STATUS = Utils.Number_Map_String(result, 3);
                            final String STATUS_MSG = Utils.Number_Map_String(result, 4);

                            final boolean is_Success = Status.equalsIgnoreCase("0");
                            // Only status "0" stores the task locally, with the returned id and
                            // status filled in first. Other statuses leave DOCDB untouched and are
                            // shown in onNext.
                            if (is_Success) {
                                deliveryTask.TASKID = TASK_ID;
                                deliveryTask.STATUS = STATUS;
                                deliveryTask.STATUS_MSG = STATUS_MSG;

                                DOCDB.updateDOCDeliveryTasks(deliveryTask);
                            }
                        } catch (Throwable e) {
                            e.fillInStackTrace();
                            result.put(0,"E-0006");
                            result.put(1,"Whoops, Something went wrong with page load...try again!");
                        }
                        return result;
                    })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // Kept in the shared set; this subscription is not stored
                                    // separately, so a second submit does not cancel the first.
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(SparseArray<String> result) {
                                    try {
                                        final String Status = Utils.Number_Map_String(result, 0);
                                        final String Message = Utils.Number_Map_String(result, 1);

                                        // With no status code, the error is shown and then the
                                        // module is signed out, whether the dialog closes or
                                        // fails. The return keeps the success and failure handling
                                        // below from running.
                                        if (Status.isEmpty()) {
                                            dlg.StatusFullView(false, "");
                                            dlg.ErrorDialog(UserMessage.friendly(Message), new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    //Sign Out of Module
                                                    GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                        @Override
                                                        public void onActionComplete(SparseArray<String> result) {
                                                            // The loader is restarted with the current module
                                                            // and app id whether sign-out succeeds or fails, and
                                                            // this activity is finished so it is not returned
                                                            // to.
                                                            Intent launchActivity = new Intent(curActivity, LoaderActivity.class);
                                                            launchActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            launchActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                            startActivity(launchActivity);

                                                            curActivity.finish();
                                                        }

                                                        @Override
                                                        public void onActionError(Throwable ex) {
                                                            Intent launchActivity = new Intent(curActivity, LoaderActivity.class);
                                                            launchActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            launchActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                            startActivity(launchActivity);

                                                            curActivity.finish();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onError(Throwable ex) {
                                                    //Sign Out of Module
                                                    GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                        @Override
                                                        public void onActionComplete(SparseArray<String> result) {
                                                            Intent launchActivity = new Intent(curActivity, LoaderActivity.class);
                                                            launchActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            launchActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                            startActivity(launchActivity);

                                                            curActivity.finish();
                                                        }

                                                        @Override
                                                        public void onActionError(Throwable ex) {
                                                            Intent launchActivity = new Intent(curActivity, LoaderActivity.class);
                                                            launchActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                            launchActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                            startActivity(launchActivity);

                                                            curActivity.finish();
                                                        }
                                                    });
                                                }
                                            });
                                            return;
                                        }

                                        final boolean is_Success = Status.equalsIgnoreCase("0");
                                        if (is_Success) {
                                            // The list reloads from page 1, so the new job is
                                            // looked for from the start of the list rather than on
                                            // the page the user was viewing.
                                            RefreshMethod(1);
                                            dlg.StatusFullView(false, "");
                                            dialog_new.dismiss();
                                        } else {
                                            dlg.StatusFullView(false, "");
                                            dlg.ErrorDialog(Message);
                                        }
                                    } catch ( Throwable e) {
                                        e.fillInStackTrace();
                                        dlg.StatusFullView(false, "");
                                        dlg.ErrorDialog(UserMessage.friendly(e), new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                //Sign Out of Module
                                                GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                    @Override
                                                    public void onActionComplete(SparseArray<String> result) {
                                                        Intent launchActivity = new Intent(curActivity, LoaderActivity.class);
                                                        launchActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        launchActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                        startActivity(launchActivity);

                                                        curActivity.finish();
                                                    }

                                                    @Override
                                                    public void onActionError(Throwable ex) {
                                                        Intent launchActivity = new Intent(curActivity, LoaderActivity.class);
                                                        launchActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        launchActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                        startActivity(launchActivity);

                                                        curActivity.finish();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onError(Throwable ex) {
                                                //Sign Out of Module
                                                GENESIS.SignOut(curActivity, myDB, new ActionListenerCallback() {
                                                    @Override
                                                    public void onActionComplete(SparseArray<String> result) {
                                                        Intent launchActivity = new Intent(curActivity, LoaderActivity.class);
                                                        launchActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        launchActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                        startActivity(launchActivity);

                                                        curActivity.finish();
                                                    }

                                                    @Override
                                                    public void onActionError(Throwable ex) {
                                                        Intent launchActivity = new Intent(curActivity, LoaderActivity.class);
                                                        launchActivity.putExtra("MODULE", GENESIS.CURRENT_MODULE);
                                                        launchActivity.putExtra("APPID", GENESIS.CURRENT_APPID);
                                                        startActivity(launchActivity);

                                                        curActivity.finish();
                                                    }
                                                });
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try{
                                        // Stream errors show a fixed message and then close the
                                        // whole activity, whether the dialog closes normally or
                                        // fails.
                                        dlg.ErrorDialog("Whoops, Something went wrong...try again!", new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                curActivity.finish();
                                            }
                                            @Override
                                            public void onError(Throwable ex) {
                                                curActivity.finish();
                                            }
                                        });
                                    }catch (Throwable x){
                                        x.fillInStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });

                } catch (Exception ex) {
                    // Catches failures before the background call starts, such as a null field
                    // text, and leaves the form open.
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            txtTitle.setText(Utils.fromHtml("New Delivery Job:"));


            // Clears any status view still shown from a search, so the form is not hidden behind
            // it.
            dlg.StatusView(false,"");
            // The form opens already filled in when fromHeader was given.
            dialog_new.show();
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    //endregion

    //region activity result

    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Registered as a field initialiser, so it exists before the activity starts,
                // which registerForActivityResult requires. Only RESULT_OK is handled; a cancelled
                // pick does nothing.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Handle the Intent
                    if (data != null) {
                        // Missing extras keep their "" defaults. When both "Message" and "MSG" are
                        // present, "MSG" wins because it is read last.
                        Bundle bArray = data.getExtras();
                        String type = "";
                        String status = "";
                        String txt = "";
                        String message = "";
                        boolean Proceed = false;

                        if (bArray != null) {
                            if (bArray.containsKey("Text")) {
                                txt = bArray.getString("Text");
                            }

                            if (bArray.containsKey("Status")) {
                                status = bArray.getString("Status");
                            }

                            if (bArray.containsKey("Message")) {
                                message = bArray.getString("Message");
                            }

                            if (bArray.containsKey("MSG")) {
                                message = bArray.getString("MSG");
                            }
                        }

                        // "0" shows any message as a success and allows a new job. "1" shows any
                        // message as an error. "XX" passes "XX" back to this screen's caller and
                        // finishes. Any other value, including a missing status, ends with no
                        // further action.
                        switch (Objects.requireNonNull(status).trim()) {
                            case "0":
                                if (!Objects.requireNonNull(message).isEmpty()) {
                                    curActivity.dlg.SuccessDialog(message);
                                }

                                Proceed = true;
                                break;
                            case "1":
                                if (!Objects.requireNonNull(message).isEmpty()) {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                                break;
                            case "XX":
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("Status", "XX");
                                returnIntent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK,returnIntent);
                                curActivity.finish();

                                return;
                        }

                        // A job form opens only after status "0", for DOC_TYPE "INVOICE" or
                        // "ORDER_QUOT", with a DOCHEADER extra whose document number is not empty.
                        if(Proceed && bArray != null) {
                            if (bArray.containsKey("DOC_TYPE")) {
                                type = Objects.requireNonNull(bArray.getString("DOC_TYPE"));

                                switch (type) {
                                    case "INVOICE":
                                    case "ORDER_QUOT":
                                        if(bArray.containsKey("DOCHEADER")){
                                            DOCHeader docHeader = (DOCHeader)bArray.get("DOCHEADER");

                                            if(docHeader != null && !docHeader.DocNo.isEmpty()) NewJob(docHeader);
                                        }
                                        break;
                                }
                            }
                        }

                    }
                }
            });
    //endregion
}
