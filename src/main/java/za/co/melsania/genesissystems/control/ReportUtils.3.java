package za.co.melsania.genesissystems.control;

import android.content.Context;
import java.io.File;
import java.util.Iterator;
import java.util.Map;
import za.co.melsania.genesissystems.control.printers.MyPrinter;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * Builds HTML-based PDF reports for the POS till.
 */
public class ReportUtils {

    /**
     * The minus goes before the currency symbol, so -3.5 is built as "-R" plus the formatted 3.5,
     * not "R-3.50".
     */
    private static String ZMoney(double value){
        if (value < 0.0) return "-R" + Utils.format2Decimal(Math.abs(value));
        return "R" + Utils.format2Decimal(value);
    }

    // Amounts that reduce a total are always shown with a leading minus sign
    private static String ZMoneyMinus(double value){
        // Anything within half a cent of zero prints as plain R0.00, so rounding noise never shows
        // up as "-R0.00". The sign of the input is ignored: both 5 and -5 print as "-R5.00".
        if (Math.abs(value) < 0.005) return ZMoney(0.0);
        return "-" + ZMoney(Math.abs(value));
    }

    /**
     * Section title row spanning both columns, with " :-" appended to the title.
     */
    private static void ZSection(StringBuilder body, String titleText){
        body.append("<tr >");
        body.append("<th class='font-size-10 left bg-light-gray p-1' colspan='2'>");
        body.append(titleText);
        body.append(" :-</th>");
        body.append("</tr>");
    }

    /**
     * Two-column row with the label left and the value right. Strong wraps both cells in bold and
     * is used for totals.
     */
    private static void ZRow(StringBuilder body, String label, String value, boolean strong){
        body.append("<tr >");
        if (strong){
            body.append("<td class='font-size-9 left p-1 col-8'><b>");
            body.append(label);
            body.append("</b></td>");
            body.append("<td class='font-size-9 right p-1 col-4'><b>");
            body.append(value);
            body.append("</b></td>");
        }else{
            body.append("<td class='font-size-9 left p-1 col-8'>");
            body.append(label);
            body.append("</td>");
            body.append("<td class='font-size-9 right p-1 col-4'>");
            body.append(value);
            body.append("</td>");
        }
        body.append("</tr>");
    }

    /**
     * Builds the Daily Z report as one HTML table and renders it to a PDF file, which is returned.
     * The header holds the cashier details and the sales summary, the body holds the detail
     * sections, and the footer holds the balance banner.
     */
    public static File GenerateDailyZ_Report(Context context, String css, SysBranch sysBranchObj, POSTillMaster posTillMasterObj, MyPrinter.DailyZReport zReport){
        // A null report falls back to a default one. tillNo, cashier, zNumber and date are checked
        // with isEmpty below, so these fields must be non-null.
        if (zReport == null) zReport = new MyPrinter.DailyZReport();

        StringBuilder bodyBuilder = new StringBuilder();
        bodyBuilder.append("<table style='width:100%;Height:100%'>");
        bodyBuilder.append("<thead>");

        bodyBuilder.append("<tr><td>");
        bodyBuilder.append(Get_FILE_HEADER(sysBranchObj,"DAILY Z READING REPORT",""));
        bodyBuilder.append("</td></tr>");

        bodyBuilder.append("<tr>");
        bodyBuilder.append("<td>");
        bodyBuilder.append("<table style='width:100%'>");
        bodyBuilder.append("<tr ><td class='col-6 left  p-1'>");

        // The barcode and its line break are added only when there is a till master with a
        // non-zero cash-up number.
        if (posTillMasterObj != null && posTillMasterObj.CASHUPNO != 0){
            bodyBuilder.append(GenerateBarcode(posTillMasterObj.CASHUPNO + "",200,50));
            bodyBuilder.append("<br/>");
        }

        if (!zReport.tillNo.isEmpty()){
            bodyBuilder.append("Till Number: <b>");
            bodyBuilder.append(zReport.tillNo);
            bodyBuilder.append("</b><br/>");
        }
        if (sysBranchObj != null && !sysBranchObj.Branch.isEmpty()){
            bodyBuilder.append("Store Code: <b>");
            bodyBuilder.append(sysBranchObj.Branch);
            bodyBuilder.append("</b><br/>");
        }
        if (!zReport.cashier.isEmpty()){
            bodyBuilder.append("Cashier: <b>");
            bodyBuilder.append(zReport.cashier);
            bodyBuilder.append("</b><br/>");
        }
        if (!zReport.zNumber.isEmpty()){
            bodyBuilder.append("Z Number: <b>");
            bodyBuilder.append(zReport.zNumber);
            bodyBuilder.append("</b><br/>");
        }
        if (!zReport.date.isEmpty()){
            bodyBuilder.append("Date: <b>");
            bodyBuilder.append(zReport.date);
            bodyBuilder.append(" ");
            // Time is printed only together with a non-empty date. An empty date hides the time as
            // well.
            bodyBuilder.append(zReport.time);
            bodyBuilder.append("</b><br/>");
        }
        bodyBuilder.append("</td>");

        bodyBuilder.append("<td class='col-6 right p-1'>");
        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "SALES SUMMARY");
        ZRow(bodyBuilder, "Transactions", String.valueOf(zReport.transactions), false);
        ZRow(bodyBuilder, "Items Sold", String.valueOf(zReport.itemsSold), false);
        ZRow(bodyBuilder, "Gross Sales", ZMoney(zReport.grossSales), false);
        ZRow(bodyBuilder, "Discounts", ZMoneyMinus(zReport.discounts), false);
        ZRow(bodyBuilder, "Refunds", ZMoneyMinus(zReport.refunds), false);
        ZRow(bodyBuilder, "TOTAL SALES", ZMoney(zReport.totalSales), true);
        bodyBuilder.append("</table>");
        bodyBuilder.append("</td>");
        bodyBuilder.append("</tr>");
        bodyBuilder.append("</table>");
        bodyBuilder.append("</td>");
        bodyBuilder.append("</tr>");

        bodyBuilder.append("</thead>");

        bodyBuilder.append("<tbody>");
        bodyBuilder.append("<tr>");
        bodyBuilder.append("<td>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "VAT SUMMARY");
        ZRow(bodyBuilder, "VATABLE SALES", ZMoney(zReport.vatableSales), false);
        ZRow(bodyBuilder, "VAT @" + zReport.vatRate + "%", ZMoney(zReport.vatAmount), false);
        ZRow(bodyBuilder, "ZERO RATED SALES", ZMoney(zReport.zeroRatedSales), false);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "PAYMENT TYPES");
        ZRow(bodyBuilder, "Cash Sales", ZMoney(zReport.cashSales), false);
        ZRow(bodyBuilder, "Card Sales", ZMoney(zReport.cardSales), false);
        // The label for this payment row comes from the report data, not a fixed caption.
        ZRow(bodyBuilder, zReport.otherLabel, ZMoney(zReport.otherSales), false);
        ZRow(bodyBuilder, "Customer Account Sales", ZMoney(zReport.accountSales), false);
        ZRow(bodyBuilder, "Vouchers Redeemed", ZMoney(zReport.vouchersRedeemed), false);
        ZRow(bodyBuilder, "TOTAL SALES TENDERS", ZMoney(zReport.totalTenders), true);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "ACCOUNT PAYMENTS RECEIVED");
        ZRow(bodyBuilder, "Cash Account Payments", ZMoney(zReport.cashAccountPayments), false);
        ZRow(bodyBuilder, "Card Account Payments", ZMoney(zReport.cardAccountPayments), false);
        ZRow(bodyBuilder, "TOTAL ACCOUNT PAYMENTS", ZMoney(zReport.totalAccountPayments), true);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "VOUCHER ACTIVITY");
        ZRow(bodyBuilder, "Vouchers Issued", ZMoney(zReport.vouchersIssued), false);
        ZRow(bodyBuilder, "Vouchers Redeemed", ZMoneyMinus(zReport.vouchersRedeemedActivity), false);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "CASH DRAWER");
        ZRow(bodyBuilder, "Opening Float", ZMoney(zReport.openingFloat), false);
        ZRow(bodyBuilder, "Cash Sales", ZMoney(zReport.drawerCashSales), false);
        ZRow(bodyBuilder, "Account Payments", ZMoney(zReport.drawerAccountPayments), false);
        ZRow(bodyBuilder, "Pay-In", ZMoney(zReport.payIn), false);
        ZRow(bodyBuilder, "TOTAL CASH IN", ZMoney(zReport.totalCashIn), true);
        // Paid outs and pickups always print with a leading minus, whatever sign the stored values
        // carry.
        ZRow(bodyBuilder, "Paid Outs", ZMoneyMinus(zReport.paidOuts), false);
        ZRow(bodyBuilder, "Pickups", ZMoneyMinus(zReport.pickups), false);
        ZRow(bodyBuilder, "EXPECTED CASH", ZMoney(zReport.expectedCash), true);
        ZRow(bodyBuilder, "ACTUAL CASH COUNTED", ZMoney(zReport.actualCashCounted), false);
        ZRow(bodyBuilder, "SHORT / OVER", ZMoney(zReport.shortOver), true);
        bodyBuilder.append("</table><br/>");

        // The whole department section is left out when the map is null or empty.
        if (zReport.departments != null && !zReport.departments.isEmpty()){
            bodyBuilder.append("<table class='bordered' style='width:100%'>");
            ZSection(bodyBuilder, "DEPARTMENT TOTALS");
            Iterator<Map.Entry<String, Double>> iterator = zReport.departments.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Double> entry = iterator.next();
                // A department with a null amount prints as R0.00. Rows follow the map's own
                // iteration order.
                double deptAmount = entry.getValue() == null ? 0.0 : entry.getValue().doubleValue();
                ZRow(bodyBuilder, entry.getKey(), ZMoney(deptAmount), false);
            }
            bodyBuilder.append("</table><br/>");
        }

        bodyBuilder.append("<table class='bordered' style='width:100%'>");
        ZSection(bodyBuilder, "CASHIER ACTIVITY");
        ZRow(bodyBuilder, "Voids", String.valueOf(zReport.voids), false);
        ZRow(bodyBuilder, "Cancelled Sales", String.valueOf(zReport.cancelledSales), false);
        ZRow(bodyBuilder, "Saved Sales", String.valueOf(zReport.savedSales), false);
        bodyBuilder.append("</table><br/>");

        bodyBuilder.append("</td>");
        bodyBuilder.append("</tr>");
        bodyBuilder.append("</tbody>");

        bodyBuilder.append("<tfoot>");
        bodyBuilder.append("<tr>");
        bodyBuilder.append("<td>");
        // The same half-cent tolerance decides whether the till balances. Positive shortOver means
        // over and negative means short. The short amount is negated so the banner shows a
        // positive figure, so -12.5 is formatted from 12.5.
        if (Math.abs(zReport.shortOver) < 0.005){
            bodyBuilder.append("<h2 class='center p-2 m-1 text-green'>Till BALANCES</h2>");
        }else if (zReport.shortOver > 0){
            bodyBuilder.append("<h2 class='center p-2 m-1 text-red'>Till OVER By ");
            bodyBuilder.append(Utils.format2Decimal(zReport.shortOver));
            bodyBuilder.append("</h2>");
        }else{
            bodyBuilder.append("<h2 class='center p-2 m-1 text-orange'>Till SHORT By ");
            bodyBuilder.append(Utils.format2Decimal(zReport.shortOver * -1));
            bodyBuilder.append("</h2>");
        }
        bodyBuilder.append("</td>");
        bodyBuilder.append("</tr>");
        bodyBuilder.append("</tfoot>");

        bodyBuilder.append("</table>");

        File pdfFile = null;
        // File is named after the Z number, falling back to the cash-up number
        String zFileRef = zReport.zNumber.isEmpty() ? (posTillMasterObj == null ? "" : String.valueOf(posTillMasterObj.CASHUPNO)) : zReport.zNumber;
        String pdfFileName = "DAILYZ_" + zFileRef;
        // The stylesheet overload is used only when non-empty css is given; otherwise the body is
        // rendered through the overload without css.
        if (css != null && !css.isEmpty()){
            pdfFile = createPdfFromHtml_file(context,pdfFileName,css,bodyBuilder.toString());
        }else{
            pdfFile = createPdfFromHtml_file(context,pdfFileName,bodyBuilder.toString());
        }
        return pdfFile;
    }
}
