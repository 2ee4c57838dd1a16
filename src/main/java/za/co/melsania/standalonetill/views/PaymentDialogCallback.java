/*
 * Reacts to the payment error dialog: closing it, or an error in it, dismisses the activity's SSE
 * window when it is showing, and the bypass choice records the payment through the terminal's
 * third-party bypass.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;

import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.UserMessage;

class PaymentDialogCallback implements DialogUtils.PayDialogListenerCallback {
    private final PayTerminalResultCallback resultCallback;

    PaymentDialogCallback(PayTerminalResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClose() {
        // Failures while dismissing are logged rather than thrown back to the dialog.
        try {
            if (resultCallback.terminal.curActivity.SSE_WINDOW != null) {
                if (resultCallback.terminal.curActivity.SSE_WINDOW.isShowing())
                    resultCallback.terminal.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception emx) {
            Log.e("GENESIS-SYSTEMS", "Error", emx);
        }
    }

    @Override
    public void onBypass(String Code) {
        try {
            // The Code argument is not used; the reference, amount and tender type come from the
            // terminal, while the provider label Shop2Shop and card name INTENT_CARD are fixed.
            resultCallback.terminal.ByPass3rdParty(resultCallback.terminal.WORKING_TENDERTYPE, "Shop2Shop", "INTENT_CARD", resultCallback.terminal.PAY_REF, resultCallback.terminal.WORKING_AMOUNT, resultCallback.terminal.WORKING_TenderTotal);
        } catch (Exception e) {
            // A failed bypass is reported as a friendly message and the bypass is not retried.
            resultCallback.terminal.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onError(Throwable TView) {
        try {
            if (resultCallback.terminal.curActivity.SSE_WINDOW != null) {
                if (resultCallback.terminal.curActivity.SSE_WINDOW.isShowing())
                    resultCallback.terminal.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception emx) {
            Log.e("GENESIS-SYSTEMS", "Error", emx);
        }
    }
}
