package za.co.melsania.standalonetill.control;

import android.graphics.Bitmap;
import java.util.Date;
import java.util.List;

import za.co.melsania.genesissystems.GENESIS;
import za.co.melsania.genesissystems.control.Utils;
import za.co.melsania.genesissystems.control.printers.PrinterCommands;
import za.co.melsania.genesissystems.model.STKGRVDETL;
import za.co.melsania.genesissystems.model.STKGRVHEAD;
import za.co.melsania.genesissystems.model.SysBranch;

public class PrintUtil {
	
	
	//-------------------------------------------------------------------------------------------------------------------//
	//STOCK RECEIVE
	//-------------------------------------------------------------------------------------------------------------------//

    public static StringBuilder GRV_Slip(Bitmap BMP, String RE_PRINT, SysBranch branchItem, STKGRVHEAD slip, List<STKGRVDETL> slipDetails,String Payment_Type) {
        StringBuilder sb = new StringBuilder(4096);
        int printItemsLimit = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 310));
        int linesAfter = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 308));
        // Zero, a negative setting or an unset setting gives 5 blank lines after the footer.
        if (linesAfter<=0){
            linesAfter=5;
        }
        String printFontSize = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,309);
        // Only "Y" or "y" turns these settings on. Any other value, including empty, leaves them
        // off.
        boolean tightSlip =  Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,304).equalsIgnoreCase("Y");
        boolean print_Cut =  Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,307).equalsIgnoreCase("Y");
        // A null slip skips everything, so the caller gets an empty builder, never null. Any
        // exception thrown inside the try stops the slip at that point, and the text built so far
        // is still returned.
        if (slip != null) {
            try {
                String receiptLine = Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS, 42);
                // An empty separator setting falls back to "*" so the separator lines are never
                // blank.
                if (receiptLine.isEmpty()) {
                    receiptLine = "*";
                }
                int charsPerLine = Utils.String2Int(Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,41));

                String reprint = "";
                // RE_PRINT must not be null. Only "Y" in any case adds the re-print marker to the
                // title.
                if (RE_PRINT.equalsIgnoreCase("Y")) {
                    reprint = " RE-PRINT";
                }
                //================== header ==========================================================================================
                sb.append(PrinterCommands.RESET());
                // Only "STKRTD" marks a return, here and in the number label below. Any other type
                // prints as a GRV.
                if (slip.TXTP.equalsIgnoreCase("STKRTD")){
                    sb.append(MySlipTitle("*** STOCK RETURN ***", reprint,BMP));
                }else {
                    sb.append(MySlipTitle("*** GRV ***", reprint,BMP));
                }

                if (branchItem != null) {
                    sb.append(MyBranchInfo(branchItem));
                }

                //=================== Supplier Info ==================================================================================
                if (!slip.GRVNO.isEmpty()) {
                    if (slip.TXTP.equalsIgnoreCase("STKRTD")){
                        sb.append("Stock Return No. :");
                    }else {
                        sb.append("Stock Receiving No. :");
                    }
                    // Bold on and off are sent only on non-tight slips. The same pairing repeats
                    // for each header field, so a bold-on must never be added without its matching
                    // bold-off.
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                    }
                    sb.append(slip.GRVNO);
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                    }
                    sb.append("\n");
                }
                if (!slip.GRVDATE.isEmpty()) {
                    sb.append("Date  :");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                    }
                    sb.append(slip.GRVDATE);
                    sb.append(" ");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                    }
                    sb.append("\n");
                }
                if (!slip.DocNo.isEmpty()) {
                    sb.append("Invoice No: ");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                    }
                    sb.append(slip.DocNo);
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                    }
                    sb.append("\n");
                }
                if (!slip.DOCDATE.isEmpty()) {
                    sb.append("Invoice Date: ");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                    }
                    sb.append(slip.DOCDATE);
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                    }
                    sb.append("\n");
                }
                if (!slip.DOCREFERENCE.isEmpty()) {
                    sb.append("Invoice Ref: ");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                    }
                    sb.append(slip.DOCREFERENCE);
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                    }
                    sb.append("\n");
                }
                // An order number of 0 means there is no order, and the line is left out.
                if (slip.ORDERNO != 0) {
                    sb.append("Order No.: ");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                    }
                    sb.append(slip.ORDERNO);
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                    }
                    sb.append("\n");
                }
                // The supplier line always prints the account. The name is added in brackets only
                // when it is non-empty.
                if (!slip.Name.isEmpty()) {
                    sb.append("Supplier: ");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                    }
                    sb.append(slip.Account);
                    sb.append("[");
                    sb.append(slip.Name);
                    sb.append("]");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                    }
                    sb.append("\n");
                } else {
                    sb.append("Supplier: ");
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                    }
                    sb.append(slip.Account);
                    if (!tightSlip){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                    }
                    sb.append("\n");
                }

                // The VAT indicator is printed even when it is empty.
                sb.append("VAT Indicator: ");
                if (!tightSlip){
                    sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOn()));
                }
                sb.append(slip.TAXINDICATOR);
                if (!tightSlip){
                    sb.append(Utils.ByteString(printFontSize,PrinterCommands.boldOff()));
                }
                sb.append("\n");

                // V_ALIGN(1) applies only to the separator. V_ALIGN(0) afterwards restores the
                // setting for the lines that follow.
                if (!tightSlip){
                    sb.append(PrinterCommands.V_ALIGN(1));
                }
                sb.append(Utils.CharReplicate(receiptLine, charsPerLine));
                sb.append("\n");
                if (!tightSlip){
                    sb.append(PrinterCommands.V_ALIGN(0));
                }

                //============= Format items===========================================================================================
                switch (Payment_Type.trim().toUpperCase()){
                    case "2":{
                        if (!tightSlip){
                            sb.append(PrinterCommands.V_ALIGN(1));
                        }
                        sb.append("I T E M   D E T A I L S\n");
                        if (!tightSlip){
                            sb.append(PrinterCommands.V_ALIGN(0));
                        }
                        int counter = 0;
                        for (STKGRVDETL item : slipDetails) {
                            counter++;
                            // The counter rises before the check, so a limit of 3 on a list of 5
                            // items prints items 1 to 3 and breaks on the 4th. A limit of 0 or
                            // below prints every item.
                            if ((counter > printItemsLimit) && (printItemsLimit > 0)) {
                                break;
                            }
                            String description = item.DESCRIPTION1;
                            String itemNo = item.STOCKCODE;
                            // A non-empty LINKCODE is printed in place of STOCKCODE.
                            if (!(item.LINKCODE.isEmpty())) {
                                itemNo = item.LINKCODE;
                            }
                            sb.append(description);
                            sb.append("\n");
                            sb.append("Item Code: ");
                            sb.append(itemNo);
                            sb.append(" | ");
                            sb.append(item.BARCODE);
                            sb.append("\n");

                            if (!item.BASEREF.isEmpty()) {
                                sb.append("Base Ref.: [");
                                sb.append(item.BASETYPE);
                                sb.append("] ");
                                sb.append(item.BASEREF);
                                sb.append("\n");
                            }
                            if (!tightSlip){
                                sb.append(PrinterCommands.V_ALIGN(1));
                                sb.append(PrinterCommands.V_ALIGN(0));
                            }
                            sb.append("\n");
                        }
                        break;
                    }
                    case "3":{
                        if (!tightSlip){
                            sb.append(PrinterCommands.V_ALIGN(1));
                        }
                        sb.append("I T E M   D E T A I L S\n");
                        if (!tightSlip){
                            sb.append(PrinterCommands.V_ALIGN(0));
                        }
                        int counter = 0;
                        for (STKGRVDETL item : slipDetails) {
                            counter++;
                            if ((counter > printItemsLimit) && (printItemsLimit > 0)) {
                                break;
                            }
                            String description = item.DESCRIPTION1;
                            String itemNo = item.STOCKCODE;
                            if (!(item.LINKCODE.isEmpty())) {
                                itemNo = item.LINKCODE;
                            }
                            sb.append(description);
                            sb.append("\n");
                            sb.append("Item Code: ");
                            sb.append(itemNo);
                            sb.append(" | ");
                            sb.append(item.BARCODE);
                            sb.append("\n");
                            if (!tightSlip){
                                // V_ALIGN(2) covers the discount and amount lines of this item.
                                // The V_ALIGN(1) and V_ALIGN(0) pair after them leaves the setting
                                // at 0 for the next item.
                                sb.append(PrinterCommands.V_ALIGN(2));
                            }
                            // The discount line appears only for a positive discount, so zero or
                            // negative values print nothing.
                            if (item.RECVDISCOUNT>0){
                                sb.append("*** Line discount: ");
                                sb.append(Utils.format2Decimal(item.RECVDISCOUNT));
                                sb.append(" ***\n");
                            }
                            // Setting 943 is read again for each item. "Y" puts the tax rate,
                            // rounded to a whole number, before the quantity, so 14.5 prints as
                            // "15%".
                            if (Utils.Number_Map_String(GENESIS.SYSTEM_SETTINGS,943).equalsIgnoreCase("Y")){
                                sb.append(Math.round(item.TAXRATE));
                                sb.append("%  ");
                                sb.append(Utils.formatWeight(item.RECVQTY));
                                sb.append(" @ ");
                                sb.append(Utils.format2Decimal(item.RECVPRICE));
                                sb.append("    ");
                                sb.append(Utils.format2Decimal(item.RECVTOTAL));
                                sb.append("\n");
                            }else{
                                sb.append(Utils.formatWeight(item.RECVQTY));
                                sb.append(" @ ");
                                sb.append(Utils.format2Decimal(item.RECVPRICE));
                                sb.append("    ");
                                sb.append(Utils.format2Decimal(item.RECVTOTAL));
                                sb.append("\n");
                            }
                            if (!tightSlip){
                                sb.append(PrinterCommands.V_ALIGN(1));
                                sb.append(PrinterCommands.V_ALIGN(0));
                            }
                            sb.append("\n");
                        }
                        break;
                    }
                }


                if (!tightSlip){
                    sb.append(PrinterCommands.V_ALIGN(1));
                }
                sb.append(Utils.CharReplicate(receiptLine, charsPerLine));
                sb.append("\n");
                if (!tightSlip){
                    sb.append(PrinterCommands.V_ALIGN(0));
                }

                // Each amount is first fitted to 12 characters, and then the whole row is fitted
                // to charsPerLine. This keeps the four total rows the same width.
                sb.append(Utils.FullSizeString(" GRV DISCOUNT.: " + Utils.FullSizeString(Utils.format2Decimal(slip.GRVDISCOUNT), " ", 12), " ", charsPerLine));
                sb.append("\n");
                sb.append(Utils.FullSizeString(" GRV EXCL.    : " + Utils.FullSizeString(Utils.format2Decimal(slip.GRVTOTALEXCL), " ", 12), " ", charsPerLine));
                sb.append("\n");
                sb.append(Utils.FullSizeString(" GRV VAT      : " + Utils.FullSizeString(Utils.format2Decimal(slip.GRVTAX), " ", 12), " ", charsPerLine));
                sb.append("\n");
                sb.append(Utils.FullSizeString(" GRV INCL.    : " + Utils.FullSizeString(Utils.format2Decimal(slip.GRVTOTALINCL), " ", 12), " ", charsPerLine));
                sb.append("\n");

                sb.append("\n");

                // The barcode prints only on non-tight slips that have a GRVNO. Its data is "61"
                // followed by GRVNO fitted to 10 characters with "0".
                if (!tightSlip){
                    sb.append(PrinterCommands.V_ALIGN(0));
                    sb.append(PrinterCommands.V_ALIGN(1));

                    if(!slip.GRVNO.isEmpty()){
                        sb.append(Utils.ByteString(printFontSize,PrinterCommands.getPrintBarCode("61"+Utils.FullSizeString(slip.GRVNO,"0",10),
                                4,
                                80,
                                3,
                                2)));
                        sb.append("\n");
                    }
                    sb.append(PrinterCommands.V_ALIGN(0));
                }
                sb.append("PRINT TIME: ");
                sb.append(GENESIS.DTO.format(new Date()));
                sb.append(" [");
                sb.append(GENESIS.CURRENT_USERCODE);
                sb.append("][V:");
                sb.append(GENESIS.APP_VERSION);
                sb.append("]");
                sb.append("\n");
                // These blank lines feed the footer past the printer before the optional cut
                // below.
                sb.append(Utils.CharReplicate("\n",linesAfter));
                if (print_Cut){
                    // append returns the same builder, so this assignment does not change sb.
                    sb = sb.append(PrinterCommands.CUT_PAPER());
                }
            } catch (Exception e) {
                e.fillInStackTrace();
            }
        }
        return sb;
    }

}
