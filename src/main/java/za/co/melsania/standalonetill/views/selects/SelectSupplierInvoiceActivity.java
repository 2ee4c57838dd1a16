/*
 * Shows the invoices that a supplier's remote server holds for the supplier passed in the intent,
 * lets the user search and page through them, and returns the chosen invoice header to the caller.
 * onCreate binds the layout, INI reads the extras, and the three load methods set up the views,
 * ending with a request for page 1. RefreshMethod fetches a page off the main thread, and its
 * result rebuilds the pager buttons, the list adapter and the empty view. The search text, last
 * requested page and SUPPLIER are shared across these steps, and SUPPLIER must be supplied because
 * the notes and the request read its fields.
 */
package za.co.melsania.standalonetill.views.selects;

import android.app.Activity;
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

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerDOCHeadersAdapter;

public class SelectSupplierInvoiceActivity extends MyAppActivity {
    /**
     * Number of rows asked for per page; it is passed as the page size to GetExternalInvoices.
     */
    private final int pagemax = 10;
    private LinearLayout vwPager;
    private View EmptyView;
    private TextView MessageEmpty;
    private CRDMaster SUPPLIER;
    private RecyclerDOCHeadersAdapter objAdapter;
    final ServerPOSConnection SRV_POS = new ServerPOSConnection();
    private SysBranch curBranch;
    private LOCAL_SESSION session;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Current search text: empty at start, seeded from the WORD extra, then replaced on Enter or
     * by the on-screen keyboard; RefreshMethod turns a null value into an empty string.
     */
    private String query = "";
    private String DOC_TYPE;
    /**
     * Page of the most recent request, so a swipe refresh reloads the same page with the same
     * query.
     */
    private int last_page = 1;
    private MyAppActivity curActivity;
    hubDB myDB;
    /**
     * Holds every request subscription; disposing it in onDestroy stops late results from touching
     * views after the activity is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest request only; it is disposed before a new one starts, so a slower earlier response
     * cannot overwrite a newer page.
     */
    private Disposable searchDisposable;
    TextView txtFooter, txtHeader;

    /**
     * Cancel path: returns RESULT_OK with Status "0" but without the DOCHEADER, CRDMASTER and
     * DOC_TYPE extras that a row pick adds.
     */
    void Out() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, returnIntent);
        curActivity.finish();
    }

    /**
     * Missing extras leave the defaults in place: query stays empty, and DOC_TYPE and SUPPLIER
     * stay null.
     */
    void INI() {

        Bundle extra = getIntent().getExtras();
        if (extra != null) {

            if (extra.containsKey("WORD")) {
                query = extra.getString("WORD");
            }
            if (extra.containsKey("DOC_TYPE")) {
                DOC_TYPE = extra.getString("DOC_TYPE");
            }
            if (extra.containsKey("SUPPLIER")) {
                // The stored extra is cast directly; a value of another type throws
                // ClassCastException, which the try block in onCreate turns into an error dialog.
                SUPPLIER = (CRDMaster) extra.get("SUPPLIER");
            }
        }

        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
        // finish only schedules the close and does not stop onCreate, which checks the profile
        // again and returns early.
        if (GENESIS.CurrentProfile == null) {
            curActivity.finish();
        }

    }

    void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);

        txtHeader = findViewById(R.id.txtHeader);
        if (SUPPLIER != null) {
            // Example: a supplier named ABC gives the header "Invoices [ABC]", and an empty name
            // gives just "Invoices".
            txtHeader.setText(Utils.fromHtml("Invoices" + (SUPPLIER.Name.isEmpty() ? "" : " [" + SUPPLIER.Name + "]")));
        } else {
            txtHeader.setText(Utils.fromHtml("Invoices"));
        }

        btnPower.setOnClickListener(view -> Out());
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }

    /**
     * true shows the list and hides the empty view, false does the reverse; the empty message is
     * set again on every call.
     */
    private void ShowRecords(boolean ShowF1) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if (ShowF1) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    void loadMain_Controls() {

        TextView lblNotes = findViewById(za.co.melsania.standalonetill.R.id.lblNotes);
        edtWords = findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        listDoc = findViewById(za.co.melsania.standalonetill.R.id.lstEvents);
        vwPager = findViewById(za.co.melsania.standalonetill.R.id.pagePager);
        swipeRefreshLayout = findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        txtFooter = findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The swipe spinner is cleared at once because the dialog status view shows progress while
        // last_page is reloaded.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Reacts only on key-down, so one press triggers one search; the event is consumed, and
        // paging restarts at 1 because the new query may have fewer pages.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
                return true;
            }
            return false;
        });

        edtWords.setText(query);
        edtWords.setOnClickListener(v -> {
            try {
                // The keyboard callback map holds a status at slot 0 ("0" means accepted), a
                // message at slot 1 and the typed text at slot 2; anything else shows the message
                // as an error.
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> map) {

                        boolean isOK = Utils.Number_Map_String(map, 0).equalsIgnoreCase("0");
                        String subject = Utils.Number_Map_String(map, 1);
                        String obj = Utils.Number_Map_String(map, 2);

                        if (isOK) {
                            edtWords.setText(obj);
                            query = obj;
                            RefreshMethod(1);
                            edtWords.requestFocus();

                        } else {
                            curActivity.dlg.ErrorDialog(subject);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }

                });

            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        // HTML text built with line breaks and bold markup, then rendered through Utils.fromHtml;
        // it reads the supplier's name and SUPPACC.
        String notes = "NOTE:<br/> * Document has to exist.";
        notes += "<br/>* Document has to be Sale Invoice on " + SUPPLIER.Name + "'s Server";
        notes += "<br/> * Document has to exist for Customer <b>" + SUPPLIER.SUPPACC + "</b>.";
        lblNotes.setText(Utils.fromHtml(notes));

        // First load runs only after every view used by RefreshMethod and its callbacks has been
        // looked up.
        RefreshMethod(1);
        edtWords.requestFocus();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the load methods.
        setContentView(za.co.melsania.standalonetill.R.layout.activity_select_supplier_invoice);
        try{
            curActivity = this;
            myDB = hubDB.getInstance(this);

            Binding();

            session = new LOCAL_SESSION(curActivity);

            INI();                  // Initialize
            // INI may have closed the activity for lack of a profile; returning here skips
            // building views that would then be unused.
            if (GENESIS.CurrentProfile == null) {
                return;
            }
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();

        } catch (Exception e) {
            // Any failure during setup is shown as a dialog and the activity stays open.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }


    }

    @Override
    public void onBackPressed() {
        // Back acts like the power button and returns the cancel result.
        Out();
    }
    @Override
    protected void onDestroy() {
        // Subscriptions are disposed before the activity is torn down so pending callbacks do not
        // run; a failure to close the database is swallowed.
        disposables.dispose();
        super.onDestroy();

        try {
            myDB.close();

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Reads PAGE_NUM and TOTAL_PAGES from GENESIS.connection as they stand after the last request.
     * With pages it shows "<<" and the previous page when page > 1, the current page accented, the
     * next page, and ">>" when more pages follow. Example: page 3 of 5 gives <<, 2, 3, 4, >>; page
     * 1 of 5 gives 1, 2, >>; page 5 of 5 gives <<, 4, 5. A single page shows only the footer text.
     */
    private void ShowPagination(int page, List<DOCHeader> result_list) {
        if (GENESIS.connection.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + GENESIS.connection.PAGE_NUM + "/" + GENESIS.connection.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(5, 5, 5, 5);

            if (GENESIS.connection.TOTAL_PAGES > 0) {
                if (GENESIS.connection.TOTAL_PAGES != 1 && page <= GENESIS.connection.TOTAL_PAGES) {
                    // Exclusive upper bound of the following-pages loop: page + 2 yields at most
                    // one button after the current page, e.g. page 3 gives only 4.
                    int start_page = page + 2;
                    boolean createactual = false;

                    if (page > 1) {

                        // < First
                        Button newBtn = new Button(curActivity);
                        newBtn.setLayoutParams(params);
                        // The tag carries the target page, and the click listener reads it back to
                        // request that page.
                        newBtn.setTag(1);
                        newBtn.setText("<<");
                        newBtn.setHint("First Page");
                        newBtn.setOnClickListener(view -> {
                            int page_num = (int) view.getTag();
                            RefreshMethod(page_num);
                        });
                        vwPager.addView(newBtn);

                        // Create previous
                        for (int xx = page - 1; xx < page; xx++) {
                            if (xx > 0) {
                                newBtn = new Button(curActivity);
                                newBtn.setLayoutParams(params);
                                newBtn.setTag(xx);
                                newBtn.setText(String.valueOf(xx));
                                newBtn.setHint("Page " + xx);
                                newBtn.setOnClickListener(view -> {
                                    int page_num = (int) view.getTag();
                                    RefreshMethod(page_num);
                                });
                                vwPager.addView(newBtn);
                            }
                        }

                    } else {
                        createactual = true;
                    }

                    // All three branches build the same accented button for the current page, with
                    // no click listener, so tapping it does nothing.
                    if (createactual) {
                        int indexstyle = za.co.melsania.standalonetill.R.style.buttonAccent;
                        Button newBtn = new Button(new ContextThemeWrapper(curActivity, indexstyle), null, indexstyle);
                        newBtn.setLayoutParams(params);
                        newBtn.setTag(page);
                        newBtn.setText(String.valueOf(page));
                        newBtn.setHint("Page " + page);
                        vwPager.addView(newBtn);
                    } else if (page == GENESIS.connection.TOTAL_PAGES) {
                        // We need to create accented button
                        int indexstyle = za.co.melsania.standalonetill.R.style.buttonAccent;
                        Button newBtn = new Button(new ContextThemeWrapper(curActivity, indexstyle), null, indexstyle);
                        newBtn.setLayoutParams(params);
                        newBtn.setTag(page);
                        newBtn.setText(String.valueOf(page));
                        newBtn.setHint("Page " + page);
                        vwPager.addView(newBtn);
                    } else {
                        int indexstyle = za.co.melsania.standalonetill.R.style.buttonAccent;
                        Button newBtn = new Button(new ContextThemeWrapper(curActivity, indexstyle), null, indexstyle);
                        newBtn.setLayoutParams(params);
                        newBtn.setTag(page);
                        newBtn.setText(String.valueOf(page));
                        newBtn.setHint("Page " + page);
                        vwPager.addView(newBtn);
                    }

                    // The bound check drops the next-page button when the current page is the last
                    // one.
                    for (int xx = page + 1; xx < start_page; xx++) {
                        if (xx <= GENESIS.connection.TOTAL_PAGES) {
                            Button newBtn = new Button(curActivity);
                            newBtn.setLayoutParams(params);
                            newBtn.setTag(xx);
                            newBtn.setText(String.valueOf(xx));
                            newBtn.setHint("Page " + xx);
                            newBtn.setOnClickListener(view -> {
                                int page_num = (int) view.getTag();
                                RefreshMethod(page_num);
                            });
                            vwPager.addView(newBtn);
                        }
                    }


                    // >> Last
                    if (page < GENESIS.connection.TOTAL_PAGES) {
                        Button newBtn = new Button(curActivity);
                        newBtn.setLayoutParams(params);
                        // Holds TOTAL_PAGES as it was when the button was built, not as it is when
                        // clicked.
                        newBtn.setTag(GENESIS.connection.TOTAL_PAGES);
                        newBtn.setText(">>");
                        newBtn.setHint("Last Page");
                        newBtn.setOnClickListener(view -> {
                            int page_num = (int) view.getTag();
                            RefreshMethod(page_num);
                        });
                        vwPager.addView(newBtn);
                    }

                }
            }

        } else {
            // Without page totals the footer shows the row count of this result, e.g. "Records 7",
            // and any old pager buttons are removed.
            txtFooter.setText(Utils.fromHtml("Records <b>" + result_list.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Loads the branch from the local database once and reuses it afterwards. If the supplier has
     * an empty SUPPACC, nothing is requested and the screen is left as it is. Each request asks
     * for the document types POSASL and POSCSH matching the current query, at the given page and
     * page size.
     */
    private void RefreshMethod(int page) {
        if (curBranch == null) {
            curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
        }
        if (query == null) {
            query = "";
        }
        last_page = page;

        if (!SUPPLIER.SUPPACC.isEmpty()) {
            dlg.StatusView(true, "Loading Records...");
            // Cancels any request still running so only the newest result reaches the screen.
            if (searchDisposable != null) searchDisposable.dispose();

            // The network call runs on the single scheduler and its result is handled on the main
            // thread. Each page holds at most pagemax rows, which is 10.
            Observable.fromCallable(() -> SRV_POS.GetExternalInvoices("GENONLINEORDERS", SUPPLIER.GENESIS_API_CLIENT, SUPPLIER.GENESIS_API_CO, SUPPLIER.GENESIS_API_BRANCH, SUPPLIER.SUPPACC, "", "", new String[]{"POSASL", "POSCSH"}, new String[]{}, query, page, pagemax, true))
                    .subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<DOCHeader>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored in both places: the composite for teardown in onDestroy, and
                            // searchDisposable for cancelling on the next search.
                            disposables.add(d);
                            searchDisposable = d;
                        }

                        @Override
                        public void onNext(List<DOCHeader> result_list) {

                            // The status view is hidden before any view work, so it is already
                            // cleared if the steps below throw; the catch hides it again.
                            dlg.StatusView(false, "");

                            try {
                                // page is the value captured for this request, not last_page,
                                // which may have changed since.
                                ShowPagination(page, result_list);

                                // A new adapter is made for each result; when no branch was found
                                // an empty string is passed instead of the branch's GENCHATCO.
                                objAdapter = new RecyclerDOCHeadersAdapter(result_list, session.VATINDICATOR, curBranch != null ? curBranch.GENCHATCO : "", true, false, false);
                                listDoc.setAdapter(objAdapter);

                                objAdapter.setOnClickListner(new RecyclerDOCHeadersAdapter.ClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {

                                        // The click position indexes the same list handed to the
                                        // adapter, so it maps to the row tapped.
                                        DOCHeader hdr = result_list.get(position);
                                        if (hdr != null) {
                                            try {
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("Status", "0");
                                                // The picked header is returned with the supplier
                                                // and the DOC_TYPE received in the extras,
                                                // unchanged.
                                                returnIntent.putExtra("DOCHEADER", hdr);
                                                returnIntent.putExtra("CRDMASTER", SUPPLIER);
                                                returnIntent.putExtra("DOC_TYPE", DOC_TYPE);
                                                setResult(Activity.RESULT_OK, returnIntent);
                                                curActivity.finish();
                                            } catch (Exception e) {
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }


                                    }

                                    @Override
                                    public void onEditClick(View v, int position) {

                                    }

                                    @Override
                                    public void onDeleteClick(View v, int position) {
                                    }

                                    @Override
                                    public void onPrintClick(View v, int position) {

                                    }
                                });

                                ShowRecords(!result_list.isEmpty());

                                // A server error message is shown even when rows came back, after
                                // the list has already been updated.
                                if (!GENESIS.connection.ErrorMessage.toString().isEmpty()) {

                                    // Show an error
                                    dlg.ErrorDialog(GENESIS.connection.ErrorMessage.toString());
                                }

                            } catch (Exception e) {

                                ShowRecords(false);
                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the list keeps whatever the previous result showed; only
                            // the status is hidden and the error shown.
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        }
    }

}
