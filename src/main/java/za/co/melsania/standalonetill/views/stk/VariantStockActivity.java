/*
 * Shows the stock records that belong to one variant code, ten per page, with a search box that
 * narrows the list. The launching intent supplies the variant code and name and an optional
 * starting search word. If the variant code is missing or no profile is loaded, the activity
 * finishes with status "0". Each search calls stockDB.searchSTKMasters off the main thread, then
 * rebuilds the list adapter and the page buttons on the main thread from the stockDB fields
 * TOTAL_PAGES, PAGE_NUM and DBERROR. A long press on a row opens StockViewActivity, and the status
 * it returns decides whether to show a dialog or to close this screen as well.
 */
package za.co.melsania.standalonetill.views.stk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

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
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.StockViewActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerStockAdapter;

public class VariantStockActivity extends MyAppActivity {

    /**
     * Page size passed to every search; with 25 matching rows the database would report three
     * pages.
     */
    private static final int pagemax = 10;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Subscription of the most recent search, disposed before a new one starts so that only the
     * latest results reach the views.
     */
    private Disposable searchDisposable;
    TextView txtHeader;
    TextView txtFooter;
    hubDB myDB;
    private View EmptyView;
    private TextView MessageEmpty;
    private stockDB STKDB;
    private String query;
    private String VARIANTCODE;
    private String VARIANTNAME = "";
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    /**
     * Page of the last request, which swipe-to-refresh reloads.
     */
    private int last_page = 1;
    private MyAppActivity curActivity;
    private LOCAL_SESSION session;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;

    /**
     * Handles the result from StockViewActivity; a result other than RESULT_OK, or one without
     * data, is ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent returnIntent = result.getData();
                    if (result.getData() != null) {
                        Bundle extras = returnIntent.getExtras();
                        String returnStatus = "", returnMessage = "";
                        if (extras != null) {
                            // A missing key leaves the value empty, so an absent status matches no
                            // case below and nothing happens.
                            returnStatus = extras.containsKey("Status") ? extras.getString("Status") : "";
                            returnMessage = extras.containsKey("Message") ? extras.getString("Message") : "";
                            // "MSG" takes precedence over "Message": with Message="Saved" and
                            // MSG="Done", "Done" is shown.
                            returnMessage = extras.containsKey("MSG") ? extras.getString("MSG") : returnMessage;
                        }
                        switch (Objects.requireNonNull(returnStatus).trim()) {
                            // Passes the XX status on to this activity's own caller with an empty
                            // message and closes this screen.
                            case "XX":
                                returnIntent = new Intent();
                                returnIntent.putExtra("Status", "XX");
                                returnIntent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                curActivity.finish();
                                break;
                            // Status "0" shows a success dialog and status "1" an error dialog,
                            // but only when a message came back.
                            case "0":
                                if (!Objects.requireNonNull(returnMessage).isEmpty())
                                    dlg.SuccessDialog(returnMessage);
                                break;
                            case "1":
                                if (!Objects.requireNonNull(returnMessage).isEmpty())
                                    dlg.ErrorDialog(returnMessage);
                                break;
                        }
                    }
                }
            }
    );

    //<editor-fold desc="External Interface">
    void Out() {
        // Returns RESULT_OK with Status "0" and closes the screen; both the power button and Back
        // end here.
        Intent i = new Intent();
        i.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, i);
        curActivity.finish();
    }

    /**
     * Reads the launch extras and checks that the screen can run; it must run before the header is
     * built, because the header text uses VARIANTCODE and VARIANTNAME.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD")) query = extras.getString("WORD");
            if (extras.containsKey("VARIANTCODE")) VARIANTCODE = extras.getString("VARIANTCODE");
            if (extras.containsKey("VARIANTNAME")) VARIANTNAME = extras.getString("VARIANTNAME");
        }
        // A null search word becomes empty so the search box and the query never receive null.
        query = query == null ? "" : query;

        // Without a variant code there is nothing to filter on, so the screen closes at once.
        if (VARIANTCODE == null || VARIANTCODE.isEmpty()) {
            Out();
            return;
        } else
            VARIANTNAME = VARIANTNAME == null ? "" : VARIANTNAME;

        // Re-initialises GENESIS when it asks for it, before CurrentProfile is checked, because
        // the search reads the company and branch from that profile.
        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);

        if (GENESIS.CurrentProfile == null) {
            Intent i = new Intent();
            i.putExtra("Status", "0");
            curActivity.setResult(Activity.RESULT_OK, i);
            curActivity.finish();
        }
    }

    void loadHeader_Controls() {
        ImageView btnPower;
        //<editor-fold desc="loadHeader_Controls">
        btnPower = (ImageView) findViewById(R.id.btnPower);
        txtHeader = (TextView) findViewById(R.id.txtHeader);

        // With name "Red" the header reads "Red 's Stocks"; with an empty name it falls back to
        // the code, e.g. "ABC's Stocks".
        txtHeader.setText(Utils.fromHtml((VARIANTNAME.isEmpty() ? VARIANTCODE : VARIANTNAME + " ") + "'s Stocks"));

        btnPower.setOnClickListener(view -> Out());
        //</editor-fold>
    }

    void loadEmpty_Controls() {
        //<editor-fold desc="loadEmpty_Controls">
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = (TextView) findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
        //</editor-fold>
    }

    /**
     * True shows the list and hides the empty view; false does the reverse and shows the "No stock
     * found" message.
     */
    private void ShowRecords(boolean bg) {
        //<editor-fold desc="ShowRecords">
        MessageEmpty.setText(Utils.fromHtml("No stock found!!"));
        if (bg) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
        //</editor-fold>
    }

    /**
     * Wires the list, the search box, the pager and pull-to-refresh, then runs the first search
     * for page 1.
     */
    void loadMain_Controls() {

        //<editor-fold desc="loadMain_Controls">
        edtWords = (TextInputEditText) findViewById(za.co.melsania.standalonetill.R.id.edtWords);
        listDoc = (RecyclerView) findViewById(za.co.melsania.standalonetill.R.id.lstEvents);

        vwPager = (LinearLayout) findViewById(za.co.melsania.standalonetill.R.id.pagePager);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(za.co.melsania.standalonetill.R.id.swiperefresh);
        txtFooter = (TextView) findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The spinner is cleared straight away because RefreshMethod shows its own "Loading
            // Records..." status.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        //Search box Listener
        edtWords.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Every edit restarts the search from page 1; RefreshMethod disposes the search
                // still running, so fast typing only renders the last query.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }
        });

        // Putting the launch word into the box fires the text watcher above, which starts a
        // search.
        edtWords.setText(query);
        edtWords.setOnClickListener(v -> {
            try {
                // The full keyboard replies with a status, a message and the typed text at indexes
                // 0, 1 and 2; status "0" means text was entered.
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> values) {
                        String status = Utils.Number_Map_String(values, 0);
                        String message = Utils.Number_Map_String(values, 1);
                        String data = Utils.Number_Map_String(values, 2);

                        if (status.equalsIgnoreCase("0")) {
                            // setText already fires the watcher, which stores the trimmed text and
                            // searches; the next two lines then store the untrimmed text and
                            // search again, disposing the watcher's search.
                            edtWords.setText(data);
                            query = data;
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else curActivity.dlg.ErrorDialog(message);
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

        // Explicit first load of page 1, so the list is filled even when the box text does not
        // change.
        RefreshMethod(1);
        edtWords.requestFocus();
        //</editor-fold>
    }
    //</editor-fold>

    //<editor-fold desc="Activity Life Cycle">
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the load steps below.
        setContentView(za.co.melsania.standalonetill.R.layout.activity_variant_stock);
        //<editor-fold desc="onCreate()">
        try {
            curActivity = this;
            myDB = hubDB.getInstance(this);
            STKDB = stockDB.getInstance(curActivity);

            Binding();

            session = new LOCAL_SESSION(curActivity);

            // Order matters: INI sets the variant fields the header needs, and loadEmpty_Controls
            // must come before loadMain_Controls because its first search calls ShowRecords, which
            // uses the empty-view fields.
            INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();

        } catch (Exception err) {
            // Any failure during setup is shown as a dialog instead of crashing the activity.
            dlg.ErrorDialog(UserMessage.friendly(err));
        }
        //</editor-fold>
    }

    @Override
    public void onBackPressed() {
        //<editor-fold desc="onBackPressed()">
        Out();
        //</editor-fold>
    }

    @Override
    protected void onDestroy() {
        //<editor-fold desc="onDestroy()">
        disposables.dispose();
        super.onDestroy();
        try {
            // Each database is closed in its own try so that a failure closing one still lets the
            // other close.
            myDB.close();
        } catch (Exception err) {
            err.fillInStackTrace();
        }
        try {
            STKDB.close();
        } catch (Exception err) {
            err.fillInStackTrace();
        }
        //</editor-fold>
    }
    //</editor-fold>

    private void ShowPagination(int pagenum, List<STKMaster> results) {
        //<editor-fold desc="ShowPagination">
        if (STKDB.TOTAL_PAGES > 0) {
            // With results split into pages the footer shows e.g. "3/7"; the pager is cleared and
            // rebuilt on every call.
            txtFooter.setText(Utils.fromHtml("<b>" + STKDB.PAGE_NUM + "/" + STKDB.TOTAL_PAGES + "</b>"));

            vwPager.removeAllViews();

            LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            btnParam.setMargins(5, 5, 5, 5);

            // A single page, or a requested page beyond the total, leaves the pager empty and only
            // the footer filled.
            if (STKDB.TOTAL_PAGES <= 0 || STKDB.TOTAL_PAGES == 1 || pagenum > STKDB.TOTAL_PAGES)
                return;

            Button btn;
            boolean firstmissing = false;
            int style;

            // The window shows at most one page before and one page after the current one: for
            // page 3 of 7 the buttons are "<< 2 [3] 4 >>".
            int min = pagenum - 1;
            int max = pagenum + 2;

            // The first-page and previous-page buttons appear only after page 1; on page 1 of 5
            // the row is "[1] 2 >>".
            if (pagenum > 1) {
                firstmissing = true;
                //FIRST
                btn = new Button(curActivity);
                btn.setLayoutParams(btnParam);
                btn.setTag(1);
                btn.setText("<<");
                btn.setHint("First Page");

                btn.setOnClickListener(v -> {
                    // Each button stores its target page in its tag, and the click reads it back
                    // to load that page.
                    int pgnum = (int) v.getTag();
                    RefreshMethod(pgnum);
                });

                vwPager.addView(btn);

                //BACK
                for (int pos = min; pos < pagenum; pos++) {
                    // Skips page numbers below 1.
                    if (pos > 0) {
                        btn = new Button(curActivity);
                        btn.setLayoutParams(btnParam);
                        btn.setTag(pos);
                        btn.setText(String.valueOf(pos));
                        btn.setHint("Page " + pos);

                        btn.setOnClickListener(v -> {
                            int pgnum = (int) v.getTag();
                            RefreshMethod(pgnum);
                        });
                        vwPager.addView(btn);
                    }
                }
            }

            // The current page is drawn in the accent button style and gets no click listener,
            // since it is already shown.
            final int pagenumstyle = za.co.melsania.standalonetill.R.style.buttonAccent;
            //SELECT
            if (!firstmissing) {
                style = pagenumstyle;
                btn = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                btn.setLayoutParams(btnParam);
                btn.setTag(pagenum);
                btn.setText(String.valueOf(pagenum));
                btn.setHint("Page " + pagenum);

                vwPager.addView(btn);
            } else if (pagenum == STKDB.TOTAL_PAGES) {
                style = pagenumstyle;
                btn = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                btn.setLayoutParams(btnParam);
                btn.setTag(pagenum);
                btn.setText(String.valueOf(pagenum));
                btn.setHint("Page " + pagenum);

                vwPager.addView(btn);
            } else {
                style = pagenumstyle;
                btn = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                btn.setLayoutParams(btnParam);
                btn.setTag(pagenum);
                btn.setText(String.valueOf(pagenum));
                btn.setHint("Page " + pagenum);
                vwPager.addView(btn);
            }

            //FLOW

            for (int pos = pagenum + 1; pos < max; pos++) {
                // Stops at the last page: on page 6 of 7 only page 7 follows.
                if (pos <= STKDB.TOTAL_PAGES) {
                    btn = new Button(curActivity);
                    btn.setLayoutParams(btnParam);
                    btn.setTag(pos);
                    btn.setText(String.valueOf(pos));
                    btn.setHint("Page " + pos);

                    btn.setOnClickListener(v -> {
                        int pgnum = (int) v.getTag();
                        RefreshMethod(pgnum);
                    });

                    vwPager.addView(btn);
                }
            }

            //LAST
            if (pagenum < STKDB.TOTAL_PAGES) {
                btn = new Button(curActivity);
                btn.setLayoutParams(btnParam);
                btn.setTag(STKDB.TOTAL_PAGES);
                btn.setText(">>");
                btn.setHint("Last Page");

                btn.setOnClickListener(v -> {
                    int pgnum = (int) v.getTag();
                    RefreshMethod(pgnum);
                });

                vwPager.addView(btn);
            }
        } else {
            // When the database reports no pages, the footer shows the number of rows in this
            // result instead.
            txtFooter.setText(Utils.fromHtml("Records <b>" + results.size() + "</b>"));
            vwPager.removeAllViews();
        }
        //</editor-fold>
    }

    /**
     * Runs one search for the given page and renders it; the search box, the pager buttons,
     * pull-to-refresh and the first load all call it.
     */
    private void RefreshMethod(int page) {
        //<editor-fold desc="RefreshMethod">
        query = query == null ? "" : query;

        // Stored before the search starts so that a refresh repeats this page even if the search
        // fails.
        last_page = page;
        HashMap<String, String> cond = new HashMap<>();
        if (searchDisposable != null) searchDisposable.dispose();
        dlg.StatusView(true, "Loading Records...");

        // Restricts the results to the variant this screen was opened for.
        cond.put("VARIANT", VARIANTCODE);

        // The database search runs on the single scheduler, and its result is handled on the main
        // thread, where the views are touched.
        Observable<List<STKMaster>> observable = Observable
                .fromCallable(() -> STKDB.searchSTKMasters(
                        new String[]{"N", "C", "X", "E"},
                        false,
                        false,
                        true,
                        GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH,
                        session.PRICECODE,
                        session.DEFWH,
                        session.DEFWH,
                        cond,
                        query,
                        new String[]{},
                        page,
                        pagemax));
        // The single scheduler runs searches one after another on one background thread, so two
        // searches never hit the database at the same time.
        observable.subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKMaster>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Tracking the subscription in the composite lets onDestroy cancel it, and
                        // keeping it in searchDisposable lets the next search cancel it.
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<STKMaster> QueueArray) {
                        // The loading status is hidden before rendering so it also goes away when
                        // rendering throws.
                        dlg.StatusView(false, "");
                        try {
                            // ShowPagination must run after the search because it reads the page
                            // counts the search left in STKDB.
                            ShowPagination(page, QueueArray);

                            // A new adapter is built for every result instead of updating the old
                            // one.
                            RecyclerStockAdapter adapter = new RecyclerStockAdapter(QueueArray, session.VATINDICATOR, false, false);
                            listDoc.setAdapter(adapter);

                            adapter.setOnClickListener(new RecyclerStockAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                }

                                @Override
                                public void onButtonClick(View view, int position) {

                                }

                                @Override
                                public void onItemLongClick(View view, STKMaster item) {
                                    // A long press with no item behind it opens nothing.
                                    if (item == null) return;
                                    try {
                                        Intent i = new Intent(curActivity, StockViewActivity.class);
                                        // The pressed record is handed to StockViewActivity, and
                                        // its result is handled by launchActivity above.
                                        i.putExtra("STKMASTER", item);
                                        launchActivity.launch(i);
                                    } catch (Exception err) {
                                        dlg.ErrorDialog(UserMessage.friendly(err));
                                    }
                                }
                            });

                            // An empty page shows the "No stock found" view instead of the list.
                            ShowRecords(!QueueArray.isEmpty());

                            // A database error message is shown even when rows were returned.
                            if (!STKDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(STKDB.DBERROR);
                            }
                        } catch (Exception err) {
                            // If rendering fails, the list is hidden and the error is shown.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(err));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable err) {
                        // Errors thrown by the search itself, such as a database failure, arrive
                        // here and are shown as a dialog.
                        dlg.ErrorDialog(UserMessage.friendly(err));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
        //</editor-fold>
    }
}
