package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Dialog callback for INTENT_CARD like the others, but close and error only dismiss the window and
 * do not refresh the displays.
 */
class Shop2ShopCardDismissOnlyDialogListener
implements DialogUtils.PayDialogListenerCallback {
    final Shop2ShopCardListenerParent this$2;

    Shop2ShopCardDismissOnlyDialogListener(Shop2ShopCardListenerParent outer) {
        this.this$2 = outer;
    }

    @Override
    public void onBypass(String reason) {
        try {
            // Tender type, amount and total field come from the activity's WORKING_ fields at
            // bypass time.
            this.this$2.this$1.this$0.ByPass3rdParty(this.this$2.this$1.this$0.WORKING_TENDERTYPE, "Shop2Shop", "INTENT_CARD", this.this$2.this$1.this$0.PAY_REF, this.this$2.this$1.this$0.WORKING_AMOUNT, this.this$2.this$1.this$0.WORKING_TenderTotal);
        }
        catch (Exception e) {
            this.this$2.this$1.this$0.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // The dismiss is guarded by null and showing checks, and any failure is only logged.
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
