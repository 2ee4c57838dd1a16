/*
 * Shows a paged, filterable list of stock document headers for the current company and branch,
 * filtered by type (adjustments, IBT, warehouse transfer), and lets the user view, print, export,
 * mail or WhatsApp each document. The word box, date picker, type spinner, reset button, swipe and
 * pager buttons all lead into RefreshMethod. RefreshMethod queries DOCDB on one background thread
 * and then rebuilds the list, the pager row and the empty view on the main thread. Tapping a row
 * opens DocOptions, and both its Print choice and the row's print icon lead to PrintOptions. From
 * there the user can print a slip, open a PDF, queue a mail trigger or make a prepaid WhatsApp
 * send, and each path reports back through an ActionListenerCallback whose entry 0 is "0" on
 * success. Every Rx subscription goes into one CompositeDisposable that onDestroy disposes, and
 * the database handles are closed on pause and on destroy.
 */
package za.co.melsania.standalonetill.views.ui.docs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKDOCAdapter;

/**
 * The inherited fields that onCreateView fills (curActivity with its dlg, DOCDB, myDB, STKDB,
 * ACCDB) are used by the listeners and loaders below without null checks. These methods therefore
 * only work after onCreateView found an activity and set those fields.
 */
public class StockDocumentsFragment extends CoreFragment {
    /**
     * Collects every Rx subscription started here (searches, PDF, mail, WhatsApp, slip building
     * and printing), so onDestroy can cancel all of them in one call.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The search currently in flight, kept on its own so RefreshMethod can dispose it before
     * starting the next one. Without this, a slower earlier query could overwrite the list with
     * rows for old filters.
     */
    private Disposable searchDisposable;
    /**
     * Launcher for the document-lines screen. It is registered in the constructor because AndroidX
     * requires registerForActivityResult to be called before the fragment is created. What happens
     * with the returned result is defined in the lambda passed there.
     */
    protected final ActivityResultLauncher<Intent> launchActivity;
    /**
     * Page size passed to every search, so one page holds at most 10 document headers.
     */
    final int page_max = 10;
    /**
     * Optional search filters sent with each search. The map is cleared and refilled inside the
     * background callable of every RefreshMethod call, and TranDate is the only key it ever gets.
     */
    private final HashMap<String, String> params = new HashMap<>();
    /**
     * Slips waiting to be printed, keyed by TxTp followed by DocNo. PrintingSale replaces the
     * contents after a successful build, and PrintLoop copies them before building print jobs.
     */
    final HashMap<String, StringBuilder> mySlips = new HashMap<>();
    /**
     * Only queryType gets the initializer, so query and queryDate start as null. That is why
     * RefreshMethod turns a null query into an empty string before searching. queryType holds the
     * leading number of the chosen spinner entry.
     */
    String query, queryDate, queryType = "";
    /**
     * Page last requested. Swipe-to-refresh reloads this page instead of going back to page 1.
     */
    int last_page = 1;
    RecyclerSTKDOCAdapter objAdapter;
    private TextInputEditText edtWords, edtDate;
    private Spinner spTypes;
    TextView txtFooter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout vwPager;
    private RecyclerView listDoc;
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Created on the first slip print and kept for later ones; onDestroy closes it.
     */
    private MyPrinter myPrinter;

    /**
     * Registers the handler for results from screens started through launchActivity.
     */
    public StockDocumentsFragment() {
        launchActivity = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    // All three values default to empty. A result with no bundle, or with no
                    // Status key, therefore matches none of the cases below and does nothing.
                    String brTxt = "", status = "", message = "";
                    // Only RESULT_OK is read; cancelled returns are ignored.
                    if(result.getResultCode() == Activity.RESULT_OK){
                        Intent data = result.getData();
                        if(data != null){
                            Bundle bundle = data.getExtras();
                            if(bundle != null){
                                if(bundle.containsKey("Text")){
                                    brTxt = bundle.getString("Text");
                                }
                                if(bundle.containsKey("Status")){
                                    status = bundle.getString("Status");
                                }
                                if(bundle.containsKey("Message")){
                                    message = bundle.getString("Message");
                                }
                                // MSG is read after Message, so when both keys are present the MSG
                                // text is the one shown.
                                if(bundle.containsKey("MSG")){
                                    message = bundle.getString("MSG");
                                }

                            }
                            status = Objects.requireNonNull(status).trim();
                            // Status is trimmed before matching, so " 1 " counts as "1". For "0"
                            // and "1" an empty message shows no dialog at all.
                            switch (status) {
                                case "0": {
                                    if(!Objects.requireNonNull(message).isEmpty()){
                                        curActivity.dlg.SuccessDialog(message);
                                    }
                                }
                                break;
                                case "1": {
                                    if(!Objects.requireNonNull(message).isEmpty()){
                                        curActivity.dlg.ErrorDialog(message);
                                    }

                                }
                                break;
                                // XX is passed further up: the host activity finishes with
                                // RESULT_OK, status XX and an empty message, so its own caller
                                // receives the same code.
                                case "XX": {
                                    Intent Returnintent = new Intent();
                                    Returnintent.putExtra("Status", "XX");
                                    Returnintent.putExtra("Message", "");
                                    curActivity.setResult(Activity.RESULT_OK, Returnintent);
                                    curActivity.finish();
                                }
                                break;
                            }

                        }

                    }

                });
    }

    /**
     * Finds the empty-state panel and its message text. ShowRecords switches between this panel
     * and the list.
     */
    void loadEmpty_Controls(View  v){
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Clears all three filters and their widgets, then reloads page 1 with no filters.
     */
    protected void ResetSearch() {
        try {
            query = "";
            queryDate = "";
            queryType = "";

            edtWords.setText("");
            edtDate.setText("");
            // If the spinner was on another entry, its own listener may also start a load.
            // RefreshMethod disposes any search still pending, so only the newest request fills
            // the list.
            spTypes.setSelection(0);

            RefreshMethod(1);

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Binds the filter widgets, list, swipe layout and pager, and attaches every listener that
     * calls RefreshMethod. It must run after curActivity, its dlg and DOCDB are set, as
     * onCreateView arranges, because the listeners use them.
     */
    void loadMain_Controls(View v) {
        try {

            // Widgets come from two resource classes. The imported R supplies the shared list
            // parts (list, swipe layout, empty view), and the standalonetill R supplies this
            // screen's own filter and pager widgets.
            Button butReset = v.findViewById(za.co.melsania.standalonetill.R.id.btnReset);
            butReset.setOnClickListener(ev -> {
                ResetSearch();
            });

            edtWords = v.findViewById(za.co.melsania.standalonetill.R.id.edtWords);
            edtDate = v.findViewById(za.co.melsania.standalonetill.R.id.edtDate);
            spTypes = v.findViewById(za.co.melsania.standalonetill.R.id.spTypes);
            listDoc = v.findViewById(R.id.lstEvents);

            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);

            vwPager = v.findViewById(za.co.melsania.standalonetill.R.id.pagePager);
            txtFooter = v.findViewById(za.co.melsania.standalonetill.R.id.txtFooter);

            // The RecyclerView shows no rows until it has a layout manager, so this has to be set
            // before RefreshMethod installs an adapter.
            listDoc.setLayoutManager(new LinearLayoutManager(getContext()));
            listDoc.setItemAnimator(new DefaultItemAnimator());

            //swipe refresh
            swipeRefreshLayout.setOnRefreshListener(
                    () -> {
                        // The swipe spinner stops at once. Progress is shown instead by the status
                        // view that RefreshMethod opens.
                        swipeRefreshLayout.setRefreshing(false);
                        // Reloads the page currently shown, so the user keeps their place.
                        RefreshMethod(last_page);
                    }
            );

            // Enter, numpad Enter or the keyboard's search key runs the word search from page 1.
            // Only ACTION_DOWN counts, so one key press does not search a second time on its
            // key-up event.
            edtWords.setOnKeyListener((v1, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                        || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                    {
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        // Returning true consumes the key, so the field does not also handle it.
                        return true;
                    }
                }

                return false;
            });

            // On first creation query is null and the field shows empty. If the view is built
            // again for the same fragment instance, the last search words come back.
            edtWords.setText(query);
            // Tapping the field opens the app's full keyboard. Its callback list holds a code in
            // entry 0 ("0" means accepted), a description in entry 1 and the typed text in entry
            // 2.
            edtWords.setOnClickListener(v1 -> {
                try {

                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> lst) {
                            String sLST_Key = Utils.Number_Map_String(lst, 0);
                            String sLST_Desc = Utils.Number_Map_String(lst, 1);
                            String sLST_Result = Utils.Number_Map_String(lst, 2);
                            // Any other code counts as a failure: its description is shown, and
                            // the field and query stay unchanged.
                            if (sLST_Key.equalsIgnoreCase("0")) {
                                edtWords.setText(sLST_Result);
                                query = sLST_Result;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(sLST_Desc);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Tapping the date field opens a date picker. The picker starts at the date currently
            // in the field, read with the pattern yyyy/MM/dd and titled with the field's hint.
            edtDate.setOnClickListener(v1 -> {
                try {
                    //date currently in the field
                    Date dtDef = Utils.String2Date("yyyy/MM/dd", Objects.requireNonNull(edtDate.getText()).toString());

                    Utils.OpenDatePicker(curActivity, Objects.requireNonNull(edtDate.getHint()).toString(), "", dtDef, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> lst) {
                            String msgTitle = Utils.Number_Map_String(lst, 0);
                            String msgBody = Utils.Number_Map_String(lst, 1);
                            String msgResult = Utils.Number_Map_String(lst, 2);

                            // On acceptance the picked text goes into the field, and RefreshMethod
                            // reads it from there into queryDate. query is first refreshed from
                            // the word box, so words typed without pressing Enter also count.
                            if (msgTitle.equalsIgnoreCase("0")) {
                                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                edtDate.setText(msgResult);
                                RefreshMethod(1);
                            } else {
                                curActivity.dlg.ErrorDialog(msgBody);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });

                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                }
            });

            // Choosing a type reloads page 1 with the words currently in the box. Nothing else
            // loads the list when the screen opens, so the first list arrives when the spinner
            // reports its initial selection.
            spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // The leading number of each entry is the type code. RefreshMethod maps 1 to STKADJ, 2
            // to STKIBI and STKIBO, 3 to STKWHT, and 0 to no type filter.
            String[] Ststus = {"0 - ALL", "1 - Adjustments", "2 - IBT", "3 - Warehouse Transfer"};
            ArrayAdapter<String> adapterStatus = new ArrayAdapter<>(
                    curActivity, android.R.layout.simple_spinner_item, Ststus);

            adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spTypes.setAdapter(adapterStatus);
            spTypes.setSelection(0);


            edtWords.requestFocus();

        } catch (Exception ex) {
            ex.fillInStackTrace();
            Toast.makeText(getContext(), UserMessage.friendly(ex, "open this screen"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Switches between the list and the empty panel. The empty message is set again on every call,
     * so the panel always shows this text when visible.
     */
    private void ShowRecords(boolean show) {
        MessageEmpty.setText(Utils.fromHtml("No documents found!!"));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds the footer and the pager row after a search. With several pages it shows the page
     * before pageNo, pageNo itself and the page after, plus << and >> jumps where they apply. With
     * exactly one page it shows only the footer, and with no page count it shows the number of
     * rows returned.
     */
    private void ShowPagination(int pageNo, List<STKDocHdr> list) {
        if (DOCDB.TOTAL_PAGES > 0) {
            // The footer shows PAGE_NUM over TOTAL_PAGES as DOCDB holds them when the result
            // arrives, for example 3/5.
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
            // Old buttons are removed every time, because each button's tag and target depend on
            // the page just loaded.
            vwPager.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(5, 5, 5, 5);

            Button btnTag;
            if (DOCDB.TOTAL_PAGES > 0) {
                if (DOCDB.TOTAL_PAGES == 1) {
                    // One page needs no navigation: the footer is already set and the button row
                    // stays empty.
                    return;
                }
                // A requested page beyond the page count adds no buttons at all.
                if (pageNo <= DOCDB.TOTAL_PAGES) {
                    // max is exclusive, so the loop further down only adds pageNo + 1, and only
                    // when that page exists.
                    int max = pageNo + 2;
                    boolean isCurrent = true;
                    // Past page 1 the row starts with << (tag 1) followed by the page just before
                    // pageNo. isCurrent only stays true on page 1.
                    if (pageNo > 1) {
                        isCurrent = false;

                        btnTag = new Button(curActivity);
                        btnTag.setLayoutParams(lp);
                        btnTag.setTag(1);
                        btnTag.setText("<<");
                        btnTag.setHint("First Page");
                        btnTag.setOnClickListener(v -> {
                            RefreshMethod((Integer) v.getTag());
                        });

                        vwPager.addView(btnTag);

                        // Runs once, for i = pageNo - 1, the page just before the current one.
                        for (int i = pageNo - 1; i < pageNo; i++) {
                            if (i > 0) {
                                btnTag = new Button(curActivity);
                                btnTag.setLayoutParams(lp);
                                btnTag.setTag(i);
                                btnTag.setText(String.valueOf(i));
                                btnTag.setHint("Page " + i);
                                btnTag.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));

                                vwPager.addView(btnTag);
                            }
                        }

                    }
                    // The current page gets an accent-styled button with no click listener, so
                    // tapping it does not reload.
                    if (isCurrent) {
                        btnTag = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnTag.setLayoutParams(lp);
                        btnTag.setTag(pageNo);
                        btnTag.setText(String.valueOf(pageNo));
                        btnTag.setHint("Page " + pageNo);
                        vwPager.addView(btnTag);
                    } else if (pageNo == DOCDB.TOTAL_PAGES) {
                        btnTag = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnTag.setLayoutParams(lp);
                        btnTag.setTag(pageNo);
                        btnTag.setText(String.valueOf(pageNo));
                        btnTag.setHint("Page " + pageNo);
                        vwPager.addView(btnTag);
                    } else {

                        btnTag = new Button(new ContextThemeWrapper(curActivity, za.co.melsania.standalonetill.R.style.buttonAccent), null, za.co.melsania.standalonetill.R.style.buttonAccent);
                        btnTag.setLayoutParams(lp);
                        btnTag.setTag(pageNo);
                        btnTag.setText(String.valueOf(pageNo));
                        btnTag.setHint("Page " + pageNo);

                        vwPager.addView(btnTag);
                    }


                    // Worked example with TOTAL_PAGES = 5, brackets marking the accent button.
                    // pageNo 1 gives [1] 2 >>, pageNo 3 gives << 2 [3] 4 >>, and pageNo 5 gives <<
                    // 4 [5]. Page 6 is skipped here because it exceeds the count.
                    for (int i = pageNo + 1; i < max; i++) {
                        if (i <= DOCDB.TOTAL_PAGES) {
                            btnTag = new Button(curActivity);
                            btnTag.setLayoutParams(lp);
                            btnTag.setTag(i);
                            btnTag.setText(String.valueOf(i));
                            btnTag.setHint("Page " + i);
                            btnTag.setOnClickListener(v -> {
                                RefreshMethod((Integer) v.getTag());
                            });

                            vwPager.addView(btnTag);
                        }
                    }
                    // >> carries the last page number as its tag and is left out when that page is
                    // already shown.
                    if (pageNo < DOCDB.TOTAL_PAGES) {
                        btnTag = new Button(curActivity);
                        btnTag.setLayoutParams(lp);
                        btnTag.setTag(DOCDB.TOTAL_PAGES);
                        btnTag.setText(">>");
                        btnTag.setHint("Last Page");
                        btnTag.setOnClickListener(v -> {
                            RefreshMethod((Integer) v.getTag());
                        });

                        vwPager.addView(btnTag);
                    }
                }
            }

        } else {
            // Without a page count the footer shows how many rows came back instead of a page
            // position, and the button row is emptied.
            txtFooter.setText(Utils.fromHtml("Records <b>" + list.size() + "</b>"));
            vwPager.removeAllViews();
        }

    }

    /**
     * Runs the search for one page with the current filters. The date and type are read from their
     * widgets at call time, while the words come from query, which only the listeners and
     * ResetSearch update. The result replaces the list adapter, the pager and the empty view.
     */
    private void RefreshMethod(int pageNo) {
        // Recorded before the query runs, so a swipe during loading retries the page that was
        // asked for.
        last_page = pageNo;
        queryDate = Objects.requireNonNull(edtDate.getText()).toString();
        // Reduces the spinner text to its type code, which the switch below compares with "1", "2"
        // and "3".
        queryType = Utils.StripCode((String) spTypes.getSelectedItem());

        if (query == null) {
            query = "";
        }
        // The status view opened here is closed in onNext. The callable catches its own exceptions
        // and returns an empty list, so a failed query normally still arrives there rather than at
        // onError.
        curActivity.dlg.StatusView(true, "Loading Records...");

        // Disposing the previous search keeps its result from reaching onNext, so quick filter
        // changes cannot leave an older page on screen.
        if (searchDisposable != null) searchDisposable.dispose();
        // Schedulers.single runs searches one after another on one shared background thread, so a
        // new query waits behind a running one instead of overlapping it.
        Observable
                .fromCallable(() -> {
                    List<STKDocHdr> alst = new ArrayList<>();
                    try {
                        // params is reused across searches, so it is emptied first. Otherwise a
                        // date from an earlier search would still filter this one after the date
                        // field was cleared.
                        params.clear();

                        if (queryDate != null && !queryDate.isEmpty()) {
                            params.put("TranDate", queryDate);
                        }

                        // Empty arrays mean no type restriction, which is what code 0 (ALL) and an
                        // empty code produce. docTypesEx stays empty in every case.
                        String[] docTypes = new String[0];
                        String[] docTypesEx = new String[0];

                        if (queryType != null && !queryType.isEmpty()) {
                            if (queryType.equalsIgnoreCase("1")) {
                                docTypes = new String[]{"STKADJ"};
                            } else if (queryType.equalsIgnoreCase("2")) {
                                docTypes = new String[]{"STKIBI", "STKIBO"};
                            }
                            if (queryType.equalsIgnoreCase("3")) {
                                docTypes = new String[]{"STKWHT"};
                            }

                        }

                        // Scoped to the current profile's company and branch, asking for page
                        // pageNo with at most page_max rows.
                        return DOCDB.searchSTKDocHdrs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, docTypes, docTypesEx, query, params, pageNo, page_max);

                    } catch (Exception e) {
                        // On a thrown error the user sees an empty list and the empty panel; the
                        // exception itself is not shown. Any text DOCDB.DBERROR holds is still
                        // displayed in onNext.
                        e.fillInStackTrace();
                        return alst;
                    }

                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<STKDocHdr>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Stored both in the composite, for onDestroy, and as searchDisposable,
                        // for the next RefreshMethod call.
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<STKDocHdr> result) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // The pager is drawn before the adapter is swapped, using the same
                            // page number and rows.
                            ShowPagination(pageNo, result);

                            // A new adapter is built for every result. The click handlers below
                            // read rows by position from this same result list.
                            objAdapter = new RecyclerSTKDOCAdapter(result, false);
                            listDoc.setAdapter(objAdapter);
                            // A row tap opens DocOptions and the print icon opens PrintOptions
                            // directly. Edit and delete taps do nothing on this screen.
                            objAdapter.setOnClickListner(new RecyclerSTKDOCAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View vws, int position) {
                                    STKDocHdr tkn = result.get(position);
                                    if (tkn != null) {
                                        try {
                                            DocOptions(tkn);

                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }

                                @Override
                                public void onEditClick(View v, int position) {

                                }

                                @Override
                                public void onPrintClick(View v, int position) {
                                    STKDocHdr tkn = result.get(position);
                                    if (tkn != null) {
                                        try {
                                            // The callback treats entry 0 = "0" as success and
                                            // stays silent. Any other code, or a missing one,
                                            // shows entry 1 in an error dialog. A cancelled mail
                                            // or WhatsApp dialog therefore also shows "Cancelled"
                                            // as an error.
                                            PrintOptions(tkn, new ActionListenerCallback() {
                                                @Override
                                                public void onActionComplete(SparseArray<String> lst) {
                                                    String msgTitle = Utils.Number_Map_String(lst, 0);
                                                    String msgBody = Utils.Number_Map_String(lst, 1);
                                                    if (!msgTitle.isEmpty()) {
                                                        if (!msgTitle.equalsIgnoreCase("0")) {
                                                            curActivity.dlg.ErrorDialog(msgBody);
                                                        }

                                                    } else {
                                                        curActivity.dlg.ErrorDialog(msgBody);
                                                    }
                                                }

                                                @Override
                                                public void onActionError(Throwable error) {
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                                                }
                                            });

                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }
                                }

                                @Override
                                public void onDeleteClick(View v, int position) {

                                }
                            });



                            // The empty panel shows when the page has no rows.
                            ShowRecords(!result.isEmpty());
                            // Checked after the list is shown, so a database message appears over
                            // whatever rows did come back.
                            if (!DOCDB.DBERROR.isEmpty()) {
                                curActivity.dlg.ErrorDialog(DOCDB.DBERROR);
                            }
                        } catch (Exception ex) {
                            // Any failure while drawing the result falls back to the empty panel
                            // and shows the error.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Errors the callable did not catch itself are shown as a friendly
                        // message.
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }



    /**
     * Shows the per-document menu using two of the layout's six buttons: View opens the document
     * lines, and Print opens PrintOptions. The title shows the document number in bold.
     */
    protected void DocOptions(STKDocHdr obj) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(za.co.melsania.standalonetill.R.layout.dlg_profile_tasks);
            TextView txtTitle = dialog.findViewById(za.co.melsania.standalonetill.R.id.title);
            ImageButton btnClose = dialog.findViewById(za.co.melsania.standalonetill.R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            Button btn1 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn1);
            Button btn2 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn2);
            Button btn3 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn3);
            Button btn4 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn4);
            Button btn5 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn5);
            Button btn6 = dialog.findViewById(za.co.melsania.standalonetill.R.id.btn6);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.GONE);
            btn6.setVisibility(View.GONE);

            btn1.setText(Utils.fromHtml("View"));
            btn2.setText(Utils.fromHtml("Print"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.standalonetill.R.drawable.send_to_print_50), null, null);

            // Launches DOCLinesActivity with the header as the STKDOCHDR extra through
            // launchActivity. The Status it returns is then handled by the result callback
            // registered in the constructor.
            btn1.setOnClickListener((View v) -> {
                //view

                Intent i = new Intent(curActivity, DOCLinesActivity.class);
                i.putExtra("STKDOCHDR", obj);
                launchActivity.launch(i);
                dialog.dismiss();
            });
            // Reports back with the same rule as the list's print icon: code "0" stays silent, and
            // anything else shows entry 1 as an error.
            btn2.setOnClickListener((View v) -> {

                //print

                PrintOptions(obj, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> lst) {
                        String msgTitle = Utils.Number_Map_String(lst, 0);
                        String msgBody = Utils.Number_Map_String(lst, 1);
                        if (!msgTitle.isEmpty()) {
                            if (!msgTitle.equalsIgnoreCase("0")) {
                                curActivity.dlg.ErrorDialog(msgBody);
                            }

                        } else {
                            curActivity.dlg.ErrorDialog(msgBody);
                        }
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly(error));
                    }
                });

                // The menu closes at once; PrintOptions has already shown its own dialog.
                dialog.dismiss();
            });

            txtTitle.setText(Utils.fromHtml("<b>#" + obj.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Offers four outputs for one document: Slip, PDF, eMail and WhatsApp. Each closes this dialog
     * and reports through callback. An error while building the dialog also goes to
     * callback.onActionError instead of a dialog.
     */
    protected void PrintOptions(STKDocHdr obj, ActionListenerCallback callback) {
        try {
            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_profile_tasks);
            TextView txtTitle = dialog.findViewById(R.id.title);
            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog.dismiss());

            Button btn1 = dialog.findViewById(R.id.btn1);
            Button btn2 = dialog.findViewById(R.id.btn2);
            Button btn3 = dialog.findViewById(R.id.btn3);
            Button btn4 = dialog.findViewById(R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // The WhatsApp option is shown only when system parameter 197 is Y.
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);

            // Slip hands the document to PrintingSale and passes its result and errors to callback
            // unchanged.
            btn1.setOnClickListener((View v) -> {
                PrintingSale(obj, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> lst) {
                        callback.onActionComplete(lst);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });
                dialog.dismiss();
            });
            // PDF fetches the branch record and the document's detail lines and builds the file on
            // an io thread, then opens it on the main thread. It passes an empty path to the
            // generator, unlike the mail and WhatsApp flows, which pass a named file under
            // GENESIS.PDF_DIR.
            btn2.setOnClickListener((View v) -> {
                dialog.dismiss();

                curActivity.dlg.StatusView(true, "Generating file...");

                Observable
                        .fromCallable(() -> {
                            try {

                                SysBranch objBranch = myDB.getSysBranch(obj.CO, obj.BRANCH);
                                List<STKDocDet> dlst = DOCDB.getSTKDocDets(obj.CO, obj.BRANCH, obj.TxTp, obj.DocNo);

                                return PrintUtil.GenerateSTKDOC_PDF(curActivity, objBranch, "", obj, dlst);

                            } catch (Exception e) {
                                e.fillInStackTrace();
                                return null;
                            }

                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File obj) {
                                curActivity.dlg.StatusView(false, "");
                                if (obj != null) {
                                    try {
                                        // A failure to open the viewer goes to callback as an
                                        // error.
                                        Utils.OpenPDF(curActivity, obj);
                                    } catch (Exception e) {
                                        callback.onActionError(e);
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });

            });
            // eMail and WhatsApp close this menu first and then open their own send dialogs,
            // passing callback straight through.
            btn3.setOnClickListener((View v) -> {
                dialog.dismiss();
                Email_Document(obj, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> lst) {
                        callback.onActionComplete(lst);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });

            });
            btn4.setOnClickListener((View v) -> {
                dialog.dismiss();
                WhatsApp_Document(obj, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> lst) {
                        callback.onActionComplete(lst);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });

            });

            // The title shows TxTp and DocNo separated by a slash.
            txtTitle.setText(Utils.fromHtml("Print <b>#" + obj.TxTp + "/" + obj.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            callback.onActionError(ex);
        }
    }

    /**
     * Opens a send dialog prefilled with the branch e-mail, the document's Details as subject and
     * a default body, shown above a summary of the document. Sending does not mail directly. It
     * writes a PDF, saves a MailTrigger record pointing to it, and then registers mail work under
     * a fixed unique id.
     */
    private void Email_Document(STKDocHdr obj, ActionListenerCallback callback) {
        try {

            // The branch record supplies the default To address and is reused when the PDF is
            // built.
            SysBranch objBranch = myDB.getSysBranch(obj.CO, obj.BRANCH);

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);
            TextView txtTitle = dialog.findViewById(R.id.title);
            TextView lblInfo = dialog.findViewById(R.id.message);

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            // Closing reports code X with the text Cancelled, so the caller's rule shows it as an
            // error dialog.
            btnClose.setOnClickListener(v -> {
                SparseArray<String> lstResp = new SparseArray<>();
                lstResp.put(0, "X");
                lstResp.put(1, "Cancelled");
                callback.onActionComplete(lstResp);
                dialog.dismiss();
            });

            NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);

            // Each of the three fields uses the app keyboard and only takes the new text when the
            // returned code is "0". Any other code shows the description, and the field keeps its
            // old text.
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> lst) {
                            String sLST_Key = Utils.Number_Map_String(lst, 0);
                            String sLST_Desc = Utils.Number_Map_String(lst, 1);
                            String sLST_Result = Utils.Number_Map_String(lst, 2);
                            if (sLST_Key.equalsIgnoreCase("0")) {
                                txtTo.setText(sLST_Result);
                            } else {
                                curActivity.dlg.ErrorDialog(sLST_Desc);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            NoImeEditText txtSubject = dialog.findViewById(R.id.txtSubject);

            TextInputLayout lblSubject = dialog.findViewById(R.id.vwSubject);

            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> lst) {
                            String sLST_Key = Utils.Number_Map_String(lst, 0);
                            String sLST_Desc = Utils.Number_Map_String(lst, 1);
                            String sLST_Result = Utils.Number_Map_String(lst, 2);
                            if (sLST_Key.equalsIgnoreCase("0")) {
                                txtSubject.setText(sLST_Result);
                            } else {
                                curActivity.dlg.ErrorDialog(sLST_Desc);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);


            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> lst) {
                            String sLST_Key = Utils.Number_Map_String(lst, 0);
                            String sLST_Desc = Utils.Number_Map_String(lst, 1);
                            String sLST_Result = Utils.Number_Map_String(lst, 2);
                            if (sLST_Key.equalsIgnoreCase("0")) {
                                txtMessage.setText(sLST_Result);
                            } else {
                                curActivity.dlg.ErrorDialog(sLST_Desc);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });


            Button button = dialog.findViewById(R.id.button);


            // The subject row is made visible here; WhatsApp_Document, which uses the same layout,
            // does not change it.
            lblSubject.setVisibility(View.VISIBLE);

            // Builds the HTML summary. It has optional reason and reference lines, the detail line
            // count, the status, and the authorisation time and user when there is one.
            StringBuilder sbB = new StringBuilder();
            if (!obj.AdjReason.isEmpty()) {
                sbB.append("Adj. Reason: <b>").append(obj.AdjReason).append("</b><br>");
            }
            if (!obj.Reference.isEmpty()) {
                sbB.append("Reference : <b>").append(obj.Reference).append("</b><br>");
            }
            sbB.append("Line(s): <b>").append(obj.DetailLines).append("</b>");

            // Codes are matched upper-cased, and both "0" and "O" read as OPEN. For example, a
            // stored "c" shows AUTHORIZED. An unknown code is shown as stored, in its original
            // case.
            String sStatus = obj.Status.toUpperCase();
            switch (sStatus) {
                case "0":
                case "O":
                    sbB.append("<br>Status: <b>OPEN</b>");
                    break;
                case "P":
                    sbB.append("<br>Status: <b>PIN IMPORTED</b>");
                    break;
                case "V":
                    sbB.append("<br>Status: <b>PIN VERIFIED</b>");
                    break;
                case "R":
                    sbB.append("<br>Status: <b>READY.Auth</b>");
                    break;
                case "C":
                    sbB.append("<br>Status: <b>AUTHORIZED</b>");
                    break;
                case "X":
                    sbB.append("<br>Status: <b>PARKED</b>");
                    break;
                case "S":
                    sbB.append("<br>Status: <b>SCANNING</b>");
                    break;
                case "T":
                    sbB.append("<br>Status: <b>SCAN DONE/OPEN</b>");
                    break;
                case "W":
                    sbB.append("<br>Status: <b>WAITING PINS</b>");
                    break;
                default:
                    sbB.append("<br>Status: <b>").append(obj.Status).append("</b>");
                    break;
            }

            // The auth line is added only when AuthDate is non-empty.
            if (!obj.AuthDate.isEmpty()) {
                sbB.append("<br>Auth Time: <b>")
                        .append(obj.AuthDate).append(" ")
                        .append(obj.Authtime)
                        .append(" BY: ")
                        .append(obj.AuthUser)
                        .append("</b><br>");
            }

            lblInfo.setText(Utils.fromHtml(sbB.toString()));
            lblInfo.setVisibility(View.VISIBLE);

            txtTo.setText(objBranch.BREmail);
            txtSubject.setText(obj.Details);
            txtMessage.setText("Please find attached document.");

            // Checks To, Subject and Message in that order and flags only the first empty one. The
            // mail job starts only when all three have text.
            button.setOnClickListener(v -> {
                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String Message = Objects.requireNonNull(txtMessage.getText()).toString();
                String Subject = Objects.requireNonNull(txtSubject.getText()).toString();
                if (To.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                } else if (Subject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                } else if (Message.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                } else {
                    curActivity.dlg.StatusView(true, "Generating file(s)...");

                    Observable
                            .fromCallable(() -> {
                                SparseArray<String> lstResp = new SparseArray<>();
                                try {

                                    // TASK STKDOC together with TXTP and DOCNO identifies the
                                    // document, and TRIES starts at 0. The PDF path is stored in
                                    // PARAM_1 once the file exists.
                                    MailTrigger objTrigger = new MailTrigger();
                                    objTrigger.CO = obj.CO;
                                    objTrigger.BRANCH = obj.BRANCH;
                                    objTrigger.TASK_ACTION = "";
                                    objTrigger.TRIES = 0;
                                    objTrigger.TASK = "STKDOC";
                                    objTrigger.MAIL_TO = To;
                                    objTrigger.MAIL_BODY = Message;
                                    objTrigger.MAIL_SUBJECT = Subject;
                                    objTrigger.TXTP = String.valueOf(obj.TxTp);
                                    objTrigger.DOCNO = String.valueOf(obj.DocNo);
                                    // Request date and time use the app's shared formats at the
                                    // moment Send is pressed, with the current user code.
                                    objTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                    objTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                    objTrigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                                    objTrigger.STATUS = "0";//OPEN
                                    objTrigger.STOCKCODE = "";
                                    objTrigger.LINKCODE = "";
                                    objTrigger.ACCOUNT = "";

                                    List<STKDocDet> dlst = DOCDB.getSTKDocDets(obj.CO, obj.BRANCH, obj.TxTp, obj.DocNo);

                                    // The file is named TxTp_DocNo.pdf in GENESIS.PDF_DIR, so TxTp
                                    // "T1" with DocNo 42 gives T1_42.pdf. Any existing copy is
                                    // deleted first, so a new file is generated instead of an
                                    // older one being attached.
                                    String fName = obj.TxTp + "_" + obj.DocNo + ".pdf";
                                    File file = new File(GENESIS.PDF_DIR, fName);
                                    try {
                                        if (file.exists()) {
                                            file.delete();
                                        }
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }

                                    File pdfFile = PrintUtil.GenerateSTKDOC_PDF(curActivity, objBranch, file.getPath(), obj, dlst);
                                    if (pdfFile == null) {
                                        // When no PDF is produced, no trigger is saved, and the
                                        // user is told.
                                        lstResp.put(0, "X");
                                        lstResp.put(1, "Whoops, the file could not be created. Please try again.");
                                        return lstResp;
                                    }
                                    objTrigger.PARAM_1 = pdfFile.getAbsolutePath();

                                    // The response carries "0" only when the trigger row was
                                    // saved. A failed save returns X with a fixed message.
                                    boolean boolResult = myDB.updateMailTrigger(objTrigger);
                                    if (boolResult) {
                                        lstResp.put(0, "0");
                                        lstResp.put(1, "Mail Trigger Saved");

                                    } else {
                                        lstResp.put(0, "X");
                                        lstResp.put(1, "Failed to create Mail trigger");
                                    }

                                } catch (Exception e) {
                                    e.fillInStackTrace();

                                    lstResp.put(0, "X");
                                    lstResp.put(1, UserMessage.friendly(e));
                                }

                                return lstResp;

                            }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    disposables.add(d);
                                }

                                @Override
                                public void onNext(@NonNull SparseArray<String> result) {
                                    curActivity.dlg.StatusView(false, "");
                                    try {
                                        // Mail work is registered after every result, saved or
                                        // not. The id is a fixed prefix plus the current app id,
                                        // so repeated sends from one app always use the same id.
                                        String uniqueID = "MAIL_SERVER_GENESIS-SYSTEMS" + "-" + GENESIS.CURRENT_APPID;
                                        Utils.RegisterMailWork(curActivity, uniqueID);
                                        callback.onActionComplete(result);

                                    } catch (Exception ex) {
                                        callback.onActionError(ex);
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    callback.onActionError(e);
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                    // The dialog closes as soon as the job starts; the background work keeps its
                    // own references to the values it needs.
                    dialog.dismiss();

                }


            });


            txtTitle.setText(Utils.fromHtml("eMail <b>#" + obj.TxTp + "/" + obj.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    /**
     * Follows the same pattern as Email_Document for a WhatsApp send. The recipient starts as the
     * branch phone number, the subject is always the document's Details, and sending goes through
     * the prepaid genChat account instead of a queued trigger. Every failure this method detects
     * itself is reported with code E-0006.
     */
    private void WhatsApp_Document(STKDocHdr obj, ActionListenerCallback callback) {
        try {

            SysBranch objBranch = myDB.getSysBranch(obj.CO, obj.BRANCH);

            final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_send_message);
            TextView txtTitle = dialog.findViewById(R.id.title);
            TextView lblInfo = dialog.findViewById(R.id.message);

            ImageButton btnClose = dialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> {
                SparseArray<String> lstResp = new SparseArray<>();
                lstResp.put(0, "X");
                lstResp.put(1, "Cancelled");
                callback.onActionComplete(lstResp);
                dialog.dismiss();
            });

            NoImeEditText txtTo = dialog.findViewById(R.id.txtTo);

            txtTo.setOnClickListener(v -> {
                try {
                    // The recipient field takes its text from the app keyboard only when the
                    // returned code is "0".
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> lst) {
                            String sLST_Key = Utils.Number_Map_String(lst, 0);
                            String sLST_Desc = Utils.Number_Map_String(lst, 1);
                            String sLST_Result = Utils.Number_Map_String(lst, 2);
                            if (sLST_Key.equalsIgnoreCase("0")) {
                                txtTo.setText(sLST_Result);
                            } else {
                                curActivity.dlg.ErrorDialog(sLST_Desc);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });

            NoImeEditText txtMessage = dialog.findViewById(R.id.txtMessage);


            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> lst) {
                            String sLST_Key = Utils.Number_Map_String(lst, 0);
                            String sLST_Desc = Utils.Number_Map_String(lst, 1);
                            String sLST_Result = Utils.Number_Map_String(lst, 2);
                            if (sLST_Key.equalsIgnoreCase("0")) {
                                txtMessage.setText(sLST_Result);
                            } else {
                                curActivity.dlg.ErrorDialog(sLST_Desc);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });


            Button button = dialog.findViewById(R.id.button);

            StringBuilder sbB = new StringBuilder();
            if (!obj.AdjReason.isEmpty()) {
                sbB.append("Adj. Reason: <b>").append(obj.AdjReason).append("</b><br>");
            }
            if (!obj.Reference.isEmpty()) {
                sbB.append("Reference : <b>").append(obj.Reference).append("</b><br>");
            }
            sbB.append("Line(s): <b>").append(obj.DetailLines).append("</b>");

            String sStatus = obj.Status.toUpperCase();
            switch (sStatus) {
                case "0":
                case "O":
                    sbB.append("<br>Status: <b>OPEN</b>");
                    break;
                case "P":
                    sbB.append("<br>Status: <b>PIN IMPORTED</b>");
                    break;
                case "V":
                    sbB.append("<br>Status: <b>PIN VERIFIED</b>");
                    break;
                case "R":
                    sbB.append("<br>Status: <b>READY.Auth</b>");
                    break;
                case "C":
                    sbB.append("<br>Status: <b>AUTHORIZED</b>");
                    break;
                case "X":
                    sbB.append("<br>Status: <b>PARKED</b>");
                    break;
                case "S":
                    sbB.append("<br>Status: <b>SCANNING</b>");
                    break;
                case "T":
                    sbB.append("<br>Status: <b>SCAN DONE/OPEN</b>");
                    break;
                case "W":
                    sbB.append("<br>Status: <b>WAITING PINS</b>");
                    break;
                default:
                    sbB.append("<br>Status: <b>").append(obj.Status).append("</b>");
                    break;
            }

            if (!obj.AuthDate.isEmpty()) {
                sbB.append("<br>Auth Time: <b>")
                        .append(obj.AuthDate).append(" ")
                        .append(obj.Authtime)
                        .append(" BY: ")
                        .append(obj.AuthUser)
                        .append("</b><br>");
            }

            lblInfo.setText(Utils.fromHtml(sbB.toString()));
            lblInfo.setVisibility(View.VISIBLE);

            // The recipient defaults to the branch telephone number, and the message uses the same
            // default text as the mail flow.
            txtTo.setText(objBranch.BRTel);
            txtMessage.setText("Please find attached document.");

            button.setOnClickListener(v -> {

                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String Message = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");

                Observable
                        .fromCallable(() -> {
                            SparseArray<String> lstResp = new SparseArray<>();
                            try {

                                // A send needs a current profile, then a genChat account with a
                                // non-empty ACCOUNT, then enough balance, checked in that order.
                                if (GENESIS.CurrentProfile != null) {

                                    genChatPrepaid objAcc = GenChatUtil.getAccount();
                                    if (objAcc != null && !objAcc.ACCOUNT.isEmpty() ) {
                                        // The balance must cover the chat rate twice. With
                                        // CHAT_RATE 4, a BALANCE of 8 passes (8 - 4 = 4, not below
                                        // 4), but 7 is refused (7 - 4 = 3).
                                        if(objAcc.BALANCE - objAcc.CHAT_RATE < objAcc.CHAT_RATE){
                                            lstResp.put(0, "E-0006");
                                            lstResp.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                        }else {
                                            String sSubject = obj.Details;

                                            List<STKDocDet> dlst = DOCDB.getSTKDocDets(obj.CO, obj.BRANCH, obj.TxTp, obj.DocNo);

                                            String fName = obj.TxTp + "_" + obj.DocNo + ".pdf";
                                            File file = new File(GENESIS.PDF_DIR, fName);
                                            try {
                                                if (file.exists()) {
                                                    file.delete();
                                                }
                                            } catch (Exception e) {
                                                e.fillInStackTrace();
                                            }

                                            // The PDF is rebuilt every time under the same
                                            // TxTp_DocNo.pdf name the mail flow uses.
                                            File pdfFile = PrintUtil.GenerateSTKDOC_PDF(curActivity, objBranch, file.getPath(), obj, dlst);

                                            // The response from SendPrepaidPDF replaces lstResp
                                            // entirely and is passed to callback as it is.
                                            lstResp = GenChatUtil.SendPrepaidPDF(objBranch.BRName, To, sSubject, Message, pdfFile);
                                        }

                                    }else {
                                        lstResp.put(0, "E-0006");
                                        lstResp.put(1, "Sorry, genChat Account not found!");
                                    }

                                } else {
                                    lstResp.put(0, "E-0006");
                                    lstResp.put(1, "Sorry, App is Not Registered!");
                                }


                            } catch (Exception e) {
                                e.fillInStackTrace();

                                lstResp.put(0, "E-0006");
                                lstResp.put(1, UserMessage.friendly(e));
                                lstResp.put(2, "");
                            }

                            return lstResp;

                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                try {
                                    // Whatever the response says, it goes to callback, and the
                                    // caller decides whether to show an error.
                                    curActivity.dlg.StatusView(false, "");
                                    callback.onActionComplete(result);

                                } catch (Exception ex) {
                                    callback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });


                // The send dialog closes as soon as the job is started, not when it finishes.
                dialog.dismiss();

            });


            txtTitle.setText(Utils.fromHtml("WhatsApp <b>#" + obj.TxTp + "/" + obj.DocNo + "</b>"));
            dialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            callback.onActionError(ex);
        }
    }

    /**
     * Closes the four database handles, each in its own try, so a failure on one does not stop the
     * others from closing. It runs on every pause as well as on destroy.
     */
    void CloseAllDB() {
        try {
            if (myDB != null) {
                myDB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            if (DOCDB != null) {
                DOCDB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            if (STKDB != null) {
                STKDB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
        try {
            if (ACCDB != null) {
                ACCDB.close();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Builds the slip text on an io thread, then prints it through PrintLoop on the main thread.
     * The result follows the shared convention: "0" with Ready when the slip was built, or E-PRINT
     * with the exception message when building failed, in which case nothing is printed.
     */
    private void PrintingSale(STKDocHdr obj, ActionListenerCallback callback) {

        curActivity.dlg.StatusView(true, "Printing The Slip...");

        // Slips are gathered in a local map and moved into mySlips only on success, so a failed
        // build leaves mySlips as it was.
        final HashMap<String, StringBuilder> docSlips = new HashMap<>();
        Observable
                .fromCallable(() -> {
                    SparseArray<String> lstResp = new SparseArray<>();
                    try {

                        if (obj != null) {

                            Bitmap myLogo = null;
                            try {

                                // A logo is fetched only when system setting 956 is Y. The request
                                // asks for height 100 and names the profile's client, company and
                                // branch. Any failure leaves myLogo null, and the slip is built
                                // without it.
                                if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                                    String url = GENESIS.connection.ServerURL + "V2/" + "LOCAL-IMAGE/"
                                            + GENESIS.CURRENT_APPID + "/IMAGESMALL" + "?h=100";
                                    myLogo = Utils.getBitmapFromURL(url + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);

                                }


                            } catch (Exception e) {
                                e.fillInStackTrace();
                            }
                            SysBranch objBranch = myDB.getSysBranch(obj.CO, obj.BRANCH);
                            StringBuilder sbStr = PrintUtil.STKDOC_Slip(myLogo, objBranch, obj,
                                    DOCDB.getSTKDocDets(obj.CO, obj.BRANCH, obj.TxTp, obj.DocNo),
                                    "3");

                            // The key is TxTp and DocNo joined with no separator.
                            docSlips.put(obj.TxTp + obj.DocNo, sbStr);
                        }

                        lstResp.put(0, "0");
                        lstResp.put(1, "Ready");

                    } catch (Exception e) {
                        e.fillInStackTrace();
                        lstResp.put(0, "E-PRINT");
                        lstResp.put(1, "Exception: " + e.getMessage());
                    }
                    return lstResp;

                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> result) {
                        curActivity.dlg.StatusView(false, "");

                        try {
                            if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                // mySlips is replaced, not merged, so only this document's slip is
                                // printed.
                                mySlips.clear();
                                mySlips.putAll(docSlips);
                                PrintLoop(new ActionListenerCallback() {
                                    @Override
                                    public void onActionComplete(SparseArray<String> lst) {
                                        callback.onActionComplete(lst);
                                    }

                                    @Override
                                    public void onActionError(Throwable error) {
                                        callback.onActionError(error);
                                    }
                                });

                            } else {
                                // A build failure goes back to the caller unchanged, for example
                                // E-PRINT with the exception text.
                                callback.onActionComplete(result);
                            }
                        } catch (Exception e) {
                            callback.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });


    }

    /**
     * Turns each slip in mySlips into a print job for the slip printer and sends them all through
     * PrintUtil.PrintJobs on an io thread. The result goes to callback unchanged.
     */
    private void PrintLoop(ActionListenerCallback callback) {
        // The copy is taken on the calling thread, so later changes to mySlips do not affect the
        // jobs built in the background.
        final HashMap<String, StringBuilder> slips = new HashMap<>(mySlips);
        Observable
                .fromCallable(() -> {

                    // The printer object is created on first use and kept for later prints;
                    // onDestroy closes it.
                    if (myPrinter == null) {
                        myPrinter = new MyPrinter(curActivity);
                    }

                    List<MyPrintJob> mPrinters = new ArrayList<>();
                    for (Map.Entry<String, StringBuilder> kvInput : slips.entrySet()) {
                        MyPrintJob objThread = new MyPrintJob();
                        objThread.JOB_ID = kvInput.getKey();
                        objThread.PRINT_BODY = kvInput.getValue().toString();
                        // Every job targets the slip printer's device code, and its job id is the
                        // slip key.
                        objThread.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;

                        mPrinters.add(objThread);
                    }

                    return PrintUtil.PrintJobs(curActivity, myDB, mPrinters);

                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> result) {

                        try {
                            callback.onActionComplete(result);
                        } catch (Exception e) {
                            callback.onActionError(e);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        callback.onActionError(e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(za.co.melsania.standalonetill.R.layout.fragment_stock_documents, container, false);
        // curActivity and a new DialogUtils must be in place before the controls load, because
        // their listeners show status and error dialogs through curActivity.dlg.
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("Stock Documents");
            curActivity.dlg = new DialogUtils(curActivity);

            // The database handles are fetched again each time the view is created, after
            // CloseAllDB may have closed them on an earlier pause.
            this.DOCDB = documentDB.getInstance(curActivity);

            myDB = hubDB.getInstance(curActivity);
            STKDB = stockDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            session = new LOCAL_SESSION(getContext());

            loadHeader_Controls(rootView);

            loadEmpty_Controls(rootView);

            // Main controls load last. Setting the spinner adapter there leads to the first
            // search, which needs DOCDB set above.
            loadMain_Controls(rootView);
        } else {
            // Without an activity nothing is wired up, and the bare layout is returned.
            Toast.makeText(getContext(), "Whoops, this screen could not be opened. Please go back and try again.", Toast.LENGTH_LONG).show();
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Pending work is cancelled before the databases close, so no result callback runs on a
        // destroyed screen.
        disposables.dispose();
        super.onDestroy();
        CloseAllDB();
        try {
            if (myPrinter != null) {
                // The printer, if one was ever created, is closed; a failure while closing is
                // ignored.
                myPrinter.closeAll();
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The database handles are closed every time the screen is paused.
        CloseAllDB();
    }
}
