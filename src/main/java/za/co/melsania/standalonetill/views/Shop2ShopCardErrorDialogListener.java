/*
 * Handles card payment dialog outcomes in the Shop2Shop intent flow through the parent listener's
 * activity. Its bypass path matches the dismiss-only listener and records an "INTENT_CARD"
 * third-party tender. Closing or an error first refreshes the till displays and then hides the SSE
 * window if it is still up.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

class Shop2ShopCardErrorDialogListener
implements DialogUtils.PayDialogListenerCallback {
    final Shop2ShopCardListenerParent listenerParent;

    Shop2ShopCardErrorDialogListener(Shop2ShopCardListenerParent listenerParent) {
        this.listenerParent = listenerParent;
    }

    @Override
    public void onBypass(String reason) {
        try {
            this.listenerParent.activityHolder.activity.ByPass3rdParty(this.listenerParent.activityHolder.activity.WORKING_TENDERTYPE, "Shop2Shop", "INTENT_CARD", this.listenerParent.activityHolder.activity.PAY_REF, this.listenerParent.activityHolder.activity.WORKING_AMOUNT, this.listenerParent.activityHolder.activity.WORKING_TenderTotal);
        }
        catch (Exception e) {
            // Bypass failures become a user-facing error message instead of reaching the dialog
            // code.
            this.listenerParent.activityHolder.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        // The refresh sits outside the try, so it runs even if dismissing the window fails, but an
        // exception from it is not caught here.
        this.listenerParent.activityHolder.activity.updateDisplays();
        try {
            // Guarded because the window can be null or already hidden; dismissal errors are only
            // logged.
            if (this.listenerParent.activityHolder.activity.curActivity.SSE_WINDOW != null && this.listenerParent.activityHolder.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.listenerParent.activityHolder.activity.curActivity.SSE_WINDOW.dismiss();
            }
        }
        catch (Exception er) {
            Log.e("GENESIS-SYSTEMS", "Error", er);
        }
    }

    @Override
    public void onError(Throwable e) {
        // Same order as onClose: the displays are refreshed first, then the window is hidden.
        this.listenerParent.activityHolder.activity.updateDisplays();
        try {
            if (this.listenerParent.activityHolder.activity.curActivity.SSE_WINDOW != null && this.listenerParent.activityHolder.activity.curActivity.SSE_WINDOW.isShowing()) {
                this.listenerParent.activityHolder.activity.curActivity.SSE_WINDOW.dismiss();
            }
        }
        catch (Exception er) {
            Log.e("GENESIS-SYSTEMS", "Error", er);
        }
    }
}
