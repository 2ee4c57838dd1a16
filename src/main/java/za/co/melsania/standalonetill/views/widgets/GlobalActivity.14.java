package za.co.melsania.standalonetill.views.widgets;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.GenChatUtil;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.genChatPrepaid;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Base activity that builds send dialogs for expense documents. curActivity and myDB must be set
 * before any method is called, because dialogs, keyboards and database reads go through them.
 */
public class GlobalActivity extends MyAppActivity {

    public MyAppActivity curActivity;
    public hubDB myDB;
    protected final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows an email dialog for a payout. On send, it generates the expense PDF and saves a PAYOUT
     * mail trigger off the main thread. Results go to the callback as code at key 0 and message at
     * key 1.
     */
    public void Email_Document_Expense(POSPayout dTag,  ActionListenerCallback callback) {
        try {
            SysBranch sysBranch = myDB.getSysBranch(dTag.CO, dTag.BRANCH);

            GenesisDialog dlgSend = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgSend.setContentView(R.layout.dialog_send_message);
            TextView title = dlgSend.findViewById(R.id.title);
            TextView msg = dlgSend.findViewById(R.id.message);
            ImageButton close = dlgSend.findViewById(R.id.btnClose);
            // A cancel is reported through onActionComplete with code "X", not onActionError.
            // Callers must read key 0 to tell a cancel apart from success.
            close.setOnClickListener(v1 -> {
                SparseArray<String> arr = new SparseArray<>();
                arr.put(0, "X");
                arr.put(1, "Cancelled");
                callback.onActionComplete(arr);
                dlgSend.dismiss();
            });
            NoImeEditText txtTo = dlgSend.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            // Code "0" at key 0 means the keyboard returned text, which is at key
                            // 2. Any other code shows the message at key 1, and the field is left
                            // unchanged.
                            if (TG.equalsIgnoreCase("0")) {
                                txtTo.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        // Keyboard errors are ignored, and the field keeps its current text.
                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                }
                catch (Exception ex){
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtSubject = dlgSend.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = dlgSend.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtSubject.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                }
                catch (Exception ex){
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtMessage = dlgSend.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtMessage.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            Button btnSend = dlgSend.findViewById(R.id.button);

            // Only the email dialog makes the subject row visible. The WhatsApp dialog leaves it
            // as the layout defines it.
            vwSubject.setVisibility(View.VISIBLE);

            StringBuilder desc = new StringBuilder();
            desc.append("Payout Code: <b>").append(dTag.PAYOUTCODE).append("</b><br>");
            // DETAILS and REFERENCE must not be null. An exception here is caught by the outer
            // handler, and the dialog is never shown.
            if (!dTag.DETAILS.isEmpty()){
                desc.append("Details: <b>").append(dTag.DETAILS).append("</b><br>");
            }
            if (!dTag.REFERENCE.isEmpty()){
                desc.append("Reference: <b>").append(dTag.REFERENCE).append("</b><br>");
            }
            // The cash-up line appears only for a positive cash-up number.
            if (dTag.CASHUPNO > 0){
                desc.append("Cash-Up No.: <b>").append(dTag.CASHUPNO).append("</b><br>");
            }
            desc.append("<br>Amount: <b>").append(Utils.format2Decimal(dTag.AMOUNT)).append("</b>");
            msg.setText(Utils.fromHtml(desc.toString()));
            msg.setVisibility(View.VISIBLE);

            // A missing branch record throws here. The outer catch then reports it through
            // onActionError.
            txtTo.setText(sysBranch.BREmail);
            txtSubject.setText("Expense #" + dTag.DocNo);
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener( v -> {
                String TO = Objects.requireNonNull(txtTo.getText()).toString();
                String MSG = Objects.requireNonNull(txtMessage.getText()).toString();
                String SUBJ = Objects.requireNonNull(txtSubject.getText()).toString();

                // Checks run in the order To, Subject, Message. The first empty field gets the
                // error, and the dialog stays open. The text is not trimmed, so spaces alone pass.
                if (TO.isEmpty()){
                    txtTo.setError("Please enter to address(s)");
                    return;
                }
                if (SUBJ.isEmpty()){
                    txtSubject.setError("Please enter subject");
                    return;
                }
                if (MSG.isEmpty()){
                    txtMessage.setError("Please enter message body");
                    return;
                }

                // The status overlay stays up until onNext hides it.
                curActivity.dlg.StatusFullView(true, "Generating file(s)...");
                // The callable catches its own exceptions and returns them as a result with code
                // "X". Generation and save failures therefore arrive in onNext, not onError.
                Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {

                        /************** MAIL TASK *****************/
                        MailTrigger mt = new MailTrigger();
                        mt.CO = dTag.CO;
                        mt.BRANCH = dTag.BRANCH;
                        mt.TASK_ACTION = "";
                        mt.TRIES = 0;
                        mt.TASK = "PAYOUT";
                        mt.MAIL_TO = TO;
                        mt.MAIL_BODY = MSG;
                        mt.MAIL_SUBJECT = SUBJ;
                        mt.DOCNO = String.valueOf(dTag.CASHUPNO);
                        mt.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        mt.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        mt.REQ_USER = GENESIS.CURRENT_USERCODE;
                        mt.STATUS = "0";
                        mt.STOCKCODE = "";
                        mt.LINKCODE = "";
                        mt.ACCOUNT = dTag.TILLNO;

                        POSTillMaster tm = myDB.getPOSTillMaster(dTag.CO, dTag.BRANCH, dTag.TILLNO, dTag.CASHUPNO);

                        // The name comes from TXTP and DocNo, so TXTP X and DocNo 17 give
                        // EXPENSE_X_17.pdf. The WhatsApp send uses the same name, so both
                        // overwrite one file.
                        String pName = "EXPENSE_" + dTag.TXTP + "_" + dTag.DocNo + ".pdf";
                        File pFile = new File(GENESIS.PDF_DIR, pName);
                        try{
                            // An older PDF with the same name is removed first so the generator
                            // writes a fresh file. A failed delete is only logged, and generation
                            // still goes ahead.
                            if (pFile.exists()){
                                pFile.delete();
                            }
                        }
                        catch (Exception ex){
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        File outF = PrintUtil.GenerateExpense_PDF(curActivity, sysBranch, pFile.getPath(), tm, dTag);
                        // The attachment path is set only when a PDF was produced. Otherwise the
                        // trigger is still saved, without PARAM_1.
                        if (outF != null){mt.PARAM_1 = outF.getAbsolutePath();}

                        // The result code follows the save: "0" when the trigger was stored, "X"
                        // when it was not.
                        if (myDB.updateMailTrigger(mt)){
                            results.put(0, "0");
                            results.put(1, "Mail Trigger Saved");
                        }
                        else {
                            results.put(0, "X");
                            results.put(1, "Failed to create Mail trigger");
                        }
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        results.put(0, "X");
                        results.put(1, UserMessage.friendly(ex));
                    }
                    return results;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            // Subscriptions are collected in disposables so they can be disposed
                            // together.
                            @Override
                            public void onSubscribe(Disposable d) {disposables.add(d);}

                            @Override
                            public void onNext(@NonNull SparseArray<String> results) {
                                curActivity.dlg.StatusFullView(false, "");
                                try {
                                    // Mail work is registered on every result, including a failed
                                    // trigger save. Any exception here goes to onActionError, and
                                    // the results are then not delivered.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    callback.onActionComplete(results);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {callback.onActionError(e);}

                            @Override
                            public void onComplete() {}
                        });

                // The dialog closes as soon as the work is subscribed, before the PDF exists. The
                // outcome reaches the caller only later, through the callback from onNext.
                dlgSend.dismiss();
            });

            title.setText(Utils.fromHtml("eMail <b>#" + dTag.CASHUPNO + "</b>"));

            dlgSend.show();

        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            callback.onActionError(ex);
        }
    }

    /**
     * Shows a WhatsApp dialog for a payout. On send, it checks registration, the genChat account
     * and its funds, then generates the expense PDF and sends it. Results go to the callback as
     * code at key 0 and message at key 1.
     */
    public void WhatsApp_Document_Expense(POSPayout dTag,  ActionListenerCallback callback) {
        try {
            SysBranch sysBranch = myDB.getSysBranch(dTag.CO, dTag.BRANCH);

            GenesisDialog dlgSend = new GenesisDialog(curActivity, Gravity.CENTER);
            dlgSend.setContentView(R.layout.dialog_send_message);
            TextView title = dlgSend.findViewById(R.id.title);
            TextView msg = dlgSend.findViewById(R.id.message);
            ImageButton close = dlgSend.findViewById(R.id.btnClose);
            close.setOnClickListener(v1 -> {
                SparseArray<String> arr = new SparseArray<>();
                arr.put(0, "X");
                arr.put(1, "Cancelled");
                callback.onActionComplete(arr);
                dlgSend.dismiss();
            });
            NoImeEditText txtTo = dlgSend.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v -> {
                try{
                    Utils.OpenFullKeyboard(curActivity, txtTo, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtTo.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                }
                catch (Exception ex){
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            NoImeEditText txtMessage = dlgSend.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, txtMessage, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> results) {
                            String TG = Utils.Number_Map_String(results, 0);
                            String MSG = Utils.Number_Map_String(results, 1);
                            String EXTRA = Utils.Number_Map_String(results, 2);

                            if (TG.equalsIgnoreCase("0")) {
                                txtMessage.setText(EXTRA);
                            } else {
                                curActivity.dlg.ErrorDialog(MSG);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);
                }
            });
            Button btnSend = dlgSend.findViewById(R.id.button);

            StringBuilder desc = new StringBuilder();
            desc.append("Payout Code: <b>").append(dTag.PAYOUTCODE).append("</b><br>");
            if (!dTag.DETAILS.isEmpty()){
                desc.append("Details: <b>").append(dTag.DETAILS).append("</b><br>");
            }
            if (!dTag.REFERENCE.isEmpty()){
                desc.append("Reference: <b>").append(dTag.REFERENCE).append("</b><br>");
            }
            if (dTag.CASHUPNO > 0){
                desc.append("Cash-Up No.: <b>").append(dTag.CASHUPNO).append("</b><br>");
            }
            desc.append("<br>Amount: <b>").append(Utils.format2Decimal(dTag.AMOUNT)).append("</b>");
            msg.setText(Utils.fromHtml(desc.toString()));
            msg.setVisibility(View.VISIBLE);

            // The recipient is prefilled with the branch phone number, and the message with a
            // fixed line.
            txtTo.setText(sysBranch.BRTel);
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener( v -> {
                String TO = Objects.requireNonNull(txtTo.getText()).toString();
                String MSG = Objects.requireNonNull(txtMessage.getText()).toString();

                curActivity.dlg.StatusFullView(true, "Sending...");
                Observable.fromCallable(() -> {
                    SparseArray<String> results = new SparseArray<>();
                    try {
                        // Every early refusal uses code "E-0006", with the reason at key 1.
                        if (GENESIS.CurrentProfile == null){
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, App is Not Registered!");
                            return results;
                        }
                        genChatPrepaid oChat = GenChatUtil.getAccount();
                        if (oChat == null || oChat.ACCOUNT.isEmpty()){
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, genChat Account not found!");
                            return results;
                        }
                        // Sending needs at least twice CHAT_RATE in the balance. With a rate of
                        // 0.50, a balance of 0.90 leaves 0.40, which is below 0.50, so it is
                        // refused; a balance of 1.00 leaves exactly 0.50 and is allowed.
                        if ((oChat.BALANCE - oChat.CHAT_RATE) < oChat.CHAT_RATE){
                            results.put(0, "E-0006");
                            results.put(1, "Sorry, insufficient funds to send WhatsApp!");
                            return results;
                        }
                        POSTillMaster tm = myDB.getPOSTillMaster(dTag.CO, dTag.BRANCH, dTag.TILLNO, dTag.CASHUPNO);
                        String FILENAME = "Expense #" + dTag.DocNo;
                        String pName = "EXPENSE_" + dTag.TXTP + "_" + dTag.DocNo + ".pdf";
                        File pFile = new File(GENESIS.PDF_DIR, pName);
                        try{
                            if (pFile.exists()){
                                pFile.delete();
                            }
                        }
                        catch (Exception ex){
                            Log.e("GENESIS-SYSTEMS", "Error", ex);
                        }
                        File outF = PrintUtil.GenerateExpense_PDF(curActivity, sysBranch, pFile.getPath(), tm, dTag);
                        // Replaces the local results with the array returned by the send. A null
                        // outF from generation is passed through as is.
                        results = GenChatUtil.SendPrepaidPDF(sysBranch.BRName, TO, FILENAME, MSG, outF);
                    } catch (Exception ex) {
                        Log.e("GENESIS-SYSTEMS", "Error", ex);
                        results.put(0, "E-0006");
                        results.put(1, UserMessage.friendly(ex));
                        // Key 2 is set to empty only on this exception path.
                        results.put(2, "");
                    }
                    return results;
                }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {disposables.add(d);}

                            @Override
                            public void onNext(@NonNull SparseArray<String> results) {
                                try {
                                    // The overlay is hidden inside the try. A failure here still
                                    // reaches the caller through onActionError.
                                    curActivity.dlg.StatusFullView(false, "");
                                    callback.onActionComplete(results);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {callback.onActionError(e);}

                            @Override
                            public void onComplete() {}
                        });
                // The dialog closes right after subscribing. The send result arrives later through
                // the callback, whether it succeeded or failed.
                dlgSend.dismiss();
            });

            title.setText(Utils.fromHtml("WhatsApp <b>#" + dTag.TXTP  + "/" + dTag.DocNo + "</b>"));

            dlgSend.show();
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error", ex);
            callback.onActionError(ex);
        }
    }

}
