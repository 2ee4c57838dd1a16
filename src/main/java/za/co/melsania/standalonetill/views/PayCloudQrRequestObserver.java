package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.widget.EditText;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Observer for the QR payment request. The result holds these keys: 0 status, 1 message, 2 data, 3
 * raw QR, and 9 and 10 a second status and message passed on to the wait step. A status of "0"
 * starts the wait, and every other status opens an error dialog.
 */
class PayCloudQrRequestObserver implements Observer<SparseArray<String>> {
    final PayTerminalActivity this$0;
    final SysCardDevice val$mDEVICE;
    final double val$amnt;
    final String val$MerchantID;
    final EditText val$myTenderTotal;
    final String val$payType;
    final String val$StoreID;
    final SysTender val$sysTender;

    PayCloudQrRequestObserver(PayTerminalActivity activity, SysTender sysTender, String str, String str2, double d, EditText editText, String str3, SysCardDevice sysCardDevice) {
        this.val$sysTender = sysTender;
        this.val$MerchantID = str;
        this.val$StoreID = str2;
        this.val$amnt = d;
        this.val$myTenderTotal = editText;
        this.val$payType = str3;
        this.val$mDEVICE = sysCardDevice;
        this.this$0 = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // The subscription is kept in the activity's disposables so it is disposed along with
        // them.
        this.this$0.disposables.add(d);
    }

    @Override
    public void onNext(SparseArray<String> result) {
        try {
            // The busy status view is hidden before any outcome dialog or wait begins.
            this.this$0.curActivity.dlg.StatusView(false, "");
            String ProcStatus = Utils.Number_Map_String(result, 0);
            String ProcMsg = Utils.Number_Map_String(result, 1);
            String ProcData = Utils.Number_Map_String(result, 2);
            String OOP_Status = Utils.Number_Map_String(result, 9);
            String OOP_Msg = Utils.Number_Map_String(result, 10);
            String rawQR = Utils.Number_Map_String(result, 3);
            // An empty status gets its own error listener. Both failure branches show ProcMsg and
            // offer bypass or return.
            if (ProcStatus.isEmpty()) {
                this.this$0.curActivity.dlg.PaymentErrorDialog(ProcMsg, this.this$0.mDB, new PayCloudQrNoStatusDialogListener(this));
            } else if (ProcStatus.equalsIgnoreCase("0")) {
                try {
                    // A failure to show the QR on the LCD is only logged, and the wait still
                    // starts.
                    this.this$0.thirdPartyUtil.showLCDQRcode(rawQR);
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                // The wait step receives the full result map through PayCloudQrSessionCallback.
                this.this$0.payUtils.PayCloud_SSE_WAIT_QR(this.this$0.curActivity, this.this$0.mDB, this.val$sysTender, this.val$MerchantID, this.val$StoreID, this.this$0.PAY_REF, ProcData, OOP_Status, this.val$amnt, rawQR, OOP_Msg, new PayCloudQrSessionCallback(this, result));
            } else {
                this.this$0.curActivity.dlg.PaymentErrorDialog(ProcMsg, this.this$0.mDB, new PayCloudQrRejectedDialogListener(this));
            }
        } catch (Exception e2) {
            // Any exception while handling the result, including one from the wait call, becomes a
            // friendly payment error.
            this.this$0.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e2), this.this$0.mDB, new PayCloudQrReplyErrorDialogListener(this));
        }
    }

    @Override
    public void onError(Throwable e) {
        // Stream failures get the same error dialog, with bypass and return options.
        this.this$0.curActivity.dlg.StatusView(false, "");
        this.this$0.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), this.this$0.mDB, new PayCloudQrStreamErrorDialogListener(this));
    }

    @Override
    public void onComplete() {
    }
}
