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
import za.co.melsania.standalonetill.views.DebtorPaymentActivity;
import za.co.melsania.standalonetill.views.TerminalActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

/**
 * Main till screen hosting the account-return and account-payment flows. curPOSTill, curUserGroup
 * and curDebtor are the objects handed to the terminal and payment screens as intent extras.
 */
public class MainActivity extends GlobalActivity {
    private DEBMaster curDebtor;
    private POSTillMaster curPOSTill;
    private SysUserGroup curUserGroup;

    /**
     * Runs the gates for an account return in order: user profile, till present, cash-up open,
     * access right, transaction type, debtor, account status. If all pass, it opens the terminal,
     * either directly or through an allocated/unallocated choice. A supervisor sign-in re-enters
     * this method with the same debtor.
     */
    void StartAccountReturns(final DEBMaster acc) {
        try {
            // Shows the busy overlay; each exit that shows a dialog hides it first.
            curActivity.dlg.StatusFullView(true, "Account Returns...");

            //@@check till profile
            if (CheckUserProfile()) {
                return;
            }

            //@@check for invalid till
            if (curPOSTill == null) {
                curActivity.dlg.StatusFullView(false, "");
                dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                return;
            }

            //@@check till is open
            if (curPOSTill.CASHUPNO <= 0) {
                curActivity.dlg.StatusFullView(false, "");
                // Only the ADM, GENSUP, OWNER and ROOT user groups, compared case-insensitively,
                // are offered the chance to open the till. Every other group gets the till-session
                // error.
                if (!session.USERGROUP.equalsIgnoreCase("ADM") && !session.USERGROUP.equalsIgnoreCase("GENSUP") && !session.USERGROUP.equalsIgnoreCase("OWNER") && !session.USERGROUP.equalsIgnoreCase("ROOT")) {
                    dlg.ErrorDialog(TILL_UTIL.getTillSessionError());
                } else {
                    if (dialog_query != null && dialog_query.isShowing())
                        dialog_query.dismiss();
                    // Any query dialog already showing is dismissed first, so only one is on
                    // screen and dialog_query always refers to the visible one.
                    dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                    dialog_query.setContentView(R.layout.dialog_query);
                    TextView msgTitle = dialog_query.findViewById(R.id.title);
                    TextView message = dialog_query.findViewById(R.id.message);
                    ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                    final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                    final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                    btnClose.setOnClickListener(v -> dialog_query.dismiss());

                    btnNo.setOnClickListener(view -> dialog_query.dismiss());
                    btnYes.setOnClickListener(view -> {
                        // Dismissed before PromptAutoCashup so the next prompt does not open on
                        // top of this one.
                        dialog_query.dismiss();
                        PromptAutoCashup();
                    });
                    btnNo.setText("[No]");
                    btnYes.setText("[Open Till]");
                    msgTitle.setText(Utils.fromHtml("Open Till"));
                    message.setText(Utils.fromHtml("You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.<br/><br/>Do you want to open the till now?"));
                    dialog_query.show();
                }
                return;
            }

            // Slot 5 of the TIL access maps is the account-return right. "Y" for the user or the
            // supervisor lets the flow continue. "S" for the user demands a supervisor sign-in.
            // Any other value is refused with the access-error text.
            if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 5).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 5).equalsIgnoreCase("Y")) {
                curActivity.dlg.StatusFullView(false, "");
            } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 5).equalsIgnoreCase("S")) {
                // The sign-in outcome is handled only inside the callback. This call passes module
                // "TIL" and number 5, the same slot tested above.
                GENESIS.SupervisorSignIn(MainActivity.this, myDB, "", "TIL", 5, null, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> result) {
                        //supervisor sign-in
                        if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                            // The retry runs only when the supervisor map grants slot 5 with "Y".
                            // The re-entry then passes the access gate through its first branch
                            // instead of asking for sign-in again. When the map holds anything
                            // else, nothing is shown.
                            if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 5).equalsIgnoreCase("Y")) {
                                StartAccountReturns(acc);
                            }
                        } else {
                            dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                        }
                    }

                    @Override
                    public void onActionError(Throwable e) {
                    }
                });
                // The overlay is hidden right after starting the sign-in. Any further progress
                // comes only from the callback.
                curActivity.dlg.StatusFullView(false, "");
                return;
            } else {
                // The message lists user group, user code, the raw slot-5 value, module and
                // number, so the missing right can be traced.
                String err = "You Don't Have Access Rights For Account Returns" + "<br/>" + "<h2>Access Error</h2>" + "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" + "Usercode: <strong>" + session.USERCODE + "</strong><br/>" + "Option: <strong>" + Utils.Number_Map_String(GENESIS.USER_TIL_Access, 5) + "</strong><br/>" + "Module: <strong>TIL</strong><br/>" + "Number: <strong>5</strong><br/>";
                dlg.ErrorDialog(err);
                curActivity.dlg.StatusFullView(false, "");
                return;
            }

            //@@ check available transactions
            SysTxTp sysTxtp = myDB.getSysTxtp("POS", "POSART");
            if (sysTxtp == null) {
                dlg.ErrorDialog("Transaction Type[POSASL] Not Found!");
                return;
            }

            //@@ check if we have an invalid debtor
            if (acc == null) {
                dlg.ErrorDialog("Invalid Debtor");
                return;
            }

            // Collects blocking conditions so later checks still run and show their messages. The
            // terminal is launched only if nothing set this to false.
            boolean OKToProceed = true;
            //@@ check account status
            if (acc.Status.equalsIgnoreCase("T")) {
                dlg.ErrorDialog("Account is Temporary STOPPED : Supervisor Override Required");
                OKToProceed = false;
            }

            //@@ check have till number - if not auto open
            if (curPOSTill.CASHUPNO == 0) {
                //call auto open function
                AutoOpen();

                if (curPOSTill.CASHUPNO == 0) {
                    String msg = "You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.";
                    // Closing this error goes straight into StartCashUp.
                    dlg.ErrorDialog(msg, new DialogUtils.DialogListenerCallback() {
                        @Override
                        public void onClose() {
                            StartCashUp();
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });

                    OKToProceed = false;
                }
            }

            curActivity.dlg.StatusFullView(false, "");

            //@@ Start TERMINAL
            if (OKToProceed) {
                // When a document is already open, the terminal resumes it. The debtor is reloaded
                // from session.ACCOUNT, and the transaction type comes from session.CURRENT_MOD
                // and CURRENT_TXTP, not from acc and POSART.
                if (!session.CURRENT_DOCNO.isEmpty()) {

                    Intent intent = new Intent(curActivity, TerminalActivity.class);
                    intent.putExtra("POSTILL", curPOSTill);
                    intent.putExtra("USERGROUP", curUserGroup);
                    if (!session.CURRENT_DOCNO.isEmpty()) {
                        SysTxTp docTxtp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                        // The date argument is today's date formatted with GENESIS.APFormat and
                        // turned into an int.
                        curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                        intent.putExtra("ACCOUNT", curDebtor);
                        intent.putExtra("TXTP", docTxtp);
                    } else {
                        intent.putExtra("ACCOUNT", acc);
                        intent.putExtra("TXTP", sysTxtp);
                    }
                    intent.putExtra("UPDATEORDER", false);
                    intent.putExtra("IMPORTCSV", false);
                    launchActivity.launch(intent);
                    dlg.StatusFullView(false, "");
                } else {
                    //@@ show return options - unallocated, allocated
                    curActivity.dlg.StatusFullView(false, "");
                    // System setting 938 set to "Y" lets the user pick an unallocated or an
                    // allocated return. Otherwise the return opens directly as unallocated.
                    if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 938).equalsIgnoreCase("Y")) {
                        if (dialog_query != null && dialog_query.isShowing())
                            dialog_query.dismiss();
                        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                        // This layout is shared with other task menus, so btn3 and btn4 are hidden
                        // and btn1 and btn2 are relabelled.
                        dialog_query.setContentView(R.layout.dlg_profile_tasks);
                        TextView title = dialog_query.findViewById(R.id.title);
                        ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                        Button btnUnallocated = dialog_query.findViewById(R.id.btn1);
                        Button btnAllocated = dialog_query.findViewById(R.id.btn2);
                        Button btnOpen = dialog_query.findViewById(R.id.btn3);
                        Button btnOpenCashUp = dialog_query.findViewById(R.id.btn4);

                        btnClose.setOnClickListener(v -> dialog_query.dismiss());

                        btnAllocated.setVisibility(View.VISIBLE);
                        // Allocated is always offered. Unallocated needs slot 52 of the user's TIL
                        // access set to "Y".
                        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 52).equalsIgnoreCase("Y")) {
                            btnUnallocated.setVisibility(View.VISIBLE);
                        } else {
                            btnUnallocated.setVisibility(View.GONE);
                        }
                        btnOpen.setVisibility(View.GONE);
                        btnOpenCashUp.setVisibility(View.GONE);

                        btnUnallocated.setText(Utils.fromHtml("Unallocated"));
                        btnAllocated.setText(Utils.fromHtml("Allocated"));
                        btnUnallocated.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.returns_64), null, null);
                        btnAllocated.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.returns_64), null, null);
                        title.setText(Utils.fromHtml("<b>" + getString(R.string.account_return) + "</b>"));
                        btnUnallocated.setOnClickListener(view -> {
                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                            intent.putExtra("POSTILL", curPOSTill);
                            intent.putExtra("USERGROUP", curUserGroup);
                            if (!session.CURRENT_DOCNO.isEmpty()) {
                                SysTxTp docTxtp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                                intent.putExtra("ACCOUNT", curDebtor);
                                intent.putExtra("TXTP", docTxtp);
                            } else {
                                intent.putExtra("ACCOUNT", acc);
                                intent.putExtra("TXTP", sysTxtp);
                            }
                            intent.putExtra("UPDATEORDER", false);
                            intent.putExtra("IMPORTCSV", false);
                            // UNALLOCATE is the only extra that differs between the two buttons:
                            // true here, false for Allocated.
                            intent.putExtra("UNALLOCATE",true);
                            launchActivity.launch(intent);
                            dlg.StatusFullView(false, "");
                            dialog_query.dismiss();
                        });
                        btnAllocated.setOnClickListener(view -> {
                            Intent intent = new Intent(curActivity, TerminalActivity.class);
                            intent.putExtra("POSTILL", curPOSTill);
                            intent.putExtra("USERGROUP", curUserGroup);
                            if (!session.CURRENT_DOCNO.isEmpty()) {
                                SysTxTp docTxtp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                                curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                                intent.putExtra("ACCOUNT", curDebtor);
                                intent.putExtra("TXTP", docTxtp);
                            } else {
                                intent.putExtra("ACCOUNT", acc);
                                intent.putExtra("TXTP", sysTxtp);
                            }
                            intent.putExtra("UPDATEORDER", false);
                            intent.putExtra("IMPORTCSV", false);
                            intent.putExtra("UNALLOCATE",false);
                            launchActivity.launch(intent);
                            dlg.StatusFullView(false, "");
                            dialog_query.dismiss();
                        });
                        dialog_query.show();
                    } else {
                        Intent intent = new Intent(curActivity, TerminalActivity.class);
                        intent.putExtra("POSTILL", curPOSTill);
                        intent.putExtra("USERGROUP", curUserGroup);
                        if (!session.CURRENT_DOCNO.isEmpty()) {
                            SysTxTp docTxtp = myDB.getSysTxtp(session.CURRENT_MOD, session.CURRENT_TXTP);
                            curDebtor = ACCDB.getDEBMaster(GENESIS.SHARE_BRANCH.SHDEBCO, GENESIS.SHARE_BRANCH.SHDEB, session.ACCOUNT, Utils.String2Int(GENESIS.APFormat.format(new Date())), SALE_REP);
                            intent.putExtra("ACCOUNT", curDebtor);
                            intent.putExtra("TXTP", docTxtp);
                        } else {
                            intent.putExtra("ACCOUNT", acc);
                            intent.putExtra("TXTP", sysTxtp);
                        }
                        intent.putExtra("UPDATEORDER", false);
                        intent.putExtra("IMPORTCSV", false);
                        // Without the choice dialog, the return always goes in as unallocated.
                        intent.putExtra("UNALLOCATE",true);
                        launchActivity.launch(intent);
                        dlg.StatusFullView(false, "");
                    }
                }
            }

        } catch (Exception e) {
            // Any exception in the flow ends in a single friendly error dialog.
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    /**
     * Runs the same profile, till and cash-up gates as account returns, then checks access slot 6.
     * It resolves any open document, clears the trolley and opens the debtor payment screen with
     * transaction code DEBPMT.
     */
    void StartAccountPayment() {
        String msg;
        curActivity.dlg.StatusFullView(true, "Account Payment...");

        //@@check till profile
        if (CheckUserProfile()) {
            return;
        }

        //@@check for invalid till
        if (curPOSTill == null) {
            curActivity.dlg.StatusFullView(false, "");
            dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
            return;
        }

        //@@check till is open
        if (curPOSTill.CASHUPNO <= 0) {
            curActivity.dlg.StatusFullView(false, "");
            if (!session.USERGROUP.equalsIgnoreCase("ADM") && !session.USERGROUP.equalsIgnoreCase("GENSUP") && !session.USERGROUP.equalsIgnoreCase("OWNER") && !session.USERGROUP.equalsIgnoreCase("ROOT")) {
                dlg.ErrorDialog(TILL_UTIL.getTillSessionError());
            } else {
                if (dialog_query != null && dialog_query.isShowing())
                    dialog_query.dismiss();
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(R.layout.dialog_query);
                TextView msgTitle = dialog_query.findViewById(R.id.title);
                TextView message = dialog_query.findViewById(R.id.message);
                ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                final Button btnYes = dialog_query.findViewById(R.id.btnYes);
                final Button btnNo = dialog_query.findViewById(R.id.btnNo);

                btnClose.setOnClickListener(v -> dialog_query.dismiss());

                btnNo.setOnClickListener(view -> dialog_query.dismiss());
                btnYes.setOnClickListener(view -> {
                    dialog_query.dismiss();
                    PromptAutoCashup();
                });
                btnNo.setText("[No]");
                btnYes.setText("[Open Till]");
                msgTitle.setText(Utils.fromHtml("Open Till"));
                message.setText(Utils.fromHtml("You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.<br/><br/>Do you want to open the till now?"));
                dialog_query.show();
            }
            return;
        }

        //@@Test Account Payments Access

        if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 6).equalsIgnoreCase("Y") || Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 6).equalsIgnoreCase("Y")) {
            curActivity.dlg.StatusFullView(false, "");
        } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 6).equalsIgnoreCase("S")) {
            GENESIS.SupervisorSignIn(MainActivity.this, myDB, "", "TIL", 6, null, new ActionListenerCallback() {
                @Override
                public void onActionComplete(SparseArray<String> result) {
                    if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                        //supervisor sign-in
                        if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 6).equalsIgnoreCase("Y")) {
                            StartAccountPayment();
                        }
                    } else {
                        dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                    }
                }

                @Override
                public void onActionError(Throwable e) {
                }
            });
            curActivity.dlg.StatusFullView(false, "");
            return;
        } else {
            String err = "You Don't Have Access Rights For Payments : Account Payments" + "<br/>" + "<h2>Access Error</h2>" + "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" + "Usercode: <strong>" + session.USERCODE + "</strong><br/>" + "Module: <strong>TIL</strong><br/>" + "Number: <strong>6</strong><br/>";
            dlg.ErrorDialog(err);
            dlg.StatusFullView(false, "");
            return;
        }
        //@@if have current document, ask to continue or create new

        if (!session.CURRENT_DOCNO.isEmpty()) {
            dlg.StatusFullView(false, "");
            if (dialog_query != null && dialog_query.isShowing())
                dialog_query.dismiss();
            dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_query.setContentView(R.layout.dialog_query);
            TextView msgTitle = dialog_query.findViewById(R.id.title);
            TextView message = dialog_query.findViewById(R.id.message);
            ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
            final Button btnYes = dialog_query.findViewById(R.id.btnYes);
            final Button btnNo = dialog_query.findViewById(R.id.btnNo);

            btnClose.setOnClickListener(v -> dialog_query.dismiss());

            btnNo.setOnClickListener(view -> {
                dialog_query.dismiss();
                // The current document is reset before its transaction type is tested for
                // releasing the till number.
                ResetCurrentDoc();
                //@@release tillno
                if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
                    GENESIS.UpdateTillVoid(myDB, curPOSTill);
                }

                //@@reload session
                session = new LOCAL_SESSION(curActivity);
                //@@ start the tenderring process
                StartAccountPayment();
            });
            btnYes.setOnClickListener(view -> {
                dialog_query.dismiss();
                //@@ start the tenderring process
                StartAccountPayment();
            });
            btnNo.setText("[New]");
            btnYes.setText("[Continue]");
            msgTitle.setText(Utils.fromHtml("Open Document"));
            msg = "You have open transaction(<strong>"+session.CURRENT_TXTP+"</strong>) with document number " +
                    "<strong>#"+session.CURRENT_DOCNO+"</strong>." +
                    "<br/><br/>Do you want to <strong>continue</strong> or create <strong>new</strong> transaction?";

            message.setText(Utils.fromHtml(msg));
            dialog_query.show();
            dialog_query.setOnShowListener(dialogInterface -> {
                dlg.StatusFullView(false,"");
            });
            return;
        } else {
            ResetCurrentDoc();
        }

        //@@release tillno
        if (session.CURRENT_TXTP.equalsIgnoreCase("POSCSH") || session.CURRENT_TXTP.equalsIgnoreCase("POSASL")) {
            GENESIS.UpdateTillVoid(myDB, curPOSTill);
        }

        // The trolley, its sub-lines and any imported lines are cleared, so nothing staged for an
        // earlier document carries into the payment.
        sDB.clearTrolley();
        sDB.clearTrolleySub();
        //@@ clear imported stuff
        sDB.clearTrolleyImports();

        dlg.StatusFullView(false, "");

        //@@ start the tenderring process
        if (session.CURRENT_DOCNO.isEmpty()) {
            Intent intent = new Intent(curActivity, DebtorPaymentActivity.class);
            intent.putExtra("POSTILL", curPOSTill);
            intent.putExtra("USERGROUP", curUserGroup);
            // Payments pass a transaction code string, while the terminal receives a SysTxTp
            // object.
            intent.putExtra("TXTP_CODE", "DEBPMT");
            launchActivity.launch(intent);
            dlg.StatusFullView(false, "");
        }

    }
}
