package za.co.melsania.standalonetill.control;

import android.content.Context;

import java.io.File;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.model.DEBMaster;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.POSTillMaster;
import za.co.melsania.genesissystems.model.SysBranch;
import za.co.melsania.genesissystems.model.SysSalesRep;

public class PrintUtil {

    /**
     * Builds the document as one HTML table and renders it to a PDF file named TXTP_DocNo, for
     * example "POSCSH_1234". docHeader must be non-null, because it is read again after the catch
     * block. Its string fields must also be non-null, because isEmpty is called on them without a
     * check. docDetails is only iterated when TXTP is neither DEBPMX nor DEBPMT.
     */
    public static File GenerateDocheader_PDF(Context context, SysBranch sysBranch, String LogoPrinterProfile,
                                              POSTillMaster tillmaster, DEBMaster debMaster, SysSalesRep salesRep, DOCHeader docHeader, List<DOCDetails> docDetails) {
        File pdffile = null;
        StringBuilder htmlstrBuilder = new StringBuilder(8 * 2048);

        try {
            String StockCode;
            // Read once per document. Only "Y" (case-insensitive) adds the Sub-Total and V.A.T
            // rows to the footer. Any other value, including empty, shows only the Total row.
            boolean utilize_line_discount = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 943).equalsIgnoreCase("Y");
            String Header_Desc;
            // TXTP matching is case-insensitive. A branch with a non-empty VAT number upgrades the
            // title to its TAX variant. A null branch keeps the plain title.
            if (docHeader.TXTP.equalsIgnoreCase("POSCSH") || docHeader.TXTP.equalsIgnoreCase("POSASL")) {
                Header_Desc = "INVOICE";
                if (sysBranch != null
                        && sysBranch.BRVATNo != null && !sysBranch.BRVATNo.isEmpty())
                    Header_Desc = "TAX INVOICE";
            } else if (docHeader.TXTP.equalsIgnoreCase("DEBPMX") || docHeader.TXTP.equalsIgnoreCase("DEBPMT")) {
                Header_Desc = "ACCOUNT PAYMENT";
            } else if (docHeader.TXTP.equalsIgnoreCase("DEBPMR")) {
                Header_Desc = "ACCOUNT REFUND";
            } else if (docHeader.TXTP.equalsIgnoreCase("POSCSR") || docHeader.TXTP.equalsIgnoreCase("POSART")) {
                Header_Desc = "*CREDIT-NOTE*";
                if (sysBranch != null
                        && sysBranch.BRVATNo != null && !sysBranch.BRVATNo.isEmpty())
                    Header_Desc = "*TAX CREDIT-NOTE*";
            } else if (docHeader.TXTP.equalsIgnoreCase("DEBSOR")) {
                Header_Desc = "Sales Order";
            } else if (docHeader.TXTP.equalsIgnoreCase("DEBQOT")) {
                // UField3 is dereferenced without a null check, so quotations need it set.
                if (docHeader.UField3.equalsIgnoreCase("CUTTING"))
                    Header_Desc = "Cutting Table";
                else
                    Header_Desc = "Customer Quotation";
            } else {
                // Any TXTP not listed above, including an empty one, is titled "Receipt".
                Header_Desc = "Receipt";
            }
            htmlstrBuilder.append("<table style='width:100%;height:100%'>");
            htmlstrBuilder.append("<thead>");
            htmlstrBuilder.append("<tr>");
            htmlstrBuilder.append("<td>");
            htmlstrBuilder.append(ReportUtils.Get_FILE_HEADER(sysBranch, Header_Desc, ""));
            htmlstrBuilder.append("</td>");
            htmlstrBuilder.append("</tr>");
            htmlstrBuilder.append("<tr>");
            htmlstrBuilder.append("<td>");
            htmlstrBuilder.append("<table style='width:100%'>");
            htmlstrBuilder.append("<tr >");
            htmlstrBuilder.append("<td class='col-6  left  p-1'>");
            // A barcode failure is caught locally so that the customer and address block still
            // renders. The payload is "61" followed by DocNo passed through FullSizeString with
            // "0" and size 10.
            try {
                String barcodestr = "61" + Utils.FullSizeString(docHeader.DocNo, "0", 10);
                htmlstrBuilder.append(ReportUtils.GenerateBarcode(barcodestr, 200, 50));
                htmlstrBuilder.append("<br/>");
            } catch (Exception e) {
                e.fillInStackTrace();
            }

            // debMaster and its fields are optional and checked for null. The docHeader fields
            // below are not, so a null one ends the build at that point.
            if (debMaster != null && debMaster.Name != null && !debMaster.Name.isEmpty()) {
                htmlstrBuilder.append("<b>");
                htmlstrBuilder.append(debMaster.Name);
                htmlstrBuilder.append("</b><br/>");
            }

            if (!docHeader.Account.isEmpty()) {
                htmlstrBuilder.append("Account: <b>");
                htmlstrBuilder.append(docHeader.Account);
                htmlstrBuilder.append("</b><br/>");
            }
            if (!docHeader.DeliveryAddress1.isEmpty()) {
                htmlstrBuilder.append("<b>");
                htmlstrBuilder.append(docHeader.DeliveryAddress1);
                htmlstrBuilder.append("</b><br/>");
            }
            if (!docHeader.DeliveryAddress2.isEmpty()) {
                htmlstrBuilder.append("<b>");
                htmlstrBuilder.append(docHeader.DeliveryAddress2);
                htmlstrBuilder.append("</b><br/>");
            }
            if (!docHeader.DeliveryAddress3.isEmpty()) {
                htmlstrBuilder.append("<b>");
                htmlstrBuilder.append(docHeader.DeliveryAddress3);
                htmlstrBuilder.append("</b><br/>");
            }
            if (!docHeader.DeliveryAddress4.isEmpty()) {
                htmlstrBuilder.append("<b>");
                htmlstrBuilder.append(docHeader.DeliveryAddress4);
                htmlstrBuilder.append("</b><br/>");
            }

            if (!docHeader.Telephone.isEmpty()) {
                htmlstrBuilder.append("Telephone: <b>");
                htmlstrBuilder.append(docHeader.Telephone);
                htmlstrBuilder.append("</b><br/>");
            }
            if (!docHeader.Fax.isEmpty()) {
                htmlstrBuilder.append("Fax: <b>");
                htmlstrBuilder.append(docHeader.Fax);
                htmlstrBuilder.append("</b><br/>");
            }
            if (debMaster != null && debMaster.Email != null && !debMaster.Email.isEmpty()) {
                htmlstrBuilder.append("Email: <b>");
                htmlstrBuilder.append(debMaster.Email);
                htmlstrBuilder.append("</b><br/>");
            }
            if (!docHeader.RegNo.isEmpty()) {
                htmlstrBuilder.append("Reg No: <b>");
                htmlstrBuilder.append(docHeader.RegNo);
                htmlstrBuilder.append("</b><br/>");
            }
            if (!docHeader.VATNumber.isEmpty()) {
                htmlstrBuilder.append("VAT Number: <b>");
                htmlstrBuilder.append(docHeader.VATNumber);
                htmlstrBuilder.append("</b><br/>");
            }

            htmlstrBuilder.append("</td>");
            htmlstrBuilder.append("<td class='col-6 right p-1'>");
            htmlstrBuilder.append("<table class='bordered' style='width:100%'>");

            htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>");
            htmlstrBuilder.append("Document No.");
            htmlstrBuilder.append(" :</td><td class='font-size-9 right p-1 col-7'><b>");
            htmlstrBuilder.append(docHeader.DocNo);
            htmlstrBuilder.append("</b></td></tr>");

            if (!docHeader.Details.isEmpty()) {
                htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Details :</td><td class='font-size-9 right p-1 col-7'><b>");
                htmlstrBuilder.append(docHeader.Details);
                htmlstrBuilder.append("</b></td></tr>");
            }
            // A supplied salesRep object takes precedence and prints as code plus name. Otherwise
            // the bare code stored on the header is used, and nothing is printed when it is empty.
            // The till row follows the same rule.
            if (salesRep != null) {
                htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Rep :</td><td class='font-size-9 right p-1 col-7'><b>");
                htmlstrBuilder.append(salesRep.RepCode);
                htmlstrBuilder.append(" [");
                htmlstrBuilder.append(salesRep.RepName);
                htmlstrBuilder.append("]");
                htmlstrBuilder.append("</b></td></tr>");
            } else if (!docHeader.SalesRep.isEmpty()) {
                htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Rep :</td><td class='font-size-9 right p-1 col-7'><b>");
                htmlstrBuilder.append(docHeader.SalesRep);
                htmlstrBuilder.append("</b></td></tr>");
            }
            if (tillmaster != null) {
                htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Till :</td><td class='font-size-9 right p-1 col-7'><b>");
                htmlstrBuilder.append(tillmaster.TILLNO);
                htmlstrBuilder.append(" [");
                htmlstrBuilder.append(tillmaster.NAME);
                htmlstrBuilder.append("]");
                htmlstrBuilder.append("</b></td></tr>");
            } else if (!docHeader.TillNo.isEmpty()) {
                htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Till :</td><td class='font-size-9 right p-1 col-7'><b>");
                htmlstrBuilder.append(docHeader.TillNo);
                htmlstrBuilder.append("</b></td></tr>");

            }
            // Zero or negative cash-up numbers are treated as absent and produce no row.
            if (docHeader.CashUpnumber > 0) {
                htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Cash-Up Number :</td><td class='font-size-9 right p-1 col-7'><b>");
                htmlstrBuilder.append(docHeader.CashUpnumber);
                htmlstrBuilder.append("</b></td></tr>");
            }

            if (!docHeader.Reference.isEmpty()) {
                htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Reference :</td><td class='font-size-9 right p-1 col-7'><b>");
                htmlstrBuilder.append(docHeader.Reference);
                htmlstrBuilder.append("</b></td></tr>");
            }
            if (!docHeader.DeliveryDate.isEmpty()) {
                htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Delivery Date :</td><td class='font-size-9 right p-1 col-7'><b>");
                htmlstrBuilder.append(docHeader.DeliveryDate);
                htmlstrBuilder.append("</b></td></tr>");
            }
            // This shows when the transaction happened. The next row instead stamps the moment of
            // printing and the current user, so a reprint differs only there.
            htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Time :</td><td class='font-size-9 right p-1 col-7'><b>");
            htmlstrBuilder.append(docHeader.TranDate);
            htmlstrBuilder.append(" ");
            htmlstrBuilder.append(docHeader.TranTime);
            htmlstrBuilder.append("</b></td></tr>");
            htmlstrBuilder.append("<tr ><td class='font-size-9 right bg-light-gray p-1 col-5'>Print DTO :</td><td class='font-size-9 right p-1 col-7'><b>");
            htmlstrBuilder.append(GENESIS.DTO.format(new Date()));
            htmlstrBuilder.append(" U: ");
            htmlstrBuilder.append(GENESIS.CURRENT_USERCODE);
            htmlstrBuilder.append("</b></td></tr>");
            htmlstrBuilder.append("</table>");
            htmlstrBuilder.append("</td>");
            htmlstrBuilder.append("</tr>");
            htmlstrBuilder.append("</table>");
            htmlstrBuilder.append("</td>");
            htmlstrBuilder.append("</tr>");
            htmlstrBuilder.append("</thead>");

            // Account payments (DEBPMX, DEBPMT) carry no line items and skip the whole detail
            // table. DEBPMR refunds are not excluded and still list their lines. This condition
            // must match the one in the footer below.
            if (!docHeader.TXTP.equalsIgnoreCase("DEBPMX") && !docHeader.TXTP.equalsIgnoreCase("DEBPMT")) {
                htmlstrBuilder.append("<tbody>");
                htmlstrBuilder.append("<tr>");
                htmlstrBuilder.append("<td>");
                htmlstrBuilder.append("<table class='bordered' style='width:100%'>");
                htmlstrBuilder.append("<thead class='border'>");
                htmlstrBuilder.append("<tr >");
                htmlstrBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Stock Code</th>");
                htmlstrBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Description</th>");
                htmlstrBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Units</th>");
                htmlstrBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Qty</th>");
                htmlstrBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Price</th>");
                htmlstrBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>VAT</th>");
                htmlstrBuilder.append("<th class='font-size-9 right bg-light-gray p-1'>Total</th>");
                htmlstrBuilder.append("</tr>");
                htmlstrBuilder.append("</thead>");

                htmlstrBuilder.append("<tbody>");
                // An empty list still prints the column headings with no rows.
                for (DOCDetails details : docDetails) {
                    // The printed code comes from resolveItemCode given both the stock code and
                    // the link code, not from StockCode directly.
                    StockCode = resolveItemCode(details.StockCode, details.LinkCode);
                    htmlstrBuilder.append("<tr >");
                    htmlstrBuilder.append("<td class='left p-1'>");
                    htmlstrBuilder.append(StockCode);
                    htmlstrBuilder.append("</td>");
                    htmlstrBuilder.append("<td class='left p-1'>");
                    htmlstrBuilder.append(details.Description1);
                    // The barcode is shown under the description only when non-empty. BarCode must
                    // be non-null.
                    if (!details.BarCode.isEmpty()) {
                        htmlstrBuilder.append("<br>Barcode: <b>");
                        htmlstrBuilder.append(details.BarCode);
                        htmlstrBuilder.append("</b>");
                    }

                    htmlstrBuilder.append("</td>");
                    htmlstrBuilder.append("<td class='left p-1'>");

                    htmlstrBuilder.append(Utils.formatWeight(details.Units));
                    htmlstrBuilder.append("</td>");
                    htmlstrBuilder.append("<td class='left p-1'>");
                    htmlstrBuilder.append(Utils.formatWeight(details.Quantity));
                    htmlstrBuilder.append("</td>");

                    // With VAT indicator "E" the price and total columns show exclusive amounts.
                    // Any other indicator shows the inclusive Price and LineTotal. The VAT column
                    // shows LineVAT in both cases.
                    if (docHeader.VATIndicator.equalsIgnoreCase("E")) {
                        htmlstrBuilder.append("<td class='left p-1'>");
                        htmlstrBuilder.append(Utils.format2Decimal(details.PriceExcl));
                        htmlstrBuilder.append("</td>");
                        htmlstrBuilder.append("<td class='left p-1'>");
                        htmlstrBuilder.append(Utils.format2Decimal(details.LineVAT));
                        htmlstrBuilder.append("</td>");
                        htmlstrBuilder.append("<td class='right p-1'>");
                        htmlstrBuilder.append(Utils.format2Decimal(details.LineTotalExcl));
                        htmlstrBuilder.append("</td>");
                    } else {
                        htmlstrBuilder.append("<td class='left p-1'>");
                        htmlstrBuilder.append(Utils.format2Decimal(details.Price));
                        htmlstrBuilder.append("</td>");
                        htmlstrBuilder.append("<td class='left p-1'>");
                        htmlstrBuilder.append(Utils.format2Decimal(details.LineVAT));
                        htmlstrBuilder.append("</td>");
                        htmlstrBuilder.append("<td class='right p-1'>");
                        htmlstrBuilder.append(Utils.format2Decimal(details.LineTotal));
                        htmlstrBuilder.append("</td>");
                    }
                    htmlstrBuilder.append("</tr>");

                    // Notes get their own row beneath the item line and are skipped when empty.
                    if (!details.LineNotes.isEmpty()) {
                        htmlstrBuilder.append("<tr >");
                        htmlstrBuilder.append("<td class='left p-1' colspan='6'>");
                        htmlstrBuilder.append(details.LineNotes);
                        htmlstrBuilder.append("</td>");
                        htmlstrBuilder.append("</tr>");
                    }

                }


                htmlstrBuilder.append("</tbody>");

                htmlstrBuilder.append("</table>");
                htmlstrBuilder.append("</td>");
                htmlstrBuilder.append("</tr>");
                htmlstrBuilder.append("</tbody>");
            }

            // The left footer cell is left empty so that the totals table sits in the right half.
            htmlstrBuilder.append("<tfoot>");
            htmlstrBuilder.append("<tr>");
            htmlstrBuilder.append("<td>");


            htmlstrBuilder.append("<table style='width:100%'>");
            htmlstrBuilder.append("<tr >");
            htmlstrBuilder.append("<td  class='col-6'>");

            htmlstrBuilder.append("</td>");
            htmlstrBuilder.append("<td  class='col-6'>");

            htmlstrBuilder.append("<table class='bordered' style='width:100%'>");

            htmlstrBuilder.append("<tfoot>");
            // Same payment test as the detail table, so payments show a single Amount row instead
            // of totals.
            if (!docHeader.TXTP.equalsIgnoreCase("DEBPMX") && !docHeader.TXTP.equalsIgnoreCase("DEBPMT")) {

                if (utilize_line_discount) {
                    htmlstrBuilder.append("<tr >");
                    htmlstrBuilder.append("<th class='left bg-light-gray p-1 col-5'>Sub-Total</th>");
                    htmlstrBuilder.append("<th class='right p-1 col-7'>");
                    htmlstrBuilder.append(Utils.format2Decimal(docHeader.TotalExcl));
                    htmlstrBuilder.append("</th>");
                    htmlstrBuilder.append("</tr>");
                }

                if (utilize_line_discount) {
                    htmlstrBuilder.append("<tr >");
                    htmlstrBuilder.append("<th class='left bg-light-gray  p-1 col-5'>V.A.T</th>");
                    htmlstrBuilder.append("<th class='right  p-1 col-7'>");
                    htmlstrBuilder.append(Utils.format2Decimal(docHeader.TotalVAT));
                    htmlstrBuilder.append("</th>");
                    htmlstrBuilder.append("</tr>");
                }

                // Total is always shown for non-payment documents, whatever the line-discount
                // setting.
                htmlstrBuilder.append("<tr >");
                htmlstrBuilder.append("<th class='left bg-light-gray p-1 col-5'>Total</th>");
                htmlstrBuilder.append("<th class='right p-1 col-7'>");
                htmlstrBuilder.append(Utils.format2Decimal(docHeader.TotalIncl));
                htmlstrBuilder.append("</th>");
                htmlstrBuilder.append("</tr>");
            } else {
                // The payment amount is taken from TotalIncl, the same field used as Total for
                // other documents.
                htmlstrBuilder.append("<tr >");
                htmlstrBuilder.append("<th class='left bg-light-gray p-1 col-5'>Amount</th>");
                htmlstrBuilder.append("<th class='right p-1 col-7'>");
                htmlstrBuilder.append(Utils.format2Decimal(docHeader.TotalIncl));
                htmlstrBuilder.append("</th>");
                htmlstrBuilder.append("</tr>");
            }

            htmlstrBuilder.append("</tfoot>");
            htmlstrBuilder.append("</table>");

            htmlstrBuilder.append("</td>");
            htmlstrBuilder.append("</tr>");
            htmlstrBuilder.append("</table>");

            htmlstrBuilder.append("</td>");
            htmlstrBuilder.append("</tr>");
            htmlstrBuilder.append("</tfoot>");

            htmlstrBuilder.append("</table>");


        } catch (Exception e) {
            e.fillInStackTrace();
        }
        // A non-empty logo printer profile selects the overload that takes that profile. A null or
        // empty one uses the overload without it. Both receive the same name and HTML.
        if (LogoPrinterProfile != null && !LogoPrinterProfile.isEmpty())
            pdffile = ReportUtils.createPdfFromHtml_file(context, docHeader.TXTP + "_" + docHeader.DocNo,
                    LogoPrinterProfile, htmlstrBuilder.toString());
        else
            pdffile = ReportUtils.createPdfFromHtml_file(context, docHeader.TXTP + "_" + docHeader.DocNo,
                    htmlstrBuilder.toString());
        return pdffile;
    }

}
