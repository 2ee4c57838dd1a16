/*
 * Handles the dialog raised when the Shop2Shop QR request stream reports an error. A bypass books
 * the payment as a third-party "QRCODE" tender. Closing or an error refreshes the till displays
 * and then hides the SSE window if it is showing.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

class Shop2ShopQrStreamErrorDialogListener
implements DialogUtils.PayDialogListenerCallback {
    final Shop2ShopQrRequestObserver requestObserver;

    Shop2ShopQrStreamErrorDialogListener(Shop2ShopQrRequestObserver requestObserver) {
        this.requestObserver = requestObserver;
    }

    @Override
    public void onBypass(String reason) {
        try {
            // Unlike the card listeners, tender type, amount and tender total come from the values
            // captured by the observer; only the payment reference is read live from the activity.
            this.requestObserver.activity.ByPass3rdParty(this.requestObserver.sysTender.TENDERTYPE, "Shop2Shop", "QRCODE", this.requestObserver.activity.PAY_REF, this.requestObserver.amnt, this.requestObserver.myTenderTotal);
        }
        catch (Exception e) {
            this.requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // Runs outside the try, so it happens even if dismissing the window fails, and its own
        // exceptions are not caught here.
        this.requestObserver.activity.updateDisplays();
        try {
            // Guarded for a null or already hidden window; failures are only logged.
            if (this.requestObserver.activity.curActivity.SSE_WINDOW != null && this.requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
            }
        }
        catch (Exception er) {
            Log.e("GENESIS-SYSTEMS", "Error", er);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Same refresh-then-dismiss order as onClose.
        this.requestObserver.activity.updateDisplays();
        try {
            if (this.requestObserver.activity.curActivity.SSE_WINDOW != null && this.requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
            }
        }
        catch (Exception er) {
            Log.e("GENESIS-SYSTEMS", "Error", er);
        }
    }
}
