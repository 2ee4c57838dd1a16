package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Listener for the error dialog shown when the QR request stream fails. Bypass records a QR
 * "AddPay", and close or error returns to the tender form.
 */
class PayCloudQrStreamErrorDialogListener implements DialogUtils.PayDialogListenerCallback {
    final PayCloudQrRequestObserver this$1;

    PayCloudQrStreamErrorDialogListener(PayCloudQrRequestObserver outer) {
        this.this$1 = outer;
    }

    @Override
    public void onBypass(String reason) {
        try {
            // PAY_REF, tender and amount are read when bypass is chosen, not when this listener
            // was built.
            this.this$1.this$0.ByPass3rdParty(this.this$1.val$sysTender.TENDERTYPE, "AddPay", "QRCODE", this.this$1.this$0.PAY_REF, this.this$1.val$amnt, this.this$1.val$myTenderTotal);
        } catch (Exception e) {
            this.this$1.this$0.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        this.this$1.this$0.updateDisplays();
        try {
            // This step is guarded and caught so that a missing or closed SSE window cannot stop
            // the tender form from reopening.
            if (this.this$1.this$0.curActivity.SSE_WINDOW != null && this.this$1.this$0.curActivity.SSE_WINDOW.isShowing()) {
                this.this$1.this$0.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.this$1.this$0.ShowTenderForm(this.this$1.val$sysTender, this.this$1.val$myTenderTotal);
    }

    @Override
    public void onError(Throwable t) {
        this.this$1.this$0.updateDisplays();
        try {
            if (this.this$1.this$0.curActivity.SSE_WINDOW != null && this.this$1.this$0.curActivity.SSE_WINDOW.isShowing()) {
                this.this$1.this$0.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.this$1.this$0.ShowTenderForm(this.this$1.val$sysTender, this.this$1.val$myTenderTotal);
    }
}
