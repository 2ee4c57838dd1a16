/*
 * Lists the contacts of one debtor account, passed in the launching intent, with search and page
 * buttons, and lets the user add, edit, dial or message a contact and import the contact list from
 * the server. onCreate opens both databases and reads the intent extras, then builds the header,
 * the empty view and the list. The list is then loaded through RefreshMethod. Searches, saves and
 * imports each run on a background scheduler and report back on the main thread, where their
 * subscriptions join one CompositeDisposable that onDestroy disposes. The save and import
 * callables return a SparseArray whose key 0 holds a status code, where "0" means success, and
 * whose key 1 holds the message to show. Every completed save or import reloads the list through
 * RefreshMethod.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBContact;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerDEBContactAdapter;

/**
 * Screen for one debtor's contacts; the debtor comes from the "DEBMASTER" intent extra and an
 * optional start search from "WORD".
 */
public class DEBContactsActivity extends MyAppActivity {
    TextView txtFooter;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest list search, kept apart from the composite so that a new search can cancel only
     * the one still running.
     */
    private Disposable searchDisposable;
    private accountDB ACCDB;
    private MyAppActivity curActivity;
    hubDB myDB;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listDoc;
    private TextInputEditText edtWords;
    /**
     * Current search text, passed to searchDEBContacts; RefreshMethod turns null into an empty
     * string before searching.
     */
    private String query;
    /**
     * Debtor whose contacts are listed; its CO, Branch and Account select the rows for searching,
     * saving and deleting.
     */
    private DEBMaster DEB;
    private View EmptyView;
    private TextView MessageEmpty;
    private LinearLayout vwPager;
    /**
     * Page last asked of RefreshMethod, stored before the search runs, so that a swipe refresh or
     * a completed save reloads the same page rather than page 1.
     */
    private int last_page = 1;
    /**
     * Rows per page for the on-screen list; the server import uses its own page size of 1000.
     */
    private final int pagemax = 10;
    /**
     * Handles results from activities started here (the dialer and the wa.me link) and from any
     * launched screen that returns Status/Message extras; it must be registered as a field
     * initialiser so it exists before the activity starts.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data == null)
                        return;

                    // Each value stays an empty string when its extra is absent, so a missing
                    // "Status" matches no case and nothing is shown.
                    String txtProfile = "", strStatus = "", strMessage = "";
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        if (extras.containsKey("Text")) txtProfile = extras.getString("Text");
                        if (extras.containsKey("Status")) strStatus = extras.getString("Status");
                        if (extras.containsKey("Message")) strMessage = extras.getString("Message");
                        // "MSG" is read after "Message", so when both are present the "MSG" text
                        // wins.
                        if (extras.containsKey("MSG")) strMessage = extras.getString("MSG");
                    }

                    // "0" shows a success dialog, "1" an error dialog, and both stay silent when
                    // the message is empty; "XX" is passed on to this screen's caller.
                    switch (Objects.requireNonNull(strStatus).trim()) {
                        case "0":
                            if (!Objects.requireNonNull(strMessage).isEmpty()){
                                dlg.SuccessDialog(strMessage);
                            }
                            break;
                        case "1":
                            if (!Objects.requireNonNull(strMessage).isEmpty()){
                                dlg.ErrorDialog(strMessage);
                                return;
                            }
                            break;
                        // Closes this screen and hands Status "XX" with an empty message to the
                        // screen that opened it, so it can react as well.
                        case "XX":
                            Intent intent = new Intent();
                            intent.putExtra("Status", "XX");
                            intent.putExtra("Message", "");
                            curActivity.setResult(Activity.RESULT_OK, intent);
                            curActivity.finish();
                            break;
                    }
                }
            });

    //region #INI# Intent Variables
    void Out(){
        // Returns Status "0" to the caller; the back key, the power button and a missing debtor
        // all leave through here.
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }
    /**
     * Reads the intent extras into query and DEB and must run before the controls are built,
     * because the header and the search box use both values.
     */
    void INI(){
        Bundle filter_params;

        filter_params = getIntent().getExtras();
        if (filter_params != null) {
            if (filter_params.containsKey("WORD")) { query = filter_params.getString("WORD");}
            if (filter_params.containsKey("DEBMASTER")) { DEB = (DEBMaster) filter_params.get("DEBMASTER");}
        }
        // finish() only schedules the close and does not return from onCreate, so the later setup
        // steps still run; loadHeader_Controls checks DEB for null.
        if (DEB == null) Out();
        // Auto Login...
        if (GENESIS.NeedsRestart()) {GENESIS.ini(curActivity, GENESIS.CURRENT_APPID,GENESIS.CURRENT_MODULE);}
    }
    /**
     * Shows the debtor's name in bold in the header and makes the power button leave through Out.
     */
    void loadHeader_Controls() {
        ImageView btnPower = findViewById((R.id.btnPower));
        TextView txtHeader = findViewById((R.id.txtHeader));

        if (DEB != null) {txtHeader.setText(Utils.fromHtml("<b>" + DEB.Name + "</b> Contacts"));}

        btnPower.setOnClickListener(view -> Out());
    }
    /**
     * These views come from the standalonetill resources, while the header and list views come
     * from the shared genesissystems R class.
     */
    void loadEmpty_Controls() {
        EmptyView = findViewById(za.co.melsania.standalonetill.R.id.EmptyForm);
        MessageEmpty = findViewById(za.co.melsania.standalonetill.R.id.txtEmpty);
    }
    /**
     * Toggles between the list and the empty view; the empty message is set again on every call.
     */
    private void ShowRecords(boolean is_show) {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));

        if (is_show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Wires the search box, list, swipe refresh and pager views, then loads page 1, so it must
     * follow loadEmpty_Controls because the first result calls ShowRecords.
     */
    void loadMain_Controls() {
        ImageButton btnMenu;


        btnMenu = findViewById(R.id.btnMenu); btnMenu.setOnClickListener(view -> PageOptions());

        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        vwPager = findViewById(R.id.pagePager);
        txtFooter = findViewById(R.id.txtFooter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(layoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The spinner is cleared at once because RefreshMethod shows its own loading status; the
        // swipe reloads last_page rather than page 1.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        // Enter, numpad Enter and Search are handled only on ACTION_DOWN, so each press searches
        // once; returning true consumes the key and other keys fall through.
        edtWords.setOnKeyListener((view, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_NUMPAD_ENTER:
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH:
                        // A new search always restarts at page 1, since the old page number may be
                        // past the end of the new result.
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });
        // Setting the text here does not trigger the key listener, so the initial search comes
        // only from the RefreshMethod(1) call below.
        edtWords.setText(query);
        // Tapping the box opens the full-screen keyboard instead of typing in place; its callback
        // map holds the status at 0, an error message at 1 and the typed text at 2.
        edtWords.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> messageMap) {

                        String strStatus, strMessage, strText;
                        // Status "0" means the keyboard accepted text, which then becomes the
                        // query for a page-1 search; any other status shows the message at key 1.
                        strStatus = Utils.Number_Map_String(messageMap, 0);
                        strMessage = Utils.Number_Map_String(messageMap, 1);
                        strText = Utils.Number_Map_String(messageMap, 2);
                        if (strStatus.equalsIgnoreCase("0")) {
                            edtWords.setText(strText);
                            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(strMessage);
                        }
                    }

                    @Override
                    public void onActionError(Throwable throwable) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                    }
                });
            } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
        });

        // The first load of the list.
        RefreshMethod(1);

        edtWords.requestFocus();
    }
    //endregion

    void CloseAllDB() {
        // Each close has its own try, so a failure closing myDB does not stop ACCDB from being
        // closed; the exceptions are dropped.
        try { if(myDB != null) { myDB.close(); } } catch (Exception exception) { exception.fillInStackTrace(); }
        try { if(ACCDB != null) { ACCDB.close(); } } catch (Exception exception) { exception.fillInStackTrace(); }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(za.co.melsania.standalonetill.R.layout.activity_debcontacts);

        try {
            curActivity = this;
            // Both database handles come from getInstance here and are used by every search, save
            // and import below.
            myDB = hubDB.getInstance(this); //ini Instance
            ACCDB = accountDB.getInstance(curActivity); //ini Instance

            Binding();

            // Ini Intent Variables...
            INI();

            // Header first, then the empty view, then the main controls, because loadMain_Controls
            // starts a search whose result uses the empty view.
            loadHeader_Controls();loadEmpty_Controls();loadMain_Controls();
        }
        catch (Exception ex) {dlg.ErrorDialog(UserMessage.friendly(ex));}
    }


    //region #Controls and Others
    @Override
    public void onBackPressed() {
        // Back leaves the same way as the power button, with Status "0".
        Out();
    }
    @Override
    public void onDestroy() {
        // Disposing first cancels any search, save or import still in flight, so that no callback
        // reaches the views or databases of a destroyed screen.
        disposables.dispose();

        super.onDestroy();
        CloseAllDB();
    }
    @Override
    public void onPause() {
        super.onPause();

        // The databases are closed on every pause, not only when the screen is destroyed.
        CloseAllDB();
    }
    /**
     * Builds the footer text and the page buttons from ACCDB.TOTAL_PAGES and ACCDB.PAGE_NUM, which
     * the last searchDEBContacts call left in place; page is the number this screen asked for.
     */
    private void ShowPagination(int page, List<DEBContact> result){

        // With no page count the footer shows how many rows came back and the pager stays empty;
        // otherwise it shows "current/total" in bold.
        if (ACCDB.TOTAL_PAGES> 0) {
            txtFooter.setText(Utils.fromHtml("<b>"+ ACCDB.PAGE_NUM+"/"+ACCDB.TOTAL_PAGES+"</b>"));
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>"+ result.size()+"</b>"));
            vwPager.removeAllViews();
            return;
        }

        // Adding a margin
        vwPager.removeAllViews();
        // All buttons share one params object with a 5-pixel margin on each side and wrap their
        // content.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 5, 5, 5);

        if (ACCDB.TOTAL_PAGES>0) {
            // No buttons are drawn for a single page or for a page past the end; the footer still
            // shows the counts. Example: page 1 of 5 gives buttons 1, 2 and ">>"; page 3 of 6
            // gives "<<", 2, 3, 4 and ">>".
            if (!(ACCDB.TOTAL_PAGES==1 || page> ACCDB.TOTAL_PAGES)) {
                boolean iadded_current = false;
                int i_start = page - 1;
                int i_end = page + 2;

                //Backward up View Pagination
                if (page> 1) {
                    // Only pages after the first get a "<<" button to page 1 and one back button
                    // to page - 1.
                    iadded_current = true;
                    //First Page
                    Button btnFirstPage;
                    btnFirstPage = new Button(curActivity);
                    btnFirstPage.setLayoutParams(params);
                    // The tag holds the target page, and each click listener reads it back from
                    // the view instead of capturing a loop variable.
                    btnFirstPage.setTag(1);
                    btnFirstPage.setText("<<");
                    btnFirstPage.setHint("First Page");
                    btnFirstPage.setOnClickListener(view -> RefreshMethod((Integer) view.getTag()));
                    vwPager.addView(btnFirstPage);
                    //Pages
                    for(int ai = i_start; ai < page; ai++) {
                        // Skips page numbers below 1, which the loop could otherwise produce on
                        // page 1.
                        if (ai> 0) {
                            Button btnPage;
                            btnPage = new Button(curActivity);
                            btnPage.setLayoutParams(params);
                            btnPage.setTag(ai);
                            btnPage.setText(String.valueOf(ai));
                            btnPage.setHint("Page " + ai);
                            btnPage.setOnClickListener(view -> RefreshMethod((Integer) view.getTag()));
                            vwPager.addView(btnPage);
                        }
                    }
                }

                //Current Page
                int btnId_Current = za.co.melsania.standalonetill.R.style.buttonAccent;
                // The current page is drawn with the accent style and gets no click listener; all
                // three branches build the same button.
                if (iadded_current) { //Prior
                    Button btnPage;
                    btnPage = new Button(new ContextThemeWrapper(curActivity, btnId_Current), null, btnId_Current);
                    btnPage.setLayoutParams(params);
                    btnPage.setTag((page));
                    btnPage.setText(String.valueOf(page));
                    btnPage.setHint("Page " + (page));
                    vwPager.addView(btnPage);
                } else {
                    if (page== ACCDB.TOTAL_PAGES) {
                        Button btnPage;
                        btnPage = new Button(new ContextThemeWrapper(curActivity, btnId_Current), null, btnId_Current);
                        btnPage.setLayoutParams(params);
                        btnPage.setTag((page));
                        btnPage.setText(String.valueOf(page));
                        btnPage.setHint("Page " +(page));
                        vwPager.addView(btnPage);
                    } else { //Current Page
                        Button btnPage;
                        btnPage = new Button(new ContextThemeWrapper(curActivity, btnId_Current), null, btnId_Current);
                        btnPage.setLayoutParams(params);
                        btnPage.setTag(page);
                        btnPage.setText(String.valueOf(page));
                        btnPage.setHint("Page "+(page));
                        vwPager.addView(btnPage);
                    }
                }

                //Forward View Current to Potentially the last
                for(int ai=page+1; ai < i_end; ai++) {
                    // Shows at most one page after the current one, because i_end is page + 2 and
                    // the loop stops below it; pages beyond TOTAL_PAGES are skipped.
                    if (ai<= ACCDB.TOTAL_PAGES) {
                        Button btnPage;
                        btnPage = new Button(curActivity);
                        btnPage.setLayoutParams(params);
                        btnPage.setTag(ai);
                        btnPage.setText(String.valueOf(ai));
                        btnPage.setHint("Page " + ai);
                        btnPage.setOnClickListener(view -> RefreshMethod((Integer) view.getTag()));
                        vwPager.addView(btnPage);
                    }
                }

                //Last Page Out of Prior Current View
                if (page< ACCDB.TOTAL_PAGES) {
                    //Last Page
                    Button btnPage;
                    // The ">>" button carries TOTAL_PAGES as its tag and appears only when the
                    // current page is not the last.
                    btnPage = new Button(curActivity);
                    btnPage.setLayoutParams(params);
                    btnPage.setTag((ACCDB.TOTAL_PAGES));
                    btnPage.setText(">>");
                    btnPage.setHint("Last Page");
                    btnPage.setOnClickListener(view -> RefreshMethod((Integer)view.getTag()));
                    vwPager.addView(btnPage);
                }
            }
        }
    }

    /**
     * Loads one page of the debtor's contacts for the current query and rebuilds the list, the
     * footer and the page buttons from the result.
     */
    private void RefreshMethod(int refpage) {
        // Stored before the search starts, so a swipe refresh during a slow search reloads the
        // page that was asked for.
        last_page = refpage;
        if (query == null) {query = "";}
        dlg.StatusView(true, "Loading Records...");
        // Cancels the search still running, so its rows cannot arrive after those of this newer
        // request.
        if (searchDisposable != null) searchDisposable.dispose();

        // The search runs on the single scheduler and its result arrives on the main thread. The
        // subscription is added to disposables so that onDestroy cancels it.
        Observable.fromCallable(() -> ACCDB.searchDEBContacts(DEB.CO, DEB.Branch, DEB.Account, false, query, refpage, pagemax))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DEBContact>>() {
                    // The handle is kept both in the composite, for onDestroy, and in
                    // searchDisposable, for the next call.
                    @Override
                    public void onSubscribe(Disposable d) {disposables.add(d); searchDisposable = d;}
                    @Override
                    public void onNext(List<DEBContact> result) {
                        try {
                            // Pagination is built before the adapter so the footer uses the counts
                            // the search just set on ACCDB.
                            ShowPagination(refpage, result);

                            // A new adapter is made for each result; the click handlers below read
                            // rows from this same result list by position.
                            RecyclerDEBContactAdapter adapter = new  RecyclerDEBContactAdapter(ACCDB, true,result);
                            listDoc.setAdapter(adapter);
                            adapter.setOnClickListener(new RecyclerDEBContactAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    DEBContact sel_obj = result.get(position);
                                    if (sel_obj != null) {
                                        try {Record_Options(sel_obj);}
                                        catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
                                    }
                                }
                                @Override
                                public void onEditClick(View view, int position) {
                                    DEBContact sel_obj = result.get(position);
                                    if (sel_obj != null) {
                                        try {EditItem(sel_obj);}
                                        catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
                                    }
                                }
                                @Override
                                public void onItemLongClick(View view, int position) {}

                                @Override
                                public void onClick01(View view, DEBContact sel_obj) {
                                    if (sel_obj != null) {
                                        try {
                                            // Opens the dialer with the contact's cell number
                                            // filled in; it does not place the call.
                                            Uri call = Uri.parse("tel:" + sel_obj.CELLPHONE);
                                            Intent intent = new Intent(Intent.ACTION_DIAL, call);
                                            launchActivity.launch(intent);
                                        }
                                        catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
                                    }
                                }
                                @Override
                                public void onClick02(View view, DEBContact sel_obj) {
                                    if (sel_obj != null) {
                                        try {
                                            // Opens a wa.me link built from the cell number, which
                                            // Utils.normalizePhoneNumber formats with "27" as its
                                            // second argument.
                                            String cellNe = "https://wa.me/"+ Utils.normalizePhoneNumber(sel_obj.CELLPHONE,"27");
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(cellNe));
                                            launchActivity.launch(i);
                                        }
                                        catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
                                    }
                                }

                            });

                            // An empty result shows the empty view instead of the list.
                            ShowRecords(!result.isEmpty());

                            // ACCDB.DBERROR is checked after the list is shown, so rows that did
                            // load stay visible behind the error dialog.
                            if (!ACCDB.DBERROR.isEmpty()) {dlg.ErrorDialog(ACCDB.DBERROR);}
                        } catch (Exception ex) {ShowRecords(false); dlg.StatusView(false, ""); dlg.ErrorDialog(UserMessage.friendly(ex));}
                        // The loading status is cleared in every case, including after the catch
                        // above.
                        dlg.StatusView(false, "");
                    }
                    @Override
                    public void onError(Throwable throwable) {dlg.StatusView(false, ""); dlg.ErrorDialog(UserMessage.friendly(throwable));}
                    @Override
                    public void onComplete() {}
                });
    }

    /**
     * Opens the contact form; a null OBJ starts a new contact, otherwise the fields are filled
     * from OBJ and saving writes to that same object.
     */
    void EditItem (DEBContact OBJ) {
        try {
            // The dialog is pinned to the top of the screen and spans its width.
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dialog_edit_debcontact);

            TextView title = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            Button button = dialog.findViewById(za.co.melsania.standalonetill.R.id.button);

            // Each text field opens the full-screen keyboard when tapped and copies the accepted
            // text back only when the status at key 0 is "0".
            TextInputEditText txtDebTitle = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtDebTitle);txtDebTitle.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDebTitle, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> messageMap) {

                            String strStatus, strMessage, strText;
                            strStatus = Utils.Number_Map_String(messageMap, 0);
                            strMessage = Utils.Number_Map_String(messageMap, 1);
                            strText = Utils.Number_Map_String(messageMap, 2);
                            if (strStatus.equalsIgnoreCase("0")) {
                                txtDebTitle.setText(strText);
                                txtDebTitle.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
            });
            TextInputEditText txtName = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtName);
            TextInputEditText txtSurname = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtSurname);txtSurname.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSurname, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> messageMap) {

                            String strStatus, strMessage, strText;
                            strStatus = Utils.Number_Map_String(messageMap, 0);
                            strMessage = Utils.Number_Map_String(messageMap, 1);
                            strText = Utils.Number_Map_String(messageMap, 2);
                            if (strStatus.equalsIgnoreCase("0")) {
                                txtSurname.setText(strText);
                                txtSurname.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
            });
            TextInputEditText txtDesignation = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtDesignation);txtDesignation.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtDesignation, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> messageMap) {

                            String strStatus, strMessage, strText;
                            strStatus = Utils.Number_Map_String(messageMap, 0);
                            strMessage = Utils.Number_Map_String(messageMap, 1);
                            strText = Utils.Number_Map_String(messageMap, 2);
                            if (strStatus.equalsIgnoreCase("0")) {
                                txtDesignation.setText(strText);
                                txtDesignation.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
            });
            TextInputEditText txtCellNo = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtCellNo);txtCellNo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtCellNo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> messageMap) {

                            String strStatus, strMessage, strText;
                            strStatus = Utils.Number_Map_String(messageMap, 0);
                            strMessage = Utils.Number_Map_String(messageMap, 1);
                            strText = Utils.Number_Map_String(messageMap, 2);
                            if (strStatus.equalsIgnoreCase("0")) {
                                txtCellNo.setText(strText);
                                txtCellNo.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
            });
            TextInputEditText txtEmail = dialog.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);txtEmail.setOnClickListener(view -> {
                try {
                    // The email field passes false as the third argument where every other field
                    // passes true.
                    Utils.OpenFullKeyboard(curActivity, txtEmail, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> messageMap) {

                            String strStatus, strMessage, strText;
                            strStatus = Utils.Number_Map_String(messageMap, 0);
                            strMessage = Utils.Number_Map_String(messageMap, 1);
                            strText = Utils.Number_Map_String(messageMap, 2);
                            if (strStatus.equalsIgnoreCase("0")) {
                                txtEmail.setText(strText);
                                txtEmail.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(strMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
            });
            // Each switch stands for one "Y"/"N" flag on DEBContact; they are filled only when
            // editing and are read back when saving.
            Switch swtAllowMailOTP = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtAllowMailOTP);
            Switch swtAllowMailInv = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtAllowMailInv);
            Switch swtAllowMailStmt = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtAllowMailStmt);
            Switch swtAllowSMSOTP = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtAllowSMSOTP);
            Switch swtAllowSMSMarketing = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtAllowSMSMarketing);
            Switch swtWhatsAppStmt = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtWhatsAppStmt);
            Switch swtWhatsAppMarketing = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtWhatsAppMarketing);
            Switch swtWhatsAppOTP = dialog.findViewById(za.co.melsania.standalonetill.R.id.swtWhatsAppOTP);

            //--
            txtName.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtName, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> messageMap) {

                            String strStatus, strMessage, strText;
                            strStatus = Utils.Number_Map_String(messageMap, 0);
                            strMessage = Utils.Number_Map_String(messageMap, 1);
                            strText = Utils.Number_Map_String(messageMap, 2);
                            if (strStatus.equalsIgnoreCase("0")) {
                                txtName.setText(strText);
                                txtName.requestFocus();
                                // For a new contact, entering the name moves straight on to the
                                // cell number keyboard.
                                if (OBJ == null)
                                    txtCellNo.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(strMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                        }
                    });
                } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
            });

            //--
            btnClose.setOnClickListener(view ->  {
                dialog.dismiss();
            });

            //--
            if (OBJ != null) {
                // When editing, each field starts with the stored value and each switch is on only
                // when its flag equals "Y", ignoring case.
                txtDebTitle.setText(OBJ.TITLE);
                txtName.setText(OBJ.Name);txtSurname.setText(OBJ.SURNAME);
                txtDesignation.setText(OBJ.DESIGNATION);
                txtCellNo.setText(OBJ.CELLPHONE);
                txtEmail.setText(OBJ.EMAIL);

                swtAllowMailOTP.setChecked(OBJ.MailOTP.equalsIgnoreCase("Y"));
                swtAllowMailInv.setChecked(OBJ.MailInv.equalsIgnoreCase("Y"));
                swtAllowMailStmt.setChecked(OBJ.MailStmt.equalsIgnoreCase("Y"));
                swtAllowSMSOTP.setChecked(OBJ.SMSOTP.equalsIgnoreCase("Y"));
                swtAllowSMSMarketing.setChecked(OBJ.SMSMarketing.equalsIgnoreCase("Y"));
                swtWhatsAppStmt.setChecked(OBJ.WhatsAppStmt.equalsIgnoreCase("Y"));
                swtWhatsAppMarketing.setChecked(OBJ.WhatsAppMarketing.equalsIgnoreCase("Y"));
                swtWhatsAppOTP.setChecked(OBJ.WhatsAppOTP.equalsIgnoreCase("Y"));
            }

            // Saves the form: both checks must pass, the form is copied into the contact, and the
            // write runs on the io scheduler.
            button.setOnClickListener(view ->  {
                if (DEB.Account.isEmpty()){
                    curActivity.dlg.ErrorDialog("Account Number is required");
                    return;
                }
                if (Objects.requireNonNull(txtName.getText()).toString().isEmpty()){
                    curActivity.dlg.ErrorDialog("Account Name is required");
                    return;
                }
                // When editing, xOBJ is the same object the list's result holds, so its fields
                // change before the save is confirmed.
                DEBContact xOBJ = OBJ;
                if (xOBJ ==null){xOBJ = new DEBContact();}
                // A contact with an empty Status is given "A", which also covers a new contact.
                if (xOBJ.Status.isEmpty()){xOBJ.Status = "A";}

                // CO comes from the current profile and Branch from GENESIS.SHARE_BRANCH.SHDEB,
                // not from the debtor; Account and DEBTORTYPE come from the debtor below.
                xOBJ.CO = GENESIS.CurrentProfile.CO;
                xOBJ.Branch = GENESIS.SHARE_BRANCH.SHDEB;
                xOBJ.TITLE = Objects.requireNonNull(txtDebTitle.getText()).toString();
                xOBJ.Name = Objects.requireNonNull(txtName.getText()).toString();xOBJ.SURNAME = Objects.requireNonNull(txtSurname.getText()).toString();
                xOBJ.DESIGNATION = Objects.requireNonNull(txtDesignation.getText()).toString();
                xOBJ.CELLPHONE = Objects.requireNonNull(txtCellNo.getText()).toString();
                xOBJ.EMAIL = Objects.requireNonNull(txtEmail.getText()).toString();

                xOBJ.MailStmt = swtAllowMailStmt.isChecked() ? "Y" : "N";
                xOBJ.MailInv = swtAllowMailInv.isChecked() ? "Y" : "N";
                xOBJ.MailOTP = swtAllowMailOTP.isChecked() ? "Y" : "N";
                xOBJ.SMSOTP = swtAllowSMSOTP.isChecked() ? "Y" : "N";
                xOBJ.SMSMarketing = swtAllowSMSMarketing.isChecked() ? "Y" : "N";
                xOBJ.WhatsAppMarketing = swtWhatsAppMarketing.isChecked() ? "Y" : "N";
                xOBJ.WhatsAppStmt = swtWhatsAppStmt.isChecked() ? "Y" : "N";
                xOBJ.WhatsAppOTP = swtWhatsAppOTP.isChecked() ? "Y" : "N";

                xOBJ.Account = DEB.Account;
                xOBJ.DEBTORTYPE = DEB.DebtorType;

                // These checks repeat the ones made before the fields were copied into OBJ.
                if (xOBJ.Account.isEmpty()){
                    curActivity.dlg.ErrorDialog("Account Number is required");
                    return;
                }
                if (xOBJ.Name.isEmpty()){
                    curActivity.dlg.ErrorDialog("Account Name is required");
                    return;
                }

                // Shown here and cleared in onNext once the save has returned.
                curActivity.dlg.StatusView(true, "Please Wait...");
                DEBContact finalOBJ = xOBJ;
                Observable.fromCallable(() -> {
                    SparseArray<String> sparseArray = new SparseArray<>();
                    try {
                        // The app trigger is recorded only after a successful update, with the
                        // record id as text, so a failed write queues nothing.
                        if (ACCDB.updateDEBContact(finalOBJ)) {
                            // Queues a "DEBCONTACT" "UPDATE" trigger for this account and record
                            // in the hub database.
                            myDB.createAppTrigger(finalOBJ.CO, finalOBJ.Branch, "DEBCONTACT", "UPDATE", "", finalOBJ.Account, "", "", "", finalOBJ.recID + "","");

                            sparseArray.append(0,"0");
                            sparseArray.append(1,"Done");
                            return sparseArray;
                        } else  {
                            sparseArray.append(0,"EX");
                            sparseArray.append(1,"Failed To Update Debtor!");
                            return sparseArray;
                        }
                    } catch (Exception e) {
                        sparseArray.append(0,"EX");
                        sparseArray.append(1, UserMessage.friendly(e));
                        return sparseArray;
                    }
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {disposables.add(d);}
                    @Override
                    public void onNext(SparseArray<String> sparseArray) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            String strStatus = Utils.Number_Map_String(sparseArray, 0);
                            String strMessage = Utils.Number_Map_String(sparseArray, 1);

                            // An empty status means the map lacked key 0; the message is shown as
                            // an error.
                            if (strStatus.isEmpty()) {
                                curActivity.dlg.ErrorDialog(strMessage);return;
                            }
                            // On success the current page is reloaded and a one-off server work
                            // item, named after the app id, is registered.
                            if (strStatus.equalsIgnoreCase("0")) {
                                try {
                                    RefreshMethod(last_page);Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                } catch (Exception ex) {ex.fillInStackTrace();}
                            } else {
                                curActivity.dlg.ErrorDialog(strMessage);
                            }
                        } catch (Exception exception) {curActivity.dlg.ErrorDialog(UserMessage.friendly(exception));}
                    }
                    @Override
                    public void onError(Throwable th) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(th));
                    }
                    @Override
                    public void onComplete() { }
                });

                // The dialog closes as soon as the save starts, so a failed save is reported in an
                // error dialog after the form is gone.
                dialog.dismiss();
            });

            if (OBJ != null) {
                title.setText(Utils.fromHtml("Edit Contact: "+OBJ.Name));
            } else {
                title.setText(Utils.fromHtml("New Contact"));
            }
            dialog.show();
            // For a new contact the name keyboard opens at once, which then chains to the cell
            // number keyboard.
            if (OBJ == null) {txtName.performClick(); }
        }
        catch (Exception ex){curActivity.dlg.StatusView(false, "");curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
    }
    //endregion

    //region #Button Options
    protected void PageOptions() {
        try {
                // Menu dialog with two visible choices; btn3 and btn4 are hidden.
                GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dlg_profile_tasks);

                TextView title = dialog.findViewById(R.id.title);
                ImageButton btnClose = dialog.findViewById(R.id.btnClose); btnClose.setOnClickListener(view1 -> dialog.dismiss());
                Button btn1 = dialog.findViewById(R.id.btn1);
                Button btn2 = dialog.findViewById(R.id.btn2);
                Button btn3 = dialog.findViewById(R.id.btn3);
                // The layout has four buttons; only btn1 and btn2 are used here.
                Button btn4 = dialog.findViewById(R.id.btn4);btn3.setVisibility(View.GONE);
                btn4.setVisibility(View.GONE);

                btn1.setVisibility(View.VISIBLE);
                btn2.setVisibility(View.VISIBLE);

                //--
                btn1.setText(Utils.fromHtml("New Contact"));
                btn2.setText(Utils.fromHtml("Import Contacts"));

                //--
                Drawable drw;
                drw = Utils.getDrawable(curActivity, R.drawable.open_link_50);
                btn1.setCompoundDrawablesWithIntrinsicBounds(null, drw, null, null);
                drw = Utils.getDrawable(curActivity, R.drawable.open_link_50);
                btn2.setCompoundDrawablesWithIntrinsicBounds(null, drw, null, null);

                //--
                btn1.setOnClickListener(view12 -> {
                    // The menu closes before the form opens, and EditItem(null) starts a new
                    // contact.
                    dialog.dismiss();EditItem(null);
                });
                btn2.setOnClickListener(view12 -> {
                    dialog.dismiss();actImportRecord(false);
                });
                // A long press imports with isHardRefresh set, which adds "mem-reset"="Y" to every
                // page request.
                btn2.setOnLongClickListener(view12 -> {
                    dialog.dismiss();actImportRecord(true);
                    return true;
                });

                title.setText(Utils.fromHtml("<b>Menu</b>"));
                dialog.show();
        } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
    }
    /**
     * Replaces the debtor's local contacts with the server's copy, page by page, off the main
     * thread, then shows a summary and reloads page 1.
     */
    void actImportRecord(boolean isHardRefresh) {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            // Every failure is turned into a status/message map and returned, so the observer sees
            // the outcome through onNext.
            Observable.fromCallable(() -> {
                SparseArray<String> sparseArray = new SparseArray<>();
                try {
                    //region #ImportRecords

                    if (GENESIS.CurrentProfile == null) {
                        // Without a current profile no request is made; CO and branch both come
                        // from that profile.
                        sparseArray.put(0, "E-0006");
                        sparseArray.put(1, "Sorry, App is Not Registered!");
                        return sparseArray;
                    }

                    //--
                    String post_result;
                    JsonObject jo_results, jo;
                    JsonArray jArray_RESULT;
                    int page_total=1, result_total=0;

                    //Switching off licence verification for internal data
                    String str_skip_licence_validation_save = GENESIS.API_LICENSE_SKIP;
                    // The old value is saved first; it is put back before returning on the
                    // no-network path and again after the paging loop.
                    GENESIS.API_LICENSE_SKIP = "Y";

                    // CO and branch are sent upper-cased; the same values fill in imported rows
                    // that arrive without a CO.
                    String p_co = GENESIS.CurrentProfile.CO.toUpperCase();
                    String p_branch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                    //--
                    StringBuilder stringBuilder_error = new StringBuilder(); stringBuilder_error.setLength(0);
                    StringBuilder stringBuilder_result = new StringBuilder(); stringBuilder_result.setLength(0);

                    Utils.IncrementDay(new Date(), -7);

                    // With no network the license flag is restored and "E-0006" is returned before
                    // any local row is touched.
                    if (Utils.isNetworkConnected(curActivity)) {
                        String api_url = GENESIS.connection.ServerURL + "V2", strURL;
                        String str_where;

                        GENESIS.connection.getMainPostObject();
                        //--
                        int pageno;
                        // The import asks for 1000 rows per page, unlike the 10 used for the list.
                        // When the first page arrives, all local contacts of this debtor are deleted,
                        // so the server copy replaces them completely.
                        str_where = String.valueOf(1000);

                        //DROP OLD (once the first page arrives)
                        boolean old_dropped = false;

                        //Import TABLES
                        boolean tab_error_found = false;
                        // page_total starts at 1, so the loop asks for page 1 once, then runs on
                        // while the next page number is not above the total the server last
                        // reported.
                        pageno = 1;
                        do {
                            // Before the first reply page_total is 1, so the text shows
                            // "[1]*1000"; after a three-page reply it shows "[2/3]*1000".
                            curActivity.dlg.publishStatus("Importing <strong>Debtor's Contacts ["+pageno+(page_total>1?"/"+page_total:"")+"]*"+str_where+"</strong>...");

                            //region #Accounts
                            String ACCOUNT = DEB.Account;

                            // Each request posts co, branch, account, page, the 1000-row page size
                            // and pagination=Y to the LOCAL-ACCOUNTS/DEBCONTACTS endpoint.
                            strURL = Utils.CombineURL(api_url, "LOCAL-ACCOUNTS/DEBCONTACTS");
                            ListMultimap<String,String> params = ArrayListMultimap.create();

                            params.put("co", p_co);params.put("branch", p_branch);
                            params.put("account", ACCOUNT);
                            params.put("page", String.valueOf(pageno));
                            params.put("pagemax", str_where);
                            params.put("pagination", "Y");

                            if (isHardRefresh)
                                params.put("mem-reset", "Y");

                            // Global parameters are added to every request, and the JSON response
                            // is read synchronously on this io thread.
                            params = GENESIS.connection.AddGlobalParams(params, false);
                            jo_results = GENESIS.connection.web.HttpRequestJsonObject(strURL, params, "");
                            // A missing response ends the import with an error; rows stored from
                            // earlier pages stay in place.
                            if (jo_results == null) {
                                stringBuilder_error.append("[DEBCONTACTS]No Response From Server<br/>");
                                tab_error_found = true;
                                break;
                            } else {

                                //Dissected Result
                                post_result = ObjectJsonUtils.JSON_String(jo_results,"CODE");
                                // CODE "0" with a RESULT array is a good page; CODE "0" without an
                                // array ends the loop quietly, and any other code ends it with the
                                // server's MESSAGE.
                                if (post_result.equalsIgnoreCase("0")) {
                                    if (jo_results.get("RESULT") instanceof JsonArray) {
                                        jArray_RESULT = jo_results.getAsJsonArray("RESULT");
                                        // The server's TOTAL_PAGES, RESULT_TOTAL and PAGE replace
                                        // the local values, so the loop follows the server's page
                                        // number rather than its own.
                                        page_total = ObjectJsonUtils.JSON_Int(jo_results,"TOTAL_PAGES");
                                        result_total = ObjectJsonUtils.JSON_Int(jo_results,"RESULT_TOTAL");
                                        pageno = ObjectJsonUtils.JSON_Int(jo_results,"PAGE");
                                        // The delete runs once, only after the first good page, so
                                        // a failed first request leaves the local contacts as they
                                        // were.
                                        if (!old_dropped) {
                                            ACCDB.deleteDEBContact(DEB.CO, DEB.Branch, DEB.Account);
                                            old_dropped = true;
                                        }
                                        for (int a = 0; a < jArray_RESULT.size(); a++) {
                                            jo = jArray_RESULT.get(a).getAsJsonObject();
                                            if (jo != null) {

                                                DEBContact xOBJ = JSONObjectConvert.JSON2DEBCONTACT(jo);
                                                //Update Supporting if not set...
                                                if (!xOBJ.Account.isEmpty()) {
                                                    // Rows with an empty Account are skipped; rows
                                                    // without a CO take the profile's co and branch,
                                                    // while the delete above used the debtor's CO and
                                                    // Branch.
                                                    if (xOBJ.CO.isEmpty()) {
                                                        xOBJ.CO = p_co;
                                                        xOBJ.Branch = p_branch;
                                                    }
                                                    // Each row is written on its own; the import keeps
                                                    // going whatever updateDEBContact returns.
                                                    ACCDB.updateDEBContact(xOBJ);
                                                }
                                            }
                                        }

                                        // Example: a reply with PAGE 1 and TOTAL_PAGES 3 sets
                                        // pageno to 2, and the loop runs again while 2 <= 3; after
                                        // PAGE 3 it becomes 4 and the loop stops.
                                        pageno = pageno+1;
                                    } else {
                                        // A good code with no RESULT array is treated as the end
                                        // of the data, not as an error.
                                        break;
                                    }
                                } else {
                                    // The server's MESSAGE is collected with a "[DEBCONTACTS]"
                                    // prefix and a line break, for the HTML error dialog.
                                    stringBuilder_error.append("[DEBCONTACTS]").append(ObjectJsonUtils.JSON_String(jo_results,"MESSAGE")).append("<br/>");
                                    tab_error_found = true;
                                    break;
                                }
                            }
                            //endregion
                        } while (pageno <= page_total && !tab_error_found);
                    } else {
                        // This return skips the request loop entirely, so the flag must be
                        // restored here as well.
                        GENESIS.API_LICENSE_SKIP = str_skip_licence_validation_save;
                        sparseArray.put(0, "E-0006"); sparseArray.put(1, "Sorry, No Network Connection Found!");
                        return sparseArray;
                    }

                    //Processing Result...
                    if (result_total >0) {
                        // result_total is the RESULT_TOTAL of the last good page, so the summary
                        // shows the server's total rather than a count of the rows stored.
                        stringBuilder_result.append("Debtor's Contacts <strong>").append(result_total).append("</strong> Imported!<br/>");
                    }

                    //Switching back to licence verification for internal data
                    GENESIS.API_LICENSE_SKIP = str_skip_licence_validation_save;

                    // Any collected error gives status "X"; otherwise "0" with either the count
                    // summary or a message saying nothing was found.
                    if (stringBuilder_error.toString().isEmpty()) {
                        sparseArray.put(0, "0");
                        if (stringBuilder_result.toString().isEmpty()) {
                            sparseArray.put(1, "Done, nothing Found To Imported");
                        } else {
                            sparseArray.put(1,stringBuilder_result.toString());
                        }
                    } else {
                        sparseArray.put(0, "X");
                        sparseArray.put(1,stringBuilder_error.toString());
                    }

                    //endregion
                } catch (Exception ex) {ex.fillInStackTrace();sparseArray.put(0, "E-0006");sparseArray.put(1, UserMessage.friendly(ex)); sparseArray.put(2, "");}

                // One map is returned on every path, including the catch, so onNext always sees a
                // status at key 0.
                return sparseArray;
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<SparseArray<String>>() {
                @Override
                public void onSubscribe(Disposable d) {disposables.add(d);}
                @Override
                public void onNext(SparseArray<String> sparseArray) {
                    try {
                        curActivity.dlg.StatusView(false, "");

                        // Uses the same status/message keys as the save in EditItem.
                        String strStatus = Utils.Number_Map_String(sparseArray, 0);
                        String strMessage = Utils.Number_Map_String(sparseArray, 1);

                        if (strStatus.isEmpty()) {
                            curActivity.dlg.ErrorDialog(strMessage);return;
                        }
                        if (strStatus.equalsIgnoreCase("0")) {
                            // Page 1 is reloaded when the success dialog closes or reports an
                            // error, so the imported rows appear only after the user dismisses it.
                            curActivity.dlg.SuccessDialog(strMessage, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {RefreshMethod(1); }
                                @Override
                                public void onError(Throwable throwable) {RefreshMethod(1);}
                            });
                        } else {
                            curActivity.dlg.ErrorDialog(strMessage);
                        }
                    } catch (Exception exception) {curActivity.dlg.ErrorDialog(UserMessage.friendly(exception));}
                }
                @Override
                public void onError(Throwable th) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(th));
                }
                @Override
                public void onComplete() { }
            });
        } catch (Exception ex) {curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));}
    }
    protected void Record_Options(DEBContact sel_obj) {
    }
    //endregion

}
