package za.co.melsania.standalonetill.views;

import com.google.android.material.textfield.TextInputEditText;
import java.util.Objects;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

public class CloseTillActivity extends MyAppActivity {
    private POSTillMaster curPOSTill;

    /**
     * Copies each expected non-cash total into its counted field so those tenders balance exactly.
     * Cash is left out and still has to be counted by hand.
     */
    void AutoFillCount() {
        curPOSTill.VOUCHERSCOUNT = curPOSTill.VOUCHERS;
        curPOSTill.TRANSFERSCOUNT = curPOSTill.TRANSFERS;
        curPOSTill.CREDITCARDSCOUNT = curPOSTill.CREDITCARDS;
        curPOSTill.WalletsCount = curPOSTill.Wallets;
        curPOSTill.TENDER1COUNT = curPOSTill.TENDERAMOUNT1;
        curPOSTill.TENDER2COUNT = curPOSTill.TENDERAMOUNT2;
        curPOSTill.TENDER3COUNT = curPOSTill.TENDERAMOUNT3;
        curPOSTill.TENDER4COUNT = curPOSTill.TENDERAMOUNT4;
        curPOSTill.CHEQUESCOUNT = curPOSTill.CHEQUES;

        // The fields are saved before the screen is refreshed, so the edits show the stored
        // values. ReCalc runs last because it works from the refilled edits.
        myDB.updatePOSTillMaster(curPOSTill);

        edtCardsCount.setText(Utils.formatDecimalSmart(curPOSTill.CREDITCARDSCOUNT));
        edtVoucherCount.setText(Utils.formatDecimalSmart(curPOSTill.VOUCHERSCOUNT));
        edtChequesCount.setText(Utils.formatDecimalSmart(curPOSTill.CHEQUESCOUNT));
        edtTransferCount.setText(Utils.formatDecimalSmart(curPOSTill.TRANSFERSCOUNT));
        edtWalletCount.setText(Utils.formatDecimalSmart(curPOSTill.WalletsCount));
        edtTender1Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER1COUNT));
        edtTender2Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER2COUNT));
        edtTender3Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER3COUNT));
        edtTender4Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER4COUNT));

        ReCalc();

    }

    // Clears the till for a new cashup; the close float becomes the new opening float
    void NewCashup() {

        curPOSTill.CASHUPNO = 0;
        curPOSTill.CASHUPDATE = "";
        curPOSTill.DATECLOSE = "";
        curPOSTill.DATEOPEN = "";
        curPOSTill.OTLLICKEY = "";
        curPOSTill.TIMECLOSE = "";
        curPOSTill.TIMEOPEN = "";
        curPOSTill.UNLOCKKEY = "";
        curPOSTill.CASHIERID = "";
        // The status is set to "C" here; on a failed save the in-memory till keeps these cleared
        // values anyway.
        curPOSTill.STATUS = "C";

        curPOSTill.LASTTXTP = "";

        curPOSTill.LASTDOCNO = "";
        curPOSTill.LASTCASHUPDATE = "";
        curPOSTill.LASTCASHUPTIME = "";



        curPOSTill.CASHCOUNT = 0.00;
        curPOSTill.VOIDCOUNT = 0;
        curPOSTill.ExpressCallTime = 0;
        curPOSTill.WalletKey = "";
        // The opening float is read from the close-float edit, not from CLOSEFLOAT, so it must run
        // before ResetCounts sets that edit to "0". A null text throws here before anything is
        // saved.
        curPOSTill.OPENFLOAT = Utils.String2Float(Objects.requireNonNull(edtCloseFloat.getText()).toString());
        curPOSTill.CLOSEFLOAT = 0.00;

        curPOSTill.CASH = 0.00;
        curPOSTill.CHEQUES = 0.00;
        curPOSTill.CREDITCARDS = 0.00;
        curPOSTill.VOUCHERS = 0.00;
        curPOSTill.TRANSFERS = 0.00;
        curPOSTill.TENDERAMOUNT1 = 0.00;
        curPOSTill.TENDERAMOUNT2 = 0.00;
        curPOSTill.TENDERAMOUNT3 = 0.00;
        curPOSTill.TENDERAMOUNT4 = 0.00;

        curPOSTill.CHEQUESCOUNT = 0.00;
        curPOSTill.CREDITCARDSCOUNT = 0.00;
        curPOSTill.VOUCHERSCOUNT = 0.00;
        curPOSTill.TRANSFERSCOUNT = 0.00;
        curPOSTill.TENDER1COUNT = 0.00;
        curPOSTill.TENDER2COUNT = 0.00;
        curPOSTill.TENDER3COUNT = 0.00;
        curPOSTill.TENDER4COUNT = 0.00;

        curPOSTill.PICKUPS = 0.00;
        curPOSTill.PAYOUTS = 0.00;
        curPOSTill.DEFAULTFLOAT = 0.00;
        curPOSTill.ROUNDINGUP = 0.00;
        curPOSTill.ROUNDINGDOWN = 0.00;
        curPOSTill.CASHCOUNTGROSS = 0.00;
        curPOSTill.MANDISCOUNT = 0.00;
        curPOSTill.MANTOTAL = 0.00;
        curPOSTill.UnderOver = 0.00;
        curPOSTill.Wallets = 0.00;
        curPOSTill.WalletsCount = 0.00;



        // If the save fails, return before the trigger so no update is signalled for a till that
        // was not stored.
        if (!myDB.updatePOSTillMaster(curPOSTill)) {
            dlg.ErrorDialog("Failed To Save New Till!");
            return;
        }

        // CASHUPNO was zeroed above, so the trigger always carries "0" as the cashup number.
        myDB.createAppTrigger(curPOSTill.CO, curPOSTill.Branch, "TILL", "UPDATE",
                "", curPOSTill.TILLNO,
                "", "",
                "", String.valueOf(curPOSTill.CASHUPNO), "");

    }

    /**
     * Sets every denomination and tender edit to "0", then recalculates. Any exception is caught
     * and not rethrown, so a failure can leave the edits only partly reset.
     */
    void ResetCounts() {
        try {
            edtCloseFloat.setText("0");
            edt1Rand.setText("0");
            edt10Cents.setText("0");
            edt20Cents.setText("0");
            edt50Cents.setText("0");
            edt2Rands.setText("0");
            edt5Rands.setText("0");
            edt10Rands.setText("0");
            edt20Rands.setText("0");
            edt50Rands.setText("0");
            edt100Rands.setText("0");
            edt200Rands.setText("0");
            edtCashCount.setText("0");
            edtCardsCount.setText("0");
            edtVoucherCount.setText("0");
            edtChequesCount.setText("0");
            edtTransferCount.setText("0");
            edtWalletCount.setText("0");
            edtTender1Count.setText("0");
            edtTender2Count.setText("0");
            edtTender3Count.setText("0");
            edtTender4Count.setText("0");

            ReCalc();
        } catch (Exception e) {
            e.fillInStackTrace();
        }

    }

    private TextInputEditText edt100Rands,
            edt200Rands, edt10Cents, edt20Cents,
            edt1Rand, edt2Rands, edt5Rands,
            edt10Rands, edt20Rands, edt50Rands,
            edt50Cents,
            edtVoucherCount,
            edtChequesCount,
            edtCardsCount,
            edtTransferCount,
            edtCloseFloat, edtCashCount,
            edtTender1Count,
            edtTender2Count,
            edtTender3Count,
            edtWalletCount,
            edtTender4Count
            ;

    hubDB myDB;
}
