package za.co.melsania.standalonetill.views;
import android.util.Log;
import android.util.SparseArray;
import android.widget.EditText;
import com.google.gson.JsonObject;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.PayUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Activity for taking payment through a card terminal; the method shown runs one card-device sale
 * and records its result against the current document.
 */
public class PayTerminalActivity extends MyAppActivity {

    documentDB DOCDB;
    hubDB mDB;

    DOCHeader curDocument;
    SysBranch curBranch;

    PayUtils payUtils;
    final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Only used when the cashier bypasses a failed card payment; it is not filled from the device
     * response.
     */
    String PAY_REF = "";
    /**
     * Starts as null, but every result handler calls it, so it must be set before a payment result
     * arrives.
     */
    MyAppActivity curActivity = null;

    /**
     * Sends the amount to the card device off the UI thread, then shows the outcome on the main
     * thread. On success, myTenderTotal is reset to the saved total for this tender; on failure it
     * is passed on to the bypass and tender-form handlers.
     */
    void validate_S2S_CARD(SysTender sysTender, String TxnCode, SysCardDevice s2sDevice, String AuthUser, String AuthHash, double amnt, EditText myTenderTotal) {

        Observable.fromCallable(() -> {

                    // Key 0 holds the result code and key 1 the message shown to the cashier. Key
                    // 2 is only set on error paths and is not read by the handler here. Codes are
                    // "0" for success, "1" for a declined status, "X" for an already-processed
                    // transaction, "E-X" for no reply, "E-0006" for an exception, or else the
                    // server's own CODE.
                    SparseArray<String> RESPONSE = new SparseArray<>();
                    try {
                        //Send
                        JsonObject send_response = payUtils.S2S_CardDevice_Genesis(s2sDevice, TxnCode, AuthUser, AuthHash, amnt);

                        if (send_response == null) {
                            RESPONSE.put(0, "E-X");
                            RESPONSE.put(1, "Failed to get response");
                            RESPONSE.put(2, "");
                            return RESPONSE;
                        }
                        Log.e("PAY", send_response.toString());
                        String CODE = ObjectJsonUtils.JSON_String(send_response, "CODE");
                        String MESSAGE = ObjectJsonUtils.JSON_String(send_response, "MESSAGE");
                        if (CODE.equalsIgnoreCase("0")) {
                            String TXANID = ObjectJsonUtils.JSON_String(send_response, "TXANID");
                            String SHOPCODE = ObjectJsonUtils.JSON_String(send_response, "SHOPCODE");
                            String STATUS = ObjectJsonUtils.JSON_String(send_response, "STATUS");
                            String STATUS_REASON = ObjectJsonUtils.JSON_String(send_response, "STATUS_REASON");
                            String REFERENCE = ObjectJsonUtils.JSON_String(send_response, "REFERENCE");
                            String DEVICESERIAL = ObjectJsonUtils.JSON_String(send_response, "DEVICESERIAL");
                            String TXTYPE = ObjectJsonUtils.JSON_String(send_response, "BASE_TXTP");
                            String DOCNO = ObjectJsonUtils.JSON_String(send_response, "BASE_DOCNO");
                            String CO = ObjectJsonUtils.JSON_String(send_response, "CO");
                            String BRANCH = ObjectJsonUtils.JSON_String(send_response, "BRANCH");
                            String TILL = ObjectJsonUtils.JSON_String(send_response, "TILL");
                            String TXDTO = ObjectJsonUtils.JSON_String(send_response, "BASE_DTO");
                            String BASE_DEVICE = ObjectJsonUtils.JSON_String(send_response, "BASE_DEVICE");
                            // A non-empty BASE_DOCNO ends this branch with only a message. Nothing
                            // is posted, saved or printed, so the same transaction is not recorded
                            // twice.
                            if (!DOCNO.isEmpty()) {
                                String MsgTxt = "Transaction Already Processed.<br/>Document Number: <b>" + DOCNO + "</b>";
                                if (!TXTYPE.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction Type: <b>" + TXTYPE + "</b>";
                                }
                                if (!TILL.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction Till: <b>" + TILL + "</b>";
                                }
                                if (!CO.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction Company Code: <b>" + CO + "</b>";
                                }
                                if (!BRANCH.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction Branch Code: <b>" + BRANCH + "</b>";
                                }
                                if (!BASE_DEVICE.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction DEVICE: <b>" + BASE_DEVICE + "</b>";
                                }
                                if (!TXDTO.isEmpty()) {
                                    MsgTxt = MsgTxt + "<br/>Transaction DTO: <b>" + TXDTO + "</b>";
                                }

                                // "X" is neither empty nor "0", so the handler shows it in the
                                // payment error dialog, and closing that dialog reopens the tender
                                // form.
                                RESPONSE.put(0, "X");
                                RESPONSE.put(1, MsgTxt);
                            } else {
                                String PAYDATE = ObjectJsonUtils.JSON_String(send_response, "PAYTIME");
                                Date theDate = Utils.String2Date("yyyy/MM/dd HH:mm:ss", PAYDATE);
                                double Amnt = ObjectJsonUtils.JSON_Double(send_response, "AMOUNT");
                                double FeeAmnt = ObjectJsonUtils.JSON_Double(send_response, "FEEAMOUNT");
                                // The payment line records the amount plus the fee. For example,
                                // 100.00 + 2.50 gives 102.50, while the two parts are posted
                                // separately below.
                                double Totl = Amnt + FeeAmnt;
                                String ERROR_MESSAGE;

                                // A PAYTIME that String2Date returns as null falls back to the
                                // time of this call.
                                if (theDate == null) {
                                    theDate = new Date();
                                }
                                // The status is compared ignoring case; any other value, including
                                // an empty one, goes down the declined path.
                                if (STATUS.equalsIgnoreCase("SUCCEEDED")) {
                                    // Both postings happen before the payment line is saved. If a
                                    // later step throws, the outer catch reports E-0006, but these
                                    // postings remain in place.
                                    PostCardAmount(Amnt, GENESIS.dateFormat.format(theDate), "Shop2Shop Tx Amount", TXANID, REFERENCE, "CARD_DEVICE");
                                    PostBankFee(FeeAmnt, GENESIS.dateFormat.format(theDate), "Shop2Shop Fee", TXANID, REFERENCE, "CARD_DEVICE");

                                    // The new payment line follows the last line already on the document
                                    int LineNo = 0;
                                    // This reads every payment on the document, not only this
                                    // tender type, because line numbers are shared across tenders.
                                    for (TempPayments payments : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo)) {
                                        LineNo = payments.LINENO;
                                    }
                                    // With no payments yet, the first line is 1. If the lines come
                                    // back as 1, 2, 3, the new line is 4.
                                    LineNo++;

                                    TempPayments tempPayments = new TempPayments();
                                    tempPayments.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                    tempPayments.CO = curDocument.CO;
                                    tempPayments.SOURCEBRANCH = curDocument.BRANCH;
                                    tempPayments.BRANCH = curDocument.BRANCH;
                                    tempPayments.ACCOUNT = curDocument.Account;
                                    tempPayments.DOCNO = curDocument.DocNo;
                                    tempPayments.TILLNO = curDocument.TillNo;
                                    tempPayments.TXTP = curDocument.TXTP;
                                    tempPayments.PAYCODE = sysTender.TENDERTYPE;
                                    tempPayments.LINENO = LineNo;
                                    tempPayments.AMOUNT = Utils.sg_RoundTo(Totl, 2);
                                    tempPayments.CARDNO = "";
                                    tempPayments.CCEMVTC = "";
                                    tempPayments.CCEMVAID = "";
                                    tempPayments.CCEMVAppLabel = "Shop2Shop";
                                    tempPayments.CCEMVTSI = "";
                                    tempPayments.CCEMVTVR = "";
                                    tempPayments.CCPinStatement = "";
                                    tempPayments.CCTerminalID = DEVICESERIAL;
                                    tempPayments.CCAcceptorID = "";
                                    tempPayments.CCAuthID = "";
                                    tempPayments.CCMerchantID = SHOPCODE;
                                    tempPayments.CCMerchantRef = REFERENCE;

                                    // Without a current branch, CCPOSEntry keeps its default
                                    // value.
                                    if (curBranch != null)
                                        tempPayments.CCPOSEntry = curBranch.BRName;
                                    tempPayments.CCRRN = "";
                                    tempPayments.CCSessionID = "";
                                    tempPayments.CCTxanID = Utils.String2Int(TXANID);
                                    tempPayments.CCUUID = TXANID;
                                    tempPayments.CARDNO = "";
                                    tempPayments.CARDBUDGET = 0;
                                    tempPayments.CARDNAME = "";
                                    tempPayments.CARDCVC = "";
                                    tempPayments.CARDEXPDATE = "";
                                    tempPayments.CARDTYPE = "";
                                    tempPayments.Response = STATUS_REASON;
                                    try {
                                        tempPayments.TRANDATE = GENESIS.dateFormat.format(theDate);
                                        tempPayments.CASHUPDATE = GENESIS.dateFormat.format(theDate);
                                        tempPayments.CASHUPTIME = GENESIS.timeFormat.format(theDate);
                                    } catch (Exception ex) {
                                        tempPayments.TRANDATE = GENESIS.dateFormat.format(new Date());
                                    }

                                    // Printing happens only after a successful save. A print
                                    // failure is logged and does not change the result.
                                    if (DOCDB.updateDOCPayments(tempPayments)) {
                                        Log.d("SSE", "Save Tender: TRUE");
                                        try {
                                            PrintingPayments(curDocument, tempPayments, STATUS, STATUS_REASON);
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                    } else {
                                        Log.d("SSE", "Save Tender: FALSE");
                                    }

                                    // This runs and the result is reported as "0" whether or not
                                    // the save above succeeded.
                                    payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, TXANID, curDocument.TXTP, curDocument.DocNo, curDocument.TillNo, curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);

                                    RESPONSE.put(0, "0");
                                    RESPONSE.put(1, MESSAGE);
                                } else {
                                    // Prefer the device's own reason; fall back to a generic
                                    // message when it is empty.
                                    if (!STATUS_REASON.isEmpty()) {
                                        ERROR_MESSAGE = STATUS_REASON;
                                    } else {
                                        ERROR_MESSAGE = "Transaction Failed...Please Try Again!";
                                    }
                                    Log.d("SSE", "ERROR_MESSAGE: " + ERROR_MESSAGE);
                                    // A print or link failure here is only logged, so the result
                                    // stays "1" with the decline message.
                                    try {
                                        // This record is never saved. It has no line number or
                                        // dates and is built only so the declined transaction can
                                        // be printed.
                                        TempPayments tempPayments = new TempPayments();
                                        tempPayments.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                        tempPayments.CO = curDocument.CO;
                                        tempPayments.SOURCEBRANCH = curDocument.BRANCH;
                                        tempPayments.BRANCH = curDocument.BRANCH;
                                        tempPayments.ACCOUNT = curDocument.Account;
                                        tempPayments.DOCNO = curDocument.DocNo;
                                        tempPayments.TILLNO = curDocument.TillNo;
                                        tempPayments.TXTP = curDocument.TXTP;
                                        tempPayments.PAYCODE = sysTender.TENDERTYPE;
                                        tempPayments.AMOUNT = Utils.sg_RoundTo(Totl, 2);
                                        tempPayments.CARDNO = "";
                                        tempPayments.CCEMVTC = "";
                                        tempPayments.CCEMVAID = "";
                                        tempPayments.CCEMVAppLabel = "Shop2Shop";
                                        tempPayments.CCEMVTSI = "";
                                        tempPayments.CCEMVTVR = "";
                                        tempPayments.CCPinStatement = "";
                                        tempPayments.CCTerminalID = DEVICESERIAL;
                                        tempPayments.CCAcceptorID = "";
                                        tempPayments.CCAuthID = "";
                                        tempPayments.CCMerchantID = SHOPCODE;
                                        tempPayments.CCMerchantRef = REFERENCE;

                                        if (curBranch != null)
                                            tempPayments.CCPOSEntry = curBranch.BRName;
                                        tempPayments.CCRRN = "";
                                        tempPayments.CCSessionID = "";
                                        tempPayments.CCTxanID = Utils.String2Int(TXANID);
                                        tempPayments.CCUUID = TXANID;
                                        tempPayments.CARDNO = "";
                                        tempPayments.CARDBUDGET = 0;
                                        tempPayments.CARDNAME = "";
                                        tempPayments.CARDCVC = "";
                                        tempPayments.CARDEXPDATE = "";
                                        tempPayments.CARDTYPE = "";
                                        tempPayments.Response = STATUS_REASON;
                                        PrintingPayments(curDocument, tempPayments, STATUS, STATUS_REASON);

                                        payUtils.S2S_UpdatePaymentDocno(mDB, GENESIS.CurrentProfile.S2SCODE, TXANID, curDocument.TXTP, curDocument.DocNo, curDocument.TillNo, curDocument.CO, curDocument.BRANCH, GENESIS.DEVICE_ID);
                                    } catch (Exception ex) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                    }
                                    RESPONSE.put(0, "1");
                                    RESPONSE.put(1, ERROR_MESSAGE);
                                }
                            }
                        } else {
                            // Any CODE other than "0" is passed through unchanged as the result
                            // code. An empty CODE from the server therefore reaches the empty-code
                            // branch of the handler.
                            String ERROR_MESSAGE = MESSAGE;
                            RESPONSE.put(0, CODE);
                            RESPONSE.put(1, ERROR_MESSAGE);
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        // Any exception in the request or the recording steps becomes E-0006, with
                        // a message fit for the cashier.
                        RESPONSE.put(0, "E-0006");
                        RESPONSE.put(1, UserMessage.friendly(ex));
                        RESPONSE.put(2, "");
                    }
                    return RESPONSE;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept with the activity's other subscriptions so it can be disposed
                        // together with them.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(SparseArray<String> status) {
                        try {
                            // Clears the busy indicator before any dialog appears.
                            curActivity.dlg.StatusView(false, "");
                            String CODE = Utils.Number_Map_String(status, 0);
                            String MESSAGE = Utils.Number_Map_String(status, 1);

                            // An empty code gets the error dialog, but unlike the other failures,
                            // closing it does not reopen the tender form.
                            if (CODE.isEmpty()) {
                                curActivity.dlg.PaymentErrorDialog(MESSAGE, mDB, new DialogUtils.PayDialogListenerCallback() {
                                    @Override
                                    public void onBypass(String _xRemarks) {
                                        try {
                                            ByPass3rdParty(sysTender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, amnt, myTenderTotal);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }

                                    @Override
                                    public void onClose() {
                                        updateDisplays();
                                        try {
                                            if (curActivity.SSE_WINDOW != null) {
                                                if (curActivity.SSE_WINDOW.isShowing()) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        updateDisplays();
                                        try {
                                            if (curActivity.SSE_WINDOW != null) {
                                                if (curActivity.SSE_WINDOW.isShowing()) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                    }
                                });
                                // Stops here so the success and failure branches below are not
                                // also run.
                                return;
                            }
                            if (CODE.equalsIgnoreCase("0")) {
                                // Any failure while dismissing, including a missing window, is
                                // only logged so the totals below still refresh.
                                try {
                                    curActivity.SSE_WINDOW.dismiss();
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }

                                try {
                                    double TempTotal = 0;
                                    // Sums every saved payment of this tender type on the
                                    // document, not just this transaction. For example, 50.00 and
                                    // 30.00 already saved show as 80.00.
                                    for (TempPayments payments : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, sysTender.TENDERTYPE)) {
                                        TempTotal += payments.AMOUNT;
                                    }
                                    myTenderTotal.setText(Utils.formatDecimal(TempTotal));
                                    setTendered();
                                    RefreshMethod();
                                    Process();
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                            } else {
                                curActivity.dlg.PaymentErrorDialog(MESSAGE, mDB, new DialogUtils.PayDialogListenerCallback() {
                                    @Override
                                    public void onBypass(String _xRemarks) {
                                        try {
                                            ByPass3rdParty(sysTender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, amnt, myTenderTotal);
                                        } catch (Exception ex) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                        }
                                    }

                                    @Override
                                    public void onClose() {
                                        updateDisplays();
                                        try {
                                            if (curActivity.SSE_WINDOW != null) {
                                                if (curActivity.SSE_WINDOW.isShowing()) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                        // Reopens the tender form so the cashier can retry or pick
                                        // another tender.
                                        ShowTenderForm(sysTender, myTenderTotal);
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                        updateDisplays();
                                        try {
                                            if (curActivity.SSE_WINDOW != null) {
                                                if (curActivity.SSE_WINDOW.isShowing()) {
                                                    curActivity.SSE_WINDOW.dismiss();
                                                }
                                            }
                                        } catch (Exception ex) {
                                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                                        }
                                        ShowTenderForm(sysTender, myTenderTotal);
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // This covers exceptions thrown while handling the result outside the
                            // inner try blocks; the cashier still gets the bypass option.
                            curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(ex), mDB, new DialogUtils.PayDialogListenerCallback() {
                                @Override
                                public void onBypass(String _xRemarks) {
                                    try {
                                        ByPass3rdParty(sysTender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, amnt, myTenderTotal);
                                    } catch (Exception ex) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                    }
                                }

                                @Override
                                public void onClose() {
                                    updateDisplays();
                                    try {
                                        if (curActivity.SSE_WINDOW != null) {
                                            if (curActivity.SSE_WINDOW.isShowing()) {
                                                curActivity.SSE_WINDOW.dismiss();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                    }
                                    ShowTenderForm(sysTender, myTenderTotal);
                                }

                                @Override
                                public void onError(Throwable error) {
                                    updateDisplays();
                                    try {
                                        if (curActivity.SSE_WINDOW != null) {
                                            if (curActivity.SSE_WINDOW.isShowing()) {
                                                curActivity.SSE_WINDOW.dismiss();
                                            }
                                        }
                                    } catch (Exception ex) {
                                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                                    }
                                    ShowTenderForm(sysTender, myTenderTotal);
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        // The callable catches every Exception and returns a result, so this is
                        // reached only by throwables that are not Exceptions or by failures
                        // outside the callable.
                        curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(error), mDB, new DialogUtils.PayDialogListenerCallback() {
                            @Override
                            public void onBypass(String _xRemarks) {
                                try {
                                    ByPass3rdParty(sysTender.TENDERTYPE, "Shop2Shop", "CARD", PAY_REF, amnt, myTenderTotal);
                                } catch (Exception ex) {
                                    curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                                }
                            }

                            @Override
                            public void onClose() {
                                updateDisplays();
                                try {
                                    if (curActivity.SSE_WINDOW != null) {
                                        if (curActivity.SSE_WINDOW.isShowing()) {
                                            curActivity.SSE_WINDOW.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                ShowTenderForm(sysTender, myTenderTotal);
                            }

                            @Override
                            public void onError(Throwable error) {
                                updateDisplays();
                                try {
                                    if (curActivity.SSE_WINDOW != null) {
                                        if (curActivity.SSE_WINDOW.isShowing()) {
                                            curActivity.SSE_WINDOW.dismiss();
                                        }
                                    }
                                } catch (Exception ex) {
                                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                                }
                                ShowTenderForm(sysTender, myTenderTotal);
                            }
                        });
                    }

                    // fromCallable emits one result and then completes; all the work is done in
                    // onNext.
                    @Override
                    public void onComplete() {

                    }
                });
    }

}
