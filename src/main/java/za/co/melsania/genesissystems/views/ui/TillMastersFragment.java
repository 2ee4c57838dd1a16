/*
 * Lists the till masters of the current company and branch. From this list the user can create or
 * edit tills, import them from the server, export them to CSV or as server triggers, close open
 * tills, and print, email or send cash-up reports. Most actions follow one pattern: a dialog or
 * listener gathers input, an RxJava callable does the database, network or report work on a
 * background scheduler, and a main-thread observer reads a SparseArray whose index 0 is a status
 * ("0" meaning success) and whose index 1 is a message. Several successful saves reload the
 * current page through RefreshMethod and register a one-off server work request named after the
 * app id. The controls are only wired after onCreateView has prepared the printer and parameters
 * off the main thread.
 */
package za.co.melsania.genesissystems.views.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.JSONObjectConvert;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.db.sysimgDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.REPImage;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.views.TillHistoryActivity;
import za.co.melsania.genesissystems.views.TillPickUpsActivity;
import za.co.melsania.genesissystems.views.TillStatsActivity;
import za.co.melsania.genesissystems.widgets.CoreFragment;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.adapter.RecyclerTillMasterAdapter;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;

/**
 * Fragment screen built on CoreFragment. The fields it uses but does not declare (curActivity,
 * myDB, DOCDB, STKDB, ACCDB, img_db, STATS, myPrinter, bgExecutor, mainHandler, last_page,
 * page_max, the pager and empty-state views) are inherited. onCreateView and the load methods
 * assign most of them, and every action below reads them, so an action started before onCreateView
 * has run would find them unset.
 */
public class TillMastersFragment extends CoreFragment {

    /**
     * Search box. Its text becomes the query only when the user presses Enter or Search, or
     * confirms the on-screen keyboard. Typing characters does not search on each keystroke.
     */
    private TextInputEditText edtWords;
    /**
     * Recycler view of till cards, laid out by the wrapping Flexbox manager set up in
     * loadMain_Controls.
     */
    private RecyclerView listDoc;
    /**
     * Replaced by a new adapter on every successful load, so the click listener attached to an
     * older adapter goes away with it.
     */
    RecyclerTillMasterAdapter objAdapter;

    //region ===== private variable =====
    String query = "";
    /**
     * Subscription of the most recent RefreshMethod load. It is disposed before a new load starts,
     * so the result of an earlier, slower search is not delivered after a newer one has been
     * requested.
     */
    private Disposable searchDisposable;

    //endregion ===== private variable =====

    final protected ActivityResultLauncher<Intent> launchActivity = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Handles results from the screens and viewers this fragment starts with
                // launchActivity: till history, till stats, pick-ups, and the viewers started
                // through Utils.OpenPDF and Utils.OpenFile. Only RESULT_OK with a data intent is
                // read; any other result is ignored without a message.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent returnedData = result.getData();
                    if (returnedData != null) {
                        Bundle extras = returnedData.getExtras();
                        String Status = "";
                        String MSG = "";
                        if (extras != null) {
                            if (extras.containsKey("Text")) {
                                extras.getString("Text");
                            }
                            if (extras.containsKey("Status")) {
                                Status = extras.getString("Status");
                            }
                            // "Message" and "MSG" both feed MSG. When both extras are present,
                            // "MSG" wins because it is read second.
                            if(extras.containsKey("Message")){
                                MSG = extras.getString("Message");
                            }
                            if(extras.containsKey("MSG")){
                                MSG = extras.getString("MSG");
                            }
                        }

                        // Status stays "" when the extra is missing, which matches no case, so
                        // nothing is shown. Example: a Status of " 0 " is trimmed to "0" and shows
                        // a success dialog, but only if MSG is non-empty.
                        switch (Objects.requireNonNull(Status).trim()) {
                            case "0":
                                if (!Objects.requireNonNull(MSG).isEmpty()) {
                                    curActivity.dlg.SuccessDialog(MSG);
                                }
                                break;
                            case "1":
                                if (!Objects.requireNonNull(MSG).isEmpty()) {
                                    curActivity.dlg.ErrorDialog(MSG);
                                }
                                break;
                            // "XX" is passed on upward. The host activity sets RESULT_OK with
                            // Status "XX" and an empty Message for its own caller, then finishes,
                            // so that caller receives the same code.
                            case "XX": {
                                Intent objIntent = new Intent();
                                objIntent.putExtra("Status", "XX");
                                objIntent.putExtra("Message", "");
                                curActivity.setResult(Activity.RESULT_OK, objIntent);
                                curActivity.finish();
                                break;
                            }
                        }
                    }
                }
            }
    );

    /**
     * Binds the empty-state panel and its text view used by ShowRecords. onCreateView calls this
     * before loadMain_Controls, so both views exist when the first load completes.
     */
    void loadEmpty_Controls(View v) {
        EmptyView = v.findViewById(R.id.EmptyForm);
        MessageEmpty = v.findViewById(R.id.txtEmpty);
    }

    /**
     * Wires the search box, list, pull-to-refresh and pager footer, then starts the first load of
     * page 1. Any exception during wiring is reported as a long toast prefixed "Window Error"
     * instead of a dialog.
     */
    void loadMain_Controls(View v) {
        try {
            ImageButton btnMenu = v.findViewById(R.id.btnMenu);
            btnMenu.setOnClickListener(v1 -> PageOptions());
            edtWords = v.findViewById(R.id.edtWords);
            listDoc = v.findViewById(R.id.lstEvents);
            swipeRefreshLayout = v.findViewById(R.id.swiperefresh);
            vwPager = v.findViewById(R.id.pagePager);
            txtFooter = v.findViewById(R.id.txtFooter);
            // Flexbox constants: direction 0 is ROW, wrap 1 is WRAP and justify 2 is CENTER. Cards
            // flow left to right, wrap onto new rows, and each row is centred.
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(v.getContext());
            layoutManager.setFlexDirection(0);
            layoutManager.setFlexWrap(1);
            layoutManager.setJustifyContent(2);
            listDoc.setLayoutManager(layoutManager);

            // The pull-to-refresh spinner is stopped at once because RefreshMethod shows its own
            // StatusView progress. The reload keeps both the current page (last_page) and the
            // current query.
            swipeRefreshLayout.setOnRefreshListener(() -> {
                swipeRefreshLayout.setRefreshing(false);
                RefreshMethod(last_page);
            });

            edtWords.setOnKeyListener((v12, keyCode, event) -> {
                // Only key-down of Enter, numpad Enter or Search starts a search. Returning true
                // consumes that key so the editor does not handle it as well; every other key
                // returns false and is handled normally.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && ((keyCode == KeyEvent.KEYCODE_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)
                        || (keyCode == KeyEvent.KEYCODE_SEARCH))) {
                    // The text is trimmed, so a box holding only spaces gives an empty query,
                    // which is passed as is to searchPOSTillMasters. A new search always starts at
                    // page 1 because the previous page number may not exist in the filtered
                    // result.
                    query = Objects.requireNonNull(edtWords.getText()).toString().trim();
                    RefreshMethod(1);
                    return true;
                }
                return false;
            });
            // query lives on the fragment rather than in the view, so when the view is rebuilt the
            // previous search text is put back into the box before the first load uses it.
            edtWords.setText(query);
            // Tapping the box opens the app's full on-screen keyboard. Its callback returns a
            // status at index 0, a message at index 1 and the typed text at index 2.
            edtWords.setOnClickListener(v12 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtWords, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String Status = Utils.Number_Map_String(result, 0);
                            String Message = Utils.Number_Map_String(result, 1);
                            String Text = Utils.Number_Map_String(result, 2);
                            // On status "0" the text is shown, becomes the query and reloads page
                            // 1. Any other status shows the keyboard's message as an error and
                            // leaves the existing query untouched.
                            if (Status.equalsIgnoreCase("0")) {
                                edtWords.setText(Text);
                                query = Text;
                                RefreshMethod(1);
                                edtWords.requestFocus();
                            } else {
                                curActivity.dlg.ErrorDialog(Message);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            // First load of the screen: page 1 with whatever query was restored above.
            RefreshMethod(1);
            edtWords.requestFocus();
        } catch (Exception e) {
            e.fillInStackTrace();
            Toast.makeText(getContext(), "Window Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    //region ===== PageOptions =====
    protected void PageOptions() {
        // Shows the screen menu using the shared dlg_profile_tasks layout, which provides buttons
        // btn1 to btn5. The fourth is hidden here and the others are relabelled as New Till,
        // Import Tills, Export To CSV and Export To Server.
        try {
            GenesisDialog objDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            objDialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = objDialog.findViewById(R.id.title);
            ImageButton btnClose = objDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> objDialog.dismiss());

            @SuppressLint("CutPasteId") Button btn1 = objDialog.findViewById(R.id.btn1);
            @SuppressLint("CutPasteId") Button btn2 = objDialog.findViewById(R.id.btn2);
            @SuppressLint("CutPasteId") Button btn3 = objDialog.findViewById(R.id.btn3);
            @SuppressLint("CutPasteId") Button btn4 = objDialog.findViewById(R.id.btn4);
            @SuppressLint("CutPasteId") Button btn5 = objDialog.findViewById(R.id.btn5);

            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(View.GONE);
            btn5.setVisibility(View.VISIBLE);

            btn1.setText(Utils.fromHtml("New Till"));
            btn2.setText(Utils.fromHtml("Import Tills"));
            btn3.setText(Utils.fromHtml("Export To CSV"));
            btn5.setText(Utils.fromHtml("Export To Server"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            btn1.setOnClickListener(v -> {
                objDialog.dismiss();
                // A null till tells EditItem to open the dialog in create mode.
                EditItem(null);
            });

            // A short tap merges server rows into the local till master table. The long press
            // below first empties the local table and then reloads it from the server.
            btn2.setOnClickListener(v -> {
                objDialog.dismiss();
                actImportRecord(false);
            });

            // Returning true marks the long press as handled, so the short-click action does not
            // also run.
            btn2.setOnLongClickListener(v -> {
                objDialog.dismiss();
                actImportRecord(true);
                return true;
            });

            btn3.setOnClickListener(v -> {
                objDialog.dismiss();
                actExportCSVRecord();
            });

            // Export To Server queues an UPDATE app trigger for each local till master ("TILL")
            // and for each till history row ("TILLCLOSE") of the current company and branch. The
            // triggers are keyed by till number and cash-up number. The work runs on the io
            // scheduler behind a status message.
            btn5.setOnClickListener(v -> {
                objDialog.dismiss();
                try {
                    curActivity.dlg.StatusView(true, "Creating export triggers...");
                    Observable.fromCallable(() -> {
                        SparseArray<String> myAction = new SparseArray<>();
                        try {
                            // Without a registered profile no trigger is created, and the result
                            // is E-0006 "This app is not registered."
                            if (GENESIS.CurrentProfile != null) {
                                HashMap<String, String> FLTDocParameters = new HashMap<>();
                                // Passes an empty status filter, empty search text and zeros for
                                // the page and page-size arguments.
                                List<POSTillMaster> LineItems = myDB.searchPOSTillMasters(GENESIS.CurrentProfile.CO
                                        , GENESIS.CurrentProfile.BRANCH
                                        , new String[]{}, "", 0, 0);
                                // One trigger per till, with CASHUPNO placed both in the cash-up
                                // slot and in the reference slot. Example: till "101" at cash-up 7
                                // produces a TILL/UPDATE trigger carrying "101", then "7" twice.
                                for (POSTillMaster line : LineItems) {
                                    //--post trigger
                                    myDB.createAppTrigger(
                                            line.CO, line.Branch, "TILL", "UPDATE",
                                            "", line.TILLNO,
                                            String.valueOf(line.CASHUPNO),
                                            "", "", String.valueOf(line.CASHUPNO), "");
                                }

                                // History rows are also read as POSTillMaster records; they go
                                // through the same trigger call but are tagged TILLCLOSE.
                                List<POSTillMaster> TillHistory = myDB.searchPOSTillHistories(GENESIS.CurrentProfile.CO
                                        , GENESIS.CurrentProfile.BRANCH
                                        , "", "", 0, 0);
                                for (POSTillMaster line : TillHistory) {
                                    //--post trigger
                                    myDB.createAppTrigger(
                                            line.CO, line.Branch, "TILLCLOSE", "UPDATE",
                                            "", line.TILLNO,
                                            String.valueOf(line.CASHUPNO),
                                            "", "", String.valueOf(line.CASHUPNO), "");
                                }
                                myAction.put(0, "0");
                                myAction.put(1, "Done");
                            } else {
                                myAction.put(0, "E-0006");
                                myAction.put(1, "This app is not registered.");
                            }
                        } catch (Exception e) {
                            // A failure part way through stops the loop. Triggers already created
                            // stay queued, the rest are not created, and the exception message
                            // comes back as E-0006.
                            e.fillInStackTrace();
                            myAction.put(0, "E-0006");
                            myAction.put(1, e.getMessage());
                            myAction.put(2, "");
                        }
                        return myAction;
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Observer<SparseArray<String>>() {
                                @Override
                                public void onSubscribe(@NonNull Disposable d) {
                                    //--none
                                }

                                @Override
                                public void onNext(@NonNull SparseArray<String> result) {
                                    try {
                                        curActivity.dlg.StatusView(false, "");
                                        String Status = Utils.Number_Map_String(result, 0);
                                        String Message = Utils.Number_Map_String(result, 1);
                                        // An empty status means index 0 was never filled. It is
                                        // shown as an error with whatever message is present.
                                        if (Status.isEmpty()) {
                                            curActivity.dlg.ErrorDialog(Message);
                                            return;
                                        }
                                        // On success the list reloads on the current page, and a
                                        // one-off server work request keyed by the app id is
                                        // registered. No success dialog is shown for this action.
                                        if (Status.equalsIgnoreCase("0")) {
                                            //--process serverside triggers
                                            RefreshMethod(last_page);
                                            Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                        } else {
                                            curActivity.dlg.ErrorDialog(Message);
                                        }
                                    } catch (Exception e) {
                                        curActivity.dlg.ErrorDialog(e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(@NonNull Throwable e) {
                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }

                                @Override
                                public void onComplete() {
                                    //--none
                                }
                            });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            title.setText(Utils.fromHtml("<b>Menu</b>"));
            objDialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    //endregion ===== PageOptions =====

    //region ===== actImportRecord =====
    void actImportRecord(boolean ClearDB) {
        // Downloads the company and branch's till master rows from the server with one SQL query,
        // saves each row into the local table, then removes duplicate till master and till history
        // rows. The work runs on the io scheduler. The result SparseArray is shown on the main
        // thread, and on success the list reloads from page 1 once the success dialog is closed.
        try {
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> myAction = new SparseArray<>();
                try {
                    if (GENESIS.CurrentProfile != null) {
                        // Temporarily skip license checks
                        String CurrentDLSSkip = GENESIS.API_LICENSE_SKIP;
                        // License checks are switched off for the import by setting the global
                        // skip flag to "Y". The previous value is kept in CurrentDLSSkip and
                        // written back after the duplicate clean-up.
                        GENESIS.API_LICENSE_SKIP = "Y";
                        // Company and branch are upper-cased. These values are used both in the
                        // WHERE clause and to fill rows that arrive without a company.
                        String CO = GENESIS.CurrentProfile.CO.toUpperCase();
                        String BRANCH = GENESIS.CurrentProfile.BRANCH.toUpperCase();
                        // Check Errors
                        StringBuilder ErrDB = new StringBuilder();
                        StringBuilder SuccessDB = new StringBuilder();
                        // ClearDB is true only for the long press. It empties the local table
                        // first, so tills absent on the server disappear locally; a short tap only
                        // adds or updates rows.
                        if (ClearDB) {
                            //The truncate and reload
                            myDB.clearPOSTillMaster();
                        }

                        //--Download remote till masters
                        curActivity.dlg.StatusView(true, ("Importing <strong>Till Masters</strong>..."));
                        StringBuilder SQL = new StringBuilder();
                        // Column list of the remote POSTillMaster query. Each returned row object
                        // is what JSON2TILL receives below.
                        SQL.append("SELECT [RECID], [CO], [BRANCH], [TILLNO], [CASHUPNO], [NAME], [STATUS], ");
                        SQL.append("[DOCPREFIX], [OPENFLOAT], [CLOSEFLOAT], [CASH], [CHEQUES], ");
                        SQL.append("[CREDITCARDS], [VOUCHERS], [TRANSFERS], [TENDERAMOUNT1], ");
                        SQL.append("[TENDERAMOUNT2], [TENDERAMOUNT3], [TENDERAMOUNT4], [CASHCOUNT], ");
                        SQL.append("[CHEQUESCOUNT], [CREDITCARDSCOUNT], [VOUCHERSCOUNT], [TRANSFERSCOUNT], ");
                        SQL.append("[TENDER1COUNT], [TENDER2COUNT], [TENDER3COUNT], [TENDER4COUNT], ");
                        SQL.append("[TENDERCODE1], [TENDERCODE2], [TENDERCODE3], [TENDERCODE4], ");
                        SQL.append("[PICKUPS], [PAYOUTS], [LASTCASHUPDATE], [LASTCASHUPTIME], [LASTTXTP], ");
                        SQL.append("[LASTDOCNO], [DTODATE], [DTOTIME], [DTOUSER], [DTOMACID], [TILLMESSAGE], ");
                        SQL.append("[SEALNO], [SEALSECURITY], [DEFAULTFLOAT], [VOIDCOUNT], [ROUNDINGUP], ");
                        SQL.append("[ROUNDINGDOWN], [CASHCOUNTGROSS], [UNLOCKKEY], [RELIEFTILL], ");
                        SQL.append("[TENDERFORM1], [TENDERFORM2], [TENDERFORM3], [TENDERFORM4], ");
                        SQL.append("[MANDISCOUNT], [MANTOTAL], [RETURNTILL], [RETURNVOUCHERS], [ADMINTILL], ");
                        SQL.append("[UNDEROVER], [SYSLOCK], [DEFAULTNAME], [PARKSALESONLY], [EXPRESSTILL], ");
                        SQL.append("[EXPRESSSTATUS], [TELLERTILL], [EXPRESSCALLTIME], [EXPRESSCALLTILL], ");
                        SQL.append("[WALLETS], [WALLETSCOUNT], [WALLETKEY], [WALLETPIN], [COFTILLNO], ");
                        SQL.append("[OFFLINETILL], [CASHIERID], [CASHDEVICE], [PARKSALESMAXLIMIT], ");
                        SQL.append("[CCYAMOUNT1], [CCYAMOUNT2], [CCYAMOUNT3], [CCYAMOUNT4], [CCYAMOUNT5], ");
                        SQL.append("[CCYCOUNT1], [CCYCOUNT2], [CCYCOUNT3], [CCYCOUNT4], [CCYCOUNT5], ");
                        SQL.append("[CCYCODE1], [CCYCODE2], [CCYCODE3], [CCYCODE4], [CCYCODE5], ");
                        SQL.append("[ENDPOINTURL], [BIOID], [OTLLICKEY] ");
                        // SQL Server's NOLOCK hint reads the table without waiting on other
                        // sessions' locks.
                        SQL.append(" FROM [POSTillMaster] WITH(NOLOCK) ");
                        // The filter is added only when both company and branch are non-empty; if
                        // either is empty, the query has no WHERE clause. Both values go through
                        // Utils.QuotedStr before being joined into the text.
                        if (!CO.isEmpty() && !BRANCH.isEmpty()) {
                            SQL.append(" WHERE [CO]=");
                            SQL.append(Utils.QuotedStr(CO));
                            SQL.append(" AND [BRANCH]=");
                            SQL.append(Utils.QuotedStr(BRANCH));
                            SQL.append(" ");
                        }
                        // The "T" and "" arguments are passed unchanged to GetSQLResultJson. A
                        // null response adds neither an error nor a success line, so the action
                        // ends with status "0" and the "nothing Found To Imported" message.
                        JsonObject result = GENESIS.connection.GetSQLResultJson(SQL.toString(), "T", "");
                        if (result != null) {
                            String Status = ObjectJsonUtils.JSON_String(result, "CODE");
                            // A CODE of "0" is success; any other code records the server's
                            // MESSAGE as the error. A success whose RESULT is not an array also
                            // ends in the nothing-found message.
                            if (Status.equalsIgnoreCase("0")) {
                                if (result.get("RESULT") instanceof JsonArray) {
                                    JsonArray dataArray = result.getAsJsonArray("RESULT");
                                    for (int i = 0; i < dataArray.size(); i++) {
                                        JsonObject item = dataArray.get(i).getAsJsonObject();
                                        if (item != null) {
                                            POSTillMaster localItem = JSONObjectConvert.JSON2TILL(item);
                                            // Rows without a till number are skipped. Rows without
                                            // a company get the profile's company and branch; a
                                            // row with a company keeps its own branch.
                                            if (!localItem.TILLNO.isEmpty()) {
                                                if (localItem.CO.isEmpty()) {
                                                    localItem.CO = CO;
                                                    localItem.Branch = BRANCH;
                                                }
                                                // A failed local save adds a line naming the till
                                                // but does not stop the loop, so the remaining rows
                                                // are still imported.
                                                if (!myDB.updatePOSTillMaster(localItem)) {
                                                    ErrDB.append("Failed Local Save <strong>")
                                                            .append(localItem.NAME)
                                                            .append("(").append(localItem.TILLNO).append(")")
                                                            .append("</strong>!<br/>");
                                                }
                                            }
                                        }
                                    }
                                    //---
                                    SuccessDB.append("Till Masters ")
                                            .append("<strong>").append(dataArray.size()).append("</strong>")
                                            .append(" Imported!<br/>");
                                }
                            } else {
                                ErrDB.append(ObjectJsonUtils.JSON_String(result, "MESSAGE"));
                            }
                        }
                        //Delete duplicates
                        myDB.deletePOSTillMaster_Duplicates();
                        // Runs after the till master clean-up, even though only till masters were
                        // downloaded.
                        myDB.deletePOSTillHistory_Duplicates();
                        // Restore license skip flag
                        GENESIS.API_LICENSE_SKIP = CurrentDLSSkip;
                        // Any collected error turns the whole result into status "X" with the
                        // error list, and the success count is then not shown. Example: 5 rows
                        // returned with 1 failed save gives "X" and only that failure line. Note
                        // that the success line counts every returned row, including skipped ones.
                        if (ErrDB.toString().isEmpty()) {
                            myAction.put(0, "0");
                            if (!SuccessDB.toString().isEmpty()) {
                                myAction.put(1, SuccessDB.toString());
                            } else {
                                myAction.put(1, "Done, nothing Found To Imported");
                            }
                        } else {
                            myAction.put(0, "X");
                            myAction.put(1, ErrDB.toString());
                        }
                    } else {
                        myAction.put(0, "E-0006");
                        myAction.put(1, "This app is not registered.");
                    }
                } catch (Exception e) {
                    e.fillInStackTrace();
                    // An unexpected failure returns E-0006 with the exception message, and an
                    // empty entry at index 2.
                    myAction.put(0, "E-0006");
                    myAction.put(1, e.getMessage());
                    myAction.put(2, "");
                }
                return myAction;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            //--none
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> result) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String Status = Utils.Number_Map_String(result, 0);
                                String Message = Utils.Number_Map_String(result, 1);
                                if (Status.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(Message);
                                    return;
                                }
                                // The list reloads from page 1 whether the success dialog closes
                                // normally or reports an error.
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
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            //--none
                        }
                    });
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    //endregion ===== actImportRecord =====

    //region ===== actExportCSVRecord =====
    private boolean hasFilePermission() {
        // Only the write permission is checked. actExportCSVRecord requests the read permission
        // together with it.
        int res = ContextCompat.checkSelfPermission(curActivity, WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Exports the company and branch's till masters to a CSV file through myDB, then opens the
     * exports folder once the success dialog closes. Without write permission it shows a toast,
     * requests both storage permissions and returns without exporting.
     */
    void actExportCSVRecord() {
        try {
            String[] perms = new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
            if (!hasFilePermission()) {
                Toast.makeText(curActivity, "Storage permission is required to continue.", Toast.LENGTH_LONG).show();
                ActivityCompat.requestPermissions(curActivity, perms, 1);
                return;
            }
            curActivity.dlg.StatusView(true, "Please wait...");
            Observable.fromCallable(() -> {
                SparseArray<String> myAction = new SparseArray<>();
                try {
                    // The SparseArray returned by the export is handed straight to the observer.
                    // It must use the same layout: status at 0, message at 1.
                    return myDB.exportPOSTillMastersToCSV(GENESIS.CurrentProfile.CO
                            , GENESIS.CurrentProfile.BRANCH
                            , new String[]{}, "", 1000);
                } catch (Exception e) {
                    e.fillInStackTrace();
                    myAction.put(0, "E-0006");
                    myAction.put(1, e.getMessage());
                    myAction.put(2, "");
                }
                return myAction;
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<SparseArray<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            //--none
                        }

                        @Override
                        public void onNext(@NonNull SparseArray<String> result) {
                            try {
                                curActivity.dlg.StatusView(false, "");
                                String Status = Utils.Number_Map_String(result, 0);
                                String Message = Utils.Number_Map_String(result, 1);
                                if (Status.isEmpty()) {
                                    curActivity.dlg.ErrorDialog(Message);
                                    return;
                                }
                                if (Status.equalsIgnoreCase("0")) {
                                    curActivity.dlg.SuccessDialog(Message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            // The exports folder opens on both dialog close and
                                            // dialog error, so it opens however the success dialog
                                            // ends.
                                            Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Utils.OpenFolder(curActivity, GENESIS.EXPORTS_DIR.getAbsolutePath());
                                        }
                                    });
                                } else {
                                    curActivity.dlg.ErrorDialog(Message);
                                }
                            } catch (Exception e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }

                        @Override
                        public void onComplete() {
                            //--none
                        }
                    });
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }
    //endregion ===== actExportCSVRecord =====

    @SuppressLint("SetTextI18n")
    private void ShowRecords(boolean ShowList) {
        // Switches between the list and the empty panel. The empty message is rewritten on every
        // call, whichever branch is taken.
        MessageEmpty.setText(Utils.fromHtml("No till masters found."));
        if (ShowList) {
            listDoc.setVisibility(View.VISIBLE);
            EmptyView.setVisibility(View.GONE);
        } else {
            listDoc.setVisibility(View.GONE);
            EmptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the footer and page buttons from the paging state myDB leaves in PAGE_NUM and
     * TOTAL_PAGES, so it must run after searchPOSTillMasters. The buttons are: "<<" to page 1, the
     * previous page, the current page in accent style, the next page, and ">>" to the last page.
     * Example for page 5 of 10: <<, 4, [5], 6, >>.
     */
    @SuppressLint("SetTextI18n")
    private void ShowPagination(int page, List<POSTillMaster> data) {
        // If TOTAL_PAGES is not above zero, the else branch shows a plain record count instead of
        // page numbers.
        if (myDB.TOTAL_PAGES > 0) {
            // Footer reads "page/total", for example "3/7".
            txtFooter.setText(Utils.fromHtml("<b>" + myDB.PAGE_NUM + "/" + myDB.TOTAL_PAGES + "</b>"));
            vwPager.removeAllViews();
            //Create Layout Params
            LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lParams.setMargins(5, 5, 5, 5);
            //--CREATE PAGINATION
            if (myDB.TOTAL_PAGES > 0) {
                // With a single page no buttons are added; only the "1/1" footer remains.
                if (myDB.TOTAL_PAGES != 1) {
                    if (page <= myDB.TOTAL_PAGES) {
                        // nextpages is an exclusive bound, so the forward loop below adds only
                        // page + 1.
                        int nextpages = page + 2;
                        boolean currentset = false;
                        // Page 1 gets no "<<" and no previous button. currentset is set so the
                        // current page button is still added.
                        if (page > 1) {
                            Button btnLB = new Button(curActivity);
                            btnLB.setLayoutParams(lParams);
                            btnLB.setTag(1);
                            btnLB.setText("<<");
                            btnLB.setHint("First Page");
                            btnLB.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(btnLB);
                            // Runs for exactly one value, page - 1. The pg > 0 check always passes
                            // here because page is above 1.
                            for (int pg = (page - 1); pg < page; pg++) {
                                if (pg > 0) {
                                    Button btn1 = new Button(curActivity);
                                    btn1.setLayoutParams(lParams);
                                    btn1.setTag(pg);
                                    btn1.setText(String.valueOf(pg));
                                    btn1.setHint("Page " + pg);
                                    btn1.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                                    vwPager.addView(btn1);
                                    currentset = true;
                                }
                            }
                        } else {
                            currentset = true;
                        }
                        if (currentset) {
                            // The current page button has no click listener. It is styled with
                            // buttonAccent through a themed context and carries its page number as
                            // tag and hint.
                            Button btnCP = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                            btnCP.setLayoutParams(lParams);
                            btnCP.setTag(page);
                            btnCP.setText(String.valueOf(page));
                            btnCP.setHint("Page " + page);
                            vwPager.addView(btnCP);
                        } else {
                            if (page == myDB.TOTAL_PAGES) {
                                Button btnCP = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                                btnCP.setLayoutParams(lParams);
                                btnCP.setTag(page);
                                btnCP.setText(String.valueOf(page));
                                btnCP.setHint("Page " + page);
                                vwPager.addView(btnCP);
                            } else {
                                Button btnCP = new Button(new ContextThemeWrapper(curActivity, R.style.buttonAccent), null, R.style.buttonAccent);
                                btnCP.setLayoutParams(lParams);
                                btnCP.setTag(page);
                                btnCP.setText(String.valueOf(page));
                                btnCP.setHint("Page " + page);
                                vwPager.addView(btnCP);
                            }
                        }

                        // Example, page 9 of 10: adds a button for 10. On page 10 of 10, pg 11
                        // exceeds the total and nothing is added.
                        for (int pg = (page + 1); pg < nextpages; pg++) {
                            if (pg <= myDB.TOTAL_PAGES) {
                                Button btn1 = new Button(curActivity);
                                btn1.setLayoutParams(lParams);
                                btn1.setTag(pg);
                                btn1.setText(String.valueOf(pg));
                                btn1.setHint("Page " + pg);
                                btn1.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                                vwPager.addView(btn1);
                            }
                        }

                        // ">>" is tagged with the total page count, so tapping it loads the last
                        // page. It is omitted when already on the last page.
                        if (page < myDB.TOTAL_PAGES) {
                            Button btnRB = new Button(curActivity);
                            btnRB.setLayoutParams(lParams);
                            btnRB.setTag(myDB.TOTAL_PAGES);
                            btnRB.setText(">>");
                            btnRB.setHint("Last Page");
                            btnRB.setOnClickListener(v -> RefreshMethod((Integer) v.getTag()));
                            vwPager.addView(btnRB);
                        }
                    }
                }
            }
        } else {
            // Unpaged mode: data.size() is the number of rows returned, for example "Records 12".
            // The pager is emptied.
            txtFooter.setText(Utils.fromHtml("Records <b>" + data.size() + "</b>"));
            vwPager.removeAllViews();
        }
    }

    private void RefreshMethod(int page) {
        // last_page is set first, so refreshes after saves, closes and trigger exports return to
        // this page.
        last_page = page;
        // Disposing stops delivery of the earlier subscription's result, so a late reply for an
        // older query or page cannot replace this one.
        if (searchDisposable != null) searchDisposable.dispose();
        // Loads one page of till masters for the current company, branch and query, then rebuilds
        // the pager, list and empty panel. Searches run on Schedulers.single(), so a new search
        // waits behind one still running instead of querying the database at the same time.
        curActivity.dlg.StatusView(true, "Loading records...");
        Observable.fromCallable(() -> {
            List<POSTillMaster> myAction = new ArrayList<>();
            try {
                String[] FLTStatus = new String[]{};
                // An empty status array means no status filter. page_max is the inherited page
                // size.
                return myDB.searchPOSTillMasters(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, FLTStatus, query, page, page_max);
            } catch (Exception e) {
                e.fillInStackTrace();
                // Exceptions.propagate rethrows the error as an unchecked exception, so it reaches
                // onError; the empty list below is not returned on failure.
                Exceptions.propagate(e);
            }
            return myAction;
        }).subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<POSTillMaster>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Kept so the next RefreshMethod call can dispose this load.
                        searchDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull List<POSTillMaster> result) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            // Uses the page captured by this call rather than last_page, which a
                            // later call may already have changed.
                            ShowPagination(page, result);
                            // The result list is captured by the click callbacks below, which look
                            // up items by adapter position.
                            objAdapter = new RecyclerTillMasterAdapter(true, false, result);
                            listDoc.setAdapter(objAdapter);
                            //-- recycler item ongoing life event
                            objAdapter.setOnClickListener(new RecyclerTillMasterAdapter.ClickListener() {
                                @Override
                                public void onItemClick(View v, int position) {
                                    //--nothing
                                }

                                @Override
                                public void onItemLongClick(View v, int position) {
                                    //--nothing
                                }

                                @Override
                                public void onEditClick(View v, int position) {
                                    POSTillMaster item = result.get(position);
                                    if (item != null) {
                                        try {
                                            // Only tills with status "C" can be edited. Tapping
                                            // edit on any other status does nothing.
                                            if (item.STATUS.equalsIgnoreCase("C")) {
                                                EditItem(item);
                                            }
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(e.getMessage());
                                        }
                                    }
                                }

                                @Override
                                public void onHistoryClick(View v, POSTillMaster item) {
                                    // Opens the till's history screen. Its result returns through
                                    // launchActivity.
                                    Intent nextScreen = new Intent(curActivity, TillHistoryActivity.class);
                                    nextScreen.putExtra("POSTILLMASTER", item);
                                    launchActivity.launch(nextScreen);
                                }

                                @Override
                                public void onStatsClick(View v, POSTillMaster item) {
                                    // The stats button opens the per-till menu in DocOptions
                                    // rather than a stats screen directly.
                                    DocOptions(item);
                                }

                                @Override
                                public void onPrintClick(View v, POSTillMaster item) {
                                    if (item != null) {
                                        PrintOptions(item);
                                    }
                                }

                                @Override
                                public void onDeleteClick(View v, int position) {
                                    POSTillMaster item = result.get(position);
                                    //--auto-close open till
                                    if (item != null) {
                                        try {

                                            // For a till whose status is not "C", the delete
                                            // action prints its till slip and closes it through
                                            // Utils.AutoClose. A till already in "C" is left
                                            // unchanged and no message is shown.
                                            if (!item.STATUS.equalsIgnoreCase("C")) {
                                                //--print slip
                                                PrintingTIllReport(item);
                                                SparseArray<String> res = Utils.AutoClose(item, myDB, DOCDB);
                                                // AutoClose signals success with "0" at index 0. The
                                                // list then reloads on the same page and server work
                                                // is registered; otherwise AutoClose's message at
                                                // index 1 is shown.
                                                if (Utils.Number_Map_String(res, 0).equalsIgnoreCase("0")) {
                                                    RefreshMethod(last_page);
                                                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                                } else {
                                                    curActivity.dlg.ErrorDialog(Utils.Number_Map_String(res, 1));
                                                }
                                            }
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(e.getMessage());
                                        }
                                    }
                                }
                            });
                            // An empty page shows the empty panel, while the pager drawn above is
                            // kept.
                            ShowRecords(!result.isEmpty());
                        } catch (Exception wex) {
                            // A failure while building the list hides it, shows the empty panel
                            // and reports the error.
                            ShowRecords(false);
                            curActivity.dlg.ErrorDialog(wex.getMessage());
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        curActivity.dlg.StatusView(false, "");
                        curActivity.dlg.ErrorDialog(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                        //--none
                    }
                });
    }

    /**
     * Opens the create or edit dialog for a till master; a null argument means create. On save it
     * checks the till number and name, fills defaults for new tills, and writes the record plus a
     * TILL/UPDATE trigger in the background, then reloads the list and registers server work. When
     * editing, changes are written into the passed object itself, the same instance the list
     * holds.
     */
    void EditItem(POSTillMaster inObject) {
        try {
            GenesisDialog objDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            objDialog.setContentView(R.layout.dialog_edit_till_master);
            TextView title = objDialog.findViewById(R.id.title);
            ImageButton btnClose = objDialog.findViewById(R.id.btnClose);
            Button btnSave = objDialog.findViewById(R.id.button);
            Switch swtStatus = objDialog.findViewById(R.id.swtAdminTill);
            TextInputEditText txtCode = objDialog.findViewById(R.id.txtCode);
            TextInputEditText txtDesc = objDialog.findViewById(R.id.txtDesc);
            txtCode.setOnClickListener(v1 -> {
                try {
                    // Opens the numeric keyboard with the field hint as its title and the current
                    // number (via String2Int) as its start value, passing 3 and true as given. On
                    // status "0" the result at index 2 replaces the text.
                    Utils.OpenNumberKeyboard(curActivity, 3, Objects.requireNonNull(txtCode.getHint()).toString(), true, Utils.String2Int(Objects.requireNonNull(txtCode.getText()).toString()), new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String Status = Utils.Number_Map_String(result, 0);
                            String sMessage = Utils.Number_Map_String(result, 1);
                            String sResult = Utils.Number_Map_String(result, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtCode.setText(sResult);
                            } else {
                                curActivity.dlg.ErrorDialog(sMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            txtDesc.setOnClickListener(v1 -> {
                try {
                    // The description uses the full keyboard with the same status, message and
                    // result layout as the code field.
                    Utils.OpenFullKeyboard(curActivity, txtDesc, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String Status = Utils.Number_Map_String(result, 0);
                            String sMessage = Utils.Number_Map_String(result, 1);
                            String sResult = Utils.Number_Map_String(result, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtDesc.setText(sResult);
                            } else {
                                curActivity.dlg.ErrorDialog(sMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            curActivity.dlg.ErrorDialog(e.getMessage());
                        }
                    });
                } catch (Exception e) {
                    curActivity.dlg.ErrorDialog(e.getMessage());
                }
            });

            btnClose.setOnClickListener(v -> objDialog.dismiss());
            // When editing, the till number field is disabled, so an existing till keeps its
            // number. The switch starts on when AdminTill is "Y".
            if (inObject != null) {
                txtDesc.setText(inObject.NAME);
                txtCode.setText(inObject.TILLNO);
                swtStatus.setChecked(inObject.AdminTill.equalsIgnoreCase("Y"));
                txtCode.setEnabled(false);
            } else {
                txtCode.setEnabled(true);
                swtStatus.setChecked(false);
            }

            btnSave.setOnClickListener(v -> {
                // Read on every save tap, but only used below when the till number field is empty.
                int LastNo = myDB.LAST_POSTillMaster_TILLNO(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                POSTillMaster save = inObject;
                if (save == null) {
                    save = new POSTillMaster();
                }
                // Company and branch always come from the current profile, overwriting whatever
                // the edited object held.
                save.CO = GENESIS.CurrentProfile.CO;
                save.Branch = GENESIS.CurrentProfile.BRANCH;
                save.NAME = Objects.requireNonNull(txtDesc.getText()).toString();
                // DefaultName is set to the same text as NAME.
                save.DefaultName = Objects.requireNonNull(txtDesc.getText()).toString();
                save.AdminTill = swtStatus.isChecked() ? "Y" : "N";

                // The entered number goes through Utils.CodeFormat before the uniqueness check and
                // is stored in that form.
                String sCode = Utils.CodeFormat(Objects.requireNonNull(txtCode.getText()).toString());
                // Accepted when editing with an unchanged number, or when no till with that number
                // exists in the company and branch. Otherwise the "already in use" error is shown
                // and nothing is saved. This also covers changing an existing number to one that
                // is taken.
                if ((inObject != null && inObject.TILLNO.equalsIgnoreCase(sCode))
                        || (!myDB.checkTillNoExist(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, sCode))) {
                    save.TILLNO = sCode;
                    // An empty number is allocated automatically: start from the highest existing
                    // number and step up until an unused one is found. If the highest is 0 or at
                    // least 999, the search starts above 99.
                    if (save.TILLNO.isEmpty()) {
                        int Last = LastNo;
                        // Example: highest 105 tries 106 first, then 107 if 106 exists. Highest 0
                        // or 1000 tries 100 first.
                        if (Last == 0 || Last >= 999) {
                            Last = 99;
                        }
                        do {
                            Last++;
                        } while (myDB.checkTillNoExist(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, String.valueOf(Last)));
                        if (Last > 0) {
                            save.TILLNO = String.valueOf(Last);
                        }
                    }
                    if (save.TILLNO.isEmpty()) {
                        curActivity.dlg.ErrorDialog("Please enter a till number.");
                    } else if (save.NAME.isEmpty()) {
                        curActivity.dlg.ErrorDialog("Please enter a till name.");
                    } else {
                        // A till with an empty status is stored as "C". That is the status that
                        // allows editing and that makes the delete action do nothing.
                        if (save.STATUS.isEmpty()) {
                            save.STATUS = "C";
                        }
                        //--Defaults
                        if (inObject == null) {
                            save.ExpressTill = "N";
                            save.SysLock = "N";
                            save.AdminTill = swtStatus.isChecked() ? "Y" : "N";
                            save.RETURNTILL = "N";
                            save.RETURNVOUCHERS = "N";
                            save.ParkSalesOnly = "N";
                            save.TellerTill = "N";
                            save.RELIEFTILL = "N";
                            save.CASHDEVICE = "N";
                            save.OFFLINETILL = "Y";

                        }

                        //--save changes and trigger
                        curActivity.dlg.StatusView(true, "Please wait...");
                        // A copy of the reference that the lambda can capture, since save is
                        // reassigned above and so cannot be captured directly.
                        POSTillMaster tmp = save;
                        Observable.fromCallable(() -> {
                                    SparseArray<String> myAction = new SparseArray<>();
                                    try {
                                        // The trigger is created only after a successful save. It
                                        // carries RecID as its reference and no cash-up number.
                                        boolean isUpdate = myDB.updatePOSTillMaster(tmp);
                                        if (isUpdate) {
                                            //Post trigger
                                            myDB.createAppTrigger(
                                                    tmp.CO, tmp.Branch, "TILL", "UPDATE",
                                                    "", tmp.TILLNO,
                                                    "", "", "", String.valueOf(tmp.RecID), "");
                                            myAction.append(0, "0");
                                            myAction.append(1, "Done");
                                        } else {
                                            myAction.append(0, "EX");
                                            myAction.append(1, "Couldn't save Till Master. Please try again.");
                                        }
                                    } catch (Exception ex) {
                                        myAction.append(0, "EX");
                                        myAction.append(1, ex.getMessage());
                                    }
                                    return myAction;
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {
                                        //--none
                                    }

                                    @Override
                                    public void onNext(@NonNull SparseArray<String> result) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {
                                            String Status = Utils.Number_Map_String(result, 0);
                                            String MSG = Utils.Number_Map_String(result, 1);
                                            if (Status.isEmpty()) {
                                                curActivity.dlg.ErrorDialog(MSG);
                                                return;
                                            }
                                            if (Status.equalsIgnoreCase("0")) {
                                                try {
                                                    // Refresh and server-work registration are wrapped
                                                    // together. A failure in either is only filled into
                                                    // the exception and not shown, since the save has
                                                    // already been reported as done.
                                                    RefreshMethod(last_page);
                                                    Utils.RegisterOnceServerWork(curActivity, "ONCE_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                                                } catch (Exception e) {
                                                    e.fillInStackTrace();
                                                }
                                            } else {
                                                curActivity.dlg.ErrorDialog(MSG);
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
                                        //--none
                                    }
                                });
                        // The dialog closes as soon as the save starts. A failed save is reported
                        // in an error dialog after the form is gone, and what was typed is not
                        // kept.
                        objDialog.dismiss();
                    }
                } else {
                    curActivity.dlg.ErrorDialog("That till number is already in use.");
                }
            });

            if (inObject != null) {
                // The title shows the till number for an edit, or "New Till Master" when creating.
                title.setText(Utils.fromHtml("Edit Till Master: " + inObject.TILLNO));
            } else {
                title.setText(Utils.fromHtml("New Till Master"));
            }
            objDialog.show();
        } catch (Exception e) {
            curActivity.dlg.StatusView(false, "");
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    //region ===== printing methods =====
    protected void PrintOptions(POSTillMaster inObject) {
        // Offers seven outputs for one till: printed slip, PDF, email, WhatsApp, Excel, daily Z
        // slip and daily Z PDF. Email is shown only when company parameter 58 is non-empty, and
        // WhatsApp only when system parameter 197 is "Y"; the other five are always visible.
        try {
            GenesisDialog objDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            objDialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = objDialog.findViewById(R.id.title);
            ImageButton btnClose = objDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> objDialog.dismiss());

            Button btn1 = objDialog.findViewById(R.id.btn1);
            Button btn2 = objDialog.findViewById(R.id.btn2);
            Button btn3 = objDialog.findViewById(R.id.btn3);
            Button btn4 = objDialog.findViewById(R.id.btn4);
            Button btn5 = objDialog.findViewById(R.id.btn5);
            Button btn6 = objDialog.findViewById(R.id.btn6);
            Button btn7 = objDialog.findViewById(R.id.btn7);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(Utils.Number_Map_String(GENESIS.CO_Param, 58).isEmpty() ? View.GONE : View.VISIBLE);
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            btn5.setVisibility(View.VISIBLE);
            btn6.setVisibility(View.VISIBLE);
            btn7.setVisibility(View.VISIBLE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));
            btn5.setText(Utils.fromHtml("Excel"));
            btn6.setText(Utils.fromHtml("Daily Z"));
            btn7.setText(Utils.fromHtml("Daily Z PDF"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.whatsapp_50), null, null);
            btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.excel_50), null, null);
            btn6.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_50), null, null);
            btn7.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.pdf_50), null, null);

            btn1.setOnClickListener(v -> {
                // The slip is built and printed in the background, so the dialog closes
                // immediately rather than after printing.
                PrintingTIllReport(inObject);
                objDialog.dismiss();
            });

            btn2.setOnClickListener(v -> {
                objDialog.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                // Gathers the branch, cashback total and cashback fee, pay-outs (POSDBP) and
                // pay-ins (POSDBR) for this till and cash-up, then builds the PDF. The path
                // argument is empty here, unlike the email flow, which passes a named file.
                Observable.fromCallable(() -> {
                    try {
                        SysBranch BR = myDB.getSysBranch(inObject.CO, inObject.Branch);
                        double TotDebitsAll = DOCDB.Total_DOCHeaders_Till_Cashback(inObject.CO, inObject.Branch, inObject.TILLNO,
                                inObject.CASHUPNO, new String[]{}, new String[]{});
                        double MY_CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(inObject.CO, inObject.Branch, inObject.TILLNO,
                                inObject.CASHUPNO, new String[]{}, new String[]{});
                        List<POSPayout> payOuts = DOCDB.searchPOSPayouts(inObject.CO, inObject.Branch, inObject.TILLNO,
                                inObject.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                        List<POSPayout> payIns = DOCDB.searchPOSPayouts(inObject.CO, inObject.Branch, inObject.TILLNO,
                                inObject.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);

                        return ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, "",
                                BR, inObject, payOuts, payIns, TotDebitsAll, MY_CASHBACK_FEE);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    // A null return from fromCallable makes RxJava 3 signal a
                    // NullPointerException. A failed build therefore reaches onError and shows the
                    // "Couldn't create the file" message.
                    return null;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                //--none
                            }

                            @Override
                            public void onNext(@NonNull File doc) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    if (doc != null) {
                                        // launchActivity is handed to the viewer helper, so any
                                        // status returned to it is handled by the launcher at the
                                        // top of the class.
                                        Utils.OpenPDF(curActivity, doc, launchActivity);
                                        objDialog.dismiss();
                                    } else {
                                        curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                            }

                            @Override
                            public void onComplete() {
                                //--none
                            }
                        });
            });

            btn3.setOnClickListener(v -> {
                objDialog.dismiss();
                Email_Document(inObject);
            });

            btn4.setOnClickListener(v -> {
                objDialog.dismiss();
                WhatsApp_Document(inObject);
            });

            btn5.setOnClickListener(v -> {
                objDialog.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        // The Excel report receives STATS and the databases and gathers its own
                        // figures, instead of the totals collected for the PDF.
                        return ReportUtils.GenerateTill_Report_Excel(curActivity, STATS, myDB, DOCDB, STKDB, "",
                                inObject);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return null;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                //--none
                            }

                            @Override
                            public void onNext(@NonNull File doc) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    if (doc != null) {
                                        // OpenFile returns an error text that is empty on success.
                                        // Only a non-empty text is shown as an error.
                                        String Status = Utils.OpenFile(curActivity, doc, launchActivity);
                                        if (!Status.isEmpty()) {
                                            curActivity.dlg.ErrorDialog(Status);
                                        }
                                        objDialog.dismiss();
                                    } else {
                                        curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                            }

                            @Override
                            public void onComplete() {
                                //--none
                            }
                        });
            });

            btn6.setOnClickListener(v -> {
                // The daily Z slip is built and printed in the background, and the dialog closes
                // at once.
                PrintingDailyZReport(inObject);
                objDialog.dismiss();
            });

            btn7.setOnClickListener(v -> {
                objDialog.dismiss();
                curActivity.dlg.StatusView(true, "Generating file...");
                Observable.fromCallable(() -> {
                    try {
                        // Gathers the same inputs as the till PDF plus pick-ups, but not the
                        // cashback fee. MyPrinter.buildDailyZReport assembles them, and
                        // GenerateDailyZ_Report turns the result into the file that is opened.
                        SysBranch BR = myDB.getSysBranch(inObject.CO, inObject.Branch);
                        double TotDebitsAll = DOCDB.Total_DOCHeaders_Till_Cashback(inObject.CO, inObject.Branch, inObject.TILLNO,
                                inObject.CASHUPNO, new String[]{}, new String[]{});
                        List<POSPayout> payOuts = DOCDB.searchPOSPayouts(inObject.CO, inObject.Branch, inObject.TILLNO,
                                inObject.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                        List<POSPayout> payIns = DOCDB.searchPOSPayouts(inObject.CO, inObject.Branch, inObject.TILLNO,
                                inObject.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);
                        List<POSTillPickup> pickUps = myDB.getPOSTillPickups(inObject.CO, inObject.Branch, inObject.TILLNO,
                                inObject.CASHUPNO);

                        MyPrinter.DailyZReport report = myPrinter.buildDailyZReport(DOCDB, STKDB, inObject, BR, payOuts, payIns, pickUps, TotDebitsAll);

                        return ReportUtils.GenerateDailyZ_Report(curActivity, "", BR, inObject, report);
                    } catch (Exception e) {
                        e.fillInStackTrace();
                    }
                    return null;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                //--none
                            }

                            @Override
                            public void onNext(@NonNull File doc) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    if (doc != null) {
                                        Utils.OpenPDF(curActivity, doc, launchActivity);
                                        objDialog.dismiss();
                                    } else {
                                        curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                curActivity.dlg.StatusView(false, "");
                                curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                            }

                            @Override
                            public void onComplete() {
                                //--none
                            }
                        });
            });

            // The title shows the till's name after "#".
            title.setText(Utils.fromHtml("Print <b>#" + inObject.NAME + "</b>"));
            objDialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    protected void DocOptions(POSTillMaster inObject) {
        // Per-till menu of statistics screens. Sales, pay-out and pay-in stats open
        // TillStatsActivity with TYPE SALES, PAYOUTS or PAYINS. Pick Ups opens TillPickUpsActivity
        // and is shown only when system setting 926 is "Y"; the REPORT entry is hidden. Each
        // passes the till as the POSTILLMASTER extra and returns through launchActivity.
        try {
            GenesisDialog objDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            objDialog.setContentView(R.layout.dlg_profile_tasks);
            TextView title = objDialog.findViewById(R.id.title);
            ImageButton btnClose = objDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> objDialog.dismiss());

            Button btn1 = objDialog.findViewById(R.id.btn1);
            Button btn2 = objDialog.findViewById(R.id.btn2);
            Button btn3 = objDialog.findViewById(R.id.btn3);
            Button btn4 = objDialog.findViewById(R.id.btn4);
            Button btn5 = objDialog.findViewById(R.id.btn5);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 926).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            btn5.setVisibility(View.GONE);
            btn1.setText(Utils.fromHtml("Sales Stats"));
            btn2.setText(Utils.fromHtml("Pay-out Stats"));
            btn3.setText(Utils.fromHtml("Pay-in Stats"));
            btn4.setText(Utils.fromHtml("Pick Ups"));
            btn5.setText(Utils.fromHtml("Report"));
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);
            btn5.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.open_link_50), null, null);

            btn1.setOnClickListener(v -> {
                objDialog.dismiss();
                Intent nextScreen = new Intent(curActivity, TillStatsActivity.class);
                nextScreen.putExtra("POSTILLMASTER", inObject);
                nextScreen.putExtra("TYPE", "SALES");
                launchActivity.launch(nextScreen);
            });

            btn2.setOnClickListener(v -> {
                objDialog.dismiss();
                Intent nextScreen = new Intent(curActivity, TillStatsActivity.class);
                nextScreen.putExtra("POSTILLMASTER", inObject);
                nextScreen.putExtra("TYPE", "PAYOUTS");
                launchActivity.launch(nextScreen);
            });

            btn3.setOnClickListener(v -> {
                objDialog.dismiss();
                Intent nextScreen = new Intent(curActivity, TillStatsActivity.class);
                nextScreen.putExtra("POSTILLMASTER", inObject);
                nextScreen.putExtra("TYPE", "PAYINS");
                launchActivity.launch(nextScreen);
            });

            btn4.setOnClickListener(v -> {
                objDialog.dismiss();
                Intent nextScreen = new Intent(curActivity, TillPickUpsActivity.class);
                nextScreen.putExtra("POSTILLMASTER", inObject);
                launchActivity.launch(nextScreen);
            });

            btn5.setOnClickListener(v -> {
                objDialog.dismiss();
                Intent nextScreen = new Intent(curActivity, TillStatsActivity.class);
                nextScreen.putExtra("POSTILLMASTER", inObject);
                nextScreen.putExtra("TYPE", "REPORT");
                launchActivity.launch(nextScreen);
            });

            title.setText(Utils.fromHtml("<b>Till: #" + inObject.TILLNO + "</b>"));
            objDialog.show();
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    private void Email_Document(POSTillMaster inDOC) {
        // Shows a send dialog filled in with the branch email, a subject and a summary of the
        // till's tender totals. Sending checks the three fields, then in the background
        // regenerates the cash-up PDF and Excel files and stores a MailTrigger that points at
        // them. No mail is sent here; the registered mail work handles the saved trigger.
        try {
            // The branch record supplies the default recipient. If it is missing, the exception is
            // caught below and shown as an error.
            final SysBranch myBR = myDB.getSysBranch(inDOC.CO, inDOC.Branch);
            GenesisDialog objDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            objDialog.setContentView(R.layout.dialog_send_message);
            TextView title = objDialog.findViewById(R.id.title);
            TextView lblMessage = objDialog.findViewById(R.id.message);
            ImageButton btnClose = objDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> objDialog.dismiss());

            NoImeEditText txtTo = objDialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v1 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String Status = Utils.Number_Map_String(result, 0);
                            String sMessage = Utils.Number_Map_String(result, 1);
                            String sResult = Utils.Number_Map_String(result, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtTo.setText(sResult);
                            } else {
                                curActivity.dlg.ErrorDialog(sMessage);
                            }
                        }

                        // Keyboard errors are ignored for this field; the text is left as it was.
                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            NoImeEditText txtSubject = objDialog.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = objDialog.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v1 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String Status = Utils.Number_Map_String(result, 0);
                            String sMessage = Utils.Number_Map_String(result, 1);
                            String sResult = Utils.Number_Map_String(result, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtSubject.setText(sResult);
                            } else {
                                curActivity.dlg.ErrorDialog(sMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            NoImeEditText txtMessage = objDialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v1 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String Status = Utils.Number_Map_String(result, 0);
                            String sMessage = Utils.Number_Map_String(result, 1);
                            String sResult = Utils.Number_Map_String(result, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtMessage.setText(sResult);
                            } else {
                                curActivity.dlg.ErrorDialog(sMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });
            Button btnOK = objDialog.findViewById(R.id.button);
            vwSubject.setVisibility(View.VISIBLE);
            StringBuilder MSG = new StringBuilder();
            // Summary HTML. Each tender line appears only when its amount is above zero, so a till
            // with no takings shows just its name and number.
            MSG.append("<b>").append(inDOC.NAME).append("</b>");
            MSG.append("<br>Till Number: ").append("<b>").append(inDOC.TILLNO).append("</b>").append("<br>");
            if (inDOC.CASHUPNO > 0) {
                MSG.append("Cashup Number: ").append("<b>").append(inDOC.CASHUPNO).append("</b>");
            }
            if (inDOC.CASH > 0) {
                MSG.append("<br>Tendered Cash: ").append("<b>").append(Utils.format2Decimal(inDOC.CASH)).append("</b>");
            }
            if (inDOC.CREDITCARDS > 0) {
                MSG.append("<br>Tendered Cards: ").append("<b>").append(Utils.format2Decimal(inDOC.CREDITCARDS)).append("</b>");
            }
            if (inDOC.VOUCHERS > 0) {
                MSG.append("<br>Tendered Vouchers: ").append("<b>").append(Utils.format2Decimal(inDOC.VOUCHERS)).append("</b>");
            }
            if (inDOC.CHEQUES > 0) {
                MSG.append("<br>Tendered Cheques: ").append("<b>").append(Utils.format2Decimal(inDOC.CHEQUES)).append("</b>");
            }
            if (inDOC.TRANSFERS > 0) {
                MSG.append("<br>Tendered Transfers: ").append("<b>").append(Utils.format2Decimal(inDOC.TRANSFERS)).append("</b>");
            }

            //---get other tenders
            double tndAmount = inDOC.TENDERAMOUNT1 + inDOC.TENDERAMOUNT2
                    + inDOC.TENDERAMOUNT3 + inDOC.TENDERAMOUNT4;
            // The four numbered tender amounts are summed into one "Other" line. Example: 50 and
            // 25.5 in tenders 1 and 2 give a single line for 75.5, formatted by format2Decimal.
            if (tndAmount > 0) {
                MSG.append("<br>Tendered Other: ").append("<b>").append(Utils.format2Decimal(tndAmount)).append("</b>");
            }
            lblMessage.setText(Utils.fromHtml(MSG.toString()));
            lblMessage.setVisibility(View.VISIBLE);
            txtTo.setText(myBR.BREmail);
            // Example subject for cash-up 12 on till "3": "Cashup Report #12[3]".
            txtSubject.setText("Cashup Report #" + inDOC.CASHUPNO + "[" + inDOC.TILLNO + "]");
            txtMessage.setText("Please find attached document.");
            btnOK.setOnClickListener(v -> {
                String mailTo = Objects.requireNonNull(txtTo.getText()).toString();
                String mailMessage = Objects.requireNonNull(txtMessage.getText()).toString();
                String mailSubject = Objects.requireNonNull(txtSubject.getText()).toString();
                // Fields are checked in order: recipient, subject, message. The first empty one
                // gets an inline error and nothing is queued.
                if (mailTo.isEmpty()) {
                    txtTo.setError("Please enter at least one recipient.");
                    return;
                }
                if (mailSubject.isEmpty()) {
                    txtSubject.setError("Please enter a subject.");
                    return;
                }
                if (mailMessage.isEmpty()) {
                    txtMessage.setError("Please enter a message.");
                    return;
                }
                curActivity.dlg.StatusView(true, "Generating files...");
                Observable.fromCallable(() -> {
                            SparseArray<String> myAction = new SparseArray<>();
                            try {
                                // Create the trigger
                                MailTrigger trigger = new MailTrigger();
                                trigger.CO = inDOC.CO;
                                trigger.BRANCH = inDOC.Branch;
                                trigger.TASK_ACTION = "";
                                // A new trigger starts with zero tries and status "0". The till
                                // number goes into ACCOUNT, the cash-up number into DOCNO, and the
                                // request date, time and user come from the globals.
                                trigger.TRIES = 0;
                                trigger.TASK = "CASHUP_REPORT";
                                trigger.MAIL_TO = mailTo;
                                trigger.MAIL_BODY = mailMessage;
                                trigger.MAIL_SUBJECT = mailSubject;
                                trigger.DOCNO = String.valueOf(inDOC.CASHUPNO);
                                trigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                trigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                trigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                                trigger.STATUS = "0";
                                trigger.STOCKCODE = "";
                                trigger.LINKCODE = "";
                                trigger.ACCOUNT = inDOC.TILLNO;
                                //Create Report PDF
                                SysBranch BR = myDB.getSysBranch(inDOC.CO, inDOC.Branch);
                                double MY_CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(inDOC.CO, inDOC.Branch, inDOC.TILLNO,
                                        inDOC.CASHUPNO, new String[]{}, new String[]{});
                                List<POSPayout> payOuts = DOCDB.searchPOSPayouts(inDOC.CO, inDOC.Branch, inDOC.TILLNO,
                                        inDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                                List<POSPayout> payIns = DOCDB.searchPOSPayouts(inDOC.CO, inDOC.Branch, inDOC.TILLNO,
                                        inDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);

                                // File names are fixed per cash-up, so an older file for the same
                                // cash-up is deleted and replaced. Example: cash-up 12 gives
                                // CASHUP_12.pdf in PDF_DIR.
                                String fileName = "CASHUP_" + inDOC.CASHUPNO + ".pdf";
                                File pdf = new File(GENESIS.PDF_DIR, fileName);
                                try {
                                    if (pdf.exists()) {
                                        pdf.delete();
                                    }
                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }
                                double TotDebitsAll = DOCDB.Total_DOCHeaders_Till_Cashback(inDOC.CO, inDOC.Branch, inDOC.TILLNO,
                                        inDOC.CASHUPNO, new String[]{}, new String[]{});
                                File doc = ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, pdf.getPath(),
                                        BR, inDOC, payOuts, payIns, TotDebitsAll, MY_CASHBACK_FEE);
                                // If the PDF cannot be built, PARAM_1 is left unset and the
                                // trigger is still saved. The Excel path in PARAM_2 follows the
                                // same rule.
                                if (doc != null) {
                                    trigger.PARAM_1 = doc.getAbsolutePath();
                                }
                                //Create Report Excel
                                String fileNameExcel = "CASHUP_" + inDOC.CASHUPNO + "_SHEETS.xlsx";
                                File excel = new File(GENESIS.EXCEL_DIR, fileNameExcel);
                                try {
                                    if (excel.exists()) {
                                        excel.delete();
                                    }
                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }
                                File docExcel = ReportUtils.GenerateTill_Report_Excel(curActivity, STATS, myDB, DOCDB, STKDB, excel.getPath(),
                                        inDOC);
                                if (docExcel != null) {
                                    trigger.PARAM_2 = docExcel.getAbsolutePath();
                                }
                                //--post trigger
                                if (myDB.updateMailTrigger(trigger)) {
                                    myAction.put(0, "0");
                                    myAction.put(1, "Mail Trigger Saved");
                                } else {
                                    myAction.put(0, "X");
                                    myAction.put(1, "Couldn't create the mail trigger. Please try again.");
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                myAction.put(0, "X");
                                myAction.put(1, e.getMessage());
                            }
                            return myAction;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                //--none
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    // Mail work is registered after every attempt, before the
                                    // status is even checked, so it is registered on failure as
                                    // well.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    String Status = Utils.Number_Map_String(result, 0);
                                    String sMessage = Utils.Number_Map_String(result, 1);
                                    if (Status.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(sMessage);
                                        return;
                                    }
                                    if (Status.equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(sMessage);
                                    } else {
                                        curActivity.dlg.ErrorDialog(sMessage);
                                    }
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(ex.getMessage());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                curActivity.dlg.ErrorDialog("Couldn't create the file. Please try again.");
                            }

                            @Override
                            public void onComplete() {
                                //--none
                            }
                        });
                // The dialog closes at once; the outcome appears later as a success or error
                // dialog.
                objDialog.dismiss();
            });

            title.setText(Utils.fromHtml("eMail <b>#" + inDOC.CASHUPNO + "</b>"));
            objDialog.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    private void WhatsApp_Document(POSTillMaster inDOC) {
        // Shows the same summary dialog as email, filled in with the branch telephone number and
        // without a subject field. Sending checks the genChat prepaid account in the background,
        // builds the cash-up PDF, and passes it to GenChatUtil.SendPrepaidPDF, whose SparseArray
        // becomes the result shown to the user.
        try {
            final SysBranch myBR = myDB.getSysBranch(inDOC.CO, inDOC.Branch);
            GenesisDialog objDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            objDialog.setContentView(R.layout.dialog_send_message);
            TextView title = objDialog.findViewById(R.id.title);
            TextView lblMessage = objDialog.findViewById(R.id.message);
            ImageButton btnClose = objDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> objDialog.dismiss());

            NoImeEditText txtTo = objDialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v1 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String Status = Utils.Number_Map_String(result, 0);
                            String sMessage = Utils.Number_Map_String(result, 1);
                            String sResult = Utils.Number_Map_String(result, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtTo.setText(sResult);
                            } else {
                                curActivity.dlg.ErrorDialog(sMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            NoImeEditText txtMessage = objDialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v1 -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            String Status = Utils.Number_Map_String(result, 0);
                            String sMessage = Utils.Number_Map_String(result, 1);
                            String sResult = Utils.Number_Map_String(result, 2);
                            if (Status.equalsIgnoreCase("0")) {
                                txtMessage.setText(sResult);
                            } else {
                                curActivity.dlg.ErrorDialog(sMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            Button btnOK = objDialog.findViewById(R.id.button);
            StringBuilder MSG = new StringBuilder();
            MSG.append("<b>").append(inDOC.NAME).append("</b>");
            MSG.append("<br>Till Number: ").append("<b>").append(inDOC.TILLNO).append("</b>").append("<br>");
            if (inDOC.CASHUPNO > 0) {
                MSG.append("Cashup Number: ").append("<b>").append(inDOC.CASHUPNO).append("</b>");
            }
            if (inDOC.CASH > 0) {
                MSG.append("<br>Tendered Cash: ").append("<b>").append(Utils.format2Decimal(inDOC.CASH)).append("</b>");
            }
            if (inDOC.CREDITCARDS > 0) {
                MSG.append("<br>Tendered Cards: ").append("<b>").append(Utils.format2Decimal(inDOC.CREDITCARDS)).append("</b>");
            }
            if (inDOC.VOUCHERS > 0) {
                MSG.append("<br>Tendered Vouchers: ").append("<b>").append(Utils.format2Decimal(inDOC.VOUCHERS)).append("</b>");
            }
            if (inDOC.CHEQUES > 0) {
                MSG.append("<br>Tendered Cheques: ").append("<b>").append(Utils.format2Decimal(inDOC.CHEQUES)).append("</b>");
            }
            if (inDOC.TRANSFERS > 0) {
                MSG.append("<br>Tendered Transfers: ").append("<b>").append(Utils.format2Decimal(inDOC.TRANSFERS)).append("</b>");
            }

            //---get other tenders
            double tndAmount = inDOC.TENDERAMOUNT1 + inDOC.TENDERAMOUNT2
                    + inDOC.TENDERAMOUNT3 + inDOC.TENDERAMOUNT4;
            if (tndAmount > 0) {
                MSG.append("<br>Tendered Other: ").append("<b>").append(Utils.format2Decimal(tndAmount)).append("</b>");
            }
            lblMessage.setText(Utils.fromHtml(MSG.toString()));
            lblMessage.setVisibility(View.VISIBLE);
            // The recipient defaults to the branch telephone number.
            txtTo.setText(myBR.BRTel);
            txtMessage.setText("Please find attached document.");
            btnOK.setOnClickListener(v -> {
                String mailTo = Objects.requireNonNull(txtTo.getText()).toString();
                String mailMessage = Objects.requireNonNull(txtMessage.getText()).toString();
                curActivity.dlg.StatusView(true, "Sending...");
                Observable.fromCallable(() -> {
                            SparseArray<String> myAction = new SparseArray<>();
                            try {
                                // The checks run in order: registered profile, account object,
                                // non-blank account number, enough balance. The first one that
                                // fails sets E-0006 with its own message.
                                if (GENESIS.CurrentProfile != null) {
                                    genChatPrepaid acc = GenChatUtil.getAccount();
                                    if (acc != null) {
                                        if (!acc.ACCOUNT.isEmpty()) {
                                            // The balance must cover two messages: balance minus
                                            // one rate must still be at least one rate. Example:
                                            // balance 1.00 and rate 0.40 give 0.60, so the PDF is
                                            // sent; balance 0.70 gives 0.30, so sending is
                                            // refused.
                                            double calced = (acc.BALANCE - acc.CHAT_RATE);
                                            if (calced >= acc.CHAT_RATE) {
                                                // This subject carries only the cash-up number. The
                                                // email subject also adds the till number.
                                                String mailSubject = "Cashup Report #" + inDOC.CASHUPNO;
                                                //Create Report PDF
                                                double MY_CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(inDOC.CO, inDOC.Branch, inDOC.TILLNO,
                                                        inDOC.CASHUPNO, new String[]{}, new String[]{});
                                                List<POSPayout> payOuts = DOCDB.searchPOSPayouts(inDOC.CO, inDOC.Branch, inDOC.TILLNO,
                                                        inDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                                                List<POSPayout> payIns = DOCDB.searchPOSPayouts(inDOC.CO, inDOC.Branch, inDOC.TILLNO,
                                                        inDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);

                                                String fileName = "CASHUP_" + inDOC.CASHUPNO + ".pdf";
                                                File pdf = new File(GENESIS.PDF_DIR, fileName);
                                                try {
                                                    if (pdf.exists()) {
                                                        pdf.delete();
                                                    }
                                                } catch (Exception e) {
                                                    e.fillInStackTrace();
                                                }
                                                double TotDebitsAll = DOCDB.Total_DOCHeaders_Till_Cashback(inDOC.CO, inDOC.Branch, inDOC.TILLNO,
                                                        inDOC.CASHUPNO, new String[]{}, new String[]{});
                                                File doc = ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, pdf.getPath(),
                                                        myBR, inDOC, payOuts, payIns, TotDebitsAll, MY_CASHBACK_FEE);
                                                // The array from SendPrepaidPDF replaces myAction,
                                                // so its status and message decide which dialog is
                                                // shown.
                                                myAction = GenChatUtil.SendPrepaidPDF(myBR.BRName, mailTo, mailSubject, mailMessage, doc);
                                            } else {
                                                myAction.put(0, "E-0006");
                                                myAction.put(1, "There are not enough funds to send a WhatsApp message.");
                                            }
                                        } else {
                                            myAction.put(0, "E-0006");
                                            myAction.put(1, "Sorry, genChat Account[" + GENESIS.CurrentProfile.S2SCODE + "] not found!");
                                        }
                                    } else {
                                        myAction.put(0, "E-0006");
                                        myAction.put(1, "Sorry, genChat Account[" + GENESIS.CurrentProfile.S2SCODE + "] not found!");
                                    }
                                } else {
                                    myAction.put(0, "E-0006");
                                    myAction.put(1, "This app is not registered.");
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                myAction.put(0, "E-0006");
                                myAction.put(1, e.getMessage());
                                myAction.put(2, "");
                            }
                            return myAction;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                //--none
                            }

                            @SuppressLint("SetTextI18n")
                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    String Status = Utils.Number_Map_String(result, 0);
                                    String Message = Utils.Number_Map_String(result, 1);
                                    if (Status.isEmpty()) {
                                        curActivity.dlg.ErrorDialog(Message);
                                        return;
                                    }
                                    if (Status.equalsIgnoreCase("0")) {
                                        curActivity.dlg.SuccessDialog(Message);
                                    } else {
                                        curActivity.dlg.ErrorDialog(Message);
                                    }
                                } catch (Exception e) {
                                    curActivity.dlg.ErrorDialog(e.getMessage());
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                curActivity.dlg.ErrorDialog(e.getMessage());
                            }

                            @Override
                            public void onComplete() {
                                //--none
                            }
                        });
                // The dialog closes as soon as sending starts. The result arrives later as a
                // success or error dialog.
                objDialog.dismiss();
            });
            title.setText(Utils.fromHtml("WhatsApp <b>#" + inDOC.CASHUPNO + "</b>"));
            objDialog.show();
        } catch (Exception e) {
            e.fillInStackTrace();
            curActivity.dlg.ErrorDialog(e.getMessage());
        }
    }

    //region ===== MyTillReport =====
    private void PrintingTIllReport(POSTillMaster myDOC) {
        // Builds the till slip in the background and sends it to the printer on the main thread.
        // An optional logo is loaded first, and any logo failure is swallowed so the slip prints
        // without it. The slip text comes from MyPrinter.MyTillReport, using the branch, cashback
        // total and fee, pay-outs, pay-ins and pick-ups.
        curActivity.dlg.StatusView(true, "Printing till report...");
        Observable.fromCallable(() -> {
            StringBuilder Report = new StringBuilder();
            // With a null till the empty builder is returned, and onNext then prints nothing.
            if (myDOC != null) {
                try {
                    Bitmap IMAGE = null;
                    try {
                        // A logo is loaded only when system setting 956 is "Y". Setting 987 "Y"
                        // uses the local image table first; otherwise the image is fetched from
                        // the server on every print.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 956).equalsIgnoreCase("Y")) {
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 987).equalsIgnoreCase("Y")) {
                                final REPImage newImage = img_db.getREPImage(myDOC.CO, myDOC.Branch, "IMAGESMALL");
                                //check local db first
                                if (newImage != null && newImage.IMAGEDATA.length > 0) {
                                    IMAGE = Utils.getImage(newImage.IMAGEDATA);
                                } else {
                                    //--prepare
                                    final REPImage localImage = new REPImage();
                                    // On a cache miss the image is fetched twice: once on
                                    // bgExecutor to store it in the local image table for later
                                    // prints, and once directly below for this print. Both need a
                                    // registered profile.
                                    localImage.CO = myDOC.CO;
                                    localImage.BRANCH = myDOC.Branch;
                                    localImage.CODE = "IMAGESMALL";
                                    //--fetch image
                                    if (GENESIS.CurrentProfile != null) {
                                        //--async save to local image store
                                        bgExecutor.execute(() -> {
                                            try {
                                                // The URL is built from the server URL, the app id
                                                // and the image code, with height 100 and the
                                                // profile's server code, company and branch as query
                                                // parameters. Failures are logged under IMAGE_ERROR.
                                                String imgURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/" + "IMAGESMALL" + "?h=100";
                                                byte[] saveImage = Utils.downloadFileAsync(imgURL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                                                localImage.IMAGEDATA = saveImage;
                                                img_db.updateREPImage(localImage);
                                            } catch (Exception ISex) {
                                                Log.e("IMAGE_ERROR", String.valueOf(ISex.getMessage()), ISex);
                                            }
                                        });
                                        //---
                                        String imgURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                                        IMAGE = Utils.getBitmapFromURL(imgURL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                                    }
                                }
                            } else {
                                String imgURL = GENESIS.connection.ServerURL + "V2/LOCAL-IMAGE/" + GENESIS.CURRENT_APPID + "/IMAGESMALL?h=100";
                                IMAGE = Utils.getBitmapFromURL(imgURL + "&client=" + GENESIS.CurrentProfile.ServerCode + "&co=" + GENESIS.CurrentProfile.CO + "&branch=" + GENESIS.CurrentProfile.BRANCH);
                            }
                        }
                    } catch (Exception emx) {
                        emx.fillInStackTrace();
                    }
                    // Gathers the same figures as the PDF report, plus the till's pick-ups.
                    SysBranch BR = myDB.getSysBranch(myDOC.CO, myDOC.Branch);
                    double TotDebitsAll = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO,
                            myDOC.CASHUPNO, new String[]{}, new String[]{});

                    double MY_CASHBACK_FEE = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO,
                            myDOC.CASHUPNO, new String[]{}, new String[]{});

                    List<POSPayout> payOuts = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO,
                            myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                    List<POSPayout> payIns = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO,
                            myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);
                    List<POSTillPickup> pickUps = myDB.getPOSTillPickups(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO);

                    // Any failure in this block leaves Report empty, so nothing is printed and no
                    // error is shown.
                    Report = myPrinter.MyTillReport(myDB, DOCDB, STKDB, IMAGE, myDOC, BR, payOuts, payIns, pickUps, TotDebitsAll, MY_CASHBACK_FEE);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }
            return Report;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StringBuilder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull StringBuilder Text) {
                        curActivity.dlg.StatusView(false, "");
                        if (Text != null) {
                            try {
                                // Empty text is skipped. PrintSlip reports through its callback,
                                // and any status other than "0" shows an "Oops" error with the
                                // message at index 1.
                                if (!Text.toString().isEmpty()) {
                                    myPrinter.PrintSlip(curActivity, myDOC.TILLNO, Text, sparseArray -> {
                                        if (!Utils.Number_Map_String(sparseArray, 0).equalsIgnoreCase("0")) {
                                            curActivity.dlg.ErrorDialog("Oops " + Utils.Number_Map_String(sparseArray, 1), new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                // Failures on the main thread are shown as toasts, not dialogs.
                                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        //--nothing
                    }
                });
    }

    private void PrintingDailyZReport(POSTillMaster myDOC) {
        // Same flow for the daily Z reading: gather branch, cashback total, pay-outs, pay-ins and
        // pick-ups, build the slip with Daily_Z_Reading_Slip (first argument false), and print it.
        // A null till or a failure returns the empty builder, so nothing is printed.
        curActivity.dlg.StatusView(true, "Printing daily Z reading...");
        Observable.fromCallable(() -> {
            StringBuilder report = new StringBuilder();
            if (myDOC != null) {
                try {
                    SysBranch BR = myDB.getSysBranch(myDOC.CO, myDOC.Branch);
                    double TotDebitsAll = DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO,
                            myDOC.CASHUPNO, new String[]{}, new String[]{});
                    List<POSPayout> payOuts = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO,
                            myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                    List<POSPayout> payIns = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO,
                            myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);
                    List<POSTillPickup> pickUps = myDB.getPOSTillPickups(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO);
                    // Unlike the till slip, no logo is loaded and the cashback fee is not passed.
                    return myPrinter.Daily_Z_Reading_Slip(false, DOCDB, STKDB, myDOC, BR, payOuts,
                            payIns, pickUps, TotDebitsAll);
                } catch (Exception e) {
                    e.fillInStackTrace();
                }
            }
            return report;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StringBuilder>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onNext(@NonNull StringBuilder Text) {
                        curActivity.dlg.StatusView(false, "");
                        if (Text != null) {
                            try {
                                if (!Text.toString().isEmpty()) {
                                    // PrintSlip is given the till number with the text. A status
                                    // other than "0" in its callback shows an "Oops" error.
                                    myPrinter.PrintSlip(curActivity, myDOC.TILLNO, Text, sparseArray -> {
                                        if (!Utils.Number_Map_String(sparseArray, 0).equalsIgnoreCase("0")) {
                                            curActivity.dlg.ErrorDialog("Oops " + Utils.Number_Map_String(sparseArray, 1), new DialogUtils.DialogListenerCallback() {
                                                @Override
                                                public void onClose() {
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                }
                                            });
                                        }
                                    });
                                }
                            } catch (Exception ex) {
                                Toast.makeText(curActivity, ex.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Toast.makeText(curActivity, e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onComplete() {
                        //--nothing
                    }
                });
    }
    //endregion ===== MyTillReport =====

    //endregion ===== printing methods

    //region ===== view actions =====
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @SuppressLint({"SimpleDateFormat", "ClickableViewAccessibility"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout and resolves the host as MyAppActivity. It then opens the databases
        // and builds StatsUtils, and on bgExecutor constructs MyPrinter and reloads parameters if
        // needed, before posting control setup back to the main thread. The inflated view is
        // returned at once, so the controls are wired only after the background step finishes.
        View view = inflater.inflate(R.layout.fragment_till_masters, container, false);
        //--check context
        curActivity = (MyAppActivity) (getActivity());
        if (curActivity != null) {
            curActivity.setTitle("Till Masters");
            // Each view creation gives the host activity a new DialogUtils. Every dialog and
            // status view in this class goes through curActivity.dlg.
            curActivity.dlg = new DialogUtils(curActivity);
            myDB = hubDB.getInstance(curActivity);
            DOCDB = documentDB.getInstance(curActivity);
            img_db = sysimgDB.getInstance(curActivity);
            // STKDB and ACCDB are reused when already set; the other database handles are fetched
            // on every view creation.
            if (STKDB == null) {
                STKDB = stockDB.getInstance(curActivity);
            }
            if (ACCDB == null) {
                ACCDB = accountDB.getInstance(curActivity);
            }
            STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);
            // MyPrinter construction and the parameter reload run off the main thread.
            bgExecutor.execute(() -> {
                MyPrinter myPRINTER = new MyPrinter(curActivity);
                //---Reload parameters
                if (GENESIS.NeedsParamRestart()) {
                    GENESIS.ReLoadLocalParameters(myDB, null);
                }
                mainHandler.post(() -> {
                    // The fragment may have been detached while the background step ran. In that
                    // case the controls are not wired and the new printer is not stored.
                    if (!isAdded() || getActivity() == null) {
                        return;
                    }
                    // The printer is stored before loadMain_Controls starts the first load, so
                    // slip printing from the list has a printer.
                    myPrinter = myPRINTER;
                    // Order matters: loadMain_Controls starts RefreshMethod, whose ShowRecords
                    // uses the empty-panel views bound just before it.
                    loadHeader_Controls(view);
                    loadEmpty_Controls(view);
                    loadMain_Controls(view);
                });
            });
        } else {
            // Without a host activity nothing is wired, and the user sees only a toast.
            Toast.makeText(getContext(), "Something went wrong opening this screen. Please try again.", Toast.LENGTH_LONG).show();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Releases the databases and the printer. Each close has its own try block, so one failure
        // does not stop the others from closing.
        super.onDestroy();
        try {
            myDB.close();
        } catch (Exception e) {
            e.fillInStackTrace();
        }
        try {
            if (STKDB != null) {
                STKDB.close();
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
        try {
            if (myPrinter != null) {
                myPrinter.closeAll();
            }
        } catch (Exception e) {
            e.fillInStackTrace();
        }
    }
    //endregion ===== view actions =====
}
