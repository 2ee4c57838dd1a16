/*
 * Reopens the tender form when a Shop2Shop QR dialog closes. It uses the tender and total field
 * captured when the listener was built, and reaches the activity through the
 * Shop2ShopQrSessionCallback parent.
 */
package za.co.melsania.standalonetill.views;

import android.widget.EditText;

import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;

class Shop2ShopQrTenderFormReturnListener implements DialogUtils.DialogListenerCallback {
    final Shop2ShopQrSessionCallback parent;
    final EditText myTenderTotal;
    final SysTender sysTender;

    Shop2ShopQrTenderFormReturnListener(final Shop2ShopQrSessionCallback parent, final SysTender sysTender, final EditText myTenderTotal) {
        this.sysTender = sysTender;
        this.myTenderTotal = myTenderTotal;
        this.parent = parent;
    }

    @Override
    public void onClose() {
        // The activity is found through parent.requestObserver.activity only at close time, so a
        // null observer then would throw here.
        this.parent.requestObserver.activity.ShowTenderForm(this.sysTender, this.myTenderTotal);
    }

    @Override
    public void onError(Throwable e) {
    }
}
