/*
 * Offers bypass or return after the card service rejects a payment request. Bypass passes the
 * observer's tender type, amount and total field to ByPass3rdParty with "AddPay" and "CARD". Close
 * and error share one path: refresh the displays, dismiss a showing SSE window, then reopen the
 * tender form.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Callback for the dialog PayCloudCardRequestObserver shows when the reply code is neither empty nor
 * "0". It reads tender, amount and total field from parent.
 */
class PayCloudCardRejectedDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudCardRequestObserver parent;

    PayCloudCardRejectedDialogListener(final PayCloudCardRequestObserver parent) {
        this.parent = parent;
    }

    @Override
    public void onBypass(String str) {
        try {
            // The dialog's str argument is ignored, and PAY_REF is read from the activity when the
            // bypass is pressed.
            this.parent.payActivity.ByPass3rdParty(this.parent.sysTender.TENDERTYPE, "AddPay", "CARD", this.parent.payActivity.PAY_REF, this.parent.amnt, this.parent.myTenderTotal);
        } catch (Exception e) {
            // Bypass failures are shown as a friendly error dialog rather than thrown.
            this.parent.payActivity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        this.parent.payActivity.updateDisplays();
        try {
            // A null window or one that is not showing is left alone.
            if (!(this.parent.payActivity.curActivity.SSE_WINDOW == null || !this.parent.payActivity.curActivity.SSE_WINDOW.isShowing())) {
                this.parent.payActivity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e2) {
            // The exception is swallowed after logging so the tender form below still opens.
            Log.e("POS-TILL", "Error", e2);
        }
        this.parent.payActivity.ShowTenderForm(this.parent.sysTender, this.parent.myTenderTotal);
    }

    @Override
    public void onError(Throwable e) {
        this.parent.payActivity.updateDisplays();
        try {
            if (!(this.parent.payActivity.curActivity.SSE_WINDOW == null || !this.parent.payActivity.curActivity.SSE_WINDOW.isShowing())) {
                this.parent.payActivity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e2) {
            Log.e("POS-TILL", "Error", e2);
        }
        this.parent.payActivity.ShowTenderForm(this.parent.sysTender, this.parent.myTenderTotal);
    }
}
