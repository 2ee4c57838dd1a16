/*
 * Handles a card session error dialog. Bypass records the payment through ByPass3rdParty. Close
 * and error refresh the displays, dismiss an open SSE window and reopen the tender form. Only the
 * parent is stored, and each value is fetched through parent.requestObserver when the button is
 * pressed, so the observer must be reachable at that time.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Same handling as PayCloudCardCompleteErrorDialogListener: tender, amount and total field are read through
 * parent.requestObserver on every call.
 */
class PayCloudCardSessionErrorDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudCardSessionCallback parent;

    PayCloudCardSessionErrorDialogListener(final PayCloudCardSessionCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onBypass(String str) {
        try {
            // The dialog's str argument is ignored. Alongside the fixed "AddPay" and "CARD", the
            // tender type, amount and total field come from the observer, and PAY_REF from the
            // activity as it stands now.
            this.parent.requestObserver.payActivity.ByPass3rdParty(this.parent.requestObserver.sysTender.TENDERTYPE, "AddPay", "CARD", this.parent.requestObserver.payActivity.PAY_REF, this.parent.requestObserver.amnt, this.parent.requestObserver.myTenderTotal);
        } catch (Exception e) {
            // A failing bypass becomes an error dialog instead of escaping into the dialog code.
            this.parent.requestObserver.payActivity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Displays are refreshed first, then the window is dismissed, then the form is shown;
        // onError keeps the same order.
        this.parent.requestObserver.payActivity.updateDisplays();
        try {
            // The window is dismissed only if it is non-null and currently showing.
            if (!(this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW == null || !this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW.isShowing())) {
                this.parent.requestObserver.payActivity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e2) {
            // Swallowed after logging so that ShowTenderForm below is still called.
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
