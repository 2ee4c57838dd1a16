package za.co.melsania.standalonetill;

import android.content.Intent;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTxTp;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.views.selects.SelectDebtorActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.TILL_UTIL;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.selects.SelectDocumentActivity;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {
    private SysUserGroup curUserGroup;
    private POSTillMaster curPOSTill;

    void StartOrderQuote() {
        // The click lambdas read the dialog_query field when clicked, not the dialog they were
        // built on. An older dialog left showing would have its buttons act on this new one, so it
        // is dismissed before the field is replaced.
        if (dialog_query != null && dialog_query.isShowing()) {
            dialog_query.dismiss();
        }
        dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
        dialog_query.setContentView(R.layout.dlg_profile_tasks);
        TextView dlg_title = dialog_query.findViewById(R.id.title);
        ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
        btnClose.setOnClickListener((View v) -> dialog_query.dismiss());
        Button btn1 = dialog_query.findViewById(R.id.btn1);
        Button btn2 = dialog_query.findViewById(R.id.btn2);
        Button btn3 = dialog_query.findViewById(R.id.btn3);
        Button btn4 = dialog_query.findViewById(R.id.btn4);
        btn1.setVisibility(View.VISIBLE);
        btn2.setVisibility(View.VISIBLE);
        // The shared layout has four task buttons, and only the first two are used here.
        btn3.setVisibility(View.GONE);
        btn4.setVisibility(View.GONE);
        btn1.setText(Utils.fromHtml("Sales Order"));
        btn2.setText(Utils.fromHtml("Quotation"));
        btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.shopping_cart_64), null, null);
        btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.shopping_cart_64), null, null);
        btn1.setOnClickListener((View v) -> {
            // The transaction type is looked up on each click. Only the code passed here separates
            // a sales order from a quotation; the extras are otherwise the same.
            SysTxTp sysTxTp = myDB.getSysTxtp("DEB", "DEBSOR");
            Intent intent = new Intent(curActivity, SelectDebtorActivity.class);
            intent.putExtra("POSTILL", curPOSTill);
            intent.putExtra("USERGROUP", curUserGroup);
            intent.putExtra("TXTP", sysTxTp);
            launchActivity.launch(intent);
            dialog_query.dismiss();
        });
        btn2.setOnClickListener((View v) -> {
            SysTxTp sysTxTp = myDB.getSysTxtp("DEB", "DEBQOT");
            Intent intent = new Intent(curActivity, SelectDebtorActivity.class);
            intent.putExtra("POSTILL", curPOSTill);
            intent.putExtra("USERGROUP", curUserGroup);
            intent.putExtra("TXTP", sysTxTp);
            launchActivity.launch(intent);
            dialog_query.dismiss();
        });
        dlg_title.setText(Utils.fromHtml(getString(R.string.orders_quote)));
        dialog_query.show();
    }

    void StartOrdersMonitor() {
        try {
            if (CheckUserProfile()) return;
            if (curPOSTill == null) {
                curActivity.dlg.StatusFullView(false, "");
                dlg.ErrorDialog(getString(R.string.invalid_cashup_session));
                return;
            }
            // A cash-up number of zero or less means no till session is open. Only the ADM,
            // GENSUP, OWNER and ROOT groups may open the till from here. Other groups get the
            // session error.
            if (curPOSTill.CASHUPNO <= 0) {
                curActivity.dlg.StatusFullView(false, "");
                // A null user group throws here and ends in the catch block's friendly message.
                if (!session.USERGROUP.equalsIgnoreCase("ADM") &&
                        !session.USERGROUP.equalsIgnoreCase("GENSUP") &&
                        !session.USERGROUP.equalsIgnoreCase("OWNER") &&
                        !session.USERGROUP.equalsIgnoreCase("ROOT")) {
                    String error = TILL_UTIL.getTillSessionError();
                    dlg.ErrorDialog(error);
                    return;
                }
                if (dialog_query != null && dialog_query.isShowing()) {
                    dialog_query.dismiss();
                }
                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_query.setContentView(R.layout.dialog_query);
                TextView dlg_title = dialog_query.findViewById(R.id.title);
                TextView dlg_msg = dialog_query.findViewById(R.id.message);
                ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                btnClose.setOnClickListener((View v) -> dialog_query.dismiss());
                Button btnYes = dialog_query.findViewById(R.id.btnYes);
                Button btnNo = dialog_query.findViewById(R.id.btnNo);
                btnNo.setOnClickListener((View v) -> dialog_query.dismiss());
                btnYes.setOnClickListener((View v) -> {
                    dialog_query.dismiss();
                    // The query dialog is dismissed before the cash-up prompt so it cannot stay
                    // under it.
                    PromptAutoCashup();
                });
                btnNo.setText("[No]");
                btnYes.setText("[Open Till]");
                dlg_title.setText(Utils.fromHtml("Open Till"));
                dlg_msg.setText(Utils.fromHtml("You Don't Have <b>Cash-up Number</b>.<br/><br/>You need to open till[<b>" + curPOSTill.TILLNO + "</b>] to generate new <b>Cash-Up Number</b>.<br/><br/>Do you want to open the till now?"));
                dialog_query.show();
                return;
            } else {
                // Access is checked at position 21 of the TIL map. The user goes on if either the
                // user or the supervisor map holds "Y" there. An "S" lets the user ask for a
                // supervisor sign-in. Any other value ends at the access error below.
                if (!Utils.Number_Map_String(GENESIS.USER_TIL_Access, 21).equalsIgnoreCase("Y") &&
                        !Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 21).equalsIgnoreCase("Y")) {
                    // "S" means the user may proceed after a supervisor signs in
                    if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 21).equalsIgnoreCase("S")) {
                        // The sign-in runs asynchronously. A result code of "0" re-enters this
                        // method only when the supervisor map now grants "Y". Otherwise it returns
                        // with no message. Any other code shows the failure text from position 1.
                        GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 21, null, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                if (Utils.Number_Map_String(result, 0).equalsIgnoreCase("0")) {
                                    if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 21).equalsIgnoreCase("Y")) {
                                        StartOrdersMonitor();
                                    }
                                    return;
                                }
                                dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(Utils.Number_Map_String(result, 1)));
                            }

                            @Override
                            public void onActionError(Throwable error) {

                            }
                        });
                        // The status view is hidden right after the sign-in starts, without
                        // waiting for the callback, because this method returns here.
                        curActivity.dlg.StatusFullView(false, "");
                        return;
                    }
                    String errstr = "You Don't Have Access Rights For Sales Orders" +
                            "<br/><h2>Access Error</h2>Usergroup: <strong>" + session.USERGROUP + "</strong><br/>Usercode: <strong>" + session.USERCODE +
                            "</strong><br/>Module: <strong>" + "TIL" + "</strong><br/>Number: <strong>" + 21 + "</strong><br/>";
                    dlg.ErrorDialog(errstr);
                    curActivity.dlg.StatusFullView(false, "");
                    return;
                }
                // Reached only with a cash-up number and TIL 21 access. This opens the open-order
                // document list for the current user, with an empty account filter.
                Intent intent = new Intent(curActivity, SelectDocumentActivity.class);
                intent.putExtra("USERCODE", session.USERCODE);
                intent.putExtra("SHOW_RESET", true);
                intent.putExtra("ACCOUNT", "");
                intent.putExtra("DOC_TYPE", "ORDER_OPEN");
                launchActivity.launch(intent);
            }
        } catch (Exception ex) {
            // Any failure in the checks or the launch is shown to the user as a dialog, not
            // rethrown.
            dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }

    void VoucherMenu() {
        try {
            // The click lambdas read the dialog_browser field, so the previous browser dialog is
            // closed before the field points at a new one.
            if (dialog_browser != null && dialog_browser.isShowing()) {
                dialog_browser.dismiss();
            }
            dialog_browser = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog_browser.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            TextView dlg_title = dialog_browser.findViewById(za.co.melsania.genesissystems.R.id.title);
            ImageButton btnClose = dialog_browser.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            btnClose.setOnClickListener((View v) -> dialog_browser.dismiss());
            Button btn1 = dialog_browser.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = dialog_browser.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = dialog_browser.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = dialog_browser.findViewById(za.co.melsania.genesissystems.R.id.btn4);
            Button btn9 = dialog_browser.findViewById(za.co.melsania.genesissystems.R.id.btn9);
            btn3.setVisibility(View.GONE);
            btn4.setVisibility(View.GONE);
            btn9.setVisibility(View.GONE);
            // The cash voucher and reversal buttons get text and icons but stay hidden. Gift
            // voucher is the only visible button with a click action.
            btn1.setVisibility(View.GONE);
            btn1.setText(Utils.fromHtml("Cash<br/>Voucher"));
            btn2.setText(Utils.fromHtml("Gift<br/>Voucher"));
            btn9.setText(Utils.fromHtml("Voucher<br/>Reversal"));
            TextView dlg_msg = dialog_browser.findViewById(za.co.melsania.genesissystems.R.id.message);
            dlg_msg.setText(Utils.fromHtml("<b>NOTE:</b> Internet Connection Is Needed For Vouchers."));
            dlg_msg.setVisibility(View.VISIBLE);
            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.open_link_50), null, null);
            btn9.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.delete_50), null, null);
            btn2.setOnClickListener((View v) -> {
                dialog_browser.dismiss();
                StartGiftVoucher();
            });
            dlg_title.setText(Utils.fromHtml("<b>VOUCHERS</b>"));
            dialog_browser.show();
        } catch (Exception ex) {
            // Failures here are only logged, so the menu just does not appear. String.valueOf
            // keeps a null message from breaking the log call.
            Log.e("VOURCHERS", String.valueOf(ex.getMessage()), ex);
        }
    }
}
