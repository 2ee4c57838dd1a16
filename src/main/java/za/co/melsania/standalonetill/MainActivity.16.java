package za.co.melsania.standalonetill;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.MyPrintJob;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalActivity;

public class MainActivity extends GlobalActivity {

    //region ======================== VARIABLES ===========================

    private POSTillMaster curPOSTill;

    //endregion

    //region ======================== TRANSACTIONS ===========================

    void StartGiftVoucher() {
        // Opens the gift voucher entry dialog when access entry 44 of the till module allows it.
        // The user's or the supervisor's map must hold "Y". An "S" in the user's map asks for a
        // supervisor sign-in first, and anything else shows an access error.
        try {
            if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 44).equalsIgnoreCase("Y") ||
                    Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 44).equalsIgnoreCase("Y")) {

                // This runs only after both maps have been read, so the check above still sees the
                // supervisor's rights.
                GENESIS.ResetSupervisor();
                dlg.StatusFullView(false, "");

                VALID_TILL = false;

                try {
                    // dialog_main is about to be replaced, so any dialog still showing is closed
                    // first. A failure here is only logged and does not stop the new dialog.
                    if (dialog_main != null && dialog_main.isShowing()) dialog_main.dismiss();
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }

                dialog_main = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog_main.setContentView(R.layout.dlg_till_voucher);

                TextView title = dialog_main.findViewById(R.id.title);
                TextInputEditText txtName = dialog_main.findViewById(R.id.txtName);
                TextInputEditText txtID = dialog_main.findViewById(R.id.txtID);
                TextInputEditText txtPhone = dialog_main.findViewById(R.id.txtPhone);
                TextInputEditText txtDescription = dialog_main.findViewById(R.id.txtDescription);
                TextInputEditText txtAmount = dialog_main.findViewById(R.id.txtAmount);
                Button btnSubmit = dialog_main.findViewById(R.id.btnSubmit);
                ImageButton btnClose = dialog_main.findViewById(R.id.btnClose);

                // The lambda reads the dialog_main field when clicked, not the dialog created
                // here.
                btnClose.setOnClickListener(view -> dialog_main.dismiss());

                TextInputLayout vwPhone = dialog_main.findViewById(R.id.vwPhone);
                TextInputLayout vwID = dialog_main.findViewById(R.id.vwID);
                TextInputLayout vwName = dialog_main.findViewById(R.id.vwName);
                TextInputLayout vwDescription = dialog_main.findViewById(R.id.vwDescription);

                // ID and description stay hidden. Description is filled in below so the voucher
                // still carries text, and ID is never read on submit.
                vwID.setVisibility(View.GONE);
                vwDescription.setVisibility(View.GONE);

                title.setText(Utils.fromHtml("Generate <strong>Gift Voucher</strong>"));

                txtDescription.setText("Generated Gift Voucher from Till");

                // The keyboards chain from field to field. Name goes to phone, and phone goes to
                // amount; description goes to amount and ID goes to phone. Each text field's
                // maximum length is passed in (50, 50, 20, 20), and amount allows 18.
                txtName.setOnClickListener(view -> {
                    try {
                        // A missing hint or text throws from requireNonNull, which the catch below
                        // shows as a toast.
                        Utils.OpenFullKeyboard(curActivity, 50, Objects.requireNonNull(txtName.getHint()).toString(), true,
                                Objects.requireNonNull(txtName.getText()).toString(), new ActionListenerCallback() {

                                    @Override
                                    public void onActionComplete(SparseArray<String> results) {
                                        String RESULT = Utils.Number_Map_String(results, 0);
                                        String MESSAGE = Utils.Number_Map_String(results, 1);
                                        String INFO = Utils.Number_Map_String(results, 2);

                                        // A keyboard result carries its code at index 0, the
                                        // message at 1 and the entered value at 2. Only "0" means
                                        // the value was accepted.
                                        if (RESULT.equalsIgnoreCase("0")) {
                                            txtName.setText(INFO);
                                            txtPhone.performClick();

                                        } else {
                                            dlg.ErrorDialog(MESSAGE);
                                        }
                                    }

                                    @Override
                                    public void onActionError(Throwable throwable) {
                                        Toast.makeText(curActivity, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                                    }
                                });

                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                txtDescription.setOnClickListener(v -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, 50, txtDescription.getHint().toString(), true,
                                Objects.requireNonNull(txtDescription.getText()).toString(), new ActionListenerCallback() {

                                    @Override
                                    public void onActionComplete(SparseArray<String> results) {
                                        String RESULT = Utils.Number_Map_String(results, 0);
                                        String MESSAGE = Utils.Number_Map_String(results, 1);
                                        String INFO = Utils.Number_Map_String(results, 2);

                                        if (RESULT.equalsIgnoreCase("0")) {
                                            txtDescription.setText(INFO);
                                            txtAmount.performClick();

                                        } else {
                                            dlg.ErrorDialog(MESSAGE);
                                        }
                                    }

                                    @Override
                                    public void onActionError(Throwable throwable) {
                                        Toast.makeText(curActivity, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                                    }
                                });

                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                txtID.setOnClickListener(view -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, 20, Objects.requireNonNull(txtID.getHint()).toString(), true,
                                Objects.requireNonNull(txtID.getText()).toString(), new ActionListenerCallback() {

                                    @Override
                                    public void onActionComplete(SparseArray<String> results) {
                                        String RESULT = Utils.Number_Map_String(results, 0);
                                        String MESSAGE = Utils.Number_Map_String(results, 1);
                                        String INFO = Utils.Number_Map_String(results, 2);

                                        if (RESULT.equalsIgnoreCase("0")) {
                                            txtID.setText(INFO);
                                            txtPhone.performClick();

                                        } else {
                                            dlg.ErrorDialog(MESSAGE);
                                        }
                                    }

                                    @Override
                                    public void onActionError(Throwable throwable) {
                                        Toast.makeText(curActivity, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                                    }
                                });

                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                txtPhone.setOnClickListener(view -> {
                    try {
                        Utils.OpenFullKeyboard(curActivity, 20, Objects.requireNonNull(txtPhone.getHint()).toString(), true,
                                Objects.requireNonNull(txtPhone.getText()).toString(), new ActionListenerCallback() {

                                    @Override
                                    public void onActionComplete(SparseArray<String> results) {
                                        String RESULT = Utils.Number_Map_String(results, 0);
                                        String MESSAGE = Utils.Number_Map_String(results, 1);
                                        String INFO = Utils.Number_Map_String(results, 2);

                                        if (RESULT.equalsIgnoreCase("0")) {
                                            txtPhone.setText(INFO);
                                            txtAmount.performClick();

                                        } else {
                                            dlg.ErrorDialog(MESSAGE);
                                        }
                                    }

                                    @Override
                                    public void onActionError(Throwable throwable) {
                                        Toast.makeText(curActivity, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                                    }
                                });

                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                txtAmount.setOnClickListener(view -> {
                    try {
                        // The keypad opens on the current amount text parsed as a float, and its
                        // result is written back as text.
                        Utils.OpenNumberKeyboard(curActivity, 18, "Amount", false,
                                Utils.String2Float(Objects.requireNonNull(txtAmount.getText()).toString()), new ActionListenerCallback() {

                                    @Override
                                    public void onActionComplete(SparseArray<String> results) {
                                        String RESULT = Utils.Number_Map_String(results, 0);
                                        String MESSAGE = Utils.Number_Map_String(results, 1);
                                        String INFO = Utils.Number_Map_String(results, 2);

                                        if (RESULT.equalsIgnoreCase("0")) {
                                            txtAmount.setText(INFO);

                                        } else {
                                            dlg.ErrorDialog(MESSAGE);
                                        }
                                    }

                                    @Override
                                    public void onActionError(Throwable throwable) {
                                        Toast.makeText(curActivity, UserMessage.friendly(throwable), Toast.LENGTH_LONG).show();
                                    }
                                });

                    } catch (Exception ex) {
                        Toast.makeText(curActivity, UserMessage.friendly(ex), Toast.LENGTH_LONG).show();
                    }
                });

                btnSubmit.setOnClickListener(view -> {
                    try {
                        // A single Date feeds both DTODATE and DTOTIME, so the stored date and
                        // time always describe the same instant.
                        Date dtoDate = new Date();

                        final POSVoucher Voucher = new POSVoucher();

                        Voucher.CO = GENESIS.CurrentProfile.CO;
                        Voucher.VOUCHERBRANCH = GENESIS.CurrentProfile.BRANCH;
                        Voucher.VOUCHERTYPE = "G";

                        // The amount is parsed again as a double for the voucher. The check below
                        // then works on this parsed value, not the text.
                        Voucher.AMOUNT = Utils.String2Double(Objects.requireNonNull(txtAmount.getText()).toString());
                        Voucher.STATUS = "U";
                        Voucher.TILLNO = curPOSTill.TILLNO;
                        Voucher.ACCOUNT = "NEW";
                        Voucher.NAME = Objects.requireNonNull(txtName.getText()).toString();
                        Voucher.PHONE = Objects.requireNonNull(txtPhone.getText()).toString();
                        Voucher.DESCRIPTION = Objects.requireNonNull(txtDescription.getText()).toString();
                        Voucher.VOUCHERTXTP = "POSGVN";
                        Voucher.DOCTXTP = "POSGVN";
                        Voucher.CASHED = "N";

                        Voucher.DTODATE = GENESIS.dateFormat.format(dtoDate);
                        Voucher.DTOTIME = GENESIS.timeFormat.format(dtoDate);
                        Voucher.DTOUSER = GENESIS.CURRENT_USERCODE;
                        Voucher.DTOMACID = GENESIS.DEVICE_ID;

                        // Earlier errors are cleared first, so a field that is now valid does not
                        // keep its old message.
                        txtName.setError(null);
                        txtAmount.setError(null);

                        if (Voucher.NAME.isEmpty()) {
                            txtName.setError("Please enter name...");
                            txtName.requestFocus();
                            return;
                        }

                        // Zero and negative amounts are rejected. Only name and amount are
                        // checked; phone may be empty.
                        if (Voucher.AMOUNT <= 0) {
                            txtAmount.setError("Please enter amount...");
                            txtAmount.requestFocus();
                            return;
                        }

                        // This status is cleared in both onNext and onError, so every path out of
                        // the request removes it.
                        dlg.StatusView(true, "Generating...");

                        // The server call runs inside fromCallable, and any exception it throws
                        // becomes an "X-NULL" result rather than an error. So onNext also handles
                        // server-call failures, and onError fires only when something outside this
                        // try fails.
                        Observable<SparseArray<String>> ow = Observable.fromCallable(() -> {

                            final SparseArray<String> fnResult = new SparseArray<>();

                            try {

                                return SVRPOS.UpdatePOSVoucher(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, Voucher, DOCDB);

                            } catch (Exception e) {
                                // Any result code other than "0" makes onNext show the message at
                                // index 1.
                                fnResult.put(0, "X-NULL");
                                fnResult.put(1, "Sorry, User not found...");
                                return fnResult;
                            }
                        });

                        // The work runs on the io scheduler and the results come back on the main
                        // thread, because onNext touches dialogs and views.
                        ow.subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription is added to the activity's disposables
                                        // so it can be disposed together with the others.
                                        disposables.add(d);
                                    }

                                    @Override
                                    public void onNext(SparseArray<String> results) {
                                        dlg.StatusView(false, "");

                                        String RESULT = Utils.Number_Map_String(results, 0);
                                        String MESSAGE = Utils.Number_Map_String(results, 1);
                                        String UUID = Utils.Number_Map_String(results, 2);

                                        if (RESULT.equalsIgnoreCase("0")) {

                                            // The entry dialog closes only on success, so after a
                                            // server error the typed values are still there for
                                            // another submit.
                                            dialog_main.dismiss();

                                            List<MyPrintJob> jobs = new ArrayList<>();

                                            // The voucher is reloaded by the UUID that came back
                                            // at index 2. The object built above never sets
                                            // VOUCHERNO, but the print job id needs it.
                                            POSVoucher voucher = DOCDB.getPOSVoucher(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH, UUID);

                                            if (voucher != null) {

                                                StringBuilder PRINT_BODY = PrintUtil.Voucher_Slip(STORE_LOGO, voucher);

                                                // Only a non-empty slip becomes a job, and it goes
                                                // to the slip printer.
                                                if (!PRINT_BODY.toString().isEmpty()) {
                                                    MyPrintJob PrintJobSlip = new MyPrintJob();
                                                    PrintJobSlip.JOB_ID = "GIFT_VOUCHER_" + voucher.VOUCHERNO;
                                                    PrintJobSlip.PRINT_BODY = PRINT_BODY.toString();
                                                    PrintJobSlip.PRINTER_CODE = myPrinter.SLIP_PRINTER.DEVICE_CODE;
                                                    jobs.add(PrintJobSlip);
                                                }
                                            }

                                            SparseArray<String> fnResultPrint = new SparseArray<>();

                                            // If the voucher could not be reloaded or the slip
                                            // came out empty, nothing is printed and this counts
                                            // as success. The voucher has already been saved by
                                            // then.
                                            if (!jobs.isEmpty()) {
                                                fnResultPrint = PrintUtil.PrintJobs(curActivity, myDB, jobs);

                                            } else {
                                                fnResultPrint.put(0, "0");
                                                fnResultPrint.put(1, "Done");
                                            }

                                            String RESULT_PRINT = Utils.Number_Map_String(fnResultPrint, 0);
                                            String MESSAGE_PRINT = Utils.Number_Map_String(fnResultPrint, 1);

                                            // A print failure only shows its message. The voucher
                                            // stays saved and there is no reprint here.
                                            if (RESULT_PRINT.equalsIgnoreCase("0")) {

                                                if (dialog_query != null && dialog_query.isShowing())
                                                    dialog_query.dismiss();

                                                dialog_query = new GenesisDialog(curActivity, Gravity.CENTER);
                                                dialog_query.setContentView(R.layout.dialog_query);

                                                TextView title = dialog_query.findViewById(R.id.title);
                                                TextView desc = dialog_query.findViewById(R.id.message);
                                                ImageButton btnClose = dialog_query.findViewById(R.id.btnClose);
                                                Button btnAccept = dialog_query.findViewById(R.id.btnYes);
                                                Button btnDecline = dialog_query.findViewById(R.id.btnNo);

                                                btnClose.setOnClickListener(view -> dialog_query.dismiss());
                                                btnDecline.setOnClickListener(view -> dialog_query.dismiss());
                                                // Accepting reruns the whole method, so the access
                                                // check and supervisor reset happen again for each
                                                // voucher.
                                                btnAccept.setOnClickListener(view -> {
                                                    dialog_query.dismiss();
                                                    StartGiftVoucher();
                                                });

                                                btnDecline.setText(getString(R.string.no));
                                                btnAccept.setText(getString(R.string.yes));

                                                title.setText(Utils.fromHtml("Gift Voucher"));
                                                desc.setText(Utils.fromHtml("Do you want to generate another Gift Voucher?"));

                                                dialog_query.show();

                                            } else {
                                                dlg.ErrorDialog(MESSAGE_PRINT);
                                            }

                                        } else {
                                            dlg.ErrorDialog(MESSAGE);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        dlg.StatusView(false, "");
                                        dlg.ErrorDialog("Failed to generate");
                                    }

                                    @Override
                                    public void onComplete() {
                                    }
                                });

                    } catch (Exception ex) {
                        dlg.ErrorDialog(UserMessage.friendly(ex));
                    }
                });

                // The full-screen status is cleared only once the dialog is actually on screen.
                dialog_main.setOnShowListener(di -> dlg.StatusFullView(false, ""));
                dialog_main.show();

                // Entry starts on the name keyboard straight away.
                txtName.performClick();

            } else if (Utils.Number_Map_String(GENESIS.USER_TIL_Access, 44).equalsIgnoreCase("S")) {

                // On a successful sign-in the supervisor map is checked again for entry 44. The
                // method reruns only if that entry is "Y"; otherwise nothing further happens.
                GENESIS.SupervisorSignIn(this, myDB, "", "TIL", 44, null,
                        new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> results) {

                                String RESULT = Utils.Number_Map_String(results, 0);
                                String MESSAGE = Utils.Number_Map_String(results, 1);

                                if (RESULT.equalsIgnoreCase("0")) {
                                    if (Utils.Number_Map_String(GENESIS.SUPERVISOR_TIL_Access, 44).equalsIgnoreCase("Y"))
                                        StartGiftVoucher();

                                } else {
                                    dlg.ErrorDialog("Supervisor override failed. " + UserMessage.friendly(MESSAGE));
                                }
                            }

                            @Override
                            public void onActionError(Throwable throwable) {

                            }
                        });

                // This clears the full-screen status right after the sign-in starts, without
                // waiting for its result.
                curActivity.dlg.StatusFullView(false, "");

            } else {

                // The message is HTML and names the user group, user code, module and entry number
                // that were refused.
                String MESSAGE = "You Don't Have Access Rights For <b>Task</b><br/>" +
                        "<h2>Access Error</h2>" +
                        "Usergroup: <strong>" + session.USERGROUP + "</strong><br/>" +
                        "Usercode: <strong>" + session.USERCODE + "</strong><br/>" +
                        "Module: <strong>TIL</strong><br/>" +
                        "Number: <strong>" + 44 + "</strong><br/>";

                dlg.ErrorDialog(MESSAGE);
                curActivity.dlg.StatusFullView(false, "");
            }

        } catch (Exception ex) {
            // Anything thrown while setting up is only logged here, and no dialog is shown to the
            // user.
            Log.e("StartGiftReversal", String.valueOf(ex.getMessage()));
        }
    }

    //endregion
}
