package za.co.melsania.standalonetill.views;

import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import java.util.List;
import java.util.Objects;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.SortableVoucherPayTableView;
import za.co.melsania.standalonetill.views.widgets.VoucherPayTableDataAdapter;

// This file is an excerpt of PayTerminalActivity. It covers the tendered totals, the
// voucher dialog and the voucher table. The members below are declared elsewhere in the class
// and are used by this code:
//   void RefreshMethod()
//   void ShowPayment(TempPayments selectedItem)
//   void Write_CardPayment(String s, double d)
//   void ClearTempPayments(String s)
//   void Process()
//   private void ValidateVoucher(String voucherNO)
public class PayTerminalActivity extends MyAppActivity {
    private GenesisDialog actDialog;

    hubDB mDB;
    documentDB DOCDB;
    DOCHeader curDocument;

    MyAppActivity curActivity = null;

    private EditText edCash;
    private EditText edTransfer;
    private EditText edCheques;
    private EditText edCard;
    private EditText edVouchers;
    private EditText edtRedeem;
    private EditText edtYOYO;
    private EditText edTender1;
    private EditText edTender2;
    private EditText edTender3;
    private EditText edTender4;

    private TextInputEditText edtVoucherDue_DG;
    private TextInputEditText edtTendered_DG;
    private TextInputEditText edtBalance_DG;

    private TextInputEditText edtVoucher_DG;
    private SortableVoucherPayTableView tblOtherVouchers;

    /**
     * When false, transfer is capped at the remaining balance for DEBPMT and POSCSR documents.
     */
    private boolean allow_more_than_trans = false;

    private double total_cash = 0.00;
    private double total_transfer = 0.00;
    private double total_card = 0.00;
    private double total_vouchers = 0.00;
    private double total_voucher_yoyo = 0.00;
    private double total_vip_voucher = 0.00;
    private double total_cheques = 0.00;
    private double total_tender1 = 0.00;
    private double total_tender2 = 0.00;
    private double total_tender3 = 0.00;
    private double total_tender4 = 0.00;



    /**
     * Rounding step in cents, compared with the last cent digit of the price in setTendered.
     */
    private int sCentRound = 0;
    private double total_tendered = 0.00;
    private double total_balance = 0.00;
    private double total_roundDown = 0.00;
    private double total_roundUp = 0.00;
    private double total_price = 0.00;

    /**
     * Payment type codes under which the T1 to T4 tenders are written and cleared.
     */
    private String T1_Type = "T1";
    private String T2_Type = "T2";
    private String T3_Type = "T3";
    private String T4_Type = "T4";

    /**
     * Rebuilds every tender total from its input field, then works out tendered, balance and cash
     * rounding, and brings the temporary payment rows into line with them. Each total is reset
     * first, so a field that is null adds nothing.
     */
    void setTendered(){
        total_transfer = 0;
        total_cash = 0;
        total_card = 0;
        total_cheques = 0;
        total_vouchers = 0;
        total_tender1 = 0;
        total_tender2 = 0;
        total_tender3 = 0;
        total_tender4 = 0;
        total_vip_voucher=0;
        total_voucher_yoyo=0;

        if (edTransfer != null) {
            total_transfer = Utils.String2Double(edTransfer.getText().toString());
            total_transfer = Utils.sg_RoundTo(total_transfer, 2);
            // For DEBPMT and POSCSR, transfer, card, cheques and vouchers are capped at
            // total_balance. That value is still the one left by the previous call, because it is
            // only recomputed after all fields have been read.
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (!allow_more_than_trans) {
                    if (total_transfer > total_balance) {
                        total_transfer = Utils.sg_RoundTo(total_balance, 2);
                    }
                }
            }
        }
        if (edCash != null) {
            total_cash = Utils.String2Double(edCash.getText().toString());
            total_cash = Utils.sg_RoundTo(total_cash, 2);
            Log.e("ADD_CASH_SET",Utils.format2Decimal(total_cash));
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                    // Cash and the T1, T2, T4, redeem and YOYO tenders are capped at the full
                    // price, not at the remaining balance.
                    if (total_cash > total_price) {
                        total_cash = Utils.sg_RoundTo(total_price, 2);
                        Log.e("ADD_CASH_SET_RE",Utils.format2Decimal(total_cash));
                    }
            }
        }
        if (edCard != null) {
            total_card = Utils.String2Double(edCard.getText().toString());
            total_card = Utils.sg_RoundTo(total_card, 2);
            // Card is only adjusted when cash is also entered. It is then forced to equal the
            // previous balance, so card covers exactly what was left.
            if (total_card > 0 && total_cash != 0) {
                if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {

                    if (total_card > total_balance||total_card<total_balance) {
                        total_card = Utils.sg_RoundTo(total_balance, 2);
                    }
                }
            }
        }
        if (edCheques != null) {
            total_cheques = Utils.String2Double(edCheques.getText().toString());
            total_cheques = Utils.sg_RoundTo(total_cheques, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_cheques > total_balance) {
                    total_cheques = Utils.sg_RoundTo(total_balance, 2);
                }
            }
        }
        if (edTender1 != null) {
            total_tender1 = Utils.String2Double(edTender1.getText().toString());
            total_tender1 = Utils.sg_RoundTo(total_tender1, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_tender1 > total_price) {
                    total_tender1 = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edTender2 != null) {
            total_tender2 = Utils.String2Double(edTender2.getText().toString());
            total_tender2 = Utils.sg_RoundTo(total_tender2, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_tender2 > total_price) {
                    total_tender2 = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edTender4 != null) {
            total_tender4 = Utils.String2Double(edTender4.getText().toString());
            total_tender4 = Utils.sg_RoundTo(total_tender4, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_tender4 > total_price) {
                    total_tender4 = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edVouchers != null) {
            total_vouchers = Utils.String2Double(edVouchers.getText().toString());
            total_vouchers = Utils.sg_RoundTo(total_vouchers, 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_vouchers > total_balance) {
                    total_vouchers = Utils.sg_RoundTo(total_balance, 2);
                }
            }
        }
        if (edtRedeem != null) {
            total_vip_voucher += Utils.sg_RoundTo(Utils.String2Double(edtRedeem.getText().toString()), 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_vip_voucher > total_price) {
                    total_vip_voucher = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        if (edtYOYO != null) {
            total_voucher_yoyo += Utils.sg_RoundTo(Utils.String2Double(edtYOYO.getText().toString()), 2);
            if (curDocument.TXTP.equalsIgnoreCase("DEBPMT") || curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                if (total_voucher_yoyo > total_price) {
                    total_voucher_yoyo = Utils.sg_RoundTo(total_price, 2);
                }
            }
        }
        total_roundDown = 0;
        total_roundUp = 0;
        // Cent rounding applies only to pure cash payments
        if (total_cash > 0 &&
                total_cheques == 0 &&
                total_card == 0 &&
                total_voucher_yoyo == 0&&
                total_vip_voucher == 0&&
                total_vouchers == 0&&
                total_transfer == 0 &&
                total_tender1 == 0 &&
                total_tender2 == 0 &&
                total_tender3 == 0 &&
                total_tender4 == 0) {
            // The fraction is rounded before it becomes a string, so the rightmost character is
            // the cent digit.
            String cents = Utils.sg_RoundTo(total_price - (int) total_price, 2) + "";
            int sc = 4;
            if (cents.trim().length() < sc) {
                cents = Utils.AddChar_String(cents.trim(), '0', sc);
            }
            double last_digit = Utils.String2Double(Utils.RightStr(cents.trim(), 1));
            double difference = sCentRound - last_digit;
            if (difference < 0) {
                total_roundDown = (-1 * difference);
                total_roundUp = sCentRound - total_roundDown;
            }
            if (difference > 0) {
                if ((int) (difference) != sCentRound) {
                    total_roundUp = difference;
                    total_roundDown = sCentRound - difference;
                }
            }
            total_roundDown = total_roundDown / 100;
            total_roundDown = Utils.sg_RoundTo(total_roundDown, 2);
            total_roundUp = total_roundUp / 100;
            total_roundUp = Utils.sg_RoundTo(total_roundUp, 2);
        }

        total_tendered = total_cash + total_vouchers +total_voucher_yoyo+total_vip_voucher + total_card + total_transfer + total_cheques + total_tender1 + total_tender2 + total_tender3 + total_tender4;
        total_tendered = Utils.sg_RoundTo(total_tendered, 2);

        // Balance is negative when more is tendered than the price.
        total_balance = total_price - total_tendered;
        total_balance = Utils.sg_RoundTo(total_balance, 2);

        // When a card-type tender is present and the payment overshoots the price, the card and T1
        // to T4 fields on screen are set to zero.
        if(total_card>0||total_tender2>0||total_tender1>0||total_tender3>0||total_tender4>0){
            if(total_balance<0){
                if(edCard!=null) {
                    edCard.setText(Utils.formatDecimal(0.0F));
                }
                if(edTender1!=null) {
                    edTender1.setText(Utils.formatDecimal(0.0F));
                }
                if(edTender2!=null) {
                    edTender2.setText(Utils.formatDecimal(0.0F));
                }
                if(edTender3!=null) {
                    edTender3.setText(Utils.formatDecimal(0.0F));
                }
                if(edTender4!=null) {
                    edTender4.setText(Utils.formatDecimal(0.0F));
                }
                total_tendered = total_cash + total_vouchers +total_voucher_yoyo+total_vip_voucher + total_card + total_transfer + total_cheques + total_tender1 + total_tender2 + total_tender3 + total_tender4;
                total_tendered = Utils.sg_RoundTo(total_tendered, 2);

                total_balance = total_price - total_tendered;
                total_balance = Utils.sg_RoundTo(total_balance, 2);
            }
        }

        // An exact payment needs no rounding, so any amounts worked out above are dropped.
        if (total_price == total_tendered) {
            total_roundUp = 0;
            total_roundDown = 0;
        }

        // Each card-type tender writes its temporary payment row when positive and clears it
        // otherwise, so the rows follow the fields on every call.
        if(total_card> 0){
            Write_CardPayment("CR",total_card);
        }else {
            ClearTempPayments("CR");
        }
        if(total_tender1> 0){
            Write_CardPayment(T1_Type,total_tender1);
        } else {
            ClearTempPayments(T1_Type);
        }
        if(total_tender2>0){
            Write_CardPayment(T2_Type,total_tender2);
        }else {
            ClearTempPayments(T2_Type);
        }
        if(total_tender3>0){
            Write_CardPayment(T3_Type,total_tender3);
        }else {
            ClearTempPayments(T3_Type);
        }
        if(total_tender4> 0){
            Write_CardPayment(T4_Type,total_tender4);
        }else {
            ClearTempPayments(T4_Type);
        }
        // Cheque and transfer rows are only cleared here, never written.
        if(total_cheques==0){
            ClearTempPayments("CQ");
        }
        if(total_transfer==0){
            ClearTempPayments("TR");
        }
        total_balance = Utils.sg_RoundTo(total_balance, 2);
        // Runs after all totals are final, so the screen shows the values just computed.
        RefreshMethod();
    }

    /**
     * Loads the "VC" payments for the current document, sums them into total_vouchers and fills
     * the voucher field and dialog views. The dialog views are null until ShowVouchers has built
     * them, hence the null checks. Any exception is only logged, and the previous values stay on
     * screen.
     */
    void RefreshVoucherTable() {
        try {
            List<TempPayments> curPayments;
            double vouchers = 0;
            curPayments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC",new String[]{"VIP"},new String[]{});
            for (TempPayments pMent : curPayments) {
                vouchers += pMent.AMOUNT;
            }
            total_vouchers = vouchers;
            if (edVouchers != null) {
                edVouchers.setText(Utils.formatDecimal(vouchers));
            }
            if (edtVoucherDue_DG != null) {
                edtVoucherDue_DG.setText(Utils.format2Decimal(total_vouchers));
            }
            if (edtTendered_DG != null) {
                edtTendered_DG.setText(Utils.format2Decimal(vouchers));
            }
            // total_vouchers was just set to this same sum.
            double voucherBalance = vouchers - total_vouchers;
            if (edtBalance_DG != null) {
                edtBalance_DG.setText(Utils.format2Decimal(voucherBalance));
            }
            if (tblOtherVouchers != null) {
                // A new adapter and click listener are made on every refresh, and the old ones are
                // replaced.
                VoucherPayTableDataAdapter tableDataAdapter = new VoucherPayTableDataAdapter(this, curPayments,mDB);
                tblOtherVouchers.setDataAdapter(tableDataAdapter);
                tblOtherVouchers.setSwipeToRefreshEnabled(false);

                // tapping a row shows that payment
                tableDataAdapter.setOnClickListener(new VoucherPayTableDataAdapter.ClickListener() {
                    @Override
                    public void onItemClick(View itemView, int position, int rowId, TempPayments item) {
                        ShowPayment(item);
                    }

                    @Override
                    public void onItemLongClick(View itemView, int position, int rowId, TempPayments item) {
                    }
                });
            }
        } catch (Exception ex) {
            Log.e("GENESIS-SYSTEMS", "Error",ex);
        }
    }

    /**
     * Opens the voucher dialog. The Add button is the single path to ValidateVoucher: the keyboard
     * result, IME Done and the Enter key all call performClick on it.
     */
    void ShowVouchers() {

        try {
            actDialog = new GenesisDialog(curActivity, Gravity.TOP, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            actDialog.setContentView(R.layout.dialog_redeem_voucher);
            TextView limate = actDialog.findViewById(R.id.title);
            limate.setText("Vouchers:");
            ImageButton btnClose = actDialog.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(view -> actDialog.dismiss());
            Button btnAddVoucher = actDialog.findViewById(R.id.btnAdd);
            Button button = actDialog.findViewById(R.id.button);
            button.setOnClickListener(view -> actDialog.dismiss());

            // The dialog fields must be assigned before RefreshVoucherTable runs, or it skips them
            // and the dialog opens empty.
            edtVoucher_DG = actDialog.findViewById(R.id.edtVoucherNo);
            edtVoucher_DG.setOnClickListener(view -> {
                try {
                    Utils.OpenFullKeyboard(curActivity, edtVoucher_DG, true, new ActionListenerCallback() {
                        @Override
                        public void onActionComplete(SparseArray<String> resulstArray) {
                            String setError = Utils.Number_Map_String(resulstArray, 0);
                            String errorMessage = Utils.Number_Map_String(resulstArray, 1);
                            String qrScan = Utils.Number_Map_String(resulstArray, 2);
                            // Index 0 holds "0" on success. Index 2 then carries the entered or
                            // scanned text and index 1 the error text otherwise.
                            if (setError.equalsIgnoreCase("0")) {
                                edtVoucher_DG.setText(qrScan);
                                // A successful entry submits straight away, without a second tap
                                // on Add.
                                btnAddVoucher.performClick();
                            } else {
                                curActivity.dlg.ErrorDialog(errorMessage);
                            }
                        }

                        @Override
                        public void onActionError(Throwable error) {
                            curActivity.dlg.ErrorDialog(UserMessage.friendly( error));
                        }
                    });
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly( ex));
                }
            });
            edtVoucherDue_DG = actDialog.findViewById(R.id.edtVoucherDue);
            edtTendered_DG = actDialog.findViewById(R.id.edtTendered);
            edtBalance_DG = actDialog.findViewById(R.id.edtBalance);
            tblOtherVouchers = actDialog.findViewById(R.id.tblOtherVouchers);
            RefreshVoucherTable();
            edtVoucher_DG.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    try {
                        btnAddVoucher.performClick();
                    } catch (Exception ex) {
                        curActivity.dlg.ErrorDialog(UserMessage.friendly( ex));
                    }
                    return true;
                }
                return false;
            });
            btnAddVoucher.setOnClickListener(view -> {
                try {
                    // The text is trimmed, so input made only of spaces counts as empty and never
                    // reaches ValidateVoucher.
                    String tmpVoucher = Objects.requireNonNull(edtVoucher_DG.getText()).toString().trim();
                    if (tmpVoucher.trim().isEmpty()) {
                        edtVoucher_DG.setError("Please enter voucher no.");
                        edtVoucher_DG.requestFocus();
                        return;
                    }
                    // The status view is shown before validation starts.
                    curActivity.dlg.StatusView(true, "Getting Voucher...");
                    ValidateVoucher(tmpVoucher);
                } catch (Exception ex) {
                    curActivity.dlg.ErrorDialog(UserMessage.friendly( ex));
                }
            });
            edtVoucher_DG.requestFocus();
            // Both close buttons end here. The table is refreshed first so edVouchers holds the
            // new voucher sum before setTendered reads it back, and Process runs last, on the
            // recomputed totals.
            actDialog.setOnDismissListener(dialogInterface -> {
                try {
                    RefreshVoucherTable();
                    setTendered();
                    RefreshMethod();
                    Process();
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS", "Error",ex);
                }
            });
            // Enter from a hardware keyboard is consumed and treated as Add. Other keys pass
            // through.
            actDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                try {
                    if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        btnAddVoucher.performClick();
                        return true;
                    }
                } catch (Exception ex) {
                    Log.e("GENESIS-SYSTEMS","Error", ex);
                }
                return false;
            });
            actDialog.show();
        } catch (Throwable e) {
            Log.e("GENESIS-SYSTEMS","Error", e);
            curActivity.dlg.ErrorDialog(UserMessage.friendly( e));
        }
    }

}
