/*
 * Sends the till back to the tender form when a card dialog closes. It uses the tender and total
 * field captured at construction, and reaches the pay activity through the
 * PayCloudCardSessionCallback parent.
 */
package za.co.melsania.standalonetill.views;

import android.widget.EditText;

import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;

class PayCloudCardCancelledDialogListener implements DialogUtils.DialogListenerCallback {
    final PayCloudCardSessionCallback parent;
    final EditText myTenderTotal;
    final SysTender sysTender;

    PayCloudCardCancelledDialogListener(final PayCloudCardSessionCallback parent, final SysTender sysTender, final EditText myTenderTotal) {
        this.sysTender = sysTender;
        this.myTenderTotal = myTenderTotal;
        this.parent = parent;
    }

    @Override
    public void onClose() {
        // The activity is looked up through parent.requestObserver only when the dialog closes, so
        // a null observer on the parent at that moment would throw here.
        this.parent.requestObserver.payActivity.ShowTenderForm(this.sysTender, this.myTenderTotal);
    }

    @Override
    public void onError(Throwable e) {
    }
}
