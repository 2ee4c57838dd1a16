/*
 * Lists VIP categories from the local account database one page at a time, filtered by a search
 * text, and can import categories from the server into that database. onCreateView must set
 * curActivity, its dialog helper and ACCDB before loadMain_Controls runs, because that method
 * starts the first search for page 1. Each search or import runs on a background scheduler and
 * hands its result to the main thread, where it redraws the list, the pager and the empty view.
 * The fields query, last_page and searchDisposable carry the current search between calls. Every
 * subscription is also held in disposables so that onDestroy can cancel it.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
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
import za.co.melsania.genesissystems.model.VIPCategory;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerVIPCategoryAdapter;

/**
 * A simple {@link Fragment} subclass.
 */
public class VIPCategoryFragment extends CoreFragment {

    /**
     * Panel shown in place of the list when a search returns no rows. It is set in
     * loadEmpty_Controls and switched by ShowRecords.
     */
    private View EmptyView;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    /**
     * Replaced by a new adapter each time RefreshMethod delivers a page.
     */
    RecyclerVIPCategoryAdapter objAdapter;

    private TextView MessageEmpty;

    /**
     * Number of rows asked for per local page. It is passed to searchVIPCategory, while the server
     * import uses its own page size of 1000.
     */
    final int page_max = 10;
    /**
     * Page last requested by RefreshMethod. Swipe-to-refresh reloads this page so the user stays
     * where they were.
     */
    int last_page=1;
    /**
     * Trimmed search text sent to every local search. loadMain_Controls writes it back into
     * edtWords, so it survives re-creation of the view while the fragment object lives.
     */
    String query = "";

    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;
    TextView txtFooter;
    /**
     * Collects the subscriptions of both imports and searches, so onDestroy can cancel them in one
     * call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds only the latest search subscription, so the next RefreshMethod call can cancel it
     * before starting another.
     */
    private Disposable searchDisposable;


    // 'launchActivity' has to declare before fragment onStart stage.
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
                // Only an OK result that carries data is handled; cancelled results and results
                // without an Intent are ignored.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if(data != null) {
                        // Defaults of empty strings stand in for any key the returned extras lack.
                        String res_txt = "", Status = "", Message = "";
                        Bundle extras = data.getExtras();

                        if(extras != null) {
                            if (extras.containsKey("Text"))
                                res_txt = extras.getString("Text");

                            if (extras.containsKey("Status"))
                                Status = extras.getString("Status");

                            if (extras.containsKey("Message"))
                                Message = extras.getString("Message");

                            // "MSG" is read after "Message", so when both keys are present the
                            // value of "MSG" is the one shown.
                            if (extras.containsKey("MSG"))
                                Message = extras.getString("MSG");
                        }

                        // "XX" closes the host activity, "0" shows a success dialog and "1" shows
                        // an error dialog. Any other status, including an empty one, does nothing.
                        switch(Objects.requireNonNull(Status).trim()) {
                            case "XX":
                                //Exit
                                Intent intent = new Intent();
                                intent.putExtra("Status", "XX");
                                intent.putExtra("Message", "");
                                // Passes "XX" on to whatever started the host activity, so an exit
                                // requested by the child screen travels one level further up.
                                curActivity.setResult(Activity.RESULT_OK, intent);
                                curActivity.finish();
                                break;
                            case "0": {
                                //Response Message
                                if(!Objects.requireNonNull(Message).isEmpty())
                                    curActivity.dlg.SuccessDialog(Message);
                                break;
                            }
                            case "1": {
                                //Response Message
                                if(!Objects.requireNonNull(Message).isEmpty())
                                    curActivity.dlg.ErrorDialog(Message);
                                break;
                            }
                        }
                    }
                }
            });

    public VIPCategoryFragment() {
        // Required empty public constructor
    }

    /**
     * Must run before ShowRecords is first called, because ShowRecords writes to both fields set
     * here.
     */
    void loadEmpty_Controls(View scrnView){
        EmptyView = scrnView.findViewById(R.id.EmptyForm);
        MessageEmpty = scrnView.findViewById(R.id.txtEmpty);
    }

    /**
     * Wires the search field, the list, the pull-to-refresh and the menu button, then starts the
     * search for page 1. Any exception while setting up is shown as a toast, because the screen
     * may not be usable enough for a dialog.
     */
    void loadMain_Controls(View scrnView) {
        try {
            //Page Options
            ImageButton btnMenu = scrnView.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());

            edtWords = scrnView.findViewById(R.id.edtWords);
            listDoc = scrnView.findViewById(R.id.lstEvents);
            swipeRefreshLayout = scrnView.findViewById(R.id.swiperefresh);
            vwPager = scrnView.findViewById(R.id.pagePager);
            txtFooter = scrnView.findViewById(R.id.txtFooter);

            // The RecyclerView needs a layout manager before the adapter set in RefreshMethod can
            // lay out any rows.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            swipeRefreshLayout.setOnRefreshListener(() -> {
                // Hides the pull spinner at once; the status view opened by RefreshMethod shows
                // progress instead.
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Only a key-down of Enter, numpad Enter or Search starts a search. Returning true
                // consumes that event, and every other key returns false so it is typed normally.
                if(((event.getAction()==KeyEvent.ACTION_DOWN)&&((keyCode==KeyEvent.KEYCODE_ENTER)||(keyCode==KeyEvent.KEYCODE_NUMPAD_ENTER)||(keyCode==KeyEvent.KEYCODE_SEARCH)))) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    // A new query always restarts at page 1, since the old page number may be past
                    // the end of the new result.
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // Puts the kept query back into the field when the view is rebuilt.
            edtWords.setText(query);

            edtWords.setOnClickListener(v -> {
                try {
                    // The keyboard callback returns a SparseArray with the status at index 0, the
                    // message at index 1 and the entered text at index 2.
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String Status = Utils.Number_Map_String(result, 0);
                            final String Message = Utils.Number_Map_String(result, 1);
                            final String Text = Utils.Number_Map_String(result, 2);

                            // Status "0" means text was entered. The field is updated, the query
                            // is re-read from it and page 1 is loaded. Any other status shows the
                            // callback's message as an error.
                            if(Status.equalsIgnoreCase("0")) {
                                edtWords.setText(Text);

                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                RefreshMethod(1);

                                edtWords.requestFocus();
                            }
                            else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }
                catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            //GO...
            RefreshMethod(1);

            // Focus is requested after the first search has been started, so the field is ready
            // for typing.
            edtWords.requestFocus();
        }
        catch (Exception ex){
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    //New or Import Opions.
    protected void PageOptions() {
        // Builds the page menu from a shared four-button dialog layout. Only the import button is
        // made visible.
        try {
            GenesisDialog myDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            myDialog.setContentView(R.layout.dlg_profile_tasks);

            TextView title = myDialog.findViewById(R.id.title);
            ImageButton btnClose = myDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> myDialog.dismiss());

            //Setup Btn Click events...
            Button btn1 = myDialog.findViewById(R.id.btn1);
            Button btn2 = myDialog.findViewById(R.id.btn2);
            Button btn3 = myDialog.findViewById(R.id.btn3);
            Button btn4 = myDialog.findViewById(R.id.btn4);

            // Hiding btn1, btn3 and btn4 leaves import as the single choice. The text and listener
            // given to btn1 below take effect only if it is made visible.
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New "+getString(za.co.melsania.standalonetill.R.string.vip_categories)));
            btn2.setText(Utils.fromHtml("Import "+getString(za.co.melsania.standalonetill.R.string.vip_categories)));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            btn1.setOnClickListener(v -> {
                myDialog.dismiss();

                //New Item
                EditItem(null);
            });

            // A short tap imports normally, and a long press (below) imports with the extra
            // "mem-reset" parameter.
            btn2.setOnClickListener(v -> {
                myDialog.dismiss();

                //'POST' Import
                actImportRecord(false);
            });
            btn2.setOnLongClickListener(v -> {
                myDialog.dismiss();

                //'POST' Import
                actImportRecord(true);
                // Returning true consumes the long click, so the short-click listener does not
                // also start a second import.
                return true;
            });

            //Show dialog...
            title.setText(Utils.fromHtml("<b>"+"Menu"+"</b>"));
            myDialog.show();
        }
        catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Imports VIP categories page by page from the server and saves each one with
     * ACCDB.updateVIPCategory, all on an io thread. The status view is opened here on the main
     * thread and closed in onNext. The worker returns a SparseArray with a code at index 0 and an
     * HTML message at index 1. The code is "0" when nothing failed, "X" when any line went to the
     * error text, and "E-0006" when there is no profile, no network or an exception.
     */
    @SuppressLint("CheckResult")
    void actImportRecord(boolean memReset) {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(() -> {
                SparseArray<String> myResult = new SparseArray<>();
                String Code = "", Message = "";

                try {
                    // The profile supplies the CO and BRANCH sent with every page, so the import
                    // cannot run without it.
                    if(GENESIS.CurrentProfile == null) {
                        Code = "E-0006";
                        Message = "Sorry, App is Not Registered!";
                        myResult.put(0, Code);
                        myResult.put(1, Message);

                        return myResult;
                    }

                    // The previous value of API_LICENSE_SKIP is saved, and the flag is set to "Y"
                    // while pages are requested. It is put back after the paging loop.
                    String PreviousLicense = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";

                    String url;
                    JsonObject jsonWallet;
                    final String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                    final String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                    // totpage starts at 1 so the do-while sends at least one request. After that
                    // it is taken from each response.
                    int totpage = 1, curpage = 1, i;
                    JsonArray RESULT = null;
                    int RESULT_TOTAL = 0;
                    boolean isOK;

                    StringBuilder sbErr = new StringBuilder();
                    StringBuilder sbSuccess = new StringBuilder();
                    String loadingMessage;


                    //Set date...
                    int validD = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,250));
                    // The day count comes from the system setting at index 250, with any value of
                    // 2 or less raised to 3. For example, a setting of "7" gives a cut-off of
                    // today minus 7 days, and "1" gives today minus 3 days.
                    if(validD <= 2)
                        validD = 3;

                    Date crtDATE = new Date();
                    Date validDATE = Utils.IncrementDay(crtDATE, (validD * -1));

                    if (Utils.isNetworkConnected(curActivity)) {
                        // Every import request goes to the "V2" base path joined with
                        // "LOCAL-ACCOUNTS/VIPCATEGORY".
                        url = GENESIS.connection.ServerURL +"V2";
                        ListMultimap<String, String> postData = ArrayListMultimap.create();

                        // The server page size is 1000 rows, independent of the 10-row page_max
                        // used for the local list.
                        final String pageMax = String.valueOf(1000);

                        do {
                            // Progress text shows the page and, once the total is known, the page
                            // count. For example, page 2 of 5 reads "[2/5]*1000", and the first
                            // request reads "[1]*1000" because totpage is still 1.
                            loadingMessage = "Importing <strong>VIP's Categories [" + curpage
                                    + ((totpage>1) ? ("/" + totpage) : "") +
                                    "]*" + 1000 + "</strong>...";
                            curActivity.dlg.publishStatus(loadingMessage);

                            String pageUrl = Utils.CombineURL(url, "LOCAL-ACCOUNTS/VIPCATEGORY");

                            // A fresh multimap is built for each page, because ListMultimap keeps
                            // duplicate keys and reusing one would send "page" several times.
                            ListMultimap<String, String> myParams = ArrayListMultimap.create();
                            myParams.put("co", CO);
                            myParams.put("branch", BRANCH);
                            myParams.put("valid_history", GENESIS.dateFormat.format(validDATE));       //Date check.

                            //Pagination
                            myParams.put("page", String.valueOf(curpage));
                            myParams.put("pagemax", pageMax);
                            myParams.put("pagination", "Y");

                            if(memReset)
                                myParams.put("mem-reset", "Y");

                            // Global parameters are merged with this page's parameters. The result
                            // replaces postData for this request.
                            postData = GENESIS.connection.AddGlobalParams(myParams, false);
                            jsonWallet = GENESIS.connection.web.HttpRequestJsonObject(pageUrl, postData, "");

                            // A null response ends paging and adds a line to the error text, so
                            // the import finishes with code "X".
                            if (jsonWallet != null) {
                                Code = ObjectJsonUtils.JSON_String(jsonWallet, "CODE");

                                // CODE "0" is success. Any other code adds the server MESSAGE to
                                // the error text and stops paging.
                                if (Code.equalsIgnoreCase("0")) {

                                    // A success response whose RESULT is not an array ends paging
                                    // without adding an error.
                                    if(jsonWallet.get("RESULT") instanceof JsonArray) {
                                        RESULT = jsonWallet.getAsJsonArray("RESULT");

                                        //Set Pagination info.
                                        totpage = ObjectJsonUtils.JSON_Int(jsonWallet, "TOTAL_PAGES");
                                        RESULT_TOTAL = ObjectJsonUtils.JSON_Int(jsonWallet, "RESULT_TOTAL");
                                        // When the server echoes a PAGE above 0, curpage is set
                                        // from it before being incremented. For example, a request
                                        // for page 1 that returns PAGE 1 with TOTAL_PAGES 3 leaves
                                        // curpage at 2, so the loop goes on. After page 3, curpage
                                        // is 4 and the loop ends.
                                        if (ObjectJsonUtils.JSON_Int(jsonWallet, "PAGE") > 0)
                                            curpage = ObjectJsonUtils.JSON_Int(jsonWallet, "PAGE");
                                        //Increment Page.
                                        curpage++;

                                        //Save
                                        for (i = 0; i < RESULT.size(); i++) {

                                            JsonObject item = RESULT.get(i).getAsJsonObject();
                                            if (item == null)
                                                continue;

                                            // Items whose VIP category code is empty are skipped.
                                            // An empty CO is filled with the profile's CO before
                                            // the row is saved.
                                            VIPCategory vipCategory = JSONObjectConvert.JSON2VIPCAT(item);
                                            if (vipCategory.VIPCatCode.isEmpty())
                                                continue;

                                            //Set CO when missing.
                                            if (vipCategory.CO.isEmpty())
                                                vipCategory.CO = CO;

                                            //add to ACCOUNTS
                                            isOK = ACCDB.updateVIPCategory(vipCategory);
                                            // Each failed local save adds a line to sbErr, and
                                            // each success adds a line to sbSuccess. One failure
                                            // is enough to make the whole import report code "X",
                                            // even when other rows were saved.
                                            if (!isOK) {
                                                sbErr.append("Failed Local Save ")
                                                        .append("<strong>").append(vipCategory.Description)
                                                        .append("(").append(vipCategory.VIPCatCode).append(")")
                                                        .append("</strong>!<br/>");
                                            }
                                            else {
                                                sbSuccess.append("VIP Category ")
                                                        .append("<b>").append(vipCategory.VIPCatCode).append("</b>")
                                                        .append(" updated.<br/>");
                                            }
                                        } //Save
                                    }
                                    else {
                                        break;
                                    }
                                }
                                else {
                                    sbErr.append("[VIPCATEGORY]").append(ObjectJsonUtils.JSON_String(jsonWallet, "MESSAGE")).append("<br/>");
                                    break;
                                }

                            }
                            else {
                                // A null response ends paging and adds a line to sbErr.
                                sbErr.append("[VIPCATEGORY]").append("No response from server!").append("<br/>");
                                break;
                            }
                        }
                        while(curpage <= totpage);

                        // RESULT_TOTAL comes from the last successful response, so the summary
                        // line uses the server's total rather than counting rows saved here.
                        if(RESULT_TOTAL > 0) {
                            sbSuccess.append("VIP's Category ")
                                    .append("<strong>").append(RESULT_TOTAL).append("</strong>")
                                    .append(" Imported!<br/>");
                        }

                        GENESIS.API_LICENSE_SKIP = PreviousLicense;
                    }
                    else {
                        myResult.put(0, "E-0006");
                        myResult.put(1, "Sorry, No Network Connection Found!");

                        return myResult;
                    }

                    //Done
                    if(sbErr.toString().isEmpty()) {
                        // With no errors the message is the success text, or "Done" when nothing
                        // was written to it.
                        myResult.put(0, "0");
                        if(sbSuccess.toString().isEmpty())
                            myResult.put(1, "Done");
                        else
                            myResult.put(1, sbSuccess.toString());

                        return myResult;
                    }

                    myResult.put(0, "X");
                    myResult.put(1, sbErr.toString());
                }
                catch(Exception ex) {
                    ex.fillInStackTrace();

                    // Any exception in the worker becomes code "E-0006" with a friendly message.
                    // Index 2 is set to an empty string.
                    myResult.put(0, "E-0006");
                    myResult.put(1, UserMessage.friendly(ex));
                    myResult.put(2, "");
                }

                return myResult;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        // Adding the subscription here lets onDestroy cancel an import that is
                        // still running.
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> result) {
                            try {
                                curActivity.dlg.StatusView(false, "");

                                // An empty status shows the message as an error. "0" shows a
                                // success dialog, and closing it, or an error in it, reloads page
                                // 1 so the imported rows appear. "X", "E-0006" and any other code
                                // show an error dialog.
                                String Status = Utils.Number_Map_String(result, 0);
                                final String Message = Utils.Number_Map_String(result, 1);

                                if(Status.isEmpty())
                                    curActivity.dlg.ErrorDialog(Message);
                                else {
                                    if(Status.equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                RefreshMethod(1);
                                            }
                                        });
                                    }
                                    else
                                        curActivity.dlg.ErrorDialog(Message);
                                }
                            }
                            catch (Exception e) {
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
        catch(Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Sets the empty-state text, then shows the list and hides the empty panel when show is true,
     * or does the reverse when it is false.
     */
    @SuppressLint("SetTextI18n")
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No "+getString(za.co.melsania.standalonetill.R.string.vip_categories)+" Found!!"));

        if(show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Draws the footer and the page buttons from the counters held on ACCDB after the search. The
     * buttons are "<<" and the previous page when past page 1, the current page in accent style,
     * the next page, and ">>" when not on the last page. For example, page 3 of 7 gives << 2 [3] 4
     * >>, page 1 of 3 gives [1] 2 >>, and a single page gives no buttons. When TOTAL_PAGES is 0 or
     * less, the footer shows the number of rows in list instead.
     */
    @SuppressLint("SetTextI18n")
    private void ShowPagination(int page_num, List<VIPCategory> list) {
        if(ACCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>"+ ACCDB.PAGE_NUM +"/"+ ACCDB.TOTAL_PAGES +"</b>"));

            // Old buttons are removed first, so each call rebuilds the pager from scratch.
            vwPager.removeAllViews();
            //Add new buttons
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);

            if(ACCDB.TOTAL_PAGES > 0) {
                boolean StartAt1stPage = true;
                // PageEnd is exclusive, so the next-page loop adds at most one button, for
                // page_num + 1.
                int PageEnd = page_num + 2;

                if(((ACCDB.TOTAL_PAGES != 1)) && page_num <= ACCDB.TOTAL_PAGES) {
                    //Start with first page button..
                    if(page_num > 1) {
                        StartAt1stPage = false;

                        //<< to First Page
                        Button btnFirst = new Button(curActivity);
                        btnFirst.setLayoutParams(layoutParams);
                        btnFirst.setTag(1);
                        btnFirst.setText("<<");
                        btnFirst.setHint("First Page");
                        // The tag holds the target page. The listener reads it back from the
                        // clicked view, unboxing the Integer, and loads that page.
                        btnFirst.setOnClickListener(view -> RefreshMethod((int) view.getTag()));

                        vwPager.addView(btnFirst);

                        //Buttons to Current Page
                        for(int pos = page_num - 1; pos < page_num; pos++) {
                            // The loop runs once, for page_num - 1, and the check skips page 0.
                            // For example, on page 2 it adds a "1" button after "<<".
                            if(pos > 0) {
                                Button myButton = new Button(curActivity);
                                myButton.setLayoutParams(layoutParams);
                                myButton.setTag(pos);
                                myButton.setText(String.valueOf(pos));
                                myButton.setHint("Page " + pos);
                                myButton.setOnClickListener(view -> RefreshMethod((int) view.getTag()));

                                vwPager.addView(myButton);
                            }
                        }
                    }

                    // StartAt1stPage stays true only when page_num is 1 or less, so on later pages
                    // the branch below draws the current-page button instead.
                    if(StartAt1stPage) {
                        //Add Current Page as Button.
                        Button myButtonCrt = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        // The current-page button uses the accent style and has no click listener,
                        // so tapping it does not reload.
                        myButtonCrt.setLayoutParams(layoutParams);
                        myButtonCrt.setTag(page_num);
                        myButtonCrt.setText(String.valueOf(page_num));
                        myButtonCrt.setHint("Page " + page_num);

                        vwPager.addView(myButtonCrt);
                    }
                    else {
                        // Both branches build the same accent button for the current page.
                        if(page_num == ACCDB.TOTAL_PAGES) {
                            Button myButtonCrt = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                            myButtonCrt.setLayoutParams(layoutParams);
                            myButtonCrt.setTag(page_num);
                            myButtonCrt.setText(String.valueOf(page_num));
                            myButtonCrt.setHint("Page " + page_num);

                            vwPager.addView(myButtonCrt);
                        }
                        else {
                            Button myButtonCrt = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                            myButtonCrt.setLayoutParams(layoutParams);
                            myButtonCrt.setTag(page_num);
                            myButtonCrt.setText(String.valueOf(page_num));
                            myButtonCrt.setHint("Page " + page_num);

                            vwPager.addView(myButtonCrt);
                        }
                    }

                    //Next page buttons
                    for(int pos = page_num + 1; pos < PageEnd; pos++) {
                        // This check keeps the pager from offering a page beyond TOTAL_PAGES.
                        if(pos <= ACCDB.TOTAL_PAGES) {
                            Button myButton = new Button(curActivity);
                            myButton.setLayoutParams(layoutParams);
                            myButton.setTag(pos);
                            myButton.setText(String.valueOf(pos));
                            myButton.setHint("Page " + pos);
                            myButton.setOnClickListener(view -> RefreshMethod((int) view.getTag()));

                            vwPager.addView(myButton);
                        }
                    }

                    //>> to last page
                    if(page_num < ACCDB.TOTAL_PAGES) {
                        // ">>" carries TOTAL_PAGES as its tag, so it always jumps to the last
                        // page.
                        Button btnLast = new Button(curActivity);
                        btnLast.setLayoutParams(layoutParams);
                        btnLast.setTag(ACCDB.TOTAL_PAGES);
                        btnLast.setText(">>");
                        btnLast.setHint("Last Page");
                        btnLast.setOnClickListener(view -> RefreshMethod((int) view.getTag()));

                        vwPager.addView(btnLast);
                    }
                }
            }
        }
        else {
            // With no page count, the footer shows how many rows this load returned.
            txtFooter.setText(Utils.fromHtml("Records <b>" + list.size() +"</b>"));
            vwPager.removeAllViews();
        }

    }

    /**
     * Loads one page of categories for the profile's CO and the current query, then redraws the
     * pager, the list and the empty view on the main thread. Exceptions from the database call are
     * caught inside the worker, so an empty list comes back and the empty view is shown. After the
     * list is drawn, any text in ACCDB.DBERROR is shown as an error dialog.
     */
    @SuppressLint("SetTextI18n")
    private void RefreshMethod(int page_num) {
        // Recorded before loading, so pull-to-refresh and later reloads use the page asked for
        // most recently.
        last_page = page_num;

        if(query == null)
            query = "";

        // Cancelling the previous search stops its onNext, so an older page cannot be drawn over
        // the one requested now.
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading Records...");

        // Searches run on Schedulers.single, which runs them one at a time in the order they were
        // submitted.
        Observable.fromCallable(() -> {
            List<VIPCategory> list = new ArrayList<>();

            try {
                // page_max limits each request to 10 rows, and page_num picks which slice of the
                // search is returned.
                list = ACCDB.searchVIPCategory(GENESIS.CurrentProfile.CO, query, page_num, (page_max));
            } catch (Exception ex) {
                ex.fillInStackTrace();
            }

            return list;
        })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<VIPCategory>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                        // Kept so the next RefreshMethod call can cancel this subscription before
                        // starting its own.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<VIPCategory> list) {
                        curActivity.dlg.StatusView(false, "");

                        try {
                            //Pagination first
                            ShowPagination(page_num, list);

                            objAdapter = new RecyclerVIPCategoryAdapter(false, list);
                            // A new adapter is built from each loaded list, and the click handlers
                            // below index that same list.
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnClickListener(new RecyclerVIPCategoryAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                    // position indexes the list captured for this load, which is
                                    // the list the current adapter was built from.
                                    final VIPCategory category = list.get(position);
                                    if(category == null)
                                        return;

                                    try {
                                        EditItem(category);
                                    }
                                    catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }

                                @Override
                                public void onClick01(View view, VIPCategory category) {
                                    if(category == null)
                                        return;

                                    try {
                                        // Opens GLTxansActivity with the category under the key
                                        // "GLGACCCATEGORY". Its result comes back through
                                        // launchActivity.
                                        Intent targetIntent = new Intent(curActivity, GLTxansActivity.class);
                                        targetIntent.putExtra("GLGACCCATEGORY", category);
                                        launchActivity.launch(targetIntent);
                                    }
                                    catch (Exception ex) {
                                        ex.fillInStackTrace();
                                    }
                                }

                                @Override
                                public void onItemLongClick(View view, int position) {

                                }
                            });

                            //show screens
                            ShowRecords((!list.isEmpty()));

                            //error messages
                            if (!ACCDB.DBERROR.isEmpty())
                                curActivity.dlg.ErrorDialog(ACCDB.DBERROR);
                        }
                        catch (Exception ex) {
                            // If drawing the page throws, the empty view is shown and the error is
                            // reported as a dialog.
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

    void EditItem(VIPCategory record) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The order here matters. curActivity, its dialog helper and the databases must be set before
     * loadMain_Controls, whose first RefreshMethod call uses all three.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View scrnView = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_v_i_p_category, container, false);
        curActivity = (MyAppActivity) getActivity();
        // When the fragment has no activity, a toast is shown and the inflated layout is returned
        // without any controls wired.
        if(curActivity == null) {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
            return scrnView;
        }

        //Screen title
        curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.vip_categories));

        //dialogs
        curActivity.dlg = new DialogUtils(curActivity);

        //Databases
        ACCDB = accountDB.getInstance(curActivity);
        // Both database handles come from getInstance with the host activity as context.
        myDB = hubDB.getInstance(curActivity);

        //Main Layout and Controls.
        loadHeader_Controls(scrnView);

        // The empty-state controls are found before loadMain_Controls starts the first search,
        // whose result calls ShowRecords.
        loadEmpty_Controls(scrnView);
        loadMain_Controls(scrnView);

        return scrnView;
    }

    @Override
    public void onDestroy() {
        // Cancels any pending search or import, so their main-thread callbacks do not run against
        // the destroyed fragment's views. RxJava's CompositeDisposable also disposes at once any
        // subscription added to it after this call.
        disposables.dispose();
        super.onDestroy();
    }
}
