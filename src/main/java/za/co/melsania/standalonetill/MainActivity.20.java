package za.co.melsania.standalonetill;

import android.content.Intent;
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
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {
    /**
     * curDebtorDefault caches the debtor used for new returns. curDebtor holds the account of the
     * document being continued.
     */
    private DEBMaster curDebtor, curDebtorDefault;
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;

    /**
     * Starts the cash returns flow: checks the till and user access, handles an
     * open document, and launches the terminal.
     */
    void StartCashReturns( boolean ignore_check) {
        try {
            curActivity.dlg.StatusFullView(true,"Cash Returns...");
            // The whole cash-returns flow runs only when CheckUserProfile() returns false.
            if (!CheckUserProfile()) {
                // Without a till record there is no cash-up session to post against, so the flow
                // stops.
                if (curPOSTill == null) {
                    curActivity.dlg.StatusFullView(false,"");
                    dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                    return;
                }
                // A cash-up number of zero or less means there is no open till session. Only the
                // ADM, GENSUP, OWNER and ROOT user groups are offered to open the till here; other
                // groups get the session error and stop.
                if (curPOSTill.CASHUPNO <= 0) {
                    curActivity.dlg.StatusFullView(false,"");
                    if (session.USERGROUP.equalsIgnoreCase("ADM") ||
                            session.USERGROUP.equalsIgnoreCase("GENSUP") ||
                            session.USERGROUP.equalsIgnoreCase("OWNER") ||
                            session.USERGROUP.equalsIgnoreCase("ROOT")) {
                        if (dialog_query != null && dialog_query.isShowing()) {
                            dialog_query.dismiss();
                        }

                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                        dialog_query.setContentView(R.layout.dialog_query);
                        final TextView title, message;
                        final Button btnYes, btnNo;
                        ImageButton btnClose;

                        title = dialog_query.findViewById(R.id.title);
                        message = dialog_query.findViewById(R.id.message);
                        btnClose = dialog_query.findViewById(R.id.btnClose);

                        btnYes = dialog_query.findViewById(R.id.btnYes);
                        btnNo = dialog_query.findViewById(R.id.btnNo);

                        btnClose.setOnClickListener(view -> {
                            dialog_query.dismiss();
                        });
                        btnNo.setOnClickListener(view -> {
                            dialog_query.dismiss();
                        });
                        btnYes.setOnClickListener(view -> {
                            dialog_query.dismiss();
                            // Opening the till happens in PromptAutoCashup(). This flow does not
                            // resume by itself afterwards.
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
                        String message = TILL_UTIL.getTillSessionError();
                        dlg.ErrorDialog(message);
                    }
                    return;
                }
                // Position 4 of either the user's or the supervisor's TIL access map being "Y"
                // grants cash returns directly. "S" in the user's map asks for a supervisor
                // override below, and anything else is an access error.
                if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 4).equalsIgnoreCase("Y") ||
                        Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 4).equalsIgnoreCase("Y")) {
                    curActivity.dlg.StatusFullView(false,"");
                    // The POSCSR transaction type must exist before any document handling. It is
                    // passed to the terminal for every new return.
                    SysTxTp tp = myDB.getSysTxtp("POS", "POSCSR");
                    if (tp == null) {
                        dlg.ErrorDialog("Transaction Type[POSCSR] Not Found!");
                        return;
                    }
                    // With no open document, any leftover document state is cleared. If the last
                    // transaction type was a cash sale (POSCSH) or POSASL, the till is also voided
                    // before a new return starts.
                    if (session.CURRENT_DOCNO.isEmpty()) {
                        ResetCurrentDoc();
                        if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                            GENESIS.UpdateTillVoid(myDB, curPOSTill);
                        }
                    } else {
                        // Passing ignore_check=true is how both buttons of the prompt below come
                        // back in without asking again. A call with false and an open document
                        // always stops here at the prompt.
                        if (!ignore_check) {
                            if (dialog_query != null && dialog_query.isShowing()) {
                                dialog_query.dismiss();
                            }

                            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialog_query.setContentView(R.layout.dialog_query);
                            final TextView title, message;
                            final Button btnYes, btnNo;
                            ImageButton btnClose;

                            title = dialog_query.findViewById(R.id.title);
                            message = dialog_query.findViewById(R.id.message);
                            btnClose = dialog_query.findViewById(R.id.btnClose);

                            btnYes = dialog_query.findViewById(R.id.btnYes);
                            btnNo = dialog_query.findViewById(R.id.btnNo);

                            btnClose.setOnClickListener(view -> {
                                dialog_query.dismiss();
                            });
                            btnNo.setOnClickListener(view -> {
                                dialog_query.dismiss();
                                ResetCurrentDoc();
                                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                                    GENESIS.UpdateTillVoid(myDB, curPOSTill);
                                }
                                // The session is rebuilt after ResetCurrentDoc() and the void, so
                                // the re-entry below reads the session state as it stands after
                                // the reset.
                                session = new LOCAL_SESSION(curActivity);
                                // Re-entering with ignore_check set skips the open-document prompt
                                // on the second pass, so it cannot loop back into this dialog.
                                StartCashReturns( true);
                            });
                            btnYes.setOnClickListener(view -> {
                                dialog_query.dismiss();
                                // Continue keeps the open document and re-enters with ignore_check
                                // set. The second pass then reaches the branch that sends the
                                // existing document to the terminal.
                                StartCashReturns( true);
                            });

                            btnNo.setText("[New]");
                            btnYes.setText("[Continue]");
                            title.setText(Utils.fromHtml("Open Document"));

                            String strHTML = "You have open transaction(<strong>" + session.CURRENT_TXTP + "</strong>) with document number <strong>#" + session.CURRENT_DOCNO + "</strong>.";
                            // This lookup is only for showing the account name. A null result just
                            // leaves the name line out of the message.
                            DEBMaster deb = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.ACCOUNT,Utils.String2Int(GENESIS.APFormat.format(new Date())),SALE_REP);
                            strHTML += "<br>Account; <b>" + session.ACCOUNT + "</b>";
                            if (deb != null) {
                                strHTML += "<br>Account Name; <b>" + deb.Name + "</b>";
                            }
                            strHTML += "<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?";
                            message.setText(Utils.fromHtml(strHTML));

                            dialog_query.show();
                            dlg.StatusFullView(false,"");
                            return;
                        }
                    }

                    boolean valid = true;

                    // curDebtorDefault is kept across calls and is only filled while null. After
                    // the first successful lookup, a later change to curDebtor or DEFACCOUNT does
                    // not replace it.
                    if (curDebtorDefault == null) {
                        if (curDebtor == null) {
                            curDebtorDefault = ACCDB.getDEBMaster(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, session.DEFACCOUNT,CURRENT_AP,SALE_REP);
                        } else {
                            curDebtorDefault = curDebtor;
                        }
                    }
                    if (curDebtorDefault == null) {
                        dlg.ErrorDialog("Failed To Get CASH Debtor!");
                        return;
                    }

                    // The status and sale-type checks only clear valid and keep going, so one
                    // debtor can raise more than one error dialog in a single call.
                    if (curDebtorDefault.Status.equalsIgnoreCase("T")) {
                        valid = false;
                        dlg.ErrorDialog("Account is Temporary STOPPED : Supervisor Override Required");
                    }
                    // Only SaleType "A" (account only) blocks a cash return. "B" and every other
                    // value are accepted.
                    if (!curDebtorDefault.SaleType.equalsIgnoreCase("B")) {
                        if (curDebtorDefault.SaleType.equalsIgnoreCase("A")) {
                            valid = false;
                            dlg.ErrorDialog("This Debtor is only allowed to use ACCOUNT SALES/RETURNS.<br/>*Field [SaleType]="+curDebtorDefault.SaleType);
                        }
                    }

                    if (curPOSTill.CASHUPNO == 0) {
                        // try to autoopen till.
                        AutoOpen();
                        if (curPOSTill.CASHUPNO == 0) {
                            valid = false;
                            curActivity.dlg.StatusFullView(false,"");
                            String strHTML = "You Don't Have <b>Cash-up Number</b>.<br/><br/>" +
                                    "You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.";
                            // Closing this error moves the user on to StartCashUp() to open the
                            // till.
                            dlg.ErrorDialog(strHTML,new DialogUtils.DialogListenerCallback() {
                                @Override
                                public void onClose() {
                                    StartCashUp();
                                }

                                @Override
                                public void onError(Throwable t) {

                                }
                            });
                        }
                    }

                    if (valid) {
                        // An open document always goes straight to the terminal with its own
                        // module and transaction type. The allocated/unallocated choice is only
                        // offered for a new return.
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            Intent mIntent = new Intent(curActivity, za.co.melsania.standalonetill.views.TerminalActivity.class);
                            mIntent.putExtra("POSTILL", curPOSTill);
                            mIntent.putExtra("USERGROUP", curUserGroup);
                            if (!session.CURRENT_DOCNO.isEmpty()) {
                                SysTxTp docTp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                                // The debtor for an open document is read with the shared-branch
                                // company and branch, not with CurrentProfile as in the prompt
                                // above. The date argument is today formatted with APFormat and
                                // converted to an int.
                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.ACCOUNT,Utils.String2Int(GENESIS.APFormat.format(new Date())),SALE_REP);
                                mIntent.putExtra("ACCOUNT", curDebtor);
                                mIntent.putExtra("TXTP", docTp);
                            } else {
                                mIntent.putExtra("ACCOUNT", curDebtorDefault);
                                mIntent.putExtra("TXTP", tp);
                            }
                            mIntent.putExtra("UPDATEORDER", false);
                            mIntent.putExtra("IMPORTCSV", false);
                            launchActivity.launch(mIntent);
                            dlg.StatusFullView(false,"");
                            return;
                        }
                        dlg.StatusFullView(false,"");
                        // When system setting 938 is "Y", the user picks Unallocated or Allocated,
                        // which only sets the UNALLOCATE extra. Without it, a new return always
                        // opens as unallocated.
                        if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,938).equalsIgnoreCase("Y")) {
                            if (dialog_query != null && dialog_query.isShowing()) {
                                dialog_query.dismiss();
                            }
                            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                            dialog_query.setContentView(R.layout.dlg_profile_tasks);

                            TextView title;
                            ImageButton btnClose;
                            Button btn_1, btn_2, btn_3, btn_4;

                            title = dialog_query.findViewById(R.id.title);

                            btnClose = dialog_query.findViewById(R.id.btnClose);

                            btn_1 = dialog_query.findViewById(R.id.btn1);
                            btn_2 = dialog_query.findViewById(R.id.btn2);
                            btn_3 = dialog_query.findViewById(R.id.btn3);
                            btn_4 = dialog_query.findViewById(R.id.btn4);

                            btnClose.setOnClickListener(view -> {
                                dialog_query.dismiss();
                            });

                            btn_1.setVisibility(View.VISIBLE);
                            btn_2.setVisibility(View.VISIBLE);
                            btn_3.setVisibility(View.GONE);
                            btn_4.setVisibility(View.GONE);

                            btn_1.setText(Utils.fromHtml("Unallocated"));
                            btn_2.setText(Utils.fromHtml("Allocated"));

                            btn_1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.returns_64),null,null);
                            btn_2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity,R.drawable.returns_64),null,null);

                            btn_1.setOnClickListener(v -> {
                                Intent mIntent = new Intent(curActivity, za.co.melsania.standalonetill.views.TerminalActivity.class);
                                mIntent.putExtra("POSTILL", curPOSTill);
                                mIntent.putExtra("USERGROUP", curUserGroup);
                                if (!session.CURRENT_DOCNO.isEmpty()) {
                                    SysTxTp docTp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                                    curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.ACCOUNT,Utils.String2Int(GENESIS.APFormat.format(new Date())),SALE_REP);
                                    mIntent.putExtra("ACCOUNT", curDebtor);
                                    mIntent.putExtra("TXTP", docTp);
                                } else {
                                    mIntent.putExtra("ACCOUNT", curDebtorDefault);
                                    mIntent.putExtra("TXTP", tp);
                                }
                                mIntent.putExtra("UPDATEORDER", false);
                                mIntent.putExtra("IMPORTCSV", false);
                                mIntent.putExtra("UNALLOCATE", true);
                                launchActivity.launch(mIntent);
                                dlg.StatusFullView(false,"");
                                dialog_query.dismiss();
                            });

                            btn_2.setOnClickListener(v -> {
                                Intent mIntent = new Intent(curActivity, za.co.melsania.standalonetill.views.TerminalActivity.class);
                                mIntent.putExtra("POSTILL", curPOSTill);
                                mIntent.putExtra("USERGROUP", curUserGroup);
                                if (!session.CURRENT_DOCNO.isEmpty()) {
                                    SysTxTp docTp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                                    curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.ACCOUNT,Utils.String2Int(GENESIS.APFormat.format(new Date())),SALE_REP);
                                    mIntent.putExtra("ACCOUNT", curDebtor);
                                    mIntent.putExtra("TXTP", docTp);
                                } else {
                                    mIntent.putExtra("ACCOUNT", curDebtorDefault);
                                    mIntent.putExtra("TXTP", tp);
                                }
                                mIntent.putExtra("UPDATEORDER", false);
                                mIntent.putExtra("IMPORTCSV", false);
                                mIntent.putExtra("UNALLOCATE", false);
                                launchActivity.launch(mIntent);
                                dlg.StatusFullView(false,"");
                                dialog_query.dismiss();
                            });

                            title.setText(Utils.fromHtml("<b>"+this.getString(R.string.cash_return)+"</b>"));

                            dialog_query.show();
                            return;
                        }
                        // Default launch for a new return with setting 938 off: default debtor,
                        // POSCSR type and UNALLOCATE=true.
                        Intent mIntent = new Intent(curActivity, za.co.melsania.standalonetill.views.TerminalActivity.class);
                        mIntent.putExtra("POSTILL", curPOSTill);
                        mIntent.putExtra("USERGROUP", curUserGroup);
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            SysTxTp docTp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.ACCOUNT,Utils.String2Int(GENESIS.APFormat.format(new Date())),SALE_REP);
                            mIntent.putExtra("ACCOUNT", curDebtor);
                            mIntent.putExtra("TXTP", docTp);
                        } else {
                            mIntent.putExtra("ACCOUNT", curDebtorDefault);
                            mIntent.putExtra("TXTP", tp);
                        }
                        mIntent.putExtra("UPDATEORDER", false);
                        mIntent.putExtra("IMPORTCSV", false);
                        mIntent.putExtra("UNALLOCATE", true);
                        launchActivity.launch(mIntent);
                        dlg.StatusFullView(false,"");
                    }

                    return;
                }
                // supervisor override required

                if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 4).equalsIgnoreCase("S")) {
                    // The override result arrives in the callback. Index 0 equal to "0" means the
                    // sign-in succeeded, and index 1 carries the failure message.
                    GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 4, null, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                // After a successful sign-in, the flow is re-run only when the
                                // supervisor map now has "Y" at position 4. Otherwise the callback
                                // does nothing.
                                if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 4).equalsIgnoreCase("Y")) {
                                    // The original ignore_check is passed through, so the
                                    // open-document prompt still applies after an override.
                                    StartCashReturns( ignore_check);
                                }
                            } else {
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                            }
                        }

                        @Override
                        public void onActionError(Throwable t) {

                        }
                    });
                    // The busy view is cleared right away because the override completes later,
                    // through the callback.
                    curActivity.dlg.StatusFullView(false,"");
                    return;
                }
                String strHTML = "You Don't Have Access Rights For Cash Returns" +
                        "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>Usercode: <strong>" + session.USERCODE + "</strong>" +
                        "<br/>Module: <strong>TIL</strong><br/>Number: <strong>" + 4 + "</strong><br/>";
                dlg.ErrorDialog(strHTML);
                curActivity.dlg.StatusFullView(false,"");
                return;
            }
        }catch (Exception Ex){
            // Any failure in the flow is reported through UserMessage.friendly instead of
            // propagating out of the activity.
            dlg.ErrorDialog(UserMessage.friendly(Ex));
        }
    }

}
