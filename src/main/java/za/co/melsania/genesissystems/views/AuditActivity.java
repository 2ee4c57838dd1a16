/*
 * Shows the locally stored audit log as a searchable, paged list and lets the user clear it, trim
 * it or send pending entries through GENESIS.connection. onCreate binds the views, reads fixed
 * account, stock and link filters from the launching intent, then wires the search box and the
 * module and form spinners so that each change calls RefreshMethod with page 1. RefreshMethod runs
 * myDB.searchSysAudit off the main thread and hands the rows to the adapter and to ShowPagination,
 * whose page buttons call RefreshMethod again. Loading and uploading each keep one Disposable,
 * replaced on each run and disposed in onDestroy.
 */
package za.co.melsania.genesissystems.views;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.textfield.TextInputEditText;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysModule;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerSysAuditAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSysModuleAdapter;

public class AuditActivity extends CoreActivity {
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private LinearLayout vwPager;
    private SwipeRefreshLayout swipeRefreshLayout;

    private FloatingActionMenu vwActions;
    private Spinner spForm, spModule;

    private View EmptyView;
    private TextView MessageEmpty;
    TextView txtFooter;

    private RecyclerSysAuditAdapter objAdapter;
    /**
     * query follows the search box; query_module and query_form are rewritten from the spinners on
     * every RefreshMethod call, with an ALL form choice stored as an empty string.
     */
    private String query = "", query_module = "", query_form = "";
    /**
     * Set only in INI from the launching intent's extras and passed unchanged to every search;
     * each stays empty when its extra is absent.
     */
    private String query_account = "", query_stockcode = "", query_linkcode = "";

    /**
     * Page last requested through RefreshMethod, so a swipe refresh reloads the same page instead
     * of going back to page 1.
     */
    private int last_page = 1;
    /**
     * Handles of the running load and upload; RefreshMethod disposes the previous load before
     * starting another, and onDestroy disposes both so no callback reaches the views after the
     * activity is gone.
     */
    private Disposable loadDisposable, exportDisposable;
    /**
     * Rows per page passed to searchSysAudit.
     */
    private final int pagemax = 10;

    /**
     * Reads the optional ACCOUNT, STOCKCODE and LINKCODE extras; a missing key leaves the matching
     * filter empty. It runs before loadMain_Controls, whose spinners trigger the first search with
     * these filters.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("ACCOUNT")) {
                query_account = extras.getString("ACCOUNT", "");
            }

            if (extras.containsKey("STOCKCODE")) {
                query_stockcode = extras.getString("STOCKCODE", "");
            }

            if (extras.containsKey("LINKCODE")) {
                query_linkcode = extras.getString("LINKCODE", "");
            }
        }

        // Re-initialises with the current app id and module when GENESIS.NeedsRestart asks for it;
        // this runs ahead of loadMain_Controls, which reads GENESIS.CurrentProfile.
        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
    }

    /**
     * Sends the pending audit entries for the current profile on an IO thread, marking each sent
     * entry locally, then reports the outcome in a dialog. The background step returns a
     * SparseArray with the status code at key 0 and the message at key 1: "0" and "Done" on
     * success, "E-0006" with a message when there is no profile or anything throws.
     */
    void actExportRecord() {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");

            Observable.fromCallable(() -> {
                SparseArray<String> pairs = new SparseArray<>();
                try {
                    List<SysAudit> audit;
                    if (GENESIS.CurrentProfile != null) {
                        audit = myDB.getSysAuditsToBeUploaded(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                    } else {
                        // Without a profile there is nothing to select by, so the error pair is
                        // returned before any query.
                        pairs.put(0, "E-0006");
                        pairs.put(1, "This app is not registered.");
                        return pairs;
                    }

                    for (SysAudit obj : audit) {
                        // The network is checked for each entry; an entry is sent and marked only
                        // while connected, otherwise it is skipped and the loop goes on, and the
                        // result is still "0" and "Done".
                        if (Utils.isNetworkConnected(AuditActivity.this.curActivity)) {
                            GENESIS.connection.SaveSysAudit(obj);
                            // Called only after SaveSysAudit returns, so an entry whose send
                            // throws stays unmarked and the loop stops with the error pair.
                            myDB.updateSysAudit(obj);
                        }
                    }

                    pairs.put(0, "0");
                    pairs.put(1, "Done");
                } catch (Exception e) {
                    e.fillInStackTrace();
                    pairs.put(0, "E-0006");
                    pairs.put(1, e.getMessage());
                    pairs.put(2, "");
                }
                return pairs;
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            exportDisposable = d;
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> ss) {
                            String nVal;
                            try {
                                // Closes the wait status opened before the upload, then maps key
                                // 0: empty is shown as an error, "0" shows a success dialog whose
                                // closing or failure reloads page 1, and any other code shows the
                                // message at key 1 as an error.
                                curActivity.dlg.StatusView(false, "");
                                nVal = Utils.Number_Map_String(ss, 0);
                                String sVal = Utils.Number_Map_String(ss, 1);
                                if (nVal.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(sVal);
                                } else {
                                    boolean flgOK = nVal.equalsIgnoreCase("0");
                                    if (flgOK) {
                                        curActivity.dlg.SuccessDialog(sVal, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                RefreshMethod(1);
                                            }

                                            @Override
                                            public void onError(@NonNull Throwable e) {
                                                RefreshMethod(1);
                                            }
                                        });
                                    } else {
                                        curActivity.dlg.ErrorDialog(sVal);
                                    }
                                }
                            } catch (Exception er2) {
                                curActivity.dlg.ErrorDialog(er2.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A failure of the stream itself rather than of the callable, which
                            // catches its own exceptions and always returns a pair.
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Sets the header title and wires the power icon to Out().
     */
    @Override
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);

        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Audit Logs"));
        btnPower.setOnClickListener(view -> {
            Out();
        });
    }

    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    /**
     * Swaps the list and the empty-state view so exactly one of them is visible; the empty message
     * text is set again on every call.
     */
    private void ShowRecords(boolean flgShow) {
        MessageEmpty.setText(Utils.fromHtml("No log found."));
        if (flgShow) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the views, wires listeners, fills the form and module spinners from the database and
     * sets up the search box and action buttons. Needs myDB and GENESIS.CurrentProfile; an
     * exception here ends in onCreate's error dialog and the remaining setup in this method does
     * not run.
     */
    void loadMain_Controls() {
        vwActions = findViewById(R.id.vwActions);
        spForm = findViewById(R.id.spForm);
        spModule = findViewById(R.id.spModule);
        FloatingActionButton subDeleteOld = findViewById(R.id.subDeleteOld);
        FloatingActionButton subClear = findViewById(R.id.subClear);
        FloatingActionButton subUpload = findViewById(R.id.subUpload);

        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);

        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe indicator is dropped at once because RefreshMethod shows its own loading
            // status; last_page keeps the user on the page they were viewing.
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        edtWords.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke restarts the search from page 1; RefreshMethod disposes the
                // previous load so only the latest text's results reach the list.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }
        });

        // Any module or form choice goes back to page 1. A Spinner also reports its initial
        // selection once laid out, which gives the screen its first load.
        spModule.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        spForm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // Form names from the stored audits for this profile, with ALL prepended at index 0;
        // RefreshMethod turns ALL into an empty form filter.
        List<String> objs = myDB.getAuditForms(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
        objs.add(0, "ALL");

        ArrayAdapter<String> adapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, objs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spForm.setAdapter(adapter);
        spForm.setSelection(0);

        // Module codes passed to searchSysModule to build the module list; an ALL entry is then
        // inserted at position 0 so it is the default choice.
        String[] modType = {"APP", "CRD", "DEB", "STK", "SYS", "POS", "TIL", "COF", "GLG", "CTB", "VIP", "UTL"};
        List<SysModule> obj = myDB.searchSysModule(modType, "", 0, 0);
        obj.add(0, new SysModule("", "ALL"));

        spSysModuleAdapter modAdapter = new spSysModuleAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, obj);
        spModule.setAdapter(modAdapter);

        // Comes after both adapters are attached because the text watcher may call RefreshMethod,
        // which calls toString on the form spinner's selected item and needs that adapter in
        // place.
        edtWords.setText(query);
        spForm.setSelection(0);
        edtWords.setOnClickListener(view -> {
            try {
                // Opens the app's own keyboard for the search box; the callback returns status at
                // key 0, message at key 1 and the typed text at key 2, and only status "0" applies
                // the text.
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> pairs) {
                        String nVal = Utils.Number_Map_String(pairs, 0);
                        String sVal = Utils.Number_Map_String(pairs, 1);
                        String payload = Utils.Number_Map_String(pairs, 2);
                        boolean flgOK = nVal.equalsIgnoreCase("0");
                        if (flgOK) {
                            // setText also fires the text watcher, which searches with the trimmed
                            // text; query is then set to the untrimmed payload and page 1 is
                            // loaded again.
                            edtWords.setText(payload);
                            query = payload;
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(sVal);
                        }
                    }

                    @Override
                    public void onActionError(Throwable er) {
                        curActivity.dlg.ErrorDialog(er.getMessage());
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });
        edtWords.requestFocus();

        // Each action closes the floating menu first, then changes the audit table and reloads
        // page 1 so the list matches it.
        subClear.setOnClickListener(view -> {
            CloseActions();
            myDB.clearSysAudit();
            RefreshMethod(1);
        });
        subDeleteOld.setOnClickListener(view -> {
            CloseActions();
            // Passes 14 to removeSysAudits; the reload starts at page 1 because the page being
            // viewed may no longer exist after rows are removed.
            myDB.removeSysAudits(14);
            RefreshMethod(1);
        });

        subUpload.setOnClickListener(view -> {
            CloseActions();
            // No reload here; actExportRecord reloads page 1 itself once its success dialog
            // closes.
            actExportRecord();
        });
    }

    void CloseActions() {
        vwActions.close(true);
    }

    /**
     * Order matters: curActivity and myDB are set before any control setup uses them, INI fills
     * the intent filters before the first search can run, and IniStatus sits outside the try so it
     * runs even when setup threw.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        try {
            curActivity = this;

            if (myDB == null) {
                myDB = hubDB.getInstance(curActivity);
            }

            Binding();
            INI();

            // The secondary display is enabled only when system setting 904 reads Y, in any letter
            // case.
            String a_DISPLAY = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904);
            activate_secondary_screen = a_DISPLAY.equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        IniStatus();
    }

    @Override
    protected void onDestroy() {
        if (loadDisposable != null) loadDisposable.dispose();
        if (exportDisposable != null) exportDisposable.dispose();
        super.onDestroy();
    }

    /**
     * Result handler for activities started through this launcher: Status "0" shows the message as
     * success and "1" as an error, each only when non-empty, and "XX" passes XX back to this
     * activity's own caller and finishes. Any other status, a result other than RESULT_OK, or
     * missing data does nothing.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            Intent data = result.getData();
                            String sVal = "", nVal = "";
                            if (data != null) {
                                Bundle bundle = data.getExtras();
                                if (bundle != null) {
                                    if (bundle.containsKey("Status"))
                                        sVal = bundle.getString("Status");

                                    if (bundle.containsKey("Message"))
                                        nVal = bundle.getString("Message");

                                    // MSG is read after Message, so it wins when both are present.
                                    if (bundle.containsKey("MSG"))
                                        nVal = bundle.getString("MSG");
                                }

                                assert sVal != null;

                                switch (sVal.trim()) {
                                    case "0":
                                        if (!Objects.requireNonNull(nVal).isEmpty()) {
                                            dlg.SuccessDialog(nVal);
                                        }
                                        break;
                                    case "1":
                                        if (!Objects.requireNonNull(nVal).isEmpty()) {
                                            dlg.ErrorDialog(nVal);
                                        }
                                        break;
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

    /**
     * Loads one page of audit rows for the current filters and shows it. Pages are counted from 1,
     * as the pager tags show; page_num is stored in last_page first so a swipe refresh repeats it.
     */
    private void RefreshMethod(int page_num) {
        last_page = page_num;
        String form = "";

        if (spModule.getSelectedItem() != null)
            query_module = ((SysModule) spModule.getSelectedItem()).MODCODE;
        else
            query_module = "";

        // The chosen form text goes through Utils.StripCode; the ALL entry at index 0 then becomes
        // an empty filter.
        form = spForm.getSelectedItem().toString();
        form = Utils.StripCode(form);
        if (form.equalsIgnoreCase("ALL"))
            form = "";
        query_form = form;

        dlg.StatusView(true, "Loading...");
        // Disposing the earlier load stops its onNext, so a slower older search cannot overwrite
        // newer results.
        if (loadDisposable != null) loadDisposable.dispose();

        // The query fields are read when the callable runs on the single thread, not when
        // RefreshMethod is called. The results are then handled on the main thread.
        Observable.fromCallable(() -> myDB.searchSysAudit(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, query_module, query_form, query_account, query_stockcode, query_linkcode, query, page_num, pagemax))
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<SysAudit>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        loadDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<SysAudit> objs) {
                        dlg.StatusView(false, "");
                        try {
                            // The pager is drawn before the adapter is replaced; ShowPagination
                            // reads myDB's page counters once the search has returned.
                            ShowPagination(page_num, objs);

                            // A new adapter is built for every page instead of updating the old
                            // one.
                            objAdapter = new RecyclerSysAuditAdapter(objs);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerSysAuditAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                }

                                @Override
                                public void onDeleteClick(View v, int position) {

                                }

                                @Override
                                public void onEditClick(View v, int position) {

                                }
                            });
                            // An empty page switches to the empty view.
                            ShowRecords(!objs.isEmpty());
                        } catch (Exception e) {
                            // A failure while binding also falls back to the empty view and clears
                            // the loading status.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Rebuilds the pager from myDB.TOTAL_PAGES and shows PAGE_NUM/TOTAL_PAGES in the footer; with
     * no pages it shows the row count of this load and clears the pager. Each button keeps its
     * target page in its tag, which the click listener passes to RefreshMethod.
     */
    private void ShowPagination(int page_num, List<SysAudit> objs) {
        if (myDB.TOTAL_PAGES > 0) {

            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));

            vwPager.removeAllViews();
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonParams.setMargins(5, 5, 5, 5);
            if (myDB.TOTAL_PAGES > 0) {
                // A single page gets the footer but no buttons, and a page_num beyond TOTAL_PAGES
                // also leaves the pager empty.
                if (myDB.TOTAL_PAGES != 1) {
                    if (page_num <= myDB.TOTAL_PAGES) {
                        // Show the previous page, the current page and the next page, plus first/last links
                        int mCnt = page_num + 2;
                        // Example with TOTAL_PAGES 5 and page_num 3: mCnt is 5, this branch adds
                        // << with tag 1 and then 2, then the current 3, the loop below adds 4, and
                        // >> carries tag 5, giving << 2 3 4 >>. On page 1 the row starts at 1 with
                        // no <<.
                        if (page_num > 1) {
                            Button btnStart = new Button(curActivity);
                            btnStart.setLayoutParams(buttonParams);
                            btnStart.setTag(1);
                            btnStart.setText("<<");
                            btnStart.setHint("First Page");
                            btnStart.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                            vwPager.addView(btnStart);

                            // Adds the single previous page, page_num - 1.
                            for (int i = page_num - 1; i < page_num; i++) {
                                if (i > 0) {
                                    Button btnPage = new Button(curActivity);
                                    btnPage.setLayoutParams(buttonParams);
                                    btnPage.setTag(i);
                                    btnPage.setText(String.valueOf(i));
                                    btnPage.setHint("Page " + i);
                                    btnPage.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                                    vwPager.addView(btnPage);
                                }
                            }

                            // The current page uses the appcompat button style and gets no click
                            // listener, so tapping it does not reload.
                            if (page_num == myDB.TOTAL_PAGES) {
                                Button btnPage = new Button(curActivity, null, androidx.appcompat.R.attr.buttonStyle);
                                btnPage.setLayoutParams(buttonParams);
                                btnPage.setTag(page_num);
                                btnPage.setText(String.valueOf(page_num));
                                btnPage.setHint("Page " + page_num);
                                vwPager.addView(btnPage);
                            } else {
                                Button btnPage = new Button(curActivity, null, androidx.appcompat.R.attr.buttonStyle);
                                btnPage.setLayoutParams(buttonParams);
                                btnPage.setTag(page_num);
                                btnPage.setText(String.valueOf(page_num));
                                btnPage.setHint("Page " + page_num);
                                vwPager.addView(btnPage);
                            }
                        } else {
                            Button btnPage = new Button(curActivity, null, androidx.appcompat.R.attr.buttonStyle);
                            btnPage.setLayoutParams(buttonParams);
                            btnPage.setTag(page_num);
                            btnPage.setText(String.valueOf(page_num));
                            btnPage.setHint("Page " + page_num);
                            vwPager.addView(btnPage);
                        }

                        // Adds at most one following page, page_num + 1, and only if that page
                        // exists.
                        for (int i = page_num + 1; i < mCnt; i++) {
                            if (i <= myDB.TOTAL_PAGES) {
                                Button btnPage = new Button(curActivity);
                                btnPage.setLayoutParams(buttonParams);
                                btnPage.setTag(i);
                                btnPage.setText(String.valueOf(i));
                                btnPage.setHint("Page " + i);
                                btnPage.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                                vwPager.addView(btnPage);
                            }
                        }

                        // >> appears only when a later page exists and jumps to TOTAL_PAGES.
                        if (page_num < myDB.TOTAL_PAGES) {
                            Button btnEnd = new Button(curActivity);
                            btnEnd.setLayoutParams(buttonParams);
                            btnEnd.setTag(myDB.TOTAL_PAGES);
                            btnEnd.setText(">>");
                            btnEnd.setHint("Last Page");
                            btnEnd.setOnClickListener(v -> RefreshMethod((int) v.getTag()));
                            vwPager.addView(btnEnd);
                        }

                    }
                }
            }
        } else {
            // With TOTAL_PAGES zero or less the footer shows only the size of the list just
            // loaded.
            txtFooter.setText(Utils.fromHtml("Records <b>" + objs.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

}
