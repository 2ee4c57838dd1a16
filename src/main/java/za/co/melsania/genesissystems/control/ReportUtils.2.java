package za.co.melsania.genesissystems.control;

import android.content.Context;
import android.util.Log;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.db.documentDB;
import za.co.melsania.genesissystems.control.db.hubDB;
import za.co.melsania.genesissystems.control.db.stockDB;
import za.co.melsania.genesissystems.model.ComboItem;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.POSTillPickup;
import za.co.melsania.genesissystems.model.STKDEPT;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysTender;

public class ReportUtils {

    /**
     * Builds the till cash-up report as HTML and hands it to createPdfFromHtml_file. SYS_CAS_DATA
     * is changed in place: several count fields, PAYOUTS and PICKUPS are rewritten. lst_out and
     * lst_in must be non-null, and so must the string fields tested with isEmpty further down.
     */
    public static File GenerateTill_Report( Context context , hubDB hub_db, documentDB doc_db, stockDB stk_db, String BR_Param, SysBranch selBranch, POSTillMaster SYS_CAS_DATA, List<POSPayout> lst_out, List<POSPayout> lst_in, double CASHBACK, double CASHBACKFEE){
        List<POSTillPickup> lst_pickups    = hub_db.getPOSTillPickups(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO);

        // Totals already picked up from the till for each tender, shown in brackets beside each
        // counted figure. The string selects which pickup column is summed; "CASH" is the cash
        // column.
        final double TRANSFERS       = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TRANSFERS");
        final double CREDITCARDS     = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "CREDITCARDS");
        final double WALLETS         = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "WALLETS");
        final double TENDERAMOUNT1   = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TENDERAMOUNT1");
        final double TENDERAMOUNT2   = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TENDERAMOUNT2");
        final double TENDERAMOUNT3   = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TENDERAMOUNT3");
        final double TENDERAMOUNT4   = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "TENDERAMOUNT4");
        final double CHEQUES         = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "CHEQUES");
        final double VOUCHERS        = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "VOUCHERS");
        final double CASHPICKED      = hub_db.Sum_POSTillPickup(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "CASH");

        // The count fields for transfers, cards, wallets, tenders 1 to 4 and cheques are
        // overwritten with their expected amounts here, before any variance is worked out. Their
        // variances below therefore come out as zero, and any counts the caller set on
        // SYS_CAS_DATA for these tenders are replaced. Cash and voucher counts are not touched.
        SYS_CAS_DATA.TRANSFERSCOUNT   = SYS_CAS_DATA.TRANSFERS;
        SYS_CAS_DATA.CREDITCARDSCOUNT = SYS_CAS_DATA.CREDITCARDS;
        SYS_CAS_DATA.WalletsCount     = SYS_CAS_DATA.Wallets;
        SYS_CAS_DATA.TENDER1COUNT     = SYS_CAS_DATA.TENDERAMOUNT1;
        SYS_CAS_DATA.TENDER2COUNT     = SYS_CAS_DATA.TENDERAMOUNT2;
        SYS_CAS_DATA.TENDER3COUNT     = SYS_CAS_DATA.TENDERAMOUNT3;
        SYS_CAS_DATA.TENDER4COUNT     = SYS_CAS_DATA.TENDERAMOUNT4;
        SYS_CAS_DATA.CHEQUESCOUNT     = SYS_CAS_DATA.CHEQUES;

        double PAYOUTS                = 0;
        for(POSPayout pay_out : lst_out) PAYOUTS += pay_out.AMOUNT;

        double PAYIN                  = 0;
        for(POSPayout pay_in : lst_in)   PAYIN += pay_in.AMOUNT;

        // Stored net of pay-ins, and TOTAL_EXPECTED and the cash lines subtract this net figure.
        // Example: payouts of 150 and pay-ins of 50 leave 100. The report rows further down show
        // the gross PAYOUTS and PAYIN locals instead.
        SYS_CAS_DATA.PAYOUTS          = PAYOUTS - PAYIN;


        // Reset before summing, so calling this twice on the same object does not double the
        // pickups. Transfers are not part of a pickup's sum, even though they are summed
        // separately above.
        SYS_CAS_DATA.PICKUPS        = 0;
        for(POSTillPickup tillPickup : lst_pickups){
            double cashups = tillPickup.TENDERAMOUNT1 + tillPickup.TENDERAMOUNT2 + tillPickup.TENDERAMOUNT3 + tillPickup.TENDERAMOUNT4;
                   cashups += tillPickup.CASH + tillPickup.Wallets + tillPickup.VOUCHERS + tillPickup.CREDITCARDS + tillPickup.CHEQUES;

            SYS_CAS_DATA.PICKUPS   += cashups;
        }

        final double PICKUPTOTAL = SYS_CAS_DATA.PICKUPS;
        // Both rounding amounts are added together. CASH_COUNTED includes them, and the cash
        // variance cell removes them again.
        final double ROUNDING_TOTAL  = SYS_CAS_DATA.ROUNDINGUP + SYS_CAS_DATA.ROUNDINGDOWN;

        // Expected takings across every tender except transfers, with the opening float added and
        // net payouts taken off. Pickups and cashback are not taken off here; TOTAL_VARIANCE does
        // that.
        final double TOTAL_EXPECTED      = Utils.FixNegZERO(SYS_CAS_DATA.CASH + SYS_CAS_DATA.OPENFLOAT  - SYS_CAS_DATA.PAYOUTS + SYS_CAS_DATA.CHEQUES + SYS_CAS_DATA.CREDITCARDS + SYS_CAS_DATA.Wallets + SYS_CAS_DATA.VOUCHERS + SYS_CAS_DATA.TENDERAMOUNT1 + SYS_CAS_DATA.TENDERAMOUNT2 + SYS_CAS_DATA.TENDERAMOUNT3 + SYS_CAS_DATA.TENDERAMOUNT4);
        // Counted total without floats or cashback; the closing float is added in TOTAL_VARIANCE
        // and in the footer row. Transfers are left out, matching TOTAL_EXPECTED.
        final double TOTAL_COUNTED      = Utils.FixNegZERO(SYS_CAS_DATA.CASHCOUNT + SYS_CAS_DATA.CHEQUESCOUNT + SYS_CAS_DATA.CREDITCARDSCOUNT + SYS_CAS_DATA.WalletsCount + SYS_CAS_DATA.VOUCHERS + SYS_CAS_DATA.TENDER1COUNT + SYS_CAS_DATA.TENDER2COUNT + SYS_CAS_DATA.TENDER3COUNT + SYS_CAS_DATA.TENDER4COUNT);

        // Despite the name, this is the cash variance, not a counted amount. It is counted cash
        // plus closing float, rounding and cashback, less expected cash. Example: count 900,
        // closing float 200, no rounding, cashback 50, cash sales 1000, opening float 200 and net
        // payouts 100 give 1150 - 1100 = 50.
        final double CASH_COUNTED       = Utils.FixNegZERO(SYS_CAS_DATA.CASHCOUNT + SYS_CAS_DATA.CLOSEFLOAT + ROUNDING_TOTAL + CASHBACK - (SYS_CAS_DATA.CASH + SYS_CAS_DATA.OPENFLOAT  - SYS_CAS_DATA.PAYOUTS));
        final double CREDITCARD_VAR     = Utils.FixNegZERO(SYS_CAS_DATA.CREDITCARDSCOUNT - SYS_CAS_DATA.CREDITCARDS);
        final double TRANSFER_VAR       = Utils.FixNegZERO(SYS_CAS_DATA.TRANSFERSCOUNT - SYS_CAS_DATA.TRANSFERS);
        final double WALLETS_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.WalletsCount - SYS_CAS_DATA.Wallets);
        final double TENDER1_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.TENDER1COUNT - SYS_CAS_DATA.TENDERAMOUNT1);
        final double TENDER2_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.TENDER2COUNT - SYS_CAS_DATA.TENDERAMOUNT2);
        final double TENDER3_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.TENDER3COUNT - SYS_CAS_DATA.TENDERAMOUNT3);
        final double TENDER4_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.TENDER4COUNT - SYS_CAS_DATA.TENDERAMOUNT4);
        final double VOUCHER_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.VOUCHERSCOUNT - SYS_CAS_DATA.VOUCHERS);
        final double CHEQUES_VAR        = Utils.FixNegZERO(SYS_CAS_DATA.CHEQUESCOUNT - SYS_CAS_DATA.CHEQUES);

        // Overall variance, rounded to two places before its sign is tested, so tiny
        // floating-point leftovers do not turn a balanced till into OVER or SHORT. Pickups and
        // cashback come off the expected side, and the closing float goes onto the counted side.
        // Example: expected 1500, pickups 300, cashback 50, counted 950 and closing float 200 give
        // 950 + 200 - (1500 - 350) = 0, so the till BALANCES.
        final double TOTAL_VARIANCE     = Utils.FixNegZERO(Utils.sg_RoundTo(TOTAL_COUNTED + SYS_CAS_DATA.CLOSEFLOAT - (TOTAL_EXPECTED - (SYS_CAS_DATA.PICKUPS + CASHBACK)), 2));

        final int VARSIGN               = (TOTAL_VARIANCE > 0) ? 1 : (TOTAL_VARIANCE == 0) ? 0 : -1;

        // The trailing bare "SHORT" is reached only when TOTAL_VARIANCE is NaN, since NaN fails
        // the greater-than, equality and less-than tests alike. A short amount is printed as a
        // positive figure.
        final String VAR_TEXT = (VARSIGN == 0) ? "BALANCES" : (VARSIGN > 0) ? "OVER By " + Utils.format2Decimal(TOTAL_VARIANCE) : (TOTAL_VARIANCE < 0) ? "SHORT By " + Utils.format2Decimal(TOTAL_VARIANCE * -1) : "SHORT";

        /** --------  RETRIEVE DEPARTMENT SALES ----------- **/
        double DEPT_TOTAL       = doc_db.getDocTotalAmount_Dept(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, "", new String[]{"POSCSH","POSASL"}, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "", "");
               // Made positive so it compares with the per-department figures, which are made
               // positive the same way.
               DEPT_TOTAL       = (DEPT_TOTAL < 0) ? DEPT_TOTAL * -1 : DEPT_TOTAL;

        List<STKDEPT> lst_ActiveDepts = stk_db.getActiveSTKDept(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, "", 0, 0);
        Map<String, ComboItem> lst_DeptSales = new HashMap<>();

        double DEPT_VALID_TOTAL = 0;

        for(STKDEPT dept : lst_ActiveDepts){
            // Uses the same document types, till and cash-up filters as the overall total,
            // narrowed to one department code, so the two can be subtracted.
            double deptTOTAL = doc_db.getDocTotalAmount_Dept(SYS_CAS_DATA.CO, SYS_CAS_DATA.Branch, dept.DEPTCODE, new String[]{"POSCSH","POSASL"}, SYS_CAS_DATA.TILLNO, SYS_CAS_DATA.CASHUPNO, "", "");
                   deptTOTAL = (deptTOTAL < 0) ? deptTOTAL * -1 : deptTOTAL;

            // Departments with no sales for this cash-up get no row and add nothing to the valid
            // total.
            if (deptTOTAL != 0){
                // Share of the overall department total, guarded so a zero total gives 0 rather
                // than a division by zero. Example: 250 out of 1000 is 25.
                double deptPERC  =  (DEPT_TOTAL > 0) ? (deptTOTAL / DEPT_TOTAL  * 100) : 0;

                ComboItem comboItem = new ComboItem(dept.Description, dept.DEPTCODE);
                          comboItem.qty1 = deptTOTAL;
                          comboItem.qty2 = deptPERC; // percentage

                // Keyed by department code, so a repeated code replaces the earlier row.
                lst_DeptSales.put(dept.DEPTCODE, comboItem);

                DEPT_VALID_TOTAL += deptTOTAL;
            }
        }

        // Sales that could not be tied to an active department. Example: 1000 overall and 850
        // across departments leaves 150 for an "Unknown" row. Only a positive remainder gets that
        // row.
        double DEPT_UNKNOWNDEPT = DEPT_TOTAL - DEPT_VALID_TOTAL;

        Log.d("DEPARTMENTS", "TOTAL:"       + DEPT_TOTAL);
        Log.d("DEPARTMENTS", "TOTAL VALID:" + DEPT_VALID_TOTAL);

        if (DEPT_UNKNOWNDEPT > 0) {
            double deptPERC   = (DEPT_TOTAL > 0) ? (DEPT_UNKNOWNDEPT / DEPT_TOTAL * 100) : 0;

            ComboItem comboItem = new ComboItem("Unknown", "N/A");
            comboItem.qty1 = DEPT_UNKNOWNDEPT;
            comboItem.qty2 = deptPERC; // percentage

            lst_DeptSales.put("N/A", comboItem);
        }

        /** GENERATE HTML COPY **/
        StringBuilder hisHTML = new StringBuilder();
                      // A single outer table holds everything: the header block in thead, all
                      // detail tables in one tbody cell, and the balance verdict in tfoot.
                      hisHTML.append("<table style='width:100%;Height:100%'>");
                      hisHTML.append("<thead>");
                      hisHTML.append("<tr>");
                      hisHTML.append("<td>");
                      hisHTML.append(Get_FILE_HEADER(selBranch, "TILL CASH-UP REPORT",""));
                      hisHTML.append("</td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr>");
                      hisHTML.append("<td>");
                      hisHTML.append("<table style='width:100%'>");
                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='col-6 left  p-1'>");

                      // A cash-up number of zero gets neither a barcode nor a cash-up number line.
                      if (SYS_CAS_DATA.CASHUPNO != 0) {
                          hisHTML.append(GenerateBarcode("" + SYS_CAS_DATA.CASHUPNO, 200, 50));
                          hisHTML.append("<br/>");
                      }

                      // Empty values are left off the header. These fields must not be null, or
                      // isEmpty throws.
                      if (!SYS_CAS_DATA.TILLNO.isEmpty())     hisHTML.append("Till Number: <b>").append(SYS_CAS_DATA.TILLNO).append("</b><br/>");
                      if (!selBranch.Branch.isEmpty())        hisHTML.append("Store Code: <b>").append(selBranch.Branch).append("</b><br/>");
                      if (!SYS_CAS_DATA.NAME.isEmpty())       hisHTML.append("Name: <b>").append(SYS_CAS_DATA.NAME).append("</b><br/>");
                      if (!SYS_CAS_DATA.CASHIERID.isEmpty())  hisHTML.append("Cashier ID: <b>").append(SYS_CAS_DATA.CASHIERID).append("</b><br/>");
                      if (SYS_CAS_DATA.CASHUPNO     != 0)     hisHTML.append("Cash-up Number: <b>").append(SYS_CAS_DATA.CASHUPNO).append("</b><br/>");
                      if (!SYS_CAS_DATA.DATEOPEN.isEmpty())   hisHTML.append("Open Time: <b>").append(SYS_CAS_DATA.DATEOPEN).append(" ").append(SYS_CAS_DATA.TIMEOPEN).append("</b><br/>");
                      if (!SYS_CAS_DATA.DATECLOSE.isEmpty())  hisHTML.append("Close Time: <b>").append(SYS_CAS_DATA.DATECLOSE).append(" ").append(SYS_CAS_DATA.TIMECLOSE).append("</b><br/>");

                      hisHTML.append("</td>");

                      hisHTML.append("<td class='col-6 right p-1'>");
                      hisHTML.append("<table class='bordered' style='width:100%'>");
                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>Opening float  :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.OPENFLOAT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CASH SALES     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.CASH), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>VOUCHER SALES     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.VOUCHERS), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CARD SALES     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.CREDITCARDS), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>OTHER SALES     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT1 + SYS_CAS_DATA.TENDERAMOUNT2 + SYS_CAS_DATA.TENDERAMOUNT3 + SYS_CAS_DATA.TENDERAMOUNT4), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CASH COUNT     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(SYS_CAS_DATA.CASHCOUNT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>VOUCHER COUNT     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(SYS_CAS_DATA.VOUCHERSCOUNT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CARD COUNT     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(SYS_CAS_DATA.CREDITCARDSCOUNT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>OTHER COUNT     :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(SYS_CAS_DATA.TENDER1COUNT + SYS_CAS_DATA.TENDER2COUNT + SYS_CAS_DATA.TENDER3COUNT + SYS_CAS_DATA.TENDER4COUNT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>PAY-OUT        :</td>");
                      // Gross payouts and pay-ins are shown on separate lines. The signs are only
                      // text prefixes added to the formatted amounts.
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("-" + Utils.format2Decimal(PAYOUTS), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>PAY-IN        :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("+" + Utils.format2Decimal(PAYIN), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>PICKUPS        :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("-" + Utils.format2Decimal(PICKUPTOTAL), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CASHBACK        :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString("-" + Utils.format2Decimal(CASHBACK), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>CASHBACK FEE       :</td>");
                      // The cashback fee is shown for information only and enters none of the
                      // totals or variances.
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(CASHBACKFEE), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 right bg-light-gray p-1 col-5'>Closing float  :</td>");
                      hisHTML.append("<td class='font-size-9 right p-1 col-7'><b>").append(Utils.FullSizeString(Utils.format2Decimal(SYS_CAS_DATA.CLOSEFLOAT), "&nbsp;", 12)).append("</b></td>");
                      hisHTML.append("</tr>");

                      hisHTML.append("</table>");
                      hisHTML.append("</td>");


                      hisHTML.append("</tr>");
                      hisHTML.append("</table>");

                      hisHTML.append("</td>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</thead>");

                      /****************************************************************
                                        MAIN DATA SECTION
                       ******************************************************************/
                      hisHTML.append("<tbody>");
                      hisHTML.append("<tr>");
                      hisHTML.append("<td>");
                      hisHTML.append("<table class='bordered' style='width:100%'>");
                      hisHTML.append("<thead class='border'>");
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-9 left bg-light-gray p-1'>Expected</th>");
                      hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>Counted(Picked)</th>");
                      hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>Variance</th>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</thead>");
                      hisHTML.append("<tbody>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CASH :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");

                      // This expected cash cell takes cashback off, while TOTAL_EXPECTED keeps it
                      // and TOTAL_VARIANCE removes it from the expected side instead.
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CASH - CASHBACK + SYS_CAS_DATA.OPENFLOAT - SYS_CAS_DATA.PAYOUTS)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CASHCOUNT + SYS_CAS_DATA.CLOSEFLOAT)).append("(").append(Utils.format2Decimal(CASHPICKED)).append(")").append("</th>");
                      // Cash already picked up during the shift is added back and the rounding is
                      // taken off again, so this cell differs from CASH_COUNTED itself.
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(CASH_COUNTED + CASHPICKED - ROUNDING_TOTAL)).append("</th>");

                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CREDIT CARDS :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CREDITCARDS)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CREDITCARDSCOUNT)).append("(").append(Utils.format2Decimal(CREDITCARDS)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(CREDITCARD_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>VOUCHERS:-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.VOUCHERS)).append("</th>");
                      // Vouchers keep their own counted value, so this row can show a real
                      // variance, unlike the card, wallet, transfer, cheque and tender rows, whose
                      // counts were overwritten at the start.
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.VOUCHERSCOUNT)).append("(").append(Utils.format2Decimal(VOUCHERS)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(VOUCHER_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>CHEQUES :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CHEQUES)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.CHEQUESCOUNT)).append("(").append(Utils.format2Decimal(CHEQUES)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(CHEQUES_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>WALLETS :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.Wallets)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.WalletsCount)).append("(").append(Utils.format2Decimal(WALLETS)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(WALLETS_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>TRANSFERS :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TRANSFERS)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TRANSFERSCOUNT)).append("(").append(Utils.format2Decimal(TRANSFERS)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TRANSFER_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      // Tender headings come from getSysTender, keyed by GENESIS.BR_Param with
                      // indexes 10 to 13 for tenders 1 to 4. The BR_Param argument is not used for
                      // this. A null result falls back to a "TENDER #n" label.
                      SysTender tender_1 = hub_db.getSysTender(SYS_CAS_DATA.CO, Utils.Number_Map_String(GENESIS.BR_Param, 10));
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>").append((tender_1 != null) ? tender_1.TENDERDESC.toUpperCase() : "TENDER #1 :-").append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT1)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDER1COUNT)).append("(").append(Utils.format2Decimal(TENDERAMOUNT1)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TENDER1_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      SysTender tender_2 = hub_db.getSysTender(SYS_CAS_DATA.CO, Utils.Number_Map_String(GENESIS.BR_Param, 11));
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>").append((tender_2 != null)?tender_2.TENDERDESC.toUpperCase():"TENDER #2 :-").append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT2)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDER2COUNT)).append("(").append(Utils.format2Decimal(TENDERAMOUNT2)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TENDER2_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      SysTender tender_3 = hub_db.getSysTender(SYS_CAS_DATA.CO, Utils.Number_Map_String(GENESIS.BR_Param, 12));
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>").append((tender_3 != null)?tender_3.TENDERDESC.toUpperCase():"TENDER #3 :-").append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT3)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDER3COUNT)).append("(").append(Utils.format2Decimal(TENDERAMOUNT3)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TENDER3_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      SysTender tender_4 = hub_db.getSysTender(SYS_CAS_DATA.CO, Utils.Number_Map_String(GENESIS.BR_Param, 13));
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-10 left bg-light-gray p-1' colspan='3'>").append((tender_4 != null)?tender_4.TENDERDESC.toUpperCase():"TENDER #4 :-").append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<td class='font-size-9 left p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDERAMOUNT4)).append("</th>");
                      hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(SYS_CAS_DATA.TENDER4COUNT)).append("(").append(Utils.format2Decimal(TENDERAMOUNT4)).append(")").append("</th>");
                      hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(TENDER4_VAR)).append("</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("</tbody>");

                      /***
                                           TOTAL OF EVERYTHING
                      **/
                      hisHTML.append("<tfoot class='border'>");
                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='left bg-light-gray p-1' colspan='3'>TOTAL :-</th>");
                      hisHTML.append("</tr>");

                      hisHTML.append("<tr >");
                      hisHTML.append("<th class='font-size-9 left bg-light-gray p-1'>").append(Utils.format2Decimal(TOTAL_EXPECTED)).append("</th>");
                      // Closing float and cashback are added so this figure lines up with the
                      // counted side of TOTAL_VARIANCE.
                      hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>").append(Utils.format2Decimal(TOTAL_COUNTED + SYS_CAS_DATA.CLOSEFLOAT + CASHBACK)).append("(").append(Utils.format2Decimal(PICKUPTOTAL)).append(")").append("</th>");
                      hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>").append(Utils.format2Decimal(TOTAL_VARIANCE)).append("</th>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</tfoot>");

                      hisHTML.append("</table>");
                      hisHTML.append("<br/>");

                      // The pay-out and pay-in tables only appear when their lists have entries.
                      if(!lst_out.isEmpty()) {
                          hisHTML.append("<h2>Pay-out</h2>");

                          hisHTML.append("<table class='bordered' style='width:100%'>");

                          hisHTML.append("<thead class='border'>");
                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>CODE</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>DETAILS</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>AMOUNT</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</thead>");

                          hisHTML.append("<tbody>");
                          for(POSPayout payOut : lst_out){
                              String DETAILS = payOut.DETAILS;

                              hisHTML.append("<tr >");
                              hisHTML.append("<td class='font-size-9 left p-1'>").append(payOut.PAYOUTCODE).append("</th>");
                              hisHTML.append("<td class='font-size-9 center p-1'>").append(DETAILS).append("</th>");
                              hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(payOut.AMOUNT)).append("</th>");
                              hisHTML.append("</tr>");
                          }

                          hisHTML.append("</tbody>");
                          hisHTML.append("</table>");
                          hisHTML.append("<br/>");
                      }

                      if(!lst_in.isEmpty()) {
                          hisHTML.append("<h2>Pay-in</h2>");

                          hisHTML.append("<table class='bordered' style='width:100%'>");

                          hisHTML.append("<thead class='border'>");
                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>CODE</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>DETAILS</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>AMOUNT</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</thead>");

                          hisHTML.append("<tbody>");
                          for(POSPayout payIn : lst_in){
                              String DETAILS = payIn.DETAILS;

                              hisHTML.append("<tr >");
                              hisHTML.append("<td class='font-size-9 left p-1'>").append(payIn.PAYOUTCODE).append("</th>");
                              hisHTML.append("<td class='font-size-9 center p-1'>").append(DETAILS).append("</th>");
                              hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(payIn.AMOUNT)).append("</th>");
                              hisHTML.append("</tr>");
                          }

                          hisHTML.append("</tbody>");
                          hisHTML.append("</table>");
                          hisHTML.append("<br/>");
                      }

                      // Listed under "Expenses", though the rows are till pickups. The detail cell
                      // names only cash, cards, cheques, vouchers and wallets, and only amounts
                      // above zero. Tender 1 to 4 pickups are counted in PICKUPS but do not show
                      // here.
                      if(!lst_pickups.isEmpty()) {
                          hisHTML.append("<h2>Expenses</h2>");
                          hisHTML.append("<table class='bordered' style='width:100%'>");

                          hisHTML.append("<thead class='border'>");
                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>TIME</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>REFERENCE</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>AMOUNT</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</thead>");

                          hisHTML.append("<tbody>");
                          for(POSTillPickup pickups : lst_pickups){
                              String DETAILS = "";
                              if(pickups.CASH        > 0) DETAILS += " [CASH: " + Utils.format2Decimal(pickups.CASH) + "]";
                              if(pickups.CREDITCARDS > 0) DETAILS += " [CARDS: " + Utils.format2Decimal(pickups.CREDITCARDS) + "]";
                              if(pickups.CHEQUES     > 0) DETAILS += " [CHEQUES: " + Utils.format2Decimal(pickups.CHEQUES) + "]";
                              if(pickups.VOUCHERS    > 0) DETAILS += " [VOUCHERS: " + Utils.format2Decimal(pickups.VOUCHERS) + "]";
                              if(pickups.Wallets     > 0) DETAILS += " [WALLETS: " + Utils.format2Decimal(pickups.Wallets) + "]";

                              hisHTML.append("<tr >");
                              hisHTML.append("<td class='font-size-9 left p-1'>").append(pickups.PICKUPDATE + " " +pickups.PICKUPTIME).append("</th>");
                              hisHTML.append("<td class='font-size-9 center p-1'>").append(pickups.REF).append("</th>");
                              hisHTML.append("<td class='font-size-9 right p-1'>").append(DETAILS).append("</th>");
                              hisHTML.append("</tr>");
                          }

                          hisHTML.append("</tbody>");
                          hisHTML.append("</table>");
                          hisHTML.append("<br/>");
                      }

                      if(!lst_DeptSales.isEmpty()) {
                          hisHTML.append("<h2>Department Sales</h2>");
                          hisHTML.append("<table class='bordered' style='width:100%'>");

                          hisHTML.append("<thead class='border'>");
                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>DEPARTMENT</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>AMOUNT</th>");
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>PERC%</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</thead>");

                          hisHTML.append("<tbody>");

                          // HashMap iteration order is unspecified, so department rows, including
                          // "Unknown", can come out in any order.
                          for (Map.Entry<String, ComboItem> entry : lst_DeptSales.entrySet()){
                              ComboItem deptItem = (ComboItem) entry.getValue();

                              hisHTML.append("<tr >");
                              hisHTML.append("<td class='font-size-9 left p-1'>").append(deptItem.title).append("</th>");
                              hisHTML.append("<td class='font-size-9 center p-1'>").append(Utils.format2Decimal(deptItem.qty1)).append("</th>");
                              hisHTML.append("<td class='font-size-9 right p-1'>").append(Utils.format2Decimal(deptItem.qty2)).append("</th>");
                              hisHTML.append("</tr>");
                          }

                          hisHTML.append("</tbody>");
                          hisHTML.append("<tfoot class='border'>");

                          hisHTML.append("<tr >");
                          hisHTML.append("<th class='left bg-light-gray p-1'>").append("TOTAL").append("</th>");
                          hisHTML.append("<th class='font-size-9 center bg-light-gray p-1'>").append(Utils.format2Decimal(DEPT_TOTAL)).append("</th>");
                          // The footer always prints the overall total and a fixed 100%, whatever
                          // the rows add up to.
                          hisHTML.append("<th class='font-size-9 right bg-light-gray p-1'>100%</th>");
                          hisHTML.append("</tr>");
                          hisHTML.append("</tfoot>");

                          hisHTML.append("</table>");
                          hisHTML.append("<br/>");
                      }

                      hisHTML.append("</td>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</tbody>");

                      /*******************************************************
                                          FOOTER NOTES HERE
                       *******************************************************/
                      hisHTML.append("<tfoot>");
                      hisHTML.append("<tr>");
                      hisHTML.append("<td>");

                      // A NaN variance gives VARSIGN -1 but fails the last test, so no verdict
                      // heading is written at all. Balanced is shown in green, over in red and
                      // short in orange.
                      if(VARSIGN == 0){
                          hisHTML.append("<h2 class='center p-2 m-1 text-green'>Till ").append(VAR_TEXT).append("</h2>");
                      } else if(VARSIGN > 0){
                          hisHTML.append("<h2 class='center p-2 m-1 text-red'>Till ").append(VAR_TEXT).append("</h2>");
                      } else if(TOTAL_VARIANCE < 0){
                          hisHTML.append("<h2 class='center p-2 m-1 text-orange'>Till ").append(VAR_TEXT).append("</h2>");
                      }

                      hisHTML.append("</td>");
                      hisHTML.append("</tr>");
                      hisHTML.append("</tfoot>");

                      hisHTML.append("</table>");

        // A non-empty BR_Param picks the overload that takes it. Either way, the file is named
        // from "CASHUP_" plus the cash-up number.
        if (BR_Param != null && !BR_Param.isEmpty())
            return createPdfFromHtml_file(context, "CASHUP_" + SYS_CAS_DATA.CASHUPNO, BR_Param, hisHTML.toString());
        else
            return createPdfFromHtml_file(context, "CASHUP_" + SYS_CAS_DATA.CASHUPNO, hisHTML.toString());
    }
}
