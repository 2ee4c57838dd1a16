package za.co.melsania.standalonetill.views;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.accountDB;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.interfaces.ActionListenerCallback;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.SysCardDevice;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.model.SysUser;
import za.co.melsania.genesissystems.model.SysUserGroup;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.TemplateStore;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Payment screen for the current document. It lets the user split the amount across cash, card,
 * cheques, transfers, vouchers, VIP redeem, YOYO and up to four configurable tenders, and
 * recalculates through setTendered after each entry.
 */
public class PayTerminalActivity extends MyAppActivity {

    //region LOCAL VARIABLES
    hubDB mDB;
    private accountDB ACCDB;
    /**
     * Rendered as HTML on btnYOYO, so markup in the name is interpreted rather than shown
     * literally.
     */
    String YOYO_PROGRAM_NAME = "";
    private LOCAL_SESSION session;
    DOCHeader curDocument;
    documentDB DOCDB;
    TemplateStore mTEMPLATE;
    private SysUser curUser;
    private SysUserGroup curUserGroup;
    private VIPMember curVIPMember;
    private View vwCash, vwCard, vwCheques, vwTransfer, vwVouchers, vwTender1, vwTender2, vwTender3, vwTender4;
    private View rowRedeem, rowYOYO;
    private Button btnDone, btnTender1, btnTender2, btnTender3, btnTender4, btnRedeem, btnYOYO;
    private EditText edCash, edCard, edCheques, edTransfer, edVouchers, edtRedeem, edTender1, edTender2, edTender3, edTender4, edtYOYO;
    private View myMain;
    /**
     * The allow flags only decide visibility further down. A tender row can be fully wired by the
     * loop and still stay hidden when its flag is false. With HAS_CASHBACK set, only card-form
     * tenders are wired.
     */
    private boolean HAS_CASHBACK = false, allowCash, allowCard, allowCheques, allowTransfer, allowVouchers, allowTender1, allowTender2, allowTender3, allowTender4;
    /**
     * When this list is non-empty, card taps open ShowCards instead of the numeric keypad, and the
     * card button is explicitly enabled.
     */
    private List<SysCardDevice> CardDevices = new ArrayList<>();
    MyAppActivity curActivity = null;
    private List<SysTender> sysTenders = new ArrayList<>();
    /**
     * Running amounts per tender. total_balance gates the VIP redeem row and is added to the card
     * keypad's starting value. total_price is the base for every limit check.
     */
    private double total_cash = 0, total_card = 0, total_vouchers = 0, total_voucher_yoyo = 0, total_vip_voucher = 0, total_tender1 = 0, total_tender2 = 0, total_tender3 = 0, total_tender4 = 0, total_balance = 0, total_price = 0;
    /**
     * Placeholder codes, replaced by the resolved SysTender type only when that tender's
     * configured type is found in the database.
     */
    private String T1_Type = "T1", T2_Type = "T2", T3_Type = "T3", T4_Type = "T4";
    /**
     * Upper-cased TXTP codes listed here never get ShowCashRecords(true), even when cash is
     * allowed.
     */
    private final List<String> transReturns = new ArrayList<>();
    //endregion

    void loadTenders() {
        // Builds the payment screen for curDocument. It wires each tender row's labels, icons,
        // keypads and limit checks, and makes rows visible according to the allow flags. Any
        // exception that escapes the inner per-tender catches ends here and is shown to the user
        // as a friendly error. By then only part of the screen may have been wired.
        try {
            myMain.setVisibility(View.VISIBLE);
            //ADD VIP REDEEM POINTS
            if (Utils.Number_Map_String(GENESIS.CO_Param, 73).equalsIgnoreCase("Y") && curVIPMember != null && total_balance > 0) {
                // The rating is an integer percentage of points that may be redeemed, read from
                // the VIP parameters.
                int redeem_value_rating = Utils.String2Int(Utils.Number_Map_String(GENESIS.VIP_Param, 2));
                // Dividing by 100.0 keeps the division in floating point. Integer division by 100
                // would give 0 for any rating under 100. Example: 1500 points at rating 10 gives
                // 1500 * 0.10 = 150.0 redeemable.
                double redeem_value_points = ACCDB.getVIPMemberPoints(GENESIS.CurrentProfile.CO, curVIPMember.VIPNo) * (redeem_value_rating / 100.0);
                //SETUP VIP PAYMENT AMOUNT
                List<TempPayments> payments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC", new String[]{}, new String[]{"VIP"});
                // Reset before summing so that a second call to loadTenders does not add the same
                // payments twice.
                total_vip_voucher = 0;
                for (TempPayments temp : payments) {
                    total_vip_voucher += temp.AMOUNT;
                }

                // Plain concatenation shows Java's default double text, for example "150.0", not
                // the formatDecimal style used by the other fields.
                edtRedeem.setText(total_vip_voucher + "");

                // Both outcomes show the row and attach RedeemPoints to the field and the button,
                // so the row appears whenever the outer condition holds.
                if (curDocument.TXTP.equalsIgnoreCase("POSCSH") && redeem_value_points > 0) {
                    rowRedeem.setVisibility(View.VISIBLE);
                    edtRedeem.setOnClickListener(v -> RedeemPoints());
                    btnRedeem.setOnClickListener(v -> RedeemPoints());
                } else {
                    rowRedeem.setVisibility(View.VISIBLE);
                    edtRedeem.setOnClickListener(v -> RedeemPoints());
                    btnRedeem.setOnClickListener(v -> RedeemPoints());
                }
            } else {
                // Hidden when the parameter is not "Y", when there is no VIP member, or when
                // nothing is left to pay.
                rowRedeem.setVisibility(View.GONE);
            }

            // POSCSR documents get a reduced screen: only the return-voucher row (control sequence
            // 2) and the cash row (control sequence 1). The method returns early, so the YOYO row,
            // the tender loop, the tender 1–4 rows and the shared limit listeners below are never
            // set up for them.
            if (curDocument.TXTP.equalsIgnoreCase("POSCSR")) {
                btnDone.setVisibility(View.VISIBLE);
                try {
                    // The voucher row is built if vouchers were already tendered or if vouchers
                    // are allowed. When only an amount exists, the row is visible but its controls
                    // are disabled.
                    if (total_vouchers > 0 || allowVouchers) {
                        vwVouchers = getControlBySeq(2, "VIEW");
                        Button btnDesc = (Button) getControlBySeq(2, "DESC");

                        // The assignment inside the condition stores the EditText in the field.
                        // Every later voucher listener reads edVouchers, so this must succeed
                        // before any listener is attached.
                        if (btnDesc != null && (edVouchers = (EditText) getControlBySeq(2, "COST")) != null) {
                            btnDesc.setText("Return Voucher");
                            btnDesc.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.icons8_gift_card_48px), null, null, null);
                            edVouchers.setText(Utils.formatDecimal(total_vouchers));
                            // The keypad is seeded with the amount currently in the field. Only
                            // result code "0" writes the new amount back and recalculates. Any
                            // other code shows the message at index 1.
                            btnDesc.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, "Voucher", false, Utils.String2Double(edVouchers.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edVouchers.setText(amt);
                                        setTendered();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            }));

                            edVouchers.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, "Voucher", false, Utils.String2Double(edVouchers.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edVouchers.setText(amt);
                                        setTendered();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            }));
                            // Disabling both the button and the field stops edits while keeping
                            // the existing amount visible.
                            if (allowVouchers) {
                                btnDesc.setEnabled(true);
                                edVouchers.setEnabled(true);
                            } else {
                                btnDesc.setEnabled(false);
                                edVouchers.setEnabled(false);
                            }
                            // Non-focusable, so a tap goes straight to the click listener and the
                            // keypad rather than to the soft keyboard.
                            edVouchers.setFocusable(false);
                            edVouchers.setFocusableInTouchMode(false);

                            vwVouchers.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                //ADD CASH
                try {
                    // Run before the cash row is built. It is run again with false after the
                    // normal tender rows are built.
                    ShowCashRecords(false);
                    vwCash = getControlBySeq(1, "VIEW");
                    Button btnDesc = (Button) getControlBySeq(1, "DESC");
                    if (btnDesc != null && (edCash = (EditText) getControlBySeq(1, "COST")) != null) {
                        btnDesc.setText("CASH");
                        btnDesc.setCompoundDrawablesWithIntrinsicBounds(Utils.getDrawable(curActivity, R.drawable.money_cash_48), null, null, null);
                        // The cash button is disabled on this path. Tapping the cash field still
                        // opens the keypad through the field's own listener.
                        btnDesc.setEnabled(false);
                        btnDesc.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, "Cash", false, Utils.String2Double(edCash.getText().toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String errNo = Utils.Number_Map_String(result, 0);
                                String errMsg = Utils.Number_Map_String(result, 1);
                                String amt = Utils.Number_Map_String(result, 2);
                                if (errNo.equalsIgnoreCase("0")) {
                                    edCash.setText(amt);
                                    setTendered();
                                } else {
                                    curActivity.dlg.ErrorDialog(errMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable err) {
                                Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                            }
                        }));

                        edCash.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, "Cash", false, Utils.String2Double(edCash.getText().toString()), new ActionListenerCallback() {
                            @Override
                            public void onActionComplete(SparseArray<String> result) {
                                String errNo = Utils.Number_Map_String(result, 0);
                                String errMsg = Utils.Number_Map_String(result, 1);
                                String amt = Utils.Number_Map_String(result, 2);
                                if (errNo.equalsIgnoreCase("0")) {
                                    edCash.setText(amt);
                                    setTendered();
                                } else {
                                    curActivity.dlg.ErrorDialog(errMsg);
                                }
                            }

                            @Override
                            public void onActionError(Throwable err) {
                                Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                            }
                        }));

                        // Cash limit: when the group's LimitCash is below 1.0, the limit falls
                        // back to total_price + 500. Example: total_price 120.00 with LimitCash 0
                        // gives a limit of 620.00. With LimitCash 200 it gives 320.00.
                        if (edCash != null) {
                            edCash.setOnEditorActionListener((v, actionId, event) -> {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    double entered = Utils.String2Double(edCash.getText().toString());
                                    double limit = curUserGroup.LimitCash < 1.0 ? (total_price + 500d) : (total_price + curUserGroup.LimitCash);
                                    if (entered <= limit) {
                                        setTendered();
                                    } else {
                                        curActivity.dlg.ErrorDialog("Cash Limit EXCEEDED - Contact the Supervisor");
                                    }
                                    // Returning true consumes the DONE action whether or not the
                                    // limit passed. This stops the default IME handling.
                                    return true;
                                }
                                return false;
                            });
                        }

                        edCash.setText(Utils.formatDecimal(total_cash));
                        vwCash.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }

                // Recalculates totals from the seeded field values before the early return,
                // because none of the code below runs for POSCSR.
                setTendered();
                return;
            }

            // The YOYO row depends only on the system parameter. It does not depend on the tender
            // list or the allow flags.
            boolean yoyoEnabled = Utils.Number_Map_String(GENESIS.SYS_Param, 275).equalsIgnoreCase("Y");
            if (yoyoEnabled) {
                rowYOYO.setVisibility(View.VISIBLE);
                edtYOYO.setEnabled(true);
                // Non-focusable, so taps open ShowVouchersYoyo directly. The focus-loss listener
                // only fires if focus is gained some other way.
                edtYOYO.setFocusable(false);
                edtYOYO.setFocusableInTouchMode(false);
                btnYOYO.setText(Utils.fromHtml(YOYO_PROGRAM_NAME));
                btnYOYO.setOnClickListener(v -> {
                    edtYOYO.requestFocus();
                    ShowVouchersYoyo();
                });

                edtYOYO.setOnClickListener(v -> ShowVouchersYoyo());
                edtYOYO.setOnFocusChangeListener((v, hasFocus) -> {
                    if (!hasFocus) {
                        setTendered();
                    }
                });

                double totalYOYO = 0;
                // Totals the VC payments recorded under the YOYO filter, so a reopened screen
                // shows the amount already applied.
                List<TempPayments> payments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC", new String[]{}, new String[]{"YOYO"});
                for (TempPayments temp : payments) {
                    totalYOYO += temp.AMOUNT;
                }
                // Kept in total_voucher_yoyo as well as shown in the field, presumably for use by
                // setTendered.
                total_voucher_yoyo = totalYOYO;
                if (edtYOYO != null) {
                    edtYOYO.setText(Utils.formatDecimal(totalYOYO));
                }
            } else {
                rowYOYO.setVisibility(View.GONE);
            }

            // tenderIndex walks sysTenders. displayedTenderCount is the control sequence used to
            // find each row's VIEW, DESC and COST controls.
            int tenderIndex = 0;
            int displayedTenderCount = 0;
            boolean hasTenders = false;
            // Each record is wrapped in its own try, so one bad tender is logged and skipped while
            // the rest are still wired.
            while (tenderIndex < sysTenders.size()) {
                try {
                    SysTender record = sysTenders.get(tenderIndex);
                    if (record != null) {
                        // The count goes up for every non-null record, including ones skipped for
                        // cash back. So the nth non-null tender always maps to control sequence n,
                        // and a skipped tender simply leaves its row unpopulated.
                        displayedTenderCount++;
                        if (record.TENDERTYPE.equalsIgnoreCase("CA")) {
                            // Under cash back, cash, cheque, transfer and voucher tenders are not
                            // wired. Only card tenders and card-form unknown tenders are.
                            if (!HAS_CASHBACK) {
                                hasTenders = true;
                                // If several CA records exist, each one overwrites vwCash and
                                // edCash. Only the last one is shown by the allowCash step and
                                // checked by the cash limit listener.
                                this.vwCash = getControlBySeq(displayedTenderCount, "VIEW");
                                Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                                Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                                if (btnDesc != null && (edCash = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                    btnDesc.setText(record.TENDERDESC);
                                    btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.money_cash_48), null, null);
                                    btnDesc.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, Utils.String2Double(edCash.getText().toString()), new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> result) {
                                            String errNo = Utils.Number_Map_String(result, 0);
                                            String errMsg = Utils.Number_Map_String(result, 1);
                                            String amt = Utils.Number_Map_String(result, 2);
                                            if (errNo.equalsIgnoreCase("0")) {
                                                edCash.setText(amt);
                                                setTendered();
                                                // On this path a confirmed keypad amount both
                                                // recalculates and immediately calls Process, unlike
                                                // the POSCSR path, which only recalculates.
                                                Process();
                                            } else {
                                                curActivity.dlg.ErrorDialog(errMsg);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable err) {
                                            Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                        }
                                    }));

                                    edCash.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, Utils.String2Double(edCash.getText().toString()), new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> result) {
                                            String errNo = Utils.Number_Map_String(result, 0);
                                            String errMsg = Utils.Number_Map_String(result, 1);
                                            String amt = Utils.Number_Map_String(result, 2);
                                            if (errNo.equalsIgnoreCase("0")) {
                                                edCash.setText(amt);
                                                setTendered();
                                                Process();
                                            } else {
                                                curActivity.dlg.ErrorDialog(errMsg);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable err) {
                                            Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                        }
                                    }));

                                    // Recalculates when focus leaves the field, which covers
                                    // amounts entered without the keypad.
                                    edCash.setOnFocusChangeListener((v, hasFocus) -> {
                                        if (!hasFocus) {
                                            setTendered();
                                        }
                                    });
                                }
                            }
                        } else if (record.TENDERTYPE.equalsIgnoreCase("CQ")) {
                            if (!HAS_CASHBACK) {
                                hasTenders = true;
                                this.vwCheques = getControlBySeq(displayedTenderCount, "VIEW");
                                Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                                Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                                if (btnDesc != null && (edCheques = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                    btnDesc.setText(record.TENDERDESC);
                                    btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.money_cash_48), null, null);
                                    btnDesc.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, Utils.String2Double(edCheques.getText().toString()), new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> result) {
                                            String errNo = Utils.Number_Map_String(result, 0);
                                            String errMsg = Utils.Number_Map_String(result, 1);
                                            String amt = Utils.Number_Map_String(result, 2);
                                            if (errNo.equalsIgnoreCase("0")) {
                                                edCheques.setText(amt);
                                                setTendered();
                                                Process();
                                            } else {
                                                curActivity.dlg.ErrorDialog(errMsg);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable err) {
                                            Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                        }
                                    }));

                                    edCheques.setOnClickListener(v -> Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, Utils.String2Double(edCheques.getText().toString()), new ActionListenerCallback() {
                                        @Override
                                        public void onActionComplete(SparseArray<String> result) {
                                            String errNo = Utils.Number_Map_String(result, 0);
                                            String errMsg = Utils.Number_Map_String(result, 1);
                                            String amt = Utils.Number_Map_String(result, 2);
                                            if (errNo.equalsIgnoreCase("0")) {
                                                edCheques.setText(amt);
                                                setTendered();
                                                Process();
                                            } else {
                                                curActivity.dlg.ErrorDialog(errMsg);
                                            }
                                        }

                                        @Override
                                        public void onActionError(Throwable err) {
                                            Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                        }
                                    }));

                                    edCheques.setOnFocusChangeListener((v, hasFocus) -> {
                                        if (!hasFocus) {
                                            setTendered();
                                        }
                                    });
                                }
                            }
                        } else if (record.TENDERTYPE.equalsIgnoreCase("CR")) {
                            // Card tenders are wired even under cash back, which makes card the
                            // only built-in type available for cash back.
                            hasTenders = true;
                            this.vwCard = getControlBySeq(displayedTenderCount, "VIEW");
                            Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                            Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                            if (btnDesc != null && (edCard = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                btnDesc.setText(record.TENDERDESC);
                                btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.credit_card_48), null, null);
                                // With card devices configured, the amount is taken through
                                // ShowCards. Without devices, it is typed on the keypad.
                                if (!CardDevices.isEmpty()) {
                                    btnDesc.setEnabled(true);
                                    btnDesc.setOnClickListener(v -> ShowCards("CR", edCard));
                                    edCard.setOnClickListener(v -> ShowCards("CR", edCard));
                                } else {
                                    btnDesc.setOnClickListener(v -> {
                                        edCard.requestFocus();
                                        // The keypad is seeded with the current card amount plus
                                        // the outstanding balance, each rounded to 2 places.
                                        // Example: field 50.00 and balance 30.004 give 50.00 +
                                        // 30.00 = 80.00, so one tap can settle the rest.
                                        double total = Utils.sg_RoundTo(Utils.String2Double(edCard.getText().toString()), 2) + Utils.sg_RoundTo(total_balance, 2);
                                        Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, total, new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> result) {
                                                String errNo = Utils.Number_Map_String(result, 0);
                                                String errMsg = Utils.Number_Map_String(result, 1);
                                                String amt = Utils.Number_Map_String(result, 2);
                                                if (errNo.equalsIgnoreCase("0")) {
                                                    // This button path only recalculates. The field's
                                                    // click path below also calls Process.
                                                    edCard.setText(amt);
                                                    setTendered();
                                                } else {
                                                    curActivity.dlg.ErrorDialog(errMsg);
                                                }
                                            }

                                            @Override
                                            public void onActionError(Throwable err) {
                                                Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    });

                                    edCard.setOnClickListener(v -> {
                                        double total = Utils.sg_RoundTo(Utils.String2Double(edCard.getText().toString()), 2) + Utils.sg_RoundTo(total_balance, 2);
                                        Utils.OpenNumberKeyboard(curActivity, 18, record.TENDERDESC, false, total, new ActionListenerCallback() {
                                            @Override
                                            public void onActionComplete(SparseArray<String> result) {
                                                String errNo = Utils.Number_Map_String(result, 0);
                                                String errMsg = Utils.Number_Map_String(result, 1);
                                                String amt = Utils.Number_Map_String(result, 2);
                                                if (errNo.equalsIgnoreCase("0")) {
                                                    edCard.setText(amt);
                                                    setTendered();
                                                    Process();
                                                } else {
                                                    curActivity.dlg.ErrorDialog(errMsg);
                                                }
                                            }

                                            @Override
                                            public void onActionError(Throwable err) {
                                                Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                            }
                                        });
                                    });
                                }
                            }
                        } else if (record.TENDERTYPE.equalsIgnoreCase("TR")) {
                            if (!HAS_CASHBACK) {
                                hasTenders = true;
                                this.vwTransfer = getControlBySeq(displayedTenderCount, "VIEW");
                                Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                                Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                                if (btnDesc != null && (edTransfer = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                    // The label is always "EFT", whatever TENDERDESC says. Entry
                                    // goes through ProcessTenderManual, not the keypad.
                                    btnDesc.setText(Utils.fromHtml("EFT"));
                                    btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.icons8_card_exchange_48px), null, null);
                                    btnDesc.setOnClickListener(v -> ProcessTenderManual(record, edTransfer));
                                    edTransfer.setOnClickListener(v -> ProcessTenderManual(record, edTransfer));

                                    edTransfer.setOnFocusChangeListener((v, hasFocus) -> {
                                        if (!hasFocus) {
                                            setTendered();
                                        }
                                    });
                                }
                            }
                        } else if (record.TENDERTYPE.equalsIgnoreCase("VC")) {
                            if (!HAS_CASHBACK) {
                                hasTenders = true;
                                this.vwVouchers = getControlBySeq(displayedTenderCount, "VIEW");
                                Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);
                                Button btnDesc = (Button) getControlBySeq(displayedTenderCount, "DESC");

                                if (btnDesc != null && (edVouchers = (EditText) getControlBySeq(displayedTenderCount, "COST")) != null) {
                                    btnDesc.setText(record.TENDERDESC);
                                    btnDesc.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.icons8_gift_card_48px), null, null);

                                    btnDesc.setEnabled(true);
                                    edVouchers.setEnabled(true);
                                    // Vouchers are picked through ShowVouchers, so the field is
                                    // made non-focusable to route taps to the click listener.
                                    edVouchers.setFocusable(false);
                                    edVouchers.setFocusableInTouchMode(false);
                                    btnDesc.setOnClickListener(v -> {
                                        edVouchers.requestFocus();
                                        ShowVouchers();
                                    });
                                    edVouchers.setOnClickListener(v -> ShowVouchers());

                                    edVouchers.setOnFocusChangeListener((v, hasFocus) -> {
                                        if (!hasFocus) {
                                            setTendered();
                                        }
                                    });
                                }
                            }
                        } else {
                            Log.i("SETUP_TENDER", "[" + tenderIndex + "]" + record.TENDERTYPE + " - " + record.TENDERDESC);

                            // An SS tender with no TenderForm is treated as a card form. This lets
                            // it pass the cash-back filter below.
                            if (record.TenderForm.isEmpty()) {
                                if (record.TENDERTYPE.equalsIgnoreCase("SS")) {
                                    record.TenderForm = "CR";
                                }
                            }
                            //ONLY ALLOW CARD TENDER FORMS AS CASH BACK
                            if (!HAS_CASHBACK || record.TenderForm.equalsIgnoreCase("CR")) {
                                // Unknown tender types fill the first of slots 1 to 4 whose view
                                // is still null. When all four are taken, the record is not
                                // placed.
                                if (this.vwTender1 == null) {
                                    hasTenders = true;
                                    loadUnknownControls(1, displayedTenderCount);
                                } else if (this.vwTender2 == null) {
                                    hasTenders = true;
                                    loadUnknownControls(2, displayedTenderCount);
                                } else if (this.vwTender3 == null) {
                                    hasTenders = true;
                                    loadUnknownControls(3, displayedTenderCount);
                                } else if (this.vwTender4 == null) {
                                    hasTenders = true;
                                    loadUnknownControls(4, displayedTenderCount);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // e.getMessage() may be null for some exceptions. requireNonNull then throws
                    // inside the catch, and the full stack log on the next line is not reached.
                    Log.e("SYSTENDER", Objects.requireNonNull(e.getMessage()));
                    Log.e("GENESIS-SYSTEMS", "Error", e);
                }
                tenderIndex++;
            }

            // Fires when the loop wired no tender at all. Closing the dialog leaves the screen
            // through Out.
            if (!hasTenders) {
                curActivity.dlg.ErrorDialog("No Tender Options Found!!", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        Out();
                    }

                    @Override
                    public void onError(Throwable err) {

                    }
                });
            }

            // Tracks whether any tender row ends up visible
            boolean tendersShown = false;
            if (allowTransfer && vwTransfer != null) {
                tendersShown = true;
                vwTransfer.setVisibility(View.VISIBLE);
            }
            if (allowCash && vwCash != null) {
                tendersShown = true;
                vwCash.setVisibility(View.VISIBLE);
            }
            if (allowCard && vwCard != null) {
                tendersShown = true;
                vwCard.setVisibility(View.VISIBLE);
            }
            if (allowCheques && vwCheques != null) {
                tendersShown = true;
                vwCheques.setVisibility(View.VISIBLE);
            }
            if (allowVouchers && vwVouchers != null) {
                tendersShown = true;
                vwVouchers.setVisibility(View.VISIBLE);
            }
            if (allowTender1 && vwTender1 != null && btnTender1 != null && edTender1 != null) {
                tendersShown = true;
                // Tender type resolution order: user, then user group, then template, then branch
                // parameter. Null and empty both count as unset at each level.
                String TenderType = curUser.TenderType1;
                if (TenderType == null || TenderType.isEmpty()) {
                    TenderType = curUserGroup.TenderType1;
                }
                if (TenderType == null || TenderType.isEmpty()) {
                    if (mTEMPLATE != null) {
                        TenderType = mTEMPLATE.Tender1Type;
                    } else {
                        TenderType = Utils.Number_Map_String(GENESIS.BR_Param, 10);
                    }
                }
                SysTender sysTender = mDB.getSysTender(GENESIS.CurrentProfile.CO, TenderType);
                // If the resolved type is not found, the slot stays as it was and T1_Type keeps
                // its placeholder, although tendersShown is already true.
                if (sysTender != null) {
                    vwTender1.setVisibility(View.VISIBLE);
                    T1_Type = sysTender.TENDERTYPE;
                    btnTender1.setText(sysTender.TENDERDESC);
                    btnTender1.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForTender(sysTender.TENDERTYPE, sysTender.TENDERDESC), null, null);
                    // Starts disabled, and is enabled only when the tender has a form. The field's
                    // click listener uses isEnabled to choose between the form and the keypad.
                    btnTender1.setEnabled(false);
                    boolean canShowForm = getShowTenderForm(sysTender.TENDERTYPE, sysTender.TENDERDESC);
                    if (canShowForm) {
                        btnTender1.setEnabled(true);
                        final SysTender tender = sysTender;
                        btnTender1.setOnClickListener(v -> ShowTenderForm(tender, edTender1));
                    } else {
                        btnTender1.setOnClickListener(v -> {
                            edTender1.requestFocus();
                            // Normalises the field to a 2-decimal amount before the keypad reads
                            // it back as its starting value.
                            total_tender1 = Utils.sg_RoundTo(Utils.String2Double(edTender1.getText().toString()), 2);
                            if (total_tender1 == 0) {
                                total_tender1 = Utils.sg_RoundTo(total_tender1, 2);
                            }
                            edTender1.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_tender1, 2)));
                            Utils.OpenNumberKeyboard(curActivity, 18, sysTender.TENDERDESC, false, Utils.String2Double(edTender1.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender1.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }

                    final SysTender tender = sysTender;
                    edTender1.setOnClickListener(v -> {
                        // Button enabled means this tender has a form, so the field opens the same
                        // form. Otherwise it falls back to the keypad.
                        if (btnTender1.isEnabled()) {
                            ShowTenderForm(tender, edTender1);
                        } else {
                            Utils.OpenNumberKeyboard(curActivity, 18, tender.TENDERDESC, false, Utils.String2Double(edTender1.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender1.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
            if (allowTender2 && vwTender2 != null && btnTender2 != null && edTender2 != null) {
                tendersShown = true;
                // Same resolution order as tender 1, with its own fields and branch parameter
                // index.
                String TenderType = curUser.TenderType2;
                if (TenderType == null || TenderType.isEmpty()) {
                    TenderType = curUserGroup.TenderType2;
                }
                if (TenderType == null || TenderType.isEmpty()) {
                    if (mTEMPLATE != null) {
                        TenderType = mTEMPLATE.Tender2Type;
                    } else {
                        TenderType = Utils.Number_Map_String(GENESIS.BR_Param, 11);
                    }
                }
                // The lookup company comes from session.CO here, whereas tender 1 uses the current
                // profile's CO.
                SysTender sysTender = mDB.getSysTender(session.CO, TenderType);
                if (sysTender != null) {
                    vwTender2.setVisibility(View.VISIBLE);
                    T2_Type = sysTender.TENDERTYPE;
                    btnTender2.setText(sysTender.TENDERDESC);
                    btnTender2.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForTender(sysTender.TENDERTYPE, sysTender.TENDERDESC), null, null);
                    btnTender2.setEnabled(false);
                    boolean canShowForm = getShowTenderForm(sysTender.TENDERTYPE, sysTender.TENDERDESC);
                    if (canShowForm) {
                        btnTender2.setEnabled(true);
                        final SysTender tender = sysTender;
                        btnTender2.setOnClickListener(v -> ShowTenderForm(tender, edTender2));
                    } else {
                        btnTender2.setOnClickListener(v -> {
                            edTender2.requestFocus();
                            total_tender2 = Utils.sg_RoundTo(Utils.String2Double(edTender2.getText().toString()), 2);
                            if (total_tender2 == 0) {
                                total_tender2 = Utils.sg_RoundTo(total_tender2, 2);
                            }
                            edTender2.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_tender2, 2)));
                            Utils.OpenNumberKeyboard(curActivity, 18, sysTender.TENDERDESC, false, Utils.String2Double(edTender2.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender2.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }

                    final SysTender tender = sysTender;
                    edTender2.setOnClickListener(v -> {
                        if (btnTender2.isEnabled()) {
                            ShowTenderForm(tender, edTender2);
                        } else {
                            Utils.OpenNumberKeyboard(curActivity, 18, tender.TENDERDESC, false, Utils.String2Double(edTender2.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender2.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
            if (allowTender3 && vwTender3 != null && btnTender3 != null && edTender3 != null) {
                tendersShown = true;
                // Same resolution order as tender 1, with its own fields and branch parameter
                // index.
                String TenderType = curUser.TenderType3;
                if (TenderType == null || TenderType.isEmpty()) {
                    TenderType = curUserGroup.TenderType3;
                }
                if (TenderType == null || TenderType.isEmpty()) {
                    if (mTEMPLATE != null) {
                        TenderType = mTEMPLATE.Tender3Type;
                    } else {
                        TenderType = Utils.Number_Map_String(GENESIS.BR_Param, 12);
                    }
                }
                SysTender sysTender = mDB.getSysTender(session.CO, TenderType);
                if (sysTender != null) {
                    vwTender3.setVisibility(View.VISIBLE);
                    T3_Type = sysTender.TENDERTYPE;
                    btnTender3.setText(sysTender.TENDERDESC);
                    btnTender3.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForTender(sysTender.TENDERTYPE, sysTender.TENDERDESC), null, null);
                    btnTender3.setEnabled(false);
                    boolean canShowForm = getShowTenderForm(sysTender.TENDERTYPE, sysTender.TENDERDESC);
                    if (canShowForm) {
                        btnTender3.setEnabled(true);
                        final SysTender tender = sysTender;
                        btnTender3.setOnClickListener(v -> ShowTenderForm(tender, edTender3));
                    } else {
                        btnTender3.setOnClickListener(v -> {
                            edTender3.requestFocus();
                            total_tender3 = Utils.sg_RoundTo(Utils.String2Double(edTender3.getText().toString()), 2);
                            if (total_tender3 == 0) {
                                total_tender3 = Utils.sg_RoundTo(total_tender3, 2);
                            }
                            edTender3.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_tender3, 2)));
                            Utils.OpenNumberKeyboard(curActivity, 18, sysTender.TENDERDESC, false, Utils.String2Double(edTender3.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender3.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }

                    final SysTender tender = sysTender;
                    edTender3.setOnClickListener(v -> {
                        if (btnTender3.isEnabled()) {
                            ShowTenderForm(tender, edTender3);
                        } else {
                            Utils.OpenNumberKeyboard(curActivity, 18, tender.TENDERDESC, false, Utils.String2Double(edTender3.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender3.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }
            if (allowTender4 && vwTender4 != null && btnTender4 != null && edTender4 != null) {
                tendersShown = true;
                // Same resolution order as tender 1, with its own fields and branch parameter
                // index.
                String TenderType = curUser.TenderType4;
                if (TenderType == null || TenderType.isEmpty()) {
                    TenderType = curUserGroup.TenderType4;
                }
                if (TenderType == null || TenderType.isEmpty()) {
                    if (mTEMPLATE != null) {
                        TenderType = mTEMPLATE.Tender4Type;
                    } else {
                        TenderType = Utils.Number_Map_String(GENESIS.BR_Param, 13);
                    }
                }
                SysTender sysTender = mDB.getSysTender(session.CO, TenderType);
                if (sysTender != null) {
                    vwTender4.setVisibility(View.VISIBLE);
                    T4_Type = sysTender.TENDERTYPE;
                    btnTender4.setText(sysTender.TENDERDESC);
                    btnTender4.setCompoundDrawablesWithIntrinsicBounds(null, getDrawableForTender(sysTender.TENDERTYPE, sysTender.TENDERDESC), null, null);
                    btnTender4.setEnabled(false);
                    boolean canShowForm = getShowTenderForm(sysTender.TENDERTYPE, sysTender.TENDERDESC);
                    if (canShowForm) {
                        btnTender4.setEnabled(true);
                        final SysTender tender = sysTender;
                        btnTender4.setOnClickListener(v -> ShowTenderForm(tender, edTender4));
                    } else {
                        btnTender4.setOnClickListener(v -> {
                            edTender4.requestFocus();
                            total_tender4 = Utils.sg_RoundTo(Utils.String2Double(edTender4.getText().toString()), 2);
                            if (total_tender4 == 0) {
                                total_tender4 = Utils.sg_RoundTo(total_tender4, 2);
                            }
                            edTender4.setText(Utils.formatDecimal(Utils.sg_RoundTo(total_tender4, 2)));
                            Utils.OpenNumberKeyboard(curActivity, 18, sysTender.TENDERDESC, false, Utils.String2Double(edTender4.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender4.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        });
                    }

                    final SysTender tender = sysTender;
                    edTender4.setOnClickListener(v -> {
                        if (btnTender4.isEnabled()) {
                            ShowTenderForm(tender, edTender4);
                        } else {
                            Utils.OpenNumberKeyboard(curActivity, 18, tender.TENDERDESC, false, Utils.String2Double(edTender4.getText().toString()), new ActionListenerCallback() {
                                @Override
                                public void onActionComplete(SparseArray<String> result) {
                                    String errNo = Utils.Number_Map_String(result, 0);
                                    String errMsg = Utils.Number_Map_String(result, 1);
                                    String amt = Utils.Number_Map_String(result, 2);
                                    if (errNo.equalsIgnoreCase("0")) {
                                        edTender4.setText(amt);
                                        setTendered();
                                        Process();
                                    } else {
                                        curActivity.dlg.ErrorDialog(errMsg);
                                    }
                                }

                                @Override
                                public void onActionError(Throwable err) {
                                    Toast.makeText(curActivity, UserMessage.friendly(err), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    });
                }
            }

            // This replaces any earlier editor listener on edCash. The limit is computed when DONE
            // is pressed, so later changes to total_price or the user group are taken into
            // account.
            if (edCash != null) {
                edCash.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edCash.getText().toString());
                        double limit = curUserGroup.LimitCash < 1.0 ? (total_price + 500d) : (total_price + curUserGroup.LimitCash);
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            curActivity.dlg.ErrorDialog("Cash Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edCheques != null) {
                edCheques.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edCheques.getText().toString());
                        // No fallback here, unlike cash. A LimitCheques of 0 allows exactly
                        // total_price. Example: total 120.00 and limit 0 reject 120.01.
                        double limit = total_price + curUserGroup.LimitCheques;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            curActivity.dlg.ErrorDialog("Cheques Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTransfer != null) {
                edTransfer.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTransfer.getText().toString());
                        // The limit is total_price plus the group's transfer allowance, with no
                        // minimum.
                        double limit = total_price + curUserGroup.LimitTransfers;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            curActivity.dlg.ErrorDialog("Transfers Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edVouchers != null) {
                edVouchers.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edVouchers.getText().toString());
                        // The limit is total_price plus the group's voucher allowance, with no
                        // minimum.
                        double limit = total_price + curUserGroup.LimitVouchers;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            curActivity.dlg.ErrorDialog("Vouchers Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTender1 != null) {
                edTender1.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTender1.getText().toString());
                        // The limit uses the group's tender 1 allowance, whichever level supplied
                        // the tender type.
                        double limit = total_price + curUserGroup.LimitTenderType1;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            // The description for the error message is looked up from the group's
                            // TenderType1, not from the type resolved earlier for the slot.
                            SysTender sysTender = mDB.getSysTender(session.CO, curUserGroup.TenderType1);
                            curActivity.dlg.ErrorDialog(sysTender.TENDERDESC + " Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTender2 != null) {
                edTender2.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTender2.getText().toString());
                        double limit = total_price + curUserGroup.LimitTenderType2;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            // The description for the error message is looked up from the group's
                            // TenderType2.
                            SysTender sysTender = mDB.getSysTender(session.CO, curUserGroup.TenderType2);
                            curActivity.dlg.ErrorDialog(sysTender.TENDERDESC + " Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTender3 != null) {
                edTender3.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTender3.getText().toString());
                        double limit = total_price + curUserGroup.LimitTenderType3;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            // The description for the error message is looked up from the group's
                            // TenderType3.
                            SysTender sysTender = mDB.getSysTender(session.CO, curUserGroup.TenderType3);
                            curActivity.dlg.ErrorDialog(sysTender.TENDERDESC + " Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edTender4 != null) {
                edTender4.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        double entered = Utils.String2Double(edTender4.getText().toString());
                        double limit = total_price + curUserGroup.LimitTenderType4;
                        if (entered <= limit) {
                            setTendered();
                        } else {
                            // The description for the error message is looked up from the group's
                            // TenderType4.
                            SysTender sysTender = mDB.getSysTender(session.CO, curUserGroup.TenderType4);
                            curActivity.dlg.ErrorDialog(sysTender.TENDERDESC + " Limit EXCEEDED - Contact the Supervisor");
                        }
                        return true;
                    }
                    return false;
                });
            }

            if (edCard != null) {
                edCard.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        // Card is the only tender that stores its amount here on DONE. It has no
                        // limit check.
                        total_card = Utils.String2Double(edCard.getText().toString());
                        setTendered();
                        return true;
                    }
                    return false;
                });
            }

            // A second guard: tenders may have been wired while none is allowed, leaving nothing
            // visible. Both this and the earlier check can raise the same dialog.
            if (!tendersShown) {
                curActivity.dlg.ErrorDialog("No Tender Options Found!!", new DialogUtils.DialogListenerCallback() {
                    @Override
                    public void onClose() {
                        Out();
                    }

                    @Override
                    public void onError(Throwable err) {

                    }
                });
            } else {
                // Called with false first. Cash records are then shown only when cash is allowed
                // and the document type is not listed in transReturns.
                ShowCashRecords(false);
                if (!transReturns.contains(curDocument.TXTP.toUpperCase())) {
                    if (allowCash) {
                        ShowCashRecords(true);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
            curActivity.dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }
}
