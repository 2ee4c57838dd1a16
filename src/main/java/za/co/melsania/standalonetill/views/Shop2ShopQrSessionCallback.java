/*
 * Turns the events of one Shop2Shop QR payment session into actions on the till activity held by
 * requestObserver. onComplete parses the JSON reply into one of three cases. A reply with a
 * BASE_DOCNO is reported as already processed. A SUCCEEDED status posts the amount and the fee,
 * saves a new payment line, prints it and recomputes the tender total. Any other status prints an
 * unsuccessful slip and offers a bypass. The other events close or cancel the SSE window, print
 * the QR slip from result, restart the check, update the timer label or show error dialogs.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;

    /**
     * Callback for one Shop2Shop QR payment session. result holds the QR data that onPrint prints.
     * requestObserver supplies the activity, tender, amount and tender-total view that every handler acts
     * on.
     */
    class Shop2ShopQrSessionCallback implements SSE_CALLBACK  {

        /**
         * Neither argument is checked, so a null observer only surfaces when the first event
         * handler dereferences it.
         */
        Shop2ShopQrSessionCallback(final Shop2ShopQrRequestObserver requestObserver, SparseArray result){this.result = result;
            this.requestObserver=requestObserver;}
        /**
         * The map is keyed by integers, and onPrint reads its entries 2 and 3 as the text to
         * encode in the printed QR code.
         */
        final SparseArray result;
        final Shop2ShopQrRequestObserver requestObserver;

        /**
         * Processing events are ignored, so nothing on the till changes until a later event
         * arrives.
         */
        @Override
        public void onProcessing(String data) {

        }

        @Override
        public void onComplete(String data) {
            try {
                // A reply that is not a JSON object throws here and is shown by the outer catch;
                // the display refresh and window dismissal after the catch still run.
                JsonObject jTX = JsonParser.parseString(data).getAsJsonObject();
                // Every field is read as a string, and the later isEmpty checks treat an empty
                // value as a field with nothing to report.
                String TXANID = ObjectJsonUtils.JSON_String(jTX,"TXANID");
                String SHOPCODE = ObjectJsonUtils.JSON_String(jTX,"SHOPCODE");
                String STATUS = ObjectJsonUtils.JSON_String(jTX,"STATUS");
                String STATUS_REASON = ObjectJsonUtils.JSON_String(jTX,"STATUS_REASON");
                String REFERENCE = ObjectJsonUtils.JSON_String(jTX,"REFERENCE");
                String DEVICESERIAL = ObjectJsonUtils.JSON_String(jTX,"DEVICESERIAL");
                String BASE_TXTP = ObjectJsonUtils.JSON_String(jTX,"BASE_TXTP");
                String BASE_DOCNO = ObjectJsonUtils.JSON_String(jTX,"BASE_DOCNO");
                String CO = ObjectJsonUtils.JSON_String(jTX,"CO");
                String BRANCH = ObjectJsonUtils.JSON_String(jTX,"BRANCH");
                String TILL = ObjectJsonUtils.JSON_String(jTX,"TILL");
                String BASE_DTO = ObjectJsonUtils.JSON_String(jTX,"BASE_DTO");
                String BASE_DEVICE = ObjectJsonUtils.JSON_String(jTX,"BASE_DEVICE");
                // A non-empty BASE_DOCNO is treated as already processed, so nothing is posted.
                // The return leaves the method early, so S2S_UpdatePaymentDocno below does not run
                // on this path. The displays and the SSE window are handled before returning.
                if (!BASE_DOCNO.isEmpty()){
                    //Transaction already processed
                    requestObserver.activity.runOnUiThread(()->{
                        // The message is HTML with one line per non-empty field, e.g. BASE_DOCNO
                        // 1001 and TILL 3 give a Document Number 1001 line, then a Transaction
                        // Till 3 line, with the others skipped.
                        String msg = "Transaction Already Processed.<br/>Document Number: <b>" + BASE_DOCNO + "</b>";
                        if (!BASE_TXTP.isEmpty()){
                            msg += "<br/>Transaction Type: <b>" + BASE_TXTP + "</b>";
                        }
                        if (!TILL.isEmpty()){
                            msg += "<br/>Transaction Till: <b>" + TILL + "</b>";
                        }
                        if (!CO.isEmpty()){
                            msg += "<br/>Transaction Company Code: <b>" + CO + "</b>";
                        }
                        if (!BRANCH.isEmpty()){
                            msg += "<br/>Transaction Branch Code: <b>" + BRANCH + "</b>";
                        }
                        if (!BASE_DEVICE.isEmpty()){
                            msg += "<br/>Transaction DEVICE: <b>" + BASE_DEVICE + "</b>";
                        }
                        if (!BASE_DTO.isEmpty()){
                            msg += "<br/>Transaction DTO: <b>" + BASE_DTO + "</b>";
                        }
                        // The tender total is recomputed and Process is run only when the user
                        // closes this dialog, so the document carries on from the payments already
                        // stored.
                        requestObserver.activity.curActivity.dlg.ErrorDialog(msg, new DialogUtils.ErrorDialogListener() {
                            @Override
                            public void onClose() {
                                try {
                                    double SUM = 0.0;
                                    // Sums the stored payments of the current document for this
                                    // tender type, e.g. lines of 50.00 and 25.50 put 75.50 into
                                    // the tender-total view.
                                    List<TempPayments> allPayments = requestObserver.activity.DOCDB.getDOCPayments(requestObserver.activity.curDocument.CO, requestObserver.activity.curDocument.BRANCH, requestObserver.activity.curDocument.TXTP, requestObserver.activity.curDocument.DocNo, requestObserver.sysTender.TENDERTYPE);
                                    for(TempPayments p: allPayments){
                                        SUM+=p.AMOUNT;
                                    }
                                    requestObserver.myTenderTotal.setText(Utils.formatDecimal(SUM));
                                    requestObserver.activity.setTendered();
                                    requestObserver.activity.RefreshMethod();
                                    requestObserver.activity.Process();
                                }catch (Exception e){
                                    Log.e("GENESIS-SYSTEMS", "Error", e);
                                }
                            }
                        });
                    });
                    // This runs at once on the calling thread without waiting for the dialog, so
                    // the SSE window is dismissed while the message may still be on screen.
                    requestObserver.activity.updateDisplays();
                    try {
                        // Unlike the dialog listeners, this checks only for null and not isShowing
                        // before dismissing, and any exception is logged.
                        if (requestObserver.activity.curActivity.SSE_WINDOW != null) {
                            requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
                        }
                    }catch (Exception e){
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                    return;
                }

                // PAYTIME must match yyyy/MM/dd HH:mm:ss; when the parse gives null, the current
                // time becomes the transaction date.
                Date PAYTIME = Utils.String2Date("yyyy/MM/dd HH:mm:ss",ObjectJsonUtils.JSON_String(jTX,"PAYTIME"));
                double AMOUNT = ObjectJsonUtils.JSON_Double(jTX,"AMOUNT");
                double FEEAMOUNT = ObjectJsonUtils.JSON_Double(jTX,"FEEAMOUNT");
                // The saved payment line holds the amount plus the fee, e.g. AMOUNT 100.00 and
                // FEEAMOUNT 2.50 give 102.50, while the amount and the fee are posted as two
                // separate entries.
                double newAmount = AMOUNT + FEEAMOUNT;
                Date tranDate;
                if (PAYTIME == null){tranDate = new Date();}else { tranDate = PAYTIME;}
                // The comparison ignores case, and every other status, including an empty one,
                // goes to the failure branch.
                if (STATUS.equalsIgnoreCase("SUCCEEDED")){
                    requestObserver.activity.PostCardAmount(AMOUNT, GENESIS.dateFormat.format(tranDate),"Shop2Shop Tx Amount", TXANID, REFERENCE, "QR_CODE");
                    requestObserver.activity.PostBankFee(FEEAMOUNT, GENESIS.dateFormat.format(tranDate),"Shop2Shop Fee",TXANID, REFERENCE, "QR_CODE");
                    // The new payment line follows the last existing line of the document
                    int lineNo = 0;
                    // This query omits the tender type used by the total queries, and the new
                    // number is the last returned entry's LINENO plus one, e.g. 1, 2, 3 give 4,
                    // while an empty list gives 1.
                    List<TempPayments> DOCPayments = requestObserver.activity.DOCDB.getDOCPayments(requestObserver.activity.curDocument.CO, requestObserver.activity.curDocument.BRANCH, requestObserver.activity.curDocument.TXTP, requestObserver.activity.curDocument.DocNo);
                    for(TempPayments OP: DOCPayments){lineNo = OP.LINENO;}
                    lineNo++;
                    TempPayments tP = new TempPayments();
                    tP.CASHUPNUMBER = String.valueOf(requestObserver.activity.curDocument.CashUpnumber);
                    tP.CO = requestObserver.activity.curDocument.CO;
                    tP.SOURCEBRANCH = requestObserver.activity.curDocument.BRANCH;
                    tP.BRANCH = requestObserver.activity.curDocument.BRANCH;
                    tP.ACCOUNT = requestObserver.activity.curDocument.Account;
                    tP.DOCNO = requestObserver.activity.curDocument.DocNo;
                    tP.TILLNO = requestObserver.activity.curDocument.TillNo;
                    tP.TXTP = requestObserver.activity.curDocument.TXTP;
                    tP.PAYCODE = requestObserver.sysTender.TENDERTYPE;
                    tP.LINENO = lineNo;
                    // The line amount is rounded to two places after the fee has been added.
                    tP.AMOUNT = Utils.sg_RoundTo(newAmount,2);
                    tP.CARDNO = "";
                    tP.CCEMVTC = "";
                    tP.CCEMVAID = "";
                    tP.CCEMVAppLabel = "Shop2Shop";
                    tP.CCEMVTSI = "";
                    tP.CCEMVTVR = "";
                    tP.CCPinStatement = "";
                    tP.CCTerminalID = DEVICESERIAL;
                    tP.CCAcceptorID = "";
                    tP.CCAuthID = "";
                    tP.CCMerchantID = SHOPCODE;
                    tP.CCMerchantRef = REFERENCE;
                    // CCPOSEntry receives the branch name and is left unset when there is no
                    // current branch.
                    if (requestObserver.activity.curBranch != null){tP.CCPOSEntry = requestObserver.activity.curBranch.BRName;}
                    tP.CCRRN = "";
                    tP.CCSessionID = "";
                    // TXANID is stored twice: as an int through String2Int, and as the original
                    // text in CCUUID.
                    tP.CCTxanID = Utils.String2Int(TXANID);
                    tP.CCUUID= TXANID;
                    tP.CARDNO = "";
                    tP.CARDBUDGET = 0;
                    tP.CARDNAME = "QRCODE";
                    tP.CARDCVC = "";
                    tP.CARDEXPDATE = "";
                    tP.CARDTYPE = "";
                    tP.Response = STATUS_REASON;
                    // If formatting fails, only TRANDATE is set again from the current time; any
                    // cash-up field already set keeps its value.
                    try {
                        tP.TRANDATE = GENESIS.dateFormat.format(tranDate);
                        tP.CASHUPDATE = GENESIS.dateFormat.format(tranDate);
                        tP.CASHUPTIME = GENESIS.timeFormat.format(tranDate);
                    }catch(Exception e){
                        tP.TRANDATE = GENESIS.dateFormat.format(new Date());
                    }
                    // The line is printed only after a successful save; a failed save tells the
                    // operator the money arrived but was not recorded.
                    if (requestObserver.activity.DOCDB.updateDOCPayments(tP)){
                        try {
                            requestObserver.activity.PrintingPayments(requestObserver.activity.curDocument, tP, STATUS, STATUS_REASON);
                        }catch (Exception e){
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        }
                    }else{
                        requestObserver.activity.runOnUiThread(()-> requestObserver.activity.curActivity.dlg.ErrorDialog("Payment was received but could not be saved. Please record it before continuing."));
                    }
                    // The total is recomputed whether or not the save succeeded, so after a failed
                    // save it does not include this payment.
                    requestObserver.activity.runOnUiThread(()->{
                        try {
                            double SUM = 0.0;
                            List<TempPayments> allPayments = requestObserver.activity.DOCDB.getDOCPayments(requestObserver.activity.curDocument.CO, requestObserver.activity.curDocument.BRANCH, requestObserver.activity.curDocument.TXTP, requestObserver.activity.curDocument.DocNo, requestObserver.sysTender.TENDERTYPE);
                            for(TempPayments p: allPayments){
                                SUM+=p.AMOUNT;
                            }
                            requestObserver.myTenderTotal.setText(Utils.formatDecimal(SUM));
                            requestObserver.activity.setTendered();
                            requestObserver.activity.RefreshMethod();
                            requestObserver.activity.Process();
                        }catch (Exception e){
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        }
                    });
                }else {
                    //Transaction Failed
                    requestObserver.activity.runOnUiThread(()->{
                        String msg = STATUS_REASON;
                        // An empty STATUS_REASON is replaced by a generic retry message.
                        if (msg.isEmpty()){msg = "Transaction Failed...Please Try Again!";}
                        try {
                            //Print Unsuccessful Payment
                            TempPayments tP = new TempPayments();
                            tP.CASHUPNUMBER = String.valueOf(requestObserver.activity.curDocument.CashUpnumber);
                            tP.CO = requestObserver.activity.curDocument.CO;
                            tP.SOURCEBRANCH = requestObserver.activity.curDocument.BRANCH;
                            tP.BRANCH = requestObserver.activity.curDocument.BRANCH;
                            tP.ACCOUNT = requestObserver.activity.curDocument.Account;
                            tP.DOCNO = requestObserver.activity.curDocument.DocNo;
                            tP.TILLNO = requestObserver.activity.curDocument.TillNo;
                            tP.TXTP = requestObserver.activity.curDocument.TXTP;
                            tP.PAYCODE = requestObserver.sysTender.TENDERTYPE;
                            tP.AMOUNT = Utils.sg_RoundTo(newAmount,2);
                            tP.CARDNO = "";
                            tP.CCEMVTC = "";
                            tP.CCEMVAID = "";
                            tP.CCEMVAppLabel = "Shop2Shop";
                            tP.CCEMVTSI = "";
                            tP.CCEMVTVR = "";
                            tP.CCPinStatement = "";
                            tP.CCTerminalID = DEVICESERIAL;
                            tP.CCAcceptorID = "";
                            tP.CCAuthID = "";
                            tP.CCMerchantID = SHOPCODE;
                            tP.CCMerchantRef = REFERENCE;
                            if (requestObserver.activity.curBranch != null){tP.CCPOSEntry = requestObserver.activity.curBranch.BRName;}
                            tP.CCRRN = "";
                            tP.CCSessionID = "";
                            tP.CCTxanID = Utils.String2Int(TXANID);
                            tP.CCUUID= TXANID;
                            tP.CARDNO = "";
                            tP.CARDBUDGET = 0;
                            tP.CARDNAME = "QRCODE";
                            tP.CARDCVC = "";
                            tP.CARDEXPDATE = "";
                            tP.CARDTYPE = "";
                            tP.Response = STATUS_REASON;
                            requestObserver.activity.PrintingPayments(requestObserver.activity.curDocument, tP, STATUS, STATUS_REASON);
                        }catch (Exception e){
                            Log.e("GENESIS-SYSTEMS", "Error", e);
                        }
                        // The payment error dialog is shown after the slip is attempted, even if
                        // printing threw, since that exception is only logged.
                        requestObserver.activity.curActivity.dlg.PaymentErrorDialog(msg, requestObserver.activity.mDB, new DialogUtils.PayDialogListenerCallback() {
                            @Override
                            public void onBypass(String data) {
                                try {
                                    // Bypass removes requestObserver.amnt from the document first, and the
                                    // total is refreshed only once that removal reports done.
                                    requestObserver.activity.RemoveAmount(requestObserver.amnt, new DialogUtils.RWBalanceCallBack(){
                                        @Override
                                        public void onDone(String data) {
                                            try{
                                                double SUM = 0.0;
                                                List<TempPayments> allPayments = requestObserver.activity.DOCDB.getDOCPayments(requestObserver.activity.curDocument.CO, requestObserver.activity.curDocument.BRANCH, requestObserver.activity.curDocument.TXTP, requestObserver.activity.curDocument.DocNo, requestObserver.sysTender.TENDERTYPE);
                                                for(TempPayments p: allPayments){
                                                    SUM+=p.AMOUNT;
                                                }
                                                requestObserver.myTenderTotal.setText(Utils.formatDecimal(SUM));
                                                requestObserver.activity.setTendered();
                                                requestObserver.activity.RefreshMethod();
                                                requestObserver.activity.Process();
                                            }catch (Exception e){
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }
                                        }
                                    });
                                }catch (Exception e){
                                    requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                }
                            }

                            @Override
                            public void onClose() {
                                double SUM = 0.0;
                                // Closing without a bypass recomputes the total from stored
                                // payments only, because the failed attempt was never saved.
                                List<TempPayments> allPayments = requestObserver.activity.DOCDB.getDOCPayments(requestObserver.activity.curDocument.CO, requestObserver.activity.curDocument.BRANCH, requestObserver.activity.curDocument.TXTP, requestObserver.activity.curDocument.DocNo, requestObserver.sysTender.TENDERTYPE);
                                for(TempPayments p: allPayments){
                                    SUM+=p.AMOUNT;
                                }
                                requestObserver.myTenderTotal.setText(Utils.formatDecimal(SUM));
                                requestObserver.activity.setTendered();
                                requestObserver.activity.RefreshMethod();
                                requestObserver.activity.Process();
                            }

                            @Override
                            public void onError(Throwable e) {
                                // An error from the dialog is only reported; the tender total is
                                // not recomputed on this path.
                                requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                            }
                        });
                    });
                }
                // Runs after both the success and failure branches to link TXANID to the current
                // document, till, company, branch and device; it is skipped on the early return or
                // when an earlier step throws.
                requestObserver.activity.payUtils.S2S_UpdatePaymentDocno(requestObserver.activity.mDB, GENESIS.CurrentProfile.S2SCODE, TXANID, requestObserver.activity.curDocument.TXTP, requestObserver.activity.curDocument.DocNo, requestObserver.activity.curDocument.TillNo, requestObserver.activity.curDocument.CO, requestObserver.activity.curDocument.BRANCH, GENESIS.DEVICE_ID);

            }catch (Exception e){
                // Any exception in the completion path, such as bad JSON or a database failure,
                // ends processing with a friendly error and skips the document-number update.
                requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
            // This is reached after a normal finish or a caught exception, so every path except
            // the early return, which does its own cleanup, refreshes the displays and dismisses
            // the window.
            requestObserver.activity.updateDisplays();
            try {
                if (requestObserver.activity.curActivity.SSE_WINDOW != null) {
                    requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
                }
            }catch (Exception e){
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }

        @Override
        public void onBypass(String data) {
            //Bypass
            try {
                // This follows the same bypass route as the dialog listeners, recording the
                // observer's amount and payment reference under the Shop2Shop label.
                requestObserver.activity.ByPass3rdParty(requestObserver.sysTender.TENDERTYPE, "Shop2Shop", "QRCODE", requestObserver.activity.PAY_REF, requestObserver.amnt, requestObserver.myTenderTotal);
            }catch (Exception e){
                requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
            }
        }

        @Override
        public void onClosed(String data) {
            // Closing the session refreshes the displays and dismisses the window, and no payment
            // line is written.
            requestObserver.activity.updateDisplays();
            try {
                if (requestObserver.activity.curActivity.SSE_WINDOW != null) {
                    requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
                }
            }catch (Exception e){
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }

        @Override
        public void onLCDRefreshURL(String data) {
            try {
                // The session's value is passed to showLCDQRcode so the LCD shows it as a QR code;
                // a failure there is only logged.
                requestObserver.activity.thirdPartyUtil.showLCDQRcode(data);
            }catch (Exception e){
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }

        @Override
        public void onError(String responseCode, String responseMessage) {
            // The response code is shown in bold ahead of the message, and each choice in this
            // dialog only logs, so nothing is posted or refreshed.
            requestObserver.activity.curActivity.dlg.PaymentErrorDialog("<b>[CODE:" + responseCode +"]</b> " + responseMessage, requestObserver.activity.mDB, new DialogUtils.PayDialogListenerCallback() {
                @Override
                public void onBypass(String data) {
                    Log.d("GENESIS-SYSTEMS", "S2S Bypassed: " + data);
                }

                @Override
                public void onClose() {
                    Log.d("GENESIS-SYSTEMS", "Closing...");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("GENESIS-SYSTEMS", "S2S Error: " + e);
                }
            });

        }

        @Override
        public void onPrint() {
            String qrcodeAdditionalInfo1 = Utils.Number_Map_String(result,2);
            String qrcodeAdditionalInfo2 = Utils.Number_Map_String(result,3);
            String qrViewData = "";
            // Entry 2 is used when it is non-empty, otherwise entry 3; if both are empty, the QR
            // text is empty.
            if (qrcodeAdditionalInfo1.isEmpty()){qrViewData = qrcodeAdditionalInfo2;}else{qrViewData = qrcodeAdditionalInfo1;}
            // The slip is built for the branch of the current document with the label Scan2Pay,
            // and the print job is named QRCODE_ followed by PAY_REF.
            StringBuilder stringBuilder = PrintUtil.QR_CODE_Slip(null, requestObserver.activity.mDB.getSysBranch(requestObserver.activity.curDocument.CO, requestObserver.activity.curDocument.BRANCH), qrViewData, "Scan2Pay", "");
            PrintUtil.Print(requestObserver.activity.curActivity, requestObserver.activity.myPrinter, stringBuilder, "QRCODE_" + requestObserver.activity.PAY_REF);
        }

        @Override
        public void onCancel(String data) {
            // Cancelling gets the same cleanup as closing and writes no payment.
            requestObserver.activity.updateDisplays();
            try {
                if (requestObserver.activity.curActivity.SSE_WINDOW != null) {
                    requestObserver.activity.curActivity.SSE_WINDOW.dismiss();
                }
            }catch (Exception e){
                Log.e("GENESIS-SYSTEMS", "Error", e);
            }
        }

        @Override
        public void onRetransmit() {
            // Restarts the check with the pay type, amount, tender, device and total view held by
            // the observer, plus the activity's current PAY_REF.
            requestObserver.activity.CheckShop2Shop(requestObserver.payType,requestObserver.amnt,requestObserver.sysTender,requestObserver.mDEVICE,requestObserver.myTenderTotal,requestObserver.activity.PAY_REF);
        }

        @Override
        public void onUpdateDisplay(String data) {
            requestObserver.activity.runOnUiThread(()->{
                try {
                    // The timer label is updated on the UI thread with the data rendered as HTML,
                    // and an empty string hides the label.
                    if (requestObserver.activity.curActivity.SSE_WINDOW_Message_timer != null) {
                        requestObserver.activity.curActivity.SSE_WINDOW_Message_timer.setText(Utils.fromHtml(data));
                        if (!data.isEmpty()) {
                            requestObserver.activity.curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
                        } else {
                            requestObserver.activity.curActivity.SSE_WINDOW_Message_timer.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception e){
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
            });
        }

        @Override
        public void onThrowable(Throwable error) {
            // An unexpected throwable gets a friendly message in the same payment error dialog,
            // whose handlers only log.
            requestObserver.activity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(error), requestObserver.activity.mDB, new DialogUtils.PayDialogListenerCallback() {
                @Override
                public void onBypass(String data) {
                    Log.d("GENESIS-SYSTEMS", "S2S Bypassed: " + data);
                }

                @Override
                public void onClose() {
                    Log.d("GENESIS-SYSTEMS", "Closing...");
                }

                @Override
                public void onError(Throwable e) {
                    Log.e("GENESIS-SYSTEMS", "S2S Error: " + e);
                }
            });


        }
    }
