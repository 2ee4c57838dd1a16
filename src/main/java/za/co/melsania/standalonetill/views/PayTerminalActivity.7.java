package za.co.melsania.standalonetill.views;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class PayTerminalActivity extends MyAppActivity {
    SysBranch curBranch;
    MyAppActivity curActivity;
    DOCHeader curDocument;
    hubDB mDB;
    documentDB DOCDB;
    PayUtils payUtils;
    ServerPOSConnection serverPOSConnection;
    /**
     * Stays empty until the first payment attempt creates it from the "POSRRN" document number
     * series.
     */
    String PAY_REF = "";
    private String SHOPCODE = "";
    /**
     * Records a payment against curDocument for curTender, by QR, by AddPay reconciliation or by
     * card device. When a flow succeeds, it refreshes txtTenderTotal and continues with
     * setTendered, RefreshMethod and Process.
     */
    void CheckAddPay(String RRN,
                     double PAY_AMOUNT,
                     SysTender curTender,
                     SysCardDevice sysCardDevice,
                     EditText txtTenderTotal) {
        try{
            // The reference is generated only when it is empty, so later calls on this activity
            // reuse the same PAY_REF for QR, card and reconciliation attempts.
            if(PAY_REF.isEmpty())
                PAY_REF = mDB.GenerateDocNo(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, "POSRRN","POS");
            if(PAY_REF.isEmpty()){
                dlg.ErrorDialog("Failed to generate reference");
                return;
            }
            // The profile's S2SCODE takes precedence. Branch parameter 206 is used only when that
            // is empty, and the payment stops if both are empty.
            SHOPCODE = GENESIS.CurrentProfile.S2SCODE;
            if(SHOPCODE.isEmpty())
                SHOPCODE = Utils.Number_Map_String(GENESIS.SYS_Param, 206);
            if(SHOPCODE.isEmpty()){
                dlg.ErrorDialog("Whoops, Missing <strong>Shop2Shop</strong> Code.<br><br>Branch Parameter <strong>206</strong>");
                return;
            }
            if(PAY_REF.isEmpty()) {
                dlg.ErrorDialog("Whoops, Failed To Generate Payment Reference");
                return;
            }
            final String TENDERED_TO = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 707);
            final String TENDERED_ON = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 708);

            // RRN picks the flow, ignoring case. "QR" starts a QR payment, "RECON" asks for an
            // AddPay transaction number to look up, and anything else needs a card device.
            if(RRN.equalsIgnoreCase("QR") ){
                curActivity.dlg.StatusView(true,"Please wait...");
                // The pay call runs on the io scheduler and its result is handled on the main
                // thread. The subscription goes into disposables so it can be disposed together
                // with the others.
                Observable.fromCallable(() -> {
                            // Exceptions from the pay call become a response with "E-0006" at key
                            // 0 and a readable message at key 1. Callers of this stream therefore
                            // see failures through onNext, and onError gets only what escapes the
                            // callable.
                            final SparseArray<String> response = new SparseArray<>();
                            try{
                                return payUtils.PayCloud_QRPay(mDB, PAY_REF, curDocument.Details, PAY_AMOUNT);
                            }
                            catch (Exception ex){
                                Log.e("GENESIS-SYSTEMS", "Error",ex);
                                response.put(0,"E-0006");
                                response.put(1,UserMessage.friendly(ex));
                                response.put(2,"");
                            }
                            return response;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                // The status view is hidden before the result is checked, so it
                                // closes on both success and failure.
                                curActivity.dlg.StatusView(false,"");
                                try{
                                    final String RESULT = Utils.Number_Map_String(response, 0);
                                    final String RESPONSE = Utils.Number_Map_String(response, 1);
                                    // On success the displayed total is recalculated from every
                                    // stored payment for this tender type, not taken from
                                    // PAY_AMOUNT. For example, stored payments of 50.00 and 25.50
                                    // show 75.50. This query runs on the main thread.
                                    if(RESULT.equalsIgnoreCase("0")){
                                        double total = 0;
                                        for (TempPayments pay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, curTender.TENDERTYPE)){
                                            total += pay.AMOUNT;
                                        }
                                        txtTenderTotal.setText(Utils.formatDecimal(total));
                                        setTendered();
                                        RefreshMethod();
                                        Process();
                                    }
                                    else
                                        dlg.ErrorDialog(RESPONSE);
                                }
                                catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Errors that reach onError do not close the status view opened
                                // before the request.
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            else if(RRN.equalsIgnoreCase("RECON")){
                final GenesisDialog alert = new GenesisDialog(curActivity, Gravity.CENTER);
                alert.setContentView(R.layout.dialog_input);
                final TextView title = alert.findViewById(R.id.title);
                final TextView message = alert.findViewById(R.id.message);
                final ImageButton btnClose = alert.findViewById(R.id.btnClose);
                btnClose.setOnClickListener( v -> {
                    alert.dismiss();
                });
                final Button buttonOk = alert.findViewById(R.id.button);
                final TextInputEditText txtInput = alert.findViewById(R.id.txtInput);
                final TextInputLayout vwInput = alert.findViewById(R.id.vwInput);
                // The input cannot take focus, so text only arrives through the full keyboard
                // opened by the click listener below.
                txtInput.setFocusable(false);
                txtInput.setFocusableInTouchMode(false);
                vwInput.setHint("Transaction Number");

                message.setText(Utils.fromHtml("<strong>Please Enter Number From AddPay</strong>"));
                message.setVisibility(View.VISIBLE);
                buttonOk.setOnClickListener(view12 -> {
                    try{
                        // A null Editable makes requireNonNull throw. The surrounding catch shows
                        // that as an error dialog, and no request is sent.
                        final String txnNumber = Objects.requireNonNull(txtInput.getText()).toString();
                        curActivity.dlg.StatusView(true, "Validating AddPay Payment...");
                        Observable.fromCallable(() -> {
                                    final SparseArray<String> response = new SparseArray<>();
                                    try{
                                        final JSONArray results = serverPOSConnection.GetAddPayPayment(txnNumber);
                                        // An empty result array is reported with the same
                                        // "Transaction Not Found" message as a result with no
                                        // completed rows.
                                        if(results.length() > 0){
                                            double totalCollected = 0;
                                            for (int i = 0; i < results.length(); i++) {
                                                JSONObject r = results.getJSONObject(i);
                                                if (r == null)
                                                    continue;
                                                final String TRANSNO = ObjectJsonUtils.JSON_String(r,"TRANSNO");
                                                final String MERCHANT_NO = ObjectJsonUtils.JSON_String(r,"MERCHANT_NO");
                                                final String MERCHANT_ORDER_NO = ObjectJsonUtils.JSON_String(r,"MERCHANT_ORDER_NO");
                                                final String STORE_NO = ObjectJsonUtils.JSON_String(r,"STORE_NO");
                                                final String STATUS = ObjectJsonUtils.JSON_String(r,"STATUS");
                                                final String REF_NO = ObjectJsonUtils.JSON_String(r,"REF_NO");
                                                final String TERMINAL_SN = ObjectJsonUtils.JSON_String(r,"TERMINAL_SN");
                                                final String PAY_USER_ACCOUNT_ID = ObjectJsonUtils.JSON_String(r,"PAY_USER_ACCOUNT_ID");
                                                final String PAY_CHANNEL_TRANS_NO = ObjectJsonUtils.JSON_String(r,"PAY_CHANNEL_TRANS_NO");
                                                final String METHOD = ObjectJsonUtils.JSON_String(r,"METHOD");
                                                final String HTTP_REQUEST_ID = ObjectJsonUtils.JSON_String(r,"HTTP_REQUEST_ID");
                                                final String PAY_METHOD = ObjectJsonUtils.JSON_String(r,"PAY_METHOD");
                                                final String APP_ID = ObjectJsonUtils.JSON_String(r,"APP_ID");
                                                final String PAY_SCENARIO = ObjectJsonUtils.JSON_String(r,"PAY_SCENARIO");
                                                final String AUTH_NO = ObjectJsonUtils.JSON_String(r,"AUTH_NO");
                                                final String PRICE_CURRENCY = ObjectJsonUtils.JSON_String(r,"PRICE_CURRENCY");
                                                final String TRANS_ERROR = ObjectJsonUtils.JSON_String(r,"TRANS_ERROR");
                                                final String TRANS_ERROR_MSG = ObjectJsonUtils.JSON_String(r,"TRANS_ERROR_MSG");
                                                // The payment date comes from PAYTIME if it parses.
                                                // Otherwise it falls back to TIMESTAMP as epoch
                                                // milliseconds, and only if that is null does it use
                                                // the current time. A TIMESTAMP of 0 gives the 1970
                                                // epoch date, not now, because new Date(0) is never
                                                // null.
                                                Date mDate = Utils.String2Date("yyyy/MM/dd HH:mm:ss", ObjectJsonUtils.JSON_String(r,"PAYTIME"));
                                                final double PAID_AMOUNT = ObjectJsonUtils.JSON_Double(r,"PAID_AMOUNT");
                                                final long TIMESTAMP = ObjectJsonUtils.JSON_Long(r,"TIMESTAMP");
                                                try{
                                                    if(mDate == null) mDate = new Date(TIMESTAMP);
                                                }
                                                catch (Exception ex){
                                                    Log.e("GENESIS-SYSTEMS", "Error",ex);
                                                }
                                                if(mDate == null)
                                                    mDate = new Date();
                                                // Only completed transactions (status 2) are recorded as payments
                                                if(STATUS.equalsIgnoreCase("2")){
                                                    int lineNo = 0;
                                                    for (TempPayments pay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)){
                                                        lineNo = pay.LINENO;
                                                    }
                                                    lineNo++;
                                                    TempPayments mPayment = new TempPayments();
                                                    // Apart from the card fields, the payment copies its
                                                    // company, branch, document, till and cash-up keys
                                                    // from curDocument, so it is attached to the open
                                                    // sale.
                                                    mPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                                    mPayment.CO = curDocument.CO;
                                                    mPayment.SOURCEBRANCH = curDocument.BRANCH;
                                                    mPayment.BRANCH = curDocument.BRANCH;
                                                    mPayment.ACCOUNT = curDocument.Account;
                                                    mPayment.DOCNO = curDocument.DocNo;
                                                    mPayment.TILLNO = curDocument.TillNo;
                                                    mPayment.TXTP = curDocument.TXTP;
                                                    mPayment.PAYCODE = curTender.TENDERTYPE;
                                                    mPayment.LINENO = lineNo;
                                                    // The amount is rounded to two decimals before it is
                                                    // stored and before it is added to totalCollected.
                                                    // That keeps the reported total equal to the sum of
                                                    // the stored amounts.
                                                    mPayment.AMOUNT = Utils.sg_RoundTo(PAID_AMOUNT , 2);

                                                    mPayment.CARDNO = PAY_USER_ACCOUNT_ID;
                                                    mPayment.CCEMVTC = "";
                                                    mPayment.CCEMVAID = APP_ID;
                                                    mPayment.CCEMVAppLabel = "AddPay";
                                                    mPayment.CCEMVTSI = "";
                                                    mPayment.CCEMVTVR = "";

                                                    mPayment.CCPinStatement = "";
                                                    mPayment.CCTerminalID = TERMINAL_SN;
                                                    mPayment.CCAcceptorID = "";
                                                    mPayment.CCAuthID = AUTH_NO;
                                                    mPayment.CCMerchantID = MERCHANT_NO;
                                                    mPayment.CCMerchantRef = MERCHANT_ORDER_NO;
                                                    // CCPOSEntry is set only when a branch is loaded.
                                                    // Otherwise it keeps the default from TempPayments.
                                                    if(curBranch != null)
                                                        mPayment.CCPOSEntry = curBranch.BRName;

                                                    mPayment.CCRRN = "";
                                                    mPayment.CCSessionID = "";
                                                    // TRANSNO is converted to a number for CCTxanID,
                                                    // while the full string is kept in CCUUID when no
                                                    // channel number exists.
                                                    mPayment.CCTxanID = Utils.String2Int(TRANSNO);
                                                    // CCUUID prefers the pay channel's transaction
                                                    // number and falls back to TRANSNO only when that is
                                                    // empty.
                                                    if(PAY_CHANNEL_TRANS_NO.isEmpty())
                                                        mPayment.CCUUID = TRANSNO;
                                                    else
                                                        mPayment.CCUUID = PAY_CHANNEL_TRANS_NO;

                                                    mPayment.CARDNO = "";
                                                    mPayment.CARDBUDGET = 0;
                                                    mPayment.CARDNAME = "QRCODE";
                                                    mPayment.CARDCVC = "";
                                                    mPayment.CARDEXPDATE = "";
                                                    mPayment.CARDTYPE = PAY_METHOD;
                                                    mPayment.Response = TRANS_ERROR_MSG;

                                                    // If formatting throws, only TRANDATE is filled in,
                                                    // using the current time. CASHUPDATE and CASHUPTIME
                                                    // keep whatever the first attempt managed to set.
                                                    try{
                                                        mPayment.TRANDATE = GENESIS.dateFormat.format(mDate);
                                                        mPayment.CASHUPDATE = GENESIS.dateFormat.format(mDate);
                                                        mPayment.CASHUPTIME = GENESIS.timeFormat.format(mDate);
                                                    }
                                                    catch (Exception ex){
                                                        mPayment.TRANDATE = GENESIS.dateFormat.format(new Date());
                                                    }
                                                    // A failed save skips this record completely: it is
                                                    // neither counted in totalCollected nor printed.
                                                    if(!DOCDB.updateDOCPayments(mPayment))
                                                        continue;
                                                    totalCollected += mPayment.AMOUNT;
                                                    // Once the payment is saved, a printing failure is
                                                    // only logged. The payment stays stored and counted,
                                                    // and the result still reports success.
                                                    try{
                                                        PrintingPayments(curDocument, mPayment, TRANS_ERROR, TRANS_ERROR_MSG);
                                                    }
                                                    catch (Exception ex){
                                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                                    }
                                                }
                                            }
                                            // Only saved rows with STATUS 2 add to totalCollected.
                                            // If the server returns rows but none completed, or
                                            // every save failed, the user still sees "Transaction
                                            // Not Found", even though the array was not empty.
                                            if(totalCollected > 0){
                                                response.put(0,"0");
                                                response.put(1,"Amount of <strong>"+Utils.formatDecimal(totalCollected)+"</strong> Is Paid!");
                                            }
                                            else{
                                                response.put(0,"E-0006");
                                                response.put(1,"Transaction Not Found With Number: "+txnNumber);
                                            }
                                        }
                                        else{
                                            response.put(0,"E-0006");
                                            response.put(1,"Transaction Not Found With Number: "+txnNumber);
                                        }
                                    }
                                    catch (Exception ex){
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        response.put(0,"E-0006");
                                        // This branch shows the raw exception message, while the
                                        // other paths pass errors through UserMessage.friendly.
                                        response.put(1,"Exception: "+ex.getMessage());
                                    }
                                    return response;
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);
                                    }
                                    @Override
                                    public void onNext(SparseArray<String> response) {
                                        curActivity.dlg.StatusView(false,"");
                                        try{
                                            final String RESULT = Utils.Number_Map_String(response, 0);
                                            final String RESPONSE = Utils.Number_Map_String(response, 1);
                                            if(RESULT.equalsIgnoreCase("0") ){
                                                // The dialog closes only on success, so after a
                                                // failed lookup the user can correct the number and
                                                // try again.
                                                alert.dismiss();
                                                double total = 0;
                                                for (TempPayments pay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, curTender.TENDERTYPE)){
                                                    total += pay.AMOUNT;
                                                }
                                                txtTenderTotal.setText(Utils.formatDecimal(total));
                                                setTendered();
                                                RefreshMethod();
                                                Process();
                                            }
                                            else dlg.ErrorDialog(RESPONSE);
                                        }
                                        catch (Exception ex){
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                    catch (Exception ex){
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                });

                txtInput.setOnClickListener(v -> {
                    try{
                        Utils.OpenFullKeyboard(curActivity, txtInput, false, new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> sparseArray) {
                                final String RESULT = Utils.Number_Map_String(sparseArray, 0);
                                final String RESPONSE = Utils.Number_Map_String(sparseArray, 1);
                                final String TEXT = Utils.Number_Map_String(sparseArray, 2);
                                // A "0" result from the keyboard writes the text and presses OK
                                // automatically, which starts validation straight away.
                                if(RESULT.equalsIgnoreCase("0")){
                                    txtInput.setText(TEXT);
                                    buttonOk.performClick();
                                }
                                else
                                    dlg.ErrorDialog(RESPONSE);
                            }

                            @Override
                            public void onActionError(Throwable e) {
                                Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    catch (Exception ex){
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });
                // The dialog title shows the tender description in bold.
                title.setText(Utils.fromHtml("<b>"+curTender.TENDERDESC+"</b>"));
                alert.show();
            }
            else if(sysCardDevice != null){
                curActivity.dlg.StatusView(true,"Please wait...");
                Observable.fromCallable(() -> {
                            final SparseArray<String> response = new SparseArray<>();
                            try{
                                return payUtils.PayCloud_CreateOrder(mDB,
                                        sysCardDevice,
                                        PayUtils.PayCloud_TransType.Purchase,
                                        PAY_REF,
                                        "",
                                        curDocument.Details,
                                        PAY_AMOUNT,
                                        0 );
                            }
                            catch (Exception ex){
                                Log.e("GENESIS-SYSTEMS", "Error",ex);
                                response.put(0,"E-0006");
                                response.put(1,UserMessage.friendly(ex));
                                response.put(2,"");
                            }
                            return response;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable disposable) {
                                disposables.add(disposable);
                            }

                            @Override
                            public void onNext(SparseArray<String> response) {
                                curActivity.dlg.StatusView(false,"");
                                try{
                                    final String RESULT = Utils.Number_Map_String(response, 0);
                                    final String RESPONSE = Utils.Number_Map_String(response, 1);
                                    if(RESULT.equalsIgnoreCase("0")){
                                        double total = 0;
                                        for (TempPayments pay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, curTender.TENDERTYPE)){
                                            total += pay.AMOUNT;
                                        }
                                        txtTenderTotal.setText(Utils.formatDecimal(total));
                                        setTendered();
                                        RefreshMethod();
                                        Process();
                                    }
                                    else
                                        dlg.ErrorDialog(RESPONSE);
                                }
                                catch (Exception ex){
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }
            else
                dlg.ErrorDialog("Whoops, Terminal Device Missing!");
        }
        catch (Exception ex){
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }
    /**
     * Holds the subscriptions from all three payment flows.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
}
