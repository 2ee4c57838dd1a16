/*
 * Lists the local stock category levels 0 to 2, departments and brands one kind at a time, with
 * keyword search and numbered page buttons, and can refill those local tables from the server.
 * onCreateView sets up the dialog helper and database handles, then loadMain_Controls wires the
 * search box, the type spinner and swipe refresh. Each of those sets query_keyword and query_type
 * and calls RefreshMethod, which searches off the main thread and then draws a new adapter and the
 * pager through the ShowPagination method for that kind; the pager buttons call RefreshMethod
 * again. The menu dialog starts actImportRecord, which runs six paged downloads on an IO thread
 * and reloads page 1 when the user closes the summary. CloseAllDB closes the databases in onPause
 * and onDestroy, and the next onCreateView fetches the handles again.
 */
package za.co.melsania.standalonetill.views.stk;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.STKBrand;
import za.co.melsania.genesissystems.model.STKCategory0;
import za.co.melsania.genesissystems.model.STKCategory1;
import za.co.melsania.genesissystems.model.STKCategory2;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.STKSUBDEPT;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKBRANDAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKCAT0Adapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKCAT1Adapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKCAT2Adapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKDEPTAdapter;

/**
 * Uses curActivity, STKDB and myDB without declaring them. onCreateView assigns all three before
 * the controls are wired, and every method below assumes they are already set.
 */
public class STKCategoriesFragment  extends CoreFragment {
    //region Class Variables

    //Disposables and image DB
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the subscription of the newest list search. RefreshMethod disposes it before starting
     * another search, so a slower, older search cannot draw its rows over a newer one. The
     * disposables set above also keeps every subscription so that onDestroy can cancel them in one
     * call.
     */
    private Disposable searchDisposable;
    /**
     * Handle to the image database. It is fetched in onCreateView, and actImportRecord clears its
     * button images together with the stock tables before downloading.
     */
    sysimgDB imgDB;

    //Vars
    int last_page = 1;
    /**
     * Number of rows per list page that RefreshMethod passes to every search. actImportRecord
     * declares a local page_max for the server's page count, which hides this field inside that
     * method only.
     */
    final int page_max = 10;
    /**
     * Current search text. It stays null until the first search or keyboard entry, and
     * RefreshMethod turns null into an empty string before any query uses it.
     */
    String query_keyword;
    /**
     * Kind code taken from the spinner text through Utils.StripCode. RefreshMethod switches on it,
     * and any value other than CAT0, CAT1, CAT2, DEPT or BRANDS, including this starting empty
     * string, loads nothing.
     */
    String query_type = "";

    //View vars
    private TextView MessageEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * ShowRecords shows this view in place of listDoc when a load returns no rows or drawing the
     * rows fails.
     */
    private View EmptyView;
    /**
     * Its selected item's text, passed through Utils.StripCode, decides which table the list
     * shows.
     */
    private Spinner spType;
    private TextInputEditText edtWords;
    /**
     * One RecyclerView serves all five kinds. Each finished load replaces its adapter completely,
     * so rows of the previous kind never stay behind.
     */
    private RecyclerView listDoc;
    /**
     * Each ShowPagination method empties this row and fills it again on every load, so the buttons
     * always match the page just drawn.
     */
    private LinearLayout vwPager;
    /**
     * Shows "current/total" pages, or the row count of the result when the search reports no page
     * total.
     */
    TextView txtFooter;

    //Adapters
    RecyclerSTKCAT0Adapter objAdapterCAT0;
    /**
     * Each adapter field keeps the adapter from the last load of its kind. Only the one most
     * recently set on listDoc is visible, and switching kinds does not clear the others.
     */
    RecyclerSTKCAT1Adapter objAdapterCAT1;
    RecyclerSTKCAT2Adapter objAdapterCAT2;
    RecyclerSTKDEPTAdapter objAdapterDEPT;
    RecyclerSTKBRANDAdapter objAdapterBRAND;
    //endregion
    //------------------------------------------------------------------------------------
    //region Public Methods

    public STKCategoriesFragment() {
        // Required empty public constructor
    }
    //endregion
    //------------------------------------------------------------------------------------
    //region Private Methods

    void loadEmpty_Controls(View vw) {
        // These two views must be bound before any load finishes, because ShowRecords reads both
        // when the result arrives on the main thread.
        EmptyView= vw.findViewById(R.id.EmptyForm);
        MessageEmpty= vw.findViewById(R.id.txtEmpty);
    }

    /**
     * Binds the list, search and paging controls, wires their listeners and starts the first load
     * of page 1. Every search path here sets query_keyword and query_type before it calls
     * RefreshMethod with page 1, because a new keyword or kind makes the old page number
     * meaningless. An exception during setup shows as a long toast, and nothing after the failing
     * step gets wired.
     */
    void loadMain_Controls(View vw) {
        try {
            (vw.findViewById(R.id.btnMenu)).setOnClickListener(v->PageOptions());

            edtWords =vw.findViewById(R.id.edtWords);
            listDoc =vw.findViewById(R.id.lstEvents);
            swipeRefreshLayout =vw.findViewById(R.id.swiperefresh);
            vwPager=vw.findViewById(R.id.pagePager);
            txtFooter=vw. findViewById(R.id.txtFooter);
            // The spinner id comes from the standalonetill resource class and the other ids from
            // the genesissystems one. All are looked up in the same inflated view, so the layout
            // has to contain both sets.
            spType= vw.findViewById(za.co.melsania.standalonetill.R.id.spType);

            // The list needs a layout manager before RefreshMethod sets an adapter. Without one
            // the RecyclerView lays out no rows at all.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            swipeRefreshLayout.setOnRefreshListener(() -> {
                // The built-in refresh spinner is turned off at once, because RefreshMethod shows
                // its own status view while it loads. Reloading last_page keeps the user on the
                // page they were viewing instead of jumping back to page 1.
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            edtWords.setOnKeyListener((view, keyCode, event) -> {
                // Only key-down events count, so one press of Enter or Search runs one search and
                // not a second one for the key-up.
                if (event.getAction()== KeyEvent.ACTION_DOWN){
                    switch (keyCode)
                    {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // The text is trimmed on Enter, so leading and trailing spaces never
                            // reach the query. The spinner path below uses the raw text.
                            query_keyword=Objects.requireNonNull(edtWords.getText()).toString().trim();
                            query_type= Utils.StripCode(spType.getSelectedItem().toString());
                            RefreshMethod(1);
                            // Returning true consumes the key, so the text field does not also act
                            // on Enter. Every other key returns false and is handled normally.
                            return true;
                    }
                }

                return false;
            });
            // Puts back the keyword that the fragment still holds when its view is built again. On
            // first creation query_keyword is null and the box starts empty.
            edtWords.setText(query_keyword);
            edtWords.setOnClickListener(view -> {
                try {
                    // Tapping the box opens the app's full keyboard screen. Its result array holds
                    // a code at 0, a message at 1 and the typed text at 2, read below with
                    // Utils.Number_Map_String.
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String resultCde = Utils.Number_Map_String(result, 0);
                            String resultMsg = Utils.Number_Map_String(result, 1);
                            String data = Utils.Number_Map_String(result, 2);
                            // Code "0" means the text was accepted: it goes into the box, becomes
                            // the keyword and is searched from page 1. Any other code shows the
                            // returned message as an error and keeps the previous keyword.
                            if (resultCde.equalsIgnoreCase("0")) {
                                edtWords.setText(data);
                                query_keyword = data;
                                query_type= Utils.StripCode(spType.getSelectedItem().toString());
                                RefreshMethod(1);
                                // Focus goes back to the box so that the next Enter press reaches
                                // the key listener above.
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(resultMsg);
                            }
                        }

                        @Override
                        public void onActionError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });

                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // A change of selection reloads page 1 of the chosen kind with the current box text,
            // which is not trimmed as it is on Enter. A failure shows as an error dialog, and
            // onNothingSelected does nothing.
            spType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    try{
                        query_keyword=Objects.requireNonNull(edtWords.getText()).toString();
                        query_type= Utils.StripCode(spType.getSelectedItem().toString());
                        RefreshMethod(1);

                    }catch (Exception e){
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            }) ;

            // Starts the first load. If query_type is still the empty string here, RefreshMethod
            // loads nothing and the list stays empty until a spinner selection sets the kind.
            RefreshMethod(1);
            edtWords.requestFocus();

        }
        catch (Exception ex) {
            ex.fillInStackTrace();
            // Setup failures go to a long toast with the friendly message, so the screen still
            // shows whatever controls were bound before the failure.
            Toast.makeText(getContext(), UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens a small menu dialog built from the shared four-button task layout, with the import
     * action as its only choice. A tap imports normally. A long press imports with "mem-reset" set
     * to "Y" on every server request of that run. Both gestures close the dialog first, so it is
     * gone before the import's status view appears.
     */
    protected void PageOptions()
    {
        try{
            //  Create Dialog...
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            // The dialog reuses a layout with a close button, a title and four buttons. Only the
            // ids that are looked up here are touched.
            dlg.setContentView(R.layout.dlg_profile_tasks);
            TextView txtTitle = (TextView)dlg.findViewById(R.id.title);
            ImageButton btnExit= dlg.findViewById(R.id.btnClose);
            btnExit.setOnClickListener(view -> dlg.dismiss());

            Button btn1 = (Button) dlg.findViewById(R.id.btn1);
            Button btn2 = (Button) dlg.findViewById(R.id.btn2);
            Button btn3 = (Button) dlg.findViewById(R.id.btn3);
            Button btn4 = (Button) dlg.findViewById(R.id.btn4);
            // Three of the four buttons are hidden and only btn2 is shown, so the menu has exactly
            // one action.
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            txtTitle.setText(Utils.fromHtml("<b>Menu</b>"));

            //Import Categories
            btn2.setText(Utils.fromHtml("Import Categories"));
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            // A plain tap runs the import without the reset parameter.
            btn2.setOnClickListener(view -> {
                dlg.dismiss();
                actImportRecord(false);
            });
            btn2.setOnLongClickListener(view -> {
                dlg.dismiss();
                actImportRecord(true);
                // Returning true marks the long press as handled, so Android does not also deliver
                // a click and the import starts only once.
                return true;
            });

            dlg.show();


        } catch ( Exception ex) {
            // A failure while building the dialog is reported, and the menu is simply not shown.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            return;
        }
    }

    /**
     * Replaces the local category, department, sub-department and brand records with server data,
     * page by page, on an IO thread. It then shows a summary and reloads page 1. The result array
     * holds a code at 0 and a message at 1. The code is "0" on success, "X" when the server
     * reported an error or gave no response for any table, and "E-0006" for a missing profile, no network or any
     * exception.
     */
    void actImportRecord(boolean MemReset) {
        try {
            // The status view stays open for the whole import and is closed in onNext. The
            // publishStatus calls below change its text from the IO thread as each table and page
            // begins.
            curActivity.dlg.StatusView(true, "Please wait...");

            // The callable catches every Exception and turns it into a result array, so onNext
            // receives success and failure alike and onError sees only throwables that are not
            // Exceptions.
            Observable.fromCallable(() -> {
                //Vars
                SparseArray<String> res = new SparseArray<>();

                try {
                    //Validate profile
                    if (GENESIS.CurrentProfile == null) {
                        // A missing profile ends the import before the network check and before
                        // any table is cleared, so the local data is kept.
                        res.put(0, "E-0006" );
                        res.put(1, "Sorry, App is Not Registered!");
                        return res;
                    }

                    //Declare variables...
                    String baseURL = "";
                    String apiURL = "";
                    ListMultimap<String, String> Params;
                    String APISkipLicense;
                    // The current license-skip flag is saved and set to "Y" while the requests
                    // run. It is put back just before the result is built once all six tables have
                    // been processed.
                    APISkipLicense= GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP="Y";
                    // The profile's company code, upper-cased, goes out as "stkco" on every
                    // request. It also fills CO on any received record whose CO is empty.
                    String connectPartner= GENESIS.CurrentProfile.CO.toUpperCase();
                    boolean hasError= false;
                    JsonArray r = new JsonArray();
                    JsonObject rootOBJ;
                    StringBuilder errorCodes= new StringBuilder();
                    StringBuilder msMSG=new StringBuilder();

                    // The network check comes before the local tables are cleared, so an offline
                    // attempt leaves the existing records as they were.
                    if (!Utils.isNetworkConnected(curActivity)) {
                        res.put(0, "E-0006" );
                        res.put(1, "Sorry, No Network Connection Found!");
                        return res;
                    }

                    //Clear local records
                    STKDB.deleteSTKCategory0s();
                    STKDB.deleteSTKCategory1s();
                    STKDB.deleteSTKCategory2s();
                    STKDB.deleteSTKDEPTs();
                    STKDB.deleteSTKBrands();
                    imgDB.clearButtonImages();


                    //Import...
                    baseURL = GENESIS.connection.ServerURL;
                    // Every endpoint below is joined onto the server URL with "V2" appended.
                    baseURL += "V2";

                    GENESIS.connection.getMainPostObject();
                    // Asks the server for up to 1000 rows per page. The status text shows it as
                    // the "*1000" suffix after the page counter.
                    String ResultLimit= String.valueOf(1000);
                    //
                    int local_page_start=1; //Used for local pagination
                    // page_max starts at 1 so that the do-while always sends the first request.
                    // Each successful response then replaces it with TOTAL_PAGES. The status line
                    // shows "[1]" on the first request and "[2/3]" once a three-page total is
                    // known.
                    int page_max=1;
                    // resultTotal keeps RESULT_TOTAL from the last successful page only, and the
                    // summary line reports it.
                    int resultTotal =0;

                    ///////////////////////
                    //STOCK_CATEGORY0
                    do{
                        //Publish Status
                        curActivity.dlg.publishStatus("Importing <strong>Stock Categories #0 ["+local_page_start+ (page_max>1?("/"+page_max):"") +"]*"+ResultLimit+"</strong>...");

                        //
                        apiURL=Utils.CombineURL(baseURL, "LOCAL-STOCK/STKCATEGORY");
                        // A new parameter map is built for every page. "no" is "0" here, and the
                        // next two loops send "1" and "2" to the same STKCATEGORY endpoint, each
                        // saving into a different table.
                        Params=ArrayListMultimap.create();
                        Params.put("stkco",connectPartner);
                        Params.put("no", "0");
                        Params.put("page", String.valueOf(local_page_start));
                        Params.put("pagemax", ResultLimit);
                        Params.put("pagination", "Y");
                        // The reset flag is added to every page request, not only to the first
                        // one.
                        if (MemReset)
                            Params.put("mem-reset", "Y");


                        //Request
                        Params = GENESIS.connection.AddGlobalParams(Params, false);
                        // A null return counts as no response and ends this table's loop.
                        rootOBJ= GENESIS.connection.web.HttpRequestJsonObject(apiURL, Params, "");
                        if (rootOBJ!=null) {
                            // Rows are processed only when CODE is "0" and RESULT is a JSON array.
                            // A different CODE ends this table and records the server MESSAGE
                            // under the table tag.
                            if (ObjectJsonUtils.JSON_String(rootOBJ , "CODE").equalsIgnoreCase("0")) {
                                if (rootOBJ.get("RESULT") instanceof JsonArray)
                                {
                                    r=   rootOBJ.getAsJsonArray("RESULT");
                                    // TOTAL_PAGES and PAGE from the response drive the loop:
                                    // local_page_start takes the server's page number and is
                                    // incremented after the rows are saved. With TOTAL_PAGES 3,
                                    // pages 1, 2 and 3 are requested. After page 3 the counter
                                    // becomes 4, and the test 4 <= 3 fails and ends the loop.
                                    page_max=ObjectJsonUtils.JSON_Int(rootOBJ, "TOTAL_PAGES");
                                    resultTotal= ObjectJsonUtils.JSON_Int(rootOBJ, "RESULT_TOTAL");
                                    local_page_start= ObjectJsonUtils.JSON_Int(rootOBJ, "PAGE");

                                    //Update Database...
                                    for (int i=0;i<r.size();i++) {
                                        // Gson's getAsJsonObject throws for an element that is not
                                        // an object. That exception reaches the outer catch and
                                        // ends the whole import with E-0006.
                                        JsonObject item=r.get(i).getAsJsonObject();
                                        if (item!=null)
                                        {
                                            STKCategory0 record= JSONObjectConvert.JSON2STKCAT(item);
                                            // Rows whose Category0 is empty are skipped. Each
                                            // other row gets the profile company when its CO is
                                            // blank and is saved through updateSTKCategory0.
                                            if (!record.Category0.isEmpty())
                                            {
                                                if (record.CO.isEmpty())
                                                    record.CO=connectPartner;
                                                //Update DB...
                                                STKDB.updateSTKCategory0(record);
                                            }
                                        }
                                    }

                                    //Next page
                                    local_page_start++;
                                }
                                else
                                    hasError= true;
                            }
                            else{
                                hasError= true;
                                // The bracketed tag names the failing table. Each failure adds one
                                // line ending in a line break to the message the user finally
                                // sees.
                                errorCodes.append("[STKCATEGORY0]"+ObjectJsonUtils.JSON_String(rootOBJ, "MESSAGE")).append("<br/>");
                            }
                        }else{
                            // A null response ends this table's loop and adds a line to
                            // errorCodes, so the final code becomes "X".
                            hasError= true;
                            errorCodes.append("[STKCATEGORY0]No Response From Server").append("<br/>");
                        }


                    }while((local_page_start<=page_max) && (!hasError));

                    //Update summary
                    if (resultTotal>0) {
                        // An empty table, or one that failed before any page succeeded, leaves
                        // resultTotal at 0 and adds no summary line.
                        msMSG.append("Stock Categories ").append("<strong>").append(resultTotal).append("</strong>").append(" Imported!").append("<br/>");
                    }

                    ////////////////////////////////////
                    // CATEGORY 1
                    ////////////////////////////////////
                    //
                    local_page_start=1; //Used for local pagination
                    // Every table resets its counters and hasError. A failure therefore stops only
                    // that table's loop, and the next table is still requested. errorCodes is
                    // never reset, so it carries every failure to the end.
                    page_max=1;
                    resultTotal =0;
                    hasError= false;
                    do{
                        //Publish Status
                        curActivity.dlg.publishStatus("Importing <strong>Stock Categories #1 ["+local_page_start+ (page_max>1?("/"+page_max):"") +"]*"+ResultLimit+"</strong>...");

                        apiURL= Utils.CombineURL(baseURL, "LOCAL-STOCK/STKCATEGORY");
                        Params=ArrayListMultimap.create();
                        Params.put("stkco",connectPartner);
                        // Same endpoint as the previous table with "no" set to "1". Rows go
                        // through JSON2STKCAT1 and are saved only when Category1 is not empty.
                        Params.put("no", "1");
                        Params.put("page", String.valueOf(local_page_start));
                        Params.put("pagemax", ResultLimit);
                        Params.put("pagination", "Y");
                        if (MemReset)
                            Params.put("mem-reset", "Y");

                        //Request
                        Params = GENESIS.connection.AddGlobalParams(Params, false);
                        rootOBJ= GENESIS.connection.web.HttpRequestJsonObject(apiURL, Params, "");
                        if (rootOBJ!=null) {
                            if (ObjectJsonUtils.JSON_String(rootOBJ , "CODE").equalsIgnoreCase("0")) {
                                if (rootOBJ.get("RESULT") instanceof JsonArray)
                                {
                                    r=   rootOBJ.getAsJsonArray("RESULT");
                                    page_max=ObjectJsonUtils.JSON_Int(rootOBJ, "TOTAL_PAGES");
                                    resultTotal= ObjectJsonUtils.JSON_Int(rootOBJ, "RESULT_TOTAL");
                                    local_page_start= ObjectJsonUtils.JSON_Int(rootOBJ, "PAGE");

                                    //Update Database...
                                    for (int i=0;i<r.size();i++) {
                                        JsonObject item=r.get(i).getAsJsonObject();
                                        if (item!=null)
                                        {
                                            STKCategory1 record= JSONObjectConvert.JSON2STKCAT1(item);
                                            if (!record.Category1.isEmpty())
                                            {
                                                if (record.CO.isEmpty())
                                                    record.CO=connectPartner;
                                                //Update DB...
                                                STKDB.updateSTKCategory1(record);
                                            }
                                        }
                                    }

                                    //Next page
                                    local_page_start++;
                                }
                                else
                                    hasError= true;
                            }
                            else{
                                hasError= true;
                                // A non-zero CODE for this level adds a "[STKCATEGORY1]" line with
                                // the server's MESSAGE and ends only this level's paging.
                                errorCodes.append("[STKCATEGORY1]"+ObjectJsonUtils.JSON_String(rootOBJ, "MESSAGE")).append("<br/>");
                            }
                        }else{
                            hasError= true;
                            errorCodes.append("[STKCATEGORY1]No Response From Server").append("<br/>");
                        }



                    }while((local_page_start<=page_max) && (!hasError));

                    //Update summary
                    if (resultTotal>0) {
                        // The count shown is the server's RESULT_TOTAL from the last page
                        // received, not a count of the rows actually saved, because rows with an
                        // empty key are skipped.
                        msMSG.append("Stock Categories #1 ").append("<strong>").append(resultTotal).append("</strong>").append(" Imported!").append("<br/>");
                    }

                    ////////////////////////////////////
                    // CATEGORY 2
                    ////////////////////////////////////
                    //
                    local_page_start=1; //Used for local pagination
                    page_max=1;
                    resultTotal =0;
                    // Level 2 restarts at page 1 with a fresh total, whatever happened to level 1.
                    hasError= false;
                    do{
                        //Publish Status
                        curActivity.dlg.publishStatus("Importing <strong>Stock Categories #2 ["+local_page_start+ (page_max>1?("/"+page_max):"") +"]*"+ResultLimit+"</strong>...");

                        apiURL = Utils.CombineURL(baseURL, "LOCAL-STOCK/STKCATEGORY");
                        Params=ArrayListMultimap.create();
                        Params.put("stkco",connectPartner);
                        // "no" is "2" for the third category level. Records convert through
                        // JSON2STKCAT2 and are keyed on Category2.
                        Params.put("no", "2");
                        Params.put("page", String.valueOf(local_page_start));
                        Params.put("pagemax", ResultLimit);
                        Params.put("pagination", "Y");
                        if (MemReset)
                            Params.put("mem-reset", "Y");


                        //Request
                        Params = GENESIS.connection.AddGlobalParams(Params, false);
                        rootOBJ= GENESIS.connection.web.HttpRequestJsonObject(apiURL, Params, "");
                        if (rootOBJ!=null) {
                            if (ObjectJsonUtils.JSON_String(rootOBJ , "CODE").equalsIgnoreCase("0")) {
                                if (rootOBJ.get("RESULT") instanceof JsonArray)
                                {
                                    r=   rootOBJ.getAsJsonArray("RESULT");
                                    page_max=ObjectJsonUtils.JSON_Int(rootOBJ, "TOTAL_PAGES");
                                    resultTotal= ObjectJsonUtils.JSON_Int(rootOBJ, "RESULT_TOTAL");
                                    local_page_start= ObjectJsonUtils.JSON_Int(rootOBJ, "PAGE");

                                    //Update Database...
                                    for (int i=0;i<r.size();i++) {
                                        JsonObject item=r.get(i).getAsJsonObject();
                                        if (item!=null)
                                        {
                                            STKCategory2 record= JSONObjectConvert.JSON2STKCAT2(item);
                                            if (!record.Category2.isEmpty())
                                            {
                                                if (record.CO.isEmpty())
                                                    record.CO=connectPartner;
                                                //Update DB...
                                                STKDB.updateSTKCategory2(record);
                                            }
                                        }
                                    }

                                    //Next page
                                    local_page_start++;
                                }
                                else
                                    hasError= true;
                            }
                            else{
                                hasError= true;
                                errorCodes.append("[STKCATEGORY2]"+ObjectJsonUtils.JSON_String(rootOBJ, "MESSAGE")).append("<br/>");
                            }
                        }else{
                            hasError= true;
                            errorCodes.append("[STKCATEGORY2]No Response From Server").append("<br/>");
                        }

                    }while((local_page_start<=page_max) && (!hasError));
                    //Update summary
                    if (resultTotal>0) {
                        // Level 2 adds its own summary line when its last RESULT_TOTAL is above
                        // zero.
                        msMSG.append("Stock Categories #2 ").append("<strong>").append(resultTotal).append("</strong>").append(" Imported!").append("<br/>");
                    }

                    ////////////////////////////////////
                    // STOCK DEPT
                    ////////////////////////////////////
                    //
                    local_page_start=1; //Used for local pagination
                    page_max=1;
                    resultTotal =0;
                    hasError= false;
                    do{
                        //Publish Status
                        curActivity.dlg.publishStatus("Importing <strong>Stock Departments ["+local_page_start+ (page_max>1?("/"+page_max):"") +"]*"+ResultLimit+"</strong>...");

                        // Departments come from their own endpoint, and this request carries no
                        // "no" parameter.
                        apiURL =Utils.CombineURL(baseURL, "LOCAL-STOCK/STKDEPT");
                        Params=ArrayListMultimap.create();
                        Params.put("stkco",connectPartner);
                        Params.put("page", String.valueOf(local_page_start));
                        Params.put("pagemax", ResultLimit);
                        Params.put("pagination", "Y");
                        if (MemReset)
                            Params.put("mem-reset", "Y");


                        //Request
                        Params = GENESIS.connection.AddGlobalParams(Params, false);
                        rootOBJ= GENESIS.connection.web.HttpRequestJsonObject(apiURL, Params, "");
                        if (rootOBJ!=null) {
                            if (ObjectJsonUtils.JSON_String(rootOBJ , "CODE").equalsIgnoreCase("0")) {
                                if (rootOBJ.get("RESULT") instanceof JsonArray)
                                {
                                    r=   rootOBJ.getAsJsonArray("RESULT");
                                    page_max=ObjectJsonUtils.JSON_Int(rootOBJ, "TOTAL_PAGES");
                                    resultTotal= ObjectJsonUtils.JSON_Int(rootOBJ, "RESULT_TOTAL");
                                    local_page_start= ObjectJsonUtils.JSON_Int(rootOBJ, "PAGE");

                                    //Update Database...
                                    for (int i=0;i<r.size();i++) {
                                        JsonObject item=r.get(i).getAsJsonObject();
                                        if (item!=null)
                                        {
                                            STKDEPT record= JSONObjectConvert.JSON2STKDEPT(item);
                                            // DEPTCODE is the field checked for departments. A row
                                            // without one is not written.
                                            if (!record.DEPTCODE.isEmpty())
                                            {
                                                if (record.CO.isEmpty())
                                                    record.CO=connectPartner;
                                                //Update DB...
                                                STKDB.updateSTKDEPT(record);
                                            }
                                        }
                                    }

                                    //Next page
                                    local_page_start++;
                                }
                                else
                                    hasError= true;
                            }
                            else{
                                hasError= true;
                                errorCodes.append("[STKDEPT]"+ObjectJsonUtils.JSON_String(rootOBJ, "MESSAGE")).append("<br/>");
                            }
                        }else{
                            hasError= true;
                            errorCodes.append("[STKDEPT]No Response From Server").append("<br/>");
                        }

                    }while((local_page_start<=page_max) && (!hasError));
                    //Update summary
                    if (resultTotal>0) {
                        // With, for example, RESULT_TOTAL 42 on the last department page, this
                        // adds "Stock Departments 42 Imported!" in bold to the summary.
                        msMSG.append("Stock Departments ").append("<strong>").append(resultTotal).append("</strong>").append(" Imported!").append("<br/>");
                    }


                    /////////////////////////////////////
                    //SUB DEPT
                    /////////////////////////////////////
                    local_page_start=1; //Used for local pagination
                    page_max=1;
                    resultTotal =0;
                    hasError= false;
                    do{
                        //Publish Status
                        curActivity.dlg.publishStatus("Importing <strong>Stock Sub Departments ["+local_page_start+ (page_max>1?("/"+page_max):"") +"]*"+ResultLimit+"</strong>...");

                        // Sub-departments are downloaded and saved here, although RefreshMethod
                        // has no kind that lists them.
                        apiURL = Utils.CombineURL(baseURL, "LOCAL-STOCK/STKSUBDEPT");
                        Params=ArrayListMultimap.create();
                        Params.put("stkco",connectPartner);
                        Params.put("page", String.valueOf(local_page_start));
                        Params.put("pagemax", ResultLimit);
                        Params.put("pagination", "Y");
                        if (MemReset)
                            Params.put("mem-reset", "Y");


                        //Request
                        Params = GENESIS.connection.AddGlobalParams(Params, false);
                        rootOBJ= GENESIS.connection.web.HttpRequestJsonObject(apiURL, Params, "");
                        if (rootOBJ!=null) {
                            if (ObjectJsonUtils.JSON_String(rootOBJ , "CODE").equalsIgnoreCase("0")) {
                                if (rootOBJ.get("RESULT") instanceof JsonArray)
                                {
                                    r=   rootOBJ.getAsJsonArray("RESULT");
                                    page_max=ObjectJsonUtils.JSON_Int(rootOBJ, "TOTAL_PAGES");
                                    resultTotal= ObjectJsonUtils.JSON_Int(rootOBJ, "RESULT_TOTAL");
                                    local_page_start= ObjectJsonUtils.JSON_Int(rootOBJ, "PAGE");

                                    //Update Database...
                                    for (int i=0;i<r.size();i++) {
                                        JsonObject item=r.get(i).getAsJsonObject();
                                        if (item!=null)
                                        {
                                            STKSUBDEPT record= JSONObjectConvert.JSON2STKSUBDEPT(item);
                                            // SUBDEPT is the field checked for sub-department
                                            // rows, and updateSTKSUBDEPT saves each row that has
                                            // one.
                                            if (!record.SUBDEPT.isEmpty())
                                            {
                                                if (record.CO.isEmpty())
                                                    record.CO=connectPartner;
                                                //Update DB...
                                                STKDB.updateSTKSUBDEPT(record);
                                            }
                                        }
                                    }

                                    //Next page
                                    local_page_start++;
                                }
                                else
                                    hasError= true;
                            }
                            else{
                                hasError= true;
                                errorCodes.append("[STKSUBDEPT]"+ObjectJsonUtils.JSON_String(rootOBJ, "MESSAGE")).append("<br/>");
                            }
                        }else{
                            hasError= true;
                            errorCodes.append("[STKSUBDEPT]No Response From Server").append("<br/>");
                        }

                    }while((local_page_start<=page_max) && (!hasError));
                    //Update summary
                    if (resultTotal>0) {
                        // A sub-department summary line appears only when this table reported a
                        // positive total.
                        msMSG.append("Stock Sub Departments ").append("<strong>").append(resultTotal).append("</strong>").append(" Imported!").append("<br/>");
                    }


                    //
                    ////////////////////////////////////
                    ///Stock Brands
                    ////////////////////////////////////
                    //
                    local_page_start=1; //Used for local pagination
                    page_max=1;
                    resultTotal =0;
                    hasError= false;
                    do{
                        //Publish Status
                        curActivity.dlg.publishStatus("Importing <strong>Stock Brands ["+local_page_start+ (page_max>1?("/"+page_max):"") +"]*"+ResultLimit+"</strong>...");

                        // Brands are the last table. A failure here still lets the result be built
                        // with all earlier summaries and error lines.
                        apiURL = Utils.CombineURL(baseURL, "LOCAL-STOCK/STKBRAND");
                        Params=ArrayListMultimap.create();
                        Params.put("stkco",connectPartner);
                        Params.put("page", String.valueOf(local_page_start));
                        Params.put("pagemax", ResultLimit);
                        Params.put("pagination", "Y");
                        if (MemReset)
                            Params.put("mem-reset", "Y");


                        //Request
                        Params = GENESIS.connection.AddGlobalParams(Params, false);
                        rootOBJ= GENESIS.connection.web.HttpRequestJsonObject(apiURL, Params, "");
                        if (rootOBJ!=null) {
                            if (ObjectJsonUtils.JSON_String(rootOBJ , "CODE").equalsIgnoreCase("0")) {

                                if (rootOBJ.get("RESULT") instanceof JsonArray)
                                {
                                    r=   rootOBJ.getAsJsonArray("RESULT");
                                    page_max=ObjectJsonUtils.JSON_Int(rootOBJ, "TOTAL_PAGES");
                                    resultTotal= ObjectJsonUtils.JSON_Int(rootOBJ, "RESULT_TOTAL");
                                    local_page_start= ObjectJsonUtils.JSON_Int(rootOBJ, "PAGE");

                                    //Update Database...
                                    for (int i=0;i<r.size();i++) {
                                        JsonObject item=r.get(i).getAsJsonObject();
                                        if (item!=null)
                                        {
                                            STKBrand record= JSONObjectConvert.JSON2STKBRAND(item);
                                            // BrandID is the field checked for brands, and rows
                                            // without one are dropped.
                                            if (!record.BrandID.isEmpty())
                                            {
                                                if (record.CO.isEmpty())
                                                    record.CO=connectPartner;
                                                //Update DB...
                                                STKDB.updateSTKBrands(record);
                                            }
                                        }
                                    }

                                    //Next page
                                    local_page_start++;
                                }
                                else
                                    hasError= true;
                            }
                            else{
                                hasError= true;
                                // The brand failure tag reads "STKBRANDS", in the plural, in the
                                // message the user sees.
                                errorCodes.append("[STKBRANDS]"+ObjectJsonUtils.JSON_String(rootOBJ, "MESSAGE")).append("<br/>");
                            }
                        }else{
                            hasError= true;
                            errorCodes.append("[STKBRANDS]No Response From Server").append("<br/>");
                        }

                    }while((local_page_start<=page_max) && (!hasError));
                    //Update summary
                    if (resultTotal>0) {
                        // This is the last summary line before the result is built.
                        msMSG.append("Stock Brands ").append("<strong>").append(resultTotal).append("</strong>").append(" Imported!").append("<br/>");
                    }


                    //Return
                    GENESIS.API_LICENSE_SKIP =APISkipLicense;
                    // errorCodes is tested instead of hasError, because hasError holds only the
                    // last table's state. If any table logged a failure, only the error lines are
                    // returned and the summaries of tables that worked are dropped.
                    if (!(errorCodes.toString().isEmpty())){
                        res.put(0, "X" );
                        res.put(1, errorCodes.toString());
                        return res;
                    }else{
                        // A successful run returns the joined summary lines, or the fixed fallback
                        // text when every table reported a total of zero.
                        res.put(0, "0" );
                        if (!msMSG.toString().isEmpty())
                            res.put(1, msMSG.toString());
                        else
                            res.put(1, "Done, nothing Found To Imported");
                        return res;
                    }
                } catch (Exception ex) {
                    // An exception thrown at any point, even in the middle of a table, ends the
                    // whole import at once with E-0006 and the friendly message. Index 2 is set to
                    // an empty string.
                    ex.fillInStackTrace();

                    //Failures
                    res.put(0, "E-0006" );
                    res.put(1, UserMessage.friendly(ex));
                    res.put(2, "");
                    return res;
                }

            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Adding the subscription to disposables lets onDestroy stop delivery
                            // if the fragment goes away while the import is still running.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> result) {
                            // Runs on the main thread. It closes the status view and then chooses
                            // the dialog by the result code at index 0.
                            try {
                                //Close Loading form
                                curActivity.dlg.StatusView(false, "");

                                //Get Result
                                String res_code = Utils.Number_Map_String(result, 0);
                                String res_message = Utils.Number_Map_String(result, 1);

                                //Validate
                                if (res_code.isEmpty()) {
                                    // An empty code is treated as a failure, and its message is
                                    // shown as an error.
                                    curActivity.dlg.ErrorDialog(res_message);
                                    return;
                                }

                                if (res_code.equalsIgnoreCase("0")) {
                                    // Page 1 is reloaded both when the success dialog closes and
                                    // when it reports an error, so the list shows the new tables
                                    // either way.
                                    curActivity.dlg.SuccessDialog(res_message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            //
                                            RefreshMethod(1);

                                        }

                                        @Override
                                        public void onError(@NonNull Throwable error) {
                                            RefreshMethod(1);
                                        }
                                    });


                                } else
                                    curActivity.dlg.ErrorDialog(res_message);


                            }catch (Exception e){
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Reached only for throwables that the callable does not catch,
                            // because it turns every Exception into a result.
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {
                        }
                    });

        } catch (Exception ex) {
            // Failures while building or subscribing the stream are reported in a dialog.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));

        }
    }
    /**
     * Chooses between the list and the empty view for the rows just loaded. The empty message text
     * is set on every call, whatever the outcome.
     */
    private void ShowRecords(boolean records_found)
    {
        MessageEmpty.setText(Utils.fromHtml("No Record Found!!"));

        if (records_found){
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        }
        else{
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Writes the footer and rebuilds vwPager as a row around page_draw: "<<" to page 1, the page
     * before, the current page in accent style, the page after, and ">>" to the last page. With
     * TOTAL_PAGES 5 and page_draw 3 the row is << 2 [3] 4 >>. With page_draw 1 it is [1] 2 >>, and
     * with page_draw 5 it is << 4 [5]. No buttons appear for a single page, for page_draw past the
     * last page, or for a total of 0 or less; in the last case the footer shows result's row
     * count.
     */
    private void ShowPaginationDept(int page_draw, List<STKDEPT> result)
    {
        //Show Page
        if( STKDB.TOTAL_PAGES>0)
            txtFooter.setText(Utils.fromHtml("<b>"+ STKDB.PAGE_NUM + "/"+ STKDB.TOTAL_PAGES+"</b>"));
        else
            txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));

        //Clear Controls
        vwPager.removeAllViews();

        //
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // One layout params object with 5-pixel margins is shared by every button added below.
        layoutParams.setMargins(5,5,5,5);

        //
        if (STKDB.TOTAL_PAGES>0){
            //if max==1
            if (STKDB.TOTAL_PAGES==1) {
                return;
            }

            //Out of range
            if (page_draw>STKDB.TOTAL_PAGES) {
                return;
            }

            //Range...
            int end_page = page_draw+2;

            // CustomPage stays true only on page 1, where no earlier buttons were drawn. end_page,
            // two past page_draw, limits the later-page loop to exactly one page.
            boolean CustomPage=true;
            //First Page
            if (page_draw>1){
                Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(1);
                btn.setText("<<");
                btn.setHint("First Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);

                //
                for (int pNum=page_draw-1;pNum<page_draw;pNum++){
                    // This loop runs once, for page_draw - 1. That value is at least 1 here
                    // because this block needs page_draw above 1.
                    if (pNum<=0)
                        continue;

                    //
                    Button pageBtn = new Button(curActivity);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(pNum);
                    pageBtn.setText(String.valueOf(pNum));
                    pageBtn.setHint("Page "+pNum);
                    pageBtn.setOnClickListener(view -> {
                        int page_num= (int)view.getTag();

                        //
                        RefreshMethod(page_num);
                    });


                    //add...
                    vwPager.addView(pageBtn);
                }

                //
                CustomPage=false;
            }

            //Get styles
            int STYLE_ACCENT = za.co.melsania.standalonetill.R.style.buttonAccent;
            // The current page uses the buttonAccent style, applied both through a themed context
            // and as the default style. It gets no click listener, so tapping the current page
            // does nothing.
            if (CustomPage){
                //
                Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(page_draw);
                pageBtn.setText(String.valueOf(page_draw));
                pageBtn.setHint("Page "+page_draw);

                //add...
                vwPager.addView(pageBtn);
            }
            else{
                //
                if (page_draw==STKDB.TOTAL_PAGES){
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);


                    //add...
                    vwPager.addView(pageBtn);
                }
                else{
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);

                    //add...
                    vwPager.addView(pageBtn);
                }
            }

            //Other pages
            for (int pNum=page_draw+1;pNum<end_page;pNum++){
                //
                if (pNum>STKDB.TOTAL_PAGES)
                    continue;

                //
                final Button pageBtn = new Button(curActivity);
                // Pages beyond TOTAL_PAGES are skipped. On the last page no forward number button
                // is drawn, and on the page before it only the last page's number appears.
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(pNum);
                pageBtn.setText(String.valueOf(pNum));
                pageBtn.setHint("Page "+pNum);
                pageBtn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(pageBtn);

            }

            //Last Page
            if (page_draw<STKDB.TOTAL_PAGES){
                // The ">>" button's tag is TOTAL_PAGES. Every page button stores its target page
                // in the tag, and its listener reads it back with an int cast before it calls
                // RefreshMethod.
                final Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(STKDB.TOTAL_PAGES);
                btn.setText(">>");
                btn.setHint("Last Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);
            }
        }
    }

    /**
     * Builds the footer and page buttons for category level 0 lists in the same way as the
     * department pager. The footer reads STKDB.PAGE_NUM and TOTAL_PAGES as the stock database
     * holds them after the search, not page_draw. With TOTAL_PAGES 2 and page_draw 2 the row is <<
     * 1 [2]. With page_draw 1 it is [1] 2 >>.
     */
    private void ShowPaginationCat0(int page_draw, List<STKCategory0> result)
    {
        //Show Page
        if( STKDB.TOTAL_PAGES>0)
            txtFooter.setText(Utils.fromHtml("<b>"+ STKDB.PAGE_NUM + "/"+ STKDB.TOTAL_PAGES+"</b>"));
        else
            txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));

        //Clear Controls
        vwPager.removeAllViews();

        //
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5,5,5,5);

        //
        if (STKDB.TOTAL_PAGES>0){
            //if max==1
            if (STKDB.TOTAL_PAGES==1) {
                return;
            }

            //Out of range
            if (page_draw>STKDB.TOTAL_PAGES) {
                return;
            }

            //Range...
            int end_page = page_draw+2;

            // On page 1 nothing is drawn before the current page, which leaves CustomPage true.
            // Any later page adds "<<" and the previous page first.
            boolean CustomPage=true;
            //First Page
            if (page_draw>1){
                Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(1);
                btn.setText("<<");
                btn.setHint("First Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);

                //
                for (int pNum=page_draw-1;pNum<page_draw;pNum++){
                    if (pNum<=0)
                        continue;

                    //
                    Button pageBtn = new Button(curActivity);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(pNum);
                    pageBtn.setText(String.valueOf(pNum));
                    pageBtn.setHint("Page "+pNum);
                    pageBtn.setOnClickListener(view -> {
                        int page_num= (int)view.getTag();

                        //
                        RefreshMethod(page_num);
                    });


                    //add...
                    vwPager.addView(pageBtn);
                }

                //
                CustomPage=false;
            }

            //Get styles
            int STYLE_ACCENT = za.co.melsania.standalonetill.R.style.buttonAccent;
            // Whichever branch runs, the page being shown becomes a single accent-styled button
            // without a click listener.
            if (CustomPage){
                //
                Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(page_draw);
                pageBtn.setText(String.valueOf(page_draw));
                pageBtn.setHint("Page "+page_draw);

                //add...
                vwPager.addView(pageBtn);
            }
            else{
                //
                if (page_draw==STKDB.TOTAL_PAGES){
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);


                    //add...
                    vwPager.addView(pageBtn);
                }
                else{
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);

                    //add...
                    vwPager.addView(pageBtn);
                }
            }

            //Other pages
            for (int pNum=page_draw+1;pNum<end_page;pNum++){
                //
                if (pNum>STKDB.TOTAL_PAGES)
                    continue;

                //
                final Button pageBtn = new Button(curActivity);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(pNum);
                pageBtn.setText(String.valueOf(pNum));
                pageBtn.setHint("Page "+pNum);
                pageBtn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(pageBtn);

            }

            //Last Page
            if (page_draw<STKDB.TOTAL_PAGES){
                // Drawn only when a later page exists, so the last page never shows ">>".
                final Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(STKDB.TOTAL_PAGES);
                btn.setText(">>");
                btn.setHint("Last Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);
            }
        }
    }

    /**
     * Builds the pager for category level 1 lists. With TOTAL_PAGES 10 and page_draw 7 the row is
     * << 6 [7] 8 >>, with ">>" tagged 10. When the database reports one page, only the footer
     * "1/1" is written and the row stays empty.
     */
    private void ShowPaginationCat1(int page_draw, List<STKCategory1> result)
    {
        //Show Page
        if( STKDB.TOTAL_PAGES>0)
            txtFooter.setText(Utils.fromHtml("<b>"+ STKDB.PAGE_NUM + "/"+ STKDB.TOTAL_PAGES+"</b>"));
        else
            txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));

        //Clear Controls
        vwPager.removeAllViews();

        //
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5,5,5,5);

        //
        if (STKDB.TOTAL_PAGES>0){
            //if max==1
            if (STKDB.TOTAL_PAGES==1) {
                return;
            }

            //Out of range
            if (page_draw>STKDB.TOTAL_PAGES) {
                return;
            }

            //Range...
            int end_page = page_draw+2;

            // The flag decides only the branch for the current page button. Every branch draws the
            // same accent button for page_draw.
            boolean CustomPage=true;
            //First Page
            if (page_draw>1){
                Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(1);
                btn.setText("<<");
                btn.setHint("First Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);

                //
                for (int pNum=page_draw-1;pNum<page_draw;pNum++){
                    if (pNum<=0)
                        continue;

                    //
                    Button pageBtn = new Button(curActivity);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(pNum);
                    pageBtn.setText(String.valueOf(pNum));
                    pageBtn.setHint("Page "+pNum);
                    pageBtn.setOnClickListener(view -> {
                        int page_num= (int)view.getTag();

                        //
                        RefreshMethod(page_num);
                    });


                    //add...
                    vwPager.addView(pageBtn);
                }

                //
                CustomPage=false;
            }

            //Get styles
            int STYLE_ACCENT = za.co.melsania.standalonetill.R.style.buttonAccent;
            // The accent button carries page_draw as its tag, but because it has no listener the
            // tag is never read.
            if (CustomPage){
                //
                Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(page_draw);
                pageBtn.setText(String.valueOf(page_draw));
                pageBtn.setHint("Page "+page_draw);

                //add...
                vwPager.addView(pageBtn);
            }
            else{
                //
                if (page_draw==STKDB.TOTAL_PAGES){
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);


                    //add...
                    vwPager.addView(pageBtn);
                }
                else{
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);

                    //add...
                    vwPager.addView(pageBtn);
                }
            }

            //Other pages
            for (int pNum=page_draw+1;pNum<end_page;pNum++){
                //
                if (pNum>STKDB.TOTAL_PAGES)
                    continue;

                //
                final Button pageBtn = new Button(curActivity);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(pNum);
                pageBtn.setText(String.valueOf(pNum));
                pageBtn.setHint("Page "+pNum);
                pageBtn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(pageBtn);

            }

            //Last Page
            if (page_draw<STKDB.TOTAL_PAGES){
                final Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(STKDB.TOTAL_PAGES);
                btn.setText(">>");
                btn.setHint("Last Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);
            }
        }
    }

    /**
     * Builds the pager for category level 2 lists. If page_draw is past the last page, for example
     * page 4 when TOTAL_PAGES is 3, the footer still shows "PAGE_NUM/3" and the row is left empty
     * after it has been cleared.
     */
    private void ShowPaginationCat2(int page_draw, List<STKCategory2> result)
    {
        //Show Page
        if( STKDB.TOTAL_PAGES>0)
            txtFooter.setText(Utils.fromHtml("<b>"+ STKDB.PAGE_NUM + "/"+ STKDB.TOTAL_PAGES+"</b>"));
        else
            txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));

        //Clear Controls
        vwPager.removeAllViews();

        //
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5,5,5,5);

        //
        if (STKDB.TOTAL_PAGES>0){
            //if max==1
            if (STKDB.TOTAL_PAGES==1) {
                return;
            }

            //Out of range
            if (page_draw>STKDB.TOTAL_PAGES) {
                // An out-of-range page leaves no buttons at all, so the user can recover only
                // through a new search or a swipe refresh.
                return;
            }

            //Range...
            int end_page = page_draw+2;

            // end_page here is page_draw + 2, so the forward loop checks page_draw + 1 alone and
            // skips it when it passes TOTAL_PAGES.
            boolean CustomPage=true;
            //First Page
            if (page_draw>1){
                Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(1);
                btn.setText("<<");
                btn.setHint("First Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);

                //
                for (int pNum=page_draw-1;pNum<page_draw;pNum++){
                    if (pNum<=0)
                        continue;

                    //
                    Button pageBtn = new Button(curActivity);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(pNum);
                    pageBtn.setText(String.valueOf(pNum));
                    pageBtn.setHint("Page "+pNum);
                    pageBtn.setOnClickListener(view -> {
                        int page_num= (int)view.getTag();

                        //
                        RefreshMethod(page_num);
                    });


                    //add...
                    vwPager.addView(pageBtn);
                }

                //
                CustomPage=false;
            }

            //Get styles
            int STYLE_ACCENT = za.co.melsania.standalonetill.R.style.buttonAccent;
            if (CustomPage){
                //
                Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(page_draw);
                pageBtn.setText(String.valueOf(page_draw));
                pageBtn.setHint("Page "+page_draw);

                //add...
                vwPager.addView(pageBtn);
            }
            else{
                //
                if (page_draw==STKDB.TOTAL_PAGES){
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);


                    //add...
                    vwPager.addView(pageBtn);
                }
                else{
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);

                    //add...
                    vwPager.addView(pageBtn);
                }
            }

            //Other pages
            for (int pNum=page_draw+1;pNum<end_page;pNum++){
                //
                if (pNum>STKDB.TOTAL_PAGES)
                    continue;

                //
                final Button pageBtn = new Button(curActivity);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(pNum);
                pageBtn.setText(String.valueOf(pNum));
                pageBtn.setHint("Page "+pNum);
                pageBtn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(pageBtn);

            }

            //Last Page
            if (page_draw<STKDB.TOTAL_PAGES){
                final Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(STKDB.TOTAL_PAGES);
                btn.setText(">>");
                btn.setHint("Last Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);
            }
        }
    }

    /**
     * Builds the pager for brand lists. When TOTAL_PAGES is 0 or less, for example after a search
     * with no rows, the footer reads "Records 0" and no buttons are drawn.
     */
    private void ShowPaginationBrand(int page_draw, List<STKBrand> result)
    {
        //Show Page
        if( STKDB.TOTAL_PAGES>0)
            txtFooter.setText(Utils.fromHtml("<b>"+ STKDB.PAGE_NUM + "/"+ STKDB.TOTAL_PAGES+"</b>"));
        else
            txtFooter.setText(Utils.fromHtml("Records <b>"+result.size()+"</b>"));

        //Clear Controls
        vwPager.removeAllViews();

        //
        LinearLayout.LayoutParams layoutParams= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(5,5,5,5);

        //
        if (STKDB.TOTAL_PAGES>0){
            //if max==1
            if (STKDB.TOTAL_PAGES==1) {
                return;
            }

            //Out of range
            if (page_draw>STKDB.TOTAL_PAGES) {
                return;
            }

            //Range...
            int end_page = page_draw+2;

            // Page 2 of 4 gives << 1 [2] 3 >>, where "<<" and "1" both lead to page 1.
            boolean CustomPage=true;
            //First Page
            if (page_draw>1){
                Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(1);
                btn.setText("<<");
                btn.setHint("First Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);

                //
                for (int pNum=page_draw-1;pNum<page_draw;pNum++){
                    if (pNum<=0)
                        continue;

                    //
                    Button pageBtn = new Button(curActivity);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(pNum);
                    pageBtn.setText(String.valueOf(pNum));
                    pageBtn.setHint("Page "+pNum);
                    pageBtn.setOnClickListener(view -> {
                        int page_num= (int)view.getTag();

                        //
                        RefreshMethod(page_num);
                    });


                    //add...
                    vwPager.addView(pageBtn);
                }

                //
                CustomPage=false;
            }

            //Get styles
            int STYLE_ACCENT = za.co.melsania.standalonetill.R.style.buttonAccent;
            if (CustomPage){
                //
                Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(page_draw);
                pageBtn.setText(String.valueOf(page_draw));
                pageBtn.setHint("Page "+page_draw);

                //add...
                vwPager.addView(pageBtn);
            }
            else{
                //
                if (page_draw==STKDB.TOTAL_PAGES){
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);


                    //add...
                    vwPager.addView(pageBtn);
                }
                else{
                    //
                    Button pageBtn = new Button(new ContextThemeWrapper(curActivity, STYLE_ACCENT), null, STYLE_ACCENT);
                    pageBtn.setLayoutParams(layoutParams);
                    pageBtn.setTag(page_draw);
                    pageBtn.setText(String.valueOf(page_draw));
                    pageBtn.setHint("Page "+page_draw);

                    //add...
                    vwPager.addView(pageBtn);
                }
            }

            //Other pages
            for (int pNum=page_draw+1;pNum<end_page;pNum++){
                //
                if (pNum>STKDB.TOTAL_PAGES)
                    continue;

                //
                final Button pageBtn = new Button(curActivity);
                pageBtn.setLayoutParams(layoutParams);
                pageBtn.setTag(pNum);
                pageBtn.setText(String.valueOf(pNum));
                pageBtn.setHint("Page "+pNum);
                pageBtn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(pageBtn);

            }

            //Last Page
            if (page_draw<STKDB.TOTAL_PAGES){
                // ">>" links to TOTAL_PAGES even when that page is already shown as the next
                // number button, for example on page 3 of 4.
                final Button btn = new Button(curActivity);
                btn.setLayoutParams(layoutParams);
                btn.setTag(STKDB.TOTAL_PAGES);
                btn.setText(">>");
                btn.setHint("Last Page");
                btn.setOnClickListener(view -> {
                    int page_num= (int)view.getTag();

                    //
                    RefreshMethod(page_num);
                });

                //add...
                vwPager.addView(btn);
            }
        }
    }

    /**
     * Closes the stock and hub databases. Exceptions are swallowed so that pause and destroy finish
     * normally.
     */
    void CloseAllDB()
    {
        // Each database is closed in its own try block, so a failure while closing the stock
        // database still lets the hub database close.
        try {
            if (STKDB != null)
                STKDB.close();

        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // myDB is only closed here; nothing else in this class reads it.
        try {
            if (myDB != null)
                myDB.close();

        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    /**
     * Stores page as last_page, cancels any search still running and starts the search for
     * query_type on RxJava's single scheduler, so searches run one at a time off the main thread.
     * Each kind shows a status view, searches with the profile company, the keyword, the page and
     * page_max rows, and on the main thread draws the pager, a new adapter and the empty view. A
     * search exception is swallowed and gives an empty list, so the screen shows "No Record
     * Found!!" and then STKDB.DBERROR if that text is set.
     */
    private void RefreshMethod(int page)
    {
        //Save Page 
        last_page=page;
        // Searches need a non-null keyword. Null becomes an empty string, which the search
        // receives as its keyword.
        if (query_keyword==null)
            query_keyword="";

        //
        if (searchDisposable != null) searchDisposable.dispose();
        // A query_type outside these five cases starts no load, and the list and pager keep what
        // they last showed.
        switch (query_type)
        {
            // Category level 0 searches take the company, keyword, page and row limit, with no
            // extra argument before the keyword.
            case "CAT0":
                //Loading
                curActivity.dlg.StatusView(true, "Loading Categories...");

                //Background
                Observable.fromCallable(() -> {
                    //
                    List<STKCategory0> result=new ArrayList<>();
                    //
                    try {
                        // GENESIS.CurrentProfile is read on the search thread. A null profile
                        // throws here, and the catch turns that into an empty list.
                        result = STKDB.searchSTKCategory0(GENESIS.CurrentProfile.CO, query_keyword, page, page_max);

                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    //Return
                    return result;
                }).subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<STKCategory0>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                                // The subscription is kept in disposables for onDestroy and in
                                // searchDisposable, so that the next RefreshMethod call can cancel
                                // just this search.
                                searchDisposable = d;
                            }

                            @Override
                            public void onNext(List<STKCategory0> result) {
                                //Close Loading form
                                curActivity.dlg.StatusView(false, "");

                                // The pager is drawn before the adapter is set, so the footer and
                                // buttons match this page even when building the list fails and
                                // falls into the catch below.
                                try {
                                    //Pagination
                                    ShowPaginationCat0(page,result);

                                    //Draw Adapter....
                                    objAdapterCAT0 = new RecyclerSTKCAT0Adapter(result);
                                    listDoc.setAdapter(objAdapterCAT0);
                                    objAdapterCAT0.setOnClickListener(new RecyclerSTKCAT0Adapter.ClickListener() {
                                        @Override
                                        public void onEditClick(View view, int position) {
                                            //
                                            STKCategory0 item= result.get(position);
                                            // position indexes the list captured from this load,
                                            // which is the list the adapter was built from, so the
                                            // row and the item always match.
                                            if (item!=null){
                                                try {
                                                    EditItem(item);
                                                } catch (Exception e) {
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDeleteClick(View view, int position) {

                                        }

                                        @Override
                                        public void onItemClick(View aView, int position) {
                                        }
                                    });

                                    //Show
                                    ShowRecords(!result.isEmpty());

                                    //Errors
                                    if (!STKDB.DBERROR.isEmpty())
                                        curActivity.dlg.ErrorDialog(STKDB.DBERROR);

                                } catch (Exception ex) {
                                    // A failure while drawing replaces the list with the empty
                                    // view and shows the error text.
                                    ShowRecords(false);
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                                // onError has to close the status view itself, because onNext
                                // never ran to close it.
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                break;
            // Category level 1 uses the same flow with its own adapter and pager method.
            case "CAT1":
                //Loading
                curActivity.dlg.StatusView(true, "Loading Categories...");

                //Background
                Observable.fromCallable(() -> {
                    //
                    List<STKCategory1> result=new ArrayList<>();
                    //
                    try {
                        // searchSTKCategory1 takes one more argument before the keyword, and an
                        // empty string is passed there.
                        result = STKDB.searchSTKCategory1(GENESIS.CurrentProfile.CO, "", query_keyword, page, page_max);

                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    //Return
                    return result;
                }).subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<STKCategory1>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                                // Storing this subscription lets a spinner change or Enter press
                                // made while level 1 is still loading cancel it before the next
                                // search.
                                searchDisposable = d;
                            }

                            @Override
                            public void onNext(List<STKCategory1> result) {
                                //Close Loading form
                                curActivity.dlg.StatusView(false, "");

                                try {
                                    //Pagination
                                    ShowPaginationCat1(page,result);

                                    //Draw Adapter....
                                    objAdapterCAT1 = new RecyclerSTKCAT1Adapter(result);
                                    listDoc.setAdapter(objAdapterCAT1);
                                    objAdapterCAT1.setOnClickListener(new RecyclerSTKCAT1Adapter.ClickListener() {
                                        @Override
                                        public void onEditClick(View view, int position) {
                                            //
                                            STKCategory1 item= result.get(position);
                                            if (item!=null){
                                                try {
                                                    EditItem(item);
                                                } catch (Exception e) {
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDeleteClick(View view, int position) {

                                        }

                                        @Override
                                        public void onItemClick(View aView, int position) {
                                        }
                                    });

                                    //Show
                                    ShowRecords(!result.isEmpty());

                                    //Errors
                                    if (!STKDB.DBERROR.isEmpty())
                                        curActivity.dlg.ErrorDialog(STKDB.DBERROR);

                                } catch (Exception ex) {
                                    ShowRecords(false);
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                break;
            // Category level 2 mirrors level 1, including the empty string before the keyword.
            case "CAT2":
                //Loading
                curActivity.dlg.StatusView(true, "Loading Categories...");

                //Background
                Observable.fromCallable(() -> {
                    //
                    List<STKCategory2> result=new ArrayList<>();
                    //
                    try {
                        // The level 2 search gets the same page and page_max as the other kinds,
                        // so all kinds page in blocks of ten rows.
                        result = STKDB.searchSTKCategory2(GENESIS.CurrentProfile.CO, "", query_keyword, page, page_max);

                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    //Return
                    return result;
                }).subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<STKCategory2>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                                searchDisposable = d;
                            }

                            @Override
                            public void onNext(List<STKCategory2> result) {
                                //Close Loading form
                                curActivity.dlg.StatusView(false, "");

                                try {
                                    //Pagination
                                    ShowPaginationCat2(page,result);

                                    //Draw Adapter....
                                    objAdapterCAT2 = new RecyclerSTKCAT2Adapter(result);
                                    listDoc.setAdapter(objAdapterCAT2);
                                    objAdapterCAT2.setOnClickListener(new RecyclerSTKCAT2Adapter.ClickListener() {
                                        @Override
                                        public void onEditClick(View view, int position) {
                                            //
                                            STKCategory2 item= result.get(position);
                                            if (item!=null){
                                                try {
                                                    EditItem(item);
                                                } catch (Exception e) {
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDeleteClick(View view, int position) {

                                        }

                                        @Override
                                        public void onItemClick(View aView, int position) {
                                        }
                                    });

                                    //Show
                                    ShowRecords(!result.isEmpty());

                                    //Errors
                                    if (!STKDB.DBERROR.isEmpty())
                                        curActivity.dlg.ErrorDialog(STKDB.DBERROR);

                                } catch (Exception ex) {
                                    ShowRecords(false);
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                break;
            // Departments have their own status text and pager, and edits go to a separate
            // handler.
            case "DEPT":
                //Loading
                curActivity.dlg.StatusView(true, "Loading Departments...");

                //Background
                Observable.fromCallable(() -> {
                    //
                    List<STKDEPT> result=new ArrayList<>();
                    //
                    try {
                        // The department search has no extra argument, like level 0.
                        result = STKDB.searchSTKDEPT(GENESIS.CurrentProfile.CO, query_keyword, page, page_max);

                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    //Return
                    return result;
                }).subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<STKDEPT>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                                searchDisposable = d;
                            }

                            @Override
                            public void onNext(List<STKDEPT> result) {
                                //Close Loading form
                                curActivity.dlg.StatusView(false, "");

                                try {
                                    //Pagination
                                    ShowPaginationDept(page,result);

                                    //Draw Adapter....
                                    objAdapterDEPT = new RecyclerSTKDEPTAdapter(result);
                                    listDoc.setAdapter(objAdapterDEPT);
                                    objAdapterDEPT.setOnClickListener(new RecyclerSTKDEPTAdapter.ClickListener() {
                                        @Override
                                        public void onEditClick(View view, int position) {
                                            //
                                            STKDEPT item= result.get(position);
                                            if (item!=null){
                                                try {
                                                    // Department rows go to EditItemDept, not to one of
                                                    // the EditItem overloads.
                                                    EditItemDept(item);
                                                } catch (Exception e) {
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDeleteClick(View view, int position) {

                                        }

                                        @Override
                                        public void onItemClick(View aView, int position) {
                                        }
                                    });

                                    //Show
                                    ShowRecords(!result.isEmpty());

                                    //Errors
                                    if (!STKDB.DBERROR.isEmpty())
                                        curActivity.dlg.ErrorDialog(STKDB.DBERROR);

                                } catch (Exception ex) {
                                    ShowRecords(false);
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                break;
            // The case label is "BRANDS", so the spinner text must strip to exactly that code for
            // brands to load.
            case "BRANDS":
                //Loading
                curActivity.dlg.StatusView(true, "Loading Brands...");

                //Background
                Observable.fromCallable(() -> {
                    //
                    List<STKBrand> result=new ArrayList<>();
                    //
                    try {
                        // Brand rows come from searchSTKBrands with the same company, keyword and
                        // paging arguments as departments.
                        result = STKDB.searchSTKBrands(GENESIS.CurrentProfile.CO, query_keyword, page, page_max);

                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                    }

                    //Return
                    return result;
                }).subscribeOn(Schedulers.single())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<List<STKBrand>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables.add(d);
                                searchDisposable = d;
                            }

                            @Override
                            public void onNext(List<STKBrand> result) {
                                //Close Loading form
                                curActivity.dlg.StatusView(false, "");

                                try {
                                    //Pagination
                                    ShowPaginationBrand(page,result);

                                    //Draw Adapter....
                                    objAdapterBRAND = new RecyclerSTKBRANDAdapter(result);
                                    listDoc.setAdapter(objAdapterBRAND);
                                    objAdapterBRAND.setOnClickListener(new RecyclerSTKBRANDAdapter.ClickListener() {
                                        @Override
                                        public void onEditClick(View view, int position) {
                                            //
                                            STKBrand item= result.get(position);
                                            if (item!=null){
                                                try {
                                                    EditItem(item);
                                                } catch (Exception e) {
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                }
                                            }
                                        }

                                        @Override
                                        public void onDeleteClick(View view, int position) {

                                        }

                                        @Override
                                        public void onItemClick(View aView, int position) {
                                        }
                                    });

                                    //Show
                                    ShowRecords(!result.isEmpty());

                                    //Errors
                                    if (!STKDB.DBERROR.isEmpty())
                                        curActivity.dlg.ErrorDialog(STKDB.DBERROR);

                                } catch (Exception ex) {
                                    ShowRecords(false);
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

                break;
        }
    }
    //endregion
    //------------------------------------------------------------------------------------
    //region Override Section
    void EditItem(STKCategory0 item) {

    }
    void EditItem(STKCategory1 item) {

    }
    void EditItem(STKCategory2 item) {

    }
    void EditItemDept(STKDEPT item) {

    }
    void EditItem(STKBrand item) {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the standalonetill layout. When an activity is attached, it sets things up in a
     * fixed order: the title, a new DialogUtils on curActivity.dlg, the three database handles,
     * then the controls. The dialog helper and STKDB must exist before loadMain_Controls, because
     * its final RefreshMethod(1) uses both.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View fragView = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_s_t_k_categories, container, false);

        //Get Controls
        curActivity = (MyAppActivity) getActivity();
        // Without an activity none of the controls are wired, and the bare layout comes back with
        // only a toast to explain it.
        if (curActivity ==null)
        {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
            return fragView;
        }

        //Set Caption..
        curActivity.setTitle("Stock Categories");

        //Create dialog...
        curActivity.dlg=new DialogUtils(curActivity);

        //Init databases
        STKDB= stockDB.getInstance(curActivity);
        // The handles are fetched on every view creation, and CloseAllDB in onPause and onDestroy
        // closes them again.
        myDB= hubDB.getInstance(curActivity);
        imgDB= sysimgDB.getInstance(curActivity);
        //Load
        loadHeader_Controls(fragView);
        // loadEmpty_Controls runs before loadMain_Controls, so EmptyView and MessageEmpty are
        // bound before the first load can reach ShowRecords.
        loadEmpty_Controls(fragView);
        loadMain_Controls(fragView);

        return fragView;
    }
    
    @Override
    public void onDestroy() {
        // Cancels every pending search and import callback first. The databases are closed only
        // after the superclass call.
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
    }
    
    @Override
    public void onPause() {
        // The databases are closed each time the screen is paused.
        super.onPause();
        CloseAllDB();
    }
    //endregion
}
