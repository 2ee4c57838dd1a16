package za.co.melsania.standalonetill.views;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.TempPayments;
import za.co.melsania.genesissystems.model.VIPMember;
import za.co.melsania.genesissystems.widgets.MyAppActivity;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.SQLliteDB;

/**
 * Settles the tender totals onto curDocument, saves its cash and voucher payment lines, and
 * returns the document to the calling activity as the result.
 */
public class PayTerminalActivity extends MyAppActivity {
    private SQLliteDB myDB;
    DOCHeader curDocument;
    documentDB DOCDB;
    private Button btnDone;
    private boolean allow_more_than_trans = false;
    private boolean IGNORE_SLIP = false;
    MyAppActivity curActivity = null;

    private double total_cash = 0;
    private double total_transfer = 0;
    private double total_card = 0;
    private double total_vouchers = 0;
    private double total_voucher_yoyo = 0;
    private double total_wallets = 0;
    private double total_vip_voucher = 0;
    private double total_cheques = 0;
    private double total_tender1 = 0;
    private double total_tender2 = 0;
    private double total_tender3 = 0;
    private double total_tender4 = 0;
    private double total_change = 0;
    private double total_tendered = 0;
    private double total_balance = 0;
    private double total_roundDown = 0;
    private double total_roundUp = 0;

    private final List<String> transPayments = new ArrayList<>();
    private VIPMember curVIPMember;

    /**
     * Runs when btnDone exists. With a balance still owing it only updates the button. Otherwise
     * it writes the payment, sets the result and finishes curActivity. Any exception is only
     * logged.
     */
    void Process(){
        try {

            if (btnDone != null) {

                btnDone.setVisibility(View.GONE);

                if (total_balance > 0) {
                    btnDone.setVisibility(View.VISIBLE);
                    btnDone.setEnabled(true);
                } else {   //there are no outstanding of balance to pay then display the change

                    // Unless allow_more_than_trans is set, change must come out of cash. For
                    // example, change 50.00 against cash 20.00 shows the error and saves nothing.
                    if (!allow_more_than_trans) {
                        // Both sides are compared at 2 decimals, so tiny double differences cannot
                        // trigger the error.
                        if (Utils.sg_RoundTo(total_change, 2) > Utils.sg_RoundTo(total_cash, 2)) {
                            String errmsg = "Whoops, Change cannot be more than CASH Tendered!";
                            dlg.ErrorDialog(errmsg);
                            return;
                        }
                    }

                    String[] arr = new String[2];
                    arr[0] = "Change: ";
                    arr[1] = Utils.formatDecimal(total_change);
                    curActivity.lcd.SetLCDTextLines(arr);

                    boolean doNotRound = false;
                    // Only the value "N" turns off round-up. Round-down is always stored.
                    String RoundPays = Utils.Number_Map_String(GENESIS.CO_Param, 2);

                    if (RoundPays.equalsIgnoreCase("N")) {
                        doNotRound = true;
                    }

                    if (doNotRound) {
                        curDocument.RoundingUp = 0;
                    } else {
                        curDocument.RoundingUp = Utils.sg_RoundTo(total_roundUp, 2);
                    }

                    curDocument.RoundingDown = Utils.sg_RoundTo(total_roundDown, 2);
                    curDocument.Cash = Utils.sg_RoundTo(total_cash, 2);
                    curDocument.Cheques = Utils.sg_RoundTo(total_cheques, 2);
                    curDocument.CreditCards = Utils.sg_RoundTo(total_card, 2);
                    // Yoyo vouchers are stored together with wallets, and VIP vouchers together
                    // with vouchers.
                    curDocument.Wallets = Utils.sg_RoundTo(total_voucher_yoyo + total_wallets, 2);
                    curDocument.Vouchers = Utils.sg_RoundTo(total_vouchers + total_vip_voucher, 2);
                    curDocument.Transfers = Utils.sg_RoundTo(total_transfer, 2);

                    curDocument.TenderAmount1 = Utils.sg_RoundTo(total_tender1, 2);
                    curDocument.TenderAmount2 = Utils.sg_RoundTo(total_tender2, 2);
                    curDocument.TenderAmount3 = Utils.sg_RoundTo(total_tender3, 2);
                    curDocument.TenderAmount4 = Utils.sg_RoundTo(total_tender4, 2);

                    curDocument.Tendered = Utils.sg_RoundTo(total_tendered, 2);
                    curDocument.TenderChange = Utils.sg_RoundTo(total_change, 2);

                    if (curVIPMember != null) {    //assign VIP Number where VIP detected
                        curDocument.Vipno = String.valueOf(curVIPMember.VIPNo);
                    } else {
                        curDocument.Vipno = "";
                    }

                    // With other tenders mixed in, the cash kept is cash less change. For example,
                    // cash 100, card 50 and change 20 give cash 80.
                    if (total_tendered > total_cash) {   //Reduce the cash amount by change
                        double total_less_change = curDocument.Cash - curDocument.TenderChange;

                        curDocument.Cash = Utils.sg_RoundTo(total_less_change, 2);
                    }

                    // This test uses the cash value after the step above. For an all-cash sale,
                    // such as tendered 100 with change 20, cash becomes 80.
                    if (curDocument.Cash == curDocument.Tendered) {   //take the change off the cash paid
                        double total_with_change = curDocument.Tendered - curDocument.TenderChange;

                        curDocument.Cash = Utils.sg_RoundTo(total_with_change, 2);
                    }

                    if (curDocument.Cash != 0) {  //Update the Cash payment record for the document

                        // An existing "CA" line is updated in place, so running this again does
                        // not add a second cash line.
                        TempPayments DOCPayment = DOCDB.getDOCPayment(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "CA", "0");
                        if (DOCPayment == null) {   //create new payment line for the cash
                            DOCPayment = new TempPayments();

                            int LINENO = 0;
                            List<TempPayments> payments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                            for (TempPayments pay : payments) {
                                LINENO = pay.LINENO;
                            }
                            LINENO = LINENO + 1;
                            DOCPayment.LINENO = LINENO;
                        }

                        DOCPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                        DOCPayment.CO = curDocument.CO;
                        DOCPayment.SOURCEBRANCH = curDocument.BRANCH;
                        DOCPayment.BRANCH = curDocument.BRANCH;
                        DOCPayment.ACCOUNT = curDocument.Account;
                        DOCPayment.DOCNO = curDocument.DocNo;
                        DOCPayment.TILLNO = curDocument.TillNo;
                        DOCPayment.TXTP = curDocument.TXTP;
                        DOCPayment.PAYCODE = "CA";
                        DOCPayment.CCTxanID = 0;
                        DOCPayment.TRANDATE = curDocument.TranDate;
                        DOCPayment.AMOUNT = curDocument.Cash;

                        // On a failed save the activity stays open and no result is set.
                        if (!DOCDB.updateDOCPayments(DOCPayment)) {
                            dlg.ErrorDialog("Failed to save cash record");
                            return;
                        }

                    } //curDocument.Cash

                    //Update the Voucher payment record for the document
                    if (curDocument.Vouchers != 0 && curDocument.TXTP.equalsIgnoreCase("POSCSR")) {

                        // Voucher lines are written only for POSCSR documents.
                        TempPayments DOCPayment = DOCDB.getDOCPayment(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo, "VC", "0");
                        if (DOCPayment == null) {   //create new payment line for the voucher
                            DOCPayment = new TempPayments();

                            int LINENO = 0;
                            List<TempPayments> payments = DOCDB.getDOCPayments(curDocument.CO, curDocument.BRANCH, curDocument.TXTP, curDocument.DocNo);
                            for (TempPayments pay : payments) {
                                LINENO = pay.LINENO;
                            }
                            LINENO = LINENO + 1;
                            DOCPayment.LINENO = LINENO;
                        }

                        DOCPayment.CASHUPNUMBER = String.valueOf(curDocument.CashUpnumber);
                        DOCPayment.CO = curDocument.CO;
                        DOCPayment.SOURCEBRANCH = curDocument.BRANCH;
                        DOCPayment.BRANCH = curDocument.BRANCH;
                        DOCPayment.ACCOUNT = curDocument.Account;
                        DOCPayment.DOCNO = curDocument.DocNo;
                        DOCPayment.TILLNO = curDocument.TillNo;
                        DOCPayment.TXTP = curDocument.TXTP;
                        DOCPayment.PAYCODE = "VC";
                        DOCPayment.CCTxanID = 0;
                        DOCPayment.TRANDATE = curDocument.TranDate;
                        DOCPayment.AMOUNT = curDocument.Vouchers;

                        if (!DOCDB.updateDOCPayments(DOCPayment)) {
                            dlg.ErrorDialog("Failed to save Voucher record");
                            return;
                        }

                    }//curDocument.Vouchers

                    double totalPayments = 0;

                    // Round-up is subtracted and round-down added. Wallets and transfers are not
                    // part of this sum.
                    totalPayments = curDocument.Cash + curDocument.CreditCards + curDocument.Cheques +
                            curDocument.Vouchers + curDocument.TenderAmount1 + curDocument.TenderAmount2 +
                            curDocument.TenderAmount3 + curDocument.TenderAmount4 - curDocument.RoundingUp + curDocument.RoundingDown;

                    totalPayments = Utils.sg_RoundTo(totalPayments, 2);

                    double diff = Utils.sg_RoundTo(totalPayments - curDocument.TotalIncl, 2);

                    // The database is closed before the activity finishes.
                    myDB.close();

                    Intent intent = new Intent();
                    intent.putExtra("Status", "0");
                    // Types listed in transPayments are returned as "PAY". All other types are
                    // returned as "SALE".
                    if (transPayments.contains(curDocument.TXTP)) {
                        intent.putExtra("CODE", "PAY");
                    } else {
                        intent.putExtra("CODE", "SALE");
                    }
                    intent.putExtra("DOCHEADER", curDocument);
                    intent.putExtra("IGNORE_SLIP", IGNORE_SLIP);
                    curActivity.setResult(RESULT_OK, intent);

                    curActivity.finish();
                }

                // This block runs on both paths and overrides the enable done earlier. A balance
                // of 0.004 passes the > 0 test but rounds to 0 here, so the button is enabled. A
                // balance of 5.00 leaves it visible but dimmed and disabled.
                if (Utils.sg_RoundTo(total_balance, 2) == 0) {
                    Drawable d;
                    d = Utils.getDrawable(curActivity, R.drawable.done_32);
                    btnDone.setTextColor(ContextCompat.getColor(curActivity,R.color.colorBlack));
                    btnDone.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    btnDone.setEnabled(true);
                    btnDone.setVisibility(View.VISIBLE);
                } else {
                    btnDone.setTextColor(ContextCompat.getColor(curActivity,R.color.colorDim));
                    Drawable d = Utils.getDrawable(curActivity, R.drawable.unavailable);
                    btnDone.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
                    btnDone.setEnabled(false);
                    btnDone.setVisibility(View.VISIBLE);
                }

            }///btnDone != null
        } catch (Exception e) {
            Log.e("GENESIS-SYSTEMS", "Error", e);
        }
    }



}
