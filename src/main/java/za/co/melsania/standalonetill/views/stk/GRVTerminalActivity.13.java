package za.co.melsania.standalonetill.views.stk;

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
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;

/**
 * Terminal screen for goods received and stock return documents (STKGRVHEAD). It offers slip, PDF,
 * email and WhatsApp output for one document and reports the outcome through an
 * ActionListenerCallback.
 */
public class GRVTerminalActivity extends GlobalTerminal {

    /**
     * Shows the output options for one document. Slip, eMail and Whatsapp close this dialog and
     * pass their result or error straight on to the callback. PDF leaves the dialog open and never
     * calls the callback, so the user can open the file and then pick another option or close. An
     * exception while building the dialog goes to onActionError and the dialog is not shown.
     */
    protected void PrintOptions(STKGRVHEAD stkgrvhead, ActionListenerCallback callback) {
        try {
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.genesissystems.R.layout.dlg_profile_tasks);
            TextView dialogTitle = dlg.findViewById(za.co.melsania.genesissystems.R.id.title);
            ImageButton dialogButton = dlg.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            // Closing without choosing an option still completes the callback, with "0" at key 0.
            dialogButton.setOnClickListener(v -> {
                dlg.dismiss();
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "0");
                callback.onActionComplete(result);
            });

            Button btn1 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn1);
            Button btn2 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn2);
            Button btn3 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn3);
            Button btn4 = dlg.findViewById(za.co.melsania.genesissystems.R.id.btn4);
            btn1.setVisibility(View.VISIBLE);
            btn2.setVisibility(View.VISIBLE);
            btn3.setVisibility(View.VISIBLE);
            // The WhatsApp option appears only when system parameter 197 is "Y", in any case.
            // Otherwise the button is GONE and takes no space.
            btn4.setVisibility(Utils.Number_Map_String(GENESIS.SYS_Param, 197).equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);

            btn1.setText(Utils.fromHtml("Slip"));
            btn2.setText(Utils.fromHtml("PDF"));
            btn3.setText(Utils.fromHtml("eMail"));
            btn4.setText(Utils.fromHtml("Whatsapp"));

            btn1.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.print_50), null, null);
            btn2.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.pdf_50), null, null);
            btn3.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.mail_50), null, null);
            btn4.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, za.co.melsania.genesissystems.R.drawable.whatsapp_50), null, null);

            btn1.setOnClickListener(v -> {
                PrintingSale(stkgrvhead, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        callback.onActionComplete(status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });

                // The slip print is started before the dialog is dismissed. Its result comes back
                // later through the nested callback, not here.
                dlg.dismiss();
            });

            btn2.setOnClickListener(v -> {
                curActivity.dlg.StatusView(true, "Generating file...");

                // A null return from this callable does not reach onNext. RxJava 3 does not allow
                // null items, so the null ends up in onError and the user sees "Failed to generate
                // file". Any exception while loading the branch, creditor or lines is dropped here
                // and returns null, so it takes the same onError path.
                Observable.fromCallable(() -> {

                            try {
                                SysBranch sysBranch = myDB.getSysBranch(stkgrvhead.CO, stkgrvhead.Branch);
                                CRDMaster crdMaster = ACCDB.getCRDMaster(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.Account, stkgrvhead.AP);
                                List<STKGRVDETL> grvdetLs = DOCDB.getSTKGRVDETLs(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.TXTP, stkgrvhead.GRVNO);
                                return PrintUtil.GenerateGRV_PDF(curActivity, sysBranch, "", crdMaster, stkgrvhead, grvdetLs);
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                return null;
                            }

                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<File>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                // Registered in disposables so this background job can be disposed
                                // together with the others held there.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull File file) {
                                curActivity.dlg.StatusView(false, "");

                                if (file != null) {
                                    try {
                                        Utils.OpenPDF(curActivity, file);
                                    } catch (Exception e) {
                                        GRVTerminalActivity.this.dlg.ErrorDialog(UserMessage.friendly(e));
                                    }
                                }
                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                GRVTerminalActivity.this.dlg.ErrorDialog("Failed to generate file");
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

            });

            btn3.setOnClickListener(v -> {
                // This dialog is dismissed first because the email option opens a dialog of its
                // own on the same activity.
                dlg.dismiss();

                Email_Document(stkgrvhead, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        callback.onActionComplete(status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);
                    }
                });
            });

            btn4.setOnClickListener(v -> {
                dlg.dismiss();

                WhatsApp_Document(stkgrvhead, new ActionListenerCallback() {
                    @Override
                    public void onActionComplete(SparseArray<String> status) {
                        callback.onActionComplete(status);
                    }

                    @Override
                    public void onActionError(Throwable error) {
                        callback.onActionError(error);

                    }
                });

            });


            // For example, TXTP "STKGRV" and GRVNO 1234 give the title "Print #STKGRV/1234", with
            // the number part in bold.
            dialogTitle.setText(Utils.fromHtml("Print <b>#" + stkgrvhead.TXTP + "/" + stkgrvhead.GRVNO + "</b>"));

            dlg.show();
        } catch (Exception e) {
            callback.onActionError(e);
        }
    }



    /**
     * Builds the send-mail dialog for one document. The result has a status at key 0 and a message
     * at key 1: "0" means a mail trigger was saved, "X" means cancelled or failed. Success,
     * failure and cancel all arrive through onActionComplete, so callers must read key 0. A
     * failure while loading the creditor or building the dialog goes to onActionError before
     * anything is shown. The same happens with a null creditor or null header text fields, because
     * their Email or isEmpty calls throw.
     */
    private void Email_Document(STKGRVHEAD stkgrvhead, ActionListenerCallback callback) {
        try {
            CRDMaster crdMaster = ACCDB.getCRDMaster(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.Account, stkgrvhead.AP);
            GenesisDialog dlg = new GenesisDialog(curActivity, Gravity.CENTER);
            dlg.setContentView(za.co.melsania.genesissystems.R.layout.dialog_send_message);
            TextView dialogTitle = dlg.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView textView2 = dlg.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton dialogButton = dlg.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
            dialogButton.setOnClickListener(v -> {
                SparseArray<String> result = new SparseArray<>();
                // Cancel uses the same "X" code as a failed save. Only the text at key 1 tells the
                // two apart.
                result.put(0, "X");
                result.put(1, "Cancelled");

                callback.onActionComplete(result);

                dlg.dismiss();
            });

            NoImeEditText txtTo = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtTo);
            txtTo.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            // The keyboard reports "0" at key 0 when input was accepted, with the
                            // text at key 2. Any other status shows the key 1 text as an error and
                            // leaves the field unchanged.
                            String result = Utils.Number_Map_String(status, 0);
                            String error = Utils.Number_Map_String(status, 1);
                            String data = Utils.Number_Map_String(status, 2);

                            if (result.equalsIgnoreCase("0")) {
                                txtTo.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });

                } catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            NoImeEditText txtSubject = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtSubject);
            TextInputLayout vwSubject = dlg.findViewById(za.co.melsania.genesissystems.R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String result = Utils.Number_Map_String(status, 0);
                            String error = Utils.Number_Map_String(status, 1);
                            String data = Utils.Number_Map_String(status, 2);

                            if (result.equalsIgnoreCase("0")) {
                                txtSubject.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });

                } catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            NoImeEditText txtMessage = dlg.findViewById(za.co.melsania.genesissystems.R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {

                try {

                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> status) {
                            String result = Utils.Number_Map_String(status, 0);
                            String error = Utils.Number_Map_String(status, 1);
                            String data = Utils.Number_Map_String(status, 2);

                            if (result.equalsIgnoreCase("0")) {
                                txtMessage.setText(data);
                            } else {
                                curActivity.dlg.ErrorDialog(error);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {

                        }
                    });

                } catch (Exception e) {
                    e.fillInStackTrace();
                }

            });

            Button button = dlg.findViewById(za.co.melsania.genesissystems.R.id.button);
            vwSubject.setVisibility(View.VISIBLE);
            String message = "";
            String colorHex;

            StringBuilder sb = new StringBuilder();

            // A TXTP other than STKGRV or STKRTD adds no Type line.
            if (stkgrvhead.TXTP.equalsIgnoreCase("STKGRV")) {
                colorHex = Utils.getColorHex(curActivity, R.color.colorGreen);
                sb.append("Type: <font color='").append(colorHex).append("'><b>Receiving</b></font><br>");
            } else if (stkgrvhead.TXTP.equalsIgnoreCase("STKRTD")) {
                colorHex = Utils.getColorHex(curActivity, R.color.colorRed);
                sb.append("Type: <font color='").append(colorHex).append("'><b>Return</b></font><br>");
            }

            sb.append("Account: <b>").append(stkgrvhead.Account).append("</b><br>");
            if (!stkgrvhead.DocNo.isEmpty()) {
                colorHex = Utils.getColorHex(curActivity, R.color.colorAccentText);
                sb.append("Invoice No.: <font color='").append(colorHex).append("'><b>").append(stkgrvhead.DocNo).append("</b></font><br>");
            }
            if (!stkgrvhead.DOCDATE.isEmpty())
                sb.append("Invoice Date: <b>").append(stkgrvhead.DOCDATE).append("</b><br>");
            if (!stkgrvhead.DOCREFERENCE.isEmpty())
                sb.append("Invoice Ref.: <b>").append(stkgrvhead.DOCREFERENCE).append("</b><br>");
            sb.append("Line(s): <b>").append(stkgrvhead.DETAILLINES).append("</b>");

            // Only tax indicator "E" shows the exclusive total. Every other value, including
            // empty, shows the inclusive total.
            if (stkgrvhead.TAXINDICATOR.equalsIgnoreCase("E")) {
                // The sign is "+" only for STKGRV. Every other type is shown as negative.
                sb.append("<br>Total Excl.: <b>").append(stkgrvhead.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(stkgrvhead.GRVTOTALEXCL)).append("</b>");
            } else {
                sb.append("<br>Total Incl.: <b>").append(stkgrvhead.TXTP.equalsIgnoreCase("STKGRV") ? "+" : "-").append(Utils.format2Decimal(stkgrvhead.GRVTOTALINCL)).append("</b>");
            }


            // Upper-casing makes the status match case-insensitive. An unknown code is shown as
            // stored.
            switch (stkgrvhead.GRVSTATUS.toUpperCase()) {
                case "C":
                    sb.append("<br>Status: <b>AUTHORIZED</b>");
                    break;
                case "O":
                    sb.append("<br>Status: <b>OPEN</b>");
                    break;
                case "X":
                    sb.append("<br>Status: <b>PARKED</b>");
                    break;
                case "W":
                    sb.append("<br>Status: <b>WAITING PINS</b>");
                    break;
                case "P":
                    sb.append("<br>Status: <b>PIN IMPORTED</b>");
                    break;
                case "V":
                    sb.append("<br>Status: <b>PIN VERIFIED</b>");
                    break;
                case "R":
                    sb.append("<br>Status: <b>READY.Auth</b>");
                    break;
                case "S":
                    sb.append("<br>Status: <b>SCANNING</b>");
                    break;
                case "T":
                    sb.append("<br>Status: <b>SCAN DONE/OPEN</b>");
                    break;
                default:
                    sb.append("<br>Status: <b>").append(stkgrvhead.GRVSTATUS).append("</b>");
                    break;
            }

            // Auth time and user are shown only when an auth date exists. This line ends with an
            // extra break.
            if (!stkgrvhead.AUTHDATE.isEmpty())
                sb.append("<br>Auth Time: <b>").append(stkgrvhead.AUTHDATE).append(" ").append(stkgrvhead.AUTHTIME).append(" BY: ").append(stkgrvhead.AUTHUSER).append("</b><br>");

            textView2.setText(Utils.fromHtml(sb.toString()));

            textView2.setVisibility(View.VISIBLE);

            // The recipient is prefilled from the creditor record and can still be edited before
            // sending.
            txtTo.setText(crdMaster.Email);
            // The subject defaults to "GRV #" followed by the number for any type other than the
            // two handled below.
            message = "GRV #" + stkgrvhead.GRVNO;
            if (stkgrvhead.TXTP.equalsIgnoreCase("STKGRV")) {
                message = "Receiving #" + stkgrvhead.GRVNO;
            } else if (stkgrvhead.TXTP.equalsIgnoreCase("STKRTD")) {
                message = "Stock Return #" + stkgrvhead.GRVNO;
            }
            txtSubject.setText(message);
            txtMessage.setText("Please find attached document.");

            button.setOnClickListener(v -> {
                // requireNonNull throws if a field returns null text. That happens in the click
                // handler, outside the method's try/catch.
                String to = Objects.requireNonNull(txtTo.getText()).toString();
                String body = Objects.requireNonNull(txtMessage.getText()).toString();
                String subject = Objects.requireNonNull(txtSubject.getText()).toString();

                // Checks run in the order recipient, subject, body. Only the first empty field is
                // flagged, and nothing is queued until all three have text.
                if (to.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                    return;
                }

                if (subject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                    return;
                }

                if (body.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                    return;
                }

                // The progress view belongs to the activity, so it stays up after this dialog is
                // dismissed at the end of the handler. The work itself continues on the io
                // scheduler.
                curActivity.dlg.StatusView(true, "Generating file(s)...");

                Observable.fromCallable(() -> {

                            SparseArray<String> result = new SparseArray<>();

                            try {
                                MailTrigger mailTrigger = new MailTrigger();
                                mailTrigger.CO = stkgrvhead.CO;
                                mailTrigger.BRANCH = stkgrvhead.Branch;
                                mailTrigger.TASK_ACTION = "";
                                mailTrigger.TRIES = 0;
                                mailTrigger.TASK = "GRV";
                                mailTrigger.MAIL_TO = to;
                                mailTrigger.MAIL_BODY = body;
                                mailTrigger.MAIL_SUBJECT = subject;
                                mailTrigger.TXTP = String.valueOf(stkgrvhead.TXTP);
                                mailTrigger.DOCNO = String.valueOf(stkgrvhead.GRVNO);
                                mailTrigger.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                mailTrigger.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                mailTrigger.REQ_USER = GENESIS.CURRENT_USERCODE;
                                mailTrigger.STATUS = "0";
                                mailTrigger.STOCKCODE = "";
                                mailTrigger.LINKCODE = "";
                                mailTrigger.ACCOUNT = stkgrvhead.Account;

                                SysBranch sysBranch = myDB.getSysBranch(stkgrvhead.CO, stkgrvhead.Branch);
                                List<STKGRVDETL> grvdetLs = DOCDB.getSTKGRVDETLs(stkgrvhead.CO, stkgrvhead.Branch, stkgrvhead.TXTP, stkgrvhead.GRVNO);
                                // For example, TXTP "STKGRV" and GRVNO 1234 give "STKGRV_1234.pdf"
                                // in PDF_DIR. The same document always reuses the same file name.
                                String filename = stkgrvhead.TXTP + "_" + stkgrvhead.GRVNO + ".pdf";
                                File pdfFile = new File(GENESIS.PDF_DIR, filename);

                                try {
                                    // An older copy of the file is removed before regeneration. A
                                    // failed delete is ignored and generation goes ahead anyway.
                                    if (pdfFile.exists()) {
                                        pdfFile.delete();
                                    }
                                } catch (Exception e) {
                                    e.fillInStackTrace();
                                }

                                File invFile = PrintUtil.GenerateGRV_PDF(curActivity, sysBranch, pdfFile.getPath(), crdMaster, stkgrvhead, grvdetLs);
                                // If no file was produced, PARAM_1 is left unset but the trigger
                                // is still saved.
                                if (invFile != null) {
                                    mailTrigger.PARAM_1 = invFile.getAbsolutePath();
                                }

                                // The outcome of the save alone decides key 0: "0" when the row
                                // was written, "X" otherwise.
                                boolean isSaved = myDB.updateMailTrigger(mailTrigger);
                                if (isSaved) {
                                    result.put(0, "0");
                                    result.put(1, "Mail Trigger Saved");
                                } else {
                                    result.put(0, "X");
                                    result.put(1, "Failed to create Mail trigger");
                                }

                            } catch (Exception e) {
                                // Exceptions here become an "X" result with a user-facing message.
                                // They arrive in onNext, not onError.
                                e.fillInStackTrace();
                                result.put(0, "X");
                                result.put(1, UserMessage.friendly(e));
                            }

                            return result;
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(@NonNull Disposable d) {
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(@NonNull SparseArray<String> result) {
                                curActivity.dlg.StatusView(false, "");

                                try {
                                    // Mail work is registered for every result, including "X", and
                                    // always after the trigger row has been written in the
                                    // background step. The work name is built from the current app
                                    // id.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);

                                    callback.onActionComplete(result);
                                } catch (Exception e) {
                                    callback.onActionError(e);
                                }

                            }

                            @Override
                            public void onError(@NonNull Throwable e) {
                                callback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                // The dialog closes as soon as the job is subscribed. The result reaches the
                // caller later through the callback.
                dlg.dismiss();
            });

            dialogTitle.setText(Utils.fromHtml("eMail <b>#" + stkgrvhead.TXTP + "/" + stkgrvhead.GRVNO + "</b>"));

            dlg.show();
        } catch (Exception e) {
            e.fillInStackTrace();

            callback.onActionError(e);
        }
    }

}
