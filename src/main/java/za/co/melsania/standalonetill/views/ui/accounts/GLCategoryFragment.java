/*
 * Shows a searchable, paged list of GL account categories from the local document database, and
 * imports categories and their transaction-type links from a server into that database.
 * onCreateView binds the host activity, dialog helper and both database handles, then
 * loadMain_Controls wires the search box, swipe refresh and menu and loads page 1. RefreshMethod
 * runs each search on a background thread and hands the page to ShowPagination, a new adapter and
 * ShowRecords on the main thread. The menu's import action pages through two server endpoints in
 * turn, saves every record, reports a summary and then reloads page 1. query and last_page are
 * shared by the search box, refresh and page buttons, and the databases are closed on pause and on
 * destroy.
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
import com.google.gson.JsonElement;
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
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.GLGAccCategory;
import za.co.melsania.genesissystems.model.GLGTxTpLinks;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerGLCategoryAdapter;

/**
 * Fields used here but not declared here, such as curActivity, DOCDB and myDB, are inherited from
 * CoreFragment.
 */
public class GLCategoryFragment extends CoreFragment {
    /**
     * Its trimmed text becomes query when Enter or Search is pressed, or when the full keyboard
     * dialog returns success.
     */
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView listDoc;
    TextView txtFooter;
    /**
     * Shown in place of the list when a search returns no rows; MessageEmpty carries the text.
     */
    private View EmptyView;
    private TextView MessageEmpty;

    /**
     * Holds the page buttons, which ShowPagination removes and rebuilds on every load.
     */
    private LinearLayout vwPager;
    /**
     * Collects every import and search subscription so that onDestroy can cancel them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Holds the latest search subscription so that the next search can dispose it first, which
     * stops an older result from being delivered after a newer request.
     */
    private Disposable searchDisposable;
    /**
     * Holds the page most recently requested, so that a swipe refresh reloads the same page rather
     * than page 1.
     */
    int last_page = 1;
    /**
     * Sets the rows per page for the on-screen list, separate from the import page size of 1000.
     */
    final int page_max = 10;
    /**
     * Holds the current filter text passed to searchGLGAccCategories; RefreshMethod turns null
     * into the empty string.
     */
    String query = "";
    RecyclerGLCategoryAdapter objAdapter;
    /**
     * Handles the result of GLTxansActivity, which is opened from a row. It reads the Status and
     * Message or MSG extras. Status "0" shows a success dialog and "1" an error dialog, but only
     * when the message is non-empty. "XX" passes a result up and closes the host activity.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        // Both start empty, so a reply without a Status extra matches no case in
                        // the switch and shows nothing.
                        String ReturnStatus = "";
                        String ReturnMessage = "";

                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (extras.containsKey("Text")) {
                                extras.getString("Text");
                            }
                            if (extras.containsKey("Status")) {
                                ReturnStatus = extras.getString("Status");
                            }
                            if (extras.containsKey("Message")) {
                                ReturnMessage = extras.getString("Message");
                            }
                            // MSG is read after Message, so when both extras are present the MSG
                            // text is the one shown.
                            if (extras.containsKey("MSG")) {
                                ReturnMessage = extras.getString("MSG");
                            }
                        }
                        switch (Objects.requireNonNull(ReturnStatus).trim()) {
                            case "0":
                                if (!Objects.requireNonNull(ReturnMessage).isEmpty()) {
                                    curActivity.dlg.SuccessDialog(ReturnMessage);
                                }
                                break;
                            case "1":
                                if (!Objects.requireNonNull(ReturnMessage).isEmpty()) {
                                    curActivity.dlg.ErrorDialog(ReturnMessage);
                                }
                                break;
                            // Forwards Status "XX" with an empty Message to whatever started
                            // curActivity, then finishes it, so the close carries on up the chain
                            // of screens.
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
    );

    /**
     * Must run before the first search result arrives, because ShowRecords writes to both views;
     * onCreateView calls it before loadMain_Controls, which starts that search.
     */
    void loadEmpty_Controls(View view) {
        EmptyView = view.findViewById(R.id.EmptyForm);
        MessageEmpty = view.findViewById(R.id.txtEmpty);
    }

    /**
     * Wires the search, refresh and menu controls, then loads page 1. An exception anywhere in the
     * wiring is reported as a toast, and any steps after the failure are skipped.
     */
    @SuppressWarnings("Convert2Lambda")
    void loadMain_Controls(View view) {
        try {
            ((ImageButton) view.findViewById(R.id.btnMenu)).setOnClickListener(v-> PageOptions());
            edtWords = view.findViewById(R.id.edtWords);
            listDoc = view.findViewById(R.id.lstEvents);
            swipeRefreshLayout = view.findViewById(R.id.swiperefresh);
            vwPager = view.findViewById(R.id.pagePager);
            txtFooter = view.findViewById(R.id.txtFooter);
            // Without a layout manager the RecyclerView lays out no rows.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());
            // The spinner is cleared at once because RefreshMethod shows its own status view while
            // loading.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });
            // Acting only on ACTION_DOWN makes one key press run one search, not a second one on
            // key up. Returning true consumes the Enter or Search key; any other key returns false
            // and is handled normally.
            edtWords.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // A new query always restarts at page 1, because the number of pages
                            // may change.
                            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            return true;
                    }
                }
                return false;
            });
            // Puts the current query back into the box, so the text matches the filter in use when
            // the view is built again.
            edtWords.setText(query);
            // Tapping the box opens the full keyboard dialog. Its callback array holds a code at
            // index 0, a status message at 1 and the entered text at 2. Code "0" applies the text
            // and searches from page 1; any other code shows the status as an error.
            edtWords.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> collection) {
                            String codes = Utils.Number_Map_String(collection, 0);
                            String status = Utils.Number_Map_String(collection, 1);
                            String result = Utils.Number_Map_String(collection, 2);
                            if (codes.equalsIgnoreCase("0")) {
                                edtWords.setText(result);
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(status);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });
            //show all records if there is or EmptyForm
            RefreshMethod(1);
            edtWords.requestFocus();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds the menu from the shared four-button dialog layout. Only btn2, the import button, is
     * made visible. A short click imports normally, while a long click imports with the mem-reset
     * flag. The dialog is dismissed before either action starts.
     */
    @SuppressLint("SetTextI18n")
    @SuppressWarnings("Convert2Lambda")
    protected void PageOptions() {
        try{
            //Variables to use in the Lambda function need to be final or effectively final. Use them outside if options needed.
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dialog.findViewById(R.id.title);
            ((ImageButton) dialog.findViewById(R.id.btnClose)).setOnClickListener(v -> dialog.dismiss());
            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            final Button btn3 = dialog.findViewById(R.id.btn3);
            final Button btn4 = dialog.findViewById(R.id.btn4);

            // btn1 keeps its "New" wiring to EditItem(null) but is hidden, so only import can be
            // reached from this menu.
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New "+getString(za.co.melsania.standalonetill.R.string.gl_categories)));//Create VS edit
            btn2.setText(Utils.fromHtml("Import "+getString(za.co.melsania.standalonetill.R.string.gl_categories)));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.open_link_50), null, null);

            btn1.setOnClickListener(v -> {
                dialog.dismiss();
                EditItem(null);
            });
            btn2.setOnClickListener(v -> {
                dialog.dismiss();
                actImportRecord(false);
            });
            // The long press passes true, which adds mem-reset=Y to every request in both import
            // phases.
            btn2.setOnLongClickListener(v -> {
                dialog.dismiss();
                actImportRecord(true);
                return true;
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            dialog.show();

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
    void EditItem(GLGAccCategory Doc){
    }
    /**
     * Runs the import on an IO thread and returns a SparseArray holding a code at index 0 and a
     * message at 1. The code is "0" with a summary on success, or "X" when any local save failed
     * or the server returned a non-zero CODE. It is "E-0006" when there is no profile or no
     * network, or when an exception is thrown. GL categories are imported first, then GL links.
     * The links phase runs even if the category phase stopped early.
     */
    void actImportRecord( boolean memreset) {
        try {
            // The status view stays up until onNext hides it; publishStatus updates its text
            // before each page request.
            curActivity.dlg.StatusView(true,"Please wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> m = new SparseArray<>();
                try {
                    if (GENESIS.CurrentProfile == null) {
                        m.put(0, "E-0006");
                        m.put(1, "Sorry, App is Not Registered!");
                        return m;
                    }
                    // The global flag is set to "Y" while the import requests run; after both
                    // phases finish, the value saved here is put back.
                    String oldLicenseSkip = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";
                    // The upper-cased company code is sent with every request and also fills in
                    // any record that arrives with a blank CO.
                    String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String URL_Endpoint;
                    ListMultimap<String, String> params;
                    JsonObject jo;
                    JsonArray recArray;

                    StringBuilder response_content = new StringBuilder();
                    StringBuilder error_response = new StringBuilder();

                    if (Utils.isNetworkConnected(curActivity)) {
                        GENESIS.connection.getMainPostObject();
                        // Records fetched per page when importing
                        int importPageMax = 1000;
                        // TOTAL_PAGES starts at 1 so the do-while runs at least once; the first
                        // reply then replaces all three counters with the server's values.
                        int GTotal = 0;
                        int PAGE_NUM = 1;
                        int TOTAL_PAGES = 1;
                        boolean error = false;
                        String FunctionalPath = "LOCAL-ACCOUNTS/GLGACCCATEGORIES";

                        // Each pass requests PAGE_NUM, saves the rows, takes the served page
                        // number from the reply and adds one. For example, with TOTAL_PAGES 3,
                        // pages 1, 2 and 3 are fetched; after page 3 PAGE_NUM becomes 4, which is
                        // greater than 3, and the loop ends. Any error flag also ends it.
                        do {
                            // Shows "[1]*1000" on the first pass; once a reply reports more than
                            // one page, it shows a total as well, for example "[2/3]*1000".
                            String phaseMsg = "Importing <strong>GL Category ["+(PAGE_NUM) + (TOTAL_PAGES > 1 ? "/"+TOTAL_PAGES : "")+"]*" + importPageMax+"</strong>...";
                            curActivity.dlg.publishStatus(phaseMsg);
                            URL_Endpoint = Utils.CombineURL((GENESIS.connection.ServerURL+"V2"), FunctionalPath);
                            params = ArrayListMultimap.create();
                            params.put("co", CO);
                            params.put("page", String.valueOf(PAGE_NUM));
                            params.put("pagemax", String.valueOf(importPageMax));
                            params.put("pagination", "Y");
                            if (memreset) {
                                params.put("mem-reset", "Y");
                            }
                            params = GENESIS.connection.AddGlobalParams(params, false);
                            jo = GENESIS.connection.web.HttpRequestJsonObject(URL_Endpoint, params, "");
                            if (jo != null) {
                                if (ObjectJsonUtils.JSON_String(jo, "CODE").equalsIgnoreCase("0")) {
                                    // A reply whose RESULT is not an array ends the paging without
                                    // adding anything to error_response.
                                    if (jo.get("RESULT") instanceof JsonArray) {
                                        recArray = jo.getAsJsonArray("RESULT");
                                        TOTAL_PAGES = ObjectJsonUtils.JSON_Int(jo, "TOTAL_PAGES");
                                        GTotal = ObjectJsonUtils.JSON_Int(jo, "RESULT_TOTAL");
                                        // The next request is based on the page number the server
                                        // returned, not on the local counter.
                                        PAGE_NUM = ObjectJsonUtils.JSON_Int(jo, "PAGE");
                                        for (int i = 0; i < recArray.size(); i++) {
                                            JsonElement jone = recArray.get(i);
                                            JsonObject jobject = jone.getAsJsonObject();
                                            if (jobject != null) {
                                                GLGAccCategory MyProBug = JSONObjectConvert.JSON2GLCAT(jobject);
                                                // Rows with an empty GLCategory are skipped. A
                                                // failed save is logged as an HTML line but does not
                                                // stop the import.
                                                if (!MyProBug.GLCategory.isEmpty()) {
                                                    if (MyProBug.CO.isEmpty()) {
                                                        MyProBug.CO = CO;
                                                    }
                                                    if (!DOCDB.updateGLGAccCategory(MyProBug, true)) {
                                                        error_response.append("Failed Local Save <strong>").append(MyProBug.Description).append("(").append(MyProBug.GLCategory).append(")").append("</strong>!<br/>");
                                                    }
                                                }
                                            }
                                        }
                                        PAGE_NUM = PAGE_NUM + 1;
                                    } else {
                                        error = true;
                                    }
                                } else {
                                    // A non-zero CODE adds the server MESSAGE, tagged with the
                                    // endpoint name, and ends the category phase.
                                    error_response.append("[GLGACCCATEGORY]").append(ObjectJsonUtils.JSON_String(jo, "MESSAGE")).append("<br/>");
                                    error = true;
                                }
                            } else {
                                error = true;
                            }
                        } while (PAGE_NUM <= TOTAL_PAGES && !error);
                        // GTotal is the RESULT_TOTAL from the last successful reply, so the
                        // summary reports the server's count, not the number of rows saved here.
                        if (GTotal > 0) {
                            response_content.append("GL Category <strong>").append(GTotal).append("</strong> Imported!<br/>");
                        }
                        // The counters and error flag are reset so the links phase pages from 1 on
                        // its own endpoint, whatever the outcome of the category phase.
                        PAGE_NUM = 1;
                        TOTAL_PAGES = 1;
                        GTotal = 0;
                        error = false;
                        FunctionalPath = "LOCAL-ACCOUNTS/GLGTXTPLINKS";
                        do {
                            String phaseMsg = "Importing <strong>GL Links ["+(PAGE_NUM) + (TOTAL_PAGES > 1 ? "/"+TOTAL_PAGES : "")+"]*" + importPageMax+"</strong>...";
                            curActivity.dlg.publishStatus(phaseMsg);
                            URL_Endpoint = Utils.CombineURL((GENESIS.connection.ServerURL+"V2"), FunctionalPath);
                            params = ArrayListMultimap.create();
                            params.put("co", CO);
                            params.put("page", String.valueOf(PAGE_NUM));
                            params.put("pagemax", String.valueOf(importPageMax));
                            params.put("pagination", "Y");
                            if (memreset) {
                                params.put("mem-reset", "Y");
                            }
                            params = GENESIS.connection.AddGlobalParams(params, false);
                            jo = GENESIS.connection.web.HttpRequestJsonObject(URL_Endpoint, params, "");
                            if (jo != null) {
                                if (ObjectJsonUtils.JSON_String(jo, "CODE").equalsIgnoreCase("0")) {
                                    if (jo.get("RESULT") instanceof JsonArray) {
                                        recArray = jo.getAsJsonArray("RESULT");
                                        TOTAL_PAGES = ObjectJsonUtils.JSON_Int(jo, "TOTAL_PAGES");
                                        GTotal = ObjectJsonUtils.JSON_Int(jo, "RESULT_TOTAL");
                                        PAGE_NUM = ObjectJsonUtils.JSON_Int(jo, "PAGE");
                                        for (int i = 0; i < recArray.size(); i++) {
                                            JsonElement jone = recArray.get(i);
                                            JsonObject jobject = jone.getAsJsonObject();
                                            if (jobject != null) {
                                                GLGTxTpLinks MyProBug = JSONObjectConvert.JSON2GLLINKS(jobject);
                                                // Link rows are identified by GLAccNo; rows where it
                                                // is 0 are skipped.
                                                if (MyProBug.GLAccNo != 0) {
                                                    if (MyProBug.CO.isEmpty()) {
                                                        MyProBug.CO = CO;
                                                    }
                                                    if (!DOCDB.updateGLGTxTpLinks(MyProBug, true)) {
                                                        error_response.append("Failed Local Save <strong>").append(MyProBug.GLAccNo).append("(").append(MyProBug.TxTp).append(")").append("</strong>!<br/>");
                                                    }
                                                }
                                            }
                                        }
                                        PAGE_NUM = PAGE_NUM + 1;
                                    } else {
                                        error = true;
                                    }
                                } else {
                                    // Tags the server message with the links endpoint name, so
                                    // that messages from the two phases can be told apart in one
                                    // dialog.
                                    error_response.append("[GLGTXTPLINKS]").append(ObjectJsonUtils.JSON_String(jo, "MESSAGE")).append("<br/>");
                                    error = true;
                                }
                            } else {
                                error = true;
                            }
                        } while (PAGE_NUM <= TOTAL_PAGES && !error);
                        if (GTotal > 0) {
                            response_content.append("GL Links <strong>").append(GTotal).append("</strong> Imported!<br/>");
                        }
                    } else {
                        m.put(0, "E-0006");
                        m.put(1, "Sorry, No Network Connection Found!");
                        return m;
                    }
                    GENESIS.API_LICENSE_SKIP = oldLicenseSkip;
                    // Any error text gives code "X" with only the errors shown, and the import
                    // summary is dropped. Otherwise the code is "0", with the summary, or with a
                    // fixed message when neither phase reported a total above 0.
                    if (!error_response.toString().isEmpty()) {
                        m.put(0, "X");
                        m.put(1, error_response.toString());
                    } else {
                        m.put(0, "0");
                        if (response_content.toString().isEmpty()) {
                            m.put(1, "Done, nothing Found To Imported");
                        } else {
                            m.put(1, response_content.toString());
                        }
                    }
                } catch (Exception e1) {
                    e1.fillInStackTrace();
                    m.put(0, "E-0006");
                    m.put(1, UserMessage.friendly(e1));
                    m.put(2, "");
                }
                return m;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            // Added to the shared set, so that onDestroy cancels an import still
                            // running.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> m1) {
                            try {
                                curActivity.dlg.StatusView(false,"");
                                String codes = Utils.Number_Map_String(m1, 0);
                                String status = Utils.Number_Map_String(m1, 1);
                                // An empty code shows an error. Code "0" shows the summary, then
                                // reloads page 1 when the dialog closes or fails, so that new rows
                                // appear. Any other code, such as "X" or "E-0006", shows an error
                                // and does not reload.
                                if (codes.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(status);
                                } else if (codes.equalsIgnoreCase("0")) {
                                    curActivity.dlg.SuccessDialog(status,new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshMethod(1);
                                        }
                                        @Override
                                        public void onError(Throwable e) {
                                            RefreshMethod(1);
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(status);
                                }
                            } catch (Exception e1) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e1));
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
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
    /**
     * Switches between the list and the empty form, resetting the empty message on every call.
     */
    private void ShowRecords(boolean Showlist) {
        MessageEmpty.setText(Utils.fromHtml("No "+getString(za.co.melsania.standalonetill.R.string.gl_categories)+" Found!!"));
        if (Showlist) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Reads DOCDB.TOTAL_PAGES and DOCDB.PAGE_NUM as set by the most recent searchGLGAccCategories,
     * so it must run after that search. It builds "<<" and the previous page when CURRENT is above
     * 1, then the accent-styled current page and the next page, then ">>" unless on the last page.
     * For example, CURRENT 3 of 5 gives <<, 2, [3], 4, >>; CURRENT 1 of 5 gives [1], 2, >>;
     * CURRENT 5 of 5 gives <<, 4, [5].
     */
    @SuppressLint("SetTextI18n")
    @SuppressWarnings("SameParameterValue")
    private void ShowPagination(int CURRENT, List<GLGAccCategory> patients) {
        if (DOCDB.TOTAL_PAGES > 0) {
            // The footer shows the page number stored by the database search, not the CURRENT
            // argument.
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();

            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(5, 5, 5, 5);
            // With a single page only the footer "1/1" is shown and no buttons are added.
            if (DOCDB.TOTAL_PAGES > 0 && DOCDB.TOTAL_PAGES != 1 && CURRENT <= DOCDB.TOTAL_PAGES) {
                boolean load_middle = true;
                int next = CURRENT + 2;
                if (CURRENT > 1) {
                    //Move to the Beginning
                    Button First = new Button(curActivity);
                    First.setLayoutParams(buttonParams);
                    // Each button stores its target page in its tag, and the listener reads it
                    // back, so all buttons can share one lambda.
                    First.setTag(1);
                    First.setText("<<");
                    First.setHint("First Page");
                    First.setOnClickListener(v-> RefreshMethod((Integer) v.getTag()));
                    vwPager.addView(First);
                    int actualPrev = CURRENT - 1;
                    // This loop runs only for i = CURRENT - 1, so exactly one previous-page button
                    // is added.
                    for (int i = actualPrev; i < (CURRENT); i++) {
                        if (i > 0) {
                            Button B = new Button(curActivity);
                            B.setLayoutParams(buttonParams);
                            B.setTag(i);
                            B.setText(String.valueOf(i));
                            B.setHint("Page " + i);
                            B.setOnClickListener(v-> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(B);
                        }
                    }
                    load_middle = false;
                }
                //Use the themeWrapper to apply style resources with highest precedence to View
                int buttonAccent = za.co.melsania.standalonetill.R.style.buttonAccent;
                if (load_middle) {
                    Button center = new Button(new ContextThemeWrapper(curActivity, buttonAccent),
                            null, buttonAccent);
                    center.setLayoutParams(buttonParams);
                    center.setTag(CURRENT);
                    center.setText(String.valueOf(CURRENT));
                    center.setHint("Page " + CURRENT);
                    vwPager.addView(center);
                } else {
                    if (CURRENT == DOCDB.TOTAL_PAGES) {
                        Button center = new Button(new ContextThemeWrapper(curActivity, buttonAccent),
                                null, buttonAccent);
                        center.setLayoutParams(buttonParams);
                        center.setTag(CURRENT);
                        center.setText(String.valueOf(CURRENT));
                        center.setHint("Page " + CURRENT);
                        vwPager.addView(center);
                    } else {
                        Button center = new Button(new ContextThemeWrapper(curActivity, buttonAccent),
                                null, buttonAccent);
                        center.setLayoutParams(buttonParams);
                        center.setTag(CURRENT);
                        center.setText(String.valueOf(CURRENT));
                        center.setHint("Page " + CURRENT);
                        vwPager.addView(center);
                    }
                }
                // next is CURRENT + 2, so this adds at most the one following page, and the check
                // below drops it on the last page.
                for (int i = (CURRENT + 1); i < next; i++) {
                    if (i <= DOCDB.TOTAL_PAGES) {
                        Button b = new Button(curActivity);
                        b.setLayoutParams(buttonParams);
                        b.setTag(i);
                        b.setText(String.valueOf(i));
                        b.setHint("Page " + i);
                        b.setOnClickListener(v-> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(b);
                    }
                }
                if (CURRENT < DOCDB.TOTAL_PAGES) {
                    Button m = new Button(curActivity);
                    m.setLayoutParams(buttonParams);
                    m.setTag(DOCDB.TOTAL_PAGES);
                    m.setText(">>");
                    m.setHint("Last Page");
                    m.setOnClickListener(v-> RefreshMethod((Integer) v.getTag()) );
                    vwPager.addView(m);
                }
            }
        } else {
            // When the search reports no page count, the footer shows how many rows came back, and
            // the pager is cleared.
            txtFooter.setText(Utils.fromHtml("Records <b>" + patients.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }
    /**
     * Saves Pg as last_page, shows the loading status, cancels the previous search and runs a new
     * one on Schedulers.single(). A search exception is swallowed and yields an empty list, so the
     * empty form is shown. On the main thread it draws the pager, a new adapter and the list or
     * empty form, then shows any DBERROR.
     */
    private void RefreshMethod(int Pg) {
        last_page = Pg;
        if (query == null) {
            query = "";
        }
        curActivity.dlg.StatusView(true,"Loading Records...");
        if (searchDisposable != null) searchDisposable.dispose();
        Observable.fromCallable(() -> {
            List<GLGAccCategory> pl = new ArrayList<>();
            try {
                // If CurrentProfile is null, the exception is caught here and the result is an
                // empty list.
                pl = DOCDB.searchGLGAccCategories(GENESIS.CurrentProfile.CO, query, Pg, page_max);
            } catch (Exception ignored) {
                ignored.fillInStackTrace();
            }
            return pl;
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<GLGAccCategory>>() {

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
                // Kept so that the next RefreshMethod can dispose this search before it starts
                // another.
                searchDisposable = d;
            }

            @Override
            public void onNext(final List<GLGAccCategory> result) {
                curActivity.dlg.StatusView(false,"");
                try {
                    ShowPagination(Pg, result);
                    // A new adapter is built on every load, rather than updating the old one.
                    objAdapter = new RecyclerGLCategoryAdapter(DOCDB, false, result);
                    listDoc.setAdapter(objAdapter);
                    //enabling the listener ONLY after the objAdapter has been created.
                    objAdapter.setOnClickListener(new RecyclerGLCategoryAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                        }

                        @Override
                        public void onItemLongClick(View view, int position) {
                        }

                        @Override
                        public void onEditClick(View view, int position) {
                            // position indexes this page's result list, captured from this load.
                            GLGAccCategory o = result.get(position);
                            if (o != null) {
                                try {
                                    EditItem(o);
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                        }

                        @Override
                        public void onClick01(View view, GLGAccCategory doc) {
                            if (doc != null) {
                                try {
                                    // Opens GLTxansActivity with the tapped category as an extra;
                                    // its result comes back through launchActivity.
                                    Intent intent = new Intent(curActivity, GLTxansActivity.class);
                                    intent.putExtra("GLGACCCATEGORY", doc);
                                    launchActivity.launch(intent);
                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }
                            }
                        }

                    });
                    ShowRecords(!result.isEmpty());
                    // Database error text is shown after the rows are drawn, so a partial result
                    // still appears.
                    if (!DOCDB.DBERROR.isEmpty()) {
                        curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                    }
                } catch (Exception ex) {
                    // Any exception while drawing hides the list and shows the empty form along
                    // with the error.
                    ShowRecords(false);
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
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
    /**
     * Closes both database handles, each in its own try block, so a failure closing one does not
     * skip the other. Called from both onPause and onDestroy.
     */
    void CloseAllDB(){

        try {
            if(DOCDB!=null){
                DOCDB.close();
            }
        } catch (Exception ex){
            ex.fillInStackTrace();
        }
        try {
            if(myDB!=null){
                myDB.close();
            }
        } catch (Exception ex){
            ex.fillInStackTrace();
        }

    }
    /**
     * A public no-argument constructor is needed so the framework can create the fragment again on
     * its own.
     */
    public GLCategoryFragment() {}
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View View1 = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_g_l_category, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.gl_categories));
            curActivity.dlg = new DialogUtils(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);
            loadHeader_Controls(View1);
            loadEmpty_Controls(View1);
            loadMain_Controls(View1);
            
        } else {
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return View1;
    }
    @Override
    public void onDestroy() {
        // Cancels any running import or search, so their callbacks do not touch views after
        // destruction; once disposed, the set also disposes any subscription added later.
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Database handles are closed whenever the fragment pauses, not only when it is destroyed.
        CloseAllDB();
    }
}
