package za.co.melsania.standalonetill.views;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.model.POSTillCount;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysTender;
import za.co.melsania.genesissystems.widgets.DialogUtils;
import za.co.melsania.genesissystems.widgets.MyAppActivity;

/**
 * Close-till screen for one till cashup (curPOSTill). It shows the recalculated totals, the tender
 * breakdown and the cash count per denomination before the till is closed.
 */
public class CloseTillActivity extends MyAppActivity {
	hubDB myDB;
	documentDB DOCDB;
	private MyAppActivity curActivity;
	private TextInputEditText edtTillNo;
	private TextInputEditText edtName;
	private TextInputEditText edtCashupNo;
	private TextInputEditText edtOpenTime;
	private TextInputEditText edtLastDoc;
	private TextInputEditText edtOpenFloat,edtPickUp,edtPayout,edtCloseFloat,edtExpense_in,edtExpense_out,edtRoundingUP,edtRoundingDown, edtCashAmount, edtCreditCardsAmount, edtChequeAmount, edtWalletAmount,edtVoucherAmount,edtTransfersAmount;
	private TextInputEditText edtCashback, edtTender1Amount,edtTender2Amount,edtTender3Amount,edtTender4Amount;
	private TextInputEditText edtVoidCount,edtCardsCount,edtVoucherCount,edtChequesCount,edtTransferCount,edtWalletCount;
	private TextInputEditText edtTender1Count,edtTender2Count,edtTender3Count,edtTender4Count;
	private TextInputEditText edtAccountSales, edtAccountReturn, edtCashReturn, edtAccountPayment;
	private TextInputLayout vwCashback;
	private View vwPickUp,vwPayout,vwExpense_in,vwExpense_out,vwCashAmount, vwCreditCardsAmount,vwVoucherAmount,vwTransfersAmount,vwWalletAmount,vwChequeAmount,vwRoundingUP,vwRoundingDown,vwVoidCount;
	private View vwAccountSales, vwAccountReturn, vwCashReturn, vwAccountPayment;
	private View vwTender1Amount,vwTender2Amount,vwTender3Amount,vwTender4Amount;
	private TextView lblTotalDif;
	private View vwLastDoc,vwTillValues;
	private TextInputLayout vw1Rand,vw2Rands,vw5Rands,vwCashCount, vw10Rands,vw20Rands,vw50Rands,vw100Rands,vw200Rands,vw10Cents,vw20Cents,vw50Cents;
	private TextInputEditText edt1Rand,edt2Rands,edt5Rands, edt10Rands,edt20Rands,edt50Rands,edt100Rands,edt200Rands, edt10Cents,edt20Cents,edt50Cents;
	private double CASHBACK = 0;
	private POSTillCount R1,R2,R5, R10,R20,R50,R100,R200,C10,C20,C50;
	private boolean BLIND_CASHUP = false;
	private double EXPENSE_IN=0, EXPENSE_OUT=0;
	private POSTillMaster curPOSTill;

    /**
     * Rebuilds the whole screen from the database. Call it again after any change to the till or
     * the counts, because every field is overwritten here.
     */
    void RefreshWindow() {

		boolean singleCashCount;
		try {
			// System setting 953: capture one cash total instead of a count per denomination
			singleCashCount = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,953).equalsIgnoreCase("Y");
		} catch (Exception ex) {
			// If the setting cannot be read, the method returns before any layout or value is
			// touched, so the screen keeps whatever it showed before.
			ex.fillInStackTrace();
			return;
		}
		try {
			// This switch runs before the null check on curPOSTill, so the cash-count layout
			// follows the setting even when no till is loaded.
			if (singleCashCount) {
				vwCashCount.setVisibility(View.VISIBLE);
				vw1Rand.setVisibility(View.GONE);
				vw10Cents.setVisibility(View.GONE);
				vw20Cents.setVisibility(View.GONE);
				vw50Cents.setVisibility(View.GONE);
				vw2Rands.setVisibility(View.GONE);
				vw5Rands.setVisibility(View.GONE);
				vw10Rands.setVisibility(View.GONE);
				vw20Rands.setVisibility(View.GONE);
				vw50Rands.setVisibility(View.GONE);
				vw100Rands.setVisibility(View.GONE);
				vw200Rands.setVisibility(View.GONE);
			} else {
				vwCashCount.setVisibility(View.GONE);
				vw1Rand.setVisibility(View.VISIBLE);
				vw10Cents.setVisibility(View.VISIBLE);
				vw20Cents.setVisibility(View.VISIBLE);
				vw50Cents.setVisibility(View.VISIBLE);
				vw2Rands.setVisibility(View.VISIBLE);
				vw5Rands.setVisibility(View.VISIBLE);
				vw10Rands.setVisibility(View.VISIBLE);
				vw20Rands.setVisibility(View.VISIBLE);
				vw50Rands.setVisibility(View.VISIBLE);
				vw100Rands.setVisibility(View.VISIBLE);
				vw200Rands.setVisibility(View.VISIBLE);
			}

			if (curPOSTill == null) {
				return;
			}
			// The till totals are recalculated from the documents on every refresh. If the
			// recalculation yields null, the previously loaded till object is kept and displayed.
			POSTillMaster pc = myDB.recalcPOSTillMasters(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, DOCDB, true);
			if (pc != null)
				curPOSTill = pc;
			// Tenders 1 to 4 are taken from branch parameters 10 to 13. When a tender is not
			// found, a generic numbered hint is used instead of its description.
			SysTender t1 = myDB.getSysTender(curPOSTill.CO,Utils.Number_Map_String(GENESIS.BR_Param,10));
			SysTender t2 = myDB.getSysTender(curPOSTill.CO,Utils.Number_Map_String(GENESIS.BR_Param,11));
			SysTender t3 = myDB.getSysTender(curPOSTill.CO,Utils.Number_Map_String(GENESIS.BR_Param,12));
			SysTender t4 = myDB.getSysTender(curPOSTill.CO,Utils.Number_Map_String(GENESIS.BR_Param,13));
			edtTender1Amount.setHint(t1 == null? "Tender #1 Amount":t1.TENDERDESC);
			edtTender2Amount.setHint(t2 == null? "Tender #2 Amount":t2.TENDERDESC);
			edtTender3Amount.setHint(t3 == null? "Tender #3 Amount":t3.TENDERDESC);
			edtTender4Amount.setHint(t4 == null? "Tender #4 Amount":t4.TENDERDESC);
			// The dialog does not stop this method, so the fields below are still filled for a
			// closed till. Closing the dialog returns Status "707" with RESULT_OK and ends the
			// activity.
			if (curPOSTill.STATUS.equalsIgnoreCase("C"))
				dlg.ErrorDialog("Till is Closed", new DialogUtils.DialogListenerCallback() {
					@Override
					public void onClose() {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("Status","707"); //Till is already closed
						curActivity.setResult(RESULT_OK, returnIntent);
						curActivity.finish();
					}

					@Override
					public void onError(Throwable throwable) {

					}
				});

			edtTillNo.setText(curPOSTill.TILLNO);
			edtName.setText(curPOSTill.NAME);
			edtCashupNo.setText(String.valueOf(curPOSTill.CASHUPNO));
			edtOpenTime.setText(curPOSTill.DATEOPEN+" "+curPOSTill.TIMEOPEN);
			// LASTDOCNO must not be null here. When it is empty, the last-document row is hidden.
			if (!(curPOSTill.LASTDOCNO).isEmpty()) {
				vwLastDoc.setVisibility(View.VISIBLE );
				edtLastDoc.setText(curPOSTill.LASTTXTP + "/" + curPOSTill.LASTDOCNO);
			}  else vwLastDoc.setVisibility(View.GONE );

			edtOpenFloat.setText(Utils.format2Decimal(curPOSTill.OPENFLOAT));
			edtCashAmount.setText(Utils.format2Decimal(curPOSTill.CASH));
			edtCreditCardsAmount.setText(Utils.format2Decimal(curPOSTill.CREDITCARDS));
			edtChequeAmount.setText(Utils.format2Decimal(curPOSTill.CHEQUES));
			edtWalletAmount.setText(Utils.format2Decimal(curPOSTill.Wallets));
			edtVoucherAmount.setText(Utils.format2Decimal(curPOSTill.VOUCHERS));
			edtTransfersAmount.setText(Utils.format2Decimal(curPOSTill.TRANSFERS));
			edtTender1Amount.setText(Utils.format2Decimal(curPOSTill.TENDERAMOUNT1));
			edtTender2Amount.setText(Utils.format2Decimal(curPOSTill.TENDERAMOUNT2));
			edtTender3Amount.setText(Utils.format2Decimal(curPOSTill.TENDERAMOUNT3));
			edtTender4Amount.setText(Utils.format2Decimal(curPOSTill.TENDERAMOUNT4));
			edtCloseFloat.setText(Utils.formatDecimalSmart(curPOSTill.CLOSEFLOAT));

			edtPickUp.setText(Utils.format2Decimal(curPOSTill.PICKUPS));
			edtPayout.setText(Utils.format2Decimal(curPOSTill.PAYOUTS));
			// The expense amounts come from this activity's own fields, not from the recalculated
			// till record.
			edtExpense_in.setText(Utils.format2Decimal(EXPENSE_IN));
			edtExpense_out.setText(Utils.format2Decimal(EXPENSE_OUT));
			edtRoundingDown.setText(Utils.format2Decimal(curPOSTill.ROUNDINGDOWN));
			edtRoundingUP.setText(Utils.format2Decimal(curPOSTill.ROUNDINGUP));

			edtVoidCount.setText(Utils.formatDecimalSmart(curPOSTill.VOIDCOUNT));
			edtCardsCount.setText(Utils.formatDecimalSmart(curPOSTill.CREDITCARDSCOUNT));
			edtVoucherCount.setText(Utils.formatDecimalSmart(curPOSTill.VOUCHERSCOUNT));
			edtChequesCount.setText(Utils.formatDecimalSmart(curPOSTill.CHEQUESCOUNT));
			edtTransferCount.setText(Utils.formatDecimalSmart(curPOSTill.TRANSFERSCOUNT));
			edtWalletCount.setText(Utils.formatDecimalSmart(curPOSTill.WalletsCount));
			edtTender1Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER1COUNT));
			edtTender2Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER2COUNT));
			edtTender3Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER3COUNT));
			edtTender4Count.setText(Utils.formatDecimalSmart(curPOSTill.TENDER4COUNT));

			// The empty arrays are passed as the two filter lists, and the result is kept in
			// CASHBACK.
			CASHBACK = DOCDB.Total_DOCHeaders_Till_Cashback(curPOSTill.CO, curPOSTill.Branch, curPOSTill.TILLNO, curPOSTill.CASHUPNO, new String[]{}, new String[]{});
			edtCashback.setText(Utils.formatDecimalSmart(CASHBACK));

			double AccountSales = DOCDB.Total_AccountSales(curPOSTill.CO, curPOSTill.Branch,curPOSTill.TILLNO, curPOSTill.CASHUPNO);
			double AccountReturn = DOCDB.Total_AccountReturn(curPOSTill.CO, curPOSTill.Branch,curPOSTill.TILLNO, curPOSTill.CASHUPNO);
			double CashReturn = DOCDB.Total_CashReturn(curPOSTill.CO, curPOSTill.Branch,curPOSTill.TILLNO, curPOSTill.CASHUPNO);
			double AccountPayment = DOCDB.Total_AccountPayment(curPOSTill.CO, curPOSTill.Branch,curPOSTill.TILLNO, curPOSTill.CASHUPNO);

			edtAccountSales.setText(Utils.format2Decimal(AccountSales));
			edtAccountReturn.setText(Utils.format2Decimal(AccountReturn));
			edtCashReturn.setText(Utils.format2Decimal(CashReturn));
			edtAccountPayment.setText(Utils.format2Decimal(AccountPayment));

			// A row is hidden only when its value is exactly zero, so negative totals stay
			// visible. The expense rows are always shown.
			vwCashback.setVisibility(CASHBACK != 0? View.VISIBLE:View.GONE);
			vwPickUp.setVisibility(curPOSTill.PICKUPS != 0? View.VISIBLE:View.GONE);
			vwPayout.setVisibility(curPOSTill.PAYOUTS != 0? View.VISIBLE:View.GONE);
			vwExpense_in.setVisibility(View.VISIBLE);
			vwExpense_out.setVisibility(View.VISIBLE);
			vwCashAmount.setVisibility(curPOSTill.CASH != 0? View.VISIBLE:View.GONE);
			vwCreditCardsAmount.setVisibility(curPOSTill.CREDITCARDS != 0? View.VISIBLE:View.GONE);
			vwVoucherAmount.setVisibility(curPOSTill.VOUCHERS != 0? View.VISIBLE:View.GONE);
			vwTransfersAmount.setVisibility(curPOSTill.TRANSFERS != 0? View.VISIBLE:View.GONE);
			vwWalletAmount.setVisibility(curPOSTill.Wallets != 0? View.VISIBLE:View.GONE);
			vwChequeAmount.setVisibility(curPOSTill.CHEQUES != 0? View.VISIBLE:View.GONE);
			vwTender1Amount.setVisibility(curPOSTill.TENDERAMOUNT1 != 0? View.VISIBLE:View.GONE);
			vwTender2Amount.setVisibility(curPOSTill.TENDERAMOUNT2 != 0? View.VISIBLE:View.GONE);
			vwTender3Amount.setVisibility(curPOSTill.TENDERAMOUNT3 != 0? View.VISIBLE:View.GONE);
			vwTender4Amount.setVisibility(curPOSTill.TENDERAMOUNT4 != 0? View.VISIBLE:View.GONE);
			vwRoundingDown.setVisibility(curPOSTill.ROUNDINGDOWN != 0? View.VISIBLE:View.GONE);
			vwRoundingUP.setVisibility(curPOSTill.ROUNDINGUP != 0? View.VISIBLE:View.GONE);

			vwVoidCount.setVisibility(curPOSTill.VOIDCOUNT != 0? View.VISIBLE:View.GONE);

			vwAccountSales.setVisibility(AccountSales != 0? View.VISIBLE:View.GONE);
			vwAccountReturn.setVisibility(AccountReturn != 0? View.VISIBLE:View.GONE);
			vwCashReturn.setVisibility(CashReturn != 0? View.VISIBLE:View.GONE);
			vwAccountPayment.setVisibility(AccountPayment != 0? View.VISIBLE:View.GONE);

			// R1 through C50 must already be loaded. A null one throws, and the catch below then
			// skips the remaining denominations, the blind-cashup visibility and ReCalc. Each
			// stored count goes through RoundLevel at 0.02 before it is shown.
			edt1Rand.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R1.COIN_COUNT, 0.02)));
			edt10Cents.setText(Utils.formatDecimalSmart(Utils.RoundLevel(C10.COIN_COUNT, 0.02)));
			edt20Cents.setText(Utils.formatDecimalSmart(Utils.RoundLevel(C20.COIN_COUNT, 0.02)));
			edt50Cents.setText(Utils.formatDecimalSmart(Utils.RoundLevel(C50.COIN_COUNT, 0.02)));
			edt2Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R2.COIN_COUNT, 0.02)));
			edt5Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R5.COIN_COUNT, 0.02)));
			edt10Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R10.COIN_COUNT, 0.02)));
			edt20Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R20.COIN_COUNT, 0.02)));
			edt50Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R50.COIN_COUNT, 0.02)));
			edt100Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R100.COIN_COUNT, 0.02)));
			edt200Rands.setText(Utils.formatDecimalSmart(Utils.RoundLevel(R200.COIN_COUNT, 0.02)));
			// In a blind cashup, the total difference and the till values are hidden, while the
			// count fields stay editable.
			lblTotalDif.setVisibility(BLIND_CASHUP? View.GONE:View.VISIBLE);
			vwTillValues.setVisibility(BLIND_CASHUP? View.GONE:View.VISIBLE);
			// Runs last, after every field above has been filled from the current till.
			ReCalc();
		} catch (Exception ex) {
			ex.fillInStackTrace();
		}

	}

}
