package za.co.melsania.standalonetill.views.widgets;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.activity.result.ActivityResultLauncher;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.services.NetworkCheckService;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.CloseTillActivity;

public class GlobalActivity extends MyAppActivity {

    public documentDB DOCDB;
    public hubDB myDB;
    public SysUser curUser;
    public SysUserGroup curUserGroup;
    public boolean VALID_TILL = false;
    public LOCAL_SESSION session;
    public MyAppActivity curActivity;
    public POSTillMaster curPOSTill;

    public GenesisDialog dialog_main;
    public String TILL_USER;

    public boolean on_cashup = false;
    protected final ActivityResultLauncher<Intent> launchGActivity;
    public final BroadcastReceiver networkStatusReceiver;

    /**
     * Checks whether the current till was left open from an earlier trading day and, if so, either
     * closes and reopens it automatically or asks the user how to proceed. on_cashup stays true
     * only while this prompt is in progress, and every exit path resets it.
     */
    @SuppressLint("SetTextI18n")
    public void PromptTo_CloseTill() {
        try {
            on_cashup = true;
            Log.d("GLOBAL_ACTIVITY", "[PromptTo_CloseTill]");

            ReloadPage();

            // The till is looked up by the user's default till when a user is known, otherwise by
            // the session's till number.
            if (curUser != null) {
                curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
            } else {
                curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
            }
            // A till with status "C" or cash-up number 0 has nothing to close, so no prompt is
            // shown.
            if (curPOSTill.STATUS.equalsIgnoreCase("C") || curPOSTill.CASHUPNO == 0) {
                on_cashup = false;
                return;
            }
            if (session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                on_cashup = false;
                return;
            }
            // Users listed in GENESIS.bad_user skip the prompt. The match ignores case.
            for (String x: GENESIS.bad_user) {
                if (x.equalsIgnoreCase(session.USERCODE)) {
                    on_cashup = false;
                    return;
                }
            }
            // When setting 106 is "Y", the till is handled with no dialog, and the method returns
            // once Utils.AutoCloseOpen has run.
            String AUTO_CLOSE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,106);
            if (AUTO_CLOSE.equalsIgnoreCase("Y")) {

                // The cash-up number is read before curPOSTill is reloaded, so the history lookup
                // uses the number the till had before the call.
                long CASHUPNO =curPOSTill.CASHUPNO;
                SparseArray<String> results = Utils.AutoCloseOpen(curPOSTill,myDB,DOCDB);
                String status = Utils.Number_Map_String(results, 0);
                // Index 0 of the result holds the status, where "0" means success. Index 1 holds
                // the message shown on failure.
                if (status.equalsIgnoreCase("0")){
                    curPOSTill = myDB.getPOSTillMaster(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO);
                    POSTillMaster OPEN_TILL = myDB.getPOSTillHistory(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, CASHUPNO);
                    Print_TILL_Options(OPEN_TILL, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            PrintingTIllOpen(curPOSTill);
                            String status = Utils.Number_Map_String(results, 0);
                            String message = Utils.Number_Map_String(results, 1);

                            // An empty status is reported like a failure. Every branch here still
                            // ends with VALID_TILL true, whether the error dialog closes or fails.
                            if (!status.isEmpty()) {
                                if (status.equalsIgnoreCase("0")) {
                                    VALID_TILL = true;
                                } else {
                                    curActivity.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            VALID_TILL = true;
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            VALID_TILL = true;
                                        }
                                    });
                                }
                            } else {
                                curActivity.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                    @Override
                                    public void onClose() {
                                        VALID_TILL = true;
                                    }

                                    @Override
                                    public void onError(Throwable t) {
                                        VALID_TILL = true;
                                    }
                                });
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                            if (e != null) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                            VALID_TILL = true;
                        }
                    });
                }else {
                    dlg.ErrorDialog(Utils.Number_Map_String(results, 1));
                }
                // This runs straight away, before the print callback above has completed.
                on_cashup = false;
                return;
            }


            // VALID_TILL starts false, so closing the dialog without choosing an action logs the
            // user out through Out() in the dismiss listener.
            dlg.StatusFullView(false,"");
            VALID_TILL = false;

            // VALID_TILL is set before dismissing an older dialog that is still showing, so that
            // dialog's own dismiss listener does not log the user out.
            if (dialog_main != null && dialog_main.isShowing()) {
                VALID_TILL = true;
                dialog_main.dismiss();
            }

            dialog_main = new GenesisDialog(curActivity, Gravity.CENTER,-1,-1);

            if (GENESIS.IS_TABLET) {
                dialog_main.setContentView(R.layout.dlg_till_trading);
            } else {
                dialog_main.setContentView(R.layout.dlg_till_trading_mobile);
            }


            TextView title = dialog_main.findViewById(R.id.title);
            TextView message = dialog_main.findViewById(R.id.message);
            TextView messageInfo = dialog_main.findViewById(R.id.messageInfo);
            TextView lblTillNo = dialog_main.findViewById(R.id.lblTillNo);
            TextView lblDateLastOpened = dialog_main.findViewById(R.id.lblDateLastOpened);
            TextView lblTimeLastOpened = dialog_main.findViewById(R.id.lblTimeLastOpened);
            TextView lblCashUpNo = dialog_main.findViewById(R.id.lblCashUpNo);
            TextView lblCashier = dialog_main.findViewById(R.id.lblCashier);
            ImageButton btnClose = dialog_main.findViewById(R.id.btnClose);


            btnClose.setOnClickListener(v -> dialog_main.dismiss());

            lblTillNo.setText(Utils.fromHtml("<strong>" + curPOSTill.TILLNO + "</strong>"));
            lblDateLastOpened.setText(Utils.fromHtml("<strong>" + curPOSTill.DATEOPEN + "</strong>"));
            lblCashUpNo.setText(Utils.fromHtml("<strong>" + curPOSTill.CASHUPNO + "</strong>"));
            lblTimeLastOpened.setText(Utils.fromHtml("<strong>" + curPOSTill.TIMEOPEN + "</strong>"));
            lblCashier.setText(Utils.fromHtml("<strong>" + curPOSTill.NAME + "</strong>"));
            messageInfo.setText(Utils.fromHtml("Previous Trading"));

            Button btnContinue = dialog_main.findViewById(R.id.btnContinue);
            Button btnAutoClose = dialog_main.findViewById(R.id.btnAutoClose);
            Button btnManualClose = dialog_main.findViewById(R.id.btnManualClose);
            StringBuilder error_message = new StringBuilder();
            error_message.append("DEVICE ID: ")
                    .append("<b>").append(GENESIS.DEVICE_ID).append("</b>")
                    .append("<br/>")
                    .append("DEVICE NAME: ")
                    .append("<b>").append(GENESIS.DEVICE_NAME).append("</b>")
                    .append("<br/><br/>")
                    .append("This Till was not <strong>closed</strong> for the previous trading day.");
            // When setting 104 is "Y", a cash-up is required. The Continue button is hidden and
            // the title reads "Close Till".
            String CASH_UP_RULE = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 104);
            if (CASH_UP_RULE.equalsIgnoreCase("Y")) {
                btnContinue.setVisibility(View.GONE);
                error_message.append("<br/><br/>").append("You may manually cash-up or auto cash-up" +
                        " and re-open the till for a new trading day.");
            } else {
                error_message.append("<br/><br/>").append("You may continue trading on the same cash-up number " +
                        "or auto cash-up and re-open the till for a new trading day.");
            }

            // Auto close runs Utils.AutoClose and prints the history record for the cash-up number
            // captured before the call. The till record is then reloaded through the same
            // user-or-session rule as above.
            btnAutoClose.setOnClickListener(v -> {
                try {
                    curActivity.dlg.StatusFullView(true,"Please Wait...");
                    long CASHUPNO =curPOSTill.CASHUPNO;
                    SparseArray<String> results = Utils.AutoClose(curPOSTill,myDB,DOCDB);
                    String status = Utils.Number_Map_String(results, 0);
                    if (status.equalsIgnoreCase("0")){
                        POSTillMaster OPEN_TILL = myDB.getPOSTillHistory(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, CASHUPNO);

                        if (curUser != null) {
                            curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                        } else {
                            curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                        }
                        Print_TILL_Options(OPEN_TILL, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {
                                // The wait view shown at the start of the click is hidden in both
                                // the success and error callbacks.
                                curActivity.dlg.StatusFullView(false, "");
                                String status = Utils.Number_Map_String(results, 0);
                                String message = Utils.Number_Map_String(results, 1);

                                if (!status.isEmpty()) {
                                    if (status.equalsIgnoreCase("0")) {
                                        VALID_TILL = true;
                                        dialog_main.dismiss();
                                    } else {
                                        curActivity.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                            @Override
                                            public void onClose() {
                                                // On every failure path, the activity finishes with
                                                // RESULT_OK and a "Status" extra of "707", so
                                                // callers must inspect the extra rather than the
                                                // result code.
                                                Intent data = new Intent();
                                                data.putExtra("Status", "707");
                                                curActivity.setResult(Activity.RESULT_OK, data);
                                                curActivity.finish();
                                            }

                                            @Override
                                            public void onError(Throwable t) {
                                                Intent data = new Intent();
                                                data.putExtra("Status", "707");
                                                curActivity.setResult(Activity.RESULT_OK, data);
                                                curActivity.finish();
                                            }
                                        });
                                    }
                                } else {
                                    curActivity.dlg.ErrorDialog(message, new DialogUtils.DialogListenerCallback() {
                                        @Override
                                        public void onClose() {
                                            Intent data = new Intent();
                                            data.putExtra("Status", "707");
                                            curActivity.setResult(Activity.RESULT_OK, data);
                                            curActivity.finish();
                                        }

                                        @Override
                                        public void onError(Throwable t) {
                                            Intent data = new Intent();
                                            data.putExtra("Status", "707");
                                            curActivity.setResult(Activity.RESULT_OK, data);
                                            curActivity.finish();
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                curActivity.dlg.StatusFullView(false, "");
                                if (e != null) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                                Intent data = new Intent();
                                data.putExtra("Status", "707");
                                curActivity.setResult(Activity.RESULT_OK, data);
                                curActivity.finish();
                            }
                        });
                    }else {
                        curActivity.dlg.StatusFullView(false,"");
                        dlg.ErrorDialog(Utils.Number_Map_String(results, 1));
                    }
                } catch (Exception ex) {
                    curActivity.dlg.StatusFullView(false,"");
                    Log.e("GENESIS-SYSTEMS", "Error",ex);
                }
            });
            // VALID_TILL is set before dismiss so the dismiss listener does not log out. The till
            // record is reloaded so CloseTillActivity receives its latest state.
            btnManualClose.setOnClickListener(v -> {
                VALID_TILL = true;
                dialog_main.dismiss();

                if (curUser != null) {
                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                } else {
                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                }
                Intent i = new Intent(curActivity, CloseTillActivity.class);
                i.putExtra("POSTILL", curPOSTill);
                i.putExtra("USERGROUP", curUserGroup);
                i.putExtra("TILLUSER", TILL_USER);
                // Setting 950 decides whether the cash-up is blind.
                i.putExtra("BLIND_CASHUP", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 950).equalsIgnoreCase("Y"));
                launchGActivity.launch(i);
            });
            // Continue keeps trading on the same cash-up number and only marks the till valid.
            btnContinue.setOnClickListener(v -> {
                VALID_TILL = true;
                dialog_main.dismiss();
            });
            if (CASH_UP_RULE.equalsIgnoreCase("Y")) {
                title.setText(Utils.fromHtml("Close Till"));
            } else {
                title.setText(Utils.fromHtml("Continue Trading"));
            }


            message.setText(Utils.fromHtml(error_message.toString()));
            // The dialog is shown only while its context is still active. The dismiss listener is
            // where an interactive prompt ends: it logs out unless an action set VALID_TILL, then
            // clears on_cashup.
            if (dialog_main != null && Utils.isContextActive(dialog_main.getContext())) {

                dialog_main.setOnDismissListener(dialog -> {
                    if (!VALID_TILL) {
                        Out();
                    }
                    on_cashup = false;
                    });
                    dialog_main.show();
                }
        } catch (Exception ex) {
            // Clearing the flag here keeps a failure from leaving on_cashup set.
            on_cashup = false;
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Starts NetworkCheckService and listens for its "network_status" broadcasts, but only when
     * setting 70 is "Y".
     */
    public void RegisterNetworkCheck() {
        try {
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,70).equalsIgnoreCase("Y")) {
                IntentFilter intentFilter = new IntentFilter("network_status");
                // The overload that takes a receiver flag exists only from API 33.
                // RECEIVER_EXPORTED also lets broadcasts from outside the app reach this receiver.
                if (Build.VERSION.SDK_INT >= 33) {
                    registerReceiver(networkStatusReceiver, intentFilter, RECEIVER_EXPORTED);
                } else{
                    registerReceiver(networkStatusReceiver, intentFilter);
                }
                // The receiver is registered before the service starts, so broadcasts sent as soon
                // as the service runs are not missed.
                Intent intent = new Intent(this, NetworkCheckService.class);
                startService(intent);
            }

        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error",ex);
        }
    }

}
