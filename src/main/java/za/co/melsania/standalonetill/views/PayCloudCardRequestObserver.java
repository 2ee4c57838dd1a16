/*
 * Receives the card service's reply to a payment request as a SparseArray of strings and branches
 * on the entry at key 0. An empty code, a non-"0" code, an exception while reading, and a stream
 * failure each open a payment error dialog with their own listener. Code "0" hands the key 2
 * reference to PayCloud_SSE_WAIT. Every listener reads these final fields back through its parent
 * reference.
 */
package za.co.melsania.standalonetill.views;

import android.util.SparseArray;
import android.widget.EditText;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.standalonetill.control.UserMessage;

class PayCloudCardRequestObserver implements Observer<SparseArray<String>> {
    final PayTerminalActivity payActivity;
    final double amnt;
    final EditText myTenderTotal;
    final SysCardDevice mDEVICE;
    final String MerchantID;
    final String StoreID;
    final SysTender sysTender;
    final String payType;

    PayCloudCardRequestObserver(final PayTerminalActivity activity, final SysCardDevice sysCardDevice, final SysTender sysTender, final String merchantId, final String storeId, final double amount, final EditText myTenderTotal, final String payType) {
        this.mDEVICE = sysCardDevice;
        this.sysTender = sysTender;
        this.MerchantID = merchantId;
        this.StoreID = storeId;
        this.amnt = amount;
        this.myTenderTotal = myTenderTotal;
        this.payType = payType;
        this.payActivity = activity;
    }

    @Override
    public void onSubscribe(Disposable d)
    {
        // The subscription goes into the activity's disposables collection rather than being kept
        // by the observer.
        this.payActivity.disposables.add(d);
    }

    @Override
    public void onNext(SparseArray<String> sparseArray) {
        String ErrCode;
        String ErrMSG;
        String TransRef;
        try {
            // The status view is hidden before the reply is parsed, so it is already gone on the
            // error paths below.
            this.payActivity.curActivity.dlg.StatusView(false, "");
            // Key 0 is the code being tested, key 1 the message shown in the dialogs, and key 2
            // the reference passed on when the code is "0".
            ErrCode = Utils.Number_Map_String(sparseArray, 0);
            ErrMSG = Utils.Number_Map_String(sparseArray, 1);
            TransRef = Utils.Number_Map_String(sparseArray, 2);
            // For example, {0:"12", 1:"Declined", 2:"T1"} fails both the empty and "0" tests, so
            // "Declined" is shown with the rejected listener. A null code would throw on isEmpty
            // and land in the catch.
            if (ErrCode.isEmpty()) {
                this.payActivity.curActivity.dlg.PaymentErrorDialog(ErrMSG, this.payActivity.mDB, new PayCloudCardNoStatusDialogListener(this));
                return;
            } else if (ErrCode.equalsIgnoreCase("0")) {
                // Code "0" accepts the request; wait for the terminal's result
                this.payActivity.payUtils.PayCloud_SSE_WAIT(payActivity.curActivity, payActivity.mDB, mDEVICE, sysTender, MerchantID, StoreID, payActivity.PAY_REF, TransRef, amnt, new PayCloudCardSessionCallback(this));
            } else {
                this.payActivity.curActivity.dlg.PaymentErrorDialog(ErrMSG, this.payActivity.mDB, new PayCloudCardRejectedDialogListener(this));
            }
        } catch(Exception ex) {
            // Any exception in the try ends here, including one from PayCloud_SSE_WAIT, and the
            // reply-error listener is attached.
            this.payActivity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(ex), this.payActivity.mDB, new PayCloudCardReplyErrorDialogListener(this));
        }
    }

    @Override
    public void onError(Throwable t) {
        // A stream failure also hides the status view first, then shows the friendly message with
        // the stream-error listener.
        this.payActivity.curActivity.dlg.StatusView(false, "");
        this.payActivity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(t), this.payActivity.mDB, new PayCloudCardStreamErrorDialogListener(this));
    }

    @Override
    public void onComplete() {
    }
}
