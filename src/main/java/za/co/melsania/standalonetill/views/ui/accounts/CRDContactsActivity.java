/*
 * Shows a paged, searchable list of contacts for one account passed in by the caller, and lets the
 * user dial a contact or open a chat link for them. onCreate reads the account, binds the views,
 * and starts the first search. Every later reload goes through RefreshMethod, which runs the query
 * on the single scheduler and on the main thread rebuilds the adapter, the pager buttons and the
 * empty view. Searches, the import task and the pager buttons all feed back into RefreshMethod.
 * Subscriptions share one CompositeDisposable, which onDestroy disposes, and the database handles
 * are closed on pause and on destroy.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDContact;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerCRDContactAdapter;

/**
 * Every exit path goes through Out or the "XX" branch of launchActivity, so the caller always gets
 * RESULT_OK with a "Status" extra.
 */
public class CRDContactsActivity extends MyAppActivity {
    // Screen Variables
    private MyAppActivity curActivity;
    /**
     * Shows "current/total" when the query reports pages, or a plain record count otherwise.
     */
    TextView txtFooter;
    /**
     * Search text passed to the query; it starts from the "WORD" extra and is replaced whenever
     * the user submits new text.
     */
    private String query;
    /**
     * Opened in onCreate and closed in CloseAllDB; nothing else in this class reads it.
     */
    hubDB myDB;
    private accountDB ACCDB;
    /**
     * Holds every search and import subscription so onDestroy can cancel all of them at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest search only, so a new search can cancel the one still running before it starts.
     */
    private Disposable searchDisposable;
    /**
     * Page number of the latest request, so a swipe refresh reloads the page being viewed rather
     * than page 1.
     */
    private int last_page = 1;
    /**
     * Page size passed to the search, so each page holds at most 10 contacts.
     */
    private final int pagemax = 10;

    private View EmptyView;
    private TextView MessageEmpty;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;
    /**
     * The account whose contacts are listed; its CO, Branch and Account fields form the search
     * key, and its Name fills the heading.
     */
    private CRDMaster CRD;

    /**
     * Returns Status "0" to the caller. The back button and the power icon both end here, so the
     * caller cannot tell which one closed the screen.
     */
    void Out() {
        Intent output = new Intent();
        output.putExtra("Status","0");
        curActivity.setResult(Activity.RESULT_OK, output);
        curActivity.finish();
    }

    /**
     * Reads the optional "WORD" search text and the required "CRDMASTER" account. finish() does
     * not return from onCreate, so onCreate stops the setup steps after INI itself when CRD is
     * null; loadHeader_Controls also checks CRD for null.
     */
    void INI() {
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("WORD")) {
                query = bundle.getString("WORD");
            }
            if (bundle.containsKey("CRDMASTER")) {
                CRD = (CRDMaster) bundle.get("CRDMASTER");
            }
        }
        if (CRD == null) {
            Out();
        }
        if(GENESIS.NeedsRestart())
        {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
    }


    /**
     * The heading reads as the account name in bold followed by "Contacts".
     */
    void loadHeader_Controls() {
        final ImageView btnPower = (ImageView) findViewById(R.id.btnPower);
        TextView lblHeading = (TextView) findViewById(R.id.txtHeader);

        if (CRD != null) {
            lblHeading.setText(Utils.fromHtml("<b>"+CRD.Name+"</b> Contacts"));
        }
        btnPower.setOnClickListener(v -> Out());


    }

    /**
     * Must run before the first ShowRecords call, which uses both views.
     */
    void loadEmpty_Controls() {
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = (TextView) findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }
    /**
     * Sets the same message every time, then shows either the list or the empty view but never
     * both.
     */
    private void ShowRecords(boolean bShow) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));
        if(bShow){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ends by starting the first search on page 1 with the text from the "WORD" extra, so the list
     * fills as soon as the screen opens.
     */
    void loadMain_Controls() {
        ImageButton btnMenu = (ImageButton) findViewById(R.id.btnMenu);
        btnMenu.setOnClickListener(it->PageOptions());

        edtWords = (TextInputEditText) findViewById(R.id.edtWords);
        listDoc = (RecyclerView) findViewById(R.id.lstEvents);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        vwPager = (LinearLayout) findViewById(R.id.pagePager);
        txtFooter = (TextView) findViewById(R.id.txtFooter);
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(()-> {
            // Stops the swipe spinner at once, since RefreshMethod shows its own loading status.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Only key-down events are handled, so the matching key-up of Enter falls through to the
        // default handling.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_ENTER:
                        // A submitted search always starts again from page 1, because the old page
                        // number may not exist for the new text.
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        return true;
                    default:
                        break;
                }
            }
            // Returning false leaves every other key to the editor, so normal typing still works.
            return false;
        });

        // Shows the search text that arrived in the intent, so the box agrees with the query that
        // the first search uses.
        edtWords.setText(query);
        // Tapping the box opens the app's full keyboard instead of relying only on the system one.
        edtWords.setOnClickListener(v-> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override public void onActionComplete(SparseArray<String> result) {
                        // The callback reports its result by index: 0 is the status, 1 the message
                        // and 2 the typed words.
                        final String status = Utils.Number_Map_String(result, 0);
                        final String msg = Utils.Number_Map_String(result, 1);
                        String words = Utils.Number_Map_String(result, 2);

                        // Status "0" means the user confirmed the text; it is written back to the
                        // box and searched from page 1. Any other status shows the message as an
                        // error.
                        if(status.equalsIgnoreCase("0")) {
                            edtWords.setText(words);
                            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(msg);
                        }
                    }

                    @Override public void onActionError(Throwable e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });
            }catch (Exception e){
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });
        // Focus goes to the search box after the first search is queued, so the user can type at
        // once.
        RefreshMethod(1);
        edtWords.requestFocus();
    }

    /**
     * Each close has its own try so that a failure closing the first handle does not leave the
     * second open; both failures are swallowed.
     */
    void CloseAllDB() {
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch(Exception e){
            e.fillInStackTrace();
        }
        try {
            if (ACCDB != null) {
                ACCDB.close();
            }
        } catch(Exception e){
            e.fillInStackTrace();
        }
    }

    /**
     * The layout must be set before any findViewById call in the load steps, and curActivity must
     * be set before INI, because Out and the dialogs go through it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(za.co.melsania.standalonetill.R.layout.activity_crdcontacts);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(this);
            ACCDB=accountDB.getInstance(curActivity);
            Binding();
            INI();
            // INI has already called finish when there is no account; returning here keeps the
            // load steps from dereferencing a null CRD.
            if (CRD == null) {
                return;
            }
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            // Any failure during setup is shown as a friendly message instead of crashing the
            // screen.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Registered as a field initializer, so it exists before the activity is started, as the
     * Activity Result API requires. The dial and chat intents are launched through it.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Results other than RESULT_OK are ignored, and so is an OK result with no
                    // data.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                    String resultText = "";
                    String resultStatus = "";
                    String resultMsg = "";
                    // There are no request codes
                    Intent data = result.getData();
                    if (data == null) return;
                    Bundle bnd = data.getExtras();

                    if(bnd !=null) {
                        if(bnd.containsKey("Text")){
                            resultText = bnd.getString("Text");
                        }
                        if(bnd.containsKey("Status")){
                            resultStatus = bnd.getString("Status");
                        }
                        if(bnd.containsKey("Message")){
                            resultMsg = bnd.getString("Message");
                        }
                        // "MSG" is read after "Message", so when both extras are present "MSG"
                        // wins.
                        if(bnd.containsKey("MSG")){
                            resultMsg = bnd.getString("MSG");
                        }
                    }
                    // A missing status stays as "", which matches no case, so nothing happens.
                    String status = Objects.requireNonNull(resultStatus).trim();
                    switch (status) {
                        // "0" and "1" only show a dialog when there is a message; an empty message
                        // is a silent success or failure.
                        case "0":
                            if (!Objects.requireNonNull(resultMsg).isEmpty()) {
                                dlg.SuccessDialog(resultMsg);
                            }
                            break;
                        case "1":
                            if (!Objects.requireNonNull(resultMsg).isEmpty()) {
                                dlg.ErrorDialog(resultMsg);
                            }
                            break;
                        // "XX" is passed on to this screen's caller with an empty message, so a
                        // close request from a launched screen goes up the chain instead of
                        // stopping here.
                        case "XX":
                            Intent output = new Intent();
                            output.putExtra("Status","XX");
                            output.putExtra("Message","");
                            curActivity.setResult(Activity.RESULT_OK, output);
                            curActivity.finish();
                            break;
                    }
                    }
                }
            });
    /**
     * Back leaves through Out so the caller still gets Status "0".
     */
    @Override
    public void onBackPressed() {
        Out();
    }

    @Override
    public void onDestroy() { disposables.dispose(); super.onDestroy(); CloseAllDB(); }
    /**
     * Database handles are closed on every pause, not only at destroy.
     */
    @Override
    public void onPause() { super.onPause(); CloseAllDB(); }

    /**
     * Builds the pager from ACCDB.TOTAL_PAGES and ACCDB.PAGE_NUM, which the last search leaves
     * set, while the buttons themselves use the requested page. Example with 5 pages on page 3:
     * footer "3/5", then buttons "<<" (page 1), "2", an accented "3", "4" and ">>" (page 5).
     */
    private void ShowPagination(int page, List<CRDContact> alist){
        // With no page count the footer shows the number of rows returned and the pager is
        // emptied.
        if(ACCDB.TOTAL_PAGES>0) {
            txtFooter.setText(Utils.fromHtml("<b>" + ACCDB.PAGE_NUM + "/" + ACCDB.TOTAL_PAGES + "</b>"));

            vwPager.removeAllViews();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);

            // A single page gets the "1/1" footer but an empty pager, since there is nowhere to
            // go.
            if((ACCDB.TOTAL_PAGES>0)&&(ACCDB.TOTAL_PAGES!=1)&&(page<=ACCDB.TOTAL_PAGES)){
                // The next-pages loop stops before page + 2, so at most one following page is
                // shown; on page 1 of 5 that gives an accented "1", then "2" and ">>".
                int max_pages = page + 2;
                int max_first =1;
                int max_last;
                boolean bfirst = false;
                // First-page and previous-page buttons only appear after page 1. Each button
                // carries its target page in its tag, and the click handler reads the tag back.
                if(page>1){
                    bfirst = true;

                    //First Page button
                    Button btnPage = new Button(curActivity);
                    btnPage.setLayoutParams(layoutParams);
                    btnPage.setTag(max_first);
                    btnPage.setText("<<");
                    btnPage.setHint("First Page");

                    btnPage.setOnClickListener(v -> {
                        int page_num = (int) v.getTag();
                        RefreshMethod(page_num);
                    });
                    vwPager.addView(btnPage);

                    //Previous Pages
                    for (int cntx = (page - 1); cntx < page; cntx++) {
                        // The loop starts at page - 1, so exactly one earlier page is shown; on
                        // page 4 that is "3".
                        if(cntx >0) {
                            Button btnPagex = new Button(curActivity);
                            btnPagex.setLayoutParams(layoutParams);
                            btnPagex.setTag(cntx);
                            btnPagex.setText(String.valueOf(cntx));
                            btnPagex.setHint("Page " + cntx);

                            btnPagex.setOnClickListener(v -> {
                                int page_num = (int) v.getTag();
                                RefreshMethod(page_num);
                            });
                            vwPager.addView(btnPagex);
                        }
                    }
                }

                //Current Page
                if(bfirst){
                    // The current page uses the accent style and has no click listener, so tapping
                    // it does not reload.
                    Button btnPage = new Button(
                            new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent),
                            null, za.co.melsania.standalonetill.R.style.buttonAccent);
                    btnPage.setLayoutParams(layoutParams);
                    btnPage.setTag(page);
                    btnPage.setText(String.valueOf(page));
                    btnPage.setHint("Page " + page);

                    vwPager.addView(btnPage);
                }
                else{
                    if(page == ACCDB.TOTAL_PAGES) {
                        Button btnPage = new Button(
                                new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent),
                                null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnPage.setLayoutParams(layoutParams);
                        btnPage.setTag(page);
                        btnPage.setText(String.valueOf(page));
                        btnPage.setHint("Page " + page);

                        vwPager.addView(btnPage);
                    } else {
                        Button btnPage = new Button(
                                new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent),
                                null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnPage.setLayoutParams(layoutParams);
                        btnPage.setTag(page);
                        btnPage.setText(String.valueOf(page));
                        btnPage.setHint("Page " + page);

                        vwPager.addView(btnPage);
                    }
                }

                //Next Pages
                for (int cntx = (page + 1); cntx < max_pages; cntx++) {
                    // Pages past the total are skipped, so on the last page no next button or ">>"
                    // is added.
                    if(cntx <=ACCDB.TOTAL_PAGES) {
                        Button btnPagex = new Button(curActivity);
                        btnPagex.setLayoutParams(layoutParams);
                        btnPagex.setTag(cntx);
                        btnPagex.setText(String.valueOf(cntx));
                        btnPagex.setHint("Page " + cntx);

                        btnPagex.setOnClickListener(v -> {
                            int page_num = (int) v.getTag();
                            RefreshMethod(page_num);
                        });
                        vwPager.addView(btnPagex);
                    }
                }

                // The last-page button targets TOTAL_PAGES; on page 4 of 5 both "5" and ">>" lead
                // to page 5.
                if(page<ACCDB.TOTAL_PAGES) {
                    max_last = ACCDB.TOTAL_PAGES;
                    Button btnPage1 = new Button(curActivity);
                    btnPage1.setLayoutParams(layoutParams);
                    btnPage1.setTag(max_last);
                    btnPage1.setText(">>");
                    btnPage1.setHint("Last Page");

                    btnPage1.setOnClickListener(v -> {
                        int page_num = (int) v.getTag();
                        RefreshMethod(page_num);
                    });
                    vwPager.addView(btnPage1);
                }
            }
        }else{
            // Shows the count of rows on this page only.
            txtFooter.setText(Utils.fromHtml("Records <b>"+alist.size()+"</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * last_page is set before the query so a swipe refresh repeats this page. The query runs on
     * the single thread, and the list is rebuilt on the main thread.
     */
    private void RefreshMethod(int page) {
        // Set before the query, so the swipe handler uses this page even if the search later
        // fails.
        last_page=page;
        // Guards a missing "WORD" extra, so the search always gets a string.
        if(query == null) query ="";
        // The loading status is cleared in onNext or in onError, whichever ends this search.
        dlg.StatusView(true,"Loading Records...");
        // Disposing the earlier search keeps its result from arriving after this one and replacing
        // the newer list.
        if (searchDisposable != null) searchDisposable.dispose();
        // The query field is read when the callable runs on the single thread, not when RefreshMethod
        // is called.
        Observable.fromCallable(() -> ACCDB.searchCRDContacts(CRD.CO,CRD.Branch,CRD.Account,query,page,pagemax))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CRDContact>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The search is added to disposables so onDestroy can cancel it, and it is
                        // also kept as searchDisposable so the next search can cancel it.
                        disposables.add(d);
                        searchDisposable = d;
                    }
                    @Override
                    public void onNext(List<CRDContact> result) {
                        try {
                            // The pager is drawn from the page this call asked for, which the
                            // button handlers captured.
                            ShowPagination(page, result);
                            // A new adapter is made for each result; the click handlers below read
                            // rows from this same list by position.
                            final RecyclerCRDContactAdapter adapter = new RecyclerCRDContactAdapter(ACCDB, true, result);
                            listDoc.setAdapter(adapter);
                            adapter.setOnClickListener(new RecyclerCRDContactAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    // Row clicks go to Record_Options with the contact from this
                                    // page's list.
                                    CRDContact dto = result.get(position);
                                    if(dto !=null){
                                        try {
                                            Record_Options(dto);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }
                                @Override
                                public void onItemLongClick(View view, int position) {}
                                @Override
                                public void onEditClick(View v, int position) {
                                    CRDContact dto = result.get(position);
                                    if(dto !=null){
                                        try {
                                            EditItem(dto);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }

                                @Override
                                public void onClick01(@NonNull View view, CRDContact dto) {
                                    if (dto != null) {
                                        try {
                                            // Builds a "tel:" URI from the stored cellphone number
                                            // and opens the dialer with it, so the call itself is
                                            // left to the user.
                                            Uri cnt = Uri.parse("tel:" + dto.CELLPHONE);
                                            Intent intent = new Intent(Intent.ACTION_DIAL, cnt);
                                            launchActivity.launch(intent);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }
                                @Override
                                public void onClick02(@NonNull View view, CRDContact dto) {
                                    if (dto != null) {
                                        try {
                                            String myTelephone = dto.CELLPHONE;
                                            // The number is normalized with "27" as the second
                                            // argument before it goes into the chat link, because
                                            // the link needs the number in a form the cellphone
                                            // field may not hold.
                                            myTelephone = Utils.normalizePhoneNumber(myTelephone, "27");
                                            myTelephone = "https://wa.me/" + myTelephone;
                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(myTelephone));
                                            launchActivity.launch(browserIntent);
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }
                            });
                            // An empty page shows the empty view instead of an empty list.
                            ShowRecords((!result.isEmpty()));
                            // The search can report a problem through ACCDB.DBERROR while still
                            // returning a list, so the error is shown after the rows are drawn.
                            if(!ACCDB.DBERROR.isEmpty()){
                                dlg.ErrorDialog(ACCDB.DBERROR);
                            }
                        } catch (Exception e) {
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                        // Runs on both the success and the failure path, so the loading status
                        // never stays up after a result.
                        dlg.StatusView(false, "");
                    }

                    @Override
                    public void onError(Throwable ex) {
                        // A failed query leaves the previous list and pager on screen and only
                        // reports the error.
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }

                    @Override
                    public void onComplete() {}
                });

    }

    void EditItem(CRDContact dto){

    }
    /**
     * Reuses a four-button dialog layout, showing two buttons: "New Contact" and "Import
     * Contacts".
     */
    protected void PageOptions() {
        try{
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);

            TextView lblHeader = (TextView) dialog.findViewById(R.id.title);
            ImageButton btnClose = (ImageButton) dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(it->dialog.dismiss());

            Button btn1 = (Button) dialog.findViewById(R.id.btn1);
            Button btn2 = (Button) dialog.findViewById(R.id.btn2);
            Button btn3 = (Button) dialog.findViewById(R.id.btn3);
            Button btn4 = (Button) dialog.findViewById(R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New Contact"));
            btn2.setText(Utils.fromHtml("Import Contacts"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            // Each button dismisses the menu before acting, so the menu is not left open behind
            // the next dialog.
            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                // Passes null rather than an existing contact.
                EditItem(null);
            });
            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                actImportRecord();
            });

            lblHeader.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Runs the import check on the IO scheduler and returns a status map: index 0 is the status
     * and 1 the message. On the main thread, status "0" shows a success dialog and reloads page 1
     * when it closes, and any other status shows the message as an error.
     */
    void actImportRecord(){
        try{
            curActivity.dlg.StatusView(true, "Please wait...");
            // All failures inside the callable are turned into an "E-0006" result rather than
            // thrown, so onError only sees failures from outside this block.
            Observable.fromCallable(() -> {
                SparseArray<String> result = new SparseArray<>();

                try {
                    // Without a current profile the import stops at once with a not-registered
                    // message.
                    if (GENESIS.CurrentProfile != null) {

                        String oldValue = GENESIS.API_LICENSE_SKIP;
                        // The previous flag value is kept in oldValue so it can be written back
                        // after the network check.
                        GENESIS.API_LICENSE_SKIP="Y";

                            String listCO = GENESIS.CurrentProfile.CO.toUpperCase();
                            String listBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            Utils.IncrementDay(new Date(), - 7);

                            // Returns before any further work when there is no network, with
                            // status "E-0006".
                            if (!Utils.isNetworkConnected(curActivity)) {
                                result.put(0,"E-0006");
                                result.put(1,"Sorry, No Network Connection Found!");
                                return result;
                            }
                            GENESIS.API_LICENSE_SKIP=oldValue;

                            String status = "";
                            if(status.isEmpty()) {
                                result.put(0, "0");
                                if(status.isEmpty()){
                                    result.put(1, "Done, nothing Found To Imported");
                                }else {
                                    result.put(1, "");
                                }
                                return result;
                            }
                            else{
                                result.put(0, "X");
                                result.put(1, "");
                                return result;
                            }

                    } else{
                        result.put(0, "E-0006");
                        result.put(1, "Sorry, App is Not Registered!");
                        return result;
                    }
                }catch (Exception ex) {
                    ex.fillInStackTrace();
                    result.put(0, "E-0006");
                    result.put(1,  UserMessage.friendly(ex));
                    result.put(2, "");
                    return result;
                }
            })
                    .subscribeOn(Schedulers.io()) // Do the work on the IO thread
                    .observeOn(AndroidSchedulers.mainThread()) // Update the UI thread
                    .subscribe(new Observer<SparseArray<String>>() {
                        // Added to disposables so onDestroy cancels the import if the screen goes
                        // away first.
                        @Override public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                        }

                        @Override public void onNext(@NonNull SparseArray<String> result) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                // Reads the status and message by index from the map built in the
                                // callable.
                                final String status = Utils.Number_Map_String(result, 0);
                                final String msg = Utils.Number_Map_String(result, 1);

                                try {
                                    // An empty status is treated as an error too, so only "0"
                                    // counts as success.
                                    if (status.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(msg);
                                    } else {
                                        if (status.equalsIgnoreCase("0")) {
                                            curActivity.dlg.SuccessDialog(msg, new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    // Reloading from page 1 after the dialog closes
                                                    // shows any imported contacts from the start of the
                                                    // list; the error callback reloads the same way.
                                                    RefreshMethod(1);
                                                }

                                                @Override public void onError(Throwable e) {
                                                    RefreshMethod(1);
                                                }
                                            });
                                        } else {
                                            curActivity.dlg.ErrorDialog(msg);
                                        }
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }catch(Exception ex){
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                            }
                        }

                        @Override public void onError(@NonNull Throwable ex) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }

                        @Override public void onComplete() {}
                    });
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    protected void Record_Options(CRDContact dto) { }
}
