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

/**
 * Observer for the reply to a QR payment request. The reply holds fields by index: 0 response
 * code, 1 reason, 2 error reason, 3 response data.
 */
class PayTerminalActivity$13
implements Observer<SparseArray<String>> {
    final /* synthetic */ SysTender val$sysTender;
    final /* synthetic */ double val$amnt;
    final /* synthetic */ EditText val$myTenderTotal;
    final /* synthetic */ String val$payType;
    final /* synthetic */ SysCardDevice val$mDEVICE;
    final /* synthetic */ PayTerminalActivity this$0;

    PayTerminalActivity$13(PayTerminalActivity payTerminalActivity, SysTender sysTender, double amount, EditText tenderTotalField, String payType, SysCardDevice device) {
        this.val$sysTender = sysTender;
        this.val$amnt = amount;
        this.val$myTenderTotal = tenderTotalField;
        this.val$payType = payType;
        this.val$mDEVICE = device;
        this.this$0 = payTerminalActivity;
    }

    public void onSubscribe(Disposable d) {
        // The subscription is added to the activity's disposables so it is held with the
        // activity's other subscriptions.
        this.this$0.disposables.add(d);
    }

    public void onNext(SparseArray<String> requestData) {
        try {
            this.this$0.curActivity.dlg.StatusView(false, "");
            String respcode = Utils.Number_Map_String(requestData, 0);
            String reason = Utils.Number_Map_String(requestData, 1);
            String errorreason = Utils.Number_Map_String(requestData, 2);
            String responseData = Utils.Number_Map_String(requestData, 3);
            // A non-empty error reason replaces the response data, so it is what gets shown and
            // passed on.
            if (!errorreason.isEmpty()) {
                responseData = errorreason;
            }
            // An empty response code counts as a failed request, and the reason is shown in the
            // error dialog.
            if (respcode.isEmpty()) {
                this.this$0.curActivity.dlg.PaymentErrorDialog(reason, this.this$0.mDB, new PayTerminalActivity$13$3(this));
                return;
            }
            // Only code "0", in any case, counts as success. Any other code goes to the error
            // dialog.
            boolean success = respcode.equalsIgnoreCase("0");
            if (success) {
                // A failure to show the QR code is only logged, so the wait for payment still
                // starts.
                try {
                    this.this$0.thirdPartyUtil.showLCDQRcode(responseData);
                }
                catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                this.this$0.payUtils.S2S_SSE_WAIT_QR(this.this$0.curActivity, this.this$0.mDB, this.val$sysTender, GENESIS.CurrentProfile.S2SCODE, this.this$0.PAY_REF, this.val$amnt, responseData, new PayTerminalActivity$13$1(this, requestData));
            } else {
                this.this$0.curActivity.dlg.PaymentErrorDialog(reason, this.this$0.mDB, new PayTerminalActivity$13$2(this));
            }
        }
        catch (Exception e) {
            // Any exception while handling the reply ends in the same error dialog as a failure
            // code.
            this.this$0.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), this.this$0.mDB, new PayTerminalActivity$13$4(this));
        }
    }

    public void onError(Throwable e) {
        this.this$0.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), this.this$0.mDB, new PayTerminalActivity$13$5(this));
    }

    /**
     * Every outcome is handled in onNext or onError, so there is nothing to do here.
     */
    public void onComplete() {
    }
}
