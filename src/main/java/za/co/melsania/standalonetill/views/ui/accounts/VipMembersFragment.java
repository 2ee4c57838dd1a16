/*
 * Shows a paged, searchable list of VIP members from the local account database, and lets staff
 * create or edit members, pull member data down from the server, and issue profile links as QR
 * codes. onCreateView binds the views and databases, then loadMain_Controls loads the categories
 * and runs the first RefreshMethod. Every later search, swipe, page button and successful save
 * goes back through RefreshMethod, which queries ACCDB off the main thread and rebuilds the
 * adapter, pager and empty state. Shared state lives in fields: query and last_page drive reloads,
 * ACCDB.TOTAL_PAGES and PAGE_NUM from the last search drive the pager, and vipCategories feeds the
 * edit form. Every Rx subscription is added to disposables, which onDestroy disposes before the
 * databases are closed.
 */
package za.co.melsania.standalonetill.views.ui.accounts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.ServerConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.POSVIPProgress;
import za.co.melsania.genesissystems.model.POSVIPProgressSub;
import za.co.melsania.genesissystems.model.VIPCategory;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.ThirdPartyUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerVIPMemberAdapter;
import za.co.melsania.standalonetill.views.widgets.VIPCategoryAdapter;

public class VipMembersFragment extends CoreFragment {

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the screen. Only when getActivity() returns an activity does it set the title,
     * create the activity's dialog helper and the per-screen helpers, and load the header,
     * empty-state and main controls in that order. The main loader starts the first search, so the
     * empty-state views are bound before any search result reaches ShowRecords. When getActivity()
     * returns null, only a toast is shown and the bare inflated view is returned with no listeners
     * attached.
     */
    @Override public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_vip_members, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.vip_members));
            // curActivity.dlg is replaced with a DialogUtils for this activity; every status view,
            // error and success dialog on this screen goes through it.
            curActivity.dlg = new DialogUtils(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            thirdPartyUtil = new ThirdPartyUtil(curActivity);
            myPrinter = new MyPrinter(curActivity);
            loadHeader_Controls(view);
            loadEmpty_Controls(view);
            loadMain_Controls(view);
        } else
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        return view;
    }


    /**
     * Puts the welcome text back on the two customer displays; the QR image dialogs call it when
     * they close or fail. Each display is driven in its own try block, so a logged failure on the
     * first does not stop the second. With no current profile, neither display is touched. The
     * first display gets the profile name and shop code on two lines. The second gets a fixed
     * greeting and the shop code as a two-element line array.
     */
    public void updateDisplays() {
        try {

            if (GENESIS.CurrentProfile != null) {
                String lcdLine = "Welcome To " + GENESIS.CurrentProfile.Name;
                lcdLine = lcdLine + "\nShop Code: " + GENESIS.CurrentProfile.S2SCODE;
                thirdPartyUtil.showLCDText(lcdLine);
            }
        } catch (Throwable e) {Log.e("GENESIS-SYSTEMS", "Error", e);
        }

        try {
            if (GENESIS.CurrentProfile != null && curActivity != null) {
                curActivity.lcd.SetLCDTextLines(new String[]  {"Welcome", "Shop: " + GENESIS.CurrentProfile.S2SCODE});
            }
        }catch (Throwable e) {Log.e("GENESIS-SYSTEMS", "Error", e);}
    }

    /**
     * Holds every subscription this screen starts (searches, import, saves and link requests), so
     * onDestroy can cancel them all at once. A CompositeDisposable that is already disposed also
     * disposes anything added to it later.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Latest list-search subscription, kept apart from the others so that a new RefreshMethod can
     * cancel a search that is still running before it starts its own.
     */
    private Disposable searchDisposable;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listDoc;
    private TextView MessageEmpty;
    private View EmptyView;
    /**
     * Recreated on every search result; its click callbacks capture that result list, so row
     * positions always refer to the page currently shown.
     */
    RecyclerVIPMemberAdapter objAdapter;
    ThirdPartyUtil thirdPartyUtil;

    /**
     * Binds the empty-state container and its message text. ShowRecords toggles these against the
     * list, so they must be bound before the first search result arrives.
     */
    void loadEmpty_Controls(@NonNull View view)
    {
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }
    private TextInputEditText edtWords;
    private LinearLayout vwPager;
    /**
     * Rows requested per page from searchVIPMembers; with 10, page 3 covers the 21st to 30th
     * matching members.
     */
    final int page_max = 10;
    /**
     * Page used by the most recent RefreshMethod call. Swipe refresh and a successful save reload
     * this page instead of going back to page 1.
     */
    int last_page = 1;

    TextView txtFooter;
    /**
     * Binds the search field, list, swipe layout, pager and footer, and attaches their listeners.
     * It then loads the categories used by the edit form and runs the first search for page 1.
     * Everything sits in one try block. An exception, for example from a null
     * GENESIS.CurrentProfile at the category lookup, leaves the later steps undone and only shows
     * a toast.
     */
    void loadMain_Controls(@NonNull View view)
    {
        try {
            ImageButton btnMenu = view.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());

            edtWords = view.findViewById(R.id.edtWords);
            listDoc = view.findViewById(R.id.lstEvents);
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            vwPager = view.findViewById(R.id.pagePager);
            txtFooter = view.findViewById(R.id.txtFooter);
            // The list gets its layout manager and animator here, before any adapter is set;
            // RecyclerView lays out no rows without a layout manager.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The swipe spinner is cleared at once because RefreshMethod shows its own status
            // view. The reload keeps the current page instead of returning to page 1.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                // Only the key-down event counts, so one press of Enter, numpad Enter or Search
                // runs one search, not a second one on key-up. Returning true consumes the key;
                // every other key returns false and reaches the field as usual.
                if(event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH))
                {
                    // The trimmed text becomes the shared query, and the search restarts at page 1
                    // because the old page number may be past the end of the new result.
                    // requireNonNull throws if the field reports no text object.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // Restores the field from query; on first open this is the empty string set where
            // query is declared.
            edtWords.setText(query);

            // Tapping the field opens the app's full keyboard. Its callback result is read by
            // index: 0 is a code, 1 a message and 2 the typed value. Only code "0" counts as
            // accepted.
            edtWords.setOnClickListener( v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            // On acceptance, the value is written to both the field and query and
                            // the search restarts at page 1, the same as pressing Enter. Any other
                            // code shows the index 1 message as an error.
                            if(retCode.equalsIgnoreCase("0")) {
                                edtWords.setText(retValue);
                                query = retValue;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // Entry 76 of GENESIS.CO_Param is kept in DEF_CASH_ACCOUNT and later passed to every
            // member search as a one-element array.
            DEF_CASH_ACCOUNT = Utils.Number_Map_String(GENESIS.CO_Param, 76);
            // Categories for the current company are loaded once here, with empty search text and
            // both limits 0, and reused by every edit form opened from this screen.
            vipCategories = ACCDB.searchVIPCategory(GENESIS.CurrentProfile.CO, "", 0, 0);
            // A placeholder with an empty code and the description N/A is inserted at index 0, so
            // the category spinner always has a first choice. Saving with it selected gives the
            // member an empty VIPCatCode.
            vipCategories.add(0, new VIPCategory(GENESIS.CurrentProfile.CO, "", "N/A"));

            // The first search is only scheduled here; its result arrives later on the main
            // thread, after focus has already moved to the search field.
            RefreshMethod(1);
            edtWords.requestFocus();
        }
        catch (Exception e){
            // fillInStackTrace only refreshes the exception's recorded stack. Nothing is logged;
            // the user sees only the toast with the friendly message.
            e.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(e, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Shows the screen menu in the shared task-dialog layout, with the first three buttons visible
     * and the fourth hidden. Each button dismisses the menu before starting its action, so the
     * next dialog does not open on top of it. New Member opens EditItem with no member, Import
     * Members runs actImportRecord, and New Profile Link opens GenerateNewProfileLink.
     */
    protected void PageOptions() {
        try {
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());

            Button btn1 = dlg.findViewById(R.id.btn1);
            Button btn2 = dlg.findViewById(R.id.btn2);
            Button btn3 = dlg.findViewById(R.id.btn3);
            Button btn4 = dlg.findViewById(R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.GONE);


            btn1.setText(Utils.fromHtml("New Member"));
            btn2.setText(Utils.fromHtml("Import Members"));
            btn3.setText(Utils.fromHtml("New Profile Link"));

            // One icon is shared by all three buttons and placed above each label.
            Drawable ImgIcon = Utils.getDrawable(curActivity, R.drawable.open_link_50);

            btn1.setCompoundDrawablesWithIntrinsicBounds(null,ImgIcon, null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null,ImgIcon, null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null,ImgIcon, null, null);

            btn1.setOnClickListener(v -> {
                dlg.dismiss();
                EditItem(null);
            });

            btn2.setOnClickListener(v -> {
                dlg.dismiss();
                actImportRecord(false);
            });
            // A long press on Import Members runs the same import with mem_reset true, which adds
            // mem-reset=Y to every request. Returning true stops the long press from also firing
            // the normal click.
            btn2.setOnLongClickListener(new View.OnLongClickListener() {
                @Override public boolean onLongClick(View v) {
                    dlg.dismiss();
                    actImportRecord(true);
                    return true;
                }
            });


            btn3.setOnClickListener(v -> {
                dlg.dismiss();
                GenerateNewProfileLink();
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dlg.show();
        }
        catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
    /**
     * Pulls five data sets from the server into the local account database, in this order:
     * members, categories, progress, progress subs and transaction summaries. The whole import
     * runs in one callable on the io scheduler and reports back as a SparseArray, with a code at
     * index 0 and a message at index 1. The code is "0" with Done when nothing was noted, "X" with
     * the collected HTML notes otherwise, and "E-0006" for no profile, no network or an exception.
     * mem_reset only adds one request parameter.
     */
    void actImportRecord(boolean mem_reset)
    {
        try {
            // The status view stays up for the whole import and is cleared in onNext. The
            // publishStatus calls below are made from the worker thread to change its text for
            // each page.
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable
                    .fromCallable(() ->
                    {
                        SparseArray<String> mDataCall = new SparseArray<>();

                        try
                        {
                            // Checked first, so no setting is read and no request is made without
                            // a profile.
                            if(GENESIS.CurrentProfile == null)
                            {
                                mDataCall.put(0, "E-0006");
                                mDataCall.put(1, "Sorry, App is Not Registered!");
                                return mDataCall;
                            }

                            // The current value of GENESIS.API_LICENSE_SKIP is saved and replaced
                            // with Y for the requests below; the saved value is written back after
                            // the last phase.
                            String currentLicenseSkip = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";
                            String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                            String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                            // Setting 250 is parsed as a day count and raised to at least 3. If
                            // String2Int gives 0, 1 or 2, the value becomes 3 and validDate is
                            // three days before today. A setting of 10 gives ten days before
                            // today. The date is sent as valid_history on every request of every
                            // phase.
                            int valid_history = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                            if(valid_history <= 2)
                                valid_history = 3;

                            Date validDate = Utils.IncrementDay(new Date(), valid_history * -1);

                            // No request is tried without a network connection; that result
                            // carries the same E-0006 code as a missing profile, with its own
                            // message.
                            boolean NetworkConnected = Utils.isNetworkConnected(curActivity);
                            if (!NetworkConnected) {
                                mDataCall.put(0, "E-0006");
                                mDataCall.put(1, "Sorry, No Network Connection Found!");
                                return mDataCall;
                            }

                            // Collects HTML failure notes across all five phases. The final code
                            // depends only on whether this is empty, not on the Failed flags.
                            StringBuilder errorMessages = new StringBuilder();
                            // Every endpoint below is the server URL with V2 appended, combined
                            // with a LOCAL-ACCOUNTS path.
                            String url = GENESIS.connection.ServerURL + "V2";
                            GENESIS.connection.getMainPostObject();
                            JsonObject result;
                            ListMultimap<String, String> params;
                            // pageNo and TotalPages start at 1, so each do-while sends at least
                            // one request. The real page count comes from the first successful
                            // response.
                            int pageNo = 1, TotalPages = 1;
                            // Each request asks for up to 1000 rows, the same figure shown in the
                            // status text.
                            String pageList = String.valueOf(1000);
                            boolean Failed = false;

                            // Member phase. Trace for a server with 2500 members: page 1 returns
                            // TOTAL_PAGES 3 and pageNo becomes 2. Page 2 makes it 3. Page 3 makes
                            // it 4, and since 4 is greater than 3 the loop ends. A response with
                            // TOTAL_PAGES 0 ends the loop after one page, because pageNo is then
                            // 2.
                            do {
                                // The status text shows the page number, adding /total once more
                                // than one page is known; the second of three pages reads
                                // [2/3]*1000.
                                curActivity.dlg.publishStatus("Importing <strong>VIP's Members [" + pageNo + ((TotalPages > 1) ? "/" + TotalPages : "") + "]*" + 1000 + "</strong>...");
                                String url_data = Utils.CombineURL(url, "LOCAL-ACCOUNTS/VIPMEMBER");

                                // A fresh multimap is built for each request. The value returned
                                // by AddGlobalParams is what gets sent, so params is reassigned to
                                // it.
                                params = ArrayListMultimap.create();
                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                // validDate is formatted with GENESIS.dateFormat. The page,
                                // pagemax and pagination values ask the server for one page per
                                // request.
                                params.put("valid_history",GENESIS.dateFormat.format(validDate));
                                params.put("page", String.valueOf(pageNo));
                                params.put("pagemax", pageList);
                                params.put("pagination", "Y");
                                if (mem_reset)
                                    params.put("mem-reset", "Y");

                                params = GENESIS.connection.AddGlobalParams(params, false);
                                // The request returns its JSON synchronously, which is why it runs
                                // inside the io-scheduled callable. A null result is treated as no
                                // response.
                                result = GENESIS.connection.web.HttpRequestJsonObject(url_data, params, "");

                                if(result != null){
                                    // Only CODE 0 counts as success. Any other code stops this
                                    // phase and records the server's MESSAGE under a [VIPMEMBER]
                                    // tag.
                                    if(ObjectJsonUtils.JSON_String(result, "CODE").equalsIgnoreCase("0"))
                                    {
                                        // A success whose RESULT is not an array also stops the
                                        // phase but adds no note, so on its own it leaves the
                                        // final code at 0.
                                        if (result.get("RESULT") instanceof JsonArray)
                                        {
                                            JsonArray array = result.getAsJsonArray("RESULT");
                                            // TOTAL_PAGES from each successful page replaces the
                                            // loop bound. RESULT_TOTAL is read and its value is
                                            // not used.
                                            TotalPages = ObjectJsonUtils.JSON_Int(result, "TOTAL_PAGES");
                                            ObjectJsonUtils.JSON_Int(result, "RESULT_TOTAL");
                                            // A positive PAGE from the server replaces the local
                                            // counter before it is incremented, so the next
                                            // request follows the server's numbering. A PAGE of 0
                                            // or less keeps the local count.
                                            if (ObjectJsonUtils.JSON_Int(result, "PAGE") > 0)
                                                pageNo = ObjectJsonUtils.JSON_Int(result, "PAGE");


                                            JsonObject o;
                                            for(int i = 0; i < array.size(); i++)
                                            {
                                                // Gson's getAsJsonObject throws for an element that
                                                // is not an object. That exception reaches the outer
                                                // catch and ends the whole import with E-0006.
                                                o = array.get(i).getAsJsonObject();
                                                if(o != null)
                                                {
                                                    // Rows that convert to a VIPNo of 0 or less are
                                                    // skipped without a note. Rows with an empty CO get
                                                    // the current company, and SourceBranch is set to
                                                    // the current branch before saving.
                                                    VIPMember m = JSONObjectConvert.JSON2VIPMEMBER(o);

                                                    if (m.VIPNo > 0)
                                                    {
                                                        if(m.CO.isEmpty())
                                                        {
                                                            m.CO = CO;
                                                            m.SourceBranch = BRANCH;
                                                        }

                                                        // A failed local save adds a note naming the member
                                                        // and number, but the phase continues with the next
                                                        // row.
                                                        if (!ACCDB.updateVIPMember(m))
                                                            errorMessages.append("Failed Local Save <strong>")
                                                                    .append(m.Name).append("(").append(m.VIPNo).append(")")
                                                                    .append("</strong>!<br/>");
                                                    }
                                                }
                                            }
                                            // The counter advances only after a successful array
                                            // page; every failure path leaves pageNo as it is and
                                            // relies on Failed to end the loop.
                                            pageNo++;
                                        }
                                        else
                                            Failed = true;
                                    }
                                    else
                                    {
                                        Failed = true;
                                        errorMessages.append("[VIPMEMBER]").append(ObjectJsonUtils.JSON_String(result, "MESSAGE"))
                                                .append("<br/>");
                                    }
                                }else
                                {
                                    Failed = true;
                                    errorMessages.append("[VIPMEMBER]").append("No response from server!").append("<br/>");
                                }

                            }while (pageNo <= TotalPages && !Failed);

                            // Category phase. The counters and Failed are reset, so a failure in
                            // the member phase does not skip this one. It matches the member
                            // phase, except that rows need a non-empty VIPCatCode and only CO is
                            // filled in when empty.
                            pageNo = 1;
                            TotalPages = 1;
                            Failed = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>VIP's Categories [" + pageNo + ((TotalPages > 1) ? "/" + TotalPages : "") + "]*" + 1000 + "</strong>...");
                                String url_data = Utils.CombineURL(url, "LOCAL-ACCOUNTS/VIPCATEGORY");

                                params = ArrayListMultimap.create();
                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history",GENESIS.dateFormat.format(validDate));
                                params.put("page", String.valueOf(pageNo));
                                params.put("pagemax", pageList);
                                params.put("pagination", "Y");
                                if (mem_reset)
                                    params.put("mem-reset", "Y");

                                params = GENESIS.connection.AddGlobalParams(params, false);
                                result = GENESIS.connection.web.HttpRequestJsonObject(url_data, params, "");

                                if(result != null){
                                    if(ObjectJsonUtils.JSON_String(result, "CODE").equalsIgnoreCase("0"))
                                    {
                                        if (result.get("RESULT") instanceof JsonArray)
                                        {
                                            JsonArray array = result.getAsJsonArray("RESULT");
                                            TotalPages = ObjectJsonUtils.JSON_Int(result, "TOTAL_PAGES");
                                            ObjectJsonUtils.JSON_Int(result, "RESULT_TOTAL");
                                            if (ObjectJsonUtils.JSON_Int(result, "PAGE") > 0)
                                                pageNo = ObjectJsonUtils.JSON_Int(result, "PAGE");


                                            JsonObject o;
                                            for(int i = 0; i < array.size(); i++)
                                            {
                                                o = array.get(i).getAsJsonObject();
                                                if(o != null)
                                                {
                                                    VIPCategory m = JSONObjectConvert.JSON2VIPCAT(o);

                                                    if (!m.VIPCatCode.isEmpty())
                                                    {
                                                        if(m.CO.isEmpty())
                                                        {
                                                            m.CO = CO;
                                                        }

                                                        if (!ACCDB.updateVIPCategory(m))
                                                            errorMessages.append("Failed Local Save <strong>")
                                                                    .append(m.Description).append("(").append(m.VIPCatCode).append(")")
                                                                    .append("</strong>!<br/>");
                                                    }
                                                }
                                            }
                                            pageNo++;
                                        }
                                        else
                                            Failed = true;
                                    }
                                    else
                                    {
                                        Failed = true;
                                        errorMessages.append("[VIPCATEGORY]").append(ObjectJsonUtils.JSON_String(result, "MESSAGE"))
                                                .append("<br/>");
                                    }
                                }else
                                {
                                    Failed = true;
                                    errorMessages.append("[VIPCATEGORY]").append("No response from server!").append("<br/>");
                                }

                            }while (pageNo <= TotalPages && !Failed);



                            // Progress phase, with the same paging and reset as before. Rows need
                            // a non-empty Code, only CO is filled in when empty, and server
                            // failures are tagged [VIPPROGRESS].
                            pageNo = 1;
                            TotalPages = 1;
                            Failed = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>VIP's Progress [" + pageNo + ((TotalPages > 1) ? "/" + TotalPages : "") + "]*" + 1000 + "</strong>...");
                                String url_data = Utils.CombineURL(url, "LOCAL-ACCOUNTS/VIPPROGRESS");

                                params = ArrayListMultimap.create();
                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history",GENESIS.dateFormat.format(validDate));
                                params.put("page", String.valueOf(pageNo));
                                params.put("pagemax", pageList);
                                params.put("pagination", "Y");
                                if (mem_reset)
                                    params.put("mem-reset", "Y");

                                params = GENESIS.connection.AddGlobalParams(params, false);
                                result = GENESIS.connection.web.HttpRequestJsonObject(url_data, params, "");

                                if(result != null){
                                    if(ObjectJsonUtils.JSON_String(result, "CODE").equalsIgnoreCase("0"))
                                    {
                                        if (result.get("RESULT") instanceof JsonArray)
                                        {
                                            JsonArray array = result.getAsJsonArray("RESULT");
                                            TotalPages = ObjectJsonUtils.JSON_Int(result, "TOTAL_PAGES");
                                            ObjectJsonUtils.JSON_Int(result, "RESULT_TOTAL");
                                            if (ObjectJsonUtils.JSON_Int(result, "PAGE") > 0)
                                                pageNo = ObjectJsonUtils.JSON_Int(result, "PAGE");


                                            JsonObject o;
                                            for(int i = 0; i < array.size(); i++)
                                            {
                                                o = array.get(i).getAsJsonObject();
                                                if(o != null)
                                                {
                                                    POSVIPProgress m = JSONObjectConvert.JSON2VIPPROGRESSLEVEL(o);

                                                    if (!m.Code.isEmpty())
                                                    {
                                                        if(m.CO.isEmpty())
                                                        {
                                                            m.CO = CO;
                                                        }

                                                        if (!ACCDB.updatePOSVIPProgress(m))
                                                            errorMessages.append("Failed Local Save <strong>")
                                                                    .append(m.Description).append("(").append(m.Code).append(")")
                                                                    .append("</strong>!<br/>");
                                                    }
                                                }
                                            }
                                            pageNo++;
                                        }
                                        else
                                            Failed = true;
                                    }
                                    else
                                    {
                                        Failed = true;
                                        errorMessages.append("[VIPPROGRESS]").append(ObjectJsonUtils.JSON_String(result, "MESSAGE"))
                                                .append("<br/>");
                                    }
                                }else
                                {
                                    Failed = true;
                                    errorMessages.append("[VIPPROGRESS]").append("No response from server!").append("<br/>");
                                }

                            }while (pageNo <= TotalPages && !Failed);



                            // Progress-sub phase, built the same way as the progress phase.
                            // Failures are tagged [VIPPROGRESSSUB], and save notes use each row's
                            // Description and Code.
                            pageNo = 1;
                            TotalPages = 1;
                            Failed = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>VIP's Progress Subs [" + pageNo + ((TotalPages > 1) ? "/" + TotalPages : "") + "]*" + 1000 + "</strong>...");
                                String url_data = Utils.CombineURL(url, "LOCAL-ACCOUNTS/VIPPROGRESSSUB");

                                params = ArrayListMultimap.create();
                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history",GENESIS.dateFormat.format(validDate));
                                params.put("page", String.valueOf(pageNo));
                                params.put("pagemax", pageList);
                                params.put("pagination", "Y");
                                if (mem_reset)
                                    params.put("mem-reset", "Y");

                                params = GENESIS.connection.AddGlobalParams(params, false);
                                result = GENESIS.connection.web.HttpRequestJsonObject(url_data, params, "");

                                if(result != null){
                                    if(ObjectJsonUtils.JSON_String(result, "CODE").equalsIgnoreCase("0"))
                                    {
                                        if (result.get("RESULT") instanceof JsonArray)
                                        {
                                            JsonArray array = result.getAsJsonArray("RESULT");
                                            TotalPages = ObjectJsonUtils.JSON_Int(result, "TOTAL_PAGES");
                                            ObjectJsonUtils.JSON_Int(result, "RESULT_TOTAL");
                                            if (ObjectJsonUtils.JSON_Int(result, "PAGE") > 0)
                                                pageNo = ObjectJsonUtils.JSON_Int(result, "PAGE");


                                            JsonObject o;
                                            for(int i = 0; i < array.size(); i++)
                                            {
                                                o = array.get(i).getAsJsonObject();
                                                if(o != null)
                                                {
                                                    POSVIPProgressSub m = JSONObjectConvert.JSON2VIPPROGRESSSUB(o);

                                                    if (!m.Code.isEmpty())
                                                    {
                                                        if(m.CO.isEmpty())
                                                        {
                                                            m.CO = CO;
                                                        }

                                                        if (!ACCDB.updatePOSVIPProgressSub(m))
                                                            errorMessages.append("Failed Local Save <strong>")
                                                                    .append(m.Description).append("(").append(m.Code).append(")")
                                                                    .append("</strong>!<br/>");
                                                    }
                                                }
                                            }
                                            pageNo++;
                                        }
                                        else
                                            Failed = true;
                                    }
                                    else
                                    {
                                        Failed = true;
                                        errorMessages.append("[VIPPROGRESSSUB]").append(ObjectJsonUtils.JSON_String(result, "MESSAGE"))
                                                .append("<br/>");
                                    }
                                }else
                                {
                                    Failed = true;
                                    errorMessages.append("[VIPPROGRESSSUB]").append("No response from server!").append("<br/>");
                                }

                            }while (pageNo <= TotalPages && !Failed);





                            // Transaction-summary phase. It pages like the others but differs in
                            // two ways: it calls ACCDB.deleteVIPTxan before saving each page, and
                            // it marks each row with OldTxan.
                            pageNo = 1;
                            TotalPages = 1;
                            Failed = false;

                            do {
                                curActivity.dlg.publishStatus("Importing <strong>VIP's Transactions [" + pageNo + ((TotalPages > 1) ? "/" + TotalPages : "") + "]*" + 1000 + "</strong>...");
                                String url_data = Utils.CombineURL(url, "LOCAL-ACCOUNTS/VIPTXAN_SUMMARY");

                                params = ArrayListMultimap.create();
                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history",GENESIS.dateFormat.format(validDate));
                                params.put("page", String.valueOf(pageNo));
                                params.put("pagemax", pageList);
                                params.put("pagination", "Y");
                                if (mem_reset)
                                    params.put("mem-reset", "Y");

                                params = GENESIS.connection.AddGlobalParams(params, false);
                                result = GENESIS.connection.web.HttpRequestJsonObject(url_data, params, "");

                                if(result != null){
                                    if(ObjectJsonUtils.JSON_String(result, "CODE").equalsIgnoreCase("0"))
                                    {
                                        if (result.get("RESULT") instanceof JsonArray)
                                        {
                                            JsonArray array = result.getAsJsonArray("RESULT");
                                            TotalPages = ObjectJsonUtils.JSON_Int(result, "TOTAL_PAGES");
                                            ObjectJsonUtils.JSON_Int(result, "RESULT_TOTAL");
                                            if (ObjectJsonUtils.JSON_Int(result, "PAGE") > 0)
                                                pageNo = ObjectJsonUtils.JSON_Int(result, "PAGE");

                                            // deleteVIPTxan is called for the current company and
                                            // branch on every page that has rows, not only the
                                            // first; a page with an empty array calls nothing.
                                            if(!array.isEmpty())
                                            {
                                                ACCDB.deleteVIPTxan(CO, BRANCH);
                                            }

                                            JsonObject o;
                                            for(int i = 0; i < array.size(); i++)
                                            {
                                                o = array.get(i).getAsJsonObject();
                                                if(o != null)
                                                {
                                                    // LINE is read only to set OldTxan: a non-empty LINE
                                                    // gives Y and an empty one gives N.
                                                    String line = ObjectJsonUtils.JSON_String(o, "LINE");
                                                    VIPTxan v = JSONObjectConvert.JSON2VIPTXAN(o);

                                                    // Rows with a VIPNo of 0 or less are skipped. CO and
                                                    // SourceBranch are filled in when CO is empty, as
                                                    // for members.
                                                    if (v.VIPNo > 0)
                                                    {
                                                        if(v.CO.isEmpty()) {
                                                            v.CO = CO;
                                                            v.SourceBranch = BRANCH;
                                                        }
                                                        v.OldTxan = line.isEmpty() ? "N" : "Y";
                                                        // A failed save is noted by the transaction's RecID
                                                        // and member number.
                                                        if(!ACCDB.updateVIPTxan(v))
                                                            errorMessages
                                                                    .append("Failed Local Save <strong>")
                                                                    .append(v.RecID).append("(").append(v.VIPNo).append(")")
                                                                    .append("</strong>!<br/>");
                                                    }
                                                }
                                            }
                                            pageNo++;
                                        }
                                        else
                                            Failed = true;
                                    }
                                    else
                                    {
                                        Failed = true;
                                        errorMessages.append("[VIPTXAN_SUMMARY]").append(ObjectJsonUtils.JSON_String(result, "MESSAGE"))
                                                .append("<br/>");
                                    }
                                }else
                                {
                                    Failed = true;
                                    errorMessages.append("[VIPTXAN_SUMMARY]").append("No response from server!").append("<br/>");
                                }

                            }while (pageNo <= TotalPages && !Failed);

                            // Writes back the license flag saved before the first phase, once all
                            // five phases have run.
                            GENESIS.API_LICENSE_SKIP = currentLicenseSkip;

                            // Worked result: if one member save failed and everything else
                            // succeeded, errorMessages holds one note, so the code is X and that
                            // note is shown as an error. If nothing was noted, Done is shown as a
                            // success.
                            if(errorMessages.toString().isEmpty())
                            {
                                mDataCall.put(0,"0");
                                mDataCall.put(1,"Done");
                            }else
                            {
                                mDataCall.put(0,"X");
                                mDataCall.put(1, errorMessages.toString());
                            }

                            return mDataCall;
                        }catch (Exception e){
                            // Any exception, such as a non-object row in a RESULT array, ends the
                            // whole import here with E-0006 and a friendly message. The later
                            // phases do not run, and index 2 is set to an empty string.
                            e.fillInStackTrace();
                            mDataCall.put(0,"E-0006");
                            mDataCall.put(1, UserMessage.friendly(e));
                            mDataCall.put(2,"");
                        }
                        return mDataCall;
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Observer< SparseArray<String>>() {
                                // Added so that onDestroy can cancel an import that is still
                                // running.
                                @Override
                                public void onSubscribe(Disposable d) {
                                    disposables.add(d);
                                }
                                @Override
                                public void onComplete() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                                @Override
                                public void onNext(SparseArray<String> result)
                                {
                                    try {
                                        // The status view is cleared before any dialog, so it does
                                        // not cover the result.
                                        curActivity.dlg.StatusView(false, "");

                                        String ret = Utils.Number_Map_String(result, 0);
                                        String message = Utils.Number_Map_String(result,1);
                                        if(ret.isEmpty()){
                                            curActivity.dlg.ErrorDialog(message);
                                        }else {
                                            boolean Successful = ret.equalsIgnoreCase("0");
                                            if(Successful){
                                                // Only a full success reloads the list, from page 1,
                                                // once the success dialog closes or reports an
                                                // error. The X and E-0006 codes show their message
                                                // and leave the list unchanged.
                                                curActivity.dlg.SuccessDialog(message, new DialogUtils.DialogListenerCallback() {
                                                    @Override public void onClose() {RefreshMethod(1);}
                                                    @Override
                                                    public void onError(Throwable e) {RefreshMethod(1);
                                                    }
                                                });
                                            }
                                            else
                                                curActivity.dlg.ErrorDialog(message);
                                        }
                                    }catch (Exception e){
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }
                            }
                    );
        }catch (Exception e)
        {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }



    /**
     * Search text shared by the search field, the keyboard callback and every reload;
     * RefreshMethod turns a null value into an empty string.
     */
    String query = "";
    /**
     * Filled from GENESIS.CO_Param in loadMain_Controls; it stays empty if that step fails before
     * reaching it.
     */
    String DEF_CASH_ACCOUNT = "";

    /**
     * Loads one page of members matching query and rebuilds the list, adapter, pager and empty
     * state from it. page is stored in last_page first, so a reload from a swipe or a save asks
     * for the same page. The search runs on Schedulers.single(), one shared worker thread, so
     * searches run one after another.
     */
    private void RefreshMethod(int page) {
        last_page = page;
        if (query == null) query = "";

        curActivity.dlg.StatusView(true, "Loading Records...");
        // Disposing the earlier search stops its result from being delivered, so an old page
        // cannot replace a newer one. The status view opened above serves this new call.
        if (searchDisposable != null) searchDisposable.dispose();
        Observable
                .fromCallable(() ->
                {
                    // Any exception from the database is swallowed and an empty list is returned,
                    // so a failed search shows the empty view. ACCDB.DBERROR is checked after
                    // display for a database message.
                    List<VIPMember> vipList = new ArrayList<>();
                    try
                    {
                        // Trace: with query smith and page 2, this asks for up to page_max (10)
                        // matching members on page 2 for the current company and branch.
                        // ShowPagination then reads ACCDB.TOTAL_PAGES and PAGE_NUM, so the pager
                        // reflects whatever values this search left there. A null current profile
                        // throws here and yields the empty list.
                        vipList = ACCDB.searchVIPMembers(
                                GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                new String[] {DEF_CASH_ACCOUNT},
                                new String[] {},
                                query,
                                page, page_max);

                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                    return vipList;
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        new Observer< List<VIPMember> >() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                                // Kept so the next RefreshMethod can cancel this search; it is
                                // also in disposables for onDestroy.
                                searchDisposable = d;
                            }
                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                            @Override
                            public void onNext(List<VIPMember> result)
                            {
                                // Cleared first, so an exception while building the display still
                                // leaves the screen usable behind the error dialog.
                                curActivity.dlg.StatusView(false, "");



                                try {
                                    // The pager is built before the new adapter is set; both use
                                    // this same result list.
                                    ShowPagination(page, result);
                                    // A new adapter for each page. Its listeners below index into
                                    // this result list, so positions map straight to members of
                                    // the page on screen.
                                    objAdapter = new RecyclerVIPMemberAdapter(ACCDB, true, result);
                                    listDoc.setAdapter(objAdapter);
                                    objAdapter.setOnClickListener(new RecyclerVIPMemberAdapter.ClickListener() {
                                        @Override public void onItemClick(View view, int position)
                                        {
                                            // Tapping a row opens that member's options menu; a
                                            // null element is ignored.
                                            VIPMember currentItem = result.get(position);
                                            if(currentItem != null){
                                                try {
                                                    DocOptions(currentItem);
                                                }catch (Exception e){
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                        }
                                        @Override public void onItemLongClick(View view, int position) {

                                        }
                                        // The edit button opens EditItem with this member object
                                        // itself, which the form's Save writes into directly.
                                        @Override public void onEditClick(View view, int position)
                                        {
                                            VIPMember currentItem = result.get(position);
                                            if(currentItem != null){
                                                try {
                                                    EditItem(currentItem);
                                                }catch (Exception e){
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                        }

                                        // The adapter's extra action opens AccountTxansActivity
                                        // with the member under VIPMEMBER. It goes through
                                        // launchActivity, so the result comes back to this screen.
                                        // putExtra with an object accepts only Parcelable or
                                        // Serializable values, so VIPMember is one of those.
                                        @Override public void onClick01(View v, VIPMember currentItem) {
                                            if(currentItem != null){
                                                try {
                                                    Intent intent = new Intent(curActivity, AccountTxansActivity.class);
                                                    intent.putExtra("VIPMEMBER", currentItem);
                                                    launchActivity.launch(intent);
                                                }catch (Exception e){
                                                    e.fillInStackTrace();
                                                }
                                            }
                                        }
                                    });


                                    // The list is shown only when this page returned rows;
                                    // otherwise the empty view replaces it.
                                    ShowRecords(!result.isEmpty());

                                    // A message left in ACCDB.DBERROR is shown after the list is
                                    // built, even when rows were returned.
                                    if(!ACCDB.DBERROR.isEmpty())
                                        curActivity.dlg.ErrorDialog(ACCDB.DBERROR);
                                }catch (Exception e){
                                    // Any failure while building the display hides the list, shows
                                    // the empty view and reports the error.
                                    ShowRecords(false);
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                        }
                );
    }

    /**
     * Source for the edit form's category spinner. It starts empty and is replaced in
     * loadMain_Controls, with the N/A placeholder at index 0.
     */
    List<VIPCategory> vipCategories = new ArrayList<>();
    /**
     * Opens a full-screen form across three tabs: a new member when editMember is null, otherwise
     * the given member. Every text field opens the app keyboard, number pad or date picker on tap.
     * Save copies all fields into the member object, checks name and cell number, assigns a number
     * to a new member, and writes the record on the io scheduler. On success the list reloads
     * last_page and the form closes; on failure the form stays open.
     */
    void EditItem(@Nullable() VIPMember editMember) {
        try {

            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dlg.setContentView(za.co.melsania.standalonetill.R.layout.dialog_edit_vipmember);

            TextView title = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);

            ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            Button btnSave = dlg.findViewById(za.co.melsania.standalonetill.R.id.button);


            TextInputEditText txtVIPNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtVIPNo);
            TextInputEditText txtCellNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCellNo);
            TextInputEditText txtName = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtName);
            TextInputEditText txtDOB = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtDOB);
            TextInputEditText txtDateJoined = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtDateJoined);
            TextInputEditText txtVIPCardNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtVIPCardNo);
            TextInputEditText txtVendorCardNo = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtVendorCardNo);
            TextInputEditText txtTelephone = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtTelephone);
            TextInputEditText txtEmail = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
            TextInputEditText txtIDno = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtIDno);
            TextInputEditText txtDEBAccount = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtDEBAccount);

            TextInputEditText txtAddress1 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress1);
            TextInputEditText txtAddress2 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress2);
            TextInputEditText txtAddress3 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress3);
            TextInputEditText txtAddress4 = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtAddress4);
            TextInputEditText txtPostCode = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtPostCode);

            Spinner spStatus = dlg.findViewById(za.co.melsania.standalonetill.R.id.spStatus);
            Spinner spGender = dlg.findViewById(za.co.melsania.standalonetill.R.id.spGender);
            Spinner spTitle = dlg.findViewById(za.co.melsania.standalonetill.R.id.spTitle);
            Spinner spCategory = dlg.findViewById(za.co.melsania.standalonetill.R.id.spCategory);

            // Categories come straight from vipCategories, so spinner positions match list indexes
            // in that list, which the indexOf lookup below relies on.
            spCategory.setAdapter(new VIPCategoryAdapter(curActivity, za.co.melsania.standalonetill.R.layout.combo_item, za.co.melsania.standalonetill.R.id.txtTitle, vipCategories));



            // genderList feeds the title spinner. Its first entry is empty, so no title is a valid
            // choice, and its order fixes the index used when a stored title is selected below.
            final String[] genderList = new String[] {"", "Mr.", "Mrs.", "Ms.", "Dr.", "Rev.", "Prof."};
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(curActivity, android.R.layout.simple_spinner_item, genderList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTitle.setAdapter(adapter);

            spTitle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Choosing a title moves the gender spinner: Mr. selects index 1, and Mrs.
                        // or Ms. select index 0. Other titles, including the empty one, leave
                        // gender as it is. These are the same indexes used below for stored
                        // genders, F to 0 and M to 1.
                        final String selected = Objects.requireNonNull(spTitle.getSelectedItem()).toString().toLowerCase();
                        switch (selected) {
                            case "mr.":{
                                spGender.setSelection(1);
                                break;
                            }
                            case "mrs.":
                            case "ms.":{
                                spGender.setSelection(0);
                                break;
                            }
                        }
                    }catch (Exception e){
                        e.fillInStackTrace();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });


            btnClose.setOnClickListener(v -> dlg.dismiss());

            LinearLayout tabGeneral = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabGeneral);
            LinearLayout tabAddress = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabAddress);
            LinearLayout tabDetails = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabDetails);

            TabLayout tabLayout = dlg.findViewById(za.co.melsania.standalonetill.R.id.tabLayout);
            tabLayout.addTab(tabLayout.newTab().setText("General"));
            tabLayout.addTab(tabLayout.newTab().setText("Address"));
            tabLayout.addTab(tabLayout.newTab().setText("Details"));
            // Each tab shows its own panel and hides the other two, by position: 0 General, 1
            // Address, 2 Details. Until a tab is selected, the panels keep the visibility the
            // layout gives them.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(@NonNull TabLayout.Tab tab) {
                    tabGeneral.setVisibility(tab.getPosition() == 0 ? View.VISIBLE : View.GONE);
                    tabAddress.setVisibility(tab.getPosition() == 1 ? View.VISIBLE : View.GONE);
                    tabDetails.setVisibility(tab.getPosition() == 2 ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onTabUnselected(@NonNull TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(@NonNull TabLayout.Tab tab) {

                }
            });


            // Date joined defaults to today in GENESIS.dateFormat; for an existing member the
            // stored date replaces it below.
            txtDateJoined.setText(GENESIS.dateFormat.format(new Date()));

            if (editMember == null)
            {
                // The number can be typed only for a new member. An existing member's number is
                // shown but locked, so Save writes back under the same number it was loaded with.
                txtVIPNo.setEnabled(true);
            }
            else
            {
                txtVIPNo.setEnabled(false);
                txtVIPNo.setText(String.valueOf(editMember.VIPNo));
                txtCellNo.setText(editMember.CellNo);
                txtName.setText(editMember.Name);
                txtDOB.setText(editMember.BirthDate);
                txtDateJoined.setText(editMember.DateJoined);
                txtVIPCardNo.setText(editMember.VIPCardNo);
                txtVendorCardNo.setText(editMember.VendorCardNo);
                txtTelephone.setText(editMember.Telephone);
                txtEmail.setText(editMember.EMail);
                txtIDno.setText(editMember.IDNo);
                txtDEBAccount.setText(editMember.DEBAccount);
                txtAddress1.setText(editMember.Address1);
                txtAddress2.setText(editMember.Address2);
                txtAddress3.setText(editMember.Address3);
                txtAddress4.setText(editMember.Address4);
                txtPostCode.setText(editMember.PostCode);

                // Stored status maps to spinner positions: A to 0, H to 1 and X to 3. Any other
                // value passes -1.
                if (editMember.Status.equalsIgnoreCase("A"))
                    spStatus.setSelection(0);
                else if (editMember.Status.equalsIgnoreCase("H"))
                    spStatus.setSelection(1);
                else if (editMember.Status.equalsIgnoreCase("X"))
                    spStatus.setSelection(3);
                else
                    spStatus.setSelection(-1);


                // Stored gender F selects position 0 and M selects 1; anything else passes -1.
                if (editMember.Gender.equalsIgnoreCase("F"))
                    spGender.setSelection(0);
                else if (editMember.Gender.equalsIgnoreCase("M"))
                    spGender.setSelection(1);
                else
                    spGender.setSelection(-1);
                try {
                    // Selects the title's index in genderList; a title not in the list gives -1.
                    // Exceptions are swallowed so the rest of the form still loads.
                    spTitle.setSelection(Arrays.stream(genderList).toList().indexOf(editMember.Title));
                }catch (Exception e){e.fillInStackTrace();}

                try {
                    // Finds the category by building a VIPCategory with the member's company and
                    // code and calling indexOf, so the match depends on VIPCategory's equals. No
                    // match gives -1.
                    spCategory.setSelection(vipCategories.indexOf(new VIPCategory(editMember.CO, editMember.VIPCatCode, "")));
                }catch (Exception e){e.fillInStackTrace();}

            }

            // Aliases for the views used by the listeners and the Save handler; each refers to the
            // same view as the local it copies.
            final Spinner finCategory = spCategory;
            final TextInputEditText finVipNo = txtVIPNo;
            final TextInputEditText finName = txtName;
            final TextInputEditText finCellNo = txtCellNo;
            final TextInputEditText finDob = txtDOB;
            final TextInputEditText finVipCardNo = txtVIPCardNo;
            final TextInputEditText finVendorCardNo = txtVendorCardNo;
            final TextInputEditText finTelephone = txtTelephone;
            final TextInputEditText finEmail = txtEmail;
            final TextInputEditText finIdNo = txtIDno;
            final TextInputEditText finDebAccount = txtDEBAccount;
            final TextInputEditText finDateJoined = txtDateJoined;
            final TextInputEditText finAddress1 = txtAddress1;
            final TextInputEditText finAddress2 = txtAddress2;
            final TextInputEditText finAddress3 = txtAddress3;
            final TextInputEditText finAddress4 = txtAddress4;
            final TextInputEditText finPostCode = txtPostCode;
            final Spinner finStatus = spStatus;
            final Spinner finGender = spGender;
            final Spinner finTitle = spTitle;

            // Keyboard results use the same contract as the search field: index 0 is the code, 1 a
            // message and 2 the value. Only code 0 writes the value back and returns focus to the
            // field.
            txtVIPNo.setOnClickListener( v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finVipNo, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finVipNo.setText(retValue);
                                finVipNo.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // For a new member, accepting a cell number opens the name keyboard next, so entry
            // runs from cell number to name. When editing, it stops after the cell number.
            finCellNo.setOnClickListener( v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finCellNo, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finCellNo.setText(retValue);
                                finCellNo.requestFocus();
                                if (editMember == null)
                                   finName.performClick();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finName.setOnClickListener( v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finName, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finName.setText(retValue);
                                finName.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });


            // The picker starts at the field's date, parsed as yyyy/MM/dd, or at today when
            // String2Date returns null. The field's hint is the picker title; if there is no hint,
            // requireNonNull throws and the catch shows an error dialog.
            finDob.setOnClickListener( v -> {
                try
                {
                    Date dte = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(finDob.getText()).toString());
                    if (dte == null)
                        dte = new Date();

                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(finDob.getHint()).toString(),"", dte, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result) {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finDob.setText(retValue);
                                finDob.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
            });

            // Date joined uses the same start-date and hint rules as the birth date.
            finDateJoined.setOnClickListener( v -> {
                try
                {
                    Date dte = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(finDateJoined.getText()).toString());
                    if (dte == null)
                        dte = new Date();

                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(finDateJoined.getHint()).toString(),"", dte, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result) {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finDateJoined.setText(retValue);
                                finDateJoined.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){curActivity.dlg.ErrorDialog(UserMessage.friendly(e));}
            });

            // The card, vendor card, telephone, e-mail, ID, account and four address fields below
            // all follow the same keyboard pattern: the value is written back and focus requested
            // only on code 0.
            finVipCardNo.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finVipCardNo, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finVipCardNo.setText(retValue);
                                finVipCardNo.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finVendorCardNo.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finVendorCardNo, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finVendorCardNo.setText(retValue);
                                finVendorCardNo.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finTelephone.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finTelephone, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finTelephone.setText(retValue);
                                finTelephone.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });


            finEmail.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finEmail, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finEmail.setText(retValue);
                                finEmail.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finIdNo.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finIdNo, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finIdNo.setText(retValue);
                                finIdNo.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finDebAccount.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finDebAccount, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finDebAccount.setText(retValue);
                                finDebAccount.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });


            finAddress1.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finAddress1, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finAddress1.setText(retValue);
                                finAddress1.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finAddress2.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finAddress2, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finAddress2.setText(retValue);
                                finAddress2.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finAddress3.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finAddress3, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finAddress3.setText(retValue);
                                finAddress3.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finAddress4.setOnClickListener(v -> {
                try
                {
                    Utils.OpenFullKeyboard(curActivity, finAddress4, true, new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finAddress4.setText(retValue);
                                finAddress4.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            finPostCode.setOnClickListener(v -> {
                try
                {
                    // The postcode uses the number keyboard. It passes 5 as given, the hint as
                    // title, and the current text as parsed by String2Int. requireNonNull makes a
                    // missing hint or text an error dialog.
                    Utils.OpenNumberKeyboard(curActivity, 5, Objects.requireNonNull(finPostCode.getHint()).toString(), true, Utils.String2Int(Objects.requireNonNull(finPostCode.getText()).toString()), new ActionListenerCallback() {
                        @Override public void onActionComplete(SparseArray<String> result)
                        {
                            String retCode = Utils.Number_Map_String(result, 0);
                            String retMsg = Utils.Number_Map_String(result, 1);
                            String retValue = Utils.Number_Map_String(result, 2);

                            if(retCode.equalsIgnoreCase("0")) {
                                finPostCode.setText(retValue);
                                finPostCode.requestFocus();
                            }else
                                curActivity.dlg.ErrorDialog(retMsg);
                        }

                        @Override public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                }catch (Exception e){
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            btnSave.setOnClickListener((View.OnClickListener) v -> {
                // When editing, Save works on editMember itself, so its fields change here even if
                // validation or the database write fails later. A new member gets a fresh
                // VIPMember.
                VIPMember m = editMember;
                if(m == null)
                {
                    m = new VIPMember();
                }

                // When Status is empty it is set to A and SourceBranch to the current branch.
                // Status is then overwritten from the spinner below, so only the SourceBranch
                // value lasts.
                if(m.Status.isEmpty()) {
                    m.Status = "A";
                    m.SourceBranch = GENESIS.CurrentProfile.BRANCH;
                }

                // The company always comes from the current profile, for new and existing members
                // alike.
                m.CO = GENESIS.CurrentProfile.CO;
                // A value of 0 or less from String2Int leads to a generated number below.
                m.VIPNo = Utils.String2Int(Objects.requireNonNull(finVipNo.getText()).toString());
                m.Name = Objects.requireNonNull(finName.getText()).toString();
                m.BirthDate = Objects.requireNonNull(finDob.getText()).toString();
                m.VIPCardNo = Objects.requireNonNull(finVipCardNo.getText()).toString();
                m.CellNo = Objects.requireNonNull(finCellNo.getText()).toString();
                m.EMail = Objects.requireNonNull(finEmail.getText()).toString();
                m.IDNo = Objects.requireNonNull(finIdNo.getText()).toString();
                m.VendorCardNo = Objects.requireNonNull(finVendorCardNo.getText()).toString();
                m.DEBAccount = Objects.requireNonNull(finDebAccount.getText()).toString();
                m.Telephone = Objects.requireNonNull(finTelephone.getText()).toString();
                m.Address1 = Objects.requireNonNull(finAddress1.getText()).toString();
                m.Address2 = Objects.requireNonNull(finAddress2.getText()).toString();
                m.Address3 = Objects.requireNonNull(finAddress3.getText()).toString();
                m.Address4 = Objects.requireNonNull(finAddress4.getText()).toString();
                m.PostCode = Objects.requireNonNull(finPostCode.getText()).toString();
                // Status and gender come from the spinner text through StripCode. Title is stored
                // as the spinner text itself, so the empty first entry saves as an empty string.
                m.Status = Utils.StripCode(Objects.requireNonNull(finStatus.getSelectedItem()).toString());
                m.Gender = Utils.StripCode(Objects.requireNonNull(finGender.getSelectedItem()).toString());
                m.Title = Objects.requireNonNull(finTitle.getSelectedItem()).toString();

                // A cleared date-joined field falls back to today's date in GENESIS.dateFormat.
                m.DateJoined = Objects.requireNonNull(finDateJoined.getText()).toString();
                if (m.DateJoined.isEmpty()) {m.DateJoined = GENESIS.dateFormat.format(new Date());}

                // The category code is reset first, so the N/A placeholder, or no selection, saves
                // as an empty code.
                m.VIPCatCode = "";
                if (finCategory.getSelectedItem() != null)
                {
                    VIPCategory selected = (VIPCategory) finCategory.getSelectedItem();
                    if (selected != null) {
                        m.VIPCatCode = selected.VIPCatCode;
                    }
                }

                // Name and cell number are required and checked in that order. Each failure shows
                // one message and returns with the form still open and nothing written.
                if (m.Name.isEmpty()){
                    curActivity.dlg.ErrorDialog("Name is required");
                    return;
                }

                if (m.CellNo.isEmpty()){
                    curActivity.dlg.ErrorDialog("Cellphone is required");
                    return;
                }

                if (m.VIPNo <= 0)
                {
                    // Number generation for a member without one: GenerateDocNo is called with the
                    // company, branch, the given keys and 2100000. The loop asks again while
                    // checkVIPMemberNo reports that number for the company. This database work
                    // runs on the main thread inside the click handler, before the status view
                    // appears.
                    do {
                        m.VIPNo = Utils.String2Int(myDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSVPM", "POS", 2100000, ""));
                    }
                    while (ACCDB.checkVIPMemberNo(m.CO, m.VIPNo));
                }

                // If generation produced 0 or less, Save stops here with a number-required
                // message.
                if (m.VIPNo <= 0){
                    curActivity.dlg.ErrorDialog(getString(za.co.melsania.standalonetill.R.string.vip_number) + " is required");
                    return;
                }

                // A member saved without a card number gets the cell number as card number.
                if (m.VIPCardNo.isEmpty())
                    m.VIPCardNo = m.CellNo;

                curActivity.dlg.StatusView(true, "Please Wait...");

                // The background lambda can capture only effectively final locals, and m is
                // reassigned above, so it captures this copy instead.
                VIPMember memberToSave = m;
                Observable
                        .fromCallable(() ->
                        {
                            SparseArray<String> mDataCall = new SparseArray<>();
                            //======= [Database Calls]
                            try {
                                // Duplicate cell check, made with the member's own VIPNo passed
                                // alongside the cell number. On a hit, the existing owner's name
                                // (when found by cell) is added on a new line, and EX is returned
                                // without saving.
                                if(ACCDB.checkVIPMemberCellNo(memberToSave.CO, memberToSave.CellNo, memberToSave.VIPNo))
                                {
                                    VIPMember exAcc = ACCDB.getVIPMember_ByCell(memberToSave.CO,memberToSave.CellNo);
                                    StringBuilder sbExists = new StringBuilder("Cellphone already exists.");
                                    if (exAcc != null)
                                    {
                                        sbExists.append("<br>for member: ").append(exAcc.Name);
                                    }

                                    // append is used because the keys go in rising order, 0 then
                                    // 1, which is the case SparseArray.append handles directly.
                                    mDataCall.append(0,"EX");
                                    mDataCall.append(1, sbExists.toString());
                                    return mDataCall;
                                }

                                // After a successful local write, an app trigger is created with
                                // VIP, UPDATE and the member number, under the member's
                                // SourceBranch. A failed write returns EX with a fixed message.
                                boolean resUpd = ACCDB.updateVIPMember(memberToSave);
                                if(resUpd)
                                {
                                    myDB.createAppTrigger(memberToSave.CO, memberToSave.SourceBranch, "VIP", "UPDATE", "", String.valueOf(memberToSave.VIPNo), "", "", "", "", "");
                                    mDataCall.append(0,"0");
                                    mDataCall.append(1, "Done");
                                }else{
                                    mDataCall.append(0,"EX");
                                    mDataCall.append(1,"Failed To Update Debtor!");
                                }
                            } catch (Exception e){
                                // Exceptions become an EX result carrying a friendly message, so
                                // onNext handles every outcome.
                                mDataCall.append(0,"EX");
                                mDataCall.append(1, UserMessage.friendly(e));
                            }
                            return mDataCall;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(

                                new Observer<SparseArray<String>>()
                                {
                                    @Override
                                    public void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
                                        disposables.add(d);
                                    }
                                    @Override
                                    public void onComplete() {
                                    }
                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> result)
                                    {
                                        curActivity.dlg.StatusView(false, "");
                                        try {
                                            String ret = Utils.Number_Map_String(result, 0);
                                            String message = Utils.Number_Map_String(result,1);

                                            // An empty code shows the message. Code 0 reloads the
                                            // page in last_page, registers the one-off server
                                            // work, then closes the form. Any other code, EX on
                                            // every failure path above, shows the message and
                                            // keeps the form open for correction.
                                            if(ret.isEmpty()) {
                                                curActivity.dlg.ErrorDialog(message);
                                            }else if(ret.equalsIgnoreCase("0"))
                                            {
                                                try {
                                                    RefreshMethod(last_page);
                                                    // The one-off work name is a fixed prefix plus
                                                    // GENESIS.CURRENT_APPID. Exceptions from the reload
                                                    // or the registration are swallowed, so the form
                                                    // still closes.
                                                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                                }catch (Exception e){e.fillInStackTrace();}
                                                dlg.dismiss();
                                            }
                                            else
                                                curActivity.dlg.ErrorDialog(message);
                                        }catch (Exception e){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }
                        );
            });

            // The title uses the member string resource, plus the member's name when editing.
            // Because it passes through fromHtml, markup in a name is rendered, not shown as text.
            if (editMember != null)
                title.setText(Utils.fromHtml("Edit " + getString(za.co.melsania.standalonetill.R.string.vip_member) +": "+ editMember.Name));
            else
                title.setText(Utils.fromHtml("New " + getString(za.co.melsania.standalonetill.R.string.vip_member)));
            dlg.show();


            // For a new member, the cell-number keyboard opens right after the form is shown,
            // starting the cell-then-name entry chain.
            if (editMember == null)
                finCellNo.performClick();

        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }



    /**
     * Opens the per-member menu in the same task layout as the screen menu, showing only the
     * fourth and fifth buttons. Edit Profile Link calls GenerateProfileLink with EDIT, and Virtual
     * Card calls it with CARD. A failure while opening the link dialog shows as a toast, and the
     * menu is dismissed in either case.
     */
    protected void DocOptions(@NonNull() VIPMember currentVip)
    {
        try {
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());

            Button btn1 = dlg.findViewById(R.id.btn1);
            Button btn2 = dlg.findViewById(R.id.btn2);
            Button btn3 = dlg.findViewById(R.id.btn3);
            Button btn4 = dlg.findViewById(R.id.btn4);
            Button btn5 = dlg.findViewById(R.id.btn5);
            Button btn6 = dlg.findViewById(R.id.btn6);
            Button btn7 = dlg.findViewById(R.id.btn7);

            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.GONE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.VISIBLE);
            btn5.setVisibility(View.VISIBLE);
            btn6.setVisibility(View.GONE);
            btn7.setVisibility(View.GONE);


            btn4.setText(Utils.fromHtml("Edit Profile Link"));
            btn5.setText(Utils.fromHtml("Virtual Card"));
            Drawable LinkImg = Utils.getDrawable(curActivity, R.drawable.open_link_50);

            btn4.setCompoundDrawablesWithIntrinsicBounds(null,LinkImg, null, null);
            btn5.setCompoundDrawablesWithIntrinsicBounds(null,LinkImg, null, null);

            Drawable DeleteImg = Utils.getDrawable(curActivity, R.drawable.delete_50);
            btn7.setCompoundDrawablesWithIntrinsicBounds(null,DeleteImg, null, null);


            btn4.setOnClickListener(v -> {

                try
                {
                    GenerateProfileLink("EDIT", currentVip);
                }catch (Exception e){
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                dlg.dismiss();
            });

            btn5.setOnClickListener(v -> {
                try
                {
                    GenerateProfileLink("CARD", currentVip);
                }catch (Exception e){
                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                }
                dlg.dismiss();
            });


            // The member's name is wrapped in bold markup and passed through fromHtml for the menu
            // title.
            title.setText(Utils.fromHtml("<b>"+currentVip.Name+"</b>"));
            dlg.show();
        }
        catch (Exception e){
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }





    /**
     * Shows a send dialog for one member, prefilled with the member's cell number and e-mail, with
     * three switches choosing the delivery channels. Send calls
     * GENESIS.connection.GenerateProfileLink on the io scheduler with the action and member
     * number. The value at index 2 of the result becomes a QR code, shown on the customer displays
     * and in an image dialog with share and print actions. EDIT passes 60 as the days argument;
     * CARD passes 0.
     */
    void GenerateProfileLink(String Action, VIPMember currentVip)
    {
        try {
            // onCreateView creates the printer only when the activity was available, so it is
            // created here if missing; the print action below needs it.
            if(myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }

            if(currentVip != null){
                try {
                    GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
                    dlg.setContentView(za.co.melsania.standalonetill.R.layout.dialog_profile_link);

                    TextView title = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
                    ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                    Button btnSend = dlg.findViewById(za.co.melsania.standalonetill.R.id.button);

                    TextInputEditText txtCellphone = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCellphone);
                    TextInputEditText txtEmail = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
                    Switch swtSendSMS = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtSendSMS);
                    Switch swtSendWhatsApp = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtSendWhatsApp);
                    Switch swtSendEmail = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtSendEMAIL);

                    btnClose.setOnClickListener(v -> dlg.dismiss());
                    txtCellphone.setText(currentVip.CellNo);
                    txtEmail.setText(currentVip.EMail);
                    btnSend.setOnClickListener(v -> {
                        try {
                            curActivity.dlg.StatusView(true, "Please wait...");
                            Observable
                                    .fromCallable(() ->
                                    {
                                        SparseArray<String> mDataCall = new SparseArray<>();

                                        try
                                        {
                                            // The text fields and switch states are read inside
                                            // the callable, on the io scheduler, at the moment
                                            // Send runs; changes made after that are not sent.
                                            String PhoneNo = Objects.requireNonNull(txtCellphone.getText()).toString();
                                            String EMail = Objects.requireNonNull(txtEmail.getText()).toString();
                                            boolean sendWhatsApp = swtSendWhatsApp.isChecked();
                                            boolean sendSMS = swtSendSMS.isChecked();
                                            boolean sendEMail = swtSendEmail.isChecked();
                                            // With no current profile, mDataCall stays empty.
                                            // onNext then finds nothing at index 2 and shows the
                                            // failed-link message.
                                            if(GENESIS.CurrentProfile != null)
                                            {
                                                // days is 60 for EDIT and 0 for any other action,
                                                // CARD included. The progress listener ignores its
                                                // messages.
                                                int days = Action.equalsIgnoreCase("EDIT") ? 60 : 0;
                                                mDataCall = GENESIS.connection.GenerateProfileLink(GENESIS.CurrentProfile, Action, "VIP", String.valueOf(currentVip.VIPNo), GENESIS.CurrentProfile.PROFILE_GROUP, PhoneNo, EMail, sendWhatsApp, sendSMS, sendEMail, days, new ServerConnection.ProgressListener() {@Override public void onProgressMessage(String message) {}});
                                            }
                                        }catch (Exception e){
                                            // A failure returns code 13 with a generic message.
                                            // onNext tests only index 2, so this also ends in the
                                            // failed-link message.
                                            mDataCall.put(0,"13");
                                            mDataCall.put(1, "Something went wrong");
                                        }

                                        return mDataCall;
                                    })
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe( new Observer< SparseArray<String>>()
                                    {
                                        @Override
                                        public void onSubscribe(Disposable d) {
                                            disposables.add(d);
                                        }
                                        @Override
                                        public void onComplete() {
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                            // On an error the send dialog is closed before the
                                            // error is shown.
                                            dlg.dismiss();
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                        @Override
                                        public void onNext(SparseArray<String> result)
                                        {
                                            try
                                            {
                                                // Index 2 is taken as the link value and index 1 as
                                                // text for the caption. A non-empty value is the
                                                // only success test; the code at index 0 is not
                                                // read.
                                                String control_number = Utils.Number_Map_String(result, 2);
                                                String message = Utils.Number_Map_String(result,1);

                                                // The send dialog and status view close before any
                                                // result dialog opens.
                                                dlg.dismiss();
                                                curActivity.dlg.StatusView(false, "");
                                                if(!control_number.isEmpty()) {

                                                    Bitmap imgQR = null;
                                                    try {
                                                        // A 300 by 300 QR bitmap of the value. If generation
                                                        // throws, imgQR stays null, the image dialog still
                                                        // opens, and image sharing does nothing.
                                                        imgQR = Utils.GenerateQRCode(control_number, 300, 300);
                                                    } catch (final Exception e) {
                                                        e.fillInStackTrace();
                                                    }
                                                    Bitmap finalImgQR = imgQR;

                                                    try {
                                                        // Each customer display is updated in its own try,
                                                        // so a logged failure on one still lets the other
                                                        // run. The second display receives the bitmap, which
                                                        // may be null.
                                                        thirdPartyUtil.showLCDQRcode(control_number);
                                                    } catch (Exception e) {Log.e("GENESIS-SYSTEMS", "Error", e);}

                                                    try {
                                                        if(GENESIS.CurrentProfile != null) {
                                                            curActivity.lcd.SetLCDImage(finalImgQR);
                                                        }
                                                    }catch (Exception e) {Log.e("GENESIS-SYSTEMS", "Error", e);}


                                                    // The caption is HTML: member number and name in
                                                    // bold, then the server's message on the next line.
                                                    String caption = "VIP No.: <b>" + currentVip.VIPNo + "</b><br>Name: <b>" + currentVip.Name + "</b><br>" + message;
                                                    String mTitle = Action.equalsIgnoreCase("EDIT") ? "Edit Profile Link" : "Virtual Card";
                                                    curActivity.dlg.ImageDialog(mTitle, imgQR, caption, true, true, new DialogUtils.DialogImageListenerCallback() {
                                                        @Override
                                                        public void onClose()
                                                        {
                                                            // Closing the image dialog, or an error inside it,
                                                            // puts the welcome text back on the displays through
                                                            // updateDisplays.
                                                            updateDisplays();
                                                        }

                                                        @Override
                                                        public void onError(Throwable e)
                                                        {
                                                            updateDisplays();
                                                            curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                        }

                                                        @Override
                                                        public void onShareText() {
                                                            try {
                                                                boolean shared;
                                                                // Shares the link value as text under the dialog
                                                                // title. A false return shows an error; an exception
                                                                // escapes the callback wrapped in RuntimeException.
                                                                shared = Utils.ShareText(curActivity, mTitle, control_number);
                                                                if (!shared)
                                                                {
                                                                    curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                                }
                                                            } catch (Exception e) {
                                                                throw new RuntimeException(e);
                                                            }
                                                        }

                                                        @Override
                                                        public void onShareImage() {
                                                            try {
                                                                if(finalImgQR != null) {
                                                                    boolean shared;
                                                                    // The image is shared under a name built from
                                                                    // genLink, the action, _VIP_ and the member number;
                                                                    // for member 1042 with EDIT this is
                                                                    // genLinkEDIT_VIP_1042.
                                                                    shared = Utils.ShareImage(curActivity, "genLink" + Action + "_VIP_" + currentVip.VIPNo, finalImgQR);
                                                                    if (!shared) {
                                                                        curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                throw new RuntimeException(e);
                                                            }
                                                        }

                                                        @Override
                                                        public void onPrint() {
                                                            try {
                                                                String additionalData = "VIP No.: " + currentVip.VIPNo + "\nname: " + currentVip.Name;
                                                                // Builds a QR slip from the value, the dialog title
                                                                // and two member lines, and prints it under the same
                                                                // name as the shared image. Any code other than 0
                                                                // from PrintSlip shows a print error.
                                                                StringBuilder slip = MyPrinter.QR_CODE_Slip(null, null, control_number, mTitle, additionalData);

                                                                SparseArray<String> xSlipRes = myPrinter.PrintSlip(curActivity, "genLink" + Action + "_VIP_" + currentVip.VIPNo, slip);
                                                                String resCode = Utils.Number_Map_String(xSlipRes, 0);
                                                                if (!resCode.equalsIgnoreCase("0"))
                                                                    curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                            } catch (Exception e) {
                                                                throw new RuntimeException(e);
                                                            }
                                                        }
                                                    });
                                                }
                                                else
                                                {
                                                    curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                }
                                            }catch (Exception e){
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }
                                    });
                        } catch (Exception e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });




                    // The cell and e-mail fields use the app keyboard and write back only on code
                    // 0; unlike the member form, focus is not requested afterwards.
                    txtCellphone.setOnClickListener(v -> {
                        try
                        {
                            Utils.OpenFullKeyboard(curActivity, txtCellphone, true, new ActionListenerCallback() {
                                @Override public void onActionComplete(SparseArray<String> result)
                                {
                                    String retCode = Utils.Number_Map_String(result, 0);
                                    String retMsg = Utils.Number_Map_String(result, 1);
                                    String retValue = Utils.Number_Map_String(result, 2);

                                    if(retCode.equalsIgnoreCase("0")) {
                                        txtCellphone.setText(retValue);
                                    }else
                                        curActivity.dlg.ErrorDialog(retMsg);
                                }

                                @Override public void onActionError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });
                        }catch (Exception e){
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                    txtEmail.setOnClickListener(v -> {
                        try
                        {
                            Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                                @Override public void onActionComplete(SparseArray<String> result)
                                {
                                    String retCode = Utils.Number_Map_String(result, 0);
                                    String retMsg = Utils.Number_Map_String(result, 1);
                                    String retValue = Utils.Number_Map_String(result, 2);

                                    if(retCode.equalsIgnoreCase("0")) {
                                        txtEmail.setText(retValue);
                                    }else
                                        curActivity.dlg.ErrorDialog(retMsg);
                                }

                                @Override public void onActionError(Throwable e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            });
                        }catch (Exception e){
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });


                    title.setText(Utils.fromHtml(Action.equalsIgnoreCase("EDIT") ? "Edit Profile Link" : "Virtual Card"));
                    dlg.show();
                }
                catch (Exception e){
                    curActivity.dlg.StatusView(false, "");
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            }else
                curActivity.dlg.ErrorDialog("Invalid User Record!");

        }
        catch (Exception e){
            // Anything that escapes the inner handlers only goes to fillInStackTrace, so the user
            // sees nothing.
            e.fillInStackTrace();
        }
    }



    /**
     * Same send-and-display flow as GenerateProfileLink, but for someone who is not yet a member.
     * The fields start empty, and the server call uses REGISTER with an empty id and 0 days. The
     * QR dialog, share name and slip use New Profile Link and genLinkNew_VIP in place of member
     * details.
     */
    void GenerateNewProfileLink() {
        try {
            if(myPrinter == null) {
                myPrinter = new MyPrinter(curActivity);
            }

            try {
                GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
                dlg.setContentView(za.co.melsania.standalonetill.R.layout.dialog_profile_link);

                TextView title = dlg.findViewById(za.co.melsania.standalonetill.R.id.title);
                ImageButton btnClose = dlg.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
                Button btnSend = dlg.findViewById(za.co.melsania.standalonetill.R.id.button);

                TextInputEditText txtCellphone = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtCellphone);
                TextInputEditText txtEmail = dlg.findViewById(za.co.melsania.standalonetill.R.id.txtEmail);
                Switch swtSendSMS = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtSendSMS);
                Switch swtSendWhatsApp = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtSendWhatsApp);
                Switch swtSendEmail = dlg.findViewById(za.co.melsania.standalonetill.R.id.swtSendEMAIL);

                btnClose.setOnClickListener(v -> dlg.dismiss());
                btnSend.setOnClickListener(v -> {
                    try {
                        curActivity.dlg.StatusView(true, "Please wait...");
                        Observable
                                .fromCallable(() ->
                                {
                                    SparseArray<String> mDataCall = new SparseArray<>();

                                    try
                                    {
                                        String PhoneNo = Objects.requireNonNull(txtCellphone.getText()).toString();
                                        String EMail = Objects.requireNonNull(txtEmail.getText()).toString();
                                        boolean sendWhatsApp = swtSendWhatsApp.isChecked();
                                        boolean sendSMS = swtSendSMS.isChecked();
                                        boolean sendEMail = swtSendEmail.isChecked();
                                            // Without a profile no request is made, and onNext
                                            // reports the failed-link message because index 2 is
                                            // empty.
                                            if(GENESIS.CurrentProfile != null)
                                            {
                                                mDataCall = GENESIS.connection.GenerateProfileLink(GENESIS.CurrentProfile, "REGISTER", "VIP", "", GENESIS.CurrentProfile.PROFILE_GROUP, PhoneNo, EMail, sendWhatsApp, sendSMS, sendEMail, 0, new ServerConnection.ProgressListener() {@Override public void onProgressMessage(String message) {}});
                                            }
                                    }catch (Exception e){
                                        mDataCall.put(0,"13");
                                        mDataCall.put(1, "Something went wrong");
                                    }

                                    return mDataCall;
                                })
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        new Observer< SparseArray<String>>()
                                        {
                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                disposables.add(d);
                                            }
                                            @Override
                                            public void onComplete() {
                                            }
                                            @Override
                                            public void onError(Throwable e) {
                                                dlg.dismiss();
                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                            @Override
                                            public void onNext(SparseArray<String> result)
                                            {
                                                try
                                                {
                                                    String control_number = Utils.Number_Map_String(result, 2);
                                                    String message = Utils.Number_Map_String(result,1);

                                                    dlg.dismiss();
                                                    curActivity.dlg.StatusView(false, "");
                                                    if(!control_number.isEmpty()) {

                                                        Bitmap imgQR = null;
                                                        try {
                                                            imgQR = Utils.GenerateQRCode(control_number, 300, 300);
                                                        } catch (final Exception e) {
                                                            e.fillInStackTrace();
                                                        }
                                                        Bitmap finalImgQR = imgQR;

                                                        try {
                                                            thirdPartyUtil.showLCDQRcode(control_number);
                                                        } catch (Exception e) {Log.e("GENESIS-SYSTEMS", "Error", e);}

                                                        try {
                                                            if(GENESIS.CurrentProfile != null) {
                                                                curActivity.lcd.SetLCDImage(finalImgQR);
                                                            }
                                                        }catch (Exception e) {Log.e("GENESIS-SYSTEMS", "Error", e);}


                                                        // The caption carries only the fixed heading and the
                                                        // server's message, since there is no member to
                                                        // name.
                                                        String caption = "New Profile Link<br>" + message;
                                                        curActivity.dlg.ImageDialog("New Profile Link", imgQR, caption, true, true, new DialogUtils.DialogImageListenerCallback() {
                                                            @Override
                                                            public void onClose()
                                                            {
                                                                updateDisplays();
                                                            }

                                                            @Override
                                                            public void onError(Throwable e)
                                                            {
                                                                updateDisplays();
                                                                curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                            }

                                                            @Override
                                                            public void onShareText() {
                                                                try {
                                                                    boolean shared;
                                                                    shared = Utils.ShareText(curActivity, "New Profile Link", control_number);
                                                                    if (!shared)
                                                                    {
                                                                        curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                                    }
                                                                } catch (Exception e) {
                                                                    throw new RuntimeException(e);
                                                                }
                                                            }

                                                            @Override
                                                            public void onShareImage() {
                                                                try {
                                                                    if(finalImgQR != null) {
                                                                        boolean shared;
                                                                        shared = Utils.ShareImage(curActivity, "genLinkNew_VIP", finalImgQR);
                                                                        if (!shared) {
                                                                            curActivity.dlg.ErrorDialog("Failed To Share Text, No Activity/App Found Supporting Sharing Of Texts");
                                                                        }
                                                                    }
                                                                } catch (Exception e) {
                                                                    throw new RuntimeException(e);
                                                                }
                                                            }

                                                            @Override
                                                            public void onPrint() {
                                                                try {
                                                                    // The slip's extra text is just New Profile Link and
                                                                    // a line break, since there is no member to list.
                                                                    StringBuilder slip = MyPrinter.QR_CODE_Slip(null, null, control_number, "New Profile Link", "New Profile Link\n");

                                                                    SparseArray<String> xSlipRes = myPrinter.PrintSlip(curActivity, "genLinkNew_VIP", slip);
                                                                    String resCode = Utils.Number_Map_String(xSlipRes, 0);
                                                                    if (!resCode.equalsIgnoreCase("0"))
                                                                        curActivity.dlg.ErrorDialog("Whoops, failed to print QR Code");
                                                                } catch (Exception e) {
                                                                    throw new RuntimeException(e);
                                                                }
                                                            }
                                                        });
                                                    }
                                                    else
                                                    {
                                                        curActivity.dlg.ErrorDialog("Whoops, failed to generate link! Try Again Later");
                                                    }
                                                }catch (Exception e){
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });




                txtCellphone.setOnClickListener(v -> {
                    try
                    {
                        Utils.OpenFullKeyboard(curActivity, txtCellphone, true, new ActionListenerCallback() {
                            @Override public void onActionComplete(SparseArray<String> result)
                            {
                                String retCode = Utils.Number_Map_String(result, 0);
                                String retMsg = Utils.Number_Map_String(result, 1);
                                String retValue = Utils.Number_Map_String(result, 2);

                                if(retCode.equalsIgnoreCase("0")) {
                                    txtCellphone.setText(retValue);
                                }else
                                    curActivity.dlg.ErrorDialog(retMsg);
                            }

                            @Override public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    }catch (Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });

                txtEmail.setOnClickListener(v -> {
                    try
                    {
                        Utils.OpenFullKeyboard(curActivity, txtEmail, true, new ActionListenerCallback() {
                            @Override public void onActionComplete(SparseArray<String> result)
                            {
                                String retCode = Utils.Number_Map_String(result, 0);
                                String retMsg = Utils.Number_Map_String(result, 1);
                                String retValue = Utils.Number_Map_String(result, 2);

                                if(retCode.equalsIgnoreCase("0")) {
                                    txtEmail.setText(retValue);
                                }else
                                    curActivity.dlg.ErrorDialog(retMsg);
                            }

                            @Override public void onActionError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    }catch (Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                });


                title.setText(Utils.fromHtml("New Profile Link"));
                dlg.show();
            }
            catch (Exception e){
                curActivity.dlg.StatusView(false, "");
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }

        }
        catch (Exception e){
            e.fillInStackTrace();
        }
    }





    /**
     * Switches between the list and the empty view. The empty message is set again on every call,
     * built from the member string resource.
     */
    private void ShowRecords(boolean Show) {
        MessageEmpty.setText(Utils.fromHtml("No " + getString(za.co.melsania.standalonetill.R.string.vip_member) + " Found!!"));
        if(Show){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Builds the footer and page buttons from ACCDB.TOTAL_PAGES and PAGE_NUM as the last search
     * left them, with CUR_PAGE as the highlighted page. With a positive page count the footer
     * reads PAGE_NUM/TOTAL_PAGES; otherwise it shows the row count of result and the pager is
     * emptied. Each button carries its target page in its tag and calls RefreshMethod with it,
     * except the highlighted current page, which has no listener.
     */
    private void ShowPagination(int CUR_PAGE, List<VIPMember> result) {
        if(ACCDB.TOTAL_PAGES > 0)
        {
            txtFooter.setText(Utils.fromHtml("<b>" + ACCDB.PAGE_NUM + "/" + ACCDB.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5,5, 5, 5 );
            // With a single page, only the footer is set and no buttons are added.
            if(ACCDB.TOTAL_PAGES == 1 || ACCDB.TOTAL_PAGES == 0)
                return;

            Button btn;
            boolean next = false;
            // A requested page beyond the total leaves the pager empty, with only the footer set.
            if(CUR_PAGE > ACCDB.TOTAL_PAGES)
                return;

            // Traces: page 3 of 5 gives <<, 2, [3], 4, >>. Page 1 of 5 gives [1], 2, >>. Page 5 of
            // 5 gives <<, 4, [5]. At most one neighbour appears on each side, because rnd_max is
            // CUR_PAGE plus 2 and the forward loop stops before it.
            int rnd_max = CUR_PAGE + 2;
            // From page 2 on, a first-page button tagged 1 and a button for the previous page are
            // added; on page 1, next is set instead.
            if(CUR_PAGE > 1)
            {
                btn = new Button(curActivity);
                btn.setLayoutParams(lp);
                btn.setTag(1);
                btn.setText("<<");
                btn.setHint("First Page");
                btn.setOnClickListener(v -> RefreshMethod((int)v.getTag()));
                vwPager.addView(btn);

                // This loop runs once, for CUR_PAGE minus 1, which is at least 1 inside this
                // branch.
                for (int p = CUR_PAGE - 1; p < CUR_PAGE; p++) {
                    if(p > 0)
                    {
                        btn = new Button(curActivity);
                        btn.setLayoutParams(lp);
                        btn.setTag(p);
                        btn.setText(String.valueOf(p));
                        btn.setHint("Page " + p);
                        btn.setOnClickListener(v -> RefreshMethod((int)v.getTag()));
                        vwPager.addView(btn);
                    }
                }
            }else
                next = true;


            // The current page gets the accent style through a themed context. All three branches
            // below add the same styled, listener-free button.
            int style = za.co.melsania.standalonetill.R.style.buttonAccent;
            if(next)
            {
                btn = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                btn.setLayoutParams(lp);
                btn.setTag(CUR_PAGE);
                btn.setText(String.valueOf(CUR_PAGE));
                btn.setHint("Page " + CUR_PAGE);
                vwPager.addView(btn);
            }
            else
            {
                if(CUR_PAGE == ACCDB.TOTAL_PAGES)
                {
                    btn = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                    btn.setLayoutParams(lp);
                    btn.setTag(CUR_PAGE);
                    btn.setText(String.valueOf(CUR_PAGE));
                    btn.setHint("Page " + CUR_PAGE);
                    vwPager.addView(btn);
                }
                else
                {
                    btn = new Button(new ContextThemeWrapper(curActivity, style), null, style);
                    btn.setLayoutParams(lp);
                    btn.setTag(CUR_PAGE);
                    btn.setText(String.valueOf(CUR_PAGE));
                    btn.setHint("Page " + CUR_PAGE);
                    vwPager.addView(btn);
                }
            }



            // Adds the next page number when it exists; on the last page nothing is added.
            for (int p = (CUR_PAGE + 1); p < rnd_max; p++) {
                if(p <= ACCDB.TOTAL_PAGES)
                {
                    btn = new Button(curActivity);
                    btn.setLayoutParams(lp);
                    btn.setTag(p);
                    btn.setText(String.valueOf(p));
                    btn.setHint("Page " + p);
                    btn.setOnClickListener(v -> RefreshMethod((int)v.getTag()));
                    vwPager.addView(btn);
                }
            }

            // A last-page button tagged with TOTAL_PAGES appears whenever the current page is not
            // the last.
            if(CUR_PAGE < ACCDB.TOTAL_PAGES)
            {
                btn = new Button(curActivity);
                btn.setLayoutParams(lp);
                btn.setTag(ACCDB.TOTAL_PAGES);
                btn.setText(">>");
                btn.setHint("Last Page");
                btn.setOnClickListener(v -> RefreshMethod((int)v.getTag()));
                vwPager.addView(btn);
            }
        }
        else
        {
            // Without pagination data, the footer shows how many rows came back, for example
            // Records 7.
            txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }


    /**
     * Registered as a field initializer so it exists before the fragment is created, which the
     * AndroidX result API requires. It receives the result of AccountTxansActivity started from
     * the row action. Only RESULT_OK results that carry data are handled.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if(result.getResultCode() == Activity.RESULT_OK)
        {
            Intent data = result.getData();
            if(data != null)
            {
                // All three values default to empty. MSG is read after Message, so when both keys
                // are present MSG wins.
                String chkMessage = "", Txt = "", Status = "";
                Bundle b = data.getExtras();
                if (b != null)
                {
                    if(b.containsKey("Text"))
                        Txt = b.getString("Text");

                    if(b.containsKey("Status"))
                        Status = b.getString("Status");

                    if(b.containsKey("Message"))
                        chkMessage = b.getString("Message");

                    if(b.containsKey("MSG"))
                        chkMessage = b.getString("MSG");

                }

                // A Status key with a null value makes requireNonNull throw here. Status 1 shows a
                // non-empty message as an error, and 0 shows it as a success. XX returns Status XX
                // with an empty message to the host activity and finishes it. Other values do
                // nothing.
                switch (Objects.requireNonNull(Status).trim())
                {
                    case "1":
                    {
                        if(!Objects.requireNonNull(chkMessage).isEmpty())
                            curActivity.dlg.ErrorDialog(chkMessage);
                        break;
                    }
                    case "0":
                    {
                        if(!Objects.requireNonNull(chkMessage).isEmpty())
                            curActivity.dlg.SuccessDialog(chkMessage);
                    }
                    break;
                    case "XX":
                    {
                        Intent intent = new Intent();
                        intent.putExtra("Status", "XX");
                        intent.putExtra("Message", "");
                        curActivity.setResult(Activity.RESULT_OK, intent);
                        curActivity.finish();
                        break;
                    }
                }
            }
        }
    });

    /**
     * Closes both databases, each in its own try, so a failure on the account database still lets
     * the hub database close. Null fields are skipped.
     */
    void CloseAllDB(){try {if(ACCDB != null) ACCDB.close();}catch (Exception e){e.fillInStackTrace();}try {if(myDB != null) myDB.close();}catch (Exception e){e.fillInStackTrace();}}
    /**
     * Subscriptions are disposed before the databases are closed, so pending search, import, save
     * or link results are not delivered to this screen after it is gone. onPause runs before
     * onDestroy and has already called CloseAllDB, so close is called a second time here.
     */
    @Override public void onDestroy() {
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
    }

    /**
     * The account and hub databases are closed on every pause, not only on destroy. Their close()
     * keeps the connection open, so onResume has nothing to reopen.
     */
    @Override
    public void onPause() {
        super.onPause();
        CloseAllDB();
    }
}
