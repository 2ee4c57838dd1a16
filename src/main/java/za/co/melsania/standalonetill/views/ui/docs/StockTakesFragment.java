/*
 * Shows the stock-take batch headers for the current profile's company and branch one page at a
 * time. A search field, a date field and a spinner filter the list, and every filter change goes
 * through RefreshMethod. RefreshMethod queries documentDB on a background thread, then rebuilds
 * the list adapter and the pager buttons on the main thread. Tapping a row opens an options dialog
 * that can open the batch lines, print counts or a summary, or delete the batch; printing branches
 * to a slip printer, a PDF viewer, a queued mail trigger or a Whatsapp send. All of these
 * asynchronous actions report back through ActionListenerCallback with a SparseArray whose key 0
 * holds a status ("0" means success) and key 1 a message. Subscriptions collect in one
 * CompositeDisposable that onDestroy disposes, and the database helpers are closed in onPause and
 * onDestroy.
 */
package za.co.melsania.standalonetill.views.ui.docs;

import android.annotation.SuppressLint;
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
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKTAKEHDRAdapter;

/**
 * Uses the inherited fields curActivity, DOCDB, myDB, STKDB, ACCDB and session, which onCreateView
 * assigns before any control is wired. Every other method assumes they are already set.
 */
public class StockTakesFragment extends CoreFragment {
    //Disposable
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the subscription of the most recent list query, so that RefreshMethod can dispose a
     * query still in flight before it starts the next one. The same subscription is also added to
     * disposables, so onDestroy stops it too.
     */
    private Disposable searchDisposable;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rebuilt with a fresh adapter on every refresh. It is hidden and swapped for EmptyView
     * whenever a query returns no rows.
     */
    private RecyclerView listDoc;
    /**
     * Placeholder layout that ShowRecords shows in place of listDoc when a page comes back empty.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    private LinearLayout vwPager;
    /**
     * Shows "page/total" in bold when the search reports pages, or "Records n" for the current
     * result size when it reports none.
     */
    TextView txtFooter;
    /**
     * The page most recently passed to RefreshMethod. It starts at 1, and the swipe refresh and
     * the delete path reload it.
     */
    int last_page = 1;
    /**
     * Rows per page passed to searchSTKSTakeHeads on every query.
     */
    final int page_max = 10;

    //Search
    private Spinner spTypes;
    /**
     * The free-text search field and the date field. The date text is expected in yyyy/MM/dd, the
     * pattern the click handler uses to parse it back.
     */
    private TextInputEditText edtWords, edtDate;
    /**
     * query is the trimmed search text; it stays null until a listener or ResetSearch sets it, and
     * RefreshMethod turns null into "". queryDate is not kept between calls: RefreshMethod copies
     * it from edtDate each time.
     */
    String query, queryDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Sets up the shared activity, dialog helper, database helpers and session before building any
     * controls, because the loaders and listeners all go through curActivity.dlg and DOCDB. If
     * getActivity returns null, a toast is shown and the bare inflated layout comes back with no
     * controls wired.
     */
    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_stock_takes, container, false);

        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null){
            curActivity.setTitle("Stock Taking Batches");
            // Puts a new DialogUtils on the host activity, so every loading indicator and error or
            // success dialog shown by this fragment goes through it.
            curActivity.dlg = new DialogUtils(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext());

        }else{
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
            return root;
        }

        // Order matters: loadEmpty_Controls runs before loadMain_Controls, so EmptyView and
        // MessageEmpty already exist when a refresh started by the spinner's first selection
        // reaches ShowRecords.
        loadHeader_Controls(root);
        loadEmpty_Controls(root);
        loadMain_Controls(root);

        return root;
    }

    /** @noinspection DataFlowIssue*/
    void loadEmpty_Controls(@NonNull View view) {
        // Looks up the empty-state views; ShowRecords switches between them and the list.
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }

    /**
     * Clears the text and date filters in both the fields and the variables, returns the spinner
     * to its first entry and loads page 1. The explicit RefreshMethod(1) does the reload, because
     * selecting the position the spinner already holds does not call its listener. Any exception
     * is swallowed.
     */
    protected void ResetSearch() {
        try {
            query = ""; queryDate = "";
            edtWords.setText(""); edtDate.setText("");

            spTypes.setSelection(0);

            RefreshMethod(1);

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /** @noinspection DataFlowIssue*/
    @SuppressLint({"ClickableViewAccessibility", "DefaultLocale", "ResourceAsColor"})
    void loadMain_Controls(@NonNull View view) {
        // Wires the reset button, search fields, list, swipe refresh and spinner. If any lookup or
        // setup step throws, a toast is shown and the controls after that step stay unwired.
        try{
            final Button btnReset = view.findViewById(za.co.melsania.standalonetill.R.id.btnReset);
            btnReset.setOnClickListener(v -> ResetSearch());

            edtWords = view.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            edtDate = view.findViewById(za.co.melsania.standalonetill.R.id.edtDate);
            spTypes = view.findViewById(za.co.melsania.standalonetill.R.id.spTypes);

            listDoc = view.findViewById(R.id.lstEvents);
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            vwPager = view.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = view.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

            //RecyclerView Layout
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            // A vertical linear layout; the adapter itself is replaced on every refresh rather
            // than updated.
            listDoc.setLayoutManager(layoutManager);
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // implement setOnRefreshListener event on SwipeRefreshLayout
            swipeRefreshLayout.setOnRefreshListener(() -> {
                // stopping swipe refresh
                swipeRefreshLayout.setRefreshing(false);
                // Reloads the page last requested rather than page 1, so a pull-to-refresh keeps
                // the user's place. The swipe spinner is stopped at once because dlg.StatusView
                // shows the loading state instead.
                RefreshMethod(last_page);
            });

            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Only the key-down of Enter, numpad Enter or Search commits the typed text.
                // Returning true consumes that key, and every other key returns false so the field
                // handles it normally. A new search always starts again at page 1.
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // Puts the last query back into the field when the view is rebuilt on the same
            // fragment instance; on first creation query is still null.
            edtWords.setText(query);

            // A tap opens the app's full on-screen keyboard for this field. Its result holds the
            // status at key 0, a message at key 1 and the typed text at key 2.
            edtWords.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> item_data) {
                            String event = Utils.Number_Map_String(item_data, 0);
                            String msg = Utils.Number_Map_String(item_data,1);
                            String text = Utils.Number_Map_String(item_data,2);

                            // Status "0" means the keyboard was confirmed: the text becomes both
                            // the field value and the query, page 1 loads, and focus returns to
                            // the field. Any other status shows the message as an error.
                            if(event.equalsIgnoreCase("0")){
                                edtWords.setText(text);
                                query = text;
                                RefreshMethod(1);

                                edtWords.requestFocus();
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable t) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                        }
                    });
                }catch(Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            edtDate.setOnClickListener(v -> {
                try {
                    // The current field text is parsed with yyyy/MM/dd and used as the picker's
                    // starting date, and the field's hint becomes the picker title. requireNonNull
                    // throws here if the hint is missing, and the catch below then shows an error.
                    Date prevDate = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(edtDate.getText()).toString());
                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(edtDate.getHint()).toString(), "", prevDate, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> item_data) {
                            String event = Utils.Number_Map_String(item_data, 0);
                            String msg = Utils.Number_Map_String(item_data, 1);
                            String action = Utils.Number_Map_String(item_data,2);

                            //Ok Clicked
                            if(event.equalsIgnoreCase("0")){
                                // Re-reads the words field, so text that was typed but never
                                // committed with Enter also applies to this search. queryDate is
                                // not set here; RefreshMethod reads edtDate itself after setText.
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                edtDate.setText(action);

                                RefreshMethod(1);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }

                        // Picker errors are ignored and leave the date field unchanged.
                        @Override
                        public void onActionError(Throwable t) {
                        }
                    });

                }catch (Exception ex){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Any selection re-reads the search words and reloads page 1. Nothing else in
            // onCreateView loads the list, so the first page arrives through this listener when
            // the spinner reports its initial selection after layout.
            spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {}
            });

            // The spinner offers one entry. RefreshMethod never reads the selection and always
            // passes an empty type array to the search.
            String[] columns = {"0" + " - " + "ALL"};
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(curActivity,
                    android.R.layout.simple_spinner_item, columns);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTypes.setAdapter(dataAdapter);
            spTypes.setSelection(0);

            // Focus goes to the search field so a hardware keyboard or scanner can type into it
            // straight away.
            edtWords.requestFocus();

        }catch (Exception ex){
            ex.fillInStackTrace();
            // The message passed to UserMessage.friendly names the action that failed ("open this
            // screen").
            Toast.makeText(getContext(),UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets the empty-state message on every call, then shows either the list or the placeholder,
     * never both.
     */
    private void ShowRecords(boolean visible) {
        MessageEmpty.setText(Utils.fromHtml("No batch count found!!"));

        if (visible) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The footer reads DOCDB.PAGE_NUM and DOCDB.TOTAL_PAGES, which the last searchSTKSTakeHeads
     * call left on the shared documentDB helper; the buttons are built from page_num. Each
     * button's tag holds its target page, and its click handler casts the tag back to Integer.
     * Worked case with 5 pages on page 3: "<<" (1), "2", the accent "3", "4", ">>" (5). On page 1
     * of 5 it gives the accent "1", then "2" and ">>". On page 5 of 5 it gives "<<", "4" and the
     * accent "5".
     */
    private void ShowPagination(int page_num, @NonNull List<STKSTakeHead> arrInvs) {
        if (DOCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
            // Clears the previous buttons first. The early return below can then leave the pager
            // empty with only the footer set.
            vwPager.removeAllViews();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, not dp.
            lp.setMargins(5, 5, 5, 5);

            if (DOCDB.TOTAL_PAGES > 0) {
                // A single page needs no pager. A page number above the total, as after rows were
                // deleted elsewhere, also shows no buttons.
                if (DOCDB.TOTAL_PAGES == 1 || page_num > DOCDB.TOTAL_PAGES) {
                    return;
                }
                // The following-page loop runs only for i = page_num + 1, so at most one "next"
                // button appears, and only if that page exists.
                int page_limit = page_num + 2;

                // _page stays 1 only while no earlier pages are shown. After the previous-page
                // button it becomes page_num, which steers the branches below away from the
                // hard-coded "1" label.
                int _page = 1;
                if (page_num > 1) {
                    Button btn = new Button(curActivity);
                    btn.setLayoutParams(lp);
                    btn.setTag(1);
                    btn.setText("<<");
                    btn.setHint("First Page");
                    btn.setOnClickListener(view -> RefreshMethod((Integer)view.getTag()));
                    vwPager.addView(btn);

                    // Runs exactly once, with i = page_num - 1, which is at least 1 here because
                    // page_num > 1.
                    for(int i = page_num - 1; i < page_num; i++) {
                        if (i > 0) {
                            _page = (i);
                            Button btnPager = new Button(curActivity);
                            btnPager.setLayoutParams(lp);
                            btnPager.setTag(_page);
                            btnPager.setText(String.valueOf(_page));
                            btnPager.setHint("Page " + _page);
                            btnPager.setOnClickListener(view -> RefreshMethod((Integer)view.getTag()));
                            vwPager.addView(btnPager);
                        }
                    }

                    _page = (_page + 1);
                }
                // All three branches add the current page as a button in the buttonAccent style
                // with no click listener, so tapping the current page does nothing. The first
                // branch labels it with _page, which is 1 here; the other two use page_num.
                if(_page == 1) {
                    Button btnPager = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    btnPager.setLayoutParams(lp);
                    btnPager.setTag(_page);
                    btnPager.setText(String.valueOf(_page));
                    btnPager.setHint("Page " + _page);
                    vwPager.addView(btnPager);
                } else if(page_num == DOCDB.TOTAL_PAGES) {
                    Button btnPager = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);

                    btnPager.setLayoutParams(lp);
                    btnPager.setTag(page_num);
                    btnPager.setText(String.valueOf(page_num));
                    btnPager.setHint("Page " + page_num);
                    vwPager.addView(btnPager);
                }else {
                    Button btnPager = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    btnPager.setLayoutParams(lp);
                    btnPager.setTag(page_num);
                    btnPager.setText(String.valueOf(page_num));
                    btnPager.setHint("Page " + page_num);
                    vwPager.addView(btnPager);
                }

                // Example: page_num 4 of 4 gives page_limit 6, but i = 5 fails the i <=
                // TOTAL_PAGES check, so no next button is added.
                for(int i = page_num + 1; i < page_limit; i++ ) {
                    if(i <= DOCDB.TOTAL_PAGES){
                        Button btnPager = new Button(curActivity);
                        btnPager.setLayoutParams(lp);
                        btnPager.setTag(i);
                        btnPager.setText(String.valueOf(i));
                        btnPager.setHint("Page " + i);
                        btnPager.setOnClickListener(view -> RefreshMethod((Integer)view.getTag()));
                        vwPager.addView(btnPager);
                    }
                }
                // ">>" jumps straight to the last page and is shown only when the current page is
                // not already the last.
                if (page_num < DOCDB.TOTAL_PAGES) {
                    Button btn = new Button(curActivity);
                    btn.setLayoutParams(lp);
                    btn.setTag(DOCDB.TOTAL_PAGES);
                    btn.setText(">>");
                    btn.setHint("Last Page");
                    btn.setOnClickListener(view -> RefreshMethod((Integer)view.getTag()));
                    vwPager.addView(btn);
                }
            }
        } else {
            // When the search reports no pages, the footer counts only the rows in this result,
            // and the pager is left empty.
            txtFooter.setText(Utils.fromHtml("Records <b>"+arrInvs.size()+"</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Records the page before querying, so swipe refresh and delete can return to it. The query
     * runs on Schedulers.single, so queries run one at a time in the order requested. An exception
     * inside the query is swallowed and comes back as an empty list, which the screen shows as the
     * empty state; any DOCDB.DBERROR text is then shown as a dialog. The row click handlers index
     * into the result list of their own refresh.
     */
    private void RefreshMethod(int page) {
        last_page = page;

        // The date filter always comes from the field as it is now. An empty field therefore drops
        // the date condition.
        queryDate = Objects.requireNonNull(edtDate.getText()).toString();

        // The search call receives "" rather than null when no text has ever been entered.
        if (query == null) query = "";

        // refreshing recycler view
        curActivity.dlg.StatusView(true, "Loading Records...");
        // Disposing the previous query keeps a slower, older result from overwriting the list
        // after a newer one arrives.
        if (searchDisposable != null) searchDisposable.dispose();
        Observable.fromCallable (() -> {
            List<STKSTakeHead> Docs = new ArrayList<>();
            try{
                // params is a field reused by every refresh. Clearing it first keeps a date from
                // an earlier search from leaking into this one.
                params.clear();
                if (queryDate != null) {
                    if (!queryDate.isEmpty()) {
                        params.put("TranDate", queryDate);
                    }
                }
                String[] docTypes = new String[0];
                // Filters on the current profile's company and branch, the text query, the
                // optional TranDate, the page number and page_max rows. ShowPagination and onNext
                // afterwards read PAGE_NUM, TOTAL_PAGES and DBERROR from the same DOCDB instance.
                Docs = DOCDB.searchSTKSTakeHeads(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, docTypes, query, params, page, page_max);
            }catch (Exception ex){
                ex.fillInStackTrace();
            }
            return Docs;
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<>(){
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
                // Kept so the next RefreshMethod call can cancel this query.
                searchDisposable = d;
            }
            @Override
            public void onNext(@NonNull List<STKSTakeHead> result) {
                curActivity.dlg.StatusView(false, "");
                try{
                    // The pager is rebuilt before the adapter, from the same page number this
                    // query asked for.
                    ShowPagination(page, result);

                    // A new adapter is built for every result; DeleteRec later reads its item
                    // count to decide which page to reload.
                    objAdapter = new RecyclerSTKTAKEHDRAdapter(result, false);
                    listDoc.setAdapter(objAdapter);
                    objAdapter.setOnClickListner(new RecyclerSTKTAKEHDRAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // result is this refresh's list, so the position maps to the header
                            // shown in that row.
                            STKSTakeHead objDoc = result.get(position);
                            if (objDoc != null){
                                try{
                                    DocOptions(objDoc);
                                }catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }
                        }

                        @Override
                        public void onEditClick(View view, int position) {
                            //We dont use this
                        }

                        @Override
                        public void onDeleteClick(View view, int position) {
                            STKSTakeHead objDoc = result.get(position);
                            if (objDoc != null){
                                try{
                                    // The row's delete button goes straight to the confirmation
                                    // dialog, without the status check that hides Delete in
                                    // DocOptions; DeleteRec still refuses batches with status "A".
                                    DeleteRec(objDoc);
                                }catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                        }

                        @Override
                        public void onPrintClick(View view, int position) {
                            STKSTakeHead objDoc = result.get(position);
                            if (objDoc != null){
                                try{
                                    // Printing from the row always uses the summary form
                                    // (isSummary true). DocOptions offers both the counts and the
                                    // summary forms.
                                    PrintOptions(objDoc, true, new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> item_data) {
                                            String event = Utils.Number_Map_String(item_data, 0);
                                            String msg = Utils.Number_Map_String(item_data,1);

                                            // An empty status or any status other than "0" shows
                                            // key 1 as an error; status "0" finishes silently.
                                            if(!event.isEmpty()){

                                                if(!event.equalsIgnoreCase("0")){
                                                    curActivity.dlg.ErrorDialog(msg);
                                                }
                                            }else{
                                                curActivity.dlg.ErrorDialog(msg);
                                            }
                                        }
                                        @Override
                                        public void onActionError(Throwable t) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                                        }
                                    });
                                }catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                        }
                    });

                    ShowRecords(!result.isEmpty());

                    // A non-empty DOCDB.DBERROR is shown even when rows were returned.
                    if (!DOCDB.DBERROR.isEmpty()) {
                        curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                    }
                }catch (Exception ex){
                    // If building the pager or the adapter throws, the list is hidden behind the
                    // empty state and the error is shown.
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
        });
    }

    /**
     * Reuses the shared task layout with six buttons: View, Print Counts and Print Summary are
     * always shown, and Delete only for status "0" or "O". View opens DOCLinesActivity through
     * launchActivity with the header under the extra "STKTAKE", and the result is handled in
     * launchActivity. A null Status throws in the check below, and the outer catch turns that into
     * an error dialog.
     */
    protected void DocOptions(@NonNull STKSTakeHead item) {
        try{
            GenesisDialog tasks = new GenesisDialog(curActivity, Gravity.CENTER);
            tasks.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);

            TextView txtTitle = tasks.findViewById(za.co.melsania.standalonetill.R.id.title);

            ImageButton btnClose = tasks.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                tasks.dismiss();
            });

            Button btn1 = tasks.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            Button btn2 = tasks.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            Button btn3 = tasks.findViewById(za.co.melsania.standalonetill.R.id.btn3);

            Button btn4 = tasks.findViewById(za.co.melsania.standalonetill.R.id.btn4);
            Button btn5 = tasks.findViewById(za.co.melsania.standalonetill.R.id.btn5);
            Button btnDelete = tasks.findViewById(za.co.melsania.standalonetill.R.id.btn6);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);

            // The layout's fourth and fifth buttons are not used by this menu.
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);

            if (item.Status.equalsIgnoreCase("0") || item.Status.equalsIgnoreCase("O")) {
                btnDelete.setVisibility(View.VISIBLE);
            }

            btn1.setText(Utils.fromHtml("View"));
            btn2.setText(Utils.fromHtml("Print<br>Counts"));
            btn3.setText(Utils.fromHtml("Print<br>Summary"));
            btnDelete.setText(Utils.fromHtml("Delete"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);
            btnDelete.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.delete_50), null, null);

            btn1.setOnClickListener(v -> {
                Intent intent = new Intent(curActivity, DOCLinesActivity.class);
                intent.putExtra("STKTAKE", item);
                // The batch lines screen reports back through launchActivity, which may show a
                // message or finish the host activity.
                launchActivity.launch(intent);

                tasks.dismiss();
            });

            btn2.setOnClickListener(v -> {
                // Counts form (isSummary false). The print dialog opens before this menu is
                // dismissed.
                PrintOptions(item, false, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> item_data) {
                        String event = Utils.Number_Map_String(item_data, 0);
                        String msg = Utils.Number_Map_String(item_data,1);

                        if(!event.isEmpty()){

                            if(!event.equalsIgnoreCase("0")){
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }else{
                            curActivity.dlg.ErrorDialog(msg);
                        }
                    }
                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                    }
                });

                tasks.dismiss();
            });

            btn3.setOnClickListener(v -> {
                // Summary form (isSummary true); it reports back the same way as Print Counts.
                PrintOptions(item, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> item_data) {
                        String event = Utils.Number_Map_String(item_data, 0);
                        String msg = Utils.Number_Map_String(item_data,1);

                        if(!event.isEmpty()){

                            if(!event.equalsIgnoreCase("0")){
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }else{
                            curActivity.dlg.ErrorDialog(msg);
                        }
                    }
                    @Override
                    public void onActionError(Throwable t) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                    }
                });

                tasks.dismiss();
            });

            btnDelete.setOnClickListener(v -> {
                // The menu closes before the confirmation dialog opens, so only one dialog is on
                // screen at a time.
                tasks.dismiss();
                DeleteRec(item);
            });

            txtTitle.setText(Utils.fromHtml("Batch <b>#"+item.BatchNo+"</b>"));

            tasks.show();
        }catch (Exception ex){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    void DeleteRec(@NonNull STKSTakeHead item) {
        // Asks for confirmation before deleting the batch. A batch with status "A" is left alone:
        // the Yes button returns with the dialog still open. Otherwise the header is deleted
        // first, and only if that succeeds are the summary and count rows deleted and a REMOVE
        // trigger recorded in hubDB. All of this runs synchronously on the main thread.
        final GenesisDialog confirm = new GenesisDialog(curActivity, Gravity.CENTER);
        confirm.setContentView(R.layout.dialog_query);

        final TextView title = confirm.findViewById(R.id.title);
        final TextView message = confirm.findViewById(R.id.message);

        ImageButton btnClose = confirm.findViewById(R.id.btnClose);
        btnClose.setOnClickListener(v -> confirm.dismiss());

        final Button btnYes = confirm.findViewById(R.id.btnYes);
        final Button btnNo = confirm.findViewById(R.id.btnNo);

        btnNo.setOnClickListener(v -> confirm.dismiss());

        btnYes.setOnClickListener(v -> {
            try {
                // Status "A" is checked again here because the row's delete button can reach this
                // method without passing through DocOptions.
                if (item.Status.equalsIgnoreCase("A")) {
                    return;
                }

                // Only a successful header delete leads on to the child rows and the trigger; on
                // failure the summary and counts stay untouched.
                boolean ok = DOCDB.deleteSTKSTakeHead(item.CO, item.BRANCH, item.BatchNo);
                if (ok) {
                    DOCDB.deleteSTKSTakeSummary(item.CO, item.BRANCH, item.BatchNo);
                    // The results of the summary and count deletes are not checked.
                    DOCDB.deleteSTKSTakeCount(item.CO, item.BRANCH, item.BatchNo);

                    //TRIGGER
                    AppTrigger trigger = new AppTrigger();
                    trigger.CO = item.CO;
                    trigger.BRANCH = item.BRANCH;
                    trigger.TASK_ACTION = "REMOVE";
                    trigger.TASK = "STKTAKE";
                    trigger.PARAM_1 = "" + item.BatchNo;
                    trigger.DOCNO = "" + item.BatchNo;

                    trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                    trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                    trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                    trigger.STATUS = "0";

                    myDB.createAppTrigger(trigger);

                    // If the row just deleted was the only one on a page past the first, the
                    // previous page is reloaded so the user does not land on an empty page.
                    // Example: last_page 3 with one row gives RefreshMethod(2); with two rows, or
                    // on page 1, the same page reloads.
                    RefreshMethod(objAdapter != null && objAdapter.getItemCount() == 1 && last_page > 1 ? last_page - 1 : last_page);
                    confirm.dismiss();
                } else {
                    curActivity.dlg.ErrorDialog("Whoops, Failed to delete Stock Take!");
                }
            } catch (Exception ex) {
                // Exceptions from the delete or trigger steps show a toast, and the confirmation
                // dialog stays open.
                Toast.makeText(curActivity, UserMessage.friendly(ex, "close this screen"), Toast.LENGTH_LONG).show();
            }
        });

        btnNo.setText(za.co.melsania.standalonetill.R.string.no);
        btnYes.setText(za.co.melsania.standalonetill.R.string.yes);

        title.setText(Utils.fromHtml("Delete"));
        message.setText(Utils.fromHtml("Are you sure you want to delete Stock Take Batch " + "<b>"+item.BatchNo+"</b>" + "?"));

        confirm.show();
    }

    /**
     * Offers four outputs in the shared task layout: Slip, PDF, eMail and Whatsapp. Whatsapp is
     * shown only when GENESIS.SYS_Param key 197 is "Y". isSummary affects only the slip; the PDF,
     * mail and Whatsapp paths pass both the summary and the count rows to the PDF builder. Every
     * outcome reaches callback, and an exception while building the dialog goes to
     * callback.onActionError.
     */
    protected void PrintOptions(@NonNull STKSTakeHead item, boolean isSummary, @NonNull ActionListenerCallback callback) {
        try{
            GenesisDialog tasks = new GenesisDialog(curActivity, Gravity.CENTER);
            tasks.setContentView(R.layout.dlg_profile_tasks);

            TextView txtTitle = tasks.findViewById(R.id.title);

            ImageButton btnClose = tasks.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> tasks.dismiss());

            Button btn1 = tasks.findViewById(R.id.btn1);
            Button btn2 = tasks.findViewById(R.id.btn2);
            Button btn3 = tasks.findViewById(R.id.btn3);

            Button btn4 = tasks.findViewById(R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);

            if (Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y")) {
                btn4.setVisibility(View.VISIBLE);
            }else {
                btn4.setVisibility(View.GONE);
            }

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);

            btn1.setOnClickListener(v -> {
                // The slip path prints in the background and forwards its result unchanged. The
                // dialog is dismissed right after the print starts.
                PrintingSale(item, isSummary, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> item_data) {
                        callback.onActionComplete(item_data);

                    }
                    @Override
                    public void onActionError(Throwable t) {
                        callback.onActionError(t);
                    }
                });

                tasks.dismiss();
            });

            btn2.setOnClickListener(v -> {
                // Dismisses first so the loading indicator is not hidden behind the dialog. The
                // PDF is built on the io scheduler from the branch, warehouse, summary and count
                // rows.
                tasks.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                //noinspection Convert2MethodRef
                Observable.fromCallable (() -> {
                    try{
                        SysBranch branch = myDB.getSysBranch(item.CO, item.BRANCH);
                        SYSWH wh = myDB.getSysWH(item.CO, item.BRANCH, item.WH);

                        List<STKSTakeSummary> summary = DOCDB.getSTKSTakeSummary(item.CO, item.BRANCH, item.BatchNo);
                        List<STKSTakeCounts> counts = DOCDB.getSTKSTakeCountss(item.CO, item.BRANCH, item.BatchNo);

                        return PrintUtil.GenerateSTKTAKE_PDF(curActivity, branch, "", item, wh, summary, counts);
                    }catch (Exception ex){
                        ex.fillInStackTrace();
                        // An exception while gathering data or building the file is turned into
                        // null here, so it reaches the observer's onError branch.
                        return null;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<File>(){
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(@NonNull File result) {
                        curActivity.dlg.StatusView(false, "");
                        try{
                            if(result != null){
                                // The file is handed to the device's PDF viewer, and status "0"
                                // with "Done" goes to callback, which then shows nothing more.
                                Utils.OpenPDF(curActivity, result);
                                SparseArray<String> item_data = new SparseArray<>();
                                item_data.put(0, "0");
                                item_data.put(1, "Done");

                                callback.onActionComplete(item_data);
                            }else{
                                SparseArray<String> item_data = new SparseArray<>();
                                item_data.put(0, "X");
                                item_data.put(1, "Whoops, the file could not be created. Please try again.");

                                callback.onActionComplete(item_data);
                            }
                        }catch (Exception ex){
                            callback.onActionError(ex);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A null file cannot pass through the stream, so a file that could not be
                        // built ends here and gets the message of onNext's null branch.
                        SparseArray<String> item_data = new SparseArray<>();
                        item_data.put(0, "X");
                        item_data.put(1, "Whoops, the file could not be created. Please try again.");

                        callback.onActionComplete(item_data);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            });

            btn3.setOnClickListener(v -> {
                // Mail goes through a separate compose dialog, and its outcome is forwarded to
                // callback unchanged.
                tasks.dismiss();

                Email_Document(item, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> item_data) {
                        callback.onActionComplete(item_data);

                    }
                    @Override
                    public void onActionError(Throwable t) {
                        callback.onActionError(t);
                    }
                });
            });

            btn4.setOnClickListener(v -> {
                tasks.dismiss();

                // The Whatsapp path also opens its own compose dialog and forwards every result
                // unchanged.
                WhatsApp_Document(item, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> item_data) {
                        callback.onActionComplete(item_data);
                    }
                    @Override
                    public void onActionError(Throwable t) {
                        callback.onActionError(t);
                    }
                });
            });

            txtTitle.setText(Utils.fromHtml("Print <b>" + "#" + item.BatchNo + "</b>"));

            tasks.show();
        }catch (Exception ex){
            callback.onActionError(ex);
        }
    }

    private void Email_Document(@NonNull STKSTakeHead item, @NonNull ActionListenerCallback callback) {
        // Builds a compose dialog prefilled with the branch email, the batch Details as subject
        // and a fixed body, above a summary of the batch's status and values. Closing it reports
        // status "X" and "Cancelled". Send checks the to, subject and body fields in that order
        // and stops at the first empty one with a field error. It then builds the PDF in the
        // background and saves a MailTrigger pointing at it. The dialog closes as soon as the
        // background work starts, not when it ends.
        try{
            // The branch is read on the main thread before the dialog is built; a missing branch
            // makes the setText calls below throw, and that error goes to callback.
            SysBranch branch = myDB.getSysBranch(item.CO, item.BRANCH);

            final GenesisDialog emailDlg = new GenesisDialog(curActivity, Gravity.CENTER);
            emailDlg.setContentView(R.layout.dialog_send_message);

            TextView title = emailDlg.findViewById(R.id.title);
            TextView labels = emailDlg.findViewById(R.id.message);

            ImageButton btnClose = emailDlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                SparseArray<String> item_data = new SparseArray<>();
                item_data.put(0, "X");
                item_data.put(1, "Cancelled");

                callback.onActionComplete(item_data);

                emailDlg.dismiss();
            });

            final NoImeEditText txtTo = emailDlg.findViewById(R.id.txtTo);
            // Each field opens the full keyboard on tap; status "0" copies the typed text into the
            // field, and any other status shows the message. Keyboard errors are ignored.
            txtTo.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> item_data) {
                            String event = Utils.Number_Map_String(item_data, 0);
                            String msg = Utils.Number_Map_String(item_data, 1);
                            String text = Utils.Number_Map_String(item_data,2);

                            if(event.equalsIgnoreCase("0")){
                                txtTo.setText(text);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable t) {
                        }
                    });

                }catch(Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtSubject = emailDlg.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = emailDlg.findViewById(R.id.vwSubject);

            txtSubject.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> item_data) {
                            String event = Utils.Number_Map_String(item_data, 0);
                            String msg = Utils.Number_Map_String(item_data, 1);
                            String text = Utils.Number_Map_String(item_data,2);

                            if(event.equalsIgnoreCase("0")){
                                txtSubject.setText(text);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable t) {
                        }
                    });

                }catch(Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = emailDlg.findViewById(R.id.txtMessage);

            txtMessage.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> item_data) {
                            String event = Utils.Number_Map_String(item_data, 0);
                            String msg = Utils.Number_Map_String(item_data, 1);
                            String text = Utils.Number_Map_String(item_data,2);

                            if(event.equalsIgnoreCase("0")){
                                txtMessage.setText(text);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable t) {
                        }
                    });

                }catch(Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final Button btnSend = emailDlg.findViewById(R.id.button);
            // The subject row is shown here. The Whatsapp dialog uses the same layout without
            // changing this row's visibility.
            vwSubject.setVisibility(View.VISIBLE);

            StringBuilder sbMsg = new StringBuilder();
            // Status is upper-cased first, so "o" and "O" both read OPEN. "0" and any unknown code
            // show the raw status text.
            switch (item.Status.toUpperCase()) {
                case "0":
                    sbMsg.append("Status: <b>").append(item.Status).append("</b>").append("<br>");
                    break;
                case "O":
                    sbMsg.append("Status: <b>OPEN</b>").append("<br>");
                    break;
                case "C":
                    sbMsg.append("Status: <b>Counting</b>").append("<br>");
                    break;
                case "P":
                    sbMsg.append("Status: <b>Pending Adjustment</b>").append("<br>");
                    break;
                case "A":
                    sbMsg.append("Status: <b>Adjusted (Closed)</b>").append("<br>");
                    break;
                default:
                    sbMsg.append("Status: <b>").append(item.Status).append("</b>").append("<br>");
                    break;
            }

            // Values are formatted with Utils.format2Decimal; BatchDate is shown as stored.
            sbMsg.append("<br>Count Value: <b>").append(Utils.format2Decimal(item.CountValue)).append("</b><br>Stock Value: <b>").append(Utils.format2Decimal(item.StockValue)).append("</b>");
            sbMsg.append("<br>Adjust Value: <b>").append(Utils.format2Decimal(item.AdjustValue)).append("</b><br>Batch Date: <b>").append(item.BatchDate).append("</b>");

            labels.setText(Utils.fromHtml(sbMsg.toString()));
            labels.setVisibility(View.VISIBLE);

            txtTo.setText(branch.BREmail);
            txtSubject.setText(item.Details);
            txtMessage.setText("Please find attached document.");

            btnSend.setOnClickListener(v -> {
                // Reads the fields as they are at tap time. Text typed after Send is not picked up
                // by the background work.
                final String to = Objects.requireNonNull(txtTo.getText()).toString();
                final String body = Objects.requireNonNull(txtMessage.getText()).toString();
                final String subject = Objects.requireNonNull(txtSubject.getText()).toString();

                if(to.isEmpty()){
                    txtTo.setError("Please enter to address(s)");
                    return;
                }

                if(subject.isEmpty()){
                    txtSubject.setError("Please enter subject");
                    return;
                }

                if(body.isEmpty()){
                    txtMessage.setError("Please enter message body");
                    return;
                }

                curActivity.dlg.StatusView(true,"Generating file(s)...");

                //noinspection Convert2MethodRef
                Observable.fromCallable (() -> {
                    SparseArray<String> values = new SparseArray<>();

                    try{
                        MailTrigger trigger = new MailTrigger();

                        trigger.CO = item.CO;
                        trigger.BRANCH = item.BRANCH;
                        trigger.TASK_ACTION = "";
                        trigger.TRIES = 0;
                        trigger.TASK = "STKTAKE";
                        trigger.MAIL_TO = to;
                        trigger.MAIL_BODY = body;
                        trigger.MAIL_SUBJECT = subject;
                        trigger.TXTP = "STKTAKE";
                        // The batch number serves as the trigger's document number. STOCKCODE,
                        // LINKCODE and ACCOUNT below are set to "" for a stock-take mail.
                        trigger.DOCNO = String.valueOf(item.BatchNo);

                        trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                        trigger.STATUS = "0";

                        trigger.STOCKCODE = ""; trigger.LINKCODE = "";
                        trigger.ACCOUNT = "";

                        SYSWH wh = myDB.getSysWH(item.CO, item.BRANCH, item.WH);
                        List<STKSTakeSummary> summary = DOCDB.getSTKSTakeSummary(item.CO, item.BRANCH, item.BatchNo);
                        List<STKSTakeCounts> counts = DOCDB.getSTKSTakeCountss(item.CO, item.BRANCH, item.BatchNo);

                        // Example: batch 42 gives COUNT_42.pdf in GENESIS.PDF_DIR. The Whatsapp
                        // path uses the same file name, so each send replaces the file left by the
                        // previous one.
                        String fpath = "COUNT_" + item.BatchNo + ".pdf";
                        File docFile = new File(GENESIS.PDF_DIR, fpath);

                        // Deleting an old copy first means the builder writes a new file; a failed
                        // delete is ignored.
                        try{
                            //Delete if it exists
                            if (docFile.exists()) {
                                //noinspection ResultOfMethodCallIgnored
                                docFile.delete();
                            }
                        }catch (Exception dex){
                            dex.fillInStackTrace();
                        }

                        File pdf = PrintUtil.GenerateSTKTAKE_PDF(curActivity, branch, docFile.getPath(), item, wh, summary, counts);

                        // Without a file no trigger is saved, and the user is told.
                        if(pdf == null){
                            values.put(0, "X");
                            values.put(1, "Whoops, the file could not be created. Please try again.");
                            return values;
                        }
                        // The trigger stores the absolute path of the generated file.
                        trigger.PARAM_1 = pdf.getAbsolutePath();

                        // updateMailTrigger's boolean decides between "0" (saved) and "X"
                        // (failed).
                        boolean saved = myDB.updateMailTrigger(trigger);
                        if(saved){
                            values.put(0, "0");
                            values.put(1, "Mail Trigger Saved");
                        }else{
                            values.put(0, "X");
                            values.put(1, "Failed to create Mail trigger");
                        }
                    }catch (Exception ex){
                        ex.fillInStackTrace();
                        values.put(0, "X"); values.put(1, UserMessage.friendly(ex));
                    }
                    return values;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<>(){
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(@NonNull SparseArray<String> values) {
                        curActivity.dlg.StatusView(false, "");
                        try{
                            // The mail worker is registered on every result, including failures,
                            // before the status is passed on. The work name is built from the
                            // current app id.
                            Utils.RegisterMailWork(curActivity,"MAIL_SERVER" + "_" + "GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                            callback.onActionComplete(values);
                        }catch (Exception ex){
                            callback.onActionError(ex);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

                // The dialog closes right after the background work starts; failures are reported
                // later through callback.
                emailDlg.dismiss();
            });

            title.setText(Utils.fromHtml("eMail <b>#" + item.BatchNo + "</b>"));

            emailDlg.show();
        }catch (Exception ex){
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    private void WhatsApp_Document(@NonNull STKSTakeHead item, @NonNull ActionListenerCallback callback) {
        // Builds the same compose layout prefilled with the branch phone number and a fixed
        // message, above the same batch summary as the mail dialog. There is no empty-field check
        // before sending. In the background it checks that a profile is active, that GenChatUtil
        // returns an account with a non-empty ACCOUNT, and that enough balance remains. It then
        // builds the PDF and sends it with the branch name, the "Stock Taking #BatchNo" caption
        // and the body. Every refusal comes back as status "E-0006" with a message.
        try{
            SysBranch branch = myDB.getSysBranch(item.CO, item.BRANCH);

            final GenesisDialog emailDlg = new GenesisDialog(curActivity, Gravity.CENTER);
            emailDlg.setContentView(R.layout.dialog_send_message);

            TextView title = emailDlg.findViewById(R.id.title);
            TextView labels = emailDlg.findViewById(R.id.message);

            ImageButton btnClose = emailDlg.findViewById(R.id.btnClose);
            // Closing reports status "X" and "Cancelled", which the callers here show as an error
            // message.
            btnClose.setOnClickListener(v -> {
                SparseArray<String> item_data = new SparseArray<>();
                item_data.put(0, "X");
                item_data.put(1, "Cancelled");

                callback.onActionComplete(item_data);

                emailDlg.dismiss();
            });

            final NoImeEditText txtTo = emailDlg.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> item_data) {
                            String event = Utils.Number_Map_String(item_data, 0);
                            String msg = Utils.Number_Map_String(item_data, 1);
                            String text = Utils.Number_Map_String(item_data,2);

                            if(event.equalsIgnoreCase("0")){
                                txtTo.setText(text);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable t) {
                        }
                    });

                }catch(Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final NoImeEditText txtMessage = emailDlg.findViewById(R.id.txtMessage);

            txtMessage.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(@NonNull SparseArray<String> item_data) {
                            String event = Utils.Number_Map_String(item_data, 0);
                            String msg = Utils.Number_Map_String(item_data, 1);
                            String text = Utils.Number_Map_String(item_data,2);

                            if(event.equalsIgnoreCase("0")){
                                txtMessage.setText(text);
                            }else{
                                curActivity.dlg.ErrorDialog(msg);
                            }
                        }
                        @Override
                        public void onActionError(Throwable t) {
                        }
                    });

                }catch(Exception ex){
                    ex.fillInStackTrace();
                }
            });

            final Button btnSend = emailDlg.findViewById(R.id.button);
            StringBuilder sbMsg = new StringBuilder();
            switch (item.Status.toUpperCase()) {
                case "0":
                    sbMsg.append("Status: <b>").append(item.Status).append("</b>").append("<br>");
                    break;
                case "O":
                    sbMsg.append("Status: <b>OPEN</b>").append("<br>");
                    break;
                case "C":
                    sbMsg.append("Status: <b>Counting</b>").append("<br>");
                    break;
                case "P":
                    sbMsg.append("Status: <b>Pending Adjustment</b>").append("<br>");
                    break;
                case "A":
                    sbMsg.append("Status: <b>Adjusted (Closed)</b>").append("<br>");
                    break;
                default:
                    sbMsg.append("Status: <b>").append(item.Status).append("</b>").append("<br>");
                    break;
            }

            sbMsg.append("<br>Count Value: <b>").append(Utils.format2Decimal(item.CountValue)).append("</b><br>Stock Value: <b>").append(Utils.format2Decimal(item.StockValue)).append("</b>");
            sbMsg.append("<br>Adjust Value: <b>").append(Utils.format2Decimal(item.AdjustValue)).append("</b><br>Batch Date: <b>").append(item.BatchDate).append("</b>");

            labels.setText(Utils.fromHtml(sbMsg.toString()));
            labels.setVisibility(View.VISIBLE);

            // BRTel is the prefilled recipient; it is editable through the keyboard opened on tap.
            txtTo.setText(branch.BRTel);
            txtMessage.setText("Please find attached document.");

            btnSend.setOnClickListener(v -> {
                final String to = Objects.requireNonNull(txtTo.getText()).toString();
                final String body = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");
                //noinspection Convert2MethodRef
                Observable.fromCallable (() -> {
                    SparseArray<String> values = new SparseArray<>();
                    try{
                        // Each nested check that fails puts "E-0006" and its own message into
                        // values; none of them throw.
                        if(GENESIS.CurrentProfile != null){
                            genChatPrepaid account = GenChatUtil.getAccount();
                            if(account != null){
                                if(!account.ACCOUNT.isEmpty()) {
                                    // The balance must still cover one more charge after this one,
                                    // so the send needs BALANCE to be at least twice CHAT_RATE.
                                    // Example: BALANCE 10 and CHAT_RATE 4 gives 6 >= 4 and sends;
                                    // BALANCE 7 gives 3 < 4 and is refused.
                                    double fullBal = account.BALANCE - account.CHAT_RATE;
                                    if(fullBal >= account.CHAT_RATE){
                                        String caption = "Stock Taking #" + item.BatchNo;

                                        SYSWH wh = myDB.getSysWH(item.CO, item.BRANCH, item.WH);
                                        List<STKSTakeSummary> summary = DOCDB.getSTKSTakeSummary(item.CO, item.BRANCH, item.BatchNo);
                                        List<STKSTakeCounts> counts = DOCDB.getSTKSTakeCountss(item.CO, item.BRANCH, item.BatchNo);

                                        String fpath = "COUNT_" + item.BatchNo + ".pdf";
                                        File docFile = new File(GENESIS.PDF_DIR, fpath);

                                        try{
                                            //Delete if it exists
                                            if (docFile.exists()) {
                                                //noinspection ResultOfMethodCallIgnored
                                                docFile.delete();
                                            }
                                        }catch (Exception dex){
                                            dex.fillInStackTrace();
                                        }

                                        File pdf = PrintUtil.GenerateSTKTAKE_PDF(curActivity, branch, docFile.getPath(), item, wh, summary, counts);
                                        // values is replaced outright by what SendPrepaidPDF
                                        // returns, so its status codes pass straight to callback.
                                        values = GenChatUtil.SendPrepaidPDF(branch.BRName, to, caption, body, pdf);
                                    }else {
                                        values.put(0,"E-0006");
                                        values.put(1,"Sorry, insufficient funds to send WhatsApp!");
                                    }
                                }else {
                                    values.put(0,"E-0006");
                                    values.put(1,"Sorry, genChat Account not found!");
                                }
                            }else {
                                values.put(0,"E-0006");
                                values.put(1,"Sorry, genChat Account not found!");
                            }
                        }else {
                            values.put(0,"E-0006");
                            values.put(1,"Sorry, App is Not Registered!");
                        }
                    }catch (Exception ex){
                        ex.fillInStackTrace();
                        values.put(0,"E-0006");
                        values.put(1, UserMessage.friendly(ex));
                        // Key 2 is set to "" only in this exception path.
                        values.put(2,"");
                    }
                    return values;
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<>(){
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }
                    @Override
                    public void onNext(@NonNull SparseArray<String> values) {
                        try{
                            curActivity.dlg.StatusView(false, "");
                            callback.onActionComplete(values);
                        }catch (Exception ex){
                            callback.onActionError(ex);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });

                // The dialog closes right after the send starts; the loading view stays up until
                // onNext.
                emailDlg.dismiss();
            });

            title.setText(Utils.fromHtml("WhatsApp <b>#" + item.BatchNo + "</b>"));

            emailDlg.show();
        }catch (Exception ex){
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    /**
     * Each helper is closed in its own try, so a failure closing one does not keep the rest open.
     * The helpers are called from onPause and onDestroy, but are acquired only in onCreateView.
     */
    void CloseAllDB() {
        try {
            if (myDB != null){myDB.close();}
        } catch (Exception e) {e.fillInStackTrace();}

        try {
            if (DOCDB != null){DOCDB.close();}
        } catch (Exception e) {e.fillInStackTrace();}

        try {
            if (STKDB != null){STKDB.close();}
        } catch (Exception e) {e.fillInStackTrace();}

        try {
            if (ACCDB != null){ACCDB.close();}
        } catch (Exception e) {e.fillInStackTrace();}
    }

    /**
     * Clears mySlips on the main thread, then builds one slip in the background keyed "BATCH_"
     * plus the batch number: the summary slip when isSummary is true, the counts slip otherwise. A
     * status of "0" hands the slip to PrintLoop; any other status goes straight to callback. A
     * null document builds no slip but still reports "0" and Ready, so PrintLoop then receives an
     * empty map.
     */
    private void PrintingSale(STKSTakeHead document, boolean isSummary, @NonNull ActionListenerCallback callback) {
        curActivity.dlg.StatusView(true,"Printing The Slip...");
        mySlips.clear();

        //Slips...
        Observable.fromCallable (() -> {
            SparseArray<String> item_data = new SparseArray<>();

            try{
                if(document != null){
                    Bitmap logo = null;

                    try{
                        // The logo is fetched from the server only when GENESIS.SYSTEM_SETTINGS
                        // key 956 is "Y". Any failure leaves logo null, and the slip is built
                        // without it.
                        if(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                            String server = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                            server = server + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH;
                            logo = Utils.getBitmapFromURL(server);
                        }
                    }catch (Exception ex){
                        ex.fillInStackTrace();
                    }

                    SysBranch branch = myDB.getSysBranch(document.CO, document.BRANCH);
                    SYSWH wh = myDB.getSysWH(document.CO, document.BRANCH, document.WH);

                    List<STKSTakeSummary> summary = DOCDB.getSTKSTakeSummary(document.CO, document.BRANCH, document.BatchNo);
                    List<STKSTakeCounts> counts = DOCDB.getSTKSTakeCountss(document.CO, document.BRANCH, document.BatchNo);

                    if(isSummary){
                        CharSequence print_txt = PrintUtil.STKTAKE_SUMMARY_Slip(logo, branch, document, wh, summary, "3");
                        // The cast to StringBuilder throws if PrintUtil returns some other
                        // CharSequence; the outer catch then reports "E-PRINT" with the exception
                        // text.
                        mySlips.put("BATCH_" + document.BatchNo, (StringBuilder) print_txt);
                    }else{
                        CharSequence print_txt = PrintUtil.STKTAKE_COUNT_Slip(logo, branch, document, wh, counts, "3");
                        mySlips.put("BATCH_" + document.BatchNo, (StringBuilder) print_txt);
                    }
                }

                item_data.put(0, "0"); item_data.put(1,"Ready");
            }catch (Exception ex){
                ex.fillInStackTrace();
                item_data.put(0, "E-PRINT"); item_data.put(1,"Exception: " + ex.getMessage());
            }

            return item_data;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<>(){
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }
            @Override
            public void onNext(@NonNull SparseArray<String> item_data) {
                curActivity.dlg.StatusView(false, "");
                try{
                    // Only a "Ready" status moves on to the printer. An "E-PRINT" status goes to
                    // callback as a completed result, not as an error.
                    if(Utils.Number_Map_String(item_data,0).equalsIgnoreCase("0")){
                        PrintLoop(new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> item_data) {
                                callback.onActionComplete(item_data);
                            }
                            @Override
                            public void onActionError(Throwable t) {
                                callback.onActionError(t);
                            }
                        });
                    }else{
                        callback.onActionComplete(item_data);
                    }
                }catch (Exception ex){
                    callback.onActionError(ex);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Copies mySlips on the main thread before the background work starts, so a later PrintingSale
     * that clears and refills the field cannot change this batch of jobs. Each entry becomes one
     * MyPrintJob, with the map key as JOB_ID, the slip text as the body and the slip printer's
     * device code. The statuses returned by PrintUtil.PrintJobs are forwarded unchanged.
     */
    private void PrintLoop(@NonNull ActionListenerCallback callback) {
        final HashMap<String, StringBuilder> slips = new HashMap<>(mySlips);
        //noinspection Convert2MethodRef
        Observable.fromCallable (() -> {
            // The printer helper is created on first use, on the io thread, and kept in myPrinter
            // for later prints until onDestroy closes it.
            if(myPrinter == null) {myPrinter = new MyPrinter(curActivity);}

            List<MyPrintJob> jobs = new ArrayList<>();
            for (Map.Entry<String, StringBuilder> entry : slips.entrySet()) {
                MyPrintJob job = new MyPrintJob();

                job.JOB_ID = entry.getKey();
                job.PRINT_BODY = entry.getValue().toString();
                job.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;

                jobs.add(job);
            }

            return PrintUtil.PrintJobs(curActivity, myDB, jobs);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<>(){
            @Override
            public void onSubscribe(@NonNull Disposable d) {
                disposables.add(d);
            }
            @Override
            public void onNext(@NonNull SparseArray<String>  statuses) {
                try{
                    callback.onActionComplete(statuses);
                }catch (Exception ex){
                    callback.onActionError(ex);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                callback.onActionError(e);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Registered as a field initializer because AndroidX requires registerForActivityResult to be
     * called before the fragment is created. Only RESULT_OK with data is examined. A "MSG" extra
     * overrides "Message" when both are present. Status "0" shows a success dialog and "1" an
     * error dialog, each only if the message is non-empty. "X" does nothing, and any other status
     * is ignored. "XX" returns "XX" to this activity's own caller and finishes the host activity.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            // There are no request codes
            Intent data = result.getData();
            if (data != null) {
                String Event_Status;
                String Event_Message;
                String Event_Text = "";

                Bundle extras = data.getExtras();
                if(extras != null){
                    if (extras.containsKey("Text")) {
                        Event_Text = extras.getString("Text");
                    }
                    if (extras.containsKey("Status")) {
                        Event_Status = extras.getString("Status");
                    }else {
                        Event_Status ="";
                    }
                    if (extras.containsKey("Message")) {
                        Event_Message = extras.getString("Message");
                    }else {
                        Event_Message = "";
                    }
                    if (extras.containsKey("MSG")) {
                        Event_Message = extras.getString("MSG");
                    }
                }else {
                    Event_Status ="";
                    Event_Message = "";
                }

                // Missing extras become "" before the switch, so only a "Status" extra that holds
                // null makes requireNonNull throw.
                switch (Objects.requireNonNull(Event_Status).trim()) {
                    case "0":
                        if(!Objects.requireNonNull(Event_Message).isEmpty()){
                            curActivity.dlg.SuccessDialog(Event_Message);
                        }
                        break;
                    case "X": 
                        //ok we do nothing here :)
                        break;
                    case "XX":
                        Intent snent = new Intent();
                        snent.putExtra("Status","XX");
                        snent.putExtra("Message","");

                        curActivity.setResult(Activity.RESULT_OK, snent);
                        curActivity.finish();
                        break;
                    case "1":
                        if(!Objects.requireNonNull(Event_Message).isEmpty()){
                            curActivity.dlg.ErrorDialog(Event_Message);
                        }
                        break;
                }
            }
        }
    });

    /**
     * Disposes every tracked subscription first, so no pending query or print result touches the
     * views after destruction. Then the database helpers and the printer are closed.
     */
    @Override
    public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
        
        CloseAllDB();

        try {
            if(myPrinter != null)myPrinter.closeAll();
        } catch (Exception e) {e.fillInStackTrace();}
    }

    /**
     * The helpers are closed whenever the screen is paused, for example when DOCLinesActivity is
     * opened over it.
     */
    @Override
    public void onPause() {
        super.onPause();
        CloseAllDB();
    }

    /**
     * Replaced on every refresh; DeleteRec reads its item count to decide whether to step back a
     * page.
     */
    RecyclerSTKTAKEHDRAdapter objAdapter;
    /**
     * Filter map for searchSTKSTakeHeads, cleared and refilled on every refresh; it holds at most
     * the TranDate key.
     */
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Created lazily by PrintLoop and closed in onDestroy.
     */
    private MyPrinter myPrinter;
    /**
     * Slip texts keyed by job id; PrintingSale fills it and PrintLoop copies it into print jobs.
     */
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();
}
