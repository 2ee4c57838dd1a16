package za.co.melsania.standalonetill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.stk.NewStockTakeActivity;
import za.co.melsania.standalonetill.views.stk.TerminalSTKPagesActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.RecyclerMainEventsAdapter;

/**
 * Launcher screen for stock taking and sales orders; the current till and user group are passed as
 * extras to the screens it opens.
 */
public class MainActivity extends GlobalActivity {

    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;
    private DEBMaster curDebtor;

    /**
     * Opens stock taking after checking STK function 71: resumes a stored open batch, lists open
     * batches to pick from, or starts a new batch when none are listed. The status overlay is
     * shown on entry and must be hidden on every exit path, including the dialog buttons.
     * ignore_check true skips the stored-batch lookup and its continue/new prompt.
     */
    void StartStockTaking(boolean ignore_check) {
        try {
            curActivity.dlg.StatusFullView(true, "Stock Taking...");
            if (!CheckUserProfile()) {
                // Access is granted when either the user or the supervisor map has "Y" for 71. A
                // user "S" asks for supervisor sign-in; any other value ends in the access error.
                if (!Utils.Number_Map_String(GENESIS.USER_STK_Access, 71).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 71).equalsIgnoreCase("Y")) {
                    if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 71).equalsIgnoreCase("S")) {
                        GENESIS.SupervisorSignIn(this, myDB, "", "STK", 71, null, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> respParams) {
                                if (Utils.Number_Map_String(respParams, 0).equalsIgnoreCase("0")) {
                                    // Re-entry happens only when sign-in returns "0" and the
                                    // supervisor map now holds "Y"; otherwise nothing further is
                                    // shown. ignore_check is passed through unchanged.
                                    if(Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 71).equalsIgnoreCase("Y")) StartStockTaking(ignore_check);
                                } else {
                                    dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(respParams, 1)));
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {

                            }
                        });
                        // The overlay is hidden straight after sign-in is requested, not when the
                        // callback fires; the re-entry shows it again itself.
                        curActivity.dlg.StatusFullView(false, "");
                    } else {
                        String s = "You Don't Have Access Rights For Task" +
                                "<br/><h2>Access Error</h2>";
                        s += "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                "Module: <strong>STK</strong><br/>" +
                                "Number: <strong>71</strong><br/>";
                        dlg.ErrorDialog(s);
                        curActivity.dlg.StatusFullView(false, "");
                    }
                } else {
                    GENESIS.ResetSupervisor();
                    // With no batch in the session the stored preference is also cleared, keeping
                    // both empty before the list is built.
                    if (session.CURRENT_BATCHNO.isEmpty()) {
                        SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                        editor.putString("CURRENT_BATCHNO", "");
                        editor.apply();
                    } else if(!ignore_check){
                        STKSTakeHead stksTakeHead = DOCDB.getSTKSTakeHead(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Utils.String2Int(session.CURRENT_BATCHNO));
                        // A stored number with no matching head, or a head with BatchNo 0 or less,
                        // is stale. It is cleared in both the preference and the session so the
                        // code below falls through to the batch list.
                        if (stksTakeHead == null || stksTakeHead.BatchNo <= 0) {
                            SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                            editor.putString("CURRENT_BATCHNO", "");
                            editor.apply();
                            session.CURRENT_BATCHNO = "";

                        }


                        if (!session.CURRENT_BATCHNO.isEmpty()) {
                            // dialog_query is overwritten below, so any dialog still showing is
                            // dismissed first rather than left orphaned.
                            if (dialog_query != null && dialog_query.isShowing()) {
                                dialog_query.dismiss();
                            }

                            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialog_query.setContentView(R.layout.dialog_query);
                            TextView title = dialog_query.findViewById(R.id.title);
                            TextView message = dialog_query.findViewById(R.id.message);
                            ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                            Button btnYes = dialog_query.findViewById(R.id.btnYes);
                            Button btnNo = dialog_query.findViewById(R.id.btnNo);

                            btnClose.setOnClickListener(v -> {
                                dialog_query.dismiss();
                            });

                            btnNo.setOnClickListener(v -> {
                                dialog_query.dismiss();
                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                editor.putString("CURRENT_BATCHNO", "");
                                editor.apply();
                                // The session is rebuilt after the preference write, then the
                                // method re-enters with ignore_check true so the open-batch prompt
                                // is not raised again.
                                session = new LOCAL_SESSION(curActivity);
                                StartStockTaking(true);
                            });

                            btnYes.setOnClickListener(v -> {
                                dialog_query.dismiss();
                                Intent intent1 = new Intent(curActivity, TerminalSTKPagesActivity.class);
                                intent1.putExtra("USERGROUP", curUserGroup);
                                launchActivity.launch(intent1);
                                curActivity.dlg.StatusFullView(false, "");
                            });

                            btnNo.setText(getString(R.string.new_text));
                            btnYes.setText(getString(R.string.continue_text));
                            title.setText(Utils.fromHtml("Open Batch Count"));
                            message.setText(Utils.fromHtml("You have open stock taking(<strong>BATCH</strong>) with number <strong>#" + session.CURRENT_BATCHNO + "</strong>.<br/><br/>" +
                                    "Do you want to <strong>continue</strong> or create <strong>new</strong> batch?"));
                            dialog_query.show();

                            curActivity.dlg.StatusFullView(false, "");
                            // The overlay is hidden and the user's choice decides what follows;
                            // nothing else runs on this pass.
                            return;
                        }
                    }

                    // Reached only when ignore_check is true and a batch number is still set; it
                    // opens the pages screen directly with no prompt.
                    if(!session.CURRENT_BATCHNO.isEmpty()) {
                        Intent intent1 = new Intent(curActivity, TerminalSTKPagesActivity.class);
                        intent1.putExtra("USERGROUP", curUserGroup);
                        launchActivity.launch(intent1);
                        curActivity.dlg.StatusFullView(false, "");
                        return;
                    }

                    // The browser dialog is reused across calls; its content view and listeners
                    // are set again each time so they refer to the current pass.
                    if (dialog_browser == null) {
                        dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
                    }

                    dialog_browser.setContentView(R.layout.dialog_event_list);
                    TextView title = dialog_browser.findViewById(R.id.title);
                    RecyclerView lstResults = dialog_browser.findViewById(R.id.lstResults);
                    Button btnNew = dialog_browser.findViewById(R.id.btnNew);
                    ImageButton btnClose = dialog_browser.findViewById(R.id.btnClose);

                    btnClose.setOnClickListener(v -> dialog_browser.dismiss());
                    lstResults.setLayoutManager(new LinearLayoutManager(this));
                    lstResults.setItemAnimator(new DefaultItemAnimator());
                    btnNew.setVisibility(View.VISIBLE);
                    btnNew.setText(Utils.fromHtml("New <b>Stock Take</b> Batch"));
                    btnNew.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog_browser.isShowing()) dialog_browser.dismiss();
                            Intent intent1 = new Intent(curActivity, NewStockTakeActivity.class);
                            intent1.putExtra("USERGROUP", curUserGroup);
                            launchActivity.launch(intent1);

                            curActivity.dlg.StatusFullView(false, "");

                        }
                    });

                    List<ComboItem> comboItems = new ArrayList<>();

                    HashMap<String, String> params = new HashMap<>();
                    // Only heads with status "O" or "C" for the current company and branch are
                    // listed.
                    List<STKSTakeHead> results = DOCDB.searchSTKSTakeHeads(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, new String[]{"O", "C"}, "", params, 1, 10);
                    if (results.isEmpty()) {
                        // no batches to list: go straight to a new stock take
                        if (dialog_browser.isShowing()) dialog_browser.dismiss();
                        Intent intent1 = new Intent(curActivity, NewStockTakeActivity.class);
                        intent1.putExtra("USERGROUP", curUserGroup);
                        launchActivity.launch(intent1);
                        curActivity.dlg.StatusFullView(false, "");
                        return;
                    }

                    for (STKSTakeHead takeHead : results) {
                        ComboItem comboItem = new ComboItem();
                        comboItem.subtext1 = "STKTAKE";
                        // subtext2 carries the batch number as text. It is written back as
                        // CURRENT_BATCHNO when the item is picked, so batch 12 is stored as "12".
                        comboItem.subtext2 = takeHead.BatchNo + "";
                        comboItem.title = "Batch #" + takeHead.BatchNo;
                        comboItem.description = "";
                        // Parts are joined with <br/> only when both are present; with no details
                        // and no date the description stays empty.
                        if (!takeHead.Details.isEmpty())
                            comboItem.description += "Details: <b>" + takeHead.Details + "</b>";

                        if (!takeHead.BatchDate.isEmpty()) {
                            if (!comboItem.description.isEmpty()) comboItem.description += "<br/>";
                            comboItem.description += "Date: <b>" + takeHead.BatchDate + "</b>";
                        }

                        comboItems.add(comboItem);

                    }
                    RecyclerMainEventsAdapter adapter = new RecyclerMainEventsAdapter(this, comboItems);
                    lstResults.setAdapter(adapter);
                    adapter.setOnItemClickListener(new RecyclerMainEventsAdapter.ItemClickListener() {
                        @Override
                        public void onItemClick(View v, ComboItem item) {
                            try {
                                if (dialog_browser.isShowing()) dialog_browser.dismiss();
                                SharedPreferences.Editor editor = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE).edit();
                                // Storing the picked batch makes the next entry find it and offer
                                // continue or new.
                                editor.putString("CURRENT_BATCHNO", item.subtext2);
                                editor.apply();

                                // Rebuilt after the preference write, before the pages screen is
                                // launched.
                                session = new LOCAL_SESSION(curActivity);
                                Intent intent1 = new Intent(curActivity, TerminalSTKPagesActivity.class);
                                intent1.putExtra("USERGROUP", curUserGroup);
                                launchActivity.launch(intent1);
                                curActivity.dlg.StatusFullView(false, "");

                            } catch (Throwable error) {
                                Log.e("GENESIS-SYSTEMS", "Error", error);
                            }
                        }

                        @Override
                        public void onMainClick(View v, ComboItem item) {

                        }
                    });

                    title.setText(Utils.fromHtml("Open: <b>Batches</b>"));
                    // Hidden before the list is shown, since the flow now waits on the user.
                    dlg.StatusFullView(false, "");
                    if (!dialog_browser.isShowing()) dialog_browser.show();
                }
                return;
            }
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
            curActivity.dlg.StatusFullView(false, "");
        }
    }

    /**
     * Opens the sales order terminal for a debtor. The order of checks is a till record, then a
     * cash-up number, then TIL function 22 access, then the debtor; each failing step shows an
     * error and returns.
     */
    void StartSalesOrder(DEBMaster acc) {
        try {
            curActivity.dlg.StatusFullView(true, "Sales Orders...");
            if (!CheckUserProfile()) {
                if (curPOSTill == null) {
                    curActivity.dlg.StatusFullView(false, "");
                    dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                    return;
                } else if (curPOSTill.CASHUPNO <= 0) {
                    curActivity.dlg.StatusFullView(false, "");
                    // Only the ADM, GENSUP, OWNER and ROOT groups, compared ignoring case, are
                    // offered opening the till; any other group gets the till session error.
                    if (!session.USERGROUP.equalsIgnoreCase("ADM") && !session.USERGROUP.equalsIgnoreCase("GENSUP") && !session.USERGROUP.equalsIgnoreCase("OWNER") && !session.USERGROUP.equalsIgnoreCase("ROOT")) {
                        String err = TILL_UTIL.getTillSessionError();
                        dlg.ErrorDialog(err);
                        return;
                    }
                    if (dialog_query != null && dialog_query.isShowing()) {
                        dialog_query.dismiss();
                    }

                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView title = dialog_query.findViewById(R.id.title);
                    TextView message = dialog_query.findViewById(R.id.message);
                    ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                    Button btnYes = dialog_query.findViewById(R.id.btnYes);
                    Button btnNo = dialog_query.findViewById(R.id.btnNo);

                    btnClose.setOnClickListener(v -> {
                        dialog_query.dismiss();
                    });

                    btnNo.setOnClickListener(v -> {
                        dialog_query.dismiss();
                    });

                    btnYes.setOnClickListener(v -> {
                        dialog_query.dismiss();
                        PromptAutoCashup();
                    });

                    btnNo.setText("[No]");
                    btnYes.setText("[Open Till]");
                    title.setText(Utils.fromHtml("Open Till"));
                    message.setText(Utils.fromHtml("You Don't Have <b>Cash-up Number</b>.<br/><br/>" +
                            "You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.<br/><br/>" +
                            "Do you want to open the till now?"));
                    dialog_query.show();
                    return;
                } else {
                    // Access is granted when either the user or the supervisor map has "Y" for 22.
                    // A user "S" asks for supervisor sign-in; any other value ends in the access
                    // error.
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) {
                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 22).equalsIgnoreCase("S")) {
                            GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 22, null, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> respParams) {
                                    if (Utils.Number_Map_String(respParams, 0).equalsIgnoreCase("0")) {
                                        // Same re-entry rule as stock taking: only a "0" response
                                        // with supervisor "Y" for 22 retries, with the same
                                        // debtor.
                                        if(Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 22).equalsIgnoreCase("Y")) StartSalesOrder(acc);
                                    } else {
                                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(respParams, 1)));
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {

                                }
                            });
                            curActivity.dlg.StatusFullView(false, "");
                        } else {
                            String s = "You Don't Have Access Rights For Sales Orders" +
                                    "<br/><h2>Access Error</h2>";
                            s += "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                                    "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                                    "Module: <strong>TIL</strong><br/>" +
                                    "Number: <strong>22</strong><br/>";
                            dlg.ErrorDialog(s);
                            curActivity.dlg.StatusFullView(false, "");
                        }
                        // Every path through the access check ends here; the order only proceeds
                        // when access was granted directly.
                        return; //may be supervisor required.
                    }

                    // Default transaction type, used when no document is open in the session.
                    SysTxTp txTp = myDB.getSysTxtp("DEB", "DEBSOR");
                    boolean process = true;

                    if (acc == null) {
                        dlg.ErrorDialog("Invalid Debtor");
                        return;
                    } else {
                        // A status of "T" shows the stop message and blocks launching, but the
                        // cash-up check below still runs.
                        if (acc.Status.equalsIgnoreCase("T")) {
                            dlg.ErrorDialog("Account is Temporary STOPPED : Supervisor Override Required");
                            process = false;
                        }
                    }

                    if (curPOSTill.CASHUPNO == 0) {
                        AutoOpen();
                        if (curPOSTill.CASHUPNO == 0) {
                            String s = "You Don't Have <b>Cash-up Number</b>.<br/><br/>" +
                                    "You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.";
                            dlg.ErrorDialog(s, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    StartCashUp();
                                }

                                @Override
                                public void onError(Throwable error) {

                                }
                            });
                            process = false;
                        }
                    }
                    if (process) {
                        Intent intent1 = new Intent(curActivity, TerminalActivity.class);
                        intent1.putExtra("POSTILL", curPOSTill);
                        intent1.putExtra("USERGROUP", curUserGroup);

                        // An open document in the session takes precedence over acc: the debtor is
                        // reloaded from session.ACCOUNT and the transaction type from the session
                        // module and type, so acc and the DEBSOR type are not passed on.
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            txTp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                            curDebtor = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                            intent1.putExtra("ACCOUNT", curDebtor);
                            intent1.putExtra("TXTP", txTp);
                        } else {
                            intent1.putExtra("ACCOUNT", acc);
                            intent1.putExtra("TXTP", txTp);
                        }

                        // Both flags false mark a new order, not an update of an existing one or a
                        // CSV import.
                        intent1.putExtra("UPDATEORDER", false);
                        intent1.putExtra("IMPORTCSV", false);
                        launchActivity.launch(intent1);
                        dlg.StatusFullView(false, "");
                    }
                }
            }
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
