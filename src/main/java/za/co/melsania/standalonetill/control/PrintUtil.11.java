package za.co.melsania.standalonetill.control;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.CRDTxan;
import za.co.melsania.genesissystems.model.DOCDetails;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.STKCageItems;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * Builds printable slips and payment documents.
 */
public class PrintUtil {

    /**
     * Builds the supplier payment document as HTML and renders it to a PDF named TxTp_DocNo.
     * Master and headertxan fields are read with isEmpty() and no null check, so any null String
     * field throws NullPointerException before a file is made.
     */
    public static File GenerateCRDPayment_PDF(Context ctx, SysBranch branch, String filePath, CRDMaster Master, CRDTxan headertxan) {
        // Initial capacity of 16384 chars, so typical documents are built without the builder
        // regrowing.
        int EstimatedSize = 1024 * 16;
        StringBuilder htmlString = new StringBuilder(EstimatedSize);

        htmlString.append("<table style='width:100%'>");
        htmlString.append("<thead><tr><td>").append(ReportUtils.Get_FILE_HEADER(branch, "Supplier Payments", "")).append("</td></tr>");

        htmlString.append("<tr><td><table style='width:100%'>");
        htmlString.append("<tr >");
        htmlString.append("<td class='col-6  left  p-1'>");

        // A barcode failure is caught here so the rest of the document still renders, just without
        // the barcode.
        try {
            // Barcode value is "61" followed by DocNo passed through FullSizeString with fill "0"
            // and width 10. The picking and cage slips build their barcodes the same way.
            String BCTrand = "61" + Utils.FullSizeString(headertxan.DocNo, "0", 10);
            htmlString.append(ReportUtils.GenerateBarcode(BCTrand, 200, 50));
            htmlString.append("<br/>");
        } catch (Exception ex) {
            ex.fillInStackTrace();
        }

        //=========================================== LEFT SIDE TRANS HEADER
        //CUSTOMER NAME
        if (!Master.Name.isEmpty()) {
            htmlString.append("<b>").append(Master.Name).append("</b><br/>");
        }
        //ACCOUNT
        if (!Master.Account.isEmpty()) {
            htmlString.append("Account: <b>").append(Master.Account).append("</b><br/>");
        }
        //BUSINESS ADDRESS
        if (!Master.BusAddress1.isEmpty()) {
            htmlString.append("<b>").append(Master.BusAddress1).append("</b><br/>");
        }
        if (!Master.BusAddress3.isEmpty()) {
            htmlString.append("<b>").append(Master.BusAddress3).append("</b><br/>");
        }
        if (!Master.BusAddress3.isEmpty()) {
            htmlString.append("<b>").append(Master.BusAddress3).append("</b><br/>");
        }
        if (!Master.BusPostCode.isEmpty()) {
            htmlString.append("<b>").append(Master.BusPostCode).append("</b><br/>");
        }
        //TEL
        if (!Master.Telephone.isEmpty()) {
            htmlString.append("Telephone: <b>").append(Master.Telephone).append("</b><br/>");
        }
        //FAX
        if (!Master.Fax.isEmpty()) {
            htmlString.append("Fax: <b>").append(Master.Fax).append("</b><br/>");
        }
        //EMAIL
        if (!Master.Email.isEmpty()) {
            htmlString.append("Email: <b>").append(Master.Email).append("</b><br/>");
        }
        //REG NO
        if (!Master.CORegNo.isEmpty()) {
            htmlString.append("Reg No: <b>").append(Master.CORegNo).append("</b><br/>");
        }
        //VAT
        if (!Master.VATNumber.isEmpty()) {
            htmlString.append("VAT Number: <b>").append(Master.VATNumber).append("</b><br/>");
        }

        // The left cell holds only supplier fields that are non-empty, so blank fields leave no
        // empty lines.
        htmlString.append("</td>");//=================================== END LEFT SIDE

        // The right cell is a nested bordered table of document fields. DocNo, date and print
        // stamp always appear; Details and Reference appear only when non-empty.
        htmlString.append("<td class='col-6 right p-1'>"); //=== RIGHT SIDE TRANSACTION DETAILS

        htmlString.append("<table class='bordered' style='width:100%'>");

        //=========================================== RIGHT SIDE
        //DOC NO
        htmlString.append("<tr >").append("<td class='right'>Document No. :</td>").append("<td class='right'><b>" + headertxan.DocNo + "</b></td>").append("</tr>");
        //DOC DETAILS
        if (!headertxan.Details.isEmpty()) {
            htmlString.append("<tr >").append("<td class='right'>Details :</td>").append("<td class='right'><b>" + headertxan.Details + "</b></td>").append("</tr>");
        }
        //DOC REFERENCE
        if (!headertxan.Reference.isEmpty()) {
            htmlString.append("<tr >").append("<td class='right'>Reference :</td>").append("<td class='right'><b>" + headertxan.Reference + "</b></td>").append("</tr>");
        }
        //DOC DATE
        htmlString.append("<tr >").append("<td class='right'>Date :</td>").append("<td class='right'><b>" + headertxan.TranDate + "</b></td>").append("</tr>");
        //PRINT DTO
        htmlString.append("<tr >").append("<td class='right'>Print DTO :</td>").append("<td class='right'><b>" + GENESIS.DTO.format(new Date()).toString() + " U: " + GENESIS.CURRENT_USERCODE + "</b></td>").append("</tr>");
        htmlString.append("</table>");

        htmlString.append("</td>");
        // Closes the inner two-column table and then the outer header cell. The order must mirror
        // the opening tags at the top of the method.
        htmlString.append("</tr></table>");

        htmlString.append("</td></tr></thead>");//=========== END RIGHT SIDE

        htmlString.append("<tbody>");//============================================== BODY

        htmlString.append("<tr>");

        // The body is one row showing the amount with two decimals.
        htmlString.append("<td><h1 class='center p-2'>").append("Amount: ").append(Utils.format2Decimal(headertxan.Amount)).append("</h1></td>");

        htmlString.append("</tr>");

        htmlString.append("</tbody></table>");

        // A null or empty filePath uses the createPdfFromHtml_file overload without a path
        // argument.
        if (filePath != null && filePath.isEmpty() == false) {
            return ReportUtils.createPdfFromHtml_file(ctx, headertxan.TxTp + "_" + headertxan.DocNo, filePath, htmlString.toString());
        } else {
            return ReportUtils.createPdfFromHtml_file(ctx, headertxan.TxTp + "_" + headertxan.DocNo, htmlString.toString());
        }
    }

    /**
     * Builds a printable picking slip from the DOCDetails list.
     */
    public static StringBuilder Sale_PICKING_Slip(Bitmap slipLogo, SysBranch branch, DOCHeader Header, List<DOCDetails> HeaderDetail) {
        StringBuilder pbuilder = new StringBuilder(1024 * 4);

        // Setting 308 gives the blank lines fed at the end. Zero or negative falls back to 5.
        int FEED_LINES = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        FEED_LINES = (FEED_LINES > 0 ? FEED_LINES : 5);

        // The same language code goes to every ByteString call, so all printer command bytes on
        // the slip are converted the same way.
        final String PrintLanguageCode = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
        // The paper is cut only when setting 307 is "Y", in any case.
        final boolean CutPaper = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");

        // A null Header returns an empty builder, with no reset, feed or cut.
        if (Header != null) {
            // Any exception in this block, such as a null field or a null detail list, ends the
            // slip early. The text built so far is still returned, without footer, feed or cut.
            try {
                // NoBold "Y" drops bold on header values, the alignment codes around the dividers
                // and total, and the whole barcode block. Item lines below still use
                // BoldOn/BoldOff regardless.
                final boolean NoBold = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");
                String DividerChar = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
                // An empty divider setting defaults to "*".
                DividerChar = DividerChar.isEmpty() ? "*" : DividerChar;
                // LINE_CHARS from setting 41 sets the divider width and the padded width of the
                // quantity and total lines.
                final int LINE_CHARS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
                final String DIVIDER_BIG = divider(DividerChar, LINE_CHARS);
                final String DIVIDER_SMALL = divider("-", LINE_CHARS);

                // Computed once here because every item line in the loop uses them.
                final String BoldOn = Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn());
                final String BoldOff = Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff());

                final boolean showStockQty = Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82).equalsIgnoreCase("Y");

                /*#######################          FORMATING SALES SLIP       ########################*/
                pbuilder.append(PrinterCommands.RESET());

                // Fixed title. The second argument is empty here, while the cage slip passes
                // "Slip".
                pbuilder.append(MySlipTitle("*** INVOICE PICKING ***", "", slipLogo));

                if (branch != null) {
                    //Print Branch Details
                    pbuilder.append(MyBranchInfo(branch));
                }

                //#########################             DOC HEADER DETAILS          ##########################
                if (!Header.DocNo.isEmpty()) {
                    // Each header field prints only when non-empty, with its value wrapped in bold
                    // on/off unless NoBold is set.
                    pbuilder.append("Doc No. :");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    pbuilder.append(Header.DocNo);
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                if (!Header.TranDate.isEmpty()) {
                    pbuilder.append("Doc Date  :");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    // TranTime is printed only when TranDate is non-empty.
                    pbuilder.append(Header.TranDate).append(" ").append(Header.TranTime);
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                if (!Header.TillNo.isEmpty()) {
                    pbuilder.append("Till: ");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    pbuilder.append(Header.TillNo);
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                if (!Header.Name.isEmpty()) {
                    pbuilder.append("Customer: ");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    // Printed as Account[Name], e.g. "C001[Cash Sale]". The check is on Name only,
                    // so an empty Account still prints as "[Name]".
                    pbuilder.append(Header.Account).append("[").append(Header.Name).append("]");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                if (!Header.Details.isEmpty()) {
                    pbuilder.append("Details: ");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    pbuilder.append(Header.Details);
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                //#########################             ITEM HEADER          ##########################
                if (!NoBold) {
                    // Each heading block sets alignment 1 and restores 0 afterwards, so the lines
                    // that follow start from alignment 0.
                    pbuilder.append(PrinterCommands.V_ALIGN(1));
                }
                pbuilder.append(DIVIDER_BIG);
                pbuilder.append("\n");
                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                }

                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(1));
                }
                pbuilder.append("I T E M   D E T A I L S\n");
                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                }

                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(1));
                }
                pbuilder.append(DIVIDER_BIG);
                pbuilder.append("\n");
                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                }
                //===================================

                String CData;
                String V1;
                String V2;
                String V3;
                // Running sum of all line quantities as a double. An empty list prints a total of
                // 0.
                double qty = 0;
                // A null list throws here and, through the catch, cuts the slip off after the
                // headings.
                for (DOCDetails TDetail : HeaderDetail) {

                    //#####################       NORMAL SALES CASE      ############################
                    V1 = TDetail.Description1;
                    V2 = resolveItemCode(TDetail.StockCode, TDetail.LinkCode);
                    V3 = TDetail.BarCode;

                    qty += TDetail.Quantity;
                    if (showStockQty && (TDetail.TXTP.equalsIgnoreCase("POSCSH") || TDetail.TXTP.equalsIgnoreCase("POSASL"))) {
                        TDetail.StockType.equalsIgnoreCase("E");
                    }

                    /*#########################        ITEM LINES      ###########################*/
                    pbuilder.append(BoldOn).append(V1).append("\n");

                    // Item code and barcode share one line, separated by " | ", and a blank line
                    // follows.
                    pbuilder.append("Item Code: ").append(V2);
                    pbuilder.append(" | ").append(V3);
                    pbuilder.append("\n\n");
                    pbuilder.append(BoldOff);

                    // A QTY line with a blank for the picker to fill in, padded to LINE_CHARS.
                    CData = "QTY: " + Utils.formatWeight(TDetail.Quantity) + " | PICK: ________________";
                    pbuilder.append(Utils.FullSizeString(CData, " ", LINE_CHARS)).append("\n");
                    pbuilder.append(BoldOff);

                    // The small divider between items sets and restores alignment even when NoBold
                    // is set.
                    pbuilder.append(PrinterCommands.V_ALIGN(1));
                    pbuilder.append(DIVIDER_SMALL);
                    pbuilder.append("\n");
                    pbuilder.append(PrinterCommands.V_ALIGN(0));

                }
                //==========================
                if (!NoBold) {
                    // Alignment 2 for the total stays in effect until the barcode block resets it.
                    // With NoBold it is never sent.
                    pbuilder.append(PrinterCommands.V_ALIGN(2));
                }
                // The quantity is first sized to 12 chars, then the whole line to LINE_CHARS.
                pbuilder.append(Utils.FullSizeString("TOTAL QTY: " + Utils.FullSizeString(Utils.formatWeight(qty), " ", 12), " ", LINE_CHARS)).append("\n");
                pbuilder.append(DIVIDER_BIG);
                pbuilder.append("\n");

                //=========================================== ITEM/QTY TOTAL
                pbuilder.append("\n");
                // A blank for the picker to write the total picked.
                pbuilder.append(Utils.FullSizeString("TOTAL PICK: _________________________", " ", LINE_CHARS)).append("\n");

                //#########################             END ITEM LINES          ##########################
                if (!NoBold) {
                    // Resets bold and alignment before switching to alignment 1 for the barcode.
                    // Sending 0 first clears the alignment 2 set for the total.
                    pbuilder.append(BoldOff);
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                    pbuilder.append(PrinterCommands.V_ALIGN(1));

                    String BCTrand = "61" + Utils.FullSizeString(Header.DocNo, "0", 10);
                    // The barcode is printed only for a non-empty DocNo, although the value is
                    // built either way.
                    if (Header.DocNo.isEmpty() == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.getPrintBarCode(BCTrand, 4, 80, 3, 2)));
                        pbuilder.append("\n");
                    }
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                }

                // The footer stamps print time, user code and app version. It is printed whether
                // or not NoBold is set.
                pbuilder.append("PRINT TIME: ").append(GENESIS.DTO.format(new Date()).toString()).append(" [").append(GENESIS.CURRENT_USERCODE).append("][V:").append(GENESIS.APP_VERSION).append("]\n");

                //###############       PRINT ESC COMMANDS HERE             ####################
                pbuilder.append(Utils.CharReplicate("\n", FEED_LINES));

                // The cut comes after the feed lines.
                if (CutPaper) {
                    pbuilder = pbuilder.append(PrinterCommands.CUT_PAPER());
                }

            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }

        return pbuilder;
    }

    /**
     * Same layout and settings as Sale_PICKING_Slip, built from STKCageItems. The title is
     * configurable and item lines carry no barcode.
     */
    public static StringBuilder Sale_Cage_Slip(Bitmap slipLogo, SysBranch branch, DOCHeader Header, String slipTitle, List<STKCageItems> HeaderDetail) {
        StringBuilder pbuilder = new StringBuilder(1024 * 4);

        int FEED_LINES = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        FEED_LINES = (FEED_LINES > 0 ? FEED_LINES : 5);

        final String PrintLanguageCode = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 309);
        final boolean CutPaper = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 307).equalsIgnoreCase("Y");

        // As in the picking slip, a null Header returns an empty builder.
        if (Header != null) {
            // An exception here returns the partially built slip without footer, feed or cut.
            try {
                final boolean NoBold = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y");
                String DividerChar = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
                DividerChar = DividerChar.isEmpty() ? "*" : DividerChar;
                final int LINE_CHARS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
                final String DIVIDER_BIG = divider(DividerChar, LINE_CHARS);
                final String DIVIDER_SMALL = divider("-", LINE_CHARS);

                final String BoldOn = Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn());
                final String BoldOff = Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff());

                Utils.Number_Map_String(GENESIS.USER_TIL_Param, 82).equalsIgnoreCase("Y");

                /*#######################          FORMATING SALES SLIP       ########################*/
                pbuilder.append(PrinterCommands.RESET());

                // A null or empty slipTitle falls back to "Cage Slip".
                if (slipTitle != null && slipTitle.isEmpty() == false) {
                    pbuilder.append(MySlipTitle(slipTitle, "Slip", slipLogo));
                } else {
                    pbuilder.append(MySlipTitle("Cage Slip", "Slip", slipLogo));
                }

                if (branch != null) {
                    //Print Branch Details
                    pbuilder.append(MyBranchInfo(branch));
                }

                //#########################             DOC HEADER DETAILS          ##########################
                if (!Header.DocNo.isEmpty()) {
                    pbuilder.append("Doc No. :");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    pbuilder.append(Header.DocNo);
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                if (!Header.TranDate.isEmpty()) {
                    pbuilder.append("Doc Date  :");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    pbuilder.append(Header.TranDate).append(" ").append(Header.TranTime);
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                if (!Header.TillNo.isEmpty()) {
                    pbuilder.append("Till: ");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    pbuilder.append(Header.TillNo);
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                if (!Header.Name.isEmpty()) {
                    pbuilder.append("Customer: ");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    pbuilder.append(Header.Account).append("[").append(Header.Name).append("]");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                if (!Header.Details.isEmpty()) {
                    pbuilder.append("Details: ");
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOn()));
                    }
                    pbuilder.append(Header.Details);
                    if (NoBold == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.boldOff()));
                    }
                    pbuilder.append("\n");
                }// =======================================================

                //#########################             ITEM HEADER          ##########################
                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(1));
                }
                pbuilder.append(DIVIDER_BIG);
                pbuilder.append("\n");
                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                }

                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(1));
                }
                pbuilder.append("I T E M   D E T A I L S\n");
                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                }

                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(1));
                }
                pbuilder.append(DIVIDER_BIG);
                pbuilder.append("\n");
                if (!NoBold) {
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                }
                //===================================

                String CData;
                String V1;
                String V2;
                // Total of all cage item quantities. An empty list prints 0.
                double qty = 0;
                // A null list throws here, and the caught exception leaves the slip ending after
                // the headings.
                for (STKCageItems TDetail : HeaderDetail) {

                    V1 = TDetail.DESCRIPTION1;
                    V2 = resolveItemCode(TDetail.STOCKCODE, TDetail.LINKCODE);

                    qty += TDetail.Quantity;

                    /*#########################        ITEM LINES      ###########################*/
                    pbuilder.append(BoldOn).append(V1).append("\n");

                    // Only the item code is printed on this line; the barcode field is not
                    // printed.
                    pbuilder.append("Item Code: ").append(V2);
                    pbuilder.append("\n\n");
                    pbuilder.append(BoldOff);

                    CData = "QTY: " + Utils.formatWeight(TDetail.Quantity) + " | PICK: ________________";
                    pbuilder.append(Utils.FullSizeString(CData, " ", LINE_CHARS)).append("\n");
                    pbuilder.append(BoldOff);

                    pbuilder.append(PrinterCommands.V_ALIGN(1));
                    pbuilder.append(DIVIDER_SMALL);
                    pbuilder.append("\n");
                    pbuilder.append(PrinterCommands.V_ALIGN(0));

                }
                //==========================
                if (!NoBold) {
                    // As in the picking slip, alignment 2 is reset only inside the NoBold-guarded
                    // barcode block.
                    pbuilder.append(PrinterCommands.V_ALIGN(2));
                }
                pbuilder.append(Utils.FullSizeString("TOTAL QTY: " + Utils.FullSizeString(Utils.formatWeight(qty), " ", 12), " ", LINE_CHARS)).append("\n");
                pbuilder.append(DIVIDER_BIG);
                pbuilder.append("\n");

                //=========================================== ITEM/QTY TOTAL
                pbuilder.append("\n");
                pbuilder.append(Utils.FullSizeString("TOTAL PICK: _________________________", " ", LINE_CHARS)).append("\n");

                //#########################             END ITEM LINES          ##########################
                if (!NoBold) {
                    pbuilder.append(BoldOff);
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                    pbuilder.append(PrinterCommands.V_ALIGN(1));

                    // Same "61" plus padded DocNo construction as the other slips. It is printed
                    // only when DocNo is non-empty.
                    String BCTrand = "61" + Utils.FullSizeString(Header.DocNo, "0", 10);
                    if (Header.DocNo.isEmpty() == false) {
                        pbuilder.append(Utils.ByteString(PrintLanguageCode, PrinterCommands.getPrintBarCode(BCTrand, 4, 80, 3, 2)));
                        pbuilder.append("\n");
                    }
                    pbuilder.append(PrinterCommands.V_ALIGN(0));
                }

                pbuilder.append("PRINT TIME: ").append(GENESIS.DTO.format(new Date()).toString()).append(" [").append(GENESIS.CURRENT_USERCODE).append("][V:").append(GENESIS.APP_VERSION).append("]\n");

                //###############       PRINT ESC COMMANDS HERE             ####################
                pbuilder.append(Utils.CharReplicate("\n", FEED_LINES));

                if (CutPaper) {
                    pbuilder = pbuilder.append(PrinterCommands.CUT_PAPER());
                }

            } catch (Exception ex) {
                ex.fillInStackTrace();
            }
        }

        return pbuilder;
    }

}
