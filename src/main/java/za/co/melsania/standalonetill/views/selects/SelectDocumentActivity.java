/*
 * Lets the user pick one document (a park sale, sale, order or quotation, or GRV) from the local
 * database and returns it to the calling activity as the result. onCreate reads settings and the
 * WORD, DOC_TYPE and ACCOUNT extras through INI, then builds the header, the empty view and the
 * filter controls. Every filter change ends in RefreshMethod, which runs a DOCDB search for
 * DOC_TYPE on RxJava's single thread and rebuilds the list, pager and empty message on the main
 * thread. The fields query, SALE_REP and last_page, together with the spinner selections, are the
 * search state: the listeners write it and RefreshMethod reads it. A long press on the reset
 * button runs actImportRecord, which copies the matching tables from the server into the local
 * database page by page and then reloads page 1.
 */
package za.co.melsania.standalonetill.views.selects;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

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
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.DOCImports;
import za.co.melsania.genesissystems.model.DOCSizes;
import za.co.melsania.genesissystems.model.STKGLOG;
import za.co.melsania.genesissystems.model.STKGRVDAvgCosts;
import za.co.melsania.genesissystems.model.STKGRVDDISC;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.TempSerials;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.adapter.SpSaleRepsAdapter;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.RecyclerDOCHeadersAdapter;
import za.co.melsania.standalonetill.views.widgets.RecyclerSTKGRVAdapter;
import za.co.melsania.genesissystems.widgets.adapter.SpSysWHAdapter;

/**
 * Each Rx subscription is kept in disposables, so onDestroy can stop every pending search or
 * import before the views are released.
 */
public class SelectDocumentActivity extends MyAppActivity {

    /**
     * Set to this at the start of onCreate, before any listener or dialog call goes through it.
     */
    private MyAppActivity curActivity;
    /**
     * Serves the branch, warehouse, sales rep and user lookups, and is closed in onDestroy; DOCDB
     * and ACCDB are not closed here.
     */
    hubDB myDB;
    /**
     * Runs every document search and every import save; after each search RefreshMethod also reads
     * its TOTAL_PAGES, PAGE_NUM and DBERROR fields.
     */
    private documentDB DOCDB;
    /**
     * Used here only as the first argument of the GRV list adapter.
     */
    private accountDB ACCDB;
    /**
     * Loaded on the first refresh and kept afterwards; only its GENCHATCO field is used, and "" is
     * passed instead when it is null.
     */
    private SysBranch curBranch;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * The subscription of the latest search. Disposing it before a new search starts stops an
     * older, slower result from replacing a newer one on screen.
     */
    private Disposable searchDisposable;
    private RecyclerView listDoc;
    TextView txtHeader, txtFooter;
    private Spinner spSalesRep, spWH, spStatus, spOrigin;
    private TextInputEditText edtWords, edtTransDate, edtDeliveryDate;
    private LinearLayout vwPager;
    private View EmptyView;
    private TextView MessageEmpty;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerDOCHeadersAdapter objAdapter;
    private RecyclerSTKGRVAdapter objAdapter_GRV;
    /**
     * DOC_TYPE chooses the title, the empty-state text, the status list, the search and the import
     * stages. ACCOUNT filters the GRV and FOR_RETURN searches and is shown in the title. INI makes
     * both "" when their extras are missing.
     */
    private String DOC_TYPE, ACCOUNT;
    /**
     * Overwritten in loadMain_Controls from key 185 of GENESIS.BR_Param (true only for "Y") before
     * the first refresh. It only changes the status set that ORDER_PICK sends.
     */
    private boolean MULTIPLE_PICK = true;
    /**
     * Raw value of key 181 of GENESIS.BR_Param. When it is empty, ORDER_PICK sends empty type and
     * status arrays, with only the HAS_PICKING flag.
     */
    String ORDER_STATUS_OPEN = "";//Order Open Status
    /**
     * Filled in onCreate when system setting 959 is "Y". A non-empty value makes the sales rep
     * spinner a single "Default" entry, so each search filters by that rep.
     */
    String SALE_REP = "";
    /**
     * The search words passed to every DOCDB search. They are written by the Enter key, the
     * keyboard dialog, both date pickers and the reset button.
     */
    private String query = "";
    /**
     * Page of the latest RefreshMethod call. Pull to refresh reuses it, so it reloads the page on
     * screen rather than page 1.
     */
    private int last_page = 1;
    /**
     * Rows per page of the local search. actImportRecord declares its own pagemax of 2000, which
     * shadows this field inside its callable.
     */
    private final int pagemax = 10;
    private LOCAL_SESSION session;
    /**
     * Ends the screen with RESULT_OK and Status "0" but without a DOCHEADER or STKGRVHEAD extra,
     * unlike a row tap. Back and the power button both end here.
     */
    void Out(){
        Intent intent = new Intent();
        intent.putExtra("Status", "0");
        curActivity.setResult(Activity.RESULT_OK, intent);
        curActivity.finish();
    }
    /**
     * Reads the WORD, DOC_TYPE and ACCOUNT extras, then sets each missing or null value to "", so
     * the later switch statements and equalsIgnoreCase calls never see null.
     */
    void INI(){
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("WORD")) {
                query = bundle.getString("WORD");
            }
            if (bundle.containsKey("DOC_TYPE")) {
               DOC_TYPE = bundle.getString("DOC_TYPE");
            }
            if (bundle.containsKey("ACCOUNT")) {
                ACCOUNT = bundle.getString("ACCOUNT");
            }
        }
        // Bundle.getString gives null when a key maps to null, so the defaults are applied after
        // reading, not only for absent keys.
        if (query == null) query = "";
        if(ACCOUNT == null) ACCOUNT = "";
        if (DOC_TYPE == null) DOC_TYPE = "";

        // When GENESIS reports that it needs a restart, it is initialised again with its current
        // app id and module before CurrentProfile is checked.
        if (GENESIS.NeedsRestart()) GENESIS.ini(curActivity, GENESIS.CURRENT_APPID,
                GENESIS.CURRENT_MODULE);
        // Without a profile the activity finishes. onCreate checks the same field right after INI
        // and returns before any control is built, because those controls read CurrentProfile.CO
        // and BRANCH.
        if (GENESIS.CurrentProfile == null) curActivity.finish();
    }

    /**
     * Wires the power button to Out and sets the title from DOC_TYPE and ACCOUNT; it needs INI to
     * have run first.
     */
    void loadHeader_Controls() {
        if (ACCOUNT == null) {
            ACCOUNT = "";
        }
        ImageView btnPower = (ImageView) findViewById(R.id.btnPower);
        txtHeader = (TextView)findViewById(R.id.txtHeader);
        // The switch below sets the text again in every case, default included, so the final title
        // always comes from there.
        txtHeader.setText(Utils.fromHtml("Documents"+(ACCOUNT != null && !ACCOUNT.isEmpty() ?" ["+ACCOUNT+"]":"")));
        btnPower.setOnClickListener(view -> Out());
        // Example: DOC_TYPE "PARK" with ACCOUNT "C100" gives "Park Sale [C100]", and an empty
        // ACCOUNT drops the bracket part. ORDER_OPEN and ORDER_QUOT share one title, ORDER_PICK
        // never shows the account, and FOR_RETURN falls to the default "Document".
        switch (DOC_TYPE){
            case "PARK":
                txtHeader.setText(Utils.fromHtml("Park Sale"+(!ACCOUNT.isEmpty() ?" ["+ACCOUNT+"]":"")));
                break;
            case "INVOICE":
                txtHeader.setText(Utils.fromHtml("Sale / Return"+(!ACCOUNT.isEmpty() ?" ["+ACCOUNT+"]":"")));
                break;
            case "RECUR":
                txtHeader.setText(Utils.fromHtml("Recurring Invoice"+(!ACCOUNT.isEmpty() ?" ["+ACCOUNT+"]":"")));
                break;
            case "ORDER_OPEN":
            case "ORDER_QUOT":
                txtHeader.setText(Utils.fromHtml("Order / Quotation"+(!ACCOUNT.isEmpty() ?" ["+ACCOUNT+"]":"")));
                break;
            case "ORDER_PICK":
                txtHeader.setText(Utils.fromHtml("Order / Quotation Picking"));
                break;
            case "GRV":
                txtHeader.setText(Utils.fromHtml("GRV"+(!ACCOUNT.isEmpty() ?" ["+ACCOUNT+"]":"")));
                break;

            default:
                txtHeader.setText(Utils.fromHtml("Document"+(!ACCOUNT.isEmpty() ?" ["+ACCOUNT+"]":"")));

        }
    }

    /**
     * Must run before the first search result arrives, because ShowRecords writes MessageEmpty and
     * toggles EmptyView.
     */
    void loadEmpty_Controls() {
        EmptyView = findViewById(R.id.EmptyForm);
        MessageEmpty = findViewById(R.id.txtEmpty);
    }

    /**
     * Rebuilds the empty-state hint on every call and shows either the list or the empty view;
     * show is true when the search returned at least one row.
     */
    private void ShowRecords(boolean show) {
        String message = "";

        // The barcode length and start position come from keys 76 and 77 of USER_TIL_Param. For
        // example, if key 76 holds "8", the hint says the length should be 8.
        int barcodeDOClength = Utils.String2Int(Utils.Number_Map_String(
                GENESIS.USER_TIL_Param, 76));//* Doc Length
        int barcodeDOCstart = Utils.String2Int(Utils.Number_Map_String(
                GENESIS.USER_TIL_Param, 77));//* Start Position
        message = "No Record Found<br/>" +
                "* Document Number Length Should Be <b>" + barcodeDOClength + "</b>"+
                " On Barcode" + "<br/>" +
                "* Document Number's Start Position <b>" + barcodeDOCstart + "</b>"+
                " On Barcode" + "<br/>" +
                "* Document has to exist."
        ;
        // Adds the rule lines for DOC_TYPE. INVOICE, RECUR, FOR_RETURN and any other type use the
        // default lines (sale invoice and customer). ACCOUNT is inserted as it is, so an empty
        // account gives an empty bold part.
        switch (DOC_TYPE){
            case "PARK":
                message += "<br/>" +
                        "* Document status has to be <b>active</b>" + "<br/>" +
                        " * Document has to exist for Customer <b>" + ACCOUNT + "</b>."
                ;
                break;
            case "ORDER_OPEN":
                message += "<br/>" +
                        "* Document status has to be <b>Open</b>"
                ;
                break;
            case "ORDER_QUOT":
                message += "<br/>" +
                        "* Document status has to be <b>Ready for invoicing</b>/<b>Partial Invoiced</b>"
                ;
                break;
            case "ORDER_PICK":
                message += "<br/>" +
                        "* Document status has to be" +
                            " <b>Ready for picking</b>/<b>Partial Invoiced</b>"
                ;
                break;
            case "GRV":
                message += "<br/>" +
                        "* Document status has to be <b>Closed</b>" + "<br/>" +
                        " * Document has to exist for Supplier <b>" + ACCOUNT + "</b>."
                ;
                break;
            default:
                message += "<br/>" +
                        "* Document has to be Sale Invoice" + "<br/>" +
                        " * Document has to exist for Customer <b>" + ACCOUNT + "</b>."
                ;
                break;

        }

        // The text is set even when show is true, so it is already in place when a later search
        // comes back empty.
        MessageEmpty.setText(Utils.fromHtml(message));
        if (show) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Clears the words, both dates and SALE_REP, puts the warehouse and sales rep spinners on
     * index 0, and reloads page 1. The status and origin spinners keep their selection. Index 0 is
     * "All" unless a list was built with a single entry ("My Warehouse" or "Default"), in which
     * case that entry stays selected.
     */
    protected void ResetSearch(){
        try {
            query = "";
            // RefreshMethod takes the rep from the spinner, not from SALE_REP, so clearing the
            // field here does not change the filter of the next search.
            SALE_REP = "";
            edtWords.setText("");
            edtTransDate.setText("");
            edtDeliveryDate.setText("");
            spSalesRep.setSelection(0);
            spWH.setSelection(0);
            // An exception in any step skips the remaining steps, refresh included. It is only
            // filled in, not shown to the user.
            RefreshMethod(1);
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Binds the filter views, attaches their listeners, reads the branch parameters, fills the
     * spinners and runs the first search. It needs INI (for DOC_TYPE and query) and the session
     * and SALE_REP set in onCreate.
     */
    void loadMain_Controls() {
        edtWords = findViewById(R.id.edtWords);
        edtTransDate = findViewById(R.id.edtTransDate);
        edtDeliveryDate = findViewById(R.id.edtDeliveryDate);
        TextInputLayout vwTransDate = findViewById(R.id.vwTransDate);
        TextInputLayout vwDeliveryDate = findViewById(R.id.vwDeliveryDate);
        listDoc = findViewById(R.id.lstEvents);
        vwPager = findViewById(R.id.pagePager);
        spSalesRep = findViewById(R.id.spSalesRep);
        spWH = findViewById(R.id.spWH);
        spOrigin = findViewById(R.id.spOrigin);
        spStatus = findViewById(R.id.spStatus);
        swipeRefreshLayout = findViewById(R.id.swiperefresh);
        txtFooter = findViewById(R.id.txtFooter);
        Button btnReset = findViewById(R.id.btnReset);
        // A click resets the filters. A long click runs actImportRecord, the only place in this
        // class that starts an import.
        btnReset.setOnClickListener(view -> ResetSearch());
        btnReset.setOnLongClickListener(view -> {
            actImportRecord();
            return true;
        });
        View tblFilter = findViewById(R.id.tblFilter);

        // The layout manager has to be set before RefreshMethod attaches an adapter, or the
        // RecyclerView lays out no rows.
        listDoc.setLayoutManager(new LinearLayoutManager(this));
        listDoc.setItemAnimator(new DefaultItemAnimator());
        // Any spinner change reloads page 1, because a new filter can leave fewer pages than the
        // current one. Android also reports the first selection after setAdapter, which adds
        // refreshes at start-up; each new RefreshMethod disposes the search before it.
        spWH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spSalesRep.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spOrigin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                RefreshMethod(1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The spinner is stopped at once because RefreshMethod shows its own progress through
        // StatusView. last_page reloads the page being viewed.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            swipeRefreshLayout.setRefreshing(false);
            RefreshMethod(last_page);
        });
        // Only ACTION_DOWN of Enter or Search starts a search. Returning true consumes that key so
        // the field does not handle it too; any other key returns false and types as usual.
        edtWords.setOnKeyListener((v, keyCode, event) -> {
            if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                    (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_SEARCH)) {
                // The text is trimmed, so "  abc " searches for "abc".
                query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                RefreshMethod(1);
                return true;
            }
            return false;
        });
        // Prefills the field with the WORD extra, so the first search already uses it.
        edtWords.setText(query);
        // Opens the full keyboard dialog. Its result array holds the code at index 0, a message at
        // 1 and the typed word at 2, and only code "0" is taken as success.
        edtWords.setOnClickListener(view -> {
            try {
                Utils.OpenFullKeyboard(curActivity,
                        edtWords, true, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String code = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                String word = Utils.Number_Map_String(result, 2);
                                if (code.equalsIgnoreCase("0")) {
                                    edtWords.setText(word);
                                    query = word;
                                    RefreshMethod(1);
                                    // Focus returns to the field so the Enter key listener handles
                                    // the next search.
                                    edtWords.requestFocus();
                                } else curActivity.dlg.ErrorDialog(message);
                            }

                            @Override
                            public void onActionError(Throwable throwable) {
                                // Keyboard errors are shown with the same friendly wording as
                                // other failures.
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(throwable));
                            }
                        });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        // Date picker for TranDate, or DOCDATE in GRV mode. The current text is parsed with the
        // pattern yyyy/MM/dd to preselect a date, and the field hint becomes the picker title.
        edtTransDate.setOnClickListener(view -> {
            try {
                Date date = Utils.String2Date("yyyy/MM/dd",
                        Objects.requireNonNull(edtTransDate.getText()).toString());
                Utils.OpenDatePicker(curActivity,
                        Objects.requireNonNull(edtTransDate.getHint()).toString(),
                        "", date, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String code = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                String dateResult = Utils.Number_Map_String(result, 2);
                                if (code.equalsIgnoreCase("0")) {
                                    // The words are read again so that text typed but not yet sent
                                    // with Enter also goes into this refresh.
                                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                    // The date is written to the field before the refresh, because
                                    // RefreshMethod reads the field text, not this local value.
                                    edtTransDate.setText(dateResult);
                                    RefreshMethod(1);
                                } else curActivity.dlg.ErrorDialog(message);
                            }

                            // Errors raised by the picker produce no message.
                            @Override
                            public void onActionError(Throwable throwable) {

                            }
                        });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        // Same flow as the transaction date, for the field sent as DeliveryDate, or GRVDATE in GRV
        // mode.
        edtDeliveryDate.setOnClickListener(view -> {
            try {
                Date date = Utils.String2Date("yyyy/MM/dd",
                        Objects.requireNonNull(edtDeliveryDate.getText()).toString());
                Utils.OpenDatePicker(curActivity,
                        Objects.requireNonNull(edtDeliveryDate.getHint()).toString(),
                        "", date, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String code = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                String dateResult = Utils.Number_Map_String(result, 2);
                                if (code.equalsIgnoreCase("0")) {
                                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                                    edtDeliveryDate.setText(dateResult);
                                    RefreshMethod(1);
                                } else curActivity.dlg.ErrorDialog(message);
                            }

                            @Override
                            public void onActionError(Throwable throwable) {

                            }
                        });
            } catch (Exception e) {
                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        });

        // Both branch parameters are read here, so they are set before the first RefreshMethod
        // call at the end of this method.
        MULTIPLE_PICK = Utils.Number_Map_String(GENESIS.BR_Param, 185).equalsIgnoreCase("Y");
        ORDER_STATUS_OPEN = Utils.Number_Map_String(GENESIS.BR_Param, 181);
        // GRV mode hides the filter table and renames the date fields. RefreshMethod's GRV path
        // reads only the words, ACCOUNT and these two dates.
        if (DOC_TYPE.equalsIgnoreCase("GRV")){
            tblFilter.setVisibility(View.GONE);
            vwTransDate.setHint(Utils.fromHtml("Document Date"));
            vwDeliveryDate.setHint(Utils.fromHtml("GRV Date"));

        }else{
            tblFilter.setVisibility(View.VISIBLE);
            vwTransDate.setHint(Utils.fromHtml("Transaction Date"));
            vwDeliveryDate.setHint(Utils.fromHtml("Delivery Date"));
        }
        // Warehouse list by system setting 948. If it is not "Y", all branch warehouses are listed
        // with "All" (empty code) first. If it is "Y" and the user group is not ADM, the only
        // entry is session.DEFWH, so every search filters by it. If it is "Y" and the group is
        // ADM, the full list with "All" is used.
        List<SYSWH> wh = new ArrayList<>();
        //DEFWH
        if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
            wh = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            wh.add(0, new SYSWH("", "All"));
        }else{
            if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
                wh.add(0, new SYSWH(session.DEFWH, "My Warehouse(" + session.DEFWH + ")"));
            } else {
                wh = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                wh.add(0, new SYSWH("", "All"));
            }
        }

        // With no SALE_REP, the DB reps are listed with "All" (empty RepCode, so no filter) first.
        // Otherwise the only entry is "Default" with SALE_REP as its code, so RefreshMethod always
        // sends that rep.
        List<SysSalesRep> reps = new ArrayList<>();
        if (SALE_REP.isEmpty()) {
            reps = myDB.getSalesReps(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            reps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                    "", "All"));
        } else {
            reps.add(0, new SysSalesRep(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH,
                    SALE_REP, "Default"));
        }

        SpSysWHAdapter adapterWH = new SpSysWHAdapter(curActivity,
                R.layout.combo_item, R.id.txtTitle, wh);
        spWH.setAdapter(adapterWH);
        // The spinner is disabled whenever setting 948 is "Y", so the selection stays at index 0:
        // "All" for an ADM user, the user's DEFWH otherwise.
        spWH.setEnabled(!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y"));
        SpSaleRepsAdapter adapterSalesRep = new SpSaleRepsAdapter(curActivity,
                R.layout.combo_item, R.id.txtTitle, reps);
        spSalesRep.setAdapter(adapterSalesRep);

        // RefreshMethod runs the selected label through Utils.StripCode and sends the result as
        // DocOrigin, unless it is "ALL" or empty.
        String[] items = {
                "ALL",
                "GENESIS - Genesis Till",
                "ANDROID - Android Till",
                "GENCHAT - genChat Online Order",
                "B2B_APP - Bees App",
        };
        ArrayAdapter<String> adapterOrigin = new ArrayAdapter<>(curActivity,
                android.R.layout.simple_spinner_item,
                items);
        adapterOrigin.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spOrigin.setAdapter(adapterOrigin);

        switch (DOC_TYPE){
            case "GRV":
            {
                String[] values = {
                        "ALL",
                        "0 - OPEN",
                        "X - PARKED",
                        "P - PIN IMPORTED",
                        "W - WAITING PINS",
                        "V - PIN VERIFIED",
                        "R - READY.Auth",
                        "S - SCANNING",
                        "C - AUTHORIZED",
                        "T - SCAN DONE/OPEN"

                };
                ArrayAdapter<String> adapterStatus = new ArrayAdapter<>(
                        curActivity, android.R.layout.simple_spinner_item,
                        values);
                adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spStatus.setAdapter(adapterStatus);
                break;
            }
            case "ORDER_OPEN":
            case "ORDER_PICK":
            case "ORDER_QUOT":
            {
                String[] values = {
                        "ALL",
                        "0 - OPEN",
                        "1 - PICKING",
                        "2 - INVOICING",
                        "5 - PARTIAL INVOICE",
                        "6 - ON DELIVERY",
                        "9 - CLOSED"
                };
                ArrayAdapter<String> adapterStatus = new ArrayAdapter<>(
                        curActivity, android.R.layout.simple_spinner_item,
                        values);
                adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spStatus.setAdapter(adapterStatus);
                break;
            }

            default:
            {
                String[] values = {
                        "ALL",
                        "0 - OPEN",
                        "1 - PICKING",
                        "2 - INVOICING",
                        "5 - PARTIAL INVOICE",
                        "6 - ON DELIVERY",
                        "9 - CLOSED",
                        "A - ACTIVE",
                        "I - IMPORTED",
                };
                ArrayAdapter<String> adapterStatus = new ArrayAdapter<>(
                        curActivity, android.R.layout.simple_spinner_item,
                        values);
                adapterStatus.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spStatus.setAdapter(adapterStatus);
            }
        }

        // The first search runs only after every adapter is set, because RefreshMethod casts the
        // selected items to SYSWH and SysSalesRep.
        RefreshMethod(1);
        edtWords.requestFocus();
    }

    /**
     * Sets up in this order: the DB helpers, Binding, the session and default rep, INI, then the
     * views. Each step reads what the one before it set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_document);
        try {
            this.curActivity = this;
            // The DB singletons are fetched first because the sales rep lookup below and
            // loadMain_Controls both use myDB.
            myDB = hubDB.getInstance(this);
            DOCDB = documentDB.getInstance(curActivity);
            ACCDB = accountDB.getInstance(curActivity);

            Binding();

            // The session field has to be set before loadMain_Controls reads USERGROUP and DEFWH,
            // and before the first result uses VATINDICATOR.
            session = new LOCAL_SESSION(curActivity);
            // When system setting 959 is "Y", the default rep comes from the user's DEFSALESREP. A
            // second LOCAL_SESSION is created under the same name, so this block reads that one,
            // not the field.
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 959).equalsIgnoreCase("Y")) {
                LOCAL_SESSION session = new LOCAL_SESSION(curActivity);
                SysUser user = myDB.getSysUser(GENESIS.CurrentProfile.CO,
                        GENESIS.CurrentProfile.BRANCH, session.USERCODE);
                if (user != null && user.DEFSALESREP != null) {
                    SALE_REP = user.DEFSALESREP;
                }
                // Falls back to the session's SALESREP when the user is missing or has no default
                // rep. For example, a DEFSALESREP of "" leads to session.SALESREP.
                if (SALE_REP == null || SALE_REP.isEmpty()) {
                    SALE_REP = session.SALESREP;
                }
            }

            // INI needs curActivity and the DB helpers. If it finished the activity for lack of a
            // profile, the early return skips building the views.
            INI();
            if (GENESIS.CurrentProfile == null) {
                return;
            }
            loadHeader_Controls();
            loadEmpty_Controls();
            loadMain_Controls();
        } catch (Exception e) {
            // Any setup exception is shown as a friendly error, and the activity stays open.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }


    /**
     * Back goes through Out, so it also returns RESULT_OK with Status "0" instead of the default
     * cancelled result.
     */
    @Override
    public void onBackPressed() {
        Out();
    }

    /**
     * Pending searches and imports are disposed before super.onDestroy, so no onNext touches views
     * that are being released. Errors from closing myDB are ignored.
     */
    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
        try {
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }

    /**
     * Writes the footer and rebuilds the pager buttons around currentPage. Example: page 3 of 7
     * gives "<<" (to 1), "2", "3" in accent style, "4" and ">>" (to 7). Page 1 of 3 gives "1", "2"
     * and ">>".
     */
    private void ShowPagination(int currentPage, List<DOCHeader> data) {
        // When DOCDB reports no pages, the footer shows the number of rows in data and the pager
        // is emptied.
        if (DOCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();
            LinearLayout.LayoutParams mLParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,       // width
                    LinearLayout.LayoutParams.WRAP_CONTENT       // height
            );
            mLParams.setMargins(5, 5, 5, 5);            // left, top, right, bottom - require int
            if (DOCDB.TOTAL_PAGES > 0) {
                // With one page, or a currentPage past TOTAL_PAGES, the pager stays empty after
                // removeAllViews while the footer still shows PAGE_NUM/TOTAL_PAGES.
                if (DOCDB.TOTAL_PAGES != 1 && currentPage <= DOCDB.TOTAL_PAGES) {
                    // topPage limits the forward loop to currentPage + 1, so the window is at most
                    // one page on each side of the current page.
                    int topPage = currentPage + 2;
                    boolean isFirstPage = false;
                    // From page 2 on, "<<" to page 1 comes first, then the previous page. The loop
                    // runs once, for currentPage - 1, which is at least 1 here.
                    if (currentPage > 1) {
                        Button btnNew = new Button(curActivity);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(1);
                        btnNew.setText("<<");
                        btnNew.setHint("First Page");
                        // Each button stores its target page in its tag and the listener reads it
                        // from there, so one lambda serves every button.
                        btnNew.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btnNew);
                        int i = currentPage - 1;
                        while (i < currentPage) {
                            if (i > 0) {
                                btnNew = new Button(curActivity);
                                btnNew.setLayoutParams(mLParams);
                                btnNew.setTag(i);
                                btnNew.setText(String.valueOf(i));
                                btnNew.setHint("Page " + i);
                                btnNew.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                                vwPager.addView(btnNew);
                            }
                            i++;
                        }
                    } else {
                        isFirstPage = true;
                    }
                    // Whichever branch runs, the current page is added as an accent-styled button
                    // without a click listener, so tapping it does nothing.
                    if (isFirstPage) {
                        Button btnNew = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(currentPage);
                        btnNew.setText(String.valueOf(currentPage));
                        btnNew.setHint("Page " + currentPage);
                        vwPager.addView(btnNew);
                    } else if (currentPage == DOCDB.TOTAL_PAGES) {
                        Button btnNew = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(currentPage);
                        btnNew.setText(String.valueOf(currentPage));
                        btnNew.setHint("Page " + currentPage);
                        vwPager.addView(btnNew);
                    } else {
                        Button btnNew = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(currentPage);
                        btnNew.setText(String.valueOf(currentPage));
                        btnNew.setHint("Page " + currentPage);
                        vwPager.addView(btnNew);
                    }
                    // Adds only currentPage + 1, and only if it exists. Example: page 7 of 7 adds
                    // no next button and no ">>".
                    int i = currentPage + 1;
                    while (i < topPage) {
                        if (i <= DOCDB.TOTAL_PAGES) {
                            Button btnNew = new Button(curActivity);
                            btnNew.setLayoutParams(mLParams);
                            btnNew.setTag(i);
                            btnNew.setText(String.valueOf(i));
                            btnNew.setHint("Page " + i);
                            btnNew.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(btnNew);
                        }
                        i++;
                    }
                    // ">>" carries TOTAL_PAGES as its tag and is left out on the last page.
                    if (currentPage < DOCDB.TOTAL_PAGES) {
                        Button btnNew = new Button(curActivity);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(DOCDB.TOTAL_PAGES);
                        btnNew.setText(">>");
                        btnNew.setHint("Last Page");
                        btnNew.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btnNew);
                    }
                }
            }
        } else {
            // Example: five rows with no page count gives "Records 5".
            txtFooter.setText(Utils.fromHtml("Records <b>" + data.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }
    /**
     * Same pager logic as ShowPagination, for GRV lists; it also reads DOCDB's TOTAL_PAGES and
     * PAGE_NUM, not the list.
     */
    private void ShowPagination_GRV(int currentPage, List<STKGRVHEAD> data) {
        // A zero or negative page count falls through to the row-count footer below.
        if (DOCDB.TOTAL_PAGES > 0) {
            txtFooter.setText(Utils.fromHtml("<b>" + DOCDB.PAGE_NUM + "/" + DOCDB.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();
            LinearLayout.LayoutParams mLParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,       // width
                    LinearLayout.LayoutParams.WRAP_CONTENT       // height
            );
            mLParams.setMargins(5, 5, 5, 5);            // left, top, right, bottom - require int
            if (DOCDB.TOTAL_PAGES > 0) {
                // Example: page 2 of 2 gives "<<", "1" and "2" in accent style, with no next
                // button and no ">>".
                if (DOCDB.TOTAL_PAGES != 1 && currentPage <= DOCDB.TOTAL_PAGES) {
                    int topPage = currentPage + 2;
                    boolean isFirstPage = false;
                    if (currentPage > 1) {
                        Button btnNew = new Button(curActivity);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(1);
                        btnNew.setText("<<");
                        btnNew.setHint("First Page");
                        btnNew.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btnNew);
                        int i = currentPage - 1;
                        while (i < currentPage) {
                            // Previous-page button for currentPage - 1; on page 2 that is page 1,
                            // the same target as "<<".
                            if (i > 0) {
                                btnNew = new Button(curActivity);
                                btnNew.setLayoutParams(mLParams);
                                btnNew.setTag(i);
                                btnNew.setText(String.valueOf(i));
                                btnNew.setHint("Page " + i);
                                btnNew.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                                vwPager.addView(btnNew);
                            }
                            i++;
                        }
                    } else {
                        isFirstPage = true;
                    }
                    // The current page button has no listener, so tapping it starts no refresh.
                    if (isFirstPage) {
                        Button btnNew = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(currentPage);
                        btnNew.setText(String.valueOf(currentPage));
                        btnNew.setHint("Page " + currentPage);
                        vwPager.addView(btnNew);
                    } else if (currentPage == DOCDB.TOTAL_PAGES) {
                        Button btnNew = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(currentPage);
                        btnNew.setText(String.valueOf(currentPage));
                        btnNew.setHint("Page " + currentPage);
                        vwPager.addView(btnNew);
                    } else {
                        Button btnNew = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(currentPage);
                        btnNew.setText(String.valueOf(currentPage));
                        btnNew.setHint("Page " + currentPage);
                        vwPager.addView(btnNew);
                    }
                    // At most one page after the current one is added, and none past TOTAL_PAGES.
                    int i = currentPage + 1;
                    while (i < topPage) {
                        if (i <= DOCDB.TOTAL_PAGES) {
                            Button btnNew = new Button(curActivity);
                            btnNew.setLayoutParams(mLParams);
                            btnNew.setTag(i);
                            btnNew.setText(String.valueOf(i));
                            btnNew.setHint("Page " + i);
                            btnNew.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(btnNew);
                        }
                        i++;
                    }
                    // ">>" jumps to TOTAL_PAGES and is only added before the last page.
                    if (currentPage < DOCDB.TOTAL_PAGES) {
                        Button btnNew = new Button(curActivity);
                        btnNew.setLayoutParams(mLParams);
                        btnNew.setTag(DOCDB.TOTAL_PAGES);
                        btnNew.setText(">>");
                        btnNew.setHint("Last Page");
                        btnNew.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                        vwPager.addView(btnNew);
                    }
                }
            }
        } else {
            txtFooter.setText(Utils.fromHtml("Records <b>" + data.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }
    /**
     * Loads one page (page is 1-based) of the documents that match DOC_TYPE and the current
     * filters on the single thread. It then rebuilds the list, the pager and the empty-state view on
     * the main thread.
     */
    private void RefreshMethod(final int page) {
        // Stored first so that pull to refresh reloads this page even if the search fails.
        last_page = page;
        // The branch is loaded once and kept for later refreshes; its GENCHATCO is passed to each
        // new header adapter.
        if (curBranch == null)
            curBranch = myDB.getSysBranch(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);

        // Both date fields are read as shown. For GRV they become DOCDATE and GRVDATE, otherwise
        // TranDate and DeliveryDate, and an empty field adds nothing.
        String TRANSDATE = Objects.requireNonNull(edtTransDate.getText()).toString();
        String DELIVERYDATE = Objects.requireNonNull(edtDeliveryDate.getText()).toString();
        if (query == null) query = "";
        // Disposing stops delivery of the previous result. The single-thread scheduler still runs
        // the searches one after another.
        if (searchDisposable != null) searchDisposable.dispose();
        // params is a new map on every call, so a filter the user has just cleared is never sent
        // again, and a search still running on the single thread keeps reading its own map.
        final HashMap<String, String> params = new HashMap<>();

        // GRV mode sends only ACCOUNT and the two dates; the spinners are not read. It searches
        // type STKGRV with status C and returns before the general path.
        if (DOC_TYPE.equalsIgnoreCase("GRV")){
            dlg.StatusView(true, "Loading Records...");
            params.put("Account", ACCOUNT);
            if (!TRANSDATE.isEmpty()) params.put("DOCDATE", TRANSDATE);
            if (!DELIVERYDATE.isEmpty()) params.put("GRVDATE", DELIVERYDATE);

            Observable.fromCallable(() -> DOCDB.searchSTKGRVHEADs(GENESIS.CurrentProfile.CO,
                            GENESIS.CurrentProfile.BRANCH,
                            new String[]{
                                    "STKGRV"
                            },
                            new String[]{
                                    "C"
                            },
                            query, params, page, pagemax))
                    .subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<List<STKGRVHEAD>>() {
                        // The subscription goes into disposables for onDestroy and into
                        // searchDisposable, so the next refresh can drop this one.
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            disposables.add(d);
                            searchDisposable = d;
                        }

                        @Override
                        public void onNext(@NonNull List<STKGRVHEAD> result) {
                            // The loading view is hidden before the views are rebuilt, so it also
                            // closes when building them throws.
                            dlg.StatusView(false, "");
                            try {
                                // The pager is drawn before the adapter is replaced. It uses
                                // DOCDB's page fields together with this page's list.
                                ShowPagination_GRV(page, result);
                                // A new adapter is built for every page, so each click listener
                                // indexes the list of the page it was built with.
                                objAdapter_GRV = new RecyclerSTKGRVAdapter(ACCDB, result,true);
                                listDoc.setAdapter(objAdapter_GRV);
                                objAdapter_GRV.setOnClickListner(new RecyclerSTKGRVAdapter.ClickListener() {
                                    @Override
                                    public void onItemClick(View v, int layoutPosition) {
                                        // layoutPosition indexes result, the list this adapter was
                                        // built from; a null row does nothing.
                                        STKGRVHEAD head = result.get(layoutPosition);
                                        if (head != null){
                                            try {
                                                Intent intent = new Intent();
                                                intent.putExtra("Status", "0");
                                                // The chosen header goes back as the STKGRVHEAD
                                                // extra, with DOC_TYPE, so the caller can tell which
                                                // list it came from.
                                                intent.putExtra("STKGRVHEAD", head);
                                                intent.putExtra("DOC_TYPE", DOC_TYPE);
                                                setResult(Activity.RESULT_OK, intent);
                                                curActivity.finish();
                                            } catch (Exception e) {
                                                dlg.ErrorDialog(UserMessage.friendly(e));
                                            }
                                        }
                                    }

                                    @Override
                                    public void onEditClick(View v, int layoutPosition) {

                                    }

                                    @Override
                                    public void onDeleteClick(View v, int layoutPosition) {

                                    }

                                    @Override
                                    public void onPrintClick(View v, int layoutPosition) {

                                    }
                                });

                                // An empty page shows the empty view with the rule hints. A
                                // DBERROR text left by the search is then shown even when rows
                                // came back.
                                ShowRecords(!result.isEmpty());
                                if (!DOCDB.DBERROR.isEmpty())
                                    dlg.ErrorDialog(DOCDB.DBERROR);
                            } catch (Exception e) {
                                // When building the list fails, the empty view and an error
                                // replace the list.
                                ShowRecords(false);
                                dlg.StatusView(false, "");
                                dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // A failed search shows its friendly message. The list from the
                            // previous page stays on screen.
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
            // Ends GRV mode here, so none of the spinner filters below are added for GRV.
            return;
        }

        // Status comes from the selected label through Utils.StripCode; "ALL" or an empty code
        // adds no filter.
        if (spStatus.getSelectedItem() != null) {
            String val = Utils.StripCode(spStatus.getSelectedItem().toString());
            if (val != null && !val.isEmpty() && !val.equalsIgnoreCase("ALL")) {
                params.put("Status", val);
            }
        }
        if (spOrigin.getSelectedItem() != null) {
            String val = Utils.StripCode(spOrigin.getSelectedItem().toString());
            if (val != null && !val.isEmpty()&& !val.equalsIgnoreCase("ALL")) {
                params.put("DocOrigin", val);
            }
        }
        // The warehouse filter is added only for a non-empty WH code, so "All" (code "") leaves it
        // out.
        if (spWH.getSelectedItem() != null) {
            SYSWH item = (SYSWH) spWH.getSelectedItem();
            if (item != null) {
                if (item.WH != null && !item.WH.isEmpty())
                    params.put("WH", item.WH);
            }
        }
        // Likewise, the rep filter is added only for a non-empty RepCode; the "Default" entry
        // always carries SALE_REP.
        if (spSalesRep.getSelectedItem() != null) {
            SysSalesRep item = (SysSalesRep) spSalesRep.getSelectedItem();
            if (item != null) {
                if (item.RepCode != null && !item.RepCode.isEmpty())
                    params.put("SalesRep", item.RepCode);
            }
        }
        if (!TRANSDATE.isEmpty()) {
            params.put("TranDate", TRANSDATE);
        }
        if (!DELIVERYDATE.isEmpty()) {
            params.put("DeliveryDate", DELIVERYDATE);
        }

        // The loading view opens here for the non-GRV path; onNext closes it.
        dlg.StatusView(true, "Loading Records...");
        Observable.fromCallable(() -> {
                    switch (DOC_TYPE) {
                        // PARK searches the park headers of the company across branches, with
                        // statuses A and O, and no ACCOUNT argument.
                        case "PARK":
                            return DOCDB.searchParkDOCHeaders(GENESIS.CurrentProfile.CO,
                                    new String[]{
                                            "A",
                                            "O"
                                    },
                                    query, params, page, pagemax);
                        // FOR_RETURN is the only case that passes ACCOUNT: types POSCSH and POSASL
                        // with statuses O and 0.
                        case "FOR_RETURN":
                            return DOCDB.searchDOCHeaders(GENESIS.CurrentProfile.CO, ACCOUNT, new String[]{
                                            "POSCSH", "POSASL"
                                    }, new String[]{
                                            "O",
                                            "0",// OPEN
                                    }, query, params, page, pagemax);
                        // ORDER_OPEN passes an empty type array with statuses 0 and 1.
                        case "ORDER_OPEN":
                            return DOCDB.searchORDHeaders(GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    new String[]{

                                    },
                                    new String[]{
                                            "0",// OPEN
                                            "1",// PICKING
                                    },
                                    query, params, page, pagemax);
                        // ORDER_PICK builds its status set from ORDER_STATUS_OPEN and
                        // MULTIPLE_PICK. Example: "3" with multiple pick gives {3, 2, 5}, and
                        // without it {2, 3}. A value such as "4" with multiple pick gives {4, 2,
                        // 3, 5}.
                        case "ORDER_PICK": {
                            String[] type = {};
                            String[] status = {};
                            // Types DEBSOR and DEBQOT are set only when ORDER_STATUS_OPEN has a
                            // value; otherwise both arrays stay empty.
                            if (!ORDER_STATUS_OPEN.isEmpty()) {
                                type = new String[]{
                                        "DEBSOR",
                                        "DEBQOT"
                                };
                                // Each branch lists ORDER_STATUS_OPEN first and then the other
                                // codes among 2, 3 and 5, so no code appears twice.
                                if (MULTIPLE_PICK) {
                                    if (ORDER_STATUS_OPEN.equalsIgnoreCase("2")) {
                                        status = new String[]{
                                                ORDER_STATUS_OPEN,
                                                "3",// Ready for invoicing
                                                "5",// Partial Invoiced
                                        };
                                    } else if (ORDER_STATUS_OPEN.equalsIgnoreCase("3")) {
                                        status = new String[]{
                                                ORDER_STATUS_OPEN,
                                                "2",// Invoicing
                                                "5",// Partial Invoiced
                                        };
                                    }else if (ORDER_STATUS_OPEN.equalsIgnoreCase("5")) {
                                        status = new String[]{
                                                ORDER_STATUS_OPEN,
                                                "2",// Invoicing
                                                "3",// Ready for invoicing
                                        };
                                    } else {
                                        status = new String[]{
                                                ORDER_STATUS_OPEN,
                                                "2",// Invoicing
                                                "3",// Ready for invoicing
                                                "5",// Partial Invoiced
                                        };
                                    }
                                } else {
                                    // Without multiple pick only Invoicing and the configured open
                                    // status are searched; "2" then appears twice.
                                    status = new String[]{
                                            "2",// Invoicing
                                            ORDER_STATUS_OPEN,
                                    };
                                }
                            }
                            // HAS_PICKING is added inside the search callable, so only ORDER_PICK
                            // sends it. The next refresh starts from a new params map without it.
                            params.put("HAS_PICKING", "Y");

                            return DOCDB.searchORDHeaders(GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    type,
                                    status,
                                    query, params, page, pagemax);
                        }
                        // ORDER_QUOT sends HAS_INVOICE with statuses 3 and 5 and no type filter.
                        // Like HAS_PICKING, the flag goes into this call's own params map.
                        case "ORDER_QUOT": {
                            String[] type = {};
                            params.put("HAS_INVOICE", "Y");
                            return DOCDB.searchORDHeaders(GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH,
                                    type,
                                    new String[]{
                                            "3",// Ready for invoicing
                                            "5",// Partial Invoiced
                                    },
                                    query, params, page, pagemax);
                        }
                        // Every other DOC_TYPE (INVOICE, RECUR and so on) searches types POSCSH
                        // and POSASL with an empty status array and no account.
                        default:
                            return DOCDB.searchDOCHeaders(GENESIS.CurrentProfile.CO, new String[]{
                                    "POSCSH", "POSASL"
                            }, new String[]{
                            }, query, params, page, pagemax);
                    }
                })
                .subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DOCHeader>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Registered the same way as the GRV search, so onDestroy and the next
                        // refresh can each stop it.
                        disposables.add(d);
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<DOCHeader> result) {
                        // Closing the loading view first means it also closes when the rebuild
                        // below throws.
                        dlg.StatusView(false, "");
                        try {
                            ShowPagination(page, result);
                            // The adapter gets the session's VAT indicator and the branch's
                            // GENCHATCO, or "" when the branch could not be loaded.
                            objAdapter = new RecyclerDOCHeadersAdapter(result,
                                    session.VATINDICATOR,
                                    (curBranch != null ? curBranch.GENCHATCO: ""),
                                    true,
                                    false,
                                    false
                            );
                            listDoc.setAdapter(objAdapter);
                            objAdapter.setOnClickListner(new RecyclerDOCHeadersAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View v, int layoutPosition) {
                                    // The row is taken from this page's result list by its layout
                                    // position; null rows are ignored.
                                    DOCHeader head = result.get(layoutPosition);
                                    if (head != null){
                                        try {
                                            Intent intent = new Intent();
                                            intent.putExtra("Status", "0");
                                            // A row tap returns the header as the DOCHEADER extra,
                                            // with DOC_TYPE and Status "0", and closes the screen.
                                            intent.putExtra("DOCHEADER", head);
                                            intent.putExtra("DOC_TYPE", DOC_TYPE);
                                            setResult(Activity.RESULT_OK, intent);
                                            curActivity.finish();
                                        } catch (Exception e) {
                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }
                                }

                                @Override
                                public void onEditClick(View v, int layoutPosition) {

                                }

                                @Override
                                public void onDeleteClick(View v, int layoutPosition) {

                                }

                                @Override
                                public void onPrintClick(View v, int layoutPosition) {

                                }
                            });


                            // The empty view replaces the list when the page has no rows. DBERROR,
                            // left on DOCDB by the search, is shown even if rows were found.
                            ShowRecords(!result.isEmpty());
                            if (!DOCDB.DBERROR.isEmpty())
                                dlg.ErrorDialog(DOCDB.DBERROR);
                        } catch (Exception e) {
                            // A failure while building the list shows the empty view and the error
                            // instead.
                            ShowRecords(false);
                            dlg.StatusView(false, "");
                            dlg.ErrorDialog(UserMessage.friendly(e));
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // A failed search only shows its friendly message; the list and pager keep
                        // their previous content.
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    /**
     * Copies the tables for DOC_TYPE from the server into the local database on the io scheduler.
     * The result array holds code 0 ("0" Done, "X" with the collected messages, "E-0006" on no
     * profile or an exception) and the message at 1. The main thread then shows the outcome.
     */
    void actImportRecord() {
        try {
            // The status view opens before the callable starts; each stage then updates its text
            // through publishStatus.
            curActivity.dlg.StatusView(true, "Sync DB...");
            Observable.fromCallable(() -> {
                SparseArray<String> result = new SparseArray<>();
                try {
                    String status = "0";
                    String message = "";

                    // Without a registered profile nothing is requested, and the code E-0006 comes
                    // back with the message.
                    if (GENESIS.CurrentProfile == null) {
                        result.put(0, "E-0006");
                        result.put(1, "Sorry, App is Not Registered!");
                        return result;
                    }

                    // The current license-skip flag is saved and set to "Y" for the import. The
                    // value saved here is put back after all stages.
                    String skipLic = GENESIS.API_LICENSE_SKIP;
                    GENESIS.API_LICENSE_SKIP = "Y";

                    // Company and branch are sent upper-cased, and they also fill CO and branch on
                    // rows that arrive with an empty CO.
                    String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                    String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                    // Every endpoint below is joined onto the server URL plus "V2".
                    String API = GENESIS.connection.ServerURL + "V2";

                    GENESIS.connection.getMainPostObject();
                    String url;
                    ListMultimap<String, String> params;
                    JsonObject jResponse;
                    // History window from system setting 250, in days. For example, 30 makes
                    // erpDate 30 days before now, and it is sent as valid_history formatted by
                    // GENESIS.dateFormat.
                    int VALID_HISTORY = Utils.String2Int(
                            Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 250));
                    Date erpDate = Utils.IncrementDay(new Date(), (VALID_HISTORY * (-1)));

                    // page is kept as a String because it is sent as a request parameter. pagemax
                    // is 2000 rows per request, not the 10 of the local list.
                    String page = "1";
                    String pagemax = String.valueOf(2000);
                    // pages starts at 1, so the first request of each stage shows "[1]*2000" with
                    // no total until the server reports TOTAL_PAGES.
                    int pages = 1;
                    boolean HAS_ERROR = false;

                    // GRV imports five stages in a row: headers, lines, average costs, discounts
                    // and log. Each stage restarts its own paging.
                    if (DOC_TYPE.equalsIgnoreCase("GRV")) {
                        //********************** GRV HEADERS *************
                        curActivity.dlg.publishStatus("Importing <strong>Open GRVs</strong>...");
                        // Requests pages until the next page passes TOTAL_PAGES or a failure sets
                        // HAS_ERROR. Example: a server reporting 3 pages returns PAGE 1, 2 and 3;
                        // page then becomes "4", which is greater than 3, and the loop ends.
                        do {
                            // With 3 known pages on the second request, the status reads "GRV(s)
                            // [2/3]*2000".
                            curActivity.dlg.publishStatus("Importing <strong>GRV(s) ["
                                    + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                            url = Utils.CombineURL(API, "LOCAL-STOCK/STKGRV");
                            // A new multimap per request, so the page parameter of an earlier
                            // request is never sent again.
                            params = ArrayListMultimap.create();

                            params.put("co", CO);
                            params.put("branch", BRANCH);
                            params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                            params.put("page", page);
                            params.put("pagemax", pagemax);
                            params.put("pagination", "Y");
                            // The global parameters are added last, after the stage's own keys.
                            params = GENESIS.connection.AddGlobalParams(params, false);
                            jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                            // A null response ends this stage and adds a line to message, so the
                            // final result is an error rather than "Done".
                            if (jResponse == null) {
                                HAS_ERROR = true;
                                message += "[STKGRVHEAD]No answer from the server.<br/>";
                            } else {
                                // CODE "0" means success. Any other code records the server's
                                // MESSAGE and stops this stage.
                                status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                if (status.equalsIgnoreCase("0")) {
                                    // A success without a RESULT array sets HAS_ERROR and stops
                                    // this stage, but it adds no text to message.
                                    if (jResponse.get("RESULT") instanceof JsonArray) {
                                        JsonArray records = jResponse.getAsJsonArray("RESULT");
                                        // The page count is taken from each response, so a total
                                        // that changes between pages also changes when the loop
                                        // stops.
                                        pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                        ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                        int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                        for (int i = 0; i < records.size(); i++) {
                                            JsonObject ss = records.get(i).getAsJsonObject();
                                            if (ss != null) {
                                                // Rows with an empty GRVNO are skipped.
                                                STKGRVHEAD docHeader = JSONObjectConvert.JSON2GRVHEAD(ss);
                                                if (!docHeader.GRVNO.isEmpty()) {
                                                    // Rows that come without a company get the profile's
                                                    // CO and branch before saving.
                                                    if (docHeader.CO.isEmpty()) {
                                                        docHeader.CO = CO;
                                                        docHeader.Branch = BRANCH;
                                                    }
                                                    // A failed local save adds a line to message but
                                                    // does not stop the loop, so later rows and pages
                                                    // are still saved.
                                                    boolean DB = DOCDB.updateSTKGRVHEAD(docHeader, true);
                                                    if (!DB) {
                                                        message += "Failed Local Save GRV <strong>" + docHeader.GRVNO
                                                                + "(" + docHeader.TXTP + ")"
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                        }
                                        // The next page follows the PAGE the server answered with,
                                        // not the page that was requested.
                                        page = String.valueOf(cur_page + 1);

                                    } else {
                                        HAS_ERROR = true;
                                    }
                                } else {
                                    // The server's MESSAGE is prefixed with the table name, so the
                                    // final dialog shows which stage failed.
                                    HAS_ERROR = true;
                                    message += "[STKGRVHEAD]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                }
                            }
                        } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                        //********************** GRV LINES *************
                        page = "1";
                        // Paging and the error flag are reset, so lines are imported even if the
                        // header stage stopped early.
                        pages = 1;
                        HAS_ERROR = false;
                        do {
                            curActivity.dlg.publishStatus("Importing <strong>GRV Line(s) ["
                                    + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                            // GRV lines use the same paging, history window and parameters as the
                            // headers.
                            url = Utils.CombineURL(API, "LOCAL-STOCK/STKGRV-DETAILS");
                            params = ArrayListMultimap.create();

                            params.put("co", CO);
                            params.put("branch", BRANCH);
                            params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                            params.put("page", page);
                            params.put("pagemax", pagemax);
                            params.put("pagination", "Y");
                            params = GENESIS.connection.AddGlobalParams(params, false);

                            jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                            if (jResponse == null) {
                                HAS_ERROR = true;
                                message += "[STKGRVDETL]No answer from the server.<br/>";
                            } else {
                                status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                if (status.equalsIgnoreCase("0")) {
                                    if (jResponse.get("RESULT") instanceof JsonArray) {
                                        JsonArray records = jResponse.getAsJsonArray("RESULT");
                                        pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                        ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                        int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                        for (int i = 0; i < records.size(); i++) {
                                            JsonObject ss = records.get(i).getAsJsonObject();
                                            if (ss != null) {
                                                STKGRVDETL obj = JSONObjectConvert.JSON2GRVDET(ss);
                                                // As with the headers, a line without GRVNO is
                                                // skipped and a blank CO takes the profile values.
                                                if (!obj.GRVNO.isEmpty()) {
                                                    if (obj.CO.isEmpty()) {
                                                        obj.CO = CO;
                                                        obj.Branch = BRANCH;
                                                    }
                                                    // A failed line save is reported by GRVNO and TXTP
                                                    // and the import goes on.
                                                    boolean DB = DOCDB.updateSTKGRVDETL(obj);
                                                    if (!DB) {
                                                        message += "Failed Local Save GRV Line <strong>" + obj.GRVNO
                                                                + "(" + obj.TXTP + ")"
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                        }
                                        // The next page again follows the server's PAGE value.
                                        page = String.valueOf(cur_page + 1);

                                    } else {
                                        HAS_ERROR = true;
                                    }
                                } else {
                                    HAS_ERROR = true;
                                    message += "[STKGRVDETL]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                }
                            }
                        } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                        //********************** GRV AVG COSTS *************
                        page = "1";
                        // Fresh paging for the average cost stage, independent of how the line
                        // stage ended.
                        pages = 1;
                        HAS_ERROR = false;
                        do {
                            curActivity.dlg.publishStatus("Importing <strong>GRV Avg Costs(s) ["
                                    + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                            // Average costs come from their own endpoint with the same parameter
                            // set.
                            url = Utils.CombineURL(API, "LOCAL-STOCK/STKGRVDAVGCOSTS");
                            params = ArrayListMultimap.create();

                            params.put("co", CO);
                            params.put("branch", BRANCH);
                            params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                            params.put("page", page);
                            params.put("pagemax", pagemax);
                            params.put("pagination", "Y");
                            params = GENESIS.connection.AddGlobalParams(params, false);

                            jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                            if (jResponse == null) {
                                HAS_ERROR = true;
                                message += "[STKGRVDAVGCOSTS]No answer from the server.<br/>";
                            } else {
                                status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                if (status.equalsIgnoreCase("0")) {
                                    if (jResponse.get("RESULT") instanceof JsonArray) {
                                        JsonArray records = jResponse.getAsJsonArray("RESULT");
                                        pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                        ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                        int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                        for (int i = 0; i < records.size(); i++) {
                                            JsonObject ss = records.get(i).getAsJsonObject();
                                            if (ss != null) {
                                                // Cost rows without GRVNO are dropped before saving.
                                                STKGRVDAvgCosts obj = JSONObjectConvert.JSON2GRVDCOSTS(ss);
                                                if (!obj.GRVNO.isEmpty()) {
                                                    if (obj.CO.isEmpty()) {
                                                        obj.CO = CO;
                                                        obj.Branch = BRANCH;
                                                    }
                                                    // A failed cost save adds a message line and does
                                                    // not stop the loop.
                                                    boolean DB = DOCDB.updateSTKGRVDAvgCosts(obj);
                                                    if (!DB) {
                                                        message += "Failed Local Save GRV Costs <strong>" + obj.GRVNO
                                                                + "(" + obj.TXTP + ")"
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                        }
                                        page = String.valueOf(cur_page + 1);

                                    } else {
                                        HAS_ERROR = true;
                                    }
                                } else {
                                    HAS_ERROR = true;
                                    message += "[STKGRVDAVGCOSTS]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                }
                            }
                        } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                        //********************** GRV DISCOUNTS *************
                        page = "1";
                        // Fresh paging for the discount stage.
                        pages = 1;
                        HAS_ERROR = false;
                        do {
                            curActivity.dlg.publishStatus("Importing <strong>GRV Disc(s) ["
                                    + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                            // Discounts come from their own endpoint with the same parameter set.
                            url = Utils.CombineURL(API, "LOCAL-STOCK/STKGRVDDISC");
                            params = ArrayListMultimap.create();

                            params.put("co", CO);
                            params.put("branch", BRANCH);
                            params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                            params.put("page", page);
                            params.put("pagemax", pagemax);
                            params.put("pagination", "Y");
                            params = GENESIS.connection.AddGlobalParams(params, false);

                            jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                            if (jResponse == null) {
                                HAS_ERROR = true;
                                message += "[STKGRVDDISC]No answer from the server.<br/>";
                            } else {
                                status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                if (status.equalsIgnoreCase("0")) {
                                    if (jResponse.get("RESULT") instanceof JsonArray) {
                                        JsonArray records = jResponse.getAsJsonArray("RESULT");
                                        pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                        ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                        int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                        for (int i = 0; i < records.size(); i++) {
                                            JsonObject ss = records.get(i).getAsJsonObject();
                                            if (ss != null) {
                                                // Discount rows without GRVNO are skipped, and the
                                                // rest get the profile's CO and branch when theirs
                                                // is blank.
                                                STKGRVDDISC obj = JSONObjectConvert.JSON2GRVDISC(ss);
                                                if (!obj.GRVNO.isEmpty()) {
                                                    if (obj.CO.isEmpty()) {
                                                        obj.CO = CO;
                                                        obj.Branch = BRANCH;
                                                    }
                                                    // A failed discount save is reported by GRVNO and
                                                    // TXTP.
                                                    boolean DB = DOCDB.updateSTKGRVDDISC(obj);
                                                    if (!DB) {
                                                        message += "Failed Local Save GRV Disc <strong>" + obj.GRVNO
                                                                + "(" + obj.TXTP + ")"
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                        }
                                        page = String.valueOf(cur_page + 1);

                                    } else {
                                        HAS_ERROR = true;
                                    }
                                } else {
                                    HAS_ERROR = true;
                                    message += "[STKGRVDDISC]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                }
                            }
                        } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                        //********************** GRV LOG *************
                        page = "1";
                        // Fresh paging for the log, the last GRV stage.
                        pages = 1;
                        HAS_ERROR = false;
                        do {
                            curActivity.dlg.publishStatus("Importing <strong>GRV Log ["
                                    + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                            // The log comes from its own endpoint with the same parameter set.
                            url = Utils.CombineURL(API, "LOCAL-STOCK/STKGLOG");
                            params = ArrayListMultimap.create();

                            params.put("co", CO);
                            params.put("branch", BRANCH);
                            params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                            params.put("page", page);
                            params.put("pagemax", pagemax);
                            params.put("pagination", "Y");
                            params = GENESIS.connection.AddGlobalParams(params, false);

                            jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                            if (jResponse == null) {
                                HAS_ERROR = true;
                                message += "[STKGLOG]No answer from the server.<br/>";
                            } else {
                                status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                if (status.equalsIgnoreCase("0")) {
                                    if (jResponse.get("RESULT") instanceof JsonArray) {
                                        JsonArray records = jResponse.getAsJsonArray("RESULT");
                                        pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                        ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                        int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                        for (int i = 0; i < records.size(); i++) {
                                            JsonObject ss = records.get(i).getAsJsonObject();
                                            if (ss != null) {
                                                // Log rows without GRVNO are skipped before saving.
                                                STKGLOG obj = JSONObjectConvert.JSON2GLOG(ss);
                                                if (!obj.GRVNO.isEmpty()) {
                                                    if (obj.CO.isEmpty()) {
                                                        obj.CO = CO;
                                                        obj.Branch = BRANCH;
                                                    }
                                                    // A failed log save adds a message line and the loop
                                                    // continues.
                                                    boolean DB = DOCDB.updateSTKGLOG(obj);
                                                    if (!DB) {
                                                        message += "Failed Local Save GRV Log <strong>" + obj.GRVNO
                                                                + "(" + obj.TXTP + ")"
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                        }
                                        page = String.valueOf(cur_page + 1);

                                    } else {
                                        HAS_ERROR = true;
                                    }
                                } else {
                                    HAS_ERROR = true;
                                    message += "[STKGLOG]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                }
                            }
                        } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                        //********************** END GRV *************
                    }else {
                        // PARK imports headers, serials and lines. These requests carry no
                        // valid_history, so the history setting does not limit them.
                        if (Objects.equals(DOC_TYPE, "PARK")) {
                            //********************** PARK HEADERS *************

                            curActivity.dlg.publishStatus("Importing <strong>Active Park Sales</strong>...");

                            // Paging starts at page 1 with one assumed page until the server
                            // reports more.
                            page = "1";
                            pages = 1;
                            HAS_ERROR = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Park Sale(s) ["
                                        + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                                // The park header endpoint gets only company, branch and paging
                                // parameters.
                                url = Utils.CombineURL(API, "LOCAL-STOCK/POSPARKHEADER");
                                params = ArrayListMultimap.create();

                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("page", page);
                                params.put("pagemax", pagemax);
                                params.put("pagination", "Y");
                                params = GENESIS.connection.AddGlobalParams(params, false);

                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                                if (jResponse == null) {
                                    HAS_ERROR = true;
                                    message += "[POSPARKHEADER]No answer from the server.<br/>";
                                } else {
                                    status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                            JsonArray records = jResponse.getAsJsonArray("RESULT");
                                            pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                            ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                            int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                            for (int i = 0; i < records.size(); i++) {
                                                JsonObject ss = records.get(i).getAsJsonObject();
                                                if (ss != null) {
                                                    DOCHeader docHeader = JSONObjectConvert.JSON2DOCHEAD(ss);
                                                    // Park headers without DocNo are skipped; the rest
                                                    // get the profile's CO and BRANCH when their CO is
                                                    // blank.
                                                    if (!docHeader.DocNo.isEmpty()) {
                                                        if (docHeader.CO.isEmpty()) {
                                                            docHeader.CO = CO;
                                                            docHeader.BRANCH = BRANCH;
                                                        }
                                                        // A failed park header save is reported by DocNo and
                                                        // TXTP, and the remaining rows are still processed.
                                                        boolean DB = DOCDB.updateParkDOCHeader(docHeader, true);
                                                        if (!DB) {
                                                            message += "Failed Local Save Park Sale <strong>" + docHeader.DocNo
                                                                    + "(" + docHeader.TXTP + ")"
                                                                    + "</strong>!<br/>";
                                                        }
                                                    }
                                                }
                                            }
                                            page = String.valueOf(cur_page + 1);

                                        } else {
                                            HAS_ERROR = true;
                                        }
                                    } else {
                                        HAS_ERROR = true;
                                        message += "[POSPARKHEADER]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                    }
                                }
                            } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                            //********************** PARK DOC SERIALS *************
                            page = "1";
                            // The serial stage starts afresh even if the header stage stopped on
                            // an error.
                            pages = 1;
                            HAS_ERROR = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Park Sale Serials ["
                                        + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                                // Park serials use the same parameter set as the park headers.
                                url = Utils.CombineURL(API, "LOCAL-STOCK/POSPARKSERIALS");
                                params = ArrayListMultimap.create();

                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("page", page);
                                params.put("pagemax", pagemax);
                                params.put("pagination", "Y");
                                params = GENESIS.connection.AddGlobalParams(params, false);

                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                                if (jResponse == null) {
                                    HAS_ERROR = true;
                                    message += "[POSPARKSERIALS]No answer from the server.<br/>";
                                } else {
                                    status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                            JsonArray records = jResponse.getAsJsonArray("RESULT");
                                            pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                            ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                            int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                            for (int i = 0; i < records.size(); i++) {
                                                JsonObject ss = records.get(i).getAsJsonObject();
                                                if (ss != null) {
                                                    // Serial rows without DOCNO are skipped.
                                                    TempSerials obj = JSONObjectConvert.JSON2DOCSERIALS(ss);
                                                    if (!obj.DOCNO.isEmpty()) {
                                                        if (obj.CO.isEmpty()) {
                                                            obj.CO = CO;
                                                            obj.BRANCH = BRANCH;
                                                        }
                                                        // A failed serial save is reported by line number
                                                        // and serial number.
                                                        boolean DB = DOCDB.updateParkDOCSerials(obj);
                                                        if (!DB) {
                                                            message += "Failed Local Save <strong>" + obj.LINENO
                                                                    + "(" + obj.SerialNo + ")"
                                                                    + "</strong>!<br/>";
                                                        }
                                                    }
                                                }
                                            }
                                            page = String.valueOf(cur_page + 1);

                                        } else {
                                            HAS_ERROR = true;
                                        }
                                    } else {
                                        HAS_ERROR = true;
                                        message += "[POSPARKSERIALS]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                    }
                                }
                            } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                            //********************** PARK LINES *************
                            page = "1";
                            // The line stage has its own paging and error flag.
                            pages = 1;
                            HAS_ERROR = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Park Sale Lines ["
                                        + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                                // Park lines use the same parameter set as the other park stages.
                                url = Utils.CombineURL(API, "LOCAL-STOCK/POSPARKDETAILS");
                                params = ArrayListMultimap.create();

                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("page", page);
                                params.put("pagemax", pagemax);
                                params.put("pagination", "Y");
                                params = GENESIS.connection.AddGlobalParams(params, false);

                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                                if (jResponse == null) {
                                    HAS_ERROR = true;
                                    message += "[POSPARKDETAILS]No answer from the server.<br/>";
                                } else {
                                    status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                            JsonArray records = jResponse.getAsJsonArray("RESULT");
                                            pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                            ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                            int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                            for (int i = 0; i < records.size(); i++) {
                                                JsonObject ss = records.get(i).getAsJsonObject();
                                                if (ss != null) {
                                                    // Lines without DocNo are skipped.
                                                    DOCDetails obj = JSONObjectConvert.JSON2DOCDET(ss);
                                                    if (!obj.DocNo.isEmpty()) {
                                                        if (obj.CO.isEmpty()) {
                                                            obj.CO = CO;
                                                            obj.BRANCH = BRANCH;
                                                        }
                                                        // A failed line save is reported by line number and
                                                        // stock code; the loop goes on.
                                                        boolean DB = DOCDB.updateParkDOCDetails(obj);
                                                        if (!DB) {
                                                            message += "Failed Local Save <strong>" + obj.LineNo
                                                                    + "(" + obj.StockCode + ")"
                                                                    + "</strong>!<br/>";
                                                        }
                                                    }
                                                }
                                            }
                                            page = String.valueOf(cur_page + 1);

                                        } else {
                                            HAS_ERROR = true;
                                        }
                                    } else {
                                        HAS_ERROR = true;
                                        message += "[POSPARKDETAILS]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                    }
                                }
                            } while (Utils.String2Int(page) <= pages && !HAS_ERROR);
                        } else if (Objects.equals(DOC_TYPE, "ORDER_OPEN")
                                || Objects.equals(DOC_TYPE, "ORDER_PICK")
                                || Objects.equals(DOC_TYPE, "ORDER_QUOT")) {
                            //********************** ORDER HEADERS *************
                            page = "1";
                            // The three order types share one import: headers, details, serials,
                            // imports and sizes, each limited by valid_history.
                            pages = 1;
                            HAS_ERROR = false;

                            // The first status message names the stage; the loop below replaces it
                            // with page counts.
                            curActivity.dlg.publishStatus("Importing <strong>Open Orders and Quotations</strong>...");

                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Order/Quotation(s) ["
                                        + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                                // Order headers use the same parameter set as the GRV stages,
                                // history window included.
                                url = Utils.CombineURL(API, "LOCAL-STOCK/ORDHEADER");
                                params = ArrayListMultimap.create();

                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                                params.put("page", page);
                                params.put("pagemax", pagemax);
                                params.put("pagination", "Y");
                                params = GENESIS.connection.AddGlobalParams(params, false);

                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                                if (jResponse == null) {
                                    HAS_ERROR = true;
                                    message += "[ORDHEADER]No answer from the server.<br/>";
                                } else {
                                    status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                            JsonArray records = jResponse.getAsJsonArray("RESULT");
                                            pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                            ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                            int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                            for (int i = 0; i < records.size(); i++) {
                                                JsonObject ss = records.get(i).getAsJsonObject();
                                                if (ss != null) {
                                                    DOCHeader docHeader = JSONObjectConvert.JSON2DOCHEAD(ss);
                                                    // Unlike the GRV and park stages, order rows are
                                                    // saved without a check on an empty document number;
                                                    // only a blank CO is filled.
                                                    if (docHeader.CO.isEmpty()) {
                                                        docHeader.CO = CO;
                                                        docHeader.BRANCH = BRANCH;
                                                    }
                                                    // The second argument is true, as in the GRV and
                                                    // park header saves.
                                                    boolean DB = DOCDB.updateORDHeader(docHeader, true);
                                                    if (!DB) {
                                                        message += "Failed Local Save Order/Quotation <strong>" + docHeader.DocNo
                                                                + "</strong>!<br/>";
                                                    }else{
                                                        // Each saved header is logged under the SAVE_ORDER
                                                        // tag as TXTP_DocNo.
                                                        Log.d("SAVE_ORDER", docHeader.TXTP +"_"+ docHeader.DocNo);
                                                    }
                                                }
                                            }
                                            page = String.valueOf(cur_page + 1);

                                        } else {
                                            HAS_ERROR = true;
                                        }
                                    } else {
                                        HAS_ERROR = true;
                                        message += "[ORDHEADER]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                    }
                                }
                            } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                            //********************** ORDER DETAILS *************
                            page = "1";
                            // Order details get fresh paging, so a header failure does not block
                            // them.
                            pages = 1;
                            HAS_ERROR = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Order Line(s) ["
                                        + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                                // Order lines use the same parameter set as the order headers.
                                url = Utils.CombineURL(API, "LOCAL-STOCK/ORDDETAILS");
                                params = ArrayListMultimap.create();

                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                                params.put("page", page);
                                params.put("pagemax", pagemax);
                                params.put("pagination", "Y");
                                params = GENESIS.connection.AddGlobalParams(params, false);

                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                                if (jResponse == null) {
                                    HAS_ERROR = true;
                                    message += "[ORDDETAILS]No answer from the server.<br/>";
                                } else {
                                    status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                            JsonArray records = jResponse.getAsJsonArray("RESULT");
                                            pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                            ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                            int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                            for (int i = 0; i < records.size(); i++) {
                                                JsonObject ss = records.get(i).getAsJsonObject();
                                                if (ss != null) {
                                                    DOCDetails obj = JSONObjectConvert.JSON2DOCDET(ss);
                                                    // Detail rows are saved whatever their DocNo; only a
                                                    // blank CO is replaced.
                                                    if (obj.CO.isEmpty()) {
                                                        obj.CO = CO;
                                                        obj.BRANCH = BRANCH;
                                                    }
                                                    // A failed detail save is reported by DocNo and the
                                                    // loop continues.
                                                    boolean DB = DOCDB.updateORDDetails(obj);
                                                    if (!DB) {
                                                        message += "Failed Local Save  Line <strong>" + obj.DocNo
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                            page = String.valueOf(cur_page + 1);

                                        } else {
                                            HAS_ERROR = true;
                                        }
                                    } else {
                                        HAS_ERROR = true;
                                        message += "[ORDDETAILS]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                    }
                                }
                            } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                            //********************** ORDER SERIALS *************
                            page = "1";
                            // Fresh paging for order serials.
                            pages = 1;
                            HAS_ERROR = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Order Serials(s) ["
                                        + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                                // Order serials use the same parameter set as the other order
                                // stages.
                                url = Utils.CombineURL(API, "LOCAL-STOCK/ORDSERIALS");
                                params = ArrayListMultimap.create();

                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                                params.put("page", page);
                                params.put("pagemax", pagemax);
                                params.put("pagination", "Y");
                                params = GENESIS.connection.AddGlobalParams(params, false);

                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                                if (jResponse == null) {
                                    HAS_ERROR = true;
                                    message += "[ORDSERIALS]No answer from the server.<br/>";
                                } else {
                                    status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                            JsonArray records = jResponse.getAsJsonArray("RESULT");
                                            pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                            ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                            int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                            for (int i = 0; i < records.size(); i++) {
                                                JsonObject ss = records.get(i).getAsJsonObject();
                                                if (ss != null) {
                                                    // Serial rows are saved without a document-number
                                                    // check, after a blank CO is filled.
                                                    TempSerials obj = JSONObjectConvert.JSON2DOCSERIALS(ss);
                                                    if (obj.CO.isEmpty()) {
                                                        obj.CO = CO;
                                                        obj.BRANCH = BRANCH;
                                                    }
                                                    // A failed serial save adds a line with its DOCNO.
                                                    boolean DB = DOCDB.updateORDSerials(obj);
                                                    if (!DB) {
                                                        message += "Failed Local Save Line <strong>" + obj.DOCNO
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                            page = String.valueOf(cur_page + 1);

                                        } else {
                                            HAS_ERROR = true;
                                        }
                                    } else {
                                        HAS_ERROR = true;
                                        message += "[ORDSERIALS]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                    }
                                }
                            } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                            //********************** ORDER IMPORTS *************
                            page = "1";
                            // Fresh paging for order imports.
                            pages = 1;
                            HAS_ERROR = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Order Import(s) ["
                                        + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                                // Order imports use the same parameter set as the other order
                                // stages.
                                url = Utils.CombineURL(API, "LOCAL-STOCK/ORDDOCIMPORTS");
                                params = ArrayListMultimap.create();

                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                                params.put("page", page);
                                params.put("pagemax", pagemax);
                                params.put("pagination", "Y");
                                params = GENESIS.connection.AddGlobalParams(params, false);

                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                                if (jResponse == null) {
                                    HAS_ERROR = true;
                                    message += "[ORDDOCIMPORTS]No answer from the server.<br/>";
                                } else {
                                    status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                            JsonArray records = jResponse.getAsJsonArray("RESULT");
                                            pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                            ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                            int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                            for (int i = 0; i < records.size(); i++) {
                                                JsonObject ss = records.get(i).getAsJsonObject();
                                                if (ss != null) {
                                                    // Import rows get the profile's CO and BRANCH when
                                                    // their CO is blank and are then saved.
                                                    DOCImports obj = JSONObjectConvert.JSON2DOCIMPORTS(ss);
                                                    if (obj.CO.isEmpty()) {
                                                        obj.CO = CO;
                                                        obj.BRANCH = BRANCH;
                                                    }
                                                    // A failed import save adds a line with its DOCNO
                                                    // and the loop continues.
                                                    boolean DB = DOCDB.updateORDImports(obj);
                                                    if (!DB) {
                                                        message += "Failed Local Save Line <strong>" + obj.DOCNO
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                            page = String.valueOf(cur_page + 1);

                                        } else {
                                            HAS_ERROR = true;
                                        }
                                    } else {
                                        HAS_ERROR = true;
                                        message += "[ORDDOCIMPORTS]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                    }
                                }
                            } while (Utils.String2Int(page) <= pages && !HAS_ERROR);

                            //********************** ORDER SIZES *************
                            page = "1";
                            // Fresh paging for order sizes, the last order stage.
                            pages = 1;
                            HAS_ERROR = false;
                            do {
                                curActivity.dlg.publishStatus("Importing <strong>Order Size(s) ["
                                        + page + (pages > 1 ? "/" + pages : "") + "]*" + pagemax + "</strong>...");
                                // Order sizes use the same parameter set as the other order
                                // stages.
                                url = Utils.CombineURL(API, "LOCAL-STOCK/ORDSIZES");
                                params = ArrayListMultimap.create();

                                params.put("co", CO);
                                params.put("branch", BRANCH);
                                params.put("valid_history", GENESIS.dateFormat.format(erpDate));
                                params.put("page", page);
                                params.put("pagemax", pagemax);
                                params.put("pagination", "Y");
                                params = GENESIS.connection.AddGlobalParams(params, false);

                                jResponse = GENESIS.connection.web.HttpRequestJsonObject(url, params, "");
                                if (jResponse == null) {
                                    HAS_ERROR = true;
                                    message += "[ORDSIZES]No answer from the server.<br/>";
                                } else {
                                    status = ObjectJsonUtils.JSON_String(jResponse, "CODE");

                                    if (status.equalsIgnoreCase("0")) {
                                        if (jResponse.get("RESULT") instanceof JsonArray) {
                                            JsonArray records = jResponse.getAsJsonArray("RESULT");
                                            pages = ObjectJsonUtils.JSON_Int(jResponse, "TOTAL_PAGES");

                                            ObjectJsonUtils.JSON_Int(jResponse, "RESULT_TOTAL");
                                            int cur_page = ObjectJsonUtils.JSON_Int(jResponse, "PAGE");

                                            for (int i = 0; i < records.size(); i++) {
                                                JsonObject ss = records.get(i).getAsJsonObject();
                                                if (ss != null) {
                                                    // Size rows get the profile's CO and BRANCH when
                                                    // their CO is blank, then they are saved.
                                                    DOCSizes obj = JSONObjectConvert.JSON2DOCSIZE(ss);
                                                    if (obj.CO.isEmpty()) {
                                                        obj.CO = CO;
                                                        obj.BRANCH = BRANCH;
                                                    }
                                                    // A failed size save adds a line with its DOCNO.
                                                    boolean DB = DOCDB.updateORDSizes(obj);
                                                    if (!DB) {
                                                        message += "Failed Local Save Line <strong>" + obj.DOCNO
                                                                + "</strong>!<br/>";
                                                    }
                                                }
                                            }
                                            page = String.valueOf(cur_page + 1);

                                        } else {
                                            HAS_ERROR = true;
                                        }
                                    } else {
                                        HAS_ERROR = true;
                                        message += "[ORDSIZES]" + ObjectJsonUtils.JSON_String(jResponse, "MESSAGE") + "<br/>";
                                    }
                                }
                            } while (Utils.String2Int(page) <= pages && !HAS_ERROR);
                        }
                    }

                    // The flag saved before the first request is put back once every stage for
                    // this DOC_TYPE has run.
                    GENESIS.API_LICENSE_SKIP = skipLic;

                    // An empty message gives code "0" and "Done". This is also the outcome when
                    // DOC_TYPE matched no import branch.
                    if (message.isEmpty()) {
                        result.put(0, "0");
                        result.put(1, "Done");
                    } else {
                        // Code "X" carries every collected line, from server messages and failed
                        // saves alike, as one HTML text.
                        result.put(0, "X");
                        result.put(1, message);
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    // Any exception ends the import with code E-0006 and the friendly text; index
                    // 2 is set to "".
                    result.put(0, "E-0006");
                    result.put(1, UserMessage.friendly(e));
                    result.put(2, "");
                }
                return result;

            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            // Kept in disposables, so onDestroy stops delivery of the import
                            // result; it is not tied to searchDisposable.
                            disposables.add(d);
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> result) {
                            try {
                                // The status view closes first, whatever the outcome.
                                curActivity.dlg.StatusView(false, "");
                                String code = Utils.Number_Map_String(result, 0);
                                String message = Utils.Number_Map_String(result, 1);
                                // An empty code is shown as an error. Code "0" shows a success
                                // dialog, and any other code (X or E-0006) shows an error with the
                                // message.
                                if (code.isEmpty()) curActivity.dlg.ErrorDialog(message);
                                else if (code.equalsIgnoreCase("0")) {
                                    // The list reloads page 1 only after the success dialog closes
                                    // or reports an error, so newly imported documents appear.
                                    curActivity.dlg.SuccessDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            RefreshMethod(1);
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            RefreshMethod(1);
                                        }
                                    });
                                } else
                                    curActivity.dlg.ErrorDialog(message);
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            // An exception while starting the import, before any background work, is shown as a
            // friendly error.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

    }

}
