/*
 * Shows a searchable, paged list of news articles and opens each article in a full-screen dialog.
 * Startup runs in onCreate: the extras give the initial type and category, the views are bound,
 * and the type spinner's selection listener rebuilds the category choices and starts the first
 * load. RefreshMethod is the single load path: it cancels any search still running, reads the
 * search text and both spinners, queries the database helper on an io thread and, back on the main
 * thread, rebuilds the pager buttons, the list adapter and the empty view. An article id in the
 * launching or a new intent opens that article directly, and report actions start through
 * launchActivity, whose result is shown as a dialog or passed back to this screen's caller.
 */
package za.co.melsania.genesissystems.views;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.NewsArticles;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerNewsArticleAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Relies on the views, the database helper myDB, the dialog helper dlg, curActivity and last_page
 * inherited from SelectActivity; the fields declared here hold only the search state, the access
 * flags and the running subscription.
 */
public class NewsRoomActivity extends SelectActivity {

    /**
     * Recreated on each successful load, with the click listener attached to each new instance.
     */
    private RecyclerNewsArticleAdapter objAdapter;

    Spinner spCategory;
    Spinner spType;

    /**
     * Access flags of the current user for the "REP" area, filled in loadMain_Controls;
     * RefreshMethod reads the entry at key 1 as the view flag that gates TIPS articles.
     */
    SparseArray<String> USER_REP_Access = new SparseArray<>();

    boolean SELECTABLE = false;

    /**
     * Current search text, category code and type code. They start as extras or empty strings;
     * RefreshMethod overwrites the category and type from the spinners before every query, so only
     * query carries its value from one load to the next.
     */
    String query, query_CAT = "", query_Type;

    /**
     * Handle of the running search, set in onSubscribe; disposing it stops a result from reaching
     * the views after a newer search starts or after onDestroy.
     */
    private Disposable searchDisposable;
    /**
     * True while the type listener replaces the category adapter, so the category listener does
     * not start its own load in between.
     */
    private boolean suppressCategoryRefresh = false;

    /**
     * Reads the optional CATEGORY and TYPE extras and turns every missing value into an empty
     * string. The empty string matters because loadMain_Controls switches on query_Type, and a
     * switch on a null String throws a NullPointerException.
     */
    void INI() {

        Bundle bun = getIntent().getExtras();
        if (bun != null) {
            if (bun.containsKey("CATEGORY")) {
                query_CAT = bun.getString("CATEGORY", "");
            }

            if (bun.containsKey("TYPE")) {
                query_Type = bun.getString("TYPE", "");
            }
        }
        if (query == null) query = "";
        if (query_Type == null) query_Type = "";


        if (query_CAT == null) query_CAT = "";

        // Reinitialises the global state with the current app id and module when
        // GENESIS.NeedsRestart reports true, before the profile is checked.
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }

        // Out is called when there is no profile, which loadMain_Controls needs for the access
        // lookup.
        if (GENESIS.CurrentProfile == null) {
            Out();
        }

    }

    /**
     * Sets the header text and wires the button found at btnPower to Out.
     */
    void loadHeader_Controls() {

        ImageView btnBack = findViewById(R.id.btnPower);


        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("News"));

        btnBack.setOnClickListener(v -> Out());

    }


    /**
     * Switches between the article list and the empty view; the empty message is set on every call
     * so it is in place whenever the empty view shows.
     */
    private void ShowRecords(boolean SHOW) {

        MessageEmpty.setText(Utils.fromHtml("No article found."));


        if (SHOW) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Clears the search text and stored codes and reloads page 1. The spinners are not changed,
     * and RefreshMethod reads type and category back from them, so only the text search is
     * actually reset.
     */
    protected void ResetSearch() {
        try {

            query = "";
            query_CAT = "";
            query_Type = "";

            edtWords.setText("");
            RefreshMethod(1);

        } catch (Exception ex) {
            ex.fillInStackTrace();

        }
    }

    /**
     * Binds the search controls, list and pager, and wires every event that can start a load:
     * reset, pull to refresh, Enter or Search in the text field, the on-screen keyboard, and both
     * spinners.
     */
    void loadMain_Controls() {

        // Uses GENESIS.CurrentProfile, so INI must have run and a profile must exist; the result
        // feeds the TIPS check in RefreshMethod.
        USER_REP_Access = myDB.getSysUserAccess(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.CURRENT_USERCODE, "REP");

        Button btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(v -> ResetSearch());


        edtWords = findViewById(R.id.edtWords);
        spType = findViewById(R.id.spType);
        spCategory = findViewById(R.id.spCategory);


        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);

        // Cards flow left to right, wrap onto new rows and are centred in each row.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.CENTER);

        listDoc.setLayoutManager(layoutManager);

        // Pull to refresh hides its own indicator at once, since progress is shown by
        // dlg.StatusView in RefreshMethod, and reloads the page last requested rather than page 1.
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    swipeRefreshLayout.setRefreshing(false);
                    RefreshMethod(last_page);
                }
        );


        // Only the key-down of Enter or Search starts a search from page 1; returning true
        // consumes that event, and other keys fall through to default handling.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        return true;
                }
            }
            return false;
        });
        // Shows the initial query, which INI left as an empty string.
        edtWords.setText(query);
        // Tapping the field opens the full keyboard; its callback map carries the status at key 0,
        // a message at key 1 and the typed text at key 2. Status "0" searches for that text from
        // page 1, any other status shows the message.
        edtWords.setOnClickListener(v -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> m) {
                        String Status = Utils.Number_Map_String(m, 0);
                        String Message = Utils.Number_Map_String(m, 1);
                        String Data = Utils.Number_Map_String(m, 2);
                        if (Status.equalsIgnoreCase("0")) {

                            edtWords.setText(Data);
                            query = Data;

                            RefreshMethod(1);

                            edtWords.requestFocus();

                        } else {
                            curActivity.dlg.ErrorDialog(Message);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(error.getMessage());
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(ex.getMessage());
            }
        });

        // Category changes reload from page 1 unless the type listener is in the middle of
        // replacing the category list.
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (!suppressCategoryRefresh) {
                    RefreshMethod(1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // A type change picks its category choices, each written as a code and a label: two for
        // EVENT, four for SPONSOR and five for every other type, each list starting with ALL.
        spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                query_Type = Utils.StripCode(spType.getSelectedItem().toString());

                String[] items;
                switch (query_Type) {
                    case "EVENT":
                        items = new String[]{
                                "ALL - ALL",
                                "GENERAL - General"
                        };
                        break;
                    case "SPONSOR":
                        items = new String[]{
                                "ALL - ALL",
                                "GENERAL - General",
                                "STOCK - Products",
                                "ACCOUNT - Accounts"
                        };
                        break;
                    default:
                        items = new String[]{
                                "ALL - ALL",
                                "STOCK - Stock Control",
                                "ACCOUNT - Account Profiles",
                                "DOCUMENT - Documents",
                                "CORE - Core System"
                        };
                        break;
                }
                // Block the category listener while its adapter is replaced; refresh once afterwards
                suppressCategoryRefresh = true;
                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item,
                        items);
                arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spCategory.setAdapter(arrayAdapter);
                spCategory.setSelection(0);
                // The posted runnable runs after the current main-thread work, so category
                // selection callbacks delivered before it are ignored; the runnable then clears
                // the flag and does one load.
                new Handler(Looper.getMainLooper()).post(() -> {
                    suppressCategoryRefresh = false;
                    RefreshMethod(1);
                });

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Picks the starting type from the TYPE extra: SPONSOR selects index 1, EVENT index 2,
        // anything else index 0. The selection fires the listener above, which builds the
        // categories and does the first load.
        switch (query_Type) {
            case "SPONSOR":
                spType.setSelection(1);
                break;
            case "EVENT":
                spType.setSelection(2);
                break;
            default:
                spType.setSelection(0);
                break;
        }

        edtWords.requestFocus();
    }


    /**
     * Opens the article whose id is in the RECID extra. A missing or non-positive id (getIntExtra
     * defaults to 0) or an id for which the database returns null does nothing; exceptions are
     * only logged.
     */
    public void NotificationProcess(Intent it) {
        try {
            // onNewIntent can reach here too, so curActivity is set in case it is still null.
            if (curActivity == null) {
                curActivity = this;
            }
            Log.d("RECEIVER", "Notification Process");
            if (it != null) {
                int RECID = it.getIntExtra("RECID", 0);
                if (RECID > 0) {
                    NewsArticles aux = myDB.getNewsArticle(RECID);
                    if (aux != null) {
                        ViewNewsArticle(aux);
                    }
                }


            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "NotificationProcess error", ex);
        }

    }

    /**
     * Replacing the stored intent keeps getIntent pointing at the latest one; the new article id
     * is then handled at once.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        Log.i("GENESIS-SYSTEMS", "New Intent Data");
        NotificationProcess(intent);
    }

    /**
     * The order matters: myDB is needed by loadMain_Controls and NotificationProcess, INI supplies
     * query_Type before loadMain_Controls switches on it, and the notification is processed last
     * so the article dialog opens over a ready screen. IniStatus sits outside the try so it runs
     * even when setup throws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_room);

        try {


            curActivity = this;
            myDB = hubDB.getInstance(curActivity);

            Binding();
            INI();
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();

            NotificationProcess(getIntent());
        } catch (Exception ex) {

            dlg.ErrorDialog(ex.getMessage());

        }

        IniStatus();
    }

    /**
     * Cancels a running search so its callback does not touch the views of a destroyed activity,
     * and dismisses the article dialog, since a dialog still showing when its activity is
     * destroyed leaks its window.
     */
    @Override
    protected void onDestroy() {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        if (dialog_view != null && dialog_view.isShowing()) {
            dialog_view.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Builds the footer and pager buttons. With pages, the footer shows PAGE_NUM/TOTAL_PAGES from
     * the database helper and buttons show around iPage; limit = iPage + 2 lets the loop add only
     * the next page. With 10 pages and iPage 4: <<, 3, 4, 5, >>. With iPage 10: <<, 9, 10 and no
     * >>. With iPage 1: 1, 2, >>. A single page gets the footer but no buttons; with no pages the
     * footer shows the size of list.
     */
    private void ShowPagination(int iPage, List<NewsArticles> list) {
        if (myDB.TOTAL_PAGES > 0) {

            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));


            vwPager.removeAllViews();
            // One LayoutParams instance with 5-pixel margins is shared by every button added
            // below.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            lp.setMargins(5, 5, 5, 5);

            if (myDB.TOTAL_PAGES > 0) {
                if (myDB.TOTAL_PAGES == 1) {
                } else {
                    if (iPage <= myDB.TOTAL_PAGES) {
                        int limit = iPage + 2;

                        if (iPage > 1) {
                            Button btnFirst = new Button(curActivity);
                            btnFirst.setLayoutParams(lp);
                            // Each button stores its target page in its tag, and the click handler
                            // casts the tag back to int, so one listener shape serves every
                            // button.
                            btnFirst.setTag(1);
                            btnFirst.setText("<<");
                            btnFirst.setHint("First Page");
                            btnFirst.setOnClickListener((View v) -> {
                                        int iPage1 = (int) v.getTag();
                                        RefreshMethod(iPage1);
                                    }
                            );

                            vwPager.addView(btnFirst);

                            Button btnPrev = new Button(curActivity);
                            btnPrev.setLayoutParams(lp);
                            btnPrev.setTag(iPage - 1);
                            btnPrev.setText(String.valueOf((iPage - 1)));
                            btnPrev.setHint("Page " + (iPage - 1));
                            btnPrev.setOnClickListener((View v) -> {
                                        int iPage1 = (int) v.getTag();
                                        RefreshMethod(iPage1);
                                    }
                            );


                            vwPager.addView(btnPrev);


                        }

                        // The current page uses the accent style and gets no click listener, as it
                        // is the page already shown.
                        int style = R.style.buttonAccent;
                        Button btnCurrent = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                        btnCurrent.setLayoutParams(lp);
                        btnCurrent.setTag(iPage);
                        btnCurrent.setText(String.valueOf((iPage)));
                        btnCurrent.setHint("Page " + (iPage));

                        vwPager.addView(btnCurrent);


                        // Stops early when the next page would pass TOTAL_PAGES.
                        for (int i = iPage + 1; i < limit; i++) {
                            if (i > myDB.TOTAL_PAGES) {
                                break;
                            }
                            Button btn = new Button(curActivity);
                            btn.setLayoutParams(lp);
                            btn.setTag(i);
                            btn.setText(String.valueOf((i)));
                            btn.setHint("Page " + (i));
                            btn.setOnClickListener((View v) -> {
                                        int iPage1 = (int) v.getTag();
                                        RefreshMethod(iPage1);
                                    }
                            );
                            vwPager.addView(btn);


                        }


                        // The last-page button appears only when there are pages after the current
                        // one; its tag is TOTAL_PAGES.
                        if (iPage < myDB.TOTAL_PAGES) {

                            Button btnLast = new Button(curActivity);
                            btnLast.setLayoutParams(lp);
                            btnLast.setTag(myDB.TOTAL_PAGES);
                            btnLast.setText(">>");
                            btnLast.setHint("Last Page");
                            btnLast.setOnClickListener((View v) -> {
                                        int iPage1 = (int) v.getTag();
                                        RefreshMethod(iPage1);
                                    }
                            );
                            vwPager.addView(btnLast);

                        }

                    }
                }

            }
        } else {

            txtFooter.setText(Utils.fromHtml("Records <b>" + list.size() + "</b>"));
            vwPager.removeAllViews();
        }


    }

    /**
     * Single entry point for loading a page. It disposes the previous search so an older, slower
     * result cannot replace a newer one, and records iPage in last_page for pull to refresh.
     */
    private void RefreshMethod(int iPage) {
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
        last_page = iPage;


        if (query == null) {
            query = "";
        }

        // Type and category are always taken from the spinners here, so they override values set
        // in INI or ResetSearch; the category ALL is sent as an empty string.
        query_Type = Utils.StripCode(spType.getSelectedItem().toString());


        query_CAT = Utils.StripCode(spCategory.getSelectedItem().toString());

        if (query_CAT.equalsIgnoreCase("ALL")) {
            query_CAT = "";
        }


        // Hidden again in onNext once results arrive, and by the error handling inside it.
        dlg.StatusView(true, "Loading articles...");

        // Runs on an io thread via subscribeOn. An exception inside is caught and the list built
        // so far is returned instead of reaching onError.
        Observable<List<NewsArticles>> obsTask = Observable.fromCallable(() -> {
            List<NewsArticles> results = new ArrayList<>();
            try {

                // TIPS are only listed for privileged users or users with report view access
                if (query_Type.equalsIgnoreCase("TIPS")) {
                    // These two hard-coded user codes skip the check; everyone else needs "Y" at
                    // key 1 of USER_REP_Access, otherwise an empty list is returned and the empty
                    // view shows.
                    if (!GENESIS.CURRENT_USERCODE.equalsIgnoreCase("ROOT") && !GENESIS.CURRENT_USERCODE.equalsIgnoreCase("JANEDOE")) {
                        String REP_View_Access = Utils.Number_Map_String(USER_REP_Access, 1);
                        if (!REP_View_Access.equalsIgnoreCase("Y")) {
                            return results;
                        }
                    }
                }
                // Passes the type, category code, search text and page built above, with 0 as the
                // last argument.
                results = myDB.searchNewsArticles(query_Type, query_CAT, query, iPage, 0);


            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
            return results;
        });


        // Results are delivered on the main thread, where the pager, list and empty view are
        // updated.
        obsTask.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<NewsArticles>>() {

                                                                                                    @Override
                                                                                                    public void onSubscribe(Disposable disposable) {
                                                                                                        searchDisposable = disposable;
                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onNext(List<NewsArticles> result) {
                                                                                                        dlg.StatusView(false, "");
                                                                                                        try {


                                                                                                            // Pager first, then a fresh adapter on the list; the
                                                                                                            // click handlers index into this same result list,
                                                                                                            // so positions match the adapter's data.
                                                                                                            ShowPagination(iPage, result);

                                                                                                            objAdapter = new RecyclerNewsArticleAdapter(result);
                                                                                                            listDoc.setAdapter(objAdapter);


                                                                                                            objAdapter.setOnClickListener(new RecyclerNewsArticleAdapter.ClickListener() {
                                                                                                                @Override
                                                                                                                public void onItemClick(View v, int position) {

                                                                                                                    try {
                                                                                                                        NewsArticles aux = result.get(position);
                                                                                                                        ViewNewsArticle(aux);
                                                                                                                    } catch (Exception ex) {
                                                                                                                        ex.fillInStackTrace();
                                                                                                                    }


                                                                                                                }

                                                                                                                // A card's view action opens the report viewer for
                                                                                                                // REPORT articles whose template is found for the
                                                                                                                // profile's company and branch and the article's
                                                                                                                // ACTION_SUB_FORM, passing launchActivity for the
                                                                                                                // result.
                                                                                                                @Override
                                                                                                                public void onViewClick(View v, NewsArticles aux) {

                                                                                                                    try {

                                                                                                                        curActivity.dlg.StatusView(true, "Please wait...");
                                                                                                                        if (GENESIS.CurrentProfile == null) {
                                                                                                                            return;
                                                                                                                        }

                                                                                                                        if (aux != null) {
                                                                                                                            if (aux.ACTION.equalsIgnoreCase("REPORT")) {
                                                                                                                                ReportTemplate aux_Template = myDB.getReportTemplate(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, aux.ACTION_SUB_FORM);

                                                                                                                                if (aux_Template != null) {
                                                                                                                                    Utils.OpenReportViewer(curActivity, aux_Template, launchActivity);
                                                                                                                                }
                                                                                                                            }
                                                                                                                        }

                                                                                                                        curActivity.dlg.StatusView(false, "");


                                                                                                                    } catch (Exception ex) {
                                                                                                                        ex.fillInStackTrace();
                                                                                                                        curActivity.dlg.StatusView(false, "");
                                                                                                                    }


                                                                                                                }

                                                                                                                @Override
                                                                                                                public void onItemLongClick(View v, int position) {


                                                                                                                }
                                                                                                            });

                                                                                                            // An empty result shows the empty view instead of
                                                                                                            // the list.
                                                                                                            ShowRecords(!result.isEmpty());


                                                                                                            // A non-empty DBERROR on the database helper is
                                                                                                            // shown after the list is updated.
                                                                                                            if (!myDB.DBERROR.isEmpty())
                                                                                                                dlg.ErrorDialog(myDB.DBERROR);


                                                                                                        } catch (Exception ex) {
                                                                                                            // On an exception while updating, the list is
                                                                                                            // hidden, the progress view is cleared and the
                                                                                                            // message is shown.
                                                                                                            ShowRecords(false);
                                                                                                            dlg.StatusView(false, "");
                                                                                                            dlg.ErrorDialog(ex.getMessage());

                                                                                                        }


                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onError(Throwable e) {
                                                                                                        dlg.ErrorDialog(e.getMessage());

                                                                                                    }

                                                                                                    @Override
                                                                                                    public void onComplete() {

                                                                                                    }
                                                                                                }


        );

    }

    /**
     * Shows one article in a full-screen dialog, first closing any article dialog still open; a
     * null article does nothing.
     */
    void ViewNewsArticle(final NewsArticles aux) {
        if (aux != null) {
            if (dialog_view != null && dialog_view.isShowing()) {
                dialog_view.dismiss();
            }

            dialog_view = new GenesisDialog(curActivity, Gravity.CENTER, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog_view.setContentView(R.layout.dlg_news_body);

            TextView articleTitle = dialog_view.findViewById(R.id.title);
            TextView articleDate = dialog_view.findViewById(R.id.articleDate);
            TextView articleAuthor = dialog_view.findViewById(R.id.articleAuthor);
            TextView articleBody = dialog_view.findViewById(R.id.articleBody);
            ImageView articleImage = dialog_view.findViewById(R.id.articleImage);

            ImageButton btnClose = dialog_view.findViewById(R.id.btnClose);
            Button btnAction = dialog_view.findViewById(R.id.btnAction);

            btnClose.setOnClickListener((V)-> dialog_view.dismiss());

            // The action button shows only for REPORT articles, and its handler repeats the same
            // check before opening the report.
            if (aux.ACTION.equalsIgnoreCase("REPORT")) {
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setText(Utils.fromHtml("Open Spreadsheet"));
            } else {
                btnAction.setVisibility(View.GONE);
            }

            btnAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {

                        curActivity.dlg.StatusView(true, "Please wait...");
                        if (GENESIS.CurrentProfile == null) {
                            return;
                        }

                        if (aux.ACTION.equalsIgnoreCase("REPORT")) {
                            // Looks the template up by the profile's company and branch and the
                            // article's ACTION_SUB_FORM; when none is found nothing opens.
                            ReportTemplate aux_Template = myDB.getReportTemplate(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, aux.ACTION_SUB_FORM);
                            if (aux_Template != null) {
                                Utils.OpenReportViewer(curActivity, aux_Template, launchActivity);
                            }
                        }

                        curActivity.dlg.StatusView(false, "");


                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        curActivity.dlg.StatusView(false, "");
                    }
                }
            });


            articleTitle.setText(Utils.fromHtml(aux.TITLE));
            // The creation time is parsed with the yyyy/MM/dd HH:mm:ss pattern and shown as a
            // relative time after a timer symbol.
            articleDate.setText(Utils.fromHtml("&#x23F2;" + Utils.getTimeAgo(aux.CREATED_DTO, "yyyy/MM/dd HH:mm:ss")));
            articleAuthor.setText(Utils.fromHtml("By <strong>" + aux.AUTHOR + "</strong>"));
            articleBody.setText(Utils.fromHtml(aux.BODY));
            try {
                // An image is loaded only when a URL is given; exceptions from the call are caught
                // so the article still shows.
                if (!aux.IMAGE_URL.isEmpty()) {
                    Utils.DisplayImage(curActivity, aux.IMAGE_URL, articleImage);
                }
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

            // The full status view is hidden once the dialog is on screen.
            dialog_view.setOnShowListener(dialog -> dlg.StatusFullView(false, ""));
            dialog_view.show();
        }
    }

    /**
     * Registered as a field initializer so it exists before the activity is started, which
     * registerForActivityResult requires. A RESULT_OK reply with Status "0" shows its message as a
     * success, "1" as an error, and "XX" passes "XX" back to this screen's own caller and closes
     * it; other statuses, including none, do nothing.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == RESULT_OK) {
                            // There are no request codes
                            Intent data = result.getData();
                            if (data != null) {

                                String Status = "", Message = "";

                                Bundle extras = data.getExtras();

                                if (extras != null) {
                                    if (extras.containsKey("Status")) {
                                        Status = extras.getString("Status");
                                    }
                                    if (extras.containsKey("Message")) {
                                        Message = extras.getString("Message");
                                    }

                                    // When both keys are present, MSG takes precedence over
                                    // Message.
                                    if (extras.containsKey("MSG")) {
                                        Message = extras.getString("MSG");
                                    }
                                }
                                switch (Objects.requireNonNull(Status).trim()) {
                                    case "0":
                                        if (!Objects.requireNonNull(Message).isEmpty()) {
                                            dlg.SuccessDialog(Message);
                                        }
                                        break;
                                    case "1":
                                        if (!Objects.requireNonNull(Message).isEmpty()) {
                                            dlg.ErrorDialog(Message);
                                        }
                                        break;
                                    case "XX":
                                        Intent dataIntent = new Intent();
                                        dataIntent.putExtra("Status", "XX");
                                        dataIntent.putExtra("Message", "");
                                        curActivity.setResult(RESULT_OK, dataIntent);
                                        curActivity.finish();
                                        break;
                                }
                            }
                        }

                    });



}
