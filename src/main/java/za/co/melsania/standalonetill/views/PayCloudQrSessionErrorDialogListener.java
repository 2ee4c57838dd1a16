/*
 * Pay-dialog callback whose bypass, close and error all act on session.requestObserver.activity.
 * Bypass calls ByPass3rdParty with the observer's tender type, "AddPay", "QRCODE", the activity's
 * PAY_REF, amount and total field. Close and error share one recovery: refresh the displays,
 * dismiss a showing SSE_WINDOW, then reopen the tender form.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Pay-dialog listener that holds only its PayCloudQrSessionCallback. It reads tender, amount and
 * total field from that object's PayCloudQrRequestObserver when each callback runs.
 */
class PayCloudQrSessionErrorDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudQrSessionCallback session;

    PayCloudQrSessionErrorDialogListener(PayCloudQrSessionCallback session) {
        this.session = session;
    }

    @Override
    public void onBypass(String reason) {
        // A bypass exception is turned into a friendly message in an error dialog, so it is
        // reported rather than thrown back to DialogUtils.
        try {
            this.session.requestObserver.activity.ByPass3rdParty(this.session.requestObserver.sysTender.TENDERTYPE, "AddPay", "QRCODE", this.session.requestObserver.activity.PAY_REF, this.session.requestObserver.amnt, this.session.requestObserver.myTenderTotal);
        } catch (Exception e) {
            this.session.requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Refresh comes first and ShowTenderForm last; the dismiss between them is wrapped so its
        // failure is only logged.
        this.session.requestObserver.activity.updateDisplays();
        try {
            if (this.session.requestObserver.activity.curActivity.SSE_WINDOW != null && this.session.requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.session.requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.session.requestObserver.activity.ShowTenderForm(this.session.requestObserver.sysTender, this.session.requestObserver.myTenderTotal);
    }

    @Override
    public void onError(Throwable t) {
        // onError recovers the same way as onClose, ending on the tender form.
        this.session.requestObserver.activity.updateDisplays();
        try {
            if (this.session.requestObserver.activity.curActivity.SSE_WINDOW != null && this.session.requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.session.requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.session.requestObserver.activity.ShowTenderForm(this.session.requestObserver.sysTender, this.session.requestObserver.myTenderTotal);
    }
}
