/*
 * Lists parked sale documents from the local document database ten per page, filtered by search
 * words, a date and a status choice, and offers view, print, delete and export for each row. Every
 * filter control, swipe refresh, pager button and deletion ends in RefreshMethod, which searches
 * in the background and rebuilds the pager, list adapter and row handlers on the main thread.
 * Printing branches into a slip, a PDF, a queued email or a WhatsApp send. Each reports a
 * SparseArray whose key 0 is a status, "0" meaning success, and whose key 1 is a message.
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
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillSuperReqAudit;
import za.co.melsania.genesissystems.model.POSTillSupervisorReq;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.TempSerials;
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
 * The query, the current page and the printed slips live in fields, so pager buttons, swipe
 * refresh and deletes can re-run the last search. The database handles, session and curActivity
 * used throughout are assigned in onCreateView before any control is wired.
 */
public class ParkSalesFragment extends CoreFragment {

    /**
     * Shows the page number over the total in bold when the search reports pages, and otherwise
     * the number of rows returned, as set by ShowPagination.
     */
    TextView txtFooter;

    /**
     * Pulling to refresh reloads the page last asked for rather than page 1.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listDoc;

    // Main Controls
    private SysBranch curBranch;
    private Spinner spTypes;
    /**
     * The words typed in edtWords reach query only on Enter, a keyboard result, a date pick or a
     * spinner change. edtDate holds a yyyy/MM/dd date that RefreshMethod copies straight into
     * queryDate on every call.
     */
    private TextInputEditText edtWords, edtDate;

    // Detail Empty Controls
    private TextView MessageEmpty;
    /**
     * Shown instead of the list when a search returns no rows or when drawing the result throws.
     */
    private View EmptyView;

    // ----------------------------------------------------------------------------
    RecyclerDOCHeadersAdapter objAdapter;
    /**
     * Holds every subscription this fragment starts: search, export, PDF, mail, WhatsApp and
     * print. onDestroy disposes them in one call, so no result callback reaches views or dialogs
     * after the fragment is gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The newest search. It is disposed before another one starts, so an earlier search that has
     * not yet delivered its rows can no longer overwrite the newer result.
     */
    private Disposable searchDisposable;

    /*
    Query parameters
    */
    int last_page = 1;
    /**
     * Rows per page, sent to searchParkDOCHeaders together with the requested page number.
     */
    final int page_max = 10;

    /**
     * Only queryType starts as an empty string; query and queryDate start null. RefreshMethod
     * replaces a null query with an empty string and overwrites queryDate and queryType from the
     * controls on every call, so query is the only one that carries state between searches.
     */
    String query, queryDate, queryType = "";

    /**
     * Container for the pager buttons, which ShowPagination removes and rebuilds after each
     * search.
     */
    private LinearLayout vwPager;
    /**
     * Created on the first slip print inside PrintLoop's background work, reused for later prints,
     * and closed in onDestroy.
     */
    private MyPrinter myPrinter;

    /**
     * Used only by the Export task, to send a parked sale and its related rows to the server.
     */
    private final ServerPOSConnection serverPOSConnection = new ServerPOSConnection();
    /**
     * Extra search filters. The map is cleared and refilled inside each search callable. Those
     * callables all run on Schedulers.single, so two searches never fill it at the same time.
     */
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Slip text keyed by TXTP followed by DocNo. PrintingPark clears and fills it, and PrintLoop
     * prints a copy of it, so it normally holds only the slip of the document being printed.
     */
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();

    /**
     * Must run before the first search result arrives, because ShowRecords writes to both views.
     */
    void loadEmpty_Controls(View root) {
        EmptyView = root.findViewById(R.id.EmptyForm);
        MessageEmpty = root.findViewById(R.id.txtEmpty);
    }

    /**
     * Clears all three filters and loads page 1. If the spinner was on another entry,
     * setSelection(0) also fires its listener, which starts a second page-1 search with the same
     * filters. That search disposes the first one, so the rows end up the same either way.
     */
    protected void ResetSearch() {
        try {
            query = "";
            queryDate = "";
            queryType = "";

            edtWords.setText("");
            edtDate.setText("");
            spTypes.setSelection(0);
            RefreshMethod(1);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Binds the search, list and pager views and wires each filter control to RefreshMethod. No
     * search is started directly here. The list fills once a listener fires, for instance when the
     * spinner reports its first selection after its adapter is set.
     */
    void loadMain_Controls(View root) {
        try {
            Button btnReset = root.findViewById(za.co.melsania.standalonetill.R.id.btnReset);
            btnReset.setOnClickListener(view -> ResetSearch());

            edtWords = root.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            listDoc = root.findViewById(R.id.lstEvents);
            swipeRefreshLayout = root.findViewById(R.id.swiperefresh);
            vwPager = root.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = root.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);
            edtDate = root.findViewById(za.co.melsania.standalonetill.R.id.edtDate);
            spTypes = root.findViewById(za.co.melsania.standalonetill.R.id.spTypes);

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // Reloads last_page, the page most recently requested, so the user stays on the page
            // they were viewing instead of jumping back to page 1.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The swipe spinner is stopped at once, because progress is shown by the
                // StatusView dialog that RefreshMethod opens.
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            // Only the key-down of Enter, numpad Enter or Search submits, so one press starts one
            // search. Every other key event, including the matching key-up, returns false and is
            // passed on to the field.
            edtWords.setOnKeyListener((__, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // The trimmed words become the query. The search restarts at page 1, since
                    // page numbers from the old filter do not apply to the new one.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Refills the box from query when the view is rebuilt while this fragment instance,
            // and so its fields, survive.
            edtWords.setText(query);

            // Tapping opens the app's full keyboard. A result with status "0" at key 0 carries the
            // typed text at key 2; that text is shown, stored as query and searched from page 1.
            // Any other status shows the key 1 message as an error.
            edtWords.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {

                        @Override
                        public void onActionComplete(SparseArray<String> callback) {
                            String Status = Utils.Number_Map_String(callback, 0);
                            String Message = Utils.Number_Map_String(callback, 1);
                            String Result = Utils.Number_Map_String(callback, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                edtWords.setText(Result);
                                query = Result;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable Error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(Error));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // Seeds the date picker with the current text parsed as yyyy/MM/dd and uses the
            // field's hint as the picker title. A null hint would make requireNonNull throw, and
            // the catch below turns that into an error dialog.
            edtDate.setOnClickListener(view -> {
                try {
                    java.util.Date curDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(edtDate.getText()).toString());

                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(edtDate.getHint()).toString(), "", curDate, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> callback) {
                            String Status = Utils.Number_Map_String(callback, 0);
                            String Message = Utils.Number_Map_String(callback, 1);
                            String Result = Utils.Number_Map_String(callback, 2);

                            if (Status.equalsIgnoreCase("0")) {
                                // The words box is re-read, so typed words count even if Enter was
                                // never pressed. The picked date goes into edtDate, and
                                // RefreshMethod reads it from there into queryDate.
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                edtDate.setText(Result);

                                RefreshMethod(1);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        // Picker errors are dropped without any message to the user.
                        @Override
                        public void onActionError(Throwable Error) {
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // Any selection re-reads the words and reloads from page 1, including the selection a
            // spinner reports after its adapter is set.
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

            // RefreshMethod passes the selected entry text through Utils.StripCode, and only a
            // result of 1 or 2 narrows the search. Entry 0 leaves the document type list empty.
            String[] arrayList = {"0 - ALL", "1 - Imported", "2 - Active"};
            // This local ArrayAdapter shadows the objAdapter field, which holds the document list
            // adapter. The field is not touched here.
            ArrayAdapter<String> objAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, arrayList);
            objAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spTypes.setAdapter(objAdapter);
            spTypes.setSelection(0);
            edtWords.requestFocus();
        } catch (Exception e) {
            e.fillInStackTrace();
            // A failure while binding is reported in a toast. Controls bound before the failure
            // keep their listeners.
            Toast.makeText(getContext(), UserMessage.friendly(e, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Swaps between the list and the empty-state view. The empty message text is set on every
     * call, whichever view ends up shown.
     */
    private void ShowRecords(boolean visible) {
        MessageEmpty.setText(Utils.fromHtml("No park sale found!!"));

        if (visible) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws a compact pager: a << button to page 1, one page before the current one, the current
     * page as an accent button, one page after, and a >> button to the last page. With TOTAL_PAGES
     * 5, rowid 3 gives << 2 [3] 4 >>, rowid 1 gives [1] 2 >>, and rowid 5 gives << 4 [5]. With one
     * page, or with rowid beyond TOTAL_PAGES, the footer is still set but the pager stays empty.
     */
    private void ShowPagination(int rowid, List<DOCHeader> ItemsSource) {
        // Called from the search's onNext after searchParkDOCHeaders has run, and reads the paging
        // values DOCDB exposes. A TOTAL_PAGES of zero switches the footer to a plain row count.
        if (DOCDB.TOTAL_PAGES > 0) {
            // The footer shows DOCDB's page number, while the pager below is built around rowid,
            // the page that was requested.
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
            // Old buttons are removed before either early return, so those returns leave an empty
            // pager rather than stale buttons from the previous search.
            vwPager.removeAllViews();
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            int margin = 5;
            // Every pager button shares these layout params, with a 5 pixel margin on all four
            // sides.
            buttonLayoutParams.setMargins(margin, margin, margin, margin);

            int PAGE_COUNT = DOCDB.TOTAL_PAGES;
            if (PAGE_COUNT > 0) {
                if (PAGE_COUNT == 1) {
                    // A single page needs no buttons, because the footer has already been set
                    // above.
                    return;
                }

                // A requested page past the last one, such as page 4 when TOTAL_PAGES is 3, gets
                // no buttons at all.
                if (rowid > DOCDB.TOTAL_PAGES) {
                    return;
                }

                // selectNew stays true only on page 1, where neither the << button nor a
                // previous-page button is drawn.
                boolean selectNew = true;

                // Exclusive upper bound of the following-pages loop. Adding 2 lets exactly one
                // later page through; for example, rowid 3 allows only page 4.
                int _cur = (rowid + 2);

                if (rowid > 1) {
                    selectNew = false;

                    Button myButton = new Button(curActivity);
                    myButton.setLayoutParams(buttonLayoutParams);
                    // The tag holds the target page as an Integer. The click handler unboxes it
                    // and passes it to RefreshMethod, so each button needs no separate page
                    // variable.
                    myButton.setTag(1);
                    myButton.setText("<<");
                    myButton.setHint("First Page");
                    myButton.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                    vwPager.addView(myButton);

                    // Runs once, adding a numbered button for the page just before the current
                    // one.
                    for (int i = rowid - 1; i < rowid; i++) {
                        if (i > 0) {
                            myButton = new Button(curActivity);
                            myButton.setLayoutParams(buttonLayoutParams);
                            myButton.setTag(i);
                            myButton.setText(String.valueOf(i));
                            myButton.setHint("Page " + i);
                            myButton.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                            vwPager.addView(myButton);
                        }
                    }
                }

                // Whichever branch runs, the current page gets a button styled with buttonAccent,
                // both through the theme wrapper and as the constructor style. It has no click
                // listener, so tapping it does not reload.
                if (selectNew) {
                    ContextThemeWrapper ctw = new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent);
                    Button El = new Button(ctw, null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    El.setLayoutParams(buttonLayoutParams);
                    El.setTag(rowid);
                    El.setText(String.valueOf(rowid));
                    El.setHint("Page " + rowid);
                    vwPager.addView(El);
                } else {
                    if (rowid == DOCDB.TOTAL_PAGES) {
                        ContextThemeWrapper ctw = new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent);
                        Button El = new Button(ctw, null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        El.setLayoutParams(buttonLayoutParams);
                        El.setTag(rowid);
                        El.setText(String.valueOf(rowid));
                        El.setHint("Page " + rowid);
                        vwPager.addView(El);
                    } else {
                        ContextThemeWrapper ctw = new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent);
                        Button El = new Button(ctw, null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        El.setLayoutParams(buttonLayoutParams);
                        El.setTag(rowid);
                        El.setText(String.valueOf(rowid));
                        El.setHint("Page " + rowid);
                        vwPager.addView(El);
                    }
                }

                // Adds the next page when it exists. On the last page the loop's only candidate
                // exceeds TOTAL_PAGES and is skipped.
                for (int i = rowid + 1; i < _cur; i++) {
                    if (i <= DOCDB.TOTAL_PAGES) {
                        Button myButton = new Button(curActivity);
                        myButton.setLayoutParams(buttonLayoutParams);
                        myButton.setTag(i);
                        myButton.setText(String.valueOf(i));
                        myButton.setHint("Page " + i);
                        myButton.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                        vwPager.addView(myButton);
                    }
                }

                // The >> button jumps to TOTAL_PAGES and is left out when the current page is
                // already the last one.
                if (rowid < DOCDB.TOTAL_PAGES) {
                    Button myButton = new Button(curActivity);
                    myButton.setLayoutParams(buttonLayoutParams);
                    myButton.setTag(DOCDB.TOTAL_PAGES);
                    myButton.setText(">>");
                    myButton.setHint("Last Page");
                    myButton.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                    vwPager.addView(myButton);
                }
            }
        } else {
            // Without page totals, the footer shows how many rows this search returned and the
            // pager is cleared.
            txtFooter.setText(Utils.fromHtml("Records <b>" + ItemsSource.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Runs a search for the given page with the current filters. It records the page, reads the
     * date and type from their controls, shows a loading status, cancels the previous search and
     * queries on Schedulers.single. On the main thread it then rebuilds the pager, adapter and row
     * handlers. A failing query is caught and yields an empty list, so the user sees the empty
     * view, plus DOCDB.DBERROR when that is not empty.
     */
    private void RefreshMethod(final int page) {
        // The branch is looked up once from the current profile and then reused. It supplies
        // GENCHATCO to the list adapter.
        if (curBranch == null) {
            curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
        }

        // Stored before the query finishes, so swipe refresh and the delete handlers reload the
        // same page even while this search is still running.
        last_page = page;
        queryDate = Objects.requireNonNull(edtDate.getText()).toString();
        // The cast to String holds because the spinner's adapter contains only strings.
        queryType = Utils.StripCode((String) spTypes.getSelectedItem());

        if (query == null) {
            query = "";
        }

        // The loading status is closed again at the start of onNext, before any drawing.
        curActivity.dlg.StatusView(true, "Loading Records...");
        // Disposing first means only the latest search can deliver rows, even after several quick
        // filter changes.
        if (searchDisposable != null) searchDisposable.dispose();
        // Schedulers.single runs searches one after another on one thread, so the shared params
        // map is never filled by two searches at once.
        Observable.fromCallable(() -> {
            List<DOCHeader> debMasters = new ArrayList<>();

            try {
                params.clear();
                // An empty type array is passed for ALL or for any code other than 1 or 2.
                String[] docTypes = {};

                // The date filter travels in params under TranDate, using the text from edtDate
                // exactly as typed.
                if (queryDate != null && !queryDate.isEmpty()) {
                    params.put("TranDate", queryDate);
                }

                if (queryType != null && !queryType.isEmpty()) {
                    if (queryType.equalsIgnoreCase("1")) {
                        docTypes = new String[]{"I"};
                    } else if (queryType.equalsIgnoreCase("2")) {
                        docTypes = new String[]{"A"};
                    }
                }

                // Searches within the session's company for the requested page, with page_max rows
                // per page.
                debMasters = DOCDB.searchParkDOCHeaders(session.CO, docTypes, query, params, page, page_max);
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            // On an exception the still-empty list is returned, so onNext treats a failure the
            // same as no matches.
            return debMasters;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DOCHeader>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Tracked both in the composite, for onDestroy, and as searchDisposable,
                        // so the next search can cancel it.
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<DOCHeader> result) {

                        // Closing the status before the try means it also closes when drawing the
                        // result throws.
                        curActivity.dlg.StatusView(false, "");
                        try {

                            // The pager is built from the requested page number before the adapter
                            // is replaced.
                            ShowPagination(page, result);
                            // A new adapter is built for every result. The branch's GENCHATCO is
                            // passed as an empty string when the branch lookup returned null.
                            objAdapter = new RecyclerDOCHeadersAdapter(result, session.VATINDICATOR, curBranch != null ? curBranch.GENCHATCO : "", false, false, true);
                            listDoc.setAdapter(objAdapter);

                            // The row handlers close over this result list, so a position indexes
                            // the rows of this page only.
                            objAdapter.setOnClickListner(new RecyclerDOCHeadersAdapter.ClickListener() {

                                @Override
                                public void onItemClick(View view, int position) {

                                    // A null row is skipped silently. Errors while opening the
                                    // document menu are shown as a dialog.
                                    DOCHeader myItem = result.get(position);
                                    if (myItem != null) {
                                        try {
                                            DocOptions(myItem);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                    // Asks for confirmation before deleting the tapped row. The
                                    // delete steps match those of Delete in DocOptions.
                                    try {
                                        final DOCHeader i = result.get(position);
                                        if (i != null) {
                                            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                            dialog.setContentView(R.layout.dialog_query);

                                            final TextView title = dialog.findViewById(R.id.title);
                                            final TextView message = dialog.findViewById(R.id.message);

                                            ImageButton dialogButton = dialog.findViewById(R.id.btnClose);
                                            // Close and No only dismiss the dialog; nothing is
                                            // deleted.
                                            dialogButton.setOnClickListener(v -> dialog.dismiss());

                                            Button btnYes = dialog.findViewById(R.id.btnYes);
                                            Button btnNo = dialog.findViewById(R.id.btnNo);
                                            btnNo.setOnClickListener(view1 -> dialog.dismiss());
                                            btnYes.setOnClickListener(v -> {
                                                try {

                                                    if (!i.Status.equalsIgnoreCase("I")) {
                                                        // The header is cleared first. Details, serials and
                                                        // sizes are cleared only when clearing the header
                                                        // returns true.
                                                        if (DOCDB.clearParkDOCHeader(i.CO, i.BRANCH, i.TXTP, i.DocNo)) {
                                                            DOCDB.clearParkDOCDetails(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                                                            DOCDB.clearParkDOCSerials(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                                                            DOCDB.clearParkDOCSizes(i.CO, i.BRANCH, i.TXTP, i.DocNo);

                                                            // Queues a REMOVE trigger for task PARKSALES with
                                                            // status 0. It is stamped with the current date and
                                                            // time and with the document's DTOUser rather than
                                                            // the signed-in user.
                                                            AppTrigger trigger = new AppTrigger();
                                                            trigger.CO = i.CO;
                                                            trigger.BRANCH = i.BRANCH;
                                                            trigger.TASK_ACTION = "REMOVE";
                                                            trigger.TASK = "PARKSALES";
                                                            trigger.TXTP = i.TXTP;
                                                            trigger.DOCNO = i.DocNo;
                                                            trigger.REQ_DATE = GENESIS.dateFormat.format(new java.util.Date());
                                                            trigger.REQ_TIME = GENESIS.timeFormat.format(new java.util.Date());
                                                            trigger.REQ_USER = i.DTOUser;
                                                            trigger.STATUS = "0";
                                                            myDB.createAppTrigger(trigger);

                                                            // If this removes the only row of a later page, the
                                                            // reload steps back one page so that it does not ask
                                                            // for a page past TOTAL_PAGES.
                                                            RefreshMethod(result.size() == 1 && last_page > 1 ? last_page - 1 : last_page);
                                                            // The dialog closes only after a successful delete.
                                                            dialog.dismiss();
                                                        } else {
                                                            // If the header could not be cleared, nothing else
                                                            // is touched and the dialog stays open behind the
                                                            // error.
                                                            curActivity.dlg.ErrorDialog("Whoops, Failed to delete Park Sale!");
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            btnNo.setText(za.co.melsania.standalonetill.R.string.no);
                                            btnYes.setText(za.co.melsania.standalonetill.R.string.yes);


                                            // Title and message are rendered as HTML, with the
                                            // document number in bold.
                                            title.setText(Utils.fromHtml("Delete"));
                                            message.setText(Utils.fromHtml("Are you sure you want to delete Park Sale <b>" + i.DocNo + "</b>?"));
                                            dialog.show();
                                        }
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }
                                }

                                @Override
                                public void onEditClick(View view, int position) {

                                    final DOCHeader i = result.get(position);
                                }

                                @Override
                                public void onPrintClick(View view, int position) {

                                    final DOCHeader i = result.get(position);
                                    if (i != null) {
                                        try {

                                            // Opens print options for this row. The callback stays
                                            // silent on status 0 and shows the message otherwise.
                                            // A PDF that opened returns 0 and Done, so nothing is
                                            // shown; closing the email dialog returns X and
                                            // Cancelled, so Cancelled is shown as an error.
                                            PrintOptions(i, new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> callback) {
                                                    String Status = Utils.Number_Map_String(callback, 0);
                                                    String Message = Utils.Number_Map_String(callback, 1);

                                                    // An empty status also shows the message, so a
                                                    // result without key 0 still reaches the user.
                                                    if (!Status.isEmpty()) {
                                                        if (!Status.equalsIgnoreCase("0")) {
                                                            curActivity.dlg.ErrorDialog(Message);
                                                        }
                                                    } else {
                                                        curActivity.dlg.ErrorDialog(Message);
                                                    }
                                                }

                                                @Override
                                                public void onActionError(Throwable Error) {
                                                    if (Error != null) {
                                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(Error));
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }
                            });

                            // Which view is visible depends on whether this page returned any
                            // rows.
                            ShowRecords(!result.isEmpty());
                            // A non-empty DOCDB.DBERROR is shown after the rows are drawn, even
                            // when rows were found.
                            if (!DOCDB.DBERROR.isEmpty()) {
                                curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                            }
                        } catch (Exception e) {
                            // If drawing the rows throws, the empty view is shown along with the
                            // error.
                            ShowRecords(false);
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
    }

    /**
     * Opens the per-document menu with View, Print, Delete and Export. Delete is hidden for Status
     * I, which matches the delete handlers that refuse that status. View opens DOCLinesActivity
     * through launchActivity, whose result handler reacts to the status that activity returns.
     */
    protected void DocOptions(final DOCHeader i) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);

            final TextView title = (TextView) dialog.findViewById(za.co.melsania.standalonetill.R.id.title);

            ImageButton dialogButton = (ImageButton) dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            dialogButton.setOnClickListener(view -> dialog.dismiss());

            Button btnTask1 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            Button btnTask2 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            Button btnTask3 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            Button btnTask4 = (Button) dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);

            btnTask1.setVisibility(View.VISIBLE);
            btnTask2.setVisibility(View.VISIBLE);
            btnTask4.setVisibility(View.VISIBLE);

            btnTask1.setText(Utils.fromHtml("View"));
            btnTask2.setText(Utils.fromHtml("Print"));
            btnTask3.setText(Utils.fromHtml("Delete"));
            btnTask4.setText(Utils.fromHtml("Export"));

            btnTask1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btnTask2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btnTask3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.delete_50), null, null);
            btnTask4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.export_db_50), null, null);

            // The Delete button starts from the layout's own visibility, so both cases are set
            // explicitly.
            if (i.Status.equalsIgnoreCase("I")) {
                btnTask3.setVisibility(View.GONE);
            } else {
                btnTask3.setVisibility(View.VISIBLE);
            }

            btnTask1.setOnClickListener(view -> {

                // The header and a PARKED flag of true are passed to DOCLinesActivity.
                Intent intent = new Intent(curActivity, DOCLinesActivity.class);
                intent.putExtra("DOCHEADER", i);
                intent.putExtra("PARKED", true);
                launchActivity.launch(intent);
                dialog.dismiss();
            });

            // Uses the same print flow and result handling as the row's print button. The menu
            // closes right after the print options open.
            btnTask2.setOnClickListener(view -> {

                PrintOptions(i, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> callback) {
                        String Status = Utils.Number_Map_String(callback, 0);
                        String Message = Utils.Number_Map_String(callback, 1);

                        if (!Status.isEmpty()) {
                            if (!Status.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable Error) {
                        if (Error != null) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(Error));
                        }
                    }
                });
                dialog.dismiss();
            });

            // Performs the same deletion steps as the row's delete button, here from the menu.
            btnTask3.setOnClickListener(view -> {

                final GenesisDialog dialog1 = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog1.setContentView(R.layout.dialog_query);

                final TextView title12 = dialog1.findViewById(R.id.title);
                final TextView message1 = dialog1.findViewById(R.id.message);

                ImageButton dialogButton2 = dialog1.findViewById(R.id.btnClose);
                dialogButton2.setOnClickListener(v -> dialog1.dismiss());

                Button btnYes1 = dialog1.findViewById(R.id.btnYes);
                Button btnNo1 = dialog1.findViewById(R.id.btnNo);
                btnNo1.setOnClickListener(view12 -> dialog1.dismiss());
                btnYes1.setOnClickListener(v -> {
                    try {

                        if (!i.Status.equalsIgnoreCase("I")) {
                            if (DOCDB.clearParkDOCHeader(i.CO, i.BRANCH, i.TXTP, i.DocNo)) {
                                DOCDB.clearParkDOCDetails(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                                DOCDB.clearParkDOCSerials(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                                DOCDB.clearParkDOCSizes(i.CO, i.BRANCH, i.TXTP, i.DocNo);

                                AppTrigger trigger = new AppTrigger();
                                trigger.CO = i.CO;
                                trigger.BRANCH = i.BRANCH;
                                trigger.TASK_ACTION = "REMOVE";
                                trigger.TASK = "PARKSALES";
                                trigger.TXTP = i.TXTP;
                                trigger.DOCNO = i.DocNo;
                                trigger.REQ_DATE = GENESIS.dateFormat.format(new java.util.Date());
                                trigger.REQ_TIME = GENESIS.timeFormat.format(new java.util.Date());
                                trigger.REQ_USER = i.DTOUser;
                                trigger.STATUS = "0";
                                myDB.createAppTrigger(trigger);

                                // The step-back check counts the rows in the current adapter
                                // rather than a captured list. With one row left on page 3, page 2
                                // is reloaded.
                                RefreshMethod(objAdapter != null && objAdapter.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                                // The confirmation and the menu both close only after a successful
                                // delete. A failure leaves them open behind the error.
                                dialog1.dismiss();
                                dialog.dismiss();
                            } else {
                                curActivity.dlg.ErrorDialog("Whoops, Failed to delete Park Sale!");
                            }
                        }
                    } catch (Exception e) {
                        Toast.makeText(curActivity, UserMessage.friendly(e, "close this screen"), Toast.LENGTH_LONG).show();
                    }
                });
                btnNo1.setText(za.co.melsania.standalonetill.R.string.no);
                btnYes1.setText(za.co.melsania.standalonetill.R.string.yes);
                title12.setText(Utils.fromHtml("Delete"));
                message1.setText(Utils.fromHtml("Are you sure you want to delete Park Sale <b>" + i.DocNo + "</b>?"));
                dialog1.show();
            });

            // Exports the parked sale on the io scheduler. It sends the header together with its
            // detail lines, serials, and supervisor audit and request rows for the same document.
            btnTask4.setOnClickListener(view -> {
                curActivity.dlg.StatusView(true, "Export To Server...");
                Observable.fromCallable(() -> {
                    SparseArray<String> array = new SparseArray<>();

                    try {
                        List<DOCDetails> curDetails = DOCDB.getParkDOCDetails(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                        List<TempSerials> curSerials = DOCDB.getParkDOCSerials(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                        List<POSTillSuperReqAudit> posTillSuperReqAudits = myDB.searchPOSTillSuperReqAudit(i.CO, i.BRANCH, i.TXTP, i.DocNo, "", 0, 0);
                        List<POSTillSupervisorReq> posTillSupervisorReqs = myDB.searchPOSTillSupervisorReq(i.CO, i.BRANCH, i.TXTP, i.DocNo, "", 0, 0);

                        // The header is stamped as sent, with the current date and time, before
                        // the call, so the server receives those values.
                        i.ServerStatus = "Y";
                        i.ServerDate = GENESIS.dateFormat.format(new java.util.Date());
                        i.ServerTime = GENESIS.timeFormat.format(new java.util.Date());

                        // The server's status decides what is stored locally. Status 0 saves the
                        // stamped header with true. Status 13.3 keeps the stamps but saves with
                        // false. Any other status resets the header to N with blank date and time
                        // and saves with false.
                        array = serverPOSConnection.UpdateParkSales(i, curDetails, curSerials, posTillSuperReqAudits, posTillSupervisorReqs);
                        if (Utils.Number_Map_String(array, 0).equalsIgnoreCase("0")) {
                            DOCDB.updateParkDOCHeader(i, true);
                        } else if (Utils.Number_Map_String(array, 0).equalsIgnoreCase("13.3")) {
                            DOCDB.updateParkDOCHeader(i, false);
                        } else {
                            i.ServerStatus = "N";
                            i.ServerDate = "";
                            i.ServerTime = "";

                            DOCDB.updateParkDOCHeader(i, false);
                        }
                    } catch (Exception ex) {
                        // An exception carries code "X" and the exception's message, and onNext
                        // reports that as an error.
                        ex.fillInStackTrace();
                        array.put(0, "X");
                        array.put(1, UserMessage.friendly(ex));
                    }

                    return array;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> value) {
                                // Status 0 shows the server's message as a success. An empty
                                // status or any other status shows it as an error.
                                curActivity.dlg.StatusView(false, "");
                                String Status, Message;
                                try {
                                    Status = Utils.Number_Map_String(value, 0);
                                    Message = Utils.Number_Map_String(value, 1);

                                    if (Status.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(Message);
                                        return;
                                    }

                                    if (Status.equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(Message);
                                    } else {
                                        curActivity.dlg.ErrorDialog(Message);
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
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


                // The menu closes as soon as the export starts, and the StatusView covers the
                // wait.
                dialog.dismiss();
            });
            title.setText(Utils.fromHtml("<b>#" + i.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Offers four outputs for a document: slip, PDF, email and WhatsApp. Each path ends by calling
     * the given callback with a status and message, or with onActionError on failure, so the
     * caller decides what to show.
     */
    protected void PrintOptions(final DOCHeader i, final ActionListenerCallback callback) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);

            final TextView title = dialog.findViewById(R.id.title);

            ImageButton dialogButton = dialog.findViewById(R.id.btnClose);
            dialogButton.setOnClickListener(view -> dialog.dismiss());

            Button btnTask1 = dialog.findViewById(R.id.btn1);
            Button btnTask2 = dialog.findViewById(R.id.btn2);
            Button btnTask3 = dialog.findViewById(R.id.btn3);
            Button btnTask4 = dialog.findViewById(R.id.btn4);

            btnTask1.setVisibility(View.VISIBLE);
            btnTask2.setVisibility(View.VISIBLE);
            btnTask3.setVisibility(View.VISIBLE);
            // The WhatsApp button is shown only when system parameter 197 reads Y.
            btnTask4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

            btnTask1.setText(Utils.fromHtml("Slip"));
            btnTask2.setText(Utils.fromHtml("PDF"));
            btnTask3.setText(Utils.fromHtml("eMail"));
            btnTask4.setText(Utils.fromHtml("Whatsapp"));

            btnTask1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btnTask2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btnTask3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btnTask4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);

            // Slip printing forwards PrintingPark's result unchanged. The menu closes once
            // printing has been started.
            btnTask1.setOnClickListener(view -> {
                PrintingPark(i, new ActionListenerCallback() {

                    @Override
                    public void onActionComplete(SparseArray<String> array) {
                        callback.onActionComplete(array);
                    }

                    @Override
                    public void onActionError(Throwable Error) {
                        callback.onActionError(Error);
                    }
                });
                dialog.dismiss();
            });

            // Builds a PDF on the io scheduler from the sales rep, source branch, till, debtor
            // account and park lines, then opens it. An empty path is passed here, while the email
            // and WhatsApp flows pass a PARK_ file name.
            btnTask2.setOnClickListener(view -> {
                dialog.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    File curFile = null;
                    try {
                        SysSalesRep curSalesRep = myDB.getSalesRep(i.CO, i.BRANCH, i.SalesRep);
                        SysBranch curSource = myDB.getSysBranch(i.CO, i.SourceBranch);
                        POSTillMaster tillMaster = myDB.getPOSTillMaster(i.CO, i.BRANCH, i.TillNo);
                        DEBMaster Vendor = ACCDB.getDEBMaster(i.CO, i.BRANCH, i.Account, i.AP, "");

                        List<DOCDetails> curDetails = DOCDB.getParkDOCDetails(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                        curFile = PrintUtil.GenerateParkSales_PDF(curActivity, curSource, "", tillMaster, Vendor, curSalesRep, i, curDetails);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return curFile;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(File value) {
                                curActivity.dlg.StatusView(false, "");

                                try {
                                    if (value != null) {
                                        // When a file comes back, it is opened and the callback
                                        // receives status 0 and the message Done.
                                        Utils.OpenPDF(curActivity, value);

                                        SparseArray<String> array = new SparseArray<>();
                                        array.put(0, "0");
                                        array.put(1, "Done");
                                        callback.onActionComplete(array);
                                    } else {
                                        SparseArray<String> array = new SparseArray<>();
                                        array.put(0, "X");
                                        array.put(1, "Whoops, the file could not be created. Please try again.");
                                        callback.onActionComplete(array);
                                    }
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });


            });

            // Email and WhatsApp close this menu first, open their own dialogs, and forward
            // whatever those dialogs report.
            btnTask3.setOnClickListener(view -> {
                dialog.dismiss();
                Email_Document(i, new ActionListenerCallback() {

                    @Override
                    public void onActionComplete(SparseArray<String> array) {
                        callback.onActionComplete(array);
                    }

                    @Override
                    public void onActionError(Throwable Error) {
                        callback.onActionError(Error);
                    }
                });
            });

            btnTask4.setOnClickListener(view -> {
                dialog.dismiss();
                WhatsApp_Document(i, new ActionListenerCallback() {

                    @Override
                    public void onActionComplete(SparseArray<String> array) {
                        callback.onActionComplete(array);
                    }

                    @Override
                    public void onActionError(Throwable Error) {
                        callback.onActionError(Error);
                    }
                });
            });
            title.setText(Utils.fromHtml("Print <b>#" + i.TXTP + "/" + i.DocNo + "</b>"));

            dialog.show();
        } catch (Exception e) {
            // A failure while building the menu goes to onActionError, and the menu is never
            // shown.
            callback.onActionError(e);
        }
    }

    /**
     * Collects an address, subject and body, prefilled from the debtor account and the document.
     * In the background it regenerates the document PDF and saves a mail trigger that points to
     * it. The callback learns only whether the trigger was saved. If the account lookup yields
     * null, reading its Email throws into the outer catch, and onActionError fires without the
     * dialog being shown.
     */
    private void Email_Document(DOCHeader i, final ActionListenerCallback callback) {
        try {
            DEBMaster Vendor = ACCDB.getDEBMaster(i.CO, i.BRANCH, i.Account, i.AP, "");

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            final TextView title = dialog.findViewById(R.id.title);
            final TextView message = dialog.findViewById(R.id.message);

            // Close button onClick Listener
            ImageButton dialogButton = dialog.findViewById(R.id.btnClose);
            // Closing reports X and Cancelled, which the print callbacks show as an error message.
            dialogButton.setOnClickListener(view -> {
                SparseArray<String> array = new SparseArray<>();
                array.put(0, "X");
                array.put(1, "Cancelled");
                callback.onActionComplete(array);

                dialog.dismiss();
            });

            final NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    // Each field's keyboard result replaces that field's text on status 0 and
                    // shows the key 1 message otherwise. Keyboard errors are dropped.
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> callback) {
                            String Status = Utils.Number_Map_String(callback, 0);
                            String Message = Utils.Number_Map_String(callback, 1);
                            String Result = Utils.Number_Map_String(callback, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtTo.setText(Result);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable Error) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final NoImeEditText txtSubject = dialog.findViewById(R.id.txtSubject);
            final TextInputLayout vwSubject = dialog.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> callback) {
                            String Status = Utils.Number_Map_String(callback, 0);
                            String Message = Utils.Number_Map_String(callback, 1);
                            String Result = Utils.Number_Map_String(callback, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtSubject.setText(Result);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable Error) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> callback) {
                            String Status = Utils.Number_Map_String(callback, 0);
                            String Message = Utils.Number_Map_String(callback, 1);
                            String Result = Utils.Number_Map_String(callback, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtMessage.setText(Result);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable Error) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            Button btnTask1 = dialog.findViewById(R.id.button);

            vwSubject.setVisibility(View.VISIBLE);
            // The summary lists the account, then the date and reference only when they are not
            // empty, then the line count, as HTML with bold values.
            StringBuilder builder = new StringBuilder();
            builder.append("Account: <b>").append(i.Account).append("</b>").append("<br>");

            if (!i.TranDate.isEmpty()) {
                builder.append("Date: <b>").append(i.TranDate).append("</b>").append("<br>");
            }
            if (!i.Reference.isEmpty()) {
                builder.append("Ref.: <b>").append(i.Reference).append("</b>").append("<br>");
            }
            builder.append("Line(s): <b>").append(i.DetailLines).append("</b>");

            message.setText(Utils.fromHtml(builder.toString()));
            message.setVisibility(View.VISIBLE);

            // The address starts as the debtor's Email and the subject as Park Sale followed by
            // the document number.
            txtTo.setText(Vendor.Email);
            txtSubject.setText("Park Sale #" + i.DocNo);
            txtMessage.setText("Please find attached document.");

            // Checks the address, subject and body in that order. The first empty field gets an
            // inline error, and the dialog stays open so it can be corrected.
            btnTask1.setOnClickListener(view -> {

                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String Message = Objects.requireNonNull(txtMessage.getText()).toString();
                String Subject = Objects.requireNonNull(txtSubject.getText()).toString();

                if (To.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }

                if (Subject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }

                if (Message.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                    return;
                }


                curActivity.dlg.StatusView(true, "Generating file(s)...");
                Observable.fromCallable(() -> {
                    SparseArray<String> array = new SparseArray<>();

                    try {
                        // Create Mail Trigger
                        MailTrigger curTrigger = new MailTrigger();
                        // The trigger starts with status 0 and no tries, stamped with the
                        // signed-in user's code and the current date and time. PARAM_1 receives
                        // the PDF path once the file exists.
                        curTrigger.CO = i.CO;
                        curTrigger.BRANCH = i.BRANCH;
                        curTrigger.TASK_ACTION = "";
                        curTrigger.TRIES = 0;
                        curTrigger.TASK = "PARKSALE";
                        curTrigger.MAIL_TO = To;
                        curTrigger.MAIL_BODY = Message;
                        curTrigger.MAIL_SUBJECT = Subject;
                        curTrigger.TXTP = String.valueOf(i.TXTP);
                        curTrigger.DOCNO = String.valueOf(i.DocNo);
                        curTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        curTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        curTrigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                        curTrigger.STATUS = "0";
                        curTrigger.STOCKCODE = "";
                        curTrigger.LINKCODE = "";
                        curTrigger.ACCOUNT = i.Account;

                        SysSalesRep curSalesRep = myDB.getSalesRep(i.CO, i.BRANCH, i.SalesRep);
                        SysBranch curSource = myDB.getSysBranch(i.CO, i.SourceBranch);
                        POSTillMaster tillMaster = myDB.getPOSTillMaster(i.CO, i.BRANCH, i.TillNo);

                        List<DOCDetails> curDetails = DOCDB.getParkDOCDetails(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                        // The file name is PARK_, then the TXTP, an underscore and the DocNo. With
                        // TXTP P and DocNo 1005 it is PARK_P_1005.pdf in GENESIS.PDF_DIR. WhatsApp
                        // uses the same name.
                        String fName = "PARK_" + i.TXTP + "_" + i.DocNo + ".pdf";

                        File curFile = new File(GENESIS.PDF_DIR, fName);
                        try {
                            // Any older file of that name is removed before generating, so a
                            // failed generation cannot leave an old copy at that path. A failed
                            // delete is ignored.
                            if (curFile.exists()) {
                                curFile.delete();
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        curFile = PrintUtil.GenerateParkSales_PDF(curActivity, curSource, curFile.getPath(), tillMaster, Vendor, curSalesRep, i, curDetails);

                        // If the PDF is not produced, no trigger is saved, and the user is told.
                        if (curFile == null) {
                            array.put(0, "X");
                            array.put(1, "Whoops, the file could not be created. Please try again.");
                            return array;
                        }
                        // The absolute path is stored so the mail work can find the attachment.
                        curTrigger.PARAM_1 = curFile.getAbsolutePath();

                        // updateMailTrigger's boolean picks the status: 0 with Mail Trigger Saved,
                        // or X with a failure message.
                        if (myDB.updateMailTrigger(curTrigger)) {
                            array.put(0, "0");
                            array.put(1, "Mail Trigger Saved");
                        } else {
                            array.put(0, "X");
                            array.put(1, "Failed to create Mail trigger");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        array.put(0, "X");
                        array.put(1, UserMessage.friendly(e));
                    }
                    return array;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> value) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    // Mail work is registered under a name built from the app id
                                    // on every result, before the callback sees that result.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    callback.onActionComplete(value);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                // The dialog closes once validation passes and the background work has been
                // started.
                dialog.dismiss();
            });

            title.setText(Utils.fromHtml("eMail <b>#" + i.TXTP + "/" + i.DocNo + "</b>"));
            dialog.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            callback.onActionError(e);
        }
    }

    /**
     * Sends the document PDF through the genChat prepaid service to a number prefilled from the
     * debtor account's CellPhone. No subject is read from the dialog and no field is checked for
     * being empty; the subject is fixed as Park Sale followed by the number. Failures detected
     * here return status E-0006 with a message.
     */
    private void WhatsApp_Document(DOCHeader i, final ActionListenerCallback callback) {
        try {
            DEBMaster Vendor = ACCDB.getDEBMaster(i.CO, i.BRANCH, i.Account, i.AP, "");

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);

            final TextView title = dialog.findViewById(R.id.title);
            final TextView message = dialog.findViewById(R.id.message);

            // Close button onClick Listener
            ImageButton dialogButton = dialog.findViewById(R.id.btnClose);
            // Closing reports X and Cancelled, as the email dialog does.
            dialogButton.setOnClickListener(view -> {
                SparseArray<String> array = new SparseArray<>();
                array.put(0, "X");
                array.put(1, "Cancelled");
                callback.onActionComplete(array);

                dialog.dismiss();
            });

            final NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> callback) {
                            String Status = Utils.Number_Map_String(callback, 0);
                            String Message = Utils.Number_Map_String(callback, 1);
                            String Result = Utils.Number_Map_String(callback, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtTo.setText(Result);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable Error) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> callback) {
                            String Status = Utils.Number_Map_String(callback, 0);
                            String Message = Utils.Number_Map_String(callback, 1);
                            String Result = Utils.Number_Map_String(callback, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtMessage.setText(Result);
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable Error) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            Button btnTask1 = dialog.findViewById(R.id.button);
            StringBuilder builder = new StringBuilder();
            builder.append("Account: <b>").append(i.Account).append("</b>").append("<br>");

            if (!i.TranDate.isEmpty()) {
                builder.append("Date: <b>").append(i.TranDate).append("</b>").append("<br>");
            }
            if (!i.Reference.isEmpty()) {
                builder.append("Ref.: <b>").append(i.Reference).append("</b>").append("<br>");
            }
            builder.append("Line(s): <b>").append(i.DetailLines).append("</b>");

            message.setText(Utils.fromHtml(builder.toString()));
            message.setVisibility(View.VISIBLE);

            // The number starts as the debtor's stored CellPhone and is sent exactly as it stands
            // unless the user edits it.
            txtTo.setText(Vendor.CellPhone);
            txtMessage.setText("Please find attached document.");

            // The typed number and message are sent as they are, with no empty-field check.
            btnTask1.setOnClickListener(view -> {

                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String Message = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> array = new SparseArray<>();

                    try {
                        // Checks run in order: registered profile, then genChat account, then
                        // balance. The first check that fails decides the message.
                        if (GENESIS.CurrentProfile != null) {
                            genChatPrepaid prepaidAccount = GenChatUtil.getAccount();
                            if (prepaidAccount != null && !prepaidAccount.ACCOUNT.isEmpty()) {
                                // Requires a balance of at least twice the chat rate. With a rate
                                // of 0.50, a balance of 0.99 is refused because 0.49 is below
                                // 0.50, while a balance of 1.00 is allowed.
                                if ((prepaidAccount.BALANCE - prepaidAccount.CHAT_RATE) < prepaidAccount.CHAT_RATE) {
                                    array.put(0, "E-0006");
                                    array.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                } else {

                                    String Subject = "Park Sale #" + i.DocNo;
                                    SysSalesRep curSalesRep = myDB.getSalesRep(i.CO, i.BRANCH, i.SalesRep);
                                    SysBranch curSource = myDB.getSysBranch(i.CO, i.SourceBranch);
                                    POSTillMaster tillMaster = myDB.getPOSTillMaster(i.CO, i.BRANCH, i.TillNo);

                                    List<DOCDetails> curDetails = DOCDB.getParkDOCDetails(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                                    String fName = "PARK_" + i.TXTP + "_" + i.DocNo + ".pdf";

                                    File curFile = new File(GENESIS.PDF_DIR, fName);
                                    try {
                                        if (curFile.exists()) {
                                            curFile.delete();
                                        }
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }
                                    // The PDF is regenerated at the same PARK_ path as email and
                                    // passed to SendPrepaidPDF. That call's result becomes the
                                    // result of this whole flow.
                                    curFile = PrintUtil.GenerateParkSales_PDF(curActivity, curSource, curFile.getPath(), tillMaster, Vendor, curSalesRep, i, curDetails);

                                    array = GenChatUtil.SendPrepaidPDF(curSource.BRName, To, Subject, Message, curFile);
                                }
                            } else {
                                array.put(0, "E-0006");
                                array.put(1, "Sorry, genChat Account not found!");
                            }
                        } else {
                            array.put(0, "E-0006");
                            array.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception e) {
                        // An exception reports E-0006 with the exception's message and an empty
                        // key 2.
                        e.fillInStackTrace();
                        array.put(0, "E-0006");
                        array.put(1, UserMessage.friendly(e));
                        array.put(2, "");
                    }
                    return array;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> value) {
                                try {
                                    // No mail work is registered here; the send result goes
                                    // straight to the callback.
                                    curActivity.dlg.StatusView(false, "");
                                    callback.onActionComplete(value);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
                dialog.dismiss();
            });
            title.setText(Utils.fromHtml("WhatsApp <b>#" + i.TXTP + "/" + i.DocNo + "</b>"));

            dialog.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            callback.onActionError(e);
        }
    }

    /**
     * Prepares the slip text in the background and, if that succeeds, hands it to PrintLoop.
     * mySlips is cleared before the work starts, so an earlier slip is not sent again. A logo is
     * fetched only when system setting 956 is Y, and if fetching fails the slip is built without
     * one. Status 0 continues to printing; E-PRINT goes straight to the callback.
     */
    private void PrintingPark(DOCHeader i, final ActionListenerCallback callback) {
        curActivity.dlg.StatusView(true, "Printing The Slip...");
        mySlips.clear();
        Observable.fromCallable(() -> {
            SparseArray<String> array = new SparseArray<>();
            Bitmap logo = null;
            try {
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                    String photoUrl = "V2/LOCAL-IMAGE/";
                    String Params = "?h=100";
                    // The logo URL joins the server URL, the image path, the app id and a height
                    // of 100, then adds the profile's client code, company and branch as query
                    // parameters.
                    String urlRequest = GENESIS.connection.ServerURL + photoUrl + GENESIS.CURRENT_APPID + "/IMAGESMALL" + Params;

                    String url_persist = urlRequest + "&client=" + GENESIS.CurrentProfile.ServerCode +
                            "&co=" + GENESIS.CurrentProfile.CO +
                            "&branch=" + GENESIS.CurrentProfile.BRANCH;

                    logo = Utils.getBitmapFromURL(url_persist);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            try {
                // A null document still reports 0 and Ready with no slip stored, so PrintLoop then
                // runs with an empty job list.
                if (i != null) {
                    // Park Sale Slip out is here.
                    SysSalesRep curSalesRep = myDB.getSalesRep(i.CO, i.BRANCH, i.SalesRep);
                    SysBranch curSource = myDB.getSysBranch(i.CO, i.SourceBranch);
                    POSTillMaster tillMaster = myDB.getPOSTillMaster(i.CO, i.BRANCH, i.TillNo);
                    List<DOCDetails> curDetails = DOCDB.getParkDOCDetails(i.CO, i.BRANCH, i.TXTP, i.DocNo);
                    StringBuilder slip = PrintUtil.Park_Slip(logo, curSource, tillMaster, curSalesRep, i, curDetails, "3");
                    // Keyed by TXTP followed by DocNo, which PrintLoop uses as the job id.
                    mySlips.put(i.TXTP + i.DocNo, slip);
                }
                array.put(0, "0");
                array.put(1, "Ready");
            } catch (Exception e) {
                e.fillInStackTrace();

                array.put(0, "E-PRINT");
                array.put(1, "Exception: " + e.getMessage());
            }
            return array;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> value) {

                curActivity.dlg.StatusView(false, "");
                try {
                    // Only status 0 goes on to printing. Any other status, such as E-PRINT with
                    // the exception message, is handed to the callback unchanged.
                    if (Utils.Number_Map_String(value, 0).equalsIgnoreCase("0")) {
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> array) {
                                callback.onActionComplete(array);
                            }

                            @Override
                            public void onActionError(Throwable Error) {
                                callback.onActionError(Error);
                            }
                        });
                    } else {
                        callback.onActionComplete(value);
                    }
                } catch (Exception ex) {
                    callback.onActionError(ex);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Closes the hub and document databases, each in its own try, so a failure closing one still
     * lets the other close.
     */
    void CloseAllDB() {
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            if (DOCDB != null) {
                DOCDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Sends every slip in mySlips to the slip printer as one list of jobs and forwards
     * PrintUtil.PrintJobs' result to the callback. The map is copied on the calling thread before
     * the background work, so clearing mySlips for a later print cannot change this batch.
     */
    private void PrintLoop(final ActionListenerCallback callback) {
        final HashMap<String, StringBuilder> slips = new HashMap<>(mySlips);
        Observable.fromCallable(() -> {
            // The printer is created on first use, on the io thread, and reused for later prints
            // until onDestroy closes it.
            if (myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }

            List<MyPrintJob> list = new ArrayList<>();
            for (Map.Entry<String, StringBuilder> entry : slips.entrySet()) {
                MyPrintJob job = new MyPrintJob();
                job.JOB_ID = entry.getKey();
                job.PRINT_BODY = entry.getValue().toString();
                // Every job goes to the slip printer's device code.
                job.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                list.add(job);
            }

            return PrintUtil.PrintJobs(curActivity, myDB, list);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }

            @Override
            public void onNext(SparseArray<String> value) {
                try {
                    callback.onActionComplete(value);
                } catch (Exception ex) {
                    callback.onActionError(ex);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {

            }
        });
    }

    // region Receiver
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        // Reads the result only when it is RESULT_OK with data. Status selects the action, and
        // Message supplies the text. Status 0 shows it as a success, 1 as an error, and XX passes
        // XX on to this activity's own caller and finishes it. Any other status is ignored.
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

                    // MSG is read last, so it wins when both MSG and Message are present.
                    if (extras.containsKey("MSG")) {
                        Message = extras.getString("MSG");
                    }
                }

                // Status starts as an empty string, so a missing key falls through the switch with
                // no case matched.
                switch (Objects.requireNonNull(Status).trim()) {
                    case "0":
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            curActivity.dlg.SuccessDialog(Message);
                        }
                        break;

                    case "1":
                        if (!Objects.requireNonNull(Message).isEmpty()) {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                        break;
                    case "XX": // Close the activity
                        Intent intent = new Intent();
                        intent.putExtra("Status", "XX");
                        intent.putExtra("Message", "");
                        // Forwards XX with an empty message, so the caller of this activity can
                        // close in turn.
                        curActivity.setResult(Activity.RESULT_OK, intent);
                        curActivity.finish();
                        break;
                }
            }
        }
    });

    // region Override Methods
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Database handles, dialogs and the session are set up before the controls are bound,
        // because control listeners can call RefreshMethod, which uses them. The spinner's first
        // selection is one such listener.
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_park_sales, container, false);

        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("Park Sales");
            curActivity.dlg = new DialogUtils(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext());

            loadHeader_Controls(root);
            // The empty-state views are bound before the main controls, so they exist before any
            // search result calls ShowRecords.
            loadEmpty_Controls(root);
            loadMain_Controls(root);
        } else {
            // Without a host activity nothing is bound, and the bare layout is returned.
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return root;
    }

    @Override
    public void onDestroy() {
        // Disposing first stops pending searches, exports and prints from calling back into
        // dialogs and views during teardown. The databases and the printer are closed afterwards.
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
        try {
            if (myPrinter != null) {
                myPrinter.closeAll();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The database handles are closed whenever the fragment is paused, through the same
        // CloseAllDB that onDestroy uses.
        CloseAllDB();
    }
}
