/*
 * Receives the reply to a Shop2Shop QR payment request as a sparse array and routes it. An empty
 * response code, code "0", any other code, an exception while reading the reply, and a stream
 * error each lead to their own dialog listener or wait step. On success the QR data goes to the
 * customer LCD and then to an SSE wait that continues in Shop2ShopQrSessionCallback. Request
 * values are kept in fields so the listeners and callback built here can reach them.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.widget.EditText;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.standalonetill.control.UserMessage;

class Shop2ShopQrRequestObserver
implements Observer<SparseArray<String>> {
    /**
     * Captured when the request is made and read back by the listeners this observer creates, for
     * example to bypass with the original tender and amount.
     */
    final /* synthetic */ SysTender sysTender;
    final /* synthetic */ double amnt;
    final /* synthetic */ EditText myTenderTotal;
    final /* synthetic */ String payType;
    final /* synthetic */ SysCardDevice mDEVICE;
    final /* synthetic */ PayTerminalActivity activity;

    Shop2ShopQrRequestObserver(PayTerminalActivity payTerminalActivity, SysTender sysTender, double amount, EditText tenderTotalField, String payType, SysCardDevice device) {
        this.sysTender = sysTender;
        this.amnt = amount;
        this.myTenderTotal = tenderTotalField;
        this.payType = payType;
        this.mDEVICE = device;
        this.activity = payTerminalActivity;
    }

    public void onSubscribe(Disposable d) {
        // The subscription goes into the activity's disposables, so it can be cleared along with
        // the activity's other subscriptions.
        this.activity.disposables.add(d);
    }

    public void onNext(SparseArray<String> requestData) {
        try {
            // The status view is switched off first, before any branch or failure below.
            this.activity.curActivity.dlg.StatusView(false, "");
            // Slots read: 0 response code, 1 reason, 2 error reason, 3 response data.
            String respcode = Utils.Number_Map_String(requestData, 0);
            String reason = Utils.Number_Map_String(requestData, 1);
            String errorreason = Utils.Number_Map_String(requestData, 2);
            String responseData = Utils.Number_Map_String(requestData, 3);
            // A non-empty error reason replaces the response data for everything after it,
            // including the QR on success; for example {0:"0", 2:"x", 3:"qr"} shows and waits on
            // "x".
            if (!errorreason.isEmpty()) {
                responseData = errorreason;
            }
            // A missing code is kept apart from a rejection and gets its own listener.
            if (respcode.isEmpty()) {
                this.activity.curActivity.dlg.PaymentErrorDialog(reason, this.activity.mDB, new Shop2ShopQrNoStatusDialogListener(this));
                return;
            }
            boolean success = respcode.equalsIgnoreCase("0");
            if (success) {
                try {
                    // An LCD failure is only logged, so the SSE wait below still starts.
                    this.activity.thirdPartyUtil.showLCDQRcode(responseData);
                }
                catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                // The session callback receives both this observer and the original reply array.
                this.activity.payUtils.S2S_SSE_WAIT_QR(this.activity.curActivity, this.activity.mDB, this.sysTender, GENESIS.CurrentProfile.S2SCODE, this.activity.PAY_REF, this.amnt, responseData, new Shop2ShopQrSessionCallback(this, requestData));
            } else {
                this.activity.curActivity.dlg.PaymentErrorDialog(reason, this.activity.mDB, new Shop2ShopQrRejectedDialogListener(this));
            }
        }
        catch (Exception e) {
            // Exceptions while reading the reply use a separate listener from the rejection and
            // no-code cases.
            this.activity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), this.activity.mDB, new Shop2ShopQrReplyErrorDialogListener(this));
        }
    }

    public void onError(Throwable e) {
        // Stream errors also switch off the status view before the message appears.
        this.activity.curActivity.dlg.StatusView(false, "");
        this.activity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), this.activity.mDB, new Shop2ShopQrStreamErrorDialogListener(this));
    }

    /**
     * Nothing to do on completion; onNext and onError cover every result.
     */
    public void onComplete() {
    }
}
