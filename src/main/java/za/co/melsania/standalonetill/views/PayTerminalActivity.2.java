package za.co.melsania.standalonetill.views;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;

/**
 * Payment screen for a document. It keeps per-tender running totals and derives balance, change
 * and the Done button state from them.
 */
public class PayTerminalActivity extends MyAppActivity {

    private boolean allowCash;
    private String SCAN_TYPE = "";
    private Switch swtAddToCash;
    DOCHeader curDocument;
    MyAppActivity curActivity = null;
    /**
     * Compared against curDocument.TXTP upper-cased, so entries must be stored in upper case to
     * match. A listed type hides and blocks the cash quick-add buttons.
     */
    private final List<String> transReturns = new ArrayList<>();

    private double total_cash = 0.00;
    private double total_transfer = 0.00;
    private double total_card = 0.00;
    private double total_vouchers = 0.00;
    private double total_voucher_yoyo = 0.00;
    private double total_cheques = 0.00;

    private double total_tender1 = 0.00;
    private double total_tender2 = 0.00;
    private double total_tender3 = 0.00;
    private double total_tender4 = 0.00;

    private double total_change = 0.00;
    private double total_tendered = 0.00;
    private double total_balance = 0.00;
    private double total_roundDown = 0.00;
    private double total_roundUp = 0.00;
    private double total_price = 0.00;

    private EditText edCash;
    private EditText edTransfer;
    private EditText edCard;
    private EditText edVouchers;
    private EditText edCheques;

    private EditText edTender1;
    private EditText edTender2;
    private EditText edTender3;
    private EditText edTender4;

    private EditText edDue;
    private EditText edBalance;

    private Button btnDone;

    private Button btnRedeem;
    private EditText edtRedeem;
    private View rowRedeem;

    private Button btnYOYO;
    private EditText edtYOYO;
    private View rowYOYO;

    private ImageView btnR1;
    private ImageView btnR2;
    private ImageView btnR5;
    private ImageView btnR10;
    private ImageView btnR20;
    private ImageView btnR50;
    private ImageView btnR100;
    private ImageView btnR200;

    private View myMain;
    /**
     * Binds controls and wires listeners. Any exception lands in the outer catch and is only
     * logged, so every step after the failing one is skipped.
     */
    void loadMain_Controls()
    {
        try{
            swtAddToCash = findViewById(R.id.swtAddToCash);

            btnR1 = findViewById(R.id.btnR1);
            btnR2 = findViewById(R.id.btnR2);
            btnR5 = findViewById(R.id.btnR5);
            btnR10 = findViewById(R.id.btnR10);
            btnR20 = findViewById(R.id.btnR20);
            btnR50 = findViewById(R.id.btnR50);
            btnR100 = findViewById(R.id.btnR100);
            btnR200 = findViewById(R.id.btnR200);
            myMain = findViewById(R.id.pageMain);
            edDue = findViewById(R.id.dueCost);
            edBalance = findViewById(R.id.balanceCost);

            btnRedeem = findViewById(R.id.btnRedeem);
            rowRedeem = findViewById(R.id.rowRedeem);
            edtRedeem = findViewById(R.id.RedeemCost);

            btnYOYO = findViewById(R.id.btnYOYO);
            rowYOYO = findViewById(R.id.rowYOYO);
            edtYOYO = findViewById(R.id.edtYOYO);

            // Empty scan codes are ignored, and only the YOYO scan type is acted on.
            setOnScanListener((resCode, resMessage) -> {
                if(!resCode.isEmpty())
                    if (SCAN_TYPE.equalsIgnoreCase("YOYO"))
                        popUpYoyo(false, resCode);
            });

            Button btnClear = findViewById(R.id.btnClear);
            btnClear.setOnClickListener(v -> ResetPayments());

            // Nested try, so a failure while scaling the tablet panel is logged and the rest of
            // setup still runs.
            try {

                if(Utils.isTablet(this)){

                    View rootView = findViewById(R.id.pnlMoney);
                    rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {


                        @Override
                        public void onGlobalLayout() {
                            Rect rect = new Rect();

                            rootView.getWindowVisibleDisplayFrame(rect);
                            int screenHeight = rect.height();
                            int viewHeight = rootView.getHeight();

                            // Scale the panel down when it is taller than the visible frame
                            if (viewHeight > screenHeight) {
                                // Only ever shrinks, never enlarges. A 1000px panel in an 800px
                                // visible frame scales to 0.8 on both axes, so it stays
                                // proportional.
                                float scaleFactor = (float) screenHeight / viewHeight;
                                rootView.setScaleX(scaleFactor);
                                rootView.setScaleY(scaleFactor);
                            }

                            // Remove the listener after use to avoid continuous callbacks
                            rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });


                }

            } catch (Exception ex) {
                Log.e("GENESIS-SYSTEMS", "Error", ex);
            }

            // curDocument must be non-null by the next block, or TXTP throws and no cash button
            // gets a listener.
            SetupPage();

            if (Utils.isTablet(this)) {

                // Hidden first so the panel shows only when cash is allowed and the type is not in
                // transReturns.
                ShowCashRecords(false);

                if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                    ShowCashRecords(true);
                }

                btnR1.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        // Switch on adds the denomination. Switch off subtracts it but floors at
                        // zero, so 30 minus R50 gives 0, not -20. Each button repeats this with
                        // its own amount.
                        total_cash = swtAddToCash.isChecked()? total_cash +=1 : total_cash -1 < 0?  total_cash = 0 : (total_cash -= 1);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        // Tendered must be recomputed before Process so the refresh reads the new
                        // cash total.
                        setTendered();
                        Process();
                    }
                });

                btnR2.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=2 : total_cash -2 < 0?  total_cash = 0 : (total_cash -= 2);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR5.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=5 : total_cash -5 < 0?  total_cash = 0 : (total_cash -= 5);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR10.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=10 : total_cash -10 < 0?  total_cash = 0 : (total_cash -= 10);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR20.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=20 : total_cash -20 < 0?  total_cash = 0 : (total_cash -= 20);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR50.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=50 : total_cash -50 < 0?  total_cash = 0 : (total_cash -= 50);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR100.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=100 : total_cash -100 < 0?  total_cash = 0 : (total_cash -= 100);
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });

                btnR200.setOnClickListener(v -> {
                    if (!transReturns.contains(curDocument.TXTP.toUpperCase()) && allowCash) {
                        total_cash = swtAddToCash.isChecked()? total_cash +=200 : total_cash -200 < 0?  total_cash = 0 : (total_cash -= 200);
                        Log.e("ADD_CASH", "TOTAL:" + Utils.formatDecimal(total_cash));
                        edCash.setText(Utils.formatDecimal(total_cash));
                        setTendered();
                        Process();
                    }
                });
            }

        }catch (Exception ex){
            Log.e("GENESIS-SYSTEMS", "Error", ex);
        }
    }

    /**
     * Rebuilds all displayed figures from the totals. The caller must update total_tendered first.
     * Optional tender fields are null-checked, but edDue, edBalance, btnDone and curDocument must
     * exist.
     */
    void RefreshMethod() {

        try {
            if (edCash != null){edCash.setText(Utils.formatDecimal(total_cash));}
            if (edTransfer != null){edTransfer.setText(Utils.formatDecimal(total_transfer));}
            if (edCard != null){edCard.setText(Utils.formatDecimal(total_card));}
            if (edVouchers != null){edVouchers.setText(Utils.formatDecimal(total_vouchers));}
            if (edCheques != null){edCheques.setText(Utils.formatDecimal(total_cheques));}

            if (edTender1 != null){edTender1.setText(Utils.formatDecimal(total_tender1));}
            if (edTender2 != null){edTender2.setText(Utils.formatDecimal(total_tender2));}
            if (edTender3 != null){edTender3.setText(Utils.formatDecimal(total_tender3));}
            if (edTender4 != null){edTender4.setText(Utils.formatDecimal(total_tender4));}

            if (edtYOYO != null){edtYOYO.setText(Utils.formatDecimal(total_voucher_yoyo));}

            edDue.setText(Utils.format2Decimal(total_price));

            total_balance = total_price - total_tendered;

            // Overpayment leaves a balance of zero and goes to change instead. A price of 95 with
            // 100 tendered gives balance 0 and change 5.
            total_balance = total_balance < 0 ? 0.00 : total_balance;

            // When this parameter is N, any round-up amount is ignored for change.
            if(Utils.Number_Map_String(GENESIS.CO_Param, 2).equalsIgnoreCase("N")){
                total_roundUp = 0.00;
            }

            total_change = 0.00;

            // POSLBS documents never show change.
            if(!curDocument.TXTP.trim().equalsIgnoreCase("POSLBS")){

                total_change = Utils.sg_RoundTo((total_tendered - total_price), 2);
                total_change = total_change < 0 ? 0.00 : total_change;

                // Tendering 100 on 94.98 with a round-down of 0.02 gives 5.02 + 0.02 = 5.04.
                if(total_roundDown > 0){ total_change += total_roundDown; }
                // When both amounts are positive, the round-down added above cancels out, leaving
                // change minus the round-up. For example, 5.02 - 0.03 = 4.99.
                if(total_roundUp > 0){ total_change -= (total_roundUp + total_roundDown); }
            }

            // Rounded again because the round-down and round-up adjustments reintroduce
            // floating-point residue.
            total_change = Utils.sg_RoundTo(total_change, 2);

            edBalance.setText(Utils.format2Decimal(total_balance));

            // The exact double compare succeeds whenever tendered reaches the price, since the
            // clamp above assigns a literal 0.00.
            if (total_balance == 0.00) {
                Drawable rightDrawable = Utils.getDrawable(curActivity, R.drawable.done_32);
                btnDone.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                btnDone.setEnabled(true);
            } else {
                Drawable rightDrawable = Utils.getDrawable(curActivity, R.drawable.unavailable);
                btnDone.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
                btnDone.setEnabled(false);
            }

            // Done is made visible once anything is tendered, and nothing here hides it again.
            if (total_tendered > 0) {
                btnDone.setVisibility(View.VISIBLE);
            }

            updateDisplays();
            dlg.StatusView(false, "");
        }catch (Exception ex){
            // Errors are reported through curActivity, which must be set before a refresh.
            curActivity.dlg.ErrorDialog(UserMessage.friendly(ex));
        }
    }
}
