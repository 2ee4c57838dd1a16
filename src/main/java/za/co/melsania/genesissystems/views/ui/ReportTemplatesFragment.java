/*
 * Lists, searches and pages through locally stored report templates, filtered by a platform
 * spinner, a database spinner and a keyword box. Every search goes through RefreshMethod, which
 * runs myDB.searchReportTemplate off the main thread and then, on the main thread, rebuilds the
 * page buttons with ShowPagination, replaces the list adapter and switches between list and empty
 * view with ShowRecords. A menu dialog starts a new template, downloads templates and auto reports
 * from the server connection into the local database, regenerates system templates or opens the
 * auto report screen. Activities started from here report back through one result launcher, whose
 * Status extra picks a success dialog, an error dialog or finishing the host activity. Controls
 * are bound only after a background parameter reload, so RefreshMethod must not run before
 * loadMain_Controls has set up the spinners.
 */
package za.co.melsania.genesissystems.views.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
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

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.material.textfield.TextInputEditText;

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
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.views.AutoReportsActivity;
import za.co.melsania.genesissystems.views.EditReportTemplateActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerReportTemplatesAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

public class ReportTemplatesFragment extends CoreFragment {

    /**
     * Shown instead of the list when a search returns no rows or fails while the result is being
     * shown.
     */
    private View EmptyView;
    private TextView MessageEmpty;
    /**
     * Keyword filter taken from edtWords when Enter or Search is pressed or the full keyboard
     * returns; RefreshMethod turns null into an empty string before searching.
     */
    String query;
    /**
     * Page most recently asked of RefreshMethod, starting at 1.
     */
    int last_page = 1;
    /**
     * Number of templates asked for per page; the total page count itself comes back on myDB.
     */
    final int page_max = 10;
    /**
     * Platform code from spPlatform, recomputed on every refresh; the "ALL" entry becomes an empty
     * string, meaning no platform filter.
     */
    String query_Platform;
    /**
     * Database code from spDatabase, recomputed on every refresh; "ALL" becomes an empty string in
     * the same way.
     */
    String query_DB = "";
    TextView txtFooter;
    RecyclerReportTemplatesAdapter objAdapter;
    private TextInputEditText edtWords;
    private RecyclerView listDoc;
    private Spinner spPlatform, spDatabase;
    private LinearLayout vwPager;
    private MyPrinter myPrinter;
    private final String PRINTER_DEVICE = "";
    /**
     * Holds the subscription of every search so onDestroy can dispose any that are still running
     * when the fragment goes away.
     */
    private final CompositeDisposable loadDisposables = new CompositeDisposable();
    /**
     * Subscription of the newest search; RefreshMethod disposes it before starting another, so an
     * older, slower result can no longer replace a newer page.
     */
    private Disposable searchDisposable;

    /**
     * Registered in a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is started. The editor, the auto report screen and the report
     * viewer are all launched through it, so their results all arrive in this one callback.
     */
    protected final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(
                    new ActivityResultContracts.StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            // Results other than RESULT_OK, and results without an intent, are
                            // ignored.
                            if (result.getResultCode() == Activity.RESULT_OK) {

                                Intent intent = result.getData();

                                if (intent != null) {
                                    Bundle bundle = intent.getExtras();

                                    // Each value defaults to an empty string, so a missing key
                                    // falls through to the default case or skips the dialog.
                                    String Message = "", Status = "", MyValue = "";
                                    if (bundle != null) {
                                        if (bundle.containsKey("Text")) {
                                            MyValue = bundle.getString("Text");
                                        }

                                        if (bundle.containsKey("Status")) {
                                            Status = bundle.getString("Status");
                                        }
                                        if (bundle.containsKey("Message")) {
                                            Message = bundle.getString("Message");
                                        }
                                        // "MSG" is read after "Message", so when a result carries
                                        // both, the "MSG" text is the one shown.
                                        if (bundle.containsKey("MSG")) {
                                            Message = bundle.getString("MSG");
                                        }
                                    }

                                    // "0" shows a success dialog, "1" an error dialog, both only
                                    // when there is message text; "XX" passes a result with Status
                                    // "XX" and an empty Message on to the host activity and closes
                                    // it; any other status, including an empty one, does nothing.
                                    switch (Objects.requireNonNull(Status).trim()) {
                                        case "0":
                                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                                curActivity.dlg.SuccessDialog(Message);
                                            }
                                            break;
                                        case "1":
                                            if (!Objects.requireNonNull(Message).isEmpty()) {
                                                curActivity.dlg.ErrorDialog(Message);
                                            }
                                            break;
                                        case "XX":
                                            Intent returnIntent = new Intent();
                                            returnIntent.putExtra("Status", "XX");
                                            returnIntent.putExtra("Message", "");
                                            curActivity.setResult(Activity.RESULT_OK, returnIntent);
                                            curActivity.finish();
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    });

    /**
     * Looks up the empty-state panel and its message text; ShowRecords depends on both being set.
     */
    void loadEmpty_Controls(View layout) {
        EmptyView = layout.findViewById(R.id.EmptyForm);
        MessageEmpty = layout.findViewById(R.id.txtEmpty);
    }

    /**
     * Wires the search box, the two filter spinners, the list and the pager, then loads page 1.
     * Any failure while binding is shown both as an error dialog and as a toast.
     */
    void loadMain_Controls(View layout) {
        try {
            ImageButton btnMenu = layout.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v -> PageOptions());

            edtWords = layout.findViewById(R.id.edtWords);
            spPlatform = layout.findViewById(R.id.spPlatform);
            spDatabase = layout.findViewById(R.id.spDatabase);

            listDoc = layout.findViewById(R.id.lstEvents);
            vwPager = layout.findViewById(R.id.pagePager);
            txtFooter = layout.findViewById(R.id.txtFooter);

            // Lays the template cards out in rows that wrap and are centred, so the number of
            // cards per row follows the screen width.
            FlexboxLayoutManager flexBoxLayoutManager = new FlexboxLayoutManager(layout.getContext());
            flexBoxLayoutManager.setFlexDirection(FlexDirection.ROW); // Horizontal direction
            flexBoxLayoutManager.setFlexWrap(FlexWrap.WRAP); // If shrunken then wrap
            flexBoxLayoutManager.setJustifyContent(JustifyContent.CENTER);
            listDoc.setLayoutManager(flexBoxLayoutManager);

            // Only the key-down event is handled, so one press of Enter starts a single search;
            // returning true keeps the key from reaching the text box as well.
            edtWords.setOnKeyListener((view, keyCode, keyevent) -> {
                if (keyevent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_NUMPAD_ENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_SEARCH:
                            // A fresh keyword always restarts at page 1, since the old page number
                            // may be past the end of the new result set.
                            query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                            RefreshMethod(1);
                            return true;
                        default:
                            break;
                    }
                }
                return false;
            });
            edtWords.setText(query);
            edtWords.setOnClickListener(v -> {
                try {
                    // Opens the app's own full keyboard; its callback returns status at index 0,
                    // message at 1 and the typed text at 2, and only status "0" takes the text as
                    // the new query.
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String Status = Utils.Number_Map_String(results, 0);
                            String Message = Utils.Number_Map_String(results, 1);
                            String result = Utils.Number_Map_String(results, 2);
                            if (Status.equalsIgnoreCase("0")) {

                                edtWords.setText(result);
                                query = result;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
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

            // Entries use a "CODE - Description" form; RefreshMethod strips them with
            // Utils.StripCode and compares the result with "ALL" to decide whether to filter.
            String[] lstPlatform = new String[]{"ALL - ALL", "MOBILE - Mobile Reports"};
            ArrayAdapter<String> platformadapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, lstPlatform);
            platformadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spPlatform.setAdapter(platformadapter);
            spPlatform.setSelection(0);

            String[] lstDBName = new String[]{"ALL - ALL", "STOCK - Stock Control", "ACCOUNT - Account Profiles", "DOCUMENT - Documents", "CORE - Core Database"};
            ArrayAdapter<String> adapter = new ArrayAdapter<>(curActivity, android.R.layout.simple_spinner_item, lstDBName);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spDatabase.setAdapter(adapter);
            spDatabase.setSelection(0);

            edtWords.requestFocus();

            // First load happens here, before the spinner listeners exist, with both spinners at
            // position 0, the "ALL" entries.
            RefreshMethod(1);


            // A change of either filter restarts at page 1. If a selection callback arrives right
            // after binding, the extra load disposes the first one through searchDisposable.
            spDatabase.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });

            spPlatform.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int position, long id) {
                    RefreshMethod(1);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {

                }
            });

        } catch (Throwable e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
            // Only refreshes the stack trace held by the exception; nothing is printed or logged.
            e.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the four-action menu. Each button dismisses the dialog before acting, so a launched
     * screen or a later result dialog is not drawn under it.
     */
    protected void PageOptions() {
        try {
            GenesisDialog myOwnDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            myOwnDialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = myOwnDialog.findViewById(R.id.title);
            ImageButton btnClose = myOwnDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> myOwnDialog.dismiss());

            Button btn1 = myOwnDialog.findViewById(R.id.btn1);
            Button btn2 = myOwnDialog.findViewById(R.id.btn2);
            Button btn3 = myOwnDialog.findViewById(R.id.btn3);
            Button btn4 = myOwnDialog.findViewById(R.id.btn4);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.VISIBLE);

            btn1.setText(Utils.fromHtml("New Report"));
            btn2.setText(Utils.fromHtml("Import Reports"));
            btn3.setText(Utils.fromHtml("Fix System Report"));
            btn4.setText(Utils.fromHtml("Auto Report"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            btn1.setOnClickListener(view -> {
                myOwnDialog.dismiss();
                // A null template tells the editor to create a new one rather than edit an
                // existing one.
                EditItem(null);
            });
            btn2.setOnClickListener(view -> {
                myOwnDialog.dismiss();
                actImportRecord();
            });
            btn3.setOnClickListener(view -> {
                myOwnDialog.dismiss();
                // Regenerates the built-in templates on the main thread, then reloads page 1 so
                // the regenerated rows appear.
                myDB.GenerateSystemTemplates(true);
                RefreshMethod(1);
            });
            btn4.setOnClickListener(view -> {
                myOwnDialog.dismiss();
                Intent myIntent = new Intent(curActivity, AutoReportsActivity.class);
                launchActivity.launch(myIntent);
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));

            myOwnDialog.show();

        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    /**
     * Downloads report templates and auto report entries for the current profile's company and
     * branch and saves them locally, on an IO thread. The result map carries a status at index 0
     * and a message at index 1: "0" for full success, "X" when some rows failed to save, with an
     * HTML list of them, or "E-0006" when no profile is set or an exception was thrown.
     */
    void actImportRecord() {
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                        SparseArray<String> Result = new SparseArray<>();
                        try {
                            if (GENESIS.CurrentProfile != null) {
                                // The license skip flag is set to "Y" for the duration of the
                                // download calls and set back to the saved value once both lists
                                // are processed.
                                String currApiKey = GENESIS.API_LICENSE_SKIP;
                                GENESIS.API_LICENSE_SKIP = "Y";
                                // Company and branch are upper-cased once and reused as the
                                // fallback owner for downloaded rows that carry no company.
                                String myCO = GENESIS.CurrentProfile.CO.toUpperCase();
                                String myBranch = GENESIS.CurrentProfile.BRANCH.toUpperCase();

                                GENESIS.connection.getSysCommonParameters(myDB);
                                StringBuilder failedList = new StringBuilder();
                                StringBuilder notesList = new StringBuilder();

                                List<ReportTemplate> list = GENESIS.connection.GetReportTemplates(myCO, myBranch, "");
                                for (ReportTemplate report : list) {
                                    // Rows with an empty CODE are skipped, since the code is part
                                    // of the local key used by save and delete.
                                    if (!report.CODE.isEmpty()) {
                                        // A row without a company gets the profile's company and
                                        // branch, so a row with CO "" is stored under, for
                                        // example, CO "ABC" and BRANCH "01" when those are the
                                        // profile's.
                                        if(report.CO.isEmpty()) {
                                            report.CO = myCO;
                                            report.BRANCH = myBranch;
                                        }
                                        boolean result = myDB.updateReportTemplate(report);
                                        if (!result) {
                                            // Failures are collected as HTML lines so one dialog
                                            // can list every template that failed, for example
                                            // "Failed Local Save
                                            // <strong>INV01(Invoice)</strong>!<br/>".
                                            failedList.append("Failed Local Save <strong>").append(report.CODE).append("(").append(report.NAME).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }

                                // Auto report entries are saved only by company, branch, code and
                                // report type, not as full templates.
                                List<ReportTemplate> list2 = GENESIS.connection.GetAutoReportTemplates(myCO, myBranch, "", "");
                                for (ReportTemplate report : list2) {
                                    if (!report.CODE.isEmpty()) {
                                        if(report.CO.isEmpty()) {
                                            report.CO = myCO;
                                            report.BRANCH = myBranch;
                                        }
                                        boolean result = myDB.updateAutoReport(report.CO, report.BRANCH, report.CODE, report.REPORT_TYPE);
                                        if (!result) {
                                            failedList.append("Failed Local Save <strong>").append(report.CODE).append("(").append(report.NAME).append(")").append("</strong>!<br/>");
                                        }
                                    }
                                }

                                GENESIS.API_LICENSE_SKIP = currApiKey;
                                // Any single failed save makes the whole import report status "X",
                                // even if the other rows were stored.
                                if(failedList.toString().isEmpty()) {
                                    Result.put(0, "0");

                                    if(notesList.toString().isEmpty()) {
                                        Result.put(1, "Done");
                                    } else {
                                        Result.put(1, notesList.toString());
                                    }
                                } else {
                                    Result.put(0, "X");
                                    Result.put(1, failedList.toString());
                                }
                            } else {
                                // Same status code is used both for a missing profile and for any
                                // exception, so only the message tells them apart.
                                Result.put(0, "E-0006");
                                Result.put(1, "This app is not registered.");
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                            Result.put(0, "E-0006");
                            Result.put(1, e.getMessage());
                            Result.put(2, "");
                        }
                        // Always returns a map, so the observer below receives exactly one value
                        // and no exception from the download itself reaches onError.
                        return Result;
                    }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> results) {

                            try {
                                curActivity.dlg.StatusView(false, "");
                                String Status = Utils.Number_Map_String(results, 0);
                                String Message = Utils.Number_Map_String(results, 1);
                                // An empty status means the map held no status at all; the
                                // message, if any, is shown as an error.
                                if (Status.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(Message);
                                } else {
                                    boolean IsBool = Status.equalsIgnoreCase("0");
                                    try {
                                        if (IsBool) {
                                            curActivity.dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    RefreshMethod(1);
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {
                                                    RefreshMethod(1);
                                                }
                                            });
                                        } else {
                                            curActivity.dlg.ErrorDialog(Message);
                                        }

                                    } catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(ex.getMessage());
                                    }
                                }
                            } catch (Exception ex) {
                                curActivity.dlg.ErrorDialog(ex.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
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

    private boolean hasFilePermission() {
        return ContextCompat.checkSelfPermission(curActivity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Switches between the template list and the empty panel, then returns focus to the search box
     * so the user can type straight away.
     */
    private void ShowRecords(boolean hasRecords) {
        MessageEmpty.setText(Utils.fromHtml("No templates found."));
        if (hasRecords) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
        edtWords.requestFocus();
    }

    /**
     * Builds the page footer and the numbered page buttons from myDB.PAGE_NUM and
     * myDB.TOTAL_PAGES, which are read after the search that produced this list. With no page
     * count it shows only the number of records and removes any page buttons.
     */
    private void ShowPagination(final int page, List<ReportTemplate> lstTemplates) {
        if (myDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));
            // Old buttons are removed first, since every refresh rebuilds the pager from scratch.
            vwPager.removeAllViews();
            LinearLayout.LayoutParams myLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            myLayoutParam.setMargins(5, 5, 5, 5);

            // A single page shows only "1/1" in the footer and no buttons.
            if (myDB.TOTAL_PAGES > 0 && myDB.TOTAL_PAGES != 1) {
                // Example with page 3 of 5: "<<" (page 1), "2", the current "3", "4", ">>" (page
                // 5). With page 1 of 2: the current "1", "2", ">>".
                if (page <= myDB.TOTAL_PAGES) {
                    // Upper limit is exclusive, so at most one page number is shown after the
                    // current page.
                    int last_view = page + 2;
                    boolean does_before = false;

                    if (page > 1) {
                        does_before = true;
                        Button myButton = new Button(curActivity);
                        myButton.setLayoutParams(myLayoutParam);
                        // Tags hold the target page as an Integer, which the click handler unboxes
                        // and passes to RefreshMethod.
                        myButton.setTag(1);
                        myButton.setText("<<");
                        myButton.setHint("First Page");
                        myButton.setOnClickListener(v -> {
                            int mLine = (int) v.getTag();
                            RefreshMethod(mLine);
                        });
                        vwPager.addView(myButton);

                        int before = page - 1;

                        // Runs once, for the page just before the current one; the c > 0 check
                        // guards page numbers below 1.
                        for (int c = before; c < page; c++) {

                            if (c > 0) {
                                Button myButtonI = new Button(curActivity);
                                myButtonI.setLayoutParams(myLayoutParam);
                                myButtonI.setTag(c);
                                myButtonI.setText(String.valueOf(c));
                                myButtonI.setHint("Page " + c);
                                myButtonI.setOnClickListener(v -> {
                                    int mLine = (int) v.getTag();
                                    RefreshMethod(mLine);
                                });

                                vwPager.addView(myButtonI);
                            }
                        }
                    }
                    // Every branch adds the same accent-styled current-page button, which has no
                    // click listener because it would only reload the page already shown.
                    if (!does_before) {
                        if (page == myDB.TOTAL_PAGES) {
                            Button mButton = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                            mButton.setLayoutParams(myLayoutParam);
                            mButton.setTag(page);
                            mButton.setText(String.valueOf(page));
                            mButton.setHint("Page " + page);
                            vwPager.addView(mButton);
                        } else {
                            Button mButton = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                            mButton.setLayoutParams(myLayoutParam);
                            mButton.setTag(page);
                            mButton.setText(String.valueOf(page));
                            mButton.setHint("Page " + page);
                            vwPager.addView(mButton);
                        }
                    } else {
                        Button mButton = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        mButton.setLayoutParams(myLayoutParam);
                        mButton.setTag(page);
                        mButton.setText(String.valueOf(page));
                        mButton.setHint("Page " + page);
                        vwPager.addView(mButton);
                    }

                    for (int x = page + 1; x < last_view; x++) {
                        if (x <= myDB.TOTAL_PAGES) {

                            Button custom = new Button(curActivity);
                            custom.setLayoutParams(myLayoutParam);
                            custom.setTag(x);
                            custom.setText(String.valueOf(x));
                            custom.setHint("Page " + x);
                            custom.setOnClickListener(v -> {
                                int mLine = (int) v.getTag();
                                RefreshMethod(mLine);
                            });
                            vwPager.addView(custom);
                        }
                    }

                    // ">>" is added only when there are pages after the current one, and its tag
                    // is the last page number.
                    if (page < myDB.TOTAL_PAGES) {
                        Button lastButton = new Button(curActivity);
                        lastButton.setLayoutParams(myLayoutParam);
                        lastButton.setTag(myDB.TOTAL_PAGES);
                        lastButton.setText(">>");
                        lastButton.setHint("Last Page");
                        lastButton.setOnClickListener(v -> {
                            int mLine = (int) v.getTag();
                            RefreshMethod(mLine);
                        });
                        vwPager.addView(lastButton);
                    }
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + lstTemplates.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    /**
     * Runs a search for the given page with the current keyword and filters, then shows the
     * result. It reads the selected spinner items, so both spinners must already be bound; every
     * caller passes 1 except the page buttons.
     */
    private void RefreshMethod(final int page) {
        last_page = page;
        // Cancels the previous search so its result cannot reach onNext after this one.
        if (searchDisposable != null) searchDisposable.dispose();

        query_Platform = Utils.StripCode(spPlatform.getSelectedItem().toString());
        query_DB = Utils.StripCode(spDatabase.getSelectedItem().toString());
        if (query == null) {
            query = "";
        }
        if (query_Platform == null || query_Platform.equalsIgnoreCase("ALL")) {
            query_Platform = "";
        }
        if (query_DB.equalsIgnoreCase("ALL")) {
            query_DB = "";
        }
        curActivity.dlg.StatusView(true, "Loading records...");
        // If the search throws, including when no profile is set, the callable returns an empty
        // list and the screen shows the empty panel instead of an error.
        Observable.fromCallable(() -> {
                    List<ReportTemplate> list = new ArrayList<>();
                    try {
                        return myDB.searchReportTemplate(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, query_DB, "", query_Platform, query, page, page_max);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return list;
                }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<ReportTemplate>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Tracked both in the shared container, for onDestroy, and as the current
                        // search, for the next refresh to cancel.
                        loadDisposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<ReportTemplate> list) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // Pager is built before the list is swapped, both from the same
                            // result.
                            ShowPagination(page, list);
                            // A new adapter is created for every page, so the click listener must
                            // be attached again each time.
                            objAdapter = new RecyclerReportTemplatesAdapter(true, false, list);
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListener(new RecyclerReportTemplatesAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {

                                }

                                @Override
                                public void onItemLongClick(View view, int position) {

                                }

                                @Override
                                public void onEditClick(View view, ReportTemplate report) {
                                    if (report != null) {
                                        EditItem(report);
                                    }
                                }

                                @Override
                                public void onViewClick(View view, ReportTemplate report) {
                                    if (report != null) {
                                        // Viewer is started with launchActivity, so its Status and
                                        // Message come back through the shared result callback.
                                        Utils.OpenReportViewer(curActivity, report, launchActivity);
                                    }
                                }

                                @Override
                                public void onDeleteClick(View view, ReportTemplate report) {
                                    if (report != null) {
                                        // Deletes the local row by company, branch and code with
                                        // no confirmation step. Only a successful delete records a
                                        // REPORT DELETE trigger for that code and shows a dialog,
                                        // whose closing reloads page 1.
                                        boolean IsSuccess = myDB.deleteReportTemplate(report.CO, report.BRANCH, report.CODE);
                                        if (IsSuccess) {
                                            myDB.createAppTrigger(report.CO, report.BRANCH, "REPORT", "DELETE", "", report.CODE, "", "","", report.CODE, "");
                                            curActivity.dlg.SuccessDialog("Report removed.", new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                    RefreshMethod(1);
                                                }

                                                @Override
                                                public void onError(Throwable throwable) {
                                                    RefreshMethod(1);
                                                }
                                            });
                                        }
                                    }
                                }
                            });
                            if (list.isEmpty()) {
                                ShowRecords(false);
                            } else {
                                ShowRecords(true);
                            }
                        } catch (Exception ex) {
                            // An error while showing the result leaves the empty panel visible
                            // rather than a partly built list.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(ex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }

                });

    }

    /**
     * Opens the template editor through the shared launcher; a null template means a new one. On
     * failure the busy indicator is hidden as well, in case a caller had shown it.
     */
    void EditItem(ReportTemplate report) {
        try {
            Intent myIntent = new Intent(curActivity, EditReportTemplateActivity.class);
            myIntent.putExtra("TEMPLATE", report);
            launchActivity.launch(myIntent);
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Layout is returned at once and its controls are wired later, after the background step
        // below.
        View layout = inflater.inflate(R.layout.fragment_report_templates, container, false);
        curActivity = (MyAppActivity) getActivity();
        if (curActivity != null) {
            curActivity.setTitle("Report Templates");
            curActivity.dlg = new DialogUtils(curActivity);
            // Dialog helper and database handle are set here before any control is bound, since
            // every load and dialog uses them.
            myDB = hubDB.getInstance(curActivity);
            // Parameter reload runs off the main thread; binding is posted back to the main thread
            // and skipped if the fragment has been detached meanwhile, since the views would no
            // longer be shown.
            bgExecutor.execute(() -> {

                if (GENESIS.NeedsParamRestart()) {
                    GENESIS.ReLoadLocalParameters(myDB, null);
                }

                mainHandler.post(() -> {
                    // Only update the UI if the fragment is still in a valid state
                    if (isAdded() && getActivity() != null) {
                        loadHeader_Controls(layout);
                        loadEmpty_Controls(layout);
                        loadMain_Controls(layout);
                    }
                });
            });
        } else {
            // Without a host activity nothing is bound, so the screen stays empty apart from this
            // toast.
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }
        return layout;
    }

    @Override
    public void onDestroy() {
        // Disposes every search still running before the database is closed below, so none of them
        // finishes against a closed handle.
        loadDisposables.clear();
        super.onDestroy();
        try {
            // Errors while closing the database are swallowed so the fragment can still be
            // destroyed.
            myDB.close();

        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
}
