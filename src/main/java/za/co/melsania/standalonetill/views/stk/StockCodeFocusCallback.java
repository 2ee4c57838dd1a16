/*
 * Dialog close callback that puts focus back on the activity's stock code field and selects its
 * text, so the next entry replaces it; errors are ignored.
 */
package za.co.melsania.standalonetill.views.stk;

import za.co.melsania.genesissystems.widgets.DialogUtils;

class StockCodeFocusCallback implements DialogUtils.DialogListenerCallback {
    final TerminalSTKCountsActivity activity;

    StockCodeFocusCallback(final TerminalSTKCountsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClose() {
        activity.edtStockcode.requestFocus();
        activity.edtStockcode.selectAll();
    }

    @Override
    public void onError(Throwable error) {

    }
}
