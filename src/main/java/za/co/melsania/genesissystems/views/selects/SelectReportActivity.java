/*
 * Lists report templates from the local database, filtered by a typed search, and either hands the
 * chosen template back to the calling screen or opens it in a report viewer. onCreate binds the
 * views, then INI reads the intent extras. loadHeader_Controls titles the screen from DATABASE.
 * loadMain_Controls wires the search, refresh and access check, then loads page 1. RefreshMethod
 * runs the search off the main thread and passes the list to ShowPagination and a fresh adapter.
 * The fields query, last_page, DATABASE and SELECTABLE are shared by all these steps, and INI must
 * run before the header and the search because both read DATABASE.
 */
package za.co.melsania.genesissystems.views.selects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;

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
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerReportTemplatesAdapter;

public class SelectReportActivity extends SelectActivity {

    /**
     * Access flags for the "REP" module, read by number; for any user other than ROOT or DEMOUSER,
     * entry 1 must be "Y" or the screen shows an access error and exits.
     */
    SparseArray<String> USER_MOD_Access = new SparseArray<>();
    /**
     * Never used for filtering here; it is only copied unchanged into the result intent when a
     * template is returned.
     */
    String REPORT_TYPE = "";
    /**
     * When true, a tapped template is returned to the caller and the screen finishes; when false,
     * the template opens in the report viewer. It is also passed to the adapter.
     */
    boolean SELECTABLE = false;
    /**
     * Both selects the header text and is passed to the template search; INI guarantees it is
     * non-null, which the switch in loadHeader_Controls needs, since switching on a null String
     * throws.
     */
    String DATABASE;
    /**
     * Current search text; set by the Enter or search key and by the full keyboard, cleared by
     * ResetSearch, and read by every RefreshMethod call.
     */
    String query = "";
    private RecyclerReportTemplatesAdapter objAdapter;
    /**
     * Holds every search subscription so onDestroy can dispose them all and no late result touches
     * destroyed views.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The latest search subscription; RefreshMethod disposes it before starting a new one, so an
     * older search cannot deliver its list after a newer one was requested.
     */
    private Disposable searchDisposable;

    /**
     * Each extra is read only when its key is present, so a missing key keeps the field's default;
     * DATABASE has no default and stays null until the check below turns it into "".
     */
    void INI() {
        //Main Data
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("DATABASE")) {
                DATABASE = extras.getString("DATABASE", "");
            }
            if (extras.containsKey("REPORT_TYPE")) {
                REPORT_TYPE = extras.getString("REPORT_TYPE", "");
            }
            if (extras.containsKey("SELECTABLE")) {
                SELECTABLE = extras.getBoolean("SELECTABLE", false);
            }
        }

        if (query == null) {
            query = "";
        }

        if (REPORT_TYPE == null) {
            REPORT_TYPE = "";
        }

        if (DATABASE == null) {
            DATABASE = "";
        }

        //Re-Initialize
        if (GENESIS.NeedsRestart()) {
            // Re-initialises the shared GENESIS state with the current app id and module before
            // the profile check below reads it.
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }

        // With no current profile the screen calls Out(), since the access check and the search
        // both read CO and BRANCH from the profile.
        if (GENESIS.CurrentProfile == null) {
            Out();
        }

    }

    void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        // Picks the title from DATABASE, e.g. "STOCK" gives "Stock Reports"; any other value,
        // including "", falls to the plain "Reports".
        switch (DATABASE) {
            case "ACCOUNT":
                txtHeader.setText(Utils.fromHtml("Account Reports"));
                break;
            case "DOCUMENT":
                txtHeader.setText(Utils.fromHtml("Documents Reports"));
                break;
            case "CORE":
                txtHeader.setText(Utils.fromHtml("Core Reports"));
                break;
            case "STOCK":
                txtHeader.setText(Utils.fromHtml("Stock Reports"));
                break;
            default:
                txtHeader.setText(Utils.fromHtml("Reports"));
                break;
        }

        btnPower.setOnClickListener(v -> Out());
    }

    /**
     * The empty message is set on every call, so it is in place whenever the empty view is shown;
     * exactly one of the list and the empty view is visible afterwards.
     */
    private void ShowRecords(boolean ShowRecords) {
        MessageEmpty.setText(Utils.fromHtml("No report found."));
        if (ShowRecords) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears both the stored query and the text field, then reloads from page 1; any exception is
     * swallowed, so a failed reset leaves the screen as it was.
     */
    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText("");
            RefreshMethod(1);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    void loadMain_Controls() {
        Button btnReset = findViewById(R.id.btnReset);
        btnReset.setOnClickListener(v -> ResetSearch());

        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);

        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);
        // Row direction with wrapping and centring lays the template cards out as a centred grid
        // that reflows to the screen width.
        FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(this);
        layoutManager.setFlexDirection(FlexDirection.ROW);
        layoutManager.setFlexWrap(FlexWrap.WRAP);
        layoutManager.setJustifyContent(JustifyContent.CENTER);

        listDoc.setLayoutManager(layoutManager);

        // The swipe spinner is stopped at once because RefreshMethod shows its own status view;
        // the reload keeps the page last requested.
        swipeRefreshLayout.setOnRefreshListener(
                () -> {
                    swipeRefreshLayout.setRefreshing(false);
                    RefreshMethod(last_page);
                }
        );

        edtWords.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN is handled, so one Enter press searches once rather than on both
            // down and up; returning true consumes the key.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
                return true;
            }
            return false;
        });

        edtWords.setText(query);
        edtWords.setOnClickListener(v -> {
            try {
                // The keyboard callback's map holds status at 0, error at 1 and entered text at 2;
                // status "0" makes that text the new query and reloads page 1, and any other
                // status shows the error.
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> r) {
                        String Status = Utils.Number_Map_String(r, 0);
                        String Error = Utils.Number_Map_String(r, 1);
                        String _Response = Utils.Number_Map_String(r, 2);
                        if (Status.equalsIgnoreCase("0")) {
                            edtWords.setText(_Response);
                            query = _Response;
                            RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(Error);
                        }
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

        // The access row is read for the current company, branch and user; ROOT and DEMOUSER skip
        // the check case-insensitively.
        USER_MOD_Access = myDB.getSysUserAccess(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.CURRENT_USERCODE, "REP");
        if (!GENESIS.CURRENT_USERCODE.equalsIgnoreCase("ROOT") && !GENESIS.CURRENT_USERCODE.equalsIgnoreCase("DEMOUSER") && !Utils.Number_Map_String(USER_MOD_Access, 1).equalsIgnoreCase("Y")) {
            SysUser sysUser = myDB.getSysUser(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, GENESIS.CURRENT_USERCODE);
            // The message is HTML, shown through the error dialog, with the user group and code
            // when the user record exists and only the code otherwise.
            String Err = "You Don't Have Access Rights For Reports Module<br/>";
            Err += "<h2>Access Error</h2>";
            if (sysUser != null) {
                Err += "Usergroup: <strong>" + sysUser.USERGROUP + "</strong><br/>";
                Err += "Usercode: <strong>" + sysUser.USERCODE + "</strong><br/>";
            } else {
                Err += "Usercode: <strong>" + GENESIS.CURRENT_USERCODE + "</strong><br/>";
            }

            Err += "Module: <strong>" + "REP" + "</strong><br/>";
            Err += "Number: <strong>" + 1 + "</strong><br/>";
            Err += "<br/><p>**TIP**<br>Sync user records!</p>";
            // Both closing the dialog and a dialog error leave the screen through Out().
            curActivity.dlg.ErrorDialog(Err, new DialogUtils.DialogListenerCallback() {
                @Override
                public void onError(Throwable throwable) {
                    Out();
                }

                @Override
                public void onClose() {
                    SelectReportActivity.this.Out();
                }
            });

        }
        // Runs whether or not access was denied; a denied user still gets the dialog, whose close
        // exits the screen.
        RefreshMethod(1);
        edtWords.requestFocus();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before Binding and the load methods look up their views.
        setContentView(R.layout.activity_select_report);
        try {
            //Connect Controls
            curActivity = this;
            // myDB must be assigned before loadMain_Controls, which queries it for access and then
            // searches through it.
            myDB = hubDB.getInstance(curActivity);
            Binding();

            INI();
            loadHeader_Controls();
            //Empty View
            loadEmpty_Controls();

            //Main Data
            loadMain_Controls();
        } catch (Exception e) {
            // Any setup exception is reported in a dialog and setup stops there, but IniStatus
            // still runs.
            dlg.ErrorDialog(e.getMessage());
        }

        IniStatus();

    }

    @Override
    protected void onDestroy() {
        // Clearing disposes pending searches, so their main-thread callbacks never reach views of
        // a destroyed activity.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * Reads the page count and current page from fields the search leaves on myDB; with no pages,
     * the footer shows the record count and the page bar is emptied.
     */
    private void ShowPagination(int page, List<ReportTemplate> theData) {
        if (myDB.TOTAL_PAGES > 0) {
            String msgStr = "";
            msgStr += "<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>";
            txtFooter.setText(Utils.fromHtml(msgStr));

            //Show Footer
            vwPager.removeAllViews();
            LinearLayout.LayoutParams LayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes raw pixels, so the 5-pixel gap looks smaller on dense screens.
            LayoutParams.setMargins(5, 5, 5, 5);

            // Page buttons appear only with more than one page and a requested page within range;
            // otherwise the bar stays empty after removeAllViews.
            if ((myDB.TOTAL_PAGES > 0) && !(myDB.TOTAL_PAGES == 1) && page <= myDB.TOTAL_PAGES) {
                int initPage = 1;

                // The forward loop runs while ky stays below page + 2, so at most one following
                // page is drawn; for example, page 3 of 5 gives <<, 2, [3], 4, >>.
                int finalPage = page + 2;
                /* first page */
                boolean btnSelection = true;

                if (page > 1) {
                    Button btnFo = new Button(curActivity);
                    btnFo.setLayoutParams(LayoutParams);
                    // The tag holds the target page; every page button uses the same listener
                    // shape that reads its tag, here page 1.
                    btnFo.setTag(1);
                    btnFo.setText("<<");
                    btnFo.setHint("First Page");
                    btnFo.setOnClickListener(v -> {
                        int Val = (int) v.getTag();
                        RefreshMethod(Val);
                    });

                    vwPager.addView(btnFo);

                    /* backward page */
                    int stage1 = page - 1;
                    // This loop runs only for ky = page - 1, and since page > 1 here, that is at
                    // least 1.
                    for (int ky = stage1; ky < page; ky++) {
                        if (ky > 0) {
                            Button btnF1 = new Button(curActivity);
                            btnF1.setLayoutParams(LayoutParams);
                            btnF1.setTag(ky);
                            btnF1.setText(String.valueOf(ky));
                            btnF1.setHint("Page " + ky);
                            btnF1.setOnClickListener(v -> {
                                int Val = (int) v.getTag();
                                RefreshMethod(Val);
                            });
                            vwPager.addView(btnF1);
                        }
                    }
                    // Cleared whenever page > 1, so the first highlight branch runs only on page
                    // 1; all three branches draw the same highlighted button labelled with the
                    // current page.
                    btnSelection = false;
                }
                int btnF;
                int buttonT = R.style.buttonAccent;
                if (btnSelection) {
                    /* Selected button */
                    btnF = page;
                    // Wrapping the context in the accent style marks the current page; this button
                    // gets no click listener, so the current page cannot be reloaded from the bar.
                    Button btnF1 = new Button(new ContextThemeWrapper(curActivity, buttonT), null, buttonT);
                    btnF1.setLayoutParams(LayoutParams);
                    btnF1.setTag(btnF);
                    btnF1.setText(String.valueOf(btnF));
                    btnF1.setHint("Page " + btnF);
                    vwPager.addView(btnF1);

                } else if (page == myDB.TOTAL_PAGES) {
                    /* Selected last page */
                    btnF = initPage;
                    Button btnF1 = new Button(new ContextThemeWrapper(curActivity, buttonT), null, buttonT);
                    btnF1.setLayoutParams(LayoutParams);
                    btnF1.setTag(page);
                    btnF1.setText(String.valueOf(page));
                    btnF1.setHint("Page " + page);
                    vwPager.addView(btnF1);
                } else {
                    /* Selection highlight */
                    btnF = page;
                    Button btnF1 = new Button(new ContextThemeWrapper(curActivity, buttonT), null, buttonT);
                    btnF1.setLayoutParams(LayoutParams);
                    btnF1.setTag(page);
                    btnF1.setText(String.valueOf(page));
                    btnF1.setHint("Page " + page);
                    vwPager.addView(btnF1);
                }

                for (int ky = (page + 1); ky < finalPage; ky++) {
                    if (ky <= myDB.TOTAL_PAGES) {
                        /* forward page */
                        Button btnF1 = new Button(curActivity);
                        btnF1.setLayoutParams(LayoutParams);
                        btnF1.setTag(ky);
                        btnF1.setText(String.valueOf(ky));
                        btnF1.setHint("Page " + ky);
                        btnF1.setOnClickListener(v -> {
                            int Val = (int) v.getTag();
                            RefreshMethod(Val);
                        });
                        vwPager.addView(btnF1);

                    }
                }

                // Example: on page 5 of 5 there is no >> and no forward button, giving <<, 4, [5].
                if (page < myDB.TOTAL_PAGES) {
                    Button btnFor = new Button(curActivity);
                    btnFor.setLayoutParams(LayoutParams);
                    btnFor.setTag(myDB.TOTAL_PAGES);
                    btnFor.setText(">>");
                    btnFor.setHint("Last Page");
                    btnFor.setOnClickListener(v -> {
                        int Val = (int) v.getTag();
                        RefreshMethod(Val);
                    });

                    vwPager.addView(btnFor);
                }
            }
        } else {
            String msgStr = "";
            msgStr += "Records ";
            msgStr += "<b>" + theData.size() + "</b>";
            txtFooter.setText(Utils.fromHtml(msgStr));
            vwPager.removeAllViews();
        }
    }

    /**
     * The page number is not passed to the search; it only records last_page for pull-to-refresh
     * and tells ShowPagination which page to highlight.
     */
    private void RefreshMethod(final int PAGE_NUMBER) {
        last_page = PAGE_NUMBER;
        // Disposing the previous subscription drops its pending result, so only the latest query
        // updates the list.
        if (searchDisposable != null) searchDisposable.dispose();
        if (query == null) {
            query = "";
        }

        dlg.StatusView(true, "Loading records...");

        // Search failures are swallowed inside the callable and an empty list is returned, so they
        // show as the empty view rather than reaching onError; Schedulers.single runs queued
        // searches one at a time in order.
        Observable.fromCallable(() -> {
            List<ReportTemplate> rList = new ArrayList<>();
            try {
                rList = myDB.searchReportTemplate(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, DATABASE, "", "", query, 0, 0);
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return rList;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ReportTemplate>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(List<ReportTemplate> myData) {
                        // The status view is hidden before any rendering, so it closes even if
                        // building the page fails.
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(PAGE_NUMBER, myData);

                            // A new adapter is built for each result and the click handlers below
                            // look up templates in this same myData list by position.
                            objAdapter = new RecyclerReportTemplatesAdapter(false, SELECTABLE, myData);
                            listDoc.setAdapter(objAdapter);

                            objAdapter.setOnClickListener(new RecyclerReportTemplatesAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    ReportTemplate N = myData.get(position);
                                    if (N != null) {
                                        try {
                                            // In select mode the template goes back with Status
                                            // "0" and the unchanged REPORT_TYPE; putExtra accepts
                                            // it only because ReportTemplate is Parcelable or
                                            // Serializable.
                                            if (SELECTABLE) {
                                                //Return selected template
                                                Intent returnIntent = new Intent();
                                                returnIntent.putExtra("Status", "0");
                                                returnIntent.putExtra("REPORT_TEMPLATE", N);
                                                returnIntent.putExtra("REPORT_TYPE", REPORT_TYPE);
                                                setResult(Activity.RESULT_OK, returnIntent);
                                                curActivity.finish();
                                            } else {
                                                // Opening through launchActivity sends the viewer's
                                                // result back to the handler at the end of this
                                                // class.
                                                Utils.OpenReportViewer(curActivity, N, launchActivity);
                                            }

                                        } catch (Exception e) {
                                            e.fillInStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onItemLongClick(View v, int position) {

                                }

                                @Override
                                public void onViewClick(View v, ReportTemplate N) {
                                    if (N != null) {
                                        if (SELECTABLE) {
                                            //Return selected template
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("Status", "0");
                                            returnIntent.putExtra("REPORT_TEMPLATE", N);
                                            returnIntent.putExtra("REPORT_TYPE", REPORT_TYPE);
                                            setResult(Activity.RESULT_OK, returnIntent);
                                            curActivity.finish();
                                        } else {
                                            Utils.OpenReportViewer(curActivity, N, launchActivity);
                                        }
                                    }
                                }

                                @Override
                                public void onDeleteClick(View v, ReportTemplate N) {
                                }

                                @Override
                                public void onEditClick(View v, ReportTemplate N) {
                                }

                            });

                            // A non-empty DBERROR left on myDB by the search is shown after the
                            // list is drawn, so partial results stay visible under the dialog.
                            ShowRecords(!myData.isEmpty());
                            if (!myDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(myDB.DBERROR);
                            }

                        } catch (Exception e) {
                            // If rendering throws, the list is hidden and the empty view shown,
                            // with the exception message in a dialog.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(e.getMessage());

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Registered as a field initializer so it is in place before the activity starts;
     * registerForActivityResult must not be called after that.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                int resultCode = result.getResultCode();
                if (resultCode == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    if (data != null) {
                        String Text = "", Status = "", Message = "";
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            if (extras.containsKey("Text")) {
                                Text = extras.getString("Text");
                            }

                            if (extras.containsKey("Status")) {
                                Status = extras.getString("Status");
                            }

                            if (extras.containsKey("Message")) {
                                Message = extras.getString("Message");
                            }

                            // When both "Message" and "MSG" are present, "MSG" wins because it is
                            // read last.
                            if (extras.containsKey("MSG")) {
                                Message = extras.getString("MSG");
                            }
                        }

                        // Status "0" shows a success dialog and "1" an error dialog, each only
                        // when a message was sent; any other status except "XX" is ignored.
                        switch (Status.trim()) {
                            case "0":
                                if (!Message.isEmpty()) {
                                    dlg.SuccessDialog(Message);
                                }
                                break;
                            case "1":
                                if (!Message.isEmpty()) {
                                    dlg.ErrorDialog(Message);
                                }
                                break;
                            // "XX" is passed on to this screen's own caller with an empty message
                            // and this screen finishes, so the close spreads back down the chain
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
}
