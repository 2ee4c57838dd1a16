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
    final PayCloudQrSessionCallback this$2;
    final double val$amnt;
    final SysTender val$sysTender;
    final EditText val$myTenderTotal;

    PayCloudQrNotPaidDialogListener(PayCloudQrSessionCallback outer, SysTender sysTender, double d, EditText editText) {
        this.val$sysTender = sysTender;
        this.val$amnt = d;
        this.val$myTenderTotal = editText;
        this.this$2 = outer;
    }

    @Override
    public void onBypass(String reason) {
        try {
            // Records the payment through ByPass3rdParty as an "AddPay" of type "QRCODE", using
            // the activity's PAY_REF as it stands now. Any exception becomes an error dialog and
            // is not rethrown.
            this.this$2.this$1.this$0.ByPass3rdParty(this.val$sysTender.TENDERTYPE, "AddPay", "QRCODE", this.this$2.this$1.this$0.PAY_REF, this.val$amnt, this.val$myTenderTotal);
        } catch (Exception e) {
            this.this$2.this$1.this$0.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Displays are refreshed before the tender form is shown again.
        this.this$2.this$1.this$0.updateDisplays();
        try {
            // The SSE window is dismissed only if it exists and is still showing. A failure here
            // is only logged, so the tender form still reopens.
            if (this.this$2.this$1.this$0.curActivity.SSE_WINDOW != null && this.this$2.this$1.this$0.curActivity.SSE_WINDOW.isShowing()) {
                this.this$2.this$1.this$0.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
        this.this$2.this$1.this$0.ShowTenderForm(this.val$sysTender, this.val$myTenderTotal);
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
        this.this$2.this$1.this$0.ShowTenderForm(this.val$sysTender, this.val$myTenderTotal);
    }
}
