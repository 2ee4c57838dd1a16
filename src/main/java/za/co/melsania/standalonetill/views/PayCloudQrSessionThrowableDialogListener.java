package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Pay-dialog listener that holds only its PayCloudQrSessionCallback. It reads tender, amount and
 * total field from that object's PayCloudQrRequestObserver when each callback runs.
 */
class PayCloudQrSessionThrowableDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudQrSessionCallback this$2;

    PayCloudQrSessionThrowableDialogListener(PayCloudQrSessionCallback outer) {
        this.this$2 = outer;
    }

    @Override
    public void onBypass(String reason) {
        try {
            // The bypass call matches the other QR listeners: "AddPay", "QRCODE", and the
            // activity's PAY_REF at the moment bypass is chosen.
            this.this$2.this$1.this$0.ByPass3rdParty(this.this$2.this$1.val$sysTender.TENDERTYPE, "AddPay", "QRCODE", this.this$2.this$1.this$0.PAY_REF, this.this$2.this$1.val$amnt, this.this$2.this$1.val$myTenderTotal);
        } catch (Exception e) {
            this.this$2.this$1.this$0.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Close and error run the same steps in the same order: refresh displays, dismiss any
        // showing SSE window, then reopen the tender form.
        this.this$2.this$1.this$0.updateDisplays();
        try {
            // A dismiss failure is only logged, so the tender form always reopens.
            if (this.this$2.this$1.this$0.curActivity.SSE_WINDOW != null && this.this$2.this$1.this$0.curActivity.SSE_WINDOW.isShowing()) {
                this.this$2.this$1.this$0.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.this$2.this$1.this$0.ShowTenderForm(this.this$2.this$1.val$sysTender, this.this$2.this$1.val$myTenderTotal);
    }

    @Override
    public void onError(Throwable t) {
        this.this$2.this$1.this$0.updateDisplays();
        try {
            if (this.this$2.this$1.this$0.curActivity.SSE_WINDOW != null && this.this$2.this$1.this$0.curActivity.SSE_WINDOW.isShowing()) {
                this.this$2.this$1.this$0.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.this$2.this$1.this$0.ShowTenderForm(this.this$2.this$1.val$sysTender, this.this$2.this$1.val$myTenderTotal);
    }
}
