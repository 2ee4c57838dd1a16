/*
 * Lets the user search a paged list of supplier records and pick one to hand back to the calling
 * screen. onCreate binds the views, reads the extras in INI, then wires search, reset and swipe
 * refresh, removes duplicate rows and loads page 1. Every load goes through RefreshMethod, which
 * queries ACCDB on a background thread and then, on the main thread, rebuilds the pager buttons,
 * the list adapter and the empty view. The fields query and last_page, and the PAGE_NUM,
 * TOTAL_PAGES and DBERROR values that ACCDB sets after each search, carry state between these
 * steps. Confirming a row finishes with RESULT_OK and the chosen record.
 */
package za.co.melsania.genesissystems.views.selects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.widgets.SelectActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerCreditorSelAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class SelectCreditorActivity extends SelectActivity {
    /**
     * When true, searches are limited to account statuses "A" and "O". An "ONLY_ACTIVE" extra
     * replaces this default.
     */
    boolean ONLY_ACTIVE = true;
    /**
     * Passed back unchanged in the result intent. It stays null if the caller sent no "TXTP"
     * extra.
     */
    SysTxTp curTxTp;
    private RecyclerCreditorSelAdapter objAdapter;
    private accountDB ACCDB;
    /**
     * Echoed back to the caller in the result so it can tell which action started this selection.
     */
    private String ACTION_TYPE = "";

    /**
     * Must run after Binding and before the load methods, because loadMain_Controls reads
     * GENESIS.CurrentProfile.CO. If the profile is still null after any restart, Out() is called
     * and onCreate skips building the controls.
     */
    void INI() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("TXTP")) {
                curTxTp = (SysTxTp) bundle.get("TXTP");
            }
            if (bundle.containsKey("ACTION_TYPE")) {
                ACTION_TYPE = bundle.getString("ACTION_TYPE");
            }
            if (bundle.containsKey("ONLY_ACTIVE")) {
                // Read only when the key exists, so a missing key keeps the true default. The
                // false fallback is used only when the stored value is not a boolean.
                ONLY_ACTIVE = bundle.getBoolean("ONLY_ACTIVE", false);
            }
        }
        // Makes query non-null before it is written into edtWords and passed to the search.
        if (query == null) {
            query = "";
        }
        // Restores global app state first, so the profile check below sees the reinitialised
        // profile.
        if (GENESIS.NeedsRestart())
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        if (GENESIS.CurrentProfile == null) {
            Out();
        }
    }

    void loadHeader_Controls() {
        ImageView btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml("Suppliers"));
        btnPower.setOnClickListener(view -> Out());
    }

    /**
     * Switches between the list and the empty view. The empty message is set on every call, so it
     * is ready whenever the empty view appears.
     */
    private void ShowRecords(boolean records) {
        MessageEmpty.setText(Utils.fromHtml("No supplier found."));
        if (records) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the search text and reloads from page 1. Exceptions are swallowed, so a failure
     * leaves the previous list on screen.
     */
    protected void ResetSearch() {
        try {
            query = "";
            edtWords.setText("");
            RefreshMethod(1);
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }
    }

    void loadMain_Controls() {
        Button btnReset = findViewById(R.id.btnReset);
        edtWords = findViewById(R.id.edtWords);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        listDoc.setLayoutManager(layoutManager);
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // The spinner is cleared at once because RefreshMethod shows its own status view.
        // Reloading last_page keeps the user on the page they were viewing.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });
        // Only ACTION_DOWN is handled, so one key press runs one search. Enter and Search both
        // trim the text and restart at page 1, and returning true consumes the key.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        return true;
                    case KeyEvent.KEYCODE_SEARCH:
                        query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                        RefreshMethod(1);
                        return true;
                }
            }
            return false;
        });
        btnReset.setOnClickListener(view -> ResetSearch());
        // Puts the current query back into the field, an empty string on a fresh start.
        edtWords.setText(query);
        // Tapping opens the app's full keyboard. A callback status of "0" means slot 2 holds the
        // accepted text, which becomes the query and reloads page 1. Any other status shows slot 1
        // as an error.
        edtWords.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {

                    @Override
                    public void onActionComplete(SparseArray<String> message) {
                        String status = Utils.Number_Map_String(message, 0);
                        String text1 = Utils.Number_Map_String(message, 1);
                        String text2 = Utils.Number_Map_String(message, 2);
                        if (status.equalsIgnoreCase("0")) {
                            edtWords.setText(text2);
                            query = text2;
                            SelectCreditorActivity.this.RefreshMethod(1);
                            edtWords.requestFocus();
                        } else {
                            curActivity.dlg.ErrorDialog(text1);
                        }
                    }

                    @Override
                    public void onActionError(Throwable message) {
                        curActivity.dlg.ErrorDialog(message.getMessage());
                    }
                });
            } catch (Exception ex) {
                curActivity.dlg.ErrorDialog(ex.getMessage());
            }
        });
        // Duplicate rows for the profile's company are removed before the first load, so page 1
        // and the page counts come from deduplicated data.
        ACCDB.deleteCRDMaster_Duplicates(GENESIS.CurrentProfile.CO);
        ACCDB.deleteCRDBalance_Duplicates(GENESIS.CurrentProfile.CO);
        RefreshMethod(1);
        edtWords.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before Binding and the load methods look up views. Setup errors
        // are shown in a dialog and do not stop IniStatus from running.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_creditor);
        try {
            curActivity = this;
            myDB = hubDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);
            Binding();
            INI();
            // INI has already called Out() when no profile exists, so the views are left unwired.
            if (GENESIS.CurrentProfile != null) {
                loadHeader_Controls();
                loadEmpty_Controls();
                loadMain_Controls();
            }
        } catch (Exception e) {
            dlg.ErrorDialog(e.getMessage());
        }
        IniStatus();
    }

    /**
     * Holds the subscription of the current load so onDestroy can cancel it. loadDisposable marks
     * the entry to replace when the next load starts.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private Disposable loadDisposable;

    @Override
    protected void onDestroy() {
        // Disposing first stops a pending load from touching views or the database after they are
        // torn down.
        disposables.dispose();
        try {
            ACCDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        super.onDestroy();
    }

    /**
     * When TOTAL_PAGES is positive, the footer shows "PAGE_NUM/TOTAL_PAGES" and the pager shows
     * "<<", the page before, the current page, the page after and ">>". For example, with pagenum
     * 3 of 5 the buttons are <<(1), 2, [3], 4, >>(5). Page 1 of 5 gives [1], 2, >>, and page 5 of
     * 5 gives <<, 4, [5].
     */
    private void ShowPagination(int pagenum, List<CRDMaster> salesMasterList) {
        if (ACCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + String.valueOf(ACCDB.PAGE_NUM) + "/" + String.valueOf(ACCDB.TOTAL_PAGES) + "</b>"));
            vwPager.removeAllViews();
            int display_no = 3;
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            buttonLayoutParams.setMargins(5, 5, 5, 5);
            // A single page, or a pagenum past the last page, leaves the pager empty and keeps
            // only the footer text.
            if (ACCDB.TOTAL_PAGES > 0 && ACCDB.TOTAL_PAGES != 1 && pagenum <= ACCDB.TOTAL_PAGES) {
                // This is an exclusive bound. With display_no 3, the loop below adds only pagenum
                // + 1.
                int per_page = pagenum + display_no - 1;
                if (pagenum > 1) {
                    Button buttonFirst = new Button(curActivity);
                    buttonFirst.setLayoutParams(buttonLayoutParams);
                    buttonFirst.setTag(1);
                    buttonFirst.setText("<<");
                    buttonFirst.setHint("First Page");
                    // The tag holds the target page number. It is unboxed here so the click
                    // reloads that page.
                    buttonFirst.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                    vwPager.addView(buttonFirst);
                    // Runs exactly once, for the page just before the current one. The guard skips
                    // page 0.
                    for (int i = pagenum - 1; i < pagenum; i++) {
                        if (i > 0) {
                            Button buttonPagenum = new Button(curActivity);
                            buttonPagenum.setLayoutParams(buttonLayoutParams);
                            buttonPagenum.setTag(i);
                            buttonPagenum.setText(String.valueOf(i));
                            buttonPagenum.setHint("Page " + String.valueOf(i));
                            buttonPagenum.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                            vwPager.addView(buttonPagenum);
                        }
                    }
                }
                // Current page button, styled as accent and not clickable
                int myColor = R.style.buttonAccent;
                ContextThemeWrapper active_button = new ContextThemeWrapper(curActivity, myColor);
                // Has no click listener, so tapping the current page does nothing.
                Button buttonActive = new Button(active_button, null, myColor);
                buttonActive.setLayoutParams(buttonLayoutParams);
                buttonActive.setTag(pagenum);
                buttonActive.setText(String.valueOf(pagenum));
                buttonActive.setHint("Page " + String.valueOf(pagenum));
                vwPager.addView(buttonActive);
                for (int i = pagenum + 1; i < per_page; i++) {
                    // Stops the "next" button from pointing past the last page, for example when
                    // pagenum equals TOTAL_PAGES.
                    if (i <= ACCDB.TOTAL_PAGES) {
                        Button buttonAfter = new Button(curActivity);
                        buttonAfter.setLayoutParams(buttonLayoutParams);
                        buttonAfter.setTag(i);
                        buttonAfter.setText(String.valueOf(i));
                        buttonAfter.setHint("Page " + String.valueOf(i));
                        buttonAfter.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                        vwPager.addView(buttonAfter);
                    }
                }
                // ">>" appears only when the user is not already on the last page, and its tag
                // jumps straight to TOTAL_PAGES.
                if (pagenum < ACCDB.TOTAL_PAGES) {
                    Button buttonLast = new Button(curActivity);
                    buttonLast.setLayoutParams(buttonLayoutParams);
                    buttonLast.setTag(ACCDB.TOTAL_PAGES);
                    buttonLast.setText(">>");
                    buttonLast.setHint("Last Page");
                    buttonLast.setOnClickListener(view -> RefreshMethod((int) view.getTag()));
                    vwPager.addView(buttonLast);
                }
            }
        } else {
            // With no page count from the database, the footer shows how many records were
            // returned instead.
            txtFooter.setText(Utils.fromHtml("Records <b>" + String.valueOf(salesMasterList.size()) + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Shows a status view, runs the search off the main thread and renders the result. It is
     * called for the first load, on search, on reset, on refresh and from the pager buttons, each
     * passing a 1-based page number.
     */
    private void RefreshMethod(int pagenum) {
        // The current date, formatted with GENESIS.APFormat and converted to an int, is passed to
        // the search as a date argument.
        int today = Utils.String2Int(GENESIS.APFormat.format(new Date()));
        // Saved before the search starts, so a swipe refresh repeats this same page even if the
        // load fails.
        last_page = pagenum;
        if (query == null)
            query = "";
        dlg.StatusView(true, "Loading records...");
        // Schedulers.single() runs loads one at a time on a single background thread, and results
        // come back on the main thread. query is a field read when the callable runs, not when it
        // was scheduled.
        Observable.<List<CRDMaster>>fromCallable(() -> {
                    // An empty status array is passed when ONLY_ACTIVE is false. Otherwise the
                    // search receives "A" and "O".
                    String[] account_status = {};
                    if(ONLY_ACTIVE) {
                        account_status = new String[]{"A", "O"};
                    }
                    // Requests 10 rows per page for the profile's company and branch. The search
                    // also sets ACCDB.TOTAL_PAGES, PAGE_NUM and DBERROR, which are read in onNext.
                    return ACCDB.searchCRDMasters(false, GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{"CASH"}, account_status, today, query, pagenum, 10);
                })
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<CRDMaster>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so onDestroy can cancel delivery of this load. A newer load
                        // cancels delivery of the previous one.
                        if (loadDisposable != null) {
                            disposables.remove(loadDisposable);
                        }
                        loadDisposable = d;
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(List<CRDMaster> items) {
                        // The status view is hidden before rendering, so it is gone even if
                        // rendering throws.
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(pagenum, items);
                            // A new adapter is built on each load, so the click listener below
                            // always indexes this load's items.
                            objAdapter = new RecyclerCreditorSelAdapter(ACCDB, items);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner((view, position) -> {
                                // position indexes into this page's list only, so the record
                                // matches the row the user tapped.
                                CRDMaster book = items.get(position);
                                if (book != null) {
                                    try {
                                        GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                                        dialog.setContentView(R.layout.dialog_query);
                                        TextView title = dialog.findViewById(R.id.title);
                                        TextView message = dialog.findViewById(R.id.message);
                                        ImageButton closebtn = (ImageButton) dialog.findViewById(R.id.btnClose);
                                        closebtn.setOnClickListener((View v) -> dialog.dismiss());
                                        Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
                                        Button btnNo = (Button) dialog.findViewById(R.id.btnNo);
                                        btnNo.setOnClickListener((View v) -> dialog.dismiss());
                                        // Confirming returns "Status" "0" with the selected
                                        // record, the transaction type and the action type, then
                                        // closes this screen.
                                        btnYes.setOnClickListener((View v) -> {
                                            try {
                                                dialog.dismiss();
                                                Intent intent = new Intent();
                                                intent.putExtra("Status", "0");
                                                intent.putExtra("CRDMASTER", book);
                                                intent.putExtra("TXTP", curTxTp);
                                                intent.putExtra("ACTION_TYPE", ACTION_TYPE);
                                                setResult(Activity.RESULT_OK, intent);
                                                curActivity.finish();
                                            } catch (Exception ex) {
                                                Toast.makeText(curActivity, "Error: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        btnNo.setText(R.string.no);
                                        btnYes.setText(R.string.yes);
                                        title.setText(Utils.fromHtml("Supplier!"));
                                        message.setText(Utils.fromHtml("You selected account: <b>" + book.Name + "</b>?"));
                                        dialog.show();
                                    } catch (Exception ex) {
                                        dlg.ErrorDialog(ex.getMessage());
                                    }
                                }
                            });
                            // Rows stay visible even when DBERROR is set, so a partial result and
                            // its error message can appear together.
                            ShowRecords(!items.isEmpty());
                            if (!ACCDB.DBERROR.isEmpty()) {
                                dlg.ErrorDialog(ACCDB.DBERROR);
                            }
                        } catch (Exception ex) {
                            // A rendering failure hides the list and shows the empty view, with
                            // the error in a dialog.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query leaves the previous list and pager unchanged and only
                        // reports the message.
                        dlg.StatusView(false, "");
                        dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Handles results from screens started through this launcher, only when they return RESULT_OK.
     * "MSG" takes precedence over "Message". Status "0" shows a success dialog and "1" an error
     * dialog, each only when the message is non-empty. "XX" is passed on to this screen's own
     * caller, which then closes, and any other status is ignored.
     */
    protected final ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent returncode = result.getData();
                    String retStatus = "", retMsg = "";
                    if (returncode != null) {
                        Bundle extras = returncode.getExtras();
                        if (extras != null) {
                            // If there are no extras, retStatus stays empty and the switch matches
                            // no case.
                            retStatus = extras.containsKey("Status") ? extras.getString("Status") : "";
                            retMsg = extras.containsKey("Message") ? extras.getString("Message") : "";
                            retMsg = extras.containsKey("MSG") ? extras.getString("MSG") : retMsg;
                        }
                        retStatus = Objects.requireNonNull(retStatus).trim();
                        switch (retStatus) {
                            case "0":
                                if (!Objects.requireNonNull(retMsg).isEmpty()) {
                                    dlg.SuccessDialog(retMsg);
                                }
                                break;
                            case "1":
                                if (!Objects.requireNonNull(retMsg).isEmpty()) {
                                    dlg.ErrorDialog(retMsg);
                                }
                                break;
                            case "XX":
                                Intent curscan = new Intent();
                                curscan.putExtra("Status", "XX");
                                curscan.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, curscan);
                                curActivity.finish();
                                break;
                        }
                    }
                }

            });
}
