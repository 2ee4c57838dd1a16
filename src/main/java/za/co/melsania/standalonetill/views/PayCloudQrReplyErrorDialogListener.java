/*
 * Pay-dialog callback shown when handling a QR request reply threw an exception in
 * PayCloudQrRequestObserver.onNext. All values come from that observer when each method runs.
 * Bypass passes the stored amount and PAY_REF to ByPass3rdParty. Close and error both refresh the
 * displays, dismiss SSE_WINDOW if it is showing, and reopen the tender form for the observer's
 * tender and total field.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

class PayCloudQrReplyErrorDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudQrRequestObserver requestObserver;

    PayCloudQrReplyErrorDialogListener(PayCloudQrRequestObserver requestObserver) {
        this.requestObserver = requestObserver;
    }

    @Override
    public void onBypass(String reason) {
        // Failures here are caught and shown as a friendly error dialog, keeping the exception out
        // of DialogUtils.
        try {
            this.requestObserver.activity.ByPass3rdParty(this.requestObserver.sysTender.TENDERTYPE, "AddPay", "QRCODE", this.requestObserver.activity.PAY_REF, this.requestObserver.amnt, this.requestObserver.myTenderTotal);
        } catch (Exception e) {
            this.requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        this.requestObserver.activity.updateDisplays();
        try {
            if (this.requestObserver.activity.curActivity.SSE_WINDOW != null && this.requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.requestObserver.activity.ShowTenderForm(this.requestObserver.sysTender, this.requestObserver.myTenderTotal);
    }

    @Override
    public void onError(Throwable t) {
        // Error takes the same recovery path as close, so an error in the dialog also ends on the
        // tender form.
        this.requestObserver.activity.updateDisplays();
        try {
            if (this.requestObserver.activity.curActivity.SSE_WINDOW != null && this.requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.requestObserver.activity.ShowTenderForm(this.requestObserver.sysTender, this.requestObserver.myTenderTotal);
    }
}
