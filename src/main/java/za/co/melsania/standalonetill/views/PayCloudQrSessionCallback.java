/*
 * Handles the events of one QR payment session for the till's current document and turns result
 * payloads into TempPayments records. A complete event whose STATUS is "2" appends a numbered
 * payment line through DOCDB, prints it with PrintingPayments, and then, on the UI thread, re-sums
 * the tender's saved payments into myTenderTotal before calling setTendered, RefreshMethod and
 * Process. A complete, cancel or close event with any other status builds the same record without
 * a line number and without saving it, prints it, and shows a failure dialog whose close re-sums
 * the totals. The other events print the QR slip, retry the request, bypass the provider, update
 * the message view, or show error dialogs. Every path reads document, database and dialog state at
 * the moment it runs, through requestObserver.activity.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Receives the events of one QR-code payment session for the current document. Activity state is
 * reached through requestObserver.activity, and tender, amount and total view come from the enclosing
 * listener. Every event therefore acts on whatever document is current when it arrives.
 */
class PayCloudQrSessionCallback implements SSE_CALLBACK {

        /**
         * Read only by onPrint, which takes key 3 as the QR value to print.
         */
        final SparseArray result;
        /**
         * The only route to the activity (database, current document, branch, printer, dialogs)
         * and to the tender captured for this request: payType, amnt, sysTender, mDEVICE and
         * myTenderTotal.
         */
        final PayCloudQrRequestObserver requestObserver;
        /**
         * result supplies the QR value for onPrint. requestObserver gives access to the activity and the
         * captured tender details.
         */
        PayCloudQrSessionCallback(final PayCloudQrRequestObserver requestObserver,final SparseArray result){
            // Both arguments must be non-null before any event arrives, because every callback
            // dereferences requestObserver without a check and onPrint dereferences result.
            this.result = result;
            this.requestObserver = requestObserver;
        }

        /**
         * Builds a slip from the QR value and the current document's branch record, then sends it
         * to the activity's printer. Nothing is stored, so printing twice produces two identical
         * slips.
         */
        @Override
        public void onPrint() {

            // Key 3 of the session result holds the value encoded on the slip.
            String QR_CODE = Utils.Number_Map_String(this.result, 3);

            // The branch record is looked up from curDocument's CO and BRANCH when the slip
            // prints. If the document changes between the request and the print, the slip shows
            // the new document's branch. "Scan2Pay" is passed as fixed slip text.
            StringBuilder sb = PrintUtil.QR_CODE_Slip(
                    null,
                    this.requestObserver.activity.mDB.getSysBranch(this.requestObserver.activity.curDocument.CO, this.requestObserver.activity.curDocument.BRANCH),
                    QR_CODE,
                    "Scan2Pay",
                    ""
                    );
            
            // The last argument joins "QRCODE_" with PAY_REF as it stands now. For example,
            // PAY_REF "1001" gives "QRCODE_1001".
            PrintUtil.Print(this.requestObserver.activity.curActivity, this.requestObserver.activity.myPrinter, sb, "QRCODE_" + this.requestObserver.activity.PAY_REF);
        }

        /**
         * Starts the request again by passing CheckShop2Shop the same pay type, amount, tender,
         * device and total view that the first attempt captured. PAY_REF is read fresh from the
         * activity rather than kept from the first attempt.
         */
        @Override
        public void onRetransmit() {
            this.requestObserver.activity.CheckShop2Shop(this.requestObserver.payType,this.requestObserver.amnt,this.requestObserver.sysTender,this.requestObserver.mDEVICE,this.requestObserver.myTenderTotal,this.requestObserver.activity.PAY_REF);
        }

        /**
         * The payload is not read. The bypass is built only from the captured tender type and
         * amount, the fixed labels "AddPay" and "QRCODE", and the activity's current PAY_REF.
         */
        @Override
        public void onBypass(String payload) {
            try {
                this.requestObserver.activity.ByPass3rdParty(this.requestObserver.sysTender.TENDERTYPE,"AddPay","QRCODE",this.requestObserver.activity.PAY_REF,this.requestObserver.amnt, this.requestObserver.myTenderTotal);
            } catch (Exception ex){
                // A failing bypass is shown to the cashier as a friendly error dialog and goes no
                // further back into the session.
                this.requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }

        }

        /**
         * Views may be changed only on the Android UI thread, so the update is posted with
         * runOnUiThread instead of being applied on the event's own thread.
         */
        @Override
        public void onUpdateDisplay(String msg) {
            this.requestObserver.activity.runOnUiThread(() -> {
                try {
                    // A message view that does not exist skips the update without an error.
                    if (this.requestObserver.activity.curActivity.SSE_WINDOW_Message_timer != null) {

                        this.requestObserver.activity.curActivity.SSE_WINDOW_Message_timer.setText(Utils.fromHtml(msg));

                        // An empty message hides the view with GONE, which also frees its layout
                        // space. Any other text shows the view. A null msg throws inside the try
                        // and is only logged.
                        if (!msg.isEmpty()) {
                            this.requestObserver.activity.curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
                        } else {
                            this.requestObserver.activity.curActivity.SSE_WINDOW_Message_timer.setVisibility(View.GONE);
                        }
                    }
                }catch (Exception ex){
                    Log.e("GENESIS-SYSTEMS","Error",ex);
                }
            });

        }

        /**
         * Parses the final payload and either records the payment or reports the failure. Any
         * exception before the UI work is posted becomes a friendly error dialog, and
         * updateDisplays runs in every case except the unsaved-payment return.
         */
        @Override
        public void onComplete(String completePayload) {

            try {
                // The payload must be a JSON object. Malformed text or a JSON array throws
                // straight into the outer catch, and no payment row is written.
                JsonObject paymentObject = JsonParser.parseString(completePayload).getAsJsonObject();

                String TRANSNO = ObjectJsonUtils.JSON_String(paymentObject,"TRANSNO");
                // Several payload keys land in variables with other names. MERCHANT_NO is stored
                // as PAY_PLATFORM and later becomes CCMerchantID.
                String PAY_PLATFORM = ObjectJsonUtils.JSON_String(paymentObject,"MERCHANT_NO");

                String MERCHANT_ORDER_NO = ObjectJsonUtils.JSON_String(paymentObject,"MERCHANT_ORDER_NO");
                String CHANNEL_ORDER_NO = ObjectJsonUtils.JSON_String(paymentObject,"STORE_NO");
                String STATUS = ObjectJsonUtils.JSON_String(paymentObject,"STATUS");
                String PAY_MERCHANT = ObjectJsonUtils.JSON_String(paymentObject,"REF_NO");
                String TERMINAL_SN = ObjectJsonUtils.JSON_String(paymentObject,"TERMINAL_SN");
                String PAY_ACCOUNT_ID = ObjectJsonUtils.JSON_String(paymentObject,"PAY_USER_ACCOUNT_ID");
                String PAY_CHANNEL_TRANSNO = ObjectJsonUtils.JSON_String(paymentObject,"PAY_CHANNEL_TRANS_NO");
                String PAY_FLOW = ObjectJsonUtils.JSON_String(paymentObject,"METHOD");
                String HTTP_REQUEST_ID = ObjectJsonUtils.JSON_String(paymentObject,"HTTP_REQUEST_ID");
                String PAYMETHOD = ObjectJsonUtils.JSON_String(paymentObject,"PAY_METHOD");
                String AID = ObjectJsonUtils.JSON_String(paymentObject,"APP_ID");
                String PAY_SCENARIO = ObjectJsonUtils.JSON_String(paymentObject,"PAY_SCENARIO");
                String AUTH_NO = ObjectJsonUtils.JSON_String(paymentObject,"AUTH_NO");
                String PRICE_CURRENCY = ObjectJsonUtils.JSON_String(paymentObject,"PRICE_CURRENCY");
                String TRANS_ERROR = ObjectJsonUtils.JSON_String(paymentObject,"TRANS_ERROR");
                String TRANS_ERROR_MSG = ObjectJsonUtils.JSON_String(paymentObject,"TRANS_ERROR_MSG");
                String PAYTIME = ObjectJsonUtils.JSON_String(paymentObject,"PAYTIME");
                // PAID_AMOUNT is taken as the provider reports it. It is never compared with the
                // requested amnt, so a partial payment is recorded at the reported value.
                double PAIDAMT = ObjectJsonUtils.JSON_Double(paymentObject,"PAID_AMOUNT");
                long TIMESTAMP = ObjectJsonUtils.JSON_Long(paymentObject,"TIMESTAMP");

                // The payment time tries three sources in turn. It parses PAYTIME as "yyyy/MM/dd
                // HH:mm:ss"; if that gives no date and TIMESTAMP is positive, it uses TIMESTAMP as
                // epoch milliseconds; otherwise it uses the current time. So pTime is never null
                // after this block.
                Date pTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss",PAYTIME);

                if (pTime == null && TIMESTAMP > 0) {
                    try {pTime = new Date(TIMESTAMP);} catch (Exception ext) {Log.e("GENESIS-SYSTEMS","Error", ext);  }
                }

                if (pTime == null) {pTime = new Date();}

                // Only a STATUS equal to "2" (compared case-insensitively) takes the saving
                // branch. Any other value, including an empty one, goes to the failure branch.
                boolean pOK = STATUS.equalsIgnoreCase("2");

                if (pOK) {

                    int LINENO = 0;

                    // The new payment line follows the last existing line of the document
                    for (TempPayments tp : this.requestObserver.activity.DOCDB.getDOCPayments(this.requestObserver.activity.curDocument.CO, this.requestObserver.activity.curDocument.BRANCH, this.requestObserver.activity.curDocument.TXTP, this.requestObserver.activity.curDocument.DocNo)) {
                        // LINENO ends up as the value from the last row in iteration order, not
                        // the largest value, so line numbering depends on the order getDOCPayments
                        // returns.
                        LINENO = tp.LINENO;
                    }

                    // With no existing payments the loop leaves 0 and the new line becomes 1. If
                    // the last row returned has LINENO 3, the new line is 4.
                    LINENO = LINENO + 1;

                    // Every key field is copied from curDocument as it is when the event arrives,
                    // so the payment attaches to whatever document is current at that moment.
                    TempPayments tempPayment = new TempPayments();

                    tempPayment.CASHUPNUMBER = String.valueOf(this.requestObserver.activity.curDocument.CashUpnumber);
                    tempPayment.CO = this.requestObserver.activity.curDocument.CO;
                    tempPayment.SOURCEBRANCH = this.requestObserver.activity.curDocument.BRANCH;
                    tempPayment.BRANCH = this.requestObserver.activity.curDocument.BRANCH;
                    tempPayment.ACCOUNT = this.requestObserver.activity.curDocument.Account;
                    tempPayment.DOCNO = this.requestObserver.activity.curDocument.DocNo;
                    tempPayment.TILLNO = this.requestObserver.activity.curDocument.TillNo;
                    tempPayment.TXTP = this.requestObserver.activity.curDocument.TXTP;
                    tempPayment.PAYCODE = this.requestObserver.sysTender.TENDERTYPE;
                    tempPayment.LINENO = LINENO;
                    // The amount is rounded to two decimals with Utils.sg_RoundTo before it is
                    // saved and before it counts toward the tender total.
                    tempPayment.AMOUNT = Utils.sg_RoundTo(PAIDAMT, 2);

                    tempPayment.CARDNO = PAY_ACCOUNT_ID;

                    tempPayment.CCEMVTC = "";
                    // APP_ID fills the EMV AID field. The app label is fixed as "AddPay", the same
                    // label onBypass passes to ByPass3rdParty.
                    tempPayment.CCEMVAID = AID;
                    tempPayment.CCEMVAppLabel = "AddPay";
                    tempPayment.CCEMVTSI = "";
                    tempPayment.CCEMVTVR = "";
                    tempPayment.CCPinStatement = "";
                    // The provider's identifiers fill the card-transaction fields: TERMINAL_SN
                    // goes to CCTerminalID, AUTH_NO to CCAuthID, MERCHANT_NO to CCMerchantID and
                    // MERCHANT_ORDER_NO to CCMerchantRef.
                    tempPayment.CCTerminalID = TERMINAL_SN;
                    tempPayment.CCAcceptorID = "";

                    tempPayment.CCAuthID = AUTH_NO;
                    tempPayment.CCMerchantID = PAY_PLATFORM;
                    tempPayment.CCMerchantRef = MERCHANT_ORDER_NO;

                    // When no branch is loaded, CCPOSEntry keeps whatever default TempPayments
                    // gives it.
                    if (this.requestObserver.activity.curBranch != null) {tempPayment.CCPOSEntry = this.requestObserver.activity.curBranch.BRName;}

                    tempPayment.CCRRN = "";
                    tempPayment.CCSessionID = "";
                    // Utils.String2Int turns TRANSNO into the numeric transaction id. CCUUID below
                    // keeps the full string identifier.
                    tempPayment.CCTxanID = Utils.String2Int(TRANSNO);

                    //
                    //Prefer the channel transaction number, fall back to TRANSNO
                    //
                    if (!PAY_CHANNEL_TRANSNO.isEmpty()) {
                        tempPayment.CCUUID = PAY_CHANNEL_TRANSNO;
                    } else {
                        tempPayment.CCUUID = TRANSNO;
                    }



                    //
                    //Card Details CARDTYPE CARDNO CARDBUDGET CARDNAME CARDCVC CARDEXPDATE
                    //
                    tempPayment.CARDNO = "";
                    tempPayment.CARDBUDGET = 0;
                    // "QRCODE" as the card name and PAY_METHOD as the card type mark this row as a
                    // QR payment, not a card swipe.
                    tempPayment.CARDNAME = "QRCODE";
                    tempPayment.CARDCVC = "";
                    tempPayment.CARDEXPDATE = "";
                    tempPayment.CARDTYPE = PAYMETHOD;
                    // Response carries TRANS_ERROR_MSG even on success, so whatever message the
                    // provider sent is stored with the row.
                    tempPayment.Response = TRANS_ERROR_MSG;

                    //
                    //Transaction Details
                    //
                    try {
                        // All three date fields come from the same pTime. If formatting fails,
                        // only TRANDATE is refilled with the current date, and CASHUPDATE and
                        // CASHUPTIME keep whatever they held before.
                        tempPayment.TRANDATE = GENESIS.dateFormat.format(pTime);
                        tempPayment.CASHUPDATE = GENESIS.dateFormat.format(pTime);
                        tempPayment.CASHUPTIME = GENESIS.timeFormat.format(pTime);
                    } catch (Exception tdex) {
                        tempPayment.TRANDATE = GENESIS.dateFormat.format(new Date());
                    }


                    // The payment is written to the document store here. The boolean result
                    // decides whether the row is printed and the totals are refreshed, or the
                    // cashier is warned.
                    boolean added = this.requestObserver.activity.DOCDB.updateDOCPayments(tempPayment);

                    if (added) {

                        try {
                            // A printing failure is only logged. The saved row stays, and the
                            // totals below are still recomputed.
                            this.requestObserver.activity.PrintingPayments(this.requestObserver.activity.curDocument, tempPayment, TRANS_ERROR, TRANS_ERROR_MSG);
                        } catch (Exception acex) {
                            Log.e("GENESIS-SYSTEMS","Error", acex);
                        }
                    } else {
                        // The warning is posted to the UI thread. updateDisplays runs here because
                        // the return skips the call at the end of the method, and it also skips
                        // the total recomputation.
                        this.requestObserver.activity.runOnUiThread(() -> this.requestObserver.activity.curActivity.dlg.ErrorDialog("Payment was received but could not be saved. Please record it before continuing."));
                        this.requestObserver.activity.updateDisplays();
                        return;
                    }

                    // The total view and the activity's tender state are changed on the UI thread.
                    // They run after the new row has been saved.
                    this.requestObserver.activity.runOnUiThread(() -> {
                        try {
                            double docamount =0;

                            // Only payments with this tender's TENDERTYPE are summed. For example,
                            // saved rows of 50.00 and 25.50 give 75.50, which formatDecimal writes
                            // into myTenderTotal.
                            for (TempPayments tp : this.requestObserver.activity.DOCDB.getDOCPayments(this.requestObserver.activity.curDocument.CO, this.requestObserver.activity.curDocument.BRANCH, this.requestObserver.activity.curDocument.TXTP, this.requestObserver.activity.curDocument.DocNo,this.requestObserver.sysTender.TENDERTYPE)){
                                docamount = docamount + tp.AMOUNT;
                            }

                            this.requestObserver.myTenderTotal.setText(Utils.formatDecimal(docamount));
                            // setTendered, RefreshMethod and Process run in this order after the
                            // total field already shows the new sum.
                            this.requestObserver.activity.setTendered();
                            this.requestObserver.activity.RefreshMethod();
                            this.requestObserver.activity.Process();
                        } catch (Exception ex1) {
                            Log.e("GENESIS-SYSTEMS","Error", ex1);
                        }
                    });

                } else {

                    // Failure path: the whole record is built and printed on the UI thread. It has
                    // no LINENO and no dates, and it is never saved through DOCDB, so the tender
                    // total is unchanged by it.
                    this.requestObserver.activity.runOnUiThread(() -> {

                        try {

                            TempPayments tempPayment = new TempPayments();

                            tempPayment.CASHUPNUMBER = String.valueOf(this.requestObserver.activity.curDocument.CashUpnumber);
                            tempPayment.CO = this.requestObserver.activity.curDocument.CO;
                            tempPayment.SOURCEBRANCH = this.requestObserver.activity.curDocument.BRANCH;
                            tempPayment.BRANCH = this.requestObserver.activity.curDocument.BRANCH;
                            tempPayment.ACCOUNT = this.requestObserver.activity.curDocument.Account;
                            tempPayment.DOCNO = this.requestObserver.activity.curDocument.DocNo;
                            tempPayment.TILLNO = this.requestObserver.activity.curDocument.TillNo;
                            tempPayment.TXTP = this.requestObserver.activity.curDocument.TXTP;
                            tempPayment.PAYCODE = this.requestObserver.sysTender.TENDERTYPE;
                            tempPayment.AMOUNT = Utils.sg_RoundTo(PAIDAMT, 2);

                            tempPayment.CARDNO = PAY_ACCOUNT_ID;

                            tempPayment.CCEMVTC = "";
                            tempPayment.CCEMVAID = AID;
                            tempPayment.CCEMVAppLabel = "AddPay";
                            tempPayment.CCEMVTSI = "";
                            tempPayment.CCEMVTVR = "";
                            tempPayment.CCPinStatement = "";
                            tempPayment.CCTerminalID = TERMINAL_SN;
                            tempPayment.CCAcceptorID = "";

                            tempPayment.CCAuthID = AUTH_NO;
                            tempPayment.CCMerchantID = PAY_PLATFORM;
                            tempPayment.CCMerchantRef = MERCHANT_ORDER_NO;

                            if (this.requestObserver.activity.curBranch != null) {
                                tempPayment.CCPOSEntry = this.requestObserver.activity.curBranch.BRName;
                            }

                            tempPayment.CCRRN = "";
                            tempPayment.CCSessionID = "";
                            tempPayment.CCTxanID = Utils.String2Int(TRANSNO);

                            //
                            //Prefer the channel transaction number, fall back to TRANSNO
                            //
                            if (!PAY_CHANNEL_TRANSNO.isEmpty()) {
                                tempPayment.CCUUID = PAY_CHANNEL_TRANSNO;
                            } else {
                                tempPayment.CCUUID = TRANSNO;
                            }

                            //
                            //Card Details CARDTYPE CARDNO CARDBUDGET CARDNAME CARDCVC CARDEXPDATE
                            //
                            tempPayment.CARDNO = "";
                            tempPayment.CARDBUDGET = 0;
                            tempPayment.CARDNAME = "QRCODE";
                            tempPayment.CARDCVC = "";
                            tempPayment.CARDEXPDATE = "";
                            tempPayment.CARDTYPE = PAYMETHOD;
                            tempPayment.Response = TRANS_ERROR_MSG;

                            // Printing, with the provider's error code and message, is the only
                            // use of the unsaved record.
                            this.requestObserver.activity.PrintingPayments(this.requestObserver.activity.curDocument,tempPayment,TRANS_ERROR,TRANS_ERROR_MSG);


                        } catch (Exception acex) {
                            Log.e("GENESIS-SYSTEMS","Error", acex);
                        }

                        // The not-paid dialog gets the tender, amount and total view. Its onClose
                        // reaches the activity through the listener's session reference and
                        // repeats the tender re-sum, setTendered, RefreshMethod and Process from
                        // the success path.
                        this.requestObserver.activity.curActivity.dlg.PaymentErrorDialog("Transaction Failed...Please Try Again!", this.requestObserver.activity.mDB, new PayCloudQrNotPaidDialogListener(this, this.requestObserver.sysTender, this.requestObserver.amnt, this.requestObserver.myTenderTotal) { @Override public void onClose() {
                            try {
                                double docamount =0;

                                for (TempPayments tp : session.requestObserver.activity.DOCDB.getDOCPayments(session.requestObserver.activity.curDocument.CO, session.requestObserver.activity.curDocument.BRANCH, session.requestObserver.activity.curDocument.TXTP, session.requestObserver.activity.curDocument.DocNo,session.requestObserver.sysTender.TENDERTYPE)){
                                    docamount = docamount + tp.AMOUNT;
                                }

                                session.requestObserver.myTenderTotal.setText(Utils.formatDecimal(docamount));
                                session.requestObserver.activity.setTendered();
                                session.requestObserver.activity.RefreshMethod();
                                session.requestObserver.activity.Process();
                            } catch (Exception ex1) {
                                Log.e("GENESIS-SYSTEMS","Error", ex1);
                            }
                        }});

                    });
                }

            } catch (Exception ex) {
                // Exceptions thrown before any UI work is posted end here. Work already posted to
                // the UI thread still runs.
                this.requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }

            // Runs after either branch and after the catch. Because the UI work is posted, the
            // displays may refresh before the new total is written.
            this.requestObserver.activity.updateDisplays();
        }

        /**
         * Handles a cancellation payload with the same parsing as onComplete. Only a STATUS other
         * than "2" prints a failure record and shows a dialog; a cancel that carries "2" only
         * refreshes the displays.
         */
        @Override
        public void onCancel(String completePayload) {

            try {
                // A payload that is not a JSON object throws to the outer catch and shows a
                // friendly error. No record is printed.
                JsonObject paymentObject = JsonParser.parseString(completePayload).getAsJsonObject();

                String TRANSNO = ObjectJsonUtils.JSON_String(paymentObject,"TRANSNO");
                String PAY_PLATFORM = ObjectJsonUtils.JSON_String(paymentObject,"MERCHANT_NO");

                String MERCHANT_ORDER_NO = ObjectJsonUtils.JSON_String(paymentObject,"MERCHANT_ORDER_NO");
                String CHANNEL_ORDER_NO = ObjectJsonUtils.JSON_String(paymentObject,"STORE_NO");
                String STATUS = ObjectJsonUtils.JSON_String(paymentObject,"STATUS");
                String PAY_MERCHANT = ObjectJsonUtils.JSON_String(paymentObject,"REF_NO");
                String TERMINAL_SN = ObjectJsonUtils.JSON_String(paymentObject,"TERMINAL_SN");
                String PAY_ACCOUNT_ID = ObjectJsonUtils.JSON_String(paymentObject,"PAY_USER_ACCOUNT_ID");
                String PAY_CHANNEL_TRANSNO = ObjectJsonUtils.JSON_String(paymentObject,"PAY_CHANNEL_TRANS_NO");
                String PAY_FLOW = ObjectJsonUtils.JSON_String(paymentObject,"METHOD");
                String HTTP_REQUEST_ID = ObjectJsonUtils.JSON_String(paymentObject,"HTTP_REQUEST_ID");
                String PAYMETHOD = ObjectJsonUtils.JSON_String(paymentObject,"PAY_METHOD");
                String AID = ObjectJsonUtils.JSON_String(paymentObject,"APP_ID");
                String PAY_SCENARIO = ObjectJsonUtils.JSON_String(paymentObject,"PAY_SCENARIO");
                String AUTH_NO = ObjectJsonUtils.JSON_String(paymentObject,"AUTH_NO");
                String PRICE_CURRENCY = ObjectJsonUtils.JSON_String(paymentObject,"PRICE_CURRENCY");
                String TRANS_ERROR = ObjectJsonUtils.JSON_String(paymentObject,"TRANS_ERROR");
                String TRANS_ERROR_MSG = ObjectJsonUtils.JSON_String(paymentObject,"TRANS_ERROR_MSG");
                String PAYTIME = ObjectJsonUtils.JSON_String(paymentObject,"PAYTIME");
                double PAIDAMT = ObjectJsonUtils.JSON_Double(paymentObject,"PAID_AMOUNT");
                long TIMESTAMP = ObjectJsonUtils.JSON_Long(paymentObject,"TIMESTAMP");

                Date pTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss",PAYTIME);

                if (pTime == null && TIMESTAMP > 0) {
                    try {pTime = new Date(TIMESTAMP);} catch (Exception ext) {Log.e("GENESIS-SYSTEMS","Error", ext); }
                }

                if (pTime == null) {pTime = new Date();}

                // Uses the same "2" test as onComplete, here only to decide whether the failure
                // path runs.
                boolean pOK = STATUS.equalsIgnoreCase("2");

                if (!pOK) {

                    // The failure record is built on the UI thread and handed to PrintingPayments.
                    // Like the failure path in onComplete, it is printed but never saved.
                    this.requestObserver.activity.runOnUiThread(() -> {

                        try {

                            TempPayments tempPayment = new TempPayments();

                            tempPayment.CASHUPNUMBER = String.valueOf(this.requestObserver.activity.curDocument.CashUpnumber);
                            tempPayment.CO = this.requestObserver.activity.curDocument.CO;
                            tempPayment.SOURCEBRANCH = this.requestObserver.activity.curDocument.BRANCH;
                            tempPayment.BRANCH = this.requestObserver.activity.curDocument.BRANCH;
                            tempPayment.ACCOUNT = this.requestObserver.activity.curDocument.Account;
                            tempPayment.DOCNO = this.requestObserver.activity.curDocument.DocNo;
                            tempPayment.TILLNO = this.requestObserver.activity.curDocument.TillNo;
                            tempPayment.TXTP = this.requestObserver.activity.curDocument.TXTP;
                            tempPayment.PAYCODE = this.requestObserver.sysTender.TENDERTYPE;
                            tempPayment.AMOUNT = Utils.sg_RoundTo(PAIDAMT, 2);

                            tempPayment.CARDNO = PAY_ACCOUNT_ID;

                            tempPayment.CCEMVTC = "";
                            tempPayment.CCEMVAID = AID;
                            tempPayment.CCEMVAppLabel = "AddPay";
                            tempPayment.CCEMVTSI = "";
                            tempPayment.CCEMVTVR = "";
                            tempPayment.CCPinStatement = "";
                            tempPayment.CCTerminalID = TERMINAL_SN;
                            tempPayment.CCAcceptorID = "";

                            tempPayment.CCAuthID = AUTH_NO;
                            tempPayment.CCMerchantID = PAY_PLATFORM;
                            tempPayment.CCMerchantRef = MERCHANT_ORDER_NO;

                            if (this.requestObserver.activity.curBranch != null) {
                                tempPayment.CCPOSEntry = this.requestObserver.activity.curBranch.BRName;
                            }

                            tempPayment.CCRRN = "";
                            tempPayment.CCSessionID = "";
                            tempPayment.CCTxanID = Utils.String2Int(TRANSNO);

                            //
                            //Prefer the channel transaction number, fall back to TRANSNO
                            //
                            if (!PAY_CHANNEL_TRANSNO.isEmpty()) {
                                tempPayment.CCUUID = PAY_CHANNEL_TRANSNO;
                            } else {
                                tempPayment.CCUUID = TRANSNO;
                            }


                            //
                            //Card Details CARDTYPE CARDNO CARDBUDGET CARDNAME CARDCVC CARDEXPDATE
                            //
                            tempPayment.CARDNO = "";
                            tempPayment.CARDBUDGET = 0;
                            tempPayment.CARDNAME = "QRCODE";
                            tempPayment.CARDCVC = "";
                            tempPayment.CARDEXPDATE = "";
                            tempPayment.CARDTYPE = PAYMETHOD;
                            tempPayment.Response = TRANS_ERROR_MSG;

                            // Printing errors are logged, and the failure dialog below still
                            // appears.
                            this.requestObserver.activity.PrintingPayments(this.requestObserver.activity.curDocument, tempPayment, TRANS_ERROR, TRANS_ERROR_MSG);


                        } catch (Exception acex) {
                            Log.e("GENESIS-SYSTEMS", "Error",acex);
                        }

                        // The cast selects the ErrorDialog overload that takes a close listener.
                        // On close, the listener re-sums this tender's saved payments into
                        // myTenderTotal, then calls setTendered, RefreshMethod and Process.
                        this.requestObserver.activity.curActivity.dlg.ErrorDialog("Transaction Failed...Please Try Again!", (DialogUtils.ErrorDialogListener) () -> {
                            try {
                                double docamount =0;

                                for (TempPayments tp : this.requestObserver.activity.DOCDB.getDOCPayments(this.requestObserver.activity.curDocument.CO, this.requestObserver.activity.curDocument.BRANCH, this.requestObserver.activity.curDocument.TXTP, this.requestObserver.activity.curDocument.DocNo,this.requestObserver.sysTender.TENDERTYPE)){
                                    docamount = docamount + tp.AMOUNT;
                                }

                                this.requestObserver.myTenderTotal.setText(Utils.formatDecimal(docamount));
                                this.requestObserver.activity.setTendered();
                                this.requestObserver.activity.RefreshMethod();
                                this.requestObserver.activity.Process();
                            } catch (Exception ex1) {
                                Log.e("GENESIS-SYSTEMS","Error", ex1);
                            }
                        });
                    });
                }

            } catch (Exception ex) {
                this.requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }

            // Runs whatever the status and even after a parse error. The posted dialog may appear
            // after this refresh.
            this.requestObserver.activity.updateDisplays();
        }

        /**
         * Handles a session-closed payload with the same parsing, status test and unsaved failure
         * record as onCancel.
         */
        @Override
        public void onClosed(String completePayload) {

            try {
                JsonObject paymentObject = JsonParser.parseString(completePayload).getAsJsonObject();

                String TRANSNO = ObjectJsonUtils.JSON_String(paymentObject,"TRANSNO");
                String PAY_PLATFORM = ObjectJsonUtils.JSON_String(paymentObject,"MERCHANT_NO");

                String MERCHANT_ORDER_NO = ObjectJsonUtils.JSON_String(paymentObject,"MERCHANT_ORDER_NO");
                String CHANNEL_ORDER_NO = ObjectJsonUtils.JSON_String(paymentObject,"STORE_NO");
                String STATUS = ObjectJsonUtils.JSON_String(paymentObject,"STATUS");
                String PAY_MERCHANT = ObjectJsonUtils.JSON_String(paymentObject,"REF_NO");
                String TERMINAL_SN = ObjectJsonUtils.JSON_String(paymentObject,"TERMINAL_SN");
                String PAY_ACCOUNT_ID = ObjectJsonUtils.JSON_String(paymentObject,"PAY_USER_ACCOUNT_ID");
                String PAY_CHANNEL_TRANSNO = ObjectJsonUtils.JSON_String(paymentObject,"PAY_CHANNEL_TRANS_NO");
                String PAY_FLOW = ObjectJsonUtils.JSON_String(paymentObject,"METHOD");
                String HTTP_REQUEST_ID = ObjectJsonUtils.JSON_String(paymentObject,"HTTP_REQUEST_ID");
                String PAYMETHOD = ObjectJsonUtils.JSON_String(paymentObject,"PAY_METHOD");
                String AID = ObjectJsonUtils.JSON_String(paymentObject,"APP_ID");
                String PAY_SCENARIO = ObjectJsonUtils.JSON_String(paymentObject,"PAY_SCENARIO");
                String AUTH_NO = ObjectJsonUtils.JSON_String(paymentObject,"AUTH_NO");
                String PRICE_CURRENCY = ObjectJsonUtils.JSON_String(paymentObject,"PRICE_CURRENCY");
                String TRANS_ERROR = ObjectJsonUtils.JSON_String(paymentObject,"TRANS_ERROR");
                String TRANS_ERROR_MSG = ObjectJsonUtils.JSON_String(paymentObject,"TRANS_ERROR_MSG");
                String PAYTIME = ObjectJsonUtils.JSON_String(paymentObject,"PAYTIME");
                double PAIDAMT = ObjectJsonUtils.JSON_Double(paymentObject,"PAID_AMOUNT");
                long TIMESTAMP = ObjectJsonUtils.JSON_Long(paymentObject,"TIMESTAMP");

                Date pTime = Utils.String2Date("yyyy/MM/dd HH:mm:ss",PAYTIME);

                if (pTime == null && TIMESTAMP > 0) {
                    try {pTime = new Date(TIMESTAMP);} catch (Exception ext) {Log.e("GENESIS-SYSTEMS","Error", ext); }
                }

                if (pTime == null) {pTime = new Date();}

                boolean pOK = STATUS.equalsIgnoreCase("2");

                // A close whose STATUS is "2" prints nothing, shows no dialog, and only refreshes
                // the displays below.
                if (!pOK) {

                    this.requestObserver.activity.runOnUiThread(() -> {

                        try {

                            TempPayments tempPayment = new TempPayments();

                            tempPayment.CASHUPNUMBER = String.valueOf(this.requestObserver.activity.curDocument.CashUpnumber);
                            tempPayment.CO = this.requestObserver.activity.curDocument.CO;
                            tempPayment.SOURCEBRANCH = this.requestObserver.activity.curDocument.BRANCH;
                            tempPayment.BRANCH = this.requestObserver.activity.curDocument.BRANCH;
                            tempPayment.ACCOUNT = this.requestObserver.activity.curDocument.Account;
                            tempPayment.DOCNO = this.requestObserver.activity.curDocument.DocNo;
                            tempPayment.TILLNO = this.requestObserver.activity.curDocument.TillNo;
                            tempPayment.TXTP = this.requestObserver.activity.curDocument.TXTP;
                            tempPayment.PAYCODE = this.requestObserver.sysTender.TENDERTYPE;
                            tempPayment.AMOUNT = Utils.sg_RoundTo(PAIDAMT, 2);

                            tempPayment.CARDNO = PAY_ACCOUNT_ID;

                            tempPayment.CCEMVTC = "";
                            tempPayment.CCEMVAID = AID;
                            tempPayment.CCEMVAppLabel = "AddPay";
                            tempPayment.CCEMVTSI = "";
                            tempPayment.CCEMVTVR = "";
                            tempPayment.CCPinStatement = "";
                            tempPayment.CCTerminalID = TERMINAL_SN;
                            tempPayment.CCAcceptorID = "";

                            tempPayment.CCAuthID = AUTH_NO;
                            tempPayment.CCMerchantID = PAY_PLATFORM;
                            tempPayment.CCMerchantRef = MERCHANT_ORDER_NO;

                            if (this.requestObserver.activity.curBranch != null) {
                                tempPayment.CCPOSEntry = this.requestObserver.activity.curBranch.BRName;
                            }

                            tempPayment.CCRRN = "";
                            tempPayment.CCSessionID = "";
                            tempPayment.CCTxanID = Utils.String2Int(TRANSNO);

                            //
                            //Prefer the channel transaction number, fall back to TRANSNO
                            //
                            if (!PAY_CHANNEL_TRANSNO.isEmpty()) {
                                tempPayment.CCUUID = PAY_CHANNEL_TRANSNO;
                            } else {
                                tempPayment.CCUUID = TRANSNO;
                            }


                            //
                            //Card Details CARDTYPE CARDNO CARDBUDGET CARDNAME CARDCVC CARDEXPDATE
                            //
                            tempPayment.CARDNO = "";
                            tempPayment.CARDBUDGET = 0;
                            tempPayment.CARDNAME = "QRCODE";
                            tempPayment.CARDCVC = "";
                            tempPayment.CARDEXPDATE = "";
                            tempPayment.CARDTYPE = PAYMETHOD;
                            tempPayment.Response = TRANS_ERROR_MSG;

                            // The record carries TRANS_ERROR and TRANS_ERROR_MSG to the printout,
                            // and Response holds the same message.
                            this.requestObserver.activity.PrintingPayments(this.requestObserver.activity.curDocument, tempPayment, TRANS_ERROR, TRANS_ERROR_MSG);


                        } catch (Exception acex) {
                            Log.e("GENESIS-SYSTEMS", "Error",acex);
                        }

                        // On close, the listener re-sums this tender's saved payments into
                        // myTenderTotal and calls setTendered.
                        this.requestObserver.activity.curActivity.dlg.ErrorDialog("Transaction Failed...Please Try Again!", (DialogUtils.ErrorDialogListener) () -> {
                            try {
                                double docamount =0;

                                for (TempPayments tp : this.requestObserver.activity.DOCDB.getDOCPayments(this.requestObserver.activity.curDocument.CO, this.requestObserver.activity.curDocument.BRANCH, this.requestObserver.activity.curDocument.TXTP, this.requestObserver.activity.curDocument.DocNo,this.requestObserver.sysTender.TENDERTYPE)){
                                    docamount = docamount + tp.AMOUNT;
                                }

                                this.requestObserver.myTenderTotal.setText(Utils.formatDecimal(docamount));
                                this.requestObserver.activity.setTendered();
                                // This path stops at RefreshMethod. Process is not called after a
                                // closed session, whereas the onCancel and onComplete dialogs do
                                // call it.
                                this.requestObserver.activity.RefreshMethod();
                            } catch (Exception ex1) {
                                Log.e("GENESIS-SYSTEMS","Error", ex1);
                            }
                        });
                    });
                }

            } catch (Exception ex) {
                this.requestObserver.activity.curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
            }

            // Runs after either outcome and after any parse error, the same as in onCancel.
            this.requestObserver.activity.updateDisplays();
        }

        /**
         * Processing events are ignored and their payload is never parsed.
         */
        @Override
        public void onProcessing(String completePayload) {

        }

        @Override
        public void onError(String code,String error) {
            // The code is shown bold ahead of the message, so code "05" with "Declined" gives
            // "<b>[CODE:05]</b> Declined". No totals are recomputed after the error:
            // PayCloudQrSessionErrorDialogListener offers the QR bypass and otherwise returns to the tender form.
            this.requestObserver.activity.curActivity.dlg.PaymentErrorDialog("<b>[CODE:" + code + "]</b> " + error, this.requestObserver.activity.mDB, new PayCloudQrSessionErrorDialogListener(this));
        }

        /**
         * Sends the code to the activity's thirdPartyUtil to show as a QR on the LCD display.
         * Failures are only logged, and the session carries on.
         */
        @Override
        public void onLCDRefreshURL(String LCD_CODE) {
            try {
                this.requestObserver.activity.thirdPartyUtil.showLCDQRcode(LCD_CODE);
            } catch (Exception ex) {
                Log.e("GENESIS-SYSTEMS", "Error",ex);
            }
        }

        /**
         * Turns the throwable into a friendly message in the payment error dialog. The listener
         * gets this callback so it can act on the session after the dialog. Nothing is recorded
         * and no totals are recomputed.
         */
        @Override
        public void onThrowable(Throwable error) {
            this.requestObserver.activity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(error), this.requestObserver.activity.mDB, new PayCloudQrSessionThrowableDialogListener(this));
        }

    }
