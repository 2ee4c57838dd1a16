/*
 * Shows a paged, searchable list of stored document headers and offers actions on each one. Search
 * words, a date and a type choice feed RefreshMethod, which queries documentDB ten rows per page
 * on a background thread, then rebuilds the page buttons, the list adapter and the empty view on
 * the main thread. Tapping a row opens DocOptions and the print icon opens PrintOptions; these
 * lead to viewing lines, printing slips, exporting to the server, making a PDF, or queueing an
 * email or WhatsApp send. Most async results come back as a SparseArray with a code at key 0 ("0"
 * for success) and a message at key 1. The slip printers share mySlips: each one clears and fills
 * it, and PrintLoop turns a copy of it into print jobs; onCreateView must run first to bind the
 * activity, databases and controls.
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.observers.DisposableObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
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
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.control.printers.PrintJobManager;
import za.co.melsania.genesissystems.model.DEBBalance;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DEBTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.DevPeripheral;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillSuperReqAudit;
import za.co.melsania.genesissystems.model.POSTillSupervisorReq;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.STKCageMst;
import za.co.melsania.genesissystems.model.STKTxan;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.TempPayments;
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

public class InvoicesFragment extends CoreFragment {

    /**
     * Host activity, cast in onCreateView; its dlg field supplies the status overlay and the error
     * and success dialogs used throughout, so nothing here works if it is null.
     */
    private MyAppActivity curActivity;
    /**
     * Every background subscription is added here so onDestroy can dispose of all of them in one
     * call; in RxJava a subscription added after that is disposed at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the latest search subscription so that RefreshMethod can dispose of it before starting
     * another, which keeps a slower earlier query from replacing the list with stale rows.
     */
    private Disposable searchDisposable;
    hubDB myDB;
    /**
     * Page requested by the most recent RefreshMethod call; swipe-to-refresh reloads this page
     * instead of going back to page 1.
     */
    int last_page = 1;
    /**
     * Rows per page, passed to searchDOCHeaders as its page size.
     */
    final int page_max = 10;
    private LinearLayout vwPager;
    private View EmptyView;
    private TextView MessageEmpty;
    private TextInputEditText edtWords;
    /**
     * Shows either "page/total" in bold when the database reports pages, or a plain record count
     * otherwise; ShowPagination sets it.
     */
    TextView txtFooter;

    private TextInputEditText edtDate;
    private Spinner spTypes;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    RecyclerDOCHeadersAdapter objAdapter;
    /**
     * Search words sent to searchDOCHeaders; the key, keyboard, date and spinner handlers copy it
     * from edtWords, ResetSearch empties it, and RefreshMethod turns null into "".
     */
    String query;
    /**
     * Date filter; RefreshMethod re-reads it from edtDate on every call and, when it is not empty,
     * sends it as the TranDate parameter.
     */
    String queryDate;
    stockDB STKDB;
    documentDB DOCDB;
    accountDB ACCDB;
    LOCAL_SESSION session;
    /**
     * Server link used only by the Export action, through UpdateSales.
     */
    private final ServerPOSConnection serverPOSConnection = new ServerPOSConnection();
    /**
     * Branch of the current profile, loaded by the first RefreshMethod call; its GENCHATCO value
     * goes to each new list adapter, and "" is sent while it is null.
     */
    private SysBranch curBranch;
    /**
     * Extra search filters, cleared and refilled inside the background search of each
     * RefreshMethod call.
     */
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Slip printer wrapper, created on first use by PrintingSale or PrintLoop and closed in
     * onDestroy; its SLIP_PRINTER supplies the device code for each slip job.
     */
    private MyPrinter myPrinter;
    /**
     * Slips waiting to print, keyed by job id; each Printing method clears it on the main thread
     * and fills it in the background, and PrintLoop prints from a copy of it.
     */
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();
    /**
     * Type code taken from the spinner; RefreshMethod only acts on "1", "2" and "3", so any other
     * value leaves the type filter empty.
     */
    String queryType = "";

    public InvoicesFragment() {
    }

    /**
     * Binds the empty-state view and its message; ShowRecords writes to both, so this must run
     * before the first search result arrives.
     */
    void loadEmpty_Controls(View view) {
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }

    /**
     * Clears the words, date and type, puts the spinner back on its first entry and loads page 1;
     * any exception is swallowed, so a failure here leaves the old list on screen.
     */
    protected void ResetSearch(){
        try{
            query = "";
            queryDate = "";
            queryType = "";
            edtWords.setText(query);
            edtDate.setText(queryDate);
            spTypes.setSelection(0);
            RefreshMethod(1);
        }catch (Exception e){e.fillInStackTrace();}
    }

    /**
     * Binds the search controls and the list and attaches their listeners; each filter change
     * calls RefreshMethod(1), so a new search always starts at the first page.
     */
    void loadMain_Controls(View view) {
        try {
            Button btnReset = view.findViewById(za.co.melsania.standalonetill.R.id.btnReset);
            btnReset.setOnClickListener(v -> ResetSearch());

            edtWords = view.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            edtDate = view.findViewById(za.co.melsania.standalonetill.R.id.edtDate);
            spTypes = view.findViewById(za.co.melsania.standalonetill.R.id.spTypes);

            listDoc = view.findViewById(R.id.lstEvents);
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            vwPager = view.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = view.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

            // The list needs a layout manager before it can show the adapter that RefreshMethod
            // sets.
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
            listDoc.setLayoutManager(mLayoutManager);
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The pull-down spinner is stopped at once because RefreshMethod shows its own status
            // overlay; reloading last_page keeps the user on the page they were viewing.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            // Only ACTION_DOWN is handled, so one press of Search or Enter runs one search;
            // returning true consumes those keys, and every other key falls through with false.
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_SEARCH:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            });
            edtWords.setText(query);
            // Tapping the field opens the app's full keyboard; its callback returns the code at
            // key 0, a message at key 1 and the typed text at key 2.
            edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> myData) {
                            String myCode = Utils.Number_Map_String(myData, 0);
                            String myMessage = Utils.Number_Map_String(myData, 1);
                            String myResult = Utils.Number_Map_String(myData, 2);

                            // Code "0" means the text was accepted, so it becomes the query and
                            // page 1 is reloaded; any other code shows the keyboard's message as
                            // an error.
                            if (myCode.equalsIgnoreCase("0")) {
                                edtWords.setText(myResult);
                                query = myResult;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // The current field text is parsed as yyyy/MM/dd to preselect the picker; the chosen
            // date is written back to edtDate, which RefreshMethod reads, so queryDate is not set
            // here.
            edtDate.setOnClickListener(v -> {
                try {
                    Date myDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(edtDate.getText()).toString());
                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(edtDate.getHint()).toString(), "", myDate, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> result) {
                            String myCode = Utils.Number_Map_String(result, 0);
                            String myMessage = Utils.Number_Map_String(result, 1);
                            String myData = Utils.Number_Map_String(result, 2);
                            if (myCode.equalsIgnoreCase("0")) {
                                // The words are re-read from the field so that text typed but
                                // never submitted with Enter still applies to the date search.
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                edtDate.setText(myData);
                                RefreshMethod(1);
                            } else {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // Choosing a type re-reads the words and reloads page 1; RefreshMethod takes the type
            // from the spinner itself, not from this callback's position.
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

            // RefreshMethod compares the code taken from the selected item with "1", "2" and "3",
            // so the leading numbers must match that mapping: 1 selects POSCSH/POSASL, 2
            // POSCSR/POSART and 3 DEBPMX/DEBPMT.
            String[] soItems = new String[]{"0 - ALL", "1 - SALES", "2 - RETURNS", "3 - PAYMENTS"};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, soItems);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTypes.setAdapter(adapter);
            spTypes.setSelection(0);

            edtWords.requestFocus();
        } catch (Exception e) {
            // If any control is missing or wiring fails, the rest of the setup is skipped and the
            // user sees a toast instead.
            e.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(e, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the empty-state message from entries 76 and 77 of GENESIS.USER_TIL_Param, shown as
     * the document-number length and start position, then shows either the list or that message.
     */
    private void ShowRecords(boolean Show) {
        int length = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 76));
        int start = Utils.String2Int(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 77));
        StringBuilder myData = new StringBuilder("No invoice Found");
        myData.append("<br/>");
        myData.append("* Document Number Length Should Be <b>").append(length).append("</b> On Barcode");
        myData.append("<br/>");
        myData.append("* Document Number's Start Position <b>").append(start).append("</b> On Barcode");
        MessageEmpty.setText(Utils.fromHtml(myData.toString()));

        // True shows the list and hides the empty view; false does the reverse, so both views are
        // never visible at once.
        if (Show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the page bar from DOCDB.TOTAL_PAGES and PAGE_NUM, which the last searchDOCHeaders call
     * left behind, so it must run right after a search. For page 5 of 9 the bar reads << 4 [5] 6
     * >>; for page 1 of 3 it reads [1] 2 >>; for page 3 of 3 it reads << 2 [3].
     */
    private void ShowPagination(int page, List<DOCHeader> Events) {
        if (DOCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + Events.size() + "</b>"));
        }

        // The old buttons are removed before the early returns below, so a result with zero or one
        // page shows no page bar at all.
        vwPager.removeAllViews();
        // One shared set of layout parameters with a 5-pixel margin on every side is reused for
        // every page button.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        //Hide Pager
        if (DOCDB.TOTAL_PAGES <= 0) {
            // Zero or fewer pages means the result was not paged; the footer already shows the
            // record count.
            return;
        }

        //Hide Pager
        if (DOCDB.TOTAL_PAGES == 1) {
            return;
        }

        //Safety Check
        if (page > DOCDB.TOTAL_PAGES) {
            // A requested page beyond the total draws an empty bar, while the footer still shows
            // the database's page numbers.
            return;
        }

        // start and end limit the numbered buttons to one page before and one page after the
        // current one: the loops run from page-1 to page-1, and from page+1 to end-1, which is
        // page+1.
        int start = page - 1;
        int end = page + 2;
        boolean showFirst = false;

        if (page > 1) {
            showFirst = true;
            //By Default Show First
            Button btnPage = new Button(curActivity);
            btnPage.setLayoutParams(params);
            btnPage.setTag(1);
            btnPage.setText("<<");
            btnPage.setHint("First Page");
            // Each button stores its target page in its tag and the listener reads it back, so one
            // lambda shape works for every button.
            btnPage.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
            vwPager.addView(btnPage);

            //Show Others
            for (int i = start; i < page; i++) {
                //Safety Check
                if (i <= 0) {
                    continue;
                }

                btnPage = new Button(curActivity);
                btnPage.setLayoutParams(params);
                btnPage.setTag(i);
                btnPage.setText(String.valueOf(i));
                btnPage.setHint("Page " + i);
                btnPage.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                vwPager.addView(btnPage);
            }
        }

        //now add current page
        if (showFirst) {
            //Current Button
            Button btnPage = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
            btnPage.setLayoutParams(params);
            btnPage.setTag(page);
            btnPage.setText(String.valueOf(page));
            btnPage.setHint("Page " + page);
            vwPager.addView(btnPage);
        } else {
            if (page == DOCDB.TOTAL_PAGES) {
                //Current Button
                Button btnPage = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                btnPage.setLayoutParams(params);
                btnPage.setTag(page);
                btnPage.setText(String.valueOf(page));
                btnPage.setHint("Page " + page);
                vwPager.addView(btnPage);

            } else {
                //Current Button
                Button btnPage = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                btnPage.setLayoutParams(params);
                btnPage.setTag(page);
                btnPage.setText(String.valueOf(page));
                btnPage.setHint("Page " + page);
                vwPager.addView(btnPage);

            }
        }

        //here adds others
        for (int i = page + 1; i < end; i++) {
            //Safety
            if (i > DOCDB.TOTAL_PAGES) {
                continue;
            }

            Button btnPage = new Button(curActivity);
            btnPage.setLayoutParams(params);
            btnPage.setTag(i);
            btnPage.setText(String.valueOf(i));
            btnPage.setHint("Page " + i);
            btnPage.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
            vwPager.addView(btnPage);
        }

        //finally add 'Last Page' button
        if (page < DOCDB.TOTAL_PAGES) {
            Button btnPage = new Button(curActivity);
            btnPage.setLayoutParams(params);
            btnPage.setTag(DOCDB.TOTAL_PAGES);
            btnPage.setText(">>");
            btnPage.setHint("Last Page");
            btnPage.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
            vwPager.addView(btnPage);
        }
    }

    /**
     * Reads the date and type from the controls, runs the search on Schedulers.single so searches
     * run one after another, and on the main thread rebuilds the page bar, the adapter and the
     * list or empty view.
     */
    private void RefreshMethod(int page) {
        //Global
        if (curBranch == null) {
            // The branch is read on the main thread the first time only; if it is not found it
            // stays null and is looked up again on the next call.
            curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
        }
        last_page = page;
        queryDate = Objects.requireNonNull(edtDate.getText()).toString();
        // The spinner item, for example "2 - RETURNS", goes through Utils.StripCode, and the
        // resulting code is matched below.
        queryType = Utils.StripCode((String) spTypes.getSelectedItem());

        //Null Safety
        if (query == null) {
            query = "";
        }

        //Set Values
        curActivity.dlg.StatusView(true, "Loading Records...");

        // Disposing of the previous search stops its result from reaching onNext, so only the
        // latest search fills the list.
        if (searchDisposable != null) searchDisposable.dispose();
        disposables.add(searchDisposable = Observable.fromCallable(() -> {
            List<DOCHeader> qList = new ArrayList<>();
            try {
                // Types stays empty for the code "0" or any code other than 1, 2 or 3; NotTypes is
                // always empty here.
                String[] Types = new String[]{};
                String[] NotTypes = new String[]{};
                // params is a shared field, so it is cleared and refilled in the callable itself
                // to hold only this search's date.
                params.clear();
                if (queryDate != null && !queryDate.isEmpty()) {
                    params.put("TranDate", queryDate);
                }
                if (queryType != null && !queryType.isEmpty()) {
                    if (queryType.equalsIgnoreCase("1")) {
                        Types = new String[]{"POSCSH","POSASL"};
                    } else if (queryType.equalsIgnoreCase("2")) {
                        Types = new String[]{"POSCSR","POSART"};
                    }

                    if (queryType.equalsIgnoreCase("3")) {
                        Types = new String[]{"DEBPMX", "DEBPMT"};
                    }
                }

                // The company comes from the local session, and page and page_max select rows for
                // the page; the same call also sets the page totals that ShowPagination reads.
                qList = DOCDB.searchDOCHeaders(session.CO, Types, NotTypes, query, params, page, page_max);
            } catch (Exception e) {
                e.fillInStackTrace();
                // The exception is thrown again so that it reaches onError, which shows it as a
                // friendly message.
                throw e;
            }
            //Return
            return qList;
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<List<DOCHeader>>() {
            @Override
            public void onNext(@NonNull List<DOCHeader> result1) {
                curActivity.dlg.StatusView(false, "");
                try {
                    //Safety Pagination
                    ShowPagination(page, result1);

                    // A new adapter is built for every page, and the click handlers below look up
                    // rows by position in this page's result1 list.
                    objAdapter = new RecyclerDOCHeadersAdapter(result1,
                            session.VATINDICATOR,
                            curBranch != null ? curBranch.GENCHATCO : "",
                            false, true, false);
                    listDoc.setAdapter(objAdapter);
                    objAdapter.setOnClickListner(new RecyclerDOCHeadersAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            DOCHeader obj = result1.get(position);
                            if (obj != null) {
                                try {
                                    DocOptions(obj);
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                        }

                        @Override
                        public void onEditClick(View view, int position) {
                            DOCHeader obj = result1.get(position);
                        }

                        @Override
                        public void onPrintClick(View view, int position) {
                            DOCHeader obj = result1.get(position);
                            if (obj != null) {
                                try {
                                    // The print icon opens the print menu; a result of code "0"
                                    // passes silently, and any other code, including an empty one,
                                    // shows its message as an error.
                                    PrintOptions(obj, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(@NonNull SparseArray<String> result) {
                                            String myCode = Utils.Number_Map_String(result, 0);
                                            String myMessage = Utils.Number_Map_String(result, 1);
                                            if (!myCode.isEmpty()) {
                                                if (!myCode.equalsIgnoreCase("0")) {
                                                    curActivity.dlg.ErrorDialog(myMessage);
                                                }
                                            } else {
                                                curActivity.dlg.ErrorDialog(myMessage);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    });
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                        }

                        @Override
                        public void onDeleteClick(View view, int position) {
                        }
                    });

                    //Switch View
                    ShowRecords(!result1.isEmpty());

                    //SQL Error
                    if (!DOCDB.DBERROR.isEmpty()) {
                        curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                    }
                } catch (Exception ex) {
                    // Any failure while drawing hides the list and shows the empty view together
                    // with the error.
                    ShowRecords(false);
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Opens the per-document dialog built from the layout's six buttons; each action starts its
     * work and then dismisses the dialog, and results reach the user through the activity's
     * dialogs.
     */
    protected void DocOptions(DOCHeader header) {
        try {
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
            TextView title = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
            ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());
            Button btnView = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            Button btnPrintSlip = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            Button btnExport = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            Button btnPayments = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn4);
            Button btnWhatsApp = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn5);
            Button btnPDF = dlg.findViewById(za.co.melsania.standalonetill.R.id.btn6);

            // Headers whose TXTP starts with "DEBPM", such as DEBPMX and DEBPMT from type filter
            // 3, hide the View button that opens the line viewer.
            if (header.TXTP.startsWith("DEBPM") ) {
                btnView.setVisibility(View.GONE);
            } else {
                btnView.setVisibility(View.VISIBLE);
            }

            btnPrintSlip.setVisibility(View.VISIBLE);
            btnExport.setVisibility(View.VISIBLE);

            // Payments are read on the main thread when the dialog opens; the Payment button
            // appears only if some exist, and it later prints this same list.
            List<TempPayments> paymentList = DOCDB.getDOCPayments(header.CO, header.BRANCH, header.TXTP, header.DocNo);
            btnPayments.setVisibility(paymentList.isEmpty() ? View.GONE : View.VISIBLE);

            //Social
            btnWhatsApp.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            btnPDF.setVisibility(View.VISIBLE);

            //Setup
            btnView.setText(Utils.fromHtml("View"));
            btnPrintSlip.setText(Utils.fromHtml("Print"));
            btnExport.setText(Utils.fromHtml("Export"));
            btnPayments.setText(Utils.fromHtml("Payment"));
            btnWhatsApp.setText(Utils.fromHtml("WhatsApp"));
            btnPDF.setText(Utils.fromHtml("PDF"));
            btnView.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btnPrintSlip.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btnExport.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.export_db_50), null, null);
            btnPayments.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btnWhatsApp.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.whatsapp), null, null);
            btnPDF.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.pdf_50), null, null);
            // View opens DOCLinesActivity with the header under the extra "DOCHEADER", and
            // launchActivity handles the Status and Message it sends back.
            btnView.setOnClickListener(v -> {
                Intent modStockCardView = new Intent(curActivity, DOCLinesActivity.class);
                modStockCardView.putExtra("DOCHEADER", header);
                launchActivity.launch(modStockCardView);
                dlg.dismiss();
            });
            // Print builds and sends the sale slip; only results with a code other than "0", or no
            // code, are shown as errors.
            btnPrintSlip.setOnClickListener(v -> {
                PrintingSale(header, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> result) {
                        String myCode = Utils.Number_Map_String(result, 0);
                        String myMessage = Utils.Number_Map_String(result, 1);
                        if (!myCode.isEmpty()) {
                            if (!myCode.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        } else {
                            curActivity.dlg.ErrorDialog(myMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                dlg.dismiss();
            });
            // Export collects every record tied to the document from the document, account, stock
            // and hub databases and sends them to the server in one UpdateSales call on an IO
            // thread.
            btnExport.setOnClickListener(v -> {
                curActivity.dlg.StatusView(true, "Export To Server...");
                disposables.add(Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {
                        DEBBalance balance = ACCDB.GenerateDEBBalance(header.CO, header.BRANCH, header.Account, header.AP);
                        List<DOCSizes> sizes = DOCDB.getDOCSizes(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                        List<DOCDetails> lines = DOCDB.getDOCDetails(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                        List<TempPayments> payments = DOCDB.getDOCPayments(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                        List<TempSerials> serials = DOCDB.getDOCSerials(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                        List<DOCImports> imports = DOCDB.getDOCImports(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                        List<POSTillSuperReqAudit> superAuds = myDB.searchPOSTillSuperReqAudit(header.CO, header.BRANCH, header.TXTP, header.DocNo, "", 0, 0);
                        List<POSTillSupervisorReq> superReqs = myDB.searchPOSTillSupervisorReq(header.CO, header.BRANCH, header.TXTP, header.DocNo, "", 0, 0);
                        List<DEBTxan> txans = ACCDB.searchDEBTxans_DOC(header.CO, header.Account, new String[]{
                                header.TXTP
                        }, header.DocNo, "", 0, 0, 0, 0);
                        // For POSCSH the account transactions are searched again under both POSCSH
                        // and POSPMC, and that result replaces the first search.
                        if (header.TXTP.equalsIgnoreCase("POSCSH")) {
                            txans = ACCDB.searchDEBTxans_DOC(header.CO, header.Account, new String[]{
                                    header.TXTP, "POSPMC"
                            }, header.DocNo, "", 0, 0, 0, 0);
                        }
                        List<STKTxan> locations = STKDB.searchSTKTxan_Doc(header.CO, header.BRANCH, header.TXTP, header.DocNo, "", 0, 0);

                        //Process Header
                        header.ServerStatus = "Y";
                        header.ServerDate = GENESIS.dateFormat.format(new Date());
                        header.ServerTime = GENESIS.timeFormat.format(new Date());

                        DEBMaster obj1 = ACCDB.getDEBMaster(header.CO, header.BRANCH, header.Account, header.AP, "");
                        SysBranch obj = myDB.getSysBranch(header.CO, header.BRANCH);
                        // A missing branch record gives the category "T" and a missing debtor
                        // gives "N" for BEESInd, so the upload still goes ahead.
                        String BranchCategory = (obj != null ? obj.BranchCategory : "T");
                        String BeesInd = (obj1 != null ? obj1.BEESInd : "N");

                        //Get Server Results
                        results = serverPOSConnection.UpdateSales(BranchCategory,
                                BeesInd, header, lines, payments, sizes, serials, imports
                                , locations, superAuds, superReqs, txans, balance);

                        //Update Header
                        if (Utils.Number_Map_String(results, 0).equalsIgnoreCase("0")) {
                            DOCDB.updateDOCHeader(header, false);
                        }
                    } catch (Exception e) {
                        // On an exception results carries code "X" and the exception's message,
                        // and onNext reports that as an error.
                        e.fillInStackTrace();
                        results.put(0, "X");
                        results.put(1, UserMessage.friendly(e));
                    }
                    return results;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SparseArray<String>>() {
                    @Override
                    public void onNext(@NonNull SparseArray<String> result) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            String myCode = Utils.Number_Map_String(result, 0);
                            String myMessage = Utils.Number_Map_String(result, 1);
                            // Code "0" shows the server message as a success; any other code, or
                            // an empty one, shows it as an error.
                            if (!myCode.isEmpty()) {
                                if (myCode.equalsIgnoreCase("0")) {
                                    curActivity.dlg.SuccessDialog(myMessage);
                                } else {
                                    curActivity.dlg.ErrorDialog(myMessage);
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(myMessage);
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
                }));

                dlg.dismiss();
            });
            // Prints a slip for each payment loaded when the dialog opened; PrintingPayments
            // reports its own errors, so no callback is passed.
            btnPayments.setOnClickListener(v -> {
                PrintingPayments(header, paymentList);
                dlg.dismiss();
            });
            btnWhatsApp.setOnClickListener(v -> {
                WhatsApp_Document(header, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> result) {
                        String myCode = Utils.Number_Map_String(result, 0);
                        String myMessage = Utils.Number_Map_String(result, 1);
                        if (!myCode.isEmpty()) {
                            if (!myCode.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        } else {
                            curActivity.dlg.ErrorDialog(myMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
                dlg.dismiss();
            });
            // PDF builds the document on an IO thread from the sales rep, source branch, till,
            // debtor and lines, with an empty image path, and opens the resulting file.
            btnPDF.setOnClickListener(v -> {
                curActivity.dlg.StatusView(true, "Generating file...");
                disposables.add(Observable.fromCallable(() -> {
                    File file = null;
                    try {
                        SysSalesRep obj = myDB.getSalesRep(header.CO, header.BRANCH, header.SalesRep);
                        SysBranch objBranch = myDB.getSysBranch(header.CO, header.SourceBranch);
                        POSTillMaster til = myDB.getPOSTillMaster(header.CO, header.BRANCH, header.TillNo);
                        DEBMaster deb = ACCDB.getDEBMaster(header.CO, header.BRANCH, header.Account, header.AP, "");
                        List<DOCDetails> details = DOCDB.getDOCDetails(header.CO, header.BRANCH, header.TXTP, header.DocNo);

                        String mImgPath = "";
                        file = PrintUtil.GenerateDocheader_PDF(curActivity,
                                objBranch,
                                mImgPath,
                                til,
                                deb,
                                obj,
                                header,
                                details);
                    } catch (Exception e) {
                        // Any failure while building the PDF is swallowed and leaves file as null.
                        e.fillInStackTrace();
                    }
                    return file;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<File>() {
                    @Override
                    public void onNext(@NonNull File file) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            if (file != null) {
                                Utils.OpenPDF(curActivity, file);
                            } else {
                                curActivity.dlg.ErrorDialog("Whoops, the file could not be created. Please try again.");
                            }
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (e != null) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

                dlg.dismiss();
            });

            //Set Values
            title.setText(Utils.fromHtml("<b>#" + header.DocNo + "</b>"));
            //Now Show
            dlg.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Opens the print menu built from the layout's seven buttons; the slip, PDF, email and
     * WhatsApp actions pass their results to callback, while Payment reports through
     * PrintingPayments' own dialogs.
     */
    protected void PrintOptions(DOCHeader header, ActionListenerCallback callback) {
        try {
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());
            Button btnSlip = dlg.findViewById(R.id.btn1);
            Button btnPDF = dlg.findViewById(R.id.btn2);
            Button btnEmail = dlg.findViewById(R.id.btn3);
            Button btnWhatsApp = dlg.findViewById(R.id.btn4);
            Button btnPayments = dlg.findViewById(R.id.btn5);
            Button btnPickingSlip = dlg.findViewById(R.id.btn6);
            Button btnCageSlip = dlg.findViewById(R.id.btn7);

            // The payment list is read once, when the menu opens; it decides whether Payment is
            // shown and is what that button prints.
            List<TempPayments> paymentList = DOCDB.getDOCPayments(header.CO, header.BRANCH, header.TXTP, header.DocNo);
            btnSlip.setVisibility(View.VISIBLE);
            btnPDF.setVisibility(View.VISIBLE);
            btnCageSlip.setVisibility(View.VISIBLE);
            btnPayments.setVisibility(paymentList.isEmpty() ? View.GONE : View.VISIBLE);
            btnEmail.setVisibility(View.VISIBLE);
            // WhatsApp depends on entry 197 of GENESIS.SYS_Param and Picking Slip on entry 61 of
            // GENESIS.USER_TIL_Param, each shown only for "Y".
            btnWhatsApp.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            btnPickingSlip.setVisibility(Utils.Number_Map_String(GENESIS.USER_TIL_Param, 61).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

            //Setup
            btnSlip.setText(Utils.fromHtml("Slip"));
            btnPDF.setText(Utils.fromHtml("PDF"));
            btnEmail.setText(Utils.fromHtml("eMail"));
            btnWhatsApp.setText(Utils.fromHtml("Whatsapp"));
            btnPayments.setText(Utils.fromHtml("Payment"));
            btnPickingSlip.setText(Utils.fromHtml("Picking Slip"));
            btnCageSlip.setText(Utils.fromHtml("Cage Slip"));

            btnPickingSlip.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btnPayments.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btnCageSlip.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btnSlip.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btnPDF.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btnEmail.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btnWhatsApp.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            // Picking Slip, Cage Slip and Slip only relay their printing results to callback, so
            // the caller decides how to show them.
            btnPickingSlip.setOnClickListener(v -> {
                PrintingPickingSlip(header, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
                dlg.dismiss();
            });
            btnCageSlip.setOnClickListener(v -> {
                PrintingCageSlip(header, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
                dlg.dismiss();
            });
            btnSlip.setOnClickListener(v -> {
                PrintingSale(header, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
                dlg.dismiss();
            });
            // The menu is closed before the PDF is built; when the file opens, callback gets code
            // "0" with "Done", and exceptions go to onActionError.
            btnPDF.setOnClickListener(v -> {
                dlg.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                disposables.add(Observable.fromCallable(() -> {
                    File file = null;
                    try {
                        SysSalesRep obj = myDB.getSalesRep(header.CO, header.BRANCH, header.SalesRep);
                        SysBranch objBranch = myDB.getSysBranch(header.CO, header.SourceBranch);
                        POSTillMaster til = myDB.getPOSTillMaster(header.CO, header.BRANCH, header.TillNo);
                        DEBMaster deb = ACCDB.getDEBMaster(header.CO, header.BRANCH, header.Account, header.AP, "");
                        List<DOCDetails> details = DOCDB.getDOCDetails(header.CO, header.BRANCH, header.TXTP, header.DocNo);

                        String mImgPath = "";
                        file = PrintUtil.GenerateDocheader_PDF(curActivity,
                                objBranch,
                                mImgPath,
                                til,
                                deb,
                                obj,
                                header,
                                details);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return file;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<File>() {
                    @Override
                    public void onNext(@NonNull File file) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            if (file != null) {
                                Utils.OpenPDF(curActivity, file);

                                SparseArray<String> temp = new SparseArray<>();
                                temp.put(0, "0");
                                temp.put(1, "Done");
                                callback.onActionComplete(temp);
                            } else {
                                SparseArray<String> temp = new SparseArray<>();
                                temp.put(0, "X");
                                temp.put(1, "Whoops, the file could not be created. Please try again.");
                                callback.onActionComplete(temp);
                            }
                        } catch (Exception e) {
                            callback.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));


            });
            // Email closes the menu first and then opens the compose dialog, whose results go
            // straight to callback.
            btnEmail.setOnClickListener(v -> {
                dlg.dismiss();
                Email_Document(header, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
            });
            btnWhatsApp.setOnClickListener(v -> {
                dlg.dismiss();
                WhatsApp_Document(header, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(@NonNull SparseArray<String> result) {
                        callback.onActionComplete(result);
                    }

                    @Override
                    public void onActionError(Throwable e) {
                        callback.onActionError(e);
                    }
                });
            });
            btnPayments.setOnClickListener(v -> {
                PrintingPayments(header, paymentList);
                dlg.dismiss();
            });

            //Set Values
            StringBuilder myTitle = new StringBuilder("Print ");
            myTitle.append("<b>")
                    .append("#")
                    .append(header.TXTP)
                    .append("/")
                    .append(header.DocNo)
                    .append("</b>");
            title.setText(Utils.fromHtml(myTitle.toString()));
            //Now Show
            dlg.show();
        } catch (Exception e) {
            callback.onActionError(e);
        }
    }

    /**
     * Shows an email compose dialog filled from the debtor and the header; Send checks the fields,
     * builds a PDF of the document and saves a MailTrigger that points at it, then registers mail
     * work and reports the result through callback.
     */
    private void Email_Document(DOCHeader header, ActionListenerCallback callback) {
        try {
            //Global
            DEBMaster obj = ACCDB.getDEBMaster(header.CO, header.BRANCH, header.Account, header.AP, "");
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dialog_send_message);
            TextView title = dlg.findViewById(R.id.title);
            TextView txtMessage = dlg.findViewById(R.id.message);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            // Closing the dialog reports code "X" with "Cancelled"; a caller such as the list's
            // print handler therefore shows "Cancelled" as an error.
            btnClose.setOnClickListener(v -> {
                final SparseArray<String> result = new SparseArray<>();
                result.put(0, "X");
                result.put(1, "Cancelled");
                callback.onActionComplete(result);
                dlg.dismiss();
            });
            NoImeEditText txtTo = dlg.findViewById(R.id.txtTo);
            // The To, Subject and Message fields do not bring up the system keyboard; tapping one
            // opens the app's full keyboard, and accepted text (code "0") replaces the field
            // content.
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> result) {
                            String myCode = Utils.Number_Map_String(result, 0);
                            String myMessage = Utils.Number_Map_String(result, 1);
                            String myData = Utils.Number_Map_String(result, 2);
                            if (myCode.equalsIgnoreCase("0")) {
                                txtTo.setText(myData);
                            } else {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            NoImeEditText txtSubject = dlg.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = dlg.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> result) {
                            String myCode = Utils.Number_Map_String(result, 0);
                            String myMessage = Utils.Number_Map_String(result, 1);
                            String myData = Utils.Number_Map_String(result, 2);
                            if (myCode.equalsIgnoreCase("0")) {
                                txtSubject.setText(myData);
                            } else {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            NoImeEditText txtMessage1 = dlg.findViewById(R.id.txtMessage);
            txtMessage1.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage1, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> result) {
                            String myCode = Utils.Number_Map_String(result, 0);
                            String myMessage = Utils.Number_Map_String(result, 1);
                            String myData = Utils.Number_Map_String(result, 2);
                            if (myCode.equalsIgnoreCase("0")) {
                                txtMessage1.setText(myData);
                            } else {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            Button btnSend = dlg.findViewById(R.id.button);

            vwSubject.setVisibility(View.VISIBLE);
            // The summary lists Account and Line(s) every time, and Date and Ref. only when they
            // are not empty, so a header with no reference shows three lines.
            final StringBuilder msgData = new StringBuilder();
            msgData.append("Account: ").append("<b>").append(header.Account).append("</b>").append("<br>");
            if (!header.TranDate.isEmpty()) {
                msgData.append("Date: ").append("<b>").append(header.TranDate).append("</b>").append("<br>");
            }
            if (!header.Reference.isEmpty()) {
                msgData.append("Ref.: ").append("<b>").append(header.Reference).append("</b>").append("<br>");
            }
            msgData.append("Line(s): ").append("<b>").append(header.DetailLines).append("</b>");

            txtMessage.setText(Utils.fromHtml(msgData.toString()));
            txtMessage.setVisibility(View.VISIBLE);
            txtTo.setText(obj.Email);
            // The subject starts as the header's Details text and the body as a fixed message; the
            // user can change both before sending.
            txtSubject.setText(header.Details);
            txtMessage1.setText("Please find attached document.");

            btnSend.setOnClickListener(v -> {
                final String myTo = Objects.requireNonNull(txtTo.getText()).toString();
                final String myMessage = Objects.requireNonNull(txtMessage1.getText()).toString();
                final String mySubject = Objects.requireNonNull(txtSubject.getText()).toString();

                //Safety
                if (myTo.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }

                //Safety
                if (mySubject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }

                //Safety
                if (myMessage.isEmpty()) {
                    txtMessage1.setError("Please enter message body");
                    return;
                }

                curActivity.dlg.StatusView(true, "Generating file(s)...");
                disposables.add(Observable.fromCallable(() -> {
                    final SparseArray<String> results = new SparseArray<>();
                    try {
                        //Mail trigger to save
                        MailTrigger trigger = new MailTrigger();
                        trigger.CO = header.CO;
                        trigger.BRANCH = header.BRANCH;
                        trigger.TASK_ACTION = "";
                        trigger.TRIES = 0;
                        trigger.TASK = "INVOICE";
                        trigger.MAIL_TO = myTo;
                        trigger.MAIL_BODY = myMessage;
                        trigger.MAIL_SUBJECT = mySubject;
                        trigger.TXTP = String.valueOf(header.TXTP);
                        trigger.DOCNO = String.valueOf(header.DocNo);
                        trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                        trigger.STATUS = "0";
                        trigger.STOCKCODE = "";
                        trigger.LINKCODE = "";
                        trigger.ACCOUNT = header.Account;

                        //Attachment
                        SysSalesRep salesRep = myDB.getSalesRep(header.CO, header.BRANCH, header.SalesRep);
                        SysBranch obj1 = myDB.getSysBranch(header.CO, header.SourceBranch);
                        POSTillMaster til = myDB.getPOSTillMaster(header.CO, header.BRANCH, header.TillNo);
                        List<DOCDetails> details = DOCDB.getDOCDetails(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                        // The file is named from the type and number, for example POSCSH and 1234
                        // give "POSCSH_1234.pdf" in GENESIS.PDF_DIR; any older file with that name
                        // is deleted first.
                        String filePNGName = header.TXTP + "_" + header.DocNo + ".pdf";
                        File filePdf = new File(GENESIS.PDF_DIR, filePNGName);
                        try {
                            if (filePdf.exists()) {
                                filePdf.delete();
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        File file = PrintUtil.GenerateDocheader_PDF(curActivity,
                                obj1,
                                filePdf.getPath(),
                                til,
                                obj,
                                salesRep,
                                header,
                                details);
                        // Without a file no trigger is saved, and the user is told.
                        if (file == null) {
                            results.put(0, "X");
                            results.put(1, "Whoops, the file could not be created. Please try again.");
                            return results;
                        }
                        trigger.PARAM_1 = file.getAbsolutePath();

                        //Now Save
                        if (myDB.updateMailTrigger(trigger)) {
                            results.put(0, "0");
                            results.put(1, "Mail Trigger Saved");
                        } else {
                            results.put(0, "X");
                            results.put(1, "Failed to create Mail trigger");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        results.put(0, "X");
                        results.put(1, UserMessage.friendly(e));
                    }
                    //Return
                    return results;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SparseArray<String>>() {
                    @Override
                    public void onNext(@NonNull SparseArray<String> result1) {
                        curActivity.dlg.StatusView(false, "");
                        // Mail work is registered for every result, including failures, before the
                        // result goes to callback; the work name ends with GENESIS.CURRENT_APPID.
                        try {
                            //Trigger
                            Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                            //Listener
                            callback.onActionComplete(result1);
                        } catch (Exception e) {
                            callback.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        //Listener
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

                // The compose dialog closes as soon as the background work starts; the outcome
                // arrives later through callback.
                dlg.dismiss();
            });

            //Set Values
            StringBuilder myTitle = new StringBuilder("eMail ");
            myTitle.append("<b>")
                    .append("#")
                    .append(header.TXTP)
                    .append("/")
                    .append(header.DocNo)
                    .append("</b>");
            title.setText(Utils.fromHtml(myTitle.toString()));
            //Now Show
            dlg.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            callback.onActionError(e);
        }
    }

    /**
     * Shows a WhatsApp compose dialog filled with the debtor's CellPhone; Send checks the profile
     * and the genChat prepaid balance, builds the document PDF and passes it to
     * GenChatUtil.SendPrepaidPDF, whose result goes to callback.
     */
    private void WhatsApp_Document(DOCHeader header, ActionListenerCallback callback) {
        try {
            //Global
            DEBMaster obj = ACCDB.getDEBMaster(header.CO, header.BRANCH, header.Account, header.AP, "");
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dialog_send_message);
            TextView title = dlg.findViewById(R.id.title);
            TextView txtMessage = dlg.findViewById(R.id.message);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            // As in the email dialog, closing reports code "X" with "Cancelled" to callback.
            btnClose.setOnClickListener(v -> {
                final SparseArray<String> result = new SparseArray<>();
                result.put(0, "X");
                result.put(1, "Cancelled");
                callback.onActionComplete(result);
                dlg.dismiss();
            });

            NoImeEditText txtTo = dlg.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> result) {
                            String myCode = Utils.Number_Map_String(result, 0);
                            String myMessage = Utils.Number_Map_String(result, 1);
                            String myData = Utils.Number_Map_String(result, 2);
                            if (myCode.equalsIgnoreCase("0")) {
                                txtTo.setText(myData);
                            } else {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            NoImeEditText txtMessage1 = dlg.findViewById(R.id.txtMessage);
            txtMessage1.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage1, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> result) {
                            String myCode = Utils.Number_Map_String(result, 0);
                            String myMessage = Utils.Number_Map_String(result, 1);
                            String myData = Utils.Number_Map_String(result, 2);
                            if (myCode.equalsIgnoreCase("0")) {
                                txtMessage1.setText(myData);
                            } else {
                                curActivity.dlg.ErrorDialog(myMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            Button btnSend = dlg.findViewById(R.id.button);

            StringBuilder myData = new StringBuilder();
            myData.append("Account: ").append("<b>").append(header.Account).append("</b>").append("<br>");
            if (!header.TranDate.isEmpty()) {
                myData.append("Date: ").append("<b>").append(header.TranDate).append("</b>").append("<br>");
            }
            if (!header.Reference.isEmpty()) {
                myData.append("Ref.: ").append("<b>").append(header.Reference).append("</b>").append("<br>");
            }
            myData.append("Line(s): ").append("<b>").append(header.DetailLines).append("</b>");

            txtMessage.setText(Utils.fromHtml(myData.toString()));
            txtMessage.setVisibility(View.VISIBLE);
            txtTo.setText(obj.CellPhone);
            txtMessage1.setText("Please find attached document.");
            // Unlike the email dialog, no field is checked here, so an empty number or message
            // goes to the background work as it is.
            btnSend.setOnClickListener(v -> {
                final String myTo = Objects.requireNonNull(txtTo.getText()).toString();
                final String myMessage = Objects.requireNonNull(txtMessage1.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");
                disposables.add(Observable.fromCallable(() -> {
                    final SparseArray<String> results = new SparseArray<>();
                    try {
                        // With no current profile, the send is refused with code "E-0006" and
                        // "Sorry, App is Not Registered!".
                        if (GENESIS.CurrentProfile != null) {
                            genChatPrepaid acc = GenChatUtil.getAccount();
                            //Validate Balance
                            if (acc == null || acc.ACCOUNT.isEmpty()) {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, genChat Account not found!");
                            } else if ((acc.BALANCE - acc.CHAT_RATE) < acc.CHAT_RATE) {
                                results.put(0, "E-0006");
                                results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                            } else {
                                //Attachment
                                String docName = "Receipt #" + header.DocNo;
                                SysBranch obj1 = myDB.getSysBranch(header.CO, header.SourceBranch);
                                if (header.TXTP.equalsIgnoreCase("POSCSH")
                                        || header.TXTP.equalsIgnoreCase("POSASL")
                                        || header.TXTP.equalsIgnoreCase("DEBPMX")
                                        || header.TXTP.equalsIgnoreCase("DEBPMT")) {
                                    if (obj1 != null && obj1.BRVATNo != null) {
                                        if (obj1.BRVATNo.isEmpty()) {
                                            docName = "Invoice  #" + header.DocNo;
                                        } else {
                                            docName = "TAX Invoice  #" + header.DocNo;
                                        }
                                    } else {
                                        docName = "Invoice #" + header.DocNo;
                                    }
                                } else if (header.TXTP.equalsIgnoreCase("DEBSOR")) {
                                    docName = "Order #" + header.DocNo;
                                } else if (header.TXTP.equalsIgnoreCase("DEBQOT")) {
                                    docName = "Quotation #" + header.DocNo;
                                }
                                SysSalesRep salesRep = myDB.getSalesRep(header.CO, header.BRANCH, header.SalesRep);
                                POSTillMaster til = myDB.getPOSTillMaster(header.CO, header.BRANCH, header.TillNo);
                                List<DOCDetails> details = DOCDB.getDOCDetails(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                                // The PDF goes to the same PDF_DIR file name that the email path
                                // uses, and any older copy is deleted first.
                                String filePNGName = header.TXTP + "_" + header.DocNo + ".pdf";
                                File filePdf = new File(GENESIS.PDF_DIR, filePNGName);
                                try {
                                    if (filePdf.exists()) {
                                        filePdf.delete();
                                    }
                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }
                                File file = PrintUtil.GenerateDocheader_PDF(curActivity,
                                        obj1,
                                        filePdf.getPath(),
                                        til,
                                        obj,
                                        salesRep,
                                        header,
                                        details);
                                //Now Send
                                if (obj1 != null) {
                                    return GenChatUtil.SendPrepaidPDF(obj1.BRName, myTo, docName, myMessage, file);
                                }
                            }

                        } else {
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, App is Not Registered!");
                        }
                    } catch (Exception e) {
                        e.fillInStackTrace();
                        results.put(0, "E-0006");
                        results.put(1, UserMessage.friendly(e));
                        // Key 2 is cleared so no stale data travels with the error.
                        results.put(2, "");
                    }
                    //Return
                    return results;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SparseArray<String>>() {
                    @Override
                    public void onNext(@NonNull SparseArray<String> result1) {
                        try {
                            curActivity.dlg.StatusView(false, "");
                            callback.onActionComplete(result1);
                        } catch (Exception e) {
                            callback.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {

                    }
                }));

                //Complete
                dlg.dismiss();
            });

            //Set Values
            StringBuilder myTitle = new StringBuilder("WhatsApp ");
            myTitle.append("<b>")
                    .append("#")
                    .append(header.TXTP)
                    .append("/")
                    .append(header.DocNo)
                    .append("</b>");
            title.setText(Utils.fromHtml(myTitle.toString()));
            //Show
            dlg.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            callback.onActionError(e);
        }
    }

    /**
     * Each database handle is closed in its own try block, so a failure on one does not stop the
     * others; both onPause and onDestroy call this.
     */
    void CloseAllDB() {
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        //Close
        try {
            if (myDB != null) {
                DOCDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        //Close
        try {
            if (STKDB != null) {
                STKDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        //Close
        try {
            if (ACCDB != null) {
                ACCDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Builds the sale slip on an IO thread and stores it in mySlips under the type, number and
     * "_0", for example "POSCSH1234_0", then prints it through PrintLoop and passes the print
     * result to callback.
     */
    private void PrintingSale(DOCHeader header, ActionListenerCallback callback) {
        //Set Values
        curActivity.dlg.StatusView(true, "Printing The Slip...");
        // Clearing first means that only this document's slip is printed from mySlips.
        mySlips.clear();
        //Safety
        if (myPrinter == null) {
            // The printer is created here on the main thread because the background step reads
            // SLIP_PRINTER.COM_TYPE for the slip format.
            myPrinter = new MyPrinter(curActivity);
        }
        disposables.add(Observable.fromCallable(() -> {
            final SparseArray<String> results = new SparseArray<>();
            //Logo failures are ignored, the slip prints without it
            Bitmap myBmp = null;
            try {
                // The logo is fetched only when entry 956 of GENESIS.SYSTEM_SETTINGS is "Y"; the
                // URL combines ServerURL, the app id and the profile's server code, company and
                // branch, and asks for a height of 100.
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                    String myLink = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                    myLink += ("&client=" + GENESIS.CurrentProfile.ServerCode
                            + "&co=" + GENESIS.CurrentProfile.CO
                            + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                    myBmp = Utils.getBitmapFromURL(myLink);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            try {
                if (header != null) {
                    SysBranch obj1 = myDB.getSysBranch(header.CO, header.SourceBranch);
                    POSTillMaster til = myDB.getPOSTillMaster(header.CO, header.BRANCH, header.TillNo);
                    List<DOCDetails> details = DOCDB.getDOCDetails(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                    StringBuilder mySlip = PrintUtil.Sale_Slip(myDB,
                            ACCDB,
                            STKDB,
                            myBmp,
                            "Y", header,
                            details,
                            til,
                            obj1,
                            null, null,
                            myPrinter.SLIP_PRINTER.COM_TYPE);
                    String key = header.TXTP + header.DocNo + "_0";
                    mySlips.put(key, mySlip);
                }

                //Listener
                results.put(0, "0");
                results.put(1, "Ready");
            } catch (Exception e) {
                e.fillInStackTrace();

                //Error
                results.put(0, "E-PRINT");
                // The exception message is added as it stands, so a message-less exception reads
                // "Exception: null".
                results.put(1, "Exception: " + e.getMessage());
            }
            //Return
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SparseArray<String>>() {
            @Override
            public void onNext(@NonNull SparseArray<String> result) {
                curActivity.dlg.StatusView(false, "");
                try {
                    // Only code "0" goes on to PrintLoop, whose result is passed on; an "E-PRINT"
                    // result goes straight back to callback.
                    boolean success = Utils.Number_Map_String(result, 0).equalsIgnoreCase("0");
                    if (success) {
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(@NonNull SparseArray<String> slipResult) {
                                callback.onActionComplete(slipResult);
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                callback.onActionError(e);
                            }
                        });
                    } else {
                        callback.onActionComplete(result);
                    }
                } catch (Exception e) {
                    callback.onActionError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Same flow as PrintingSale, but the slip lists the document lines for picking, uses the key
     * suffix "_PICK", and leaves PrintLoop to create the printer.
     */
    private void PrintingPickingSlip(DOCHeader header, ActionListenerCallback callback) {
        //Set Values
        curActivity.dlg.StatusView(true, "Printing Picking Slip...");
        mySlips.clear();

        disposables.add(Observable.fromCallable(() -> {
            final SparseArray<String> results = new SparseArray<>();
            //Logo failures are ignored, the slip prints without it
            Bitmap myBmp = null;
            try {
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                    String myLink = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                    myLink += ("&client=" + GENESIS.CurrentProfile.ServerCode
                            + "&co=" + GENESIS.CurrentProfile.CO
                            + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                    myBmp = Utils.getBitmapFromURL(myLink);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            try {
                if (header != null) {
                    SysBranch obj1 = myDB.getSysBranch(header.CO, header.SourceBranch);
                    List<DOCDetails> details = DOCDB.getDOCDetails(header.CO, header.BRANCH, header.TXTP, header.DocNo);
                    StringBuilder mySlip = PrintUtil.Sale_PICKING_Slip(myBmp,
                            obj1, header,
                            details);
                    String key = header.TXTP + header.DocNo + "_PICK";
                    mySlips.put(key, mySlip);
                }

                //Listener
                results.put(0, "0");
                results.put(1, "Ready");
            } catch (Exception e) {
                e.fillInStackTrace();
                //Error
                results.put(0, "E-PRINT");
                results.put(1, "Exception: " + e.getMessage());
            }
            //Return
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SparseArray<String>>() {
            @Override
            public void onNext(@NonNull SparseArray<String> result) {
                curActivity.dlg.StatusView(false, "");
                try {
                    boolean success = Utils.Number_Map_String(result, 0).equalsIgnoreCase("0");
                    if (success) {
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(@NonNull SparseArray<String> slipResult) {
                                callback.onActionComplete(slipResult);
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                callback.onActionError(e);
                            }
                        });
                    } else {
                        callback.onActionComplete(result);
                    }
                } catch (Exception e) {
                    callback.onActionError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Groups the document's cage items by CAGECODE, builds one slip per cage, and queues each slip
     * on that cage's network printer through PrintJobManager instead of PrintLoop, so mySlips
     * plays no part in the printing.
     */
    private void PrintingCageSlip(DOCHeader header, ActionListenerCallback callback) {
        //Set Values
        curActivity.dlg.StatusView(true, "Printing Cage Slip...");
        mySlips.clear();

        disposables.add(Observable.fromCallable(() -> {
            final List<MyPrintJob> results = new ArrayList<>();
            //Logo failures are ignored, the slip prints without it
            Bitmap myBmp = null;
            try {
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                    String myLink = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                    myLink += ("&client=" + GENESIS.CurrentProfile.ServerCode
                            + "&co=" + GENESIS.CurrentProfile.CO
                            + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                    myBmp = Utils.getBitmapFromURL(myLink);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            try {
                if (header != null) {
                    SysBranch obj1 = myDB.getSysBranch(header.CO, header.SourceBranch);
                    List<STKCageItems> itemList = STKDB.getSTKCageItemsByDOCDetails(curActivity, header.CO, header.BRANCH, header.TXTP, header.DocNo);
                    //Group items by cage code
                    Dictionary<String, List<STKCageItems>> map = new Hashtable<>();
                    for (int i = 0; i < itemList.size(); i++) {
                        STKCageItems item = itemList.get(i);
                        // Items with codes A, B, A give A holding the first and third items and B
                        // the second; Hashtable key order is not defined, so cages print in no set
                        // order.
                        List<STKCageItems> lines = map.get(item.CAGECODE);
                        if (lines == null) {
                            lines = new ArrayList<>();
                        }
                        //Add
                        lines.add(item);

                        //Set
                        map.put(item.CAGECODE, lines);
                    }

                    //loop
                    Enumeration<String> keys = map.keys();
                    // A document with no cage items returns no jobs, which onNext reports as "No
                    // Cage Printouts/Printer Found!".
                    if (keys == null || !keys.hasMoreElements()) {
                        //Return
                        return results;
                    }

                    while (keys.hasMoreElements()) {
                        String key = keys.nextElement();
                        List<STKCageItems> cageList = map.get(key);
                        //Cage #
                        STKCageMst obj = STKDB.getSTKCageMst(header.CO, header.BRANCH, key);
                        // A cage with no master record still prints, under the description "Cage",
                        // on the printer named in entry 1201 of GENESIS.SYSTEM_SETTINGS.
                        if (obj == null) {
                            obj = new STKCageMst();
                            obj.CO = header.CO;
                            obj.BRANCH = header.BRANCH;
                            obj.CAGECODE = key;
                            obj.DESCRIPTION = "Cage";
                            obj.NETPRINTER = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1201);
                        }

                        StringBuilder mySlip = PrintUtil.Sale_Cage_Slip(myBmp,
                                obj1, header, obj.DESCRIPTION,
                                cageList);

                        // If neither the cage's printer nor the default from entry 1201 is found,
                        // that cage gets no job and is skipped without a message.
                        DevPeripheral printer = myDB.getPeripheral(obj.NETPRINTER);
                        if (printer == null) {
                            printer = myDB.getPeripheral(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 1201));
                        }
                        //Now Create Print Job
                        if (printer != null) {
                            MyPrintJob pj = new MyPrintJob();
                            pj.PRINTER_CODE = printer.DEVICE_CODE;
                            pj.PRINTER_TYPE = printer.COM_TYPE;
                            pj.PRINTER_MACID = printer.DEVICE_MACID;
                            pj.PRINTER_PORT = printer.DEVICE_PORT;
                            pj.PRINTER_HOST = printer.DEVICE_HOST;
                            pj.PRINTER_SERIAL_PATH = printer.DEVICE_SERIAL_PATH;
                            pj.PRINTER_BAUD_RATE = String.valueOf(printer.DEVICE_BAUD_RATE);
                            pj.PRINTER_PRODUCT_ID = String.valueOf(printer.DEVICE_PRODUCT_ID);
                            pj.PRINTER_VENDOR_ID = String.valueOf(printer.DEVICE_VENDOR_ID);
                            // The job id joins type, number and cage code, for example
                            // "CAGE_DOC_POSCSH_1234_A", so each cage gets its own id.
                            pj.JOB_ID = "CAGE_DOC_" + header.TXTP + "_" + header.DocNo + "_" + key;
                            pj.PRINT_BODY = mySlip.toString();
                            //Add
                            results.add(pj);
                        }
                    }
                }
            } catch (Exception e) {
                // A failure part-way keeps the jobs already built, and those are still queued.
                e.fillInStackTrace();
            }
            //Return
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<List<MyPrintJob>>() {
            @Override
            public void onNext(@NonNull List<MyPrintJob> results) {
                curActivity.dlg.StatusView(false, "");
                try {
                    //Check
                    if (!results.isEmpty()) {
                        //Now Create Print Job
                        PrintJobManager.enqueuePrintJobs(curActivity,
                                myDB,
                                results,
                                "");

                        //Listener
                        final SparseArray<String> temp = new SparseArray<>();
                        temp.put(0, "0");
                        temp.put(1, "Send");
                        callback.onActionComplete(temp);
                    } else {
                        //Listener
                        final SparseArray<String> temp = new SparseArray<>();
                        temp.put(0, "E-PRINT");
                        temp.put(1, "No Cage Printouts/Printer Found!");
                        callback.onActionComplete(temp);
                    }
                } catch (Exception e) {
                    //Listener
                    callback.onActionError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    /**
     * Builds one payment slip per payment in the background, stores them in mySlips and prints
     * them through PrintLoop; errors appear in the activity's dialogs instead of going to a
     * callback.
     */
    private void PrintingPayments(DOCHeader header, List<TempPayments> payments) {
        //Set Values
        curActivity.dlg.StatusView(true, "Printing Payments...");
        mySlips.clear();

        disposables.add(Observable.fromCallable(() -> {
            final SparseArray<String> results = new SparseArray<>();
            //Logo failures are ignored, the slip prints without it
            Bitmap myBmp = null;
            try {
                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                    String myLink = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                    myLink += ("&client=" + GENESIS.CurrentProfile.ServerCode
                            + "&co=" + GENESIS.CurrentProfile.CO
                            + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                    myBmp = Utils.getBitmapFromURL(myLink);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            try {
                if (header != null) {
                    for (TempPayments payment : payments) {
                        StringBuilder mySlip = PrintUtil.Payment_Slip(myDB,
                                myBmp, header, payment, "SUCCESS", "");

                        //Set Values
                        String key = header.TXTP + header.DocNo + "_" + mySlips.size();
                        mySlips.put(key, mySlip);
                    }
                }

                //Listener
                results.put(0, "0");
                results.put(1, "Ready");
            } catch (Exception e) {
                e.fillInStackTrace();

                //Error
                results.put(0, "E-PRINT");
                results.put(1, "Exception: " + e.getMessage());
            }
            //Return
            return results;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SparseArray<String>>() {
            @Override
            public void onNext(@NonNull SparseArray<String> result) {
                curActivity.dlg.StatusView(false, "");
                try {
                    boolean success = Utils.Number_Map_String(result, 0).equalsIgnoreCase("0");
                    if (success) {
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(@NonNull SparseArray<String> slipResult) {
                                // Only a print result with a code other than "0" is shown, as an
                                // error.
                                if (!Utils.Number_Map_String(slipResult, 0).equalsIgnoreCase("0")) {
                                    curActivity.dlg.ErrorDialog(Utils.Number_Map_String(slipResult, 1));
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    } else {
                        // A failed slip build shows its "Exception: ..." message, and the close
                        // listener does nothing.
                        curActivity.dlg.ErrorDialog(Utils.Number_Map_String(result, 1), new DialogUtils.DialogListenerCallback() {
                            @Override
                            public void onClose() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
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
        }));

    }

    /**
     * Copies mySlips on the main thread, makes one print job per slip for the slip printer, and
     * sends them through PrintUtil.PrintJobs; its SparseArray result goes to callback.
     */
    private void PrintLoop(ActionListenerCallback callback) {
        // The copy is taken before any background work, so the print run does not depend on later
        // changes to mySlips; HashMap order is not defined, so several slips need not print in key
        // order.
        final HashMap<String, StringBuilder> slips = new HashMap<>(mySlips);
        disposables.add(Observable.fromCallable(() -> {
            if (myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }
            //Load
            List<MyPrintJob> printJobs = new ArrayList<>();
            for (Map.Entry<String, StringBuilder> entry : slips.entrySet()) {
                String jobId = entry.getKey();
                StringBuilder printBody = entry.getValue();
                MyPrintJob myPrintJob = new MyPrintJob();
                myPrintJob.JOB_ID = jobId;
                myPrintJob.PRINT_BODY = printBody.toString();
                // Every job here is sent to SLIP_PRINTER's device code, whatever the key; only
                // cage slips go to other printers.
                myPrintJob.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                printJobs.add(myPrintJob);
            }
            //Return
            return PrintUtil.PrintJobs(curActivity, myDB, printJobs);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<SparseArray<String>>() {
            @Override
            public void onNext(@NonNull SparseArray<String> result) {
                try {
                    //Send
                    callback.onActionComplete(result);
                } catch (Exception e) {
                    //Listener
                    callback.onActionError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                //Listener
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {

            }
        }));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and, only when the host activity is available, sets the title, replaces
     * its dialog helper, opens the databases and session, then binds controls, so those fields are
     * ready before any listener can run.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_invoices, container, false);
        curActivity = (MyAppActivity) this.getActivity(); // get a reference to the Activity
        if (curActivity != null) {
            curActivity.setTitle("Invoices");
            //Utils
            curActivity.dlg = new DialogUtils(curActivity);
            //Database
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            //Session
            session = new LOCAL_SESSION(getContext());
            loadHeader_Controls(root);
            loadEmpty_Controls(root);
            loadMain_Controls(root);
        } else {
            // Without an activity no controls are bound, so the screen appears with no listeners
            // and only this toast explains it.
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        //Return
        return root;
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed of first, so no pending onNext runs against the views or
        // against the databases closed next.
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
        // Database handles are closed whenever the screen is paused, not only on destroy.
        CloseAllDB();
    }

    /**
     * Registered while the fragment is being built, as the AndroidX result API requires; it
     * handles the result of DOCLinesActivity.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Intent intent = result.getData();
                        if (intent != null) {
                            String message = "";
                            String MSG = "";
                            String status = "";

                            Bundle extra = intent.getExtras();
                            if (extra != null) {
                                if (extra.containsKey("Text")) {
                                    String text = extra.getString("Text");
                                }
                                if (extra.containsKey("Status")) {
                                    status = extra.getString("Status");
                                }
                                if (extra.containsKey("Message")) {
                                    message = extra.getString("Message");
                                }
                                // "MSG" overrides "Message" when both are present: Message "Done"
                                // with MSG "Saved" shows "Saved".
                                if (extra.containsKey("MSG")) {
                                    MSG = extra.getString("MSG");
                                    message = MSG;
                                }
                            }

                            // Status "1" shows the message as an error and "0" as a success, and
                            // empty messages show nothing; "XX" is passed up to the host activity,
                            // which then finishes; other statuses are ignored.
                            switch (Objects.requireNonNull(status).trim()) {
                                case "1":
                                    if (!Objects.requireNonNull(message).isEmpty()) {
                                        curActivity.dlg.ErrorDialog(message);
                                    }
                                    break;
                                case "0":
                                    if (!Objects.requireNonNull(message).isEmpty()) {
                                        curActivity.dlg.SuccessDialog(message);
                                    }
                                    break;
                                case "XX":
                                    Intent returnIntent = new Intent();
                                    returnIntent.putExtra("Status", "XX");
                                    returnIntent.putExtra("Message", "");
                                    curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                    curActivity.finish();
                                    break;
                            }
                        }
                    }
                }
            });
}
