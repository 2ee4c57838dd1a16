package za.co.melsania.standalonetill;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.selects.SelectCreditorActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.stk.GRVTerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {

    private SysUserGroup curUserGroup;

    /**
     * Starts a stock return. ignore_check skips the open-GRV prompt; both prompt buttons call back
     * in with true so the prompt is not shown twice in a row.
     */
    void StartGRVReturn(final boolean ignore_check) {
        try {
            curActivity.dlg.StatusFullView(true, "Stock Return...");
            if (CheckUserProfile()) return;
            // Character 2 of each access string is the STK module's right; "Y" from either the
            // user or the supervisor lets the return proceed.
            if (
                    !Utils.Number_Map_String(GENESIS.USER_STK_Access, 2).equalsIgnoreCase("Y") &&
                            !Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 2).equalsIgnoreCase("Y")
            ) {
                // "S" means the user may go ahead only after a supervisor signs in.
                if (Utils.Number_Map_String(GENESIS.USER_STK_Access, 2).equalsIgnoreCase("S")) {

                    GENESIS.SupervisorSignIn(MainActivity.this, myDB, "", "STK", 2, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> data) {
                            // A result code of "0" is a successful sign-in; the method reruns only
                            // if the supervisor's STK access is now "Y", and does nothing
                            // otherwise.
                            if (Utils.Number_Map_String(data, 0).equalsIgnoreCase("0")) {
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_STK_Access, 2).equalsIgnoreCase("Y")) {
                                    StartGRVReturn(ignore_check);
                                }
                            } else {
                                dlg.ErrorDialog("Supervisor override failed. "
                                        + UserMessage.friendly(Utils.Number_Map_String(data, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                    // The status view is hidden as soon as sign-in starts, without waiting for the
                    // callback.
                    curActivity.dlg.StatusFullView(false, "");
                } else {
                    String s = "You Don't Have Access Rights For  Stock Receipts (GRVs)" +
                            "<br/><h2>Access Error</h2>" +
                            "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                            "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                            "Module: <strong>STK</strong><br/>" +
                            "Number: <strong>2</strong><br/>"
                            ;
                    dlg.ErrorDialog(s);
                    curActivity.dlg.StatusFullView(false, "");
                }
                return;
            }
            // STKRTD is the default type; a type kept in the session from an open GRV takes its
            // place.
            SysTxTp curSysTxTp = myDB.getSysTxtp("STK", "STKRTD");
            if (!session.GRV_TXTP.isEmpty()) {
                curSysTxTp = myDB.getSysTxtp("STK", session.GRV_TXTP);
            }
            if (curSysTxTp != null) {
                // With no GRV number, both stored keys are cleared together so an old type cannot
                // pair with a later number.
                if (session.GRV_NO.isEmpty()) {
                    SharedPreferences prf = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), 0);
                    SharedPreferences.Editor editor = prf.edit();
                    editor.putString("GRV_NO", "");
                    editor.putString("GRV_TXTP", "");
                    editor.apply();
                } else {
                    if (!ignore_check) {

                        // Dismiss any earlier query dialog so only one is ever showing.
                        if (dialog_query != null && dialog_query.isShowing()) {
                            dialog_query.dismiss();
                        }
                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_query.setContentView(R.layout.dialog_query);
                        final TextView title, message;
                        title = dialog_query.findViewById(R.id.title);
                        message = dialog_query.findViewById(R.id.message);

                        ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                        final Button btnYes,btnNo;
                        btnYes = dialog_query.findViewById(R.id.btnYes);
                        btnNo = dialog_query.findViewById(R.id.btnNo);
                        btnClose.setOnClickListener((View v) -> dialog_query.dismiss());
                        // New clears the stored GRV and rebuilds the session after the clear, so
                        // the restart sees no open GRV and goes to creditor selection.
                        btnNo.setOnClickListener((View v) -> {
                            dialog_query.dismiss();
                            SharedPreferences prf = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), 0);
                            SharedPreferences.Editor editor = prf.edit();
                            editor.putString("GRV_NO", "");
                            editor.putString("GRV_TXTP", "");
                            editor.apply();
                            session = new LOCAL_SESSION(curActivity);
                            StartGRVReturn(true);
                        });
                        // Continue keeps the session as is, so the restart opens the terminal on
                        // the existing GRV.
                        btnYes.setOnClickListener((View v) -> {
                            dialog_query.dismiss();
                            StartGRVReturn(true);
                        });
                        btnNo.setText("[New]");
                        btnYes.setText("[Continue]");
                        title.setText(Utils.fromHtml("Open GRV"));
                        String s = "You have open GRV(<strong>" + session.GRV_TXTP + "</strong>)" +
                                " with number <strong>#" + session.GRV_NO + "</strong>.";
                        STKGRVHEAD head = DOCDB.getSTKGRVHEAD(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.GRV_TXTP, session.GRV_NO);
                        if(head!=null){
                            // The creditor is looked up for the current date formatted with
                            // APFormat and turned into an int; the name line is left out if no
                            // record is found.
                            CRDMaster crdMaster = ACCDB.getCRDMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, head.Account, Utils.String2Int(GENESIS.APFormat.format(new Date())));
                            s+= "<br>Account: <b>"+head.Account+"</b>";
                            if(crdMaster!=null){
                                s+= "<br>Account Name: <b>"+crdMaster.Name+"</b>";
                            }
                        }
                        s += "<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?";
                        message.setText(Utils.fromHtml(s));
                        dialog_query.show();

                        // The prompt's buttons do the rest, so the method stops here.
                        dlg.StatusFullView(false, "");
                        return;
                    }
                }
                Intent intent;
                // A new return must pick a creditor first; an open one resumes in the terminal.
                if (session.GRV_NO.isEmpty())
                    intent = new Intent(curActivity, SelectCreditorActivity.class);
                else
                    intent = new Intent(curActivity, GRVTerminalActivity.class);
                intent.putExtra("USERGROUP", curUserGroup);
                intent.putExtra("TXTP", curSysTxTp);
                launchActivity.launch(intent);
                dlg.StatusFullView(false, "");
            } else {
                dlg.ErrorDialog("Transaction Type[STKRTD] Not Found!");
            }
        } catch (Exception ex) {
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

}
