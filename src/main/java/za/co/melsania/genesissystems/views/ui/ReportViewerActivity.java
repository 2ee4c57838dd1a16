/*
 * Shows the report described by a ReportTemplate passed in the launching Intent as a sortable
 * table, and lets the user save, share, email or send it over WhatsApp as a PDF or Excel file.
 * onCreate reads the template, opens the hub, account, stock and document databases, and sets up
 * the header before the main controls. loadMain_Controls then calls LoadReport, which builds the
 * SQL off the main thread, picks a database from TEMPLATE.DATABASE, and copies the cursor into
 * reportHeaders and reportData before the table is filled on the main thread. Each export path
 * generates its files through ReportUtils on an io thread and reports the outcome through dialogs;
 * PDF and Excel files are opened through the launchActivity launcher, which is registered as a
 * field initializer, before the activity starts, and ignores its result. Every subscription is
 * added to disposables, which onDestroy clears.
 */
package za.co.melsania.genesissystems.views.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedDispatcher;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.SQLReportBuilder;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.ReportTemplate;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.CoreActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.componets.tableview.SortableTableView;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableDataAdapter;
import za.co.melsania.genesissystems.widgets.componets.tableview.toolkit.SimpleTableHeaderAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Members used here but not declared in this class, such as curActivity, dlg, myDB, ACCDB, STKDB,
 * DOCDB, imgLogo, Out, NetStatus, Binding and IniStatus, are inherited from CoreActivity.
 */
public class ReportViewerActivity extends CoreActivity {

    /**
     * Shared blank value, used for empty cells, for the empty filter and output-path arguments
     * passed to ReportUtils, and as the message when hiding the status view.
     */
    private static final String EMPTY = "";

    /**
     * Holds the subscription from LoadReport, generateFile, the email send and the WhatsApp send;
     * onDestroy clears it, which disposes them so their main-thread callbacks stop running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set only by DB_INI from the "TEMPLATE" extra and stays null if that extra is absent;
     * LoadReport checks for null before using it.
     */
    private ReportTemplate TEMPLATE;
    /**
     * Assigned in loadMain_Controls just before LoadReport runs; LoadReport shows an error and
     * leaves if it is still null.
     */
    private SortableTableView<String[]> tblBody;
    /**
     * Column names from the report cursor; written on an io thread in LoadReport and read on the
     * main thread in onNext, after observeOn has switched threads.
     */
    private String[] reportHeaders;
    /**
     * One row per cursor row and reportHeaders.length cells per row, each cell already wrapped in
     * bold markup by LoadReport.
     */
    private String[][] reportData;

    /**
     * Starts with the app name from loadHeader_Controls; LoadReport replaces it with the template
     * name and then with the name plus the row count.
     */
    private TextView txtHeader;

    // region     Functions

    private boolean hasFilePermission() {
        // Only the write permission is checked; onCreate uses the result to decide whether to
        // request both write and read access.
        int res = ContextCompat.checkSelfPermission(ReportViewerActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return (res == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Must run after onCreate sets curActivity, because the restart branch passes curActivity to
     * GENESIS.ini along with the current app id and module.
     */
    void DB_INI() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("TEMPLATE")) {
                // The extra comes back as Object and is cast; a value of another type throws
                // ClassCastException here, which onCreate's surrounding catch turns into a toast,
                // skipping the control setup after it.
                TEMPLATE = (ReportTemplate) extras.get("TEMPLATE");
            }
        }
        if (GENESIS.NeedsRestart()) {
            GENESIS.ini(curActivity, GENESIS.CURRENT_APPID, GENESIS.CURRENT_MODULE);
        }
    }

    // endregion------------------------------------------------------------------------------------

    void LoadReport() {
        // Every error dialog in LoadReport is given this callback, whose onClose and onError both
        // call Out(), so a failed load leaves the screen instead of showing an empty table.
        DialogUtils.DialogListenerCallback dlgCallback = new DialogUtils.DialogListenerCallback() {
            @Override
            public void onClose() {
                Out();
            }

            @Override
            public void onError(Throwable th) {
                Out();
            }
        };
        if (tblBody == null) {
            dlg.ErrorDialog("Couldn't load the report. Please try again.", dlgCallback);
            return;
        }
        if (TEMPLATE == null) {
            dlg.ErrorDialog("That report template could not be found.", dlgCallback);
            return;
        }
        // Shows the template name straight away, before the query runs; onNext later appends the
        // row count.
        txtHeader.setText(Utils.fromHtml(TEMPLATE.NAME));
        dlg.StatusView(true, "Loading report...");
        // The query and the cursor copy run inside this callable on an io thread; all five filter
        // and range arguments to SQLReportBuilder are empty strings, so the SQL depends only on
        // TEMPLATE.
        Observable<Boolean> initObservable = Observable.fromCallable(() -> {
            Cursor cursor = null;
            try {
                String DOCDATE_Start_Param = "";
                String DOCDATE_End_Param = "";
                String DOC_NUMBER_Start_Param = "";
                String DOC_NUMBER_End_Param = "";
                String FILTER_PARAM = "";
                String sql = SQLReportBuilder.build(TEMPLATE,
                        FILTER_PARAM,
                        DOCDATE_Start_Param,
                        DOCDATE_End_Param,
                        DOC_NUMBER_Start_Param,
                        DOC_NUMBER_End_Param);
                Log.d("REPORT_SQL", sql);

                // Picks the database by TEMPLATE.DATABASE; the four _CROSS cases also pass
                // TEMPLATE.DATABASE_SECOND_FILE. Any other value leaves cursor null, so the
                // callable returns false and onNext shows the "Couldn't generate" dialog; a null
                // DATABASE makes the string switch throw, which reaches onError.
                switch (TEMPLATE.DATABASE) {
                    case "CORE":
                        cursor = myDB.RunReport(sql);
                        break;
                    case "CORE_CROSS":
                        cursor = myDB.RunCrossReport(curActivity, TEMPLATE.DATABASE_SECOND_FILE, sql);
                        break;
                    case "DOCUMENT":
                        cursor = DOCDB.RunReport(sql);
                        break;
                    case "DOC_CROSS":
                        cursor = DOCDB.RunCrossReport(curActivity, TEMPLATE.DATABASE_SECOND_FILE, sql);
                        break;
                    case "ACC_CROSS":
                        cursor = ACCDB.RunCrossReport(curActivity, TEMPLATE.DATABASE_SECOND_FILE, sql);
                        break;
                    case "ACCOUNT":
                        cursor = ACCDB.RunReport(sql);
                        break;
                    case "STK_CROSS":
                        cursor = STKDB.RunCrossReport(curActivity, TEMPLATE.DATABASE_SECOND_FILE, sql);
                        break;
                    case "STOCK":
                        cursor = STKDB.RunReport(sql);
                        break;
                }
                // A null cursor reaches the subscriber as false rather than as an exception.
                if (cursor == null) {
                    return false;
                }
                reportHeaders = cursor.getColumnNames();
                // The array is sized once from getCount before the loop, and count indexes the
                // rows as they are read; for example 2 rows of 3 columns gives a 2 by 3 array
                // filled at [0][0..2] then [1][0..2].
                reportData = new String[cursor.getCount()][reportHeaders.length];
                int count = 0;
                String val;
                while (cursor.moveToNext()) {
                    for (int i = 0; i < reportHeaders.length; i++) {
                        val = cursor.getString(i);
                        // A SQL NULL becomes an empty string, and every comma becomes a space, so
                        // a value of "1,250.00" is stored as "1 250.00".
                        val = val != null ? val.replace(",", " ") : EMPTY;
                        // The same cell "1 250.00" ends up as "<b>1 250.00</b>".
                        reportData[count][i] = "<b>" + val + "</b>";
                    }
                    count++;
                }
                return true;
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    Log.e("REPORT", "CLOSE_DB:" + e.getMessage());
                }
            }
        });
        // subscribeOn moves the database work onto the io scheduler, and observeOn delivers the
        // result on the main thread so the views below can be touched.
        initObservable = initObservable.subscribeOn(Schedulers.io());
        initObservable = initObservable.observeOn(AndroidSchedulers.mainThread());
        initObservable.subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so onDestroy can dispose this load if the activity goes away before
                // it finishes.
                disposables.add(d);
            }

            @Override
            public void onNext(@NonNull Boolean loaded) {
                // The status view is hidden before either branch, so neither an error nor a
                // success leaves it showing.
                dlg.StatusView(false, EMPTY);
                if (!loaded) {
                    dlg.ErrorDialog("Couldn't generate the report. Please try again.", dlgCallback);
                    return;
                }
                try {
                    // For a template named "Sales" that returned 12 rows, the header becomes
                    // "Sales [12]" with the count in bold.
                    txtHeader.setText(Utils.fromHtml(TEMPLATE.NAME + " <strong>[" + reportData.length + "]</strong>"));

                    // The column count is set from reportHeaders before the header and data
                    // adapters are attached, so the table is given as many columns as the cursor
                    // had.
                    tblBody.setColumnCount(reportHeaders.length);
                    SimpleTableHeaderAdapter header = new SimpleTableHeaderAdapter(curActivity, reportHeaders);
                    header.setTextColor(ContextCompat.getColor(curActivity, R.color.colorAccent));
                    tblBody.setHeaderAdapter(header);
                    SimpleTableDataAdapter data = new SimpleTableDataAdapter(curActivity, reportData);
                    tblBody.setDataAdapter(data);
                } catch (Exception err) {
                    dlg.ErrorDialog("Couldn't load the report. Please try again.", dlgCallback);
                }
            }

            @Override
            public void onError(Throwable e) {
                // Exceptions thrown inside the callable, including from SQLReportBuilder or the
                // database calls, end here rather than in onNext.
                dlg.StatusView(false, EMPTY);
                Log.e("REPORT", e.getMessage());
                dlg.ErrorDialog("Couldn't load the report. Please try again.", dlgCallback);
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // region     Control Setup

    @Override
    public void loadHeader_Controls() {
        // Called from onCreate before loadMain_Controls, so txtHeader is assigned before
        // LoadReport writes to it.
        ImageButton btnPower = findViewById(R.id.btnPower);
        txtHeader = findViewById(R.id.txtHeader);
        txtHeader.setText(Utils.fromHtml(curActivity.getResources().getString(R.string.app_name)));
        // The power button and, through dlgCallback, every failed load both leave through Out().
        btnPower.setOnClickListener(v -> {
            Out();
        });
        imgLogo = findViewById(R.id.imgLogo);
        NetStatus();
        // Tapping the logo opens the about screen through Utils.OpenAbout with an empty second
        // argument.
        imgLogo.setOnClickListener(v -> {
            Utils.OpenAbout(curActivity, "");
        });
    }

    // endregion------------------------------------------------------------------------------------

    void loadMain_Controls() {
        // The load is started before the listeners are attached; LoadReport returns as soon as its
        // work is scheduled, so the buttons are live while the table is still loading.
        FloatingActionButton btnShare = findViewById(R.id.btnShare);
        FloatingActionButton btnSaveAs = findViewById(R.id.btnSave);
        tblBody = findViewById(R.id.tblBody);
        LoadReport();
        // Exceptions from openShareAsDialog are shown as a toast; openSaveAsDialog catches its own
        // exceptions and shows them in an error dialog.
        btnShare.setOnClickListener(v -> {
            try {
                openShareAsDialog();
            } catch (Exception err) {
                Toast.makeText(curActivity, err.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        // Opens the save dialog, whose buttons lead to generateFile, Email_Document or
        // WhatsApp_Document.
        btnSaveAs.setOnClickListener(v -> {
            openSaveAsDialog();
        });
    }

    // region     Document Export

    private void generateFile(boolean PDF, boolean share) {
        // PDF picks the format and share picks between handing the file to the share path and
        // opening it; both are captured by the callable and by onNext below.
        curActivity.dlg.StatusView(true, "Generating file...");
        Observable<File> initObservable = Observable.fromCallable(() -> {
            try {
                String DOCDATE_Start_Param = "";
                String DOCDATE_End_Param = "";
                String DOC_NUMBER_Start_Param = "";
                String DOC_NUMBER_End_Param = "";
                String FILTER_PARAM = "";
                // The branch record is read from the hub database for both formats but is passed
                // only to the PDF generator.
                SysBranch branch = myDB.getSysBranch(TEMPLATE.CO, TEMPLATE.BRANCH);
                if (PDF) {
                    // EMPTY is passed where Email_Document passes an explicit output path, so here
                    // ReportUtils decides the file location.
                    return ReportUtils.GenerateReport_PDF(
                            curActivity, myDB,
                            DOCDB, STKDB, ACCDB,
                            EMPTY,
                            branch, TEMPLATE,
                            DOCDATE_Start_Param, DOCDATE_End_Param,
                            DOC_NUMBER_Start_Param, DOC_NUMBER_End_Param,
                            FILTER_PARAM);
                } else {
                    return ReportUtils.GenerateReport_Excel(
                            myDB, DOCDB, STKDB, ACCDB,
                            EMPTY,
                            TEMPLATE,
                            DOCDATE_Start_Param, DOCDATE_End_Param,
                            DOC_NUMBER_Start_Param, DOC_NUMBER_End_Param,
                            FILTER_PARAM);
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
            return null;
        });
        initObservable = initObservable.subscribeOn(Schedulers.io());
        initObservable = initObservable.observeOn(AndroidSchedulers.mainThread());
        initObservable.subscribe(new Observer<File>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Registered so a file still being generated is disposed if the activity is
                // destroyed.
                disposables.add(d);
            }

            @Override
            public void onNext(File file) {
                curActivity.dlg.StatusView(false, EMPTY);
                try {
                    if (file == null) {
                        curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                    } else {
                        if (share) {
                            // If ShareFile reports false, the folder holding the file is opened
                            // instead; requireNonNull throws when the file has no parent
                            // directory, and the catch below shows that as an error.
                            boolean shared = Utils.ShareFile(curActivity, file);
                            if (!shared) {
                                Utils.OpenFolder(curActivity, Objects.requireNonNull(file.getParentFile()).getAbsolutePath());
                            }
                        } else {
                            if (PDF) {
                                // PDFs and other files are opened through the launchActivity
                                // launcher declared at the end of the class; only OpenFile returns
                                // feedback, and a non-empty one is shown as an error.
                                Utils.OpenPDF(curActivity, file, launchActivity);
                            } else {
                                String feedback = Utils.OpenFile(curActivity, file, launchActivity);
                                if (!feedback.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(feedback);
                                }
                            }
                        }
                    }
                } catch (Exception err) {
                    curActivity.dlg.ErrorDialog(err.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                curActivity.dlg.StatusView(false, EMPTY);
                // Reached by any exception from the callable or from a null result; the status
                // view is hidden first, as in onNext.
                curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
            }

            @Override
            public void onComplete() {
            }
        });
    }

    // endregion------------------------------------------------------------------------------------

    //  region     Dialog Functions

    private void openSaveAsDialog() {
        // Inside this method dlg is the local GenesisDialog, which hides the inherited field of
        // the same name, so the failure path below uses curActivity.dlg.
        try {
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());
            Button btn1 = dlg.findViewById(R.id.btn1);
            Button btn2 = dlg.findViewById(R.id.btn2);
            Button btn3 = dlg.findViewById(R.id.btn3);
            Button btn4 = dlg.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            // The email button is shown only when entry 58 of GENESIS.CO_Param is non-empty, and
            // the WhatsApp button only when entry 197 of GENESIS.SYS_Param equals "Y", ignoring
            // case.
            btn3.setVisibility(Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty() ? View.GONE : View.VISIBLE);
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            btn1.setText(Utils.fromHtml("PDF"));
            btn2.setText(Utils.fromHtml("Excel"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.excel_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            // Each button dismisses the dialog before starting its action, so the dialog is closed
            // while the background work runs.
            btn1.setOnClickListener(v -> {
                dlg.dismiss();
                generateFile(true, false);
            });
            btn2.setOnClickListener(v -> {
                dlg.dismiss();
                generateFile(false, false);
            });
            // Email_Document and WhatsApp_Document are handed the TEMPLATE field as a parameter of
            // the same name.
            btn3.setOnClickListener(v -> {
                dlg.dismiss();
                Email_Document(TEMPLATE);
            });
            btn4.setOnClickListener(v -> {
                dlg.dismiss();
                WhatsApp_Document(TEMPLATE);
            });
            // The title shows the template name after "Save"; it is set just before the dialog is
            // shown.
            title.setText(Utils.fromHtml("Save <b>" + TEMPLATE.NAME + "<b>"));
            dlg.show();
        } catch (Exception err) {
            curActivity.dlg.ErrorDialog(err.getMessage());
        }
    }

    /**
     * Reuses the save dialog's layout but shows only the PDF and Excel buttons and calls
     * generateFile with share set to true; the local dlg again hides the inherited field.
     */
    private void openShareAsDialog() {
        try {
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dlg_profile_tasks);
            TextView title = dlg.findViewById(R.id.title);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());
            Button btn1 = dlg.findViewById(R.id.btn1);
            Button btn2 = dlg.findViewById(R.id.btn2);
            Button btn3 = dlg.findViewById(R.id.btn3);
            Button btn4 = dlg.findViewById(R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            // The email and WhatsApp buttons are hidden here and get no listeners.
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
            btn1.setText(Utils.fromHtml("PDF"));
            btn2.setText(Utils.fromHtml("Excel"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.excel_50), null, null);
            btn1.setOnClickListener(v -> {
                dlg.dismiss();
                generateFile(true, true);
            });
            btn2.setOnClickListener(v -> {
                dlg.dismiss();
                generateFile(false, true);
            });
            title.setText(Utils.fromHtml("Share <b>" + TEMPLATE.NAME + "<b>"));
            dlg.show();
        } catch (Exception err) {
            curActivity.dlg.ErrorDialog(err.getMessage());
        }
    }

    //  endregion ------------------------------------------------------------------------------------

    // region     Core

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The content view must be set before Binding and the findViewById calls made later in
        // onCreate.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_viewer);
        try {
            String[] requestPermissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE};
            // The permission request is asynchronous, so onCreate continues straight on whether or
            // not access is granted; 1 is the request code.
            boolean hasFilePermission = hasFilePermission();
            if (!hasFilePermission) {
                ActivityCompat.requestPermissions(this, requestPermissions, 1);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            // Order matters: curActivity is set before DB_INI, which may pass it to GENESIS.ini;
            // the four database handles are set before loadMain_Controls starts LoadReport, which
            // queries them; and loadHeader_Controls assigns txtHeader before LoadReport writes to
            // it.
            Binding();
            curActivity = this;
            DB_INI();
            myDB = hubDB.getInstance(this);
            ACCDB = accountDB.getInstance(this);
            STKDB = stockDB.getInstance(this);
            DOCDB = documentDB.getInstance(this);
            // Entry 904 of GENESIS.SYSTEM_SETTINGS equal to "Y", ignoring case, turns on
            // activate_secondary_screen before SetupSecondaryDisplay runs.
            activate_secondary_screen = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 904).equalsIgnoreCase("Y");
            SetupSecondaryDisplay();
            loadHeader_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            // An exception anywhere in this setup, including a failed template cast, skips the
            // remaining steps and is shown only as a toast.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
        try {
            // On API 33 and above, a system back gesture calls Out(), the same exit as the power
            // button.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                OnBackInvokedDispatcher dispatcher = getOnBackInvokedDispatcher();
                dispatcher.registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::Out
                );
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // Runs last, after the try blocks, so it runs even when the setup above threw.
        IniStatus();
    }

    @Override
    protected void onDestroy() {
        // Pending loads, exports and sends are disposed first, so none of their callbacks reach
        // dialogs of a finishing activity.
        disposables.clear();
        try {
            // The network check service is stopped only when entry 70 of GENESIS.SYSTEM_SETTINGS
            // equals "Y", ignoring case; errors here are swallowed so super.onDestroy still runs.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 70).equalsIgnoreCase("Y")) {
                Intent intent = new Intent(this, NetworkCheckService.class);
                stopService(intent);
            }
        } catch (Exception err) {
            err.fillInStackTrace();
        }
        super.onDestroy();
    }

    // endregion------------------------------------------------------------------------------------

    // region     eMail

    private void Email_Document(ReportTemplate TEMPLATE) {
        // Reads the template's branch first so its BREmail can prefill the recipient; a failure
        // anywhere while building the dialog is shown through curActivity.dlg, since the local dlg
        // hides the inherited field.
        try {
            final SysBranch BRANCH = myDB.getSysBranch(TEMPLATE.CO, TEMPLATE.BRANCH);
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dialog_send_message);
            TextView title = dlg.findViewById(R.id.title);
            TextView message = dlg.findViewById(R.id.message);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());
            // To
            NoImeEditText txtTo = dlg.findViewById(R.id.txtTo);
            // Tapping the field opens Utils.OpenFullKeyboard; its result holds the outcome at key
            // 0, an alert at key 1 and the typed text at key 2, and only an outcome of "0" copies
            // the text into the field, otherwise the alert is shown.
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String outcome = Utils.Number_Map_String(result, 0);
                            String alert = Utils.Number_Map_String(result, 1);
                            String user_input = Utils.Number_Map_String(result, 2);
                            if (outcome.equalsIgnoreCase("0")) {
                                txtTo.setText(user_input);
                            } else {
                                curActivity.dlg.ErrorDialog(alert);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception err) {
                    err.fillInStackTrace();
                }
            });
            // Subject
            NoImeEditText txtSubject = dlg.findViewById(R.id.txtSubject);
            // The subject row is made visible further down; the WhatsApp dialog, which uses the
            // same layout, does not set it visible.
            TextInputLayout vwSubject = dlg.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String outcome = Utils.Number_Map_String(result, 0);
                            String alert = Utils.Number_Map_String(result, 1);
                            String user_input = Utils.Number_Map_String(result, 2);
                            if (outcome.equalsIgnoreCase("0")) {
                                txtSubject.setText(user_input);
                            } else {
                                curActivity.dlg.ErrorDialog(alert);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception err) {
                    err.fillInStackTrace();
                }
            });
            // Message
            NoImeEditText txtMessage = dlg.findViewById(R.id.txtMessage);
            // Uses the same keyboard flow as the recipient and subject fields, with the same false
            // flag, and writes the typed text into the message field.
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String outcome = Utils.Number_Map_String(result, 0);
                            String alert = Utils.Number_Map_String(result, 1);
                            String user_input = Utils.Number_Map_String(result, 2);
                            if (outcome.equalsIgnoreCase("0")) {
                                txtMessage.setText(user_input);
                            } else {
                                curActivity.dlg.ErrorDialog(alert);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception err) {
                    err.fillInStackTrace();
                }
            });
            Button btnSend = dlg.findViewById(R.id.button);
            vwSubject.setVisibility(View.VISIBLE);
            // Summary shown above the fields: the template name and its code, both in bold.
            message.setText(Utils.fromHtml("<b>" + TEMPLATE.NAME + "</b><br>"
                    + "Code: <b>" + TEMPLATE.CODE + "</b><br>"
            ));
            message.setVisibility(View.VISIBLE);
            // Defaults: recipient from the branch email, subject from the template name, and a
            // fixed message body.
            txtTo.setText(BRANCH.BREmail);
            txtSubject.setText(TEMPLATE.NAME);
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener(v -> {
                // The three values are read on the main thread when Send is tapped and captured by
                // the callable; requireNonNull throws if a field's text is null.
                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String Message = Objects.requireNonNull(txtMessage.getText()).toString();
                String Subject = Objects.requireNonNull(txtSubject.getText()).toString();
                // Checked in order To, Subject, Message; only the first empty field gets an error
                // and nothing is generated.
                if (To.isEmpty()) {
                    txtTo.setError("Please enter at least one recipient.");
                    return;
                }
                if (Subject.isEmpty()) {
                    txtSubject.setError("Please enter a subject.");
                    return;
                }
                if (Message.isEmpty()) {
                    txtMessage.setError("Please enter a message.");
                    return;
                }
                // Generate File ...
                curActivity.dlg.StatusView(true, "Generating files...");
                // The trigger is built and both attachments are generated on an io thread; the
                // result map uses key 0 for the outcome ("0" on success, "X" on failure) and key 1
                // for the message.
                Observable<SparseArray<String>> initObservable;
                initObservable = Observable.fromCallable(() -> {

                    // Create Mail Trigger
                    SparseArray<String> data = new SparseArray<>();
                    // Any exception below, including a failed attachment or save, becomes outcome
                    // "X" with the exception's message instead of an Rx error.
                    try {
                        MailTrigger trigger = new MailTrigger();
                        trigger.CO = TEMPLATE.CO;
                        trigger.BRANCH = TEMPLATE.BRANCH;
                        trigger.TASK_ACTION = EMPTY;
                        // A new trigger starts with TRIES 0, STATUS "0" and NEEDS_ATTACHMENT "Y";
                        // DOCNO is the template code as a string and ACCOUNT takes the same code.
                        trigger.TRIES = 0;
                        trigger.TASK = "TEMPLATE_REPORT";
                        trigger.MAIL_TO = To;
                        trigger.MAIL_BODY = Message;
                        trigger.MAIL_SUBJECT = Subject;
                        trigger.DOCNO = String.valueOf(TEMPLATE.CODE);
                        // One Date instance feeds both REQ_DATE and REQ_TIME, so the two fields
                        // describe the same moment.
                        Date d = new Date();
                        trigger.REQ_DATE = GENESIS.dateFormat.format(d);
                        trigger.REQ_TIME = GENESIS.timeFormat.format(d);
                        trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                        trigger.STATUS = "0";
                        trigger.STOCKCODE = EMPTY;
                        trigger.LINKCODE = EMPTY;
                        trigger.ACCOUNT = TEMPLATE.CODE;
                        trigger.NEEDS_ATTACHMENT = "Y";
                        SysBranch branch = myDB.getSysBranch(TEMPLATE.CO, TEMPLATE.BRANCH);
                        File pdf_file;
                        // Fixed names per template, so a code of "15" gives "EM_REPORT_15.pdf" in
                        // GENESIS.PDF_DIR; any earlier file of that name is deleted first, and a
                        // failed delete is ignored.
                        String PDF_File_Name = "EM_REPORT_" + TEMPLATE.CODE + ".pdf";
                        pdf_file = new File(GENESIS.PDF_DIR, PDF_File_Name);
                        try {
                            if (pdf_file.exists()) {
                                pdf_file.delete();
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        pdf_file = ReportUtils.GenerateReport_PDF(
                                curActivity, myDB,
                                DOCDB, STKDB, ACCDB,
                                pdf_file.getPath(),
                                branch, TEMPLATE,
                                EMPTY, EMPTY,
                                EMPTY, EMPTY,
                                EMPTY);
                        // PARAM_1 holds the PDF path only if generation returned a file; otherwise
                        // it is left as it was.
                        if (pdf_file != null) {
                            trigger.PARAM_1 = pdf_file.getAbsolutePath();
                        }
                        File excel_file;
                        // The same code "15" gives "EM_REPORT_15_SHEETS.xlsx" in
                        // GENESIS.EXCEL_DIR; a returned file's path goes into PARAM_2.
                        String EXCEL_FILE_NAME = "EM_REPORT_" + TEMPLATE.CODE + "_SHEETS.xlsx";
                        excel_file = new File(GENESIS.EXCEL_DIR, EXCEL_FILE_NAME);
                        try {
                            if (excel_file.exists()) {
                                excel_file.delete();
                            }
                        } catch (Exception e) {
                            e.fillInStackTrace();
                        }
                        excel_file = ReportUtils.GenerateReport_Excel(
                                myDB, DOCDB, STKDB, ACCDB,
                                excel_file.getPath(),
                                TEMPLATE,
                                EMPTY, EMPTY,
                                EMPTY, EMPTY,
                                EMPTY);
                        if (excel_file != null) {
                            trigger.PARAM_2 = excel_file.getAbsolutePath();
                        }
                        // The trigger is saved only after both generators have run, and the
                        // outcome depends only on updateMailTrigger's result, not on whether the
                        // attachments exist.
                        if (myDB.updateMailTrigger(trigger)) {
                            data.put(0, "0");
                            data.put(1, "Mail Trigger Saved");
                        } else {
                            data.put(0, "X");
                            data.put(1, "Couldn't create the mail trigger. Please try again.");
                        }
                    } catch (Exception err) {
                        err.fillInStackTrace();
                        data.put(0, "X");
                        data.put(1, err.getMessage());
                    }
                    return data;
                });
                initObservable = initObservable.subscribeOn(Schedulers.io());
                initObservable = initObservable.observeOn(AndroidSchedulers.mainThread());
                initObservable.subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> result) {
                        curActivity.dlg.StatusView(false, EMPTY);
                        try {
                            // RegisterMailWork is called with a name built from CURRENT_APPID
                            // before the outcome is read, whatever the outcome is.
                            Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                            String outcome = Utils.Number_Map_String(result, 0);
                            String message = Utils.Number_Map_String(result, 1);
                            // An empty outcome or any value other than "0" is shown as an error;
                            // "0" shows the saved message as a success.
                            if (outcome.isEmpty()) {
                                curActivity.dlg.ErrorDialog(message);
                            } else {
                                if (outcome.equalsIgnoreCase("0")) {
                                    curActivity.dlg.SuccessDialog(message);
                                } else {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                            }
                        } catch (Exception err) {
                            curActivity.dlg.ErrorDialog(err.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Only errors that escape the callable's own catch reach here.
                        curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                    }

                    @Override
                    public void onComplete() {
                    }
                });
                // The send dialog closes as soon as the work is subscribed; the result arrives
                // later through curActivity.dlg, which does not depend on this dialog.
                dlg.dismiss();
            });
            title.setText(Utils.fromHtml("eMail <b>" + TEMPLATE.NAME + "</b>"));
            dlg.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    // endregion------------------------------------------------------------------------------------

    // region     WhatsApp

    private void WhatsApp_Document(ReportTemplate TEMPLATE) {
        // Builds the WhatsApp send dialog from the same layout as email, prefilling the recipient
        // with the branch's BRTel; failures while building it are shown through curActivity.dlg.
        try {
            final SysBranch BRANCH = myDB.getSysBranch(TEMPLATE.CO, TEMPLATE.BRANCH);
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(R.layout.dialog_send_message);
            TextView title = dlg.findViewById(R.id.title);
            TextView message = dlg.findViewById(R.id.message);
            ImageButton btnClose = dlg.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dlg.dismiss());
            // To
            NoImeEditText txtTo = dlg.findViewById(R.id.txtTo);
            // Same keyboard flow as the email fields, but OpenFullKeyboard is called with true
            // instead of false.
            txtTo.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String outcome = Utils.Number_Map_String(result, 0);
                            String alert = Utils.Number_Map_String(result, 1);
                            String user_input = Utils.Number_Map_String(result, 2);
                            if (outcome.equalsIgnoreCase("0")) {
                                txtTo.setText(user_input);
                            } else {
                                curActivity.dlg.ErrorDialog(alert);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception err) {
                    err.fillInStackTrace();
                }
            });
            // Message
            NoImeEditText txtMessage = dlg.findViewById(R.id.txtMessage);
            // Writes the typed text into the message field when the keyboard returns an outcome of
            // "0", otherwise shows its alert.
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String outcome = Utils.Number_Map_String(result, 0);
                            String alert = Utils.Number_Map_String(result, 1);
                            String user_input = Utils.Number_Map_String(result, 2);
                            if (outcome.equalsIgnoreCase("0")) {
                                txtMessage.setText(user_input);
                            } else {
                                curActivity.dlg.ErrorDialog(alert);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception err) {
                    err.fillInStackTrace();
                }
            });
            Button btnSend = dlg.findViewById(R.id.button);
            message.setText(Utils.fromHtml("<b>" + TEMPLATE.NAME + "</b><br>"
                    + "Code: <b>" + TEMPLATE.CODE + "</b><br>"
            ));
            message.setVisibility(View.VISIBLE);

            txtTo.setText(BRANCH.BRTel);
            txtMessage.setText("Please find attached document.");
            // Unlike the email dialog, the recipient and message are passed on as entered, with no
            // empty check before sending.
            btnSend.setOnClickListener(v -> {
                String To = Objects.requireNonNull(txtTo.getText()).toString();
                String Message = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusView(true, "Sending...");
                Observable<SparseArray<String>> initObservable;
                // On an io thread the send goes through a chain of checks, each failure setting
                // outcome "E-0006" with its own message: a registered profile, a prepaid account
                // with a non-empty ACCOUNT, then enough balance.
                initObservable = Observable.fromCallable(() -> {
                    SparseArray<String> data = new SparseArray<>();
                    try {
                        if (GENESIS.CurrentProfile != null) {
                            genChatPrepaid chatPrepaid = GenChatUtil.getAccount();
                            if (chatPrepaid != null && !chatPrepaid.ACCOUNT.isEmpty()) {
                                // The balance must cover at least two message rates: with BALANCE
                                // 10 and CHAT_RATE 4, PRE_FLOAT_BALANCE is 6, which is at least 4,
                                // so the send goes ahead; with BALANCE 7 it is 3, so the funds
                                // error is returned.
                                double PRE_FLOAT_BALANCE = chatPrepaid.BALANCE - chatPrepaid.CHAT_RATE;
                                if (PRE_FLOAT_BALANCE >= chatPrepaid.CHAT_RATE) {
                                    String reportName = TEMPLATE.NAME;
                                    File pdf_file;
                                    // The PDF is written to a fixed "WA_REPORT_" name per template
                                    // code in GENESIS.PDF_DIR, after any earlier file of that name
                                    // is deleted.
                                    String PDF_File_Name = "WA_REPORT_" + TEMPLATE.CODE + ".pdf";
                                    pdf_file = new File(GENESIS.PDF_DIR, PDF_File_Name);
                                    try {
                                        if (pdf_file.exists()) {
                                            pdf_file.delete();
                                        }
                                    } catch (Exception e) {
                                        e.fillInStackTrace();
                                    }
                                    pdf_file = ReportUtils.GenerateReport_PDF(
                                            curActivity, myDB,
                                            DOCDB, STKDB, ACCDB,
                                            pdf_file.getPath(),
                                            BRANCH, TEMPLATE,
                                            EMPTY, EMPTY,
                                            EMPTY, EMPTY,
                                            EMPTY);
                                    // The map returned by SendPrepaidPDF replaces data whole, so
                                    // its keys 0 and 1 drive the dialog shown in onNext.
                                    data = GenChatUtil.SendPrepaidPDF(
                                            BRANCH.BRName,
                                            To,
                                            reportName, Message,
                                            pdf_file);
                                } else {
                                    data.put(0, "E-0006");
                                    data.put(1, "There are not enough funds to send a WhatsApp message.");
                                }
                            } else {
                                data.put(0, "E-0006");
                                // CurrentProfile is known to be non-null here, because this branch
                                // lies inside the profile check.
                                data.put(1, "Sorry, genChat Account[" + GENESIS.CurrentProfile.S2SCODE + "] not found!");
                            }
                        } else {
                            data.put(0, "E-0006");
                            data.put(1, "This app is not registered.");
                        }
                    } catch (Exception err) {
                        err.fillInStackTrace();
                        // Exceptions inside the send are turned into outcome "E-0006" with the
                        // exception's message and an empty key 2, instead of an Rx error.
                        data.put(0, "E-0006");
                        data.put(1, err.getMessage());
                        data.put(2, EMPTY);
                    }
                    return data;
                });
                initObservable = initObservable.subscribeOn(Schedulers.io());
                initObservable = initObservable.observeOn(AndroidSchedulers.mainThread());
                initObservable.subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> result) {
                        try {
                            curActivity.dlg.StatusView(false, EMPTY);
                            String outcome = Utils.Number_Map_String(result, 0);
                            String message = Utils.Number_Map_String(result, 1);
                            // As in the email path, only an outcome of "0" is shown as a success;
                            // an empty or any other outcome is shown as an error with the returned
                            // message.
                            if (outcome.isEmpty()) {
                                curActivity.dlg.ErrorDialog(message);
                            } else {
                                if (outcome.equalsIgnoreCase("0")) {
                                    curActivity.dlg.SuccessDialog(message);
                                } else {
                                    curActivity.dlg.ErrorDialog(message);
                                }
                            }
                        } catch (Exception err) {
                            curActivity.dlg.ErrorDialog(err.getMessage());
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
                // The dialog is dismissed straight after subscribing, while the send is still
                // running on the io thread.
                dlg.dismiss();
            });
            title.setText(Utils.fromHtml("WhatsApp <b>" + TEMPLATE.NAME + "</b>"));
            dlg.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    // endregion------------------------------------------------------------------------------------

    final ActivityResultLauncher<Intent> launchActivity =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    result -> {
                    }
            );
}
