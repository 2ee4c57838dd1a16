package za.co.melsania.standalonetill.views.stk;

import za.co.melsania.genesissystems.widgets.DialogUtils;

// Returns focus to the stock code field once the dialog is closed
class FocusStockcodeListener implements DialogUtils.DialogListenerCallback
{
    final DOCTerminalActivity activity;

    FocusStockcodeListener(final DOCTerminalActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClose()
    {
        activity.edtStockcode.requestFocus();
        // Selecting the whole code lets the next typed entry replace it instead of appending.
        activity.edtStockcode.selectAll();
    }

    /**
     * Errors are ignored, and focus is not moved.
     */
    @Override
    public void onError(Throwable error) {}
}
