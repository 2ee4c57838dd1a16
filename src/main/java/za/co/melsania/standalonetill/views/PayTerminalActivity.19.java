package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.material.textfield.TextInputLayout;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSVoucher;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.NoImeEditText;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.PrintUtil;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Takes a manual payment for one tender against curDocument, saves it, and prints the payment or
 * voucher slip on the io scheduler.
 */
public class PayTerminalActivity extends MyAppActivity {



    //region "Classes"

    final CompositeDisposable
            disposables = new CompositeDisposable();

    documentDB
            DOCDB;

    hubDB
            mDB;

    MyPrinter
            myPrinter;

    //endregion


    // region "Allow Payment More Than Transaction"

    private boolean
            allow_more_than_trans = false;

    //endregion

    // region <<PRIVATE>>VARIABLES

    private int
            print_line = 0;

    DOCHeader
            curDocument = null;

    /**
     * Holds slip text keyed by name. PrintLoop reads it by position, using print_line.
     */
    final HashMap<String, StringBuilder>
            mySlips = new HashMap<>();

    /**
     * When true, slips are not built or printed.
     */
    private boolean IGNORE_SLIP = false;

    MyAppActivity curActivity = null;


    /**
     * The sum of stored payments for the tender being entered, used to prefill the amount.
     */
    private double
            total_transfer = 0;
    /**
     * The outstanding amount that manual entries are capped at while overpayment is off.
     */
    private double
            total_balance = 0;

    //endregion


    void ProcessTenderManual(SysTender tenderInfo, EditText edtAmount) {
        try {

            GenesisDialog dialog = new GenesisDialog(curActivity, Gravity.CENTER);
            dialog.setContentView(R.layout.dlg_eft);

            TextView
                    eftTitle = dialog.findViewById(za.co.melsania.genesissystems.R.id.title);
            TextView
                    eftMsg = dialog.findViewById(za.co.melsania.genesissystems.R.id.message);
            ImageButton
                    eftClose = dialog.findViewById(za.co.melsania.genesissystems.R.id.btnClose);

            Button
                    buttonOk = dialog.findViewById(za.co.melsania.genesissystems.R.id.button);

            NoImeEditText
                    edtReference = dialog.findViewById(R.id.edtRef);
            NoImeEditText
                    edtAmount_eft = dialog.findViewById(R.id.edtAmount);

            TextInputLayout
                    vwInput = dialog.findViewById(R.id.vwInput);

            TextInputLayout
                    vwRef = dialog.findViewById(R.id.vwRef);

            // Tender type "TR" gets EFT labels, and every other tender uses its own description.
            if (tenderInfo.TENDERTYPE.equalsIgnoreCase("TR")) {
                vwRef.setHint("EFT Reference");
                vwInput.setHint("EFT Amount");

            } else {
                vwRef.setHint(tenderInfo.TENDERDESC + "'s Reference");
                vwInput.setHint(tenderInfo.TENDERDESC + "'s Amount");

            }

            eftClose.setOnClickListener(view -> dialog.dismiss());

            eftMsg.setVisibility(View.GONE);


            //SET AMOUNT: sum of what is already paid with this tender
            total_transfer = 0;

            List<TempPayments>
                    eftPayments = DOCDB.getDOCPayments(curDocument.CO,
                    curDocument.BRANCH,
                    curDocument.TXTP,
                    curDocument.DocNo,
                    tenderInfo.TENDERTYPE);


            for (TempPayments pay : eftPayments) {
                total_transfer += pay.AMOUNT;
            }

            edtAmount_eft.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_transfer, 2)));


            edtReference.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity,
                            edtReference,
                            true,
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String
                                            error_code = Utils.Number_Map_String(result, 0);
                                    String
                                            error_msg = Utils.Number_Map_String(result, 1);
                                    String
                                            input_keyboard = Utils.Number_Map_String(result, 2);

                                    // An error code of "0" means the keyboard returned input, and
                                    // that input sits at index 2.
                                    if (error_code.equalsIgnoreCase("0")) {

                                        edtReference.setText(input_keyboard);

                                        buttonOk.performClick();

                                    } else {
                                        PayTerminalActivity.this.dlg.ErrorDialog(error_msg);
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

            edtAmount_eft.setOnClickListener(view -> {
                try {
                    // The field hint becomes the keypad title and the current amount its starting
                    // value. A missing hint throws, and the exception is only logged.
                    Utils.OpenNumberKeyboard(curActivity,
                            18,
                            Objects.requireNonNull(edtAmount_eft.getHint()).toString(),
                            false,
                            Utils.String2Double(Objects.requireNonNull(edtAmount_eft.getText()).toString()),
                            new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String
                                            error_code = Utils.Number_Map_String(result, 0);
                                    String
                                            error_msg = Utils.Number_Map_String(result, 1);
                                    String
                                            input_keyboard = Utils.Number_Map_String(result, 2);

                                    if (error_code.equalsIgnoreCase("0")) {
                                        double
                                                input_amount = Utils.String2Double(input_keyboard);
                                        // Caps typed amounts at the outstanding balance unless
                                        // overpayment is allowed. With a balance of 120.456 and an
                                        // input of 200, the field shows 120.46.
                                        if (!allow_more_than_trans && input_amount > total_balance) {
                                            input_amount = Utils.sg_RoundTo(total_balance, 2);
                                        }
                                        edtAmount_eft.setText(Utils.formatDecimal(input_amount));
                                        //switch to Eft Ref for entering

                                        edtReference.performClick();
                                    } else {
                                        curActivity.dlg.ErrorDialog(error_msg);
                                    }


                                }

                                @Override
                                public void onActionError(Throwable e) {
                                    Toast.makeText(curActivity, UserMessage.friendly(e), Toast.LENGTH_LONG).show();
                                }
                            });
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error", ex);

                }

            });
            buttonOk.setOnClickListener(view -> {
                try {
                    double
                            approved_amount;


                    String reference;

                    reference = Objects.requireNonNull(edtReference.getText()).toString();
                    approved_amount = Utils.String2Double(Objects.requireNonNull(edtAmount_eft.getText()).toString());


                    edtAmount_eft.setError(null);
                    edtReference.setError(null);

                    // mustn't allow payment more than actual transaction-this is just for good measure/assurance
                    if (!allow_more_than_trans) {
                        // The amount is capped again here because the field may hold a value typed
                        // before the balance changed. Rounding to 2 decimals happens when it is
                        // stored.
                        if (approved_amount >= total_balance) {
                            approved_amount = total_balance;
                        }
                    }


                    // This runs after capping, so a balance of zero or less also blocks saving
                    // while overpayment is off.
                    if (approved_amount <= 0) {
                        //user tries approving transaction on zero amount...don't allow
                        edtAmount_eft.setError("Amount cannot be ZERO!");
                        return;
                    }

                    if (reference.isEmpty()) {
                        edtReference.setError("Reference cannot be EMPTY!");
                        return;
                    }

                    TempPayments
                            eftPayment = null;

                    List<TempPayments>
                            eftPayments = DOCDB.getDOCPayments(curDocument.CO,
                            curDocument.BRANCH,
                            curDocument.TXTP,
                            curDocument.DocNo,
                            tenderInfo.TENDERTYPE);

                    // Only the first stored row for this tender is reused. Its AMOUNT and
                    // reference are overwritten with the new entry, not added to.
                    if (!eftPayments.isEmpty())
                        eftPayment = eftPayments.get(0);


                    int lineno = 0;

                    // A row with RecID below 1 counts as unsaved, so a new line is numbered and
                    // filled in.
                    if (eftPayment == null || eftPayment.RecID < 1) {
                        // no payment with this tender yet...get lineno for next payment
                        List<TempPayments>
                                mPayments = DOCDB.getDOCPayments(curDocument.CO,
                                curDocument.BRANCH,
                                curDocument.TXTP,
                                curDocument.DocNo);
                        // The loop keeps the LINENO of the last row in list order, not the highest
                        // one. Rows numbered 1 and 2 give a new line of 3, and no rows give 1.
                        for (TempPayments payment : mPayments
                        ) lineno = payment.LINENO;

                        //append
                        eftPayment = new TempPayments();
                        // The cash-up number is stored as text on the payment row.
                        eftPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                        eftPayment.CO = curDocument.CO;
                        eftPayment.SOURCEBRANCH = curDocument.BRANCH;
                        eftPayment.BRANCH = curDocument.BRANCH;
                        eftPayment.ACCOUNT = curDocument.Account;
                        eftPayment.DOCNO = curDocument.DocNo;
                        eftPayment.TILLNO = curDocument.TillNo;
                        eftPayment.TXTP = curDocument.TXTP;
                        eftPayment.PAYCODE = tenderInfo.TENDERTYPE;

                        eftPayment.LINENO = (lineno + 1);
                        // Only new rows get the current date, so a reused row keeps its original
                        // TRANDATE.
                        eftPayment.TRANDATE = GENESIS.dateFormat.format(new Date());

                    }

                    eftPayment.CCMerchantRef = reference;
                    eftPayment.AMOUNT = Utils.sg_RoundTo(approved_amount, 2);

                    // On a failed save, nothing is printed or refreshed and the dialog stays open
                    // for another try.
                    if (!DOCDB.updateDOCPayments_PayCode(eftPayment)) {
                        dlg.ErrorDialog("Failed To Save Payment");
                        return;
                    }

                    // Branch and code are passed empty to the payment slip builder.
                    PrintingPayments(curDocument,
                            eftPayment,
                            "",
                            "");


                    // reflect changes in UI
                    double tendered = 0;

                    // Reads back from storage so the caller's field shows the saved total for this
                    // tender, not the typed value.
                    List<TempPayments>
                            mPayments = DOCDB.getDOCPayments(curDocument.CO,
                            curDocument.BRANCH,
                            curDocument.TXTP,
                            curDocument.DocNo,
                            tenderInfo.TENDERTYPE);
                    for (TempPayments payment : mPayments
                    ) tendered += payment.AMOUNT;

                    edtAmount.setText(Utils.formatDecimal(tendered));

                    // The dialog is closed before the screen totals are recalculated.
                    dialog.dismiss();

                    setTendered();
                    RefreshMethod();
                    Process();

                } catch (Exception ex) {
                    dlg.ErrorDialog(UserMessage.friendly(ex));
                    Log.e("GENESIS-SYSTEMS", "Error", ex);

                }
            });

            eftMsg.setVisibility(View.GONE);

            // The title follows the same rule: "TR" shows EFT, anything else its description.
            if (tenderInfo.TENDERTYPE.equalsIgnoreCase("TR"))
                eftTitle.setText(Utils.fromHtml("EFT"));
            else eftTitle.setText(Utils.fromHtml(tenderInfo.TENDERDESC));

            dialog.show();

            // Opening the amount keypad starts the chain: amount OK clicks the reference field,
            // and reference OK clicks the save button.
            edtAmount_eft.performClick();

        } catch (Exception ex) {
            Log.e("MANUAL_TENDER", Objects.requireNonNull(ex.getMessage()));
        }
    }

    // region "PRINT"

    final void PrintingPayments(DOCHeader dochdr,
                                TempPayments payment,
                                String branch,
                                String code) {
        curActivity.dlg.StatusView(true, "Printing Payments...");
        // The map is cleared before the IGNORE_SLIP check, so a skipped print cannot leave an
        // older slip behind.
        mySlips.clear();
        if (IGNORE_SLIP) return;

        // Slip building runs on the io scheduler. Failures are turned into code "E-PRINT" rather
        // than an error signal, so onNext always runs.
        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> ret_map = new SparseArray<>();
            try {
                if (dochdr != null) {
                    StringBuilder
                            payment_slip = PrintUtil.Payment_Slip(mDB, null, dochdr, payment, branch, code);
                    // The key is the document type plus number plus "_0", for example "INV1001_0".
                    mySlips.put(dochdr.TXTP + dochdr.DocNo + "_0", payment_slip);
                }
                ret_map.put(0, "0");
                ret_map.put(1, "Ready");
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                ret_map.put(0, "E-PRINT");
                ret_map.put(1, "Exception: " + e.getMessage());
            }


            return ret_map;
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        // Every subscription goes into the shared CompositeDisposable so all of
                        // them can be disposed together.
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> sparseArray) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            String code = Utils.Number_Map_String(sparseArray, 0);
                            // Printing starts only when the slip was built with code "0". Any
                            // other code just hides the status view.
                            if (code.equalsIgnoreCase("0")) {
                                //slip prepared, so start printing from the first one
                                print_line = 0;
                                PrintLoop();
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Same flow as PrintingPayments, but the slip is built from the voucher alone, without mDB.
     */
    private void PrintingVoucher(DOCHeader dochdr, POSVoucher voucher) {
        curActivity.dlg.StatusView(true, "Printing Voucher...");
        mySlips.clear();
        if (IGNORE_SLIP) return;

        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            SparseArray<String> ret_map = new SparseArray<>();
            try {
                if (dochdr != null) {
                    StringBuilder voucher_slip = PrintUtil.Voucher_Slip(null, voucher);
                    mySlips.put(dochdr.TXTP + dochdr.DocNo + "_0", voucher_slip);
                }
                ret_map.put(0, "0");
                ret_map.put(1, "Ready");
            } catch (Exception e) {
                Log.e("GENESIS-SYSTEMS", "Error", e);
                ret_map.put(0, "E-PRINT");
                ret_map.put(1, "Exception: " + e.getMessage());
            }


            return ret_map;
        });

        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    @Override
                    public void onNext(@NonNull SparseArray<String> sparseArray) {
                        curActivity.dlg.StatusView(false, "");
                        try {
                            String code = Utils.Number_Map_String(sparseArray, 0);
                            if (code.equalsIgnoreCase("0")) {
                                //slip prepared, so start printing from the first one
                                print_line = 0;
                                PrintLoop();
                            }
                        } catch (Exception ex) {
                            Log.e("GENESIS-SYSTEMS", "Error", ex);

                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });

    }

    //endregion

    private void PrintLoop() {

        // Stops once print_line reaches or passes the slip count. This also covers an empty map
        // after IGNORE_SLIP.
        if (mySlips.size() <= print_line) {
            return; //printing loop ended
        }


        // Slips are picked by their position in the HashMap key set, whose order is not insertion
        // order. Each print call clears the map and stores a single "_0" slip, so position 0 is
        // that slip.
        String slip_name = mySlips.keySet().toArray()[print_line].toString();

        StringBuilder slip_text = mySlips.get(slip_name);


        Observable<SparseArray<String>> observable = Observable.fromCallable(() -> {
            // The printer is created on first use on the io thread and reused for later slips.
            if (myPrinter == null) myPrinter = new MyPrinter(curActivity);
            return PrintUtil.Print(curActivity, myPrinter, slip_text, slip_name);
        });


        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<SparseArray<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        disposables.add(d);
                    }

                    // The print result map is not inspected, so a failed print shows nothing to
                    // the user.
                    @Override
                    public void onNext(@NonNull SparseArray<String> sparseArray) {
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        Log.e("GENESIS-SYSTEMS", "Error", e);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
