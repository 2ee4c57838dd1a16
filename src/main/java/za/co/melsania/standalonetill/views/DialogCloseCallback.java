/*
 * Dismisses the activity's SSE window, if one exists and is showing, when a dialog opened from a
 * payment result closes or reports an error; it reaches the window through the shared result
 * callback's terminal.
 */
package za.co.melsania.standalonetill.views;

import za.co.melsania.genesissystems.widgets.DialogUtils;

class DialogCloseCallback implements DialogUtils.DialogListenerCallback {
    private final PayTerminalResultCallback resultCallback;

    DialogCloseCallback(PayTerminalResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClose() {
        if (resultCallback.terminal.curActivity.SSE_WINDOW != null) {
            if (resultCallback.terminal.curActivity.SSE_WINDOW.isShowing())
                resultCallback.terminal.curActivity.SSE_WINDOW.dismiss();
        }
    }

    @Override
    public void onError(Throwable TView) {
        if (resultCallback.terminal.curActivity.SSE_WINDOW != null) {
            if (resultCallback.terminal.curActivity.SSE_WINDOW.isShowing())
                resultCallback.terminal.curActivity.SSE_WINDOW.dismiss();
        }
    }
}
