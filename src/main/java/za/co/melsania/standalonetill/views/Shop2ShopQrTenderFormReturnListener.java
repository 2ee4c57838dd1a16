package za.co.melsania.standalonetill.views;

import android.widget.EditText;

import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;

/**
 * Returns to the tender form, using the tender and total field given at construction, when the
 * dialog closes.
 */
class PayTerminalActivity$13$1$1 implements DialogUtils.DialogListenerCallback {
    final PayTerminalActivity$13$1 parent;
    final EditText myTenderTotal;
    final SysTender sysTender;

    PayTerminalActivity$13$1$1(final PayTerminalActivity$13$1 parent, final SysTender sysTender, final EditText editText) {
        this.sysTender = sysTender;
        this.myTenderTotal = editText;
        this.parent = parent;
    }

    @Override
    public void onClose() {
        this.parent.outer.activity.ShowTenderForm(this.sysTender, this.myTenderTotal);
    }

    /**
     * Errors are ignored, so the tender form is shown again only through onClose.
     */
    @Override
    public void onError(Throwable e) {
    }
}
