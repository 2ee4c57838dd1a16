package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ServerPOSConnection;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.model.VIPTxan;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

public class PayTerminalActivity extends MyAppActivity {

    documentDB DOCDB;
    private SysUser curUser;
    DOCHeader curDocument;
    hubDB mDB;

    ServerPOSConnection serverPOSConnection;

    private EditText edtRedeem;
    private VIPMember curVIPMember;
    private accountDB ACCDB;
    /**
     * This is the value of VIP voucher payments already on the document. It is added to the
     * available value and decides whether the dialog offers Redeem or Reset.
     */
    private double total_vip_voucher = 0.0D;
    /**
     * This caps the default and the clamped redeem amount.
     */
    private double total_balance = 0.0D;


    /**
     * This holds the subscriptions of both background jobs started from the dialog.
     */
    final CompositeDisposable disposables = new CompositeDisposable();
    MyAppActivity curActivity = null;

    /**
     * This opens the loyalty redeem dialog for the current VIP member. Redeem issues a voucher,
     * writes a VIP credit transaction and adds a "VC" payment line. Reset reverses every such
     * line. Both run in the background, then update the tendered amount and call Process.
     */
    void RedeemPoints() {
        try {
            if (curVIPMember != null) {
                double av_points,
                        curPoints;
                String VIP_PURCHASE_TX = Utils.Number_Map_String(GENESIS.VIP_Param, 2),
                        VIP_NAME = Utils.Number_Map_String(GENESIS.VIP_Param, 1);

                // An empty name parameter falls back to "VIP Loyalty" for the dialog title.
                VIP_NAME = VIP_NAME.isEmpty() ? "VIP Loyalty" : VIP_NAME;


                curPoints = ACCDB.getVIPMemberPoints(GENESIS.CurrentProfile.CO, curVIPMember.VIPNo);
                // The percentage parameter is read as an integer, and dividing by 100.0D keeps the
                // result fractional. For example, 500 points at "10" gives 500 * 0.10 = 50.0, plus
                // any value already redeemed on this document.
                av_points = (curPoints * (Utils.String2Int(VIP_PURCHASE_TX)
                        / 100.0D)) + total_vip_voucher;

                final double points_value = av_points;
                final GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
                dialog.setContentView(R.layout.dialog_vip_redeem);
                TextView title = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
                final TextView message = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
                ImageButton btnClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);
                final Button button = dialog.findViewById(R.id.button);
                final Button buttonReset = dialog.findViewById(R.id.buttonReset);
                final NoImeEditText edtMyPoints = dialog.findViewById(R.id.edtMyPoints);
                final NoImeEditText edtRedeem = dialog.findViewById(R.id.edtRedeem);
                TextInputLayout vwInput = dialog.findViewById(za.co.melsania.genesissystems.R.id.vwInput);

                btnClose.setOnClickListener((dialogInterface) -> dialog.dismiss());

                message.setVisibility(View.GONE);
                edtMyPoints.setText(Utils.formatDecimal(av_points));
                // The default offer is the smaller of the available value and the outstanding
                // balance.
                if (av_points > total_balance) {
                    edtRedeem.setText(Utils.formatDecimal(total_balance));
                } else {
                    edtRedeem.setText(Utils.formatDecimal(av_points));
                }
                vwInput.setHint("Redeem Value");
                edtRedeem.setOnClickListener((dialogInterface) -> {
                    try {
                        // While any VIP voucher value is already applied, the keyboard never
                        // opens. The field is also disabled below, so only a reset can change the
                        // amount.
                        if (total_vip_voucher <= 0)
                            Utils.OpenFullKeyboard(curActivity, edtRedeem, true, new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> data) {
                                    String Command, Error, tmp;

                                    Command = Utils.Number_Map_String(data, 0);
                                    Error = Utils.Number_Map_String(data, 1);
                                    tmp = Utils.Number_Map_String(data, 2);
                                    // A command of "0" is the keyboard's success code. Any other
                                    // value carries an error text in key 1.
                                    if (Command.equalsIgnoreCase("0")) {
                                        double form_value = Utils.String2Double(tmp);
                                        // Only an over-limit entry is clamped. With points_value
                                        // 50 and total_balance 30, typing 80 gives 30. With
                                        // points_value 20 and total_balance 30, typing 80 gives
                                        // 20.
                                        if (form_value > points_value && points_value > total_balance) {
                                            edtRedeem.setText(Utils.formatDecimal(total_balance));

                                        } else if (form_value > points_value && points_value < total_balance) {
                                            edtRedeem.setText(Utils.formatDecimal(points_value));

                                        } else {
                                            edtRedeem.setText(Utils.formatDecimal(form_value));
                                        }

                                    } else {
                                        dlg.ErrorDialog(Error);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable e) {

                                }

                            });
                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                button.setOnClickListener((dialogInterface) -> {
                    try {
                        // An empty or missing field throws here. The outer catch only logs it, so
                        // the dialog stays open.
                        final double redeem_value = Utils.String2Double(Objects.requireNonNull(edtRedeem.getText()).toString());
                        // Only the upper bound is checked, against the value computed when the
                        // dialog opened.
                        if (redeem_value > points_value) {
                            edtRedeem.setError(Utils.fromHtml("Sorry, you can only redeem <b>" + Utils.formatDecimal(points_value) +
                                    "</b> or Less!!"));
                            edtRedeem.requestFocus();
                            return;
                        }
                        // The status view is cleared at the start of onNext.
                        curActivity.dlg.StatusView(true,
                                "Redeeming...");

                        // The work runs off the main thread. Success or failure is encoded in the
                        // returned array: key 0 holds "0" or "EX", and key 1 holds the message.
                        // Exceptions inside the callable arrive through onNext as "EX", not
                        // through onError.
                        Observable.fromCallable(() -> {
                                    SparseArray<String> data = new SparseArray<>();

                                    try {
                                        Date mDate = new Date();


                                        // The voucher number is drawn from the "POSVNO" sequence
                                        // for the current company and branch before anything is
                                        // saved.
                                        String VoucherNo = mDB.GenerateDocNo(GENESIS.CurrentProfile.CO,
                                                GENESIS.CurrentProfile.BRANCH, "POSVNO",
                                                "POS");


                                        POSVoucher curVoucher;
                                        VIPTxan curVIPTxan;
                                        TempPayments curPayment;
                                        // The expiry date is taken from the same instant as the
                                        // creation date, so both hold the same day.
                                        String voucher_expiry_date = GENESIS.dateFormat.format(mDate);
                                        curVoucher = new POSVoucher();
                                        curVoucher.CO = curDocument.CO;
                                        curVoucher.VOUCHERBRANCH = curDocument.BRANCH;
                                        curVoucher.VOUCHERNO = VoucherNo;
                                        curVoucher.VOUCHERTYPE = "V";
                                        curVoucher.DATECREATED = GENESIS.dateFormat.format(mDate);
                                        curVoucher.VOUCHEREXPDATE = voucher_expiry_date;
                                        curVoucher.AMOUNT = redeem_value;
                                        curVoucher.VOUCHERTXTP = "POSVRR";
                                        curVoucher.DOCTXTP = curDocument.TXTP;
                                        curVoucher.DOCNO = curDocument.DocNo;
                                        curVoucher.STATUS = "P";
                                        curVoucher.TILLNO = curDocument.TillNo;
                                        curVoucher.ACCOUNT = curDocument.Account;
                                        curVoucher.NAME = curVIPMember.Name;
                                        curVoucher.PHONE = "";
                                        curVoucher.IDNO = String.valueOf(curVIPMember.VIPNo);
                                        curVoucher.DESCRIPTION = "LOYALTY POINTS REDEEMED";
                                        curVoucher.PAIDDATE = "";
                                        curVoucher.PAIDTILLNO = "";
                                        curVoucher.PAIDTXTP = "";
                                        curVoucher.PAIDDOCNO = "";
                                        curVoucher.ReferenceNo = curVIPMember.VIPCardNo;
                                        curVoucher.CASHED = "N";
                                        curVoucher.DTODATE = GENESIS.dateFormat.format(mDate);
                                        curVoucher.DTOTIME = GENESIS.timeFormat.format(mDate);
                                        curVoucher.DTOUSER = curUser.USERCODE;
                                        curVoucher.DTOMACID = GENESIS.DEVICE_ID;

                                        // Each stage runs only if the one before it saved. A later
                                        // failure does not undo earlier saves: the voucher stays
                                        // written if the VIP transaction fails, and both stay if
                                        // the payment fails.
                                        if (DOCDB.updatePOSVoucher(curVoucher, false)) {

                                            mDB.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                    GENESIS.CurrentProfile.BRANCH,
                                                    "POSVOUCHER",
                                                    "UPDATE",
                                                    curVoucher.VOUCHERTXTP, curVoucher.VOUCHERNO,
                                                    "", "", "", "", "");


                                            try {
                                                // This callable runs on an io thread, so printing is
                                                // posted to the UI thread. The save chain carries on
                                                // without waiting for the print.
                                                runOnUiThread(() -> {
                                                    try {
                                                        PrintingVoucher(curDocument, curVoucher);
                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }
                                                });

                                            } catch (Exception e) {
                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                            }

                                            curVIPTxan = new VIPTxan();
                                            curVIPTxan.CO = curDocument.CO;
                                            curVIPTxan.SourceBranch = curDocument.BRANCH;
                                            curVIPTxan.TxTp = "POSVRR";
                                            curVIPTxan.DocNo = curDocument.DocNo;
                                            curVIPTxan.VIPNo = curVIPMember.VIPNo;
                                            curVIPTxan.TranDate = GENESIS.dateFormat.format(mDate);
                                            curVIPTxan.Details = "Rewards Redeemed on Voucher: " + VoucherNo;
                                            curVIPTxan.Reference = VoucherNo;
                                            // "C" marks the redeem. The reset writes the matching
                                            // "D" reversal with the same TxTp and the voucher
                                            // number as reference.
                                            curVIPTxan.DrCr = "C";
                                            curVIPTxan.DTOMacID = GENESIS.DEVICE_ID;
                                            curVIPTxan.DTOUser = curUser.USERCODE;
                                            curVIPTxan.DTOTime = GENESIS.timeFormat.format(mDate);
                                            curVIPTxan.DTODate = GENESIS.dateFormat.format(mDate);
                                            // The cast truncates, so 12.50 becomes 1250 points
                                            // while 0.015 becomes 1.
                                            curVIPTxan.Points = (int) (redeem_value * 100.0D);// 100 points per unit redeemed

                                            if (ACCDB.updateVIPTxan(curVIPTxan)) {

                                                mDB.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                        GENESIS.CurrentProfile.BRANCH,
                                                        "VIP",
                                                        "UPDATE",
                                                        "", String.valueOf(curVIPTxan.VIPNo),
                                                        "", "", "", "", "");

                                                // Next line number after the last existing payment line
                                                int lineNo = 0;
                                                // lineNo ends as the LINENO of the last row returned
                                                // plus one. This is the highest number only if rows
                                                // come back in ascending LINENO order. With no
                                                // existing payments it becomes 1.
                                                for (TempPayments payments : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH,
                                                        curDocument.TXTP, curDocument.DocNo)) {
                                                    lineNo = payments.LINENO;
                                                }
                                                lineNo++;

                                                // GetPayment builds the row from the voucher. The
                                                // document fields below then overwrite whatever it
                                                // filled in.
                                                curPayment = Utils.GetPayment(curVoucher);
                                                curPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                                                curPayment.CO = curDocument.CO;
                                                curPayment.SOURCEBRANCH = curDocument.BRANCH;
                                                curPayment.BRANCH = curDocument.BRANCH;
                                                curPayment.ACCOUNT = curDocument.Account;
                                                curPayment.DOCNO = curDocument.DocNo;
                                                curPayment.TILLNO = curDocument.TillNo;
                                                curPayment.TXTP = curDocument.TXTP;
                                                // The "VC" pay code and the "VIP" terminal id match
                                                // the values passed to getDOCPayments in onNext and
                                                // in the reset. If either changes, this payment
                                                // drops out of the redeemed total and out of the
                                                // reversal.
                                                curPayment.PAYCODE = "VC";
                                                curPayment.CCTerminalID = "VIP";
                                                curPayment.CCTxanID = curVIPMember.VIPNo;
                                                curPayment.LINENO = lineNo;
                                                if (DOCDB.updateDOCPayments(curPayment)) {


                                                    // "0" in key 0 tells onNext to close the dialog and
                                                    // refresh the payment totals.
                                                    data.append(0, "0");
                                                    data.append(1, "Done");

                                                    try {
                                                        runOnUiThread(() -> {
                                                            try {
                                                                PrintingPayments(curDocument, curPayment, "", "");
                                                            } catch (Exception e) {
                                                                Log.e("GENESIS-SYSTEMS", "Error", e);
                                                            }
                                                        });

                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }


                                                } else {
                                                    data.append(0, "EX");
                                                    data.append(1, ("Failed To Save Payment " +
                                                            "Transaction"));
                                                }

                                            } else {
                                                data.append(0, "EX");
                                                data.append(1, ("Failed To Save Redeem Transaction"));
                                            }

                                        } else {
                                            data.append(0, "EX");
                                            data.append(1, ("Failed To Generate Redeem Voucher"));
                                        }
                                    } catch (Exception e) {
                                        data.append(0, "EX");
                                        data.append(1, UserMessage.friendly(e));
                                    }
                                    return data;
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        // The subscription is tracked so it can be disposed
                                        // together with the activity's other work.
                                        disposables.add(d);

                                    }

                                    @Override
                                    public void onNext(SparseArray<String> data) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {
                                            String Command, Error;
                                            Command = Utils.Number_Map_String(data, 0);
                                            Error = Utils.Number_Map_String(data, 1);
                                            // An empty command means key 0 was never written,
                                            // which is treated as a failure.
                                            if (!Command.isEmpty()) {
                                                if (Command.equalsIgnoreCase("0")) {
                                                    try {
                                                        dialog.dismiss();

                                                        double tmp_amount = 0;
                                                        for (TempPayments curPay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP,
                                                                curDocument.DocNo, "VC",
                                                                new String[]{},
                                                                new String[]{"VIP"})) {
                                                            tmp_amount += curPay.AMOUNT;
                                                        }

                                                        // This is the activity's field, not the dialog's
                                                        // local edtRedeem that the lambdas above capture
                                                        // under the same name. It is set to the sum of all
                                                        // stored VIP voucher payments, recomputed from the
                                                        // database rather than from redeem_value.
                                                        PayTerminalActivity.this.edtRedeem.setText(Utils.formatDecimal(tmp_amount));
                                                        setTendered();
                                                        RefreshMethod();
                                                        Process();

                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }

                                                } else {
                                                    curActivity.dlg.ErrorDialog(Error);
                                                }

                                            } else {
                                                curActivity.dlg.ErrorDialog(Error);
                                            }
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });


                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                // Reset reverses every VIP voucher payment on the document, whatever amount is
                // shown in the field.
                buttonReset.setOnClickListener((dialogInterface) -> {
                    try {
                        curActivity.dlg.StatusView(true,
                                "Resetting Redeem Points ...");

                        Observable.fromCallable(() -> {
                                    SparseArray<String> data = new SparseArray<>();

                                    try {
                                        POSVoucher curVoucher;
                                        VIPTxan curVIPTxan;
                                        Date mDate = new Date();


                                        for (TempPayments curXPayments : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC",
                                                new String[]{},
                                                new String[]{"VIP"})) {

                                            curVoucher = DOCDB.getPOSVoucher(curDocument.CO,
                                                    curDocument.BRANCH, curXPayments.VOUCHERNO);
                                            if (curVoucher == null) {
                                                // The local copy is preferred, and the server is
                                                // asked only when this device holds no record of the
                                                // voucher.
                                                curVoucher = serverPOSConnection.GetPOSVoucher(curXPayments.VOUCHERNO);
                                            }
                                            if (curVoucher == null) {
                                                // A voucher found neither locally nor on the server
                                                // is skipped, and its payment row stays in place.
                                                continue;
                                            }

                                            // "X" replaces the "P" status set at redeem.
                                            // ReferenceNo is cleared, which detaches the voucher
                                            // from the member's card number.
                                            curVoucher.STATUS = "X";
                                            curVoucher.DESCRIPTION = "LOYALTY POINTS REDEEMED";
                                            curVoucher.PAIDDATE = "";
                                            curVoucher.PAIDTILLNO = "";
                                            curVoucher.PAIDTXTP = "";
                                            curVoucher.PAIDDOCNO = "";
                                            curVoucher.ReferenceNo = "";
                                            curVoucher.CASHED = "N";
                                            curVoucher.DTODATE = GENESIS.dateFormat.format(mDate);
                                            curVoucher.DTOTIME = GENESIS.timeFormat.format(mDate);
                                            curVoucher.DTOUSER = curUser.USERCODE;
                                            curVoucher.DTOMACID = GENESIS.DEVICE_ID;

                                            if (DOCDB.updatePOSVoucher(curVoucher, false)) {

                                                mDB.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                        GENESIS.CurrentProfile.BRANCH,
                                                        "POSVOUCHER",
                                                        "UPDATE",
                                                        curVoucher.VOUCHERTXTP, curVoucher.VOUCHERNO,
                                                        "", "", "", "", "");


                                                curVIPTxan = new VIPTxan();
                                                curVIPTxan.CO = curDocument.CO;
                                                curVIPTxan.SourceBranch = curDocument.BRANCH;
                                                curVIPTxan.TxTp = "POSVRR";
                                                curVIPTxan.DocNo = curDocument.DocNo;
                                                curVIPTxan.VIPNo = curVIPMember.VIPNo;
                                                curVIPTxan.TranDate = GENESIS.dateFormat.format(mDate);
                                                curVIPTxan.Details = "[Reversal] Rewards Redeemed " +
                                                        " on Voucher: " + curXPayments.VOUCHERNO;
                                                curVIPTxan.Reference = curXPayments.VOUCHERNO;
                                                curVIPTxan.DrCr = "D";
                                                curVIPTxan.DTOMacID = GENESIS.DEVICE_ID;
                                                curVIPTxan.DTOUser = curUser.USERCODE;
                                                curVIPTxan.DTOTime = GENESIS.timeFormat.format(mDate);
                                                curVIPTxan.DTODate = GENESIS.dateFormat.format(mDate);
                                                // The reversal uses the payment row's AMOUNT, not
                                                // the voucher's, with the same truncating cast as
                                                // the redeem.
                                                curVIPTxan.Points = (int) (curXPayments.AMOUNT *
                                                        100.0D);// 100 points per unit redeemed

                                                if (ACCDB.updateVIPTxan(curVIPTxan)) {

                                                    mDB.createAppTrigger(GENESIS.CurrentProfile.CO,
                                                            GENESIS.CurrentProfile.BRANCH,
                                                            "VIP",
                                                            "UPDATE",
                                                            "", String.valueOf(curVIPTxan.VIPNo),
                                                            "", "", "", "", "");

                                                    // The payment row is deleted only after both the
                                                    // voucher update and the debit transaction save. On
                                                    // any earlier failure the row remains and is picked
                                                    // up again by the next reset.
                                                    DOCDB.deleteDOCPayments(curXPayments.RecID);
                                                }
                                            }
                                        }

                                        // Done is reported even when vouchers were skipped or
                                        // failed to update. Only an exception thrown in the loop
                                        // yields "EX".
                                        data.append(0, "0");
                                        data.append(1, "Done");
                                        return data;
                                    } catch (Exception e) {
                                        data.append(0, "EX");
                                        data.append(1, UserMessage.friendly(e));
                                    }
                                    return data;
                                }).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<SparseArray<String>>() {

                                    @Override
                                    public void onSubscribe(Disposable d) {
                                        disposables.add(d);

                                    }

                                    @Override
                                    public void onNext(SparseArray<String> data) {
                                        curActivity.dlg.StatusView(false, "");
                                        try {
                                            String Command, Error;
                                            Command = Utils.Number_Map_String(data, 0);
                                            Error = Utils.Number_Map_String(data, 1);
                                            if (!Command.isEmpty()) {
                                                if (Command.equalsIgnoreCase("0")) {
                                                    try {
                                                        dialog.dismiss();
                                                        double tmp_amount = 0;
                                                        for (TempPayments curPay : DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP,
                                                                curDocument.DocNo, "VC",
                                                                new String[]{},
                                                                new String[]{"VIP"})) {
                                                            tmp_amount += curPay.AMOUNT;
                                                        }

                                                        PayTerminalActivity.this.edtRedeem.setText(Utils.formatDecimal(tmp_amount));
                                                        setTendered();
                                                        RefreshMethod();
                                                        Process();
                                                    } catch (Exception e) {
                                                        Log.e("GENESIS-SYSTEMS", "Error", e);
                                                    }
                                                } else {
                                                    curActivity.dlg.ErrorDialog(Error);
                                                }

                                            } else {
                                                curActivity.dlg.ErrorDialog(Error);
                                            }
                                        } catch (Exception e) {
                                            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        curActivity.dlg.ErrorDialog(UserMessage.friendly(e));

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });


                    } catch (Exception e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }
                });

                message.setText(Utils.fromHtml("Name: <b>" + curVIPMember.Name + "</b>"));

                message.setVisibility(View.VISIBLE);
                // With a redemption already on the document, only Reset is offered. This allows
                // one redemption at a time until it is reversed.
                if (total_vip_voucher > 0) {
                    button.setVisibility(View.GONE);
                    buttonReset.setVisibility(View.VISIBLE);
                    edtRedeem.setEnabled(false);
                } else {
                    button.setVisibility(View.VISIBLE);
                    buttonReset.setVisibility(View.GONE);
                    edtRedeem.setEnabled(true);
                }
                title.setText(Utils.fromHtml(VIP_NAME));


                dialog.show();
                // Focus goes to the dialog's own redeem field, not to the activity's field of the
                // same name.
                edtRedeem.requestFocus();

            } else {
                // No member is selected, so no points can be looked up.
                dlg.ErrorDialog("Missing Profile");

            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
            dlg.ErrorDialog(UserMessage.friendly(e));

        }
    }

}
