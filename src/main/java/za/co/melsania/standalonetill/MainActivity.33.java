package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Arrays;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.CloseTillActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {

    /**
     * Passed to CloseTillActivity as USERGROUP for a manual close.
     */
    private SysUserGroup curUserGroup;
    private POSTillMaster curPOSTill;
    /**
     * When null, the session's till number is used instead of a user default.
     */
    private SysUser curUser;

    /**
     * Checks whether the current till is still open from earlier trading and, if so, either closes
     * and reopens it automatically or asks the user what to do. The till number comes from the
     * logged-in user's default till when curUser is set, else from the session.
     */
    @Override
    public void PromptTo_CloseTill() {
        try {
            // The user's default till takes precedence over the session till. The same choice is
            // repeated after AutoClose and before a manual close.
            if (curUser!=null){
                curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
            }else {
                curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH, session.TILLNO);
            }

            // A till counts as closed when its status is "C" or it has no cash-up number (0). No
            // prompt is shown in either case.
            if (curPOSTill.STATUS.equalsIgnoreCase("C") || curPOSTill.CASHUPNO==0) {
                /**
                 *  TILL CLOSED
                 * */
                on_cashup = false;
            }else {
                /**
                 * TILL IS OPEN
                 */
                if (session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")) {
                    // Sessions flagged NO_CASHUP_SESSION "Y" are never prompted, even with an open
                    // till.
                    on_cashup = false;
                } else if (Arrays.stream(GENESIS.bad_user).anyMatch(x -> x.equalsIgnoreCase(session.USERCODE))) {
                    // these users are not prompted to close the till
                } else {
                    // Setting 106 "Y" closes and reopens the till in the background without
                    // asking. Otherwise the user chooses in a dialog.
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,106).equalsIgnoreCase("Y")) {
                        // Captured before the background call so the history lookup targets the
                        // cash-up that was open when the prompt started. curPOSTill can be
                        // reassigned later on the main thread.
                        final long cashupNo = curPOSTill.CASHUPNO;
                        dlg.StatusFullView(true, "Please Wait...");
                        // Database and document work runs on the io scheduler. Results and errors
                        // come back on the main thread, because they touch dialogs and views.
                        disposables.add(Observable.fromCallable(() -> {
                                SparseArray<String> action_params = Utils.AutoCloseOpen(curPOSTill,myDB, DOCDB);
                                POSTillMaster mPOSTill=null;
                                POSTillMaster tPOSTILL_LATEST=null;
                                if (Utils.Number_Map_String(action_params,0).equalsIgnoreCase("0")){
                                    /**
                                     * GET CASHUP STATUS
                                     */
                                    mPOSTill = myDB.getPOSTillMaster(curPOSTill.CO,curPOSTill.Branch,curPOSTill.TILLNO);
                                    tPOSTILL_LATEST = myDB.getPOSTillHistory(curPOSTill.CO,curPOSTill.Branch,curPOSTill.TILLNO,cashupNo);
                                }
                                // fromCallable yields a single value, so all results are packed
                                // into one array. Index 0 holds the action params, 1 the till
                                // master and 2 the till history. The unpacking in subscribe must
                                // use the same indexes. Slots 1 and 2 stay null unless the action
                                // code is "0".
                                final POSTillMaster f_msgObj_POSTILL = mPOSTill;
                                final POSTillMaster f_msgObj_POSTILL_LATEST = tPOSTILL_LATEST;
                                Object[] objs = new Object[]{ action_params, f_msgObj_POSTILL, f_msgObj_POSTILL_LATEST};//pack results
                                return objs;
                        }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(objs -> {
                                    // The wait view is hidden first on both the success and error
                                    // paths, so a failure never leaves it on screen.
                                    dlg.StatusFullView(false, "");
                                    SparseArray<String> action_params = (SparseArray<String>) objs[0];//unpack results
                                    // Only on success are the till record replaced, the service
                                    // registered and the options printed. On failure the message
                                    // is shown and VALID_TILL is left unchanged.
                                    if (Utils.Number_Map_String(action_params,0).equalsIgnoreCase("0")){
                                        RegisterOnceService();
                                        curPOSTill = (POSTillMaster)objs[1];
                                        // The options are driven by the history record of the
                                        // closed cash-up, not the reopened master.
                                        Print_TILL_Options((POSTillMaster)objs[2], new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> action_params) {
                                                // The open slip is printed for the reloaded till
                                                // before the print result is examined, whatever that
                                                // result is.
                                                PrintingTIllOpen(curPOSTill);
                                                String action = Utils.Number_Map_String(action_params,0);
                                                String action_msg = Utils.Number_Map_String(action_params,1);
                                                // An empty action code is handled like a failure
                                                // code: its message is shown. In this automatic path
                                                // every outcome still sets up the page and marks the
                                                // till valid, so print problems never block trading.
                                                if (!action.isEmpty()) {
                                                    if (action.equalsIgnoreCase("0")) {
                                                        SetupPage(0);
                                                        VALID_TILL = true;

                                                    } else {
                                                        curActivity.dlg.ErrorDialog(action_msg,new DialogUtils.DialogListenerCallback() {
                                                            @Override
                                                            public void onClose() {
                                                                SetupPage(0);
                                                                VALID_TILL = true;
                                                            }

                                                            @Override
                                                            public void onError(Throwable throwable) {
                                                                SetupPage(0);
                                                                VALID_TILL = true;
                                                            }
                                                        });
                                                    }
                                                }else {
                                                    curActivity.dlg.ErrorDialog(action_msg,new DialogUtils.DialogListenerCallback() {
                                                        @Override
                                                        public void onClose() {
                                                            SetupPage(0);
                                                            VALID_TILL = true;
                                                        }

                                                        @Override
                                                        public void onError(Throwable throwable) {
                                                            SetupPage(0);
                                                            VALID_TILL = true;
                                                        }
                                                    });
                                                }
                                            }


                                            @Override
                                            public void onActionError(Throwable t) {
                                                if (t!= null)
                                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(t));
                                                SetupPage(0);
                                                VALID_TILL = true;
                                            }
                                        });
                                    }else {
                                        // Here AutoCloseOpen itself failed. Index 1 of its params
                                        // carries the message shown.
                                        dlg.ErrorDialog(Utils.Number_Map_String(action_params,1));
                                    }

                                }, e -> {
                                    dlg.StatusFullView(false, "");
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                    dlg.ErrorDialog(UserMessage.friendly(e));
                                }));
                    }else {
                        // The till is reloaded from the database so the dialog shows the stored
                        // open date, time, cash-up number and cashier.
                        curPOSTill = myDB.getPOSTillMaster(curPOSTill.CO,curPOSTill.Branch,curPOSTill.TILLNO);
                        GENESIS.ResetSupervisor();
                        dlg.StatusFullView(false, "");
                        // Setting VALID_TILL to true here only matters to a dismiss listener still
                        // attached to an earlier dialog_main. It is reset just below, so the new
                        // dialog starts out unvalidated.
                        if (dialog_main != null && dialog_main.isShowing()) {
                            VALID_TILL = true;
                            dialog_main.dismiss();
                        }
                        VALID_TILL = false;
                        dialog_main = new GenesisDialog(curActivity, Gravity.CENTER, -1, -1);
                        if (GENESIS.IS_TABLET) {
                            dialog_main.setContentView(R.layout.dlg_till_trading);
                        }else {
                            dialog_main.setContentView(R.layout.dlg_till_trading_mobile);
                        }
                        TextView title = (TextView) dialog_main.findViewById(R.id.title);
                        TextView message = (TextView) dialog_main.findViewById(R.id.message);
                        TextView messageInfo = (TextView) dialog_main.findViewById(R.id.messageInfo);
                        TextView lblTillNo = (TextView) dialog_main.findViewById(R.id.lblTillNo);
                        TextView lblDateLastOpened = (TextView) dialog_main.findViewById(R.id.lblDateLastOpened);
                        TextView lblTimeLastOpened = (TextView) dialog_main.findViewById(R.id.lblTimeLastOpened);
                        TextView lblCashUpNo = (TextView) dialog_main.findViewById(R.id.lblCashUpNo);
                        TextView lblCashier = (TextView) dialog_main.findViewById(R.id.lblCashier);
                        ImageButton btnClose = (ImageButton) dialog_main.findViewById(R.id.btnClose);
                        btnClose.setOnClickListener(v -> {
                            dialog_main.dismiss();
                        });

                        lblTillNo.setText(Utils.fromHtml("<strong>"+curPOSTill.TILLNO+"</strong>"));
                        lblDateLastOpened.setText(Utils.fromHtml("<strong>"+curPOSTill.DATEOPEN+"</strong>"));
                        lblCashUpNo.setText(Utils.fromHtml("<strong>"+curPOSTill.CASHUPNO+"</strong>"));
                        lblTimeLastOpened.setText(Utils.fromHtml("<strong>"+curPOSTill.TIMEOPEN+"</strong>"));
                        lblCashier.setText(Utils.fromHtml("<strong>"+curPOSTill.NAME+"</strong>"));
                        messageInfo.setText(Utils.fromHtml("Previous Trading"));

                        Button btnContinue = (Button) dialog_main.findViewById(R.id.btnContinue);

                        Button btnAutoClose = (Button) dialog_main.findViewById(R.id.btnAutoClose);

                        Button btnManualClose = (Button) dialog_main.findViewById(R.id.btnManualClose);

                        StringBuilder dlg_message = new StringBuilder();
                        {
                            dlg_message.append("DEVICE ID: <b>" + GENESIS.DEVICE_ID + "</b><br/>");
                            dlg_message.append("DEVICE NAME: <b>" + GENESIS.DEVICE_NAME + "</b><br/><br/>");
                            dlg_message.append("This Till was not <strong>closed</strong> for the previous trading day.");
                        }
                        // Setting 104 "Y" removes Continue, leaving only manual or auto cash-up.
                        // The title below checks the same setting; keep both in step.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,104).equalsIgnoreCase("Y")) {
                            btnContinue.setVisibility(View.GONE);
                            dlg_message.append("<br/><br/>You may manually cash-up or auto cash-up and re-open the till for a new trading day.");
                        }else {
                            dlg_message.append("<br/><br/>You may continue trading on the same cash-up number or auto cash-up and re-open the till for a new trading day.");
                        }
                        btnAutoClose.setOnClickListener(v -> {
                            try {

                                // Read before AutoClose runs so the history lookup uses the
                                // cash-up being closed.
                                final long cashupNo = curPOSTill.CASHUPNO;
                                dlg.StatusFullView(true, "Please Wait...");
                                disposables.add(Observable.fromCallable(() -> {
                                        // AutoClose only closes the till. Afterwards the master is
                                        // reloaded by the user's default till or the session till,
                                        // the same choice made when the method starts.
                                        SparseArray<String> action_params = Utils.AutoClose(curPOSTill,myDB, DOCDB);
                                        POSTillMaster mPOSTill=null;
                                        POSTillMaster tPOSTILL_LATEST=null;
                                        if (Utils.Number_Map_String(action_params,0).equalsIgnoreCase("0")){
                                            /**
                                             * GET CASHUP STATUS
                                             */
                                            if (curUser!=null){
                                                mPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                                            }else {
                                                mPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                                            }
                                            // History is looked up with the reloaded record's keys
                                            // and the cash-up number captured before closing.
                                            tPOSTILL_LATEST = myDB.getPOSTillHistory(mPOSTill.CO,mPOSTill.Branch,mPOSTill.TILLNO,cashupNo);
                                        }
                                        final POSTillMaster f_msgObj_POSTILL = mPOSTill;
                                        final POSTillMaster f_msgObj_POSTILL_LATEST = tPOSTILL_LATEST;
                                        Object[] objs = new Object[]{ action_params, f_msgObj_POSTILL, f_msgObj_POSTILL_LATEST};//pack results
                                        return objs;
                                }).subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(objs -> {
                                            dlg.StatusFullView(false, "");
                                            SparseArray<String> action_params = (SparseArray<String>) objs[0];//unpack results
                                            if (Utils.Number_Map_String(action_params,0).equalsIgnoreCase("0")){
                                                RegisterOnceService();
                                                curPOSTill = (POSTillMaster)objs[1];
                                                Print_TILL_Options((POSTillMaster)objs[2], new ActionListenerCallback() {
                                                    @Override
                                                    public void onActionComplete(SparseArray<String> action_params) {
                                                        String action = Utils.Number_Map_String(action_params,0);
                                                        String action_msg = Utils.Number_Map_String(action_params,1);
                                                        if (!action.isEmpty()) {
                                                            // Unlike the automatic path, any non-success result
                                                            // from the print options ends this activity with
                                                            // Status "707" for the caller.
                                                            if (action.equalsIgnoreCase("0")) {
                                                                dialog_main.dismiss();
                                                                SetupPage(0);
                                                                VALID_TILL = true;
                                                            } else {
                                                                curActivity.dlg.ErrorDialog(action_msg,new DialogUtils.DialogListenerCallback() {
                                                                    @Override
                                                                    public void onClose() {
                                                                        Intent intent =new Intent();
                                                                        // The caller receives RESULT_OK with Status "707" on
                                                                        // every failure branch of this flow. Keep the extra
                                                                        // key and value identical in each copy.
                                                                        intent.putExtra("Status","707");
                                                                        curActivity.setResult(RESULT_OK, intent);
                                                                        curActivity.finish();
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable throwable) {
                                                                        Intent intent =new Intent();
                                                                        intent.putExtra("Status","707");
                                                                        curActivity.setResult(RESULT_OK, intent);
                                                                        curActivity.finish();
                                                                    }
                                                                });
                                                            }
                                                        }else {
                                                            curActivity.dlg.ErrorDialog(action_msg,new DialogUtils.DialogListenerCallback() {
                                                                @Override
                                                                public void onClose() {
                                                                    Intent intent =new Intent();
                                                                    intent.putExtra("Status","707");
                                                                    curActivity.setResult(RESULT_OK, intent);
                                                                    curActivity.finish();
                                                                }

                                                                @Override
                                                                public void onError(Throwable throwable) {
                                                                    Intent intent =new Intent();
                                                                    intent.putExtra("Status","707");
                                                                    curActivity.setResult(RESULT_OK, intent);
                                                                    curActivity.finish();
                                                                }
                                                            });
                                                        }
                                                    }


                                                    @Override
                                                    public void onActionError(Throwable e) {
                                                        // The error dialog, setResult and finish are guarded
                                                        // together. A failure in any of them is logged
                                                        // instead of reaching the subscriber.
                                                        try {
                                                            if (e!=null)
                                                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                                            Intent intent =new Intent();
                                                            intent.putExtra("Status","707");
                                                            curActivity.setResult(RESULT_OK, intent);
                                                            curActivity.finish();
                                                        }catch (Exception ex){
                                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                                        }
                                                    }
                                                });
                                            }else {
                                                dlg.ErrorDialog(Utils.Number_Map_String(action_params,1));
                                            }

                                        }, e -> {
                                            dlg.StatusFullView(false, "");
                                            Log.e("GENESIS-SYSTEMS", "Error", e);
                                            dlg.ErrorDialog(UserMessage.friendly(e));
                                        }));

                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        });

                        btnManualClose.setOnClickListener(v -> {
                            try {
                                // The flag must be set before dismiss(), or the dismiss listener
                                // would call Out() while CloseTillActivity is launching.
                                VALID_TILL = true;
                                dialog_main.dismiss();
                                if (curUser!=null){
                                    // The till is reloaded just before launching so
                                    // CloseTillActivity receives the current stored record, not
                                    // the one shown in the dialog.
                                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH, curUser.DEFTILLNO);
                                }else {
                                    curPOSTill = myDB.getPOSTillMaster(GENESIS.CurrentProfile.CO,GENESIS.CurrentProfile.BRANCH, session.TILLNO);
                                }
                                Intent intent = new Intent(curActivity, CloseTillActivity.class);
                                intent.putExtra("POSTILL", curPOSTill);
                                intent.putExtra("USERGROUP", curUserGroup);
                                intent.putExtra("TILLUSER", TILL_USER);
                                // Setting 950 "Y" asks CloseTillActivity for a blind cash-up.
                                intent.putExtra("BLIND_CASHUP", Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,950).equalsIgnoreCase("Y"));
                                launchActivity.launch(intent);
                            } catch (Exception e) {
                                Log.e("GENESIS-SYSTEMS", "Error", e);
                            }
                        });

                        btnContinue.setOnClickListener(v -> {
                            VALID_TILL = true;
                            dialog_main.dismiss();
                        });

                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,104).equalsIgnoreCase("Y")) {
                            title.setText(Utils.fromHtml("Close Till"));
                        }else {
                            title.setText(Utils.fromHtml("Continue Trading"));
                        }

                        message.setText(Utils.fromHtml(dlg_message.toString()));

                        // Any dismissal not preceded by a button setting VALID_TILL to true logs
                        // the user out through Out(). That covers btnClose, back and outside taps.
                        // The Continue and Manual Close buttons set the flag before calling
                        // dismiss() for this reason.
                        dialog_main.setOnDismissListener(dialog -> {
                            if (!VALID_TILL) {
                                Out();
                            }
                        });

                        // The dialog is shown only while its context is active, so it is never
                        // attached to an activity that is finishing.
                        if (dialog_main != null && Utils.isContextActive(dialog_main.getContext()))
                            dialog_main.show();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in the prompt, such as a missing till record, is only logged. No
            // dialog is shown and VALID_TILL is left as it was.
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    /**
     * Opens the current till record without prompting, only when the session allows cash-ups and
     * setting 106 is "Y". It runs on the calling thread. On a non-zero result nothing is shown and
     * VALID_TILL is left unchanged.
     */
    void AutoOpen(){
        if (!session.NO_CASHUP_SESSION.equalsIgnoreCase("Y")){
            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,106).equalsIgnoreCase("Y")){
                SparseArray<String> action_params = Utils.AutoOpen(curPOSTill,myDB, DOCDB);
                // Only success sets up the page, registers the service and marks the till valid.
                if (Utils.Number_Map_String(action_params,0).equalsIgnoreCase("0")){
                    SetupPage(0);
                    RegisterOnceService();
                    VALID_TILL = true;
                }
            }
        }
    }
}
