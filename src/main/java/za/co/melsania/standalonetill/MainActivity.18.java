package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.selects.SelectDebtorActivity;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;
import za.co.melsania.standalonetill.views.widgets.ListDEBAreaSelectAdapter;

/**
 * Main till screen activity. Holds the flows that start a cash sale or open an
 * account form (with optional customer area selection), with the cash-up and
 * access checks that guard them.
 */
public class MainActivity extends GlobalActivity {
    private DEBMaster curDebtor;
    /**
     * Cash debtor used for new cash sales. It is filled on first use in StartCashSale and is never
     * cleared here.
     */
    private DEBMaster curDebtorDefault;
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;

    /**
     * Starts a new cash sale or resumes the open document. ignore_check true skips the
     * open-document prompt, and both of that prompt's buttons re-enter with true. Every failed
     * check shows an error dialog and returns without launching.
     */
    void StartCashSale(final boolean ignore_check) {
        try {
            curActivity.dlg.StatusFullView(true, "Cash Sale...");
            if (CheckUserProfile()) {
                return;
            }
            if (curPOSTill == null) {
                curActivity.dlg.StatusFullView(false, "");
                dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                return;
            }
            if (curPOSTill.CASHUPNO <= 0) {
                curActivity.dlg.StatusFullView(false, "");
                // CASHUPNO of zero or less means there is no usable cash-up. Only the ADM, GENSUP,
                // OWNER and ROOT groups (case-insensitive) are offered the chance to open the till
                // here; every other group gets the till session error and the flow stops.
                if (session.USERGROUP.equalsIgnoreCase("ADM") || session.USERGROUP.equalsIgnoreCase("GENSUP") || session.USERGROUP.equalsIgnoreCase("OWNER") || session.USERGROUP.equalsIgnoreCase("ROOT")) {

                    if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView title = dialog_query.findViewById(R.id.title);
                    TextView message = dialog_query.findViewById(R.id.message);
                    ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                    btnClose.setOnClickListener(v -> dialog_query.dismiss());
                    Button btnYes = dialog_query.findViewById(R.id.btnYes);
                    Button btnNo = dialog_query.findViewById(R.id.btnNo);
                    btnNo.setOnClickListener(v -> dialog_query.dismiss());
                    btnYes.setOnClickListener(v -> {
                        dialog_query.dismiss();
                        PromptAutoCashup();
                    });
                    btnNo.setText("[No]");
                    btnYes.setText("[Open Till]");
                    final String message_str = "You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till" +
                            "[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.<br/><br/>Do you want to open the till now?";
                    title.setText(Utils.fromHtml("Open Till"));
                    message.setText(Utils.fromHtml(message_str));
                    dialog_query.show();
                    return;
                }
                String message = TILL_UTIL.getTillSessionError();
                dlg.ErrorDialog(message);
                return;
            }
            if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 2).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 2).equalsIgnoreCase("Y")) {

                if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 2).equalsIgnoreCase("S")) {
                    // Slot 2 set to "S" means a supervisor may authorise instead. Sign-in finishes
                    // in the callback, so this call returns at once and the callback re-enters
                    // StartCashSale with the same ignore_check. Result code "0" at output index 0
                    // counts as success; any other code shows the text at index 1.
                    GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 2, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> output) {
                            if (Utils.Number_Map_String(output, 0).equalsIgnoreCase("0")) {
                                // The retry only runs if the signed-in supervisor has slot 2 set
                                // to "Y". That also lets the re-entered call pass the access check
                                // above. Otherwise the flow ends with no message.
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 2).equalsIgnoreCase("Y")) {
                                    StartCashSale(ignore_check);
                                }
                            } else {
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(output, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable th) {

                        }
                    });
                    // The overlay is hidden here because the sign-in dialog takes over and nothing
                    // below waits for it.
                    curActivity.dlg.StatusFullView(false, "");
                    return;
                }

                String message = "You Don't Have Access Rights For Cash Sales" + "<br/><h2>Access Error</h2>" +
                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: <strong>TIL</strong><br/>" +
                        "Number: <strong>2</strong><br/>";
                dlg.ErrorDialog(message);
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
            // This lookup happens before the open-document check, so a missing POSCSH type also
            // blocks resuming an open document.
            SysTxTp curSysTxtp = myDB.getSysTxtp("POS", "POSCSH");
            if (curSysTxtp == null) {
                dlg.ErrorDialog("Transaction Type[POSCSH] Not Found!");
                return;
            }
            // With no open document, any leftover document is reset and all three trolley tables
            // are emptied before the sale starts. The till void update runs only if
            // session.CURRENT_TXTP reads POSCSH or POSASL after the reset.
            if (session.CURRENT_DOCNO.isEmpty()) {
                ResetCurrentDoc();
                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                    GENESIS.UpdateTillVoid(myDB, curPOSTill);
                }
                sDB.clearTrolley();
                sDB.clearTrolleySub();
                sDB.clearTrolleyImports();
            } else if (!ignore_check) {

                // Reached only when a document is open and the prompt hasn't been answered. When
                // ignore_check is true, the open document is resumed instead, and the launch below
                // uses the session's module, type and account.
                if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(R.layout.dialog_query);
                TextView title = dialog_query.findViewById(R.id.title);
                TextView message = dialog_query.findViewById(R.id.message);
                ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dialog_query.dismiss());
                Button btnYes = dialog_query.findViewById(R.id.btnYes);
                Button btnNo = dialog_query.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(v -> {
                    dialog_query.dismiss();
                    ResetCurrentDoc();
                    if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                        GENESIS.UpdateTillVoid(myDB, curPOSTill);
                    }
                    // "New" resets the document and then reloads the session. If the reloaded
                    // session has no document number, the re-entry takes the empty branch and
                    // clears the trolley tables.
                    session = new LOCAL_SESSION(curActivity);
                    // Passing true skips this prompt on re-entry, but the profile, till and access
                    // checks all run again.
                    StartCashSale(true);
                });
                btnYes.setOnClickListener(v -> {
                    dialog_query.dismiss();
                    StartCashSale(true);
                });
                btnNo.setText("[New]");
                btnYes.setText("[Continue]");
                final String message_str = "You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.";
                title.setText(Utils.fromHtml("Open Document"));
                String message_def = message_str;
                // The account is read with the profile's company and branch at today's period (the
                // current date formatted with APFormat and parsed as an int). The cash debtor
                // lookup uses the shared branch instead. The name line is added only if the
                // account is found.
                DEBMaster mstrDEB = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                message_def += "<br>Account; <b>" + session.ACCOUNT + "</b>";
                if (mstrDEB != null) {
                    message_def += "<br>Account Name; <b>" + mstrDEB.Name + "</b>";
                }
                message_def += "<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?";
                message.setText(Utils.fromHtml(message_def));
                // The overlay is hidden only once the dialog is on screen, so the screen stays
                // covered until the prompt appears.
                dialog_query.setOnShowListener(dialog -> dlg.StatusFullView(false, ""));
                dialog_query.show();
                return;
            }

            // curDebtorDefault is looked up once and kept in the field, so later calls reuse it
            // even if session.DEFACCOUNT changes. The shared branch default account is read only
            // when both this field and curDebtor are null.
            if (curDebtorDefault == null) {
                curDebtorDefault = curDebtor;
                if (curDebtorDefault == null) {
                    curDebtorDefault = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.DEFACCOUNT, CURRENT_AP, SALE_REP);
                }
            }

            if (curDebtorDefault == null) {
                dlg.ErrorDialog("Failed To Get CASH Debtor!");
                return;
            }

            Boolean begin = true;

            // A stopped or account-only debtor sets begin to false, but the remaining checks still
            // run, so one call can raise more than one error dialog. SaleType "B", or any value
            // other than "A", is allowed.
            if (curDebtorDefault.Status.equalsIgnoreCase("T")) {
                dlg.ErrorDialog("Account is Temporary STOPPED : Supervisor Override Required");
                begin = false;
            }

            if (curDebtorDefault.SaleType.equalsIgnoreCase("B")) {
            } else if (curDebtorDefault.SaleType.equalsIgnoreCase("A")) {
                dlg.ErrorDialog("This Debtor is only allowed to use ACCOUNT SALES/RETURNS.<br/>*Field [SaleType]=" + curDebtorDefault.SaleType);
                begin = false;
            }

            if (curPOSTill.CASHUPNO == 0) {
                AutoOpen();
                if (curPOSTill.CASHUPNO == 0) {
                    String message = "You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till" +
                            "[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.";
                    dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            StartCashUp();
                        }

                        @Override
                        public void onError(Throwable th) {
                        }
                    });
                    begin = false;
                }
            }

            // ResetSupervisor runs only on this launch path. Every error return above leaves any
            // supervisor sign-in from the override in place.
            if (begin) {
                GENESIS.ResetSupervisor();
                Intent accountIntent = new Intent(curActivity, TerminalActivity.class);
                accountIntent.putExtra("POSTILL", curPOSTill);
                accountIntent.putExtra("USERGROUP", curUserGroup);
                // An open document overrides both the default debtor and POSCSH. The intent
                // carries the session's transaction type and the session account as read at
                // today's period, and curDebtor is overwritten with that lookup.
                if (!session.CURRENT_DOCNO.isEmpty()) {
                    SysTxTp mstrTXTP = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                    curDebtor = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                    accountIntent.putExtra("ACCOUNT", curDebtor);
                    accountIntent.putExtra("TXTP", mstrTXTP);
                } else {
                    accountIntent.putExtra("ACCOUNT", curDebtorDefault);
                    accountIntent.putExtra("TXTP", curSysTxtp);
                }
                accountIntent.putExtra("UPDATEORDER", false);
                accountIntent.putExtra("IMPORTCSV", false);
                launchActivity.launch(accountIntent);
                dlg.StatusFullView(false, "");
            }
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    /**
     * Opens the account sale or return flow for transaction type str_txtpid in the POS module. It
     * runs the same profile, till and open-document checks as StartCashSale but has no surrounding
     * try/catch, so exceptions outside the area list handler reach the caller.
     */
    void StartAccountForm(final String str_txtpid, final boolean ignore_check) {
        curActivity.dlg.StatusFullView(true, "Account Form...");
        if (CheckUserProfile()) {
            return;
        }
        if (curPOSTill == null) {
            curActivity.dlg.StatusFullView(false, "");
            dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
            return;
        }
        if (curPOSTill.CASHUPNO <= 0) {
            curActivity.dlg.StatusFullView(false, "");
            if (session.USERGROUP.equalsIgnoreCase("ADM") || session.USERGROUP.equalsIgnoreCase("GENSUP") || session.USERGROUP.equalsIgnoreCase("OWNER") || session.USERGROUP.equalsIgnoreCase("ROOT")) {

                if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(R.layout.dialog_query);
                TextView title = dialog_query.findViewById(R.id.title);
                TextView message = dialog_query.findViewById(R.id.message);
                ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                btnClose.setOnClickListener(v -> dialog_query.dismiss());
                Button btnYes = dialog_query.findViewById(R.id.btnYes);
                Button btnNo = dialog_query.findViewById(R.id.btnNo);
                btnNo.setOnClickListener(v -> dialog_query.dismiss());
                btnYes.setOnClickListener(v -> {
                    dialog_query.dismiss();
                    PromptAutoCashup();
                });
                btnNo.setText("[No]");
                btnYes.setText("[Open Till]");
                final String message_str = "You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till" +
                        "[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.<br/><br/>Do you want to open the till now?";
                title.setText(Utils.fromHtml("Open Till"));
                message.setText(Utils.fromHtml(message_str));
                dialog_query.show();
                return;
            }
            String message = TILL_UTIL.getTillSessionError();
            dlg.ErrorDialog(message);
            return;
        }
        if (str_txtpid.equalsIgnoreCase("POSASL")) {
            // Here "S" is accepted the same as "Y", with no supervisor sign-in, unlike the cash
            // sale check. Only POSASL (slot 3) and POSART (slot 5) are gated; any other str_txtpid
            // gets no access check.
            if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 3).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.USER_TIL_Access, 3).equalsIgnoreCase("S")) {
                String message = "You Don't Have Access Rights For Account Sales" + "<br/><h2>Access Error</h2>" +
                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Option: <strong>" + Utils.Number_Map_String(GENESIS.USER_TIL_Access, 3) + "</strong><br/>" +
                        "Module: <strong>TIL</strong><br/>" +
                        "Number: <strong>3</strong><br/>";
                dlg.ErrorDialog(message);
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
        }
        if (str_txtpid.equalsIgnoreCase("POSART")) {
            if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 5).equalsIgnoreCase("Y") && !Utils.Number_Map_String(GENESIS.USER_TIL_Access, 5).equalsIgnoreCase("S")) {
                String message = "You Don't Have Access Rights For Account Returns" + "<br/><h2>Access Error</h2>" +
                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Option: <strong>" + Utils.Number_Map_String(GENESIS.USER_TIL_Access, 5) + "</strong><br/>" +
                        "Module: <strong>TIL</strong><br/>" +
                        "Number: <strong>5</strong><br/>";
                dlg.ErrorDialog(message);
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
        }
        // The overlay is hidden before the open-document prompt and debtor selection, unlike the
        // cash sale flow, which waits for its dialog to show.
        curActivity.dlg.StatusFullView(false, "");
        if (session.CURRENT_DOCNO.isEmpty()) {
            ResetCurrentDoc();
            if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                GENESIS.UpdateTillVoid(myDB, curPOSTill);
            }
            sDB.clearTrolley();
            sDB.clearTrolleySub();
            sDB.clearTrolleyImports();
        } else if (!ignore_check) {
            curActivity.dlg.StatusFullView(false, "");

            if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_query.setContentView(R.layout.dialog_query);
            TextView title = dialog_query.findViewById(R.id.title);
            TextView message = dialog_query.findViewById(R.id.message);
            ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(v -> dialog_query.dismiss());
            Button btnYes = dialog_query.findViewById(R.id.btnYes);
            Button btnNo = dialog_query.findViewById(R.id.btnNo);
            btnNo.setOnClickListener(v -> {
                dialog_query.dismiss();
                ResetCurrentDoc();
                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                    GENESIS.UpdateTillVoid(myDB, curPOSTill);
                }
                session = new LOCAL_SESSION(curActivity);
                StartAccountForm(str_txtpid, true);
            });
            btnYes.setOnClickListener(v -> {
                dialog_query.dismiss();
                StartAccountForm(str_txtpid, true);
            });
            btnNo.setText("[New]");
            btnYes.setText("[Continue]");
            final String message_str = "You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.";
            title.setText(Utils.fromHtml("Open Document"));
            String message_def = message_str;
            DEBMaster mstrDEB = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
            message_def += "<br>Account; <b>" + session.ACCOUNT + "</b>";
            if (mstrDEB != null) {
                message_def += "<br>Account Name; <b>" + mstrDEB.Name + "</b>";
            }
            message_def += "<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?";
            message.setText(Utils.fromHtml(message_def));
            dialog_query.show();
            return;
        }
        if (session.CURRENT_DOCNO.isEmpty()) {
            // System setting 947 makes the user pick a customer area before choosing a debtor
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 947).equalsIgnoreCase("Y")) {
                curActivity.dlg.StatusFullView(false, "");
                // If the list is empty, the dialog still opens but has nothing to pick.
                List<DEBArea> debAreas = myDB.getDEBAreas(GENESIS.CurrentProfile.CO);
                if (dialog_query != null && dialog_query.isShowing()) dialog_query.dismiss();
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(R.layout.dialog_select_object);
                ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                TextView title = dialog_query.findViewById(R.id.title);
                TextView message = dialog_query.findViewById(R.id.message);
                ListView lstResults = dialog_query.findViewById(R.id.lstResults);
                title.setText(Utils.fromHtml("Customer Areas"));
                message.setText(Utils.fromHtml("Please Select <b>Area</b>"));
                btnClose.setOnClickListener(v -> dialog_query.dismiss());
                ListDEBAreaSelectAdapter lstAdapter = new ListDEBAreaSelectAdapter(curActivity, debAreas);
                lstResults.setAdapter(lstAdapter);
                // Picking a row with an empty AREA shows an error and leaves the list open. A
                // valid row launches debtor selection for that area and then closes the dialog.
                // Closing the dialog without picking ends the flow.
                lstAdapter.setOnManipulateListener((v, pos) -> {
                    DEBArea debArea = debAreas.get(pos);
                    try {
                        if (debArea != null && !debArea.AREA.isEmpty()) {
                            GENESIS.ResetSupervisor();
                            Intent accountIntent = new Intent(curActivity, SelectDebtorActivity.class);
                            accountIntent.putExtra("UPDATEORDER", false);
                            accountIntent.putExtra("IMPORTCSV", false);
                            accountIntent.putExtra("POSTILL", curPOSTill);
                            accountIntent.putExtra("AREA", debArea.AREA);
                            accountIntent.putExtra("USERGROUP", curUserGroup);
                            accountIntent.putExtra("TXTP", myDB.getSysTxtp("POS", str_txtpid));
                            launchActivity.launch(accountIntent);
                            dlg.StatusFullView(false, "");
                            dialog_query.dismiss();
                            return;
                        }
                        dlg.StatusFullView(false, "");
                        dlg.ErrorDialog("Invalid Record!!");
                    } catch (Exception ex) {
                        dlg.StatusFullView(false, "");
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                });
                dialog_query.show();
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
            // Without setting 947, debtor selection opens with no AREA extra.
            Intent accountIntent = new Intent(curActivity, SelectDebtorActivity.class);
            accountIntent.putExtra("UPDATEORDER", false);
            accountIntent.putExtra("IMPORTCSV", false);
            accountIntent.putExtra("POSTILL", curPOSTill);
            accountIntent.putExtra("USERGROUP", curUserGroup);
            accountIntent.putExtra("TXTP", myDB.getSysTxtp("POS", str_txtpid));
            launchActivity.launch(accountIntent);
            dlg.StatusFullView(false, "");
            return;
        }
        // When resuming an open document, the type comes from str_txtpid rather than the session,
        // unlike StartCashSale, and no ACCOUNT extra is passed.
        GENESIS.ResetSupervisor();
        Intent accountIntent = new Intent(curActivity, TerminalActivity.class);
        accountIntent.putExtra("UPDATEORDER", false);
        accountIntent.putExtra("IMPORTCSV", false);
        accountIntent.putExtra("POSTILL", curPOSTill);
        accountIntent.putExtra("USERGROUP", curUserGroup);
        accountIntent.putExtra("TXTP", myDB.getSysTxtp("POS", str_txtpid));
        launchActivity.launch(accountIntent);
        dlg.StatusFullView(false, "");
    }
}
