package za.co.melsania.standalonetill.control;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.ReportUtils;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.CRDMaster;
import za.co.melsania.genesissystems.model.DOCHeader;
import za.co.melsania.genesissystems.model.ORDPickSlipDet;
import za.co.melsania.genesissystems.model.ORDPickSlipHdr;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysBranch;

/**
 * Builds the printable output for the till: a picking slip as a string of text and printer
 * commands, and a stock receiving or return document as HTML that is turned into a PDF.
 */
public class PrintUtil {

    /**
     * Returns an empty builder when LoadedSlip is null. Any exception inside the try block is
     * caught and dropped, so the caller gets whatever was appended before it was thrown. Reprint
     * is compared with "Y", ignoring case, to add " RE-PRINT" to the title.
     */
    public static StringBuilder PICKING_Slip(Bitmap theLogo,String Reprint, SysBranch LoadedBranch, DOCHeader LoadedDocument, ORDPickSlipHdr LoadedSlip, List<ORDPickSlipDet> slipItms){
        StringBuilder retval = new StringBuilder(4096);
        //Printer Settings
        int PRINTEDITEMS = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,310)); //This number of items will be printed
        int SKIPLINES = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,308)); //This many lines will be skipped at the end of print.
        if(SKIPLINES<=0){SKIPLINES = 5;} //Default to 5 when not set
        String THECHARSET = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,309);
        boolean CUTPAPER = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,307).equalsIgnoreCase("Y"));
        //
        if(LoadedSlip!=null){
            try {
                //Build the Parameters for printing: -
                boolean RAWMODE = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 304).equalsIgnoreCase("Y"));
                // An empty separator setting falls back to "*". The separator lines are this text
                // repeated LINEWIDTH times.
                String PRINTERLINESEP = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
                if(PRINTERLINESEP.isEmpty()){PRINTERLINESEP = "*";}
                int LINEWIDTH = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 41));
                boolean Use1LineForAddress = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 961).equalsIgnoreCase("Y"));
                //----

                String REPRINT = (Reprint.equalsIgnoreCase("Y")) ? " RE-PRINT" : "";

                // Reset goes first so the title and every later command start from the printer's
                // reset state.
                retval.append(PrinterCommands.RESET());
                retval.append(MySlipTitle("*** PICKING ***", REPRINT, theLogo));

                if(LoadedBranch!=null){
                    retval.append(MyBranchInfo(LoadedBranch));
                }

                //General Slip Data
                if(LoadedSlip.PickSlipNo != 0){
                    retval.append("Slip No. :");
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET, PrinterCommands.boldOn()));}
                    retval.append(LoadedSlip.PickSlipNo);
                    // This line ends with the printer's next-line command instead of "\n", and its
                    // bold-off is appended without the raw mode check used by the other fields.
                    retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff())).append(Utils.ByteString(THECHARSET,PrinterCommands.nextLine(1)));
                }
                // Only the date decides whether the line prints. The time is appended after it
                // even when empty.
                if(!LoadedSlip.CreateDate.isEmpty()){
                    retval.append("Created  :");
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                    retval.append(LoadedSlip.CreateDate).append(" ").append(LoadedSlip.CreateTime).append(" ");
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                    retval.append("\n");
                }
                if(!LoadedSlip.CloseDate.isEmpty()){
                    retval.append("Closed  :");
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                    retval.append(LoadedSlip.CloseDate).append(" ").append(LoadedSlip.CloseTime).append(" ");
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                    retval.append("\n");
                }

                if(!LoadedSlip.DocNo.isEmpty()){
                    retval.append("Order No: ");
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                    // Printed as TxTp/DocNo. For example, TxTp "ORD" and DocNo "15" give "ORD/15".
                    retval.append(LoadedSlip.TxTp).append("/");
                    retval.append(LoadedSlip.DocNo);
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                    retval.append("\n");
                }

                if(!LoadedSlip.ImportDocNo.isEmpty()){
                    retval.append("Invoice No: ");
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                    retval.append(LoadedSlip.ImportTxTp).append("/");
                    retval.append(LoadedSlip.ImportDocNo);
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                    retval.append("\n");
                }

                // Without a loaded document, every customer, contact, address and delivery field
                // is left out. The slip then goes straight from the slip fields to the item list.
                if(LoadedDocument!=null){
                    if(!LoadedDocument.TranDate.isEmpty()){
                        retval.append("Order Time : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(LoadedDocument.TranDate).append(" ").append(LoadedDocument.TranTime);
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }

                    if(!LoadedDocument.Reference.isEmpty()){
                        retval.append("Reference : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(LoadedDocument.Reference);
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET, PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }

                    if(!LoadedDocument.Name.isEmpty()){
                        retval.append("Customer : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(LoadedDocument.Account).append("[").append(LoadedDocument.Name).append("]");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }


                    if(!LoadedDocument.RegNo.isEmpty()){
                        retval.append("Reg No. : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(LoadedDocument.RegNo);
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }

                    if(!LoadedDocument.VATNumber.isEmpty()){
                        retval.append("VAT No. : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(LoadedDocument.VATNumber);
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }

                    //Prep Address: -
                    String TheAddress = LoadedDocument.DeliveryAddress1;
                    // Address parts are joined only when both sides have text, so empty parts
                    // leave no stray separator. For example, parts "A", "", "C", "" give "A, C" on
                    // one line or "A\nC" on two.
                    if(!LoadedDocument.DeliveryAddress2.isEmpty()){
                        if(!TheAddress.isEmpty()){TheAddress+=(Use1LineForAddress ? ", " : "\n");}
                        TheAddress+=(LoadedDocument.DeliveryAddress2);
                    }

                    if(!LoadedDocument.DeliveryAddress3.isEmpty()){
                        if(!TheAddress.isEmpty()){TheAddress+=(Use1LineForAddress ? ", " : "\n");}
                        TheAddress+=(LoadedDocument.DeliveryAddress3);
                    }

                    if(!LoadedDocument.DeliveryAddress4.isEmpty()){
                        if(!TheAddress.isEmpty()){TheAddress+=(Use1LineForAddress ? ", " : "\n");}
                        TheAddress+=(LoadedDocument.DeliveryAddress4);
                    }

                    // The Address label is skipped entirely when all four delivery address parts
                    // are empty.
                    if(!TheAddress.isEmpty()){
                        retval.append("Address : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(TheAddress);
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }



                    if(!LoadedDocument.Contact.isEmpty()){
                        retval.append("Contact : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(LoadedDocument.Contact);
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }

                    if(!LoadedDocument.Telephone.isEmpty()){
                        retval.append("Telephone : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(LoadedDocument.Telephone);
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }

                    if(!LoadedDocument.DeliveryDate.isEmpty()){
                        retval.append("Delivery Date : ");
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                        retval.append(LoadedDocument.DeliveryDate);
                        if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}
                        retval.append("\n");
                    }
                }

                //Draw Separator Line
                if (!RAWMODE) {retval.append(PrinterCommands.V_ALIGN(1));}
                retval.append(Utils.CharReplicate(PRINTERLINESEP, LINEWIDTH));
                retval.append("\n");
                if (!RAWMODE) {retval.append(PrinterCommands.V_ALIGN(0));}

                if (!RAWMODE) {retval.append(PrinterCommands.V_ALIGN(1));}
                retval.append("I T E M   D E T A I L S");
                retval.append("\n");
                if (!RAWMODE) {retval.append(PrinterCommands.V_ALIGN(0));}

                // The counter is raised before the limit check, so with PRINTEDITEMS = 3 items one
                // to three print and the loop stops on the fourth. A limit of zero or less prints
                // every item.
                int printedCNT = 0;
                for(ORDPickSlipDet slp: slipItms){
                    printedCNT++;
                    // PRINTEDITEMS > 0 is what turns an unset or zero setting into "no limit",
                    // rather than printing nothing.
                    if(printedCNT>PRINTEDITEMS && PRINTEDITEMS>0){break;} //Check if we need to exit...
                    String ItemDescription = slp.Description1;
                    String ItemStockCode = slp.StockCode;
                    // A non-empty LinkCode is printed in place of the StockCode.
                    if(!slp.LinkCode.isEmpty()){ItemStockCode = slp.LinkCode;}
                    retval.append(ItemDescription);
                    retval.append("\n");

                    //*Item Code:
                    retval.append("Item Code: ");
                    retval.append(ItemStockCode);
                    retval.append("\n");

                    // Right-aligns the quantity line. V_ALIGN(0) after it puts the next item's
                    // description back on the left.
                    if (!RAWMODE) {retval.append(PrinterCommands.V_ALIGN(2));}

                    //Quantity...
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOn()));}
                    retval.append( Utils.FullSizeString(Utils.formatWeight(slp.PickQty) + " Picked" , " ", LINEWIDTH));retval.append("\n");
                    if(!RAWMODE){retval.append(Utils.ByteString(THECHARSET,PrinterCommands.boldOff()));}

                    if (!RAWMODE) {retval.append(PrinterCommands.V_ALIGN(0));}
                }

                // The centring set here is cleared by the V_ALIGN(0) at the end of the barcode
                // block.
                if (!RAWMODE) {retval.append(PrinterCommands.V_ALIGN(1));}
                retval.append(Utils.CharReplicate(PRINTERLINESEP, LINEWIDTH));
                retval.append("\n");

                // The blank line, the alignment reset and the barcode are only sent outside raw
                // mode. A raw slip ends with the separator and the footer, with no barcode.
                if (!RAWMODE) {
                    //Print the Barcode ...
                    retval.append(PrinterCommands.V_ALIGN(1)).append("\n").
                            append(PrinterCommands.V_ALIGN(0)).
                            append(PrinterCommands.V_ALIGN(1)).
                            append(Utils.ByteString(THECHARSET, PrinterCommands.getPrintBarCode("61" + Utils.FullSizeString("" + LoadedSlip.PickSlipNo, "0", 10), 4, 80, 3, 2))).
                            append("\n").append(PrinterCommands.V_ALIGN(0));
                }
                //Print Footer.
                retval.append("PRINT TIME: ").append(GENESIS.DTO.format(new Date())).append(" [").append(GENESIS.CURRENT_USERCODE).append("][V:").append(GENESIS.APP_VERSION).append("]").append("\n");
                // Feeds SKIPLINES blank lines, five by default, so the last printed line clears
                // the cutter before the cut.
                retval.append(Utils.CharReplicate("\n", SKIPLINES));
                // Setting 307 must be "Y", ignoring case, for the cut command to be sent.
                if(CUTPAPER){
                    retval.append(PrinterCommands.CUT_PAPER());
                }

            }catch(Exception ex){ex.fillInStackTrace();}
        }
        return retval;
    }

    /**
     * Builds the GRV as an HTML table and writes it to a PDF. mGRV must not be null. The header
     * blocks skip a null mGRV, but the file name needs TXTP and GRVNO, so Objects.requireNonNull
     * throws NullPointerException. GRVDETAILS must not be null because the detail loop walks it
     * directly.
     */
    public static File GenerateGRV_PDF(Context c,SysBranch LoadedBranch,String SaveFileName,CRDMaster Supplier, STKGRVHEAD mGRV, List<STKGRVDETL> GRVDETAILS){
        File retval = null;
        StringBuilder strBuilder = new StringBuilder(16384);
        //Build Header String...

        strBuilder.append("<table style='width:100%'><thead>");
        strBuilder.append("<tr><td>");
        // TXTP "STKRTD", ignoring case, marks a return and changes the heading. The same test
        // picks "Return No." or "Receiving No." in the document info table.
        if(mGRV!=null && mGRV.TXTP.equalsIgnoreCase("STKRTD")) {
            strBuilder.append(ReportUtils.Get_FILE_HEADER(LoadedBranch, "STOCK RETURN", ""));
        }else{
            strBuilder.append(ReportUtils.Get_FILE_HEADER(LoadedBranch, "STOCK RECEIVING", ""));
        }
        strBuilder.append("</td></tr>");

        if(mGRV!=null) {
            //Add GRV Header information....
            strBuilder.append("<tr><td><table style='width:100%'><tr >");
            strBuilder.append("<td class='col-6  left  p-1'>");
            // A failed barcode is caught so the PDF is still made, without the barcode.
            try {
                strBuilder.append(ReportUtils.GenerateBarcode("61"+Utils.FullSizeString(mGRV.GRVNO, "0", 10), 200, 50)).append("<br/>");
            }catch(Exception ex){ex.fillInStackTrace();}
            // Each supplier field is printed only when non-empty. A null Supplier leaves the left
            // column with just the barcode.
            if(Supplier !=null) {
                if(!Supplier.Name.isEmpty()){
                    strBuilder.append("<b>").append(Supplier.Name).append("</b><br/>");
                }
                if(!Supplier.Account.isEmpty()) {
                    strBuilder.append("Account: ").append("<b>").append(Supplier.Account).append("</b><br/>");
                }
                if(!Supplier.BusAddress1.isEmpty()) {
                    strBuilder.append("<b>").append(Supplier.BusAddress1).append("</b><br/>");
                }
                if(!Supplier.BusAddress2.isEmpty()) {
                    strBuilder.append("<b>").append(Supplier.BusAddress2).append("</b><br/>");
                }
                if(!Supplier.BusAddress3.isEmpty()){
                    strBuilder.append("<b>").append(Supplier.BusAddress3).append("</b><br/>");
                }
                if(!Supplier.BusPostCode.isEmpty()){
                    strBuilder.append("<b>").append(Supplier.BusPostCode).append("</b><br/>");
                }
                if(!Supplier.Telephone.isEmpty()){
                    strBuilder.append("Telephone: ").append("<b>").append(Supplier.Telephone).append("</b><br/>");
                }
                if(!Supplier.Fax.isEmpty()){
                    strBuilder.append("Fax: ").append("<b>").append(Supplier.Fax).append("</b><br/>");
                }
                if(!Supplier.Email.isEmpty()){
                    strBuilder.append("Email: ").append("<b>").append(Supplier.Email).append("</b><br/>");
                }
                if(!Supplier.CORegNo.isEmpty()){
                    strBuilder.append("Reg No: ").append("<b>").append(Supplier.CORegNo).append("</b><br/>");
                }
                if(!Supplier.VATNumber.isEmpty()){
                    strBuilder.append("VAT Number: ").append("<b>").append(Supplier.VATNumber).append("</b><br/>");
                }
            }
            strBuilder.append("</td><td class='col-6 right p-1'>");
            strBuilder.append("<table class='bordered' style='width:100%'>");
            strBuilder.append("<tr ><td class='right'>").append( (mGRV.TXTP.equalsIgnoreCase("STKRTD")) ? "Return No." : "Receiving No.").append(" :</td><td class='right'><b>").append(mGRV.GRVNO).append("</b></td></tr>");
            if(!mGRV.DocNo.isEmpty()) {
                strBuilder.append("<tr ><td class='right'>Invoice No. :</td><td class='right'><b>").append(mGRV.DocNo).append("</b></td></tr>");
            }
            if(!mGRV.DOCREFERENCE.isEmpty()) {
                strBuilder.append("<tr ><td class='right'>Invoice Ref :</td><td class='right'><b>").append(mGRV.DOCREFERENCE).append("</b></td></tr>");
            }
            if(!mGRV.DOCDATE.isEmpty()) {
                strBuilder.append("<tr ><td class='right'>Invoice Date :</td><td class='right'><b>").append(mGRV.DOCDATE).append("</b></td></tr>");
            }
            strBuilder.append("<tr ><td class='right'>Date :</td><td class='right'><b>").append(mGRV.GRVDATE).append("</b></td></tr>");
            strBuilder.append("<tr ><td class='right'>Print DTO :</td><td class='right'><b>").append(GENESIS.DTO.format(new Date())).append(" U: ").append(GENESIS.CURRENT_USERCODE).append("</b></td></tr>");
            strBuilder.append("</table>");//CloseDocumentInfo
            strBuilder.append("</td></tr></table>");//Close Group
            strBuilder.append("</td></tr>");//Close Document Info Block
        }

        // Closes the outer header and opens the detail table in the outer body. The totals footer
        // is added below it only when mGRV is present.
        strBuilder.append("</thead><tbody><tr><td><table class='bordered' style='width:100%'>");
        strBuilder.append("<thead class='border'><tr >");
        strBuilder.append("<th class='left bg-light-gray p-1'>Stock Code</th>");
        strBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Description</th>");
        strBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Units</th>");
        strBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Qty</th>");
        strBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>Price</th>");
        strBuilder.append("<th class='font-size-9 left bg-light-gray p-1'>VAT</th>");
        strBuilder.append("<th class='font-size-9 right bg-light-gray p-1'>Total</th></tr></thead><tbody>");



        for(STKGRVDETL grvDet: GRVDETAILS) {
            String LineStock = grvDet.STOCKCODE;
            // A non-empty LINKCODE is shown in place of STOCKCODE, the same rule the picking slip
            // applies.
            if(!grvDet.LINKCODE.isEmpty()){LineStock = grvDet.LINKCODE;}
            // The "" + forces string concatenation. A null DESCRIPTION1 becomes the text "null"
            // instead of throwing.
            String LineDescription = "" + grvDet.DESCRIPTION1;
            if(!grvDet.BARCODE.isEmpty()){LineDescription+="<br>Barcode: <b>"+grvDet.BARCODE+"</b>";}
            if(!grvDet.SUPPCODE.isEmpty()){LineDescription+="<br>Supplier Code: <b>"+grvDet.SUPPCODE+"</b>";}
            String LineQuantity = Utils.formatWeight(grvDet.RECVQTY);
            // Free quantity is added under the received quantity only when above zero.
            if(grvDet.RECVFREEQTY>0.0){LineQuantity+="<br>FREE: <b>"+Utils.formatWeight(grvDet.RECVFREEQTY)+"</b>";}

            strBuilder.append("<tr >");
            strBuilder.append("<td class='left p-1'>").append(LineStock).append("</td>");
            strBuilder.append("<td class='left p-1'>").append(LineDescription).append("</td>");
            strBuilder.append("<td class='left p-1'>").append(Utils.formatWeight(grvDet.UNITS)).append("</td>");
            strBuilder.append("<td class='left p-1'>").append(LineQuantity).append("</td>");
            strBuilder.append("<td class='left p-1'>").append(Utils.format2Decimal(grvDet.RECVPRICE)).append("</td>");
            strBuilder.append("<td class='left p-1'>").append(Utils.format2Decimal(grvDet.RECVTAX)).append("</td>");
            strBuilder.append("<td class='right p-1'>").append(Utils.format2Decimal(grvDet.RECVTOTAL)).append("</td>");
            strBuilder.append("</tr>");


        }
        strBuilder.append("</tbody></table>");//close detail BlocK
        strBuilder.append("</td></tr></tbody>");//Close Details BlockRow

        if(mGRV!=null) {
            strBuilder.append("<tfoot>");
            strBuilder.append("<tr><td>");
            strBuilder.append("<table class='bordered' style='width:100%'><tfoot>");
            // Setting 943 "Y" adds the Sub-Total and V.A.T rows. The Total row always prints.
            boolean SHOW_GST = (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,943).equalsIgnoreCase("Y"));
            if(SHOW_GST) {
                strBuilder.append("<tr ><th class='left bg-light-gray p-1'>Sub-Total</th><th class='right p-1'>").append(Utils.format2Decimal(mGRV.GRVTOTALEXCL)).append("</th></tr>");
                strBuilder.append("<tr ><th class='left bg-light-gray  p-1'>V.A.T</th><th class='right  p-1'>").append(Utils.format2Decimal(mGRV.GRVTAX)).append("</th></tr>");
            }
            strBuilder.append("<tr ><th class='left bg-light-gray p-1'>Total</th><th class='right p-1'>").append(Utils.format2Decimal(mGRV.GRVTOTALINCL)).append("</th></tr>");
            strBuilder.append("</tfoot></table>");
            strBuilder.append("</td></tr></tfoot>");
        }

        strBuilder.append("</table>");

        //Generate PDF file
        if((SaveFileName!=null) && !SaveFileName.isEmpty()) {
            retval = ReportUtils.createPdfFromHtml_file(c, Objects.requireNonNull(mGRV).TXTP+"_"+Objects.requireNonNull(mGRV).GRVNO, SaveFileName, strBuilder.toString());
        }else{
            retval = ReportUtils.createPdfFromHtml_file(c, Objects.requireNonNull(mGRV).TXTP+"_"+Objects.requireNonNull(mGRV).GRVNO, strBuilder.toString());
        }
        return retval;
    }

}
