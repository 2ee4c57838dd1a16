package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Home screen that gates the start of a sales quotation or a cutting order behind the till cash-up
 * state and the user's access rights, and then opens TerminalActivity.
 */
public class MainActivity extends GlobalActivity {

    private DEBMaster curDebtor;
    /**
     * Till whose CASHUPNO decides whether a sale may start; it is passed to TerminalActivity as
     * "POSTILL".
     */
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;

    /**
     * Starts a quotation for acc. The whole flow runs only when CheckUserProfile() returns false.
     * Each rejection shows an error and stops without launching the terminal.
     */
    void StartQuotation(final DEBMaster acc) {
        try {
            curActivity.dlg.StatusFullView(true, "Sales Orders...");
            boolean OK2SALE = true;

            // CheckUserProfile() returning true skips every step below.
            if (!CheckUserProfile()) {
                if (curPOSTill == null) {
                    curActivity.dlg.StatusFullView(false, "");
                    dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                    return;
                }

                // A cash-up number of zero or less means the till is not open for this session.
                if (curPOSTill.CASHUPNO <= 0) {
                    curActivity.dlg.StatusFullView(false, "");
                    // Only the ADM, GENSUP, OWNER and ROOT user groups, compared without case, may
                    // open the till from here. Everyone else gets the till-session error.
                    if (!session.USERGROUP.equalsIgnoreCase("ADM") &&
                        !session.USERGROUP.equalsIgnoreCase("GENSUP") &&
                        !session.USERGROUP.equalsIgnoreCase("OWNER") &&
                        !session.USERGROUP.equalsIgnoreCase("ROOT")) {
                        String Msg = TILL_UTIL.getTillSessionError();

                        dlg.ErrorDialog(Msg);
                        return;
                    }

                    // dialog_query is a shared field, so any dialog still showing is closed before
                    // it is replaced.
                    if (dialog_query != null && dialog_query.isShowing()) {
                        dialog_query.dismiss();
                    }

                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);

                    TextView txtTitle = dialog_query.findViewById(R.id.title);
                    TextView txtCaption = dialog_query.findViewById(R.id.message);

                    ((ImageButton) dialog_query.findViewById(R.id.btnClose)).setOnClickListener(v -> {
                        dialog_query.dismiss();
                    });

                    final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                    final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                    btnNo.setOnClickListener(v -> {
                        dialog_query.dismiss();
                    });

                    // Yes hands over to PromptAutoCashup(). Nothing here starts the quotation
                    // again after the till opens.
                    btnYes.setOnClickListener(v -> {
                        dialog_query.dismiss();
                        PromptAutoCashup();
                    });

                    btnNo.setText("[No]");
                    btnYes.setText("[Open Till]");
                    txtTitle.setText(Utils.fromHtml("Open Till"));
                    txtCaption.setText(Utils
                            .fromHtml("You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till["
                                    + "<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>."
                                    + "<br/><br/>Do you want to open the till now?"));

                    dialog_query.show();
                } else {
                    // Check the access rights; "S" requires a supervisor sign-in.
                    if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23).equalsIgnoreCase("Y")) {
                        // Entry 23 of the TIL access maps controls quotations. "Y" in either the
                        // user map or the supervisor map passes. "S" in the user map asks for a
                        // supervisor sign-in, and any other value is refused.
                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 23).equalsIgnoreCase("S")) {
                            // Local copy of the activity's database handle, passed to the sign-in
                            // call.
                            hubDB myDB = this.myDB;

                            ActionListenerCallback callback = new ActionListenerCallback() {

                                @Override
                                public void onActionError(Throwable error) {
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    // Result entry 0 equal to "0" means the sign-in succeeded.
                                    // Entry 1 holds the failure text. After success the quotation
                                    // restarts from the top, but only if the supervisor map now
                                    // grants "Y" at entry 23; otherwise nothing more happens.
                                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 23)
                                                .equalsIgnoreCase("Y")) {
                                            StartQuotation(acc);
                                        }
                                    } else {
                                        dlg.ErrorDialog("Supervisor override failed. "
                                            + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                                    }
                                }
                            };

                            try {
                                // From here the quotation continues only through the callback, so
                                // the status overlay is hidden and this call returns.
                                GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 23, null, callback);
                            } catch (Exception e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                                return;
                            }
                            curActivity.dlg.StatusFullView(false, "");
                            return;
                        } else {
                            // The message names the user group, user code, module TIL and number
                            // 23, so the missing right can be identified.
                            String msg = "You Don't Have Access Rights For Sales Quotations"
                                    + "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP
                                    + "</strong><br/>Usercode: <strong>" + session.USERCODE
                                    + "</strong><br/>Module: <strong>TIL</strong><br/>Number: <strong>23</strong><br/>";

                            dlg.ErrorDialog(msg);
                            curActivity.dlg.StatusFullView(false, "");
                            return;
                        }
                    }

                    // Load the DEBQOT SysTxTp Object...
                    final SysTxTp sysTxtp = this.myDB.getSysTxtp("DEB", "DEBQOT");

                    // acc is checked only after the access checks have passed.
                    if (acc == null) {
                        dlg.ErrorDialog("Invalid Debtor");
                        return;
                    } else {
                        // Status "T" blocks the launch through OK2SALE, but the method keeps
                        // running, so the till checks below still take place.
                        if (acc.Status.equalsIgnoreCase("T")) {
                            dlg.ErrorDialog("Account is Temporary STOPPED : Supervisor Override Required");
                            OK2SALE = false;
                        }
                    }

                    if (curPOSTill.CASHUPNO == 0) {
                        AutoOpen();

                        // If the Auto-Open Failed then Advice the user to do a Manual Open
                        if (curPOSTill.CASHUPNO == 0) {
                            String Msg = "You Don't Have <b>Cash-up Number</b>."
                                    + "<br/><br/>You need to open till[" + "<b>" + curPOSTill.TILLNO
                                    + "</b>] to generate new <b>Cash-Up Number</b>.";

                            dlg.ErrorDialog(Msg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onError(Throwable error) {
                                }

                                @Override
                                public void onClose() {
                                    StartCashUp();
                                }
                            });
                            OK2SALE = false;
                        }
                    }

                    if (OK2SALE) {
                        Intent intent = new Intent(curActivity, TerminalActivity.class);

                        intent.putExtra("POSTILL", curPOSTill);
                        intent.putExtra("USERGROUP", curUserGroup);

                        // A non-empty CURRENT_DOCNO means a document is already in progress. Its
                        // transaction type comes from the session module and type. The account is
                        // reloaded by session.ACCOUNT, using today's date formatted by
                        // GENESIS.APFormat and converted to an int. The acc argument is not used
                        // in this case.
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            final SysTxTp HTSysTxTP = this.myDB.getSysTxtp(session.CURRENT_MOD,
                                    session.CURRENT_TXTP);
                            DEBMaster HTAccount = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH, session.ACCOUNT,
                                    Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);

                            // curDebtor is updated only on this path.
                            intent.putExtra("ACCOUNT", curDebtor = HTAccount);
                            intent.putExtra("TXTP", HTSysTxTP);
                        } else {
                            intent.putExtra("ACCOUNT", acc);
                            intent.putExtra("TXTP", sysTxtp);
                        }

                        // Both flags are false, so the terminal starts a new document rather than
                        // updating an order or importing a CSV.
                        intent.putExtra("UPDATEORDER", false);
                        intent.putExtra("IMPORTCSV", false);

                        launchActivity.launch(intent);
                        dlg.StatusFullView(false, "");
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the flow ends as a single friendly error dialog.
            this.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Starts a cutting order for acc. Its checks are the same as StartQuotation. The right is
     * entry 1 of the CTB access maps, and the terminal is launched with PROCESS_TYPE "CUTTING".
     */
    void StartSalesCuttingOrder(final DEBMaster acc) {
        try {
            curActivity.dlg.StatusFullView(true, "Cutting Order...");
            boolean OK2SALE = true;

            if (!CheckUserProfile()) {
                if (curPOSTill == null) {
                    curActivity.dlg.StatusFullView(false, "");
                    dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                    return;
                }

                // A cash-up number of zero or less means the till is not open. Only ADM, GENSUP,
                // OWNER and ROOT are offered the open-till prompt.
                if (curPOSTill.CASHUPNO <= 0) {
                    curActivity.dlg.StatusFullView(false, "");
                    if (!session.USERGROUP.equalsIgnoreCase("ADM") &&
                        !session.USERGROUP.equalsIgnoreCase("GENSUP") &&
                        !session.USERGROUP.equalsIgnoreCase("OWNER") &&
                        !session.USERGROUP.equalsIgnoreCase("ROOT")) {
                        String Msg = TILL_UTIL.getTillSessionError();

                        dlg.ErrorDialog(Msg);
                        return;
                    }

                    // The shared dialog_query field is closed first so that two prompts never
                    // stack.
                    if (dialog_query != null && dialog_query.isShowing()) {
                        dialog_query.dismiss();
                    }

                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);

                    TextView txtTitle = dialog_query.findViewById(R.id.title);
                    TextView txtCaption = dialog_query.findViewById(R.id.message);

                    ((ImageButton) dialog_query.findViewById(R.id.btnClose)).setOnClickListener(v -> {
                        dialog_query.dismiss();
                    });

                    final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                    final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                    btnNo.setOnClickListener(v -> {
                        dialog_query.dismiss();
                    });

                    btnYes.setOnClickListener(v -> {
                        dialog_query.dismiss();
                        PromptAutoCashup();
                    });

                    btnNo.setText("[No]");
                    btnYes.setText("[Open Till]");
                    txtTitle.setText(Utils.fromHtml("Open Till"));
                    txtCaption.setText(Utils
                            .fromHtml("You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till["
                                    + "<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>."
                                    + "<br/><br/>Do you want to open the till now?"));

                    dialog_query.show();
                } else {
                    if (!Utils.Number_Map_String(GENESIS.USER_CTB_Access, 1).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_CTB_Access, 1).equalsIgnoreCase("Y")) {
                        // Entry 1 of the CTB access maps controls cutting orders. "Y" in either
                        // map passes, and "S" in the user map requires a supervisor sign-in.
                        if (Utils.Number_Map_String(GENESIS.USER_CTB_Access, 1).equalsIgnoreCase("S")) {
                            hubDB myDB = this.myDB;

                            ActionListenerCallback callback = new ActionListenerCallback() {

                                @Override
                                public void onActionError(Throwable error) {
                                }

                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    // On success the cutting order restarts only if the supervisor
                                    // map now grants "Y" at entry 1.
                                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_CTB_Access, 1)
                                                .equalsIgnoreCase("Y")) {
                                            StartSalesCuttingOrder(acc);
                                        }
                                    } else {
                                        dlg.ErrorDialog("Supervisor override failed. "
                                            + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                                    }
                                }
                            };

                            try {
                                // From here the flow continues only through the callback.
                                GENESIS.SupervisorSignIn(this, myDB, "", "CTB", 1, null, callback);
                            } catch (Exception e) {
                                dlg.ErrorDialog(UserMessage.friendly(e));
                                return;
                            }
                            curActivity.dlg.StatusFullView(false, "");
                            return;
                        } else {
                            String msg = "You Don't Have Access Rights For Cutting Order"
                                    + "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP
                                    + "</strong><br/>Usercode: <strong>" + session.USERCODE
                                    + "</strong><br/>Module: <strong>CTB</strong><br/>Number: <strong>1</strong><br/>";

                            dlg.ErrorDialog(msg);
                            curActivity.dlg.StatusFullView(false, "");
                            return;
                        }
                    }

                    // Load the DEBQOT SysTxTp Object...
                    final SysTxTp sysTxtp = this.myDB.getSysTxtp("DEB", "DEBQOT");

                    if (acc == null) {
                        dlg.ErrorDialog("Invalid Debtor");
                        return;
                    } else {
                        // Status "T" blocks the launch, but the till checks below still run.
                        if (acc.Status.equalsIgnoreCase("T")) {
                            dlg.ErrorDialog("Account is Temporary STOPPED : Supervisor Override Required");
                            OK2SALE = false;
                        }
                    }

                    if (curPOSTill.CASHUPNO == 0) {
                        AutoOpen();

                        if (curPOSTill.CASHUPNO == 0) {
                            String Msg = "You Don't Have <b>Cash-up Number</b>."
                                    + "<br/><br/>You need to open till[" + "<b>" + curPOSTill.TILLNO
                                    + "</b>] to generate new <b>Cash-Up Number</b>.";

                            dlg.ErrorDialog(Msg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onError(Throwable error) {
                                }

                                @Override
                                public void onClose() {
                                    StartCashUp();
                                }
                            });
                            OK2SALE = false;
                        }
                    }

                    if (OK2SALE) {
                        Intent intent = new Intent(curActivity, TerminalActivity.class);

                        intent.putExtra("POSTILL", curPOSTill);
                        intent.putExtra("USERGROUP", curUserGroup);

                        // Resumes the session's current document with its own transaction type and
                        // reloaded account instead of acc.
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            final SysTxTp HTSysTxTP = this.myDB.getSysTxtp(session.CURRENT_MOD,
                                    session.CURRENT_TXTP);
                            DEBMaster HTAccount = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO,
                                    GENESIS.CurrentProfile.BRANCH, session.ACCOUNT,
                                    Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);

                            intent.putExtra("ACCOUNT", curDebtor = HTAccount);
                            intent.putExtra("TXTP", HTSysTxTP);
                        } else {
                            intent.putExtra("ACCOUNT", acc);
                            intent.putExtra("TXTP", sysTxtp);
                        }

                        // This extra is the only difference between this launch and the quotation
                        // launch. Both use the DEBQOT transaction type when no document is in
                        // progress.
                        intent.putExtra("PROCESS_TYPE", "CUTTING");
                        intent.putExtra("UPDATEORDER", false);
                        intent.putExtra("IMPORTCSV", false);

                        launchActivity.launch(intent);
                        dlg.StatusFullView(false, "");
                    }
                }
            }
        } catch (Exception e) {
            this.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

}
