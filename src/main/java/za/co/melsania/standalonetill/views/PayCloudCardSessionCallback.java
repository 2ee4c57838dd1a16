/*
 * Handles the outcome events of a server-sent-event card or QR payment session for the till's
 * payment screen, through one PayCloudCardRequestObserver that supplies the activity, the tender,
 * the requested amount and the tender-total field. onComplete, onCancel and onClosed each parse
 * the same JSON result fields. A STATUS of "2" is the only case treated as paid: onComplete then
 * appends a payment line to the current document, stores it, prints it and, on the UI thread,
 * re-sums the tender and advances the sale. Any other status builds the same payment record
 * without saving it, prints it as a failed slip and opens a retry dialog whose listener receives
 * this callback. The other events route progress text, a QR code URL, errors, retransmit and
 * bypass requests back to the activity, and all three result handlers end with updateDisplays
 * whether or not parsing succeeded.
 */
package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.Iterator;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ObjectJsonUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.SSE_CALLBACK;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Its only field is the observer, so every event reads the activity, tender, amount and
 * tender-total field from the observer at the moment the event arrives.
 */
class PayCloudCardSessionCallback implements SSE_CALLBACK {
   /**
    * Shared with the observer: its payActivity, sysTender, amnt, myTenderTotal, payType and
    * mDEVICE fields are the only inputs the handlers use besides the event payload.
    */
   final PayCloudCardRequestObserver requestObserver;

   PayCloudCardSessionCallback(final PayCloudCardRequestObserver requestObserver) {
      this.requestObserver = requestObserver;
   }

   /**
    * Runs on the thread that delivers the event. Parsing, the database write and printing happen
    * here first; only the save-failure dialog and the tender-total refresh are posted to the UI
    * thread.
    */
   public void onComplete(String json) {
      try {
         // A payload that is not a JSON object throws here and falls to the outer catch, which
         // shows the payment error dialog, and no payment is recorded in that case.
         JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
         String TRANSNO = ObjectJsonUtils.JSON_String(jsonObject, "TRANSNO");
         String MERCHANT_NO = ObjectJsonUtils.JSON_String(jsonObject, "MERCHANT_NO");
         String MERCHANT_ORDER_NO = ObjectJsonUtils.JSON_String(jsonObject, "MERCHANT_ORDER_NO");
         String STORE_NO = ObjectJsonUtils.JSON_String(jsonObject, "STORE_NO");
         String STATUS = ObjectJsonUtils.JSON_String(jsonObject, "STATUS");
         String REF_NO = ObjectJsonUtils.JSON_String(jsonObject, "REF_NO");
         String TERMINAL_SN = ObjectJsonUtils.JSON_String(jsonObject, "TERMINAL_SN");
         String PAY_USER_ACCOUNT_ID = ObjectJsonUtils.JSON_String(jsonObject, "PAY_USER_ACCOUNT_ID");
         String PAY_CHANNEL_TRANS_NO = ObjectJsonUtils.JSON_String(jsonObject, "PAY_CHANNEL_TRANS_NO");
         String METHOD = ObjectJsonUtils.JSON_String(jsonObject, "METHOD");
         String HTTP_REQUEST_ID = ObjectJsonUtils.JSON_String(jsonObject, "HTTP_REQUEST_ID");
         String PAY_METHOD = ObjectJsonUtils.JSON_String(jsonObject, "PAY_METHOD");
         String APP_ID = ObjectJsonUtils.JSON_String(jsonObject, "APP_ID");
         String PAY_SCENARIO = ObjectJsonUtils.JSON_String(jsonObject, "PAY_SCENARIO");
         String AUTH_NO = ObjectJsonUtils.JSON_String(jsonObject, "AUTH_NO");
         String PRICE_CURRENCY = ObjectJsonUtils.JSON_String(jsonObject, "PRICE_CURRENCY");
         String TRANS_ERROR = ObjectJsonUtils.JSON_String(jsonObject, "TRANS_ERROR");
         String TRANS_ERROR_MSG = ObjectJsonUtils.JSON_String(jsonObject, "TRANS_ERROR_MSG");
         Date PAYTIME = Utils.String2Date("yyyy/MM/dd HH:mm:ss", ObjectJsonUtils.JSON_String(jsonObject, "PAYTIME"));
         double PAID_AMOUNT = ObjectJsonUtils.JSON_Double(jsonObject, "PAID_AMOUNT");
         long TIMESTAMP = ObjectJsonUtils.JSON_Long(jsonObject, "TIMESTAMP");
         // Payment time falls back in a fixed order: the PAYTIME text in "yyyy/MM/dd HH:mm:ss",
         // then TIMESTAMP read as milliseconds since the epoch, then the current time. A TIMESTAMP
         // of 0 or less is skipped.
         if (PAYTIME == null && TIMESTAMP > 0) {
            try {
               PAYTIME = new Date(TIMESTAMP);
            } catch (Exception e) {
               Log.e("GENESIS-SYSTEMS", "Error", e);
            }
         }

         if (PAYTIME == null) {
            PAYTIME = new Date();
         }

         // STATUS "2" marks a completed payment
         if (STATUS.equalsIgnoreCase("2")) {
            // Reads every payment already stored for the current document, keyed by company,
            // branch, transaction type and document number, only to choose the next line number.
            Iterator<TempPayments> payments = this.requestObserver.payActivity.DOCDB.getDOCPayments(this.requestObserver.payActivity.curDocument.CO, this.requestObserver.payActivity.curDocument.BRANCH, this.requestObserver.payActivity.curDocument.TXTP, this.requestObserver.payActivity.curDocument.DocNo).iterator();
            int LINE_NO = 0;

            while(payments.hasNext()) {
               LINE_NO = payments.next().LINENO;
            }

            ++LINE_NO;
            TempPayments payment = new TempPayments();
            // The new line copies its keys from curDocument, so the query in the UI task below,
            // which uses the same keys plus the tender type, finds it again.
            payment.CASHUPNUMBER = String.valueOf(this.requestObserver.payActivity.curDocument.CashUpnumber);
            payment.CO = this.requestObserver.payActivity.curDocument.CO;
            payment.SOURCEBRANCH = this.requestObserver.payActivity.curDocument.BRANCH;
            payment.BRANCH = this.requestObserver.payActivity.curDocument.BRANCH;
            payment.ACCOUNT = this.requestObserver.payActivity.curDocument.Account;
            payment.DOCNO = this.requestObserver.payActivity.curDocument.DocNo;
            payment.TILLNO = this.requestObserver.payActivity.curDocument.TillNo;
            payment.TXTP = this.requestObserver.payActivity.curDocument.TXTP;
            // PAYCODE is the tender type, and the total recomputed below sums only rows with this
            // tender type.
            payment.PAYCODE = this.requestObserver.sysTender.TENDERTYPE;
            payment.LINENO = LINE_NO;
            // The stored amount is the PAID_AMOUNT the session reports, rounded to two decimals,
            // not the amount the till requested.
            payment.AMOUNT = Utils.sg_RoundTo(PAID_AMOUNT, 2);
            payment.CARDNO = PAY_USER_ACCOUNT_ID;
            payment.CCEMVTC = "";
            payment.CCEMVAID = APP_ID;
            payment.CCEMVAppLabel = "AddPay";
            payment.CCEMVTSI = "";
            payment.CCEMVTVR = "";
            payment.CCPinStatement = "";
            payment.CCTerminalID = TERMINAL_SN;
            payment.CCAcceptorID = "";
            payment.CCAuthID = AUTH_NO;
            payment.CCMerchantID = MERCHANT_NO;
            payment.CCMerchantRef = MERCHANT_ORDER_NO;
            // Without a current branch, CCPOSEntry keeps whatever default TempPayments gives it.
            if (this.requestObserver.payActivity.curBranch != null) {
               payment.CCPOSEntry = this.requestObserver.payActivity.curBranch.BRName;
            }

            payment.CCRRN = "";
            payment.CCSessionID = "";
            // The transaction number is also stored as an integer through Utils.String2Int, while
            // CCUUID below can keep the text form.
            payment.CCTxanID = Utils.String2Int(TRANSNO);
            // CCUUID prefers the payment channel's transaction number and uses the session TRANSNO
            // only when the channel number is empty.
            if (!PAY_CHANNEL_TRANS_NO.isEmpty()) {
               payment.CCUUID = PAY_CHANNEL_TRANS_NO;
            } else {
               payment.CCUUID = TRANSNO;
            }

            payment.CARDNO = "";
            payment.CARDBUDGET = 0;
            // These card fields are fixed for this kind of payment: the card name is always
            // "QRCODE" and the card type is the PAY_METHOD text from the session.
            payment.CARDNAME = "QRCODE";
            payment.CARDCVC = "";
            payment.CARDEXPDATE = "";
            payment.CARDTYPE = PAY_METHOD;
            // The session's error message is stored in Response on the paid line as well as on the
            // failed records below.
            payment.Response = TRANS_ERROR_MSG;

            // The three stamps are written in order; if formatting throws, TRANDATE falls back to
            // today and any later field not yet reached keeps its prior value.
            try {
               payment.TRANDATE = GENESIS.dateFormat.format(PAYTIME);
               payment.CASHUPDATE = GENESIS.dateFormat.format(PAYTIME);
               payment.CASHUPTIME = GENESIS.timeFormat.format(PAYTIME);
            } catch (Exception e) {
               payment.TRANDATE = GENESIS.dateFormat.format(new Date());
            }

            // Printing only follows a successful save. A print failure is logged here so it cannot
            // reach the outer catch and raise a payment error for a payment that was stored.
            if (this.requestObserver.payActivity.DOCDB.updateDOCPayments(payment)) {
               try {
                  // PrintingPayments gets the session's error code and message alongside the
                  // stored record and the current document.
                  this.requestObserver.payActivity.PrintingPayments(this.requestObserver.payActivity.curDocument, payment, TRANS_ERROR, TRANS_ERROR_MSG);
               } catch (Exception e) {
                  Log.e("GENESIS-SYSTEMS", "Error", e);
               }
            } else {
               // On a failed save the user is told on the UI thread, and the tender-total refresh
               // below still runs, summing whatever rows the query returns.
               this.requestObserver.payActivity.runOnUiThread(() -> this.requestObserver.payActivity.curActivity.dlg.ErrorDialog("Payment was received but could not be saved. Please record it before continuing."));
            }

            // Copied to locals before posting, so the UI task uses the tender and field held when
            // the event arrived.
            SysTender tender = this.requestObserver.sysTender;
            EditText text = this.requestObserver.myTenderTotal;
            // Posted after the save has returned, so the query inside runs after the write. The
            // steps run in order: set the field, then setTendered, RefreshMethod and Process,
            // which come after the new total is in place.
            this.requestObserver.payActivity.runOnUiThread(() -> {
               try {
                  Iterator<TempPayments> tenderPayments = this.requestObserver.payActivity.DOCDB.getDOCPayments(this.requestObserver.payActivity.curDocument.CO, this.requestObserver.payActivity.curDocument.BRANCH, this.requestObserver.payActivity.curDocument.TXTP, this.requestObserver.payActivity.curDocument.DocNo, tender.TENDERTYPE).iterator();

                  // Sums this tender's stored amounts: rows of 50.00 and 25.50 give 75.5, shown
                  // through Utils.formatDecimal.
                  double total = 0.0D;
                  while(tenderPayments.hasNext()) {
                     total += tenderPayments.next().AMOUNT;
                  }

                  text.setText(Utils.formatDecimal(total));
                  this.requestObserver.payActivity.setTendered();
                  this.requestObserver.payActivity.RefreshMethod();
                  this.requestObserver.payActivity.Process();
               } catch (Exception e) {
                  Log.e("GENESIS-SYSTEMS", "Error", e);
               }
            });
         } else {
            // Any status other than "2" counts as not paid. The amount is captured too because the
            // retry listener is given the originally requested amount.
            SysTender tender = this.requestObserver.sysTender;
            double amount = this.requestObserver.amnt;
            EditText text = this.requestObserver.myTenderTotal;
            this.requestObserver.payActivity.runOnUiThread(() -> {
               try {
                  // The record is built only to print a failed slip: it is never saved and gets no
                  // line number or date stamps.
                  TempPayments payment = new TempPayments();
                  payment.CASHUPNUMBER = String.valueOf(this.requestObserver.payActivity.curDocument.CashUpnumber);
                  payment.CO = this.requestObserver.payActivity.curDocument.CO;
                  payment.SOURCEBRANCH = this.requestObserver.payActivity.curDocument.BRANCH;
                  payment.BRANCH = this.requestObserver.payActivity.curDocument.BRANCH;
                  payment.ACCOUNT = this.requestObserver.payActivity.curDocument.Account;
                  payment.DOCNO = this.requestObserver.payActivity.curDocument.DocNo;
                  payment.TILLNO = this.requestObserver.payActivity.curDocument.TillNo;
                  payment.TXTP = this.requestObserver.payActivity.curDocument.TXTP;
                  payment.PAYCODE = tender.TENDERTYPE;
                  payment.AMOUNT = Utils.sg_RoundTo(PAID_AMOUNT, 2);
                  payment.CARDNO = PAY_USER_ACCOUNT_ID;
                  payment.CCEMVTC = "";
                  payment.CCEMVAID = APP_ID;
                  payment.CCEMVAppLabel = "AddPay";
                  payment.CCEMVTSI = "";
                  payment.CCEMVTVR = "";
                  payment.CCPinStatement = "";
                  payment.CCTerminalID = TERMINAL_SN;
                  payment.CCAcceptorID = "";
                  payment.CCAuthID = AUTH_NO;
                  payment.CCMerchantID = MERCHANT_NO;
                  payment.CCMerchantRef = MERCHANT_ORDER_NO;
                  if (this.requestObserver.payActivity.curBranch != null) {
                     payment.CCPOSEntry = this.requestObserver.payActivity.curBranch.BRName;
                  }

                  payment.CCRRN = "";
                  payment.CCSessionID = "";
                  payment.CCTxanID = Utils.String2Int(TRANSNO);
                  if (!PAY_CHANNEL_TRANS_NO.isEmpty()) {
                     payment.CCUUID = PAY_CHANNEL_TRANS_NO;
                  } else {
                     payment.CCUUID = TRANSNO;
                  }

                  payment.CARDNO = "";
                  payment.CARDBUDGET = 0;
                  payment.CARDNAME = "QRCODE";
                  payment.CARDCVC = "";
                  payment.CARDEXPDATE = "";
                  payment.CARDTYPE = PAY_METHOD;
                  payment.Response = TRANS_ERROR_MSG;
                  this.requestObserver.payActivity.PrintingPayments(this.requestObserver.payActivity.curDocument, payment, TRANS_ERROR, TRANS_ERROR_MSG);
               } catch (Exception e) {
                  Log.e("GENESIS-SYSTEMS", "Error", e);
               }

               // Outside the inner try, so the retry dialog opens even when building or printing
               // the slip threw; its listener gets this callback, the tender, the requested amount
               // and the total field.
               this.requestObserver.payActivity.curActivity.dlg.PaymentErrorDialog("Transaction Failed...Please Try Again!", this.requestObserver.payActivity.mDB, new PayCloudCardNotPaidDialogListener(this, tender, amount, text));
            });
         }
      } catch (Exception e) {
         // Catches parse and processing failures on the event thread, including a save or lookup
         // that throws; the listener is given this callback.
         this.requestObserver.payActivity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(e), this.requestObserver.payActivity.mDB, new PayCloudCardCompleteErrorDialogListener(this));
      }

      // Runs after every path, including the catch, so the displays refresh even when nothing was
      // recorded.
      this.requestObserver.payActivity.updateDisplays();
   }

   /**
    * Same parsing and time fallback as onComplete, but a STATUS of "2" arriving here does nothing
    * except refresh the displays.
    */
   public void onCancel(String json) {
      try {
         JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
         String TRANSNO = ObjectJsonUtils.JSON_String(jsonObject, "TRANSNO");
         String MERCHANT_NO = ObjectJsonUtils.JSON_String(jsonObject, "MERCHANT_NO");
         String MERCHANT_ORDER_NO = ObjectJsonUtils.JSON_String(jsonObject, "MERCHANT_ORDER_NO");
         String STORE_NO = ObjectJsonUtils.JSON_String(jsonObject, "STORE_NO");
         String STATUS = ObjectJsonUtils.JSON_String(jsonObject, "STATUS");
         String REF_NO = ObjectJsonUtils.JSON_String(jsonObject, "REF_NO");
         String TERMINAL_SN = ObjectJsonUtils.JSON_String(jsonObject, "TERMINAL_SN");
         String PAY_USER_ACCOUNT_ID = ObjectJsonUtils.JSON_String(jsonObject, "PAY_USER_ACCOUNT_ID");
         String PAY_CHANNEL_TRANS_NO = ObjectJsonUtils.JSON_String(jsonObject, "PAY_CHANNEL_TRANS_NO");
         String METHOD = ObjectJsonUtils.JSON_String(jsonObject, "METHOD");
         String HTTP_REQUEST_ID = ObjectJsonUtils.JSON_String(jsonObject, "HTTP_REQUEST_ID");
         String PAY_METHOD = ObjectJsonUtils.JSON_String(jsonObject, "PAY_METHOD");
         String APP_ID = ObjectJsonUtils.JSON_String(jsonObject, "APP_ID");
         String PAY_SCENARIO = ObjectJsonUtils.JSON_String(jsonObject, "PAY_SCENARIO");
         String AUTH_NO = ObjectJsonUtils.JSON_String(jsonObject, "AUTH_NO");
         String PRICE_CURRENCY = ObjectJsonUtils.JSON_String(jsonObject, "PRICE_CURRENCY");
         String TRANS_ERROR = ObjectJsonUtils.JSON_String(jsonObject, "TRANS_ERROR");
         String TRANS_ERROR_MSG = ObjectJsonUtils.JSON_String(jsonObject, "TRANS_ERROR_MSG");
         Date PAYTIME = Utils.String2Date("yyyy/MM/dd HH:mm:ss", ObjectJsonUtils.JSON_String(jsonObject, "PAYTIME"));
         double PAID_AMOUNT = ObjectJsonUtils.JSON_Double(jsonObject, "PAID_AMOUNT");
         long TIMESTAMP = ObjectJsonUtils.JSON_Long(jsonObject, "TIMESTAMP");
         if (PAYTIME == null && TIMESTAMP > 0) {
            try {
               PAYTIME = new Date(TIMESTAMP);
            } catch (Exception e) {
               Log.e("GENESIS-SYSTEMS", "Error", e);
            }
         }

         if (PAYTIME == null) {
            PAYTIME = new Date();
         }

         // Not paid: builds and prints the same failed slip as onComplete's failure path, then
         // shows a retry dialog on the UI thread.
         if (!STATUS.equalsIgnoreCase("2")) {
            SysTender tender = this.requestObserver.sysTender;
            EditText text = this.requestObserver.myTenderTotal;
            this.requestObserver.payActivity.runOnUiThread(() -> {
               try {
                  TempPayments payment = new TempPayments();
                  payment.CASHUPNUMBER = String.valueOf(this.requestObserver.payActivity.curDocument.CashUpnumber);
                  payment.CO = this.requestObserver.payActivity.curDocument.CO;
                  payment.SOURCEBRANCH = this.requestObserver.payActivity.curDocument.BRANCH;
                  payment.BRANCH = this.requestObserver.payActivity.curDocument.BRANCH;
                  payment.ACCOUNT = this.requestObserver.payActivity.curDocument.Account;
                  payment.DOCNO = this.requestObserver.payActivity.curDocument.DocNo;
                  payment.TILLNO = this.requestObserver.payActivity.curDocument.TillNo;
                  payment.TXTP = this.requestObserver.payActivity.curDocument.TXTP;
                  payment.PAYCODE = tender.TENDERTYPE;
                  payment.AMOUNT = Utils.sg_RoundTo(PAID_AMOUNT, 2);
                  payment.CARDNO = PAY_USER_ACCOUNT_ID;
                  payment.CCEMVTC = "";
                  payment.CCEMVAID = APP_ID;
                  payment.CCEMVAppLabel = "AddPay";
                  payment.CCEMVTSI = "";
                  payment.CCEMVTVR = "";
                  payment.CCPinStatement = "";
                  payment.CCTerminalID = TERMINAL_SN;
                  payment.CCAcceptorID = "";
                  payment.CCAuthID = AUTH_NO;
                  payment.CCMerchantID = MERCHANT_NO;
                  payment.CCMerchantRef = MERCHANT_ORDER_NO;
                  if (this.requestObserver.payActivity.curBranch != null) {
                     payment.CCPOSEntry = this.requestObserver.payActivity.curBranch.BRName;
                  }

                  payment.CCRRN = "";
                  payment.CCSessionID = "";
                  payment.CCTxanID = Utils.String2Int(TRANSNO);
                  if (!PAY_CHANNEL_TRANS_NO.isEmpty()) {
                     payment.CCUUID = PAY_CHANNEL_TRANS_NO;
                  } else {
                     payment.CCUUID = TRANSNO;
                  }

                  payment.CARDNO = "";
                  payment.CARDBUDGET = 0;
                  payment.CARDNAME = "QRCODE";
                  payment.CARDCVC = "";
                  payment.CARDEXPDATE = "";
                  payment.CARDTYPE = PAY_METHOD;
                  payment.Response = TRANS_ERROR_MSG;
                  this.requestObserver.payActivity.PrintingPayments(this.requestObserver.payActivity.curDocument, payment, TRANS_ERROR, TRANS_ERROR_MSG);
               } catch (Exception e) {
                  Log.e("GENESIS-SYSTEMS", "Error", e);
               }

               // Unlike onComplete's failure path, this dialog gets no database handle, and its
               // listener gets only this callback, the tender and the total field, with no amount.
               this.requestObserver.payActivity.curActivity.dlg.ErrorDialog("Transaction Failed...Please Try Again!", new PayCloudCardCancelledDialogListener(this, tender, text));
            });
         }
      } catch (Exception e) {
         // Parse failures only show a message; no listener is attached here.
         this.requestObserver.payActivity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
      }

      this.requestObserver.payActivity.updateDisplays();
   }

   /**
    * Progress text from the session, shown in the activity's timer message view, with msg read as
    * HTML through Utils.fromHtml.
    */
   public void onUpdateDisplay(String msg) {
      // An empty message hides the view, and any other text shows it. The text is still set
      // first, so the view is cleared when empty. Nothing happens if the view is absent.
      this.requestObserver.payActivity.runOnUiThread(() -> {
         try {
            if (this.requestObserver.payActivity.curActivity.SSE_WINDOW_Message_timer != null) {
               this.requestObserver.payActivity.curActivity.SSE_WINDOW_Message_timer.setText(Utils.fromHtml(msg));
               if (!msg.isEmpty()) {
                  this.requestObserver.payActivity.curActivity.SSE_WINDOW_Message_timer.setVisibility(View.VISIBLE);
               } else {
                  this.requestObserver.payActivity.curActivity.SSE_WINDOW_Message_timer.setVisibility(View.GONE);
               }
            }
         } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
         }
      });
   }

   public void onProcessing(String msg) {
   }

   public void onPrint() {
   }

   /**
    * Starts the same request again with the observer's pay type, amount, tender, device and total
    * field, and the activity's current PAY_REF.
    */
   public void onRetransmit() {
      this.requestObserver.payActivity.CheckShop2Shop(this.requestObserver.payType, this.requestObserver.amnt, this.requestObserver.sysTender, this.requestObserver.mDEVICE, this.requestObserver.myTenderTotal, this.requestObserver.payActivity.PAY_REF);
   }

   /**
    * Passes the session's QR code URL to the activity's third-party display helper; a failure
    * there is logged and does not end the session.
    */
   public void onLCDRefreshURL(String qrcodeURL) {
      try {
         this.requestObserver.payActivity.thirdPartyUtil.showLCDQRcode(qrcodeURL);
      } catch (Exception e) {
         Log.e("GENESIS-SYSTEMS", "Error", e);
      }

   }

   /**
    * Shows the status code in bold before the message: STATUS "05" with MSG "Declined" gives
    * "<b>[CODE:05]</b> Declined".
    */
   public void onError(String STATUS, String MSG) {
      this.requestObserver.payActivity.curActivity.dlg.PaymentErrorDialog("<b>[CODE:" + STATUS + "]</b> " + MSG, this.requestObserver.payActivity.mDB, new PayCloudCardSessionErrorDialogListener(this));
   }

   /**
    * Handles a closed session the same way onCancel handles a cancel, except that the retry
    * dialog's listener is PayCloudCardClosedDialogListener.
    */
   public void onClosed(String json) {
      try {
         JsonObject jsonObject = JsonParser.parseString(json).getAsJsonObject();
         String TRANSNO = ObjectJsonUtils.JSON_String(jsonObject, "TRANSNO");
         String MERCHANT_NO = ObjectJsonUtils.JSON_String(jsonObject, "MERCHANT_NO");
         String MERCHANT_ORDER_NO = ObjectJsonUtils.JSON_String(jsonObject, "MERCHANT_ORDER_NO");
         String STORE_NO = ObjectJsonUtils.JSON_String(jsonObject, "STORE_NO");
         String STATUS = ObjectJsonUtils.JSON_String(jsonObject, "STATUS");
         String REF_NO = ObjectJsonUtils.JSON_String(jsonObject, "REF_NO");
         String TERMINAL_SN = ObjectJsonUtils.JSON_String(jsonObject, "TERMINAL_SN");
         String PAY_USER_ACCOUNT_ID = ObjectJsonUtils.JSON_String(jsonObject, "PAY_USER_ACCOUNT_ID");
         String PAY_CHANNEL_TRANS_NO = ObjectJsonUtils.JSON_String(jsonObject, "PAY_CHANNEL_TRANS_NO");
         String METHOD = ObjectJsonUtils.JSON_String(jsonObject, "METHOD");
         String HTTP_REQUEST_ID = ObjectJsonUtils.JSON_String(jsonObject, "HTTP_REQUEST_ID");
         String PAY_METHOD = ObjectJsonUtils.JSON_String(jsonObject, "PAY_METHOD");
         String APP_ID = ObjectJsonUtils.JSON_String(jsonObject, "APP_ID");
         String PAY_SCENARIO = ObjectJsonUtils.JSON_String(jsonObject, "PAY_SCENARIO");
         String AUTH_NO = ObjectJsonUtils.JSON_String(jsonObject, "AUTH_NO");
         String PRICE_CURRENCY = ObjectJsonUtils.JSON_String(jsonObject, "PRICE_CURRENCY");
         String TRANS_ERROR = ObjectJsonUtils.JSON_String(jsonObject, "TRANS_ERROR");
         String TRANS_ERROR_MSG = ObjectJsonUtils.JSON_String(jsonObject, "TRANS_ERROR_MSG");
         Date PAYTIME = Utils.String2Date("yyyy/MM/dd HH:mm:ss", ObjectJsonUtils.JSON_String(jsonObject, "PAYTIME"));
         double PAID_AMOUNT = ObjectJsonUtils.JSON_Double(jsonObject, "PAID_AMOUNT");
         long TIMESTAMP = ObjectJsonUtils.JSON_Long(jsonObject, "TIMESTAMP");
         if (PAYTIME == null && TIMESTAMP > 0) {
            try {
               PAYTIME = new Date(TIMESTAMP);
            } catch (Exception e) {
               Log.e("GENESIS-SYSTEMS", "Error", e);
            }
         }

         if (PAYTIME == null) {
            PAYTIME = new Date();
         }

         if (!STATUS.equalsIgnoreCase("2")) {
            SysTender tender = this.requestObserver.sysTender;
            EditText text = this.requestObserver.myTenderTotal;
            this.requestObserver.payActivity.runOnUiThread(() -> {
               try {
                  TempPayments payment = new TempPayments();
                  payment.CASHUPNUMBER = String.valueOf(this.requestObserver.payActivity.curDocument.CashUpnumber);
                  payment.CO = this.requestObserver.payActivity.curDocument.CO;
                  payment.SOURCEBRANCH = this.requestObserver.payActivity.curDocument.BRANCH;
                  payment.BRANCH = this.requestObserver.payActivity.curDocument.BRANCH;
                  payment.ACCOUNT = this.requestObserver.payActivity.curDocument.Account;
                  payment.DOCNO = this.requestObserver.payActivity.curDocument.DocNo;
                  payment.TILLNO = this.requestObserver.payActivity.curDocument.TillNo;
                  payment.TXTP = this.requestObserver.payActivity.curDocument.TXTP;
                  payment.PAYCODE = tender.TENDERTYPE;
                  payment.AMOUNT = Utils.sg_RoundTo(PAID_AMOUNT, 2);
                  payment.CARDNO = PAY_USER_ACCOUNT_ID;
                  payment.CCEMVTC = "";
                  payment.CCEMVAID = APP_ID;
                  payment.CCEMVAppLabel = "AddPay";
                  payment.CCEMVTSI = "";
                  payment.CCEMVTVR = "";
                  payment.CCPinStatement = "";
                  payment.CCTerminalID = TERMINAL_SN;
                  payment.CCAcceptorID = "";
                  payment.CCAuthID = AUTH_NO;
                  payment.CCMerchantID = MERCHANT_NO;
                  payment.CCMerchantRef = MERCHANT_ORDER_NO;
                  if (this.requestObserver.payActivity.curBranch != null) {
                     payment.CCPOSEntry = this.requestObserver.payActivity.curBranch.BRName;
                  }

                  payment.CCRRN = "";
                  payment.CCSessionID = "";
                  payment.CCTxanID = Utils.String2Int(TRANSNO);
                  if (!PAY_CHANNEL_TRANS_NO.isEmpty()) {
                     payment.CCUUID = PAY_CHANNEL_TRANS_NO;
                  } else {
                     payment.CCUUID = TRANSNO;
                  }

                  payment.CARDNO = "";
                  payment.CARDBUDGET = 0;
                  payment.CARDNAME = "QRCODE";
                  payment.CARDCVC = "";
                  payment.CARDEXPDATE = "";
                  payment.CARDTYPE = PAY_METHOD;
                  payment.Response = TRANS_ERROR_MSG;
                  this.requestObserver.payActivity.PrintingPayments(this.requestObserver.payActivity.curDocument, payment, TRANS_ERROR, TRANS_ERROR_MSG);
               } catch (Exception e) {
                  Log.e("GENESIS-SYSTEMS", "Error", e);
               }

               this.requestObserver.payActivity.curActivity.dlg.ErrorDialog("Transaction Failed...Please Try Again!", new PayCloudCardClosedDialogListener(this, tender, text));
            });
         }
      } catch (Exception e) {
         this.requestObserver.payActivity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
      }

      this.requestObserver.payActivity.updateDisplays();
   }

   /**
    * Any throwable from the session goes to the same kind of payment error dialog as onError, with
    * the message from UserMessage.friendly.
    */
   public void onThrowable(Throwable throwable) {
      this.requestObserver.payActivity.curActivity.dlg.PaymentErrorDialog(UserMessage.friendly(throwable), this.requestObserver.payActivity.mDB, new PayCloudCardSessionThrowableDialogListener(this));
   }

   /**
    * Records the tender through the activity's ByPass3rdParty with the observer's tender type, the
    * literal "CARD" type, the activity's PAY_REF, the requested amount and the total field; a
    * failure shows a plain message dialog.
    */
   public void onBypass(String value) {
      try {
         this.requestObserver.payActivity.ByPass3rdParty(this.requestObserver.sysTender.TENDERTYPE, "AddPay", "CARD", this.requestObserver.payActivity.PAY_REF, this.requestObserver.amnt, this.requestObserver.myTenderTotal);
      } catch (Exception e) {
         this.requestObserver.payActivity.curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
      }

   }
}
