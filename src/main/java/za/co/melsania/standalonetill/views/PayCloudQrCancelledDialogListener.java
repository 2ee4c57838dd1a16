package za.co.melsania.standalonetill.views;

import android.widget.EditText;

import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;

/**
 * Closing returns the operator to the tender form for the tender and total field captured when
 * this listener was built.
 */
class PayCloudQrCancelledDialogListener implements DialogUtils.DialogListenerCallback {
    final PayCloudQrSessionCallback this$2;
    final SysTender val$sysTender;
    final EditText val$myTenderTotal;

    PayCloudQrCancelledDialogListener(PayCloudQrSessionCallback outer, SysTender sysTender, EditText editText) {
        this.val$sysTender = sysTender;
        this.val$myTenderTotal = editText;
        this.this$2 = outer;
    }

    @Override
    public void onClose() {
        this.this$2.this$1.this$0.ShowTenderForm(this.val$sysTender, this.val$myTenderTotal);
    }

    @Override
    public void onError(Throwable t) {
    }
}
