package za.co.melsania.standalonetill.views;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Sends a till cashup report over WhatsApp and prints the till report.
 */
public class CloseTillActivity extends MyAppActivity {

    // region Variables
    hubDB myDB; stockDB STKDB; documentDB DOCDB; private MyPrinter myPrinter;
    private MyAppActivity curActivity;
    private final CompositeDisposable disposables = new CompositeDisposable();
    // endregion Variables

    // region WhatsApp
    /** Sends the till cashup report as a PDF over WhatsApp. **/
    private void WhatsApp_Document(POSTillMaster myDOC, final ActionListenerCallback listener) {
        try{
            final SysBranch Branch = myDB.getSysBranch(myDOC.CO, myDOC.Branch); // get this branch details
            final GenesisDialog dlgWhatsapp = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgWhatsapp.setContentView(R.layout.dialog_send_message);
            final TextView title     = dlgWhatsapp.findViewById(R.id.title);
            final TextView message   = dlgWhatsapp.findViewById(R.id.message);
            final ImageButton close  = dlgWhatsapp.findViewById(R.id.btnClose);

            // handle dialog close or cancel
            close.setOnClickListener(view -> {
                SparseArray<String> response = new SparseArray<>();
                // Index 0 holds the result code and index 1 the message. "X" marks a cancel by the
                // user.
                response.put(0,"X");
                response.put(1, "Cancelled");
                listener.onActionComplete(response); dlgWhatsapp.dismiss();
            });

            // recipient number, edited through the full keyboard
            final NoImeEditText txtTo = dlgWhatsapp.findViewById(R.id.txtTo); txtTo.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result   = Utils.Number_Map_String(response, 0);
                            String character= Utils.Number_Map_String(response, 1);
                            String value    = Utils.Number_Map_String(response, 2);
                            // The keyboard reports "0" at index 0 when input is accepted, with the
                            // text at index 2. Any other code shows the message from index 1.
                            if(result.equalsIgnoreCase("0")){
                                txtTo.setText(value);
                            }else{
                                curActivity.dlg.ErrorDialog(character);
                            }
                        }

                        @Override
                        public void onActionError(Throwable err) { }
                    }); // close keyboard dialog
                }catch (Exception e) {
                    // If the keyboard cannot open, the field keeps its previous text and nothing
                    // is reported.
                    e.fillInStackTrace();
                }
            });

            // set default message.
            final NoImeEditText txtMessage = dlgWhatsapp.findViewById(R.id.txtMessage); txtMessage.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> response) {
                            String result   = Utils.Number_Map_String(response, 0);
                            String character= Utils.Number_Map_String(response, 1);
                            String value    = Utils.Number_Map_String(response, 2);
                            if(result.equalsIgnoreCase("0")){
                                txtMessage.setText(value);
                            }else{
                                curActivity.dlg.ErrorDialog(character);
                            }
                        }

                        @Override
                        public void onActionError(Throwable err) { }
                    }); // close keyboard dialog
                }catch (Exception e) {
                    e.fillInStackTrace();
                }
            });

            final Button button = dlgWhatsapp.findViewById(R.id.button); // Sends the message

            // build the message: name, till, cashup and tendered amounts
            StringBuilder messagePrinting = new StringBuilder();
            messagePrinting.append("<b>").append(myDOC.NAME).append("</b>").append("<br>");
            messagePrinting.append("Till Number: ").append("<b>").append(myDOC.TILLNO).append("</b>").append("<br>");
            // The cashup line has no trailing break, so every amount line below starts with its
            // own break. When CASHUPNO is 0, this leaves an empty line after the till number.
            if(myDOC.CASHUPNO > 0){ messagePrinting.append("Cashup Number: ").append("<b>").append(myDOC.CASHUPNO).append("</b>"); }
            // Amounts of zero or less are left out of the message.
            if(myDOC.CASH > 0){ // Cash Payment
                messagePrinting.append("<br>").append("Tendered Cash: ").append("<b>").append(Utils.format2Decimal(myDOC.CASH)).append("</b>");
            }
            if(myDOC.CREDITCARDS > 0){ // Credit Card Payment
                messagePrinting.append("<br>").append("Tendered Cards: ").append("<b>").append(Utils.format2Decimal(myDOC.CREDITCARDS)).append("</b>");
            }
            if(myDOC.VOUCHERS > 0){ // Voucher Payment
                messagePrinting.append("<br>").append("Tendered Vouchers: ").append("<b>").append(Utils.format2Decimal(myDOC.VOUCHERS)).append("</b>");
            }
            if(myDOC.CHEQUES > 0){ // Cheque Payment
                messagePrinting.append("<br>").append("Tendered Cheques: ").append("<b>").append(Utils.format2Decimal(myDOC.CHEQUES)).append("</b>");
            }
            if(myDOC.TRANSFERS > 0){ // EFT Payments
                messagePrinting.append("<br>").append("Tendered Transfers: ").append("<b>").append(Utils.format2Decimal(myDOC.TRANSFERS)).append("</b>");
            }
            // The four extra tender amounts are summed into one line. For example, 10 + 5 + 0 + 0
            // shows as 15.00. The line appears only when the sum is above zero.
            double TotalOtherAmount = 0;
            TotalOtherAmount += myDOC.TENDERAMOUNT1;
            TotalOtherAmount += myDOC.TENDERAMOUNT2;
            TotalOtherAmount += myDOC.TENDERAMOUNT3;
            TotalOtherAmount += myDOC.TENDERAMOUNT4;
            if(TotalOtherAmount > 0){ // Other Payments
                messagePrinting.append("<br>").append("Tendered Other: ").append("<b>").append(Utils.format2Decimal(TotalOtherAmount)).append("</b>");
            }

            // add text to dialog
            message.setText(Utils.fromHtml(messagePrinting.toString()));
            message.setVisibility(View.VISIBLE);
            // set default dialog values.
            txtTo.setText(Branch.BRTel);
            txtMessage.setText("Please find attached document.");


            button.setOnClickListener(viewBtn -> {
                // get the updates of the dialog
                final String messageTo     = Objects.requireNonNull(txtTo.getText()).toString();
                final String messageSend   = Objects.requireNonNull(txtMessage.getText()).toString();


                curActivity.dlg.StatusView(true, "Sending...");
                // The send and the report build run on the io scheduler. The single response comes
                // back on the main thread, where the status view is hidden.
                Observable.fromCallable(() -> {
                            SparseArray<String> response = new SparseArray<>();
                            try {
                                // The checks run in this order: app registration, then the genChat
                                // account, then funds. Every refusal uses code E-0006 with the
                                // message at index 1.
                                if (GENESIS.CurrentProfile != null){
                                    genChatPrepaid genChat = GenChatUtil.getAccount(); // get the genChat Account
                                    if (genChat != null && !genChat.ACCOUNT.isEmpty()){
                                        // Sending needs at least twice the chat rate, so one rate
                                        // is still left after this message. With a rate of 0.50, a
                                        // balance of 0.99 is refused (0.49 < 0.50) and a balance
                                        // of 1.00 is sent.
                                        if ((genChat.BALANCE-genChat.CHAT_RATE) < genChat.CHAT_RATE){
                                            response.put(0, "E-0006");
                                            response.put(1, "Sorry, insufficient funds to send WhatsApp!");
                                        }else { // continue sending whatsapp
                                            String cashUpSubject = "Cashup Report #"+myDOC.CASHUPNO;
                                            double TotalCashBack= DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                                            double TotalFees    = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                                            List<POSPayout> Payouts     = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0); // payouts
                                            List<POSPayout> Receipts    = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0); // receipts
                                            String reportPDF    = "CASHUP_"+myDOC.CASHUPNO+".pdf";
                                            File filePath       = new File(GENESIS.PDF_DIR, reportPDF);
                                            // The file name depends only on the cashup number
                                            // (cashup 12 gives CASHUP_12.pdf), so any earlier file
                                            // with that name is removed and the report is rebuilt
                                            // from current data. A failed delete is ignored.
                                            try{ if(filePath.exists()){ filePath.delete(); } }catch (Exception e){e.fillInStackTrace();}
                                            File pdfPath        = ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, filePath.getPath(), Branch, myDOC, Payouts, Receipts, TotalCashBack, TotalFees);
                                            response = GenChatUtil.SendPrepaidPDF(Branch.BRName, messageTo, cashUpSubject, messageSend, pdfPath);
                                        }
                                    }else{
                                        response.put(0, "E-0006");
                                        response.put(1, "Sorry, genChat Account not found!");
                                    }
                                }else{
                                    response.put(0, "E-0006");
                                    response.put(1, "Sorry, App is Not Registered!");
                                }
                            }catch (Exception ex){
                                ex.fillInStackTrace();
                                // Any exception here becomes an E-0006 response, so the listener
                                // gets onActionComplete with a readable message instead of
                                // onError.
                                response.put(0, "E-0006");
                                response.put(1, UserMessage.friendly(ex));
                                response.put(2, "");
                            }
                            return response ;
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            // The subscription is kept in disposables so it can be disposed along
                            // with the activity's other jobs.
                            @Override public void onSubscribe(Disposable d) { disposables.add(d); }
                            @Override public void onNext(SparseArray<String> arr) {
                                try {
                                    curActivity.dlg.StatusView(false, "");
                                    listener.onActionComplete(arr);
                                }catch (Exception e) { listener.onActionError(e); }
                            }
                            @Override public void onError(Throwable err) { listener.onActionError(err); }
                            @Override public void onComplete() { }
                        });
                // The dialog closes as soon as the send starts. The outcome reaches the caller
                // only through the listener.
                dlgWhatsapp.dismiss();
            });
            title.setText(Utils.fromHtml("WhatsApp <b>#"+myDOC.CASHUPNO+"</b>")); // set title to cashup number
            dlgWhatsapp.show(); // display dialog
        }catch (Exception e){
            e.fillInStackTrace();
            listener.onActionError(e);
        }
    }
    // endregion WhatsApp

    // region Printing
    /*********************************************************PRINT TILL RECORDS**********************************************************/
    private void PrintingTIllReport(POSTillMaster myDOC, final ActionListenerCallback listener){
        // The till totals, payouts, receipts and pickups are collected off the main thread, and
        // the report is printed on the main thread. The listener receives PrintUtil's response, or
        // code "0" with "Nothing to print" when the report is empty.
        curActivity.dlg.StatusView(true, "Printing Till Report...");
        Observable.fromCallable(() -> {
            StringBuilder till_report = new StringBuilder();
            if(myDOC != null){
                try{
                    // collect till records
                    final SysBranch Branch = myDB.getSysBranch(myDOC.CO, myDOC.Branch); // get this branch details
                    double TotalCashBack= DOCDB.Total_DOCHeaders_Till_Cashback(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                    double TotalFees    = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, new String[]{}, new String[]{});
                    List<POSPayout> Payouts     = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0); // payouts
                    List<POSPayout> Receipts    = DOCDB.searchPOSPayouts(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0); // receipts
                    List<POSTillPickup> posTillPickups = myDB.getPOSTillPickups(myDOC.CO, myDOC.Branch, myDOC.TILLNO, myDOC.CASHUPNO); // till pickups
                    return myPrinter.MyTillReport(myDB, DOCDB, STKDB, null, myDOC, Branch, Payouts, Receipts, posTillPickups, TotalCashBack, TotalFees);
                }catch (Exception ex){
                    // When a query fails, or myDOC is null, the empty builder below is returned.
                    // That builder ends as "Nothing to print" with code "0", not as an error.
                    ex.fillInStackTrace();
                }
            }
            // An empty builder here means nothing should be printed, and onNext checks for this
            // case.
            return till_report ;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<StringBuilder>() {
                    @Override public void onSubscribe(Disposable d) { disposables.add(d); }
                    @Override public void onNext(StringBuilder arr) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            if(arr != null){
                                // myDOC.TILLNO is used only when the report has content, which
                                // requires myDOC to be non-null.
                                if(!arr.toString().isEmpty()){
                                    SparseArray<String> array = PrintUtil.Print(curActivity, myPrinter, arr, myDOC.TILLNO);
                                    String result    = Utils.Number_Map_String(array, 0);
                                    if(result.equalsIgnoreCase("0")){
                                        listener.onActionComplete(array);
                                    }else{
                                        listener.onActionComplete(array);
                                    }
                                }else{
                                    SparseArray<String> response = new SparseArray<>();
                                    response.put(0, "0");
                                    response.put(1, "Nothing to print");
                                    listener.onActionComplete(response);
                                }
                            }else{
                                SparseArray<String> response = new SparseArray<>();
                                response.put(0, "0");
                                response.put(1, "Nothing to print");
                                listener.onActionComplete(response);
                            }
                        }catch (Exception e) { listener.onActionError(e); }
                    }
                    @Override public void onError(Throwable err) { listener.onActionError(err); }
                    @Override public void onComplete() { }
                });
    }
    // endregion Printing
}
