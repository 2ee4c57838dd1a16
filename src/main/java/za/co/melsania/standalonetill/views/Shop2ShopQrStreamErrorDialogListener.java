package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Dialog callback used when the request stream itself fails. Bypass records the tender through
 * ByPass3rdParty with the QRCODE method.
 */
class Shop2ShopQrStreamErrorDialogListener
implements DialogUtils.PayDialogListenerCallback {
    final Shop2ShopQrRequestObserver this$1;

    Shop2ShopQrStreamErrorDialogListener(Shop2ShopQrRequestObserver outer) {
        this.this$1 = outer;
    }

    @Override
    public void onBypass(String reason) {
        try {
            // Uses the tender, amount and field captured when the request was made, not the
            // activity's working fields.
            this.this$1.activity.ByPass3rdParty(this.this$1.sysTender.TENDERTYPE, "Shop2Shop", "QRCODE", this.this$1.activity.PAY_REF, this.this$1.amnt, this.this$1.myTenderTotal);
        }
        catch (Exception e) {
            this.this$1.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        this.this$1.activity.updateDisplays();
        // The dismiss is guarded and failures are only logged, so closing the dialog never throws.
        try {
            if (this.this$1.activity.curActivity.SSE_WINDOW != null && this.this$1.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.this$1.activity.curActivity.SSE_WINDOW.dismiss();
            }
        }
        catch (Exception er) {
            Log.e("GENESIS-SYSTEMS", "Error", er);
        }
    }

    @Override
    public void onError(Throwable e) {
        this.this$1.activity.updateDisplays();
        try {
            if (this.this$1.activity.curActivity.SSE_WINDOW != null && this.this$1.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.this$1.activity.curActivity.SSE_WINDOW.dismiss();
            }
        }
        catch (Exception er) {
            Log.e("GENESIS-SYSTEMS", "Error", er);
        }
    }
}
