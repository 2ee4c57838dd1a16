package za.co.melsania.standalonetill.control;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.POSPayout;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.STKDocDet;
import za.co.melsania.genesissystems.model.STKDocHdr;
import za.co.melsania.genesissystems.model.STKSTakeCounts;
import za.co.melsania.genesissystems.model.STKSTakeHead;
import za.co.melsania.genesissystems.model.STKSTakeSummary;
import za.co.melsania.genesissystems.model.SYSWH;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * Turns stock documents, expense payouts and stock take batches into HTML
 * and hands that HTML to the report helpers to produce a PDF file.
 */
public class PrintUtil {

    /**
     * Builds a stock document PDF with one row per detail line and ADD, MINUS and NETT totals,
     * then writes it as "TxTp_DocNo", for example "STKADJ_15". The header string fields and every
     * detail's LinkCode, BarCode and AdjustType must be non-null, since isEmpty and switch are
     * called on them directly.
     */
    public static File GenerateSTKDOC_PDF(Context context, SysBranch sysbranch, String folder, STKDocHdr m, List<STKDocDet> l_det) {

        // TxTp is matched ignoring case. STKIBI and STKIBO both print as IBT, and any other type
        // falls back to "STOCK DOCUMENT".
        String s_title = m.TxTp.equalsIgnoreCase("STKADJ") ? "STOCK ADJUSTMENT" : ((m.TxTp.equalsIgnoreCase("STKIBI") || m.TxTp.equalsIgnoreCase("STKIBO")) ? "IBT" : (m.TxTp.equalsIgnoreCase("STKWHT") ? "WAREHOUSE TRANSFER" : "STOCK DOCUMENT"));

        StringBuilder strBuilder = new StringBuilder(1024 * 16);
        strBuilder.append("<table style='width:100%'><thead><tr><td>");
        strBuilder.append(ReportUtils.Get_FILE_HEADER(sysbranch, s_title, ""));
        strBuilder.append("</td></tr><tr><td><table style='width:100%'><tr ><td class='col-6  left  p-1'>");
        try {
            // The barcode value is "61" followed by DocNo brought to 10 characters with "0" by
            // Utils.FullSizeString. A failure here is caught and not rethrown, so the PDF is still
            // produced, just without the barcode.
            strBuilder.append(ReportUtils.GenerateBarcode("61" + Utils.FullSizeString("" + m.DocNo, "0", 10), 200, 50));
            strBuilder.append("<br/>");
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        strBuilder.append("</td><td class='col-6 right p-1'><table class='bordered' style='width:100%'><tr ><td class='right'>Document No. :</td><td class='right'><b>");
        strBuilder.append(m.DocNo);
        strBuilder.append("</b></td></tr>");

        // The from branch is printed only when a from warehouse is set; the same rule applies to
        // the to side below.
        if (!m.FromWH.isEmpty()) {
            strBuilder.append("<tr ><td class='right'>From WH. :</td><td class='right'><b>");
            strBuilder.append(m.FromBranch);
            strBuilder.append("/");
            strBuilder.append(m.FromWH);
            strBuilder.append("</b></td></tr>");
        }

        if (!m.ToWH.isEmpty()) {
            strBuilder.append("<tr ><td class='right'>To WH. :</td><td class='right'><b>");
            strBuilder.append(m.ToBranch);
            strBuilder.append("/");
            strBuilder.append(m.ToWH);
            strBuilder.append("</b></td></tr>");
        }

        if (!m.Reference.isEmpty()) {
            strBuilder.append("<tr ><td class='right'>Reference :</td><td class='right'><b>");
            strBuilder.append(m.Reference);
            strBuilder.append("</b></td></tr>");
        }


        if (!m.Details.isEmpty()) {
            strBuilder.append("<tr ><td class='right'>Details :</td><td class='right'><b>");
            strBuilder.append(m.Details);
            strBuilder.append("</b></td></tr>");
        }

        strBuilder.append("<tr ><td class='right'>Date :</td><td class='right'><b>");
        strBuilder.append(m.TranDate);
        strBuilder.append("</b></td></tr>");

        strBuilder.append("<tr ><td class='right'>Print DTO :</td><td class='right'><b>");
        // The print stamp uses the current time and the logged-in user code at print time, not
        // values stored on the document.
        strBuilder.append(GENESIS.DTO.format(new Date()));
        strBuilder.append(" U: ");
        strBuilder.append(GENESIS.CURRENT_USERCODE);
        strBuilder.append("</b></td></tr>");

        strBuilder.append("</table></td></tr></table></td></tr></thead><tbody><tr><td><table class='bordered' style='width:100%'><thead class='border'><tr ><th class='left bg-light-gray p-1'>Stock Code</th><th class='font-size-9 left bg-light-gray p-1'>Description</th><th class='font-size-9 left bg-light-gray p-1'>Units</th><th class='font-size-9 left bg-light-gray p-1'>Adjustment</th><th class='font-size-9 left bg-light-gray p-1'>Captured Qty.</th><th class='font-size-9 left bg-light-gray p-1'>Quantity</th><th class='font-size-9 left bg-light-gray p-1'>Before Onhand</th><th class='font-size-9 right bg-light-gray p-1'>After Onhand</th></tr></thead><tbody>");

        double ADD_QTY = 0;
        double ADD_VALUE = 0;
        double MINUS_QTY = 0;
        double MINUS_VALUE = 0;
        double UNCHANGED_QTY = 0;
        double UNCHANGED_VALUE = 0;
        for (STKDocDet d : l_det) {
            String s_StockCode = d.StockCode;
            // A non-empty LinkCode replaces the stock code in the printed row.
            if (!d.LinkCode.isEmpty()) {
                s_StockCode = d.LinkCode;
            }
            String s_StockDescription = d.Description1;
            if (!d.BarCode.isEmpty()) {
                s_StockDescription += "<br>Barcode: <b>" + d.BarCode + "</b>";
            }
            // After Onhand starts as the stored onhand, so "U" and any unknown AdjustType print it
            // unchanged.
            double newOnHand = d.Onhand;

            String adjStr = "Unchanged";

            switch (d.AdjustType) {
                case "S":
                    MINUS_QTY += d.Quantity;
                    MINUS_VALUE += d.TotalExcl;
                    newOnHand -= d.Quantity;
                    adjStr = "Subtract from Onhand";
                    break;
                case "A":
                    ADD_QTY += d.Quantity;
                    ADD_VALUE += d.TotalExcl;
                    newOnHand += d.Quantity;
                    adjStr = "Add to Onhand";
                    break;
                case "U":
                    UNCHANGED_QTY += d.Quantity;
                    UNCHANGED_VALUE += d.TotalExcl;
                    break;
                case "R":
                    // Replace sets the after-onhand to CaptureQty and files the line under MINUS
                    // only when stock falls, otherwise under ADD, equal counts included; for
                    // example, Onhand 10 and CaptureQty 7 adds Quantity to MINUS and prints 7 as
                    // After Onhand.
                    if (d.Onhand > d.CaptureQty) {

                        MINUS_QTY += d.Quantity;
                        MINUS_VALUE += d.TotalExcl;
                    } else {
                        ADD_QTY += d.Quantity;
                        ADD_VALUE += d.TotalExcl;
                    }
                    newOnHand = d.CaptureQty;
                    adjStr = "Replace Onhand";
                    break;
                // An unknown AdjustType is shown as "Unchanged" but is added to none of the
                // summary totals.
                default:
                    break;
            }

            strBuilder.append("<tr ><td class='left p-1'>");
            strBuilder.append(s_StockCode);
            strBuilder.append("</td><td class='left p-1'>");
            strBuilder.append(s_StockDescription);
            strBuilder.append("</td><td class='left p-1'>");
            strBuilder.append(Utils.formatWeight(d.Units));
            strBuilder.append("</td><td class='left p-1'>");
            strBuilder.append(adjStr);
            strBuilder.append("</td><td class='left p-1'>");
            strBuilder.append(Utils.format2Decimal(d.CaptureQty));
            strBuilder.append("</td><td class='left p-1'>");
            strBuilder.append(Utils.format2Decimal(d.Quantity));
            strBuilder.append("</td><td class='left p-1'>");
            strBuilder.append(Utils.format2Decimal(d.Onhand));
            strBuilder.append("</td><td class='right p-1'>");
            strBuilder.append(Utils.format2Decimal(newOnHand));
            strBuilder.append("</td></tr>");

        }

        strBuilder.append("</tbody></table></td></tr></tbody><tfoot><tr><td><table class='bordered' style='width:100%'><thead class='border'><tr ><th class='left bg-light-gray p-1'>SUMMARY</th><th class='font-size-9 left bg-light-gray p-1'>QTY</th><th class='font-size-9 right bg-light-gray p-1'>VALUE</th></tr></thead><tfoot><tr ><th class='left bg-light-gray p-1'>ADD</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(ADD_QTY));
        strBuilder.append("</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(ADD_VALUE));
        strBuilder.append("</th></tr>");

        strBuilder.append("<tr ><th class='left bg-light-gray p-1'>MINUS</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(MINUS_QTY));
        strBuilder.append("</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(MINUS_VALUE));
        strBuilder.append("</th></tr>");

        strBuilder.append("<tr ><th class='left bg-light-gray p-1'>NETT ADJUSTMENT</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(UNCHANGED_QTY + ADD_QTY + MINUS_QTY));
        strBuilder.append("</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(UNCHANGED_VALUE + ADD_VALUE + MINUS_VALUE));
        strBuilder.append("</th></tr>");
        strBuilder.append("</tfoot></table></td></tr></tfoot></table>");

        // With a null or empty folder the overload without a folder is used.
        if (folder != null && !folder.isEmpty()) {
            return ReportUtils.createPdfFromHtml_file(context, m.TxTp + "_" + m.DocNo, folder, strBuilder.toString());
        } else {
            return ReportUtils.createPdfFromHtml_file(context, m.TxTp + "_" + m.DocNo, strBuilder.toString());
        }
    }

    /**
     * Builds a single-amount expense PDF named "TXTP_DocNo". POSTILL may be null, but the payout's
     * string fields must be non-null.
     */
    public static File GenerateExpense_PDF(Context context, SysBranch sysbranch, String folder, POSTillMaster POSTILL, POSPayout m) {

        StringBuilder strBuilder = new StringBuilder(1024 * 16);

        strBuilder.append("<table style='width:100%'><thead><tr><td>");
        strBuilder.append(ReportUtils.Get_FILE_HEADER(sysbranch, "Expense", ""));
        strBuilder.append("</td></tr><tr><td><table style='width:100%'><tr ><td class='col-6  left  p-1'>");
        try {
            // Same barcode layout as stock documents, but DocNo is passed as it is stored.
            strBuilder.append(ReportUtils.GenerateBarcode("61" + Utils.FullSizeString(m.DocNo, "0", 10), 200, 50));
            strBuilder.append("<br/>");
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        if (!m.PAYEE.isEmpty())
            strBuilder.append("Payee :<b>").append(m.PAYEE).append("</b><br/>");

        // The till master's name and number take precedence; the payout's own TILLNO is printed
        // only when no till master with a number was given.
        if (POSTILL != null && !POSTILL.TILLNO.isEmpty()) {
            strBuilder.append("Till :<b>").append(POSTILL.NAME).append(" [").append(POSTILL.TILLNO).append("]</b><br/>");
        } else {
            if (!m.TILLNO.isEmpty())
                strBuilder.append("Till :<b>").append(m.TILLNO).append("</b><br/>");
        }

        // A cash-up number of zero or less is left off.
        if (m.CASHUPNO > 0)
            strBuilder.append("Cash-Up Number :<b>").append(m.CASHUPNO).append("</b><br/>");

        strBuilder.append("</td><td class='col-6 right p-1'><table class='bordered' style='width:100%'><tr ><td class='right'>Document No. :</td><td class='right'><b>");
        strBuilder.append(m.DocNo);
        strBuilder.append("</b></td></tr>");

        if (!m.PAYOUTCODE.isEmpty()) {
            strBuilder.append("<tr ><td class='right'>Code :</td><td class='right'><b>");
            strBuilder.append(m.PAYOUTCODE);
            strBuilder.append("</b></td></tr>");
        }

        if (!m.DETAILS.isEmpty()) {
            strBuilder.append("<tr ><td class='right'>Details :</td><td class='right'><b>");
            strBuilder.append(m.DETAILS);
            strBuilder.append("</b></td></tr>");
        }

        if (!m.REFERENCE.isEmpty()) {
            strBuilder.append("<tr ><td class='right'>Reference :</td><td class='right'><b>");
            strBuilder.append(m.REFERENCE);
            strBuilder.append("</b></td></tr>");
        }

        strBuilder.append("<tr ><td class='right'>Date :</td><td class='right'><b>");
        strBuilder.append(m.PAYDATE);
        strBuilder.append("</b></td></tr>");

        strBuilder.append("<tr ><td class='right'>Print DTO :</td><td class='right'><b>");
        strBuilder.append(GENESIS.DTO.format(new Date()));
        strBuilder.append(" U: ");
        strBuilder.append(GENESIS.CURRENT_USERCODE);
        strBuilder.append("</b></td></tr>");

        strBuilder.append("</table></td></tr></table></td></tr></thead><tbody><tr><td><h1 class='center p-2'>");
        strBuilder.append("Amount: ").append(Utils.format2Decimal(m.AMOUNT));

        strBuilder.append("</h1></td></tr></tbody></table>");

        if (folder != null && !folder.isEmpty()) {
            return ReportUtils.createPdfFromHtml_file(context, m.TXTP + "_" + m.DocNo, folder, strBuilder.toString());
        } else {
            return ReportUtils.createPdfFromHtml_file(context, m.TXTP + "_" + m.DocNo, strBuilder.toString());
        }

    }

    /**
     * Builds a stock take PDF with an optional summary table, an optional counts table, and header
     * totals. WH, summary and counts must be non-null, as must every WH address field checked
     * below.
     */
    public static File GenerateSTKTAKE_PDF(Context context, SysBranch sysbranch, String folder, STKSTakeHead m, SYSWH WH, List<STKSTakeSummary> summary, List<STKSTakeCounts> counts) {
        // Setting 310 caps how many count lines are printed; zero means every line is printed.
        int MAX_ROWS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 310));

        StringBuilder strBuilder = new StringBuilder(1024 * 16);

        strBuilder.append("<table style='width:100%'><thead><tr><td>");
        strBuilder.append(ReportUtils.Get_FILE_HEADER(sysbranch, "Stock Taking", ""));
        strBuilder.append("</td></tr><tr><td><table style='width:100%'><tr ><td class='col-6  left  p-1'>");
        try {
            // Same barcode layout, built from the batch number.
            strBuilder.append(ReportUtils.GenerateBarcode("61" + Utils.FullSizeString("" + m.BatchNo, "0", 10), 200, 50));
            strBuilder.append("<br/>");
        } catch (Exception e) {
            e.fillInStackTrace();
        }

        // Warehouse name and address lines come from WH, while the warehouse code comes from the
        // batch header. Each line is printed only when it is non-empty.
        if (!WH.WHNAME.isEmpty()) {
            strBuilder.append("<b>");
            strBuilder.append(WH.WHNAME);
            strBuilder.append("</b><br/>");
        }

        if (!m.WH.isEmpty()) {
            strBuilder.append("Warehouse: <b>");
            strBuilder.append(m.WH);
            strBuilder.append("</b><br/>");
        }

        if (!WH.ADDRESS1.isEmpty()) {
            strBuilder.append("<b>");
            strBuilder.append(WH.ADDRESS1);
            strBuilder.append("</b><br/>");
        }

        if (!WH.ADDRESS2.isEmpty()) {
            strBuilder.append("<b>");
            strBuilder.append(WH.ADDRESS2);
            strBuilder.append("</b><br/>");
        }

        if (!WH.ADDRESS3.isEmpty()) {
            strBuilder.append("<b>");
            strBuilder.append(WH.ADDRESS3);
            strBuilder.append("</b><br/>");
        }

        if (!WH.ADDRESS4.isEmpty()) {
            strBuilder.append("<b>");
            strBuilder.append(WH.ADDRESS4);
            strBuilder.append("</b><br/>");
        }

        if (!WH.POSTCODE.isEmpty()) {
            strBuilder.append("<b>");
            strBuilder.append(WH.POSTCODE);
            strBuilder.append("</b><br/>");
        }

        if (!WH.TELEPHONE.isEmpty()) {
            strBuilder.append("Telephone: <b>" + WH.TELEPHONE + "</b><br/>");
        }
        if (!WH.FAX.isEmpty()) {
            strBuilder.append("Fax: <b>" + WH.FAX + "</b><br/>");
        }

        strBuilder.append("</td><td class='col-6 right p-1'><table class='bordered' style='width:100%'><tr ><td class='right'>Batch No. :</td><td class='right'><b>");
        strBuilder.append(m.BatchNo);
        strBuilder.append("</b></td></tr>");

        if (!m.Details.isEmpty()) {
            strBuilder.append("<tr ><td class='right'>Details :</td><td class='right'><b>");
            strBuilder.append(m.Details);
            strBuilder.append("</b></td></tr>");
        }

        strBuilder.append("<tr ><td class='right'>Date :</td><td class='right'><b>");
        strBuilder.append(m.BatchDate);
        strBuilder.append("</b></td></tr>");

        strBuilder.append("<tr ><td class='right'>Print DTO :</td><td class='right'><b>");
        strBuilder.append(GENESIS.DTO.format(new Date()));
        strBuilder.append(" U: ");
        strBuilder.append(GENESIS.CURRENT_USERCODE);
        strBuilder.append("</b></td></tr>");

        strBuilder.append("</table></td></tr></table></td></tr></thead><tbody><tr><td>");

        // An empty summary list leaves out the whole Summary section, heading included; the same
        // applies to counts below.
        if (!summary.isEmpty()) {
            strBuilder.append("<h3>Summary</h3><table class='bordered' style='width:100%'><thead class='border'><tr ><th class='left bg-light-gray p-1'>Stock Code</th><th class='font-size-9 left bg-light-gray p-1'>Description</th><th class='font-size-9 left bg-light-gray p-1'>OnHand</th><th class='font-size-9 left bg-light-gray p-1'>Total Count</th><th class='font-size-9 left bg-light-gray p-1'>Adjust Quantity</th><th class='font-size-9 left bg-light-gray p-1'>Cost</th><th class='font-size-9 right bg-light-gray p-1'>Total</th></tr></thead><tbody>");

            for (STKSTakeSummary l : summary) {
                String s_StockCode = l.StockCode;
                String s_StockDescription = l.Description1;

                strBuilder.append("<tr ><td class='left p-1'>");
                strBuilder.append(s_StockCode);
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(s_StockDescription);
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(Utils.formatWeight(l.Onhand));
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(Utils.formatWeight(l.TotalCount));
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(Utils.format2Decimal(l.AdjustQty));
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(Utils.format2Decimal(l.CostExcl));
                strBuilder.append("</td><td class='right p-1'>");
                strBuilder.append(Utils.format2Decimal(l.VarTotalExcl));
                strBuilder.append("</td></tr>");
            }

            strBuilder.append("</tbody></table>");
        }

        // i_Number is incremented before the limit test, so when lines are cut off it ends at
        // MAX_ROWS + 1. For example, MAX_ROWS 100 with 150 counts stops at 101, while exactly 100
        // counts ends at 100. The footer test relies on this.
        int i_Number = 0;
        double QTY_TOT = 0;
        if (!counts.isEmpty()) {
            strBuilder.append("<h3>Counts</h3><table class='bordered' style='width:100%'><thead class='border'><tr ><th class='left bg-light-gray p-1'>Stock Code</th><th class='font-size-9 left bg-light-gray p-1'>Description</th><th class='font-size-9 left bg-light-gray p-1'>Count Name</th><th class='font-size-9 left bg-light-gray p-1'>Page No</th><th class='font-size-9 left bg-light-gray p-1'>Quantity</th><th class='font-size-9 left bg-light-gray p-1'>Cost</th></tr></thead><tbody>");
            for (STKSTakeCounts l : counts) {
                // A positive MAX_ROWS limits the number of printed count lines
                if (++i_Number > MAX_ROWS && MAX_ROWS > 0) {
                    break;
                }

                String s_StockCode = l.StockCode;
                String s_StockDescription = l.Description1;
                // The COUNT QTY footer sums CountLinkQty, while the Quantity column prints
                // CountQty, so the two need not agree. Only printed lines are added.
                QTY_TOT += l.CountLinkQty;

                strBuilder.append("<tr ><td class='left p-1'>");
                strBuilder.append(s_StockCode);
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(s_StockDescription);
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(l.CountName);
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(l.PageNo);
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(Utils.format2Decimal(l.CountQty));
                strBuilder.append("</td><td class='left p-1'>");
                strBuilder.append(Utils.format2Decimal(l.CostExcl));
                strBuilder.append("</td></tr>");
            }

            strBuilder.append("</tbody></table>");
        }

        // Adjustment, stock and count values come from the batch header and are not recomputed
        // from the printed rows, so a cut-off counts list does not change them.
        strBuilder.append("</td></tr></tbody><tfoot><tr><td><table class='bordered' style='width:100%'><tfoot><tr ><th class='left bg-light-gray p-1'>ADJUSTMENT VALUE</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(m.AdjustValue));
        strBuilder.append("</th></tr>");

        strBuilder.append("<tr ><th class='left bg-light-gray p-1'>STOCK VALUE</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(m.StockValue));
        strBuilder.append("</th></tr>");

        strBuilder.append("<tr ><th class='left bg-light-gray p-1'>COUNT VALUE</th><th class='right p-1'>");
        strBuilder.append(Utils.format2Decimal(m.CountValue));
        strBuilder.append("</th></tr>");


        // Count totals are only shown when no count line was cut off
        if ((i_Number <= MAX_ROWS) || (MAX_ROWS == 0)) {
            strBuilder.append("<tr ><th class='left bg-light-gray p-1'>COUNT LINES</th><th class='right p-1'>");
            // This is the full list size rather than the printed row count; the two only match
            // because this row is shown only when nothing was cut off.
            strBuilder.append(counts.size());
            strBuilder.append("</th></tr>");

            strBuilder.append("<tr ><th class='left bg-light-gray p-1'>COUNT QTY</th><th class='right p-1'>");
            strBuilder.append(Utils.formatWeight(QTY_TOT));
            strBuilder.append("</th></tr>");
        }


        strBuilder.append("</tfoot></table></td></tr></tfoot></table>");

        if (folder != null && !folder.isEmpty()) {
            // Stock take files are named "BATCH_" plus the batch number regardless of the
            // transaction type.
            return ReportUtils.createPdfFromHtml_file(context, "BATCH_" + m.BatchNo, folder, strBuilder.toString());
        } else {
            return ReportUtils.createPdfFromHtml_file(context, "BATCH_" + m.BatchNo, strBuilder.toString());
        }
    }


}
