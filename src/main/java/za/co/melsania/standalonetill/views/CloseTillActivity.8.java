package za.co.melsania.standalonetill.views;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.R;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.StatsUtils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.MailTrigger;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.UserMessage;

public class CloseTillActivity extends MyAppActivity {
    private MyAppActivity curActivity;
    hubDB myDB;
    documentDB DOCDB;
    stockDB STKDB;
    accountDB ACCDB;
    public StatsUtils STATS;
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Shows the cashup e-mail dialog, pre-filled from the till master and its branch. On send, it
     * builds the PDF and Excel reports off the main thread and saves a MailTrigger for them. The
     * callback gets key 0 = "0" for success or "X" otherwise, and key 1 = a status text.
     */
    private void Email_Document(POSTillMaster CASHUP, ActionListenerCallback listenerCallback) {
        try {
            SysBranch LOCBRA = myDB.getSysBranch(CASHUP.CO, CASHUP.Branch);

            GenesisDialog eMailDialog = new GenesisDialog(curActivity, Gravity.CENTER);
            eMailDialog.setContentView(R.layout.dialog_send_message);
            TextView txtDialogTitle = eMailDialog.findViewById(R.id.title);
            TextView txtDialogPrompt = eMailDialog.findViewById(R.id.message);
            ImageButton btnClose = eMailDialog.findViewById(R.id.btnClose);
            // Closing without sending still reports back to the caller, with "X" and "Cancelled".
            btnClose.setOnClickListener(v5 -> {
                SparseArray<String> result = new SparseArray<>();
                result.put(0, "X");
                result.put(1, "Cancelled");
                listenerCallback.onActionComplete(result);
                eMailDialog.dismiss();
            });

            final NoImeEditText txtTo = eMailDialog.findViewById(R.id.txtTo);
            txtTo.setOnClickListener(v2 -> {
                try {
                    // The keyboard result holds the code in key 0, a status in key 1 and the typed
                    // text in key 2. Only code "0" replaces the field's text; any other code shows
                    // the status as an error.
                    Utils.OpenFullKeyboard(curActivity, txtTo, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String nResultCode = Utils.Number_Map_String(result, 0);
                            final String sStatusMessage = Utils.Number_Map_String(result, 1);
                            final String msgBody = Utils.Number_Map_String(result, 2);
                            if (nResultCode.equalsIgnoreCase("0")) {
                                txtTo.setText(msgBody);
                            } else {
                                curActivity.dlg.ErrorDialog(sStatusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {

                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            final NoImeEditText txtSubject = eMailDialog.findViewById(R.id.txtSubject);
            TextInputLayout vwSubject = eMailDialog.findViewById(R.id.vwSubject);
            txtSubject.setOnClickListener(v -> {
                try {
                    // Same keyboard contract as the To field, applied to the subject.
                    Utils.OpenFullKeyboard(curActivity, txtSubject, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String nResultCode = Utils.Number_Map_String(result, 0);
                            final String sStatusMessage = Utils.Number_Map_String(result, 1);
                            final String msgBody = Utils.Number_Map_String(result, 2);
                            if (nResultCode.equalsIgnoreCase("0")) {
                                txtSubject.setText(msgBody);
                            } else {
                                curActivity.dlg.ErrorDialog(sStatusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            final NoImeEditText txtMessage = eMailDialog.findViewById(R.id.txtMessage);
            txtMessage.setOnClickListener(v -> {
                try {
                    // Same keyboard contract as the To field, applied to the message body.
                    Utils.OpenFullKeyboard(curActivity, txtMessage, false, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> result) {
                            final String nResultCode = Utils.Number_Map_String(result, 0);
                            final String sStatusMessage = Utils.Number_Map_String(result, 1);
                            final String msgBody = Utils.Number_Map_String(result, 2);
                            if (nResultCode.equalsIgnoreCase("0")) {
                                txtMessage.setText(msgBody);
                            } else {
                                curActivity.dlg.ErrorDialog(sStatusMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable e) {
                        }
                    });
                } catch (Exception ex) {
                    ex.fillInStackTrace();
                }
            });
            Button btnSend = eMailDialog.findViewById(R.id.button);
            vwSubject.setVisibility(View.VISIBLE);
            // The prompt is built as HTML and turned into styled text by Utils.fromHtml, so the
            // line breaks must be written as <br>.
            StringBuilder PROMPT_MESSAGE = new StringBuilder();
            PROMPT_MESSAGE.append("<b>").append(CASHUP.NAME).append("</b>");
            PROMPT_MESSAGE.append("<br>Till Number: ")
                .append("<b>").append(CASHUP.TILLNO).append("</b><br>");
            // A cashup number of zero or less is left out, and so is every tender line whose
            // amount is not above zero.
            if (CASHUP.CASHUPNO > 0) {
                PROMPT_MESSAGE.append("Cashup Number: ").append("<b>")
                    .append(CASHUP.CASHUPNO).append("</b>");
            }
            if (CASHUP.CASH > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Cash: <b>").append(Utils.format2Decimal(CASHUP.CASH)).append("</b>");
            }
            if (CASHUP.CREDITCARDS > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Cards: <b>").append(Utils.format2Decimal(CASHUP.CREDITCARDS)).append("</b>");
            }
            if (CASHUP.VOUCHERS > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Vouchers: <b>").append(Utils.format2Decimal(CASHUP.VOUCHERS)).append("</b>");
            }
            if (CASHUP.CHEQUES > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Cheques: <b>").append(Utils.format2Decimal(CASHUP.CHEQUES)).append("</b>");
            }
            if (CASHUP.TRANSFERS > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Transfers: <b>").append(Utils.format2Decimal(CASHUP.TRANSFERS)).append("</b>");
            }
            // The four extra tender amounts are shown as one total. For example, 10 + 0 + 5.5 + 0
            // gives "Tendered Other: 15.50". A total of zero or less is left out.
            double totalOther = CASHUP.TENDERAMOUNT1 + CASHUP.TENDERAMOUNT2 + CASHUP.TENDERAMOUNT3 + CASHUP.TENDERAMOUNT4;
            if (totalOther > 0) {
                PROMPT_MESSAGE.append("<br>Tendered Other: <b>").append(Utils.format2Decimal(totalOther)).append("</b>");
            }

            txtDialogPrompt.setText(Utils.fromHtml(PROMPT_MESSAGE.toString()));
            txtDialogPrompt.setVisibility(View.VISIBLE);
            txtTo.setText(LOCBRA.BREmail);
            // Cashup 12 on till 3 gives "Cashup Report #12[3]".
            txtSubject.setText("Cashup Report #" + CASHUP.CASHUPNO + "[" + CASHUP.TILLNO + "]");
            txtMessage.setText("Please find attached document.");
            btnSend.setOnClickListener(v13 -> {
                // An empty field can still slip through here. requireNonNull throws only if
                // getText returns null.
                final String DocTo = Objects.requireNonNull(txtTo.getText()).toString();
                final String DocMessage = Objects.requireNonNull(txtMessage.getText()).toString();
                final String DocSubject = Objects.requireNonNull(txtSubject.getText()).toString();

                // Fields are checked in the order To, Subject, Message. Only the first empty one
                // gets an error, and nothing is queued until all three are filled.
                if (DocTo.isEmpty()) {
                    txtTo.setError("Please enter to address(s)");
                } else if (DocSubject.isEmpty()) {
                    txtSubject.setError("Please enter subject");
                } else if (DocMessage.isEmpty()) {
                    txtMessage.setError("Please enter message body");
                } else {
                    curActivity.dlg.StatusView(true, "Generating file(s)...");
                    // Report generation and the database writes run on the io scheduler, and the
                    // result is observed on the main thread, where the dialogs are touched.
                    Observable.fromCallable(() -> {
                            SparseArray<String> eMail_Stack = new SparseArray<>();
                            try {
                                // STATS is created on first use, on the io thread, because the
                                // Excel report needs it.
                                if (STATS == null) {
                                    STATS = new StatsUtils(curActivity, myDB, DOCDB, STKDB, ACCDB);
                                }
                                final MailTrigger NEW_MAIL = new MailTrigger();
                                NEW_MAIL.CO = CASHUP.CO;
                                NEW_MAIL.BRANCH = CASHUP.Branch;
                                // Unused text fields are set to empty strings rather than left as
                                // they are.
                                NEW_MAIL.TASK_ACTION = "";
                                NEW_MAIL.TRIES = 0;
                                NEW_MAIL.TASK = "CASHUP_REPORT";
                                NEW_MAIL.MAIL_TO = DocTo;
                                NEW_MAIL.MAIL_BODY = DocMessage;
                                NEW_MAIL.MAIL_SUBJECT = DocSubject;
                                // DOCNO carries the cashup number and ACCOUNT carries the till
                                // number.
                                NEW_MAIL.DOCNO = String.valueOf(CASHUP.CASHUPNO);
                                NEW_MAIL.REQ_DATE = GENESIS.dateFormat.format(new Date());
                                NEW_MAIL.REQ_TIME = GENESIS.timeFormat.format(new Date());
                                NEW_MAIL.REQ_USER = GENESIS.CURRENT_USERCODE;
                                NEW_MAIL.STATUS = "0";
                                NEW_MAIL.STOCKCODE = "";
                                NEW_MAIL.LINKCODE = "";
                                NEW_MAIL.ACCOUNT = CASHUP.TILLNO;


                                final SysBranch REPORT_BRANCH = myDB.getSysBranch(CASHUP.CO, CASHUP.Branch);
                                final double dCashFee = DOCDB.Total_DOCHeaders_Till_Cashback_Fee(CASHUP.CO, CASHUP.Branch, CASHUP.TILLNO, CASHUP.CASHUPNO, new String[]{}, new String[]{});
                                final List<POSPayout> DBPO = DOCDB.searchPOSPayouts(CASHUP.CO, CASHUP.Branch, CASHUP.TILLNO, CASHUP.CASHUPNO, "POSDBP", new HashMap<>(), "", 0, 0);
                                final List<POSPayout> DBPR = DOCDB.searchPOSPayouts(CASHUP.CO, CASHUP.Branch, CASHUP.TILLNO, CASHUP.CASHUPNO, "POSDBR", new HashMap<>(), "", 0, 0);

                                // A cashup of 12 gives CASHUP_12.pdf. Any file left at that path
                                // is deleted first, and a failed delete is ignored.
                                final String PDFnames = "CASHUP_" + CASHUP.CASHUPNO + ".pdf";
                                File PDFfiles = new File(GENESIS.PDF_DIR, PDFnames);
                                try {
                                    if (PDFfiles.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        PDFfiles.delete();
                                    }
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                                final double dCashback;
                                dCashback = DOCDB.Total_DOCHeaders_Till_Cashback(CASHUP.CO, CASHUP.Branch, CASHUP.TILLNO, CASHUP.CASHUPNO, new String[]{}, new String[]{});
                                // The generator's return value replaces the requested file. A null
                                // result leaves PARAM_1 unset instead of attaching a path that was
                                // not written.
                                PDFfiles = ReportUtils.GenerateTill_Report(curActivity, myDB, DOCDB, STKDB, PDFfiles.getPath(), REPORT_BRANCH, CASHUP, DBPO, DBPR, dCashback, dCashFee);
                                if (PDFfiles != null) {
                                    NEW_MAIL.PARAM_1 = PDFfiles.getAbsolutePath();
                                }

                                // A cashup of 12 gives CASHUP_12_SHEETS.xlsx. It is cleared and
                                // attached in the same way as the PDF.
                                final String Excelnames = "CASHUP_" + CASHUP.CASHUPNO + "_SHEETS.xlsx";
                                File ExcelFiles = new File(GENESIS.EXCEL_DIR, Excelnames);
                                try {
                                    if (ExcelFiles.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        ExcelFiles.delete();
                                    }
                                } catch (Exception ex) {
                                    ex.fillInStackTrace();
                                }
                                ExcelFiles = ReportUtils.GenerateTill_Report_Excel(curActivity, STATS, myDB, DOCDB, STKDB, ExcelFiles.getPath(), CASHUP);
                                if (ExcelFiles != null) {
                                    NEW_MAIL.PARAM_2 = ExcelFiles.getAbsolutePath();
                                }
                                // The trigger is saved even when both report generators returned
                                // null, leaving both PARAM fields unset.
                                if (myDB.updateMailTrigger(NEW_MAIL)) {
                                    eMail_Stack.put(0, "0");
                                    eMail_Stack.put(1, "Mail Trigger Saved");
                                } else {
                                    eMail_Stack.put(0, "X");
                                    eMail_Stack.put(1, "Failed to create Mail trigger");
                                }
                            } catch (Exception e) {
                                e.fillInStackTrace();
                                eMail_Stack.put(0, "X");
                                eMail_Stack.put(1, UserMessage.friendly(e));
                            }
                            return eMail_Stack;
                        }).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<SparseArray<String>>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // The subscription is kept in the activity's CompositeDisposable,
                                // so it can be cleared together with the others.
                                disposables.add(d);
                            }

                            @Override
                            public void onNext(SparseArray<String> value) {
                                curActivity.dlg.StatusView(false, "");
                                try {
                                    // Mail work is registered whatever code the trigger save
                                    // returned, under one name per app id. If registering throws,
                                    // the caller gets onActionError instead of the result.
                                    Utils.RegisterMailWork(curActivity, "MAIL_SERVER_GENESIS-SYSTEMS-" + GENESIS.CURRENT_APPID);
                                    listenerCallback.onActionComplete(value);
                                } catch (Exception ex) {
                                    listenerCallback.onActionError(ex);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                listenerCallback.onActionError(e);
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    // Dismissal happens right after subscribing, before the reports are built, so
                    // the outcome reaches the caller only through listenerCallback.
                    eMailDialog.dismiss();
                }
            });

            final String HEADING_MESSAGE = "eMail <b>#" + CASHUP.CASHUPNO + "</b>";
            txtDialogTitle.setText(Utils.fromHtml(HEADING_MESSAGE));
            eMailDialog.show();
        } catch (Exception ex) {
            ex.fillInStackTrace();
            listenerCallback.onActionError(ex);
        }
    }
}
