/*
 * Pay-dialog callback that reaches PayTerminalActivity through session.requestObserver.activity
 * but passes its own captured values into each action. Bypass calls ByPass3rdParty with the tender
 * type, "AddPay", "QRCODE", the activity's PAY_REF, amnt and the total field. Close and error
 * refresh the displays and dismiss any showing SSE_WINDOW before the form reopens.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.widget.EditText;

import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Pay-dialog listener that keeps its own tender, amount and total field instead of reading them
 * from PayCloudQrRequestObserver. Close and error both end by reopening the tender form.
 */
class PayCloudQrNotPaidDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudQrSessionCallback session;
    /**
     * Amount used on bypass, taken from the constructor argument rather than from the request
     * observer.
     */
    final double amnt;
    final SysTender sysTender;
    final EditText myTenderTotal;

    PayCloudQrNotPaidDialogListener(PayCloudQrSessionCallback session, SysTender sysTender, double amnt, EditText myTenderTotal) {
        this.sysTender = sysTender;
        this.amnt = amnt;
        this.myTenderTotal = myTenderTotal;
        this.session = session;
    }

    @Override
    public void onBypass(String reason) {
        try {
            this.session.requestObserver.activity.ByPass3rdParty(this.sysTender.TENDERTYPE, "AddPay", "QRCODE", this.session.requestObserver.activity.PAY_REF, this.amnt, this.myTenderTotal);
        } catch (Exception e) {
            this.session.requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Displays are refreshed before the QR window is dismissed and the tender form reopened,
        // in the same order as onError.
        this.session.requestObserver.activity.updateDisplays();
        try {
            if (this.session.requestObserver.activity.curActivity.SSE_WINDOW != null && this.session.requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.session.requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.session.requestObserver.activity.ShowTenderForm(this.sysTender, this.myTenderTotal);
    }

    @Override
    public void onError(Throwable t) {
        this.session.requestObserver.activity.updateDisplays();
        // A dismiss failure is only logged, so ShowTenderForm still runs.
        try {
            if (this.session.requestObserver.activity.curActivity.SSE_WINDOW != null && this.session.requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.session.requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.session.requestObserver.activity.ShowTenderForm(this.sysTender, this.myTenderTotal);
    }
}
