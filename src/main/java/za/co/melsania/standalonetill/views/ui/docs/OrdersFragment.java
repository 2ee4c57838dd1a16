/*
 * Lists order and quotation document headers in a paged, searchable list, and offers per-document
 * actions: view, delete, set for invoicing, slip and payment printing, PDF, email and WhatsApp.
 * onCreateView gets the database helpers and wires the controls; every filter change goes through
 * RefreshMethod, which reads the filter controls on the main thread, runs the search on a
 * background scheduler, then rebuilds the pager and the list adapter. Slow work runs through
 * RxJava fromCallable off the main thread, with results delivered back on the main thread and
 * every subscription collected so onDestroy can cancel it. Action results travel through
 * ActionListenerCallback as a SparseArray whose key 0 holds a code ("0" means success) and key 1 a
 * message. Printing builds slip text into a local map, copies it into mySlips on the main thread,
 * and PrintLoop turns a snapshot of that map into print jobs.
 */
package za.co.melsania.standalonetill.views.ui.docs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerDOCHeadersAdapter;

/**
 * Screen state lives in plain fields shared by the listeners, the background callables and the
 * dialogs; fields read inside a background callable (the query values, params, the database
 * helpers) are set on the main thread before the work is subscribed.
 */
public class OrdersFragment extends CoreFragment {
    /**
     * Holds the page buttons; ShowPagination empties and rebuilds it after every search.
     */
    private LinearLayout vwPager;
    /**
     * edtWords is the free-text search box; edtDate holds the date filter as text, parsed with the
     * "yyyy/MM/dd" pattern when the picker opens.
     */
    private TextInputEditText edtWords, edtDate;
    /**
     * Type filter whose selected entry RefreshMethod turns into a document type restriction.
     */
    private Spinner spTypes;
    /**
     * Shows "page/total" when the search reports pages, or the row count when it reports none.
     */
    private TextView txtFooter;
    /**
     * Placeholder shown instead of the list when a search returns no rows.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Bound to a fresh RecyclerDOCHeadersAdapter on every search result.
     */
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Every Rx subscription made here is added, so onDestroy can cancel all outstanding work and
     * stop callbacks from touching the views or the closed database helpers.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The most recent search subscription; RefreshMethod disposes it before starting another, so
     * an older, slower search can no longer deliver its rows over a newer result.
     */
    private Disposable searchDisposable;

    /**
     * Page requested by the latest RefreshMethod call; pull-to-refresh, deletion and
     * set-for-invoicing reload this page rather than going back to page 1.
     */
    int last_page = 1;
    /**
     * Replaced on every search; its click listener reads positions from the list the adapter was
     * built with.
     */
    RecyclerDOCHeadersAdapter objAdapter;
    /**
     * Free-text filter; RefreshMethod turns null into "" before the search reads it.
     */
    String query;
    /**
     * Rows requested per page, passed to the search with the page number.
     */
    final int page_max = 10;
    /**
     * Extra search parameters; cleared and refilled inside each search callable, so only the
     * filters of the current call are sent.
     */
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Slip text keyed by print job id; cleared when a print starts, refilled on the main thread
     * once the slips are built, and copied by PrintLoop before printing.
     */
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();
    /**
     * Loaded once, on the first RefreshMethod call, from the current profile's company and branch;
     * its GENCHATCO value is handed to the list adapter.
     */
    private SysBranch curBranch;
    /**
     * Created on first use by PrintingSale or PrintLoop; its SLIP_PRINTER supplies the connection
     * type for slip layout and the device code for each job, and onDestroy closes it.
     */
    private MyPrinter myPrinter;
    /**
     * queryDate and queryType are recomputed from edtDate and spTypes at the start of every
     * RefreshMethod call.
     */
    String queryDate;
    String queryType = "";

    /**
     * Looks up the empty-state views; it must run before any search result reaches ShowRecords,
     * which uses both.
     */
    void loadEmpty_Controls(View view) {
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }

    /**
     * Finds the search controls and wires them so that Enter, the keyboard dialog, the date
     * picker, the type spinner, pull-to-refresh and Reset each end in RefreshMethod. Any failure
     * while wiring is reported with a Toast and the screen stays partly set up.
     */
    void loadMain_Controls(View view) {
        try {
            Button btnReset = view.findViewById(za.co.melsania.standalonetill.R.id.btnReset);
            btnReset.setOnClickListener(v -> ResetSearch());
            
            edtWords = view.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            listDoc = view.findViewById(R.id.lstEvents);
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            vwPager = view.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = view.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);
            edtDate = view.findViewById(za.co.melsania.standalonetill.R.id.edtDate);
            spTypes = view.findViewById(za.co.melsania.standalonetill.R.id.spTypes);

            // A RecyclerView shows nothing until it has a layout manager, so this is set before
            // any adapter arrives.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            //Pull To Refresh
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            // Only key-down events are handled, so one press starts one search instead of a second
            // one on key-up; Enter, numpad Enter and Search all count.
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                } else {
                    if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH) {
                        // The trimmed box text becomes the query and the search restarts at page
                        // 1, since the old page number may not exist for the new filter.
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        // Returning true consumes the key so the box does not also insert a new
                        // line.
                        return true;
                    }
                }
                return false;
            });

            // Restores a query already held by this fragment instance when its view is rebuilt; a
            // null query shows as an empty box.
            edtWords.setText(query);

            // Tapping the box opens the full on-screen keyboard dialog; its callback returns code,
            // message and entered text under keys 0, 1 and 2.
            edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String err_no = Utils.Number_Map_String(data, 0);
                            String err_msg = Utils.Number_Map_String(data, 1);
                            String Text = Utils.Number_Map_String(data, 2);

                            // A code of "0" means the text was accepted: it is shown, stored as
                            // the query and searched from page 1; any other code shows the
                            // returned message.
                            if (err_no.equalsIgnoreCase("0")) {
                                edtWords.setText(Text);
                                query = Text;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(err_msg);
                            }
                        }

                        @Override
                        public void onActionError(Throwable th) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(th));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // The picker opens on the date currently in the field, parsed as "yyyy/MM/dd", and
            // gets the field's hint as its first text argument.
            edtDate.setOnClickListener(v -> {
                try {
                    Date dateVal = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(edtDate.getText()).toString());

                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(edtDate.getHint()).toString(), "", dateVal, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String err_no = Utils.Number_Map_String(data, 0);
                            String err_msg = Utils.Number_Map_String(data, 1);
                            String text = Utils.Number_Map_String(data, 2);

                            // The query is re-read from edtWords so a date change also applies
                            // text typed without pressing Enter; the date is written to edtDate
                            // before RefreshMethod because the search reads it from there.
                            if (err_no.equalsIgnoreCase("0")) {
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                edtDate.setText(text);
                                RefreshMethod(1);
                            } else
                                curActivity.dlg.ErrorDialog(err_msg);
                        }

                        @Override
                        public void onActionError(Throwable th) {
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Any type selection re-reads the search text and reloads from page 1; the chosen type
            // itself is read inside RefreshMethod.
            spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // RefreshMethod passes the selected entry through Utils.StripCode and compares the
            // result with "1" and "2"; "0 - ALL" matches neither, so no type restriction is sent.
            String[] types = {"0 - ALL", "1 - Orders", "2 - Quotations"};

            ArrayAdapter<String> adapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, types);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // Specify the layout to use when the list of choices appears
            spTypes.setAdapter(adapter);  // Apply the adapter to the spinner
            // Android reports a spinner's initial selection through onItemSelected once it is laid
            // out, which runs the first RefreshMethod(1) for this screen.
            spTypes.setSelection(0);

            // Focus goes to the search box so a hardware keyboard's Enter reaches the key listener
            // above.
            edtWords.requestFocus();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears all three filters and reloads page 1. If the spinner was not on its first entry,
     * setSelection(0) also fires the selection listener later, starting a second search;
     * RefreshMethod disposes the earlier subscription, so only the last result is displayed.
     */
    protected void ResetSearch(){
        try{
            query = "";
            queryDate = "";
            queryType = "";
            edtWords.setText("");
            edtDate.setText("");
            spTypes.setSelection(0);
            // queryDate and queryType were cleared above, but RefreshMethod re-reads them from the
            // now-empty date field and the first spinner entry anyway.
            RefreshMethod(1);

        } catch (Exception ex){
            ex.fillInStackTrace();
        }
    }

    /**
     * true shows the list and hides the placeholder; false does the reverse.
     */
    private void ShowRecords(boolean state) {
        MessageEmpty.setText(Utils.fromHtml("No orders found!!"));

        if (state) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads DOCDB.PAGE_NUM and DOCDB.TOTAL_PAGES after a search and rebuilds the pager: "<<" to
     * page 1, the previous page, the current page in accent style, the next page, and ">>" to the
     * last page. Example with TOTAL_PAGES 5: page 3 gives <<, 2, [3], 4, >>; page 1 gives [1], 2,
     * >>; page 5 gives <<, 4, [5].
     */
    private void ShowPagination(int page_num, List<DOCHeader> docHeaders) {
        if (DOCDB.TOTAL_PAGES > 0) {
            // The footer uses PAGE_NUM from the database helper, not the page_num argument.
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));

            // Old buttons are removed before any early return, so a single-page or out-of-range
            // result leaves the pager empty.
            vwPager.removeAllViews();
            // Margins here are in pixels.
            LinearLayout.LayoutParams vwImg = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            vwImg.setMargins(5, 5, 5, 5);

            if (DOCDB.TOTAL_PAGES > 0) {
                // One page needs no buttons; a page_num above TOTAL_PAGES (for example after
                // deletions shrank the result) leaves the pager empty while the footer still shows
                // the totals.
                if (DOCDB.TOTAL_PAGES == 1 || page_num > DOCDB.TOTAL_PAGES)
                    return;

                // myFirst marks that page_num is not the first page, so "<<" and the previous-page
                // button were added.
                boolean myFirst = false;
                // start is an exclusive bound: with appear_pages 2 the loop further down adds only
                // page_num + 1.
                int appear_pages = 2;

                int start = page_num + appear_pages;
                if (page_num > 1) {
                    myFirst = true;

                    Button btnFirst = new Button(curActivity);
                    btnFirst.setLayoutParams(vwImg);
                    // Each button stores its target page in its tag; the click handler reads it
                    // back as an int and reloads that page.
                    btnFirst.setTag(1);
                    btnFirst.setText("<<");
                    btnFirst.setHint("First Page");
                    btnFirst.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                    vwPager.addView(btnFirst);

                    // The loop covers one value, page_num - 1, which is at least 1 inside this
                    // branch.
                    for (int i = (page_num - 1); i < page_num; i++) {
                        if (i > 0) {
                            Button btnPager = new Button(curActivity);
                            btnPager.setLayoutParams(vwImg);
                            btnPager.setTag(i);
                            btnPager.setText(String.valueOf(i));
                            btnPager.setHint("Page " + i);
                            btnPager.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                            vwPager.addView(btnPager);
                        }
                    }
                }

                // The current page button is built with the accent style through both a themed
                // context and the default style resource. Each of the three branches below builds
                // the same button, and none adds a click listener, so tapping the current page
                // does nothing.
                @StyleRes int theme_style = za.co.melsania.standalonetill.R.style.buttonAccent;
                if (myFirst) {
                    Button btnPager = new Button(new ContextThemeWrapper(curActivity, theme_style), null, theme_style);
                    btnPager.setLayoutParams(vwImg);
                    btnPager.setTag(page_num);
                    btnPager.setText(String.valueOf(page_num));
                    btnPager.setHint("Page " + page_num);
                    vwPager.addView(btnPager);
                } else if (page_num == DOCDB.TOTAL_PAGES) {
                    Button btnPager = new Button(new ContextThemeWrapper(curActivity, theme_style), null, theme_style);
                    btnPager.setLayoutParams(vwImg);
                    btnPager.setTag(page_num);
                    btnPager.setText(String.valueOf(page_num));
                    btnPager.setHint("Page " + page_num);
                    vwPager.addView(btnPager);
                } else {
                    Button btnPager = new Button(new ContextThemeWrapper(curActivity, theme_style), null, theme_style);
                    btnPager.setLayoutParams(vwImg);
                    btnPager.setTag(page_num);
                    btnPager.setText(String.valueOf(page_num));
                    btnPager.setHint("Page " + page_num);
                    vwPager.addView(btnPager);
                }

                // With start = page_num + 2 this adds just page_num + 1, and the TOTAL_PAGES check
                // drops it on the last page.
                for (int i = (page_num + 1); i < start; i++) {
                    if (i <= DOCDB.TOTAL_PAGES) {
                        Button btnPager = new Button(curActivity);
                        btnPager.setLayoutParams(vwImg);
                        btnPager.setTag(i);
                        btnPager.setText(String.valueOf(i));
                        btnPager.setHint("Page " + i);
                        btnPager.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                        vwPager.addView(btnPager);
                    }
                }

                // ">>" appears on every page but the last and jumps to TOTAL_PAGES.
                if (page_num < DOCDB.TOTAL_PAGES) {
                    Button btnPipe = new Button(curActivity);
                    btnPipe.setLayoutParams(vwImg);
                    btnPipe.setTag(DOCDB.TOTAL_PAGES);
                    btnPipe.setText(">>");
                    btnPipe.setHint("Last Page");
                    btnPipe.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                    vwPager.addView(btnPipe);
                }
            }
        } else {
            // No page count was reported, so the footer shows how many rows came back.
            txtFooter.setText(Utils.fromHtml("Records <b>" + docHeaders.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Runs one search for page_num. Everything that comes from views is read here on the main
     * thread and stored in fields; the background callable then uses those fields, the reused
     * params map and the database helper.
     */
    private void RefreshMethod(int page_num) {
        // Stored first so later reloads (pull-to-refresh, after delete or set-for-invoicing)
        // return to this page even if this search fails.
        last_page = page_num;

        // The branch is fetched only while curBranch is null; a lookup that yields null is simply
        // retried on the next call.
        if(curBranch == null)
            curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

        queryDate = Objects.requireNonNull(edtDate.getText()).toString();
        queryType = Utils.StripCode((String)spTypes.getSelectedItem());

        if(query == null)
            query = "";

        // The status view stays up until onNext hides it.
        curActivity.dlg.StatusView(true, "Loading Records...");
        // Cancels the previous search's delivery so its rows cannot replace the result of this
        // newer call.
        if (searchDisposable != null) searchDisposable.dispose();
        // A failed search returns an empty list, so the screen shows the "No orders found"
        // placeholder, and any DOCDB.DBERROR text is shown afterwards.
        Observable.fromCallable(() -> {
            List<DOCHeader> docHeaders = new ArrayList<>();

            try{
                // params is a shared field, so it is emptied at the start of each search;
                // otherwise a date filter from an earlier search would stay in force after the
                // date field was cleared.
                params.clear();

                // The date is sent only when the field has text; an empty field means no date
                // filter.
                if(queryDate != null &&  !queryDate.isEmpty()){
                    params.put("TranDate", queryDate);
                }

                // Both arrays start empty; qStatus is never filled here, and qTxTp stays empty for
                // "0 - ALL".
                String[] qTxTp = {};
                String[] qStatus = {};

                // Type code "1" restricts the search to DEBSOR documents (the Orders entry) and
                // "2" to DEBQOT (Quotations); case is ignored.
                if(queryType != null && !queryType.isEmpty()){
                    if(queryType.equalsIgnoreCase("1"))
                        qTxTp = new String[]{"DEBSOR"};
                    else  if(queryType.equalsIgnoreCase("2"))
                        qTxTp = new String[]{"DEBQOT"};

                }

                // Company and branch come from the current profile, and page_num and page_max
                // select one page of rows.
                docHeaders = DOCDB.searchORDHeaders(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, qTxTp, qStatus,  query, params, page_num, page_max);
            } catch (Exception ex){
                ex.fillInStackTrace();
            }

            return docHeaders;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<DOCHeader>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                // Registered in the composite for onDestroy, and remembered so the next
                // RefreshMethod call can cancel this delivery.
                disposables.add(d);
                searchDisposable = d;
            }

            @Override
            public void onNext(@NonNull List<DOCHeader> docHeaders) {
                curActivity.dlg.StatusView(false, "");

                try {
                    ShowPagination(page_num, docHeaders);

                    // The adapter gets the session's VAT indicator and the branch's GENCHATCO, or
                    // "" when no branch was found, plus three fixed flags.
                    objAdapter = new RecyclerDOCHeadersAdapter(docHeaders, session.VATINDICATOR, curBranch != null ? curBranch.GENCHATCO : "", false, true, false);
                    listDoc.setAdapter(objAdapter);

                    // Every click callback indexes into docHeaders, the same list given to the
                    // adapter, so a row position maps straight to its header.
                    objAdapter.setOnClickListner(new RecyclerDOCHeadersAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            DOCHeader docHeader = docHeaders.get(position);
                            if (docHeader != null) {
                                try {
                                    DocOptions(docHeader);
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }
                        }

                        @Override
                        public void onDeleteClick(View view, int position) {
                            try {
                                final DOCHeader docHeader = docHeaders.get(position);
                                if (docHeader != null) {
                                    final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                    dialog.setContentView(R.layout.dialog_query);

                                    TextView txtTitle, txtMessage;
                                    Button btnNo, btnYes;
                                    ImageButton btnClose;

                                    txtTitle = dialog.findViewById(R.id.title);
                                    txtMessage = dialog.findViewById(R.id.message);

                                    btnClose = dialog.findViewById(R.id.btnClose);
                                    btnYes = dialog.findViewById(R.id.btnYes);
                                    btnNo = dialog.findViewById(R.id.btnNo);

                                    // if decline button is clicked, close the custom dialog
                                    btnClose.setOnClickListener(v -> dialog.dismiss());
                                    btnNo.setOnClickListener(v -> dialog.dismiss());
                                    btnYes.setOnClickListener(v -> {
                                        try {
                                            // Documents with status "1", "2", "9" or "5" are not
                                            // deleted: the Yes tap just returns and the dialog
                                            // stays open.
                                            if (docHeader.Status.equalsIgnoreCase("1") || docHeader.Status.equalsIgnoreCase("2") || docHeader.Status.equalsIgnoreCase("9") || docHeader.Status.equalsIgnoreCase("5"))
                                                return;

                                            // After a successful delete an AppTrigger with task
                                            // "ORDERS", action "UPDATE" and status "0" is stored
                                            // for the document; its REQ_USER is the document's
                                            // DTOUser, not the signed-in user.
                                            if (DOCDB.deleteORDHeader(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo)) {
                                                AppTrigger appTrigger = new AppTrigger();
                                                appTrigger.CO = docHeader.CO;
                                                appTrigger.BRANCH = docHeader.BRANCH;
                                                appTrigger.TASK_ACTION = "UPDATE";
                                                appTrigger.TASK = "ORDERS";
                                                appTrigger.TXTP = docHeader.TXTP;
                                                appTrigger.DOCNO = docHeader.DocNo;
                                                appTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                                appTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                                appTrigger.REQ_USER = docHeader.DTOUser;
                                                appTrigger.STATUS = "0";
                                                myDB.createAppTrigger(appTrigger);

                                                // Reloads the same page so the deleted row
                                                // disappears; if that page no longer exists,
                                                // ShowPagination leaves the pager empty.
                                                RefreshMethod(last_page);
                                                dialog.dismiss();
                                            } else
                                                curActivity.dlg.ErrorDialog("Whoops, Failed to delete document!");
                                        } catch (Exception ex) {
                                            Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
                                        }
                                    });

                                    /// Set Value
                                    String msg;

                                    btnNo.setText(za.co.melsania.standalonetill.R.string.no);
                                    btnYes.setText(za.co.melsania.standalonetill.R.string.yes);
                                    txtTitle.setText(Utils.fromHtml("Delete"));
                                    msg = "Are you sure you want to delete <b>" + docHeader.TXTP + "/" + docHeader.DocNo + "</b>?";

                                    txtMessage.setText(Utils.fromHtml(msg));

                                    /// Show Dialog
                                    dialog.show();
                                }
                            } catch (Exception ex) {
                                ex.fillInStackTrace();
                            }
                        }

                        @Override
                        public void onEditClick(View view, int position) {
                            final DOCHeader docHeader = docHeaders.get(position);

                        }

                        @Override
                        public void onPrintClick(View view, int position) {
                            DOCHeader docHeader = docHeaders.get(position);
                            if (docHeader != null) {
                                try {
                                    PrintOptions(docHeader, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> data) {
                                            String err_no = Utils.Number_Map_String(data, 0);
                                            String err_msg = Utils.Number_Map_String(data, 1);

                                            if (!err_no.isEmpty()) {
                                                if (!err_no.equalsIgnoreCase("0"))
                                                    curActivity.dlg.ErrorDialog(err_msg);
                                            } else
                                                curActivity.dlg.ErrorDialog(err_msg);
                                        }

                                        @Override
                                        public void onActionError(Throwable err_msg) {
                                            if (err_msg != null)
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(err_msg));
                                        }
                                    });
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }
                        }
                    });

                    // ShowRecords runs after the adapter is bound; an empty result shows the
                    // placeholder.
                    ShowRecords(!docHeaders.isEmpty());
                    // A non-empty DOCDB.DBERROR is shown even when rows came back.
                    if (!DOCDB.DBERROR.isEmpty())
                        curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                } catch (Exception ex) {
                    ShowRecords(false);
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(@NonNull Throwable th) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(th));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //Option Dialog
    protected void DocOptions(DOCHeader docHeader) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);

            TextView txtTitle;
            ImageButton btnClose;
            Button btnView, btnPrint, btnInvoice, btnWhatsApp, btnPayment, btnPdf;

            txtTitle = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
            btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnView = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            btnPrint = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            btnInvoice = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            btnPayment = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);
            btnWhatsApp = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn5);
            btnPdf = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn6);

            // if decline button is clicked, close the custom dialog
            btnClose.setOnClickListener(v -> dialog.dismiss());

            if (docHeader.TXTP.startsWith("DEBPM"))
                btnView.setVisibility(View.GONE);
            else
                btnView.setVisibility(View.VISIBLE);

            btnPrint.setVisibility(View.VISIBLE);
            btnInvoice.setVisibility(View.VISIBLE);

            // The payments are read synchronously on the main thread; the same list both decides
            // whether Payment shows and is what Payment prints.
            List<TempPayments> paymentsList = DOCDB.getDOCPayments(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);
            if(paymentsList.isEmpty())
                btnPayment.setVisibility(View.GONE);
            else
                btnPayment.setVisibility(View.VISIBLE);

            // The WhatsApp button shows only when system parameter 197 equals "Y", ignoring case.
            if(!Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y"))
                btnWhatsApp.setVisibility(View.GONE);
            else
                btnWhatsApp.setVisibility(View.VISIBLE);

            btnPdf.setVisibility(View.VISIBLE);

            btnView.setText(Utils.fromHtml("View"));
            btnPrint.setText(Utils.fromHtml("Print"));
            btnInvoice.setText(Utils.fromHtml("Set For Invoicing"));
            btnPayment.setText(Utils.fromHtml("Payment"));
            btnWhatsApp.setText(Utils.fromHtml("WhatsApp"));
            btnPdf.setText(Utils.fromHtml("PDF"));

            btnView.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btnPrint.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btnInvoice.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.invoice_50), null, null);
            btnPayment.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btnWhatsApp.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.whatsapp), null, null);
            btnPdf.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.pdf_50), null, null);

            // Status "8" leaves only View and Print; this block runs after the other visibility
            // rules so it wins over them.
            if(docHeader.Status.equalsIgnoreCase("8")){
                btnInvoice.setVisibility(View.GONE);
                btnPayment.setVisibility(View.GONE);
                btnWhatsApp.setVisibility(View.GONE);
                btnPdf.setVisibility(View.GONE);
            }

            // Opens the document lines screen with the header as an extra; what that screen
            // returns is handled by launchActivity.
            btnView.setOnClickListener(v -> {
                Intent intent = new Intent(curActivity, DOCLinesActivity.class);
                intent.putExtra("DOCHEADER", docHeader);
                launchActivity.launch(intent);

                dialog.dismiss();
            });

            // The menu closes as soon as printing starts; PrintingSale reports back through the
            // callback, where code "0" stays silent and anything else shows an error.
            btnPrint.setOnClickListener(v -> {
                PrintingSale(docHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        String err_no = Utils.Number_Map_String(data, 0);
                        String err_msg = Utils.Number_Map_String(data, 1);

                        if (!err_no.isEmpty()) {
                            if (!err_no.equalsIgnoreCase("0"))
                                curActivity.dlg.ErrorDialog(err_msg);
                        } else
                            curActivity.dlg.ErrorDialog(err_msg);
                    }

                    @Override
                    public void onActionError(Throwable err_msg) {
                        if (err_msg != null)
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(err_msg));
                    }
                });

                dialog.dismiss();
            });

            // Opens a confirmation dialog; the status change happens only when the user taps Yes
            // there.
            btnInvoice.setOnClickListener(v -> {
                SetForInvoicing(docHeader);
                dialog.dismiss();
            });

            // Prints one payment slip per entry of the list loaded when this menu opened.
            btnPayment.setOnClickListener(v -> {
                PrintingPayments(docHeader, paymentsList);
                dialog.dismiss();
            });

            btnWhatsApp.setOnClickListener(v -> {
                WhatsApp_Document(docHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        String err_no = Utils.Number_Map_String(data, 0);
                        String err_msg = Utils.Number_Map_String(data, 1);

                        if (!err_no.isEmpty()) {
                            if (!err_no.equalsIgnoreCase("0"))
                                curActivity.dlg.ErrorDialog(err_msg);
                        } else
                            curActivity.dlg.ErrorDialog(err_msg);
                    }

                    @Override
                    public void onActionError(Throwable err_msg) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(err_msg));
                    }
                });
                dialog.dismiss();
            });

            // The PDF is built on an io thread from the sales rep, the document's source branch,
            // the till, the debtor account and the order lines, and then opened on the main
            // thread.
            btnPdf.setOnClickListener(v -> {
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        SysSalesRep curSalesRep = myDB.getSalesRep(docHeader.CO, docHeader.BRANCH, docHeader.SalesRep);
                        SysBranch docBranch = myDB.getSysBranch(docHeader.CO, docHeader.SourceBranch);

                        POSTillMaster posTillMaster = myDB.getPOSTillMaster(docHeader.CO, docHeader.BRANCH, docHeader.TillNo);
                        DEBMaster debMaster = ACCDB.getDEBMaster(docHeader.CO, docHeader.BRANCH, docHeader.Account, docHeader.AP, "");
                        List<DOCDetails> docDetails = DOCDB.getORDDetails(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);

                        // An empty string is passed as the file path here, while the email and
                        // WhatsApp paths pass a file under GENESIS.PDF_DIR.
                        return PrintUtil.GenerateDocheader_PDF(curActivity, docBranch, "", posTillMaster, debMaster, curSalesRep, docHeader, docDetails);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        // RxJava 3 does not emit a null from fromCallable; it turns it into a
                        // NullPointerException, so this path ends in onError and the user sees its
                        // friendly message.
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull File pdfFile) {
                        curActivity.dlg.StatusView(false, "");

                        try {
                            if (pdfFile != null) {
                                Utils.OpenPDF(curActivity, pdfFile);
                            } else
                                curActivity.dlg.ErrorDialog("Whoops, the file could not be created. Please try again.");
                        } catch (Exception ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable th) {
                        if (th != null)
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(th));
                    }

                    @Override
                    public void onComplete() {

                    }
                });
                // The menu is dismissed right after the PDF work is subscribed; the result arrives
                // later on the main thread.
                dialog.dismiss();
            });

            // The dialog title is the document number in bold.
            txtTitle.setText(Utils.fromHtml("<b>#" + docHeader.DocNo + "</b>"));

            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    //Set For Invoicing
    protected void SetForInvoicing(DOCHeader docHeader) {
        final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog.setContentView(R.layout.dialog_query);

        TextView txtTitle, txtMessage;
        Button btnNo, btnYes;
        ImageButton btnClose;

        txtTitle = dialog.findViewById(R.id.title);
        txtMessage = dialog.findViewById(R.id.message);

        btnClose = dialog.findViewById(R.id.btnClose);
        btnYes = dialog.findViewById(R.id.btnYes);
        btnNo = dialog.findViewById(R.id.btnNo);

        // if decline button is clicked, close the custom dialog
        btnClose.setOnClickListener(v -> dialog.dismiss());

        btnNo.setOnClickListener(v -> dialog.dismiss());

        btnYes.setOnClickListener(v -> {
            try {
                if (docHeader.Status.equalsIgnoreCase("X") || docHeader.Status.equalsIgnoreCase("9")) {
                    return;
                }

                // docHeader is the same object held by the displayed list, so the new status is
                // set in memory before the update; if updateORDHeader returns false the row keeps
                // "3" in memory until the next reload and the dialog stays open.
                docHeader.Status = "3";
                if (DOCDB.updateORDHeader(docHeader, false)) {
                    //Create Trigger
                    AppTrigger myTrigger = new AppTrigger();
                    myTrigger.CO = docHeader.CO;
                    myTrigger.BRANCH = docHeader.BRANCH;
                    myTrigger.TASK_ACTION = "UPDATE";
                    myTrigger.TASK = "ORDERS";
                    myTrigger.TXTP = docHeader.TXTP;
                    myTrigger.DOCNO = docHeader.DocNo;
                    myTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                    myTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                    myTrigger.REQ_USER = docHeader.DTOUser;
                    myTrigger.STATUS = "0";
                    // The trigger is stored only after the header update succeeded, so no trigger
                    // exists for an unchanged document.
                    myDB.createAppTrigger(myTrigger);

                    // Reloads the current page so the row shows its new status.
                    RefreshMethod(last_page);
                    dialog.dismiss();
                }
            } catch (Exception e) {
                Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
            }
        });

        /// Set Value
        String msg;

        btnNo.setText(za.co.melsania.standalonetill.R.string.no);
        btnYes.setText(za.co.melsania.standalonetill.R.string.yes);
        txtTitle.setText(Utils.fromHtml("Invoicing"));
        msg = "Are you sure you want to set order(<b>" + docHeader.TXTP + "/" + docHeader.DocNo + "</b>) for invoicing ?";
        txtMessage.setText(Utils.fromHtml(msg));

        /// Show Dialog
        dialog.show();
    }

    /**
     * Print menu for one document: Slip, PDF, eMail, WhatsApp and Payment. Every option except
     * Payment reports its outcome through firstCallback, and setup failures go to
     * firstCallback.onActionError; closing with the X button reports nothing.
     */
    protected void PrintOptions(final DOCHeader docHeader, final ActionListenerCallback firstCallback) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);

            TextView txtTitle;
            ImageButton btnClose;
            Button btnSlip, btnEmail, btnPdf, btnWhatsApp, btnPayment;

            txtTitle = dialog.findViewById(R.id.title);
            btnClose = dialog.findViewById(R.id.btnClose);
            btnSlip = dialog.findViewById(R.id.btn1);
            btnPdf = dialog.findViewById(R.id.btn2);
            btnEmail = dialog.findViewById(R.id.btn3);
            btnWhatsApp = dialog.findViewById(R.id.btn4);
            btnPayment = dialog.findViewById(R.id.btn5);

            // if decline button is clicked, close the custom dialog
            btnClose.setOnClickListener(v -> dialog.dismiss());
            // Loaded synchronously; an empty list hides Payment, otherwise the same list is
            // printed.
            List<TempPayments> paymentsList = DOCDB.getDOCPayments(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);

            btnSlip.setVisibility(View.VISIBLE);
            btnPdf.setVisibility(View.VISIBLE);

            if(paymentsList.isEmpty())
                btnPayment.setVisibility(View.GONE);
            else
                btnPayment.setVisibility(View.VISIBLE);

            btnEmail.setVisibility(View.VISIBLE);

            // WhatsApp shows only when system parameter 197 is "Y", as in DocOptions.
            if(!Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y"))
                btnWhatsApp.setVisibility(View.GONE);
            else
                btnWhatsApp.setVisibility(View.VISIBLE);

            btnSlip.setText(Utils.fromHtml("Slip"));
            btnPdf.setText(Utils.fromHtml("PDF"));
            btnEmail.setText(Utils.fromHtml("eMail"));
            btnWhatsApp.setText(Utils.fromHtml("Whatsapp"));
            btnPayment.setText(Utils.fromHtml("Payment"));

            btnSlip.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btnPdf.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btnEmail.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btnWhatsApp.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);

            // Forwards the slip printer's result unchanged, so the caller sees PrintLoop's code or
            // the "E-PRINT" code from slip building.
            btnSlip.setOnClickListener(v -> {
                PrintingSale(docHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        firstCallback.onActionComplete(data);
                    }

                    @Override
                    public void onActionError(Throwable err_msg) {
                        firstCallback.onActionError(err_msg);
                    }
                });

                dialog.dismiss();
            });

            // Dismisses first and builds the PDF in the background; a created file is opened and
            // reported as "0"/"Done", while a null result reaches onError (RxJava 3 rejects nulls)
            // and is reported through onActionError.
            btnPdf.setOnClickListener(v -> {
                dialog.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        SysSalesRep curSalesRep = myDB.getSalesRep(docHeader.CO, docHeader.BRANCH, docHeader.SalesRep);
                        SysBranch docBranch = myDB.getSysBranch(docHeader.CO, docHeader.SourceBranch);

                        POSTillMaster posTillMaster = myDB.getPOSTillMaster(docHeader.CO, docHeader.BRANCH, docHeader.TillNo);
                        DEBMaster debMaster = ACCDB.getDEBMaster(docHeader.CO, docHeader.BRANCH, docHeader.Account, docHeader.AP, "");
                        List<DOCDetails> docDetails = DOCDB.getORDDetails(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);

                        return PrintUtil.GenerateDocheader_PDF(curActivity, docBranch, "", posTillMaster, debMaster, curSalesRep, docHeader, docDetails);
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        // RxJava 3 turns this null into a NullPointerException delivered to
                        // onError, which forwards it to firstCallback.onActionError.
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull File pdfFile) {
                        curActivity.dlg.StatusView(false, "");

                        try {
                            if (pdfFile != null) {
                                Utils.OpenPDF(curActivity, pdfFile);
                                SparseArray<String> data = new SparseArray<>();
                                data.put(0, "0");
                                data.put(1, "Done");
                                firstCallback.onActionComplete(data);
                            } else {
                                SparseArray<String> data = new SparseArray<>();
                                data.put(0, "X");
                                data.put(1, "Whoops, the file could not be created. Please try again.");
                                firstCallback.onActionComplete(data);
                            }
                        } catch (Exception ex) {
                            firstCallback.onActionError(ex);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable th) {
                        firstCallback.onActionError(th);
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            });

            // Closes the print menu and opens the email dialog, passing its result straight
            // through.
            btnEmail.setOnClickListener(v -> {
                dialog.dismiss();
                Email_Document(docHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        firstCallback.onActionComplete(data);
                    }

                    @Override
                    public void onActionError(Throwable err_msg) {
                        firstCallback.onActionError(err_msg);
                    }
                });
            });

            // Closes the print menu and opens the WhatsApp dialog, passing its result straight
            // through.
            btnWhatsApp.setOnClickListener(v -> {
                dialog.dismiss();
                WhatsApp_Document(docHeader, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> data) {
                        firstCallback.onActionComplete(data);
                    }

                    @Override
                    public void onActionError(Throwable err_msg) {
                        firstCallback.onActionError(err_msg);
                    }
                });
            });

            btnPayment.setOnClickListener(v -> {
                PrintingPayments(docHeader, paymentsList);
                dialog.dismiss();
            });

            // The title shows the document type and number in bold.
            txtTitle.setText(Utils.fromHtml("Print <b>#" + docHeader.TXTP + "/" + docHeader.DocNo + "</b>"));

            dialog.show();
        } catch (Exception ex) {
            // A failure while building the menu, such as a payment lookup error, goes to the
            // caller instead of a dialog.
            firstCallback.onActionError(ex);
        }
    }

    //Email Document
    private void Email_Document(final DOCHeader docHeader, final ActionListenerCallback firstCallback) {
        try {
            // Loaded synchronously before the dialog exists; if it is null, reading Email below
            // throws, the catch at the end reports the error, and no dialog is shown.
            final DEBMaster DEBMaster = ACCDB.getDEBMaster(docHeader.CO, docHeader.BRANCH, docHeader.Account, docHeader.AP, "");

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            TextView txtTitle, txtMessage;
            ImageButton btnClose;
            NoImeEditText txtTo, txtMessage_Body, txtSubject;
            Button btnSend;
            TextInputLayout vwSubject;

            txtTitle = dialog.findViewById(R.id.title);
            txtMessage = dialog.findViewById(R.id.message);
            btnClose = dialog.findViewById(R.id.btnClose);
            txtTo = dialog.findViewById(R.id.txtTo);
            vwSubject = dialog.findViewById(R.id.vwSubject);
            txtSubject = dialog.findViewById(R.id.txtSubject);
            txtMessage_Body = dialog.findViewById(R.id.txtMessage);
            btnSend = dialog.findViewById(R.id.button);

            // if decline button is clicked, close the custom dialog
            btnClose.setOnClickListener(v -> {
                SparseArray<String> data = new SparseArray<>();
                data.put(0, "X");//Error code
                data.put(1, "Cancelled");
                firstCallback.onActionComplete(data);
                dialog.dismiss();
            });

            // Each field opens the full on-screen keyboard when tapped, with false as the third
            // argument; a code of "0" writes the entered text back, any other code shows the
            // returned message.
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String err_no = Utils.Number_Map_String(data, 0);
                            String err_msg = Utils.Number_Map_String(data, 1);
                            String Text = Utils.Number_Map_String(data, 2);

                            if (err_no.equalsIgnoreCase("0")) {
                                txtTo.setText(Text);
                            } else
                                curActivity.dlg.ErrorDialog(err_msg);
                        }

                        @Override
                        public void onActionError(Throwable th) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String err_no = Utils.Number_Map_String(data, 0);
                            String err_msg = Utils.Number_Map_String(data, 1);
                            String Text = Utils.Number_Map_String(data, 2);

                            if (err_no.equalsIgnoreCase("0")) {
                                txtSubject.setText(Text);
                            } else
                                curActivity.dlg.ErrorDialog(err_msg);
                        }

                        @Override
                        public void onActionError(Throwable th) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            txtMessage_Body.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage_Body, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String err_no = Utils.Number_Map_String(data, 0);
                            String err_msg = Utils.Number_Map_String(data, 1);
                            String Text = Utils.Number_Map_String(data, 2);

                            if (err_no.equalsIgnoreCase("0")) {
                                txtMessage_Body.setText(Text);
                            } else
                                curActivity.dlg.ErrorDialog(err_msg);
                        }

                        @Override
                        public void onActionError(Throwable th) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            // The shared send-message layout has a subject row; email makes it visible, the
            // WhatsApp dialog does not touch it.
            vwSubject.setVisibility(View.VISIBLE);

            //Message Details
            StringBuilder myMessage = new StringBuilder();

            // Builds an HTML summary: the account always, the date and reference only when
            // non-empty, and the detail line count. TranDate and Reference must be non-null for
            // these checks.
            myMessage.append("Account: <b>").append(docHeader.Account).append("</b><br>");
            if (!docHeader.TranDate.isEmpty())
                myMessage.append("Date: <b>").append(docHeader.TranDate).append("</b><br>");
            if (!docHeader.Reference.isEmpty())
                myMessage.append("Ref.: <b>").append(docHeader.Reference).append("</b><br>");

            myMessage.append("Line(s): <b>").append(docHeader.DetailLines).append("</b>");

            //Set View
            txtMessage.setText(Utils.fromHtml(myMessage.toString()));
            txtMessage.setVisibility(View.VISIBLE);

            // To starts as the account's email, Subject as the document's Details, and the body as
            // a fixed sentence.
            txtTo.setText(DEBMaster.Email);
            txtSubject.setText(docHeader.Details);
            txtMessage_Body.setText("Please find attached document.");

            // if button is clicked, close the custom dialog
            btnSend.setOnClickListener(v -> {
                // The three values are read on the main thread when Send is tapped, before any
                // background work runs.
                final String toBox = Objects.requireNonNull(txtTo.getText()).toString();
                final String msgBox = Objects.requireNonNull(txtMessage_Body.getText()).toString();
                final String subBox = Objects.requireNonNull(txtSubject.getText()).toString();

                // Checks run in the order To, Subject, Body; the first empty field gets an error
                // mark and the dialog stays open for correction.
                if (toBox.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }

                if (subBox.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }

                if (msgBox.isEmpty()) {
                    txtMessage_Body.setError("Please enter message body");
                    return;
                }

                curActivity.dlg.StatusView(true, "Generating file(s)...");

                // Builds the mail trigger, regenerates the PDF and stores the trigger on an io
                // thread; every outcome, including exceptions, becomes a code and message in data
                // instead of an error.
                Observable.fromCallable(() -> {
                    SparseArray<String> data = new SparseArray<>();

                    try {
                        //Send Mail
                        MailTrigger myMailTrigger = new MailTrigger();
                        myMailTrigger.CO = docHeader.CO;
                        myMailTrigger.BRANCH = docHeader.BRANCH;
                        myMailTrigger.TASK_ACTION = "";
                        myMailTrigger.TRIES = 0;
                        // The mail task is "ORDER" while the AppTriggers in this class use
                        // "ORDERS"; REQ_USER is the signed-in user, not the document's user.
                        myMailTrigger.TASK = "ORDER";
                        myMailTrigger.MAIL_TO = toBox;
                        myMailTrigger.MAIL_BODY = msgBox;
                        myMailTrigger.MAIL_SUBJECT = subBox;
                        myMailTrigger.TXTP = String.valueOf(docHeader.TXTP);
                        myMailTrigger.DOCNO = String.valueOf(docHeader.DocNo);
                        myMailTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        myMailTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        myMailTrigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                        myMailTrigger.STATUS = "0";
                        myMailTrigger.STOCKCODE = "";
                        myMailTrigger.LINKCODE = "";
                        myMailTrigger.ACCOUNT = docHeader.Account;

                        SysSalesRep curSalesRep = myDB.getSalesRep(docHeader.CO, docHeader.BRANCH, docHeader.SalesRep);
                        SysBranch docBranch = myDB.getSysBranch(docHeader.CO, docHeader.SourceBranch);

                        POSTillMaster posTillMaster = myDB.getPOSTillMaster(docHeader.CO, docHeader.BRANCH, docHeader.TillNo);
                        List<DOCDetails> docDetails = DOCDB.getORDDetails(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);

                        //Generate PDF
                        String myPurchPDF = docHeader.TXTP + "_" + docHeader.DocNo + ".pdf";
                        File pdfFile = new File(GENESIS.PDF_DIR, myPurchPDF);
                        try {
                            if (pdfFile.exists())
                                pdfFile.delete();
                        } catch (Exception ex) {
                            ex.fillInStackTrace();
                        }

                        // The debtor record read for the dialog is reused here, and the path built
                        // above is passed in so the file lands at the name the trigger records.
                        pdfFile = PrintUtil.GenerateDocheader_PDF(curActivity, docBranch, pdfFile.getPath(), posTillMaster, DEBMaster, curSalesRep, docHeader, docDetails);

                        //Add to Mail Trigger
                        if (pdfFile == null) {
                            data.put(0, "X");
                            data.put(1, "Whoops, the file could not be created. Please try again.");
                            return data;
                        }
                        // The absolute path tells the mail job which file to attach.
                        myMailTrigger.PARAM_1 = pdfFile.getAbsolutePath();

                        // A saved trigger reports "0"/"Mail Trigger Saved"; a refused one reports
                        // "X".
                        if (myDB.updateMailTrigger(myMailTrigger)) {
                            //Success
                            data.put(0, "0");
                            data.put(1, "Mail Trigger Saved");
                        } else {
                            //Failed To Register
                            data.put(0, "X");
                            data.put(1, "Failed to create Mail trigger");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        data.put(0, "X");
                        data.put(1, UserMessage.friendly(ex));
                    }

                    return data;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable subscription) {
                        disposables.add(subscription);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> data) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            //Try to register job
                            Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                            firstCallback.onActionComplete(data);
                        } catch (Exception ex) {
                            firstCallback.onActionError(ex);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable err_msg) {
                        firstCallback.onActionError(err_msg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

                // The dialog closes right after the background work is subscribed; validation
                // failures return earlier, so they leave it open.
                dialog.dismiss();
            });

            txtTitle.setText(Utils.fromHtml("eMail <b>#" + docHeader.TXTP + "/" + docHeader.DocNo + "</b>"));

            dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            firstCallback.onActionError(ex);
        }
    }

    //Whatsapp Document
    private void WhatsApp_Document(final DOCHeader docHeader, final ActionListenerCallback firstCallback) {
        try {
            // Loaded synchronously; if it is null, reading CellPhone below throws and the outer
            // catch reports it without showing the dialog.
            final DEBMaster DEBMaster = ACCDB.getDEBMaster(docHeader.CO, docHeader.BRANCH, docHeader.Account, docHeader.AP, "");

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            TextView txtTitle, txtMessage;
            ImageButton btnClose;
            NoImeEditText txtTo, txtMessage_Body;
            Button btnSend;

            txtTitle = dialog.findViewById(R.id.title);
            txtMessage = dialog.findViewById(R.id.message);
            btnClose = dialog.findViewById(R.id.btnClose);
            txtTo = dialog.findViewById(R.id.txtTo);
            txtMessage_Body = dialog.findViewById(R.id.txtMessage);
            btnSend = dialog.findViewById(R.id.button);

            // if decline button is clicked, close the custom dialog
            btnClose.setOnClickListener(v -> {
                SparseArray<String> data = new SparseArray<>();
                data.put(0, "X");//Error code
                data.put(1, "Cancelled");
                firstCallback.onActionComplete(data);
                dialog.dismiss();
            });

            txtTo.setOnClickListener(v -> {
                try {
                    // The WhatsApp fields open the keyboard with true as the third argument, where
                    // the email fields pass false.
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String err_no = Utils.Number_Map_String(data, 0);
                            String err_msg = Utils.Number_Map_String(data, 1);
                            String Text = Utils.Number_Map_String(data, 2);

                            if (err_no.equalsIgnoreCase("0")) {
                                txtTo.setText(Text);
                            } else
                                curActivity.dlg.ErrorDialog(err_msg);
                        }

                        @Override
                        public void onActionError(Throwable th) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            txtMessage_Body.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage_Body, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            String err_no = Utils.Number_Map_String(data, 0);
                            String err_msg = Utils.Number_Map_String(data, 1);
                            String Text = Utils.Number_Map_String(data, 2);

                            if (err_no.equalsIgnoreCase("0")) {
                                txtMessage_Body.setText(Text);
                            } else
                                curActivity.dlg.ErrorDialog(err_msg);
                        }

                        @Override
                        public void onActionError(Throwable th) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            //Message Details
            StringBuilder myMessage = new StringBuilder();

            // Same HTML summary as the email dialog: account, optional date and reference, and
            // line count.
            myMessage.append("Account: <b>").append(docHeader.Account).append("</b><br>");
            if (!docHeader.TranDate.isEmpty())
                myMessage.append("Date: <b>").append(docHeader.TranDate).append("</b><br>");
            if (!docHeader.Reference.isEmpty())
                myMessage.append("Ref.: <b>").append(docHeader.Reference).append("</b><br>");

            myMessage.append("Line(s): <b>").append(docHeader.DetailLines).append("</b>");

            //Set View
            txtMessage.setText(Utils.fromHtml(myMessage.toString()));
            txtMessage.setVisibility(View.VISIBLE);

            txtTo.setText(DEBMaster.CellPhone);
            txtMessage_Body.setText("Please find attached document.");

            // if button is clicked, close the custom dialog
            btnSend.setOnClickListener(v -> {
                // Unlike email, Send is not blocked by empty fields; the values are taken as they
                // are.
                final String txtBox = Objects.requireNonNull(txtTo.getText()).toString();
                final String msgBox = Objects.requireNonNull(txtMessage_Body.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> data = new SparseArray<>();
                    try {
                        // A null current profile reports "Sorry, App is Not Registered!" with code
                        // "E-0006", as every failure in this callable does.
                        if (GENESIS.CurrentProfile != null) {
                            genChatPrepaid genChatUser = GenChatUtil.getAccount();

                            if (genChatUser != null && !genChatUser.ACCOUNT.isEmpty()) {
                                // The balance must still cover one more message after this one,
                                // i.e. BALANCE - CHAT_RATE >= CHAT_RATE. Example: rate 0.40 with
                                // balance 1.00 leaves 0.60 and sends; balance 0.70 leaves 0.30 and
                                // is refused.
                                if ((genChatUser.BALANCE - genChatUser.CHAT_RATE) < genChatUser.CHAT_RATE) {
                                    data.put(0, "E-0006");
                                    data.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                    return data;
                                }

                                // The branch comes from the document's SourceBranch and feeds the
                                // invoice label, the PDF and the sender name.
                                SysBranch sysBranch = myDB.getSysBranch(docHeader.CO, docHeader.SourceBranch);

                                //Invoice Label
                                String invLabel = "#" + docHeader.DocNo;
                                if (docHeader.TXTP.equalsIgnoreCase("POSCSH") || docHeader.TXTP.equalsIgnoreCase("POSASL") || docHeader.TXTP.equalsIgnoreCase("DEBPMX") || docHeader.TXTP.equalsIgnoreCase("DEBPMT"))
                                    if (sysBranch != null && sysBranch.BRVATNo != null)
                                        invLabel = (sysBranch.BRVATNo.isEmpty() ? "Invoice  " : "TAX Invoice  ") + invLabel;
                                    else
                                        invLabel = "Invoice " + invLabel;
                                else if (docHeader.TXTP.equalsIgnoreCase("DEBSOR"))
                                    invLabel = "Order " + invLabel;
                                else if (docHeader.TXTP.equalsIgnoreCase("DEBQOT"))
                                    invLabel = "Quotation " + invLabel;
                                else
                                    invLabel = "Receipt " + invLabel;

                                SysSalesRep curSalesRep = myDB.getSalesRep(docHeader.CO, docHeader.BRANCH, docHeader.SalesRep);
                                POSTillMaster posTillMaster = myDB.getPOSTillMaster(docHeader.CO, docHeader.BRANCH, docHeader.TillNo);
                                List<DOCDetails> docDetails = DOCDB.getORDDetails(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);

                                //Generate PDF
                                String myPurchPDF = docHeader.TXTP + "_" + docHeader.DocNo + ".pdf";
                                File pdfFile = new File(GENESIS.PDF_DIR, myPurchPDF);
                                try {
                                    if (pdfFile.exists())
                                        pdfFile.delete();
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }

                                pdfFile = PrintUtil.GenerateDocheader_PDF(curActivity, sysBranch, pdfFile.getPath(), posTillMaster, DEBMaster, curSalesRep, docHeader, docDetails);
                                // Sending needs the branch name; with no branch, data stays empty
                                // and the callers treat the empty code as an error.
                                if (sysBranch != null)
                                    data = GenChatUtil.SendPrepaidPDF(sysBranch.BRName, txtBox, invLabel, msgBox, pdfFile);
                            } else {
                                data.put(0, "E-0006");
                                data.put(1, "Sorry, genChat Account not found!");
                            }
                        } else {
                            data.put(0, "E-0006");
                            data.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        data.put(0, "E-0006");
                        data.put(1, UserMessage.friendly(ex));
                        // Key 2 is cleared so a caller reading it does not find stale text.
                        data.put(2, "");
                    }
                    return data;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable subscription) {
                        disposables.add(subscription);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> data) {
                        try {
                            // The status view is hidden before the callback so any error dialog it
                            // opens is not covered.
                            curActivity.dlg.StatusView(false, "");
                            firstCallback.onActionComplete(data);
                        } catch (Exception ex) {
                            firstCallback.onActionError(ex);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable err_msg) {
                        firstCallback.onActionError(err_msg);
                    }

                    @Override
                    public void onComplete() {

                    }
                });

                // The dialog closes as soon as sending is subscribed; the outcome arrives through
                // the callback.
                dialog.dismiss();
            });

            txtTitle.setText(Utils.fromHtml("WhatsApp <b>#" + docHeader.TXTP + "/" + docHeader.DocNo + "</b>"));

            dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            firstCallback.onActionError(ex);
        }
    }

    /********Close all Db*********/
    void CloseAllDB() {
        try {
            if (myDB != null)
                myDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        try {
            if (DOCDB != null)
                DOCDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        try {
            if (STKDB != null)
                STKDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        try {
            if (ACCDB != null)
                ACCDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /********************BackGround Printing*********************/
    //Print Slip
    private void PrintingSale(final DOCHeader docHeader, final ActionListenerCallback callback) {
        curActivity.dlg.StatusView(true, "Printing The Slip...");
        // Cleared at the start so a slip left from an earlier print cannot be printed with this
        // one.
        mySlips.clear();
        final HashMap<String, StringBuilder> runSlips = new HashMap<>();
        // The printer is created on the main thread before the callable reads its slip printer's
        // connection type.
        if (myPrinter == null)
            myPrinter = new MyPrinter(curActivity);

        Observable.fromCallable(() -> {
            SparseArray<String> data = new SparseArray<>();

            Bitmap theLogo = null;

            try {
                // System setting 956 set to "Y" adds a logo fetched from the server for the
                // current app, client, company and branch at height 100; a failed fetch leaves
                // theLogo null and the slip is still built.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                    String imgUrl = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                    imgUrl += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO  + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                    theLogo = Utils.getBitmapFromURL(imgUrl);
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

            try {
                if (docHeader != null) {
                    SysBranch docBranch = myDB.getSysBranch(docHeader.CO, docHeader.SourceBranch);
                    POSTillMaster posTillMaster = myDB.getPOSTillMaster(docHeader.CO, docHeader.BRANCH, docHeader.TillNo);
                    List<DOCDetails> docDetails = DOCDB.getORDDetails(docHeader.CO, docHeader.BRANCH, docHeader.TXTP, docHeader.DocNo);
                    // The slip layout depends on the slip printer's connection type, so printer
                    // set-up must succeed before a slip can be built.
                    StringBuilder strSlip = PrintUtil.Sale_Slip(myDB, ACCDB, STKDB, theLogo, "Y", docHeader, docDetails, posTillMaster, docBranch, null, null, myPrinter.SLIP_PRINTER.COM_TYPE);

                    // One slip keyed by type, number and "_0", e.g. "DEBSOR123_0"; the same key
                    // form is used by the payment slips.
                    runSlips.put(docHeader.TXTP + docHeader.DocNo + "_0", strSlip);
                }

                // "0"/"Ready" is reported even when docHeader is null, in which case the map is
                // empty and PrintLoop gets no jobs.
                data.put(0, "0");
                data.put(1, "Ready");
            } catch (Exception ex) {
                ex.fillInStackTrace();
                data.put(0, "E-PRINT");
                data.put(1, "Exception: " + ex.getMessage());
            }

            return data;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> data) {
                curActivity.dlg.StatusView(false, "");

                try {
                    String err_no = Utils.Number_Map_String(data, 0);
                    // Only a "0" code goes on to printing; an error code is handed to the caller
                    // unchanged.
                    if (err_no.equalsIgnoreCase("0")) {
                        // mySlips is only written on the main thread: the background callable
                        // fills the local runSlips, and this copy happens in onNext.
                        mySlips.clear();
                        mySlips.putAll(runSlips);
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                callback.onActionComplete(data);
                            }

                            @Override
                            public void onActionError(Throwable th) {
                                callback.onActionError(th);
                            }
                        });
                    }
                    else {
                        callback.onActionComplete(data);
                    }
                } catch (Exception ex) {
                    callback.onActionError(ex);
                }
            }

            @Override
            public void onError(@NonNull Throwable th) {
                callback.onActionError(th);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //Print Payments
    private void PrintingPayments(final DOCHeader docHeader, final List<TempPayments> paymentsList) {
        curActivity.dlg.StatusView(true, "Printing Payments...");
        mySlips.clear();
        final HashMap<String, StringBuilder> runSlips = new HashMap<>();

        Observable.fromCallable(() -> {
            SparseArray<String> data = new SparseArray<>();
            Bitmap theLogo = null;

            try {
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                    String imgUrl = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                    imgUrl += "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO  + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                    theLogo = Utils.getBitmapFromURL(imgUrl);
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

            try {
                if (docHeader != null) {
                    // one slip per payment, each under its own key
                    int slipIndex = 0;
                    for(TempPayments paymentItem : paymentsList){
                        StringBuilder strSlip = PrintUtil.Payment_Slip(myDB, theLogo, docHeader, paymentItem, "SUCCESS", "");
                        runSlips.put(docHeader.TXTP + docHeader.DocNo + "_" + slipIndex, strSlip);
                        slipIndex++;
                    }
                }

                // An empty payment list still reports "0", which leads to a print call with no
                // jobs.
                data.put(0, "0");
                data.put(1, "Ready");
            } catch (Exception ex) {
                ex.fillInStackTrace();
                data.put(0, "E-PRINT");
                data.put(1, "Exception: " + ex.getMessage());
            }

            return data;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> data) {
                curActivity.dlg.StatusView(false, "");

                try {
                    if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                        mySlips.clear();
                        mySlips.putAll(runSlips);
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> data) {
                                String err_no = Utils.Number_Map_String(data, 0);
                                // Only a non-"0" code from the print run is shown; success stays
                                // silent.
                                if (!err_no.equalsIgnoreCase("0"))
                                    curActivity.dlg.ErrorDialog(Utils.Number_Map_String(data, 1));
                            }

                            @Override
                            public void onActionError(Throwable th) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(th), new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void onError(Throwable th) {

                                    }
                                });
                            }
                        });
                    } else {
                        String msg = Utils.Number_Map_String(data, 1);
                        curActivity.dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onError(Throwable th) {

                            }
                        });
                    }
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(@NonNull Throwable th) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(th));
            }

            @Override
            public void onComplete() {

            }
        });
    }

    //Actual Print
    private void PrintLoop(ActionListenerCallback callback) {
        final HashMap<String, StringBuilder> jobSlips = new HashMap<>(mySlips);
        Observable.fromCallable(() -> {
            // The payment path reaches this point without having created a printer, so it is
            // created here on the io thread when still null.
            if (myPrinter == null)
                myPrinter = new MyPrinter(curActivity);

            List<MyPrintJob> printList = new ArrayList<>();
            for (Map.Entry<String, StringBuilder> entry : jobSlips.entrySet()) {
                MyPrintJob printJob = new MyPrintJob();
                printJob.JOB_ID = entry.getKey();
                printJob.PRINT_BODY = entry.getValue().toString();
                // Every job goes to the slip printer's device code, whatever its key.
                printJob.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                printList.add(printJob);
            }

            // PrintJobs' code and message array is passed to the callback as it is.
            return PrintUtil.PrintJobs(curActivity, myDB, printList);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull SparseArray<String> data) {
                try {
                    callback.onActionComplete(data);
                } catch (Exception ex) {
                    callback.onActionError(ex);
                }
            }

            @Override
            public void onError(@NonNull Throwable th) {
                callback.onActionError(th);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /********************END BackGround Printing*********************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_orders, container, false);

        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("Orders &amp; Quotations");
            // The host activity's dlg is replaced, so dialogs opened by this screen use an
            // instance tied to this activity.
            curActivity.dlg = new DialogUtils(curActivity);

            // The helpers are fetched before the controls are wired, because the spinner's first
            // selection can start a search that uses them.
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext());

            loadHeader_Controls(root);
            // Empty-state views come before the main controls so ShowRecords has them when the
            // first search result arrives.
            loadEmpty_Controls(root);
            loadMain_Controls(root);
        } else {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }

        return root;
    }

    /**
     * Registered as a field initializer, which satisfies the requirement that a fragment registers
     * for results before it is created. Only RESULT_OK results with extras are read: "Status"
     * selects the action and "Message" or "MSG" supplies the text, with "MSG" winning when both
     * exist.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        String token_Response = "";
        String curStatus = "";
        String curMessage = "";

        if(result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if(data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    if (extras.containsKey("Text"))
                        token_Response = extras.getString("Text");

                    if (extras.containsKey("Status"))
                        curStatus = extras.getString("Status");

                    if (extras.containsKey("Message"))
                        curMessage = extras.getString("Message");

                    // Checked after "Message", so it overrides it when both extras are present.
                    if (extras.containsKey("MSG"))
                        curMessage = extras.getString("MSG");
                }

                // Status "0" shows a success dialog and "1" an error dialog, each only when there
                // is text; "XX" closes the host activity with an "XX" result; any other status,
                // including none, does nothing.
                switch (Objects.requireNonNull(curStatus).trim()) {
                    case "0":
                        if(!Objects.requireNonNull(curMessage).isEmpty())
                            curActivity.dlg.SuccessDialog(curMessage);
                        break;

                    case "1":
                        if(!Objects.requireNonNull(curMessage).isEmpty())
                            curActivity.dlg.ErrorDialog(curMessage);
                        break;

                    // "XX" passes on up: the host activity returns RESULT_OK with Status "XX" and
                    // finishes.
                    case "XX": {
                        Intent intentCallback = new Intent();
                        intentCallback.putExtra("Status", "XX");
                        intentCallback.putExtra("Message", "");
                        curActivity.setResult(Activity.RESULT_OK, intentCallback);
                        curActivity.finish();
                        break;
                    }

                    default:
                        break;
                }
            }
        }
    });

    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
        try{
            // The printer is closed only if printing created it.
            if(myPrinter != null)
                myPrinter.closeAll();
        } catch (Exception ex){
            ex.fillInStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        CloseAllDB();
    }
}
