/*
 * Handles the three outcomes of a card payment dialog in the Shop2Shop intent flow by reaching
 * through the parent listener to the live pay activity. A bypass records the payment as a
 * third-party "INTENT_CARD" tender. Closing or an error only hides the SSE window and leaves the
 * till displays untouched.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

class Shop2ShopCardDismissOnlyDialogListener
implements DialogUtils.PayDialogListenerCallback {
    /**
     * Every callback walks this chain on each call, so the tender type, payment reference and
     * amounts it uses are whatever the activity holds at that moment, not at construction.
     */
    final Shop2ShopCardListenerParent listenerParent;

    Shop2ShopCardDismissOnlyDialogListener(Shop2ShopCardListenerParent listenerParent) {
        this.listenerParent = listenerParent;
    }

    @Override
    public void onBypass(String reason) {
        try {
            this.listenerParent.activityHolder.activity.ByPass3rdParty(this.listenerParent.activityHolder.activity.WORKING_TENDERTYPE, "Shop2Shop", "INTENT_CARD", this.listenerParent.activityHolder.activity.PAY_REF, this.listenerParent.activityHolder.activity.WORKING_AMOUNT, this.listenerParent.activityHolder.activity.WORKING_TenderTotal);
        }
        catch (Exception e) {
            // A failed bypass is turned into a readable message in an error dialog rather than
            // thrown back into the dialog code.
            this.listenerParent.activityHolder.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onClose() {
        try {
            // The window may never have been opened or may already be hidden, so it is dismissed
            // only when present and showing; any failure is logged, not shown to the user.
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
