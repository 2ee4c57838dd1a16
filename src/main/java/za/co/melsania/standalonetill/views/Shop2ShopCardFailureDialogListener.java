package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Dialog callback whose bypass records the payment with the INTENT_CARD method.
 */
class Shop2ShopCardFailureDialogListener
implements DialogUtils.PayDialogListenerCallback {
    final Shop2ShopCardListenerParent this$2;

    Shop2ShopCardFailureDialogListener(Shop2ShopCardListenerParent outer) {
        this.this$2 = outer;
    }

    @Override
    public void onBypass(String reason) {
        try {
            // Values come from the activity's WORKING_ fields when bypass is chosen, so those
            // fields must still describe this payment.
            this.this$2.this$1.this$0.ByPass3rdParty(this.this$2.this$1.this$0.WORKING_TENDERTYPE, "Shop2Shop", "INTENT_CARD", this.this$2.this$1.this$0.PAY_REF, this.this$2.this$1.this$0.WORKING_AMOUNT, this.this$2.this$1.this$0.WORKING_TenderTotal);
        }
        catch (Exception e) {
            this.this$2.this$1.this$0.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Displays are refreshed first. The window is then dismissed only if it exists and is
        // showing.
        this.this$2.this$1.this$0.updateDisplays();
        try {
            if (this.this$2.this$1.this$0.curActivity.SSE_WINDOW != null && this.this$2.this$1.this$0.curActivity.SSE_WINDOW.isShowing()) {
                this.this$2.this$1.this$0.curActivity.SSE_WINDOW.dismiss();
            }
        }
        catch (Exception er) {
            Log.e("GENESIS-SYSTEMS", "Error", er);
        }
    }

    @Override
    public void onError(Throwable e) {
        // An error is treated like a close. Dismiss failures are logged and not rethrown.
        this.this$2.this$1.this$0.updateDisplays();
        try {
            if (this.this$2.this$1.this$0.curActivity.SSE_WINDOW != null && this.this$2.this$1.this$0.curActivity.SSE_WINDOW.isShowing()) {
                this.this$2.this$1.this$0.curActivity.SSE_WINDOW.dismiss();
            }
        }
        catch (Exception er) {
            Log.e("GENESIS-SYSTEMS", "Error", er);
        }
    }
}
