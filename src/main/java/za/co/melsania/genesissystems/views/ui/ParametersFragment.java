/*
 * Shows the company's system parameters from the local database as a paged, searchable list, fifty
 * rows per page, and lets the user change one value through a dialog. A search box, a type
 * spinner, swipe-to-refresh and the pager buttons all lead into RefreshMethod. RefreshMethod runs
 * the query off the main thread and then rebuilds the pager, the edit rights and the list adapter.
 * The menu's import action fetches parameters from the server on an IO thread, rewrites the local
 * rows and reloads page 1. The fields query, CODETYPE and last_page are shared by these paths, so
 * every reload uses the latest search text, type and page. onCreateView must set curActivity, its
 * dialog helper and myDB before any control is bound, since every later step uses them.
 */
package za.co.melsania.genesissystems.views.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CommonSysParams;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerParametersAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * curActivity, myDB, bgExecutor, mainHandler and session are used here but not declared in this
 * class, so they are inherited from CoreFragment or its ancestors.
 */
public class ParametersFragment extends CoreFragment {
    private TextInputEditText edtWords;
    private Spinner spTypes;
    private LinearLayout vwPager;
    private View EmptyView;
    private TextView MessageEmpty;
    private RecyclerView listDoc;
    RecyclerParametersAdapter objAdapter;
    /**
     * Page last asked of RefreshMethod. Swipe-to-refresh and the reload after a saved edit pass it
     * back, so the list stays on the page the user was viewing.
     */
    int last_page = 1;
    /**
     * Subscription of the most recent load. RefreshMethod disposes it before starting a new query,
     * so only the newest result reaches the list and pager.
     */
    private Disposable searchDisposable;
    /**
     * Rows per page, passed to searchSysParams as the page size.
     */
    final int page_max = 50;
    /**
     * Trimmed search text. It stays null until a key, spinner or keyboard event assigns it, so the
     * first load at the end of loadMain_Controls can pass null as the query.
     */
    String query;
    /**
     * Code taken from the selected spinner item. It picks the search scope in RefreshMethod and
     * the access entry that decides edit rights. Its empty start value falls to the default case
     * in both switches.
     */
    String CODETYPE = "";
    private SwipeRefreshLayout swipeRefreshLayout;
    TextView txtFooter;

    public ParametersFragment() {
    }

    /**
     * Binds the empty-state views that ShowRecords toggles. It must run before any load result
     * arrives, or ShowRecords would touch unset fields.
     */
    void loadEmpty_Controls(View myview) {
        EmptyView = myview.findViewById(R.id.EmptyForm);
        MessageEmpty = myview.findViewById(R.id.txtEmpty);
    }

    /**
     * Finds the screen's views and attaches every search, refresh and keyboard listener, then
     * selects the first type and loads page 1. Any exception while wiring shows a toast, and the
     * controls after the failing line stay unbound.
     */
    void loadMain_Controls(View myview) {
        try {
            ImageButton btnMenu = myview.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(view -> PageOptions());

            edtWords = myview.findViewById(R.id.edtWords);
            spTypes = myview.findViewById(R.id.spTypes);
            listDoc = myview.findViewById(R.id.lstEvents);
            swipeRefreshLayout = myview.findViewById(R.id.swiperefresh);
            vwPager = myview.findViewById(R.id.pagePager);
            txtFooter = myview.findViewById(R.id.txtFooter);

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The swipe indicator is cleared at once because loading progress shows through
            // StatusView. The current page (last_page) is reloaded, not page 1.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            // Acts only on the key-down event of Enter, numpad Enter or the search key. Other keys
            // return false, so normal typing still reaches the field.
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) ||
                                (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) ||
                                (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    // The type code is derived from the selected item's label through
                    // Utils.StripCode. It is read again here so a search always pairs the current
                    // text with the current type.
                    CODETYPE = Utils.StripCode(Objects.requireNonNull(spTypes.getSelectedItem()).toString().trim());
                    // A new search starts again at page 1, because the old page number may lie
                    // past the end of the new result.
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Changing the type also re-reads the search box, then reloads from page 1, so both
            // filters are always applied together.
            spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    CODETYPE = Utils.StripCode(Objects.requireNonNull(spTypes.getSelectedItem()).toString().trim());
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            // Puts the held query back into the box. On the first build query is null, which a
            // TextView shows as an empty field.
            edtWords.setText(query);
            // Tapping the box opens the app's full keyboard. Its callback returns a SparseArray
            // with key 0 as the code, where "0" means success, key 1 as a message and key 2 as the
            // typed value.
            edtWords.setOnClickListener(v ->{
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String stCode = Utils.Number_Map_String(result, 0);
                            String stMessage = Utils.Number_Map_String(result, 1);
                            String stInputValue = Utils.Number_Map_String(result, 2);
                            boolean blnSuccess = stCode.equalsIgnoreCase("0");
                            if (blnSuccess) {
                                edtWords.setText(stInputValue);
                                // Only query is updated here, not CODETYPE, so this search keeps
                                // the type that was last stored.
                                query = stInputValue;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else curActivity.dlg.ErrorDialog(stMessage);
                        }

                        @Override
                        public void onActionError(Throwable throwable) {
                            curActivity.dlg.ErrorDialog(throwable.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            // The explicit RefreshMethod(1) below guarantees a first load. If the spinner listener
            // also fires for this selection, the earlier subscription is disposed and only the
            // later result is shown.
            spTypes.setSelection(0);
            RefreshMethod(1);
            edtWords.requestFocus();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

     /**
      * Reuses a generic four-button dialog and shows only btn2, as the import action. The dialog
      * is dismissed before the import begins, so the import's own status view is not hidden behind
      * it.
      */
     protected void PageOptions(){
        try {
            final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);

            TextView title = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            Button btn1 = dlg.findViewById(R.id.btn1);
            Button btn2 = dlg.findViewById(R.id.btn2);
            Button btn3 = dlg.findViewById(R.id.btn3);
            Button btn4 = dlg.findViewById(R.id.btn4);

            btnClose.setOnClickListener(view -> dlg.dismiss());
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn2.setText(Utils.fromHtml("Import Parameters"));
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            // A short tap imports normally. The long-press listener below runs the same import
            // with isReset set, which adds the "mem-reset" key to the request.
            btn2.setOnClickListener(v ->{
                dlg.dismiss();
                actImportRecord(false);
            });
            // Returning true consumes the long press, so the short-click listener does not also
            // start a second import.
            btn2.setOnLongClickListener(v ->{
                dlg.dismiss();
                actImportRecord(true);
                return true;
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dlg.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * Imports parameters from the server for the current profile's company and branch. The request
     * and the database writes run inside Observable.fromCallable on an IO thread. The result
     * returns to the main thread as a SparseArray: key 0 is "0" for success, "X" for a server
     * error, or "E-0006" when there is no profile or an exception occurs. Key 1 holds the message
     * shown to the user.
     */
    void actImportRecord(boolean isReset) {
        try {
            // Two app parameter slots under SYS/SYS are blanked on the calling thread before the
            // background work starts.
            myDB.updateAppParam("SYS", "SYS", 899, "");
            myDB.updateAppParam("SYS", "SYS", 898, "");
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> response = new SparseArray<>();
                try {
                    if (GENESIS.CurrentProfile != null) {
                        // The current license-skip flag is saved and forced to "Y" for the
                        // duration of the request. It is restored after the response has been
                        // processed.
                        String api_lic_skip = GENESIS.API_LICENSE_SKIP;
                        GENESIS.API_LICENSE_SKIP = "Y";

                        String stCO = GENESIS.CurrentProfile.CO.toUpperCase();
                        String stBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                        StringBuilder error = new StringBuilder();
                        StringBuilder msgSuces = new StringBuilder();
                        // Endpoints are built from the connection's server URL with "V2" appended,
                        // and the path is joined by Utils.CombineURL.
                        String BASE_URL = GENESIS.connection.ServerURL + "V2";

                        ListMultimap<String, String> inputText = ArrayListMultimap.create();
                        // The body sent with the request is the connection's main post object,
                        // converted to a string when the call is made.
                        JSONObject jsonBody = GENESIS.connection.getMainPostObject();

                        GENESIS.connection.getSysCommonParameters(myDB);

                        JsonObject jsonBooks;
                        String stUrlBase;

                        // System Parameters
                        curActivity.dlg.StatusView(true, "Importing <strong>System Parameters</strong>...");
                        stUrlBase = Utils.CombineURL(BASE_URL, "LOCAL-GET/SYS-PARAMETERS");
                        // The multimap is rebuilt from scratch, the connection's global parameters
                        // are added, and then the upper-cased company and branch codes.
                        // "mem-reset" is sent with an empty value and only for a reset import.
                        inputText = ArrayListMultimap.create();
                        inputText = GENESIS.connection.AddGlobalParams(inputText, false);
                        inputText.put("co_code", stCO);
                        inputText.put("branch_code", stBranch);
                        if (isReset)
                            inputText.put("mem-reset", "");

                        jsonBooks = GENESIS.connection.web.HttpRequestJsonObject(stUrlBase, inputText, jsonBody.toString());
                        // A null response adds neither an error nor a success line, so the import
                        // ends as code "0" with the "nothing Found" message.
                        if (jsonBooks != null) {
                            // A CODE of "0" means the server accepted the call. Any other code
                            // appends the server's MESSAGE plus a line break to error, which turns
                            // the final response code into "X".
                            if (ObjectJsonUtils.JSON_String(jsonBooks, "CODE").equalsIgnoreCase("0")) {
                                // RESULT must be a JSON array. Any other shape imports nothing and
                                // records no error.
                                if (jsonBooks.get("RESULT") instanceof JsonArray) {
                                    JsonArray jsonArray = jsonBooks.getAsJsonArray("RESULT");
                                    if (!jsonArray.isEmpty()) {
                                        // The company's local parameters are cleared only once the
                                        // server has returned at least one row, so an empty result
                                        // leaves the existing rows in place.
                                        myDB.clearSysParams(stCO);
                                        for (int i = 0; i < jsonArray.size(); i++) {
                                            JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                                            if (jsonObject != null) {
                                                String stMODCODE = ObjectJsonUtils.JSON_String(jsonObject, "MODCODE");
                                                int idxPARAMNO = ObjectJsonUtils.JSON_Int(jsonObject, "PARAMNO");
                                                String stPARAMVALUE = ObjectJsonUtils.JSON_String(jsonObject, "PARAMVALUE");
                                                String stPARAMNAME = ObjectJsonUtils.JSON_String(jsonObject, "PARAMNAME");

                                                // APP parameters go to the app parameter table,
                                                // unless blocked or marked as system-owned
                                                if (stMODCODE.equalsIgnoreCase("APP")) {
                                                    // The protection check reads the local app parameter
                                                    // for each row, so the local IsSystem flag, not the
                                                    // server row, decides whether a value may be
                                                    // overwritten.
                                                    if (Arrays.stream(GENESIS.bad_app_param).noneMatch(x -> x == idxPARAMNO)
                                                            && !myDB.getAppParam("SYS", "SYS", idxPARAMNO).IsSystem.equalsIgnoreCase("Y")) {
                                                        myDB.updateAppParam("SYS", "SYS", idxPARAMNO, stPARAMVALUE);
                                                    }
                                                } else {
                                                    // Rows for other modules become a SysParameter that
                                                    // carries the row's own CO and BRANCH. A row whose
                                                    // paramNO is not above zero is skipped.
                                                    SysParameter sysParameter = new SysParameter();
                                                    sysParameter.CO = ObjectJsonUtils.JSON_String(jsonObject, "CO");
                                                    sysParameter.Branch = ObjectJsonUtils.JSON_String(jsonObject, "BRANCH");
                                                    sysParameter.MODCODE = stMODCODE;
                                                    sysParameter.paramNO = idxPARAMNO;
                                                    sysParameter.paramValue = stPARAMVALUE;
                                                    sysParameter.paramName = stPARAMNAME;
                                                    if (sysParameter.paramNO > 0)
                                                        myDB.updateSysParameter(sysParameter);
                                                }
                                            }
                                        }
                                        // The count reported is the full array size, skipped rows
                                        // included. For example, 120 rows with 3 blocked APP rows
                                        // still report 120 imported.
                                        msgSuces.append("System Parameters <strong>").append(jsonArray.size()).append("</strong> Imported!<br/>");
                                    }
                                }
                            } else {
                                error.append(ObjectJsonUtils.JSON_String(jsonBooks, "MESSAGE"));
                                error.append("<br/>");
                            }
                        }
                        GENESIS.API_LICENSE_SKIP = api_lic_skip;
                        // Reloads the in-memory parameters from the database so the rest of the
                        // app sees the imported values.
                        GENESIS.ReLoadLocalParameters(myDB, session);
                        // An empty error buffer means success. If msgSuces is also empty, for
                        // example because RESULT was an empty array, the user is told that nothing
                        // was found.
                        if (error.toString().isEmpty()) {
                            response.put(0, "0");
                            if (msgSuces.toString().isEmpty())
                                response.put(1, "Done, nothing Found To Imported");
                            else response.put(1, msgSuces.toString());
                        } else {
                            response.put(0, "X");
                            response.put(1, error.toString());
                        }
                    } else {
                        // No current profile means the import is refused with code "E-0006".
                        response.put(0, "E-0006");
                        response.put(1, "This app is not registered.");
                    }
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                    // An exception inside the import reuses code "E-0006", carries the exception
                    // message, and blanks key 2.
                    response.put(0, "E-0006");
                    response.put(1, ex.getMessage());
                    response.put(2, "");
                }
                return response;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                        }

                        @SuppressLint("CheckResult")
                        @Override
                        public void onNext(@NonNull SparseArray<String> output) {
                            try {
                                // The status view is hidden first so that the outcome dialog is
                                // not covered by it.
                                curActivity.dlg.StatusView(false, "");

                                String stCode = Utils.Number_Map_String(output, 0);
                                String stMessage = Utils.Number_Map_String(output, 1);
                                if (stCode.isEmpty()) curActivity.dlg.ErrorDialog(stMessage);
                                else {
                                    boolean blnSuccess = stCode.equalsIgnoreCase("0");
                                    if (blnSuccess) {
                                        // After a successful import, page 1 is reloaded once the
                                        // success dialog closes or fails, so the fresh rows are
                                        // shown from the start.
                                        curActivity.dlg.SuccessDialog(stMessage, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1);
                                            }

                                            @Override
                                            public void onError(Throwable throwable) {
                                                RefreshMethod(1);
                                            }
                                        });
                                    } else curActivity.dlg.ErrorDialog(stMessage);
                                }
                            } catch (Exception error) {
                                curActivity.dlg.ErrorDialog(error.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable error) {
                            // Errors that escape the callable arrive here and are shown as a
                            // dialog.
                            curActivity.dlg.ErrorDialog(error.getMessage());
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(ex.getMessage());
        }
    }

    /**
     * The activity-result launcher is registered while the field is initialised, before the
     * fragment is created, as registerForActivityResult requires. The result handler acts only on
     * RESULT_OK with a non-null Intent.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        String Status = "";
                        String Message = "";

                        if (bundle != null) {
                            if (bundle.containsKey("Status"))
                                Status = bundle.getString("Status");

                            if (bundle.containsKey("Message"))
                                Message = bundle.getString("Message");

                            // When both keys are present, "MSG" is read after "Message", so its
                            // value wins.
                            if (bundle.containsKey("MSG"))
                                Message = bundle.getString("MSG");
                        }
                        // Status defaults to empty, so a result without a "Status" key matches no
                        // case and does nothing.
                        switch (Objects.requireNonNull(Status).trim()) {
                            case "0":
                                if (!Objects.requireNonNull(Message).isEmpty())
                                    curActivity.dlg.SuccessDialog(Message);
                                break;
                            case "1":
                                if (!Objects.requireNonNull(Message).isEmpty())
                                    curActivity.dlg.ErrorDialog(Message);
                                break;
                            // "XX" is passed on to this screen's own activity as its result, with
                            // an empty message, and that activity is then closed.
                            case "XX": {
                                Intent i = new Intent();
                                i.putExtra("Status", "XX");
                                i.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, i);
                                curActivity.finish();
                            }
                            break;
                        }
                    }
                }
            });

    /**
     * Shows the list when there are rows, otherwise the empty view with its fixed message. The
     * message is reset on every call.
     */
    private void ShowRecords(boolean blnHasRows) {
        MessageEmpty.setText(Utils.fromHtml("No parameters found."));
        if (blnHasRows) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("SetTextI18n")
    private void ShowPagination(int page, List<SysParameter> objItems) {
        if (myDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();

            Button btnPagerClick;

            LinearLayout.LayoutParams lbtnParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lbtnParam.setMargins(5, 5, 5, 5);

            if (myDB.TOTAL_PAGES > 0) {
                // A single page, or a page past the end, keeps the footer text but adds no
                // buttons.
                if (myDB.TOTAL_PAGES == 1 || page > myDB.TOTAL_PAGES) {
                } else {
                    // max_p = page + 2 limits the forward loop to one button, for page + 1.
                    int max_p = (page + 2);
                    boolean blnActive = true;
                    int i;
                    if (page > 1) {
                        blnActive = false;
                        btnPagerClick = new Button(curActivity);
                        btnPagerClick.setLayoutParams(lbtnParam);
                        btnPagerClick.setTag(1);
                        btnPagerClick.setText("<<");
                        btnPagerClick.setHint("First Page");
                        // Each button's tag holds the page it opens as an Integer, and the click
                        // reloads that page through RefreshMethod.
                        btnPagerClick.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                        vwPager.addView(btnPagerClick);
                        // This loop runs only once, for page - 1. The i > 0 check keeps out page
                        // 0.
                        for (i = (page - 1); i < page; i++) {
                            if (i > 0) {
                                btnPagerClick = new Button(curActivity);
                                btnPagerClick.setLayoutParams(lbtnParam);
                                btnPagerClick.setTag(i);
                                btnPagerClick.setText(String.valueOf(i));
                                btnPagerClick.setHint("Page " + i);
                                btnPagerClick.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                                vwPager.addView(btnPagerClick);
                            }
                        }
                    }
                    // In every branch the current page gets an accent-styled button with no click
                    // listener, so tapping it does nothing. The theme wrapper and the style
                    // argument together apply buttonAccent to the new button.
                    if (blnActive) {
                        btnPagerClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPagerClick.setLayoutParams(lbtnParam);
                        btnPagerClick.setTag(page);
                        btnPagerClick.setText(String.valueOf(page));
                        btnPagerClick.setHint("Page " + page);
                        vwPager.addView(btnPagerClick);
                    } else if (page == myDB.TOTAL_PAGES) {
                        btnPagerClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPagerClick.setLayoutParams(lbtnParam);
                        btnPagerClick.setTag(page);
                        btnPagerClick.setText(String.valueOf(page));
                        btnPagerClick.setHint("Page " + page);
                        vwPager.addView(btnPagerClick);
                    } else {
                        btnPagerClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnPagerClick.setLayoutParams(lbtnParam);
                        btnPagerClick.setTag(page);
                        btnPagerClick.setText(String.valueOf(page));
                        btnPagerClick.setHint("Page " + page);
                        vwPager.addView(btnPagerClick);
                    }
                    for (i = page + 1; i < max_p; i++) {
                        // Forward page numbers past TOTAL_PAGES are skipped.
                        if ((i > myDB.TOTAL_PAGES)) { } else {
                            btnPagerClick = new Button(curActivity);
                            btnPagerClick.setLayoutParams(lbtnParam);
                            btnPagerClick.setTag(i);
                            btnPagerClick.setText(String.valueOf(i));
                            btnPagerClick.setHint("Page " + i);
                            btnPagerClick.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                            vwPager.addView(btnPagerClick);
                        }
                    }
                    // ">>" jumps to TOTAL_PAGES and appears only when the user is not already on
                    // the last page.
                    if (page < myDB.TOTAL_PAGES) {
                        btnPagerClick = new Button(curActivity);
                        btnPagerClick.setLayoutParams(lbtnParam);
                        btnPagerClick.setTag(myDB.TOTAL_PAGES);
                        btnPagerClick.setText(">>");
                        btnPagerClick.setHint("Last Page");
                        btnPagerClick.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                        vwPager.addView(btnPagerClick);
                    }
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + objItems.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Loads one page of parameters for the current CODETYPE and query. It runs on
     * Schedulers.single(), so the queries run one after another on that one thread. On the main
     * thread it then draws the pager, works out edit rights, sets a new adapter and toggles the
     * empty view.
     */
    private void RefreshMethod(int page) {
        last_page = page;
        if (searchDisposable != null) searchDisposable.dispose();
        curActivity.dlg.StatusView(true, "Loading records...");
        Observable.fromCallable(() -> {
                    List<SysParameter> sysParameters = new ArrayList<>();
                    try {
                        // CO searches by company only. BR adds the branch. VIP and SYS add that
                        // module code. Any other value, including the empty start value, is passed
                        // as the module code itself.
                        switch (CODETYPE) {
                            case "CO":
                                sysParameters = myDB.searchSysParams(GENESIS.CurrentProfile.CO, "", "", query, page, page_max);
                                break;
                            case "BR":
                                sysParameters = myDB.searchSysParams(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "", query, page, page_max);
                                break;
                            case "VIP":
                                sysParameters = myDB.searchSysParams(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "VIP", query, page, page_max);
                                break;
                            case "SYS":
                                sysParameters = myDB.searchSysParams(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "SYS", query, page, page_max);
                                break;
                            default:
                                sysParameters = myDB.searchSysParams(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, CODETYPE, query, page, page_max);

                                break;
                        }
                    } catch (Exception ex) {
                        ex.fillInStackTrace();
                        // The exception is rethrown so it reaches onError, which hides the status
                        // view and shows the message.
                        throw ex;
                    }
                    return sysParameters;
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SysParameter>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // The disposable is stored here so the next RefreshMethod call can cancel
                        // this load.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<SysParameter> result) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            boolean canEdit = false;

                            // The pager is built before the adapter, so it reflects this page even
                            // if building the list throws later.
                            ShowPagination(page, result);

                            // Edit rights come from the user's access map: entry 25 for CO, 32 for
                            // BR, and 76 for everything else. An entry grants the right only when
                            // its value is "Y".
                            switch (CODETYPE) {
                                case "CO":
                                    canEdit = Utils.Number_Map_String(GENESIS.USER_UTL_Access, 25).equalsIgnoreCase("Y");
                                    break;
                                case "BR":
                                    canEdit = Utils.Number_Map_String(GENESIS.USER_UTL_Access, 32).equalsIgnoreCase("Y");
                                    break;
                                case "SYS":
                                case "VIP":
                                default:
                                    canEdit = Utils.Number_Map_String(GENESIS.USER_UTL_Access, 76).equalsIgnoreCase("Y");
                                    break;
                            }

                            // These three system user names always get edit rights, whatever the
                            // access map says.
                            if (GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("DEVUSER") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("ROOT") || GENESIS.CURRENT_SYSUSER.equalsIgnoreCase("SYSADMIN")) {
                                canEdit = true;
                            }

                            // A new adapter is made on every load, with the page's list and the
                            // edit flag. Only the edit click acts; item, delete and long clicks do
                            // nothing.
                            objAdapter = new RecyclerParametersAdapter(canEdit, result);
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnClickListener(new RecyclerParametersAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                }

                                @Override
                                public void onEditClick(View view, int position) {
                                    // The position indexes the same result list that was given to
                                    // this adapter.
                                    SysParameter objItem = result.get(position);
                                    if (objItem != null) {
                                        try {
                                            EditItem(objItem);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(ex.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onDeleteClick(View view, int position) {
                                }

                                @Override
                                public void onItemLongClick(View view, int position) {
                                }
                            });

                            ShowRecords(!result.isEmpty());
                        } catch (Exception ex) {
                            // If the list cannot be built, the empty view is shown instead of
                            // stale rows.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable error) {
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog(error.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Opens a dialog to change one parameter's value. It first looks for a common definition by
     * scope: "C" when both branch and module are empty, "B" for a branch with no module, and "M"
     * with the module code when both are set. A row with a module but no branch gets no common
     * definition. The save writes the row, a trigger record and an audit entry off the main
     * thread.
     */
    void EditItem(SysParameter objItem) {
        if (objItem != null) {
            try {
                CommonSysParams commonSysParams = null;
                if (objItem.Branch.isEmpty() && objItem.MODCODE.isEmpty()) {
                    commonSysParams = myDB.getSysCommonParameter("C", "", objItem.paramNO);
                } else if (!objItem.Branch.isEmpty() && objItem.MODCODE.isEmpty()) {
                    commonSysParams = myDB.getSysCommonParameter("B", "", objItem.paramNO);
                } else if (!objItem.Branch.isEmpty()) {
                    commonSysParams = myDB.getSysCommonParameter("M", objItem.MODCODE, objItem.paramNO);
                }

                final GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
                dlg.setContentView(R.layout.dialog_param_input);
                TextView title = dlg.findViewById(R.id.title);
                TextView message = dlg.findViewById(R.id.message);
                ImageButton btnClose = dlg.findViewById(R.id.btnClose);

                Button button = dlg.findViewById(R.id.button);
                TextInputEditText txtInput = dlg.findViewById(R.id.txtInput);
                // The keyboard in this dialog only fills the input field; nothing is saved until
                // the button is pressed.
                txtInput.setOnClickListener(v -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, txtInput, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String stCode = Utils.Number_Map_String(result, 0);
                                String stMessage = Utils.Number_Map_String(result, 1);
                                String stInputValue = Utils.Number_Map_String(result, 2);
                                boolean blnSuccess = stCode.equalsIgnoreCase("0");
                                if (blnSuccess) {
                                    txtInput.setText(stInputValue);
                                } else curActivity.dlg.ErrorDialog(stMessage);
                            }

                            @Override
                            public void onActionError(Throwable throwable) {
                                curActivity.dlg.ErrorDialog(throwable.getMessage());
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }
                });

                TextInputLayout txtInputLayout = dlg.findViewById(R.id.vwInput);
                View spValueForm = dlg.findViewById(R.id.vwValue);
                TextView lblValue = dlg.findViewById(R.id.lblValue);
                Spinner spValue = dlg.findViewById(R.id.spValue);

                title.setText(Utils.fromHtml("Edit: Parameter"));
                btnClose.setOnClickListener(v -> dlg.dismiss());

                boolean isDropdown = false;

                message.setVisibility(View.GONE);

                Log.d("PARAM", "FIELDTYPE: " + objItem.FIELDTYPE);
                Log.d("PARAM", "SQLSTRING: " + objItem.SQLSTRING);
                Log.d("PARAM", "RUNSQL: " + objItem.RUNSQL);

                // The parameter's own FIELDTYPE "C" first marks it as a dropdown. The checks below
                // can change that.
                if (objItem.FIELDTYPE != null) {
                    if (objItem.FIELDTYPE.equalsIgnoreCase("C"))
                        isDropdown = true;
                }

                if (commonSysParams != null) {
                    // Use Common Parameters
                    // They can overrule saved Policy Parameters
                    Log.d("PARAM", "FIELDTYPE: " + commonSysParams.FIELDTYPE);
                    Log.d("PARAM", "SQLSTRING: " + commonSysParams.SQLSTRING);
                    Log.d("PARAM", "RUNSQL: " + commonSysParams.RUNSQL);
                    // A common definition decides only when FIELDTYPE, SQLSTRING and RUNSQL are
                    // all set, RUNSQL is "N" and SQLSTRING is not empty. Then the field is a
                    // dropdown exactly when FIELDTYPE is "C"; otherwise the earlier choice stands.
                    if (commonSysParams.SQLSTRING != null && commonSysParams.RUNSQL != null && commonSysParams.FIELDTYPE != null) {
                        if (commonSysParams.RUNSQL.equalsIgnoreCase("N") && !commonSysParams.SQLSTRING.isEmpty()) {
                            isDropdown = commonSysParams.FIELDTYPE.equalsIgnoreCase("C");
                        }
                    }
                } else {
                    // Use the saved parameter's own settings
                    if (objItem.SQLSTRING != null && objItem.RUNSQL != null && objItem.FIELDTYPE != null) {
                        if (objItem.RUNSQL.equalsIgnoreCase("N") && !objItem.SQLSTRING.isEmpty()) {
                            isDropdown = objItem.FIELDTYPE.equalsIgnoreCase("C");
                        }
                    }
                }

                if (isDropdown) {
                    spValueForm.setVisibility(View.VISIBLE);
                    txtInputLayout.setVisibility(View.GONE);

                    if (!objItem.paramName.isEmpty()) lblValue.setHint("[#" + objItem.paramNO + "] " + objItem.paramName);
                    else lblValue.setHint("Parameter :# " + objItem.paramNO);

                    String[] items = new String[]{};
                    // List values come only from the common definition's SQLSTRING. A dropdown
                    // chosen from the parameter alone, with no common definition, ends up with an
                    // empty list and the text input below.
                    if (commonSysParams != null)
                        items = Utils.breakToStringArray(commonSysParams.SQLSTRING);

                    if (items.length > 0) {
                        Utils.SetInputType(curActivity, spValue, items);
                        // The current value's position in the list is looked up through
                        // Utils.getIndex, so the spinner opens on the saved value.
                        int pos = Utils.getIndex(items, objItem.paramValue);
                        spValue.setSelection(pos);
                    } else {
                        // No list values: fall back to free text input
                        spValueForm.setVisibility(View.GONE);
                        txtInputLayout.setVisibility(View.VISIBLE);
                        // isDropdown is cleared so the save handler reads the text field, not the
                        // hidden spinner.
                        isDropdown = false;
                        txtInput.setText(objItem.paramValue);
                        if (!objItem.paramName.isEmpty())
                            txtInputLayout.setHint("[#" + objItem.paramNO + "] " + objItem.paramName);
                        else txtInputLayout.setHint("Parameter :# " + objItem.paramNO);

                    }
                } else {
                    spValueForm.setVisibility(View.GONE);
                    txtInputLayout.setVisibility(View.VISIBLE);

                    txtInput.setText(objItem.paramValue);
                    if (!objItem.paramName.isEmpty())
                        txtInputLayout.setHint("[#" + objItem.paramNO + "] " + objItem.paramName);
                    else txtInputLayout.setHint("Parameter :# " + objItem.paramNO);
                }

                // Final copies let the click lambda capture the dialog and the final dropdown
                // choice, including the fallback above.
                final GenesisDialog dialog = dlg;
                final boolean val = isDropdown;
                button.setOnClickListener(view -> {
                    // The old value is kept for the audit record. objItem itself is updated before
                    // the write, so the database call receives the new value.
                    String oldval = objItem.paramValue;

                    if (val) {
                        // Dropdown values are saved through Utils.StripCode of the selected label;
                        // text input is saved trimmed.
                        objItem.paramValue = Utils.StripCode(Objects.requireNonNull(spValue.getSelectedItem()).toString().trim());
                    } else {
                        objItem.paramValue = Objects.requireNonNull(txtInput.getText()).toString().trim();
                    }

                    curActivity.dlg.StatusView(true, "Please wait...");
                    Observable.fromCallable(() -> {
                                SparseArray<String> response = new SparseArray<>();
                                try {
                                    // A trigger record and an audit entry are written only when
                                    // updateSysParameter reports success. The audit keeps the old
                                    // and new text, and its numeric values are zero.
                                    boolean isTrue = myDB.updateSysParameter(objItem);
                                    if (isTrue) {
                                        myDB.createAppTrigger(objItem.CO,
                                                objItem.Branch,
                                                "SYS_PARAM",
                                                "UPDATE",
                                                objItem.MODCODE,
                                                "",
                                                "",
                                                "",
                                                "",
                                                String.valueOf(objItem.paramNO),
                                                "");
                                        SysAudit sysAudit = new SysAudit();
                                        sysAudit.FieldDesc = "PARAMETER CHANGE [" + objItem.paramNO + "]";
                                        sysAudit.CO = GENESIS.CurrentProfile.CO;
                                        sysAudit.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                        sysAudit.ModCode = "UTL";
                                        sysAudit.FormCode = "UTL051";
                                        sysAudit.Account = objItem.MODCODE;
                                        sysAudit.FieldName = String.valueOf(objItem.paramNO);
                                        sysAudit.StockCode = objItem.MODCODE;
                                        sysAudit.LinkCode = "";
                                        sysAudit.Description1 = objItem.paramName;
                                        sysAudit.OldText = oldval;
                                        sysAudit.NewText = objItem.paramValue;
                                        sysAudit.OldValue = 0.0;
                                        sysAudit.NewValue = 0.0;
                                        myDB.createSysAudit(sysAudit);
                                        // Reloads the in-memory parameters so the new value takes
                                        // effect in the app.
                                        GENESIS.ReLoadLocalParameters(myDB, null);
                                        // append acts like put here, because keys 0 and 1 are
                                        // added in ascending order.
                                        response.append(0, "0");
                                        response.append(1, "Done");
                                    } else {
                                        response.append(0, "EX");
                                        response.append(1, "Couldn't save the setting. Please try again.");
                                    }
                                } catch (Exception ex) {
                                    response.append(0, "EX");
                                    response.append(1, ex.getMessage());
                                }
                                return response;
                            })
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                }

                                @Override
                                public void onNext(@NonNull SparseArray<String> output) {
                                    curActivity.dlg.StatusView(false, "");
                                    try {
                                        String stCode = Utils.Number_Map_String(output, 0);
                                        String stMessage = Utils.Number_Map_String(output, 1);
                                        if (stCode.isEmpty()) curActivity.dlg.ErrorDialog(stMessage);
                                        else {
                                            boolean blnSuccess = stCode.equalsIgnoreCase("0");
                                            if (blnSuccess) {
                                                try {
                                                    // A successful save shows no dialog; it reloads the
                                                    // page the user was on, so the new value appears in
                                                    // place.
                                                    RefreshMethod(last_page);
                                                } catch (Exception ex) {
                                                    ex.fillInStackTrace();
                                                }
                                            } else curActivity.dlg.ErrorDialog(stMessage);
                                        }
                                    } catch (Exception error) {
                                        curActivity.dlg.ErrorDialog(error.getMessage());
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable throwable) {
                                    curActivity.dlg.ErrorDialog(throwable.getMessage());
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                    // The dialog closes as soon as the save is subscribed, not when it finishes.
                    // Progress shows through StatusView.
                    dialog.dismiss();
                });

                dlg.show();
            } catch (Exception e) {
                // Hides any status view still showing before the error dialog appears.
                curActivity.dlg.StatusView(false, "");
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        View myView = inflater.inflate(R.layout.fragment_parameters, container, false);

        curActivity = (MyAppActivity) getActivity();

        if (curActivity != null) {
            curActivity.setTitle("Parameters");
            // Each screen gets a new dialog helper on the activity, and every later status and
            // error message goes through it.
            curActivity.dlg = new DialogUtils(curActivity);

            myDB = hubDB.getInstance(curActivity);

            bgExecutor.execute(() -> {
                if (GENESIS.NeedsParamRestart())
                    GENESIS.ReLoadLocalParameters(myDB, null);
                mainHandler.post(() -> {
                    // The fragment may have been removed while the background step ran. Binding
                    // views then would reach for an activity that is gone, so the step stops here.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    // Empty views are bound before loadMain_Controls because that method starts
                    // the first load, whose result calls ShowRecords.
                    loadHeader_Controls(myView);
                    loadEmpty_Controls(myView);
                    loadMain_Controls(myView);
                });
            });

        } else
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();

        return myView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            myDB.close();
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }
}
