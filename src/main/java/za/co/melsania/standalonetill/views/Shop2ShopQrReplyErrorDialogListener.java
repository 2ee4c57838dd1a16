package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Dialog callback for the Shop2Shop payment. Bypass records the amount through ByPass3rdParty and
 * shows any failure as a friendly error. Close and error both end the same way: refresh the
 * displays and dismiss the SSE window.
 */
class Shop2ShopQrReplyErrorDialogListener implements DialogUtils.PayDialogListenerCallback {

        Shop2ShopQrReplyErrorDialogListener(final Shop2ShopQrRequestObserver p){
            outer=p;

        }
        final Shop2ShopQrRequestObserver outer;

        @Override
        public void onBypass(String data) {
            try {
                outer.activity.ByPass3rdParty(outer.sysTender.TENDERTYPE, "Shop2Shop", "QRCODE", outer.activity.PAY_REF, outer.amnt, outer.myTenderTotal);
            }catch (Exception e){
                outer.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }

        @Override
        public void onClose() {
            outer.activity.updateDisplays();
            try {
                // The isShowing check leaves an already closed window alone. Dismissal errors are
                // only logged.
                if (outer.activity.curActivity.SSE_WINDOW != null && outer.activity.curActivity.SSE_WINDOW.isShowing()) {
                    outer.activity.curActivity.SSE_WINDOW.dismiss();
                }
            }catch (Exception e){
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }

        @Override
        public void onError(Throwable e) {
            outer.activity.updateDisplays();
            try {
                if (outer.activity.curActivity.SSE_WINDOW != null && outer.activity.curActivity.SSE_WINDOW.isShowing()) {
                    outer.activity.curActivity.SSE_WINDOW.dismiss();
                }
            }catch (Exception ee){
                Log.e("GENESIS-SYSTEMS", "Error", ee);
            }
        }
    }
