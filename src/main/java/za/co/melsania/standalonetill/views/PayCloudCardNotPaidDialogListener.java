/*
 * Lets the operator finish an unpaid card transaction outside the terminal, or back out of it.
 * onBypass sends the captured tender type, amount and total field to ByPass3rdParty. onClose and
 * onError both refresh the displays, dismiss a showing SSE window and reopen the tender form. The
 * parent is used only to reach the pay activity.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.widget.EditText;

import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Payment dialog callback that holds its own tender, amount and total field, as passed to the
 * constructor, and does not read them from parent.requestObserver.
 */
class PayCloudCardNotPaidDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudCardSessionCallback parent;
    final EditText myTenderTotal;
    /**
     * The amount is captured once, so a value of 150.0 given to the constructor is exactly what
     * ByPass3rdParty receives, whatever the observer holds later.
     */
    final double amnt;
    final SysTender sysTender;

    PayCloudCardNotPaidDialogListener(final PayCloudCardSessionCallback parent, final SysTender sysTender, final double amount, final EditText myTenderTotal) {
        this.sysTender = sysTender;
        this.amnt = amount;
        this.myTenderTotal = myTenderTotal;
        this.parent = parent;
    }

    @Override
    public void onBypass(String str) {
        try {
            // PAY_REF is still read live from the activity, while tender, amount and total field
            // come from this listener.
            this.parent.requestObserver.payActivity.ByPass3rdParty(this.sysTender.TENDERTYPE, "AddPay", "CARD", this.parent.requestObserver.payActivity.PAY_REF, this.amnt, this.myTenderTotal);
        } catch (Exception e) {
            this.parent.requestObserver.payActivity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Displays are refreshed before the window is dismissed and the form is shown, the same
        // order onError follows.
        this.parent.requestObserver.payActivity.updateDisplays();
        try {
            if (!(this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW == null || !this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW.isShowing())) {
                this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e2) {
            // Logged only, so ShowTenderForm is reached even when dismiss throws.
            Log.e("POS-TILL", "Error", e2);
        }
        this.parent.requestObserver.payActivity.ShowTenderForm(this.sysTender, this.myTenderTotal);
    }

    @Override
    public void onError(Throwable e) {
        this.parent.requestObserver.payActivity.updateDisplays();
        try {
            if (!(this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW == null || !this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW.isShowing())) {
                this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e2) {
            Log.e("POS-TILL", "Error", e2);
        }
        this.parent.requestObserver.payActivity.ShowTenderForm(this.sysTender, this.myTenderTotal);
    }
}
