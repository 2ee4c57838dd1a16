/*
 * Lists general-ledger accounts from the local document database one page at a time, with text
 * search, swipe-to-refresh and numbered pager buttons, and can import account and sub-account rows
 * from the server into that database. onCreateView gets the activity, its dialog helper and both
 * database instances, then wires the controls; loadMain_Controls ends by calling RefreshMethod(1).
 * RefreshMethod runs the search off the main thread, then rebuilds the pager from DOCDB's paging
 * fields, swaps in a fresh adapter and toggles the empty view. The query and last_page fields
 * carry search state between calls, and database handles are closed on pause and destroy.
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
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.GLGAccMaster;
import za.co.melsania.genesissystems.model.GLGAccSubMaster;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerGLAccountsAdapter;

public class GLAccountsFragment extends CoreFragment {
    /**
     * Holds the subscriptions from both the import and every search, so a single dispose in
     * onDestroy stops any pending result from reaching views that are gone.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest search subscription; RefreshMethod disposes it before starting a new search, so
     * an older, slower search cannot deliver its rows after a newer one.
     */
    private Disposable searchDisposable;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private View EmptyView = null;
    private TextView MessageEmpty = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Page last requested from RefreshMethod; swipe-to-refresh reloads this page rather than going
     * back to page 1.
     */
    int last_page = 1;
    /**
     * Rows per page passed to searchGLGAccMasters.
     */
    final int page_max = 10;
    RecyclerGLAccountsAdapter objAdapter;
    private LinearLayout vwPager = null;
    /**
     * Current search text. It outlives the view, so loadMain_Controls writes it back into edtWords
     * when the view is rebuilt; RefreshMethod turns null into an empty string.
     */
    String query = "";
    TextView txtFooter = null;

    /**
     * Must run before any search result arrives, because ShowRecords writes to MessageEmpty and
     * EmptyView without a null check; onCreateView calls it ahead of loadMain_Controls.
     */
    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Finds and wires the list, search box, refresh gesture, pager and footer, then starts the
     * first load. Any failure here is caught and shown as a toast instead of crashing the screen.
     */
    void loadMain_Controls(View v) {
        try {
            ImageButton btnMenu = v.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(view -> PageOptions());
            edtWords = v.findViewById(R.id.edtWords);
            listDoc = v.findViewById(R.id.lstEvents);
            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
            vwPager = v.findViewById(R.id.pagePager);
            txtFooter = v.findViewById(R.id.txtFooter);

            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            // The refresh spinner is stopped at once because RefreshMethod shows its own status
            // view while loading.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            // Only key-down of Enter, numpad Enter or Search commits the text, so the matching
            // key-up does not search a second time. Returning true consumes that key; every other
            // key returns false so typing still reaches the field.
            edtWords.setOnKeyListener((view, keyCode, event) -> {
                if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                        ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // A new query always restarts at page 1, since the old page number may not
                    // exist in the filtered result.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });

            // Restores the query kept from an earlier view, so the box matches what the list is
            // filtered by.
            edtWords.setText(query);
            edtWords.setOnClickListener(view -> {
                try {
                    // Tapping opens the full-screen keyboard. Its callback map holds the status at
                    // index 0, a message at 1 and the typed text at 2; status "0" applies the text
                    // and searches from page 1, any other status shows the message as an error.
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> Map) {
                            String Status = Utils.Number_Map_String(Map, 0);
                            String Message = Utils.Number_Map_String(Map, 1);
                            String Text = Utils.Number_Map_String(Map, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                edtWords.setText(Text);
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable x) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(x));
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });

            // Initial load of page 1 with whatever query is already held.
            RefreshMethod(1);
            edtWords.requestFocus();
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(e, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reuses a four-button dialog layout as a menu. Only btn2 (import) is made visible; btn1 is
     * given text and a handler but stays hidden. A short press on import runs a normal import; a
     * long press runs it with the reset flag.
     */
    protected void PageOptions() {
        try {
            GenesisDialog genesisDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            genesisDialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = genesisDialog.findViewById(R.id.title);
            ImageButton btnClose = genesisDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> genesisDialog.dismiss());
            Button btn1 = genesisDialog.findViewById(R.id.btn1);
            Button btn2 = genesisDialog.findViewById(R.id.btn2);
            Button btn3 = genesisDialog.findViewById(R.id.btn3);
            Button btn4 = genesisDialog.findViewById(R.id.btn4);
            // Visibility is set before the texts, so which actions the user can reach depends only
            // on these four lines.
            btn1.setVisibility(View.GONE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("New " + getString(za.co.melsania.standalonetill.R.string.gl_accounts)));
            btn2.setText(Utils.fromHtml("Import " + getString(za.co.melsania.standalonetill.R.string.gl_accounts)));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            btn1.setOnClickListener(view -> {
                genesisDialog.dismiss();
                EditItem(null);
            });
            btn2.setOnClickListener(view -> {
                genesisDialog.dismiss();
                actImportRecord(false);
            });
            // Long press passes true, which adds "mem-reset"=Y to every page request of both
            // import loops.
            btn2.setOnLongClickListener(view -> {
                genesisDialog.dismiss();
                actImportRecord(true);
                return true;
            });
            title.setText(Utils.fromHtml("<b>Menu</b>"));
            genesisDialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Shows a wait status, then runs the import on an I/O thread and reports on the main thread.
     * The background callable returns a SparseArray with the status at index 0 and the message at
     * 1: "E-0006" for no registered profile, no network or an exception, "X" when any server or
     * local-save error was collected, and "0" otherwise.
     */
    void actImportRecord(boolean ForceToReset) {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                        SparseArray<String> Map = new SparseArray<>();
                        try {
                            // Without a current profile there is no company code to import for, so
                            // it stops before any request.
                            if (GENESIS.CurrentProfile == null) {
                                Map.put(0, "E-0006");
                                Map.put(1, "Sorry, App is Not Registered!");
                                return Map;
                            }

                            // The global license-skip flag is set to "Y" for the import requests
                            // and put back from OrigAPILicSkip once both loops have finished.
                            String OrigAPILicSkip = GENESIS.API_LICENSE_SKIP;
                            GENESIS.API_LICENSE_SKIP = "Y";

                            // Upper-cased company code sent as the "co" parameter and used as the
                            // fallback company for rows that arrive without one.
                            String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                            GENESIS.CurrentProfile.BRANCH.toUpperCase();
                            StringBuilder Errors = new StringBuilder();
                            StringBuilder Message = new StringBuilder();

                            Utils.IncrementDay(new Date(), -7);

                            if (!Utils.isNetworkConnected(curActivity)) {
                                Map.put(0, "E-0006");
                                Map.put(1, "Sorry, No Network Connection Found!");
                                return Map;
                            }

                            String Url = GENESIS.connection.ServerURL + "V2";
                            GENESIS.connection.getMainPostObject();
                            ListMultimap<String, String> dataMap;
                            // Each request asks the server for up to 1000 rows.
                            String PageSize = String.valueOf(1000);

                            boolean GotError = false;
                            JsonObject jsonResults = null;
                            int TotalPages = 1;
                            int RowCount = 0;
                            int CurrentPage = 1;

                            // TotalPages starts at 1, so at least one request is made; each good
                            // page replaces TotalPages, RowCount and CurrentPage with the server's
                            // values, and then CurrentPage is advanced. Example: the reply says
                            // PAGE 1, TOTAL_PAGES 3, so CurrentPage becomes 2, the loop fetches 2
                            // and 3, and it ends when CurrentPage reaches 4. A null reply or a
                            // CODE other than "0" sets GotError and ends the loop.
                            while (CurrentPage <= TotalPages && !GotError) {

                                // Progress text shows the page, the total once more than one page
                                // is known, and the page size, for example "[2/3]*1000".
                                curActivity.dlg.publishStatus("Importing <strong>GL Accounts [" + CurrentPage + (TotalPages > 1 ? "/" + TotalPages : "") + "]*" + 1000 + "</strong>...");
                                String ServiceURL = Utils.CombineURL(Url, "LOCAL-ACCOUNTS/GLGACCMASTERS");

                                // A fresh multimap for each page, so parameters from the previous
                                // request are not carried over before AddGlobalParams runs.
                                dataMap = ArrayListMultimap.create();
                                dataMap.put("co", CO);
                                dataMap.put("page", String.valueOf(CurrentPage));
                                dataMap.put("pagemax", PageSize);
                                dataMap.put("pagination", "Y");

                                if (ForceToReset) {
                                    dataMap.put("mem-reset", "Y");
                                }
                                dataMap = GENESIS.connection.AddGlobalParams(dataMap, false);
                                jsonResults = GENESIS.connection.web.HttpRequestJsonObject(ServiceURL, dataMap, "");

                                if (jsonResults != null) {
                                    if (ObjectJsonUtils.JSON_String(jsonResults, "CODE").equalsIgnoreCase("0")) {
                                        // When RESULT is not an array the page is skipped without
                                        // reading the totals. On the first page that leaves
                                        // TotalPages at 1, so the loop ends after one request.
                                        if (jsonResults.get("RESULT") instanceof JsonArray) {
                                            JsonArray jsonrowsArray = jsonResults.getAsJsonArray("RESULT");
                                            TotalPages = ObjectJsonUtils.JSON_Int(jsonResults, "TOTAL_PAGES");
                                            RowCount = ObjectJsonUtils.JSON_Int(jsonResults, "RESULT_TOTAL");
                                            CurrentPage = ObjectJsonUtils.JSON_Int(jsonResults, "PAGE");

                                            for (int i = 0; i < jsonrowsArray.size(); i++) {
                                                JsonObject jsonObj = jsonrowsArray.get(i).getAsJsonObject();
                                                if (jsonObj != null) {
                                                    GLGAccMaster myData = JSONObjectConvert.JSON2GLACC(jsonObj);
                                                    // Rows whose GLAccNo is 0 are not saved. A failed
                                                    // local save is recorded with the account's
                                                    // description and number but does not stop the
                                                    // import, so the remaining rows still get saved.
                                                    if (myData.GLAccNo != 0) {

                                                        if (myData.CO.isEmpty())
                                                            myData.CO = CO;


                                                        if (!DOCDB.updateGLGAccMaster(myData, true)) {
                                                            Errors.append("Failed Local Save <strong>").append(myData.Description).append("(").append(myData.GLAccNo).append(")").append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            CurrentPage++;
                                        } else {
                                            CurrentPage++;
                                        }
                                    } else {
                                        GotError = true;
                                        // Server-side failures are tagged with the endpoint and
                                        // carry the server's MESSAGE. A null reply at 279 stops
                                        // the loop but adds no error text.
                                        Errors.append("[GLGACCMASTER]").append(ObjectJsonUtils.JSON_String(jsonResults, "MESSAGE")).append("<br/>");
                                    }
                                } else {
                                    GotError = true;
                                }
                            }

                            // RowCount is the server's RESULT_TOTAL from the last page it parsed,
                            // not the number of rows actually saved locally.
                            if (RowCount > 0) {
                                Message.append("GL Accounts <strong>").append(RowCount).append("</strong> Imported!<br/>");
                            }

                            // Counters are reset so the sub-account loop starts at page 1 on its
                            // own. It runs even when the account loop ended on an error.
                            TotalPages = 1;
                            RowCount = 0;
                            CurrentPage = 1;
                            GotError = false;

                            // Same paging, skip and error rules as the account loop, but against
                            // the sub-account endpoint, saving through updateGLGAccSubMaster.
                            while (CurrentPage <= TotalPages && !GotError) {

                                curActivity.dlg.publishStatus("Importing <strong>GL Sub Accounts [" + CurrentPage + (TotalPages > 1 ? "/" + TotalPages : "") + "]*" + 1000 + "</strong>...");
                                String ServiceURL = Utils.CombineURL(Url, "LOCAL-ACCOUNTS/GLGACCSUBMASTER");

                                dataMap = ArrayListMultimap.create();
                                dataMap.put("co", CO);
                                dataMap.put("page", String.valueOf(CurrentPage));
                                dataMap.put("pagemax", PageSize);
                                dataMap.put("pagination", "Y");

                                if (ForceToReset) {
                                    dataMap.put("mem-reset", "Y");
                                }
                                dataMap = GENESIS.connection.AddGlobalParams(dataMap, false);
                                jsonResults = GENESIS.connection.web.HttpRequestJsonObject(ServiceURL, dataMap, "");

                                if (jsonResults != null) {
                                    if (ObjectJsonUtils.JSON_String(jsonResults, "CODE").equalsIgnoreCase("0")) {
                                        if (jsonResults.get("RESULT") instanceof JsonArray) {
                                            JsonArray jsonrowsArray = jsonResults.getAsJsonArray("RESULT");
                                            TotalPages = ObjectJsonUtils.JSON_Int(jsonResults, "TOTAL_PAGES");
                                            RowCount = ObjectJsonUtils.JSON_Int(jsonResults, "RESULT_TOTAL");
                                            CurrentPage = ObjectJsonUtils.JSON_Int(jsonResults, "PAGE");

                                            for (int i = 0; i < jsonrowsArray.size(); i++) {
                                                JsonObject jsonObj = jsonrowsArray.get(i).getAsJsonObject();
                                                if (jsonObj != null) {
                                                    GLGAccSubMaster myData = JSONObjectConvert.JSON2GLACCSUB(jsonObj);
                                                    if (myData.GLAccNo != 0) {

                                                        if (myData.CO.isEmpty())
                                                            myData.CO = CO;


                                                        if (!DOCDB.updateGLGAccSubMaster(myData, true)) {
                                                            Errors.append("Failed Local Save <strong>").append(myData.Description).append("(").append(myData.GLAccNo).append(")").append("</strong>!<br/>");
                                                        }
                                                    }
                                                }
                                            }
                                            CurrentPage++;
                                        } else {
                                            CurrentPage++;
                                        }
                                    } else {
                                        GotError = true;
                                        Errors.append("[GLGACCSUBMASTER]").append(ObjectJsonUtils.JSON_String(jsonResults, "MESSAGE")).append("<br/>");
                                    }
                                } else {
                                    GotError = true;
                                }
                            }

                            if (RowCount > 0) {
                                Message.append("GL Sub Accounts <strong>").append(RowCount).append("</strong> Imported!<br/>");
                            }

                            GENESIS.API_LICENSE_SKIP = OrigAPILicSkip;


                            // Any collected error text makes the whole result "X", and the success
                            // counts in Message are then dropped. With no errors and no counts,
                            // the reply is the "nothing Found" note with status "0".
                            if (!Errors.toString().isEmpty()) {
                                Map.put(0, "X");
                                Map.put(1, Errors.toString());
                            } else {
                                Map.put(0, "0");
                                if (!Message.toString().isEmpty()) {
                                    Map.put(1, Message.toString());
                                } else {
                                    Map.put(1, "Done, nothing Found To Imported");
                                }
                            }
                            return Map;

                        } catch (Exception e) {
                            // On an exception the result holds "E-0006", a readable message and an
                            // empty third entry; the reset of the license flag at 350 is not
                            // reached on this path.
                            e.fillInStackTrace();
                            Map.put(0, "E-0006");
                            Map.put(1, UserMessage.friendly(e));
                            Map.put(2, "");
                        }
                        return Map;

                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(SparseArray<String> Map) {
                            // Hides the wait status first. A missing status is shown as an error,
                            // "0" shows a success dialog whose close or failure reloads page 1 so
                            // newly imported rows appear, and any other status is shown as an
                            // error.
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String Status = Utils.Number_Map_String(Map, 0);
                                String Message = Utils.Number_Map_String(Map, 1);

                                if (Status.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(Message);
                                } else {
                                    if (Status.equalsIgnoreCase("0")) {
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
                                    } else {
                                        curActivity.dlg.ErrorDialog(Message);
                                    }
                                }
                            } catch (Exception e) {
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
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Shows the list when the page has rows and the empty panel otherwise; the empty message is
     * set on every call.
     */
    private void ShowRecords(boolean has_records) {
        MessageEmpty.setText(Utils.fromHtml("No " + getString(za.co.melsania.standalonetill.R.string.gl_accounts) + " Found!!"));
        if (has_records) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the footer and pager from DOCDB.TOTAL_PAGES and DOCDB.PAGE_NUM, which the last
     * search leaves behind. With no pages the footer shows the row count of this page and the
     * pager is cleared. With one page only the footer is set. Otherwise the pager holds "<<" and
     * the previous page when past page 1, the current page in accent style, the next page, and
     * ">>" when not on the last page. Example: page 3 of 5 gives "<<", "2", "3", "4", ">>".
     */
    @SuppressLint("SetTextI18n")
    private void ShowPagination(int CurrentPage, List<GLGAccMaster> result) {
        if (DOCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
            // Old buttons are removed first; otherwise each reload would append a second pager.
            vwPager.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 5, 5, 5);
            if (DOCDB.TOTAL_PAGES > 0) {
                if (DOCDB.TOTAL_PAGES != 1 && CurrentPage <= DOCDB.TOTAL_PAGES) {
                    // Pg_end is CurrentPage + 2 and the forward loop stops below it, so at most
                    // one following page number is shown.
                    int pg_linked_size = 2;
                    int Pg_end = CurrentPage + pg_linked_size;
                    boolean SetDefault = false;

                    // The "<<" button carries page 1 in its tag; every pager listener reads the
                    // page back from the tag rather than capturing a variable.
                    if (CurrentPage > 1) {
                        Button btnNum1st = new Button(curActivity);
                        btnNum1st.setLayoutParams(lp);
                        btnNum1st.setTag(1);
                        btnNum1st.setText("<<");
                        btnNum1st.setHint("First Page");
                        btnNum1st.setOnClickListener(arg0 -> {
                            int num = (int) arg0.getTag();
                            RefreshMethod(num);
                        });
                        vwPager.addView(btnNum1st);

                        // Runs exactly once, for CurrentPage - 1, which is at least 1 inside this
                        // branch.
                        for (int iCnt = CurrentPage - 1; iCnt < CurrentPage; iCnt++) {
                            if (iCnt > 0) {
                                Button btnNum = new Button(curActivity);
                                btnNum.setLayoutParams(lp);
                                btnNum.setTag(iCnt);
                                btnNum.setText(String.valueOf(iCnt));
                                btnNum.setHint("Page " + iCnt);
                                btnNum.setOnClickListener(arg0 -> {
                                    int num = (int) arg0.getTag();
                                    RefreshMethod(num);
                                });
                                vwPager.addView(btnNum);
                            }
                        }
                    } else {
                        SetDefault = true;
                    }

                    // All three branches build the same accent-styled current-page button with no
                    // click listener, so the current page cannot be clicked. The style is applied
                    // through both a ContextThemeWrapper and the style argument.
                    if (SetDefault) {
                        Button btnNumCurr = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnNumCurr.setLayoutParams(lp);
                        btnNumCurr.setTag(CurrentPage);
                        btnNumCurr.setText(String.valueOf(CurrentPage));
                        btnNumCurr.setHint("Page " + CurrentPage);
                        vwPager.addView(btnNumCurr);
                    } else if (CurrentPage == DOCDB.TOTAL_PAGES) {
                        Button btnNumCurr = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnNumCurr.setLayoutParams(lp);
                        btnNumCurr.setTag(CurrentPage);
                        btnNumCurr.setText(String.valueOf(CurrentPage));
                        btnNumCurr.setHint("Page " + CurrentPage);
                        vwPager.addView(btnNumCurr);
                    } else {
                        Button btnNumCurr = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnNumCurr.setLayoutParams(lp);
                        btnNumCurr.setTag(CurrentPage);
                        btnNumCurr.setText(String.valueOf(CurrentPage));
                        btnNumCurr.setHint("Page " + CurrentPage);
                        vwPager.addView(btnNumCurr);
                    }

                    // Adds the next page only if it exists. Example: on page 4 of 4 the loop tries
                    // page 5, which is skipped.
                    for (int iCnt = CurrentPage + 1; iCnt < Pg_end; iCnt++) {
                        if (iCnt <= DOCDB.TOTAL_PAGES) {
                            Button btnNum = new Button(curActivity);
                            btnNum.setLayoutParams(lp);
                            btnNum.setTag(iCnt);
                            btnNum.setText(String.valueOf(iCnt));
                            btnNum.setHint("Page " + iCnt);
                            btnNum.setOnClickListener(arg0 -> {
                                int num = (int) arg0.getTag();
                                RefreshMethod(num);
                            });
                            vwPager.addView(btnNum);
                        }
                    }
                    // ">>" jumps straight to the last page, whose number is taken from TOTAL_PAGES
                    // when the button is built.
                    if (CurrentPage < DOCDB.TOTAL_PAGES) {
                        Button btnNumLast = new Button(curActivity);
                        btnNumLast.setLayoutParams(lp);
                        btnNumLast.setTag(DOCDB.TOTAL_PAGES);
                        btnNumLast.setText(">>");
                        btnNumLast.setHint("Last Page");
                        btnNumLast.setOnClickListener(arg0 -> {
                            int num = (int) arg0.getTag();
                            RefreshMethod(num);
                        });
                        vwPager.addView(btnNumLast);
                    }
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + result.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Saves the page for swipe-to-refresh, disposes the previous search and runs the new one on
     * the single scheduler, so searches run one at a time in the order they were started. An
     * exception in the search is swallowed and yields an empty list, which shows the empty view.
     */
    private void RefreshMethod(int page) {
        last_page = page;
        if (query == null)
            query = "";

        curActivity.dlg.StatusView(true, "Loading Records...");
        if (searchDisposable != null) searchDisposable.dispose();
        Observable.fromCallable(() -> {
            List<GLGAccMaster> arrMyData = new ArrayList<>();
            try {
                // Searches the profile's company with the four filter arguments blank, matching
                // the free-text query and returning one page of page_max rows.
                arrMyData = DOCDB.searchGLGAccMasters(false, GENESIS.CurrentProfile.CO, "", "", "", "", query, page, page_max);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return arrMyData;
        }).subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<List<GLGAccMaster>>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Both the shared container and searchDisposable hold the subscription: the
                // container for onDestroy, searchDisposable for cancelling when the next search
                // starts.
                disposables.add(d);
                searchDisposable = d;
            }

            @Override
            public void onNext(List<GLGAccMaster> result) {
                curActivity.dlg.StatusView(false, "");
                try {
                    // The pager is built before the adapter because it reads DOCDB's paging
                    // fields, which this search has just updated.
                    ShowPagination(page, result);
                    // A new adapter is built for each page, so the click handlers below always
                    // refer to the rows of the page on screen.
                    objAdapter = new RecyclerGLAccountsAdapter(DOCDB, false, result);
                    listDoc.setAdapter(objAdapter);
                    objAdapter.setOnClickListener(new RecyclerGLAccountsAdapter.ClickListener() {
                        @Override
                        public void onItemClick(View v, int position) {
                        }

                        @Override
                        public void onItemLongClick(View v, int position) {
                        }

                        @Override
                        public void onEditClick(View v, int position) {
                            // The position is read against this page's result list, not the full
                            // account table.
                            GLGAccMaster myData = result.get(position);
                            if (myData != null) {
                                try {
                                    EditItem(myData);
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }
                        }

                        @Override
                        public void onClick01(View v, GLGAccMaster myData) {
                            // Opens the transactions screen for the chosen account, passing it
                            // under "GLGACCMASTER"; that screen's result is handled by
                            // launchActivity.
                            if (myData != null) {
                                try {
                                    Intent myCallPayIntent = new Intent(curActivity, GLTxansActivity.class);
                                    myCallPayIntent.putExtra("GLGACCMASTER", myData);
                                    launchActivity.launch(myCallPayIntent);
                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }
                            }
                        }
                    });
                    ShowRecords(!result.isEmpty());
                    // After the list is shown, any error text left in DOCDB.DBERROR is raised in a
                    // dialog.
                    if (!DOCDB.DBERROR.isEmpty()) {
                        curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                    }
                } catch (Exception e) {
                    // If building the page fails, the list is hidden and the error is shown, so
                    // rows from the previous page are not left on screen.
                    ShowRecords(false);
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

    void EditItem(GLGAccMaster myData) {
    }

    /**
     * Each database is closed in its own try, so a failure closing myDB does not stop DOCDB from
     * being closed. Null checks cover a call before onCreateView has set them.
     */
    void CloseAllDB() {
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        try {
            if (DOCDB != null) {
                DOCDB.close();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }


    }

    /**
     * Registered as a field initializer so it exists before the fragment is created, as the
     * Activity Result API needs. Only RESULT_OK with data is handled. Status and Message come from
     * the extras, and "MSG" overrides "Message" when both are present.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        if (result.getResultCode() == Activity.RESULT_OK) {
            Intent data = result.getData();
            if (data != null) {
                Bundle b = data.getExtras();
                String Status = "";
                String Message = "";
                if (b != null) {
                    if (b.containsKey("Text")) {
                        b.getString("Text");
                    }
                    if (b.containsKey("Status")) {
                        Status = b.getString("Status");
                    }
                    if (b.containsKey("Message")) {
                        Message = b.getString("Message");
                    }
                    if (b.containsKey("MSG")) {
                        Message = b.getString("MSG");
                    }
                }


                // Status starts as an empty string, so a result without a "Status" key matches no
                // case and is ignored, as are codes other than the three below.
                switch (Objects.requireNonNull(Status).trim()) {
                    case "0":
                        if (!Objects.requireNonNull(Message).isEmpty())
                            curActivity.dlg.SuccessDialog(Message);

                        break;
                    case "1":
                        if (!Objects.requireNonNull(Message).isEmpty())
                            curActivity.dlg.ErrorDialog(Message);
                        break;
                    // "XX" is passed upward: this screen's activity sets an OK result with Status
                    // "XX" and an empty Message and finishes, closing the host as well.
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
    });

    public GLAccountsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated, and a new dialog helper is put on the host activity, where every
        // method here reaches it through curActivity.dlg.
        View v = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_g_l_accounts, container, false);
        curActivity = ((MyAppActivity) getActivity());
        if (curActivity != null) {
            curActivity.setTitle(getString(za.co.melsania.standalonetill.R.string.gl_accounts));
            curActivity.dlg = new DialogUtils(curActivity);
            // In this class DOCDB and myDB are assigned only here, each time the view is created.
            // Both are needed by the first search that loadMain_Controls starts.
            DOCDB = documentDB.getInstance(curActivity);
            myDB = hubDB.getInstance(curActivity);

            // Header, empty-view and main controls are loaded in that order; the main loader
            // starts the first search, so the others must already be in place.
            loadHeader_Controls(v);
            loadEmpty_Controls(v);
            loadMain_Controls(v);
        } else {
            // Without a MyAppActivity host nothing is wired, and the bare layout is returned with
            // a toast.
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        // Subscriptions are disposed before the fragment is torn down, so a pending import or
        // search does not call back into dead views. The databases are closed afterwards.
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Database handles are closed each time the fragment pauses.
        CloseAllDB();
    }

}
