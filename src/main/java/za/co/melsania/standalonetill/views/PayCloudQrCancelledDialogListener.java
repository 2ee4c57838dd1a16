/*
 * Dialog callback that, when its dialog closes, reopens the tender form with the tender and total
 * field captured at construction. It reaches the activity through the session callback's request
 * observer, and its error handler does nothing.
 */
package za.co.melsania.standalonetill.views;

import android.widget.EditText;

import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;

class PayCloudQrCancelledDialogListener implements DialogUtils.DialogListenerCallback {
    final PayCloudQrSessionCallback session;
    final SysTender sysTender;
    final EditText myTenderTotal;

    PayCloudQrCancelledDialogListener(PayCloudQrSessionCallback session, SysTender sysTender, EditText myTenderTotal) {
        this.sysTender = sysTender;
        this.myTenderTotal = myTenderTotal;
        this.session = session;
    }

    @Override
    public void onClose() {
        this.session.requestObserver.activity.ShowTenderForm(this.sysTender, this.myTenderTotal);
    }

    @Override
    public void onError(Throwable t) {
    }
}
