package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Dialog callback whose bypass records the payment with the INTENT_CARD method.
 */
class Shop2ShopCardErrorDialogListener
implements DialogUtils.PayDialogListenerCallback {
    final Shop2ShopCardListenerParent this$2;

    Shop2ShopCardErrorDialogListener(Shop2ShopCardListenerParent outer) {
        this.this$2 = outer;
    }

    @Override
    public void onBypass(String reason) {
        try {
            // Tender type, amount and total field are read from the activity's WORKING_ fields at
            // bypass time, so those fields must still hold this payment.
            this.this$2.this$1.this$0.ByPass3rdParty(this.this$2.this$1.this$0.WORKING_TENDERTYPE, "Shop2Shop", "INTENT_CARD", this.this$2.this$1.this$0.PAY_REF, this.this$2.this$1.this$0.WORKING_AMOUNT, this.this$2.this$1.this$0.WORKING_TenderTotal);
        }
        catch (Exception e) {
            this.this$2.this$1.this$0.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Displays are refreshed before the window is closed. A failed dismiss is only logged, so
        // this never throws.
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
        // An error is handled the same way as a close.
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
