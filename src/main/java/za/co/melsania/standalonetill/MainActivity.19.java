package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DEBArea;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysSalesRep;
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
import za.co.melsania.standalonetill.views.widgets.ListSysSalesRepSelectAdapter;

public class MainActivity extends GlobalActivity {

    private DEBMaster curDebtor;
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;



    private static void dismissDialog(GenesisDialog _dialog, View _view) {
        _dialog.dismiss();
    }

    /**
     * Lets the user pick a customer area, then opens debtor selection for that area with
     * transaction type _TXTP.
     */
    private void showAreaSelectDialog(String _TXTP, GenesisDialog _dialog, View _view) {
        try {
            curActivity.dlg.StatusFullView(false,"");
            List<DEBArea> DebAreas = myDB.getDEBAreas(GENESIS.CurrentProfile.CO);
            // Any query dialog still showing is closed before dialog_query is replaced. This keeps
            // only one on screen and leaves none without a reference.
            if (dialog_query != null) {
                if (dialog_query.isShowing()) {
                    dialog_query.dismiss();
                }
            }
            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_query.setContentView(R.layout.dialog_select_object);
            ImageButton btnClose;
            TextView Title;
            TextView Message;
            ListView RecView;
            btnClose = dialog_query.findViewById(R.id.btnClose);
            Title = dialog_query.findViewById(R.id.title);
            Message = dialog_query.findViewById(R.id.message);
            RecView = dialog_query.findViewById(R.id.lstResults);
            Title.setText(Utils.fromHtml("Customer Areas"));
            Message.setText(Utils.fromHtml("Please Select <b>Area</b>"));
            btnClose.setOnClickListener(v -> dialog_query.dismiss());
            ListDEBAreaSelectAdapter arrayAdapter = new ListDEBAreaSelectAdapter(curActivity, DebAreas);
            RecView.setAdapter(arrayAdapter);
            arrayAdapter.setOnManipulateListener((view,pos) -> {
                DEBArea RecSelected = DebAreas.get(pos);
                try {
                    if (RecSelected != null) {
                        // Only a record with a non-empty AREA opens debtor selection, and that
                        // area is passed on as the AREA extra.
                        if (!RecSelected.AREA.isEmpty()) {
                            GENESIS.ResetSupervisor();
                            Intent intent = new Intent(curActivity, SelectDebtorActivity.class);
                            // Debtor selection is opened for a new sale, with neither order update
                            // nor CSV import.
                            intent.putExtra("UPDATEORDER", false);
                            intent.putExtra("IMPORTCSV", false);
                            intent.putExtra("POSTILL", curPOSTill);
                            intent.putExtra("AREA", RecSelected.AREA);
                            intent.putExtra("USERGROUP", curUserGroup);
                            // The transaction type is looked up under module "POS" with the code
                            // the caller passed in.
                            intent.putExtra("TXTP", myDB.getSysTxtp("POS", _TXTP));
                            launchActivity.launch(intent);
                            dlg.StatusFullView(false, "");
                            dialog_query.dismiss();
                        } else {
                            dlg.StatusFullView(false, "");
                            dlg.ErrorDialog("Invalid Record!!");
                        }
                    } else {
                        dlg.StatusFullView(false, "");
                        dlg.ErrorDialog("Invalid Record!!");
                    }
                }catch (Exception e) {
                    dlg.StatusFullView(false, "");
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            dialog_query.show();
            curActivity.dlg.StatusFullView(false,"");
        } catch (Exception e) {
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
        // The calling dialog is closed after the try, so it goes away even when loading the areas
        // or building the list fails.
        _dialog.dismiss();
    }

    /**
     * Lets the user pick a sales rep, then opens debtor selection for that rep with transaction
     * type _TXTP.
     */
    private void showSalesRepSelectDialog(String _TXTP, GenesisDialog _dialog, View _view) {
        try {
            curActivity.dlg.StatusFullView(false,"");
            // Sales reps are limited to the current profile's company and branch, while areas are
            // limited to the company only.
            List<SysSalesRep> SalesReps = myDB.getSalesReps(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
            if (dialog_query != null) {
                if (dialog_query.isShowing()) {
                    dialog_query.dismiss();
                }
            }
            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_query.setContentView(R.layout.dialog_select_object);
            ImageButton btnClose;
            TextView Title;
            TextView Message;
            ListView RecView;
            btnClose = dialog_query.findViewById(R.id.btnClose);
            Title = dialog_query.findViewById(R.id.title);
            Message = dialog_query.findViewById(R.id.message);
            RecView = dialog_query.findViewById(R.id.lstResults);
            Title.setText(Utils.fromHtml("Customer Sales Rep."));
            Message.setText(Utils.fromHtml("Please Select <b>Sales Rep</b>"));
            btnClose.setOnClickListener(v -> dialog_query.dismiss());
            ListSysSalesRepSelectAdapter arrayAdapter = new ListSysSalesRepSelectAdapter(curActivity, SalesReps);
            RecView.setAdapter(arrayAdapter);
            arrayAdapter.setOnManipulateListener((view,pos) -> {
                SysSalesRep RecSelected = SalesReps.get(pos);
                try {
                    if (RecSelected != null) {
                        if (!RecSelected.RepCode.isEmpty()) {
                            GENESIS.ResetSupervisor();
                            Intent intent = new Intent(curActivity, SelectDebtorActivity.class);
                            intent.putExtra("UPDATEORDER", false);
                            intent.putExtra("IMPORTCSV", false);
                            intent.putExtra("POSTILL", curPOSTill);
                            intent.putExtra("SALE_REP", RecSelected.RepCode);
                            intent.putExtra("USERGROUP", curUserGroup);
                            intent.putExtra("TXTP", myDB.getSysTxtp("POS", _TXTP));
                            launchActivity.launch(intent);
                            dlg.StatusFullView(false, "");
                            dialog_query.dismiss();
                        } else {
                            dlg.StatusFullView(false, "");
                            dlg.ErrorDialog("Invalid Record!!");
                        }
                    } else {
                        dlg.StatusFullView(false, "");
                        dlg.ErrorDialog("Invalid Record!!");
                    }
                }catch (Exception e) {
                    dlg.StatusFullView(false, "");
                    dlg.ErrorDialog(UserMessage.friendly(e));
                }
            });
            dialog_query.show();
            curActivity.dlg.StatusFullView(false,"");
        } catch (Exception e) {
            // Failures here show a Toast rather than the error dialog used by the area picker.
            Toast.makeText(curActivity,UserMessage.friendly(e), Toast.LENGTH_LONG).show();
        }
        _dialog.dismiss();
    }

    private void closeQueryDialog(View _view){
        // dialog_query is not null-checked, so this must only be wired up after a query dialog has
        // been created.
        dialog_query.dismiss();
    }

    /**
     * Handles a pick the same way as the sales rep picker's listener, and pos must index into
     * _SalesReps. The get sits outside the try, so an out-of-range pos throws to the caller
     * instead of showing the error dialog.
     */
    private void selectSalesRep(List<SysSalesRep> _SalesReps, String _TXTP, View view, int pos) {
        SysSalesRep RecSelected = _SalesReps.get(pos);
        try {
            if (RecSelected != null) {
                if (!RecSelected.RepCode.isEmpty()) {
                    GENESIS.ResetSupervisor();
                    Intent intent = new Intent(curActivity, SelectDebtorActivity.class);
                    intent.putExtra("UPDATEORDER", false);
                    intent.putExtra("IMPORTCSV", false);
                    intent.putExtra("POSTILL", curPOSTill);
                    intent.putExtra("SALE_REP", RecSelected.RepCode);
                    intent.putExtra("USERGROUP", curUserGroup);
                    intent.putExtra("TXTP", myDB.getSysTxtp("POS", _TXTP));
                    launchActivity.launch(intent);
                    dlg.StatusFullView(false, "");
                    dialog_query.dismiss();
                } else {
                    dlg.StatusFullView(false, "");
                    dlg.ErrorDialog("Invalid Record!!");
                }
            } else {
                dlg.StatusFullView(false, "");
                dlg.ErrorDialog("Invalid Record!!");
            }
        } catch (Exception e) {
            dlg.StatusFullView(false, "");
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Checks the till session and access rights before opening the terminal for an account sale on
     * acc. Each refusal shows an error and returns, and a supervisor override restarts the method.
     */
    void StartAccountSale(DEBMaster acc) {
        try {
            curActivity.dlg.StatusFullView(true, "Account Sale...");
            // Everything below runs only when CheckUserProfile() returns false.
            if (!CheckUserProfile()) {
                if (curPOSTill == null) {
                    curActivity.dlg.StatusFullView(false,"");
                    dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                    return;
                }
                //Ensure user has [CASHUPNO] if has not[OPEN TILL PROCESS]
                if (curPOSTill.CASHUPNO <= 0) {
                    // Only the ADM, GENSUP, OWNER and ROOT groups, in any letter case, are offered
                    // to open the till. Every other group gets the till session error, and both
                    // paths return.
                    curActivity.dlg.StatusFullView(false,"");
                    if(
                            session.USERGROUP.equalsIgnoreCase("ADM") ||
                                    session.USERGROUP.equalsIgnoreCase("GENSUP") ||
                                    session.USERGROUP.equalsIgnoreCase("OWNER") ||
                                    session.USERGROUP.equalsIgnoreCase("ROOT")
                    ){
                        if (dialog_query != null) {
                            if (dialog_query.isShowing()) {
                                dialog_query.dismiss();
                            }
                        }
                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_query.setContentView(R.layout.dialog_query);
                        TextView Title;
                        TextView Message;
                        Button btnYes;
                        Button btnNo;
                        Title = dialog_query.findViewById(R.id.title);
                        Message = dialog_query.findViewById(R.id.message);
                        ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                        btnClose.setOnClickListener(view -> dialog_query.dismiss());
                        btnYes = dialog_query.findViewById(R.id.btnYes);
                        btnNo = dialog_query.findViewById(R.id.btnNo);
                        btnNo.setOnClickListener(view -> dialog_query.dismiss());
                        btnYes.setOnClickListener(view -> {
                            dialog_query.dismiss();
                            PromptAutoCashup();
                        });
                        btnNo.setText("[No]");
                        btnYes.setText("[Open Till]");
                        Title.setText(Utils.fromHtml("Open Till"));
                        // The message names the till number so the user knows which till has to be
                        // opened.
                        String ErrMsg = "You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.<br/><br/>Do you want to open the till now?";
                        Message.setText(Utils.fromHtml(ErrMsg));
                        dialog_query.show();
                    }else{
                        String ErrMsg = TILL_UTIL.getTillSessionError();
                        dlg.ErrorDialog(ErrMsg);
                    }
                    return;
                }
                boolean CanAmount = false;
                // Entry 3 of the TIL access maps decides account sales. "Y" for the user or the
                // supervisor allows the sale, "S" for the user asks for a supervisor sign-in, and
                // anything else is refused.
                if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 3).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 3).equalsIgnoreCase("Y"))
                    CanAmount = true;
                else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 3).equalsIgnoreCase("S")) {
                    ActionListenerCallback oCallback = new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> _Params) {
                            // Entry 0 of the result is "0" on success. Any other value counts as
                            // failure, and entry 1 goes through UserMessage.friendly to build the
                            // error text.
                            String err = Utils.Number_Map_String(_Params, 0);
                            if (!err.equalsIgnoreCase("0")) {
                                String invalid_user = UserMessage.friendly(Utils.Number_Map_String(_Params, 1));
                                dlg.ErrorDialog("Supervisor override failed. "+invalid_user);
                            }else{
                                if(Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 3).equalsIgnoreCase("Y")){
                                    // A successful override re-enters StartAccountSale from the
                                    // top, so the profile, till and cash-up checks all run again.
                                    // If entry 3 of the supervisor's access is not "Y", the
                                    // sign-in succeeds but nothing further happens.
                                    StartAccountSale(acc);
                                }
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    };

                    // The sale does not continue from here. It resumes only through the callback
                    // above, so the busy overlay is hidden and the method returns.
                    GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 3, null, oCallback);
                    curActivity.dlg.StatusFullView(false,"");
                    return;
                } else {
                    String ErrMsg = "You Don't Have Access Rights For Account Sales<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>Usercode: <strong>" + session.USERCODE + "</strong><br/>Module: <strong>TIL</strong><br/>Number: <strong>3</strong><br/>";
                    dlg.ErrorDialog(ErrMsg);
                    curActivity.dlg.StatusFullView(false,"");
                    return;
                }
                // CanAmount is always true here, because the "S" and no-access branches above both
                // return. Only the "Y" path reaches this block.
                if (CanAmount) {
                    curActivity.dlg.StatusFullView(false,"");
                    boolean proceed = true;
                    SysTxTp TXTP = myDB.getSysTxtp("POS", "POSASL");
                    if(TXTP == null){
                        dlg.ErrorDialog("Transaction Type[POSASL] Not Found!");
                        return;
                    }
                    // acc is checked only after the access checks, so a supervisor sign-in can
                    // take place before a null account is reported.
                    if(acc == null){
                        dlg.ErrorDialog("Invalid Debtor");
                        return;
                    }

                    //Check If Account is Stopped
                    if (acc.Status.equalsIgnoreCase("T")) {//Supervisor Override Required
                        // This blocks the sale only through proceed. The method does not return
                        // here and carries on to the cash-up check.
                        dlg.ErrorDialog("Account is Temporary STOPPED : Supervisor Override Required");
                        proceed = false;
                    }
                    if(curPOSTill.CASHUPNO == 0){
                        AutoOpen();
                        if (curPOSTill.CASHUPNO == 0) {
                            String ErrMsg = "You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.";
                            dlg.ErrorDialog(ErrMsg, new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    StartCashUp();
                                }

                                @Override
                                public void onError(Throwable e) {
                                }
                            });
                            proceed = false;
                        }
                    }

                    if(proceed) {
                        // The terminal always gets the till and user group. Account and
                        // transaction type depend on whether a session document is in progress.
                        Intent intent = new Intent(curActivity, TerminalActivity.class);
                        intent.putExtra("POSTILL", curPOSTill);
                        intent.putExtra("USERGROUP", curUserGroup);
                        // A non-empty CURRENT_DOCNO means the session already holds a document.
                        // Its transaction type and account are reloaded from the session, and both
                        // acc and the POSASL type are ignored.
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                                TXTP = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                                // The debtor is read for today's date, formatted with APFormat and
                                // turned into an int, and for SALE_REP. curDebtor changes only on
                                // this path.
                                curDebtor = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                                intent.putExtra("ACCOUNT", curDebtor);
                                intent.putExtra("TXTP", TXTP);
                        } else {
                            intent.putExtra("ACCOUNT", acc);
                            intent.putExtra("TXTP", TXTP);
                        }
                        intent.putExtra("UPDATEORDER", false);
                        intent.putExtra("IMPORTCSV", false);
                        launchActivity.launch(intent);
                        dlg.StatusFullView(false,"");
                    }
                }
            }
        } catch (Exception e) {
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
