/*
 * Receives the events of the Shop2Shop wait started after a card result and turns them into till
 * actions. Display events update the QR code on the LCD and the timer label, error and throwable
 * events open the payment error dialog, and cancel or close refresh the displays and dismiss the
 * SSE window. onComplete parses the final JSON response: it rejects a transaction already linked
 * to a document; otherwise it stores and prints a successful payment, posts the amount and fee and
 * recomputes the tender total, or prints and reports a failed one, then links the transaction to
 * the current document. All state is read through the terminal of the shared result callback.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.standalonetill.control.UserMessage;

class ShopToShopSseCallback implements SSE_CALLBACK {
    /**
     * Shared with the card result handler; gives access to the terminal and its current activity,
     * document and database.
     */
    private final PayTerminalResultCallback resultCallback;

    ShopToShopSseCallback(PayTerminalResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onLCDRefreshURL(String LCDREFRESHURL) {
        try {
            // Errors while showing the QR code appear as a long toast and are logged, rather than
            // thrown back to the caller.
            resultCallback.terminal.thirdPartyUtil.showLCDQRcode(LCDREFRESHURL);
        } catch (Exception e) {
            Toast.makeText(resultCallback.terminal.curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    @Override
    public void onBypass(String PAY_REF) {
        try {
            // The PAY_REF argument is not used; the terminal's own PAY_REF is passed, with the
            // same fixed labels as the payment dialog's bypass.
            resultCallback.terminal.ByPass3rdParty(resultCallback.terminal.WORKING_TENDERTYPE, "Shop2Shop", "INTENT_CARD", resultCallback.terminal.PAY_REF, resultCallback.terminal.WORKING_AMOUNT, resultCallback.terminal.WORKING_TenderTotal);
        } catch (Exception e) {
            resultCallback.terminal.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

    @Override
    public void onCancel(String reason) {
        // Displays are refreshed before the window is dismissed; the dismiss here is done without
        // an isShowing check.
        resultCallback.terminal.updateDisplays();
        try {
            if (resultCallback.terminal.curActivity.SSE_WINDOW != null) {
                resultCallback.terminal.curActivity.SSE_WINDOW.dismiss();
            }

        } catch (Exception emx) {
            Log.e("GENESIS-SYSTEMS", "Error", emx);
        }
    }

    @Override
    public void onClosed(String reason) {
        // Same steps as onCancel; the reason is not used.
        resultCallback.terminal.updateDisplays();
        try {
            if (resultCallback.terminal.curActivity.SSE_WINDOW != null) {
                resultCallback.terminal.curActivity.SSE_WINDOW.dismiss();
            }

        } catch (Exception emx) {
            Log.e("GENESIS-SYSTEMS", "Error", emx);
        }
    }

    @Override
    public void onError(String code, String message) {
        // The code is wrapped in bold HTML ahead of the message, e.g. code 7 and message Busy give
        // <b>[CODE:7]</b> Busy.
        resultCallback.terminal.curActivity.dlg.PaymentErrorDialog("<b>[CODE:" + code + "]</b> " + message,resultCallback.terminal.mDB,new PaymentDialogCallback(resultCallback));
    }

    @Override
    public void onUpdateDisplay(String message) {
        // View changes must run on the UI thread, so the update is posted there; an empty message
        // hides the label with GONE, and any other text shows it.
        resultCallback.terminal.runOnUiThread(() -> {
            try {
                if (resultCallback.terminal.curActivity.SSE_WINDOW_Message_timer != null) {
                    resultCallback.terminal.curActivity.SSE_WINDOW_Message_timer.setText(Utils.fromHtml(message));
                    if (!message.isEmpty())
                        resultCallback.terminal.curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
                    else
                        resultCallback.terminal.curActivity.SSE_WINDOW_Message_timer.setVisibility(View.GONE);
                }
            } catch (Exception emx) {
                Log.e("GENESIS-SYSTEMS", "Error", emx);
            }
        });
    }

    @Override
    public void onThrowable(Throwable e) {
        // Unexpected failures of the wait open the same payment error dialog, so the cashier can
        // still close it or bypass.
        resultCallback.terminal.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e),resultCallback.terminal.mDB,new PaymentDialogCallback(resultCallback));
    }

    @Override
    public void onProcessing(String transactionRef) {

    }

    @Override
    public void onComplete(String response_orig) {
        try {
            // The response must be a JSON object; a parse failure lands in the outer catch, which
            // shows the error and still runs the final cleanup.
            JsonObject respObject = JsonParser.parseString(response_orig).getAsJsonObject();
            String TXANID = ObjectJsonUtils.JSON_String(respObject, "TXANID");
            String SHOPCODE = ObjectJsonUtils.JSON_String(respObject, "SHOPCODE");
            String REFERENCE = ObjectJsonUtils.JSON_String(respObject, "REFERENCE");
            String DEVICESERIAL = ObjectJsonUtils.JSON_String(respObject, "DEVICESERIAL");
            String PAYTIME = ObjectJsonUtils.JSON_String(respObject, "PAYTIME");

            String STATUS = ObjectJsonUtils.JSON_String(respObject, "STATUS");
            String STATUS_REASON = ObjectJsonUtils.JSON_String(respObject, "STATUS_REASON");
            double AMOUNT = ObjectJsonUtils.JSON_Double(respObject, "AMOUNT");//<-- TX Amount
            double FEEAMOUNT = ObjectJsonUtils.JSON_Double(respObject, "FEEAMOUNT");//<-- FEE Amount


            // These BASE_ fields, with CO, BRANCH and TILL, describe a document the transaction
            // was already linked to.
            String BASE_DOCNO = ObjectJsonUtils.JSON_String(respObject, "BASE_DOCNO");
            String BASE_TXTP = ObjectJsonUtils.JSON_String(respObject, "BASE_TXTP");
            String CO = ObjectJsonUtils.JSON_String(respObject, "CO");
            String BRANCH = ObjectJsonUtils.JSON_String(respObject, "BRANCH");
            String TILL = ObjectJsonUtils.JSON_String(respObject, "TILL");
            String BASE_DTO = ObjectJsonUtils.JSON_String(respObject, "BASE_DTO");
            String BASE_DEVICE = ObjectJsonUtils.JSON_String(respObject, "BASE_DEVICE");

            // A non-empty BASE_DOCNO means the transaction is already linked to a document: only
            // an HTML error listing the non-empty details is shown, nothing is stored and
            // S2S_UpdatePaymentDocno is not called.
            if (!BASE_DOCNO.isEmpty()) {
                resultCallback.terminal.runOnUiThread(() -> {
                    String error = "Transaction Already Processed." +
                            "<br/>" +
                            "Document Number: <b>" + BASE_DOCNO + "</b>";

                    if (!BASE_TXTP.isEmpty())
                        error += "<br/>Transaction Type: <b>" + BASE_TXTP + "</b>";

                    if (!TILL.isEmpty())
                        error += "<br/>Transaction Till: <b>" + TILL + "</b>";

                    if (!CO.isEmpty())
                        error += "<br/>Transaction Company Code: <b>" + CO + "</b>";

                    if (!BRANCH.isEmpty())
                        error += "<br/>Transaction Branch Code: <b>" + BRANCH + "</b>";

                    if (!BASE_DEVICE.isEmpty())
                        error += "<br/>Transaction DEVICE: <b>" + BASE_DEVICE + "</b>";

                    if (!BASE_DTO.isEmpty())
                        error += "<br/>Transaction DTO: <b>" + BASE_DTO + "</b>";

                    resultCallback.terminal.curActivity.dlg.ErrorDialog(error);
                });
            }else{
                // PAYTIME must match yyyy/MM/dd HH:mm:ss; when String2Date returns null, the
                // current time is used instead.
                Date transactionDate = Utils.String2Date("yyyy/MM/dd HH:mm:ss",PAYTIME);
                // The recorded payment includes the fee, e.g. AMOUNT 100.00 and FEEAMOUNT 2.50
                // give 102.50, which is rounded to two places when stored.
                double total_amount = AMOUNT+FEEAMOUNT;

                if(transactionDate==null){
                    transactionDate = new Date();
                }

                /*Do something nice with the response*/
                if (STATUS.equalsIgnoreCase("SUCCEEDED")) {
                    // Only a STATUS of SUCCEEDED, in any case, reaches this branch. LineID becomes
                    // the LINENO of the last payment row returned for the document, plus one, e.g.
                    // rows 1, 2, 3 give 4, and it is 1 when there are none.
                    int LineID = 0;
                    for(TempPayments PP: resultCallback.terminal.DOCDB.getDOCPayments(resultCallback.terminal.curDocument.CO,resultCallback.terminal.curDocument.BRANCH,resultCallback.terminal.curDocument.TXTP,resultCallback.terminal.curDocument.DocNo)){
                        LineID = PP.LINENO;
                    }
                    LineID++;


                    // The record copies the current document's keys and cash-up number and maps
                    // the Shop2Shop reply onto card fields: DEVICESERIAL as terminal id, SHOPCODE
                    // as merchant id, REFERENCE as merchant reference and TXANID as both the
                    // numeric and the UUID transaction id.
                    TempPayments tenderObject = new TempPayments();
                    tenderObject.CASHUPNUMBER = String.valueOf(resultCallback.terminal.curDocument.CashUpnumber);
                    tenderObject.CO = resultCallback.terminal.curDocument.CO;
                    tenderObject.SOURCEBRANCH = resultCallback.terminal.curDocument.BRANCH;
                    tenderObject.BRANCH = resultCallback.terminal.curDocument.BRANCH;
                    tenderObject.ACCOUNT = resultCallback.terminal.curDocument.Account;
                    tenderObject.DOCNO = resultCallback.terminal.curDocument.DocNo;
                    tenderObject.TILLNO = resultCallback.terminal.curDocument.TillNo;
                    tenderObject.TXTP = resultCallback.terminal.curDocument.TXTP;
                    tenderObject.PAYCODE = resultCallback.terminal.WORKING_TENDERTYPE;
                    tenderObject.LINENO = LineID;
                    tenderObject.AMOUNT = Utils.sg_RoundTo(total_amount, 2);
                    tenderObject.CARDNO = "";
                    tenderObject.CCEMVTC = "";
                    tenderObject.CCEMVAID = "";
                    tenderObject.CCEMVAppLabel = "Shop2Shop";
                    tenderObject.CCEMVTSI = "";
                    tenderObject.CCEMVTVR = "";
                    tenderObject.CCPinStatement = "";
                    tenderObject.CCTerminalID = DEVICESERIAL;
                    tenderObject.CCAcceptorID = "";
                    tenderObject.CCAuthID = "";
                    tenderObject.CCMerchantID = SHOPCODE;
                    tenderObject.CCMerchantRef = REFERENCE;
                    // CCPOSEntry is left unset when there is no current branch.
                    if (resultCallback.terminal.curBranch != null)
                        tenderObject.CCPOSEntry = resultCallback.terminal.curBranch.BRName;
                    tenderObject.CCRRN = "";
                    tenderObject.CCSessionID = "";
                    tenderObject.CCTxanID = Utils.String2Int(TXANID);
                    tenderObject.CCUUID = TXANID;
                    tenderObject.CARDNO = "";
                    tenderObject.CARDBUDGET = 0;
                    tenderObject.CARDNAME = "INTENT_CARD";
                    tenderObject.CARDCVC = "";
                    tenderObject.CARDEXPDATE = "";
                    tenderObject.CARDTYPE = "";
                    tenderObject.Response = STATUS_REASON;
                    try {
                        // Dates use the shared GENESIS formats; if formatting fails, only TRANDATE
                        // is set, from the current time.
                        tenderObject.TRANDATE = GENESIS.dateFormat.format(transactionDate);
                        tenderObject.CASHUPDATE = GENESIS.dateFormat.format(transactionDate);
                        tenderObject.CASHUPTIME = GENESIS.timeFormat.format(transactionDate);
                    }catch(Exception enx){
                        tenderObject.TRANDATE = GENESIS.dateFormat.format(new Date());
                    }
                    // Printing happens only when the payment row was saved; a failed save shows a
                    // notice on the UI thread asking the cashier to record the payment, and
                    // posting still goes ahead below.
                    boolean TPAY = resultCallback.terminal.DOCDB.updateDOCPayments(tenderObject);
                    if (TPAY) {
                        try {
                            resultCallback.terminal.PrintingPayments(resultCallback.terminal.curDocument, tenderObject, STATUS, STATUS_REASON);
                        } catch (Exception epr) {
                            Log.e("GENESIS-SYSTEMS", "Error", epr);
                        }
                    } else {
                        resultCallback.terminal.runOnUiThread(() -> resultCallback.terminal.curActivity.dlg.ErrorDialog("Payment was received but could not be saved. Please record it before continuing."));
                    }
                    // Copied to an effectively final variable so the lambda can capture it, since
                    // transactionDate may have been reassigned above.
                    Date finalTransactionDate = transactionDate;
                    resultCallback.terminal.runOnUiThread(() -> {
                        try {
                            //Posting Transaction to the account
                            resultCallback.terminal.PostCardAmount(AMOUNT,GENESIS.dateFormat.format(finalTransactionDate),"Shop2Shop Tx Amount",TXANID,REFERENCE,"INTENT_CARD");
                            //Posting Bank Fee to Account
                            resultCallback.terminal.PostBankFee(FEEAMOUNT,GENESIS.dateFormat.format(finalTransactionDate),"Shop2Shop Fee",TXANID,REFERENCE,"INTENT_CARD");




                            // This local total shadows the terminal's WORKING_TenderTotal view; it
                            // sums each saved payment of the working tender type, e.g. 50.00 and
                            // 102.50 give 152.50, which is written to the view when the view
                            // exists.
                            double WORKING_TenderTotal = 0;
                            for(TempPayments tp: resultCallback.terminal.DOCDB.getDOCPayments(resultCallback.terminal.curDocument.CO,resultCallback.terminal.curDocument.BRANCH,resultCallback.terminal.curDocument.TXTP,resultCallback.terminal.curDocument.DocNo,resultCallback.terminal.WORKING_TENDERTYPE)){
                                WORKING_TenderTotal+=tp.AMOUNT;
                            }

                            if(resultCallback.terminal.WORKING_TenderTotal!=null)
                                resultCallback.terminal.WORKING_TenderTotal.setText(Utils.formatDecimal(WORKING_TenderTotal));

                            // setTendered, RefreshMethod and Process run after the total is shown;
                            // an exception in any posting or refresh step skips the rest and shows
                            // a friendly error.
                            resultCallback.terminal.setTendered();
                            resultCallback.terminal.RefreshMethod();//<-- Method to refresh all Payments
                            resultCallback.terminal.Process();

                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                            resultCallback.terminal.curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
                        }
                    });

                } else {
                    //Log Error to table and give the error
                    String FailedError = "";
                    // An empty STATUS_REASON is replaced on the UI thread by a generic retry
                    // message.
                    if (!STATUS_REASON.isEmpty()) {
                        FailedError = STATUS_REASON;
                    }
                    String finalFailedError = FailedError;

                    resultCallback.terminal.runOnUiThread(() -> {
                        String errDescError = finalFailedError;
                        if (errDescError.isEmpty()) {
                            errDescError = "Transaction Failed...Please Try Again!";
                        }
                        try {
                            // A failed transaction gets a record built only for printing: it is
                            // not saved, has no LINENO, uses CARDNAME QRCODE and sets no dates.
                            TempPayments tenderObject = new TempPayments();
                            tenderObject.CASHUPNUMBER = String.valueOf(resultCallback.terminal.curDocument.CashUpnumber);
                            tenderObject.CO = resultCallback.terminal.curDocument.CO;
                            tenderObject.SOURCEBRANCH = resultCallback.terminal.curDocument.BRANCH;
                            tenderObject.BRANCH = resultCallback.terminal.curDocument.BRANCH;
                            tenderObject.ACCOUNT = resultCallback.terminal.curDocument.Account;
                            tenderObject.DOCNO = resultCallback.terminal.curDocument.DocNo;
                            tenderObject.TILLNO = resultCallback.terminal.curDocument.TillNo;
                            tenderObject.TXTP = resultCallback.terminal.curDocument.TXTP;
                            tenderObject.PAYCODE = resultCallback.terminal.WORKING_TENDERTYPE;
                            tenderObject.AMOUNT = Utils.sg_RoundTo(total_amount, 2);
                            tenderObject.CARDNO = "";
                            tenderObject.CCEMVTC = "";
                            tenderObject.CCEMVAID = "";
                            tenderObject.CCEMVAppLabel = "Shop2Shop";
                            tenderObject.CCEMVTSI = "";
                            tenderObject.CCEMVTVR = "";
                            tenderObject.CCPinStatement = "";
                            tenderObject.CCTerminalID = DEVICESERIAL;
                            tenderObject.CCAcceptorID = "";
                            tenderObject.CCAuthID = "";
                            tenderObject.CCMerchantID = SHOPCODE;
                            tenderObject.CCMerchantRef = REFERENCE;
                            if (resultCallback.terminal.curBranch != null)
                            tenderObject.CCPOSEntry = resultCallback.terminal.curBranch.BRName;
                            tenderObject.CCRRN = "";
                            tenderObject.CCSessionID = "";
                            tenderObject.CCTxanID = Utils.String2Int(TXANID);
                            tenderObject.CCUUID = TXANID;

                            tenderObject.CARDNO = "";
                            tenderObject.CARDBUDGET = 0;
                            tenderObject.CARDNAME = "QRCODE";
                            tenderObject.CARDCVC = "";
                            tenderObject.CARDEXPDATE = "";
                            tenderObject.CARDTYPE = "";
                            tenderObject.Response = STATUS_REASON;
                            resultCallback.terminal.PrintingPayments(resultCallback.terminal.curDocument, tenderObject, STATUS, STATUS_REASON);
                        } catch (Exception epr) {
                            Log.e("GENESIS-SYSTEMS", "Error", epr);
                        }

                        // The error dialog opens even when printing the failed record throws,
                        // because that exception is caught and logged above.
                        resultCallback.terminal.curActivity.dlg.PaymentErrorDialog(errDescError,resultCallback.terminal.mDB,new PaymentDialogCallback(resultCallback));
                    });
                }

                // Runs for both successful and failed results and links TXANID to the current
                // document, till and device; a failure here is shown to the user but does not undo
                // a stored payment.
                try {
                    resultCallback.terminal.payUtils.S2S_UpdatePaymentDocno(
                            resultCallback.terminal.mDB,
                            GENESIS.CurrentProfile.S2SCODE,
                            TXANID,
                            resultCallback.terminal.curDocument.TXTP,
                            resultCallback.terminal.curDocument.DocNo,
                            resultCallback.terminal.curDocument.TillNo,
                            resultCallback.terminal.curDocument.CO,
                            resultCallback.terminal.curDocument.BRANCH,
                            GENESIS.DEVICE_ID
                    );
                } catch (Exception exd) {
                    resultCallback.terminal.curActivity.dlg.ErrorDialog(UserMessage.friendly(exd));
                }
            }

        } catch (Exception e) {
            // Any exception from parsing or from the steps outside the UI-thread lambdas is shown
            // as a friendly error.
            resultCallback.terminal.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }

        // Reached after success, after failure, after the already-processed case and after the
        // outer catch.
        resultCallback.terminal.updateDisplays();
        try {
            // The window is dismissed without an isShowing check, and errors are only logged.
            if (resultCallback.terminal.curActivity.SSE_WINDOW != null) {
                resultCallback.terminal.curActivity.SSE_WINDOW.dismiss();
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }

    @Override
    public void onPrint() {

    }

    @Override
    public void onRetransmit() {

    }
}
