/*
 * Receives the reply to a cloud QR payment request as an RxJava SparseArray of strings and picks
 * the next screen from its status. An empty status or any status other than "0" opens a payment
 * error dialog. A status of "0" shows the QR on the LCD and starts the wait step with a
 * PayCloudQrSessionCallback. Each error dialog gets a listener built from this observer, which
 * later reads its activity, tender, amount and total field.
 */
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

class PayCloudQrRequestObserver implements Observer<SparseArray<String>> {
    final PayTerminalActivity activity;
    final SysCardDevice mDEVICE;
    final double amnt;
    final String MerchantID;
    final EditText myTenderTotal;
    final String payType;
    final String StoreID;
    final SysTender sysTender;

    PayCloudQrRequestObserver(PayTerminalActivity activity, SysTender sysTender, String MerchantID, String StoreID, double amnt, EditText myTenderTotal, String payType, SysCardDevice sysCardDevice) {
        this.sysTender = sysTender;
        this.MerchantID = MerchantID;
        this.StoreID = StoreID;
        this.amnt = amnt;
        this.myTenderTotal = myTenderTotal;
        this.payType = payType;
        this.mDEVICE = sysCardDevice;
        this.activity = activity;
    }

    @Override
    public void onSubscribe(Disposable d) {
        this.activity.disposables.add(d);
    }

    @Override
    public void onNext(SparseArray<String> result) {
        try {
            // The status view is hidden first, for every branch.
            this.activity.curActivity.dlg.StatusView(false, "");
            // Key 0 is read as ProcStatus, 1 as ProcMsg, 2 as ProcData, 9 as OOP_Status, 10 as
            // OOP_Msg and 3 as rawQR.
            String ProcStatus = Utils.Number_Map_String(result, 0);
            String ProcMsg = Utils.Number_Map_String(result, 1);
            String ProcData = Utils.Number_Map_String(result, 2);
            String OOP_Status = Utils.Number_Map_String(result, 9);
            String OOP_Msg = Utils.Number_Map_String(result, 10);
            String rawQR = Utils.Number_Map_String(result, 3);
            // Example: status "" goes to the no-status dialog, "0" goes to the QR wait, and "05"
            // or any other text goes to the rejected dialog.
            if (ProcStatus.isEmpty()) {
                this.activity.curActivity.dlg.PaymentErrorDialog(ProcMsg, this.activity.mDB, new PayCloudQrNoStatusDialogListener(this));
            } else if (ProcStatus.equalsIgnoreCase("0")) {
                // A failure to show the QR on the LCD is only logged, so the wait step below still
                // starts.
                try {
                    this.activity.thirdPartyUtil.showLCDQRcode(rawQR);
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                // The wait step receives the full result map through PayCloudQrSessionCallback.
                this.activity.payUtils.PayCloud_SSE_WAIT_QR(this.activity.curActivity, this.activity.mDB, this.sysTender, this.MerchantID, this.StoreID, this.activity.PAY_REF, ProcData, OOP_Status, this.amnt, rawQR, OOP_Msg, new PayCloudQrSessionCallback(this, result));
            } else {
                this.activity.curActivity.dlg.PaymentErrorDialog(ProcMsg, this.activity.mDB, new PayCloudQrRejectedDialogListener(this));
            }
        } catch (Exception e2) {
            // Any exception from the branches above, including one from starting the wait step,
            // opens the reply-error dialog with a friendly message.
            this.activity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e2), this.activity.mDB, new PayCloudQrReplyErrorDialogListener(this));
        }
    }

    @Override
    public void onError(Throwable e) {
        // As in onNext, the status view is hidden before the dialog; no reply values are read
        // here, so only the error's friendly text is shown.
        this.activity.curActivity.dlg.StatusView(false, "");
        this.activity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), this.activity.mDB, new PayCloudQrStreamErrorDialogListener(this));
    }

    @Override
    public void onComplete() {
    }
}
