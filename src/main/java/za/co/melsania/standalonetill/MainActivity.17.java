package za.co.melsania.standalonetill;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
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
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.stk.PickTerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Main screen that starts the document modules. Each starter checks the user profile, the till's
 * cash-up session and any open document before it launches a screen.
 */
public class MainActivity extends GlobalActivity {

    /**
     * Debtor of the open quick sale. StartOrderPick passes its account to document selection.
     */
    private DEBMaster curDebtor;
    /**
     * Cash debtor cached by StartQuickSale.
     */
    private DEBMaster curDebtorDefault;
    /**
     * Must be non-null with CASHUPNO above zero before a cutting order or quick sale can start.
     */
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;

    //region  OPEN DOCUMENT MODULES
    void StartCuttingOrder(boolean ignore_check) {
        try {
            // A true result from CheckUserProfile stops the start here.
            if (CheckUserProfile()) return;
            if (curPOSTill == null) {
                curActivity.dlg.StatusFullView(false, "");
                dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                return;
            }
            if (curPOSTill.CASHUPNO <= 0) {//No cash-up session: only admin groups may open the till here
                curActivity.dlg.StatusFullView(false, "");
                // This group list is the same as the one in StartQuickSale. Keep both in sync.
                if (session.USERGROUP.equalsIgnoreCase("ADM") || session.USERGROUP.equalsIgnoreCase("GENSUP") || session.USERGROUP.equalsIgnoreCase("OWNER") || session.USERGROUP.equalsIgnoreCase("ROOT")) {
                    if (dialog_query != null && dialog_query.isShowing())
                        dialog_query.dismiss();
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView dialog_title = dialog_query.findViewById(R.id.title);
                    TextView dialog_message = dialog_query.findViewById(R.id.message);
                    ImageButton dialog_btnClose = dialog_query.findViewById(R.id.btnClose);
                    dialog_btnClose.setOnClickListener(view -> dialog_query.dismiss());
                    Button dialog_btnYes = dialog_query.findViewById(R.id.btnYes);
                    Button dialog_btnNo = dialog_query.findViewById(R.id.btnNo);
                    dialog_btnNo.setOnClickListener(view -> dialog_query.dismiss());
                    dialog_btnYes.setOnClickListener(view -> {
                        dialog_query.dismiss();
                        // Opening the till does not re-enter StartCuttingOrder, so the user has to
                        // start the cutting order again afterwards.
                        PromptAutoCashup();
                    });
                    dialog_btnNo.setText("[No]");
                    dialog_btnYes.setText("[Open Till]");
                    dialog_title.setText(Utils.fromHtml("Open Till"));
                    dialog_message.setText(Utils.fromHtml("You Don't Have <b>Cash-up Number</b>." +
                            "<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>." +
                            "<br/><br/>Do you want to open the till now?"));
                    dialog_query.show();
                } else {
                    String CutOffStatusError = TILL_UTIL.getTillSessionError();
                    dlg.ErrorDialog(CutOffStatusError);
                } return;
            }
            //region CHECK ACCESS-RIGHTS
            if (Utils.Number_Map_String(GENESIS.USER_CTB_Access, 1).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_CTB_Access, 1).equalsIgnoreCase("Y")) {
                //region CHECK FOR OPEN DOCUMENT
                if (session.CURRENT_DOCNO.isEmpty()) {//Start a new document
                    // No document is open, so start from a cleared document and empty trolley
                    // tables.
                    ResetCurrentDoc();
                    if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")){
                        // Only the POSCSH and POSASL types call UpdateTillVoid. Other types leave
                        // the till record alone.
                        GENESIS.UpdateTillVoid(myDB, curPOSTill);
                    }
                    sDB.clearTrolley();
                    sDB.clearTrolleySub();
                    sDB.clearTrolleyImports();
                } else if (!ignore_check) {//Prompt user to continue the open document
                    // A document is already open and this is the first call, so ask whether to
                    // continue it or start a new one before going on.
                    if (dialog_query != null && dialog_query.isShowing())
                        dialog_query.dismiss();
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView dialog_title = dialog_query.findViewById(R.id.title);
                    TextView dialog_message = dialog_query.findViewById(R.id.message);
                    ImageButton dialog_btnClose = dialog_query.findViewById(R.id.btnClose);
                    dialog_btnClose.setOnClickListener(view -> dialog_query.dismiss());
                    Button dialog_btnYes = dialog_query.findViewById(R.id.btnYes);
                    Button dialog_btnNo = dialog_query.findViewById(R.id.btnNo);
                    dialog_btnNo.setOnClickListener(view -> {
                        dialog_query.dismiss();
                        ResetCurrentDoc();// Create new ORDER
                        if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")){
                            GENESIS.UpdateTillVoid(myDB, curPOSTill);
                        }
                        // Rebuild the session so the recursive call reads the document state left
                        // by ResetCurrentDoc, not the values cached before it.
                        session = new LOCAL_SESSION(curActivity);//Update Session
                        // With ignore_check true the prompt is skipped, and the document state
                        // decides between debtor selection and the terminal.
                        StartCuttingOrder(true);
                    });
                    dialog_btnYes.setOnClickListener(view -> {
                        dialog_query.dismiss();
                        // The document number is still set, so this call skips the prompt and goes
                        // straight to TerminalActivity.
                        StartCuttingOrder(true);//Continue last ORDER
                    });
                    dialog_btnNo.setText("[New]");
                    dialog_btnYes.setText("[Continue]");
                    dialog_title.setText(Utils.fromHtml("Open Document"));
                    dialog_message.setText(Utils.fromHtml("You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>." +
                            "<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));

                    dialog_query.show();
                    return;
                }
                //endregion
            } else if (Utils.Number_Map_String(GENESIS.USER_CTB_Access, 1).equalsIgnoreCase("S")) {//SUP OVERRIDE
                try {
                    // Access value S on entry 1 means a supervisor must sign in for module CTB
                    // before the cutting order can go on.
                    GENESIS.SupervisorSignIn(this, myDB,"","CTB",1,null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> map) {
                            if (Utils.Number_Map_String(map, 0).equalsIgnoreCase("0")) {//SUCCESS
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_CTB_Access, 1).equalsIgnoreCase("Y")) {
                                    // Calls again with the same ignore_check. If the supervisor's
                                    // CTB entry is Y, the access check at the top now passes
                                    // through the supervisor branch.
                                    StartCuttingOrder(ignore_check);
                                }
                            } else {
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(map, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });
                    // The sign-in result arrives later through the callback, so the busy view is
                    // hidden now and not in onActionComplete.
                    curActivity.dlg.StatusFullView(false, "");
                } catch (Exception e) {
                    dlg.ErrorDialog(UserMessage.friendly(e));
                } return;
            } else {//ADD ACCESS RIGHT MESSAGE
                String msg = "You Don't Have Access Rights For Cutting Orders" +
                        "<br/><h2>Access Error</h2>" +
                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: <strong>CTB</strong><br/>" +
                        "Number: <strong>1</strong><br/>";
                dlg.ErrorDialog(msg);
                curActivity.dlg.StatusFullView(false, "");
                return;
            }
            //endregion
            //region CHECK OR SPECIFY ACCOUNT NUMBER
            if (session.CURRENT_DOCNO.isEmpty()) {
                // Cutting orders use the DEB module's DEBQOT type, not a POS type, in both
                // branches.
                SysTxTp txtp = myDB.getSysTxtp("DEB", "DEBQOT");
                Intent selectIntent = new Intent(curActivity, SelectDebtorActivity.class);
                selectIntent.putExtra("POSTILL", curPOSTill);
                selectIntent.putExtra("USERGROUP", curUserGroup);
                selectIntent.putExtra("TXTP", txtp);
                selectIntent.putExtra("ACTION_TYPE", "CUTTING");
                // A new document needs a debtor first, so selection opens with ACTION_TYPE CUTTING
                // rather than the terminal.
                launchActivity.launch(selectIntent);
                return;
            } else {//Load Terminal
                SysTxTp txtp = myDB.getSysTxtp("DEB", "DEBQOT");
                // An open document already has its account, so the terminal opens directly.
                Intent intent = new Intent(curActivity, TerminalActivity.class);
                intent.putExtra("POSTILL", curPOSTill);
                intent.putExtra("USERGROUP", curUserGroup);
                intent.putExtra("TXTP", txtp);
                intent.putExtra("PROCESS_TYPE", "CUTTING");
                launchActivity.launch(intent);
                return;
            }
            //endregion
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    void StartOrderPick(boolean check_open) {
        // check_open works the other way round from ignore_check: true means ask before reusing an
        // open slip. Without a check, or with no slip open, the slip state alone picks the screen.
        if (!check_open || session.CURRENT_PICKING_SLIP.isEmpty()) {
            if (session.CURRENT_PICKING_SLIP.isEmpty()) {
                Intent selectIntent = new Intent(curActivity, SelectDocumentActivity.class);
                selectIntent.putExtra("USERCODE", session.USERCODE);
                selectIntent.putExtra("SHOW_RESET", true);
                selectIntent.putExtra("ACCOUNT", curDebtor.Account);
                selectIntent.putExtra("DOC_TYPE", "ORDER_PICK");
                launchActivity.launch(selectIntent);
                return;
            } else {//Load Terminal
                Intent intent = new Intent(curActivity, PickTerminalActivity.class);
                intent.putExtra("POSTILL", curPOSTill);
                intent.putExtra("USERGROUP", curUserGroup);
                launchActivity.launch(intent);
                return;
            }
        } else {
            if (dialog_query != null && dialog_query.isShowing())
                dialog_query.dismiss();
            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_query.setContentView(R.layout.dialog_query);
            TextView dialog_title = dialog_query.findViewById(R.id.title);
            TextView dialog_message = dialog_query.findViewById(R.id.message);
            ImageButton dialog_btnClose = dialog_query.findViewById(R.id.btnClose);
            dialog_btnClose.setOnClickListener(view -> dialog_query.dismiss());
            Button dialog_btnYes = dialog_query.findViewById(R.id.btnYes);
            Button dialog_btnNo = dialog_query.findViewById(R.id.btnNo);
            dialog_btnNo.setOnClickListener(view -> {
                dialog_query.dismiss();
                // The picking slip lives in the app's private preferences, which are named after
                // the app_name string.
                SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("CURRENT_PICKING_SLIP", "");//Reset to empty
                // apply() updates the in-memory preferences before it returns, so the session
                // rebuilt on the next line already reads the empty slip, even while the disk write
                // is still pending.
                editor.apply();
                session = new LOCAL_SESSION(curActivity);//Update Session
                // With the slip now empty, this call goes to SelectDocumentActivity for a new
                // picking slip.
                StartOrderPick(true);
            });
            dialog_btnYes.setOnClickListener(view -> {
                dialog_query.dismiss();
                // Passing false skips the prompt. The slip is still set, so this call opens
                // PickTerminalActivity.
                StartOrderPick(false);//Continue last picking slip
            });
            dialog_btnNo.setText("[New]");
            dialog_btnYes.setText("[Continue]");
            dialog_title.setText(Utils.fromHtml("Open Picking Slip"));
            dialog_message.setText(Utils.fromHtml("You have open picking slip with document number <strong>#" + session.CURRENT_PICKING_SLIP + "</strong>." +
                    "<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> picking slip?"));
            dialog_query.show();
        }
    }

    void StartQuickSale(boolean ignore_check) {
        try {
            // The busy view is shown first, so every exit path below has to hide it again.
            curActivity.dlg.StatusFullView(true, "Quick Sale...");
            if (CheckUserProfile()) {
                dlg.StatusFullView(false, "");
                return;
            }
            if (curPOSTill == null) {
                curActivity.dlg.StatusFullView(false, "");
                dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                return;
            }
            if (curPOSTill.CASHUPNO <= 0) {//No cash-up session: only admin groups may open the till here
                curActivity.dlg.StatusFullView(false, "");
                if (session.USERGROUP.equalsIgnoreCase("ADM") || session.USERGROUP.equalsIgnoreCase("GENSUP") || session.USERGROUP.equalsIgnoreCase("OWNER") || session.USERGROUP.equalsIgnoreCase("ROOT")) {
                    if (dialog_query != null && dialog_query.isShowing())
                        dialog_query.dismiss();
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView dialog_title = dialog_query.findViewById(R.id.title);
                    TextView dialog_message = dialog_query.findViewById(R.id.message);
                    ImageButton dialog_btnClose = dialog_query.findViewById(R.id.btnClose);
                    dialog_btnClose.setOnClickListener(view -> dialog_query.dismiss());
                    Button dialog_btnYes = dialog_query.findViewById(R.id.btnYes);
                    Button dialog_btnNo = dialog_query.findViewById(R.id.btnNo);
                    dialog_btnNo.setOnClickListener(view -> dialog_query.dismiss());
                    dialog_btnYes.setOnClickListener(view -> {
                        dialog_query.dismiss();
                        PromptAutoCashup();
                    });
                    dialog_btnNo.setText("[No]");
                    dialog_btnYes.setText("[Open Till]");
                    dialog_title.setText(Utils.fromHtml("Open Till"));
                    dialog_message.setText(Utils.fromHtml("You Don't Have <b>Cash-up Number</b>." +
                            "<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>." +
                            "<br/><br/>Do you want to open the till now?"));
                    dialog_query.show();
                } else {
                    String CutOffStatusError = TILL_UTIL.getTillSessionError();
                    dlg.ErrorDialog(CutOffStatusError);
                } return;
            }
            // Quick sales need the POS module's POSCSH type. Without it, nothing starts.
            SysTxTp txtp = myDB.getSysTxtp("POS", "POSCSH");//QUICK SALES
            if (txtp != null) {
                //region CHECK FOR OPEN DOCUMENT
                if (session.CURRENT_DOCNO.isEmpty()) {//Start a new document
                    ResetCurrentDoc();
                    if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")){
                        GENESIS.UpdateTillVoid(myDB, curPOSTill);
                    }
                    sDB.clearTrolley();
                    sDB.clearTrolleySub();
                    sDB.clearTrolleyImports();
                } else if (!ignore_check) {//Prompt user to continue the open document
                    if (dialog_query != null && dialog_query.isShowing())
                        dialog_query.dismiss();
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView dialog_title = dialog_query.findViewById(R.id.title);
                    TextView dialog_message = dialog_query.findViewById(R.id.message);
                    ImageButton dialog_btnClose = dialog_query.findViewById(R.id.btnClose);
                    dialog_btnClose.setOnClickListener(view -> dialog_query.dismiss());
                    Button dialog_btnYes = dialog_query.findViewById(R.id.btnYes);
                    Button dialog_btnNo = dialog_query.findViewById(R.id.btnNo);
                    dialog_btnNo.setOnClickListener(view -> {
                        dialog_query.dismiss();
                        // Unlike the cutting order prompt, starting a new quick sale also clears
                        // supervisor values.
                        GENESIS.ResetSupervisor();//Clear SUP values
                        ResetCurrentDoc();// Create new ORDER
                        if(session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")){
                            GENESIS.UpdateTillVoid(myDB, curPOSTill);
                        }
                        // Rebuild the session so the recursive call reads the state after the
                        // reset.
                        session = new LOCAL_SESSION(curActivity);//Update Session
                        StartQuickSale(true);
                    });
                    dialog_btnYes.setOnClickListener(view -> {
                        dialog_query.dismiss();
                        StartQuickSale(true);//Continue last ORDER
                    });
                    dialog_btnNo.setText("[New]");
                    dialog_btnYes.setText("[Continue]");
                    dialog_title.setText(Utils.fromHtml("Open Document"));
                    //Show the account and, when found, the account name of the open document
                    String WC_message = "You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.";
                    // This lookup only adds the account name to the message. A null result just
                    // leaves the name out.
                    DEBMaster myAcc2 =  ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                    WC_message += "<br>Account; <b>" +session.ACCOUNT+"</b>";
                    if(myAcc2!=null){
                        WC_message += "<br>Account Name; <b>" +myAcc2.Name+"</b>";
                    }
                    dialog_message.setText(Utils.fromHtml(WC_message+"<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?"));

                    // The busy view is hidden both when the dialog shows and straight after
                    // show(), so it cannot stay over the prompt.
                    dialog_query.setOnShowListener(dialog -> this.dlg.StatusFullView(false, ""));
                    dialog_query.show();

                    this.dlg.StatusFullView(false, "");
                    return;
                }
                //endregion
                //region DEBTOR : CASH DEBTOR USE
                DEBMaster debMaster = (curDebtorDefault != null ? curDebtorDefault : (curDebtor != null ? curDebtor : ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFACCOUNT, CURRENT_AP, SALE_REP)));
                curDebtorDefault = debMaster;
                if (curDebtorDefault != null) {
                    boolean continue_pro = true;
                    // These checks do not return early. Each one clears continue_pro, so the
                    // terminal only opens when every check passes, and more than one error dialog
                    // can appear.
                    if (curDebtorDefault.Status.equalsIgnoreCase("T")) {
                        dlg.ErrorDialog("Account is Temporary STOPPED : Supervisor Override Required");
                        continue_pro = false;
                        dlg.StatusFullView(false, "");
                    }
                    // Only SaleType A is refused here. B and any other value pass.
                    if (!curDebtorDefault.SaleType.equalsIgnoreCase("B") && curDebtorDefault.SaleType.equalsIgnoreCase("A")) {
                        dlg.ErrorDialog("This Debtor is only allowed to use ACCOUNT SALES/RETURNS");
                        dlg.StatusFullView(false, "");
                        continue_pro = false;
                    }

                    if (curPOSTill.CASHUPNO == 0) {
                        AutoOpen();
                        if (curPOSTill.CASHUPNO == 0) {
                            String msg = "You Don't Have <b>Cash-up Number</b>." +
                                    "<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.";
                            dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    StartCashUp();
                                }

                                @Override
                                public void onError(Throwable error) {

                                }
                            });
                            dlg.StatusFullView(false, "");
                            continue_pro = false;
                        }
                    }
                    if (continue_pro) {
                        // Supervisor values are cleared before the terminal opens, so no override
                        // from an earlier step carries into it.
                        GENESIS.ResetSupervisor();//Clear SUP values
                        Intent intent = new Intent(curActivity, TerminalActivity.class);
                        intent.putExtra("POSTILL", curPOSTill);
                        intent.putExtra("USERGROUP", curUserGroup);
                        // An open document reopens with its own module and transaction type. A new
                        // one gets the default debtor, POSCSH and PROCESS_TYPE QUICK.
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            // Continuing an open document: its type comes from the session's
                            // module and transaction type.
                            SysTxTp txtp2 = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                            // Reloads the open document's account for the period built from
                            // today's date, and also stores it in curDebtor.
                            intent.putExtra("ACCOUNT", (curDebtor =  ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT, (Utils.String2Int(GENESIS.APFormat.format(new Date()))), SALE_REP)));
                            intent.putExtra("TXTP", txtp2);
                        } else {
                            intent.putExtra("ACCOUNT", curDebtorDefault);
                            intent.putExtra("TXTP", txtp);
                            intent.putExtra("PROCESS_TYPE", "QUICK");
                        }
                        intent.putExtra("UPDATEORDER", false);
                        intent.putExtra("IMPORTCSV", false);
                        launchActivity.launch(intent);
                        dlg.StatusFullView(false, "");
                    }
                } else {
                    dlg.StatusFullView(false, "");
                    dlg.ErrorDialog("Failed To Get CASH Debtor!");
                }
                //endregion
            } else {
                dlg.StatusFullView(false, "");
                dlg.ErrorDialog("Transaction Type[POSCSH] Not Found!");
            }
        } catch (Exception e) {
            curActivity.dlg.StatusFullView(false, "");
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
    //endregion
}
