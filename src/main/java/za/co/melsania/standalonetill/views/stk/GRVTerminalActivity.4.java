package za.co.melsania.standalonetill.views.stk;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.LOCAL_SESSION;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.AppTrigger;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.STKMaster;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.widgets.dialogs.GenesisDialog;
import za.co.melsania.standalonetill.R;
import za.co.melsania.standalonetill.control.UserMessage;
import za.co.melsania.standalonetill.views.widgets.GlobalTerminal;
import za.co.melsania.standalonetill.views.widgets.SysWHAdapter;

/**
 * Terminal screen for a GRV or return document. It holds the current header, its supplier and the
 * received lines used when completing it.
 */
public class GRVTerminalActivity extends GlobalTerminal {

    private STKGRVHEAD curHEADER;
    private CRDMaster curSUPPLIER;
    /**
     * The lines totalled, validated and saved by both authorize actions. An empty list blocks
     * authorisation.
     */
    private List<STKGRVDETL> resultItems;

	/**
	 * Builds and shows the completion dialog with a warehouse picker and three actions: park,
	 * authorize with print, and authorize without a slip. Any exception while setting it up is
	 * shown as an error instead of the dialog.
	 */
	protected void DocDone()
    {
        try
        {
            final GenesisDialog diaComplete = new GenesisDialog(curActivity, Gravity.CENTER);
            diaComplete.setContentView(R.layout.dialog_terminal_done);
            TextView lblTitle = (TextView) diaComplete.findViewById(R.id.title);
            TextView lblInfo = (TextView) diaComplete.findViewById(R.id.message);
            ImageButton btnClose = (ImageButton) diaComplete.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    diaComplete.dismiss();
                }
            });

            Button btnPark = (Button) diaComplete.findViewById(R.id.btnPark);
            Button btnAuthorize = (Button) diaComplete.findViewById(R.id.btnPay);
            Button btnAuthorizeNoSlip = (Button) diaComplete.findViewById(R.id.btnNoSlipPay);
            Spinner spWH = (Spinner) diaComplete.findViewById(R.id.spWH);
            TextView lblWH = (TextView) diaComplete.findViewById(R.id.lblWH);
            View fillWH = diaComplete.findViewById(R.id.vwWH);
            lblWH.setText("Warehouse");
            fillWH.setVisibility(View.VISIBLE);

            btnPark.setVisibility(View.VISIBLE);

            btnAuthorizeNoSlip.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.double_tick_48), null, null);
            btnAuthorize.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.print_48), null, null);
            btnPark.setCompoundDrawablesWithIntrinsicBounds(null, Utils.getDrawable(curActivity, R.drawable.clock_48), null, null);

            btnAuthorizeNoSlip.setText(Utils.fromHtml("Authorize(No Slip)"));
            btnAuthorize.setText(Utils.fromHtml("Authorize"));

            // Start Warehouse Drop Down Logic
            try {

                List<SYSWH> sysWHs = new ArrayList<>();

                // With system setting 948 at "Y", users outside group "ADM" may pick only their
                // own default warehouse, and "ADM" users see all. With any other value, everyone
                // sees all warehouses for the current company and branch.
                if (!Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 948).equalsIgnoreCase("Y")) {
                    sysWHs = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH);
                } else {
                    // Allowed to View Own Warehouse
                    if (!session.USERGROUP.equalsIgnoreCase("ADM")) {
                        sysWHs.add(0, new SYSWH(session.DEFWH, "My Warehouse(" + session.DEFWH + ")"));
                    } else {
                        sysWHs = myDB.getSysWHs(GENESIS.CurrentProfile.CO, GENESIS.CurrentProfile.BRANCH); // All Warehouses
                    }
                }

                // The spinner is never left empty. The fallback is the session default warehouse,
                // then branch parameter 2, then "01".
                if (sysWHs.isEmpty()) {
                    SYSWH defWH = new SYSWH();
                    defWH.WHNAME = "Default";
                    defWH.WH = session.DEFWH;
                    if (defWH.WH.isEmpty())
                        defWH.WH = Utils.Number_Map_String(GENESIS.BR_Param, 2);
                    if (defWH.WH.isEmpty())
                        defWH.WH = "01";
                    sysWHs.add(defWH);
                }

                SysWHAdapter adapter = new SysWHAdapter(curActivity, R.layout.combo_item, R.id.txtTitle, sysWHs);
                spWH.setAdapter(adapter);
                // The probe carries only the header's warehouse code and an empty name, so
                // selection relies on SYSWH equality. With no match, indexOf returns -1.
                spWH.setSelection(sysWHs.indexOf(new SYSWH(curHEADER.WH, "")));
                // The header follows the spinner as soon as a choice is made. Each button also
                // re-reads the selection before saving.
                spWH.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SYSWH curWh = (SYSWH) spWH.getSelectedItem();
                        if (curWh != null) {
                            curHEADER.WH = curWh.WH;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

            } catch (Exception ex) {
                // A failure while building the warehouse list leaves the spinner unset, but the
                // dialog is still shown.
                ex.fillInStackTrace();
            }
            // End Warehouse Drop Down Logic

            btnPark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Park saves the header with status "X" without the totals, stock or tolerance
                    // checks that Authorize runs.
                    curHEADER.GRVSTATUS = "X";

                    SYSWH curWh = (SYSWH) spWH.getSelectedItem();
                    if (curWh != null) {
                        curHEADER.WH = curWh.WH;
                    }

                    // The upload trigger is queued only after the header update succeeds.
                    if (DOCDB.updateSTKGRVHEAD(curHEADER, false)) {
                        AppTrigger trig = new AppTrigger();
                        trig.CO = curHEADER.CO;
                        trig.BRANCH = curHEADER.Branch;
                        trig.TASK_ACTION = "UPLOAD";
                        trig.TASK = "STKGRV";
                        trig.TXTP = curHEADER.TXTP;
                        trig.DOCNO = curHEADER.GRVNO;
                        trig.REQ_DATE = GENESIS.dateFormat.format(new Date());
                        trig.REQ_TIME = GENESIS.timeFormat.format(new Date());
                        trig.REQ_USER = GENESIS.CURRENT_USERCODE;
                        // The trigger is created with STATUS "0" and the current date, time and
                        // user.
                        trig.STATUS = "0";
                        myDB.createAppTrigger(trig);

                        // Clearing GRV_NO and GRV_TXTP stops this document from being reopened as
                        // the current one.
                        SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("GRV_NO", "");
                        editor.putString("GRV_TXTP", "");
                        editor.apply();

                        // The session is rebuilt after the keys are cleared and before the
                        // activity finishes.
                        session = new LOCAL_SESSION(curActivity);
                        curActivity.finish();
                    } else {
                        dlg.ErrorDialog("Failed to park GRV");
                    }
                    // Runs on both success and failure, so a failed park still closes the dialog.
                    diaComplete.dismiss();
                }
            });

            btnAuthorize.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        SYSWH curWh = (SYSWH) spWH.getSelectedItem();
                        if (curWh != null) {
                            curHEADER.WH = curWh.WH;
                        }

                        // Returns before any totals are touched. The dismiss at the end is
                        // skipped, so the dialog stays open.
                        if (resultItems.isEmpty())
                        {
                            dlg.ErrorDialog("There is nothing to save yet.");
                            return;
                        }

                        StringBuilder warnings = new StringBuilder();

                        double grvtotal_excl = 0;
                        double grvtotal_incl = 0;
                        double grvtotal_taxctl = 0;

                        for (STKGRVDETL item : resultItems)
                        {
                            // Tax split per line. For "I" the price includes tax: 115 x 2 at 15%
                            // gives incl 230, excl 200. For any other indicator except "N" the
                            // price excludes tax and incl is 1.15 x excl. For "N" both totals are
                            // equal and are not rounded to CostDecimal.
                            double linetotal_incl = item.RECVPRICE * item.RECVQTY;
                            double linetotal_excl = linetotal_incl;

                            if (!curHEADER.TAXINDICATOR.equalsIgnoreCase("N"))
                            {
                                if (curHEADER.TAXINDICATOR.equalsIgnoreCase("I"))
                                {
                                    linetotal_excl = linetotal_incl / (1 + item.TAXRATE / 100.0);
                                    linetotal_excl = Utils.sg_RoundTo(linetotal_excl, item.CostDecimal);
                                    linetotal_incl = Utils.sg_RoundTo(linetotal_incl, item.CostDecimal);
                                }
                                else
                                {
                                    linetotal_incl = linetotal_excl * (1 + item.TAXRATE / 100.0);
                                    linetotal_excl = Utils.sg_RoundTo(linetotal_excl, item.CostDecimal);
                                    linetotal_incl = Utils.sg_RoundTo(linetotal_incl, item.CostDecimal);
                                }
                            }

                            // The line discount sums are read after this call; keep this order.
                            DOCDB.CalcGRVDiscountLine(myDB, item, linetotal_excl);

                            SparseArray<Double> sumPrevDiscount = DOCDB.sagrv_Sum_LineDiscounts(item.CO, item.Branch, item.TXTP, item.GRVNO, item.STOCKCODE, item.LINKCODE);
                            // Despite the names, after the adjustment below Perc_Disc holds the
                            // net tax-inclusive line value and Val_Disc the net exclusive one.
                            // Entry 7 is subtracted from the inclusive total and entry 6 from the
                            // exclusive total. Example: incl 230, excl 200, entries 23 and 20 give
                            // 207 and 180, adding 27 to the tax control.
                            double Perc_Disc = Utils.Number_Map_Double(sumPrevDiscount, 7);
                            double Val_Disc = Utils.Number_Map_Double(sumPrevDiscount, 6);

                            // Adjust Totals
                            Perc_Disc = linetotal_incl - Perc_Disc;
                            Val_Disc = linetotal_excl - Val_Disc;
                            grvtotal_excl += Val_Disc;
                            grvtotal_incl += Perc_Disc;
                            grvtotal_taxctl += Perc_Disc - Val_Disc;

                            // Stock is matched by stock code, then barcode, then supplier code.
                            // Each lookup runs only if the previous one found nothing and its own
                            // field is not empty.
                            STKMaster curSTK = null;

                            if (!item.STOCKCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster(item.CO, item.Branch, item.STOCKCODE, item.LINKCODE);

                            if (curSTK == null && !item.BARCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster_Barcode(item.CO, item.Branch, "01", session.DEFWH, item.WH, item.BARCODE);

                            if (curSTK == null && !item.SUPPCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster_Suppcode(item.CO, item.Branch, "01", session.DEFWH, item.WH, item.Account, item.SUPPCODE);

                            // Warnings are collected across every line so the user sees all
                            // problems at once. Any warning blocks the save.
                            if (curSTK == null) {
                                warnings.append("Stock[<b>");
                                warnings.append(item.DESCRIPTION1).append("</b>");
                                warnings.append("] Not Found!<br/>");
                            } else {
                                // When stock parameter 143 is "Y", stock whose supplier differs
                                // (case-insensitively) from this supplier is rejected. A supplier
                                // with CROSSORDER "Y" is exempt.
                                if (Utils.Number_Map_String(GENESIS.STK_Param, 143).equalsIgnoreCase("Y")) {
                                    /* Apply Supplier Check */

                                    if (!curSTK.SUPPLIER.equalsIgnoreCase(curSUPPLIER.Account)) {
                                        if (!curSUPPLIER.CROSSORDER.equalsIgnoreCase("Y")) {
                                            warnings.append("Stock[<b>");
                                            warnings.append(item.DESCRIPTION1).append("</b>");
                                            warnings.append("] has different Supplier to Current Supplier[");
                                            warnings.append(curSTK.SUPPLIER);
                                            warnings.append(" != ");
                                            warnings.append(curSUPPLIER.Account);
                                            warnings.append("]!<br/>");
                                        }
                                    }
                                }
                            }
                        }

                        // Validation failures close the dialog and leave the header status and
                        // totals unsaved.
                        if (!warnings.toString().isEmpty())
                        {
                            dlg.ErrorDialog(warnings.toString());
                            diaComplete.dismiss();
                            return;
                        }

                        // Header totals are rounded to 2 decimals before the order-level discount
                        // pass, so CalcGRVDiscountLines receives the rounded exclusive total.
                        curHEADER.GRVTOTALINCL = Utils.sg_RoundTo(grvtotal_incl, 2);
                        curHEADER.GRVTOTALEXCL = Utils.sg_RoundTo(grvtotal_excl, 2);
                        curHEADER.GRVTAX = Utils.sg_RoundTo(grvtotal_taxctl, 2);

                        DOCDB.CalcGRVDiscountLines(myDB, curHEADER, curHEADER.GRVTOTALEXCL);

                        SparseArray<Double> sumDiscount = DOCDB.sagrv_Sum_Discounts(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
                        double Ord_Price_Excl = Utils.Number_Map_Double(sumDiscount, 0);
                        double Ord_Price_Incl = Utils.Number_Map_Double(sumDiscount, 1);
                        double Ord_Tax = Utils.Number_Map_Double(sumDiscount, 2);
                        double Ord_Disc_Excl = Utils.Number_Map_Double(sumDiscount, 3);
                        double Ord_Disc_Incl = Utils.Number_Map_Double(sumDiscount, 4);
                        double Ord_Disc_Tax = Utils.Number_Map_Double(sumDiscount, 5);

                        // Entries 0 to 5 are paired up: price and discount amounts for excl, incl
                        // and tax are added together. Each sum is then taken off the header
                        // totals, and the inclusive sum is kept as GRVDISCOUNT.
                        Ord_Price_Excl = Ord_Price_Excl + Ord_Disc_Excl;
                        Ord_Price_Incl = Ord_Price_Incl + Ord_Disc_Incl;
                        Ord_Tax = Ord_Tax + Ord_Disc_Tax;

                        curHEADER.GRVDISCOUNT = Ord_Price_Incl;
                        curHEADER.GRVTOTALEXCL = curHEADER.GRVTOTALEXCL - Ord_Price_Excl;
                        curHEADER.GRVTOTALINCL = curHEADER.GRVTOTALINCL - Ord_Price_Incl;
                        curHEADER.GRVTAX = curHEADER.GRVTAX - Ord_Tax;

                        // Returns ("STKRTD") skip the invoice tolerance check entirely.
                        if (!curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                            // Two variances are compared, in absolute value: invoice total against
                            // the net received total, and invoice total against net total plus
                            // discount. Authorisation is blocked only when both percentages exceed
                            // the tolerance. Example: DOCTOTALINCL 1000, GRVTOTALINCL 950,
                            // GRVDISCOUNT 50 gives 5.26% and 0%, so it passes even with a
                            // tolerance of 2.
                            double total_variance = Utils.sg_RoundTo(curHEADER.DOCTOTALINCL - curHEADER.GRVTOTALINCL, 2);
                            double total_variance_disc = Utils.sg_RoundTo(curHEADER.DOCTOTALINCL - (curHEADER.GRVTOTALINCL + curHEADER.GRVDISCOUNT), 2);
                            if (total_variance < 0)
                                total_variance = total_variance * -1;
                            if (total_variance_disc < 0)
                                total_variance_disc = total_variance_disc * -1;
                            // The first percentage divides by the received total and the second by
                            // the invoice total. With a zero divisor the double result is
                            // Infinity, or NaN when the variance is also zero. NaN never compares
                            // greater, so that check cannot block.
                            double total_variance_perc = Utils.sg_RoundTo(total_variance / curHEADER.GRVTOTALINCL * 100, 2);
                            double total_variance_disc_perc = Utils.sg_RoundTo(total_variance_disc / curHEADER.DOCTOTALINCL * 100, 2);
                            // The tolerance percentage is read from stock parameter 105, the same
                            // number shown in the error text.
                            double total_variance_max = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 105));

                            if (total_variance_perc > total_variance_max && total_variance_disc_perc > total_variance_max) {
                                String errStr = "Cannot Authorise GRV - Tolerance Error<br/><br/>GRV Received :<b>"
                                        + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + "</b><br/>Invoice Received :<b>"
                                        + Utils.format2Decimal(curHEADER.DOCTOTALINCL) + "</b><br/>Variance :<b>"
                                        + Utils.format2Decimal(total_variance) + "</b><br/>Variance % :<b>"
                                        + Utils.format2Decimal(total_variance_perc) + "</b><br/>Tolerance % :<b>"
                                        + Utils.format2Decimal(total_variance_max) + "</b> (Stock Parameter <b>105</b>)<br/>";
                                dlg.ErrorDialog(errStr);
                                diaComplete.dismiss();
                                return;
                            }
                        }

                        // POSTDATE and AUTHDATE get the same formatted date. Status "C" and the
                        // line count are set only after every check has passed.
                        curHEADER.POSTDATE = curHEADER.AUTHDATE = GENESIS.dateFormat.format(new Date());
                        curHEADER.AUTHTIME = GENESIS.timeFormat.format(new Date());
                        curHEADER.AUTHUSER = session.USERCODE;
                        curHEADER.AUTHMACID = GENESIS.DEVICE_ID;
                        curHEADER.GRVSTATUS = "C";
                        curHEADER.DETAILLINES = resultItems.size();

                        // The selected warehouse wins. The session default is used only when none
                        // was chosen.
                        if (curHEADER.WH == null || curHEADER.WH.isEmpty())
                            curHEADER.WH = session.DEFWH;

                        CRDMaster curCRD = ACCDB.getCRDMaster(curHEADER.CO,  curHEADER.Branch, curHEADER.Account, 0);

                        // This check compares GRVTOTALEXCL less Ord_Price_Excl with zero.
                        // Returning here skips the dismiss, so the dialog stays open.
                        if (curHEADER.GRVTOTALEXCL - Ord_Price_Excl < 0) {
                            dlg.ErrorDialog("Sorry, GRV Value Cannot be ZERO!!");
                            return;
                        }

                        // Save Header And Details
                        SparseArray<String> mapResult = docUtil.SaveGRV(myDB, DOCDB, STKDB, ACCDB, curCRD, GENESIS.TILL_PROFILE.TillNo, curHEADER, resultItems, session.USERCODE, Utils.String2Int(session.TILLNO));
                        // SaveGRV reports success as "0" in entry 0. Otherwise entry 1 holds the
                        // message shown to the user.
                        if (Utils.Number_Map_String(mapResult, 0).equalsIgnoreCase("0")) {
                            // The stored GRV number and type are cleared only after a successful
                            // save, so a failed save can still be resumed.
                            SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("GRV_NO", "");
                            editor.putString("GRV_TXTP", "");
                            editor.apply();

                            session = new LOCAL_SESSION(curActivity);
                            // Authorize goes on to printing, while the no-slip path finishes the
                            // activity instead.
                            PromptPrint(curHEADER);
                        } else {
                            dlg.ErrorDialog(Utils.Number_Map_String(mapResult, 1));
                        }
                    }
                    catch (Exception e)
                    {
                        e.fillInStackTrace();
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    // Runs after a save, a save error or an exception, but not after the early
                    // returns for an empty list or a negative value.
                    diaComplete.dismiss();
                }
            });

            // Repeats the Authorize totals and checks without printing. Any change to the
            // calculations or validations must be made in both handlers.
            btnAuthorizeNoSlip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try
                    {
                        SYSWH curWh = (SYSWH) spWH.getSelectedItem();
                        if (curWh != null) {
                            curHEADER.WH = curWh.WH;
                        }

                        if (resultItems.isEmpty())
                        {
                            dlg.ErrorDialog("There is nothing to save yet.");
                            return;
                        }

                        StringBuilder warnings = new StringBuilder();

                        double grvtotal_excl = 0;
                        double grvtotal_incl = 0;
                        double grvtotal_taxctl = 0;

                        for (STKGRVDETL item : resultItems)
                        {
                            double linetotal_incl = item.RECVPRICE * item.RECVQTY;
                            double linetotal_excl = linetotal_incl;

                            if (!curHEADER.TAXINDICATOR.equalsIgnoreCase("N"))
                            {
                                if (curHEADER.TAXINDICATOR.equalsIgnoreCase("I"))
                                {
                                    linetotal_excl = linetotal_incl / (1 + item.TAXRATE / 100.0);
                                    linetotal_excl = Utils.sg_RoundTo(linetotal_excl, item.CostDecimal);
                                    linetotal_incl = Utils.sg_RoundTo(linetotal_incl, item.CostDecimal);
                                }
                                else
                                {
                                    linetotal_incl = linetotal_excl * (1 + item.TAXRATE / 100.0);
                                    linetotal_excl = Utils.sg_RoundTo(linetotal_excl, item.CostDecimal);
                                    linetotal_incl = Utils.sg_RoundTo(linetotal_incl, item.CostDecimal);
                                }
                            }

                            DOCDB.CalcGRVDiscountLine(myDB, item, linetotal_excl);

                            SparseArray<Double> sumPrevDiscount = DOCDB.sagrv_Sum_LineDiscounts(item.CO, item.Branch, item.TXTP, item.GRVNO, item.STOCKCODE, item.LINKCODE);
                            double Perc_Disc = Utils.Number_Map_Double(sumPrevDiscount, 7);
                            double Val_Disc = Utils.Number_Map_Double(sumPrevDiscount, 6);

                            // Adjust Totals
                            Perc_Disc = linetotal_incl - Perc_Disc;
                            Val_Disc = linetotal_excl - Val_Disc;
                            grvtotal_excl += Val_Disc;
                            grvtotal_incl += Perc_Disc;
                            grvtotal_taxctl += Perc_Disc - Val_Disc;

                            STKMaster curSTK = null;

                            if (!item.STOCKCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster(item.CO, item.Branch, item.STOCKCODE, item.LINKCODE);

                            if (curSTK == null && !item.BARCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster_Barcode(item.CO, item.Branch, "01", session.DEFWH, item.WH, item.BARCODE);

                            if (curSTK == null && !item.SUPPCODE.isEmpty())
                                curSTK = STKDB.getSTKMaster_Suppcode(item.CO, item.Branch, "01", session.DEFWH, item.WH, item.Account, item.SUPPCODE);

                            if (curSTK == null) {
                                warnings.append("Stock[<b>");
                                warnings.append(item.DESCRIPTION1).append("</b>");
                                warnings.append("] Not Found!<br/>");
                            } else {
                                if (Utils.Number_Map_String(GENESIS.STK_Param, 143).equalsIgnoreCase("Y")) {
                                    /* Apply Supplier Check */

                                    if (!curSTK.SUPPLIER.equalsIgnoreCase(curSUPPLIER.Account)) {
                                        if (!curSUPPLIER.CROSSORDER.equalsIgnoreCase("Y")) {
                                            warnings.append("Stock[<b>");
                                            warnings.append(item.DESCRIPTION1).append("</b>");
                                            warnings.append("] has different Supplier to Current Supplier[");
                                            warnings.append(curSTK.SUPPLIER);
                                            warnings.append(" != ");
                                            warnings.append(curSUPPLIER.Account);
                                            warnings.append("]!<br/>");
                                        }
                                    }
                                }
                            }
                        }

                        if (!warnings.toString().isEmpty())
                        {
                            dlg.ErrorDialog(warnings.toString());
                            diaComplete.dismiss();
                            return;
                        }

                        curHEADER.GRVTOTALINCL = Utils.sg_RoundTo(grvtotal_incl, 2);
                        curHEADER.GRVTOTALEXCL = Utils.sg_RoundTo(grvtotal_excl, 2);
                        curHEADER.GRVTAX = Utils.sg_RoundTo(grvtotal_taxctl, 2);

                        DOCDB.CalcGRVDiscountLines(myDB, curHEADER, curHEADER.GRVTOTALEXCL);

                        SparseArray<Double> sumDiscount = DOCDB.sagrv_Sum_Discounts(curHEADER.CO, curHEADER.Branch, curHEADER.TXTP, curHEADER.GRVNO);
                        double Ord_Price_Excl = Utils.Number_Map_Double(sumDiscount, 0);
                        double Ord_Price_Incl = Utils.Number_Map_Double(sumDiscount, 1);
                        double Ord_Tax = Utils.Number_Map_Double(sumDiscount, 2);
                        double Ord_Disc_Excl = Utils.Number_Map_Double(sumDiscount, 3);
                        double Ord_Disc_Incl = Utils.Number_Map_Double(sumDiscount, 4);
                        double Ord_Disc_Tax = Utils.Number_Map_Double(sumDiscount, 5);

                        Ord_Price_Excl = Ord_Price_Excl + Ord_Disc_Excl;
                        Ord_Price_Incl = Ord_Price_Incl + Ord_Disc_Incl;
                        Ord_Tax = Ord_Tax + Ord_Disc_Tax;

                        curHEADER.GRVDISCOUNT = Ord_Price_Incl;
                        curHEADER.GRVTOTALEXCL = curHEADER.GRVTOTALEXCL - Ord_Price_Excl;
                        curHEADER.GRVTOTALINCL = curHEADER.GRVTOTALINCL - Ord_Price_Incl;
                        curHEADER.GRVTAX = curHEADER.GRVTAX - Ord_Tax;

                        if (!curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                            double total_variance = Utils.sg_RoundTo(curHEADER.DOCTOTALINCL - curHEADER.GRVTOTALINCL, 2);
                            double total_variance_disc = Utils.sg_RoundTo(curHEADER.DOCTOTALINCL - (curHEADER.GRVTOTALINCL + curHEADER.GRVDISCOUNT), 2);
                            if (total_variance < 0)
                                total_variance = total_variance * -1;
                            if (total_variance_disc < 0)
                                total_variance_disc = total_variance_disc * -1;
                            double total_variance_perc = Utils.sg_RoundTo(total_variance / curHEADER.GRVTOTALINCL * 100, 2);
                            double total_variance_disc_perc = Utils.sg_RoundTo(total_variance_disc / curHEADER.DOCTOTALINCL * 100, 2);
                            double total_variance_max = Utils.String2Double(Utils.Number_Map_String(GENESIS.STK_Param, 105));

                            if (total_variance_perc > total_variance_max && total_variance_disc_perc > total_variance_max) {
                                String errStr = "Cannot Authorise GRV - Tolerance Error<br/><br/>GRV Received :<b>"
                                        + Utils.format2Decimal(curHEADER.GRVTOTALINCL) + "</b><br/>Invoice Received :<b>"
                                        + Utils.format2Decimal(curHEADER.DOCTOTALINCL) + "</b><br/>Variance :<b>"
                                        + Utils.format2Decimal(total_variance) + "</b><br/>Variance % :<b>"
                                        + Utils.format2Decimal(total_variance_perc) + "</b><br/>Tolerance % :<b>"
                                        + Utils.format2Decimal(total_variance_max) + "</b> (Stock Parameter <b>105</b>)<br/>";
                                dlg.ErrorDialog(errStr);
                                diaComplete.dismiss();
                                return;
                            }
                        }

                        curHEADER.POSTDATE = curHEADER.AUTHDATE = GENESIS.dateFormat.format(new Date());
                        curHEADER.AUTHTIME = GENESIS.timeFormat.format(new Date());
                        curHEADER.AUTHUSER = session.USERCODE;
                        curHEADER.AUTHMACID = GENESIS.DEVICE_ID;
                        curHEADER.GRVSTATUS = "C";
                        curHEADER.DETAILLINES = resultItems.size();

                        if (curHEADER.WH == null || curHEADER.WH.isEmpty())
                            curHEADER.WH = session.DEFWH;

                        CRDMaster curCRD = ACCDB.getCRDMaster(curHEADER.CO,  curHEADER.Branch, curHEADER.Account, 0);

                        if (curHEADER.GRVTOTALEXCL - Ord_Price_Excl < 0) {
                            dlg.ErrorDialog("Sorry, GRV Value Cannot be ZERO!!");
                            return;
                        }

                        // Save Header And Details
                        SparseArray<String> mapResult = docUtil.SaveGRV(myDB, DOCDB, STKDB, ACCDB, curCRD, GENESIS.TILL_PROFILE.TillNo, curHEADER, resultItems, session.USERCODE, Utils.String2Int(session.TILLNO));
                        if (Utils.Number_Map_String(mapResult, 0).equalsIgnoreCase("0")) {
                            SharedPreferences prefs = getSharedPreferences(curActivity.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("GRV_NO", "");
                            editor.putString("GRV_TXTP", "");
                            editor.apply();

                            session = new LOCAL_SESSION(curActivity);
                            // The activity is finished here because no slip is printed.
                            curActivity.finish();
                        } else {
                            dlg.ErrorDialog(Utils.Number_Map_String(mapResult, 1));
                        }
                    }
                    catch (Exception e)
                    {
                        dlg.ErrorDialog(UserMessage.friendly(e));
                    }

                    diaComplete.dismiss();
                }
            });

            // Set up the dialog message
            String msg  = "";

            // Returns show no DocNo line. Receiving shows one because its invoice total drives the
            // tolerance check.
            if (curHEADER.TXTP.equalsIgnoreCase("STKRTD")) {
                msg += "Return No: <b>" + curHEADER.GRVNO + "</b><br>";
                msg += "Account: <b>" + curHEADER.Account + " [" + curHEADER.Name + "]</b><br>";
                lblTitle.setText(Utils.fromHtml("<b>Complete Return</b>"));
            } else {
                msg += "Receiving No: <b>" + curHEADER.GRVNO + "</b><br>";
                msg += "Document No: <b>" + curHEADER.DocNo + "</b><br>";
                msg += "Account: <b>" + curHEADER.Account + " [" + curHEADER.Name + "]</b><br>";
                lblTitle.setText(Utils.fromHtml("<b>Complete Receiving</b>"));
            }

            // Any indicator other than "E" or "I", including "N", is described as VAT not used.
            // This matches the line totals, which skip tax only for "N".
            switch (curHEADER.TAXINDICATOR) {
                case "E":
                    msg += "<b>Prices should not have VAT</b>.<br/>";
                    break;
                case "I":
                    msg += "<b>Prices should be with VAT</b>.<br/>";
                    break;
                default:
                    msg += "<b>VAT is not used or calculated</b><br/>";
                    break;
            }

            lblInfo.setText(Utils.fromHtml(msg));
            lblInfo.setVisibility(View.VISIBLE);
            diaComplete.show();
        }
        catch (Exception e)
        {
            e.fillInStackTrace();
            dlg.ErrorDialog(UserMessage.friendly(e));
        }
    }

}
