/*
 * Shows a paged, searchable list of one user's parameters or access rights, chosen by the TYPE
 * extra ("PARAM" or "ACCESS"), and lets each row be edited in a dialog. onCreate reads the launch
 * extras in INI, then builds the header, the empty view and the list controls, and
 * loadMain_Controls starts the first search. Every search goes through RefreshMethod, which
 * queries myDB on a worker thread and then, on the main thread, rebuilds the adapter, the pager
 * buttons and the footer. The search text, the selected module, the page number and the live
 * search subscription are fields shared by the text watcher, the spinner listener, the pager
 * buttons and swipe refresh. EditParam and EditAccess save on an I/O thread, write an app trigger
 * and an audit record, reload local parameters and then call RefreshMethod again for the last
 * page.
 */
package za.co.melsania.genesissystems.views;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.CommonSysParams;
import za.co.melsania.genesissystems.model.SysAccess;
import za.co.melsania.genesissystems.model.SysAudit;
import za.co.melsania.genesissystems.model.SysModule;
import za.co.melsania.genesissystems.model.SysParameter;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerAccessAdapter;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerParametersAdapter;
import za.co.melsania.genesissystems.widgets.adapter.spSysModuleAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Relies on inherited members that this class does not declare: curActivity, dlg, myDB, txtHeader,
 * txtFooter, imgLogo, session, bgExecutor, mainHandler and Out().
 */
public class UserParametersActivity extends CoreActivity {
    private RecyclerView listDoc;
    private TextInputEditText edtWords;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerParametersAdapter objAdapterParam;
    private RecyclerAccessAdapter objAdapterAccess;
    /**
     * query holds the search text and module holds the MODCODE of the selected spinner entry.
     * RefreshMethod resets module on every call. The text watcher, the keyboard callback and the
     * spinner listener rewrite query before they reload.
     */
    private String query, module;
    private TextView MessageEmpty;
    private LinearLayout vwPager;
    private View EmptyView;
    /**
     * Selects which data set is listed. Any value other than "PARAM" or "ACCESS" (case ignored)
     * makes RefreshMethod call Out() instead of loading. An empty value leaves the header
     * unchanged.
     */
    private String TYPE = "";
    /**
     * Page most recently passed to RefreshMethod. Swipe refresh and a successful save reload this
     * page, so the user stays where they were after an edit.
     */
    int last_page = 1;
    private Spinner spTypes;
    private MyPrinter myPrinter;
    /**
     * Row count per page. Both searchSysUserParams and searchSysUserAccess receive it.
     */
    final int page_max = 10;
    /**
     * User whose records are shown. Its USERNAME fills the header, its USERCODE filters both
     * searches, and a save copies it into a row that has a blank USERCODE.
     */
    private SysUser USER;
    /**
     * Subscription of the newest search. RefreshMethod disposes it before starting another one, so
     * an older result never reaches the list.
     */
    private Disposable searchDisposable;

    /**
     * Handles results from activities started through this launcher. The child reports a status
     * and an optional message in its extras. Nothing happens unless the result code is RESULT_OK
     * and data came back.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            (ActivityResult result) -> {
                if (result.getResultCode() == RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        String Status = "";
                        String Message = "";
                        if (extras != null) {
                            if (extras.containsKey("Status"))
                                Status = extras.getString("Status");
                            if (extras.containsKey("Message"))
                                Message = extras.getString("Message");
                            // "MSG" is read after "Message", so when both extras are present the
                            // "MSG" text is the one shown.
                            if (extras.containsKey("MSG"))
                                Message = extras.getString("MSG");
                        }

                        // Status "0" shows a success dialog and "1" shows an error dialog, but
                        // only when the message is non-empty. Unknown statuses, including the
                        // empty default, are ignored.
                        switch (Objects.requireNonNull(Status).trim()) {
                            case "0":
                                if (!Objects.requireNonNull(Message).isEmpty())
                                    dlg.SuccessDialog(Message);
                                break;
                            case "1":
                                if (!Objects.requireNonNull(Message).isEmpty())
                                    dlg.ErrorDialog(Message);
                                break;
                            case "XX":
                                // Passes status "XX", with an empty message, on to this activity's
                                // own caller as RESULT_OK, then closes this screen.
                                Intent intent = new Intent();
                                intent.putExtra("Status", "XX");
                                intent.putExtra("Message", "");
                                curActivity.setResult(RESULT_OK, intent);
                                curActivity.finish();
                                break;
                            default:
                                break;
                        }
                    }
                }
            });


    /**
     * Reads the launch extras: WORD becomes the initial search text, and TYPE and USER choose what
     * is listed and for whom. It then calls GENESIS.ini again with the current app id and module
     * when GENESIS.NeedsRestart() is true. It calls Out() when there is no current profile.
     * onCreate runs this before the header and main controls because both read TYPE, USER and
     * query.
     */
    void INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("WORD")) {
                query = extras.getString("WORD");
            }
            if (extras.containsKey("TYPE")) {
                TYPE = extras.getString("TYPE");
            }
            if (extras.containsKey("USER")) {
                // Bundle.get returns an untyped value and it is cast here. A value that is not a
                // SysUser throws ClassCastException, which the catch in onCreate turns into an
                // error dialog.
                USER = (SysUser) extras.get("USER");
            }
        }

        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);

        if (GENESIS.CurrentProfile == null)
            Out();
    }

    /**
     * Sets the title to "<username>'s Parameters" or "<username>'s Access", depending on TYPE.
     * USER must be set whenever TYPE is one of these two values, because its USERNAME is read
     * here. For any other TYPE the header keeps the text from the layout.
     */
    @SuppressLint("SetTextI18n")
    public void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        if (TYPE.equalsIgnoreCase("PARAM")) {
            txtHeader.setText(Utils.fromHtml(USER.USERNAME + "'s Parameters"));
        } else if (TYPE.equalsIgnoreCase("ACCESS")) {
            txtHeader.setText(Utils.fromHtml(USER.USERNAME + "'s Access"));
        }
        // The power button leaves through Out(). On API 33 and later the back gesture is routed to
        // the same method in onCreate.
        btnPower.setOnClickListener(view -> Out());
        imgLogo = findViewById(R.id.imgLogo);
    }

    /**
     * Caches the empty-state container and its message text. ShowRecords switches between these
     * and the list.
     */
    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    @SuppressLint("SetTextI18n")
    private void ShowRecords(boolean isRecords) {
        this.MessageEmpty.setText(Utils.fromHtml("No records found."));
        if (isRecords) {
            this.listDoc.setVisibility(View.VISIBLE);
            this.EmptyView.setVisibility(View.GONE);
        } else {
            this.listDoc.setVisibility(View.GONE);
            this.EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Order matters here. The views are found first, because Setup fills spTypes and RefreshMethod
     * reads spTypes, edtWords and listDoc. The spinner listener is attached last, after the first
     * search has been started.
     */
    void loadMain_Controls() {
        edtWords = findViewById(R.id.edtWords);
        listDoc = (RecyclerView) findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        txtFooter = (TextView) findViewById(R.id.txtFooter);
        spTypes = findViewById(R.id.spModule);

        listDoc.setLayoutManager(new LinearLayoutManager(UserParametersActivity.this));
        listDoc.setItemAnimator(new DefaultItemAnimator());

        // The swipe indicator is cleared at once because RefreshMethod shows its own "Loading
        // records..." status. The reload stays on last_page instead of going back to page 1.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });

        edtWords.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every character typed starts a fresh search from page 1 with the trimmed text.
                // Fast typing starts many searches, and the disposal in RefreshMethod lets only
                // the last one draw.
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Fills the module spinner before any search reads spTypes.getSelectedItem(). With no
        // modules the selection is null and module stays "".
        Setup();

        // setText fires onTextChanged, which already calls RefreshMethod(1). The explicit call on
        // the next line disposes that first search and starts an identical one. Both run with the
        // text now in the field.
        edtWords.setText(query);
        RefreshMethod(1);
        edtWords.requestFocus();

        // A tap on the search box opens the full-screen keyboard. Its callback returns key 0 as
        // the status, key 1 as a message and key 2 as the typed text. Status "0" puts the text
        // into the box and query and reloads page 1. Any other status shows the message. A failure
        // to open the keyboard is reported through an error dialog.
        edtWords.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> prms) {
                        String Status = Utils.Number_Map_String(prms, 0);
                        String Message = Utils.Number_Map_String(prms, 1);
                        String Description = Utils.Number_Map_String(prms, 2);

                        if (Status.equalsIgnoreCase("0")) {
                            // This setText also triggers the text watcher. The search therefore
                            // runs through the watcher and then again through the explicit
                            // RefreshMethod(1) below, which replaces the first one.
                            edtWords.setText(Description);
                            query = Description;
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else
                            curActivity.dlg.ErrorDialog(Message);
                    }

                    @Override
                    public void onActionError(Throwable prm) {
                        curActivity.dlg.ErrorDialog(prm.getMessage());
                    }
                });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(e.getMessage());
            }
        });

        // Changing the module reloads from page 1. query is read again from the box first, so the
        // search uses whatever is currently typed.
        spTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Loads the modules for the fixed list of module codes and binds them through
     * spSysModuleAdapter. RefreshMethod casts the selected item back to SysModule and filters by
     * its MODCODE. This works only while this adapter's items are SysModule objects.
     */
    void Setup() {
        List<SysModule> mods = myDB.searchSysModule(new String[]{"APP", "CRD", "DEB", "STK", "SYS", "POS", "TIL", "COF", "GLG", "CTB", "VIP", "UTL"}, "", 0, 0);

        spSysModuleAdapter adp = new spSysModuleAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, mods);
        spTypes.setAdapter(adp);
    }

    /**
     * Sets up the screen in order: database, printer, extras (INI), secondary display, then
     * controls. Any exception in these steps becomes an error dialog. The status, network and
     * RabbitMQ registration calls after the try still run in that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_parameters);
        try {
            curActivity = UserParametersActivity.this;
            // Reuses an existing myDB when one is already set, otherwise gets it from
            // hubDB.getInstance.
            if (myDB == null)
                myDB = hubDB.getInstance(curActivity);
            // The printer is built on bgExecutor, and its reference is published on the main
            // thread through mainHandler. myPrinter stays null until that post runs, which is why
            // onDestroy checks it before closing.
            bgExecutor.execute(() -> {
                MyPrinter printer = new MyPrinter(curActivity);
                mainHandler.post(() -> {
                    myPrinter = printer;
                });
            });

            Binding();
            INI();

            // Entry 904 of GENESIS.SYSTEM_SETTINGS, compared to "Y" with case ignored, decides
            // activate_secondary_screen before SetupSecondaryDisplay reads it.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();

            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        // These three calls sit outside the try above, so they run whether or not the control
        // setup succeeded.
        IniStatus();
        NetStatus();
        registerRabbitMQ();

        try {
            // OnBackInvokedDispatcher exists only from API 33 (TIRAMISU), so older devices skip
            // this registration. Any exception here is swallowed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getOnBackInvokedDispatcher().registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        this::Out
                );
            }
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    /**
     * Releases resources after the framework teardown. The database and the printer each close
     * inside their own try, so a failure in one does not stop the other or CloseSecondaryDisplay.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (myDB != null)
                myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            if (myPrinter != null)
                myPrinter.closeAll();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        CloseSecondaryDisplay();
    }

    /**
     * Rebuilds the footer and pager after a parameter search, using the TOTAL_PAGES and PAGE_NUM
     * fields read from myDB. The pager shows "<<", the previous page, the current page (accent
     * style, not clickable), the next page and ">>". For example, PageNo 3 of 5 gives << 2 3 4 >>,
     * and PageNo 5 of 5 gives << 4 5.
     */
    private void ShowPaginationParam(int PageNo, List<SysParameter> results) {
        // When TOTAL_PAGES is 0 or below, the else branch shows "Records N", where N is the size
        // of this result list, and empties the pager.
        if (myDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));

            // The old buttons are removed before any early return below, so a one-page or
            // out-of-range result leaves the pager empty rather than showing stale pages.
            vwPager.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);

            // A single page shows "1/1" in the footer with no buttons. The TOTAL_PAGES <= 0 test
            // cannot be true here because the outer if already excludes it.
            if (myDB.TOTAL_PAGES <= 0 || myDB.TOTAL_PAGES == 1)
                return;

            // A requested page beyond the last one draws no buttons. The footer still shows
            // PAGE_NUM/TOTAL_PAGES as myDB reports them.
            if (PageNo > myDB.TOTAL_PAGES)
                return;

            // from is one past the last page number shown after the current one. The loop below
            // therefore adds only PageNo + 1, and only when that page exists.
            int from = PageNo + 2;

            boolean created = false;

            // The "<<" and previous-page buttons appear only after page 1. created is set only on
            // page 1 and marks that case for the current-page button below.
            if (PageNo > 1) {
                // first page
                Button btnClick = new Button(curActivity);
                btnClick.setLayoutParams(layoutParams);
                btnClick.setTag(1);
                btnClick.setText("<<");
                btnClick.setHint("First Page");
                btnClick.setOnClickListener((view) -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnClick);

                // This loop runs exactly once, with i = PageNo - 1. Because PageNo > 1, i is at
                // least 1, so the i > 0 check always passes here.
                for (int i = PageNo - 1; i < PageNo; i++) {
                    if (i > 0) {
                        Button btnCurrentClick = new Button(curActivity);
                        btnCurrentClick.setLayoutParams(layoutParams);
                        btnCurrentClick.setTag(i);
                        btnCurrentClick.setText(String.valueOf(i));
                        btnCurrentClick.setHint("Page " + i);
                        btnCurrentClick.setOnClickListener((view) -> {
                            RefreshMethod((int) view.getTag());
                        });
                        vwPager.addView(btnCurrentClick);
                    }
                }
            } else {
                created = true;
            }

            // Whichever branch runs, the current page gets an accent-styled button with no click
            // listener. Tapping it does not reload.
            if (created) {
                Button btnCurrentClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnCurrentClick.setLayoutParams(layoutParams);
                btnCurrentClick.setTag(PageNo);
                btnCurrentClick.setText(String.valueOf(PageNo));
                btnCurrentClick.setHint("Page " + PageNo);
                vwPager.addView(btnCurrentClick);
            } else if (PageNo == myDB.TOTAL_PAGES) {
                Button btnCurrentClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnCurrentClick.setLayoutParams(layoutParams);
                btnCurrentClick.setTag(PageNo);
                btnCurrentClick.setText(String.valueOf(PageNo));
                btnCurrentClick.setHint("Page " + PageNo);
                vwPager.addView(btnCurrentClick);
            } else {
                Button btnCurrentClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnCurrentClick.setLayoutParams(layoutParams);
                btnCurrentClick.setTag(PageNo);
                btnCurrentClick.setText(String.valueOf(PageNo));
                btnCurrentClick.setHint("Page " + PageNo);
                vwPager.addView(btnCurrentClick);
            }

            // Adds the next page when it exists. For PageNo 1 of 5, from is 3, so only page 2 is
            // added, giving 1 2 >>.
            for (int i = PageNo + 1; i < from; i++) {
                if (i <= myDB.TOTAL_PAGES) {
                    Button btnCurrentClick = new Button(curActivity);
                    btnCurrentClick.setLayoutParams(layoutParams);
                    btnCurrentClick.setTag(i);
                    btnCurrentClick.setText(String.valueOf(i));
                    btnCurrentClick.setHint("Page " + i);
                    btnCurrentClick.setOnClickListener((view) -> {
                        RefreshMethod((int) view.getTag());
                    });
                    vwPager.addView(btnCurrentClick);
                }
            }

            // ">>" is tagged with TOTAL_PAGES. Like every page button, its click reads the Integer
            // tag back, unboxes it and passes it to RefreshMethod.
            if (PageNo < myDB.TOTAL_PAGES) {
                Button btnMax = new Button(curActivity);
                btnMax.setLayoutParams(layoutParams);
                btnMax.setTag(myDB.TOTAL_PAGES);
                btnMax.setText(">>");
                btnMax.setHint("Last Page");
                btnMax.setOnClickListener((view) -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnMax);
            }

        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + results.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Builds the same pager and footer as ShowPaginationParam, but for access results. For
     * example, PageNo 1 of 3 gives an accent 1, then 2 and >>; PageNo 3 of 3 gives << 2 and an
     * accent 3.
     */
    private void ShowPaginationAccess(int PageNo, List<SysAccess> results) {
        if (myDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));

            vwPager.removeAllViews();

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(5, 5, 5, 5);

            // With one page the footer reads "1/1" and the pager stays empty.
            if (myDB.TOTAL_PAGES <= 0 || myDB.TOTAL_PAGES == 1)
                return;

            if (PageNo > myDB.TOTAL_PAGES)
                return;

            int from = PageNo + 2;

            boolean created = false;

            // Past page 1 this adds "<<" (tag 1) and the previous page. On page 1 it only sets
            // created.
            if (PageNo > 1) {
                // first page
                Button btnClick = new Button(curActivity);
                btnClick.setLayoutParams(layoutParams);
                btnClick.setTag(1);
                btnClick.setText("<<");
                btnClick.setHint("First Page");
                btnClick.setOnClickListener((view) -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnClick);

                for (int i = PageNo - 1; i < PageNo; i++) {
                    if (i > 0) {
                        Button btnCurrentClick = new Button(curActivity);
                        btnCurrentClick.setLayoutParams(layoutParams);
                        btnCurrentClick.setTag(i);
                        btnCurrentClick.setText(String.valueOf(i));
                        btnCurrentClick.setHint("Page " + i);
                        btnCurrentClick.setOnClickListener((view) -> {
                            RefreshMethod((int) view.getTag());
                        });
                        vwPager.addView(btnCurrentClick);
                    }
                }
            } else {
                created = true;
            }

            if (created) {
                Button btnCurrentClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnCurrentClick.setLayoutParams(layoutParams);
                btnCurrentClick.setTag(PageNo);
                btnCurrentClick.setText(String.valueOf(PageNo));
                btnCurrentClick.setHint("Page " + PageNo);
                vwPager.addView(btnCurrentClick);
            } else if (PageNo == myDB.TOTAL_PAGES) {
                Button btnCurrentClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnCurrentClick.setLayoutParams(layoutParams);
                btnCurrentClick.setTag(PageNo);
                btnCurrentClick.setText(String.valueOf(PageNo));
                btnCurrentClick.setHint("Page " + PageNo);
                vwPager.addView(btnCurrentClick);
            } else {
                Button btnCurrentClick = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                btnCurrentClick.setLayoutParams(layoutParams);
                btnCurrentClick.setTag(PageNo);
                btnCurrentClick.setText(String.valueOf(PageNo));
                btnCurrentClick.setHint("Page " + PageNo);
                vwPager.addView(btnCurrentClick);
            }

            // Adds at most one following page, PageNo + 1, and only while it does not exceed
            // TOTAL_PAGES.
            for (int i = PageNo + 1; i < from; i++) {
                if (i <= myDB.TOTAL_PAGES) {
                    Button btnCurrentClick = new Button(curActivity);
                    btnCurrentClick.setLayoutParams(layoutParams);
                    btnCurrentClick.setTag(i);
                    btnCurrentClick.setText(String.valueOf(i));
                    btnCurrentClick.setHint("Page " + i);
                    btnCurrentClick.setOnClickListener((view) -> {
                        RefreshMethod((int) view.getTag());
                    });
                    vwPager.addView(btnCurrentClick);
                }
            }

            if (PageNo < myDB.TOTAL_PAGES) {
                Button btnMax = new Button(curActivity);
                btnMax.setLayoutParams(layoutParams);
                btnMax.setTag(myDB.TOTAL_PAGES);
                btnMax.setText(">>");
                btnMax.setHint("Last Page");
                btnMax.setOnClickListener((view) -> {
                    RefreshMethod((int) view.getTag());
                });
                vwPager.addView(btnMax);
            }

        } else {
            // Without pages, the footer counts the rows in this result only.
            txtFooter.setText(Utils.fromHtml("Records <b>" + results.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Opens an edit dialog for one user parameter. It first looks up a common parameter record to
     * decide between a free-text box and a spinner of fixed options. It then saves the new value
     * in the background and reloads the list. A null row does nothing.
     */
    @SuppressLint("SetTextI18n")
    void EditParam(SysParameter obj) {
        if (obj == null)
            return;
        try {
            CommonSysParams com = null;

            // The common record's scope follows the row. With neither Branch nor MODCODE it uses
            // "C". With a Branch only it uses "B". With both it uses "M" plus the MODCODE. With a
            // MODCODE but no Branch no lookup happens, com stays null, and the row's own fields
            // decide the input type.
            if (obj.Branch.isEmpty() && obj.MODCODE.isEmpty()) {
                com = myDB.getSysCommonParameter("C", "", obj.paramNO);
            } else if (!obj.Branch.isEmpty() && obj.MODCODE.isEmpty()) {
                com = myDB.getSysCommonParameter("B", "", obj.paramNO);
            } else if (!obj.Branch.isEmpty()) {
                com = myDB.getSysCommonParameter("M", obj.MODCODE, obj.paramNO);
            }

            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_param_input);
            TextView lblTitle = dialog.findViewById(R.id.title);
            TextView lblMessage = dialog.findViewById(R.id.message);
            ImageButton btnCancel = dialog.findViewById(R.id.btnClose);
            Button btnAction = dialog.findViewById(R.id.button);
            TextInputEditText editText = dialog.findViewById(R.id.txtInput);
            // A tap on the text box opens the full-screen keyboard and, on status "0", copies the
            // typed text into the box. Nothing is saved until the action button is pressed.
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Utils.OpenFullKeyboard(curActivity, editText, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> prms) {
                                String Status = Utils.Number_Map_String(prms, 0);
                                String Message = Utils.Number_Map_String(prms, 1);
                                String Description = Utils.Number_Map_String(prms, 2);

                                if (Status.equalsIgnoreCase("0")) {
                                    editText.setText(Description);
                                } else
                                    curActivity.dlg.ErrorDialog(Message);
                            }

                            @Override
                            public void onActionError(Throwable prm) {
                                curActivity.dlg.ErrorDialog(prm.getMessage());
                            }
                        });
                    } catch (Exception e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }
                }
            });
            TextInputLayout vwEdit = dialog.findViewById(R.id.vwInput);
            View vwCombo = dialog.findViewById(R.id.vwValue);
            TextView lblSpinner = dialog.findViewById(R.id.lblValue);
            Spinner cbxValue = dialog.findViewById(R.id.spValue);

            btnCancel.setOnClickListener((view) -> {
                dialog.dismiss();
            });

            // The dialog's message line is hidden, so only the title and the input are shown.
            lblMessage.setVisibility(View.GONE);

            // When isPASSWORD is true the value is picked from the spinner instead of typed. The
            // first guess comes from the row's FIELDTYPE "C".
            boolean isPASSWORD = false;
            if (obj.FIELDTYPE != null && obj.FIELDTYPE.equalsIgnoreCase("C")) {
                isPASSWORD = true;
            }

            boolean fromCom = false;
            // A common record overrides the row only when its SQLSTRING, RUNSQL and FIELDTYPE are
            // all set, RUNSQL is "N" and SQLSTRING is non-empty. For example, com with RUNSQL "N",
            // options present and FIELDTYPE "T" turns the spinner off even if the row says "C". A
            // com that fails these tests leaves the row's FIELDTYPE decision unchanged.
            if (com != null) {
                if (com.SQLSTRING != null && com.RUNSQL != null && com.FIELDTYPE != null) {
                    if (com.RUNSQL.equalsIgnoreCase("N") && !com.SQLSTRING.isEmpty()) {
                        isPASSWORD = com.FIELDTYPE.equalsIgnoreCase("C");
                        fromCom = true;
                    }
                }
            } else {
                // Without a common record, the row's own SQLSTRING, RUNSQL and FIELDTYPE can reset
                // the choice under the same conditions.
                if (obj.SQLSTRING != null && obj.RUNSQL != null && obj.FIELDTYPE != null) {
                    if (obj.RUNSQL.equalsIgnoreCase("N") && !obj.SQLSTRING.isEmpty()) {
                        isPASSWORD = obj.FIELDTYPE.equalsIgnoreCase("C");
                    }
                }
            }

            if (isPASSWORD) {
                vwCombo.setVisibility(View.VISIBLE);
                vwEdit.setVisibility(View.GONE);
                if (!obj.paramName.isEmpty())
                    lblSpinner.setHint("[#" + obj.paramNO + "] " + obj.paramName);
                else
                    lblSpinner.setHint("Parameter :# " + obj.paramNO);

                // The options come from the same source that set isPASSWORD: the common record if
                // it qualified above, otherwise the row.
                String[] parts = null;
                if (fromCom)
                    parts = Utils.breakToStringArray(com.SQLSTRING);
                else
                    parts = Utils.breakToStringArray(obj.SQLSTRING);
                // When the option list is empty, the dialog falls back to the text box. It clears
                // isPASSWORD so the save reads the typed text rather than an empty spinner.
                if (parts.length > 0) {
                    Utils.SetInputType(curActivity, cbxValue, parts);
                    // Selects the option matching the current value. Utils.getIndex maps
                    // paramValue to its position in parts.
                    cbxValue.setSelection(Utils.getIndex(parts, obj.paramValue));
                } else {
                    vwCombo.setVisibility(View.GONE);
                    vwEdit.setVisibility(View.VISIBLE);
                    editText.setText(obj.paramValue);
                    if (!obj.paramName.isEmpty())
                        vwEdit.setHint("[#" + obj.paramNO + "] " + obj.paramName);
                    else
                        vwEdit.setHint("Parameter :# " + obj.paramNO);
                    isPASSWORD = false;
                }
            } else {
                vwCombo.setVisibility(View.GONE);
                vwEdit.setVisibility(View.VISIBLE);
                editText.setText(obj.paramValue);
                if (!obj.paramName.isEmpty())
                    vwEdit.setHint("[#" + obj.paramNO + "] " + obj.paramName);
                else
                    vwEdit.setHint("Parameter :# " + obj.paramNO);
            }

            // The lambda below needs an effectively final copy, because isPASSWORD may have been
            // changed after it was first set.
            boolean finalIsPASSWORD = isPASSWORD;
            btnAction.setOnClickListener((view) -> {
                // The value before the edit is kept for the audit record's OldText. The row object
                // itself is overwritten on the next lines.
                final String oldValue = obj.paramValue;
                if (finalIsPASSWORD)
                    obj.paramValue = Utils.StripCode(Objects.requireNonNull(cbxValue.getSelectedItem()).toString().trim());
                else
                    obj.paramValue = Objects.requireNonNull(editText.getText()).toString().trim();

                // The status view stays up until onNext hides it. The dialog itself closes right
                // after the subscription starts.
                curActivity.dlg.StatusView(true, "Please wait...");
                Observable.fromCallable(() -> {
                            SparseArray<String> prms = new SparseArray<>();
                            try {
                                // Blank CO, Branch and USERCODE are filled from the current
                                // profile and USER before saving, so the update, the trigger and
                                // the audit all carry them. These writes change the same object
                                // the list adapter holds.
                                if (obj.CO == null || obj.CO.isEmpty()) {
                                    obj.CO = GENESIS.CurrentProfile.CO;
                                }
                                if (obj.Branch == null || obj.Branch.isEmpty()) {
                                    obj.Branch = GENESIS.CurrentProfile.BRANCH;
                                }
                                if (obj.USERCODE == null || obj.USERCODE.isEmpty()) {
                                    obj.USERCODE = USER.USERCODE;
                                }
                                // A successful update is followed by an app trigger ("USERPARAM",
                                // "UPDATE", user code and parameter number), an audit row under
                                // module "UTL" and form "UTL051", and a reload of the local
                                // parameters through GENESIS.
                                if (myDB.updateSysUserParam(obj, true)) {

                                    myDB.createAppTrigger(obj.CO, obj.Branch, "USERPARAM", "UPDATE", obj.MODCODE, "", "",
                                            "", obj.USERCODE, String.valueOf(obj.paramNO), "");

                                    SysAudit objAudit = new SysAudit();

                                    objAudit.FieldDesc = "USER PARAMETER CHANGE [" + obj.USERCODE + "]["
                                            + obj.paramNO +"]";
                                    objAudit.CO = GENESIS.CurrentProfile.CO;
                                    objAudit.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                    objAudit.ModCode = "UTL";
                                    objAudit.FormCode = "UTL051";
                                    objAudit.Account = obj.USERCODE;
                                    objAudit.FieldName = String.valueOf(obj.paramNO);
                                    objAudit.StockCode = obj.MODCODE;
                                    objAudit.LinkCode = "";
                                    objAudit.Description1 = obj.paramName;
                                    objAudit.OldText = oldValue;
                                    objAudit.NewText = obj.paramValue;
                                    objAudit.OldValue = 0;
                                    objAudit.NewValue = 0;

                                    myDB.createSysAudit(objAudit);

                                    GENESIS.ReLoadLocalParameters(myDB, session);

                                    // The result travels as a SparseArray: key 0 holds the status,
                                    // "0" on success or "EX" on failure, and key 1 holds the
                                    // message. Exceptions inside the callable become "EX" with
                                    // their message, so the Observable itself normally completes
                                    // without error.
                                    prms.append(0, "0");
                                    prms.append(1, "Done");
                                } else {
                                    prms.append(0, "EX");
                                    prms.append(1, "Couldn't save the setting. Please try again.");
                                }
                            } catch (Exception ex) {
                                prms.append(0, "EX");
                                prms.append(1, ex.getMessage());
                            }
                            return prms;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            // Runs on the main thread. It hides the wait status, reloads last_page
                            // on status "0", and shows the message for any other status, including
                            // an empty one.
                            @Override
                            public void onNext(SparseArray<String> bill) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    String Status = Utils.Number_Map_String(bill, 0);
                                    String Message = Utils.Number_Map_String(bill, 1);

                                    if (Status.isEmpty())
                                        curActivity.dlg.ErrorDialog(Message);
                                    else {
                                        if (Status.equalsIgnoreCase("0")) {
                                            try {
                                                RefreshMethod(last_page);
                                            } catch (Exception e) {
                                                try {
                                                    e.fillInStackTrace();
                                                } catch (Exception ex) {
                                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                                }
                                            }
                                        } else {
                                            try {
                                                curActivity.dlg.ErrorDialog(Message);
                                            } catch (Exception ex) {
                                                curActivity.dlg.ErrorDialog(ex.getMessage());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                // The dialog closes as soon as the save has been subscribed. The save keeps
                // running on the I/O thread, and its outcome appears through the status view and
                // the dialogs.
                dialog.dismiss();
            });
            lblTitle.setText(Utils.fromHtml("Edit: Parameter"));
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Opens a spinner dialog for one access right with three fixed choices, then saves the choice
     * in the background the same way EditParam does. A null row does nothing.
     */
    @SuppressLint("SetTextI18n")
    void EditAccess(SysAccess obj) {
        if (obj == null)
            return;
        try {
            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dialog_spinner);
            TextView lblTitle = dialog.findViewById(R.id.title);
            TextView lblMessage = dialog.findViewById(R.id.message);
            ImageButton btnCancel = dialog.findViewById(R.id.btnClose);
            Button btnAction = dialog.findViewById(R.id.button);
            TextView lblSpinner = dialog.findViewById(R.id.lblValue);
            Spinner cbxValue = dialog.findViewById(R.id.spValue);

            btnCancel.setOnClickListener((view) -> {
                dialog.dismiss();
            });

            lblMessage.setVisibility(View.GONE);

            // The option order Y, N, S matches the positions 0, 1 and 2 selected below. A value
            // not in the switch leaves the spinner on its first item, "Y - YES".
            String[] options = {"Y - YES", "N - NO", "S - Supervisor"};
            ArrayAdapter dataAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, options);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cbxValue.setAdapter(dataAdapter);
            switch (obj.AccessValue) {
                case "Y":
                    cbxValue.setSelection(0);
                    break;
                case "N":
                    cbxValue.setSelection(1);
                    break;
                case "S":
                    cbxValue.setSelection(2);
                    break;
            }

            // The label shows "#number - name", or only the number when the name is empty.
            if (!obj.AccessName.isEmpty())
                lblSpinner.setText(Utils.fromHtml("#" + obj.AccessNO + " - " + obj.AccessName));
            else
                lblSpinner.setText(Utils.fromHtml("Access :# " + obj.AccessNO));

            btnAction.setOnClickListener((view) -> {
                final String oldValue = obj.AccessValue;
                // The selected option text is passed through Utils.StripCode and stored as
                // AccessValue. oldValue above keeps the previous value for the audit.
                obj.AccessValue = Utils.StripCode(cbxValue.getSelectedItem().toString());

                curActivity.dlg.StatusView(true, "Please wait...");
                // Same background save as EditParam, but it calls updateSysUserAccess and writes a
                // "USERACCESS" trigger. Its result again uses key 0 for the status and key 1 for
                // the message.
                Observable.fromCallable(() -> {
                            SparseArray<String> prms = new SparseArray<>();
                            try {
                                // Blank company, branch and user code are filled from the current
                                // profile and USER before the update. This changes the list's row
                                // object.
                                if (obj.CO == null || obj.CO.isEmpty()) {
                                    obj.CO = GENESIS.CurrentProfile.CO;
                                }
                                if (obj.Branch == null || obj.Branch.isEmpty()) {
                                    obj.Branch = GENESIS.CurrentProfile.BRANCH;
                                }
                                if (obj.USERCODE == null || obj.USERCODE.isEmpty()) {
                                    obj.USERCODE = USER.USERCODE;
                                }
                                if (myDB.updateSysUserAccess(obj, true)) {

                                    myDB.createAppTrigger(obj.CO, obj.Branch, "USERACCESS", "UPDATE", obj.MODCODE, "", "",
                                            "", obj.USERCODE, String.valueOf(obj.AccessNO), "");

                                    SysAudit objAudit = new SysAudit();

                                    objAudit.FieldDesc = "USER ACCESS CHANGE [" + obj.USERCODE + "]["
                                            + obj.AccessNO + "]";
                                    objAudit.CO = GENESIS.CurrentProfile.CO;
                                    objAudit.BRANCH = GENESIS.CurrentProfile.BRANCH;
                                    objAudit.ModCode = "UTL";
                                    objAudit.FormCode = "UTL051";
                                    objAudit.Account = obj.USERCODE;
                                    objAudit.FieldName = String.valueOf(obj.AccessNO);
                                    objAudit.StockCode = obj.MODCODE;
                                    objAudit.LinkCode = "";
                                    objAudit.Description1 = obj.AccessName;
                                    objAudit.OldText = oldValue;
                                    objAudit.NewText = obj.AccessValue;
                                    objAudit.OldValue = 0;
                                    objAudit.NewValue = 0;

                                    myDB.createSysAudit(objAudit);

                                    GENESIS.ReLoadLocalParameters(myDB, session);

                                    // Status "0" makes onNext reload last_page. "EX" carries the
                                    // message shown in the error dialog.
                                    prms.append(0, "0");
                                    prms.append(1, "Done");
                                } else {
                                    prms.append(0, "EX");
                                    prms.append(1, "Couldn't save Access. Please try again.");
                                }
                            } catch (Exception ex) {
                                prms.append(0, "EX");
                                prms.append(1, ex.getMessage());
                            }
                            return prms;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onNext(SparseArray<String> bill) {
                                // Hides the wait status first, so it closes whatever the outcome.
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    String Status = Utils.Number_Map_String(bill, 0);
                                    String Message = Utils.Number_Map_String(bill, 1);

                                    if (Status.isEmpty())
                                        curActivity.dlg.ErrorDialog(Message);
                                    else {
                                        if (Status.equalsIgnoreCase("0")) {
                                            try {
                                                RefreshMethod(last_page);
                                            } catch (Exception e) {
                                                try {
                                                    e.fillInStackTrace();
                                                } catch (Exception ex) {
                                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                                }
                                            }
                                        } else {
                                            try {
                                                curActivity.dlg.ErrorDialog(Message);
                                            } catch (Exception ex) {
                                                curActivity.dlg.ErrorDialog(ex.getMessage());
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                // The dialog closes without waiting for the save, which continues in the
                // background.
                dialog.dismiss();
            });
            lblTitle.setText(Utils.fromHtml("Edit: Access"));
            dialog.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Runs one search for the given page and shows its result. It records the page, cancels the
     * previous search, reads the module filter, and then loads parameters or access rows according
     * to TYPE. Any other TYPE calls Out() instead.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void RefreshMethod(int Page) {
        // The page is stored before the search starts. A later swipe or save therefore reloads
        // this page even if this search is cancelled by a newer one.
        last_page = Page;
        // Only the latest search may draw the list and pager.
        if (searchDisposable != null)
            searchDisposable.dispose();
        // module is reset first, so a null spinner selection searches with an empty module filter.
        module = "";

        SysModule obj = (SysModule) spTypes.getSelectedItem();
        if (obj != null)
            module = obj.MODCODE;

        if(TYPE.equalsIgnoreCase("PARAM")) {
            dlg.StatusView(true, "Loading records...");
            // Schedulers.single() runs searches one after another on a single worker thread. A
            // database exception is swallowed here and yields an empty list, which shows the empty
            // view instead of an error.
            Observable.fromCallable(() -> {
                        List<SysParameter> results = new ArrayList<>();
                        try {
                            results = myDB.searchSysUserParams(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                                    USER.USERCODE, module, query, Page, page_max);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        return results;
                    }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<SysParameter>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // onSubscribe runs inside subscribe(), so searchDisposable already
                            // points at this search when RefreshMethod returns. The next call can
                            // then cancel it.
                            searchDisposable = d;
                        }

                        @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
                        @Override
                        public void onNext(@NonNull List<SysParameter> results) {
                            // Each search shows "Loading records..." when it starts. The search
                            // that survives hides it here.
                            curActivity.dlg.StatusView(false, "");
                            try {
                                // The pager is drawn first from the page counters held by myDB,
                                // then the list is replaced.
                                ShowPaginationParam(Page, results);

                                // A new adapter is created for each result. Its edit click looks
                                // up the row in this results list by position and passes that same
                                // object to EditParam, which changes it in place.
                                objAdapterParam = new RecyclerParametersAdapter(true, results);
                                listDoc.setAdapter(objAdapterParam);
                                objAdapterParam.setOnClickListener(new RecyclerParametersAdapter.ClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {

                                    }

                                    @Override
                                    public void onItemLongClick(View view, int position) {

                                    }

                                    @Override
                                    public void onEditClick(View view, int position) {
                                        SysParameter obj = results.get(position);
                                        if (obj != null) {
                                            try {
                                                EditParam(obj);
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(e.getMessage());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDeleteClick(View view, int position) {

                                    }
                                });

                                // A non-empty result shows the list, and an empty one shows "No
                                // records found." A failure while drawing shows the empty view and
                                // the error.
                                ShowRecords(!results.isEmpty());
                            } catch (Exception e) {
                                ShowRecords(false);
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Called only if the Observable itself fails. Such an error goes to a
                            // dialog and does not hide the loading status.
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else  if(TYPE.equalsIgnoreCase("ACCESS")) {
            // Access rights follow the same path as parameters, with RecyclerAccessAdapter,
            // ShowPaginationAccess and EditAccess in their place.
            dlg.StatusView(true, "Loading records...");
            Observable.fromCallable(() -> {
                        List<SysAccess> results = new ArrayList<>();
                        try {
                            results = myDB.searchSysUserAccess(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                            USER.USERCODE, module, query, Page, page_max);
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        return results;
                    }).subscribeOn(Schedulers.single())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<SysAccess>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Stored for the same reason as in the parameter branch: the next
                            // RefreshMethod call disposes it.
                            searchDisposable = d;
                        }

                        @SuppressLint({"NotifyDataSetChanged", "SetTextI18n"})
                        @Override
                        public void onNext(@NonNull List<SysAccess> results) {
                            curActivity.dlg.StatusView(false, "");
                            try {
                                ShowPaginationAccess(Page, results);

                                objAdapterAccess = new RecyclerAccessAdapter(true, results);
                                listDoc.setAdapter(objAdapterAccess);
                                objAdapterAccess.setOnClickListener(new RecyclerAccessAdapter.ClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {

                                    }

                                    @Override
                                    public void onItemLongClick(View view, int position) {

                                    }

                                    @Override
                                    public void onEditClick(View view, int position) {
                                        // The row passed to EditAccess is the adapter's own
                                        // object, so its AccessValue changes in place when saved.
                                        SysAccess obj = results.get(position);
                                        if (obj != null) {
                                            try {
                                                EditAccess(obj);
                                            } catch (Exception e) {
                                                curActivity.dlg.ErrorDialog(e.getMessage());
                                            }
                                        }
                                    }

                                    @Override
                                    public void onDeleteClick(View view, int position) {

                                    }
                                });

                                ShowRecords(!results.isEmpty());
                            } catch (Exception e) {
                                ShowRecords(false);
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } else{
            // A TYPE that is neither "PARAM" nor "ACCESS" loads nothing and leaves through Out().
            Out();
        }
    }


}
