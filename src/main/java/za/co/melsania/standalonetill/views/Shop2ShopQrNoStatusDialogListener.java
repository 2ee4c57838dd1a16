/*
 * Handles the three outcomes of a Shop2Shop QR payment dialog, taking every value it needs from
 * the shared requestObserver. A bypass records the tender through ByPass3rdParty, using the
 * observer's tender type, payment reference, amount and tender-total view. Closing and erroring do
 * the same two things: they refresh the displays, then dismiss the SSE window, but only when it
 * exists and is showing.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

class Shop2ShopQrNoStatusDialogListener implements DialogUtils.PayDialogListenerCallback {

        Shop2ShopQrNoStatusDialogListener(final Shop2ShopQrRequestObserver requestObserver){
            this.requestObserver=requestObserver;
        }
        /**
         * Every handler reads the activity, tender, amount and total view through this one
         * reference, so it must be set before the dialog can fire.
         */
        final Shop2ShopQrRequestObserver requestObserver;

        @Override
        public void onBypass(String data) {
            try {
                // Any exception from the bypass is turned into a readable error dialog and does
                // not reach the dialog code.
                requestObserver.activity.ByPass3rdParty(requestObserver.sysTender.TENDERTYPE, "Shop2Shop", "QRCODE", requestObserver.activity.PAY_REF, requestObserver.amnt, requestObserver.myTenderTotal);
            }catch (Exception e){
                requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }

        @Override
        public void onClose() {
            requestObserver.activity.updateDisplays();
            try {
                // Checking both null and isShowing means a window that is already closed is left
                // alone, and a failure while dismissing is only logged.
                if (requestObserver.activity.curActivity.SSE_WINDOW != null && requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                    requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
                }
            }catch (Exception e){
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }

        @Override
        public void onError(Throwable e) {
            requestObserver.activity.updateDisplays();
            try {
                if (requestObserver.activity.curActivity.SSE_WINDOW != null && requestObserver.activity.curActivity.SSE_WINDOW.isShowing()) {
                    requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
                }
            }catch (Exception ee){
                Log.e("GENESIS-SYSTEMS", "Error", ee);
            }
        }
    }
