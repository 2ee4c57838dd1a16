/*
 * Handles a card payment error dialog in two ways. Bypass records the payment through
 * ByPass3rdParty. Close and error both refresh the displays, dismiss an SSE window if one is
 * showing, and reopen the tender form. Nothing is stored beyond the parent, so each value reflects
 * what the observer holds when the button is pressed.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Same handling as PayCloudCardNotPaidDialogListener, except that tender, amount and total field are read
 * through parent.requestObserver on every call.
 */
class PayCloudCardCompleteErrorDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudCardSessionCallback parent;

    PayCloudCardCompleteErrorDialogListener(final PayCloudCardSessionCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onBypass(String str) {
        try {
            // The dialog's str argument is ignored. Apart from the fixed "AddPay" and "CARD",
            // every argument comes from the observer, and PAY_REF is read from the activity at the
            // moment of the bypass.
            this.parent.requestObserver.payActivity.ByPass3rdParty(this.parent.requestObserver.sysTender.TENDERTYPE, "AddPay", "CARD", this.parent.requestObserver.payActivity.PAY_REF, this.parent.requestObserver.amnt, this.parent.requestObserver.myTenderTotal);
        } catch (Exception e) {
            // A failing bypass is turned into an error dialog instead of propagating into the
            // dialog code.
            this.parent.requestObserver.payActivity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Displays are refreshed first, then the window is dismissed, then the form is shown;
        // onError repeats this same order.
        this.parent.requestObserver.payActivity.updateDisplays();
        try {
            // Dismiss runs only when the window exists and is showing, so a null or already hidden
            // window is skipped.
            if (!(this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW == null || !this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW.isShowing())) {
                this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e2) {
            // The exception is logged and swallowed so that ShowTenderForm below is still reached.
            Log.e("POS-TILL", "Error", e2);
        }
        this.parent.requestObserver.payActivity.ShowTenderForm(this.parent.requestObserver.sysTender, this.parent.requestObserver.myTenderTotal);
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
        this.parent.requestObserver.payActivity.ShowTenderForm(this.parent.requestObserver.sysTender, this.parent.requestObserver.myTenderTotal);
    }
}
